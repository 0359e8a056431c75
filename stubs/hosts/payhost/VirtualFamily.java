package payhost;

import static payhost.PaymentHost.el;
import static payhost.PaymentHost.sha1;
import static payhost.PaymentHost.text;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stand-in for the payment host's virtual terminal services (part of {@link PaymentHost}): the
 * PayGold request, a two-phase payment whose link the host sends to the customer or hands back for
 * a QR (clienteControllerCE/realizarOperacion), its refund (devoTPVV) and the date query
 * (consultaFechaTPVVirtual); a form field with XML in, XML out, as RedCLSVirtualPaymentData,
 * RedCLSVirtualRefundData, RedCLSVirtualQueryData and their responses write and read.
 *
 * <p>Each call carries the session cookie of an SSM login and is signed with the app's licence: SHA-1
 * of the fields and the dc, then licence, device, bundle, activation code and password hash of the
 * session's user; or the cookie of a transparent login's session, and HMAC-SHA256 of the fields and
 * the dc with the device's sign key ({@link SsmUsers#signedInSession}). An unknown session, a wrong signature or a dc not
 * above the last one is refused with PAY022. A request stays requested (state S) until the customer
 * opens its link (a GET of {@link #LINK}), which pays it (state F); only what is paid is refunded,
 * up to what remains.
 */
final class VirtualFamily {

    private static final String SSM = "/PaysysWebService/clienteControllerCE";
    static final String LINK = "/PaysysWebService/pagoDosFases/";
    /** The virtual terminal of each seeded merchant, listed at login beside its TPV-PC terminals. */
    static final String TERMINAL = "4";

    private static final class Op {
        String fuc, terminal, order, type, state = "S", currency, response = "", auth = "";
        long cents, remaining;
        Date date = new Date();
    }

    private final PaymentHost host;
    /** Operations by merchant and order, in the order they were made. */
    private final Map<String, Op> ops = new LinkedHashMap<>();
    private final Map<String, Op> links = new LinkedHashMap<>();
    private long auths;

    VirtualFamily(PaymentHost host) {
        this.host = host;
    }

    boolean handle(PaymentHost.Call call) throws Exception {
        String path = call.path;
        String reply;
        if (path.startsWith(LINK)) {
            reply = pay(path.substring(LINK.length()));
        } else if (path.startsWith(SSM + "/realizarOperacion")) {
            reply = request(call, call.form("datoEntrada"));
        } else if (path.startsWith(SSM + "/devoTPVV")) {
            reply = refund(call, call.form("datoEntrada"));
        } else if (path.startsWith(SSM + "/consultaFechaTPVVirtual")) {
            reply = query(call, call.form("consultaFecha"));
        } else {
            return false;
        }
        call.send(200, path.startsWith(LINK) ? "text/html; charset=utf-8" : "text/xml", reply);
        return true;
    }

    /** realizarOperacion: a PayGold request (type F) of a virtual terminal, with its link. */
    private synchronized String request(PaymentHost.Call call, String form) throws Exception {
        Element r = PaymentHost.parse(form);
        String cents = text(r, "DS_MERCHANT_AMOUNT"), order = text(r, "DS_MERCHANT_ORDER"), fuc = text(r, "DS_MERCHANT_MERCHANTCODE");
        String currency = text(r, "DS_MERCHANT_CURRENCY"), type = text(r, "DS_MERCHANT_TRANSACTIONTYPE");
        if (!signed(call, r, cents + order + fuc + currency + text(r, "DS_MERCHANT_MERCHANTURL") + text(r, "DS_MERCHANT_CUSTOMER_MOBILE")
                + text(r, "DS_MERCHANT_CUSTOMER_MAIL") + type)) {
            return refusal("PAY022", "Sesion no activa");
        }
        if (!type.equals("F") || !merchant(fuc) || !text(r, "DS_MERCHANT_TERMINAL").equals(TERMINAL)) {
            return refusal("SIS0327", "");
        }
        if (ops.containsKey(fuc + "/" + order) || !cents.matches("[1-9]\\d*")) {
            return refusal("SIS0051", "Pedido repetido o importe no valido");
        }
        Op op = new Op();
        op.fuc = fuc;
        op.terminal = TERMINAL;
        op.order = order;
        op.type = type;
        op.currency = currency;
        op.cents = Long.parseLong(cents);
        ops.put(fuc + "/" + order, op);
        String id = sha1(fuc + order + System.nanoTime());
        links.put(id, op);
        return "<RETORNO><RECIBIDO>" + form + "</RECIBIDO>" + el("CODIGO", "0") + "<OPERACION>" + el("Ds_Amount", cents)
                + el("Ds_Currency", currency) + el("Ds_Order", order) + el("Ds_MerchantCode", fuc) + el("Ds_Terminal", TERMINAL)
                + el("Ds_TransactionType", type) + el("Ds_UrlPago2Fases", "https://" + call.header("Host") + LINK + id) + "</OPERACION></RETORNO>";
    }

    /** The customer opens the link: the request is paid, once. */
    private synchronized String pay(String id) {
        Op op = links.remove(id);
        if (op == null) {
            return "<html><body>Enlace no valido o ya pagado</body></html>";
        }
        op.state = "F";
        op.response = "0000";
        op.auth = String.format(Locale.ROOT, "%06d", ++auths);
        op.remaining = op.cents;
        op.date = new Date();
        return "<html><body>Pago realizado: " + op.order + "</body></html>";
    }

    /** devoTPVV: refund (type 3) of a paid request, up to what remains of it. */
    private synchronized String refund(PaymentHost.Call call, String form) throws Exception {
        Element r = PaymentHost.parse(form);
        String cents = text(r, "DS_MERCHANT_AMOUNT"), order = text(r, "DS_MERCHANT_ORDER"), fuc = text(r, "DS_MERCHANT_MERCHANTCODE");
        String currency = text(r, "DS_MERCHANT_CURRENCY"), type = text(r, "DS_MERCHANT_TRANSACTIONTYPE");
        if (!signed(call, r, cents + order + fuc + currency + type)) {
            return refusal("PAY022", "Sesion no activa");
        }
        Op original = ops.get(fuc + "/" + order);
        if (!type.equals("3") || original == null || !original.state.equals("F") || !original.type.equals("F")) {
            return refusal("SIS0072", "Operacion no devolvible");
        }
        long amount = cents.matches("\\d+") ? Long.parseLong(cents) : 0;
        if (amount <= 0 || amount > original.remaining) {
            return refusal("SIS0057", "");
        }
        original.remaining -= amount;
        Op op = new Op();
        op.fuc = fuc;
        op.terminal = original.terminal;
        op.order = order;
        op.type = type;
        op.state = "F";
        op.response = "0900";
        op.currency = original.currency;
        op.cents = amount;
        ops.put(fuc + "/" + order + "/" + ops.size(), op);
        return "<RETORNO><RECIBIDO><DATOSENTRADA>" + el("DS_MERCHANT_AMOUNT", cents) + el("DS_MERCHANT_ORDER", order)
                + el("DS_MERCHANT_MERCHANTCODE", fuc) + el("DS_MERCHANT_CURRENCY", op.currency) + el("DS_MERCHANT_TRANSACTIONTYPE", type)
                + el("DS_MERCHANT_TERMINAL", op.terminal) + el("Ds_AuthorisationCode", original.auth) + "</DATOSENTRADA></RECIBIDO>"
                + el("CODIGO", "0") + "</RETORNO>";
    }

    /** consultaFechaTPVVirtual: the terminal's operations between the two days, newest first. */
    private synchronized String query(PaymentHost.Call call, String form) throws Exception {
        String xml = form.trim();
        if (xml.startsWith("<![CDATA[")) {
            xml = xml.substring(9, xml.lastIndexOf("]]>"));
        }
        Element r = PaymentHost.parse(xml);
        int from = xml.indexOf("<Version"), to = xml.indexOf("</Version>");
        if (from < 0 || to < 0 || !signed(call, r, xml.substring(from, to + "</Version>".length()), text(r, "Signature"))) {
            return "<Messages>" + el("Ds_ErrorCode", "PAY022") + "</Messages>";
        }
        String fuc = text(r, "Ds_MerchantCode"), terminal = text(r, "Ds_Terminal");
        String start = day(text(r, "Ds_Fecha_inicio")), end = day(text(r, "Ds_Fecha_fin"));
        List<Op> found = new ArrayList<>();
        for (Op op : ops.values()) {
            String date = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(op.date);
            if (op.fuc.equals(fuc) && op.terminal.equals(terminal) && date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
                found.add(0, op);
            }
        }
        if (found.isEmpty()) {
            return "<Messages>" + el("Ds_ErrorCode", "XML0024") + "</Messages>";
        }
        StringBuilder sb = new StringBuilder("<Messages><Version Ds_Version=\"0.0\"><Message>");
        for (Op op : found) {
            sb.append("<Response>").append(el("Ds_MerchantCode", op.fuc)).append(el("Ds_Terminal", op.terminal)).append(el("Ds_Order", op.order))
                    .append(el("Ds_TransactionType", op.type)).append(el("Ds_Date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(op.date)))
                    .append(el("Ds_Hour", new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(op.date))).append(el("Ds_Amount", op.cents))
                    .append(el("Ds_Currency", op.currency)).append(el("Ds_SecurePayment", "1")).append(el("Ds_State", op.state))
                    .append(el("Ds_Response", op.response)).append("</Response>");
        }
        return sb.append("</Message></Version></Messages>").toString();
    }

    /** Whether the merchant is one the host knows (its TPV-PC terminals are in the ledger). */
    private boolean merchant(String fuc) {
        try {
            return !host.ledger().terminals(fuc).isEmpty();
        } catch (Ledger.Refusal unknown) {
            return false;
        }
    }

    /** yyyyMMdd of a query date written as yyyy-MM-dd-HH.mm.ss. */
    private static String day(String date) {
        String digits = date.replaceAll("\\D", "");
        return digits.length() >= 8 ? digits.substring(0, 8) : digits;
    }

    private boolean signed(PaymentHost.Call call, Element r, String fields) {
        return signed(call, r, fields, text(r, "DS_MERCHANT_MERCHANTSIGNATURE"));
    }

    /** The fields and dc signed by the session's user; the dc is spent. */
    private boolean signed(PaymentHost.Call call, Element r, String fields, String signature) {
        String dc = text(r, "dc");
        return host.users().signedInSession(call.header("Cookie"), dc, fields + dc, signature);
    }

    private static String refusal(String code, String description) {
        return "<RETORNO>" + el("DESCRIPCION", description) + el("CODIGO", code) + "</RETORNO>";
    }
}
