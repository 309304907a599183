package com.brideno.core.purchase_screen;

/**
 * Requests from the children of FullScreenPurchaseScreen.
 */
public interface PurchaseScreenInterface {
    void showLoginScreen();

    void showSignUpScreen();

    void returnToAppAfterPurchaseComplete();

    /**
     * Rebuilds the current child screen, e.g. after a sign-in that gave no access to the item.
     */
    void reloadCurrentScreen();
}
