/*
 * Enumerates five SDK initialization statuses, one of them OK.
 */
package com.gallevo.sdk.internal;

public enum SdkInitStatus {
  INVALID_SDK_KEY,
  NETWORK_NOT_AVAILABLE,
  OK,
  REGION_UNSUPPORTED,
  USER_DEPROVISIONED
}
