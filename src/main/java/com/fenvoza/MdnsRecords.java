package com.fenvoza;

import java.util.Map;

/**
 * The parts of a resolved mDNS service: its SRV (name, host, port), address and TXT records.
 */
public final class MdnsRecords {
    /**
     * One resolved service, as handed to MdnsBrowser.Listener.
     */
    public static class Resolved {
        public final Service service;
        public final Address address;
        public final Text text;

        public Resolved(Service service, Address address, Text text) {
            this.service = service;
            this.address = address;
            this.text = text;
        }
    }

    public static class Service {
        public final String name;
        public final String host;
        public final int port;

        public Service(String name, String host, int port) {
            this.name = name;
            this.host = host;
            this.port = port;
        }
    }

    public static class Address {
        /**
         * Null when the service resolved without a host address.
         */
        public final String ip;

        public Address(String ip) {
            this.ip = ip;
        }
    }

    public static class Text {
        /**
         * TXT keys and values as read from the service; the map is handed over without copying.
         */
        public final Map<String, String> values;

        public Text(Map<String, String> values) {
            this.values = values;
        }
    }
}
