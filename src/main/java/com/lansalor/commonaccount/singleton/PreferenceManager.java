/*
 * Wraps Android SharedPreferences for the account library and spreads values over three files.
 * CAM_AUTH_PREFERENCE holds session data such as the token, user info, profile and key data.
 * LAST_SESSION_PREFERENCE holds values kept across logins, such as the saved email, password and
 * logout flags. FINGERPRINT_SESSION_PREFERENCE holds only the fingerprint opt-in. Each method
 * reopens its file, and each write takes a fresh editor committed with apply(), which updates
 * memory at once and writes to disk in the background. The token, user info, email, password and
 * AES pre-key pass through EncryptionUtils; other values are stored as given.
 */
package com.lansalor.commonaccount.singleton;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansalor.commonaccount.Model.OneCloud.Data;
import com.lansalor.commonaccount.util.AccessTokenEncryptionModule.EncryptionUtils;
import com.google.gson.Gson;

public class PreferenceManager {
    /**
     * Each constant is a key inside one of the preference files, so changing a key's value strands
     * data already stored under the old key on existing installs.
     */
    private final String ACCESS_TOKEN = "ACCESS_TOKEN";
    private final String USER_INFO = "USER_INFO";
    /**
     * Session file; deleteAllPreferences empties only this file.
     */
    private final String CAM_AUTH_PREFERENCE = "CAM_AUTH_PREFERENCE";
    /**
     * File for data that outlives a session; deleteAllPreferencesForceLogout empties only this
     * file.
     */
    private final String LAST_SESSION_PREFERENCE = "LAST_SESSION_PREFERENCE";
    /**
     * Holds only the fingerprint opt-in, and neither delete method clears it.
     */
    private final String FINGERPRINT_SESSION_PREFERENCE = "FINGERPRINT_SESSION_PREFERENCE";
    private final String EMAIL = "xcvcbnemail12345";
    private final String PASSWORD = "xcvcbnpass123@&&&5";
    private final String PROFILE_PICTURE = "PROFILE_PICTURE";
    private final String ALLOW_FINGERPRINT = "ALLOW_FINGERPRINT";
    private final String FINGERPRINT_COMPATIBILITY = "FINGERPRINT_COMPATIBILITY";
    private final String MOBILE_PAYLOAD = "MOBILE_PAYLOAD";
    private final String ISMFAGUIENABLED = "ISMFAGUIENABLED";
    private final String CURRENT_COUNTRY = "current_country";
    private final String IS_EMAIL_VERIFIED = "IS_EMAIL_VERIFIED";
    private final String IS_PROFILE_PICTURE_AVAILABLE = "IS_PROFILE_PICTURE_AVAILABLE";
    private final String VOICE_VERIFICATION_PIN = "@@i34567&5$4##";
    private final String AES_PRE_M_IV = "AES_PRE_M_IV";
    private final String AES_PRE_M = "AES_PRE_M";
    private final String SOFT_LOGOUT = "SOFT_LOGOUT";
    private final String PASSWORD_CHANGED = "@@@@##$$%^&*(";
    private final String ALEXA_STATE_CODE = "ALEXA_STATE_CODE";
    private static PreferenceManager instance;
    private SharedPreferences sharedpreferences;                                //Sharedpreference to store information related to login
    /**
     * loginCreds and loginCredsIV are used as keys, not values: setKeyPassword and
     * setKeyPasswordIV store under them in LAST_SESSION_PREFERENCE without encryption.
     */
    private final String loginCreds = "lwgwi2$3nc4redr";
    private final String loginCredsIV = "lwdghgg!67jh4";
    /**
     * The Context passed to the first getInstance call is kept for as long as the single instance
     * lives.
     */
    private Context appContext;
    /**
     * sharedpreferences and editor are reassigned by every method, so they hold only the last file
     * and editor used; no method relies on a value left by another.
     */
    private SharedPreferences.Editor editor;

    private PreferenceManager(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Later calls ignore their argument and return the first instance; synchronized keeps two
     * threads from each creating one.
     */
    public static synchronized PreferenceManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new PreferenceManager(appContext);
        }
        return instance;
    }

    public void saveToken(String token) {
        try {
            if (token == null)
                throw new IllegalArgumentException("Attempting to save null access token");
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Stored encrypted under ACCESS_TOKEN in the session file; getToken reverses this.
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString(ACCESS_TOKEN, EncryptionUtils.encrypt(appContext, token));
        editor.apply();
    }
    /**
     * Returns null when no user info is stored or when decryption yields null; otherwise Gson
     * parses the decrypted JSON back into the Data shape that saveUserInfo wrote.
     */
    public Data getUserInfo(){
        Data user = null;
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        String data = sharedpreferences.getString(USER_INFO, null);
        if(data != null) {
            data = EncryptionUtils.decrypt(appContext,data);
            if(data != null) {
                Gson gson = new Gson();
                user = gson.fromJson(data, Data.class);
                return user;
            }
        }

        return user;
    }

    public void saveUserInfo(Data user) {
        // The whole Data object is serialised to JSON with Gson and stored encrypted, replacing
        // any earlier copy.
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        Gson gson = new Gson();

        String json = gson.toJson(user);
        editor.putString(USER_INFO, EncryptionUtils.encrypt(appContext, json));
        editor.apply();
    }

    /**
     * Defaults to true, so the MFA GUI counts as enabled until set otherwise.
     */
    public Boolean getMFAGUIEnabled() {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(ISMFAGUIENABLED, true);
    }

    public void setMFAGUIEnabled(Boolean val) {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putBoolean(ISMFAGUIENABLED, val);
        editor.apply();
    }

    /**
     * Returns an empty string when no country has been stored.
     */
    public String getCurrentCountry() {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getString(CURRENT_COUNTRY, "");
    }

    public void setCurrentCountry(String country) {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString(CURRENT_COUNTRY, country);
        editor.apply();
    }

    /**
     * Callers get an empty string, never null, when decryption returns null.
     */
    public String getToken() {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        String token = sharedpreferences.getString(ACCESS_TOKEN, "");
        String res = EncryptionUtils.decrypt(appContext, token);
        if (res != null)
            return res;
        return "";
    }

    /**
     * Reads from LAST_SESSION_PREFERENCE, so the email survives deleteAllPreferences; returns null
     * when nothing is stored, otherwise whatever decrypt returns.
     */
    public String getEmail() {
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        //encrypted stored email retrieval
        String encryEmail = sharedpreferences.getString(EMAIL, null);
        if (encryEmail != null)
            return EncryptionUtils.decrypt(appContext, encryEmail);
        return null;
    }

    public void setEmail(String email) {
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        //encrypt email and store
        email = EncryptionUtils.encrypt(appContext, email);
        editor.putString(EMAIL, email);
        editor.apply();
    }

    /**
     * Stored in plain text, unlike the email and token; null when absent.
     */
    public String getProfilePicture() {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getString(PROFILE_PICTURE, null);
    }

    public void setProfilePicture(String imageurl) {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString(PROFILE_PICTURE, imageurl);
        editor.apply();
    }

    /**
     * Read back by getServerMobilePayload, which returns an empty string when nothing is stored.
     */
    public void setServerPayload(String payload) {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString(MOBILE_PAYLOAD, payload);
        editor.apply();
    }

    /**
     * Defaults to false, so fingerprint use stays off until it is set to true.
     */
    public Boolean getAllowFingerprint() {
        sharedpreferences = appContext.getSharedPreferences(FINGERPRINT_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(ALLOW_FINGERPRINT, false);
    }

    public void setAllowFingerprint(Boolean allowed) {
        sharedpreferences = appContext.getSharedPreferences(FINGERPRINT_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putBoolean(ALLOW_FINGERPRINT, allowed);
        editor.apply();
    }

    /**
     * Kept in LAST_SESSION_PREFERENCE, not the fingerprint file, and defaults to false.
     */
    public Boolean isDeviceFingerprintCompatible() {
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(FINGERPRINT_COMPATIBILITY, false);
    }

    public void setDeviceFingerprintCompatibility(Boolean compatible) {
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putBoolean(FINGERPRINT_COMPATIBILITY, compatible);
        editor.apply();
    }

    /**
     * Clears only the session file; the last-session and fingerprint files keep their values.
     */
    public void deleteAllPreferences() {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        sharedpreferences.edit().clear().apply();
    }

    /**
     * Clears only the last-session file: saved email, password, key password and its IV,
     * fingerprint compatibility, soft-logout and password-changed flags, and the state code.
     */
    public void deleteAllPreferencesForceLogout() {
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        sharedpreferences.edit().clear().apply();
    }

    /**
     * Stored as given, without EncryptionUtils; getKeyPassword returns an empty string when
     * absent.
     */
    public void setKeyPassword(String keyPassword) {
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString(loginCreds, keyPassword);
        editor.apply();
    }

    public String getKeyPassword() {
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getString(loginCreds, "");
    }

    public String getServerMobilePayload() {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getString(MOBILE_PAYLOAD, "");
    }

    public void setKeyPasswordIV(String keyPassword) {
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString(loginCredsIV, keyPassword);
        editor.apply();
    }

    public String getKeyPasswordIV() {
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getString(loginCredsIV, "");
    }

    /**
     * Defaults to true, so an unset value reads as verified.
     */
    public Boolean isEmailVerified() {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(IS_EMAIL_VERIFIED, true);
    }

    public void setEmailVerified(Boolean emailStatus) {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putBoolean(IS_EMAIL_VERIFIED, emailStatus);
        editor.apply();
    }

    public Boolean getProfilePictureAvailable() {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(IS_PROFILE_PICTURE_AVAILABLE, false);
    }

    public void setProfilePictureAvailable(Boolean emailStatus) {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putBoolean(IS_PROFILE_PICTURE_AVAILABLE, emailStatus);
        editor.apply();
    }

    /**
     * Returns 3 when no length has been stored.
     */
    public int getVoiceVerificationPIN() {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getInt(VOICE_VERIFICATION_PIN, 3);
    }

    public void setVoiceVerificationPIN(int pinLength) {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putInt(VOICE_VERIFICATION_PIN, pinLength);
        editor.apply();
    }

    /**
     * Encrypted like the email and kept in the last-session file, so it survives
     * deleteAllPreferences.
     */
    public void saveUserPassword(String password) {
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString(PASSWORD, EncryptionUtils.encrypt(appContext, password));
        editor.apply();
    }

    /**
     * Returns null when nothing is stored, otherwise the decrypt result.
     */
    public String getUserPassword() {
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        //encrypted stored password retrieval
        String encryPassword = sharedpreferences.getString(PASSWORD, null);
        if (encryPassword != null)
            return EncryptionUtils.decrypt(appContext, encryPassword);
        return null;
    }

    /**
     * Only the pre-key is encrypted; its IV is saved in plain text by setAesKeyIV, and both live
     * in the session file.
     */
    public void saveAESKeyPreM(String pre) {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString(AES_PRE_M, EncryptionUtils.encrypt(appContext, pre));
        editor.apply();
    }
    public String getAESKeyPreM() {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        //encrypted stored key retrieval
        String encryPassword = sharedpreferences.getString(AES_PRE_M, null);
        if (encryPassword != null)
            return EncryptionUtils.decrypt(appContext, encryPassword);
        return null;
    }
    public String getAesKeyIV() {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getString(AES_PRE_M_IV, "");
    }

    public void setAesKeyIV(String aesKeyIV) {
        sharedpreferences = appContext.getSharedPreferences(CAM_AUTH_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString(AES_PRE_M_IV, aesKeyIV);
        editor.apply();
    }

    /**
     * Both logout flags default to false and live in the last-session file, so
     * deleteAllPreferences leaves them set.
     */
    public boolean getSoftLogout(){
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(SOFT_LOGOUT, false);
    }

    public void setSoftLogout(boolean softLogoutFlag){
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putBoolean(SOFT_LOGOUT, softLogoutFlag);
        editor.apply();
    }

    public boolean getPasswordChanged(){
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(PASSWORD_CHANGED, false);
    }

    public void setPasswordChanged(boolean softLogoutFlag){
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putBoolean(PASSWORD_CHANGED, softLogoutFlag);
        editor.apply();
    }

    /**
     * Stored in plain text in the last-session file; the getter below returns null when nothing is
     * stored.
     */
    public void setAlexaStateCode(String stateCode){
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString(ALEXA_STATE_CODE, stateCode);
        editor.apply();
    }
    public String getAlexaStateCode() {
        sharedpreferences = appContext.getSharedPreferences(LAST_SESSION_PREFERENCE, Context.MODE_PRIVATE);
        return sharedpreferences.getString(ALEXA_STATE_CODE, null);
    }

}
