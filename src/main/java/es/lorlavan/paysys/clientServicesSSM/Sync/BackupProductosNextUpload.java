/*
 * Uploads locally queued product management operations to a server one at a time on a background
 * thread, updates the local product store from each reply, and hands a summary response to a
 * callback. `ejecutar` stores the terminal data, any earlier response and a copy of the pending
 * list in fields, then starts the task. `doInBackground` builds a new response seeded from the
 * earlier one, then walks the pending list in order, stopping at the first failure with an error
 * code and a message numbered from 1. `onPostExecute` passes that response to the callback on the
 * main thread.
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
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataProducto;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaGestionProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB.DataProductosDAO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Each instance runs once, because an AsyncTask can be executed only once, so every upload batch
 * needs a new object set up through `ejecutar`.
 */
public class BackupProductosNextUpload  extends AsyncTask<Context,Void,RespuestaGestionProductosDTO>{
   public static final String TAG = "BackupProductosNextUpload";

   /**
    * Callback that receives the final response. It is set in `ejecutar` and used in
    * `onPostExecute`, so both must run on the same instance.
    */
   private RedCLSBackupProductsCallback.UploadLocalProductosForMerchan gReturn = null;
   /**
    * Pending operations to upload, in processing order. `ejecutar` always replaces this with a
    * non-null list, which `doInBackground` relies on when it calls `isEmpty()`.
    */
   private List<DataProducto> glist_nextGestiones=null;
   /**
    * Response from an earlier round, or null. When present, its code, description and registered
    * products are carried into the new response.
    */
   private RespuestaGestionProductosDTO gContestacionFinal=null;
   /**
    * Terminal data whose `fuc` tags the response, each request and the local store writes. It must
    * be set before `execute`, or `doInBackground` fails on its first use.
    */
   private RedCLSTerminalData gTerminalData=null;


    /**
     * Builds the response and processes each pending operation. For each one it validates the
     * request, sends it over HTTPS, reads the body of a 200 reply, updates the local store and
     * registers the product. Any failure sets the code and description and stops the loop. For
     * example, with three pending entries where the second hits a connection error, the first is
     * registered, the code becomes 1004 with "Operación-2: ERROR: No Connection", and the third is
     * never sent.
     */
    @Override
    protected RespuestaGestionProductosDTO doInBackground(Context... context) {
        String logMsg="";
        Log.i(TAG, "doInBackground");
        RespuestaGestionProductosDTO contestacionFinal=null;

        List<DataProducto> listProductos=null;
        contestacionFinal = new RespuestaGestionProductosDTO();
        contestacionFinal.fuc = gTerminalData.getFuc();
        // Carries the earlier response forward so results from several rounds add up in one
        // response.
        if(gContestacionFinal!=null)
        {
            contestacionFinal.setRespCode(gContestacionFinal.getRespCode());
            contestacionFinal.setRespDesc(gContestacionFinal.getRespDesc());
            listProductos=gContestacionFinal.getOperacionesProductos();
            // A null earlier list is replaced with an empty one, so later
            // `registrarOperacionProducto` calls have a list to use.
            if(listProductos==null){
                listProductos = new ArrayList<DataProducto>();
                contestacionFinal.setOperacionesProductos(listProductos);
            } else {
                // A non-empty list is copied entry by entry through `registrarOperacionProducto`.
                // An empty list is attached as it is, so that same list object is shared between
                // the two responses.
                if(!listProductos.isEmpty()){
                    for (int i = 0; i < listProductos.size(); i++) {
                        contestacionFinal.registrarOperacionProducto(listProductos.get(i));
                    }
                }else{
                    contestacionFinal.setOperacionesProductos(listProductos);
                }
            }
        }
        else
        {
            // With no earlier response, the result starts as success (code 0) with a completed
            // message and an empty product list. Any failure below overwrites both the code and
            // the message.
            contestacionFinal.setRespCode(0);
            contestacionFinal.setRespDesc("Cloud-GestiónProductos:Procesamiento de operaciones pendientes completado");

            listProductos=new ArrayList<DataProducto>();
            contestacionFinal.setOperacionesProductos(listProductos);
        }
        if(!glist_nextGestiones.isEmpty())
        {
            int posGestion=0;
            // A single DAO instance, built from the first context argument, serves every record in
            // this run.
            DataProductosDAO dbGestionProducto = new DataProductosDAO(context[0]);
            DataProducto productoFinal =null;
            RedCLSGestionProductosDTO gestionProductos=null;
            while(posGestion < glist_nextGestiones.size())
            {

                // `daoid` is the local key of the pending record. It drives each deletion below
                // and is copied back onto the reported product.
                DataProducto nextGestion = glist_nextGestiones.get(posGestion);
                logMsg="nextGestion.daoid = "+nextGestion.daoid;
                Log.i(TAG, logMsg);

                //construimos el request de gestión productos
                List<Integer> listIdCategoria = nextGestion.getIdCategoria();
                // Only the first category id is sent. A null or empty category list sends 0.
                int idCategoria = 0;

                if(listIdCategoria != null && !listIdCategoria.isEmpty()){
                    idCategoria = listIdCategoria.get(0);
                }

                // Builds the request from the pending record and the terminal data. The
                // `bajaLogica` flag goes in as the operation kind, and `idCategoriaNew` is passed
                // alongside the single `idCategoria`.
                gestionProductos = new RedCLSGestionProductosDTO(
                        context[0],
                        gTerminalData.getFuc(),
                        nextGestion.getBajaLogica(),
                        gTerminalData,
                        null,
                        nextGestion.getIdProducto(),
                        nextGestion.getNombre(),
                        nextGestion.getDescripcion(),
                        idCategoria,
                        nextGestion.getRefProducto(),
                        nextGestion.getIdTipoMedida(),
                        nextGestion.getImporte(),
                        nextGestion.getCodMoneda(),
                        nextGestion.getCodIdioma(),
                        nextGestion.getImpOferta(),
                        nextGestion.getPorcentDescuento(), 
                        nextGestion.getPais(),
                        nextGestion.getIva(),
                        nextGestion.idCategoriaNew,
                        nextGestion.getImg64());
                // Parameters are checked before any network call. On a validation error, the
                // pending record is deleted from the local store and the loop stops with that
                // error's code and message.
                BackupException backupException= gestionProductos.errorIsParametersValid();
                if(backupException!=null)
                {
                    //intentamos borrar el registro en DAO
                    if (dbGestionProducto.deleteRecordWithIndauto(nextGestion.daoid)==null) {
                        logMsg = "Operación-" + (posGestion+1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = "+nextGestion.daoid;
                        Log.i(TAG, logMsg);
                    }

                    //cogemos error
                    contestacionFinal.setRespCode(backupException.getErrorCode());
                    contestacionFinal.setRespDesc("Operación-" + (posGestion+1) + ": " + backupException.getMsgReturn());
                    break;
                }

                logMsg = "BackupHttpPetition().ejecutar(GESTION_PRODUCTOS)";
                Log.i(TAG, logMsg);
                Gson gson = new Gson();
                HttpResponse response = null;
                Header[] responseSetCookie;
                int statusCode=0;

                try
                {
                    // The static context used by the merchant configuration manager is assigned
                    // from the request's context before the JSON is built and sent.
                    RedCLSMerchantConfigurationManager.context = gestionProductos.getContext();
                    String json = gson.toJson(gestionProductos.getGestionProductosDTO());
                    logMsg = "GESTION_PRODUCTOS::"+json;
                    Log.i(TAG, logMsg);
                    // `generateJSON` is applied to the Gson output both here for the log and again
                    // for the request body. The wrapped text is sent as the form field
                    // "datoEntrada".
                    logMsg = "GESTION_PRODUCTOS::"+gestionProductos.generateJSON(json);
                    Log.i(TAG, logMsg);
                    response = RedCLSHttpPetition.sendHttps(gestionProductos.getContext(),RedCLSClientServicesSSMUtils.dameURLGestionProductos(), null, "datoEntrada", gestionProductos.generateJSON(json), null);

                } catch (RedCLSServerInaccesibleException e) {
                    logMsg = "doInBackground::RedCLSServerInaccesibleException";
                    Log.i(TAG, logMsg);
                    contestacionFinal.setRespCode(1010);
                    contestacionFinal.setRespDesc("Operación-" + (posGestion+1) + ": ERROR: Inaccesible server");
                    break;
                } catch (RedCLSNoConnectionException e) {
                    logMsg = "doInBackground::RedCLSNoConnectionException";
                    Log.i(TAG, logMsg);
                    contestacionFinal.setRespCode(1004);
                    contestacionFinal.setRespDesc("Operación-" + (posGestion+1) + ": ERROR: No Connection");
                    break;
                }catch( Exception e){
                    logMsg = "doInBackground::Exception";
                    Log.i(TAG, logMsg);
                    contestacionFinal.setRespCode(1008);
                    contestacionFinal.setRespDesc("Operación-" + (posGestion+1) + ": ERROR: "+e.getMessage());
                    break;
                }



                if (response != null) {
                    // Only the first Set-Cookie header is stored as the session, and the `break`
                    // skips any later ones. The cookie is captured whatever the status code.
                    responseSetCookie = response.getAllHeaders();
                    for(Header list: responseSetCookie){
                        if(list.getName().equals("Set-Cookie")){
                            BackupCommonUtils.setSession(list.getValue());
                            break;
                        }
                    }
                    statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == 200) {
                        logMsg = "doInBackground::response.getStatusLine().getStatusCode() == 200";
                        Log.i(TAG, logMsg);

                        ByteBuffer responseBuffer = null;
                        // Reads the whole body into memory in 1024-byte chunks, then wraps the
                        // bytes in a ByteBuffer for the response parser.
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            int byteRead;
                            int byteBufferSize = 1024;
                            byte[] byteBuffer = new byte[byteBufferSize];
                            //extraemos los datos en formato JSON o en formato "CONTENT" del objeto HttpResponse.
                            InputStream content = response.getEntity().getContent();
                            while ((byteRead = content.read(byteBuffer)) != -1) {
                                baos.write(byteBuffer, 0, byteRead);
                            }
                            responseBuffer = ByteBuffer.wrap(baos.toByteArray());
                        } catch (IOException e) {
                            contestacionFinal.setRespCode(1008);
                            contestacionFinal.setRespDesc("Operación-" + (posGestion+1) + ": ERROR: Response from server = null.");
                        }

                        if (responseBuffer != null) {
                            RedCLSRespuestaGestionProductoDTO gestionProductoReponse = new RedCLSRespuestaGestionProductoDTO();
                            // A parse error from the server reply deletes the pending record and
                            // stops. Unlike the other failures, the message is not prefixed with
                            // the operation number.
                            backupException=gestionProductoReponse.setupFromServerResponse(responseBuffer);
                            if(backupException!=null)
                            {
                                //intentamos borrar el registro en DAO
                                if (dbGestionProducto.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                                    logMsg = "Operación-" + (posGestion+1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid;
                                    Log.i(TAG, logMsg);
                                }
                                //cogemos error
                                contestacionFinal.setRespCode(backupException.getErrorCode());
                                contestacionFinal.setRespDesc(backupException.getMsgReturn());
                                break;
                            }

                            productoFinal = gestionProductoReponse.getProducto();
                            // A reply without a product is treated as the default indeterminate
                            // error, after the pending record is deleted.
                            if(productoFinal==null) {
                                //intentamos borrar el registro en DAO
                                if (dbGestionProducto.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                                    logMsg = "Operación-" + (posGestion+1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid;
                                    Log.i(TAG, logMsg);
                                }
                                //cogemos EL ERROR POR DEFECTO
                                contestacionFinal.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                                contestacionFinal.setRespDesc("Cloud-GestiónProductos:Procesamiento de operaciones pendientes no completado");
                                break;
                            }

                            else{

                                // For flag 1 or 3, the product returned by the server is kept, and
                                // only the local flag and `idCategoriaNew` are copied onto it.
                                if((nextGestion.getBajaLogica() == 1) || (nextGestion.getBajaLogica() == 3)){

                                    productoFinal.setBajaLogica(nextGestion.getBajaLogica());
                                    productoFinal.idCategoriaNew = nextGestion.idCategoriaNew;

                                }else{
                                    // For flag 2, every field of the returned product is
                                    // overwritten with the local values and the image URL is
                                    // cleared. Only the local data matters for the deletion by
                                    // product id that follows.
                                    if(nextGestion.getBajaLogica() == 2){
                                        //copiamos todos los valores de la gestión local
                                        productoFinal.setFuc(nextGestion.getFuc());
                                        productoFinal.setIdProducto(nextGestion.getIdProducto());
                                        productoFinal.setNombre(nextGestion.getNombre());
                                        productoFinal.setDescripcion(nextGestion.getDescripcion());
                                        productoFinal.setIdCategoria(nextGestion.getIdCategoria());
                                        productoFinal.setRefProducto(nextGestion.getRefProducto());
                                        productoFinal.setIdTipoMedida(nextGestion.getIdTipoMedida());
                                        productoFinal.setImporte(nextGestion.getImporte());
                                        productoFinal.setCodMoneda(nextGestion.getCodMoneda());
                                        productoFinal.setCodIdioma(nextGestion.getCodIdioma());
                                        productoFinal.setImpOferta(nextGestion.getImpOferta());
                                        productoFinal.setPorcentDescuento(nextGestion.getPorcentDescuento());
                                        productoFinal.setPais(nextGestion.getPais());
                                        productoFinal.setIva(nextGestion.getIva());
                                        productoFinal.setUrlImagen("");
                                        productoFinal.setBajaLogica(nextGestion.getBajaLogica());
                                        productoFinal.idCategoriaNew = nextGestion.idCategoriaNew;
                                    }
                                }
                            }

                            //borrar en base a indauto
                            if (dbGestionProducto.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                                logMsg = "Operación-" + (posGestion+1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid;
                                Log.i(TAG, logMsg);
                            }

                            // For flag 1 or 3, the product is stored with `daoid` 0 and flag 0
                            // through `syncToDaoWithProducto`. A null return is what triggers the
                            // success log line, as with the other DAO calls here.
                            if((productoFinal.getBajaLogica() == 1)||(productoFinal.getBajaLogica() == 3)){

                                productoFinal.daoid = 0;
                                productoFinal.setBajaLogica(0);
                                if (dbGestionProducto.syncToDaoWithProducto(productoFinal,  gTerminalData.getFuc()) == null) {
                                    logMsg = "Operación-"+ (posGestion+1) + ": "+ "Se ha sincronizado en DAO con el nuevo registro de alta/modificación";
                                    Log.i(TAG, logMsg);
                                }

                            }else{
                                // For flag 2, every local record with this product id for the
                                // terminal's `fuc` is deleted.
                                if(productoFinal.getBajaLogica() == 2){
                                    //borrar en base a idproducto
                                    if (dbGestionProducto.deleteRecordWithIdproducto(productoFinal.getIdProducto(),  gTerminalData.getFuc()) == null) {
                                        logMsg = "Operación-"+ (posGestion+1) + ": "+ "Se ha sincronizado en DAO con el nuevo registro de baja";
                                        Log.i(TAG, logMsg);
                                    }
                                }

                            }
                            // The pending record's `daoid` and flag are restored only after the
                            // store writes, so the stored copy keeps 0/0 while the reported entry
                            // shows which pending operation it came from.
                            productoFinal.daoid = nextGestion.daoid;
                            productoFinal.setBajaLogica(nextGestion.getBajaLogica());
                            // The store changes above are already made before this code is
                            // checked. A non-zero server code leaves them in place, skips
                            // registering the product and stops the loop.
                            if (gestionProductoReponse.getRespCode() == 0)
                            {
                                contestacionFinal.registrarOperacionProducto(productoFinal);
                            } else {
                                contestacionFinal.setRespCode(gestionProductoReponse.getRespCode());
                                contestacionFinal.setRespDesc("Cloud-GestiónProductos:Procesamiento de operaciones pendientes no completado");
                                break;
                            }
                        } else {
                            //intentamos borrar el registro en DAO
                            if (dbGestionProducto.deleteRecordWithIndauto(nextGestion.daoid) == null) {
                                logMsg = "Operación-" + (posGestion+1) + ": Se ha forzado el borrado en DAO del registro de gestión con daoid = " + nextGestion.daoid;
                                Log.i(TAG, logMsg);
                            }

                            contestacionFinal.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                            contestacionFinal.setRespDesc("Operación-" + (posGestion+1) + ": Error procesando datos del servidor");
                            break;
                        }
                    } else {
                        // Any status other than 200, including other 2xx codes, gives 1008 with
                        // the status in the message. The pending record is kept.
                        logMsg = "doInBackground::response.getStatusLine().getStatusCode() <> 200";
                        Log.i(TAG, logMsg);

                        contestacionFinal.setRespCode(1008);
                        contestacionFinal.setRespDesc("Operación-" + (posGestion+1) + ": ERROR: HTTP:statusLine:statusCode=" + statusCode);
                        break;
                    }
                } else {
                    // A null response also gives 1008 and keeps the pending record.
                    logMsg = "doInBackground::response == null";
                    Log.i(TAG, logMsg);

                    contestacionFinal.setRespCode(1008);
                    contestacionFinal.setRespDesc("Operación-" + (posGestion+1) + ": ERROR: Response from server = null");
                    break;
                }

               // The index advances only after a fully successful operation, because every failure
               // path leaves through `break`.
               gestionProductos = null;
                posGestion = posGestion + 1;
            }

        }
        // The response is always returned, never null. It holds either success with all registered
        // products, or the first error with the products registered before it.
        return contestacionFinal;
    }


    /**
     * Stores the inputs in fields and starts the background task with the given context. The
     * pending list is copied into a new ArrayList, so later changes to the caller's list do not
     * affect this run, and a null or empty list yields an empty one. Each element is shared, not
     * copied. The earlier response is kept as given and may be null.
     */
    public void ejecutar(Context context,
                         RedCLSTerminalData terminalData,
                         RespuestaGestionProductosDTO contestacionFinal,
                         List<DataProducto> list_nextGestiones,
                         RedCLSBackupProductsCallback.UploadLocalProductosForMerchan returnBackupProductos) {

        gTerminalData=terminalData;
        gContestacionFinal =contestacionFinal;
        gReturn = returnBackupProductos;
        glist_nextGestiones=new ArrayList<DataProducto>();
        if((list_nextGestiones!=null)&&(!list_nextGestiones.isEmpty()))
        {
            glist_nextGestiones.addAll(list_nextGestiones);
        }
        execute(context);
    }

    /**
     * Runs on the main thread once the background work ends and passes the response to the
     * callback, with null as the second argument.
     */
    @Override
    protected void onPostExecute(RespuestaGestionProductosDTO nextContestacionFinal) {
        Log.i(TAG,"onPostExecute");

        gReturn.withBlock(nextContestacionFinal,null);


    }
}
