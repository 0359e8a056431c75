/*
 * Stand-in for vudroid (org.vudroid, a GPL wrapper of native MuPDF, not served by any registry
 * here): only the members PrinterActivity and BoletaActivity call, handing on to PDFBox.
 */
package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;

import org.vudroid.core.codec.CodecContext;
import org.vudroid.core.codec.CodecDocument;
import org.vudroid.core.codec.CodecPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a document through its codec and hands out its pages. Errors come out unchecked, as
 * RuntimeException, the way the caller expects them.
 */
public class DecodeServiceBase {

    private final CodecContext codecContext;
    private ContentResolver contentResolver;
    private CodecDocument document;

    public DecodeServiceBase(CodecContext codecContext) {
        this.codecContext = codecContext;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /** A file: URI is read from the file system, any other through the content resolver. */
    public void open(Uri fileUri) {
        try (InputStream in = ContentResolver.SCHEME_FILE.equals(fileUri.getScheme())
                ? new FileInputStream(new File(fileUri.getPath())) : contentResolver.openInputStream(fileUri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            document = codecContext.openDocument(bytes.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getPageCount() {
        return document.getPageCount();
    }

    public CodecPage getPage(int pageIndex) {
        return document.getPage(pageIndex);
    }
}
