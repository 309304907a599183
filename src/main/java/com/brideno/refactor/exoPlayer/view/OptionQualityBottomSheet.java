/*
 * Shows the qualities as a bottom sheet of text rows built in code: a title, then one row per
 * TrackInfo, with the tapped entry passed to a listener. setItems must be called before the view
 * is built, because the rows are made once in onCreateView. The listener field is read only when a
 * row is tapped.
 */
package com.brideno.refactor.exoPlayer.view;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.exoPlayer.data.TrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing the video qualities; a tap reports the choice and closes the sheet.
 */
public class OptionQualityBottomSheet extends BottomSheetDialogFragment {
    /**
     * A copy of the entries, so later changes to the caller's list do not alter the sheet.
     */
    private final List<TrackInfo> items = new ArrayList<>();
    private OptionQualityBottomSheetListener listener;

    public void setItems(List<TrackInfo> items) {
        this.items.clear();
        // Null counts as no entries, and the sheet then shows only its title.
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setListener(OptionQualityBottomSheetListener listener) {
        this.listener = listener;
    }

    /**
     * After this call, taps still close the sheet but report nothing.
     */
    public void removeListener() {
        this.listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is the side padding of each row, and half of it, 8 dp, sets the vertical spacing.
        int padding = LVATabUtilities.dpToPx(16);
        list.setPadding(0, padding / 2, 0, padding / 2);

        TextView title = newRow(inflater, LVATabUtilities.getLocalizedString(getString(R.string.player_video_quality)), padding);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        list.addView(title);

        for (final TrackInfo item : items) {
            TextView row = newRow(inflater, item.getLabel(), padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelected(item);
                    }
                    // Allowing state loss lets a tap close the sheet even after the host has saved
                    // its state, where a plain dismiss would throw.
                    dismissAllowingStateLoss();
                }
            });
            list.addView(row);
        }
        return list;
    }

    private TextView newRow(LayoutInflater inflater, String text, int padding) {
        TextView row = new TextView(inflater.getContext());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(GetPropertiesApp.getTextNormal());
        row.setPadding(padding, padding / 2, padding, padding / 2);
        return row;
    }

    public interface OptionQualityBottomSheetListener {
        void onSelected(TrackInfo trackInfo);
    }
}
