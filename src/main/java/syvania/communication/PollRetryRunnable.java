/*
 * Retries one token-info poll for an earlier TokenPollCallback, reusing its client and request.
 */
package syvania.communication;

import syvania.SdkSession;

class PollRetryRunnable implements Runnable {
    final TokenPoller.TokenPollCallback owner;

    PollRetryRunnable(TokenPoller.TokenPollCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TokenPoller tokenPoller = owner.tokenPoller;
        // Shares the poller's counter with startPolling, capping all its polls at 105; the new
        // callback binds to the same poller, so the count stays shared.
        if (tokenPoller.pollCount < 105) {
            tokenPoller.pollCount++;
            owner.tokenClient.enqueueRequest(SdkSession.getInstance().getApplication(), false, false, owner.request, new TokenInfoType(), tokenPoller.new TokenPollCallback(SdkSession.getInstance().getApplication(), owner.tokenClient, owner.request));
        }
    }
}
