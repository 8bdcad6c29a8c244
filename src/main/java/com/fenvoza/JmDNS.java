/*
 * Abstract entry point for a multicast DNS service: callers register and remove services and
 * per-type listeners, and create() returns a JmDNSImpl for the given host name. A static
 * initializer reads VERSION from a classpath resource once, when the class loads.
 */
package com.fenvoza;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Properties;

public abstract class JmDNS implements Closeable {
    public static String VERSION;

    public interface ServiceCollectionListener {
        void onServices(JmDNS jmDNS, Collection<ServiceRecord> services);
    }

    public abstract void addServiceInfo(ServiceInfo serviceInfo);

    public abstract void addServiceListener(String type, ServiceListener serviceListener);

    public abstract void removeServiceInfo(ServiceInfo serviceInfo);

    public abstract void removeServiceListener(String type, ServiceListener serviceListener);

    public static JmDNS create(String hostName) throws IOException {
        return new JmDNSImpl(null, hostName);
    }

    static {
        try {
            InputStream stream = JmDNS.class.getClassLoader().getResourceAsStream("version.properties");
            try {
                Properties properties = new Properties();
                properties.load(stream);
                VERSION = properties.getProperty("jmdns.version");
            } finally {
                // When the resource is absent the stream is null, so load() and close() throw and
                // the outer catch handles it.
                stream.close();
            }
        } catch (Exception exception) {
            // Any failure while reading sets this marker. A file without the key still leaves
            // VERSION null.
            VERSION = "VERSION MISSING";
        }
    }
}
