package payhost;

import static payhost.PaymentHost.sha1;
import static payhost.PaymentHost.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.TransformWB;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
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
import javax.crypto.Mac;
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
 * their keys ciphered for the app. A password lasts {@link #PASSWORD_DAYS} days; an older one is
 * refused with code 25 until it is changed.
 *
 * <p>Also the transparent login of loginTransparenteController (datoEntrada {"mensaje","firma"},
 * reply {"mensaje"}): autoLogin (signed with the licence and the user's login) opens an access
 * request for the chosen terminals with an activation code ciphered for the app; activacionTerminal
 * gives the device its cipher and sign keys sealed with that code; ackClaves, iniciarSesion, login
 * and desactivaLogin are signed with HMAC-SHA256 and the sign key, and login answers the chosen
 * terminals sealed with the cipher key and the session. The sealing is the white-box cipher of the
 * app's CifradoUtil, host side (its parameters are read from that class, not copied).
 */
final class SsmUsers {

    static final int PASSWORD_DAYS = 90;
    private static final long DAY = 24 * 3600_000L;

    private static final class User {
        String name, id, terminalId, appId, codAct, idDisp, bundle, password, pwdHash;
        int dc;
        long passwordSince;
        final Set<String> acceptedTerms = new HashSet<>();
    }

    /** An access request of autoLogin, until its device is activated. */
    private static final class Request {
        User user;
        String activationCode;
        final Set<String> terminals = new HashSet<>();
    }

    /** A device with transparent login: its keys, and its session once started. */
    private static final class Device {
        Request request;
        long idTerm;
        String cipherKey, signKey, session;
        boolean acknowledged;
        /** The last dc of its session's calls; its login starts it again at 0, as the app does. */
        int dc;
    }

    private final PaymentHost host;
    /** Users by name, upper-cased (the app upper-cases it in some requests only). */
    private final Map<String, User> byName = new HashMap<>();
    private final Map<String, User> byId = new HashMap<>();
    private final Map<Long, Request> requests = new HashMap<>();
    private final Map<Long, Device> devices = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Users by the session cookie of their last login, which the virtual terminal calls carry. */
    private final Map<String, User> bySession = new HashMap<>();

    SsmUsers(PaymentHost host) {
        this.host = host;
    }

    synchronized boolean known(String name) {
        User u = byName.get(name.toUpperCase(Locale.ROOT));
        return u != null && u.password != null;
    }

    /** Ages the user's password past its validity. */
    synchronized void expire(String name) {
        byName.get(name.toUpperCase(Locale.ROOT)).passwordSince -= (PASSWORD_DAYS + 1) * DAY;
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
                    u.passwordSince = System.currentTimeMillis();
                    u.idDisp = idDisp;
                    u.bundle = bundle;
                    u.dc = Integer.parseInt(dc);
                } else {
                    String extra = operation.equals("cambiopwd") ? raw(r, "newPwd") : "";
                    check(text(r, "hc"), u.id + pwd + extra + ids + app + dc + licence + u.idDisp + u.bundle + u.codAct + pwd);
                    if (u.password == null || !sha1(u.password + u.id).equals(pwd) || Integer.parseInt(dc) <= u.dc) {
                        throw new Refusal(operation.equals("cambiopwd") ? "42" : "11", "Usuario o contrasena incorrectos");
                    }
                    u.dc = Integer.parseInt(dc);
                    long age = (System.currentTimeMillis() - u.passwordSince) / DAY;
                    if (operation.equals("cambiopwd")) {
                        u.password = newPassword(u, pwd, extra);
                        u.passwordSince = System.currentTimeMillis();
                    } else if (age >= PASSWORD_DAYS) {
                        throw new Refusal("25", "Contrasena caducada");
                    } else if (operation.equals("login")) {
                        u.pwdHash = pwd;
                        reply.addProperty("diasCad", PASSWORD_DAYS - age);
                        login(u, licence + u.idDisp + u.bundle + u.codAct + pwd, null, reply);
                        cookie = "JSESSIONID=" + sha1(u.id + System.nanoTime()) + "; Path=/";
                        bySession.put(cookie.split(";")[0], u);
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

    /**
     * The login answer: the seeded merchants and terminals (only those named fuc/terminal in
     * chosen, when given), with their keys ciphered for the app with key, or plain when key is null.
     */
    private void login(User u, String key, Set<String> chosen, JsonObject reply) throws Refusal {
        Map<String, JsonObject> merchants = new LinkedHashMap<>();
        for (String fuc : new String[]{"777888991", "033333337"}) {
            List<Terminal> terminals = host.ledger().terminals(fuc);
            JsonObject merchant = new JsonObject();
            merchant.addProperty("id", fuc);
            merchant.add("servicios", strings("100101", "100201", "100301"));
            merchant.addProperty("nombreOficial", "COMERCIO DEMO");
            merchant.addProperty("nombreReducido", "COMERCIO DEMO");
            merchant.addProperty("claveComercio", key == null ? terminals.get(0).terminalKey : tdes(terminals.get(0).terminalKey, key, Cipher.ENCRYPT_MODE));
            merchant.addProperty("terminosAceptados", String.valueOf(u.acceptedTerms.contains(fuc)));
            JsonArray list = new JsonArray();
            for (Terminal t : terminals) {
                if (chosen != null && !chosen.contains(fuc + "/" + t.number)) {
                    continue;
                }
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
                term.addProperty("claveCom", key == null ? t.merchantKey : tdes(t.merchantKey, key, Cipher.ENCRYPT_MODE));
                term.addProperty("cod_moneda", "EUR");
                list.add(term);
            }
            if (chosen == null || chosen.contains(fuc + "/" + VirtualFamily.TERMINAL)) {
                list.add(virtualTerminal(fuc, key == null ? Ledger.DEV_KEY : tdes(Ledger.DEV_KEY, key, Cipher.ENCRYPT_MODE)));
            }
            merchant.add("listaTerm", list);
            if (list.size() > 0) {
                merchants.put(fuc, merchant);
            }
        }
        JsonArray list = new JsonArray();
        merchants.values().forEach(list::add);
        reply.addProperty("terminalId", u.terminalId);
        reply.addProperty("tipoUsuario", 2);
        reply.add("listaCsb", strings("0182"));
        reply.addProperty("urlTYC", "https://dev.payserver.example:45443" + ServiceFamilies.TERMS_PDF);
        reply.addProperty("versionTYC", "1");
        reply.add("listaComercios", list);
    }

    /** The merchant's virtual terminal (tipo 1) with PayGold, served by {@link VirtualFamily}. */
    private static JsonObject virtualTerminal(String fuc, String key) {
        JsonObject term = new JsonObject();
        term.addProperty("fuc", fuc);
        term.addProperty("moneda", 978);
        term.add("servicios", strings("100201", "100301"));
        term.addProperty("terminal", VirtualFamily.TERMINAL);
        term.addProperty("nomCom", "COMERCIO DEMO");
        term.addProperty("tipo", 1);
        term.addProperty("claveCom", key);
        term.addProperty("cod_moneda", "EUR");
        return term;
    }

    /**
     * Whether a call of a logged-in session is signed as the virtual terminal operations sign: SHA-1
     * of the fields (the dc last), the licence, device, bundle, activation code and password hash;
     * or, in the session of a transparent login, HMAC-SHA256 of the fields with the device's sign
     * key (RedCLSVirtualPaymentData's branch for the stored cipher). The dc must be above the
     * session's last one, and is spent.
     */
    synchronized boolean signedInSession(String cookie, String dc, String fields, String signature) {
        User u = cookie == null ? null : bySession.get(cookie.trim());
        Device d = device(cookie);
        if (host.licence() == null || !dc.matches("\\d{1,9}")) {
            return false;
        }
        int n = Integer.parseInt(dc);
        if (u != null && n > u.dc && sha1(fields + host.licence() + u.idDisp + u.bundle + u.codAct + u.pwdHash).equalsIgnoreCase(signature)) {
            u.dc = n;
            return true;
        }
        if (d != null && n > d.dc && hmac(fields, d.signKey).equalsIgnoreCase(signature)) {
            d.dc = n;
            return true;
        }
        return false;
    }

    /** Whether the cookie names a live session: of an SSM login or of a transparent login. */
    synchronized boolean session(String cookie) {
        return cookie != null && bySession.containsKey(cookie.trim()) || device(cookie) != null;
    }

    /** The activated device whose transparent-login session the cookie names, or null. */
    private Device device(String cookie) {
        for (Device d : devices.values()) {
            if (cookie != null && d.acknowledged && d.session != null && cookie.trim().equals("JSESSIONID=" + sha1(d.session))) {
                return d;
            }
        }
        return null;
    }

    /** loginTransparenteController/OPERATION: replies {"mensaje"}, with the session cookie for iniciarSesion. */
    synchronized void loginTrans(PaymentHost.Call call, String operation) throws Exception {
        JsonObject reply = new JsonObject();
        String message, cookie = null;
        try {
            JsonObject petition = JsonParser.parseString(call.form("datoEntrada")).getAsJsonObject();
            String mensaje = ServiceFamilies.str(petition, "mensaje"), firma = ServiceFamilies.str(petition, "firma");
            JsonObject data = JsonParser.parseString(mensaje).getAsJsonObject();
            String licence = host.licence();
            if (licence == null) {
                throw new Refusal("9", "Licencia no valida");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("desc", "OK");
            if (operation.equals("autoLogin")) {
                answer.add("datosActivacion", autoLogin(data, mensaje, firma, licence));
            } else if (operation.equals("activacionTerminal")) {
                Request r = requests.remove(data.get("idSolicitud").getAsLong());
                if (r == null || !sha256(mensaje + licence).equalsIgnoreCase(firma)) {
                    throw new Refusal("9", "Solicitud no valida");
                }
                Device d = new Device();
                d.request = r;
                d.idTerm = 5000 + devices.size();
                d.cipherKey = PaymentHost.hex(bytes(32), true);
                d.signKey = PaymentHost.hex(bytes(16), true);
                devices.put(d.idTerm, d);
                answer.addProperty("claveCifra", d.cipherKey);
                answer.addProperty("claveFirma", d.signKey);
                answer.addProperty("idTerm", d.idTerm);
                String code = r.activationCode;
                message = seal(answer.toString(), CifradoUtil.generaClaveDerivacion(code), sha256(code));
                reply.addProperty("mensaje", message);
                call.send(200, "application/json", reply.toString());
                return;
            } else {
                Device d = operation.equals("desactivaLogin") ? null : devices.get(data.get("idTerm").getAsLong());
                for (Device any : devices.values()) {
                    d = d == null && hmac(mensaje, any.signKey).equalsIgnoreCase(firma) ? any : d;
                }
                if (d == null || !hmac(mensaje, d.signKey).equalsIgnoreCase(firma)) {
                    throw new Refusal("9", "Firma no valida");
                }
                if (operation.equals("ackClaves")) {
                    if (!"OK".equals(unseal(ServiceFamilies.str(data, "codCifrado"), d.cipherKey, sha256(d.request.activationCode)))) {
                        throw new Refusal("9", "Acuse no valido");
                    }
                    d.acknowledged = true;
                } else if (!d.acknowledged) {
                    throw new Refusal("9", "Terminal no activado");
                } else if (operation.equals("iniciarSesion")) {
                    d.session = PaymentHost.hex(bytes(16), false);
                    answer.addProperty("sesion", d.session);
                    cookie = "JSESSIONID=" + sha1(d.session) + "; Path=/";
                } else if (operation.equals("login") && d.session != null) {
                    d.dc = 0;
                    login(d.request.user, null, d.request.terminals, answer);
                    reply.addProperty("mensaje", seal(answer.toString(), d.cipherKey, sha256(d.session)));
                    call.send(200, "application/json", reply.toString());
                    return;
                } else if (operation.equals("desactivaLogin")) {
                    devices.remove(d.idTerm);
                } else {
                    throw new Refusal("12", "Operacion no disponible");
                }
            }
            message = answer.toString();
        } catch (Refusal refusal) {
            JsonObject error = JsonParser.parseString(ServiceFamilies.refusal(refusal.getMessage())).getAsJsonObject();
            error.addProperty("code", Integer.parseInt(refusal.code));
            error.addProperty("codeNew", Integer.parseInt(refusal.code));
            message = error.toString();
        } catch (RuntimeException malformed) {
            message = ServiceFamilies.refusal("Peticion no valida");
        }
        reply.addProperty("mensaje", message);
        if (cookie != null) {
            call.send(200, "application/json", reply.toString(), "Set-Cookie", cookie);
        } else {
            call.send(200, "application/json", reply.toString());
        }
    }

    /**
     * autoLogin: the user is the one whose login signs it (licence, device, bundle, activation
     * code and password hash); the chosen terminals must be its merchants'.
     */
    private JsonObject autoLogin(JsonObject data, String mensaje, String firma, String licence) throws Refusal {
        User u = null;
        for (User any : byId.values()) {
            if (any.pwdHash != null && sha256(mensaje + licence + any.idDisp + any.bundle + any.codAct + any.pwdHash).equalsIgnoreCase(firma)) {
                u = any;
            }
        }
        if (u == null) {
            throw new Refusal("9", "Firma no valida");
        }
        Request r = new Request();
        r.user = u;
        r.activationCode = String.format(Locale.ROOT, "%08d", random.nextInt(100000000));
        JsonArray chosen = data.getAsJsonArray("listadoTerminales");
        for (int i = 0; i < chosen.size(); i++) {
            JsonObject t = chosen.get(i).getAsJsonObject();
            if (!ServiceFamilies.str(t, "terminal").equals(VirtualFamily.TERMINAL)) {
                host.ledger().terminal(ServiceFamilies.str(t, "fuc"), ServiceFamilies.str(t, "terminal"));
            }
            r.terminals.add(ServiceFamilies.str(t, "fuc") + "/" + ServiceFamilies.str(t, "terminal"));
        }
        long id = 7000 + requests.size() + devices.size();
        requests.put(id, r);
        JsonObject first = chosen.get(0).getAsJsonObject();
        JsonObject activation = new JsonObject();
        activation.add("tipo", first.get("tipo"));
        activation.addProperty("codAct", tdes(r.activationCode, licence + u.idDisp + u.bundle + u.codAct + u.pwdHash, Cipher.ENCRYPT_MODE));
        activation.addProperty("fuc", ServiceFamilies.str(first, "fuc"));
        activation.addProperty("terminal", ServiceFamilies.str(first, "terminal"));
        activation.addProperty("idSolicitud", id);
        return activation;
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String sha256(String text) {
        return PaymentHost.hex(PaymentHost.digest("SHA-256", text.getBytes(StandardCharsets.ISO_8859_1)), false);
    }

    private static String hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return PaymentHost.hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), true);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Seals a text for the app's CifradoUtil.decryptMobileMessage: the inverse of each of its steps
     * (its F transform reversed, AES-CBC with a zero IV and PKCS#7, its G transform forward, Base64).
     */
    private static String seal(String text, String keyHex, String salt) throws Exception {
        byte[] s = CifradoUtil.hexToByteArray(salt);
        byte[] data = new TransformWB(param("fParams")).reverse(text.getBytes(StandardCharsets.UTF_8), s);
        data = aes(Cipher.ENCRYPT_MODE, keyHex).doFinal(data);
        return Base64.getEncoder().encodeToString(new TransformWB(param("gParams")).forward(data, s));
    }

    /** Opens what the app's CifradoUtil.encryptMobileMessage sealed. */
    private static String unseal(String text, String keyHex, String salt) throws Exception {
        byte[] s = CifradoUtil.hexToByteArray(salt);
        byte[] data = new TransformWB(param("gParams")).forward(Base64.getMimeDecoder().decode(text), s);
        data = new TransformWB(param("fParams")).reverse(aes(Cipher.DECRYPT_MODE, keyHex).doFinal(data), s);
        return new String(data, StandardCharsets.UTF_8).replace("\0", "").trim();
    }

    private static Cipher aes(int mode, String keyHex) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(CifradoUtil.hexToByteArray(keyHex), "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }

    private static byte[] param(String name) throws ReflectiveOperationException {
        Field field = CifradoUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        return CifradoUtil.hexToByteArray((String) field.get(null));
    }

    /** TYCController/{consultaTerminos,aceptaTerminos}: the JSON that goes in "mensaje". */
    synchronized String terms(PaymentHost.Call call, String operation) {
        try {
            JsonObject petition = JsonParser.parseString(call.form("datoEntrada")).getAsJsonObject();
            String mensaje = ServiceFamilies.str(petition, "mensaje");
            JsonObject data = JsonParser.parseString(mensaje).getAsJsonObject();
            User u = byName.get(ServiceFamilies.str(data, "nombreUsuario").toUpperCase(Locale.ROOT));
            String firma = ServiceFamilies.str(petition, "firma");
            boolean signed = false;
            if (host.licence() != null && u != null) {
                signed = u.pwdHash != null && sha256(mensaje + host.licence() + u.idDisp + u.bundle + u.codAct + u.pwdHash).equalsIgnoreCase(firma);
                for (Device d : devices.values()) {
                    // With transparent login the app signs with the device's sign key, over an empty text.
                    signed |= d.acknowledged && d.request.user == u && hmac("", d.signKey).equalsIgnoreCase(firma);
                }
            }
            if (!signed) {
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
