package com.brideno;

import com.brideno.core.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * README start example: starts the local back-end and MainActivity, then prints what the first
 * screen shows. Run with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ScreenTestCase {

    @Test
    public void printFirstScreen() {
        TabLayout bar = activity.findViewById(R.id.tab_layout);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // A tab with no text prints as "null" instead of failing.
            tabs.add(String.valueOf(bar.getTabAt(i).getText()));
        }
        System.out.println("Tab bar: " + tabs);
        // Only texts with the row title id are printed.
        System.out.println("Rows of the first tab: " + titles(page(0).getView()));
    }
}
