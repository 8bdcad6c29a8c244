package com.lansalor.commonaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lansalor.commonaccount.Activity.AuthenticationActivity;
import com.lansalor.commonaccount.Activity.ChangeEmailActivity;
import com.lansalor.commonaccount.Activity.ChangePasswordActivity;
import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.Activity.LoginDashboard;
import com.lansalor.commonaccount.Activity.MFASettingsActivity;
import com.lansalor.commonaccount.Activity.PushReceiverActivity;
import com.lansalor.commonaccount.Activity.UserAccountManager;
import com.lansalor.commonaccount.Activity.UserAccountStubManager;
import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Controller.UserProfilePictureApi;
import com.lansalor.commonaccount.Fragment.TryAnotherMethodFragment;
import com.lansalor.commonaccount.Fragment.VerifyIdentityFragment;
import com.lansalor.commonaccount.Model.Mfa.Item;
import com.lansalor.commonaccount.Model.Mfa.MfaResponse;
import com.lansalor.commonaccount.Model.OneCloud.Data;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.Model.OneCloudSession.OneCloudSessionResponse;
import com.lansalor.commonaccount.Model.ProfilePicture.ProfilePictureResponse;
import com.lansalor.commonaccount.Model.UserAccount.CountryDetectionModel;
import com.lansalor.commonaccount.Model.VoicePIN.VerifyUserSecretResponse;
import com.lansalor.commonaccount.di.CamSdkModule;
import com.lansalor.commonaccount.di.dependencies.CamSdkDependenciesImpl;
import com.lansalor.commonaccount.observer.Observable;
import com.lansalor.commonaccount.observer.Observer;
import com.lansalor.commonaccount.presentation.nameemail.NameEmailActivity;
import com.lansalor.commonaccount.singleton.MfaFactorsSingleton;
import com.lansalor.commonaccount.singleton.PingIDSdkManager;
import com.lansalor.commonaccount.singleton.PreferenceManager;
import com.lansalor.commonaccount.singleton.RetrofitSingleton;
import com.lansalor.commonaccount.util.AssistantPinListener;
import com.lansalor.commonaccount.util.AttrUtil;
import com.lansalor.commonaccount.util.Constants;
import com.lansalor.commonaccount.util.FingerprintDialog.FingerprintAuthenticationDialogFragment;
import com.lansalor.commonaccount.util.FingerprintDialog.FingerprintModule;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenRepository;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;
import com.lansalor.logger.ArloLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.Unit;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

import org.json.JSONException;
import org.json.JSONObject;

import syvania.PingID;
import syvania.fcm.PingIdPushHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ActivityLifecycleCallbacks and ComponentCallbacks2 so that initialize can register
 * this same singleton with the Application. Of those callbacks, only onActivityResumed,
 * onActivityDestroyed and onTrimMemory do any work, and they maintain _activity and
 * isAppInBackground. Configuration lives in plain mutable fields that are read and written without
 * synchronization, so a value set on one thread has no visibility guarantee on another.
 */
public class CommonAccountManager implements Application.ActivityLifecycleCallbacks,ComponentCallbacks2 {
    private static String TAG = CommonAccountManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and kept for the life of the process; anonymous callbacks
     * throughout the class reach back to it through getInstance.
     */
    private static CommonAccountManager instance;
    /**
     * Last resumed activity other than PushReceiverActivity, or null after a non-push activity is
     * destroyed; returned by getCurrentActivity and used as the context in isFingerprintEnabled.
     */
    private Activity _activity;
    /**
     * Written only by setMultiFactorAuthEnabled and read directly or through getApplicationId;
     * several MFA requests send it, so it travels as null in those requests until MFA has been
     * configured.
     */
    private String pingIdAppId;
    /**
     * Context handed to initialize, stored as passed; intent launchers check it for null and skip
     * their work while it is unset.
     */
    private Context appContext;
    private String oneCloudAPIKey;
    private String baseUrl;
    /**
     * The three session values are set together by setDreamFactorySesssion and sent unchanged by
     * getOneCloudSessionUsingOneCloud; they stay null until that setter runs.
     */
    private String dreamfactory_session_email;
    private String dreamfactory_session_password;
    private Integer dreamfactory_session_duration;
    /**
     * This boxed Boolean, like the ones below it, can be set to null through its setter, after
     * which the getter returns null and any caller that unboxes it throws a NullPointerException.
     */
    private Boolean multiFactorAuthEnabled = false;
    private Boolean changeEmailInSettingsMenuEnabled = false;
    /**
     * Defaults to true, unlike the other feature flags here, so email verification counts as
     * required until the host turns it off.
     */
    private Boolean isEmailVerificationRequired = true;
    private String appVersion;
    private String envSource;
    private Boolean logoutButtonEnabled = false;
    private Boolean touchIdEnabled = false;
    private Boolean enableAPILogs = false;
    /**
     * Also defaults to true and keeps that value until the host calls setCountryUpdateNeeded.
     */
    private Boolean isCountryUpdateNeeded = true;
    /**
     * Placeholder returned by getAppContextId until the host supplies its own id.
     */
    private String appContextId = "Unknown";
    private Boolean alexaPinEnabled = false;
    private long timeStampInSeconds = 0;
    /**
     * Holds the int passed to setMfaReminderTimeStamp and returned unchanged by
     * getMfaReminderTimeStamp; no conversion happens in between.
     */
    private int mfaRemiderValue = 0;
    /**
     * Decides which tap count in developerMenuTapCount raises which host event; set through
     * setTestingEnvironmentConfiguration.
     */
    private boolean isEnvironmentChangeAllowed = false;
    private boolean isMfaEnforcementEnabled = false;
    private boolean isMarketingOptInAutoSelectionEnabled = false;
    private String privacyPolicyUrl;
    private String termsnConditionUrl;
    private String learnMoreUrl;
    private String twoStepVerificationInfoUrl;
    /**
     * Starts as an empty list. The setter swaps in the caller's list by reference and the getter
     * hands back that same object, so changes made through either side are shared.
     */
    private ArrayList<String> lisOfSupportedLanguage = new ArrayList<>();
    /**
     * Stored and returned as a raw long; the class applies no unit or clock to it.
     */
    private long otpExpireTime = 0;
    /**
     * Fragment found in the container of the calling MFASettingsActivity or LoginActivity, shared
     * by updateUserProfile, updateMfaFactors and updateMfaFactorsFromLogin. A call made from
     * another activity type does not overwrite it, so callbacks can still see the fragment
     * captured by an earlier call.
     */
    private Fragment fragment = null;
    /**
     * Null until the host sets it; updateProfileView works on its own list argument of the same
     * name rather than on this field.
     */
    private List<String> marketingOptInDefaultDisabledCountriesList;
    /**
     * Null until set; showKeepMeUpdatePopUp checks it for null before an exact, case-sensitive
     * lookup of the user's country.
     */
    private List<String> verisureCountriesList;
    /**
     * The single fingerprint-unavailable popup, kept so that a later popup or fingerprint prompt
     * can dismiss the earlier one first.
     */
    private AlertDialog fingerprintAlertDialog = null;
    private OnUpdatedProfileListener onUpdatedProfileListener;
    /**
     * Signal-only shared flow with no replay and one extra buffer slot. Collectors see only
     * emissions made while they are collecting, and tryEmit succeeds into the free slot while a
     * collector is busy. Further tryEmit calls return false until that slot drains, because
     * SUSPEND forbids dropping values.
     */
    private final MutableSharedFlow<Unit> onUpdatedProfilePictureListener = SharedFlowKt.MutableSharedFlow(0, 1, BufferOverflow.SUSPEND);
    private OnUpdatedSocialAccountListener onUpdatedSocialAccountListener;
    private OnUpdatedFactorsListener onUpdatedFactorsListener;
    /**
     * Server time string copied from validate-token responses by updateUserProfile, isTokenValid
     * and isTokenValidForAccountManagemet; null until one of them succeeds with a time present.
     */
    private String serverTimeStamp = null;
    private OnLogoutRequestListener onLogoutRequestListener = null;
    /**
     * Defaults to true; getTheme reads it only for consumers other than CamConsumerType.SAFE.
     */
    private boolean isUX4Enabled = true;
    /**
     * Defaults to SECURE; getTheme returns the SAFE 4.0 style whenever this is SAFE.
     */
    private CamConsumerType consumerType = CamConsumerType.SECURE;
    /**
     * Starts out holding Unit; notifyLogoutObservable sets Unit again, and observers are managed
     * through addLogoutObservable and removeLogoutObservable.
     */
    private final Observable<Unit> logoutObservable = new Observable<>(Unit.INSTANCE);


    /**
     * Synchronized so that two threads calling at once cannot both see null and create two
     * instances; once created, the same object is returned for the rest of the process.
     */
    public static synchronized CommonAccountManager getInstance() {
        if (instance == null) {
            instance = new CommonAccountManager();
        }
        return instance;

    }

    /**
     *
     * @return isMfaEnforcementEnabled
     */
    public boolean isMfaEnforcementEnabled() {
        return isMfaEnforcementEnabled;
    }

    /**
     *
     * @param isMfaEnforcementEnabled true to enable MFA enforcement
     */
    public void setMfaEnforcementEnabled(boolean isMfaEnforcementEnabled) {
        this.isMfaEnforcementEnabled = isMfaEnforcementEnabled;
    }

    /**
     *  get Marketing Optin AutoSelection Enabled
     * @return isMarketingOptInAutoSelectionEnabled
     */
    public boolean isMarketingOptInAutoSelectionEnabled() {
        return isMarketingOptInAutoSelectionEnabled;
    }

    public void setMarketingOptInAutoSelectionEnabled(boolean isMarketingOptInAutoSelectionEnabled) {
        this.isMarketingOptInAutoSelectionEnabled = isMarketingOptInAutoSelectionEnabled;
    }




    public long getTimeStampInSeconds() {
        return timeStampInSeconds;
    }

    public void setTimeStampInSeconds(long timeStampInSeconds) {
        this.timeStampInSeconds = timeStampInSeconds;
    }

    /**
     * @param mfaReminderTimeStamp MFA reminder value
     */

    public void setMfaReminderTimeStamp(int mfaReminderTimeStamp ) {
        // The value lands in mfaRemiderValue, an int, and getMfaReminderTimeStamp returns it
        // as-is.
        this.mfaRemiderValue = mfaReminderTimeStamp ;
    }
    /**
     *@return timestamp
     */

    public int getMfaReminderTimeStamp() {
        return mfaRemiderValue;
    }

    /**
     *
     * @param otpExpireTimestamp otpExpire
     */
    public void setOTPExpireTime(long otpExpireTimestamp) {
        this.otpExpireTime = otpExpireTimestamp;
    }


    /**
     *
     * @return OTPExpireTime
     */
    public long getOtpExpireTime() {
        return this.otpExpireTime;
    }

    /**
     * Single initialize method for CAM feature
     * @param context                The application context which can be accessed by any activity when needed.
     * @param oneCloudAPIKey         App-Specific One Cloud Key for All region
     * @param baseUrl                one cloud URL
     * @param sslSocketFactory       pass the ssl socket factory related to the base url
     * @param trustManager           pass the ssl trust manager related to the base url
     */
    public void initialize(Context context, String oneCloudAPIKey, String baseUrl, SSLSocketFactory sslSocketFactory, X509TrustManager trustManager)
    {

        // Only the API key is validated: a null key throws IllegalArgumentException before any
        // state changes. An empty key, a null base URL or null SSL objects are stored as given.
        if(oneCloudAPIKey== null)
            throw new java.lang.IllegalArgumentException("One Cloud API key must be specified.");

        this.oneCloudAPIKey=oneCloudAPIKey;
        this.baseUrl=baseUrl;
        // Kept exactly as passed. The Application used for callback registration is derived
        // separately below, and later intent launches and token reads use this stored context.
        appContext = context;
        this.sslSocketFactory = sslSocketFactory;
        this.trustManager = trustManager;

        // The preference manager, and the token repository created below, exist only after this
        // call, so methods that touch either must not run before initialize.
        preferenceManager = PreferenceManager.getInstance(context);
        // The cast assumes the application context is the Application object, which the callback
        // registration below needs.
        Application app = (Application) context.getApplicationContext();

        if(app != null) {
            //unregister ActivityLifecycleCallbacks before registering to avoid duplicate registration
            app.unregisterActivityLifecycleCallbacks(this);
            // Removing the component callbacks as well keeps both registrations in step; removing
            // a callback that was never registered has no effect, so the first call does no harm.
            app.unregisterComponentCallbacks(this);

            // Registering after the removals leaves one registration of each kind no matter how
            // many times initialize runs; from here on onActivityResumed and onTrimMemory start
            // receiving events.
            app.registerActivityLifecycleCallbacks(this);
            app.registerComponentCallbacks(this);
        }
        // Called for its effect of setting up that singleton with this context; the returned
        // object is not kept.
        UserAccountManager.getInstance(context);
        // The lambda reads camSdkEvents when the repository saves a token, not now, so
        // setCamSDKEvents may run after initialize but must have run before the first token save.
        accessTokenRepository = new AccessTokenRepository(token -> CommonAccountManager.this.camSdkEvents.onSaveFullyBakedToken(token), preferenceManager);
        // Hands this manager and the preference manager to the dependency module;
        // hasPushNotificationSupport later reads user info through the dependencies set here.
        CamSdkModule.INSTANCE.init(new CamSdkDependenciesImpl(this, preferenceManager));
    }

    /**
     * Null until initialize has run.
     */
    public AccessTokenRepository getAccessTokenRepository() {
        return accessTokenRepository;
    }

    public CamSdkEvents getCamSdkEvents() {
        return camSdkEvents;
    }

    /**
     * Most call sites check for null before using the listener, but developerMenuTapCount and the
     * token-save lambda from initialize call it directly.
     */
    public void setCamSDKEvents(CamSdkEvents camSdkEvents){
        this.camSdkEvents = camSdkEvents;
    }

    /**
     * Declared here but assigned later: the repository, SSL objects and preference manager in
     * initialize, and the events listener through setCamSDKEvents.
     */
    private CamSdkEvents camSdkEvents;
    private AccessTokenRepository accessTokenRepository;
    /**
     * The SSL objects are only kept here and exposed through getSslSocketFactory and
     * getTrustManager.
     */
    private SSLSocketFactory sslSocketFactory;
    private X509TrustManager trustManager;
    private PreferenceManager preferenceManager;

    /**
     *
     * @param isAllowed True if want to allow the testing environment
     */

    public void setTestingEnvironmentConfiguration(boolean isAllowed){
        // Changes the meaning of the tap counts in developerMenuTapCount: true makes two taps
        // request the developer menu, and false makes five taps request the logger.
        this.isEnvironmentChangeAllowed = isAllowed;
    }



    public String getOneCloudAPIKey()
    {
        return this.oneCloudAPIKey;
    }

    /**
     * Replaces the key without the null check that initialize applies.
     */
    public void setOneCloudAPIKey(String oneCloudAPIKey)
    {
        this.oneCloudAPIKey = oneCloudAPIKey;
    }


    public String getAccessToken()
    {
        // Delegates to the repository's no-argument lookup, while most methods here use the
        // overload that takes a context; before initialize the repository is null and this throws.
        return accessTokenRepository.getAccessToken();
    }

    public String getApplicationId()
    {
        // Returns the PingID app id saved by setMultiFactorAuthEnabled, or null if MFA was never
        // configured.
        return this.pingIdAppId;
    }

    /**
     * A CamConsumerType.SAFE consumer gets the SAFE 4.0 style whatever the UX4 flag says;
     * otherwise isUX4Enabled picks the 4.0 style or the older one. With the defaults (SECURE, UX4
     * on) the result is the 4.0 style; with SECURE and UX4 off it is the older style.
     */
    public Integer getTheme(){
        if(consumerType == CamConsumerType.SAFE) return R.style.CamTheme_arlosafe_4_0;
        else {
            if(isUX4Enabled) {
                return R.style.CamTheme_arlo_4_0;
            }
            else {
                return R.style.CamTheme_arlo;
            }
        }
    }

    public String getBaseUrl()
    {
        return this.baseUrl;
    }

    public void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public String getAppVersion()
    {
        return this.appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public String getEnvSource()
    {
        return this.envSource;
    }

    /**
     * envSource is sent with the change-email, forgot-password, email-confirmation and
     * registration requests.
     */
    public void setEnviromentSource(String envSource)
    {
        this.envSource = envSource;
    }

    public Boolean getCountryUpdateNeeded() {
        return isCountryUpdateNeeded;
    }

    public void setCountryUpdateNeeded(Boolean isCountryUpdateNeeded) {
        this.isCountryUpdateNeeded = isCountryUpdateNeeded;
    }

    /**
     * Stores the three session values without checks; getOneCloudSessionUsingOneCloud sends
     * whatever is held here, nulls included.
     */
    public void setDreamFactorySesssion(String dreamfactory_session_email, String dreamfactory_session_password, Integer dreamfactory_session_duration)
    {
        this.dreamfactory_session_email = dreamfactory_session_email;
        this.dreamfactory_session_password = dreamfactory_session_password;
        this.dreamfactory_session_duration = dreamfactory_session_duration;
    }


    public Boolean getMultiFactorAuthEnabled()
    {
        return this.multiFactorAuthEnabled;
    }
    /**
     * The ping Id AppId and push sender id must be passed when multi factor auth is true.
     * @param mfaEnabled                The boolean value to enable MFA when true. Otherwise false
     * @param appInstance               Application instance passed to the PingID SDK
     * @param pingIdAppId               PingID App ID
     * @param pushSenderId              Push sender id
     */

    public void setMultiFactorAuthEnabled(Boolean mfaEnabled, Application appInstance, String pingIdAppId, String pushSenderId)
    {
        // The checks apply only when MFA is being enabled, so false with null ids passes.
        // mfaEnabled is unboxed here, so a null flag throws a NullPointerException before any
        // check.
        if(mfaEnabled && pingIdAppId== null)
            throw new java.lang.IllegalArgumentException("PingId APP ID must be specified when multiFactorAuthEnabled is true.");
        if(mfaEnabled && pushSenderId==null)
            throw new java.lang.IllegalArgumentException("PushSenderId must be specified when multiFactorAuthEnabled is true.");
        // The flag is stored even when the app id below turns out unchanged and the SDK is left
        // alone.
        this.multiFactorAuthEnabled=mfaEnabled;

        // Objects.equals is null-safe, so repeating the same id, including null after null, skips
        // the SDK reset. Example: a first call with id A (field null) resets and initializes; a
        // second call with A changes nothing more; a later call with B clears local SDK data and
        // initializes again with B.
        if(!Objects.equals(pingIdAppId, this.pingIdAppId)) {
            this.pingIdAppId=pingIdAppId;

            //Remove previous PingID SDK local data programmatically
            if(PingID.getInstance() != null) {
                // The null check around this call skips the data removal when no SDK instance
                // exists yet, as on the very first setup.
                PingID.getInstance().removePingIDSDKLocalData();
            }
            // Passes the stored appContext, not appInstance, as the first argument, so initialize
            // should already have set it.
            PingIDSdkManager.getInstance().init(appContext, appInstance, pingIdAppId, pushSenderId);
        }
    }

    public Boolean getChangeEmailInSettingsMenuEnabled()
    {
        return this.changeEmailInSettingsMenuEnabled;
    }

    public void setChangeEmailInSettingsMenuEnabled(Boolean changeEmailInSettingsMenuEnabled)
    {
        this.changeEmailInSettingsMenuEnabled = changeEmailInSettingsMenuEnabled;
    }

    /**
     * Setter and getter share this name and differ only by the parameter; the flag defaults to
     * true.
     */
    public void isEmailVerificationRequired(Boolean isEmailVerificationRequired)
    {
        this.isEmailVerificationRequired = isEmailVerificationRequired;
    }

    public Boolean isEmailVerificationRequired()
    {
        return this.isEmailVerificationRequired;
    }

    public Boolean getEnableAPILogs() {return this.enableAPILogs;}

    public void setEnableAPILogs(Boolean enableAPILogs)
    {
        this.enableAPILogs = enableAPILogs;
    }

    public Boolean getTouchIdEnabled() {return this.touchIdEnabled;}

    public void setTouchIdEnabled(Boolean touchIdEnabled)
    {
        this.touchIdEnabled = touchIdEnabled;
    }

    public String getAppContextId() {return this.appContextId;}

    public void setAppContextId(String appContextId)
    {
        this.appContextId = appContextId;
    }

    public Boolean getLogoutButtonEnabled()
    {
        return this.logoutButtonEnabled;
    }

    public void setLogoutButtonEnabled(Boolean logoutButtonEnabled)
    {
        this.logoutButtonEnabled = logoutButtonEnabled;
    }

    public Boolean getAlexaPinEnabled()
    {
        return this.alexaPinEnabled;
    }

    public void setAlexaPinEnabled(Boolean alexaPinEnabled)
    {
        this.alexaPinEnabled = alexaPinEnabled;
    }

    public Context getAppContext()
    {
        return this.appContext;
    }

    /**
     * Picks the screen from stored flags, checked in this order. Soft logout opens LoginActivity.
     * Otherwise a changed password opens LoginActivity without animation and resets
     * Constants.isLanguageChanged. Otherwise LoginDashboard opens. Example: with soft logout and
     * password-changed both true, the first branch wins and the language flag keeps its value.
     */
    public void showLoginUI()
    {
        // Does nothing, not even removing screens, when initialize has not supplied a context.
        if(this.appContext != null) {
            Util.removeAllActivity();
            if(preferenceManager.getSoftLogout()) {
                final Intent mainActivityIntent = new Intent(appContext, LoginActivity.class);
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(mainActivityIntent);
            } else if (preferenceManager.getPasswordChanged()) {
                final Intent mainActivityIntent = new Intent(appContext, LoginActivity.class);
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
                Constants.isLanguageChanged = false;
                appContext.startActivity(mainActivityIntent);
            } else {
                final Intent mainActivityIntent = new Intent(appContext, LoginDashboard.class);
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(mainActivityIntent);
            }
        }
    }

    /**
     * Same as the two-argument form with isLogoutTriggered false, so a stored token leads to the
     * soft-logout login screen.
     */
    public void showLoginUI(String userEmail)
    {
        showLoginUI(userEmail, false);
    }

    /**
     * With a stored token and no logout in progress, soft logout is switched on and LoginActivity
     * opens; otherwise the dashboard opens. Example: a token present with isLogoutTriggered true
     * gives the dashboard and leaves the soft-logout flag untouched.
     */
    public void showLoginUI(String userEmail, boolean isLogoutTriggered)
    {
        if(this.appContext != null) {
            Intent loginIntent;
            Util.removeAllActivity();

            // TextUtils.isEmpty treats a null token and an empty token alike, so either one counts
            // as no session.
            if (!TextUtils.isEmpty(this.accessTokenRepository.getAccessToken(this.appContext)) && !isLogoutTriggered) {
                preferenceManager.setSoftLogout(true);
                loginIntent = new Intent(appContext, LoginActivity.class);
            } else {
                loginIntent = new Intent(appContext, LoginDashboard.class);
            }

            // The email is attached under this key on both branches, including the empty string
            // passed by the token-check flows.
            loginIntent.putExtra("loginFromOtherDevice", userEmail);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(loginIntent);
        }
    }

    /**
     * A purely local check that some token is stored; unlike isTokenValid it makes no request and
     * says nothing about expiry or revocation.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(this.accessTokenRepository.getAccessToken(this.appContext));
    }

    /**
     * Runs isTokenValid first and opens a screen only afterwards: option 1 opens MFA settings, 2
     * change email, 3 change password and 4 the name and email editor. With no context or an empty
     * token, isTokenValid logs out instead, and neither complete nor error is called.
     */
    public void ShowOptionCAM(onPageLoadedCallback mFASettingCallBack, int Option)
    {
        isTokenValid(this.accessTokenRepository.getAccessToken(this.appContext), new isAccessTokenValidCallback() {
            @Override
            public void isValid(boolean isValid) {
                if(isValid){
                    // complete runs before the screen starts, so the caller can end its loading
                    // state while the launch follows.
                    if(mFASettingCallBack!=null)
                        mFASettingCallBack.complete();

                    switch(Option)
                    {
                        case 1:
                            showMFASettingsAfterTokenValidation();
                            break;
                        case 2:
                            showChangeEmailAfterTokenValidation();
                            break;
                        case 3:
                            showChangePasswordAfterTokenValidation();
                            break;
                        case 4:
                            showEditProfileAfterTokenValidation();
                            break;

                        // An unknown option is detected only after a successful validation, and
                        // the exception is thrown inside the validation callback, after complete
                        // has already run, rather than from ShowOptionCAM itself.
                        default:
                            throw new IllegalArgumentException("Invalid option: " + Option);
                    }
                }else {
                    // An invalid token sends the user to login with an empty email; the callback
                    // still completes.
                    showLoginUI("");
                    if(mFASettingCallBack!=null)
                        mFASettingCallBack.complete();
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Network errors, parse errors and server error codes all arrive here as one
                // string built by isTokenValid.
                if(mFASettingCallBack!=null)
                    mFASettingCallBack.error(errorMsg);
            }
        });
    }


    /**
     * A null context makes this a no-op with no callback. Otherwise the token is checked with
     * isTokenValidForAccountManagemet, which also stores the email-verified flag read below. Its
     * 400 branches for the known error codes show a dialog and call neither isValid nor onError.
     */
    public void initAccountManagement(Context mContext, onPageLoadedCallback accountManagementCompleteCallback) {
        if(mContext != null){
            isTokenValidForAccountManagemet(mContext, this.accessTokenRepository.getAccessToken(mContext), new isAccessTokenValidCallback() {
                @Override
                public void isValid(boolean isValid) {
                    if (isValid) {
                        if (accountManagementCompleteCallback != null)
                            accountManagementCompleteCallback.complete();

                        // Both branches open account management; an unverified email first wipes
                        // the stored preferences.
                        if (preferenceManager.isEmailVerified()) {
                            openAccountManagementAfterLogin();
                        } else {
                            preferenceManager.deleteAllPreferences();
                            openAccountManagementAfterLogin();
                        }
                    } else {
                        showLoginUI("");
                        if (accountManagementCompleteCallback != null)
                            accountManagementCompleteCallback.complete();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    if (accountManagementCompleteCallback != null)
                        accountManagementCompleteCallback.error(errorMsg);
                }
            });
        }
    }


    /**
     * Clean-up order: the force-logout wipe runs only when no password change is pending. Then
     * user details, the soft-logout flag, all preferences, the access token and cached factors are
     * cleared, and the host is told last, so it sees the cleared state.
     */
    public void logout()
    {
        if(!preferenceManager.getPasswordChanged())
            preferenceManager.deleteAllPreferencesForceLogout();
        UserAccountStubManager.getInstance().clearUserDetail();
        preferenceManager.setSoftLogout(false);
        preferenceManager.deleteAllPreferences();
        // Uses the stored appContext, so initialize must have run.
        AccessTokenUtilsKt.resetAccessToken(appContext);
        MfaFactorsSingleton.getInstance().clearFactorsData();

        if(getCamSdkEvents() != null)
            getCamSdkEvents().onLogout();
    }

    /**
     * Clears the stored user details in every case; the preference wipe, the factor clear and the
     * onLogout notification all run only when a CamSdkEvents listener is set.
     */
    public void logoutAndClearPrepopulateInfo() {
        UserAccountStubManager.getInstance().clearUserDetail();
        if(getCamSdkEvents() != null){

            preferenceManager.deleteAllPreferences();
            MfaFactorsSingleton.getInstance().clearFactorsData();
            getCamSdkEvents().onLogout();
        }
    }

    /**
     * Marks the password as changed before wiping preferences and clearing factors, then opens the
     * dashboard through initLoginAuthentication.
     */
    private void logoutWithoutClearingUserName()
    {
        preferenceManager.setPasswordChanged(true);
        preferenceManager.deleteAllPreferences();
        MfaFactorsSingleton.getInstance().clearFactorsData();
        initLoginAuthentication();
    }



    /**
     * Lets the host disconnect first, then reopens login through showLoginUI, whose screen depends
     * on the soft-logout and password-changed flags.
     */
    public void disconnectUserOnForceLogout() {
        if (getCamSdkEvents() != null) {
            getCamSdkEvents().disconnectUserOnForcedLogout();
        }
        showLoginUI();
    }

    /**
     * Writes the preference that isFingerprintEnabled and the fingerprint flows read;
     * getTouchIdEnabled is a separate in-memory switch, and both must be on for a fingerprint
     * prompt.
     */
    public void enableTouchID(Boolean enableTouchID)
    {
        preferenceManager.setAllowFingerprint(enableTouchID);
    }

    /**
     * Shows one non-cancelable popup at a time, dismissing any earlier one first. Buttons are
     * added only with a handler, so with a null handler the popup has no buttons and cannot be
     * closed by the user; the next call here or a fingerprint prompt dismisses it.
     */
    public void showFingerprintNotAvailablePopUp(Activity currentActivity, AlertDialogClickEvents mClickHandler)
    {
        try {
            if (fingerprintAlertDialog != null){
                // A dismiss on a dialog whose window is already gone can throw; the exception is
                // logged so the new popup still gets built.
                try {
                    fingerprintAlertDialog.dismiss();
                }catch (Exception e) {
                    ArloLog.e("Exception", e.getMessage(), e);
                }
            }
            AlertDialog.Builder fingerprintAlertdialogBuilder = new AlertDialog.Builder(currentActivity);

            // Wraps the title in bold tags, which Html.fromHtml turns into a bold span.
            String title = "<b>" + currentActivity.getResources().getString(R.string.cam_fingerprint_title) + "</b>";

            fingerprintAlertdialogBuilder.setTitle(Html.fromHtml(title));
            String message = currentActivity.getResources().getString(R.string.cam_fingerprint_message);
            Spannable spannable = new SpannableString(message);
            // Colours the message from its first character to its end with the theme's message
            // colour; SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at
            // either edge.
            spannable.setSpan(
                    new ForegroundColorSpan(AttrUtil.getColorFromAttr(currentActivity, R.attr.cam_text_color_message)),
                    0,
                    message.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            fingerprintAlertdialogBuilder
                    .setMessage(spannable)
                    .setCancelable(false)
            ;

            if (mClickHandler != null) {
                fingerprintAlertdialogBuilder
                        .setPositiveButton(currentActivity.getResources().getString(R.string.cam_settings), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (mClickHandler != null) {
                                    mClickHandler.onClickOfAlertDialogPositive();
                                }
                            }
                        })
                        .setNegativeButton(currentActivity.getResources().getString(R.string.cam_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (mClickHandler != null) {
                                    mClickHandler.onClickOfAlertDialogNegative();
                                }
                            }
                        });
            }

            fingerprintAlertDialog = fingerprintAlertdialogBuilder.create();

            // Shows the popup only while the activity is not finishing, since a finishing
            // activity's window can no longer take a dialog.
            if (null != currentActivity && !currentActivity.isFinishing() && !fingerprintAlertDialog.isShowing())
                fingerprintAlertDialog.show();

            // AlertDialog.getButton returns null until the dialog has been shown and its views
            // created, so the button colours are applied only after show, with each button
            // null-checked.
            if (null != currentActivity && !currentActivity.isFinishing() && null != fingerprintAlertDialog) {
                Button negativeButton = fingerprintAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (null != negativeButton) {
                    Util.setDialogButtonTextColor(negativeButton, currentActivity);
                }
                Button positiveButton = fingerprintAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (null != positiveButton) {
                    Util.setDialogButtonTextColor(positiveButton, currentActivity);
                }
            }


        }catch (Exception e){
            // Any failure while building or showing the popup is printed and swallowed, and the
            // handler is not told.
            e.printStackTrace();
        }
    }

    /**
     * Validates the stored token. On the success code it records the server time, updates the MFA
     * settings flag and stores the country; for a confirmed email it also saves the user info and
     * email and notifies the profile listener. On that success path the progress dialog is left to
     * detectShowHideMfaGUI, which hides it on some of its branches.
     */
    public void updateUserProfile(Activity mActivity)
    {
        try {

            // Captures the fragment only when called from MFASettingsActivity, so its error hook
            // can be reached from the callbacks.
            if (mActivity !=null && mActivity instanceof MFASettingsActivity) {
                fragment = ((MFASettingsActivity)mActivity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);

            }

            validateTokenUsingOneCloud(this.accessTokenRepository.getAccessToken(mActivity), new RestController.MethodsCallback<OneCloudResponse>() {
                @Override
                public void failure(Throwable cause) {
                    // Hides the shared progress dialog first, then reports the network error to
                    // the identity-check fragment if that is the captured fragment.
                    Util.hideProgressDialog();
                    if(fragment !=null && fragment instanceof VerifyIdentityFragment)
                        ((VerifyIdentityFragment) fragment).OnVerifyIdentityApiError(Util.NetworkErrorHandler(mActivity,cause));

                    if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                }

                @Override
                public void success(OneCloudResponse r) {
                    if (r != null && r.getMeta() != null && r.getMeta().getCode() != null) {
                        if (r.getMeta().getCode().equals(Constants.SUCCESS_CODE)) {
                            if(r.getData() != null && r.getData().getInteractions()!= null && r.getData().getInteractions().getServerTime()!=null){
                                CommonAccountManager.getInstance().setServerTime(r.getData().getInteractions().getServerTime());
                            }

                            //IN THIS SECTION : ASYNC RESPONSE HANDLED TO SHOW/HIDE MFA GUI
                            detectShowHideMfaGUI(r);

                            // The country is saved even when the email is not yet confirmed.
                            if(r.getData() !=null && r.getData().getCountry()!=null){
                                preferenceManager.setCurrentCountry(r.getData().getCountry());
                            }
                            if(r.getData() !=null) {
                                // Null-safe Boolean test: a null or false flag skips the save, the
                                // email copy and the listener.
                                if (r.getData().getEmailConfirmed() != null && r.getData().getEmailConfirmed()) {
                                    preferenceManager.saveUserInfo(r.getData());

                                    if (r.getData().getEmail() != null) {
                                        Util.saveUserDetails(r.getData().getEmail());
                                    }

                                    if (onUpdatedProfileListener != null) {
                                        onUpdatedProfileListener.onUpdatedProfile();
                                    }
                                }
                            }
                        }else if(r.getMeta().getCode().equals(Constants.ERROR_CODE_400) && r.getMeta().getError() != null) {
                            // The error is compared as text and case-insensitively, so a numeric
                            // or a string error field both match. 9328 leads to the re-login
                            // dialog, 9025 and 9022 to the session-expired dialog, and other 400
                            // errors do nothing here.
                            String error  = r.getMeta().getError().toString();
                            if (error.equalsIgnoreCase("9328")) {
                                if(mActivity != null){
                                    Util.showAccessTokenRevokeDialog(mActivity, mActivity.getResources().getString(R.string.cam_relogin_required), null);
                                }
                            } else if (error.equalsIgnoreCase("9025") || error.equalsIgnoreCase("9022")) {
                                if(mActivity != null) Util.showSessionExpiredialog(mActivity, mActivity.getResources().getString(R.string.cam_Access_token_is_expired), null);
                            }
                        }else {
                            // Any other meta code just hides the progress dialog.
                            Util.hideProgressDialog();
                        }

                    }else {
                        Util.hideProgressDialog();
                    }
                }

                @Override
                public void error(String errorCode) {
                    Util.hideProgressDialog();
                    if(mActivity != null && fragment !=null && fragment instanceof VerifyIdentityFragment)
                        ((VerifyIdentityFragment) fragment).OnVerifyIdentityApiError(mActivity.getResources().getString(R.string.cam_anonymous_error));

                    // The error string from the server is dropped; the host gets a parse exception
                    // instead.
                    if(camSdkEvents != null) camSdkEvents.onNetworkError(new UnknownJsonParseException("Unable to parse response format"));
                }
            });



        }catch (Exception e) {
            // Catches synchronous failures, including a call made before initialize, when the
            // token repository is still null.
            Util.hideProgressDialog();
            if(mActivity != null && fragment !=null && fragment instanceof VerifyIdentityFragment)
                ((VerifyIdentityFragment) fragment).OnVerifyIdentityApiError(mActivity.getResources().getString(R.string.cam_anonymous_error));

            e.printStackTrace();
        }
    }

    /**
     * Fetches the picture path. A non-empty path is stored and a signal is emitted, an empty path
     * clears the stored picture, and missing data or a missing path leaves it as it was. A
     * transport failure also clears it, while error responses only notify the host.
     */
    public void updateProfilePicture(Activity mActivity)
    {
        getUserProfilePictureUsingOneCloud(this.accessTokenRepository.getAccessToken(mActivity), new RestController.MethodsCallback<ProfilePictureResponse>() {
            @Override
            public void failure(Throwable cause) {
                if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                preferenceManager.setProfilePicture(null);
            }

            @Override
            public void success(ProfilePictureResponse r) {
                if (r != null && r.getMeta() != null && r.getMeta().getCode() != null) {
                    if (r.getMeta().getCode().equals(Constants.SUCCESS_CODE)) {
                        if(r.getData() != null && r.getData().getPath() != null) {
                            if (!r.getData().getPath().isEmpty()) {
                                preferenceManager.setProfilePicture(r.getData().getPath());
                                // The result of tryEmit is not checked; with no collector active,
                                // the signal is simply not seen.
                                onUpdatedProfilePictureListener.tryEmit(Unit.INSTANCE);
                            } else {
                                preferenceManager.setProfilePicture(null);
                            }
                        }
                    }
                    else if(r != null && r.getMeta() != null && r.getMeta().getCode() != null &&
                            r.getMeta().getCode().equals(Constants.ERROR_CODE_400) && r.getMeta().getError() != null) {
                        String error  = r.getMeta().getError().toString();
                        if (error.equalsIgnoreCase("9328")) {
                            if(mActivity != null){
                                Util.showAccessTokenRevokeDialog(mActivity, mActivity.getResources().getString(R.string.cam_relogin_required), null);
                            }
                        } else if (error.equalsIgnoreCase("9025") || error.equalsIgnoreCase("9022")) {
                            if(mActivity != null) Util.showSessionExpiredialog(mActivity, mActivity.getResources().getString(R.string.cam_Access_token_is_expired), null);
                        }
                    }
                }
            }

            @Override
            public void error(String errorCode) {
                if(camSdkEvents != null) camSdkEvents.onNetworkError(new UnknownJsonParseException("Unable to parse response format"));
            }
        });
    }

    /**
     * Applies an already fetched factors response without making a request. Non-empty items are
     * grouped by Util.addSection and saved into both the login slot and the settings slot. Empty
     * or missing items clear only the settings slot and leave the login slot as it was. Both cases
     * notify the factors listener.
     */
    public void updateMfaFactors(MfaResponse r, Activity mActivity) {
        if (r != null && r.getMeta() != null && r.getMeta().getCode() != null) {
            if (r.getMeta().getCode().equals(Constants.SUCCESS_CODE) && r.getData()!=null) {
                if (r.getData().getItems() != null && r.getData().getItems().size() > 0) {

                    // Raw, unchecked cast of the item list to ArrayList for the grouping helper.
                    ArrayList<ArrayList<Item>> factors = Util.addSection(appContext,(ArrayList)r.getData().getItems());
                    MfaFactorsSingleton.getInstance().saveMfaFactorsOfLogin(factors);
                    MfaFactorsSingleton.getInstance().saveMfaFactors(factors);
                    if (onUpdatedFactorsListener != null) {
                        onUpdatedFactorsListener.onUpdatedFactors();
                    }


                } else {
                    MfaFactorsSingleton.getInstance().saveMfaFactors(null);
                    if (onUpdatedFactorsListener != null) {
                        onUpdatedFactorsListener.onUpdatedFactors();
                    }
                }
            } else if (r.getMeta().getCode().equals(Constants.ERROR_CODE_400) && r.getMeta().getError() != null) {
                // Same handling of 400 error codes as in updateUserProfile: only the listed codes
                // show a dialog.
                String error = r.getMeta().getError().toString();
                if (error.equalsIgnoreCase("9328")) {
                    if (mActivity != null) {
                        Util.showAccessTokenRevokeDialog(mActivity, mActivity.getResources().getString(R.string.cam_relogin_required), null);
                    }
                } else if (error.equalsIgnoreCase("9025") || error.equalsIgnoreCase("9022")) {
                    if (mActivity != null) Util.showSessionExpiredialog(mActivity, mActivity.getResources().getString(R.string.cam_Access_token_is_expired), null);
                }
            }else {
                // Other codes hide the progress dialog, but only when an activity was given.
                if(mActivity != null) Util.hideProgressDialog();
            }
        }
    }

    /**
     * Reloads the MFA factors of the user.
     * @param mActivity    the current activity
     * @param showProgress pass true if showing progressbar
     */

    public void updateMfaFactors(Activity mActivity, boolean showProgress) {
        // Refetches the factors and applies them like the overload that takes a response. It adds
        // a progress dialog, error banners on MFASettingsActivity and the identity-check
        // fragment's error hook.
        try {
            if (mActivity != null && mActivity instanceof MFASettingsActivity) {
                // Updates the shared fragment field only for MFASettingsActivity; calls from other
                // activities leave the previous value in place.
                fragment = (((MFASettingsActivity) mActivity).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
            }
            if (showProgress) {
                // The progress dialog is shown with an empty message, unlike the login variant,
                // which shows loading text.
                Util.showProgressDialog(mActivity, "", false);
            }
            getFactorsMfaUsingOneCloud(this.accessTokenRepository.getAccessToken(mActivity), new RestController.MethodsCallback<MfaResponse>() {
                        @Override
                        public void failure(Throwable cause) {
                            // Hiding is skipped for a finishing activity, whose window may already
                            // be gone.
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            if (mActivity != null && mActivity instanceof MFASettingsActivity) {
                                ((MFASettingsActivity) mActivity).showErrorBanner(Util.NetworkErrorHandler(mActivity, cause));
                            }
                            if (fragment != null && fragment instanceof VerifyIdentityFragment)
                                ((VerifyIdentityFragment) fragment).OnVerifyIdentityApiError(Util.NetworkErrorHandler(mActivity, cause));
                            if (camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        }

                        @Override
                        public void success(MfaResponse r) {
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            if (r != null && r.getMeta() != null && r.getMeta().getCode() != null) {
                                // Requires data along with the success code; a success code
                                // without data falls to the last else branch and only hides the
                                // progress dialog.
                                if (r.getMeta().getCode().equals(Constants.SUCCESS_CODE) && r.getData()!=null) {
                                    if (r.getData().getItems() != null && r.getData().getItems().size() > 0) {

                                        ArrayList<ArrayList<Item>> factors = Util.addSection(appContext,(ArrayList)r.getData().getItems());

                                        // A LIMITED state switches the MFA settings flag on; no
                                        // branch in this method switches it off.
                                        if (r.getData() != null && r.getData().getMfaState() != null) {
                                            if (r.getData().getMfaState().equalsIgnoreCase("LIMITED")) {
                                                preferenceManager.setMFAGUIEnabled(true);
                                            }
                                        }
                                        MfaFactorsSingleton.getInstance().saveMfaFactorsOfLogin(factors);
                                        MfaFactorsSingleton.getInstance().saveMfaFactors(factors);
                                        if (onUpdatedFactorsListener != null) {
                                            onUpdatedFactorsListener.onUpdatedFactors();
                                        }


                                    } else {
                                        // No factors: the settings slot is cleared, but the login
                                        // slot keeps its previous list.
                                        MfaFactorsSingleton.getInstance().saveMfaFactors(null);
                                        if (onUpdatedFactorsListener != null) {
                                            onUpdatedFactorsListener.onUpdatedFactors();
                                        }
                                    }
                                } else if (r.getMeta().getCode().equals(Constants.ERROR_CODE_400) && r.getMeta().getError() != null) {
                                    String error = r.getMeta().getError().toString();
                                    if (error.equalsIgnoreCase("9328")) {
                                        if (mActivity != null) {
                                            Util.showAccessTokenRevokeDialog(mActivity, mActivity.getResources().getString(R.string.cam_relogin_required), null);
                                        }
                                    } else if (error.equalsIgnoreCase("9025") || error.equalsIgnoreCase("9022")) {
                                        if (mActivity != null)
                                            Util.showSessionExpiredialog(mActivity, mActivity.getResources().getString(R.string.cam_Access_token_is_expired), null);
                                    }
                                } else {
                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                }
                            }
                        }

                        @Override
                        public void error(String errorCode) {
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            if (mActivity != null && fragment != null && fragment instanceof VerifyIdentityFragment)
                                ((VerifyIdentityFragment) fragment).OnVerifyIdentityApiError(mActivity.getResources().getString(R.string.cam_anonymous_error));

                            // Parse errors and server error codes show a generic banner, since the
                            // message string is discarded.
                            if (mActivity != null && mActivity instanceof MFASettingsActivity)
                                ((MFASettingsActivity) mActivity).showErrorBanner(mActivity.getResources().getString(R.string.cam_anonymous_error));

                            if (camSdkEvents != null)
                                camSdkEvents.onNetworkError(new UnknownJsonParseException("Unable to parse response format"));
                        }
                    }

            );


        } catch (Exception e) {
            // Synchronous failures get the same banner and fragment error as a parse error.
            if (mActivity != null && !mActivity.isFinishing()) {
                Util.hideProgressDialog();
            }
            if (mActivity != null && mActivity instanceof MFASettingsActivity)
                ((MFASettingsActivity) mActivity).showErrorBanner(mActivity.getResources().getString(R.string.cam_anonymous_error));
            if (mActivity != null && fragment != null && fragment instanceof VerifyIdentityFragment)
                ((VerifyIdentityFragment) fragment).OnVerifyIdentityApiError(mActivity.getResources().getString(R.string.cam_anonymous_error));
            e.printStackTrace();
        }
    }
    /**
     * Reloads the MFA factors used on the login screens.
     * @param mActivity    the current activity
     * @param showProgress pass true if showing progressbar
     * @param token        access token; the stored one is used when null
     */

    public void updateMfaFactorsFromLogin(Activity mActivity, boolean showProgress,String token) {

        // A null token falls back to the stored one; an empty string is sent as given.
        String factorToken = token;
        if (factorToken == null){
            factorToken = this.accessTokenRepository.getAccessToken(mActivity);
        }

        try {
            if (mActivity instanceof LoginActivity) {
                // Only LoginActivity updates the shared fragment here; other callers leave
                // whatever an earlier call stored.
                fragment = ((LoginActivity) mActivity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            }
            if (showProgress) {
                // The loading text is looked up on the activity, so with showProgress true and a
                // null activity this throws inside the try. The catch handles it, and no request
                // is sent.
                Util.showProgressDialog(mActivity, mActivity.getResources().getString(R.string.cam_loading), false);
            }


            getFactorsMfaUsingOneCloud(factorToken, new RestController.MethodsCallback<MfaResponse>() {
                @Override
                public void failure(Throwable cause) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                    // Login-side network errors are shown on TryAnotherMethodFragment when that is
                    // the captured fragment.
                    if(fragment !=null && fragment instanceof TryAnotherMethodFragment)
                        ((TryAnotherMethodFragment) fragment).showApiError(Util.NetworkErrorHandler(mActivity,cause));
                }

                @Override
                public void success(MfaResponse r) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    if (r != null && r.getMeta() != null && r.getMeta().getCode() != null) {
                         // As in the settings variant, a success code without data skips to the
                         // final else branch, which only hides the progress dialog.
                         if (r.getMeta().getCode().equals(Constants.SUCCESS_CODE) && r.getData()!=null) {

                            // IF ITEMS ARE NOT NULL
                            if (r.getData().getItems() != null && r.getData().getItems().size() > 0) {

                                // A LIMITED state switches the MFA settings flag on; other states
                                // leave it untouched.
                                if (r.getData() != null && r.getData().getMfaState() != null) {
                                    if (r.getData().getMfaState().equalsIgnoreCase("LIMITED")) {
                                        preferenceManager.setMFAGUIEnabled(true);
                                    }
                                }

                                // Uses Util.addSectionFactors rather than addSection and fills
                                // only the login slot; the settings slot is left to the other
                                // update methods.
                                ArrayList<ArrayList<Item>> factors = Util.addSectionFactors(appContext,(ArrayList) r.getData().getItems());
                                MfaFactorsSingleton.getInstance().saveMfaFactorsOfLogin(factors);

                                if (onUpdatedFactorsListener != null) {
                                    onUpdatedFactorsListener.onUpdatedFactors();
                                }
                            } else {

                                // No factors clears the login slot; the settings slot is not
                                // touched.
                                MfaFactorsSingleton.getInstance().saveMfaFactorsOfLogin(null);

                                if (onUpdatedFactorsListener != null) {
                                    onUpdatedFactorsListener.onUpdatedFactors();
                                }
                            }
                        } else if (r.getMeta().getCode().equals(Constants.ERROR_CODE_400) && r.getMeta().getError() != null) {
                            String error = r.getMeta().getError().toString();
                            if (error.equalsIgnoreCase("9328")) {
                                if (mActivity != null) {
                                    Util.showAccessTokenRevokeDialog(mActivity, mActivity.getResources().getString(R.string.cam_relogin_required), null);
                                }
                            } else if (error.equalsIgnoreCase("9025") || error.equalsIgnoreCase("9022")) {
                                if (mActivity != null) Util.showSessionExpiredialog(mActivity, mActivity.getResources().getString(R.string.cam_Access_token_is_expired), null);
                            }else {
                                // Any other 400 error is shown on TryAnotherMethodFragment with
                                // the common error text, whereas the settings variant shows
                                // nothing for it.
                                if (mActivity != null && fragment !=null && fragment instanceof TryAnotherMethodFragment)
                                    ((TryAnotherMethodFragment) fragment).showApiError(mActivity.getResources().getString(R.string.cam_common_error));
                            }
                        } else {
                            if (mActivity != null && !mActivity.isFinishing()) {
                                Util.hideProgressDialog();
                            }
                        }
                    }
                }

                @Override
                public void error(String errorCode) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    if (camSdkEvents != null) camSdkEvents.onNetworkError(new UnknownJsonParseException("Unable to parse response format"));
                    if (mActivity != null && fragment !=null && fragment instanceof TryAnotherMethodFragment)
                        ((TryAnotherMethodFragment) fragment).showApiError(mActivity.getResources().getString(R.string.cam_anonymous_error));
                }
            });


        } catch (Exception e) {
            if (mActivity != null && !mActivity.isFinishing()) {
                Util.hideProgressDialog();
            }
            e.printStackTrace();
            if (mActivity != null && fragment !=null && fragment instanceof TryAnotherMethodFragment)
                ((TryAnotherMethodFragment) fragment).showApiError(mActivity.getResources().getString(R.string.cam_anonymous_error));
        }
    }

    /**
     * Opens a session with the three stored values and needs no access token. Like the request
     * methods after it, it turns a parsed body into success, a non-2xx body's message field into
     * error, and a transport failure into onNetworkError followed by failure.
     */
    public void getOneCloudSessionUsingOneCloud(RestController.MethodsCallback<OneCloudSessionResponse> callback)
    {
        RetrofitSingleton.getInstance().create(RestController.OneCloudSession.class).getUserSession(this.dreamfactory_session_email, this.dreamfactory_session_password, this.dreamfactory_session_duration)
                .enqueue(new Callback<OneCloudSessionResponse>() {
                    @Override
                    public void onResponse(Call<OneCloudSessionResponse> call, Response<OneCloudSessionResponse> response) {
                        // The callback must not be null, since this branch calls it unchecked.
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        // Retrofit fills errorBody only for non-2xx responses and body only for
                        // 2xx ones, so at most one of these branches runs; a 2xx response whose
                        // body converts to null reaches neither.
                        if(response.errorBody() != null)
                        {
                            try {
                                // string() reads the whole error body and closes it, so the body
                                // can be consumed only once.
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                // The server's message field becomes the error string; without
                                // that field, or when the body is not JSON, the caller gets an
                                // empty string.
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OneCloudSessionResponse> call, Throwable cause) {
                        // Transport failures go to the host's network-error hook first, then to
                        // the caller with the same throwable.
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    /**
     * Sends the current and new passwords as a two-entry map under currentPassword and
     * newPassword, along with the token; replies follow the common success, error and failure
     * split.
     */
    public void changePasswordUsingOneCloud(String AccessToken, String oldPassword, String newPassword, RestController.MethodsCallback<OneCloudResponse> callback)
    {
        RestController.ChangePassword ChangePassword = RetrofitSingleton.getInstance().create(RestController.ChangePassword.class);
        WeakHashMap<String, Object> mapOption = new WeakHashMap<>();
        mapOption.put("currentPassword", oldPassword);
        mapOption.put("newPassword", newPassword);
        ChangePassword.ChangePassword(AccessToken,
                mapOption)
                .enqueue(new Callback<OneCloudResponse>() {
                    @Override
                    public void onResponse(Call<OneCloudResponse> call, Response<OneCloudResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OneCloudResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void changeEmailUsingOneCloud(String AccessToken, String password, String newEmail, RestController.MethodsCallback<OneCloudResponse> callback)
    {
        // Sends the password, the new email, a fixed client identifier and envSource with the
        // token; replies follow the common split.
        RetrofitSingleton.getInstance().create(RestController.ChangeEmail.class).ChangeEmail(AccessToken, "arloCamAndroid", password, newEmail, this.envSource)
                .enqueue(new Callback<OneCloudResponse>() {
                    @Override
                    public void onResponse(Call<OneCloudResponse> call, Response<OneCloudResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OneCloudResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void forgotPasswordUsingOneCloud(String emailAddress, RestController.MethodsCallback<OneCloudResponse> callback)
    {
        // Needs no token: only the email, a fixed client identifier and envSource are sent.
        RetrofitSingleton.getInstance().create(RestController.ForgotPassword.class).ForgotPassword("arloCamAndroid", emailAddress, this.envSource)
                .enqueue(new Callback<OneCloudResponse>() {
                    @Override
                    public void onResponse(Call<OneCloudResponse> call, Response<OneCloudResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OneCloudResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    /**
     * Returns the enqueued Call so a screen can cancel it. A cancelled call still reaches
     * onFailure, which returns early, so neither the host nor the caller hears about the
     * cancellation.
     */
    public Call<OneCloudResponse> getUserProfileUsingOneCloud(String AccessToken, RestController.MethodsCallback<OneCloudResponse> callback)
    {
        Call<OneCloudResponse> call = RetrofitSingleton.getInstance().create(RestController.UserProfile.class).UserProfile(AccessToken, "arloCamAndroid");
        call.enqueue(new Callback<OneCloudResponse>() {
                @Override
                public void onResponse(Call<OneCloudResponse> call, Response<OneCloudResponse> response) {
                    if(response.body() != null)
                    {
                        callback.success(response.body());
                    }
                    if(response.errorBody() != null)
                    {
                        try {
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            if(obj.has("message"))
                                callback.error(obj.getString("message"));
                            else
                                callback.error("");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            callback.error("");
                        }
                    }
                }

                @Override
                public void onFailure(Call<OneCloudResponse> call, Throwable cause) {
                    // Cancellation is not treated as an error for the caller, so it ends here
                    // silently.
                    if (call.isCanceled()) {
                        return;
                    }
                    if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                    if(callback != null) {
                        callback.failure(cause);
                    }
                }
        });
        return call;
    }

    public UserProfilePictureApi getUserProfilePictureApi(){
        // Builds a fresh service proxy on each call; callers make their own requests on it.
        return RetrofitSingleton.getInstance().create(UserProfilePictureApi.class);
    }

    /**
     * Cancelable like the profile fetch: the returned Call can be cancelled without any callback
     * firing.
     */
    public Call<ProfilePictureResponse> getUserProfilePictureUsingOneCloud(String AccessToken, RestController.MethodsCallback<ProfilePictureResponse> callback)
    {
        Call<ProfilePictureResponse> call = RetrofitSingleton.getInstance().create(RestController.GetUserProfilePicture.class).GetUserProfilePicture(AccessToken);
        call.enqueue(new Callback<ProfilePictureResponse>() {
                @Override
                public void onResponse(Call<ProfilePictureResponse> call, Response<ProfilePictureResponse> response) {
                    if(response.body() != null)
                    {
                        callback.success(response.body());
                    }
                    if(response.errorBody() != null)
                    {
                        try {
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            if(obj.has("message"))
                                callback.error(obj.getString("message"));
                            else
                                callback.error("");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            callback.error("");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProfilePictureResponse> call, Throwable cause) {
                    if (call.isCanceled()) {
                        return;
                    }
                    if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                    if(callback != null) {
                        callback.failure(cause);
                    }
                }
            });
        return call;
    }


    public void requestEmailConfirmationUsingOneCloud(String AccessToken, RestController.MethodsCallback<OneCloudResponse> callback)
    {
        // Asks the server to send a confirmation email, passing a fixed client identifier and
        // envSource with the token.
        RetrofitSingleton.getInstance().create(RestController.RequestEmailConfirmation.class).RequestEmailConfirmation(AccessToken, "arloCamAndroid", this.envSource)
                .enqueue(new Callback<OneCloudResponse>() {
                    @Override
                    public void onResponse(Call<OneCloudResponse> call, Response<OneCloudResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OneCloudResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    /**
     * Fire-and-forget partial update: it runs only when a token is stored and ignores every
     * outcome. The keep-me-updated popup calls it with mailProgram 1 and a null language, so only
     * mailProgram is sent.
     */
    private void updateLanguageOnCloud(Integer mailProgram, String language) {

        if (!TextUtils.isEmpty(this.accessTokenRepository.getAccessToken(appContext))) {
            updateUserProfilePartiallyUsingOneCloud(this.accessTokenRepository.getAccessToken(appContext), language, mailProgram, new RestController.MethodsCallback<OneCloudResponse>() {
                @Override
                public void failure(Throwable cause) {
                    // Nothing to show on UI
                }

                @Override
                public void success(OneCloudResponse r) {
                    // Nothing to show on UI
                }

                @Override
                public void error(String errorCode) {
                    // Nothing to show on UI
                }
            });
        }
    }
    public void updateUserProfilePartiallyUsingOneCloud(String AccessToken, String language, Integer mailProgram, RestController.MethodsCallback<OneCloudResponse> callback)
    {
        RestController.UpdateUserProfilePartially UpdateUserProfilePartially = RetrofitSingleton.getInstance().create(RestController.UpdateUserProfilePartially.class);

        // Null arguments are left out of the map, so the server receives only the fields given.
        // Example: a null language with mailProgram 1 sends just mailProgram=1, and both null send
        // an empty map.
        WeakHashMap<String, Object> mapOption = new WeakHashMap<>();

        if (language != null)
            mapOption.put("language", language);

        if (mailProgram != null)
            mapOption.put("mailProgram", mailProgram);

        UpdateUserProfilePartially.UpdateUserProfilePartially(AccessToken, mapOption)
                .enqueue(new Callback<OneCloudResponse>() {
                    @Override
                    public void onResponse(Call<OneCloudResponse> call, Response<OneCloudResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OneCloudResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public Call<OneCloudResponse> updateUserProfileUsingOneCloud(String AccessToken, String firstName, String lastName, String phoneNumber, String addressline1, String addressline2, String city, String state, String postalCode, String country, String language, Integer mailProgram, String timeZone, RestController.MethodsCallback<OneCloudResponse> callback)
    {
        // Sends all twelve profile fields positionally, nulls included; the returned Call can be
        // cancelled without any callback firing.
        Call<OneCloudResponse> call = RetrofitSingleton.getInstance().create(RestController.UpdateUserProfile.class).UpdateUserProfile(AccessToken, firstName, lastName, phoneNumber, addressline1, addressline2, city, state, postalCode, country, language, mailProgram, timeZone);
        call.enqueue(new Callback<OneCloudResponse>() {
                @Override
                public void onResponse(Call<OneCloudResponse> call, Response<OneCloudResponse> response) {
                    if(response.body() != null)
                    {
                        callback.success(response.body());
                    }
                    if(response.errorBody() != null)
                    {
                        try {
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            if(obj.has("message"))
                                callback.error(obj.getString("message"));
                            else
                                callback.error("");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            callback.error("");
                        }
                    }
                }

                @Override
                public void onFailure(Call<OneCloudResponse> call, Throwable cause) {
                    if (call.isCanceled()) {
                        return;
                    }
                    if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                    if(callback != null) {
                        callback.failure(cause);
                    }
                }
        });
        return call;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public Call<ProfilePictureResponse> updateUserProfilePictureUsingOneCloud(String AccessToken, RestController.MethodsCallback<ProfilePictureResponse> callback)
    {
        // Takes only the token here; the returned Call can be cancelled silently like the other
        // picture calls.
        Call<ProfilePictureResponse> call = RetrofitSingleton.getInstance().create(RestController.UpdateUserProfilePicture.class).UpdateUserProfilePicture(AccessToken);
        call.enqueue(new Callback<ProfilePictureResponse>() {
                @Override
                public void onResponse(Call<ProfilePictureResponse> call, Response<ProfilePictureResponse> response) {
                    if(response.body() != null)
                    {
                        callback.success(response.body());
                    }
                    if(response.errorBody() != null)
                    {
                        try {
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            if(obj.has("message"))
                                callback.error(obj.getString("message"));
                            else
                                callback.error("");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            callback.error("");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProfilePictureResponse> call, Throwable cause) {
                    if (call.isCanceled()) {
                        return;
                    }
                    if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                    if(callback != null) {
                        callback.failure(cause);
                    }
                }
        });
        return call;
    }

    public Call<ProfilePictureResponse> deleteUserProfilePictureUsingOneCloud(String AccessToken, RestController.MethodsCallback<ProfilePictureResponse> callback){
        // Deletes the picture; cancellation is silent, and other outcomes follow the common split.
        Call<ProfilePictureResponse> call = RetrofitSingleton.getInstance().create(RestController.DeleteUserProfilePicture.class).DeleteUserProfilePicture(AccessToken);
        call.enqueue(new Callback<ProfilePictureResponse>() {
                @Override
                public void onResponse(Call<ProfilePictureResponse> call, Response<ProfilePictureResponse> response) {
                    if(response.body() != null)
                    {
                        callback.success(response.body());
                    }
                    if(response.errorBody() != null)
                    {
                        try {
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            if(obj.has("message"))
                                callback.error(obj.getString("message"));
                            else
                                callback.error("");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            callback.error("");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProfilePictureResponse> call, Throwable cause) {
                    if (call.isCanceled()) {
                        return;
                    }
                    if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                    if(callback != null) {
                        callback.failure(cause);
                    }
                }
        });
        return call;
    }

    public void authMfaUsingOneCloud(String AccessToken, String passcode, RestController.MethodsCallback<OneCloudResponse> callback)
    {
        // Sends the passcode with the token for MFA authentication.
        RetrofitSingleton.getInstance().create(RestController.Auth_MFA.class).Auth_MFA(AccessToken, passcode)
                .enqueue(new Callback<OneCloudResponse>() {
                    @Override
                    public void onResponse(Call<OneCloudResponse> call, Response<OneCloudResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OneCloudResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void startPairingFactorMfaUsingOneCloud(String AccessToken, String factorType, String value, RestController.MethodsCallback<MfaResponse> callback)
    {
        // Includes the PingID app id from the field, which is null if MFA was never configured,
        // together with the factor type and value.
        RetrofitSingleton.getInstance().create(RestController.StartPairingFactor_MFA.class).StartPairingFactor_MFA(AccessToken,pingIdAppId, factorType, value)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void finishPairingFactorMfaUsingOneCloud(String AccessToken, String factorId, String passcode, RestController.MethodsCallback<MfaResponse> callback)
    {
        // Completes pairing with the factor id and passcode; no app id is sent.
        RetrofitSingleton.getInstance().create(RestController.FinishPairingFactor_MFA.class).FinishPairingFactor_MFA(AccessToken,factorId, passcode)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void getFactorsMfaUsingOneCloud(String AccessToken, RestController.MethodsCallback<MfaResponse> callback) {

        // Fetches the user's factors for the configured app id; updateMfaFactors,
        // updateMfaFactorsFromLogin and detectShowHideMfaGUI all rely on it.
        RetrofitSingleton.getInstance().create(RestController.GetFactors_MFA.class).GetFactors_MFA(AccessToken, pingIdAppId)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }


                });
    }

    public void unpairFactorMfaUsingOneCloud(String AccessToken, String factorId, RestController.MethodsCallback<MfaResponse> callback)
    {
        // Removes a factor by its id.
        RetrofitSingleton.getInstance().create(RestController.UnpairFactor_MFA.class).UnpairFactor_MFA(AccessToken, factorId)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void enableFactorMfaUsingOneCloud(String AccessToken, Integer factorId, RestController.MethodsCallback<MfaResponse> callback)
    {
        // Takes the factor id as an Integer, unlike the String ids used by unpair and set-primary.
        RetrofitSingleton.getInstance().create(RestController.EnableFactor_MFA.class).EnableFactor_MFA(AccessToken, factorId)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void start2FAauthMfaUsingOneCloud(String AccessToken, String passcode, String prePrefixedPhoneNumber, RestController.MethodsCallback<MfaResponse> callback)
    {
        RestController.Start2FAauth_MFA Start2FAauth_MFA = RetrofitSingleton.getInstance().create(RestController.Start2FAauth_MFA.class);
        // Builds a two-key map: the passcode argument goes under factorId and the prefixed phone
        // number under mobilePayload, sent with the token and the app id.
        WeakHashMap<String, Object> mapOption = new WeakHashMap<>();
        mapOption.put("factorId", passcode);
        mapOption.put("mobilePayload", prePrefixedPhoneNumber);
        Start2FAauth_MFA.Start2FAauth_MFA(AccessToken,
                getApplicationId(),
                mapOption)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void setPrimaryMfaUsingOneCloud(String AccessToken, String factorId, RestController.MethodsCallback<MfaResponse> callback)
    {
        // Marks a factor as primary by its id.
        RetrofitSingleton.getInstance().create(RestController.SetPrimary_MFA.class).SetPrimary_MFA(AccessToken,factorId)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void finish2FAauthMfaUsingOneCloud(String AccessToken,String factorKind, String absoluteEntry, String handshakeKey, RestController.MethodsCallback<OneCloudResponse> callback)
    {
        // Returns a OneCloudResponse rather than an MfaResponse; sends the factor kind, the entry
        // and the handshake key.
        RetrofitSingleton.getInstance().create(RestController.Finish2FAauth_MFA.class).Finish2FAauth_MFA(AccessToken,factorKind, absoluteEntry, handshakeKey)
                .enqueue(new Callback<OneCloudResponse>() {
                    @Override
                    public void onResponse(Call<OneCloudResponse> call, Response<OneCloudResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OneCloudResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void getFactorIdMfaUsingOneCloud(String AccessToken, String factorType, String accountName, RestController.MethodsCallback<MfaResponse> callback){
        // Looks up a factor id by type and account name for the configured app id.
        RetrofitSingleton.getInstance().create(RestController.GetFactorId_MFA.class).GetFactorId_MFA(AccessToken, pingIdAppId, factorType, accountName)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void updateNicknameFactorMfaUsingOneCloud(String AccessToken, String factorId, String nickname, String factorType, RestController.MethodsCallback<MfaResponse> callback)
    {
        // Renames a factor; the factor type travels with the id and the nickname.
        RetrofitSingleton.getInstance().create(RestController.UpdatefactorNickName.class).UpdatefactorNickName(AccessToken, factorId, nickname, factorType)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    /**
     *
     * @param accessToken String
     * @param emailAddress String
     * @param callback MethodsCallback<MfaResponse>
     */
    public void pairTrustedMfaUsingOneCloud(String accessToken, String emailAddress, RestController.MethodsCallback<MfaResponse> callback) {
        // Pairs the given email as a trusted factor; the factor type is fixed to EMAIL, and the
        // app id comes from getApplicationId.
        RetrofitSingleton
                .getInstance()
                .create(RestController.PairTrusted_MFA.class)
                .PairTrusted_MFA(accessToken, getApplicationId(), "EMAIL", emailAddress)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    /**
     * The cell number is parsed with Long.valueOf: null stays null and 12345 becomes 12345L, while
     * a value with spaces or dashes throws NumberFormatException before anything is enqueued.
     */
    public void registerMfaUsingOneCloud(String AccessToken, String firstName, String lastName, String email, String password, String address, String country, String language, String mailProgram, String cellNumber, Long dob, RestController.MethodsCallback<OneCloudResponse> callback)
    {
        // The policy is always accepted ("1"); address and dob are not part of the registration
        // form the server takes.
        RetrofitSingleton.getInstance().create(RestController.Register_MFA.class).Register_MFA(AccessToken, "arloCamAndroid", email, password, firstName, lastName, country, language, mailProgram, this.envSource, "1", cellNumber == null ? null : Long.valueOf(cellNumber))
                .enqueue(new Callback<OneCloudResponse>() {
                    @Override
                    public void onResponse(Call<OneCloudResponse> call, Response<OneCloudResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OneCloudResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void handlePushMessage(Context context, String data, Bundle bundle) {
        // Hands the push payload straight to the PingID push helper; nothing is recorded here.
        PingIdPushHelper.handlePushMessage(context, data, bundle);
    }

    public void displayAlertDialog(String title, String message, String okButtonText) {
        try {
            // Uses the activity tracked by PingIDSdkManager, not _activity, as the dialog's owner.
            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(PingIDSdkManager.getInstance().getCurrentActivity());
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setPositiveButton(okButtonText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            androidx.appcompat.app.AlertDialog dlg = alert.create();
            try {
                dlg.show();
            } catch (WindowManager.BadTokenException e) {
                ArloLog.e(TAG, "displayAlertDialog : The application is in the background and therefore cannot display the dialog", e);
            } catch(Throwable th) {
                th.printStackTrace();
            }
        }catch (Throwable th){
            th.printStackTrace();
        }
    }

    public void launchAuthenticationActivity(Bundle checkoutOptionBundle) {
        if(appContext != null) {
            Intent intent = new Intent(appContext, AuthenticationActivity.class);
            // REORDER_TO_FRONT brings an existing instance of the screen forward instead of
            // stacking a new one; the caller's extras are copied onto the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(checkoutOptionBundle);

            appContext.startActivity(intent);
        }
    }

    public void setOnUpdatedProfileListener(OnUpdatedProfileListener onUpdateProfileListener)
    {
        // One listener at a time: setting a new one replaces the old, and null removes it.
        this.onUpdatedProfileListener = onUpdateProfileListener;
    }

    public Flow<Unit> getOnUpdatedProfilePictureListener(){
        // Exposes the shared flow as a read-only Flow; updateProfilePicture and
        // emitOnUpdatedProfilePicture feed it.
        return onUpdatedProfilePictureListener;
    }
    public void emitOnUpdatedProfilePicture(){
        // Lets screens signal a picture change themselves; the result of tryEmit is ignored, so a
        // signal that finds no free buffer slot is lost.
        onUpdatedProfilePictureListener.tryEmit(Unit.INSTANCE);
    }

    public void setOnUpdatedSocialAccountListener(OnUpdatedSocialAccountListener onUpdatedSocialAccountListener) {
        this.onUpdatedSocialAccountListener = onUpdatedSocialAccountListener;
    }

    public void setOnUpdatedFactorsListener(OnUpdatedFactorsListener onUpdatedFactorsListener) {
        this.onUpdatedFactorsListener = onUpdatedFactorsListener;
    }


    /**
     * Reads the saved user info from preferences; nothing is fetched.
     */
    @Deprecated
    public Data getUserInfo() {
        return preferenceManager.getUserInfo();
    }



    /**
     * Removes the current screens and opens the dashboard with KEY_LOGIN_ACTIVITY set, resetting
     * the language-change flag just before the start.
     */
    private void initLoginAuthentication() {
        if (this.appContext != null) {

            Util.removeAllActivity();
            final Intent mainActivityIntent = new Intent(this.appContext, LoginDashboard.class);
            mainActivityIntent.putExtra("KEY_LOGIN_ACTIVITY", true);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            Constants.isLanguageChanged = false;
            this.appContext.startActivity(mainActivityIntent);

        }
    }

    private void openAccountManagementAfterLogin() {
        if (this.appContext != null) {

            // When soft logout is off, the dashboard opens with the isOpenAccMgmt extra; when it
            // is on, LoginActivity opens instead and the language flag is left alone.
            if(!preferenceManager.getSoftLogout()) {
                final Intent mainActivityIntent = new Intent(this.appContext, LoginDashboard.class);
                mainActivityIntent.putExtra("isOpenAccMgmt", true);
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                Constants.isLanguageChanged = false;
                this.appContext.startActivity(mainActivityIntent);
            } else {
                final Intent mainActivityIntent = new Intent(this.appContext, LoginActivity.class);
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.appContext.startActivity(mainActivityIntent);
            }
        }
    }

    public void updateDeniedTimestampMfaUsingOneCloud(String AccessToken, Integer factorId, String timeStamp, RestController.MethodsCallback<MfaResponse> callback)
    {
        // Sends the factor id and the timestamp string as given.
        RetrofitSingleton.getInstance().create(RestController.UpdateDeniedTimestamp_MFA.class).UpdateDeniedTimestamp_MFA(AccessToken, factorId, timeStamp)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void finishPairingFactorCAMMfaUsingOneCloud(String AccessToken, Integer factorId,
                                                       String pairingId, String pairingToken,
                                                       String deviceId,
                                                       String deviceName,
                                                       String deviceType,
                                                       RestController.MethodsCallback<MfaResponse> callback)
    {
        // Finishes pairing with the pairing id and token plus the device id, name and type, and
        // the app id from getApplicationId.
        RetrofitSingleton.getInstance().create(RestController.FinishPairingCAM_MFA.class)
                .FinishPairingCAM_MFA(AccessToken, getApplicationId(), factorId, pairingId, pairingToken, deviceId, deviceName, deviceType)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void finishPairingFactorPSEMfaUsingOneCloud(String AccessToken, Integer factorType,
                                                       String pairingId, String totp, String nickName,
                                                       RestController.MethodsCallback<MfaResponse> callback)
    {
        // Finishes pairing with a TOTP and a nickname; the Integer parameter named factorType is
        // sent in that position.
        RetrofitSingleton.getInstance().create(RestController.FinishPairingPSE.class)
                .FinishPairingPSE_MFA(AccessToken, getApplicationId(), factorType, pairingId, totp, nickName)
                .enqueue(new Callback<MfaResponse>() {
                    @Override
                    public void onResponse(Call<MfaResponse> call, Response<MfaResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MfaResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    /**
     * Token check used by the other validation flows. Unlike most request methods, its success and
     * error branches tolerate a null callback.
     */
    public void validateTokenUsingOneCloud(String accessToken,  RestController.MethodsCallback<OneCloudResponse> callback){
        RetrofitSingleton
                .getInstance()
                .create(RestController.ValidateToken.class)
                .ValidateToken(accessToken)
                .enqueue(new Callback<OneCloudResponse>() {
                    @Override
                    public void onResponse(Call<OneCloudResponse> call, Response<OneCloudResponse> response) {
                        if(response.body() != null)
                        {
                            if(callback != null) {
                                callback.success(response.body());
                            }
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                               if(callback != null){
                                   JSONObject obj = new JSONObject(response.errorBody().string());
                                   if(obj.has("message"))
                                       callback.error(obj.getString("message"));
                                   else
                                       callback.error("");
                               }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OneCloudResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    /**
     * A null or empty token logs out at once, and the callback is never called. A success code
     * with data saves the verified flag, email and user info and reports valid whether or not the
     * email is confirmed. A 400 with 9328, 9025 or 9022 shows a dialog when a context was given
     * and reports nothing; other codes report invalid.
     */
    public void isTokenValidForAccountManagemet(Context mActivity, String accessToken, isAccessTokenValidCallback isAccessTokenValid)
    {
        if(accessToken != null && !accessToken.isEmpty()) {
            try {
                validateTokenUsingOneCloud(accessToken, new RestController.MethodsCallback<OneCloudResponse>() {
                    public void failure(Throwable cause) {
                        if(camSdkEvents !=null) camSdkEvents.onNetworkError(cause);
                        if(isAccessTokenValid != null) isAccessTokenValid.onError(Util.NetworkErrorHandler(appContext, cause));
                    }

                    @Override
                    public void success(OneCloudResponse r) {
                        if (r != null) {
                            Util.getDeviceLanguage();
                            // Runs before the meta code is examined, so error responses pass
                            // through it too; when data or the MFA flag is missing it only hides
                            // the progress dialog.
                            detectShowHideMfaGUI(r);

                            if (r.getMeta() != null && r.getMeta().getCode() != null) {
                                if (r.getMeta().getCode().equals(Constants.SUCCESS_CODE)) {
                                    if(r.getData() !=null) {
                                        if(r.getData().getInteractions()!= null && r.getData().getInteractions().getServerTime()!=null){
                                            CommonAccountManager.getInstance().setServerTime(r.getData().getInteractions().getServerTime());
                                        }
                                        // A null confirmation flag leaves the stored value as it
                                        // was.
                                        if(r.getData().getEmailConfirmed() != null)
                                            preferenceManager.setEmailVerified(r.getData().getEmailConfirmed());
                                        if(r.getData().getEmail() != null)
                                            preferenceManager.setEmail(r.getData().getEmail());
                                        if (r.getData() != null) {
                                            preferenceManager.saveUserInfo(r.getData());
                                            if (isAccessTokenValid != null)
                                                isAccessTokenValid.isValid(true);
                                        } else {
                                            if (isAccessTokenValid != null)
                                                isAccessTokenValid.isValid(false);
                                        }

                                    }else {
                                        if (isAccessTokenValid != null)
                                            isAccessTokenValid.isValid(false);
                                    }
                                }
                                else if(r.getMeta().getCode().equals(Constants.ERROR_CODE_400) && r.getMeta().getError() != null) {
                                    String error  = r.getMeta().getError().toString();
                                    if (error.equalsIgnoreCase("9328")) {
                                        // These dialog branches end the flow: the callback is not
                                        // called on them.
                                        if(mActivity != null) Util.showAccessTokenRevokeDialog(mActivity, mActivity.getResources().getString(R.string.cam_relogin_required), null);
                                    } else if (error.equalsIgnoreCase("9025") || error.equalsIgnoreCase("9022")) {
                                        if(mActivity != null) Util.showSessionExpiredialog(mActivity, mActivity.getResources().getString(R.string.cam_Access_token_is_expired), null);
                                    }else {
                                        if (isAccessTokenValid != null)
                                            isAccessTokenValid.isValid(false);
                                    }
                                } else {
                                    if (isAccessTokenValid != null)
                                        isAccessTokenValid.isValid(false);
                                }
                            } else {
                                if (isAccessTokenValid != null)
                                    isAccessTokenValid.isValid(false);
                            }
                        } else {
                            if (isAccessTokenValid != null)
                                isAccessTokenValid.isValid(false);
                        }
                    }

                    public void error(String errorCode) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(new UnknownJsonParseException("Unable to parse response format"));
                        // Parse errors and server error codes reach the caller as the text for an
                        // unparseable response.
                        if(isAccessTokenValid != null) isAccessTokenValid.onError(Util.NetworkErrorHandler(appContext, new UnknownJsonParseException("Unable to parse response format")));
                    }
                });
            }catch (Exception e){
                if(isAccessTokenValid != null) isAccessTokenValid.onError(Util.NetworkErrorHandler(appContext, new UnknownJsonParseException("Unable to parse response format")));
                e.printStackTrace();
            }
        }else {
            logout();
        }
    }


    /**
     * Needs a stored context and a non-empty token; otherwise it logs out and calls nothing back.
     * A success code with data saves the user details, and the token counts as valid only when the
     * email is confirmed. Non-success codes report onError with the server's meta message.
     */
    public void isTokenValid(String accessToken, isAccessTokenValidCallback isAccessTokenValid)
    {
        if(appContext != null && accessToken != null && !accessToken.isEmpty()) {
            try {
                validateTokenUsingOneCloud(accessToken, new RestController.MethodsCallback<OneCloudResponse>() {
                    public void failure(Throwable cause) {
                        if (camSdkEvents != null) {
                            camSdkEvents.onNetworkError(cause);
                        }
                        if(isAccessTokenValid != null) isAccessTokenValid.onError(Util.NetworkErrorHandler(appContext, cause));
                    }

                    @Override
                    public void success(OneCloudResponse r) {
                        if (r != null) {
                            Util.getDeviceLanguage();
                            detectShowHideMfaGUI(r);

                            if (r.getMeta() != null && r.getMeta().getCode() != null) {
                                // Requires data as well as the success code; a success code
                                // without data falls into the error branch and reports onError.
                                if (r.getMeta().getCode().equals(Constants.SUCCESS_CODE) && r.getData() != null) {
                                    if(r.getData().getInteractions()!= null && r.getData().getInteractions().getServerTime()!=null){
                                        CommonAccountManager.getInstance().setServerTime(r.getData().getInteractions().getServerTime());
                                    }
                                    if (r.getData().getEmailConfirmed() != null)
                                        preferenceManager.setEmailVerified(r.getData().getEmailConfirmed());
                                    if (r.getData().getEmail() != null)
                                        preferenceManager.setEmail(r.getData().getEmail());

                                    if (r.getData() != null) {
                                        preferenceManager.saveUserInfo(r.getData());
                                    }
                                    // Example: emailConfirmed null or false wipes the preferences
                                    // and reports invalid, even though the server accepted the
                                    // token.
                                    if (r.getData() != null && r.getData().getEmailConfirmed() != null && r.getData().getEmailConfirmed()) {
                                        if (isAccessTokenValid != null)
                                            isAccessTokenValid.isValid(true);
                                    } else {
                                        preferenceManager.deleteAllPreferences();
                                        if (isAccessTokenValid != null)
                                            isAccessTokenValid.isValid(false);
                                    }
                                } else {
                                    if (r.getMeta().getCode().equals(Constants.ERROR_CODE_400) && r.getMeta().getError() != null) {
                                        // For 9328 the stored session is torn down with the same
                                        // steps the revoke dialog runs, and the host hears
                                        // onChangePasswordSuccess; for 9022 or 9025 the host hears
                                        // onSessionExpire(false).
                                        String error = r.getMeta().getError().toString();
                                        if (error.equalsIgnoreCase("9328")) {
                                            preferenceManager.setSoftLogout(false);
                                            preferenceManager.setPasswordChanged(true);
                                            preferenceManager.deleteAllPreferences();
                                            MfaFactorsSingleton.getInstance().clearFactorsData();
                                            if(camSdkEvents != null) camSdkEvents.onChangePasswordSuccess();

                                        } else if (error.equalsIgnoreCase("9022") || error.equalsIgnoreCase("9025")) {
                                            if(camSdkEvents != null) camSdkEvents.onSessionExpire(false);
                                        }
                                    }

                                        // Every non-success code ends here, so the caller gets
                                        // onError with the meta message, which may be null, after
                                        // any host notification above.
                                        if (isAccessTokenValid != null)
                                            isAccessTokenValid.onError(r.getMeta().getMessage());

                                    }
                            } else {
                                if (isAccessTokenValid != null)
                                    isAccessTokenValid.isValid(false);
                            }
                        } else {
                            if (isAccessTokenValid != null)
                                isAccessTokenValid.isValid(false);
                        }
                    }

                    public void error(String errorCode) {
                        if (camSdkEvents != null) {
                            camSdkEvents.onNetworkError(new UnknownJsonParseException("Unable to parse response format"));
                        }
                        if(isAccessTokenValid != null) isAccessTokenValid.onError(Util.NetworkErrorHandler(appContext, new UnknownJsonParseException("Unable to parse response format")));
                    }
                });
            }catch (Exception e){
                if(isAccessTokenValid != null) isAccessTokenValid.onError(Util.NetworkErrorHandler(appContext, new UnknownJsonParseException("Unable to parse response format")));
                e.printStackTrace();
            }
        }else {
            // No context or no token logs out synchronously.
            logout();
        }
    }



    public String getCountryNameforCode(String countryCode){
        // Returns an empty string, not null, when no context is stored.
        String countryName = "";
        if(this.appContext!= null){
            countryName = Util.getCountryNamefromCode(appContext,countryCode);
        }
        return countryName;
    }

    /**
     * Non-static inner class, so each instance is tied to this manager; it stands in for error()
     * outcomes whose server message is dropped before reaching onNetworkError or
     * NetworkErrorHandler.
     */
    public class UnknownJsonParseException extends Exception {

        public UnknownJsonParseException(final String message) {
            super(message);
        }
    }

    /**
     * Common Public Facing Listener
     */

    public interface OnUpdatedProfileListener
    {
        /**
         * Called by updateUserProfile after it saves a confirmed user's info, and by
         * detectShowHideMfaGUI when a LIMITED account turns out to have no factors.
         */
        void onUpdatedProfile();
    }

    public interface OnUpdatedSocialAccountListener
    {
        void onUpdatedSocialAccount();
    }

    public interface OnUpdatedFactorsListener
    {
        /**
         * Called after factor lists are saved or cleared by the update methods and by the LIMITED
         * path of detectShowHideMfaGUI.
         */
        void onUpdatedFactors();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }
    @Override
    public void onActivityStarted(Activity activity) {

    }
    @Override
    public void onActivityResumed(Activity activity) {
        // PushReceiverActivity is skipped so that a push screen does not replace the tracked
        // activity; every resume also clears the background flag set by onTrimMemory.
        if(!(activity instanceof PushReceiverActivity))
        {
            _activity = activity;
        }
        if(CommonAccountManager.isAppInBackground)
        {
            CommonAccountManager.isAppInBackground = false;
        }

    }


    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference when a non-push activity is destroyed, whichever activity the field
        // held at the time.
        if(!(activity instanceof PushReceiverActivity))
        {
            _activity = null;
        }
    }

    public Activity getCurrentActivity() {
        // May return null: before the first resume, or after a non-push activity has been
        // destroyed.
        return _activity;
    }

    /**
     * Sets the MFA settings flag from the profile's mfa and mfaState fields. With mfa true,
     * ENABLED and LIMITED turn it on and DISABLED turns it off. With mfa false, ENABLED turns it
     * on, DISABLED turns it off, and LIMITED fetches factors to decide. Unknown states change
     * nothing. The response must not be null; callers check that first.
     */
    public void detectShowHideMfaGUI(OneCloudResponse r){
        //if USER IS PAIRED, SHOW MFA SETTING ELSE REMOVE MFA SETTING
        if(r.getData()!=null && r.getData().getMfa()!=null) {
            if (!r.getData().getMfa()) {
                // IF MFA IS FALSE THEN SHOW AND HIDE ELEMENTS ON SETTING BY MFA STATE (ENABLED/DISABLED)
                if (r.getData().getMfaState() != null) {
                    // Each state change here is followed by a call to the user-profile listener.
                    if (r.getData().getMfaState().equalsIgnoreCase("ENABLED")) {
                        preferenceManager.setMFAGUIEnabled(true);
                        if (onUpdatedUserProfileListener != null) {
                            onUpdatedUserProfileListener.onUpdatedUserProfile();
                        }
                    } else if (r.getData().getMfaState().equalsIgnoreCase("DISABLED")) {
                        preferenceManager.setMFAGUIEnabled(false);
                        if (onUpdatedUserProfileListener != null) {
                            onUpdatedUserProfileListener.onUpdatedUserProfile();
                        }
                    } else if (r.getData().getMfaState().equalsIgnoreCase("LIMITED")) {
                        // The LIMITED decision needs a stored token for the factor request;
                        // without one, only the progress dialog is hidden and the flag stays as it
                        // was.
                        if (!TextUtils.isEmpty(this.accessTokenRepository.getAccessToken(appContext))) {
                            getFactorsMfaUsingOneCloud(this.accessTokenRepository.getAccessToken(appContext), new RestController.MethodsCallback<MfaResponse>() {
                                @Override
                                public void failure(Throwable cause) {
                                    // A failed factor fetch switches the settings flag off.
                                    Util.hideProgressDialog();
                                    preferenceManager.setMFAGUIEnabled(false);
                                    if (onUpdatedUserProfileListener != null) {
                                        onUpdatedUserProfileListener.onUpdatedUserProfile();
                                    }
                                }

                                @Override
                                public void success(MfaResponse r) {
                                    if (r != null && r.getMeta() != null && r.getMeta().getCode() != null) {
                                        if (r.getMeta().getCode().equals(Constants.SUCCESS_CODE) && r.getData() != null) {
                                            if (r.getData().getItems() != null && r.getData().getItems().size() > 0) {
                                                // Non-empty factors with a LIMITED state switch the
                                                // flag on.
                                                if (r.getData() != null && r.getData().getMfaState() != null) {
                                                    if (r.getData().getMfaState().equalsIgnoreCase("LIMITED")) {
                                                        preferenceManager.setMFAGUIEnabled(true);
                                                        if (onUpdatedUserProfileListener != null) {
                                                            onUpdatedUserProfileListener.onUpdatedUserProfile();
                                                        }
                                                    }
                                                }

                                                // The login slot gets every factor; the settings
                                                // slot is built next from the same list minus its
                                                // first EMAIL entry. Example: EMAIL a, SMS b, EMAIL
                                                // c give login sections from all three and settings
                                                // sections from SMS b and EMAIL c.
                                                ArrayList<ArrayList<Item>> factors = Util.addSection(appContext,(ArrayList)r.getData().getItems());
                                                MfaFactorsSingleton.getInstance().saveMfaFactorsOfLogin(factors);

                                                // the settings list leaves out the first EMAIL factor
                                                for (Item factorData : r.getData().getItems()) {
                                                    if(factorData.getFactorType().equals("EMAIL")){
                                                        r.getData().getItems().remove(factorData);
                                                        // Leaving right after the removal keeps the for-each
                                                        // loop from reading the changed list, which would
                                                        // throw ConcurrentModificationException, and limits
                                                        // the removal to the first EMAIL entry.
                                                        break;
                                                    }
                                                }

                                                ArrayList<ArrayList<Item>> factorSectionList = Util.addSection(appContext,(ArrayList)r.getData().getItems());
                                                MfaFactorsSingleton.getInstance().saveMfaFactors(factorSectionList);
                                                if (onUpdatedFactorsListener != null) {
                                                    onUpdatedFactorsListener.onUpdatedFactors();
                                                }

                                            } else {
                                                // No factors: the flag goes off, the profile
                                                // listener rather than the user-profile listener is
                                                // told, and the settings slot is cleared.
                                                preferenceManager.setMFAGUIEnabled(false);
                                                if (onUpdatedProfileListener != null) {
                                                    onUpdatedProfileListener.onUpdatedProfile();
                                                }
                                                MfaFactorsSingleton.getInstance().saveMfaFactors(null);
                                                if (onUpdatedFactorsListener != null) {
                                                    onUpdatedFactorsListener.onUpdatedFactors();
                                                }
                                            }
                                        }else {
                                            Util.hideProgressDialog();
                                        }

                                    }
                                    // Hides the progress dialog after every success response,
                                    // whatever its code.
                                    Util.hideProgressDialog();
                                }

                                @Override
                                public void error(String errorCode) {
                                    Util.hideProgressDialog();
                                    preferenceManager.setMFAGUIEnabled(false);
                                    if (onUpdatedUserProfileListener != null) {
                                        onUpdatedUserProfileListener.onUpdatedUserProfile();
                                    }
                                }
                            });
                        }else {
                            Util.hideProgressDialog();
                        }
                    }
                }
            } else {
                // With mfa true no request is made; the state alone decides.
                if (r.getData().getMfaState() != null) {
                    // If PAIRED
                    if (r.getData().getMfaState().equalsIgnoreCase("ENABLED")) {
                        preferenceManager.setMFAGUIEnabled(true);

                        if (onUpdatedUserProfileListener != null) {
                            onUpdatedUserProfileListener.onUpdatedUserProfile();
                        }
                    } else if (r.getData().getMfaState().equalsIgnoreCase("DISABLED")) {
                        preferenceManager.setMFAGUIEnabled(false);
                        if (onUpdatedUserProfileListener != null) {
                            onUpdatedUserProfileListener.onUpdatedUserProfile();
                        }

                    } else if (r.getData().getMfaState().equalsIgnoreCase("LIMITED")) {
                        preferenceManager.setMFAGUIEnabled(true);
                        if (onUpdatedUserProfileListener != null) {
                            onUpdatedUserProfileListener.onUpdatedUserProfile();
                        }
                    }
                }
            }
        }else {
            // Missing data or a missing MFA flag leaves everything as it was, apart from hiding
            // the progress dialog.
            Util.hideProgressDialog();
        }

    }

    public void changeEmailOnlyUsingOneCloud(String AccessToken, String password, String newPreferredEmail, RestController.MethodsCallback<OneCloudResponse> callback){
        // Sends the new preferred email and the password. Only a parsed body is forwarded, so a
        // non-2xx response calls neither success nor error.
        RetrofitSingleton.getInstance().create(RestController.OnlyChangeEmail.class).OnlyChangeEmail(AccessToken, newPreferredEmail, password)
                .enqueue(new Callback<OneCloudResponse>() {
                    @Override
                    public void onResponse(Call<OneCloudResponse> call, Response<OneCloudResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<OneCloudResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void getUserLocation(RestController.MethodsCallback<CountryDetectionModel> callback)
    {
        // Asks the server for the user's detected location without a token; replies follow the
        // common split.
        RetrofitSingleton.getInstance().create(RestController.updateCountry.class).getUserLocation()
                .enqueue(new Callback<CountryDetectionModel>() {
                    @Override
                    public void onResponse(Call<CountryDetectionModel> call, Response<CountryDetectionModel> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CountryDetectionModel> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    /**
     * OnUpdated User Profile Provision Listener
     */
    public interface OnUpdatedUserProfileListener {
        /**
         * Called by detectShowHideMfaGUI each time it sets the MFA settings flag.
         */
        void onUpdatedUserProfile();
    }
    public void setOnUpdatedUserProfileListener(OnUpdatedUserProfileListener onUpdatedUserProfileListener)
    {
        // Single listener: a new one replaces the old, and null removes it.
        this.onUpdatedUserProfileListener = onUpdatedUserProfileListener;
    }
    private OnUpdatedUserProfileListener onUpdatedUserProfileListener;

    public ArrayList<String> getLisOfSupportedLanguage() {
        return lisOfSupportedLanguage;
    }

    /**
     *
     * @param lisOfSupportedLanguage list of supported languages
     */
    public void setLisOfSupportedLanguage(ArrayList<String> lisOfSupportedLanguage) {
        this.lisOfSupportedLanguage = lisOfSupportedLanguage;
    }

    public List<String> getMarketingOptInDefaultDisabledCountriesList(){
         return marketingOptInDefaultDisabledCountriesList;
    }
    public void setMarketingOptInDefaultDisabledCountriesList(List<String> list){
        marketingOptInDefaultDisabledCountriesList = list;
    }
    public List<String> getVerisureCountriesList(){
        return verisureCountriesList;
    }
    public void setVerisureCountriesList(List<String> list){
        verisureCountriesList = list;
    }

    /**
     * Static and shared across the process: onTrimMemory sets it when the UI is hidden, and
     * onActivityResumed clears it.
     */
    public static boolean isAppInBackground = false;
    @Override
    public void onTrimMemory(int level) {
        // Compares for equality with TRIM_MEMORY_UI_HIDDEN, so other trim levels, including the
        // higher background levels, leave the flag unchanged.
        if(level==TRIM_MEMORY_UI_HIDDEN)
            CommonAccountManager.isAppInBackground = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    public OnLogoutRequestListener getOnLogoutRequestListener() {
        return onLogoutRequestListener;
    }
    public void setOnLogoutRequestListener(OnLogoutRequestListener onLogoutRequestListener) {
        this.onLogoutRequestListener = onLogoutRequestListener;
    }

    public interface OnLogoutRequestListener {
        void onLogoutRequest();
    }

    public void setUX4Enabled(boolean isUX4Enabled){
        this.isUX4Enabled = isUX4Enabled;
    }

    public boolean isUX4Enabled(){
        return this.isUX4Enabled;
    }

    public CamConsumerType getConsumerType(){
        return this.consumerType;
    }

    public void setConsumerType(CamConsumerType consumerType){
        this.consumerType = consumerType;
    }

    /**
     * Without an activity, or when either the in-memory touch-ID switch or the stored fingerprint
     * preference is off, onLoginSuccess fires at once. A missing permission or missing hardware
     * returns with no callback. Hardware present with the preference off skips the prompt but
     * marks the device compatible. No secure lock screen, or no enrolled fingerprints, shows the
     * unavailable popup instead of the prompt.
     */
    public void doFingerprintAuth(Activity currentActivity, OnFingerprintDialogCancelClickedListener onFingerprintDialogCancelClickedListener, OnFingerprintDialogPasswordClickedListener onFingerprintDialogPasswordClickedListener, OnFingerprintDialogEnableFingerprintListener onFingerprintDialogEnableFingerprintListener, OnFingerprintDialogLoginSuccessListener onFingerprintDialogLoginSuccessListener){
        if(currentActivity != null && getTouchIdEnabled()&& isFingerprintEnabled()) {
            // Built before the checks, so paths that return early simply drop it.
            FingerprintAuthenticationDialogFragment mFragment = FingerprintAuthenticationDialogFragment.newInstance(false,false,false , new FingerprintAuthenticationDialogFragment.cancelButtonCallback() {
                @Override
                public void onCancelClicked() {
                    onFingerprintDialogCancelClickedListener.onCancelClicked();
                }

                @Override
                public void onEnterPasswordClicked() {
                    onFingerprintDialogPasswordClickedListener.onEnterPasswordClicked();
                }
            });
            FingerprintModule appModule = new FingerprintModule(currentActivity);
            FingerprintManager fingerprintManager = appModule.providesFingerprintManager();
            // Local instance from the given activity; it shadows the field for the rest of the
            // method.
            PreferenceManager preferenceManager = PreferenceManager.getInstance(currentActivity);
            // Without the fingerprint permission the method returns without calling any listener.
            if (ActivityCompat.checkSelfPermission(currentActivity, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {

                KeyguardManager keyguardManager = appModule.providesKeyguardManager();

                if (preferenceManager.getAllowFingerprint()) {
                    android.app.Fragment previousFragment = currentActivity
                            .getFragmentManager()
                            .findFragmentByTag(
                                    "FingerPrintFragment");
                    if (!keyguardManager.isKeyguardSecure()) {
                        if (previousFragment != null) {
                            try {
                                // A leftover prompt is removed before the popup appears;
                                // commitAllowingStateLoss lets this run even after the activity
                                // has saved its state.
                                currentActivity.getFragmentManager().beginTransaction().remove(previousFragment).commitAllowingStateLoss();
                            }catch (Exception e) {
                                ArloLog.e("Exception", e.getMessage(), e);
                            }
                        }

                        // The popup's buttons map to the caller's listeners: Settings calls
                        // onEnableFingerprint and Cancel calls onCancelClicked.
                        getInstance().showFingerprintNotAvailablePopUp(currentActivity, new AlertDialogClickEvents() {
                            @Override
                            public void onClickOfAlertDialogPositive() {
                                onFingerprintDialogEnableFingerprintListener.onEnableFingerprint();
                            }

                            @Override
                            public void onClickOfAlertDialogNegative() {
                                onFingerprintDialogCancelClickedListener.onCancelClicked();
                            }
                        });


                        return;
                    }
                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                        if (previousFragment != null) {
                            try {
                                currentActivity.getFragmentManager().beginTransaction().remove(previousFragment).commitAllowingStateLoss();
                            }catch (Exception e) {
                                ArloLog.e("Exception", e.getMessage(), e);
                            }

                        }

                        getInstance().showFingerprintNotAvailablePopUp(currentActivity, new AlertDialogClickEvents() {
                            @Override
                            public void onClickOfAlertDialogPositive() {
                                onFingerprintDialogEnableFingerprintListener.onEnableFingerprint();
                            }

                            @Override
                            public void onClickOfAlertDialogNegative() {
                                onFingerprintDialogCancelClickedListener.onCancelClicked();
                            }
                        });
                        return;
                    }

                    // Closes any unavailable popup still showing, so it does not sit over the
                    // prompt; failures are ignored.
                    if (fingerprintAlertDialog != null){
                        try {
                            fingerprintAlertDialog.dismiss();
                        }catch (Exception e) {
                        }
                    }
                    // A prompt already added under this tag is left in place, no second one is
                    // created, and no callback fires.
                    if (previousFragment != null) {
                        return;
                    }

                    // The prompt receives the decrypt cipher from the module before it is shown.
                    mFragment.setDecryptCipher(appModule.getDecryptCipher());

                    if (null != currentActivity && !currentActivity.isFinishing()) {
                        currentActivity.getFragmentManager()
                                .beginTransaction()
                                .add(mFragment, "FingerPrintFragment").commitAllowingStateLoss();
                    }
                    // Fragment transactions commit later on the main thread, so this listener is
                    // set before the fragment starts; a failed attempt calls no listener.
                    mFragment.setListener(new FingerprintAuthenticationDialogFragment.OnAuthenticate() {
                        @Override
                        public void onSuccess() {
                            onFingerprintDialogLoginSuccessListener.onLoginSuccess();
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
                // Runs whenever hardware is present and the permission is held, whether or not a
                // prompt was shown.
                preferenceManager.setDeviceFingerprintCompatibility(true);

            }
        }else {
            // Fingerprint not in use counts as a successful login for the caller.
            onFingerprintDialogLoginSuccessListener.onLoginSuccess();
        }
    }

    public interface OnFingerprintDialogCancelClickedListener {
        /**
         * Cancel on the fingerprint prompt, or the negative button of the unavailable popup.
         */
        void onCancelClicked();
    }

    public interface OnFingerprintDialogPasswordClickedListener {
        /**
         * The enter-password choice on the fingerprint prompt.
         */
        void onEnterPasswordClicked();
    }

    public interface OnFingerprintDialogEnableFingerprintListener {
        void onEnableFingerprint(); // settings button of the fingerprint-not-available popup
    }

    public interface OnFingerprintDialogLoginSuccessListener {
        void onLoginSuccess(); // fingerprint authentication succeeded or is not used
    }


    public void askMailProgramConfirmation(Activity context, ArrayList<String> marketingOptInDefaultDisabledCountriesList  ) {

        // Skips the check for a missing or finishing activity; otherwise it fetches the profile
        // and may show the keep-me-updated popup.
        if (context != null && !context.isFinishing()) {
            updateProfileView(context, marketingOptInDefaultDisabledCountriesList);
        }
    }


    /**
     * The list argument shadows the field of the same name. The popup appears only when the user's
     * country is in the list ignoring case, mailProgram is 0, a token is still stored and the
     * activity is alive. Example: with a list of DE and fr, country FR and mailProgram 0 show it;
     * mailProgram 1 does not.
     */
    private void updateProfileView(Activity context, ArrayList<String> marketingOptInDefaultDisabledCountriesList) {


        try {

            getUserProfileUsingOneCloud(this.accessTokenRepository.getAccessToken(appContext), new RestController.MethodsCallback<OneCloudResponse>() {
                @Override
                public void failure(Throwable cause) {
                    Util.hideProgressDialog();
                    if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                }

                @Override
                public void success(OneCloudResponse oneCloudResponse) {

                    // Util.handleResponseCodeParsing decides which of the two callbacks below
                    // runs.
                    if (oneCloudResponse != null)
                        Util.handleResponseCodeParsing(context, oneCloudResponse, new handleResponseParsingListener() {
                            @Override
                            public void onFailure(String msg) {
                                Util.hideProgressDialog();
                                msg.isEmpty();
                            }

                            @Override
                            public void onSuccess() {
                                Util.hideProgressDialog();
                                Data mUserData = null;

                                if ( oneCloudResponse != null && oneCloudResponse.getData() !=null)
                                    mUserData = oneCloudResponse.getData();

                                if (mUserData != null && mUserData.getCountry() != null) {
                                    if (containsIgnoreCase(marketingOptInDefaultDisabledCountriesList, mUserData.getCountry())) {
                                        // This is used to check Marketing Opt In
                                        if (mUserData.getMailProgram() != null && mUserData.getMailProgram() == 0) {
                                            // Rechecks for a stored token because the response can
                                            // arrive after a logout.
                                            if (isSessionValid()) {
                                                if (context != null && !context.isFinishing()) {
                                                    // show popup
                                                    showKeepMeUpdatePopUp(context, mUserData.getCountry());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                }



                @Override
                public void error(String errorCode) {
                    // Parse errors and server error codes hide the progress dialog only while the
                    // activity is alive.
                    if(context != null && !context.isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    if(camSdkEvents != null) camSdkEvents.onNetworkError(new UnknownJsonParseException("Unable to parse response format"));
                }
            });
        }catch (Exception e){
            Util.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Shows the opt-in prompt, using the alternate message when the country is in the alternate
     * list; that match is exact and case-sensitive, unlike the case-insensitive check that led
     * here. Accepting sends mailProgram 1, and declining does nothing.
     */
    private void showKeepMeUpdatePopUp(Activity context, String countryName) {

        try {
            if (context != null && !context.isFinishing()) {

                String alertMessage = context.getResources().getString(R.string.cam_receive_communications);

                if (this.verisureCountriesList != null && this.verisureCountriesList.contains(countryName)) {
                    alertMessage = context.getResources().getString(R.string.cam_a8227c822e14b437e20d08d8bcfc46694);
                }
                Util.showAlertDialog(context,context.getResources().getString(R.string.cam_title_notification),
                        alertMessage, false, true, new AlertDialogClickEvents() {
                            @Override
                            public void onClickOfAlertDialogPositive() {
                                // Accepting sets mailProgram to 1 on the server through the
                                // partial update; no language is sent.
                                updateLanguageOnCloud(1, null);
                            }

                            @Override
                            public void onClickOfAlertDialogNegative() {
                            }

                        });
            }

        } catch (Exception e) {
            ArloLog.e("Exception", e.getMessage(), e);
        }
    }

    public void createUserSecretMFA( String accessToken,
                                         String secretType,
                                         String secret,
                                         RestController.MethodsCallback<VerifyUserSecretResponse> callback){
        // Creates a user secret of the given type; replies follow the common split.
        RetrofitSingleton.getInstance()
                .create(RestController.CreateUserSecret_MFA.class)
                .CreateUserSecret_MFA( accessToken, secretType, secret)
                .enqueue(new Callback<VerifyUserSecretResponse>() {
                    @Override
                    public void onResponse(Call<VerifyUserSecretResponse> call, Response<VerifyUserSecretResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<VerifyUserSecretResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void updateUserSecretMFA( String accessToken,
                                         String secretType,
                                         String secret,
                                         RestController.MethodsCallback<VerifyUserSecretResponse> callback){
        // Replaces the user's secret of the given type with the new value.
        RetrofitSingleton.getInstance()
                .create(RestController.UpdateUserSecret_MFA.class)
                .UpdateUserSecret_MFA( accessToken, secretType, secret)
                .enqueue(new Callback<VerifyUserSecretResponse>() {
                    @Override
                    public void onResponse(Call<VerifyUserSecretResponse> call, Response<VerifyUserSecretResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<VerifyUserSecretResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void verifyUserSecretMfa(String accessToken,
                                    String secretType,
                                    String secret,
                                    RestController.MethodsCallback<VerifyUserSecretResponse> callback) {
        // Checks a secret of the given type against the server; the outcome arrives as a
        // VerifyUserSecretResponse through the common split.
        RetrofitSingleton.getInstance()
                .create(RestController.VerifyUserSecret_MFA.class)
                .VerifyUserSecret_MFA( accessToken, secretType, secret)
                .enqueue(new Callback<VerifyUserSecretResponse>() {
                    @Override
                    public void onResponse(Call<VerifyUserSecretResponse> call, Response<VerifyUserSecretResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<VerifyUserSecretResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void deleteUserSecretMFA(String accessToken,
                                        String secretType,
                                        RestController.MethodsCallback<VerifyUserSecretResponse> callback){
        // Deletes the secret of the given type; no secret value is sent.
        RetrofitSingleton.getInstance()
                .create(RestController.DeleteUserSecret_MFA.class)
                .DeleteUserSecret_MFA( accessToken, secretType)
                .enqueue(new Callback<VerifyUserSecretResponse>() {
                    @Override
                    public void onResponse(Call<VerifyUserSecretResponse> call, Response<VerifyUserSecretResponse> response) {
                        if(response.body() != null)
                        {
                            callback.success(response.body());
                        }
                        if(response.errorBody() != null)
                        {
                            try {
                                JSONObject obj = new JSONObject(response.errorBody().string());
                                if(obj.has("message"))
                                    callback.error(obj.getString("message"));
                                else
                                    callback.error("");
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                callback.error("");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<VerifyUserSecretResponse> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public Call<VerifyUserSecretResponse> getUserSecretTypes_MFA(String accessToken, RestController.MethodsCallback<VerifyUserSecretResponse> callback)
    {
        // Lists the user's secret types; the returned Call can be cancelled silently, and the
        // success branch tolerates a null callback.
        Call<VerifyUserSecretResponse> call = RetrofitSingleton
                .getInstance()
                .create(RestController.GetUserSecretTypes_MFA.class)
                .GetUserSecretTypes_MFA(accessToken);
        call.enqueue(new Callback<VerifyUserSecretResponse>() {
                @Override
                public void onResponse(Call<VerifyUserSecretResponse> call, Response<VerifyUserSecretResponse> response) {
                    if(response.body() != null)
                    {
                        if(callback != null) {
                            callback.success(response.body());
                        }
                    }
                    if(response.errorBody() != null)
                    {
                        try {
                            JSONObject obj = new JSONObject(response.errorBody().string());
                            if(obj.has("message"))
                                callback.error(obj.getString("message"));
                            else
                                callback.error("");
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            callback.error("");
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerifyUserSecretResponse> call, Throwable cause) {
                    if (call.isCanceled()) {
                        return;
                    }
                    if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                    if(callback != null) {
                        callback.failure(cause);
                    }
                }
        });
        return call;
    }

    /**
     *
     * @return isFingerprintEnabled
     */

    public boolean isFingerprintEnabled() {
        // Reads the stored preference through the current activity's context, so it depends on an
        // activity having been resumed.
        return PreferenceManager.getInstance(getCurrentActivity()).getAllowFingerprint();
    }

    /**
     * Linear, case-insensitive scan. The list must not be null, and a null value matches nothing,
     * since equalsIgnoreCase(null) is false.
     */
    private boolean containsIgnoreCase(ArrayList<String> list, String val) {
        for (String item : list) {
            if (item.equalsIgnoreCase(val)) {
                return true;
            }
        }
        return false;
    }

    public String getServerTime() {
        // Null until a validation response has carried a server time.
        return serverTimeStamp;
    }

    public void setServerTime(String serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
    }

    /**
     *
     * @return getPrivacyPolicyUrl String
     */


    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    /**
     *
     * @param privacyPolicyUrl String
     */
    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }


    /**
     *
     * @return gettermsnConditionUrlString
     */
    public String getTermsnConditionUrl() {
        return termsnConditionUrl;
    }

    /**
     *
     * @param termsnConditionUrl String
     */
    public void setTermsnConditionUrl(String termsnConditionUrl) {
        this.termsnConditionUrl = termsnConditionUrl;
    }

    /**
     *
     * @return getLearnMoreUrl
     */
    public String getLearnMoreUrl() {
        return learnMoreUrl;
    }

    /**
     *
     * @param learnMoreUrl
     */

    public void setLearnMoreUrl(String learnMoreUrl) {
        this.learnMoreUrl = learnMoreUrl;
    }

    /**
     *
     * @return twoStepVerificationInfoUrl
     */
    public String getTwoStepVerificationInfoUrl() {
        return twoStepVerificationInfoUrl;
    }

    /**
     *
     * @param twoStepVerificationInfoUrl
     */
    public void setTwoStepVerificationInfoUrl(String twoStepVerificationInfoUrl) {
        this.twoStepVerificationInfoUrl = twoStepVerificationInfoUrl;
    }
    /**
     * Opens LoginActivity with a reason under KEY_FINGERPRINT_FAILED; does nothing without a
     * context.
     */
    public void showLoginUiAfterFingerprintFailed(String authString)
    {
        if(this.appContext != null) {
            Util.removeAllActivity();

            final Intent mainActivityIntent = new Intent(this.appContext, LoginActivity.class);
            mainActivityIntent.putExtra("KEY_FINGERPRINT_FAILED", authString);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.appContext.startActivity(mainActivityIntent);
        }
    }

    /**
     * Both helpers switch soft logout on and pass a fixed reason string that tells cancel apart
     * from enter-password.
     */
    public void showFingerpringLoginUI(){
        preferenceManager.setSoftLogout(true);
        showLoginUiAfterFingerprintFailed("CANCEL_BUTTON_CLICKED");
    }
    public void showEnterPasswordLoginUI(){
        preferenceManager.setSoftLogout(true);
        showLoginUiAfterFingerprintFailed("ENTER_PASSWORD_CLICKED");
    }
     public void onDeviceUntrusted() {
        // Forwards the event to the host only when a listener is set.
        if(camSdkEvents!=null){
            camSdkEvents.onDeviceUntrusted();
        }
    }
    public boolean checkIfSoftLogout(){
       return preferenceManager.getSoftLogout();
    }
    public String getUserEmail(){
        return preferenceManager.getEmail();
    }

    public String getUserPassword(){
        return preferenceManager.getUserPassword();
    }
    /**
     * Static, so one revoke dialog exists across calls; a new call dismisses the one still showing
     * before building its own.
     */
    private static Dialog accessTokenRevokeDialog;
    /**
     * The close button dismisses the dialog. Only when a listener is given does it call the
     * listener and then reset the session: soft logout off, password changed on, preferences wiped
     * and factors cleared. With a null listener the dialog just closes.
     */
    public void showTokenRevokeDialog(Context mActivity, AlertDialogClickListener mAlertDialogClickListener) {

        try {

            if (accessTokenRevokeDialog != null && accessTokenRevokeDialog.isShowing()) {
                try {
                    accessTokenRevokeDialog.dismiss();
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
            if(mActivity!= null) {
                accessTokenRevokeDialog = new Dialog(mActivity);
                accessTokenRevokeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.cam_text_button_dialog, null, false);
                accessTokenRevokeDialog.setCanceledOnTouchOutside(false);
                accessTokenRevokeDialog.setCancelable(false);
                accessTokenRevokeDialog.setContentView(layout);
                // Transparent window background, so only the inflated layout draws.
                accessTokenRevokeDialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                TextView msgText = accessTokenRevokeDialog.findViewById(R.id.msgText);
                msgText.setText(mActivity.getResources().getString(R.string.cam_relogin_required));
                Button btnClose = accessTokenRevokeDialog.findViewById(R.id.actionClose);

                btnClose.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {

                        accessTokenRevokeDialog.dismiss();
                        if (mAlertDialogClickListener != null) {
                            mAlertDialogClickListener.onClickOfAlertDialogPositive();
                            // The reset follows the listener call, so the listener still sees the
                            // stored session when it runs.
                            PreferenceManager.getInstance(mActivity).setSoftLogout(false);
                            PreferenceManager.getInstance(mActivity).setPasswordChanged(true);
                            PreferenceManager.getInstance(mActivity).deleteAllPreferences();
                            MfaFactorsSingleton.getInstance().clearFactorsData();
                        }
                    }
                });
                try {
                    // Showing is guarded by isShowing and a BadTokenException catch, for contexts
                    // whose window is no longer valid.
                    if (!accessTokenRevokeDialog.isShowing())
                        accessTokenRevokeDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static holder for the session-expired dialog, used in the same way as the revoke dialog.
     */
    private static Dialog dialog;

    /**
     * Same dialog shape as showTokenRevokeDialog, with the expiry text; the close button calls the
     * listener but changes no stored state.
     */
    public void showSessionExpiredialog(Context mActivity, AlertDialogClickListener mAlertDialogClickListener) {
        try {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            if(mActivity!= null) {
                dialog = new Dialog(mActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.cam_text_button_dialog, null, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setContentView(layout);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                TextView msgText = dialog.findViewById(R.id.msgText);
                msgText.setText(mActivity.getResources().getString(R.string.cam_Access_token_is_expired));
                Button btnClose = dialog.findViewById(R.id.actionClose);

                btnClose.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {

                        dialog.dismiss();
                        if (mAlertDialogClickListener != null) {
                            mAlertDialogClickListener.onClickOfAlertDialogPositive();
                        }
                    }
                });

                try {
                    if (!dialog.isShowing() )
                        dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same checks as doFingerprintAuth, but for an assistant PIN change or delete. With
     * fingerprint off it does nothing, the unavailable popup opens the security settings, and
     * cancel does nothing. Enter-password and success take the change path when ispinChnage is
     * true and the delete path only otherwise, so both flags true act as a change.
     */
    public void fingerPrintAuthForAssistantPin(Activity currentActivity, Boolean ispinChnage, Boolean isPinDelete, AssistantPinListener mAssistantPinListener){

        if (currentActivity != null && getTouchIdEnabled()&& isFingerprintEnabled()) {
            FingerprintAuthenticationDialogFragment mFragment = FingerprintAuthenticationDialogFragment.newInstance(false, ispinChnage, isPinDelete, new FingerprintAuthenticationDialogFragment.cancelButtonCallback() {
                @Override
                public void onCancelClicked() {

                }

                @Override
                public void onEnterPasswordClicked() {
                    if(mAssistantPinListener!= null){
                        // Unboxing: a null ispinChnage, or a null isPinDelete reached while change
                        // is false, throws when the callback runs.
                        if(ispinChnage){
                            mAssistantPinListener.onChangePinEnterPassword();
                        }else if (isPinDelete) {
                            mAssistantPinListener.onDeletePinEnterPassword();
                        }
                    }
                }
            });

            FingerprintModule appModule = new FingerprintModule(currentActivity);
            FingerprintManager fingerprintManager = appModule.providesFingerprintManager();
            PreferenceManager preferenceManager = PreferenceManager.getInstance(currentActivity);
            if (ActivityCompat.checkSelfPermission(currentActivity, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {

                KeyguardManager keyguardManager = appModule.providesKeyguardManager();

                if (preferenceManager.getAllowFingerprint()) {
                    android.app.Fragment previousFragment = currentActivity
                            .getFragmentManager()
                            .findFragmentByTag(
                                    "FingerPrintFragment");
                    if (!keyguardManager.isKeyguardSecure()) {
                        if (previousFragment != null) {
                            try {
                                currentActivity.getFragmentManager().beginTransaction().remove(previousFragment).commitAllowingStateLoss();
                            }catch (Exception e) {
                                ArloLog.e("Exception", e.getMessage(), e);
                            }

                        }


                        getInstance().showFingerprintNotAvailablePopUp(currentActivity, new AlertDialogClickEvents() {
                            @Override
                            public void onClickOfAlertDialogPositive() {
                                // Opens the system security settings from the caller's activity.
                                currentActivity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                            }

                            @Override
                            public void onClickOfAlertDialogNegative() {

                            }
                        });

                        return;
                    }
                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                        if (previousFragment != null) {
                            try {
                                currentActivity.getFragmentManager().beginTransaction().remove(previousFragment).commitAllowingStateLoss();
                            }catch (Exception e) {
                                ArloLog.e("Exception", e.getMessage(), e);
                            }

                        }

                        getInstance().showFingerprintNotAvailablePopUp(currentActivity, new AlertDialogClickEvents() {
                            @Override
                            public void onClickOfAlertDialogPositive() {
                                currentActivity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                            }

                            @Override
                            public void onClickOfAlertDialogNegative() {

                            }
                        });

                        return;
                    }

                    if (fingerprintAlertDialog != null){
                        try {
                            fingerprintAlertDialog.dismiss();
                        }catch (Exception e) {
                        }
                    }
                    // An existing prompt under the tag stays, and no new one is added.
                    if (previousFragment != null) {
                        return;
                    }

                    mFragment.setDecryptCipher(appModule.getDecryptCipher());


                    if (null != currentActivity && !currentActivity.isFinishing()) {
                        currentActivity.getFragmentManager()
                                .beginTransaction()
                                .add(mFragment, "FingerPrintFragment").commitAllowingStateLoss();

                    }
                    mFragment.setListener(new FingerprintAuthenticationDialogFragment.OnAuthenticate() {
                        @Override
                        public void onSuccess() {
                            if(mAssistantPinListener!= null){
                                if(ispinChnage){
                                    mAssistantPinListener.onChangePinFingerprintSuccess();
                                }else if (isPinDelete){
                                    mAssistantPinListener.onDeletePinFingerprintSuccess();
                                }
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
                // The device is marked compatible whenever hardware is present and the permission
                // is held.
                preferenceManager.setDeviceFingerprintCompatibility(true);
            }
        }
    }

    private void showMFASettingsAfterTokenValidation(){
        // Started from the stored context with NEW_TASK and the ENABLE_2FA extra set to true.
        Intent mfaSetting = new Intent(appContext, MFASettingsActivity.class);
        mfaSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mfaSetting.putExtra("ENABLE_2FA", true);

        appContext.startActivity(mfaSetting);

    }
    private void showChangeEmailAfterTokenValidation(){
        Intent changeEmail = new Intent(appContext, ChangeEmailActivity.class);
        // Launched from the application context, so NEW_TASK is needed alongside REORDER_TO_FRONT,
        // because Android rejects a start outside an activity without it on most versions.
        changeEmail.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(changeEmail);
    }
    private void showChangePasswordAfterTokenValidation(){
        Intent changePassword = new Intent(appContext, ChangePasswordActivity.class);
        changePassword.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(changePassword);
    }

    private void showEditProfileAfterTokenValidation(){
        Intent editProfile = new Intent(appContext, NameEmailActivity.class);
        // addFlags on a fresh intent has the same effect as the setFlags calls in the sibling
        // launchers.
        editProfile.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(editProfile);
    }

    public boolean isDeviceTrusted() {
        // Reads the trust state straight from the PingID SDK instance.
        return PingID.getInstance().isDeviceTrusted();
    }

    public void updateDeviceTrustedState() {
        // Delegates the refresh of device info to PingIDSdkManager.
        PingIDSdkManager.getInstance().updatePingIdDeviceInfo();
    }

    /**
     * Example: with environment change allowed, two taps request the developer menu and five do
     * nothing; with it disallowed, five taps request the logger and two do nothing. Other counts
     * are ignored. camSdkEvents must be set before a matching count arrives.
     */
    public void developerMenuTapCount(int tapCount){
        switch (tapCount){
            case 2:
                if(isEnvironmentChangeAllowed)
                    camSdkEvents.onDeveloperMenuRequested();
                break;
            case 5:
                if(!isEnvironmentChangeAllowed)
                    camSdkEvents.onLoggerRequested();
                break;
        }

    }



    /*
     * Check if the device DOES Push Notification Support
     */

    public boolean hasPushNotificationSupport() {
        // Example: no saved user info, or an ENABLED state, counts as valid, and the result then
        // follows the device check; a LIMITED state returns false whatever the device supports.
        boolean hasValidMfaState;
        Data userInfo = CamSdkModule.INSTANCE.getDependencies().getUserInfoRepository().getUserInfo();

        if (userInfo==null ||
                !"LIMITED".equalsIgnoreCase(userInfo.getMfaState())) {
            hasValidMfaState = true;
        } else {
            hasValidMfaState = false;

        }
        return Util.hasPushNotificationSupportOnDevice(appContext) && hasValidMfaState;

    }

    public void getAuthCode(String requestUrl, String clientId, String responseType, String redirectUri, String scope, String nonce, String codeChallenge, RestController.MethodsCallback<String> callback){
        // Uses a Retrofit instance for requestUrl. Success needs HTTP 400 plus a non-empty code
        // query parameter in the URL of the request that produced the final response. Any other
        // status, or a missing code, passes the HTTP reason text to error. The callback must not
        // be null when a response arrives.
        RetrofitSingleton.getInstance(requestUrl)
                .create(RestController.AppFlipAuthCode.class)
                .getAppFlipAuthCode(clientId, responseType, redirectUri, scope, nonce, codeChallenge)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if(response.code() == 400){
                            if (response.raw()!=null && response.raw().request()!=null && response.raw().request().url()!=null){
                                // OkHttp follows redirects, and raw().request() is the last
                                // request made, so the code is read from the redirect target's
                                // URL.
                                String code = response.raw().request().url().queryParameter("code");
                                if (code!=null && !code.isEmpty()){
                                    callback.success(code);
                                } else {
                                    callback.error(response.raw().message());
                                }
                            } else {
                                callback.error(response.raw().message());
                            }
                        }else {
                            callback.error(response.raw().message());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable cause) {
                        if(camSdkEvents != null) camSdkEvents.onNetworkError(cause);
                        if(callback != null) {
                            callback.failure(cause);
                        }
                    }
                });
    }

    public void notifyLogoutObservable() {
        // Pushes Unit into the logout observable for its registered observers.
        logoutObservable.set(Unit.INSTANCE);
    }

    public void addLogoutObservable(Observer<Unit> observer) {
        // Registers an observer of the logout signal, passing false as the second argument.
        logoutObservable.addObserver(observer,false);
    }

    public void removeLogoutObservable(Observer<Unit> observer) {
        logoutObservable.removeObserver(observer);
    }


}
