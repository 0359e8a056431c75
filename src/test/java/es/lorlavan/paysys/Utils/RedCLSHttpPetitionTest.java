/*
 * Runs RedCLSHttpPetition and SSLSocketFactoryValidate against a real HTTPS server on 127.0.0.1.
 * The certificate chain is built once into a temporary directory. Each test then sets the trust
 * store property, starts a server that presents the chain, and afterwards stops the server and
 * restores the property. The handler records the form body and Cookie header of the latest
 * request. It answers with fixed JSON, a new session cookie and a status_code header.
 */
package es.lorlavan.paysys.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import es.lorlavan.paysys.clientServicesSSM.ResponseData;

/**
 * HTTPS against a local server whose three-certificate chain (private CA names, as the code's chain
 * checks want) is made here with keytool; its root is trusted only through javax.net.ssl.trustStore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RedCLSHttpPetitionTest {

    /**
     * One password serves every keystore, because keytool() appends it as -storepass to every
     * command.
     */
    private static final String PASSWORD = "changeit";

    /**
     * Static so the chain is built once per class and reused by every test.
     */
    private static File dir;
    private HttpsServer server;
    private String baseUrl;
    private String oldTrustStore;
    /**
     * Written on the server's handler thread and read by the test after sendHttps returns.
     */
    private String requestBody;
    private String requestCookie;

    @BeforeClass
    public static void makeChain() throws Exception {
        dir = Files.createTempDirectory("tls").toFile();
        keytool(dir, "-genkeypair", "-keyalg", "RSA", "-alias", "root", "-dname", "CN=LORLAVAN-AC-Raiz-C,OU=PKI,O=LORLAVAN", "-ext", "bc:c", "-keystore", "ca.p12");
        keytool(dir, "-genkeypair", "-keyalg", "RSA", "-alias", "inter", "-dname", "CN=LORLAVAN-AC-Servidores-C1,OU=PKI,O=LORLAVAN", "-keystore", "ca.p12");
        keytool(dir, "-genkeypair", "-keyalg", "RSA", "-alias", "leaf", "-dname", "CN=127.0.0.1,OU=PKI,O=LORLAVAN", "-keystore", "server.p12");
        keytool(dir, "-exportcert", "-rfc", "-alias", "root", "-file", "root.pem", "-keystore", "ca.p12");
        keytool(dir, "-certreq", "-alias", "inter", "-file", "inter.csr", "-keystore", "ca.p12");
        keytool(dir, "-gencert", "-alias", "root", "-ext", "bc:c", "-infile", "inter.csr", "-outfile", "inter.pem", "-rfc", "-keystore", "ca.p12");
        keytool(dir, "-certreq", "-alias", "leaf", "-file", "leaf.csr", "-keystore", "server.p12");
        keytool(dir, "-gencert", "-alias", "inter", "-ext", "san=dns:localhost,ip:127.0.0.1", "-infile", "leaf.csr", "-outfile", "leaf.pem", "-rfc", "-keystore", "ca.p12");
        // Root and intermediate are imported first so that keytool can attach the signed leaf to
        // the server key entry as a full three-certificate chain.
        for (String alias : new String[]{"root", "inter", "leaf"}) {
            keytool(dir, "-importcert", "-noprompt", "-alias", alias, "-file", alias + ".pem", "-keystore", "server.p12");
        }
        // trust.p12 holds only the root, so trust has to come from building the chain up from the
        // leaf.
        keytool(dir, "-importcert", "-noprompt", "-alias", "root", "-file", "root.pem", "-keystore", "trust.p12");
    }

    @Before
    public void startServer() throws Exception {
        oldTrustStore = System.getProperty("javax.net.ssl.trustStore");
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back below to build baseUrl.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requestCookie = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] body = "{\"mensaje\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=nueva; Path=/");
            exchange.getResponseHeaders().add("status_code", "0");
            // Giving the exact length makes the reply go out with a Content-Length header rather
            // than chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        if (oldTrustStore == null) {
            System.clearProperty("javax.net.ssl.trustStore");
        } else {
            System.setProperty("javax.net.ssl.trustStore", oldTrustStore);
        }
    }

    @Test
    public void sendHttpsPostsTheFormWithTheSessionAndReturnsTheNewSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        HttpResponse response = RedCLSHttpPetition.sendHttps(context, baseUrl + "/PaysysWebService", "/login",
                "datoEntrada", "{\"a\":\"b c\"}", "JSESSIONID=vieja");

        // The JSON is form-encoded under the given name: braces, quotes and the colon become %7B,
        // %22 and %3A, and the space becomes '+'.
        assertEquals("datoEntrada=%7B%22a%22%3A%22b+c%22%7D", requestBody);
        assertEquals("JSESSIONID=vieja", requestCookie);
        assertEquals("JSESSIONID=nueva; Path=/", response.getFirstHeader("Set-Cookie").getValue());
        ResponseData responseData = new ResponseData();
        JSONObject body = RedCLSJSONParser.proccessComonResponse(response, responseData);
        assertEquals(200, responseData.getRespuestaHttp());
        // The status_code header of '0' set by the handler is what ends up as the status code
        // here.
        assertEquals(0, responseData.getStatusCode());
        assertEquals("ok", body.getString("mensaje"));
    }

    @Test
    public void sslSocketFactoryValidateTrustsWhatThePlatformTrustStoreHolds() throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(baseUrl + "/x").openConnection();
        connection.setSSLSocketFactory(new SSLSocketFactoryValidate(connection));
        assertEquals(200, connection.getResponseCode());

        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        // The JDK's default cacerts lacks the private root, so a factory built on a new connection
        // after this switch must make the handshake fail.
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");
        try {
            HttpsURLConnection untrusted = (HttpsURLConnection) new URL(baseUrl + "/x").openConnection();
            untrusted.setSSLSocketFactory(new SSLSocketFactoryValidate(untrusted));
            assertThrows(SSLException.class, untrusted::getResponseCode);
        } finally {
            System.setProperty("javax.net.ssl.trustStore", trustStore);
        }
    }

    /**
     * Runs java.home's keytool in dir, so relative file names resolve there, with -storepass and
     * the password appended. Output is merged and read fully before waitFor, and a non-zero exit
     * throws with the command and its output.
     */
    private static void keytool(File dir, String... args) throws Exception {
        String[] command = new String[args.length + 3];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        command[args.length + 1] = "-storepass";
        command[args.length + 2] = PASSWORD;
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + output);
        }
    }
}
