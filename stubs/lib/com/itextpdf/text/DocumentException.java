/*
 * Stand-in for iText 5 (com.itextpdf.text, AGPL, not used): a thin layer handing on to OpenPDF
 * (com.lowagie.text), with only the members this app calls.
 */
package com.itextpdf.text;

/** Unchecked, as OpenPDF's is; the layer turns OpenPDF's into this one so the app's catch blocks see it. */
public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(Exception e) {
        super(e);
    }
}
