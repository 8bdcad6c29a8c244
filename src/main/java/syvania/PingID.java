/*
 * Acts as the entry point of an Android authentication SDK. init builds the singleton and records
 * the application, listener and settings in SdkSession, and later calls read that shared session
 * and its local storage. Client payloads are built from the device fingerprint and an optional
 * root-detection posture, then returned Base64-encoded or signed as a JWT. Server payloads come
 * back through setServerPayload, are verified and parsed, and their status routes to pairing,
 * onboarding or a done event. When posture validation is on, most network flows first run
 * RootDetectionService and continue inside its ResultReceiver with the posture and nonce.
 */
package syvania;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import org.jose4j.lang.JoseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pingidsdk.pingidentity.com.R;

import syvania.accellsutils.CellInfoCollector;
import syvania.accellsutils.CryptoUtils;
import syvania.beans.BaseResponse;
import syvania.beans.BaseRootDetectionRequest;
import syvania.beans.CommonResponse;
import syvania.beans.DeviceInfoRequest;
import syvania.beans.DeviceInfoResponse;
import syvania.beans.GetApiTokenRequest;
import syvania.beans.GetApiTokenResponse;
import syvania.beans.GetPayloadResponseRequest;
import syvania.beans.GetPayloadResponseResponse;
import syvania.beans.PostureAnalysis;
import syvania.beans.ServerInitiatedRequestResponse;
import syvania.beans.ValidateAuthCodeRequest;
import syvania.beans.ValidateAuthCodeResponse;
import syvania.beans.ValidateDevicePostureRequest;
import syvania.beans.ValidateDevicePostureResponse;
import syvania.beans.ValidateUserInputRequest;
import syvania.communication.CommunicationManager;
import syvania.communication.RequestException;
import syvania.communication.ResponseCallback;
import syvania.communication.TokenPoller;
import syvania.environment.DataCenter;
import syvania.fcm.PingIdRegistrationIntentService;
import syvania.internal.AppInfo;
import syvania.internal.DeviceFingerprints;
import syvania.internal.FileUtils;
import syvania.internal.JwtUtils;
import syvania.internal.RegistrationIdChecker;
import syvania.internal.RegistrationStore;
import syvania.logging.LogFileSupport;
import syvania.logging.LogReporter;
import syvania.onboard.OnRepairingService;
import syvania.onboard.OnboardUtil;
import syvania.onboard.OnboardingStarter;
import syvania.prefs.ValidateUserInputCallback;
import syvania.safetynet.PostureUtils;
import syvania.safetynet.RootDetectionService;
import syvania.ssl.SdkInitializer;

import sdk.support.logging.LogTag;

/**
 * The main interface component - this is the facade of the SDK
 */
@SuppressWarnings("JavaDoc")
public class PingID {

    /**
     * Replaced on every init call, so getInstance returns the object from the latest init and null
     * before any init has run.
     */
    private static PingID instance = null;
    private static final Logger logger = LoggerFactory.getLogger(PingID.class);
    /**
     * Holds the raw string given to setServerPayload. parseServerPayload reads it from this field
     * rather than from a parameter, so it must be assigned before that call.
     */
    private String serverPayloadAsString = null;
    /**
     * Created once in the static block and registered with LocalBroadcastManager only on the first
     * init in the process, so later init calls do not register it a second time.
     */
    private static BroadcastReceiver otpIsChangedReceiver = null;
    /**
     * True while the receiver's own posture check is running. The receiver ignores further
     * broadcasts until the check's callback or exception path clears it.
     */
    private static boolean isOtpRootDetectionCheckInProcess = false;
    /**
     * Set by getRestrictiveOneTimePasscode before its posture check and cleared by every outcome
     * of validateDevicePosture. While it is true the receiver ignores broadcasts, so the host app
     * gets the passcode only through the restrictive callback.
     */
    private static boolean isAtGetOneTimePasscodeProcess = false;

    static {
        // For each OTP-changed broadcast the receiver takes the first path that applies. It
        // ignores the broadcast while a restrictive check runs, drops it when root detection is
        // active and the device is stored as rooted, and runs a posture check when root detection
        // is active and the session is enabled. Otherwise it pushes a fresh OTP to the listener. A
        // disabled session with root detection active and no rooted flag therefore falls through
        // to that last path.
        otpIsChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                logger.info("Message=\"otpIsChangedReceiver broadcast receiver has been triggered\"");
                if (isAtGetOneTimePasscodeProcess || isOtpRootDetectionCheckInProcess) {
                    logger.info("GetRestrictiveOneTimePasscode triggered the broadcast receiver - do nothing");
                } else if (SdkSession.getInstance().getLocalStorage().isRootDetectionActive(context) && SdkSession.getInstance().getLocalStorage().isRooted(context)) {
                    logger.info("Device is rooted - don't return OTP");
                } else if (SdkSession.getInstance().isEnabled() && SdkSession.getInstance().getLocalStorage().isRootDetectionActive(context)) {
                    // The session is disabled while the posture check runs. It is turned back on
                    // when the callback reports its result, or on the exception path.
                    SdkSession.getInstance().setEnabled(false);
                    isOtpRootDetectionCheckInProcess = true;
                    try {
                        PingID.getInstance().validateDevicePosture(SdkSession.getInstance().getApplication(), new GetRestrictiveOneTimePasscodeCallback() {
                            @Override
                            public void onRestrictivePasscodeGenerated(Pair<String, PIDOneTimePasscodeStatus> restrictivePasscode) {
                                // Only an OK status forwards the passcode. The rooted, offline and
                                // failed statuses all become the same general error message for
                                // the listener.
                                if (restrictivePasscode.second == PIDOneTimePasscodeStatus.PIDOneTimePasscodeOK) {
                                    SdkSession.getInstance().getEventListener().onOneTimePasscodeChanged(restrictivePasscode.first);
                                } else {
                                    SdkSession.getInstance().getEventListener().onGeneralMessage(context.getString(R.string.error_otp_generation_failed));
                                }
                                // The session is re-enabled and the flag cleared only after the
                                // listener has been told, so a broadcast that arrives during the
                                // listener call is still ignored.
                                SdkSession.getInstance().setEnabled(true);
                                isOtpRootDetectionCheckInProcess = false;
                            }
                        });
                    } catch (Exception eFailedOTP) {
                        // Handles failures thrown straight out of validateDevicePosture, such as a
                        // failed send. No callback arrives in that case, so the flag and the
                        // session's enabled state are restored here.
                        isOtpRootDetectionCheckInProcess = false;
                        logger.error("Message=\"OTP creation failed\"", eFailedOTP);
                        SdkSession.getInstance().setEnabled(true);
                        SdkSession.getInstance().getEventListener().onGeneralMessage(context.getString(R.string.error_otp_generation_failed));
                    }
                } else {
                    // generateOTP may return an empty string, and that empty string is passed on
                    // as the new passcode.
                    SdkSession.getInstance().getEventListener().onOneTimePasscodeChanged(PingID.getInstance().generateOTP(context));
                }
            }

        };
    }

    /**
     * The applicationId is stored in SdkSession as the server URL. generateNewPayload later reads
     * it back from there as the client payload's application id.
     */
    private PingID(Application application, String applicationId) {
        SdkSession.getInstance().setServerUrl(applicationId);
        SdkInitializer.initialize();
        // Sets a process-wide system property, so HTTP keep-alive is turned off for the whole app
        // process, not only for this SDK's connections.
        System.setProperty("http.keepAlive", "false");
        FileUtils.ensureDirectory(application.getFilesDir().getAbsolutePath());
        LogTag.getInstance().configure();
    }

    /**
     * This should be the first method that will get called.
     * Please make sure you call this method before all other methods of the library, otherwise you'll catch an exception
     *
     * @param application        the current Application instance
     * @param pingIdSdkEvents    the user of the library should implement this interface
     * @param applicationId      our assigned {@code applicationId}
     * @param pushSenderId       the assigned push sender ID.
     * @param pidSupportedMfaType defines the MFA type (indicates the ability of the SDK to handle push notifications)
     * @throws Exception
     */
    public static void init(Application application, String applicationId, final PingIdSdkEvents pingIdSdkEvents, String pushSenderId, final PIDSupportedMfaType pidSupportedMfaType)
            throws Exception {
        // The required arguments are checked in this order, and the first null one throws before
        // any state changes. pushSenderId alone may be null.
        if (application == null) {
            throw new InvalidParameterException("Error initializing PingID SDK library : application cannot be null.");
        }
        if (applicationId == null) {
            throw new InvalidParameterException("Error initializing PingID SDK library : applicationId cannot be null.");
        }
        if (pingIdSdkEvents == null) {
            throw new InvalidParameterException("Error initializing PingID SDK library : pingIdSdkEvents cannot be null.");
        }
        if (pidSupportedMfaType == null) {
            throw new InvalidParameterException("Error initializing PingID SDK library : pidSupportedMfaType cannot be null.");
        }

        // Uses the Android log directly because, on the first call, the SLF4J logging is
        // configured only further down.
        Log.i(PingID.class.getName(), String.format(application.getString(R.string.init_console_text), "1.6.4", 4242));

        // isFirst is computed before instance is replaced. Only the first init in the process
        // configures logging, initializes local storage and registers the receiver.
        boolean isFirst = false;
        if (instance == null) {
            isFirst = true;
        }
        // A new PingID replaces any earlier one and repeats the constructor's server URL, SSL and
        // log setup on each call.
        instance = new PingID(application, applicationId);

        SdkSession.getInstance().setApplication(application);

        new CellInfoCollector(application);

        // Tells the catch block whether the SLF4J logger is ready. Failures before logging is
        // configured are written to the Android log instead.
        boolean isConfigured=false;
        try {

            if (isFirst) {
                LogFileSupport.configureLogging(application);
                logger.info("LogBack configured.");
                isConfigured = true;
                // Local storage is initialized and its sensitive-data keys ensured before any
                // later step reads or writes stored values.
                SdkSession.getInstance().getLocalStorage().initialize(application);
                SdkSession.getInstance().getLocalStorage().ensureSensitiveDataKeys(application);

                LocalBroadcastManager.getInstance(SdkSession.getInstance().getApplication()).registerReceiver(otpIsChangedReceiver,
                        new IntentFilter("com.pingidentity.pingid.otp.is.changed"));
            }

            // Logs the name of the MFA type constant, not the id digits that its toString returns.
            logger.info(String.format("Message=\"PingID SDK init started. applicationId=%s, SupportedMfaType=%s\"", applicationId, pidSupportedMfaType.name()));

            SdkSession.getInstance().setEventListener(pingIdSdkEvents);

            // Reports unusable Play Services through the listener, so setEventListener has to run
            // before this call.
            instance.checkPlayServices();

            // Clears any client payload left from an earlier session. A payload has to be
            // generated again before postIDPAuthenticationStepWithDataCenter or
            // convertPayloadToString can read one.
            SdkSession.getInstance().setPayload((ClientPayload)null);

            SdkSession.getInstance().setMfaType(pidSupportedMfaType);
            // Stores the sender id through storeSessionToken before the migration check below
            // starts its token fetch.
            instance.setPushSenderId(pushSenderId);

            // Until migration is marked complete, each init starts the repair service and a
            // background thread. The thread fetches a Firebase token for the stored sender id and
            // saves it as the registration id; a failure there is only logged.
            if (!SdkSession.getInstance().getLocalStorage().isMigrationCompleted(application)) {
                application.startService(new Intent(application, OnRepairingService.class));
                new Thread(new Runnable(){
                    public void run() {
                        try {
                            Application app = SdkSession.getInstance().getApplication();
                            String senderId = SdkSession.getInstance().getLocalStorage().getPushSenderId(app);

                            // getToken is a blocking Firebase call. Running it on this thread
                            // keeps init from waiting for it.
                            String token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
                            RegistrationStore.storeRegistrationId(app, token);
                            logger.info("Firebase registration id been saved");
                        }
                        catch (Exception ex){
                            logger.error("Message=\"Error save registration id\"", ex);
                        }
                    }
                }).start();
            }

            // Paired devices refresh device info and re-check the push registration id on every
            // init. Unpaired devices skip both steps.
            if (SdkSession.getInstance().isPaired()){
                PingID.getInstance().getDeviceInfo();

                RegistrationIdChecker.checkRegistrationId(application, SdkSession.getInstance());
            }

            // A missing fine-location permission does not fail init. It is logged, written to the
            // Android log and passed to the listener as a general message.
            if (ContextCompat.checkSelfPermission(application, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                logger.info("message=\"No ACCESS_FINE_LOCATION permission, cannot get cell location info\"");

                Log.w(instance.getClass().getName(), SdkSession.getInstance().getApplication().getString(R.string.missing_permission_location));
                SdkSession.getInstance().getEventListener().onGeneralMessage(SdkSession.getInstance().getApplication().getString(R.string.missing_permission_location));
            }

            // Marks init as finished. The deprecated synchronous generatePayload refuses to run
            // until this flag has been set.
            SdkSession.getInstance().setIgnoreInProgress(true);
        } catch (Throwable t) {
            if (isConfigured) {
                logger.error("Message=\"Error initializing PingID SDK library\"", t);
            }
            else {
                Log.e(PingID.class.getName(), "Message=\"Error initializing PingID SDK library\"", t);
            }
            // Any failure leaves init as a checked Exception with the original as its cause.
            // Changes already made to instance and to the session stay in place.
            throw new Exception("Error in 'init'", t);
        }


    }


    /**
     * Only tells the listener and the Android log that the method cannot be used. The passed URL
     * is not stored anywhere.
     */
    @Deprecated
    public void setPingIdSdkServerUrlForDebugging(String sdkServerUrlForDebugging) {
        SdkSession.getInstance().getEventListener().onGeneralMessage(SdkSession.getInstance().getApplication().getString(R.string.method_cannot_be_used_in_release_builds).replace("%1", "setPingIdSdkServerUrlForDebugging"));
        Log.w(PingID.getInstance().getClass().getName(), SdkSession.getInstance().getApplication().getString(R.string.method_cannot_be_used_in_release_builds).replace("%1", "setPingIdSdkServerUrlForDebugging"));
    }

    /**
     * Always returns null, whatever was passed to the setter.
     */
    @Deprecated
    public String getPingIdSdkServerUrlForDebugging() {
        return null;
    }

    /**
     * Turning detection off only stores the flag, and a null key is accepted only in that case.
     * Turning it on also stores the key, may probe Play Services, and on first activation picks
     * the data center and requests an API token. It then starts a root-detection run when the
     * cached result has expired.
     */
    public void setRootDetection(final boolean isActivate, final PIDDataCenterType dataCenter, final String androidDeviceVerificationApiKey) {
        if (isActivate && androidDeviceVerificationApiKey == null){
            throw new InvalidParameterException("Error setRootDetection : if need to activate, androidDeviceVerificationApiKey cannot be null.");
        }

        logger.info(String.format("root detection set to %b", isActivate));
        final Application application = SdkSession.getInstance().getApplication();
        SdkSession.getInstance().getLocalStorage().setRootDetectionActive(application, isActivate);
        if (isActivate) {
            // Whether a key was stored earlier is read before the new key is stored. The data
            // center and token fetch below run only when no key was stored earlier.
            boolean isSafetyNetKeyMissing = SdkSession.getInstance().getLocalStorage().getSafetyNetKey(application) == null;
            SdkSession.getInstance().getLocalStorage().setSafetyNetKey(application, androidDeviceVerificationApiKey);
            boolean isPlayServicesAvailable = true;
            // Play Services is probed only while no result has been stored. Once the check is
            // marked done, this method carries on with the local default of true.
            if (!SdkSession.getInstance().getLocalStorage().isPlayServicesChecked(application)){
                isPlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application) == ConnectionResult.SUCCESS;
                SdkSession.getInstance().getLocalStorage().setGooglePlayServicesAvailable(application, isPlayServicesAvailable);
                if (!isPlayServicesAvailable){
                    logger.info("Google play services is not available");
                }
            }
            // Only an activation with no key stored earlier chooses a data center and fetches an
            // API token. Later activations keep the stored data center even when a different
            // dataCenter is passed.
            if (isSafetyNetKeyMissing) {
                // Maps the public enum onto the internal one. Ids 0 and 1 both give US, 2 gives AU
                // and 3 gives EU, and a null dataCenter or any other id keeps the US default. For
                // example, PIDDataCenterTypeEU has id 3 and selects DataCenter.EU.
                DataCenter pingIdDataCenter = DataCenter.US;
                if (dataCenter != null) {
                    switch (dataCenter.getId()) {
                        case 0:
                            pingIdDataCenter = DataCenter.US;
                            break;
                        case 1:
                            pingIdDataCenter = DataCenter.US;
                            break;
                        case 2:
                            pingIdDataCenter = DataCenter.AU;
                            break;
                        case 3:
                            pingIdDataCenter = DataCenter.EU;
                            break;
                    }
                }
                SdkSession.getInstance().getLocalStorage().setDataCenter(SdkSession.getInstance().getApplication(), pingIdDataCenter);
                getApiToken(application);
            }

            if (isPlayServicesAvailable){
                long lastRootDetectionCheck = SdkSession.getInstance().getLocalStorage().getSafetyNetExpirationTime(application);
                // The stored expiration is compared with currentTimeMillis. A value of 0, which
                // several response paths write, is always in the past and therefore forces a new
                // run.
                if (System.currentTimeMillis() > lastRootDetectionCheck) {
                    // The receiver here only logs, so nothing in this method waits for or uses the
                    // result of this run.
                    RootDetectionService.enqueueWork(application, new ResultReceiver(null) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            logger.info("root detection response is passed to the requesting Thread.");
                        }
                    });
                } else {
                    logger.info("root detection is cached, not need to activate again");
                }
            }
        }
    }

    /**
     * This method provides default behavior regarding Google Play Services availability for message MFA.
     *
     * @return <b>true</b> if Google Play Services is available with supported version, and <b>false</b> otherwise.
     */
    public boolean isGooglePlayServicesAvailable() {
        // This is the inverse of isPushDisabled, since both read the same stored unavailability
        // flag.
        return !SdkSession.getInstance().getLocalStorage().isPlayServicesUnavailable(SdkSession.getInstance().getApplication());
    }

    /**
     * @return the PingID instance created by {@code init}
     */
    public static PingID getInstance() {
        // Returns null until init has run at least once.
        return instance;
    }

    /**
     * Removes the local data of the SDK.
     */
    public void removePingIDSDKLocalData(){
        logger.warn("Message=\"removePingIDSDKLocalData in PingID object called\"");
        // Also called from parseServerPayload when a server payload asks for unpairing.
        SdkSession.getInstance().removeLocalData();
    }

    /**
     * @return {@code true} if the current device is paired, {@code false} otherwise
     */
    public boolean isDeviceTrusted(){
        // Reads the session's paired state without contacting the server.
        return SdkSession.getInstance().isPaired();
    }

    /**
     * Generate one-time passcode. This code - added to a username - can be used to authenticate the current user via 3rd party SDK
     *
     * @return Six digits string representing the one-time password or empty string if root detection is active
     */
    @Deprecated
    public String getOneTimePasscode() {
        // With root detection active this returns an empty string. In that mode only
        // getRestrictiveOneTimePasscode runs the posture check that can yield a passcode.
        if (SdkSession.getInstance().getLocalStorage().isRootDetectionActive(SdkSession.getInstance().getApplication())) {
            return "";
        } else {
            return generateOTP(SdkSession.getInstance().getApplication());
        }
    }


    /**
     * Receives the passcode together with its status. In this class every status other than
     * PIDOneTimePasscodeOK arrives with an empty string.
     */
    public static interface GetRestrictiveOneTimePasscodeCallback {
        public void onRestrictivePasscodeGenerated(Pair<String, PIDOneTimePasscodeStatus> restrictivePasscode);
    }

    /**
     * There are three outcomes. Without root detection an OTP is generated at once and reported as
     * OK. With root detection and no network, an empty string and the offline status are reported
     * without a request. Otherwise the posture is validated and the callback fires later from the
     * server's answer.
     */
    public void getRestrictiveOneTimePasscode(final GetRestrictiveOneTimePasscodeCallback onFinishedCallback) {
        final Application application = SdkSession.getInstance().getApplication();
        if (SdkSession.getInstance().getLocalStorage().isRootDetectionActive(application)) {
            if (!OnboardUtil.isNetworkConnected(application)) {
                logger.info("Cannot generate OTP when the device is offline and root detection is active");
                onFinishedCallback.onRestrictivePasscodeGenerated(new Pair<>("", PIDOneTimePasscodeStatus.PIDOneTimePasscodeCannotCheckRootDetectionAtOffline));
            } else {
                logger.info("Validating device posture request");
                try {
                    // Set before the posture request so the OTP-changed receiver stays quiet until
                    // an outcome of validateDevicePosture clears the flag.
                    isAtGetOneTimePasscodeProcess = true;
                    validateDevicePosture(application, onFinishedCallback);
                } catch (Exception e) {
                    logger.error("Validating root detection error", e);
                    onFinishedCallback.onRestrictivePasscodeGenerated(new Pair<>("", PIDOneTimePasscodeStatus.PIDOneTimePasscodeUnsuccessful));
                    isAtGetOneTimePasscodeProcess = false;
                }
            }
        } else {
            String otp = generateOTP(application);
            onFinishedCallback.onRestrictivePasscodeGenerated(new Pair<>(otp, PIDOneTimePasscodeStatus.PIDOneTimePasscodeOK));
        }
    }

    /**
     * With posture validation off, the payload is built and the callback runs before this method
     * returns. With it on, the callback runs later from the root-detection result. A failure at
     * that point is only logged, and the callback is then not invoked.
     */
    public void generatePayload(final PayloadCallback callback) throws Exception {
        if (!SdkSession.getInstance().getLocalStorage().isPostureValidationEnabled(SdkSession.getInstance().getApplication())) {
            generateNewPayload(null, null);
            callback.onPayloadGenerated(convertPayloadToString());
        } else {
            // When no verification key is stored, an API token request is started before the
            // root-detection run below.
            if (SdkSession.getInstance().getLocalStorage().getSafetyNetKey(SdkSession.getInstance().getApplication()) == null) {
                getApiToken(SdkSession.getInstance().getApplication());
            }
            ResultReceiver receiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    // Posture and nonce are read from the result bundle under "snposture" and
                    // "snnonce". Either may be null, and a null posture makes generateNewPayload
                    // leave out all posture fields.
                    String pos = resultData.getString("snposture");
                    String nonce = resultData.getString("snnonce");
                    logger.info("[ROOT DETECTION] response is passed to the requesting Thread1.");
                    try {
                        generateNewPayload(pos, nonce);
                        callback.onPayloadGenerated(convertPayloadToString());
                    } catch (Exception e) {
                        logger.error("Error generating new payload", e);
                    }
                }
            };
            RootDetectionService.enqueueWork(SdkSession.getInstance().getApplication(), receiver);
        }
    }


    @Deprecated
    public String generatePayload() throws Exception {
        // Throws before init has completed. It also throws whenever posture validation is enabled,
        // because the payload would then depend on an asynchronous root-detection result.
        if (!SdkSession.getInstance().isIgnoreInProgress()) {
            throw new IllegalStateException("PingID SDK must be initialized before use. Please make sure to invoked the 'init' method before using any other function in the PingID object.");
        }
        if (SdkSession.getInstance().getLocalStorage().isPostureValidationEnabled(SdkSession.getInstance().getApplication())) {
            throw new IllegalStateException("PingID SDK is set to perform root detection. You should use asynchronous generatePayload() method");
        } else {
            // With posture validation off, generateNewPayload() builds the payload synchronously,
            // so convertPayloadToString below sees the new payload.
            generateNewPayload();

            return convertPayloadToString();
        }
    }

    /**
     * The format depends on activation. Before activation, the session payload's toString is
     * Base64-encoded on one line (NO_WRAP). After activation, the current payload's toString is
     * signed as a JWT with the device private key from DeviceFingerprints.
     */
    private String convertPayloadToString() throws InvalidKeySpecException, NoSuchAlgorithmException, JoseException {
        String ret = null;

        if (!SdkSession.getInstance().getLocalStorage().isActivated(SdkSession.getInstance().getApplication())) {
            ret = android.util.Base64.encodeToString(SdkSession.getInstance().getPayload().toString().getBytes(), android.util.Base64.NO_WRAP);
        } else {
            PrivateKey privateKey = DeviceFingerprints.getPrivateKey(SdkSession.getInstance().getApplication());
            ret = JwtUtils.sign(SdkSession.getInstance().getCurrentPayload().toString(), privateKey);
        }
        return ret;
    }



    /**
     * Codes carried in a server payload's status field, which parseServerPayload compares to route
     * each payload: 0 done, 1 pending pairing, 2 trust levels with passcode, 3 trust levels only.
     */
    private enum PayloadStatus{
        done(0),
        pending_pairing(1),
        ask_questions_and_otp(2),
        ask_questions(3);
        private int code;
        private PayloadStatus(int code) {this.code = code;}
        public int getCode() {return this.code;}
    }


    /**
     * Passes no username or pairing answer, so a pending-pairing payload starts onboarding with an
     * empty username.
     */
    public void setServerPayload(String serverPayloadAsString) throws Exception {
        setServerPayload(serverPayloadAsString, null, null);
    }

    /**
     * Use this method to provide the server payload that was returned by the pairing/authentication APIs.
     *
     * @param serverPayloadAsString the payload representing the different {@code trustLevels}, as returned by the PingID service.
     * @throws Exception
     */
    public void setServerPayload(String serverPayloadAsString, String username, String pairingAnswer) throws Exception {
        // verify the signature for paired devices
        try {
            // Signatures are checked only for paired devices and non-empty payloads. An unpaired
            // device, or a null or empty payload, goes straight to parsing.
            if (SdkSession.getInstance().isPaired() && serverPayloadAsString != null && serverPayloadAsString.length() > 0) {
                PublicKey publicKey = DeviceFingerprints.getPublicKey(SdkSession.getInstance().getApplication());
                if (publicKey == null) {
                    // Thrown inside the try, so the catch below logs the payload and throws a new
                    // SignatureException with the same message.
                    throw new SignatureException("Payload not verified");
                }
                JwtUtils.verifyAndParse(serverPayloadAsString, publicKey);
            }
        }
        catch(Throwable t) {
            // Any failure here, whether a bad signature, a parse error or a missing key, ends as
            // SignatureException, and the payload is neither stored nor parsed.
            logger.info(String.format("Message=\"Payload UNVERIFIED. payload = %s \"", serverPayloadAsString));
            throw new SignatureException("Payload not verified");
        }

        try {
            // Assigned before parsing because parseServerPayload reads this field rather than an
            // argument.
            this.serverPayloadAsString = serverPayloadAsString;

            parseServerPayload(username, pairingAnswer);
        } catch (Throwable t) {
            logger.error("Message=\"Error in 'setServerPayload'\"", t);
            throw new Exception("Error in 'setServerPayload'", t);
        }
    }

    /**
     * Use this method when the user selected option in the pairing process.
     */
    public void setUserSelection(PIDUserSelectionObject pidUserSelection) throws Exception {
        // While pairing is in progress, the trust level picks the path. Primary or Trusted start
        // onboarding with the stored server payload, Ignored starts IgnoreDeviceService with the
        // interval, and a null or other level does nothing. Outside pairing, the selection is sent
        // as user input for the current activation code.
        try {
            if (SdkSession.getInstance().isPairingStarted())
            {
                // The trust level's name is compared ignoring case. That name, rather than a
                // username, is passed as startOnboarding's second argument.
                if (pidUserSelection.getPidTrustLevel() != null && (pidUserSelection.getPidTrustLevel().getName().equalsIgnoreCase(PIDTrustLevel.PIDTrustLevelPrimary.getName()) || pidUserSelection.getPidTrustLevel().getName().equalsIgnoreCase(PIDTrustLevel.PIDTrustLevelTrusted.getName()))) {
                    startOnboarding(SdkSession.getInstance().getServerPayload(), pidUserSelection.getPidTrustLevel().getName());
                }
                else if (pidUserSelection.getPidTrustLevel() != null && pidUserSelection.getPidTrustLevel().getName().equalsIgnoreCase(PIDTrustLevel.PIDTrustLevelIgnored.getName())) {
                    ignoreDevice(pidUserSelection.getIgnoreInterval(), pidUserSelection.getPidIgnoreIntervalUnit(), SdkSession.getInstance().getServerPayload());
                }
            }
            else {
                String trustLevel = pidUserSelection.getPidTrustLevel() == null ? null : pidUserSelection.getPidTrustLevel().getName();
                validateUserInput(SdkSession.getInstance().getActivationCode(), pidUserSelection.getPidActionType(), trustLevel, pidUserSelection.getIgnoreInterval(), pidUserSelection.getPidIgnoreIntervalUnit(), pidUserSelection.getPidUsername());
            }
        }
        catch (Throwable t) {
            logger.error("Message=\"Error in 'setUserSelection'\"", t);
            throw new Exception("Error in 'setUserSelection'", t);
        }
    }


    /**
     * Uses PIDSupportedMfaTypeAutomatic as the MFA type.
     */
    public static void init(Application application, String applicationId, final PingIdSdkEvents pingIdSdkEvents, String pushSenderId)
            throws Exception {
        init( application, applicationId, pingIdSdkEvents, pushSenderId, PIDSupportedMfaType.PIDSupportedMfaTypeAutomatic);
    }


    /**
     * A null selection regenerates the payload; with posture validation on, that rebuild can
     * finish after this method returns. A non-null selection is written as the single pairing
     * answer into the current payload, plus the ignore interval when given, without regenerating.
     * Either way the result is encoded by convertPayloadToString.
     */
    public String updateExistingPayloadWithUserSelection(String userSelection, String trustLevelIgnoreIntervalOptions) throws Exception {
        try {
            if (userSelection == null) {
                generateNewPayload();
            }

            if (userSelection != null) {
                ArrayList<String> list = new ArrayList<>();
                list.add(userSelection);
                SdkSession.getInstance().getCurrentPayload().setPairingAnswers(list);
                if (trustLevelIgnoreIntervalOptions != null) {
                    SdkSession.getInstance().getCurrentPayload().setIgnoreInterval(trustLevelIgnoreIntervalOptions);
                }
            }

            logger.info("Message=\"CurrentPayload=" + (SdkSession.getInstance().getEventListener() != null ? SdkSession.getInstance().getEventListener().toString() : "") + "\"");
            return convertPayloadToString();
        } catch (Throwable t) {
            logger.error("Message=\"Error in 'updateExistingPayloadWithUserSelection'\"", t);
            throw new Exception("Error in 'updateExistingPayloadWithUserSelection'", t);
        }
    }

    @Deprecated
    public void setAuthenticationUserSelection(PIDActionType actionType) throws Exception {
        try {
            // Sends no trust level, interval 0 and no username. validateUserInput therefore marks
            // the request as neither primary, trusted nor ignored, with interval "1h".
            validateUserInput(SdkSession.getInstance().getActivationCode(), actionType, null, 0, null, null);
        }
        catch (Throwable t) {
            logger.error("Message=\"Error in 'setAuthenticationUserSelection'\"", t);
            throw new Exception("Error in 'setAuthenticationUserSelection'", t);
        }
    }

    public void setAuthenticationUserSelection(PIDUserSelectionObject pidUserSelection) throws Exception {
        try {
            String trustLevel = pidUserSelection.getPidTrustLevel() == null ? null : pidUserSelection.getPidTrustLevel().getName();
            // The interval is fixed at 0 with no unit here. Only the trust level, action type and
            // username come from the selection object.
            validateUserInput(SdkSession.getInstance().getActivationCode(), pidUserSelection.getPidActionType(), trustLevel, 0, null, pidUserSelection.getPidUsername());
        } catch (Throwable t) {
            logger.error("Message=\"Error in 'setAuthenticationUserSelection'\"", t);
            throw new Exception("Error in 'setAuthenticationUserSelection'", t);
        }
    }

    /**
     * With posture validation enabled, the request waits for root detection and then carries the
     * posture. Otherwise it is sent at once without posture fields. Results reach the host only
     * through the listener.
     */
    public void validateAuthenticationToken(final String authenticationToken) {
        if (SdkSession.getInstance().getLocalStorage().isPostureValidationEnabled(SdkSession.getInstance().getApplication())) {
            ResultReceiver receiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    String pos = resultData.getString("snposture");
                    String nonce = resultData.getString("snnonce");
                    logger.info("[ROOT DETECTION] response is passed to the requesting Thread3.");
                    parseAndValidateAuthenticationToken(authenticationToken, pos, nonce);
                }
            };
            RootDetectionService.enqueueWork(SdkSession.getInstance().getApplication(), receiver);
        } else {
            parseAndValidateAuthenticationToken(authenticationToken, null, null);
        }
    }

    private void parseAndValidateAuthenticationToken(final String authenticationToken, String pos, String nonce) {
        ValidateAuthCodeRequest validateAuthCodeRequest = new ValidateAuthCodeRequest();
        validateAuthCodeRequest.setAuthToken(authenticationToken);
        // Package name and signatures are attached only together with a posture, so requests
        // without root detection carry none of these four fields.
        if (pos != null) {
            validateAuthCodeRequest.setPosture(pos);
            validateAuthCodeRequest.setNonce(nonce);
            validateAuthCodeRequest.setPackageName(SdkSession.getInstance().getApplication());
            validateAuthCodeRequest.setSignatures(SdkSession.getInstance().getApplication());
        }
        CommunicationManager communicationManager;
        try {
            logger.info(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", message=\"Start validate authentication token\"", authenticationToken));
            communicationManager = new CommunicationManager(SdkSession.getInstance().getApplication());
            communicationManager.setPingCheckEnabled(false);
            communicationManager.enqueueRequest(SdkSession.getInstance().getApplication(), true, true, validateAuthCodeRequest, new TypeToken<CommonResponse<ValidateAuthCodeResponse>>() {
            }, new ResponseCallback<ValidateAuthCodeResponse>(SdkSession.getInstance().getApplication()) {
                @Override
                protected void handleResponse(ValidateAuthCodeResponse response) {

                    // A successful status applies any posture analysis. Any other status sets the
                    // safety-net expiration to 0. That makes the next setRootDetection start a new
                    // run, and makes generateOTP return an empty string on a device that is not
                    // activated.
                    if (response.getResponseStatus() == 0) {
                        PostureAnalysis posture = response.getPostureAnalysis();
                        if (posture != null) {
                            PostureUtils.applyPostureAnalysis(getContext(), posture);
                        }
                    }
                    else {
                        SdkSession.getInstance().getLocalStorage().setSafetyNetExpirationTime(getContext(), 0);
                    }

                    switch (response.getResponseStatus()) {
                        case 0:
                            // A non-empty session id becomes the activation code that later
                            // setUserSelection and setAuthenticationUserSelection calls send as
                            // their session id.
                            if (response.getSessionId() != null && response.getSessionId().length() > 0) {
                                SdkSession.getInstance().setActivationCode(response.getSessionId());
                            }
                            // The listener is notified, and credentials are stored, only if the
                            // pair differs from the session's stored credentials.
                            if (SdkSession.getInstance().credentialsDiffer(new Pair<>(SdkSession.getInstance().getActivationCode(), response.getSessionId()))) {
                                logger.info(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", authentication_token_status=\"%s\", message=\"Received new authentication token status\"", authenticationToken, response.getAuthTokenStatus()));
                                SdkSession.getInstance().getEventListener().authenticationTokenStatus(response.getHostingAppData().toBundle(), null);
                                SdkSession.getInstance().setCredentials(new Pair<>(response.getSessionId(), response.getAuthTokenStatus()));
                            }
                            // A status of web_user_selection, in any letter case, starts a
                            // TokenPoller for the session id. If the poller cannot start, the
                            // failure is only logged.
                            if (response.getAuthTokenStatus().equalsIgnoreCase("web_user_selection")) {
                                TokenPoller poller = new TokenPoller(response.getSessionId());
                                try {
                                    poller.startPolling();
                                } catch (RequestException e) {
                                    logger.error("Message=\"Unable to start a GetAuthenticationTokenInfo request\"", e);

                                }
                            }

                            break;

                        // -21 tells the listener the device is no longer trusted. Unlike
                        // DeviceInfoCallback, this path does not remove local data.
                        case -21:
                            logger.info(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", message=\"Device was unpaired\"", authenticationToken));
                            SdkSession.getInstance().getEventListener().didUntrustDevice();
                            break;

                        case -31:
                            logger.info(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", message=\"Token expired or wrong\"", authenticationToken));
                            SdkSession.getInstance().getEventListener().authenticationTokenStatus(null, PIDErrorDomain.PIDErrorExpiredOrWrongAuthToken);
                            break;
                        case -32:
                            logger.info(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", message=\"Wrong applicationID\"", authenticationToken));
                            SdkSession.getInstance().getEventListener().authenticationTokenStatus(null, PIDErrorDomain.PIDErrorWrongAppIDFromAuthToken);
                            break;
                        case -33:
                            logger.info(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", message=\"Wrong account ID\"", authenticationToken));
                            SdkSession.getInstance().getEventListener().authenticationTokenStatus(null, PIDErrorDomain.PIDErrorWrongAccountIDFromAuthToken);
                            break;
                        case -36:
                            logger.info(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", message=\"No active devices found\"", authenticationToken));
                            SdkSession.getInstance().getEventListener().authenticationTokenStatus(null, PIDErrorDomain.PIDErrorServerResponse);
                            break;
                        case -37:
                            logger.info(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", message=\"The user is suspended\"", authenticationToken));
                            SdkSession.getInstance().getEventListener().authenticationTokenStatus(null, PIDErrorDomain.PIDErrorUserIsSuspended);
                            break;
                        case -38:
                            logger.info(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", message=\"There is no user paired with the device with the same username as the authentication token username\"", authenticationToken));
                            SdkSession.getInstance().getEventListener().authenticationTokenStatus(null, PIDErrorDomain.PIDErrorUsernameNotPairedForToken);
                            break;
                        // -45 also stores the rooted flag, which the OTP-changed receiver checks
                        // before handing out passcodes while root detection is active.
                        case -45:
                            logger.info(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", message=\"Device is rooted\"", authenticationToken));
                            SdkSession.getInstance().getLocalStorage().setRooted(getContext(), true);
                            SdkSession.getInstance().getEventListener().authenticationTokenStatus(null, PIDErrorDomain.PIDErrorDeviceRooted);
                            break;
                        // These eight statuses all map to PIDErrorAuthTokenAlreadyUsed, and the
                        // log records the exact status code.
                        case -34:
                        case -35:
                        case -39:
                        case -40:
                        case -41:
                        case -42:
                        case -43:
                        case -44:
                            logger.info(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", message=\"The token was already used\",result=\"failed\", statusCode=%d", authenticationToken, response.getResponseStatus()));
                            SdkSession.getInstance().getEventListener().authenticationTokenStatus(null, PIDErrorDomain.PIDErrorAuthTokenAlreadyUsed);
                            break;
                        // Unlisted statuses are only logged, and the listener gets no callback for
                        // them.
                        default:
                            logger.info(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", message=\"Error returned from server\", result=\"failed\", statusCode=%d ", authenticationToken, response.getResponseStatus()));
                            break;
                    }
                }

                @Override
                public void onStatusError(int statusCode) {
                    logger.error(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", result=\"failed\", statusCode=%d, message=\"Sending request fail\"", authenticationToken, statusCode));
                    SdkSession.getInstance().getEventListener().authenticationTokenStatus(null, PIDErrorDomain.PIDNetworkError);
                }

                @Override
                public void onRequestError(Throwable t) {
                    logger.error(String.format("Flow=\"VALIDATE_AUTHENTICATION_TOKEN\", authentication_token=\"%s\", result=\"failed\", eMsg=\"%s\", message=\"Sending request fail\"", authenticationToken, t.getMessage()), t);
                    SdkSession.getInstance().getEventListener().onError(t, t.getMessage());
                }
            });

        } catch (RequestException e) {
            logger.error("Message=\"Unable to start a ValidateAuthenticationToken request\"", e);
            SdkSession.getInstance().getEventListener().onError(e, e.getMessage());
        }
    }


    /**
     * Starts IgnoreDeviceService with the interval and the unit's enum name. For example, 2 and
     * days are sent as 2 and "days", not the letter "d". During pairing the payload's activation
     * code is added, and a null payload stops the method without starting the service.
     */
    private void ignoreDevice(int interval, PIDIgnoreIntervalUnit intervalUnit, ServerPayload payload) {
        Intent i = new Intent(SdkSession.getInstance().getApplication(),IgnoreDeviceService.class);
        i.putExtra("EXTRA_INTERVAL", interval);
        i.putExtra("EXTRA_INTERVAL_TYPE", intervalUnit.name());
        if(SdkSession.getInstance().isPairingStarted()){
            if (payload == null) {
                logger.error("Message=\"serverPayload is null! cannot continue\"");
                return;
            }
            i.putExtra("EXTRA_ACTIVATION_CODE", payload.getActivationCode());
        }
        SdkSession.getInstance().getApplication().startService(i);
    }


    /**
     * Returns false only for the six codes listed below, and tells the listener about them only
     * before activation. A success code, or any other failure code, returns true.
     */
    private boolean checkPlayServices() {
        logger.debug("checkPlayServices started");

        boolean playServicesAvailable = true;
        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SdkSession.getInstance().getApplication());
        if (resultCode != ConnectionResult.SUCCESS) {
            // Any non-success code outside these six is logged as working and leaves the result
            // true.
            if (ConnectionResult.API_UNAVAILABLE == resultCode ||
                    ConnectionResult.INVALID_ACCOUNT == resultCode ||
                    ConnectionResult.SERVICE_DISABLED == resultCode ||
                    ConnectionResult.SERVICE_MISSING_PERMISSION == resultCode ||
                    ConnectionResult.SERVICE_MISSING == resultCode ||
                    ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == resultCode) {
                logger.error(String.format("\"Google Play Services not available\",resultCode=\"%d\"", resultCode));

                // The listener hears about the problem only before activation. An activated device
                // gets the log entry alone.
                if (!SdkSession.getInstance().getLocalStorage().isActivated(SdkSession.getInstance().getApplication())) {
                    // An update-required code that the user can resolve is reported as
                    // SERVICE_VERSION_UPDATE_REQUIRED. Every other listed code is reported as its
                    // own raw value.
                    if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == resultCode && GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                        logger.info("Message=\"Google Play Services is out of date. Ask user to update.\"");
                        SdkSession.getInstance().getEventListener().onGooglePlayServicesStatusReceived(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
                    } else {
                        logger.info("Message=\"Google Play Services does not work on the device\"");
                        SdkSession.getInstance().getEventListener().onGooglePlayServicesStatusReceived(resultCode);
                    }
                }

                playServicesAvailable = false;
            } else {
                logger.info(String.format("\"Google Play Services works on the device \", resultCode=\"%d\".", resultCode));
            }

        }

        return playServicesAvailable;
    }



    /**
     * Decodes the stored server payload string into a ServerPayload and stores it in the session.
     * It applies unpairing and posture analysis, then routes by status to trust-level prompts, a
     * done event or onboarding. Nothing happens when the field is null.
     */
    private void parseServerPayload(String username, String pairingAnswer) {
        logger.info("parseServerPayload started");

        if (serverPayloadAsString != null) {
            try
            {
                String s;
                // A string containing a dot is treated as a JWT, and only the part returned by
                // JwtUtils.extractPayload is decoded. Any other string is decoded whole as Base64
                // text holding JSON.
                if (serverPayloadAsString.contains(".")) {
                    s = JwtUtils.extractPayload(serverPayloadAsString);
                } else {
                    s = serverPayloadAsString;
                }

                byte[] decodedBytes = android.util.Base64.decode(s, android.util.Base64.DEFAULT);
                String decodedServerResponseAsString = new String(decodedBytes, "UTF-8");

                // Gson returns null for empty input. In that case nothing is stored and no event
                // fires.
                ServerPayload serverPayload = new Gson().fromJson(decodedServerResponseAsString, ServerPayload.class);

                if (serverPayload != null) {
                    SdkSession.getInstance().setServerPayload(serverPayload);
                    logger.info("Message=\"parseServerPayload=" + decodedServerResponseAsString + "\"");

                    // Unpairing clears local data but does not stop processing; the posture and
                    // status steps below still run on the same payload.
                    if (serverPayload.isDoUnpair()){
                        removePingIDSDKLocalData();
                    }

                    if (serverPayload.getPostureAnalysis() != null) {
                        PostureUtils.applyPostureAnalysis(SdkSession.getInstance().getApplication(), serverPayload.getPostureAnalysis());
                    }
                    else {
                        // Without a posture analysis the safety-net expiration is reset to 0, so
                        // the next setRootDetection call starts a new check.
                        SdkSession.getInstance().getLocalStorage().setSafetyNetExpirationTime(SdkSession.getInstance().getApplication(), 0);
                    }

                    // A status outside PayloadStatus matches none of these branches, so only the
                    // storing and posture steps above take effect.
                    if (serverPayload.getStatus() == PayloadStatus.ask_questions.getCode()){
                        setAvailableTrustLevels(serverPayload.getAvailableTrustLevels(), true, null);
                    }
                    else if (serverPayload.getStatus() == PayloadStatus.ask_questions_and_otp.getCode()) {
                        setAvailableTrustLevelsForOffline(serverPayload.getAvailableTrustLevels(),true,pairingAnswer);
                    }
                    else if (serverPayload.getStatus() == PayloadStatus.done.getCode()) {
                        SdkSession.getInstance().getEventListener().onServicePayloadReceivedWithStatusDone();
                    }
                    else if (serverPayload.getStatus() == PayloadStatus.pending_pairing.getCode()) {
                        // For pending pairing, the username from the three-argument
                        // setServerPayload is passed on, or an empty string when it is null.
                        startOnboarding(serverPayload, (username == null) ? "" : username);
                    }
                }
            }
            catch (Throwable t) {
                // Errors are logged and swallowed, so setServerPayload does not report a payload
                // that failed to decode or parse.
                logger.error("Message=\"Unable to parse server payload\"", t);
            }
        }
    }

    /**
     * Marks pairing as started before notifying, so a later setUserSelection takes the pairing
     * path. A null or empty list, or a missing listener, skips only the notification.
     */
    private void setAvailableTrustLevels(List<String> availableTrustLevels, boolean startPairing, DeviceDetails deviceDetails) throws Exception {
        try {
            SdkSession.getInstance().setPairingStarted(startPairing);
            if (availableTrustLevels != null && availableTrustLevels.size() > 0 && SdkSession.getInstance().getEventListener() != null) {
                SdkSession.getInstance().getEventListener().onPairingOptionsRequired(availableTrustLevels, deviceDetails);
            }
        } catch (Throwable t) {
            logger.error("Message=\"Error in 'setAvailableTrustLevels'\"", t);
            throw new Exception("Error in 'setAvailableTrustLevels'", t);
        }
    }

    /**
     * Unlike setAvailableTrustLevels, this calls the listener even when the list is null or empty,
     * passing along the pairing answer given to setServerPayload.
     */
    private void setAvailableTrustLevelsForOffline(List<String> availableTrustLevels, boolean startPairing, String pairingAnswer) {
        SdkSession.getInstance().setPairingStarted(startPairing);

        if (SdkSession.getInstance().getEventListener() != null)
        {
            SdkSession.getInstance().getEventListener().onPairingOptionsRequiredWithPasscode(availableTrustLevels, pairingAnswer);
        }
    }


    /**
     * Any failure while building or starting the onboarding service is wrapped in a checked
     * Exception for the caller.
     */
    private void startOnboarding(final ServerPayload serverPayload, String username) throws Exception {
        try {
            logger.info("Message=\"startOnboarding started\"");

            OnboardingStarter onboardingStarter = new OnboardingStarter(SdkSession.getInstance().getApplication());
            onboardingStarter.startOnboardingService(serverPayload, username);

        } catch (Throwable t) {
            logger.error("Message=\"Error in 'startOnboarding'\"", t);
            throw new Exception("Error in 'startOnboarding'", t);
        }
    }

    /**
     * Stores the chosen data center, then sends the current client payload with its random value
     * and device fingerprint to fetch the server's answer. The response payload is handed to
     * setServerPayload, which verifies and routes it. The session must already hold a payload,
     * because init clears it and the reads below run outside the try.
     */
    public void postIDPAuthenticationStepWithDataCenter(PIDDataCenterType dataCenter) {
        // The activation state is passed for both boolean arguments of enqueueRequest.
        final boolean synchronously = SdkSession.getInstance().getLocalStorage().isActivated(SdkSession.getInstance().getApplication());
        logger.info("Flow=\"GET_PAYLOAD_RESPONSE\", message=\"Start\"");

        GetPayloadResponseRequest getPayloadResponseRequest = new GetPayloadResponseRequest();
        getPayloadResponseRequest.setPayload(SdkSession.getInstance().getPayload().toString());
        getPayloadResponseRequest.setRandom(SdkSession.getInstance().getPayload().getRandom());
        getPayloadResponseRequest.setDeviceFp(SdkSession.getInstance().getPayload().getDeviceFingerprint());

        try {
            // Uses the same mapping as setRootDetection: 0 and 1 select US, 2 AU, 3 EU, and any
            // other id keeps US. Unlike there, the data center is stored on every call.
            int id = dataCenter.getId();
            DataCenter pingIdDataCenter = DataCenter.US;
            switch (id) {
                case 0: pingIdDataCenter = DataCenter.US;
                        break;
                case 1: pingIdDataCenter = DataCenter.US;
                        break;
                case 2: pingIdDataCenter = DataCenter.AU;
                        break;
                case 3: pingIdDataCenter = DataCenter.EU;
                        break;
            }
            SdkSession.getInstance().getLocalStorage().setDataCenter(SdkSession.getInstance().getApplication(), pingIdDataCenter);

            ResponseCallback callback = new ResponseCallback(SdkSession.getInstance().getApplication()) {

                @Override
                protected void handleResponse(BaseResponse response) {
                    GetPayloadResponseResponse getPayloadResponseResponse = (GetPayloadResponseResponse) response;
                    try {
                        // Errors from setServerPayload, including a failed signature check, are
                        // printed and not passed to the listener.
                        PingID.getInstance().setServerPayload(getPayloadResponseResponse.getResponsePayload());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onStatusError(int statusCode) {
                    logger.warn(String.format("Flow=\"GET_PAYLOAD_RESPONSE\", result=\"failed\", status_code=%d", statusCode));
                }
                @Override
                public void onRequestError(Throwable t) {
                    logger.error(String.format("Flow=\"GET_PAYLOAD_RESPONSE\", result=\"failed\", eMsg=\"%s\"", t.getMessage()),t);
                }
            };
            CommunicationManager communicationManager = new CommunicationManager(SdkSession.getInstance().getApplication());
            communicationManager.enqueueRequest(SdkSession.getInstance().getApplication(), synchronously, synchronously, getPayloadResponseRequest, new TypeToken<CommonResponse<GetPayloadResponseResponse>>() {}, callback);

        }
        catch (RequestException e) {
            logger.error(String.format("Flow=\"GET_PAYLOAD_RESPONSE\", result=\"failed\", eMsg=\"%s\", message=\"No Network\"", e.getMessage()), e);
        }
        catch (Throwable t) {
            logger.error("Message=\"Error in 'GET_PAYLOAD_RESPONSE'\"", t);
        }
    }



    /**
     * With posture validation off, the payload is built before this method returns. With it on,
     * the build happens only when root detection reports back, and the session keeps its earlier
     * payload until then. A failure in that later build is only logged.
     */
    private void generateNewPayload() throws Exception {
        if (!SdkSession.getInstance().getLocalStorage().isPostureValidationEnabled(SdkSession.getInstance().getApplication())) {
            generateNewPayload(null, null);
        } else {
            if (SdkSession.getInstance().getLocalStorage().getSafetyNetKey(SdkSession.getInstance().getApplication()) == null) {
                getApiToken(SdkSession.getInstance().getApplication());
            }
            ResultReceiver receiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    String pos = resultData.getString("snposture");
                    String nonce = resultData.getString("snnonce");
                    logger.info("[ROOT DETECTION] response is passed to the requesting Thread4.");
                    try {
                        generateNewPayload(pos, nonce);
                    } catch (Exception e) {
                        logger.error("Error generating new payload", e);
                    }
                }
            };
            RootDetectionService.enqueueWork(SdkSession.getInstance().getApplication(), receiver);
        }
    }

    /**
     * Creates a fresh ClientPayload and installs it in the session before filling it, so the
     * session holds the new object even if a later step throws. convertPayloadToString and
     * postIDPAuthenticationStepWithDataCenter read it from the session.
     */
    private void generateNewPayload(String posture, String nonce) throws Exception {
        ClientPayload clientPayload = new ClientPayload();
        SdkSession.getInstance().setPayload(clientPayload);
        clientPayload.setApplicationId(SdkSession.getInstance().getServerUrl());

        Application application = SdkSession.getInstance().getApplication();
        String deviceFingerprint = DeviceFingerprints.getDeviceFingerprint(application);
        // A missing fingerprint is generated, stored and read back. If the read-back still yields
        // null the method throws, leaving the session with a payload that holds only its
        // application id.
        if (deviceFingerprint == null) {
            deviceFingerprint = DeviceFingerprints.generateDeviceFingerprint();
            SdkSession.getInstance().getLocalStorage().setDeviceFingerPrint(application, deviceFingerprint);
            deviceFingerprint = DeviceFingerprints.getDeviceFingerprint(application);
        }
        if(deviceFingerprint == null){
            throw new Exception("Device fingerprint cannot be null, please re-install the application");
        }
        clientPayload.setDeviceFingerprint(deviceFingerprint);
        logger.info("Message=\"PingIDSdk device fingerprint = " + deviceFingerprint + "\"");

        // The random value is stored in string form. postIDPAuthenticationStepWithDataCenter sends
        // it alongside the payload.
        clientPayload.setRandom("" + CryptoUtils.generateRandom());
        clientPayload.setTimeStamp(System.currentTimeMillis());

        // Brand and model are joined with one space; for example, brand X and model Y give "X Y".
        clientPayload.setPrettyModel(android.os.Build.BRAND + " " + android.os.Build.MODEL);
        clientPayload.setOsVersion(AppInfo.getOsVersion());

        // Posture, nonce, package name and signatures are set together, and only when root
        // detection supplied a posture.
        if (posture != null) {
            clientPayload.setPosture(posture);
            clientPayload.setNonce(nonce);
            clientPayload.setPackageName(application);
            clientPayload.setSignatures(application);
        }
    }


    /**
     * Requests an API token for the device fingerprint, generating and storing a fingerprint first
     * if none exists. On status 0 the response's public key is stored. Any other status, HTTP
     * error or request error is only logged, and no failure reaches the caller or the listener.
     */
    private void getApiToken(final Context context) {
        logger.info("Start getApiToken");
        GetApiTokenRequest request = new GetApiTokenRequest();
        String deviceFp = DeviceFingerprints.getDeviceFingerprint(context);

        if (deviceFp == null) {
            deviceFp = DeviceFingerprints.generateDeviceFingerprint();
            SdkSession.getInstance().getLocalStorage().setDeviceFingerPrint(context, deviceFp);
            deviceFp = DeviceFingerprints.getDeviceFingerprint(context);
            logger.debug("Message=\"deviceFP=" + deviceFp + "\"");
        }

        request.setDeviceFp(deviceFp);

        ResponseCallback callback = new ResponseCallback(context) {
            @Override
            protected void handleResponse(BaseResponse response) {

                GetApiTokenResponse getApiTokenResponse = (GetApiTokenResponse)response;

                if (getApiTokenResponse.getResponseStatus() == 0) {
                    try{
                        SdkSession.getInstance().getLocalStorage().setPublicKey(context, getApiTokenResponse.getPublicKey());
                    }
                    catch (Exception e){
                        logger.error("Error when setting public key", e);
                    }
                } else {
                    logger.error(String.format("Flow=\"GET_API_TOKEN\", result=\"failed\", status=%d", getApiTokenResponse.getResponseStatus()));
                }
            }

            @Override
            public void onStatusError(int statusCode) {
                logger.warn(String.format("Flow=\"GET_API_TOKEN\", result=\"failed\", status_code=%d", statusCode));
            }

            @Override
            public void onRequestError(Throwable t) {
                logger.error(String.format("Flow=\"GET_API_TOKEN\", result=\"failed\", eMsg=\"%s\"", t.getMessage()), t);
            }
        };

        try {
            CommunicationManager communicationManager = new CommunicationManager(context);
            communicationManager.enqueueRequest(context, false, false, request,  new TypeToken<CommonResponse<GetApiTokenResponse>>(){}, callback);
        } catch (RequestException e) {
            logger.error(String.format("Flow=\"GET_API_TOKEN\", result=\"failed\", eMsg=\"%s\", message=\"No Network\"", e.getMessage()), e);
        }
    }

    /**
     * With posture validation off, the request is sent right away with a null posture and nonce;
     * with it on, it is sent after root detection. Exceptions from the later send become an
     * unsuccessful callback with the flag cleared. Exceptions from an immediate send propagate to
     * the caller, which handles them itself.
     */
    private void validateDevicePosture(Context context, final GetRestrictiveOneTimePasscodeCallback onFinishedCallback) throws Exception {

        if (!SdkSession.getInstance().getLocalStorage().isPostureValidationEnabled(SdkSession.getInstance().getApplication())) {
            validateDevicePosture(context, null, null, onFinishedCallback);
        } else {
            ResultReceiver receiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    String pos = resultData.getString("snposture");
                    String nonce = resultData.getString("snnonce");
                    logger.info("[ROOT DETECTION] response is passed to the requesting Thread2.");
                    try {
                        validateDevicePosture(context, pos, nonce, onFinishedCallback);
                    } catch (Exception e) {
                        isAtGetOneTimePasscodeProcess = false;
                        logger.error("Error validating device posture", e);
                        onFinishedCallback.onRestrictivePasscodeGenerated(new Pair<>("", PIDOneTimePasscodeStatus.PIDOneTimePasscodeUnsuccessful));
                    }
                }
            };
            RootDetectionService.enqueueWork(SdkSession.getInstance().getApplication(), receiver);
        }
    }

    /**
     * Sends the posture check with sendRequest and maps the answer to a passcode result. Status 0
     * with a positive analysis, or with no analysis, gives a fresh OTP with OK. A negative
     * analysis or status -45 gives an empty string with DeviceRooted, and anything else gives an
     * empty string with Unsuccessful.
     */
    private void validateDevicePosture(final Context context, String posture, String nonce, final GetRestrictiveOneTimePasscodeCallback onFinishedCallback) throws Exception {
        logger.info("Validating device posture request");
        BaseRootDetectionRequest request = new ValidateDevicePostureRequest();
        request.setPosture(posture);
        request.setNonce(nonce);
        // The package name and signatures are set here even when posture and nonce are null.
        request.setPackageName(context);
        request.setSignatures(context);
        CommunicationManager communicationManager = new CommunicationManager(context);
        try {
            communicationManager.sendRequest(context, request, new TypeToken<CommonResponse<ValidateDevicePostureResponse>>() {}, new ResponseCallback<ValidateDevicePostureResponse>(SdkSession.getInstance().getApplication()) {

                @Override
                protected void handleResponse(ValidateDevicePostureResponse response) {
                    if (response.getResponseStatus() == 0) {
                        logger.info("Validate device posture response received");
                        // The analysis is applied to local state before its result decides whether
                        // a passcode is issued.
                        PostureAnalysis posture = response.getPostureAnalysis();
                        if (posture != null) {
                            PostureUtils.applyPostureAnalysis(getContext(), posture);
                            if (posture.isAnalysis()) {
                                logger.info("Validate device posture - analysis is correct");
                                onFinishedCallback.onRestrictivePasscodeGenerated(new Pair<>(generateOTP(SdkSession.getInstance().getApplication()), PIDOneTimePasscodeStatus.PIDOneTimePasscodeOK));
                            } else {
                                logger.info("Validate device posture - analysis is wrong");
                                onFinishedCallback.onRestrictivePasscodeGenerated(new Pair<>("", PIDOneTimePasscodeStatus.PIDOneTimePasscodeDeviceRooted));
                            }
                        } else {
                            logger.info("Validate device posture - no analysis on server side");
                            onFinishedCallback.onRestrictivePasscodeGenerated(new Pair<>(generateOTP(SdkSession.getInstance().getApplication()), PIDOneTimePasscodeStatus.PIDOneTimePasscodeOK));
                        }
                    } else {
                        if (response.getResponseStatus() == -45) {
                            PostureAnalysis posture = response.getPostureAnalysis();
                            if (posture != null) {
                                PostureUtils.applyPostureAnalysis(getContext(), posture);
                            }
                            onFinishedCallback.onRestrictivePasscodeGenerated(new Pair<>("", PIDOneTimePasscodeStatus.PIDOneTimePasscodeDeviceRooted));
                        } else {
                            onFinishedCallback.onRestrictivePasscodeGenerated(new Pair<>("", PIDOneTimePasscodeStatus.PIDOneTimePasscodeUnsuccessful));
                        }
                    }
                    // Every response path clears the flag after the callback, and the two error
                    // handlers below do the same.
                    isAtGetOneTimePasscodeProcess = false;
                }

                @Override
                public void onStatusError(int statusCode) {
                    onFinishedCallback.onRestrictivePasscodeGenerated(new Pair<>("", PIDOneTimePasscodeStatus.PIDOneTimePasscodeUnsuccessful));
                    isAtGetOneTimePasscodeProcess = false;
                }

                @Override
                public void onRequestError(Throwable t) {
                    onFinishedCallback.onRestrictivePasscodeGenerated(new Pair<>("", PIDOneTimePasscodeStatus.PIDOneTimePasscodeUnsuccessful));
                    isAtGetOneTimePasscodeProcess = false;
                }
            });
        } catch (Throwable t) {
            isAtGetOneTimePasscodeProcess = false;
            logger.error(String.format("Flow=\"VALIDATE_DEVICE_POSTURE\", result=\"failed\", eMsg=\"%s\", message=\"request failed\"", t.getMessage()), t);
            throw new Exception("Cannot generate OTP, error in communication");
        }
    }

    /**
     * Returns an empty string when the device is not activated and the safety-net expiration is 0.
     * In every other case it asks DeviceFingerprints for a passcode, passing 6. For example, an
     * activated device gets a passcode even when the expiration is 0.
     */
    private String generateOTP(Context context) {
        String otp = "";
        if (!SdkSession.getInstance().getLocalStorage().isActivated(context) && SdkSession.getInstance().getLocalStorage().getSafetyNetExpirationTime(context) == 0) {
            return otp;
        }
        otp = DeviceFingerprints.generateOtp(context, 6);
        logger.debug("Message=\"New OTP generated\"");
        return otp;
    }

    /**
     * Uploads the SDK logs through LogReporter and reports the result to the listener. A SENT
     * status gives SUCCESS with the support id, and any other status gives FAILURE with null.
     */
    public void sendLogs() {
        final String authSessionId =  SdkSession.getInstance().getActivationCode();
        final Context context = SdkSession.getInstance().getApplication();
        // Unpaired devices always send to US, while paired ones use the stored data center.
        DataCenter dataCenter = SdkSession.getInstance().isPaired() ? SdkSession.getInstance().getLocalStorage().getDataCenter(context) : DataCenter.US;
        LogReporter logReporter = new LogReporter();
        logReporter.sendLogs(SdkSession.getInstance().getApplication(), dataCenter, true, SdkSession.getInstance().isPaired(), new LogReporter.SendCallback() {
            @Override
            public void onResult(LogReporter.SendStatus status, String supportId) {
                logger.info(String.format("Flow=\"SEND_LOGS\", reason = \"Logs sent with status %s.\", supportId=\"%s\", deviceFp=\"%s\"", status.name(), supportId, SdkSession.getInstance().getLocalStorage().getDeviceFingerPrint(SdkSession.getInstance().getApplication())));
                try {
                    if (status.equals(LogReporter.SendStatus.SENT)) {
                        SdkSession.getInstance().getEventListener().onLogsSentToServer(PIDActionStatus.SUCCESS, supportId);
                    } else {
                        SdkSession.getInstance().getEventListener().onLogsSentToServer(PIDActionStatus.FAILURE, null);
                    }
                } catch (Throwable t) {
                    logger.error(String.format("Flow=\"SEND_LOGS\",  auth_session_id=\"%s\",  result=\"failed\", eMsg=\"%s\", message=\"Can not send logs\"", authSessionId, t.getMessage()), t);
                    SdkSession.getInstance().getEventListener().onLogsSentToServer(PIDActionStatus.FAILURE, null);
                }
            }
        });
    }


    /**
     * Reads the stored Play Services unavailability flag; isGooglePlayServicesAvailable returns
     * its inverse.
     */
    public boolean isPushDisabled() {
        return SdkSession.getInstance().getLocalStorage().isPlayServicesUnavailable(SdkSession.getInstance().getApplication());
    }

    /**
     * Enabling the flag first warns the host app through onGeneralMessage and the Android log. For
     * either value, a paired device then starts the registration service with a forced server
     * update carrying the value. An unpaired device gets no server update.
     */
    public void setPushDisabled(boolean simulatePushDisabled ) {

        logger.info("setSimulatePushDisabled started. pushDisabled=" + simulatePushDisabled);

        if (simulatePushDisabled){
            SdkSession.getInstance().getEventListener().onGeneralMessage(SdkSession.getInstance().getApplication().getString(R.string.error_simulated_push_disabled_supported_only_in_debug_builds).replace("%1", "setSimulatePushDisabled"));
            Log.w(PingID.getInstance().getClass().getName(), SdkSession.getInstance().getApplication().getString(R.string.method_cannot_be_used_in_release_builds).replace("%1", "setSimulatePushDisabled"));
        }

        final Context context = SdkSession.getInstance().getApplication();

        if (simulatePushDisabled) {
            if (SdkSession.getInstance().isPaired()) {
                logger.debug("pushDisabled=" + simulatePushDisabled + ". starting intent to update the server");

                Intent i = new Intent(context,PingIdRegistrationIntentService.class);
                i.putExtra("GCM_UPDATE_FORCE_SERVER", true);
                i.putExtra("GCM_UPDATE_CALL_INITIATOR", "GCM_UPDATE_CALL_INITIATOR_SET_SIMULATED_PUSH_DISABLED");
                i.putExtra("SIMULATED_PUSH_DISABLED_VALUE", simulatePushDisabled);

                PingIdRegistrationIntentService.startRegistration(context, i);
            }
        }
        else {
            if (SdkSession.getInstance().isPaired()) {
                logger.debug("pushDisabled=" + simulatePushDisabled + ". starting intent to update the server");
                Intent i = new Intent(context, PingIdRegistrationIntentService.class);
                i.putExtra("GCM_UPDATE_FORCE_SERVER", true);
                i.putExtra("GCM_UPDATE_CALL_INITIATOR", "GCM_UPDATE_CALL_INITIATOR_SET_SIMULATED_PUSH_DISABLED");
                i.putExtra("SIMULATED_PUSH_DISABLED_VALUE", simulatePushDisabled);

                PingIdRegistrationIntentService.startRegistration(context, i);
            }
        }
    }

    @Deprecated
    public void setSimulatePushDisabled(boolean simulatePushDisabled ) {
        // Delegates to setPushDisabled with the same value.
        setPushDisabled(simulatePushDisabled);
    }



    private void setPushSenderId(String pushSenderId) {
        // The sender id is kept through storeSessionToken, and a null id is passed through
        // unchanged.
        SdkSession.getInstance().storeSessionToken(pushSenderId);
    }


    /**
     * Queues a device-info request whose answer goes to DeviceInfoCallback. Setup and queueing
     * failures are logged, and nothing reaches the listener.
     */
    private void getDeviceInfo() {
        logger.info("Flow=\"GET_DEVICE_INFO\", message=\"Start\"");

        try {
            DeviceInfoRequest request = new DeviceInfoRequest();

            DeviceInfoCallback callback = new DeviceInfoCallback(SdkSession.getInstance().getApplication());
            CommunicationManager communicationManager = new CommunicationManager(SdkSession.getInstance().getApplication());
            communicationManager.enqueueRequest(SdkSession.getInstance().getApplication(), true, true, request, new TypeToken<CommonResponse<DeviceInfoResponse>>(){}, callback);
        } catch (RequestException e) {
            logger.error(String.format("Flow=\"GET_DEVICE_INFO\", result=\"failed\", eMsg=\"%s\", message=\"No Network\"", e.getMessage()), e);
        } catch (Throwable t) {
            logger.error("Message=\"Error in 'getDeviceInfo'\"", t);
        }
    }



    /**
     * Handles the device-info answer. Status 0 logs according to the error id, -21 clears local
     * data and tells the listener the device is untrusted, and other statuses log the server's
     * description. Status and request errors are left without any action.
     */
    private class DeviceInfoCallback extends ResponseCallback{
        public DeviceInfoCallback(Context context) {
            super(context);
        }

        @Override
        protected void handleResponse(BaseResponse response) {
            DeviceInfoResponse deviceInfoResponse = (DeviceInfoResponse)response;
            try {
                switch (deviceInfoResponse.getResponseStatus()) {
                    case 0:
                        logger.info("Message=\"DeviceInfoRequest succeeded\"");

                        if (deviceInfoResponse.getErrorId() == 0) {
                            logger.info("Message=\"DeviceInfoCallback_handleSuccess succeeded\"");
                        }
                        else {
                            logger.error("Message=\"Error in 'DeviceInfoCallback_handleSuccess'\"");
                        }
                        break;
                    case -21:
                        logger.info(String.format("Flow=\"GET_DEVICE_INFO\", result=\"failure\", message=\"RESPONSE_ERR_DEVICE_DEACTIVATED\",status=\"%s\"", deviceInfoResponse.getResponseStatus()));
                        SdkSession.getInstance().removeLocalData();
                        SdkSession.getInstance().getEventListener().didUntrustDevice();
                        break;
                    default:
                        String message = "";
                        if (deviceInfoResponse.getErrorDescription() != null)
                        {
                            message = deviceInfoResponse.getErrorDescription();
                        }
                        logger.info(String.format("Flow=\"GET_DEVICE_INFO\", result=\"failure\", message=\"" + message + "\",status=\"%s\"", deviceInfoResponse.getResponseStatus()));
                }

            } catch (Throwable t) {
                logger.error("Message=\"Error in 'DeviceInfoCallback_handleSuccess'\"", t);
            }
        }

        @Override
        public void onStatusError(int statusCode){

        }

        @Override
        public void onRequestError(Throwable t){

        }
    }

    /**
     * Uses the same posture pattern as the other flows: send at once without posture, or after
     * root detection with it. A failure inside the root-detection receiver is only logged here,
     * apart from whatever the eight-argument form reports itself.
     */
    private void validateUserInput(final String authenticationToken, final PIDActionType actionType, final String trustLevel, final int ignoreInterval, final PIDIgnoreIntervalUnit intervalUnit, final String username) {
        if (!SdkSession.getInstance().getLocalStorage().isPostureValidationEnabled(SdkSession.getInstance().getApplication())) {
            validateUserInput(authenticationToken, actionType, trustLevel, ignoreInterval, intervalUnit, username, null, null);
        } else {
            ResultReceiver receiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    String pos = resultData.getString("snposture");
                    String nonce = resultData.getString("snnonce");
                    logger.info("[ROOT DETECTION] response is passed to the requesting Thread5.");
                    try {
                        validateUserInput(authenticationToken, actionType, trustLevel, ignoreInterval, intervalUnit, username, pos, nonce);
                    } catch (Exception e) {
                        logger.error("Error generating new payload", e);
                    }
                }
            };
            RootDetectionService.enqueueWork(SdkSession.getInstance().getApplication(), receiver);
        }
    }

    /**
     * Builds and sends the user-input request for the given session. Every failure is reported to
     * the listener through onAuthenticationCompleted with FAILURE.
     */
    private void validateUserInput(final String authenticationToken, final PIDActionType actionType, final String trustLevel, final int ignoreInterval, final PIDIgnoreIntervalUnit intervalUnit, final String username, String posture, String nonce){

        try {
            ValidateUserInputRequest validateUserInputRequest = new ValidateUserInputRequest();
            validateUserInputRequest.setSessionId(authenticationToken);
            validateUserInputRequest.setFromBanner(false);
            validateUserInputRequest.setActionType(actionType.getName());
            if (username != null) {
                validateUserInputRequest.setUsername(username);
            }
            if (posture != null) {
                validateUserInputRequest.setPosture(posture);
                validateUserInputRequest.setNonce(nonce);
                validateUserInputRequest.setPackageName(SdkSession.getInstance().getApplication());
                validateUserInputRequest.setSignatures(SdkSession.getInstance().getApplication());
            }
            // Each known trust level sets the three flags so exactly one is true; Primary and
            // Trusted use interval "1h". Ignored builds the interval from count and unit letter,
            // so 3 days give "3d" and 15 minutes "15M". A null level clears all flags with "1h",
            // and an unmatched name leaves flags and interval unset.
            if (trustLevel != null) {
                if (PIDTrustLevel.PIDTrustLevelPrimary.getName().equals(trustLevel)) {
                    validateUserInputRequest.setPrimary(true);
                    validateUserInputRequest.setTrusted(false);
                    validateUserInputRequest.setIgnore(false);
                    validateUserInputRequest.setInterval("1h");
                }
                if (PIDTrustLevel.PIDTrustLevelTrusted.getName().equals(trustLevel)) {
                    validateUserInputRequest.setTrusted(true);
                    validateUserInputRequest.setPrimary(false);
                    validateUserInputRequest.setIgnore(false);
                    validateUserInputRequest.setInterval("1h");
                }
                if (PIDTrustLevel.PIDTrustLevelIgnored.getName().equals(trustLevel)) {
                    validateUserInputRequest.setTrusted(false);
                    validateUserInputRequest.setPrimary(false);
                    validateUserInputRequest.setIgnore(true);
                    validateUserInputRequest.setInterval(ignoreInterval + intervalUnit.getLetter());
                }
            } else {
                validateUserInputRequest.setTrusted(false);
                validateUserInputRequest.setIgnore(false);
                validateUserInputRequest.setPrimary(false);
                validateUserInputRequest.setInterval("1h");
            }

            ValidateUserInputCallback callback = new ValidateUserInputCallback(SdkSession.getInstance().getApplication(), authenticationToken, actionType);
            // A failure to create the CommunicationManager is reported as PIDNetworkError and ends
            // the method. Any other failure, including a null actionType, is reported by the outer
            // catch as PIDInternalError.
            CommunicationManager communicationManager = null;
            try {
                communicationManager = new CommunicationManager(SdkSession.getInstance().getApplication());
            } catch (RequestException e) {
                logger.error("Message=\"Unable to start a ValidateUserInput request\"", e);
                SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PIDActionStatus.FAILURE, actionType, PIDErrorDomain.PIDNetworkError);
                return;
            }
            communicationManager.setPingCheckEnabled(false);
            // The answer goes to ValidateUserInputCallback, which is constructed with the token
            // and action type.
            communicationManager.sendRequest(SdkSession.getInstance().getApplication(), validateUserInputRequest, new TypeToken<CommonResponse<ServerInitiatedRequestResponse>>(){}, callback);
        } catch (Throwable t) {
            logger.error("Message=\"Unable to validate user input\"", t);
            SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PIDActionStatus.FAILURE, actionType, PIDErrorDomain.PIDInternalError);
        }
    }


    /**
     * Defines the action that needs to be taken by the PingID holder
     */
    public enum PIDActionType {
        /**
         * The label is sent as the request's action type; for example, PIDActionTypeDeny is sent
         * as "deny".
         */
        PIDActionTypeNone("none"),
        PIDActionTypeApprove("approve"),
        PIDActionTypeDeny("deny"),
        PIDActionTypeBlock("block");

        private String label;

        PIDActionType(String label) {
            this.label = label;
        }

        public String getName() {
            return this.label;
        }
    }

    /**
     * Defines the trust levels that is required by hosting application for the pairing process
     */
    public enum PIDTrustLevel {
        /**
         * setUserSelection compares these labels ignoring case, while validateUserInput compares
         * them exactly.
         */
        PIDTrustLevelPrimary("IS_PRIMARY"),
        PIDTrustLevelTrusted("IS_TRUSTED"),
        PIDTrustLevelIgnored("IGNORE");

        private String label;

        PIDTrustLevel(String label) {
            this.label = label;
        }

        public String getName() {
            return this.label;
        }
    }

    public enum PIDIgnoreIntervalUnit {
        /**
         * Letters are case-sensitive: minutes use "M" and months "m", so 5 minutes become "5M" and
         * 5 months "5m".
         */
        minutes("M"),
        hours("h"),
        days("d"),
        weeks("w"),
        months("m"),
        years("y");

        private String letter;

        PIDIgnoreIntervalUnit(String letter) {
            this.letter = letter;
        }

        public String getLetter() {
            return this.letter;
        }
    }


    /**
     * Defines the different results after handling user action of approve, deny or block
     */
    public enum PIDActionStatus {
        /**
         * Passed to listener methods such as onLogsSentToServer and onAuthenticationCompleted.
         */
        SUCCESS,
        FAILURE,
        RE_PAIR_SUCCESS
    }

    /**
     * Defines the different error types
     */
    public enum PIDErrorDomain {
        /**
         * Each constant carries a numeric code and an English description. PIDErrorWithRepairing
         * and PIDErrorWithRepairingTestOtp share code 20, so the code alone does not tell them
         * apart.
         */
        PIDErrorUnknown(0, "Unknown Error"),
        PIDErrorWithPairing(1, "There was a problem with the pairing process"),
        PIDErrorAppDisabled(2, "Application is disabled on the server side"),
        PIDErrorWrongAppID(3, "Wrong AppId"),
        PIDErrorTimeout(4, "Timeout"),
        PIDErrorNoInternetConnection(5, "No Internet connection, Please try again"),
        PIDErrorWrongSignature(6, "Wrong Signature"),
        PIDErrorProblemWithPublicKey(7, "Error with public key"),
        PIDNetworkError(8, "Network error"),
        PIDInternalError(9, "Internal error"),
        PIDMissingPermissions(10, "Missing permissions"),
        PIDErrorDeviceTokenIsMissing(11, "Missing Push Sender Id"),
        PIDErrorExpiredOrWrongAuthToken(12, "Authentication token does not exist (expired or wrong token was sent)"),
        PIDErrorWrongAppIDFromAuthToken(13, "The application ID in the request is different from the authentication token application ID"),
        PIDErrorWrongAccountIDFromAuthToken(14, "There are no user devices with the account ID"),
        PIDErrorUserIsSuspended(15, "The user is suspended"),
        PIDErrorUsernameNotPairedForToken(16, "There is no user paired with the device with the same username as the authentication token username"),
        PIDErrorAuthTokenAlreadyUsed(17, "The authentication token is already claimed"),
        PIDErrorServerResponse(18, "No active devices found"),
        PIDErrorDeviceRooted(19, "Device is rooted"),
        PIDErrorWithRepairing(20, "There was a problem with the re-pairing process"),
        PIDErrorWithRepairingTestOtp(20, "There was a problem with the re-pairing test OTP process");

        private int resultCode;
        private String resultDescription;
        PIDErrorDomain(int resultCode, String resultDescription) {
            this.resultCode = resultCode;
            this.resultDescription = resultDescription;
        }
        public int getResultCode() {
            return this.resultCode;
        }
        public String getResultDescription() {
            return this.resultDescription;
        }
    }

    public enum PIDOneTimePasscodeStatus {
        PIDOneTimePasscodeOK,
        PIDOneTimePasscodeDeviceRooted,
        /**
         * Produced only by getRestrictiveOneTimePasscode, when root detection is active and the
         * device has no network.
         */
        PIDOneTimePasscodeCannotCheckRootDetectionAtOffline,
        PIDOneTimePasscodeUnsuccessful
    }

    /**
     * Defines the PingID server Data Center
     */
    public enum PIDDataCenterType {
        /**
         * These ids feed the switches in setRootDetection and
         * postIDPAuthenticationStepWithDataCenter, where Default and NA both map to US. toString
         * returns the id digits, for example "3" for EU.
         */
        PIDDataCenterTypeDefault(0),
        PIDDataCenterTypeNA(1),
        PIDDataCenterTypeAU(2),
        PIDDataCenterTypeEU(3);

        private int id;

        PIDDataCenterType(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        @Override
        public String toString() {
            return String.valueOf(this.id);
        }
    }
    /**
     * Defines the multi factor authentication options.
     */
    public enum PIDSupportedMfaType {
      /**
       * init logs the constant's name, while toString gives the id digits, for example "2" for
       * DisableRemoteNotifications. The four-argument init uses Automatic.
       */
      PIDSupportedMfaTypeAutomatic(0),
      PIDSupportedMfaTypeEnforceRemoteNotifications(1),
      PIDSupportedMfaTypeDisableRemoteNotifications(2);

      private int id;

      PIDSupportedMfaType(int id) {
        this.id = id;
      }

      public int getId() {
        return this.id;
      }

      @Override
      public String toString() {
        return String.valueOf(this.id);
      }
    }

    /**
     * Receives the string from convertPayloadToString: a Base64 payload before activation, or a
     * signed JWT after it.
     */
    public static interface PayloadCallback {
        public void onPayloadGenerated(String payload);
    }

    /**
     * The interface containing methods to be implemented in the caller class
     */
    public interface PingIdSdkEvents {

        /**
         * Indicates that a new pairing progress message is available
         * @param message - the message details
         */
        void onPairingProgress(String message);

        /**
         * This is an indication to notify the user that the pairing process is completed.
         *
         * @param pidActionStatus   the status of the pairing
         * @param pidErrorDomain    this object describes the error details in case of fail
         */
        void onPairingCompleted(PIDActionStatus pidActionStatus, PIDErrorDomain pidErrorDomain);


        /**
         * Indication that the device is no longer paired.
         */
        void didUntrustDevice();

        /**
         * The payload received from the server asks for the pairing options together with a passcode.
         *
         * @param availableTrustLevels the available trust levels
         * @param pairingAnswer the pairing answer passed to {@code setServerPayload}
         */
        void onPairingOptionsRequiredWithPasscode(List<String> availableTrustLevels, String pairingAnswer);

        /**
         * The payload received from the server contains at least one Trust Level.
         * @param availableTrustLevels List of available trust levels.
         * @param deviceDetails details of the device
         */
        void onPairingOptionsRequired(List<String> availableTrustLevels, DeviceDetails deviceDetails);

        /**
         * Indication to the Mobile App of the completion of an action
         *
         * @param status
         * @param actionType
         */
        void onAuthenticationCompleted(final PIDActionStatus status, final PIDActionType actionType, final PIDErrorDomain errorDomain);

        /**
         * In case of an unknown exception occurs inside the SDK.
         */
        void onError(Throwable t, String localizedMessage);

        void onIgnoreDeviceCompleted(PIDActionStatus pidActionStatus, PIDErrorDomain pidErrorDomain);

        /**
         * supportId is set only when the logs were sent; failures pass null.
         */
        void onLogsSentToServer(PIDActionStatus pidActionStatus, String supportId);

        /**
         * Called by the OTP-changed receiver with the new passcode, which may be an empty string.
         */
        void onOneTimePasscodeChanged(String oneTimePassword);

        void onAuthenticationRequired(Bundle params);

        /**
         * On success this receives a bundle and a null error; on failure it receives a null bundle
         * and an error domain.
         */
        void authenticationTokenStatus(Bundle params, PIDErrorDomain errorDomain);

        /**
         * Fired when a parsed server payload has status done.
         */
        void onServicePayloadReceivedWithStatusDone();

        /**
         * Used for warnings such as a missing location permission, a failed OTP generation or a
         * method that cannot be used.
         */
        void onGeneralMessage(String text);

        void onAuthenticationCancelled();

        /**
         * Receives a ConnectionResult code when Play Services is unusable on a device that is not
         * yet activated.
         */
        void onGooglePlayServicesStatusReceived(int errorCode);
    }

}
