/*
 * Holds process-wide static state that start-up code fills in, such as the context, main activity,
 * app id, data source, properties, translations, loaded tabs and videos, and preview ids. Around
 * that state it offers stateless helpers. The getters wrap the maps so that callers get "" or a
 * default instead of null when a map or key is missing. UI helpers prefer mainActivity and fall
 * back to context, so at least one must be set first. The owned-products refresh runs an OkHttp
 * call off the main thread, then posts the parsed answer to the main looper. There it sets each
 * Product's external purchase flag and asks Utilities to refresh.
 */
package com.brideno.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.brideno.core.api.ApiClient;
import com.brideno.event.Event;
import com.brideno.helper.ShowPurchaseScreenOnTopForSearchPageHandler;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.exoPlayer.PreviewVideoActivity;
import com.brideno.refactor.exoPlayer.SetUpBundleHandler;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * App-wide state filled at start-up (the loaded catalogue, app properties, the activity) and the
 * helpers every screen shares.
 */
public class LVATabUtilities {
    /**
     * Must be set before getScreenDensity, dpToPx and openMySubscriptionsInGooglePlay, which read
     * it without a null check. activeNetwork and checkGooglePlayAvailable return null or false
     * while it is unset.
     */
    public static Context context;
    public static MainActivity mainActivity;
    public static ViewPager viewPager;
    public static RequestQueue volleyRequestQueue;
    /**
     * One shared client, so every request made here reuses the same connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * These start as "" rather than null, but the fields are public and may be reassigned, so
     * getAppId and getDataSource still guard against null.
     */
    public static String appId = "";
    public static String dataSource = "";
    /**
     * Read through getAppProperty, which treats a null map the same as a missing key.
     */
    public static Map<String, String> appProperties = new HashMap<>();
    public static Map<String, String> appBasicInfo = new HashMap<>();
    /** English text to text in the app's language. */
    public static Map<String, String> localizedStrings = new HashMap<>();

    /** Loaded tabs and collections, keyed by tabId. */
    public static Map<String, Tab> vidAppTabs = new LinkedHashMap<>();
    /** Loaded videos, keyed by videoId. */
    public static Map<String, Video> vidAppVideos = new LinkedHashMap<>();
    public static List<Tab> mainTabs = new ArrayList<>();
    /** Ids of the items that may be watched as a preview without buying. */
    public static List<String> previewItems = new ArrayList<>();
    /** Schedule and track events of the current month. */
    public static List<Event> currentMonthEvents = new ArrayList<>();

    public static String productBeingPurchased = "";
    public static boolean videoLoadingErrorAlreadyDisplayed = false;

    /**
     * Used to build back-end URLs in updateRentalIAPStatusesFromVidappServer, so a null id becomes
     * "" instead of the text "null".
     */
    public static String getAppId() {
        return appId == null ? "" : appId;
    }

    /**
     * The catalogue source ("VidApp", "Pivotshare", "VHX", ...), never null.
     */
    public static String getDataSource() {
        // A non-empty dataSource field wins. Only when it is null or empty does the "DataSource"
        // entry of appBasicInfo apply: with dataSource "" and basic info "VHX", the result is
        // "VHX".
        if (!TextUtils.isEmpty(dataSource)) {
            return dataSource;
        }
        String basicInfo = appBasicInfo == null ? null : appBasicInfo.get("DataSource");
        return basicInfo == null ? "" : basicInfo;
    }

    /**
     * Follows the same null-to-"" rule as getDataSource, but there is no field that overrides the
     * map entry.
     */
    public static String getSourceChannelId() {
        String channelId = appBasicInfo == null ? null : appBasicInfo.get("SourceChannelId");
        return channelId == null ? "" : channelId;
    }

    /**
     * The app property, "" when absent.
     */
    public static String getAppProperty(String key) {
        return getAppProperty(key, "");
    }

    /**
     * Only a null map, a missing key or a null value fall back. A key mapped to "" returns "", not
     * defaultValue.
     */
    public static String getAppProperty(String key, String defaultValue) {
        String value = appProperties == null ? null : appProperties.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The text in the app's language; the text itself when no translation exists.
     */
    public static String getLocalizedString(String text) {
        if (text == null) {
            return "";
        }
        String localized = localizedStrings == null ? null : localizedStrings.get(text);
        // An empty translation counts as missing, so an entry "Accept" -> "" still shows "Accept".
        return TextUtils.isEmpty(localized) ? text : localized;
    }

    /**
     * The CustomFont1 property names the face, and "" is passed when it is unset. DEFAULT_BOLD
     * goes along as the fallback face.
     */
    public static Typeface getCustomFont1() {
        return FontHandler.getTypeface(getAppProperty("CustomFont1"), Typeface.DEFAULT_BOLD);
    }

    /**
     * Same as getCustomFont1, with the regular default face as the fallback.
     */
    public static Typeface getCustomFont2() {
        return FontHandler.getTypeface(getAppProperty("CustomFont2"), Typeface.DEFAULT);
    }

    /**
     * Full URL of a PDF or ePub resource stored under the app.
     */
    public static String getUrlPDF(String url) {
        return com.brideno.helper.Config.getUrlPDF(url);
    }

    /**
     * The density is the pixels-per-dp scale factor of the display.
     */
    public static float getScreenDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * {width, height} of the screen in px.
     */
    public static int[] getScreenSize() {
        // Prefers the activity's resources and falls back to the context, so one of the two must
        // be non-null.
        DisplayMetrics metrics = (mainActivity != null ? mainActivity : context).getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5, which Math.round makes 28.
        return Math.round(dp * getScreenDensity());
    }

    public static void hideKeyboard() {
        if (mainActivity == null) {
            return;
        }
        // With no focused view, a new View is created so there is still a window token to ask for.
        View view = mainActivity.getCurrentFocus();
        if (view == null) {
            view = new View(mainActivity);
        }
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isConnected() {
        // False when the context is unset, when there is no active network, or while that network
        // is still connecting.
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi() {
        NetworkInfo info = activeNetwork();
        // Only a connected Wi-Fi network counts; a connected mobile network returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork() {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Tells whether Google Play services are installed, before anything touches Cast.
     */
    public static boolean checkGooglePlayAvailable() {
        if (context == null) {
            return false;
        }
        try {
            // The Play services package is looked up by name. NameNotFoundException means it is
            // not installed, so no Cast code should be reached.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static void openBrowser(String url) {
        // A null or empty URL is ignored, with nothing logged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        openUri(Uri.parse(url));
    }

    public static void openMySubscriptionsInGooglePlay() {
        openUri(Uri.parse("market://account/subscriptions?package=" + context.getPackageName()));
    }

    private static void openUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is required when the start comes from the non-activity context that openUri
        // falls back to.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            (mainActivity != null ? mainActivity : context).startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the URI, it is only logged and the user sees no message.
            Log.e("BRIDENO", "No application opens " + uri, e);
        }
    }

    /**
     * Plays the downloaded copy of the video from the given start time.
     */
    public static void playVideoFromFile(Video video, String startTime) {
        // Requires mainActivity. SetUpBundleHandler builds the extras from the video and the start
        // time.
        Intent intent = new Intent(mainActivity, PreviewVideoActivity.class);
        intent.putExtras(SetUpBundleHandler.playVideoFromFile(video, startTime));
        mainActivity.startActivity(intent);
    }

    /**
     * Opens the purchase options for a locked video.
     */
    public static void showPurchaseOption(Video video) {
        if (video == null) {
            return;
        }
        ShowPurchaseScreenOnTopForSearchPageHandler.purchaseButtonClicked(video);
    }

    public static boolean welcomeScreenAlreadyLoaded() {
        return FullScreenNavigator.findFragmentByTag("newInstanceNotBoardCast") != null;
    }

    public static boolean purchaseScreenAlreadyLoaded() {
        // Either purchase-screen tag counts, with or without the fade-in.
        return FullScreenNavigator.findFragmentByTag("PurchaseScreen") != null
                || FullScreenNavigator.findFragmentByTag("PurchaseScreenWithoutFadeIn") != null;
    }

    public static void setStatusBarColor(MainActivity activity, int color) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Shows the clear icon while the field has text; a tap on it empties the field.
     */
    public static void setUpInputEdt(final EditText editText, final ImageView clearIcon) {
        // The initial visibility is set here for text already in the field, because the watcher
        // fires only on later changes.
        clearIcon.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // GONE rather than INVISIBLE, so the hidden icon gives up its space in the layout.
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field triggers afterTextChanged, which then hides the icon.
                editText.setText("");
            }
        });
    }

    /**
     * The switch shows the password while on; its thumb takes the given colour when on.
     */
    public static void setUpShowPasswordButton(SwitchCompat showPassword, final EditText password, int color) {
        // The tint is applied only when the switch has a thumb drawable. wrap makes that drawable
        // tintable.
        if (showPassword.getThumbDrawable() != null) {
            int[][] states = {{android.R.attr.state_checked}, {}};
            // Colours pair with states in order: the checked state gets color, and the empty state
            // set matches every other state, which gets the second colour.
            int[] colors = {color, 0xFFBDBDBD};
            DrawableCompat.setTintList(DrawableCompat.wrap(showPassword.getThumbDrawable()), new ColorStateList(states, colors));
        }
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                password.setTransformationMethod(isChecked
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // After each toggle, the cursor is placed after the last character.
                password.setSelection(password.getText().length());
            }
        });
        // The starting state is applied directly, because the listener runs only on later changes.
        password.setTransformationMethod(showPassword.isChecked()
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
    }

    /**
     * Reads from the back-end which products the signed-in customer owns outside Google Play, and
     * merges them into the purchase state. Does nothing without a signed-in customer.
     */
    public static void updateRentalIAPStatusesFromVidappServer() {
        String customerId = Utilities.getExternalCustomerID();
        // Also returns while offline. Neither case logs anything or notifies the user.
        if (TextUtils.isEmpty(customerId) || !isConnected()) {
            return;
        }
        // For example, app id "A1" and customer "42" give apiBaseURL + "A1/customers/42/products".
        String url = IntegrationVidApp.apiBaseURL + getAppId() + "/customers/" + customerId + "/products";
        // OkHttp rather than Volley: Volley's HTTP stack needs the Apache HTTP classes to load.
        Request request = new Request.Builder().url(url).headers(Headers.of(ApiClient.headers())).build();
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("BRIDENO", "Products of the customer not loaded: " + e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // string() reads the body, so it runs here on OkHttp's worker thread. Only the
                // status code and the text cross over to the main thread. A missing body becomes
                // "", which later fails JSON parsing and is logged.
                final String body = response.body() != null ? response.body().string() : "";
                final int code = response.code();
                // Posting to the main looper keeps the product updates and the UI refresh on the
                // UI thread.
                new Handler(Looper.getMainLooper()).post(() -> applyOwnedProducts(code, body));
            }
        });
    }

    private static void applyOwnedProducts(int code, String response) {
        // Any status other than 200 leaves the existing external purchase flags unchanged.
        if (code != 200) {
            Log.e("BRIDENO", "Products of the customer not loaded: " + code);
            return;
        }
        try {
            JSONArray owned = new JSONObject(response).getJSONArray("Products");
            Set<String> ownedIds = new HashSet<>();
            for (int i = 0; i < owned.length(); i++) {
                JSONObject product = owned.getJSONObject(i);
                // Both ids are added, so a product matches either by its own id or by the source
                // catalogue's id. A missing key gives "" through optString.
                ownedIds.add(product.optString("ProductId"));
                ownedIds.add(product.optString("SourceProductId"));
            }
            // Removing "" stops products whose own ids are empty from matching entries that had no
            // id.
            ownedIds.remove("");
            // Every product is set again, not only the matches, so one no longer listed loses its
            // external purchase flag.
            for (Product product : BillingHandler.getInstance().getVidAppProducts().values()) {
                product.setPurchasedExternal(ownedIds.contains(product.getProductId())
                        || ownedIds.contains(product.getSourceProductId()));
            }
            Utilities.updatePurchasedValuesAndRefresh();
        } catch (JSONException e) {
            // All flags are set only after the array is fully read. So a body without the expected
            // object and "Products" array changes nothing; the error is just logged.
            Log.e("BRIDENO", "Products of the customer not readable", e);
        }
    }
}
