/*
 * Runnable that, when run, reports the stored enabled flag to the owner's target through
 * onComplete.
 */
package com.gallevo.sdk.internal;

final class Http implements Runnable {
  private final TaskCallback owner;
  private final boolean enabled;

  Http(TaskCallback owner, boolean enabled) {
    this.owner = owner;
    this.enabled = enabled;
  }

  @Override
  public void run() {
    owner.target.onComplete(enabled);
  }
}
