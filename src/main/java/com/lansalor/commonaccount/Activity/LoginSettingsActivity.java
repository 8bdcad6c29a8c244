/*
 * Shows a login-settings screen with a menu of account actions and a switch that stores whether
 * fingerprint login is allowed. onCreate trims a three-item menu array using feature flags, and
 * setLoginSettingMenuItems maps a clicked position back to a target screen using the same flags,
 * so the two must stay in step. The switch listener writes the fingerprint preference. When no
 * fingerprint is enrolled, it offers the system security settings and sets isSettingsOpened, which
 * onResume reads to turn the switch on once enrollment exists. updateSettingsMenu resyncs the
 * switch from the stored preference with its listener detached, on every resume and whenever the
 * account manager reports an updated social account.
 */
package com.lansalor.commonaccount.Activity;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.lansalor.commonaccount.AlertDialogClickEvents;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Model.OneCloud.Data;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.databinding.CamActivityLoginSettingsBinding;
import com.lansalor.commonaccount.util.AccountManagementMenuAdaptor;
import com.lansalor.commonaccount.util.FingerprintDialog.FingerprintModule;
import com.lansalor.commonaccount.util.MfaEnforcementUtilsKt;
import com.lansalor.commonaccount.util.Util;

import java.util.Arrays;

public class LoginSettingsActivity extends BaseActivity {

    private CamActivityLoginSettingsBinding binding;
    private SwitchCompat disable_touch_id;
    /**
     * Set only when the user is sent to the system security settings from the enrollment dialog;
     * onResume consumes it and always resets it to false.
     */
    private boolean isSettingsOpened = false;
    /**
     * Kept in a field so the switch can be detached and reattached around programmatic setChecked
     * calls without re-running the preference logic.
     */
    private CompoundButton.OnCheckedChangeListener disableTouchIdListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CamActivityLoginSettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setActionBarTitle(getResources().getString(R.string.cam_title_activity_login_settings), true);

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.cam_disconnnecting));

        // Order matters: index 0 is change email, 1 is change password, 2 is two-step
        // verification. The trims below cut from the front and from the end.
        String[] moreMenuItems = {
                getResources().getString(R.string.cam_action_change_email),
                getResources().getString(R.string.cam_title_activity_change_password),
                getResources().getString(R.string.cam_title_two_step_verfication)};

        if (!cam.getChangeEmailInSettingsMenuEnabled()) {
            // copyOfRange(items, 1, 3) keeps indices 1 and 2, so the three items become [change
            // password, two-step verification].
            moreMenuItems = Arrays.copyOfRange(moreMenuItems, 1, 3);

        }

        final Data userInfo = CommonAccountManager.getInstance().getUserInfo();

        // Drop the two-step verification item when MFA is disabled or hidden for this user.
        if (!cam.getMultiFactorAuthEnabled() || MfaEnforcementUtilsKt.isMfaSettingHidden(userInfo)) {
            // Cuts the last element, which after the step above is the two-step item in both
            // cases: three items become two, or two become one.
            moreMenuItems = Arrays.copyOf(moreMenuItems, (moreMenuItems.length - 1));

        }

        AccountManagementMenuAdaptor adaptor = new AccountManagementMenuAdaptor(LoginSettingsActivity.this, moreMenuItems, false);
        ListView profileList = (ListView) findViewById(R.id.loginSettingsMenu);
        profileList.setAdapter(adaptor);
        profileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is an index into the trimmed array, so its meaning depends on which
                // items were removed above.
                setLoginSettingMenuItems(position);
            }
        });

        disable_touch_id = (SwitchCompat) findViewById(R.id.disable_touch_id);
        disableTouchIdListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Turning the switch on without an enrolled fingerprint leaves it visually on
                    // until the user answers the dialog.
                    if (!isFIngerprintEnrolled()) {
                        Util.showFingerprintAlertDialog(LoginSettingsActivity.this,
                                getResources().getString(R.string.cam_fingerprint_title),
                                getResources().getString(R.string.cam_fingerprint_message),
                                false, true, new AlertDialogClickEvents() {
                                    @Override
                                    public void onClickOfAlertDialogPositive() {
                                        // Tells onResume to check enrollment again when the user
                                        // returns from the settings screen.
                                        isSettingsOpened = true;
                                        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                                    }

                                    @Override
                                    public void onClickOfAlertDialogNegative() {
                                        preferenceManager.setAllowFingerprint(false);
                                        // Detaches the listener so that unchecking the switch here
                                        // does not run this callback again.
                                        disable_touch_id.setOnCheckedChangeListener(null);
                                        disable_touch_id.setChecked(false);
                                        disable_touch_id.setOnCheckedChangeListener(disableTouchIdListener);
                                    }
                                });
                    } else {
                        preferenceManager.setAllowFingerprint(isChecked);
                    }
                } else {
                    // Turning the switch off needs no enrollment check.
                    preferenceManager.setAllowFingerprint(isChecked);
                }
            }
        };

        disable_touch_id.setOnCheckedChangeListener(disableTouchIdListener);

        // The callback refreshes the switch state; onDestroy clears this listener.
        cam.setOnUpdatedSocialAccountListener(new CommonAccountManager.OnUpdatedSocialAccountListener() {
            @Override
            public void onUpdatedSocialAccount() {
                updateSettingsMenu();
            }
        });
    }


    /**
     * Maps a clicked row to a screen. The four branches cover every combination of the
     * change-email and MFA flags, matching how onCreate trimmed the menu. Each target needs the
     * network; without it, a snackbar error is shown instead. FLAG_ACTIVITY_REORDER_TO_FRONT
     * brings an existing instance of the target forward instead of stacking a new one.
     */
    private void setLoginSettingMenuItems(final int position) {
        if (cam.getChangeEmailInSettingsMenuEnabled() && cam.getMultiFactorAuthEnabled()) {
            if (position == 0) {
                if (Util.isNetworkAvailable(LoginSettingsActivity.this)) {
                    Intent changeEmailIntent = new Intent(getApplicationContext(), ChangeEmailActivity.class);
                    changeEmailIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(changeEmailIntent);
                } else {
                    showError(getResources().getString(R.string.cam_error_server_not_responding));
                }
            } else if (position == 1) {
                if (Util.isNetworkAvailable(LoginSettingsActivity.this)) {
                    Intent changePasswordIntent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                    changePasswordIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(changePasswordIntent);
                } else {
                    showError(getResources().getString(R.string.cam_error_server_not_responding));
                }
            } else if (position == 2) {
                if (Util.isNetworkAvailable(LoginSettingsActivity.this)) {
                    Intent multiFactorAuthSetting = new Intent(getApplicationContext(), MFASettingsActivity.class);
                    multiFactorAuthSetting.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(multiFactorAuthSetting);
                } else {
                    showError(getResources().getString(R.string.cam_error_server_not_responding));
                }

            }
        } else if (!cam.getChangeEmailInSettingsMenuEnabled() && cam.getMultiFactorAuthEnabled()) {
            if (position == 1) {
                if (Util.isNetworkAvailable(LoginSettingsActivity.this)) {
                    Intent multiFactorAuthSetting = new Intent(getApplicationContext(), MFASettingsActivity.class);
                    multiFactorAuthSetting.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(multiFactorAuthSetting);
                } else {
                    showError(getResources().getString(R.string.cam_error_server_not_responding));
                }
            } else if (position == 0) {
                if (Util.isNetworkAvailable(LoginSettingsActivity.this)) {
                    Intent changePasswordIntent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                    changePasswordIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(changePasswordIntent);
                } else {
                    showError(getResources().getString(R.string.cam_error_server_not_responding));
                }

            }
        } else if (cam.getChangeEmailInSettingsMenuEnabled() && !cam.getMultiFactorAuthEnabled()) {
            if (position == 0) {
                if (Util.isNetworkAvailable(LoginSettingsActivity.this)) {
                    Intent changeEmailIntent = new Intent(getApplicationContext(), ChangeEmailActivity.class);
                    changeEmailIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(changeEmailIntent);
                } else {
                    showError(getResources().getString(R.string.cam_error_server_not_responding));
                }
            } else if (position == 1) {
                if (Util.isNetworkAvailable(LoginSettingsActivity.this)) {
                    Intent changePasswordIntent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                    changePasswordIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(changePasswordIntent);
                } else {
                    showError(getResources().getString(R.string.cam_error_server_not_responding));
                }

            }
        } else if (!cam.getChangeEmailInSettingsMenuEnabled() && !cam.getMultiFactorAuthEnabled()) {
            if (position == 0) {
                if (Util.isNetworkAvailable(LoginSettingsActivity.this)) {
                    Intent changePasswordIntent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                    changePasswordIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(changePasswordIntent);
                } else {
                    showError(getResources().getString(R.string.cam_error_server_not_responding));
                }

            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (!isFinishing()) {
            // Acts only when returning from security settings with enrollment now present. This
            // setChecked runs with the listener attached, and the listener sees the enrollment and
            // writes true again.
            if (isSettingsOpened && isFIngerprintEnrolled()) {
                preferenceManager.setAllowFingerprint(true);
                disable_touch_id.setChecked(true);
            }

            // Cleared on every resume so that a later, unrelated return does not re-enable
            // fingerprint login.
            isSettingsOpened = false;
            // Resyncs the switch with the stored preference, or hides the row on devices that are
            // not fingerprint compatible.
            updateSettingsMenu();
        }
    }

    private void updateSettingsMenu() {
        if (!preferenceManager.isDeviceFingerprintCompatible()) {
            findViewById(R.id.touch_id_setting).setVisibility(View.GONE);
        } else {
            // Detaching first keeps the state restore from opening the enrollment dialog or
            // writing the preference.
            disable_touch_id.setOnCheckedChangeListener(null);
            disable_touch_id.setChecked(preferenceManager.getAllowFingerprint());
            disable_touch_id.setOnCheckedChangeListener(disableTouchIdListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            hideSoftKeyboard();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false only when fingerprint hardware is detected but the keyguard is not secure or
     * no fingerprint is enrolled. With a null manager or no hardware, it returns true.
     */
    private boolean isFIngerprintEnrolled() {
        FingerprintModule module = new FingerprintModule(this);
        FingerprintManager fingerprintManager = module.providesFingerprintManager();
        if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
            KeyguardManager keyguardManager = module.providesKeyguardManager();
            if (!keyguardManager.isKeyguardSecure()) {
                return false;
            }

            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isSettingsOpened = false;

        // Drops the callback so the account manager no longer calls into this destroyed activity.
        cam.setOnUpdatedSocialAccountListener(null);
    }

    private void showError(String message) {
        // The snackbar is anchored to the root view of the inflated binding.
        showInSnackbar(binding.getRoot(), message);
    }
}
