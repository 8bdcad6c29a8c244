/*
 * Defines the CHECK_IN_ITEM type key, whose value equals its own name.
 */
package com.lansalor.safe.adapterDelegation.models

const val CHECK_IN_ITEM = "CHECK_IN_ITEM"
