/*
 * Runs queued AnalysisTasks one after another as a single task; tasks can only be added before
 * execute, and each gets a QueueTaskListener tied to this queue. The queue finishes with success
 * once it empties, or with failure as soon as runNext gets false.
 */
package com.fenvoza;

import android.content.Context;

import java.util.LinkedList;
import java.util.Queue;

public class TaskQueue extends AnalysisTask {
    public Queue<AnalysisTask> tasks;
    public boolean started;

    public TaskQueue(Context c, String tag) {
        super(c, tag);
        started = false;
        tasks = new LinkedList<>();
    }

    public void enqueue(AnalysisTask task) {
        if (started) {
            throw new RuntimeException("Already started");
        }

        tasks.add(task);

        task.setListener(new QueueTaskListener(this));
    }

    /**
     * Example with tasks A and B: true runs A, true runs B, true finishes with success; false at
     * any point finishes with failure and leaves the rest unrun.
     */
    public final synchronized void runNext(boolean finishNow) {
        if (finishNow) {
            if (tasks.size() > 0) {
                tasks.remove().runTask();
            } else {
                onFinished(true);
            }
        } else {
            onFinished(false);
        }
    }

    @Override
    public void execute() {
        if (started) {
            throw new RuntimeException("Already started");
        }

        started = true;
        runNext(true);
    }

    public static void drainQueue(TaskQueue taskQueue, boolean finishNow) {
        taskQueue.runNext(finishNow);
    }
}
