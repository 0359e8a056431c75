/*
 * Stand-in for the Android PDF renderer (com.sun.pdfview with net.sf.andpdf, not served by any
 * registry here): only the members LegalActivity calls, handing on to PDFBox.
 */
package net.sf.andpdf.refs;

public final class HardReference {

    /** When set, a PDFFile keeps each page it has opened instead of opening it again. */
    public static boolean sKeepCaches = false;

    private HardReference() {
    }
}
