package es.melvono.lorlavan.mPOS.movil.ui.activity;

public class PrinterActivityCastles extends PrinterActivity {
}
