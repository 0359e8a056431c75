package payhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the payment host (the TPV-PC web services, the SSM client services, the terms
 * service and the profile gateway of environments 0 and 1). One HTTPS server on 127.0.0.1 listening on
 * the ports of those environments' URLs; the tests' JVM maps their host names to 127.0.0.1
 * (-Djdk.net.hosts.file) and trusts the root of the chain that scripts/host-certs.sh made
 * (-Djavax.net.ssl.trustStore), whose server key store lies next to that trust store. The app's
 * code is not pointed anywhere else.
 *
 * <p>The families: {@link PinPadFamily} (iTPVPC, PIN pad operations), {@link SoapFamilies}
 * (payment, refund, query, receipt and signature SOAP services), {@link ServiceFamilies} (JSON, SSM
 * and terms services), {@link VirtualFamily} (virtual terminal: PayGold). Their operations are kept in the {@link Ledger}. Calls signed with the app's
 * licence are refused unless a test gave the host a licence with {@link #setLicence}.
 *
 * <p>SOAP replies: the payload (a document whose root holds the expected element) goes HTML-escaped
 * as the content of the operation's response element, which is what RedCLSConversionHTML and
 * RedCLSXmlParser.removeSoapEnvelope unwrap.
 */
public final class PaymentHost {

    /** Ports of the URLs (TPV-PC services; SSM, messaging and terms; profile gateway of 0, of 1). */
    static final int[] PORTS = {27443, 45443, 55443, 54443};
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static PaymentHost running;

    private final Ledger ledger = new Ledger();
    private final SsmUsers users = new SsmUsers(this);
    private final VirtualFamily virtual = new VirtualFamily(this);
    private final List<HttpsServer> servers = new ArrayList<>();
    private ExecutorService executor;
    private volatile String licence;

    private PaymentHost() {
    }

    /**
     * Starts the host once; later calls return the running one. The ports are the machine's: a
     * test stops the host when it ends, so that the next one (in another class loader) can start.
     */
    public static synchronized PaymentHost start() throws IOException, GeneralSecurityException {
        if (running == null) {
            PaymentHost host = new PaymentHost();
            host.listen();
            running = host;
        }
        return running;
    }

    public synchronized void stop() {
        for (HttpsServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        executor.shutdownNow();
        synchronized (PaymentHost.class) {
            running = null;
        }
    }

    /** The licence that licence-signed calls are checked with; none (null) refuses them all. */
    public void setLicence(String licence) {
        this.licence = licence;
    }

    String licence() {
        return licence;
    }

    /** Ages the SSM user's password past its validity: its next login is asked to renew it. */
    public void expirePassword(String user) {
        users.expire(user);
    }

    public Ledger ledger() {
        return ledger;
    }

    SsmUsers users() {
        return users;
    }

    private void listen() throws IOException, GeneralSecurityException {
        SSLContext tls = tls();
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "payment-host");
            thread.setDaemon(true);
            return thread;
        });
        try {
            for (int port : PORTS) {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 50);
                server.setHttpsConfigurator(new HttpsConfigurator(tls));
                server.createContext("/", this::serve);
                server.setExecutor(executor);
                server.start();
                servers.add(server);
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        if (trustStore == null) {
            throw new IOException("The JVM has no -Djavax.net.ssl.trustStore: run through Maven (see pom.xml)");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(new File(trustStore).getParentFile(), "server.p12"))) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            try {
                if (!PinPadFamily.handle(this, call) && !SoapFamilies.handle(this, call) && !virtual.handle(call) && !ServiceFamilies.handle(this, call)) {
                    call.send(404, "text/plain", "Not found: " + call.path);
                }
            } catch (Exception e) {
                call.send(500, "text/xml; charset=utf-8", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                        + "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></soapenv:Fault>"
                        + "</soapenv:Body></soapenv:Envelope>");
            }
        } finally {
            exchange.close();
        }
    }

    /** One request: its path (with any ;jsessionid), its body and the reply. */
    static final class Call {
        final HttpExchange exchange;
        final String path;
        final String body;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getRawPath();
            this.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** SOAP operation named by the SOAPAction header (bare or as a URL). */
        String soapAction() {
            String action = header("SOAPAction");
            action = action == null ? "" : action.replace("\"", "");
            return action.substring(action.lastIndexOf('/') + 1);
        }

        /** Field of a form POST (application/x-www-form-urlencoded). */
        String form(String name) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        void send(int code, String type, String text, String... headers) throws IOException {
            send(code, type, text.getBytes(StandardCharsets.UTF_8), headers);
        }

        void send(int code, String type, byte[] bytes, String... headers) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            for (int i = 0; i + 1 < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
            }
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        /** SOAP reply of the operation carrying the payload escaped, on one line. */
        void soap(String operation, String payload) throws IOException {
            send(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<ns1:" + operation + "Response xmlns:ns1=\"http://webservices.pos.example/\">" + esc(payload)
                    + "</ns1:" + operation + "Response></soapenv:Body></soapenv:Envelope>");
        }
    }

    /** The document a SOAP request carries in its parameter element, in CDATA or inline. */
    static Element soapParameter(String body, String name) throws Exception {
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?" + name + "(?:\\s[^>]*)?>(.*)</(?:[\\w.-]+:)?" + name + ">", Pattern.DOTALL).matcher(body);
        if (!m.find()) {
            throw new IllegalArgumentException("No " + name + " in the request");
        }
        String xml = m.group(1).trim();
        if (xml.startsWith("<![CDATA[")) {
            xml = xml.substring(9, xml.lastIndexOf("]]>")).trim();
        }
        return parse(xml);
    }

    static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    /** Text of the first element of that name under root, or "" when there is none. */
    static String text(Element root, String tag) {
        NodeList list = root.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    static boolean has(Element root, String tag) {
        return root.getElementsByTagName(tag).getLength() > 0;
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An element with its text escaped; nothing for a null value. */
    static String el(String tag, Object value) {
        return value == null ? "" : "<" + tag + ">" + esc(String.valueOf(value)) + "</" + tag + ">";
    }

    static String error(String code, String message) {
        return "<Respuesta><Error>" + el("codigo", code) + el("mensaje", message) + "</Error></Respuesta>";
    }

    static BigDecimal amount(String text) {
        return new BigDecimal(text.trim().replace(',', '.')).setScale(2, java.math.RoundingMode.HALF_UP);
    }

    static String money(BigDecimal value) {
        return value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** SHA-256 of the parts joined, in upper-case hex: the firma of the TPV-PC requests. */
    static String sha256(String... parts) {
        return hex(digest("SHA-256", String.join("", parts).getBytes()), true);
    }

    /** SHA-1 of the text in ISO-8859-1, lower-case hex: the SSM, shift and signature requests. */
    static String sha1(String text) {
        return hex(digest("SHA-1", text.getBytes(StandardCharsets.ISO_8859_1)), false);
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes, boolean upper) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(upper ? "%02X" : "%02x", b));
        }
        return sb.toString();
    }

    /** Checks a firma made over the parts, the key last; a wrong one is a refusal. */
    static void checkFirma(String firma, String... parts) throws Ledger.Refusal {
        if (!sha256(parts).equalsIgnoreCase(firma)) {
            throw new Ledger.Refusal("TPV-PC0040", "Firma incorrecta");
        }
    }

    /**
     * Checks the firma of a request written by RedCLSiTPVPCGeneration: the text of every element
     * before firma, in document order, then the key.
     */
    static void checkDocumentFirma(Element root, String key) throws Ledger.Refusal {
        List<String> parts = new ArrayList<>();
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.getTagName().equals("firma")) {
                break;
            }
            if (e.getElementsByTagName("*").getLength() == 0 && !e.getTextContent().isEmpty()) {
                parts.add(e.getTextContent());
            }
        }
        parts.add(key);
        checkFirma(text(root, "firma"), parts.toArray(new String[0]));
    }
}
