package com.gallevo.sdk.data

/**
 * Outcome of a geofence request: success, or the exception that made it fail.
 */
class Response(val isSuccess: Boolean, val exception: Exception?)
