package es.lorlavan.paysys.PUP;

import java.nio.charset.StandardCharsets;

/**
 * Framing helpers of the PUP link. A frame is DLE STX, the body (4-digit id, 4-digit length,
 * fields), DLE ETX (DLE ETB on a block that more blocks follow) and two check bytes, high byte
 * first. The check covers the body and the closing DLE pair, not the opening one.
 * <p>
 * Check algorithms: calculateChecksum is CRC-16/CCITT-FALSE (polynomial 0x1021, initial value
 * 0xFFFF, no reflection, no final XOR; "123456789" gives 0x29B1). CRC16Telecarga, used on the
 * software download blocks, is CRC-16/XMODEM (polynomial 0x1021, initial value 0x0000, no
 * reflection, no final XOR; "123456789" gives 0x31C3). Each char is taken as one byte.
 */
public class RedCLSPupUtils {

    private static final byte DLE = 0x10;
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    private static final byte ETB = 0x17;

    public static String DlSx() {
        return new String(new char[]{DLE, STX});
    }

    public static String DlEx() {
        return new String(new char[]{DLE, ETX});
    }

    public static String DlEb() {
        return new String(new char[]{DLE, ETB});
    }

    public static int calculateChecksum(char[] data) {
        return crc16(data, 0xFFFF);
    }

    public static int CRC16Telecarga(char[] data) {
        return crc16(data, 0x0000);
    }

    private static int crc16(char[] data, int crc) {
        for (char c : data) {
            crc ^= (c & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * Bytes a frame adds to its body: DLE STX, DLE ETX (or ETB) and the two check bytes.
     */
    public static int longitudCabecerasYCrc() {
        return DlSx().length() + DlEx().length() + 2;
    }

    /**
     * Left-pads with '0' up to the width; a longer text is returned as it is.
     */
    public static String completarCerosIzquierda(String texto, int longitud) {
        StringBuilder result = new StringBuilder(texto);
        while (result.length() < longitud) {
            result.insert(0, '0');
        }
        return result.toString();
    }

    /**
     * Characters from ini to fin, both included; fin = ini - 1 gives an empty field. A range
     * outside the array throws IndexOutOfBoundsException.
     */
    public static String recuperaStringPosiciones(byte[] mensaje, int ini, int fin) {
        return new String(mensaje, ini, fin - ini + 1, StandardCharsets.ISO_8859_1);
    }

    /**
     * The 4-digit message id, right after DLE STX.
     */
    public static String recuperaStringIdMsg(byte[] trama) {
        return recuperaStringPosiciones(trama, 2, 5);
    }

    /**
     * The body between DLE STX and the first DLE ETX or DLE ETB, without the check bytes and the
     * zeros that fill the read buffer after them; "" when there is no DLE STX (DLE ACK, DLE NAK).
     */
    public static String recuperaMsgSinCabeceras(byte[] trama) {
        int ini = 0;
        while (ini + 1 < trama.length && !(trama[ini] == DLE && trama[ini + 1] == STX)) {
            ini++;
        }
        if (ini + 1 >= trama.length) {
            return "";
        }
        ini += 2;
        int fin = ini;
        while (fin + 1 < trama.length && !(trama[fin] == DLE && (trama[fin + 1] == ETX || trama[fin + 1] == ETB))) {
            fin++;
        }
        if (fin + 1 >= trama.length) {
            fin = trama.length;
        }
        return new String(trama, ini, fin - ini, StandardCharsets.ISO_8859_1);
    }
}
