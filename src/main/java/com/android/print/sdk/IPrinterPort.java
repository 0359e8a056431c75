package com.android.print.sdk;

/**
 * A link to a printer. getState answers 101 when connected, 102 when opening failed and 103
 * when closed.
 */
public interface IPrinterPort {

    void open();

    void close();

    int write(byte[] data);

    int getState();

    /** What the printer sent since the last read, or null. */
    byte[] read();
}
