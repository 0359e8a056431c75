package payhost;

import static payhost.PaymentHost.amount;
import static payhost.PaymentHost.el;
import static payhost.PaymentHost.text;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import payhost.Ledger.Op;
import payhost.Ledger.Refusal;
import payhost.Ledger.Terminal;

/**
 * Stand-in for the payment host's iTPVPC service (part of {@link PaymentHost}), the card operations
 * that the app drives through the PIN pad: validaConfiguracionPinPad (the PIN pad's 2010 at
 * initialisation) and trataOperacionPinPad (the card read: chip 0100, contactless 0100, swipe 0010;
 * then the chip's 0101). Requests are those of RedCLSiTPVPCGeneration, checked with the terminal's
 * key. The host authorises by the rules of the {@link Ledger} and answers the PIN pad through
 * MsgPinPad: a 0110 whose tag 8A (ARC) is "00" when authorised and "05" when declined, with the
 * authorisation code in tag 89. A chip card that ends declined on its 0101 (9F27 not a TC) leaves the
 * operation declined.
 *
 * <p>The card number is read from the PIN pad message: a track 2 (or tag 57) in clear, else tag 5A
 * of the EMV data, else only the BIN is known.
 */
final class PinPadFamily {

    private static final Pattern TRACK2 = Pattern.compile("(\\d{13,19})[=D]");
    private static final Pattern TAG5A = Pattern.compile("5A(0[6-9A])");

    private PinPadFamily() {
    }

    static boolean handle(PaymentHost host, PaymentHost.Call call) throws Exception {
        if (!call.path.startsWith("/TPV_PC/services/SerClsWSiTPVPC")) {
            return false;
        }
        boolean init = call.soapAction().equals("validaConfiguracionPinPad");
        Element r = PaymentHost.soapParameter(call.body, init ? "datosConfXML" : "datosOperXML");
        String reply;
        try {
            Terminal t = host.ledger().terminal(text(r, "comercio"), text(r, "terminal"));
            PaymentHost.checkDocumentFirma(r, t.merchantKey);
            reply = init ? initialise(t, decode(text(r, "Msg2010"))) : operate(host.ledger(), t, r, decode(text(r, "MsgPinPad")));
        } catch (Refusal refusal) {
            reply = "<Respuesta><PinPad>" + el("Accion", 99) + el("Codigo", refusal.code) + el("Descripcion", refusal.getMessage())
                    + "</PinPad></Respuesta>";
        }
        call.soap(call.soapAction(), reply);
        return true;
    }

    /** The PIN pad's 2010: id, length, serial number (11), ... Nothing to load: Accion 1. */
    private static String initialise(Terminal t, String msg2010) throws Refusal {
        if (!msg2010.startsWith("2010") || msg2010.length() < 19) {
            throw new Refusal("TPV-PC0126", "Mensaje de inicializacion no valido");
        }
        t.pinPad = msg2010.substring(8, 19);
        return "<Respuesta><PinPad>" + el("Accion", 1) + "</PinPad></Respuesta>";
    }

    private static String operate(Ledger ledger, Terminal t, Element r, String msg) throws Refusal {
        String id = msg.length() >= 4 ? msg.substring(0, 4) : "";
        Op op;
        int accion;
        switch (id) {
            case "0100":
                accion = msg.length() > 8 && msg.charAt(8) == '1' ? 16 : 5;
                op = authorise(ledger, t, r, msg);
                break;
            case "0010":
                accion = 0;
                op = authorise(ledger, t, r, msg);
                break;
            case "0101":
                op = ledger.find(t, "", text(r, "IdentificadorRTS"));
                Matcher cid = Pattern.compile("9F2701([0-9A-F]{2})").matcher(msg);
                if (cid.find() && !cid.group(1).startsWith("4")) {
                    synchronized (ledger) {
                        op.authorised = false;
                        op.auth = null;
                    }
                }
                return "<Respuesta>" + pinPad(null, null) + SoapFamilies.result(op, op.type) + "</Respuesta>";
            default:
                throw new Refusal("TPV-PC0126", "Mensaje de PinPad no admitido: " + id);
        }
        String reply = accion == 0 ? null : msg0110(op);
        return "<Respuesta>" + pinPad(accion, reply) + SoapFamilies.result(op, op.type) + "</Respuesta>";
    }

    private static Op authorise(Ledger ledger, Terminal t, Element r, String msg) {
        String type = "2".equals(text(r, "tipoPago")) ? Ledger.PREAUTORIZACION : Ledger.PAGO;
        return ledger.authorise(t, type, amount(text(r, "importe")), text(r, "moneda"), card(msg), text(r, "factura"));
    }

    /**
     * The PinPad block (the app inserts its signature marks after it). The app reads the reply's
     * fields with RedCLSXmlParser.parserCampoRespuesta, which joins the text of every element of
     * that name whatever its case: IdentificadorRTS, Pedido, Estado and Resultado are therefore
     * written once, in ResultadoOperacion.
     */
    private static String pinPad(Integer accion, String msg0110) {
        return "<PinPad>" + el("Accion", accion) + (msg0110 == null ? "" : el("EnvRespPinPad", "true") + el("MsgPinPad", hex(msg0110))) + "</PinPad>";
    }

    /**
     * The 0110 for the PIN pad: id, length of the whole message, length of the EMV data, the EMV
     * data as hex (8A ARC, 89 authorisation code), then for an authorisation the action 0003 and
     * 0001, the text between % and an empty variable field.
     */
    static String msg0110(Op op) {
        String text = op.authorised ? "AUTORIZADA" : "DENEGADA";
        String tlv = op.authorised ? "8A023030" + "8906" + hex(op.auth) : "8A023035";
        String rest = String.format(Locale.ROOT, "%04d", tlv.length()) + tlv + (op.authorised ? "00030001" : "") + "%" + hex(text) + "%@000";
        return "0110" + String.format(Locale.ROOT, "%04d", rest.length() + 8) + rest;
    }

    /** Card number of a PIN pad message (masked later by the ledger). */
    static String card(String msg) {
        Matcher track = TRACK2.matcher(msg);
        if (track.find()) {
            return track.group(1);
        }
        Matcher tag = TAG5A.matcher(msg);
        while (tag.find()) {
            int len = Integer.parseInt(tag.group(1), 16) * 2;
            if (msg.length() >= tag.end() + len) {
                String pan = msg.substring(tag.end(), tag.end() + len).replace("F", "");
                if (pan.matches("\\d{12,19}")) {
                    return pan;
                }
            }
        }
        // 0100: id(4) len(4) contactless(1) lbin(2) bin
        if (msg.startsWith("0100") && msg.length() > 11) {
            int lbin = Integer.parseInt(msg.substring(9, 11));
            return msg.substring(11, Math.min(msg.length(), 11 + lbin)) + "**********";
        }
        return "";
    }

    /** Card number in the return track of a refund without original: ... hex of the PIN pad's 0300. */
    static String panOfReturnTrack(String track) {
        int start = track.indexOf(hex("0300"));
        return start < 0 ? "" : card(decode(track.substring(start)));
    }

    static String hex(String text) {
        return PaymentHost.hex(text.getBytes(StandardCharsets.ISO_8859_1), true);
    }

    static String decode(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
