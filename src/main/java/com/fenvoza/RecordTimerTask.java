package com.fenvoza;

import java.io.IOException;
import java.util.TimerTask;

/**
 * Timer task bound to a record store, with helpers that retry a failed
 * record write once with a fresh record.
 */
public abstract class RecordTimerTask extends TimerTask {

    /** Store that receives records whose write failed. */
    public final MdnsSocket recordStore;

    /**
     * Create a new timer task.
     * @param recordStore the {@link MdnsSocket} this task works on
     */
    public RecordTimerTask(MdnsSocket recordStore) {
        this.recordStore = recordStore;
    }

    /**
     * Writes the record. If an IOException occurs, the record is flagged
     * with 0x200 and handed to the record store, and a new record with the
     * same flags, uniqueness and type is written instead.
     * @param r       the current record. If rewritten, a new
     *                Record will replace this record and be
     *                returned.
     * @param packet  the message to write to
     * @param section the options for the write
     * @return the original or replacement Record
     * @throws IOException if the second write fails too
     */
    public Record writeWithRetry(Record r, DnsMessage packet,
                                 RecordOptions section)
            throws IOException {
        try {
            // The first write may fail partway, which is why the fallback writes a fresh record
            // rather than retrying this one.
            r.writeTo(packet, section);
        } catch (IOException e) {
            // Captured before setFlags, so the replacement gets the flags without 0x200.
            int flags = r.getFlags();
            boolean unique = r.isUnique();
            int type = r.getType();

            int ttl = r.getTtl();
            // The failed record is marked with 0x200 before it goes to the store; the ttl is read
            // and set back unchanged around this change.
            r.setFlags(flags | 0x200);
            r.setTtl(ttl);
            // The failed record stays with the store; only the replacement is returned to the
            // caller.
            recordStore.addRecord(r);

            // Copy select attributes to new record
            r = new Record(flags, unique, type);
            // A second IOException is not caught and propagates to the caller.
            r.writeTo(packet, section);
        }

        return r;
    }

    /**
     * Writes the record. If an IOException occurs, the record is flagged
     * with 0x200 and handed to the record store, and a new record with the
     * same flags, uniqueness and type is written instead.
     * @param r       the current record. If rewritten, a new
     *                Record will replace this record.
     * @param packet  the payload to write to
     * @return the original or replacement Record
     * @throws IOException if the second write fails too
     */
    public Record writeWithRetry(Record r, RecordPayload packet) throws IOException {
        try {
            // Same retry scheme as the packet-and-options overload: flag the failed record with
            // 0x200, store it, write one fresh copy.
            r.writeTo(packet);
        } catch (IOException e) {
            int flags = r.getFlags();
            boolean unique = r.isUnique();
            int type = r.getType();

            int ttl = r.getTtl();
            r.setFlags(flags | 0x200);
            r.setTtl(ttl);
            recordStore.addRecord(r);

            // Copy select attributes to new record
            r = new Record(flags, unique, type);
            r.writeTo(packet);
        }

        return r;
    }

    /**
     * Writes the record. If an IOException occurs, the record is flagged
     * with 0x200 and handed to the record store, and a new record with the
     * same flags, uniqueness and type is written instead.
     * @param r       the current record. If rewritten, a new
     *                Record will replace this record and be
     *                returned.
     * @param section the options for the write
     * @return original or replacement Record
     * @throws IOException if the second write fails too
     */
    public Record writeWithRetry(Record r, RecordOptions section) throws IOException {
        try {
            // Same retry scheme as the other overloads, writing only to the options.
            r.writeTo(section);
        } catch (IOException e) {
            int flags = r.getFlags();
            boolean unique = r.isUnique();
            int type = r.getType();

            int ttl = r.getTtl();
            r.setFlags(flags | 0x200);
            r.setTtl(ttl);
            recordStore.addRecord(r);

            // Copy select attributes to new record
            r = new Record(flags, unique, type);
            // Only one retry; a failure here is thrown to the caller.
            r.writeTo(section);
        }

        return r;
    }

    /**
     * Writes the record with an extra time value. If an IOException occurs,
     * the record is flagged with 0x200 and handed to the record store, and a
     * new record with the same flags, uniqueness and type is written instead.
     * @param r       the current record. If rewritten, a new
     *                Record will replace this record and be
     *                returned.
     * @param section the options for the write
     * @param time    the time value passed to the write
     * @return original or replacement Record
     * @throws IOException if the second write fails too
     */
    public Record writeWithRetry(Record r, RecordOptions section, long time) throws IOException {
        try {
            // Same retry scheme, with the time value passed unchanged to both writes.
            r.writeTo(section, time);
        } catch (IOException e) {
            int flags = r.getFlags();
            boolean unique = r.isUnique();
            int type = r.getType();

            int ttl = r.getTtl();
            r.setFlags(flags | 0x200);
            r.setTtl(ttl);
            recordStore.addRecord(r);

            // Copy select attributes to new record
            r = new Record(flags, unique, type);
            // The replacement gets the same time value as the failed attempt.
            r.writeTo(section, time);
        }

        return r;
    }

    /**
     * Returns the MdnsSocket associated with this RecordTimerTask
     * @return the current MdnsSocket
     */
    public MdnsSocket getRecordStore() {
        return this.recordStore;
    }

    /**
     * Get a description of this TimerTask.
     * @return A descriptive string
     */
    public abstract String describe();

    @Override
    public String toString() {
        // Printing the task shows the subclass's description.
        return describe();
    }
}
