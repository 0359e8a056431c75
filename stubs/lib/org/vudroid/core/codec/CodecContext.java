/*
 * Stand-in for vudroid (org.vudroid, a GPL wrapper of native MuPDF, not served by any registry
 * here): only the members PrinterActivity and BoletaActivity call, handing on to PDFBox.
 */
package org.vudroid.core.codec;

import java.io.IOException;

/** Opens documents of one format. */
public interface CodecContext {

    CodecDocument openDocument(byte[] data) throws IOException;
}
