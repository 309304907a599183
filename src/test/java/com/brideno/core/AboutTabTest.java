/*
 * Opens the third row of the More list and checks that it brings up the fragment held in page slot
 * 7. That fragment's web view must have been loaded with the tab's description HTML, and its
 * scroll view must keep bottom padding.
 */
package com.brideno.core;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.ListView;

import com.brideno.ScreenTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AboutTabTest extends ScreenTestCase {

    @Test
    public void aboutTabShowsTheTabDescription() {
        selectTab(4);
        ListView more = page(4).getView().findViewById(R.id.list_view);
        more.performItemClick(more.getChildAt(2), 2, 2);
        idle();
        // assertSame checks for the very fragment instance stored in the navigator's page array,
        // not merely an equal one.
        assertSame(page(7), top());
        WebView text = top().getView().findViewById(R.id.about_web_view);
        assertTrue(Shadows.shadowOf(text).getLastLoadDataWithBaseURL().data
                .contains("<p>Sample studio app with <b>videos</b>, audio and PDF workbooks.</p>"));
        // Inside "More", room is left for the tab bar
        assertTrue(top().getView().findViewById(R.id.about_scroll).getPaddingBottom() > 0);
    }
}
