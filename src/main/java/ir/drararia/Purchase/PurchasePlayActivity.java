/*
 * Supplies the store name that PurchaseStoreActivity buys through and also shows in its failure
 * toast.
 */
package ir.drararia.Purchase;

public class PurchasePlayActivity extends PurchaseStoreActivity {

	@Override
	protected String storeName() {
		return "گوگل پلی";
	}
}
