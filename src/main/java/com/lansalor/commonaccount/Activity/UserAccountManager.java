/*
 * Stores the signed-in user's email, encrypted, in the private preferences file "user_info" under
 * the key EMAIL, with a context shared through static fields. getInstance(Context) must run before
 * the no-argument getInstance for the methods to act. While the context is null, every method does
 * nothing and getUserInfo returns null.
 */
package com.lansalor.commonaccount.Activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansalor.commonaccount.util.AccessTokenEncryptionModule.EncryptionUtils;

import java.util.HashMap;

public class UserAccountManager {

    private static UserAccountManager mUserAccountManagerInstance;
    /**
     * This is static, so any call to the public constructor replaces the context for every user of
     * the class.
     */
    private static Context mAppContext;
    private SharedPreferences sharedpreferences;
    private final String USER_INFO = "user_info";

    public UserAccountManager(Context context) {
        UserAccountManager.mAppContext = context;
    }

    public static UserAccountManager getInstance() {
        if (mUserAccountManagerInstance == null) {
            mUserAccountManagerInstance = new UserAccountManager(UserAccountManager.mAppContext);
        }
        return mUserAccountManagerInstance;
    }

    /**
     * The first call creates the instance with this context; later calls only fill in the context
     * if it is still null.
     */
    public static UserAccountManager getInstance(Context context) {
        if (mUserAccountManagerInstance == null) {
            mUserAccountManagerInstance = new UserAccountManager(context);
        } else if (UserAccountManager.mAppContext == null) {
            UserAccountManager.mAppContext = context;
        }
        return mUserAccountManagerInstance;
    }

    /**
     * apply() commits to disk asynchronously, so the write can finish after this method returns.
     */
    public void storeUserInfo(String userEmail) {
        if (mAppContext != null) {
            SharedPreferences sp = mAppContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("EMAIL", EncryptionUtils.encrypt(mAppContext, userEmail));
            editor.apply();
        }
    }

    public void resetEmail(String userEmail) {
        if (mAppContext != null) {
            SharedPreferences sp = mAppContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Stored encrypted, as getUserInfo passes it through decrypt.
            editor.putString("EMAIL", EncryptionUtils.encrypt(mAppContext, userEmail));
            editor.apply();
        }
    }

    /**
     * Reads the stored value, using an empty string when the key is absent, and returns it after
     * passing it through decrypt.
     */
    public HashMap<String, String> getUserInfo() {
        HashMap<String, String> user = null;
        if (mAppContext != null) {
            user = new HashMap<String, String>();
            sharedpreferences = mAppContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
            String encryptedEmail = sharedpreferences.getString("EMAIL", "");
            user.put("EMAIL", EncryptionUtils.decrypt(mAppContext, encryptedEmail));
        }
        return user;
    }

    /**
     * Removes every key in the user_info file, not just EMAIL.
     */
    public void clearUserDetail() {
        if (mAppContext != null) {
            sharedpreferences = mAppContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
            sharedpreferences.edit().clear().apply();
        }
    }

}
