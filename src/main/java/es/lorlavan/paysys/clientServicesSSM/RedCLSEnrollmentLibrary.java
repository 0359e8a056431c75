/*
 * Drives user enrollment, SSM login and password change, and the device-activation ("login
 * transparente") exchange with the server. SSM operations build a data object and fill a response
 * object in place through RedCLSMainClientService.sendSSMPetition. When the stored parameters are
 * invalid, they first run initialization and registration (enrollmentLibrary) and then retry once.
 * The login-transparente calls post a JSON petition as the "datoEntrada" field to an HTTPS
 * endpoint and read back a PetitionData envelope whose mensaje holds the inner payload. Shared
 * state lives in static fields: RedCLSMerchantConfigurationManager.context, which most entry
 * points set before anything reads it; mErrorCode and mErrorMessage, which record enrollment
 * failures; and LTPreferences, which keeps the login-transparente state, keys and terminal id
 * between calls.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import com.google.gson.Gson;

import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransDeviceActivationData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransDeviceActivationResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginEncriptedResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransPetAckData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransPetNuevoTerminal;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransSolicitudAccesoData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransSolicitudAccesoResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;
import es.lorlavan.paysys.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share the error fields below and the configuration
 * context set by each entry point.
 */
public class RedCLSEnrollmentLibrary {


    private static final String TAG = "RedCLSEnrollmentLibrary";
    /**
     * Code of the last failed enrollment step, copied from the initialization or registration
     * response. Login and password change read it after their retry; zero is taken as no recorded
     * failure.
     */
    private static Integer mErrorCode = 0;
    /**
     * Description that goes with mErrorCode; both are written together by enrollmentLibrary.
     */
    private static String mErrorMessage = "";


    /**
     * Posts a new-terminal petition to /nuevoTerminal. Transport failures map to 1010 (server
     * inaccessible) or 1004 (no connection), and a non-200 status maps to 41. On 200 the result is
     * a fresh object deserialized from the envelope's mensaje, not the local responseData.
     */
    public static es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData addTerminal(final Context context, final RedCLSLoginTransPetNuevoTerminal addTerm) {
        // Puts the caller's context into the shared static field so any code reading
        // RedCLSMerchantConfigurationManager.context during this request sees it.
        RedCLSMerchantConfigurationManager.context = context;


        // The qualified name keeps this result type apart from the unqualified ResponseData used
        // below, which only carries the HTTP status.
        es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData responseData = new es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData();
        // The petition is serialized before sending and is passed unchanged as the datoEntrada
        // value.
        final String mensajePlano = addTerm.getPetition();

        HttpResponse response = null;
        try {
            response = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/nuevoTerminal",
                    "datoEntrada", mensajePlano, null);
        } catch (final RedCLSServerInaccesibleException e) {
            responseData.setCode(1010);
            responseData.setDesc("ERROR: Inaccesible server");
            return responseData;
        } catch (final RedCLSNoConnectionException e) {
            responseData.setCode(1004);
            responseData.setDesc("ERROR: No Connection");
            return responseData;
        }

        final ResponseData respuestaHttp = new ResponseData();
        // Fills respuestaHttp with the HTTP status and returns the parsed JSON body; the status
        // decides which branch runs.
        final JSONObject jsonRespuesta = RedCLSJSONParser.proccessComonResponse(response, respuestaHttp);
        if (respuestaHttp.getRespuestaHttp() == 200) {
            final Gson gson = new Gson();
            // Two-level decode: the body is a PetitionData envelope, and its mensaje string is
            // itself JSON for the result type.
            final PetitionData respuestaEncriptada = gson.fromJson(jsonRespuesta.toString(), PetitionData.class);

            return gson.fromJson(respuestaEncriptada.getMensaje(), es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData.class);

        } else {
            responseData.setCode(41);
            responseData.setDesc("ERROR: HTTP Error CODE:" + respuestaHttp.getRespuestaHttp());
            return responseData;
        }
    }

    /**
     * Public entry; passing false allows exactly one automatic enrollment and retry when the
     * stored SSM parameters are invalid.
     */
    public static RedCLSChangePassSsmResponse changePassWithSSM(final RedCLSChangePassData changePassData) {
        return changePassWithSSM(changePassData, false);
    }


    /**
     * With valid parameters, sends the change-pass petition. Otherwise, on the first pass, it
     * enrolls with the old password and calls itself with true. A second pass that still finds
     * invalid parameters lands in the last branch, so recursion never goes deeper than one level.
     * Example: no stored data leads to an invalid check, then enrollment, then mErrorCode 0, then
     * a retry.
     */
    private static RedCLSChangePassSsmResponse changePassWithSSM(final RedCLSChangePassData changePassData, final boolean doAutomatedEnrollment) {
        Log.i(TAG, "<-- START CHANGE PASS -->");
        final RedCLSChangePassSsmResponse passSsmResponse = new RedCLSChangePassSsmResponse();
        final RedCLSChangePassSsmData passSsmData = new RedCLSChangePassSsmData(changePassData);
        if (passSsmData.isParametersValid()) {
            // The last argument selects the petition kind; sendSSMPetition writes the result into
            // passSsmResponse rather than returning it.
            RedCLSMainClientService.sendSSMPetition(passSsmData, passSsmResponse, 3);
            Log.d(TAG, passSsmResponse.inString());
        } else if (!doAutomatedEnrollment) {
            // enrollmentLibrary reads the static context, not an argument, so it must be set
            // before the call.
            RedCLSMerchantConfigurationManager.context = changePassData.getContext();
            enrollmentLibrary(changePassData.getUser(), changePassData.getOldPass());
            // The retry only happens when enrollment recorded no error; otherwise code 78 is
            // returned without a second attempt.
            if (mErrorCode == 0) {
                return changePassWithSSM(changePassData, true);
            } else {
                passSsmResponse.setCode(78);
                passSsmResponse.setDesc("ChangePass can't be done.");
            }
        } else {
            // A null code is read as -1. Codes -1, 1004 and 1010 return the response as it is,
            // skipping the end log below.
            final Integer code = passSsmResponse.getCode() != null ? passSsmResponse.getCode() : -1;
            if (code == -1 || code == 1004 || code == 1010) {
                return passSsmResponse;
            }
            // An error recorded by enrollment takes priority, so the caller sees the server's init
            // or register code rather than the generic 41.
            if (mErrorCode != 0) {
                passSsmResponse.setCode(mErrorCode);
                passSsmResponse.setDesc(mErrorMessage);
            } else {
                passSsmResponse.setCode(41);
                passSsmResponse.setDesc("Login can't be done because user isn't enrollment before it and the enrollment failed.");
                Log.w(TAG, "Login can't be done because user isn't enrollment before it and the enrollment failed.");
            }
            Log.w(TAG, "ChangePass can't be done because user isn't enrollment before it and the new enrollment failed.");
        }


        Log.i(TAG, "<-- END CHANGE PASS -->");
        return passSsmResponse;
    }


    /**
     * Sends a signed DisableLT petition to /desactivaLogin and returns true only for HTTP 200 with
     * an inner code of 0. Transport failures and every other outcome return false; the reason goes
     * only to the log file.
     */
    public static boolean disableLoginTrans(Context context) {
        RedCLSMerchantConfigurationManager.context = context;
        // The current time in milliseconds is the only data in the request; DisableLT.getPetition
        // signs it.
        DisableLT data = new DisableLT(System.currentTimeMillis());

        PetitionData supportData = new PetitionData();
        supportData.setMensaje(data.getPetition());

        String supportPetition = data.getPetition();
        // The same petition string built for the envelope above is what is sent.
        Log.d("Petici\u00f3n disableLT", supportPetition);
        Logger.writeToFile("Petici\u00f3n disableLoginTrans");

        HttpResponse supportResponse;
        try {
            supportResponse = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(),
                        "/desactivaLogin", "datoEntrada", supportPetition, null);
        } catch (RedCLSServerInaccesibleException | RedCLSNoConnectionException e) {
           return false;
        }

        ResponseData responseData = new ResponseData();
        JSONObject jsonResp = RedCLSJSONParser.proccessComonResponse(supportResponse, responseData);
        if (responseData.getRespuestaHttp() == 200) {
            Log.d("respuesta disableLT", "" + jsonResp.toString());
            Gson g = new Gson();
            PetitionData responsePetitionData = g.fromJson(jsonResp.toString(), PetitionData.class);
            // Gson returns null for a null mensaje, which is why the code below checks response
            // before reading its code.
            RedCLSLoginTransLoginResponse response = g.fromJson(responsePetitionData.getMensaje(), RedCLSLoginTransLoginResponse.class);
            if (response != null && response.getCode().intValue() == 0) {
                Logger.writeToFile("Login Transparente desactivado correctamente");
                // Stored login-transparente data is cleared only after the server confirms the
                // deactivation; any failure leaves it in place.
                LTPreferences.getInstance(context).clear();
                return true;
            }
            Logger.writeToFile("Error desactivando Login Transparente:" + (response != null ? response.getCode() : null));
            return false;
        } else {
            Logger.writeToFile("Error desactivando Login Transparente:" + responseData.getRespuestaHttp());
            return false;
        }
    }

    /**
     * Two-step enrollment. Initialization (kind 0) returns user, terminal and application ids plus
     * an activation code. Registration (kind 1) sends those ids back with the password. On success
     * the user info is saved with the registration control digit. A failure at either step copies
     * that step's code and description into the static error fields.
     */
    private static void enrollmentLibrary(final String usuario, final String pass) {
        Log.i(TAG, "<-- START INITIALIZATION  --> ");
        final RedCLSInitializationLibraryData libraryData = new RedCLSInitializationLibraryData(RedCLSMerchantConfigurationManager.context, usuario);
        final RedCLSInitializationLibraryResponse libraryResponse = sendInitialitationPetition(libraryData);
        Log.i(TAG, "<-- END INITIALIZATION --> ");

        Log.i(TAG, "<-- START REGISTER -->");
        // Registration depends on the ids from initialization, so it runs only when initialization
        // returned code 0.
        if (libraryResponse.getCode() == 0) {
            final RedCLSRegisterLibraryData registerData = new RedCLSRegisterLibraryData(RedCLSMerchantConfigurationManager.context, libraryResponse.getUsuarioIdDb(), pass, libraryResponse.getTerminalIdDb(), libraryResponse.getApplicationIdDb(), libraryResponse.getActivationCode());
            final RedCLSRegisterLibraryResponse registerResponse = sendRegisterPetition(registerData);
            Log.i(TAG, registerResponse.inString());
            if (registerResponse.getCode() == 0) {
                // A failed save is only logged; the error fields stay unchanged, so callers still
                // treat enrollment as successful.
                if (!RedCLSUserInfoManager.saveInfo(RedCLSMerchantConfigurationManager.context, usuario, libraryResponse, registerData.getControlDigit())) {
                    Log.e(TAG, "Problem saving the user info data");
                }
            } else {
                Log.i(TAG, "The initialization of the library not be correct:." + registerResponse.getCode());
                mErrorCode = registerResponse.getCode();
                mErrorMessage = registerResponse.getDesc();
            }
        } else {
            Log.i(TAG, "The initialization of the library not be correct.");
            mErrorCode = libraryResponse.getCode();
            mErrorMessage = libraryResponse.getDesc();
        }
        Log.i(TAG, "<-- END REGISTER -->");
    }


    /**
     * Public entry; false allows one enrollment-and-retry round when the stored parameters are
     * invalid.
     */
    public static RedCLSLoginSsmResponse loginWithSSM(final RedCLSLoginData usuario) {

        return loginWithSSM(usuario, false);
    }


    /**
     * Valid parameters send the login petition (kind 2). Otherwise, unlike changePassWithSSM, it
     * enrolls and always retries, whatever the enrollment result. The retry with true then reports
     * mErrorCode, or 41, if the parameters are still invalid.
     */
    private static RedCLSLoginSsmResponse loginWithSSM(final RedCLSLoginData loginData, final boolean doAutomatedEnrollment) {
        // Every login attempt first resets the login-transparente state to NO_DISPONIBLE; only the
        // transparent-login calls move it forward again.
        LTPreferences.getInstance(loginData.getContext()).saveLTState(LoginTransState.NO_DISPONIBLE.ordinal());
        final RedCLSLoginSsmData loginSsmData = new RedCLSLoginSsmData(loginData);
        Log.i(TAG, "<-- START LOGIN : -->");
        Logger.writeToFile("Petici\u00f3n loginWithSSM usuario: " + loginData.getUser());
        // The response is built with the password, context and user, so it holds them while
        // sendSSMPetition fills it.
        final RedCLSLoginSsmResponse loginSsmResponse = new RedCLSLoginSsmResponse(loginSsmData.getPwd(), loginData.getContext(), loginData.getUser());
        if (loginSsmData.isParametersValid()) {
            RedCLSMainClientService.sendSSMPetition(loginSsmData, loginSsmResponse, 2);
            Log.i(TAG, loginSsmResponse.getStringRepresentation());
        } else {
            if (!doAutomatedEnrollment) {
                RedCLSMerchantConfigurationManager.context = loginData.getContext();
                enrollmentLibrary(loginData.getUser(), loginData.getPass());
                return loginWithSSM(loginData, true);
            } else {
                final Integer code = loginSsmResponse.getCode() != null ? loginSsmResponse.getCode() : -1;
                // Only 1004 and 1010 are returned early here. A null code (-1) falls through and
                // is overwritten, whereas changePassWithSSM returns it unchanged.
                if (code != -1 && (code == 1004 || code == 1010)) {
                    return loginSsmResponse;
                }

                if (mErrorCode != 0) {
                    loginSsmResponse.setCode(mErrorCode);
                    loginSsmResponse.setDesc(mErrorMessage);
                } else {
                    loginSsmResponse.setCode(41);
                    loginSsmResponse.setDesc("Login can't be done because user isn't enrollment before it and the enrollment failed.");
                    Log.e(TAG, "Login can't be done because user isn't enrollment before it and the enrollment failed.");
                }
            }
        }

        Log.i(TAG, "<-- END LOGIN: Code:" + loginSsmResponse.getCode() + " -->");
        Logger.writeToFile("C\u00f3digo Respuesta loginWithSSM: " + loginSsmResponse.getCode());

        return loginSsmResponse;
    }

    /**
     * Builds a fixed successful login without any network call: code 0, two merchants, the first
     * with three terminals and the second with one. The terminal constructor arguments are literal
     * values passed as they stand.
     */
    public static RedCLSLoginSsmResponse loginWithSSMDemo() {
        Log.i(TAG, "<-- START LOGIN DEMO-->");
        final RedCLSLoginSsmResponse loginSsmResponse = new RedCLSLoginSsmResponse(null, null, null);
        loginSsmResponse.setCode(0);
        loginSsmResponse.setDaysExpire(102);
        loginSsmResponse.setDesc("DEMO LOGIN OK");
        loginSsmResponse.setUserType(2);
        final ArrayList<RedCLSMerchantData> list = new ArrayList<RedCLSMerchantData>();
        final ArrayList<RedCLSTerminalData> listTerminal1 = new ArrayList<RedCLSTerminalData>();
        listTerminal1.add(new RedCLSTerminalData("777888991", "43", null, "SsQKXOVGeK4\\/9VHwyrztwBxX+9yqEW2ytld9PqmY84PDUACGKBM9S66AgfakFoEV", 978, "88", "3", null, Arrays.asList("100101", "100201"), "125478", "1", "343", "COMERCIO DEMO", 2, "2100", null, "EUR", null, null, null, null));
        listTerminal1.add(new RedCLSTerminalData("777888991", "43", null, "SsQKXOVGeK4\\/9VHwyrztwBxX+9yqEW2ytld9PqmY84PDUACGKBM9S66AgfakFoEV", 978, "88", "3", null, Arrays.asList("100101", "100201"), "125478", "2", "343", "COMERCIO DEMO", 2, "0182", null, "EUR", null, null, null, null));
        listTerminal1.add(new RedCLSTerminalData("777888991", "43", null, "SsQKXOVGeK4\\/9VHwyrztwBxX+9yqEW2ytld9PqmY84PDUACGKBM9S66AgfakFoEV", 978, "88", "3", null, Arrays.asList("100101", "100201"), "125478", "3", "343", "COMERCIO DEMO", 2, "0182", null, "EUR", null, null, null, null));
        list.add(new RedCLSMerchantData("777888991", Arrays.asList("100101", "100301", "100201"), listTerminal1, false));
        final ArrayList<RedCLSTerminalData> listTerminal2 = new ArrayList<RedCLSTerminalData>();
        listTerminal2.add(new RedCLSTerminalData("033333337", "43", null, "SsQKXOVGeK4\\/9VHwyrztwBxX+9yqEW2ytld9PqmY84PDUACGKBM9S66AgfakFoEV", 978, "88", "3", null, Arrays.asList("100101", "100201"), "125478", "2", "343", "COMERCIO DEMO", 2, "2100", null, "EUR", null, null, null, null));
        list.add(new RedCLSMerchantData("033333337", Arrays.asList("100101", "100301", "100201"), listTerminal2, false));
        loginSsmResponse.setMerchantList(list);
        return loginSsmResponse;
    }

    /**
     * Activates the device. It posts to /activacionTerminal, decrypts the envelope's mensaje with
     * keys derived from the stored activation code, persists the returned keys, then encrypts "OK"
     * and sends it as an ACK through LoginTransTasks with the listener. Transport errors give 1004
     * or 1010; every other failure gives 41 with its own description.
     */
    static RedCLSLoginTransDeviceActivationResponse peticionDeviceActivation(final Context context, final RedCLSLoginTransDeviceActivationData devAct,
                                                                             final ListenerLoginTrans trans) {
        final LTPreferences preferences = LTPreferences.getInstance(context);
        RedCLSLoginTransDeviceActivationResponse response = new RedCLSLoginTransDeviceActivationResponse();
        // Set here because the code below reads the static context, including the call to sendACK.
        RedCLSMerchantConfigurationManager.context = context;

        final String mensajePlano = devAct.getPetition();
        Log.d("Peticion activacion terminal", mensajePlano);

        HttpResponse respuestaPeticion;
        try {
            respuestaPeticion = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/activacionTerminal",
                    "datoEntrada", mensajePlano, null);
        } catch (final RedCLSServerInaccesibleException e) {
            response.setCode(1010);
            response.setDesc("ERROR: Inaccesible server");
            return response;
        } catch (final RedCLSNoConnectionException e) {
            response.setCode(1004);
            response.setDesc("ERROR: No Connection");
            return response;
        }

        final ResponseData respuestaHttp = new ResponseData();
        final JSONObject jsonRespuesta = RedCLSJSONParser.proccessComonResponse(respuestaPeticion, respuestaHttp);
        if (respuestaHttp.getRespuestaHttp() == 200) {
            Log.d("respuesta activacion terminal", jsonRespuesta.toString());
            Logger.writeToFile("respuesta activacion terminal: " + jsonRespuesta.toString());
            final Gson gson = new Gson();
            final PetitionData respuestaEncriptada = gson.fromJson(jsonRespuesta.toString(), PetitionData.class);

            final String aux = respuestaEncriptada.getMensaje();
            String claveTemporal;
            String claveDerivacion;
            try {
                // claveTemporal is the SHA-256 of the activation code, and claveDerivacion is
                // derived from the same code. Both decrypt the reply, and claveTemporal is used
                // again to encrypt the ACK.
                claveTemporal = CifradoUtil.sha256(RedCLSMerchantConfigurationManager.getActivationCode());
                claveDerivacion = CifradoUtil.generaClaveDerivacion(RedCLSMerchantConfigurationManager.getActivationCode());
                String mensajeClaro = CifradoUtil.decryptMobileMessage(aux, claveDerivacion, claveTemporal);
                // A null result from decryptMobileMessage is treated as failure and reported as a
                // configuration problem, not thrown.
                if (mensajeClaro != null) {
                    // The decrypted object replaces the default response, so its own code and
                    // fields are what the caller receives on success.
                    response = gson.fromJson(mensajeClaro, RedCLSLoginTransDeviceActivationResponse.class);
                    Log.d("RedCLSLoginTransDeviceActivationResponse", response.toString());
                    // Keys are persisted before the ACK is built, so they stay stored even if the
                    // ACK encryption or sending fails.
                    saveDataAtKeystore(context, response);
                    String ok = "OK";
                    String okCifrado = CifradoUtil.encryptMobileMessage(ok, response.getClaveCifra(), claveTemporal);
                    if (okCifrado != null) {
                        RedCLSLoginTransPetAckData ack = new RedCLSLoginTransPetAckData();
                        ack.setCodCifrado(okCifrado);
                        // The request id comes from the preference value returned by getCS. It is
                        // set only when that value is numeric, for example "123" becomes 123;
                        // otherwise the ACK goes without it.
                        final String cs = preferences.getCS();
                        ack.setIdTerm(response.getIdTerm());
                        if (RedCLSiTPVPCUtils.isNumeric(cs)) {
                            ack.setIdSolicitud(Integer.parseInt(cs));
                        }

                        ack.setTimestamp(System.currentTimeMillis());
                        LoginTransTasks.sendACK(RedCLSMerchantConfigurationManager.context, ack, trans);
                    } else {
                        response.setCode(41);
                        response.setDesc("ERROR cifrando mensaje de activaci\u00f3n");
                    }
                } else {
                    response.setCode(41);
                    response.setDesc("Error activando dispositivo. Revise la configuraci\u00f3n de su app");
                }
            } catch (Exception ex) {
                Log.e("error descifrando", "No se ha podido descifrar el mensaje", ex);
                response.setCode(41);
                response.setDesc("Error activando dispositivo.");
            }
        } else {
            response.setCode(41);
            response.setDesc("ERROR: HTTP Error CODE:" + respuestaHttp.getRespuestaHttp());
        }
        return response;
    }

    /**
     * Stores the activation response's claveCifra through savesign and its claveFirma through
     * saveCipher. getCipher, which sendLogin and DisableLT use, therefore returns the activation's
     * claveFirma.
     */
    private static void saveDataAtKeystore(final Context context, RedCLSLoginTransDeviceActivationResponse response) {
        final LTPreferences preferences = LTPreferences.getInstance(context);
        preferences.savesign(response.getClaveCifra());
        preferences.saveCipher(response.getClaveFirma());
        preferences.saveIdTerm(response.getIdTerm());
    }

    /**
     * Initialization petition (kind 0); the response is filled in place by sendSSMPetition and
     * returned.
     */
    private static RedCLSInitializationLibraryResponse sendInitialitationPetition(final RedCLSInitializationLibraryData libraryData) {
        final RedCLSInitializationLibraryResponse libraryResponse = new RedCLSInitializationLibraryResponse();
        RedCLSMainClientService.sendSSMPetition(libraryData, libraryResponse, 0);
        return libraryResponse;
    }


    /**
     * Posts the login petition, built with the stored cipher key, to /login. On HTTP 200 the raw
     * mensaje and the given session are put on the returned response for the caller to process. A
     * mensaje containing "codeNew" is parsed here as plain JSON, saved, and its code decides the
     * state; any other mensaje sets the state to CODIGO_ACTIVADO directly.
     */
    static RedCLSLoginTransLoginEncriptedResponse sendLogin(final Context context, final RedCLSLoginTransLoginData loginData, final String sesion, ListenerLoginTrans trans) {
        final LTPreferences preferences = LTPreferences.getInstance(context);
        RedCLSMerchantConfigurationManager.context = context;
        RedCLSLoginTransLoginEncriptedResponse response = new RedCLSLoginTransLoginEncriptedResponse();
        final String mensajePlano = loginData.getPetition(preferences.getCipher());
        Log.d("peticion login", mensajePlano);
        Logger.writeToFile("peticion login: " + mensajePlano);

        HttpResponse respuestaPeticion;
        try {
            respuestaPeticion = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/login",
                    "datoEntrada", mensajePlano, null);
        } catch (final RedCLSServerInaccesibleException e) {
            response.setCode(1010);
            response.setDesc("ERROR: Inaccesible server");
            return response;
        } catch (final RedCLSNoConnectionException e) {
            response.setCode(1004);
            response.setDesc("ERROR: No Connection");
            return response;
        }
        final ResponseData respuestaHttp = new ResponseData();
        final JSONObject jsonRespuesta = RedCLSJSONParser.proccessComonResponse(respuestaPeticion, respuestaHttp);
        // The body is logged before the status check, so failed responses are recorded too.
        Log.d("response login", jsonRespuesta.toString());
        Logger.writeToFile("response login: " + jsonRespuesta.toString());
        if (respuestaHttp.getRespuestaHttp() == 200) {
            final Gson gson = new Gson();
            final PetitionData respuestaEncriptada = gson.fromJson(jsonRespuesta.toString(), PetitionData.class);
            response.setEncriptedMessage(respuestaEncriptada.getMensaje());
            response.setSessionToSign(sesion);
            // The session header saved earlier in preferences is attached to the parsed login
            // response.
            final String seesionResponse = preferences.getSesionHeader();

            if (respuestaEncriptada.getMensaje().contains("codeNew")) {
                try {
                    JSONObject loginResponse = new JSONObject(respuestaEncriptada.getMensaje());
                    preferences.saveLTResponse(respuestaEncriptada.getMensaje());
                    // The stored control digit is reset to 0 whenever a "codeNew" reply arrives,
                    // whatever the inner code is.
                    preferences.saveControlDigit(0);
                    RedCLSLoginTransLoginResponse loginTransLoginResponse = new RedCLSLoginTransLoginResponse(loginResponse, context);
                    loginTransLoginResponse.setJsession(seesionResponse);
                    // A non-zero inner code is copied to the returned response and leaves the
                    // state unchanged; only code 0 marks the code as activated.
                    if (loginTransLoginResponse.getCode().intValue() != 0) {
                        response.setCode(loginTransLoginResponse.getCode());
                        response.setDesc(loginTransLoginResponse.getDesc());
                    } else {
                        preferences.saveLTState(LoginTransState.CODIGO_ACTIVADO.ordinal());
                    }
                } catch (JSONException ex) {
                    // A malformed "codeNew" payload is reported only through the listener, with
                    // code -1; the returned response carries no error code.
                    trans.onFail(RedCLSErrorCodes.getExceptionFromCode(-1, "Error indeterminado"));
                }
            } else {
                preferences.saveLTState(LoginTransState.CODIGO_ACTIVADO.ordinal());
            }
        } else {
            response.setCode(41);
            response.setDesc("ERROR: HTTP Error CODE:" + respuestaHttp.getRespuestaHttp());
        }
        return response;
    }


    /**
     * Registration petition (kind 1), filled in place like the initialization one.
     */
    private static RedCLSRegisterLibraryResponse sendRegisterPetition(final RedCLSRegisterLibraryData registerData) {
        RedCLSRegisterLibraryResponse registerResponse = new RedCLSRegisterLibraryResponse();
        RedCLSMainClientService.sendSSMPetition(registerData, registerResponse, 1);
        return registerResponse;
    }


    /**
     * Requests transparent-login access at /solicitudLogin. An inner code of 0 sets the state to
     * SOLICITUD_ENVIADA; any other code or a non-200 status sets NO_DISPONIBLE. Transport failures
     * return 1010 or 1004 and leave the stored state untouched.
     */
    public static RedCLSLoginTransSolicitudAccesoResponse solicitudAccesoSSM(final Context context, final RedCLSLoginTransSolicitudAccesoData solicitudLT) {
        RedCLSLoginTransSolicitudAccesoResponse responseData = new RedCLSLoginTransSolicitudAccesoResponse();
        RedCLSMerchantConfigurationManager.context = context;

        final String mensajePlano = solicitudLT.getPetition();
        Log.d("Peticion solicitud acceso", mensajePlano);
        Logger.writeToFile("Peticion solicitud acceso");

        HttpResponse respuestaPeticion;
        try {
            respuestaPeticion = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/solicitudLogin",
                    "datoEntrada", mensajePlano, null);
        } catch (final RedCLSServerInaccesibleException e) {
            responseData.setCode(1010);
            responseData.setDesc("ERROR: Inaccesible server");
            return responseData;
        } catch (final RedCLSNoConnectionException e) {
            responseData.setCode(1004);
            responseData.setDesc("ERROR: No Connection");
            return responseData;
        }

        final ResponseData respuestaHttp = new ResponseData();
        final JSONObject jsonRespuesta = RedCLSJSONParser.proccessComonResponse(respuestaPeticion, respuestaHttp);
        // Fetched before the branch because both outcomes write the state.
        final LTPreferences preferences = LTPreferences.getInstance(context);
        if (respuestaHttp.getRespuestaHttp() == 200) {
            Log.d("respuesta solicitud acceso", "" + jsonRespuesta.toString());
            Logger.writeToFile("respuesta solicitud acceso: " + jsonRespuesta.toString());
            final Gson gson = new Gson();
            final PetitionData respuestaEncriptada = gson.fromJson(jsonRespuesta.toString(), PetitionData.class);
            // On success the envelope's decoded mensaje replaces the default object, so the state
            // below follows the server's inner code.
            responseData = gson.fromJson(respuestaEncriptada.getMensaje(), RedCLSLoginTransSolicitudAccesoResponse.class);
            final LoginTransState state = responseData.getCode() == 0 ? LoginTransState.SOLICITUD_ENVIADA : LoginTransState.NO_DISPONIBLE;
            preferences.saveLTState(state.ordinal());
        } else {
            responseData.setCode(41);
            responseData.setDesc("ERROR: HTTP Error CODE:" + respuestaHttp.getRespuestaHttp());
            preferences.saveLTState(LoginTransState.NO_DISPONIBLE.ordinal());
        }
        return responseData;
    }

    /**
     * Request body for deactivating transparent login. Gson serializes its instance fields, so the
     * JSON carries only the timestamp.
     */
    private static class DisableLT implements Serializable {
        private static final long serialVersionUID = -5372127782678748747L;

        private long timestamp;

        DisableLT(long timestamp) {
            setTimestamp(timestamp);
        }

        private void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Serializes this object to JSON, signs it with HMAC using the stored cipher key, and
         * wraps message and signature in a PetitionData envelope. If signing throws, the error is
         * logged, firma keeps its initial value and the petition is still returned.
         */
        public String getPetition() {
            // Reads the static context, so a caller must set it first; disableLoginTrans does this
            // before building the object.
            final LTPreferences preferences = LTPreferences.getInstance(RedCLSMerchantConfigurationManager.context);
            final Gson gson = new Gson();
            String message = gson.toJson(this);
            String sign = "";
            try {
                sign = CifradoUtil.firmaDatosHMAC(message, preferences.getCipher());
            } catch (Exception ex) {
                Log.e("Exception generating sign", "cannot generate sign");
            }

            final PetitionData requestData = new PetitionData();
            requestData.setMensaje(message);
            requestData.setFirma(sign);
            return gson.toJson(requestData);
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
