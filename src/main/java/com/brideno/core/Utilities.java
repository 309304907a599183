/*
 * Static helpers for purchases, playback, navigation, downloads and drawing, shared across the
 * app. Purchase questions are answered from the products map held by BillingHandler, and four of
 * those answers are cached in static Boolean fields until resetStaticVariable clears them. A
 * finished purchase goes through recordPurchasedProduct: it writes local preferences, flags the
 * product, then posts it to the backend as a new customer (Retrofit use case) or as a product
 * added to the stored customer ID (Volley PUT). Many methods end by sending Android broadcasts or
 * React Native events so open screens refresh, and most rely on LVATabUtilities.context and
 * mainActivity being set.
 */
package com.brideno.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.brideno.core.purchase_screen.AnimationInterface;
import com.brideno.core.purchase_screen.FullScreenLoginFragment;
import com.brideno.core.purchase_screen.FullScreenPurchaseScreen;
import com.brideno.core.purchase_screen.OnBroadScreenWithoutBrowseButton;
import com.brideno.core.purchase_screen.OptionPurchaseFragment;
import com.brideno.core.purchase_screen.SignInBeforeWatchVideo;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.core.video_tab.SubNavTab;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ListenerTermActions;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.react.CalendarFragment;
import com.brideno.react.CalendarFragmentInsideNestScrollView;
import com.brideno.react.CircuitFragment;
import com.brideno.react.nativeModule.LVARNEventEmitter;
import com.brideno.refactor.adapter.SubNavViewPagerAdapter;
import com.brideno.refactor.download.data.DownloadSharePreferences;
import com.brideno.refactor.download.data.DownloadStatus;
import com.brideno.refactor.download.video.VideoHelper;
import com.brideno.refactor.exoPlayer.BaseVideoDetailScreenFragment;
import com.brideno.refactor.exoPlayer.PreviewVideoActivity;
import com.brideno.refactor.fragment.ModularTab;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.TabLayoutNavigator;
import com.brideno.refactor.onBoarding.OnBoardingActivity;
import com.brideno.refactor.tab.ui.OverviewWorkoutTab;
import com.brideno.refactor.updateVersion.SuggestUpdateVersionFragment;
import com.brideno.refactor.usecase.data.SavePurchaseBody;
import com.brideno.refactor.usecase.data.SavePurchaseResponse;
import com.brideno.refactor.usecase.request.SavePurchaseUseCase;
import com.brideno.refactor.webview.LVAWebTab;
import com.brideno.utilities.IssueLoggingReport;
import com.brideno.utilities.NonFatalException;
import com.brideno.utilities.ObjectPool;
import com.brideno.utilities.SendBroadcast;
import com.brideno.utilities.UISystemHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.brideno.core.LVATabUtilities.getLocalizedString;

public class Utilities {
    /**
     * Minimum gap in milliseconds between two accepted clicks in isClickableValid.
     */
    private static final long CLICK_TIME_INTERVAL = 2000;
    /**
     * Starts at class-load time, so a click within 2000 ms of the first use of this class is
     * rejected too.
     */
    private static long mLastClickTime = System.currentTimeMillis();
    /**
     * Cache for appHasProductsAvailableForSale; null means "not computed yet". It and the three
     * fields below stay fixed until resetStaticVariable sets them back to null, so products loaded
     * or changed later are not reflected before a reset.
     */
    private static Boolean appHasProductsAvailableForSale;
    private static Boolean appOffersBuyToOwnPurchases;
    private static Boolean appOffersSubscriptionPurchases;
    private static Boolean appOnlyOffersBuyToOwnPurchases;

    /**
     * Method to check to see if the product itemId is one the user has already purchased
     *
     * @param itemType
     * @param itemId
     * @return if the user has purchased the productId
     */
    public static boolean isItemPurchased(String itemType, String itemId) {
        // The map lookup and the string calls can throw when the video is not in vidAppVideos (get
        // returns null); the exception is caught, so a missing video just falls through to the
        // product check below.
        try {
            // free videos & YouTube videos always count as purchased
            if (itemType.equals("video")) {
                // A product ID of "free" or "0" (compared in lower case) or a YouTube data source
                // makes the video count as purchased without any product.
                if (LVATabUtilities.vidAppVideos.get(itemId).getProductId().toLowerCase().equals("free")
                        || LVATabUtilities.vidAppVideos.get(itemId).getProductId().toLowerCase().equals("0")
                        || LVATabUtilities.vidAppVideos.get(itemId).getDataSource().equals("YouTube")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // a purchased Pivotshare subscription that includes the video unlocks it
        for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
            // Any purchased product that includes the item unlocks it; for a video this also
            // covers the subscription case tested first. The loop returns on the first match and
            // returns false when no product matches, including when the map is empty.
            if (itemType.equals("video") && product.getPurchased() && product.getDataSource().equals(IntegrationPivotshare.PIVOT_SHARE) && product.getProductType().equals(IntegrationPivotshare.SUBSCRIPTION) && product.includesItem("video", itemId)) {
                return true;
            }
            if (product.getPurchased() && product.includesItem(itemType, itemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loop through all products to find out if an item can be purchased
     *
     * @param itemType
     * @param itemId
     * @return true or false
     */
    public static Boolean isItemPurchasable(String itemType, String itemId) {
        // Unlike isItemPurchased this ignores purchase state: it only asks whether some product
        // currently for sale includes the item.
        for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
            if (product.isAvailableForSale()) {
                if (product.includesItem(itemType, itemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Start purchase flow, if you have an internet connection
     */
    public static void showPurchaseFullScreen(AnimationInterface listener, String backStackName) {
        // Without a connection no screen is opened; a dialog whose OK button does nothing is shown
        // instead.
        if (LVATabUtilities.isConnected()) {
            final FullScreenPurchaseScreen purchaseFragment = FullScreenPurchaseScreen
                    .newInstance(GetPropertiesApp.getHighlightHEX(), -1, GetPropertiesApp.getBackGroundColorItemCollection(), GetPropertiesApp.getColorText());
            Log.d("BRIDENO", "Adding purchase fragment");

            purchaseFragment.setListener(listener);
            // When no item was chosen, a placeholder video with ID "-1111" is added to the shared
            // video map and set as the item to buy, so the purchase screen always has an item.
            // itemBundleOptions recognises this ID and offers email-capture and subscription
            // products for it.
            if (FullScreenPurchaseScreen.itemToPurchase == null) {
                Video videoThatRequiresSubscription = new Video();
                videoThatRequiresSubscription.setVideoId("-1111");
                videoThatRequiresSubscription.setTitle("This video is part of a subscription");
                LVATabUtilities.vidAppVideos.put("-1111", videoThatRequiresSubscription);
                FullScreenPurchaseScreen.setItemToPurchase(new ItemToPurchase("video", "-1111"));
            }
            FullScreenNavigator.open(purchaseFragment, backStackName);
        } else {
            new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection))).setMessage(getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again))).setNegativeButton(getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }


    /**
     * Returns true only when onboarding is allowed and its activity was started; the result comes
     * back to mainActivity with the given requestCode.
     */
    public static boolean showLoginScreenLaunchApp(int requestCode) {
        if(ConditionUsingFeature.allowOnBoardScreen()){
            Intent onBoardingActivityIntent = new Intent(LVATabUtilities.mainActivity, OnBoardingActivity.class);
            LVATabUtilities.mainActivity.startActivityForResult(onBoardingActivityIntent, requestCode);
            return  true;
        }
        return false;
    }

    /**
     * Method to return an array of available product itemBundleOptions given an itemType & itemId
     * If you are using VidApp I put both collection & videos in the same list so a bundle could
     * include a type with mixed items returned.
     *
     * @param itemType
     * @param itemId
     * @return A list of product id, filtered to only include what is "ready for sale"
     */
    public static ArrayList<String> itemBundleOptions(String itemType, String itemId) {
        // Builds the list of product IDs the purchase screen can offer for one item.
        Log.e("VIDAPP", "itemBundleOptions for " + itemType + " - " + itemId);
        List<String> bundleOptions = new ArrayList<>();
        for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
            Log.e("BRIDENO", "Checking if video is in product - " + product.getProductType());
            // Only products whose readyForSale is something other than "no", "" or "never" are
            // offered; any other value, not just "yes", passes this filter.
            if (!product.getReadyForSale().equals("no") && !product.getReadyForSale().equals("") && !product.getReadyForSale().equals("never")) {
                // A product ID already in the list is skipped, so each ID appears at most once.
                if (bundleOptions.contains(product.getProductId())) {
                } else {
                    // For this data source every ready product is offered, whatever the item.
                    if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
                        bundleOptions.add(product.getProductId());
                    } else if (product.includesItem(itemType, itemId) || (itemId.equals("-1111") && product.getProductType().matches("email-capture|subscription"))) {
                        bundleOptions.add(product.getProductId());
                    }
                }
            }
        }
        // The cast holds because bundleOptions was created as an ArrayList.
        return (ArrayList<String>) bundleOptions;
    }

    /**
     * Clear the cached purchase option flags so they are computed again
     */
    public static void resetStaticVariable() {
        // Clearing these four caches makes the next call of each app... method rescan the products
        // map.
        Utilities.appHasProductsAvailableForSale = null;
        Utilities.appOffersBuyToOwnPurchases = null;
        Utilities.appOffersSubscriptionPurchases = null;
        Utilities.appOnlyOffersBuyToOwnPurchases = null;
    }

    /**
     * Return if the app offers any available purchases or not
     *
     * @return true or false
     */
    public static boolean appHasProductsAvailableForSale() {
        // Computed once and cached; true when at least one product with readyForSale "yes" is of
        // type "subscription" or "purchase".
        if (appHasProductsAvailableForSale == null) {
            appHasProductsAvailableForSale = false;
            for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
                if ((product.getReadyForSale().equals("yes") && product.getProductType().equals("subscription")) || (product.getReadyForSale().equals("yes") && product.getProductType().equals("purchase"))) {
                    appHasProductsAvailableForSale = true;
                }
            }
        }
        return appHasProductsAvailableForSale;
    }

    /**
     * Return if the app offers any buy to own purchases or not
     *
     * @return true or false
     */
    public static boolean appOffersBuyToOwnPurchases() {
        // Cached like appHasProductsAvailableForSale; true when any "yes" product has type
        // "purchase".
        if (appOffersBuyToOwnPurchases == null) {
            appOffersBuyToOwnPurchases = false;
            for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
                if ((product.getReadyForSale().equals("yes") && product.getProductType().equals("purchase"))) {
                    appOffersBuyToOwnPurchases = true;
                }
            }
        }
        return appOffersBuyToOwnPurchases;
    }

    /**
     * Return if the app offers any subscription purchases or not
     *
     * @return true or false
     */
    public static boolean appOffersSubscriptionPurchases() {
        // Cached; true when any "yes" product has type "subscription". subscriptionBundlesOnOffer
        // asks the same question without the cache.
        if (appOffersSubscriptionPurchases == null) {
            appOffersSubscriptionPurchases = false;
            for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
                if ((product.getReadyForSale().equals("yes") && product.getProductType().equals("subscription"))) {
                    appOffersSubscriptionPurchases = true;
                }
            }
        }
        return appOffersSubscriptionPurchases;
    }

    /**
     * Method tells you if the app ONLY offers buy to own purchases
     *
     * @return if true only offers buy2own, it returns false we have at least one subscription also
     */
    public static boolean appOnlyOffersBuyToOwnPurchases() {
        // Starts as true and turns false on the first "yes" product whose type is not "purchase".
        // With no products for sale at all it stays true, so for example an empty map returns true
        // here while appOffersBuyToOwnPurchases returns false.
        if (appOnlyOffersBuyToOwnPurchases == null) {
            appOnlyOffersBuyToOwnPurchases = true;
            for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
                if (product.getReadyForSale().equals("yes") && !product.getProductType().equals("purchase")) {
                    appOnlyOffersBuyToOwnPurchases = false;
                }
            }
        }
        return appOnlyOffersBuyToOwnPurchases;
    }

    /**
     * Method to play a video, from the downloaded file when available
     *
     * @param videoToPlay
     * @param videoFilePath
     */
    public static void playVideo(Video videoToPlay, String videoFilePath) {
        // PDF and YouTube items are handed off by playSpecialType before any download check.
        if (videoToPlay == null) return;
        if (playSpecialType(videoToPlay)) return;
        // A downloaded video normally plays from the local file; the only exception is an active
        // Cast session, where the online stream is used.
        if (VideoHelper.getStatusDownload(videoToPlay) == DownloadStatus.DOWNLOADED) {
            Log.e("BRIDENO", "Playing downloaded video.");
            if ( LVATabUtilities.checkGooglePlayAvailable() ) {
                try {
                    // CastContext.getSharedInstance can throw when Cast is not usable on the
                    // device; the catch below then falls back to the local file.
                    CastSession castSession = CastContext.getSharedInstance(LVATabUtilities.context).getSessionManager().getCurrentCastSession();
                    if (castSession != null) {
                        // while casting, play the online stream
                        playVideoOnline(videoToPlay, videoFilePath);
                    }
                    else {
                        LVATabUtilities.playVideoFromFile(videoToPlay, videoFilePath);
                    }
                }
                catch (Exception e) {
                    LVATabUtilities.playVideoFromFile(videoToPlay, videoFilePath);
                }
            }
            else {
                LVATabUtilities.playVideoFromFile(videoToPlay, videoFilePath);
            }
        }
        else {
            playVideoOnline(videoToPlay, videoFilePath);
        }
    }

    /**
     * Returns true when the video was opened in a dedicated viewer (PDF activity or YouTube
     * fragment), telling the caller not to start normal playback. The PDF check runs first.
     */
    public static boolean playSpecialType(Video video) {
        if (video.isPdfFile()) {
            PDFViewerActivity.open(LVATabUtilities.mainActivity, video);
            return true;
        } else if (video.getDataSource().equals("YouTube")) {
            YouTubeFragment youTubeFrag = new YouTubeFragment();
            youTubeFrag.setVideoId(video.getSourceId());

            FullScreenNavigator.open(youTubeFrag, "YouTubeFragment");
            return true;
        }
        return false;
    }

    /**
     * Method to play a video with stream
     *
     * @param videoToPlay
     * @param videoInTime
     */
    public static void playVideoOnline(Video videoToPlay, String videoInTime) {
        Log.e("BRIDENO", "Streaming video.");
        // The second argument is passed through unchanged as the second parameter of
        // PreviewVideoActivity.play, together with the video and tab IDs.
        PreviewVideoActivity.play(LVATabUtilities.mainActivity, videoInTime, videoToPlay.getVideoId(), videoToPlay.getTabId());
    }

    /**
     * Method to set purchased property true for product had just purchased
     *
     * @param purchasedProductID
     * @param purchase
     */
    public static void recordPurchasedProduct(String purchasedProductID, Purchase purchase) {
        // Local records are written before any network call, so they are kept even when the device
        // is offline and the backend post below is skipped.
        if (purchase == null) return;

        Log.e("BRIDENO", "Recording purchased product - " + purchasedProductID);
        try {
            // Gets the product ID for the purchase's SKU, or "" when the SKU is not in the
            // products map.
            String strippedProductId = stripPriceTierFromProductIdIfNecessary(purchase).toLowerCase();
            LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("AlreadyMadeAPurchase", true).apply();
            // Stores the current epoch milliseconds narrowed to an int.
            LVATabUtilities.mainActivity.getSharedPreferences(LVATabUtilities.mainActivity.getPackageName(), Context.MODE_PRIVATE).edit().putInt("DateInAppPurchasesLastUpdated", (int) new Date().getTime()).apply();

            // The list of bought product IDs is one comma-separated string. Example: stored "" and
            // new "b" gives "b"; stored "a" gives "a,b". Nothing checks for an ID already in the
            // list, so buying again appends it again.
            String existingPurchasedProducts = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).getString("PurchasesAlreadyMade", "");
            Log.d("BRIDENO", "existingPurchasedProducts BEFORE - " + existingPurchasedProducts);
            if (!existingPurchasedProducts.equals("")) {
                existingPurchasedProducts += "," + strippedProductId;
            } else {
                existingPurchasedProducts = strippedProductId;
            }
            Log.d("BRIDENO", "existingPurchasedProducts AFTER - " + existingPurchasedProducts);
            LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("PurchasesAlreadyMade", existingPurchasedProducts).apply();
        } catch (Exception e) {
            e.printStackTrace();
            BugSenseHandler.sendException(e);
        }

        Product purchasedProduct = com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().get(purchase.getSku());
        if (purchasedProduct != null) {
            // Both flags are set because updatePurchasedValuesAndRefresh later rebuilds purchased
            // from the Google Play and external flags.
            purchasedProduct.setPurchased(true);
            purchasedProduct.setPurchasedGooglePlay(true);
            purchasedProduct.setGooglePlayPurchase(purchase);
        }
        // The stored customer ID decides the backend call: empty means no customer record yet, so
        // savePurchase creates one and, on success, stores the returned ID so later purchases take
        // the other branch.
        if (Utilities.getExternalCustomerID().equals("")) {
            // New customer
            savePurchase(purchasedProductID, purchase);
        } else {
            // Existing customer so add a product to existing customer
            addProductToExistingCustomer(purchasedProductID, purchase);
        }
    }

    /**
     * Method to save purchase to VidApp API
     *
     * @param productID
     * @param purchase
     */
    public static void savePurchase(String productID, Purchase purchase) {
        Log.e("BRIDENO", "savePurchase");

        // Returns without any request when the purchase is null or its SKU is not in the products
        // map.
        if (purchase == null) return;

        Product purchasedProduct = com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().get(purchase.getSku());
        if (purchasedProduct == null) {
            Log.e("BRIDENO", "Purchased product could not be found!");
            return;
        }

        String appId = LVATabUtilities.getAppId();
        String platform = "Android";
        String purchaseType = purchasedProduct.getProductType();
        String origTranID = purchase.getOrderId();
        String token = purchase.getPurchaseToken();
        String bundleId = LVATabUtilities.context.getPackageName();
        String dataSource = purchasedProduct.getDataSource();
        String productId = productID;
        String sourceProductId = purchasedProduct.getSourceProductId();
        String email = Utilities.getCustomerEmail();
        String name = SharedPreferences.getUserName(LVATabUtilities.context);
        String secret = SharedPreferences.getPassword(LVATabUtilities.context);
        String priceUSD = purchasedProduct.getPriceUSD();

        String sourceChannelId = LVATabUtilities.getSourceChannelId();

        String subscriptionTrial = "";
        Log.e("BRIDENO", "Purchased product subscription trial - " + purchasedProduct.getSubscriptionTrial());
        // Maps the trial code to a day count: "1w" to "7", "2w" to "14", "1m" to "30", anything
        // else to "0". The same string fills both trial fields of the body.
        if (purchasedProduct.getSubscriptionTrial().equals("1w")) {
            subscriptionTrial = "7";
        } else if (purchasedProduct.getSubscriptionTrial().equals("2w")) {
            subscriptionTrial = "14";
        } else if (purchasedProduct.getSubscriptionTrial().equals("1m")) {
            subscriptionTrial = "30";
        } else {
            subscriptionTrial = "0";
        }

        Log.e("BRIDENO", "Purchased product subscription days - " + subscriptionTrial);

        // Purchase date is the device's current local date, formatted like 2-digit month and day
        // after a 4-digit year.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String purchaseDateString = dateFormatter.format(new Date());

        Log.e("BRIDENO", "appId - " + appId);
        Log.e("BRIDENO", "platform - " + platform);
        Log.e("BRIDENO", "purchaseType - " + purchaseType);
        Log.e("BRIDENO", "origTranId - " + origTranID);
        Log.e("BRIDENO", "token - " + token);
        Log.e("BRIDENO", "bundleId - " + bundleId);
        Log.e("BRIDENO", "dataSource - " + dataSource);
        Log.e("BRIDENO", "productID - " + productId);
        Log.e("BRIDENO", "sourceProductId - " + sourceProductId);
        Log.e("BRIDENO", "sourceChannelId - " + sourceChannelId);
        Log.e("BRIDENO", "email - " + email);
        Log.e("BRIDENO", "name - " + name);
        Log.e("BRIDENO", "purchaseDateString - " + purchaseDateString);
        Log.e("BRIDENO", "priceUSD - " + priceUSD);
        Log.e("BRIDENO", "subscriptionTrialDays - " + subscriptionTrial);

        SavePurchaseBody savePurchaseBody = new SavePurchaseBody();
        savePurchaseBody.setAppId(appId);
        savePurchaseBody.setPlatform(platform);
        savePurchaseBody.setPurchaseType(purchaseType);
        savePurchaseBody.setOriginalTransactionId(origTranID);
        savePurchaseBody.setToken(token);
        savePurchaseBody.setBundleId(bundleId);
        savePurchaseBody.setDataSource(dataSource);
        savePurchaseBody.setProductId(productId);
        savePurchaseBody.setSourceChannelId(sourceChannelId);
        savePurchaseBody.setSourceProductId(sourceProductId);
        savePurchaseBody.setEmail(email);
        savePurchaseBody.setName(name);
        savePurchaseBody.setSecret(secret);
        savePurchaseBody.setPurchaseDateString(purchaseDateString);
        savePurchaseBody.setTrialDays(subscriptionTrial);
        savePurchaseBody.setSubscriptionTrialDays(subscriptionTrial);
        savePurchaseBody.setPriceUSD(priceUSD);
        savePurchaseBody.setPurchaseCurrency(priceUSD);
        // The opt-in value comes from BillingHandler, so it must be set there before this call.
        savePurchaseBody.setOpt_in(com.brideno.refactor.billing.BillingHandler.getInstance().getOpt_in());

        // Offline, the body is built and dropped; there is no retry here.
        if (LVATabUtilities.isConnected()) {
            new SavePurchaseUseCase(savePurchaseBody).execute(new Callback<SavePurchaseResponse>() {
                @Override
                public void onResponse(Call<SavePurchaseResponse> call, Response<SavePurchaseResponse> response) {
                    Log.e("BRIDENO", "Successfully post a purchase - " + response.toString());
                    // Only HTTP 200 with a body counts as success; any other response is reported
                    // through IssueLoggingReport with the call and the response text.
                    if (response.code() == 200 && response.body() != null) {
                        SavePurchaseResponse res = response.body();
                        // Save sourceCustomerId
                        Log.e("VIDAPP", "Saving sourceCustomerId - " + res.getSourceCustomerId());
                        // Saving the customer ID also makes later purchases go through
                        // addProductToExistingCustomer, and saveExternalCustomerID itself calls
                        // showSubscriptionBtn.
                        Utilities.saveExternalCustomerID(res.getSourceCustomerId());
                        // save users name for use when they log back in to the app.
                        SharedPreferences.saveUserName(LVATabUtilities.context, name);

                        // and save email address
                        Log.e("VIDAPP", "Saving userEmailAddress - " + res.getEmail());
                        Utilities.saveCustomerEmail(res.getEmail());

                        // A missing or empty access token leaves the stored one unchanged.
                        if (!TextUtils.isEmpty(res.getAccessToken())) {
                            Log.e("VIDAPP", "Saving access token");
                            SharedPreferences.saveAccessToken(res.getAccessToken());

                        }
                        // Update the videos and the calendar (if there is one).
                        Log.e("VIDAPP", "Updating calendar (if there is one).");
                        // Broadcasts the unlock action and reloads the download and audio lists so
                        // screens pick up the new purchase.
                        Utilities.sendActionUnlockVideos();
                        if (LVATabUtilities.mainActivity != null) {
                            LVATabUtilities.mainActivity.showSubscriptionBtn();
                        }
                    } else {
                        IssueLoggingReport.addLoggingError(call);
                        IssueLoggingReport.logReportIssue(new NonFatalException(response.toString()));
                    }
                }

                @Override
                public void onFailure(Call<SavePurchaseResponse> call, Throwable t) {
                    // Network failures are only reported; nothing is saved and nothing is retried.
                    IssueLoggingReport.addLoggingError(call);
                    IssueLoggingReport.logReportIssue(t);
                }
            });
        }
    }

    /**
     * @param productID
     * @param purchase
     */
    public static void addProductToExistingCustomer(String productID, Purchase purchase) {
        // Precondition: purchase.getSku() must be in the products map, since purchasedProduct is
        // used below without a null check.
        if (purchase == null) return;

        Product purchasedProduct = com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().get(purchase.getSku());

        String appId = LVATabUtilities.getAppId();
        String platform = "Android";
        String purchaseType = purchasedProduct.getProductType();
        String origTranID = purchase.getOrderId();
        String token = purchase.getPurchaseToken();
        String bundleId = LVATabUtilities.context.getPackageName();
        String dataSource = purchasedProduct.getDataSource();
        String sourceProductId = purchasedProduct.getSourceProductId();
        String email = Utilities.getCustomerEmail();
        String name = SharedPreferences.getUserName(LVATabUtilities.context);
        String secret = SharedPreferences.getPassword(LVATabUtilities.context);
        String priceUSD = purchasedProduct.getPriceUSD();

        // Same trial-code mapping as savePurchase: "1w" 7, "2w" 14, "1m" 30, otherwise 0.
        String subscriptionTrial = "";
        Log.e("BRIDENO", "Purchased product subscription trial - " + purchasedProduct.getSubscriptionTrial());
        if (purchasedProduct.getSubscriptionTrial().equals("1w")) {
            subscriptionTrial = "7";
        } else if (purchasedProduct.getSubscriptionTrial().equals("2w")) {
            subscriptionTrial = "14";
        } else if (purchasedProduct.getSubscriptionTrial().equals("1m")) {
            subscriptionTrial = "30";
        } else {
            subscriptionTrial = "0";
        }

        Log.e("BRIDENO", "Purchased product subscription days - " + subscriptionTrial);

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String purchaseDateString = dateFormatter.format(new Date());

        Log.e("BRIDENO", "appId - " + appId);
        Log.e("BRIDENO", "platform - " + platform);
        Log.e("BRIDENO", "purchaseType - " + purchaseType);
        Log.e("BRIDENO", "origTranId - " + origTranID);
        Log.e("BRIDENO", "token - " + token);
        Log.e("BRIDENO", "bundleId - " + bundleId);
        Log.e("BRIDENO", "dataSource - " + dataSource);
        Log.e("BRIDENO", "productID - " + productID);
        Log.e("BRIDENO", "sourceProductId - " + sourceProductId);
        Log.e("BRIDENO", "email - " + email);
        Log.e("BRIDENO", "name - " + name);
        Log.e("BRIDENO", "purchaseDateString - " + purchaseDateString);
        Log.e("BRIDENO", "priceUSD - " + priceUSD);
        Log.e("BRIDENO", "subscriptionTrialDays - " + subscriptionTrial);

        final JsonObjectRequest request;

        // The endpoint is addressed by the stored customer ID, so this call needs
        // saveExternalCustomerID to have run earlier.
        String URL = IntegrationVidApp.apiBaseURL + appId + "/customers/" + Utilities.getExternalCustomerID() + "/products";
        // These keys are sent as the JSON body of the PUT; unlike savePurchase, no source channel,
        // opt-in or currency field is included.
        Map params = new HashMap();
        params.put("AppId", appId);
        params.put("Platform", platform);
        params.put("PurchaseType", purchaseType);
        params.put("OriginalTransactionId", origTranID);
        params.put("Token", token);
        params.put("BundleId", bundleId);
        params.put("DataSource", dataSource);
        params.put("ProductId", productID);
        params.put("SourceProductId", sourceProductId);
        params.put("Email", email);
        params.put("Name", ObjectPool.valueString(name));
        params.put("Secret", secret);
        params.put("PurchaseDateString", purchaseDateString);
        params.put("TrialDays", subscriptionTrial);
        params.put("SubscriptionTrialDays", subscriptionTrial);
        params.put("PriceUSD", priceUSD);

        if (LVATabUtilities.isConnected()) {
            // Volley delivers these callbacks later; the method returns as soon as the request is
            // queued.
            request = new JsonObjectRequest(Request.Method.PUT, URL, new JSONObject(params),
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("BRIDENO", "Successfully put a product to a customer - " + response.toString());
                            try {
                                Log.e("BRIDENO", "Saving access token");
                                // getString throws when "AccessToken" is absent; the catch leaves
                                // the stored token as it was.
                                SharedPreferences.saveAccessToken(response.getString("AccessToken"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request is only logged; the purchase stays recorded locally.
                    Log.e("BRIDENO", "Failed to post a purchase - " + error.toString());
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries JSON content and accept headers plus the API key from
                    // IntegrationVidApp.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("content-type", "application/json");
                    headers.put("accept", "application/json");
                    headers.put("x-api-key", IntegrationVidApp.apiKey);
                    return headers;
                }

                @Override
                protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        // The body is decoded with the platform default charset and must be a JSON
                        // object, otherwise a VolleyError is returned to the error listener.
                        String jsonString = new String(response.data);
                        JSONObject jsonResult = new JSONObject(jsonString);
                        Map<String, String> responseHeaders = response.headers;

                        long now = System.currentTimeMillis();
                        long cacheExpired = 118719488L; // cache entry lifetime in milliseconds

                        Cache.Entry entry = new Cache.Entry();
                        entry.data = response.data;
                        entry.etag = responseHeaders.get("ETag");
                        // The entry expires at the current time plus cacheExpired; ETag and server
                        // Date are copied from the response headers.
                        entry.ttl = now + cacheExpired;
                        entry.serverDate = HttpHeaderParser.parseDateAsEpoch(responseHeaders.get("Date"));
                        entry.responseHeaders = responseHeaders;
                        return com.android.volley.Response.success(jsonResult, entry);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return com.android.volley.Response.error(new VolleyError("Error parsing network response"));
                    }
                }

                @Override
                protected VolleyError parseNetworkError(VolleyError volleyError) {
                    return super.parseNetworkError(volleyError);
                }
            };

            // drop any cached response for this URL
            if (LVATabUtilities.volleyRequestQueue.getCache().get(URL) != null) {
                LVATabUtilities.volleyRequestQueue.getCache().remove(URL);
            }
            LVATabUtilities.volleyRequestQueue.add(request);
        }
    }

    /**
     * Method to save the purchased value of each product into shared preferences
     */
    public static void saveIAPPurchasedValues() {
        // Writes one boolean per product under "StoredPurchasedValue" plus the product ID, using
        // apply so the writes finish in the background.
        for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
            LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("StoredPurchasedValue" + product.getProductId(), product.getPurchased()).apply();
            Log.d("BRIDENO", "Purchased value for " + product.getProductId() + " saved as - " + product.getPurchased());
        }
    }

    /**
     * This refreshes the current fragment
     */
    public static void detachAndAttachCurrentFragment() {
        Log.e("BRIDENO", "detachAndAttachCurrentFragment");
        // Delegates the refresh of the visible tab fragment to TabLayoutNavigator.
        TabLayoutNavigator.refreshFragment();
    }

    /**
     * This Show start screen
     */
    public static void showStartScreen() {
        // Both checks run on every call and each may open its own full-screen fragment.
        showPurchaseOptionLauchApp();
        showSuggestedAppVersion();
    }

    private static void showSuggestedAppVersion() {
        // Opens the update suggestion only when the current version number is strictly lower than
        // the minimum suggested one; equal versions show nothing.
        if (GetPropertiesApp.getCurrentVersionApp() < GetPropertiesApp.getMinimumSuggestedAppVersion()) {
            FullScreenNavigator.open(SuggestUpdateVersionFragment.newInstance());
        }
    }

    private static void showPurchaseOptionLauchApp() {
        String cusEmail = Utilities.getCustomerEmail();
        // Shown only to users with no stored email, and only for this data source or when the
        // OnboardingScreens property is longer than two characters; a value of two characters or
        // fewer does not count. The tag used here is what returnToAppAfterPurchaseComplete looks
        // for to close this screen.
        if ((cusEmail == null || cusEmail.equals("")) &&
                (LVATabUtilities.getDataSource().equals("Pivotshare")
                        || (LVATabUtilities.appProperties.get("OnboardingScreens") != null && LVATabUtilities.appProperties.get("OnboardingScreens").length() > 2))) {
            FullScreenNavigator.open(OptionPurchaseFragment.newInstanceForWelcome(), "newInstanceNotBoardCast");
        }
    }

    /**
     * This method is used for show details screen
     * In details screen will be show description of collection or videos
     */
    public static void showDetailsScreen(final Video video, final Tab tab) {
        // A null video opens nothing.
        if (video == null)
            return;

        final BaseVideoDetailScreenFragment detailsScreenFragment = BaseVideoDetailScreenFragment.newInstance(video.getVideoId());
        if (tab != null) {
            // When a tab is given, its ID is written into the shared Video object as well as the
            // fragment, so later code reading the video's tab ID sees this tab.
            video.setTabId(tab.getTabId());
            detailsScreenFragment.updateTabId(tab.getTabId());
        }

        FullScreenNavigator.open(detailsScreenFragment, "DetailsScreen");
    }

    /**
     * Despite the name, nothing is parsed: the SKU is looked up in the products map and that
     * product's ID is returned, or "" when the SKU is unknown.
     */
    public static String stripPriceTierFromProductIdIfNecessary(Purchase purchase) {
        String sku = purchase.getSku();
        Product product = com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().get(sku);
        if (product != null) {
            return product.getProductId();
        }

        Log.e("BRIDENO", "stripPriceTierFromProductIdIfNecessary: is EMPTY");
        return "";
    }


    /**
     * After completing a purchase we want to navigate back to whatever screen the user was on
     */
    public static void returnToAppAfterPurchaseComplete() {
        // Leaves the welcome screen first when it is already loaded.
        if (LVATabUtilities.welcomeScreenAlreadyLoaded()) {
            LVATabUtilities.mainActivity.onBackPressed();
        }

        LVAFragment currentFragment = FullScreenNavigator.getCurrentFragment();
        if (currentFragment != null) {
            Log.e("BRIDENO", "Navigator current fragment - " + currentFragment.getTag());
            // Closes the start-up purchase option screen opened by showPurchaseOptionLauchApp,
            // found by its tag.
            if (currentFragment.getTag() != null && currentFragment.getTag().equals("newInstanceNotBoardCast")) {
                FullScreenNavigator.removeFragment(FullScreenNavigator.findFragmentByTag("newInstanceNotBoardCast"));
            }
        }
        LVATabUtilities.hideKeyboard();
        // Clears the cached purchase flags before broadcasting, so screens that refresh on the
        // broadcast see recomputed answers.
        Utilities.resetStaticVariable();
        Utilities.sendActionUnlockVideos();

    }

    /**
     * Method to get customer e-mail address
     *
     * @return customer e-mail
     */
    public static String getCustomerEmail() {
        // Customer data lives in the preferences file named after the package; a missing email
        // reads as "".
        return LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).getString("CustomerEmail", "");
    }

    public static void saveCustomerEmail(String email) {
        // commit writes synchronously, unlike the apply calls used for other keys in this class.
        LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("CustomerEmail", email).commit();
    }

    public static String getExternalCustomerID() {
        // "" means no customer record has been created yet; recordPurchasedProduct relies on this.
        return LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).getString("CustomerID", "");
    }

    public static void saveExternalCustomerID(String customerID) {
        LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("CustomerID", customerID).commit();
        // Each save of the customer ID also updates the subscription button when the main activity
        // exists.
        if (LVATabUtilities.mainActivity != null) {
            LVATabUtilities.mainActivity.showSubscriptionBtn();
        }
    }

    /**
     * Send a "BroadCast" message to notify all views that the videos have been updated & are now unlocked with the purchase
     */
    public static void sendActionUnlockVideos() {
        Log.e("BRIDENO", "Sending action to unlock videos!");
        // Broadcasts the unlock action, then reloads the download and audio lists through both
        // broadcasts and React Native events.
        Intent intent = new Intent();
        intent.setAction("com.brideno.core.UNLOCKVIDEOS");
        LVATabUtilities.context.sendBroadcast(intent);
        reloadDownloadFragment();
        reloadAudioFragment();
    }

    /**
     * Send a "BroadCast" message to notify all views that the videos have been "re-locked"
     */
    public static void sendActionLockVideos() {
        // Sends the same action string as sendActionUnlockVideos, so receivers of that action get
        // the same signal for locking and unlocking.
        Log.e("BRIDENO", "Sending action to lock videos!");
        Intent intent = new Intent();
        intent.setAction("com.brideno.core.UNLOCKVIDEOS");
        LVATabUtilities.context.sendBroadcast(intent);
        reloadDownloadFragment();
        reloadAudioFragment();
    }

    /**
     * Collects products whose source product ID equals the argument, then those whose product ID
     * equals it. Source-ID matches come first, and a product matching both appears twice in the
     * result.
     */
    public static List<Product> getProductFromSourceId(String sourceProductId) {
        List<Product> products = new ArrayList<>();
        for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
            if (product.getSourceProductId().equals(sourceProductId)) {
                products.add(product);
            }
        }

        for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
            if (product.getProductId().equals(sourceProductId)) {
                products.add(product);
            }
        }
        return products;
    }

    /**
     * Combine the purchased boolean values together & then save these new values
     */
    public static void updatePurchasedValuesAndRefresh() {
        // A product counts as purchased when either its Google Play flag or its external flag is
        // set; for example Google Play false and external true gives true.
        for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
            product.setPurchased(product.getPurchasedGooglePlay() || product.getPurchasedExternal());
        }
        Utilities.sendActionUnlockVideos();
        // Saving runs after the combine step, so the stored values are the combined ones.
        Utilities.saveIAPPurchasedValues();
        Utilities.sendActionRefreshBrowse();
    }

    /**
     * Send a "BroadCast" message to notify all views that their download status has changed
     */
    public static void reloadDownloadFragment(int type, String itemId, String status) {
        // The broadcast is skipped without a context, but the React Native event below is always
        // sent.
        if (LVATabUtilities.context != null) {
            Intent intent = new Intent("action_download");
            intent.putExtra("extra_download_type", type);
            intent.putExtra("extra_download_item_id", itemId);
            intent.putExtra("extra_download_status", status);
            LVATabUtilities.context.sendBroadcast(intent);
        }
        LVARNEventEmitter.getInstance().sendVideoDownloadListChanged();
    }

    /**
     * Send a "BroadCast" message to notify all views that their download status has changed
     */
    public static void reloadDownloadFragment() {
        // Same as the overload above without extras, for receivers that reload the whole list.
        if (LVATabUtilities.context != null) {
            Intent intent = new Intent("action_download");
            LVATabUtilities.context.sendBroadcast(intent);
        }

        LVARNEventEmitter.getInstance().sendVideoDownloadListChanged();
    }

    /**
     * Send a "BroadCast" message to notify all views that their download status has changed
     */
    public static void reloadAudioFragment() {
        // Audio downloads use their own broadcast action and React Native event.
        if (LVATabUtilities.context != null) {
            Intent intent = new Intent("action_download_audio");
            LVATabUtilities.context.sendBroadcast(intent);
        }

        LVARNEventEmitter.getInstance().sendAudioDownloadListChanged();
    }

    public static void refreshDetailsScreen() {
        Log.e("BRIDENO", "refreshDetailsScreen");
        // The details screen may live in either navigator, so both are searched by the
        // "DetailsScreen" tag and each match is refreshed.
        LVAFragment detailsScreen = FullScreenNavigator.findFragmentByTag("DetailsScreen");
        if (detailsScreen != null) {
            FullScreenNavigator.refreshFragment(detailsScreen);
        }
        Fragment detailsScreenRefactor = TabLayoutNavigator.findFragmentByTag("DetailsScreen");
        if (detailsScreenRefactor != null) {
            TabLayoutNavigator.refreshFragment(detailsScreenRefactor);
        }
    }

    /**
     * compose a list of videos that have been downloaded
     */
    public static Video[] getDownloadedVideos() {
        Log.d("BRIDENO", "getDownloadedVideos");
        List<Video> downloadedVideos = new ArrayList<>();
        // Each map entry is also printed to standard output.
        for (Map.Entry<String, Video> downloadVideo : LVATabUtilities.vidAppVideos.entrySet()) {
            System.out.println(downloadVideo.getKey() + " = " + downloadVideo.getValue());
            Video video = downloadVideo.getValue();
            if (VideoHelper.getStatusDownload(video) == DownloadStatus.DOWNLOADED) {
                Boolean dontAdd = false;
                // The inner scan keeps only the first video per video ID, so a video stored under
                // two map keys is listed once; the cost grows with the square of the downloaded
                // count.
                for (Video v : downloadedVideos) {
                    if (v.getVideoId().equals(video.getVideoId()))
                        dontAdd = true;
                }
                if (!dontAdd) {
                    downloadedVideos.add(video);
                }
            }
        }
        return downloadedVideos.toArray(new Video[0]);
    }

    /**
     * This method is used for check videos from a collection or tab is already have or not
     *
     * @param tabId
     * @return true if data already fetch
     */
    public static boolean vidAppVideosAreLoaded(String tabId) {
        // These two data sources always report loaded without inspecting the tab.
        if (LVATabUtilities.getDataSource().equals("Pivotshare") || LVATabUtilities.getDataSource().equals("VHX")) {
            return true;
        }

        Tab vidAppCollection = LVATabUtilities.vidAppTabs.get(tabId);
        if (vidAppCollection != null && vidAppCollection.getTabItems() != null && vidAppCollection.getTabItems().isEmpty() == false) {
            Map<String, TabItem> vidAppCollectionVideos = vidAppCollection.getTabItems();
            if (vidAppCollectionVideos != null) {
                // Only the first item of the tab's map is checked. Child tabs and collections
                // count as loaded; a video item counts only when its child ID is present in
                // vidAppVideos.
                TabItem aVidAppVideo = vidAppCollectionVideos.entrySet().iterator().next().getValue();
                if (aVidAppVideo.getType().equals("tab") || aVidAppVideo.getType().equals("collection") || LVATabUtilities.vidAppVideos.get(aVidAppVideo.getChildId()) != null) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * returns true if the tab being checked needs the user to be registered & logged in before the app can be used
     *
     * @param tabBeingChecked
     * @return true or false
     */
    public static Boolean tabIsLockedUntilSignIn(Tab tabBeingChecked) {
        try {
            // A missing properties map or key throws here and is caught, so the tab is treated as
            // unlocked; only the exact value "1" locks it.
            String isLockedUntilSignedIn = tabBeingChecked.getProperties().get("LockedUntilSignIn");
            if (isLockedUntilSignedIn.equals("1")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Boolean userIsSignedIn() {
        return CheckoutApp.loggedIn();
    }

    public static String getVideoDetailsScreenAboutLabel() {
        // Label getters below share one rule: a non-empty app property overrides the label,
        // otherwise the localized string resource is used. The property is read twice per call.
        return !TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomVideoAboutLabel")) ? LVATabUtilities.getAppProperty("CustomVideoAboutLabel") : getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.about));
    }

    public static String getVideoDetailsScreenResourcesLabel() {
        return !TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomVideoResourcesLabel")) ? LVATabUtilities.getAppProperty("CustomVideoResourcesLabel") : getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.resources));
    }

    public static String getVideoDetailsScreenCommentsLabel() {
        return !TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomVideoCommentsLabel")) ? LVATabUtilities.getAppProperty("CustomVideoCommentsLabel") : getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.comments));
    }

    //CustomVideoUpNextLabel
    public static String getVideoDetailsScreenUpNextLabel() {
        return !TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomVideoUpNextLabel")) ? LVATabUtilities.getAppProperty("CustomVideoUpNextLabel") : getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.up_next));
    }

    //CustomVideoChaptersLabel
    public static String getVideoDetailsScreenChaptersLabel() {
        return !TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomVideoChaptersLabel")) ? LVATabUtilities.getAppProperty("CustomVideoChaptersLabel") : getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.chapters_label));
    }

    //CustomCollectionCollectionsLabel
    public static String getCollectionsScreenCollectionsLabel() {
        // The collection screen labels follow the same override-or-resource rule with their own
        // property names.
        return !TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomCollectionCollectionsLabel")) ? LVATabUtilities.getAppProperty("CustomCollectionCollectionsLabel") : getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.collections_label));
    }

//CustomCollectionAboutLabel
    public static String getCollectionsScreenAboutLabel() {
        return !TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomCollectionAboutLabel")) ? LVATabUtilities.getAppProperty("CustomCollectionAboutLabel") : getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.about));
    }
    //CustomCollectionVideosLabel
    public static String getCollectionsScreenVideoLabel() {
        return !TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomCollectionVideosLabel")) ? LVATabUtilities.getAppProperty("CustomCollectionVideosLabel") : getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.videos_label));
    }

    //CustomCollectionResourceLabel
    public static String getCollectionsScreenResourceLabel() {
        return !TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomCollectionResourceLabel")) ? LVATabUtilities.getAppProperty("CustomCollectionResourceLabel") : getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.resources));
    }

    //CustomCollectionCommentsLabel
    public static String getCollectionsScreenCommentsLabel() {
        return !TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomCollectionCommentsLabel")) ? LVATabUtilities.getAppProperty("CustomCollectionCommentsLabel") : getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.comments));
    }

    //CustomCollectionUpNextLabel
    public static String getCollectionsScreenUpNextLabel() {
        return !TextUtils.isEmpty(LVATabUtilities.getAppProperty("CustomCollectionUpNextLabel")) ? LVATabUtilities.getAppProperty("CustomCollectionUpNextLabel") : getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.up_next));
    }

    public static ListenerTermActions getListenerTermActions() {
        // Returns a listener whose accept and decline callbacks do nothing.
        return new ListenerTermActions() {
            @Override
            public void onClickAccept(String className) {

            }

            @Override
            public void onClickDecline(String classNameParent) {

            }
        };
    }

    public static void fbfmCreateAccount() {
        // Re-posts every purchased product through savePurchase, passing the product's SKU as the
        // product ID. Products without a Google Play purchase object hit the null check in
        // savePurchase and send nothing.
        for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
            //Product is purchased
            if (product.getPurchased()) {
                Log.e("BRIDENO", "Creating FBFM account for productId " + product.getProductIdWithPriceTierAppendedForSubscriptions());
                Log.e("BRIDENO", "Creating FBFM account for " + product.getProductIdWithPriceTierAppendedForSubscriptions());
                savePurchase(product.getSku(), product.getGooglePlayPurchase());
            }
        }
    }

    /**
     * Method to check to see if subscription bundles are on offer
     *
     * @return true if on offer or false
     */
    public static Boolean subscriptionBundlesOnOffer() {
        // Same test as appOffersSubscriptionPurchases but computed on each call, so it reflects
        // the current products without a cache reset.
        for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
            if (product.getReadyForSale().equals("yes") && product.getProductType().equals("subscription")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to make user to sign up for watch video
     * this will be used when we can not purchase that video
     */
    public static void forceUseSignUpBeforeWatchVideo() {
        // Comparison ignores case here, unlike the other data source checks in this class.
        if (LVATabUtilities.getDataSource().equalsIgnoreCase("Pivotshare")) {
            showLoginScreenForVideo();
        } else {
            FullScreenNavigator.open(SignInBeforeWatchVideo.newInstanceBackToScreenWhenSuccessAPI(), "forceUseSignUpBeforeWatchVideo");
        }
    }

    public static String getVideoIdFromSourceId(final String sourceVideoId) {
        if (sourceVideoId == null) return "";
        // Linear scan; the first video whose source ID matches wins, in the map's iteration order.
        // Returns "" for null or when nothing matches.
        for (Video video : LVATabUtilities.vidAppVideos.values()) {
            if (sourceVideoId.equals(video.getSourceId())) {
                return video.getVideoId();
            }
        }
        return "";
    }

    public static void reloadReact() {
        // Runs on the UI thread because it touches fragments.
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reloads each calendar tab found among the tab fragments and looks inside
                // sub-navigation pagers for nested calendars.
                for (int i = 0; i < TabLayoutNavigator.getLengthFragments(); i++) {
                    Fragment fragment = TabLayoutNavigator.getFragments()[i];
                    if (fragment instanceof CalendarFragment) {
                        ((CalendarFragment) fragment).reloadReact();
                    }
                    if (fragment instanceof SubNavTab) {
                        SubNavViewPagerAdapter adapter = ((SubNavTab) fragment).getAdapter();
                        if (adapter != null) {
                            for (Fragment fragmentInPager : adapter.getItemFragment()) {
                                if (fragmentInPager instanceof CalendarFragmentInsideNestScrollView) {
                                    ((CalendarFragmentInsideNestScrollView) fragmentInPager).reloadReact();
                                    // This return ends the whole run after the first nested
                                    // calendar is reloaded, so later tabs and the full-screen step
                                    // below are skipped in that case.
                                    return;
                                }
                            }

                        }
                    }
                }

                // Also reloads the current full-screen fragment when it hosts React content.
                LVAFragment currentFragment = FullScreenNavigator.getCurrentFragment();
                if (currentFragment != null && currentFragment.isReactFragment()) {
                    currentFragment.reloadReact();
                }
            }
        });
    }

    public static void updateEventForCalendar() {
        // Same traversal as reloadReact, calling updateEventForCalendar instead, without the
        // full-screen step.
        LVATabUtilities.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < TabLayoutNavigator.getLengthFragments(); i++) {
                    Fragment fragment = TabLayoutNavigator.getFragments()[i];
                    if (fragment instanceof CalendarFragment) {
                        ((CalendarFragment) fragment).updateEventForCalendar();
                    }
                    if (fragment instanceof SubNavTab) {
                        SubNavViewPagerAdapter adapter = ((SubNavTab) fragment).getAdapter();
                        if (adapter != null) {
                            for (Fragment fragmentInPager : adapter.getItemFragment()) {
                                if (fragmentInPager instanceof CalendarFragmentInsideNestScrollView) {
                                    ((CalendarFragmentInsideNestScrollView) fragmentInPager).updateEventForCalendar();
                                    // As in reloadReact, the first nested calendar found ends the
                                    // whole run.
                                    return;
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    public static String getTabIdFromSourceId(final String sourceId) {
        // Returns the ID of the first tab whose source ID matches, or "" for null or no match.
        if (sourceId == null) return "";
        for (Map.Entry<String, Tab> tabPair : LVATabUtilities.vidAppTabs.entrySet()) {
            if (sourceId.equals(tabPair.getValue().getSourceId())) {
                return tabPair.getValue().getTabId();
            }
        }
        return "";
    }

    public static String getStartFreeTrialButtonText() {
        // Counts ready products with a trial code other than "0" and a trial period; only whether
        // the count is above zero matters.
        int countFreeTrialProduct = 0;
        for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
            if (product.getReadyForSale().equals("yes")) {
                if (!product.getSubscriptionTrial().equals("0") && product.hasTrialPeriod()) {
                    countFreeTrialProduct++;
                }
            }
        }

        if (countFreeTrialProduct > 0) {
            // A custom subscribe text, when set, replaces the default "start free trial" label;
            // with no trial product the "get started" label is used.
            String customStartFreeTrialButton = LVATabUtilities.getAppProperty("CustomPurchaseScreen1_SubscriptionOnly_SubscribeButtonText");
            if (!TextUtils.isEmpty(customStartFreeTrialButton)) {
                return LVATabUtilities.getLocalizedString(customStartFreeTrialButton);
            }
            return LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.start_free_trial));
        }
        return LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.get_started));
    }

    /**
     * This method is used for check product have free trial period or not
     *
     * @return true if product has free trial period
     */
    public static boolean isHaveFreeProduct() {
        for (Product product : com.brideno.refactor.billing.BillingHandler.getInstance().getVidAppProducts().values()) {
            // Needs a ready subscription with a trial period; unlike getStartFreeTrialButtonText
            // it does not look at the trial code string.
            if (product.getReadyForSale().equals("yes") && product.getProductType().equals("subscription")) {
                if (product.hasTrialPeriod()) return true;
            }
        }
        return false;
    }


    /**
     * This is method is used for start screen purchase screen. If video/collection has subscription/bundle then will show purchase screen
     * Else will show login screen over
     *
     * @param itemToPurchase
     */
    public static void showPurchaseScreen(final ItemToPurchase itemToPurchase) {
        // Uses the cached sale flag, so a stale cache can choose the wrong branch until
        // resetStaticVariable runs.
        if (Utilities.appHasProductsAvailableForSale()) {
            FullScreenPurchaseScreen.setItemToPurchase(itemToPurchase);
            FullScreenNavigator.open(OnBroadScreenWithoutBrowseButton.newInstance(itemToPurchase.getItemId()), "PurchaseScreenWithoutFadeIn");
        } else {
            // Without products for sale, videos go to the video login path; collections, a null
            // item and a null type all go to the collection path.
            if (itemToPurchase != null) {
                final String itemType = itemToPurchase.getItemType();
                if (itemType != null) {
                    if (itemType.equals("video")) {
                        showLoginScreenForVideo();
                    } else {
                        showLoginScreenForCollection();
                    }
                } else {
                    showLoginScreenForCollection();
                }
            } else {
                showLoginScreenForCollection();
            }
        }
    }

    private static void showLoginScreen(boolean isVideo) {
        // A signed-in user who still lacks access gets a dialog saying the item cannot be bought
        // in the app; only signed-out users see the login screen.
        if (userIsSignedIn()) {
            if (isVideo) {
                ShowDialogMessage.showDialog(getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.dont_have_access_to_this_video)), getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.it_can_not_be_purchase_in_app)), null);
            } else {
                ShowDialogMessage.showDialog(getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.you_do_not_have_access_to_this_product)), getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.it_can_not_be_purchase_in_app)), null);
            }
        } else {
            FullScreenNavigator.open(FullScreenLoginFragment.newInstanceBackToScreenWhenSuccessAPI(null), "Login");
        }
    }

    public static void showLoginScreenForVideo() {
        showLoginScreen(true);
    }

    public static void showLoginScreenForCollection() {
        showLoginScreen(false);
    }

    public static String getCurrentDateTime() {
        // "yyy" still prints the full year, and "d" prints the day without zero padding, so the
        // fifth day prints as 5 rather than 05; Locale.US keeps digits Western.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-d HH:mm:ss", Locale.US); // Format time
        Date currentDateTime = Calendar.getInstance().getTime();
        return sdf.format(currentDateTime);
    }

    public static void showMaximumDownloadMessage() {
        if (LVATabUtilities.context == null) return;
        // Does nothing when no context is set.
        Toast.makeText(LVATabUtilities.context, getLocalizedString(LVATabUtilities.context.getString(R.string.maximum_download_message)), Toast.LENGTH_SHORT).show();
    }

    /**
     * Method to get list product id is purchase
     * @param map
     * @return list product id is purchase
     */
    public static Set<String> getListProductIdIsPurchased(Map<String, Product> map) {
        // Returns source product IDs, not product IDs; the set removes duplicates when several
        // purchased products share one source ID.
        Set<String> productUnLockIds = new HashSet<>();
        for (Product product : map.values()) {
            if (product.getPurchased()) {
                productUnLockIds.add(product.getSourceProductId());
            }
        }
        return productUnLockIds;
    }

    public static void deleteAllDownload() {
        File rootDirectory = LVATabUtilities.context.getFilesDir();
        File[] files = rootDirectory.exists() ? rootDirectory.listFiles() : null;
        if (rootDirectory.exists() && rootDirectory.isDirectory() && files != null) {
            for (File child : files) {
                // Only the "downloads", "mp3" and "pdf" directories directly under the app files
                // directory are removed; other files stay. A failure on one directory is logged
                // and the loop continues.
                if (child.getName().equals("downloads") || child.getName().equals("mp3") || child.getName().equals("pdf")) {
                    try {
                        FileUtils.deleteDirectory(child);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Download records are cleared even when no directory existed or a delete failed, then
        // both lists are told to reload.
        DownloadSharePreferences.getInstance().clear();

        reloadDownloadFragment();
        reloadAudioFragment();
    }

    public static void requestAnotherAudioPause(AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
        AudioManager audioManager = (AudioManager) LVATabUtilities.context.getSystemService(Context.AUDIO_SERVICE);
        // Asks for permanent focus on the music stream, which tells other apps' audio to stop; the
        // same listener must later be passed to abandonAudioFocus.
        audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener) {
        AudioManager audioManager = (AudioManager) LVATabUtilities.context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }

    public static void openCollectionDetials(String tabId, String templateName) {
        // Routes a tab to its screen. Each branch calls isClickableValid, so an accepted call also
        // blocks the next 2000 ms of clicks.
        final Tab tab = LVATabUtilities.vidAppTabs.get(tabId);
        // About tabs are matched by template name "About" or template ID "4", website tabs by
        // "Website" or "5".
        if (tab != null && (tab.getTemplateName().equals("About") || tab.getTemplateId().equals("4"))) {
            if (isClickableValid()) {
                Log.d("BRIDENO", "Go to a subTab!");
                final AboutTab aboutTab = AboutTab.newInstance(tabId);
                TabLayoutNavigator.add(aboutTab, aboutTab.getClass().getName() + tabId);
            }
        } else if (tab != null && (tab.getTemplateName().equals("Website") || tab.getTemplateId().equals("5"))) {
            if (isClickableValid()) {
                Log.d("BRIDENO", "Go to a subTab!");
                TabLayoutNavigator.add(LVAWebTab.newInstance(tabId), "WebTab" + tabId);
            }
        } else if (isClickableValid() == true) {
            // Neither the About nor the Website branch matched; a null tab also reaches here, and
            // opens nothing unless its videos count as loaded.
            if (vidAppVideosAreLoaded(tabId) == false) {
                if (LVATabUtilities.context != null) {
                    // The click is already consumed when this message appears.
                    Toast.makeText(LVATabUtilities.context, R.string.we_could_not_load_your_video, Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.d("BRIDENO", "Go to a subTab!");
                if (tab != null) {
                    // Order decides which screen wins: dropdown overview first, then modular, then
                    // template "34", then "27", then the caller's template name, then the default
                    // collection screen.
                    if (tab.isDetailsDescriptionDropdownAdapter()) {
                        FullScreenNavigator.open(OverviewWorkoutTab.newInstance(tab.getTabId()), "OverviewWO");
                    } else if (tab.isModular()) {
                        final ModularTab modularTab = ModularTab.newInstance(tab.getTabId());
                        // Fragments added to the tab layout are tagged with their class name plus
                        // the tab ID.
                        TabLayoutNavigator.add(modularTab, modularTab.getClass().getName() + tabId);
                    } else if (tab.getTemplateId().equals("34")) {
                        FullScreenNavigator.open(CircuitFragment.newInstance(tabId));
                    } else if (tab.getTemplateId().equals("27")) {
                        final LVAFragment collectionOrVideoTab = CollectionOrVideoTab.newInstance(tab, "Videos (Collection Details Large Thumbnail No Button)");
                        TabLayoutNavigator.add(collectionOrVideoTab, collectionOrVideoTab.getClass().getName() + tabId);
                    } else if (!TextUtils.isEmpty(templateName)) {
                        final LVAFragment collectionOrVideoTab = CollectionOrVideoTab.newInstance(tab, templateName);
                        TabLayoutNavigator.add(collectionOrVideoTab, collectionOrVideoTab.getClass().getName() + tabId);
                    } else {
                        final LVAFragment collectionOrVideoTab = CollectionOrVideoTab.newInstance(tab, false, -1);
                        TabLayoutNavigator.add(collectionOrVideoTab, collectionOrVideoTab.getClass().getName() + tabId);
                    }
                }
            }
        }
    }

    // Ignore repeated clicks so the same page is not opened twice
    public static boolean isClickableValid() {
        long now = System.currentTimeMillis();
        // Example: an accepted click at time t blocks a click at t+1500 (gap below 2000) and
        // allows one at t+2000, which becomes the new reference time. Rejected clicks do not move
        // the reference.
        if (now - mLastClickTime < CLICK_TIME_INTERVAL) {
            return false;
        }
        mLastClickTime = now;
        return true;
    }

    public static void hideSystemUI(Activity activity) {
        if (activity == null) return;

        // System bars are hidden only in landscape; in portrait this does nothing.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            UISystemHelper.hideSystemUI(activity);
    }

    public static void showSystemUI(Activity activity) {
        if (activity == null) return;
        UISystemHelper.showSystemUI(activity);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {

        // A BitmapDrawable's own bitmap is returned as is, not a copy, so callers must not recycle
        // it.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Other drawables are drawn into a new ARGB bitmap of their intrinsic size; createBitmap
        // throws when either size is zero or negative, as for drawables without an intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    public static Bitmap addShadow(final Drawable drawable, int color, int size, float dx, float dy) {
        Bitmap originalBitmap = drawableToBitmap(drawable);
        int h = originalBitmap.getHeight();
        int w = originalBitmap.getWidth();

        // The mask uses only alpha, since the shadow needs only shape and is colored later by the
        // paint.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        Matrix scaleToFit = new Matrix();
        RectF src = new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        // The image is scaled to fit, centered, into a rectangle smaller by the offset, leaving
        // room for the shifted shadow. Example: 100x100 with dx=dy=4 fits into 96x96, a scale of
        // 0.96, and the shadow copy is moved 4 pixels right and down.
        RectF dst = new RectF(0, 0, w - dx, h - dy);
        scaleToFit.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        Matrix dropShadow = new Matrix(scaleToFit);
        dropShadow.postTranslate(dx, dy);

        Canvas maskCanvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskCanvas.drawBitmap(originalBitmap, scaleToFit, paint);
        // SRC_OUT keeps the shifted copy only where the first copy is absent, so the mask holds
        // just the part of the shadow that sticks out from under the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        maskCanvas.drawBitmap(originalBitmap, dropShadow, paint);

        // size sets the blur radius in pixels; the mask is blurred and filled with the given
        // color.
        BlurMaskFilter filter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setMaskFilter(filter);
        paint.setFilterBitmap(true);
        Bitmap ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas retCanvas = new Canvas(ret);

        retCanvas.drawBitmap(bitmap, 0, 0, paint);
        // The image is drawn last, over the shadow, at the same scaled position.
        retCanvas.drawBitmap(originalBitmap, scaleToFit, null);
        // Only the temporary mask is recycled; the source bitmap is left alone because it may
        // belong to the drawable.
        bitmap.recycle();

        return ret;
    }

    /**
     * This method is used for send action refresh video in browse tab + favorite tab
     */
    public static void sendActionRefreshBrowse() {
        // Nothing is sent without a context; otherwise the watch list and favourites are both
        // refreshed.
        if (LVATabUtilities.context == null) {
            return;
        }

        SendBroadcast.refreshWatchList();
        SendBroadcast.refreshFavourite();
    }
}
