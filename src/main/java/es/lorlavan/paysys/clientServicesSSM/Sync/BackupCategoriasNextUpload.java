/*
 * Uploads locally queued category operations, read as DataCategoria records, to the category
 * management service one at a time in the background, and brings the local DAO in line with each
 * server answer. ejecutar must run first: it stores the terminal data, a previous response to
 * build on, the callback and a copy of the operation list, then starts the task. doInBackground
 * processes the list in order and stops at the first failure, recording an error code and a
 * message that names the 1-based operation. The accumulated RespuestaGestionCategoriasDTO is
 * handed to the callback on the main thread.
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
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataCategoria;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaGestionCategoriasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB.DataCategoriasDAO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class BackupCategoriasNextUpload extends AsyncTask<Context, Void, RespuestaGestionCategoriasDTO> {
    public static final String TAG = BackupCategoriasNextUpload.class.getSimpleName();

    /**
     * Set by ejecutar; its fuc goes into the result, each request and the DAO calls.
     */
    private RedCLSTerminalData gTerminalData;
    /**
     * Earlier response to continue from; when null the result starts with code 0 and a completion
     * message.
     */
    private RespuestaGestionCategoriasDTO gContestacionFinal;
    /**
     * Receives the final response in onPostExecute.
     */
    private RedCLSBackupProductsCallback.UploadLocalCategoriasForMerchan gReturn;

    /**
     * Private copy filled by ejecutar, empty rather than null when the caller passes null or an
     * empty list.
     */
    private List<DataCategoria> glist_nextGestiones;

    public BackupCategoriasNextUpload() {
    }

    /**
     * Needs the state set by ejecutar and uses contexts[0] for the DAO and request DTOs. It always
     * returns a response object, whether the list finished or stopped early.
     */
    @Override
    protected RespuestaGestionCategoriasDTO doInBackground(Context... contexts) {

        Log.i(TAG, "doInBackground");
        RespuestaGestionCategoriasDTO wContestacionFinal = new RespuestaGestionCategoriasDTO();
        String wMessage;

        List<DataCategoria> wesList_nextGestiones = null;
        List<DataCategoria> wNextGestiones_ok = null;


        wContestacionFinal.fuc = gTerminalData.getFuc();
        // Code and description carry over from the earlier response. Its operations are
        // re-registered one by one when present, an empty list is reused, and a null list becomes
        // a new empty one.
        if (gContestacionFinal != null) {
            wContestacionFinal.setRespCode(gContestacionFinal.getRespCode());
            wContestacionFinal.setRespDesc(gContestacionFinal.getRespDesc());
            wesList_nextGestiones = gContestacionFinal.getOperacionesCategorias();
            if (wesList_nextGestiones == null) {
                wNextGestiones_ok = new ArrayList<DataCategoria>();
                wContestacionFinal.setOperacionesCategorias(wNextGestiones_ok);
            } else if (!wesList_nextGestiones.isEmpty()) {
                for (int i = 0; i < wesList_nextGestiones.size(); i++) {
                    wContestacionFinal.registrarOperacionCategoria(wesList_nextGestiones.get(i));
                }
            } else {
                wContestacionFinal.setOperacionesCategorias(wesList_nextGestiones);
            }
        } else {
            // The success path below does not set the code or text directly; each failure branch
            // overwrites both.
            wContestacionFinal.setRespCode(0);
            wContestacionFinal.setRespDesc("Cloud-GestiónCategorías:Procesamiento de operaciones pendientes completado");
            wNextGestiones_ok = new ArrayList<DataCategoria>();
            wContestacionFinal.setOperacionesCategorias(wNextGestiones_ok);
        }

        // With nothing pending the loop is skipped and the carried-over or fresh response is
        // returned.
        if (!glist_nextGestiones.isEmpty()) {
            DataCategoriasDAO daoCategorias = new DataCategoriasDAO(contexts[0]);
            DataCategoria nextGestion;
            for (int i = 0; i < glist_nextGestiones.size(); i++) {
                nextGestion = glist_nextGestiones.get(i);
                Log.i(TAG, "nextGestion.daoid = " + nextGestion.daoid);

                // Builds the request from the queued operation's stored fields together with the
                // terminal data and fuc.
                RedCLSGestionCategoriasDTO wGestionCallbackDTO = (new RedCLSGestionCategoriasDTO(contexts[0], gTerminalData, gTerminalData.getFuc(),
                        nextGestion.getBajaLogica(), nextGestion.getIdCategoria(), nextGestion.getCatPadre(), nextGestion.getNombre(), nextGestion.getDescripcion(),
                        nextGestion.getIvaDef(), nextGestion.getCodIdioma(), nextGestion.getCatDef()));
                BackupException wException = wGestionCallbackDTO.errorIsParametersValid();
                if (wException == null) {
                    Log.i(TAG, "BackupHttpPetition().ejecutar(GESTION_CATEGORIAS)");
                    Gson gson = new Gson();
                    String wDatosRespuesta = null;
                    HttpResponse response;
                    try {
                        RedCLSMerchantConfigurationManager.context = wGestionCallbackDTO.getContext();
                        wDatosRespuesta = gson.toJson(wGestionCallbackDTO.getGestionCategoriasDTO());
                        Log.i(TAG, "GESTION_CATEGORIAS::" + wDatosRespuesta);
                        Log.i(TAG, "GESTION_CATEGORIAS::" + wGestionCallbackDTO.generateJSON(wDatosRespuesta));
                        // The JSON produced by generateJSON is sent as the parameter "datoEntrada"
                        // to the category management URL.
                        response = RedCLSHttpPetition.sendHttps(wGestionCallbackDTO.getContext(), RedCLSClientServicesSSMUtils.dameURLGestionCategorias(), null, "datoEntrada", wGestionCallbackDTO.generateJSON(wDatosRespuesta), null);
                    } catch (RedCLSServerInaccesibleException e) {
                        Log.i(TAG, "doInBackground::RedCLSServerInaccesibleException");
                        wContestacionFinal.setRespCode(1010);
                        wMessage = "Operación-" + (i + 1) + ": ERROR: Inaccesible server";
                        wContestacionFinal.setRespDesc(wMessage);
                        break;
                    } catch (RedCLSNoConnectionException e) {
                        Log.i(TAG, "doInBackground::RedCLSNoConnectionException");
                        wContestacionFinal.setRespCode(1004);
                        wMessage = "Operación-" + (i + 1) + ": ERROR: No Connection";
                        wContestacionFinal.setRespDesc(wMessage);
                        break;
                    } catch (Exception e) {
                        Log.i(TAG, "doInBackground::Exception");
                        wContestacionFinal.setRespCode(1008);
                        wMessage = "Operación-" + (i + 1) + ": ERROR: " + e.getMessage();
                        wContestacionFinal.setRespDesc(wMessage);
                        break;
                    }
                    if (response != null) {
                        Header[] headers = response.getAllHeaders();
                        // Only the first Set-Cookie header is passed to
                        // BackupCommonUtils.setSession.
                        for (Header head : headers) {
                            if (head.getName().equals("Set-Cookie")) {
                                BackupCommonUtils.setSession(head.getValue());
                                break;
                            }
                        }
                        StatusLine statusLine = response.getStatusLine();
                        int statusCode = statusLine.getStatusCode();
                        // Only status 200 continues to parsing; any other code stops with 1008,
                        // puts the status in the message and keeps the local record.
                        if (statusCode == 200) {
                            Log.i(TAG, "doInBackground::response.getStatusLine().getStatusCode() == 200");
                            ByteBuffer byteCode = null;
                            try {
                                // Reads the whole body into memory in 1024-byte chunks and wraps
                                // it for setupFromServerResponse.
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                byte[] chunk = new byte[1024];

                                InputStream inputStream = response.getEntity().getContent();

                                int bytesRead;
                                while ((bytesRead = inputStream.read(chunk)) != -1) {
                                    out.write(chunk, 0, bytesRead);
                                }

                                byteCode = ByteBuffer.wrap(out.toByteArray());
                            } catch (IOException e) {
                                byteCode = null;
                                wContestacionFinal.setRespCode(1008);
                                wMessage = "Operación-" + (i + 1) + ": ERROR: Response from server = null.";
                                wContestacionFinal.setRespDesc(wMessage);
                            }
                            if (byteCode != null) {
                                RedCLSRespuestaGestionCategoriasDTO wRespuestaNewCategory = new RedCLSRespuestaGestionCategoriasDTO();
                                BackupException wExceptionRespuesta = wRespuestaNewCategory.setupFromServerResponse(byteCode);
                                // A null exception means the body parsed; a non-null one deletes
                                // the record and stops with the parser's own code and message,
                                // which carry no operation prefix.
                                if (wExceptionRespuesta == null) {
                                    DataCategoria serverCategoria = wRespuestaNewCategory.getCategoria();
                                    if (serverCategoria != null) {
                                        // Copies the queued change onto the server's category: for
                                        // bajaLogica 1 or 3 only the flag and catDef, for 2 every
                                        // descriptive field and the id; other values keep the
                                        // server's data unchanged.
                                        if (nextGestion.getBajaLogica() == 1 || nextGestion.getBajaLogica() == 3) {
                                            serverCategoria.setBajaLogica(nextGestion.getBajaLogica());
                                            serverCategoria.setCatDef(nextGestion.getCatDef());
                                        } else if (nextGestion.getBajaLogica() == 2) {
                                            serverCategoria.setCatPadre(nextGestion.getCatPadre());
                                            serverCategoria.setCodIdioma(nextGestion.getCodIdioma());
                                            serverCategoria.setDescripcion(nextGestion.getDescripcion());
                                            serverCategoria.setIvaDef(nextGestion.getIvaDef());
                                            serverCategoria.setNombre(nextGestion.getNombre());
                                            serverCategoria.setIdCategoria(nextGestion.getIdCategoria());
                                            serverCategoria.setBajaLogica(nextGestion.getBajaLogica());
                                        }
                                        // The queued record is removed before the category is
                                        // synced; the log line appears only when the DAO call
                                        // returns null.
                                        if (daoCategorias.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                                            Log.i(TAG, "Operación-" + (i + 1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid);
                                        }
                                        // Flags 1 and 3 are stored as a fresh active row, with
                                        // daoid 0 and flag 0, under this fuc; flag 2 removes the
                                        // row with this idCategoria and fuc.
                                        if (serverCategoria.getBajaLogica() == 1 || serverCategoria.getBajaLogica() == 3) {
                                            serverCategoria.daoid = 0;
                                            serverCategoria.setBajaLogica(0);
                                            if (daoCategorias.syncToDaoWithCategoria(serverCategoria, gTerminalData.getFuc()) == null) {
                                                Log.i(TAG, "Operación-" + (i + 1) + ": Se ha sincronizado en DAO con el nuevo registro de alta/modificación");
                                            }
                                        } else if (serverCategoria.getBajaLogica() == 2) {
                                            if (daoCategorias.deleteRecordWithIdcategoria(serverCategoria.getIdCategoria(), gTerminalData.getFuc()) == null) {
                                                Log.i(TAG, "Operación-" + (i + 1) + ": Se ha sincronizado en DAO con el nuevo registro de baja");
                                            }
                                        }
                                        // Restores the queued daoid and flag on the object after
                                        // the DAO write, so the registered result reports the
                                        // submitted operation; an operation sent with flag 3 is
                                        // stored with 0 but reported with 3.
                                        serverCategoria.daoid = nextGestion.daoid;
                                        serverCategoria.setBajaLogica(nextGestion.getBajaLogica());
                                        // A nonzero server code stops the loop after the local DAO
                                        // has already been updated, and that server code becomes
                                        // the result code.
                                        if (wRespuestaNewCategory.getRespCode() == 0) {
                                            wContestacionFinal.registrarOperacionCategoria(serverCategoria);
                                        } else {
                                            wContestacionFinal.setRespCode(wRespuestaNewCategory.getRespCode());
                                            wContestacionFinal.setRespDesc("Cloud-GestiónCategorías:Procesamiento de operaciones pendientes no completado");
                                            break;
                                        }
                                    } else {
                                        // No category in the reply: the queued record is still
                                        // deleted and the loop stops with the indeterminate error.
                                        if (daoCategorias.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                                            Log.i(TAG, "Operación-" + (i + 1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid);
                                        }
                                        wContestacionFinal.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                                        wContestacionFinal.setRespDesc("Cloud-GestiónCategorías:Procesamiento de operaciones pendientes no completado");
                                        break;
                                    }
                                } else {
                                    if (daoCategorias.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                                        Log.i(TAG, "Operación-" + (i + 1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid);
                                    }
                                    wContestacionFinal.setRespCode(wExceptionRespuesta.getErrorCode());
                                    wMessage = wExceptionRespuesta.getMsgReturn();
                                    wContestacionFinal.setRespDesc(wMessage);
                                    break;
                                }
                            } else {
                                if (daoCategorias.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                                    Log.i(TAG, "Operación-" + (i + 1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid);
                                }
                                wContestacionFinal.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                                wMessage = "Operación-" + (i + 1) + ": Error procesando datos del servidor";
                                wContestacionFinal.setRespDesc(wMessage);
                                break;
                            }
                        } else {
                            Log.i(TAG, "doInBackground::response.getStatusLine().getStatusCode() <> 200");
                            wContestacionFinal.setRespCode(1008);
                            wMessage = "Operación-" + (i + 1) + ": ERROR: HTTP:statusLine:statusCode=" + statusCode;
                            wContestacionFinal.setRespDesc(wMessage);
                            break;
                        }
                    } else {
                        Log.i(TAG, "doInBackground::response == null");
                        wContestacionFinal.setRespCode(1008);
                        wMessage = "Operación-" + (i + 1) + ": ERROR: Response from server = null";
                        wContestacionFinal.setRespDesc(wMessage);
                        break;
                    }
                } else {
                    // Failed parameter validation deletes the queued record without sending it and
                    // stops with the validation code, prefixed by the operation number.
                    if (daoCategorias.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                        Log.i(TAG, "Operación-" + (i + 1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid);
                    }
                    wContestacionFinal.setRespCode(wException.getErrorCode());
                    wMessage = "Operación-" + (i + 1) + ": " + wException.getMsgReturn();
                    wContestacionFinal.setRespDesc(wMessage);
                    break;
                }
            }
        }
        return wContestacionFinal;
    }

    /**
     * Stores the state doInBackground reads and copies the list, so later changes to the caller's
     * list have no effect, then starts the task with the given context. An AsyncTask runs only
     * once, so each upload needs a new instance.
     */
    public void ejecutar(Context context, RedCLSTerminalData data, RespuestaGestionCategoriasDTO contestacion,
                         List<DataCategoria> listGestionesCallback, RedCLSBackupProductsCallback.UploadLocalCategoriasForMerchan returnJDCFw) {
        gTerminalData = data;
        gContestacionFinal = contestacion;
        gReturn = returnJDCFw;

        glist_nextGestiones =  new ArrayList<DataCategoria>();
        if(listGestionesCallback != null && !listGestionesCallback.isEmpty()) glist_nextGestiones.addAll(listGestionesCallback);
        execute(context);
    }

    @Override
    protected void onPostExecute(RespuestaGestionCategoriasDTO resultado) {
        Log.i(TAG, "onPostExecute");
        // onPostExecute runs on the main thread, so the callback receives the result there.
        CallUpload(resultado);
    }

    private void CallUpload(RespuestaGestionCategoriasDTO pRespuesta) {
        // The second argument is always null.
        gReturn.withBlock(pRespuesta, null);
    }
}
