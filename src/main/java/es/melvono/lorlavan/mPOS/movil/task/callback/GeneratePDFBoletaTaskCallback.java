/*
 * Single-method listener that receives the generated PDF as a java.io.File.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import java.io.File;

public interface GeneratePDFBoletaTaskCallback {
    void onGeneratedBoleta(File pdfBoleta);
}
