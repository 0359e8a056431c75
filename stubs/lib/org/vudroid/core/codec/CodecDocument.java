/*
 * Stand-in for vudroid (org.vudroid, a GPL wrapper of native MuPDF, not served by any registry
 * here): only the members PrinterActivity and BoletaActivity call, handing on to PDFBox.
 */
package org.vudroid.core.codec;

public interface CodecDocument {

    int getPageCount();

    /** Pages count from 0. */
    CodecPage getPage(int pageNumber);
}
