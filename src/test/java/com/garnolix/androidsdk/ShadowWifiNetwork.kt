package com.garnolix.androidsdk

import android.net.Network
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetwork
import java.net.URL
import java.net.URLConnection

/**
 * Network.openConnection needs Android's libcore (InetAddress.getAllByNameOnNet); on the JVM the
 * connection a network opens is a plain one.
 */
@Implements(Network::class)
class ShadowWifiNetwork : ShadowNetwork() {
    @Implementation
    fun openConnection(url: URL): URLConnection = url.openConnection()
}
