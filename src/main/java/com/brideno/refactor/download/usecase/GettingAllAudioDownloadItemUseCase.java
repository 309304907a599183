/*
 * Builds a list of downloaded audio by scanning the resources of every loaded video and keeping
 * the audio ones whose file exists on disk. Each match is wrapped as an AudioTabItem that points
 * at the local file. execute hands that list to the observer through a one-shot Observable, and
 * dispose drops the subscriptions collected so far.
 */
package com.brideno.refactor.download.usecase;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Resource;
import com.brideno.core.TabItem;
import com.brideno.core.Video;
import com.brideno.refactor.download.mp3.Mp3Downloader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * Emits, once, the downloaded audio resources of the videos as one list of {@link AudioTabItem}.
 */
public class GettingAllAudioDownloadItemUseCase {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public GettingAllAudioDownloadItemUseCase() {
    }

    public void execute(DisposableObserver<List<TabItem>> observer, Void params) {
        // No scheduler is set, so fromCallable runs the scan on the calling thread during
        // subscribe, then emits the list once and completes. An exception from the scan reaches
        // onError.
        disposables.add(Observable.fromCallable(this::getAllAudioItems).subscribeWith(observer));
    }

    /**
     * Releases the running observers; the use case stays usable.
     */
    public void dispose() {
        disposables.clear();
    }

    private List<TabItem> getAllAudioItems() {
        List<TabItem> items = new ArrayList<>();
        Set<String> videoIds = new HashSet<>();
        for (Video video : LVATabUtilities.vidAppVideos.values()) {
            // A video reachable under several map keys is scanned only once, and videos with no
            // resources are skipped.
            if (!videoIds.add(video.getVideoId()) || video.getResources() == null) {
                continue;
            }
            for (Resource resource : video.getResources()) {
                if (resource.isMp3() && Mp3Downloader.getInstance().hasDownloaded(resource)) {
                    // The stored play URL is the absolute path of the downloaded file, not the
                    // remote address.
                    items.add(new AudioTabItem(video.getVideoId(), resource.getResourceId(), resource.getTitle(),
                            Mp3Downloader.getInstance().getDownloadedFile(resource).getAbsolutePath()));
                }
            }
        }
        return items;
    }

    /**
     * A downloaded audio resource: the child id is the owning video, the play URL the local file.
     */
    public static class AudioTabItem extends TabItem {
        private final String resourceId;
        private final String title;
        private final String urlPlay;

        public AudioTabItem(String videoId, String resourceId, String title, String urlPlay) {
            setType("video");
            setChildId(videoId);
            this.resourceId = resourceId;
            this.title = title;
            this.urlPlay = urlPlay;
        }

        public String getResourceId() {
            return resourceId;
        }

        public String getTitle() {
            return title;
        }

        public String getUrlPlay() {
            return urlPlay;
        }
    }
}
