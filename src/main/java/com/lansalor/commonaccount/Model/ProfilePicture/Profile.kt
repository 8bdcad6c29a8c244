package com.lansalor.commonaccount.Model.ProfilePicture

/**
 * What the profile header shows: the picture's URL, the user's name and e-mail.
 */
data class Profile(val photoUrl: String?, val name: String, val email: String?)
