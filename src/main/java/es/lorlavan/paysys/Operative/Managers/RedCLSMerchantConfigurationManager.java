/*
 * Exposes static entry points for merchant login, password reminders and a transparent-login flow,
 * delegating to the enrollment library and LoginTransTasks and keeping flow state in
 * LTPreferences. Transparent login runs in order. First an access request stores the request data
 * and request code; solicitudAcceso does this, and autoLogin does it by itself. Then
 * setActivationCode reloads them, sends a device activation and turns the stored result into a
 * login response. All calls and their listener callbacks share mutable static state: the last
 * context, the activation code and one lazily created preferences instance. autoLogin,
 * loginWithoutUser and setActivationCode report failures as responses built from a
 * RedCLSProcesoErroneoException code.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import com.google.gson.Gson;

import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.ListenerLoginTrans;
import es.lorlavan.paysys.clientServicesSSM.LoginTransState;
import es.lorlavan.paysys.clientServicesSSM.LoginTransTasks;
import es.lorlavan.paysys.clientServicesSSM.RedCLSChangePassSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSClientServicesSSMUtils;
import es.lorlavan.paysys.clientServicesSSM.RedCLSEnrollmentLibrary;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginTransAutoLoginData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransAutologinResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransDeviceActivationData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransPetNuevoTerminal;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransSolicitudAccesoData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransSolicitudAccesoResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCConection;
import es.lorlavan.paysys.logger.Logger;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class RedCLSMerchantConfigurationManager {
    protected static final String TAG = "RedCLSMerchantConfigurationManager";
    /**
     * Last code passed to setActivationCode, trimmed; it is kept even if activation then fails.
     */
    public static String activationCode;
    /**
     * Overwritten by most entry points with the caller's context; listener callbacks read it
     * later, so they see whichever context was set last.
     */
    public static Context context;
    /**
     * Created by the first initPreferences call and reused afterwards.
     */
    private static LTPreferences preferences;

    /**
     * Overwrites the terminal's id with the one stored in preferences before delegating, so the
     * request carries the locally stored id whatever the caller set.
     */
    public static ResponseData addTerminal(Context context, RedCLSLoginTransPetNuevoTerminal terminal) {
        RedCLSMerchantConfigurationManager.context = context;
        initPreferences(context);
        terminal.setIdTerm(preferences.getIDTerm());
        return RedCLSEnrollmentLibrary.addTerminal(context, terminal);
    }

    /**
     * Runs the whole transparent-login flow in one call. It sends the petition, and on result code
     * 0 it records the request as sent, stores its data and request code, then completes
     * activation through setActivationCode with the message built from the returned activation
     * code.
     */
    public static RedCLSLoginTransLoginResponse autoLogin(Context context, RedCLSLoginTransAutoLoginData data) {
        RedCLSMerchantConfigurationManager.context = context;
        initPreferences(context);
        String petition = data.getPetition();
        Log.d("peticion auto Login", petition);
        Logger.writeToFile("Petición autoLogin:" + petition);
        RedCLSLoginTransAutologinResponse response = new RedCLSLoginTransAutologinResponse();

        HttpResponse httpResponse;
        try {
            // Network failures return at once: an unreachable server maps to 1010 and no
            // connection to 1004, each wrapped in a login response.
            httpResponse = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(), "/autoLogin", "datoEntrada", petition, (String)null);
        } catch (RedCLSServerInaccesibleException serverException) {
            Logger.writeToFile("Respuesta autoLogin errónea: 1010");
            response.setCode(1010);
            response.setDesc("ERROR: Inaccesible server");
            RedCLSProcesoErroneoException exception = new RedCLSProcesoErroneoException("Se ha producido un error en la comunicación con el webservice", 1010);
            return new RedCLSLoginTransLoginResponse(context, exception);
        } catch (RedCLSNoConnectionException connectionException) {
            Logger.writeToFile("Respuesta autoLogin errónea: 1004");
            response.setCode(1004);
            response.setDesc("ERROR: No Connection");
            RedCLSProcesoErroneoException exception = new RedCLSProcesoErroneoException("No se detecta conexión a internet", 1004);
            return new RedCLSLoginTransLoginResponse(context, exception);
        }

        // Fully qualified because the imported data.ResponseData has the same simple name. This
        // one collects the HTTP status checked below.
        es.lorlavan.paysys.clientServicesSSM.ResponseData responseData = new es.lorlavan.paysys.clientServicesSSM.ResponseData();
        JSONObject object = RedCLSJSONParser.proccessComonResponse(httpResponse, responseData);
        String body = object.toString();
        String emptySession = "";
        Log.d("respuesta autologin", body + "");
        if (responseData.getRespuestaHttp() == 200) {
            Gson gson = new Gson();
            // The body is an envelope whose mensaje field is itself JSON text, so it is parsed
            // twice: first into PetitionData, then its message into the autologin response.
            PetitionData petitionData = gson.fromJson(object.toString(), PetitionData.class);
            RedCLSLoginTransAutologinResponse autologinResponse = gson.fromJson(petitionData.getMensaje(), RedCLSLoginTransAutologinResponse.class);
            if (autologinResponse.getCode() == 0) {
                String msg = data.getMSG(context, autologinResponse.getDatosActivacion().getCodAct());
                // setActivationCode goes ahead only if getCurrentLoginTransState maps the stored
                // number back to SOLICITUD_ENVIADA, which it does for 1.
                preferences.saveLTState(LoginTransState.SOLICITUD_ENVIADA.ordinal());
                RedCLSLoginTransSolicitudAccesoData solicitudData = new RedCLSLoginTransSolicitudAccesoData(context);
                solicitudData.setFuc(autologinResponse.getDatosActivacion().getFuc());
                // The terminal arrives as text and must be a decimal integer; otherwise parseInt
                // throws NumberFormatException out of this method.
                solicitudData.setTerminal(Integer.parseInt(autologinResponse.getDatosActivacion().getTerminal()));
                solicitudData.setTipo(autologinResponse.getDatosActivacion().getTipo());
                RedCLSLoginTransSolicitudAccesoResponse solicitudResponse = new RedCLSLoginTransSolicitudAccesoResponse();
                solicitudResponse.setCodSolicitud(autologinResponse.getDatosActivacion().getIdSolicitud() + "");
                Logger.writeToFile("saveSAData autologin " + solicitudData.toString() + " - " + gson.toJson(solicitudData));
                preferences.saveSAData(gson.toJson(solicitudData));
                preferences.saveCS(solicitudResponse.getCodSolicitud());
                // setActivationCode reads the request data and code from preferences, so the saves
                // above must come first.
                RedCLSLoginTransLoginResponse loginResponse = setActivationCode(msg, context);
                String session;
                // Uses the stored session header, or an empty string when none is stored, so
                // jsession is never set to null.
                if (preferences.getSesionHeader() != null) {
                    session = preferences.getSesionHeader();
                } else {
                    session = emptySession;
                }

                loginResponse.setJsession(session);
                Logger.writeToFile("Respuesta autoLogin: " + loginResponse.toString());
                return loginResponse;
            } else {
                Logger.writeToFile("Respuesta autoLogin errónea: " + autologinResponse.getCode());
                RedCLSProcesoErroneoException exception = new RedCLSProcesoErroneoException(autologinResponse.getDesc(), autologinResponse.getCode());
                return new RedCLSLoginTransLoginResponse(context, exception);
            }
        } else {
            // Any status other than 200 maps to error 41; a 503 reply, for example, gives the
            // message "ERROR: HTTP Error CODE:503".
            Logger.writeToFile("Respuesta autoLogin errónea: 41");
            response.setCode(41);
            response.setDesc("ERROR: HTTP Error CODE:" + responseData.getRespuestaHttp());
            RedCLSProcesoErroneoException exception = new RedCLSProcesoErroneoException("ERROR: HTTP Error CODE:" + responseData.getRespuestaHttp(), 41);
            return new RedCLSLoginTransLoginResponse(context, exception);
        }
    }

    public static RedCLSChangePassSsmResponse changePass(RedCLSChangePassData data) {
        return RedCLSEnrollmentLibrary.changePassWithSSM(data);
    }

    /**
     * Builds the instance once from the first context seen; later contexts do not replace it.
     */
    private static void initPreferences(Context context) {
        if (preferences == null) {
            preferences = LTPreferences.getInstance(context);
        }

    }

    public static void disableLoginTrans(Context context) {
        RedCLSEnrollmentLibrary.disableLoginTrans(context);
    }

    public static String getActivationCode() {
        return activationCode;
    }

    /**
     * Stored 1 gives SOLICITUD_ENVIADA and 2 gives CODIGO_ACTIVADO. Every other value, including 0
     * and for example 3, gives NO_DISPONIBLE.
     */
    public static LoginTransState getCurrentLoginTransState(Context context) {
        RedCLSMerchantConfigurationManager.context = context;
        initPreferences(context);
        int ltState = preferences.getLTState();
        LoginTransState state;
        if (ltState != 0) {
            if (ltState != 1) {
                if (ltState != 2) {
                    state = LoginTransState.NO_DISPONIBLE;
                } else {
                    state = LoginTransState.CODIGO_ACTIVADO;
                }
            } else {
                state = LoginTransState.SOLICITUD_ENVIADA;
            }
        } else {
            state = LoginTransState.NO_DISPONIBLE;
        }

        return state;
    }

    public static RedCLSLoginSsmResponse login(RedCLSLoginData data) {
        return RedCLSEnrollmentLibrary.loginWithSSM(data);
    }

    public static RedCLSLoginSsmResponse loginDemo() {
        return RedCLSEnrollmentLibrary.loginWithSSMDemo();
    }

    /**
     * Does not call initPreferences first, so a successful session clears preferences only if an
     * earlier call already created them. Any exception thrown by sendSesion becomes a 1056 error
     * response.
     */
    public static RedCLSLoginTransLoginResponse loginWithoutUser(Context context) {
        RedCLSMerchantConfigurationManager.context = context;
        RedCLSLoginTransLoginResponse response;
        try {
            Logger.writeToFile("Peticion loginWithoutUser");
            response = LoginTransTasks.sendSesion(context, new ListenerLoginTrans() {
                public void onFail(RedCLSProcesoErroneoException e) {
                    RedCLSMerchantConfigurationManager.initPreferences(RedCLSMerchantConfigurationManager.context);
                    Logger.writeToFile("Respuesta login sin credenciales errónea: " + e.getErrorCode() + " " + e.getMsgReturn());
                }

                public void onReceiveResponse() {
                    Logger.writeToFile("loginWithoutUser realizado correctamente");
                    if (RedCLSMerchantConfigurationManager.preferences != null) {
                        RedCLSMerchantConfigurationManager.preferences.clear();
                    }

                }
            });
            return response;
        } catch (Exception e) {
            response = new RedCLSLoginTransLoginResponse(context, RedCLSErrorCodes.getExceptionFromCode(1056, "No se ha realizado una solicitud de acceso o esta ha sido erronea"));
            return response;
        }
    }

    public static boolean recordarPassword(Context context, String usuario) {
        RedCLSMerchantConfigurationManager.context = context;

        try {
            RedCLSiTPVPCConection conection = new RedCLSiTPVPCConection(ServiceUrls.recordarPasswordUrl(), ServiceUrls.namespaceUrl().toString());
            // JSONObject.quote wraps and escapes the user name, so ab"c is sent as
            // {"data":{"usuario":"ab\"c"}}.
            String petition = "{\"data\":{\"usuario\":" + JSONObject.quote(usuario) + "}}";
            Log.d("peticion recordar pass", petition);
            boolean result = conection.peticionTPVPCRecordarDatos(ServiceUrls.recordarPasswordUrl(), petition);
            return result;
        } catch (RedCLSProcesoErroneoException e) {
            Log.e("RedCLSMerchantConfigurationManager", e.getMsgReturn());
            return false;
        }
    }

    /**
     * Works only when the stored state is SOLICITUD_ENVIADA. In any other state, or when the
     * stored result is not valid JSON, it returns a 1056 error response.
     */
    public static RedCLSLoginTransLoginResponse setActivationCode(String code, Context context) {
        RedCLSMerchantConfigurationManager.context = context;
        initPreferences(context);
        String saData = preferences.getSAData();
        Gson gson = new Gson();
        if (getCurrentLoginTransState(context) == LoginTransState.SOLICITUD_ENVIADA) {
            activationCode = code.trim();
            // Needs request data saved earlier by solicitudAcceso or autoLogin.
            RedCLSLoginTransSolicitudAccesoData solicitudData = gson.fromJson(saData, RedCLSLoginTransSolicitudAccesoData.class);
            RedCLSLoginTransDeviceActivationData activationData = new RedCLSLoginTransDeviceActivationData();
            activationData.setFuc(solicitudData.getFuc());
            activationData.setTerminal(solicitudData.getTerminal());
            activationData.setTipo(solicitudData.getTipo());
            activationData.setIdDisp(solicitudData.getIdDisp());
            activationData.setSo(solicitudData.getSO());
            activationData.setBundle(solicitudData.getBundle());
            activationData.setVersionLib(solicitudData.getVersionLib());
            activationData.setVersionApp(solicitudData.getVersionApp());
            // The stored request code must be numeric text, because parseLong reads it.
            activationData.setIdSolicitud(Long.parseLong(preferences.getCS()));
            activationData.setTimestamp(System.currentTimeMillis());
            // onFail stores the error as JSON in the same LT response slot that is read right
            // after this call.
            LoginTransTasks.sendDeviceActivation(context, activationData, new ListenerLoginTrans() {
                public void onFail(RedCLSProcesoErroneoException e) {
                    RedCLSMerchantConfigurationManager.initPreferences(RedCLSMerchantConfigurationManager.context);
                    String errorJson = (new RedCLSLoginTransLoginResponse(RedCLSMerchantConfigurationManager.context, e)).getJSonFronDataError().toString();
                    RedCLSMerchantConfigurationManager.preferences.saveLTResponse(errorJson);
                }

                public void onReceiveResponse() {
                }
            });
            // Read straight after sendDeviceActivation returns, so the result depends on that
            // call, or its onFail, having stored the outcome by this point.
            String ltResponse = preferences.getLtresponse();

            JSONObject object;
            try {
                object = new JSONObject(ltResponse);
                RedCLSLoginTransLoginResponse response = new RedCLSLoginTransLoginResponse(object, context);
                return response;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return new RedCLSLoginTransLoginResponse(context, RedCLSErrorCodes.getExceptionFromCode(1056, "No se ha realizado una solicitud de acceso o esta ha sido erronea"));
    }

    /**
     * Delegates the access request, then stores the request data as JSON and the returned request
     * code; setActivationCode later reads both.
     */
    public static RedCLSLoginTransSolicitudAccesoResponse solicitudAcceso(Context context, RedCLSLoginTransSolicitudAccesoData data) {
        RedCLSMerchantConfigurationManager.context = context;
        initPreferences(context);
        RedCLSLoginTransSolicitudAccesoResponse response = RedCLSEnrollmentLibrary.solicitudAccesoSSM(context, data);

        // Any exception while storing is logged and swallowed, and the response is returned either
        // way.
        try {
            String json = (new Gson()).toJson(data);
            Logger.writeToFile("saveSAData solicitudAcceso " + json + " - " + data.toString());
            preferences.saveSAData(json);
            preferences.saveCS(response.getCodSolicitud());
        } catch (Exception e) {
            Logger.writeToFile("Exception saveSAData solicitudAcceso: " + e.getLocalizedMessage());
        }

        return response;
    }
}
