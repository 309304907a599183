/*
 * Shows a purchase prompt that is themed from app properties and offers subscribe, buy-to-own,
 * login and browse buttons, depending on which purchase types the app offers and on the WELCOME
 * argument. onCreateView inflates the layout and runs setupView. setupView binds and colours the
 * views, fills the image and labels, then registers a receiver for the UNLOCKVIDEOS action unless
 * the BROADCAST argument is true. onDestroyView unregisters that receiver under the same test.
 * Purchase and login buttons fade the sheet out and open the next screen through
 * FullScreenNavigator, passing this fragment as the listener. The static isShow flag is set while
 * a view of this fragment exists.
 */
package com.brideno.core.purchase_screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.TermsScreen;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ListenerTermActions;
import com.brideno.helper.SetUrlImageIntoImageView;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.helper.TextResourceProvider;
import com.brideno.refactor.animation.ShowBlurBackgroundViewBehind;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class BasePurchaseFragment extends ShowBlurBackgroundViewBehind implements View.OnClickListener, AnimationInterface {
    /**
     * Argument key: when true, the fragment neither registers nor unregisters the unlock receiver,
     * so it will not close itself on an UNLOCKVIDEOS broadcast.
     */
    protected static final String BROADCAST = "boardCast";
    /**
     * Argument key: when true, browse is shown and buy-to-own hidden, close and browse send an
     * UNLOCKVIDEOS broadcast, and back finishes the activity until custom terms are accepted.
     */
    protected static final String WELCOME = "welcome";
    protected static final String TABITEM_ID = "tabitem_id";

    private View view;
    private ImageView ivClose;
    private View mainLayout;
    private View viewMask;
    private ImageView ivThumbnailPurchase;
    protected TextView tvTitle;
    protected TextView tvDescription;
    protected Button btnSignUpSubscription;
    protected Button btnLogin;
    protected Button btnBrowse;
    private ConstraintLayout subConstraint;
    /**
     * Static, so it is shared by every instance; setupView sets it to true and onDestroyView
     * clears it.
     */
    public static boolean isShow = false;
    protected Button btnBuyToOwn;
    /**
     * Created lazily on first registration and reused afterwards; it stays non-null after
     * unregistering.
     */
    private UnlockOrLockVideos notificationUnlockVideos;

    /**
     * Set by setupSubscriptionOrBuyToOwnButton. They choose the title and description text and are
     * copied into the purchase screen's arguments in goToPurchase.
     */
    private boolean isSetupSubscription = false;
    private boolean isSetupBuyToOwn = false;

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Uses the same BROADCAST test as setupView, so the receiver is unregistered exactly when it
     * was registered.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        isShow = false;

        if (getArguments() != null) {
            if (!getArguments().getBoolean(BROADCAST)) {
                unregisterUnlockOrLockVideos();
            }
        } else {
            unregisterUnlockOrLockVideos();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_purchase_new, container, false);
        setupView();
        return view;
    }

    /**
     * initView must run before initData, because initData writes labels and the image into views
     * that initView looks up.
     */
    private void setupView() {
        isShow = true;
        initView();
        initData();

        if (getArguments() != null) {
            if (!getArguments().getBoolean(BROADCAST)) {
                registerUnlockOrLockVideos();
            }
        } else {
            registerUnlockOrLockVideos();
        }
    }

    private void initData() {
        String appGraphic = LVATabUtilities.appProperties.get("AndroidFeatureGraphic");

        // With no feature-graphic property, the drawable named image_launch is looked up by name.
        // getIdentifier returns 0 when no such drawable exists, and the thumbnail then keeps its
        // layout default.
        if (appGraphic == null) {
            int resID = getResources().getIdentifier("image_launch", "drawable", getContext().getPackageName());

            if (resID != 0) {
                Glide.with(LVATabUtilities.context).load(resID).centerCrop().into(ivThumbnailPurchase);
            }
        } else {
            SetUrlImageIntoImageView.setUrlImageIntoWithoutFitCenter(ivThumbnailPurchase, appGraphic);

            Log.d("AndroidFeatureGraphic", "initData: " + appGraphic);
        }

        btnSignUpSubscription.setText(TextResourceProvider.getLabelSubscriptionButton());
        btnBuyToOwn.setText(TextResourceProvider.getLabelBuyToOwnButton());
        btnBrowse.setText(TextResourceProvider.getLabelBrowseButton());
        btnLogin.setText(TextResourceProvider.getLabelLoginButton());
    }

    private void initView() {
        mainLayout = view.findViewById(R.id.main_constraint);
        viewMask = view.findViewById(R.id.viewMask);
        ivClose = view.findViewById(R.id.ivClose);
        ivThumbnailPurchase = view.findViewById(R.id.ivThumbnailPurchase);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvDescription = view.findViewById(R.id.tvDescription);
        btnSignUpSubscription = view.findViewById(R.id.btnSignUpSubscription);
        btnLogin = view.findViewById(R.id.btnLogin);
        btnBrowse = view.findViewById(R.id.btnBrowse);
        subConstraint = view.findViewById(R.id.subConstraint);
        btnBuyToOwn = view.findViewById(R.id.btnBuyToOwn);

        ivClose.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnBrowse.setOnClickListener(this);
        btnSignUpSubscription.setOnClickListener(this);
        btnBuyToOwn.setOnClickListener(this);

        int colorShadow = Color.GRAY;
        Bitmap bitmap = Utilities.addShadow(getResources().getDrawable(R.drawable.ic_new_close), colorShadow, 1
                , 1, 3);
        ivClose.setImageBitmap(bitmap);

        GradientDrawable gdTransparentButtonWithOutline;

        // A missing scheme counts as Light, and any value other than exactly "Dark" takes the
        // light branch.
        String colorScheme = LVATabUtilities.appProperties.get("ColorScheme");

        if (colorScheme == null) {
            colorScheme = "Light";
        }

        if (colorScheme.equals("Dark")) {
            gdTransparentButtonWithOutline = getBorderButton();

            subConstraint.setBackgroundColor(Color.parseColor("#000000"));
            btnBrowse.setTextColor(Color.WHITE);
            btnSignUpSubscription.setTextColor(Color.WHITE);
            btnBuyToOwn.setTextColor(Color.WHITE);
            tvTitle.setTextColor(Color.WHITE);
            viewMask.setBackgroundColor(Color.parseColor("#000000"));
            tvDescription.setTextColor(Color.WHITE);
        } else {
            gdTransparentButtonWithOutline = getBorderButton();

            btnBrowse.setTextColor(Color.BLACK);
            btnSignUpSubscription.setTextColor(Color.WHITE);
            btnBuyToOwn.setTextColor(Color.WHITE);
            subConstraint.setBackgroundColor(Color.WHITE);
            viewMask.setBackgroundColor(Color.WHITE);
            // Only the light scheme fades the mask to the base class alpha; the dark mask keeps
            // its layout alpha.
            viewMask.setAlpha(getAlpha());
            tvTitle.setTextColor(Color.BLACK);
            tvDescription.setTextColor(Color.BLACK);
        }

        FontHandler.setupFont(tvTitle, 3);
        FontHandler.setupFont(tvDescription, 9);
        FontHandler.setupFont(btnSignUpSubscription, 11);
        FontHandler.setupFont(btnBrowse, 11);
        FontHandler.setupFont(btnLogin, 11);

        // Login starts as the filled highlight button. If either purchase type is offered,
        // setupSubscriptionOrBuyToOwnButton restyles it as the outlined secondary button.
        btnLogin.setBackground(getGradientButtonBackground());
        btnLogin.setTextColor(Color.WHITE);

        // Both purchase buttons are hidden first, and the next call shows only the ones the app
        // offers.
        btnBuyToOwn.setVisibility(View.GONE);
        btnSignUpSubscription.setVisibility(View.GONE);

        setupSubscriptionOrBuyToOwnButton(gdTransparentButtonWithOutline);

        // Browse is visible only with WELCOME true, and buy-to-own is then hidden even if offered.
        // For example, WELCOME true with both types offered shows subscribe, login and browse.
        // Without arguments, or with WELCOME false, browse is hidden.
        if (getArguments() != null) {
            if (getArguments().getBoolean(WELCOME)) {
                btnBrowse.setBackground(gdTransparentButtonWithOutline);
                btnBuyToOwn.setVisibility(View.GONE);
            } else {
                btnBrowse.setVisibility(View.GONE);
            }

        } else {
            btnBrowse.setVisibility(View.GONE);
        }
    }

    private void setupSubscriptionOrBuyToOwnButton(GradientDrawable gdTransparentButtonWithOutline) {
        if (Utilities.appOffersSubscriptionPurchases()) {
            btnSignUpSubscription.setVisibility(View.VISIBLE);
            btnSignUpSubscription.setBackground(getGradientButtonBackground());
            btnLogin.setBackground(gdTransparentButtonWithOutline);
            btnLogin.setTextColor(GetPropertiesApp.getColorText());

            isSetupSubscription = true;
        }

        if (Utilities.appOffersBuyToOwnPurchases()) {
            btnBuyToOwn.setVisibility(View.VISIBLE);
            btnBuyToOwn.setBackground(getGradientButtonBackground());
            btnLogin.setBackground(gdTransparentButtonWithOutline);
            btnLogin.setTextColor(GetPropertiesApp.getColorText());

            isSetupBuyToOwn = true;
        }

        // Text depends on both flags. For example, a subscription-only app passes (false, true),
        // and with neither type offered both flags stay false.
        tvTitle.setText(TextResourceProvider.getTitleCustomPurchaseScreen1(isSetupBuyToOwn, isSetupSubscription));
        tvDescription.setText(TextResourceProvider.getDescriptionCustomPurchaseScreen1(isSetupBuyToOwn, isSetupSubscription));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected View getMainView() {
        return subConstraint;
    }

    @Override
    protected View getRootView() {
        return mainLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close pops the screen in one of two ways: an activity back press when the
            // terms-screen feature is on, or FullScreenNavigator otherwise. reloadData then
            // broadcasts only for the welcome case.
            case R.id.ivClose:
                if (ConditionUsingFeature.allowUseTermsScreen()) {
                    getActivity().onBackPressed();
                } else {
                    FullScreenNavigator.back();
                }
                reloadData();

                break;

            case R.id.btnBrowse:
                if (ConditionUsingFeature.allowUseTermsScreen()) {
                    // The terms screen is opened on top. Accepting pops it through
                    // FullScreenNavigator, and declining does nothing, so the user stays on the
                    // terms screen.
                    TermsScreen termsScreen = TermsScreen.newInstanceCloseOne(new ListenerTermActions() {
                        @Override
                        public void onClickDecline(String className) {

                        }

                        @Override
                        public void onClickAccept(String className) {
                            FullScreenNavigator.back();
                        }
                    }, this.getClass().getName());

                    FullScreenNavigator.open(termsScreen, "TermsScreen");
                } else {
                    FullScreenNavigator.back();
                }
                reloadData();
                break;

            case R.id.btnSignUpSubscription:
                fadeOutView("Subscribe");
                break;

            case R.id.btnLogin:
                fadeOutView("Login");
                break;

            // Buy-to-own shares the "Subscribe" destination. The purchase screen tells the two
            // apart only through the bundle flags set in goToPurchase.
            case R.id.btnBuyToOwn:
                fadeOutView("Subscribe");
                break;
        }
    }

    /**
     * Offline, a dialog is shown whose button fades the sheet back in, reversing the fade-out
     * started by the click.
     */
    protected void goToPurchase() {
        if (LVATabUtilities.isConnected()) {
            FullScreenPurchaseScreen purchaseFragment =
                    FullScreenPurchaseScreen.newInstance(GetPropertiesApp.getHighlightHEX(),
                            Color.WHITE,
                            GetPropertiesApp.getBackGroundColorItemCollection(),
                            GetPropertiesApp.getColorText());

            // If newInstance left no arguments, a new bundle is attached, so the purchase-type
            // flags are always stored.
            Bundle bundle = purchaseFragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
                purchaseFragment.setArguments(bundle);
            }

            bundle.putBoolean("is_buy_to_own_purchase", isSetupBuyToOwn);
            bundle.putBoolean("is_subscription_purchase", isSetupSubscription);

            Log.d("BRIDENO", "Adding purchase fragment");
            purchaseFragment.setListener(this);

            // When no item is selected, a Video with id "-1111" and a subscription title is put in
            // vidAppVideos and set as the item to purchase. The purchase screen then always has an
            // item.
            if (FullScreenPurchaseScreen.itemToPurchase == null) {
                Video video = new Video();
                video.setVideoId("-1111");
                video.setTitle("This video is part of a subscription");

                LVATabUtilities.vidAppVideos.put("-1111", video);
                FullScreenPurchaseScreen.setItemToPurchase(new ItemToPurchase("video", "-1111"));
            }

            FullScreenNavigator.open(purchaseFragment, "PurchaseScreen");
        } else {
            ShowDialogMessage.showDialog(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection), LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fadeInView();
                        }
                    });
        }
    }

    /**
     * The broadcast uses the same action the UnlockOrLockVideos receivers listen for. Every
     * registered instance, this one included, receives it and closes itself if the user is logged
     * in.
     */
    private void reloadData() {
        Bundle args = getArguments();

        if (args != null) {
            if (args.getBoolean(WELCOME)) {
                Intent broadCast = new Intent();
                broadCast.setAction(UNLOCKVIDEOS);
                LVATabUtilities.context.sendBroadcast(broadCast);
            }
        }
    }

    /**
     * The login fragment receives this fragment so it can return here after a successful login.
     */
    protected void loginScreen() {
        FullScreenNavigator.open(FullScreenLoginFragment.newInstanceBackToScreenWhenSuccessAPI(this), "Login");
    }

    /**
     * Filled rounded rectangle in the highlight colour. Red is used if reading that colour throws
     * NumberFormatException.
     */
    public GradientDrawable getGradientButtonBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(LVATabUtilities.dpToPx(4.0F)); // corner radius

        try {
            gradientDrawable.setColor(GetPropertiesApp.getHighlightHEX());
        } catch (NumberFormatException e) {
            gradientDrawable.setColor(Color.RED);
        }

        return gradientDrawable;
    }

    /**
     * No fill colour is set, so only the 1.5 dp stroke in the primary item colour is drawn, with 4
     * dp corners.
     */
    public GradientDrawable getBorderButton() {
        GradientDrawable gdTransparentButtonWithOutline = new GradientDrawable();
        gdTransparentButtonWithOutline.setShape(GradientDrawable.RECTANGLE);
        gdTransparentButtonWithOutline.setCornerRadius(LVATabUtilities.dpToPx(4.0F)); // corner radius
        gdTransparentButtonWithOutline.setStroke(LVATabUtilities.dpToPx(1.5F), GetPropertiesApp.getPrimaryItemHEX());

        return gdTransparentButtonWithOutline;
    }

    protected static final String UNLOCKVIDEOS = "com.brideno.core.UNLOCKVIDEOS";

    /**
     * The filter holds only UNLOCKVIDEOS, and the same receiver object is reused on every call.
     */
    public void registerUnlockOrLockVideos() {
        if (notificationUnlockVideos == null) {
            notificationUnlockVideos = new UnlockOrLockVideos();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UNLOCKVIDEOS);
        getContext().registerReceiver(notificationUnlockVideos, intentFilter);
    }

    /**
     * Does nothing if registration never happened, because the receiver is then still null.
     */
    public void unregisterUnlockOrLockVideos() {
        if (notificationUnlockVideos != null) {
            getContext().unregisterReceiver(notificationUnlockVideos);
        }
    }

    /**
     * Closes the owning fragment when an unlock broadcast arrives, but only for a logged-in user.
     * The isAdded check skips fragments already detached.
     */
    public class UnlockOrLockVideos extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!CheckoutApp.loggedIn()) {
                return;
            }

            if (isAdded()) {
                FullScreenNavigator.removeFragment(BasePurchaseFragment.this);
                FullScreenNavigator.back();
            }
        }
    }

    /**
     * Returns true (consumed) only when WELCOME is set and custom terms are not yet accepted, in
     * which case the whole activity finishes. Otherwise it returns false, and the caller handles
     * back normally.
     */
    @Override
    public boolean onBackPressed() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean(WELCOME) && !SharedPreferences.isCustomTermsAccepted()) {
                getActivity().finish();
                return true;
            }
        }
        return false;
    }

    @Override
    public void fadeInView() {
        // Fades back to the base class alpha, not to full opacity, over 1300 ms.
        subConstraint.animate().setDuration(1300L).alpha(getAlpha()).start();
    }

    @Override
    public void fadeOutView(final String destination) {
        // Navigation starts right away rather than when the 450 ms animation ends. A destination
        // other than "Subscribe" or "Login" only fades the sheet.
        subConstraint.animate().setDuration(450L).alpha(0f).start();

        switch (destination) {
            case "Subscribe":
                goToPurchase();
                break;
            case "Login":
                loginScreen();
        }
    }

    @Override
    public void returnToAppAfterPurchaseComplete() {
        try {
            FullScreenNavigator.back();
        } catch (Exception ignore) {

        }
    }
}
