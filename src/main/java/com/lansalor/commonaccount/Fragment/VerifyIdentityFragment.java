/*
 * Runs the one-time-code step of two-step verification for an SMS or EMAIL factor. It shows where
 * the code was sent, counts down the code's lifetime, lets the user resend the code and submits
 * the entered code. Every request branches on isReturningUser: a returning user goes through
 * CommonAccountManager's 2FA start and finish calls keyed by mFactorId, and a new user goes
 * through the pairing start and finish calls keyed by mFactorType and mFactorData. The code the
 * server returns on each successful resend replaces mFactorPairingCode, and the finish call sends
 * it back with the typed OTP. Results reach the host activity through OnVerifyIdentityListener,
 * which onAttach requires the host to implement. While a request is in flight the buttons are
 * disabled and a progress dialog is shown, and each callback path restores what applies to it.
 */
package com.lansalor.commonaccount.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.Activity.MFASettingsActivity;
import com.lansalor.commonaccount.Activity.MultiFactorAuthentication;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Model.Mfa.MfaResponse;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.VerifyIdentityApiErrorListener;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.pinentry.PinEntryEditText;
import com.lansalor.commonaccount.pinentry.PinEntryUtilsKt;
import com.lansalor.commonaccount.singleton.PreferenceManager;
import com.lansalor.commonaccount.util.AttrUtil;
import com.lansalor.commonaccount.util.CamRefreshUtilsKt;
import com.lansalor.commonaccount.util.SpannableColorAndStyleString;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;
import com.lansalor.commonaccount.util.otp.OtpValidator;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import syvania.PingID;

/**
 * Implements VerifyIdentityApiErrorListener so that an MFASettingsActivity or
 * MultiFactorAuthentication host can push API errors into this screen once setApiErrorListener has
 * registered it; a LoginActivity host gets no such registration.
 */
public class VerifyIdentityFragment extends CamBaseFragment implements VerifyIdentityApiErrorListener {

    /**
     * Argument keys written by newInstance and read back in onCreate. Both sides must use these
     * same constants, or onCreate reads null strings and false flags.
     */
    private static final String ACCESS_TOKEN_BUNDLE_KEY = "ACCESS_TOKEN";
    /**
     * The CODE argument seeds mFactorPairingCode, the value later sent to the finish calls, not a
     * code typed by the user.
     */
    private static final String CODE_BUNDLE_KEY = "CODE";
    private static final String FACTOR_TYPE_BUNDLE_KEY = "FACTOR_TYPE";
    private static final String FACTOR_DATA_BUNDLE_KEY = "FACTOR_DATA";
    private static final String FACTOR_ID_BUNDLE_KEY = "FACTOR_ID";
    private static final String IS_RETURNING_USER_BUNDLE_KEY = "IS_RETURNING_USER";
    private static final String HIDE_STEPS_BUNDLE_KEY = "HIDE_STEPS";

    private String mAccessToken;
    private String mFactorType;
    private String mFactorData;
    private String mFactorId;
    /**
     * Starts as the CODE argument and is replaced when a resend succeeds: by the factor auth code
     * for a returning user, or by the factor pairing code for a new user. verifyTask sends
     * whatever value is current, so a verify after a resend uses the newest code.
     */
    private String mFactorPairingCode;

    private PinEntryEditText pinView;
    private TextView pinViewError;
    private Button actionVerify;
    private Button actionResendOtp;
    private Button actionTryAnotherMethod;

    /**
     * Set in onAttach from the host context and cleared in onDetach; onVerifyIdentitySuccess skips
     * the callback while it is null.
     */
    private OnVerifyIdentityListener mListener;
    /**
     * Captured in onCreateView and used by network callbacks and onDestroy, which can run at a
     * point where getActivity() already returns null.
     */
    private Activity mActivity;
    private PreferenceManager preferenceManager;
    /**
     * Filled from getBoolean in onCreate. True selects the 2FA path and false the pairing path in
     * both resendOtpTask and verifyTask; it also picks titles, labels and icons in onCreateView.
     */
    private Boolean isReturningUser;

    /**
     * Tick period in milliseconds, so onTick refreshes the timer text once per second.
     */
    private final long COUNTDOWN_INTERVAL = 1000;
    /**
     * Holds the code as typed when Verify was pressed with a valid pin; the finish calls in
     * verifyTask read this copy rather than the live pin field.
     */
    private String OTP = "";

    private TextView timer;
    private boolean hideSteps;

    private RelativeLayout timerLayout;
    /**
     * Lifetime of a sent code in milliseconds, taken from CommonAccountManager. When that value is
     * 0 it becomes 2*60*1000 = 120000 ms, which the timer shows as 02:00.
     */
    private long otpExpireTime;
    private OtpCountDownTimer otpCountDownTimer;
    /**
     * Set in onCreate and consumed by the first onCreateView, so only the first view of this
     * instance starts the countdown; a later view built for the same instance hides the timer
     * instead.
     */
    private boolean autoStartTimer = false;
    private ImageView cam_nav_bar_step;
    private ImageView deviceIcon;

    /**
     * Packs every input into the arguments bundle so that onCreate can rebuild the state when the
     * system recreates the fragment. putBoolean takes primitive booleans, so isReturningUser and
     * hideSteps are unboxed here and must not be null.
     */
    public static VerifyIdentityFragment newInstance(String access_token, String code, String factorType, String factorData, String factorId, Boolean isReturningUser,
                                                     Boolean hideSteps) {
        VerifyIdentityFragment fragment = new VerifyIdentityFragment();
        Bundle args = new Bundle();
        args.putString(ACCESS_TOKEN_BUNDLE_KEY, access_token);
        args.putString(CODE_BUNDLE_KEY, code);
        args.putString(FACTOR_TYPE_BUNDLE_KEY, factorType);
        args.putString(FACTOR_DATA_BUNDLE_KEY, factorData);
        args.putString(FACTOR_ID_BUNDLE_KEY, factorId);
        args.putBoolean(IS_RETURNING_USER_BUNDLE_KEY, isReturningUser);
        args.putBoolean(HIDE_STEPS_BUNDLE_KEY, hideSteps);
        fragment.setArguments(args);
        return fragment;
    }

    public VerifyIdentityFragment() {
        // Required empty public constructor
    }

    /**
     * Reads the arguments, then builds the countdown timer without starting it; onCreateView
     * starts it after seeing autoStartTimer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAccessToken = getArguments().getString(ACCESS_TOKEN_BUNDLE_KEY);
            mFactorPairingCode = getArguments().getString(CODE_BUNDLE_KEY);
            mFactorType = getArguments().getString(FACTOR_TYPE_BUNDLE_KEY);
            mFactorData = getArguments().getString(FACTOR_DATA_BUNDLE_KEY);
            mFactorId = getArguments().getString(FACTOR_ID_BUNDLE_KEY);
            isReturningUser = getArguments().getBoolean(IS_RETURNING_USER_BUNDLE_KEY);
            // getBoolean returns false for an absent key, so missing flags read as a new user with
            // steps not hidden.
            hideSteps = getArguments().getBoolean(HIDE_STEPS_BUNDLE_KEY);
        }

        otpExpireTime = CommonAccountManager.getInstance().getOtpExpireTime();
        // Zero means no lifetime was configured, so the two-minute default applies; any other
        // value is used as given.
        if(otpExpireTime == 0)
            otpExpireTime = 2*60*1000;
        // CountDownTimer fixes its duration at construction, so every restart through
        // resetOtpTimer runs for this same otpExpireTime.
        otpCountDownTimer = new OtpCountDownTimer(otpExpireTime, COUNTDOWN_INTERVAL);
        autoStartTimer = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cam_fragment_verify_identity, container, false);
        mActivity = getActivity();
        cam_nav_bar_step = view.findViewById(R.id.cam_nav_bar_step);
        deviceIcon = view.findViewById(R.id.cam_2fa_device_icon);
        pinView = view.findViewById(R.id.pinView);

        // Hands two alternative setups to executeDistinctUXBlocks. The first clears the pin
        // background and hides the step bar only when hideSteps is true; the second applies the
        // themed pin-entry background and hides the step bar in every case. Both return null
        // because the callee expects value-returning functions.
        CamRefreshUtilsKt.executeDistinctUXBlocks(() -> {
                    pinView.setPinBackground(null);
                    if (hideSteps) cam_nav_bar_step.setVisibility(View.GONE);
                    return null;
                },
                () -> {
                    pinView.setPinBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cam_background_pin_entry, getContext().getTheme()));
                    cam_nav_bar_step.setVisibility(View.GONE);
                    return null;
                });

        // Keeps the Verify button in step with the pin, enabled only while the typed code passes
        // isPinValidated. The watcher reads actionVerify and pinViewError, which are assigned
        // further down in this method, so it relies on no text change arriving before then.
        pinView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A code that has just become valid closes the soft keyboard; getCurrentFocus can
                // be null, hence the extra check before reading its window token.
                if (isPinValidated()) {
                    if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                        Util.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
                actionVerify.setEnabled(isPinValidated());
                // Any edit that leaves the pin incomplete also hides an earlier inline error set
                // by setOTPError.
                if (!isPinValidated()) {
                    pinViewError.setVisibility(View.GONE);
                }

            }
        });
        // Focuses the pin field and raises the keyboard as soon as the view is built.
        pinView.requestFocus();
        if (getActivity() != null) {
            Util.showKeyboard(getActivity());
        }
        pinViewError = view.findViewById(R.id.pinview_error);
        timerLayout = view.findViewById(R.id.timer_layout);
        // CountDownTimer.start posts its first tick to the main thread's message queue, so the
        // timer view found a few lines below is assigned before onTick first runs.
        if (autoStartTimer) {
            autoStartTimer = false;
            timerLayout.setVisibility(View.VISIBLE);
            otpCountDownTimer.start();
        } else {
            timerLayout.setVisibility(View.GONE);
            // Cancelling is harmless when no countdown is running; it keeps a rebuilt view from
            // showing a timer this instance will not drive.
            otpCountDownTimer.cancel();
        }
        timer = view.findViewById(R.id.timer);

        final TextView para1Text = view.findViewById(R.id.verify_identity_para1);
        final TextView titleText = view.findViewById(R.id.title_verify_identity);

        actionTryAnotherMethod = view.findViewById(R.id.action_try_another_method);
        // Registers this fragment as the host class's API error listener; onDestroyView undoes it
        // with setApiErrorListener(false).
        setApiErrorListener(true);
        // Leaves this screen without verifying by reporting isVerified false with no response to
        // the host, but only when the network is up; offline it shows the server-not-responding
        // error instead.
        actionTryAnotherMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                    pinViewError.setVisibility(View.GONE);
                    onVerifyIdentitySuccess(false, null);
                    if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                        Util.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                } else {
                    if (getActivity() != null)
                        showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                }

            }
        });
        actionResendOtp = view.findViewById(R.id.action_resend_otp);
        actionResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inline error is cleared first, even when the resend then stops for lack of
                // network.
                pinViewError.setVisibility(View.GONE);
                if (getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                    resendOtpTask();
                } else {
                    if (getActivity() != null)
                        showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                }
            }
        });

        // Secondary text color from the theme, used to highlight the masked number or the email
        // address inside the instruction text.
        Integer textColorInt = AttrUtil.getColorFromAttr(getContext(), R.attr.cam_text_secondary_color);

        TypedValue typedValue = new TypedValue();
        // mFactorType must be non-null here. It is compared ignoring case, and a type other than
        // SMS or EMAIL leaves the layout's default texts and icon in place.
        if (mFactorType.equalsIgnoreCase("SMS")) {
            // The phone number is masked before display, and the same masked string is passed as
            // the span target, so the highlight matches the text put into the message.
            String hideMobileNumber = Util.getMobileNumberHide(mFactorData);
            // The SMS and EMAIL branches share one format string and differ only in the inserted
            // target.
            String message = mActivity.getResources().getString(R.string.cam_ae65dac986819120ef92365958c715d9d, hideMobileNumber);
            para1Text.setText(new SpannableColorAndStyleString(message, hideMobileNumber, textColorInt, true));
            actionResendOtp.setText(mActivity.getResources().getString(R.string.cam_a4b34b61d02b0e269dde2bf0bc85454d5));
            // A new user, who is pairing a factor, gets a different title and resend label, no
            // try-another option and the device icon from the theme.
            if (!isReturningUser) {
                titleText.setText(getActivity().getResources().getString(R.string.cam_ae425124c3b0987f8585b8ccb17b21aaa));
                actionResendOtp.setText(mActivity.getResources().getString(R.string.cam_action_resend_message));
                actionTryAnotherMethod.setVisibility(View.GONE);
                if (getContext() != null) {
                    // resolveAttribute with resolveRefs true yields the drawable resource id that
                    // the current theme assigns to the attribute.
                    getContext().getTheme().resolveAttribute(R.attr.cam_2fa_device_icon, typedValue, true);
                    deviceIcon.setImageResource(typedValue.resourceId);
                }
            }
        }
        // Email addresses are shown unmasked. Returning users may switch method; new users may
        // not.
        if (mFactorType.equalsIgnoreCase("EMAIL")) {
            String message = mActivity.getResources().getString(R.string.cam_ae65dac986819120ef92365958c715d9d, mFactorData);
            para1Text.setText(new SpannableColorAndStyleString(message, mFactorData, textColorInt, true));
            actionResendOtp.setText(mActivity.getResources().getString(R.string.cam_action_resend_email_message));
            actionTryAnotherMethod.setVisibility(View.VISIBLE);
            if (!isReturningUser) {
                titleText.setText(getActivity().getResources().getString(R.string.cam_acd1a69d634fd3592ca7ba4beff96a30e));
                actionTryAnotherMethod.setVisibility(View.GONE);
                if (getContext() != null) {
                    getContext().getTheme().resolveAttribute(R.attr.cam_2fa_email_envelope_icon, typedValue, true);
                    deviceIcon.setImageResource(typedValue.resourceId);
                }
            }
        }
        actionVerify = view.findViewById(R.id.action_verify);
        // Verify starts disabled until the watcher sees a valid pin.
        actionVerify.setEnabled(false);

        // Online, Verify disables itself, clears the inline error and starts the check. Offline,
        // it shows an error, re-enables itself only if the pin is still valid and closes the
        // keyboard.
        actionVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                    // Disabling first stops a second tap from sending the same code again while
                    // the request is pending.
                    actionVerify.setEnabled(false);
                    pinViewError.setVisibility(View.GONE);
                    if (isPinValidated()) {
                        // OTP is captured only from a valid pin; attemptVerifyTask checks validity
                        // again, so an invalid pin stops at an error message.
                        OTP = Objects.requireNonNull(pinView.getText()).toString();
                    }
                    attemptVerifyTask();
                } else {
                    if (getActivity() != null) {
                        showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                        if (isPinValidated()) {
                            actionVerify.setEnabled(true);
                        }
                        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                            Util.hideSoftKeyboard(getContext(), getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }

            }
        });
        preferenceManager = PreferenceManager.getInstance(getActivity());
        return view;
    }

    /**
     * True only when the view exists, has text and PinEntryUtilsKt.isPinValid accepts that text
     * under a fresh OtpValidator. Each call reads the live field, so the result changes as the
     * user types or after resetPinEntryFields clears it.
     */
    private boolean isPinValidated() {
        if (pinView != null && pinView.getText() != null && PinEntryUtilsKt.isPinValid(pinView.getText().toString(), new OtpValidator())) {
            return true;
        }

        return false;
    }

    /**
     * Re-enables resend and try-another, which verifyTask disabled, then passes the outcome, the
     * factor type and data and the initial access token to the host. With no listener attached,
     * the outcome is dropped.
     */
    private void onVerifyIdentitySuccess(Boolean verifyMFA, OneCloudResponse response) {
        actionResendOtp.setEnabled(true);
        actionTryAnotherMethod.setEnabled(true);
        if (mListener != null) {
            mListener.onVerifyIdentity(verifyMFA, response, mFactorType, mFactorData, mAccessToken);
        }
    }

    /**
     * Hides the keyboard, printing and ignoring any exception so that the check below still runs.
     * An incomplete pin shows the missing-fields error; otherwise verifyTask sends the request.
     */
    private void attemptVerifyTask() {
        try {
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                Util.hideSoftKeyboard(mActivity, getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // showError needs resources from the activity, hence the getActivity() check.
        if (getActivity() != null && !isPinValidated()) {
            showError(getActivity().getResources().getString(R.string.cam_missing_OTP_fields));
        } else {
            verifyTask();
        }
    }

    /**
     * Lets the host end a pending request from outside: it hides the progress dialog unless the
     * activity is finishing, and shows message unless it is empty. message must be non-null
     * because isEmpty is called on it.
     */
    public void updateView(String message) {
        if (getActivity() != null) {
            if (mActivity != null && !mActivity.isFinishing()) {
                Util.hideProgressDialog();
            }
            if (!message.isEmpty()) {
                showError(message);
            }
        }
    }

    /**
     * Requests a new code. Verify and resend are disabled and the pin fields are cleared before
     * sending, so a code typed for the old request cannot be submitted. Failure paths re-enable
     * resend, but Verify only if the pin is valid, which right after the reset it is not unless
     * the user has typed again.
     */
    private void resendOtpTask() {
        actionVerify.setEnabled(false);
        Util.showProgressDialog(getActivity(), "", false);
        actionResendOtp.setEnabled(false);
        pinView.resetPinEntryFields();
        // Returning users restart the 2FA challenge for mFactorId; new users restart pairing for
        // mFactorType and mFactorData.
        if (isReturningUser) {
            try {
                if (Util.isNetworkAvailable(mActivity)) {
                    // Sends the access token, the factor id and a freshly generated device
                    // payload. The callback reports a transport failure through failure, a parsed
                    // reply through success, or an error string through error.
                    CommonAccountManager.getInstance().start2FAauthMfaUsingOneCloud(mAccessToken, mFactorId, PingID.getInstance().generatePayload(), new RestController.MethodsCallback<MfaResponse>() {
                        @Override
                        public void failure(Throwable error) {
                            // Transport failure: the dialog is hidden, the buttons are restored
                            // and Util.NetworkErrorHandler turns the Throwable into a message.
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            // Views are touched only while the fragment is still attached; a late
                            // callback after detach only hides the dialog.
                            if (getActivity() != null) {
                                if (isPinValidated()) {
                                    actionVerify.setEnabled(true);
                                }
                                actionResendOtp.setEnabled(true);
                                showError(Util.NetworkErrorHandler(mActivity, error));
                            }
                        }

                        @Override
                        public void success(MfaResponse mfaResponse) {
                            // Resend is re-enabled before parsing. handleResponseCodeParsing then
                            // reports the reply through onFailure with a message or through
                            // onSuccess.
                            actionResendOtp.setEnabled(true);
                            Util.handleResponseCodeParsing(mActivity, mfaResponse, new handleResponseParsingListener() {
                                @Override
                                public void onFailure(String message) {
                                    if (getActivity() != null) {
                                        if (isPinValidated()) {
                                            actionVerify.setEnabled(true);
                                        }
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Util.hideProgressDialog();
                                        }
                                        actionResendOtp.setEnabled(true);
                                        // An empty message restores the controls and stops without
                                        // any dialog or text.
                                        if (message.isEmpty()) return;
                                        // Branches are chosen by comparing the message with string
                                        // resources, ignoring case, so the server text and the
                                        // resource text must agree for a branch to fire.
                                        if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_app_uninstalled))) {
                                            showAppUninstalledAlertPopUp();
                                        } else if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_authentication_already_passed))) {
                                            if (getActivity() != null) {
                                                // Assumes the host is LoginActivity; any other host
                                                // would throw a ClassCastException here. An
                                                // already-passed authentication finishes login if
                                                // the factor exists, and otherwise starts pairing,
                                                // once the factor list has arrived.
                                                ((LoginActivity) getActivity()).isFactorAlreadyPresent(mAccessToken, mFactorId);
                                            }
                                        } else {
                                            showError(message);
                                        }
                                    }

                                }

                                @Override
                                public void onSuccess() {
                                    // A new code was sent: the countdown restarts from the full
                                    // lifetime and is shown again, and the factor auth code from
                                    // the reply replaces mFactorPairingCode for the next verify.
                                    resetOtpTimer();
                                    timerLayout.setVisibility(View.VISIBLE);
                                    if (isPinValidated()) {
                                        actionVerify.setEnabled(true);
                                    }

                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                    // Each level is null-checked, so a reply without a code keeps
                                    // the previous mFactorPairingCode.
                                    if (mfaResponse != null && mfaResponse.getData() != null && mfaResponse.getData().getFactorAuthCode() != null) {
                                        mFactorPairingCode = mfaResponse.getData().getFactorAuthCode();
                                    }
                                }
                            });


                        }

                        @Override
                        public void error(String errorMessage) {
                            if (getActivity() != null) {
                                if (isPinValidated()) {
                                    actionVerify.setEnabled(true);
                                }
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                                actionResendOtp.setEnabled(true);
                                showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                            }

                        }
                    });
                } else {
                    // Offline: nothing is sent, and the screen is restored at once with the
                    // server-not-responding message.
                    if (getActivity() != null) {
                        if (isPinValidated()) {
                            actionVerify.setEnabled(true);
                        }
                        actionResendOtp.setEnabled(true);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while starting the request, including one from payload
                // generation, restores the screen with the generic error.
                if (getActivity() != null) {
                    if (isPinValidated()) {
                        actionVerify.setEnabled(true);
                    }
                    actionResendOtp.setEnabled(true);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Util.hideProgressDialog();
                        showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                    }
                }
                e.printStackTrace();
            }
        } else {

            try {
                // Pairing resend sends the access token plus the raw factor type and data, without
                // a device payload.
                CommonAccountManager.getInstance().startPairingFactorMfaUsingOneCloud(mAccessToken, mFactorType, mFactorData, new RestController.MethodsCallback<MfaResponse>() {
                    @Override
                    public void failure(Throwable error) {
                        if (getActivity() != null) {
                            if (isPinValidated()) {
                                actionVerify.setEnabled(true);
                            }
                            actionResendOtp.setEnabled(true);
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            showError(Util.NetworkErrorHandler(mActivity, error));
                        }
                    }

                    @Override
                    public void success(MfaResponse mfaResponse) {
                        actionResendOtp.setEnabled(true);
                        Util.handleResponseCodeParsing(mActivity, mfaResponse, new handleResponseParsingListener() {
                            @Override
                            public void onFailure(String message) {
                                if (getActivity() != null) {
                                    // Reaching the factor limit opens a dialog whose OK button
                                    // finishes login through LoginActivity.
                                    if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_maximum_allowed_factors_has_been_reached))) {
                                        showAlertPopUp();
                                    } else if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_error_verification_method))) {
                                        showError(getActivity().getResources().getString(R.string.cam_error_verification_method));
                                        onVerifyIdentitySuccess(true, null);
                                    } else {
                                        if (isPinValidated()) {
                                            actionVerify.setEnabled(true);
                                        }
                                        actionResendOtp.setEnabled(true);
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Util.hideProgressDialog();
                                        }
                                        // An empty message restores the controls without showing
                                        // any text.
                                        if (message.isEmpty()) return;
                                        showError(message);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess() {
                                // Same as the 2FA success, except that the pairing code from the
                                // reply replaces mFactorPairingCode; Verify waits for the watcher
                                // because the pin was cleared before sending.
                                resetOtpTimer();
                                timerLayout.setVisibility(View.VISIBLE);
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                                if (mfaResponse != null && mfaResponse.getData() != null && mfaResponse.getData().getFactorPairingCode() != null) {
                                    mFactorPairingCode = mfaResponse.getData().getFactorPairingCode();
                                }
                            }
                        });
                    }

                    @Override
                    public void error(String errorMessage) {
                        if (getActivity() != null) {
                            if (isPinValidated()) {
                                actionVerify.setEnabled(true);
                            }
                            actionResendOtp.setEnabled(true);
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                        }
                    }

                });
            } catch (Exception e) {
                // An exception while starting the pairing request restores the buttons and the
                // dialog without showing an error.
                if (getActivity() != null) {
                    if (isPinValidated()) {
                        actionVerify.setEnabled(true);
                    }
                    if (mActivity != null && !mActivity.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    actionResendOtp.setEnabled(true);
                }
                e.printStackTrace();
            }


        }

    }


    /**
     * Submits OTP together with mFactorPairingCode. The progress dialog and disabled buttons stay
     * until a callback restores them. Most failure paths re-enable resend and try-another, and
     * Verify only while the pin is still valid; some outcomes hand control to a dialog or to the
     * host instead.
     */
    private void verifyTask() {
        if (getActivity() != null) {
            Util.showProgressDialog(getActivity(), "", false);
        }
        actionResendOtp.setEnabled(false);
        actionTryAnotherMethod.setEnabled(false);
        actionVerify.setEnabled(false);

        if (isReturningUser) {
            try {
                // The device payload is updated with the IS_TRUSTED selection. It is sent for SMS
                // and replaced by null for EMAIL, compared with equals, so only the exact string
                // EMAIL sends no payload.
                String verifyMfaInfo = PingID.getInstance().updateExistingPayloadWithUserSelection("IS_TRUSTED", null);
                String payload = mFactorType.equals("EMAIL") ? null : verifyMfaInfo;
                // This call takes the access token from AccessTokenUtilsKt for this activity
                // rather than mAccessToken, together with OTP, the payload and the latest factor
                // code.
                CommonAccountManager.getInstance().finish2FAauthMfaUsingOneCloud(AccessTokenUtilsKt.getAccessToken(mActivity), OTP, payload, mFactorPairingCode, new RestController.MethodsCallback<OneCloudResponse>() {
                    @Override
                    public void failure(Throwable error) {
                        if (getActivity() != null) {
                            actionResendOtp.setEnabled(true);
                            actionTryAnotherMethod.setEnabled(true);
                            if (isPinValidated()) {
                                actionVerify.setEnabled(true);
                            }
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            showError(Util.NetworkErrorHandler(mActivity, error));
                        }
                    }

                    @Override
                    public void success(OneCloudResponse oneCloudResponse) {
                        Util.handleResponseCodeParsing(mActivity, oneCloudResponse, new handleResponseParsingListener() {
                            @Override
                            public void onFailure(String message) {
                                if (getActivity() != null) {
                                    // An empty message restores the controls and the dialog
                                    // quietly.
                                    if (message.isEmpty()) {
                                        actionResendOtp.setEnabled(true);
                                        actionTryAnotherMethod.setEnabled(true);
                                        if (isPinValidated()) {
                                            actionVerify.setEnabled(true);
                                        }
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Util.hideProgressDialog();
                                        }
                                        return;
                                    }
                                    // An already-passed authentication is handed to LoginActivity;
                                    // this branch restores no buttons and leaves the dialog to
                                    // that call.
                                    if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_authentication_already_passed))) {
                                        if (getActivity() != null) {
                                            ((LoginActivity) getActivity()).isFactorAlreadyPresent(mAccessToken, mFactorId);
                                        }
                                    } else if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_error_authentication_failed))) {
                                        // A failed authentication re-enables only resend and opens
                                        // the retry dialog, whose two buttons restore the other
                                        // controls and close the progress dialog.
                                        actionResendOtp.setEnabled(true);
                                        showRetrySMSDialog();
                                    } else if (message.equalsIgnoreCase("Maximum allowed factors has been reached")) {
                                        showAlertPopUp();
                                    } else {
                                        actionResendOtp.setEnabled(true);
                                        actionTryAnotherMethod.setEnabled(true);
                                        if (isPinValidated()) {
                                            actionVerify.setEnabled(true);
                                        }
                                        // An invalid code is shown inline under the pin, matched
                                        // exactly and case-sensitively; expired-code and other
                                        // messages go through showError.
                                        if (message.equals(getActivity().getResources().getString(R.string.cam_invalid_otp)))
                                            setOTPError(getActivity().getResources().getString(R.string.cam_invalid_otp));
                                        else if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_expired_otp))) {
                                            showError(getActivity().getResources().getString(R.string.cam_expired_otp));
                                        } else {
                                            showError(message);
                                        }
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Util.hideProgressDialog();
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onSuccess() {
                                // Verified: the countdown stops, so its onFinish cannot raise an
                                // expiry alert later, and the host receives the server reply.
                                if (otpCountDownTimer != null) otpCountDownTimer.cancel();
                                timerLayout.setVisibility(View.GONE);
                                onVerifyIdentitySuccess(true, oneCloudResponse);
                            }
                        });

                    }

                    @Override
                    public void error(String errorMessage) {
                        // The error string is replaced by the generic anonymous error, after the
                        // dialog is hidden and the buttons are restored.
                        if (mActivity != null && !mActivity.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        if (getActivity() != null) {
                            actionResendOtp.setEnabled(true);
                            actionTryAnotherMethod.setEnabled(true);
                            if (isPinValidated()) {
                                actionVerify.setEnabled(true);
                            }
                            showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions from building the payload or starting the request restore the screen
                // with the generic error.
                if (getActivity() != null) {
                    actionResendOtp.setEnabled(true);
                    actionTryAnotherMethod.setEnabled(true);
                    if (isPinValidated()) {
                        actionVerify.setEnabled(true);
                    }
                    showError(mActivity.getResources().getString(R.string.cam_anonymous_error));
                }
                if (mActivity != null && !mActivity.isFinishing()) {
                    Util.hideProgressDialog();
                }
                e.printStackTrace();
            }
        } else {
            try {
                // The new-user finish pairs the factor using the initial mAccessToken, OTP and the
                // latest pairing code.
                CommonAccountManager.getInstance().finishPairingFactorMfaUsingOneCloud(mAccessToken, OTP, mFactorPairingCode, new RestController.MethodsCallback<MfaResponse>() {
                    @Override
                    public void failure(Throwable error) {
                        if (getActivity() != null) {
                            actionResendOtp.setEnabled(true);
                            actionTryAnotherMethod.setEnabled(true);
                            if (isPinValidated()) {
                                actionVerify.setEnabled(true);
                            }
                            showError(Util.NetworkErrorHandler(mActivity, error));
                        }
                        if (mActivity != null && !mActivity.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                    }

                    @Override
                    public void success(MfaResponse mfaResponse) {
                        // Resend and try-another come back as soon as any parsed reply arrives,
                        // before its outcome is known.
                        if (getActivity() != null) {
                            actionResendOtp.setEnabled(true);
                            actionTryAnotherMethod.setEnabled(true);
                        }

                        Util.handleResponseCodeParsing(mActivity, mfaResponse, new handleResponseParsingListener() {
                            @Override
                            public void onFailure(String message) {
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                                if (isPinValidated()) {
                                    actionVerify.setEnabled(true);
                                }
                                if (getActivity() != null) {
                                    if (message.isEmpty()) return;
                                    // Hitting the code-attempt limit shows the server's message in
                                    // a dialog whose OK clears the pin.
                                    if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_otp_limit_reached))) {
                                        actionResendOtp.setEnabled(true);
                                        showOtpLimitExceedPopup(message);
                                    } else if (message.equals(getActivity().getResources().getString(R.string.cam_invalid_otp))) {
                                        setOTPError(getActivity().getResources().getString(R.string.cam_invalid_otp));
                                    } else if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_expired_otp))) {
                                        // An expired code clears the pin fields, so a fresh code
                                        // must be typed after a resend.
                                        pinView.resetPinEntryFields();
                                        showError(message);
                                    } else {
                                        showError(message);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess() {
                                // Pairing succeeded: the host is told isVerified true with no
                                // response object.
                                onVerifyIdentitySuccess(true, null);
                            }

                        });
                    }

                    @Override
                    public void error(String errorMessage) {
                        if (mActivity != null && !mActivity.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        if (getActivity() != null) {
                            showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                            if (isPinValidated()) {
                                actionVerify.setEnabled(true);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    Util.hideProgressDialog();
                }
                if (getActivity() != null) {
                    actionResendOtp.setEnabled(true);
                    actionTryAnotherMethod.setEnabled(true);
                    if (isPinValidated()) {
                        actionVerify.setEnabled(true);
                    }
                    if (getActivity() != null)
                        showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * The host activity must implement OnVerifyIdentityListener; otherwise attaching fails with a
     * RuntimeException that names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVerifyIdentityListener) {
            mListener = (OnVerifyIdentityListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnVerifyIdentityListener");
        }
    }

    @Override
    public void onDetach() {
        // Drops the listener and stops the countdown. The timer is then set to null, which
        // resetOtpTimer checks before restarting.
        super.onDetach();
        mListener = null;
        otpCountDownTimer.cancel();
        otpCountDownTimer = null;
    }

    /**
     * Implemented by the host. isVerified is false only when the user picked another method and
     * true in every other report. oneCloudResponse is non-null only from the returning-user finish
     * success.
     */
    public interface OnVerifyIdentityListener {
        void onVerifyIdentity(Boolean isVerified, OneCloudResponse oneCloudResponse, String mFactorType, String mFactorData, String mAccessToken);
    }

    /**
     * Non-cancelable factor-limit alert; OK closes it and calls loginFinish(true) on the
     * LoginActivity host.
     */
    private void showAlertPopUp() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getResources().getString(R.string.cam_max_limit_reach_popup_up_msg))
                    .setTitle(getActivity().getResources().getString(R.string.cam_unable_to_add))
                    .setCancelable(false)
                    .setPositiveButton(getActivity().getResources().getString(R.string.cam_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            ((LoginActivity) getActivity()).loginFinish(true);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            Util.setDialogButtonTextColor(alert.getButton(AlertDialog.BUTTON_POSITIVE), mActivity);
        } else {
            Util.showToast(getActivity(), "----Activity is null----");
        }
    }

    /**
     * Restores the host's action bar after this screen goes away, with the host type choosing the
     * call. For MFASettingsActivity it looks at the fragment now in fragment_container:
     * DevicePairingFragment gets the add-device title with back disabled, and anything else gets
     * the two-step title with back enabled. Exceptions there are printed and ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null) {
            if (mActivity instanceof LoginActivity) {
                ((LoginActivity) mActivity).updateActionBar();
            } else if (mActivity instanceof MultiFactorAuthentication) {
                ((MultiFactorAuthentication) mActivity).setActionBarTitle(null, true);
            } else if (mActivity instanceof MFASettingsActivity) {
                try {
                    Fragment fragment = ((MFASettingsActivity) mActivity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                    if (fragment instanceof DevicePairingFragment) {
                        ((MFASettingsActivity) mActivity).setActionBarTitle(mActivity.getResources().getString(R.string.cam_add_device_title));
                        ((MFASettingsActivity) mActivity).setActionBarBackEnabled(false);
                    } else {
                        ((MFASettingsActivity) mActivity).setActionBarTitle(mActivity.getResources().getString(R.string.cam_title_two_step_verfication));
                        ((MFASettingsActivity) mActivity).setActionBarBackEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the listener registration while the view is gone, because OnVerifyIdentityApiError
     * touches view fields; the next onCreateView registers it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setApiErrorListener(false);
    }

    /**
     * Sets the host's title and shows its action bar on every resume. For a LoginActivity host,
     * the in-layout step bar is hidden once the action bar exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mActivity instanceof LoginActivity) {
                ((LoginActivity) mActivity).setActionBarTitle(mActivity.getResources().getString(R.string.cam_login), true);
                if (((LoginActivity) mActivity).getSupportActionBar() != null) {
                    ((LoginActivity) mActivity).getSupportActionBar().show();
                    cam_nav_bar_step.setVisibility(View.GONE);
                }
            } else if (mActivity instanceof MultiFactorAuthentication) {
                ((MultiFactorAuthentication) mActivity).setActionBarTitle(mActivity.getResources().getString(R.string.cam_title_add_sms_verification), true);
                if (((MultiFactorAuthentication) mActivity).getSupportActionBar() != null) {
                    ((MultiFactorAuthentication) mActivity).getSupportActionBar().show();
                }
            }
        }
    }

    /**
     * Shown when the server reports the app uninstalled. OK asks a LoginActivity or
     * MultiFactorAuthentication host to refresh its factors; any other host only sees the dialog
     * close.
     */
    private void showAppUninstalledAlertPopUp() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getResources().getString(R.string.cam_app_uninstalled))
                    .setTitle(getActivity().getResources().getString(R.string.cam_unable_to_login))
                    .setCancelable(false)
                    .setPositiveButton(getActivity().getResources().getString(R.string.cam_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (getActivity() != null && getActivity() instanceof LoginActivity) {
                                ((LoginActivity) getActivity()).callUpdateFactors();
                            } else if (getActivity() != null && getActivity() instanceof MultiFactorAuthentication) {
                                ((MultiFactorAuthentication) getActivity()).callUpdateFactors();
                            }
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            Util.setDialogButtonTextColor(alert.getButton(AlertDialog.BUTTON_POSITIVE), mActivity);
        }
    }

    /**
     * Offered after a failed authentication. Both buttons re-enable the controls and hide the
     * progress dialog. The resend button then runs resendOtpTask, which shows its own dialog and
     * disables the controls again, while OK clears the pin instead.
     */
    private void showRetrySMSDialog() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.cam_two_many_attempts).setTitle(R.string.cam_limit_reached)
                    .setCancelable(false)
                    .setPositiveButton(R.string.cam_resend_sms, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            actionResendOtp.setEnabled(true);
                            actionTryAnotherMethod.setEnabled(true);
                            if (isPinValidated()) {
                                actionVerify.setEnabled(true);
                            }
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            resendOtpTask();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getActivity().getResources().getString(R.string.cam_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            actionResendOtp.setEnabled(true);
                            actionTryAnotherMethod.setEnabled(true);
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            if (isPinValidated()) {
                                actionVerify.setEnabled(true);
                            }

                            pinView.resetPinEntryFields();
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // AlertDialog buttons exist only once the dialog is shown, so the styling comes after
            // alert.show().
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            Util.setDialogButtonTextColor(alert.getButton(AlertDialog.BUTTON_POSITIVE), mActivity);
            Util.setDialogButtonTextColor(alert.getButton(AlertDialog.BUTTON_NEGATIVE), mActivity);
        }
    }

    /**
     * Displays the server's limit message unchanged; OK clears the pin fields.
     */
    private void showOtpLimitExceedPopup(String message) {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getActivity().getResources().getString(R.string.cam_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            pinView.resetPinEntryFields();
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            Util.setDialogButtonTextColor(alert.getButton(AlertDialog.BUTTON_POSITIVE), mActivity);
        }
    }

    /**
     * Called by an MFASettingsActivity or MultiFactorAuthentication host through the listener
     * registered in onCreateView. errMsg must be non-null; an empty one only re-enables Verify.
     */
    @Override
    public void OnVerifyIdentityApiError(String errMsg) {
        if (getActivity() != null) {
            if (isPinValidated()) {
                actionVerify.setEnabled(true);
            }
            if (!errMsg.isEmpty()) showError(errMsg);
        }
    }

    /**
     * Registration goes through a static setter on the host class, so it is per class rather than
     * per activity instance, and hosts of other types are left alone.
     */
    private void setApiErrorListener(boolean enabled) {
        if (getActivity() != null) {
            if (enabled) {
                if (getActivity() instanceof MFASettingsActivity) {
                    MFASettingsActivity.setVerifyIdentityApiErrorListener(this);
                } else if (getActivity() instanceof MultiFactorAuthentication) {
                    MultiFactorAuthentication.setVerifyIdentityApiErrorListener(this);
                }
            } else {
                if (getActivity() instanceof MFASettingsActivity) {
                    MFASettingsActivity.setVerifyIdentityApiErrorListener(null);
                } else if (getActivity() instanceof MultiFactorAuthentication) {
                    MultiFactorAuthentication.setVerifyIdentityApiErrorListener(null);
                }
            }
        }
    }

    /**
     * Marks the pin as wrong and shows errorMessage under it; the text watcher hides the message
     * on the next edit that leaves the pin incomplete.
     */
    public void setOTPError(String errorMessage) {
        if (getActivity() != null) {
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                Util.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken(), 0);
            }
            pinView.setError(true);
            pinViewError.setText(errorMessage);
            pinViewError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expiry alert shown by the timer; OK only closes it, leaving the resend to the user.
     */
    private void showCodeExpireAlertPopUp() {
        if (getActivity() != null) {
            FragmentActivity activity = getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getString(R.string.cam_expired_otp)).setTitle(getString(R.string.cam_unable_to_login))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.cam_ok), (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
            Util.setDialogButtonTextColor(alert.getButton(AlertDialog.BUTTON_POSITIVE), mActivity);

        }
    }

    /**
     * Cancel then start runs the count again from the full otpExpireTime. For example, with 40 s
     * left on the 120000 ms default, the display jumps back to 02:00. Does nothing after onDetach
     * has cleared the timer.
     */
    private void resetOtpTimer() {
        if (otpCountDownTimer == null) return;
        otpCountDownTimer.cancel();
        otpCountDownTimer.start();
    }


    @SuppressWarnings("deprecation")
    private class OtpCountDownTimer extends CountDownTimer {
        public OtpCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            timer.setText("00:00");
            timerLayout.setVisibility(View.GONE);
            showError(getString(R.string.cam_Maximum_permitted_time_for_authentication_has_lapsed));
            // isVisible is false when the fragment is hidden, detached or without a visible view,
            // so the alert and keyboard work are skipped then.
            if (getActivity() != null && isVisible()) {
                if (getActivity().getCurrentFocus() != null) {
                    Util.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                pinView.setError(true);
                showCodeExpireAlertPopUp();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the remaining time as mm:ss in the device locale. For example, 95000 ms
            // gives 1 minute and 95 % 60 = 35 seconds, so 01:35. Minutes are also taken modulo 60,
            // so 3660000 ms shows 01:00.
            String text = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
            timer.setText(text);
        }
    }
}
