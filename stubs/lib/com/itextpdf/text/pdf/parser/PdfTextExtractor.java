/*
 * Stand-in for iText 5 (com.itextpdf.text, AGPL, not used): a thin layer handing on to OpenPDF
 * (com.lowagie.text), with only the members this app calls.
 */
package com.itextpdf.text.pdf.parser;

import com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;

/** iText's extractor is static; OpenPDF's is an instance. */
public final class PdfTextExtractor {

    private PdfTextExtractor() {
    }

    public static String getTextFromPage(PdfReader reader, int pageNumber) throws IOException {
        return new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(pageNumber);
    }
}
