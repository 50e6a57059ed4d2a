/*
 * Keeps purchase transactions in a local SQLite table and hands them back as cursors. The
 * constructor opens the writable database at once, and the inner helper creates the table on first
 * use. insert writes one Transaction per row. The query overloads filter by nothing, by product
 * id, or by product id and state, and createTransaction rebuilds a Transaction from a cursor's
 * current row.
 */
package knitting.chart.purchase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own store of purchase transactions. The queries match the item's SKU, which a
 * Transaction holds as its productId.
 */
public class BillingDB {
    private static final String DB_NAME = "billing.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "purchases";
    /**
     * This order drives the CREATE statement, the insert and the positions createTransaction
     * reads, so it must stay the same in all three.
     */
    private static final String[] COLUMNS = { "order_id", "product_id", "package_name", "state",
            "notification_id", "purchase_time", "developer_payload" };

    private SQLiteDatabase db;
    private DatabaseHelper helper;

    public BillingDB(Context context) {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void insert(Transaction transaction) {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[0], transaction.orderId);
        values.put(COLUMNS[1], transaction.productId);
        values.put(COLUMNS[2], transaction.packageName);
        // The state is stored as its ordinal: PURCHASED as 0, CANCELLED as 1.
        values.put(COLUMNS[3], transaction.purchaseState.ordinal());
        values.put(COLUMNS[4], transaction.notificationId);
        values.put(COLUMNS[5], transaction.purchaseTime);
        values.put(COLUMNS[6], transaction.developerPayload);
        db.insert(TABLE, null, values);
    }

    public Cursor queryTransactions() {
        return db.query(TABLE, COLUMNS, null, null, null, null, null);
    }

    public Cursor queryTransactions(String productId) {
        return db.query(TABLE, COLUMNS, COLUMNS[1] + " = ?", new String[] { productId }, null, null, null);
    }

    public Cursor queryTransactions(String productId, Transaction.PurchaseState state) {
        // The ordinal is bound as text, and SQLite applies the column's INTEGER affinity to it
        // before comparing.
        return db.query(TABLE, COLUMNS, COLUMNS[1] + " = ? AND " + COLUMNS[3] + " = ?",
                new String[] { productId, String.valueOf(state.ordinal()) }, null, null, null);
    }

    /**
     * Reads by column position, so the cursor must use the COLUMNS projection and already sit on a
     * row.
     */
    public static Transaction createTransaction(Cursor cursor) {
        return new Transaction(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                Transaction.PurchaseState.values()[cursor.getInt(3)], cursor.getString(4), cursor.getLong(5),
                cursor.getString(6));
    }

    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS[0] + " TEXT, "
                    + COLUMNS[1] + " TEXT, " + COLUMNS[2] + " TEXT, " + COLUMNS[3] + " INTEGER, " + COLUMNS[4]
                    + " TEXT, " + COLUMNS[5] + " INTEGER, " + COLUMNS[6] + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
