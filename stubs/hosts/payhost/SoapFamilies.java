/*
 * Routes each SOAP call by its path to one handler: payments and annulments or accounting
 * messages, queries, receipts, or signature upload. The handlers find the terminal in the shared
 * Ledger, check the request's SHA-1 or SHA-256 firma against a key, and then authorise, look up or
 * change operations there. A Refusal becomes the host's error reply, except in signature upload,
 * which answers with an FRM code. Query and totals replies are built from the Ledger's operations
 * of a date range, paged twenty to a page or grouped by shift and brand.
 */
package payhost;

import static payhost.PaymentHost.amount;
import static payhost.PaymentHost.checkDocumentFirma;
import static payhost.PaymentHost.checkFirma;
import static payhost.PaymentHost.el;
import static payhost.PaymentHost.error;
import static payhost.PaymentHost.has;
import static payhost.PaymentHost.money;
import static payhost.PaymentHost.sha1;
import static payhost.PaymentHost.soapParameter;
import static payhost.PaymentHost.text;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

import payhost.Ledger.Op;
import payhost.Ledger.Refusal;
import payhost.Ledger.Terminal;

/**
 * Stand-in for the payment host's SOAP services (part of {@link PaymentHost}): payments and
 * annulments (SerClsWSPeticionSOAP trataPeticionPago), refunds and confirmations
 * (trataComunicacionContable), date, RTS, amount and totals queries (SerClsWSConsulta), receipts
 * (SerClsWSGestionBoletas) and signature upload (SerClsWSFirma). Requests are the ones the app's
 * RedCLS*Data classes and RedCLSiTPVPCConection write; replies are what its RedCLS*Response classes
 * read. Every firma is checked with the terminal's key.
 */
final class SoapFamilies {

    private static final int PAGE = 20;

    private SoapFamilies() {
    }

    static boolean handle(PaymentHost host, PaymentHost.Call call) throws Exception {
        String operation = call.soapAction();
        String payload;
        if (call.path.startsWith("/TPV_PC/services/SerClsWSPeticionSOAP")) {
            Element request = soapParameter(call.body, "xmlPeticion");
            payload = reply(() -> operation.equals("trataComunicacionContable") ? accounting(host.ledger(), request) : payment(host.ledger(), request));
        } else if (call.path.startsWith("/TPV_PC/services/SerClsWSConsulta")) {
            Element request = soapParameter(call.body, "xmlPeticion");
            payload = reply(() -> query(host.ledger(), request));
        } else if (call.path.startsWith("/TPV_PC/services/SerClsWSGestionBoletas")) {
            Element request = soapParameter(call.body, "entradaXML");
            payload = reply(() -> receipt(host.ledger(), request));
        } else if (call.path.startsWith("/firma/services/SerClsWSFirma")) {
            payload = signature(host.ledger(), soapParameter(call.body, "datosFirma"));
        } else {
            return false;
        }
        call.soap(operation, payload);
        return true;
    }

    private interface Answer {
        String get() throws Exception;
    }

    private static String reply(Answer answer) throws Exception {
        try {
            return answer.get();
        } catch (Refusal refusal) {
            return error(refusal.code, refusal.getMessage());
        }
    }

    private static Terminal terminal(Ledger ledger, Element request) throws Refusal {
        return ledger.terminal(text(request, "comercio"), text(request, "terminal"));
    }

    /** trataPeticionPago: annulment, pre-authorisation replacement or QR wallet payment. */
    private static String payment(Ledger ledger, Element r) throws Refusal {
        Terminal t = terminal(ledger, r);
        String type = text(r, "tipoPago"), ts = text(r, "timestamp"), unica = text(r, "firmaUnica"), firma = text(r, "firma");
        Op op;
        if (has(r, "datosPagoQR")) {
            checkFirma(firma, "PAGO", text(r, "QR"), text(r, "importe"), text(r, "moneda"), t.fuc, t.number, ts, unica, t.merchantKey);
            op = ledger.authorise(t, Ledger.PAGO, amount(text(r, "importe")), text(r, "moneda"), "", text(r, "factura"));
            op.brand = "99";
            op.card = text(r, "QR");
            return "<Respuesta>" + result(op, "PAGO") + "</Respuesta>";
        } else if (type.equals("PREAUT_REEMPLAZO")) {
            checkFirma(firma, type, text(r, "importe"), text(r, "moneda"), text(r, "pedidoBase"), text(r, "idRTSOriginal"), t.fuc, t.number,
                    text(r, "idTerminal"), ts, unica, t.merchantKey);
            op = ledger.replace(t, text(r, "pedidoBase"), text(r, "idRTSOriginal"), amount(text(r, "importe")));
        } else if (type.equals("ANULACION") && has(r, "datosPropietarios")) {
            checkFirma(firma, type, text(r, "datosPropietarios"), text(r, "referenciaAnulacionECI"), t.fuc, t.number, text(r, "idTerminal"), ts, unica,
                    t.merchantKey);
            throw new Refusal("TPV-PC0123", "Operacion no encontrada");
        } else if (type.equals("ANULACION")) {
            checkFirma(firma, type, text(r, "pedidoBase"), text(r, "idRTSOriginal"), t.fuc, t.number, text(r, "idTerminal"), ts, unica, t.merchantKey);
            op = ledger.annul(t, text(r, "pedidoBase"), text(r, "idRTSOriginal"));
        } else {
            throw new Refusal("TPV-PC0126", "Tipo de pago no admitido: " + type);
        }
        return "<Respuesta><operacion>" + el("tipoPago", type) + el("importe", money(op.amount)) + el("moneda", op.currency)
                + el("pedido", op.order) + el("identificadorRTS", op.rts) + el("estado", "F") + el("resultado", "Autorizada") + "</operacion></Respuesta>";
    }

    /** The ResultadoOperacion block that RedCLSOperativeWithCardResponse reads. */
    static String result(Op op, String type) {
        return "<ResultadoOperacion>" + el("TipoPago", type) + el("Importe", money(op.amount)) + el("Moneda", op.currency)
                + el("Tarjeta", op.card) + el("MarcaTarjeta", op.brand) + el("Pedido", op.order) + el("IdentificadorRTS", op.rts)
                + el("Factura", op.invoice) + el("FechaOperacion", op.date()) + el("Estado", "F") + el("Resultado", op.result())
                + el("CodigoRespuesta", op.authorised ? op.auth : "0005") + alipay(op) + "</ResultadoOperacion>";
    }

    /** operacionAlipay, which the app's responses read, for a QR wallet operation (brand 99). */
    private static String alipay(Op op) {
        return el("operacionAlipay", "99".equals(op.brand) ? "true" : null);
    }

    /** trataComunicacionContable: refund, refund without original, pre-authorisation confirmation. */
    private static String accounting(Ledger ledger, Element r) throws Refusal {
        Terminal t = terminal(ledger, r);
        String type = ((Element) r.getElementsByTagName("comunicacionContable").item(0)).getAttribute("tipo");
        String ts = text(r, "timestamp"), unica = text(r, "firmaUnica"), firma = text(r, "firma"), importe = text(r, "importe");
        String order = text(r, "pedidoBase"), rts = text(r, "idRTSOriginal"), idTerminal = text(r, "idTerminal");
        Op op;
        if (type.equals("DEVOLSINORIG")) {
            String track = text(r, "pistaDevolucion");
            checkFirma(firma, type, t.fuc, t.number, idTerminal, track, importe, ts, unica, t.merchantKey);
            op = ledger.refundWithoutOriginal(t, PinPadFamily.panOfReturnTrack(track), amount(importe), text(r, "factura"));
        } else if (type.equals("DEVOLUCION") || type.equals("CONFIRMACION")) {
            checkFirma(firma, type, t.fuc, t.number, idTerminal, order, rts, importe, ts, unica, t.merchantKey);
            op = type.equals("DEVOLUCION") ? ledger.refund(t, order, rts, amount(importe), text(r, "factura"))
                    : ledger.confirm(t, order, rts, amount(importe), text(r, "factura"));
        } else {
            throw new Refusal("TPV-PC0126", "Tipo no admitido: " + type);
        }
        // Only a refund without original is declined here: the app reads that as DENEGADA, word for word.
        return "<Respuesta><comunicacionContable><resultadoComunicacion>" + el("importe", money(op.amount)) + el("moneda", op.currency)
                + el("comercio", t.fuc) + el("terminal", t.number) + el("tarjeta", op.card) + el("pedido", op.order) + el("factura", op.invoice)
                + el("identificadorRTS", op.rts) + el("marcaTarjeta", op.brand) + el("pedidoBase", op.baseOrder)
                + el("fechaOperacion", op.date()) + el("estado", "F") + el("resultado", op.authorised ? op.result() : "DENEGADA") + alipay(op)
                + "</resultadoComunicacion></comunicacionContable></Respuesta>";
    }

    /** trataPeticionConsulta: totals, one operation by RTS, or a page of a date (or amount) range. */
    private static String query(Ledger ledger, Element r) throws Exception {
        String fuc = text(r, "comercio"), terminal = text(r, "terminal"), idTerminal = text(r, "idTerminal");
        String ts = text(r, "timestamp"), unica = text(r, "firmaUnica"), firma = text(r, "firma");
        boolean centralised = !has(r, "terminal");
        List<Terminal> terminals = centralised ? ledger.terminals(fuc) : Collections.singletonList(ledger.terminal(fuc, terminal));
        String key = checkKey(terminals, centralised, firma, k -> {
            if (has(r, "consultaTotales")) {
                return new String[]{fuc, terminal, idTerminal, text(r, "fecha"), has(r, "desgloseMarcas") ? "SS" : "",
                        text(r, "desgloseTurnos"), ts, unica, k};
            } else if (has(r, "identificadorRTS")) {
                return new String[]{text(r, "identificadorRTS"), terminal, idTerminal, fuc, ts, unica, k};
            } else if (has(r, "imporMin")) {
                return new String[]{terminal, idTerminal, text(r, "fechaInicio"), text(r, "fechaFin"), fuc, ts, unica, k};
            }
            return new String[]{text(r, "tarjeta"), text(r, "caducidad"), text(r, "tipoOperacion"), text(r, "numpedido"), "", terminal,
                    idTerminal, text(r, "factura"), text(r, "fechaInicio"), text(r, "fechaFin"), text(r, "codigoRespuesta"),
                    text(r, "resultado"), text(r, "divisa"), text(r, "tasaDivisa"), fuc, ts, unica, k};
        });
        if (has(r, "consultaTotales")) {
            return totals(ledger, terminals, text(r, "fecha"), has(r, "desgloseMarcas"), "S".equals(text(r, "desgloseTurnos")));
        }
        List<Op> ops;
        if (has(r, "identificadorRTS")) {
            ops = Collections.singletonList(ledger.find(terminals.get(0), "", text(r, "identificadorRTS")));
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.ROOT);
            ops = new ArrayList<>();
            for (Op op : ledger.between(terminals, format.parse(text(r, "fechaInicio")), format.parse(text(r, "fechaFin")))) {
                if (matches(op, r)) {
                    ops.add(op);
                }
            }
        }
        int page = text(r, "numpagina").isEmpty() ? 0 : Integer.parseInt(text(r, "numpagina"));
        int pages = Math.max(1, (ops.size() + PAGE - 1) / PAGE);
        StringBuilder sb = new StringBuilder("<Respuesta><resultadoConsulta>").append(el("numoperaciones", ops.size()))
                .append(el("numpagina", page)).append(el("totalpaginas", pages)).append(el("comercio", fuc)).append(el("timestamp", ts))
                .append(el("firma", PaymentHost.sha256(fuc, String.valueOf(ops.size()), ts, key)));
        for (Op op : ops.subList(Math.min(ops.size(), page * PAGE), Math.min(ops.size(), (page + 1) * PAGE))) {
            sb.append("<operacion>").append(el("tipoOper", op.queryType())).append(el("tarjeta", op.card)).append(el("marcaTarjeta", op.brand))
                    .append(el("importe", money(op.amount))).append(el("moneda", op.currency)).append(el("factura", op.invoice))
                    .append(el("terminal", op.terminal.number)).append(el("pedido", op.order)).append(el("identificadorRTS", op.rts))
                    .append(el("fechaOperacion", op.date())).append(el("estado", "F")).append(el("resultado", op.result().toUpperCase(Locale.ROOT)))
                    .append(el("codigoRespuesta", op.authorised ? "0000" : "0005")).append(el("numAutorizacion", op.auth)).append("</operacion>");
        }
        return sb.append("</resultadoConsulta></Respuesta>").toString();
    }

    private interface Parts {
        String[] with(String key);
    }

    /** Checks the firma with the terminal's merchant key, or any terminal key of a centralised query. */
    private static String checkKey(List<Terminal> terminals, boolean centralised, String firma, Parts parts) throws Refusal {
        for (Terminal t : terminals) {
            String key = centralised ? t.terminalKey : t.merchantKey;
            if (PaymentHost.sha256(parts.with(key)).equalsIgnoreCase(firma)) {
                return key;
            }
        }
        throw new Refusal("TPV-PC0040", "Firma incorrecta");
    }

    private static boolean matches(Op op, Element r) {
        String type = text(r, "tipoOperacion"), result = text(r, "resultado"), min = text(r, "imporMin"), max = text(r, "imporMax");
        return (type.isEmpty() || type.equalsIgnoreCase(op.queryType()))
                && (text(r, "factura").isEmpty() || text(r, "factura").equals(op.invoice))
                && (text(r, "numpedido").isEmpty() || text(r, "numpedido").equals(op.order))
                && (result.isEmpty() || result.toUpperCase(Locale.ROOT).startsWith("AUTORIZ") == op.authorised)
                && (min.isEmpty() || op.amount.compareTo(amount(min)) >= 0) && (max.isEmpty() || op.amount.compareTo(amount(max)) <= 0);
    }

    /** consultaTotales of a day: per group (and per shift when asked), counts and amounts per brand. */
    private static String totals(Ledger ledger, List<Terminal> terminals, String day, boolean brands, boolean shifts) throws Exception {
        Date from = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(day);
        List<Op> ops = ledger.between(terminals, from, new Date(from.getTime() + 86_399_999L));
        Map<Integer, List<Op>> byShift = new TreeMap<>();
        for (Op op : ops) {
            byShift.computeIfAbsent(shifts ? op.shift : 0, s -> new ArrayList<>()).add(op);
        }
        if (byShift.isEmpty()) {
            byShift.put(0, ops);
        }
        StringBuilder sb = new StringBuilder("<Respuesta><resultadoConsultaTotales>");
        for (List<Op> shiftOps : byShift.values()) {
            BigDecimal net = BigDecimal.ZERO;
            StringBuilder groups = new StringBuilder();
            String[][] names = {{Ledger.PAGO, "Autorizaciones"}, {Ledger.DEVOLUCION, "Devoluciones"},
                    {Ledger.PREAUTORIZACION, "PreAutorizaciones"}, {Ledger.CONFIRMACION, "Confirmaciones"}};
            for (String[] name : names) {
                Map<String, int[]> counts = new LinkedHashMap<>();
                Map<String, BigDecimal> sums = new LinkedHashMap<>();
                int[] all = new int[2];
                BigDecimal sum = BigDecimal.ZERO;
                for (Op op : shiftOps) {
                    if (op.type.equals(name[0])) {
                        boolean ok = op.authorised && !op.annulled;
                        String brand = Ledger.brandName(op.brand);
                        counts.computeIfAbsent(brand, b -> new int[2])[ok ? 0 : 1]++;
                        all[ok ? 0 : 1]++;
                        if (ok) {
                            sum = sum.add(op.amount);
                            sums.merge(brand, op.amount, BigDecimal::add);
                        }
                    }
                }
                net = name[0].equals(Ledger.DEVOLUCION) ? net.subtract(sum) : name[0].equals(Ledger.PREAUTORIZACION) ? net : net.add(sum);
                groups.append('<').append(name[1]).append('>').append(el("autorizadas", all[0])).append(el("denegadas", all[1]))
                        .append(el("importe_autorizadas", money(sum))).append(el("dto_autorizadas", "0.00"));
                if (brands) {
                    groups.append("<Marcas>");
                    for (Map.Entry<String, int[]> brand : counts.entrySet()) {
                        groups.append('<').append(brand.getKey()).append('>').append(el("autorizadas", brand.getValue()[0]))
                                .append(el("denegadas", brand.getValue()[1]))
                                .append(el("importe_autorizadas", money(sums.getOrDefault(brand.getKey(), BigDecimal.ZERO))))
                                .append("</").append(brand.getKey()).append('>');
                    }
                    groups.append("</Marcas>");
                }
                groups.append("</").append(name[1]).append('>');
            }
            String block = "<Totales>" + el("fecha", day) + el("moneda", "978") + el("formato_moneda", "EUR") + groups
                    + el("total_neto", money(net)) + el("total_dto", "0.00") + "</Totales>";
            sb.append(shifts ? "<Turno>" + block + "</Turno>" : block);
        }
        return sb.append("</resultadoConsultaTotales></Respuesta>").toString();
    }

    /** trataPeticionBoletas: the receipt data of one operation (RedCLSiTPVPCGeneration.msgConsultaBoleta). */
    private static String receipt(Ledger ledger, Element r) throws Refusal {
        Terminal t = terminal(ledger, r);
        checkDocumentFirma(r, t.merchantKey);
        Op op = ledger.find(t, "", text(r, "identificadorRTS"));
        return "<Respuesta><resultadoConsulta><operacion>" + el("tipoOperacion", op.type) + el("tarjetaClienteRecibo", op.card)
                + el("tarjetaComercioRecibo", op.card) + el("marcaTarjeta", op.brand) + el("moneda", op.currency)
                + el("importe", money(op.amount)) + el("comercio", op.terminal.fuc) + el("terminal", op.terminal.number)
                + el("pedido", op.order) + el("identificadorRTS", op.rts) + el("factura", op.invoice) + el("fechaOperacion", op.date())
                + el("estado", "F") + el("resultado", op.result()) + el("codigoRespuesta", op.authorised ? op.auth : "0005")
                + "</operacion></resultadoConsulta></Respuesta>";
    }

    /** enviarFirma: stores the signature image of an operation of the terminal (FRM000). */
    private static String signature(Ledger ledger, Element r) {
        String fuc = text(r, "comercio"), number = text(r, "terminal"), order = text(r, "numOperacion"), ts = text(r, "timestamp");
        String code = "FRM000", key = "";
        try {
            Terminal t = ledger.terminal(fuc, number);
            key = t.merchantKey;
            Op op = ledger.find(t, order, "");
            if (!sha1(fuc + number + text(r, "constructor") + order + ts + key).equalsIgnoreCase(text(r, "signature"))) {
                code = "FRM002";
            } else if (op.terminal != t) {
                code = "FRM003";
            } else {
                op.signature = text(r, "firmaOperacion");
            }
        } catch (Refusal refusal) {
            code = "FRM001";
        }
        return "<Respuesta><Firma><datosRespuesta>" + el("comercio", fuc) + el("terminal", number) + el("numOperacion", order)
                + el("codRespuesta", code) + el("timestamp", ts) + el("signature", sha1(fuc + number + order + code + ts + key))
                + "</datosRespuesta></Firma></Respuesta>";
    }
}
