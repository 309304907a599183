package com.brideno.refactor.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brideno.core.video_tab.CollectionOrVideoTab;

/**
 * A collection or video list shown as a page of a sub-nav pager; the sub-nav tab carries the
 * toolbar.
 */
public class SubNavChildCollectionOrVideoFragment extends CollectionOrVideoTab {

    public static Fragment newInstance(String tabId) {
        Bundle args = new Bundle();
        args.putString(TAB_ID, tabId);
        SubNavChildCollectionOrVideoFragment fragment = new SubNavChildCollectionOrVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The pager's sub-nav tab already shows a toolbar, so this page turns off its own to avoid a
     * second one.
     */
    @Override
    protected boolean beShouldDisplayToolbar() {
        return false;
    }
}
