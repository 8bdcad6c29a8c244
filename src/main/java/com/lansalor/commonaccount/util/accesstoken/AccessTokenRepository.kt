/*
 * Keeps the access token both in preferences and in an in-memory SafetyToken, and records whether
 * the token is half baked and whether it is marked expired. Reads prefer the preference value and
 * fall back to the in-memory copy when the stored one is empty. Save methods accept a token only
 * when it is non-null and non-empty. Fully baked saves also notify the listener, while a reset
 * clears both copies.
 */
package com.lansalor.commonaccount.util.accesstoken

import android.content.Context

import com.lansalor.commonaccount.Model.Mfa.MfaResponse
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.singleton.PreferenceManager
import com.lansalor.logger.ArloLog

internal class AccessTokenRepository(private val accessTokenSaveListener: AccessTokenSaveListener,
                                            private val preferenceManager: PreferenceManager) : AccessTokenBaseRepository {

    @Deprecated("Use method getAccessToken() instead of this one", replaceWith = ReplaceWith("getAccessToken()"))
    override fun getAccessToken(context: Context): String {
        return getAccessToken()
    }

    override fun getAccessToken(): String {
        val uncheckedToken = accessTokenFromPreferences
        // When the stored preference token is empty, the in-memory value is used instead, so the
        // result is "" only when both are empty.
        return when (isTokenValid(uncheckedToken)) {
            true -> uncheckedToken
            else -> if (safeToken.value == null) "" else safeToken.value.orEmpty()
        }
    }

    override fun saveHalfBakedAccessTokenFromOneCloudResponse(oneCloudResponse: OneCloudResponse?, context: Context) {
        val uncheckedToken = oneCloudResponse?.data?.token
        when (isTokenValid(uncheckedToken)) {
            true -> {
                safeToken.isHalfBaked = true
                safeToken.value = uncheckedToken
                // The !! cannot throw here because isTokenValid has already rejected null.
                saveToken(uncheckedToken!!, context)
            }
            false -> {
                ArloLog.e(TAG, "Error - Half baked token not present in response.")
            }
        }
    }

    override fun saveFullyBakedAccessTokenFromOneCloudResponse(oneCloudResponse: OneCloudResponse?, context: Context) {
        val uncheckedToken = oneCloudResponse?.data?.token
        when (isTokenValid(uncheckedToken)) {
            true -> {
                safeToken.isHalfBaked = false
                safeToken.value = uncheckedToken
                saveToken(uncheckedToken!!, context)
                // Only fully baked saves notify the listener; half baked saves update the cache
                // and preferences without notifying it.
                onSaveFullyBakedToken(uncheckedToken)
            }
            false -> {
                ArloLog.e(TAG, "Error - Fully baked token not present in response. Token will be revoked in subsequent calls.")
            }
        }
    }

    override fun saveFullyBakedAccessTokenFromMfaResponse(mfaResponse: MfaResponse?, context: Context) {
        // data.token is used whenever it is non-null. An empty data.token is still chosen and then
        // fails validation, and accessToken.token is not tried.
        val uncheckedToken = if (mfaResponse?.data?.token != null) mfaResponse.data.token
        else mfaResponse?.data?.accessToken?.token
        when (isTokenValid(uncheckedToken)) {
            true -> {
                safeToken.isHalfBaked = false
                safeToken.value = uncheckedToken
                saveToken(uncheckedToken!!, context)
                onSaveFullyBakedToken(uncheckedToken)
            }
            false -> {
                ArloLog.e(TAG, "Error - Fully baked token not present in response." +
                        " Token will be revoked in subsequent calls.")
            }
        }
    }

    override fun resetAccessToken(context: Context) {
        // Saving "" also clears isExpired through saveToken. The new SafetyToken starts half baked
        // with an empty value.
        saveToken("", context)
        safeToken = SafetyToken()
    }

    /**
     * Set through setAccessTokenExpiration and reset to false by every saveToken call, including
     * the one in resetAccessToken.
     */
    var isExpired = false

    var safeToken: SafetyToken = SafetyToken()

    private val accessTokenFromPreferences: String
        get() = preferenceManager.token

    private fun onSaveFullyBakedToken(uncheckedToken: String?) {
        accessTokenSaveListener.onSaveFullyBakedToken(uncheckedToken)
    }

    private fun isTokenValid(uncheckedToken: String?) = uncheckedToken != null && uncheckedToken.isNotEmpty()

    private fun saveToken(uncheckedToken: String, context: Context){
        isExpired = false
        preferenceManager.saveToken(uncheckedToken)
    }

    companion object {
        private val TAG = AccessTokenRepository::class.java.simpleName
    }
}
