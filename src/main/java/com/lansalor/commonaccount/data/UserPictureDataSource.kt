package com.lansalor.commonaccount.data

import java.io.InputStream

/**
 * Stores a new profile picture at the upload URL the account server handed out.
 */
interface UserPictureDataSource {
    /**
     * @return true when the picture was stored
     */
    suspend fun uploadPicture(path: String, pictureAsStream: InputStream): Boolean
}
