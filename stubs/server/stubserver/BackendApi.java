package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the app backend's REST API (the paths ArloSafeAPIDataSource names): users and their
 * phones, PINs, plan, check-ins, families with members and invites, places, safety contacts,
 * alarms and their media, with the media upload PUT; the BLE button paths are {@link DeviceApi}'s.
 * State is in memory. Answers are {"success":true,"data":..}; a failure answers
 * {"success":false,"data":{"error":code,"reason":text}}. The limits of the asking user's plan (a
 * family's members and places: its owner's plan) are refused with 2050, as the app reads a plan's
 * refusal; a family's place names are its own (3001).
 * A request is signed in by its Authorization header: a session token that {@link #openSession}
 * registered (the account stand-in at sign-in, or a test).
 */
public final class BackendApi implements StubServer.Api {
    private static final Gson GSON = new Gson();
    private static final String MEDIA_PATH = "/media/";

    private static final Map<String, String> SESSIONS = new LinkedHashMap<>();
    private static final Map<String, JsonObject> USERS = new LinkedHashMap<>();
    private static final Map<String, JsonObject> FAMILIES = new LinkedHashMap<>();
    private static final Map<String, JsonObject> PLACES = new LinkedHashMap<>();
    private static final Map<String, JsonObject> ALARMS = new LinkedHashMap<>();
    private static final Map<String, Integer> MEDIA = new LinkedHashMap<>();
    private static JsonObject dispatchService;

    /** A failed request: HTTP status, error code and reason of the error body. */
    static final class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String reason) {
            super(reason);
            this.status = status;
            this.code = code;
        }
    }

    @Override
    public void register(StubServer server) {
        server.route("/arlosafe/", this::handle);
        server.route("/hmsweb/", this::handle);
        server.route(MEDIA_PATH, this::upload);
    }

    /** Signs a user in under token; the user is created on first sign-in and takes the account's name. */
    public static synchronized void openSession(String token, String userId, String firstName, String lastName,
                                                String email, String password) {
        openSession(token, userId);
        user(userId, firstName, lastName, email, password);
    }

    /** A user who has verified a phone number, set a PIN and owns a family, as after the app's onboarding. */
    public static synchronized void addOnboardedUser(String userId, String firstName, String lastName, String email,
                                              String password, String phoneNumber, String pin) {
        JsonObject user = user(userId, firstName, lastName, email, password);
        user.addProperty("phoneNumber", phoneNumber);
        user.addProperty("isPhoneNumberVerified", true);
        user.addProperty("pin", pin);
        createFamily(userId, firstName + "'s family");
    }

    private static JsonObject user(String userId, String firstName, String lastName, String email, String password) {
        JsonObject user = USERS.computeIfAbsent(userId, id -> obj("userId", id, "firstName", firstName,
                "lastName", lastName, "phoneNumber", "", "isPhoneNumberVerified", false,
                "settings", obj("locationTracking", true, "pushNotification", true, "crashDetection", false),
                "devices", new JsonObject(), "locations", new JsonArray(), "contacts", new JsonArray(),
                "engagements", obj("safeTrialPlanStartPopup", false, "safeTrialPlanEndPopup", false,
                        "bleSafe1YrFamilyTrialPopup", false)));
        user.addProperty("firstName", firstName);
        user.addProperty("lastName", lastName);
        user.addProperty("email", email);
        user.addProperty("password", password);
        return user;
    }

    /**
     * Gives the user a trial of the paid plan until expiryDate (epoch ms), or the paid plan itself
     * (trial false); its start popup is pending until the app marks it viewed. Without this call a
     * user has the unpaid Basic plan.
     */
    public static synchronized void givePlan(String userId, boolean trial, long expiryDate) {
        USERS.get(userId).add("paidPlan", obj("addonId", (trial ? "SAFE_TRIAL_" : "SAFE_PREMIUM_") + expiryDate,
                "addonName", trial ? "Premium trial" : "Premium", "isTrialPlan", trial, "expiryDate", expiryDate,
                "amount", 0, "currencySymbol", "$", "planDurationMonths", 0, "currencyCode", "USD", "groupName", "",
                "cloudActivityZones", false, "callAFriend", false, "countryCode", "US", "planCategories", List.of("SAFE")));
        USERS.get(userId).getAsJsonObject("engagements").addProperty("safeTrialPlanStartPopup", trial);
    }

    /** The emergency dispatch service whose numbers dispatchcontacts hands to users whose plan has dispatch. */
    public static synchronized void setDispatchService(String name, String... numbers) {
        dispatchService = obj("dispatchServiceName", name, "dispatchNumbers", numbers);
    }

    /** Opens a session of the user under token, without the user's data. */
    static synchronized void openSession(String token, String userId) {
        SESSIONS.put(token, userId);
    }

    /** The code the last phone number change texted to the user (the SMS a person would read). */
    public static synchronized String verificationCodeOf(String userId) {
        return str(USERS.get(userId), "verificationCode");
    }

    /** The PIN the user last set. */
    public static synchronized String pinOf(String userId) {
        return str(USERS.get(userId), "pin");
    }

    /** The user's settings as the primary phone last sent them (the object the stand-in keeps). */
    public static synchronized JsonObject settingsOf(String userId) {
        return USERS.get(userId).getAsJsonObject("settings");
    }

    /** Size of the media uploaded under that file name, null when none was. */
    public static synchronized Integer uploadedMediaSize(long fileName) {
        return MEDIA.get(String.valueOf(fileName));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject answer = new JsonObject();
        try {
            JsonElement data;
            synchronized (BackendApi.class) {
                String caller = SESSIONS.get(exchange.getRequestHeaders().getFirst("Authorization"));
                if (caller == null) throw new Failure(401, "401", "The session is not valid");
                String body = StubServer.body(exchange);
                data = dispatch(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()), caller,
                        body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject());
            }
            answer.addProperty("success", true);
            answer.add("data", data);
        } catch (Failure f) {
            status = f.status;
            answer.addProperty("success", false);
            answer.add("data", obj("error", f.code, "reason", f.getMessage()));
        } catch (RuntimeException e) {
            status = 400;
            answer.addProperty("success", false);
            answer.add("data", obj("error", "400", "reason", "Bad request: " + e));
        }
        StubServer.json(exchange, status, GSON.toJson(answer));
    }

    private JsonElement dispatch(String request, Map<String, List<String>> query, String me, JsonObject body)
            throws Failure {
        String[] a;
        // BLE buttons: /arlosafe/user/{userId}/devices and .../device/..
        String[] path = request.split("/", 6);
        if (path.length > 4 && request.startsWith("/arlosafe/user/", path[0].length()) && path[4].matches("devices?")) {
            if (!me.equals(path[3])) throw new Failure(403, "403", "Not the signed-in user");
            return DeviceApi.dispatch(path[0] + path[4] + (path.length > 5 ? "/" + path[5] : ""), me, body);
        }
        // Users
        if ((a = match(request, "GET /arlosafe/user/*")) != null) return userDTO(self(me, a[0]));
        if ((a = match(request, "PUT /arlosafe/user/*")) != null) return updateUser(self(me, a[0]), body);
        if ((a = match(request, "POST /arlosafe/user/*/phone/verify")) != null) {
            JsonObject user = self(me, a[0]);
            if (!str(body, "verificationCode").equals(str(user, "verificationCode"))) {
                throw new Failure(400, "1001", "Wrong verification code");
            }
            user.addProperty("isPhoneNumberVerified", true);
            return null;
        }
        if ((a = match(request, "DELETE /hmsweb/user/*/account/reset")) != null) return deleteAccount(self(me, a[0]), body);
        // Phones
        if ((a = match(request, "GET /arlosafe/user/*/smartdevices")) != null) {
            JsonArray devices = new JsonArray();
            self(me, a[0]).getAsJsonObject("devices").entrySet().forEach(e -> devices.add(e.getValue()));
            return devices;
        }
        if ((a = match(request, "PUT /arlosafe/user/*/smartdevice/*")) != null) {
            JsonObject devices = self(me, a[0]).getAsJsonObject("devices");
            body.addProperty("uuid", a[1]);
            body.addProperty("isPrimaryDevice", devices.has(a[1]) && devices.getAsJsonObject(a[1]).get("isPrimaryDevice").getAsBoolean());
            devices.add(a[1], body);
            return null;
        }
        if ((a = match(request, "PUT /arlosafe/user/*/smartdevice/*/primary")) != null) {
            JsonObject devices = self(me, a[0]).getAsJsonObject("devices");
            String primary = a[1];
            device(devices, primary);
            devices.entrySet().forEach(e -> e.getValue().getAsJsonObject().addProperty("isPrimaryDevice", e.getKey().equals(primary)));
            return null;
        }
        if ((a = match(request, "PUT /arlosafe/user/*/smartdevice/*/settings")) != null) {
            JsonObject user = self(me, a[0]);
            device(user.getAsJsonObject("devices"), a[1]);
            user.add("settings", obj("locationTracking", body.get("locationTracking").getAsBoolean(),
                    "pushNotification", body.get("pushNotification").getAsBoolean(),
                    "crashDetection", body.get("crashDetection").getAsBoolean()));
            return null;
        }
        if ((a = match(request, "PUT /arlosafe/user/*/smartdevice/*/pushtoken")) != null) {
            device(self(me, a[0]).getAsJsonObject("devices"), a[1]).add("pushToken", body.get("pushToken"));
            return obj("expiresIn", "2592000");
        }
        // PIN
        if ((a = match(request, "POST /arlosafe/user/*/pin")) != null || (a = match(request, "PUT /arlosafe/user/*/pin")) != null) {
            JsonObject user = self(me, a[0]);
            String pin = str(body, "pin");
            if (!pin.matches("\\d{4}")) throw new Failure(400, "1001", "The PIN must have 4 digits");
            user.addProperty("pin", pin);
            return obj("userId_UUID", me + "_" + UUID.randomUUID());
        }
        if ((a = match(request, "POST /arlosafe/user/*/pin/verify")) != null) {
            checkPin(self(me, a[0]), str(body, "pin"));
            return null;
        }
        // Plan
        if (match(request, "GET /arlosafe/subscription/plan") != null) return obj("planDetails", plan(me));
        if (match(request, "GET /arlosafe/subscription/features") != null) {
            return obj("lastUpdatedTime", System.currentTimeMillis(), "engagementsPending", USERS.get(me).get("engagements"));
        }
        if (match(request, "PUT /arlosafe/subscription/engagements") != null) {
            body.entrySet().forEach(e -> USERS.get(me).getAsJsonObject("engagements").add(e.getKey(), e.getValue()));
            return null;
        }
        // Check-ins and locations
        if ((a = match(request, "POST /arlosafe/user/*/checkin")) != null) {
            JsonObject user = self(me, a[0]);
            user.getAsJsonArray("locations").add(obj("type", str(body, "type"), "timestamp", System.currentTimeMillis(),
                    "latitude", body.get("latitude"), "longitude", body.get("longitude"), "uuid", body.get("uuid"),
                    "address", body.get("address")));
            user.add("batteryLevel", body.get("batteryLevel"));
            return null;
        }
        if ((a = match(request, "GET /arlosafe/family/*/user/*/locations")) != null) {
            JsonObject user = memberOf(family(a[0], me), a[1]);
            List<String> types = query.get("type");
            long start = Long.parseLong(first(query, "startDate", "0"));
            long end = Long.parseLong(first(query, "endDate", String.valueOf(Long.MAX_VALUE)));
            int count = Integer.parseInt(first(query, "count", String.valueOf(Integer.MAX_VALUE)));
            JsonArray items = new JsonArray();
            JsonArray all = user.getAsJsonArray("locations");
            for (int i = all.size() - 1; i >= 0 && items.size() < count; i--) {
                JsonObject location = all.get(i).getAsJsonObject();
                long time = location.get("timestamp").getAsLong();
                if ((types == null || types.contains(str(location, "type"))) && time >= start && time <= end) items.add(location);
            }
            return obj("items", items);
        }
        if ((a = match(request, "POST /arlosafe/family/*/user/*/checkinrequest")) != null) {
            memberOf(family(a[0], me), a[1]).getAsJsonArray("locations").add(obj("type", "request",
                    "timestamp", System.currentTimeMillis(), "uuid", me, "message", str(body, "message")));
            return null;
        }
        // Families
        if (match(request, "GET /arlosafe/families") != null) {
            JsonArray items = new JsonArray();
            for (JsonObject family : FAMILIES.values()) {
                if (!family.getAsJsonObject("members").has(me)) continue;
                JsonObject owner = USERS.get(str(family, "familyOwner"));
                items.add(obj("familyId", str(family, "familyId"), "familyName", str(family, "familyName"),
                        "familyOwner", str(family, "familyOwner"), "ownerFirstName", str(owner, "firstName"),
                        "ownerLastName", str(owner, "lastName")));
            }
            return obj("items", items);
        }
        if (match(request, "POST /arlosafe/families") != null) {
            checkLimit(familiesOf(me), allowed(me, "groupCount"), "families");
            return obj("familyId", createFamily(me, str(body, "familyName")), "familyName", str(body, "familyName"));
        }
        if ((a = match(request, "GET /arlosafe/family/*/members")) != null) {
            JsonArray items = new JsonArray();
            family(a[0], me).getAsJsonObject("members").entrySet().forEach(e -> items.add(memberDTO(e.getKey(), e.getValue().getAsJsonObject())));
            return obj("items", items);
        }
        if ((a = match(request, "GET /arlosafe/family/*/locations")) != null) {
            JsonObject items = new JsonObject();
            for (String userId : family(a[0], me).getAsJsonObject("members").keySet()) {
                JsonObject last = lastLocation(USERS.get(userId));
                if (last != null) items.add(userId, obj("timestamp", last.get("timestamp"), "latitude", last.get("latitude"),
                        "longitude", last.get("longitude"), "batteryLevel", USERS.get(userId).has("batteryLevel") ? USERS.get(userId).get("batteryLevel") : 0));
            }
            return obj("items", items);
        }
        if ((a = match(request, "DELETE /arlosafe/family/*/membership")) != null) {
            JsonObject family = family(a[0], me);
            if (me.equals(str(family, "familyOwner"))) throw new Failure(403, "4102", "The owner can't leave the family");
            family.getAsJsonObject("members").remove(me);
            return null;
        }
        if ((a = match(request, "DELETE /arlosafe/family/*/member/*")) != null) {
            JsonObject family = manage(a[0], me);
            memberOf(family, a[1]);
            if (a[1].equals(str(family, "familyOwner"))) throw new Failure(403, "4102", "The owner can't be removed");
            family.getAsJsonObject("members").remove(a[1]);
            return null;
        }
        if ((a = match(request, "PUT /arlosafe/family/*/member/*/permission")) != null) {
            JsonObject family = manage(a[0], me);
            memberOf(family, a[1]);
            family.getAsJsonObject("members").getAsJsonObject(a[1]).add("type", body.get("type"));
            return null;
        }
        if ((a = match(request, "PUT /arlosafe/family/*/member/*/tracking")) != null) {
            JsonObject family = a[1].equals(me) ? family(a[0], me) : manage(a[0], me);
            memberOf(family, a[1]);
            family.getAsJsonObject("members").getAsJsonObject(a[1]).add("trackingMode", body.get("trackingMode"));
            return null;
        }
        if ((a = match(request, "POST /arlosafe/family/*/invites")) != null) {
            JsonObject family = manage(a[0], me);
            JsonObject invites = family.getAsJsonObject("invites");
            if (!invites.has(phone(str(body, "phoneNumber")))) {
                checkLimit(family.getAsJsonObject("members").size() + invites.size(), limit(str(family, "familyOwner"), "userCount"), "family members");
            }
            invites.add(phone(str(body, "phoneNumber")), obj("familyName", str(family, "familyName"),
                    "phoneNumber", str(body, "phoneNumber"), "inviteeFirstName", body.get("firstName"),
                    "inviteeLastName", body.get("lastName"), "trackingMode", body.has("trackingMode") ? body.get("trackingMode") : "live",
                    "isAdmin", body.has("isAdmin") && body.get("isAdmin").getAsBoolean(), "status", "pending", "inviter", me));
            return null;
        }
        if ((a = match(request, "GET /arlosafe/family/*/invites")) != null) {
            JsonArray items = new JsonArray();
            family(a[0], me).getAsJsonObject("invites").entrySet().forEach(e -> items.add(e.getValue()));
            return obj("items", items);
        }
        if ((a = match(request, "DELETE /arlosafe/family/*/invite/*")) != null) {
            invite(manage(a[0], me), a[1]);
            manage(a[0], me).getAsJsonObject("invites").remove(phone(a[1]));
            return null;
        }
        if ((a = match(request, "PUT /arlosafe/family/*/invite/*/accept")) != null || (a = match(request, "PUT /arlosafe/family/*/invite/*/reject")) != null) {
            JsonObject family = FAMILIES.get(a[0]);
            if (family == null) throw new Failure(404, "404", "No such family");
            JsonObject invite = invite(family, a[1]);
            if (!phone(str(USERS.get(me), "phoneNumber")).equals(phone(a[1]))) throw new Failure(403, "403", "The invite is for another phone");
            if (request.endsWith("/accept")) {
                // the invitee's own family, while no one else is in it, gives way to the inviter's
                List<String> own = new ArrayList<>();
                FAMILIES.forEach((id, f) -> { if (me.equals(str(f, "familyOwner")) && f.getAsJsonObject("members").size() == 1) own.add(id); });
                checkLimit(familiesOf(me) - own.size(), allowed(me, "groupCount"), "families");
                own.forEach(FAMILIES::remove);
                PLACES.values().removeIf(place -> own.contains(str(place, "familyId")));
                family.getAsJsonObject("members").add(me, obj("type", invite.get("isAdmin").getAsBoolean() ? "admin" : "member",
                        "trackingMode", invite.get("trackingMode")));
            }
            family.getAsJsonObject("invites").remove(phone(a[1]));
            return null;
        }
        if ((a = match(request, "GET /arlosafe/user/*/invites")) != null) {
            String myPhone = phone(str(self(me, a[0]), "phoneNumber"));
            JsonArray items = new JsonArray();
            for (JsonObject family : FAMILIES.values()) {
                JsonObject invite = family.getAsJsonObject("invites").getAsJsonObject(myPhone);
                if (invite == null || myPhone.isEmpty()) continue;
                JsonObject inviter = USERS.get(str(invite, "inviter"));
                items.add(obj("familyId", str(family, "familyId"), "familyName", str(family, "familyName"),
                        "phoneNumber", str(invite, "phoneNumber"), "inviterFirstName", str(inviter, "firstName"),
                        "inviterLastName", str(inviter, "lastName")));
            }
            return obj("items", items);
        }
        // Places
        if ((a = match(request, "GET /arlosafe/family/*/places")) != null) {
            family(a[0], me);
            return obj("items", places(List.of(a[0])));
        }
        if ((a = match(request, "GET /arlosafe/user/*/places")) != null) {
            List<String> familyIds = new ArrayList<>();
            for (JsonObject family : FAMILIES.values()) {
                JsonObject members = family.getAsJsonObject("members");
                if (members.has(me) && members.has(a[0])) familyIds.add(str(family, "familyId"));
            }
            return obj("items", places(familyIds));
        }
        if (match(request, "POST /arlosafe/places") != null) {
            JsonObject family = family(str(body, "familyId"), me);
            checkLimit(places(List.of(str(body, "familyId"))).size(), limit(str(family, "familyOwner"), "maxPlaces"), "places");
            checkNameFree(str(body, "familyId"), str(body, "name"), null);
            String locationId = "place-" + UUID.randomUUID();
            body.addProperty("locationId", locationId);
            body.add("notifications", new JsonObject());
            PLACES.put(locationId, body);
            return obj("locationId", locationId);
        }
        if ((a = match(request, "PUT /arlosafe/place/*")) != null) {
            JsonObject place = place(a[0], me);
            checkNameFree(str(place, "familyId"), str(body, "name"), a[0]);
            for (String key : List.of("address", "latitude", "longitude", "name", "radius")) place.add(key, body.get(key));
            return null;
        }
        if ((a = match(request, "DELETE /arlosafe/place/*")) != null) {
            place(a[0], me);
            PLACES.remove(a[0]);
            return null;
        }
        if ((a = match(request, "PUT /arlosafe/place/*/status")) != null) {
            JsonObject place = place(a[0], me);
            USERS.get(me).getAsJsonArray("locations").add(obj("type", "geolocation", "timestamp", System.currentTimeMillis(),
                    "latitude", body.get("latitude"), "longitude", body.get("longitude"), "uuid", me,
                    "address", place.get("address"), "geoLocationName", place.get("name"), "geoLocationId", a[0],
                    "geoLocationEventType", body.get("type")));
            return null;
        }
        if ((a = match(request, "PUT /arlosafe/place/*/family/*/member/*/notifications")) != null
                || (a = match(request, "GET /arlosafe/place/*/family/*/member/*/notifications")) != null) {
            JsonObject place = place(a[0], me);
            memberOf(family(a[1], me), a[2]);
            JsonObject notifications = place.getAsJsonObject("notifications");
            if (request.startsWith("PUT")) notifications.add(a[2], obj("onEnter", body.get("onEnter"), "onLeave", body.get("onLeave")));
            JsonObject flags = notifications.has(a[2]) ? notifications.getAsJsonObject(a[2]) : obj("onEnter", false, "onLeave", false);
            return obj("locationId", a[0], "familyId", a[1], "userId", a[2], "address", place.get("address"),
                    "latitude", place.get("latitude"), "longitude", place.get("longitude"), "name", place.get("name"),
                    "radius", place.get("radius"), "onEnter", flags.get("onEnter"), "onLeave", flags.get("onLeave"));
        }
        // Safety contacts
        if (match(request, "GET /arlosafe/contacts") != null) return obj("contacts", USERS.get(me).get("contacts"));
        if (match(request, "POST /arlosafe/contacts") != null) {
            JsonArray contacts = USERS.get(me).getAsJsonArray("contacts");
            checkLimit(contacts.size(), allowed(me, "numContacts"), "safety contacts");
            String contactId = "contact-" + UUID.randomUUID();
            contacts.add(obj("id", contactId, "firstName", body.get("firstName"), "lastName", body.get("lastName"),
                    "phone", body.get("phoneNumber"), "isAdmin", false, "trackingMode", "manual"));
            return obj("contactId", contactId);
        }
        if (match(request, "PUT /arlosafe/contacts") != null) {
            JsonObject contact = contact(me, str(body, "contactId"));
            contact.add("firstName", body.get("firstName"));
            contact.add("lastName", body.get("lastName"));
            contact.add("phone", body.get("phoneNumber"));
            return null;
        }
        if (match(request, "DELETE /arlosafe/contacts") != null) {
            USERS.get(me).getAsJsonArray("contacts").remove(contact(me, str(body, "contactId")));
            return null;
        }
        // Alarms and media
        if (match(request, "POST /arlosafe/alarms") != null) return createAlarm(me, body);
        if ((a = match(request, "POST /arlosafe/alarm/*/cancel")) != null) {
            JsonObject alarm = alarm(a[0], me);
            checkPin(USERS.get(me), str(body, "pin"));
            alarm.addProperty("alarmStatus", "CANCELED");
            alarm.addProperty("statusUpdatedOn", System.currentTimeMillis());
            return null;
        }
        if (match(request, "GET /arlosafe/alarms") != null) {
            JsonArray userAlarms = new JsonArray(); // newest first, the cancelled and closed ones too
            for (JsonObject alarm : ALARMS.values()) {
                if (sharesFamily(me, str(alarm, "userId")) || sharesFamily(me, str(alarm, "triggeredById"))) userAlarms.asList().add(0, alarmDTO(alarm));
            }
            return obj("userAlarms", userAlarms);
        }
        if ((a = match(request, "PUT /arlosafe/alarm/*")) != null) {
            JsonObject alarm = alarm(a[0], me);
            if (body.has("alarmLocation")) alarm.add("locationCoordinates", body.get("alarmLocation"));
            if (body.has("recording")) alarm.getAsJsonArray("recordings").add(body.get("recording"));
            return null;
        }
        if ((a = match(request, "GET /arlosafe/user/*/dispatchcontacts")) != null) {
            self(me, a[0]);
            checkDirectDispatch(me);
            if (dispatchService == null) throw new Failure(404, "404", "No dispatch service is set up for the user");
            return dispatchService;
        }
        if (match(request, "GET /arlosafe/media/presignedurl") != null) {
            String type = first(query, "type", "");
            long fileName = System.currentTimeMillis() * 1000 + ThreadLocalRandom.current().nextInt(1000);
            MEDIA.remove(String.valueOf(fileName));
            return obj("presignedURL", "http://localhost:" + StubServer.PORT + MEDIA_PATH + fileName + "." + type,
                    "fileName", fileName, "type", type, "maxDuration", 30);
        }
        if ((a = match(request, "POST /arlosafe/alarm/*/media")) != null) {
            JsonObject alarm = alarm(a[0], me);
            if (!MEDIA.containsKey(str(body, "fileName"))) throw new Failure(400, "400", "No media was uploaded under that name");
            alarm.getAsJsonArray("media").add(body);
            return null;
        }
        throw new Failure(404, "404", "No such endpoint: " + request);
    }

    /** The media upload: a PUT of the file to the URL that presignedurl handed out. */
    private void upload(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(MEDIA_PATH.length()).replaceFirst("\\..*", "");
        if (!"PUT".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        byte[] content = exchange.getRequestBody().readAllBytes();
        synchronized (BackendApi.class) {
            MEDIA.put(name, content.length);
        }
        StubServer.send(exchange, 200, "text/plain", new byte[0]);
    }

    private static JsonElement userDTO(JsonObject user) {
        String userId = str(user, "userId");
        JsonArray families = new JsonArray();
        String mainFamily = null;
        for (JsonObject family : FAMILIES.values()) {
            JsonObject member = family.getAsJsonObject("members").getAsJsonObject(userId);
            if (member == null) continue;
            if (mainFamily == null || "owner".equals(str(member, "type"))) mainFamily = str(family, "familyId");
            families.add(obj("familyId", str(family, "familyId"), "entitlement", plan(str(family, "familyOwner")).get("safeEntitlements"),
                    "type", str(member, "type"), "trackingMode", str(member, "trackingMode")));
        }
        return obj("family", families, "userSettings", user.get("settings"), "userInfo", obj("userId", userId,
                "familyId", mainFamily == null ? "" : mainFamily, "firstName", str(user, "firstName"),
                "lastName", str(user, "lastName"), "dateOfBirth", str(user, "dateOfBirth"), "address", str(user, "address"),
                "phoneNumber", str(user, "phoneNumber"), "isPhoneNumberVerified", user.get("isPhoneNumberVerified"),
                "hasPinCode", user.has("pin"), "singleFamilyId", mainFamily));
    }

    private static String createFamily(String owner, String name) {
        String familyId = "family-" + UUID.randomUUID();
        FAMILIES.put(familyId, obj("familyId", familyId, "familyName", name, "familyOwner", owner,
                "members", obj(owner, obj("type", "owner", "trackingMode", "live")), "invites", new JsonObject()));
        return familyId;
    }

    private static int familiesOf(String userId) {
        return (int) FAMILIES.values().stream().filter(family -> family.getAsJsonObject("members").has(userId)).count();
    }

    private static JsonElement updateUser(JsonObject user, JsonObject body) {
        for (String key : List.of("address", "dateOfBirth")) if (body.has(key)) user.add(key, body.get(key));
        if (body.has("phoneNumber") && !phone(str(body, "phoneNumber")).equals(phone(str(user, "phoneNumber")))) {
            user.add("phoneNumber", body.get("phoneNumber"));
            user.addProperty("isPhoneNumberVerified", false);
        }
        // a new code for a new number, and again for each resend while it is unverified
        if (body.has("phoneNumber") && !user.get("isPhoneNumberVerified").getAsBoolean()) {
            user.addProperty("verificationCode", String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000)));
        }
        return null;
    }

    private static JsonElement deleteAccount(JsonObject user, JsonObject body) throws Failure {
        String password = new String(Base64.getDecoder().decode(str(body, "password")), StandardCharsets.UTF_8);
        if (!str(body, "email").equalsIgnoreCase(str(user, "email")) || !password.equals(str(user, "password"))) {
            throw new Failure(401, "2103", "The email or password is wrong");
        }
        String userId = str(user, "userId");
        USERS.remove(userId);
        SESSIONS.values().removeIf(userId::equals);
        FAMILIES.values().removeIf(family -> userId.equals(str(family, "familyOwner")));
        FAMILIES.values().forEach(family -> family.getAsJsonObject("members").remove(userId));
        return null;
    }

    private static JsonElement createAlarm(String me, JsonObject body) throws Failure {
        String userId = str(body, "userId");
        if (!sharesFamily(me, userId)) throw new Failure(403, "403", "Not a member of the caller's family");
        if (body.getAsJsonArray("serviceTypes") != null && body.getAsJsonArray("serviceTypes").size() > 0) checkDirectDispatch(me);
        for (JsonObject alarm : ALARMS.values()) {
            String status = str(alarmDTO(alarm), "alarmStatus");
            if (!status.equals("CANCELED") && !status.equals("CLOSE") && str(alarm, "userId").equals(userId)) {
                throw new Failure(400, userId.equals(me) ? "2013" : "2014", "An alarm is already active for this user");
            }
        }
        String alarmId = "alarm-" + UUID.randomUUID();
        long now = System.currentTimeMillis();
        int delay = body.has("delay") && !body.get("delay").isJsonNull() ? body.get("delay").getAsInt() : 0;
        ALARMS.put(alarmId, obj("alarmId", alarmId, "userId", userId, "alarmStatus", "ACTIVE", "statusUpdatedOn", now,
                "fireOffTime", now + delay * 1000L, "triggeredBy", str(body, "triggeredBy"), "triggeredById", me,
                "serviceTypes", body.has("serviceTypes") ? body.get("serviceTypes") : new JsonArray(),
                "locationCoordinates", body.get("alarmLocation"), "recordings", new JsonArray(), "media", new JsonArray()));
        return obj("alarmId", alarmId);
    }

    /** The alarm as the client reads it: INITIATED until its delay has passed. */
    private static JsonObject alarmDTO(JsonObject alarm) {
        JsonObject dto = alarm.deepCopy();
        if ("ACTIVE".equals(str(alarm, "alarmStatus")) && System.currentTimeMillis() < alarm.get("fireOffTime").getAsLong()) {
            dto.addProperty("alarmStatus", "INITIATED");
        }
        return dto;
    }

    private static JsonObject memberDTO(String userId, JsonObject member) {
        JsonObject user = USERS.get(userId);
        JsonObject last = lastLocation(user);
        return obj("userId", userId, "dob", str(user, "dateOfBirth"), "pinId", null, "pin", null,
                "phoneNumber", str(user, "phoneNumber"), "type", str(member, "type"),
                "name", (str(user, "firstName") + " " + str(user, "lastName")).trim(),
                "latitude", last == null ? null : last.get("latitude"), "longitude", last == null ? null : last.get("longitude"),
                "trackingMode", str(member, "trackingMode"), "userSettings", user.get("settings"));
    }

    /** The unpaid Basic plan, a user's unless it was given another: no dispatch, few contacts and places. */
    private static JsonObject plan() {
        return obj("isBusinessPlan", false, "currencySymbol", "$", "amount", 0, "planDurationMonths", 0,
                "planId", "SAFE_BASIC", "planName", "Basic", "legalEntityName", "", "country", "US", "countryCode", "US",
                "currencyCode", "USD", "languageCode", "en", "validateVatLocally", false, "addonsAdded", new JsonArray(),
                "isPrepaidPlan", false, "planCategories", List.of("BASIC"),
                "safeEntitlements", obj("arloSafeSupport", true, "userCount", 5, "userDeviceCount", 1, "groupCount", 1,
                        "directDispatch", false, "crashDetection", false, "countLocationHistory", 10, "checkIn", true,
                        "countAccessorySupport", false, "watchSupport", false, "numContacts", 2,
                        "locationPollingPeriodMinutes", 15, "maxPlaces", 2));
    }

    /**
     * The user's plan: a paid plan, or Basic with a trial add-on, gives the paid entitlements until
     * it ends: dispatch, crash detection and more members, families, history, contacts and places.
     */
    private static JsonObject plan(String userId) {
        JsonObject plan = plan(), paid = USERS.containsKey(userId) ? USERS.get(userId).getAsJsonObject("paidPlan") : null;
        if (paid == null || paid.get("expiryDate").getAsLong() < System.currentTimeMillis()) return plan;
        if (paid.get("isTrialPlan").getAsBoolean()) {
            plan.getAsJsonArray("addonsAdded").add(paid);
        } else {
            plan.add("planId", paid.get("addonId"));
            plan.add("planName", paid.get("addonName"));
            plan.add("planCategories", paid.get("planCategories"));
            plan.add("expiryDate", paid.get("expiryDate"));
        }
        JsonObject entitlements = plan.getAsJsonObject("safeEntitlements");
        obj("directDispatch", true, "crashDetection", true, "userCount", 10, "groupCount", 3, "countLocationHistory", 30,
                "numContacts", 5, "maxPlaces", 10).entrySet().forEach(e -> entitlements.add(e.getKey(), e.getValue()));
        return plan;
    }

    private static JsonArray places(List<String> familyIds) {
        JsonArray items = new JsonArray();
        for (JsonObject place : PLACES.values()) {
            if (!familyIds.contains(str(place, "familyId"))) continue;
            JsonObject dto = place.deepCopy();
            dto.remove("notifications");
            items.add(dto);
        }
        return items;
    }

    // Look-ups that fail the request when the caller may not see the thing

    private static JsonObject self(String me, String userId) throws Failure {
        if (!me.equals(userId)) throw new Failure(403, "403", "Not the signed-in user");
        return USERS.get(me);
    }

    private static JsonObject family(String familyId, String me) throws Failure {
        JsonObject family = FAMILIES.get(familyId);
        if (family == null || !family.getAsJsonObject("members").has(me)) throw new Failure(404, "404", "No such family");
        return family;
    }

    /** The family, when the caller is its owner or an admin. */
    private static JsonObject manage(String familyId, String me) throws Failure {
        JsonObject family = family(familyId, me);
        if (str(family.getAsJsonObject("members").getAsJsonObject(me), "type").equals("member")) {
            throw new Failure(403, "4102", "Only the family's owner and admins may do this");
        }
        return family;
    }

    private static JsonObject memberOf(JsonObject family, String userId) throws Failure {
        if (!family.getAsJsonObject("members").has(userId)) throw new Failure(404, "404", "No such family member");
        return USERS.get(userId);
    }

    private static JsonObject invite(JsonObject family, String phoneNumber) throws Failure {
        JsonObject invite = family.getAsJsonObject("invites").getAsJsonObject(phone(phoneNumber));
        if (invite == null) throw new Failure(404, "404", "No such invite");
        return invite;
    }

    private static JsonObject place(String locationId, String me) throws Failure {
        JsonObject place = PLACES.get(locationId);
        if (place == null) throw new Failure(404, "404", "No such place");
        family(str(place, "familyId"), me);
        return place;
    }

    private static JsonObject contact(String me, String contactId) throws Failure {
        for (JsonElement contact : USERS.get(me).getAsJsonArray("contacts")) {
            if (str(contact.getAsJsonObject(), "id").equals(contactId)) return contact.getAsJsonObject();
        }
        throw new Failure(404, "404", "No such contact");
    }

    private static JsonObject alarm(String alarmId, String me) throws Failure {
        JsonObject alarm = ALARMS.get(alarmId);
        if (alarm == null || !sharesFamily(me, str(alarm, "userId"))) throw new Failure(404, "404", "No such alarm");
        return alarm;
    }

    private static JsonObject device(JsonObject devices, String uuid) throws Failure {
        if (!devices.has(uuid)) throw new Failure(404, "404", "No such device");
        return devices.getAsJsonObject(uuid);
    }

    /** Emergency dispatch (and the dispatch service's numbers) come with a plan that has it: the user's own or a family owner's. */
    private static void checkDirectDispatch(String me) throws Failure {
        if (FAMILIES.values().stream().filter(family -> family.getAsJsonObject("members").has(me)).map(family -> str(family, "familyOwner"))
                .noneMatch(owner -> plan(owner).getAsJsonObject("safeEntitlements").get("directDispatch").getAsBoolean())
                && !plan(me).getAsJsonObject("safeEntitlements").get("directDispatch").getAsBoolean()) {
            throw new Failure(400, "2050", "A subscription plan is required to dispatch emergency services");
        }
    }

    /** A plan's limit, refused with the code the app reads as "a subscription plan is required". */
    private static void checkLimit(int count, int allowed, String what) throws Failure {
        if (count >= allowed) {
            throw new Failure(400, "2050", "The plan allows no more " + what);
        }
    }

    /** The entitlement's count in the user's plan. */
    private static int limit(String userId, String entitlement) {
        return plan(userId).getAsJsonObject("safeEntitlements").get(entitlement).getAsInt();
    }

    /** The user's count of a per-user entitlement: the largest of the user's plan and the plans of the user's families' owners, as the app reads it. */
    private static int allowed(String userId, String entitlement) {
        return FAMILIES.values().stream().filter(family -> family.getAsJsonObject("members").has(userId))
                .mapToInt(family -> limit(str(family, "familyOwner"), entitlement)).reduce(limit(userId, entitlement), Math::max);
    }

    /** A family's places have names of their own. */
    private static void checkNameFree(String familyId, String name, String locationId) throws Failure {
        for (JsonObject place : PLACES.values()) {
            if (str(place, "familyId").equals(familyId) && str(place, "name").equalsIgnoreCase(name) && !str(place, "locationId").equals(locationId)) {
                throw new Failure(400, "3001", "A place with this name already exists");
            }
        }
    }

    private static void checkPin(JsonObject user, String pin) throws Failure {
        if (!pin.matches("\\d{4}")) throw new Failure(400, "1001", "The PIN must have 4 digits");
        if (!pin.equals(str(user, "pin"))) throw new Failure(400, "1020", "The PIN is wrong");
    }

    private static boolean sharesFamily(String me, String userId) {
        return me.equals(userId) || FAMILIES.values().stream().anyMatch(family ->
                family.getAsJsonObject("members").has(me) && family.getAsJsonObject("members").has(userId));
    }

    private static JsonObject lastLocation(JsonObject user) {
        JsonArray locations = user.getAsJsonArray("locations");
        for (int i = locations.size() - 1; i >= 0; i--) {
            if (locations.get(i).getAsJsonObject().has("latitude")) return locations.get(i).getAsJsonObject();
        }
        return null;
    }

    // Plain helpers

    /** "PUT /a/b/c" against "PUT /a/* /c": the * segments, or null when it doesn't match. */
    private static String[] match(String request, String pattern) {
        String[] have = request.split("/"), want = pattern.split("/");
        if (have.length != want.length) return null;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("*")) args.add(URLDecoder.decode(have[i], StandardCharsets.UTF_8));
            else if (!want[i].equals(have[i])) return null;
        }
        return args.toArray(new String[0]);
    }

    /** A phone number by its last ten digits, so "+1 555..." and "555..." name the same phone. */
    private static String phone(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String key, String otherwise) {
        return query.containsKey(key) ? query.get(key).get(0) : otherwise;
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) object.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return object;
    }
}
