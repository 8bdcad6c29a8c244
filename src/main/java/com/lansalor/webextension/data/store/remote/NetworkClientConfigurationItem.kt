/*
 * Marker interface with no members, implemented by network client configuration items.
 */
package com.lansalor.webextension.data.store.remote

internal interface NetworkClientConfigurationItem
