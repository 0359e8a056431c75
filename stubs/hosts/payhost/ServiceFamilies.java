package payhost;

import static payhost.PaymentHost.sha1;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import payhost.Ledger.Refusal;
import payhost.Ledger.Terminal;

/**
 * Stand-in for the payment host's JSON and form services (part of {@link PaymentHost}): shift close
 * (closeTurn), forgot password, the merchant profile of the gateway (perfilEntidad), the terms PDF,
 * and the SSM services (client services, transparent login, terms and conditions; the virtual
 * terminal operations are {@link VirtualFamily}'s). Request formats are those of RedCLSHttpPetition, RedCLSMainClientService and the
 * classes that fill them.
 *
 * <p>SSM calls are signed with the app's licence; without a licence given to the host
 * ({@link PaymentHost#setLicence}) they are all refused.
 */
final class ServiceFamilies {

    private static final String SSM = "/PaysysWebService/clienteControllerCE";
    private static final String LOGIN_TRANS = "/PaysysWebService/loginTransparenteController";
    private static final String TERMS = "/PaysysWebService/TYCController";
    static final String TERMS_PDF = "/PaysysWebService/tyc.pdf";

    private ServiceFamilies() {
    }

    static boolean handle(PaymentHost host, PaymentHost.Call call) throws Exception {
        String path = call.path;
        if (path.equals("/TPV_PC/services/rest/tpvpc/v1/closeTurn")) {
            closeTurn(host.ledger(), call);
        } else if (path.equals("/psa-front-end-web/services/gestionUsuario/v1/recordarPassword")) {
            JsonObject data = JsonParser.parseString(call.body).getAsJsonObject().getAsJsonObject("data");
            boolean known = data != null && data.has("usuario") && host.users().known(data.get("usuario").getAsString());
            call.send(known ? 200 : 404, "application/json", "{\"data\":{\"mensajeError\":\"" + (known ? "0" : "1") + "\"}}");
        } else if (path.equals("/apiGWOlimpo/services/rest/admtpvpc/default/perfilEntidad")) {
            profile(host.ledger(), call);
        } else if (path.equals(TERMS_PDF)) {
            call.send(200, "application/pdf", termsPdf());
        } else if (path.startsWith(SSM + "/mantenerSesion")) {
            call.send(200, "application/json", host.users().session(call.header("Cookie")) ? "{\"code\":0,\"desc\":\"OK\"}" : refusal("Sesion no activa"));
        } else if (path.startsWith(SSM + "/")) {
            host.users().ssm(call, path.substring(SSM.length() + 1));
        } else if (path.startsWith(LOGIN_TRANS + "/")) {
            host.users().loginTrans(call, path.substring(LOGIN_TRANS.length() + 1));
        } else if (path.startsWith(TERMS + "/")) {
            String reply = host.users().terms(call, path.substring(TERMS.length() + 1));
            JsonObject wrapped = new JsonObject();
            wrapped.addProperty("mensaje", reply);
            call.send(200, "application/json", wrapped.toString());
        } else {
            return false;
        }
        return true;
    }

    static String refusal(String desc) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 9);
        json.addProperty("desc", desc);
        return json.toString();
    }

    /** closeTurn: firma SHA-1(fuc, terminal, idTerminal, timestamp, firmaUnica, key); opens the next shift. */
    private static void closeTurn(Ledger ledger, PaymentHost.Call call) throws Exception {
        JsonObject json = JsonParser.parseString(call.body).getAsJsonObject();
        String fuc = str(json, "comercio"), number = str(json, "terminal");
        int status = 200;
        String code = "TPVPC200", desc = "OK";
        try {
            Terminal t = ledger.terminal(fuc, number);
            if (!sha1(fuc + number + str(json, "idTerminal") + str(json, "timestamp") + str(json, "firmaUnica") + t.merchantKey)
                    .equalsIgnoreCase(str(json, "firma"))) {
                throw new Refusal("TPV-PC0040", "Firma incorrecta");
            }
            ledger.closeShift(t);
        } catch (Refusal refusal) {
            status = 400;
            code = refusal.code;
            desc = refusal.getMessage();
        }
        call.send(status, "application/json", "{\"responseCode\":\"" + code + "\",\"responseDescription\":\"" + desc + "\"}");
    }

    /** perfilEntidad: the features of a known merchant (long FUC: 00 + 3 digits + 0000 + the rest). */
    private static void profile(Ledger ledger, PaymentHost.Call call) throws IOException {
        JsonObject petition = JsonParser.parseString(call.body).getAsJsonObject().getAsJsonObject("info").getAsJsonObject("peticionPerfil");
        String fuc = str(petition, "comercio");
        String shortFuc = fuc.length() == 15 ? fuc.substring(2, 5) + fuc.substring(9) : fuc;
        String reply = "{\"info\":{}}";
        try {
            ledger.terminals(shortFuc);
            reply = "{\"info\":{\"respuestaPerfil\":{\"esAlipay\":true,\"permitePreauto\":true,\"devSinOrig\":false}}}";
        } catch (Refusal unknown) {
            // an unknown merchant has no profile
        }
        call.send(200, "application/json", reply);
    }

    static String str(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    /** A one-page PDF with the terms' title, written out by hand (no PDF library on the host). */
    static byte[] termsPdf() {
        String text = "BT /F1 14 Tf 72 720 Td (Terminos y condiciones del servicio - version 1) Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
