package com.gallevo.sdk.internal;

import android.content.Context;

/**
 * Lifecycle callbacks shared by the SDK's managers.
 */
public interface Lifecycle2 {

  /**
   * Prepares the component to receive events.
   */
  void prepare(Context ctx);

  /**
   * Starts the component.
   */
  void start(long deviceBootTimestamp);

  /**
   * Shuts the component down and releases its resources.
   */
  void teardown(Context ctx);

  /**
   * Starts the parts of the component that depend on permissions.
   *
   * @return True if the component was started, false otherwise.
   */
  boolean startWithPermissions(Context context);
}
