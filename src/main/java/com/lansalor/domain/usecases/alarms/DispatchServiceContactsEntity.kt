/*
 * Pairs a dispatch service name with its list of number strings.
 */
package com.lansalor.domain.usecases.alarms

data class DispatchServiceContactsEntity(
    val dispatchServiceName: String,
    val dispatchNumbers: List<String>,
)
