/*
 * Holds the values the account profile screen shows: an optional learn-more link, voice PIN and
 * logout flags, and the voice PIN value.
 */
package com.lansalor.commonaccount.presentation.accountprofile.model

import com.lansalor.commonaccount.Model.VoicePIN.VoicePinValue

data class AccountProfileScreenData(val learnMoreUrl: String?,
                                    val isVoicePinEnabled : Boolean,
                                    val isLogoutEnabled: Boolean,
                                    val voicePinValue:VoicePinValue)
