/*
 * Stand-in for iText 5 (com.itextpdf.text, AGPL, not used): a thin layer handing on to OpenPDF
 * (com.lowagie.text), with only the members this app calls.
 */
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {

    public static final BaseColor BLACK = new BaseColor(0, 0, 0);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
