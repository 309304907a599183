package com.brideno.core.purchase_screen;

import android.os.Bundle;

import com.brideno.core.ItemToPurchase;
import com.brideno.core.Utilities;

/**
 * Sign-in form shown inside FullScreenPurchaseScreen. After a successful login it hands back to
 * the purchase screen instead of going back.
 */
public class SignInChildFragment extends BaseSignInFragment {

    private PurchaseScreenInterface purchaseListener;

    public static SignInChildFragment newInstanceCalledFromPurchase() {
        Bundle bundle = new Bundle();
        // The form sits inside FullScreenPurchaseScreen, so its background is not blurred. There
        // is no go-back flag, so the listener hands control back instead.
        bundle.putBoolean(NOT_BLUR_BACKGROUND, true);
        SignInChildFragment fragment = new SignInChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(PurchaseScreenInterface listener) {
        this.purchaseListener = listener;
    }

    /**
     * When the login gave access to the item being purchased the purchase screen closes;
     * otherwise it is reloaded so the signed-in user can buy.
     */
    @Override
    protected void loginSuccessHandler() {
        // The base handling runs first, then the hand-off.
        super.loginSuccessHandler();
        // Without a listener only the base handling runs.
        if (purchaseListener == null) {
            return;
        }
        // With no item set, the screen is reloaded rather than closed.
        ItemToPurchase item = FullScreenPurchaseScreen.itemToPurchase;
        if (item != null && Utilities.isItemPurchased(item.getItemType(), item.getItemId())) {
            purchaseListener.returnToAppAfterPurchaseComplete();
        } else {
            purchaseListener.reloadCurrentScreen();
        }
    }
}
