/*
 * Loads the user's profile when a view binds, shows it, and sends edited name, mail-program and
 * phone values back on request. The fetched profile is cached in userInfo so an update can carry
 * over its country, address and language. Failures go to the base presenter's handler with this
 * class's TAG; a successful update finishes the view.
 */
package com.lansalor.commonaccount.presentation.nameemail

import android.text.Html

import com.lansalor.commonaccount.Model.OneCloud.Data
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.domain.interactors.FetchUserProfileInteractor
import com.lansalor.commonaccount.domain.interactors.IsVerisureAvailableForCountryInteractor
import com.lansalor.commonaccount.domain.interactors.UpdateUserProfileInteractor
import com.lansalor.commonaccount.handleResponseParsingListener
import com.lansalor.commonaccount.presentation.base.AccountBasePresenter
import com.lansalor.logger.utils.TAG

class NameEmailPresenter(
    private val fetchUserProfileInteractor: FetchUserProfileInteractor,
    private val updateUserProfileInteractor: UpdateUserProfileInteractor,
    private val isVerisureAvailableForCountryInteractor: IsVerisureAvailableForCountryInteractor
) : AccountBasePresenter<NameEmailView>() {

    /**
     * Null until a fetch returns data; an empty or failed fetch keeps any earlier value.
     */
    private var userInfo: Data? = null

    override fun bind(view: NameEmailView) {
        super.bind(view)
        // Without network nothing is fetched, and nothing here retries.
        if (view.isNetworkAvailable) {
            fetchUserProfile()
        } else {
            view.showInternetConnectionError()
        }
    }

    private fun fetchUserProfile() {
        executeWithProgress {
            val result = fetchUserProfileInteractor()
            result.onSuccess { onUserInfoFetchedSuccessfully(it) }
            result.onFailure { onRequestFinishedWithException(TAG, it) }
        }
    }

    private fun onUserInfoFetchedSuccessfully(oneCloudResponse: OneCloudResponse) {
        val data = oneCloudResponse.data
        if (data != null) {
            userInfo = data
            view?.updateUserInfo(data)
            // Country-specific configuration is applied only when the profile has a country.
            data.country?.let { setCountrySpecificConfiguration(it) }
        } else {
            view?.showAnonymousError()
        }
    }

    private fun onUserInfoUpdatedSuccessfully() {
        view?.finish()
    }

    private fun setCountrySpecificConfiguration(currentCountry: String) {
        if(isVerisureAvailableForCountryInteractor.execute(currentCountry))
            view?.setCheckBoxReceiveCommunicationVerisureText()
    }

    fun updateUserProfile(
        firstNameParam: String,
        lastNameParam: String,
        mailProgramEnabledParam: Boolean,
        phoneParam: String?
    ) {
        // A fresh object is built; this local shadows the field, so the cache is read via
        // this.userInfo.
        val userInfo = Data()
        // Names are HTML-escaped, e.g. "Tom & Jerry" becomes "Tom &amp; Jerry"; the phone is sent
        // as given.
        userInfo.firstName = Html.escapeHtml(firstNameParam)
        userInfo.lastName = Html.escapeHtml(lastNameParam)
        userInfo.mailProgramEnabled = mailProgramEnabledParam
        userInfo.phone = phoneParam

        // With no fetched profile, the location and language fields keep their Data() defaults.
        this.userInfo?.let { user ->
            userInfo.country = user.country
            userInfo.city = user.city
            userInfo.state = user.state
            userInfo.address = user.address
            userInfo.address2 = user.address2
            userInfo.zipcode = user.zipcode
            userInfo.language = user.language
        }

        updateUserProfileTask(userInfo)
    }

    private fun updateUserProfileTask(userInfo: Data) {
        // Only an attached view reporting no network stops here; with no view the check yields
        // null, and the request still runs.
        if(view?.isNetworkAvailable == false) {
            view?.showInternetConnectionError()
            return
        }

        executeWithProgress {
            // Inputs stay disabled for the request and are re-enabled after either outcome.
            view?.enableViews(false)
            val result = updateUserProfileInteractor(userInfo)
            result.onSuccess { onUserInfoUpdatedSuccessfully() }
            result.onFailure { onRequestFinishedWithException(TAG, it) }
            view?.enableViews(true)
        }
    }

    override fun handleOneCloudResponseError(
        oneCloudResponse: Any,
        onError: (errorText: String) -> Unit
    ) {
        // Other response types are ignored and onError is not called; only failure text reaches
        // the caller.
        if(oneCloudResponse is OneCloudResponse) {
            val handleListener = object : handleResponseParsingListener {
                override fun onFailure(errorString: String) = onError.invoke(errorString)

                override fun onSuccess() {}
            }
            view?.handleOneCloudResponse(oneCloudResponse, handleListener)
        }
    }
}
