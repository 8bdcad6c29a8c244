/*
 * Lists the choices the picture bottom sheet returns in its fragment result.
 */
package com.lansalor.commonaccount.presentation.accountprofile.choosepicture

enum class ChoosePictureResultAction {
    CHOOSE_PICTURE_FROM_GALLERY,
    TAKE_PICTURE_FROM_CAMERA,
    REMOVE_PICTURE
}
