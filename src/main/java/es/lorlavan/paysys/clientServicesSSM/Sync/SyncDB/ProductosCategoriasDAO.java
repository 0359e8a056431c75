/*
 * Stores product-to-category links in the ProductosCategorias table, with each row tying an
 * idProducto and an idCategoria to a fuc text value. Most public methods open the database through
 * the shared SyncDBHelper, run one statement or query, and close it again through cerrarConector
 * in a finally block. syncToDaoForIdproductoWithIdcategorias and getCategoriasForProducto instead
 * use whatever connection the db field already holds and leave it open. They therefore need a DAO
 * built with an open database, and they must not be called after a method that closes it. Failures
 * are caught and logged rather than thrown, and several methods return -1 or null to signal them.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;

import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.ProductosCategorias;

import java.util.ArrayList;
import java.util.List;

public class ProductosCategoriasDAO {
	private Context context;
	
	/**
	 * Connection shared by all methods; each self-opening method reassigns it and cerrarConector
	 * closes it again.
	 */
	private SQLiteDatabase db        = null;
	private SyncDBHelper openHelper  = null;
	
	public static final String TABLE_NAME 		= "ProductosCategorias";
	public static final String IDPRODUCTO		= "idProducto";
	public static final String IDCATEGORIA		= "idCategoria";
	public static final String FUC				= "fuc";
	
	private Boolean insertado = false;

	/**
	 * This column order fixes the cursor indexes used below: 0 is INDAUTO, 1 is idProducto, 2 is
	 * idCategoria and 3 is fuc. Queries with a null column list or SELECT * return all columns in
	 * this table order.
	 */
	public static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS ProductosCategorias " + 
			"( " +
			"INDAUTO INTEGER PRIMARY KEY AUTOINCREMENT, " +
			IDPRODUCTO 	+" INTEGER," +
			IDCATEGORIA 	+" INTEGER," +			
			FUC + " TEXT" +
			"); ";

	public ProductosCategoriasDAO(Context ctx) {
		this.context = ctx;
		openHelper = new SyncDBHelper(context);
	}
	
	/**
	 * Use this constructor with an already open database for the two methods that do not open
	 * their own connection.
	 */
	public ProductosCategoriasDAO(Context ctx, SyncDBHelper openHelper, SQLiteDatabase db) {
		this.context = ctx;
		this.openHelper = openHelper;
		this.db = db;
	}

	/**
	 * Builds the filter for one product within one fuc: the selection "fuc=? and idProducto=?"
	 * with args in the same order. For example, idproducto 7 and serialpos "S1" give ["S1", "7"].
	 * A null idproducto throws at intValue, and the caller's catch logs it.
	 */
	private Bundle makeQueryDeleteAllForIdproducto(Integer idproducto, String serialpos) {
        Bundle b = new Bundle();

        StringBuilder selSQL   = new StringBuilder( "" );
        ArrayList<String> args = new ArrayList<String>();
        
        selSQL.append( FUC ); 			selSQL.append("=?");			args.add(serialpos);
        selSQL.append(" and "); 		selSQL.append( IDPRODUCTO ); 	selSQL.append("=?");			args.add(String.valueOf(idproducto.intValue()));

        if (selSQL.toString().isEmpty()) {
        	b.putString( "selection", null );
        }
        else {
        	b.putString( "selection", selSQL.toString() );
            Log.i("PaysysLib", selSQL.toString());
        }
        
        b.putStringArrayList("args", args);
        return b;
	}
		
	/**
	 * Same filter as the delete helper, used here to read the categories of one product within one
	 * fuc.
	 */
	private Bundle makeQuerySelectCategoriasForProducto(Integer idproducto, String serialpos) {
        Bundle b = new Bundle();
        
        StringBuilder selSQL   = new StringBuilder( "" );
        ArrayList<String> args = new ArrayList<String>();
        
        selSQL.append( FUC ); 			selSQL.append("=?");			args.add(serialpos);
        selSQL.append(" and "); 		selSQL.append( IDPRODUCTO ); 	selSQL.append("=?");			args.add(String.valueOf(idproducto.intValue()));

        if (selSQL.toString().isEmpty()) {
        	b.putString( "selection", null );
        }
        else {
        	b.putString( "selection", selSQL.toString() );
            Log.i("PaysysLib", selSQL.toString());
        }
        
        b.putStringArrayList("args", args);
        
        return b;
	}
	
	/**
	 * Returns null if any put fails; the sync loop then skips that category instead of aborting.
	 */
	private ContentValues makeContentInsertProductoCate(Integer idproducto, Integer idcategoria, String serialpos) {
        ContentValues cv = new ContentValues();

        try {
        	cv.put(IDPRODUCTO, 			idproducto); 
        	cv.put(IDCATEGORIA, 		idcategoria); 
        	cv.put(FUC, 				serialpos); 
        }
        catch (Exception e) {
        	return null;
        }
        
        return cv;
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails; a
	 * swallowed exception also leaves -1.
	 */
	public int insert(ProductosCategorias app) {
		int idretorno = -1;
		
		try {
		    db = openHelper.getWritableDatabase();
			ContentValues cv = null;
		    if(db != null) {
		    	cv = new ContentValues();
		        cv.put(IDPRODUCTO, 			app.getIdProducto());
		    	cv.put(IDCATEGORIA, 		app.getIdCategoria());

		    	idretorno = (int) db.insert(TABLE_NAME, null, cv);
		    }
		}
		catch (Exception be) {
		
		}
		finally {
			cerrarConector();
		}

		return idretorno;
	}

	public int update(ProductosCategorias app) {
		String retorno = null;
		
		int result = -1;
		
		try {
		    ContentValues cv = new ContentValues();
		    cv.put(IDPRODUCTO, 			app.getIdProducto());
	    	cv.put(IDCATEGORIA, 		app.getIdCategoria());
	    	
		    // The where clause matches the exact product and category pair held by app.
		    String where = IDPRODUCTO + " = " + app.getIdProducto() + " and " + IDCATEGORIA + "=" + app.getIdCategoria() ;

		    db = openHelper.getWritableDatabase();
		    result = (int) db.update(TABLE_NAME, cv, where, null);
			}
			catch (NullPointerException be) {
				retorno = "" + be.getMessage();
			}
			catch (Exception be) {
				retorno = "" + be.getMessage();
			}
		finally {
			cerrarConector();
		}
		
		if (retorno != null) Log.wtf("", retorno);

		// Number of rows updated, or -1 when an exception was caught before the update finished.
		return result; 
	}

	/**
	 * Replaces the category set of one product for one fuc: it deletes every matching row, then
	 * inserts one row for each id in idcategorias. It neither opens nor closes db, and errors are
	 * logged, not thrown.
	 */
	public void syncToDaoForIdproductoWithIdcategorias(Integer idproducto, List<Integer> idcategorias, String serialpos) {
		// Borrar las categorías del producto para ese fuc y volver a insertar las recibidas
		StringBuilder retorno = null;
		try {
			Bundle bundle = makeQueryDeleteAllForIdproducto(idproducto, serialpos);

			String query = bundle.getString("selection");
			ArrayList<String> args = bundle.getStringArrayList("args");
				
			if (args.isEmpty()) {
				db.delete(TABLE_NAME, query, null);
			}
			else {
				String[] _args = args.toArray(new String[args.size()]);
				db.delete(TABLE_NAME, query, _args);
			}
			// Returning here still leaves the old rows deleted, so an empty list clears the
			// product's categories for that fuc.
			if (idcategorias.isEmpty()) return;

			for (int b=0; b<idcategorias.size(); b++) {
				ContentValues cv = makeContentInsertProductoCate(idproducto, idcategorias.get(b), serialpos);

				if (cv == null) continue;
				
				db.insert(TABLE_NAME, null, cv);
			}
		}
		catch (SQLiteException sqle) {
			retorno = new StringBuilder().append("").append(sqle.getMessage());
		}
		catch (NullPointerException npe) {
			retorno = new StringBuilder().append("").append(npe.getMessage());
		}
		catch (Exception e) {
			retorno = new StringBuilder().append("").append(e.getMessage());
		}
		
		if (retorno != null) Log.wtf("", retorno.toString());
	}

	/**
	 * Returns the idCategoria values of one product within one fuc, sorted by idCategoria. The
	 * result is an empty list when no row matches, and null if the query failed before the list
	 * was created. Like the sync method, it uses db without opening or closing it.
	 */
	public List<Integer> getCategoriasForProducto(Integer idproducto, String serialpos) {
		List<Integer> categorias = null;
		Cursor cursor = null;

		try {
			Bundle bundle = makeQuerySelectCategoriasForProducto(idproducto, serialpos);

			String query = bundle.getString("selection");
			ArrayList<String> args = bundle.getStringArrayList("args");
				
			if (args.isEmpty()) {
				cursor = db.query(TABLE_NAME, null, query, null, null, null, IDCATEGORIA);
			}
			else {
				String[] _args = args.toArray(new String[args.size()]);
				cursor = db.query(TABLE_NAME, null, query, _args, null, null, IDCATEGORIA);
			}
	        
	        if (cursor == null) return categorias;
		    
		    if (cursor.getCount() == 0) {	
		        categorias  = new ArrayList<Integer>();
		    }
		    else {
		        categorias  = new ArrayList<Integer>();
		        
		        if (cursor.moveToFirst()) {		    	
		            do { 		
		            	// Index 2 is idCategoria, given the CREATE_TABLE column order.
		            	Integer idcate = cursor.getInt(2);
		                categorias.add(idcate);

		        	} while (cursor.moveToNext());
		        }
		    }
		} 
		catch (SQLiteException sqle) {
			Log.wtf("", "" + sqle.getMessage());
		}
		catch (NullPointerException npe) {
			Log.wtf("", "" + npe.getMessage());
		}
		catch (Exception e) {
			Log.wtf("", "" + e.getMessage());
		}
		
		// The cursor is closed after the catches, so it is released on both the success and the
		// failure paths; the connection stays open.
		if (cursor != null) cursor.close();

		return categorias;		    
	}
	
	public int deleteById(int idproducto, int idcategoria) {
		String retorno = null;

		try {
		    db = openHelper.getWritableDatabase();
		    // Returns the number of rows deleted; the finally block still closes the connection
		    // after this value is computed.
		    return db.delete(TABLE_NAME, IDPRODUCTO + " = " + idproducto + " and " + IDCATEGORIA + "=" + idcategoria, null);
		}
		catch (SQLiteException be) {
			retorno = "" + be.getMessage();
		}
		catch (NullPointerException be) {
			retorno = "" + be.getMessage();
		}
		finally {
			cerrarConector();
		}

		if (retorno != null) Log.wtf("", retorno);

		return -1;
	}

	public int deleteAll() {
		String retorno = null;
		
		try {
		    db = openHelper.getWritableDatabase();
		    db.delete(TABLE_NAME, null, null);
		    db.execSQL("DELETE FROM " + TABLE_NAME + ";");
		    // 0 signals success; the -1 below signals a caught SQLite or null-pointer failure.
		    return 0;
		}
		catch (SQLiteException be) {
			retorno = "" + be.getMessage();
		}
		catch (NullPointerException be) {
			retorno = "" + be.getMessage();
		}
		finally {
			cerrarConector();
		}

		if (retorno != null) Log.wtf("", retorno);
		
		return -1;
	}
	
	/**
	 * If several rows share the pair, the loop keeps the last one; the result is null when none
	 * match.
	 */
	public ProductosCategorias getById(int idproducto, int idcategoria) {
		ProductosCategorias unapp = null;
		
		Cursor c = null;
		
		try {
		    db = openHelper.getReadableDatabase();
		    String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + IDPRODUCTO + "=" + idproducto + " and " + IDCATEGORIA + "=" + idcategoria ;
	    	c = db.rawQuery(query, null);
		    if (c.moveToFirst()) {		    	
		        do { 		    	
		        	// Passes column 2 (idCategoria) first and column 1 (idProducto) second.
		        	unapp = new ProductosCategorias(c.getInt(2), c.getInt(1));
		        } while (c.moveToNext());
		    }
		}
		catch (Exception be) {
			Log.e("", "" + be.getMessage());
		}
		finally {
			c.close();
			cerrarConector();
		}
		
		return unapp;
	}

	/**
	 * Returns every row, each built the same way as in getById; the list stays empty when the
	 * table is empty or the query fails before any row is read.
	 */
	public List<ProductosCategorias> getAll() {
		List<ProductosCategorias> categorias  = new ArrayList<ProductosCategorias>();
		Cursor c = null;
		try {
			db = openHelper.getReadableDatabase();
			c = db.query(TABLE_NAME, null, null, null, null, null, null, null);
	        if (c.moveToFirst()) {		    	
	            do { 		    	
	            	ProductosCategorias elem = new ProductosCategorias(c.getInt(2), c.getInt(1));
	                categorias.add(elem);
	        	} while (c.moveToNext());
	        }
		}
		catch (Exception be) {
			Log.e("", "" + be.getMessage());
		}
		finally {
			c.close();
			cerrarConector();
		}
		return categorias;		    
	}

	/**
	 * Matches rows by idProducto alone, across all fuc values.
	 */
	public List<Integer> getCategoriasByIdProd(int idprod) {
		List<Integer> categorias  = new ArrayList<Integer>();
		Cursor c = null;
		try {
			db = openHelper.getReadableDatabase();
			String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + IDPRODUCTO + "=" + idprod;
			c = db.rawQuery(query, null);
			if (c.moveToFirst()) {		    	
	            do { 		    	
	            	Integer elem = c.getInt(1);
	                categorias.add(elem);
	        	} while (c.moveToNext());
	        }
		}
		catch (Exception e) {
			Log.e("", "" + e.getMessage());
		}
		finally {
			c.close();
			cerrarConector();
		}
		
		return categorias;
	}
	
	/**
	 * Closes the shared connection only while it is still open; a null or already closed db is
	 * logged instead.
	 */
	private void cerrarConector() {
		if (db != null && db.isOpen()) db.close();
		else Log.wtf("", "El conector es = null. No es normal");
	}
	
}
