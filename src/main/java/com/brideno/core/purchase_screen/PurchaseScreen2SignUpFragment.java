/*
 * Builds the sign-up screen shown during a purchase. It inflates a layout, adds name, email and
 * password fields as the login config allows, an optional marketing opt-in box and a
 * create-account button, and styles them all with colors given through setColorHex. Tapping the
 * button checks the fields and, when online, saves them and starts the billing flow. In one mode
 * it first asks the server whether the email already has an account and stops if it does. After
 * the account or purchase step it hands control back through the listener.
 */
package com.brideno.core.purchase_screen;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.brideno.config.LoginConfig;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.body.LoginBody;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.core.api.request.LoginRequest;
import com.brideno.core.details_video.views.CustomProgressBar;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.refactor.billing.BillingHandler;
import com.brideno.refactor.font.FontHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are kept as fields so the validators and saveInfoIntoSharePreference can read them after
 * setUpPurchaseFragment returns. A field stays null when its config flag leaves it out, and the
 * validators and the saving step skip null fields.
 */
public class PurchaseScreen2SignUpFragment extends LVAFragment {

    /**
     * Only request code that onActivityResult acts on; a match copies the returned account name
     * into the email field.
     */
    private static final int REQUEST_CODE_EMAIL = 1;

    /**
     * Receives returnToAppAfterPurchaseComplete; while null, that call does nothing.
     */
    private PurchaseScreenInterface listener;

    private EditText nameET;
    private EditText passwordET;
    private EditText emailAddressET;
    private ImageView icClearEdt;

    private CustomProgressBar customProgressBar;

    /**
     * Created on the first server check and reused with new params on later taps, so onDestroyView
     * has a single request to cancel.
     */
    private LoginRequest loginRequest;
    /**
     * Null unless the marketing-communication feature is on, so the opt-in flag is only sent to
     * BillingHandler when the box was shown.
     */
    private CheckBox checkBox;
    /**
     * Each create*View call overwrites this and icClearEdt, so they end up holding the views of
     * the last field built.
     */
    private View underlineView;
    private int buttonHEX, buttonFontHEX;
    private int backgroundHEX;
    private int textHEX;

    public void setListener(PurchaseScreenInterface listener) {
        this.listener = listener;
    }
    /**
     * Must run before onCreateView, because the colors are read only while the views are built. An
     * unset int stays 0, which Android draws as fully transparent.
     */
    public void setColorHex(int buttonHEX, int buttonFontHEX, int backgroundHEX, int textHEX){
        this.buttonHEX = buttonHEX;
        this.buttonFontHEX = buttonFontHEX;
        this.backgroundHEX = backgroundHEX;
        this.textHEX = textHEX;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return setUpPurchaseFragment(inflater,container);
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending email check started by the create-account button before the view is
        // torn down.
        if( loginRequest != null ) {
            loginRequest.cancel();
        }

        super.onDestroyView();
    }

    /**
     * Returns true when the name is not required or its field is absent. Whitespace-only input
     * trims to "" and is rejected with a dialog.
     */
    private boolean checkValidUserName(){
        if(LoginConfig.nameRequiredForCreateAccount()){
            if(nameET != null){
                if(nameET.getText().toString().trim().equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder( LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT );
                    builder.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_your_name)))
                            .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), null)
                            .show();
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkValidEmail(){
        if(LoginConfig.emailRequiredForCreateAccount()){
            if(emailAddressET != null){
                // Both an empty trimmed value and one that LVATabUtilities.isEmailValid rejects
                // show the same dialog.
                if(TextUtils.isEmpty(emailAddressET.getText().toString().trim()) || !LVATabUtilities.isEmailValid(emailAddressET.getText().toString().trim())){
                    AlertDialog.Builder builder = new AlertDialog.Builder( LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT );
                    builder.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_a_valid_email)))
                            .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), null)
                            .show();
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkValidPassword(){
        if(LoginConfig.passwordRequiredForCreateAccount()){
            if(passwordET != null){
                // The length rule counts trimmed text. For example, " abc1234 " trims to 7
                // characters and is rejected, while "abcd1234" passes. saveInfoIntoSharePreference
                // stores the untrimmed text.
                String pass = passwordET.getText().toString().trim();
                if(TextUtils.isEmpty(pass)){
                    AlertDialog.Builder builder = new AlertDialog.Builder( LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT );
                    builder.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_your_password)))
                            .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), null)
                            .show();
                    return false;
                } else if(pass.length() < 8){
                    AlertDialog.Builder builder = new AlertDialog.Builder( LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT );
                    builder.setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.password_at_least_8_char)))
                            .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), null)
                            .show();
                    return false;
                }
            }
        }
        return true;
    }

    public ViewGroup setUpPurchaseFragment(LayoutInflater inflater, ViewGroup container){
        // Inflated with attachToRoot false, so the caller (onCreateView) returns it for the
        // fragment to attach.
        ViewGroup purchaseFragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_purchase_sign, container, false);

        TextView title = purchaseFragmentView.findViewById(R.id.text_title);
        TextView description = purchaseFragmentView.findViewById(R.id.text_description);
        purchaseFragmentView.setBackgroundColor(backgroundHEX);

        customProgressBar = new CustomProgressBar(getContext());
        LinearLayout elementLayout = purchaseFragmentView.findViewById(R.id.ll_purchase_sign_element);

        title.setTextColor(textHEX);
        FontHandler.setupFont(title,3);
        description.setTextColor(textHEX);
        FontHandler.setupFont(description,9);
        title.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.lets_get_started)));
        description.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.need_a_few_things_to_sign_up)));

        // Field order on screen follows these checks: name, email, password, then the optional
        // checkbox, with the button added last.
        if(LoginConfig.nameRequiredForCreateAccount()){
            elementLayout.addView(createNameView());
        }

        if(LoginConfig.emailRequiredForCreateAccount()){
            elementLayout.addView(createEmailView());
        }

        if(LoginConfig.passwordRequiredForCreateAccount()){
            elementLayout.addView(createPasswordView());
        }

        if (ConditionUsingFeature.isEnableMarketingCommunicationInPurchaseScreen()){
            checkBox = createCheckBox();
            elementLayout.addView(checkBox);
        }
        TextView purchaseButton = createPurchaseButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.create_account)));
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("BRIDENO", "Login!");
                // Short-circuit order means only the first failing field's dialog is shown. For
                // example, with an empty name and a bad email, only the name dialog appears.
                if(!checkValidUserName() || !checkValidEmail() || !checkValidPassword()) {
                    return;
                }

                // getContext() is null once the fragment is detached, and that case falls to the
                // offline dialog branch.
                if( LVATabUtilities.isConnected() && getContext() != null ) {
                    if(checkBox != null){
                        BillingHandler.getInstance().setOpt_in(checkBox.isChecked());
                    }
                    // In this mode no server check is made; the account or purchase step runs at
                    // once.
                    if(LoginConfig.passwordRequiredForLogin()){
                        // When the app id equals this value and no product is being purchased,
                        // only an account is created: nothing is saved and no purchase flow
                        // starts.
                        if (LVATabUtilities.getAppId().equals("freshbodyfitmind") && LVATabUtilities.productBeingPurchased.equals("")) {
                            Log.e("BRIDENO", "Special case - just creating a FBFM account");
                            Utilities.fbfmCreateAccount();
                        } else {
                            saveInfoIntoSharePreference();
                            BillingHandler.getInstance().launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
                        }
                        // Called right after launchPurchaseFlow or fbfmCreateAccount returns; it
                        // does not wait for a purchase result.
                        returnToAppAfterPurchaseComplete();
                    } else {
                        if( customProgressBar != null ) {
                            // Dismissed in both onResponse and onFailure, so the progress bar
                            // closes whichever way the request ends.
                            customProgressBar.show();
                        }

                        LoginBody params = new LoginBody();
                        // The email is sent only when login uses email; otherwise the request goes
                        // out with an empty body.
                        if(LoginConfig.emailRequiredForLogin()){
                            params.setEmail(emailAddressET.getText().toString());
                        }

                        if( loginRequest == null ) {
                            loginRequest = new LoginRequest(params);
                        } else {
                            // Reusing the request means a second tap replaces the params of the
                            // same object rather than creating another.
                            loginRequest.setParams(params);
                        }

                        loginRequest.execute(new Callback<LoginResponse>() {
                            @Override
                            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                                if( customProgressBar != null ) {
                                    customProgressBar.dismiss();
                                }

                                LoginResponse checkBuyerResponse = response.body();

                                // A 200 reply with a non-empty source customer id means the email
                                // already has an account. The user sees a dialog and nothing is
                                // saved or launched. Any other reply, such as a 404 or a 200 with
                                // no id, falls through to sign-up.
                                if (response.code() == 200 && checkBuyerResponse != null && !TextUtils.isEmpty(checkBuyerResponse.getSourceCustomerId())){
                                    // nếu email này đã tạo account để fit THÌ KO ĐƯỢC PHÉP TẠO ACCOUNT NỮA
                                    ShowDialogMessage.showDialog(LVATabUtilities.mainActivity.getString(R.string.email_already_existed), LVATabUtilities.mainActivity.getString(R.string.try_another_email), null);
                                    return;
                                }
                                if (LVATabUtilities.getAppId().equals("freshbodyfitmind") && LVATabUtilities.productBeingPurchased.equals("")) {
                                    Log.e("BRIDENO", "Special case - just creating a FBFM account");
                                    Utilities.fbfmCreateAccount();
                                } else {
                                    saveInfoIntoSharePreference();
                                    BillingHandler.getInstance().launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
                                }
                                returnToAppAfterPurchaseComplete();
                            }

                            @Override
                            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                                if( customProgressBar != null ) {
                                    customProgressBar.dismiss();
                                }

                                // A network failure is treated like "email not found": sign-up
                                // goes ahead with the same branch as onResponse.
                                if (LVATabUtilities.getAppId().equals("freshbodyfitmind") && LVATabUtilities.productBeingPurchased.equals("")) {
                                    Log.e("BRIDENO", "Special case - just creating a FBFM account");
                                    Utilities.fbfmCreateAccount();
                                } else {
                                    saveInfoIntoSharePreference();
                                    BillingHandler.getInstance().launchPurchaseFlow(LVATabUtilities.productBeingPurchased);
                                }
                                returnToAppAfterPurchaseComplete();
                            }
                        });
                    }
                } else {
                    // Also shown when the device is online but the fragment is detached.
                    new AlertDialog.Builder( getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT )
                            .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)))
                            .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
                            .setPositiveButton(LVATabUtilities.getLocalizedString("OK"), null)
                            .show();
                }
            }
        });
        elementLayout.addView(purchaseButton);

        return purchaseFragmentView;
    }

    /**
     * Fields left out of the screen are stored as "". Email goes through Utilities, while name and
     * password go through the helper preferences.
     */
    private void saveInfoIntoSharePreference() {
        String name = "";
        String pass = "";
        if(nameET != null) {
            name = nameET.getText().toString();
        }
        if(passwordET != null) {
            pass = passwordET.getText().toString();
        }
        // save email
        String email = "";
        if(emailAddressET != null){
            email = emailAddressET.getText().toString();
        }
        Utilities.saveCustomerEmail(email);
        SharedPreferences.saveUserName(LVATabUtilities.context, name);
        SharedPreferences.storePassword(LVATabUtilities.context, pass);
    }

    private View createEmailView(){
        // Each field reuses one row layout, so every row has its own edit_text_content,
        // underline_edt and icClear, found within that row.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login,null);
        view.setBackgroundColor(Color.TRANSPARENT);
        underlineView = view.findViewById(R.id.underline_edt);
        underlineView.setBackgroundColor(textHEX);
        emailAddressET = view.findViewById(R.id.edit_text_content);
        emailAddressET.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailAddressET.setTextColor(textHEX);
        FontHandler.setupFont(emailAddressET,8);
        // The hint only changes wording; the validator still requires a valid email whenever email
        // is required.
        if(ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailBoxForLogInScreen()){
            emailAddressET.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.username_or_email)));
        }else{
            emailAddressET.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.email)));
        }
        emailAddressET.setHintTextColor(textHEX);
        icClearEdt = view.findViewById(R.id.icClear);

        // Connects the clear icon to this field; the icon held in icClearEdt is then replaced by
        // the next row's.
        LVATabUtilities.setUpInputEdt(emailAddressET, icClearEdt);

        return view;
    }

    private View createNameView(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login,null);
        view.setBackgroundColor(Color.TRANSPARENT);

        underlineView = view.findViewById(R.id.underline_edt);
        underlineView.setBackgroundColor(textHEX);

        nameET = view.findViewById(R.id.edit_text_content);
        nameET.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        nameET.setTextColor(textHEX);
        FontHandler.setupFont(nameET,8);
        nameET.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.name)));
        nameET.setHintTextColor(textHEX);
        icClearEdt = view.findViewById(R.id.icClear);

        LVATabUtilities.setUpInputEdt(nameET, icClearEdt);

        return view;
    }

    private View createPasswordView(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_item_purchase_login,null);
        view.setBackgroundColor(Color.TRANSPARENT);

        underlineView = view.findViewById(R.id.underline_edt);
        underlineView.setBackgroundColor(textHEX);

        passwordET = view.findViewById(R.id.edit_text_content);
        passwordET.setTextColor(textHEX);
        FontHandler.setupFont(passwordET,8);
        passwordET.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.password)));
        passwordET.setHintTextColor(textHEX);
        // Password input type masks the text; the switch below can toggle it through
        // setUpShowPasswordButton.
        passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        SwitchCompat switchShowPW = view.findViewById(R.id.switch_show_pass);
        LinearLayout lnSwitchBtn = view.findViewById(R.id.ln_switch_btn);
        TextView txShowPass = view.findViewById(R.id.tx_show_pass);
        txShowPass.setTextColor(textHEX);
        txShowPass.setTextSize(12);
        txShowPass.setText(LVATabUtilities.getLocalizedString(getString(R.string.show_password)));
        FontHandler.setupFontForRest(txShowPass);

        // Since this view is only built when the same flag is true, the show-password row is made
        // visible for every password field built here.
        if(LoginConfig.passwordRequiredForCreateAccount()){
            lnSwitchBtn.setVisibility(View.VISIBLE);
            LVATabUtilities.setUpShowPasswordButton(switchShowPW, passwordET, buttonHEX);
        }

        icClearEdt = view.findViewById(R.id.icClear);

        LVATabUtilities.setUpInputEdt(passwordET, icClearEdt);

        return view;
    }

    private TextView createPurchaseButton(String buttonContent){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(buttonHEX);
        // Corner radius and paddings go through dpToPx, so they scale with screen density.
        drawable.setCornerRadius(LVATabUtilities.dpToPx(4));
        TextView purchaseButton = new TextView(LVATabUtilities.context);
        purchaseButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        purchaseButton.setBackground(drawable);
        purchaseButton.setTextAppearance(LVATabUtilities.context, android.R.style.TextAppearance_DeviceDefault_Small);
        FontHandler.setupFont(purchaseButton,11);
        purchaseButton.setAllCaps(true);
        purchaseButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        purchaseButton.setGravity(Gravity.CENTER);
        purchaseButton.setTextColor(buttonFontHEX);
        purchaseButton.setPadding(0, LVATabUtilities.dpToPx(16),0, LVATabUtilities.dpToPx(16));
        // now, set all the items to a param
        purchaseButton.setText(Html.fromHtml(buttonContent));
        // Returns the same params object set above, so this 30dp top margin reaches the button
        // without another setLayoutParams.
        LinearLayout.LayoutParams btnPurchaseParams = (LinearLayout.LayoutParams) purchaseButton.getLayoutParams();
        btnPurchaseParams.setMargins(0, LVATabUtilities.dpToPx(30),0,0);
        return purchaseButton;
    }

    private CheckBox createCheckBox(){
        CheckBox checkBox = new CheckBox(LVATabUtilities.context);
        checkBox.setTextColor(textHEX);
        checkBox.setTextSize(10);
        checkBox.setText(R.string.marketing_communications_message);
        checkBox.setGravity(Gravity.FILL);
        // Tints the box itself with the text color, so it matches the label on any background.
        checkBox.setButtonTintList(ColorStateList.valueOf(textHEX));
        LinearLayout.LayoutParams cb2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cb2Params.setMarginStart(-10);
        checkBox.setLayoutParams(cb2Params);
        // Same object as cb2Params, so the 40dp top margin lands on the checkbox's own params.
        LinearLayout.LayoutParams checkBoxParams = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
        checkBoxParams.setMargins(0, LVATabUtilities.dpToPx(40),0,0);
        return checkBox;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BRIDENO", "LVAPurchaseFragment onActivityResult");
        Log.e("BRIDENO", "requestCode - " + requestCode);
        Log.e("BRIDENO", "REQUEST_CODE_EMAIL - " + REQUEST_CODE_EMAIL);

        // The nested try blocks let each step fail on its own. If data is null, reading the extra
        // throws and accountName stays "", so the email field is set to empty. If the email field
        // was never built, setText throws and only a stack trace is printed.
        try {
            if (requestCode == REQUEST_CODE_EMAIL) {
                String accountName = "";

                try {
                    accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    Log.e("BRIDENO", "ACCOUNT NAME RETURNED");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    emailAddressET.setText(accountName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception moreError) {
            moreError.printStackTrace();
        }
    }

    /**
     * Public so the billing or account flow can hand control back through the listener; it is a
     * no-op when none is set.
     */
    public void returnToAppAfterPurchaseComplete() {
        if(listener != null){
            listener.returnToAppAfterPurchaseComplete();
        }
    }
}
