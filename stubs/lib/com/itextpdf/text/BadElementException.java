/*
 * Stand-in for iText 5 (com.itextpdf.text, AGPL, not used): a thin layer handing on to OpenPDF
 * (com.lowagie.text), with only the members this app calls.
 */
package com.itextpdf.text;

public class BadElementException extends DocumentException {

    public BadElementException(Exception e) {
        super(e);
    }
}
