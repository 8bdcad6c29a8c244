/*
 * Interface used only to hold constants, all of them implicitly public, static and final: intent
 * extra keys, event codes, fixed English message texts and error codes kept as strings.
 */
package com.lansalor.commonaccount.util;

public interface Globalkeys {

    /**
     * Lower-case access_token, unlike KEY_ACCESSTOKEN below, which is ACCESS_TOKEN; the two are
     * different keys.
     */
    String ACCESS_TOKEN = "access_token";
    /**
     * Four distinct event codes, 0 to 3.
     */
    int ON_REFRESH = 0;
    int ON_MFA_ENABLE = 1;
    int ON_FACTORS_REFRESH = 2;
    int ON_RECOVERY_ERROR = 3;

    /**
     * Plain English literals, not string resources, so they do not follow the device language.
     */
    String CAM_MFA_RESTRICTED = "Mfa is limited for the region";

    String NOT_ABLE_TO_ADD_MORE_DEVICES = "Maximum device limit reached. Unable to add more devices.";

    long PROGRESS_BAR_TIMER = 60000;

    String CAM_SECOND_STEP_AUTH_COMPLETED = "Second Step Authentication for this account is already completed";
    String CAM_APP_UNINSTALLED = "The application was removed from your device. Try another verification method to log in.";
    String CAM_APP_INSTALLED = "";
    /**
     * Error codes are held as Strings, so they compare with equals() against text, not as numbers.
     */
    String ERROR_CODE_9022 = "9022";
    String ERROR_CODE_9025 = "9025";
    String ERROR_CODE_9326 = "9326";
    String ERROR_CODE_9310 = "9310";
    String MAX_LIMIT_REACHED = "Maximum allowed factors has been reached";
    String ERROR_CODE_9335 = "9335";
    /**
     * Same value as Constants.HIDE_STEPS.
     */
    String KEY_HIDE_STEPS = "HIDE_STEPS";
    String KEY_EMAIL = "EMAIL";
    String CAM_INVALID_FACTORID = "Invalid factorId (cannot found factor for this user)";
    String ERROR_CODE_9015 = "9015";
    String ERROR_CODE_9016 = "9016";
    String ERROR_CODE_9017 = "9017";
    String ERROR_CODE_9001 = "9001";
    String ERROR_CODE_9327 = "9327";
    String ERROR_CODE_9337 = "9337";
    String ERROR_CODE_9328 = "9328";
    String ERROR_CODE_9262 = "9262";

    String KEY_IS_OPEN_SUPPORT = "isOpenSupport";
    String KEY_IS_AUTO_FB_LINKING_NEEDED ="isAutoFbLinkingNeeded";

    String KEY_LOGIN_OTHER_DEVICE= "loginFromOtherDevice";
    String KEY_LOGIN = "login";
    String KEY_GIGYA_METHODNAME = "socialize.getUserInfo";
    String SOCIAL_PROVIDER="facebook";

    String KEY_IS_OPEN_ACC_MANAGEMENT = "isOpenAccMgmt";
    String KEY_LOGINMODE = "loginMode";
    String KEY_FINGERPRINT_FAILED= "KEY_FINGERPRINT_FAILED";
    String KEY_LOGIN_ACTIVITY= "KEY_LOGIN_ACTIVITY";

    String MFA_TYPE_SMS= "SMS";
    String MFA_TYPE_EMAIL= "EMAIL";
    String MFA_TYPE_PUSH= "PUSH";
    String FACTOR_ROLE = "factor_role";

    String KEY_ACCESSTOKEN ="ACCESS_TOKEN";
    String KEY_CID = "cid";
    String OPEN_FROM_LOGIN = "OPEN_FROM_LOGIN";
    String OPEN_FROM_MFA_SETTINGS = "OPEN_FROM_MFA_SETTINGS";
    String KEY_MESSAGE = "MESSAGE";
    String KEY_TITLE = "TITLE";
    String KEY_PROVIDER = "provider";
}
