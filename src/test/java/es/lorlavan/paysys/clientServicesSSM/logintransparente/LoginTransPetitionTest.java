/*
 * Checks how two petitions are signed: activation data with SHA-256 over the message plus the
 * licence, and login data with HMAC over the message and a sign key. Each petition is decoded from
 * JSON into PetitionData so the signature can be recomputed.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;

import org.junit.After;
import org.junit.Test;

public class LoginTransPetitionTest {

    @After
    public void clearLicence() {
        // The licence is static library state, so it is cleared after each test to keep it out of
        // other tests.
        RedCLSConfigurationLibrary.setAppLicense(null);
    }

    /** Before activation there are no keys: the petition is signed with SHA-256 over message and licence. */
    @Test
    public void activationIsSignedWithLicenceSha256() throws Exception {
        RedCLSConfigurationLibrary.setAppLicense("licencia-de-prueba");
        RedCLSLoginTransDeviceActivationData data = new RedCLSLoginTransDeviceActivationData();
        data.setFuc("777888991");
        data.setIdSolicitud(42);

        PetitionData petition = new Gson().fromJson(data.getPetition(), PetitionData.class);

        assertEquals(CifradoUtil.sha256(petition.getMensaje() + "licencia-de-prueba"), petition.getFirma());
    }

    /** After activation the petition is signed with HMAC-SHA256 and the stored sign key. */
    @Test
    public void loginIsSignedWithHmacOfTheSignKey() throws Exception {
        RedCLSLoginTransLoginData data = new RedCLSLoginTransLoginData();
        data.setIdTerm(7);
        data.setTimestamp(1700000000000L);

        PetitionData petition = new Gson().fromJson(data.getPetition("0123456789ABCDEF"), PetitionData.class);

        // The fields are serialised as idTerm then timestamp, with no spaces, and that exact
        // string is what gets signed.
        assertEquals("{\"idTerm\":7,\"timestamp\":1700000000000}", petition.getMensaje());
        assertEquals(CifradoUtil.firmaDatosHMAC(petition.getMensaje(), "0123456789ABCDEF"), petition.getFirma());
    }
}
