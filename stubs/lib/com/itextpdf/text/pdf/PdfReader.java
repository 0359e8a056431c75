/*
 * Stand-in for iText 5 (com.itextpdf.text, AGPL, not used): a thin layer handing on to OpenPDF
 * (com.lowagie.text), with only the members this app calls.
 */
package com.itextpdf.text.pdf;

import java.io.IOException;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {

    public PdfReader(byte[] pdfIn) throws IOException {
        super(pdfIn);
    }
}
