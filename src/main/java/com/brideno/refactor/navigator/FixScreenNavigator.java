package com.brideno.refactor.navigator;

/**
 * Tracks whether the fixed full-screen filter screen is showing. While it is, TabLayoutNavigator
 * opens new screens full-screen instead of inside the current tab.
 */
public class FixScreenNavigator {

    private static FixScreenNavigator instance;

    /**
     * A single flag, not a count: one detach clears it no matter how many attach calls came
     * before.
     */
    private boolean added = false;

    public static FixScreenNavigator getInstance() {
        if (instance == null) {
            instance = new FixScreenNavigator();
        }
        return instance;
    }

    private FixScreenNavigator() {
    }

    public void attach() {
        added = true;
    }

    public void detach() {
        added = false;
    }

    public boolean isAdded() {
        return added;
    }
}
