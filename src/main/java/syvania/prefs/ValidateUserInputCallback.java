/*
 * Turns the server's reply to a user-input validation request into local-state changes and a
 * listener notification. handleResponse switches on the response status. On success it applies
 * posture analysis, clears the app-disabled flag and stores the OTP counter. It then reports
 * success, reports a settled token status, or starts a TokenPoller. Rooted, timeout, deactivated,
 * disabled and other error statuses each update storage and then report a failure or an untrusted
 * device. Every non-zero status also zeroes the SafetyNet expiration time. Network failures are
 * reported as a network error.
 */
package syvania.prefs;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.PingID.PIDActionStatus;
import syvania.PingID.PIDActionType;
import syvania.PingID.PIDErrorDomain;
import syvania.SdkSession;
import syvania.beans.BaseResponse;
import syvania.beans.PostureAnalysis;
import syvania.beans.ServerInitiatedRequestResponse;
import syvania.communication.ResponseCallback;
import syvania.communication.TokenPoller;
import syvania.internal.DeviceFingerprints;
import syvania.onboard.OnboardUtil;
import syvania.safetynet.PostureUtils;

public class ValidateUserInputCallback extends ResponseCallback {

    private final Logger logger = LoggerFactory.getLogger(ValidateUserInputCallback.class);

    /**
     * Action passed back in every onAuthenticationCompleted call made by this callback.
     */
    private PIDActionType actionType;
    /**
     * Used only in log messages.
     */
    private String sessionId;

    /**
     * Same context the base class holds; used for posture analysis and for storing the OTP
     * counter.
     */
    private Context context;
    public ValidateUserInputCallback(Context context, String sessionId, PIDActionType actionType) {
        super(context);
        this.sessionId = sessionId;
        this.context = context;
        this.actionType = actionType;
    }

    @Override
    protected void handleResponse(BaseResponse response) {
        ServerInitiatedRequestResponse data = (ServerInitiatedRequestResponse) response;
        try {
            // Statuses not listed, including positive ones, fall to default and are reported as an
            // internal error.
            switch (data.getResponseStatus()) {
                case -45:
                    logger.info(String.format("flow=\"VALIDATE_USER_INPUT\", result=\"failure\", authentication_token=\"%s\", message=\"Device is rooted\",status=\"%s\"",
                            sessionId, data.getResponseStatus()));
                    SdkSession.getInstance().getLocalStorage().setRooted(getContext(), true);
                    SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PIDActionStatus.FAILURE, actionType, PIDErrorDomain.PIDInternalError);
                    break;
                case 0:
                    PostureAnalysis postureAnalysis = data.getPostureAnalysis();
                    // Posture analysis is optional in a successful reply; when it is absent,
                    // nothing is applied.
                    if (postureAnalysis != null) {
                        PostureUtils.applyPostureAnalysis(context, postureAnalysis);
                    }
                    logger.info(String.format("flow=\"VALIDATE_USER_INPUT\", result=\"success\",  auth_session_id=\"%s\", message=\"RESPONSE_STATUS_OK finish\"", sessionId));
                    // Any successful reply clears the disabled flag that a -27 reply sets.
                    if (SdkSession.getInstance().getLocalStorage().isAppDisabled(getContext())) {
                        SdkSession.getInstance().getLocalStorage().setAppDisabled(getContext(), false);
                    }
                    String otpCounter = data.getOtpCounter();
                    // Blank counters are ignored: "  " trims to length 0 and is skipped, while
                    // "17" is saved.
                    if (otpCounter != null && otpCounter.trim().length() > 0) {
                        DeviceFingerprints.saveOtpCounter(context, otpCounter);
                    }
                    // The token path needs both the token status and the hosting-app data. If
                    // either is null, the action is reported as a plain success.
                    if (data.getAuthTokenStatus() != null && data.getHostingAppData() != null) {
                        // The status is lower-cased for matching. Claimed forms and "denied" are
                        // reported at once with the hosting-app bundle. Any other status,
                        // including "canceled" and "pending_user_approval", starts polling
                        // instead. onAuthenticationCompleted is never called on this path.
                        switch (data.getAuthTokenStatus().toLowerCase()) {
                            case "claimed":
                            case "claimed_and_pushless":
                            case "claimed_and_push_failed":
                            case "denied":
                                SdkSession.getInstance().getEventListener().authenticationTokenStatus(data.getHostingAppData().toBundle(), null);
                                break;
                            default:
                                // Polls under the current activation code, so the poller stops on
                                // its own once that code changes; its first request goes out 10 s
                                // later.
                                new TokenPoller(SdkSession.getInstance().getActivationCode()).startPolling();
                                break;
                        }
                    } else {
                        SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PIDActionStatus.SUCCESS, actionType, null);
                    }
                    break;
                // Same disabled-flag and OTP-counter handling as success, but reported as a
                // timeout failure.
                case -2:
                    logger.info(String.format("flow=\"VALIDATE_USER_INPUT\", result=\"success\",  auth_session_id=\"%s\", message=\"RESPONSE_ERR_TIMEOUT finish\"", sessionId));

                    if (SdkSession.getInstance().getLocalStorage().isAppDisabled(getContext())) {
                        SdkSession.getInstance().getLocalStorage().setAppDisabled(getContext(), false);
                    }
                    String timeoutOtpCounter = data.getOtpCounter();
                    if (timeoutOtpCounter != null && timeoutOtpCounter.trim().length() > 0) {
                        DeviceFingerprints.saveOtpCounter(context, timeoutOtpCounter);
                    }
                    SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PIDActionStatus.FAILURE, actionType, PIDErrorDomain.PIDErrorTimeout);
                    break;
                case -21:
                    logger.info(String.format("flow=\"VALIDATE_USER_INPUT\", result=\"failure\",  auth_session_id=\"%s\", message=\"RESPONSE_ERR_DEVICE_DEACTIVATED\",status=\"%s\"", sessionId, data.getResponseStatus()));
                    // Device data is wiped first, then the listener is told the device is
                    // untrusted; no onAuthenticationCompleted call follows.
                    SdkSession.getInstance().removeLocalData();
                    SdkSession.getInstance().getEventListener().didUntrustDevice();
                    break;
                case -27:
                    logger.info(String.format("flow=\"VALIDATE_USER_INPUT\", result=\"failure\",  auth_session_id=\"%s\", message=\"RESPONSE_ERR_APPLICATION_DISABLED\",status=\"%s\"", sessionId, data.getResponseStatus()));
                    // Stores the disabled flag that the next 0 or -2 reply clears.
                    SdkSession.getInstance().getLocalStorage().setAppDisabled(getContext(), true);
                    SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PIDActionStatus.FAILURE, actionType, PIDErrorDomain.PIDErrorAppDisabled);
                    break;
                default:
                    // formatErrorMessage combines errorId into the logged message.
                    logger.error(OnboardUtil.formatErrorMessage(data.getErrorId(),
                            String.format("flow=\"VALIDATE_USER_INPUT\",  auth_session_id=\"%s\",  result=\"failure\", message=\"Error from server\",  errorDescription=\"%s\"", sessionId, data.getErrorDescription())));
                    SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PIDActionStatus.FAILURE, actionType, PIDErrorDomain.PIDInternalError);
                    break;
            }
            // Runs after the switch, so every non-zero status, such as -2 or -27, sets the
            // SafetyNet expiration time to 0. It is skipped when the switch throws.
            if (data.getResponseStatus() != 0){
                SdkSession.getInstance().getLocalStorage().setSafetyNetExpirationTime(getContext(), 0l);
            }
        } catch (Throwable e) {
            // Any Throwable from the switch, including from startPolling or the listener, is
            // logged and passed to notifyError. A completion call is made only if it happened
            // before the throw.
            logger.error("flow=\"VALIDATE_USER_INPUT\",result=\"failed\",eMsg=\"Error in ValidateUserInputCallback_handleSuccess : %s\",exceptionType=\"Throwable\"", e);
            SdkSession.getInstance().notifyError(e, "Error in authentication");
        }
    }

    @Override
    public void onStatusError(int statusCode) {
        logger.error(String.format("flow=\"VALIDATE_USER_INPUT\", auth_session_id=\"%s\" , result=\"failed\", message=\"Sending request failed\"", sessionId));
        // The HTTP status code is not logged; any status error is reported to the listener as a
        // network failure.
        SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PIDActionStatus.FAILURE, actionType, PIDErrorDomain.PIDNetworkError);
    }

    @Override
    public void onRequestError(Throwable error) {
        logger.error(String.format("flow=\"VALIDATE_USER_INPUT\", auth_session_id=\"%s\" , result=\"failed\", message=\"Sending request failed\", eMsg=\"%s\"", sessionId, error.getMessage()), error);
        // Transport failures are reported the same way as status errors.
        SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PIDActionStatus.FAILURE, actionType, PIDErrorDomain.PIDNetworkError);
    }
}
