package com.gallevo.sdk.internal;

/**
 * Work launched on the TaskScheduler (which passes it the coroutine's Job) on behalf of a grid
 * load; target is the load's callback, which Http hands the outcome to on the SDK looper.
 */
@SuppressWarnings("rawtypes")
abstract class TaskCallback implements Callback {
    final BaseGrid.LoadCallback target;

    TaskCallback(BaseGrid.LoadCallback target) {
        this.target = target;
    }
}
