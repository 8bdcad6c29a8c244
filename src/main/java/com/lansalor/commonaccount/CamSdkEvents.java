/*
 * Declares the callbacks that report account events such as login, logout, registration,
 * credential changes, session expiry, network errors and UI requests, leaving each reaction to the
 * implementer.
 */
package com.lansalor.commonaccount;

/**
 * Callbacks for account SDK events; an implementer must handle all of them.
 */
public interface CamSdkEvents {
    void onLoginSuccess();
    void onLogout();
    void onRegistrationSuccess();
    void onChangePasswordSuccess();
    void onChangeEmailSuccess();
    void onNetworkError(Throwable t);
    /**
     * The boolean only passes through to the implementer, which decides whether to reinitialize in
     * the background.
     */
    void onSessionExpire(boolean performBackgroundReinitialization);
    void onMailProgramSwitchedOff();
    void onDeveloperMenuRequested();
    void onLoggerRequested();
    void disconnectUserOnForcedLogout();
    void onCamSDKBackpress();
    void onRegistrationFlowStartRequested();
    void onDeviceUntrusted();
    /**
     * The token arrives as a plain String.
     */
    void onSaveFullyBakedToken(String token);

}
