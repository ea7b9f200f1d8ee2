/*
 * Supplies the store name that PurchaseStoreActivity buys through and also shows in its failure
 * toast.
 */
package ir.drararia.Purchase;

public class PurchaseIranAppsActivity extends PurchaseStoreActivity {

	@Override
	protected String storeName() {
		return "ایران اپس";
	}
}
