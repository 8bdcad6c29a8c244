/*
 * Callback that the repository invokes after it stores a fully baked access token.
 */
package com.lansalor.commonaccount.util.accesstoken

interface AccessTokenSaveListener {

    fun onSaveFullyBakedToken(token: String?)
}
