package com.fenvoza;

/**
 * Runs the queue's next task when one ends.
 */
public class QueueTaskListener implements AnalysisTask.Listener {
    public final TaskQueue queue;

    public QueueTaskListener(TaskQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onTaskFinished(AnalysisTask task, boolean success) {
        // The finished task's success is passed on, and the queue then runs its next task.
        TaskQueue.drainQueue(queue, success);
    }
}
