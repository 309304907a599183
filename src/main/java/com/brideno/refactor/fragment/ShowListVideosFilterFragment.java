/*
 * Builds a full-screen search-results screen from a list of video ids passed in the fragment
 * arguments. The ids are wrapped in a Tab made only for this screen: each id becomes a TabItem,
 * and ids missing from LVATabUtilities.vidAppVideos are dropped. That tab goes to
 * CollectionOrVideoAdapterFactory, and the adapter it returns sets the grid's column count. The
 * back button pops the top full-screen screen through FullScreenNavigator.
 */
package com.brideno.refactor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Tab;
import com.brideno.core.TabItem;
import com.brideno.core.base.BaseAdapter;
import com.brideno.core.base.BaseHolder;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.adapter.CollectionOrVideoAdapterFactory;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.toolbar.SetUpToolbar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen list of the videos a filter search found, in the order given.
 */
public class ShowListVideosFilterFragment extends LVAFragment {

    /**
     * Argument key under which newInstance stores the id list and onCreateView reads it back.
     */
    private static final String VIDEO_IDS = "videoIds";
    /**
     * Passed both as the tab's template name and to the adapter factory, so the two agree on one
     * card layout.
     */
    private static final String TEMPLATE_NAME = "Videos (Small Thumbnails)";

    /**
     * The list is stored as given; a null list ends in an empty result grid, because onCreateView
     * then finds no ids.
     */
    public static Fragment newInstance(ArrayList<String> videoIds) {
        Bundle args = new Bundle();
        args.putStringArrayList(VIDEO_IDS, videoIds);
        ShowListVideosFilterFragment fragment = new ShowListVideosFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_list_videos, container, false);
        view.setBackgroundColor(GetPropertiesApp.getColorScheme());
        view.findViewById(R.id.list_videos_toolbar).setBackgroundColor(GetPropertiesApp.getBackgroundNavBar());

        ImageButton back = view.findViewById(R.id.list_videos_back);
        back.setColorFilter(GetPropertiesApp.getNavBarHighlight());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenNavigator.back();
            }
        });

        String title = LVATabUtilities.getLocalizedString(getString(R.string.search_results));
        SetUpToolbar.setupTitleToolbar(view.findViewById(R.id.list_videos_title), title);

        // A tab made for the results only, so the usual card adapter can show them.
        Tab resultsTab = new Tab();
        resultsTab.setName(title);
        resultsTab.setTemplateName(TEMPLATE_NAME);
        Map<String, TabItem> tabItems = new LinkedHashMap<>();
        List<TabItem> items = new ArrayList<>();
        // With no arguments or no stored list, videoIds stays null and the grid shows nothing.
        ArrayList<String> videoIds = getArguments() != null ? getArguments().getStringArrayList(VIDEO_IDS) : null;
        if (videoIds != null) {
            for (String videoId : videoIds) {
                // Unknown ids are skipped before a position is given, so positions stay gapless:
                // ids [a, x, b] with x unknown give a position 1 and b position 2.
                if (!LVATabUtilities.vidAppVideos.containsKey(videoId)) {
                    continue;
                }
                TabItem item = new TabItem();
                item.setChildId(videoId);
                item.setType("video");
                item.setPosition(items.size() + 1);
                // For a repeated id the map keeps one entry, holding the later item, while the
                // list gets both items.
                tabItems.put(videoId, item);
                items.add(item);
            }
        }
        resultsTab.setTabItems(tabItems);

        RecyclerView list = view.findViewById(R.id.list_videos);
        // Converts 30 dp to pixels, so at density 2.0 the width is 60.
        int roundButtonWidth = (int) (30 * LVATabUtilities.getScreenDensity());
        BaseAdapter<TabItem, BaseHolder<TabItem>> adapter = CollectionOrVideoAdapterFactory.getAdapter(inflater, resultsTab, roundButtonWidth, TEMPLATE_NAME);
        // Math.max keeps the span count at 1 or more, because GridLayoutManager rejects a count
        // below 1.
        list.setLayoutManager(new GridLayoutManager(view.getContext(), Math.max(1, adapter.getColumn())));
        list.setAdapter(adapter);
        // The data is set after the adapter is attached to the list.
        adapter.setDataSource(items);
        return view;
    }
}
