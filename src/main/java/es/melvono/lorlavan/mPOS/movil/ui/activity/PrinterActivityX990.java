package es.melvono.lorlavan.mPOS.movil.ui.activity;

public class PrinterActivityX990 extends PrinterActivity {
}
