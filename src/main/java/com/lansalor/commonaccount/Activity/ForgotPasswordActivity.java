/*
 * Collects an email address, checks it on the device, and asks the account controller to send a
 * password reset link. Results come back through the controller callback. A successful reply swaps
 * the visible layout from step one to step two and relabels the button to its resend text. The
 * click handler reads that label to choose its path: the first request goes through validation,
 * and later requests resend to the stored `email` with `isEmailSent` set. Every way a request can
 * end re-enables the input and the button, and hides the progress dialog if the activity is not
 * finishing.
 */
package com.lansalor.commonaccount.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.databinding.CamActivityForgotPasswordBinding;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.util.AttrUtil;
import com.lansalor.commonaccount.util.SpannableColorAndStyleString;
import com.lansalor.commonaccount.util.Util;
import com.google.android.material.textfield.TextInputLayout;

public class ForgotPasswordActivity extends BaseActivity {

    // UI references.
    private EditText mEmailForgotPassword;
    private Activity mActivity;
    private TextInputLayout mForgotPasswordInputLayout;
    private Button mResetPasswordButton;
    /**
     * Assigned only in attemptResetPassword. The resend branch sends to this stored value, not to
     * whatever the field holds at the time of the click.
     */
    private String email;
    /**
     * Set only by the resend branch and never cleared. onSuccess reads it so the confirmation
     * snackbar appears for resends but not for the first send.
     */
    private boolean isEmailSent = false;
    private CamActivityForgotPasswordBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CamActivityForgotPasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mActivity = this;
        setActionBarTitleWithIcon(null, true, true);
        // Set up the forgot password form.
        mEmailForgotPassword = (EditText) findViewById(R.id.email_forgot_password);
        mForgotPasswordInputLayout = (TextInputLayout) findViewById(R.id.forgot_password_input_layout);

        // Prefills the field from the "EMAIL_CURRENT" extra when the caller supplied one;
        // otherwise the field keeps its layout content.
        if (getIntent().getStringExtra("EMAIL_CURRENT") != null) {
            mEmailForgotPassword.setText(getIntent().getStringExtra("EMAIL_CURRENT"));
        }

        setActionBarTitle(getResources().getString(R.string.cam_title_activity_forgot_password), true);
        mResetPasswordButton = (Button) findViewById(R.id.action_reset_password);
        mResetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label acts as the screen's state. Before any success it still has the
                // layout's text, so validation runs. Once onSuccess sets it to the resend string,
                // clicks skip validation and reuse `email`.
                if (mResetPasswordButton.getText().equals(getResources().getString(R.string.cam_action_resend_email))) {
                    Util.showProgressDialog(ForgotPasswordActivity.this, "", false);
                    isEmailSent = true;
                    // Disabling the button blocks repeat clicks while the request is in flight;
                    // each callback path turns it back on.
                    mResetPasswordButton.setEnabled(false);
                    ForgotPasswordTask(email);
                } else {
                    attemptResetPassword();
                }
            }
        });

        setEmailFocusListener(mEmailForgotPassword, mForgotPasswordInputLayout);
        // addTextChangedListener adds to any watchers the field already has rather than replacing
        // them, so this watcher runs alongside others.
        setFilters();

        Util.setFocusListener(mEmailForgotPassword, mForgotPasswordInputLayout, this);
    }

    private void showMessage(String logMessage) {
        showInSnackbar(binding.getRoot(), logMessage);
    }

    private void showError(String error) {
        showInSnackbar(binding.getRoot(), error);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow is routed through onBackPressed, so it also returns RESULT_OK and closes
        // the keyboard first.
        switch (id) {
            case android.R.id.home:
                hideSoftKeyboard();
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Validates the entered email address and, if it is valid, requests a password reset.
     * If the email is blank or invalid, the error is shown and no request is made.
     */
    private void attemptResetPassword() {

        // Reset errors.
        mEmailForgotPassword.setError(null);
        // Clears any earlier error so a failed check is shown fresh and a passing check leaves no
        // stale message.
        mForgotPasswordInputLayout.setError(null);
        mEmailForgotPassword.clearFocus();

        Util.setEdittextBackground_4_0(mEmailForgotPassword, false);

        if (getCurrentFocus() != null)
            Util.hideSoftKeyboard(getApplicationContext(), getCurrentFocus().getWindowToken(), 0);

        // Stored in the field so that later resend clicks can reuse it.
        email = mEmailForgotPassword.getText().toString();

        // The blank check comes first so an empty field gets the blank-specific message. For
        // example, "" shows the blank error, while "abc" reaches the format check and shows the
        // invalid-email error if Util.isEmailValid rejects it.
        if (TextUtils.isEmpty(email)) {
            mForgotPasswordInputLayout.setError(getResources().getString(R.string.cam_error_email_blank));
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mForgotPasswordInputLayout);
            Util.setEdittextBackground_4_0(mEmailForgotPassword, true);
        }
        //Check for a valid email address.
        else if (!Util.isEmailValid(email)) {
            mForgotPasswordInputLayout.setError(getResources().getString(R.string.cam_error_invalid_email));
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mForgotPasswordInputLayout);
            Util.setEdittextBackground_4_0(mEmailForgotPassword, true);
        } else {
            // Both controls stay disabled until one of the callbacks in ForgotPasswordTask
            // re-enables them.
            mEmailForgotPassword.setEnabled(false);
            mResetPasswordButton.setEnabled(false);
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color), mForgotPasswordInputLayout);
            Util.setEdittextBackground_4_0(mEmailForgotPassword, false);
            ForgotPasswordTask(email);
        }
    }

    /**
     * Calls the OneCloud API to send a reset password link to the given email.
     *
     * @param email Email of the user.
     */
    private void ForgotPasswordTask(final String email) {

        // The dialog is shown before the network check, so every branch below, including the
        // catch, hides it again when the activity is still alive.
        Util.showProgressDialog(ForgotPasswordActivity.this, "", false);
        try {
            // With no network no request is made, and the user sees the server-not-responding
            // message instead.
            if (Util.isNetworkAvailable(mActivity)) {

                // The callback has three outcomes: failure carries a Throwable, success carries a
                // response that may be null, and error carries a string. Each outcome restores the
                // controls.
                cam.forgotPasswordUsingOneCloud(email, new RestController.MethodsCallback<OneCloudResponse>() {
                    @Override
                    public void failure(Throwable e) {
                        showError(Util.NetworkErrorHandler(mActivity, e));

                        if (mActivity != null && !mActivity.isFinishing())
                            Util.hideProgressDialog();

                        mEmailForgotPassword.setEnabled(true);
                        mResetPasswordButton.setEnabled(true);
                    }

                    @Override
                    public void success(OneCloudResponse obj) {
                        if (obj != null) {
                            // The parser turns the response into exactly one of onFailure or
                            // onSuccess, so the screen state is updated in those handlers.
                            Util.handleResponseCodeParsing(mActivity, obj, new handleResponseParsingListener() {

                                @Override
                                public void onFailure(String errorMessage) {
                                    // An empty message only re-enables the button; the email field
                                    // stays disabled in that case.
                                    if (!errorMessage.isEmpty()) {
                                        // The account-not-found case is recognised by comparing
                                        // against the localized string. It is shown as an inline
                                        // field error so the user can correct the address, while
                                        // any other message goes to a snackbar.
                                        if (errorMessage.equals(getResources().getString(R.string.cam_Account_not_found))) {
                                            mForgotPasswordInputLayout.setError(getResources().getString(R.string.cam_Account_not_found));
                                            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mForgotPasswordInputLayout);
                                            Util.setEdittextBackground_4_0(mEmailForgotPassword, true);

                                        } else {
                                            showError(errorMessage);
                                        }
                                        mEmailForgotPassword.setEnabled(true);
                                    }
                                    mResetPasswordButton.setEnabled(true);

                                    if (mActivity != null && !mActivity.isFinishing())
                                        Util.hideProgressDialog();
                                }

                                @Override
                                public void onSuccess() {
                                    if (mActivity != null && !mActivity.isFinishing())
                                        Util.hideProgressDialog();

                                    // These views are looked up only on success, because step two
                                    // is shown only after a link has been sent.
                                    ScrollView forgotPasswordStep1 = (ScrollView) findViewById(R.id.forgotPasswordStep1);
                                    final LinearLayout forgotPasswordStep2 = (LinearLayout) findViewById(R.id.forgotPasswordStep2);
                                    final TextView forgotPasswordDesc = (TextView) findViewById(R.id.forgot_password_desc);
                                    final int EmailAccentColor = AttrUtil.getColorFromAttr(ForgotPasswordActivity.this, R
                                            .attr
                                            .cam_text_secondary_color);

                                    // Html.fromHtml(...).toString() drops the markup from the
                                    // formatted string. The span then colors the occurrences of
                                    // the email with the theme's secondary text color.
                                    SpannableColorAndStyleString spannedHelpText = new SpannableColorAndStyleString(
                                            Html.fromHtml(getResources().getString(R.string.cam_forgot_password_para2, email)).toString(),
                                            email, EmailAccentColor, true);

                                    forgotPasswordDesc.setText(spannedHelpText);

                                    forgotPasswordStep1.setVisibility(View.GONE);
                                    forgotPasswordStep2.setVisibility(View.VISIBLE);
                                    // This relabel switches the click handler to its resend branch
                                    // for every later click.
                                    mResetPasswordButton.setText(R.string.cam_action_resend_email);
                                    mEmailForgotPassword.setEnabled(true);
                                    mResetPasswordButton.setEnabled(true);

                                    if (isEmailSent) {
                                        showMessage(getResources().getString(R.string.cam_forgot_password_para1));
                                    }
                                }
                            });

                        } else {
                            // A null response is reported as a timeout, using the same recovery as
                            // the other failures.
                            if (mActivity != null && !mActivity.isFinishing())
                                Util.hideProgressDialog();

                            showError(getResources().getString(R.string.cam_timeout_error_msg));
                            mEmailForgotPassword.setEnabled(true);
                            mResetPasswordButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void error(String error) {
                        if (mActivity != null && !mActivity.isFinishing())
                            Util.hideProgressDialog();

                        showError(getResources().getString(R.string.cam_anonymous_error));
                        mEmailForgotPassword.setEnabled(true);
                        mResetPasswordButton.setEnabled(true);
                    }
                });

            } else {
                if (mActivity != null && !mActivity.isFinishing())
                    Util.hideProgressDialog();

                showError(getResources().getString(R.string.cam_error_server_not_responding));
                mEmailForgotPassword.setEnabled(true);
                mResetPasswordButton.setEnabled(true);
            }
        } catch (Exception e) {
            if (mActivity != null && !mActivity.isFinishing())
                Util.hideProgressDialog();

            showError(getResources().getString(R.string.cam_anonymous_error));
            mEmailForgotPassword.setEnabled(true);
            mResetPasswordButton.setEnabled(true);
            e.printStackTrace();
        }
    }

    /**
     * Set filters for the email address (do not allow a leading space char).
     */
    private void setFilters() {
        TextWatcher filterTextWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // A leading space clears the whole field, not just the space. For example, typing
                // " a" leaves "". The setText call fires this watcher again, but the empty text
                // does not match, so it does not loop.
                if (mEmailForgotPassword.getText().toString().startsWith(" "))
                    mEmailForgotPassword.setText("");
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Any edit takes the field out of its error background, mirroring the reset done
                // on focus.
                Util.setEdittextBackground_4_0(mEmailForgotPassword, false);

            }
        };

        mEmailForgotPassword.addTextChangedListener(filterTextWatcher);


    }

    /**
     * Set OnFocusChangeListener on email EditText.
     *
     * @param email            the email field to listen on
     * @param emailInputLayout the layout whose error is cleared on focus
     */
    private void setEmailFocusListener(final EditText email, final TextInputLayout emailInputLayout) {

        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {


                // Only gaining focus clears the error and restores the hint color; losing focus
                // leaves the current state untouched.
                if (hasFocus) {
                    emailInputLayout.setError(null);
                    emailInputLayout.setErrorEnabled(false);
                    Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color),
                            emailInputLayout);
                    Util.setEdittextBackground_4_0(mEmailForgotPassword, false);
                }
            }
        };

        if (email != null)
            email.setOnFocusChangeListener(onFocusChangeListener);
    }

    @Override
    public void onBackPressed() {
        // Every back navigation, including the Up arrow, reports RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
