/*
 * Stand-in for vudroid (org.vudroid, a GPL wrapper of native MuPDF, not served by any registry
 * here): only the members PrinterActivity and BoletaActivity call, handing on to PDFBox.
 */
package org.vudroid.core.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface CodecPage {

    int getWidth();

    int getHeight();

    /** Renders the part of the page given in fractions of its size (0 to 1) into a width x height bitmap. */
    Bitmap renderBitmap(int width, int height, RectF pageSliceBounds);
}
