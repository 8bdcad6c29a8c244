/*
 * Runs the screen where a user picks push or SMS as a second sign-in factor, then drives the
 * pairing requests for that choice. The push path calls StartPairingPingIdDevice, hands the server
 * payload to the PingID singleton, shows DevicePairingFragment through askForPairing, and on
 * approval finishDevicePairing sends the finish request. The SMS path goes from phone entry and
 * identity verification to finishPairing, then on to push pairing when the device supports push. A
 * successful push finish asks for a nickname, and onUpdatedNickname replays the stored type,
 * payload and role with that nickname. All network callbacks share the progress dialog, the
 * Continue button state and the static error listener.
 */
package com.lansalor.commonaccount.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Fragment.AuthenticationDeviceNameFragment;
import com.lansalor.commonaccount.Fragment.DeviceNotTrustedFragment;
import com.lansalor.commonaccount.Fragment.DevicePairingFragment;
import com.lansalor.commonaccount.Fragment.EnterPhoneNumberFragment;
import com.lansalor.commonaccount.Fragment.TrustDeviceFragment;
import com.lansalor.commonaccount.Fragment.TwoStepVerificationFragment;
import com.lansalor.commonaccount.Fragment.TwoStepVerificationInfoFragment;
import com.lansalor.commonaccount.Fragment.VerifyIdentityFragment;
import com.lansalor.commonaccount.Model.Mfa.MfaResponse;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.VerifyIdentityApiErrorListener;
import com.lansalor.commonaccount.databinding.CamActivityMultiFactorAuthenticationBinding;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.iclasses.KbHelpActionBarManager;
import com.lansalor.commonaccount.util.CamRefreshUtilsKt;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;

import java.util.ArrayList;
import java.util.List;

import syvania.PIDUserSelectionObject;
import syvania.PingID;

/**
 * Hosts each step fragment and implements their listener interfaces, so the fragments report back
 * here and this class decides which fragment or request comes next. Normal exits go through
 * finishMfaActivity, which sets RESULT_OK. The factor-limit popup calls finish directly instead.
 */
public class MultiFactorAuthentication extends BaseActivity implements TrustDeviceFragment.OnTrustDeviceApprovalListener,
        EnterPhoneNumberFragment.OnEnterPhoneNumberListener, VerifyIdentityFragment.OnVerifyIdentityListener,
        DevicePairingFragment.OnDevicePairedListener, AuthenticationDeviceNameFragment.UpdateNickNameListener,
        DeviceNotTrustedFragment.OnDeviceNotTrustedListener, TwoStepVerificationInfoFragment.TwoStepVerificationInfoListener, KbHelpActionBarManager {

    /**
     * Static, so one listener is shared by every instance until it is replaced. Error messages
     * from finishPairing and StartPairingPingIdDevice are forwarded to it when it is non-null.
     */
    private static VerifyIdentityApiErrorListener verifyIdentityApiErrorListener;
    private CamActivityMultiFactorAuthenticationBinding binding;
    private RadioButton checkPush, checkSms;
    private Button actionContinue;
    private Button btMaybeLater;
    private RelativeLayout pushLayout;
    private Activity mActivity;
    private TextView push_not_enable, push_notification_title, push_notification_subtitle, secureAccountTitle, secureAccountDesc;
    /**
     * True once the user continues with SMS. It decides which finish request follows push
     * approval, whether VerifyIdentityFragment is removed, the nickname role label, and whether a
     * cancelled pairing closes the screen.
     */
    private Boolean isMfaSms = false;
    private static final int NOTIFICATIONS_REQUEST_CODE = 101;
    private String activityTitle;
    private String mEmail;
    private String mAccessToken;
    /**
     * Type, payload and role of the last successful PUSH finish, kept so onUpdatedNickname can
     * send the same request again with the nickname. They stay empty strings until finishPairing's
     * PUSH success sets them.
     */
    private String mfaData = "", mfaType = "", mfaRole = "";
    /**
     * Set when a push pairing is cancelled while CommonAccountManager reports the app in
     * background. onPostResume then removes the pairing fragment, because committing fragment
     * transactions after the state is saved throws IllegalStateException.
     */
    private boolean mReturningWithResult = false;
    /**
     * Same deferral for the SMS flow. It marks that VerifyIdentityFragment must be removed in
     * onPostResume, because the pairing response arrived while the app was in background.
     */
    private boolean mReturningFromSMSVerification = false;
    private boolean isEmailVerified = false;
    /**
     * Launch flags from the intent. openFromMfaSettings is passed to the phone entry, identity,
     * pairing and nickname fragments. openFromLogin picks the header texts and can hide Maybe
     * Later.
     */
    private boolean openFromMfaSettings, openFromLogin;
    /**
     * Factor id returned by getFactorIdMfaUsingOneCloud in finishPairingSmsPush. It stays null
     * until that lookup succeeds, yet askForNickName also receives it from finishPairing's PUSH
     * success and from the verification-method error branch.
     */
    private String factorId;
    /**
     * Written by StartPairingPingIdDevice as the negation of isSwitch, and read by askForPairing.
     * A switch pairing (isSwitch true) therefore never shows DevicePairingFragment and finishes
     * the activity instead.
     */
    private boolean toShowDevicePairingFragment = true;
    /**
     * The fragment that was in the container when StartPairingPingIdDevice last started. Its
     * callbacks push error text to it whenever it is a DevicePairingFragment.
     */
    private Fragment fragment = null;
    /**
     * Passed unchanged to TwoStepVerificationInfoFragment. Nothing in this class changes it from
     * "en".
     */
    private String mSelectedCountry= "en";
    /**
     * Limits the notification rationale dialog to at most once per activity instance, although
     * onResume runs on every return to the screen.
     */
    private boolean haveShownPermission = false;
    /**
     * Kept so onPostResume can remove this exact pairing fragment instance after a background
     * cancel.
     */
    private DevicePairingFragment devicePairingFactor;
    /**
     * Replaces the shared listener for all instances. Passing null turns error forwarding off.
     */
    public static void setVerifyIdentityApiErrorListener(VerifyIdentityApiErrorListener listener) {
        verifyIdentityApiErrorListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding root is also where showMessage and showError anchor their snackbars.
        binding = CamActivityMultiFactorAuthenticationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The callbacks check mActivity together with isFinishing before hiding the progress
        // dialog, so the dialog is not touched once the screen is closing.
        mActivity = this;

        Boolean hideSteps;
        //get required objects from previous activity.
        Intent intent = getIntent();
        // Extras are read once here. ACCESS_TOKEN may be absent; finishPairing then falls back to
        // the stored token for SMS and PUSH requests.
        mEmail = intent.getStringExtra("EMAIL");
        mAccessToken = intent.getStringExtra("ACCESS_TOKEN");
        activityTitle = intent.getStringExtra("TITLE");
        hideSteps = intent.getBooleanExtra("HIDE_STEPS", false);
        openFromMfaSettings = intent.getBooleanExtra("OPEN_FROM_MFA_SETTINGS", false);
        openFromLogin = intent.getBooleanExtra("OPEN_FROM_LOGIN", false);
        isEmailVerified = intent.getBooleanExtra("EMAIL_VERIFIED", false);

        push_not_enable = findViewById(R.id.push_not_enable);
        push_notification_title = findViewById(R.id.push_notification_title);
        push_notification_subtitle = findViewById(R.id.push_notification_subtitle);
        checkPush = findViewById(R.id.checkBox_push);
        checkSms = findViewById(R.id.checkBox_sms);
        pushLayout = findViewById(R.id.push_layout);
        RelativeLayout smsLayout = findViewById(R.id.sms_layout);

        secureAccountTitle = findViewById(R.id.tv_secure_arlo_account_title);
        secureAccountDesc = findViewById(R.id.tv_secure_arlo_account_desc);

        // The email-verified banner appears only when the caller passed EMAIL_VERIFIED as true.
        if (isEmailVerified) {
            showMessage(getResources().getString(R.string.cam_banner_email_verified));
        }
        // Without push support, the push row and its notice are hidden and SMS is checked and
        // disabled, so SMS is the only choice. With push support, push is the default selection.
        if (!CommonAccountManager.getInstance().hasPushNotificationSupport()) {
            pushLayout.setVisibility(View.GONE);
            push_not_enable.setVisibility(View.GONE);
            checkSms.setChecked(true);
            checkSms.setEnabled(false);
        } else {
            checkPush.setChecked(true);
        }

        // The two row listeners keep the radio buttons exclusive: tapping a row checks its option
        // and clears the other.
        pushLayout.setOnClickListener(view -> {
            checkPush.setChecked(true);
            checkSms.setChecked(false);
        });

        smsLayout.setOnClickListener(view -> {
            checkSms.setChecked(true);
            checkPush.setChecked(false);
        });

        actionContinue = findViewById(R.id.action_continue);
        btMaybeLater = findViewById(R.id.action_maybe_later);
        // Maybe Later needs a network to proceed. When online it disables Continue and closes with
        // RESULT_OK through finishMfaActivity; offline it shows the server error and stays.
        btMaybeLater.setOnClickListener(view -> {
            if (Util.isNetworkAvailable(MultiFactorAuthentication.this)) {
                actionContinue.setEnabled(false);
                finishMfaActivity();
            } else {
                showError(getResources().getString(R.string.cam_error_server_not_responding));
            }
        });
        // Continue disables itself and shows the progress dialog before any request, so it cannot
        // be sent twice while waiting. The callbacks turn it back on when they end.
        actionContinue.setOnClickListener(view -> {
            if (Util.isNetworkAvailable(MultiFactorAuthentication.this)) {

                        if (checkPush.isChecked() || checkSms.isChecked()) {
                            Util.showProgressDialog(MultiFactorAuthentication.this, "", false);
                            actionContinue.setEnabled(false);
                            if (checkPush.isChecked()) {
                                isMfaSms = false;
                                // A null packageId makes StartPairingPingIdDevice generate a fresh
                                // payload. isSwitch false means askForPairing will show
                                // DevicePairingFragment.
                                StartPairingPingIdDevice(null,null,false,null);

                            }
                            // SMS needs no request yet. The phone entry fragment opens at once, so
                            // the button and progress dialog are reset right away.
                            if (checkSms.isChecked()) {
                                isMfaSms = true;

                                    // The phone entry fragment gets openFromMfaSettings; both
                                    // branches differ only in that flag.
                                    if (openFromMfaSettings) {
                                        openFragment(EnterPhoneNumberFragment.newInstance(true), true);
                                    } else {
                                        openFragment(EnterPhoneNumberFragment.newInstance(false), true);
                                    }
                                actionContinue.setEnabled(true);
                                if (!(mActivity == null || mActivity.isFinishing())) {
                                    Util.hideProgressDialog();
                                }
                            }
                        }

            } else {
                showError(getResources().getString(R.string.cam_error_server_not_responding));
            }
        });

        ImageView progress_steps = findViewById(R.id.registration_step);

        // Two alternative layout setups are handed to the helper, which decides which one runs.
        // The first reacts to HIDE_STEPS and OPEN_FROM_LOGIN. The second always hides the step
        // image and Maybe Later and shows the row dividers.
        CamRefreshUtilsKt.executeDistinctUXBlocks(
                () -> {
                    // With hideSteps, Maybe Later stays visible only when the screen was not
                    // opened from login; without hideSteps it is hidden. Example: hideSteps true
                    // and openFromLogin false hide the step image but leave Maybe Later shown.
                    if (hideSteps) {
                        progress_steps.setVisibility(View.GONE);
                        if (openFromLogin && btMaybeLater != null) {
                            btMaybeLater.setVisibility(View.GONE);
                        }
                    } else if (btMaybeLater != null) {
                        btMaybeLater.setVisibility(View.GONE);
                    }
                    return null;
                },
                () -> {
                    progress_steps.setVisibility(View.GONE);
                    if (btMaybeLater != null) {
                        btMaybeLater.setVisibility(View.GONE);
                    }
                    final View divider_push = findViewById(R.id.divider_push);
                    final View divider_sms = findViewById(R.id.divider_sms);
                    divider_push.setVisibility(View.VISIBLE);
                    divider_sms.setVisibility(View.VISIBLE);
                    return null;
                }
        );

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push state is checked again on every resume, since notification settings may have
        // changed while the screen was away.
        if (!isFinishing()) {
            // When push is not supported, the SMS option is forced checked again on each resume.
            if (!CommonAccountManager.getInstance().hasPushNotificationSupport()) {
                pushLayout.setVisibility(View.GONE);
                push_not_enable.setVisibility(View.GONE);
                checkSms.setChecked(true);
                checkSms.setEnabled(true);
            }
            //confirm notification status dynamically while returning to previous screen.
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                pushLayout.setEnabled(true);
                push_not_enable.setVisibility(View.GONE);
                checkPush.setEnabled(true);
                checkPush.setAlpha(1f);
                push_notification_title.setAlpha(1f);
                push_notification_subtitle.setAlpha(1f);
                if (!checkSms.isChecked()) {
                    checkPush.setChecked(true);
                }
            } else {
                // Request permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    boolean havePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
                    if (!havePermission) {
                        if (!haveShownPermission) {
                            showPermissionRationaleAlertPopUp();
                            haveShownPermission = true;
                        }
                    }
                }
                // The push option is greyed to 0.4 alpha, unchecked and disabled, and the "not
                // enabled" notice is shown. This is skipped without push support, because that row
                // is already hidden.
                if (CommonAccountManager.getInstance().hasPushNotificationSupport()) {
                    push_not_enable.setVisibility(View.VISIBLE);
                    pushLayout.setEnabled(false);
                    checkPush.setEnabled(false);
                    checkPush.setChecked(false);
                    checkPush.setAlpha(0.4f);
                    push_notification_title.setAlpha(.4f);
                    push_notification_subtitle.setAlpha(.4f);
                }
            }
            // Title, help icon and header texts are applied only when a TITLE extra was given.
            // openFromLogin picks which pair of header strings is shown.
            if (activityTitle != null) {
                setActionBarTitle(activityTitle, false);
                initKbActionBarIconListener();
                if(!openFromLogin) {
                    secureAccountTitle.setText(getString(R.string.cam_ab3a3fb33e28560525dc94b5c82090503));
                    secureAccountDesc.setText(getString(R.string.cam_a63149d14e02a7e82462733ab13c04055));
                }else {
                    secureAccountTitle.setText(getString(R.string.cam_enable_2fa));
                    secureAccountDesc.setText(getString(R.string.cam_Add_an_extra_layer_of_security));
                }
            }
        }
    }

    @Override
    public void enableDisableActionBar(boolean isVisible) {
        super.enableDisableActionBar(isVisible);
    }

    // method to enable actionbar back button and click listener
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it follows the same
        // fragment-by-fragment rules as the system Back key.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the notification request code is handled. A grant re-enables and restores the push
        // row, but the radio button is not checked here.
        if (requestCode == NOTIFICATIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pushLayout.setEnabled(true);
                push_not_enable.setVisibility(View.GONE);
                checkPush.setEnabled(true);
                checkPush.setAlpha(1f);
                push_notification_title.setAlpha(1f);
                push_notification_subtitle.setAlpha(1f);
            }
        }
    }

    /**
     * Only the pairing-problem message gets the retry dialog; any other message closes the screen
     * with RESULT_OK. The message is read with equals, so the intent must carry MESSAGE.
     */
    private void alertRetryPairing(Intent data) {

        if (data.getStringExtra("MESSAGE").equals(getResources().getString(R.string.cam_pairing_problem))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.cam_pairing_failed));
            builder.setMessage(getResources().getString(R.string.cam_retry_pairing));

            String positiveText = getResources().getString(R.string.cam_retry);
            builder.setPositiveButton(positiveText,
                    (dialog, which) -> {
                        // Retry shows the progress dialog again and restarts push pairing with a
                        // fresh payload, as Continue does.
                        Util.showProgressDialog(MultiFactorAuthentication.this, "", false);
                        StartPairingPingIdDevice(null, null, false, null);
                    });

            String negativeText = getResources().getString(R.string.cam_cancel);
            builder.setNegativeButton(negativeText,
                    (dialog, which) -> {
                        // Cancel closes the screen in the SMS flow. Otherwise it hides progress,
                        // shows the failure message and keeps the choice screen open.
                        if (isMfaSms) {
                            finishMfaActivity();
                        } else {
                            if (!(mActivity == null || mActivity.isFinishing())) {
                                Util.hideProgressDialog();
                            }
                            showError(data.getStringExtra("MESSAGE"));
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            finishMfaActivity();
        }
    }

    /**
     * Only a refusal (false) has an effect: it opens TwoStepVerificationFragment. Approval does
     * nothing here.
     */
    @Override
    public void onTrustDeviceApproval(Boolean ok) {
        if (!ok) {
            openFragment(TwoStepVerificationFragment.newInstance(), false);
        }
    }

    /**
     * Both branches open the SMS identity check with the same token, number and country code. Only
     * the last flag differs, and it carries openFromMfaSettings.
     */
    @Override
    public void onEnterPhoneNumber(String phoneNumber, String countryCode) {
        if (openFromMfaSettings) {
            openFragment(VerifyIdentityFragment.newInstance(mAccessToken, phoneNumber, "SMS", countryCode, null, false, true), true);
        } else {
            openFragment(VerifyIdentityFragment.newInstance(mAccessToken, phoneNumber, "SMS", countryCode, null, false, false), true);
        }
    }

    @Override
    public void onVerifyIdentity(Boolean ok, OneCloudResponse oneCloudResponse, String mfaChallengeToken, String mfaPackageId, String countryCode) {
        // On success the challenge token becomes finishPairing's type argument. The finish request
        // is sent only when that value is "SMS" or "PUSH". With a network, a null value throws
        // inside finishPairing, and the catch here only logs it.
        if (ok) {
            try {
                finishPairing(mfaChallengeToken, mfaPackageId, "PRIMARY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A failed identity check hides only the progress dialog; the identity fragment stays
            // to show its own state.
            if (!(mActivity == null || mActivity.isFinishing())) {
                Util.hideProgressDialog();
            }
        }
    }

    /**
     * Forwards a pairing error to DevicePairingFragment only if it is found under its tag and is
     * visible. Otherwise the message is dropped.
     */
    public void pairingFailedwithPIDError(String message) {
        DevicePairingFragment fragmentById = (DevicePairingFragment) getSupportFragmentManager().findFragmentByTag("DevicePairingFragment");
        if (fragmentById != null && fragmentById.isVisible()) {
            fragmentById.internalErrorOccurred(message);
        }
    }

    /**
     * Used for push after SMS. It looks up the factor id for the given type and payload, stores it
     * in factorId, then opens the nickname step with it. Unlike finishPairing, it does not notify
     * the shared error listener.
     */
    public void finishPairingSmsPush(String type, String packageId) {
        try {
            if (Util.isNetworkAvailable(mActivity)) {
                cam.getFactorIdMfaUsingOneCloud(mAccessToken,
                        type,
                        packageId,
                        new RestController.MethodsCallback<MfaResponse>() {
                            @Override
                            public void success(final MfaResponse response) {
                                // A null response is reported as a timeout rather than passed to
                                // the response-code parser.
                                if (response != null) {
                                    Util.handleResponseCodeParsing(mActivity, response, new handleResponseParsingListener() {
                                        @Override
                                        public void onSuccess() {
                                            if (response != null && response.getData() != null && response.getData().getFactorId() != null) {
                                                factorId = response.getData().getFactorId();
                                                askForNickName(response.getData().getFactorId());
                                            }
                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            if (!(mActivity == null || mActivity.isFinishing())) {
                                                Util.hideProgressDialog();
                                            }
                                            // An empty error string hides the dialog without
                                            // showing any message.
                                            if (!error.isEmpty()) {
                                                showError(error);
                                            }
                                        }
                                    });
                                } else {
                                    if (!(mActivity == null || mActivity.isFinishing())) {
                                        Util.hideProgressDialog();
                                    }
                                    showError(getResources().getString(R.string.cam_timeout_error_msg));
                                }

                            }

                            @Override
                            public void failure(Throwable th) {
                                if (!(mActivity == null || mActivity.isFinishing())) {
                                    Util.hideProgressDialog();
                                }
                                showError(Util.NetworkErrorHandler(mActivity, th));
                            }

                            @Override
                            public void error(final String message) {
                                // The server-error path re-enables Continue; the failure path
                                // above does not touch it.
                                actionContinue.setEnabled(true);
                                if (!(mActivity == null || mActivity.isFinishing())) {
                                    Util.hideProgressDialog();
                                }
                                showError(getResources().getString(R.string.cam_anonymous_error));
                            }
                        });
            } else {
                if (!(mActivity == null || mActivity.isFinishing())) {
                    Util.hideProgressDialog();
                }
                showError(getResources().getString(R.string.cam_error_server_not_responding));
            }
        } catch (Exception e) {
            if (!(mActivity == null || mActivity.isFinishing())) {
                Util.hideProgressDialog();
            }
            showError(getResources().getString(R.string.cam_anonymous_error));
            e.printStackTrace();
        }
    }


    /**
     * Finishes pairing for an SMS or PUSH factor; any other type sends nothing and leaves the UI
     * unchanged. After SMS success, the device moves on to push pairing when supported, or closes
     * otherwise. After PUSH success, the request values are stored and the nickname step opens.
     */
    public void finishPairing(String type, String packageId, String role) {
        if (Util.isNetworkAvailable(mActivity)) {
            if (type.equals("SMS") || type.equals("PUSH")) {
                //token would be null in mfa case. Obtain token from AccessToken file
                if (!TextUtils.isEmpty(AccessTokenUtilsKt.getAccessToken(this)) && mAccessToken == null) {
                    mAccessToken = AccessTokenUtilsKt.getAccessToken(this);
                }
                cam.finishPairingFactorCAMMfaUsingOneCloud(mAccessToken,
                        1,
                        type,
                        packageId,
                        role,
                        preferenceManager.getEmail(),
                        null,
                        new RestController.MethodsCallback<MfaResponse>() {
                            @Override
                            public void success(final MfaResponse response) {
                                // The token from the response is saved and reloaded into
                                // mAccessToken before the response code is parsed. Later requests,
                                // including the nickname replay, therefore use the stored value.
                                AccessTokenUtilsKt.saveFullyBakedAccessTokenFromMfaResponse(response, MultiFactorAuthentication.this);
                                mAccessToken = AccessTokenUtilsKt.getAccessToken(MultiFactorAuthentication.this);
                                Util.handleResponseCodeParsing(mActivity, response, new handleResponseParsingListener() {
                                    @Override
                                    public void onSuccess() {
                                        // Continue is re-enabled before branching, since either
                                        // branch may lead back to the choice screen.
                                        actionContinue.setEnabled(true);
                                        if (type.equals("SMS")) {
                                            if (CommonAccountManager.getInstance().hasPushNotificationSupport()) {
                                                //success SMS verification and Phone supports Push.
                                                StartPairingPingIdDevice(null,null,false,null);
                                            } else {
                                                //SMS verification success for a phone with No push support
                                                finishMfaActivity();
                                            }
                                        } else if (type.equals("PUSH")) {
                                            // onUpdatedNickname replays these three values
                                            // together with the nickname. They must be set here
                                            // before the nickname fragment can complete.
                                            mfaData = packageId;
                                            mfaRole = role;
                                            mfaType = type;
                                            // success stage (Push verification & nickname)
                                            askForNickName(factorId);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        actionContinue.setEnabled(true);
                                        if (!(mActivity == null || mActivity.isFinishing())) {
                                            Util.hideProgressDialog();
                                        }
                                        // The verification-method error restarts push pairing
                                        // instead of being shown. Other non-empty errors are shown
                                        // and passed to the shared listener.
                                        if (error.equalsIgnoreCase(getResources().getString(R.string.cam_error_verification_method))) {
                                            StartPairingPingIdDevice(null,null,false,null);
                                        } else if (!error.isEmpty()) {
                                            showError(error);
                                            if (verifyIdentityApiErrorListener != null) {
                                                verifyIdentityApiErrorListener.OnVerifyIdentityApiError(error);
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void failure(Throwable th) {
                                // Network failures show and forward the handler's text, re-enable
                                // Continue and hide the dialog.
                                actionContinue.setEnabled(true);
                                if (!(mActivity == null || mActivity.isFinishing())) {
                                    Util.hideProgressDialog();
                                }
                                showError(Util.NetworkErrorHandler(mActivity, th));
                                if (verifyIdentityApiErrorListener != null) {
                                    verifyIdentityApiErrorListener.OnVerifyIdentityApiError(Util.NetworkErrorHandler(mActivity, th));
                                }
                            }

                            @Override
                            public void error(final String message) {
                                actionContinue.setEnabled(true);
                                if (!(mActivity == null || mActivity.isFinishing())) {
                                    Util.hideProgressDialog();
                                }
                                showError(getResources().getString(R.string.cam_anonymous_error));
                                if (verifyIdentityApiErrorListener != null) {
                                    verifyIdentityApiErrorListener.OnVerifyIdentityApiError(getResources().getString(R.string.cam_anonymous_error));
                                }
                            }
                        });
            }
        } else {
            // Offline, the request is not sent and the same server-not-responding text is shown
            // and forwarded.
            actionContinue.setEnabled(true);
            if (!(mActivity == null || mActivity.isFinishing())) {
                Util.hideProgressDialog();
            }
            showError(getResources().getString(R.string.cam_error_server_not_responding));
            if (verifyIdentityApiErrorListener != null) {
                verifyIdentityApiErrorListener.OnVerifyIdentityApiError(getResources().getString(R.string.cam_error_server_not_responding));
            }

        }
    }

    @Override
    public void onBackPressed() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragmentById = fm.findFragmentById(R.id.fragment_container);
            // Back is ignored while the nickname fragment is in the container.
            if (fragmentById instanceof AuthenticationDeviceNameFragment) {
                return;
            } else if (fragmentById instanceof TwoStepVerificationInfoFragment) {
                ((TwoStepVerificationInfoFragment) fragmentById).goBackFromWebPage();
                setActionBarTitle(activityTitle, false);
                initKbActionBarIconListener();
                getSupportFragmentManager().beginTransaction().remove(fragmentById).commit();
                getSupportFragmentManager().popBackStack();
                if (getCurrentFocus() != null) {
                    Util.hideSoftKeyboard(this, getCurrentFocus().getWindowToken(), 0);
                }
                return;
            } else if (fragmentById instanceof DevicePairingFragment || fragmentById instanceof DeviceNotTrustedFragment) {
                setActionBarTitle(activityTitle, false);
                initKbActionBarIconListener();
                getSupportFragmentManager().beginTransaction().remove(fragmentById).commit();
                getSupportFragmentManager().popBackStack();
                actionContinue.setEnabled(true);
                return;
            } else {
                // For other fragments, visible fragments found by tag are checked next. Phone
                // entry is removed, the title is restored and the keyboard is hidden.
                Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag("EnterPhoneNumberFragment");
                if (fragmentByTag != null && fragmentByTag.isVisible()) {
                    setActionBarTitle(activityTitle, false);
                    getSupportFragmentManager().beginTransaction().remove(fragmentByTag).commit();
                    getSupportFragmentManager().popBackStack();
                    if (getCurrentFocus() != null) {
                        Util.hideSoftKeyboard(this, getCurrentFocus().getWindowToken(), 0);
                    }
                    return;
                } else {
                    Fragment pairingFragment = getSupportFragmentManager().findFragmentByTag("DevicePairingFragment");
                    if (pairingFragment != null && pairingFragment.isVisible()) {
                        getSupportFragmentManager().beginTransaction().remove(pairingFragment).commit();
                        getSupportFragmentManager().popBackStack();
                        return;
                    }

                    // With an empty back stack, Back is consumed, so the choice screen is not
                    // closed this way.
                    if (fm.getBackStackEntryCount() == 0) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // An exception in these checks falls through to the default Back handling below.
            e.printStackTrace();
        }
        // Reached when entries remain on the back stack and no special fragment matched.
        hideSoftKeyboard();
        super.onBackPressed();
    }

    /**
     * Starts a PUSH pairing. A given packageId is sent as the payload; otherwise a new one is
     * generated. With isSwitch true and a trust level list, the approval is answered automatically
     * and the pairing fragment is not shown. verify_action is passed through to setServerPayload
     * unchanged.
     */
    public void StartPairingPingIdDevice(String packageId,final String verify_action,final boolean isSwitch,final ArrayList trustLevel){
        try {
            // Captured before the request, so the callbacks report errors to the fragment that was
            // showing at the start, unless a later call replaces this field.
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (Util.isNetworkAvailable(mActivity)) {
                // askForPairing reads this flag later, so it is set before the request goes out.
                toShowDevicePairingFragment = !isSwitch;
                String payload=packageId;
                if(packageId==null){
                    payload= PingID.getInstance().generatePayload();
                }
                // The type is always PUSH here, even when this follows an SMS verification.
                cam.startPairingFactorMfaUsingOneCloud(mAccessToken,
                        "PUSH",
                        payload,
                        new RestController.MethodsCallback<MfaResponse>() {
                            @Override
                            public void success(final MfaResponse response) {
                                Util.handleResponseCodeParsing(mActivity, response, new handleResponseParsingListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (response != null && response.getData() != null && response.getData().getServerPayload() != null) {
                                            // In the SMS flow the identity fragment is removed
                                            // now. In background, the removal waits for
                                            // onPostResume, because a commit after the state is
                                            // saved would throw.
                                            if (isMfaSms) {
                                                if(CommonAccountManager.isAppInBackground){
                                                    mReturningFromSMSVerification = true;
                                                } else {
                                                    try {
                                                        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("VerifyIdentityFragment");
                                                        if (fragment != null) {
                                                            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                                                        }
                                                    } catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            try {
                                                PingID.getInstance().setServerPayload(response.getData().getServerPayload(), verify_action, null);
                                                // For a switch, the level is Primary when trustLevel
                                                // contains PIDTrustLevelPrimary.getName(), otherwise
                                                // Trusted. For example, an empty list gives Trusted.
                                                // The choice is sent as an approval selection.
                                                if (isSwitch && trustLevel != null) {
                                                    PingID.PIDTrustLevel trustLevelV = PingID.PIDTrustLevel.PIDTrustLevelTrusted; //secondary

                                                    if (trustLevel.contains(PingID.PIDTrustLevel.PIDTrustLevelPrimary.getName())) {
                                                        trustLevelV = PingID.PIDTrustLevel.PIDTrustLevelPrimary; //primary
                                                    }
                                                    else {
                                                        trustLevelV = PingID.PIDTrustLevel.PIDTrustLevelTrusted; //secondary
                                                    }
                                                    final PIDUserSelectionObject pidUserSelectionObject = new PIDUserSelectionObject();
                                                    pidUserSelectionObject.setPidActionType(PingID.PIDActionType.PIDActionTypeApprove);
                                                    pidUserSelectionObject.setPidTrustLevel(trustLevelV);
                                                    PingID.getInstance().setUserSelection(pidUserSelectionObject);
                                                }
                                            } catch (Exception e) {
                                                // If handing over the payload fails, the generic
                                                // error goes to the pairing fragment. Execution then
                                                // still continues with the lines below.
                                                actionContinue.setEnabled(true);
                                                if (!(mActivity == null || mActivity.isFinishing())) {
                                                    Util.hideProgressDialog();
                                                }
                                                if (fragment != null && fragment instanceof DevicePairingFragment) {
                                                    ((DevicePairingFragment) fragment).updateView(getResources().getString(R.string.cam_anonymous_error));
                                                }
                                                e.printStackTrace();
                                            }
                                            // Continue is re-enabled. The progress dialog is
                                            // hidden only for a non-switch call, so a switch keeps
                                            // it up after this response.
                                            actionContinue.setEnabled(true);
                                            if (!isSwitch) {
                                                if (!(mActivity == null || mActivity.isFinishing())) {
                                                    Util.hideProgressDialog();
                                                }

                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        // Reaching the factor limit shows a blocking popup whose
                                        // OK closes the screen. In that case neither the dialog
                                        // nor Continue is reset here.
                                        boolean check = error.equalsIgnoreCase(getResources().getString(R.string.cam_maximum_allowed_factors_has_been_reached));
                                        if (check) {
                                            showAlertPopUp();
                                        } else {
                                            // Other non-empty errors are shown, forwarded to the
                                            // listener and written into the pairing fragment when
                                            // it was the one captured.
                                            if (!error.isEmpty()) {
                                                showError(error);
                                                if (verifyIdentityApiErrorListener != null) {
                                                    verifyIdentityApiErrorListener.OnVerifyIdentityApiError(error);
                                                }
                                                if (fragment != null && fragment instanceof DevicePairingFragment) {
                                                    ((DevicePairingFragment) fragment).updateView(error);
                                                    // The verification-method error skips to the
                                                    // nickname step with the stored factorId, after
                                                    // showing that message in the pairing fragment.
                                                    if (error.equalsIgnoreCase(getResources().getString(R.string.cam_error_verification_method))) {
                                                        ((DevicePairingFragment) fragment).updateView(getResources().getString(R.string.cam_error_verification_method));
                                                        askForNickName(factorId);
                                                    }
                                                }
                                            }
                                            if (!(mActivity == null || mActivity.isFinishing())) {
                                                Util.hideProgressDialog();
                                            }
                                            actionContinue.setEnabled(true);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void failure(Throwable th) {
                                // Network failures reset the button and dialog, then report the
                                // handler's text through the snackbar, the listener and the
                                // pairing fragment.
                                actionContinue.setEnabled(true);
                                if (!(mActivity == null || mActivity.isFinishing())) {
                                    Util.hideProgressDialog();
                                }
                                actionContinue.setEnabled(true);
                                showError(Util.NetworkErrorHandler(mActivity, th));
                                if (verifyIdentityApiErrorListener != null) {
                                    verifyIdentityApiErrorListener.OnVerifyIdentityApiError(Util.NetworkErrorHandler(mActivity, th));
                                }
                                if (fragment != null && fragment instanceof DevicePairingFragment) {
                                    ((DevicePairingFragment) fragment).updateView(Util.NetworkErrorHandler(mActivity, th));
                                }
                            }

                            @Override
                            public void error(String message) {
                                actionContinue.setEnabled(true);
                                // Here the error is shown and forwarded only while the activity is
                                // alive and not finishing.
                                if (!(mActivity == null || mActivity.isFinishing())) {
                                    Util.hideProgressDialog();
                                    showError(getResources().getString(R.string.cam_anonymous_error));
                                    if (verifyIdentityApiErrorListener != null) {
                                        verifyIdentityApiErrorListener.OnVerifyIdentityApiError(getResources().getString(R.string.cam_anonymous_error));
                                    }
                                    if (fragment != null && fragment instanceof DevicePairingFragment) {
                                        ((DevicePairingFragment) fragment).updateView(getResources().getString(R.string.cam_anonymous_error));
                                    }
                                }
                            }
                        });
            } else {
                // Offline, no request is sent. The same reporting applies with the
                // server-not-responding text.
                actionContinue.setEnabled(true);
                if (!(mActivity == null || mActivity.isFinishing())) {
                    Util.hideProgressDialog();
                    showError(getResources().getString(R.string.cam_error_server_not_responding));
                    if (verifyIdentityApiErrorListener != null) {
                        verifyIdentityApiErrorListener.OnVerifyIdentityApiError(getResources().getString(R.string.cam_error_server_not_responding));
                    }
                    if (fragment != null && fragment instanceof DevicePairingFragment) {
                        ((DevicePairingFragment) fragment).updateView(getResources().getString(R.string.cam_error_server_not_responding));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while preparing or sending the request is reported like a server
            // error, with the generic message.
            e.printStackTrace();
            actionContinue.setEnabled(true);
            if (!(mActivity == null || mActivity.isFinishing())) {
                Util.hideProgressDialog();
                showError(getResources().getString(R.string.cam_anonymous_error));
                if (verifyIdentityApiErrorListener != null) {
                    verifyIdentityApiErrorListener.OnVerifyIdentityApiError(getResources().getString(R.string.cam_anonymous_error));
                }
                if (fragment != null && fragment instanceof DevicePairingFragment) {
                    ((DevicePairingFragment) fragment).updateView(getResources().getString(R.string.cam_anonymous_error));
                }
            }
        }

    }

    /**
     * The popup cannot be cancelled, so OK is the only way out. OK calls finish() directly without
     * setting a result.
     */
    private void showAlertPopUp() {
        if (!isFinishing()) {
            android.app.AlertDialog.Builder builder;
            builder = new android.app.AlertDialog.Builder(MultiFactorAuthentication.this);
            builder.setMessage(getResources().getString(R.string.cam_max_limit_reach_popup_up_msg))
                    .setTitle(getResources().getString(R.string.cam_unable_to_add))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.cam_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                }
                            });

            android.app.AlertDialog alert = builder.create();
            alert.show();
            Util.setDialogButtonTextColor(alert.getButton(DialogInterface.BUTTON_POSITIVE), mActivity);
        }
    }
    /**
     * Explains the need before the system dialog. Its only button requests POST_NOTIFICATIONS, and
     * the answer arrives in onRequestPermissionsResult with NOTIFICATIONS_REQUEST_CODE.
     */
    private void showPermissionRationaleAlertPopUp() {
        if (!isFinishing()) {
            android.app.AlertDialog.Builder builder;
            builder = new android.app.AlertDialog.Builder(MultiFactorAuthentication.this);
            builder.setMessage(getResources().getString(R.string.cam_notifications_permission_to_trust_this_device_message))
                    .setTitle(getResources().getString(R.string.cam_notifications_permission_to_trust_this_device_title))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.cam_action_continue),
                            (dialog, which) -> {
                                dialog.cancel();
                                // request permission
                                ActivityCompat.requestPermissions(MultiFactorAuthentication.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATIONS_REQUEST_CODE);
                            });

            android.app.AlertDialog alert = builder.create();
            alert.show();
            Util.setDialogButtonTextColor(alert.getButton(DialogInterface.BUTTON_POSITIVE), mActivity);
        }
    }


    /**
     * False cancels pairing through finishDevicePairing with RESULT_CANCELED (0) and an empty
     * message.
     */
    @Override
    public void onDevicePaired(Boolean ok) {
        if (!ok) {
            finishDevicePairing(0, "");
        }
        // The title is restored whenever one exists. Its second argument follows
        // openFromMfaSettings.
        if (activityTitle != null) {
            if (openFromMfaSettings) {
                setActionBarTitle(activityTitle, true);
            } else {
                setActionBarTitle(activityTitle, false);
            }
            initKbActionBarIconListener();
        }
    }

    /**
     * Does nothing while the activity is finishing. trustLevels is cast to ArrayList for the
     * fragment, so the caller must pass one.
     */
    public void askForPairing(final List<String> trustLevels,final String persistentId) {

        if (!(mActivity == null || mActivity.isFinishing())) {
            // Shows the pairing fragment only when the last StartPairingPingIdDevice was not a
            // switch and push is supported. Otherwise the activity finishes with RESULT_OK.
            if(toShowDevicePairingFragment && CommonAccountManager.getInstance().hasPushNotificationSupport()) {
                Util.hideProgressDialog();
                if (openFromMfaSettings) {
                    devicePairingFactor = DevicePairingFragment.newInstance(1,
                            persistentId,
                            (ArrayList) trustLevels,
                            true);
                } else {
                    devicePairingFactor = DevicePairingFragment.newInstance(1,
                            persistentId,
                            (ArrayList) trustLevels,
                            false);
                }
                openFragment(devicePairingFactor, false);
            } else {
                finishMfaActivity();
            }
        }
    }

    /**
     * result follows the Activity constants. RESULT_OK (-1) finishes the push factor with a fresh
     * payload; RESULT_CANCELED (0) ends or resets the flow; other values do nothing. For example,
     * onDevicePaired(false) passes 0 with "": in the push-only flow, fragments are removed, no
     * error is shown because the message is empty, and Continue is re-enabled.
     */
    public void finishDevicePairing(int result, String message) {
        Intent intent = new Intent();
        intent.putExtra("MESSAGE", message);
        if (result == RESULT_OK) {
            //Push verification success, obtain mfaData for finishing pairing.
            String mfa_data = null;
            try{
                // The payload is generated again for the finish call. If generation throws, null
                // is sent as the payload.
                mfa_data = PingID.getInstance().generatePayload();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The SMS flow fetches the factor id and then asks for a nickname. The push-only flow
            // sends finishPairing with role PRIMARY.
            if(isMfaSms){
                finishPairingSmsPush("PUSH", mfa_data);
            }else {
                finishPairing("PUSH", mfa_data, "PRIMARY");
            }
        }

        if (result == RESULT_CANCELED) {
            // In the SMS flow a cancelled push pairing still closes with RESULT_OK, keeping the
            // already finished SMS factor.
            if (isMfaSms) {
                finishMfaActivity();
            } else {
                // In background, the fragments are left for onPostResume, which removes only
                // devicePairingFactor.
                if(CommonAccountManager.isAppInBackground){
                    mReturningWithResult = true;
                    if (!(mActivity == null || mActivity.isFinishing())) {
                        Util.hideProgressDialog();
                    }
                }else {
                    // In the foreground, every fragment in the manager is removed, returning to
                    // the choice screen.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
            }

            if (!isMfaSms) {
                // The message is read back from the local intent, so an empty message shows
                // nothing.
                if (intent.getStringExtra("MESSAGE") != null && !intent.getStringExtra("MESSAGE").equalsIgnoreCase("")) {
                    showError(intent.getStringExtra("MESSAGE"));
                }

                if(!(mActivity == null || mActivity.isFinishing())) {
                    Util.hideProgressDialog();
                }
                actionContinue.setEnabled(true);
            }

        }
    }

    /**
     * The progress dialog is hidden first, since every caller reaches this at the end of a
     * request.
     */
    public void askForNickName(String factorId) {
        if (!(mActivity == null || mActivity.isFinishing())) {
            Util.hideProgressDialog();
        }

        // The role label follows the flow: SECONDARY after SMS, PRIMARY for push-only. The third
        // flag carries openFromMfaSettings.
        if (openFromMfaSettings) {
            if (isMfaSms)
                openFragment(AuthenticationDeviceNameFragment.newInstance(mAccessToken, "SECONDARY", true, false, factorId), false);
            else
                openFragment(AuthenticationDeviceNameFragment.newInstance(mAccessToken, "PRIMARY", true, false, factorId), false);
        } else {
            if (isMfaSms)
                openFragment(AuthenticationDeviceNameFragment.newInstance(mAccessToken, "SECONDARY", false, false, factorId), false);
            else
                openFragment(AuthenticationDeviceNameFragment.newInstance(mAccessToken, "PRIMARY", false, false, factorId), false);
        }
    }


    /**
     * Callers of this method get RESULT_OK however the flow ended, including Maybe Later and a
     * cancel in the SMS flow.
     */
    public void finishMfaActivity() {
        if (!(mActivity == null || mActivity.isFinishing())) {
            Util.hideProgressDialog();
        }
        setResult(RESULT_OK);
        finish();
    }


    //Finishing the pairing with the chosen nickname
    @Override
    public void onUpdatedNickname(String nickname) {
        //Nickname is only sent for non-sms verification.
        if (!isMfaSms) {
            // Replays the finish request stored by finishPairing's PUSH success, now with the
            // nickname. The nickname fragment is found by tag to show failures.
            cam.finishPairingFactorCAMMfaUsingOneCloud(mAccessToken,
                    1,
                    mfaType,
                    mfaData,
                    mfaRole,
                    preferenceManager.getEmail(),
                    nickname,
                    new RestController.MethodsCallback<MfaResponse>() {
                        @Override
                        public void failure(final Throwable throwable) {
                            actionContinue.setEnabled(true);
                            if (!(mActivity == null || mActivity.isFinishing())) {
                                Util.hideProgressDialog();
                            }
                            showError(Util.NetworkErrorHandler(mActivity, throwable));
                            try {
                                final AuthenticationDeviceNameFragment fragmentById = (AuthenticationDeviceNameFragment) getSupportFragmentManager().findFragmentByTag("AuthenticationDeviceNameFragment");
                                if (fragmentById != null) {
                                    fragmentById.updateView(Util.NetworkErrorHandler(mActivity, throwable));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void success(final MfaResponse response) {
                            // As in finishPairing, the returned token is saved and reloaded before
                            // the response code is checked.
                            AccessTokenUtilsKt.saveFullyBakedAccessTokenFromMfaResponse(response, MultiFactorAuthentication.this);
                            mAccessToken = AccessTokenUtilsKt.getAccessToken(MultiFactorAuthentication.this);
                            Util.handleResponseCodeParsing(mActivity, response, new handleResponseParsingListener() {
                                @Override
                                public void onSuccess() {
                                    finishMfaActivity();
                                }

                                @Override
                                public void onFailure(String error) {
                                    actionContinue.setEnabled(true);
                                    if (!(mActivity == null || mActivity.isFinishing())) {
                                        Util.hideProgressDialog();
                                    }
                                    try {
                                        final AuthenticationDeviceNameFragment fragmentById = (AuthenticationDeviceNameFragment) getSupportFragmentManager().findFragmentByTag("AuthenticationDeviceNameFragment");
                                        if (fragmentById != null) {
                                            if (error != null && !error.isEmpty()) {
                                                // The verification-method error counts as done and
                                                // closes the screen. Other errors are shown in the
                                                // nickname fragment, and empty errors are ignored.
                                                if (error.equalsIgnoreCase(getResources().getString(R.string.cam_error_verification_method))) {
                                                    finishMfaActivity();
                                                } else {
                                                    fragmentById.updateView(error);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void error(final String message) {
                            actionContinue.setEnabled(true);
                            Util.hideProgressDialog();
                            showError(getResources().getString(R.string.cam_anonymous_error));
                            try {
                                final AuthenticationDeviceNameFragment fragmentById = (AuthenticationDeviceNameFragment) getSupportFragmentManager().findFragmentByTag("AuthenticationDeviceNameFragment");
                                if (fragmentById != null) {
                                    fragmentById.updateView(getResources().getString(R.string.cam_anonymous_error));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // In the SMS flow no nickname request is sent, and the screen closes at once.
            finishMfaActivity();
        }
    }

    public void callUpdateFactors() {
        cam.updateMfaFactorsFromLogin(MultiFactorAuthentication.this, true, null);
    }

    /**
     * Runs deferred fragment removals once the state can be changed again. Both flags are cleared
     * every time, so each deferral is acted on at most once.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(mReturningWithResult && devicePairingFactor != null){
            try {
                getSupportFragmentManager().beginTransaction().remove(devicePairingFactor).commit();
                Util.hideProgressDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mReturningFromSMSVerification) {
            try {
                final Fragment fragment = getSupportFragmentManager().findFragmentByTag("VerifyIdentityFragment");
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        mReturningWithResult = false;
        mReturningFromSMSVerification = false;
    }

    @Override
    public void onDeviceNotTrusted(Boolean ok) {
        // True goes through the cancel path of finishDevicePairing (0 with an empty message). The
        // title and help icon are restored whenever a title exists.
        if (ok) {
            finishDevicePairing(0, "");
        }
        if (activityTitle != null) {
            setActionBarTitle(activityTitle, false);
            initKbActionBarIconListener();
        }
    }

    @Override
    public void onTwoStepVerificationInfoOk(Boolean ok) {

    }

    @Override
    public void initKbActionBarIconListener() {
        // Requires the action bar's custom view to contain cam_two_step_help. The click opens the
        // info page only with a network, hiding the keyboard first.
        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar != null) {
            ImageView kBIconView = (ImageView) mActionBar.getCustomView().findViewById(R.id.cam_two_step_help);
            kBIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.isNetworkAvailable(MultiFactorAuthentication.this)) {
                        if (getCurrentFocus() != null) {
                            Util.hideSoftKeyboard(MultiFactorAuthentication.this, getCurrentFocus().getWindowToken(), 0);
                        }
                        onKbClickSuccess();
                    } else {
                        onKbClickError();
                    }
                }
            });
            kBIconView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onKbClickSuccess() {
        // The info page is opened and the title changed. onBackPressed restores the original title
        // when the page is left.
        TwoStepVerificationInfoFragment fragment = TwoStepVerificationInfoFragment.newInstance(mSelectedCountry);
        openFragment(fragment, true);
        setActionBarTitle(getResources().getString(R.string.cam_title_two_step_verfication), true);
    }

    @Override
    public void onKbClickError() {
        showError(getResources().getString(R.string.cam_error_server_not_responding));
    }

    /**
     * If the Fragment does not need KB Int icon then we should call this method
     * to hide KB Int icon from Action bar.
     */
    @Override
    public void hideKbActionBarIcon() {
        // The same custom view lookup as initKbActionBarIconListener is used, but the icon is only
        // hidden; its click listener stays attached.
        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar != null) {
            ImageView kBIconView = (ImageView) mActionBar.getCustomView().findViewById(R.id.cam_two_step_help);
            kBIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Both messages and errors appear as a snackbar on the binding root. showError uses the same
     * call.
     */
    private void showMessage(String message) {
        showInSnackbar(binding.getRoot(), message);
    }

    private void showError(String error) {
        showInSnackbar(binding.getRoot(), error);
    }

}
