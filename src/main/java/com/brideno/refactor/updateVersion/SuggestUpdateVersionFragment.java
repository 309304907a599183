/*
 * Builds the prompt's views in onCreateView and keeps no state of its own. Every text comes from
 * an Android string resource passed through LVATabUtilities.getLocalizedString, and colours and
 * fonts come from GetPropertiesApp and FontHandler. The only behaviour is in the two click
 * listeners. One hands a market: link for this package to whatever app handles it, and the other
 * pops the screen through FullScreenNavigator.
 */
package com.brideno.refactor.updateVersion;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;

/**
 * Full-screen suggestion to update the app, shown at start while the installed version is below
 * the minimum suggested one. "Update" opens the app's store page; "Not now" closes the screen.
 */
public class SuggestUpdateVersionFragment extends LVAFragment {

    public static Fragment newInstance() {
        SuggestUpdateVersionFragment fragment = new SuggestUpdateVersionFragment();
        // An empty bundle is set so that getArguments returns a bundle rather than null, even
        // though no argument is stored.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggest_update, container, false);
        // The root takes the app's colour scheme, so the screen covers whatever lies beneath it in
        // the same colours as other screens.
        view.setBackgroundColor(GetPropertiesApp.getColorScheme());

        TextView title = view.findViewById(R.id.update_title);
        title.setText(LVATabUtilities.getLocalizedString(getString(R.string.update_app_title)));
        title.setTextColor(GetPropertiesApp.getColorText());
        // Style 4 is the same font style SetUpToolbar uses for centred titles.
        FontHandler.setupFont(title, 4);

        TextView message = view.findViewById(R.id.update_message);
        message.setText(LVATabUtilities.getLocalizedString(getString(R.string.update_app_message)));
        message.setTextColor(GetPropertiesApp.getColorText());
        // The body text uses the font for the rest of the text rather than one of the numbered
        // title and button styles.
        FontHandler.setupFontForRest(message);

        Button update = view.findViewById(R.id.update_button);
        update.setText(LVATabUtilities.getLocalizedString(getString(R.string.update_now)));
        // The highlight colour marks the update action as the primary one. The "Not now" button
        // keeps its layout background.
        update.setBackgroundColor(GetPropertiesApp.getHighlightHEX());
        FontHandler.setupFont(update, 5);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage();
            }
        });

        Button later = view.findViewById(R.id.update_later_button);
        later.setText(LVATabUtilities.getLocalizedString(getString(R.string.not_now)));
        FontHandler.setupFont(later, 5);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only leaves the screen and stores nothing, so whether the prompt shows again is
                // up to the code that opens it.
                FullScreenNavigator.back();
            }
        });
        return view;
    }

    private void openStorePage() {
        // getActivity is null once the fragment is detached, and a click that arrives then is
        // ignored.
        if (getActivity() == null) {
            return;
        }
        try {
            // The package name is read from the running app, so the market: link always points at
            // this app's own store listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
