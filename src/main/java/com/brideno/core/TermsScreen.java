/*
 * Shows the CustomTermsOfUse app property as formatted HTML in a web view. The title and buttons
 * are localized and styled with the app's colours and fonts. The factory methods put the caller's
 * class name and the close-one flag in the fragment arguments, while the listener is kept only in
 * a field. Each button press reports back to the listener with that caller name, after any
 * navigation has been done.
 */
package com.brideno.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ListenerTermActions;
import com.brideno.helper.SharedPreferences;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.webview.FormatFontContentWeb;

/**
 * Full-screen custom terms of use with Accept and Decline. Accepting is recorded and closes this
 * screen. Declining closes it together with the screen that asked for it, except in the
 * close-one variant, where the terms stay open until accepted.
 */
public class TermsScreen extends LVAFragment {

    /**
     * Argument keys. Values stored under them survive the fragment being recreated, unlike the
     * listener field.
     */
    private static final String CALLER_CLASS_NAME = "callerClassName";
    private static final String CLOSE_ONE = "closeOne";
    private static final String TERMS_PROPERTY = "CustomTermsOfUse";

    /**
     * The listener is not part of the arguments. A fragment that the system recreates therefore
     * has a null listener, and both callbacks are skipped.
     */
    private ListenerTermActions listener;

    public static TermsScreen newInstance(ListenerTermActions listener, String callerClassName) {
        return newInstance(listener, callerClassName, false);
    }

    public static TermsScreen newInstanceCloseOne(ListenerTermActions listener, String callerClassName) {
        return newInstance(listener, callerClassName, true);
    }

    /**
     * Both public factories end up here and differ only in the closeOne flag.
     */
    private static TermsScreen newInstance(ListenerTermActions listener, String callerClassName, boolean closeOne) {
        Bundle args = new Bundle();
        args.putString(CALLER_CLASS_NAME, callerClassName);
        args.putBoolean(CLOSE_ONE, closeOne);
        TermsScreen fragment = new TermsScreen();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms, container, false);
        view.setBackgroundColor(GetPropertiesApp.getColorScheme());

        TextView title = view.findViewById(R.id.terms_title);
        title.setText(LVATabUtilities.getLocalizedString(getString(R.string.terms_of_service)));
        title.setTextColor(GetPropertiesApp.getColorText());
        FontHandler.setupFont(title, 4);

        WebView webView = view.findViewById(R.id.terms_web_view);
        webView.setBackgroundColor(GetPropertiesApp.getColorScheme());
        LVADetailsViewWebClient client = new LVADetailsViewWebClient();
        client.setActivity(LVATabUtilities.mainActivity);
        webView.setWebViewClient(client);
        // The raw property text is wrapped with font and text-colour styling, then loaded with no
        // base URL.
        String terms = new FormatFontContentWeb(inflater.getContext())
                .formatFontContentWeb(LVATabUtilities.getAppProperty(TERMS_PROPERTY), GetPropertiesApp.getColorText());
        webView.loadDataWithBaseURL(null, terms, "text/html", "UTF-8", null);

        Button accept = view.findViewById(R.id.terms_accept);
        accept.setText(LVATabUtilities.getLocalizedString(getString(R.string.accept)));
        FontHandler.setupFont(accept, 5);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccept();
            }
        });

        Button decline = view.findViewById(R.id.terms_decline);
        decline.setText(LVATabUtilities.getLocalizedString(getString(R.string.decline)));
        FontHandler.setupFont(decline, 5);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDecline();
            }
        });
        return view;
    }

    private String getCallerClassName() {
        return getArguments() != null ? getArguments().getString(CALLER_CLASS_NAME) : null;
    }

    private boolean isCloseOne() {
        return getArguments() != null && getArguments().getBoolean(CLOSE_ONE);
    }

    private void onAccept() {
        // The acceptance is saved before this screen is removed and before the listener runs.
        SharedPreferences.saveCustomTermsAccepted(true);
        FullScreenNavigator.removeFragment(this);
        FullScreenNavigator.back();
        if (listener != null) {
            listener.onClickAccept(getCallerClassName());
        }
    }

    private void onDecline() {
        // By default, the removal is followed by two back steps. In the close-one variant none of
        // these run, so the terms stay on screen and only the listener is told.
        if (!isCloseOne()) {
            FullScreenNavigator.removeFragment(this);
            FullScreenNavigator.back();
            FullScreenNavigator.back();
        }
        if (listener != null) {
            listener.onClickDecline(getCallerClassName());
        }
    }

    /**
     * Back counts as declining.
     */
    @Override
    public boolean onBackPressed() {
        // Returns true to report that the press was handled here.
        onDecline();
        return true;
    }
}
