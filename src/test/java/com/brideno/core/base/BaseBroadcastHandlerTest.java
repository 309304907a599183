/*
 * Tests how BaseBroadcastHandler registers for broadcasts, using Recorder, which keeps each
 * received action in the order it arrived. It checks that one refresh reaches every registered
 * action in a set order. It also checks that a one-shot handler hears only the first broadcast,
 * that unregistering twice is harmless, and that registering with a null context leaves the
 * handler deaf.
 */
package com.brideno.core.base;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brideno.AppTestCase;
import com.brideno.core.Utilities;
import com.brideno.utilities.SendBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseBroadcastHandlerTest extends AppTestCase {
    /**
     * Action of the unlock-videos broadcast, matched literally against what Utilities sends.
     */
    private static final String UNLOCK = "com.brideno.core.UNLOCKVIDEOS";

    @Test
    public void aRefreshOfThePurchasesReachesTheRegisteredScreens() {
        Recorder screen = new Recorder();
        screen.registerBroadcast(activity, UNLOCK, "action_download", "action_download_audio",
                SendBroadcast.ACTION_REFRESH_WATCHLIST, SendBroadcast.ACTION_REFRESH_FAVOURITES);
        // One refresh call is expected to deliver all five actions, in exactly this order.
        Utilities.updatePurchasedValuesAndRefresh();
        idle();
        assertEquals(Arrays.asList(UNLOCK, "action_download", "action_download_audio",
                SendBroadcast.ACTION_REFRESH_WATCHLIST, SendBroadcast.ACTION_REFRESH_FAVOURITES), screen.actions);
        screen.unregisterBroadcast(activity);
    }

    @Test
    public void oneShotAndUnregisteredHandlersHearNoMore() {
        Recorder purchaseScreen = new Recorder();
        // Registered once, this handler should record the unlock and nothing from the lock
        // broadcast that follows.
        purchaseScreen.registerOneBroadcast(activity, UNLOCK);
        Recorder gone = new Recorder();
        gone.registerBroadcast(activity, UNLOCK);
        gone.unregisterBroadcast(activity);
        // A second unregister must not throw.
        gone.unregisterBroadcast(activity);
        Recorder noContext = new Recorder();
        // With no context there is nothing to register on, so this handler should never fire.
        noContext.registerBroadcast(null, UNLOCK);

        Utilities.sendActionUnlockVideos();
        idle();
        Utilities.sendActionLockVideos();
        idle();
        assertEquals(Collections.singletonList(UNLOCK), purchaseScreen.actions);
        assertEquals(Collections.emptyList(), gone.actions);
        assertEquals(Collections.emptyList(), noContext.actions);
    }

    /**
     * Records each action it handles instead of acting on it, so the order of arrival can be
     * asserted.
     */
    static class Recorder extends BaseBroadcastHandler {
        final List<String> actions = new ArrayList<>();

        @Override
        protected void onHandleReceive(Intent intent) {
            actions.add(intent.getAction());
        }
    }
}
