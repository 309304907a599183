/*
 * Creates sign-in fragments for use inside a tab, passing the purchase_in_tab and
 * not_blur_background flags as true in their arguments.
 */
package com.brideno.core.purchase_screen;

import android.os.Bundle;

public class SignInScreen extends BaseSignInFragment {
    public static SignInScreen newInstanceInTab(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("purchase_in_tab",true);
        bundle.putBoolean("not_blur_background",true);
        SignInScreen signInTabFragment = new SignInScreen();
        signInTabFragment.setArguments(bundle);
        return signInTabFragment;
    }
}
