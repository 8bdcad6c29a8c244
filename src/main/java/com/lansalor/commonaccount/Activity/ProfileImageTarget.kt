/*
 * Glide view target that shows a profile bitmap in the given ImageView or a placeholder on
 * failure. It reports through the listener whether a real picture was loaded.
 */
package com.lansalor.commonaccount.Activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.lansalor.commonaccount.R
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * A [com.bumptech.glide.request.target.Target] for loading [Bitmap]s into [ImageView]s.
 */
class ProfileImageTarget(
    private val imageView: ImageView /// The image view to load the bitmap into.
    ,
    private val isToolBarIconRequared: Boolean = false,
    private val onPictureAvailableListener: (pictureAvailable: Boolean) -> Unit
) :
    CustomViewTarget<ImageView, Bitmap>(imageView) {
    /**
     * Reports false, then picks the accent toolbar icon when isToolBarIconRequared is true and the
     * general profile placeholder otherwise. errorDrawable is ignored.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        onPictureAvailableListener(false)
        if (isToolBarIconRequared) {
            val placeholder: Int = R.drawable.cam_ic_profile_accent_color
            imageView.setImageResource(placeholder)
        } else {
            val placeholder: Int = R.drawable.cam_profile_pic_placeholder
            imageView.setImageResource(placeholder)
        }
    }

    /**
     * Leaves the last image in place when Glide clears the resource.
     */
    override fun onResourceCleared(placeholder: Drawable?) {
        // Do nothing to imageView
    }

    /**
     * Reports true before the bitmap is set.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        onPictureAvailableListener(true)
        imageView.setImageBitmap(resource)
    }


}
