package com.lansalor.commonaccount.factors.email

import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.Controller.RestController
import com.lansalor.commonaccount.Model.Mfa.MfaResponse
import com.lansalor.logger.ArloLog

/**
 * Class using CommonAccountManager to execute pairing MFA factor email API call.
 * @param accessToken used to for RestController calls
 * @param email tha value of the email that user wants to pair with MFA
 * @param callback callback method with two params: success of API call and MfaResponse json
 * @param errorCallback callback method with error message String passed back to UI
 */
class EnterEmailAddressFactorInteractorImpl(
    private val accessToken: String,
    private val email: String,
    private val callback: (Boolean, MfaResponse?) -> Unit,
    private val errorCallback: (String?) -> Unit
) : EnterEmailAddressContract.EntryInteractor {
    val TAG = this::class.java.simpleName

    /**
     * The email argument is used here, not the constructor field; invoke passes the field.
     */
    override fun startPairingEmailFactor(email: String) {
        CommonAccountManager.getInstance()
            .startPairingFactorMfaUsingOneCloud(
                accessToken,
                "EMAIL", email,
                object  : RestController.MethodsCallback<MfaResponse>{
                    // Transport failures report false with no response and never reach
                    // errorCallback.
                    override fun failure(throwable: Throwable?) {
                        ArloLog.e(TAG,"Error start email factor pairing call failed",throwable)
                        callback(false, null)
                    }

                    override fun success(mfaResonse: MfaResponse?) {
                        callback(true, mfaResonse)
                    }

                    // Server-side errors go only to errorCallback; callback is not called on this
                    // path.
                    override fun error(errorMessage: String?) {
                        ArloLog.e(TAG,"Error during initiating pairing email factor: $errorMessage")
                        errorCallback(errorMessage)
                    }
                }
            )
    }

    /**
     * Lets callers start pairing with the constructor email by calling the instance like a
     * function.
     */
    operator fun invoke() {
        startPairingEmailFactor(email)
    }
}
