/*
 * Connects the PingID SDK's event callbacks to the app's screens and notifications. One shared
 * instance is passed to PingID.init as its event listener and is also registered for activity
 * lifecycle and component callbacks, so it always holds the last resumed activity. Pairing and
 * authentication requests go to that activity on its UI thread when a foreground process is
 * reported. Otherwise they become high-priority notifications whose buttons start activities or
 * broadcasts. init must run first, because appContext and currentLocale are set there and are used
 * by the notification, foreground-check and configuration code.
 */
package com.lansalor.commonaccount.singleton;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lansalor.commonaccount.Activity.AuthenticationActivity;
import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.Activity.LoginDashboard;
import com.lansalor.commonaccount.Activity.MFASettingsActivity;
import com.lansalor.commonaccount.Activity.MultiFactorAuthentication;
import com.lansalor.commonaccount.Activity.NotificationActionActivity;
import com.lansalor.commonaccount.Activity.PushReceiverActivity;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.presentation.accountprofile.AccountProfileActivity;
import com.lansalor.commonaccount.presentation.extensions.intent.PendingIntentKt;
import com.lansalor.commonaccount.util.Constants;
import com.lansalor.commonaccount.util.NotificationActionReceiver;
import com.lansalor.commonaccount.util.PairingService;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.logger.ArloLog;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import syvania.DeviceDetails;
import syvania.PIDUserSelectionObject;
import syvania.PingID;

/**
 * One object plays three roles: SDK event listener, activity lifecycle observer and component
 * callback. Registration and PingID.init both use getInstance(), so every callback reaches the
 * same fields, _activity above all.
 */
public class PingIDSdkManager implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2, PingID.PingIdSdkEvents {

    /**
     * The fully qualified class name, used as the log tag for most messages from this class.
     */
    public final static String TAG = PingIDSdkManager.class.getName();

    /**
     * Holds the single instance that getInstance creates on its first call. After that, every
     * static and SDK-driven entry point shares it.
     */
    public static PingIDSdkManager _pingIDSdkManager;
    /**
     * The activity that was most recently resumed, other than PushReceiverActivity. It is null
     * before the first resume and after that activity is destroyed. Every UI routing decision
     * below depends on it, and each one checks for null first.
     */
    private Activity _activity;
    /**
     * A fixed ID for the authentication notification. A new authentication notification replaces
     * any earlier one, and removeNotification cancels it by this value.
     */
    private int autheticationNotificationId = 1;
    /**
     * A fixed ID for the pairing notification. It is also put into the trust action's intent so
     * the receiving activity can know which notification the action came from.
     */
    private int pairingNotificationId = 2;
    /**
     * -1 means no result is waiting. onGooglePlayServicesStatusReceived stores a result here when
     * no activity exists. onActivityResumed delivers it and then resets the field to -1. A second
     * result that arrives before any resume overwrites the first.
     */
    private int googlePlayServicesAvailabilityCheckResult = -1;
    public static final String TRUST_LEVELS = "TRUST_LEVELS";


    /**
     * A static map shared across the app. onAuthenticationCompleted reads the value under
     * "client_context" from it to choose the wording of its completion message.
     */
    public static final Map<String, String> globalData = new HashMap<String, String>();

    /**
     * Singleton
     *
     * @return
     */
    public static PingIDSdkManager getInstance() {
        // Lazy creation on first use. Later calls return the same object, so the listener handed
        // to the SDK and the registered lifecycle observer are identical.
        if (_pingIDSdkManager == null) {
            _pingIDSdkManager = new PingIDSdkManager();
        }
        return _pingIDSdkManager;
    }

    public static void showStatus(final String text) {
        if (getInstance().getCurrentActivity() != null) {
            getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Set only by init. The notification builders, removeNotification, wakeupDevice and
     * checkCurrentAppStatus all read it, so calling them before init throws a
     * NullPointerException.
     */
    private Context appContext;
    /**
     * The locale seen at init and after each language change. onConfigurationChanged compares
     * against it to detect a new language.
     */
    private Locale currentLocale;

    /**
     * Initializes the PingID SDK lib and registers the lifecycle callbacks.
     *
     * @param appContext
     * @param application
     * @param ps2DecodeSecretKey
     * @param maASrvEndpoint
     */
    public void init(Context appContext, Application application, String ps2DecodeSecretKey, String maASrvEndpoint) {
        // A null context is rejected before any field or registration changes, so a failed call
        // leaves the manager as it was.
        if (appContext == null) {
            throw new IllegalArgumentException("AppContext key must be specified.");
        }

        this.appContext = appContext;

        // Records the starting locale so that the first onConfigurationChanged has something to
        // compare with.
        currentLocale = appContext.getResources().getConfiguration().locale;
        // Lifecycle tracking is set up before the SDK starts, so _activity can already be filled
        // by the time SDK events arrive.
        registerProcessLifeCycleObserver(application);
        try {
            // getInstance() is passed as the event listener, so every PingID callback in this
            // class arrives on the shared instance. The MFA type given asks the SDK to enforce
            // remote notifications.
            PingID.init(application, ps2DecodeSecretKey, getInstance(), maASrvEndpoint, PingID.PIDSupportedMfaType.PIDSupportedMfaTypeEnforceRemoteNotifications);
            if (PingID.getInstance() == null) {
                PingID.init(application, ps2DecodeSecretKey, getInstance(), maASrvEndpoint, PingID.PIDSupportedMfaType.PIDSupportedMfaTypeEnforceRemoteNotifications);
            }
            ArloLog.d(TAG, "PingID Consumer lib initialization succeeded");
        } catch (Exception e) {
            ArloLog.e(TAG, "PingID Consumer lib initialization failed : " + e.getMessage(), e, true);
        }
    }

    private void registerProcessLifeCycleObserver(Application application) {

        // Unregistering first means that calling init more than once does not register this object
        // twice. A double registration would deliver every lifecycle and component callback twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.unregisterComponentCallbacks(this);

        application.registerActivityLifecycleCallbacks(this);
        application.registerComponentCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // do nothing
    }

    @Override
    public void onActivityResumed(Activity activity) {

        // Logged at warning level so that screen transitions show up alongside SDK events when
        // tracing a flow.
        ArloLog.w(TAG, "Activity resumed:" + activity.getLocalClassName());
        // PushReceiverActivity is never stored. While it is shown, the previously resumed screen
        // stays the routing target for pairing and authentication results.
        if (!(activity instanceof PushReceiverActivity)) {
            _activity = activity;
        }

        // A Play services status that arrived while no activity existed is handled now that one
        // can host a dialog. It is then cleared so it is handled only once.
        if (googlePlayServicesAvailabilityCheckResult > -1) {
            handleGooglePlayServicesAvailabilityCheckResult(googlePlayServicesAvailabilityCheckResult);
            googlePlayServicesAvailabilityCheckResult = -1;
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing does not clear _activity. A paused screen therefore still receives routed events
        // until it is destroyed or another activity resumes.
        ArloLog.w(TAG, "Activity paused:" + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The field is cleared only when the destroyed activity is the stored one. Destroying an
        // older activity after a newer one resumed leaves the newer one in place.
        if (_activity == activity) {
            _activity = null;
        }
    }

    /**
     * May return null. Every caller in this class checks for null before calling runOnUiThread or
     * casting.
     */
    public Activity getCurrentActivity() {
        return _activity;
    }


    @Override
    public void onServicePayloadReceivedWithStatusDone() {
        //do nothing
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN is the platform signal that all of the app's UI has left the
        // screen. Here it is only logged; other levels are ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            ArloLog.d(TAG, "app went to background");
        }
    }


    /**
     * onPairingOptionsRequired should be used to get user selection for pairing level.
     *
     * @param trustLevels
     * @param deviceDetails
     */
    @Override
    public void onPairingOptionsRequired(final List<String> trustLevels, final DeviceDetails deviceDetails) {
        ArloLog.i(TAG, "onPairingOptionsRequired triggered");
        // The shared Constants.NOTIFICATION_ACTION value is reset to 0 on every pairing request,
        // before the foreground or background path is chosen.
        Constants.NOTIFICATION_ACTION = 0;
        // The UI path needs both a stored activity and a foreground process from
        // checkCurrentAppStatus. If either is missing, the request becomes a notification instead.
        if (getCurrentActivity() != null && checkCurrentAppStatus()) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArloLog.d(TAG, "onPairingOptionsRequired request triggered by PingID");

                    // The request goes to whichever of the three pairing screens is current. The
                    // device name falls back to Build.MODEL when the SDK sends no DeviceDetails.
                    if (getCurrentActivity() instanceof MultiFactorAuthentication) {
                        ((MultiFactorAuthentication) getCurrentActivity()).

                                askForPairing(trustLevels, deviceDetails != null ? deviceDetails.getName() : Build.MODEL);
                    } else if (getCurrentActivity() instanceof LoginActivity) {
                        ((LoginActivity) getCurrentActivity()).
                                askForPairing(trustLevels, deviceDetails != null ? deviceDetails.getName() : Build.MODEL);
                    } else if (getCurrentActivity() instanceof MFASettingsActivity) {
                        ((MFASettingsActivity) getCurrentActivity()).
                                askForPairing(trustLevels, deviceDetails != null ? deviceDetails.getName() : Build.MODEL);
                    } else {
                        // Any other screen gets no prompt, and the SDK is answered automatically
                        // with Approve. Primary is chosen when its name appears in trustLevels;
                        // otherwise Trusted. For example, a list holding only the Trusted name
                        // yields PIDTrustLevelTrusted.
                        PingID.PIDTrustLevel trustLevel;
                        if (trustLevels.contains(PingID.PIDTrustLevel.PIDTrustLevelPrimary.getName())) {
                            trustLevel = PingID.PIDTrustLevel.PIDTrustLevelPrimary;
                        } else {
                            trustLevel = PingID.PIDTrustLevel.PIDTrustLevelTrusted;
                        }
                        PIDUserSelectionObject userSelectionObj = new PIDUserSelectionObject();
                        userSelectionObj.setPidActionType(PingID.PIDActionType.PIDActionTypeApprove);
                        userSelectionObj.setPidTrustLevel(trustLevel);
                        // A failure from setUserSelection is only printed, so the SDK may keep
                        // waiting for a selection that never arrived.
                        try {
                            PingID.getInstance().setUserSelection(userSelectionObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


        } else {
            // Background path: the notification is posted, and a stored pairing screen is still
            // asked directly. Both the notification and the in-app prompt can therefore appear for
            // one request.
            if (CommonAccountManager.getInstance().getEnableAPILogs()) {
                Util.showLog(TAG, "-----Application not in foreground----------");
            }
            createPairingNotification(trustLevels, deviceDetails);
            if (getCurrentActivity() instanceof MultiFactorAuthentication) {
                ((MultiFactorAuthentication) getCurrentActivity()).

                        askForPairing(trustLevels, deviceDetails != null ? deviceDetails.getName() : Build.MODEL);
            } else if (getCurrentActivity() instanceof LoginActivity) {
                ((LoginActivity) getCurrentActivity()).
                        askForPairing(trustLevels, deviceDetails != null ? deviceDetails.getName() : Build.MODEL);
            } else if (getCurrentActivity() instanceof MFASettingsActivity) {
                ((MFASettingsActivity) getCurrentActivity()).
                        askForPairing(trustLevels, deviceDetails != null ? deviceDetails.getName() : Build.MODEL);
            }

        }


    }

    @Override
    public void onPairingOptionsRequiredWithPasscode(List<String> list, String s) {

        // Uses the same rule as the automatic branch of onPairingOptionsRequired: Primary when its
        // name is in the list, else Trusted. No UI is shown.
        PingID.PIDTrustLevel trustLevel;
        if (list.contains(PingID.PIDTrustLevel.PIDTrustLevelPrimary.getName())) {
            trustLevel = PingID.PIDTrustLevel.PIDTrustLevelPrimary;
        } else {
            trustLevel = PingID.PIDTrustLevel.PIDTrustLevelTrusted;
        }

        try {
            // The chosen level is sent through its toString() form rather than getName(), and null
            // is passed as the second argument. Exceptions are printed only.
            PingID.getInstance().updateExistingPayloadWithUserSelection(trustLevel.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param status
     * @param errorDomain
     */
    @Override
    public void onPairingCompleted(final PingID.PIDActionStatus status, final PingID.PIDErrorDomain errorDomain) {

        // When errorDomain is null the text gets no error part, so a clean run logs only the
        // status name.
        ArloLog.i(TAG, "onPairingCompleted triggered with status " + status.name()
                + (errorDomain != null ?
                ", error=" + errorDomain.getResultCode() + " " + errorDomain.getResultDescription() : ""));
        // Built once and captured by the UI runnable below, which is why it is final.
        final String msg = "Pairing completed with status " + status +
                (errorDomain != null ?
                        ", error=" + errorDomain.getResultCode() + " " + errorDomain.getResultDescription() : "");
        ArloLog.e("......error..........", msg);
        // A null errorDomain means the SDK reported no error. Success or failure is still decided
        // from the status inside the runnable.
        if (errorDomain == null) {

            if (getCurrentActivity() != null) {

                // The pairing prompt notification is cancelled before the screen is updated, so it
                // cannot be acted on after the SDK has finished.
                removeNotification();

                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PingIDSdkManager.showStatus(msg);
                        // The names are compared case-insensitively. Every status other than
                        // SUCCESS takes the failure branch below.
                        if (status.name().equalsIgnoreCase(PingID.PIDActionStatus.SUCCESS.name())) {
                            // These are separate ifs rather than an else chain. An activity that
                            // is an instance of more than one of these types would receive more
                            // than one call.
                            if (getCurrentActivity() instanceof MultiFactorAuthentication) {
                                ((MultiFactorAuthentication) getCurrentActivity()).finishDevicePairing(Activity.RESULT_OK, appContext.getString(R.string.cam_pairing_success));
                            }
                            if (getCurrentActivity() instanceof MFASettingsActivity) {
                                ((MFASettingsActivity) getCurrentActivity()).finishDevicePairing(Activity.RESULT_OK, appContext.getString(R.string.cam_pairing_success));
                            }
                            if (getCurrentActivity() instanceof LoginActivity) {
                                ((LoginActivity) getCurrentActivity()).finishPairing();
                            }
                        } else {
                            // 0 is the value of Activity.RESULT_CANCELED, so the MFA screens
                            // receive a cancelled result with no message. LoginActivity is told
                            // instead through pairingFailed(true).
                            if (getCurrentActivity() instanceof MultiFactorAuthentication) {
                                ((MultiFactorAuthentication) getCurrentActivity()).finishDevicePairing(0, null);
                            } else if (getCurrentActivity() instanceof MFASettingsActivity) {
                                ((MFASettingsActivity) getCurrentActivity()).finishDevicePairing(0, null);
                            } else if (getCurrentActivity() instanceof LoginActivity) {
                                ((LoginActivity) getCurrentActivity()).pairingFailed(true);
                            }
                        }


                    }
                });
            } else {
                // With no activity to update, the outcome is only logged, and any pending pairing
                // or authentication notification is cleared.
                ArloLog.i(TAG, msg);
                removeNotification();
            }
        } else {
            // The SDK result code selects a string resource that is shown on whichever pairing
            // screen is current. Some codes also upload SDK logs. Every branch does nothing when
            // no activity is stored, so the error is then only visible in the log above.
            switch (errorDomain.getResultCode()) {
                // Code 2 shows the cam_app_id_disabled string on all three screens and uploads no
                // logs.
                case 2: {

                    if (getCurrentActivity() != null) {

                        getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getCurrentActivity() instanceof LoginActivity) {
                                    ((LoginActivity) getCurrentActivity()).pairingFailedWithPIDError(getCurrentActivity().getResources().getString(R.string.cam_app_id_disabled));
                                }
                                if (getCurrentActivity() instanceof MultiFactorAuthentication) {
                                    ((MultiFactorAuthentication) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_app_id_disabled));
                                }
                                if (getCurrentActivity() instanceof MFASettingsActivity) {
                                    ((MFASettingsActivity) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_app_id_disabled));
                                }
                            }
                        });
                    }
                    break;

                }
                // Codes 1 and 9 share this branch: cam_trusting_device_problem is shown, and logs
                // are uploaded from whichever screen matched.
                case 1:
                case 9: {
                    if (getCurrentActivity() != null) {

                        getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getCurrentActivity() instanceof LoginActivity) {
                                    ((LoginActivity) getCurrentActivity()).pairingFailedWithPIDError(getCurrentActivity().getResources().getString(R.string.cam_trusting_device_problem));
                                    sendLogsToPingId();
                                }
                                if (getCurrentActivity() instanceof MultiFactorAuthentication) {
                                    ((MultiFactorAuthentication) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_trusting_device_problem));
                                    sendLogsToPingId();
                                }
                                if (getCurrentActivity() instanceof MFASettingsActivity) {
                                    ((MFASettingsActivity) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_trusting_device_problem));
                                    sendLogsToPingId();
                                }
                            }
                        });
                    }
                    break;

                }
                // Code 5 shows cam_problem_with_internet without uploading logs.
                case 5: {

                    if (getCurrentActivity() != null) {

                        getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getCurrentActivity() instanceof LoginActivity) {
                                    ((LoginActivity) getCurrentActivity()).pairingFailedWithPIDError(getCurrentActivity().getResources().getString(R.string.cam_problem_with_internet));
                                }
                                if (getCurrentActivity() instanceof MultiFactorAuthentication) {
                                    ((MultiFactorAuthentication) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_problem_with_internet));
                                }
                                if (getCurrentActivity() instanceof MFASettingsActivity) {
                                    ((MFASettingsActivity) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_problem_with_internet));
                                }
                            }
                        });
                    }
                    break;

                }
                // Code 6 is handled exactly like codes 1 and 9: the same string and a log upload.
                case 6:
                    if (getCurrentActivity() != null) {

                        getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getCurrentActivity() instanceof LoginActivity) {
                                    ((LoginActivity) getCurrentActivity()).pairingFailedWithPIDError(getCurrentActivity().getResources().getString(R.string.cam_trusting_device_problem));
                                    sendLogsToPingId();
                                }
                                if (getCurrentActivity() instanceof MultiFactorAuthentication) {
                                    ((MultiFactorAuthentication) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_trusting_device_problem));
                                    sendLogsToPingId();
                                }
                                if (getCurrentActivity() instanceof MFASettingsActivity) {
                                    ((MFASettingsActivity) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_trusting_device_problem));
                                    sendLogsToPingId();
                                }
                            }
                        });
                    }
                    break;

                // Code 11 uses its own cam_problem_device_trusting string and uploads logs.
                case 11: {

                    if (getCurrentActivity() != null) {

                        getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getCurrentActivity() instanceof LoginActivity) {
                                    ((LoginActivity) getCurrentActivity()).pairingFailedWithPIDError(getCurrentActivity().getResources().getString(R.string.cam_problem_device_trusting));
                                    sendLogsToPingId();
                                }
                                if (getCurrentActivity() instanceof MultiFactorAuthentication) {
                                    ((MultiFactorAuthentication) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_problem_device_trusting));
                                    sendLogsToPingId();
                                }
                                if (getCurrentActivity() instanceof MFASettingsActivity) {
                                    ((MFASettingsActivity) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_problem_device_trusting));
                                    sendLogsToPingId();
                                }
                            }
                        });
                    }
                    break;
                }
                // Code 8 shows cam_problem_with_internet on every screen, but uploads logs only
                // when the current screen is LoginActivity.
                case 8: {

                    if (getCurrentActivity() != null) {

                        getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getCurrentActivity() instanceof LoginActivity) {
                                    ((LoginActivity) getCurrentActivity()).pairingFailedWithPIDError(getCurrentActivity().getResources().getString(R.string.cam_problem_with_internet));
                                    sendLogsToPingId();
                                }
                                if (getCurrentActivity() instanceof MultiFactorAuthentication) {
                                    ((MultiFactorAuthentication) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_problem_with_internet));
                                }
                                if (getCurrentActivity() instanceof MFASettingsActivity) {
                                    ((MFASettingsActivity) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_problem_with_internet));
                                }
                            }
                        });
                    }
                    break;

                }
                // Code 4 shows cam_remote_notification_error and uploads logs.
                case 4: {

                    if (getCurrentActivity() != null) {

                        getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getCurrentActivity() instanceof LoginActivity) {
                                    ((LoginActivity) getCurrentActivity()).pairingFailedWithPIDError(getCurrentActivity().getResources().getString(R.string.cam_remote_notification_error));
                                    sendLogsToPingId();
                                }
                                if (getCurrentActivity() instanceof MultiFactorAuthentication) {
                                    ((MultiFactorAuthentication) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_remote_notification_error));
                                    sendLogsToPingId();
                                }
                                if (getCurrentActivity() instanceof MFASettingsActivity) {
                                    ((MFASettingsActivity) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_remote_notification_error));
                                    sendLogsToPingId();
                                }
                            }
                        });
                    }
                    break;

                }

                // Any code not listed above, including 0, 3, 7 and 10, gets the general
                // trusting-device string and a log upload.
                default: {
                    if (getCurrentActivity() != null) {

                        getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getCurrentActivity() instanceof LoginActivity) {
                                    ((LoginActivity) getCurrentActivity()).pairingFailedWithPIDError(getCurrentActivity().getResources().getString(R.string.cam_trusting_device_problem));
                                    sendLogsToPingId();
                                }
                                if (getCurrentActivity() instanceof MultiFactorAuthentication) {
                                    ((MultiFactorAuthentication) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_trusting_device_problem));
                                    sendLogsToPingId();
                                }
                                if (getCurrentActivity() instanceof MFASettingsActivity) {
                                    ((MFASettingsActivity) getCurrentActivity()).pairingFailedwithPIDError(getCurrentActivity().getResources().getString(R.string.cam_trusting_device_problem));
                                    sendLogsToPingId();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onGeneralMessage(String s) {
        // Messages from the SDK that need no action are only logged.
        ArloLog.i(TAG, "onGeneralMessage triggered. Msg=" + s);
    }

    @Override
    public void onPairingProgress(String s) {
        // Progress text during pairing is only logged; no screen is updated.
        ArloLog.d(TAG, "onPairingProgress : " + s);
    }


    @Override
    public void onError(final Throwable e, final String msg) {

        // Nothing is done when no activity is stored. The runnable reads e.getMessage(), so a null
        // Throwable would fail on the UI thread.
        if (getCurrentActivity() != null) {

            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PingIDSdkManager.showStatus("onError msg: " + msg + "; " + e.getMessage());
                }
            });
        }
    }

    /**
     * Send PingID logs to server
     */
    private void sendLogsToPingId() {
        // An exception from the upload call is printed and swallowed, so the error screen update
        // that triggered it still completes.
        try {
            PingID.getInstance().sendLogs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onLogsSentToServer(final PingID.PIDActionStatus status, final String supportId) {
        ArloLog.i(TAG, "onLogsSentToServer triggered. supportId=" + supportId);

        // The result is logged only when an activity can host the runnable. With no activity, only
        // the first log line records the callback.
        if (getCurrentActivity() != null) {

            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // equals on the enum constant: only SUCCESS counts as uploaded, and every
                    // other status is logged as a failure.
                    if (status.equals(PingID.PIDActionStatus.SUCCESS)) {
                        ArloLog.d(TAG, "PingId logs sent to PingID SDK server : supportId=" + supportId);
                    } else {
                        ArloLog.w(TAG, "PingId log upload failed");
                    }
                }
            });
        }
    }


    @Override
    public void didUntrustDevice() {
        // Untrusting is handled entirely by CommonAccountManager; this class keeps no trust state
        // of its own.
        CommonAccountManager.getInstance().onDeviceUntrusted();
    }

    /**
     * Check Google Play Service before SDK Authentication flow
     */
    @Override
    public void onGooglePlayServicesStatusReceived(final int result) {
        // The result is handled now if an activity can show a dialog. Otherwise it is parked in
        // googlePlayServicesAvailabilityCheckResult until the next onActivityResumed.
        if (getCurrentActivity() != null) {
            handleGooglePlayServicesAvailabilityCheckResult(result);
        } else {
            googlePlayServicesAvailabilityCheckResult = result;
        }
    }

    @Override
    public void onOneTimePasscodeChanged(String passcode) {
        ArloLog.d(TAG, "One time passcode changed. new value : " + passcode);
    }

    /**
     * onAuthenticationRequired should be used to get user decision.
     *
     * @param data
     */
    @Override
    public void onAuthenticationRequired(final Bundle data) {
        // data must be non-null, because its key set is read here before any branch.
        ArloLog.i(TAG, "onAuthenticationRequired triggered. Bundle size=" + data.keySet().size());
        ArloLog.i(TAG, "onAuthenticationRequired triggered. Bundle size=" + data.keySet().size());
        // The same foreground rule as pairing. In the foreground, CommonAccountManager starts the
        // authentication screen with the SDK bundle on the UI thread. Otherwise the bundle goes
        // into a notification.
        if (getCurrentActivity() != null && checkCurrentAppStatus()) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonAccountManager.getInstance().launchAuthenticationActivity(data);
                }
            });
        } else {
            if (CommonAccountManager.getInstance().getEnableAPILogs()) {
                Util.showLog(TAG, "----Application not in foreground*************");
            }
            createAuthenticationNotification(data);
        }

    }

    /**
     * Returns true when any entry from getRunningAppProcesses has IMPORTANCE_FOREGROUND. The loop
     * does not stop at the first match, so each foreground process name is logged.
     */
    private boolean checkCurrentAppStatus() {
        boolean isInForeground = false;
        try {
            ActivityManager mActivityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> services = mActivityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo runningServiceInfo : services) {
                if (runningServiceInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    ArloLog.i("Foreground App", runningServiceInfo.processName);
                    isInForeground = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (CommonAccountManager.getInstance().getEnableAPILogs()) {
            Util.showLog(TAG, "---Application foreground/background status----" + isInForeground);
        }
        return isInForeground;
    }

    /**
     * When the authentication proccess ends this call will be fired.
     * You can show a user status on authentication proccess here.
     *
     * @param status
     * @param actionType
     * @param errorDomain
     */
    @Override
    public void onAuthenticationCompleted(PingID.PIDActionStatus status, PingID.PIDActionType actionType, final PingID.PIDErrorDomain errorDomain) {
        // A null actionType shows up as the literal text null. For example, SUCCESS with no action
        // type and no error gives "Authentication completed with null, status= SUCCESS".
        String logMsg = "Authentication completed with " + (actionType != null ? "actionType " + actionType.name() : null) + ", status= " + status.name() + (errorDomain != null ?
                ", error=" + errorDomain.getResultCode() + " " + errorDomain.getResultDescription() : "");

        // When client_context contains "transfer" in any letter case, only the opening word
        // changes, to "Transaction". The rest of the message is built the same way.
        if (globalData.containsKey("client_context")) {
            if (globalData.get("client_context").toLowerCase().contains("transfer")) {
                logMsg = "Transaction completed with " + (actionType != null ? "actionType " + actionType.name() : null) + ", status= " + status.name() + (errorDomain != null ?
                        ", error=" + errorDomain.getResultCode() + " " + errorDomain.getResultDescription() : "");
            }
        }

        final String msg = logMsg;
        ArloLog.i(TAG + "1", msg);
        if (getCurrentActivity() != null) {

            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The progress dialog is hidden on both paths, whether or not an activity is
                    // stored.
                    Util.hideProgressDialog();
                    PingIDSdkManager.showStatus(msg);
                    // AuthenticationActivity receives the status and action type. Any other screen
                    // only has the notifications cleared.
                    if (getCurrentActivity() instanceof AuthenticationActivity) {
                        ArloLog.d(TAG, "onAuthenticationCompleted..");
                        ((AuthenticationActivity) getCurrentActivity()).onAuthenticationCompleted(status, actionType);
                    } else {
                        ArloLog.d(TAG, "removeNotification..");
                        removeNotification();
                    }

                }
            });
        } else {
            Util.hideProgressDialog();
            ArloLog.e(TAG, msg);
        }
        // Runs on every path, immediately after the UI work is posted, so both notifications are
        // cancelled even when an activity handled the result.
        removeNotification();

    }

    @Override
    public void onAuthenticationCancelled() {
        //Do nothing

    }

    @Override
    public void onIgnoreDeviceCompleted(PingID.PIDActionStatus pidActionStatus, PingID.PIDErrorDomain pidErrorDomain) {
        //Do nothing
    }

    /**
     * Cancels both fixed IDs. Cancelling an ID that is not currently shown has no effect, so this
     * is fine to call at any time after init.
     */
    public void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(autheticationNotificationId);
        notificationManager.cancel(pairingNotificationId);
    }

    /**
     * Clears only the pairing notification and leaves a pending authentication notification in
     * place.
     */
    public void removePairingNotification() {
        NotificationManager notificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(pairingNotificationId);
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and ON_AFTER_RELEASE
     * keeps it lit briefly after the immediate release. The result is a short wake rather than a
     * held lock.
     */
    private void wakeupDevice() {
        PowerManager.WakeLock screenOn = ((PowerManager) appContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
        screenOn.acquire();
        screenOn.release();
    }

    private void createPairingNotification(List<String> trustLevels, final DeviceDetails deviceDetails) {
        // PairingService is started as a plain service before the notification is built, on every
        // background pairing request.
        Intent browserIntent = new Intent(appContext, PairingService.class);
        appContext.startService(browserIntent);
        // Tapping the notification body opens PushReceiverActivity with action "pairing", the
        // offered trust levels and the device name. onActivityResumed never stores that activity.
        Intent resultIntent = new Intent(appContext, PushReceiverActivity.class);
        resultIntent.setAction("pairing");
        // The list is copied because putStringArrayListExtra only accepts an ArrayList.
        resultIntent.putStringArrayListExtra("TRUST_LEVEL", new ArrayList<String>(trustLevels));
        resultIntent.putExtra("DEVICE_NAME", deviceDetails != null ? deviceDetails.getName() : Build.MODEL);
        // Request code 0 with FLAG_UPDATE_CURRENT means a repeated pairing request replaces the
        // extras of the earlier pending intent instead of keeping stale trust levels.
        PendingIntent pending = PendingIntent.getActivity(appContext, 0, resultIntent, PendingIntentKt.withImmutability(PendingIntent.FLAG_UPDATE_CURRENT));
        try {
            String txt = null;
            if (trustLevels.contains(PingID.PIDTrustLevel.PIDTrustLevelPrimary.getName())) {
                txt = appContext.getString(R.string.cam_title_approve_trusted_device);
            } else {
                txt = appContext.getString(R.string.cam_title_approve_trusted_device);
            }
            // Uses the same Primary-else-Trusted rule as the automatic answer, but as the level's
            // getName() string, so the trust button can carry it as an extra.
            String trustLevel = (trustLevels.contains(PingID.PIDTrustLevel.PIDTrustLevelPrimary.getName())
                    ? PingID.PIDTrustLevel.PIDTrustLevelPrimary : PingID.PIDTrustLevel.PIDTrustLevelTrusted).getName();
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(txt);
            // The button labelled cam_action_trust_device opens NotificationActionActivity for
            // APPROVE_PAIRING. It carries the pairing notification ID and the chosen level.
            Intent denyintent = NotificationActionActivity.Companion.getIntent(appContext, "APPROVE_PAIRING");
            denyintent.putExtra("NOTIFICATION_ID", pairingNotificationId);
            denyintent.putExtra("TRUST_LEVEL", trustLevel);
            PendingIntent denyPendingIntent = PendingIntent.getActivity(appContext, 1, denyintent, PendingIntentKt.withImmutability(0));
            SpannableString accept = new SpannableString(appContext.getString(R.string.cam_action_trust_device));
            // The span colours the whole label, from index 0 to its length, with the primary
            // colour.
            accept.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext,R.color.cam_arlo_primary_color)), 0, accept.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            NotificationCompat.Action remove = new NotificationCompat.Action.Builder(0, accept, denyPendingIntent).build();

            // The button labelled cam_action_do_not_trust_device opens the DENY_PAIRING action
            // with no extras. Request code 2 keeps its pending intent separate from the other two.
            Intent acceptIntent = NotificationActionActivity.Companion.getIntent(appContext, "DENY_PAIRING");
            PendingIntent acceptPendingIntent = PendingIntent.getActivity(appContext, /*request code*/2, acceptIntent, PendingIntentKt.withImmutability(0));

            SpannableString reject = new SpannableString(appContext.getString(R.string.cam_action_do_not_trust_device));
            reject.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.cam_arlo_primary_color)), 0, reject.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            NotificationCompat.Action reset = new NotificationCompat.Action.Builder(0, reject, acceptPendingIntent).build();
            // The channel ID set here must match the channel created just below. Otherwise the
            // notification would not be shown on platforms that require channels.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.drawable.cam_notification_icon)
                    .setContentTitle(appContext.getString(R.string.cam_title_notification))
                    .setContentIntent(pending)
                    .setContentText(txt)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_MAX)
                    .addAction(remove)
                    .addAction(reset)
                    .setAutoCancel(true)
                    .setStyle(bigTextStyle)
                    .setChannelId("my_channel_01")
                    .setColor(ContextCompat.getColor(appContext, R.color.cam_arlo_primary_color));

            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Re-creating an existing channel does not change its importance, so the first
            // registration of "my_channel_01" decides how loud later notifications are.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The id of the channel.
            String id = "my_channel_01";// The user-visible name of the channel.
            CharSequence name = appContext.getString(R.string.cam_channel_name);
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            notificationManager.createNotificationChannel(mChannel);
            // The fixed pairing ID means a new pairing notification replaces the previous one
            // rather than stacking.
            notificationManager.notify(pairingNotificationId, builder.build());
            wakeupDevice();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    private void createAuthenticationNotification(Bundle data) {
        try {
            // Create an Intent for the activity you want to start
            Intent resultIntent = new Intent(appContext, AuthenticationActivity.class);
            // REORDER_TO_FRONT brings an existing AuthenticationActivity forward instead of
            // stacking a new one. NEW_TASK lets it start from the application context.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The SDK bundle is copied into the body intent, both action broadcasts and the
            // notification extras, so every entry point has the full request.
            resultIntent.putExtras(data);
            resultIntent.setAction("auth");

            // Request code 0 with FLAG_UPDATE_CURRENT refreshes the extras for a repeated
            // authentication request.
            PendingIntent pending = PendingIntent.getActivity(appContext, 0, resultIntent, PendingIntentKt.withImmutability(PendingIntent.FLAG_UPDATE_CURRENT));
            String txt = appContext.getString(R.string.cam_signin_notification);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(txt);

            // The button labelled cam_approve sends an APPROVE_AUTHENTICATION broadcast to
            // NotificationActionReceiver with the SDK bundle, under request code 1.
            Intent denyintent = new Intent(appContext, NotificationActionReceiver.class);
            denyintent.setAction("APPROVE_AUTHENTICATION");
            denyintent.putExtras(data);
            PendingIntent denyPendingIntent = PendingIntent.getBroadcast(appContext, 1, denyintent, PendingIntentKt.withImmutability(PendingIntent.FLAG_UPDATE_CURRENT));
            SpannableString accept = new SpannableString(appContext.getString(R.string.cam_approve));
            accept.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.cam_arlo_primary_color)), 0, accept.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            NotificationCompat.Action remove = new NotificationCompat.Action.Builder(0, accept, denyPendingIntent).build();


            // The button labelled cam_deny sends DENY_AUTHENTICATION to the same receiver under
            // request code 2. Its different action and code keep the two pending intents apart.
            Intent acceptIntent = new Intent(appContext, NotificationActionReceiver.class);
            acceptIntent.setAction("DENY_AUTHENTICATION");
            acceptIntent.putExtras(data);
            PendingIntent acceptPendingIntent = PendingIntent.getBroadcast(appContext, /*request code*/2, acceptIntent, PendingIntentKt.withImmutability(PendingIntent.FLAG_UPDATE_CURRENT));

            SpannableString reject = new SpannableString(appContext.getString(R.string.cam_deny));
            reject.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.cam_arlo_primary_color)), 0, reject.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            NotificationCompat.Action reset = new NotificationCompat.Action.Builder(0, reject, acceptPendingIntent).build();
            // Same appearance and channel as the pairing notification, plus setExtras(data), so
            // the bundle is also attached to the notification itself.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                    .setSmallIcon(R.drawable.cam_notification_icon)
                    .setContentTitle(appContext.getString(R.string.cam_title_notification))
                    .setContentIntent(pending)
                    .setContentText(txt)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setStyle(bigTextStyle)
                    .addAction(remove)
                    .addAction(reset)
                    .setExtras(data)
                    .setAutoCancel(true)
                    .setChannelId("my_channel_01")
                    .setColor(ContextCompat.getColor(appContext, R.color.cam_arlo_primary_color));
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH; // The id of the channel.
            String id = "my_channel_01";// The user-visible name of the channel.
            CharSequence name = appContext.getString(R.string.cam_channel_name);
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            notificationManager.createNotificationChannel(mChannel);
            // Posted under the authentication ID, which replaces an earlier request. Then the
            // screen is briefly woken.
            notificationManager.notify(autheticationNotificationId, builder.build());
            wakeupDevice();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    protected void handleGooglePlayServicesAvailabilityCheckResult(final int result) {
        // The value 2 is passed straight to GoogleApiAvailability.getErrorDialog, with
        // Constants.PLAY_SERVICES_UPDATE_REQUEST as the request code for the activity result. Any
        // other value takes the alert branch.
        if (result == 2) {
            // The current activity hosts the dialog. Because getErrorDialog can return null, the
            // dialog is shown only if one was built.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(getCurrentActivity(), 2, Constants.PLAY_SERVICES_UPDATE_REQUEST,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            ArloLog.d(TAG, "Google Play services upgrade dialog has been dismissed");
                        }
                    }
            );
            if (dialog != null) {
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    ArloLog.e(TAG, "onGooglePlayServicesStatusReceived : The application is in the background and therefore cannot display the dialog");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } else {
            ArloLog.w(TAG, "Google Play Services unavailable on this device. Authentication will work in offline mode only");
            // CommonAccountManager shows the alert with a fixed English title and message.
            CommonAccountManager.getInstance().displayAlertDialog("Google Play Services", "Google Play Services unavailable on this device. Authentication will work in offline mode only", "OK");
        }
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // currentLocale comes from init, so this callback depends on init having run. Only a real
        // change of locale acts; other configuration changes such as rotation are ignored.
        if (!currentLocale.equals(newConfig.locale)) {
            currentLocale = newConfig.locale;
            // Only these four screens are finished on a language change.
            // Constants.isLanguageChanged is set only when one of them was closed; any other
            // current screen keeps running.
            if (getCurrentActivity() instanceof MFASettingsActivity
                    || getCurrentActivity() instanceof LoginDashboard
                    || getCurrentActivity() instanceof AccountProfileActivity
                    || getCurrentActivity() instanceof LoginActivity) {
                getCurrentActivity().finish();
                Constants.isLanguageChanged = true;
            }
        }
    }

    public void updatePingIdDeviceInfo() {

        // getDeviceInfo is not public in PingID, so it is invoked via reflection
        if (PingID.getInstance().isDeviceTrusted()) {
            try {
                // getDeclaredMethod finds the method even though it is not public, and
                // setAccessible(true) allows invoke to call it. The returned value is discarded.
                Method getDeviceInfoMethod = PingID.class.getDeclaredMethod("getDeviceInfo");
                getDeviceInfoMethod.setAccessible(true);
                getDeviceInfoMethod.invoke(PingID.getInstance());
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                ArloLog.e(TAG, "Failed to call PingID.getDeviceInfo", e);
            }
        }

    }

    /**
     * Token status events from the SDK are received but ignored.
     */
    @Override
    public void authenticationTokenStatus(Bundle bundle, PingID.PIDErrorDomain pidErrorDomain) {

    }
}
