/*
 * A responder task that runs on a Timer every second, starting in CANCELING_1 and stepping through
 * the cancel states. On each step it moves to the next state and cancels itself once that state is
 * no longer a canceling one. Its responses carry every answer from getDns().J(), or from an
 * incoming message's answers.
 */
package com.fenvoza;

import java.io.IOException;
import java.util.Timer;

public class Canceler extends ResponderTask {
    public Canceler(JmDNSImpl jmDNSImpl) {
        super(jmDNSImpl, 0);
        // The state is set before associate() so the task is linked to the same starting state it
        // reports.
        setState(CancelState.CANCELING_1);
        associate(CancelState.CANCELING_1);
    }

    @Override
    public Record createResponse() {
        return new Record(33792);
    }

    @Override
    public Record addAllRecords(Record response) throws IOException {
        for (DnsRecord record : getDns().J().answers(RecordType.CLASS_ANY, true, getTtl())) {
            response = addAnswer(response, null, record);
        }
        return response;
    }

    @Override
    public Record addRecordsFrom(DnsIncoming incoming, Record response) throws IOException {
        for (DnsRecord record : incoming.answers(RecordType.CLASS_ANY, true, getTtl(), getDns().J())) {
            response = addAnswer(response, null, record);
        }
        return response;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public void start(Timer timer) {
        // The first run happens at once, then every 1000 ms, until cancel() is called.
        timer.schedule(this, 0L, 1000L);
    }

    @Override
    public boolean cancel() {
        // The task is detached before the superclass cancel stops further scheduled runs.
        detach();
        return super.cancel();
    }

    @Override
    public void handleError(Throwable th) {
        getDns().X();
    }

    @Override
    public String describe() {
        StringBuilder builder = new StringBuilder("Canceler(");
        // A null DNS object gives an empty name, so describe() works even without one.
        String name = getDns() != null ? getDns().K() : "";
        return builder.append(name).append(")").toString();
    }

    @Override
    public void advanceState() {
        setState(getState().advance());
        // Leaving the canceling states ends the task, so it never runs past the last cancel state.
        if (!getState().isCanceling()) {
            cancel();
        }
    }

    @Override
    public String toString() {
        return super.toString() + " state: " + getState();
    }
}
