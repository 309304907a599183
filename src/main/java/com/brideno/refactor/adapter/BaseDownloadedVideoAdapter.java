/*
 * Binds downloaded tab items into rows showing a thumbnail, a running-time label and, for a video,
 * the size of its downloaded file on disk. Subclasses decide what delete and more do. The holder
 * passes them the row's item and its current adapter position. Whether the more button shows is
 * applied on every bind from showMoreAction.
 */
package com.brideno.refactor.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.video.VideoHelper;

/**
 * Rows of the Downloads tab: thumbnail, title, running time or item count, the size of a
 * downloaded video, and a delete and a "more" action that call {@link #deleteResource} and
 * {@link #moreResource}. A tap on the row opens the item.
 */
public abstract class BaseDownloadedVideoAdapter extends BaseCollectionOrVideoAdapter<TabItem, BaseDownloadedVideoAdapter.DownloadedItemHolder> {

    /**
     * Whether rows show the "more" action
     */
    protected boolean showMoreAction;

    public BaseDownloadedVideoAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth, boolean showMoreAction) {
        super(inflater, tab, roundButtonWidth);
        this.showMoreAction = showMoreAction;
    }

    @Override
    public int getLayout() {
        return R.layout.item_downloaded_video;
    }

    @NonNull
    @Override
    public DownloadedItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DownloadedItemHolder(inflater.inflate(layout, parent, false));
    }

    /**
     * The delete action of a row.
     */
    protected abstract void deleteResource(TabItem tabItem, int position);

    /**
     * The "more" action of a row.
     */
    protected abstract void moreResource(TabItem tabItem, int position);

    public class DownloadedItemHolder extends BaseCollectionOrVideoAdapter<TabItem, DownloadedItemHolder>.BaseTabItemViewHolder {
        ImageView btnMore;
        ImageView btnDelete;

        public DownloadedItemHolder(View view) {
            super(view);
            btnMore = view.findViewById(R.id.btn_more_download);
            btnDelete = view.findViewById(R.id.btn_delete_download);
            // The position is read when the tap happens, so it reflects inserts and removals made
            // since binding; NO_POSITION means the row is being removed or not yet laid out, and
            // the tap is ignored.
            btnDelete.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    deleteResource(getData(), position);
                }
            });
            btnMore.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    moreResource(getData(), position);
                }
            });
        }

        @Override
        protected void setupView(TabItem tabItem) {
            super.setupView(tabItem);
            setupNewDesignLabelRunningTime();
            setupLabelRunningTime(tabItem, tabItem.getRunningTimeOrNumberOfItemsInSubTabs());
            showImageItemSmallThumbnail(itemView.getContext(), tabItem.getThumbnailURI("medium"), thumbnailImage, loadingIcon, thumbnailRL);
            setupDownloadedSize(tabItem);
            // Set on every bind because holders are recycled; otherwise a hidden button would
            // carry over to the next item bound to this row.
            btnMore.setVisibility(showMoreAction ? View.VISIBLE : View.GONE);
        }

        private void setupDownloadedSize(TabItem tabItem) {
            // Collections, and items whose video is missing, have no single file to measure, so
            // their subtitle is hidden.
            Video video = tabItem.isCollection() ? null : tabItem.getVideo();
            if (video == null) {
                labelSubTitle.setVisibility(View.GONE);
                return;
            }
            // File.length returns 0 for a file that does not exist, so a missing download shows as
            // zero bytes instead of throwing; the formatter turns the byte count into a short
            // localized size.
            long size = new java.io.File(VideoHelper.getUrlDownloadVideo(video)).length();
            labelSubTitle.setText(Formatter.formatShortFileSize(itemView.getContext(), size));
            labelSubTitle.setVisibility(View.VISIBLE);
        }
    }
}
