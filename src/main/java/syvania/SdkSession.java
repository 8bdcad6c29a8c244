/*
 * Process-wide singleton holding the SDK's runtime state: the application, event listener, client
 * and server payloads, credentials, activation code, session key and several flags. Persistent
 * data is stored through a lazily created PreferenceMgr, and most calls to it pass the stored
 * application, so setApplication must run before those calls. The class also acts as the
 * onboarding callback: each pairing result or error clears the client payload and then notifies
 * the event listener. Only some accessors are synchronized; the rest read and write plain fields
 * with no locking.
 */
package syvania;

import android.app.Application;
import android.util.Pair;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.PingID.PIDActionStatus;
import syvania.PingID.PIDErrorDomain;
import syvania.PingID.PIDSupportedMfaType;
import syvania.PingID.PingIdSdkEvents;
import syvania.internal.RegistrationIdChecker;
import syvania.onboard.OnboardingCallback;
import syvania.onboard.OnboardingResult;
import syvania.prefs.PreferenceMgr;

/**
 * This class represents the Sdk session.
 *
 */
public class SdkSession implements OnboardingCallback {
    private static final Logger logger = LoggerFactory.getLogger(SdkSession.class);
    private String activationCode = null;
    private Application application = null;
    private boolean busy = false;
    private Pair<String, String> credentials;
    private boolean enabled = true;
    /**
     * Interface for notifying SDK events.
     *
     * @see PingIdSdkEvents
     */
    private PingID.PingIdSdkEvents eventListener = null;
    private boolean ignoreInProgress = false;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static SdkSession instance = new SdkSession();
    private PreferenceMgr localStorage;
    private boolean mfaPending;
    private ClientPayload payload;
    private boolean pairingStarted;
    private String serverUrl = null;
    private ServerPayload serverPayload = null;
    /**
     * Static, but its synchronized accessors lock the single instance, so every reader and writer
     * shares one lock.
     */
    private static String sessionKey = "";

    public void notifyError(final Throwable t, final String msg) {
        // Calls the singleton's listener directly, so it throws a NullPointerException if
        // setEventListener has not been called.
        instance.eventListener.onError(t, msg);
    }

    public synchronized void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public synchronized void clearBusy(boolean b) {}

    public void storeSessionToken(String token) {
        // The previous token is read before it is overwritten. Registration is rechecked only on
        // an activated device whose earlier token was non-null and different: a stored "A"
        // replaced by "B" triggers a check, but the very first token does not.
        String previousToken = getInstance().getLocalStorage().getPushSenderId(instance.application);
        getInstance().getLocalStorage().setPushSenderId(instance.application, token);
        if (getInstance().getLocalStorage().isActivated(instance.application) && previousToken != null && !previousToken.equals(token)) {
            RegistrationIdChecker.checkRegistrationId(instance.application, getInstance());
        }
    }

    public synchronized void setSessionKey(String key) {
        sessionKey = key;
    }

    public static SdkSession getInstance() {
        return instance;
    }

    public File getCacheDirectory() {
        // Throws a NullPointerException if the application has not been set.
        return application.getCacheDir();
    }

    public String getActivationCode() {
        return activationCode;
    }

    public ClientPayload getPayload() {
        return payload;
    }

    /**
     * Reads the singleton's payload, which is the same value as getPayload when called on
     * getInstance().
     */
    public ClientPayload getCurrentPayload() {
        return instance.payload;
    }

    public String getPayloadRandom() {
        // The field is read once into a local, so the null check and the getRandom call see the
        // same object.
        ClientPayload clientPayload = payload;
        if (clientPayload == null) {
            return null;
        }
        return clientPayload.getRandom();
    }

    public PingID.PingIdSdkEvents getEventListener() {
        return eventListener;
    }

    public PreferenceMgr getLocalStorage() {
        // The lazy creation is not synchronized, so concurrent first calls can each create a
        // separate PreferenceMgr.
        if (localStorage == null) {
            localStorage = new PreferenceMgr();
        }
        return localStorage;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public ServerPayload getServerPayload() {
        return serverPayload;
    }

    public synchronized String getSessionKey() {
        return sessionKey;
    }

    public PIDSupportedMfaType getMfaType() {
        return getLocalStorage().getSupportedMfaType(application);
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    public boolean isPairingStarted() {
        return pairingStarted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isIgnoreInProgress() {
        return ignoreInProgress;
    }

    public boolean isMfaPending() {
        return mfaPending;
    }

    public boolean isPaired() {
        // The paired state comes from persistent storage, not from any field held in memory.
        return getInstance().getLocalStorage().isActivated(instance.application);
    }

    public boolean hasNoCredentials() {
        // True when the pair itself or either of its parts is null.
        return credentials == null || credentials.first == null || credentials.second == null;
    }

    public void onPairingError(final int statusCode, final String response, final PIDErrorDomain errorDomain) {
        logger.error("message=\"Error pairing device\", errorCode = \"" + statusCode + "\", errorResponse = \"" +
                        response + "\"");
        SdkSession instance = SdkSession.getInstance();
        // The client payload is discarded before the failure is reported to the listener.
        instance.payload = null;
        SdkSession.getInstance().getEventListener().onPairingCompleted(PIDActionStatus.FAILURE, errorDomain);
    }

    public void onPairingResult(final OnboardingResult onboardingResult) {
        SdkSession instance = SdkSession.getInstance();
        instance.payload = null;
        // Only RE_PARING_FINISHED_SUCCESSFULLY maps to RE_PAIR_SUCCESS; every other result is
        // reported as SUCCESS.
        if (onboardingResult.equals(OnboardingResult.RE_PARING_FINISHED_SUCCESSFULLY)) {
            SdkSession.getInstance().getEventListener().onPairingCompleted(PIDActionStatus.RE_PAIR_SUCCESS, null);
        } else {
            SdkSession.getInstance().getEventListener().onPairingCompleted(PIDActionStatus.SUCCESS, null);
        }
    }

    public void removeLocalData() {
        logger.warn("message=\"removePingIDSDKLocalData called\"");
        Application app = instance.application;
        // Clears persistent storage only; in-memory fields such as the payload, credentials and
        // flags keep their values.
        getInstance().getLocalStorage().clearAll(app);
    }

    // Returns true when no credentials are stored or the stored ones differ from the given pair.
    public boolean credentialsDiffer(final Pair<String, String> credentials) {
        // Comparison ignores case in both parts. A null part in the argument yields true, but a
        // null argument throws.
        if (this.hasNoCredentials() || (
                        !(this.credentials.first.equalsIgnoreCase(credentials.first) && this.credentials.second
                                        .equalsIgnoreCase(credentials.second)))) {
            return true;
        }
        return false;
    }

    public synchronized void setCredentials(final Pair<String, String> credentialsPair) {
        // The write is synchronized, but hasNoCredentials, credentialsDiffer and getCredentials
        // read the field without locking.
        this.credentials = credentialsPair;
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public void setEventListener(final PingIdSdkEvents pingIdSdkEvents) {
        this.eventListener = pingIdSdkEvents;
    }


    public void setIgnoreInProgress(boolean inProgress) {
        this.ignoreInProgress = inProgress;
    }

    public void setMfaPending(boolean pending) {
        this.mfaPending = pending;
    }

    public void setPayload(ClientPayload clientPayload) {
        this.payload = clientPayload;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setServerUrl(String url) {
        this.serverUrl = url;
    }

    public void setServerPayload(ServerPayload payload) {
        this.serverPayload = payload;
    }

    public void setPairingStarted(boolean pairingStarted) {
        this.pairingStarted = pairingStarted;
    }

    public void setMfaType(PIDSupportedMfaType pidSupportedMfaType) {
        // Unlike the other setters, this one persists its value through local storage rather than
        // keeping it in a field.
        getLocalStorage().setSupportedMfaType(instance.application, pidSupportedMfaType);
    }

	public Pair<String, String> getCredentials() {
		return credentials;
	}
}
