package com.brideno.react;

import com.brideno.core.R;

/**
 * The search/filter screen shown as a sub-navigation page, its React view inside a
 * NestedScrollView and without a toolbar.
 */
public class FilterFragmentInsideNestedScrollView extends FilterTab {

    @Override
    protected int getLayout() {
        // Only the layout differs from FilterTab.
        return R.layout.layout_react_fragment_inside_nested_scroll_view;
    }
}
