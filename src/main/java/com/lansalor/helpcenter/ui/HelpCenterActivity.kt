/*
 * Hosts a help-center web page in a WebExtensionView and runs native work for it: GarnoLixApi
 * network scans, photo capture and upload, and the checks around a support call. onCreate reads
 * the extras that the companion start method writes, sets up the WebView and binds itself to a
 * HelpCenterPresenter as its HelpCenterView. Each flow reports back only through dispatchEvent,
 * with payloads that GarnoLixResponseFactory builds around garnoLixXcloudId, so each entry point
 * stores that ID before any work starts. The scan and upload flags are shared with onBackPressed,
 * which ignores Back while either is set.
 */
package com.lansalor.helpcenter.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.lansalor.helpcenter.R
import com.lansalor.helpcenter.databinding.HelpCenterActivityBinding
import com.lansalor.helpcenter.utils.HelpCenterDataModelIntegrityChecker
import com.lansalor.helpcenter.utils.OrientationManager
import com.lansalor.helpcenter.utils.ProgressDialog
import com.lansalor.helpcenter.utils.GarnoLixResponseFactory
import com.lansalor.helpcenter.utils.GarnoLixScanHandler
import com.lansalor.helpcenter.utils.GarnoLixXcloudIdAdapter
import com.lansalor.helpcenter.model.HelpCenterWebConfiguration
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.permissions.checker.PermissionsChecker
import com.lansalor.ui.filepicker.CameraPhotoChooser
import com.lansalor.webextension.dispatchEvent
import com.lansalor.webextension.ui.WebExtensionView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.garnolix.androidsdk.GarnoLixApi
import com.garnolix.androidsdk.GarnoLixCallback
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlin.reflect.KCallable
import kotlin.time.Duration.Companion.minutes

class HelpCenterActivity : AppCompatActivity(), HelpCenterView {
    /**
     * Created lazily by getGarnoLixInstance and set back to null only by stopGarnoLixNetworkScan.
     * The delayed result dispatch in onDataPersisted also reads it, so clearing it cancels that
     * result.
     */
    private var garnoLixApi: GarnoLixApi? = null
    /**
     * Read from the launch intent in onCreate and shown as a toast by showHelpCenterErrorAndClose.
     */
    private lateinit var commonErrorText: String
    /**
     * Set by stopGarnoLixNetworkScan and read once in onDataPersisted, where it selects
     * onNetworkScanStopped instead of the delayed result. It is cleared there and by each new scan
     * start.
     */
    private var isStopNetworkScanRequested = false
    /**
     * Set when a scan is launched and cleared by stopGarnoLixNetworkScan or at the end of
     * onDataPersisted.
     */
    private var isGarnoLixScanInProgress = false
    /**
     * Set just before the JPEG goes to trackPhoto and cleared in its response callback, whatever
     * the result.
     */
    private var isGarnoLixPhotoUploadInProgress = false
    /**
     * ID put into every event payload. While it is null, progress, result and error events are
     * dropped without any notice to the page.
     */
    private var garnoLixXcloudId: String? = null
    /**
     * Lets removePhoneStateReceiver call unregisterReceiver only for a receiver that is currently
     * registered.
     */
    private var isReadPoneStateReceiverRegistered = false
    /**
     * Built in onCreate before cameraPhotoChooser, which takes it through !!, so that order must
     * be kept.
     */
    private var permissionChecker: PermissionsChecker? = null
    private var cameraPhotoChooser: CameraPhotoChooser? = null
    private lateinit var binding: HelpCenterActivityBinding
    private lateinit var locale: Locale
    private lateinit var actionsListener: WebExtensionView.ActionsListener

    /**
     * Created on first show rather than at construction, and shown while a captured photo is
     * decoded and uploaded.
     */
    private val progressDialog by lazy {
        ProgressDialog(
                message = this.getString(R.string.hp_ac63bc74f53da275dc500ac26fea30ff8)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The integrity check runs once before super.onCreate and again after it. Only the second
        // result decides whether setup goes on.
        HelpCenterDataModelIntegrityChecker(context = this).checkDataModelIntegrity()
        // Asks for dark icons on light bars in day mode and clears both flags in night mode. It is
        // set on the decor view before super.onCreate.
        this.window?.decorView?.systemUiVisibility = createNavigationAndStatusBarStyleFlags()

        super.onCreate(savedInstanceState)

        // Returning here skips all the remaining setup, so binding, locale, commonErrorText and
        // actionsListener stay unassigned.
        if (!HelpCenterDataModelIntegrityChecker(context = this).checkDataModelIntegrity()) {
            return
        }
        permissionChecker = PermissionsChecker(
                activity = this,
                activityResultCaller = this
        )
        cameraPhotoChooser = CameraPhotoChooser(
                permissionsChecker = permissionChecker!!,
                context = this,
                activityResultCaller = this
        )
        binding = HelpCenterActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        OrientationManager.init(activity = this)

        // Kept so that onConfigurationChanged can tell a locale change apart from other
        // configuration changes.
        locale = this.resources.configuration.locale
        // The !! makes a launch without the error text throw a NullPointerException here. start
        // always puts this extra.
        this.commonErrorText = intent.getStringExtra(COMMON_ERROR_TEXT_BUNDLE_KEY)!!
        binding.webView.settings.userAgentString =
                HelpCenterWebConfiguration.current.userAgent
        // Set dark theme to WebView if required and supported.
        if (this.isDarkTheme() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Reached only in night mode below Android 13. The strategy limits darkening to the
            // web page's own dark theme, and force dark is switched on only when the strategy
            // could be set.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                WebSettingsCompat.setForceDarkStrategy(
                        binding.webView.settings,
                        WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY
                )
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    WebSettingsCompat.setForceDark(
                            binding.webView.settings,
                            WebSettingsCompat.FORCE_DARK_ON
                    )
                }
            } else {
                ArloLog.w(
                        tag = this.getTAG(),
                        msg = "Can't set dark theme on for WebView as FORCE_DARK_STRATEGY is not supported."
                )
            }
        }
        // A missing access token throws a NullPointerException and a missing client throws an
        // IllegalArgumentException from requireNotNull. An absent UI type falls back to UX3, and
        // the device, model and case IDs may be null.
        HelpCenterPresenter(
                helpCenterWebConfiguration = HelpCenterWebConfiguration.current,
                accessToken = intent.getStringExtra(ACCESS_TOKEN_BUNDLE_KEY)!!,
                deviceId = intent.getStringExtra(DEVICE_ID_BUNDLE_KEY),
                modelId = intent.getStringExtra(MODEL_ID_BUNDLE_KEY),
                client = requireNotNull(intent.getStringExtra(CLIENT_NAME_BUNDLE_KEY)),
                uiType = UiType.fromValue(
                        intent.getIntExtra(
                                UI_TYPE_BUNDLE_KEY,
                                /* defaultValue = */
                                UiType.UX3.value
                        )
                ),
                caseId = intent.getStringExtra(CASE_ID_BUNDLE_KEY),
                isNetworkScanDeepLink = intent.getBooleanExtra(
                        IS_NETWORK_SCAN_DEEP_LINK,
                        false
                ),
                garnoLixXcloudIdAdapter = GarnoLixXcloudIdAdapter()
        ).bind(view = this)
    }

    /**
     * For example, night mode gives 0, which leaves both light-bar flags cleared, so the bars get
     * light icons.
     */
    private fun createNavigationAndStatusBarStyleFlags(): Int {
        return if (!this.isDarkTheme()) {
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            0
        }
    }

    private fun isDarkTheme(): Boolean {
        // Keeps only the night bits of uiMode. UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // count as a light theme.
        val currentNightMode = this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }

    override fun showWebView() {
        binding.webView.visibility = View.VISIBLE
    }

    override fun hideWebView() {
        binding.webView.visibility = View.GONE
    }

    override fun startLoading() {
        binding.progressBar.visibility = View.VISIBLE
    }

    override fun stopLoading() {
        binding.progressBar.visibility = View.GONE
    }

    override fun loadHelpCenterCaseWebPage(caseId: String) {
        // Joins request-detail straight onto the configured base URL, so that URL has to end with
        // a slash. caseId goes in as given, so caseId 42 makes the query end in caseId=42.
        binding.webView.loadUrl(
                "${HelpCenterWebConfiguration.current.webPageUrl}request-detail?deepLink=true&caseId=$caseId"
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Dispatch locale changes to the actions listener.
        val newLocale = newConfig.locale
        // Only a locale change is forwarded. actionsListener must already have been set by init,
        // or the lateinit read throws.
        if (newLocale != locale) {
            locale = newConfig.locale
            actionsListener.onLocaleChanged()
        }
    }

    /**
     * Keeps the listener for onConfigurationChanged and hands the three name-keyed action maps to
     * the WebView as its JS bridge getters, setters and methods. isUrlAllowedPredicate is passed
     * on to the WebView unchanged.
     */
    override fun init(
            listener: WebExtensionView.ActionsListener,
            getPropertyActions: Map<String, KCallable<Any>>,
            setPropertyActions: Map<String, KCallable<Unit>>,
            functionActions: Map<String, KCallable<Any>>,
            isUrlAllowedPredicate: (Uri) -> Boolean
    ) {
        actionsListener = listener
        binding.webView.init(
                activity = this,
                activityResultCaller = this,
                jsBridgeGetProperties = getPropertyActions,
                jsBridgeSetProperties = setPropertyActions,
                jsBridgeMethods = functionActions,
                isUrlAllowedPredicate = isUrlAllowedPredicate
        )
    }

    override fun loadMainWebPage() {
        binding.webView.loadUrl(HelpCenterWebConfiguration.current.webPageUrl)
    }

    /**
     * Each read of router builds a new HelpCenterRouter.
     */
    override val router: HelpCenterView.Router get() = HelpCenterRouter(context = this)

    /**
     * Always returns true, even when the runnable is dropped. The lifecycle check runs on the UI
     * thread, so a runnable queued before destruction but run after it is only logged.
     */
    override fun post(runnable: () -> Unit): Boolean {
        this.runOnUiThread {
            if (this.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                runnable()
            } else {
                ArloLog.w(
                        tag = this.getTAG(),
                        msg = "post called after view destroyed"
                )
            }
        }
        return true
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // While a network scan or a photo upload is running, Back does nothing at all. Otherwise
        // it steps back in the WebView's history, or finishes the activity when there is none.
        when {
            !isGarnoLixScanInProgress && !isGarnoLixPhotoUploadInProgress && binding.webView.canGoBack() -> {
                binding.webView.goBack()
            }
            !isGarnoLixScanInProgress && !isGarnoLixPhotoUploadInProgress -> {
                super.onBackPressed()
            }
        }
    }

    override fun showHelpCenterErrorAndClose() {
        // The toast stays on screen after finish closes the activity.
        Toast.makeText(this, commonErrorText, Toast.LENGTH_SHORT).show()
        this.finish()
    }

    override fun startGarnoLixNetworkScan(dataString: String) {
        // The ID is converted and stored before the permission check, so error events from this
        // flow can still carry it. When location permission is missing, this returns without
        // scanning. The checker's runnable calls this method again with the same dataString, and a
        // denial finishes the activity.
        garnoLixXcloudId = GarnoLixXcloudIdAdapter().convert(input = dataString)
        if (checkRequiredPermissions(dataString = dataString)) {
            isStopNetworkScanRequested = false
            // Both flags are set before runAnalysis, so Back is blocked from the moment the scan
            // is requested.
            isGarnoLixScanInProgress = true
            getGarnoLixInstance()?.runAnalysis(garnoLixAnalysisHandler)
        }
    }

    override fun stopGarnoLixNetworkScan() {
        // Dropping the instance makes the next scan build a fresh one with the ID current at that
        // time. The stop flag only has an effect if onDataPersisted is still called afterwards.
        isStopNetworkScanRequested = true
        isGarnoLixScanInProgress = false
        garnoLixApi?.destroy()
        garnoLixApi = null
    }

    /**
     * With no SIM this sends an error event. Otherwise it checks READ_PHONE_STATE, which may call
     * this method again after the grant. On success it tells the page that calling is supported
     * and registers the receiver that reports when the call goes off-hook.
     */
    override fun startSupportCall(garnoLixXcloudId: String) {
        this.garnoLixXcloudId = garnoLixXcloudId
        if (isDeviceHasCallingAbility()) {
            if (checkReadPhoneStatePermission(garnoLixXcloudId = garnoLixXcloudId)) {
                binding.webView.dispatchEvent(
                        ON_CALLING_FEATURE_SUPPORTED,
                        GarnoLixResponseFactory(
                                success = true,
                                xCloudId = garnoLixXcloudId
                        ).create()
                )
                registerPhoneStateReceiver()
            }
        } else {
            sendErrorToHelpCenter(
                    helpCenterEvent = ON_CALLING_FEATURE_SUPPORTED,
                    errorMessage = R.string.hp_calling_not_supported
            )
        }
    }

    private fun isDeviceHasCallingAbility(): Boolean {
        val telecomManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Any SIM state other than absent counts as able to call, including locked or unknown.
        return telecomManager.simState != TelephonyManager.SIM_STATE_ABSENT
    }

    private fun checkReadPhoneStatePermission(garnoLixXcloudId: String): Boolean {
        // A null checker gives a null result here, so the method returns false without making any
        // request.
        val isPermissionGranted = permissionChecker?.isPermissionsGranted(Manifest.permission.READ_PHONE_STATE)

        // Returns true only for a permission that is already granted. Otherwise it starts a
        // request whose grant calls startSupportCall again and whose denial finishes the activity,
        // then returns false so the caller stops.
        return if (isPermissionGranted == true) {
            true
        } else {
            permissionChecker?.apply {
                checkPermissionsAndRun(
                        message = null,
                        runnable = { this@HelpCenterActivity.startSupportCall(garnoLixXcloudId) },
                        onPermissionsDenied = { this@HelpCenterActivity.finish() },
                        permissions = arrayOf(Manifest.permission.READ_PHONE_STATE)
                )
            }
            false
        }
    }

    private fun checkRequiredPermissions(dataString: String): Boolean {
        // Works like checkReadPhoneStatePermission, but for ACCESS_FINE_LOCATION. The grant path
        // calls startGarnoLixNetworkScan again with the same dataString.
        val isPermissionGranted = permissionChecker?.isPermissionsGranted(Manifest.permission.ACCESS_FINE_LOCATION)

        return if (isPermissionGranted == true) {
            true
        } else {
            permissionChecker?.apply {
                checkPermissionsAndRun(
                        message = null,
                        runnable = { this@HelpCenterActivity.startGarnoLixNetworkScan(dataString) },
                        onPermissionsDenied = { this@HelpCenterActivity.finish() },
                        permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                )
            }
            false
        }
    }

    override fun startCaptureAndSharePhoto(dataString: String) {
        // The ID is stored first, so a cancelled or failed capture can still be reported through
        // sendErrorToHelpCenter.
        this.garnoLixXcloudId = GarnoLixXcloudIdAdapter().convert(dataString)
        openCameraToTakeImage()
    }

    private fun getGarnoLixInstance(): GarnoLixApi? {
        // The instance is created lazily once and then reused until stopGarnoLixNetworkScan
        // clears it. The username is set only at creation, so a later change to garnoLixXcloudId
        // does not reach an existing instance.
        if (garnoLixApi == null) {
            garnoLixApi = GarnoLixApi.getInstance(
                    this,
                    HelpCenterWebConfiguration.current.garnoLixApiKey
            )
            garnoLixApi?.setUsername(garnoLixXcloudId)
        }
        return garnoLixApi
    }

    private fun openCameraToTakeImage() {
        // A non-null URI shows the raw image and the progress dialog at once, then decodes it. A
        // null URI, as from a cancelled capture, reports the cancel text as an error.
        cameraPhotoChooser?.getPhotoFromCamera { uri ->
            if (uri != null) {
                binding.previewGarnolixPhoto.visibility = View.VISIBLE
                binding.previewGarnolixPhoto.setImageURI(uri)
                progressDialog.show(this.supportFragmentManager, ProgressDialog::class.java.name)
                prepareImageForUploading(uri)
            } else {
                sendErrorToHelpCenter(
                        helpCenterEvent = ON_CAPTURE_AND_SHARE_PHOTO_COMPLETED,
                        errorMessage = R.string.hp_photo_upload_cancel
                )
            }
        }
    }

    private fun prepareImageForUploading(uri: Uri) {
        // Glide decodes the URI into a bitmap with center crop and then fit center, and passes it
        // to this CustomTarget. Success replaces the preview and starts the upload.
        Glide.with(this)
                .asBitmap()
                .load(uri)
                .apply(RequestOptions().centerCrop().fitCenter())
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                            bitmap: Bitmap,
                            transition: Transition<in Bitmap>?
                    ) {
                        binding.previewGarnolixPhoto.setImageBitmap(bitmap)
                        uploadPhotoToGarnoLix(bitmap)
                    }

                    // The dialog is dismissed and the preview hidden here, because no upload will
                    // follow to do it.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        progressDialog.dismiss()
                        binding.previewGarnolixPhoto.visibility = View.GONE
                        sendErrorToHelpCenter(
                                helpCenterEvent = ON_CAPTURE_AND_SHARE_PHOTO_COMPLETED,
                                errorMessage = R.string.hp_photo_upload_error
                        )
                    }

                    // Only logs the release; no preview or flag is reset here.
                    override fun onLoadCleared(placeholder: Drawable?) {
                        ArloLog.e(
                                tag = this.getTAG(),
                                msg = "onLoadCleared()"
                        )
                    }
                })
    }

    /**
     * Compresses the bitmap in memory and sends the bytes to trackPhoto. The response always hides
     * and clears the preview and clears the upload flag; then true sends a success event, while
     * false or null sends an upload error.
     */
    private fun uploadPhotoToGarnoLix(bitmap: Bitmap) {
        isGarnoLixPhotoUploadInProgress = true
        val imageData = ByteArrayOutputStream()
        // PHOTO_QUALITY is 80 on the JPEG scale of 0 to 100. The whole encoded image is held as
        // one byte array.
        bitmap.compress(Bitmap.CompressFormat.JPEG, PHOTO_QUALITY, imageData)
        getGarnoLixInstance()?.trackPhoto(
                imageData.toByteArray(),
                object : GarnoLixCallback<Boolean?>() {
                    override fun onResponse(result: Boolean?) {
                        // A configuration change may have destroyed this activity, and its dialog with it; the
                        // answer may also come while the user is away, after the state was saved.
                        if (!isDestroyed) progressDialog.dismissAllowingStateLoss()
                        binding.previewGarnolixPhoto.visibility = View.GONE
                        binding.previewGarnolixPhoto.setImageBitmap(null)
                        isGarnoLixPhotoUploadInProgress = false
                        // Only an exact true counts as success; a null result takes the error
                        // branch.
                        if (result == true) {
                            garnoLixXcloudId?.let {
                                binding.webView.dispatchEvent(
                                        ON_CAPTURE_AND_SHARE_PHOTO_COMPLETED,
                                        GarnoLixResponseFactory(
                                                success = true,
                                                xCloudId = it
                                        ).create()
                                )
                            }
                        } else {
                            sendErrorToHelpCenter(
                                    helpCenterEvent = ON_CAPTURE_AND_SHARE_PHOTO_COMPLETED,
                                    errorMessage = R.string.hp_photo_upload_error
                            )
                        }
                    }
                }
        )
    }

    private fun sendErrorToHelpCenter(helpCenterEvent: String, errorMessage: Int) {
        // When garnoLixXcloudId is null, no error event is sent at all, so the page receives
        // nothing. Error code 101 is used for every error.
        garnoLixXcloudId?.apply {
            // The message resource is turned into text in the current locale before it is put into
            // the payload.
            binding.webView.dispatchEvent(
                    event = helpCenterEvent,
                    data = GarnoLixResponseFactory(
                            success = false,
                            xCloudId = this,
                            errorCode = 101,
                            errorMessage = this@HelpCenterActivity.getString(
                                    errorMessage
                            )
                    ).create()
            )
        }
    }

    /**
     * The screen is kept on when a scan starts. It is released on each scan error except
     * analysis-already-running, and when the data is persisted.
     */
    private fun keepScreenAwake(keepScreenOn: Boolean) {
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * GarnoLixApi callbacks may arrive off the main thread. The progress and completion
     * dispatches and the error handlers' keepScreenAwake and sendErrorToHelpCenter calls are
     * wrapped in runOnUiThread.
     */
    private val garnoLixAnalysisHandler = object : GarnoLixScanHandler() {
        override fun onAnalysisStarted() {
            super.onAnalysisStarted()
            keepScreenAwake(keepScreenOn = true)
        }

        // The progress value is forwarded unchanged as scanProgressValue. Completion later sends
        // 1.0 on this same event name.
        override fun onAnalysisProgress(
                progress: Float,
                estimatedSecondsElapsed: Int
        ) {
            super.onAnalysisProgress(progress, estimatedSecondsElapsed)
            this@HelpCenterActivity.runOnUiThread {
                garnoLixXcloudId?.let {
                    binding.webView.dispatchEvent(
                            ON_NETWORK_SCAN_IN_PROGRESS,
                            GarnoLixResponseFactory(
                                    success = true,
                                    xCloudId = it,
                                    scanProgressValue = progress
                            ).create()
                    )
                }
            }
        }

        // Returns whatever the base handler returns, after the error event has been queued on the
        // UI thread.
        override fun onLocationServicesDisabled(): Boolean {
            this@HelpCenterActivity.runOnUiThread {
                keepScreenAwake(keepScreenOn = false)
                sendErrorToHelpCenter(
                        helpCenterEvent = ON_NETWORK_SCAN_COMPLETED,
                        errorMessage = R.string.hp_network_scan_enable_location_service
                )
            }
            return super.onLocationServicesDisabled()
        }

        override fun onErrorNoWifi() {
            super.onErrorNoWifi()
            this@HelpCenterActivity.runOnUiThread {
                keepScreenAwake(false)
                sendErrorToHelpCenter(
                        helpCenterEvent = ON_NETWORK_SCAN_COMPLETED,
                        errorMessage = R.string.hp_network_scan_enable_wifi
                )
            }
        }

        override fun onErrorNoInternetConnection() {
            super.onErrorNoInternetConnection()
            this@HelpCenterActivity.runOnUiThread {
                keepScreenAwake(false)
                sendErrorToHelpCenter(
                        helpCenterEvent = ON_NETWORK_SCAN_COMPLETED,
                        errorMessage = R.string.hp_app_tv_cam_state_no_internet
                )
            }
        }

        override fun onErrorInvalidApiKey() {
            super.onErrorInvalidApiKey()
            this@HelpCenterActivity.runOnUiThread {
                keepScreenAwake(false)
                sendErrorToHelpCenter(
                        helpCenterEvent = ON_NETWORK_SCAN_COMPLETED,
                        errorMessage = R.string.hp_network_scan_invalid_api_key
                )
            }
        }

        // Leaves the keep-screen-on flag as it is, unlike the other error handlers.
        override fun onErrorAnalysisAlreadyRunning() {
            super.onErrorAnalysisAlreadyRunning()
            this@HelpCenterActivity.runOnUiThread {
                sendErrorToHelpCenter(
                        helpCenterEvent = ON_NETWORK_SCAN_COMPLETED,
                        errorMessage = R.string.hp_network_scan_already_running
                )
            }
        }

        // Completion sends the in-progress event with SCAN_COMPLETE_MAX_PROGRESS (1.0), not the
        // completed event. The result URL follows later from onDataPersisted.
        override fun onAnalysisComplete(isScanComplete: Boolean) {
            super.onAnalysisComplete(isScanComplete)
            this@HelpCenterActivity.runOnUiThread {
                garnoLixXcloudId?.let {
                    binding.webView.dispatchEvent(
                            ON_NETWORK_SCAN_IN_PROGRESS,
                            GarnoLixResponseFactory(
                                    success = true,
                                    xCloudId = it,
                                    scanProgressValue = SCAN_COMPLETE_MAX_PROGRESS
                            ).create()
                    )
                }
            }
        }

        // Ends a scan in one of two ways. After a requested stop it clears the stop flag and sends
        // onNetworkScanStopped; otherwise it schedules the result. Either way the scan flag is
        // cleared last, so Back works again.
        override fun onDataPersisted() {
            super.onDataPersisted()
            keepScreenAwake(false)
            if (this@HelpCenterActivity.isStopNetworkScanRequested) {
                this@HelpCenterActivity.isStopNetworkScanRequested = false
                this@HelpCenterActivity.runOnUiThread {
                    binding.webView.dispatchEvent(ON_NETWORK_SCAN_STOPPED)
                }
            } else {
                // The result URL is dispatched one minute (60000 ms) later. If
                // stopGarnoLixNetworkScan nulls garnoLixApi in the meantime, the event is
                // skipped. The posted runnable is never cancelled, including in onDestroy.
                Handler(this@HelpCenterActivity.mainLooper).postDelayed(
                        {
                            // A null selfHelpUrl also drops the event.
                            garnoLixApi?.selfHelpUrl?.apply {
                                this@HelpCenterActivity.runOnUiThread {
                                    garnoLixXcloudId?.let {
                                        binding.webView.dispatchEvent(
                                                ON_NETWORK_SCAN_COMPLETED,
                                                GarnoLixResponseFactory(
                                                        success = true,
                                                        xCloudId = it,
                                                        resultDataUrl = this
                                                ).create()
                                        )
                                    }
                                }
                            }
                        },
                        SCAN_COMPLETE_TRANSITION_DELAY
                )
            }
            this@HelpCenterActivity.isGarnoLixScanInProgress = false
        }
    }

    private fun registerPhoneStateReceiver() {
        // Receives ACTION_PHONE_STATE_CHANGED broadcasts. startSupportCall registers it only after
        // READ_PHONE_STATE has been confirmed.
        val intentFilter = IntentFilter().apply { addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED) }
        registerReceiver(phoneStateReceiver, intentFilter)
        isReadPoneStateReceiverRegistered = true
    }

    private fun removePhoneStateReceiver() {
        if (isReadPoneStateReceiverRegistered) {
            unregisterReceiver(phoneStateReceiver)
            isReadPoneStateReceiverRegistered = false
        }
    }

    /**
     * Acts on the first broadcast whose state is OFFHOOK: it sends onSupportCallConnected and
     * unregisters itself. RINGING and IDLE are ignored, and later calls are not reported until
     * startSupportCall registers it again.
     */
    private val phoneStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(
                context: Context,
                intent: Intent
        ) {
            val isOutgoingCallAllowed =
                    intent.getStringExtra(TelephonyManager.EXTRA_STATE) == TelephonyManager.EXTRA_STATE_OFFHOOK

            if (isOutgoingCallAllowed) {
                this@HelpCenterActivity.runOnUiThread {
                    binding.webView.dispatchEvent(ON_SUPPORT_CALL_CONNECTED)
                }
                removePhoneStateReceiver()
            }
        }
    }

    override fun onDestroy() {
        // Unregisters the receiver if a call never reached OFFHOOK.
        removePhoneStateReceiver()
        super.onDestroy()
    }

    companion object {
        private const val PHOTO_QUALITY = 80
        /**
         * Extra keys shared by start, which writes them, and onCreate, which reads them back.
         */
        private const val ACCESS_TOKEN_BUNDLE_KEY = "ACCESS_TOKEN_BUNDLE_KEY"
        private const val CASE_ID_BUNDLE_KEY = "CASE_ID_BUNDLE_KEY"
        private const val USER_ID_BUNDLE_KEY = "USER_ID_BUNDLE_KEY"
        private const val UI_TYPE_BUNDLE_KEY = "UI_TYPE_BUNDLE_KEY"
        private const val MODEL_ID_BUNDLE_KEY = "MODEL_ID_BUNDLE_KEY"
        private const val DEVICE_ID_BUNDLE_KEY = "DEVICE_ID_BUNDLE_KEY"
        private const val COMMON_ERROR_TEXT_BUNDLE_KEY = "COMMON_ERROR_TEXT_BUNDLE_KEY"
        private const val CLIENT_NAME_BUNDLE_KEY = "CLIENT_NAME_BUNDLE_KEY"
        private const val IS_NETWORK_SCAN_DEEP_LINK = "IS_NETWORK_SCAN_DEEP_LINK"
        /**
         * Event names dispatched to the page, which must listen for these exact strings.
         */
        private const val ON_NETWORK_SCAN_IN_PROGRESS = "onNetworkScanInProgress"
        private const val ON_NETWORK_SCAN_STOPPED = "onNetworkScanStopped"
        private const val ON_NETWORK_SCAN_COMPLETED = "onNetworkScanCompleted"
        private const val ON_CAPTURE_AND_SHARE_PHOTO_COMPLETED = "onCaptureAndSharePhotoCompleted"
        private const val ON_CALLING_FEATURE_SUPPORTED = "onCallingFeatureSupported"
        private const val ON_SUPPORT_CALL_CONNECTED = "onSupportCallConnected"

        private const val SCAN_COMPLETE_MAX_PROGRESS = 1.0f

        /**
         * Worked out once as a Long count of milliseconds, the form Handler.postDelayed takes.
         */
        private val SCAN_COMPLETE_TRANSITION_DELAY = 1.minutes.inWholeMilliseconds

        /**
         * Null caseId, deviceId and modelId are stored as null extras and read back as null.
         * uiType is stored by its int value and rebuilt with UiType.fromValue in onCreate.
         */
        @JvmStatic
        fun start(
                context: Context,
                accessToken: String,
                userId: String,
                commonErrorText: String,
                caseId: String? = null,
                deviceId: String? = null,
                modelId: String? = null,
                uiType: UiType = UiType.UX3,
                isNetworkScanDeepLink: Boolean = false,
                client: String
        ) {
            Intent(context, HelpCenterActivity::class.java).apply {
                putExtra(ACCESS_TOKEN_BUNDLE_KEY, accessToken)
                putExtra(USER_ID_BUNDLE_KEY, userId)
                putExtra(CASE_ID_BUNDLE_KEY, caseId)
                putExtra(COMMON_ERROR_TEXT_BUNDLE_KEY, commonErrorText)
                putExtra(DEVICE_ID_BUNDLE_KEY, deviceId)
                putExtra(UI_TYPE_BUNDLE_KEY, uiType.value)
                putExtra(MODEL_ID_BUNDLE_KEY, modelId)
                putExtra(CLIENT_NAME_BUNDLE_KEY, client)
                putExtra(IS_NETWORK_SCAN_DEEP_LINK, isNetworkScanDeepLink)
                context.startActivity(this)
            }
        }
    }
}
