package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCConection;
import es.lorlavan.paysys.logger.Logger;

/**
 * This class manages the preauthorization operations.
 */

public class RedCLSPreautorizationManager {
    public RedCLSPreautorizationManager() {
    }

    /**
     * Realiza el envío de la petición de anulación de preautorización hacia iTPVPC.
     * <p>
     * So, basically, makes the request to cancel an operation to iTPVPC.
     *
     * @param terminalData RedCLSTerminalData instance with the terminal data.
     * @param data         RedCLSTransactionData instance with the transaction data filled.
     * @return A string with the response, or an empty string if the request failed.
     */
    public static String peticionAnulacionPreautorizacion(RedCLSTerminalData terminalData, RedCLSTransactionData data) {
        String msgRetorno;
        String msg;
        // Only RedCLSProcesoErroneoException is caught here; it turns into an empty return string.
        try {
            // Connection data.
            RedCLSiTPVPCConection conection = new RedCLSiTPVPCConection(ServiceUrls.wsdlUrl(), "http://webservices.tpvpc.example/");

            // Prepare the request.
            msg = conection.msgAnulacion(6, terminalData, data);
            Log.d("peticion tpvpc", msg);
            Logger.writeToFile("peticion anulacion preautorizacion: " + msg);

            // Make the request.
            String respuesta = conection.peticionAnulacion(ServiceUrls.wsdlUrl(), msg);
            // If the reply has a "mensaje" field, only that field is returned; otherwise the whole
            // raw reply is returned.
            if (respuesta.contains("mensaje"))
                msgRetorno = RedCLSXmlParser.parserCampoRespuesta(respuesta, "mensaje");
            else
                msgRetorno = respuesta;
            Log.d("respuesta tpvpc", respuesta);
            Logger.writeToFile("respuesta anulacion preautorizacion: " + msgRetorno);
            return msgRetorno;
        } catch (RedCLSProcesoErroneoException pe) {
            Log.e("RedCLSPreautorizationManager", pe.getMsgReturn());
            // Callers cannot tell a failed request from an empty reply; both give "".
            return "";
        }
    }

    /**
     * This method makes the preauthorization confirmation request.
     *
     * @param context The Activity's context.
     * @param data    The request's data.
     * @return The confirmation response.
     */
    public static RedCLSConfirmationResponse peticionConfirmacion(Context context, RedCLSConfirmationData data) {
        // Starts as an empty response so a failed request still returns a non-null object.
        RedCLSConfirmationResponse msgRetorno = new RedCLSConfirmationResponse("");
        try {
            Logger.writeToFile("peticion confirmacion preautorizacion: " + data.generateXML(context));
            RedCLSiTPVPCConection conection = new RedCLSiTPVPCConection(ServiceUrls.wsdlUrl(), "http://webservices.tpvpc.example/");
            // The SOAP envelope is removed before parsing, so RedCLSConfirmationResponse gets only
            // the body.
            msgRetorno = new RedCLSConfirmationResponse(RedCLSXmlParser.removeSoapEnvelope(conection.peticionConfirmacion(ServiceUrls.wsdlUrl(), data.generateXML(context))));
            Log.d("respuesta tpvpc", msgRetorno.toString());
            Logger.writeToFile("respuesta confirmacion preautorizacion: " + msgRetorno.toString());
        } catch (RedCLSProcesoErroneoException pe) {
            Log.e("RedCLSPreautorizationManager", pe.getMsgReturn());
        }
        return msgRetorno;
    }

    /**
     * Realiza el envío de la petición de reemplazo de preautorización hacia iTPVPC.
     * <p>
     * So, basically, makes the request to replace an operation in iTPVPC.
     *
     * @param msgNewAmount New amount to assign to the operation.
     * @param terminalData RedCLSTerminalData instance with the terminal data.
     * @param data         RedCLSTransactionData instance with the transaction data.
     * @return A string with the response.
     */
    public static String peticionReemplazoPreautorizacion(String msgNewAmount, RedCLSTerminalData terminalData, RedCLSTransactionData data) {
        String msg;
        // Stays null if the request fails, so callers of this method get null rather than "" on
        // error.
        String msgRetorno = null;
        try {
            //Datos de conexion
            RedCLSiTPVPCConection conection = new RedCLSiTPVPCConection(ServiceUrls.wsdlUrl(), "http://webservices.tpvpc.example/");

            //Construir mensaje de Reemplazo
            msg = conection.msgAnulacion(3, data.getIdentifierRTS(), data.getOrder(), terminalData, msgNewAmount, "" + data.getCurrency(), data.getInvoice());
            Log.d("peticion tpvpc", msg);
            Logger.writeToFile("peticion reemplazo preautorizacion: " + msg);

            //Llamada
            msgRetorno = conection.peticionAnulacion(ServiceUrls.wsdlUrl(), msg);
            Log.d("respuesta tpvpc", msgRetorno);
            Logger.writeToFile("respuesta reemplazo preautorizacion: " + msgRetorno);
        } catch (RedCLSProcesoErroneoException pe) {
            Log.e("RedCLSPreautorizationManager", pe.getMsgReturn());
        }
        return msgRetorno;
    }
}
