/*
 * Defines a step that processes a detected trip and returns either a finished result or a pending
 * status along with a callback that resumes the work.
 */
package com.gallevo.sdk.internal

import com.gallevo.sdk.data.Trip

import kotlinx.coroutines.Job

interface TripProcessor {
  fun process(trip: Trip, config: TripDetectionSdkConfig?, mainContinuation: Job): ProcessResult

  class ProcessResult(val status: ResultStatus, val details: TripType?, val resumeContinuation: () -> Unit) {
    enum class ResultStatus {
      DONE,
      PENDING
    }
  }
}
