/*
 * Runs a whole purchase inside onCreate. Subclasses supply only storeName, which is both the
 * billing key and part of the failure message. A paid purchase sets the shared flag in G and
 * pushes it to the products screen, and either outcome ends with finish.
 */
package ir.drararia.Purchase;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import ir.drararia.SmartQuranStudent.Activities.MahsulatActivity;
import ir.drararia.SmartQuranStudent.G;
import standin.StoreBilling;

/**
 * Buys the premium through one store's billing. Paid: the app becomes premium as
 * PurchaseDrarariaActivity makes it; unpaid: the user is told so and nothing is stored. Either way
 * the screen closes.
 */
public abstract class PurchaseStoreActivity extends Activity {

	/** The store's name in the billing service and in the messages. */
	protected abstract String storeName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The purchase is made on the main thread during onCreate, and its boolean alone picks the
		// branch.
		if (StoreBilling.purchase(storeName())) {
			G.mIsPremium = true;
			// A static call, so the products screen follows the flag just set;
			// AppDriver.buyPremium builds MahsulatActivity before this runs.
			MahsulatActivity.updateUI(G.mIsPremium);
		} else {
			Toast.makeText(this, "خرید از " + storeName() + " انجام نشد", Toast.LENGTH_LONG).show();
		}
		// Reached on both branches, so the activity never keeps a screen of its own; the toast is
		// already queued before it closes.
		finish();
	}
}
