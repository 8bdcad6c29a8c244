/*
 * One-shot timer task: when it fires, it calls TaskOwner.setRunning with false on its stored
 * owner.
 */
package com.fenvoza;

import java.util.TimerTask;

public class TimedStopTask extends TimerTask {

    public final TaskOwner stopper;

    public TimedStopTask(TaskOwner stopper) {
        this.stopper = stopper;
    }

    @Override
    public void run() {
        TaskOwner.setRunning(this.stopper, false);
    }
}
