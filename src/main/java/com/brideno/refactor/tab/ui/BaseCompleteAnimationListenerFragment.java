/*
 * Holds back the subclass's setupView until the fragment's enter animation has ended. Two paths
 * can call setupViewOnce. One is a runnable posted from onViewCreated, which acts only when no
 * animation is pending. The other is the animation's end listener. The two flags shared by these
 * paths keep setupView to one call per created view. onDestroyView resets them, so a view created
 * again is set up again.
 */
package com.brideno.refactor.tab.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Tab;

/**
 * Base of full-screen tab screens: inflates getLayoutRes() and runs setupView() once the enter
 * animation has finished, or right after the view is created when there is none.
 */
public abstract class BaseCompleteAnimationListenerFragment extends LVAFragment {

    /**
     * Set when onCreateAnimation supplies an enter animation, and cleared when it ends or the view
     * is destroyed.
     */
    private boolean waitingForAnimation = false;
    private boolean viewSetUp = false;

    public abstract int getLayoutRes();

    protected abstract void setupView();

    /**
     * Null when the tab id is not among the loaded tabs.
     */
    public Tab getTab() {
        return LVATabUtilities.vidAppTabs.get(getTabId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * The enter animation is asked for after onViewCreated within the same transaction, so the
     * posted check sees whether one is running.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset so that a view created again for the same fragment runs setupView again.
        viewSetUp = false;
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!waitingForAnimation) {
                    setupViewOnce();
                }
            }
        });
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only enter transitions that have an animation resource are tracked. Exits and
        // transitions without an animation use the default and leave setup to the posted check.
        if (enter && nextAnim != 0 && getActivity() != null) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            waitingForAnimation = true;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    waitingForAnimation = false;
                    setupViewOnce();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    private void setupViewOnce() {
        // Covers an animation that ends after the fragment was detached or its view destroyed.
        // Also stops the second path from repeating setup after the first has run.
        if (!viewSetUp && isAdded() && getView() != null) {
            viewSetUp = true;
            setupView();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so a flag left by an animation that never ended cannot block the posted setup of
        // the next view.
        waitingForAnimation = false;
        viewSetUp = false;
        super.onDestroyView();
    }
}
