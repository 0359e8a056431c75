/*
 * Stand-in for the Android PDF renderer (com.sun.pdfview with net.sf.andpdf, not served by any
 * registry here): only the members LegalActivity calls, handing on to PDFBox.
 */
package com.sun.pdfview;

public final class PDFPaint {

    /** When set, pages are rendered with anti-aliasing. */
    public static boolean s_doAntiAlias = false;

    private PDFPaint() {
    }
}
