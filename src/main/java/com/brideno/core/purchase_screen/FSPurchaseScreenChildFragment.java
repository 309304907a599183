/*
 * Builds a full-screen purchase page for one ItemToPurchase: it inflates the layout, colours and
 * sets fonts on the texts, fills in the title, description, subscription note and legal/help
 * links, and adds one button per parent product. Call setListener, setItemToPurchase and
 * setColorHex before the view is created, because onCreateView and setUpView read those fields. A
 * button tap goes to purchaseProduct, which saves the SKU and then either starts the billing flow
 * or asks the listener for the sign-up screen. If the billing SKU detail query has not finished,
 * the fragment registers itself as the callback, rebuilds the buttons when the query completes,
 * and then unregisters.
 */
package com.brideno.core.purchase_screen;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Product;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.helper.CheckoutApp;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.GetUrlPropertiesApp;
import com.brideno.helper.TextResourceProvider;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.billing.CompletedQuerySkuDetailCallback;
import com.brideno.refactor.font.FontHandler;

import java.util.ArrayList;

public class FSPurchaseScreenChildFragment extends LVAFragment
        implements View.OnClickListener, CompletedQuerySkuDetailCallback {

    /**
     * Receives the sign-up and login requests; it can stay null, and every use checks for null
     * first, so taps then do nothing.
     */
    private PurchaseScreenInterface listener;
    private ViewGroup viewGroup;
    private LinearLayout lnPurchaseBtn;
    private TextView txTitle, txDescription;
    private ItemToPurchase itemToPurchase;
    private TextView txSubDescription, txPrivacyAndContract, txLogin;
    /**
     * Colour for all texts and link text, set by setColorHex; if that is never called it stays 0,
     * which Android reads as fully transparent.
     */
    private int textHEX;

    /**
     * Matched against requestCode in onActivityResult to pick out the account-picker result.
     */
    private static final int REQUEST_CODE_EMAIL = 1;

    public void setListener(PurchaseScreenInterface listener) {
        this.listener = listener;
    }

    public void setItemToPurchase(ItemToPurchase itemToPurchase) {
        this.itemToPurchase = itemToPurchase;
    }

    /**
     * Keeps only textHEX, which setUpView applies to every text view and to the link colour.
     */
    public void setColorHex(int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX) {
        this.textHEX = textHEX;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("PurchaseScreen", "FSPurchaseScreenChildFragment onCreateView");
        // With no item there is nothing to sell, so an empty layout is returned and no buttons,
        // listeners or billing callback are set up.
        if (itemToPurchase == null) {
            return (ViewGroup) inflater.inflate(R.layout.activity_empty, container, false);
        } else {
            return setUpPurchaseFragment(inflater, container);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Logs the account name returned for the e-mail request
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BRIDENO", "LVAPurchaseFragment onActivityResult");
        Log.e("BRIDENO", "requestCode - " + requestCode);
        Log.e("BRIDENO", "REQUEST_CODE_EMAIL - " + REQUEST_CODE_EMAIL);
        // If data is null, getStringExtra throws, and the catch below prints the stack trace
        // instead of crashing.
        if (requestCode == REQUEST_CODE_EMAIL) {
            try {
                Log.e("BRIDENO", "ACCOUNT NAME RETURNED - " + data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }

    public ViewGroup setUpPurchaseFragment(LayoutInflater inflater, ViewGroup container) {
        // The views must be looked up before setUpView and setUpBuyOrSubscribe run, since both use
        // these fields.
        this.viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_purchase_fullscreen_child_content, container, false);

        //initial view
        txTitle = viewGroup.findViewById(R.id.text_title);
        txDescription = viewGroup.findViewById(R.id.text_purchase_description);
        lnPurchaseBtn = viewGroup.findViewById(R.id.ln_purchase_button);
        txSubDescription = viewGroup.findViewById(R.id.text_purchase_sub_description);
        txPrivacyAndContract = viewGroup.findViewById(R.id.text_purchase_privacy_and_contact);
        txLogin = viewGroup.findViewById(R.id.text_login);
        txLogin.setOnClickListener(this);

        setUpView();
        setUpBuyOrSubscribe();

        // If the query has already finished, the buttons built just above are final; otherwise
        // this fragment waits for onCompletedQuerySkuDetail to rebuild them.
        if (!BillingHandler.getInstance().didCompletedQuerySkuDetail()) {
            BillingHandler.getInstance().setCompletedQuerySkuDetailCallback(this);
        }

        return viewGroup;
    }

    private void setUpBuyOrSubscribe() {
        // This method also runs again from onCompletedQuerySkuDetail, so old buttons are cleared
        // first; without this every rebuild would add a second set.
        lnPurchaseBtn.removeAllViews();
        // Holds the non-subscription buttons so they can be added after all subscription buttons.
        ArrayList<View> viewsPurchase = new ArrayList<>();

        if (itemToPurchase.parentProductAvailableForPurchase()) {
            Product[] parentProducts = itemToPurchase.parentProducts();
            Boolean usePrefixWill = false;
            Boolean displayPrice = true;
            if (!parentProducts[0].equals("")) {
                lnPurchaseBtn.setPadding(0, 0, 0, 0);
                for (final Product parentProduct : parentProducts) {
                    final View button = createItemPurchase(parentProduct);
                    // createItemPurchase returns null for a null product or one with no price, so
                    // those products get no button.
                    if (button != null) {
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                purchaseProduct(parentProduct.getSku());
                            }
                        });
                        // Subscriptions go into the layout at once and others are added after the
                        // loop, so subscriptions always come first. Example: [purchase A,
                        // subscription B, email-capture C] shows as B, A, C.
                        if (parentProduct.getProductType().equals("subscription")) {
                            lnPurchaseBtn.addView(button);
                        } else {
                            viewsPurchase.add(button);
                        }
                    }

                }
            }
        }
        for (View view : viewsPurchase) {
            lnPurchaseBtn.addView(view);
        }
    }

    private void setUpView() {
        // 40 scaled by screen density, used only for the title padding in landscape; at density
        // 2.0 it is 80 px, so the title gets 160 px on each side.
        final int margin = (int) (LVATabUtilities.getScreenDensity() * 40);
        viewGroup.setBackgroundColor(Color.TRANSPARENT);
        this.txTitle.setTextColor(textHEX);
        this.txDescription.setTextColor(textHEX);
        this.txSubDescription.setTextColor(textHEX);
        this.txPrivacyAndContract.setTextColor(textHEX);
        this.txLogin.setTextColor(textHEX);
        FontHandler.setupFont(this.txTitle, 3);
        FontHandler.setupFont(this.txDescription, 9);
        FontHandler.setupFont(this.txSubDescription, 4);
        FontHandler.setupFontForRest(this.txPrivacyAndContract);
        FontHandler.setupFontForRest(this.txLogin);

        // Bundle.getBoolean returns false for a missing key, so partial arguments count as neither
        // buy-to-own nor subscription.
        if (getArguments() != null) {
            boolean isBuyToOwnPurchase = getArguments().getBoolean("is_buy_to_own_purchase");
            boolean isSubscriptionPurchase = getArguments().getBoolean("is_subscription_purchase");
            this.txTitle.setText(TextResourceProvider.getTitleCustomPurchaseScreen2(isBuyToOwnPurchase, isSubscriptionPurchase));
            this.txDescription.setText(TextResourceProvider.getDescriptionCustomPurchaseScreen2(isBuyToOwnPurchase, isSubscriptionPurchase));
        } else {
            // With no arguments, the same two flags come from the app-wide purchase settings
            // instead.
            this.txTitle.setText(TextResourceProvider.getTitleCustomPurchaseScreen2(Utilities.appOnlyOffersBuyToOwnPurchases(), Utilities.appOffersSubscriptionPurchases()));
            this.txDescription.setText(TextResourceProvider.getDescriptionCustomPurchaseScreen2(Utilities.appOnlyOffersBuyToOwnPurchases(), Utilities.appOffersSubscriptionPurchases()));
        }

        if (Utilities.subscriptionBundlesOnOffer()) {
            String txtSubDescription;
            // For this app id the note has no app title prefix; for all others it starts with the
            // AndroidTitle property and a space.
            if (LVATabUtilities.getAppId().equals("XuanLanYoga")) {
                txtSubDescription = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.subscription_text));
            } else {
                txtSubDescription = LVATabUtilities.getAppProperty("AndroidTitle") + " " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.subscription_text));
            }
            this.txSubDescription.setText(txtSubDescription);
        } else {
            // Cleared so no layout placeholder text shows when no subscription bundles are on
            // offer.
            this.txSubDescription.setText("");
        }

        // HTML with three links: terms (a "/" is added after its URL), privacy policy and contact
        // us, the last one in bold.
        String txtPrivacyAndContract = LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.by_subscribing_you_agree_to_our)) + "<br/>" +
                "<a href=\"" + GetUrlPropertiesApp.getTermsAndConditionsLink() + "/" + "\">" +
                "<u>" + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.terms_of_service)) + "</u>" +
                "</a>" + " " + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.and)) + " " +
                "<a href=\"" + GetUrlPropertiesApp.getPrivacyPolicy() + "\">" +
                "<u>" + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.privacy_policy)) + "</u>" +
                "</a>.<br/><br/>" +
                "<b>" + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.need_help)) + " " +
                "<a href=\"" + GetUrlPropertiesApp.getContactUs() + "\">" +
                "<u>" + LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.contact_us)) + "</u>" +
                "</a>" +
                "</b>";
        this.txPrivacyAndContract.setText(Html.fromHtml(txtPrivacyAndContract));
        this.txPrivacyAndContract.setClickable(true);
        // Html.fromHtml only turns the anchors into URL spans; LinkMovementMethod is what makes
        // taps on them open the links.
        this.txPrivacyAndContract.setMovementMethod(LinkMovementMethod.getInstance());
        this.txPrivacyAndContract.setLinkTextColor(textHEX);

        // Only underlined here; the tap is handled by onClick on the whole text view, not by a
        // link.
        String txtLogin = LVATabUtilities.getLocalizedString(getString(R.string.already_have_an_account)) + " <u>" + LVATabUtilities.getLocalizedString(getString(R.string.sign_in_here)) + "</u>";
        this.txLogin.setText(Html.fromHtml(txtLogin));

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.txTitle.setPadding(margin * 2, 0, margin * 2, 0);
        }

    }

    public GradientDrawable getGradientButtonBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(LVATabUtilities.dpToPx(4));
        // If reading the highlight colour throws NumberFormatException, the button falls back to
        // red instead of failing.
        try {
            gradientDrawable.setColor(GetPropertiesApp.getHighlightHEX());
        } catch (NumberFormatException e) {
            gradientDrawable.setColor(Color.RED);
        }
        return gradientDrawable;
    }

    public View createItemPurchase(Product product) {
        View buttonAction = null;
        String title = "";
        String price = "";
        String description = "";
        String durationTime = "";
        // A missing price means no button at all; null is returned, and the caller skips it.
        if (product != null && !TextUtils.isEmpty(product.getPrice())) {
            String productType = product.getProductType();
            // Email-capture products show the fixed label "Free", whatever their price is.
            if (productType.equals("email-capture")) {
                title = product.getDisplayName();
                price = "Free";
            } else if (productType.equals("purchase")) {
                price = product.getPrice();
                title = product.getDisplayName();
            } else if (productType.equals("subscription")) {
                // The subscription group is used as the title when the final display name is
                // empty.
                title = product.getFinalDisplayName();
                if (TextUtils.isEmpty(title)) {
                    title = product.getSubscriptionGroup();
                }
                // Only these four durations set a price and description. Example: price "$4.99"
                // with "1m" becomes "$4.99 " plus the localized a_month text. Any other code
                // leaves both empty, so the button keeps the layout's own text for them.
                switch (product.getSubscriptionDuration()) {
                    case "1m":
                        price = String.format("%s %s", product.getPrice(), LVATabUtilities.getLocalizedString(getString(R.string.a_month)));
                        description = LVATabUtilities.getLocalizedString("Monthly Subscription");
                        break;
                    case "3m":
                        price = String.format("%s %s", product.getPrice(), LVATabUtilities.getLocalizedString(getString(R.string.three_month)));
                        description = LVATabUtilities.getLocalizedString("3 Monthly Subscription");
                        break;
                    case "6m":
                        price = String.format("%s %s", product.getPrice(), LVATabUtilities.getLocalizedString(getString(R.string.six_months)));
                        description = LVATabUtilities.getLocalizedString("6 Monthly Subscription");
                        break;
                    case "1y":
                        price = String.format("%s %s", product.getPrice(), LVATabUtilities.getLocalizedString(getString(R.string.a_year)));
                        description = LVATabUtilities.getLocalizedString("Annual Subscription");
                        break;
                }
                // The trial text is set only for subscriptions; for other types it stays empty and
                // the duration view is hidden below.
                durationTime = LVATabUtilities.getLocalizedString(product.getTrialDisplay());
            }
            // Inflated with a null parent, so the layout params are set by hand below.
            buttonAction = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_fullscreen, null, false);
            buttonAction.setBackground(getGradientButtonBackground());
            TextView tvContent = buttonAction.findViewById(R.id.tv_content);
            tvContent.setTextColor(Color.WHITE);
            tvContent.setTextSize(14);
            FontHandler.setupFont(tvContent, 6);
            TextView tvPrice = buttonAction.findViewById(R.id.tv_price);
            tvPrice.setMinWidth(LVATabUtilities.dpToPx(55));
            tvPrice.setTextColor(Color.WHITE);
            FontHandler.setupFont(tvPrice, 3);
            TextView tvDescription = buttonAction.findViewById(R.id.tx_description);
            tvDescription.setTextColor(Color.WHITE);
            tvDescription.setTextSize(12);
            FontHandler.setupFontForRest(tvDescription);

            TextView tvDurationTime = buttonAction.findViewById(R.id.duration_time);
            FontHandler.setupFont(tvDurationTime, 9);
            if (!TextUtils.isEmpty(durationTime)) {
                tvDurationTime.setText(durationTime);
                tvDurationTime.setVisibility(View.VISIBLE);
            } else {
                tvDurationTime.setVisibility(View.GONE);
            }


            tvContent.setText(title);
            // Empty values are not written, so the text from the layout stays in place.
            if (!TextUtils.isEmpty(price)) {
                tvPrice.setText(price);
            }
            if (!TextUtils.isEmpty(description)) {
                tvDescription.setText(description);
            }

            Log.e("BRIDENO", "Buy Parent Button Text - " + title);
            LinearLayout.LayoutParams layoutParamsWrap = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // 12 dp top and bottom keeps neighbouring buttons 24 dp apart.
            layoutParamsWrap.setMargins(
                    0,
                    LVATabUtilities.dpToPx(12),
                    0,
                    LVATabUtilities.dpToPx(12)
            );
            buttonAction.setLayoutParams(layoutParamsWrap);
        }
        return buttonAction;
    }

    public void purchaseProduct(String sku) {
        Log.e("BRIDENO", "Purchase product!");
        // The SKU is saved in the shared static field before the login check, so it is still set
        // when the user is sent to sign-up first.
        LVATabUtilities.productBeingPurchased = sku;
        if (!CheckoutApp.loggedIn()) {
            showAccountCreationScreen();
        } else {
            // Billing starts only for a logged-in user; otherwise control goes to the listener, if
            // one is set.
            BillingHandler.getInstance().launchPurchaseFlow(sku);
        }
    }

    public void showAccountCreationScreen() {
        if (listener != null) {
            listener.showSignUpScreen();
        }
    }

    public void showLoginScreen() {
        if (listener != null) {
            listener.showLoginScreen();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the login text uses this listener; the purchase buttons have their own click
        // handlers.
        if (view.getId() == R.id.text_login) {
            if (listener != null) {
                listener.showLoginScreen();
            }
        }
    }

    @Override
    public void onCompletedQuerySkuDetail() {
        // Rebuilds the buttons now that SKU details are loaded, then removes the callback so the
        // handler won't call this fragment again.
        setUpBuyOrSubscribe();
        BillingHandler.getInstance().setCompletedQuerySkuDetailCallback(null);
    }
}
