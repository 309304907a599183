package com.brideno.core.purchase_screen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Sign-in / purchase option screen. It listens for the unlock broadcast, so it closes itself once
 * the user is logged in.
 */
public class OptionPurchaseFragment extends BasePurchaseFragment {

    public static OptionPurchaseFragment newInstance() {
        // The variant without the Browse button.
        return newInstance(false);
    }

    /**
     * The variant shown at launch, with the Browse button.
     */
    public static Fragment newInstanceForWelcome() {
        return newInstance(true);
    }

    private static OptionPurchaseFragment newInstance(boolean welcome) {
        Bundle bundle = new Bundle();
        // BROADCAST false keeps the unlock-broadcast listener. The true value is used by
        // OnBroadScreenWithoutBrowseButton.
        bundle.putBoolean(BROADCAST, false);
        // WELCOME true adds the Browse button.
        bundle.putBoolean(WELCOME, welcome);
        OptionPurchaseFragment fragment = new OptionPurchaseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
