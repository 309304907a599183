package com.brideno.refactor.exoPlayer;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brideno.core.R;
import com.brideno.core.details_video.views.DownloadProgressBar;

/**
 * Moves the detail screen's row of action icons (ln_group_icon: download, watchlist, favourite,
 * schedule, complete) between its place in the details, under the title, and the bottom of the
 * player (thumbnailLayout), where it follows the player controls.
 */
public class IconGroupHandler {
    /**
     * Black at alpha 0x66 (about 40%), so the icons stay readable over the video.
     */
    private static final int THUMBNAIL_BACKGROUND = Color.parseColor("#66000000");

    private final ViewGroup root;
    private final boolean alwaysOnThumbnail;
    private View iconGroup;
    private ViewGroup homeParent;
    private int homeIndex;
    private ViewGroup.LayoutParams homeLayoutParams;
    private boolean onThumbnail = false;

    public IconGroupHandler(LayoutInflater inflater, ViewGroup container, ViewGroup root) {
        this(inflater, container, root, false);
    }

    /**
     * @param alwaysOnThumbnail keep the icons over the player in portrait too
     */
    public IconGroupHandler(LayoutInflater inflater, ViewGroup container, ViewGroup root, boolean alwaysOnThumbnail) {
        this.root = root;
        this.alwaysOnThumbnail = alwaysOnThumbnail;
        // Looked up in container. Without it, every method here does nothing.
        iconGroup = container.findViewById(R.id.ln_group_icon);
        if (iconGroup != null && iconGroup.getParent() instanceof ViewGroup) {
            homeParent = (ViewGroup) iconGroup.getParent();
            // The home position and params are kept so the row can go back to its original place.
            homeIndex = homeParent.indexOfChild(iconGroup);
            homeLayoutParams = iconGroup.getLayoutParams();
        }
    }

    /**
     * Gives every icon of the row the same width, the download control included, and places the
     * row for the current orientation.
     */
    public void setupWidthIconGroupThumbnail(Resources resources, DownloadProgressBar downloadProgressBar) {
        if (!(iconGroup instanceof LinearLayout)) {
            return;
        }
        LinearLayout group = (LinearLayout) iconGroup;
        // A weight sum of 0 makes LinearLayout use the children's total weight. Example: 5 icons
        // of weight 1 each get 20% of the width.
        group.setWeightSum(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Width 0 with weight 1, so the width comes from the weight alone, not the content.
            child.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        if (downloadProgressBar != null && downloadProgressBar.getParent() == group) {
            downloadProgressBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // In portrait the row stays where it is unless alwaysOnThumbnail is set.
        if (alwaysOnThumbnail || resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            moveIconGroupViewToThumbnail(View.VISIBLE);
        }
    }

    /**
     * Back under the title (portrait), unless the icons always sit on the player.
     */
    public void moveIconGroupViewToTabLayout() {
        if (alwaysOnThumbnail) {
            moveIconGroupViewToThumbnail(View.VISIBLE);
            return;
        }
        // Does nothing unless the row was moved, so repeated calls are harmless.
        if (iconGroup == null || homeParent == null || !onThumbnail) {
            return;
        }
        // A view can have only one parent; addView throws if it is still attached.
        detach();
        // Clamped in case the home parent now has fewer children than when the index was taken.
        homeParent.addView(iconGroup, Math.min(homeIndex, homeParent.getChildCount()), homeLayoutParams);
        iconGroup.setBackgroundColor(Color.TRANSPARENT);
        iconGroup.setVisibility(View.VISIBLE);
        onThumbnail = false;
    }

    /**
     * Over the bottom of the player, shown as the player controls are.
     */
    public void moveIconGroupViewToThumbnail(int controllerVisibility) {
        if (iconGroup == null) {
            return;
        }
        ViewGroup thumbnailLayout = root.findViewById(R.id.thumbnailLayout);
        if (thumbnailLayout == null) {
            // Without the player layout the row stays where it is.
            return;
        }
        if (!onThumbnail) {
            detach();
            ViewGroup.LayoutParams params;
            if (thumbnailLayout instanceof FrameLayout) {
                // Bottom gravity pins the row to the player's lower edge. Other parent types get
                // plain params.
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            } else {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            thumbnailLayout.addView(iconGroup, params);
            iconGroup.setBackgroundColor(THUMBNAIL_BACKGROUND);
            onThumbnail = true;
        }
        // Applied on every call, so the row follows the controls once it is on the player.
        iconGroup.setVisibility(controllerVisibility);
    }

    public void updateStatusIconGroupOnTheThumbnal(int visibility) {
        // In its home place the row keeps its visibility, so hiding the controls does not hide it
        // in the details.
        if (iconGroup != null && onThumbnail) {
            iconGroup.setVisibility(visibility);
        }
    }

    private void detach() {
        if (iconGroup.getParent() instanceof ViewGroup) {
            ((ViewGroup) iconGroup.getParent()).removeView(iconGroup);
        }
    }
}
