package com.brideno.core.purchase_screen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Sign-in required before watching a video; goes back to the previous screen after a successful
 * login.
 */
public class SignInBeforeWatchVideo extends BaseSignInFragment {

    public static Fragment newInstanceBackToScreenWhenSuccessAPI() {
        Bundle bundle = new Bundle();
        // Same flag as FullScreenLoginFragment, but there is no listener to fade back in.
        bundle.putBoolean(BACK_TO_PREVIOUS_SCREEN_SUCCESS_API, true);
        SignInBeforeWatchVideo fragment = new SignInBeforeWatchVideo();
        fragment.setArguments(bundle);
        return fragment;
    }
}
