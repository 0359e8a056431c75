package es.melvono.lorlavan.mPOS.movil.ui.activity;

public class PrinterActivityDatecs extends PrinterActivity {
}
