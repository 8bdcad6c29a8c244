package com.lansalor.safe

import com.lansalor.commonaccount.AccountTestSupport
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.lansalor.commonaccount.Activity.LoginActivity
import com.lansalor.commonaccount.Activity.LoginDashboard
import com.lansalor.safe.start.Host
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.AccountApi
import stubserver.BackendApi

/**
 * Screens used from the launcher as a person uses them: a code typed one digit a box into the boxes
 * in the order they stand on screen, then the button.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServers() = AppProcess.startServers()
    }

    private val host = Host()

    /** As when the process ends: the screens close and the session goes. */
    @After
    fun endProcess() {
        host.close()
        AppProcess.end()
    }

    private fun logIn(email: String) {
        AccountTestSupport.logIn(host, email, "Secret1pass")
    }

    /**
     * Waits until the view is on the top screen and shown, not merely inflated.
     */
    private fun await(id: Int) = host.await("view $id") { host.top.findViewById<View>(id)?.isShown == true }

    /** A person taps only what is shown and on. */
    private fun tap(id: Int) = host.view<View>(id).run { assertTrue(isShown && isEnabled && width > 0); performClick() }

    /** One digit a box, into the screen's shown boxes top to bottom, left to right. */
    private fun typeInBoxes(screen: View, digits: String) {
        val boxes = ArrayList<EditText>()
        fun walk(view: View) {
            // A hidden or gone view is skipped together with all the boxes under it.
            if (view.visibility != View.VISIBLE) return
            if (view is EditText) boxes += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(screen)
        val at = { view: View -> IntArray(2).also { view.getLocationOnScreen(it) } }
        // Boxes are sorted by y, then by x; zip stops at the shorter list, so with four boxes and
        // "9314" each box gets one digit and any extra boxes stay empty.
        boxes.sortedWith(compareBy({ at(it)[1] }, { at(it)[0] })).zip(digits.toList()).forEach { (box, digit) -> box.setText("$digit") }
    }

    @Test
    fun aNewUsersPhoneCodeTypedInTheBoxesVerifiesThePhone() {
        // A new account has no phone yet, so the login leads to the phone-number screen.
        val account = AccountApi.addAccount("ola@example.com", "Secret1pass", "Ola", "Berg", true)
        logIn(account.email)
        await(R.id.field_phone_number)
        host.view<EditText>(R.id.field_phone_number).setText("2015550123")
        tap(R.id.button_continue)
        await(R.id.pin_entry_container)

        typeInBoxes(host.view<View>(R.id.pin_entry_container).parent as View, BackendApi.verificationCodeOf(account.id))
        tap(R.id.button_continue)
        await(R.id.lets_practice_container)
    }

    @Test
    fun aChangedPinTypedInTheBoxesIsThePinTheBackendStores() {
        val account = AccountApi.addAccount("ida@example.com", "Secret1pass", "Ida", "Lund", true)
        // Already onboarded with PIN 1357, so the login leads to the main screen; the test then
        // changes the PIN to 9314.
        BackendApi.addOnboardedUser(account.id, "Ida", "Lund", account.email, "Secret1pass", "15555550123", "1357")
        logIn(account.email)
        host.await("the main screen") { host.top is MainActivity }
        await(R.id.profile_icon)
        tap(R.id.profile_icon)
        await(R.id.user_profile_safety_pin)
        tap(R.id.user_profile_safety_pin)
        await(R.id.edit_pin_button)

        val screen = host.view<View>(R.id.edit_pin_button).parent as View
        typeInBoxes(screen, "9314")
        tap(R.id.edit_pin_button)
        // The same boxes take the digits a second time before the button is tapped again.
        typeInBoxes(screen, "9314")
        tap(R.id.edit_pin_button)
        host.await("the new PIN") { BackendApi.pinOf(account.id) == "9314" }
    }
}
