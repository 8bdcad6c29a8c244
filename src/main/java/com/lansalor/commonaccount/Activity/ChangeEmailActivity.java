package com.lansalor.commonaccount.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Fragment.VerifyEmailFragment;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.databinding.CamActivityChangeEmailBinding;
import com.lansalor.commonaccount.databinding.CamFragmentEmailChangedBinding;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;

/**
 * Changes the account's e-mail address with the current password. When CommonAccountManager
 * requires verified addresses, the new address is verified before the e-mail-changed screen.
 */
public class ChangeEmailActivity extends BaseActivity implements VerifyEmailFragment.OnEmailVerifiedListener {

    private CamActivityChangeEmailBinding binding;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CamActivityChangeEmailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mActivity = this;

        setActionBarTitle(getResources().getString(R.string.cam_title_activity_change_email), true);

        binding.oldEmail.setText(preferenceManager.getEmail());
        // The current address is shown read-only.
        binding.oldEmail.setEnabled(false);
        binding.actionChangeEmail.setOnClickListener(v -> attemptChangeEmail());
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

    private void attemptChangeEmail() {
        binding.newEmailTextInput.setError(null);
        binding.confirmNewEmailTextInput.setError(null);
        binding.currentPasswordLayout.setError(null);

        String newEmail = binding.newEmail.getText().toString().trim();
        String confirmEmail = binding.confirmNewEmail.getText().toString().trim();
        // Not trimmed, because spaces count as part of the password.
        String password = binding.currentPassword.getText().toString();

        // focusView doubles as the failure flag: every field is checked so all errors show at
        // once, but focus goes to the first failing field in screen order.
        View focusView = null;
        if (newEmail.isEmpty()) {
            binding.newEmailTextInput.setError(getString(R.string.cam_error_email_blank));
            focusView = binding.newEmail;
        } else if (!Util.isEmailValid(newEmail)) {
            binding.newEmailTextInput.setError(getString(R.string.cam_error_invalid_email));
            focusView = binding.newEmail;
        }
        if (confirmEmail.isEmpty()) {
            binding.confirmNewEmailTextInput.setError(getString(R.string.cam_confirm_new_email_address_cannot_be_blank));
            if (focusView == null) focusView = binding.confirmNewEmail;
        } else if (!confirmEmail.equalsIgnoreCase(newEmail)) {
            binding.confirmNewEmailTextInput.setError(getString(R.string.cam_error_confirm_email_match));
            if (focusView == null) focusView = binding.confirmNewEmail;
        }
        if (password.isEmpty()) {
            binding.currentPasswordLayout.setError(getString(R.string.cam_error_pw_blank));
            if (focusView == null) focusView = binding.currentPassword;
        }
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }
        if (!Util.isNetworkAvailable(mActivity)) {
            showError(getString(R.string.cam_error_server_not_responding));
            return;
        }
        hideSoftKeyboard();
        // The inputs stay disabled on success because the screen is replaced; only the failure
        // paths turn them back on.
        enableViews(false);
        Util.showProgressDialog(mActivity, "", false);
        cam.changeEmailUsingOneCloud(AccessTokenUtilsKt.getAccessToken(), password, newEmail, new RestController.MethodsCallback<OneCloudResponse>() {
            @Override
            public void success(OneCloudResponse response) {
                // The dialog is left alone once the activity is finishing.
                if (!mActivity.isFinishing()) {
                    Util.hideProgressDialog();
                }
                Util.handleResponseCodeParsing(mActivity, response, new handleResponseParsingListener() {
                    @Override
                    public void onSuccess() {
                        // The new address is stored before any verification, so onEmailVerified
                        // reads it back from preferences instead of keeping it in a field.
                        preferenceManager.setEmail(newEmail);
                        if (cam.getCamSdkEvents() != null) {
                            cam.getCamSdkEvents().onChangeEmailSuccess();
                        }
                        if (cam.isEmailVerificationRequired()) {
                            openFragment(VerifyEmailFragment.newInstance(newEmail, true, AccessTokenUtilsKt.getAccessToken()), false);
                        } else {
                            showEmailChanged(newEmail);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        enableViews(true);
                        // The views are re-enabled even when the parser reports an empty error,
                        // which shows no message.
                        if (!TextUtils.isEmpty(error)) {
                            showError(error);
                        }
                    }
                });
            }

            @Override
            public void failure(Throwable t) {
                onRequestError(Util.NetworkErrorHandler(mActivity, t));
            }

            @Override
            public void error(String e) {
                // The raw error text is not shown; a generic message is shown in its place.
                onRequestError(getString(R.string.cam_anonymous_error));
            }
        });
    }

    private void onRequestError(String error) {
        if (!mActivity.isFinishing()) {
            Util.hideProgressDialog();
        }
        enableViews(true);
        showError(error);
    }

    private void enableViews(boolean enabled) {
        binding.newEmail.setEnabled(enabled);
        binding.confirmNewEmail.setEnabled(enabled);
        binding.currentPassword.setEnabled(enabled);
        binding.actionChangeEmail.setEnabled(enabled);
    }

    /**
     * The e-mail-changed screen, which Done closes.
     */
    private void showEmailChanged(String newEmail) {
        CamFragmentEmailChangedBinding changedBinding = CamFragmentEmailChangedBinding.inflate(getLayoutInflater());
        changedBinding.emailChangedPara1.setText(getString(R.string.cam_email_changed_para1, newEmail));
        changedBinding.actionDone.setOnClickListener(v -> finish());
        // From here on, the views held by binding are no longer on screen.
        setContentView(changedBinding.getRoot());
        setActionBarTitle(getResources().getString(R.string.cam_title_activity_change_email), false);
    }

    @Override
    public void onEmailVerified(OneCloudResponse response, String accessToken) {
        // The verify screen is popped before the layout is swapped for the e-mail-changed screen.
        getSupportFragmentManager().popBackStack();
        showEmailChanged(preferenceManager.getEmail());
    }
}
