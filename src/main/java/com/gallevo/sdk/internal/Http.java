package com.gallevo.sdk.internal;

/**
 * Runnable that applies an enabled flag to the target of the given request when it runs, on
 * whatever thread runs it.
 */
final class Http implements Runnable {
  private final ToggleRequest owner;
  private final boolean enabled;

  Http(ToggleRequest owner, boolean enabled) {
    this.owner = owner;
    this.enabled = enabled;
  }

  @Override
  public void run() {
    owner.target.setEnabled(enabled);
  }
}
