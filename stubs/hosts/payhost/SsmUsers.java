package payhost;

import static payhost.PaymentHost.sha1;
import static payhost.PaymentHost.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Element;

import payhost.Ledger.Refusal;
import payhost.Ledger.Terminal;

/**
 * Stand-in for the sign-in part of the SSM client services and for the terms service (part of
 * {@link PaymentHost}): init, registro, login and cambiopwd of clienteControllerCE (form field named
 * as the operation, XML in it, JSON reply), consultaTerminos and aceptaTerminos of TYCController.
 * Every one is signed with the app's licence: with no licence given to the host it refuses them all;
 * with one, it checks each hc/firma with it, reads the user and passwords that the app ciphers with it
 * (3DES as RedCLSCifradoUtil), and logs the user in to the seeded merchants of the {@link Ledger},
 * their keys ciphered for the app.
 */
final class SsmUsers {

    private static final class User {
        String name, id, terminalId, appId, codAct, idDisp, bundle, password, pwdHash;
        int dc;
        final Set<String> acceptedTerms = new HashSet<>();
    }

    private final PaymentHost host;
    /** Users by name, upper-cased (the app upper-cases it in some requests only). */
    private final Map<String, User> byName = new HashMap<>();
    private final Map<String, User> byId = new HashMap<>();

    SsmUsers(PaymentHost host) {
        this.host = host;
    }

    synchronized boolean known(String name) {
        User u = byName.get(name.toUpperCase(Locale.ROOT));
        return u != null && u.password != null;
    }

    /** clienteControllerCE/{init,registro,login,cambiopwd}: JSON {"code","desc",...}. */
    synchronized void ssm(PaymentHost.Call call, String operation) throws Exception {
        String licence = host.licence();
        JsonObject reply = new JsonObject();
        String cookie = null;
        try {
            String form = call.form(operation);
            if (licence == null || form == null) {
                throw new Refusal("9", "Licencia no valida");
            }
            Element r = PaymentHost.parse(form);
            String dc = text(r, "dc");
            if (operation.equals("init")) {
                String idDisp = text(r, "idDisp"), bundle = text(r, "bundle");
                check(text(r, "hc"), raw(r, "user") + idDisp + bundle + text(r, "verSdk") + text(r, "verApp") + text(r, "so") + dc
                        + licence + idDisp + bundle);
                String name = tdes(raw(r, "user"), idDisp + licence + dc, Cipher.DECRYPT_MODE);
                User u = byName.computeIfAbsent(name.toUpperCase(Locale.ROOT), n -> newUser(name));
                u.idDisp = idDisp;
                u.bundle = bundle;
                u.codAct = String.format(Locale.ROOT, "%08d", Math.abs((name + idDisp + System.nanoTime()).hashCode()) % 100000000);
                reply.addProperty("usuarioId", u.id);
                reply.addProperty("terminalId", u.terminalId);
                reply.addProperty("aplicacionId", u.appId);
                reply.addProperty("codAct", u.codAct);
            } else {
                User u = byId.get(text(r, "userId"));
                if (u == null) {
                    throw new Refusal("10", "Usuario desconocido");
                }
                String pwd = raw(r, "pwd"), ids = text(r, "terId") + text(r, "appId"), app = text(r, "verSdk") + text(r, "verApp") + text(r, "so");
                if (operation.equals("registro")) {
                    String idDisp = text(r, "idDisp"), bundle = text(r, "bundle");
                    check(text(r, "hc"), u.id + pwd + ids + idDisp + bundle + app + dc + licence + idDisp + bundle + u.codAct);
                    u.password = tdes(pwd, idDisp + licence + u.codAct + dc, Cipher.DECRYPT_MODE);
                    u.idDisp = idDisp;
                    u.bundle = bundle;
                    u.dc = Integer.parseInt(dc);
                } else {
                    String extra = operation.equals("cambiopwd") ? raw(r, "newPwd") : "";
                    check(text(r, "hc"), u.id + pwd + extra + ids + app + dc + licence + u.idDisp + u.bundle + u.codAct + pwd);
                    if (u.password == null || !sha1(u.password + u.id).equals(pwd) || Integer.parseInt(dc) <= u.dc) {
                        throw new Refusal("11", "Usuario o contrasena incorrectos");
                    }
                    u.dc = Integer.parseInt(dc);
                    if (operation.equals("cambiopwd")) {
                        u.password = newPassword(u, pwd, extra);
                    } else if (operation.equals("login")) {
                        u.pwdHash = pwd;
                        login(u, licence, pwd, reply);
                        cookie = "JSESSIONID=" + sha1(u.id + System.nanoTime()) + "; Path=/";
                    } else {
                        throw new Refusal("12", "Operacion no disponible");
                    }
                }
            }
            reply.addProperty("code", 0);
            reply.addProperty("desc", "OK");
        } catch (Refusal refusal) {
            reply = JsonParser.parseString(ServiceFamilies.refusal(refusal.getMessage())).getAsJsonObject();
            reply.addProperty("code", Integer.parseInt(refusal.code));
        }
        if (cookie != null) {
            call.send(200, "application/json", reply.toString(), "Set-Cookie", cookie);
        } else {
            call.send(200, "application/json", reply.toString());
        }
    }

    private User newUser(String name) {
        User u = new User();
        u.name = name;
        u.id = String.valueOf(1000 + byName.size());
        u.terminalId = String.valueOf(2000 + byName.size());
        u.appId = String.valueOf(3000 + byName.size());
        byId.put(u.id, u);
        return u;
    }

    /** The new password, ciphered with the user name, the old password's hash and the hour (CET). */
    private static String newPassword(User u, String pwd, String cipher) throws Refusal {
        SimpleDateFormat hour = new SimpleDateFormat("MMddHH", Locale.ROOT);
        hour.setTimeZone(TimeZone.getTimeZone("CET"));
        for (long back = 0; back <= 3600_000L; back += 3600_000L) {
            try {
                return tdes(cipher, u.name + pwd + hour.format(new Date(System.currentTimeMillis() - back)), Cipher.DECRYPT_MODE);
            } catch (Refusal tryEarlierHour) {
                // ciphered in the hour before
            }
        }
        throw new Refusal("11", "Nueva contrasena no valida");
    }

    /** The login answer: the seeded merchants and terminals, with their keys ciphered for the app. */
    private void login(User u, String licence, String pwd, JsonObject reply) throws Refusal {
        String key = licence + u.idDisp + u.bundle + u.codAct + pwd;
        Map<String, JsonObject> merchants = new LinkedHashMap<>();
        for (String fuc : new String[]{"777888991", "033333337"}) {
            List<Terminal> terminals = host.ledger().terminals(fuc);
            JsonObject merchant = new JsonObject();
            merchant.addProperty("id", fuc);
            merchant.add("servicios", strings("100101", "100201", "100301"));
            merchant.addProperty("nombreOficial", "COMERCIO DEMO");
            merchant.addProperty("nombreReducido", "COMERCIO DEMO");
            merchant.addProperty("claveComercio", tdes(terminals.get(0).terminalKey, key, Cipher.ENCRYPT_MODE));
            merchant.addProperty("terminosAceptados", String.valueOf(u.acceptedTerms.contains(fuc)));
            JsonArray list = new JsonArray();
            for (Terminal t : terminals) {
                JsonObject term = new JsonObject();
                term.addProperty("fuc", fuc);
                term.addProperty("model", "43");
                term.addProperty("moneda", 978);
                term.addProperty("tipoTpv", "88");
                term.addProperty("tipoPinPad", "3");
                term.add("servicios", strings("100101", "100201"));
                term.addProperty("n_serie", t.pinPad);
                term.addProperty("terminal", t.number);
                term.addProperty("nomCom", "COMERCIO DEMO");
                term.addProperty("tipo", 2);
                term.addProperty("csb", "0182");
                term.addProperty("claveCom", tdes(t.merchantKey, key, Cipher.ENCRYPT_MODE));
                term.addProperty("cod_moneda", "EUR");
                list.add(term);
            }
            merchant.add("listaTerm", list);
            merchants.put(fuc, merchant);
        }
        JsonArray list = new JsonArray();
        merchants.values().forEach(list::add);
        reply.addProperty("terminalId", u.terminalId);
        reply.addProperty("diasCad", 90);
        reply.addProperty("tipoUsuario", 2);
        reply.add("listaCsb", strings("0182"));
        reply.addProperty("urlTYC", "https://dev.payserver.example:45443" + ServiceFamilies.TERMS_PDF);
        reply.addProperty("versionTYC", "1");
        reply.add("listaComercios", list);
    }

    /** TYCController/{consultaTerminos,aceptaTerminos}: the JSON that goes in "mensaje". */
    synchronized String terms(PaymentHost.Call call, String operation) {
        try {
            JsonObject petition = JsonParser.parseString(call.form("datoEntrada")).getAsJsonObject();
            String mensaje = ServiceFamilies.str(petition, "mensaje");
            JsonObject data = JsonParser.parseString(mensaje).getAsJsonObject();
            User u = byName.get(ServiceFamilies.str(data, "nombreUsuario").toUpperCase(Locale.ROOT));
            if (host.licence() == null || u == null || u.pwdHash == null || !PaymentHost.hex(PaymentHost.digest("SHA-256",
                    (mensaje + host.licence() + u.idDisp + u.bundle + u.codAct + u.pwdHash).getBytes(StandardCharsets.ISO_8859_1)), false)
                    .equalsIgnoreCase(ServiceFamilies.str(petition, "firma"))) {
                return ServiceFamilies.refusal("Licencia no valida");
            }
            if (operation.equals("aceptaTerminos") && data.has("listaFuc")) {
                data.getAsJsonArray("listaFuc").forEach(fuc -> u.acceptedTerms.add(fuc.getAsString()));
            }
            return "{\"code\":0,\"desc\":\"OK\"}";
        } catch (RuntimeException malformed) {
            return ServiceFamilies.refusal("Peticion no valida");
        }
    }

    /** Text of an element as sent: the app's Base64 ends in a line break, and hc covers it. */
    private static String raw(Element r, String tag) {
        return r.getElementsByTagName(tag).getLength() == 0 ? "" : r.getElementsByTagName(tag).item(0).getTextContent();
    }

    private void check(String hc, String signed) throws Refusal {
        if (!sha1(signed).equalsIgnoreCase(hc)) {
            throw new Refusal("9", "Firma no valida");
        }
    }

    private static JsonArray strings(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    /** 3DES-CBC, zero IV, key MD5(password) and its first 8 bytes again, Base64: RedCLSCifradoUtil's. */
    static String tdes(String text, String password, int mode) throws Refusal {
        try {
            byte[] md5 = PaymentHost.digest("MD5", password.getBytes(StandardCharsets.UTF_8));
            byte[] key = new byte[24];
            System.arraycopy(md5, 0, key, 0, 16);
            System.arraycopy(md5, 0, key, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            throw new Refusal("9", "Dato cifrado no valido");
        }
    }
}
