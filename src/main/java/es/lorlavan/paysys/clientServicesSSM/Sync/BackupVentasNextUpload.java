/*
 * Uploads locally stored pending sales to the server one at a time on a background thread, then
 * reports one combined response to a callback. ejecutar stores the terminal data, an earlier
 * response and a copy of the pending list in fields, then starts the task. doInBackground seeds a
 * result from the earlier response. For each sale it validates the sale, posts it as JSON over
 * HTTPS and reads the reply. On success it replaces the local record with the server's version and
 * appends that version to the result. The first failure ends the loop and returns the result with
 * that failure's code and description, and onPostExecute passes the result to the stored callback.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.clientServicesSSM.RedCLSBackupProductsCallback;
import es.lorlavan.paysys.clientServicesSSM.RedCLSClientServicesSSMUtils;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataProductoVenta;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaAltaVentaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.Ventas;
import es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB.VentasDAO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * The single Context parameter is read as params[0], both to open the DAO and to build each upload
 * request.
 */
public class BackupVentasNextUpload extends AsyncTask<Context, Void, RespuestaAltaVentaDTO> {

    public final static String TAG = "BackupVentasNextUpload";

    /**
     * Supplies the fuc written into the result, passed to every upload request and used when
     * syncing to the DAO.
     */
    private RedCLSTerminalData gTerminalData;
    /**
     * Private copy of the pending sales, set by ejecutar; doInBackground reads it without a null
     * check, so the task must be started through ejecutar.
     */
    private List<Ventas> glist_nextGestiones;
    /**
     * Earlier response whose id, code, description and sales carry over into the new result; when
     * null, the result starts fresh with code 0.
     */
    private RespuestaAltaVentaDTO gContestacionFinal;
    /**
     * Receives the final result in onPostExecute, with null as the second argument.
     */
    private RedCLSBackupProductsCallback.UploadLocalVentasForMerchan gReturn;

    @Override
    protected RespuestaAltaVentaDTO doInBackground(Context... params) {
        Log.i(TAG, "doInBackground");
        // Built up across the loop and returned from every exit, early or not, so the callback
        // always gets a result object.
        RespuestaAltaVentaDTO RespuestaAltaVentaDTO = new RespuestaAltaVentaDTO();

        RespuestaAltaVentaDTO.fuc = gTerminalData.getFuc();

        // The earlier response's code and description stand unless a later step overwrites them.
        if (gContestacionFinal != null) {
            RespuestaAltaVentaDTO.setIdVenta(gContestacionFinal.getIdVenta());
            RespuestaAltaVentaDTO.setRespCode(gContestacionFinal.getRespCode());
            RespuestaAltaVentaDTO.setRespDesc(gContestacionFinal.getRespDesc());

            // A null list is replaced by a new empty one, and a non-empty list is copied in entry
            // by entry through registrarOperacionVenta. An empty list is set as it is.
            List<Ventas> tgestiones = gContestacionFinal.getOperacionesVentas();
            if (tgestiones == null) {
                tgestiones = new ArrayList<Ventas>();
                RespuestaAltaVentaDTO.setOperacionesVentas(tgestiones);
            } else if (!tgestiones.isEmpty()) {
                for (int i = 0; i < tgestiones.size(); i++) {
                    RespuestaAltaVentaDTO.registrarOperacionVenta(tgestiones.get(i));
                }
            } else {
                RespuestaAltaVentaDTO.setOperacionesVentas(tgestiones);
            }
        } else {
            // Code 0 and this completion message remain the final answer only if every pending
            // sale uploads without error.
            RespuestaAltaVentaDTO.setRespCode(0);
            RespuestaAltaVentaDTO.setRespDesc("Cloud-AltaVentas:Procesamiento de operaciones pendientes completado");

            List<Ventas> tgestiones = new ArrayList<Ventas>();
            RespuestaAltaVentaDTO.setOperacionesVentas(tgestiones);
        }

        // With nothing pending, the seeded result goes back without opening the DAO.
        if (glist_nextGestiones.isEmpty()) {
            return RespuestaAltaVentaDTO;
        }

        //inicializo gestion DAO.
        VentasDAO gestionDAO = new VentasDAO(params[0]);

        // Operations are numbered from 1 in messages, so a failure on the third sale reads
        // "Operación-3: ...".
        for (int i = 0; i < glist_nextGestiones.size(); i++) {

            Ventas nextGestion = glist_nextGestiones.get(i);
            Log.i(TAG, "nextGestion.daoid = " + nextGestion.daoid);
            // definición BackupException
            BackupException error = null;

            // These values are captured before the request so they can be copied back onto the
            // sale the server returns.
            String fuc = nextGestion.getFuc();
            int part = nextGestion.getPart();
            int terminal = nextGestion.getTerminal();
            String order = nextGestion.getOrder();
            int tipo = nextGestion.getTipo();
            Date dateFechaVenta = nextGestion.dateFechaVenta;
            String estado = nextGestion.getEstado();
            String sistema_procesa = nextGestion.getSistema_procesa();
            int moneda = nextGestion.getMoneda();
            double importe_inicial = nextGestion.getImporte_inicial();
            double importe_sinIva = nextGestion.getImporte_sinIva();
            double descuento = nextGestion.getDescuento();
            double importe_propina = nextGestion.getImporte_propina();
            double importe_final = nextGestion.getImporte_final();
            double latitud = nextGestion.getLatitud();
            double longitud = nextGestion.getLongitud();

            // A fresh list means the request always gets a non-null product list, empty when the
            // sale has none.
            List<DataProductoVenta> productos = new ArrayList<DataProductoVenta>();
            if (nextGestion.getProductos() != null && !nextGestion.getProductos().isEmpty()) {
                productos.addAll(nextGestion.getProductos());
            }

            // Only the first character of estado and sistema_procesa is sent, and the sale date is
            // sent as epoch milliseconds. The fuc comes from the terminal data, not from the sale.
            RedCLSAltaVentaDTO redCLSAltaVentaDTO = new RedCLSAltaVentaDTO(params[0], gTerminalData, gTerminalData.getFuc(), terminal, order,
                    tipo, dateFechaVenta.getTime(), estado.charAt(0), sistema_procesa.charAt(0), moneda,
                    importe_inicial, importe_sinIva, descuento, importe_propina, importe_final, latitud, longitud, productos);


            // A sale that fails validation is still deleted from the DAO before the loop stops, so
            // it is not retried by a later run.
            error = redCLSAltaVentaDTO.errorIsParametersValid();
            if (error != null) {
                String mensaje = "";
                // A null return from deleteRecordWithIndauto is what this code logs as a completed
                // forced delete.
                if (gestionDAO.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                    Log.i(TAG, "Operación-" + (i + 1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid);
                }

                RespuestaAltaVentaDTO.setRespCode(error.getErrorCode());
                mensaje = mensaje.concat("Operación-" + (i + 1) + ": " + error.getMsgReturn());
                RespuestaAltaVentaDTO.setRespDesc(mensaje);

                return RespuestaAltaVentaDTO;
            }

            Log.i(TAG, "BackupHttpPetition().ejecutar(ALTA_VENTA)");
            Gson gson = new Gson();
            HttpResponse response;
            try {
                // The static context on the configuration manager is set before sending; this is
                // state shared with other code that reads that field.
                RedCLSMerchantConfigurationManager.context=redCLSAltaVentaDTO.getContext();
                // Gson serialises the sale DTO; generateJSON then wraps it, and the result is sent
                // as the form parameter "datoEntrada".
                String datoEntrada = gson.toJson(redCLSAltaVentaDTO.getAltaVentaDTO());
                Log.i(TAG, "ALTA_VENTA::" + datoEntrada);
                Log.i(TAG, "ALTA_VENTA::" + redCLSAltaVentaDTO.generateJSON(datoEntrada));
                response = RedCLSHttpPetition.sendHttps(redCLSAltaVentaDTO.getContext(), RedCLSClientServicesSSMUtils.dameURLAltaVenta(), null, "datoEntrada", redCLSAltaVentaDTO.generateJSON(datoEntrada), null);
            } catch (RedCLSServerInaccesibleException rsie) {
                Log.i(TAG, "doInBackground::RedCLSServerInaccesibleException");
                RespuestaAltaVentaDTO.setRespCode(1010);
                String mensaje = "Operación-" + (i + 1) + ( ": ERROR: Inaccesible server");
                RespuestaAltaVentaDTO.setRespDesc(mensaje);
                return RespuestaAltaVentaDTO;
            } catch (RedCLSNoConnectionException rsic) {
                Log.i(TAG, "doInBackground::RedCLSNoConnectionException");
                RespuestaAltaVentaDTO.setRespCode(1004);
                String mensaje = "Operación-" + (i + 1) + ( ": ERROR: No Connection");
                RespuestaAltaVentaDTO.setRespDesc(mensaje);
                return RespuestaAltaVentaDTO;
            } catch (Exception e) {
                Log.i(TAG, "doInBackground::Exception");
                RespuestaAltaVentaDTO.setRespCode(1008);
                String mensaje = "Operación-" + (i + 1) + ( ": ERROR: " + e.getMessage());
                RespuestaAltaVentaDTO.setRespDesc(mensaje);
                return RespuestaAltaVentaDTO;
            }

            if (response != null) {
                // captura la session del response en caso de que exista
                for (Header header : response.getAllHeaders())  {
                    if (header.getName().equals("Set-Cookie")){
                        BackupCommonUtils.setSession(header.getValue());
                        break;
                    }
                }

                int responseStatusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 gives code 1008; for example, a 500 reply yields
                // "Operación-1: ERROR: HTTP:statusLine:statusCode=500". The local record is kept.
                if (responseStatusCode != 200) {
                    Log.i(TAG, "doInBackground::response.getStatusLine().getStatusCode() <> 200");
                    String mensaje = "Operación-" + (i + 1) + (": ERROR: HTTP:statusLine:statusCode=" + responseStatusCode);

                    RespuestaAltaVentaDTO.setRespCode(1008);
                    RespuestaAltaVentaDTO.setRespDesc(mensaje);
                    return RespuestaAltaVentaDTO;
                }

                Log.i(TAG, "doInBackground::response.getStatusLine().getStatusCode() == 200");

                ByteBuffer responseBytesByffer = null;
                try {
                    // lectura completa del cuerpo de la respuesta
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The whole body is read into memory in 1024-byte chunks before it is parsed.
                    byte[] buffer = new byte[1024];
                    int len;
                    InputStream is = response.getEntity().getContent();

                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }

                    responseBytesByffer = ByteBuffer.wrap(baos.toByteArray());

                } catch (IOException e) {
                    RespuestaAltaVentaDTO.setRespCode(1008);
                    String mensaje = "Operación-" + (i + 1) + (": ERROR: Response from server = null.");
                    RespuestaAltaVentaDTO.setRespDesc(mensaje);
                }

                if (responseBytesByffer != null) {
                    RedCLSRespuestaAltaVentaDTO redCLSRespuestaAltaVentaDTO = new RedCLSRespuestaAltaVentaDTO();
                    // setupFromServerResponse returns null when the body parses; otherwise its
                    // BackupException's code and message become the result, and the record is
                    // deleted.
                    error = redCLSRespuestaAltaVentaDTO.setupFromServerResponse(responseBytesByffer);

                    if (error != null) {
                        if (gestionDAO.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                            Log.i(TAG, "Operación-" + (i + 1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid);
                        }

                        RespuestaAltaVentaDTO.setRespCode(error.getErrorCode());
                        RespuestaAltaVentaDTO.setRespDesc(error.getMsgReturn());
                        return RespuestaAltaVentaDTO;
                    } else {
                        Ventas gestionJSON = redCLSRespuestaAltaVentaDTO.getVenta();

                        // A parsed reply without a sale is treated as an indeterminate error, and
                        // the local record is deleted.
                        if (gestionJSON == null) {
                            if (gestionDAO.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                                Log.i(TAG, "Operación-" + (i + 1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid);
                            }
                            RespuestaAltaVentaDTO.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                            RespuestaAltaVentaDTO.setRespDesc("Cloud-AltaVentas:Procesamiento de operaciones pendientes no completado");

                            return RespuestaAltaVentaDTO;
                        }

                        // idVenta in the result always reflects the most recently uploaded sale.
                        RespuestaAltaVentaDTO.setIdVenta(gestionJSON.getIdVenta());
                        // The server's sale object keeps its own id, but its other fields are
                        // overwritten with the values recorded on the device.
                        gestionJSON.setFuc(fuc);
                        gestionJSON.setPart(part);
                        gestionJSON.setTerminal(terminal);
                        gestionJSON.setOrder(order);
                        gestionJSON.setTipo(tipo);
                        gestionJSON.setFechaVenta(nextGestion.getFechaVenta());
                        gestionJSON.setEstado(estado);
                        gestionJSON.setSistema_procesa(sistema_procesa);
                        gestionJSON.setMoneda(moneda);
                        gestionJSON.setImporte_inicial(importe_inicial);
                        gestionJSON.setImporte_sinIva(importe_sinIva);
                        gestionJSON.setDescuento(descuento);
                        gestionJSON.setImporte_propina(importe_propina);
                        gestionJSON.setImporte_final(importe_final);
                        gestionJSON.setIpOperacion(nextGestion.getIpOperacion());
                        gestionJSON.setLatitud(latitud);
                        gestionJSON.setLongitud(longitud);
                        // A new Date object is built from the original time, so the stored sale
                        // does not share the Date instance of the pending record.
                        gestionJSON.dateFechaVenta = new Date(nextGestion.dateFechaVenta.getTime());
                        gestionJSON.serialProductosventa = nextGestion.serialProductosventa;
                        gestionJSON.setProductos(nextGestion.getProductos());
                        // The pending record is deleted before the server's version is inserted,
                        // so the sale appears in the DAO once, under a new row.
                        if (gestionDAO.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                            Log.i(TAG, "Operación-" + (i + 1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid);
                        }

                        // daoid and flagLogica are set to 0 only for the insert. Afterwards they
                        // are set to the original daoid and 1, so the copy registered in the
                        // result carries the pending record's id.
                        gestionJSON.daoid = 0;
                        gestionJSON.flagLogica = 0;
                        if (gestionDAO.syncToDaoWithVenta(gestionJSON, gTerminalData.getFuc()) == null) {
                            Log.i(TAG, "Operación-" + (i + 1) + ": Se ha sincronizado en DAO con el nuevo registro de alta");
                        }
                        gestionJSON.daoid = nextGestion.daoid;
                        gestionJSON.flagLogica = 1;

                        // A non-zero server code stops the loop after the local record has already
                        // been replaced.
                        if (redCLSRespuestaAltaVentaDTO.getRespCode() != 0) {
                            RespuestaAltaVentaDTO.setRespCode(redCLSRespuestaAltaVentaDTO.getRespCode());
                            RespuestaAltaVentaDTO.setRespDesc("Cloud-AltaVentas:Procesamiento de operaciones pendientes no completado");
                            return RespuestaAltaVentaDTO;
                        }

                        // Appended only after both the DAO swap and a zero server code.
                        RespuestaAltaVentaDTO.registrarOperacionVenta(gestionJSON);
                    }
                } else {
                    // Reached when reading the body failed; the record is deleted and the
                    // indeterminate error code is used.
                    if (gestionDAO.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                        Log.i(TAG, "Operación-" + (i + 1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid);
                    }
                    RespuestaAltaVentaDTO.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                    String mensaje = "Operación-" + (i + 1) + (": Error procesando datos del servidor");
                    RespuestaAltaVentaDTO.setRespDesc(mensaje);
                    return RespuestaAltaVentaDTO;
                }
            } else {
                // A null response gives code 1008, and the local record is kept.
                Log.i(TAG, "doInBackground::response == null");
                RespuestaAltaVentaDTO.setRespCode(1008);
                String mensaje = "Operación-" + (i + 1) + (": ERROR: Response from server = null" );
                RespuestaAltaVentaDTO.setRespDesc(mensaje);
                return RespuestaAltaVentaDTO;
            }
        }

        // Every pending sale was uploaded; the result still holds the seeded code and the id of
        // the last sale.
        return RespuestaAltaVentaDTO;
    }

    // ejecutar un procedimiento en backGround.
    public void ejecutar(final Context mainContext, final RedCLSTerminalData pTerminalData, final RespuestaAltaVentaDTO resultado, final List<Ventas> pnextGestiones, final RedCLSBackupProductsCallback.UploadLocalVentasForMerchan pReturn) {
        // These fields must be set before execute, because doInBackground reads them on the worker
        // thread.
        gTerminalData = pTerminalData;
        gContestacionFinal = resultado;
        gReturn = pReturn;

        // Copying the list keeps later changes to the caller's list out of the running task; a
        // null or empty input gives an empty list.
        glist_nextGestiones = new ArrayList<Ventas>();
        if (pnextGestiones != null && !pnextGestiones.isEmpty()) {
            glist_nextGestiones.addAll(pnextGestiones);
        }

        // execute runs doInBackground on a worker thread and then onPostExecute on the main
        // thread.
        this.execute(mainContext);


    }


    /**
     * Runs on the main thread after doInBackground, whichever return path it took.
     */
    @Override
    protected void onPostExecute(RespuestaAltaVentaDTO resultado) {
        Log.i(TAG, "onPostExecute");
        gReturn.withBlock(resultado, null);
    }

}
