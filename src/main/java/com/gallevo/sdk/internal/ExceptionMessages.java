package com.gallevo.sdk.internal;

import org.json.JSONException;

/**
 * Helper class for producing error messages.
 */
public final class ExceptionMessages {
  /**
   * Appends the exception's message and returns the result.
   */
  public static String appendMessage(Exception e, StringBuilder sb) {
    // The message is appended to the caller's builder, which is modified in place. A null message
    // is appended as the text "null".
    sb.append(e.getMessage());
    return sb.toString();
  }
}
