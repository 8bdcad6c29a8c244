package com.lansalor.safe.map

/**
 * An interface that represents an object that can be identified by a unique id.
 */
interface Identifiable {
    /**
     * Expected to be unique, since markers are keyed by it.
     */
    val id: String
}
