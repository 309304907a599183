package com.brideno.core.details_video.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip of the detail and collection screens. The tab at the special position (the Comments
 * tab) has its title drawn in bold.
 */
public class LVATabLayout extends TabLayout {
    /**
     * -1 means no tab is bold, since tab positions start at 0.
     */
    private int positionSpecialTab = -1;

    public LVATabLayout(Context context) {
        super(context);
    }

    public LVATabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LVATabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies to the tab added at that index from now on.
     */
    public void setPositionSpecialTab(int position) {
        // Tabs already added keep their text, so set this before adding the tabs.
        this.positionSpecialTab = position;
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // The position compared is the insertion index passed in. A tab without text stays plain.
        if (position == positionSpecialTab && tab.getText() != null) {
            SpannableString text = new SpannableString(tab.getText());
            // The span covers the whole title.
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tab.setText(text);
        }
    }

    @Override
    public void removeAllTabs() {
        // The reset keeps a rebuilt strip from bolding a tab at the old position until the
        // position is set again.
        positionSpecialTab = -1;
        super.removeAllTabs();
    }
}
