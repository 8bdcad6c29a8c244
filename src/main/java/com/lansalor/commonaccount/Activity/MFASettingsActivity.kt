package com.lansalor.commonaccount.Activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansalor.commonaccount.CommonAccountManager
import com.lansalor.commonaccount.Controller.RestController
import com.lansalor.commonaccount.Fragment.AuthenticationDeviceNameFragment
import com.lansalor.commonaccount.Fragment.DeviceNotTrustedFragment
import com.lansalor.commonaccount.Fragment.DevicePairingFragment
import com.lansalor.commonaccount.Fragment.EnterPhoneNumberFragment
import com.lansalor.commonaccount.Fragment.TwoStepVerificationInfoFragment
import com.lansalor.commonaccount.Fragment.VerifyIdentityFragment
import com.lansalor.commonaccount.Model.Mfa.Item
import com.lansalor.commonaccount.Model.Mfa.MfaResponse
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.VerifyIdentityApiErrorListener
import com.lansalor.commonaccount.databinding.CamActivityMfaSettingsBinding
import com.lansalor.commonaccount.databinding.CamErrorBannerLayoutBinding
import com.lansalor.commonaccount.databinding.CamMfaBottomsheetDialogViewBinding
import com.lansalor.commonaccount.factors.VerificationMethodAddedFragment
import com.lansalor.commonaccount.factors.email.EnterEmailAddressFragment
import com.lansalor.commonaccount.handleResponseParsingListener
import com.lansalor.commonaccount.iclasses.ArloCamKeys
import com.lansalor.commonaccount.iclasses.EditFactorsManager
import com.lansalor.commonaccount.iclasses.MFASettingsActionBarManager
import com.lansalor.commonaccount.singleton.MfaFactorsSingleton
import com.lansalor.commonaccount.util.Globalkeys
import com.lansalor.commonaccount.util.MethodsListAdaptor
import com.lansalor.commonaccount.util.Util
import com.lansalor.commonaccount.util.accesstoken.getAccessToken
import com.lansalor.commonaccount.util.accesstoken.saveFullyBakedAccessTokenFromMfaResponse
import syvania.PIDUserSelectionObject
import syvania.PingID

/**
 * 2-step verification settings: the account's factors (e-mail, SMS, trusted devices), the switch
 * that turns 2-step verification on and off, adding a factor (the action bar's add icon), editing
 * the list (removing a factor, choosing the primary one) and the help page. New factors are
 * verified in the fragments this screen hosts; device pairing runs through the MFA SDK.
 */
class MFASettingsActivity : BaseActivity(), CommonAccountManager.OnUpdatedFactorsListener,
    MFASettingsActionBarManager, EditFactorsManager,
    EnterPhoneNumberFragment.OnEnterPhoneNumberListener, EnterEmailAddressFragment.OnEmailEntryListener,
    VerifyIdentityFragment.OnVerifyIdentityListener, VerificationMethodAddedFragment.OnVerificationMethodAddedListener,
    DevicePairingFragment.OnDevicePairedListener, DeviceNotTrustedFragment.OnDeviceNotTrustedListener,
    AuthenticationDeviceNameFragment.UpdateNickNameListener, TwoStepVerificationInfoFragment.TwoStepVerificationInfoListener {

    private lateinit var binding: CamActivityMfaSettingsBinding
    private var factors = ArrayList<Item>()
    private var isEditMode = false
    private var editMenuVisible = true
    private var addMenuVisible = true
    private var kbMenuVisible = true
    private var pushFactorType: String? = null
    private var pushFactorData: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CamActivityMfaSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initActionBar()
        // the first-time choice between push and SMS belongs to MultiFactorAuthentication; here
        // factors are added from the action bar
        binding.rlMultiFactorAuth.visibility = View.GONE
        binding.swipeRefreshLayout.setOnRefreshListener { cam.updateMfaFactors(this, false) }
        // The row id is read as the id of the control that was tapped (remove_factor, set_primary
        // or select_item), not as a list index.
        binding.listFactors.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, id ->
            onFactorClicked(position, id.toInt())
        }
        // The switch is set before its listener is attached, so the initial state sends no
        // request. A null userInfo counts as off.
        binding.disableMfa.isChecked = cam.userInfo?.mfa == true
        binding.disableMfa.setOnCheckedChangeListener { _, isChecked -> setTwoStepVerification(isChecked) }
        binding.actionAddSmsVerification.setOnClickListener { openFragment(EnterPhoneNumberFragment.newInstance(true), true) }
        cam.setOnUpdatedFactorsListener(this)
        cam.updateMfaFactors(this, true)
    }

    override fun onDestroy() {
        // The listener is cleared so the manager does not call into a destroyed activity.
        cam.setOnUpdatedFactorsListener(null)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            hideSoftKeyboard()
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        // Once the last fragment is popped and the activity is not closing, the title and icons
        // that the hosted screens may have changed are restored.
        if (supportFragmentManager.backStackEntryCount == 0 && !isFinishing) {
            initActionBar()
        }
    }

    /** The factor lists CommonAccountManager keeps have changed: show the settings list. */
    override fun onUpdatedFactors() {
        binding.swipeRefreshLayout.isRefreshing = false
        // Only the first list in mfaFactors is shown. A null or empty outer list gives an empty
        // list, which shows the no-method text.
        factors = MfaFactorsSingleton.getInstance().mfaFactors?.firstOrNull() ?: ArrayList()
        binding.noVerificationMethodAvailable.visibility = if (factors.isEmpty()) View.VISIBLE else View.GONE
        binding.listFactors.adapter = MethodsListAdaptor(this, factors, isEditMode, false)
    }

    private fun onFactorClicked(position: Int, viewId: Int) {
        // A position past the end of the list, for example after a refresh has replaced it, is
        // ignored.
        val item = factors.getOrNull(position) ?: return
        when (viewId) {
            // The alert gets a copy, so the item it removes stays the one tapped even if
            // onUpdatedFactors swaps the list meanwhile.
            R.id.remove_factor -> onRemoveFactorAlert(ArrayList(factors), position)
            // Choosing a primary works only in edit mode and only for a factor that is not already
            // primary.
            R.id.set_primary, R.id.select_item -> if (isEditMode && item.factorRole != ArloCamKeys.PRIMARY) setPrimary(item)
        }
    }

    private fun setTwoStepVerification(enabled: Boolean) {
        if (!Util.isNetworkAvailable(this)) {
            showErrorWhenNoInternetConnection()
            return
        }
        Util.showProgressDialog(this, "", false)
        // The server takes 1 for on and 0 for off.
        cam.enableFactorMfaUsingOneCloud(getAccessToken(), if (enabled) 1 else 0, refreshingCallback())
    }

    private fun setPrimary(item: Item) {
        Util.showProgressDialog(this, "", false)
        cam.setPrimaryMfaUsingOneCloud(getAccessToken(), item.factorId, refreshingCallback())
    }

    /** Parses an MFA answer; on success the factor list is read again. */
    private fun refreshingCallback() = object : RestController.MethodsCallback<MfaResponse> {
        override fun success(response: MfaResponse) {
            Util.handleResponseCodeParsing(this@MFASettingsActivity, response, object : handleResponseParsingListener {
                override fun onSuccess() = cam.updateMfaFactors(this@MFASettingsActivity, false)

                override fun onFailure(error: String) {
                    Util.hideProgressDialog()
                    if (error.isNotEmpty()) showErrorBanner(error)
                }
            })
        }

        override fun failure(t: Throwable) {
            Util.hideProgressDialog()
            showErrorBanner(Util.NetworkErrorHandler(this@MFASettingsActivity, t))
        }

        override fun error(e: String) {
            Util.hideProgressDialog()
            showErrorBanner(getString(R.string.cam_anonymous_error))
        }
    }

    fun showErrorBanner(message: String?) {
        binding.swipeRefreshLayout.isRefreshing = false
        // A null or empty message only stops the refresh spinner and adds no banner.
        if (message.isNullOrEmpty()) return
        val banner = CamErrorBannerLayoutBinding.inflate(LayoutInflater.from(this), binding.alwaysBottom, false)
        banner.errorBanner.text = message
        // Only one banner is shown at a time; the previous one is removed.
        binding.alwaysBottom.removeAllViews()
        binding.alwaysBottom.addView(banner.root)
    }

    // Action bar: title, back arrow, and the add, edit and help icons of cam_actionbar_layout.

    override fun initActionBar() {
        setActionBarTitle(getString(R.string.cam_title_two_step_verfication), true)
        // Without a custom action bar view, nothing is wired and the stored visibility flags are
        // not reapplied.
        val customView = supportActionBar?.customView ?: return
        customView.findViewById<View>(R.id.cam_two_step_add).setOnClickListener { showAddFactorMenu() }
        customView.findViewById<View>(R.id.cam_two_step_edit).setOnClickListener { toggleEditMode() }
        customView.findViewById<View>(R.id.cam_two_step_help).setOnClickListener {
            if (Util.isNetworkAvailable(this)) {
                openFragment(TwoStepVerificationInfoFragment.newInstance(preferenceManager.currentCountry), true)
            } else {
                showErrorWhenNoInternetConnection()
            }
        }
        // The stored flags keep each icon's visibility across rebuilds of the action bar.
        setAddMenuOptionVisibility(addMenuVisible)
        setEditMenuOptionVisibility(editMenuVisible)
        setKbMenuOptionVisibility(kbMenuVisible)
    }

    override fun setActionBarTitle(title: String) {
        supportActionBar?.customView?.findViewById<android.widget.TextView>(R.id.cam_actionbar_title)?.text = title
    }

    override fun setActionBarBackEnabled(isEnabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(isEnabled)
    }

    override fun isEditMenuOptionVisible() = editMenuVisible

    override fun isAddMenuOptionVisible() = addMenuVisible

    override fun isKbMenuOptionVisible() = kbMenuVisible

    override fun setEditMenuOptionVisibility(isVisible: Boolean) {
        editMenuVisible = isVisible
        supportActionBar?.customView?.findViewById<View>(R.id.cam_two_step_edit)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setAddMenuOptionVisibility(isVisible: Boolean) {
        addMenuVisible = isVisible
        supportActionBar?.customView?.findViewById<View>(R.id.cam_two_step_add)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setKbMenuOptionVisibility(isVisible: Boolean) {
        kbMenuVisible = isVisible
        supportActionBar?.customView?.findViewById<View>(R.id.cam_two_step_help)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setEditButtonVisibility(enabled: Boolean) = setEditMenuOptionVisibility(enabled)

    private fun toggleEditMode() {
        isEditMode = !isEditMode
        // Edit mode reaches the rows only by rebuilding the adapter.
        onUpdatedFactors()
    }

    private fun showAddFactorMenu() {
        val dialog = BottomSheetDialog(this)
        val sheet = CamMfaBottomsheetDialogViewBinding.inflate(layoutInflater)
        sheet.btnAddEmail.setOnClickListener {
            dialog.dismiss()
            openFragment(EnterEmailAddressFragment.newInstance(), true)
        }
        sheet.btnAddSms.setOnClickListener {
            dialog.dismiss()
            openFragment(EnterPhoneNumberFragment.newInstance(true), true)
        }
        // The trust-device option is hidden when push notifications are not supported.
        sheet.btnTrustDevice.visibility = if (cam.hasPushNotificationSupport()) View.VISIBLE else View.GONE
        sheet.btnTrustDevice.setOnClickListener {
            dialog.dismiss()
            Util.showProgressDialog(this, "", false)
            // With all arguments null, a fresh payload is generated and no trust level is chosen.
            StartPairingPingIdDevice(null, null, false, null)
        }
        dialog.setContentView(sheet.root)
        dialog.show()
    }

    // Editing the list (EditFactorsManager).

    override fun onRemoveFactorAlert(editFactors: ArrayList<Item?>, position: Int) {
        val item = editFactors.getOrNull(position) ?: return
        AlertDialog.Builder(this)
            .setTitle(R.string.cam_dialog_remove_factor_title)
            .setMessage(R.string.cam_dialog_remove_factor_description)
            .setPositiveButton(R.string.cam_remove) { _, _ ->
                Util.showProgressDialog(this, "", false)
                cam.unpairFactorMfaUsingOneCloud(getAccessToken(), item.factorId, refreshingCallback())
                // The trusted-device state is updated right after the unpair request is sent,
                // without waiting for its answer.
                if (item.factorType == Globalkeys.MFA_TYPE_PUSH) onTrustedDeviceRemoval(item.factorRole == ArloCamKeys.PRIMARY)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun onTrustedDeviceRemoval(isPrimary: Boolean) {
        cam.updateDeviceTrustedState()
    }

    override fun showErrorWhenNoInternetConnection() {
        showErrorBanner(getString(R.string.cam_error_server_not_responding))
    }

    // Adding an SMS or e-mail factor: the number or address, then its one-time code.

    override fun onEnterPhoneNumber(factorPairingCode: String, phoneNumber: String) {
        openFragment(VerifyIdentityFragment.newInstance(getAccessToken(), factorPairingCode, Globalkeys.MFA_TYPE_SMS, phoneNumber, null, false, true), true)
    }

    override fun onEmailEntered(factorCode: String, email: String) {
        openFragment(VerifyIdentityFragment.newInstance(getAccessToken(), factorCode, Globalkeys.MFA_TYPE_EMAIL, email, null, false, true), true)
    }

    override fun onVerifyIdentity(isVerified: Boolean, oneCloudResponse: OneCloudResponse?, mFactorType: String, mFactorData: String?, mAccessToken: String?) {
        if (!isVerified) {
            // When verification fails, only the dialog is hidden and the verify screen stays.
            Util.hideProgressDialog()
            return
        }
        // Factors added here are paired as SECONDARY; the trusted device in finishDevicePairing is
        // paired as PRIMARY.
        finishPairing(mFactorType, mFactorData, "SECONDARY", null)
    }

    private fun finishPairing(type: String, data: String?, role: String, nickname: String?) {
        Util.showProgressDialog(this, "", false)
        cam.finishPairingFactorCAMMfaUsingOneCloud(getAccessToken(), 1, type, data, role, preferenceManager.email, nickname,
            object : RestController.MethodsCallback<MfaResponse> {
                override fun success(response: MfaResponse) {
                    // The token is saved before the response code is checked, so it is saved even
                    // when parsing reports a failure.
                    saveFullyBakedAccessTokenFromMfaResponse(response, this@MFASettingsActivity)
                    Util.handleResponseCodeParsing(this@MFASettingsActivity, response, object : handleResponseParsingListener {
                        override fun onSuccess() {
                            Util.hideProgressDialog()
                            // All pairing steps are removed first, so going back cannot return to
                            // them.
                            clearFragments()
                            // a paired device is named next (onUpdatedNickname finishes again with the name)
                            openFragment(if (type == Globalkeys.MFA_TYPE_PUSH && nickname == null) AuthenticationDeviceNameFragment.newInstance(getAccessToken(), role, true, false, response.data.factorId)
                                else VerificationMethodAddedFragment.newInstance(), false)
                        }

                        override fun onFailure(error: String) = onPairingRequestError(error)
                    })
                }

                override fun failure(t: Throwable) = onPairingRequestError(Util.NetworkErrorHandler(this@MFASettingsActivity, t))

                override fun error(e: String) = onPairingRequestError(getString(R.string.cam_anonymous_error))
            })
    }

    private fun onPairingRequestError(error: String) {
        Util.hideProgressDialog()
        // Errors go to the verify-identity screen while it has a listener registered; otherwise
        // they go to the banner.
        verifyIdentityApiErrorListener?.OnVerifyIdentityApiError(error) ?: showErrorBanner(error)
    }

    override fun onMethodAdded() {
        clearFragments()
        initActionBar()
        cam.updateMfaFactors(this, true)
    }

    private fun clearFragments() {
        // This pops the whole back stack, then removes fragments added without a back-stack entry.
        // commitNowAllowingStateLoss lets it run even after the state has been saved.
        supportFragmentManager.popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.fragments.forEach { supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss() }
    }

    // Trusting this device: the payload goes to the server, the MFA SDK asks for the trust level.

    fun StartPairingPingIdDevice(packageId: String?, verifyAction: String?, isSwitch: Boolean, trustLevel: ArrayList<*>?) {
        try {
            // A given packageId is used as the payload instead of generating one; callers here
            // pass null.
            val payload = packageId ?: PingID.getInstance().generatePayload()
            cam.startPairingFactorMfaUsingOneCloud(getAccessToken(), Globalkeys.MFA_TYPE_PUSH, payload,
                object : RestController.MethodsCallback<MfaResponse> {
                    override fun success(response: MfaResponse) {
                        Util.handleResponseCodeParsing(this@MFASettingsActivity, response, object : handleResponseParsingListener {
                            override fun onSuccess() {
                                try {
                                    PingID.getInstance().setServerPayload(response.data.serverPayload, verifyAction, null)
                                    // The SDK is answered at once only for a switch with trust
                                    // levels: Primary if the list holds its name, otherwise
                                    // Trusted.
                                    if (isSwitch && trustLevel != null) {
                                        PingID.getInstance().setUserSelection(PIDUserSelectionObject().apply {
                                            pidActionType = PingID.PIDActionType.PIDActionTypeApprove
                                            pidTrustLevel = if (trustLevel.contains(PingID.PIDTrustLevel.PIDTrustLevelPrimary.getName()))
                                                PingID.PIDTrustLevel.PIDTrustLevelPrimary else PingID.PIDTrustLevel.PIDTrustLevelTrusted
                                        })
                                    }
                                } catch (e: Exception) {
                                    onPairingRequestError(getString(R.string.cam_anonymous_error))
                                }
                            }

                            override fun onFailure(error: String) = onPairingRequestError(error)
                        })
                    }

                    override fun failure(t: Throwable) = onPairingRequestError(Util.NetworkErrorHandler(this@MFASettingsActivity, t))

                    override fun error(e: String) = onPairingRequestError(getString(R.string.cam_anonymous_error))
                })
        } catch (e: Exception) {
            onPairingRequestError(getString(R.string.cam_anonymous_error))
        }
    }

    /** The MFA SDK wants the user's choice for the device being paired. */
    fun askForPairing(trustLevels: List<String>, persistentId: String?) {
        // The SDK can call after the activity is finishing; such calls are ignored.
        if (isFinishing) return
        Util.hideProgressDialog()
        // The device name falls back to Build.MODEL when persistentId is null.
        openFragment(DevicePairingFragment.newInstance(1, persistentId ?: Build.MODEL, ArrayList(trustLevels), true), false)
    }

    /** The MFA SDK has finished pairing (RESULT_OK) or it was cancelled. */
    fun finishDevicePairing(result: Int, message: String?) {
        if (result == Activity.RESULT_OK) {
            pushFactorType = Globalkeys.MFA_TYPE_PUSH
            // This payload is kept for the second finishPairing call in onUpdatedNickname. It is
            // null if the SDK throws.
            pushFactorData = try {
                PingID.getInstance().generatePayload()
            } catch (e: Exception) {
                null
            }
            finishPairing(Globalkeys.MFA_TYPE_PUSH, pushFactorData, ArloCamKeys.PRIMARY, null)
        } else {
            Util.hideProgressDialog()
            clearFragments()
            initActionBar()
            if (!message.isNullOrEmpty()) showErrorBanner(message)
        }
    }

    fun pairingFailedwithPIDError(message: String) {
        (supportFragmentManager.findFragmentByTag("DevicePairingFragment") as? DevicePairingFragment)
            ?.takeIf { it.isVisible }?.internalErrorOccurred(message)
    }

    override fun onDevicePaired(boo: Boolean) {
        // Result 0 is not RESULT_OK (-1), so this ends pairing as cancelled; the empty message
        // shows no banner.
        if (!boo) finishDevicePairing(0, "")
    }

    override fun onDeviceNotTrusted(isSuccess: Boolean) {
        // A successful not-trusted answer also ends pairing as cancelled.
        if (isSuccess) finishDevicePairing(0, "")
    }

    override fun onUpdatedNickname(message: String) {
        // The type falls back to push if finishDevicePairing never set it.
        finishPairing(pushFactorType ?: Globalkeys.MFA_TYPE_PUSH, pushFactorData, ArloCamKeys.PRIMARY, message)
    }

    override fun onTwoStepVerificationInfoOk(twoStepverificationInfoOk: Boolean) {
        onBackPressed()
    }

    companion object {
        /** The factor the list has selected (MethodsListAdaptor keeps it). */
        @JvmField
        var currentSelectedFactorId: String? = null

        /**
         * Static: the listener outlives any one activity until it is set to null.
         */
        private var verifyIdentityApiErrorListener: VerifyIdentityApiErrorListener? = null

        /** The verify-identity screen hears the errors of the pairing calls made for it. */
        @JvmStatic
        fun setVerifyIdentityApiErrorListener(listener: VerifyIdentityApiErrorListener?) {
            verifyIdentityApiErrorListener = listener
        }
    }
}
