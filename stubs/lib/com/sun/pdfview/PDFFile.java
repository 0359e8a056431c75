/*
 * Stand-in for the Android PDF renderer (com.sun.pdfview with net.sf.andpdf, not served by any
 * registry here): only the members LegalActivity calls, handing on to PDFBox.
 */
package com.sun.pdfview;

import net.sf.andpdf.nio.ByteBuffer;
import net.sf.andpdf.refs.HardReference;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PDFFile {

    private final PDDocument document;
    private final PDFRenderer renderer;
    private final Map<Integer, PDFPage> pages = new HashMap<>();

    public PDFFile(ByteBuffer buf) throws IOException {
        document = PDDocument.load(buf.array());
        renderer = new PDFRenderer(document) {
            @Override
            protected PageDrawer createPageDrawer(PageDrawerParameters parameters) throws IOException {
                return new PageDrawer(parameters) {
                    @Override
                    public void drawImage(PDImage pdImage) throws IOException {
                        if (PDFImage.sShowImages) {
                            super.drawImage(pdImage);
                        }
                    }
                };
            }
        };
    }

    public int getNumPages() {
        return document.getNumberOfPages();
    }

    /** Pages count from 1. Rendering happens when asked for, so there is nothing to wait for. */
    public PDFPage getPage(int pagenum, boolean wait) {
        PDFPage page = pages.get(pagenum);
        if (page == null) {
            page = new PDFPage(renderer, pagenum - 1, document.getPage(pagenum - 1));
            if (HardReference.sKeepCaches) {
                pages.put(pagenum, page);
            }
        }
        return page;
    }
}
