/*
 * Deletes a downloaded item and its row. A collection goes to the collection downloader, while a
 * video is first checked against its stored download status.
 */
package com.brideno.refactor.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;

import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.collection.CollectionDownloader;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.video.VideoDownloader;

public class DownloadedVideoAdapter extends BaseDownloadedVideoAdapter {
	public DownloadedVideoAdapter(LayoutInflater inflater, Tab tab, int roundButtonWidth) {
		super(inflater, tab, roundButtonWidth, false);
	}

	@Override
	public String getTemplateName() {
		return "";
	}

	@Override
	protected void deleteResource(TabItem tabItem, int position) {
		if (tabItem.isCollection()) {
			Tab tab = tabItem.getTab();
			if (tab != null) {
				CollectionDownloader.getInstance().deleteDownloaded(tab);
				dataSource.remove(position);
			}
		} else {
			Video video = tabItem.getVideo();
			if (video != null) {
				// An empty status deletes the video file. Status collection only queues the video
				// as pending with downloaded. Any other status keeps the file. In every case the
				// row is removed.
				String status = DownloadSharePreferences.getInstance().getStatusVideo(video.getVideoId());
				if (TextUtils.isEmpty(status)) {
					VideoDownloader.getInstance().deleteDownloadFile(video);
				} else {
					if (status.equals("collection")) {
						DownloadSharePreferences.getInstance().addPendingVideos(video.getVideoId(), "downloaded");
					}
				}
				dataSource.remove(position);
			}
		}
		// Full refresh, even when the item had no tab or video and nothing was removed.
		notifyDataSetChanged();
	}

	@Override
	protected void moreResource(TabItem tabItem, int position) {

	}

}
