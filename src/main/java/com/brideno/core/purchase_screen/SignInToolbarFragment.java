package com.brideno.core.purchase_screen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Sign-in form over a main tab that is locked until sign-in, placed below the main toolbar.
 */
public class SignInToolbarFragment extends BaseSignInFragment {

    public static Fragment newInstanceToolbarInTab() {
        Bundle bundle = new Bundle();
        // PURCHASE_IN_TAB keeps the form inside the tab, below the toolbar, and the tab behind it
        // is not blurred.
        bundle.putBoolean(PURCHASE_IN_TAB, true);
        bundle.putBoolean(NOT_BLUR_BACKGROUND, true);
        SignInToolbarFragment fragment = new SignInToolbarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
