package syvania.prefs;

import android.content.Context;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.DeviceDetails;
import syvania.PingID.PIDActionStatus;
import syvania.PingID.PIDErrorDomain;
import syvania.SdkSession;
import syvania.beans.GetSessionInfoResponse;
import syvania.communication.ResponseCallback;
import syvania.internal.DeviceFingerprints;
import syvania.safetynet.PostureUtils;

/**
 * Handles the server's answer to the session info request that an authentication push starts.
 * A session that asks pairing questions goes to the app as pairing options; any other asks the
 * app for the user's decision, with the push data and the hosting app's data.
 */
public class SessionInfoCallback extends ResponseCallback<GetSessionInfoResponse> {

    private final Logger logger = LoggerFactory.getLogger(SessionInfoCallback.class);

    private final String authSessionId;
    private final boolean isSilentPush;
    private final Bundle extras;

    public SessionInfoCallback(Context context, String authSessionId, boolean isSilentPush, Bundle extras) {
        super(context);
        this.authSessionId = authSessionId;
        this.isSilentPush = isSilentPush;
        this.extras = extras;
    }

    @Override
    protected void handleResponse(GetSessionInfoResponse response) {
        try {
            // 0 is success and -21 is a deactivated device. Any other status goes to the app as a
            // server-response failure.
            switch (response.getResponseStatus()) {
                case 0:
                    // Posture analysis is applied first, and only when the response carries it.
                    if (response.getPostureAnalysis() != null) {
                        PostureUtils.applyPostureAnalysis(getContext(), response.getPostureAnalysis());
                    }
                    String otpCounter = response.getOtpCounter();
                    // A missing or blank counter leaves the stored one unchanged. A non-numeric
                    // one throws into the catch below, before the app is told anything.
                    if (otpCounter != null && otpCounter.trim().length() > 0) {
                        DeviceFingerprints.saveOtpCounter(getContext(), otpCounter);
                    }
                    logger.info(String.format("flow=\"GET_SESSION_INFO\", auth_session_id=\"%s\", result=\"success\", silent_push=%b", authSessionId, isSilentPush));
                    // A non-empty trust-level list means pairing options; onAuthenticationRequired
                    // is then not called.
                    if (response.getPairingAvailableTrustLevel() != null && !response.getPairingAvailableTrustLevel().isEmpty()) {
                        // Only the device name is passed on. It is null when the response has no
                        // device details.
                        DeviceDetails deviceDetails = response.getDeviceDetails() == null ? null : new DeviceDetails(response.getDeviceDetails().getName());
                        SdkSession.getInstance().getEventListener().onPairingOptionsRequired(response.getPairingAvailableTrustLevel(), deviceDetails);
                    } else {
                        // A copy, so the push extras stay unchanged. Hosting app data and
                        // client_context are added to it and overwrite extras keys of the same
                        // name.
                        Bundle params = new Bundle(extras);
                        if (response.getHostingAppData() != null) {
                            params.putAll(response.getHostingAppData().toBundle());
                        }
                        if (response.getClientContextParams() != null) {
                            params.putString("client_context", response.getClientContextParams());
                        }
                        SdkSession.getInstance().getEventListener().onAuthenticationRequired(params);
                    }
                    break;
                case -21:
                    logger.info(String.format("flow=\"GET_SESSION_INFO\", auth_session_id=\"%s\", result=\"failure\", message=\"RESPONSE_ERR_DEVICE_DEACTIVATED\"", authSessionId));
                    // Local data is removed before the listener is told.
                    SdkSession.getInstance().removeLocalData();
                    SdkSession.getInstance().getEventListener().didUntrustDevice();
                    break;
                default:
                    logger.error(String.format("flow=\"GET_SESSION_INFO\", auth_session_id=\"%s\", result=\"failure\", status=%d, errorDescription=\"%s\"", authSessionId, response.getResponseStatus(), response.getErrorDescription()));
                    SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PIDActionStatus.FAILURE, null, PIDErrorDomain.PIDErrorServerResponse);
                    break;
            }
        } catch (Throwable t) {
            logger.error("flow=\"GET_SESSION_INFO\", result=\"failed\"", t);
            SdkSession.getInstance().notifyError(t, "Error in session info");
        }
    }

    @Override
    public void onStatusError(int statusCode) {
        logger.error(String.format("flow=\"GET_SESSION_INFO\", auth_session_id=\"%s\", result=\"failed\", statusCode=%d", authSessionId, statusCode));
        // An error status code or failed request reports PIDNetworkError. A parsed response with a
        // bad status reports PIDErrorServerResponse instead.
        SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PIDActionStatus.FAILURE, null, PIDErrorDomain.PIDNetworkError);
    }

    @Override
    public void onRequestError(Throwable error) {
        logger.error(String.format("flow=\"GET_SESSION_INFO\", auth_session_id=\"%s\", result=\"failed\"", authSessionId), error);
        SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PIDActionStatus.FAILURE, null, PIDErrorDomain.PIDNetworkError);
    }
}
