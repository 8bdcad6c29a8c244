package com.lansalor.commonaccount.util.accesstoken

import android.content.Context

import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.Model.Mfa.MfaResponse
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse

/**
 * Retrieves the stored value as a token. Returns the cached value if no token is stored.
 *
 * @return - the access token or an empty strings if not present
 *
 */
@Deprecated("Use method getAccessToken() instead of this one", replaceWith = ReplaceWith("getAccessToken()"))
fun getAccessToken(context: Context): String =
    CommonAccountManager.getInstance().accessTokenRepository.getAccessToken(context)

/**
 * Retrieves the stored value as a token. Returns the cached value if no token is stored.
 *
 * @return - the access token or an empty strings if not present
 *
 */
fun getAccessToken(): String =
    CommonAccountManager.getInstance().accessTokenRepository.getAccessToken()

/**
 * Saves the received half baked access token only if available.
 *
 * @param oneCloudResponse  - the oneCloudResponse containing the access token.
 *
 */
fun saveHalfBakedAccessTokenFromOneCloudResponse(oneCloudResponse: OneCloudResponse?, context: Context) =
    CommonAccountManager.getInstance().accessTokenRepository.saveHalfBakedAccessTokenFromOneCloudResponse(oneCloudResponse, context)

/**
 * Saves the received fully baked access token only if available.
 *
 * @param oneCloudResponse  - the oneCloudResponse containing the access token.
 *
 */
fun saveFullyBakedAccessTokenFromOneCloudResponse(oneCloudResponse: OneCloudResponse?, context: Context) =
    CommonAccountManager.getInstance().accessTokenRepository.saveFullyBakedAccessTokenFromOneCloudResponse(oneCloudResponse, context)

/**
 * Saves the received fully baked access token only if available.
 *
 * @param mfaResponse - the response containing the access token.
 *
 */
fun saveFullyBakedAccessTokenFromMfaResponse(mfaResponse: MfaResponse?, context: Context) =
    CommonAccountManager.getInstance().accessTokenRepository.saveFullyBakedAccessTokenFromMfaResponse(mfaResponse, context)

/**
 * Resets the stored access tokens.
 *
 */
fun resetAccessToken(context: Context) =
    CommonAccountManager.getInstance().accessTokenRepository.resetAccessToken(context)

/**
 * Flags the shared repository's token as expired until the next token save resets it.
 */
fun setAccessTokenExpiration(isExpired: Boolean) {
    CommonAccountManager.getInstance().accessTokenRepository.isExpired = isExpired
}

/**
 * Reads the flag on the single repository held by CommonAccountManager, so all callers share one
 * state.
 */
fun isAccessTokenExpired() = CommonAccountManager.getInstance().accessTokenRepository.isExpired
