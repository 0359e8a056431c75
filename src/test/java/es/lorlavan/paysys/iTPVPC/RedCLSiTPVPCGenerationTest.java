/*
 * Builds iTPVPC requests with RedCLSiTPVPCGeneration, parses them into a DOM, and checks them with
 * assertSigned. That helper compares the leaf elements in order and recomputes the SHA-256
 * signature from their values, the timestamp, the firmaUnica flag and a key. The last test sends
 * two requests through RedCLSiTPVPCConection to a local HTTPS server. It shows the session cookie
 * from the first reply appended to the path of the second request.
 */
package es.lorlavan.paysys.iTPVPC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The requests of the iTPVPC web service: fields and signature over the documented order, and the
 * session handed by one reply carried by the next request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RedCLSiTPVPCGenerationTest {

    /**
     * MKEY is the key the generator signs with, and 6.1 becomes VersionPUP. Msg2010 and 2010ABC
     * form the stored 2010 element. A non-null last argument adds an idTerminal element.
     */
    private static RedCLSiTPVPCGeneration generator(String idTerminalE) {
        return new RedCLSiTPVPCGeneration("1.0", "999008881", "1", "6.1", "Msg2010", "2010ABC",
                "MKEY", RuntimeEnvironment.getApplication(), "TKEY", "false", idTerminalE);
    }

    @Test
    public void cardOperationCarriesPinPadBodyPurchaseAndSignature() throws Exception {
        RedCLSOperativeWithCardData data = new RedCLSOperativeWithCardData(12.5, "F-1");
        String xml = generator("E1").MSG_iTPVPC_0101_0040("0040\u001C1", "R0001", data, 2, 978, "ADIC", 10);

        Element root = parse(xml);
        assertEquals("Operaciones", root.getTagName());
        assertEquals("1.0", root.getAttribute("version"));
        assertSigned(root, "MKEY",
                "VersionPUP", "6.1", "Accion", "10", "MsgPinPad", "303034301C31", "IdentificadorRTS", "R0001",
                "DatosAdicionales", "ADIC", "tipoPago", "2", "importe", "12.50", "moneda", "978", "factura", "F-1",
                "comercio", "999008881", "terminal", "1", "idTerminal", "E1");
    }

    @Test
    public void initializationSendsTheStored2010UnderItsName() throws Exception {
        // 2010ABC is sent as hex, 32303130414243, under the element Msg2010. With a null
        // idTerminalE, no idTerminal element is written.
        assertSigned(parse(generator(null).MSG_iTPVPC_2010(null)), "MKEY",
                "VersionPUP", "6.1", "Msg2010", "32303130414243", "comercio", "999008881", "terminal", "1");
    }

    @Test
    public void receiptQueryIsSignedWithTheTerminalKeyWithoutMerchantKey() throws Exception {
        RedCLSTerminalData terminal = new RedCLSTerminalData("999008881", null, null, "", 978, null, null, null, null,
                null, "2", null, null, 2, null, "MKEY", "EUR", null, null, null, "TKEY");
        // The signing key is passed as an argument, TKEY here; the MKEY held in the terminal data
        // does not enter the signature.
        String xml = RedCLSiTPVPCGeneration.msgConsultaBoleta("R0002", terminal, "TKEY", null);

        Element root = parse(xml);
        assertEquals("consultas", root.getTagName());
        assertSigned(root, "TKEY", "identificadorRTS", "R0002", "comercio", "999008881", "terminal", "2");
    }

    @Test
    public void sessionFromOneReplyIsCarriedByTheNextRequest() throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "host", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", "host.p12",
                "-storepass", "changeit").directory(dir).redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "host.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        String oldTrustStore = System.getProperty("javax.net.ssl.trustStore");
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "host.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        // Synchronised because the handler runs on the server's thread while the test reads the
        // list afterwards.
        List<String> paths = Collections.synchronizedList(new ArrayList<>());
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            paths.add(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=AbC123; Path=/");
            byte[] body = "<Respuesta><PinPad><Accion>1</Accion></PinPad></Respuesta>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            RedCLSiTPVPCGeneration generator = generator(null);
            RedCLSiTPVPCConection connection = new RedCLSiTPVPCConection(
                    "https://127.0.0.1:" + server.getAddress().getPort() + "/TPV_PC/services/SerClsWSiTPVPC", "ns");
            connection.setiTPVPCGenerator(generator);

            // getIdSesion is evaluated before each call. The first request goes out without a
            // session; the second carries the one the first reply set, which the connection passes
            // to the generator it was given.
            connection.peticioniTPVPC("validaConfiguracionPinPad", "datosConfXML", generator.MSG_iTPVPC_2010(null), generator.getIdSesion());
            connection.peticioniTPVPC("validaConfiguracionPinPad", "datosConfXML", generator.MSG_iTPVPC_4011_4012("4011"), generator.getIdSesion());

            assertEquals(List.of("/TPV_PC/services/SerClsWSiTPVPC", "/TPV_PC/services/SerClsWSiTPVPC;jsessionid=AbC123"), paths);
        } finally {
            server.stop(0);
            if (oldTrustStore == null) {
                System.clearProperty("javax.net.ssl.trustStore");
            } else {
                System.setProperty("javax.net.ssl.trustStore", oldTrustStore);
            }
        }
    }

    /**
     * Checks the leaf elements in document order (name/value pairs, then timestamp, firmaUnica and
     * firma) and the firma: SHA-256, upper-case hex, of the values, timestamp, firmaUnica and key.
     */
    private static void assertSigned(Element root, String key, String... expected) throws Exception {
        // With n expected entries, the leaves must be those pairs, then timestamp, its value,
        // firmaUnica, 'false', firma and the signature, n + 6 entries in all.
        List<String> leaves = leaves(root);
        int n = expected.length;
        assertEquals(List.of(expected), leaves.subList(0, n));
        assertEquals(List.of("timestamp", "firmaUnica", "false", "firma"), List.of(leaves.get(n), leaves.get(n + 2), leaves.get(n + 3), leaves.get(n + 4)));
        // The timestamp varies, so only its shape is checked: eight digits, a space, six digits.
        // Its actual value is used in the signature below.
        assertTrue(leaves.get(n + 1).matches("\\d{8} \\d{6}"));
        assertEquals(n + 6, leaves.size());

        StringBuilder signed = new StringBuilder();
        // The odd indices of expected are the values. For the receipt query the signed text is
        // R0002, 999008881 and 2, then the timestamp, 'false' and TKEY, concatenated.
        for (int i = 1; i < n; i += 2) {
            signed.append(expected[i]);
        }
        signed.append(leaves.get(n + 1)).append("false").append(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(signed.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        assertEquals(hex.toString(), leaves.get(n + 5));
    }

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    /** Name and text of every element without child elements, in document order. */
    private static List<String> leaves(Node node) {
        // An element with no child elements, including an empty one, adds its name and text. An
        // element with children adds nothing itself and recurses, so containers such as the root
        // never appear.
        List<String> out = new ArrayList<>();
        boolean leaf = true;
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                leaf = false;
                out.addAll(leaves(child));
            }
        }
        if (leaf) {
            out.add(node.getNodeName());
            out.add(node.getTextContent());
        }
        return out;
    }
}
