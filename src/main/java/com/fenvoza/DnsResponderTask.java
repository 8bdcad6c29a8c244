/*
 * Runs a repeating timer task that, on each tick, builds an outgoing record through the store.
 * Questions come from the subclass, and answers are added only once the store is announced. A
 * non-empty record is then sent through the shared record store. Scheduling is skipped, and ticks
 * cancel the task, when the store is closing or closed.
 */
package com.fenvoza;

import java.io.IOException;
import java.util.Timer;

public abstract class DnsResponderTask extends RecordTimerTask {
    /**
     * Ticks handled so far; toString reports it.
     */
    public int count = 0;

    public DnsResponderTask(MdnsSocket recordStore) {
        super(recordStore);
    }

    public void scheduleOn(Timer timer) {
        if (getRecordStore().isClosing() || getRecordStore().isClosed()) {
            return;
        }
        // Runs first after 225 ms and then every 225 ms until run cancels the task.
        timer.schedule(this, 225L, 225L);
    }

    @Override
    public void run() {
        try {
            // count++ compares the old value, so sends happen on ticks where count is 0, 1 and 2,
            // and the fourth tick sees 3 and cancels. A closing or closed store short-circuits
            // before count is incremented.
            if (getRecordStore().isClosing() || getRecordStore().isClosed() || count++ >= 3) {
                cancel();
            } else {
                Record out = new Record(0);
                out = addQuestions(out);
                if (getRecordStore().isAnnounced()) {
                    out = addAnswers(out);
                }
                // Nothing is sent when the subclass added neither questions nor answers.
                if (!out.isEmpty()) {
                    getRecordStore().send(out);
                }
            }
        } catch (Throwable err) {
            // Every failure, errors included, goes to the store's recover. Nothing propagates,
            // because an uncaught throw would end the Timer's thread.
            getRecordStore().recover();
        }
    }

    public abstract Record addQuestions(Record out) throws IOException;

    public abstract Record addAnswers(Record out) throws IOException;

    @Override
    public String toString() {
        return super.toString() + " count: " + count;
    }
}
