/*
 * Stand-in for iText 5 (com.itextpdf.text, AGPL, not used): a thin layer handing on to OpenPDF
 * (com.lowagie.text), with only the members this app calls.
 */
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font extends com.lowagie.text.Font {

    /** iText's enum of the standard families; OpenPDF numbers them. */
    public enum FontFamily {
        COURIER(com.lowagie.text.Font.COURIER), HELVETICA(com.lowagie.text.Font.HELVETICA),
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN), SYMBOL(com.lowagie.text.Font.SYMBOL),
        ZAPFDINGBATS(com.lowagie.text.Font.ZAPFDINGBATS), UNDEFINED(com.lowagie.text.Font.UNDEFINED);

        private final int family;

        FontFamily(int family) {
            this.family = family;
        }
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        super(family.family, size, style, color);
    }

    public Font(BaseFont bf, float size, int style, BaseColor color) {
        super(bf.getFont(), size, style, color);
    }
}
