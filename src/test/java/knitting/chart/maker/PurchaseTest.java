package knitting.chart.maker;

import static org.junit.Assert.*;

import android.content.Context;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import knitting.chart.purchase.Transaction;
import knitting.chart.purchase.TransactionManager;

/** The purchase screen, and the transactions that the purchase check reads. */
public class PurchaseTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private InAppBillingActivity purchaseScreen() {
		return Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
	}

	@Test
	public void notNowClosesAndAnUnpaidFlowStoresNothing() {
		InAppBillingActivity screen = purchaseScreen();
		screen.findViewById(R.id.purcahseButtonId).performClick();
		assertFalse(screen.isFinishing());
		assertTrue(TransactionManager.getTransactions(context).isEmpty());
		screen.findViewById(R.id.notNowButtonId).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aReportedPurchaseOfTheSkuIsStoredAndOpensTheGatedJobs() {
		openEditor();
		buyFullVersion();
		assertTrue(TransactionManager.isPurchased(context, Constants.ITEM_SKU));
		assertEquals(Transaction.PurchaseState.PURCHASED, TransactionManager.getTransactions(context, Constants.ITEM_SKU).get(0).purchaseState);
		option(R.id.saveButtonId);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aPurchaseOfAnotherSkuIsNotStored() {
		InAppBillingActivity screen = purchaseScreen();
		IabHelper.reportPurchaseOf("some.other.item");
		screen.findViewById(R.id.purcahseButtonId).performClick();
		assertFalse(screen.isFinishing());
		assertTrue(TransactionManager.getTransactions(context).isEmpty());
	}

	@Test
	public void onlyAPurchasedTransactionOfTheSkuCounts() {
		TransactionManager.addTransaction(context, new Transaction("", Constants.ITEM_SKU, "knitting.chart.maker", Transaction.PurchaseState.CANCELLED, "", 1L, ""));
		TransactionManager.addTransaction(context, new Transaction("", "some.other.item", "knitting.chart.maker", Transaction.PurchaseState.PURCHASED, "", 2L, ""));
		assertFalse(TransactionManager.isPurchased(context, Constants.ITEM_SKU));
		assertEquals(2, TransactionManager.getTransactions(context).size());
		assertEquals(1, TransactionManager.getTransactions(context, Constants.ITEM_SKU).size());
		TransactionManager.addTransaction(context, new Transaction("", Constants.ITEM_SKU, "knitting.chart.maker", Transaction.PurchaseState.PURCHASED, "", 3L, ""));
		assertEquals(1, TransactionManager.countPurchases(context, Constants.ITEM_SKU));
	}
}
