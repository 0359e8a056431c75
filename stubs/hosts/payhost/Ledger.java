package payhost;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the payment host's books (part of {@link PaymentHost}): the terminals it knows and
 * the operations each one made. It assigns order, RTS and authorisation numbers, declines what is
 * above the terminal's limit, refunds up to what remains of an operation, confirms and replaces
 * pre-authorisations, annuls, and closes shifts. Nothing is kept beyond the running JVM.
 *
 * <p>Seeded with the demo terminals of environment 0 (RedCLSEnrollmentLibrary.loginWithSSMDemo) and
 * the fixed dev key that RedCLSTerminalData uses there as merchant and terminal key.
 *
 * <p>Refusal codes: TPV-PC0009 unknown merchant or terminal, TPV-PC0040 wrong firma, TPV-PC0123
 * operation not found, TPV-PC0126 operation in a state that does not allow it, SIS0057 amount above
 * what remains.
 */
public final class Ledger {

    /** Amount above which the host declines a payment or pre-authorisation of a seeded terminal. */
    public static final BigDecimal LIMIT = new BigDecimal("1000.00");
    static final String DEV_KEY = "AAABBB";

    public static final String PAGO = "PAGO", DEVOLUCION = "DEVOLUCION", PREAUTORIZACION = "PREAUTORIZACION",
            CONFIRMACION = "CONFIRMACION";

    /** A refusal of the host: the code and text of its Error reply. */
    static final class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Terminal {
        final String fuc, number, merchantKey, terminalKey;
        BigDecimal limit = LIMIT;
        int shift = 1;
        volatile String pinPad;
        final List<Op> ops = new ArrayList<>();

        Terminal(String fuc, String number, String merchantKey, String terminalKey) {
            this.fuc = fuc;
            this.number = number;
            this.merchantKey = merchantKey;
            this.terminalKey = terminalKey;
        }
    }

    static final class Op {
        Terminal terminal;
        String type, currency, card, brand, order, rts, auth, invoice, baseOrder, signature;
        BigDecimal amount, remaining;
        boolean authorised, annulled;
        Date date;
        int shift;
        Op original;
        /** Currency (ISO 4217 numeric) and amount that the holder chose to pay in (DCC), else null. */
        String holderCurrency;
        BigDecimal holderAmount;

        String result() {
            return annulled ? "Anulada" : authorised ? "Autorizada" : "Denegada";
        }

        /** Type as the date query names it. */
        String queryType() {
            switch (type) {
                case PAGO: return "Autorizacion";
                case DEVOLUCION: return "Devolucion";
                case PREAUTORIZACION: return "Preautorizacion";
                default: return "Confirmacion";
            }
        }

        String date() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ROOT).format(date);
        }
    }

    private final Map<String, Terminal> terminals = new LinkedHashMap<>();
    private long orders, rtss, auths;

    Ledger() {
        for (String t : new String[]{"1", "2", "3"}) {
            add(new Terminal("777888991", t, DEV_KEY, DEV_KEY));
        }
        add(new Terminal("033333337", "2", DEV_KEY, DEV_KEY));
    }

    private void add(Terminal t) {
        terminals.put(t.fuc + "/" + t.number, t);
    }

    synchronized Terminal terminal(String fuc, String number) throws Refusal {
        Terminal t = terminals.get(fuc + "/" + number);
        if (t == null) {
            throw new Refusal("TPV-PC0009", "Comercio o terminal desconocido");
        }
        return t;
    }

    synchronized List<Terminal> terminals(String fuc) throws Refusal {
        List<Terminal> list = new ArrayList<>();
        for (Terminal t : terminals.values()) {
            if (t.fuc.equals(fuc)) {
                list.add(t);
            }
        }
        if (list.isEmpty()) {
            throw new Refusal("TPV-PC0009", "Comercio desconocido");
        }
        return list;
    }

    /** Sets the limit of a seeded terminal (a test's own call). */
    public synchronized void setLimit(String fuc, String terminal, BigDecimal limit) {
        Terminal t = terminals.get(fuc + "/" + terminal);
        if (t == null) {
            throw new IllegalArgumentException("Unknown terminal " + fuc + "/" + terminal);
        }
        t.limit = limit;
    }

    /**
     * Books a card payment or pre-authorisation of a seeded terminal as the PIN pad operation
     * would, with its invoice (the app's reference) and time (a test's own call); returns its order
     * number.
     */
    public synchronized String book(String fuc, String terminal, String type, BigDecimal amount, String pan, String invoice, Date date) {
        Terminal t = terminals.get(fuc + "/" + terminal);
        if (t == null) {
            throw new IllegalArgumentException("Unknown terminal " + fuc + "/" + terminal);
        }
        Op op = authorise(t, type, amount, "978", pan, invoice);
        op.date = date;
        return op.order;
    }

    /** The signature image stored for an operation (SerClsWSFirma's firmaOperacion), or null. */
    public synchronized String signatureOf(String order) {
        for (Terminal t : terminals.values()) {
            for (Op op : t.ops) {
                if (op.order.equals(order)) {
                    return op.signature;
                }
            }
        }
        return null;
    }

    /** A new payment or pre-authorisation: authorised unless above the terminal's limit. */
    synchronized Op authorise(Terminal t, String type, BigDecimal amount, String currency, String card, String invoice) {
        Op op = newOp(t, type, amount, currency, invoice);
        op.card = mask(card);
        op.brand = brand(card);
        op.authorised = amount.signum() > 0 && amount.compareTo(t.limit) <= 0;
        if (op.authorised) {
            op.auth = String.format(Locale.ROOT, "%06d", ++auths);
        }
        return op;
    }

    /** A refund of a stored payment or confirmation, up to what remains of it. */
    synchronized Op refund(Terminal t, String order, String rts, BigDecimal amount, String invoice) throws Refusal {
        Op original = find(t, order, rts);
        if (!original.authorised || original.annulled || !(original.type.equals(PAGO) || original.type.equals(CONFIRMACION))) {
            throw new Refusal("TPV-PC0126", "La operacion no admite devolucion");
        }
        return settle(t, original, DEVOLUCION, amount, invoice);
    }

    /**
     * A refund whose card comes from the PIN pad read instead of a stored operation: authorised
     * as a sale is, within the terminal's limit.
     */
    synchronized Op refundWithoutOriginal(Terminal t, String card, BigDecimal amount, String invoice) {
        return authorise(t, DEVOLUCION, amount, "978", card, invoice);
    }

    /** The confirmation of a stored pre-authorisation, up to its amount; once only. */
    synchronized Op confirm(Terminal t, String order, String rts, BigDecimal amount, String invoice) throws Refusal {
        Op preauth = find(t, order, rts);
        if (!preauth.authorised || preauth.annulled || !preauth.type.equals(PREAUTORIZACION)) {
            throw new Refusal("TPV-PC0126", "La operacion no es una preautorizacion vigente");
        }
        Op op = settle(t, preauth, CONFIRMACION, amount, invoice);
        preauth.remaining = BigDecimal.ZERO;
        op.remaining = amount;
        return op;
    }

    private Op settle(Terminal t, Op original, String type, BigDecimal amount, String invoice) throws Refusal {
        if (amount.signum() <= 0 || amount.compareTo(original.remaining) > 0) {
            throw new Refusal("SIS0057", "El importe supera el pendiente de la operacion");
        }
        original.remaining = original.remaining.subtract(amount);
        Op op = newOp(t, type, amount, original.currency, invoice);
        op.card = original.card;
        op.brand = original.brand;
        op.baseOrder = original.order;
        op.original = original;
        op.authorised = true;
        op.auth = String.format(Locale.ROOT, "%06d", ++auths);
        return op;
    }

    /** Annuls a stored operation that nothing was refunded or confirmed from. */
    synchronized Op annul(Terminal t, String order, String rts) throws Refusal {
        Op op = find(t, order, rts);
        if (!op.authorised || op.annulled || op.remaining.compareTo(op.amount) != 0) {
            throw new Refusal("TPV-PC0126", "La operacion no se puede anular");
        }
        op.annulled = true;
        op.remaining = BigDecimal.ZERO;
        return op;
    }

    /** Replaces the amount of a pre-authorisation still open, within the terminal's limit. */
    synchronized Op replace(Terminal t, String order, String rts, BigDecimal amount) throws Refusal {
        Op op = find(t, order, rts);
        if (!op.type.equals(PREAUTORIZACION) || !op.authorised || op.annulled || op.remaining.signum() == 0) {
            throw new Refusal("TPV-PC0126", "La preautorizacion no se puede reemplazar");
        }
        if (amount.signum() <= 0 || amount.compareTo(t.limit) > 0) {
            throw new Refusal("SIS0057", "Importe no permitido");
        }
        op.amount = amount;
        op.remaining = amount;
        return op;
    }

    synchronized void closeShift(Terminal t) {
        t.shift++;
    }

    /** Operation of the merchant by RTS and/or order (either may be empty). */
    synchronized Op find(Terminal t, String order, String rts) throws Refusal {
        boolean noRts = rts == null || rts.isEmpty(), noOrder = order == null || order.isEmpty();
        for (Terminal each : noRts && noOrder ? new ArrayList<Terminal>() : terminals(t.fuc)) {
            for (Op op : each.ops) {
                if ((noRts || rts.equals(op.rts)) && (noOrder || order.equals(op.order))) {
                    return op;
                }
            }
        }
        throw new Refusal("TPV-PC0123", "Operacion no encontrada");
    }

    /** Operations of the terminals between the two dates, newest first. */
    synchronized List<Op> between(List<Terminal> ts, Date from, Date to) {
        List<Op> list = new ArrayList<>();
        for (Terminal t : ts) {
            for (Op op : t.ops) {
                if (!op.date.before(from) && !op.date.after(to)) {
                    list.add(op);
                }
            }
        }
        list.sort((a, b) -> b.date.compareTo(a.date) != 0 ? b.date.compareTo(a.date) : b.rts.compareTo(a.rts));
        return list;
    }

    private Op newOp(Terminal t, String type, BigDecimal amount, String currency, String invoice) {
        Op op = new Op();
        op.terminal = t;
        op.type = type;
        op.amount = amount;
        op.remaining = amount;
        op.currency = currency == null || currency.isEmpty() ? "978" : currency;
        op.invoice = invoice;
        op.date = new Date();
        op.shift = t.shift;
        op.order = String.format(Locale.ROOT, "%012d", ++orders);
        op.rts = String.format(Locale.ROOT, "%018d", 100000000000000000L + ++rtss);
        t.ops.add(op);
        return op;
    }

    static String mask(String pan) {
        if (pan == null || pan.length() < 10) {
            return pan;
        }
        return pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
    }

    /** Brand code of a card number, as the app's receipts name them. */
    static String brand(String pan) {
        if (pan == null || pan.isEmpty()) {
            return "0";
        }
        if (pan.startsWith("4")) {
            return "1";
        }
        if (pan.startsWith("5") || pan.startsWith("2")) {
            return "2";
        }
        if (pan.startsWith("34") || pan.startsWith("37")) {
            return "8";
        }
        if (pan.startsWith("36") || pan.startsWith("30")) {
            return "6";
        }
        if (pan.startsWith("35")) {
            return "9";
        }
        return pan.startsWith("62") ? "22" : "0";
    }

    static String brandName(String code) {
        switch (code) {
            case "1": return "VISA";
            case "2": return "MASTERCARD";
            case "6": return "DINERS";
            case "8": return "AMEX";
            case "9": return "JCB";
            case "22": return "CUP";
            case "99": return "ALIPAY";
            default: return "OTRAS";
        }
    }
}
