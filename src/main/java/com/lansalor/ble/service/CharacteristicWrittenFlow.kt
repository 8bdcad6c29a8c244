/*
 * Each collect starts the upstream flow again and filters it through CharacteristicWrittenFilter,
 * so only characteristic-write events come out.
 */
package com.lansalor.ble.service

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CharacteristicWrittenFlow(private val flow: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(CharacteristicWrittenFilter(collector))
    }

}
