/*
 * Marker type for events sent through the NavViewModel channel.
 */
package com.lansalor.safe.base

interface NavEvent
