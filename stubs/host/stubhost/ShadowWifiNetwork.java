package stubhost;

import android.net.Network;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

/**
 * Stand-in for the phone's network stack behind a network's own connections, inside the host,
 * registered for every run (src/test/resources/robolectric.properties): Network.openConnection
 * needs Android's libcore (InetAddress.getAllByNameOnNet); on the JVM the connection a network
 * opens is a plain one.
 */
@Implements(Network.class)
public class ShadowWifiNetwork extends ShadowNetwork {
    @Implementation
    public URLConnection openConnection(URL url) throws IOException {
        // Unlike Android, not bound to this network.
        return url.openConnection();
    }
}
