package com.brilavik.sdk.thermalprinter.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brilavik.sdk.thermalprinter.PrinterException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Locale;

/**
 * File utility class for Thermal Printer SDK
 */
public class FileUtil {

    /**
     * Text file encoding UTF-8
     */
    public static final String ENCODE_UTF8 = "UTF8";

    private static final byte[] FILE_HEADER_BMP = {'B', 'M'};

    private static final byte[] FILE_HEADER_JPEG = new byte[]{(byte) 0xff,
            (byte) 0xd8};

    private static final byte[] FILE_HEADER_PNG = new byte[]{(byte) 0x89,
            'P', 'N', 'G', '\r', '\n', (byte) 0x1a, '\n'};

    private static final String[] FILE_HEADER_HTML = new String[]{
            "<!DOCTYPE", "<HTML"};

    /**
     * Check file format by Bitmap file has standard-header.
     *
     * @param file Bitmap file path and name.
     * @return <code>true</code> if the file format is Bitmap.
     * @throws PrinterException thrown when the file cannot be checked(file not exists, IO error, and so on).
     */
    public static boolean checkBmpFile(File file)
            throws PrinterException {
        return checkImageFile(file, FILE_HEADER_BMP, FILE_HEADER_BMP.length);
    }

    /**
     * Check file format by JPEG file has standard-header.
     *
     * @param file JPEG file path and name.
     * @return <code>true</code> if the file format is JPEG.
     * @throws PrinterException thrown when the file cannot be checked(file not exists, IO error, and so on).
     */
    public static boolean checkJpegFile(File file)
            throws PrinterException {
        return checkImageFile(file, FILE_HEADER_JPEG, FILE_HEADER_JPEG.length);
    }

    /**
     * Check file format by PNG file has standard-header.
     *
     * @param file PNG file path and name.
     * @return <code>true</code> if the file format is PNG.
     * @throws PrinterException thrown when the file cannot be checked(file not exists, IO error, and so on).
     */
    public static boolean checkPngFile(File file)
            throws PrinterException {
        return checkImageFile(file, FILE_HEADER_PNG, FILE_HEADER_PNG.length);
    }

    /**
     * Check file format by specified file has specified-header.
     *
     * @param file         file to check
     * @param header       file header
     * @param headerLength file header length
     * @return result of check, <code>true</code> if matched specified-header, <code>false</code> otherwise.
     * @throws PrinterException thrown when the file cannot be checked(file not exists, IO error, and so on).
     */
    private static boolean checkImageFile(File file, byte[] header,
                                          int headerLength) throws PrinterException {

        boolean is = false;
        FileInputStream checkStream = null;
        try {
            checkStream = new FileInputStream(file);
            byte[] headerCompare = new byte[headerLength];
            // A single read can return fewer bytes than asked; a short read counts as no match
            // rather than an error.
            int readSize = checkStream.read(headerCompare);
            if (readSize == headerLength) {
                is = true;
                for (int i = 0; i < headerLength; i++) {
                    if (headerCompare[i] != header[i]) {
                        is = false;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            throw new PrinterException(
                    -302,
                    "The specified file is being used by another process.");
        } finally {
            closeStream(checkStream);
        }
        return is;
    }

    /**
     * Check file format by HTML file has standard-header.
     *
     * @param file HTML file path and name.
     * @return <code>true</code> if the file format is HTML.
     * @throws PrinterException thrown when the file cannot be checked(file not exists, IO error, and so on).
     */
    public static boolean checkHtmlFile(File file)
            throws PrinterException {

        boolean is = false;
        FileInputStream stream = null;
        InputStreamReader in = null;
        BufferedReader reader = null;
        try {
            stream = new FileInputStream(file);
            in = new InputStreamReader(stream, ENCODE_UTF8);
            reader = new BufferedReader(in);
            String line = reader.readLine();
            if (line != null) {
                // The first line is upper-cased so the header check ignores case, for example
                // "<!doctype html>" matches "<!DOCTYPE".
                line = line.toUpperCase(Locale.ENGLISH);
                for (int i = 0; i < FILE_HEADER_HTML.length; i++) {
                    if (line.startsWith(FILE_HEADER_HTML[i])) {
                        is = true;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            throw new PrinterException(
                    -302,
                    "The specified file is being used by another process.");
        } finally {
            // Closing order runs from the outermost wrapper inward; each close ignores its own
            // failure, so all three are attempted.
            closeReader(reader);
            closeReader(in);
            closeStream(stream);
        }
        return is;
    }

    /**
     * Returns the number of styles of HTML file.
     *
     * @param file HTML file path and name.
     * @return The number of styles of HTML file.Returns -1 if the number of styles of HTML file cannot be determined.
     * @throws PrinterException thrown when the file cannot be checked(file not exists, IO error, and so on).
     */
    public static int countStyleNum(File file)
            throws PrinterException {

        int count = 0;
        int nest = 0;
        int next = -1;
        FileInputStream stream = null;
        InputStreamReader in = null;
        BufferedReader reader = null;
        try {
            stream = new FileInputStream(file);
            in = new InputStreamReader(stream, ENCODE_UTF8);
            reader = new BufferedReader(in);
            // Every opening brace counts as one style, and brace depth must never go negative and
            // must end at zero, otherwise the count is -1.
            for (; (next = reader.read()) != -1;) {
                if (next == '{') {
                    nest++;
                    count++;
                } else if (next == '}') {
                    nest--;
                    if (nest < 0) {
                        return -1;
                    }
                }
            }
            if (nest != 0) {
                return -1;
            }
        } catch (IOException e) {
            throw new PrinterException(
                    -302,
                    "The specified file is being used by another process.");
        } finally {
            closeReader(reader);
            closeReader(in);
            closeStream(stream);
        }
        return count;
    }

    /**
     * Common method for close InputStream.
     *
     * @param stream InputStream
     */
    public static void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Common method for close OutputStream.
     *
     * @param stream OutputStream
     */
    public static void closeStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Common method for close Reader.
     *
     * @param stream Reader
     */
    public static void closeReader(Reader stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Convert color image to monochrome image.
     * <p/>
     * <ul>
     * <li>Lean lightness: 128
     * <li>If lightness is smaller than 128: <br>
     * Lean black.<br>
     * (R=G=B=0)
     * <li>If lightness is higher than 128: <br>
     * Lean white.<br>
     * (R=G=B=255)
     * </ul>
     *
     * @param bitmap Printing data.
     * @return Printing data of which color image convert to monochrome image.
     * @throws PrinterException thrown when creates or converts of the bitmap objects failure.
     */
    public static Bitmap getMonoChromeImage(Bitmap bitmap)
            throws PrinterException {
        if (bitmap == null) {
            throw new PrinterException(
                    -303,
                    "File is invalid.");
        }

        // An immutable bitmap cannot take setPixels, so a mutable RGB_565 copy is used and
        // returned instead of the caller's bitmap.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        }

        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];

            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    int index = i + w * j;
                    int clr = pixels[index];

                    int avg = (Color.red(clr) + Color.green(clr) + Color
                            .blue(clr)) / 3;

                    // The plain channel average is thresholded at 128: exactly 128 becomes white.
                    if (avg < 128) {
                        avg = 0;
                    } else {
                        avg = 255;
                    }

                    pixels[index] = Color.rgb(avg, avg, avg);

                }
            }
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        } catch (IllegalStateException e) {
            throw new PrinterException(
                    -303,
                    "File is invalid.");
        } catch (IllegalArgumentException e) {
            throw new PrinterException(
                    -303,
                    "File is invalid.");
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new PrinterException(
                    -303,
                    "File is invalid.");
        }

        return bitmap;
    }

    /**
     * Convert monochrome image to Raster format data.
     * <p/>
     * <ul>
     * <li>Black dot data will set 1, and save to each bit.
     * <li>Lay the black point data of 1 bit at a time from start of width
     * direction from upper left of the image.
     * </ul>
     *
     * @param bitmap Printing data.
     * @return Raster format data.
     * @throws PrinterException thrown when creates or converts of the bitmap objects failure.
     */
    public static byte[] getRasterBitImage(Bitmap bitmap)
            throws PrinterException {
        if (bitmap == null) {
            throw new PrinterException(
                    -303,
                    "File is invalid.");
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];

        try {
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        } catch (IllegalArgumentException e) {
            throw new PrinterException(
                    -303,
                    "File is invalid.");
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new PrinterException(
                    -303,
                    "File is invalid.");
        }

        byte[] resultTotal = null;
        // Each row is rounded up to whole bytes; with w = 10 a row takes 2 bytes.
        byte[] result = new byte[(w / 8 + (((w % 8 != 0) ? 1 : 0))) * h];
        for (int i = 0; i < h; i++) {
            resultTotal = createRowBitData(pixels, w, i);
            // Every row result has the same length, so row i begins at byte i times that length.
            System.arraycopy(resultTotal, 0, result, resultTotal.length
                    * i, resultTotal.length);
        }
        return result;
    }

    /**
     * create Row data
     *
     * @param pixels
     * @param width
     * @param rowCount
     * @return
     */
    private static byte[] createRowBitData(int[] pixels, int width, int rowCount) {
        byte[] data = new byte[width / 8 + ((width % 8 != 0) ? 1 : 0)];
        int count = 0;
        // The row end is clipped to the pixel array so a short array cannot overrun it.
        int len = (rowCount + 1) * width;
        if (pixels.length < len) {
            len = pixels.length;
        }
        // full 8-pixel groups only; the remaining pixels are handled below
        len = len - 7;
        byte b = (byte) 0xff;
        int mod = 0;
        if (width % 8 != 0) {
            mod = 8 - (width % 8);
        }
        // A pixel whose RGB bits are all zero (pure black, any alpha) sets its bit; any other
        // colour leaves it clear.
        for (int i = rowCount * width; i < len; i = i + 8) {
            b = 0;
            if ((pixels[i] & 0x00ffffff) == 0) {
                b = (byte) (b + (byte) 0x80);
            }
            if ((pixels[i + 1] & 0x00ffffff) == 0) {
                b = (byte) (b + (byte) 0x40);
            }
            if ((pixels[i + 2] & 0x00ffffff) == 0) {
                b = (byte) (b + (byte) 0x20);
            }
            if ((pixels[i + 3] & 0x00ffffff) == 0) {
                b = (byte) (b + (byte) 0x10);
            }
            if ((pixels[i + 4] & 0x00ffffff) == 0) {
                b = (byte) (b + (byte) 0x08);
            }
            if ((pixels[i + 5] & 0x00ffffff) == 0) {
                b = (byte) (b + (byte) 0x04);
            }
            if ((pixels[i + 6] & 0x00ffffff) == 0) {
                b = (byte) (b + (byte) 0x02);
            }
            if ((pixels[i + 7] & 0x00ffffff) == 0) {
                b = (byte) (b + (byte) 0x01);
            }
            data[count] = b;
            count++;
        }
        if (mod > 0) {
            b = 0;
            len = len + 7;

            // The leftover pixels of a width that is not a multiple of 8 are packed high-bit
            // first, then shifted left by mod so unused low bits stay zero; with width 10, two
            // pixels are followed by a shift of 6.
            for (int i = rowCount * width + count * 8; i < len; i++) {
                if ((pixels[i] & 0x00ffffff) == 0) {
                    b = (byte) (b << 1);
                    b = (byte) (b + 0x01);
                } else {
                    b = (byte) (b << 1);
                }
            }
            b = (byte) (b << mod);
            data[count++] = b;
        }
        return data;
    }
}
