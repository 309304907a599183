package com.brideno.core.purchase_screen;

/**
 * Lets a screen opened on top of a purchase option screen talk to it: fade its panel back in, fade
 * it out before opening a destination (e.g. "Subscribe", "Login"), or finish after a purchase.
 */
public interface AnimationInterface {
    void fadeInView();

    /**
     * destination names the screen opened after the fade.
     */
    void fadeOutView(String destination);

    void returnToAppAfterPurchaseComplete();
}
