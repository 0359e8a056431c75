/*
 * Assembles outgoing request frames as byte arrays. Each build method concatenates a payload that
 * starts with a width-4 message code and the lengthMarker placeholder, adds its fixed fields, ends
 * with an '@' character, a width-3 length and a variable text, and passes it to
 * frameWithDefaultLength with useEb false. Framing replaces the placeholder with the payload
 * length, appends an end delimiter, computes a checksum over that text, prepends a start delimiter
 * and appends the two checksum bytes. The frameRaw wrappers and frameConditional frame payloads a
 * caller built, which must contain the placeholder for a length to be written.
 */
package es.lorlavan.paysys.PUP;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;

class PupMessageBuilder {

    /**
     * Placeholder for the length field, read by every builder and framing method here and by
     * SecondaryMessageBuilder. Builders put it right after the 4-character code, so replaceFirst
     * meets it before any caller text containing the same characters. It is static and not final,
     * so reassigning it changes what all framing looks for.
     */
    static String lengthMarker = "#TAM";

    static byte[] buildAmountMessage(double amount, String policy) {
        String pupPayload = "";
        // Converts to hundredths with rounding: 12.34 becomes 1234, and a double product such as
        // 1233.9999 still gives 1234 rather than 1233. Math.round returns a long and the cast
        // keeps its low 32 bits, so amounts above 21474836.47 wrap.
        int integerPart = (int) Math.round(amount * 100);
        String numericField = RedCLSPupUtils.completarCerosIzquierda(Integer.toString(1000), 4);
        pupPayload = pupPayload.concat(numericField)
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(integerPart), 10))
                .concat("  ").concat("02");
        char ATB[] = {0x40};
        String ID = new String(ATB);
        // The '@' (0x40) field's prefix is policy.length(), a count of characters rather than
        // encoded bytes; a null policy throws NullPointerException before any framing.
        pupPayload = pupPayload.concat(ID).concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(policy.length()), 3)).concat(policy);

        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    /**
     * buildStatusMessage, buildCode112Message, buildCode20Message, buildCode111Message,
     * buildCode210Message and buildCode1001Message share one layout: placeholder, width-4 numeric
     * argument, then the '@' field; only the leading code differs. buildCode30Message and
     * buildCode2001Message use it with the argument fixed at 1.
     */
    static byte[] buildStatusMessage(int tramo, String descriptor) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(310), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(tramo), 4));
        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(descriptor.length()), 3))
                .concat(descriptor);

        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    /**
     * Frames a payload built elsewhere; without lengthMarker in it, replaceFirst changes nothing
     * and no length is written, though delimiters and checksum are still added. frameRawAlt,
     * frameRawChecked, frameRawPlain, frameRawDefault, frameRawStandard, frameRawSimple and
     * frameRawBasic have the same body.
     */
    static byte[] frameRaw(String pupPayload) {
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    static byte[] buildCode112Message(int code, String payload) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(112), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(code), 4));
        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(payload.length()), 3))
                .concat(payload);
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    static byte[] frameRawAlt(String pupPayload) {
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    /**
     * The only path to frameNormalized and the only method here whose caller chooses the end
     * delimiter; every other call passes useEb false.
     */
    static byte[] frameConditional(String pupPayload, boolean useEb) {
        return PupMessageBuilder.frameNormalized(pupPayload, useEb);
    }

    static byte[] buildCode30Message() {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(30), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(1), 4));
        char ATB[] = {0x40};
        String ID = new String(ATB);
        // The empty variable field gets a length prefix built from 0. With each field at its
        // requested width the payload is 16 characters: 4 code, 4 placeholder, 4 argument, 1 '@'
        // and 3 length.
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(0), 3))
                .concat("");
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    static byte[] buildCode20Message(int status, String note) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(20), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(status), 4));
        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(note.length()), 3))
                .concat(note);
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    static byte[] frameRawChecked(String pupPayload) {
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    /**
     * Four digits match the four characters of lengthMarker, so the length counted in frameSized
     * before substitution equals the payload length after it.
     */
    static byte[] frameWithDefaultLength(String pupPayload, boolean useEb) {
        return PupMessageBuilder.frameSized(pupPayload, useEb, 4);
    }

    static byte[] buildDateMessage(int lowerHex, int upperHex, String dateStr) {
        String pupPayload = "";
        // Integer division by 1000 drops the remainder: 45999 gives 45, anything below 1000 gives
        // 0.
        int lowerDec = lowerHex / 1000;
        int upperDec = upperHex / 1000;

        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(2000), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(lowerDec), 4))
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(upperDec), 4))
                .concat(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(dateStr.length()), 3))
                .concat(dateStr);

        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    static byte[] buildCode111Message(int code, String payload) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(111), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(code), 4));
        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(payload.length()), 3))
                .concat(payload);
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    static byte[] frameRawPlain(String pupPayload) {
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    static byte[] buildCode210Message(int responseCode, String payload) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(210), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(responseCode), 4));
        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(payload.length()), 3))
                .concat(payload);
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    static byte[] frameRawDefault(String pupPayload) {
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    static byte[] frameNormalized(String pupPayload, boolean useEb) {
        pupPayload = pupPayload.replaceFirst(lengthMarker, RedCLSPupUtils.completarCerosIzquierda(Integer.toString(pupPayload.length()), 4));
        // The end delimiter is appended before the checksum and so is covered by it; the start
        // delimiter added later is not.
        pupPayload = pupPayload.concat(useEb ? RedCLSPupUtils.DlEb() : RedCLSPupUtils.DlEx());

        int checksum = RedCLSPupUtils.calculateChecksum(pupPayload.toCharArray());
        byte[] lrc = new byte[2];
        // The checksum is stored high byte first: 0x1234 gives lrc {0x12, 0x34}; bits above the
        // low 16 are dropped.
        lrc[1] = (byte) (checksum & 0x0ff);
        lrc[0] = (byte) ((checksum >> 8) & 0x0ff);

        pupPayload = RedCLSPupUtils.DlSx().concat(pupPayload);

        // NFC composes sequences such as e plus a combining accent into one character, which
        // ISO-8859-1 can then encode as one byte; characters it cannot encode become '?'.
        if (!Normalizer.isNormalized(pupPayload, Normalizer.Form.NFC)) {
            pupPayload = Normalizer.normalize(pupPayload, Normalizer.Form.NFC);
        }

        // The result is the encoded frame followed by the two checksum bytes, so its length is the
        // encoded length plus 2.
        byte[] result = new byte[pupPayload.getBytes(StandardCharsets.ISO_8859_1).length + 2];
        System.arraycopy(pupPayload.getBytes(StandardCharsets.ISO_8859_1), 0, result, 0, pupPayload.getBytes(StandardCharsets.ISO_8859_1).length);
        System.arraycopy(lrc, 0, result, pupPayload.getBytes(StandardCharsets.ISO_8859_1).length, 2);

        return result;
    }

    static byte[] frameSized(String pupPayload, boolean useEb, int lengthDigits) {
        // The count is taken before substitution. For buildCode30Message the 16-character payload
        // has its placeholder replaced by 16 at width 4 and stays 16 characters long.
        pupPayload = pupPayload.replaceFirst(lengthMarker,
                RedCLSPupUtils.completarCerosIzquierda(Integer.toString(pupPayload.length()), lengthDigits));
        pupPayload = pupPayload.concat(useEb ? RedCLSPupUtils.DlEb() : RedCLSPupUtils.DlEx());

        int checksum = RedCLSPupUtils.calculateChecksum(pupPayload.toCharArray());
        byte[] lrc = new byte[2];
        lrc[1] = (byte) (checksum & 0x0ff);
        lrc[0] = (byte) ((checksum >> 8) & 0x0ff);

        pupPayload = RedCLSPupUtils.DlSx().concat(pupPayload);
        // getBytes() uses the platform default charset, unlike frameNormalized; ASCII text gives
        // one byte per character either way, but other characters may encode to more bytes than
        // the counts written in the length fields.
        byte[] result = new byte[pupPayload.getBytes().length + 2];
        System.arraycopy(pupPayload.getBytes(), 0, result, 0, pupPayload.getBytes().length);
        System.arraycopy(lrc, 0, result, pupPayload.getBytes().length, 2);

        return result;
    }

    static byte[] frameRawStandard(String pupPayload) {
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    static byte[] frameRawSimple(String pupPayload) {
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    static byte[] frameRawBasic(String pupPayload) {
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    /**
     * Shares code 1001 with PaymentMessageBuilder.buildPaymentMessage but has no width-10 amount
     * or two spaces; the amount text goes into the '@' field instead.
     */
    static byte[] buildCode1001Message(int code, String amount) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(1001), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(code), 4));
        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(amount.length()), 3))
                .concat(amount);
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }

    static byte[] buildCode2001Message(String data) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(2001), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(1), 4));
        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(data.length()), 3))
                .concat(data);
        return PupMessageBuilder.frameWithDefaultLength(pupPayload, false);
    }
}
