/*
 * Concrete downloads tab that loads every downloaded item through GettingAllDownloadItemUseCase
 * and shows it in the inherited list. Each load creates the use case if needed and subscribes a
 * one-shot observer; the observer fills the adapter or shows the empty state, then disposes itself
 * and the use case and clears the field so the next load starts fresh. It listens for
 * "action_download" broadcasts and reloads only for those that canReload accepts.
 */
package com.brideno.browse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.refactor.adapter.BaseDownloadedVideoAdapter;
import com.brideno.refactor.adapter.DownloadedVideoAdapter;
import com.brideno.refactor.download.usecase.GettingAllDownloadItemUseCase;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class VideoDownloadTab extends BaseDownloadsFragment {

    /**
     * The arguments bundle is empty.
     */
    public static BaseDownloadsFragment newInstance() {
        Bundle args = new Bundle();
        BaseDownloadsFragment fragment = new VideoDownloadTab();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Non-null while a load is running; cleared in onComplete.
     */
    private GettingAllDownloadItemUseCase useCase ;

    @Override
    public void onViewCreated(View view , Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected BaseDownloadedVideoAdapter getAdapter(LayoutInflater inflater, Tab tab) {
        // The adapter receives the inflater and tab from the base class.
        return new DownloadedVideoAdapter(inflater, tab, 3);
    }

    @Override
    protected String getActionDownloadKey() {
        return "action_download";
    }

    /**
     * Called by the base class at view creation and again on accepted broadcasts.
     */
    @Override
    protected void setupDataSource() {
        super.setupDataSource();
        // If an earlier load is still running, its use case instance is reused for this execute
        // call.
        if (useCase == null) {
            useCase = new GettingAllDownloadItemUseCase();
        }
        useCase.execute(new DisposableObserver<List<TabItem>>() {
            @Override
            public void onNext(List<TabItem> items) {
                // A non-empty list shows the list and fills the adapter. An empty one shows the
                // empty state, but only while a view exists.
                if (items.size() > 0) {
                    recyclerVideo.setVisibility(View.VISIBLE);
                    adapter.setDataSource(items);
                    hideProgressBar();
                } else {
                    // After the fragment is detached or its view destroyed, getView is null and
                    // the UI is left alone.
                    if (isAdded() && getView() != null) {
                        showNoVideo(getView());
                        hideProgressBar();
                    }
                }
                // Calling onComplete here ends the load after the first list, even if the source
                // also signals completion later.
                onComplete();
            }
            @Override
            public void onError(Throwable throwable) {
                if (isAdded() && getView() != null) {
                    showNoVideo(getView());
                    hideProgressBar();
                }
                // The same teardown runs after an error, so a failed load does not keep the use
                // case.
                onComplete();
            }
            @Override
            public void onComplete() {
                // The null check makes teardown run only once, e.g. when onNext has already called
                // onComplete and the source then completes as well.
                if (useCase != null) {
                    this.dispose();
                    useCase.dispose();
                    useCase = null;
                }
            }
        }, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running load so its observer does not touch views that are gone; the field is
        // left set.
        if (useCase != null) {
            useCase.dispose();
        }
    }

    @Override
    protected boolean canReload(Intent intent) {
        // A null intent counts as a reload.
        if (intent == null) {
            return true;
        }
        // A missing extra gives null, which TextUtils.isEmpty treats as empty, so it reloads.
        String status = intent.getStringExtra("extra_download_status");
        // reload only when the broadcast carries no download status
        return TextUtils.isEmpty(status);
    }
}
