package com.lansalor.commonaccount.iclasses;

/**
 * Callbacks for account SDK events; an implementer must handle all seven.
 */
public interface CamSdkEvents {
    void onLoginSuccess();
    void onLogout();
    void onRegistrationSuccess();
    void onChangePasswordSuccess();
    void onChangeEmailSuccess();
    void onLoginRequired();
    void onNetworkError();

}
