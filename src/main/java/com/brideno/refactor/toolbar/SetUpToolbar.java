package com.brideno.refactor.toolbar;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;

/**
 * Toolbar title helpers for screens with their own toolbar, styled as ToolBarPresenter styles the
 * tab toolbar.
 */
public class SetUpToolbar {

    /**
     * Left-aligned title for a tab's own nav bar text, font style 1.
     */
    public static void setupNavBarText(TextView textView, String text) {
        // A layout without this view is skipped rather than failing.
        if (textView == null) {
            return;
        }
        textView.setTextColor(GetPropertiesApp.getNavBarHighlight());
        textView.setText(text);
        // START follows the layout direction, so the title sits on the right in right-to-left
        // locales.
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        FontHandler.setupFont(textView, 1);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Centered title, font style 4.
     */
    public static void setupTitleToolbar(TextView textView, String title) {
        // Same null rule as setupNavBarText; only the gravity and font style differ.
        if (textView == null) {
            return;
        }
        textView.setTextColor(GetPropertiesApp.getNavBarHighlight());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        FontHandler.setupFont(textView, 4);
        textView.setVisibility(View.VISIBLE);
    }
}
