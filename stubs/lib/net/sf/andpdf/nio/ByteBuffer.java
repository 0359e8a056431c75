/*
 * Stand-in for the Android PDF renderer (com.sun.pdfview with net.sf.andpdf, not served by any
 * registry here): only the members LegalActivity calls, handing on to PDFBox.
 */
package net.sf.andpdf.nio;

/** The bytes of a PDF file. */
public final class ByteBuffer {

    private final byte[] array;

    private ByteBuffer(byte[] array) {
        this.array = array;
    }

    public static ByteBuffer NEW(byte[] buf) {
        return new ByteBuffer(buf);
    }

    public byte[] array() {
        return array;
    }
}
