/*
 * Polls the server for the status of one authentication session and reports a settled status to
 * the event listener. startPolling builds one request and one client, waits 10 s on the main
 * thread, and sends the first query. Each TokenPollCallback then either posts a PollRetryRunnable
 * 2 s later for an unsettled status or stops. Every send, first or retry, increments the shared
 * pollCount, so one poller sends at most 105 requests. Each step stops once the session's
 * activation code no longer matches sessionId, and a reported status is saved as the session
 * credentials.
 */
package syvania.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.SdkSession;
import syvania.beans.BaseResponse;
import syvania.beans.GetAuthenticationTokenInfoRequest;
import syvania.beans.GetAuthenticationTokenInfoResponse;

public class TokenPoller {

    private final static Logger logger = LoggerFactory.getLogger(TokenPoller.class);

    /**
     * Counts the requests this poller sends, from startPolling and from every retry; both paths
     * stop sending once it reaches 105.
     */
    int pollCount = 0;
    /**
     * Activation code of the session being polled; polling continues only while SdkSession's
     * activation code still equals it, ignoring case.
     */
    private final String sessionId;

    public TokenPoller(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Schedules the first query but does not send it: the query runs 10 s later on the main
     * looper. Ping checking is turned off on the shared client before any request goes out.
     */
    public void startPolling() throws RequestException {
        final CommunicationManager communicationManager = new CommunicationManager(SdkSession.getInstance().getApplication());
        final GetAuthenticationTokenInfoRequest request = new GetAuthenticationTokenInfoRequest();
        request.setSessionId(sessionId);
        communicationManager.setPingCheckEnabled(false);

        // Worst case, with every reply unsettled: 10 s + 104 × 2 s = 218 s of delays before the
        // 105th request, not counting request time.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A newer session has replaced this one before the first poll, so nothing is sent.
                if (!SdkSession.getInstance().getActivationCode().equalsIgnoreCase(sessionId)) {
                    logger.info(String.format("flow=\"GET_AUTHENTICATION_TOKEN_INFO\", auth_session_id=\"%s\", message=\"Polling session is outdated, cancel polling\"", sessionId));
                    return;
                }
                // hasNoCredentials is tested first, so getCredentials is read only when
                // credentials exist. If they already record this activation code as claimed in any
                // of its three forms, the first poll is skipped.
                if (!SdkSession.getInstance().hasNoCredentials() && SdkSession.getInstance().getCredentials().first.equalsIgnoreCase(SdkSession.getInstance().getActivationCode())
                        && (SdkSession.getInstance().getCredentials().second.equalsIgnoreCase("claimed")
                        || SdkSession.getInstance().getCredentials().second.equalsIgnoreCase("claimed_and_pushless")
                        || SdkSession.getInstance().getCredentials().second.equalsIgnoreCase("claimed_and_push_failed"))) {
                    logger.info(String.format("flow=\"GET_AUTHENTICATION_TOKEN_INFO\", auth_session_id=\"%s\", message=\"Token already claimed, polling cancelled\"", sessionId));
                    return;
                }
                logger.info(String.format("flow=\"GET_AUTHENTICATION_TOKEN_INFO\", auth_session_id=\"%s\", message=\"Start polling server\"", sessionId));

                if (pollCount < 105) {
                    pollCount++;
                    communicationManager.enqueueRequest(SdkSession.getInstance().getApplication(), false, false,
                            request, new TokenInfoType(), new TokenPollCallback(SdkSession.getInstance().getApplication(), communicationManager, request));
                }
            }
        }, 10000);
    }

    /**
     * Handles one poll reply and decides whether to poll again. The class extends the raw
     * ResponseCallback type, so handleResponse receives a BaseResponse and casts it. Each retry
     * builds a new instance bound to the same outer poller, client and request.
     */
    class TokenPollCallback extends ResponseCallback {

        /**
         * Exposes the outer poller so PollRetryRunnable can read and increment its pollCount.
         */
        final TokenPoller tokenPoller = TokenPoller.this;
        CommunicationManager tokenClient;
        GetAuthenticationTokenInfoRequest request;

        public TokenPollCallback(Context context, CommunicationManager tokenClient, GetAuthenticationTokenInfoRequest request) {
            super(context);
            this.tokenClient = tokenClient;
            this.request = request;
        }

        @Override
        protected void handleResponse(BaseResponse response) {
            GetAuthenticationTokenInfoResponse data = (GetAuthenticationTokenInfoResponse) response;
            // Checked again on every reply, because the activation code may change while a request
            // is in flight; a stale reply ends polling.
            if (!SdkSession.getInstance().getActivationCode().equalsIgnoreCase(sessionId)) {
                logger.info(String.format("flow=\"GET_AUTHENTICATION_TOKEN_INFO\", auth_session_id=\"%s\", message=\"Polling session is outdated, cancel polling\"", sessionId));
                return;
            }
            // A non-zero server status ends polling with only a warning; no retry is scheduled.
            if (data.getResponseStatus() != 0) {
                logger.warn(String.format("flow=\"GET_AUTHENTICATION_TOKEN_INFO\", auth_session_id=\"%s\", message=\"Polling finished with error\", eMsg=\"%s\"", sessionId, data.getErrorDescription()));
            } else {
                // Two unsettled statuses trigger another poll and six settled ones may be
                // reported. Any other status does nothing, and polling ends.
                if (data.getAuthTokenStatus().equalsIgnoreCase("web_user_selection") || data.getAuthTokenStatus().equalsIgnoreCase("pending_push_verification")) {
                    // Status is not final yet, poll again shortly
                    new Handler(Looper.getMainLooper()).postDelayed(new PollRetryRunnable(this), 2000);
                } else if (data.getAuthTokenStatus().equalsIgnoreCase("claimed")
                        || data.getAuthTokenStatus().equalsIgnoreCase("claimed_and_push_failed")
                        || data.getAuthTokenStatus().equalsIgnoreCase("claimed_and_pushless")
                        || data.getAuthTokenStatus().equalsIgnoreCase("denied")
                        || data.getAuthTokenStatus().equalsIgnoreCase("canceled")
                        || data.getAuthTokenStatus().equalsIgnoreCase("pending_user_approval")) {
                    // Skips reporting when the stored credentials already hold this activation
                    // code with a settled status, such as (code, "denied") from an earlier reply.
                    // Polling ends here either way, since no retry is scheduled.
                    if (SdkSession.getInstance().getCredentials().first.equalsIgnoreCase(SdkSession.getInstance().getActivationCode())
                            && (SdkSession.getInstance().getCredentials().second.equalsIgnoreCase("claimed")
                            || SdkSession.getInstance().getCredentials().second.equalsIgnoreCase("claimed_and_pushless")
                            || SdkSession.getInstance().getCredentials().second.equalsIgnoreCase("claimed_and_push_failed")
                            || SdkSession.getInstance().getCredentials().second.equalsIgnoreCase("denied")
                            || SdkSession.getInstance().getCredentials().second.equalsIgnoreCase("canceled")
                            || SdkSession.getInstance().getCredentials().second.equalsIgnoreCase("pending_user_approval"))) {
                        logger.info(String.format("flow=\"GET_AUTHENTICATION_TOKEN_INFO\", auth_session_id=\"%s\", authentication_token_status=\"%s\", message=\"Polling succeeded, token already claimed\"", sessionId, data.getAuthTokenStatus()));
                    } else if (SdkSession.getInstance().credentialsDiffer(new Pair<>(SdkSession.getInstance().getActivationCode(), data.getAuthTokenStatus()))) {
                            // Reached only when credentialsDiffer accepts the new (activation
                            // code, status) pair. The listener gets the hosting-app data bundle,
                            // and then the pair is stored as the session credentials, which the
                            // checks above and in startPolling read.
                            SdkSession.getInstance().getEventListener().authenticationTokenStatus(data.getHostingAppData().toBundle(), null);
                            logger.info(String.format("flow=\"GET_AUTHENTICATION_TOKEN_INFO\", auth_session_id=\"%s\", authentication_token_status=\"%s\", message=\"Polling succeeded\"", sessionId, data.getAuthTokenStatus()));
                            SdkSession.getInstance().setCredentials(new Pair<>(SdkSession.getInstance().getActivationCode(), data.getAuthTokenStatus()));
                    }
                }
            }
        }

        @Override
        public void onStatusError(int statusCode) {
            // Status and transport errors only log. No retry is scheduled, so polling stops at the
            // first failed request.
            logger.error(String.format("flow=\"GET_AUTHENTICATION_TOKEN_INFO\", auth_session_id=\"%s\", result=\"failed\", statusCode=%d, message=\"Sending request fail\"", sessionId, statusCode));

        }

        @Override
        public void onRequestError(Throwable error) {
            logger.error(String.format("flow=\"GET_AUTHENTICATION_TOKEN_INFO\", authentication_token=\"%s\", result=\"failed\", eMsg=\"%s\", message=\"Sending request fail\"", sessionId, error.getMessage()), error);

        }

    }

}
