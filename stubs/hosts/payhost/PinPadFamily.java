package payhost;

import static payhost.PaymentHost.amount;
import static payhost.PaymentHost.el;
import static payhost.PaymentHost.has;
import static payhost.PaymentHost.money;
import static payhost.PaymentHost.text;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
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
 *
 * <p>DCC: a chip or contactless read (0100) of a card whose currency (EMV tag 9F42) is in the
 * host's rate table, paying in euros, is offered the payment in the card's currency, converted at
 * the table's rate plus the markup (over ECB rates: PorcentajeECB). The host answers which side
 * shows the choice: Accion 6 has the PIN pad show it (a 1002 that the host writes, answered by the
 * PIN pad's 1012), 7 the app's dialog; after a swipe (0010) the pair is 9 and 11, after a manual
 * entry (0200) 14 and 15 (13 with no choice). What decides is whether the PIN pad can take the
 * holder's choice: this PIN pad has no key for it, so the host always answers 7; it swipes with no
 * EMV data (no card currency) and has no manual entry, so 9, 11 and 13 to 15 are not reached here.
 * The app then sends the 0100 again with MonedaTitular (true: the card's currency); the host
 * books the payment, in euros and, when the holder chose it, in the card's currency too.
 */
final class PinPadFamily {

    private static final Pattern TRACK2 = Pattern.compile("(\\d{13,19})[=D]");
    private static final Pattern TAG5A = Pattern.compile("5A(0[6-9A])");
    private static final Pattern TAG9F42 = Pattern.compile("9F42020(\\d{3})");
    /** Units of each currency per euro (ISO 4217 numeric code: alphabetic code, symbol, rate). */
    private static final Map<String, String[]> RATES = Map.of(
            "840", new String[]{"USD", "$", "1.0850"},
            "826", new String[]{"GBP", "GBP", "0.8550"},
            "756", new String[]{"CHF", "CHF", "0.9400"});
    /** Percent over the table's rate that the holder pays for the conversion. */
    private static final BigDecimal MARKUP = new BigDecimal("3.00");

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
                Matcher tag = TAG9F42.matcher(msg);
                String divisa = tag.find() ? tag.group(1) : "";
                boolean dcc = RATES.containsKey(divisa) && "978".equals(text(r, "moneda"));
                if (dcc && !has(r, "MonedaTitular")) {
                    return "<Respuesta><PinPad>" + el("Accion", 7) + offer(amount(text(r, "importe")), divisa) + "</PinPad></Respuesta>";
                }
                op = authorise(ledger, t, r, msg);
                if (dcc && op.authorised && "true".equals(text(r, "MonedaTitular"))) {
                    synchronized (ledger) {
                        op.holderCurrency = divisa;
                        op.holderAmount = op.amount.multiply(rate(divisa)).setScale(2, RoundingMode.HALF_UP);
                    }
                }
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
                return "<Respuesta>" + pinPad(null, null) + result(op) + "</Respuesta>";
            default:
                throw new Refusal("TPV-PC0126", "Mensaje de PinPad no admitido: " + id);
        }
        String reply = accion == 0 ? null : msg0110(op);
        return "<Respuesta>" + pinPad(accion, reply) + result(op) + "</Respuesta>";
    }

    /** Units of the card's currency per euro that the holder pays: the table's rate and the markup. */
    private static BigDecimal rate(String divisa) {
        return new BigDecimal(RATES.get(divisa)[2]).multiply(BigDecimal.ONE.add(MARKUP.movePointLeft(2)));
    }

    /** Euros for one unit of the currency at that rate, as the app shows a rate ("$ 1.00 = 0.92 EUR"). */
    private static String perUnit(BigDecimal rate) {
        return BigDecimal.ONE.divide(rate, 4, RoundingMode.HALF_UP).toPlainString();
    }

    /** The DCC offer, the fields that the app's fillDccSelection reads: both amounts, rates and source. */
    private static String offer(BigDecimal amount, String divisa) {
        String[] currency = RATES.get(divisa);
        return el("ImporteOriginal", money(amount)) + el("MonedaOriginal", "978")
                + el("ImporteDivisa", money(amount.multiply(rate(divisa)))) + el("CodigoDivisa", divisa)
                + el("NombreDivisa", currency[0]) + el("SimboloDivisa", currency[1]) + el("PorcentajeComision", money(MARKUP))
                + el("TasaDivisaConComision", perUnit(rate(divisa))) + el("TasaDivisaSinComision", perUnit(new BigDecimal(currency[2])))
                + el("NombreEntTermAct", "PAYMENT HOST") + el("PorcentajeECB", true)
                + el("FechaValidezCambio", new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date()));
    }

    /**
     * The operation's result; one paid in the card's currency also carries that amount and
     * currency, and the DCC lines of the receipt (Literales/DatosDCC).
     */
    private static String result(Op op) {
        String result = SoapFamilies.result(op, op.type);
        if (op.holderCurrency == null) {
            return result;
        }
        String[] currency = RATES.get(op.holderCurrency);
        String dcc = el("ImporteDivisa", money(op.holderAmount)) + el("CodigoDivisa", op.holderCurrency) + "<Literales><DatosDCC>"
                + el("LinLitTrans", "TRANSACTION CURRENCY") + el("LinLitDivisa", currency[0])
                + el("LinCambio", currency[0] + " 1.00 = " + perUnit(rate(op.holderCurrency)) + " EUR")
                + el("LinMarca", "ECB " + currency[0] + " 1.00 = " + perUnit(new BigDecimal(currency[2])) + " EUR")
                + el("LinMarkUp", "MARKUP " + money(MARKUP) + "% OVER ECB") + el("LinLitComision", "NO COMMISSION")
                + el("LinLitEntidad", "RATE BY PAYMENT HOST") + "</DatosDCC></Literales>";
        return result.replace("</ResultadoOperacion>", dcc + "</ResultadoOperacion>");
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
