/*
 * Shows the entry screen with log in and create account actions. During creation it records
 * whether fingerprint login is usable, and it may forward straight to the account profile or the
 * login screen depending on intent extras and the stored access token. Forwarding to the profile
 * sets a flag that makes this screen finish on its next resume. Registration is started for a
 * result, and only result code 4 finishes this screen. Back presses are reported to the SDK events
 * listener when one is set.
 */
package com.lansalor.commonaccount.Activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.databinding.ActivityLoginDashboardBinding;
import com.lansalor.commonaccount.presentation.accountprofile.AccountProfileActivity;
import com.lansalor.commonaccount.presentation.extensions.snackbar.SnackbarExtensionsKt;
import com.lansalor.commonaccount.util.AttrUtil;
import com.lansalor.commonaccount.util.Constants;
import com.lansalor.commonaccount.util.FingerprintDialog.FingerprintModule;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;

public class LoginDashboard extends BaseActivity {

    /**
     * Set only when the profile screen is launched from getIntentValues, and consumed once in
     * onResume.
     */
    private boolean isFinishOnResume = false;
    private Activity mActivity;
    private ActivityLoginDashboardBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginDashboardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mActivity = this;

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        detectIfFingerprintIsEnabled();
        getIntentValues();
        showErrorMessageIfNeeded();

        binding.actionLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iLogin = new Intent(LoginDashboard.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TOP and REORDER_TO_FRONT brings an existing login screen
                // forward instead of stacking another copy.
                iLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(iLogin);
            }
        });

        binding.actionCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SDK event fires before the registration screen is started, so listeners hear
                // about the flow first.
                CommonAccountManager.getInstance().getCamSdkEvents().onRegistrationFlowStartRequested();
                Intent iCreateAccount = new Intent(mActivity, RegistrationActivity.class);
                iCreateAccount.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // This request code pairs with the check in onActivityResult.
                startActivityForResult(iCreateAccount, Constants.Registration_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or any other result from registration, leaves this screen in
        // place.
        if (requestCode == Constants.Registration_REQUEST && resultCode == 4) {
            finish();
        }
    }

    private void getIntentValues() {
        Intent i = getIntent();
        boolean isOpenAccMgmt = i.getBooleanExtra("isOpenAccMgmt", false);
        boolean isLoginActivity = i.getBooleanExtra("KEY_LOGIN_ACTIVITY", false);

        // Forwarding to the profile needs both a non-empty access token and the isOpenAccMgmt
        // extra. While the static language flag is set, the flag is cleared and nothing is
        // launched, so the next creation forwards normally.
        if (!TextUtils.isEmpty(AccessTokenUtilsKt.getAccessToken(this)) && isOpenAccMgmt) {
            //  User is already logged in and we need to open AccountProfileActivity
            if (!Constants.isLanguageChanged) {
                if (isOpenAccMgmt) {
                    isFinishOnResume = true;

                    Intent accountIntent = new Intent(this, AccountProfileActivity.class);
                    accountIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(accountIntent);
                }
            } else {
                //  Activity is restarting due to change of language
                Constants.isLanguageChanged = false;
            }
        } else if (isLoginActivity) {
            Intent iLogin = new Intent(this, LoginActivity.class);
            iLogin.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(iLogin);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before finishing so this runs once. The isFinishing check avoids
        // calling finish on an activity that is already closing.
        if (!isFinishing() && isFinishOnResume) {
            isFinishOnResume = false;
            this.finish();
        }
    }


    /**
     * Stores true only when the account manager has touch ID enabled, a fingerprint manager is
     * available, and hardware is detected. Every other case stores false.
     */
    private void detectIfFingerprintIsEnabled() {
        boolean isTouchIdEnabled = cam.getTouchIdEnabled();
        if (isTouchIdEnabled) {
            FingerprintModule fingerprintModule = new FingerprintModule(this);
            FingerprintManager fingerprintManager = fingerprintModule.providesFingerprintManager();
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                //Fingerprint hardware is present
                preferenceManager.setDeviceFingerprintCompatibility(true);
            } else {
                preferenceManager.setDeviceFingerprintCompatibility(false);
            }
        } else {
            preferenceManager.setDeviceFingerprintCompatibility(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back press is handled first, and the SDK events listener is notified only if it
        // exists.
        if (cam.getCamSdkEvents() != null) {
            cam.getCamSdkEvents().onCamSDKBackpress();
        }
    }

    private void showErrorMessageIfNeeded() {
        Bundle extras = getIntent().getExtras();
        // The "loginFromOtherDevice" extra carries the message text itself, and it is shown only
        // when present and non-empty.
        if (extras != null && extras.containsKey("loginFromOtherDevice")) {
            String errorMessage = extras.getString("loginFromOtherDevice");
            if (errorMessage != null && !errorMessage.isEmpty()) {
                showError(errorMessage);
            }
        }
    }

    private void showError(String error) {
        showInSnackbar(binding.getRoot(), error);
    }

    /**
     * Overrides the base snackbar to use this theme's dark snackbar background and matching text
     * color attributes.
     */
    @Override
    protected void showInSnackbar(final View view, final String textToShow) {
        SnackbarExtensionsKt.showSnackbar(
                view,
                textToShow,
                AttrUtil.getResourceFromAttr(this, R.attr.cam_snack_bar_background_dark),
                AttrUtil.getResourceFromAttr(this, R.attr.cam_snack_bar_text_color)
        );
    }

}
