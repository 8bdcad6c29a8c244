package com.lansalor.commonaccount.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Fragment.AccountCreatedFragment;
import com.lansalor.commonaccount.Fragment.PrivacyPolicyFragment;
import com.lansalor.commonaccount.Fragment.TermsConditionsFragment;
import com.lansalor.commonaccount.Fragment.TwoStepVerificationFragment;
import com.lansalor.commonaccount.Fragment.VerifyEmailFragment;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.Model.OneCloudSession.OneCloudSessionResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.databinding.CamActivityRegistrationBinding;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;

import java.util.Locale;

/**
 * Creates an account: name, e-mail, password, optional phone number and the terms; then the
 * e-mail is verified (when CommonAccountManager requires it), 2-step verification is offered (when
 * MFA is on) and the account-created screen ends the flow with onRegistrationSuccess. The result
 * code 4 tells LoginDashboard to close as well.
 */
public class RegistrationActivity extends BaseActivity implements TermsConditionsFragment.OnTermsConditionsAgreeListener,
        PrivacyPolicyFragment.PrivatePolicyListener, VerifyEmailFragment.OnEmailVerifiedListener,
        TwoStepVerificationFragment.OnTwoStepVerificationEnabledListener, AccountCreatedFragment.OnAccountCreatedListener {

    private static final int RESULT_REGISTERED = 4;
    private static final int REQUEST_MFA = 1;

    private CamActivityRegistrationBinding binding;
    private Activity mActivity;
    private String country;
    private OneCloudResponse registrationResponse;
    private boolean twoStepVerificationDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CamActivityRegistrationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mActivity = this;

        setActionBarTitle(getResources().getString(R.string.cam_title_activity_registration), true);

        // The saved country is used first, then the device locale's country, which is "" for a
        // locale without a region.
        country = preferenceManager.getCurrentCountry();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        binding.phoneNumberInput.setCountryForNameCode(country);

        binding.actionTermsCondition.setOnClickListener(v -> openFragment(TermsConditionsFragment.newInstance(country), true));
        binding.gdprPrivacyPolicyTv.setOnClickListener(v -> openFragment(PrivacyPolicyFragment.newInstance(country), true));
        binding.createAccountNextButton.setOnClickListener(v -> attemptRegistration());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideSoftKeyboard();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showError(String message) {
        showInSnackbar(binding.getRoot(), message);
    }

    private void attemptRegistration() {
        binding.firstNameInputLayout.setError(null);
        binding.lastNameInputLayout.setError(null);
        binding.emailInputLayout.setError(null);
        binding.confirmEmailInputLayout.setError(null);
        binding.passwordInputLayout.setError(null);
        binding.confirmPasswordInputLayout.setError(null);
        binding.phoneNumberInput.disableErrorState();

        String firstName = binding.firstName.getText().toString().trim();
        String lastName = binding.lastName.getText().toString().trim();
        String email = binding.email.getText().toString().trim();
        String confirmEmail = binding.confirmEmail.getText().toString().trim();
        // Passwords are not trimmed, because spaces count as part of them.
        String password = binding.password.getText().toString();
        String confirmPassword = binding.confirmPassword.getText().toString();

        View focusView = null;
        if (firstName.isEmpty()) {
            binding.firstNameInputLayout.setError(getString(R.string.cam_error_fn_blank));
            focusView = binding.firstName;
        }
        if (lastName.isEmpty()) {
            binding.lastNameInputLayout.setError(getString(R.string.cam_error_ln_blank));
            if (focusView == null) focusView = binding.lastName;
        }
        if (email.isEmpty()) {
            binding.emailInputLayout.setError(getString(R.string.cam_error_email_blank));
            if (focusView == null) focusView = binding.email;
        } else if (!Util.isEmailValid(email)) {
            binding.emailInputLayout.setError(getString(R.string.cam_error_invalid_email));
            if (focusView == null) focusView = binding.email;
        }
        if (confirmEmail.isEmpty()) {
            binding.confirmEmailInputLayout.setError(getString(R.string.cam_error_confirm_email_blank));
            if (focusView == null) focusView = binding.confirmEmail;
        } else if (!confirmEmail.equalsIgnoreCase(email)) {
            binding.confirmEmailInputLayout.setError(getString(R.string.cam_error_confirm_email_match));
            if (focusView == null) focusView = binding.confirmEmail;
        }
        if (password.isEmpty()) {
            binding.passwordInputLayout.setError(getString(R.string.cam_error_pw_blank));
            if (focusView == null) focusView = binding.password;
        } else if (!Util.isPasswordValid(password)) {
            binding.passwordInputLayout.setError(getString(R.string.cam_invalid_password));
            if (focusView == null) focusView = binding.password;
        }
        if (confirmPassword.isEmpty()) {
            binding.confirmPasswordInputLayout.setError(getString(R.string.cam_error_confirm_pw_blank));
            if (focusView == null) focusView = binding.confirmPassword;
        } else if (!confirmPassword.equals(password)) {
            // Passwords must match exactly, case included, unlike the e-mail confirmation.
            binding.confirmPasswordInputLayout.setError(getString(R.string.cam_error_confirm_pw_match));
            if (focusView == null) focusView = binding.confirmPassword;
        }
        // The phone number is optional; it is checked only when something has been entered.
        if (binding.phoneNumberInput.isNotEmpty() && !binding.phoneNumberInput.isEnteredPhoneNumberValid()) {
            binding.phoneNumberInput.enableErrorState(getString(R.string.cam_ERRORS_INVALID_PHONE_NUMBER));
            if (focusView == null) focusView = binding.phoneNumberInput;
        }
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }
        // The terms are checked only after every field passes, so the snackbar never hides field
        // errors.
        if (!binding.checkBoxTermsCondition.isChecked()) {
            showError(getString(R.string.cam_error_terms_condition_required));
            return;
        }
        if (!Util.isNetworkAvailable(mActivity)) {
            showError(getString(R.string.cam_error_server_not_responding));
            return;
        }
        hideSoftKeyboard();
        enableViews(false);
        Util.showProgressDialog(mActivity, "", false);
        // A null number means no phone was given, and null is sent.
        Long phone = binding.phoneNumberInput.getPhoneNumber();
        // "1" opts in to communications and "0" opts out.
        String mailProgram = binding.checkBoxReceiveCommunication.isChecked() ? "1" : "0";
        // A session token is fetched first, and register uses it.
        cam.getOneCloudSessionUsingOneCloud(new RestController.MethodsCallback<OneCloudSessionResponse>() {
            @Override
            public void success(OneCloudSessionResponse session) {
                register(session.getSessionToken(), firstName, lastName, email, password, mailProgram, phone == null ? null : phone.toString());
            }

            @Override
            public void failure(Throwable t) {
                onRegistrationError(Util.NetworkErrorHandler(mActivity, t));
            }

            @Override
            public void error(String e) {
                onRegistrationError(getString(R.string.cam_anonymous_error));
            }
        });
    }

    private void register(String sessionToken, String firstName, String lastName, String email, String password, String mailProgram, String phone) {
        // The progress dialog from attemptRegistration is still showing; the callbacks below hide
        // it.
        cam.registerMfaUsingOneCloud(sessionToken, firstName, lastName, email, password, null, country,
                Util.getDeviceLanguage(), mailProgram, phone, null, new RestController.MethodsCallback<OneCloudResponse>() {
                    @Override
                    public void success(OneCloudResponse response) {
                        if (!mActivity.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        Util.handleResponseCodeParsing(mActivity, response, new handleResponseParsingListener() {
                            @Override
                            public void onSuccess() {
                                registrationResponse = response;
                                preferenceManager.setEmail(email);
                                // Only the half-baked token is saved here. The fully baked one is
                                // saved in onAccountCreated, unless 2-step verification has
                                // already saved its own.
                                AccessTokenUtilsKt.saveHalfBakedAccessTokenFromOneCloudResponse(response, mActivity);
                                if (cam.isEmailVerificationRequired()) {
                                    openFragment(VerifyEmailFragment.newInstance(email, false, response.getData().getToken()), false);
                                } else {
                                    // When verification is not required, the flow continues as if
                                    // verified, using the registration token.
                                    onEmailVerified(response, response.getData().getToken());
                                }
                            }

                            @Override
                            public void onFailure(String error) {
                                onRegistrationError(error);
                            }
                        });
                    }

                    @Override
                    public void failure(Throwable t) {
                        onRegistrationError(Util.NetworkErrorHandler(mActivity, t));
                    }

                    @Override
                    public void error(String e) {
                        onRegistrationError(getString(R.string.cam_anonymous_error));
                    }
                });
    }

    private void onRegistrationError(String error) {
        if (!mActivity.isFinishing()) {
            Util.hideProgressDialog();
        }
        enableViews(true);
        if (!TextUtils.isEmpty(error)) {
            showError(error);
        }
    }

    private void enableViews(boolean enabled) {
        binding.firstName.setEnabled(enabled);
        binding.lastName.setEnabled(enabled);
        binding.email.setEnabled(enabled);
        binding.confirmEmail.setEnabled(enabled);
        binding.password.setEnabled(enabled);
        binding.confirmPassword.setEnabled(enabled);
        binding.phoneNumberInput.setEnabled(enabled);
        binding.createAccountNextButton.setEnabled(enabled);
    }

    @Override
    public void onTermsConditionsAgree(Boolean accepted) {
        // Agreeing on the terms screen checks the box; declining clears it.
        binding.checkBoxTermsCondition.setChecked(accepted);
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onPrivatePolicyOk(Boolean agreeValue) {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onEmailVerified(OneCloudResponse response, String accessToken) {
        if (cam.getMultiFactorAuthEnabled()) {
            openFragment(TwoStepVerificationFragment.newInstance(), false);
        } else {
            openFragment(AccountCreatedFragment.newInstance(binding.firstName.getText().toString().trim()), false);
        }
    }

    @Override
    public void onTwoStepVerificationEnabled(Boolean enableTwoStepVerification) {
        if (enableTwoStepVerification) {
            Intent intent = new Intent(this, MultiFactorAuthentication.class);
            intent.putExtra("EMAIL", binding.email.getText().toString().trim());
            // registrationResponse is set in onSuccess before the 2-step verification screen can
            // be reached.
            intent.putExtra("ACCESS_TOKEN", registrationResponse.getData().getToken());
            intent.putExtra("HIDE_STEPS", true);
            intent.putExtra("TITLE", getResources().getString(R.string.cam_title_activity_registration));
            startActivityForResult(intent, REQUEST_MFA);
        } else {
            openFragment(AccountCreatedFragment.newInstance(binding.firstName.getText().toString().trim()), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from MultiFactorAuthentication leads to the
        // account-created screen.
        if (requestCode == REQUEST_MFA) {
            // Setting this flag keeps onAccountCreated from overwriting the token that
            // MultiFactorAuthentication saved.
            twoStepVerificationDone = true;
            openFragment(AccountCreatedFragment.newInstance(binding.firstName.getText().toString().trim()), false);
        }
    }

    @Override
    public void onAccountCreated(Boolean success) {
        // A false result does nothing, and the activity stays open.
        if (success) {
            // Without 2-step verification the token of the registration answer is the session's
            // token; with it, MultiFactorAuthentication has saved the token of its last step.
            if (!twoStepVerificationDone) {
                AccessTokenUtilsKt.saveFullyBakedAccessTokenFromOneCloudResponse(registrationResponse, this);
            }
            if (cam.getCamSdkEvents() != null) {
                cam.getCamSdkEvents().onRegistrationSuccess();
            }
            setResult(RESULT_REGISTERED);
            finish();
        }
    }
}
