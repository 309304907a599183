package com.brideno.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.core.LVAFragment;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.font.FontHandler;

/**
 * Base of list tabs with an empty state: the subclass names the layout and the icon and texts
 * shown when there is nothing to list.
 */
public abstract class BaseBrowseFragment extends LVAFragment {

    protected abstract int getDrawable();

    protected abstract int getLayout();

    protected abstract String getTitleTextNoVideo();

    protected abstract String getDescriptionNoVideo();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    /**
     * Shows the empty-state block inside the view. It is added once, behind the list, so a list
     * made visible again covers it.
     */
    public void showNoVideo(View view) {
        if (view == null) {
            return;
        }
        View noVideoView = view.findViewById(R.id.no_video_view);
        if (noVideoView == null) {
            if (!(view instanceof ViewGroup)) {
                return;
            }
            noVideoView = LayoutInflater.from(view.getContext()).inflate(R.layout.layout_no_video, (ViewGroup) view, false);
            ((ViewGroup) view).addView(noVideoView, 0);
        }

        ImageView icon = noVideoView.findViewById(R.id.no_video_icon);
        icon.setImageResource(getDrawable());
        icon.setColorFilter(GetPropertiesApp.getColorText());

        TextView title = noVideoView.findViewById(R.id.no_video_title);
        title.setText(getTitleTextNoVideo());
        title.setTextColor(GetPropertiesApp.getColorText());
        FontHandler.setupFont(title, 4);

        TextView description = noVideoView.findViewById(R.id.no_video_description);
        description.setText(getDescriptionNoVideo());
        description.setTextColor(GetPropertiesApp.getColorText());
        FontHandler.setupFontForRest(description);

        noVideoView.setVisibility(View.VISIBLE);
    }
}
