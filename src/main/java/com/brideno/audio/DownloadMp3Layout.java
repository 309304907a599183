package com.brideno.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brideno.core.R;

/**
 * Download / progress / delete control for one audio item. Subclasses give the layout (holding
 * img_download_icon, custom_download_progress and img_delete_icon) and handle the clicks on those
 * three views.
 */
public abstract class DownloadMp3Layout extends FrameLayout implements View.OnClickListener {
    protected ImageView btnDownloadMp3;
    protected ImageView btnDeleteMp3;
    protected View progressView;
    private Audio sourceData;

    public DownloadMp3Layout(Context context) {
        super(context);
        initView(getLayoutView());
    }

    public DownloadMp3Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(getLayoutView());
    }

    public DownloadMp3Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(getLayoutView());
    }

    protected abstract View getLayoutView();

    protected void initView(View view) {
        btnDownloadMp3 = view.findViewById(R.id.img_download_icon);
        btnDeleteMp3 = view.findViewById(R.id.img_delete_icon);
        progressView = view.findViewById(R.id.custom_download_progress);
        for (View button : new View[]{btnDownloadMp3, progressView, btnDeleteMp3}) {
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    public void setSourceData(Audio audio) {
        this.sourceData = audio;
    }

    public String getSourceId() {
        return sourceData != null ? sourceData.getResourceId() : null;
    }

    public void updatePercentProgressBar(int percent) {
        if (progressView instanceof ProgressBar) {
            ((ProgressBar) progressView).setProgress(percent);
        } else if (progressView instanceof DownloadMp3ProgressBar) {
            ((DownloadMp3ProgressBar) progressView).setValue(percent);
        }
    }

    public void updateDownloading() {
        show(false, true, false);
    }

    public void updateCompleted() {
        show(false, false, true);
    }

    public void updatePending() {
        updatePercentProgressBar(0);
        show(true, false, false);
    }

    private void show(boolean download, boolean progress, boolean delete) {
        setVisible(btnDownloadMp3, download);
        setVisible(progressView, progress);
        setVisible(btnDeleteMp3, delete);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
