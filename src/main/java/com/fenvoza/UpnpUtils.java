package com.fenvoza;

import android.net.Uri;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reading UPnP answers: which SSDP answer is the router's internet gateway, and what a device
 * description says about a device and where its services are controlled.
 */
public final class UpnpUtils {
    public static final String WAN_SERVICE = "WANCommonInterfaceConfig";

    /**
     * The router's name (its SERVER header, else its description URL) if the answer is the router's
     * and offers the WAN service; null otherwise, and for this client's own search (which carries
     * userAgent) coming back over multicast.
     */
    public static String findServiceUrl(SsdpSearchTask.SearchResult result, String userAgent) {
        // A null userAgent turns off the filter against this client's own search.
        if (result == null || !result.fromRouter || (userAgent != null && userAgent.equals(result.userAgent))) return null;
        // A missing ST header counts as no match.
        String target = result.st == null ? "" : result.st;
        // Matches either name anywhere in ST, e.g.
        // urn:schemas-upnp-org:device:InternetGatewayDevice:1.
        if (!target.contains(WAN_SERVICE) && !target.contains("InternetGatewayDevice")) {
            return null;
        }
        return result.server != null ? result.server : result.location;
    }

    public static String findServiceUrlIn(List<SsdpSearchTask.SearchResult> results, String userAgent) {
        // The first matching answer wins, in list order.
        for (SsdpSearchTask.SearchResult result : results) {
            String found = findServiceUrl(result, userAgent);
            if (found != null) return found;
        }
        return null;
    }

    /** Parses a device description (the XML at an SSDP LOCATION). */
    public static UpnpResult parseDescription(String ip, String location, String xml) {
        UpnpResult result = new UpnpResult(ip, location);
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            String serviceType = null;
            String urlBase = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String name = parser.getName();
                // Tags are matched by name at any depth, so embedded devices' elements are read
                // too.
                switch (name) {
                    case "friendlyName":
                    case "manufacturer":
                    case "modelName":
                    case "modelNumber":
                    case "modelDescription":
                    case "deviceType":
                        // The first occurrence in document order wins; later devices' values are
                        // kept out.
                        if (!result.fields.containsKey(name)) result.fields.put(name, parser.nextText().trim());
                        break;
                    case "URLBase":
                        urlBase = parser.nextText().trim();
                        break;
                    case "serviceType":
                        // The latest serviceType seen is paired with the next controlURL.
                        serviceType = parser.nextText().trim();
                        break;
                    case "controlURL":
                        // A controlURL that comes before any serviceType is skipped.
                        if (serviceType != null) {
                            // Relative URLs resolve against URLBase if one was seen earlier, else
                            // against location. Only the scheme and host:port of the base are
                            // kept.
                            Uri base = Uri.parse(urlBase != null ? urlBase : location);
                            String control = parser.nextText().trim();
                            result.services.put(serviceType, control.startsWith("http") ? control
                                    : base.getScheme() + "://" + base.getAuthority() + (control.startsWith("/") ? "" : "/") + control);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error keeps whatever was read before it.
            Logger.info("UPnP", "unreadable description", location);
        }
        return result;
    }

    /** What a device description told about one device. */
    public static class UpnpResult {
        public final String ip;
        public final String location;
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** Service type to control URL. */
        public final Map<String, String> services = new LinkedHashMap<>();

        public UpnpResult(String ip, String location) {
            this.ip = ip;
            this.location = location;
        }

        public String controlUrl(String serviceTypePart) {
            for (Map.Entry<String, String> service : services.entrySet()) {
                // Substring match, first in document order: "WANCommonInterfaceConfig" matches
                // urn:schemas-upnp-org:service:WANCommonInterfaceConfig:1.
                if (service.getKey().contains(serviceTypePart)) return service.getValue();
            }
            return null;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("ip", ip);
                json.put("location", location);
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    // Fields sit at the top level beside ip, location and services.
                    json.put(field.getKey(), field.getValue());
                }
                json.put("services", new JSONObject(services));
            } catch (JSONException e) {
                ErrorReporter.getInstance().report(e);
            }
            return json;
        }
    }
}
