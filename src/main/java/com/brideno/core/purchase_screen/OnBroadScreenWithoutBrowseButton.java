package com.brideno.core.purchase_screen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Purchase option screen for one locked item, without the Browse button. It does not listen for
 * the unlock broadcast: FullScreenPurchaseScreen.exit closes it after a purchase.
 */
public class OnBroadScreenWithoutBrowseButton extends BasePurchaseFragment {

    public static Fragment newInstance(String tabItemId) {
        Bundle bundle = new Bundle();
        // BROADCAST true with WELCOME false gives this variant: no Browse button and no
        // unlock-broadcast listener.
        bundle.putBoolean(BROADCAST, true);
        bundle.putBoolean(WELCOME, false);
        // The locked item this screen is for.
        bundle.putString(TABITEM_ID, tabItemId);
        OnBroadScreenWithoutBrowseButton fragment = new OnBroadScreenWithoutBrowseButton();
        fragment.setArguments(bundle);
        return fragment;
    }
}
