/*
 * Callback that receives a factor ID on success, or a failure signal that carries no detail.
 */
package com.lansalor.commonaccount.iclasses;

public interface CurrentDeviceFactorIdListener {
    void factorIdSuccess(String factorId);
    void factorIdFailure();
}
