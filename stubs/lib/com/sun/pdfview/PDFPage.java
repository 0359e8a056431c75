/*
 * Stand-in for the Android PDF renderer (com.sun.pdfview with net.sf.andpdf, not served by any
 * registry here): only the members LegalActivity calls, handing on to PDFBox.
 */
package com.sun.pdfview;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class PDFPage {

    private final PDFRenderer renderer;
    private final int index;
    private final PDPage page;

    PDFPage(PDFRenderer renderer, int index, PDPage page) {
        this.renderer = renderer;
        this.index = index;
        this.page = page;
    }

    private boolean turned() {
        return page.getRotation() % 180 != 0;
    }

    /** In points, as the page is shown (after its rotation). */
    public float getWidth() {
        PDRectangle box = page.getCropBox();
        return turned() ? box.getHeight() : box.getWidth();
    }

    public float getHeight() {
        PDRectangle box = page.getCropBox();
        return turned() ? box.getWidth() : box.getHeight();
    }

    /**
     * Renders the clip (in points from the page's top left; null for the whole page) into a
     * width x height bitmap, on white when drawBg is set, else on transparent. Null if the page
     * cannot be rendered.
     */
    public Bitmap getImage(int width, int height, RectF clip, boolean drawBg, boolean wait) {
        RectF area = clip != null ? clip : new RectF(0, 0, getWidth(), getHeight());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(drawBg ? Color.WHITE : new Color(0, 0, 0, 0));
        graphics.clearRect(0, 0, width, height);
        float scaleX = width / area.width();
        float scaleY = height / area.height();
        graphics.translate(-area.left * scaleX, -area.top * scaleY);
        renderer.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, PDFPaint.s_doAntiAlias
                ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF));
        try {
            renderer.renderPageToGraphics(index, graphics, scaleX, scaleY);
        } catch (IOException e) {
            return null;
        } finally {
            graphics.dispose();
        }
        return Bitmap.createBitmap(image.getRGB(0, 0, width, height, null, 0, width), width, height, Bitmap.Config.ARGB_8888);
    }
}
