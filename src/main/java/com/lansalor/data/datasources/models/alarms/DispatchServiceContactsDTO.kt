/*
 * Pairs one dispatch service name with its list of dispatch numbers.
 */
package com.lansalor.data.datasources.models.alarms

data class DispatchServiceContactsDTO(val dispatchServiceName: String, val dispatchNumbers: List<String>)
