/*
 * Defines the contract for email-factor entry. The presenter receives field edits, continue clicks
 * and teardown. The interactor starts pairing for an address. The view gets per-field validation
 * results, whether the two addresses match, network errors, the parsed factor code, or a limit
 * notice.
 */
package com.lansalor.commonaccount.factors.email

import android.app.Activity

interface EnterEmailAddressContract {
    interface EntryPresenter {
        fun onDestroy()
        fun onContinueClick(activity: Activity)
        fun onEditTextEntry(isPrimary: Boolean, userInput: String)
    }

    interface EntryInteractor {
        fun startPairingEmailFactor(email: String)
    }

    interface EntryView {
        fun onValidEmailEntry(isPrimary: Boolean)
        fun onInvalidEmailEntry(isPrimary: Boolean)
        fun onEmptyEmailEntry(isPrimary: Boolean)

        fun onEmailAddressMatching(isMatching: Boolean)
        fun onNetworkUnavailable()
        fun onGeneralErrorDuringNetworkRequest(errorMessage: String?)
        fun onPairingFactorCodeParsingSuccess(factorCode: String, email: String)
        fun onMaxFactorLimitReached()
    }
}
