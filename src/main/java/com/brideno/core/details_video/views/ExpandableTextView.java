/*
 * A TextView that switches between three ellipsized lines and unlimited lines. Every constructor
 * starts it collapsed, and the expanded flag mirrors the last expand or collapse call.
 */
package com.brideno.core.details_video.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that shows its first lines when collapsed and all of it when expanded.
 */
public class ExpandableTextView extends AppCompatTextView {
    private static final int COLLAPSED_LINES = 3;
    /**
     * Kept in step only by expand and collapse; calling setMaxLines directly would not update it.
     */
    private boolean expanded = false;

    public ExpandableTextView(Context context) {
        super(context);
        collapse();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapse();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        collapse();
    }

    /**
     * Lets saved state be reapplied in one call.
     */
    public void setExpand(boolean expand) {
        if (expand) {
            expand();
        } else {
            collapse();
        }
    }

    public void expand() {
        expanded = true;
        setEllipsize(null);
        // Integer.MAX_VALUE lifts the line limit.
        setMaxLines(Integer.MAX_VALUE);
    }

    public void collapse() {
        expanded = false;
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
    }

    public boolean isExpanded() {
        return expanded;
    }
}
