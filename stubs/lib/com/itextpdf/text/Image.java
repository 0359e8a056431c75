/*
 * Stand-in for iText 5 (com.itextpdf.text, AGPL, not used): a thin layer handing on to OpenPDF
 * (com.lowagie.text), with only the members this app calls.
 */
package com.itextpdf.text;

import java.io.IOException;

/** Wraps OpenPDF's Image, whose instances are subclasses made by getInstance; Document.add unwraps it. */
public class Image {

    public static final int ALIGN_CENTER = com.lowagie.text.Image.ALIGN_CENTER;

    private final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    public static Image getInstance(byte[] imgb) throws BadElementException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }

    com.lowagie.text.Image getImage() {
        return image;
    }

    public void scaleAbsolute(float newWidth, float newHeight) {
        image.scaleAbsolute(newWidth, newHeight);
    }

    public void scaleToFit(float fitWidth, float fitHeight) {
        image.scaleToFit(fitWidth, fitHeight);
    }

    public void setAlignment(int alignment) {
        image.setAlignment(alignment);
    }

    public void setBorder(int border) {
        image.setBorder(border);
    }
}
