/*
 * Shows a purchase screen for the full-version product and drives in-app billing through
 * IabHelper. onStart creates the helper and starts setup, and the setup callback queries
 * inventory, which sets the static mIsPremium from ownership of ITEM_SKU. The purchase button
 * launches the flow, and Play's reply reaches mPurchaseFinishedListener through onActivityResult
 * and the helper. That listener records a Transaction with TransactionManager and closes the
 * screen; onDestroy disposes the helper.
 */
package knitting.chart.maker;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.Date;

import knitting.chart.purchase.Transaction;
import knitting.chart.purchase.TransactionManager;

public class InAppBillingActivity extends Activity {

	/**
	 * Public and static, so other classes can reach the two panels; each onCreate replaces them
	 * and shows the promo panel first.
	 */
	public static LinearLayout promoLl;
	public static LinearLayout doneLl;

	/**
	 * Static premium flag. It is reset to false in onCreate and set by the inventory query, by a
	 * matching purchase, or by isPurchase.
	 */
	public static boolean mIsPremium = false;

	IabHelper mHelper;

	/**
	 * The log tag is the product id itself, and the purchase listener compares the returned SKU
	 * against it.
	 */
	private static final String TAG = Constants.ITEM_SKU;

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			// On failure the purchase is not inspected. Only a purchase whose SKU equals ITEM_SKU
			// is recorded; any other SKU is ignored.
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				return;
			} else if (purchase.getSku().compareTo(TAG) == 0) {

				mIsPremium = true;

				// State 0 maps to PURCHASED and 1 to CANCELLED. Any other value leaves stat null,
				// and the transaction is stored with a null state.
				Transaction.PurchaseState stat = null;
				try {
					if (purchase.getPurchaseState() == 0)
						stat = Transaction.PurchaseState.PURCHASED;
					else if (purchase.getPurchaseState() == 1)
						stat = Transaction.PurchaseState.CANCELLED;

					Transaction trans = new Transaction("", TAG,
							getPackageName(), stat, "", new Date().getTime(),
							"");
					
					TransactionManager.addTransaction(
							InAppBillingActivity.this, trans);
					
					boolean isP = isPurchase();
					
					if (isP) {					
						InAppBillingActivity.this.finish();
					} else
						Toast.makeText(getApplicationContext(),
								"Not Purchased", 2000).show();


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Ownership of ITEM_SKU in the queried inventory decides premium status, replacing the
			// false set in onCreate.
			mIsPremium = inventory.hasPurchase(Constants.ITEM_SKU);
			Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	protected ConnectivityManager connectivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);

		promoLl = (LinearLayout) findViewById(R.id.purchasePromoLinearLayout);
		doneLl = (LinearLayout) findViewById(R.id.purchaseDoneLinearLayout);

		doneLl.setVisibility(View.GONE);
		promoLl.setVisibility(View.VISIBLE);

		mIsPremium = false;

		Button notNowBtn = (Button) findViewById(R.id.notNowButtonId);
		
		notNowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 finish();
				
			}
		});
		
		Button purchaseBtn = (Button) findViewById(R.id.purcahseButtonId);
		purchaseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The helper keeps request code 1000 and matches it in handleActivityResult
					// when Play replies, which then calls mPurchaseFinishedListener.
					mHelper.launchPurchaseFlow(InAppBillingActivity.this,
							Constants.ITEM_SKU, 1000, mPurchaseFinishedListener,
							"mypurchasetoken");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		Button purchaseDoneBtn = (Button) findViewById(R.id.purchaseDoneButtonId);
		purchaseDoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			result.isSuccess();
		}
	};

	
	
	
	@Override
	protected void onStart() {
		super.onStart();

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		Log.d(TAG, "Starting IAB setup.");

		// Setup finishes asynchronously. The inventory query is tried even when setup fails, and
		// any exception it throws becomes a toast asking the user to sign in.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				}
				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Please Sign in with PlayStore Account", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	
	/**
	 * Returns the current mIsPremium and refreshes it from TransactionManager only when the stored
	 * transactions report ITEM_SKU as purchased. A negative check leaves the flag as it was.
	 */
	private boolean isPurchase() {		
		if(TransactionManager.isPurchased(this, Constants.ITEM_SKU)) {
			System.out.println("if isPurchased....");
			mIsPremium = TransactionManager.isPurchased(this, Constants.ITEM_SKU);
			
		}
		return mIsPremium;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// dispose releases the helper's billing service connection, and nulling the field prevents
		// later use after destruction.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;

	}

}
