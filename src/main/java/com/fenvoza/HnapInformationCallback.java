/*
 * Completes an HnapInformationTask with its HNAP results. A timed-out task is finished as failed
 * and nothing is reported. A stopped task skips reporting. Otherwise the results are reported for
 * the task's target, and in both of those cases the task is then marked done.
 */
package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

public class HnapInformationCallback extends GarnoLixCallback<List<HnapHelper.HnapResult>> {

  public final HnapInformationTask task;

  public HnapInformationCallback(HnapInformationTask task) {
    super();
    this.task = task;
  }

  @Override
  public void onResponse(List<HnapHelper.HnapResult> hnapResults) {
    if (task.isTimedOut()) {
      HnapInformationTask.finish(task, false);
      return;
    }

    Logger.info("HNAPInformationTask", "Done? " + hnapResults);

    if (!HnapInformationTask.isStopped(task)) {
      HnapInformationTask.getEnvironment(task).reportHnapResults(HnapInformationTask.getTarget(task), hnapResults);
    }

    HnapInformationTask.setDone(task, true);
  }
}
