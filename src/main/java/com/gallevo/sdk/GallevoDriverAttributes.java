package com.gallevo.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attributes of the driver that the SDK sends along with the driver: vehicle type, service level
 * and group.
 */
public class GallevoDriverAttributes {
    /**
     * Level of service the driver is set up with; its string form is sent to the server.
     */
    public enum ServiceLevel {
        DEFAULT("default");

        private final String value;

        ServiceLevel(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private GallevoVehicleType vehicleType = GallevoVehicleType.CAR;
    private ServiceLevel serviceLevel = ServiceLevel.DEFAULT;
    private String group;

    public GallevoDriverAttributes() {
    }

    GallevoDriverAttributes(JSONObject json) {
        JSONObject attributes = json.optJSONObject("attributes");
        if (attributes != null) {
            // Missing keys keep the defaults. An unknown vehicle_type name makes valueOf throw
            // IllegalArgumentException.
            vehicleType = GallevoVehicleType.valueOf(attributes.optString("vehicle_type", vehicleType.name()));
            // has() is checked first, so an absent group stays null; optString alone would not
            // give null.
            group = attributes.has("group") ? attributes.optString("group") : null;
        }
        // service_level is read from the outer object, not from attributes, matching toJson.
        serviceLevel = ServiceLevel.valueOf(json.optString("service_level", serviceLevel.name()));
    }

    public GallevoVehicleType getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(GallevoVehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public ServiceLevel getServiceLevel() {
        return serviceLevel;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * @return {"service_level": name, "attributes": {"vehicle_type": name[, "group": group]}}, or
     * null if it cannot be built
     */
    public JSONObject toJson() {
        try {
            JSONObject attributes = new JSONObject();
            attributes.put("vehicle_type", vehicleType.name());
            if (group != null) {
                attributes.put("group", group);
            }
            JSONObject json = new JSONObject();
            json.put("service_level", serviceLevel.name());
            json.put("attributes", attributes);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return the attributes as sent to the server, as a JSON string
     */
    public String getJsonForUpload() {
        JSONObject json = toJson();
        // Only the inner attributes object is uploaded; service_level is left out. For example, a
        // CAR without a group gives {"vehicle_type":"CAR"}.
        return json == null ? "{}" : json.optJSONObject("attributes").toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GallevoDriverAttributes)) {
            return false;
        }
        GallevoDriverAttributes that = (GallevoDriverAttributes) o;
        return vehicleType == that.vehicleType && serviceLevel == that.serviceLevel
                && (group == null ? that.group == null : group.equals(that.group));
    }

    @Override
    public int hashCode() {
        // A null group adds nothing to the hash, consistent with equals treating two null groups
        // as equal.
        int hash = vehicleType.hashCode() * 31 + serviceLevel.hashCode();
        return group == null ? hash : hash * 31 + group.hashCode();
    }

    @Override
    public String toString() {
        return "GallevoDriverAttributes" + getJsonForUpload();
    }
}
