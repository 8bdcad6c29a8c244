package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the account service (a sign-in service), not a rebuild of it: the oc*_PHP_MFA/
 * endpoints and user/session/ that com.lansalor.commonaccount calls, on the stand-in server's root.
 * It keeps accounts, their tokens, 2-step verification factors, user secrets and profile pictures
 * in memory. Every answer is HTTP 200 with {"meta": {"code": ..}, "data": ..}; a refusal has meta
 * code 400 and the error number the app maps through assets/error_codes.json. Device pairing hands
 * the MFA stand-in ({@link MfaApi}) the device's payload. A token of a finished sign-in also signs the
 * user in at the backend stand-in ({@link BackendApi}), as the app's backend accepts the account
 * service's token. It starts with one account, {@link #DEMO_EMAIL} / {@link #DEMO_PASSWORD}, whose
 * backend user has a verified phone number and the PIN {@link #DEMO_PIN}; others are made with the
 * app's "Create account" screen or {@link #addAccount}.
 */
public final class AccountApi implements StubServer.Api {
    static final int ERROR_VALIDATION = 9001;
    static final int ERROR_AUTHENTICATION_PENDING = 9233;
    static final int ERROR_AUTHENTICATION_DENIED = 9239;
    static final int ERROR_ACCOUNT_EXISTS = 9003;
    static final int ERROR_UNKNOWN_ACCOUNT = 9015;
    static final int ERROR_WRONG_PASSWORD = 9016;
    static final int ERROR_ACCOUNT_NOT_FOUND = 9018;
    static final int ERROR_TOKEN_INVALID = 9022;
    static final int ERROR_INVALID_OTP = 9263;
    static final int ERROR_INCOMPLETE_AUTHENTICATION = 9276;
    static final int ERROR_FACTOR_NOT_FOUND = 9303;
    static final int ERROR_PASSWORD_NOT_CORRECT = 9335;
    static final int ERROR_EMAIL_TAKEN = 9337;

    public static final String DEMO_EMAIL = "demo@example.com";
    public static final String DEMO_PASSWORD = "Demo1pass";
    public static final String DEMO_PIN = "1357";

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Token> tokens = new HashMap<>();
    private static final Set<String> sessions = new LinkedHashSet<>();
    private static final Map<String, Pairing> pairings = new LinkedHashMap<>();
    private static final Map<String, byte[]> pictures = new HashMap<>();
    private static final Map<String, String> sessionUsers = new HashMap<>();

    static {
        Account demo = addAccount(DEMO_EMAIL, DEMO_PASSWORD, "Demo", "User", true);
        BackendApi.addOnboardedUser(demo.id, demo.firstName, demo.lastName, DEMO_EMAIL, DEMO_PASSWORD, "15555550100", DEMO_PIN);
    }

    /** One user of the service; its e-mail is its key. */
    public static final class Account {
        public final String id = UUID.randomUUID().toString();
        public String email;
        String password;
        public String firstName;
        public String lastName;
        public String country;
        public String language;
        public String phone;
        public Integer mailProgram = 0;
        public boolean emailConfirmed;
        public boolean mfa;
        /** The service's 2-step verification setting for the account (ENABLED, LIMITED or DISABLED). */
        public String mfaState = "ENABLED";
        /** 2-step verification must be set up: its setup is pending until it is on. */
        public boolean mfaRequired;
        String mfaDeniedTimestamp = "0";
        boolean mfaRemindersEnabled = true;
        public String picture = "";
        public final List<Factor> factors = new ArrayList<>();
        final Map<String, String> secrets = new LinkedHashMap<>();
    }

    /** A 2-step verification factor of an account. */
    public static final class Factor {
        public final String factorId = String.valueOf(random.nextInt(1_000_000_000));
        public String factorType;
        public String factorRole;
        public String factorNickname;
        String factorData;
        /** A PUSH factor's device at the MFA server ({@link MfaApi}). */
        String device;
    }

    /** authCompleted is false for a "half baked" token, which waits for the second factor. */
    private static final class Token {
        final String email;
        boolean authCompleted;

        Token(String email, boolean authCompleted) {
            this.email = email;
            this.authCompleted = authCompleted;
        }
    }

    /** A factor being added or a second step being taken: its code and what it is for. */
    private static final class Pairing {
        String email;
        String factorType;
        String factorData;
        String factorId;
        String oneTimeCode;
        /** A PUSH pairing's server payload: the device the MFA server pairs through it becomes the account's PUSH factor. */
        String serverPayload;
        /** A PUSH sign-in's authentication at the MFA server, which the device approves or denies. */
        String session;
        boolean verified;
    }

    @Override
    public void register(StubServer server) {
        server.route("/user/session", exchange -> session(exchange));
        route(server, "ocAuth_PHP_MFA", AccountApi::auth);
        route(server, "ocRegister_PHP_MFA", AccountApi::registerAccount);
        route(server, "ocAccessTokenValidate_PHP_MFA", (ex, p) -> withAccount(ex, true, a -> accountData(a, ex)));
        route(server, "ocGetUserProfile_PHP_MFA", (ex, p) -> withAccount(ex, false, a -> accountData(a, ex)));
        route(server, "ocUpdateUserProfile_PHP_MFA", AccountApi::updateProfile);
        route(server, "ocChangePassword_PHP_MFA", AccountApi::changePassword);
        route(server, "ocRequestPasswordReset_PHP_MFA", (ex, p) -> {
            if (accounts.get(lower(p.get("email"))) == null) throw new ApiError(ERROR_ACCOUNT_NOT_FOUND, "Account not found");
            return new JsonObject();
        });
        route(server, "ocChangeEmail_PHP_MFA", AccountApi::changeEmail);
        route(server, "ocRequestEmailConfirmation_PHP_MFA", (ex, p) -> withAccount(ex, false, a -> new JsonObject()));
        route(server, "ocGetUserProfilePicture_PHP_MFA", (ex, p) -> withAccount(ex, false, a -> path(a.picture)));
        route(server, "ocUpdateUserProfilePicture_PHP_MFA", (ex, p) -> withAccount(ex, false,
                a -> path("http://localhost:" + StubServer.PORT + "/stub/account/pictures/" + a.id)));
        route(server, "ocDeleteUserProfilePicture_PHP_MFA", (ex, p) -> withAccount(ex, false, a -> {
            pictures.remove(a.id);
            a.picture = "";
            return path("");
        }));
        server.route("/stub/account/pictures/", AccountApi::picture);
        route(server, "ocCreateUpdateUserSecret_PHP_MFA", (ex, p) -> withAccount(ex, false, a -> {
            a.secrets.put(p.get("type"), p.get("value"));
            return types(a);
        }));
        route(server, "ocVerifyUserSecret_PHP_MFA", AccountApi::verifySecret);
        route(server, "ocDeleteUserSecret_PHP_MFA", (ex, p) -> withAccount(ex, false, a -> {
            a.secrets.remove(p.get("type"));
            return types(a);
        }));
        route(server, "ocGetUserSecretTypes_PHP_MFA", (ex, p) -> withAccount(ex, false, AccountApi::types));
        route(server, "ocGetFactors_PHP_MFA", (ex, p) -> withAccount(ex, true, AccountApi::factors));
        route(server, "ocStartPairingFactor_PHP_MFA", AccountApi::startPairing);
        route(server, "ocPairTrusted_PHP_MFA", AccountApi::startPairing);
        route(server, "ocFinishPairingFactor_PHP_MFA", AccountApi::finishPairingFactor);
        route(server, "ocFinishPairingCAM_PHP_MFA", AccountApi::finishPairing);
        route(server, "ocFinishPairingPSE_PHP_MFA", AccountApi::finishPairing);
        route(server, "ocGetFactorId_PHP_MFA", AccountApi::factorId);
        route(server, "ocEnableFactor_PHP_MFA", (ex, p) -> withAccount(ex, false, a -> {
            a.mfa = "1".equals(p.get("mfa"));
            return factors(a);
        }));
        route(server, "ocSetPrimary_PHP_MFA", AccountApi::setPrimary);
        route(server, "ocUnpairFactor_PHP_MFA", AccountApi::unpair);
        route(server, "ocUpdateFactorNickname_PHP_MFA", AccountApi::updateNickname);
        route(server, "ocUpdateDeniedTimestamp_PHP_MFA", (ex, p) -> withAccount(ex, false, a -> {
            a.mfaRemindersEnabled = "1".equals(p.get("mfaReminders"));
            a.mfaDeniedTimestamp = p.getOrDefault("mfaDeniedTimestamp", a.mfaDeniedTimestamp);
            return factors(a);
        }));
        route(server, "ocStart2FAauth_PHP_MFA", AccountApi::startSecondStep);
        route(server, "ocFinish2FAauth_PHP_MFA", AccountApi::finishSecondStep);
    }

    // ---- what tests and other stand-ins may ask or set

    /** Adds an account, as if it had been registered; returns it for further setting. */
    public static synchronized Account addAccount(String email, String password, String firstName, String lastName, boolean emailConfirmed) {
        Account account = newAccount(email, password);
        account.firstName = firstName;
        account.lastName = lastName;
        account.emailConfirmed = emailConfirmed;
        return account;
    }

    /** The service user whose e-mail and password open a user/session/ session (the app's DreamFactory settings). */
    public static synchronized void addSessionUser(String email, String password) {
        sessionUsers.put(lower(email), password);
    }

    public static synchronized Account account(String email) {
        return accounts.get(email.toLowerCase());
    }

    /** Whether the access token is one of a finished sign-in of an account (the help center's token API asks). */
    public static synchronized boolean isSignedIn(String accessToken) {
        Token token = tokens.get(accessToken);
        return token != null && token.authCompleted && accounts.containsKey(token.email);
    }

    /** Adds a factor to an account, as if it had been paired. */
    public static synchronized Factor addFactor(String email, String type, String role, String nickname) {
        Factor factor = new Factor();
        factor.factorType = type;
        factor.factorRole = role;
        factor.factorNickname = nickname;
        account(email).factors.add(factor);
        return factor;
    }

    /** The code last sent to one of the account's factors (the SMS or e-mail a person would read). */
    public static synchronized String oneTimeCodeOf(String email) {
        return pairings.values().stream().filter(x -> x.email.equals(lower(email)) && x.oneTimeCode != null)
                .reduce((first, last) -> last).map(x -> x.oneTimeCode).orElse(null);
    }

    // ---- endpoints

    private interface Handler {
        JsonObject handle(HttpExchange exchange, Map<String, String> params) throws ApiError, IOException;
    }

    private interface AccountHandler {
        JsonObject handle(Account account) throws ApiError;
    }

    /** A refusal: meta code 400 with the error number and message. */
    private static final class ApiError extends Exception {
        final int error;

        ApiError(int error, String message) {
            super(message);
            this.error = error;
        }
    }

    private static void route(StubServer server, String name, Handler handler) {
        server.route("/" + name, exchange -> {
            Map<String, String> params = params(exchange);
            JsonObject data;
            synchronized (AccountApi.class) {
                try {
                    data = handler.handle(exchange, params);
                } catch (ApiError e) {
                    JsonObject meta = new JsonObject();
                    meta.addProperty("code", 400);
                    meta.addProperty("error", e.error);
                    meta.addProperty("message", e.getMessage());
                    JsonObject body = new JsonObject();
                    body.add("meta", meta);
                    StubServer.json(exchange, 200, body.toString());
                    return;
                }
            }
            if (data != null) {
                ok(exchange, data);
            }
        });
    }

    private static void ok(HttpExchange exchange, JsonObject data) throws IOException {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        body.add("data", data);
        StubServer.json(exchange, 200, body.toString());
    }

    /** The query, the form fields and the members of a JSON body, in one map. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decodeInto(params, exchange.getRequestURI().getRawQuery());
        String body = StubServer.body(exchange).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        } else {
            decodeInto(params, body);
        }
        return params;
    }

    private static void decodeInto(Map<String, String> params, String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void session(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String sessionToken = newSecret();
        synchronized (AccountApi.class) {
            if (p.get("password") == null || !p.get("password").equals(sessionUsers.get(lower(p.get("email"))))) {
                StubServer.json(exchange, 401, "{\"message\":\"Invalid credentials supplied.\"}");
                return;
            }
            sessions.add(sessionToken);
        }
        JsonObject body = new JsonObject();
        body.addProperty("session_token", sessionToken);
        body.addProperty("session_id", UUID.randomUUID().toString());
        StubServer.json(exchange, 200, body.toString());
    }

    private static JsonObject auth(HttpExchange exchange, Map<String, String> p) throws ApiError {
        Account account = accounts.get(lower(p.get("email")));
        if (account == null) throw new ApiError(ERROR_UNKNOWN_ACCOUNT, "Authentication failed for supplied credentials");
        if (!account.password.equals(p.get("password"))) throw new ApiError(ERROR_WRONG_PASSWORD, "Email and password do not match");
        return tokenData(account, newToken(account, !account.mfa));
    }

    private static JsonObject registerAccount(HttpExchange exchange, Map<String, String> p) throws ApiError {
        if (!sessions.contains(exchange.getRequestHeaders().getFirst("x-dreamfactory-session-token"))) {
            throw new ApiError(ERROR_TOKEN_INVALID, "Session token is not valid");
        }
        String email = p.get("email");
        if (email == null || !email.contains("@")) throw new ApiError(ERROR_VALIDATION, "Email must be between 6-190 symbols in public email format");
        if (p.get("password") == null || p.get("password").isEmpty()) throw new ApiError(ERROR_VALIDATION, "Password is required");
        if (accounts.containsKey(lower(email))) throw new ApiError(ERROR_ACCOUNT_EXISTS, "Account already exists");
        Account account = newAccount(email, p.get("password"));
        account.firstName = p.get("firstName");
        account.lastName = p.get("lastName");
        account.country = p.get("country");
        account.language = p.get("language");
        account.phone = p.get("phone");
        account.mailProgram = "1".equals(p.get("receiveCommunications")) ? 1 : 0;
        return tokenData(account, newToken(account, true));
    }

    private static JsonObject updateProfile(HttpExchange exchange, Map<String, String> p) throws ApiError {
        return withAccount(exchange, false, a -> {
            if (p.containsKey("firstName")) a.firstName = p.get("firstName");
            if (p.containsKey("lastName")) a.lastName = p.get("lastName");
            if (p.containsKey("country")) a.country = p.get("country");
            if (p.containsKey("language")) a.language = p.get("language");
            if (p.containsKey("phone")) a.phone = p.get("phone");
            if (p.containsKey("mailProgram")) a.mailProgram = Integer.valueOf(p.get("mailProgram"));
            BackendApi.openSession(exchange.getRequestHeaders().getFirst("accessToken"), a.id, a.firstName, a.lastName, a.email, a.password);
            return accountData(a, exchange);
        });
    }

    private static JsonObject changePassword(HttpExchange exchange, Map<String, String> p) throws ApiError {
        return withAccount(exchange, false, a -> {
            if (!a.password.equals(p.get("currentPassword"))) throw new ApiError(ERROR_PASSWORD_NOT_CORRECT, "Password is not correct");
            a.password = p.get("newPassword");
            return new JsonObject();
        });
    }

    private static JsonObject changeEmail(HttpExchange exchange, Map<String, String> p) throws ApiError {
        return withAccount(exchange, false, a -> {
            if (!a.password.equals(p.get("currentPassword"))) throw new ApiError(ERROR_PASSWORD_NOT_CORRECT, "Password is not correct");
            String oldKey = lower(a.email);
            String newKey = lower(p.get("newEmail"));
            if (accounts.containsKey(newKey)) throw new ApiError(ERROR_EMAIL_TAKEN, "Email cannot be changed");
            accounts.remove(oldKey);
            a.email = p.get("newEmail");
            a.emailConfirmed = false;
            accounts.put(newKey, a);
            tokens.replaceAll((t, token) -> token.email.equals(oldKey) ? new Token(newKey, token.authCompleted) : token);
            return accountData(a, exchange);
        });
    }

    private static void picture(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/stub/account/pictures/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        synchronized (AccountApi.class) {
            Account account = accounts.values().stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
            if (account == null) {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            if ("PUT".equals(exchange.getRequestMethod())) {
                pictures.put(id, body);
                account.picture = "http://localhost:" + StubServer.PORT + "/stub/account/pictures/" + id;
                StubServer.send(exchange, 200, "text/plain", new byte[0]);
            } else {
                byte[] picture = pictures.get(id);
                StubServer.send(exchange, picture == null ? 404 : 200, "image/jpeg", picture == null ? new byte[0] : picture);
            }
        }
    }

    private static JsonObject verifySecret(HttpExchange exchange, Map<String, String> p) throws ApiError {
        return withAccount(exchange, false, a -> {
            String secret = a.secrets.get(p.get("type"));
            if (secret == null || !secret.equals(p.get("value"))) throw new ApiError(ERROR_PASSWORD_NOT_CORRECT, "Secret is not correct");
            return types(a);
        });
    }

    /** SMS and e-mail factors get a code "sent"; a device gets the MFA server's pairing payload. */
    private static JsonObject startPairing(HttpExchange exchange, Map<String, String> p) throws ApiError {
        return withAccount(exchange, false, a -> {
            Pairing pairing = new Pairing();
            pairing.email = lower(a.email);
            pairing.factorType = p.get("factorType");
            pairing.factorData = p.get("factorData");
            String code = newSecret();
            pairings.put(code, pairing);
            JsonObject data = new JsonObject();
            data.addProperty("factorPairingCode", code);
            if ("PUSH".equals(pairing.factorType)) {
                data.addProperty("serverPayload", MfaApi.startPairing(pairing.factorData));
                pairing.serverPayload = data.get("serverPayload").getAsString();
            } else {
                pairing.oneTimeCode = newOneTimeCode();
            }
            return data;
        });
    }

    private static JsonObject finishPairingFactor(HttpExchange exchange, Map<String, String> p) throws ApiError {
        return withAccount(exchange, false, a -> {
            Pairing pairing = pairings.get(p.get("factorPairingCode"));
            if (pairing == null || !pairing.email.equals(lower(a.email))) throw new ApiError(ERROR_FACTOR_NOT_FOUND, "Invalid factor pairing code");
            if (!pairing.oneTimeCode.equals(p.get("otp"))) throw new ApiError(ERROR_INVALID_OTP, "Invalid otp");
            pairing.verified = true;
            return factors(a);
        });
    }

    /**
     * Adds the factor the user verified (or the device the MFA server paired, once: finishing again
     * names it), and turns 2-step verification on or off.
     */
    private static JsonObject finishPairing(HttpExchange exchange, Map<String, String> p) throws ApiError {
        return withAccount(exchange, false, a -> {
            String type = p.get("factorType");
            String device = "PUSH".equals(type) ? MfaApi.deviceOfPayload(p.get("factorData")) : null;
            boolean verified = device != null || pairings.values().stream().anyMatch(
                    x -> x.verified && x.email.equals(lower(a.email)) && type.equals(x.factorType) && String.valueOf(p.get("factorData")).equals(x.factorData));
            if (!verified && p.get("factorId") == null) throw new ApiError(ERROR_FACTOR_NOT_FOUND, "Factor is not verified");
            Factor factor = a.factors.stream().filter(f -> device != null && device.equals(f.device)).findFirst().orElseGet(Factor::new);
            a.factors.remove(factor);
            factor.device = device;
            factor.factorType = type;
            factor.factorData = p.get("factorData");
            factor.factorRole = p.getOrDefault("factorRole", "SECONDARY");
            factor.factorNickname = p.get("factorNickname") != null ? p.get("factorNickname") : p.getOrDefault("factorData", p.get("email"));
            if ("PRIMARY".equals(factor.factorRole)) a.factors.forEach(f -> f.factorRole = "SECONDARY");
            a.factors.add(factor);
            if (p.get("mfa") != null) a.mfa = "1".equals(p.get("mfa"));
            JsonObject data = factors(a);
            data.addProperty("factorId", factor.factorId);
            data.addProperty("token", newToken(a, true));
            return data;
        });
    }

    private static JsonObject factorId(HttpExchange exchange, Map<String, String> p) throws ApiError {
        return withAccount(exchange, true, a -> {
            String device = MfaApi.deviceOfPayload(p.get("factorData"));
            if (device != null && a.factors.stream().noneMatch(f -> device.equals(f.device)) && pairings.values().stream()
                    .anyMatch(x -> x.serverPayload != null && x.email.equals(lower(a.email)) && device.equals(MfaApi.deviceIdOf(x.serverPayload)))) {
                Factor paired = new Factor();  // the MFA server reported the device this account paired
                paired.factorType = "PUSH";
                paired.factorRole = "SECONDARY";
                paired.device = device;
                a.factors.add(paired);
            }
            Factor factor = a.factors.stream().filter(f -> f.factorType.equals(p.get("factorType"))
                    && (f.device != null ? f.device.equals(device) : String.valueOf(f.factorData).equals(p.get("factorData")))).findFirst()
                    .orElseThrow(() -> new ApiError(ERROR_FACTOR_NOT_FOUND, "Invalid factorId (cannot found factor for this user)"));
            JsonObject data = new JsonObject();
            data.addProperty("factorId", factor.factorId);
            return data;
        });
    }

    private static Factor factor(Account account, String factorId) throws ApiError {
        return account.factors.stream().filter(f -> f.factorId.equals(factorId)).findFirst()
                .orElseThrow(() -> new ApiError(ERROR_FACTOR_NOT_FOUND, "Invalid factorId (cannot found factor for this user)"));
    }

    private static JsonObject setPrimary(HttpExchange exchange, Map<String, String> p) throws ApiError {
        return withAccount(exchange, false, a -> {
            Factor primary = factor(a, p.get("factorId"));
            a.factors.forEach(f -> f.factorRole = f == primary ? "PRIMARY" : "SECONDARY");
            return factors(a);
        });
    }

    private static JsonObject unpair(HttpExchange exchange, Map<String, String> p) throws ApiError {
        return withAccount(exchange, false, a -> {
            Factor factor = factor(a, p.get("factorId"));
            a.factors.remove(factor);
            if (factor.device != null) MfaApi.unpair(factor.device);
            return factors(a);
        });
    }

    private static JsonObject updateNickname(HttpExchange exchange, Map<String, String> p) throws ApiError {
        return withAccount(exchange, false, a -> {
            Factor factor = factor(a, p.get("factorId"));
            factor.factorNickname = p.get("factorNickname");
            if (p.get("factorRole") != null) factor.factorRole = p.get("factorRole");
            return factors(a);
        });
    }

    /**
     * The second step of a login: a code to the chosen SMS or e-mail factor, or a push to the PUSH
     * factor's device; the PUSH factor's own device (its mobilePayload signed by it) is done at once.
     */
    private static JsonObject startSecondStep(HttpExchange exchange, Map<String, String> p) throws ApiError {
        return withAccount(exchange, true, a -> {
            Factor factor = factor(a, p.get("factorId"));
            if (factor.device != null && factor.device.equals(MfaApi.deviceOfPayload(p.get("mobilePayload")))) {
                JsonObject accessToken = new JsonObject();
                accessToken.addProperty("userId", a.id);
                accessToken.addProperty("mfa", a.mfa);
                accessToken.addProperty("authCompleted", true);
                accessToken.addProperty("token", newToken(a, true));
                JsonObject data = new JsonObject();
                data.add("accessToken", accessToken);
                return data;
            }
            Pairing step = new Pairing();
            step.email = lower(a.email);
            step.factorId = factor.factorId;
            step.factorType = factor.factorType;
            if (factor.device != null) {
                step.session = MfaApi.startAuthentication(factor.device, "login");
            } else {
                step.oneTimeCode = newOneTimeCode();
            }
            String code = newSecret();
            pairings.put(code, step);
            JsonObject data = new JsonObject();
            data.addProperty("factorAuthCode", code);
            return data;
        });
    }

    private static JsonObject finishSecondStep(HttpExchange exchange, Map<String, String> p) throws ApiError {
        Token token = tokens.get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (token == null) throw new ApiError(ERROR_TOKEN_INVALID, "Access token is not valid");
        Pairing step = pairings.get(p.get("factorAuthCode"));
        if (step == null || !step.email.equals(token.email)) throw new ApiError(ERROR_INCOMPLETE_AUTHENTICATION, "Authentication is not finished yet");
        String decision = step.session == null ? null : MfaApi.decision(step.session);
        if (step.session != null && decision == null) throw new ApiError(ERROR_AUTHENTICATION_PENDING, "Waiting for the device's answer");
        if (step.session != null && !"approve".equals(decision)) {
            pairings.remove(p.get("factorAuthCode"));
            throw new ApiError(ERROR_AUTHENTICATION_DENIED, "Authentication denied on the device");
        }
        if (step.session == null && !step.oneTimeCode.equals(p.get("otp"))) throw new ApiError(ERROR_INVALID_OTP, "Invalid otp");
        pairings.remove(p.get("factorAuthCode"));
        Account account = accounts.get(token.email);
        return tokenData(account, newToken(account, true));
    }

    // ---- accounts, tokens and what the answers carry

    private static Account newAccount(String email, String password) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        Factor emailFactor = new Factor();
        emailFactor.factorType = "EMAIL";
        emailFactor.factorRole = "PRIMARY";
        emailFactor.factorNickname = email;
        emailFactor.factorData = email;
        account.factors.add(emailFactor);
        accounts.put(lower(email), account);
        return account;
    }

    private static String newToken(Account account, boolean authCompleted) {
        String token = newSecret();
        tokens.put(token, new Token(lower(account.email), authCompleted));
        if (authCompleted) {
            BackendApi.openSession(token, account.id, account.firstName, account.lastName, account.email, account.password);
        }
        return token;
    }

    /**
     * Runs the handler with the account of the request's accessToken header; a half-baked token is
     * accepted only where allowHalfBaked (token checks, factor list, the second step's start).
     */
    private static JsonObject withAccount(HttpExchange exchange, boolean allowHalfBaked, AccountHandler handler) throws ApiError {
        Token token = tokens.get(exchange.getRequestHeaders().getFirst("accessToken"));
        if (token == null || accounts.get(token.email) == null) throw new ApiError(ERROR_TOKEN_INVALID, "Access token is not valid");
        if (!allowHalfBaked && !token.authCompleted) throw new ApiError(ERROR_INCOMPLETE_AUTHENTICATION, "Authentication is not finished yet");
        return handler.handle(accounts.get(token.email));
    }

    private static JsonObject accountData(Account a, HttpExchange exchange) {
        Token token = tokens.get(exchange.getRequestHeaders().getFirst("accessToken"));
        JsonObject data = profile(a);
        data.addProperty("token", exchange.getRequestHeaders().getFirst("accessToken"));
        data.addProperty("authCompleted", token != null && token.authCompleted);
        return data;
    }

    private static JsonObject tokenData(Account a, String token) {
        JsonObject data = profile(a);
        data.addProperty("token", token);
        data.addProperty("authCompleted", tokens.get(token).authCompleted);
        return data;
    }

    private static JsonObject profile(Account a) {
        JsonObject data = new JsonObject();
        data.addProperty("id", a.id);
        data.addProperty("email", a.email);
        data.addProperty("firstName", a.firstName);
        data.addProperty("lastName", a.lastName);
        data.addProperty("country", a.country);
        data.addProperty("language", a.language);
        data.addProperty("phone", a.phone);
        data.addProperty("mailProgram", a.mailProgram);
        data.addProperty("allowPhoneAndAddress", true);
        data.addProperty("emailConfirmed", a.emailConfirmed);
        data.addProperty("mfa", a.mfa);
        data.addProperty("mfaState", a.mfaState);
        data.addProperty("mfaSetup", a.mfa ? "COMPLETED" : a.mfaRequired ? "PENDING" : "NOT_REQUIRED");
        JsonObject interactions = new JsonObject();
        interactions.addProperty("mfaRemindersEnabled", a.mfaRemindersEnabled);
        interactions.addProperty("mfaDeniedTimestamp", a.mfaDeniedTimestamp);
        interactions.addProperty("serverTime", String.valueOf(System.currentTimeMillis() / 1000));
        data.add("interactions", interactions);
        return data;
    }

    private static JsonObject factors(Account a) {
        JsonArray items = new JsonArray();
        for (Factor f : a.factors) {
            JsonObject item = new JsonObject();
            item.addProperty("factorId", f.factorId);
            item.addProperty("factorType", f.factorType);
            item.addProperty("factorRole", f.factorRole);
            item.addProperty("factorNickname", f.factorNickname);
            item.addProperty("displayName", f.factorNickname);
            item.addProperty("applicationId", "default");
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("MFA_State", a.mfa ? "ENABLED" : "DISABLED");
        return data;
    }

    private static JsonObject types(Account a) {
        JsonArray types = new JsonArray();
        a.secrets.keySet().forEach(types::add);
        JsonObject data = new JsonObject();
        data.add("types", types);
        return data;
    }

    private static JsonObject path(String path) {
        JsonObject data = new JsonObject();
        data.addProperty("path", path);
        return data;
    }

    private static String newSecret() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String newOneTimeCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }
}
