package stubhost;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for what a phone knows and the host doesn't: where it is, the places around it (its
 * location services' and map data's answers) and its own contacts, as the run sets them in
 * stubs/device.properties (-Ddevice.settings), a -Ddevice.&lt;key&gt; system property, or {@link #set}
 * during a run. The host stand-ins (stubs/host) and the Places stand-in answer from here.
 */
public final class DeviceSettings {
    private static final Map<String, String> changed = new ConcurrentHashMap<>();
    private static Properties file;

    private DeviceSettings() {
    }

    /** A place of the run's map data. */
    public static final class Place {
        public final String id, name, houseNumber, street, city, state, postalCode, countryCode;
        public final double latitude, longitude;

        Place(String id, String value) {
            String[] f = value.split("\\|", -1);
            String[] at = f[1].split(",");
            this.id = id;
            name = f[0];
            latitude = Double.parseDouble(at[0].trim());
            longitude = Double.parseDouble(at[1].trim());
            houseNumber = f[2];
            street = f[3];
            city = f[4];
            state = f[5];
            postalCode = f[6];
            countryCode = f[7];
        }

        /** The one-line address, e.g. "350 5th Avenue, New York, NY 10118". */
        public String address() {
            return houseNumber + " " + street + ", " + city + ", " + state + " " + postalCode;
        }
    }

    /** A contact of the phone's own: its name, its alternative name ("Last, First") and its number. */
    public static final class Contact {
        public final String name, alternativeName, number;

        Contact(String value) {
            String[] f = value.split("\\|", -1);
            name = f[0];
            alternativeName = f[1];
            number = f[2];
        }
    }

    public static String get(String key) {
        String value = changed.get(key);
        if (value == null) value = System.getProperty("device." + key);
        if (value == null) value = file().getProperty(key);
        return value == null || value.isEmpty() ? null : value;
    }

    /** Changes a setting for the rest of the run, as the phone moves or its map data changes; null unsets it. */
    public static void set(String key, String value) {
        changed.put(key, value == null ? "" : value);
    }

    /** Back to the settings the run started with. */
    public static void reset() {
        changed.clear();
    }

    /** The phone's position {latitude, longitude}, or null where none is set. */
    public static double[] location() {
        String value = get("location");
        if (value == null) return null;
        String[] at = value.split(",");
        return new double[] {Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim())};
    }

    public static List<Place> places() {
        List<Place> places = new ArrayList<>();
        for (String key : keys("place.")) if (get(key) != null) places.add(new Place(key.substring(6), get(key)));
        return places;
    }

    /** The phone's own contacts, in the order of their ids. */
    public static List<Contact> contacts() {
        List<Contact> contacts = new ArrayList<>();
        for (String key : keys("contact.")) if (get(key) != null) contacts.add(new Contact(get(key)));
        return contacts;
    }

    /** The keys with this prefix that the file, a -Ddevice.&lt;key&gt; system property or a change during the run names, in order. */
    private static Set<String> keys(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : file().stringPropertyNames()) if (key.startsWith(prefix)) keys.add(key);
        for (String key : System.getProperties().stringPropertyNames()) if (key.startsWith("device." + prefix)) keys.add(key.substring(7));
        for (String key : changed.keySet()) if (key.startsWith(prefix)) keys.add(key);
        return keys;
    }

    private static synchronized Properties file() {
        if (file == null) {
            file = new Properties();
            String path = System.getProperty("device.settings");
            if (path != null) {
                try (InputStream in = new FileInputStream(path)) {
                    file.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("device settings " + path, e);
                }
            }
        }
        return file;
    }
}
