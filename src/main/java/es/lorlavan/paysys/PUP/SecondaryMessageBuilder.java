/*
 * Builds a second set of request frames and frames them through its own frameWithLengthField,
 * whose steps match PupMessageBuilder.frameSized: replace the '#TAM' placeholder with the payload
 * length, append DlEb or DlEx, checksum, prepend DlSx, then append the two checksum bytes. Every
 * builder here uses frameSizedDefault, so a 4-digit length and DlEx; frameWithLength5 is the only
 * 5-digit entry. Several layouts insert '%' (0x25) separators before the '@' field, either around
 * an optional value or back to back.
 */
package es.lorlavan.paysys.PUP;

import java.text.SimpleDateFormat;
import java.util.Date;

class SecondaryMessageBuilder extends PaymentMessageBuilder {

    /**
     * Same fields as PupMessageBuilder.buildDateMessage plus a one-character "1" after the
     * timestamp, before the '@' field.
     */
    public static byte[] buildDatedMessage(int lowerPart, int upperPart, String dateTime) {
        String pupPayload = "";
        // Integer division by 1000 truncates: 2500 gives 2.
        int uppermost = lowerPart / 1000;
        int upperSecond = upperPart / 1000;

        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(2000), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(uppermost), 4))
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(upperSecond), 4))
                .concat(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .concat(RedCLSPupUtils.completarCerosIzquierda("1", 1));

        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(dateTime.length()), 3))
                .concat(dateTime);

        return SecondaryMessageBuilder.frameSizedDefault(pupPayload, false);
    }

    static byte[] frameSizedDefault(String pupPayload, boolean useEb) {
        return SecondaryMessageBuilder.frameWithLengthField(pupPayload, useEb, 4);
    }

    static byte[] frameWithLengthField(String pupPayload, boolean useEb, int lengthDigits) {
        pupPayload = pupPayload.replaceFirst(PupMessageBuilder.lengthMarker,
                RedCLSPupUtils.completarCerosIzquierda(Integer.toString(pupPayload.length()), lengthDigits));
        pupPayload = pupPayload.concat(useEb ? RedCLSPupUtils.DlEb() : RedCLSPupUtils.DlEx());

        // As in PupMessageBuilder.frameSized, the checksum covers payload and end delimiter but
        // not DlSx, and is stored high byte first.
        int checksum = RedCLSPupUtils.calculateChecksum(pupPayload.toCharArray());
        byte[] lrc = new byte[2];
        lrc[1] = (byte) (checksum & 0x0ff);
        lrc[0] = (byte) ((checksum >> 8) & 0x0ff);

        pupPayload = RedCLSPupUtils.DlSx().concat(pupPayload);
        // getBytes() uses the platform default charset, so non-ASCII text can take more bytes than
        // its written character counts.
        byte[] result = new byte[pupPayload.getBytes().length + 2];
        System.arraycopy(pupPayload.getBytes(), 0, result, 0, pupPayload.getBytes().length);
        System.arraycopy(lrc, 0, result, pupPayload.getBytes().length, 2);

        return result;
    }

    static byte[] buildCode1003Message(int count, String data, String num) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(1003), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(count), 4));
        // '%' (0x25) opens the optional num field; when num is null nothing follows it and the
        // next '%' comes straight after, so the payload is shorter by the width-10 field, and the
        // length measured later reflects that.
        char ATB[] = {0x25};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID);
        if (num != null) {
            pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(num, 10));
        }

        // The second '%' and the fixed "02" come before the '@' field whether or not num was
        // given.
        char ATB_2[] = {0x25};
        ID = new String(ATB_2);
        pupPayload = pupPayload.concat(ID).concat("02");

        char ATB_3[] = {0x40};
        ID = new String(ATB_3);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(data.length()), 3))
                .concat(data);
        return SecondaryMessageBuilder.frameSizedDefault(pupPayload, false);
    }

    /**
     * Same payload as PaymentMessageBuilder.buildPaymentMessage; frameWithLengthField repeats
     * frameSized's steps, so the bytes match as well.
     */
    public static byte[] buildAmountRefMessage(int opCode, String amount, String ref) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(1001), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(opCode), 4))
                .concat(RedCLSPupUtils.completarCerosIzquierda(amount, 10))
                .concat("  ");
        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(ref.length()), 3))
                .concat(ref);
        return SecondaryMessageBuilder.frameSizedDefault(pupPayload, false);
    }

    static byte[] buildCode410Message(int trackNumber, String payload) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(410), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(trackNumber), 4));
        // Two '%' characters back to back with nothing between them, then the '@' field.
        char ATB[] = {0x25};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID);
        ATB = new char[]{0x25};
        ID = new String(ATB);
        pupPayload = pupPayload.concat(ID);
        ATB = new char[]{0x40};
        ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(payload.length()), 3))
                .concat(payload);
        return SecondaryMessageBuilder.frameSizedDefault(pupPayload, false);
    }

    /**
     * Frames a caller-built payload, which needs lengthMarker in it for a length to be written.
     */
    static byte[] frameRawSecondary(String pupPayload) {
        return SecondaryMessageBuilder.frameSizedDefault(pupPayload, false);
    }

    /**
     * Plain layout with no '%' separators: width-4 argument, then the '@' field.
     */
    static byte[] buildCode330Message(int statusCode, String argsAscii) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(330), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(statusCode), 4));
        char ATB[] = {0x40};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(argsAscii.length()), 3))
                .concat(argsAscii);
        return SecondaryMessageBuilder.frameSizedDefault(pupPayload, false);
    }

    /**
     * Unlike the inherited buildCode20Message, inserts the two empty '%' separators before the '@'
     * field.
     */
    public static byte[] buildCode20WithFillMessage(int seqCode, String token) {
        String pupPayload = "";
        pupPayload = pupPayload.concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(20), 4))
                .concat(PupMessageBuilder.lengthMarker)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(seqCode), 4));
        char ATB[] = {0x25};
        String ID = new String(ATB);
        pupPayload = pupPayload.concat(ID);
        ATB = new char[]{0x25};
        ID = new String(ATB);
        pupPayload = pupPayload.concat(ID);
        ATB = new char[]{0x40};
        ID = new String(ATB);
        pupPayload = pupPayload.concat(ID)
                .concat(RedCLSPupUtils.completarCerosIzquierda(Integer.toString(token.length()), 3))
                .concat(token);
        return SecondaryMessageBuilder.frameSizedDefault(pupPayload, false);
    }

    /**
     * The only call with 5 digits; the length text is one character longer than the placeholder it
     * replaces.
     */
    static byte[] frameWithLength5(String pupPayload) {
        return SecondaryMessageBuilder.frameWithLengthField(pupPayload, false, 5);
    }
}
