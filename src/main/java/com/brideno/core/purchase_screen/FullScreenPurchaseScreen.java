/*
 * A full-screen purchase fragment that hosts a purchase child fragment and can swap it for a
 * sign-in or sign-up child fragment. On view creation it restores the shared static item from
 * saved state and reads four colors from its arguments. If billing products are already loaded it
 * builds the purchase UI right away; otherwise it shows a loading view and registers a broadcast
 * receiver that builds or refreshes the UI later. A null parentConstraintLayout is the shared
 * signal that the purchase UI has not been built yet, and the back and close paths check it before
 * acting.
 */
package com.brideno.core.purchase_screen;

import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.TermsScreen;
import com.brideno.core.Utilities;
import com.brideno.core.base.BaseBroadcastHandler;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.animation.ShowBlurBackgroundViewBehind;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class FullScreenPurchaseScreen extends ShowBlurBackgroundViewBehind implements PurchaseScreenInterface {
    /**
     * Read from this fragment's arguments in setUpView and copied into the child's arguments;
     * newInstance does not put them, so they read as false unless a caller adds them.
     */
    final static public String IS_SUBSCRIPTION_PURCHASE = "is_subscription_purchase";
    final static public String IS_BUY_TO_OWN_PURCHASE = "is_buy_to_own_purchase";
    /**
     * Keys for the four color ints stored by newInstance and read back in onCreateView.
     */
    private static final String BUTTON_HEX = "buttonHEX";
    private static final String BUTTON_FONT_HEX = "buttonFontHEX";
    private static final String BG_HEX = "backgroundHEX";
    private static final String TEXT_HEX = "textHEX";
    private static final int REQUEST_CODE_EMAIL = 1;
    /**
     * Keys under which onSaveInstanceState stores the item's id and type so onCreateView can
     * rebuild it.
     */
    private static final String ITEM_ID = "item_id";
    private static final String ITEM_TYPE= "item_type";
    /**
     * Stay at zero when the fragment has no arguments, because onCreateView only assigns them
     * inside its null check.
     */
    private int buttonHEX;
    private int buttonFontHEX;
    private int backgroundHEX;
    private int textHEX;

    /**
     * Built once in the constructor, so each setUpView call on the same instance reuses this one
     * child fragment.
     */
    private FSPurchaseScreenChildFragment childFragment;
    private ImageView icClose;
    private ImageView ivArrBack;
    private PurchaseBroadcast purchaseBroadcast;

    public void setListener(AnimationInterface listener) {
        this.listener = listener;
    }

    /**
     * May stay null; returnToAppAfterPurchaseComplete and closePurchaseFullScreen null-check it,
     * and exit uses its nullness to decide whether to pop a second screen.
     */
    private AnimationInterface listener;
    /**
     * Both layouts are found only in setUpPurchaseFragment; until then onBackPressed returns
     * false, the close path defers to the activity, and the broadcast builds the UI instead of
     * refreshing.
     */
    private ConstraintLayout parentConstraintLayout;
    private ConstraintLayout subConstraintLayout;

    /**
     * Static, so every instance shares one item and it outlives any single screen; it is handed to
     * the child fragment in setUpView.
     */
    public static ItemToPurchase itemToPurchase;

    public ItemToPurchase getItemToPurchase() {
        return itemToPurchase;
    }

    public static void setItemToPurchase(ItemToPurchase itemToPurchase) {
        FullScreenPurchaseScreen.itemToPurchase = itemToPurchase;
    }

    /**
     * Puts only the four colors into the arguments; the purchase-type flags read later are not set
     * here.
     */
    public static FullScreenPurchaseScreen newInstance(int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX) {
        Bundle args = new Bundle();
        args.putInt(BUTTON_HEX, buttonHEX);
        args.putInt(BUTTON_FONT_HEX, buttonFontHEX);
        args.putInt(BG_HEX, backgroundHEX);
        args.putInt(TEXT_HEX, textHEX);

        FullScreenPurchaseScreen fragment = new FullScreenPurchaseScreen();
        fragment.setArguments(args);
        return fragment;

    }

    public FullScreenPurchaseScreen() {
        childFragment = new FSPurchaseScreenChildFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("BRIDENO", "FullScreenPurchaseScreen onCreateView");
        View view = inflater.inflate(R.layout.fragment_purchase_full_screen, container, false);
        // Rebuilds the item from saved state only when the static is empty, and only if both saved
        // strings are non-empty; otherwise the item stays null.
        if (itemToPurchase == null && savedInstanceState != null) {
            String item_id = savedInstanceState.getString(ITEM_ID);
            String item_type = savedInstanceState.getString(ITEM_TYPE);
            if (!TextUtils.isEmpty(item_id) && !TextUtils.isEmpty(item_type)) {
                itemToPurchase = new ItemToPurchase(item_type, item_id);
            }
        }
        if (getArguments() != null) {
            buttonHEX = getArguments().getInt(BUTTON_HEX);
            buttonFontHEX= getArguments().getInt(BUTTON_FONT_HEX);
            backgroundHEX = getArguments().getInt(BG_HEX);
            textHEX = getArguments().getInt(TEXT_HEX);

        }
        // With products loaded the purchase UI is built now; otherwise the rest of this branch
        // prepares a loading view until the broadcast arrives.
        if (BillingHandler.getInstance().hasProducts()) {
            setUpPurchaseFragment(view);
        } else {
            // Products are not loaded yet: show the loading view and wait for the unlock broadcast
            purchaseBroadcast = new PurchaseBroadcast();
            // Unregistered in onDestroyView; its handler calls setUpPurchaseFragment the first
            // time and refreshes the fragment afterwards.
            purchaseBroadcast.registerOneBroadcast(getContext(), "com.brideno.core.UNLOCKVIDEOS");

            ProgressBar progressBar = view.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                //noinspection ConstantConditions
                progressBar.getIndeterminateDrawable().setColorFilter(GetPropertiesApp.getHighlightHEX(), PorterDuff.Mode.SRC_IN);
            }

            ImageView closeButton = view.findViewById(R.id.close_button);
            if (closeButton != null) {
                //noinspection ConstantConditions
                closeButton.setColorFilter(GetPropertiesApp.getHighlightHEX());
                // While loading, this close button is the only way out besides back, and
                // closePurchaseFullScreen falls through to the activity's back because the layouts
                // are still null.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closePurchaseFullScreen();
                    }
                });
            }
            View contentLoadingView = view.findViewById(R.id.content_loading);
            if ( contentLoadingView != null) {
                contentLoadingView.setVisibility(View.VISIBLE);
                //noinspection ConstantConditions
                contentLoadingView.setBackgroundColor(GetPropertiesApp.getColorScheme());
            }
        }
        return view;
    }

    @Override
    protected View getMainView() {
        return subConstraintLayout;
    }

    @Override
    protected View getRootView() {
        return parentConstraintLayout;
    }

    @Override
    public void onDestroyView() {
        // Only the loading path created a receiver, so this skips unregistering when products were
        // ready at creation.
        if (purchaseBroadcast != null) {
            purchaseBroadcast.unregisterBroadcast(getContext());
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BRIDENO", "LVAPurchaseFragment onActivityResult");
        Log.e("BRIDENO", "requestCode - " + requestCode);
        Log.e("BRIDENO", "REQUEST_CODE_EMAIL - " + REQUEST_CODE_EMAIL);

        // Only logs the returned account name; a null intent makes getStringExtra throw, which the
        // catch below turns into a printed stack trace.
        if (requestCode == REQUEST_CODE_EMAIL) {
            try {
                Log.e("BRIDENO", "ACCOUNT NAME RETURNED - " + data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            }
            catch (Exception e) {
                try {
                    e.printStackTrace();
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Called either from onCreateView or from the receiver once products arrive; it hides the
     * loading view before finding and showing the real panel. When the feature check allows it, a
     * terms screen is then opened through FullScreenNavigator.
     */
    public void setUpPurchaseFragment(View view) {
        View contentLoadingView = view.findViewById(R.id.content_loading);
        if ( contentLoadingView != null) {
            contentLoadingView.setVisibility(View.GONE);
        }
        Log.e("BRIDENO", "FullScreenPurchaseScreen setUpPurchaseScreen");
        parentConstraintLayout = view.findViewById(R.id.parent_constraint);
        icClose = view.findViewById(R.id.ic_close);
        ivArrBack = view.findViewById(R.id.iv_arrBack);
        subConstraintLayout = view.findViewById(R.id.subConstraint);
        subConstraintLayout.setVisibility(View.VISIBLE);

        // Must follow the findViewById calls above, because setUpView dereferences
        // subConstraintLayout, icClose and ivArrBack without null checks.
        setUpView();

        if (ConditionUsingFeature.allowUseTermsScreen()) {
            TermsScreen termsScreen = TermsScreen.newInstance(Utilities.getListenerTermActions(), this.getClass().getName());
            FullScreenNavigator.open(termsScreen, TermsScreen.class.getSimpleName());
        }
    }

    /**
     * Colors the panel and icons, wires the back arrow and close button, then configures and
     * inserts the purchase child fragment.
     */
    private void setUpView() {
        subConstraintLayout.setBackgroundColor(backgroundHEX);
        icClose.setColorFilter(GetPropertiesApp.getPrimaryItemHEX());
        ivArrBack.setColorFilter(GetPropertiesApp.getPrimaryItemHEX());
        ivArrBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BRIDENO", "Closing purchase fragment!");
                // The arrow shows only while a sign-in or sign-up child is on the back stack, so
                // it hides itself before popping back to the purchase child.
                ivArrBack.setVisibility(View.GONE);
                if (isFragmentChildLoginOrSignUpAdded()) getChildFragmentManager().popBackStack();
                LVATabUtilities.hideKeyboard();
            }
        });
        icClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BRIDENO", "Closing purchase fragment!");
                closePurchaseFullScreen();
            }
        });
        // The child reports back through this screen's listener methods, such as showLoginScreen
        // and returnToAppAfterPurchaseComplete.
        childFragment.setListener(this);
        childFragment.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
        childFragment.setItemToPurchase(itemToPurchase);
        // Passes only the two purchase-type flags to the child, each false when absent from this
        // fragment's arguments.
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(IS_BUY_TO_OWN_PURCHASE, getArguments().getBoolean(IS_BUY_TO_OWN_PURCHASE));
            bundle.putBoolean(IS_SUBSCRIPTION_PURCHASE, getArguments().getBoolean(IS_SUBSCRIPTION_PURCHASE));
            childFragment.setArguments(bundle);

        }

        // Commits even after state is saved and drops any exception, so a failed commit leaves the
        // container empty with no error.
        try {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_purchase_child_content, childFragment)
                    .commitAllowingStateLoss();
        } catch (Exception e) { /* ignore */ }
    }

    /**
     * Sign-in and sign-up children share one tag, so this reports whether either of them is
     * currently added.
     */
    private boolean isFragmentChildLoginOrSignUpAdded() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("PurchaseScreenChildFragmentLoginOrSignUp");
        if ( fragment == null) return false;
        return fragment.isAdded();
    }

    @Override
    public void showLoginScreen() {
        // The arrow is shown here and hidden again when the child is popped by the arrow or by
        // onBackPressed.
        ivArrBack.setVisibility(View.VISIBLE);
        SignInChildFragment logInFragment = SignInChildFragment.newInstanceCalledFromPurchase();
        logInFragment.setListener(this);

        try {
            // Hiding the purchase child and adding the transaction to the back stack lets
            // popBackStack bring it back; the last two animations play on that pop.
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .hide(childFragment)
                    .replace(R.id.fl_purchase_child_content, logInFragment,"PurchaseScreenChildFragmentLoginOrSignUp")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) { /* ignore */ }
    }

    @Override
    public void showSignUpScreen() {
        ivArrBack.setVisibility(View.VISIBLE);
        PurchaseScreen2SignUpFragment signUpFragment = new PurchaseScreen2SignUpFragment();
        signUpFragment.setListener(this);
        // Unlike the sign-in child, the sign-up child gets the same four colors as the purchase
        // child.
        signUpFragment.setColorHex(buttonHEX, buttonFontHEX, backgroundHEX, textHEX);
        try {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .hide(childFragment)
                    .replace(R.id.fl_purchase_child_content, signUpFragment,"PurchaseScreenChildFragmentLoginOrSignUp")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        } catch (Exception e) { /* ignore */ }
    }

    @Override
    public void returnToAppAfterPurchaseComplete() {
        // The keyboard is hidden and the drawer closed before exit pops this screen; the listener
        // is told last.
        Utilities.returnToAppAfterPurchaseComplete();

        LVATabUtilities.hideKeyboard();
        LVATabUtilities.mainActivity.closeDrawerLayout();
        this.exit();
        if (listener != null) {
            listener.returnToAppAfterPurchaseComplete();
        }
    }

    @Override
    public void reloadCurrentScreen() {
        FullScreenNavigator.refreshFragment(this);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false before the UI exists lets the caller handle back; otherwise back is
        // always consumed, popping a sign-in or sign-up child if one is shown, or closing the
        // screen.
        if (parentConstraintLayout == null) return false;
        if (isFragmentChildLoginOrSignUpAdded()) {
            ivArrBack.setVisibility(View.GONE);
            getChildFragmentManager().popBackStack();
        } else {
            closePurchaseFullScreen();
        }
        return true;
    }

    /**
     * Pops this screen; if it was on top and no listener is set, a screen tagged
     * "PurchaseScreenWithoutFadeIn" below it is popped as well.
     */
    public void exit() {
        // When this screen is on top, a second back closes a "PurchaseScreenWithoutFadeIn" screen
        // under it unless a listener is left to close its own screen.
        if (FullScreenNavigator.isTypeCurrentFragmentInstanceof(this.getClass())) {
            FullScreenNavigator.back();
            if (listener == null && FullScreenNavigator.findFragmentByTag("PurchaseScreenWithoutFadeIn") != null) {
                FullScreenNavigator.back();
            }
        } else {
            FullScreenNavigator.back();
            LVATabUtilities.hideKeyboard();
        }
    }

    private void closePurchaseFullScreen() {
        LVATabUtilities.hideKeyboard();
        if (parentConstraintLayout != null) {
            // getTag() is used without a null check. With the "PurchaseScreen" tag, the panel
            // fades out while sliding down half the screen height, for example 1000 px on a 2000
            // px screen, over 400 ms; the screen is popped only when the animation ends.
            if (getTag().equals("PurchaseScreen")) {
                parentConstraintLayout.animate()
                        .alpha(0f)
                        .translationY(0.5f * LVATabUtilities.getScreenSize()[1])
                        .setDuration(400)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                FullScreenNavigator.back();
                                super.onAnimationEnd(animation);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Lets the listener fade its own view in while this screen slides
                                // away.
                                if (listener != null) listener.fadeInView();
                                super.onAnimationStart(animation);
                            }
                        })
                        .start();
            } else {
                // For other tags, when a sign-in or sign-up child is showing, the pop runs as the
                // 100 ms fade starts instead of after it ends; otherwise it pops at once with no
                // animation.
                if ( isFragmentChildLoginOrSignUpAdded()) {
                    parentConstraintLayout.animate()
                            .alpha(0f)
                            .setDuration(100)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    FullScreenNavigator.back();
                                    super.onAnimationStart(animation);
                                }
                            })
                            .start();
                } else {
                    FullScreenNavigator.back();
                }
            }
        } else {
            // With no layout built, for example while still loading, closing is left to the
            // activity's own back handling.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when there is no item, which is why onCreateView checks for empty
        // strings on restore.
        if (itemToPurchase != null) {
            outState.putString(ITEM_ID, itemToPurchase.getItemId());
            outState.putString(ITEM_TYPE, itemToPurchase.getItemType());
        }
    }

    /**
     * Inner class, so it reads this fragment's layout field to choose between the first build of
     * the UI and a refresh through the navigator.
     */
    class PurchaseBroadcast extends BaseBroadcastHandler {
        @Override
        protected void onHandleReceive(Intent intent) {
            if (parentConstraintLayout == null) {
                View view = getView();
                if (view != null) setUpPurchaseFragment(view);
            } else {
                FullScreenNavigator.refreshFragment(FullScreenPurchaseScreen.this);
            }
        }
    }
}
