/*
 * Opens the SQLite database bkproductosredsys used by the sync layer, and on first open creates
 * the DataCategorias, DataProductos, ProductosCategorias and Ventas tables with their indexes.
 * SQLiteOpenHelper calls onCreate when no database exists, and onUpgrade when the stored version
 * is lower than DATABASE_VERSION. The onUpgrade here only logs and does not alter the schema.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SyncDBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with a lower
	 * version.
	 */
	public  static final int       DATABASE_VERSION = 4;
	public  static final String    DATABASE_NAME    = "bkproductosredsys";
	
	public  static String TAG                       = SyncDBHelper.class.getName();

	public SyncDBHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

    @Override 
    public void onCreate(SQLiteDatabase db){
        // The statements run in order inside one try, so an SQLiteException stops the remaining
        // ones and is only logged.
        try {
        	//=== DataCategorias
        	db.execSQL( "CREATE TABLE IF NOT EXISTS DataCategorias (INDAUTO INTEGER PRIMARY KEY AUTOINCREMENT, idCategoria INTEGER, nombre TEXT, descripcion TEXT, codIdioma INTEGER, ivaDef INTEGER, catPadre INTEGER, catDef INTEGER, flagLogica INTEGER, fuc TEXT)" );
        	db.execSQL( "CREATE UNIQUE INDEX primarykeyCategorias ON DataCategorias(INDAUTO)");
        	db.execSQL( "CREATE INDEX extrakeyCategorias ON DataCategorias(idCategoria)");

        	//=== DataProductos
        	db.execSQL( "CREATE TABLE IF NOT EXISTS DataProductos ( INDAUTO INTEGER PRIMARY KEY AUTOINCREMENT, idProducto INTEGER, fuc TEXT, nombre TEXT, descripcion TEXT, refProducto TEXT, idTipoMedida INTEGER, importe DOUBLE, codMoneda INTEGER, codIdioma INTEGER, impOferta DOUBLE, porcentDescuento DOUBLE, pais INTEGER, iva INTEGER, urlImagen TEXT, img64 TEXT, flagLogica INTEGER, idCategoria INTEGER, idCategoriaNew INTEGER); " );
        	db.execSQL( "CREATE UNIQUE INDEX primarykeyProductos ON DataProductos(INDAUTO)");
        	db.execSQL( "CREATE INDEX extrakeyProductos ON DataProductos(idProducto)");
        	// The ProductosCategorias schema comes from the DAO's CREATE_TABLE, so the table and
        	// the DAO's cursor indexes share one column order.
        	db.execSQL( ProductosCategoriasDAO.CREATE_TABLE );
        	
        	//=== Ventas
        	db.execSQL( "CREATE TABLE IF NOT EXISTS Ventas (INDAUTO INTEGER PRIMARY KEY AUTOINCREMENT, fuc TEXT, idVenta INTEGER,part INTEGER, terminal INTEGER, orden TEXT, tipo INTEGER, fechaVenta TIMESTAMP, estado TEXT, sistema_procesa TEXT    , moneda INTEGER, importe_inicial DOUBLE, importe_sinIva DOUBLE, descuento DOUBLE, importe_propina DOUBLE, importe_final DOUBLE, ipOperacion TEXT, latitud DOUBLE, longitud DOUBLE, flagLogica INTEGER, serialProds TEXT);" );
        	db.execSQL( "CREATE UNIQUE INDEX primarykeyVentas ON Ventas(INDAUTO)");
        	db.execSQL( "CREATE INDEX extrakeyVentas ON Ventas(idVenta)");
        	db.execSQL( "CREATE INDEX tstampkeyVentas ON Ventas(fechaVenta)");

            Log.wtf( TAG, "Creada correctamente BBDD: " + DATABASE_NAME );
        }
        catch (SQLiteException ex) {
        	Log.wtf( TAG, "Error al crear BBDD: " + DATABASE_NAME );
        }
	 }

	/**
	 * An upgrade from 3 to 4 takes the second branch. An upgrade from 1 to 4 matches neither
	 * branch, because the first needs versionNueva to be exactly 2 and the second needs
	 * versionAnterior to be at least 2.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		//=== De versión-1 a versión-2
		if ( (versionAnterior == 1) && (versionNueva == 2) ) {
			try {
				Log.wtf( TAG, "BBDD actualizada correctamente a versi\u00f3n-2" );
			}
            catch (SQLiteException ex) {
            	Log.wtf( TAG, "Error BBDD al actualizar a versi\u00f3n-2 :" + ex.getMessage() );
            }
		}
		//=== Desde versión-2 o posterior a versión-3 o posterior
		else if ( (versionAnterior >= 2) && (versionNueva >= 3) ) {
			try {
				Log.wtf( TAG, "BBDD actualizada correctamente a versi\u00f3n-3" );
			}
            catch (SQLiteException ex) {
            	Log.wtf( TAG, "Error BBDD al actualizar a versi\u00f3n-3 :" + ex.getMessage() );
            }
		}
	}
}
