/*
 * Builds the signed auto-login petition for transparent login and decrypts the server's reply. The
 * constructor captures a Message (device make and model, control digit, one entry per terminal,
 * creation time) and a signing secret taken from the first terminal's user. getPetition serialises
 * the Message with Gson, hashes it together with that secret using SHA-256, and wraps both in a
 * PetitionData JSON. getMSG rebuilds the same key concatenation that the login response uses for
 * merchant keys and deciphers a TDES message with it.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransAutologinTerminalData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RedCLSLoginTransAutoLoginData implements Serializable {

    private static final long serialVersionUID = 8730856959016539376L;
    private Message messageData;
    private RedCLSLoginSsmResponse loginResponse;
    private RedCLSLoginData loginData;
    private String msgfirma;

    public RedCLSLoginTransAutoLoginData(final Context context, final List<RedCLSTerminalData> terminalsData,
            final RedCLSLoginData loginData, final RedCLSLoginSsmResponse loginResponse, final boolean envioMail) {

        final RedCLSLoginSsmData md = new RedCLSLoginSsmData(loginData);
        messageData = new Message(envioMail, md.getControlDigit(), terminalsData, System
                .currentTimeMillis());

        this.loginData = loginData;
        this.loginResponse = loginResponse;

        // terminalsData must not be empty, because get(0) throws on an empty list; only the first
        // terminal's user supplies the secret parts.
        msgfirma = RedCLSConfigurationLibrary.getAppLicense()
                + terminalsData.get(0).getUser().getUniqueDispositiveIdentifier(context)
                + terminalsData.get(0).getUser().getAppBundle(context)
                + terminalsData.get(0).getUser().getActivationCode(context) + terminalsData.get(0).getUserSignature();
    }

    public String getMSG(final Context context, String msg) {
        // The activation code has to be read here, before removeInfo on the next statement
        // discards the stored info for this user.
        final String cPpDoubleKey = RedCLSConfigurationLibrary.getAppLicense() + RedCLSClientServicesSSMUtils.getUniqueDispotiveIdentifier(context)
                + RedCLSClientServicesSSMUtils.getAppBundle(context) + RedCLSUserInfoManager.getInfo(context, loginData.getUser()).getCodAct()
                + loginResponse.getPwd();
        RedCLSUserInfoManager.removeInfo(context, loginData.getUser());
        String key = RedCLSCifradoUtil.decipherTdes(msg, cPpDoubleKey);
        return key;
    }

    public String getPetition() {
        Gson gson = new Gson();
        String mensajeGson = gson.toJson(messageData);
        String firmaFinal = "";
        // msgfirma itself is overwritten with the message plus the secret, so a second call
        // prefixes the message again and produces a different signature.
        msgfirma = mensajeGson + msgfirma;
        try {
            firmaFinal = CifradoUtil.sha256(msgfirma);
        } catch (Exception e) {
            // If hashing fails, firma stays the empty string and the petition is still returned.
            Log.e("error generating sing", "cannot generate sign");
        }

        PetitionData pet = new PetitionData();
        pet.setMensaje(mensajeGson);
        pet.setFirma(firmaFinal);
        return gson.toJson(pet);
    }

    /**
     * Gson serialises these private fields by their names, so renaming a field changes the JSON
     * the server receives.
     */
    private class Message {

        private String marca;
        private String modelo;
        private int dc;
        private List<RedCLSLoginTransAutologinTerminalData> listadoTerminales;
        private long timestamp;
        private boolean envioMail = false;

        private Message(final boolean envioMail, final int digitoControl,
                final List<RedCLSTerminalData> terminalData, final long timestamp) {
            this.envioMail = envioMail;
            this.marca = convertToUTF8(Build.MANUFACTURER);
            this.modelo = convertToUTF8(Build.MODEL);
            this.dc = digitoControl;
            listadoTerminales = new ArrayList<RedCLSLoginTransAutologinTerminalData>();
            for (final RedCLSTerminalData terminal
                    : terminalData) {
                listadoTerminales
                        .add(new RedCLSLoginTransAutologinTerminalData(
                                terminal.getFuc(), terminal.getTerminal(),
                                terminal.getType()));
            }
            this.timestamp = timestamp;
        }

    }

    /**
     * Reinterprets Latin-1 code units as UTF-8 bytes: for example "Ã©" (bytes C3 A9) becomes "é".
     * Characters outside Latin-1 turn into '?' when encoded.
     */
    private String convertToUTF8(String originalString) {
        byte[] temp = originalString.getBytes(StandardCharsets.ISO_8859_1);
        return new String(temp, StandardCharsets.UTF_8);
    }

}
