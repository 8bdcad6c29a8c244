/*
 * Singleton wrapper that forwards clearUserDetail to UserAccountManager. Its constructor uses the
 * no-argument getInstance, so UserAccountManager needs a context set beforehand for clearing to
 * have any effect.
 */
package com.lansalor.commonaccount.Activity;

public class UserAccountStubManager {

    private static UserAccountStubManager mUserAccountStubManager;

    private static UserAccountManager mUserAccountManager;

    private UserAccountStubManager() {
        // Captured once, on the first getInstance call, and never refreshed afterward.
        mUserAccountManager = UserAccountManager.getInstance();
    }

    public static UserAccountStubManager getInstance() {
        if (mUserAccountStubManager == null) {
            mUserAccountStubManager = new UserAccountStubManager();
        }
        return mUserAccountStubManager;
    }

    public void clearUserDetail() {
        if (mUserAccountManager != null) {
            mUserAccountManager.clearUserDetail();
        }
    }
}
