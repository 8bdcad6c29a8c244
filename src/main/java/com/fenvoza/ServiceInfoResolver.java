/*
 * Resolves one incoming service entry by asking, on each timed tick of the base task, for its SRV
 * and TXT records. When a server name is known, it also asks for the A and AAAA addresses. At
 * construction it binds the entry to the record store and registers it as a listener for any-type
 * questions on its qualified name. Answers come from the store's cache. Questions and answers are
 * both added only while the entry is unresolved. cancel removes the listener unless the entry is
 * persistent.
 */
package com.fenvoza;

import java.io.IOException;
import java.util.Collection;

public class ServiceInfoResolver extends DnsResponderTask {
    public final DnsIncoming incoming;

    public ServiceInfoResolver(MdnsSocket networkManager, DnsIncoming originalMessage) {
        super(networkManager);
        this.incoming = originalMessage;
        // The entry is bound to the store before it is registered as that store's listener.
        originalMessage.setOwner(getRecordStore());
        getRecordStore().addListener(
                originalMessage,
                DnsQuestion.newQuestion(originalMessage.getQualifiedName(), EntryType.TYPE_ANY, RecordType.CLASS_IN, false));
    }

    @Override
    public Record addAnswers(Record out) throws IOException {
        // Once the entry is resolved, out is returned unchanged.
        if (!incoming.isResolved()) {
            // One timestamp is shared by every answer added in this pass.
            long now = System.currentTimeMillis();

            DnsRecord srv = (DnsRecord) getRecordStore().getCache().getEntry(incoming.getQualifiedName(), EntryType.TYPE_SRV, RecordType.CLASS_IN);
            out = addAnswer(out, srv, now);

            DnsRecord txt = (DnsRecord) getRecordStore().getCache().getEntry(incoming.getQualifiedName(), EntryType.TYPE_TXT, RecordType.CLASS_IN);
            out = addAnswer(out, txt, now);

            // An empty server name skips the address lookups, leaving only SRV and TXT.
            if (incoming.getServerName().length() > 0) {
                // The double cast re-types the raw collection from the cache; each element is
                // treated as a DnsRecord.
                for (DnsRecord ar : ((Collection<DnsRecord>) (Collection) getRecordStore().getCache().getEntries(incoming.getServerName(), EntryType.TYPE_A, RecordType.CLASS_IN))) {
                    out = addAnswer(out, ar, now);
                }
                for (DnsRecord ar : ((Collection<DnsRecord>) (Collection) getRecordStore().getCache().getEntries(incoming.getServerName(), EntryType.TYPE_AAAA, RecordType.CLASS_IN))) {
                    out = addAnswer(out, ar, now);
                }
            }
        }

        return out;
    }

    @Override
    public Record addQuestions(Record out) throws IOException {
        // Mirrors addAnswers: the same SRV, TXT, A and AAAA lookups, asked as questions instead of
        // answered from the cache.
        if (!incoming.isResolved()) {
            DnsQuestion srv = DnsQuestion.newQuestion(incoming.getQualifiedName(), EntryType.TYPE_SRV, RecordType.CLASS_IN, false);
            out = addQuestion(out, srv);

            DnsQuestion txt = DnsQuestion.newQuestion(incoming.getQualifiedName(), EntryType.TYPE_TXT, RecordType.CLASS_IN, false);
            out = addQuestion(out, txt);

            if (incoming.getServerName().length() > 0) {
                DnsQuestion ar = DnsQuestion.newQuestion(incoming.getServerName(), EntryType.TYPE_A, RecordType.CLASS_IN, false);
                out = addQuestion(out, ar);
                ar = DnsQuestion.newQuestion(incoming.getServerName(), EntryType.TYPE_AAAA, RecordType.CLASS_IN, false);
                out = addQuestion(out, ar);
            }
        }

        return out;
    }

    @Override
    public String describe() {
        return "ServiceInfoResolver(" +
                (getRecordStore() != null ? getRecordStore().getName() : "") +
                ")";
    }

    @Override
    public boolean cancel() {
        // The timer task is cancelled first. The listener is still removed when super.cancel
        // returns false because the task was already cancelled.
        final boolean cancelled = super.cancel();

        // A persistent entry keeps its listener after this task ends.
        if (!incoming.isPersistent()) {
            // The cast requires every non-persistent entry to be a DnsQuery.
            final DnsQuery rec = (DnsQuery) incoming;

            getRecordStore().removeListener(rec);
        }

        return cancelled;
    }
}
