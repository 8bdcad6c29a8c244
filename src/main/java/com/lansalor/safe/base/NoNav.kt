package com.lansalor.safe.base

/**
 * A single navigation event with no data, shared by all uses.
 */
object NoNav : NavEvent
