package com.lansalor.commonaccount

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.lansalor.commonaccount.presentation.accountprofile.choosepicture.ChoosePictureBottomSheetDialog
import com.lansalor.safe.AppProcess
import com.lansalor.safe.MainActivity
import com.lansalor.safe.start.Host
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.AccountApi
import stubserver.BackendApi
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** The account profile's picture, from the main screen: one picked from the gallery, uploaded, then removed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfilePictureTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private lateinit var host: Host

    @After
    fun endProcess() {
        // The test leaves through the main screen before the process ends, so no screen is left
        // open.
        AccountTestSupport.leave(host)
        AppProcess.end()
    }

    /** Taps the picture and, on the sheet that opens, the button. */
    private fun choose(host: Host, button: Int) {
        host.view<View>(R.id.profilePicture).performClick()
        // The sheet is held by the child fragment manager of one of the top screen's fragments, so
        // each fragment is searched.
        val fragments = (host.top as FragmentActivity).supportFragmentManager.fragments
        var sheet: DialogFragment? = null
        host.await("the picture sheet") {
            // The lookup runs again on every poll, because the sheet is added only after the click
            // has been handled.
            sheet = fragments.firstNotNullOfOrNull { it.childFragmentManager.findFragmentByTag(ChoosePictureBottomSheetDialog.TAG) as? DialogFragment }
            sheet?.dialog?.isShowing == true
        }
        sheet!!.dialog!!.findViewById<View>(button).performClick()
    }

    @Test
    fun aPicturePickedIsUploadedThenRemoved() {
        val account = AccountApi.addAccount("pia@example.com", "Secret1pass", "Pia", "Lund", true)
        BackendApi.addOnboardedUser(account.id, "Pia", "Lund", account.email, "Secret1pass", "15551230001", "2468")
        host = Host()
        AccountTestSupport.logIn(host, account.email)
        host.await("the main screen") { host.top is MainActivity }
        AccountTestSupport.openAccountProfile(host)

        // the gallery answers with a picture the device has
        val picture = Uri.parse("content://media/external/images/media/7")
        // This is a 64×64 blue PNG, since PNG ignores the quality of 100. It is served as the
        // gallery's content for the URI.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        shadowOf(host.top.contentResolver).registerInputStreamSupplier(picture) { ByteArrayInputStream(png) }
        choose(host, R.id.btn_choose_picture)
        val profile = host.top
        // The gallery request the profile screen started is answered as RESULT_OK with the
        // picture's URI.
        val pick = shadowOf(profile).nextStartedActivityForResult
        shadowOf(profile.application).nextStartedActivity
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        val shown = host.view<ImageView>(R.id.profilePicture)
        // The wait needs both the upload on the server and the bitmap shown, since either can come
        // first.
        host.await("the uploaded picture shown") { AccountApi.account(account.email).picture.isNotEmpty() && shown.drawable is BitmapDrawable }

        choose(host, R.id.btn_remove_picture)
        // After removal the server's picture is empty and the view no longer shows a bitmap.
        host.await("the removal") { AccountApi.account(account.email).picture.isEmpty() && shown.drawable !is BitmapDrawable }
    }
}
