package com.fenvoza;

import android.content.Context;
import android.util.Pair;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Identifies devices over TCP: a short session (a greeting) to each device endpoint the
 * configuration holds; each device whose session went through is reported under its name. Ends
 * after the sessions' time, and tells its owner.
 */
public class PingBlasterTask extends LoggedTask {
    public final AnalysisConfig settings;
    public final GarnoLixCallback<Pair<AnalysisTask, Boolean>> done;
    public final Results results = new Results();

    public PingBlasterTask(Context context, ApiClient logger, AnalysisConfig settings, GarnoLixCallback<Pair<AnalysisTask, Boolean>> done) {
        super(context, logger, "TCPDeviceIdentificationTask");
        this.settings = settings;
        this.done = done;
    }

    public static Results getCallback(PingBlasterTask task) {
        return task.results;
    }

    @Override
    public void doWork() {
        // The loop walks over a copy of the entries.
        List<AnalysisConfig.Entry> entries = new ArrayList<>(settings.getEntries());
        for (AnalysisConfig.Entry entry : entries) {
            int colon = entry.value.lastIndexOf(':');
            // Each session gets 3000 ms. Its outcome comes back through SocketCloseHandler.
            new SocketSession(entry.value.substring(0, colon), Integer.parseInt(entry.value.substring(colon + 1)), 3000, false,
                    new SocketCloseHandler(this, entry.name, entry));
        }
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                finish(true);
                if (done != null) done.onResponse(new Pair<AnalysisTask, Boolean>(PingBlasterTask.this, true));
            }
        }, entries.isEmpty() ? 0 : 4000);
    }

    /** Reports each device that answered, as ip and name. */
    public class Results {
        public void addResult(String name, String endpoint) {
            // Only the ip is reported; the port part after the last colon is dropped.
            getLogger().reportTcpDeviceIdentification(endpoint.substring(0, endpoint.lastIndexOf(':')), name);
        }
    }
}
