/*
 * Stand-in for vudroid (org.vudroid, a GPL wrapper of native MuPDF, not served by any registry
 * here): only the members PrinterActivity and BoletaActivity call, handing on to PDFBox.
 */
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.vudroid.core.codec.CodecPage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class PdfPage implements CodecPage {

    private final PDFRenderer renderer;
    private final int index;
    private final PDPage page;

    PdfPage(PDFRenderer renderer, int index, PDPage page) {
        this.renderer = renderer;
        this.index = index;
        this.page = page;
    }

    /** In points, rounded, as the page is shown (after its rotation). */
    @Override
    public int getWidth() {
        PDRectangle box = page.getCropBox();
        return Math.round(page.getRotation() % 180 != 0 ? box.getHeight() : box.getWidth());
    }

    @Override
    public int getHeight() {
        PDRectangle box = page.getCropBox();
        return Math.round(page.getRotation() % 180 != 0 ? box.getWidth() : box.getHeight());
    }

    /** On white; a page that cannot be rendered comes out as RuntimeException. */
    @Override
    public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
        float scaleX = width / (pageSliceBounds.width() * getWidth());
        float scaleY = height / (pageSliceBounds.height() * getHeight());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, width, height);
        graphics.translate(-pageSliceBounds.left * getWidth() * scaleX, -pageSliceBounds.top * getHeight() * scaleY);
        try {
            renderer.renderPageToGraphics(index, graphics, scaleX, scaleY);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            graphics.dispose();
        }
        return Bitmap.createBitmap(image.getRGB(0, 0, width, height, null, 0, width), width, height, Bitmap.Config.ARGB_8888);
    }
}
