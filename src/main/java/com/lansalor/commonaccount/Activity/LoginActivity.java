package com.lansalor.commonaccount.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lansalor.commonaccount.AlertDialogClickEvents;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Fragment.AccessDeniedFragment;
import com.lansalor.commonaccount.Fragment.AccountCreatedFragment;
import com.lansalor.commonaccount.Fragment.AuthenticationDeviceNameFragment;
import com.lansalor.commonaccount.Fragment.DeviceNotRecognizedFragment;
import com.lansalor.commonaccount.Fragment.DeviceNotTrustedFragment;
import com.lansalor.commonaccount.Fragment.DevicePairingFragment;
import com.lansalor.commonaccount.Fragment.MfaReminderFragment;
import com.lansalor.commonaccount.Fragment.TryAnotherMethodFragment;
import com.lansalor.commonaccount.Fragment.TwoStepVerificationFragment;
import com.lansalor.commonaccount.Fragment.VerifyEmailFragment;
import com.lansalor.commonaccount.Fragment.VerifyIdentityFragment;
import com.lansalor.commonaccount.Model.Mfa.Item;
import com.lansalor.commonaccount.Model.Mfa.MfaResponse;
import com.lansalor.commonaccount.Model.OneCloud.Data;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.Model.SelfResettingInt;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.databinding.CamActivityLoginBinding;
import com.lansalor.commonaccount.di.CamSdkModule;
import com.lansalor.commonaccount.factors.FactorsUtilsKt;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.presentation.accountprofile.AccountProfileActivity;
import com.lansalor.commonaccount.presentation.extensions.snackbar.SnackbarExtensionsKt;
import com.lansalor.commonaccount.singleton.MfaFactorsSingleton;
import com.lansalor.commonaccount.singleton.PingIDSdkManager;
import com.lansalor.commonaccount.util.AttrUtil;
import com.lansalor.commonaccount.util.CamRefreshUtilsKt;
import com.lansalor.commonaccount.util.Constants;
import com.lansalor.commonaccount.util.FingerprintDialog.FingerprintAuthenticationDialogFragment;
import com.lansalor.commonaccount.util.FingerprintDialog.FingerprintModule;
import com.lansalor.commonaccount.util.MfaEnforcementInteractor;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;
import com.lansalor.logger.ArloLog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import syvania.PIDUserSelectionObject;
import syvania.PingID;

/**
 * Implements one listener per hosted step fragment, so each screen in fragment_container can hand
 * its outcome back and the activity decides the next step. PushNotificationRetryStateProvider is
 * the one interface here that is read rather than called back: the resend flag it exposes is set
 * by onResendPushNotificationRequested and cleared by clearResendPushNotification.
 */
public class LoginActivity extends BaseActivity implements VerifyEmailFragment.OnEmailVerifiedListener,
        TwoStepVerificationFragment.OnTwoStepVerificationEnabledListener,
        AccountCreatedFragment.OnAccountCreatedListener,
        DeviceNotRecognizedFragment.OnDeviceNotRecognizedListener,
        VerifyIdentityFragment.OnVerifyIdentityListener,
        TryAnotherMethodFragment.OnTryAnotherMethodListener,
        AccessDeniedFragment.OnAccessDeniedHandler,
        DevicePairingFragment.OnDevicePairedListener,
        AuthenticationDeviceNameFragment.UpdateNickNameListener,
        MfaReminderFragment.OnVerificationEnabledListener,
        DeviceNotTrustedFragment.OnDeviceNotTrustedListener, DeviceNotRecognizedFragment.PushNotificationRetryStateProvider {

    /**
     * Key looked up in the saved-instance Bundle in onCreate. The parameter of onEmailVerified has
     * the same name and shadows this constant inside that method.
     */
    private static final String Email = "email";
    /**
     * Tap counts reported to cam.developerMenuTapCount by the logo gesture detector: five is
     * reported when the single-tap counter reaches exactly five, and two is reported directly on
     * any double tap.
     */
    private static final int QUINTUPLE_TAP_COUNT = 5;
    private static final int DOUBLE_TAP_COUNT = 2;
    /**
     * Tag for the fingerprint dialog added in doFingerprintAuth. That dialog goes through
     * getFragmentManager(), the framework manager, not the support manager that holds the step
     * fragments, so the support back-stack counts used in onResume and onBackPressed do not
     * include it.
     */
    private static final String DIALOG_FRAGMENT_TAG = "FingerPrintFragment";
    /**
     * Tag looked up on the framework FragmentManager in updateDeniedTimeStamp; when a fragment
     * with this tag is present, that method returns without opening the MFA screen. onResume
     * checks the same string literal before reopening the fingerprint dialog.
     */
    private final String DIALOG_MFA_FRAGMENT_TAG = "MFAReminderFragment";
    // Activity Reference.
    private Activity mActivity;
    /* UI references. */
    private EditText mEmailView;
    private Button mLoginButton;
    private Button mForgotPasswordButton;
    private Button mLogOutButton;
    private EditText mPasswordView;
    private LinearLayout mLayoutForLogo;
    private TextInputLayout mEmailInputLayout, mPasswordInputLayout;
    // Fingerprint reference
    private FingerprintManager mFingerprintManager;
    /**
     * Assigned in onCreate only when fingerprint hardware is detected; while it is null,
     * doFingerprintAuth skips the lock-screen check and goes on to the enrolment check.
     */
    private KeyguardManager mKeyguardManager;
    /**
     * Fingerprint dialog built once in onCreate when cam.getTouchIdEnabled() is true.
     * doFingerprintAuth adds or removes it, and its cancel and enter-password callbacks clear
     * toShowFingerprintDialog so onResume stops reopening it.
     */
    private FingerprintAuthenticationDialogFragment mFragment;
    /**
     * Interprets touches on the logo area, wired up in initViews, as a hidden developer-menu
     * gesture. Returning true from onDown and from the tap callbacks keeps the detector receiving
     * the whole gesture, so both single and double taps can be recognised from the same stream of
     * events.
     */
    private final GestureDetector mGestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
        // Counts single taps for the five-tap gesture; only increment and getValue are used here,
        // and when the count falls back to zero is decided inside SelfResettingInt.
        private SelfResettingInt selfResettingInt = new SelfResettingInt(0);

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap reports DOUBLE_TAP_COUNT straight away instead of adding to the
            // single-tap counter, so the two gestures are reported separately.
            cam.developerMenuTapCount(DOUBLE_TAP_COUNT);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            selfResettingInt.increment();
            // Fires only on an exact match, so the fifth tap reports five and a sixth reports
            // nothing unless the counter has reset meanwhile. Example: taps one to four only
            // increment; tap five calls developerMenuTapCount(5).
            if (selfResettingInt.getValue() == QUINTUPLE_TAP_COUNT) {
                cam.developerMenuTapCount(selfResettingInt.getValue());
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector ignores the rest of a gesture when onDown returns false, so this
            // true is what lets onSingleTapUp and onDoubleTap run at all.
            return true;
        }
    });
    /**
     * Created in onCreate only when touch ID is enabled; the icon and button handlers test it for
     * null before reading the key password.
     */
    private FingerprintModule fingerprintModule;
    /**
     * True when the email field shows the fingerprint icon. onCreate installs the icon's touch
     * listener only when this is true at the end of setup, and updateLoginView can switch it on
     * again.
     */
    private boolean isFingerPrintEnabled = false;
    /**
     * Set when a factor fetch or an email-verification step starts; onBackPressed resets the form
     * through updateLoginView while it is set and then clears it.
     */
    private Boolean isAccountVerificationInProgress = false;
    // OC response holder of /login API
    private OneCloudResponse oneCloudResponse = null, ocValidateAccessTokenResponse = null;
    /**
     * Factor list kept after a fetch: the first section produced by Util.addSectionFactors in the
     * MFA flow and in isFactorAlreadyPresent, or the unsectioned item list in
     * updateDeniedTimeStampIfNoFactorIsPresent.
     */
    private ArrayList<Item> factorsList = null;
    /**
     * Read once from preferences in onCreate and not refreshed afterwards, although several
     * callbacks write a new soft-logout value to preferences. It selects the soft-logout layout
     * and, for MFA-enabled accounts, lets an unexpired token skip the factor challenge.
     */
    private boolean isSoftLogout;
    /**
     * When set, a completed login also opens AccountProfileActivity with NEW_TASK, CLEAR_TOP and
     * REORDER_TO_FRONT, and the flag is reset first so the profile opens once.
     */
    private boolean isOpenAccMangement = false;
    /**
     * Result of detectMFATimeStampReminderStatus; it starts true and keeps whatever the previous
     * call left, because combinations that match none of that method's branches do not assign it.
     */
    private boolean mfaReminderOn = true;
    /**
     * Payload generated at the start of detectTrustedAndPrimary; it is sent with trusted, SMS and
     * EMAIL challenges, while PUSH primary and default factors are started with null. It keeps its
     * previous value if generatePayload throws.
     */
    private String payload;
    /**
     * Email recorded by a typed login or a fingerprint login and written out with
     * Util.saveUserDetails after successful steps; the soft-logout stored-credential login does
     * not set it.
     */
    private String userEmail = "";
    /**
     * Holds the KEY_FINGERPRINT_FAILED intent extra or NO_FINGERPRINT_EVENT. CANCEL_BUTTON_CLICKED
     * and ENTER_PASSWORD_CLICKED mark a screen reopened after the fingerprint dialog was
     * dismissed; they pick the reopened layouts, change what the login button does and decide
     * whether the fingerprint icon appears.
     */
    private String fingerprintEvents;
    /**
     * True while a fingerprint-driven login fills the fields; the focus listeners skip their
     * blank-field errors while it is set. Cleared at the start of each UserLoginTask and in
     * onResume.
     */
    private boolean isFingePrintAuthenticated = false;
    /**
     * Tells onResume to reopen the fingerprint flow, for example after the user returns from the
     * security settings screen opened by the lock-screen alert. Set whenever a fingerprint dialog
     * or alert is shown and cleared when the user cancels, chooses manual entry or authenticates.
     */
    private boolean toShowFingerprintDialog = false;
    /**
     * Fragment that was in fragment_container when a pairing or validation call started; the
     * callbacks use this snapshot, not a fresh lookup, to choose which screen receives the error
     * text.
     */
    private Fragment fragment = null;
    /**
     * Set when login completes while CommonAccountManager reports the app in the background;
     * onPostResume then clears activities and fires onLoginSuccess once the activity is visible
     * again.
     */
    private boolean isAppInBackground = false;
    /**
     * Last lock-screen or enrolment alert; doFingerprintAuth dismisses it before adding the real
     * fingerprint dialog so the alert does not stay on top.
     */
    private AlertDialog fingerprintAlertDialog = null;
    /**
     * Read by askForPairing: true shows DevicePairingFragment, false goes straight to loginFinish.
     * startPairingFactorMfa sets it from its isHeadlessupdate argument, true for a visible
     * pairing.
     */
    private boolean toShowDevicePairingFragment = true;
    /**
     * Makes onResume fill the stored email after a password change only the first time, so later
     * resumes keep whatever the user typed.
     */
    private boolean isEmailEntered = false;
    private CamActivityLoginBinding binding;
    /**
     * Resend flag exposed to DeviceNotRecognizedFragment through
     * PushNotificationRetryStateProvider; set when the user asks to resend from the access-denied
     * screen and cleared by clearResendPushNotification.
     */
    private boolean resendPushNotificationRequest = false;
    /**
     * PUSH factor id saved by finishPairing; startPairingFactorMfa passes it to askForNickName
     * when a pairing request is rejected with the verification-method error.
     */
    private String factorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (mEmailView != null) {
                mEmailView.setText(savedInstanceState.getString(Email));
            }
        }
        // mActivity stays non-null from here on; the callbacks test it together with isFinishing()
        // before hiding the progress dialog.
        mActivity = this;

        // The binding root is the view that showError anchors its snackbars to, so it must be set
        // before any error can be shown.
        binding = CamActivityLoginBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // Soft-logout state is read before initViews, which uses it to choose between the re-login
        // layout and the full form.
        isSoftLogout = preferenceManager.getSoftLogout();

        //Get the value of fingerprintEvents from cancelButton & enterPassoword Cases
        Intent intent = getIntent();
        // Extra sent when this screen is relaunched after the fingerprint dialog was dismissed; a
        // missing extra becomes NO_FINGERPRINT_EVENT so the many equals tests below have a value
        // to compare.
        if (intent.hasExtra("KEY_FINGERPRINT_FAILED")) {
            fingerprintEvents = intent.getStringExtra("KEY_FINGERPRINT_FAILED");
        } else {
            fingerprintEvents = "NO_FINGERPRINT_EVENT";
        }

        // initViews has to run after fingerprintEvents is set, because it picks the layout from
        // that value, and before the fingerprint block below, which changes mEmailView's
        // drawables.
        initViews();
        // Two alternative UI blocks go to CamRefreshUtilsKt.executeDistinctUXBlocks: the first
        // gives the email field focus and the second does nothing.
        CamRefreshUtilsKt.executeDistinctUXBlocks(()->{
            mEmailView.requestFocus();
            return null;
        } ,()->null);

        /**
         * Checking is this from event login from  other device
         */
        isLoginFromOtherDevice();
        // Fingerprint setup runs only when the host enables touch ID; otherwise the icon is
        // cleared and the device is stored as not fingerprint-compatible, a flag that
        // updateLoginView, UserLoginTask and loginFinishAfterNonMFA read later.
        if (cam.getTouchIdEnabled()) {
            //Fingerprint
            mFragment = FingerprintAuthenticationDialogFragment.newInstance(true, false, false, new FingerprintAuthenticationDialogFragment.cancelButtonCallback() {
                @Override
                public void onCancelClicked() {
                    toShowFingerprintDialog = false;
                    // From a plain soft-logout screen, cancelling asks cam to show the login UI
                    // again with CANCEL_BUTTON_CLICKED, the same string this activity reads from
                    // KEY_FINGERPRINT_FAILED. On a screen already reopened after a fingerprint
                    // event it only clears the flag, so the user stays on the current form.
                    if (isSoftLogout && !fingerprintEvents.equals("CANCEL_BUTTON_CLICKED") && !fingerprintEvents.equals("ENTER_PASSWORD_CLICKED")) {
                        cam.showLoginUiAfterFingerprintFailed("CANCEL_BUTTON_CLICKED");
                    }
                }

                @Override
                public void onEnterPasswordClicked() {
                    toShowFingerprintDialog = false;
                    // Same test as the cancel callback; on a reopened screen the user chose to
                    // type, so focus moves to the password field and the keyboard is opened.
                    if (isSoftLogout && !fingerprintEvents.equals("CANCEL_BUTTON_CLICKED") && !fingerprintEvents.equals("ENTER_PASSWORD_CLICKED")) {
                        cam.showLoginUiAfterFingerprintFailed("ENTER_PASSWORD_CLICKED");
                    } else {
                        mPasswordView.requestFocus();

                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                // SHOW_FORCED opens the soft keyboard without waiting for the user
                                // to tap the field; any failure is only logged.
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            });

            //Fingerprint code
            fingerprintModule = new FingerprintModule(this);
            // The module supplies the FingerprintManager and KeyguardManager and holds the
            // encrypted key password that the icon and button handlers test.
            mFingerprintManager = fingerprintModule.providesFingerprintManager();

            // Without the USE_FINGERPRINT permission onCreate returns here, before
            // isFingerPrintEnabled can become true, so no icon listener is installed.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // A null manager leaves isFingerPrintEnabled false and the stored compatibility flag
            // unchanged.
            if (mFingerprintManager != null) {
                if (mFingerprintManager.isHardwareDetected()) {
                    mKeyguardManager = fingerprintModule.providesKeyguardManager();
                    // The icon appears only on the two reopened screens and only when the user
                    // allowed fingerprint login; on the first-time form the field stays plain.
                    // Compatibility is saved as true whenever hardware exists, which lets a later
                    // manual login encrypt the password.
                    if (preferenceManager.getAllowFingerprint() && (fingerprintEvents.equals("ENTER_PASSWORD_CLICKED") || fingerprintEvents.equals("CANCEL_BUTTON_CLICKED"))) {
                        isFingerPrintEnabled = true;
                        mEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cam_sso_usefingerprint, 0);
                    } else {
                        isFingerPrintEnabled = false;
                        mEmailView.setCompoundDrawables(null, null, null, null);
                    }

                    preferenceManager.setDeviceFingerprintCompatibility(true);
                } else {
                    // No hardware: clear the icon and record the device as incompatible, so no
                    // encryption is attempted after login.
                    isFingerPrintEnabled = false;
                    mEmailView.setCompoundDrawables(null, null, null, null);
                    preferenceManager.setDeviceFingerprintCompatibility(false);
                }
            }
        } else {
            isFingerPrintEnabled = false;
            mEmailView.setCompoundDrawables(null, null, null, null);
            preferenceManager.setDeviceFingerprintCompatibility(false);
        }
        if (isFingerPrintEnabled) {
            // The listener reacts only to ACTION_UP; other actions return false so the email field
            // keeps its normal touch handling.
            mEmailView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A release whose raw x lies within the end drawable's width of the view's
                        // right edge counts as a tap on the fingerprint icon. Example: right edge
                        // 1000 and icon width 60 means an x of 940 or more triggers it. Index 2 is
                        // the end drawable set above.
                        if (event.getRawX() >= (mEmailView.getRight() - mEmailView.getCompoundDrawables()[2].getBounds().width())) {
                            // A non-empty key password shows a password was encrypted by an
                            // earlier manual login; without it there is nothing to decrypt, so the
                            // user is asked to log in manually first.
                            if (fingerprintModule != null && fingerprintModule.getKeyPassword() != null && !fingerprintModule.getKeyPassword().equalsIgnoreCase("")) {
                                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
                                mEmailView.setCursorVisible(false);
                                doFingerprintAuth();
                            } else {
                                showError(getString(R.string.cam_login_first_time_manually));
                            }
                            // Returning true consumes the release so the field does not also
                            // handle it as a tap on its text.
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Method for initiating views in Login screen
     */
    private void initViews() {
        // Two alternative containers: softLogoutLayout shows the stored email as plain text,
        // trueLoginLayout holds the editable email field; each branch below shows one and hides
        // the other.
        final LinearLayout mSoftLogoutLayout = findViewById(R.id.softLogoutLayout);
        final LinearLayout mTrueLoginLayout = findViewById(R.id.trueLoginLayout);
        final TextView emailTextView = findViewById(R.id.userEmail);
        // Set up the login form.
        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        // Keeps emoji out of the email field through Util.EMOJI_FILTER.
        mEmailView.setFilters(new InputFilter[]{Util.EMOJI_FILTER});

        mEmailView.setTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
        mEmailInputLayout = findViewById(R.id.email_input_layout);
        mPasswordInputLayout = findViewById(R.id.password_input_layout);
        mLoginButton = findViewById(R.id.action_sign_in);
        mLayoutForLogo = findViewById(R.id.layout_for_logo);
        final LinearLayout logoLayout = findViewById(R.id.logoLayout);
        mForgotPasswordButton = findViewById(R.id.action_forgot_password);
        mLogOutButton = findViewById(R.id.action_logout);
        // Four layouts are chosen in this order: reopened after a fingerprint cancel, reopened
        // after enter-password, soft logout, and the plain first-time form. The fingerprint events
        // are tested first, so a reopened screen uses them even when isSoftLogout is also true.
        if (fingerprintEvents.equalsIgnoreCase("CANCEL_BUTTON_CLICKED")) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            // The button label is also state: the click handler compares it with cam_action_log_in
            // to decide between a typed login and a re-login, so changing these labels changes
            // behaviour.
            mLoginButton.setText(R.string.cam_log_back_in);
            mTrueLoginLayout.setVisibility(View.VISIBLE);
            mSoftLogoutLayout.setVisibility(View.GONE);
            mForgotPasswordButton.setVisibility(View.VISIBLE);
            mLogOutButton.setVisibility(View.VISIBLE);
            mLayoutForLogo.setVisibility(View.VISIBLE);
            logoLayout.setVisibility(View.GONE);
            // The email is shown but locked, because the reopened screen re-authenticates the
            // stored account; onResume fills in the text.
            mEmailView.setFocusable(false);
            mEmailView.setFocusableInTouchMode(false);
            mEmailView.clearFocus();
            CamRefreshUtilsKt.executeDistinctUXBlocks(()->{
                mEmailView.setBackground(null);
                return null;
            } ,()->null);
        } else if (fingerprintEvents.equalsIgnoreCase("ENTER_PASSWORD_CLICKED")) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            mLoginButton.setText(getResources().getString(R.string.cam_log_back_in));
            mTrueLoginLayout.setVisibility(View.VISIBLE);
            mSoftLogoutLayout.setVisibility(View.GONE);
            mForgotPasswordButton.setVisibility(View.VISIBLE);
            mLogOutButton.setVisibility(View.VISIBLE);
            mLayoutForLogo.setVisibility(View.VISIBLE);
            logoLayout.setVisibility(View.GONE);
            // Focus goes to the password field and the window asks for the keyboard to stay
            // visible, since the email is locked on this screen.
            mPasswordView.requestFocus();
            mEmailView.clearFocus();
            mEmailView.setFocusable(false);
            mEmailView.setFocusableInTouchMode(false);

            CamRefreshUtilsKt.executeDistinctUXBlocks(()->{
                mEmailView.setBackground(null);
                return null;
            } ,()->null);


            try {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //for softLogout case
        else if (isSoftLogout) {
            // Soft logout without a fingerprint event shows the stored email as text and hides the
            // forgot-password button; the login button then starts fingerprint or re-submits
            // stored credentials.
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            mSoftLogoutLayout.setVisibility(View.VISIBLE);
            mTrueLoginLayout.setVisibility(View.GONE);
            mForgotPasswordButton.setVisibility(View.GONE);
            mLoginButton.setText(getResources().getString(R.string.cam_log_back_in));
            emailTextView.setText(preferenceManager.getEmail());
            mLogOutButton.setVisibility(View.VISIBLE);
            mLayoutForLogo.setVisibility(View.GONE);
            logoLayout.setVisibility(View.VISIBLE);
        } else {
            // First-time form: the fingerprint dialog is not to be reopened on resume, and the
            // email field is made editable and focusable again.
            toShowFingerprintDialog = false;
            // First block shows a titled action bar with back navigation, second hides the bar;
            // they are alternative action-bar treatments handed to CamRefreshUtilsKt.
            CamRefreshUtilsKt.executeDistinctUXBlocks(()->{
                setActionBarTitle(getResources().getString(R.string.cam_login), true);
                return null;
            } , ()->{
                if (getSupportActionBar() != null){
                    getSupportActionBar().hide();
                }
                return null;
            });
            mLoginButton.setText(getResources().getString(R.string.cam_action_log_in));
            mTrueLoginLayout.setVisibility(View.VISIBLE);
            mSoftLogoutLayout.setVisibility(View.GONE);
            mForgotPasswordButton.setVisibility(View.VISIBLE);
            mLogOutButton.setVisibility(View.GONE);
            mLayoutForLogo.setVisibility(View.VISIBLE);
            logoLayout.setVisibility(View.GONE);
            mEmailView.setEnabled(true);
            mEmailView.setFocusable(true);
            mEmailView.setFocusableInTouchMode(true);

        }

        // One button serves three screens, told apart by its label and by fingerprintEvents.
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log-in label belongs only to the first-time form, so the typed fields are
                // validated and submitted.
                if (mLoginButton.getText().toString().equals(getResources().getString(R.string.cam_action_log_in))) {
                    attemptLogin();
                } else if (!fingerprintEvents.equals("CANCEL_BUTTON_CLICKED") && !fingerprintEvents.equals("ENTER_PASSWORD_CLICKED")) {
                    // This branch is reached on a soft-logout screen without a fingerprint event.
                    // With a stored key it starts fingerprint; otherwise it re-sends the stored
                    // email and password with isLoginWithToken true, so bad credentials open the
                    // re-login dialog rather than marking fields.
                    if (isSoftLogout && mLoginButton.getText().toString().equals(getResources().getString(R.string.cam_log_back_in))) {
                        if (cam.getTouchIdEnabled() && cam.isFingerprintEnabled()) {
                            if (fingerprintModule != null && fingerprintModule.getKeyPassword() != null && !fingerprintModule.getKeyPassword().equalsIgnoreCase("")) {
                                doFingerprintAuth();
                            } else {
                                // Stored credentials come from preferences, saved by an earlier
                                // successful login in UserLoginTask.
                                UserLoginTask(preferenceManager.getEmail(), preferenceManager.getUserPassword(), true, true, true);
                            }
                        } else {
                            UserLoginTask(preferenceManager.getEmail(), preferenceManager.getUserPassword(), true, true, true);
                        }
                    }
                } else {
                    // On the two reopened screens an empty password means the user wants
                    // fingerprint, and a typed password goes through attemptLogin. If touch ID or
                    // fingerprint is off and the field is empty, the tap does nothing.
                    if (mPasswordView != null && mPasswordView.getText() != null && mPasswordView.getText().toString().isEmpty()) {
                        if (cam.getTouchIdEnabled() && cam.isFingerprintEnabled()) {
                            if (fingerprintModule != null && fingerprintModule.getKeyPassword() != null && !fingerprintModule.getKeyPassword().equalsIgnoreCase("")) {
                                doFingerprintAuth();
                            } else {
                                // No encrypted password exists yet, so the user is told a manual
                                // login is needed first.
                                showError(getString(R.string.cam_login_first_time_manually));
                            }
                        }
                    } else {
                        attemptLogin();
                    }

                }

            }
        });
        mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ForgotPasswordActivity.class);
                // REORDER_TO_FRONT brings an existing ForgotPasswordActivity forward instead of
                // stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Pre-fills the reset screen with whatever is in the email field, which may be
                // empty.
                intent.putExtra("EMAIL_CURRENT", mEmailView.getText().toString());
                // A RESULT_OK for this request code clears the password field in onActivityResult.
                startActivityForResult(intent, Constants.FORGOT_PASSWORD_REQUEST);
            }
        });
        mLogOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out is left to cam; this handler does not touch the activity's own
                // fields.
                cam.logout();
            }
        });

        // Get the Explore gesture detector from the activity.
        mLayoutForLogo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // pass the events to the gesture detector
                // a return value of true means the detector is handling it
                // a return value of false means the detector didn't
                // recognize the event
                return mGestureDetector.onTouchEvent(ev);
            }
        });

        // Input filters and focus validation are attached last, after the layout branch; the focus
        // listeners show blank or invalid errors when a field loses focus.
        Util.setFilters(mEmailView, mEmailInputLayout);
        Util.setPasswordFilters(mPasswordView, mPasswordInputLayout);
        setPasswordFocusListener(mPasswordView, mPasswordInputLayout);
        setEmailFocusListener(mEmailView, mEmailInputLayout);
    }

    /**
     * Enables or disables the login form views
     */
    private void enableDisableViews(Boolean status) {
        // Called with false before network requests and with true on error paths, so the form
        // cannot be resubmitted while a call is in flight.
        mEmailView.setEnabled(status);
        mPasswordView.setEnabled(status);
        mLoginButton.setEnabled(status);
        mForgotPasswordButton.setEnabled(status);
        mLogOutButton.setEnabled(status);
        // Re-enabling also clears the password, so any path that calls this with true throws away
        // what the user typed.
        if (status) {
            mForgotPasswordButton.setAlpha(1.0f);
            mLogOutButton.setAlpha(1.0f);
            clearPassword();
        } else {
            // Disabled text buttons are dimmed to 40% opacity; enabling restores full opacity.
            mForgotPasswordButton.setAlpha(0.4f);
            mLogOutButton.setAlpha(0.4f);
        }
    }

    /**
     * setting login view
     */
    private void updateLoginView() {
        // Resets the form after backing out of a verification step: errors are cleared, the
        // progress dialog is hidden, and the login label is restored on the first-time form.
        mEmailView.setError(null);
        mEmailInputLayout.setError(null);
        mPasswordView.setError(null);
        mPasswordInputLayout.setError(null);
        // isFinishing guards against touching the dialog once the activity is closing.
        if (mActivity != null && !this.isFinishing()) {
            Util.hideProgressDialog();
        }

        // Check fingerprint hardware and state and update logic
        if (preferenceManager.getAllowFingerprint() && preferenceManager.isDeviceFingerprintCompatible() && (fingerprintEvents.equals("ENTER_PASSWORD_CLICKED") || fingerprintEvents.equals("CANCEL_BUTTON_CLICKED"))) {
            // Turns the icon back on under the same conditions as onCreate, using the stored
            // compatibility flag instead of querying the hardware again.
            isFingerPrintEnabled = true;
            mEmailView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cam_sso_usefingerprint, 0);
        }

        // Restores the log-in label only on the first-time form, so the click handler goes back to
        // attemptLogin.
        if (!isSoftLogout && !fingerprintEvents.equals("CANCEL_BUTTON_CLICKED") && !fingerprintEvents.equals("ENTER_PASSWORD_CLICKED")) {
            mLayoutForLogo.setVisibility(View.VISIBLE);
            mLoginButton.setText(R.string.cam_action_log_in);
        }
    }

    @Override
    public void onEmailVerified(OneCloudResponse oneCloudResponse, String Email) {
        // Nothing happens unless the verification response marks the email confirmed; an
        // unconfirmed or null flag leaves the verification screen in place.
        if (oneCloudResponse.getData() != null && oneCloudResponse.getData().getEmailConfirmed() != null && oneCloudResponse.getData().getEmailConfirmed()) {
            if (oneCloudResponse.getData() != null) {
                // Stores the partial user info from the verification response before deciding
                // where to go.
                CamSdkModule.INSTANCE.getDependencies().getUserInfoRepository().saveHalfBakedUserInfo(oneCloudResponse.getData());
            }
            // The route depends on the original login response in this.oneCloudResponse, not the
            // verification response: mfa and authCompleted pick one of four routes, and if either
            // flag is null nothing happens.
            if (this.oneCloudResponse != null && this.oneCloudResponse.getData() != null && this.oneCloudResponse.getData().getMfa() != null && this.oneCloudResponse.getData().getAuthCompleted() != null) {
                if (this.oneCloudResponse.getData().getMfa() && this.oneCloudResponse.getData().getAuthCompleted()) {
                    // MFA on and auth completed: the login is already complete, so it finishes.
                    loginFinish(true);
                }
                // MFA Yes and AuthCompleted No
                else if ((this.oneCloudResponse.getData().getMfa()) && (!this.oneCloudResponse.getData().getAuthCompleted())) {
                    // MFA on but not completed: fetch factors and challenge one, passing the
                    // verification response.
                    callMFALoginFlow(oneCloudResponse);
                }
                // Mfa NO && AuthCompleted Yes
                else if ((!this.oneCloudResponse.getData().getMfa()) && (this.oneCloudResponse.getData().getAuthCompleted())) {
                    // MFA off but completed: a PENDING setup sends the user to the MFA setup
                    // screen; otherwise the reminder logic runs on the last token validation.
                    if (oneCloudResponse.getData().getMfaSetup() != null && oneCloudResponse.getData().getMfaSetup().equalsIgnoreCase("PENDING")) {
                        // A full token from the login response is stored only if none exists yet,
                        // so an earlier token is not overwritten.
                        if (TextUtils.isEmpty(AccessTokenUtilsKt.getAccessToken(this))) {
                            AccessTokenUtilsKt.saveFullyBakedAccessTokenFromOneCloudResponse(this.oneCloudResponse, this);
                        }
                        Intent intent = new Intent(getApplicationContext(), MultiFactorAuthentication.class);
                        intent.putExtra("EMAIL", mEmailView.getText().toString());
                        intent.putExtra("ACCESS_TOKEN", this.oneCloudResponse.getData().getToken());
                        intent.putExtra("HIDE_STEPS", true);
                        intent.putExtra("TITLE", getResources().getString(R.string.cam_title_activity_login));
                        intent.putExtra("OPEN_FROM_MFA_SETTINGS", true);
                        intent.putExtra("OPEN_FROM_LOGIN", true);
                        // The result comes back in onActivityResult under MFA_REQUEST; RESULT_OK
                        // records the reminder choice and finishes login.
                        startActivityForResult(intent, Constants.MFA_REQUEST);
                    } else {
                        // useLoginFinish true makes the reminder logic end in loginFinish rather
                        // than loginFinishAfterNonMFA.
                        detectMFATimeStampReminderStatus(ocValidateAccessTokenResponse, true);
                    }
                } else {
                    //Mfa No && AuthCompleted No
                    if (cam.getMultiFactorAuthEnabled()) {
                        // MFA off and not completed: offer two-step verification if the host
                        // allows MFA, else show the account-created screen.
                        openFragment(TwoStepVerificationFragment.newInstance(), false);
                    } else {
                        openFragment(AccountCreatedFragment.newInstance(null), false);
                    }
                }
            }
        }
    }

    @Override
    public void onTwoStepVerificationEnabled(Boolean Trusted) {
        // Declining two-step verification goes to the account-created screen; accepting opens MFA
        // setup with the login token, and its result arrives under MFA_REQUEST.
        if (!Trusted) {
            openFragment(AccountCreatedFragment.newInstance(null), false);
        } else {
            Intent intent = new Intent(this, MultiFactorAuthentication.class);
            intent.putExtra("EMAIL", mEmailView.getText().toString());
            intent.putExtra("ACCESS_TOKEN", this.oneCloudResponse.getData().getToken());
            intent.putExtra("HIDE_STEPS", true);
            intent.putExtra("TITLE", getResources().getString(R.string.cam_title_activity_login));
            startActivityForResult(intent, Constants.MFA_REQUEST);
        }

    }


    @Override
    public void onAccountCreated(Boolean loggedIn) {
        // Only a logged-in outcome finishes; false leaves the account-created screen showing.
        if (loggedIn) {
            loginFinish(true);
        }
    }

    @Override
    public void onDeviceNotRecognized(Boolean loggedIn, OneCloudResponse oneCloudResponse, String accessToken) {
        // Delegates to tryAnotherMfaMethod, which the try-another-method callback shares.
        tryAnotherMfaMethod(loggedIn, oneCloudResponse, accessToken);
    }


    /**
     * loggedIn true means the device was approved: the response becomes the current login
     * response, the soft-logout and password-changed flags are cleared, and the flow continues to
     * pairing or finish. false returns the user to the factor chooser.
     */
    private void tryAnotherMfaMethod(Boolean loggedIn, OneCloudResponse oneCloudResponse, String accessToken) {
        if (loggedIn) {
            this.oneCloudResponse = oneCloudResponse;
            preferenceManager.setSoftLogout(false);
            preferenceManager.setPasswordChanged(false);
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Pairing starts only when the approval came from DeviceNotRecognizedFragment and the
            // host supports push; from other screens a full token is stored and login finishes
            // immediately.
            if (fragment != null && fragment instanceof DeviceNotRecognizedFragment && CommonAccountManager.getInstance().hasPushNotificationSupport()) {
                if (Util.isNetworkAvailable(LoginActivity.this)) {
                    Util.showProgressDialog(LoginActivity.this, "", false);
                    // isHeadlessupdate false makes askForPairing show the pairing screen
                    // afterwards.
                    startPairingFactorMfa(null, false);
                } else {
                    if (mActivity != null && !this.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    showError(getResources().getString(R.string.cam_error_server_not_responding));
                    enableDisableViews(true);
                }
            } else {
                Util.showProgressDialog(LoginActivity.this, "", false);
                // The full token is saved here without first checking whether one is stored, and
                // loginFinish then validates it.
                AccessTokenUtilsKt.saveFullyBakedAccessTokenFromOneCloudResponse(this.oneCloudResponse, this);
                loginFinish(true);
            }
        } else {
            if (mActivity != null && !this.isFinishing()) {
                Util.hideProgressDialog();
            }
            // Prefers the token handed in by the fragment and falls back to the login response's
            // token; with neither, no screen opens.
            if (!TextUtils.isEmpty(accessToken)) {
                openFragment(TryAnotherMethodFragment.newInstance(accessToken), true);
            } else if (this.oneCloudResponse.getData() != null && this.oneCloudResponse.getData().getToken() != null) {
                openFragment(TryAnotherMethodFragment.newInstance(this.oneCloudResponse.getData().getToken()), true);
            }
        }

    }


    /**
     * Asks the backend to pair this device as a PUSH factor, sending the login token and a newly
     * generated payload, and hands the returned server payload to the PingID singleton.
     * isHeadlessupdate false records that the pairing screen should be shown; true keeps the
     * progress dialog and, when factors is non-null, registers an approve selection up front.
     */
    public void startPairingFactorMfa(ArrayList factors, boolean isHeadlessupdate) {
        try {
            // Snapshot of the current screen, used by the failure callbacks to choose where the
            // error text goes.
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (Util.isNetworkAvailable(mActivity)) {
                if (isHeadlessupdate) {
                    toShowDevicePairingFragment = false;
                } else {
                    toShowDevicePairingFragment = true;
                }
                // Without a login token no request is sent and this method returns without
                // changing the dialog or the views.
                if (this.oneCloudResponse != null && this.oneCloudResponse.getData() != null && this.oneCloudResponse.getData().getToken() != null) {
                    // The half-baked token and user details are stored before pairing; loginFinish
                    // keeps any stored token, so this is the one it later validates.
                    AccessTokenUtilsKt.saveHalfBakedAccessTokenFromOneCloudResponse(this.oneCloudResponse, this);
                    Util.saveUserDetails(userEmail);
                    CommonAccountManager.getInstance().startPairingFactorMfaUsingOneCloud(this.oneCloudResponse.getData().getToken(), "PUSH", PingID.getInstance().generatePayload(), new RestController.MethodsCallback<MfaResponse>() {
                        @Override
                        public void failure(Throwable e) {
                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                Util.hideProgressDialog();
                            }

                            // Network failure: shown as a snackbar and also passed to the
                            // verify-identity or pairing screen if one was current.
                            showError(Util.NetworkErrorHandler(mActivity, e));

                            if (fragment != null) {
                                if (fragment instanceof VerifyIdentityFragment) {
                                    VerifyIdentityFragment verifyIdentityFragment = ((VerifyIdentityFragment) fragment);
                                    verifyIdentityFragment.OnVerifyIdentityApiError(Util.NetworkErrorHandler(mActivity, e));
                                }

                                if (fragment instanceof DevicePairingFragment) {
                                    ((DevicePairingFragment) fragment).updateView(Util.NetworkErrorHandler(mActivity, e));
                                }
                            }
                        }

                        @Override
                        public void success(MfaResponse generalResponse) {
                            // A headless update leaves the progress dialog as it is; a visible
                            // pairing hides it here.
                            if (!isHeadlessupdate) {
                                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                            }

                            if (generalResponse.getMeta() != null && generalResponse.getMeta().getCode() != null) {
                                // Only SUCCESS_CODE with a server payload reaches the SDK calls;
                                // any exception they raise is logged and the flow stops there.
                                if (generalResponse.getMeta().getCode().equals(Constants.SUCCESS_CODE)) {
                                    try {
                                        if (generalResponse.getData() != null && generalResponse.getData().getServerPayload() != null) {
                                            PingID.getInstance().setServerPayload(generalResponse.getData().getServerPayload(), null, null);

                                            if (isHeadlessupdate) {
                                                if (factors != null) {
                                                    // PRIMARY trust when factors contains the primary
                                                    // level's name, TRUSTED otherwise. Example: a list
                                                    // holding that name selects PIDTrustLevelPrimary; an
                                                    // empty list selects PIDTrustLevelTrusted.
                                                    PingID.PIDTrustLevel trustLevel = factors.contains(PingID.PIDTrustLevel.PIDTrustLevelPrimary.getName())
                                                            ? PingID.PIDTrustLevel.PIDTrustLevelPrimary
                                                            : PingID.PIDTrustLevel.PIDTrustLevelTrusted;
                                                    // An approve action at the chosen trust level is
                                                    // registered with setUserSelection.
                                                    PIDUserSelectionObject object = new PIDUserSelectionObject();
                                                    object.setPidActionType(PingID.PIDActionType.PIDActionTypeApprove);
                                                    object.setPidTrustLevel(trustLevel);
                                                    PingID.getInstance().setUserSelection(object);
                                                }
                                            }

                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                } else if (generalResponse.getMeta().getCode().equals(Constants.ERROR_CODE_400)) {
                                    // Reaching the maximum number of factors is not fatal: a popup
                                    // explains it and its OK button continues to loginFinish.
                                    if (generalResponse.getMeta().getMessage() != null && generalResponse.getMeta().getMessage().equalsIgnoreCase("Maximum allowed factors has been reached")) {
                                        showAlertPopUp();
                                    } else if (generalResponse.getMeta().getMessage() != null && generalResponse.getMeta().getMessage().equalsIgnoreCase("Maximum allowed factors has been reached")) {
                                        openFragment(DevicePairingFragment.newInstance(2, "", null, false), false);
                                    } else {
                                        try {
                                            // Error codes with a localised string are shown on the
                                            // verification screen if it is open; codes without a
                                            // string are not shown there.
                                            VerifyIdentityFragment fragment = (VerifyIdentityFragment) getSupportFragmentManager().findFragmentByTag("VerifyIdentityFragment");
                                            if (fragment != null) {
                                                if (generalResponse.getMeta().getError() != null) {
                                                    String errorCode = generalResponse.getMeta().getError().toString();
                                                    if (!(Util.getLocalizedErrorString(mActivity, errorCode) == null ||
                                                            Util.getLocalizedErrorString(mActivity, errorCode).isEmpty())) {
                                                        fragment.updateView(Util.getLocalizedErrorString(mActivity, errorCode));
                                                    }
                                                }
                                            }

                                            // The pairing screen gets the same localised error; if
                                            // the raw error code equals the text of
                                            // cam_error_verification_method, the nickname step
                                            // starts with the factorId saved by finishPairing.
                                            if (LoginActivity.this.fragment != null && LoginActivity.this.fragment instanceof DevicePairingFragment) {
                                                String errorCode = generalResponse.getMeta().getError().toString();
                                                if (!(errorCode.isEmpty() || Util.getLocalizedErrorString(mActivity, errorCode) == null ||
                                                        Util.getLocalizedErrorString(mActivity, errorCode).isEmpty())) {
                                                    ((DevicePairingFragment) LoginActivity.this.fragment).updateView(Util.getLocalizedErrorString(mActivity, errorCode));

                                                    if (!errorCode.isEmpty() && errorCode.equalsIgnoreCase(getResources().getString(R.string.cam_error_verification_method))) {
                                                        ((DevicePairingFragment) LoginActivity.this.fragment).updateView(getResources().getString(R.string.cam_error_verification_method));
                                                        askForNickName(factorId);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                Util.hideProgressDialog();
                                            }
                                            e.printStackTrace();
                                        }
                                        // The server message, when present, is also shown as a
                                        // snackbar.
                                        if (generalResponse.getMeta().getMessage() != null) {
                                            showError(generalResponse.getMeta().getMessage());
                                        }
                                        if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                            Util.hideProgressDialog();
                                        }
                                    }
                                    // Hidden again after the 400 branch so each of its sub-paths
                                    // ends with the dialog gone.
                                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                } else if (generalResponse.getMeta().getCode().equals(Constants.ERROR_CODE_401)) {
                                    // 401 and 403 only show the server message; the user stays on
                                    // the current screen.
                                    if (generalResponse.getMeta().getMessage() != null) {
                                        showError(generalResponse.getMeta().getMessage());
                                    }
                                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                } else if (generalResponse.getMeta().getCode().equals(Constants.ERROR_CODE_403)) {
                                    if (generalResponse.getMeta().getMessage() != null) {
                                        showError(generalResponse.getMeta().getMessage());
                                    }
                                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                }
                            } else {
                                // A reply without a meta code just hides the dialog.
                                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                            }
                        }

                        @Override
                        public void error(String message) {
                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                Util.hideProgressDialog();
                            }

                            // Generic error text, also passed to the current verification or
                            // pairing screen.
                            showError(getResources().getString(R.string.cam_anonymous_error));

                            if (fragment != null) {
                                if (fragment instanceof VerifyIdentityFragment) {
                                    ((VerifyIdentityFragment) fragment).OnVerifyIdentityApiError(getResources().getString(R.string.cam_anonymous_error));
                                }

                                if (fragment instanceof DevicePairingFragment) {
                                    ((DevicePairingFragment) fragment).updateView(getResources().getString(R.string.cam_anonymous_error));
                                }
                            }
                        }
                    });
                }
            } else {
                if ((mActivity != null) && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }

                // No network: show the server-not-responding message, re-enable the form and tell
                // the current screen.
                showError(getResources().getString(R.string.cam_error_server_not_responding));
                enableDisableViews(true);

                if (fragment != null) {
                    if (fragment instanceof VerifyIdentityFragment) {
                        ((VerifyIdentityFragment) fragment).OnVerifyIdentityApiError(getResources().getString(R.string.cam_error_server_not_responding));
                    }

                    if (fragment instanceof DevicePairingFragment) {
                        ((DevicePairingFragment) fragment).updateView(getResources().getString(R.string.cam_error_server_not_responding));
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions while starting the request end here with the generic error on the current
            // screen.
            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }

            if (fragment != null) {
                if (fragment instanceof VerifyIdentityFragment) {
                    ((VerifyIdentityFragment) fragment).OnVerifyIdentityApiError(getResources().getString(R.string.cam_anonymous_error));
                }

                if (fragment instanceof DevicePairingFragment) {
                    ((DevicePairingFragment) fragment).updateView(getResources().getString(R.string.cam_anonymous_error));
                }
            }
            e.printStackTrace();
        }

    }

    @Override
    public void onTryAnotherMethod(String accessToken, Item selectedFactor) {
        // Without a factor type and id nothing is requested and the progress dialog is hidden.
        if (selectedFactor != null && selectedFactor.getFactorType() != null && selectedFactor.getFactorId() != null) {
            // SMS challenges carry a freshly generated payload; errors while generating it are
            // caught and only hide the dialog.
            if (selectedFactor.getFactorType().equals("SMS")) {
                try {
                    start2FAuth(accessToken, selectedFactor.getFactorId(), selectedFactor.getFactorType(), PingID.getInstance().generatePayload(), selectedFactor.getFactorNickName());
                } catch (Exception e) {
                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    e.printStackTrace();
                }
            } else {
                // Other factor types are started without a payload, and only when the factor has a
                // display name.
                if (selectedFactor.getDisplayName() != null) {
                    start2FAuth(accessToken, selectedFactor.getFactorId(), selectedFactor.getFactorType(), null, selectedFactor.getFactorNickName());
                } else {
                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                }
            }
        } else {
            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }
        }
    }

    @Override
    public void onVerifyIdentity(Boolean isVerified, OneCloudResponse oneCloudResponse,
                                 String factorType, String factorName, String accessToken) {
        // A verified code makes the returned response the current login response and clears the
        // soft-logout and password-changed flags before continuing.
        if (isVerified) {
            this.oneCloudResponse = oneCloudResponse;
            preferenceManager.setSoftLogout(false);
            preferenceManager.setPasswordChanged(false);

            //Saves half baked accessToken in SharedPreference.
            if (this.oneCloudResponse != null && this.oneCloudResponse.getData() != null && this.oneCloudResponse.getData().getToken() != null) {
                AccessTokenUtilsKt.saveHalfBakedAccessTokenFromOneCloudResponse(this.oneCloudResponse, LoginActivity.this);
                Util.saveUserDetails(userEmail);
            }

            // Hosts with push support go on to pair this device; others finish directly.
            if (CommonAccountManager.getInstance().hasPushNotificationSupport()) {
                startPairingFactorMfa(null, false);
            }
            // Push notification support is false
            else {
                loginFinish(true);
            }
        } else {
            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }

            // A failed verification returns to the factor chooser with the token the fragment
            // used.
            openFragment(TryAnotherMethodFragment.newInstance(accessToken), true);
        }
    }

    /**
     * After pairing, asks the backend for this device's PUSH factor id using the login token and a
     * new payload. A clean success saves the id and moves to askForNickName; error codes become
     * localised text shown as a snackbar and on the pairing screen when it is visible.
     */
    public void finishPairing() {
        try {
            if (Util.isNetworkAvailable(mActivity)) {
                // Without a login token nothing is requested.
                if (oneCloudResponse != null && oneCloudResponse.getData() != null && oneCloudResponse.getData().getToken() != null) {
                    cam.getFactorIdMfaUsingOneCloud(oneCloudResponse.getData().getToken(), "PUSH", PingID.getInstance().generatePayload(), new RestController.MethodsCallback<MfaResponse>() {
                        @Override
                        public void success(MfaResponse response) {
                            if (response.getMeta() != null) {
                                if (response.getMeta().getCode() != null) {
                                    if (response.getMeta().getCode().equals(Constants.SUCCESS_CODE)) {
                                        // A SUCCESS_CODE reply can still carry an error code,
                                        // which is handled like a failure.
                                        if (response.getMeta().getError() != null) {
                                            String errCode = response.getMeta().getError().toString();
                                            String errorMessage;
                                            // Uses the localised text for the code when one
                                            // exists, otherwise the common error.
                                            if (mActivity != null && (Util.getLocalizedErrorString(mActivity, errCode) != null) &&
                                                    !Util.getLocalizedErrorString(mActivity, errCode).isEmpty()) {
                                                errorMessage = Util.getLocalizedErrorString(mActivity, errCode);
                                            } else {
                                                errorMessage = getResources().getString(R.string.cam_common_error);
                                            }

                                            showError(errorMessage);
                                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                Util.hideProgressDialog();
                                            }
                                            enableDisableViews(true);
                                            try {
                                                DevicePairingFragment devicePairingFragment = (DevicePairingFragment) getSupportFragmentManager().findFragmentByTag("DevicePairingFragment");
                                                if (devicePairingFragment != null && devicePairingFragment.isVisible()) {
                                                    devicePairingFragment.updateView(errorMessage);
                                                }
                                            } catch (Exception exception) {
                                                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                    Util.hideProgressDialog();
                                                }
                                                exception.printStackTrace();
                                            }

                                        } else {
                                            // The id is also kept in the factorId field, so
                                            // startPairingFactorMfa can start the nickname step
                                            // with it later.
                                            if (response.getData().getFactorId() != null) {
                                                factorId = response.getData().getFactorId();
                                                askForNickName(response.getData().getFactorId());
                                            }
                                        }
                                    } else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_400)) {
                                        // 400 replies: two codes open dedicated dialogs, others
                                        // map to localised or common text.
                                        String errorMessage = null;
                                        if (response.getMeta().getError() != null) {
                                            String error = response.getMeta().getError().toString();
                                            // Code 9328 opens the access-token-revoke dialog and
                                            // 9025 the session-expired dialog; both leave
                                            // errorMessage null, so no snackbar or pairing-screen
                                            // update follows.
                                            if (error.equalsIgnoreCase("9328")) {
                                                Util.showAccessTokenRevokeDialog(mActivity, mActivity.getResources().getString(R.string.cam_relogin_required), null);
                                            } else if (error.equalsIgnoreCase("9025")) {
                                                Util.showSessionExpiredialog(mActivity, mActivity.getResources().getString(R.string.cam_Access_token_is_expired), null);
                                            } else if ((Util.getLocalizedErrorString(mActivity, error) == null) || Util.getLocalizedErrorString(mActivity, error).isEmpty()) {
                                                errorMessage = getResources().getString(R.string.cam_common_error);
                                            } else {
                                                errorMessage = Util.getLocalizedErrorString(mActivity, error);
                                            }
                                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                Util.hideProgressDialog();
                                            }
                                            enableDisableViews(true);
                                        } else {
                                            // A 400 without an error code falls back to the common
                                            // error text.
                                            errorMessage = getResources().getString(R.string.cam_common_error);
                                        }
                                        if (errorMessage != null) {
                                            showError(errorMessage);

                                            try {
                                                DevicePairingFragment devicePairingFragment = (DevicePairingFragment) getSupportFragmentManager().findFragmentByTag("DevicePairingFragment");
                                                if (devicePairingFragment != null && devicePairingFragment.isVisible()) {
                                                    devicePairingFragment.updateView(errorMessage);
                                                }
                                            } catch (Exception exception) {
                                                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                    Util.hideProgressDialog();
                                                }
                                                exception.printStackTrace();
                                            }
                                        }
                                    } else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_401)) {
                                        // 401 replies use the localised text for the code when
                                        // available, else the common error.
                                        String errorMessage;
                                        if (response.getMeta().getError() != null) {
                                            String errCode = response.getMeta().getError().toString();

                                            if ((Util.getLocalizedErrorString(mActivity, errCode) == null) || Util.getLocalizedErrorString(mActivity, errCode).isEmpty()) {
                                                errorMessage = getResources().getString(R.string.cam_common_error);
                                            } else {
                                                errorMessage = Util.getLocalizedErrorString(mActivity, errCode);
                                            }
                                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                Util.hideProgressDialog();
                                            }
                                            enableDisableViews(true);
                                        } else {
                                            errorMessage = getResources().getString(R.string.cam_common_error);
                                        }
                                        showError(errorMessage);

                                        try {
                                            DevicePairingFragment devicePairingFragment = (DevicePairingFragment) getSupportFragmentManager().findFragmentByTag("DevicePairingFragment");
                                            if (devicePairingFragment != null && devicePairingFragment.isVisible()) {
                                                devicePairingFragment.updateView(errorMessage);
                                            }
                                        } catch (Exception exception) {
                                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                Util.hideProgressDialog();
                                            }
                                            exception.printStackTrace();
                                        }
                                    } else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_403)) {
                                        // 403 replies are handled only when they carry an error
                                        // code; otherwise nothing is shown.
                                        if (response.getMeta().getError() != null) {
                                            String errorMessage;
                                            String errCode = response.getMeta().getError().toString();
                                            if ((Util.getLocalizedErrorString(mActivity, errCode) == null) || Util.getLocalizedErrorString(mActivity, errCode).isEmpty()) {
                                                errorMessage = getResources().getString(R.string.cam_common_error);
                                            } else {
                                                errorMessage = Util.getLocalizedErrorString(mActivity, errCode);
                                            }
                                            showError(errorMessage);
                                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                Util.hideProgressDialog();
                                            }
                                            enableDisableViews(true);

                                            try {
                                                DevicePairingFragment devicePairingFragment = (DevicePairingFragment) getSupportFragmentManager().findFragmentByTag("DevicePairingFragment");
                                                if (devicePairingFragment != null && devicePairingFragment.isVisible()) {
                                                    devicePairingFragment.updateView(errorMessage);
                                                }
                                            } catch (Exception exception) {
                                                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                    Util.hideProgressDialog();
                                                }
                                                exception.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // Any other code shows the common error.
                                        showError(getResources().getString(R.string.cam_common_error));
                                        try {
                                            DevicePairingFragment devicePairingFragment = (DevicePairingFragment) getSupportFragmentManager().findFragmentByTag("DevicePairingFragment");
                                            if (devicePairingFragment != null && devicePairingFragment.isVisible()) {
                                                devicePairingFragment.updateView(getResources().getString(R.string.cam_common_error));
                                            }
                                        } catch (Exception exception) {
                                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                Util.hideProgressDialog();
                                            }
                                            exception.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void failure(Throwable e) {
                            // Network failure text comes from Util.NetworkErrorHandler and is also
                            // put on the pairing screen.
                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            showError(Util.NetworkErrorHandler(LoginActivity.this, e));
                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                try {
                                    DevicePairingFragment devicePairingFragment = (DevicePairingFragment) getSupportFragmentManager().findFragmentByTag("DevicePairingFragment");
                                    if (devicePairingFragment != null && devicePairingFragment.isVisible()) {
                                        devicePairingFragment.updateView(Util.NetworkErrorHandler(LoginActivity.this, e));
                                    }
                                } catch (Exception exception) {
                                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                    exception.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void error(String message) {
                            // Unparsed errors show the generic message and re-enable the form.
                            showError(getResources().getString(R.string.cam_anonymous_error));
                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            enableDisableViews(true);
                            try {
                                DevicePairingFragment devicePairingFragment = (DevicePairingFragment) getSupportFragmentManager().findFragmentByTag("DevicePairingFragment");
                                if (devicePairingFragment != null && devicePairingFragment.isVisible()) {
                                    devicePairingFragment.updateView(getResources().getString(R.string.cam_anonymous_error));
                                }
                            } catch (Exception exception) {
                                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                                exception.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }
                // No network: the same message is shown in the snackbar and on the pairing screen.
                showError(getResources().getString(R.string.cam_error_server_not_responding));
                enableDisableViews(true);
                try {
                    DevicePairingFragment devicePairingFragment = (DevicePairingFragment) getSupportFragmentManager().findFragmentByTag("DevicePairingFragment");
                    if (devicePairingFragment != null && devicePairingFragment.isVisible()) {
                        devicePairingFragment.updateView(getResources().getString(R.string.cam_error_server_not_responding));
                    }
                } catch (Exception exception) {
                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    exception.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unexpected exceptions show the generic error and restore the form.
            showError(getResources().getString(R.string.cam_anonymous_error));
            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }
            enableDisableViews(true);
            try {
                DevicePairingFragment devicePairingFragment = (DevicePairingFragment) getSupportFragmentManager().findFragmentByTag("DevicePairingFragment");
                if (devicePairingFragment != null && devicePairingFragment.isVisible()) {
                    devicePairingFragment.updateView(getResources().getString(R.string.cam_anonymous_error));
                }
            } catch (Exception exception) {
                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }
                exception.printStackTrace();
            }
        }
    }

    /**
     * Final validation step used by many success paths: makes sure a token is stored, validates
     * it, then either completes login or shows email verification for an unconfirmed address.
     */
    public void loginFinish(final Boolean intentToMain) {
        // Without a login response nothing happens.
        if (oneCloudResponse != null) {
            // The current screen is captured so validation errors can be shown on
            // DeviceNotTrustedFragment.
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            // The email is stored only when the field has text; an empty field leaves the stored
            // email unchanged.
            if (!mEmailView.getText().toString().isEmpty()) {
                preferenceManager.setEmail(mEmailView.getText().toString());
            }
            if (oneCloudResponse.getData() != null && oneCloudResponse.getData().getToken() != null) {
                // A full token from the login response is saved only when none is stored, so a
                // half-baked token saved earlier by pairing or verification is the one that gets
                // validated.
                if (TextUtils.isEmpty(AccessTokenUtilsKt.getAccessToken(this))) {
                    AccessTokenUtilsKt.saveFullyBakedAccessTokenFromOneCloudResponse(oneCloudResponse, this);
                }
                cam.validateTokenUsingOneCloud(AccessTokenUtilsKt.getAccessToken(this), new RestController.MethodsCallback<OneCloudResponse>() {
                    @Override
                    public void success(final OneCloudResponse validateResponse) {

                        Util.handleResponseCodeParsing(mActivity, validateResponse, new handleResponseParsingListener() {
                            @Override
                            public void onSuccess() {
                                // Successful validation ends the soft-logout and password-changed
                                // states.
                                preferenceManager.setSoftLogout(false);
                                preferenceManager.setPasswordChanged(false);
                                ocValidateAccessTokenResponse = validateResponse;
                                if (validateResponse != null && validateResponse.getData() != null &&
                                        validateResponse.getData().getInteractions() != null
                                        && validateResponse.getData().getInteractions().getServerTime() != null) {
                                    // The server time from the response is kept on
                                    // CommonAccountManager, where the reminder updates read it.
                                    CommonAccountManager.getInstance().setServerTime(validateResponse.getData().getInteractions().getServerTime());
                                }
                                if (validateResponse != null && validateResponse.getData() != null && validateResponse.getData().getEmailConfirmed() != null) {
                                    if (validateResponse.getData().getEmailConfirmed()) {
                                        preferenceManager.saveUserInfo(validateResponse.getData());
                                        Util.saveUserDetails(userEmail);
                                        // In the foreground the activity stack is cleared and
                                        // onLoginSuccess fires now; in the background the same
                                        // work is deferred to onPostResume through
                                        // isAppInBackground.
                                        if (!CommonAccountManager.getInstance().isAppInBackground) {
                                            Util.removeAllActivity();
                                            if (cam.getCamSdkEvents() != null) {
                                                cam.getCamSdkEvents().onLoginSuccess();
                                            }
                                        } else {
                                            isAppInBackground = true;
                                        }
                                        // Opening the profile after login is a one-shot request,
                                        // so the flag is reset before the activity starts.
                                        if (isOpenAccMangement) {
                                            isOpenAccMangement = false;
                                            Intent intent = new Intent(LoginActivity.this, AccountProfileActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            startActivity(intent);

                                        }

                                    }
                                    else if (!validateResponse.getData().getEmailConfirmed()) {
                                        // An unconfirmed email after validation removes the trust
                                        // and nickname step screens, stores the returned email and
                                        // user info, and shows email verification.
                                        try {
                                            Fragment fragment = getSupportFragmentManager().findFragmentByTag("DeviceNotTrustedFragment");
                                            if (fragment != null) {
                                                // commitAllowingStateLoss lets the removal go
                                                // through even if the activity's state was already
                                                // saved while the network call ran.
                                                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            Fragment fragment = getSupportFragmentManager().findFragmentByTag("AuthenticationDeviceNameFragment");
                                            if (fragment != null) {
                                                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (validateResponse != null) {
                                            if (validateResponse.getData() != null && validateResponse.getData().getEmail() != null) {
                                                preferenceManager.setEmail(validateResponse.getData().getEmail());
                                            }
                                            preferenceManager.saveUserInfo(validateResponse.getData());
                                        }

                                        // The email shown for verification prefers the one
                                        // returned by validation and falls back to the trimmed
                                        // field text.
                                        String emailId = (validateResponse != null && validateResponse.getData() != null && validateResponse.getData().getEmail() != null) ? validateResponse.getData().getEmail() : mEmailView.getText().toString().trim();

                                        openFragment(VerifyEmailFragment.newInstance(emailId, true, LoginActivity.this.oneCloudResponse.getData().getToken()), true);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                // Error 9276 on a soft logout with an unexpired token restarts the
                                // factor challenge with the login response instead of reporting a
                                // failure.
                                if (validateResponse != null && validateResponse.getMeta() != null && validateResponse.getMeta().getError() != null && validateResponse.getMeta().getError() == 9276 && isSoftLogout && !AccessTokenUtilsKt.isAccessTokenExpired()) {
                                    callMFALoginFlow(LoginActivity.this.oneCloudResponse);
                                } else {
                                    // Other failures show the message, hide the dialog, pass the
                                    // text to DeviceNotTrustedFragment if it was current, and
                                    // re-enable the form.
                                    if (!message.isEmpty()) {
                                        showError(message);
                                    }
                                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                    if (fragment != null) {
                                        if (fragment instanceof DeviceNotTrustedFragment) {
                                            ((DeviceNotTrustedFragment) fragment).updateView(message);
                                        }
                                    }
                                    enableDisableViews(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void failure(Throwable e) {
                        // Network failures follow the same pattern as parsing failures.
                        showError(Util.NetworkErrorHandler(LoginActivity.this, e));
                        enableDisableViews(true);
                        if (mActivity != null && !LoginActivity.this.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        if (fragment != null) {
                            if (fragment instanceof DeviceNotTrustedFragment) {
                                ((DeviceNotTrustedFragment) fragment).updateView(Util.NetworkErrorHandler(LoginActivity.this, e));
                            }
                        }
                    }

                    @Override
                    public void error(String message) {
                        if (mActivity != null && !LoginActivity.this.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        showError(getResources().getString(R.string.cam_anonymous_error));

                        if (fragment != null) {
                            if (fragment instanceof DeviceNotTrustedFragment) {
                                ((DeviceNotTrustedFragment) fragment).updateView(getResources().getString(R.string.cam_anonymous_error));
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onTryAnotherMethod(OneCloudResponse responseData) {
        // This overload always takes the not-logged-in branch, opening the factor chooser and
        // preferring the stored access token.
        Boolean loggedIn = false;
        tryAnotherMfaMethod(loggedIn, responseData, AccessTokenUtilsKt.getAccessToken(this));
    }

    @Override
    public void onResendPushNotificationRequested() {
        // The flag is set before the access-denied screen is removed and the back stack popped, so
        // it can be read through getResendPushNotificationRequest after the pop; nothing is
        // removed once the activity is finishing.
        resendPushNotificationRequest = true;
        if (!LoginActivity.this.isFinishing()) {
            Fragment accessDeniedFragment = getSupportFragmentManager().findFragmentByTag("AccessDeniedFragment");
            if (accessDeniedFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(accessDeniedFragment).commit();
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void clearResendPushNotification() {
        resendPushNotificationRequest = false;
    }

    @Override
    public boolean getResendPushNotificationRequest() {
        return resendPushNotificationRequest;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!LoginActivity.this.isFinishing()) {
            // A new resume starts with fingerprint authentication not yet done.
            isFingePrintAuthenticated = false;
            // Reopened soft-logout screens show the stored email in the locked field.
            if ((isSoftLogout && (fingerprintEvents.equals("CANCEL_BUTTON_CLICKED") || fingerprintEvents.equals("ENTER_PASSWORD_CLICKED")))) {
                mEmailView.setText(preferenceManager.getEmail());
            } else if (preferenceManager.getPasswordChanged()) {
                // After a password change the stored email is filled and focus moves to the
                // password, but only the first time.
                if (!isEmailEntered) {
                    mEmailView.setText(preferenceManager.getEmail());
                    mPasswordView.requestFocus();
                    isEmailEntered = true;
                }
            }
            // Reopens the fingerprint dialog only on the main form: no step fragment on the
            // support back stack, no MFA reminder on the framework manager, and a stored key
            // password.
            if (toShowFingerprintDialog) {
                android.app.Fragment fragmentMFA = getFragmentManager().findFragmentByTag("MFAReminderFragment");
                if ((getSupportFragmentManager() != null) && (getSupportFragmentManager().getBackStackEntryCount() == 0)){
                    if (fragmentMFA == null) {
                        if (fingerprintModule != null && fingerprintModule.getKeyPassword() != null && !fingerprintModule.getKeyPassword().equalsIgnoreCase("")) {
                            doFingerprintAuth();
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores the form after leaving a step screen: the email comes from UserAccountManager's
     * user info under EMAIL and the password is cleared. Exceptions are logged and ignored.
     */
    private void checkForLoginDetails() {
        try {
            HashMap<String, String> userInfo = UserAccountManager.getInstance().getUserInfo();
            if (userInfo != null) {
                String email = userInfo.get("EMAIL");
                if (mEmailView != null) {
                    mEmailView.setText(email);
                }
                if(mPasswordView != null) {
                    mPasswordView.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MFA setup returned: RESULT_OK records the reminder state with value 1 and the server
        // time, then updateDeniedTSAPI finishes login; a cancel with data shows its MESSAGE extra.
        if (requestCode == Constants.MFA_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The progress dialog stays up until loginFinish or an error path hides it.
                Util.showProgressDialog(LoginActivity.this, "", false);

                updateDeniedTSAPI(CommonAccountManager.getInstance().getServerTime(), 1, true);
            } else if (resultCode == RESULT_CANCELED && data != null) {
                showError(data.getStringExtra("MESSAGE"));
                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }
            }
            else {
                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }
            }
        } else if (requestCode == Constants.FORGOT_PASSWORD_REQUEST && resultCode == RESULT_OK) {
            // A completed password reset clears the old password from the field.
            clearPassword();
        }
    }


    /**
     * Function for fingerprint login using keystore
     */
    private void doFingerprintAuth() {
        //Checking is the lock screen password/pin are present or not
        if (mKeyguardManager != null && !mKeyguardManager.isKeyguardSecure()) {
            // Show a message that the user hasn't set up a lock screen.
            if (mFragment.isAdded()) {
                // Without a secure lock screen the fingerprint dialog is removed if open and an
                // alert offers the security settings.
                getFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
            }
            // Set so onResume tries again after the user comes back from settings.
            toShowFingerprintDialog = true;
            fingerprintAlertDialog = Util.showFingerprintAlertDialog(LoginActivity.this,
                    getResources().getString(R.string.cam_fingerprint_title),
                    getResources().getString(R.string.cam_fingerprint_message), false, true,
                    new AlertDialogClickEvents() {
                        @Override
                        public void onClickOfAlertDialogPositive() {
                            startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                        }

                        @Override
                        public void onClickOfAlertDialogNegative() {
                            toShowFingerprintDialog = false;
                            // Declining stores soft logout as true, and a plain soft-logout screen
                            // asks cam to reshow the login UI with CANCEL_BUTTON_CLICKED.
                            preferenceManager.setSoftLogout(true);
                            if (isSoftLogout && !fingerprintEvents.equals("CANCEL_BUTTON_CLICKED") && !fingerprintEvents.equals("ENTER_PASSWORD_CLICKED")) {
                                cam.showLoginUiAfterFingerprintFailed("CANCEL_BUTTON_CLICKED");
                            }
                        }
                    });
            //Check is fingerprint is captured or not

        } else if (mFingerprintManager != null && !mFingerprintManager.hasEnrolledFingerprints()) {
            // This happens when no fingerprints are registered.
            if (mFragment.isAdded()) {
                // No enrolled fingerprints: the same alert and handling as the missing lock
                // screen.
                getFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
            }

            toShowFingerprintDialog = true;
            fingerprintAlertDialog = Util.showFingerprintAlertDialog(LoginActivity.this,
                    getResources().getString(R.string.cam_fingerprint_title),
                    getResources().getString(R.string.cam_fingerprint_message), false, true,
                    new AlertDialogClickEvents() {
                        @Override
                        public void onClickOfAlertDialogPositive() {
                            startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                        }

                        @Override
                        public void onClickOfAlertDialogNegative() {
                            toShowFingerprintDialog = false;
                            preferenceManager.setSoftLogout(true);
                            if (isSoftLogout && !fingerprintEvents.equals("CANCEL_BUTTON_CLICKED") && !fingerprintEvents.equals("ENTER_PASSWORD_CLICKED")) {
                                cam.showLoginUiAfterFingerprintFailed("CANCEL_BUTTON_CLICKED");
                            }
                        }
                    });
        } else {
            // The dialog is shown only when the key password is not the empty string and the
            // decrypt cipher initialises; otherwise this call does nothing.
            if (!Objects.equals(fingerprintModule.getKeyPassword(), "") && fingerprintModule.initDecryptCipher()) {

                if (mFragment.isAdded()) {
                    // Already showing: adding the same fragment again would throw, so return.
                    return;
                }
                if (fingerprintAlertDialog != null) {
                    try {
                        // A leftover alert is dismissed first; errors from dismissing are logged.
                        fingerprintAlertDialog.dismiss();
                    } catch (Exception e) {
                        ArloLog.e("Exception", e.getMessage(), e);
                    }
                }
                toShowFingerprintDialog = true;
                // The dialog receives the initialised decrypt cipher;
                // onFingerprintAuthenticated(true) later calls fingerprintModule.tryDecrypt.
                mFragment.setDecryptCipher(fingerprintModule.getDecryptCipher());
                getFragmentManager().beginTransaction().add(mFragment, DIALOG_FRAGMENT_TAG).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Validates the typed email and password locally and, when both pass, starts UserLoginTask as
     * a typed login that may encrypt the password for later fingerprint use.
     */
    private void attemptLogin() {
        // Reset errors.
        mEmailView.setError(null);
        mEmailInputLayout.setError(null);
        mPasswordView.setError(null);
        mPasswordInputLayout.setError(null);

        try {
            // Keyboard-hiding failures are logged and do not stop the attempt.
            if (getCurrentFocus() != null) {
                Util.hideSoftKeyboard(getApplicationContext(), getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Password is checked before email, so when both fail focusView ends on the email field.
        // Example: both fields empty sets two errors and focuses email; a valid email with an
        // empty password focuses the password.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordInputLayout.setError(getResources().getString(R.string.cam_Blank_Password));
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mPasswordInputLayout);
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            mEmailInputLayout.setError(getResources().getString(R.string.cam_error_email_blank));
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mEmailInputLayout);
            focusView = mEmailView;
            cancel = true;
        } else if (!Util.isEmailValid(email)) {
            mEmailInputLayout.setError(getResources().getString(R.string.cam_error_invalid_email));
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mEmailInputLayout);
            focusView = mEmailView;
            cancel = true;
        }

        // No request is sent while any field has an error.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Valid input resets both layouts to the hint colour before submitting.
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color), mEmailInputLayout);
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color), mPasswordInputLayout);
            // perform the user login attempt.
            userEmail = email;
            // Arguments: encrypt for fingerprint on success, show the progress dialog, and not a
            // token login, so bad credentials mark the fields.
            UserLoginTask(email, password, true, true, false);
        }
    }

    /**
     * Authenticates the user with email and password
     */
    private void UserLoginTask(final String email, final String password, final Boolean isFingerprintEnabled, boolean shouldShowProgressDialog, final boolean isLoginWithToken) {
        // Authenticates with email and password, then routes the response to the MFA or non-MFA
        // flow. The form is disabled first; failure paths re-enable it and clear the password.
        // isFingerprintEnabled controls whether the password is encrypted on success, and
        // isLoginWithToken switches invalid-credential handling to the re-login dialog.
        enableDisableViews(false);
        try {
            // Cleared at the start of each attempt.
            isFingePrintAuthenticated = false;
            if (Util.isNetworkAvailable(mActivity)) {
                // Fingerprint logins pass false here because onFingerprintAuthenticated already
                // shows the dialog.
                if (!LoginActivity.this.isFinishing() && shouldShowProgressDialog) {
                    Util.showProgressDialog(LoginActivity.this, "", false);
                }

                cam.authMfaUsingOneCloud(email, password, new RestController.MethodsCallback<OneCloudResponse>() {
                    @Override
                    public void success(final OneCloudResponse response) {
                        // The field is set before parsing, so even a failed reply replaces the
                        // previous login response.
                        oneCloudResponse = response;
                        if (response != null) {
                            Util.handleResponseCodeParsing(mActivity, response, new handleResponseParsingListener() {
                                @Override
                                public void onFailure(String message) {
                                    if (!message.isEmpty()) {
                                        // Invalid credentials on a token login open the re-login
                                        // dialog; on a typed login both layouts are marked, except
                                        // that the email error is skipped on the reopened screens
                                        // where the email is locked.
                                        if (message.equalsIgnoreCase(getResources().getString(R.string.cam_alert_invalid_credentials))) {
                                            if (isLoginWithToken) {
                                                Util.showAccessTokenRevokeDialog(mActivity, mActivity.getResources().getString(R.string.cam_relogin_required), null);
                                            } else {
                                                if (!fingerprintEvents.equalsIgnoreCase("CANCEL_BUTTON_CLICKED") && !fingerprintEvents.equalsIgnoreCase("ENTER_PASSWORD_CLICKED")) {
                                                    mEmailInputLayout.setError(getResources().getString(R.string.cam_alert_invalid_credentials));
                                                }
                                                mPasswordInputLayout.setError(getResources().getString(R.string.cam_alert_invalid_credentials));
                                                Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mEmailInputLayout);
                                                Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mPasswordInputLayout);
                                            }
                                        } else {
                                            // Any other message goes to the snackbar.
                                            showError(message);
                                        }
                                    }
                                    clearPassword();
                                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                    enableDisableViews(true);
                                }

                                @Override
                                public void onSuccess() {
                                    // Successful credentials are stored; the password saved here
                                    // is what the soft-logout button re-sends later.
                                    if (email != null && !email.isEmpty()) {
                                        preferenceManager.setEmail(email);
                                    }
                                    if (password != null && !password.isEmpty()) {
                                        preferenceManager.saveUserPassword(password);
                                    }

                                    /*Encrypt the password based of fingerprint id*/
                                    if ((mFingerprintManager != null) && (mFingerprintManager.isHardwareDetected()) && isFingerprintEnabled) {
                                        // Encrypts the password for later fingerprint logins when
                                        // hardware exists, the caller asked for it and the device
                                        // is marked compatible. Fingerprint logins pass false, so
                                        // the decrypted password is not encrypted again.
                                        FingerprintModule module = new FingerprintModule(LoginActivity.this);
                                        if (preferenceManager.isDeviceFingerprintCompatible() && !password.isEmpty()) {
                                            if (module.initEncryptCipher()) {
                                                module.tryEncrypt(password);
                                            }
                                        }
                                    }
                                    //Save halfbaked UserInfo
                                    if (response.getData() != null) {
                                        // Partial user info is stored at once, and a full token
                                        // from this response only when no token is stored yet.
                                        CamSdkModule.INSTANCE.getDependencies().getUserInfoRepository().saveHalfBakedUserInfo(response.getData());
                                        if (TextUtils.isEmpty(AccessTokenUtilsKt.getAccessToken(LoginActivity.this))) {
                                            AccessTokenUtilsKt.saveFullyBakedAccessTokenFromOneCloudResponse(response, LoginActivity.this);
                                        }
                                    }
                                    // When mfa and authCompleted are present and authCompleted is
                                    // false, mfaState decides: DISABLED goes to the non-MFA flow,
                                    // ENABLED or LIMITED to the factor challenge, except a soft
                                    // logout with an unexpired token, which goes straight to
                                    // loginFinish. Any other or null state starts nothing.
                                    // Example: LIMITED on a first-time login gives
                                    // callMFALoginFlow.
                                    if (response.getData() != null && response.getData().getMfa() != null && response.getData().getAuthCompleted() != null && !response.getData().getAuthCompleted()) {
                                        if (response.getData().getMfaState() != null) {
                                            if (response.getData().getMfaState().equalsIgnoreCase("DISABLED")) {
                                                callNonMFALoginFlow(response);
                                            } else if (response.getData().getMfaState().equalsIgnoreCase("ENABLED") || response.getData().getMfaState().equalsIgnoreCase("LIMITED")) {
                                                if (isSoftLogout) {
                                                    if (!AccessTokenUtilsKt.isAccessTokenExpired()) {
                                                        loginFinish(true);
                                                    } else {
                                                        callMFALoginFlow(response);
                                                    }
                                                } else {
                                                    callMFALoginFlow(response);
                                                }
                                            }
                                        }
                                    } else {
                                        // authCompleted true, or mfa or authCompleted missing,
                                        // takes the non-MFA flow.
                                        callNonMFALoginFlow(response);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(Throwable e) {
                        // Network failures and unparsed errors both restore the form and clear the
                        // password.
                        if (mActivity != null && !LoginActivity.this.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        showError(Util.NetworkErrorHandler(mActivity, e));
                        enableDisableViews(true);
                        clearPassword();
                    }

                    @Override
                    public void error(String message) {
                        showError(getResources().getString(R.string.cam_anonymous_error));
                        if (mActivity != null && !LoginActivity.this.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        enableDisableViews(true);
                        clearPassword();
                    }
                });
            } else {
                // No network: nothing is sent; the form is restored with a server-not-responding
                // message.
                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }
                clearPassword();
                showError(getResources().getString(R.string.cam_error_server_not_responding));
                enableDisableViews(true);
            }
        } catch (Exception e) {
            // Exceptions raised while starting the call are reported as the generic error.
            e.printStackTrace();
            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }
            showError(getResources().getString(R.string.cam_anonymous_error));
            enableDisableViews(true);
            clearPassword();
        }
    }


    /**
     * Chooses which factor to challenge, in this order: the device's trusted factor if
     * factorIdTrust matches an item, else a primary SMS, PUSH or EMAIL factor, else a default
     * factor, else the factor chooser.
     */
    private void detectTrustedAndPrimary(MfaResponse factorsResponse, String factorIdTrust) {
        boolean factorFound = false;
        Item primaryElement = null;
        Item defaultElement = null;
        Item trustedFactor = null;

        try {
            // A payload failure is logged and the payload field keeps its previous value.
            payload = PingID.getInstance().generatePayload();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Find the trusted factor matching the given id.
        for (Item items : factorsResponse.getData().getItems()) {
            // Scans every item, so if several share the id the last one wins; an empty id matches
            // nothing.
            if (items.getFactorId() != null && items.getFactorId().equals(factorIdTrust)) {
                factorFound = true;
                trustedFactor = items;
            }
        }


        // Items with an application id are scanned to the end, each match overwriting the last; an
        // item without one stops the scan at its first match. Example: [A app x PRIMARY SMS, B no
        // app PRIMARY PUSH, C app x PRIMARY EMAIL] gives primary B, and C is never looked at.
        for (Item items : factorsResponse.getData().getItems()) {
            if (items.getApplicationId() != null) {
                // An application id of default, in any case, marks the default factor.
                if (items.getApplicationId().equalsIgnoreCase("default")) {
                    defaultElement = items;
                } else {
                    if (items.getFactorRole().equals("PRIMARY") && items.getFactorType().equals("SMS")) {
                        primaryElement = items;
                    } else if (items.getFactorRole().equals("PRIMARY") && items.getFactorType().equals("PUSH")) {
                        primaryElement = items;
                    } else if (items.getFactorRole().equals("PRIMARY") && items.getFactorType().equals("EMAIL")) {
                        primaryElement = items;
                    } else if (FactorsUtilsKt.isDefaultEmailFactor(items, this)) {
                        defaultElement = items;
                    }
                }
            } else {
                if (items.getFactorRole().equals("PRIMARY") && items.getFactorType().equals("SMS")) {
                    primaryElement = items;
                    break;
                } else if (items.getFactorRole().equals("PRIMARY") && items.getFactorType().equals("PUSH")) {
                    primaryElement = items;
                    break;
                } else if (items.getFactorRole().equals("PRIMARY") && items.getFactorType().equals("EMAIL")) {
                    primaryElement = items;
                    break;
                } else if (FactorsUtilsKt.isDefaultEmailFactor(items, this)) {
                    defaultElement = items;
                    break;
                }
            }
        }

        // Without data in the login response the login UI is requested again through cam.
        if ((oneCloudResponse.getData() != null)) {
            if (factorFound) {
                try {
                    start2FAuth(oneCloudResponse.getData().getToken(), trustedFactor.getFactorId(), trustedFactor.getFactorType(), payload, trustedFactor.getFactorNickName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (primaryElement != null) {
                // Primary SMS is challenged directly with the payload.
                if ((primaryElement.getFactorType().equals("SMS")) && (primaryElement.getFactorRole().equals("PRIMARY"))) {
                    start2FAuth(oneCloudResponse.getData().getToken(), primaryElement.getFactorId(), primaryElement.getFactorType(), payload, primaryElement.getFactorNickName());
                }
                // Use the primary PUSH factor only if it belongs to this application, else the default factor.
                else if ((primaryElement.getFactorType().equals("PUSH")) && (primaryElement.getFactorRole().equals("PRIMARY"))) {
                    // A primary PUSH factor is used only if it belongs to this host application;
                    // otherwise the default factor, and failing that, the factor chooser.
                    if (primaryElement.getApplicationId() != null && primaryElement.getApplicationId().equalsIgnoreCase(CommonAccountManager.getInstance().getApplicationId())) {
                        start2FAuth(oneCloudResponse.getData().getToken(), primaryElement.getFactorId(), primaryElement.getFactorType(), null, primaryElement.getFactorNickName());
                    } else if (defaultElement != null) {
                        start2FAuth(oneCloudResponse.getData().getToken(), defaultElement.getFactorId(), defaultElement.getFactorType(), null, defaultElement.getFactorNickName());
                    } else {
                        if (mActivity != null && !LoginActivity.this.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        openFragment(TryAnotherMethodFragment.newInstance(oneCloudResponse.getData().getToken()), true);
                    }
                } else if ((primaryElement.getFactorType().equals("EMAIL")) && (primaryElement.getFactorRole().equals("PRIMARY"))) {
                    // Primary EMAIL is challenged with the payload.
                    start2FAuth(oneCloudResponse.getData().getToken(), primaryElement.getFactorId(), primaryElement.getFactorType(), payload, primaryElement.getFactorNickName());
                } else if (defaultElement != null && defaultElement.getFactorId() != null && defaultElement.getFactorType() != null) {
                    // primaryElement not found let's try with default element
                    start2FAuth(oneCloudResponse.getData().getToken(), defaultElement.getFactorId(), defaultElement.getFactorType(), null, defaultElement.getFactorNickName());
                } else {
                    // No usable factor, show the try another method screen
                    openFragment(TryAnotherMethodFragment.newInstance(oneCloudResponse.getData().getToken()), true);
                }
            } else if (defaultElement != null && defaultElement.getFactorId() != null && defaultElement.getFactorType() != null) {
                // No primary: fall back to a default factor with both id and type set.
                start2FAuth(oneCloudResponse.getData().getToken(), defaultElement.getFactorId(), defaultElement.getFactorType(), null, defaultElement.getFactorNickName());
            } else {
                //No item found so redirect to TryAnotherMethodFragment
                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }
                // Nothing usable: the user picks a factor manually.
                openFragment(TryAnotherMethodFragment.newInstance(oneCloudResponse.getData().getToken()), true);
            }
        } else {
            cam.showLoginUI("");
        }
    }

    public void onFingerprintAuthenticated(boolean isAuthenticated) {
        // Only a successful scan continues; a false argument does nothing.
        if (isAuthenticated) {
            toShowFingerprintDialog = false;
            enableDisableViews(false);
            if (mFragment != null) {
                if (mFragment.getDialog() != null) {
                    // The fingerprint dialog is dismissed before the login request starts.
                    mFragment.getDialog().dismiss();
                }
            }

            Util.showProgressDialog(LoginActivity.this, "", false);
            // Decrypts the password stored by an earlier manual login; the email comes from
            // preferences, not from the field.
            String password = fingerprintModule.tryDecrypt();
            userEmail = preferenceManager.getEmail();
            isFingePrintAuthenticated = true;
            mPasswordInputLayout.setErrorEnabled(false);
            mEmailInputLayout.setErrorEnabled(false);
            // Arguments: no re-encryption, no second progress dialog, and a token login, so
            // rejected credentials open the re-login dialog.
            UserLoginTask(userEmail, password, false, false, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /**
         * This  method is used for navigation to a previous screen by taping on back Button
         */
        int id = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            // The Up button behaves like Back after re-enabling the form; the keyboard is hidden
            // afterwards.
            enableDisableViews(true);
            onBackPressed();
            hideSoftKeyboard();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back re-enables the form first, which also clears the password.
        enableDisableViews(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // Leaving a verification or chooser screen restores the stored email and empties the
        // password.
        if ((currentFragment instanceof VerifyEmailFragment) || (currentFragment instanceof DeviceNotRecognizedFragment) ||
                (currentFragment instanceof VerifyIdentityFragment) || (currentFragment instanceof TryAnotherMethodFragment)) {
            checkForLoginDetails();
        }
        if (currentFragment instanceof VerifyEmailFragment) {
            // current fragment is VerifyEmailFragment
            if (fragmentManager.getBackStackEntryCount() > 1) {
                if (getSupportFragmentManager() != null && !this.isFinishing()) {
                    // With more than one step stacked, back unwinds all of them to the login form.
                    // popBackStack is asynchronous, so the count stays fixed during the loop and
                    // one pop is queued per entry.
                    for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                        getSupportFragmentManager().popBackStack();
                    }
                }
                return;
            } else {
                // Single entry: restore the title or hide the bar, then continue to the default
                // back handling below.
                enableDisableViews(true);
                if (!isSoftLogout) {
                    setActionBarTitle(getResources().getString(R.string.cam_login), true);
                } else if (isSoftLogout && (getSupportActionBar() != null)) {
                    getSupportActionBar().hide();
                }
            }
        }

        // back is blocked on these fragments
        if (currentFragment instanceof AccessDeniedFragment) return;
        // Back is ignored on the access-denied, pairing and device-not-trusted screens, which are
        // left through their own actions.
        if (currentFragment instanceof DevicePairingFragment) return;
        if (currentFragment instanceof DeviceNotTrustedFragment) return;

        // Leaving the chooser as the last step restores the action bar for the form it returns to.
        if (currentFragment instanceof TryAnotherMethodFragment) {
            if (fragmentManager.getBackStackEntryCount() <= 1) {
                enableDisableViews(true);
                if (!isSoftLogout) {
                    setActionBarTitle(getResources().getString(R.string.cam_login), true);
                } else if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
            }

        }

        if ((currentFragment instanceof VerifyIdentityFragment) || (currentFragment instanceof DeviceNotRecognizedFragment)) {
            // If the chooser is in the stack, back from a challenge screen unwinds everything
            // instead of returning to the chooser.
            if (getSupportFragmentManager().findFragmentByTag("TryAnotherMethodFragment") != null) {
                for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                    getSupportFragmentManager().popBackStack();
                }
                return;
            }
        }

        // Backing out of a verification step resets the form and clears the in-progress flag.
        if (isAccountVerificationInProgress) {
            updateLoginView();
            isAccountVerificationInProgress = false;
            mEmailView.setError(null);
            mEmailInputLayout.setError(null);
            mPasswordView.setError(null);
            mPasswordInputLayout.setError(null);
        }
        // Back is also blocked on the nickname screen.
        if (currentFragment instanceof AuthenticationDeviceNameFragment) {
            return;
        }

        // After a password change outside soft logout, back leaves to LoginDashboard with all
        // other activities removed.
        if (preferenceManager.getPasswordChanged() && !preferenceManager.getSoftLogout()) {
            Util.removeAllActivity();
            Intent intent = new Intent(this, LoginDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
        // On soft logout the host is told about the back press after it has been handled.
        if (cam.getCamSdkEvents() != null && preferenceManager.getSoftLogout()) {
            cam.getCamSdkEvents().onCamSDKBackpress();
        }
    }

    /**
     * Shows the pairing screen when startPairingFactorMfa asked for a visible pairing and the host
     * supports push; otherwise login finishes. Nothing happens once the activity is finishing.
     */
    public void askForPairing(List<String> factors, String accessToken) {
        if (mActivity != null && !LoginActivity.this.isFinishing()) {
            if (toShowDevicePairingFragment && CommonAccountManager.getInstance().hasPushNotificationSupport()) {
                Util.hideProgressDialog();
                openFragment(DevicePairingFragment.newInstance(2, accessToken, (ArrayList) factors, true), false);
            } else {
                loginFinish(true);
            }
        }

    }

    /**
     * After the device's PUSH factor id is known, decides whether to set it as primary first. The
     * sectioned factor list saved by callMFALoginFlow is read from MfaFactorsSingleton.
     */
    private void askForNickName(String factorId) {
        ArrayList<ArrayList<Item>> factorList = MfaFactorsSingleton.getInstance().getMfaFactorsOfLogin();

        // When the first section holds exactly two entries the lists are scanned; otherwise the
        // nickname screen opens straight away with its fourth argument false.
        if (factorList.get(0).size() == 2) {
            boolean emailFactorFound = false;
            for (int i = 0; i < MfaFactorsSingleton.getInstance().getMfaFactorsOfLogin().size(); i++) {
                for (int j = 0; j < MfaFactorsSingleton.getInstance().getMfaFactorsOfLogin().get(i).size(); j++) {
                    // Section headers are skipped; each EMAIL factor found triggers
                    // setPrimaryFactor, so two EMAIL factors start two requests.
                    if (!MfaFactorsSingleton.getInstance().getMfaFactorsOfLogin().get(i).get(j).isSectionHeader()) {
                        if (MfaFactorsSingleton.getInstance().getMfaFactorsOfLogin().get(i).get(j).getFactorType().equals("EMAIL")) {
                            emailFactorFound = true;
                            setPrimaryFactor(factorId);
                        }
                    }
                }
            }
            // No EMAIL factor: open the nickname screen without setting a primary.
            if (!emailFactorFound) {
                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }
                openFragment(AuthenticationDeviceNameFragment.newInstance(oneCloudResponse.getData().getToken(), "SECONDARY", true, false, factorId), false);
            }
        } else {
            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }
            openFragment(AuthenticationDeviceNameFragment.newInstance(oneCloudResponse.getData().getToken(), "SECONDARY", true, false, factorId), false);
        }
    }

    @Override
    public void onDevicePaired(Boolean isUserTrusted) {
        // An untrusted pairing result continues to loginFinish; true does nothing here.
        if (!isUserTrusted) {
            Util.showProgressDialog(LoginActivity.this, "", false);

            loginFinish(true);
        }
    }

    /*
      @accessToken : accessToken which we recieved from validateToken for this device
      @factorID : factorID  which we recieved from getFactor
    */
    private void start2FAuth(final String accessToken,
                             final String factorID, final String factorType, final String payload, final String factorName) {
        // Starts a challenge for one factor and opens the matching step: SMS and EMAIL get the
        // code-entry screen, while PUSH either finishes at once when already approved or waits on
        // DeviceNotRecognizedFragment. The token is stored in preferences before the request.
        try {
            if (Util.isNetworkAvailable(mActivity)) {
                preferenceManager.saveToken(accessToken);
                CommonAccountManager.getInstance().start2FAauthMfaUsingOneCloud(accessToken, factorID, payload,
                        new RestController.MethodsCallback<MfaResponse>() {
                            @Override
                            public void success(final MfaResponse response) {
                                Util.handleResponseCodeParsing(mActivity, response, new handleResponseParsingListener() {

                                    @Override
                                    public void onSuccess() {
                                        //Saves fully baked accessToken in SharedPreference if it's present in JSON response.
                                        if (response != null && response.getData() != null && response.getData().getAccessToken() != null &&
                                                response.getData().getAccessToken().getAuthCompleted() != null && response.getData().getAccessToken().getAuthCompleted() &&
                                                response.getData().getAccessToken().getToken() != null) {
                                            AccessTokenUtilsKt.saveFullyBakedAccessTokenFromMfaResponse(response, LoginActivity.this);
                                        }
                                        // SMS and EMAIL: on SUCCESS_CODE with data, open
                                        // VerifyIdentityFragment with the factor auth code and
                                        // factor details.
                                        if (factorType.equals("SMS") || factorType.equals("EMAIL")) {
                                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                Util.hideProgressDialog();
                                            }


                                            if (response != null && response.getMeta() != null) {
                                                if (response.getMeta().getCode().equals(Constants.SUCCESS_CODE)) {
                                                    if (response.getData() != null) {
                                                        preferenceManager.saveToken(accessToken);
                                                        openFragment(VerifyIdentityFragment.newInstance(accessToken, response.getData().getFactorAuthCode(), factorType, factorName, factorID, true, false), true);
                                                    }
                                                }
                                            }


                                        }

                                        //checking for the Push notificaiotn
                                        if (factorType.equals("PUSH")) {
                                            // PUSH on SUCCESS_CODE: an access token marked
                                            // auth-completed means no approval is needed.
                                            if (response != null && response.getMeta() != null) {
                                                if (response.getMeta().getCode().equals(Constants.SUCCESS_CODE)) {
                                                    if (response.getData() != null) {
                                                        if (response.getData().getAccessToken() != null && response.getData().getAccessToken().getAuthCompleted()) {
                                                            // Rebuilds oneCloudResponse from the MFA access
                                                            // token by a Gson round trip: serialised to JSON and
                                                            // parsed as Data, so fields with matching JSON names
                                                            // carry over.
                                                            Gson gson = new Gson();
                                                            oneCloudResponse = new OneCloudResponse();
                                                            oneCloudResponse.setData(gson.fromJson(gson.toJson(response.getData().getAccessToken()), Data.class));
                                                            loginFinish(true);
                                                        } else {
                                                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                                Util.hideProgressDialog();
                                                            }
                                                            // Otherwise the user must approve the push, so the
                                                            // waiting screen opens with the auth code.
                                                            openFragment(DeviceNotRecognizedFragment.newInstance(accessToken, factorID, factorName, response.getData().getFactorAuthCode()), true);
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        try {
                                            TryAnotherMethodFragment tryAnotherMethodFragment = ((TryAnotherMethodFragment) getSupportFragmentManager().findFragmentByTag("TryAnotherMethodFragment"));
                                            // The chooser shows the message inline unless it is
                                            // the app-uninstalled or factor-not-found text, which
                                            // get a popup instead.
                                            if (tryAnotherMethodFragment != null && tryAnotherMethodFragment.isVisible() && (!(message.equalsIgnoreCase(getResources().getString(R.string.cam_app_uninstalled))) && !(message.equalsIgnoreCase(getResources().getString(R.string.cam_invalid_factor_not_found))))) {
                                                tryAnotherMethodFragment.updateView(message);
                                            }
                                        } catch (Exception exception) {
                                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                Util.hideProgressDialog();
                                            }
                                            exception.printStackTrace();
                                        }
                                        if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                            Util.hideProgressDialog();
                                        }
                                        if (!message.isEmpty()) {
                                            // Message routing: app uninstalled and factor removed
                                            // open a blocking popup; authentication already passed
                                            // checks whether the factor still exists; anything
                                            // else goes to the chooser if it is visible.
                                            if (message.equalsIgnoreCase(getResources().getString(R.string.cam_app_uninstalled))) {
                                                showAppUninstalledAlertPopUp(getResources().getString(R.string.cam_unable_to_login),
                                                        getResources().getString(R.string.cam_app_uninstalled));
                                            } else if (message.equalsIgnoreCase(getResources().getString(
                                                    R.string.cam_invalid_factor_not_found))) {
                                                showAppUninstalledAlertPopUp(getResources().getString(R.string.cam_verification_method_removed_title),
                                                        getResources().getString(R.string.cam_verification_method_removed));
                                            } else if (message.equalsIgnoreCase(getResources().getString(R.string.cam_authentication_already_passed))) {
                                                // isFactorAlreadyPresent finishes login if the
                                                // factor is listed, otherwise starts pairing again.
                                                isFactorAlreadyPresent(accessToken, factorID);
                                            } else {
                                                try {
                                                    TryAnotherMethodFragment tryAnotherMethodFragment = ((TryAnotherMethodFragment) getSupportFragmentManager().findFragmentByTag("TryAnotherMethodFragment"));
                                                    if (tryAnotherMethodFragment != null && tryAnotherMethodFragment.isVisible()) {
                                                        tryAnotherMethodFragment.updateView(message);
                                                    }
                                                } catch (Exception exception) {
                                                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                        Util.hideProgressDialog();
                                                    }
                                                    exception.printStackTrace();
                                                }
                                            }
                                        }
                                        if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                            Util.hideProgressDialog();
                                        }
                                        enableDisableViews(true);
                                    }
                                });
                            }

                            @Override
                            public void failure(Throwable e) {
                                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                                // Network failure: snackbar plus inline text on the chooser when
                                // it is visible.
                                showError(Util.NetworkErrorHandler(LoginActivity.this.mActivity, e));
                                enableDisableViews(true);
                                try {
                                    TryAnotherMethodFragment fragment = ((TryAnotherMethodFragment) getSupportFragmentManager().findFragmentByTag("TryAnotherMethodFragment"));
                                    if (fragment != null && fragment.isVisible()) {
                                        fragment.updateView(Util.NetworkErrorHandler(mActivity, e));
                                    }
                                } catch (Exception exception) {
                                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                    exception.printStackTrace();
                                }
                            }

                            @Override
                            public void error(String message) {
                                try {
                                    TryAnotherMethodFragment fragment = ((TryAnotherMethodFragment) getSupportFragmentManager().findFragmentByTag("TryAnotherMethodFragment"));
                                    if (fragment != null && fragment.isVisible()) {
                                        fragment.updateView(getResources().getString(R.string.cam_anonymous_error));
                                    }
                                } catch (Exception exception) {
                                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                    exception.printStackTrace();
                                }
                                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                                // Unparsed errors show the generic message.
                                showError(getResources().getString(R.string.cam_anonymous_error));
                                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                                enableDisableViews(true);
                            }
                        });

            } else {
                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }
                // No network: message on the chooser and in the snackbar.
                TryAnotherMethodFragment fragment = ((TryAnotherMethodFragment) getSupportFragmentManager().findFragmentByTag("TryAnotherMethodFragment"));
                if (fragment != null && fragment.isVisible()) {
                    fragment.updateView(getResources().getString(R.string.cam_error_server_not_responding));
                }
                showError(getResources().getString(R.string.cam_error_server_not_responding));
                enableDisableViews(true);
            }
        } catch (Exception e) {
            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }
            e.printStackTrace();

            // Exceptions are also reported through PingIDSdkManager.showStatus before the generic
            // error.
            PingIDSdkManager.showStatus("Error " + "StartPairingPingIdDevice into the system -  " + e.getMessage());
            showError(getResources().getString(R.string.cam_anonymous_error));
            enableDisableViews(true);
        }
    }


    public void pairingFailed(Boolean isUserTrusted) {
        if (mActivity != null && !LoginActivity.this.isFinishing()) {
            Util.hideProgressDialog();
        }
        // A trusted user whose pairing failed sees the device-not-trusted screen with the device
        // model; otherwise access is denied.
        if (isUserTrusted) {
            //Open device not trusted fragment
            openFragment(DeviceNotTrustedFragment.newInstance(2, Build.MODEL, false), true);
        } else {
            //Open access denied fragment
            openFragment(AccessDeniedFragment.newInstance(false, ""), true);
        }
    }

    public void pairingFailedWithPIDError(String errorMessage) {
        // SDK errors are shown only on a visible pairing screen; otherwise they are dropped.
        DevicePairingFragment devicePairingFragment = (DevicePairingFragment) getSupportFragmentManager().findFragmentByTag("DevicePairingFragment");
        if (devicePairingFragment != null && devicePairingFragment.isVisible()) {
            devicePairingFragment.internalErrorOccurred(errorMessage);
        }
    }

    @Override
    public void onUpdatedNickname(String nickName) {
        // Any nickname update result ends with loginFinish.
        loginFinish(true);
    }

    /**
     * Fetches the account's factors with the given response's token, then this device's PUSH
     * factor id with the stored login response's token, and hands both to detectTrustedAndPrimary.
     * Failures along the way restore the form and clear the password.
     */
    private void callMFALoginFlow(final OneCloudResponse oneCloudResponse) {
        if (Util.isNetworkAvailable(mActivity)) {
            if (oneCloudResponse.getData() != null && oneCloudResponse.getData().getToken() != null) {
                // Marks the form as mid-verification so a back press resets it.
                isAccountVerificationInProgress = true;
                cam.getFactorsMfaUsingOneCloud(oneCloudResponse.getData().getToken(), new RestController.MethodsCallback<MfaResponse>() {
                    @Override
                    public void success(final MfaResponse factorsResponse) {
                        Util.handleResponseCodeParsing(mActivity, factorsResponse, new handleResponseParsingListener() {
                            @Override
                            public void onSuccess() {
                                // The factor list is sectioned twice: the first section is kept in
                                // factorsList, and the whole sectioned list goes to
                                // MfaFactorsSingleton for askForNickName.
                                factorsList = Util.addSectionFactors(LoginActivity.this, (ArrayList<Item>) factorsResponse.getData().getItems()).get(0);
                                MfaFactorsSingleton.getInstance().saveMfaFactorsOfLogin(Util.addSectionFactors(LoginActivity.this, (ArrayList<Item>) factorsResponse.getData().getItems()));

                                try {
                                    if (LoginActivity.this.oneCloudResponse != null && LoginActivity.this.oneCloudResponse.getData() != null && LoginActivity.this.oneCloudResponse.getData().getToken() != null) {
                                        // The factor-id request uses
                                        // LoginActivity.this.oneCloudResponse, not the parameter;
                                        // without a token there, nothing further happens.
                                        cam.getFactorIdMfaUsingOneCloud(LoginActivity.this.oneCloudResponse.getData().getToken(), "PUSH", PingID.getInstance().generatePayload(), new RestController.MethodsCallback<MfaResponse>() {
                                            @Override
                                            public void success(MfaResponse response) {
                                                Util.handleResponseCodeParsing(mActivity, response, new handleResponseParsingListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        String factorIdTrust = response.getData().getFactorId();
                                                        // The returned id is this device's trusted factor.
                                                        detectTrustedAndPrimary(factorsResponse, factorIdTrust);
                                                    }

                                                    @Override
                                                    public void onFailure(String message) {
                                                        // A failed lookup becomes an empty id, so
                                                        // detectTrustedAndPrimary falls through to primary
                                                        // or default factors.
                                                        String factorIdTrust = "";
                                                        detectTrustedAndPrimary(factorsResponse, factorIdTrust);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void failure(Throwable e) {
                                                // Network failure of the id lookup: restore the form
                                                // and clear the password.
                                                if (!isFinishing()) {
                                                    Util.hideProgressDialog();
                                                }
                                                enableDisableViews(true);
                                                showError(Util.NetworkErrorHandler(mActivity, e));
                                                clearPassword();

                                            }

                                            @Override
                                            public void error(String message) {
                                                showError(getResources().getString(R.string.cam_anonymous_error));
                                                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                                    Util.hideProgressDialog();
                                                }
                                                enableDisableViews(true);
                                                clearPassword();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // Exceptions show the generic error only while the activity is
                                    // alive.
                                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                        Util.hideProgressDialog();
                                        showError(mActivity.getResources().getString(R.string.cam_anonymous_error));
                                        clearPassword();
                                    }
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                // Factor fetch rejected: show the message and restore the form.
                                if (!message.isEmpty()) {
                                    showError(message);
                                }
                                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                                enableDisableViews(true);
                                clearPassword();
                            }
                        });
                    }

                    @Override
                    public void failure(Throwable e) {
                        if (mActivity != null && !LoginActivity.this.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        showError(Util.NetworkErrorHandler(mActivity, e));
                        enableDisableViews(true);
                        clearPassword();
                    }

                    @Override
                    public void error(String message) {
                        showError(getResources().getString(R.string.cam_anonymous_error));
                        if (mActivity != null && !LoginActivity.this.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        enableDisableViews(true);
                        clearPassword();
                    }
                });
            } else {
                // No token in the response: generic error, nothing requested.
                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }
                showError(getResources().getString(R.string.cam_anonymous_error));
                enableDisableViews(true);
                clearPassword();
            }
        } else {
            // No network at all: nothing is sent.
            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }
            showError(getResources().getString(R.string.cam_error_server_not_responding));
            enableDisableViews(true);
            clearPassword();
        }
    }

    /**
     * Validates the login token and stores country and server time; a confirmed email then leads
     * to MFA setup or the reminder logic, and an unconfirmed one opens verification. No network or
     * no token restores the form.
     */
    private void callNonMFALoginFlow(final OneCloudResponse oneCloudResponse) {
        if (Util.isNetworkAvailable(mActivity) && oneCloudResponse.getData() != null && oneCloudResponse.getData().getToken() != null) {
            cam.validateTokenUsingOneCloud(oneCloudResponse.getData().getToken(), new RestController.MethodsCallback<OneCloudResponse>() {
                @Override
                public void success(final OneCloudResponse validateResponse) {
                    Util.handleResponseCodeParsing(mActivity, validateResponse, new handleResponseParsingListener() {
                        @Override
                        public void onSuccess() {
                            // Kept for detectMFATimeStampReminderStatus and onEmailVerified.
                            ocValidateAccessTokenResponse = validateResponse;
                            if (validateResponse != null && validateResponse.getData() != null) {
                                preferenceManager.setCurrentCountry(validateResponse.getData().getCountry());
                            }
                            if (validateResponse != null && validateResponse.getData() != null &&
                                    validateResponse.getData().getInteractions() != null
                                    && validateResponse.getData().getInteractions().getServerTime() != null) {
                                CommonAccountManager.getInstance().setServerTime(validateResponse.getData().getInteractions().getServerTime());
                            }
                            if (validateResponse != null && validateResponse.getData() != null && validateResponse.getData().getEmailConfirmed() != null
                                    && validateResponse.getData().getEmailConfirmed()) {
                                // When the host enforces MFA, MfaEnforcementInteractor decides;
                                // its second lambda handles errors with the generic message.
                                if (CommonAccountManager.getInstance().isMfaEnforcementEnabled()) {
                                    new MfaEnforcementInteractor(validateResponse.getData(), isEnforcementRequired -> {
                                        // Enforcement required: open MFA setup from login; the
                                        // result returns under MFA_REQUEST.
                                        if (isEnforcementRequired) {
                                            Intent intent = new Intent(getApplicationContext(), MultiFactorAuthentication.class);
                                            intent.putExtra("EMAIL", mEmailView.getText().toString());
                                            intent.putExtra("ACCESS_TOKEN", LoginActivity.this.oneCloudResponse.getData().getToken());
                                            intent.putExtra("HIDE_STEPS", true);
                                            intent.putExtra("TITLE", getResources().getString(R.string.cam_title_activity_login));
                                            intent.putExtra("OPEN_FROM_MFA_SETTINGS", true);
                                            intent.putExtra("OPEN_FROM_LOGIN", true);
                                            startActivityForResult(intent, Constants.MFA_REQUEST);
                                        } else {
                                            // No enforcement: save user info and the half-baked
                                            // token, then check reminders with useLoginFinish
                                            // false so login ends in loginFinishAfterNonMFA.
                                            preferenceManager.saveUserInfo(validateResponse.getData());
                                            AccessTokenUtilsKt.saveHalfBakedAccessTokenFromOneCloudResponse(LoginActivity.this.oneCloudResponse, LoginActivity.this);
                                            if (ocValidateAccessTokenResponse != null) {
                                                detectMFATimeStampReminderStatus(ocValidateAccessTokenResponse, false);
                                            }
                                        }
                                        return null;
                                    }, () -> {
                                        if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                            Util.hideProgressDialog();
                                        }
                                        showError(getResources().getString(R.string.cam_anonymous_error));
                                        enableDisableViews(true);
                                        clearPassword();
                                        return null;
                                    }).invoke();
                                } else {
                                    // Without enforcement, a PENDING setup opens MFA setup unless
                                    // mfaState is DISABLED; a null state counts as not disabled.
                                    if (validateResponse.getData().getMfaSetup() != null && validateResponse.getData().getMfaSetup().equalsIgnoreCase("PENDING") && !"DISABLED".equalsIgnoreCase(validateResponse.getData().getMfaState())) {
                                        // MFA setup is pending, redirect the user to the MFA screens.
                                        Intent intent = new Intent(getApplicationContext(), MultiFactorAuthentication.class);
                                        intent.putExtra("EMAIL", mEmailView.getText().toString());
                                        intent.putExtra("ACCESS_TOKEN", LoginActivity.this.oneCloudResponse.getData().getToken());
                                        intent.putExtra("HIDE_STEPS", true);
                                        intent.putExtra("TITLE", getResources().getString(R.string.cam_title_activity_login));
                                        intent.putExtra("OPEN_FROM_MFA_SETTINGS", true);
                                        intent.putExtra("OPEN_FROM_LOGIN", true);
                                        startActivityForResult(intent, Constants.MFA_REQUEST);
                                    } else {
                                        // Otherwise store user info and the half-baked token and
                                        // run the reminder check.
                                        preferenceManager.saveUserInfo(validateResponse.getData());
                                        AccessTokenUtilsKt.saveHalfBakedAccessTokenFromOneCloudResponse(oneCloudResponse, LoginActivity.this);
                                        if (ocValidateAccessTokenResponse != null) {
                                            detectMFATimeStampReminderStatus(ocValidateAccessTokenResponse, false);
                                        }
                                    }
                                }
                            } else {
                                // Unconfirmed email: mark verification in progress, store user
                                // info and the returned email, and open VerifyEmailFragment with
                                // the trimmed field email.
                                isAccountVerificationInProgress = true;
                                if (validateResponse != null) {
                                    preferenceManager.saveUserInfo(validateResponse.getData());
                                    if (validateResponse.getData() != null && validateResponse.getData().getEmail() != null) {
                                        preferenceManager.setEmail(validateResponse.getData().getEmail());
                                    }
                                }

                                openFragment(VerifyEmailFragment.newInstance(mEmailView.getText().toString().trim(), true, LoginActivity.this.oneCloudResponse.getData().getToken()), true);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            // Validation rejected: hide the dialog, show the message and restore
                            // the form.
                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            if (!message.isEmpty()) {
                                showError(message);
                            }

                            enableDisableViews(true);
                            clearPassword();
                        }
                    });
                }

                @Override
                public void failure(Throwable e) {
                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    showError(Util.NetworkErrorHandler(mActivity, e));
                    enableDisableViews(true);
                    clearPassword();
                }

                @Override
                public void error(String message) {
                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    showError(getResources().getString(R.string.cam_anonymous_error));
                    enableDisableViews(true);
                    clearPassword();
                }
            });
        } else {
            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }
            showError(getResources().getString(R.string.cam_error_server_not_responding));
            enableDisableViews(true);
            clearPassword();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens MFA setup from the login screen when no reminder dialog is showing, using the login
     * token or, without one, the stored access token; with neither the login UI is requested
     * again.
     */
    private void updateDeniedTimeStamp(String deniedTimeStamp, boolean onlyMFA, final OneCloudResponse oneCloudResponse) {
        if (getFragmentManager().findFragmentByTag(DIALOG_MFA_FRAGMENT_TAG) != null) {
            return;
        }
        // The field email is stored before leaving.
        preferenceManager.setEmail(mEmailView.getText().toString());
        if (this.oneCloudResponse.getData().getToken() != null) {
            Intent intent = new Intent(this, MultiFactorAuthentication.class);
            intent.putExtra("EMAIL", mEmailView.getText().toString());
            intent.putExtra("ACCESS_TOKEN", this.oneCloudResponse.getData().getToken());
            intent.putExtra("HIDE_STEPS", true);
            intent.putExtra("TITLE", getResources().getString(R.string.cam_title_activity_login));
            intent.putExtra("OPEN_FROM_MFA_SETTINGS", true);
            startActivityForResult(intent, Constants.MFA_REQUEST);
        } else {
            if (!TextUtils.isEmpty(AccessTokenUtilsKt.getAccessToken(this))) {
                Intent intent = new Intent(this, MultiFactorAuthentication.class);
                intent.putExtra("EMAIL", mEmailView.getText().toString());
                intent.putExtra("ACCESS_TOKEN", AccessTokenUtilsKt.getAccessToken(this));
                intent.putExtra("HIDE_STEPS", true);
                intent.putExtra("TITLE", getResources().getString(R.string.cam_title_activity_login));
                intent.putExtra("OPEN_FROM_MFA_SETTINGS", true);
                startActivityForResult(intent, Constants.MFA_REQUEST);
            } else {
                CommonAccountManager.getInstance().showLoginUI("");
            }
        }
    }

    /**
     * Handles the MFA reminder's answer. The step back stack is cleared first; mfa_back returns to
     * the form, the two decline answers record the choice with updateDeniedTSAPI, and anything
     * else opens MFA setup.
     */
    @Override
    public void OnVerificationEnabled(String message) {
        if (!LoginActivity.this.isFinishing())
            Util.showProgressDialog(LoginActivity.this, "", false);
        // popBackStack is asynchronous, so one pop is queued per entry counted at the start.
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            getSupportFragmentManager().popBackStack();
        }
        // mfa_back: return to the form; on a full login the stored token is reset and the fields
        // restored from user info.
        if (message.equals("mfa_back")) {

            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }
            enableDisableViews(true);

            if (!isSoftLogout) {
                setActionBarTitle(getResources().getString(R.string.cam_login), true);
                AccessTokenUtilsKt.resetAccessToken(LoginActivity.this);
                checkForLoginDetails();
            } else if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } else if (message.equalsIgnoreCase(this.getResources().getString(R.string.cam_action_never_ask_again))) {
            // Never ask again sends reminder value 0; no thank you sends 1. Both finish login once
            // the update succeeds.
            updateDeniedTSAPI(CommonAccountManager.getInstance().getServerTime(), 0, true);
        } else if (message.equalsIgnoreCase(this.getResources().getString(R.string.cam_action_no_thank_you))) {
            updateDeniedTSAPI(CommonAccountManager.getInstance().getServerTime(), 1, true);
        } else {
            // Any other answer opens MFA setup, falling back to the stored access token, then to
            // the login UI.
            preferenceManager.setEmail(mEmailView.getText().toString());
            if (this.oneCloudResponse.getData().getToken() != null) {
                Intent intent = new Intent(this, MultiFactorAuthentication.class);
                intent.putExtra("EMAIL", mEmailView.getText().toString());
                intent.putExtra("ACCESS_TOKEN", this.oneCloudResponse.getData().getToken());
                intent.putExtra("HIDE_STEPS", true);
                intent.putExtra("TITLE", this.getResources().getString(R.string.cam_title_activity_login));
                intent.putExtra("OPEN_FROM_MFA_SETTINGS", true);
                startActivityForResult(intent, Constants.MFA_REQUEST);
            } else {
                if (!TextUtils.isEmpty(AccessTokenUtilsKt.getAccessToken(this))) {
                    Intent intent = new Intent(this, MultiFactorAuthentication.class);
                    intent.putExtra("EMAIL", mEmailView.getText().toString());
                    intent.putExtra("ACCESS_TOKEN", AccessTokenUtilsKt.getAccessToken(this));
                    intent.putExtra("HIDE_STEPS", true);
                    intent.putExtra("TITLE", this.getResources().getString(R.string.cam_title_activity_login));
                    intent.putExtra("OPEN_FROM_MFA_SETTINGS", true);
                    startActivityForResult(intent, Constants.MFA_REQUEST);
                } else {
                    CommonAccountManager.getInstance().showLoginUI("");
                }
            }
        }
    }

    /**
     * Non-cancelable popup for the factor limit; OK shows the progress dialog and continues to
     * loginFinish.
     */
    private void showAlertPopUp() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.cam_max_limit_reach_popup_up_msg)).setTitle(getResources().getString(R.string.cam_unable_to_add)).setCancelable(false).setPositiveButton(getResources().getString(R.string.cam_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Util.showProgressDialog(LoginActivity.this, "", false);

                loginFinish(true);

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Change positive button color
        Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The button colour is set after show(), since AlertDialog.getButton returns null before
        // the dialog is shown.
        Util.setDialogButtonTextColor(button, mActivity);
    }

    /**
     * Blocking popup for a factor that can no longer be used. For the removed-method text, OK
     * refreshes factors through cam; otherwise it refreshes from a visible chooser or opens the
     * chooser with the login token.
     */
    private void showAppUninstalledAlertPopUp(String title, final String message) {
        if (!this.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setTitle(title).setCancelable(false).setPositiveButton(getResources().getString(R.string.cam_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (message.equalsIgnoreCase(getResources().getString(R.string.cam_verification_method_removed))) {
                        cam.updateMfaFactorsFromLogin(LoginActivity.this, true, null);
                    } else {
                        TryAnotherMethodFragment tryAnotherMethodFragment = ((TryAnotherMethodFragment)
                                getSupportFragmentManager().findFragmentByTag("TryAnotherMethodFragment"));
                        if (tryAnotherMethodFragment != null && tryAnotherMethodFragment.isVisible()) {
                            cam.updateMfaFactorsFromLogin(LoginActivity.this, true, null);
                        } else {
                            openFragment(TryAnotherMethodFragment.newInstance(oneCloudResponse.getData().getToken()), true);

                        }
                    }

                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // Change positive button color
            Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Util.setDialogButtonTextColor(button, mActivity);
        }
    }

    /**
     * Records the MFA reminder choice and time, then finishes login. A full token from the login
     * response is stored first if none exists, and the stored token is what is sent.
     */
    private void updateDeniedTSAPI(String deniedTimeStamp, int mfaReminder, final boolean isSuccessFulMFA) {
        if (TextUtils.isEmpty(AccessTokenUtilsKt.getAccessToken(this))) {
            AccessTokenUtilsKt.saveFullyBakedAccessTokenFromOneCloudResponse(oneCloudResponse, LoginActivity.this);
        }
        CommonAccountManager.getInstance().updateDeniedTimestampMfaUsingOneCloud(AccessTokenUtilsKt.getAccessToken(this), mfaReminder, deniedTimeStamp, new RestController.MethodsCallback<MfaResponse>() {
            @Override
            public void success(final MfaResponse response) {
                if (response != null) {
                    if (response.getMeta() != null) {
                        if (response.getMeta().getCode() != null) {
                            // Only SUCCESS_CODE continues to loginFinish; other codes show the
                            // common error. A null response, meta or code leads to no further
                            // step.
                            if (response.getMeta().getCode().equals(Constants.SUCCESS_CODE)) {
                                loginFinish(isSuccessFulMFA);
                            } else {
                                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                                showError(getResources().getString(R.string.cam_common_error));
                                enableDisableViews(true);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(Throwable e) {
                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }
                // Network failures and unparsed errors both re-enable the form.
                showError(Util.NetworkErrorHandler(mActivity, e));
                enableDisableViews(true);
            }

            @Override
            public void error(String message) {
                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }
                showError(getResources().getString(R.string.cam_anonymous_error));
                enableDisableViews(true);
            }
        });
    }


    public void callUpdateFactors() {
        // Public hook that asks cam to refresh factors from the login screen.
        cam.updateMfaFactorsFromLogin(this, true, null);
    }

    /**
     * Decides whether to show the MFA reminder from a validated response. DISABLED never reminds.
     * LIMITED with reminders off does not remind; with reminders on and both timestamps present it
     * records value 0 and returns. ENABLED with reminders off does not remind; with a denied
     * timestamp of "0" it records value 1 and returns; any other timestamp reminds. Other
     * combinations keep the previous mfaReminderOn.
     */
    private void detectMFATimeStampReminderStatus(OneCloudResponse oneCloudResponse, final boolean useLoginFinish) {
        if (oneCloudResponse != null && oneCloudResponse.getData() != null && oneCloudResponse.getData().getMfaState() != null) {
            if ((oneCloudResponse.getData().getMfaState().equalsIgnoreCase("DISABLED"))) {
                mfaReminderOn = false;
            } else if ((oneCloudResponse.getData().getMfaState().equalsIgnoreCase("LIMITED"))) {

                if ((oneCloudResponse.getData().getInteractions() != null && oneCloudResponse.getData().getInteractions().getMfaDeniedTimestamp() != null)
                        && (!oneCloudResponse.getData().getInteractions().getMfaRemindersEnabled())) {
                    //Do not show MFA screen because MFA reminders is false.
                    mfaReminderOn = false;
                } else if ((oneCloudResponse.getData().getInteractions() != null && oneCloudResponse.getData().getInteractions().getMfaDeniedTimestamp() != null
                        && oneCloudResponse.getData().getInteractions().getServerTime() != null)
                        && (oneCloudResponse.getData().getInteractions().getMfaRemindersEnabled())) {
                    //Set mfaReminderOn to false and make UpdateDeniedTimeStamp API call after which loginFinish runs.
                    mfaReminderOn = false;
                    // The record call finishes login on success, so this method returns without
                    // its own finish step.
                    updateDeniedTSAPI(CommonAccountManager.getInstance().getServerTime(), 0, true);
                    return;
                }
            } else if ((oneCloudResponse.getData().getMfaState().equalsIgnoreCase("ENABLED"))) {
                if ((oneCloudResponse.getData().getInteractions() != null && oneCloudResponse.getData().getInteractions().getMfaDeniedTimestamp() != null
                        && oneCloudResponse.getData().getInteractions().getServerTime() != null)
                        && (!oneCloudResponse.getData().getInteractions().getMfaRemindersEnabled())) {
                    mfaReminderOn = false;
                } else if (oneCloudResponse.getData().getInteractions() != null && oneCloudResponse.getData().getInteractions().getMfaDeniedTimestamp() != null &&
                        oneCloudResponse.getData().getInteractions().getMfaRemindersEnabled() && oneCloudResponse.getData().getInteractions().getMfaDeniedTimestamp().equalsIgnoreCase("0")) {
                    mfaReminderOn = false;
                    // Example: ENABLED, reminders true, timestamp "0" sends value 1 and ends in
                    // loginFinish after the update.
                    updateDeniedTSAPI(CommonAccountManager.getInstance().getServerTime(), 1, true);
                    return;
                } else if (oneCloudResponse.getData().getInteractions() != null && oneCloudResponse.getData().getInteractions().getMfaDeniedTimestamp() != null &&
                        oneCloudResponse.getData().getInteractions().getMfaRemindersEnabled() && !oneCloudResponse.getData().getInteractions().getMfaDeniedTimestamp().equalsIgnoreCase("0")) {
                    // A real timestamp with reminders on keeps the reminder.
                    mfaReminderOn = true;
                }
            }
        }

        // With the reminder on, Util.getMonthUpdatedTimeStamp decides from the denied timestamp
        // whether to check for factors; otherwise login finishes by the route useLoginFinish
        // names.
        if (mfaReminderOn && oneCloudResponse != null && oneCloudResponse.getData() != null && oneCloudResponse.getData().getInteractions() != null) {
            String deniedTimeStamp = "";
            if (oneCloudResponse != null && oneCloudResponse.getData() != null) {
                deniedTimeStamp = oneCloudResponse.getData().getInteractions().getMfaDeniedTimestamp();
                // check whether the denied timestamp needs an update
                if (Util.getMonthUpdatedTimeStamp(deniedTimeStamp, oneCloudResponse)) {
                    // Factor check: any factor finishes login, no factor opens MFA setup.
                    updateDeniedTimeStampIfNoFactorIsPresent(AccessTokenUtilsKt.getAccessToken(this), oneCloudResponse);
                } else {
                    if (!useLoginFinish) {
                        loginFinishAfterNonMFA(oneCloudResponse);
                    } else {
                        loginFinish(true);
                    }
                }
            }
        } else {
            // useLoginFinish false means the caller already validated, so loginFinishAfterNonMFA
            // completes without another validation request.
            if (!useLoginFinish) {
                loginFinishAfterNonMFA(oneCloudResponse);
            } else {
                loginFinish(true);
            }
        }
    }

    @Override
    public void onDeviceNotTrusted(Boolean isDeviceTrusted) {
        // Trusted now: finish login; false leaves the screen in place.
        if (isDeviceTrusted) {
            Util.showProgressDialog(LoginActivity.this, "", false);
            loginFinish(true);
        }
    }

    //Method for  setting focus and enabling Errors on Password InputLayout
    private void setPasswordFocusListener(final EditText theForm, final TextInputLayout textInputLayout) {

        // On losing focus an empty password shows the blank-password error unless a fingerprint
        // login is in progress; on gaining focus the error is cleared and the hint colour
        // restored.
        final View.OnFocusChangeListener paswordFocussed = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                    if (!isFingePrintAuthenticated) {
                        if ((theForm != null) && theForm.getText().toString().equals("")) {
                            theForm.setText("");
                            mPasswordInputLayout.setError(getResources().getString(R.string.cam_Blank_Password));
                            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), textInputLayout);
                        }
                    }
                } else {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                    Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color), mPasswordInputLayout);
                }
            }
        };
        if (theForm != null) {
            theForm.setOnFocusChangeListener(paswordFocussed);
        }

    }

    //Method for  setting focus and enabling Errors on Email InputLayout
    private void setEmailFocusListener(final EditText theForm, final TextInputLayout textInputLayout) {

        // Same pattern for email: blank or malformed text, checked with Util.isEmailValid, shows
        // an error when focus leaves, skipped during a fingerprint login.
        final View.OnFocusChangeListener emailFocussed = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                    if (!isFingePrintAuthenticated) {
                        if (TextUtils.isEmpty(theForm.getText().toString().trim())) {

                            textInputLayout.setError(getResources().getString(R.string.cam_error_email_blank));
                            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), textInputLayout);

                        } else if (!Util.isEmailValid(theForm.getText().toString())) {

                            textInputLayout.setError(getResources().getString(R.string.cam_error_invalid_email));
                            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), textInputLayout);
                        }
                    }
                } else {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                    Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color), textInputLayout);
                }

            }
        };

        if (theForm != null) {
            theForm.setOnFocusChangeListener(emailFocussed);
        }
    }


    /*
      @accessToken : accessToken which we recieved from validateToken for this device
      @factorId :   factorId  which we recieved from getFactor
      The factor list is fetched asynchronously; once it arrives, login finishes if factorId is
      among the factors, otherwise pairing starts again.
    */
    public void isFactorAlreadyPresent(final String accessToken, final String factorId) {

        // One-element array because anonymous classes can only capture effectively final locals,
        // yet the callback must set the result.
        final boolean[] factorFound = {false};

        if (Util.isNetworkAvailable(mActivity)) {

            // Marks the form as mid-verification so a back press resets it.
            isAccountVerificationInProgress = true;
            cam.getFactorsMfaUsingOneCloud(accessToken, new RestController.MethodsCallback<MfaResponse>() {
                @Override
                public void success(final MfaResponse factorsResponse) {
                    Util.handleResponseCodeParsing(mActivity, factorsResponse, new handleResponseParsingListener() {
                        @Override
                        public void onSuccess() {
                            if (((factorsResponse != null) && (factorsResponse.getData() != null) && factorsResponse.getData().getItems() != null)) {
                                factorsList = Util.addSectionFactors(LoginActivity.this, (ArrayList<Item>) factorsResponse.getData().getItems()).get(0);
                            }

                            // Linear scan of the first section for an item with the same factor
                            // id.
                            if ((factorsList != null) && (factorsList.size() > 0)) {
                                for (int i = 0; i < factorsList.size(); i++) {
                                    if ((factorsList.get(i) != null) && (factorsList.get(i).getFactorId() != null) && factorsList.get(i).getFactorId().equals(factorId)) {
                                        factorFound[0] = true;
                                    }
                                }
                            }
                            // Found: the device is still a factor, so login finishes; missing:
                            // pair again with the pairing screen shown.
                            if (factorFound[0]) {
                                loginFinish(true);
                            } else {
                                startPairingFactorMfa(null, false);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (!message.isEmpty()) {
                                showError(message);
                            }
                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                Util.hideProgressDialog();
                            }

                            enableDisableViews(true);
                        }
                    });


                }

                @Override
                public void failure(Throwable e) {
                    showError(Util.NetworkErrorHandler(mActivity, e));
                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    enableDisableViews(true);
                }

                @Override
                public void error(String message) {
                    showError(getResources().getString(R.string.cam_anonymous_error));
                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    enableDisableViews(true);
                }
            });

        } else {
            showError(getResources().getString(R.string.cam_error_server_not_responding));
            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }
            enableDisableViews(true);
        }
    }

    /**
     * Fetches factors with the login response's token; any factor finishes login, none opens MFA
     * setup through updateDeniedTimeStamp.
     */
    public void updateDeniedTimeStampIfNoFactorIsPresent(final String accessToken, final OneCloudResponse validateResponse) {
        if (Util.isNetworkAvailable(mActivity)) {

            isAccountVerificationInProgress = true;
            cam.getFactorsMfaUsingOneCloud(oneCloudResponse.getData().getToken(), new RestController.MethodsCallback<MfaResponse>() {
                @Override
                public void success(final MfaResponse factorsResponse) {
                    Util.handleResponseCodeParsing(mActivity, factorsResponse, new handleResponseParsingListener() {
                        @Override
                        public void onSuccess() {
                            if (((factorsResponse != null) && (factorsResponse.getData() != null) && factorsResponse.getData().getItems() != null)) {
                                // The unsectioned item list is used here, so its size counts
                                // factors directly.
                                factorsList = (ArrayList<Item>) factorsResponse.getData().getItems();
                            }

                            // An empty or failed list takes the MFA-setup branch.
                            if ((factorsList != null) && (factorsList.size() > 0)) {
                                loginFinish(true);
                            } else {
                                String deniedTimeStamp = validateResponse.getData().getInteractions().getMfaDeniedTimestamp();
                                updateDeniedTimeStamp(deniedTimeStamp, true, validateResponse);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (!message.isEmpty()) {
                                showError(message);
                            }
                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                Util.hideProgressDialog();
                            }

                            enableDisableViews(true);
                        }
                    });

                }

                @Override
                public void failure(Throwable e) {
                    showError(Util.NetworkErrorHandler(mActivity, e));
                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    enableDisableViews(true);
                }

                @Override
                public void error(String message) {
                    showError(getResources().getString(R.string.cam_anonymous_error));
                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    enableDisableViews(true);
                }
            });

        } else {
            showError(getResources().getString(R.string.cam_error_server_not_responding));
            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }
            enableDisableViews(true);
        }
    }

    /**
     * Clears the password field if it has been bound.
     */
    private void clearPassword() {
        if (mPasswordView != null) {
            mPasswordView.setText("");
        }
    }

    @Override
    protected void onPostResume() {
        // Completes a login that finished while the app was in the background: clears activities
        // and fires onLoginSuccess once, then resets the flag.
        super.onPostResume();
        if (isAppInBackground) {
            Util.removeAllActivity();
            if (cam.getCamSdkEvents() != null) {
                cam.getCamSdkEvents().onLoginSuccess();
            }
            isAppInBackground = false;
        }
    }

    /**
     * Tries to make the device factor primary, then opens the nickname screen in every outcome;
     * the fourth argument is true only when the set-primary call succeeded. A null or empty
     * factorId with network available opens nothing.
     */
    private void setPrimaryFactor(String factorId) {
        try {
            if (Util.isNetworkAvailable(mActivity)) {
                if (factorId != null && !factorId.isEmpty()) {
                    cam.setPrimaryMfaUsingOneCloud(AccessTokenUtilsKt.getAccessToken(this), factorId, new RestController.MethodsCallback<MfaResponse>() {
                        @Override
                        public void success(final MfaResponse response) {
                            Util.handleResponseCodeParsing(mActivity, response, new handleResponseParsingListener() {
                                @Override
                                public void onSuccess() {
                                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                    openFragment(AuthenticationDeviceNameFragment.newInstance(oneCloudResponse.getData().getToken(), "SECONDARY", true, true, factorId), false);
                                }

                                @Override
                                public void onFailure(String message) {
                                    if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                    openFragment(AuthenticationDeviceNameFragment.newInstance(oneCloudResponse.getData().getToken(), "SECONDARY", true, false, factorId), false);
                                }
                            });

                        }

                        @Override
                        public void failure(Throwable e) {
                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            openFragment(AuthenticationDeviceNameFragment.newInstance(oneCloudResponse.getData().getToken(), "SECONDARY", true, false, factorId), false);
                        }

                        @Override
                        public void error(String message) {
                            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            openFragment(AuthenticationDeviceNameFragment.newInstance(oneCloudResponse.getData().getToken(), "SECONDARY", true, false, factorId), false);
                        }
                    });
                }

            } else {
                if (mActivity != null && !LoginActivity.this.isFinishing()) {
                    Util.hideProgressDialog();
                }
                openFragment(AuthenticationDeviceNameFragment.newInstance(oneCloudResponse.getData().getToken(), "SECONDARY", true, false, factorId), false);
            }
        } catch (Exception e) {
            if (mActivity != null && !LoginActivity.this.isFinishing()) {
                Util.hideProgressDialog();
            }
            openFragment(AuthenticationDeviceNameFragment.newInstance(oneCloudResponse.getData().getToken(), "SECONDARY", true, false, factorId), false);
            e.printStackTrace();

        }

    }

    /**
     * This  method is used to verify the event of LOGIN_FROM_OTHER_DEVICE.
     */
    private void isLoginFromOtherDevice() {
        // Shows the loginFromOtherDevice extra as a snackbar when it is non-empty.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("loginFromOtherDevice")) {
            String text = intent.getStringExtra("loginFromOtherDevice");
            if (text != null && !text.isEmpty()) {
                showError(text);
            }
        }

    }

    /**
     * Public hook to restore the bar: the first block shows the title or hides it on soft logout,
     * the second hides it and picks a status-bar style by whether a step is on the back stack.
     */
    public void updateActionBar() {
        CamRefreshUtilsKt.executeDistinctUXBlocks(()->{
            if (getSupportActionBar() != null) {
                if (isSoftLogout) {
                    getSupportActionBar().hide();
                } else {
                    setActionBarTitle(getResources().getString(R.string.cam_login), true);
                }
            }
           return null;
        } , ()->{
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                setUX4StatusBar();
            } else {
                setUX4StatusBarForLogin();
            }
            return null;
        });

    }


    /**
     * Completes a login whose token was already validated, without another request: encrypts the
     * typed password for fingerprint use, ends soft logout, stores email, server time, half-baked
     * token and user info, then fires onLoginSuccess or defers it. An unconfirmed email does
     * nothing here.
     */
    public void loginFinishAfterNonMFA(OneCloudResponse validateResponse) {

        if (validateResponse != null) {

            // Encrypt the password based of fingerprint id
            if ((mFingerprintManager != null) && (mFingerprintManager.isHardwareDetected())) {

                FingerprintModule fingerprintModule = new FingerprintModule(this);
                // Encryption uses the text still in the password field, so it must run before
                // anything clears it.
                if (preferenceManager.isDeviceFingerprintCompatible() && !mPasswordView.getText().toString().isEmpty()) {
                    if (fingerprintModule.initEncryptCipher()) {
                        fingerprintModule.tryEncrypt(mPasswordView.getText().toString());
                    }
                }
            }

            preferenceManager.setSoftLogout(false);
            preferenceManager.setPasswordChanged(false);
            ocValidateAccessTokenResponse = validateResponse;
            if (!mEmailView.getText().toString().isEmpty()) {
                preferenceManager.setEmail(mEmailView.getText().toString());
            }

            if (validateResponse.getData() != null && validateResponse.getData().getInteractions() != null
                    && validateResponse.getData().getInteractions().getServerTime() != null) {
                CommonAccountManager.getInstance().setServerTime(validateResponse.getData().getInteractions().getServerTime());
            }

            if (validateResponse.getData() != null && validateResponse.getData().getEmailConfirmed() != null) {
                if (validateResponse.getData().getEmailConfirmed()) {
                    //Save halfbaked AccessToken
                    AccessTokenUtilsKt.saveHalfBakedAccessTokenFromOneCloudResponse(oneCloudResponse, LoginActivity.this);
                    //Save halfbaked UserInfo
                    preferenceManager.saveUserInfo(validateResponse.getData());
                    // User details are saved before the activity stack is cleared.
                    Util.saveUserDetails(userEmail);
                    if (!CommonAccountManager.getInstance().isAppInBackground) {
                        Util.removeAllActivity();
                        if (cam.getCamSdkEvents() != null) {
                            cam.getCamSdkEvents().onLoginSuccess();
                        }
                    } else {
                        isAppInBackground = true;
                    }
                    if (isOpenAccMangement) {
                        isOpenAccMangement = false;
                        Intent profileIntent = new Intent(this, AccountProfileActivity.class);
                        profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(profileIntent);
                    }
                }
            }
        }

    }

    private void showError(String errorMessage) {
        // Error messages go to a snackbar anchored on the binding root.
        showInSnackbar(binding.getRoot(), errorMessage);
    }

    @Override
    protected void showInSnackbar(View view, String msg){
        // Colours come from theme attributes resolved at call time.
        SnackbarExtensionsKt.showSnackbar(view, msg,
                AttrUtil.getResourceFromAttr(LoginActivity.this, R.attr.cam_snack_bar_background_dark),
                AttrUtil.getResourceFromAttr(LoginActivity.this, R.attr.cam_snack_bar_text_color));
    }
}
