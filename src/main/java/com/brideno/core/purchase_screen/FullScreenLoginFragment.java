package com.brideno.core.purchase_screen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Full-screen sign-in that goes back to the previous screen after a successful login.
 */
public class FullScreenLoginFragment extends BaseSignInFragment {

    /**
     * @param listener faded back in when this screen closes; may be null
     */
    public static Fragment newInstanceBackToScreenWhenSuccessAPI(AnimationInterface listener) {
        Bundle bundle = new Bundle();
        // This flag sends the sign-in back to the previous screen after a successful login.
        bundle.putBoolean(BACK_TO_PREVIOUS_SCREEN_SUCCESS_API, true);
        FullScreenLoginFragment fragment = new FullScreenLoginFragment();
        fragment.setArguments(bundle);
        // The listener is set on the instance and is not part of the arguments bundle.
        fragment.setListener(listener);
        return fragment;
    }
}
