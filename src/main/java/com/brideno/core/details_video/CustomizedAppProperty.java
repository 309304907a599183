/*
 * Each public setter passes one drawable, or one property name plus a fallback string resource, to
 * setIcon or setLabel. Both helpers return at once for a null view, so callers can pass views
 * their layout may lack. A label is looked up under its property name first, and whichever text is
 * chosen, custom or default, then goes through getLocalizedString.
 */
package com.brideno.core.details_video;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;

/**
 * Icons and labels of the download, schedule and mark-complete buttons. Labels may be replaced by
 * app properties; "add" icons take the default tint, "done" icons the highlight colour.
 */
public class CustomizedAppProperty {
    /**
     * The tint of icons in their "add" state. It is always the app's text colour, whatever view is
     * passed in.
     */
    public static int getColorFilterForDefault(ImageView imageView) {
        return GetPropertiesApp.getColorText();
    }

    public static void setIconAddDownload(ImageView imageView) {
        setIcon(imageView, R.drawable.ic_big_add_download, false);
    }

    public static void setIconRemoveDownload(ImageView imageView) {
        setIcon(imageView, R.drawable.delete_filled, true);
    }

    public static void setIconAddSchedule(ImageView imageView) {
        setIcon(imageView, R.drawable.core_ic_add_schedule, false);
    }

    public static void setIconAddComplete(ImageView imageView) {
        setIcon(imageView, R.drawable.core_ic_add_complete, false);
    }

    public static void setIconRemoveComplete(ImageView imageView) {
        // Both "remove" icons, download and complete, are tinted with the highlight colour.
        setIcon(imageView, R.drawable.core_ic_remove_complete, true);
    }

    public static void setLabelAddDownload(TextView textView) {
        setLabel(textView, "CustomDownloadButtonText", R.string.core_label_add_download);
    }

    public static void setLabelRemoveDownload(TextView textView) {
        setLabel(textView, "CustomDownloadedButtonText", R.string.core_label_remove_download);
    }

    public static void setLabelAddSchedule(TextView textView) {
        setLabel(textView, "CustomScheduleButtonText", R.string.core_label_add_schedule);
    }

    public static void setLabelAddComplete(TextView textView) {
        setLabel(textView, "CustomMarkCompleteButtonText", R.string.core_label_add_complete);
    }

    public static void setLabelRemoveComplete(TextView textView) {
        setLabel(textView, "CustomCompletedButtonText", R.string.core_label_remove_complete);
    }

    private static void setIcon(ImageView imageView, int drawable, boolean done) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(drawable);
        // ImageView.setColorFilter(int) tints with SRC_ATOP, so the icon keeps its shape and takes
        // the chosen colour.
        imageView.setColorFilter(done ? GetPropertiesApp.getHighlightHEX() : getColorFilterForDefault(imageView));
    }

    private static void setLabel(TextView textView, String property, int defaultLabel) {
        if (textView == null) {
            return;
        }
        String label = LVATabUtilities.getAppProperty(property);
        // A missing or empty property falls back to the built-in string resource.
        if (TextUtils.isEmpty(label)) {
            label = textView.getContext().getString(defaultLabel);
        }
        // Localisation runs after the fallback, so custom labels and default labels are both
        // translated.
        textView.setText(LVATabUtilities.getLocalizedString(label));
    }
}
