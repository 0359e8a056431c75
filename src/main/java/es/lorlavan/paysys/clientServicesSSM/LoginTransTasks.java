/*
 * Runs the transparent login chain against the server. sendACK confirms a request and, on success,
 * calls sendSesion; that method requests a session id and header, stores them in LTPreferences and
 * then calls sendLogin. sendLogin either rebuilds a stored login response or sends an encrypted
 * login request, then decrypts and stores the answer and marks the state as code activated.
 * Outcomes reach the caller through the listener's onReceiveResponse or onFail, and the latest
 * error sits in one static field shared by every call. sendDeviceActivation is a separate one-step
 * request that is reported the same way.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransDeviceActivationData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransDeviceActivationResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginEncriptedResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransPetAckData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.SessionResponse;
import es.lorlavan.paysys.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("StaticFieldLeak")
public class LoginTransTasks {

    /**
     * Holds the last error built by any method and is only ever overwritten. So the fallback
     * return in sendLogin can hand back an error left by an earlier call, or null.
     */
    private static RedCLSProcesoErroneoException exception = null;

    private LoginTransTasks(){}

    /**
     *
     * @param context contexto
     * @param pet objeto para la petici\u00f3n
     * @param listener listener
     */
    static void sendACK(Context context, RedCLSLoginTransPetAckData pet, ListenerLoginTrans listener) {
        ResponseData response = RedCLSMainClientService.sendACK(context, pet);
        // Code 0 means the ACK was accepted; the login response that sendSesion returns is not
        // used here.
        if (response.getCode() == 0){
            sendSesion(context, listener);
        } else {
            exception = RedCLSErrorCodes.getExceptionFromCode(response.getCode(), response.getDesc());
            listener.onFail(exception);
        }
    }

    public static void sendDeviceActivation(Context context, RedCLSLoginTransDeviceActivationData data, ListenerLoginTrans listener) {
        Logger.writeToFile("petici\u00f3n activaci\u00f3n dispositivo");
        // The listener is also handed to the library call. On code 0, onReceiveResponse fires;
        // otherwise the code and description are mapped to an exception for onFail.
        RedCLSLoginTransDeviceActivationResponse response = RedCLSEnrollmentLibrary.peticionDeviceActivation(context, data, listener);
        if (response.getCode() == 0) {
            Logger.writeToFile("Activaci\u00f3n dispositivo correcta");
            listener.onReceiveResponse();
        } else {
            Logger.writeToFile("Activaci\u00f3n dispositivo err\u00f3nea");
            exception = RedCLSErrorCodes.getExceptionFromCode(response.getCode(), response.getDesc());
            listener.onFail(exception);
        }
    }

    private static RedCLSLoginTransLoginResponse sendLogin(Context context, ListenerLoginTrans listener) {
        LTPreferences instance = LTPreferences.getInstance(context);
        Logger.writeToFile("Petici\u00f3n sendLogin");
        // Comprobar si ya hay credenciales
        if (instance.getCipher() == null) {
            SharedPreferences preferences = context.getSharedPreferences("LoginTrans", Context.MODE_PRIVATE);
            String responseStr = preferences.getString("RedCLSLoginTransLoginResponse", null);
            if (responseStr != null) {
                try {
                    JSONObject response = new JSONObject(responseStr);
                    return new RedCLSLoginTransLoginResponse(response, context);
                } catch (JSONException e) {
                    exception = RedCLSErrorCodes.getExceptionFromCode(1008, "Petici\u00f3n no v\u00e1lida");
                    Logger.writeToFile("Respuesta login sin credenciales err\u00f3nea");
                    listener.onFail(exception);
                    return new RedCLSLoginTransLoginResponse(context, exception);
                }
            }
        } else {
            // The request carries the stored terminal id and the current time in milliseconds.
            RedCLSLoginTransLoginData data = new RedCLSLoginTransLoginData();
            data.setIdTerm(instance.getIDTerm());
            data.setTimestamp(System.currentTimeMillis());
            // Hacer petici\u00f3n de login
            String sesion;
            try {
                // sendLogin is reached only through sendSesion, which has just stored the session
                // id and header read here.
                sesion = instance.getSesion();
                RedCLSLoginTransLoginEncriptedResponse response = RedCLSEnrollmentLibrary.sendLogin(RedCLSMerchantConfigurationManager.context, data, sesion, listener);
                // A response without an encrypted message sets a 1008 error but skips onFail, and
                // execution reaches the fallback return.
                if (response != null && response.getEncriptedMessage() == null) {
                    Logger.writeToFile("Respuesta login sin credenciales err\u00f3nea");
                    exception = RedCLSErrorCodes.getExceptionFromCode(1008, "La respuesta del servidor contiene un error");
                } else {
                    // Descifrar
                    assert response != null;

                    String encri = response.getEncriptedMessage();

                    // Decryption uses the stored sign and the SHA-256 hash of the same session id
                    // sent with the request. A null result is reported as a 1008 failure.
                    String hashedSesion = CifradoUtil.sha256(sesion);
                    String descifrado = CifradoUtil.decryptMobileMessage(encri, instance.getSign(), hashedSesion);
                    if (descifrado != null) {
                        Log.d("mensaje descifrado", "longitud " + descifrado.length());
                        JSONObject responseDescifrada = new JSONObject(descifrado);
                        RedCLSLoginTransLoginResponse loginTransLoginResponse = new RedCLSLoginTransLoginResponse(responseDescifrada, context);
                        loginTransLoginResponse.setJsession(instance.getSesionHeader());
                        // Guardar la respuesta descifrada para sacar en local las credenciales
                        instance.saveLTResponse(descifrado);
                        // Poner el d\u00edgito de control a 0
                        instance.saveControlDigit(0);
                        // The decrypted response and the zero control digit are already saved when
                        // this code is checked, so they remain even when the server reports an
                        // error.
                        if (loginTransLoginResponse.getCode().intValue() != 0) {
                            Logger.writeToFile("Respuesta login sin credenciales err\u00f3nea");
                            exception = RedCLSErrorCodes.getExceptionFromCode(loginTransLoginResponse.getCode(), loginTransLoginResponse.getDesc());
                            listener.onFail(exception);
                            return new RedCLSLoginTransLoginResponse(context, exception);
                        } else {
                            Logger.writeToFile("Login sin credenciales activado correctamente");
                            // Guardar estado C\u00f3digo Activado
                            instance.saveLTState(LoginTransState.CODIGO_ACTIVADO.ordinal());
                            listener.onReceiveResponse();
                            return loginTransLoginResponse;
                        }
                    } else {
                        exception = RedCLSErrorCodes.getExceptionFromCode(1008, "Petici\u00f3n no v\u00e1lida");
                        Logger.writeToFile("Respuesta login sin credenciales err\u00f3nea");
                        listener.onFail(exception);
                        return new RedCLSLoginTransLoginResponse(context, exception);
                    }
                }
            } catch (Exception e) {
                Logger.writeToFile("Respuesta login sin credenciales err\u00f3nea");
                exception = RedCLSErrorCodes.getExceptionFromCode(1008, "Petici\u00f3n no v\u00e1lida");
                listener.onFail(exception);
                return new RedCLSLoginTransLoginResponse(context, exception);
            }
        }
        // Reached when no saved response exists or when the encrypted message is missing. It wraps
        // whatever the shared exception field holds at that moment.
        return new RedCLSLoginTransLoginResponse(context, exception);
    }

    public static RedCLSLoginTransLoginResponse sendSesion(Context context, ListenerLoginTrans listener) {
        SessionResponse response = RedCLSMainClientService.sendIDSession(context);
        // Guardar idSession y headerSession en preferencias
        LTPreferences instance = LTPreferences.getInstance(context);
        // The session and header are stored before the code is checked, so they are overwritten
        // even when the session request fails.
        instance.saveSession(response.getSession());
        instance.saveSessionHeader(response.getHeaderSession());
        if (response.getCode() == 0) {
            return sendLogin(context, listener);
        } else{
            exception = RedCLSErrorCodes.getExceptionFromCode(response.getCode(), response.getDesc());
            listener.onFail(exception);
            return new RedCLSLoginTransLoginResponse(context, exception);
        }
    }
}
