/*
 * Exception carrying only a message, passed unchanged to the Exception base class.
 */
package com.lansalor.webextension.jscall.exception

class UnsupportedActionException(message: String) : Exception(message)
