/*
 * Stand-in for vudroid (org.vudroid, a GPL wrapper of native MuPDF, not served by any registry
 * here): only the members PrinterActivity and BoletaActivity call, handing on to PDFBox.
 */
package org.vudroid.pdfdroid.codec;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.vudroid.core.codec.CodecDocument;
import org.vudroid.core.codec.CodecPage;

import java.io.IOException;

public class PdfDocument implements CodecDocument {

    private final PDDocument document;
    private final PDFRenderer renderer;

    PdfDocument(byte[] data) throws IOException {
        document = PDDocument.load(data);
        renderer = new PDFRenderer(document);
    }

    @Override
    public int getPageCount() {
        return document.getNumberOfPages();
    }

    @Override
    public CodecPage getPage(int pageNumber) {
        return new PdfPage(renderer, pageNumber, document.getPage(pageNumber));
    }
}
