/*
 * Keeps category rows in a local SQLite table, each scoped by a fuc value and keyed by an
 * autoincrement INDAUTO; flagLogica 0 marks an active category and 1 to 3 mark a pending
 * operation. Callers load a request with refreshWithDataConsulta or refreshWithDataGestion, check
 * it with errorIsConsultaValid or errorIsGestionValid, then run getFromDao or gestionFromDao,
 * which read the copied request fields. Private builders return a Bundle holding a "selection"
 * string and an "args" list, which the query and delete methods bind. Each database method opens a
 * handle into the shared db field and closes it in finally.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;

import es.lorlavan.paysys.clientServicesSSM.Sync.BackupErrorType;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaCategoriaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataCategoria;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.GestionCategoriasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaConsultaCategoriaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaGestionCategoriasDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds the last loaded query request, the last management request and a single db
 * handle that each call reassigns and then closes, so two overlapping calls on one instance would
 * share and close the same handle.
 */
public class DataCategoriasDAO {

    public static final String TABLE_NAME	= "DataCategorias";

    /**
     * Column names. Their order in CREATE_TABLE fixes the positional cursor reads in
     * objectFromCursor and objectGestionFromCursor: INDAUTO 0, idCategoria 1, nombre 2,
     * descripcion 3, codIdioma 4, ivaDef 5, catPadre 6, catDef 7, flagLogica 8, fuc 9.
     */
    public static final String IDCATEGORIA          = "idCategoria";
    public static final String NOMBRE	            = "nombre";
    public static final String DESCRIPCION	        = "descripcion";
    public static final String CODIDIOMA	        = "codIdioma";
    public static final String IVADEF	            = "ivaDef";
    public static final String CATPADRE	            = "catPadre";
    public static final String CATDEF	            = "catDef";
    /**
     * flagLogica is 0 for an active category; gestionFromDao stores the requested action here, 1,
     * 2 or 3, which is how pending operations are told apart from active rows.
     */
    public static final String FLAGLOGICA	        = "flagLogica";
    /**
     * fuc scopes every sync, query and management selection, so rows for different fuc values
     * coexist in the one table.
     */
    public static final String FUC	                = "fuc";

    /**
     * INDAUTO is the only unique key and idCategoria is a plain column, so one category can have
     * an active row and any number of pending-operation rows at the same time. Adding or
     * reordering columns shifts the positional reads in the cursor mappers.
     */
    public static final String CREATE_TABLE =
                    "CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME + " ("
                    + "INDAUTO"	        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + IDCATEGORIA       + " INTEGER, "
                    + NOMBRE 	        + " TEXT, "
                    + DESCRIPCION 	    + " TEXT, "
                    + CODIDIOMA 	    + " INTEGER, "
                    + IVADEF 	        + " INTEGER, "
                    + CATPADRE 	        + " INTEGER, "
                    + CATDEF 	        + " INTEGER, "
                    + FLAGLOGICA 	    + " INTEGER, "
                    + FUC 	            + " TEXT"
                    + ")";

    /**
     * Unlike CREATE_TABLE this carries no IF NOT EXISTS guard, so SQLite rejects the statement
     * when the index already exists.
     */
    public static final String CREATE_UNIQUEINDEX =
                "CREATE UNIQUE INDEX primarykeyCategorias ON DataCategorias("
                + "INDAUTO"
                + ")";

    /**
     * Non-unique index on idCategoria, backing the id lookups in getById, deleteById and update
     * and the fuc-plus-id selections.
     */
    public static final String CREATE_EXTRAINDEX =
                "CREATE INDEX extrakeyCategorias ON DataCategorias("
                + IDCATEGORIA
                + ")";

    /**
     * Needed only by insert, to reach the SharedPreferences that hold the local id counter.
     */
    private Context 					        context;
    /**
     * Created once in the constructor; each data method asks it for a fresh readable or writable
     * handle.
     */
    private SyncDBHelper openHelper;
    /**
     * Holds the handle of the call in progress; each method reassigns it and cerrarConector closes
     * it again when the call ends.
     */
    private SQLiteDatabase 				        db = null;
    /**
     * Result flag of insert only; it is reset to false at the start of each insert call.
     */
    private Boolean insertado = false;

    /**
     * Copy of the last query request, set by refreshWithDataConsulta and read by
     * makeQuerySelectCategorias and errorIsConsultaValid; it stays null until the first refresh
     * with a non-null argument.
     */
    private ConsultaCategoriaDTO gdtoConsultaCategoria;
    /**
     * Copy of the last management request, set by refreshWithDataGestion, normalized in place by
     * errorIsGestionValid and then consumed by gestionFromDao.
     */
    private GestionCategoriasDTO gdtoGestionCategoria;

    /**
     * Only builds the helper; no database is opened until a data method runs.
     */
    public DataCategoriasDAO(Context context) {
        super();
        this.context = context;
        this.openHelper = new SyncDBHelper(this.context);
    }

    /**
     * Closes the handle left in db by the current call. When db is null or already closed it only
     * logs, so calling it after a failed open or a second time does not throw.
     */
    private void  cerrarConector(){
        if (db!=null && db.isOpen()){
            this.db.close();
        }
        else
            Log.wtf("", "El conector es = null. No es normal");
    }


    /**
     *
     * @param dCat objeto para insertar/añadir/
     * @param fuc dato que se guarda con el registro
     * @return  registro
     */

    private ContentValues makeContentInsertCategoria(DataCategoria dCat, String fuc){
        // Builds the row for an insert, replacing out-of-range values with defaults instead of
        // rejecting them. On any exception, such as a null dCat or a null fuc, it returns null,
        // and its callers take null to mean there is nothing to insert.
        ContentValues returnVal = new ContentValues();
        try{
            // Negative ids are stored as 0; ids of 0 and above pass through unchanged.
            returnVal.put(IDCATEGORIA, ((dCat.getIdCategoria()<0)?0:dCat.getIdCategoria()));

            // Null and empty text are both stored as SQL NULL, and the cursor mappers read NULL
            // back as an empty string.
            if (dCat.getNombre() != null && !dCat.getNombre().isEmpty())
                returnVal.put(NOMBRE, dCat.getNombre());
            else
                returnVal.putNull(NOMBRE);

            if (dCat.getDescripcion() != null && !dCat.getDescripcion().isEmpty())
                returnVal.put(DESCRIPCION, dCat.getDescripcion());
            else
                returnVal.putNull(DESCRIPCION);

            // codIdioma of 0 or below becomes 2, while ivaDef switches to 2 only when negative, so
            // an ivaDef of 0 is kept. Example: a logical-deletion request normalized by
            // errorIsGestionValid arrives with codIdioma 0 and ivaDef 0 and is stored as codIdioma
            // 2 and ivaDef 0.
            returnVal.put(CODIDIOMA, ((dCat.getCodIdioma()<=0)?2:dCat.getCodIdioma()));
            returnVal.put(IVADEF, ((dCat.getIvaDef()<0)?2:dCat.getIvaDef()));
            // Negative parent and default-category values are stored as 0.
            returnVal.put(CATPADRE, ((dCat.getCatPadre()<0)?0:dCat.getCatPadre()));
            returnVal.put(CATDEF, ((dCat.getCatDef()<0)?0:dCat.getCatDef()));

            // Only 1, 2 and 3 survive as flagLogica; anything else, negatives and 4 or more
            // included, becomes 0, the active marker. Example: bajaLogica 2 is kept and the row
            // counts as a pending operation, while bajaLogica 7 becomes 0 and the row is active.
            returnVal.put(FLAGLOGICA, ((dCat.getBajaLogica()<1 || dCat.getBajaLogica()>3)?0:dCat.getBajaLogica()));
            // An empty fuc is stored as NULL; a null fuc throws on isEmpty, and the catch below
            // makes the method return null.
            if (!fuc.isEmpty())
                returnVal.put(DataCategoriasDAO.FUC, fuc);
            else
                returnVal.putNull(FUC);

        }
        catch (Exception ex)
        {
            returnVal = null;
        }

        return returnVal;
    }

    /**
     *
     * @param fuc dato necesario para realizar la composicion
     * @return  condiciones para realizar query
     */

    private Bundle makeQueryDeleteAllCategorias(String fuc){
        // Selection matching every row of one fuc whatever its flagLogica, so
        // syncToDaoWithCategorias clears active rows and pending operations together. Result:
        // selection "fuc=?" with args [fuc].
        Bundle returnVal = new Bundle();
        StringBuilder queryConditions = new StringBuilder();
        ArrayList<String> queryArgs = new ArrayList<String>();

        queryConditions.append(FUC).append("=?");
				queryArgs.add(fuc);

        if (queryConditions.toString().isEmpty())
            returnVal.putString("selection",null);
        else
        {
            returnVal.putString("selection",queryConditions.toString());
            Log.i("PaysysLib", queryConditions.toString());
        }

        // Consumers read the "selection" and "args" keys and copy the list into a String[] for
        // binding, so the values stay out of the SQL text.
        returnVal.putStringArrayList("args",queryArgs);

        return returnVal;
    }
    /**
     * Selection for only the active row of one category in one fuc: "fuc=? and idCategoria=? and
     * flagLogica=?" with args [fuc, id, "0"]. Pending-operation rows for the same id have
     * flagLogica 1 to 3, do not match, and survive the replacement done by syncToDaoWithCategoria.
     */
    private Bundle makeQueryDeleteCategoria(DataCategoria dCat,
																						String fuc){
        Bundle returnVal = new Bundle();
        StringBuilder queryConditions = new StringBuilder();
        ArrayList<String> queryArgs = new ArrayList<String>();

        queryConditions.append(FUC).append("=?");
				queryArgs.add(fuc);

				queryConditions.append(" and ").append(IDCATEGORIA).append("=?");
				queryArgs.add(String.valueOf(dCat.getIdCategoria()));

        queryConditions.append(" and ").append(FLAGLOGICA).append("=?");
        queryArgs.add("0");
        
				if (queryConditions.toString().isEmpty())
            returnVal.putString("selection",null);
        else
        {
            returnVal.putString("selection",queryConditions.toString());
            Log.i("PaysysLib", queryConditions.toString());
        }

        returnVal.putStringArrayList("args",queryArgs);

        return returnVal;
    }
    /**
     * Like makeQueryDeleteCategoria but without the flagLogica condition, so it matches the active
     * row and every pending operation of that id within the fuc. Example: id 12 gives "fuc=? and
     * idCategoria=?" with args [fuc, "12"].
     */
    private Bundle makeQueryDeleteRecordWithIdcategoria(int idCategoria,
																						String fuc){
        Bundle returnVal = new Bundle();
        StringBuilder queryConditions = new StringBuilder();
        ArrayList<String> queryArgs = new ArrayList<String>();

        queryConditions.append(FUC).append("=?");
				queryArgs.add(fuc);

				queryConditions.append(" and ").append(IDCATEGORIA).append("=?");
				queryArgs.add(Integer.toString(idCategoria));
        
				if (queryConditions.toString().isEmpty())
            returnVal.putString("selection",null);
        else
        {
            returnVal.putString("selection",queryConditions.toString());
            Log.i("PaysysLib", queryConditions.toString());
        }

        returnVal.putStringArrayList("args",queryArgs);

        return returnVal;
    }

    /**
     * Matches at most one row because INDAUTO is the primary key; this is how a single pending
     * operation is removed by the daoid that objectGestionFromCursor exposes.
     */
    private Bundle makeQueryDeleteRecordWithIndauto(int indauto){
        Bundle returnVal = new Bundle();
        StringBuilder queryConditions = new StringBuilder();
        ArrayList<String> queryArgs = new ArrayList<String>();

        queryConditions.append("INDAUTO").append("=?");
				queryArgs.add(Integer.toString(indauto));

        if (queryConditions.toString().isEmpty())
            returnVal.putString("selection",null);
        else
        {
            returnVal.putString("selection",queryConditions.toString());
            Log.i("PaysysLib", queryConditions.toString());
        }

        returnVal.putStringArrayList("args",queryArgs);

        return returnVal;
    }

    /**
     * Builds the filter for getFromDao from gdtoConsultaCategoria, so refreshWithDataConsulta must
     * have run first; otherwise the null field throws and getFromDao reports the failure. Each
     * branch requires the request's fuc and flagLogica 0, so a query never returns pending
     * operations.
     */
    private Bundle makeQuerySelectCategorias(){

    	Bundle returnVal = new Bundle();
        StringBuilder queryConditions = new StringBuilder();
        ArrayList<String> queryArgs = new ArrayList<String>();

        // A positive id selects that one category and ignores codIdioma and catPadre.
        if (gdtoConsultaCategoria.getIdCategoria()>0)
        {
            queryConditions.append(FUC).append("=?");
            queryArgs.add(gdtoConsultaCategoria.getFuc());

            queryConditions.append(" and ").append(IDCATEGORIA).append("=?");
            queryArgs.add(String.valueOf(gdtoConsultaCategoria.getIdCategoria()));

            queryConditions.append(" and ").append(FLAGLOGICA).append("=?");
            queryArgs.add("0");
        }
        else
        {   // Flag de baja lógica -- sólo se envían las que están dadas de alta

            // Without an id, a positive catPadre lists the active children of that parent in the
            // given language. Example: id 0, codIdioma 2 and catPadre 7 give "fuc=? and
            // codIdioma=? and flagLogica=? and catPadre=?" with args [fuc, "2", "0", "7"].
            if (gdtoConsultaCategoria.getCatPadre()>0)
            {
                queryConditions.append(FUC).append("=?");
                queryArgs.add(gdtoConsultaCategoria.getFuc());

                queryConditions.append(" and ").append(CODIDIOMA).append("=?");
                queryArgs.add(String.valueOf(gdtoConsultaCategoria.getCodIdioma()));

                queryConditions.append(" and ").append(FLAGLOGICA).append("=?");
                queryArgs.add("0");

                queryConditions.append(" and ").append(CATPADRE).append("=?");
                queryArgs.add(String.valueOf(gdtoConsultaCategoria.getCatPadre()));
            }
            else
            {
                // With neither an id nor a parent, every active category of the fuc in that
                // language is returned, whatever its parent.
                queryConditions.append(FUC).append("=?");
                queryArgs.add(gdtoConsultaCategoria.getFuc());

                queryConditions.append(" and ").append(CODIDIOMA).append("=?");
                queryArgs.add(String.valueOf(gdtoConsultaCategoria.getCodIdioma()));

                queryConditions.append(" and ").append(FLAGLOGICA).append("=?");
                queryArgs.add("0");
            }
        }
        if (queryConditions.toString().isEmpty())
            returnVal.putString("selection",null);
        else
        {
            returnVal.putString("selection",queryConditions.toString());
            Log.i("PaysysLib", queryConditions.toString());
        }

        returnVal.putStringArrayList("args",queryArgs);

        return returnVal;
    }

    /**
     * Selects the pending operations of a fuc, the rows whose flagLogica is above 0. The bound "0"
     * is compared as a number because flagLogica has INTEGER affinity in CREATE_TABLE.
     */
    private Bundle makeQuerySelectCategoriasForGestiones(String fuc){
        Bundle returnVal = new Bundle();
        StringBuilder queryConditions = new StringBuilder();
        ArrayList<String> queryArgs = new ArrayList<String>();

        queryConditions.append(FUC).append("=?");
        queryArgs.add(fuc);

        queryConditions.append(" and ").append(FLAGLOGICA).append(">?");
        queryArgs.add("0");

        if (queryConditions.toString().isEmpty())
            returnVal.putString("selection",null);
        else
        {
            returnVal.putString("selection",queryConditions.toString());
            Log.i("PaysysLib", queryConditions.toString());
        }

        returnVal.putStringArrayList("args",queryArgs);

        return returnVal;
    }

    /**
     * Records one management request as a pending row. Call refreshWithDataGestion and then
     * errorIsGestionValid first, since validation resets the id or clears fields per action before
     * this method reads them. The response starts as success with an empty list; a stored row adds
     * that one operation to the list, while a failure sets the indeterminate error code and a null
     * list.
     */
    public RespuestaGestionCategoriasDTO gestionFromDao(String fuc){
        RespuestaGestionCategoriasDTO respOpsCategorias = new RespuestaGestionCategoriasDTO();

        respOpsCategorias.setRespCode(0);
        respOpsCategorias.setRespDesc("Local-GestiónDeCategorías:Operación pendiente registrada");
        respOpsCategorias.fuc = fuc;
        respOpsCategorias.setOperacionesCategorias(new ArrayList<DataCategoria>());

        try {
            db = openHelper.getWritableDatabase();
            // A missing request, meaning refreshWithDataGestion never received one, or a null fuc
            // skips the insert and falls through to the error response.
            if (db != null && gdtoGestionCategoria !=null && fuc!= null)
            {
            	// The action code goes into the position DataCategoria keeps as bajaLogica, so
            	// makeContentInsertCategoria writes it to flagLogica; action 1, 2 or 3 therefore
            	// marks the row as pending, and getFromDaoForGestiones picks it up.
            	DataCategoria opCategoria = new DataCategoria(gdtoGestionCategoria.getIdCategoria(), gdtoGestionCategoria.getNombre(), gdtoGestionCategoria.getDescripcion(), gdtoGestionCategoria.getCodIdioma(), gdtoGestionCategoria.getIvaDefecto(), gdtoGestionCategoria.getIdCategoriaPadre(), gdtoGestionCategoria.getAccion());
            	// The fuc argument, not the fuc stored in the request, is what gets written to the
            	// row and returned.
            	opCategoria.fuc = fuc;
            	
                ContentValues values = makeContentInsertCategoria(opCategoria, fuc);
                // When the values cannot be built, the default response with code 0 and an empty
                // list is returned without inserting anything.
                if (values != null){
                	
                	// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails,
                	// so an id of 0 or more means the row exists.
                	Long id = db.insert(DataCategoriasDAO.TABLE_NAME, null, values);
                    if (id>=0)
                    {
                    	respOpsCategorias.registrarOperacionCategoria(opCategoria);
                    	// Returning from inside try still runs the finally block, so the handle is
                    	// closed on this path too.
                    	return respOpsCategorias;
                    }
                    else
                    {
                    	respOpsCategorias.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                    	respOpsCategorias.setRespDesc("Local-GestiónDeCategorías:Proceso no completado");
                    }
                }
                else
                {
                	return respOpsCategorias;
                }
            }
            else
            {
            	respOpsCategorias.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            	respOpsCategorias.setRespDesc("Local-GestiónDeCategorías:Proceso no completado");
            }
            
            // Only the failure paths reach this line, so the operation list is dropped to null.
            respOpsCategorias.setOperacionesCategorias(null);

        } catch (SQLiteException e) {
            Log.wtf("", "" + e.getMessage());
            respOpsCategorias.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            respOpsCategorias.setRespDesc("Local-GestiónDeCategorías:Proceso no completado");
            
            respOpsCategorias.setOperacionesCategorias(null);
        } catch (NullPointerException e){
            Log.wtf("", "" + e.getMessage());
            respOpsCategorias.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            respOpsCategorias.setRespDesc("Local-GestiónDeCategorías:Proceso no completado");
            
            respOpsCategorias.setOperacionesCategorias(null);
        } catch (Exception e){
            Log.wtf("", "" + e.getMessage());
            respOpsCategorias.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            respOpsCategorias.setRespDesc("Local-GestiónDeCategorías:Proceso no completado");
            
            respOpsCategorias.setOperacionesCategorias(null);
        } finally {
            cerrarConector();
        }

        return respOpsCategorias;
    }

    


    /**
     *
     * @param cursor cursor posicionado en el registro a leer
     * @return el objeto DataCategorias a partir de los datos devueltos
     * por el cursor asociado a una consulta de selección
     */
    private DataCategoria objectFromCursor(Cursor cursor){

        // Leer los datos del cursor
        int idCategoria = cursor.getInt(1);
        // Positional reads follow the CREATE_TABLE order; column 0, INDAUTO, is not read, so the
        // object carries no row key. NULL text becomes an empty string, not null.
        String nombre = "";
        if(!cursor.isNull(2))
            nombre = cursor.getString(2);
        String descripcion = "";
        if(!cursor.isNull(3))
            descripcion = cursor.getString(3);
        int codIdioma = cursor.getInt(4);
        int ivaDef = cursor.getInt(5);
        int catPadre = cursor.getInt(6);
        int catDef = cursor.getInt(7);
        // Column 8 is flagLogica and fills the bajaLogica slot of DataCategoria; for rows chosen
        // by makeQuerySelectCategorias it is 0.
        int bajaLogica = cursor.getInt(8);

        String fuc = "";
        if(!cursor.isNull(9))
            fuc = cursor.getString(9);

        DataCategoria returnVal = new DataCategoria(
                        idCategoria,
                        nombre,           // nombre
                        descripcion,        //descripcion
                        codIdioma,      //codIdioma
                        ivaDef,         // ivaDef
                        catPadre,       //catPadre
                        bajaLogica        //baja lóg
        );

        // fuc is not a constructor argument, so it is set on the public field after construction.
        returnVal.fuc = fuc;

        return returnVal;
    }

    /**
     * Same mapping as objectFromCursor, plus the INDAUTO key, for reading pending operations.
     */
    private DataCategoria objectGestionFromCursor(Cursor cursor){

        // Leer los datos del cursor
        int daoId = cursor.getInt(0);
        int idCategoria = cursor.getInt(1);
        String nombre = "";
        if(!cursor.isNull(2))
            nombre = cursor.getString(2);
        String descripcion = "";
        if(!cursor.isNull(3))
            descripcion = cursor.getString(3);
        int codIdioma = cursor.getInt(4);
        int ivaDef = cursor.getInt(5);
        int catPadre = cursor.getInt(6);
        int catDef = cursor.getInt(7);
        int bajaLogica = cursor.getInt(8);

        String fuc = "";
        if(!cursor.isNull(9))
            fuc = cursor.getString(9);

        DataCategoria returnVal = new DataCategoria(
                idCategoria,
                nombre,           // nombre
                descripcion,        //descripcion
                codIdioma,      //codIdioma
                ivaDef,         // ivaDef
                catPadre,       //catPadre
                bajaLogica        //baja lóg
        );

        returnVal.fuc = fuc;
        // Keeping INDAUTO as daoid lets a caller remove exactly this operation later with
        // deleteRecordWithIndauto, even when several operations share an idCategoria.
        returnVal.daoid = daoId;

        return returnVal;
    }

    /**
     * Inserts a category as given, without the normalization done by makeContentInsertCategoria
     * and without writing fuc or catDef, which stay NULL. There is no try block, so an exception
     * from opening the database reaches the caller.
     */
    public Boolean insert(DataCategoria dCat)
    {

        // Reset so that a true left by a previous call cannot leak into this result.
        insertado = false;

        db = openHelper.getWritableDatabase();
        if (db != null)
        {
            ContentValues values = new ContentValues();
            SharedPreferences misPreferencias = context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = misPreferencias.edit();

            int idCatBBDD;

            // Ids below 1 get a local id from a counter kept in SharedPreferences that starts at
            // -2 and drops by one per use: the first such insert takes -2 and stores -3, the next
            // takes -3. These ids cannot collide with ids of 1 or more, and the chosen id is
            // written back into the caller's dCat.
            if (dCat.getIdCategoria()<1) {
                idCatBBDD = misPreferencias.getInt("idCatBBDD", -2);
                editor.putInt("idCatBBDD", idCatBBDD-1);
                dCat.setIdCategoria(idCatBBDD);
            }
            // apply saves the preferences asynchronously; when the counter was not touched there
            // is nothing new to save.
            editor.apply();

            // idCategoria is read after the counter step, so the row gets the local id whenever
            // one was assigned.
            values.put(IDCATEGORIA, dCat.getIdCategoria());
            values.put(NOMBRE, dCat.getNombre());
            values.put(DESCRIPCION, dCat.getDescripcion());
            values.put(CODIDIOMA, dCat.getCodIdioma());
            values.put(IVADEF, dCat.getIvaDef());
            values.put(CATPADRE, dCat.getCatPadre());
            values.put(FLAGLOGICA, dCat.getBajaLogica());
            // The row id returned by insert is not inspected, so insertado reports only that a
            // writable handle was obtained.
            db.insert(DataCategoriasDAO.TABLE_NAME, null, values);

            insertado = true;
        }

        this.cerrarConector();

        return insertado;
    }

    /**
     *
     * @param gestion necesario para realizar la composicion de datos
     */
    public void refreshWithDataGestion(GestionCategoriasDTO gestion){
        // Copies the request field by field into a new DTO, so the in-place changes
        // errorIsGestionValid makes later do not reach the caller's object. A null argument leaves
        // the previously loaded request in place.
        if (gestion!=null) {
            gdtoGestionCategoria = null;
            //Nos copiamos los datos necesarios
            gdtoGestionCategoria = new GestionCategoriasDTO();
            gdtoGestionCategoria.setAccion(gestion.getAccion());
            gdtoGestionCategoria.setIdCategoria(gestion.getIdCategoria());
            gdtoGestionCategoria.setIdCategoriaPadre(gestion.getIdCategoriaPadre());
            gdtoGestionCategoria.setNombre(gestion.getNombre());
            gdtoGestionCategoria.setDescripcion(gestion.getDescripcion());
            gdtoGestionCategoria.setIvaDefecto(gestion.getIvaDefecto());
            gdtoGestionCategoria.setCodIdioma(gestion.getCodIdioma());
            gdtoGestionCategoria.setCategoriaDef(gestion.getCategoriaDef());
            gdtoGestionCategoria.setFuc(gestion.getFuc());
        }

    }

    /**
     *
     * @param consulta necesario para realizar la composicion
     */
    public void refreshWithDataConsulta(ConsultaCategoriaDTO consulta){
        // Copies only the id, codIdioma, catPadre and fuc values, which are the fields
        // makeQuerySelectCategorias and errorIsConsultaValid read. A null argument keeps the
        // previous request.
        if (consulta!=null) {
            gdtoConsultaCategoria = null;
            //Nos copiamos los datos necesarios
            gdtoConsultaCategoria = new ConsultaCategoriaDTO(consulta.getIdCategoria(), consulta.getCodIdioma(), consulta.getCatPadre());
            gdtoConsultaCategoria.setFuc(consulta.getFuc());
        }
    }

    /**
     *
     * @return el objeto DataCategorias asociado al id
     * pasado como parametro.
     * Si no se encuentra ningún objeto, se devolverá null
    */
    public DataCategoria getById(int idCategoria) {
        // Looks up each row with the given idCategoria across all fuc values and flags. The int is
        // concatenated into the where text, so no arguments are bound.
        DataCategoria returnVal = null;
        Cursor cursor = null;

        try {
            db = openHelper.getReadableDatabase();

            cursor = db.query(TABLE_NAME,
                    null,     // projection
                    IDCATEGORIA+"="+idCategoria,     // No hay parámetros ni valores para el where
                    null,
                    null,     // No hay group by
                    null,
                    null,     // No hay order by
                    null      // No hay limit
            );

            if (cursor.moveToFirst()) {
                // Each match overwrites returnVal, so with several rows, such as an active
                // category plus pending operations, the row the cursor yields last wins; with no
                // ORDER BY that order is not fixed. No match leaves null.
                do {
                    // The requested id is used as passed instead of being read back from the row.
                    returnVal = new DataCategoria(
                            idCategoria,
                            cursor.getString(1),           // nombre
                            cursor.getString(2),        //descripcion
                            cursor.getInt(3),      //codIdioma
                            cursor.getInt(4),        // ivaDef
                            cursor.getInt(5),         //catPadre
                            cursor.getInt(6)         //baja lóg
                    );

                }
                while (cursor.moveToNext());
            }
            ;

        } catch (Exception e) {
            Log.e("", "" + e.getMessage());
        }
        finally {
            cursor.close();
            this.cerrarConector();
        }

        return returnVal;
    }

    /**
     *
     * @return el objeto DataCategorias asociado al nombre
     * pasado como parametro.
     * Si no se encuentra ningún objeto, se devolverá null
     */
    public DataCategoria getByNombre(String nombre) {
        // LIKE follows SQLite pattern rules: it ignores ASCII case and treats % and _ inside
        // nombre as wildcards, so an argument of "bebida" also matches a stored "Bebida".
        DataCategoria returnVal = null;
        Cursor cursor = null;

        try {
            db = openHelper.getReadableDatabase();

            cursor = db.query(TABLE_NAME,
                    null,     // projection
                    NOMBRE+" LIKE ?",     // where con parámetro
                    new String[]{nombre},
                    null,     // No hay group by
                    null,
                    null,     // No hay order by
                    null      // No hay limit
            );

            if (cursor.moveToFirst()) {
                // As in getById, the last matching row wins and null means no match; the name
                // placed in the result is the argument, not the stored spelling.
                do {
                    returnVal = new DataCategoria(
                            cursor.getInt(0),
                            nombre,           // nombre
                            cursor.getString(2),        //descripcion
                            cursor.getInt(3),      //codIdioma
                            cursor.getInt(4),        // ivaDef
                            cursor.getInt(5),         //catPadre
                            cursor.getInt(6)         //baja lóg
                    );

                }
                while (cursor.moveToNext());
            }
            ;

        } catch (Exception e) {
            Log.e("", "" + e.getMessage());
        }
        finally {
            cursor.close();
            this.cerrarConector();
        }

        return returnVal;
    }

    /**
     *
     * @return una lista con todos los datos de la tabla DataCategorias
     * o una lista vacía si no hay datos o si ha habido algún error
     */
    public List<DataCategoria> getAll() {
        // Returns every row of every fuc, active and pending alike, in whatever order SQLite
        // yields them; no rows and a caught exception both give an empty list.
        List<DataCategoria> returnVal = new ArrayList<DataCategoria>();
        Cursor cursor = null;

        try {
            db = openHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME,
                    null,     // projection
                    null,     // No hay parámetros ni valores para el where
                    null,
                    null,     // No hay group by
                    null,
                    null,     // No hay order by
                    null      // No hay limit
            );

            if (cursor.moveToFirst()) {
                do {
                    DataCategoria obj = new DataCategoria(
                                        cursor.getInt(0),
                                        cursor.getString(1),           // nombre
                                        cursor.getString(2),        //descripcion
                                        cursor.getInt(3),      //codIdioma
                                        cursor.getInt(4),        // ivaDef
                                        cursor.getInt(5),         //catPadre
                                        cursor.getInt(6)         //baja lóg
                    );
                    returnVal.add(obj);
                }
                while (cursor.moveToNext());
            }
            ;

        } catch (Exception e) {

            Log.e("", "" + e.getMessage());
        }
        finally {
            cursor.close();
            this.cerrarConector();
        }

        return returnVal;
    }

    /**
     *
     * @param fuc dato necesario para realizar la consulta
     * @return el objeto RespuestaConsultaCategoriaDTO con los datos
     */
    public RespuestaConsultaCategoriaDTO getFromDao(String fuc){
    	// Answers a category query from the local table using the request loaded by
    	// refreshWithDataConsulta; the fuc argument is only echoed into the response, while the
    	// filter uses the request's fuc. Rows come back ordered by idCategoria. Empty and
    	// non-empty results both carry code 0 and a list, empty in the first case, while an
    	// exception, a missing request included, yields the indeterminate error code, the
    	// exception text and a null list.
    	RespuestaConsultaCategoriaDTO respCategorias = new RespuestaConsultaCategoriaDTO();
        respCategorias.fuc = fuc;
        List<DataCategoria> categorias = new ArrayList<DataCategoria>();
        try{
            db = openHelper.getReadableDatabase();
            Cursor cursor;
            Bundle querySelectCats = makeQuerySelectCategorias();
            String selection = querySelectCats.getString("selection");
            ArrayList<String> selectionArgs = querySelectCats.getStringArrayList("args");
            
            if (selectionArgs.isEmpty())
                cursor = db.query(TABLE_NAME,
                        null,     // projection
                        selection,     // No hay parámetros ni valores para el where
                        null,
                        null,     // No hay group by
                        null,
                        IDCATEGORIA     // order by
                );
            else
            {
                // toArray fills the sized array and returns it, giving the String[] form that
                // query expects for binding.
                String[] selectArgsArray = new String[selectionArgs.size()];
                selectArgsArray = selectionArgs.toArray(selectArgsArray);
                cursor = db.query(TABLE_NAME,
                        null,     // projection
                        selection,     // where
                        selectArgsArray,
                        null,     // No hay group by
                        null,
                        IDCATEGORIA     // order by
                );

            }
            // A null cursor is treated as a failed query, while a cursor with no rows is a success
            // whose list stays empty.
            if (cursor==null)
            {
            	respCategorias.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            	respCategorias.setRespDesc("Local-Consulta-Categorías: Proceso no completado");
            	respCategorias.setCategorias(null);
            }
            else{
	            if (cursor.getCount() == 0){
	            	respCategorias.setRespCode(0);
	            	respCategorias.setRespDesc("Local-Consulta-Categorías: Proceso completado sin resultados");
	            }
	            else
	            {
	            	respCategorias.setRespCode(0);
	            	respCategorias.setRespDesc("Local-Consulta-Categorías: Proceso completado con resultados");
	            		                
	                if (cursor.moveToFirst()) {
	                    do {
	                      // objectFromCursor drops INDAUTO, so these results cannot be used to
	                      // delete one specific row by its key.
	                      DataCategoria categoria = objectFromCursor(cursor);
	                      Log.i("PaysysLib", "Recuperado un objeto DataCategoria");
	                      categorias.add(categoria);
	                    }
	                    while (cursor.moveToNext());
	                }
	            }
	            respCategorias.setCategorias(categorias);
            }
            
        }
        catch(Exception ex)
        {
            Log.e("", "" + ex.getMessage());

            respCategorias.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            respCategorias.setRespDesc(ex.getMessage());
            respCategorias.setCategorias(null);
        }
        finally {
            this.cerrarConector();
        }

        return respCategorias;
    }

    /**
     * Lists the pending operations of the given fuc, oldest first: rows are ordered by INDAUTO,
     * which AUTOINCREMENT keeps increasing, so they return in the order gestionFromDao recorded
     * them, each with its INDAUTO as daoid. Unlike getFromDao, the fuc parameter itself drives the
     * filter. The response defaults to code 0 with an empty list; no rows changes only the
     * description, and an exception sets the error code and a null list.
     */
    public RespuestaConsultaCategoriaDTO getFromDaoForGestiones(String fuc){
        RespuestaConsultaCategoriaDTO respCategorias = new RespuestaConsultaCategoriaDTO();
        respCategorias.setRespCode(0);
        respCategorias.setRespDesc("Local-Consulta-GestiónDeCategorías:Hay operaciones pendientes");
        respCategorias.fuc = fuc;
        respCategorias.setCategorias(new ArrayList<DataCategoria>());

        try{
            db = openHelper.getReadableDatabase();
            Cursor cursor;
            Bundle querySelectCats = makeQuerySelectCategoriasForGestiones(fuc);
            String selection = querySelectCats.getString("selection");
            ArrayList<String> selectionArgs = querySelectCats.getStringArrayList("args");

            if (selectionArgs.isEmpty())
                cursor = db.query(TABLE_NAME,
                        null,     // projection
                        selection,     // No hay parámetros ni valores para el where
                        null,
                        null,     // No hay group by
                        null,
                        "INDAUTO"     // order by
                );
            else
            {
                String[] selectArgsArray = new String[selectionArgs.size()];
                selectArgsArray = selectionArgs.toArray(selectArgsArray);
                cursor = db.query(TABLE_NAME,
                        null,     // projection
                        selection,     // where
                        selectArgsArray,
                        null,     // No hay group by
                        null,
                        "INDAUTO"     // order by
                );

            }
            if (cursor==null)
            {
                respCategorias.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                respCategorias.setRespDesc("Local-Consulta-GestiónDeCategorías: Proceso no completado");
                respCategorias.setCategorias(null);
            }
            else{
                if (cursor.getCount() == 0){
                    respCategorias.setRespCode(0);
                    respCategorias.setRespDesc("Local-Consulta-GestiónDeCategorías:NO hay operaciones pendientes");
                }
                else
                {
                    // The default description announcing pending operations is kept when rows are
                    // found.
                    respCategorias.setRespCode(0);

                    if (cursor.moveToFirst()) {
                        do {
                            DataCategoria categoria = objectGestionFromCursor(cursor);
                            Log.i("PaysysLib", "Recuperado un objeto DataCategoria");
                            respCategorias.appendCategoria(categoria);
                        }
                        while (cursor.moveToNext());
                    }
                }
            }

        }
        catch(Exception ex)
        {
            Log.e("", "" + ex.getMessage());

            respCategorias.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            respCategorias.setRespDesc("Local-Consulta-GestiónDeCategorías:" + ex.getMessage());
            respCategorias.setCategorias(null);
        }
        finally {
            this.cerrarConector();
        }

        return respCategorias;
    }
    /**
     *
     * @return si la consulta es válida se devolverá null sino el error en la validación
     * */

    public BackupException errorIsConsultaValid(){
        // Returns null when the loaded query is usable, otherwise the first problem found: no
        // request loaded, then a null or empty fuc. Other fields are not checked here, because
        // makeQuerySelectCategorias treats ids and parents of 0 or less as absent.
        if (gdtoConsultaCategoria==null)
            return new BackupException("No hay datos de consulta",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

        String fuc = gdtoConsultaCategoria.getFuc();
        if (fuc==null || fuc.isEmpty())
            return new BackupException("Error en dato: fuc",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

        return null;
    }

    /**
     * Checks the loaded management request and normalizes it in place, returning null when it is
     * valid. It must run before gestionFromDao, since the changes made here are what
     * gestionFromDao stores. Within each action the first failing rule decides the returned error.
     */
    public BackupException errorIsGestionValid(){
        if (gdtoGestionCategoria==null)
            return new BackupException("No hay datos de gestión",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

        String fuc = gdtoGestionCategoria.getFuc();
        if (fuc==null || fuc.isEmpty())
            return new BackupException("Error en dato: fuc",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

        int accion = gdtoGestionCategoria.getAccion();

        BackupException returnVal = null;
        // Action 1, creation: needs a non-empty nombre and an ivaDefecto of 0 or more.
        if (accion==1)         //Accion alta
        {
            String nombre = gdtoGestionCategoria.getNombre();
            int ivaDefecto = gdtoGestionCategoria.getIvaDefecto();
            if (nombre==null || nombre.isEmpty())
                returnVal = new BackupException("Error en dato: nombre",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            else if (ivaDefecto<0)
                returnVal = new BackupException("Error en dato: ivaDefecto",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            // The id is reset to 0 whether or not validation passed, so a creation request carries
            // idCategoria 0 whatever id the caller sent.
            gdtoGestionCategoria.setIdCategoria(0);

        }
        else if (accion==2)  //Accion baja lógica
        {
            // Action 2, logical deletion: only a positive idCategoria is required.
            if (gdtoGestionCategoria.getIdCategoria()<1)
                returnVal = new BackupException("Error en dato: idCategoria",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            // The other fields are cleared so the stored operation keeps only the id. Traced
            // through makeContentInsertCategoria: ivaDefecto 0 stays 0, codIdioma 0 is stored as
            // 2, and idCategoriaPadre 0 stays 0.
            gdtoGestionCategoria.setIvaDefecto(0);
            gdtoGestionCategoria.setCodIdioma(0);
            gdtoGestionCategoria.setCategoriaDef(1);
            gdtoGestionCategoria.setIdCategoriaPadre(0);
        }
        else if (accion==3)  //Accion modificación
        {
            // Action 3, modification: checks id, then nombre, then ivaDefecto, and normalizes
            // nothing. Example: id 0 together with an empty nombre reports only the idCategoria
            // error.
            int idCategoria = gdtoGestionCategoria.getIdCategoria();
            String nombre = gdtoGestionCategoria.getNombre();
            int ivaDefecto = gdtoGestionCategoria.getIvaDefecto();

            if (idCategoria<1)
                returnVal = new BackupException("Error en dato: idCategoria",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            else if (nombre==null || nombre.isEmpty())
                returnVal = new BackupException("Error en dato: nombre",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            else if (ivaDefecto<0)
                returnVal = new BackupException("Error en dato: ivaDefecto",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }
        else{
            // Any action other than 1, 2 or 3 is rejected, which matches the range
            // makeContentInsertCategoria keeps in flagLogica.
            returnVal = new BackupException("Error en dato: accion",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }

        return returnVal;
    }

    /**
     * Elimina TODOS los registros de la tabla DataCategoria
     * @return 0 si todo ha ido correctamente o -1 si ha habido algún error
     */
    public int deleteAll() {
        // Starts at -1 and becomes 0 only when neither an SQLiteException nor a
        // NullPointerException is thrown.
        int returnVal = -1;

        try {
            db = openHelper.getWritableDatabase();

            // A null where clause makes delete remove every row, of every fuc and flag.
            db.delete(TABLE_NAME, null, null);
            db.execSQL("DELETE * FROM "+TABLE_NAME+";");

            returnVal = 0;

        } catch (android.database.sqlite.SQLiteException e) {

            Log.wtf("", "" + e.getMessage());
        } catch (NullPointerException e){

            Log.wtf("", "" + e.getMessage());
        } finally {

            this.cerrarConector();
        }

        return returnVal;
    }

    /**
     * Elimina el registro con el id que se le pasa
     * @return el número de elementos eliminados o -1
     * si ha habido algún error
     */
    public int deleteById(int id) {
        // Removes each row with this idCategoria across all fuc values, pending operations
        // included, and returns how many went; -1 means an SQLiteException or NullPointerException
        // was caught.
        int returnVal = -1;

        try {
            db = openHelper.getWritableDatabase();

            returnVal = db.delete(TABLE_NAME, IDCATEGORIA + " = " +id, null);

        } catch (android.database.sqlite.SQLiteException e) {
            Log.wtf("", "" + e.getMessage());
        } catch (NullPointerException e){

            Log.wtf("", "" + e.getMessage());
        } finally {
            this.cerrarConector();
        }

        return returnVal;
    }

    /**
     * Removes the row with this INDAUTO and returns null on success. Deleting nothing yields an
     * error, and so does a negative key, which takes the same branch and message as a missing
     * database. Each caught exception is wrapped with the indeterminate error code.
     */
    public BackupException deleteRecordWithIndauto(int indauto){
        BackupException returnVal = null;

        try {
            db = openHelper.getWritableDatabase();
            if (db!=null && indauto>=0)
            {
                int count;

                Bundle queryDelete = makeQueryDeleteRecordWithIndauto(indauto);
                String selection = queryDelete.getString("selection");
                ArrayList<String> selectionArgs = queryDelete.getStringArrayList("args");
                if (selectionArgs.isEmpty())
                    count = db.delete(TABLE_NAME, selection, null);
                else
                {
                    String[] selectArgsArray = new String[selectionArgs.size()];
                    selectArgsArray = selectionArgs.toArray(selectArgsArray);

                    count = db.delete(TABLE_NAME, selection, selectArgsArray);
                }

                // delete returns the number of rows removed, so 0 means no row had that key.
                if (count==0)
                    returnVal = new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO);
            }
            else
                returnVal = new BackupException("Error al abrir BBDD",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

        } catch (SQLiteException e) {
            Log.wtf("", "" + e.getMessage());
            returnVal = new BackupException(e,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (NullPointerException e){

            Log.wtf("", "" + e.getMessage());
            returnVal = new BackupException(e,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }catch (Exception e) {

            Log.wtf("", "" + e.getMessage());
            returnVal = new BackupException(e,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } finally {
            this.cerrarConector();
        }

        return returnVal;
    }

    /**
     * Removes, within one fuc, the active row and every pending operation of a category, using the
     * selection from makeQueryDeleteRecordWithIdcategoria. Results follow deleteRecordWithIndauto:
     * null on success, and an error when nothing matched, when idCategoria is negative or when an
     * exception is caught; an idCategoria of 0 is accepted.
     */
    public BackupException deleteRecordWithIdcategoria(int idCategoria,
                                                       String fuc){
        BackupException returnVal = null;

        try {
            db = openHelper.getWritableDatabase();
            if (db!=null && idCategoria>=0)
            {
                int count;

                Bundle queryDelete = makeQueryDeleteRecordWithIdcategoria(idCategoria, fuc);
                String selection = queryDelete.getString("selection");
                ArrayList<String> selectionArgs = queryDelete.getStringArrayList("args");
                if (selectionArgs.isEmpty())
                    count = db.delete(TABLE_NAME, selection, null);
                else
                {
                    String[] selectArgsArray = new String[selectionArgs.size()];
                    selectArgsArray = selectionArgs.toArray(selectArgsArray);

                    count = db.delete(TABLE_NAME, selection, selectArgsArray);
                }

                if (count==0)
                    returnVal = new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO);
            }
            else
                returnVal = new BackupException("Error al abrir BBDD",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

        } catch (SQLiteException e) {
            Log.wtf("", "" + e.getMessage());
            returnVal = new BackupException(e,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (NullPointerException e){

            Log.wtf("", "" + e.getMessage());
            returnVal = new BackupException(e,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }catch (Exception e) {

            Log.wtf("", "" + e.getMessage());
            returnVal = new BackupException(e,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } finally {
            this.cerrarConector();
        }

        return returnVal;
    }

    /**
     * Actualiza el contenido del registro que se le pasa
     * por parámetro. Sólo se modificarán las columnas NOMBRE
     * DESCRIPCION CODIDIOMA IVADEF CATPADRE y FLAGLOGICA
     * Si hubo algún error se devuelve -1
     */
    public int update(DataCategoria dCat)
    {
        // Sets nombre, descripcion, codIdioma, ivaDef, catPadre and flagLogica on each row whose
        // idCategoria matches, across all fuc values and pending operations included; fuc, catDef
        // and idCategoria stay as they are. Values go in without the normalization of
        // makeContentInsertCategoria. Returns the number of rows changed, 0 when none match, or -1
        // after a caught exception.
        int returnVal = -1;

        try {
            // The values are built before the database opens, so a null dCat fails here, before
            // this call has opened a handle.
            ContentValues values = new ContentValues();

            values.put(NOMBRE, dCat.getNombre());
            values.put(DESCRIPCION, dCat.getDescripcion());
            values.put(CODIDIOMA, dCat.getCodIdioma());
            values.put(IVADEF, dCat.getIvaDef());
            values.put(CATPADRE, dCat.getCatPadre());
            values.put(FLAGLOGICA, dCat.getBajaLogica());

            db = openHelper.getWritableDatabase();

            returnVal = db.update(TABLE_NAME,values,IDCATEGORIA+" = "+dCat.getIdCategoria(),null);

        } catch (NullPointerException e){

            Log.wtf("", "" + e.getMessage());
        } catch (Exception e){

            Log.wtf("", "" + e.getMessage());
        } finally {
            this.cerrarConector();
        }

        return returnVal;

    }

    /**
     * Elimina el registro activo de la categoría con el fuc correspondiente e inserta la categoría recibida.
     * @return Error si los hay
     */
    public BackupException syncToDaoWithCategoria(DataCategoria categoria, String fuc){
        // Replaces the active row of one category in one fuc: it deletes the row matched by
        // makeQueryDeleteCategoria, whose flagLogica is 0, then inserts the normalized categoria.
        // Pending operations for the same id stay in place. Returns null on success and an error
        // for missing arguments, a failed insert or a caught exception.
        BackupException returnVal = null;

        try{
            db = openHelper.getWritableDatabase();
            if (db!=null && categoria!=null && fuc!=null)
            {
                //hacemos el contentvalues
                ContentValues cv = makeContentInsertCategoria(categoria, fuc);
                // If the values cannot be built, nothing is deleted or inserted and null is
                // returned.
                if (cv != null){

                    //Borrar seleccionado
                    Bundle queryDelete = makeQueryDeleteCategoria(categoria, fuc);
                    String selection = queryDelete.getString("selection");
                    ArrayList<String> selectionArgs = queryDelete.getStringArrayList("args");
                    if (selectionArgs.isEmpty())
                        db.delete(TABLE_NAME, selection, null);
                    else
                    {
                        String[] selectArgsArray = new String[selectionArgs.size()];
                        selectArgsArray = selectionArgs.toArray(selectArgsArray);

                        db.delete(TABLE_NAME, selection, selectArgsArray);
                    }

                    //Insertar
                    long insertado = db.insert(TABLE_NAME, null, cv);
                    // insert reports failure as -1; the delete's row count is not checked, so only
                    // the insert can produce an error on this path.
                    if (insertado==-1)
                        returnVal = new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO);
                }
            }
            else
            {
                returnVal = new BackupException("Faltan parámetros",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            }

        } catch (SQLiteException e) {
            Log.wtf("", "" + e.getMessage());
            returnVal = new BackupException(e,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (NullPointerException e){

            Log.wtf("", "" + e.getMessage());
            returnVal = new BackupException(e,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }catch (Exception e) {

            Log.wtf("", "" + e.getMessage());
            returnVal = new BackupException(e,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } finally {
            this.cerrarConector();
        }
        return returnVal;
    }

        /**
         * Elimina los datos antiguos con el fuc correspondiente e inserta todos los datos recibidos en una lista.
         * @return Error si los hay
         */
    public BackupException syncToDaoWithCategorias(List<DataCategoria> categorias, String fuc){
        // Replaces everything stored for one fuc with the given list: it first deletes each row of
        // that fuc, active and pending, then inserts each category through
        // makeContentInsertCategoria. A null or empty list just clears the fuc, and a null fuc
        // skips both steps and reports missing arguments.
        BackupException returnVal = null;

        try{
            db = openHelper.getWritableDatabase();
            if (db!=null && fuc!=null)
            {
            	Bundle queryDelete = makeQueryDeleteAllCategorias(fuc);
        		String selection = queryDelete.getString("selection");
				ArrayList<String> selectionArgs = queryDelete.getStringArrayList("args");
				if (selectionArgs.isEmpty())
					db.delete(TABLE_NAME, selection, null);
				else
				{
				    String[] selectArgsArray = new String[selectionArgs.size()];
				    selectArgsArray = selectionArgs.toArray(selectArgsArray);
	
				    db.delete(TABLE_NAME, selection, selectArgsArray);
				}
            	
                //La recorremos e insertamos los registros
                if (categorias!=null && !categorias.isEmpty())
                {
                    // Categories whose values cannot be built are skipped. Incoming bajaLogica
                    // values of 1 to 3 are kept, so such entries are stored as pending operations
                    // and show up in getFromDaoForGestiones; any other value stores an active row.
                    for (int i=0; i<categorias.size(); i++){

                        //hacemos el contentvalues
                        ContentValues cv = makeContentInsertCategoria(categorias.get(i), fuc);
                        if (cv != null){
                        	//Insertar
                            long ret = db.insert(DataCategoriasDAO.TABLE_NAME, null, cv);
                            // The first failed insert returns at once: earlier inserts stay, later
                            // entries are not tried, and the finally block still closes the
                            // handle.
                            if (ret==-1)
                            	return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO);
                        }
                    }
                }
            }
            else
            {
                returnVal = new BackupException("Faltan parámetros",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            }

        } catch (SQLiteException e) {
            Log.wtf("", "" + e.getMessage());
            returnVal = new BackupException(e,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (NullPointerException e){

            Log.wtf("", "" + e.getMessage());
            returnVal = new BackupException(e,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }catch (Exception e) {

            Log.wtf("", "" + e.getMessage());
            returnVal = new BackupException(e,BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } finally {
            this.cerrarConector();
        }
        return returnVal;
    }

}
