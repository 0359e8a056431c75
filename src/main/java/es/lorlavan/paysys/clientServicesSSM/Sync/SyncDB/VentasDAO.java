/*
 * Stores and reads sales rows in a local SQLite table on Android, keeping synced sales (flagLogica
 * 0) and locally registered pending ones (flagLogica above 0) side by side. Each public method
 * that touches the table gets a connection from the helper, does its work and closes it through
 * cerrarConector. Queries and pending inserts read DTO snapshots that refreshWithDataConsulta and
 * refreshWithDataGestion must store first, and errorIsConsultaValid and errorIsGestionValid check
 * those snapshots. Rows are written through makeContentInsertVenta, which applies defaults and
 * clamps, and read back by position in objectFromCursor and objectGestionFromCursor, which rebuild
 * the product list from the '#'-separated serialProds text.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.TpvLibUtils;
import es.lorlavan.paysys.clientServicesSSM.Sync.BackupErrorType;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.AltaVentaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ConsultaVentasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.DataProductoVenta;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaAltaVentaDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.RespuestaConsultaVentasDTO;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.Ventas;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class VentasDAO {

  /**
   * The column constants below appear in CREATE_TABLE in this order after INDAUTO, giving cursor
   * positions 0 (INDAUTO) through 20 (serialProds); objectFromCursor and objectGestionFromCursor
   * read those positions directly, so moving or inserting a column in CREATE_TABLE shifts every
   * index they use.
   */
  public static final String TABLE_NAME = "Ventas";
  /**
   * Every selection built in this class starts with fuc=?, so rows are scoped by this value; an
   * empty value is stored as NULL by makeContentInsertVenta, and in SQL a NULL never matches
   * fuc=?.
   */
  public static final String FUC="fuc";

  public static final String IDVENTA="idVenta";
  public static final String PART="part";
  public static final String TERMINAL="terminal";
  public static final String ORDER = "orden";
  public static final String TIPO="tipo";
  /**
   * Stored as the text of Timestamp.toString(), not as a number, and makeQuerySelectVentas
   * compares it against bounds formatted the same way, so the date range filter is a text
   * comparison.
   */
  public static final String FECHAVENTA="fechaVenta";  //TIMESTAMP
  /**
   * Holds one character: makeContentInsertVenta keeps only the first character of the input and
   * writes "A" when it is null or empty.
   */
  public static final String ESTADO="estado";
  /**
   * Holds one character as well, defaulting to "0" when the input is null or empty.
   */
  public static final String SISTEMA_PROCESA="sistema_procesa";
  /**
   * Zero or negative input becomes 978, the ISO 4217 numeric code for the euro, in
   * makeContentInsertVenta.
   */
  public static final String MONEDA="moneda";
  public static final String IMPORTE_INICIAL="importe_inicial";
  public static final String IMPORTE_SINIVA="importe_sinIva";
  public static final String DESCUENTO="descuento";
  public static final String IMPORTE_PROPINA= "importe_propina";
  public static final String IMPORTE_FINAL= "importe_final";
  public static final String IPOPERACION="ipOperacion";
  public static final String LATITUD="latitud";
  public static final String LONGITUD="longitud";
  /**
   * 0 marks a normal synced sale; gestionFromDao writes 1 for a pending one,
   * getFromDaoForGestiones selects values above 0, and makeQuerySelectVentas and
   * makeQueryDeleteVenta only match rows with 0. makeContentInsertVenta keeps 1 to 3 and turns
   * anything else into 0.
   */
  public static final String FLAGLOGICA="flagLogica";
  /**
   * Concatenated serializar() output of the sale's products; the readers split it on '#' and skip
   * the first fragment.
   */
  public static final String SERIALPRODS="serialProds";

  // Statement para la creacion de la tabla
    public static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "INDAUTO INTEGER PRIMARY KEY AUTOINCREMENT, " +
            FUC + " TEXT, " +
            IDVENTA + " INTEGER," +
            PART + " INTEGER, " +
            TERMINAL + " INTEGER, " +
            ORDER + " TEXT, " +
            TIPO + " INTEGER, " +
            FECHAVENTA + " TIMESTAMP, " +
            ESTADO + " TEXT, " +
            SISTEMA_PROCESA + " TEXT    , " +
            MONEDA + " INTEGER, " +
            IMPORTE_INICIAL + " DOUBLE, " +
            IMPORTE_SINIVA + " DOUBLE, " +
            DESCUENTO + " DOUBLE, " +
            IMPORTE_PROPINA + " DOUBLE, " +
            IMPORTE_FINAL + " DOUBLE, " +
            IPOPERACION + " TEXT, " +
            LATITUD + " DOUBLE, " +
            LONGITUD + " DOUBLE, " +
            FLAGLOGICA + " INTEGER, " +
            SERIALPRODS + " TEXT" +
            ");";

  // Statements para la creacion de indices
  public static final String CREATE_UNIQUEINDEX = "CREATE UNIQUE INDEX primarykey" + TABLE_NAME + " ON " + TABLE_NAME + "(INDAUTO)";
  /**
   * Index statement over fechaVenta, the column that makeQuerySelectVentas filters by range and
   * getFromDao sorts on when g_flagAscDesc is 2 or 3.
   */
  public static final String CREATE_FECHAINDEX = "CREATE INDEX tstampkey" + TABLE_NAME + " ON " + TABLE_NAME + "("+FECHAVENTA+")";
  /**
   * Index statement over idVenta, the column matched by deleteById, getById, update and the fuc
   * plus idVenta delete selections.
   */
  public static final String CREATE_EXTRAINDEX = "CREATE INDEX extrakey" + TABLE_NAME + " ON " + TABLE_NAME + "("+IDVENTA+")";

    /**
     * Reassigned by every method that touches the table and closed through cerrarConector; as an
     * instance field it is shared by all operations on one VentasDAO.
     */
    private SQLiteDatabase db=null;
    /**
     * Created once in the constructor; each operation asks it for a readable or writable database
     * instead of keeping one open.
     */
    private SyncDBHelper openHelper = null;

    /**
     * Private copy built by refreshWithDataConsulta; getFromDao reads it before its try block, so
     * calling getFromDao before any refresh throws NullPointerException to the caller.
     */
    private ConsultaVentasDTO  gdtoConsultaVentas;	//Objeto de consulta ventas con datos de consulta
    /**
     * Private copy built by refreshWithDataGestion; errorIsGestionValid and gestionFromDao treat
     * null as missing data and report an error instead of throwing.
     */
    private AltaVentaDTO gdtoGestionVentas;	//Objeto de alta de ventas con datos de alta

    private Context context;

    //Atributo especial de la clase
    private int g_flagAscDesc=0;  // otros subconjuntos de campos para ordenacion


    /**
     * Closes db only when it exists and is still open; the field itself isn't cleared, and the
     * next operation replaces it with a fresh connection from openHelper.
     */
    private void cerrarConector() {
        if( (this.db!=null) && (this.db.isOpen()) ) {
            this.db.close();
            return;
        }
        Log.d("", "El conector es = null. No es normal");
    }

    /**
     * Returns null when any step throws, for example when sFuc or the sale's fechaVenta is null,
     * and both callers then write nothing. INDAUTO is never put, so an insert always gets a new
     * autoincrement key.
     */
    private ContentValues makeContentInsertVenta(Ventas nuevoContent, String sFuc) {
        // Componer contentValues para insercion con detalle ya serializado
        ContentValues content = new ContentValues();
        StringBuilder sbSerialProds=new StringBuilder("");
        List<DataProductoVenta> auxListaProductos = null;
        String sSerialProds;

        // A serial the sale already carries wins over its product list, so a Ventas read back by
        // objectFromCursor is written again with its stored text unchanged.
        if (nuevoContent.serialProductosventa!=null && !nuevoContent.serialProductosventa.isEmpty() ) {  //tengo serial
            sbSerialProds.append(nuevoContent.serialProductosventa);
        }
        else {  //Compongo mi serializar, ya que no me lo han dado
            auxListaProductos = nuevoContent.getProductos();
            if (auxListaProductos!=null && !auxListaProductos.isEmpty() ) {
                // No separator is added between products; objectFromCursor later splits on '#' and
                // drops the text before the first one, so reading back the same list depends on
                // the format serializar() produces.
                for (int i = 0; i < auxListaProductos.size(); i++) {
                    sbSerialProds.append(auxListaProductos.get(i).serializar());
                }
            }
        }
        sSerialProds = sbSerialProds.toString();

        try {
            // sFuc.isEmpty() dereferences sFuc, so a null sFuc ends in the catch below and the
            // method returns null.
            if (sFuc.isEmpty() ) content.putNull(FUC);
            else content.put(FUC,sFuc);

            // Negative idVenta, part, terminal and tipo are stored as 0, e.g. a terminal of -1
            // becomes 0, while 0 and positive values pass unchanged.
            if ( nuevoContent.getIdVenta()< 0 ) content.put(IDVENTA, 0);
            else content.put(IDVENTA, nuevoContent.getIdVenta());
            if ( nuevoContent.getPart()< 0 ) content.put(PART, 0);
            else content.put(PART, nuevoContent.getPart());
            if ( nuevoContent.getTerminal()< 0 ) content.put(TERMINAL, 0);
            else content.put(TERMINAL, nuevoContent.getTerminal());

            // Null or empty order, and likewise ipOperacion, are stored as SQL NULL, which the
            // cursor readers turn back into "".
            if (nuevoContent.getOrder()!=null && ! nuevoContent.getOrder().isEmpty() ) content.put(ORDER, nuevoContent.getOrder());
            else content.putNull(ORDER);
            if ( nuevoContent.getTipo()< 0 ) content.put(TIPO, 0);
            else content.put(TIPO, nuevoContent.getTipo());

            // A null fechaVenta throws here, before any column is written, and makes the whole
            // result null; the toString() text stored next is the form Timestamp.valueOf parses
            // back when reading.
            Log.i("PaysysLib", "nuevoContent.(TIMESTAMP).getTime() = " + nuevoContent.getFechaVenta().getTime() );
            content.put(FECHAVENTA,nuevoContent.getFechaVenta().toString());
            Log.i("PaysysLib", "nuevoContent.put.(TIMESTAMP).toString() = "+nuevoContent.getFechaVenta().toString() );

            // Only the first character is kept, so an input "AB" is stored as "A"; these defaults
            // match the ones objectFromCursor uses for NULL.
            if( nuevoContent.getEstado()!=null && !nuevoContent.getEstado().isEmpty() ) content.put(ESTADO,nuevoContent.getEstado().substring(0,1));
            else content.put(ESTADO,"A");
            if( nuevoContent.getSistema_procesa()!=null && !nuevoContent.getSistema_procesa().isEmpty() ) content.put(SISTEMA_PROCESA,nuevoContent.getSistema_procesa().substring(0,1));
            else content.put(SISTEMA_PROCESA,"0");

            if (nuevoContent.getMoneda() <=0) content.put(MONEDA, 978); //Euros
            else content.put(MONEDA, nuevoContent.getMoneda() );

            // Amounts and coordinates go in unchanged, with no sign or range check.
            content.put(IMPORTE_INICIAL, nuevoContent.getImporte_inicial());
            content.put(IMPORTE_SINIVA, nuevoContent.getImporte_sinIva() );

            content.put(DESCUENTO, nuevoContent.getDescuento() );
            content.put(IMPORTE_PROPINA, nuevoContent.getImporte_propina() );

            content.put(IMPORTE_FINAL, nuevoContent.getImporte_final() );
            if (nuevoContent.getIpOperacion()!=null && ! nuevoContent.getIpOperacion().isEmpty()) content.put(IPOPERACION, nuevoContent.getIpOperacion());
            else content.putNull(IPOPERACION);

            content.put(LATITUD, nuevoContent.getLatitud());
            content.put(LONGITUD, nuevoContent.getLongitud());

            // Example: flagLogica 2 is stored as 2, while 4 or -1 becomes 0, which makes the row a
            // normal sale for the queries that filter on 0.
            if (nuevoContent.flagLogica<1 || nuevoContent.flagLogica>3) content.put(FLAGLOGICA, 0);
            else content.put(FLAGLOGICA, nuevoContent.flagLogica);

            // An empty concatenation, from no serial and no products, is stored as NULL, which the
            // readers map back to an empty product list.
            if (sSerialProds.isEmpty()) content.putNull(SERIALPRODS);
            else content.put(SERIALPRODS, sSerialProds);

        } catch (Exception err) {
            content=null;
        }
        return content;
    }

    /**
     * Builds the selection "fuc=? and idVenta=?" with both values as bound arguments, e.g. (42,
     * "F1") gives args ["F1", "42"]. Every selection builder returns a Bundle with the keys
     * "selection" and "args", which its caller reads back.
     */
    private Bundle makeQueryDeleteRecordWithIdventa(int nIdVenta, String sFuc) {
        // Componer bundle para busqueda en Ventas, con arraylist+selection y devolverlo
        Bundle bndl = new Bundle();
        ArrayList<String> alWhere=new ArrayList<String>();
        StringBuilder sSelection=new StringBuilder();

        sSelection.append(FUC);
        sSelection.append("=?");
        alWhere.add(sFuc);

        sSelection.append(" and ");
        sSelection.append(IDVENTA);
        sSelection.append("=?");
        alWhere.add(Integer.toString(nIdVenta));

        if (sSelection.toString().isEmpty()) bndl.putString("selection", null);
        else {
            bndl.putString("selection", sSelection.toString());
            Log.i("PaysysLib",sSelection.toString());
        }
        bndl.putStringArrayList("args", alWhere);
        return bndl;
    }

    /**
     * Selects one row by its autoincrement primary key INDAUTO, the value objectGestionFromCursor
     * puts in daoid.
     */
    private Bundle makeQueryDeleteRecordWithIndauto(int nIndauto) {
        // Componer bundle para busqueda en Ventas, con arraylist+selection y devolverlo
        Bundle bndl = new Bundle();
        ArrayList<String> alWhere=new ArrayList<String>();
        StringBuilder sSelection=new StringBuilder();

        sSelection.append("INDAUTO=?");
        alWhere.add(Integer.toString(nIndauto));

        if (sSelection.toString().isEmpty()) bndl.putString("selection", null);
        else {
            bndl.putString("selection", sSelection.toString());
            Log.i("PaysysLib",sSelection.toString());
        }
        bndl.putStringArrayList("args", alWhere);
        return bndl;
    }

    /**
     * Unlike makeQueryDeleteRecordWithIdventa this adds flagLogica=0, so a pending row with the
     * same fuc and idVenta is left alone by the delete in syncToDaoWithVenta.
     */
    private Bundle makeQueryDeleteVenta(Ventas busqCol, String sFuc) {
        // Componer bundle para busqueda en Ventas, con arraylist+selection y devolverlo
        Bundle bndl = new Bundle();
        ArrayList<String> alWhere=new ArrayList<String>();
        StringBuilder sSelection=new StringBuilder();

        sSelection.append(FUC);
        sSelection.append("=?");
        alWhere.add(sFuc);

        sSelection.append(" and ");
        sSelection.append(IDVENTA);
        sSelection.append("=?");
        alWhere.add(String.valueOf(busqCol.getIdVenta()));

        sSelection.append(" and ");
        sSelection.append(FLAGLOGICA);
        sSelection.append("=?");
        alWhere.add("0");

        if (sSelection.toString().isEmpty()) bndl.putString("selection", null);
        else {
            bndl.putString("selection", sSelection.toString());
            Log.i("PaysysLib",sSelection.toString());
        }
        bndl.putStringArrayList("args", alWhere);
        return bndl;
    }

    /**
     * Reads the stored query snapshot, so refreshWithDataConsulta must run first. Both bounds are
     * inclusive and go through Timestamp.toString() like the stored values; flagLogica=0 keeps
     * pending rows out of the results.
     */
    private Bundle makeQuerySelectVentas() {
        // Componer bundle para busqueda en Ventas, con arraylist+selection y devolverlo
        Bundle bndl = new Bundle();
        ArrayList<String> alWhere=new ArrayList<String>();
        StringBuilder sSelection=new StringBuilder();

        long lFechaIni = gdtoConsultaVentas.getFechaInicio();
        Log.i("PaysysLib", "QuerySelectVentas:lFechaIni = " +lFechaIni);
        java.sql.Timestamp tsTimeStampIni = new java.sql.Timestamp(lFechaIni);

        long lFechaFin = gdtoConsultaVentas.getFechaFin();
        Log.i("PaysysLib", "QuerySelectVentas:lFechaFin = " +lFechaFin);
        java.sql.Timestamp tsTimeStampFin = new java.sql.Timestamp(lFechaFin);

        sSelection.append(FUC);
        sSelection.append("=?");
        alWhere.add(gdtoConsultaVentas.getFuc());
        sSelection.append(" and ");
        sSelection.append(FECHAVENTA);
        sSelection.append(">=?");
        alWhere.add(tsTimeStampIni.toString());
        sSelection.append(" and ");
        sSelection.append(FECHAVENTA);
        sSelection.append("<=?");
        alWhere.add(tsTimeStampFin.toString());
        sSelection.append(" and ");
        sSelection.append(FLAGLOGICA);
        sSelection.append("=?");
        alWhere.add("0");

        if (sSelection.toString().isEmpty()) bndl.putString("selection", null);
        else {
            bndl.putString("selection", sSelection.toString());
            Log.i("PaysysLib",sSelection.toString());
        }
        bndl.putStringArrayList("args", alWhere);
        return bndl;
    }

    /**
     * Selects every row of the given fuc with flagLogica above 0, that is all pending rows, with
     * no date range.
     */
    private Bundle makeQuerySelectVentasForGestiones(String sFucForGestiones) {
        Bundle bndl = new Bundle();
        ArrayList<String> alWhere=new ArrayList<String>();
        StringBuilder sSelection=new StringBuilder();

        sSelection.append(FUC);
        sSelection.append("=?");
        alWhere.add(sFucForGestiones);
        sSelection.append(" and ");
        sSelection.append(FLAGLOGICA);
        sSelection.append(">?");
        alWhere.add("0");   //mayor que 0 sera que requiere gestion

        if (sSelection.toString().isEmpty()) bndl.putString("selection", null);
        else {
            bndl.putString("selection", sSelection.toString());
            Log.i("PaysysLib",sSelection.toString());
        }
        bndl.putStringArrayList("args", alWhere);
        return bndl;
    }

    /**
     * Maps the current row of a query that fetched all columns, by position; NULL text columns
     * become "", estado defaults to "A" and sistema_procesa to "0", matching what
     * makeContentInsertVenta writes by default. INDAUTO at position 0 is not read here.
     */
    private Ventas objectFromCursor(Cursor cursor) {
        final int FRAGMPTO_INI = 20;
        int nContaFragmpto;
        Ventas tmp = new Ventas();
        java.sql.Timestamp tsTimeStamp;
        String sFechaVenta;
        List<DataProductoVenta> auxListaProductos = new ArrayList<DataProductoVenta>();
        String auxSerial;

        tmp.setFuc( cursor.isNull(1) ? "" : cursor.getString(1) );

        tmp.setIdVenta(cursor.getInt(2));
        tmp.setPart(cursor.getInt(3));
        tmp.setTerminal(cursor.getInt(4));
        tmp.setOrder( cursor.isNull(5) ? "" : cursor.getString(5) );
        tmp.setTipo(cursor.getInt(6));

        sFechaVenta=cursor.getString(7);//TIMESTAMP
        try {
            //Conversion de texto a timestamp+hora
            TpvLibUtils.validate(sFechaVenta, "[0-9-:. ]+");
            Log.i("PaysysLib","Cursor.get.(TIMESTAMP).toString() = "+sFechaVenta);
        } catch (Exception errX) { errX.printStackTrace(); }
        // Timestamp.valueOf throws IllegalArgumentException on text it can't parse; that leaves
        // this method and reaches getFromDao's catch, which turns it into an error response.
        tsTimeStamp = Timestamp.valueOf(sFechaVenta);
        long ltime = tsTimeStamp.getTime();
        Log.i("PaysysLib","Cursor.(TIMESTAMP).getTime() = "+ltime);
        tmp.setFechaVenta(tsTimeStamp);
        // dateFechaVenta carries the same instant as a java.sql.Date built from the millisecond
        // value.
        tmp.dateFechaVenta= new java.sql.Date(ltime);

        tmp.setEstado( cursor.isNull(8) ? "A" : cursor.getString(8));
        tmp.setSistema_procesa( cursor.isNull(9) ? "0" : cursor.getString(9));

        tmp.setMoneda(cursor.getInt(10));
        tmp.setImporte_inicial(cursor.getDouble(11));
        tmp.setImporte_sinIva(cursor.getDouble(12));
        tmp.setDescuento(cursor.getDouble(13));
        tmp.setImporte_propina(cursor.getDouble(14));
        tmp.setImporte_final(cursor.getDouble(15));
        tmp.setIpOperacion( cursor.isNull(16) ? "" : cursor.getString(16));
        tmp.setLatitud(cursor.getDouble(17));
        tmp.setLongitud(cursor.getDouble(18));
        tmp.flagLogica=cursor.getInt(19);

        auxListaProductos.clear();
        auxSerial= cursor.isNull(FRAGMPTO_INI) ? "" : cursor.getString(FRAGMPTO_INI);
        tmp.serialProductosventa=auxSerial;
        if (!auxSerial.isEmpty()) {
            // Every fragment after the first becomes one product: "#a#b" splits into ["", "a",
            // "b"] and gives products from "a" and "b"; text with no '#' gives one fragment and an
            // empty list. String.split drops trailing empty fragments, so "#a#" yields only "a".
            String[] auxFragments=auxSerial.split("\\#");    //+descriptor agrupable, separado por #
            if (auxFragments.length>=2) {
                for (nContaFragmpto=1; nContaFragmpto<auxFragments.length; nContaFragmpto++) {
                    auxSerial = auxFragments[nContaFragmpto];
                    auxListaProductos.add(new DataProductoVenta(auxSerial));
                }
            }
        }
        tmp.setProductos(auxListaProductos);

        return tmp;
    }

    /**
     * Same mapping as objectFromCursor plus daoid from INDAUTO, so each pending sale returned by
     * getFromDaoForGestiones carries the key that deleteRecordWithIndauto takes.
     */
    private Ventas objectGestionFromCursor(Cursor cursor) {
        final int FRAGMPTO_INI = 20;
        int nContaFragmpto;
        Ventas tmp = new Ventas();
        java.sql.Timestamp tsTimeStamp;
        String sFechaVenta;
        List<DataProductoVenta> auxListaProductos = new ArrayList<DataProductoVenta>();
        String auxSerial;

        tmp.daoid= cursor.getInt(0);

        tmp.setFuc( cursor.isNull(1) ? "" : cursor.getString(1) );

        tmp.setIdVenta(cursor.getInt(2));
        tmp.setPart(cursor.getInt(3));
        tmp.setTerminal(cursor.getInt(4));
        tmp.setOrder(cursor.isNull(5) ? "" : cursor.getString(5));
        tmp.setTipo(cursor.getInt(6));

        sFechaVenta=cursor.getString(7);//TIMESTAMP
        try {
            //Conversion de texto a timestamp+hora
            TpvLibUtils.validate(sFechaVenta, "[0-9-:. ]+");
            Log.i("PaysysLib","Cursor.get.(TIMESTAMP).toString() = "+sFechaVenta);
        } catch (Exception errX) { errX.printStackTrace(); }
        tsTimeStamp = Timestamp.valueOf(sFechaVenta);
        long ltime = tsTimeStamp.getTime();
        Log.i("PaysysLib","Cursor.(TIMESTAMP).getTime() = "+ltime);
        tmp.setFechaVenta(tsTimeStamp);
        tmp.dateFechaVenta= new java.sql.Date(ltime);

        tmp.setEstado( cursor.isNull(8) ? "A" : cursor.getString(8) );
        tmp.setSistema_procesa( cursor.isNull(9) ? "0" : cursor.getString(9) );

        tmp.setMoneda(cursor.getInt(10));
        tmp.setImporte_inicial(cursor.getDouble(11));
        tmp.setImporte_sinIva(cursor.getDouble(12));
        tmp.setDescuento(cursor.getDouble(13));
        tmp.setImporte_propina(cursor.getDouble(14));
        tmp.setImporte_final(cursor.getDouble(15));
        tmp.setIpOperacion(cursor.isNull(16) ? "" : cursor.getString(16));
        tmp.setLatitud(cursor.getDouble(17));
        tmp.setLongitud(cursor.getDouble(18));

        tmp.flagLogica=cursor.getInt(19);

        auxListaProductos.clear();
        auxSerial=cursor.isNull(FRAGMPTO_INI) ? "" : cursor.getString(FRAGMPTO_INI);
        tmp.serialProductosventa=auxSerial;
        if (!auxSerial.isEmpty()) {
            String[] auxFragments=auxSerial.split("\\#");    //+descriptor agrupable, separado por #
            if (auxFragments.length>=2) {
                for (nContaFragmpto=1; nContaFragmpto<auxFragments.length; nContaFragmpto++) {
                    auxSerial = auxFragments[nContaFragmpto];
                    auxListaProductos.add(new DataProductoVenta(auxSerial));
                }
            }
        }
        tmp.setProductos(auxListaProductos);

        return tmp;
    }

    /**
     * Only stores the context and builds the helper; no database is opened until an operation
     * runs.
     */
    public VentasDAO(Context cntxt) {
        this.context = cntxt;
        this.openHelper = new SyncDBHelper(this.context);
    }

    /**
     * Removes pending and synced rows alike, since no selection is given. Returns 0 when the
     * statements run and -1 on SQLiteException or NullPointerException; other exception types pass
     * to the caller after the connection is closed.
     */
    public int deleteAll() {
        // Borra todos los registros - int 0/-1
        int status = -1;
        try {
            db = openHelper.getWritableDatabase(); //Si el db no existe, lo intenta crear.
            db.delete(VentasDAO.TABLE_NAME, null, null);
            db.execSQL("DELETE FROM " + VentasDAO.TABLE_NAME + ";");
            status = 0;
        } catch (SQLiteException e) {
            Log.d("", "" +e.getMessage());
        } catch (NullPointerException e) {
            Log.d("", "" +e.getMessage());
        } finally {
            cerrarConector();
        }
        return status;
    }

    /**
     * The int is concatenated into the where clause and matches every fuc and every flagLogica;
     * deleteById(0), for example, also removes each pending row written by gestionFromDao, which
     * stores idVenta 0. Returns the deleted row count, or -1 on SQLiteException or
     * NullPointerException.
     */
    public int deleteById(int idvent) {
        // Borra un registro por idvent - int n.veces
        int many = -1;
        try {
            db = openHelper.getWritableDatabase(); //Si el db no existe, lo intenta crear.
            many = db.delete(VentasDAO.TABLE_NAME, "idVenta = " + idvent, null);
        } catch (SQLiteException e) {
            Log.d("", "" +e.getMessage());
        } catch (NullPointerException e) {
            Log.d("", "" +e.getMessage());
        } finally {
            cerrarConector();
        }
        return many;
    }

    /**
     * Returns null when at least one row was deleted. Deleting nothing, a null database or a
     * negative nIdVenta each give a BackupException with the undetermined error code, and so does
     * any exception caught below.
     */
    public BackupException deleteRecordWithIdventa(int nIdVenta, String sFuc) {
        // Borrado de registro
        int status;
        BackupException respBE = null;

        try {
            db = openHelper.getWritableDatabase();

            if (db != null && nIdVenta >= 0 ) {
                Bundle bndErase = makeQueryDeleteRecordWithIdventa(nIdVenta, sFuc);
                String selection = bndErase.getString("selection");
                ArrayList<String> alArgs = bndErase.getStringArrayList("args");
                if (alArgs.isEmpty()) status = db.delete(VentasDAO.TABLE_NAME, selection, null);
                else {
                    String[] args = alArgs.toArray(new String[alArgs.size()]);
                    status = db.delete(VentasDAO.TABLE_NAME, selection, args);
                }
                if (status == 0) respBE=new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO);
            }
            else respBE=new BackupException("Error al abrir BBDD",BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());

        } catch (SQLiteException e) {
            Log.d("", "" + e.getMessage());
            respBE = new BackupException(e, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (NullPointerException e) {
            Log.d("", "" + e.getMessage());
            respBE = new BackupException(e, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (Exception e) {
            Log.d("", "" + e.getMessage());
            respBE = new BackupException(e, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } finally {
            cerrarConector();
        }

        return respBE;
    }

    /**
     * Same contract as deleteRecordWithIdventa, keyed by the INDAUTO primary key, so at most one
     * row is removed.
     */
    public BackupException deleteRecordWithIndauto(int nIndauto) {
        // Borrado de registro
        int status;
        BackupException respBE = null;
        try {
            db = openHelper.getWritableDatabase();
            if (db != null && nIndauto >= 0 ) {
                Bundle bndErase = makeQueryDeleteRecordWithIndauto(nIndauto);
                String selection = bndErase.getString("selection");
                ArrayList<String> alArgs = bndErase.getStringArrayList("args");
                if (alArgs.isEmpty()) status = db.delete(VentasDAO.TABLE_NAME, selection, null);
                else {
                    String[] args = alArgs.toArray(new String[alArgs.size()]);
                    status = db.delete(VentasDAO.TABLE_NAME, selection, args);
                }
                if (status == 0) respBE=new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO);
            }
            else respBE=new BackupException("Error al abrir BBDD", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (SQLiteException e) {
            Log.d("", "" + e.getMessage());
            respBE = new BackupException(e, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (NullPointerException e) {
            Log.d("", "" + e.getMessage());
            respBE = new BackupException(e, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (Exception e) {
            Log.d("", "" + e.getMessage());
            respBE = new BackupException(e, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } finally {
            cerrarConector();
        }
        return respBE;
    }


    /**
     * Checks fields in order and returns at the first failure, null meaning valid: fuc non-empty,
     * numPag 0 or more, elemPag 1 or more, both dates above 0, and fechaInicio not after fechaFin.
     * Equal dates pass and select a single instant; only the date order gets its own error code,
     * and all other failures use the undetermined code.
     */
    public BackupException errorIsConsultaValid() {
        // Comprobar datos de objeto de consulta ventas
        String sFuc;
        int nError = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode();
        int nLoopError; //posible concrecion del error
        int nPag, nElemPag;
        long lFechaIni, lFechaFin;
        long lV0 = 0;

        if (gdtoConsultaVentas == null) {
            nLoopError = nError;
            return new BackupException("No hay datos de consulta", nLoopError);
        }

        sFuc=gdtoConsultaVentas.getFuc();
        if ( sFuc==null || sFuc.isEmpty() ) {
            nLoopError = nError;
            return new BackupException("Error en dato: fuc", nError);
        }

        nPag=gdtoConsultaVentas.getNumPag();
        if ( nPag<0 ) {
                    nLoopError = nError;
                    return new BackupException("Error en dato: numPag", nError);
        }
        nElemPag=gdtoConsultaVentas.getElemPag();
        if ( nElemPag<1 ) {
                nLoopError = nError;
                return new BackupException("Error en dato: elemPag", nError);
        }
        lFechaIni=gdtoConsultaVentas.getFechaInicio();
        if ( lFechaIni <=lV0  ) {
                nLoopError = nError;
                return new BackupException("Error en dato: fechaInicio", nError);
        }
        lFechaFin = gdtoConsultaVentas.getFechaFin();
        if ( lFechaFin <=lV0 ) {
                nLoopError = nError;
                return new BackupException("Error en dato: fechaFin", nError);
        }
        if ( lFechaIni > lFechaFin  ) {
                nLoopError = BackupErrorType.STATUS_KO_BKP_ERROR_PARAMETROS_FECHAINICIO.getErrCode();
                return new BackupException("Par\u00e1metros incorrectos: fechaInicio no puede ser posterior a fechaFin", nLoopError);
        }

        return null;  //returns OK
    }

    /**
     * Returns null when valid, else a BackupException naming the first bad field, checked in this
     * order: fuc non-empty, terminal at least 1, order non-empty, tipo at least 1, estado a
     * letter, sistema_procesa a digit, fechaVenta above 0, a non-empty product list, and non-zero
     * initial and final amounts.
     */
    public BackupException errorIsGestionValid() {
        // Comprobar datos de objeto de con gestiones de ventas
        String sFuc;
        List<DataProductoVenta> alProductos;

        int nError = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode();
        int nLoopError; //posible concrecion del error

        int nTerm,nTipo;
        long lFecha;
        String sOrder;
        double dImporteIni,dImporteFin;

        if (gdtoGestionVentas == null) {
            nLoopError = nError;
            return new BackupException("No hay datos de alta", nLoopError);
        }

        sFuc=gdtoGestionVentas.getFuc();
        if ( sFuc==null || sFuc.isEmpty() ) {
            nLoopError = nError;
            return new BackupException("Error en dato: fuc", nError);
        }

        nTerm=gdtoGestionVentas.getTerminal();
        if ( nTerm<1 ) {
            nLoopError = nError;
            return new BackupException("Error en dato: terminal", nError);
        }
        sOrder=gdtoGestionVentas.getOrder();
        if ( sOrder.isEmpty() ) {
            nLoopError = nError;
            return new BackupException("Error en dato: order", nError);
        }
        nTipo=gdtoGestionVentas.getTipo();
        if ( nTipo <1  ) {
            nLoopError = nError;
            return new BackupException("Error en dato: tipo", nError);
        }
        if (!Character.isLetter(gdtoGestionVentas.getEstado())) {
            nLoopError = nError;
            return new BackupException("Error en dato: estado", nError);
        }
        if (!Character.isDigit(gdtoGestionVentas.getSistema_procesa())) {
            nLoopError = nError;
            return new BackupException("Error en dato: sistema_procesa", nError);
        }
        lFecha=gdtoGestionVentas.getFechaVenta();
        if ( lFecha<=0  ) {
            nLoopError = nError;
            return new BackupException("Error en dato: fechaVenta", nError);
        }
        // refreshWithDataGestion replaces a null list with an empty one, so after a refresh this
        // check reports an error instead of throwing.
        alProductos = gdtoGestionVentas.getListaProductos();
        if ( alProductos.isEmpty()) {
            nLoopError = nError;
            return new BackupException("Error en dato: listaProductos", nError);
        }
        dImporteIni=gdtoGestionVentas.getImporte_inicial();
        // Only exactly 0.0 is rejected; negative amounts pass, here and for importe_final.
        if ( dImporteIni==0.0  ) {
            nLoopError = nError;
            return new BackupException("Error en dato: importe_inicial", nError);
        }
        dImporteFin=gdtoGestionVentas.getImporte_final();
        if ( dImporteFin==0.0  ) {
            nLoopError = nError;
            return new BackupException("Error en dato: importe_final", nError);
        }

        return null;  //returns OK
    }

    /**
     * refreshWithDataGestion must run first, otherwise the null snapshot leads to the error
     * response. Builds a pending sale from the snapshot with idVenta 0, part 0, no IP and
     * flagLogica 1, writes it with sFuc as its fuc, and on success returns code 0 with the new
     * sale registered in the response.
     */
    public RespuestaAltaVentaDTO gestionFromDao(String sFuc) {
        // Registra el alta pendiente - RespuestaAltaVentaDTO

        // Subobjetos de construccion
        RespuestaAltaVentaDTO toFill = new RespuestaAltaVentaDTO();
        final int CODOK = 0;

        // The response starts as success with an empty operation list; the insert-failure,
        // missing-data and exception branches below overwrite the code and description and set the
        // list to null.
        toFill.setRespCode(CODOK);
        toFill.setRespDesc("Local-AltaVenta:Operaci\u00f3n pendiente registrada");
        toFill.fuc=sFuc;
        toFill.setIdVenta(0);
        toFill.setOperacionesVentas(new ArrayList<>());

        try {
            db = openHelper.getWritableDatabase(); //Si no existe el db lo intenta crear.

            if ( ( db!=null && gdtoGestionVentas!=null && sFuc!=null ) ) {
                Ventas nuevoAlta = new Ventas();
                List<DataProductoVenta> auxLista;
                ContentValues content;
                StringBuilder sbSerialProds=new StringBuilder("");
                int nContaFragmpto;

                nuevoAlta.setIdVenta(0); //Por defecto
                nuevoAlta.setFuc(sFuc);
                nuevoAlta.setPart(0);
                nuevoAlta.setTerminal(gdtoGestionVentas.getTerminal());
                nuevoAlta.setOrder(gdtoGestionVentas.getOrder());
                nuevoAlta.setTipo(gdtoGestionVentas.getTipo());
                nuevoAlta.setFechaVenta(new java.sql.Timestamp(gdtoGestionVentas.getFechaVenta()));
                // The estado and sistema_procesa chars become one-character strings here, which
                // makeContentInsertVenta keeps as they are.
                nuevoAlta.setEstado("" + gdtoGestionVentas.getEstado());
                nuevoAlta.setSistema_procesa("" + gdtoGestionVentas.getSistema_procesa());

                nuevoAlta.setMoneda(gdtoGestionVentas.getMoneda());
                nuevoAlta.setImporte_inicial(gdtoGestionVentas.getImporte_inicial());
                nuevoAlta.setImporte_sinIva(gdtoGestionVentas.getImporte_sinIva());
                nuevoAlta.setDescuento(gdtoGestionVentas.getDescuento());

                nuevoAlta.setImporte_propina(gdtoGestionVentas.getImporte_propina());
                nuevoAlta.setImporte_final(gdtoGestionVentas.getImporte_final());
                // The empty IP is stored as NULL by makeContentInsertVenta.
                nuevoAlta.setIpOperacion("");  //Unknown
                nuevoAlta.setLatitud(gdtoGestionVentas.getLatitud());
                nuevoAlta.setLongitud(gdtoGestionVentas.getLongitud());

                // 1 lies in the 1 to 3 range makeContentInsertVenta keeps, so
                // getFromDaoForGestiones finds this row afterwards.
                nuevoAlta.flagLogica=1; //pendiente de gestion
                nuevoAlta.setProductos(gdtoGestionVentas.getListaProductos());

                if ( ( (content = makeContentInsertVenta(nuevoAlta, sFuc)) == null ) ) {
                    return toFill;
                }

                // SQLiteDatabase.insert returns the new row id or -1 on error; the id is only
                // tested, not kept, so the returned sale has no daoid until it is read back by
                // getFromDaoForGestiones.
                if (db.insert(VentasDAO.TABLE_NAME, null, content) >= 0) {
                    //Metemos lista en el objeto
                    auxLista = gdtoGestionVentas.getListaProductos();
                    // The serial is rebuilt on the in-memory object with the same concatenation
                    // makeContentInsertVenta builds from the products, so the returned sale shows
                    // what was stored.
                    if (auxLista != null && !auxLista.isEmpty()) {
                        for (nContaFragmpto = 0; nContaFragmpto < auxLista.size(); nContaFragmpto++) {
                            sbSerialProds.append(auxLista.get(nContaFragmpto).serializar());
                        }
                        nuevoAlta.serialProductosventa = sbSerialProds.toString(); //mantener la referencia serial completa
                    } else nuevoAlta.serialProductosventa = "";

                    //Metemos fecha sql en el objeto
                    nuevoAlta.dateFechaVenta = new java.sql.Date(gdtoGestionVentas.getFechaVenta());
                    toFill.registrarOperacionVenta(nuevoAlta);
                    // Returning inside the try still runs the finally block, so the connection is
                    // closed on this path too.
                    return toFill;
                }
                toFill.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                toFill.setRespDesc("Local-AltaVenta:Proceso no completado");
            } else {
                toFill.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
                toFill.setRespDesc("Local-AltaVenta:Proceso no completado");
            }
            toFill.setOperacionesVentas(null);
        } catch (SQLiteException e) {
            Log.d("", "" + e.getMessage());
            toFill.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            toFill.setRespDesc("Local-AltaVenta:Proceso no completado");
            toFill.setOperacionesVentas(null);
        } catch (NullPointerException e) {
            Log.d("", "" + e.getMessage());
            toFill.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            toFill.setRespDesc("Local-AltaVenta:Proceso no completado");
            toFill.setOperacionesVentas(null);
        } catch (Exception e) {
            Log.d("", "" + e.getMessage());
            toFill.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            toFill.setRespDesc("Local-AltaVenta:Proceso no completado");
            toFill.setOperacionesVentas(null);
        } finally {
            cerrarConector();
        }
        return toFill;

    }

    /**
     * Reads every row, pending ones included, into a list. Only positions 0 to 17 feed the Ventas
     * constructor, so flagLogica and serialProds aren't carried into the result.
     */
    public List<Ventas> getAll() {
        // Recupera todos los registros - List<Venta>
        List<Ventas> toFill = null;
        final String tabla = VentasDAO.TABLE_NAME;
        Cursor cursor = null;

        try {
            toFill = new ArrayList<Ventas>();
            db = openHelper.getReadableDatabase();
            cursor = db.query(tabla, null, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    Ventas tmp = new Ventas(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getInt(2),
                            cursor.getInt(3),
                            cursor.getString(4),
                            cursor.getInt(5),
                            java.sql.Timestamp.valueOf(cursor.getString(6)), //TIMESTAMP
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getInt(9),
                            cursor.getDouble(10),
                            cursor.getDouble(11),
                            cursor.getDouble(12),
                            cursor.getDouble(13),
                            cursor.getDouble(14),
                            cursor.getString(15),
                            cursor.getDouble(16),
                            cursor.getDouble(17) );

                    toFill.add(tmp);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e("", "" + ex.getMessage());
        } finally {
            cursor.close();
            cerrarConector();
        }
        return toFill;
    }

    /**
     * Matches idVenta across all fucs; when several rows match, each overwrites toFill, so the
     * last row returned wins, and null comes back when none match. The first constructor argument
     * is aKey itself, not the cursor's position 0.
     */
    public Ventas getById(int aKey) {
        // Recupera registro por aKey - Venta
        Ventas toFill = null;
        Cursor cursor = null;

        try {
            db = openHelper.getReadableDatabase();
            cursor = db.query(VentasDAO.TABLE_NAME, null, "idVenta=" + aKey, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    toFill = new Ventas(
                            aKey,
                            cursor.getString(1),
                            cursor.getInt(2),
                            cursor.getInt(3),
                            cursor.getString(4),
                            cursor.getInt(5),
                            java.sql.Timestamp.valueOf(cursor.getString(6)), //TIMESTAMP
                            cursor.getString(7),
                            cursor.getString(8),
                            cursor.getInt(9),
                            cursor.getDouble(10),
                            cursor.getDouble(11),
                            cursor.getDouble(12),
                            cursor.getDouble(13),
                            cursor.getDouble(14),
                            cursor.getString(15),
                            cursor.getDouble(16),
                            cursor.getDouble(17) );
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("", "" + e.getMessage());
        } finally {
            cursor.close();
            cerrarConector();
        }
        return toFill;
    }

    /**
     * Filters by the fuc in the stored query snapshot, not by sFuc, which is only echoed into the
     * response. The query returns all matching rows and paging happens while walking the cursor,
     * so earlier pages are still read from the database; totalPaginas stays 0 on every path.
     */
    public RespuestaConsultaVentasDTO getFromDao(String sFuc) {
        // Getter de objetos comprimidos en respuesta de consulta
        final int MANYOCK = 0;
        int nError;
        // Subobjetos de construccion
        RespuestaConsultaVentasDTO toFill = new RespuestaConsultaVentasDTO();
        toFill.fuc=sFuc;
        List<Ventas> listaVentas = new ArrayList<Ventas>();

        int nContaRegs = 0 ;
        Cursor cursor=null;

        int nLimiteSuperior,nLimiteInferior;
        final String tabla = VentasDAO.TABLE_NAME;

        toFill.setPaginaActual(gdtoConsultaVentas.getNumPag());
        toFill.setNumElem(gdtoConsultaVentas.getElemPag());
        toFill.setTotalPaginas(MANYOCK);

        {  //Ordenacion por campo
            StringBuilder sbOrderBy=new StringBuilder("");
            // g_flagAscDesc picks the sort: 3 is fechaVenta descending, 2 fechaVenta ascending, 1
            // idVenta descending, and any other value idVenta ascending.
            switch ( this.g_flagAscDesc ) {
                case 3:
                    sbOrderBy.append(FECHAVENTA).append(" DESC");break;
                case 2:
                    sbOrderBy.append(FECHAVENTA);break;
                case 1:
                    sbOrderBy.append(IDVENTA).append(" DESC");break;
                default:
                    sbOrderBy.append(IDVENTA);break;
            }
            String sOrderBy=sbOrderBy.toString();
        try {
            db = openHelper.getReadableDatabase();
            Bundle bndl = makeQuerySelectVentas();

            String selection = bndl.getString("selection");
            ArrayList<String> alArgs = bndl.getStringArrayList("args");

            if (alArgs.isEmpty()) cursor = db.query(tabla, null, selection, null, null, null, sOrderBy);
            else {
                String[] args = alArgs.toArray(new String[alArgs.size()]);
                cursor = db.query(tabla, null, selection, args, null, null, sOrderBy);
            }

            if (cursor == null ) {
                nError = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode();
                toFill.setRespCode(nError);
                toFill.setRespDesc("Local-Consulta-Ventas: Proceso no completado");
                toFill.setVentas(null);
            }
            else {
                // No matching rows is still success, code 0 with an empty list.
                if (cursor.getCount() == 0) {
                    toFill.setRespCode(MANYOCK);
                    toFill.setRespDesc("Local-Consulta-Ventas: Proceso completado sin resultados");
                } else {
                    // Zero-based page window, inclusive at both ends: numPag 2 with elemPag 10
                    // keeps cursor rows 20 to 29. A page past the end yields the "con resultados"
                    // description with an empty list. Both bounds are int products, so values
                    // whose product exceeds Integer.MAX_VALUE wrap around.
                    nLimiteInferior = gdtoConsultaVentas.getNumPag() *gdtoConsultaVentas.getElemPag();
                    nLimiteSuperior = (gdtoConsultaVentas.getNumPag()+1) *gdtoConsultaVentas.getElemPag() -1;

                    toFill.setRespCode(MANYOCK);
                    toFill.setRespDesc("Local-Consulta-Ventas: Proceso completado con resultados");
                    if (cursor.moveToFirst()) {
                        do {
                            // nContaRegs counts every matching row, kept or not, so it stays the
                            // row's zero-based position in the sorted result.
                            if ( !(nContaRegs<nLimiteInferior || nContaRegs>nLimiteSuperior) ) {
                                Ventas tmp = objectFromCursor(cursor);
                                Log.i("PaysysLib", "Recuperado un objeto Ventas");
                                listaVentas.add(tmp);
                            }
                            nContaRegs++;
                        } while (cursor.moveToNext());
                    }
                }
                toFill.setVentas(listaVentas);
            }
        } catch (Exception ex) {
            Log.e("", "" + ex.getMessage());
            toFill.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            toFill.setRespDesc(ex.getMessage());
            toFill.setVentas(null);
        } finally {
            cerrarConector();
        }
        }//Ordenacion por campo

        return toFill;

    }

    /**
     * Lists every pending row for sFuc in INDAUTO order, which with AUTOINCREMENT is insertion
     * order, without paging, so all paging fields stay 0. Each sale carries daoid, which
     * deleteRecordWithIndauto accepts.
     */
    public RespuestaConsultaVentasDTO getFromDaoForGestiones(String sFuc) {
        // Getter de objetos comprimidos en respuesta de consulta de gestiones (forzado normal)
        final int MANYOCK = 0;
        int nError;

        // Subobjetos de construccion
        RespuestaConsultaVentasDTO toFill = new RespuestaConsultaVentasDTO();
        toFill.fuc=sFuc;
        Cursor cursor=null;
        final String tabla = VentasDAO.TABLE_NAME;

        // Code 0 is used whether or not rows are found; the description saying pending operations
        // exist is replaced only for an empty cursor, a null cursor or an exception.
        toFill.setRespCode(0);
        toFill.setRespDesc("Local-Consulta-AltaVentas: Hay operaciones pendientes");
        toFill.setVentas(new ArrayList<Ventas>());
        toFill.setPaginaActual(0);
        toFill.setNumElem(0);
        toFill.setTotalPaginas(0);

        try {
            db = openHelper.getReadableDatabase();
            Bundle bndl = makeQuerySelectVentasForGestiones(sFuc);
            String selection = bndl.getString("selection");
            ArrayList<String> alArgs = bndl.getStringArrayList("args");

            if (alArgs.isEmpty()) cursor = db.query(tabla, null, selection, null, null, null, "INDAUTO");
            else {
                String[] args = alArgs.toArray(new String[alArgs.size()]);
                cursor = db.query(tabla, null, selection, args, null, null, "INDAUTO");
            }

            if (cursor == null) {
                nError = BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode();
                toFill.setRespCode(nError);
                toFill.setRespDesc("Local-Consulta-AltaVentas: Proceso no completado");
                toFill.setVentas(null);
            } else {
                if (cursor.getCount() == 0) {
                    toFill.setRespCode(MANYOCK);
                    toFill.setRespDesc("Local-Consulta-AltaVentas: No hay operaciones pendientes");

                } else {
                    toFill.setRespCode(MANYOCK);
                    if (cursor.moveToFirst()) {
                        do {
                            Ventas tmp = objectGestionFromCursor(cursor);
                            Log.i("PaysysLib", "Recuperado un objeto Ventas");
                            toFill.appendVenta(tmp);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("", "" + ex.getMessage());
            toFill.setRespCode(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            toFill.setRespDesc(ex.getMessage());
            toFill.setVentas(null);
        } finally {
            cerrarConector();
        }

        return toFill;
    }

    /**
     * Writes the sale's fields as given, without the defaults and clamps of
     * makeContentInsertVenta, and puts neither flagLogica nor serialProds, so both are stored as
     * NULL. The result of db.insert isn't checked and true is returned.
     */
    public Boolean insert(Ventas nuevoinsert) {
        // Insercion de registro
        db = openHelper.getWritableDatabase(); //Si no existe el db lo intenta crear.
        if ( db!=null ) {
            ContentValues content = new ContentValues();
            content.put(IDVENTA, nuevoinsert.getIdVenta());
            content.put(FUC, nuevoinsert.getFuc());
            content.put(PART, nuevoinsert.getPart());
            content.put(TERMINAL, nuevoinsert.getTerminal());
            content.put(ORDER, nuevoinsert.getOrder());
            content.put(TIPO, nuevoinsert.getTipo());
            content.put(FECHAVENTA, nuevoinsert.getFechaVenta().toString());
            content.put(ESTADO, nuevoinsert.getEstado());
            content.put(SISTEMA_PROCESA, nuevoinsert.getSistema_procesa());
            content.put(MONEDA, nuevoinsert.getMoneda());
            content.put(IMPORTE_INICIAL, nuevoinsert.getImporte_inicial());
            content.put(IMPORTE_SINIVA, nuevoinsert.getImporte_sinIva());
            content.put(DESCUENTO, nuevoinsert.getDescuento());
            content.put(IMPORTE_PROPINA, nuevoinsert.getImporte_propina());
            content.put(IMPORTE_FINAL, nuevoinsert.getImporte_final());
            content.put(IPOPERACION, nuevoinsert.getIpOperacion());
            content.put(LATITUD, nuevoinsert.getLatitud());
            content.put(LONGITUD, nuevoinsert.getLongitud());

            db.insert(VentasDAO.TABLE_NAME, null, content);
        }
        cerrarConector();
        return true;
    }

    /**
     * Copies the five query fields into a fresh DTO, so later changes to the caller's object don't
     * alter the query getFromDao runs; a null argument keeps the previous snapshot.
     */
    public void refreshWithDataConsulta(ConsultaVentasDTO daoConsultaVentas) {
        // Refrescado de datos
        if (daoConsultaVentas != null) {
            gdtoConsultaVentas = null;
            gdtoConsultaVentas= new ConsultaVentasDTO();
            gdtoConsultaVentas.setFechaInicio(daoConsultaVentas.getFechaInicio());
            gdtoConsultaVentas.setFechaFin(daoConsultaVentas.getFechaFin());
            gdtoConsultaVentas.setNumPag(daoConsultaVentas.getNumPag());
            gdtoConsultaVentas.setElemPag(daoConsultaVentas.getElemPag());
            gdtoConsultaVentas.setFuc(daoConsultaVentas.getFuc());
        }
    }

    /**
     * Copies the sale fields into a fresh DTO that gestionFromDao and errorIsGestionValid read; a
     * null argument keeps the previous snapshot, and a null or empty product list becomes a new
     * empty list.
     */
    public void refreshWithDataGestion(AltaVentaDTO daoGestionVentas) {
        // Refrescado de datos para Gestiones
        if (daoGestionVentas != null) {
            gdtoGestionVentas = null;
            gdtoGestionVentas = new AltaVentaDTO();
            gdtoGestionVentas.setFuc(daoGestionVentas.getFuc());
            gdtoGestionVentas.setTerminal(daoGestionVentas.getTerminal());
            gdtoGestionVentas.setOrder(daoGestionVentas.getOrder());
            gdtoGestionVentas.setTipo(daoGestionVentas.getTipo());

            gdtoGestionVentas.setFechaVenta(daoGestionVentas.getFechaVenta());
            gdtoGestionVentas.setEstado(daoGestionVentas.getEstado());
            gdtoGestionVentas.setSistema_procesa(daoGestionVentas.getSistema_procesa());

            gdtoGestionVentas.setMoneda(daoGestionVentas.getMoneda());
            gdtoGestionVentas.setImporte_inicial(daoGestionVentas.getImporte_inicial());
            gdtoGestionVentas.setImporte_sinIva(daoGestionVentas.getImporte_sinIva());
            gdtoGestionVentas.setDescuento(daoGestionVentas.getDescuento());

            gdtoGestionVentas.setImporte_propina(daoGestionVentas.getImporte_propina());
            gdtoGestionVentas.setImporte_final(daoGestionVentas.getImporte_final());
            gdtoGestionVentas.setLatitud(daoGestionVentas.getLatitud());
            gdtoGestionVentas.setLongitud(daoGestionVentas.getLongitud());

            List<DataProductoVenta> nuevaLista = new ArrayList<DataProductoVenta>();
            List<DataProductoVenta> alProductos=daoGestionVentas.getListaProductos();
            if ( alProductos == null || alProductos.isEmpty()) {
                gdtoGestionVentas.setListaProductos(nuevaLista);
            } else gdtoGestionVentas.setListaProductos(alProductos);
        }
    }

    /**
     * Kept across calls and read only by the sort switch in getFromDao, where the mapping of
     * values is listed.
     */
    public void setFlagAscDesc(int knewgroup) {
        this.g_flagAscDesc = knewgroup;
    }

    /**
     * Replaces a synced sale: deletes rows with the same fuc and idVenta whose flagLogica is 0,
     * then inserts the normalized row, so syncing idVenta 42 twice with flagLogica 0 leaves one
     * such row. Returns null on success, or a BackupException when parameters are missing, the
     * insert returns -1 or an exception is caught.
     */
    public BackupException syncToDaoWithVenta(Ventas daoEditar, String sFuc) {
        // Actualizacion de registro completo sincronizado desde cliente
        BackupException respBE = null;
        Bundle bndr;
        ContentValues content;

        try {
            db = openHelper.getWritableDatabase(); //Si el db no existe, lo intenta crear.

            if ((db != null && daoEditar!=null && sFuc != null )) {
                content = makeContentInsertVenta(daoEditar, sFuc);
                if ( content != null ) {
                    bndr=makeQueryDeleteVenta(daoEditar, sFuc);
                    String selection = bndr.getString("selection");
                    ArrayList<String> alArgs = bndr.getStringArrayList("args");
                    // The deleted row count isn't checked, so a sale with no earlier row is simply
                    // inserted.
                    if (alArgs.isEmpty()) db.delete(VentasDAO.TABLE_NAME, selection, null);
                    else {
                        String[] args = alArgs.toArray(new String[alArgs.size()]);
                        db.delete(VentasDAO.TABLE_NAME, selection, args);
                    }
                    if (db.insert(VentasDAO.TABLE_NAME, null, content) == -1) {
                        respBE = new BackupException(BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO);
                    }
                }
            } else {
                respBE = new BackupException("Faltan par\u00e1metros", BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
            }
        } catch (SQLiteException e) {
            Log.d("", "" +e.getMessage());
            respBE = new BackupException(e, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (NullPointerException e) {
            Log.d("", "" +e.getMessage());
            respBE = new BackupException(e, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } catch (Exception e) {
            Log.d("", "" +e.getMessage());
            respBE = new BackupException(e, BackupErrorType.STATUS_KO_BKP_ERROR_INDETERMINADO.getErrCode());
        } finally {
            cerrarConector();
        }
        return respBE;

    }

    /**
     * Overwrites the listed columns on every row with the sale's idVenta, across all fucs;
     * flagLogica and serialProds keep their stored values. Returns the updated row count, or -1
     * when an exception is caught, for example for a null sale or a null fechaVenta.
     */
    public int update(Ventas daoEditar)  {
        // Actualizacion de registro
        int status = -1;

        try {
            ContentValues content = new ContentValues();
            content.put(IDVENTA, daoEditar.getIdVenta());
            content.put(FUC, daoEditar.getFuc());
            content.put(PART, daoEditar.getPart());
            content.put(TERMINAL, daoEditar.getTerminal());
            content.put(ORDER, daoEditar.getOrder());
            content.put(TIPO, daoEditar.getTipo());
            content.put(FECHAVENTA, daoEditar.getFechaVenta().toString());
            content.put(ESTADO, daoEditar.getEstado());
            content.put(SISTEMA_PROCESA, daoEditar.getSistema_procesa());
            content.put(MONEDA, daoEditar.getMoneda());
            content.put(IMPORTE_INICIAL, daoEditar.getImporte_inicial());
            content.put(IMPORTE_SINIVA, daoEditar.getImporte_sinIva());
            content.put(DESCUENTO, daoEditar.getDescuento());
            content.put(IMPORTE_PROPINA, daoEditar.getImporte_propina());
            content.put(IMPORTE_FINAL, daoEditar.getImporte_final());
            content.put(IPOPERACION, daoEditar.getIpOperacion());
            content.put(LATITUD, daoEditar.getLatitud());
            content.put(LONGITUD, daoEditar.getLongitud());

            db = openHelper.getWritableDatabase(); //Si el db no existe, lo intenta crear.
            status = db.update(VentasDAO.TABLE_NAME, content, "idVenta = " + daoEditar.getIdVenta(), null);

        } catch (NullPointerException e) {
            Log.d("", "" +e.getMessage());
        } catch (Exception e) {
            Log.d("", "" +e.getMessage());
        } finally {
            cerrarConector();
        }
        return status;
    }

}
