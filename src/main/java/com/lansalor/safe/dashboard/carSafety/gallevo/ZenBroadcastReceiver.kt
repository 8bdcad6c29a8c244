/*
 * Bridges the Gallevo SDK broadcast callbacks into the app. Drive lifecycle events go straight to
 * the ZenManager singleton, while accident and settings callbacks do their own work. A confirmed
 * accident runs CreateAlarmUseCase through useCaseRunner and, on a non-empty result id, starts
 * location tracking and signals the shared zenObserver. A potential accident is only logged.
 * Settings changes are saved through SaveAppSettingsUseCase and rechecked by ZenManager, with each
 * call building fresh repositories and a fresh coroutine scope.
 */
package com.lansalor.safe.dashboard.carSafety.gallevo

import android.content.Context
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.data.repositories.WidgetDataRepository
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.BaseException
import com.lansalor.domain.usecases.alarms.AlarmTriggeredType
import com.lansalor.domain.usecases.alarms.CreateAlarmUseCase
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.domain.usecases.user.AppSettingsEntity
import com.lansalor.domain.usecases.user.SaveAppSettingsUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.newLocationTracking.worker.AlarmLocationForegroundWorker
import com.lansalor.safe.widgets.UpdateWidgetWorker
import com.gallevo.sdk.AccidentInfo
import com.gallevo.sdk.AnalyzedDriveInfo
import com.gallevo.sdk.DriveResumeInfo
import com.gallevo.sdk.DriveStartInfo
import com.gallevo.sdk.EstimatedDriveInfo
import com.gallevo.sdk.GallevoBroadcastReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus

/**
 * Receives drive and crash callbacks from the Gallevo SDK and turns a confirmed accident into a
 * crash alarm. The reporter defaults to FirebaseExceptionReporter so the receiver can be built
 * with no arguments.
 */
class ZenBroadcastReceiver(private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()) : GallevoBroadcastReceiver() {

    /**
     * Companion members are shared by every receiver instance, so zenObserver is one object for
     * all of them; the two key strings only label the debug logs.
     */
    companion object {
        const val ON_ACCIDENT_KEY = "onAccident"
        const val ON_POTENTIAL_ACCIDENT_KEY = "onPotentialAccident"
        val TAG: String = ZenBroadcastReceiver::class.java.simpleName
        val zenObserver = ZenObserverManager()
    }

    /**
     * The four drive callbacks ignore the context and pass their info to ZenManager unchanged,
     * even when it is null; onDriveStart passes no info at all.
     */
    override fun onDriveStart(context: Context?, driveStartInfo: DriveStartInfo?) {
        ZenManager.getInstance().onDriveStart()
    }

    override fun onDriveEnd(context: Context?, estimatedDriveInfo: EstimatedDriveInfo?) {
        ZenManager.getInstance().onDriveEnd(estimatedDriveInfo)
    }

    override fun onDriveAnalyzed(context: Context?, analyzedDriveInfo: AnalyzedDriveInfo?) {
        ZenManager.getInstance().onDriveAnalyzed(analyzedDriveInfo)
    }

    override fun onDriveResume(context: Context?, driveResumeInfo: DriveResumeInfo?) {
        ZenManager.getInstance().onDriveResume(driveResumeInfo)
    }

    /**
     * Unlike onAccident, this creates no alarm and only logs and reports; with null info the
     * message reads latitude=null longitude=null.
     */
    override fun onPotentialAccident(context: Context?, accidentInfo: AccidentInfo?) {
        super.onPotentialAccident(context, accidentInfo)

        ArloLog.d(getTAG(), "Zen onPotentialAccident!")

        processAccidentInfo(accidentInfo, ON_POTENTIAL_ACCIDENT_KEY)
        val msg = "Gallevo Potential Accident Reported: latitude=${accidentInfo?.location?.latitude} longitude=${accidentInfo?.location?.longitude}"
        exceptionReporter.logMessage("${this}" + " $msg")
    }

    /**
     * Does nothing when accidentInfo is null.
     */
    private fun processAccidentInfo(accidentInfo: AccidentInfo?, eventName: String) {
        accidentInfo?.let {
            ArloLog.d(getTAG(), "Zen $eventName! confidence ${accidentInfo.confidence}")
            ArloLog.d(getTAG(), "Zen $eventName! collision severity ${accidentInfo.collisionSeverity}")
        }
    }

    override fun onAccident(context: Context?, accidentInfo: AccidentInfo?) {
        // run on a nullable receiver still executes, so createAlarm is called even when context is
        // null; only the worker and widget steps inside it check for null.
        context.run {
            createAlarm(this)
        }
        processAccidentInfo(accidentInfo, ON_ACCIDENT_KEY)
        val msg = "Gallevo Accident Reported: latitude=${accidentInfo?.location?.latitude} longitude=${accidentInfo?.location?.longitude}"
        exceptionReporter.logMessage("${this}" + " $msg")
    }

    private fun createAlarm(context: Context?) {
        val alarmRepo = AlarmRepo.getInstance()
        val widgetRepo = WidgetDataRepository(context)
        val alarmCreator = CreateAlarmUseCase(alarmRepo, WriteWidgetDataUseCase(widgetRepo))
        // Dispatchers.Unconfined starts the use case on the calling thread until its first
        // suspension, and SupervisorJob keeps one failing child from cancelling the scope; a new
        // scope is made per accident and never cancelled here.
        val coroutineScope = CoroutineScope(Dispatchers.Unconfined) + SupervisorJob()

        this.useCaseRunner(
            scope = coroutineScope,
            action = {
                alarmCreator(
                    CreateAlarmUseCase.Params(
                        emptyList(),
                        AlarmTriggeredType.CRASH
                    )
                )
            },
            onResult = { intentId ->
                if (!intentId.isNullOrEmpty()) {
                    // A null or empty intent id counts as no alarm created, so tracking and the
                    // observer signal are skipped, while the widget update below runs for any
                    // successful result.
                    context?.let { AlarmLocationForegroundWorker.start(it) }
                    zenObserver.notifyAlarmCreated()
                }

                context?.let { UpdateWidgetWorker.update(it, 1000L) }
            },
            onError = { _ ->
                ArloLog.w(getTAG(), "Zen Could not create the alarm")
            }
        )
    }

    /**
     * The save is launched on its own IO scope and not awaited, so ZenManager's recheck may run
     * before it finishes; with a null context only the save happens.
     */
    override fun onGallevoSettingsConfigChanged(context: Context?, hasErrors: Boolean, hasWarnings: Boolean) {
        ArloLog.d(getTAG(), "onGallevoSettingsConfigChanged $context $hasErrors")
        exceptionReporter.logMessage("${this}" + " onGallevoSettingsConfigChanged $context $hasErrors")

        saveAppSettings(hasErrors, hasWarnings)

        context?.let {
            ZenManager.getInstance().checkGallevoSettings(it)
        }
    }

    private fun saveAppSettings(hasErrors: Boolean, hasWarnings: Boolean) {
        val appSettingsEntity = AppSettingsEntity(hasErrors, hasWarnings)
        val userRepo = UserRepo.getInstance()
        val saveAppSettingsUseCase = SaveAppSettingsUseCase(userRepo)
        // Failures reach onError and are only logged at debug level; no onResult is given, so
        // success is silent.
        val coroutineScope = CoroutineScope(Dispatchers.IO) + SupervisorJob()

        this.useCaseRunner(
            scope = coroutineScope,
            action = {
                saveAppSettingsUseCase(SaveAppSettingsUseCase.Params(appSettingsEntity))
            },
            onError = { throwable: BaseException ->
                ArloLog.d(getTAG(), "App Settings Error ${throwable.localizedMessage}")
            }
        )
    }
}
