package es.melvono.lorlavan.mPOS.movil.ui.activity;

public class PrinterActivityFlypos extends PrinterActivity {
}
