/*
 * Stores locally recorded cash transactions in one SQLite table, keyed by the transaction time in
 * milliseconds. Each method opens the database through DatabaseHelper and keeps the handle in the
 * shared db field. Its finally block then closes it through closeConector, so no connection stays
 * open between calls. Errors are logged and turned into return values instead of being thrown: -1,
 * an empty list or an empty Transaction. Callers must check what they get back.
 */
package es.melvono.lorlavan.mPOS.movil.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import es.melvono.lorlavan.mPOS.movil.model.Transaction;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class TransactionDAO {


    public final String TAG = TransactionDAO.class.getName();
    public static final String TABLE_NAME = "CASH_TRANSACTIONS";
    public static final String DATE = "date";
    public static final String CONCEPT = "concept";
    public static final String AMOUNT = "amount";
    public static final String REFERENCE_CASH = "reference_cash";
    /**
     * Insert and update always write 2 here, whatever type the Transaction object holds.
     */
    public static final String TYPE = "type";       // 2 for cash transactions
    /**
     * Because date is the primary key, two transactions with the same millisecond timestamp cannot
     * both be stored. The read methods rely on this column order (date, concept, amount, type,
     * reference_cash) when they read cursor columns 0 to 4 by index. Adding or reordering columns
     * means updating every read method.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS CASH_TRANSACTIONS ( date INTEGER PRIMARY KEY," +
            "concept TEXT, amount TEXT, type INTEGER, reference_cash TEXT);";
    /**
     * Shared by every method and closed at the end of each one, so it only refers to an open
     * database while a method is running.
     */
    private SQLiteDatabase db = null;
    // el creador de nuestra BD
    private DatabaseHelper openHelper = null;
    private Context context = null;

    //// Constructor
    public TransactionDAO(Context context) {
        this.context = context;
        // SQLiteOpenHelper opens nothing on construction; the database file is created or opened
        // on the first getWritableDatabase call.
        this.openHelper = new DatabaseHelper(context);
    }

    //// Metodos CRUD

    public long insert(Transaction transaction) {
        // Stays -1 when an exception is caught; SQLiteDatabase.insert also returns -1 by itself
        // when the row is rejected, for example on a duplicate date key.
        long recordID = -1;
        try {
            ContentValues consEst = new ContentValues();
            // A null date makes getTime throw before the database is opened; the
            // NullPointerException branch logs it, and closeConector then finds no open handle.
            consEst.put(DATE, transaction.getFecha().getTime());
            consEst.put(CONCEPT, transaction.getConcepto());
            consEst.put(AMOUNT, transaction.getImporte());
            consEst.put(TYPE, 2);
            consEst.put(REFERENCE_CASH, transaction.getReferenceCash());
            db = openHelper.getWritableDatabase();
            recordID = db.insert(TABLE_NAME, null, consEst);
        } catch (NullPointerException ex) {
            Log.wtf(TAG, "" + (ex.getMessage() != null ? ex.getMessage() : "NullPointerException"));
        } catch (Exception ex) {
            Log.wtf(TAG, "" + (ex.getMessage() != null ? ex.getMessage() : "Exception"));
        } finally {
            closeConector();
        }
        return recordID;
    }


    public ArrayList<Transaction> getAll() {
        ArrayList<Transaction> resultRecords = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] args = null;
            db = openHelper.getWritableDatabase();
            // A null projection returns all columns in table order, which the index-based reads
            // below depend on; no ordering is requested, so rows come in whatever order SQLite
            // returns them.
            cursor = db.query(TABLE_NAME, null, null, args, null, null, null, null);

            // moveToFirst is false on an empty table, so an empty list is returned.
            if (cursor.moveToFirst()) {
                do {

                    Transaction transaction = new Transaction();
                    transaction.setFecha(new Date(cursor.getLong(0)));
                    transaction.setConcepto(cursor.getString(1));
                    transaction.setImporte(cursor.getString(2));
                    // The stored type is always 2, because insert and update write nothing else.
                    transaction.setTipo(cursor.getInt(3));
                    transaction.setReferenceCash(cursor.getString(4));

                    resultRecords.add(transaction);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException exception) {
            Log.e(TAG, "" + (exception.getMessage() != null ? exception.getMessage() : "SQLiteException"));
        } catch (NullPointerException exception) {
            Log.e(TAG, "" + (exception.getMessage() != null ? exception.getMessage() : "NullPointerException"));
        } finally {
            // The cursor is closed even when reading fails, and before closeConector closes the
            // database under it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeConector();
        }
        return resultRecords;
    }

    public ArrayList<Transaction> getAllByDates(long fInicio, long fFin) {
        ArrayList<Transaction> resultRecords = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] args = null;
            db = openHelper.getWritableDatabase();
            // Both bounds are inclusive and, like the date column, are epoch milliseconds. For
            // example, fInicio 1000 and fFin 2000 keep rows stored at 1000, 1500 and 2000 and drop
            // 2001.
            String sCondicion = DATE + "<=" + fFin + " AND " + DATE + ">=" + fInicio;
            cursor = db.query(TABLE_NAME, null, sCondicion, args, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {

                    Transaction transaction = new Transaction();
                    transaction.setFecha(new Date(cursor.getLong(0)));
                    transaction.setConcepto(cursor.getString(1));
                    transaction.setImporte(cursor.getString(2));
                    transaction.setTipo(cursor.getInt(3));
                    transaction.setReferenceCash(cursor.getString(4));

                    resultRecords.add(transaction);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException exception) {
            Log.e(TAG, "" + (exception.getMessage() != null ? exception.getMessage() : "SQLiteException"));
        } catch (NullPointerException exception) {
            Log.e(TAG, "" + (exception.getMessage() != null ? exception.getMessage() : "NullPointerException"));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeConector();
        }
        return resultRecords;
    }


    public Transaction getById(long nRecord) {
        // Created up front, so a missing row or a caught error returns a Transaction with no
        // fields set rather than null.
        Transaction transaction = new Transaction();
        Cursor cursor = null;
        try {

            db = openHelper.getWritableDatabase();
            String[] args = null;
            String sCondicion = DATE + "=" + nRecord;
            cursor = db.query(TABLE_NAME, null, sCondicion, args, null, null, null, null);
            // date is the primary key, so at most one row matches and the loop body runs at most
            // once.
            if (cursor.moveToFirst()) {
                do {
                    transaction.setFecha(new Date(cursor.getLong(0)));
                    transaction.setConcepto(cursor.getString(1));
                    transaction.setImporte(cursor.getString(2));
                    transaction.setTipo(cursor.getInt(3));
                    transaction.setReferenceCash(cursor.getString(4));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException exception) {
            Log.e(TAG, "" + (exception.getMessage() != null ? exception.getMessage() : "SQLiteException"));
        } catch (NullPointerException exception) {
            Log.e(TAG, "" + (exception.getMessage() != null ? exception.getMessage() : "NullPointerException"));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeConector();
        }
        return transaction;
    }


    public int update(Transaction transaction) {
        // Ends as the number of rows changed: 1 when a row with that date exists, 0 when none
        // does, and -1 after a caught exception.
        int recordID = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(DATE, transaction.getFecha().getTime());
            values.put(CONCEPT, transaction.getConcepto());
            values.put(AMOUNT, transaction.getImporte());
            values.put(TYPE, 2);
            values.put(REFERENCE_CASH, transaction.getReferenceCash());

            db = openHelper.getWritableDatabase();
            // The row is found by its own date, so update can change every other column but never
            // the key. Moving a transaction to another time needs a delete and a new insert.
            String sCondicion = DATE + "=" + transaction.getFecha().getTime();
            recordID = db.update(TABLE_NAME, values, sCondicion, null);

        } catch (NullPointerException ex) {
            Log.wtf(TAG, "" + (ex.getMessage() != null ? ex.getMessage() : "NullPointerException"));
        } catch (Exception ex) {
            Log.wtf(TAG, "" + (ex.getMessage() != null ? ex.getMessage() : "Exception"));
        } finally {
            closeConector();	//cerramos conector.
        }
        return recordID;
    }

    public long deleteAll() {
        // Returns 0 on success and -1 after a caught error; the number of deleted rows is not
        // reported.
        long recordID = 0;

        try {
            String[] args = null;
            String sCondicion = null;
            db = openHelper.getWritableDatabase();
            // A null where clause removes every row of the table.
            db.delete(TABLE_NAME, sCondicion, args);
            // Reset the autoincrement sequence entry of the table.
            db.execSQL("DELETE FROM sqlite_sequence WHERE NAME = ' " + TABLE_NAME + "';");
        } catch (SQLiteException ex) {
            Log.wtf(TAG, "" + (ex.getMessage() != null ? ex.getMessage() : "SQLiteException"));
            recordID = -1;
        } catch (NullPointerException ex) {
            Log.wtf(TAG, "" + (ex.getMessage() != null ? ex.getMessage() : "NullPointerException"));
            recordID = -1;
        } finally {
            //// cerramos conector.
            closeConector();
        }
        return recordID;
    }

    public int deleteById(long nRecord) {
        // Returns the number of rows removed, 0 when no row has that date, or -1 after a caught
        // exception.
        int recordID = -1;
        try {
            String whereClause = DATE + " = " + nRecord;
            String[] whereArgs = null;
            db = openHelper.getWritableDatabase();
            recordID = db.delete(TABLE_NAME, whereClause, whereArgs);
        } catch (SQLiteException ex) {
            Log.wtf(TAG, "" + (ex.getMessage() != null ? ex.getMessage() : "SQLiteException"));
        } catch (NullPointerException ex) {
            Log.wtf(TAG, "" + (ex.getMessage() != null ? ex.getMessage() : "NullPointerException"));
        } finally {
            closeConector();	//cerramos conector
        }
        return recordID;
    }

    // cierra el acceso a la BD
    private void closeConector() {
        // Cierre de la base de datos
        if (db != null && db.isOpen()) {
            // After this close, the next method call has to reopen the database through
            // openHelper.
            db.close();
        } else {
            // Reached when this instance never opened a handle or its handle is already closed,
            // for example when the try block failed before getWritableDatabase; the method only
            // logs.
            Log.wtf(TAG, "El conector es = null. No es normal");
        }
    }
}
