/*
 * Declares an empty class whose instances carry no data beyond their type.
 */
package com.lansalor.data.events

class UnauthorizedResponseEvent
