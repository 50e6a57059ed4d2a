/*
 * Records and looks up billing transactions through BillingDB. Each public method opens a new
 * BillingDB, does one insert or query, and closes it again. All of them are static synchronized,
 * so calls on the class run one at a time. Query cursors are turned into Transaction objects with
 * BillingDB.createTransaction.
 */
package knitting.chart.purchase;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class TransactionManager {
    public static synchronized void addTransaction(Context context, Transaction transaction) {
        final BillingDB db = new BillingDB(context);
        db.insert(transaction);
        db.close();
    }

    public static synchronized boolean isPurchased(Context context, String orderId) {
        return countPurchases(context, orderId) > 0;
    }

    /**
     * Counts only the rows for this order id whose state is PURCHASED. A null cursor counts as 0,
     * so isPurchased then returns false.
     */
    public static synchronized int countPurchases(Context context, String orderId) {
        final BillingDB db = new BillingDB(context);
        final Cursor c = db.queryTransactions(orderId,
                Transaction.PurchaseState.PURCHASED);
        int result = 0;
        if (c != null) {
            result = c.getCount();
            c.close();
        }
        db.close();
        return result;
    }

    public static synchronized List<Transaction> getTransactions(Context context) {
        BillingDB db = new BillingDB(context);
        Cursor c = db.queryTransactions();
        List<Transaction> transactions = cursorToList(c);
        db.close();
        return transactions;
    }


    /**
     * Closes the cursor itself and returns an empty list for a null cursor. The callers invoke it
     * before db.close(), so the rows are read while the database is still open.
     */
    private static List<Transaction> cursorToList(final Cursor c) {
        List<Transaction> transactions = new ArrayList<Transaction>();
        if (c != null) {
            while (c.moveToNext()) {
                Transaction t = BillingDB.createTransaction(c);
                transactions.add(t);
            }
            c.close();
            return transactions;
        } else return transactions;


    }

    public static synchronized List<Transaction> getTransactions(Context context, String orderId) {
        BillingDB db = new BillingDB(context);
        Cursor c = db.queryTransactions(orderId);
        List<Transaction> transactions = cursorToList(c);
        db.close();
        return transactions;

    }
}
