/*
 * Helpers for payment screens: a reference built from the clock, a barcode bitmap drawn with
 * ZXing, and checks for optional e-mail and phone fields.
 */
package es.melvono.lorlavan.mPOS.movil.paysys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;

public class PaysysUtils {

    /**
     * Method that generates a reference
     * @return  String
     */
    public static String generateReference()
    {
        //GENERATE AN ORDER
        String ref = "" + Calendar.getInstance().getTimeInMillis();
        //Length 10
        ref = ref.substring(0, 10);
        // The current time in milliseconds has 13 digits, so keeping the first 10 drops the last
        // three and leaves whole seconds. References made within the same second are therefore
        // equal.
        return ref;
    }

    /**
     * Method that generates Bitmap from a String
     * @param contents the String to Bitmap
     * @param format BarcodeFormat
     * @return  Bitmap
     * @throws WriterException
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format) throws WriterException,NullPointerException {
        // Null contents give a null bitmap rather than an exception.
        if (contents == null) {
            return null;
        }


        Map<EncodeHintType, Object> hints = null;
        // Text whose characters are all at or below 0xFF is sent without hints, so ZXing uses its
        // default character set; otherwise UTF-8 is requested.
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            // Asks for 400 by 400, but the pixel loop below uses the matrix's own width and
            // height.
            result = writer.encode(contents, format, 400, 400, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are stored row by row, so pixel (x, y) sits at y * width + x; with width 400,
        // pixel (3, 2) is index 803.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    // UTF-8 is only needed for characters outside Latin-1
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    public static boolean mailAndTlfCorrect(String mail, String tlf){
        return checkMail(mail) && checkTlf(tlf);
    }

    public static boolean checkMail(String mail){
        // An empty address counts as valid, which makes the field optional; a null mail throws
        // NullPointerException.
        return mail.equals("") || Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    public static boolean checkTlf(String tlf){
        // The phone follows the same rule: empty passes, otherwise it must pass the platform's
        // global phone number check.
        return tlf.equals("") || PhoneNumberUtils.isGlobalPhoneNumber(tlf);
    }
}
