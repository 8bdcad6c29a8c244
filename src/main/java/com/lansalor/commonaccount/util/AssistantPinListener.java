/*
 * Callbacks for changing or deleting a PIN after password entry or fingerprint success.
 */
package com.lansalor.commonaccount.util;

public interface AssistantPinListener {
    void onChangePinEnterPassword();
    void onDeletePinEnterPassword();
    void onChangePinFingerprintSuccess();
    void onDeletePinFingerprintSuccess();
}
