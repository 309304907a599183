package com.brideno.helper;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.Utilities;
import com.brideno.refactor.billing.BillingHandler;

/**
 * Signs the user out of the app's account
 */
public class SignOutHandler {

	/**
	 * Forgets what signing in stored (customer e-mail and id, access token, user name, password),
	 * drops the purchases known only through the account, and tells the screens to lock again what
	 * is no longer owned
	 */
	public static void signOut() {
		Utilities.saveCustomerEmail("");
		Utilities.saveExternalCustomerID("");
		// Token, user name and password become "", the same value their getters return when
		// nothing was saved.
		SharedPreferences.saveAccessToken("");
		SharedPreferences.saveUserName(LVATabUtilities.context, "");
		SharedPreferences.storePassword(LVATabUtilities.context, "");

		// Purchases made elsewhere belong to the account; only the store purchases of this device
		// remain
		for (Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
			// The purchased flag is reset to what the store purchases alone say.
			product.setPurchased(product.getPurchasedGooglePlay());
		}
		// The flags are saved before the lock and browse broadcasts, so screens reacting to them
		// read the new state.
		Utilities.saveIAPPurchasedValues();
		Utilities.sendActionLockVideos();
		Utilities.sendActionRefreshBrowse();
	}
}
