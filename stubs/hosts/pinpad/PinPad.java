package pinpad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the PIN pad device: a card terminal that speaks PUP version 184 to the app over a
 * pair of streams (Robolectric's Bluetooth socket, see {@link PinPadLink}, or a TCP socket for the
 * all-in-one paths, see {@link #listen}). Its card, serial number and timing come from its own
 * {@link Settings}, never from the host.
 *
 * <p>Frames are DLE STX, body, DLE ETX and two check bytes (CRC-16/CCITT-FALSE of the body and the
 * closing DLE pair, high byte first), as RedCLSPupUtils documents; a block that more blocks follow
 * ends in DLE ETB and is acknowledged with DLE ACK. A frame whose check bytes are wrong is dropped
 * (a NAK would be read as an answer). Each frame goes out in one write.
 *
 * <p>What it answers: 2000 -> 2010 (serial number, buffer, PUP 184, one key drawer); 1000 -> 1010,
 * then after the card delay the card message (chip 0100 by default, contactless 0100, swipe 0010)
 * with the amount of the 1000 in tag 9F02; 0110 -> 0101 whose 9F27 is a TC (40) when the ARC (tag
 * 8A) of the 0110 approves and an AAC (00) when it declines, none after a contactless read; 1001 ->
 * 1011, then the chip card's 0300; 2001 -> 2011. Every other message (0020, 0111, 0310, ...) gets no
 * answer.
 */
public class PinPad {

    private static final char DLE = 0x10;
    private static final char STX = 0x02;
    private static final char ETX = 0x03;
    private static final char ETB = 0x17;
    private static final char ACK = 0x06;

    /**
     * The PIN pad's own settings; each may be given as a system property (pinpad.serial, ...).
     */
    public static class Settings {
        /** Serial number, 11 characters; also its Bluetooth name. */
        public String serial = System.getProperty("pinpad.serial", "PP000000001");
        /** Card number; its first six digits are the BIN. */
        public String pan = System.getProperty("pinpad.pan", "9999000000000001");
        /** Card expiry, YYMM. */
        public String expiry = System.getProperty("pinpad.expiry", "2812");
        /** Currency of the card (ISO 4217 numeric code), its EMV application currency (tag 9F42). */
        public String currency = System.getProperty("pinpad.currency", "978");
        /** How the card is read at a 1000: chip, contactless or swipe. */
        public String entry = System.getProperty("pinpad.entry", "chip");
        /** Time the holder takes to present the card after the amount is shown. */
        public long cardDelayMillis = Long.getLong("pinpad.cardDelay", 400);
    }

    private final Settings settings;
    /** Application transaction counter of the card, one step per card read. */
    private int atc;

    public PinPad(Settings settings) {
        this.settings = settings;
    }

    public Settings settings() {
        return settings;
    }

    /**
     * Accepts TCP connections on 127.0.0.1:port and serves each in turn until the app closes it;
     * closing the returned server socket stops it.
     */
    public ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    socket.setTcpNoDelay(true);
                    serve(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException e) {
                    // closed, or the app dropped the link: wait for the next one
                }
            }
        }, "pinpad-tcp-" + port);
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /**
     * Serves one link: reads the app's frames and answers them, until the app closes its side.
     */
    public void serve(InputStream in, OutputStream out) throws IOException {
        boolean contactless = false;
        StringBuilder blocks = new StringBuilder();
        String frame;
        while ((frame = readFrame(in)) != null) {
            if (frame.isEmpty()) {
                continue;
            }
            String body = frame.substring(1);
            if (frame.charAt(0) == ETB) {
                blocks.append(body);
                send(out, new byte[]{DLE, ACK});
                continue;
            }
            body = blocks.append(body).toString();
            blocks.setLength(0);
            String id = body.length() >= 4 ? body.substring(0, 4) : "";
            switch (id) {
                case "2000":
                    send(out, message("2010", terminalInfo()));
                    break;
                case "1000":
                    send(out, message("1010", "0000"));
                    contactless = settings.entry.equals("contactless");
                    pause();
                    send(out, cardMessage(body.substring(8, 18)));
                    break;
                case "0110":
                    if (!contactless) {
                        send(out, message("0101", signedCard(approves(body))));
                    }
                    break;
                case "1001":
                    send(out, message("1011", "0000"));
                    pause();
                    send(out, message("0300", chipCard(body.substring(12, 22))));
                    break;
                case "2001":
                    send(out, message("2011", "0000"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 2010: serial(11) buffer(8) public key(3) track key(3) parameters version(3) maker(2)
     * model(2) functions(4) software name(8) and version(4) PUP version(3), then its one key
     * drawer: number, data length, key version and the check values of its two keys.
     */
    private String terminalInfo() {
        String serial = String.format(Locale.ROOT, "%-11.11s", settings.serial);
        return serial + "00001024" + "000" + "001" + "001" + "99" + "01" + "0000" + "STUBPUP1" + "0100" + "184"
                + "01" + "01" + "015" + "001" + "3A1F20" + "C04B77";
    }

    /** The card message of a 1000 read: chip or contactless 0100, or swipe 0010. */
    private byte[] cardMessage(String cents) {
        atc++;
        String card = "06" + bin();
        if (settings.entry.equals("swipe")) {
            String track1 = "B" + settings.pan + "^STAND IN/CARD^" + settings.expiry + "1010000000000";
            return message("0010", "0000" + card + "101" + "0" + "1" + sized(track1) + sized(track2("101"))
                    + "0000" + "0000" + "000000");
        }
        String flag = settings.entry.equals("contactless") ? "1" : "0";
        return message("0100", flag + card + "201" + "0" + "1" + sized(emv(cents)) + "0000" + zeros(30) + "000000");
    }

    /** 0101: the card's answer to the host's 0110, with its cryptogram type in 9F27. */
    private String signedCard(boolean approved) {
        String respa = "9F2701" + (approved ? "40" : "00") + "8A02" + hex(approved ? "00" : "05")
                + "9F3602" + String.format(Locale.ROOT, "%04X", atc) + "95050000000000";
        return "0" + "06" + bin() + "201" + "0" + "1" + sized(respa) + "0000" + zeros(30) + "000000" + "01" + "%" + "ES" + "0";
    }

    /** 0300: the chip card read at a 1001 (refund without original). */
    private String chipCard(String cents) {
        atc++;
        String aid = String.format(Locale.ROOT, "%-32s", "A0000000031010");
        return "0" + "1" + "0" + "1" + "06" + bin() + "201" + "0" + "1" + sized(track2("201")) + sized(emv(cents))
                + "0000" + "000000" + aid + "01" + "%" + "ES" + "0";
    }

    /**
     * EMV data of the card as hex TLV: amount, the terminal's currency and country, the card's
     * currency, PAN, expiry, label, AID, ...
     */
    private String emv(String cents) {
        String pan = settings.pan.length() % 2 == 0 ? settings.pan : settings.pan + "F";
        String label = hex("STANDIN");
        return "9F0206" + String.format(Locale.ROOT, "%12s", cents.trim()).replace(' ', '0')
                + "5F2A020978" + "9F1A020724" + "9F4202" + String.format(Locale.ROOT, "%4s", settings.currency).replace(' ', '0')
                + "5A" + String.format(Locale.ROOT, "%02X", pan.length() / 2) + pan
                + "5F2403" + settings.expiry + "31"
                + "50" + String.format(Locale.ROOT, "%02X", label.length() / 2) + label
                + "4F07A0000000031010" + "9F3403420300" + "95050000000000"
                + "9F3602" + String.format(Locale.ROOT, "%04X", atc) + "9C0100";
    }

    /** Track 2 with its sentinels: ;PAN=YYMM service code, discretionary data? */
    private String track2(String serviceCode) {
        return ";" + settings.pan + "=" + settings.expiry + serviceCode + "0000000000" + "?";
    }

    /**
     * Whether the host's 0110 approves: its ARC (tag 8A of the EMV data after the id, length and
     * EMV length) is "00" or an offline approval (Y1, Y3).
     */
    static boolean approves(String msg0110) {
        try {
            int length = Integer.parseInt(msg0110.substring(8, 12));
            String tlv = msg0110.substring(12, 12 + length);
            int i = 0;
            while (i + 4 <= tlv.length()) {
                int tagLength = (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
                String tag = tlv.substring(i, i + tagLength);
                int valueLength = Integer.parseInt(tlv.substring(i + tagLength, i + tagLength + 2), 16) * 2;
                int start = i + tagLength + 2;
                if (tag.equals("8A")) {
                    String arc = unhex(tlv.substring(start, start + valueLength));
                    return arc.equals("00") || arc.startsWith("Y");
                }
                i = start + valueLength;
            }
        } catch (RuntimeException e) {
            // a 0110 without readable EMV data declines
        }
        return false;
    }

    private String bin() {
        return settings.pan.substring(0, 6);
    }

    private void pause() throws IOException {
        try {
            Thread.sleep(settings.cardDelayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new java.io.InterruptedIOException();
        }
    }

    /** Body of a message: id, length of the whole body in four digits, fields. */
    static byte[] message(String id, String fields) {
        return frame(id + String.format(Locale.ROOT, "%04d", fields.length() + 8) + fields);
    }

    static byte[] frame(String body) {
        String checked = body + DLE + ETX;
        int crc = crc(checked, 0xFFFF);
        return (DLE + "" + STX + checked + (char) (crc >> 8) + (char) (crc & 0xFF)).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** CRC-16 with polynomial 0x1021, no reflection, no final XOR, from the initial value given. */
    static int crc(String data, int crc) {
        for (int i = 0; i < data.length(); i++) {
            crc ^= (data.charAt(i) & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static void send(OutputStream out, byte[] frame) throws IOException {
        out.write(frame);
        out.flush();
    }

    /**
     * The next frame as its closing character (ETX or ETB) followed by the body; "" for a frame
     * whose check bytes are wrong; null at the end of the stream. Bytes before DLE STX are skipped.
     */
    private static String readFrame(InputStream in) throws IOException {
        int c;
        int previous = -1;
        while ((c = next(in)) >= 0 && !(previous == DLE && c == STX)) {
            previous = c;
        }
        if (c < 0) {
            return null;
        }
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        StringBuilder body = new StringBuilder();
        while ((c = next(in)) >= 0) {
            wire.write(c);
            if (c == DLE) {
                int d = next(in);
                wire.write(d);
                if (d == ETX || d == ETB) {
                    int crc = (next(in) << 8) | next(in);
                    String checked = new String(wire.toByteArray(), StandardCharsets.ISO_8859_1);
                    // download blocks (4001) are checked with CRC-16/XMODEM, initial value 0
                    if (crc != crc(checked, 0xFFFF) && crc != crc(checked, 0)) {
                        System.err.println("pinpad: check bytes wrong, frame dropped: " + body);
                        return "";
                    }
                    return (char) d + body.toString();
                }
                body.append((char) d); // DLE DLE stands for one DLE
            } else {
                body.append((char) c);
            }
        }
        return null;
    }

    /**
     * One byte. Robolectric's Bluetooth socket is a pair of pipes; a pipe whose last writer thread
     * has ended reports "Write end dead" or "Pipe broken" until the app writes again (from another
     * thread), so that is waited out rather than taken as the end of the link.
     */
    private static int next(InputStream in) throws IOException {
        while (true) {
            try {
                return in.read();
            } catch (IOException e) {
                String why = String.valueOf(e.getMessage());
                if (!(in instanceof PipedInputStream) || !(why.contains("dead") || why.contains("broken"))) {
                    throw e;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException stop) {
                    Thread.currentThread().interrupt();
                    throw new java.io.InterruptedIOException();
                }
            }
        }
    }

    private static String sized(String field) {
        return String.format(Locale.ROOT, "%04d", field.length()) + field;
    }

    private static String zeros(int n) {
        return String.format(Locale.ROOT, "%0" + n + "d", 0);
    }

    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) {
            hex.append(String.format(Locale.ROOT, "%02X", b));
        }
        return hex.toString();
    }

    private static String unhex(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return text.toString();
    }
}
