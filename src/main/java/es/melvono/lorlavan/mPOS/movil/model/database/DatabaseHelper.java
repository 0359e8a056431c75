/*
 * Opens the app's SQLite database at version 1. When the file is first created, it runs the schema
 * for the transaction table held in TransactionDAO.
 */
package es.melvono.lorlavan.mPOS.movil.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

@SuppressWarnings("WeakerAccess")
public class DatabaseHelper extends SQLiteOpenHelper {

	public final String TAG = DatabaseHelper.class.getName();
	public static final String DATABASE_NAME = "MPos20Mobile";
	public static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			db.execSQL(TransactionDAO.CREATE_TABLE);
		} catch (SQLiteException e) {
			// Creation errors are only logged, so the database can end up without the table; later
			// DAO calls then fail and log the failure there.
			Log.wtf(TAG, "Error al crear BD: " + (e.getMessage() != null ? e.getMessage() : "SQLiteException"));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
