package com.lansalor.commonaccount.util.accesstoken

import android.content.Context

import com.lansalor.commonaccount.Model.Mfa.MfaResponse
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse

/**
 * Contract for reading, saving and clearing the access token; the save methods take nullable
 * responses and store only a non-empty token.
 */
interface AccessTokenBaseRepository {

    /**
     * Retrieves the stored value as a token. Returns the cached value if no token is stored.
     *
     * @return - the access token or an empty strings if not present
     *
     */
    @Deprecated("Use method getAccessToken() instead of this one", replaceWith = ReplaceWith("getAccessToken()"))
    fun getAccessToken(context: Context): String

    /**
     * Retrieves the stored value as a token. Returns the cached value if no token is stored.
     *
     * @return - the access token or an empty strings if not present
     *
     */
    fun getAccessToken(): String

    /**
     * Saves the received half baked access token only if available.
     *
     * @param oneCloudResponse  - the oneCloudResponse containing the access token.
     *
     */
    fun saveHalfBakedAccessTokenFromOneCloudResponse(oneCloudResponse: OneCloudResponse?, context: Context)

    /**
     * Saves the received fully baked access token only if available.
     *
     * @param oneCloudResponse  - the oneCloudResponse containing the access token.
     *
     */
    fun saveFullyBakedAccessTokenFromOneCloudResponse(oneCloudResponse: OneCloudResponse?, context: Context)

    /**
     * Saves the received fully baked access token only if available.
     *
     * @param mfaResponse - the response containing the access token.
     *
     */
    fun saveFullyBakedAccessTokenFromMfaResponse(mfaResponse: MfaResponse?, context: Context)

    /**
     * Resets the stored access tokens.
     *
     */
    fun resetAccessToken(context: Context)
}
