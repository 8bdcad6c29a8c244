package com.fenvoza;

import java.util.Timer;

/**
 * Periodic task that calls the record store's reaping method.
 */
public class RecordReaper extends RecordTimerTask {

    /**
     * Create a new timer task.
     *
     * @param recordStore the {@link MdnsSocket} this task works on
     */
    public RecordReaper(MdnsSocket recordStore) {
        super(recordStore);
    }

    /**
     * Schedule this RecordReaper unless the record store is canceled or closed
     *
     * @param t the timer to schedule the RecordReaper on
     */
    public void scheduleReaper(Timer t) {
        // Runs first after 10 s, then every 10 s; a TimerTask can be scheduled only once.
        if (!getRecordStore().isCanceled() && !getRecordStore().isClosed())
            t.schedule(this, 10000, 10000);//every 10s.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String describe() {
        // Falls back to an empty name when there is no store.
        return "RecordReaper("
                + (getRecordStore() != null ? getRecordStore().getName()
                : "") + ")";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // Checked again on each run, since the store may close after scheduling; the task itself
        // is not cancelled.
        if (!getRecordStore().isCanceled() && !getRecordStore().isClosed()) {
            getRecordStore().reapRecords();
        }
    }
}
