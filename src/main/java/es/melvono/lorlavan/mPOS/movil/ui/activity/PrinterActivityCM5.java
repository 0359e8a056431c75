/*
 * Uses PrinterActivity's behaviour unchanged and adds no members.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

public class PrinterActivityCM5 extends PrinterActivity {
}
