package com.brideno.refactor.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brideno.AppTestCase;
import com.brideno.core.LVATabUtilities;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestCase {

    @Test
    public void startShowsTheMainTabsOfTheDataFile() {
        assertTrue(LVATabUtilities.mainTabs.size() > 0);
        assertEquals(activity, LVATabUtilities.mainActivity);
        assertTrue(LVATabUtilities.viewPager.getAdapter().getCount() > 0);
    }
}
