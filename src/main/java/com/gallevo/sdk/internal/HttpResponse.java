package com.gallevo.sdk.internal;

/**
 * Outcome of one HTTP call of the SDK: the status code (99 when network calls are disabled in the
 * manifest, -1 when the call failed), the body of a 200 answer, and the body of any other answer.
 */
public final class HttpResponse {
  public final int statusCode;

  /**
   * Unlike the other fields, body is not final and can be replaced after construction.
   */
  public byte[] body;

  public final byte[] errorBody;

  public HttpResponse(int statusCode, byte[] body, byte[] errorBody) {
    this.statusCode = statusCode;
    this.body = body;
    this.errorBody = errorBody;
  }
}
