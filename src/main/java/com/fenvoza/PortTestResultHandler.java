package com.fenvoza;

import java.util.Timer;

/**
 * Reports one TCP port's outcome and has the next port checked shortly after.
 */
public class PortTestResultHandler implements PortTester.PortTestListener {
    public final PortOpenCallback openCallback;

    public PortTestResultHandler(PortOpenCallback openCallback) {
        this.openCallback = openCallback;
    }

    @Override
    public void onTestResult(boolean success) {
        TcpPortCheckTask task = openCallback.portChecker;
        if (!task.isFinished()) {
            task.getLogger().reportTcpPortCheckResult(new TcpPortCheckTask.PortCheckResult(openCallback.port, openCallback.canOpen, success));
        }
        new Timer().schedule(new ScanPollTask(this), 100);
    }
}
