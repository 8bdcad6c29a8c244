/*
 * Runs a device pairing flow as an Android service: it checks an activation code with the server,
 * optionally sets up push delivery, provisions device keys, proves the device with a test OTP and
 * then finalizes the pairing. Each server call goes through a CommunicationManager whose callback
 * turns the reply into a Message for OnboardingMessageHandler, and each handler case starts the
 * next request, so the steps run strictly one after another. A first-time device takes verify,
 * provision, test OTP and finalize, while an already activated device (adding a company) jumps
 * from verify straight to finalize. The state enum, withPush, addingCompany, keyPair and the
 * session key kept in SdkSession are shared between the service methods, the callbacks and the
 * handler. Every failure is funneled into MSG_ONBOARDING_UNEXPECTEDLY_STOP, which reports the
 * error, may clean local data and send logs, and may retry without push.
 */
package syvania.onboard;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pingidsdk.pingidentity.com.R;

import syvania.PingID;
import syvania.SdkSession;
import syvania.accellsutils.CryptoUtils;
import syvania.beans.BaseResponse;
import syvania.beans.CommonResponse;
import syvania.beans.FinalizeOnboardingRequest;
import syvania.beans.ProvisionRequest;
import syvania.beans.ProvisionResponse;
import syvania.beans.TestOtpRequest;
import syvania.beans.TestOtpResponse;
import syvania.beans.VerifyActivationCodeRequest;
import syvania.beans.VerifyActivationCodeResponse;
import syvania.communication.CommunicationManager;
import syvania.communication.RequestException;
import syvania.communication.ResponseCallback;
import syvania.environment.DataCenter;
import syvania.internal.DeviceFingerprints;
import syvania.internal.FileUtils;
import syvania.internal.RegistrationStore;
import syvania.logging.LogReporter;
import syvania.prefs.PreferenceMgr;

/**
 * Works both as a bound service (onBind hands out an empty binder) and as a started service
 * (onStartCommand reads the extras and starts onboarding). All flow messages go to one handler, so
 * the steps after each server reply are handled one at a time on that handler's looper.
 */
public class OnboardingService extends Service {

    /**
     * Static so that the static nested handler can log without holding its own reference.
     */
    static final Logger logger;
    /**
     * Filled in onCreate from the SdkSession local storage; if onCreate failed it stays null until
     * finalizeOnboarding fetches it again.
     */
    private PreferenceMgr preferences;

    /**
     * PROCESS is set by startOnboarding, FINALIZING by scheduleFinalize and finalizeOnboarding,
     * and ERROR by the push timeout and by the unexpected-stop handler; while the state is STOPPED
     * the handler drops every message.
     */
    private static enum OnboardingState {
        PROCESS,
        FINALIZING,
        ERROR,
        STOPPED;
    }

    static {
        logger = LoggerFactory.getLogger(OnboardingService.class);
    }

    /**
     * Registered on LocalBroadcastManager only in the push path of the verify response; the first
     * broadcast cancels the push timeout, unregisters the receiver and hands the intent's extras
     * to handleTestOtp.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("message=\"Push Notification PROVISION Received\"");

            // Clears the pending 20-second timeout so it cannot switch the state to ERROR and
            // restart pairing after the push has already arrived.
            handler.removeMessages(OnboardingMessageHandler.MSG_TIMEOUT);

            // Must run before withPush is cleared below, because unregisterPushReceiver returns
            // early when withPush is false and would then leave this receiver registered.
            unregisterPushReceiver();

            // In pushless mode a push that still arrives is ignored, and withPush is cleared so
            // later unregister calls return at once.
            if (preferences.isGcmModeDisabled(context)) {
                logger.info("message=\"pushNotificationProvisionReceiver received a push msg although marked and pushless in preferencesMrg. stopping pairing process.\"");
                withPush = false;
                return;
            }

            handleTestOtp(intent);
        }
    };

    /**
     * The SdkSession singleton; the unexpected-stop handler uses it to find the cache directory it
     * empties.
     */
    private SdkSession pingIdState;
    /**
     * Returned from every onBind; LocalBinder declares no members.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Package-private so the nested callbacks and the handler can post to it; it is created during
     * construction, so it is tied to the looper of the thread that builds the service, which for
     * an Android service is the main thread.
     */
    Handler handler = new OnboardingMessageHandler(this);
    /**
     * Set to the SdkSession singleton by startOnboarding; the handler casts it back to SdkSession
     * to deliver pairing results, and when it is still null the event is only logged as lost.
     */
    private OnboardingCallback listener = null;
    /**
     * Delay in milliseconds before finalizing. Null makes scheduleFinalize finalize at once.
     * onStartCommand passes the field's own current value back into startOnboarding.
     */
    private Integer timeoutDelay = null;
    /**
     * Only read and written through the synchronized getState and setState.
     */
    private OnboardingState state = OnboardingState.PROCESS;
    /**
     * Taken from the "activation_code" extra; onStartCommand starts onboarding only when it is
     * non-null.
     */
    private String activationCode;
    /**
     * Replaced by a fresh CommunicationManager for every request.
     */
    private CommunicationManager requestSender = null;
    /**
     * The running push registration task, kept so the push timeout can cancel it.
     */
    private AsyncTask<Void, Void, String> registerTask;
    /**
     * Only "is_primary" or "is_trusted" (case-insensitive) change the verify request; any other
     * value is sent with neither flag.
     */
    private String deviceType;
    /**
     * Chooses between the push and pushless paths. It also gates unregisterPushReceiver, so it has
     * to stay true until the receiver has been unregistered.
     */
    private boolean withPush = false;
    /**
     * Created in startProvisioning; its private key decrypts the sid in the provision response, so
     * provisioning must run before that response is handled.
     */
    private KeyPair keyPair = null;
    /**
     * True when local storage already says the device is activated. The verify request then reuses
     * the stored device id, the stored data center must match the code, the flow skips
     * provisioning and test OTP, and a failure does not wipe local data.
     */
    private boolean addingCompany;

    @Override
    public IBinder onBind(Intent intent) {

        try {

            logger.debug("message=\"onBind\"");

            // The "device_type" extra is copied only when it is non-empty, so an empty value keeps
            // whatever was set before.
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().getString("device_type", "").length() > 0)
                    deviceType = intent.getExtras().getString("device_type", "");
            }

        } catch (Exception e) {
            String errMsg = String.format("flow=\"PROVISIONING\", result=\"failed\", eMsg=\"%s\", message=\"Cannot create Onboarding service instance (onBind)\"", e.getMessage());
            logger.error(errMsg, e);
        }

        // The binder is returned even if reading the extras threw.
        return binder;
    }

    @Override
    public void onCreate() {

        try {

            super.onCreate();

            logger.debug("message=\"onCreate\"");

            // If this throws, the error is only logged and preferences stays null;
            // finalizeOnboarding checks for that case, but the other methods use preferences
            // directly.
            pingIdState = SdkSession.getInstance();
            preferences = pingIdState.getLocalStorage();

        } catch (Exception e) {
            String errMsg = String.format("flow=\"PROVISIONING\",  result=\"failed\",  eMsg=\"%s\",  message=\"Cannot create Onboarding service instance (onCreate)\"", e.getMessage());
            logger.error(errMsg, e);
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("message=\"onDestroy\"");

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        try {
            logger.debug("message=\"onRebind\"");
            super.onRebind(intent);
        } catch (Exception e) {
            String errMsg = String.format("flow=\"PROVISIONING\", result=\"failed\", eMsg=\"%s\", message=\"Cannot create Onboarding service instance (onRebind)\"", e.getMessage());
            logger.error(errMsg, e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        logger.debug("message=\"onStartCommand, gcmAvailability=" + this.withPush == null ? "no" : "yes\"");

        // Non-empty extras overwrite the fields and absent or empty ones keep the earlier values.
        // After a sticky restart the intent is null, so both fields keep what this instance
        // already held.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("device_type", "").length() > 0)
            deviceType = intent.getExtras().getString("device_type", "");

        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("activation_code", "").length() > 0)
            activationCode = intent.getExtras().getString("activation_code", "");

        try {
            // Without an activation code the call only returns START_STICKY and starts nothing.
            if (activationCode != null) {
                // Push is attempted only when Google Play services are available and the MFA type
                // is either enforce-remote-notifications or automatic; every other MFA type pairs
                // pushless.
                boolean gcmAvailability = PingID.getInstance().isGooglePlayServicesAvailable() && ((SdkSession.getInstance().getMfaType() == PingID.PIDSupportedMfaType.PIDSupportedMfaTypeEnforceRemoteNotifications) || (SdkSession.getInstance().getMfaType() == PingID.PIDSupportedMfaType.PIDSupportedMfaTypeAutomatic));
                this.startOnboarding(this.timeoutDelay, gcmAvailability);
            }
        } catch (Exception e) {
            logger.error("fail to start onboarding", e);
        }

        // return STICKY so if service killed it will be reinitiated but with NULL intent
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.debug("message=\"onUnbind\"");

        return super.onUnbind(intent);
    }

    /**
     * Returns current onboarding state
     *
     * @return current onboarding state
     */
    synchronized private OnboardingState getState() {
        // Both accessors lock on the service instance, so a state written by one thread is seen by
        // the next reader on another.
        return state;
    }

    /**
     * Sets current onboarding state
     */
    synchronized private void setState(OnboardingState state) {
        this.state = state;
    }

    /**
     * Static nested class that keeps an explicit reference to the service and sends each message
     * code to one step of the flow. The steps chain by posting new messages to the same handler.
     */
    private static class OnboardingMessageHandler extends Handler {
        private OnboardingService service;

        /**
         * For MSG_ONBOARDING_UNEXPECTEDLY_STOP, arg1 holds the error code and the optional data
         * Bundle holds the error text under "response".
         */
        public static final int MSG_ONBOARDING_UNEXPECTEDLY_STOP = 6;
        public static final int MSG_PROVISION_RESPONSE = 12;
        public static final int MSG_VERIFY_ACTIVATION_CODE_RESPONSE = 11;
        public static final int MSG_TEST_OTP_SERVER_RESPONSE = 13;
        public static final int MSG_TIMEOUT = 7;
        public static final int MSG_REGISTER_FOR_GCM = 10;

        public static final int MSG_FINALIZE_ONBOARDING_REQUEST = 4;
        public static final int MSG_FINALIZE_ONBOARDING_PROMPT_RESULT = 8;
        public static final int MSG_FINALIZE_ONBOARDING_RESPONSE = 14;
        public static final int MSG_FINALIZE_ONBOARDING_SUCCESS = 9;

        public OnboardingMessageHandler(OnboardingService onboardingServer) {
            this.service = onboardingServer;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once stopped, late server replies, timeouts and success messages are all dropped.
            if (OnboardingState.STOPPED == service.getState()) {
                return;
            }

            switch (msg.what) {
                case MSG_TEST_OTP_SERVER_RESPONSE: {
                    Bundle bundle = msg.getData();
                    // The callback stored the response under this key before posting.
                    TestOtpResponse testOtpResponse = (TestOtpResponse) bundle.getSerializable("test.otp.response");
                    logger.info(String.format("process=\"ONBOARDING\",  flow=\"TEST_OTP\", auth_session_id=\"%s\",  result=\"success\", message=\"Check a next form\"", SdkSession.getInstance().getSessionKey()));

                    SdkSession.getInstance().getEventListener().onPairingProgress("Pairing is at 75%");


                    // Both the push path and the pushless path meet here after a successful test
                    // OTP, and finalizing then starts.
                    this.service.scheduleFinalize(testOtpResponse.getUserImage(), testOtpResponse.getEmail(), testOtpResponse.getErrorDescription());
                    break;
                }
                case MSG_FINALIZE_ONBOARDING_RESPONSE: {
                    logger.info(String.format("flow=\"FINALIZE_ONBOARDING\",  auth_session_id=\"%s\",  result=\"success\"", SdkSession.getInstance().getSessionKey()));
                    // Mark as activated
                    service.preferences.markActivated(service);
                    // With the key emptied, a late push carrying the old session id fails the
                    // session check in handleTestOtp.
                    SdkSession.getInstance().setSessionKey("");

                    // Queued, not handled inline, so the success event and stopSelf run in a later
                    // dispatch of this handler.
                    Message successMsg = Message.obtain(null, MSG_FINALIZE_ONBOARDING_SUCCESS);
                    service.handler.sendMessage(successMsg);
                    break;
                }

                case MSG_TIMEOUT: {
                    logger.info("message=\"MSG_TIMEOUT event triggered.\n");
                    logger.info("\"OnboardingService handleTimeout started\"");

                    // Unregister previous Push BroadcastReceive
                    this.service.unregisterPushReceiver();

                    // Acts only while the flow is still waiting in PROCESS; a timeout that fires
                    // after finalizing started or after an error does nothing.
                    if (service.getState() == OnboardingState.PROCESS) {
                        service.setState(OnboardingState.ERROR);

                        logger.error("Push timeout");

                        SdkSession.getInstance().getEventListener().onGeneralMessage("Push timeout encountered");

                        if (service.registerTask != null) {
                            logger.error("Canceling registerForGCMAsyncTask");
                            // cancel(true) also lets the task be interrupted if it is already
                            // running.
                            service.registerTask.cancel(true);
                        }

                        // The -102 code in arg1 is the value the unexpected-stop case checks to
                        // decide whether to retry pairing pushless.
                        Message pushTimeoutMessage = Message.obtain(null, MSG_ONBOARDING_UNEXPECTEDLY_STOP, -102, 0);
                        // push timed out, fall back to pushless
                        service.withPush = false;
                        service.handler.sendMessage(pushTimeoutMessage);
                    }
                    break;
                }
                case MSG_FINALIZE_ONBOARDING_PROMPT_RESULT: {
                    Bundle bundle = msg.getData();
                    // The bundle must hold the "password" and "nickname" keys that
                    // finalizeOnboarding reads.
                    service.finalizeOnboarding(bundle);
                    break;
                }
                case MSG_FINALIZE_ONBOARDING_SUCCESS: {
                    syvania.onboard.OnboardingResult event = syvania.onboard.OnboardingResult.ONBOARDING_FINISHED_SUCCESSFULLY;
                    if (service.listener == null) {
                        logger.error("message=\"Event is lost. \", Event= \"ONBOARDING_FINISHED_SUCCESSFULLY'");
                    } else {
                        ((SdkSession) service.listener).onPairingResult(event);
                    }

                    logger.info("reason = \"Onboarding finished, Stop the Service\"");
                    // Stopping here ends the service after a successful pairing.
                    service.stopSelf();
                    break;
                }
                case MSG_REGISTER_FOR_GCM: {
                    // The task handle is kept in registerTask so the push timeout can cancel it.
                    service.registerTask = new GcmRegistrationTask(service).execute();
                    break;
                }
                case MSG_VERIFY_ACTIVATION_CODE_RESPONSE: {
                    Bundle bundle = msg.getData();
                    VerifyActivationCodeResponse verifyActivationCodeResponse = (VerifyActivationCodeResponse) bundle.getSerializable("verify.activation.code.response");

                    logger.info("flow=\"VERIFY_ACTIVATION_CODE\", result=\"success\"");

                    // Adding a company: the session id is kept and the flow goes straight to
                    // finalizing, with no provisioning and no test OTP.
                    if (service.addingCompany) {
                        SdkSession.getInstance().getEventListener().onPairingProgress("Pairing is at 50%");
                        String sessionId = verifyActivationCodeResponse.getSessionId();

                        SdkSession.getInstance().setSessionKey(sessionId);

                        service.logOnboardingFormTypes(verifyActivationCodeResponse);
                        service.scheduleFinalize(verifyActivationCodeResponse.getUserImage(), null, verifyActivationCodeResponse.getErrorDescription());

                    } else {
                        // First-time pairing: the device id and server public key are stored,
                        // because startProvisioning reads both back from preferences and fails if
                        // either is blank.
                        SdkSession.getInstance().getEventListener().onPairingProgress("Pairing is at 25%");
                        String sessionId = verifyActivationCodeResponse.getSessionId();
                        String deviceId = verifyActivationCodeResponse.getDeviceId();
                        String publicKey = verifyActivationCodeResponse.getPublicKey();

                        SdkSession.getInstance().setSessionKey(sessionId);
                        service.preferences.setDeviceId(service, deviceId);
                        service.preferences.setPublicKey(service, publicKey);

                        service.logOnboardingFormTypes(verifyActivationCodeResponse);

                        // Continue with "Provision"
                        if (service.withPush) {
                            // 20 * 1000 = 20000 ms. The timeout is armed before the receiver is
                            // registered and before the registration task starts, so a push that
                            // never arrives still ends in MSG_TIMEOUT.
                            service.handler.sendMessageDelayed(Message.obtain(null, OnboardingMessageHandler.MSG_TIMEOUT), 20 * 1000);
                            logger.info("message=\"Provision with push timeout timer starts\"");
                            logger.info("message=\"Onboarding Register GCM Event\"");
                            // The action string must match the one the provision-response case
                            // uses for its pushless test OTP intent.
                            LocalBroadcastManager.getInstance(service.getApplicationContext()).registerReceiver(service.pushReceiver,
                                    new IntentFilter("com.accells.gcm.push.notification.received"));

                            Message registerMessage = Message.obtain(null, OnboardingMessageHandler.MSG_REGISTER_FOR_GCM);
                            registerMessage.arg1 = 0;
                            service.handler.sendMessage(registerMessage);
                        } else {
                            logger.info("message=\"Provision without GCM\"");
                            // A null registration id makes startProvisioning send a pushless
                            // request.
                            service.startProvisioning(null);
                        }
                    }
                    break;
                }
                case MSG_ONBOARDING_UNEXPECTEDLY_STOP: {
                    // send logs only if this is not the finalizing process
                    boolean isSendLogs = (this.service.getState() != OnboardingState.FINALIZING);

                    // Set only after isSendLogs has read the previous state, because that flag
                    // depends on whether the flow had reached FINALIZING.
                    this.service.setState(OnboardingState.ERROR);

                    logger.info("message=\"Onboarding server handleUnexpectedlyStop called\"");

                    this.service.unregisterPushReceiver();

                    // Cleanup runs only for a first-time pairing that had not reached finalizing:
                    // the push registration, all preferences and the cache files are removed, so a
                    // retry starts from a clean state. Adding a company leaves the existing
                    // pairing alone.
                    if (!this.service.addingCompany) {
                        if (isSendLogs) {
                            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(service) == ConnectionResult.SUCCESS) {
                                // unregister from push in a separate thread
                                new Thread(new GcmUnregisterTask()).start();
                            }

                            logger.info("message=\"Onboarding server handleUnexpectedlyStop clearing preferences\"");
                            this.service.preferences.clearAll(service);

                            String logFilePath = PreferenceMgr.getLogFilePath(service);
                            new File(logFilePath);
                            logFilePath.substring(0, logFilePath.lastIndexOf(File.separator) + 1);

                            File cacheDir = service.pingIdState.getCacheDirectory();

                            // Removes the files under the session cache directory.
                            FileUtils.removeFiles(cacheDir, null);
                        }
                    }

                    // gcm time out encountered, attempting pair using pushless.
                    if (-102 == msg.arg1 && SdkSession.getInstance().getMfaType() == PingID.PIDSupportedMfaType.PIDSupportedMfaTypeAutomatic) {
                        logger.info("message=\"Push not received in time. start onboarding without GCM\"");

                        // try again without push
                        this.service.startOnboarding(this.service.timeoutDelay, false);
                    } else {
                        logger.error(String.format("message=\"Handler received error message. msg: %s\"", msg.toString()));

                        // reportFailure posts an empty bundle, so for those failures errMsg stays
                        // null.
                        String errMsg = null;
                        Bundle b = msg.getData();
                        if (b != null) {
                            errMsg = b.getString("response");
                        }

                        int returnCode = msg.arg1;

                        if (null == this.service.listener) {
                            logger.error(String.format("message=\"Error Event is lost. \", ErrorCode=\"%d\", errorMessage=\"%s\"", returnCode, errMsg));
                        } else {
                            // Errors from this path are reported with the internal-error domain.
                            PingID.PIDErrorDomain errorDomain = PingID.PIDErrorDomain.PIDInternalError;
                            ((SdkSession) this.service.listener).onPairingError(returnCode, errMsg, errorDomain);
                        }
                        // sending logs to server ...
                        if (isSendLogs) {
                            logger.info("flow=\"SEND_LOGS\", reason = \"Error, Send logs to the server automatically\"");
                            Application app = SdkSession.getInstance().getApplication();
                            final DataCenter dataCenter;
                            // An unpaired device has no stored data center, so logs go to the US
                            // data center.
                            if (SdkSession.getInstance().isPaired()) {
                                dataCenter = SdkSession.getInstance().getLocalStorage().getDataCenter(app);
                            } else {
                                dataCenter = DataCenter.US;
                            }
                            LogReporter logReporter = new LogReporter();
                            // The service stops inside this callback, so it stays alive until the
                            // upload result is known. The log-sent event reaches the listener only
                            // when the device is paired.
                            logReporter.sendLogs(service, dataCenter, true, SdkSession.getInstance().isPaired(), new LogReporter.SendCallback() {
                                @Override
                                public void onResult(LogReporter.SendStatus status, String logsId) {
                                    logger.info(String.format("flow=\"SEND_LOGS\", reason = \"Error, Logs sent with status %s. Stop the service\"", status.name()));
                                    if (SdkSession.getInstance().isPaired()) {
                                        if (status.equals(LogReporter.SendStatus.SENT)) {
                                            SdkSession.getInstance().getEventListener().onLogsSentToServer(PingID.PIDActionStatus.SUCCESS, logsId);
                                        } else {
                                            SdkSession.getInstance().getEventListener().onLogsSentToServer(PingID.PIDActionStatus.FAILURE, null);
                                        }
                                    }
                                    OnboardingMessageHandler.this.service.stopSelf();
                                }
                            });
                        }
                    }

                    break;
                }
                case MSG_PROVISION_RESPONSE: {
                    Bundle bundle = msg.getData();
                    ProvisionResponse provisionResponse = (ProvisionResponse) bundle.getSerializable("provision.response");
                    SdkSession.getInstance().getEventListener().onPairingProgress("Pairing is at 50%");
                    String sessionId = SdkSession.getInstance().getSessionKey();

                    // A push-mode flow whose registration id was never stored takes the decrypt
                    // path below instead of waiting for a push.
                    if (this.service.withPush && RegistrationStore.getRegistrationId(this.service) != null) {
                        // Push is started, we will run TestOtp on push message and will not call this flow
                    } else {
                        // Push is disabled or push can't be started
                        String encryptedSidAsBase64 = provisionResponse.getEncryptedSid();
                        if(null != encryptedSidAsBase64) {

                            // Uses the key pair generated in startProvisioning, and
                            // Cipher.getInstance takes the key's algorithm name ("RSA") with the
                            // provider's default mode and padding.
                            PrivateKey privateKey = this.service.keyPair.getPrivate();
                            try {
                                Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());
                                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                                logger.info("message=\"onProvision encryptedSidAsBase64 = " + encryptedSidAsBase64 + "\"");
                                // Base64 flag 0 is the DEFAULT decoding; the decrypted bytes
                                // become a String in the platform default charset.
                                final byte[] sidAsByte = cipher.doFinal(Base64.decode(encryptedSidAsBase64, 0));
                                String decryptedSid = new String(sidAsByte);
                                // runs TestOtp flow with the decrypted sid
                                Intent testOtpIntent = new Intent("com.accells.gcm.push.notification.received");
                                testOtpIntent.putExtra("session_id", sessionId);
                                testOtpIntent.putExtra("sid", decryptedSid);
                                this.service.handleTestOtp(testOtpIntent);
                            } catch (Throwable e) {
                                String errMsg = String.format("flow=\"PROVISIONING\", auth_session_id=\"%s\", result=\"failed\",  eMsg=\"%s\", message=\"Decryption FAILED\"", sessionId, e.getMessage());
                                logger.error(errMsg, e);
                                // Any failure to decrypt or to start the test OTP ends the flow
                                // with code -103, and the early return skips the break.
                                this.service.reportFailure(-103);
                                return;
                            }
                        }
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Sends the verify-activation-code result to the handler: HTTP status errors keep their status
     * code, transport errors become 400, and response status 0 is success; -27 also marks the app
     * disabled, -21 also wipes local data, and every other status is a generic error.
     */
    private class VerifyActivationCodeCallback extends ResponseCallback<VerifyActivationCodeResponse> {

        public VerifyActivationCodeCallback(Context context) {
            super(context);
        }

        @Override
        public void onStatusError(int statusCode) {
            reportFailure(statusCode);
        }

        @Override
        public void onRequestError(Throwable cause) {
            reportFailure(400);
        }

        @Override
        protected void handleResponse(VerifyActivationCodeResponse response) {
            logger.info(String.format("message=\"Is Context Restricted: %b.\", onboardingState=\"%s\"", this.getContext().isRestricted(), state));
            // A successful reply clears an app-disabled flag left by an earlier -27 answer.
            if (response.getResponseStatus() == 0) {
                if (SdkSession.getInstance().getLocalStorage().isAppDisabled(this.getContext())) {
                    SdkSession.getInstance().getLocalStorage().setAppDisabled(this.getContext(), false);
                }

                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_VERIFY_ACTIVATION_CODE_RESPONSE);

                Bundle bundle = new Bundle();
                bundle.putSerializable("verify.activation.code.response", response);
                msg.setData(bundle);

                handler.sendMessage(msg);
            } else if (response.getResponseStatus() == -27) {
                logger.error(OnboardUtil.formatErrorMessage(response.getErrorId(), String.format("[flow=VERIFY_ACTIVATION_CODE] [session_id=%s] [result=failed] App disabled on the server side [errorDescription=%s]", response.getSessionId(), response.getErrorDescription())));
                // The disabled flag is stored before the stop message is sent, so it survives the
                // preference cleanup that may follow.
                SdkSession.getInstance().getLocalStorage().setAppDisabled(this.getContext(), true);

                logger.error(String.format("result=\"failed\", message=\"Error from server.\", response=\"%s\"", response.toString()));
                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, response.getResponseStatus(), 0);
                Bundle b = new Bundle();
                b.putString("response", response.getErrorDescription());
                b.putSerializable("PIDError", PingID.PIDErrorDomain.PIDErrorAppDisabled);
                msg.setData(b);
                handler.sendMessage(msg);
            } else if (response.getResponseStatus() == -21) {
                logger.info(String.format(
                        "flow=\"VerifyActivationCode\", result=\"failure\",  session_id=\"%s\", message=\"RESPONSE_ERR_DEVICE_DEACTIVATED\",status=\"%s\"",
                        response.getSessionId(), response.getResponseStatus()));

                //clear everything and start as a clean instance
                SdkSession.getInstance().removeLocalData();

                logger.error(String.format("result=\"failed\", message=\"Error from server.\", response=\"%s\"", response.toString()));
                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, response.getResponseStatus(), 0);
                Bundle b = new Bundle();
                b.putString("response", response.getErrorDescription());
                b.putSerializable("PIDError", PingID.PIDErrorDomain.PIDErrorWithPairing);
                msg.setData(b);
                handler.sendMessage(msg);
            } else {
                logger.error(String.format("result=\"failed\", message=\"Error from server.\", response=\"%s\"", response.toString()));
                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, response.getResponseStatus(), 0);
                Bundle b = new Bundle();
                b.putString("response", response.getErrorDescription());
                b.putSerializable("PIDError", PingID.PIDErrorDomain.PIDInternalError);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Public interface methods
     */
    public void startOnboarding(Integer timeout, boolean gcmAvailabilityEnabled) {
        logger.debug("message=\"startOnboarding started , gcmAvailabilityEnabled=" + gcmAvailabilityEnabled + "\"");

        // Set on every call, so a pushless retry from the handler keeps delivering events to the
        // SdkSession.
        listener = SdkSession.getInstance();

        // Resetting to PROCESS lets a retry after an error run the whole flow again, push timeout
        // included.
        setState(OnboardingState.PROCESS);
        this.timeoutDelay = timeout;
        this.withPush = gcmAvailabilityEnabled;


        // Computed on every call; activation is only written after a successful finalize.
        this.addingCompany = preferences.isActivated(this);
        if (activationCode == null || activationCode.length() == 0) {
            // token is not specified
            logger.error("message=\"activation code not received. service will be stopped\"");
            // A missing code stops the flow with -103.
            Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, -103, 0);
            handler.sendMessage(msg);
            return;
        }
        String pushSenderId = SdkSession.getInstance().getLocalStorage().getPushSenderId(SdkSession.getInstance().getApplication());
        // Enforce-remote-notifications needs a push sender id. This error goes straight to the
        // listener without a stop message, so no cleanup, no log sending and no state change
        // follow.
        if ((SdkSession.getInstance().getMfaType() == PingID.PIDSupportedMfaType.PIDSupportedMfaTypeEnforceRemoteNotifications) && (pushSenderId == null || pushSenderId.length() == 0)) {
            logger.error("message=\"Cannot start pairing when Supported MFA Type is 'PIDSupportedMfaTypeEnforceRemoteNotifications' and pushSenderId is null.\"");
            String errMsg = "Cannot start pairing when Supported MFA Type is 'PIDSupportedMfaTypeEnforceRemoteNotifications' and pushSenderId is null.";
            PingID.PIDErrorDomain errorDomain = PingID.PIDErrorDomain.PIDErrorDeviceTokenIsMissing;
            ((SdkSession) listener).onPairingError(-1, errMsg, errorDomain);
            return;
        }

        // Use activation token value
        String token = activationCode;

        logger.info(String.format("activation_code=\"%s\", message=\"Start\"", token));

        // A code that fails the format check stops the flow with -9.
        if (!OnboardUtil.isValidIdNumber(token)) {
            // token is not valid
            logger.error(String.format("message=\"activation_code=%s invalid. service will be stopped\"", token));
            Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, -9, 0);
            handler.sendMessage(msg);
            return;
        }

        // Detect data center from token
        DataCenter dataCenter = OnboardUtil.getCountryByNumber(token);
        if (this.addingCompany) {
            DataCenter existsDataCenter = preferences.getDataCenter(this);
            // Example: a device already paired in one data center that scans a code from another
            // gets -104 and a localized message naming the data center it already uses. A
            // first-time device simply stores the new data center.
            if (existsDataCenter != dataCenter) {
                // token belongs to another data center
                logger.error(String.format("message=\"activation_code=%s invalid ,reason=wrong_DC. service will be stopped\"", token));
                String errMsg = getString(R.string.qr_activation_error_wrong_data_center, getString(existsDataCenter.getStringResId()));
                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, -104, 0);
                Bundle b = new Bundle();
                b.putString("response", errMsg);
                msg.setData(b);
                handler.sendMessage(msg);
                return;
            }
        } else {
            this.preferences.setDataCenter(this, dataCenter);
        }


        // checking if DeviceFp
        if (DeviceFingerprints.getDeviceFingerprint(this) == null) {
            // device fingerprint is not available
            logger.error(String.format("message=\"activation_code=%s invalid ,reason=deviceFP is null. service will be stopped\"", token));
            // No device fingerprint means the verify request can't be built, so the flow stops
            // with -103.
            Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, -103, 0);
            handler.sendMessage(msg);
            return;
        }

        // Continue with "Activation Code"

        logger.info("flow=\"VERIFY_ACTIVATION_CODE\", message=\"Start\"");

        SdkSession.getInstance().getEventListener().onPairingProgress("Pairing started (" + (this.withPush ? "with push" : "pushless") + ")");

        try {
            VerifyActivationCodeRequest request = new VerifyActivationCodeRequest();
            request.setActivationCode(token);
            if (this.deviceType != null) {
                if ("is_primary".equalsIgnoreCase(this.deviceType)) {
                    request.setIsPrimary(true);
                } else if ("is_trusted".equalsIgnoreCase(this.deviceType)) {
                    request.setTrusted(true);
                }
            }
            // The request also carries the session's payload random and the device fingerprint.
            request.setRandom(SdkSession.getInstance().getPayloadRandom());
            request.setDeviceFp(DeviceFingerprints.getDeviceFingerprint(this));

            // Onboard & Add company support
            if (this.addingCompany) {
                // Adding a company sends the device id already stored, so the server links the new
                // company to the same device.
                request.setDeviceId(this.preferences.getDeviceId(this));
            }

            request.setDeviceType("Android");

            VerifyActivationCodeCallback callback = new VerifyActivationCodeCallback(this);
            TypeToken<CommonResponse<VerifyActivationCodeResponse>> typeToken = new VerifyActivationCodeTypeToken(this);

            requestSender = new CommunicationManager(this);
            // Both flags follow addingCompany here; provisioning passes false and false, while
            // test OTP and finalize pass true and true.
            requestSender.enqueueRequest(this, this.addingCompany, this.addingCompany, request, typeToken, callback);
        } catch (RequestException e) {
            String errMsg = String.format("flow=\"VERIFY_ACTIVATION_CODE\",  flowType=\"%s\",  result=\"failed\",  eMsg=\"%s\", description=\"No Network\"", addingCompany ? "addCompany" : "onboarding", e.getMessage());
            logger.error(errMsg, e);
            // Failing to queue the request is reported as -103.
            reportFailure(-103);
        }
    }

    /**
     * Unregisters the "Push Notification Provision" Receiver
     */
    private void unregisterPushReceiver() {
        // Returns when push is off; callers that are about to clear withPush must call this first.
        if (!this.withPush) {
            return;
        }

        logger.info("message=\"Onboarding UnRegister GCM Event\"");
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(pushReceiver);
    }

    /**
     * Starts the finalize onboarding request with default prompt values
     */
    private void preFinalizeOnboarding() {

        // Read only for the log line.
        String formType = this.preferences.getOnboardingFormType(this);

        logger.info(String.format("flow=\"PRE_FINALIZE_ONBOARDING\",  formType=\"%s\", message=\"Start\"", formType));

        Bundle finalizePromptResults = new Bundle();

        // The bundle carries these literal values under the same keys finalizeOnboarding reads.
        finalizePromptResults.putString("password", "password");
        finalizePromptResults.putString("nickname", "nickname");
        finalizeOnboarding(finalizePromptResults);
    }

    /**
     * This method is called to report failure due communication error, server error or user error.
     */
    private void reportFailure(int errorCode) {
        // The error code goes into arg1 of the stop message, and the empty bundle means no error
        // text is reported.
        logger.error(String.format("message=\"Request FAILED\" ,reason=\"response not received\", error=\"%d service will be stopped\"", errorCode));
        Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, errorCode, 0);
        msg.setData(new Bundle());

        handler.sendMessage(msg);
    }

    private void logOnboardingFormTypes(VerifyActivationCodeResponse verifyActivationCodeResponse) {
        String[] types = verifyActivationCodeResponse.getOnboardingFormTypeParams();
        String formTypes = "";
        if (types != null) {
            for (String type : types) {
                formTypes += type + ",";
            }
        }
    }

    private void scheduleFinalize(String userImage, String email, final String errorDescription) {
        // FINALIZING is set first, so a push timeout that is still pending does nothing and a
        // later unexpected stop skips the cleanup and the log upload.
        setState(OnboardingState.FINALIZING);
        Message msgForm = Message.obtain(null, OnboardingMessageHandler.MSG_FINALIZE_ONBOARDING_REQUEST);
        handler.sendMessage(msgForm);

        // Null delay finalizes right away inside the current handler dispatch; otherwise
        // finalizing is posted after that many milliseconds, for example 3000 gives a 3-second
        // wait.
        if (timeoutDelay == null) {
            preFinalizeOnboarding();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        preFinalizeOnboarding();
                    } catch (Throwable e) {
                        String message = String.format("flow=\"PRE_FINALIZE_ONBOARDING\", result=\"failed\", eMsg=\"%s\", message=\"Response handling failed\", json=%s", e.getMessage(), errorDescription);
                        logger.error(message, e);
                        // Only the delayed path catches errors here; a failure is reported as -103
                        // with the server's error description as the text.
                        Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, -103, 0);
                        Bundle b = new Bundle();
                        b.putString("response", errorDescription);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    }
                }
            }, timeoutDelay);
        }
    }

    /**
     * Same reply mapping as the verify callback, with success posting MSG_PROVISION_RESPONSE.
     */
    private class ProvisionCallback extends ResponseCallback<ProvisionResponse> {

        public ProvisionCallback(Context context) {
            super(context);
        }

        @Override
        public void onStatusError(int statusCode) {
            reportFailure(statusCode);
        }

        @Override
        public void onRequestError(Throwable cause) {
            reportFailure(400);
        }

        @Override
        protected void handleResponse(ProvisionResponse response) {
            if (response.getResponseStatus() == 0) {
                if (SdkSession.getInstance().getLocalStorage().isAppDisabled(this.getContext())) {
                    SdkSession.getInstance().getLocalStorage().setAppDisabled(this.getContext(), false);
                }

                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_PROVISION_RESPONSE);

                Bundle bundle = new Bundle();
                bundle.putSerializable("provision.response", response);
                msg.setData(bundle);

                handler.sendMessage(msg);
            } else if (response.getResponseStatus() == -27) {
                SdkSession.getInstance().getLocalStorage().setAppDisabled(this.getContext(), true);

                logger.error(String.format("result=\"failed\", message=\"Error from server.\", response=\"%s\"", response.toString()));
                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, response.getResponseStatus(), 0);
                Bundle b = new Bundle();
                b.putString("response", response.getErrorDescription());
                b.putSerializable("PIDError", PingID.PIDErrorDomain.PIDErrorAppDisabled);
                msg.setData(b);
                handler.sendMessage(msg);
            } else if (response.getResponseStatus() == -21) {
                logger.info(String.format(
                        "flow=\"Provision\", result=\"failure\", message=\"RESPONSE_ERR_DEVICE_DEACTIVATED\",status=\"%s\"",
                        response.getResponseStatus()));

                //clear everything and start as a clean instance
                SdkSession.getInstance().removeLocalData();

                logger.error(String.format("result=\"failed\", message=\"Error from server.\", response=\"%s\"", response.toString()));
                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, response.getResponseStatus(), 0);
                Bundle b = new Bundle();
                b.putString("response", response.getErrorDescription());
                b.putSerializable("PIDError", PingID.PIDErrorDomain.PIDErrorWithPairing);
                msg.setData(b);
                handler.sendMessage(msg);
            } else {
                logger.error(String.format("result=\"failed\", message=\"Error from server.\", response=\"%s\"", response.toString()));
                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, response.getResponseStatus(), 0);
                Bundle b = new Bundle();
                b.putString("response", response.getErrorDescription());
                b.putSerializable("PIDError", PingID.PIDErrorDomain.PIDInternalError);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Starts Provision flow
     */
    void startProvisioning(final String gcmRegistrationId) {
        // A null registration id means pushless provisioning.
        logger.debug("message=\"Provision started (" + (gcmRegistrationId == null ? "pushless)\"" : "with push)\""));


        String sessionId = SdkSession.getInstance().getSessionKey();
        String deviceId = this.preferences.getDeviceId(this);
        String publicKey = this.preferences.getPublicKey(this);
        String deviceFp = DeviceFingerprints.getDeviceFingerprint(this);

        logger.info(String.format("flow=\"PROVISIONING\", auth_session_id=\"%s\", message=\"Start\"", sessionId));

        try {
            // All four values must be non-blank. The IllegalArgumentException is caught below and
            // reported as -103, and the log line shows only whether a public key exists.
            if (sessionId == null || sessionId.trim().length() == 0
                    || deviceId == null || deviceId.trim().length() == 0
                    || publicKey == null || publicKey.trim().length() == 0
                    || deviceFp == null || deviceFp.trim().length() == 0) {
                throw new IllegalArgumentException(
                        String.format(
                                "Wrong Initial State. sessionId=%s; device_id=%s; device_fp=%s;  hasPublicKey=%b}",
                                sessionId, deviceId, deviceFp, publicKey != null));
            }

            String registrationId = null;
            // A blank registration id is treated the same as none.
            if (gcmRegistrationId != null && gcmRegistrationId.trim().length() != 0) {
                registrationId = gcmRegistrationId;
            }

            // Encrypt counter + registration id
            long counter = CryptoUtils.generateCounter();
            // The counter is saved before the request is sent, and the encrypted payload is the
            // formatted counter followed by the registration id, or the counter alone when
            // pushless.
            preferences.setOtpCounter(this, counter);

            String plain = CryptoUtils.formatCounter(counter) + (registrationId == null ? "" : registrationId);

            // The stored server public key is Base64 (NO_WRAP) decoded into the key bytes that
            // encryptAes uses.
            String encryptedCounterAndRegId = CryptoUtils.encryptAes(Base64.decode(publicKey.getBytes("UTF-8"), Base64.NO_WRAP), plain);

            // Generate RSA 2048 key pair for server
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            // A new RSA 2048-bit pair is made on every provisioning run and replaces any earlier
            // keyPair; generating it can take noticeable time, which the two log lines bracket.
            keyGen.initialize(2048);
            logger.info(String.format("[flow=PROVISIONING] before generating key"));
            this.keyPair = keyGen.generateKeyPair();
            logger.info(String.format("[flow=PROVISIONING] after generating key"));
            // Store in private key preferences
            byte[] privateKeyEncoded = keyPair.getPrivate().getEncoded();
            // The private key's encoded bytes are stored as Base64 without line breaks, together
            // with the pair itself.
            String encodedPemFormat = new String(Base64.encode(privateKeyEncoded, Base64.NO_WRAP));
            preferences.storeKeyPair(this, encodedPemFormat, keyPair);

            // Get public key
            byte[] publicKeyEncoded = keyPair.getPublic().getEncoded();
            // The public key is sent to the server Base64-encoded, using commons-codec, which adds
            // no line breaks by default.
            String publicKeyBase64Format = new String(org.apache.commons.codec.binary.Base64.encodeBase64(publicKeyEncoded));


            ProvisionRequest request = new ProvisionRequest();
            request.setSessionId(sessionId);
            request.setDeviceFp(deviceFp);
            request.setDeviceId(deviceId);
            request.setDeviceType("Android");
            request.setEncryptedCounterAndRegId(encryptedCounterAndRegId);
            request.setPublicKey(publicKeyBase64Format);
            // The request is flagged pushless exactly when no registration id was given.
            request.setPushless(registrationId == null);

            ProvisionCallback callback = new ProvisionCallback(this);
            TypeToken<CommonResponse<ProvisionResponse>> typeToken = new TypeToken<CommonResponse<ProvisionResponse>>() {
            };

            requestSender = new CommunicationManager(this);
            // Provisioning, test OTP and finalize all turn the ping check off; only the verify
            // request keeps the default.
            requestSender.setPingCheckEnabled(false);
            requestSender.enqueueRequest(this, false, false, request, typeToken, callback);
        } catch (Exception e) {
            String errMsg = String.format("flow=\"PROVISIONING\", auth_session_id=\"%s\", result=\"failed\", eMsg=\"%s\", message=\"Sending request fail\"", sessionId, e.getMessage());
            logger.error(errMsg, e);
            reportFailure(-103);
        } catch (Throwable e) {
            String errMsg = String.format("flow=\"PROVISIONING\", auth_session_id=\"%s\", result=\"failed\", eMsg=\"%s\", message=\"Sending request fail\"", sessionId, e.getMessage());
            logger.error(errMsg, e);
            reportFailure(-103);
        }
    }

    /**
     * Unlike the other callbacks it has no branch of its own for -27; that status takes the
     * generic error path.
     */
    private class TestOtpCallback extends ResponseCallback<TestOtpResponse> {

        public TestOtpCallback(Context context) {
            super(context);
        }

        @Override
        public void onStatusError(int statusCode) {
            reportFailure(statusCode);
        }

        @Override
        public void onRequestError(Throwable cause) {
            reportFailure(400);
        }

        @Override
        protected void handleResponse(TestOtpResponse response) {
            if (response.getResponseStatus() == 0) {
                if (SdkSession.getInstance().getLocalStorage().isAppDisabled(this.getContext())) {
                    SdkSession.getInstance().getLocalStorage().setAppDisabled(this.getContext(), false);
                }

                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_TEST_OTP_SERVER_RESPONSE);

                Bundle bundle = new Bundle();
                bundle.putSerializable("test.otp.response", response);
                msg.setData(bundle);

                handler.sendMessage(msg);
            } else if (response.getResponseStatus() == -21) {
                logger.info(String.format(
                        "flow=\"TestOtp\", result=\"failure\", message=\"RESPONSE_ERR_DEVICE_DEACTIVATED\",status=\"%s\"",
                        response.getResponseStatus()));

                //clear everything and start as a clean instance
                SdkSession.getInstance().removeLocalData();

                logger.error(String.format("result=\"failed\", message=\"Error from server.\", response=\"%s\"", response.toString()));
                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, response.getResponseStatus(), 0);
                Bundle b = new Bundle();
                b.putString("response", response.getErrorDescription());
                b.putSerializable("PIDError", PingID.PIDErrorDomain.PIDErrorWithPairing);
                msg.setData(b);
                handler.sendMessage(msg);
            } else {
                logger.error(String.format("result=\"failed\", message=\"Error from server.\", response=\"%s\"", response.toString()));
                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, response.getResponseStatus(), 0);
                Bundle b = new Bundle();
                b.putString("response", response.getErrorDescription());
                b.putSerializable("PIDError", PingID.PIDErrorDomain.PIDInternalError);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        }
    }

    private void handleTestOtp(Intent intent) {
        // Null intent or missing extras stop the flow with -103.
        if (intent == null || intent.getExtras() == null) {
            String msg = "flow=\"TEST_OTP\", result=\"failed\", message=\"Extras of intent are empty\"";
            logger.error(msg);

            Message msgTestOtpResponseMessage = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, -103, 0);
            handler.sendMessage(msgTestOtpResponseMessage);

            return;
        }
        Bundle bundle = intent.getExtras();
        String sessionId = bundle.getString("session_id");
        String token = bundle.getString("token");
        String sid = bundle.getString("sid");

        logger.info(String.format("flow=\"TEST_OTP\", auth_session_id=\"%s\", message=\"Start\"", sessionId));

        // check that the session ID matches the current session
        if (!sessionId.equals(SdkSession.getInstance().getSessionKey())) {
            logger.error(String.format("flow=\"TEST_OTP\", auth_session_id=\"%s\", result=\"failed\", message=\"Invalid sessionId\", sessionId_from_push=\"%s\"",
                    SdkSession.getInstance().getSessionKey(), sessionId));

            Message msgInvalidSessionId = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, -7, 0);
            handler.sendMessage(msgInvalidSessionId);
            return;
        }

        // The sid is stored before the parameter checks below, so it stays stored even when they
        // fail.
        this.preferences.setSid(this, sid);

        // Retrieve parameters required for providing TestOtp
        String deviceId = this.preferences.getDeviceId(this);
        String otp = DeviceFingerprints.generateOtp(this, 6);
        String deviceFp = DeviceFingerprints.getDeviceFingerprint(this);

        // Any blank value stops the flow with -101 before a request is built.
        if (sessionId.trim().length() == 0
                || deviceId == null || deviceId.trim().length() == 0
                || otp == null || otp.trim().length() == 0
                || deviceFp == null || deviceFp.trim().length() == 0) {

            logger.error(String.format("flow=\"TEST_OTP\", auth_session_id=\"%s\",  result=\"failed\", message=\"Wrong Initial State. \", " +
                    "sessionId=\"%s\", device_id=\"%s\",  device_fp=\"%s\", hasOTP=\"%b\"", sessionId, sessionId, deviceId, deviceFp, otp != null));

            Message msgInvalidSessionId = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, -101, 0);
            handler.sendMessage(msgInvalidSessionId);
            return;
        }

        try {
            TestOtpRequest request = new TestOtpRequest();
            request.setSessionId(sessionId);
            request.setDeviceFp(deviceFp);
            request.setDeviceId(deviceId);
            request.setOtp(otp);

            TestOtpCallback callback = new TestOtpCallback(this);
            TypeToken<CommonResponse<TestOtpResponse>> typeToken = new TypeToken<CommonResponse<TestOtpResponse>>() {
            };

            requestSender = new CommunicationManager(this);
            requestSender.setPingCheckEnabled(false);
            // Any failure while building or queuing the request is reported as -103.
            requestSender.enqueueRequest(this, true, true, request, typeToken, callback);

        } catch (Throwable e) {
            String errMsg = String.format("flow=\"TEST_OTP\", result=\"failed\", eMsg=\"%s\", message=\"Can not prepare or send request\"", e.getMessage());
            logger.error(errMsg, e);
            reportFailure(-103);
        }
    }

    /**
     * Sends the finalize onboarding request
     */
    public void finalizeOnboarding(Bundle finalizePromptResults) {
        // Covers the case where onCreate failed and preferences was never set.
        if (this.preferences == null) {
            this.pingIdState = SdkSession.getInstance();
            this.preferences = this.pingIdState.getLocalStorage();
        }

        String sessionId = SdkSession.getInstance().getSessionKey();


        try {
            // Marked FINALIZING again, because this method can also be reached from a
            // prompt-result message that never went through scheduleFinalize.
            setState(OnboardingState.FINALIZING);
            logger.info(String.format("flow=\"FINALIZE_ONBOARDING\", auth_session_id=\"%s\", message=\"Start\"", sessionId));

            // Retrieve parameters required for finalizing onboarding
            String deviceId = this.preferences.getDeviceId(this);
            String deviceFp = DeviceFingerprints.getDeviceFingerprint(this);

            FinalizeOnboardingRequest request = new FinalizeOnboardingRequest();
            request.setSessionId(sessionId);
            request.setDeviceFp(deviceFp);
            request.setDeviceId(deviceId);
            // Keys missing from the bundle give null values in the request.
            request.setPassword(finalizePromptResults.getString("password"));
            request.setNickname(finalizePromptResults.getString("nickname"));

            FinalizeOnboardingCallback callback = new FinalizeOnboardingCallback(this);
            TypeToken<CommonResponse<BaseResponse>> typeToken = new TypeToken<CommonResponse<BaseResponse>>() {
            };

            requestSender = new CommunicationManager(this);
            requestSender.setPingCheckEnabled(false);
            requestSender.enqueueRequest(this, true, true, request, typeToken, callback);
        } catch (Throwable e) {
            String errMsg = String.format("process=\"ONBOARDING\", flow=\"FINALIZE_ONBOARDING\", auth_session_id=\"%s\", result=\"failed\", eMsg=\"%s\", message=\"Can not prepare request\"", sessionId, e.getMessage());
            logger.error(errMsg, e);
            reportFailure(-103);
        }
    }

    /**
     * Same reply mapping as the other callbacks; success posts MSG_FINALIZE_ONBOARDING_RESPONSE
     * with no data, and the handler then marks activation and reports success.
     */
    private class FinalizeOnboardingCallback extends ResponseCallback<BaseResponse> {
        public FinalizeOnboardingCallback(Context context) {
            super(context);
        }

        @Override
        public void onStatusError(int statusCode) {
            reportFailure(statusCode);
        }

        @Override
        public void onRequestError(Throwable cause) {
            reportFailure(400);
        }

        @Override
        protected void handleResponse(BaseResponse response) {
            if (response.getResponseStatus() == 0) {
                if (SdkSession.getInstance().getLocalStorage().isAppDisabled(this.getContext())) {
                    SdkSession.getInstance().getLocalStorage().setAppDisabled(this.getContext(), false);
                }

                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_FINALIZE_ONBOARDING_RESPONSE);

                handler.sendMessage(msg);
            } else if (response.getResponseStatus() == -27) {
                SdkSession.getInstance().getLocalStorage().setAppDisabled(this.getContext(), true);

                logger.error(String.format("result=\"failed\", message=\"Error from server.\", response=\"%s\"", response.toString()));
                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, response.getResponseStatus(), 0);
                Bundle b = new Bundle();
                b.putString("response", response.getErrorDescription());
                b.putSerializable("PIDError", PingID.PIDErrorDomain.PIDErrorAppDisabled);
                msg.setData(b);
                handler.sendMessage(msg);
            } else if (response.getResponseStatus() == -21) {
                logger.info(String.format(
                        "flow=\"FinalizeOnboarding\", result=\"failure\",  error_id=\"%s\", message=\"RESPONSE_ERR_DEVICE_DEACTIVATED\",status=\"%s\"",
                        response.getErrorId(), response.getResponseStatus()));

                //clear everything and start as a clean instance
                SdkSession.getInstance().removeLocalData();


                logger.error(String.format("result=\"failed\", message=\"Error from server.\", response=\"%s\"", response.toString()));
                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, response.getResponseStatus(), 0);
                Bundle b = new Bundle();
                b.putString("response", response.getErrorDescription());
                b.putSerializable("PIDError", PingID.PIDErrorDomain.PIDErrorWithPairing);
                msg.setData(b);
                handler.sendMessage(msg);
            } else {
                logger.error(String.format("result=\"failed\", message=\"Error from server.\", response=\"%s\"", response.toString()));
                Message msg = Message.obtain(null, OnboardingMessageHandler.MSG_ONBOARDING_UNEXPECTEDLY_STOP, response.getResponseStatus(), 0);
                Bundle b = new Bundle();
                b.putString("response", response.getErrorDescription());
                b.putSerializable("PIDError", PingID.PIDErrorDomain.PIDInternalError);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Returned by onBind; it declares no methods, so clients bound to it get no direct access to
     * the service.
     */
    public class LocalBinder extends Binder {
    }

}
