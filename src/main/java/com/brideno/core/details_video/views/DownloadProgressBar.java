/*
 * Download control for one video on a detail screen, built on the inherited MP3 download layout
 * and its pending, downloading and completed states. setSourceData wraps a video id, title and URL
 * in an Audio record and makes this bar the VideoDownloader progress callback. Clicks on the icons
 * start a download (or open purchase when the video is not bought), cancel a running one, or
 * confirm and delete a finished file. Progress, completion and failure come back through the
 * DownloadCallback methods, which switch the state and relabel the text view. Detaching releases
 * the downloader and PDF callbacks tied to this bar's source id.
 */
package com.brideno.core.details_video.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brideno.audio.Audio;
import com.brideno.audio.DownloadMp3Layout;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.details_video.CustomizedAppProperty;
import com.brideno.core.details_video.DownloadCallback;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.pdf.PDFDownloader;
import com.brideno.refactor.download.video.VideoDownloader;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.exoPlayer.DetectingAddedOrNotAFeatureImageView;
import com.brideno.refactor.font.FontHandler;

public class DownloadProgressBar extends DownloadMp3Layout implements View.OnClickListener, DownloadCallback {
    /**
     * Label beside the icons; it is null until initView runs, which is why the state methods check
     * it first.
     */
    private DetectingAddedOrNotAFeatureImageView textView;
    /**
     * Optional listener told after a confirmed delete, so a list holding this bar can drop the
     * video.
     */
    private DeleteVideo deleteVideo;
    public DownloadProgressBar(Context context) {
        super(context);
        init();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setSourceData(String id, String title, String url) {
        Audio audio = new Audio();
        audio.setResourceId(id);
        audio.setTitle(title);
        audio.setUrl(url);
        // The parent id is the video id itself.
        audio.setParentId(id);
        Video video = LVATabUtilities.vidAppVideos.get(id);
        // The thumbnail is taken from the cached video when present; otherwise an empty string is
        // stored.
        audio.setUrlImage(video != null ? video.getThumbnailURI("medium"): "");
        setSourceData(audio);
        // VideoDownloader holds a single callback, so the most recently bound bar receives
        // progress; onDetachedFromWindow clears it while it is still this bar.
        VideoDownloader.getInstance().setDownloadCallback(this);
    }

    private void init() {
        // This runs after the super constructor, which is expected to have created btnDownloadMp3
        // and btnDeleteMp3 through initView.
        CustomizedAppProperty.setIconAddDownload(btnDownloadMp3);
        CustomizedAppProperty.setIconRemoveDownload(btnDeleteMp3);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        textView = view.findViewById(R.id.tx_download);
        FontHandler.setupFontForRest(textView);
        // Size and colour are set in code after the font, so they override values from the layout
        // file.
        textView.setTextSize(12);
        textView.setTextColor(GetPropertiesApp.getTextNormal());
    }

    @Override
    public void onClick(View v) {
        // A source id missing from vidAppVideos leaves nothing to download, cancel or delete, so
        // the click is ignored.
        Video video = LVATabUtilities.vidAppVideos.get(getSourceId());
        if (video == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_download_icon:
                // Only purchased videos go to VideoHelper; anything else is sent to the purchase
                // flow instead.
                if(video.isPurchased())
                    VideoHelper.download(video, this);
                else
                    purchaseButtonClicked(video);
                break;
            case R.id.custom_download_progress:
                // The bar resets to pending before the cancel request, so the UI does not wait on
                // the downloader.
                updatePending();
                VideoDownloader.getInstance().cancelDownloadVideo(video);
                break;
            case R.id.img_delete_icon:
                // In this dialog, the negative button carries the OK label and performs the
                // delete, while the positive button carries Cancel and just closes the dialog.
                new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.would_like_to_delete_this_file)))
                        .setNegativeButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //delete file here
                                        VideoHelper.delete(video);
                                        VideoDownloader.getInstance().deleteDownloadFile(video);
                                        if(deleteVideo != null)
                                            deleteVideo.deletedVideo(video);
                                        updatePending();
                                        DownloadSharePreferences.getInstance().removeVideo(video.getVideoId());
                                    }
                                })
                        .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.cancel)), null).show();
                break;
        }
    }


    public void purchaseButtonClicked(Video video) {
        Log.d("BRIDENO", "purchaseButton Clicked!");
        Log.d("BRIDENO", "Product ID " + video.getProductId());
        // When the purchase screen is already loaded, a back press is sent to the main activity
        // instead of opening another screen.
        if (LVATabUtilities.purchaseScreenAlreadyLoaded()) {
            LVATabUtilities.mainActivity.onBackPressed();
        } else {
            if (!LVATabUtilities.getDataSource().equals("Pivotshare")) {
                // Outside the Pivotshare source, a video without a product id gets a "no products"
                // dialog; a literal quoted-empty id counts as missing unless the data source is
                // Kajabi.
                if (TextUtils.isEmpty(video.getProductId()) ||
                        (video.getProductId().equals("\"\"") && !LVATabUtilities.appBasicInfo.get("DataSource").equals("Kajabi"))) {
                    new androidx.appcompat.app.AlertDialog.Builder(LVATabUtilities.mainActivity, R.style.FullScreenDialogStyle)
                            .setMessage("Sorry, there are no products for this video")
                            .setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                    return;
                }
            }

            // Purchase is requested by item type "video" and the video id, not by the product id
            // checked above.
            ItemToPurchase item = new ItemToPurchase("video", video.getVideoId());
            Utilities.showPurchaseScreen(item);
        }
    }

    public interface DeleteVideo{
        void deletedVideo(Video video);
    }

    @Override
    public void onDownloadProgress(int progress) {
        // The percentage is updated first, then the bar is moved to the downloading state on every
        // progress tick.
        updatePercentProgressBar(progress);
        updateDownloading();
    }

    @Override
    public void onCompleted() {
        Toast.makeText(LVATabUtilities.context,
                LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.download_complete)),Toast.LENGTH_SHORT).show();
        updateCompleted();
    }

    @Override
    public void onFailed(String message) {
        // The failure type is read from substrings of the message, for example "No space left"
        // contains "space", and the message must be non-null. A message with neither word falls
        // back to the generic error dialog.
        if(message.contains("space")){
            errorNoSpaceLeft();
        }else if(message.contains("internet")){
            errorNoInternet();
        }else{
            onFailed();
        }
    }

    public void onFailed(){
        ShowDialogMessage.showDialog(
                LVATabUtilities.context.getString(R.string.dv_title_download_video_error),
                LVATabUtilities.context.getString(R.string.dv_message_download_video_error));
        handleFailDownloading();
    }

    /**
     * This resets the bar to pending and removes any partial file; if the id is not in
     * vidAppVideos, only the reset happens.
     */
    private void handleFailDownloading(){
        updatePending();
        Video video = LVATabUtilities.vidAppVideos.get(getSourceId());
        if(video != null){
            VideoDownloader.getInstance().deleteDownloadFile(video);
        }
    }

    public void errorNoSpaceLeft() {
        handleFailDownloading();
        ShowDialogMessage.showDialog(
                LVATabUtilities.mainActivity.getString(R.string.download_error),
                LVATabUtilities.mainActivity.getString(R.string.no_space_left_on_device), null);
    }

    public void errorNoInternet() {
        String videoId = getSourceId();
        // An empty stored status means the video was never recorded, so the full reset runs;
        // otherwise only the partial file is removed and the bar keeps its current state.
        String statusFile = DownloadSharePreferences.getInstance().getStatusVideo(videoId);
        if(TextUtils.isEmpty(statusFile)){
            handleFailDownloading();
        }else{
            Video video = LVATabUtilities.vidAppVideos.get(videoId);
            if(video != null){
                VideoDownloader.getInstance().deleteDownloadFile(video);
            }
        }
        ShowDialogMessage.showDialog(
                LVATabUtilities.mainActivity.getString(R.string.download_error),
                LVATabUtilities.mainActivity.getString(R.string.no_internet_connection), null);
    }

    @Override
    public String getCallbackId() {
        return getSourceId();
    }

    @Override
    public void updateCompleted() {
        // The inherited icon state changes first, then the label switches to the remove text.
        super.updateCompleted();
        if(textView != null)
            CustomizedAppProperty.setLabelRemoveDownload(textView);
    }

    @Override
    public void updatePending() {
        // The label returns to the add text whenever the bar goes back to pending, after a cancel,
        // failure or delete.
        super.updatePending();
        if(textView != null)
            CustomizedAppProperty.setLabelAddDownload(textView);
    }

    @Override
    protected View getLayoutView() {
        // Inflating into this view replaces the MP3 layout with the MP4 one, so its ids must match
        // those read in initView.
        return inflate(getContext(), R.layout.layout_download_mp4, this);
    }

    public ImageView getBtnDownload(){
        return btnDownloadMp3;
    }

    public void setDeleteVideo(DeleteVideo deleteVideo) {
        this.deleteVideo = deleteVideo;
    }

    public void hideText() {
        if(textView != null) textView.setVisibility(GONE);
    }
    public void showText() {
        if(textView != null) textView.setVisibility(VISIBLE);
    }

    public void updateFilterColorIcon() {
        // textView is used without a null check here, so this must only be called after initView.
        // The tint is applied only when the label is not in its add state.
        if(!textView.isAdd())
            btnDownloadMp3.setColorFilter(CustomizedAppProperty.getColorFilterForDefault(btnDeleteMp3));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the shared callback stops a detached view from receiving progress; a callback
        // another bar has set since is kept.
        if (VideoDownloader.getInstance().getDownloadCallback(getCallbackId()) == this) {
            VideoDownloader.getInstance().setDownloadCallback(null);
        }
        // PDF callbacks are dropped by id on every detach, unlike the video callback, which is
        // cleared only when it still points here.
        PDFDownloader.getInstance().removeCallback(getCallbackId());
        super.onDetachedFromWindow();
    }
}
