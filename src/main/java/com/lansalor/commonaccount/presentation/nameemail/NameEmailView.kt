/*
 * Declares what the name and email presenter needs from its screen: toggling inputs, showing
 * profile data, changing checkbox text and parsing response errors.
 */
package com.lansalor.commonaccount.presentation.nameemail

import com.lansalor.commonaccount.Model.OneCloud.Data
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.handleResponseParsingListener
import com.lansalor.commonaccount.presentation.base.AccountBaseView

interface NameEmailView: AccountBaseView {
    fun enableViews(enabled: Boolean)
    fun openChangeEmailScreen()
    fun updateUserInfo(userInfo: Data)
    fun handleOneCloudResponse(response: OneCloudResponse, handleListener: handleResponseParsingListener)
    fun setCheckBoxReceiveCommunicationVerisureText()
}
