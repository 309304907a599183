/*
 * Builds and runs a sign-in form shown over a blurred background: it colors the email and password
 * fields by the app's color scheme, checks the input, and sends a login request. onCreate reads
 * the arguments before the superclass runs so the blur can be turned off, onCreateView inflates
 * getLayoutRes() and wires every view, and onViewCreated creates the progress bar that the login
 * callbacks later cancel or dismiss. On success, loginSuccessHandler refreshes rental purchase
 * statuses and may go back or show an unlock dialog. Closing slides the root view down and fades
 * it out before navigating back. Subclasses can swap the layout and override the success handler.
 */
package com.brideno.core.purchase_screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brideno.config.LoginConfig;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.api.modules.response.LoginResponse;
import com.brideno.core.details_video.views.CustomProgressBar;
import com.brideno.helper.ConditionUsingFeature;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.GetUrlPropertiesApp;
import com.brideno.helper.SharedPreferences;
import com.brideno.helper.ShowDialogMessage;
import com.brideno.refactor.animation.ShowBlurBackgroundViewBehind;
import com.brideno.refactor.font.FontHandler;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.requestApi.LoginCustomer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gives the superclass its panel and root view through getMainView and getRootView. Both are
 * available only once setupView and onCreateView have run.
 */
public class BaseSignInFragment extends ShowBlurBackgroundViewBehind {

    /**
     * Assigned in setupView. The field takes a username as well as an email when the
     * username-or-email feature is on.
     */
    protected EditText email;
    protected EditText password;
    protected ImageView ivCancel;
    protected View underlineEmail;
    protected View underlinePassword;
    private ConstraintLayout subConstraint;
    private TextView invalidEmail;
    private TextView invalidPassword;
    /**
     * Stays null until onViewCreated. The login callbacks use it, so a request only starts from
     * the continue button, after the view exists.
     */
    private CustomProgressBar customProgressBar;
    protected ConstraintLayout constraintPassword;
    /**
     * Argument key: when true, setupView places the activity's login container below the toolbar.
     */
    protected static final String PURCHASE_IN_TAB = "purchase_in_tab";
    /**
     * Argument key: when true, a successful login triggers the activity's back action. Callers
     * must use this exact key string.
     */
    protected static final String BACK_TO_PREVIOUS_SCREEN_SUCCESS_API = "back_to_prevoius_screen";
    /**
     * Argument key read in onCreate: when true, the blurred background is switched off.
     */
    protected static final String NOT_BLUR_BACKGROUND = "not_blur_background";

    /**
     * Optional. fadeInView is called when the closing animation starts. If it is null, that step
     * is skipped.
     */
    private AnimationInterface listener;

    public void setListener(AnimationInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flag is cleared before super.onCreate runs, so it already holds its final value
        // during the superclass's creation step.
        if (getArguments() != null && getArguments().getBoolean(NOT_BLUR_BACKGROUND)) {
            isShowBlurBackGroundViewBehind = false;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without being attached, because the fragment container attaches the
        // returned view itself.
        View fragmentView = inflater.inflate(getLayoutRes(), container, false);
        setupView(fragmentView);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customProgressBar = new CustomProgressBar(getActivity());
    }

    private void setupView(View view) {
        // A missing ColorScheme falls back to "Light". The comparison is exact and case-sensitive,
        // so any value other than "Dark" (for example "dark") gives a white background and black
        // text.
        String colorScheme = LVATabUtilities.appProperties.get("ColorScheme") != null ? LVATabUtilities.appProperties.get("ColorScheme") : "Light";
        boolean isDark = colorScheme.equals("Dark");
        int backgroundColor = isDark ? Color.parseColor("#141414") : Color.WHITE;
        // Uses the same test as isDark, so the text color always contrasts with the chosen
        // background.
        int textColor = colorScheme.equals("Dark") ? Color.WHITE : Color.BLACK;
        TextView title = view.findViewById(R.id.text_title);
        email = view.findViewById(R.id.input_email);
        password = view.findViewById(R.id.input_password);
        password.setHint(LVATabUtilities.getLocalizedString(getString(R.string.password)));
        TextView continueButton = view.findViewById(R.id.continue_button);
        ivCancel = view.findViewById(R.id.iv_cancel);
        underlineEmail = view.findViewById(R.id.underline_email);
        underlinePassword = view.findViewById(R.id.underline_password);
        subConstraint = view.findViewById(R.id.subConstraint);
        constraintPassword = view.findViewById(R.id.constraint_password);
        ImageView clearEmail = view.findViewById(R.id.ic_clearEmail);
        ImageView clearPass = view.findViewById(R.id.ic_clearPass);
        SwitchCompat switchShowPass = view.findViewById(R.id.switch_show_pass);
        TextView txShowPass = view.findViewById(R.id.tx_show_pass);
        invalidEmail = view.findViewById(R.id.invalid_email);
        invalidPassword = view.findViewById(R.id.invalid_password);
        invalidEmail.setText(LVATabUtilities.getLocalizedString(getString(R.string.invalid_email)));
        invalidPassword.setText(LVATabUtilities.getLocalizedString(getString(R.string.invalid_password)));
        FontHandler.setupFont(invalidEmail, 7);
        FontHandler.setupFont(invalidPassword, 7);

        subConstraint.setBackgroundColor(backgroundColor);
        title.setTextColor(textColor);
        email.setTextColor(textColor);
        // Asks for an email-style keyboard and turns off suggestions, so addresses are not
        // autocorrected.
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        password.setTextColor(textColor);
        underlineEmail.setBackgroundColor(textColor);
        underlinePassword.setBackgroundColor(textColor);
        txShowPass.setTextColor(textColor);
        txShowPass.setText(LVATabUtilities.getLocalizedString(getString(R.string.show_password)));
        title.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.sign_in)));
        continueButton.setText(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.continue_text)));
        FontHandler.setupFont(title, 3);
        FontHandler.setupFont(email, 8);
        FontHandler.setupFont(password, 8);
        FontHandler.setupFont(continueButton, 11);
        FontHandler.setupFontForRest(txShowPass);

        if (email != null) {
            // The same feature flag relaxes the email format check in login, so the hint and the
            // validation stay consistent.
            if (ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailBoxForLogInScreen() ) {
                email.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.username_or_email)));
            } else {
                email.setHint(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.email)));
            }
        }

        // A fixed grey tint for the cancel icon, used in both color schemes.
        int filterColor = Color.parseColor("#7e7e7e");
        ivCancel.setColorFilter(filterColor);
        // The cancel icon and the back button share closeLoginFullScreen, so both close the screen
        // the same way.
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLoginFullScreen();
            }
        });
        // Each field is paired with its own clear icon, and the switch toggles password visibility
        // using the highlight color.
        LVATabUtilities.setUpInputEdt(email, clearEmail);
        LVATabUtilities.setUpInputEdt(password, clearPass);
        LVATabUtilities.setUpShowPasswordButton(switchShowPass, password, GetPropertiesApp.getHighlightHEX());
        // A rounded rectangle with a 10px corner radius, filled with the app's highlight color,
        // becomes the continue button's background.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(GetPropertiesApp.getHighlightHEX());
        gd.setCornerRadius(10f);
        continueButton.setBackground(gd);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        Bundle bundle = getArguments();
        // The activity's login container is changed in place: its layout rule now puts it below
        // the toolbar when the screen opens inside a tab.
        if (bundle != null && bundle.getBoolean(PURCHASE_IN_TAB)) {
            final View loginContainer = LVATabUtilities.mainActivity.findViewById(R.id.loginContainer);
            RelativeLayout.LayoutParams framelayoutParams = (RelativeLayout.LayoutParams) loginContainer.getLayoutParams();
            framelayoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }


        final TextView resetPassword = view.findViewById(R.id.btn_reset_password);
        // When no password is required, the password block and the reset link are both hidden, and
        // login then skips the password check.
        if (LoginConfig.passwordRequiredForLogin()) {
            constraintPassword.setVisibility(View.VISIBLE);
            if (ConditionUsingFeature.allowResetPassword()) {
                resetPassword.setVisibility(View.VISIBLE);
                resetPassword.setTextSize(14);
                resetPassword.setTextColor(GetPropertiesApp.getTextNormal());
                FontHandler.setupFontForRest(resetPassword);
                resetPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LVATabUtilities.openBrowser(GetUrlPropertiesApp.getUrlResetPassword());
                    }
                });
                SpannableString content = new SpannableString(LVATabUtilities.getLocalizedString(getString(R.string.reset_password)));
                // Flag 0 with a span from 0 to length underlines the whole localized text.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                resetPassword.setText(content);
            } else {
                resetPassword.setVisibility(View.GONE);
            }
        } else {
            constraintPassword.setVisibility(View.GONE);
            resetPassword.setVisibility(View.GONE);
        }
    }


    /**
     * Validation runs in order and stops at the first failure. An empty email comes first. Next is
     * a malformed email, checked only when usernames are not allowed. Then comes an empty
     * password, checked only when one is required. Last is the network check. For example, "user1"
     * with usernames disallowed fails the format check, and "user1" with usernames allowed moves
     * on to the password check.
     */
    private void login() {
        final String emailInput = email.getText().toString().trim();
        final String passwordInput = password.getText().toString().trim();
        // Both errors are cleared first, so only the current failure is shown.
        invalidPassword.setVisibility(View.GONE);
        invalidEmail.setVisibility(View.GONE);
        if (TextUtils.isEmpty(emailInput)) {
            invalidEmail.setVisibility(View.VISIBLE);
        } else {
            if (!ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailBoxForLogInScreen()
                    && !LVATabUtilities.isEmailValid(emailInput)) {
                invalidEmail.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the email error but keeps its space, so the layout does not
                // shift as it would with GONE.
                invalidEmail.setVisibility(View.INVISIBLE);
                // The password was trimmed, so a password of only spaces counts as empty here.
                if (LoginConfig.passwordRequiredForLogin() && passwordInput.equals("")) {
                    invalidPassword.setVisibility(View.VISIBLE);
                } else {
                    if (LVATabUtilities.isConnected()) {
                        // The email and password are stored before the request is sent. The call
                        // itself receives only the callback.
                        Utilities.saveCustomerEmail(emailInput);
                        SharedPreferences.storePassword(LVATabUtilities.context, passwordInput);
                        LoginCustomer.customerLogin(new Callback<LoginResponse>() {
                            @Override
                            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                                // Any non-success HTTP status cancels the progress bar and shows a
                                // dialog titled with the invalid-password text, using the server's
                                // status message as its body.
                                if (response.isSuccessful()) {
                                    loginSuccessHandler();
                                } else {
                                    customProgressBar.cancel();
                                    Log.e("BRIDENO", "Login error - " + response.code());
                                    ShowDialogMessage.showDialog(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.invalid_password)),
                                            response.message(),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                }

                            }

                            @Override
                            public void onFailure(Call<LoginResponse> call, Throwable t) {
                                customProgressBar.cancel();
                                Log.e("BRIDENO", "Login error - " + t.getMessage());
                                ShowDialogMessage.showDialog(t.getMessage(),
                                        t.getCause() != null ? t.getCause().getMessage() : t.getMessage(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                            }
                        });
                        // The progress bar is shown right after the request is queued. Each
                        // callback path closes it again.
                        customProgressBar.show();
                    } else {
                        //show no connection dialog
                        new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.no_internet_connection)))
                                .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.check_connection_and_try_again)))
                                .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }

            }
        }
    }

    /**
     * Chooses a prompt in priority order: a required password wins, then the username feature,
     * then email only. For example, with no password required and usernames allowed, it returns
     * the email-or-username text.
     */
    private String getStringError() {
        if (LoginConfig.passwordRequiredForLogin()) {
            return LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_email_or_password_before_proceeding));
        } else if (ConditionUsingFeature.allowInputUserNameOrEmailIntoEmailBoxForLogInScreen() ){
            return LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_email_or_username_before_proceeding));

        }else {
            return LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.enter_email_before_proceeding));
        }
    }


    /**
     * Subclasses can return another layout. It must contain every id that setupView looks up.
     */
    protected int getLayoutRes() {
        return R.layout.fragment_login_2;
    }

    /**
     * Dismisses the progress bar and hides the keyboard before any navigation. It then refreshes
     * rental purchase statuses and goes back if the argument asks for it.
     */
    protected void loginSuccessHandler() {
        //dismiss loading here
        customProgressBar.dismiss();
        LVATabUtilities.hideKeyboard();
        LVATabUtilities.updateRentalIAPStatusesFromVidappServer();
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean(BACK_TO_PREVIOUS_SCREEN_SUCCESS_API)) {
            LVATabUtilities.mainActivity.onBackPressed();
        }
        // This check runs even after the back action above. The dialog appears only while the
        // activity is not finishing and its status is PLAY, and any exception while showing it is
        // ignored.
        if (LVATabUtilities.mainActivity != null && !LVATabUtilities.mainActivity.isFinishing() && LVATabUtilities.mainActivity.status == MainActivity.Status.PLAY) {
            try {
                new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.login_success)))
                        .setMessage(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.all_content_has_been_unlocked)))
                        .setPositiveButton(LVATabUtilities.getLocalizedString(LVATabUtilities.mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Only a fragment tagged "Login" with a live view gets the exit animation. Every other case
     * navigates back at once.
     */
    private void closeLoginFullScreen() {
        LVATabUtilities.hideKeyboard();
        if (this.getTag() != null && this.getTag().equals("Login")) {
            if (getRootView()!=null){
                // Fades to zero alpha while moving down by half of getScreenSize()[1] over 400 ms.
                // For example, 2000 gives a 1000px slide.
                getRootView().animate().alpha(0.0f)
                        .translationY((float) (LVATabUtilities.getScreenSize()[1]*0.5)).setDuration(400L)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Navigation waits for the animation to finish, so the view stays
                                // visible while it slides out.
                                FullScreenNavigator.back();
                                super.onAnimationEnd(animation);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The listener is notified as the fade begins, not when it ends.
                                if (listener!= null){
                                    listener.fadeInView();
                                }
                                super.onAnimationStart(animation);
                            }
                        }).start();
            }else {
                FullScreenNavigator.back();
            }
        }  else {
            FullScreenNavigator.back();
        }
    }

    @Override
    public boolean onBackPressed() {
        closeLoginFullScreen();
        return true;
    }

    @Override
    protected View getMainView() {
        // The panel whose background setupView colors. It is null until setupView has run.
        return subConstraint;
    }

    @Override
    protected View getRootView() {
        // The fragment's own view. It is null before onCreateView and after the view is destroyed,
        // which closeLoginFullScreen checks for.
        return getView();
    }
}
