/*
 * Runnable that passes a SubmitFieldsCallback's api, fields and callback to the API's submitFields
 * with the flag set to true.
 */
package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixApiInternal;

public class ApiStartTask extends SafeRunnable {

  public final SubmitFieldsCallback task;

  public ApiStartTask(SubmitFieldsCallback task) {
    super();
    this.task = task;
  }

  @Override
  public void execute() {
    GarnoLixApiInternal.submitFields(task.api, task.fields, true, task.callback);
  }
}
