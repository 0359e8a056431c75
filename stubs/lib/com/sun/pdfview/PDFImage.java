/*
 * Stand-in for the Android PDF renderer (com.sun.pdfview with net.sf.andpdf, not served by any
 * registry here): only the members LegalActivity calls, handing on to PDFBox.
 */
package com.sun.pdfview;

public final class PDFImage {

    /** When cleared, pages are rendered without their images. */
    public static boolean sShowImages = true;

    private PDFImage() {
    }
}
