/*
 * Runs the email-entry screen used to enroll an email factor. onEditTextEntry records the latest
 * text of the primary or secondary field and reports to the view whether it is empty, invalid or
 * valid. It also reports whether the two fields match. onContinueClick checks connectivity, then
 * sends the stored primary email with an access token to the enrollment interactor. The parsed
 * response goes to the view's pairing-code, max-factor or general-error callbacks. onDestroy nulls
 * the view, so all later safe-call callbacks do nothing.
 */
package com.lansalor.commonaccount.factors.email

import android.app.Activity
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.handleResponseParsingListener
import com.lansalor.commonaccount.util.Util
import com.lansalor.commonaccount.util.accesstoken.getAccessToken
import com.lansalor.logger.ArloLog

class EnterEmailAddressPresenterImpl(var entryView: EnterEmailAddressContract.EntryView?): EnterEmailAddressContract.EntryPresenter {

    private val TAG: String = EnterEmailAddressPresenterImpl::class.java.simpleName

    /**
     * Holds the raw latest text, even when invalid, because onContinueClick sends whatever is
     * stored; null means the field was never edited.
     */
    private var primaryEmailCandidate: String? = null
    private var secondaryEmailCandidate: String? = null

    /**
     * The input is stored before validation so the match check below compares the current text of
     * both fields.
     */
    override fun onEditTextEntry(isPrimary: Boolean, userInput: String) {

        if (isPrimary) {
            primaryEmailCandidate = userInput
        } else {
            secondaryEmailCandidate = userInput
        }

        when {
            userInput.isEmpty() -> {
                entryView?.onEmptyEmailEntry(isPrimary)
            }
            !Util.isEmailValid(userInput) -> {
                entryView?.onInvalidEmailEntry(isPrimary)
            }
            else -> {
                entryView?.onValidEmailEntry(isPrimary)

                // Once the secondary entry has been filled, compare it with the primary one.
                val secondaryWasModified = !secondaryEmailCandidate.isNullOrEmpty()
                if (secondaryWasModified) {
                    entryView?.onEmailAddressMatching(primaryEmailCandidate != null
                            && secondaryEmailCandidate != null
                            && primaryEmailCandidate.equals(secondaryEmailCandidate))
                }
            }
        }
    }

    override fun onContinueClick(activity: Activity) {

        if (Util.isNetworkAvailable(activity)) {
            // If the primary field was never edited, the click does nothing and the view gets no
            // callback.
            primaryEmailCandidate?.let { enteredPrimaryEmail ->
                EnterEmailAddressFactorInteractorImpl(
                    getAccessToken(activity),
                    enteredPrimaryEmail,
                    { isSuccess, enrollEmailFactorResponse ->
                        // RESPONSE
                        if (isSuccess) {
                            Util.handleResponseCodeParsing(activity, enrollEmailFactorResponse, object : handleResponseParsingListener {

                                override fun onSuccess() {
                                    val factorPairingCode: String? = enrollEmailFactorResponse?.data?.factorPairingCode
                                    // A successful response without a pairing code is dropped
                                    // silently, with no view callback.
                                    factorPairingCode?.let { pairingCode ->
                                        entryView?.onPairingFactorCodeParsingSuccess(pairingCode, enteredPrimaryEmail)
                                    }
                                }

                                override fun onFailure(errorString: String?) {
                                    // Compares the error text to the localized max-factors string,
                                    // ignoring case. A null errorString never matches, so it falls
                                    // through to the general error.
                                    if (errorString.equals(activity.resources.getString(R.string.cam_maximum_allowed_factors_has_been_reached), true)) {
                                        entryView?.onMaxFactorLimitReached()
                                    } else {
                                        entryView?.onGeneralErrorDuringNetworkRequest(errorString)
                                    }
                                }
                            })
                        } else  {
                            // An unsuccessful response is reported like the no-response path, with
                            // a null message.
                            entryView?.onGeneralErrorDuringNetworkRequest(null)
                        }
                    },
                    // NO RESPONSE
                    { errorString: String? ->
                        entryView?.onGeneralErrorDuringNetworkRequest(null)
                    }).invoke()
            }
        } else {
            ArloLog.e(TAG, "Network error. Unable to initiate email factor pairing.")
            entryView?.onNetworkUnavailable()
        }
    }

    override fun onDestroy() {
        // Releases the view reference, so any network callbacks that arrive later do nothing.
        entryView = null
    }
}
