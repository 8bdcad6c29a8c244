/*
 * Shared constants for the account screens: activity request codes, intent and bundle keys, field
 * length limits, MFA roles, states and types, countdown timings, asset file names and HTTP status
 * codes. Two fields, NOTIFICATION_ACTION and isLanguageChanged, are plain static variables, so
 * they hold mutable state shared by all code that reads or writes them.
 */
package com.lansalor.commonaccount.util;

public class Constants {

    /**
     * Not final: it starts at 0, any class can overwrite it, and the value lasts only as long as
     * the process.
     */
    public static int NOTIFICATION_ACTION = 0;

    /**
     * Request codes for activity results; they must stay distinct so a result can be matched to
     * the screen that produced it.
     */
    public static final int MFA_REQUEST = 1;
    public static final int TRUST_REQUEST = 2;
    public static final int Registration_REQUEST = 3;
    public static final int MainActivity_REQUEST = 4;
    public static final int FORGOT_PASSWORD_REQUEST = 5;
    public static final int VOICE_VERIFICATION_PIN_REQUEST = 7;
    public static final String Pairing = "pairing";
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";

    public static final String MESSAGE = "MESSAGE";
    public static final String TITLE = "TITLE";
    public static final String IS_TRUSTED = "IS_TRUSTED";
    public static final String TRUST_LEVEL = "TRUST_LEVEL";

    /**
     * Maximum character counts per field; first name, last name and city share 40, address and
     * apartment share 255.
     */
    public static final int FIRST_NAME_LENGTH = 40;
    public static final int LAST_NAME_LENGTH = 40;
    public static final int ADDRESS_NAME_LENGTH = 255;
    public static final int APARTMENT_NAME_LENGTH = 255;
    public static final int STATE_NAME_LENGTH = 80;
    public static final int CITY_NAME_LENGTH = 40;
    public static final int ZIP_LENGTH = 20;

    public static final String EMAIL_CURRENT = "EMAIL_CURRENT";
    public static final String EMAIL_VERIFIED = "EMAIL_VERIFIED";

    public static final String NO_PRIMARY_EXIST = "NO_PRIMARY_EXIST";

    public static final String TO_SHOW_LOADER = "TO_SHOW_LOADER";

    /**
     * Lower and upper bounds for a nickname length, 5 and 30.
     */
    public static final int NICK_NAME_MIN_LENGTH = 5;
    public static final int NICK_NAME_MAX_LENGTH = 30;

    public static final String ENABLE_2FA= "ENABLE_2FA";

    public static final String PRIMARY = "PRIMARY";
    /**
     * MFA_ROLE_PRIMARY and PRIMARY hold the same text, so either compares equal to a role of
     * PRIMARY.
     */
    public static final String MFA_ROLE_PRIMARY= "PRIMARY";
    public static final String MFA_ROLE_SECONDARY= "SECONDARY";

    public static final String MFA_STATE_DISABLED = "DISABLED";
    public static final String MFA_STATE_ENABLED = "ENABLED";
    public static final String MFA_STATE_LIMITED = "LIMITED";

    public static final String COUNTDOWWN_TIMER_ZERO_VALUE = "00:00";

    public static final int PLAY_SERVICES_UPDATE_REQUEST = 9001;

    /**
     * Same values as the MFA_TYPE_ fields in Globalkeys, so the two sets compare equal with
     * equals().
     */
    public static final String MFA_TYPE_SMS= "SMS";
    public static final String MFA_TYPE_EMAIL= "EMAIL";
    public static final String MFA_TYPE_PUSH= "PUSH";

    public static final String CHANGE_PIN = "CHANGE_PIN";
    public static final String DELETE_PIN = "DELETE_PIN";

    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String FACTOR_ID = "FACTOR_ID";
    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final String CANCEL_BUTTON_CLICKED = "CANCEL_BUTTON_CLICKED";
    public static final String ENTER_PASSWORD_CLICKED = "ENTER_PASSWORD_CLICKED";
    public static final String NO_FINGERPRINT_EVENT = "NO_FINGERPRINT_EVENT";
    public static final String DEFTYPE = "string";
    public static final String KEY_TIMEOUT = "timeout";
    public static final String KEY_CLIENT_CONTEXT = "client_context";

    public static final String INTENT_FILTER_APPROVE_PAIRING = "APPROVE_PAIRING";
    public static final String INTENT_FILTER_DENY_PAIRING = "DENY_PAIRING";
    public static final String INTENT_FILTER_APPROVE_AUTHENTICATION = "APPROVE_AUTHENTICATION";
    public static final String INTENT_FILTER_DENY_AUTHENTICATION = "DENY_AUTHENTICATION";
    /**
     * 62 characters: 10 digits, then 26 upper-case and 26 lower-case letters, in that order.
     */
    public static final String alphanumericChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public static final String DEVICE_NAME = "DEVICE_NAME";
    public static final String SOCIAL_SECURITY_VERSION = "2";
    public static final String ENCODING_TYPE = "UTF-8";

    public static final String Default = "default";

    /**
     * Not final, like NOTIFICATION_ACTION: a process-wide flag that starts false.
     */
    public static boolean isLanguageChanged = false;
    /**
     * Both pairs use a 1000 step: 120000 gives 120 steps for number verification and 30000 gives
     * 30 for push.
     */
    public static final long COUNTDOWN_INTERVAL_FOR_VERIFY_NUMBER = 1000;
    public static final long COUNTDOWN_END_TIMER_FOR_VERIFY_NUMBER = 120000;
    public static final long COUNTDOWN_START_TIMER_FOR_PUSH = 1000;
    public static final long COUNTDOWN_END_TIMER_FOR_PUSH = 30000;

    public static final String VOICE_VERIFICATION_PIN_TYPE = "VOICE_PIN";

    public static final String PIN_SETUP_VALUE = "1234";
    public static final String MFA_REMINDER_BACK = "mfa_back";
    public static final String OPEN_FROM_LOGIN = "OPEN_FROM_LOGIN";
    public static final String OPEN_FROM_MFA_SETTINGS = "OPEN_FROM_MFA_SETTINGS";

    public static final String COUNTRIES_FILENAME = "countries.json";
    public static final String ERRORCODES_FILENAME = "error_codes.json";
    public static final String HIDE_STEPS = "HIDE_STEPS";

    /**
     * Boxed Integers: compare them with equals() or unbox them, because == between two Integer
     * objects outside the cached range -128 to 127, such as 200, compares references.
     */
    public static final Integer SUCCESS_CODE = 200;
    public static final Integer ERROR_CODE_400 = 400;
    public static final Integer ERROR_CODE_401 = 401;
    public static final Integer ERROR_CODE_403 = 403;
    public static final Integer ERROR_CODE_404 = 404;
    public static final Integer ERROR_CODE_500 = 500;

}
