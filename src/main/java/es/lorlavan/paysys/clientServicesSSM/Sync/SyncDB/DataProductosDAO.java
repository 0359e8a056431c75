/*
 * Stores a merchant's products in the local SQLite table DataProductos, and uses the same table as
 * a queue of pending product operations. Rows with flagLogica 0 form the synced catalogue. Rows
 * with flagLogica 1, 2 or 3 hold an action code written by gestionFromDao, and
 * getFromDaoForGestiones reads them back in INDAUTO order. Queries go through private builders
 * that return a Bundle with a selection string and its arguments, and rows map back to
 * DataProducto by fixed column positions. Callers load a request with refreshWithDataConsulta or
 * refreshWithDataGestion, check it with the matching errorIs method, then run getFromDao or
 * gestionFromDao; each database method opens its own connection into the shared db field and calls
 * cerrarConector at the end of its work.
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
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataProducto;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.GestionProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ProductosCategorias;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaConsultaProductosDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaGestionProductosDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no connection between calls: each method stores a freshly opened database in db and closes
 * it before returning. The two DTO fields carry request data from the refresh methods to the
 * validation, query and operation methods.
 */
public class DataProductosDAO {

    /**
     * Reassigned by every database method and closed by cerrarConector, so between calls it is
     * null before first use or refers to an already closed connection.
     */
    private SQLiteDatabase db = null;	// conexion a la base de datos
    private Boolean insertado = false;

    /**
     * Copy of the last query request, set by refreshWithDataConsulta and read by
     * errorIsConsultaValid and by getFromDao through makeQuerySelectProductos. It must be set
     * before getFromDao; otherwise the query step throws a NullPointerException, which getFromDao
     * turns into an error response.
     */
    private ConsultaProductosDTO gdtoConsultaProductos = null;
    /**
     * Copy of the last management request, set by refreshWithDataGestion. errorIsGestionValid
     * validates and normalizes it in place, and gestionFromDao turns it into a pending row. When
     * it is null, gestionFromDao answers with the error code instead of writing.
     */
    private GestionProductosDTO gdtoGestionProductos = null;

    private Context context = null;
    /**
     * Source of every connection this class opens; the sync and query paths also hand it to
     * ProductosCategoriasDAO together with the open db.
     */
    private SyncDBHelper openHelper = null;

    /**
     * Only stores the context and builds the helper; no database is opened until a method needs
     * one.
     */
    public DataProductosDAO(Context context) {
        this.context = context;
        this.openHelper = new SyncDBHelper(this.context);
    }

    //Creo la bbdd a usar
    public static final String TABLE_NAME = "DataProductos";
    public static final String IDPRODUCTO = "idProducto";
    public static final String FUC = "fuc";
    public static final String NOMBRE = "nombre";
    public static final String DESCRIPCION = "descripcion";
    public static final String REFPRODUCTO = "refProducto";
    public static final String IDTIPOMEDIDA = "idTipoMedida";
    public static final String IMPORTE = "importe";
    public static final String CODMONEDA = "codMoneda";
    public static final String CODIDIOMA = "codIdioma";
    public static final String IMPOFERTA = "impOferta";
    public static final String PORCENTDESCUENTO = "porcentDescuento";
    public static final String PAIS = "pais";
    public static final String IVA = "iva";
    public static final String URLIMAGEN = "urlImagen";
    public static final String IMG64 = "img64";
    /**
     * Values in use here are 0 for a synced catalogue row and 1, 2 or 3 for a pending operation
     * whose value is the action code of the management request. makeContentInsertProducto forces
     * anything outside 1..3 to 0.
     */
    public static final String FLAGLOGICA = "flagLogica";
    public static final String IDCATEGORIA = "idCategoria";
    public static final String IDCATEGORIANEW = "idCategoriaNew";

    /**
     * Column order matters because objectFromCursor and objectGestionFromCursor read by position,
     * from INDAUTO at 0 to idCategoriaNew at 18, so a column added in the middle shifts every
     * later index. idProducto is not unique: a catalogue row and several pending operation rows
     * for the same product can coexist, and INDAUTO is the only per-row key.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +TABLE_NAME+" ("
            + " INDAUTO INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " " + IDPRODUCTO + " INTEGER,"
            + " " + FUC + " TEXT,"
            + " " + NOMBRE + " TEXT,"
            + " " + DESCRIPCION + " TEXT,"
            + " " + REFPRODUCTO + " TEXT,"
            + " " + IDTIPOMEDIDA + " INTEGER,"
            + " " + IMPORTE + " DOUBLE,"
            + " " + CODMONEDA + " INTEGER,"
            + " " + CODIDIOMA + " INTEGER,"
            + " " + IMPOFERTA + " DOUBLE,"
            + " " + PORCENTDESCUENTO + " DOUBLE,"
            + " " + PAIS + " INTEGER,"
            + " " + IVA + " INTEGER,"
            + " " + URLIMAGEN + " TEXT,"
            + " " + IMG64 + " TEXT,"
            + " " + FLAGLOGICA + " INTEGER,"      // Indica si se ha dado de baja (BAJA) el producto o que operación está pendiente (SYNC) o que operación ha fallado (ERROR) o que operación se va a hacer (adminSync)
            + " " + IDCATEGORIA + " INTEGER,"      // id categoria del producto, solo para consultas rápidas
            + " " + IDCATEGORIANEW + " INTEGER); ";  // id categoria de un nuevo producto

    public static final String CREATE_UNIQUEINDEX = "CREATE UNIQUE INDEX primarykeyProductos ON "+TABLE_NAME+"(INDAUTO)";
    /**
     * Non-unique, because several rows may share an idProducto; the idProducto filters in update,
     * deleteById, getById and the per-product deletes can use it.
     */
    public static final String CREATE_EXTRAINDEX = "CREATE INDEX extrakeyProductos ON "+TABLE_NAME+"("+IDPRODUCTO+")";

    /**
     * Closes the connection stored by the calling method. If that method failed to open one, db
     * still holds the previous, already closed connection, or null before any open, and only a log
     * entry is written.
     */
    private void cerrarConector() {
        if (this.db != null && this.db.isOpen()) this.db.close();
        else Log.wtf("", "El conector es = null. No es normal");
    }

    /**
     * Overwrites every row whose idProducto matches, whatever its fuc or flag, with all the
     * product fields, writing getBajaLogica into flagLogica and leaving both category columns as
     * they are. Returns the number of rows changed, 0 when none matched, or -1 when an exception
     * was caught.
     */
    public int update(DataProducto prod) {
        int result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(IDPRODUCTO, prod.getIdProducto());
            values.put(FUC, prod.getFuc());
            values.put(NOMBRE, prod.getNombre());
            values.put(DESCRIPCION, prod.getDescripcion());
            values.put(REFPRODUCTO, prod.getRefProducto());
            values.put(IDTIPOMEDIDA, prod.getIdTipoMedida());
            values.put(IMPORTE, prod.getImporte());
            values.put(CODMONEDA, prod.getCodMoneda());
            values.put(CODIDIOMA, prod.getCodIdioma());
            values.put(IMPOFERTA, prod.getImpOferta());
            values.put(PORCENTDESCUENTO, prod.getPorcentDescuento());
            values.put(PAIS, prod.getPais());
            values.put(IVA, prod.getIva());
            values.put(URLIMAGEN, prod.getUrlImagen());
            values.put(IMG64, prod.getImg64());
            values.put(FLAGLOGICA, prod.getBajaLogica());

            // Opened only after the values are built, so an exception from a getter returns -1
            // without touching the database; cerrarConector still runs from the finally block.
            this.db = this.openHelper.getWritableDatabase();
            result = this.db.update(TABLE_NAME, values, IDPRODUCTO + " = " + prod.getIdProducto(), null);

        } catch (NullPointerException ex) {
            Log.wtf("", "" + ex.getMessage());
        } catch (Exception ex) {
            Log.wtf("", "" + ex.getMessage());
        } finally {
            this.cerrarConector();
        }
        return result;
    }

    /**
     * Empties the whole table for every merchant, queued operations included. Returns 0 only when
     * both statements run without throwing. A SQLiteException or NullPointerException is logged
     * and gives -1, while any other exception propagates after the connection is closed.
     */
    public int deleteAll() {
        try {
            this.db = this.openHelper.getWritableDatabase();
            this.db.delete(TABLE_NAME, null, null);
            this.db.execSQL("DELETE * FROM "+TABLE_NAME+";");
            return 0;
        } catch (SQLiteException ex) {
            Log.wtf("", "" + ex.getMessage());
        } catch (NullPointerException ex) {
            Log.wtf("", "" + ex.getMessage());
        } finally {
            this.cerrarConector();
        }
        return -1;
    }

    /**
     * Removes every row with this idProducto across all merchants and flag values and returns how
     * many went, or -1 after a logged SQLiteException or NullPointerException.
     */
    public int deleteById(int idProducto) {
        try {
            this.db = this.openHelper.getWritableDatabase();
            return this.db.delete(TABLE_NAME, IDPRODUCTO + " = " + idProducto, null);
        } catch (SQLiteException ex) {
            Log.wtf("", "" + ex.getMessage());
        } catch (NullPointerException ex) {
            Log.wtf("", "" + ex.getMessage());
        } finally {
            this.cerrarConector();
        }
        return -1;
    }

    /**
     * Builds the catalogue filter for getFromDao from gdtoConsultaProductos. The selection has one
     * ? per entry in args, in the same order, and callers turn args into the String[] for query.
     * Example: idProducto 0 and codIdioma 2 give the selection fuc=? and codIdioma=? and
     * flagLogica=? with the args fuc, "2" and "0".
     */
    private Bundle makeQuerySelectProductos() {
        Bundle result = new Bundle();
        StringBuilder sSelection = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        // Se filtra por idProducto si viene informado, si no por idioma
        int val = 0;
        String campo;
        // Any idProducto above 0 wins and the language is then ignored; 0 or a negative id falls
        // back to filtering by codIdioma.
        if (this.gdtoConsultaProductos.getIdProducto() > 0) {
            campo = IDPRODUCTO;
            val = this.gdtoConsultaProductos.getIdProducto();
        } else {
            campo = CODIDIOMA;
            val = this.gdtoConsultaProductos.getCodIdioma();
        }

        sSelection.append(FUC);             // [0]
        sSelection.append("=?");
        alArgs.add(this.gdtoConsultaProductos.getFuc());

        sSelection.append(" and ");         // [1]
        sSelection.append(campo);
        sSelection.append("=?");
        alArgs.add(String.valueOf(val));

        // No dar paso a productos con bajas lógicas
        sSelection.append(" and ");         // [2]
        // Restricting to flag 0 keeps the pending-operation rows out of a catalogue answer.
        sSelection.append(FLAGLOGICA);
        sSelection.append("=?");
        alArgs.add("0");

        if (sSelection.toString().isEmpty()) result.putString("selection", null);
        else {
            result.putString("selection", sSelection.toString());
            Log.i("PaysysLib", sSelection.toString());
        }
        // The arguments are strings because SQLiteDatabase binds selection args as text; the
        // integer columns still compare equal because SQLite applies the column's INTEGER affinity
        // to the bound text.
        result.putStringArrayList("args", alArgs);

        return result;
    }

    /**
     * Selects one merchant's pending operations for getFromDaoForGestiones: rows with that fuc and
     * flagLogica greater than 0, that is, action codes 1 to 3. Example: a fuc F gives fuc=? and
     * flagLogica>? with the args F and "0".
     */
    private Bundle makeQuerySelectProductosForGestiones(String fuc) {
        Bundle result = new Bundle();
        StringBuilder sSelection = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        sSelection.append(FUC);             // [0]
        sSelection.append("=?");
        alArgs.add(fuc);

        // Dar paso a productos con operaciones en curso (baja lógica != 0)
        sSelection.append(" and ");         // [1]
        sSelection.append(FLAGLOGICA);
        sSelection.append(">?");
        alArgs.add("0");

        if (sSelection.toString().isEmpty()) result.putString("selection", null);
        else {
            result.putString("selection", sSelection.toString());
            Log.i("PaysysLib", sSelection.toString());
        }
        result.putStringArrayList("args", alArgs);

        return result;
    }

    /**
     * Targets the catalogue row that syncToDaoWithProducto replaces: same fuc, same idProducto,
     * flag 0, so pending operations for that product survive the replace. A null idProducto would
     * make intValue throw, but that caller never gets here with one, because
     * makeContentInsertProducto fails first on the same null and the caller stops.
     */
    private Bundle makeQueryDeleteProducto(DataProducto prod, String fuc) {
        Bundle result = new Bundle();
        StringBuilder sSelection = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        sSelection.append(FUC);             // [0]
        sSelection.append("=?");
        alArgs.add(fuc);

        sSelection.append(" and ");         // [1]
        sSelection.append(IDPRODUCTO);
        sSelection.append("=?");
        alArgs.add(String.valueOf(prod.getIdProducto().intValue()));

        // No modificar productos con bajas lógicas
        sSelection.append(" and ");         // [2]
        sSelection.append(FLAGLOGICA);
        sSelection.append("=?");
        alArgs.add("0");

        if (sSelection.toString().isEmpty()) result.putString("selection", null);
        else {
            result.putString("selection", sSelection.toString());
            Log.i("PaysysLib", sSelection.toString());
        }
        result.putStringArrayList("args", alArgs);

        return result;
    }

    /**
     * Matches every row of the merchant, catalogue and pending operations alike, because
     * syncToDaoWithProductos rebuilds the merchant's whole set from the list it receives.
     */
    private Bundle makeQueryDeleteAllProductos(String fuc) {
        Bundle result = new Bundle();
        StringBuilder sSelection = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        sSelection.append(FUC);             // [0]
        sSelection.append("=?");
        alArgs.add(fuc);

        // Borrar todos los productos independientemente del valo de las bajas lógicas

        if (sSelection.toString().isEmpty()) result.putString("selection", null);
        else {
            result.putString("selection", sSelection.toString());
            Log.i("PaysysLib", sSelection.toString());
        }
        result.putStringArrayList("args", alArgs);

        return result;
    }

    /**
     * Matches all rows of one merchant with this idProducto whatever their flag, so
     * deleteRecordWithIdproducto also drops any queued operations for that product.
     */
    private Bundle makeQueryDeleteRecordWithIdproducto(int idProducto, String fuc) {
        Bundle result = new Bundle();
        StringBuilder sSelection = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        sSelection.append(FUC);             // [0]
        sSelection.append("=?");
        alArgs.add(fuc);

        sSelection.append(" and ");         // [1]
        sSelection.append(IDPRODUCTO);
        sSelection.append("=?");
        alArgs.add(Integer.toString(idProducto));

        if (sSelection.toString().isEmpty()) result.putString("selection", null);
        else {
            result.putString("selection", sSelection.toString());
            Log.i("PaysysLib", sSelection.toString());
        }
        result.putStringArrayList("args", alArgs);

        return result;
    }

    /**
     * Matches at most one row, since INDAUTO is the autoincrement key; this removes a single
     * queued operation without touching other rows of the same product.
     */
    private Bundle makeQueryDeleteRecordWithIndauto(int indauto) {
        Bundle result = new Bundle();
        StringBuilder sSelection = new StringBuilder();
        ArrayList<String> alArgs = new ArrayList<String>();

        sSelection.append("INDAUTO=?");             // [0]
        alArgs.add(Integer.toString(indauto));

        if (sSelection.toString().isEmpty()) result.putString("selection", null);
        else {
            result.putString("selection", sSelection.toString());
            Log.i("PaysysLib", sSelection.toString());
        }
        result.putStringArrayList("args", alArgs);

        return result;
    }

    /**
     * Maps a catalogue row by column position as laid out in CREATE_TABLE, turning null text
     * columns into empty strings. idCategoria at 17 is not read, because getFromDao fills the
     * categories from the product-category relation, and daoid is not read either.
     */
    private DataProducto objectFromCursor(Cursor curResult) {
        DataProducto result = new DataProducto();
        result.setIdProducto(curResult.getInt(1));
        if (curResult.isNull(2)) result.setFuc("");
        else result.setFuc(curResult.getString(2));
        if (curResult.isNull(3)) result.setNombre("");
        else result.setNombre(curResult.getString(3));
        if (curResult.isNull(4)) result.setDescripcion("");
        else result.setDescripcion(curResult.getString(4));
        if (curResult.isNull(5)) result.setRefProducto("");
        else result.setRefProducto(curResult.getString(5));
        result.setIdTipoMedida(curResult.getInt(6));
        result.setImporte(curResult.getDouble(7));
        result.setCodMoneda(curResult.getInt(8));
        result.setCodIdioma(curResult.getInt(9));
        result.setImpOferta(curResult.getDouble(10));
        result.setPorcentDescuento(curResult.getDouble(11));
        result.setPais(curResult.getInt(12));
        result.setIva(curResult.getInt(13));
        if (curResult.isNull(14)) result.setUrlImagen("");
        else result.setUrlImagen(curResult.getString(14));
        if (curResult.isNull(15)) result.setImg64("");
        else result.setImg64(curResult.getString(15));
        result.setBajaLogica(curResult.getInt(16));

        // No uso los IDCATEGORIA en este método
        result.idCategoriaNew = curResult.getInt(18);

        return result;
    }

    /**
     * Same mapping as objectFromCursor, plus daoid from INDAUTO and a category list built from
     * column 17. daoid is the key deleteRecordWithIndauto expects, and flagLogica arrives in
     * bajaLogica as the pending action code.
     */
    private DataProducto objectGestionFromCursor(Cursor curResult) {
        DataProducto result = new DataProducto();
        result.daoid = curResult.getInt(0);
        result.setIdProducto(curResult.getInt(1));
        if (curResult.isNull(2)) result.setFuc("");
        else result.setFuc(curResult.getString(2));
        if (curResult.isNull(3)) result.setNombre("");
        else result.setNombre(curResult.getString(3));
        if (curResult.isNull(4)) result.setDescripcion("");
        else result.setDescripcion(curResult.getString(4));
        if (curResult.isNull(5)) result.setRefProducto("");
        else result.setRefProducto(curResult.getString(5));
        result.setIdTipoMedida(curResult.getInt(6));
        result.setImporte(curResult.getDouble(7));
        result.setCodMoneda(curResult.getInt(8));
        result.setCodIdioma(curResult.getInt(9));
        result.setImpOferta(curResult.getDouble(10));
        result.setPorcentDescuento(curResult.getDouble(11));
        result.setPais(curResult.getInt(12));
        result.setIva(curResult.getInt(13));
        if (curResult.isNull(14)) result.setUrlImagen("");
        else result.setUrlImagen(curResult.getString(14));
        if (curResult.isNull(15)) result.setImg64("");
        else result.setImg64(curResult.getString(15));
        result.setBajaLogica(curResult.getInt(16));

        // Uso los IDCATEGORIA en este método
        Integer idCategoria = curResult.getInt(17);
        // The single stored idCategoria is wrapped in a list because DataProducto keeps categories
        // as a list; a row stored with no category gives [0].
        List<Integer> idCats = new ArrayList<Integer>();
        idCats.add(idCategoria);
        result.setIdCategoria(idCats);
        result.idCategoriaNew = curResult.getInt(18);

        return result;
    }

    /**
     * Builds the row for a sync or a queued operation, normalizing out-of-range values instead of
     * rejecting them. Empty and null text both become SQL NULL, which the cursor mappers turn back
     * into empty strings. It returns null when anything throws, for example a null idProducto
     * failing to unbox or a null fuc failing isEmpty, and each caller treats null as nothing to
     * write.
     */
    private ContentValues makeContentInsertProducto(DataProducto producto, String fuc) {
        ContentValues values = null;
        try {
            values = new ContentValues();
            // idProducto dentro del dominio de un long, o sea int
            int iProducto = producto.getIdProducto();
            // A negative id, such as one issued by insert from the preference counter, is stored
            // as 0; 0 and positive ids go through unchanged.
            if (iProducto < 0) values.put(IDPRODUCTO, 0);   // si es negativo lo pongo a 0, que es un non-producto
            else values.put(IDPRODUCTO, producto.getIdProducto());
            // fuc ha de llegar informado
            if (fuc.isEmpty()) values.putNull(FUC);
            else values.put(FUC, fuc);
            // nombre
            if (producto.getNombre() == null) values.putNull(NOMBRE);
            else if (producto.getNombre().isEmpty()) values.putNull(NOMBRE);
            else values.put(NOMBRE, producto.getNombre());
            // descripcion
            if (producto.getDescripcion() == null) values.putNull(DESCRIPCION);
            else if (producto.getDescripcion().isEmpty()) values.putNull(DESCRIPCION);
            else values.put(DESCRIPCION, producto.getDescripcion());
            // referencia
            if (producto.getRefProducto() == null) values.putNull(REFPRODUCTO);
            else if (producto.getRefProducto().isEmpty()) values.putNull(REFPRODUCTO);
            else values.put(REFPRODUCTO, producto.getRefProducto());
            // idTipoMedida dentro del dominio de un long, o sea int
            if (producto.getIdTipoMedida() < 0) values.put(IDTIPOMEDIDA, 0);
            else values.put(IDTIPOMEDIDA, producto.getIdTipoMedida());
            // importe
            values.put(IMPORTE, producto.getImporte());
            // codMoneda
            int iMonda = producto.getCodMoneda();
            // A currency code of 0 or below is replaced by 978; any positive code is kept as
            // given.
            if (iMonda <= 0) values.put(CODMONEDA, 978);
            else values.put(CODMONEDA, producto.getCodMoneda());
            // codIdioma
            int iIdioma = producto.getCodIdioma();
            // A language of 0 or below defaults to 2. This matters for getFromDao, which filters
            // by codIdioma when no idProducto is given, so a product sent without a language is
            // found under 2.
            if (iIdioma <= 0) values.put(CODIDIOMA, 2);
            else values.put(CODIDIOMA, producto.getCodIdioma());
            // impOferta
            values.put(IMPOFERTA, producto.getImpOferta());
            // porcentDescuento
            values.put(PORCENTDESCUENTO, producto.getPorcentDescuento());
            // pais
            int iPais = producto.getPais();
            // A country of 0 or below defaults to 724; positive values are kept.
            if (iPais <= 0) values.put(PAIS, 724);
            else values.put(PAIS, producto.getPais());
            // iva
            int iIva = producto.getIva();
            // Unlike the codes above, an iva of 0 is kept; only a negative value becomes 2.
            if (iIva < 0) values.put(IVA, 2);
            else values.put(IVA, producto.getIva());
            // urlImagen
            if (producto.getUrlImagen() == null) values.putNull(URLIMAGEN);
            else if (producto.getUrlImagen().isEmpty()) values.putNull(URLIMAGEN);
            else values.put(URLIMAGEN, producto.getUrlImagen());
            // imagen en base64
            if (producto.getImg64() == null) values.putNull(IMG64);
            else if (producto.getImg64().isEmpty()) values.putNull(IMG64);
            else values.put(IMG64, producto.getImg64());
            // flagLogica
            int iFlag = producto.getBajaLogica();
            // Only 1, 2 and 3 survive; 0, negative values and anything above 3 become 0. Example:
            // a synced product carrying 5 is stored as a catalogue row with flag 0, while
            // gestionFromDao passing action 3 stores a pending row with flag 3.
            if (iFlag < 1 || iFlag > 3) values.put(FLAGLOGICA, 0);
            else values.put(FLAGLOGICA, producto.getBajaLogica());
            // idCategoria
            List<Integer> lsCategorias = producto.getIdCategoria();
            // The column holds only the first listed category, and a null or empty list stores 0;
            // the full list is handed separately to ProductosCategoriasDAO by the sync methods.
            if (lsCategorias == null) values.put(IDCATEGORIA, 0);
            else if (lsCategorias.isEmpty()) values.put(IDCATEGORIA, 0);
            else values.put(IDCATEGORIA, lsCategorias.get(0));

            // A negative idCategoriaNew is stored as 0, and 0 or positive values pass unchanged.
            int idcat = producto.idCategoriaNew;
            if (idcat < 0) values.put(IDCATEGORIANEW, 0);
            else values.put(IDCATEGORIANEW, producto.idCategoriaNew);
        }
        catch (Exception ex) {
            // Any failure discards the partly filled values, so the caller inserts either a
            // complete row or nothing.
            values = null;
        }

        return (values);
    }

    /**
     * Adds a product locally as a catalogue row with flag 0 and returns true once the database
     * opened, whatever the insert returns; the idCategoria and idCategoriaNew columns are not
     * filled. A product without an id gets the next value of a descending counter kept in
     * SharedPreferences. Example: with no stored counter the first product gets -2 and -3 is
     * saved, and the next one gets -3 and -4 is saved.
     */
    public Boolean insert(DataProducto prod, int idCategoria) {
        Boolean result = false;

        // Guarda el producto
        db = this.openHelper.getWritableDatabase();
        if (db != null) {
            // si no tiene IDproducto lo crea
            if (prod.getIdProducto() == null) {
                SharedPreferences miNombres = context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                int idProd = miNombres.getInt("idProdBBDD", -2);
                //el editor será el encargado de guardar
                SharedPreferences.Editor editor = miNombres.edit();
                // apply writes to disk asynchronously, but the in-memory preferences change at
                // once, so a following call in the same process already reads the decremented
                // value.
                editor.putInt("idProdBBDD", idProd - 1);
                editor.apply();
                // The passed product itself is updated, so the caller sees the id that was
                // assigned.
                prod.setIdProducto(idProd);
            }

            // Guardar la relación con las categorias
            ProductosCategoriasDAO dao = new ProductosCategoriasDAO(context);
            // The relation is inserted before the product row, so it exists even when the insert
            // below returns -1.
            dao.insert(new ProductosCategorias(idCategoria, prod.getIdProducto()));

            ContentValues values = new ContentValues();
            values.put(IDPRODUCTO, prod.getIdProducto());
            values.put(FUC, prod.getFuc());
            values.put(NOMBRE, prod.getNombre());
            values.put(DESCRIPCION, prod.getDescripcion());
            values.put(REFPRODUCTO, prod.getRefProducto());
            values.put(IDTIPOMEDIDA, prod.getIdTipoMedida());
            values.put(IMPORTE, prod.getImporte());
            values.put(CODMONEDA, prod.getCodMoneda());
            values.put(CODIDIOMA, prod.getCodIdioma());
            values.put(IMPOFERTA, prod.getImpOferta());
            values.put(PORCENTDESCUENTO, prod.getPorcentDescuento());
            values.put(PAIS, prod.getPais());
            values.put(IVA, prod.getIva());
            values.put(URLIMAGEN, prod.getUrlImagen());
            values.put(IMG64, prod.getImg64());
            // New local products always start as catalogue rows; the argument's own getBajaLogica
            // is not used.
            values.put(FLAGLOGICA, 0);

            db.insert(TABLE_NAME, null, values);

            result = true;

        }

        // Called outside a finally block, so it runs only when the code above completes without
        // throwing.
        this.cerrarConector();

        return result;
    }

    /**
     * Looks up rows by idProducto across all merchants and flags. When several rows match, each
     * pass replaces result, so the last row in cursor order is returned, or null when none match.
     * Categories come from ProductosCategoriasDAO using the requested id, not from the row.
     */
    public DataProducto getById(int id) {
        DataProducto result = null;
        List<DataProducto> lsProductos = new ArrayList<DataProducto>();

        Cursor cur_result = null;

        try {
            this.db = this.openHelper.getReadableDatabase();
            cur_result = db.query(TABLE_NAME, null, IDPRODUCTO + "=" + id, null, null, null, null, null);
            if (cur_result.moveToFirst()) {
                do {
                    // A new category DAO is built for every matching row.
                    ProductosCategoriasDAO dao = new ProductosCategoriasDAO(this.context);

                    List<Integer> idCategoria = dao.getCategoriasByIdProd(id);

                    result = new DataProducto(
                            cur_result.getString(0),    // FUC
                            id,                     // idProducto
                            cur_result.getString(2),    // nombre
                            cur_result.getString(3),    // descripcion
                            idCategoria,              // idCategoria
                            cur_result.getString(4),    // refProducto
                            cur_result.getInt(5),       // idTipoMedida
                            cur_result.getDouble(6),    // importe
                            cur_result.getInt(7),       // codMoneda
                            cur_result.getInt(8),       // codIdioma
                            cur_result.getDouble(9),    // impOferta
                            cur_result.getDouble(10),    // porcentDescuento
                            cur_result.getInt(11),       // pais
                            cur_result.getInt(12),       // iva
                            cur_result.getString(13),    // urlImagen
                            cur_result.getString(14),    // imagen (base64) (null)
                            cur_result.getInt(15)       // baja logica

                    );
                }
                while (cur_result.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("", "" + ex.getMessage());
        } finally {
            cur_result.close();
            this.cerrarConector();
        }

        return result;
    }

    /**
     * Same shape as getById but matched on the exact name, again returning the last matching row,
     * or null. The category list is left empty because no relation lookup is made.
     */
    public DataProducto getByNombre(String nombre) {
        DataProducto result = null;
        List<Integer> idCategoria = new ArrayList<Integer>();     // sin mapeo entre productos y categorías

        Cursor cur_result = null;

        try {
            this.db = this.openHelper.getReadableDatabase();
            // String.valueOf turns a null name into the text "null", so a null argument looks for
            // a product literally named that rather than for rows whose name is NULL.
            cur_result = db.query(TABLE_NAME, null, NOMBRE + "=?", new String[]{String.valueOf(nombre)}, null, null, null, null);
            if (cur_result.moveToFirst()) {
                do {
                    result = new DataProducto(
                            cur_result.getString(0),        // FUC
                            cur_result.getInt(1),           // idProducto
                            nombre,   // nombre
                            cur_result.getString(3),        // descripcion
                            idCategoria,                    // idCategoria
                            cur_result.getString(4),        // refProducto
                            cur_result.getInt(5),           // idTipoMedida
                            cur_result.getDouble(6),        // importe
                            cur_result.getInt(7),           // codMoneda
                            cur_result.getInt(8),           // codIdioma
                            cur_result.getDouble(9),        // impOferta
                            cur_result.getDouble(10),       // porcentDescuento
                            cur_result.getInt(11),          // pais
                            cur_result.getInt(12),          // iva
                            cur_result.getString(13),       // urlImagen
                            cur_result.getString(14),       // imagen (base64)
                            cur_result.getInt(15)           // baja logica
                    );
                }
                while (cur_result.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("", "" + ex.getMessage());
        } finally {
            cur_result.close();
            this.cerrarConector();
        }

        return result;
    }

    /**
     * Reads every row of the table in storage order, all merchants and pending operations
     * included, and fetches each row's category list by its idProducto. What was collected before
     * a caught exception is returned, so an error can give an empty or partial list.
     */
    public List<DataProducto> getAll() {
        List<DataProducto> result = new ArrayList<DataProducto>();
        List<DataProducto> lsProductos = new ArrayList<DataProducto>();

        Cursor cur_result = null;

        try {
            this.db = this.openHelper.getReadableDatabase();
            cur_result = db.query(TABLE_NAME, null, null, null, null, null, null, null);
            if (cur_result.moveToFirst()) {
                do {
                    ProductosCategoriasDAO dao = new ProductosCategoriasDAO(this.context);

                    // The lookup is keyed only by idProducto, so rows sharing an id get the same
                    // category list.
                    List<Integer> idCategoria = dao.getCategoriasByIdProd(cur_result.getInt(1));

                    DataProducto prods = new DataProducto(
                            cur_result.getString(0),    // FUC
                            cur_result.getInt(1),       // idProducto
                            cur_result.getString(2),    // nombre
                            cur_result.getString(3),    // descripcion
                            idCategoria,              // idCategoria
                            cur_result.getString(4),    // refProducto
                            cur_result.getInt(5),       // idTipoMedida
                            cur_result.getDouble(6),    // importe
                            cur_result.getInt(7),       // codMoneda
                            cur_result.getInt(8),       // codIdioma
                            cur_result.getDouble(9),    // impOferta
                            cur_result.getDouble(10),    // porcentDescuento
                            cur_result.getInt(11),       // pais
                            cur_result.getInt(12),       // iva
                            cur_result.getString(13),    // urlImagen
                            cur_result.getString(14),    // imagen (base64)
                            cur_result.getInt(15)       // baja logica
                    );
                    result.add(prods);
                }
                while (cur_result.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("", "" + ex.getMessage());
        } finally {
            cur_result.close();
            this.cerrarConector();
        }

        return result;
    }

    /**
     * Only checks that a request is loaded and that its fuc is neither null nor empty; idProducto,
     * language and category are not validated here. Returns null when the request can be used.
     */
    public BackupException errorIsConsultaValid() {
        BackupException result;

        if (this.gdtoConsultaProductos == null) return new BackupException("No hay datos de consulta", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

        String fuc = this.gdtoConsultaProductos.getFuc();
        if (fuc == null) result = new BackupException("Error en dato: fuc", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        else if (fuc.isEmpty()) result = new BackupException("Error en dato: fuc", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        else result = null; // ya no hay más comprobaciones

        return result;
    }

    /**
     * Copies idProducto, idCategoria, codIdioma and fuc into a fresh DTO, so later changes to the
     * caller's object do not alter the stored request. A null argument leaves the previous request
     * in place.
     */
    public void refreshWithDataConsulta(ConsultaProductosDTO data) {
        if (data != null) {
            this.gdtoConsultaProductos = null;

            // copio el objeto pasado
            this.gdtoConsultaProductos = new ConsultaProductosDTO();
            this.gdtoConsultaProductos.setIdProducto(data.getIdProducto());
            this.gdtoConsultaProductos.setIdCategoria(data.getIdCategoria());
            this.gdtoConsultaProductos.setCodIdioma(data.getCodIdioma());
            this.gdtoConsultaProductos.setFuc(data.getFuc());
        }
    }

    /**
     * Answers a catalogue query from the local table using the request loaded by
     * refreshWithDataConsulta, ordered by idProducto. Code 0 means success with or without
     * products; a null cursor or any exception gives the indeterminate error code and a null list.
     * The fuc argument labels the response and scopes the category lookup, while the row filter
     * uses the fuc inside the stored request.
     */
    public RespuestaConsultaProductosDTO getFromDao(String fuc) {
        RespuestaConsultaProductosDTO resp = new RespuestaConsultaProductosDTO();
        resp.fuc = fuc;
        List<DataProducto> productos = new ArrayList<DataProducto>();

        try {
            db = this.openHelper.getReadableDatabase();

            Bundle selection = makeQuerySelectProductos();
            String querySelection = selection.getString("selection");
            ArrayList<String> alArgs = selection.getStringArrayList("args");
            Cursor cur_result;
            if (alArgs.isEmpty()) cur_result = db.query(TABLE_NAME, null, querySelection, null, null, null, IDPRODUCTO);
            else {
                String[] argsForQuery = new String[alArgs.size()];
                argsForQuery = alArgs.toArray(argsForQuery);

                cur_result = db.query(TABLE_NAME, null, querySelection, argsForQuery, null, null, IDPRODUCTO);
            }

            if (cur_result == null) {
                resp.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                resp.setRespDesc("Local-Consulta-Productos: Proceso no completado");
                resp.setProductos(null);
            } else if (cur_result.getCount() == 0) {
                resp.setRespCode(0);
                resp.setRespDesc("Local-Consulta-Productos: Proceso completado sin resultados");

            } else {    // tengo resultados
                resp.setRespCode(0);
                resp.setRespDesc("Local-Consulta-Productos: Proceso completado con resultados");

                // Recupero las categorías, hay que ver si cada producto está en las categorías
                ProductosCategoriasDAO dao = new ProductosCategoriasDAO(context, this.openHelper, db);

                // Products are visited in idProducto order and appended in that order, except
                // those dropped by the category filter.
                if (cur_result.moveToFirst()) {
                    do {
                        DataProducto prods = objectFromCursor(cur_result);

                        // Recuperar el id del producto prods.getIdProducto();
                        List<Integer> idCategoria = dao.getCategoriasForProducto(prods.getIdProducto(), fuc);

                        // A product with no linked categories is returned with an empty list even
                        // when a category filter is set, because the filter below runs only for
                        // non-empty lists. Example: with filter 4, such a product is still
                        // included.
                        if (idCategoria == null) prods.setIdCategoria(new ArrayList<>());
                        else if (idCategoria.isEmpty()) prods.setIdCategoria(new ArrayList<>());
                        else {
                            // devolver todas las categorías solo si el ID de categoría del filtro es 0
                            if (this.gdtoConsultaProductos.getIdCategoria() > 0) {
                                // filtrar categorías: si es relación NO DEVUELVO solo estas idCategorias, SINO todas las idCategoria
                                boolean lFoundId = false;
                                // Example: filter 4 and categories [1, 4, 9] match at index 1, so
                                // the product is kept with all three ids; with [1, 9] the loop
                                // ends without a match.
                                for (int j = 0; j < idCategoria.size(); j++) {
                                    if (idCategoria.get(j) == this.gdtoConsultaProductos.getIdCategoria()) {
                                        lFoundId = true;
                                        break;
                                    }
                                    else continue;
                                }

                                // Inside a do-while, continue jumps to the moveToNext condition,
                                // so the cursor still advances and the product is simply not
                                // added.
                                if (lFoundId) prods.setIdCategoria(idCategoria);
                                else continue;  // el producto no está en la categoría filtrada, no se devuelve
                            } else prods.setIdCategoria(idCategoria);
                        }

                        // Agrego el producto al resultado final
                        productos.add(prods);
                    }
                    while (cur_result.moveToNext());
                }
            }
            // Runs for both the empty and the filled case, so a query with no matches returns an
            // empty list rather than null.
            if (cur_result != null) resp.setProductos(productos);
        } catch (Exception ex) {
            Log.e("", "" + ex.getMessage());
            resp.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            resp.setRespDesc(ex.getMessage());
            resp.setProductos(null);
        } finally {
            this.cerrarConector();
        }

        return resp;
    }

    /**
     * Validates the stored management request and normalizes it in place, so it has to run before
     * gestionFromDao reads the DTO. Action 1 needs a category of 1 or more, a name, a description,
     * a reference, a measure type of 0 or more and a non-zero amount. Action 3 needs the same plus
     * an idProducto of 1 or more, action 2 checks only idProducto, and any other value fails.
     * Returns null when valid.
     */
    public BackupException errorIsGestionValid() {
        BackupException result = null;

        if (this.gdtoGestionProductos == null) return new BackupException("No hay datos de gestión", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

        String fuc = this.gdtoGestionProductos.getFuc();
        if (fuc == null) return new BackupException("Error en dato: fuc", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        else if (fuc.isEmpty()) return new BackupException("Error en dato: fuc", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

        int iAccion = this.gdtoGestionProductos.getAccion();
        if (iAccion == 1) {     // ALTA
            // En el alta no se envía idProducto
            this.gdtoGestionProductos.setIdProducto(0);

            // Tiene que ser positivo (1) la categoría a la que pertenece el producto
            int val = this.gdtoGestionProductos.getIdCategoria();
            if (val < 1) return new BackupException("Error en dato: idCategoria", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            String sVal = this.gdtoGestionProductos.getNombre();
            if (sVal == null) return new BackupException("Error en dato: nombre", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            else if (sVal.isEmpty()) return new BackupException("Error en dato: nombre", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            sVal = this.gdtoGestionProductos.getDescripcion();
            if (sVal == null) return new BackupException("Error en dato: descripcion", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            else if (sVal.isEmpty()) return new BackupException("Error en dato: descripcion", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            sVal = this.gdtoGestionProductos.getRefProducto();
            if (sVal == null) return new BackupException("Error en dato: refProducto", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            else if (sVal.isEmpty()) return new BackupException("Error en dato: refProducto", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            // Con que idTipoMedida sea >=0 ya lo acepto
            val = this.gdtoGestionProductos.getIdTipoMedida();
            if (val < 0) return new BackupException("Error en dato: idTipoMedida", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            // El importe no puede ser 0
            double dImporte = this.gdtoGestionProductos.getImporte();
            // Only exactly 0 is refused; a negative amount passes.
            if (dImporte == 0) return new BackupException("Error en dato: importe", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } else if (iAccion == 2) {  // BAJA
            // Unlike the other branches this does not return at once: the exception is kept in
            // result, the fields below are still cleared, and it is returned at the end.
            if (this.gdtoGestionProductos.getIdProducto() < 1) result = new BackupException("Error en dato: idProducto", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            // En la baja solo cuenta el idProducto, el resto de datos se limpia
            this.gdtoGestionProductos.setIdCategoriaNew(0);
            // After this clearing, gestionFromDao stores the baja with zeros and defaults:
            // makeContentInsertProducto writes 978, 2 and 724 for currency, language and country,
            // 0 for both category columns, and the name, description and reference as received.
            this.gdtoGestionProductos.setCodIdioma(0);
            this.gdtoGestionProductos.setCodMoneda(0);
            this.gdtoGestionProductos.setIdCategoria(0);
            this.gdtoGestionProductos.setIdTipoMedida(0);
            this.gdtoGestionProductos.setImporte(0.0);
            this.gdtoGestionProductos.setImpOferta(0.0);
            this.gdtoGestionProductos.setIva(0);
            this.gdtoGestionProductos.setPorcentDescuento(0.0);
            this.gdtoGestionProductos.setPais(0);
            this.gdtoGestionProductos.setImg64("");
        } else if (iAccion == 3) {  // MODIFICACION
            int val = this.gdtoGestionProductos.getIdProducto();
            if (val < 1) return new BackupException("Error en dato: idProducto", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            val = this.gdtoGestionProductos.getIdCategoria();
            if (val < 1) return new BackupException("Error en dato: idCategoria", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            // El nombre es obligatorio
            String sVal = this.gdtoGestionProductos.getNombre();
            if (sVal == null) return new BackupException("Error en dato: nombre", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            else if (sVal.isEmpty()) return new BackupException("Error en dato: nombre", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            // La descripcion es obligatoria
            sVal = this.gdtoGestionProductos.getDescripcion();
            if (sVal == null) return new BackupException("Error en dato: descripcion", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            else if (sVal.isEmpty()) return new BackupException("Error en dato: descripcion", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            // La referencia es obligatoria
            sVal = this.gdtoGestionProductos.getRefProducto();
            if (sVal == null) return new BackupException("Error en dato: refProducto", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            else if (sVal.isEmpty()) return new BackupException("Error en dato: refProducto", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            // Con que idTipoMedida sea >= 0 lo doy por válido
            val = this.gdtoGestionProductos.getIdTipoMedida();
            if (val < 0) return new BackupException("Error en dato: idTipoMedida", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

            // El importe no puede ser 0
            double dImporte = this.gdtoGestionProductos.getImporte();
            if (dImporte == 0) return new BackupException("Error en dato: importe", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } else { // ESTO ES UN ERROR
            // Any code other than 1, 2 or 3, including 0, is refused here.
            return new BackupException("Error en dato: accion", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        }

        // Null unless the baja branch stored an idProducto error.
        return result;
    }

    /**
     * Copies every field of the request into a fresh DTO, so the in-place normalization done by
     * errorIsGestionValid changes only this copy and not the caller's object. A null argument
     * keeps the previous request.
     */
    public void refreshWithDataGestion(GestionProductosDTO data) {
        if (data != null) {
            this.gdtoGestionProductos = null;

            // copio el objeto pasado
            this.gdtoGestionProductos = new GestionProductosDTO();
            this.gdtoGestionProductos.setFuc(data.getFuc());
            this.gdtoGestionProductos.setAccion(data.getAccion());
            this.gdtoGestionProductos.setIdProducto(data.getIdProducto());
            this.gdtoGestionProductos.setNombre(data.getNombre());
            this.gdtoGestionProductos.setDescripcion(data.getDescripcion());
            this.gdtoGestionProductos.setIdCategoria(data.getIdCategoria());
            this.gdtoGestionProductos.setRefProducto(data.getRefProducto());
            this.gdtoGestionProductos.setIdTipoMedida(data.getIdTipoMedida());
            this.gdtoGestionProductos.setImporte(data.getImporte());
            this.gdtoGestionProductos.setCodMoneda(data.getCodMoneda());
            this.gdtoGestionProductos.setCodIdioma(data.getCodIdioma());
            this.gdtoGestionProductos.setImpOferta(data.getImpOferta());
            this.gdtoGestionProductos.setPorcentDescuento(data.getPorcentDescuento());
            this.gdtoGestionProductos.setPais(data.getPais());
            this.gdtoGestionProductos.setIva(data.getIva());
            this.gdtoGestionProductos.setIdCategoriaNew(data.getIdCategoriaNew());
            this.gdtoGestionProductos.setImg64(data.getImg64());
        }
    }

    /**
     * Replaces a merchant's whole local set with the given list. Every row for that fuc, pending
     * operations included, is deleted first; then each product is inserted and its category links
     * are synced, so an empty or null list just clears the merchant. A product whose row cannot be
     * built is skipped. The first failed insert returns an error at once, and the delete and
     * earlier inserts stay, as no transaction is used.
     */
    public BackupException syncToDaoWithProductos(List<DataProducto> productos, String fuc) {
        BackupException result;
        try {
            db = this.openHelper.getWritableDatabase();

            // Tengo conexión con la BBDD y parámetros
            if (db != null && fuc != null) {
                ContentValues values = null;
                DataProducto prod;

                // A BORRAR TODOS LOS PRODUCTOS DEL COMERCIO, independientemente de su estado de baja lógica
                Bundle delQuery = makeQueryDeleteAllProductos(fuc);
                String del = delQuery.getString("selection");
                ArrayList<String> medida = delQuery.getStringArrayList("args");
                if (medida.isEmpty()) db.delete(TABLE_NAME, del, null);
                else {
                    String[] argsForQuery = new String[medida.size()];
                    argsForQuery = medida.toArray(argsForQuery);

                    db.delete(TABLE_NAME, del, argsForQuery);
                }

                // Esta operación podría no traer nada. En este caso no pasa nada, sale con lista vacía
                if (productos == null || productos.isEmpty()) result = null;
                else {
                    // Categorías del producto e incorporar todos los productos a insertar en la base de datos
                    ProductosCategoriasDAO dao = new ProductosCategoriasDAO(this.context, this.openHelper, this.db);
                    // Products are inserted in list order; a duplicate idProducto in the list
                    // produces two catalogue rows, since nothing here checks for existing ones.
                    for (int i = 0; i < productos.size(); i++) {
                        prod = productos.get(i);
                        values = makeContentInsertProducto(prod, fuc);
                        if (values == null) continue;

                        // ahora guardarlo en la BBDD SIN HACER COMPROBACION ALGUNA
                        if (db.insert(TABLE_NAME, null, values) == -1) {
                            // ERROR al insertar en la tabla
                            return new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO);
                        }

                        // Gestión de las categorías del producto m:n
                        List<Integer> idCategoria = prod.getIdCategoria();
                        // A null category list is passed on as an empty list, so the category DAO
                        // is still called for every inserted product.
                        if (idCategoria == null) {
                            idCategoria = new ArrayList<Integer>();
                            dao.syncToDaoForIdproductoWithIdcategorias(prod.getIdProducto(), idCategoria, fuc);
                        } else dao.syncToDaoForIdproductoWithIdcategorias(prod.getIdProducto(), idCategoria, fuc);
                    }

                    result = null;
                }
            } else result = new BackupException("Faltan parámetros", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (SQLiteException ex) {
            Log.wtf("", "" + ex.getMessage());
            result = new BackupException(ex, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (NullPointerException ex) {
            Log.wtf("", "" + ex.getMessage());
            result = new BackupException(ex, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (Exception ex) {
            Log.wtf("", "" + ex.getMessage());
            result = new BackupException(ex, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } finally {
            this.cerrarConector();
        }

        return result;
    }

    /**
     * Replaces one catalogue product. The row is built first; only if that succeeds are the
     * existing flag-0 row with the same fuc and idProducto deleted, the new row inserted and its
     * category links synced. A row that cannot be built returns null, the same value as success,
     * and leaves the table untouched; a missing db, product or fuc returns a parameter error.
     */
    public BackupException syncToDaoWithProducto(DataProducto prod, String fuc) {
        BackupException result;
        try {
            // Tengo BBDD y parámetros
            db = this.openHelper.getWritableDatabase();
            if (db != null && prod != null && fuc != null) {
                ContentValues values = makeContentInsertProducto(prod, fuc);

                // Solo acciones de insert o nada
                if (values == null) result = null;
                else {
                    // A borrar el que estuviera marcado con los mismos datos
                    Bundle delQuery = makeQueryDeleteProducto(prod, fuc);
                    String del = delQuery.getString("selection");
                    ArrayList<String> medida = delQuery.getStringArrayList("args");
                    if (medida.isEmpty()) db.delete(TABLE_NAME, del, null);
                    else {
                        String[] argsForQuery = new String[medida.size()];
                        argsForQuery = medida.toArray(argsForQuery);

                        db.delete(TABLE_NAME, del, argsForQuery);
                    }

                    // If the insert fails after the delete, the old catalogue row is already gone
                    // and the error is returned without touching the category links.
                    if (db.insert(TABLE_NAME, null, values) == -1) result = new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO);
                    else {
                        // Gestión de las categorías del producto m:n
                        ProductosCategoriasDAO dao = new ProductosCategoriasDAO(this.context, this.openHelper, this.db);
                        List<Integer> idCategoria = prod.getIdCategoria();
                        if (idCategoria == null) {
                            idCategoria = new ArrayList<Integer>();
                            dao.syncToDaoForIdproductoWithIdcategorias(prod.getIdProducto(), idCategoria, fuc);
                        } else dao.syncToDaoForIdproductoWithIdcategorias(prod.getIdProducto(), idCategoria, fuc);

                        // Devuelvo SIN ERROR, porque SI se ha insertado en la BBDD toda la operación de m:n
                        result = null;
                    }
                }
            } else result = new BackupException("Faltan parámetros", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (SQLiteException ex) {
            Log.wtf("", "" + ex.getMessage());
            result = new BackupException(ex, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (NullPointerException ex) {
            Log.wtf("", "" + ex.getMessage());
            result = new BackupException(ex, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (Exception ex) {
            Log.wtf("", "" + ex.getMessage());
            result = new BackupException(ex, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } finally {
            this.cerrarConector();
        }

        return result;
    }

    /**
     * Records one management operation from the request loaded by refreshWithDataGestion as a new
     * row whose flagLogica is the action code, so it shows up in getFromDaoForGestiones until it
     * is removed. The response starts as success with an empty list and gets the product added
     * only after a successful insert. Each call appends a row, even for the same product.
     */
    public RespuestaGestionProductosDTO gestionFromDao(String fuc) {
        RespuestaGestionProductosDTO resp = new RespuestaGestionProductosDTO();

        resp.setRespCode(0);
        resp.setRespDesc("Local-GestiónDeProductos:Operación pendiente registrada");
        resp.fuc = fuc;
        resp.setOperacionesProductos(new ArrayList<>());

        try {
            db = this.openHelper.getWritableDatabase();

            // A missing request or fuc gives the error response and writes no row.
            if (db == null || this.gdtoGestionProductos == null || fuc == null) {
                resp.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                resp.setRespDesc("Local-GestiónDeProductos:Proceso no completado");
                resp.setOperacionesProductos(null);
            } else {    // operaciones a realizar en local y posteriormente en el smartphone
                // objeto body
                List<Integer> lsCategoria = new ArrayList<Integer>();
                // Only the request's single idCategoria goes into the list; idCategoriaNew is set
                // separately on the product below.
                lsCategoria.add(this.gdtoGestionProductos.getIdCategoria());

                // The image URL is always empty for queued operations, and the request's accion
                // takes the bajaLogica slot, which makeContentInsertProducto keeps only for 1, 2
                // or 3.
                DataProducto prod = new DataProducto(
                        this.gdtoGestionProductos.getFuc(),
                        this.gdtoGestionProductos.getIdProducto(),
                        this.gdtoGestionProductos.getNombre(),
                        this.gdtoGestionProductos.getDescripcion(),
                        lsCategoria,
                        this.gdtoGestionProductos.getRefProducto(),
                        this.gdtoGestionProductos.getIdTipoMedida(),
                        this.gdtoGestionProductos.getImporte(),
                        this.gdtoGestionProductos.getCodMoneda(),
                        this.gdtoGestionProductos.getCodIdioma(),
                        this.gdtoGestionProductos.getImpOferta(),
                        this.gdtoGestionProductos.getPorcentDescuento(),
                        this.gdtoGestionProductos.getPais(),
                        this.gdtoGestionProductos.getIva(),
                        "",
                        this.gdtoGestionProductos.getImg64(),
                        this.gdtoGestionProductos.getAccion()
                );
                prod.idCategoriaNew = this.gdtoGestionProductos.getIdCategoriaNew();

                // A null result leaves the response at code 0 with an empty operation list and
                // writes nothing.
                ContentValues values = makeContentInsertProducto(prod, fuc);
                // en caso de error en objeto no salvo operación de producto
                if (values == null) {
                    // no se salva en labd
                } else {
                    // registro el mensaje en la BBDD en que la operación de gestion queda pending
                    if (db.insert(TABLE_NAME, null, values) < 0) {
                        resp.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                        resp.setRespDesc("Local-GestiónDeProductos:Proceso no completado");
                        resp.setOperacionesProductos(null);
                    } else resp.registrarOperacionProducto(prod);
                }
            }
        } catch (SQLiteException ex) {
            Log.wtf("", "" + ex.getMessage());
            resp.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            resp.setRespDesc("Local-GestiónDeProductos:Proceso no completado");
            resp.setOperacionesProductos(null);
        } catch (NullPointerException ex) {
            Log.wtf("", "" + ex.getMessage());
            resp.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            resp.setRespDesc("Local-GestiónDeProductos:Proceso no completado");
            resp.setOperacionesProductos(null);
        } catch (Exception ex) {
            Log.wtf("", "" + ex.getMessage());
            resp.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            resp.setRespDesc("Local-GestiónDeProductos:Proceso no completado");
            resp.setOperacionesProductos(null);
        } finally {
            this.cerrarConector();
        }

        return resp;
    }

    // Recupera las operaciones de gestión de productos pendientes del comercio
    public RespuestaConsultaProductosDTO getFromDaoForGestiones(String fuc) {
        // Lists the merchant's queued operations, oldest first by INDAUTO, each as a DataProducto
        // whose daoid is the row key and whose bajaLogica is the action code. Code 0 is returned
        // both when operations exist and when none do, and only the description tells the two
        // apart; errors give the indeterminate code and a null list.
        RespuestaConsultaProductosDTO resp = new RespuestaConsultaProductosDTO();

        resp.setRespCode(0);
        resp.setRespDesc("Local-Consulta-GestiónDeProductos:Hay operaciones pendientes");
        resp.fuc = fuc;
        resp.setProductos(new ArrayList<>());

        try {
            db = this.openHelper.getReadableDatabase();

            Bundle selection = makeQuerySelectProductosForGestiones(fuc);
            String querySelection = selection.getString("selection");
            ArrayList<String> alArgs = selection.getStringArrayList("args");
            Cursor cur_result;
            if (alArgs.isEmpty()) cur_result = db.query(TABLE_NAME, null, querySelection, null, null, null, "INDAUTO");
            else {
                String[] argsForQuery = new String[alArgs.size()];
                argsForQuery = alArgs.toArray(argsForQuery);

                cur_result = db.query(TABLE_NAME, null, querySelection, argsForQuery, null, null, "INDAUTO");
            }

            if (cur_result == null) {
                resp.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                resp.setRespDesc("Local-Consulta-GestiónDeProductos: Proceso no completado");
                resp.setProductos(null);
            } else if (cur_result.getCount() == 0) {
                resp.setRespCode(0);
                resp.setRespDesc("Local-Consulta-GestiónDeProductos:NO hay operaciones pendientes");

            } else {    // tengo resultados
                // The description set at the start, saying that operations are pending, is kept
                // for this case.
                resp.setRespCode(0);

                if (cur_result.moveToFirst()) {
                    do {
                        // OJO al mapeo de datos de la tabla a los datos del DTO
                        DataProducto producto = objectGestionFromCursor(cur_result);
                        Log.i("PaysysLib", "Recuperado un objeto DataProducto");
                        // Agrego el objeto producto con la operación a realizar en la RespuestaGestionProductosDTO
                        resp.appendProducto(producto);
                    }
                    while (cur_result.moveToNext());
                }
            }
        } catch (Exception ex) {
            Log.e("", "" + ex.getMessage());
            resp.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            resp.setRespDesc("Local-Consulta-GestiónDeProductos:" + ex.getMessage());
            resp.setProductos(null);
        } finally {
            this.cerrarConector();
        }

        return resp;
    }

    /**
     * Removes one row by its INDAUTO key, the value objectGestionFromCursor exposes as daoid.
     * Returns null when a row was deleted and an error when nothing matched, so deleting the same
     * key twice fails the second time. A negative key gets the same exception as a missing
     * database.
     */
    public BackupException deleteRecordWithIndauto(int indauto) {
        BackupException result;
        try {
            db = this.openHelper.getWritableDatabase();

            // Datos de la transacción
            if (db == null || indauto < 0) {
                result = new BackupException("Error al abrir BBDD", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            } else {
                Bundle delQuery = makeQueryDeleteRecordWithIndauto(indauto);
                String del = delQuery.getString("selection");
                ArrayList<String> medida = delQuery.getStringArrayList("args");
                int result2;
                if (medida.isEmpty()) result2 = db.delete(TABLE_NAME, del, null);
                else {
                    String[] argsForQuery = new String[medida.size()];
                    argsForQuery = medida.toArray(argsForQuery);

                    result2 = db.delete(TABLE_NAME, del, argsForQuery);
                }

                // No he eliminado nada de la tabla
                if (result2 == 0) result = new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO);
                else result = null;
            }
        } catch (SQLiteException ex) {
            Log.wtf("", "" + ex.getMessage());
            result = new BackupException(ex, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (NullPointerException ex) {
            Log.wtf("", "" + ex.getMessage());
            result = new BackupException(ex, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (Exception ex) {
            Log.wtf("", "" + ex.getMessage());
            result = new BackupException(ex, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } finally {
            this.cerrarConector();
        }

        return result;
    }

    /**
     * Removes every row of the merchant with this idProducto, the catalogue row and queued
     * operations alike. Returns null when at least one row went; zero matches or a negative id
     * give an error.
     */
    public BackupException deleteRecordWithIdproducto(int idProducto, String fuc) {
        BackupException result;
        try {
            db = this.openHelper.getWritableDatabase();

            // Datos de la transacción
            if (db == null || idProducto < 0) {
                result = new BackupException("Error al abrir BBDD", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            } else {
                Bundle delQuery = makeQueryDeleteRecordWithIdproducto(idProducto, fuc);
                String del = delQuery.getString("selection");
                ArrayList<String> medida = delQuery.getStringArrayList("args");
                int result2;
                if (medida.isEmpty()) result2 = db.delete(TABLE_NAME, del, null);
                else {
                    String[] argsForQuery = new String[medida.size()];
                    argsForQuery = medida.toArray(argsForQuery);

                    result2 = db.delete(TABLE_NAME, del, argsForQuery);
                }

                // No he eliminado nada de la tabla
                if (result2 == 0) result = new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO);
                else result = null;
            }
        } catch (SQLiteException ex) {
            Log.wtf("", "" + ex.getMessage());
            result = new BackupException(ex, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (NullPointerException ex) {
            Log.wtf("", "" + ex.getMessage());
            result = new BackupException(ex, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (Exception ex) {
            Log.wtf("", "" + ex.getMessage());
            result = new BackupException(ex, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } finally {
            this.cerrarConector();
        }

        return result;
    }
}
