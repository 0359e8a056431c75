/*
 * Keeps a merchant's catalogue of products, categories and sales in a local store and exchanges it
 * with a remote backup service, all through static methods that answer through callbacks. Cloud
 * methods first run errorForConectividad and then errorForComercio, always address the merchant's
 * first terminal, build and validate a request object, and send it through BackupHttpPetition with
 * a numeric operation code. They then parse the ByteBuffer reply and write what came back into the
 * DAOs or SharedPreferences before answering. Local methods clamp the caller's DTO into a fresh
 * one and let the DAO validate, record or read it without touching the network. Local edits are
 * queued as pending operations; the upload methods send the first one, delete its pending record
 * once it has been tried, and hand the rest to a NextUpload helper. Callbacks receive either a
 * result or a BackupException, with the other argument null.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.clientServicesSSM.Sync.BackupCategoriasNextUpload;
import es.lorlavan.paysys.clientServicesSSM.Sync.BackupErrorType;
import es.lorlavan.paysys.clientServicesSSM.Sync.BackupHttpPetition;
import es.lorlavan.paysys.clientServicesSSM.Sync.BackupImagenCache;
import es.lorlavan.paysys.clientServicesSSM.Sync.BackupImagenCloud;
import es.lorlavan.paysys.clientServicesSSM.Sync.BackupProductosNextUpload;
import es.lorlavan.paysys.clientServicesSSM.Sync.BackupVentasNextUpload;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.AltaVentaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaCategoriaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaIvaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaUnidadesMedida;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaVentasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataCategoria;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataProducto;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataProductoVenta;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.GestionCategoriasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.GestionProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaAltaVentaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaConsultaCategoriaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaConsultaProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaConsultaVentasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaGestionCategoriasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaGestionProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaIVADTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaUnidadesMedidaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.TiposIva;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.TiposMedida;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.Ventas;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSAltaVentaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSConsultaCategoriasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSConsultaIvaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSConsultaProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSConsultaUnidadesMedidasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSConsultaVentasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSGestionCategoriasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSGestionProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSRespuestaAltaVentaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSRespuestaConsultaCategoriasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSRespuestaConsultaIvaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSRespuestaConsultaProductoDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSRespuestaConsultaUnidadesMedidaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSRespuestaConsultaVentasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSRespuestaGestionCategoriasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.RedCLSRespuestaGestionProductoDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB.DataCategoriasDAO;
import es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB.DataProductosDAO;
import es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB.SyncDBHelper;
import es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB.VentasDAO;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RedCLSBackupProductsManager {
    /**
     * Log tag shared by every Log.i call in this class, so all of its sync messages can be
     * filtered together.
     */
    private static final String TAG = "RedCLSBackupProductsManager";

    /**
     * Null means at least one transport is up; the 1004 error is returned only when both checks
     * fail. Either transport is enough: a phone on Wi-Fi with mobile data off passes through
     * isConnectedToWifi even though isConnectedToNetworkMobile returns false. Every cloud method
     * calls this before errorForComercio, so a device with no network reports 1004 even for a
     * merchant that would also fail the permission check.
     */
    private static BackupException errorForConectividad(Context theContext){
        boolean mobile = isConnectedToNetworkMobile(theContext);
        boolean wifi = isConnectedToWifi(theContext);
        if ( !mobile && !wifi ){
            return new BackupException("No se detecta conexión a internet",1004);
        }else {
            return null;
        }
    }

    /**
     * Permission gate that every cloud method runs second. The checks run in this order and stop
     * at the first failure: a null merchant gives 517, and a null or empty terminal list gives
     * 1022. An activated-code login passes at once; otherwise a missing service list gives 517 and
     * a list without service 100701 gives 518. The cloud methods take element 0 of the terminal
     * list as soon as this returns null, which is only safe because of the 1022 check.
     */
    private static BackupException errorForComercio(Context theContext, RedCLSMerchantData theComercio){
        if ( theComercio == null ){
            return new BackupException("El comercio no dispone de permisos",517);
        }
        List<RedCLSTerminalData> theTerminalList = theComercio.getTerminalList();
        if ( theTerminalList == null || theTerminalList.isEmpty() ){
            return new BackupException("Terminales no válidos para la operación",1022);
        }
        // Under the CODIGO_ACTIVADO login state the service list is never consulted, so such a
        // merchant passes with any services, even none.
        LoginTransState loginState = RedCLSMerchantConfigurationManager.getCurrentLoginTransState(theContext);
        if ( loginState == LoginTransState.CODIGO_ACTIVADO ){
            return null;
        }
        List<String> theServicesList = theComercio.getServices();
        if ( theServicesList == null || theServicesList.isEmpty() ){
            return new BackupException("El comercio no dispone de permisos",517);
        }
        // Wrapping every entry in '#' turns the containment test into an exact match on a whole
        // entry. Example: services ["200", "100701"] give "#200#100701#", which contains
        // "#100701#". A single entry "1007012" gives "#1007012#", which does not match, so it is
        // rejected with 518.
        StringBuilder theConcatenated = new StringBuilder("#");
        for (int i=0;i<theServicesList.size();i++){
            theConcatenated.append(theServicesList.get(i));
            theConcatenated.append("#");
        }
        if ( !theConcatenated.toString().contains("#100701#") ){
            return new BackupException("El comercio no dispone de permiso para esa operación",518);
        }
        return null;
    }

    /**
     * Looks only at the active default network and returns true only if that network exists, is of
     * mobile type and is connected. When Wi-Fi is the active network this returns false even if
     * mobile data is also available, which is why errorForConectividad checks Wi-Fi separately.
     * With no active network getActiveNetworkInfo yields null and the result is false.
     */
    public static boolean isConnectedToNetworkMobile(Context theContext) {
        ConnectivityManager connMan  = (ConnectivityManager) theContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMan.getActiveNetworkInfo();
        return (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE  && netInfo.isConnected()  );
    }

    /**
     * Uses the application context to get the Wi-Fi service. Returns true when Wi-Fi is switched
     * on and the current connection info carries a network id other than -1, the value reported
     * when the radio is not associated with any network. A radio that is enabled but not
     * associated therefore counts as offline.
     */
    public static boolean isConnectedToWifi(Context theContext){
        WifiManager theManager = (WifiManager)theContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return (theManager.isWifiEnabled() && theManager.getConnectionInfo().getNetworkId() != -1);
    }

    /**
     * Only checks whether a database file named bkproductosredsys exists in the app's database
     * directory; it neither opens the file nor looks at its tables. createLocalDAO is the method
     * that actually opens a database.
     */
    public static boolean existeBaseLocal(Context theContext){
        File database = theContext.getDatabasePath("bkproductosredsys");
        return database.exists();
    }

    /**
     * Opens a writable database through SyncDBHelper and closes it at once, so the only lasting
     * effect is whatever the helper does when it opens. Returns null on success. An
     * SQLiteException is swallowed and, like a null database, reported as the indeterminate-error
     * BackupException with a fixed message.
     */
    public static BackupException createLocalDAO(Context theContext){
        SyncDBHelper theHelper = new SyncDBHelper(theContext);
        SQLiteDatabase theDB = null;
        try {
            theDB = theHelper.getWritableDatabase();
        }catch(SQLiteException e){}
        if ( theDB == null ){
            return new BackupException("Error al crear la BBDD Local",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }else if ( theDB.isOpen() ){
            theDB.close();
            return null;
        }else {
            return null;
        }
    }

    /**
     * Discards every pending product operation of this FUC without sending it: it reads the queue
     * through localPendientesGestionesProductosForfuc and deletes each record by daoid. A null FUC
     * or a failed queue read returns an error, and an empty queue returns null at once. The first
     * failed delete stops the loop and returns an error; records before it stay deleted and
     * records after it are still pending, because nothing is rolled back.
     */
    public static BackupException localDescartarGestionesProductosForfuc(Context theContext, String theFuc){
        if ( theFuc == null ){
            return new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }
        List<DataProducto> our_pendings = localPendientesGestionesProductosForfuc(theContext, theFuc);
        if ( our_pendings == null ){
            return new BackupException("Error en la recuperación local de gestiones de productos pendientes",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }
        if ( our_pendings.isEmpty() ){
            return null;
        }
        DataProductosDAO dao = new DataProductosDAO(theContext);
        for (int i=0;i<our_pendings.size();i++){
            DataProducto pendingObj = our_pendings.get(i);
            Log.i(TAG,"Descartando Operación (daoid="+pendingObj.daoid+",accion="+
                    pendingObj.getBajaLogica()+") para gestión de producto pendiente");
            // The delete is keyed by daoid, the local record id of the pending operation, not by
            // product id. The upload code calls deleteRecordWithIdproducto separately when a
            // catalogue row itself has to go.
            BackupException dbError = dao.deleteRecordWithIndauto(pendingObj.daoid);
            if ( dbError != null ){
                String DBG_MSG = "Error en el forzado de borrado en DAO del registro daoid = "+pendingObj.daoid;
                Log.i(TAG, DBG_MSG);
                return new BackupException(DBG_MSG,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            }else {
                String DBG_MSG = "Se ha forzado OK el borrado en DAO del registro daoid = "+pendingObj.daoid;
                Log.i(TAG, DBG_MSG);
            }
        }
        return null;
    }

    /**
     * Category counterpart of localDescartarGestionesProductosForfuc, with the same rules. A null
     * FUC or a failed read gives an error, an empty queue gives null, and the first failed delete
     * by daoid stops the loop while keeping the deletions made before it.
     */
    public static BackupException localDescartarGestionesCategoriasForfuc(Context theContext, String theFuc){
        if ( theFuc == null ){
            return new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }
        List<DataCategoria> our_pendings = localPendientesGestionesCategoriasForfuc(theContext, theFuc);
        if ( our_pendings == null ){
            return new BackupException("Error en la recuperación local de gestiones de categoría pendientes",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }
        if ( our_pendings.isEmpty() ){
            return null;
        }
        DataCategoriasDAO dao = new DataCategoriasDAO(theContext);
        for (int i=0;i<our_pendings.size();i++){
            DataCategoria pendingObj = our_pendings.get(i);
            Log.i(TAG,"Descartando Operación (daoid="+pendingObj.daoid+",accion="+
                    pendingObj.getBajaLogica()+") para gestión de categoría pendiente");
            BackupException dbError = dao.deleteRecordWithIndauto(pendingObj.daoid);
            if ( dbError != null ){
                String DBG_MSG = "Error en el forzado de borrado en DAO del registro daoid = "+pendingObj.daoid;
                Log.i(TAG, DBG_MSG);
                return new BackupException(DBG_MSG,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            }else {
                String DBG_MSG = "Se ha forzado OK el borrado en DAO del registro daoid = "+pendingObj.daoid;
                Log.i(TAG, DBG_MSG);
            }
        }
        return null;
    }

    /**
     * Sale counterpart of the two discard methods above. The logged action comes from flagLogica,
     * the field that sale records use where products and categories use getBajaLogica.
     */
    public static BackupException localDescartarAltasVentasForfuc(Context theContext, String theFuc){
        if ( theFuc == null ){
            return new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }
        List<Ventas> our_pendings = localPendientesAltasVentasForfuc(theContext, theFuc);
        if ( our_pendings == null ){
            return new BackupException("Error en la recuperación local de gestiones de venta pendientes",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }
        if ( our_pendings.isEmpty() ){
            return null;
        }
        VentasDAO dao = new VentasDAO(theContext);
        for (int i=0;i<our_pendings.size();i++){
            Ventas pendingObj = our_pendings.get(i);
            Log.i(TAG,"Descartando Operación (daoid="+pendingObj.daoid+",accion="+
                    pendingObj.flagLogica+") para gestión de venta pendiente");
            BackupException dbError = dao.deleteRecordWithIndauto(pendingObj.daoid);
            if ( dbError != null ){
                String DBG_MSG = "Error en el forzado de borrado en DAO del registro daoid = "+pendingObj.daoid;
                Log.i(TAG, DBG_MSG);
                return new BackupException(DBG_MSG,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            }else {
                String DBG_MSG = "Se ha forzado OK el borrado en DAO del registro daoid = "+pendingObj.daoid;
                Log.i(TAG, DBG_MSG);
            }
        }
        return null;
    }

    /**
     * Returns the pending product operations of a FUC in the order the DAO lists them. Returns
     * null when the FUC is null or the DAO answers with a non-zero code, so callers must tell null
     * (read failed) apart from an empty list (nothing pending). Entries are only logged here,
     * never changed. The upload method runs the same DAO query and sends element 0 first, so this
     * order is also the send order.
     */
    public static List<DataProducto> localPendientesGestionesProductosForfuc(Context theContext, String theFuc){
        if ( theFuc == null ){
            return null;
        }
        DataProductosDAO dao = new DataProductosDAO(theContext);
        RespuestaConsultaProductosDTO gestiones = dao.getFromDaoForGestiones(theFuc);
        if ( gestiones.getRespCode() != 0 ){
            return null;
        }
        List<DataProducto> our_pendings = gestiones.getProductos();
        if ( our_pendings.isEmpty() ){
            return our_pendings;
        }
        for (int i=0;i<our_pendings.size();i++){
            DataProducto pendingObj = our_pendings.get(i);
            Log.i(TAG,"Operación (daoid="+pendingObj.daoid+",accion="+
                    pendingObj.getBajaLogica()+") para gestión de producto pendiente de upload Cloud");
        }
        return our_pendings;
    }

    /**
     * Category version of the pending-queue read: null for a null FUC or a non-zero DAO code,
     * otherwise the DAO's list, possibly empty, with each entry logged.
     */
    public static List<DataCategoria> localPendientesGestionesCategoriasForfuc(Context theContext, String theFuc){
        if ( theFuc == null ){
            return null;
        }
        DataCategoriasDAO dao = new DataCategoriasDAO(theContext);
        RespuestaConsultaCategoriaDTO gestiones = dao.getFromDaoForGestiones(theFuc);
        if ( gestiones.getRespCode() != 0 ){
            return null;
        }
        List<DataCategoria> our_pendings = gestiones.getCategorias();
        if ( our_pendings.isEmpty() ){
            return our_pendings;
        }
        for (int i=0;i<our_pendings.size();i++){
            DataCategoria pendingObj = our_pendings.get(i);
            Log.i(TAG,"Operación (daoid="+pendingObj.daoid+",accion="+
                pendingObj.getBajaLogica()+") para gestión de categoría pendiente de upload Cloud");
        }
        return our_pendings;
    }

    /**
     * Sale version of the pending-queue read, with the same null-versus-empty contract.
     * localDescartarAltasVentasForfuc relies on that contract to tell a read failure from an empty
     * queue.
     */
    public static List<Ventas> localPendientesAltasVentasForfuc(Context theContext, String theFuc){
        if ( theFuc == null ){
            return null;
        }
        VentasDAO dao = new VentasDAO(theContext);
        RespuestaConsultaVentasDTO gestiones = dao.getFromDaoForGestiones(theFuc);
        if ( gestiones.getRespCode() != 0 ){
            return null;
        }
        List<Ventas> our_pendings = gestiones.getVentas();
        if ( our_pendings.isEmpty() ){
            return our_pendings;
        }
        for (int i=0;i<our_pendings.size();i++){
            Ventas pendingObj = our_pendings.get(i);
            Log.i(TAG,"Operación (daoid="+pendingObj.daoid+",accion="+
                    pendingObj.flagLogica+") para gestión de venta pendiente de upload Cloud");
        }
        return our_pendings;
    }

    /**
     * Replaces the local product data for the merchant's first terminal with what the server
     * returns for a fixed query of category 0, product 0 and language 2. The steps are the
     * connectivity and permission gate, request validation, HTTP operation 5, reply parsing, and
     * finally syncToDaoWithProductos with the whole list. A failure at any step before the DAO
     * write leaves local data untouched. On success the callback gets the server reply with a
     * local-write note appended to its description.
     */
    public static void downloadProductosForMerchan(Context theContext, RedCLSMerchantData theComercio,
                                                   RedCLSBackupProductsCallback.DownloadProductosForMerchan theReturn){
        BackupException theError = errorForConectividad(theContext);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        theError = errorForComercio(theContext,theComercio);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        // The terminal list is copied before element 0 is read. errorForComercio has already
        // rejected a null or empty list, so get(0) cannot go out of range. Only this first
        // terminal's FUC is used, both for the query and for the local write.
        List<RedCLSTerminalData> theTerminalList = new ArrayList<RedCLSTerminalData>();
        theTerminalList.addAll(theComercio.getTerminalList());
        final RedCLSTerminalData firstTerminal = theTerminalList.get(0);
        ConsultaProductosDTO theDTO = new ConsultaProductosDTO();
        theDTO.setFuc(firstTerminal.getFuc());
        theDTO.setIdCategoria(0);
        theDTO.setIdProducto(0);
        theDTO.setCodIdioma(2);

        // Final copy of the context so the anonymous reply handler below can build the DAO with
        // it.
        final Context context = theContext;
        RedCLSConsultaProductosDTO theGetRequest =
                new RedCLSConsultaProductosDTO(theContext,theDTO.getFuc(),theDTO.getIdProducto(),
                        theDTO.getIdCategoria(),theDTO.getCodIdioma(),firstTerminal);
        // Request validation runs before any network traffic, so a rejected request is reported
        // without contacting the server.
        theError = theGetRequest.errorIsParametersValid();
        if ( theError != null ){
            theReturn.withBlock(null,theError);
            return;
        }
        Log.i(TAG, "BackupHttpPetition().ejecutar(CONSULTA_PRODUCTOS)");
        // Operation code 5 is paired with a RedCLSConsultaProductosDTO request, the same pairing
        // that cloudConsultarProducto uses. The reply is seen only in the handler below, and each
        // of its branches ends in exactly one callback.
        new BackupHttpPetition().ejecutar(5, theGetRequest, new BackupHttpPetition.ReturnBackupHttpPetition() {
            @Override
            public void withBlock(ByteBuffer serverResponse, BackupException theError) {
                // A transport failure is forwarded unchanged; nothing local has been touched yet.
                if ( theError != null ){
                    theReturn.withBlock(null,theError);
                    return;
                }

                RedCLSRespuestaConsultaProductoDTO theServerRsp = new RedCLSRespuestaConsultaProductoDTO();
                // setupFromServerResponse both decodes the bytes and reports a failure as a
                // BackupException. Every parser error is forwarded here, including the
                // product-not-found code that cloudConsultarProducto turns into an empty result,
                // and the local table is left as it was.
                theError = theServerRsp.setupFromServerResponse(serverResponse);
                if ( theError != null ){
                    theReturn.withBlock(null,theError);
                    return;
                }else {
                    //-- se reemplaza la BD local con los productos recibidos --//
                    RespuestaConsultaProductosDTO theRetorno = new RespuestaConsultaProductosDTO();
                    // The result object is built from the parsed reply and stamped with the first
                    // terminal's FUC, so the caller can see which merchant the data belongs to.
                    theRetorno.fuc = firstTerminal.getFuc();
                    theRetorno.setRespCode(theServerRsp.getRespCode());
                    theRetorno.setRespDesc(theServerRsp.getRespDesc());
                    theRetorno.setProductos(theServerRsp.getProductos());
                    // Only a zero response code leads to the local write. Any other server code
                    // becomes a BackupException that carries the server's own code and
                    // description.
                    if ( theRetorno.getRespCode() == 0 ){
                        Log.i(TAG, "Begin intento de reemplazar la BD-local de productos");
                        // The detail text starts with the server's description and gets a
                        // local-write suffix, so the caller learns both outcomes. Example: a
                        // server description "OK" becomes "OK  Local-Grabar-Datos:Productos
                        // reemplazados correctamente", with two spaces before the suffix.
                        StringBuilder theDetail = new StringBuilder(theRetorno.getRespDesc());
                        DataProductosDAO dao = new DataProductosDAO(context);
                        List<DataProducto> theProductos = theRetorno.getProductos();
                        // A null list from the server is passed on as an empty list, so the DAO
                        // always receives a list. The FUC argument limits the write to the first
                        // terminal's merchant.
                        BackupException theDBError = dao.syncToDaoWithProductos((theProductos == null?
                                        new ArrayList<DataProducto>() : theProductos) ,
                                                firstTerminal.getFuc());
                        // A failed local write is reported as an error with the indeterminate code
                        // even though the server call succeeded; the result object is then
                        // discarded.
                        if ( theDBError != null ){
                            Log.i(TAG, "Error al reemplazar la BD-local de productos");
                            theError = new BackupException(theDetail.append(
                                    "  Local-Grabar-Datos:Error al reemplazar productos"
                            ).toString(), BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                            theReturn.withBlock(null,theError);
                            return;
                        }else {
                            Log.i(TAG, "Reemplazada correctamente la BD-local de productos");
                            theRetorno.setRespDesc(theDetail.append(
                                    "  Local-Grabar-Datos:Productos reemplazados correctamente"
                            ).toString());
                            theReturn.withBlock(theRetorno,null);
                            return;
                        }
                    }else {
                        theError = new BackupException(theRetorno.getRespDesc(),theRetorno.getRespCode());
                        theReturn.withBlock(null,theError);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Category twin of downloadProductosForMerchan. It uses the same gate and first-terminal rule,
     * a fixed query of category 0, language 2 and parent 0, and HTTP operation 7. The received
     * list goes to syncToDaoWithCategorias, with null treated as an empty list.
     */
    public static void downloadCategoriasForMerchan(Context theContext, RedCLSMerchantData theComercio,
                                                    RedCLSBackupProductsCallback.DownloadCategoriasForMerchan theReturn){
        BackupException theError = errorForConectividad(theContext);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        theError = errorForComercio(theContext,theComercio);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        List<RedCLSTerminalData> theTerminalList = new ArrayList<RedCLSTerminalData>();
        theTerminalList.addAll(theComercio.getTerminalList());
        final RedCLSTerminalData firstTerminal = theTerminalList.get(0);
        ConsultaCategoriaDTO theDTO = new ConsultaCategoriaDTO();
        theDTO.setFuc(firstTerminal.getFuc());
        theDTO.setIdCategoria(0);
        theDTO.setCodIdioma(2);
        theDTO.setCatPadre(0);

        final Context context = theContext;
        RedCLSConsultaCategoriasDTO theGetRequest =
                new RedCLSConsultaCategoriasDTO(theContext,firstTerminal,theDTO.getFuc(),theDTO.getIdCategoria(),
                        theDTO.getCodIdioma(),theDTO.getCatPadre());
        theError = theGetRequest.errorIsParametersValid();
        if ( theError != null ){
            theReturn.withBlock(null,theError);
            return;
        }
        Log.i(TAG, "BackupHttpPetition().ejecutar(CONSULTA_CATEGORIAS)");
        // Operation 7 is paired with RedCLSConsultaCategoriasDTO here and in
        // cloudConsultarCategoria.
        new BackupHttpPetition().ejecutar(7, theGetRequest, new BackupHttpPetition.ReturnBackupHttpPetition() {
            @Override
            public void withBlock(ByteBuffer serverResponse, BackupException theError) {
                if ( theError != null ){
                    theReturn.withBlock(null,theError);
                    return;
                }
                RedCLSRespuestaConsultaCategoriasDTO theServerRsp = new RedCLSRespuestaConsultaCategoriasDTO();
                // Every parser error stops here and leaves the local categories untouched,
                // including the category-not-found code that cloudConsultarCategoria converts into
                // an empty result.
                theError = theServerRsp.setupFromServerResponse(serverResponse);
                if ( theError != null ){
                    theReturn.withBlock(null,theError);
                    return;
                }else {
                    //-- se reemplaza la BD local con las categorias recibidas --//
                    RespuestaConsultaCategoriaDTO theRetorno = new RespuestaConsultaCategoriaDTO();
                    theRetorno.fuc = firstTerminal.getFuc();
                    theRetorno.setRespCode(theServerRsp.getRespCode());
                    theRetorno.setRespDesc(theServerRsp.getRespDesc());
                    theRetorno.setCategorias(theServerRsp.getCategorias());
                    if ( theRetorno.getRespCode() == 0 ){
                        Log.i(TAG, "Begin intento de sincronizar la BD-local de categorias");
                        StringBuilder theDetail = new StringBuilder(theRetorno.getRespDesc());
                        DataCategoriasDAO dao = new DataCategoriasDAO(context);
                        List<DataCategoria> theCategorias = theRetorno.getCategorias();
                        // Null becomes an empty list before the call, as in the product download.
                        BackupException theDBError = dao.syncToDaoWithCategorias((theCategorias == null ?
                                        new ArrayList<DataCategoria>() : theCategorias) ,
                                firstTerminal.getFuc());
                        // The suffix appended to the detail differs between success and failure.
                        // On failure the server's successful description is kept as the prefix of
                        // the error message.
                        if ( theDBError != null ){
                            Log.i(TAG, "Error al reemplazar la BD-local de categorias");
                            theError = new BackupException(theDetail.append(
                                    "  Local-Grabar-Datos:Error al reemplazar categorías"
                            ).toString(), BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                            theReturn.withBlock(null,theError);
                            return;
                        }else {
                            Log.i(TAG, "Reemplazada correctamente la BD-local de categorias");
                            theRetorno.setRespDesc(theDetail.append(
                                    "  Local-Grabar-Datos:Categorías reemplazadas correctamente"
                                    ).toString());
                            theReturn.withBlock(theRetorno,null);
                            return;
                        }
                    }else {
                        theError = new BackupException(theRetorno.getRespDesc(),theRetorno.getRespCode());
                        theReturn.withBlock(null,theError);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Sends the first pending product operation of the merchant's first terminal to the server
     * with HTTP operation 6, then lets BackupProductosNextUpload continue with the rest of the
     * queue. contestacionFinal is the shared result for the whole run: it starts with code 0 and a
     * completion message, collects one entry per processed operation, and is passed to the next
     * step. Once an operation has actually been attempted its pending record is deleted whatever
     * the outcome, so a failed operation is not retried on the next run.
     */
    public static void uploadLocalProductosForMerchan(Context theContext, RedCLSMerchantData theComercio,
                                                      RedCLSBackupProductsCallback.UploadLocalProductosForMerchan theReturn){
        BackupException theError = errorForConectividad(theContext);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        theError = errorForComercio(theContext,theComercio);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        List<RedCLSTerminalData> theTerminalList = new ArrayList<RedCLSTerminalData>();
        theTerminalList.addAll(theComercio.getTerminalList());
        final RedCLSTerminalData firstTerminal = theTerminalList.get(0);
        // Shared accumulator: created once here, changed by the reply handler and by the
        // NextUpload chain, and finally passed to the caller's callback.
        final RespuestaGestionProductosDTO contestacionFinal = new RespuestaGestionProductosDTO();
        contestacionFinal.setRespCode(0);
        contestacionFinal.setRespDesc("Cloud-GestiónDeProductos:Procesamiento de operaciones pendientes completado");
        contestacionFinal.fuc = firstTerminal.getFuc();

        final Context context = theContext;
        final DataProductosDAO dao = new DataProductosDAO(theContext);
        // The queue is read by the first terminal's FUC, so operations recorded under any other
        // FUC are not sent by this call.
        RespuestaConsultaProductosDTO gestiones = dao.getFromDaoForGestiones(firstTerminal.getFuc());
        // A failed queue read is reported as an error with the indeterminate code and the DAO's
        // own description; nothing is sent.
        if ( gestiones.getRespCode() != 0 ){
            theReturn.withBlock(null,new BackupException(gestiones.getRespDesc(),
                    BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode()));
            return;
        }
        List<DataProducto> ourPendingGestions = gestiones.getProductos();
        // An empty queue is not reported as an exception. The caller receives the accumulator with
        // the indeterminate code as respCode, the DAO's description and the empty list. Callers
        // must therefore check respCode, not only the error argument, to tell "nothing to upload"
        // from a completed run.
        if ( ourPendingGestions.isEmpty() ){
            contestacionFinal.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            contestacionFinal.setRespDesc(gestiones.getRespDesc());
            contestacionFinal.setOperacionesProductos(ourPendingGestions);
            theReturn.withBlock(contestacionFinal,null);
            return;
        }
        // This method sends only element 0. The list object itself is kept for the reply handler,
        // which removes element 0 only after a successful reply.
        final DataProducto firstGestion = ourPendingGestions.get(0);
        Log.i(TAG,"firstGestion.daoid = "+firstGestion.daoid);
        // Only one category id travels with the request: the first one in the product's list, or 0
        // when the list is null or empty. Example: idCategoria [4, 9] sends 4, and 9 is not sent.
        int just_first = 0;
        List<Integer> theCatList = firstGestion.getIdCategoria();
        if ( theCatList != null && !theCatList.isEmpty() ){
            just_first = theCatList.get(0);
        }
        // getBajaLogica supplies the action of the pending operation. The reply handler treats 2
        // as a removal and 1 or 3 as a creation or change. These match the accion values set by
        // localAltaProducto (1), localBajaProducto (2) and localModificarProducto (3).
        // idCategoriaNew and the base64 image are sent along with the product fields.
        RedCLSGestionProductosDTO theGetRequest =
                new RedCLSGestionProductosDTO(theContext,firstTerminal.getFuc(), firstGestion.getBajaLogica(),
                        firstTerminal, null,
                        firstGestion.getIdProducto(),firstGestion.getNombre(), firstGestion.getDescripcion(),
                        just_first, firstGestion.getRefProducto(), firstGestion.getIdTipoMedida(),
                        firstGestion.getImporte(), firstGestion.getCodMoneda(), firstGestion.getCodIdioma(),
                        firstGestion.getImpOferta(), firstGestion.getPorcentDescuento(), firstGestion.getPais(),
                        firstGestion.getIva(), firstGestion.idCategoriaNew, firstGestion.getImg64()
                );
        theError = theGetRequest.errorIsParametersValid();
        // An operation that fails local validation is removed from the queue before the error is
        // reported. The next upload run therefore starts with the following operation instead of
        // stopping at this one every time. Later operations are not sent in this call.
        if ( theError != null ){
            //-- hay que drenar el DAO --//
            BackupException dbError = dao.deleteRecordWithIndauto(firstGestion.daoid);
            if ( dbError == null ){
                String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+firstGestion.daoid;
                Log.i(TAG, DBG_MSG);
            }
            theReturn.withBlock(null,theError);
            return;
        }
        Log.i(TAG, "BackupHttpPetition().ejecutar(GESTION_PRODUCTOS)");
        // Operation 6 carries product management requests. The handler always works on element 0
        // of the pending list, which is the same record as firstGestion.
        new BackupHttpPetition().ejecutar(6, theGetRequest, new BackupHttpPetition.ReturnBackupHttpPetition() {
            @Override
            public void withBlock(ByteBuffer serverResponse, BackupException theError) {
                DataProducto forDecomission = ourPendingGestions.get(0);
                // On a transport error the pending record is deleted as well, so this operation is
                // dropped rather than kept for a retry. The remaining operations wait for the next
                // run.
                if ( theError != null ){
                    //-- hay que drenar el DAO --//
                    BackupException dbError = dao.deleteRecordWithIndauto(forDecomission.daoid);
                    if ( dbError == null ){
                        String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+forDecomission.daoid;
                        Log.i(TAG, DBG_MSG);
                    }
                    theReturn.withBlock(null,theError);
                    return;
                }
                RedCLSRespuestaGestionProductoDTO theServerRsp = new RedCLSRespuestaGestionProductoDTO();
                theError = theServerRsp.setupFromServerResponse(serverResponse);
                // A reply that cannot be parsed, or that the parser turns into an error, is
                // handled exactly like a transport error: the record is deleted, the error is
                // reported and the chain stops.
                if ( theError != null ){
                    //-- hay que drenar el DAO --//
                    BackupException dbError = dao.deleteRecordWithIndauto(forDecomission.daoid);
                    if ( dbError == null ){
                        String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+forDecomission.daoid;
                        Log.i(TAG, DBG_MSG);
                    }
                    theReturn.withBlock(null,theError);
                    return;
                }else {
                    DataProducto forTraspase = theServerRsp.getProducto();
                    // A parsed reply that holds no product is treated as bad server data with the
                    // indeterminate code, again after the pending record has been deleted.
                    if ( forTraspase == null ){
                        //-- hay que drenar el DAO --//
                        BackupException dbError = dao.deleteRecordWithIndauto(forDecomission.daoid);
                        if ( dbError == null ){
                            String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+forDecomission.daoid;
                            Log.i(TAG, DBG_MSG);
                        }
                        theError = new BackupException("Operación-0: Error procesando datos del Servidor",
                                BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                        theReturn.withBlock(null,theError);
                        return;
                    }else {
                        //-- por lo ya visto, hay que remover el obsoleto, y sustituir por el nuevo --//

                        if ( forDecomission.getBajaLogica() == 2 ){
                            // For a removal, every field of the server's product object is
                            // overwritten with the local pending record, and the image URL is
                            // emptied. The entry reported to the caller therefore describes the
                            // product as it was locally and carries the removal action.
                            forTraspase.setFuc(forDecomission.getFuc());
                            forTraspase.setIdProducto(forDecomission.getIdProducto());
                            forTraspase.setNombre(forDecomission.getNombre());
                            forTraspase.setDescripcion(forDecomission.getDescripcion());
                            forTraspase.setIdCategoria(forDecomission.getIdCategoria());
                            forTraspase.setRefProducto(forDecomission.getRefProducto());
                            forTraspase.setIdTipoMedida(forDecomission.getIdTipoMedida());
                            forTraspase.setImporte(forDecomission.getImporte());
                            forTraspase.setCodMoneda(forDecomission.getCodMoneda());
                            forTraspase.setCodIdioma(forDecomission.getCodIdioma());
                            forTraspase.setImpOferta(forDecomission.getImpOferta());
                            forTraspase.setPorcentDescuento(forDecomission.getPorcentDescuento());
                            forTraspase.setPais(forDecomission.getPais());
                            forTraspase.setIva(forDecomission.getIva());
                            forTraspase.setUrlImagen("");
                            forTraspase.setBajaLogica(forDecomission.getBajaLogica());
                            forTraspase.idCategoriaNew = forDecomission.idCategoriaNew;
                        }else if (forDecomission.getBajaLogica() == 1 || forDecomission.getBajaLogica() == 3) {
                            forTraspase.setBajaLogica(forDecomission.getBajaLogica());
                            forTraspase.idCategoriaNew = forDecomission.idCategoriaNew;
                        }
                        // In every successful branch the pending record is deleted first and the
                        // catalogue is adjusted afterwards, so a failure in the later write leaves
                        // no pending record behind. A failed delete is not reported: only success
                        // is logged, and processing continues.
                        BackupException dbError = dao.deleteRecordWithIndauto(forDecomission.daoid);
                        if ( dbError == null ){
                            String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+forDecomission.daoid;
                            Log.i(TAG, DBG_MSG);
                        }
                        if ( forTraspase.getBajaLogica() == 2 ) {
                            //-- hay que vaciar el local si queda el registro, ya es obsoleto --//
                            dbError = dao.deleteRecordWithIdproducto(forTraspase.getIdProducto(), firstTerminal.getFuc());
                            if ( dbError == null ){
                                String DBG_MSG = "Operación-0: Se ha sincronizado en DAO con el nuevo registro de baja";
                                Log.i(TAG, DBG_MSG);
                            }
                        }else if ( forTraspase.getBajaLogica() == 1 || forTraspase.getBajaLogica() == 3 ) {
                            // daoid 0 and action 0 are set before the write so the DAO stores a
                            // fresh row with action 0 rather than a copy of the deleted pending
                            // record. Example: a pending change with daoid 17 and action 3 is
                            // written with daoid 0 and action 0, and then restored to 17 and 3 for
                            // the report.
                            forTraspase.daoid = 0;
                            forTraspase.setBajaLogica(0);
                            dbError = dao.syncToDaoWithProducto(forTraspase, firstTerminal.getFuc());
                            if ( dbError == null ){
                                String DBG_MSG = "Operación-0: Se ha sincronizado en DAO con el nuevo registro de alta/modificación";
                                Log.i(TAG, DBG_MSG);
                            }
                        }
                        // After the write, the original daoid and action are restored. The
                        // operation registered in contestacionFinal then tells the caller which
                        // pending record and which action this reply answered.
                        forTraspase.daoid = forDecomission.daoid;
                        forTraspase.setBajaLogica(forDecomission.getBajaLogica());
                        contestacionFinal.registrarOperacionProducto(forTraspase);
                        // A size of 1 means this was the last pending operation. Only this final
                        // reply's code is checked here: a non-zero code switches the shared result
                        // to that code, with the "no completado" message, before it is returned.
                        if ( ourPendingGestions.size() == 1 ){
                            //-- esto es el final de la ristra de gestiones de producto --//
                            if ( theServerRsp.getRespCode() != 0 ){
                                contestacionFinal.setRespCode(theServerRsp.getRespCode());
                                contestacionFinal.setRespDesc("Cloud-GestiónDeProductos:Procesamiento de operaciones pendientes no completado");
                            }
                            theReturn.withBlock(contestacionFinal,null);
                            return;
                        }else {
                            // The processed entry is removed before the list is handed on, so
                            // BackupProductosNextUpload receives only the operations still to
                            // send. It also gets the shared result and the caller's callback,
                            // because this method returns without answering.
                            ourPendingGestions.remove(0);
                            new BackupProductosNextUpload().ejecutar(context, firstTerminal, contestacionFinal,
                                    ourPendingGestions, theReturn);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Category counterpart of uploadLocalProductosForMerchan, using HTTP operation 8 and
     * BackupCategoriasNextUpload. The first pending category operation is sent, and its pending
     * record is deleted whatever the outcome. On success the catalogue is adjusted and the rest of
     * the queue is handed on together with the shared contestacionFinal.
     */
    public static void uploadLocalCategoriasForMerchan(Context theContext, RedCLSMerchantData theComercio,
                                                      RedCLSBackupProductsCallback.UploadLocalCategoriasForMerchan theReturn){
        BackupException theError = errorForConectividad(theContext);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        theError = errorForComercio(theContext,theComercio);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        List<RedCLSTerminalData> theTerminalList = new ArrayList<RedCLSTerminalData>();
        theTerminalList.addAll(theComercio.getTerminalList());
        final RedCLSTerminalData firstTerminal = theTerminalList.get(0);
        final RespuestaGestionCategoriasDTO contestacionFinal = new RespuestaGestionCategoriasDTO();
        contestacionFinal.setRespCode(0);
        contestacionFinal.setRespDesc("Cloud-GestiónDeCategorías:Procesamiento de operaciones pendientes completado");
        contestacionFinal.fuc = firstTerminal.getFuc();

        final Context context = theContext;
        final DataCategoriasDAO dao = new DataCategoriasDAO(theContext);
        RespuestaConsultaCategoriaDTO gestiones = dao.getFromDaoForGestiones(firstTerminal.getFuc());
        if ( gestiones.getRespCode() != 0 ){
            theReturn.withBlock(null,new BackupException(gestiones.getRespDesc(),
                    BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode()));
            return;
        }
        List<DataCategoria> ourPendingGestions = gestiones.getCategorias();
        // As with products, an empty queue comes back as a result whose respCode is the
        // indeterminate code, not as an exception.
        if ( ourPendingGestions.isEmpty() ){
            contestacionFinal.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            contestacionFinal.setRespDesc(gestiones.getRespDesc());
            contestacionFinal.setOperacionesCategorias(ourPendingGestions);
            theReturn.withBlock(contestacionFinal,null);
            return;
        }
        final DataCategoria firstGestion = ourPendingGestions.get(0);
        Log.i(TAG,"firstGestion.daoid = "+firstGestion.daoid);
        // The category request sends the stored fields as they are, including parent, default VAT
        // and the default-category flag, with getBajaLogica as the action.
        RedCLSGestionCategoriasDTO theGetRequest =
                new RedCLSGestionCategoriasDTO(theContext,firstTerminal,firstTerminal.getFuc(), firstGestion.getBajaLogica(),
                        firstGestion.getIdCategoria(),firstGestion.getCatPadre(), firstGestion.getNombre(),
                        firstGestion.getDescripcion(), firstGestion.getIvaDef(),
                        firstGestion.getCodIdioma(), firstGestion.getCatDef());
        theError = theGetRequest.errorIsParametersValid();
        // The record is removed before the error is reported, for the same reason as in the
        // product upload: an operation that never validates must not block the queue.
        if ( theError != null ){
            //-- hay que drenar el DAO --//
            BackupException dbError = dao.deleteRecordWithIndauto(firstGestion.daoid);
            if ( dbError == null ){
                String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+firstGestion.daoid;
                Log.i(TAG, DBG_MSG);
            }
            theReturn.withBlock(null,theError);
            return;
        }
        Log.i(TAG, "BackupHttpPetition().ejecutar(GESTION_CATEGORIAS)");
        new BackupHttpPetition().ejecutar(8, theGetRequest, new BackupHttpPetition.ReturnBackupHttpPetition() {
            @Override
            public void withBlock(ByteBuffer serverResponse, BackupException theError) {
                // Element 0 is the record that was just sent. The list is not changed until the
                // reply has been fully handled.
                DataCategoria forDecomission = ourPendingGestions.get(0);
                if ( theError != null ){
                    //-- hay que drenar el DAO --//
                    BackupException dbError = dao.deleteRecordWithIndauto(forDecomission.daoid);
                    if ( dbError == null ){
                        String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+forDecomission.daoid;
                        Log.i(TAG, DBG_MSG);
                    }
                    theReturn.withBlock(null,theError);
                    return;
                }
                RedCLSRespuestaGestionCategoriasDTO theServerRsp = new RedCLSRespuestaGestionCategoriasDTO();
                theError = theServerRsp.setupFromServerResponse(serverResponse);
                if ( theError != null ){
                    //-- hay que drenar el DAO --//
                    BackupException dbError = dao.deleteRecordWithIndauto(forDecomission.daoid);
                    if ( dbError == null ){
                        String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+forDecomission.daoid;
                        Log.i(TAG, DBG_MSG);
                    }
                    theReturn.withBlock(null,theError);
                    return;
                }else {
                    DataCategoria forTraspase = theServerRsp.getCategoria();
                    if ( forTraspase == null ){
                        //-- hay que drenar el DAO --//
                        BackupException dbError = dao.deleteRecordWithIndauto(forDecomission.daoid);
                        if ( dbError == null ){
                            String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+forDecomission.daoid;
                            Log.i(TAG, DBG_MSG);
                        }
                        theError = new BackupException("Operación-0: Error procesando datos del Servidor",
                                BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                        theReturn.withBlock(null,theError);
                        return;
                    }else {
                        //-- por lo ya visto, hay que remover el obsoleto, y sustituir por el nuevo --//
                        if ( forDecomission.getBajaLogica() == 2 ) {
                            // For a removal, every descriptive field of the server's category is
                            // replaced by the local one. This includes the category id that the
                            // catalogue delete below relies on.
                            forTraspase.setCatPadre(forDecomission.getCatPadre());
                            forTraspase.setCodIdioma(forDecomission.getCodIdioma());
                            forTraspase.setDescripcion(forDecomission.getDescripcion());
                            forTraspase.setIvaDef(forDecomission.getIvaDef());
                            forTraspase.setNombre(forDecomission.getNombre());
                            forTraspase.setIdCategoria(forDecomission.getIdCategoria());
                            forTraspase.setBajaLogica(forDecomission.getBajaLogica());
                        }else if (forDecomission.getBajaLogica() == 1 || forDecomission.getBajaLogica() == 3) {
                            forTraspase.setBajaLogica(forDecomission.getBajaLogica());
                            forTraspase.setCatDef(forDecomission.getCatDef());
                        }
                        BackupException dbError = dao.deleteRecordWithIndauto(forDecomission.daoid);
                        if ( dbError == null ){
                            String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+forDecomission.daoid;
                            Log.i(TAG, DBG_MSG);
                        }
                        if ( forTraspase.getBajaLogica() == 2 ) {
                            //-- hay que vaciar el local si queda el registro, ya es obsoleto --//
                            dbError = dao.deleteRecordWithIdcategoria(forTraspase.getIdCategoria(), firstTerminal.getFuc());
                            if ( dbError == null ){
                                String DBG_MSG = "Operación-0: Se ha sincronizado en DAO con el nuevo registro de baja";
                                Log.i(TAG, DBG_MSG);
                            }
                        }else if ( forTraspase.getBajaLogica() == 1 || forTraspase.getBajaLogica() == 3 ) {
                            // daoid and action are set to 0 before the write and restored
                            // afterwards, as in the product upload, so the catalogue row and the
                            // reported operation differ only in those two values.
                            forTraspase.daoid = 0;
                            forTraspase.setBajaLogica(0);
                            dbError = dao.syncToDaoWithCategoria(forTraspase, firstTerminal.getFuc());
                            if ( dbError == null ){
                                String DBG_MSG = "Operación-0: Se ha sincronizado en DAO con el nuevo registro de alta/modificación";
                                Log.i(TAG, DBG_MSG);
                            }
                        }
                        forTraspase.daoid = forDecomission.daoid;
                        forTraspase.setBajaLogica(forDecomission.getBajaLogica());
                        contestacionFinal.registrarOperacionCategoria(forTraspase);
                        // Last operation in the queue: only its reply code can turn the shared
                        // result into "no completado".
                        if ( ourPendingGestions.size() == 1 ){
                            //-- esto es el final de la ristra de gestiones de categoria --//
                            if ( theServerRsp.getRespCode() != 0 ){
                                contestacionFinal.setRespCode(theServerRsp.getRespCode());
                                contestacionFinal.setRespDesc("Cloud-GestiónDeCategorías:Procesamiento de operaciones pendientes no completado");
                            }
                            theReturn.withBlock(contestacionFinal,null);
                            return;
                        }else {
                            // The shortened queue, the shared result and the caller's callback go
                            // to BackupCategoriasNextUpload, which continues the run.
                            ourPendingGestions.remove(0);
                            new BackupCategoriasNextUpload().ejecutar(context, firstTerminal, contestacionFinal,
                                    ourPendingGestions, theReturn);
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the first pending sale to the server with HTTP operation 9 and hands the rest to
     * BackupVentasNextUpload. Sales only have a creation path. On success the pending record is
     * replaced in the local store by the server's sale carrying the local data, and
     * contestacionFinal's idVenta is set to the id the server returned. As in the other uploads,
     * the pending record of an attempted sale is deleted whether or not the call succeeds.
     */
    public static void uploadLocalVentasForMerchan(Context theContext, RedCLSMerchantData theComercio,
                                                RedCLSBackupProductsCallback.UploadLocalVentasForMerchan theReturn){
        BackupException theError = errorForConectividad(theContext);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        theError = errorForComercio(theContext,theComercio);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        List<RedCLSTerminalData> theTerminalList = new ArrayList<RedCLSTerminalData>();
        theTerminalList.addAll(theComercio.getTerminalList());
        final RedCLSTerminalData firstTerminal = theTerminalList.get(0);
        final RespuestaAltaVentaDTO contestacionFinal = new RespuestaAltaVentaDTO();
        contestacionFinal.setRespCode(0);
        contestacionFinal.setRespDesc("Cloud-AltaVentas:Procesamiento de operaciones pendientes completado");
        contestacionFinal.fuc = firstTerminal.getFuc();
        // idVenta starts at 0 and is overwritten only when a reply carries a sale.
        contestacionFinal.setIdVenta(0);

        final Context context = theContext;
        final VentasDAO dao = new VentasDAO(theContext);
        // Pending sales are read by the first terminal's FUC, while each sale's own terminal
        // number still travels in the request.
        RespuestaConsultaVentasDTO gestiones = dao.getFromDaoForGestiones(firstTerminal.getFuc());
        if ( gestiones.getRespCode() != 0 ){
            theReturn.withBlock(null,new BackupException(gestiones.getRespDesc(),
                    BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode()));
            return;
        }
        List<Ventas> ourPendingGestions = gestiones.getVentas();
        if ( ourPendingGestions.isEmpty() ){
            contestacionFinal.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            contestacionFinal.setRespDesc(gestiones.getRespDesc());
            contestacionFinal.setOperacionesVentas(ourPendingGestions);
            theReturn.withBlock(contestacionFinal,null);
            return;
        }
        final Ventas firstGestion = ourPendingGestions.get(0);
        Log.i(TAG,"firstGestion.daoid = "+firstGestion.daoid);
        // The request takes the sale date as epoch milliseconds, and estado and sistema_procesa as
        // single characters taken from the start of each stored string. Example: estado "A" is
        // sent as 'A', and a longer value such as "AB" is cut to 'A'.
        Date theDate = firstGestion.dateFechaVenta;
        String thestring = firstGestion.getEstado();
        String theotherstring = firstGestion.getSistema_procesa();
        // The sale's product lines are copied into a new list, so the request holds its own list,
        // separate from the pending record's.
        List<DataProductoVenta> theOtherProductos = new ArrayList<DataProductoVenta>();
        List<DataProductoVenta> ourList = firstGestion.getProductos();
        if ( ourList != null && !ourList.isEmpty() ){
            for (int i=0;i<ourList.size();i++){
                theOtherProductos.add(ourList.get(i));
            }
        }
        RedCLSAltaVentaDTO theGetRequest =
                new RedCLSAltaVentaDTO(theContext,firstTerminal,firstTerminal.getFuc(), firstGestion.getTerminal(),
                        firstGestion.getOrder(), firstGestion.getTipo(), theDate.getTime(), thestring.charAt(0),
                        theotherstring.charAt(0), firstGestion.getMoneda(), firstGestion.getImporte_inicial(),
                        firstGestion.getImporte_sinIva(), firstGestion.getDescuento(), firstGestion.getImporte_propina(),
                        firstGestion.getImporte_final(), firstGestion.getLatitud(), firstGestion.getLongitud(),theOtherProductos);
        theError = theGetRequest.errorIsParametersValid();
        // Same rule as the other uploads when the request does not validate: drain the record,
        // then report.
        if ( theError != null ){
            //-- hay que drenar el DAO --//
            BackupException dbError = dao.deleteRecordWithIndauto(firstGestion.daoid);
            if ( dbError == null ){
                String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+firstGestion.daoid;
                Log.i(TAG, DBG_MSG);
            }
            theReturn.withBlock(null,theError);
            return;
        }
        Log.i(TAG, "BackupHttpPetition().ejecutar(ALTA_VENTA)");
        new BackupHttpPetition().ejecutar(9, theGetRequest, new BackupHttpPetition.ReturnBackupHttpPetition() {
            @Override
            public void withBlock(ByteBuffer serverResponse, BackupException theError) {
                // Element 0 is the sale that was just sent. It is removed from the list only after
                // a successful reply, just before the next step.
                Ventas forDecomission = ourPendingGestions.get(0);
                if ( theError != null ){
                    //-- hay que drenar el DAO --//
                    BackupException dbError = dao.deleteRecordWithIndauto(forDecomission.daoid);
                    if ( dbError == null ){
                        String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+forDecomission.daoid;
                        Log.i(TAG, DBG_MSG);
                    }
                    theReturn.withBlock(null,theError);
                    return;
                }
                RedCLSRespuestaAltaVentaDTO theServerRsp = new RedCLSRespuestaAltaVentaDTO();
                theError = theServerRsp.setupFromServerResponse(serverResponse);
                if ( theError != null ){
                    //-- hay que drenar el DAO --//
                    BackupException dbError = dao.deleteRecordWithIndauto(forDecomission.daoid);
                    if ( dbError == null ){
                        String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+forDecomission.daoid;
                        Log.i(TAG, DBG_MSG);
                    }
                    theReturn.withBlock(null,theError);
                    return;
                }else {
                    Ventas forTraspase = theServerRsp.getVenta();
                    if ( forTraspase == null ){
                        //-- hay que drenar el DAO --//
                        BackupException dbError = dao.deleteRecordWithIndauto(forDecomission.daoid);
                        if ( dbError == null ){
                            String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+forDecomission.daoid;
                            Log.i(TAG, DBG_MSG);
                        }
                        theError = new BackupException("Operación-0: Error procesando datos del Servidor",
                                BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                        theReturn.withBlock(null,theError);
                        return;
                    }else {
                        // The server's id for this sale is kept in the shared result. Every other
                        // field below is then copied from the local record into the server object,
                        // so the stored sale matches what was recorded on the device apart from
                        // the id and any field not copied here.
                        contestacionFinal.setIdVenta(forTraspase.getIdVenta());
                        //-- por lo ya visto, hay que remover el obsoleto, y sustituir por el nuevo --//
                        forTraspase.setFuc(forDecomission.getFuc());
                        forTraspase.setPart(forDecomission.getPart());
                        forTraspase.setTerminal(forDecomission.getTerminal());
                        forTraspase.setOrder(forDecomission.getOrder());
                        forTraspase.setTipo(forDecomission.getTipo());
                        forTraspase.setFechaVenta(forDecomission.getFechaVenta());
                        forTraspase.setEstado(forDecomission.getEstado());
                        forTraspase.setSistema_procesa(forDecomission.getSistema_procesa());
                        forTraspase.setMoneda(forDecomission.getMoneda());
                        forTraspase.setImporte_inicial(forDecomission.getImporte_inicial());
                        forTraspase.setImporte_sinIva(forDecomission.getImporte_sinIva());
                        forTraspase.setDescuento(forDecomission.getDescuento());
                        forTraspase.setImporte_propina(forDecomission.getImporte_propina());
                        forTraspase.setImporte_final(forDecomission.getImporte_final());
                        forTraspase.setIpOperacion(forDecomission.getIpOperacion());
                        forTraspase.setLatitud(forDecomission.getLatitud());
                        forTraspase.setLongitud(forDecomission.getLongitud());
                        // The sale date is copied into a new Date, so the stored sale and the
                        // pending record do not share one mutable object. The product lines are
                        // passed by reference.
                        forTraspase.dateFechaVenta = new Date(forDecomission.dateFechaVenta.getTime());
                        forTraspase.serialProductosventa = new String(forDecomission.serialProductosventa);
                        forTraspase.setProductos(forDecomission.getProductos());
                        // The pending record is deleted before the new sale row is written. As
                        // elsewhere, a failed delete is simply not logged.
                        BackupException dbError = dao.deleteRecordWithIndauto(forDecomission.daoid);
                        if ( dbError == null ){
                            String DBG_MSG = "Operación-0: Se ha forzado el borrado en DAO del registro de gestión con daoid = "+forDecomission.daoid;
                            Log.i(TAG, DBG_MSG);
                        }
                        // daoid 0 and flagLogica 0 are used for the stored sale row. Afterwards
                        // daoid is restored and flagLogica is set to 1 for the entry added to the
                        // shared result, whatever value the pending record had.
                        forTraspase.daoid = 0;
                        forTraspase.flagLogica = 0;
                        dbError = dao.syncToDaoWithVenta(forTraspase, firstTerminal.getFuc());
                        if ( dbError == null ){
                            String DBG_MSG = "Operación-0: Se ha sincronizado en DAO con el nuevo registro de alta";
                            Log.i(TAG, DBG_MSG);
                        }
                        forTraspase.daoid = forDecomission.daoid;
                        forTraspase.flagLogica = 1;
                        contestacionFinal.registrarOperacionVenta(forTraspase);
                        // As in the other uploads, the final reply's code decides whether the
                        // shared result is marked "no completado".
                        if ( ourPendingGestions.size() == 1 ){
                            //-- esto es el final de la ristra de gestiones de Venta --//
                            if ( theServerRsp.getRespCode() != 0 ){
                                contestacionFinal.setRespCode(theServerRsp.getRespCode());
                                contestacionFinal.setRespDesc("Cloud-AltaVentas:Procesamiento de operaciones pendientes no completado");
                            }
                            theReturn.withBlock(contestacionFinal,null);
                            return;
                        }else {
                            // The sent sale is removed from the list, and BackupVentasNextUpload
                            // carries on with the rest.
                            ourPendingGestions.remove(0);
                            new BackupVentasNextUpload().ejecutar(context, firstTerminal, contestacionFinal,
                                    ourPendingGestions, theReturn);
                            return;
                        }
                    }
                }
            }
        });
    }



    /**
     * Queries products on the server for the merchant's first terminal using the caller's filter,
     * then writes each returned product into the local store one by one, without first clearing
     * the table. The filter is clamped first: negative category or product ids become 0, and a
     * language code of 0 or less becomes 2. Example: idCategoria -1, idProducto 12 and codIdioma 0
     * are sent as 0, 12 and 2.
     */
    public static void cloudConsultarProducto(Context theContext, RedCLSMerchantData theComercio, ConsultaProductosDTO theQueryOptions,
                                              RedCLSBackupProductsCallback.CloudConsultarProducto theReturn){
        BackupException theError = errorForConectividad(theContext);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        theError = errorForComercio(theContext,theComercio);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        // The null check comes after the gate, so without a network or permissions the caller gets
        // that error even when the filter is null.
        if ( theQueryOptions == null ){
            theError = new BackupException("ConsultaProductosDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        List<RedCLSTerminalData> theTerminalList = new ArrayList<RedCLSTerminalData>();
        theTerminalList.addAll(theComercio.getTerminalList());
        final RedCLSTerminalData firstTerminal = theTerminalList.get(0);
        ConsultaProductosDTO theDTO = new ConsultaProductosDTO();
        theDTO.setFuc(firstTerminal.getFuc());
        if ( theQueryOptions.getIdCategoria() < 0 ){
            theDTO.setIdCategoria(0);
        }else {
            theDTO.setIdCategoria(theQueryOptions.getIdCategoria());
        }
        int codIdioma = theQueryOptions.getCodIdioma();
        codIdioma = ( codIdioma <= 0 ?  2 : codIdioma );
        theDTO.setCodIdioma(codIdioma);
        if ( theQueryOptions.getIdProducto() < 0 ){
            theDTO.setIdProducto(0);
        }else {
            theDTO.setIdProducto(theQueryOptions.getIdProducto());
        }

        final RedCLSBackupProductsCallback.CloudConsultarProducto theRealCallback = theReturn;
        RedCLSConsultaProductosDTO theGetRequest =
                new RedCLSConsultaProductosDTO(theContext,theDTO.getFuc(),theDTO.getIdProducto(),
                        theDTO.getIdCategoria(),theDTO.getCodIdioma(),firstTerminal);
        theError = theGetRequest.errorIsParametersValid();
        if ( theError != null ){
            theRealCallback.withBlock(null,theError);
            return;
        }
        Log.i(TAG, "BackupHttpPetition().ejecutar(CONSULTA_PRODUCTOS)");
        new BackupHttpPetition().ejecutar(5, theGetRequest, new BackupHttpPetition.ReturnBackupHttpPetition() {
            @Override
            public void withBlock(ByteBuffer serverResponse, BackupException theError) {
                if ( theError != null ){
                    theRealCallback.withBlock(null,theError);
                    return;
                }
                RedCLSRespuestaConsultaProductoDTO theServerRsp = new RedCLSRespuestaConsultaProductoDTO();
                theError = theServerRsp.setupFromServerResponse(serverResponse);
                if ( theError != null ){
                    // The product-not-found code from the parser is not treated as an error here.
                    // The reply is rewritten as code 0 with no products, which the branch below
                    // turns into a result carrying the not-found code. Any other parser error ends
                    // the call.
                    if ( theError.getErrorCode() == BackupErrorType.STATUS_KO_BKP_PRODUCTO_NO_EXISTE.getErrCode() ){
                        theServerRsp.setRespCode(0);
                        theServerRsp.setRespDesc("Cloud-Consulta-Productos: No hay para los criterios de selección especificados");
                        theServerRsp.setProductos(null);
                    }else {
                        theRealCallback.withBlock(null,theError);
                        return;
                    }
                }
                RespuestaConsultaProductosDTO theRetorno = new RespuestaConsultaProductosDTO();
                theRetorno.fuc = firstTerminal.getFuc();
                theRetorno.setRespCode(theServerRsp.getRespCode());
                theRetorno.setRespDesc(theServerRsp.getRespDesc());
                theRetorno.setProductos(theServerRsp.getProductos());
                if ( theRetorno.getRespCode() == 0 ){
                    Log.i(TAG, "Begin intento de sincronizar la BD-local de productos");
                    StringBuilder theDetail = new StringBuilder(theRetorno.getRespDesc());
                    DataProductosDAO dao = new DataProductosDAO(theContext);
                    List<DataProducto> theProductos = theRetorno.getProductos();
                    // Each product is written with syncToDaoWithProducto, and the first failure
                    // stops the loop. Products written before it stay written, and the result's
                    // respCode becomes the indeterminate code. A local write failure is therefore
                    // reported inside the result, not as an exception, unlike in
                    // downloadProductosForMerchan.
                    if ( theProductos != null && !theProductos.isEmpty() ){
                        BackupException theDBError = null;
                        for (int i=0;i<theProductos.size();i++){
                            theDBError = dao.syncToDaoWithProducto(theProductos.get(i),firstTerminal.getFuc());
                            if ( theDBError != null ){
                                Log.i(TAG, "Record: Error al sincronizar la BD-local de productos");
                                break;
                            }else {
                                Log.i(TAG, "Record: Sincronizada correctamente la BD-local de productos");
                            }
                        }
                        if ( theDBError != null ){
                            theRetorno.setRespDesc(theDetail.append(
                                    "  Local-Grabar-Datos:Error al reemplazar productos"
                            ).toString());
                            theRetorno.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                        }else {
                            theRetorno.setRespDesc(theDetail.append(
                                    "  Local-Grabar-Datos:Productos reemplazados correctamente"
                            ).toString());
                        }
                    }else {
                        // A successful reply with no products, including the rewritten not-found
                        // case, is delivered as a result with the not-found code and a fixed
                        // description.
                        Log.i(TAG, "No hay productos para sincronizar la BD-local de productos");
                        theRetorno.setRespCode(BackupErrorType.STATUS_KO_BKP_PRODUCTO_NO_EXISTE.getErrCode());
                        theRetorno.setRespDesc("Cloud-Consulta-Productos: No hay para los criterios de selección especificados");
                    }
                    // This reset is needed because theError may still hold the not-found error
                    // from the parser; leaving it set would report that error instead of the
                    // result.
                    theError = null;
                }else {
                    // A non-zero server code becomes an exception with the server's code and
                    // description, and nothing is written locally.
                    theError = new BackupException(theRetorno.getRespDesc(), theRetorno.getRespCode());
                }
                if ( theError != null ){
                    theRealCallback.withBlock(null,theError);
                }else {
                    theRealCallback.withBlock(theRetorno,null);
                }
            }
        });
    }

    /**
     * Category query against the server, shaped like cloudConsultarProducto. It clamps the filter,
     * sends operation 7, softens the category-not-found parser error, and writes each returned
     * category with syncToDaoWithCategoria. Write failures and an empty list are reported through
     * respCode. A negative parent becomes 0, and a language code of 0 or less becomes 2.
     */
    public static void cloudConsultarCategoria(Context theContext, RedCLSMerchantData theComercio, ConsultaCategoriaDTO theQueryOptions,
                                              RedCLSBackupProductsCallback.CloudConsultarCategoria theReturn) {
        BackupException theError = errorForConectividad(theContext);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        theError = errorForComercio(theContext,theComercio);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        if ( theQueryOptions == null ){
            theError = new BackupException("ConsultaCategoriaDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        List<RedCLSTerminalData> theTerminalList = new ArrayList<RedCLSTerminalData>();
        theTerminalList.addAll(theComercio.getTerminalList());
        final RedCLSTerminalData firstTerminal = theTerminalList.get(0);
        ConsultaCategoriaDTO theDTO = new ConsultaCategoriaDTO();
        theDTO.setFuc(firstTerminal.getFuc());
        if ( theQueryOptions.getIdCategoria() < 0 ){
            theDTO.setIdCategoria(0);
        }else {
            theDTO.setIdCategoria(theQueryOptions.getIdCategoria());
        }
        int codIdioma = theQueryOptions.getCodIdioma();
        codIdioma = ( codIdioma <= 0 ?  2 : codIdioma );
        theDTO.setCodIdioma(codIdioma);
        int catPadre = theQueryOptions.getCatPadre();
        catPadre = ( catPadre < 0 ?  0 : catPadre );
        theDTO.setCatPadre(catPadre);

        final RedCLSBackupProductsCallback.CloudConsultarCategoria theRealCallback = theReturn;
        RedCLSConsultaCategoriasDTO theGetRequest =
                new RedCLSConsultaCategoriasDTO(theContext,firstTerminal,theDTO.getFuc(),theDTO.getIdCategoria(),
                        theDTO.getCodIdioma(),theDTO.getCatPadre());
        theError = theGetRequest.errorIsParametersValid();
        if ( theError != null ){
            theRealCallback.withBlock(null,theError);
            return;
        }
        Log.i(TAG, "BackupHttpPetition().ejecutar(CONSULTA_CATEGORIAS)");
        new BackupHttpPetition().ejecutar(7, theGetRequest, new BackupHttpPetition.ReturnBackupHttpPetition() {
            @Override
            public void withBlock(ByteBuffer serverResponse, BackupException theError) {
                if ( theError != null ){
                    theRealCallback.withBlock(null,theError);
                    return;
                }
                RedCLSRespuestaConsultaCategoriasDTO theServerRsp = new RedCLSRespuestaConsultaCategoriasDTO();
                theError = theServerRsp.setupFromServerResponse(serverResponse);
                if ( theError != null ){
                    // Category-not-found becomes an empty successful reply, so the not-found code
                    // reaches the caller inside the result instead of as an exception.
                    if ( theError.getErrorCode() == BackupErrorType.STATUS_KO_BKP_CATEGORIA_NO_EXISTE.getErrCode() ){
                        theServerRsp.setRespCode(0);
                        theServerRsp.setRespDesc("Cloud-Consulta-Categorías: No hay para los criterios de selección especificados");
                        theServerRsp.setCategorias(null);
                    }else {
                        theRealCallback.withBlock(null,theError);
                        return;
                    }
                }
                RespuestaConsultaCategoriaDTO theRetorno = new RespuestaConsultaCategoriaDTO();
                theRetorno.fuc = firstTerminal.getFuc();
                theRetorno.setRespCode(theServerRsp.getRespCode());
                theRetorno.setRespDesc(theServerRsp.getRespDesc());
                theRetorno.setCategorias(theServerRsp.getCategorias());
                if ( theRetorno.getRespCode() == 0 ){
                    Log.i(TAG, "Begin intento de sincronizar la BD-local de categorias");
                    StringBuilder theDetail = new StringBuilder(theRetorno.getRespDesc());
                    DataCategoriasDAO dao = new DataCategoriasDAO(theContext);
                    List<DataCategoria> theCategorias = theRetorno.getCategorias();
                    // The write loop stops at the first DAO error. Categories stored before it
                    // stay stored, and the result's respCode becomes the indeterminate code.
                    if ( theCategorias != null && !theCategorias.isEmpty() ){
                        BackupException theDBError = null;
                        for (int i=0;i<theCategorias.size();i++){
                            theDBError = dao.syncToDaoWithCategoria(theCategorias.get(i),firstTerminal.getFuc());
                            if ( theDBError != null ){
                                Log.i(TAG, "Record: Error al sincronizar la BD-local de categorias");
                                break;
                            }else {
                                Log.i(TAG, "Record: Sincronizada correctamente la BD-local de categorias");
                            }
                        }
                        if ( theDBError != null ){
                            theRetorno.setRespDesc(theDetail.append(
                                    "  Local-Grabar-Datos:Error al reemplazar categorías"
                            ).toString());
                            theRetorno.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                        }else {
                            theRetorno.setRespDesc(theDetail.append(
                                    "  Local-Grabar-Datos:Categorías reemplazadas correctamente"
                            ).toString());
                        }
                    }else {
                        Log.i(TAG, "No hay categorías para sincronizar la BD-local de categorias");
                        theRetorno.setRespCode(BackupErrorType.STATUS_KO_BKP_CATEGORIA_NO_EXISTE.getErrCode());
                        theRetorno.setRespDesc("Cloud-Consulta-Categorías: No hay para los criterios de selección especificados");
                    }
                    // Cleared for the same reason as in cloudConsultarProducto: otherwise the
                    // softened not-found error would be reported.
                    theError = null;
                }else {
                    theError = new BackupException(theRetorno.getRespDesc(), theRetorno.getRespCode());
                }
                if ( theError != null ){
                    theRealCallback.withBlock(null,theError);
                }else {
                    theRealCallback.withBlock(theRetorno,null);
                }
            }
        });
    }

    /**
     * Server sales query with paging. The filter is clamped so that dates below 0 become 0, a page
     * number below 0 becomes -1 and a page size of 0 or less becomes 0; it is then sent as
     * operation 10. Example: fechaInicio -1, numPag -5 and elemPag -2 are sent as 0, -1 and 0.
     * Returned sales are written one by one into the local sales store, and the paging data is
     * passed through from the reply.
     */
    public static void cloudConsultarVentas(Context theContext, RedCLSMerchantData theComercio, ConsultaVentasDTO theQueryOptions,
                                            RedCLSBackupProductsCallback.CloudConsultarVentas theReturn) {
        BackupException theError = errorForConectividad(theContext);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        theError = errorForComercio(theContext,theComercio);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        if ( theQueryOptions == null ){
            theError = new BackupException("ConsultaVentasDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        List<RedCLSTerminalData> theTerminalList = new ArrayList<RedCLSTerminalData>();
        theTerminalList.addAll(theComercio.getTerminalList());
        final RedCLSTerminalData firstTerminal = theTerminalList.get(0);
        ConsultaVentasDTO theDTO = new ConsultaVentasDTO();
        theDTO.setFuc(firstTerminal.getFuc());
        if ( theQueryOptions.getFechaInicio() < 0 ){
            theDTO.setFechaInicio(0);
        }else {
            theDTO.setFechaInicio(theQueryOptions.getFechaInicio());
        }
        if ( theQueryOptions.getFechaFin() < 0 ){
            theDTO.setFechaFin(0);
        }else {
            theDTO.setFechaFin(theQueryOptions.getFechaFin());
        }
        int currPage = theQueryOptions.getNumPag();
        currPage = ( currPage < 0 ?  -1 : currPage );
        theDTO.setNumPag(currPage);
        int elemsXpage = theQueryOptions.getElemPag();
        elemsXpage = ( elemsXpage <= 0 ?  0 : elemsXpage );
        theDTO.setElemPag(elemsXpage);

        final RedCLSBackupProductsCallback.CloudConsultarVentas theRealCallback = theReturn;
        RedCLSConsultaVentasDTO theGetRequest =
                new RedCLSConsultaVentasDTO(theContext,theDTO.getFuc(),firstTerminal,null,theDTO.getFechaInicio(),
                        theDTO.getFechaFin(),theDTO.getNumPag(),theDTO.getElemPag());
        theError = theGetRequest.errorIsParametersValid();
        if ( theError != null ){
            theRealCallback.withBlock(null,theError);
            return;
        }
        Log.i(TAG, "BackupHttpPetition().ejecutar(CONSULTA_VENTA)");
        new BackupHttpPetition().ejecutar(10, theGetRequest, new BackupHttpPetition.ReturnBackupHttpPetition() {
            @Override
            public void withBlock(ByteBuffer serverResponse, BackupException theError) {
                if ( theError != null ){
                    theRealCallback.withBlock(null,theError);
                    return;
                }
                RedCLSRespuestaConsultaVentasDTO theServerRsp = new RedCLSRespuestaConsultaVentasDTO();
                theError = theServerRsp.setupFromServerResponse(serverResponse);
                if ( theError != null ){
                    // A no-sales error from the parser is rewritten as an empty successful reply
                    // with page, total pages and element count all set to 0. The caller then gets
                    // a result carrying the no-sales code rather than an exception.
                    if ( theError.getErrorCode() == BackupErrorType.STATUS_KO_BKP_ERROR_VENTAS_NO.getErrCode() ){
                        theServerRsp.setRespCode(0);
                        theServerRsp.setRespDesc("Cloud-Consulta-Ventas: No hay para los criterios de selección especificados");
                        theServerRsp.setPaginaActual(0);
                        theServerRsp.setTotalPaginas(0);
                        theServerRsp.setNumElem(0);
                        theServerRsp.setVentas(null);
                    }else {
                        theRealCallback.withBlock(null,theError);
                        return;
                    }
                }
                RespuestaConsultaVentasDTO theRetorno = new RespuestaConsultaVentasDTO();
                theRetorno.fuc = firstTerminal.getFuc();
                theRetorno.setRespCode(theServerRsp.getRespCode());
                theRetorno.setRespDesc(theServerRsp.getRespDesc());
                theRetorno.setPaginaActual(theServerRsp.getPaginaActual());
                theRetorno.setTotalPaginas(theServerRsp.getTotalPaginas());
                theRetorno.setNumElem(theServerRsp.getNumElem());
                theRetorno.setVentas(theServerRsp.getVentas());
                if ( theRetorno.getRespCode() == 0 ){
                    Log.i(TAG, "Begin intento de sincronizar la BD-local de ventas");
                    StringBuilder theDetail = new StringBuilder(theRetorno.getRespDesc());
                    VentasDAO dao = new VentasDAO(theContext);
                    List<Ventas> theVentas = theRetorno.getVentas();
                    // Each sale is written with syncToDaoWithVenta, stopping at the first failure,
                    // which then appears as the indeterminate code in the result's respCode.
                    if ( theVentas != null && !theVentas.isEmpty() ){
                        BackupException theDBError = null;
                        for (int i=0;i<theVentas.size();i++){
                            theDBError = dao.syncToDaoWithVenta(theVentas.get(i),firstTerminal.getFuc());
                            if ( theDBError != null ){
                                Log.i(TAG, "Record: Error al sincronizar la BD-local de ventas");
                                break;
                            }else {
                                Log.i(TAG, "Record: Sincronizada correctamente la BD-local de ventas");
                            }
                        }
                        if ( theDBError != null ){
                            theRetorno.setRespDesc(theDetail.append(
                                    "  Local-Grabar-Datos:Error al reemplazar ventas"
                            ).toString());
                            theRetorno.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                        }else {
                            theRetorno.setRespDesc(theDetail.append(
                                    "  Local-Grabar-Datos:Ventas reemplazadas correctamente"
                            ).toString());
                        }
                    }else {
                        Log.i(TAG, "No hay ventas para sincronizar la BD-local de ventas");
                        theRetorno.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_VENTAS_NO.getErrCode());
                        theRetorno.setRespDesc("Cloud-Consulta-Ventas: No hay para los criterios de selección especificados");
                    }
                    // Reset so that a softened no-sales parser error is not reported instead of
                    // the result.
                    theError = null;
                }else {
                    theError = new BackupException(theRetorno.getRespDesc(), theRetorno.getRespCode());
                }
                if ( theError != null ){
                    theRealCallback.withBlock(null,theError);
                }else {
                    theRealCallback.withBlock(theRetorno,null);
                }
            }
        });
    }


    /**
     * Fetches the units of measure for one language, where a code of 0 or less becomes 2, using
     * operation 12. The units are cached in the BkpMedidas SharedPreferences file, from which
     * localConsultarUnidadesMedida reads them. The request itself carries only the language and
     * the context. Once the reply has a zero code the answer always comes through the result
     * argument, even when the local write fails or the list is empty.
     */
    public static void cloudConsultarUnidadesMedida(Context theContext, RedCLSMerchantData theComercio,
                                                    ConsultaUnidadesMedida idioma,
                                                    RedCLSBackupProductsCallback.CloudConsultarUnidadesMedida theReturn){
        BackupException theError = errorForConectividad(theContext);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        theError = errorForComercio(theContext,theComercio);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        if ( idioma == null ){
            theError = new BackupException("ConsultaUnidadesMedida no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        List<RedCLSTerminalData> theTerminalList = new ArrayList<RedCLSTerminalData>();
        theTerminalList.addAll(theComercio.getTerminalList());
        final RedCLSTerminalData firstTerminal = theTerminalList.get(0);
        //-- ahora el idioma es lo importante --//
        int codIdioma = idioma.getIdioma();
        codIdioma = ( codIdioma <= 0 ? 2 : codIdioma );
        final RedCLSBackupProductsCallback.CloudConsultarUnidadesMedida theRealCallback = theReturn;
        RedCLSConsultaUnidadesMedidasDTO theGetRequest = new RedCLSConsultaUnidadesMedidasDTO(codIdioma, theContext);
        theError = theGetRequest.errorIsParametersValid();
        if ( theError != null ){
            theRealCallback.withBlock(null,theError);
            return;
        }
        Log.i(TAG, "BackupHttpPetition().ejecutar(CONSULTA_UNIDADES_MEDIDA)");
        new BackupHttpPetition().ejecutar(12, theGetRequest, new BackupHttpPetition.ReturnBackupHttpPetition() {
            @Override
            public void withBlock(ByteBuffer serverResponse, BackupException theError) {
                if ( theError != null ){
                    theRealCallback.withBlock(null,theError);
                    return;
                }
                RedCLSRespuestaConsultaUnidadesMedidaDTO theServerRsp = new RedCLSRespuestaConsultaUnidadesMedidaDTO();
                theError = theServerRsp.setupFromServerResponse(serverResponse);
                if ( theError != null ){
                    theRealCallback.withBlock(null,theError);
                    return;
                }
                RespuestaUnidadesMedidaDTO theRetorno = new RespuestaUnidadesMedidaDTO();
                theRetorno.setRespCode(theServerRsp.getRespCode());
                theRetorno.setRespDesc(theServerRsp.getRespDesc());
                theRetorno.setMedidas(theServerRsp.getMedidas());
                // The cache key uses the language reported in the reply, not the one requested, so
                // a reply for a different language is stored under that language.
                int codIdioma = theServerRsp.idioma;
                if ( theRetorno.getRespCode() == 0 ){
                    Log.i(TAG, "Begin intento de sincronizar la BD-local de medidas");
                    StringBuilder theDetail = new StringBuilder(theRetorno.getRespDesc());
                    List<TiposMedida> theMedidas = theRetorno.getMedidas();
                    if ( theMedidas != null && !theMedidas.isEmpty() ){
                        Context theAppContext = theContext;
                        SharedPreferences theSP = theAppContext.getSharedPreferences(
                                "BkpMedidas",Context.MODE_PRIVATE);
                        SharedPreferences.Editor theSPEditor = theSP.edit();
                        // Key format: language 2 gives CODIDIOMA2UNIDADESMEDIDA.
                        // localConsultarUnidadesMedida builds the same key, so both places must
                        // change together.
                        String keyString = "CODIDIOMA"+codIdioma
                                +"UNIDADESMEDIDA";
                        if ( theSP.contains(keyString) ){
                            theSPEditor.remove(keyString);
                            theSPEditor.apply();
                        }
                        // Each unit is serialised as '#' + id + '$' + name + '$' + description,
                        // the layout the local reader splits on '#' and '$'. Example: units (1,
                        // Metros, longitud) and (2, Kilos, peso) give
                        // "#1$Metros$longitud#2$Kilos$peso". Values must not contain '#' or '$' if
                        // that reader is to recover them.
                        StringBuilder theBuilder = new StringBuilder();
                        for (int i=0;i<theMedidas.size();i++){
                            TiposMedida theMedida = theMedidas.get(i);
                            theBuilder.append("#");
                            theBuilder.append(theMedida.getIdMedida());
                            theBuilder.append("$");
                            theBuilder.append(theMedida.getNombreMedida());
                            theBuilder.append("$");
                            theBuilder.append(theMedida.getDescripcionMedida());
                        }
                        theSPEditor.putString(keyString, theBuilder.toString());
                        // commit is used for the final write so that its boolean result can be
                        // checked. A failed write is still delivered as a result, with the
                        // indeterminate code and an error suffix, not as an exception.
                        boolean writeOk = theSPEditor.commit();
                        if ( !writeOk ){
                            theRetorno.setRespDesc(theDetail.append(
                                    "  Local-Grabar-Datos:Error al reemplazar medidas"
                            ).toString());
                            theRetorno.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                            theReturn.withBlock(theRetorno,null);
                            return;
                        }else {
                            theRetorno.setRespDesc(theDetail.append(
                                    "  Local-Grabar-Datos:Medidas reemplazadas correctamente"
                            ).toString());
                            theReturn.withBlock(theRetorno,null);
                            return;
                        }
                    }else {
                        Log.i(TAG, "No hay medidas para sincronizar");
                        // A null or empty list leaves the cached string untouched and is reported
                        // with code 155 inside the result.
                        theRetorno.setRespCode(155);
                        theRetorno.setRespDesc("Cloud: Sin tipos de Unidades-Medida disponibles");
                        theReturn.withBlock(theRetorno,null);
                        return;
                    }
                }else {
                    // A non-zero server code is the only case after parsing that reaches the
                    // callback as an exception.
                    theError = new BackupException(theRetorno.getRespDesc(),theRetorno.getRespCode());
                    theReturn.withBlock(null,theError);
                    return;
                }
            }
        });
    }

    /**
     * Fetches the VAT types for one country code, where 0 or less becomes 724, using operation 11,
     * and caches them in the BkpIvas SharedPreferences file for localConsultarTiposIva. Replies
     * are handled like the units-of-measure query. Parser and server errors become exceptions,
     * while an empty list (code 155) and a failed local write are reported inside the result.
     */
    public static void cloudConsultarTiposIva(Context theContext, RedCLSMerchantData theComercio,
                                              ConsultaIvaDTO queryParameters,
                                              RedCLSBackupProductsCallback.CloudConsultarTiposIva theReturn){
        BackupException theError = errorForConectividad(theContext);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        theError = errorForComercio(theContext,theComercio);
        if ( theError != null ){
            theReturn.withBlock(null, theError);
            return;
        }
        if ( queryParameters == null ){
            theError = new BackupException("ConsultaIvaDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        List<RedCLSTerminalData> theTerminalList = new ArrayList<RedCLSTerminalData>();
        theTerminalList.addAll(theComercio.getTerminalList());
        final RedCLSTerminalData firstTerminal = theTerminalList.get(0);

        int codPais = queryParameters.getCodPais();
        codPais = ( codPais <= 0 ? 724 : codPais );
        final RedCLSBackupProductsCallback.CloudConsultarTiposIva theRealCallback = theReturn;
        // The VAT request carries only the country code and the context.
        RedCLSConsultaIvaDTO theGetRequest = new RedCLSConsultaIvaDTO(codPais, theContext);
        theError = theGetRequest.errorIsParametersValid();
        if ( theError != null ){
            theRealCallback.withBlock(null,theError);
            return;
        }
        Log.i(TAG, "BackupHttpPetition().ejecutar(CONSULTA_IVA)");
        new BackupHttpPetition().ejecutar(11, theGetRequest, new BackupHttpPetition.ReturnBackupHttpPetition() {
            @Override
            public void withBlock(ByteBuffer serverResponse, BackupException theError) {
                if ( theError != null ){
                    theRealCallback.withBlock(null,theError);
                    return;
                }
                RedCLSRespuestaConsultaIvaDTO theServerRsp = new RedCLSRespuestaConsultaIvaDTO();
                theError = theServerRsp.setupFromServerResponse(serverResponse);
                if ( theError != null ){
                    theRealCallback.withBlock(null,theError);
                    return;
                }
                RespuestaIVADTO theRetorno = new RespuestaIVADTO();
                theRetorno.setRespCode(theServerRsp.getRespCode());
                theRetorno.setRespDesc(theServerRsp.getRespDesc());
                theRetorno.setTiposIva(theServerRsp.getTiposIva());
                // The cache key is chosen by the country code in the reply, not the one requested;
                // country 724 gives CODPAIS724TIPOSIVA.
                int codPais = theServerRsp.codPais;
                if ( theRetorno.getRespCode() == 0 ){
                    Log.i(TAG, "Begin intento de sincronizar la BD-local de ivas");
                    StringBuilder theDetail = new StringBuilder(theRetorno.getRespDesc());
                    List<TiposIva> theIvas = theRetorno.getTiposIva();
                    if ( theIvas != null && !theIvas.isEmpty() ){
                        Context theAppContext = theContext;
                        SharedPreferences theSP = theAppContext.getSharedPreferences(
                                "BkpIvas",Context.MODE_PRIVATE);
                        SharedPreferences.Editor theSPEditor = theSP.edit();
                        String keyString = "CODPAIS"+codPais
                                +"TIPOSIVA";
                        if ( theSP.contains(keyString) ){
                            theSPEditor.remove(keyString);
                            theSPEditor.apply();
                        }
                        // Each VAT type is stored as '#' + id + '$' + percentage. Example: (1,
                        // 10.0) and (2, 21.0) give "#1$10.0#2$21.0", which localConsultarTiposIva
                        // splits back into two entries.
                        StringBuilder theBuilder = new StringBuilder();
                        for (int i=0;i<theIvas.size();i++){
                            TiposIva theIva = theIvas.get(i);
                            theBuilder.append("#");
                            theBuilder.append(theIva.getIdIva());
                            theBuilder.append("$");
                            theBuilder.append(theIva.getPorcIva());
                        }
                        theSPEditor.putString(keyString, theBuilder.toString());
                        // This synchronous commit's false return is the only sign here that the
                        // cache write failed.
                        boolean writeOk = theSPEditor.commit();
                        if ( !writeOk ){
                            theRetorno.setRespDesc(theDetail.append(
                                    "  Local-Grabar-Datos:Error al reemplazar ivas"
                            ).toString());
                            theRetorno.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                            theReturn.withBlock(theRetorno,null);
                            return;
                        }else {
                            theRetorno.setRespDesc(theDetail.append(
                                    "  Local-Grabar-Datos:Ivas reemplazados correctamente"
                            ).toString());
                            theReturn.withBlock(theRetorno,null);
                            return;
                        }
                    }else {
                        Log.i(TAG, "No hay ivas para sincronizar");
                        // When there are no VAT types the result carries code 155, and any
                        // previously cached string stays in place.
                        theRetorno.setRespCode(155);
                        theRetorno.setRespDesc("Cloud: Sin tipos de Iva disponibles");
                        theReturn.withBlock(theRetorno,null);
                        return;
                    }
                }else {
                    theError = new BackupException(theRetorno.getRespDesc(),theRetorno.getRespCode());
                    theReturn.withBlock(null,theError);
                    return;
                }
            }
        });
    }

    /**
     * Reads products from the local store only. The FUC is checked before the filter, and the
     * filter is clamped like the cloud query: negative ids become 0 and a language code of 0 or
     * less becomes 2. The DAO is loaded with the query, validated and only then read. An empty
     * match is returned as a result carrying the product-not-found code, and a non-zero DAO code
     * becomes an exception with that code.
     */
    public static void localConsultarProducto(Context theContext, String theFuc,ConsultaProductosDTO theQueryOptions,
                                              RedCLSBackupProductsCallback.LocalConsultarProducto theReturn) {
        BackupException theError = null;
        if (theFuc == null) {
            theError = new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        if ( theQueryOptions == null ){
            theError = new BackupException("ConsultaProductosDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        ConsultaProductosDTO theDTO = new ConsultaProductosDTO();
        theDTO.setFuc(theFuc);
        if ( theQueryOptions.getIdCategoria() < 0 ){
            theDTO.setIdCategoria(0);
        }else {
            theDTO.setIdCategoria(theQueryOptions.getIdCategoria());
        }
        if ( theQueryOptions.getIdProducto() < 0 ){
            theDTO.setIdProducto(0);
        }else {
            theDTO.setIdProducto(theQueryOptions.getIdProducto());
        }
        int codIdioma = theQueryOptions.getCodIdioma();
        codIdioma = ( codIdioma <= 0 ?  2 : codIdioma );
        theDTO.setCodIdioma(codIdioma);
        DataProductosDAO dao = new DataProductosDAO(theContext);
        // errorIsConsultaValid takes no arguments, so it can only check the query that this call
        // loads into the DAO; the load must come first.
        dao.refreshWithDataConsulta(theDTO);
        theError = dao.errorIsConsultaValid();
        if ( theError != null ){
            theReturn.withBlock(null,theError);
            return;
        }else{
            RespuestaConsultaProductosDTO ourResponse = dao.getFromDao(theFuc);
            if ( ourResponse.getRespCode() == 0 ){
                // A zero code with no rows is reported as product-not-found inside the result, not
                // as an error.
                if ( ourResponse.getProductos().isEmpty() ){
                    ourResponse.setRespCode(BackupErrorType.STATUS_KO_BKP_PRODUCTO_NO_EXISTE.getErrCode());
                    ourResponse.setRespDesc("Local-Consulta-Productos: No hay para los criterios de selección especificados");
                }
                theReturn.withBlock(ourResponse,null);
                return;
            }else {
                theError = new BackupException("Error en la recuperación local de productos",ourResponse.getRespCode());
                theReturn.withBlock(null,theError);
                return;
            }
        }
    }

    /**
     * Local category query that follows the same steps as localConsultarProducto. A negative
     * parent is clamped to 0, and an empty match is reported as category-not-found inside the
     * result.
     */
    public static void localConsultarCategoria(Context theContext, String theFuc, ConsultaCategoriaDTO theQueryOptions,
                                               RedCLSBackupProductsCallback.LocalConsultarCategoria theReturn) {
        BackupException theError = null;
        if (theFuc == null) {
            theError = new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        if ( theQueryOptions == null ){
            theError = new BackupException("ConsultaCategoriaDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        ConsultaCategoriaDTO theDTO = new ConsultaCategoriaDTO();
        theDTO.setFuc(theFuc);
        if ( theQueryOptions.getIdCategoria() < 0 ){
            theDTO.setIdCategoria(0);
        }else {
            theDTO.setIdCategoria(theQueryOptions.getIdCategoria());
        }
        int codIdioma = theQueryOptions.getCodIdioma();
        codIdioma = ( codIdioma <= 0 ?  2 : codIdioma );
        theDTO.setCodIdioma(codIdioma);
        if ( theQueryOptions.getCatPadre() < 0 ){
            theDTO.setCatPadre(0);
        }else {
            theDTO.setCatPadre(theQueryOptions.getCatPadre());
        }
        DataCategoriasDAO dao = new DataCategoriasDAO(theContext);
        dao.refreshWithDataConsulta(theDTO);
        theError = dao.errorIsConsultaValid();
        if ( theError != null ){
            theReturn.withBlock(null,theError);
            return;
        }else{
            RespuestaConsultaCategoriaDTO ourResponse = dao.getFromDao(theFuc);
            if ( ourResponse.getRespCode() == 0 ){
                if ( ourResponse.getCategorias().isEmpty() ){
                    ourResponse.setRespCode(BackupErrorType.STATUS_KO_BKP_CATEGORIA_NO_EXISTE.getErrCode());
                    ourResponse.setRespDesc("Local-Consulta-Categorías: No hay para los criterios de selección especificados");
                }
                theReturn.withBlock(ourResponse,null);
                return;
            }else {
                theError = new BackupException("Error en la recuperación local de categorías",ourResponse.getRespCode());
                theReturn.withBlock(null,theError);
                return;
            }
        }
    }


    /**
     * Reads the units of measure that cloudConsultarUnidadesMedida cached for one language, with
     * no network access. The FUC only has to be non-null, because the cache is keyed by language
     * alone. When nothing is cached the answer is a single default unit, id 1 named Metros, with
     * code 0.
     */
    public static void localConsultarUnidadesMedida(Context theContext, String theFuc,
                                                    ConsultaUnidadesMedida queryParameters,
                                                    RedCLSBackupProductsCallback.LocalConsultarUnidadesMedida theReturn) {
        BackupException theError = null;
        if (theFuc == null) {
            theError = new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        if ( queryParameters == null ){
            theError = new BackupException("ConsultaUnidadesMedida no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        int codIdioma = queryParameters.getIdioma();
        codIdioma = ( codIdioma <= 0 ?  2 : codIdioma );

        RespuestaUnidadesMedidaDTO ourResponse = new RespuestaUnidadesMedidaDTO();
        ourResponse.setRespCode(0);
        ourResponse.setRespDesc("Proceso Ok");

        Context theAppContext = theContext;
        SharedPreferences theSP = theAppContext.getSharedPreferences(
                "BkpMedidas",Context.MODE_PRIVATE);
        String keyString = "CODIDIOMA"+codIdioma+"UNIDADESMEDIDA";
        if ( theSP.contains(keyString) ){
            String theIvaStr = theSP.getString(keyString, "#1$Metros$unidad de longitud(esp)");
            // The string is split on '#'. Because the stored string starts with '#', element 0 is
            // empty and the loop starts at 1. Example: "#1$Metros$x#2$Kilos$y" splits into "",
            // "1$Metros$x" and "2$Kilos$y", giving two units.
            String[] theMedidaSet = theIvaStr.split("\\#");
            for (int i=1;i<theMedidaSet.length;i++){
                String theMedidaItem = theMedidaSet[i];
                TiposMedida theMedidaData = new TiposMedida();
                theMedidaData.setCodIdioma(codIdioma);
                // Each entry must hold an id, a name and a description separated by '$'. A
                // non-numeric id is kept as 0 instead of failing the read.
                String[] theItemLayout = theMedidaItem.split("\\$");
                String strIdmedida = theItemLayout[0];
                String strNombremedida = theItemLayout[1];
                String strDescrmedida = theItemLayout[2];
                int idIva = 0;
                try{
                    idIva = Integer.valueOf(strIdmedida);
                }catch(NumberFormatException e){}
                if ( strNombremedida == null ){
                    strNombremedida = "nombreMedida";
                }
                if ( strDescrmedida == null ){
                    strDescrmedida = "descMedida";
                }

                theMedidaData.setIdMedida(idIva);
                theMedidaData.setDescripcionMedida(strDescrmedida);
                theMedidaData.setNombreMedida(strNombremedida);
                ourResponse.appendTipoMedida(theMedidaData);
            }
        }else {
            TiposMedida theMedidaData = new TiposMedida();
            theMedidaData.setIdMedida(1);
            theMedidaData.setCodIdioma(codIdioma);
            theMedidaData.setDescripcionMedida("unidad de longitud(esp)");
            theMedidaData.setNombreMedida("Metros");
            ourResponse.appendTipoMedida(theMedidaData);
        }
        theReturn.withBlock(ourResponse,null);
        return;
    }


    /**
     * Reads the VAT types that cloudConsultarTiposIva cached for one country, where a code of 0 or
     * less becomes 724. A missing entry yields a single default of id 2 at 21.0. Ids that cannot
     * be parsed become 0, and percentages that cannot be parsed become 0.0, instead of raising
     * errors.
     */
    public static void localConsultarTiposIva(Context theContext, String theFuc, ConsultaIvaDTO queryParameters,
                                              RedCLSBackupProductsCallback.LocalConsultarTiposIva theReturn) {
        BackupException theError = null;
        if (theFuc == null) {
            theError = new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        if ( queryParameters == null ){
            theError = new BackupException("ConsultaIvaDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        int codPais = queryParameters.getCodPais();
        codPais = ( codPais <= 0 ? 724 : codPais );

        RespuestaIVADTO ourResponse = new RespuestaIVADTO();
        ourResponse.setRespCode(0);
        ourResponse.setRespDesc("Proceso Ok");

        Context theAppContext = theContext;
        SharedPreferences theSP = theAppContext.getSharedPreferences(
                "BkpIvas",Context.MODE_PRIVATE);
        String keyString = "CODPAIS"+codPais+"TIPOSIVA";
        if ( theSP.contains(keyString) ){
            String theIvaStr = theSP.getString(keyString, "#1$16.0#2$21.0");
            // Same '#'-then-'$' layout as the units cache, skipping the empty element before the
            // first '#'. Example: "#1$10.0#2$21.0" yields (1, 10.0) and (2, 21.0).
            String[] theIvaSet = theIvaStr.split("\\#");
            for (int i=1;i<theIvaSet.length;i++){
                String theIvaItem = theIvaSet[i];
                TiposIva theIVAData = new TiposIva();
                theIVAData.setCodPais(codPais);
                String[] theItemLayout = theIvaItem.split("\\$");
                String strIdiva = theItemLayout[0];
                String strValiva = theItemLayout[1];
                int idIva = 0;
                try{
                    idIva = Integer.valueOf(strIdiva);
                }catch(NumberFormatException e){}
                double dVal = 0;
                try {
                    dVal = Double.valueOf(strValiva);
                }catch(NumberFormatException e){}
                theIVAData.setIdIva(idIva);
                theIVAData.setPorcIva(dVal);
                ourResponse.appendTipoIva(theIVAData);
            }
        }else {
            TiposIva theIVAData = new TiposIva();
            theIVAData.setIdIva(2);
            theIVAData.setCodPais(codPais);
            theIVAData.setPorcIva(21.0);
            ourResponse.appendTipoIva(theIVAData);
        }
        theReturn.withBlock(ourResponse,null);
        return;
    }

    /**
     * Records a product creation (accion 1) in the local store for a later upload, after
     * normalising every field into a fresh DTO. Negative ids become 0, null strings become empty,
     * and an idTipoMedida below 0 becomes -1. Amounts and percentages of 0 or less become 0, a
     * currency of 0 or less becomes 978, a language of 0 or less becomes 2 and a country of 0 or
     * less becomes 724. A negative VAT id becomes 2 (0 is kept), and a negative idCategoriaNew
     * becomes 0.
     */
    public static void localAltaProducto(Context theContext, String theFuc, GestionProductosDTO theGestionDTO,
                                         RedCLSBackupProductsCallback.LocalAltaProducto theReturn) {
        BackupException theError = null;
        if (theFuc == null) {
            theError = new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        if ( theGestionDTO == null ){
            theError = new BackupException("GestionProductosDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        GestionProductosDTO theDTO = new GestionProductosDTO();
        theDTO.setFuc(theFuc);
        theDTO.setAccion(1);
        if ( theGestionDTO.getIdProducto() < 0 ){
            theDTO.setIdProducto(0);
        }else {
            theDTO.setIdProducto(theGestionDTO.getIdProducto());
        }
        if ( theGestionDTO.getNombre() == null ){
            theDTO.setNombre("");
        }else {
            theDTO.setNombre(theGestionDTO.getNombre());
        }
        if ( theGestionDTO.getDescripcion() == null ){
            theDTO.setDescripcion("");
        }else {
            theDTO.setDescripcion(theGestionDTO.getDescripcion());
        }
        if ( theGestionDTO.getIdCategoria() < 0 ){
            theDTO.setIdCategoria(0);
        }else {
            theDTO.setIdCategoria(theGestionDTO.getIdCategoria());
        }
        if ( theGestionDTO.getRefProducto() == null ){
            theDTO.setRefProducto("");
        }else {
            theDTO.setRefProducto(theGestionDTO.getRefProducto());
        }
        int idMedida = theGestionDTO.getIdTipoMedida();
        idMedida = ( idMedida < 0 ?  -1 : idMedida );
        theDTO.setIdTipoMedida(idMedida);
        if ( theGestionDTO.getImporte() <= 0 ){
            theDTO.setImporte(0);
        }else {
            theDTO.setImporte(theGestionDTO.getImporte());
        }
        int codMoneda = theGestionDTO.getCodMoneda();
        codMoneda = ( codMoneda <= 0 ?  978 : codMoneda );
        theDTO.setCodMoneda(codMoneda);
        int codIdioma = theGestionDTO.getCodIdioma();
        codIdioma = ( codIdioma <= 0 ?  2 : codIdioma );
        theDTO.setCodIdioma(codIdioma);
        if ( theGestionDTO.getImpOferta() <= 0 ){
            theDTO.setImpOferta(0);
        }else {
            theDTO.setImpOferta(theGestionDTO.getImpOferta());
        }
        if ( theGestionDTO.getPorcentDescuento() <= 0 ){
            theDTO.setPorcentDescuento(0);
        }else {
            theDTO.setPorcentDescuento(theGestionDTO.getPorcentDescuento());
        }
        int pais = theGestionDTO.getPais();
        pais = ( pais <= 0 ?  724 : pais );
        theDTO.setPais(pais);
        int idIva = theGestionDTO.getIva();
        idIva = ( idIva < 0 ?  2 : idIva );
        theDTO.setIva(idIva);

        int idCatNew = theGestionDTO.getIdCategoriaNew();
        idCatNew = ( idCatNew < 0 ? 0 : idCatNew );
        theDTO.setIdCategoriaNew(idCatNew);

        if ( theGestionDTO.getImg64() == null ){
            theDTO.setImg64("");
        }else {
            theDTO.setImg64(theGestionDTO.getImg64());
        }

        DataProductosDAO dao = new DataProductosDAO(theContext);
        // errorIsGestionValid takes no arguments and checks what this call loaded, so the load has
        // to come before validation and before gestionFromDao records the operation. A non-zero
        // code from the store becomes an exception.
        dao.refreshWithDataGestion(theDTO);
        theError = dao.errorIsGestionValid();
        if ( theError != null ){
            theReturn.withBlock(null,theError);
            return;
        }else{
            RespuestaGestionProductosDTO ourResponse = dao.gestionFromDao(theFuc);
            if ( ourResponse.getRespCode() == 0 ){
                theReturn.withBlock(ourResponse,null);
                return;
            }else {
                theError = new BackupException("Error en el registro de operación alta sobre productos locales",ourResponse.getRespCode());
                theReturn.withBlock(null,theError);
                return;
            }
        }
    }

    /**
     * Records a product change with accion 3, normalising the fields exactly as localAltaProducto
     * does; only the action code and the error text differ.
     */
    public static void localModificarProducto(Context theContext, String theFuc, GestionProductosDTO theGestionDTO,
                                         RedCLSBackupProductsCallback.LocalModificarProducto theReturn) {
        BackupException theError = null;
        if (theFuc == null) {
            theError = new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        if ( theGestionDTO == null ){
            theError = new BackupException("GestionProductosDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        GestionProductosDTO theDTO = new GestionProductosDTO();
        theDTO.setFuc(theFuc);
        theDTO.setAccion(3);
        if ( theGestionDTO.getIdProducto() < 0 ){
            theDTO.setIdProducto(0);
        }else {
            theDTO.setIdProducto(theGestionDTO.getIdProducto());
        }
        if ( theGestionDTO.getNombre() == null ){
            theDTO.setNombre("");
        }else {
            theDTO.setNombre(theGestionDTO.getNombre());
        }
        if ( theGestionDTO.getDescripcion() == null ){
            theDTO.setDescripcion("");
        }else {
            theDTO.setDescripcion(theGestionDTO.getDescripcion());
        }
        if ( theGestionDTO.getIdCategoria() < 0 ){
            theDTO.setIdCategoria(0);
        }else {
            theDTO.setIdCategoria(theGestionDTO.getIdCategoria());
        }
        if ( theGestionDTO.getRefProducto() == null ){
            theDTO.setRefProducto("");
        }else {
            theDTO.setRefProducto(theGestionDTO.getRefProducto());
        }
        int idMedida = theGestionDTO.getIdTipoMedida();
        idMedida = ( idMedida < 0 ?  -1 : idMedida );
        theDTO.setIdTipoMedida(idMedida);
        if ( theGestionDTO.getImporte() <= 0 ){
            theDTO.setImporte(0);
        }else {
            theDTO.setImporte(theGestionDTO.getImporte());
        }
        int codMoneda = theGestionDTO.getCodMoneda();
        codMoneda = ( codMoneda <= 0 ?  978 : codMoneda );
        theDTO.setCodMoneda(codMoneda);
        int codIdioma = theGestionDTO.getCodIdioma();
        codIdioma = ( codIdioma <= 0 ?  2 : codIdioma );
        theDTO.setCodIdioma(codIdioma);
        if ( theGestionDTO.getImpOferta() <= 0 ){
            theDTO.setImpOferta(0);
        }else {
            theDTO.setImpOferta(theGestionDTO.getImpOferta());
        }
        if ( theGestionDTO.getPorcentDescuento() <= 0 ){
            theDTO.setPorcentDescuento(0);
        }else {
            theDTO.setPorcentDescuento(theGestionDTO.getPorcentDescuento());
        }
        int pais = theGestionDTO.getPais();
        pais = ( pais <= 0 ?  724 : pais );
        theDTO.setPais(pais);
        int idIva = theGestionDTO.getIva();
        idIva = ( idIva < 0 ?  2 : idIva );
        theDTO.setIva(idIva);

        int idCatNew = theGestionDTO.getIdCategoriaNew();
        idCatNew = ( idCatNew < 0 ? 0 : idCatNew );
        theDTO.setIdCategoriaNew(idCatNew);

        if ( theGestionDTO.getImg64() == null ){
            theDTO.setImg64("");
        }else {
            theDTO.setImg64(theGestionDTO.getImg64());
        }

        DataProductosDAO dao = new DataProductosDAO(theContext);
        dao.refreshWithDataGestion(theDTO);
        theError = dao.errorIsGestionValid();
        if ( theError != null ){
            theReturn.withBlock(null,theError);
            return;
        }else{
            RespuestaGestionProductosDTO ourResponse = dao.gestionFromDao(theFuc);
            if ( ourResponse.getRespCode() == 0 ){
                theReturn.withBlock(ourResponse,null);
                return;
            }else {
                theError = new BackupException("Error en el registro de operación modificación sobre productos locales",ourResponse.getRespCode());
                theReturn.withBlock(null,theError);
                return;
            }
        }
    }

    /**
     * Records a product removal with accion 2. All product fields are still normalised and stored
     * as for a creation, and for a removal the upload step copies these stored fields into the
     * reply it reports.
     */
    public static void localBajaProducto(Context theContext, String theFuc, GestionProductosDTO theGestionDTO,
                                         RedCLSBackupProductsCallback.LocalBajaProducto theReturn) {
        BackupException theError = null;
        if (theFuc == null) {
            theError = new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        if ( theGestionDTO == null ){
            theError = new BackupException("GestionProductosDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        GestionProductosDTO theDTO = new GestionProductosDTO();
        theDTO.setFuc(theFuc);
        theDTO.setAccion(2);
        if ( theGestionDTO.getIdProducto() < 0 ){
            theDTO.setIdProducto(0);
        }else {
            theDTO.setIdProducto(theGestionDTO.getIdProducto());
        }
        if ( theGestionDTO.getNombre() == null ){
            theDTO.setNombre("");
        }else {
            theDTO.setNombre(theGestionDTO.getNombre());
        }
        if ( theGestionDTO.getDescripcion() == null ){
            theDTO.setDescripcion("");
        }else {
            theDTO.setDescripcion(theGestionDTO.getDescripcion());
        }
        if ( theGestionDTO.getIdCategoria() < 0 ){
            theDTO.setIdCategoria(0);
        }else {
            theDTO.setIdCategoria(theGestionDTO.getIdCategoria());
        }
        if ( theGestionDTO.getRefProducto() == null ){
            theDTO.setRefProducto("");
        }else {
            theDTO.setRefProducto(theGestionDTO.getRefProducto());
        }
        int idMedida = theGestionDTO.getIdTipoMedida();
        idMedida = ( idMedida < 0 ?  -1 : idMedida );
        theDTO.setIdTipoMedida(idMedida);
        if ( theGestionDTO.getImporte() <= 0 ){
            theDTO.setImporte(0);
        }else {
            theDTO.setImporte(theGestionDTO.getImporte());
        }
        int codMoneda = theGestionDTO.getCodMoneda();
        codMoneda = ( codMoneda <= 0 ?  978 : codMoneda );
        theDTO.setCodMoneda(codMoneda);
        int codIdioma = theGestionDTO.getCodIdioma();
        codIdioma = ( codIdioma <= 0 ?  2 : codIdioma );
        theDTO.setCodIdioma(codIdioma);
        if ( theGestionDTO.getImpOferta() <= 0 ){
            theDTO.setImpOferta(0);
        }else {
            theDTO.setImpOferta(theGestionDTO.getImpOferta());
        }
        if ( theGestionDTO.getPorcentDescuento() <= 0 ){
            theDTO.setPorcentDescuento(0);
        }else {
            theDTO.setPorcentDescuento(theGestionDTO.getPorcentDescuento());
        }
        int pais = theGestionDTO.getPais();
        pais = ( pais <= 0 ?  724 : pais );
        theDTO.setPais(pais);
        int idIva = theGestionDTO.getIva();
        idIva = ( idIva < 0 ?  2 : idIva );
        theDTO.setIva(idIva);

        int idCatNew = theGestionDTO.getIdCategoriaNew();
        idCatNew = ( idCatNew < 0 ? 0 : idCatNew );
        theDTO.setIdCategoriaNew(idCatNew);

        if ( theGestionDTO.getImg64() == null ){
            theDTO.setImg64("");
        }else {
            theDTO.setImg64(theGestionDTO.getImg64());
        }

        DataProductosDAO dao = new DataProductosDAO(theContext);
        dao.refreshWithDataGestion(theDTO);
        theError = dao.errorIsGestionValid();
        if ( theError != null ){
            theReturn.withBlock(null,theError);
            return;
        }else{
            RespuestaGestionProductosDTO ourResponse = dao.gestionFromDao(theFuc);
            if ( ourResponse.getRespCode() == 0 ){
                theReturn.withBlock(ourResponse,null);
                return;
            }else {
                theError = new BackupException("Error en el registro de operación baja sobre productos locales",ourResponse.getRespCode());
                theReturn.withBlock(null,theError);
                return;
            }
        }
    }

    /**
     * Records a category creation (accion 1) locally after normalising the fields. Negative
     * category or parent ids become 0, null texts become empty, and a negative default VAT becomes
     * -1. A language of 0 or less becomes 2, and a negative default-category flag becomes 0.
     */
    public static void localAltaCategoria(Context theContext, String theFuc, GestionCategoriasDTO theGestionDTO,
                                          RedCLSBackupProductsCallback.LocalAltaCategoria theReturn){
        BackupException theError = null;
        if (theFuc == null) {
            theError = new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        if ( theGestionDTO == null ){
            theError = new BackupException("GestionCategoriasDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        GestionCategoriasDTO theDTO = new GestionCategoriasDTO();
        theDTO.setAccion(1);
        theDTO.setFuc(theFuc);
        if ( theGestionDTO.getIdCategoria() < 0 ){
            theDTO.setIdCategoria(0);
        }else {
            theDTO.setIdCategoria(theGestionDTO.getIdCategoria());
        }
        if ( theGestionDTO.getIdCategoriaPadre() < 0 ){
            theDTO.setIdCategoriaPadre(0);
        }else {
            theDTO.setIdCategoriaPadre(theGestionDTO.getIdCategoriaPadre());
        }
        if ( theGestionDTO.getNombre() == null ){
            theDTO.setNombre("");
        }else {
            theDTO.setNombre(theGestionDTO.getNombre());
        }
        if ( theGestionDTO.getDescripcion() == null ){
            theDTO.setDescripcion("");
        }else {
            theDTO.setDescripcion(theGestionDTO.getDescripcion());
        }
        int ivaDef = theGestionDTO.getIvaDefecto();
        ivaDef = ( ivaDef < 0 ? -1 : ivaDef );
        theDTO.setIvaDefecto(ivaDef);
        if ( theGestionDTO.getCodIdioma() <= 0 ){
            theDTO.setCodIdioma(2);
        }else {
            theDTO.setCodIdioma(theGestionDTO.getCodIdioma());
        }
        int boolCatDef = theGestionDTO.getCategoriaDef();
        boolCatDef = ( boolCatDef < 0 ? 0 : boolCatDef );
        theDTO.setCategoriaDef(boolCatDef);

        DataCategoriasDAO dao = new DataCategoriasDAO(theContext);
        // Load, then validate, then record: the same DAO call order as for products.
        dao.refreshWithDataGestion(theDTO);
        theError = dao.errorIsGestionValid();
        if ( theError != null ){
            theReturn.withBlock(null,theError);
            return;
        }else{
            RespuestaGestionCategoriasDTO ourResponse = dao.gestionFromDao(theFuc);
            if ( ourResponse.getRespCode() == 0 ){
                theReturn.withBlock(ourResponse,null);
                return;
            }else {
                theError = new BackupException("Error en el registro de operación alta sobre categorías locales",ourResponse.getRespCode());
                theReturn.withBlock(null,theError);
                return;
            }
        }
    }

    /**
     * Category change with accion 3, normalised like localAltaCategoria.
     */
    public static void localModificarCategoria(Context theContext, String theFuc, GestionCategoriasDTO theGestionDTO,
                                          RedCLSBackupProductsCallback.LocalModificarCategoria theReturn){
        BackupException theError = null;
        if (theFuc == null) {
            theError = new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        if ( theGestionDTO == null ){
            theError = new BackupException("GestionCategoriasDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        GestionCategoriasDTO theDTO = new GestionCategoriasDTO();
        theDTO.setAccion(3);
        theDTO.setFuc(theFuc);
        if ( theGestionDTO.getIdCategoria() < 0 ){
            theDTO.setIdCategoria(0);
        }else {
            theDTO.setIdCategoria(theGestionDTO.getIdCategoria());
        }
        if ( theGestionDTO.getIdCategoriaPadre() < 0 ){
            theDTO.setIdCategoriaPadre(0);
        }else {
            theDTO.setIdCategoriaPadre(theGestionDTO.getIdCategoriaPadre());
        }
        if ( theGestionDTO.getNombre() == null ){
            theDTO.setNombre("");
        }else {
            theDTO.setNombre(theGestionDTO.getNombre());
        }
        if ( theGestionDTO.getDescripcion() == null ){
            theDTO.setDescripcion("");
        }else {
            theDTO.setDescripcion(theGestionDTO.getDescripcion());
        }
        int ivaDef = theGestionDTO.getIvaDefecto();
        ivaDef = ( ivaDef < 0 ? -1 : ivaDef );
        theDTO.setIvaDefecto(ivaDef);
        if ( theGestionDTO.getCodIdioma() <= 0 ){
            theDTO.setCodIdioma(2);
        }else {
            theDTO.setCodIdioma(theGestionDTO.getCodIdioma());
        }
        int boolCatDef = theGestionDTO.getCategoriaDef();
        boolCatDef = ( boolCatDef < 0 ? 0 : boolCatDef );
        theDTO.setCategoriaDef(boolCatDef);

        DataCategoriasDAO dao = new DataCategoriasDAO(theContext);
        dao.refreshWithDataGestion(theDTO);
        theError = dao.errorIsGestionValid();
        if ( theError != null ){
            theReturn.withBlock(null,theError);
            return;
        }else{
            RespuestaGestionCategoriasDTO ourResponse = dao.gestionFromDao(theFuc);
            if ( ourResponse.getRespCode() == 0 ){
                theReturn.withBlock(ourResponse,null);
                return;
            }else {
                theError = new BackupException("Error en el registro de operación modificación sobre categorías locales",ourResponse.getRespCode());
                theReturn.withBlock(null,theError);
                return;
            }
        }
    }

    /**
     * Category removal with accion 2. The full normalised field set is recorded, and the category
     * upload copies it into its report for a removal.
     */
    public static void localBajaCategoria(Context theContext, String theFuc, GestionCategoriasDTO theGestionDTO,
                                          RedCLSBackupProductsCallback.LocalBajaCategoria theReturn){
        BackupException theError = null;
        if (theFuc == null) {
            theError = new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        if ( theGestionDTO == null ){
            theError = new BackupException("GestionCategoriasDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        GestionCategoriasDTO theDTO = new GestionCategoriasDTO();
        theDTO.setAccion(2);
        theDTO.setFuc(theFuc);
        if ( theGestionDTO.getIdCategoria() < 0 ){
            theDTO.setIdCategoria(0);
        }else {
            theDTO.setIdCategoria(theGestionDTO.getIdCategoria());
        }
        if ( theGestionDTO.getIdCategoriaPadre() < 0 ){
            theDTO.setIdCategoriaPadre(0);
        }else {
            theDTO.setIdCategoriaPadre(theGestionDTO.getIdCategoriaPadre());
        }
        if ( theGestionDTO.getNombre() == null ){
            theDTO.setNombre("");
        }else {
            theDTO.setNombre(theGestionDTO.getNombre());
        }
        if ( theGestionDTO.getDescripcion() == null ){
            theDTO.setDescripcion("");
        }else {
            theDTO.setDescripcion(theGestionDTO.getDescripcion());
        }
        int ivaDef = theGestionDTO.getIvaDefecto();
        ivaDef = ( ivaDef < 0 ? -1 : ivaDef );
        theDTO.setIvaDefecto(ivaDef);
        if ( theGestionDTO.getCodIdioma() <= 0 ){
            theDTO.setCodIdioma(2);
        }else {
            theDTO.setCodIdioma(theGestionDTO.getCodIdioma());
        }
        int boolCatDef = theGestionDTO.getCategoriaDef();
        boolCatDef = ( boolCatDef < 0 ? 0 : boolCatDef );
        theDTO.setCategoriaDef(boolCatDef);

        DataCategoriasDAO dao = new DataCategoriasDAO(theContext);
        dao.refreshWithDataGestion(theDTO);
        theError = dao.errorIsGestionValid();
        if ( theError != null ){
            theReturn.withBlock(null,theError);
            return;
        }else{
            RespuestaGestionCategoriasDTO ourResponse = dao.gestionFromDao(theFuc);
            if ( ourResponse.getRespCode() == 0 ){
                theReturn.withBlock(ourResponse,null);
                return;
            }else {
                theError = new BackupException("Error en el registro de operación baja sobre categorías locales",ourResponse.getRespCode());
                theReturn.withBlock(null,theError);
                return;
            }
        }
    }

    /**
     * Records a sale locally, to be sent later by uploadLocalVentasForMerchan. Numeric fields of 0
     * or less become 0, except the currency, which becomes 978. This includes latitude and
     * longitude, so a negative coordinate is stored as 0. A null order becomes empty, and a null
     * product list becomes an empty list.
     */
    public static void localAltaVenta(Context theContext, String theFuc, AltaVentaDTO theAlta,
                                      RedCLSBackupProductsCallback.LocalAltaVenta theReturn){
        BackupException theError = null;
        if (theFuc == null) {
            theError = new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        if ( theAlta == null ){
            theError = new BackupException("AltaVentaDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        AltaVentaDTO theDTO = new AltaVentaDTO();
        theDTO.setFuc(theFuc);
        if ( theAlta.getTerminal() <= 0 ){
            theDTO.setTerminal(0);
        }else {
            theDTO.setTerminal(theAlta.getTerminal());
        }
        if ( theAlta.getOrder() == null ){
            theDTO.setOrder("");
        }else {
            theDTO.setOrder(theAlta.getOrder());
        }
        if ( theAlta.getTipo() <= 0 ){
            theDTO.setTipo(0);
        }else {
            theDTO.setTipo(theAlta.getTipo());
        }
        if ( theAlta.getFechaVenta() <= 0 ){
            theDTO.setFechaVenta(0);
        }else {
            theDTO.setFechaVenta(theAlta.getFechaVenta());
        }
        // estado is kept only if it is a letter, otherwise it becomes '0'; any exception while
        // reading it also gives '0'. Example: 'P' is kept and '5' becomes '0'.
        try {
            if (!Character.isLetter(theAlta.getEstado())) {
                theDTO.setEstado('0');
            }else {
                theDTO.setEstado(theAlta.getEstado());
            }
        }catch(Exception icae){
            theDTO.setEstado('0');
        }
        // sistema_procesa follows the opposite rule: it is kept only if it is a digit, otherwise
        // it becomes 'A'. Example: '1' is kept and 'x' becomes 'A'.
        try {
            if (!Character.isDigit(theAlta.getSistema_procesa())) {
                theDTO.setSistema_procesa('A');
            }else {
                theDTO.setSistema_procesa(theAlta.getSistema_procesa());
            }
        }catch(Exception icae){
            theDTO.setSistema_procesa('A');
        }
        theDTO.setMoneda(theAlta.getMoneda() <= 0 ? 978 : theAlta.getMoneda());
        if ( theAlta.getImporte_inicial() <= 0 ){
            theDTO.setImporte_inicial(0);
        }else {
            theDTO.setImporte_inicial(theAlta.getImporte_inicial());
        }
        if ( theAlta.getImporte_final() <= 0 ){
            theDTO.setImporte_final(0);
        }else {
            theDTO.setImporte_final(theAlta.getImporte_final());
        }
        if ( theAlta.getDescuento() <= 0 ){
            theDTO.setDescuento(0);
        }else {
            theDTO.setDescuento(theAlta.getDescuento());
        }
        if ( theAlta.getImporte_propina() <= 0 ){
            theDTO.setImporte_propina(0);
        }else {
            theDTO.setImporte_propina(theAlta.getImporte_propina());
        }
        if ( theAlta.getImporte_sinIva() <= 0 ){
            theDTO.setImporte_sinIva(0);
        }else {
            theDTO.setImporte_sinIva(theAlta.getImporte_sinIva());
        }
        if ( theAlta.getLatitud() <= 0 ){
            theDTO.setLatitud(0);
        }else {
            theDTO.setLatitud(theAlta.getLatitud());
        }
        if ( theAlta.getLongitud() <= 0 ){
            theDTO.setLongitud(0);
        }else {
            theDTO.setLongitud(theAlta.getLongitud());
        }
        theDTO.setListaProductos(theAlta.getListaProductos() == null
                ? new ArrayList<DataProductoVenta>() : theAlta.getListaProductos());

        VentasDAO dao = new VentasDAO(theContext);
        // Load, validate and record in that order, as in the product and category edits. A
        // non-zero store code becomes an exception.
        dao.refreshWithDataGestion(theDTO);
        theError = dao.errorIsGestionValid();
        if ( theError != null ){
            theReturn.withBlock(null,theError);
            return;
        }else{
            RespuestaAltaVentaDTO ourResponse = dao.gestionFromDao(theFuc);
            if ( ourResponse.getRespCode() == 0 ){
                theReturn.withBlock(ourResponse,null);
                return;
            }else {
                theError = new BackupException("Error en el registro de operación alta sobre ventas locales",ourResponse.getRespCode());
                theReturn.withBlock(null,theError);
                return;
            }
        }
    }

    /**
     * Local sales query with the same clamping as cloudConsultarVentas: dates below 0 become 0, a
     * page below 0 becomes -1 and a page size of 0 or less becomes 0. An empty match comes back as
     * a result carrying the no-sales code.
     */
    public static void localConsultarVentas(Context theContext, String theFuc, ConsultaVentasDTO theQueryOptions,
                                            RedCLSBackupProductsCallback.LocalConsultarVentas theReturn){
        BackupException theError = null;
        if (theFuc == null) {
            theError = new BackupException("FUC no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        if ( theQueryOptions == null ){
            theError = new BackupException("ConsultaVentasDTO no puede ser null",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            theReturn.withBlock(null,theError);
            return;
        }
        ConsultaVentasDTO theDTO = new ConsultaVentasDTO();
        theDTO.setFuc(theFuc);
        if ( theQueryOptions.getFechaInicio() < 0 ){
            theDTO.setFechaInicio(0);
        }else {
            theDTO.setFechaInicio(theQueryOptions.getFechaInicio());
        }
        if ( theQueryOptions.getFechaFin() < 0 ){
            theDTO.setFechaFin(0);
        }else {
            theDTO.setFechaFin(theQueryOptions.getFechaFin());
        }
        int currPage = theQueryOptions.getNumPag();
        currPage = ( currPage < 0 ?  -1 : currPage );
        theDTO.setNumPag(currPage);
        int elemsXpage = theQueryOptions.getElemPag();
        elemsXpage = ( elemsXpage <= 0 ?  0 : elemsXpage );
        theDTO.setElemPag(elemsXpage);

        VentasDAO dao = new VentasDAO(theContext);
        dao.refreshWithDataConsulta(theDTO);
        theError = dao.errorIsConsultaValid();
        if ( theError != null ){
            theReturn.withBlock(null,theError);
            return;
        }else{
            RespuestaConsultaVentasDTO ourResponse = dao.getFromDao(theFuc);
            if ( ourResponse.getRespCode() == 0 ){
                if ( ourResponse.getVentas().isEmpty() ){
                    ourResponse.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_VENTAS_NO.getErrCode());
                    ourResponse.setRespDesc("Local-Consulta-Ventas: No hay para los criterios de selección especificados");
                }
                theReturn.withBlock(ourResponse,null);
                return;
            }else {
                theError = new BackupException("Error en la recuperación local de ventas",ourResponse.getRespCode());
                theReturn.withBlock(null,theError);
                return;
            }
        }
    }

    /**
     * Hands the image lookup for this FUC and product to BackupImagenCache, together with the
     * target view and the default bitmap. This method returns nothing and reports no errors
     * itself.
     */
    public static void localFillImageview(Context theContext, String fuc, Integer idproducto,
                                           ImageView theImageView, Bitmap theDefaultBitmap){
        new BackupImagenCache().ejecutar(theContext,fuc,idproducto, theImageView, theDefaultBitmap);
    }

    /**
     * Same hand-off for the server image through BackupImagenCloud, which receives the merchant
     * and the tryCache flag unchanged.
     */
    public static void cloudFillImageview(Context theContext,RedCLSMerchantData theComercio,
                                          Integer idproducto, ImageView theImageView, Bitmap theDefaultBitmap, boolean tryCache){
        new BackupImagenCloud().ejecutar(theContext,theComercio,idproducto, theImageView, theDefaultBitmap, tryCache);
    }
}
