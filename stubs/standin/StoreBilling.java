/*
 * Stand-in for the stores' in-app billing (Bazaar, Myket, IranApps, Google Play), which can't be
 * had here: every purchase is answered unpaid. Only a test's own call to setPaidForTest changes
 * that; no code of the app calls it.
 */
package standin;

import java.util.HashSet;
import java.util.Set;

public class StoreBilling {
	private static final Set<String> paidStores = new HashSet<>();

	/** Whether the store reports the premium purchase as paid. */
	public static boolean purchase(String store) {
		return paidStores.contains(store);
	}

	public static void setPaidForTest(String store, boolean paid) {
		if (paid)
			paidStores.add(store);
		else
			paidStores.remove(store);
	}
}
