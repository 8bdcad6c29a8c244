/*
 * Drives an alarm help screen by watching one alarm's status, keeping a list of its status
 * entries, tracking a location and uploading media for the alarm. observeActiveAlarmStatus
 * collects a flow from ObserveAlarmUseCase. Each open status marks the alarm active, may push a
 * location to the server and may be added to the front of the history list. Each closed or
 * canceled status clears both activity flags and is added to the end of the list. Media upload
 * runs in order: getPresignedURL, then the file upload, then the metadata upload. Errors from the
 * use case runners go through handleError, which raises couldNotSaveMedia only for ArloAPIError.
 */
package com.lansalor.safe.dashboard.getHelp

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.AlarmRepo
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.invoke
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.errors.LocalizedDomainError
import com.lansalor.domain.usecases.alarms.ActiveAlarmEntity
import com.lansalor.domain.usecases.alarms.AlarmActions
import com.lansalor.domain.usecases.alarms.AlarmStatusType
import com.lansalor.domain.usecases.alarms.GetAlarmByIdUseCase
import com.lansalor.domain.usecases.alarms.GetCurrentLocationUseCase
import com.lansalor.domain.usecases.alarms.ObserveAlarmUseCase
import com.lansalor.domain.usecases.alarms.UpdateAlarmUseCase
import com.lansalor.domain.usecases.alarms.isActiveAlarmForMe
import com.lansalor.domain.usecases.alarms.isOldStatus
import com.lansalor.domain.usecases.alarms.media.GetPresignedURLUseCase
import com.lansalor.domain.usecases.alarms.media.MediaEntity
import com.lansalor.domain.usecases.alarms.media.MediaType
import com.lansalor.domain.usecases.alarms.media.UploadMediaMetadataUseCase
import com.lansalor.domain.usecases.alarms.media.UploadMediaToServerUseCase
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.preferences.WriteWidgetDataUseCase
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.flow.collectLatest

class GetHelpViewModel(
    writeWidgetDataUseCase: WriteWidgetDataUseCase,
    private val alarmActions: AlarmActions = AlarmRepo.getInstance(),
    private val geocodeProvider: GeocodeProvider = GeocodeProviderImpl()
) : BaseViewModel() {

    private val getAlarmByIdUseCase = GetAlarmByIdUseCase(
        alarmActions = alarmActions,
        writeWidgetDataUseCase = writeWidgetDataUseCase
    )
    
    private val observeAlarmUseCase = ObserveAlarmUseCase(
        activeAlarmUseCase = getAlarmByIdUseCase,
    )
    
    private val _currentLocation = MutableLiveData<Pair<Double, Double>>()
    val currentLocation: LiveData<Pair<Double, Double>> = _currentLocation

    private val _alarmHistory = MutableLiveData<List<ActiveAlarmEntity>>()
    val alarmHistory: LiveData<List<ActiveAlarmEntity>> = _alarmHistory
    /**
     * This list is changed in place with add, and the same reference is posted to _alarmHistory
     * each time, so observers receive the same list object rather than a snapshot.
     */
    private val alarmStatusHistory = AlarmRepo.getInstance().getAlarmStatusHistory()

    private val _couldNotSaveMedia = MutableLiveData<Boolean>()
    val couldNotSaveMedia: LiveData<Boolean> = _couldNotSaveMedia

    private val _mediaUploaded = MutableLiveData<Boolean>()
    val mediaUploaded: LiveData<Boolean> = _mediaUploaded

    private val _isAlarmActivated = MutableLiveData<Boolean>()
    val isAlarmActivated: LiveData<Boolean> = _isAlarmActivated
    
    private val _isAlarmActivatedCheck = MutableLiveData<Boolean>()
    val isAlarmActivatedCheck: LiveData<Boolean> = _isAlarmActivatedCheck

    /**
     * When the alarm is for this user, the location comes from the device through the use case.
     * Otherwise the alarm's own stored coordinates are used as a (lat, lng) pair.
     */
    private fun getCurrentLocation(activeAlarmEntity: ActiveAlarmEntity) {
        if (activeAlarmEntity.isActiveAlarmForMe() ) {
            val getCurrentLocationUseCase = GetCurrentLocationUseCase(alarmActions)
            useCaseRunner(viewModelScope, { getCurrentLocationUseCase.invoke() },
                onSuccess = { location ->
                    if (location != null) {
                        // A null result leaves the last known location in place.
                        _currentLocation.value = location
                    }
                },
                onError = { handleError(it) }
            )
        } else {
            _currentLocation.value = Pair(activeAlarmEntity.locationCoordinates.lat, activeAlarmEntity.locationCoordinates.lng)
        }
    }

    /**
     * A one-shot check of an alarm's state. Unlike observeActiveAlarmStatus, a null alarm posts
     * nothing here, so isAlarmActivatedCheck keeps its previous value.
     */
    fun isAlarmActive(alarmId: String) {
        useCaseRunner(viewModelScope,  { getAlarmByIdUseCase.invoke(GetAlarmByIdUseCase.Params(alarmId)) },
            onSuccess = { alarm ->
                alarm?.let {
                    // For example, a status of CLOSE or CANCELED posts false, and any other status
                    // posts true.
                    if (it.alarmStatus != AlarmStatusType.CLOSE && it.alarmStatus != AlarmStatusType.CANCELED) { 
                        _isAlarmActivatedCheck.postValue(true)
                    } else {
                        _isAlarmActivatedCheck.postValue(false)
                    }
                }
            },
            onError = { handleError(it) }
        )
    }
    
    fun observeActiveAlarmStatus(alarmId: String) {
        // The stored history is posted before collection starts, so the screen can show it before
        // the first alarm emission arrives.
        _alarmHistory.postValue(alarmStatusHistory)
        viewModelScope.launch {
            // collectLatest cancels handling of an older emission if a newer one arrives while it
            // is still running.
            observeAlarmUseCase.invoke(GetAlarmByIdUseCase.Params(alarmId))
                .collectLatest { alarm ->
                    if (alarm == null) {
                        // A null alarm is treated as no active alarm and clears both flags.
                        _isAlarmActivated.postValue(false)
                        _isAlarmActivatedCheck.postValue(false)
                    } else {
                        when {
                            alarm.alarmStatus != AlarmStatusType.CLOSE && alarm.alarmStatus != AlarmStatusType.CANCELED -> {
                                newActiveAlarm(alarm)
                            }
                            else -> {
                                activeAlarmClosed(alarm)
                            }
                        }
                        // This runs after newActiveAlarm. As a result, updateAlarmLocation sees
                        // the location stored by an earlier emission, and on the very first
                        // emission it sees none and sends nothing.
                        getCurrentLocation(alarm)
                    }
                }
        }
    }

    /**
     * Returns an empty string when the geocoder finds no address for the coordinates.
     */
    fun formatTwoLineAddress(latitude: Double, longitude: Double): String {
        val address = geocodeProvider.getAddressFromLocation(latitude, longitude)
        val formattedAddress = address?.let { geocodeProvider.formatTwoLineAddress(it) }
        return formattedAddress ?: ""
    }

    private fun newActiveAlarm(alarm: ActiveAlarmEntity) {
        _isAlarmActivated.postValue(true)
        if (alarm.isActiveAlarmForMe()) {
            // update the location of the alarm
            updateAlarmLocation(alarm)
        }
        // An empty history takes the first open status as is. After that, a new status goes to the
        // front only if the current first entry isOldStatus relative to it. Otherwise this
        // emission is not recorded.
        if (alarmStatusHistory.isEmpty()) {
            alarmStatusHistory.add(alarm)
            _alarmHistory.postValue(alarmStatusHistory)
        } else if (alarmStatusHistory.first().isOldStatus(alarm)) {
            alarmStatusHistory.add(0,alarm)
            _alarmHistory.postValue(alarmStatusHistory)
        }

    }

    private fun activeAlarmClosed(alarm: ActiveAlarmEntity) {
        _isAlarmActivated.postValue(false)
        _isAlarmActivatedCheck.postValue(false)
        // Closed or canceled entries are always added at the end, once for each such emission.
        alarmStatusHistory.add(alarm)
        _alarmHistory.postValue(alarmStatusHistory)
    }

    private fun updateAlarmLocation(activeAlarmEntity: ActiveAlarmEntity) {
        ArloLog.d(TAG, "Update alarm location")
        // The location is read from _currentLocation, not from the alarm. Both parts must be
        // present, or no update is sent.
        val lat = _currentLocation.value?.first
        val lng = _currentLocation.value?.second
        if (lat != null && lng != null) {
            val updateAlarmUseCase = UpdateAlarmUseCase(AlarmRepo.getInstance(), UserRepo.getInstance())

            // Failures here are only logged and do not go through handleError, so they never set
            // couldNotSaveMedia.
            useCaseRunner(viewModelScope, { updateAlarmUseCase.invoke(
                UpdateAlarmUseCase.Params(
                activeAlarmEntity.alarmId, true, null, null, lat, lng
            ))
            },
                onError = {
                    ArloLog.d(TAG, "Error updating the alarm location $it")
                }
            )

        }
    }

    /**
     * The callback runs only when the use case returns a non-null MediaEntity. A null result is
     * silently ignored.
     */
    fun getPresignedURL(mediaType: MediaType, callback: (MediaEntity) -> Unit) {
        val getPresignedURLUseCase = GetPresignedURLUseCase(AlarmRepo.getInstance())
        useCaseRunner(viewModelScope, { getPresignedURLUseCase.invoke(mediaType) },
            onSuccess = {
                it?.let(callback)
            },
            onError = { handleError(it) }
        )
    }

    fun uploadMediaToServer(presignedURL: String, uri: Uri, alarmId: String, mediaEntity: MediaEntity) {
        val uploadMediaToServerUseCase = UploadMediaToServerUseCase(AlarmRepo.getInstance())
        // GlobalScope with a fresh SupervisorJob keeps the upload running after this ViewModel's
        // scope is cancelled. The metadata call starts only after the file upload succeeds.
        useCaseRunner(GlobalScope + SupervisorJob(),
            { uploadMediaToServerUseCase.invoke(UploadMediaToServerUseCase.Params(presignedURL, uri)) },
            onSuccess = { stored ->
                ArloLog.d(TAG, "Media stored in the server $stored")
                val uploadMediaMetadataUseCase = UploadMediaMetadataUseCase(AlarmRepo.getInstance())
                useCaseRunner(GlobalScope + SupervisorJob(), { uploadMediaMetadataUseCase.invoke(
                    UploadMediaMetadataUseCase.Params(alarmId, mediaEntity,uri)
                ) },
                    onSuccess = {
                        ArloLog.d(TAG, "Metadata saved to the arlo backend")
                        _mediaUploaded.postValue(true)
                    },
                    onError = { handleError(it) }
                )
            },
            onError = {
                ArloLog.d(TAG, "Error could not save media to server $it")
                _couldNotSaveMedia.postValue(true)
            }
        )
    }

    /**
     * Every error is logged. Only LocalizedDomainError.ArloAPIError also sets couldNotSaveMedia,
     * even when the error came from a location or alarm lookup.
     */
    private fun handleError(error: Throwable) {
        ArloLog.d(TAG, "Error ${error.localizedMessage}")
        if (error is LocalizedDomainError.ArloAPIError) {
            _couldNotSaveMedia.postValue(true)
        }
    }

    companion object {
        const val POLL_TREATMENT_DELAY = 10000L
        const val POLL_TREATMENT_INITIAL_DELAY_MS = 3000L
    }
}
