/*
 * Checks that choosing the web tab from the overflow list of the fifth bottom tab loads the
 * website page from the test server, and that the server returns that page as HTML. It finds the
 * list row by scanning the fragments after the bar's own tabs for the first LVAWebTab. It then
 * clicks that row and reads the last URL loaded into the WebView inside the current fragment,
 * which it finds by walking the view tree.
 */
package com.brideno.refactor.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.brideno.AppTestCase;
import com.brideno.core.LVAConstants;
import com.brideno.core.R;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class LVAWebTabTest extends AppTestCase {

    @Test
    public void theWebsiteTabsPageIsServedAsHtml() throws IOException {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(4).select();
        idle();
        int first = LVAConstants.getMaxNumberOfTabIconsDisplaydAlongBottom(); // overflow rows follow the bar's tabs
        int row = 0;
        // Row n of the overflow list matches fragment first + n. For example, with first = 4 and
        // the web tab third in the list, fragments 4 and 5 fail the test and row ends at 2.
        while (!(TabLayoutNavigator.getFragments()[first + row] instanceof LVAWebTab)) {
            row++;
        }
        ((ListView) TabLayoutNavigator.getFragments()[4].getView().findViewById(R.id.list_view)).performItemClick(null, row, 0);
        idle();

        // The expected URL is the server base from a system property plus media/website.html, so
        // that property must end with a slash.
        String page = shadowOf(webView(TabLayoutNavigator.getCurrentFragment().getView())).getLastLoadedUrl();
        assertEquals(System.getProperty("brideno.server") + "media/website.html", page);
        // This opens a real HTTP connection, so the server must be reachable. It has to answer 200
        // with a content type starting with text/html.
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
    }

    /**
     * Depth-first search that returns the first WebView in child order. It returns null when the
     * subtree has none or the view is not a ViewGroup.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
