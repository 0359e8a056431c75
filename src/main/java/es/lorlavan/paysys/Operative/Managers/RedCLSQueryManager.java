package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.Exceptions.RedCLSCifradoException;
import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSCifradoUtil;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCConection;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCGeneration;
import es.lorlavan.paysys.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Clase RedCLSQueryManager
 * Gestor que ejecuta consultas a lorlavan
 */
public class RedCLSQueryManager {
    /**
     * Constructor
     */
    private RedCLSQueryManager() {
    }

    /**
     * Metodo sendQuery
     * Metodo privado que ejecuta una peticion de consulta a Lorlavan (fecha o importe)
     *
     * @param queryData datos de consulta
     * @param typeQuery forma de la consulta
     * @return La respuesta de la consulta
     */
    private static RedCLSDateQueryResponse sendQuery(final Context context, final RedCLSQueryData queryData, final int typeQuery) {
        RedCLSDateQueryResponse queryResponse;
        try {
            RedCLSiTPVPCConection connection = new RedCLSiTPVPCConection(ServiceUrls.consultaUrl(), ServiceUrls.namespaceUrl().toString());
            queryData.setType(typeQuery);
            Logger.writeToFile("peticion consulta fechas: " + queryData.generateXML(context));
            String auxResponse = connection.peticionTPVPCConsulta(ServiceUrls.consultaUrl(), queryData.generateXML(context));
            queryResponse = new RedCLSDateQueryResponse(auxResponse);
            Logger.writeToFile("respuesta consulta fechas: " + auxResponse);
        } catch (RedCLSProcesoErroneoException e) {
            queryResponse = new RedCLSDateQueryResponse();
            Log.e("RedCLSConsultingManager", e.getMsgReturn());
        }
        return queryResponse;
    }

    /**
     * Metodo estatico para cierre de turno
     *
     * @param data datos de configuracion
     * @return el resultado del cierre de turno
     */
    public static boolean cierreTurno(RedCLSTerminalData data) {
        boolean result = false;
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.getDefault());
        String timeStamp = timeStampFormat.format(new Date());
        StringBuilder dataToSign = new StringBuilder(data.getFuc()).append(data.getTerminal()).append((data.getIdTerminalE() != null) ? data.getIdTerminalE() : "").append(timeStamp).append(data.getFirmaUnica()).append(data.getMerchantKey());
        String firma = null;
        try {
            firma = RedCLSCifradoUtil.SHA(dataToSign.toString());
            JSONObject jsonObject = null;
            LinkedHashMap json = new LinkedHashMap();
            json.put("comercio", data.getFuc());
            json.put("terminal", data.getTerminal());
            json.put("idTerminal", (data.getIdTerminalE() != null) ? data.getIdTerminalE() : "");
            json.put("timestamp", timeStamp);
            json.put("firmaUnica", String.valueOf(data.getFirmaUnica()));
            json.put("firma", firma);
            jsonObject = new JSONObject(json);
            Log.e("peticion Cierre turno", jsonObject.toString());
            Logger.writeToFile("peticion cierre turno: " + jsonObject.toString());
            result = RedCLSHttpPetition.sendJson(ServiceUrls.closeTurnUrl(), jsonObject.toString()) == 0;
        } catch (RedCLSCifradoException e) {
            return false;
        }
        return result;
    }

    /**
     * Metodo peticionConsultaFecha
     * Metodo estatico para la consulta de fechas
     *
     * @param queryData Datos de consulta
     * @return Respuesta de la consulta
     */
    public static RedCLSDateQueryResponse peticionConsultaFecha(Context context, final RedCLSQueryData queryData) {
        return sendQuery(context, queryData, 3);
    }

    /**
     * Metodo peticionConsultaRangoImportes
     * Metodo estatico para la consulta de Importes
     *
     * @param queryData Datos de consulta
     * @return Respuesta de la consulta
     */
    public static RedCLSDateQueryResponse peticionConsultaRangoImportes(Context context, final RedCLSQueryData queryData) {
        return sendQuery(context, queryData, 6);
    }

    /**
     * Metodo peticionConsultaRts
     * Metodo estatico para consulta de los Identificador RTS (IdRTS)
     *
     * @param queryData Datos de consulta
     * @return Respuesta de la consulta
     */
    public static RedCLSRtsQueryResponse peticionConsultaRts(Context context, final RedCLSQueryData queryData) {
        RedCLSRtsQueryResponse queryResponse = new RedCLSRtsQueryResponse();
        RedCLSiTPVPCConection connection;
        try {
            connection = new RedCLSiTPVPCConection(ServiceUrls.consultaUrl(), ServiceUrls.namespaceUrl().toString());

            queryData.setType(5);
            Logger.writeToFile("peticion consulta idrts: " + queryData.generateXML(context));
            String auxResponse = connection.peticionTPVPCConsulta(ServiceUrls.consultaUrl(), queryData.generateXML(context));
            auxResponse = RedCLSXmlParser.removeSoapEnvelope(auxResponse);
            queryResponse = new RedCLSRtsQueryResponse(auxResponse);
            Logger.writeToFile("respuesta consulta idrts: " + queryResponse.toString());
        } catch (RedCLSProcesoErroneoException e) {
            Log.e("RedCLSConsultingManager", e.getMsgReturn());
            Log.i("RedCLSConsultingManager", "peticionConsultaRts: petición ha finalizado");
        }
        return queryResponse;
    }

    /**
     * Metodo peticionConsultaTotalesDia
     * Metodo estatico para la consulta de totales de dia
     *
     * @param queryData Datos de consulta
     * @return Respuesta de la consulta
     */
    public static RedCLSTotalsQueryResponse peticionConsultaTotalesDia(Context context, final RedCLSQueryData queryData) {
        RedCLSTotalsQueryResponse queryResponse = new RedCLSTotalsQueryResponse();
        RedCLSiTPVPCConection connection;
        try {
            connection = new RedCLSiTPVPCConection(ServiceUrls.consultaUrl(), ServiceUrls.namespaceUrl().toString());

            queryData.setType(2);
            Logger.writeToFile("peticion consulta totales: " + queryData.generateXML(context));
            String auxResponse = connection.peticionTPVPCConsulta(ServiceUrls.consultaUrl(), queryData.generateXML(context));
            auxResponse = RedCLSXmlParser.removeSoapEnvelope(auxResponse);
            queryResponse = new RedCLSTotalsQueryResponse(auxResponse);
            Logger.writeToFile("respuesta consulta totales: " + queryResponse.toString());
        } catch (RedCLSProcesoErroneoException e) {
            Log.e("RedCLSConsultingManager", e.getMsgReturn());
        }

        return queryResponse;
    }

    /**
     * Metodo queryTicket
     * Metodo estatico para una consulta de boleta extendida
     *
     * @param queryData Datos de consulta
     * @return Respuesta de la consulta
     */
    public static RedCLSQueryTicketCloudResponse queryTicket(RedCLSQueryTicketCloudData queryData) {
        String queryResponse = "";
        RedCLSQueryTicketCloudResponse result;
        try {
            String query = RedCLSiTPVPCGeneration.msgConsultaBoleta(  queryData.getIdRts(),
                    queryData.getTerminalData(),
                    queryData.getTerminalData().terminalKey,
                    queryData.getTerminalData().merchantKey);
            Logger.writeToFile("peticion boleta extendida: " + query);
            queryResponse = new RedCLSiTPVPCConection(ServiceUrls.boletasUrl(), "http://webservices.example/")
                    .peticionConsultaBoleta(
                            ServiceUrls.boletasUrl(),
                            query);
            Logger.writeToFile("xml respuesta boleta extendida: " + queryResponse);
            result = new RedCLSQueryTicketCloudResponse(queryResponse);
            Logger.writeToFile("objeto respuesta boleta extendida: " + result.toString());
        } catch (RedCLSProcesoErroneoException e) {
            result = new RedCLSQueryTicketCloudResponse(e);
        }
        Log.i("RedCLSConsultingManager", "peticionConsultaBoletas: petición ha finalizado");
        return result;
    }

    /**
     * Metodo updateSession
     * Metodo estatico que realiza una peticion para mantener la sesion activa.
     */
    public static void updateSession(Context context) {
        try {
            String data = "";
            String url = "/mantenerSesion";
            String actionId = "mantenerSesion";
            RedCLSHttpPetition.sendHttps(context, MensysUrls.mensysUrl(), url, actionId, data, "");
        } catch (RedCLSServerInaccesibleException e) {
            Log.e("RedCLSConsultingManager", "ERROR, Inaccesible server: 1010", e);
        } catch (RedCLSNoConnectionException e) {
            Log.e("RedCLSConsultingManager", "ERROR, No Connection: 1004", e);
        }
    }
}
