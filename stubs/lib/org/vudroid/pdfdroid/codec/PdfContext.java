/*
 * Stand-in for vudroid (org.vudroid, a GPL wrapper of native MuPDF, not served by any registry
 * here): only the members PrinterActivity and BoletaActivity call, handing on to PDFBox.
 */
package org.vudroid.pdfdroid.codec;

import org.vudroid.core.codec.CodecContext;
import org.vudroid.core.codec.CodecDocument;

import java.io.IOException;

public class PdfContext implements CodecContext {

    @Override
    public CodecDocument openDocument(byte[] data) throws IOException {
        return new PdfDocument(data);
    }
}
