package com.brideno.react;

import com.brideno.core.R;

/**
 * The calendar shown as a sub-navigation page, its React view inside a NestedScrollView.
 */
public class CalendarFragmentInsideNestScrollView extends CalendarFragment {

    public static CalendarFragmentInsideNestScrollView newInstance(String tabId) {
        CalendarFragmentInsideNestScrollView fragment = new CalendarFragmentInsideNestScrollView();
        // This shares CalendarFragment's arguments, so the tab id and events reach the component
        // the same way.
        fragment.setArguments(createArguments(tabId));

        return fragment;
    }

    @Override
    protected int getLayout() {
        // Only the layout differs from CalendarFragment.
        return R.layout.layout_react_fragment_inside_nested_scroll_view;
    }
}
