/*
 * A header that shows the user's profile picture, loaded from a URL with Glide, and the user's
 * name. setProfile passes the photo URL to setProfilePicture, which either loads it into a
 * ProfileImageTarget or falls back to deleteProfilePicture. The fallback clears any pending load
 * and shows the placeholder. isContentShowingAllowed gates loading: turning it off clears the
 * current picture and disables the picture view. Both paths report picture availability through
 * onPictureAvailableListener, so the listener must be set before setProfile to hear that outcome.
 */
package com.lansalor.commonaccount.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.lansalor.commonaccount.Activity.ProfileImageTarget
import com.lansalor.commonaccount.Model.ProfilePicture.Profile
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.databinding.CamUserProfileHeaderBinding
import com.lansalor.commonaccount.presentation.extensions.view.visible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * [UserProfileHeaderView] is responsible for showing user profile picture and name.
 *
 * Use this view by adding it to your layout:
 * ```
 * <com.lansalor.commonaccount.presentation.view.UserProfileHeaderView
 *   android:id="@+id/profile"
 *   android:layout_width="match_parent"
 *   android:layout_height="wrap_content" />
 * ```
 *
 * You can control if picture should get showed with changing [isContentShowingAllowed] property -
 * setting it to `false` removes the picture and shows the placeholder instead.
 */
class UserProfileHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0
) : LinearLayout(context, attrs, defaultStyle) {

    private val viewBinding = CamUserProfileHeaderBinding.bind(
        inflate(context, R.layout.cam_user_profile_header, this)
    )

    var isContentShowingAllowed = true
        set(value) {
            field = value
            if (!value) {
                deleteProfilePicture()
            }
            // Turning the flag back on does not reload anything; a later setProfile or
            // setProfilePicture call is needed to show a picture again.
            viewBinding.profilePicture.isEnabled = value
        }

    var onPictureAvailableListener: ((isPictureAvailable: Boolean) -> Unit)? = null

    fun setProfile(profile: Profile?) {
        setProfilePicture(profile?.photoUrl)
        viewBinding.profileName.text = profile?.name
    }

    /**
     * The result is Unit on the placeholder path or the Glide target on the load path, hence the
     * Any return type.
     */
    fun setProfilePicture(profileImage: String?): Any =
        if (profileImage.isNullOrEmpty() || !isContentShowingAllowed) {
            deleteProfilePicture()
        } else {
            Glide
                .with(viewBinding.root)
                .asBitmap()
                .load(profileImage)
                .apply(RequestOptions().centerCrop().fitCenter())
                .into(
                    ProfileImageTarget(viewBinding.profilePicture) { isPictureAvailable ->
                        viewBinding.profilePicture.visible()
                        // This passes on the target's own availability flag, whereas the
                        // placeholder path always reports false.
                        onPictureAvailableListener?.invoke(isPictureAvailable)
                    }
                )
        }

    fun deleteProfilePicture() {
        // Clearing first cancels any in-flight load, so a late result cannot overwrite the
        // placeholder.
        Glide.with(viewBinding.root).clear(viewBinding.profilePicture)

        viewBinding.profilePicture.visible()
        viewBinding.profilePicture.setImageResource(R.drawable.cam_profile_pic_placeholder)
        onPictureAvailableListener?.invoke(false)
    }

    fun setOnProfilePictureClickListener(onClickListener: View.OnClickListener) {
        viewBinding.profilePicture.setOnClickListener(onClickListener)
    }

}
