/*
 * Decides whether the label currently shows the remove-download text. It compares the shown text
 * with the localized form of the configured label, or the default label when none is configured.
 */
package com.brideno.refactor.exoPlayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Label of the download control. isAdd() tells whether it shows the "added" (downloaded) label,
 * the one CustomizedAppProperty.setLabelRemoveDownload puts on it.
 */
public class DetectingAddedOrNotAFeatureImageView extends AppCompatTextView {

    public DetectingAddedOrNotAFeatureImageView(Context context) {
        super(context);
    }

    public DetectingAddedOrNotAFeatureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectingAddedOrNotAFeatureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isAdd() {
        CharSequence text = getText();
        if (text == null) {
            return false;
        }
        // The app property CustomDownloadedButtonText overrides the label text; when it is null or
        // empty, the core_label_remove_download string is used instead.
        String removeLabel = LVATabUtilities.getAppProperty("CustomDownloadedButtonText");
        if (TextUtils.isEmpty(removeLabel)) {
            removeLabel = getResources().getString(R.string.core_label_remove_download);
        }
        // The comparison is exact and case-sensitive, and it is made against the localized form,
        // so isAdd is true only when the view shows that localized label as it is.
        return text.toString().equals(LVATabUtilities.getLocalizedString(removeLabel));
    }
}
