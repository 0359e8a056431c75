/*
 * Sends the three CrediTPV loan operations (simulation, query and contracting) to the server using
 * one shared pattern. The data object produces the request XML, RedCLSiTPVPCConection posts it to
 * the environment's endpoint under the operation name, and the reply XML is handed to the matching
 * response class for parsing. Only RedCLSProcesoErroneoException is caught, and it becomes an
 * error response instead of being thrown; other exceptions reach the caller.
 */
package es.lorlavan.paysys.Operative.Managers.creditpv;

import android.content.Context;
import android.util.Log;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCConection;

/**
 * Has no state; every method is static and the endpoint is read from configuration on each call.
 */
public class RedCLSCrediTPVManager {

    /**
     * Realiza la operacion de simulacion de prestamo
     */
    public static RedCLSCrediTPVSimulacionResponse simulacionPrestamo(Context context,  RedCLSCrediTPVSimulacionData data){

        RedCLSCrediTPVSimulacionResponse response;
        try {
            // Obtenemos el data XML para la petición y hacemos el post
            String XMLRequest = data.generateXML(context);
            // getEndpoint is evaluated twice per call, once for the connection and once for the
            // request, so both use the same environment unless configuration changes in between;
            // the last argument names the remote operation.
            String XMLResponse = new RedCLSiTPVPCConection(getEndpoint(), "http://webservices.tpvpc.gateway.example/").peticionCrediTPV(getEndpoint(),XMLRequest,"simulacionPrestamo");
            response = new RedCLSCrediTPVSimulacionResponse(XMLResponse);

        }catch (RedCLSProcesoErroneoException procesoErroneo){
            response = new RedCLSCrediTPVSimulacionResponse(procesoErroneo);
        }
        return response;
    }

    /**
     * Realiza la operacion de consulta de prestamo
     */
    public static RedCLSCrediTPVConsultaResponse consultaPrestamo(Context context, RedCLSCrediTPVConsultaData data){

        RedCLSCrediTPVConsultaResponse response;
        try {
            // Obtenemos el data XML para la petición y hacemos el post
            String XMLRequest = data.generateXML(context);
            String XMLResponse = new RedCLSiTPVPCConection(getEndpoint(), "http://webservices.tpvpc.gateway.example/").peticionCrediTPV(getEndpoint(),XMLRequest,"consultaPrestamo");
            // Only this operation logs its raw reply, at debug level.
            Log.d("respuesta consultacredi", ""+XMLResponse);
            response = new RedCLSCrediTPVConsultaResponse(XMLResponse);

        }catch (RedCLSProcesoErroneoException procesoErroneo){
            response = new RedCLSCrediTPVConsultaResponse(procesoErroneo);
        }
        return response;
    }

    /**
     * Realiza la operacion de contratacion de prestamo
     */
    public static RedCLSCrediTPVContratacionResponse contratacionPrestamo(Context context, RedCLSCrediTPVContratacionData data){

        RedCLSCrediTPVContratacionResponse response;
        try {
            // Obtenemos el data XML para la petición y hacemos el post
            String XMLRequest = data.generateXML(context);
            String XMLResponse = new RedCLSiTPVPCConection(getEndpoint(), "http://webservices.tpvpc.gateway.example/").peticionCrediTPV(getEndpoint(),XMLRequest,"contratacionPrestamo");
            response = new RedCLSCrediTPVContratacionResponse(XMLResponse);

        }catch (RedCLSProcesoErroneoException procesoErroneo){
            response = new RedCLSCrediTPVContratacionResponse(procesoErroneo);
        }
        return response;
    }

    /**
     * Devuelve el endpoint dependiendo del entorno configurado
     */
    private static String getEndpoint(){
        // The initial value is always overwritten below. Environment 0 selects the first host, 1
        // and 3 share the host on port 27443, and any other value, 2 for example, falls through to
        // the last host.
        String result = "https://tpvpc-i.gateway.example:27443/TPV_PC/services/SerClsWSCreditTPV";
        if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
            result = "https://sis-d.gateway.example/TPV_PC/services/SerClsWSCreditTPV";
        }else if (RedCLSConfigurationLibrary.getiEntorno() == 1 || RedCLSConfigurationLibrary.getiEntorno() == 3) {
            result = "https://tpvpc-i.gateway.example:27443/TPV_PC/services/SerClsWSCreditTPV";
        }else {
            result = "https://tpvpc.gateway.example/TPV_PC/services/SerClsWSCreditTPV";
        }
        return result;
    }

}
