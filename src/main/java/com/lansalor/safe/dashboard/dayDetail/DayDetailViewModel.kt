package com.lansalor.safe.dashboard.dayDetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.architecture.useCaseRunner
import com.lansalor.domain.usecases.user.checkin.GetUserLocationsUseCase
import com.lansalor.domain.usecases.user.checkin.LocationEntity
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import com.lansalor.safe.base.BaseViewModel
import java.util.Calendar

/**
 * The locations a family member reported during one day, for the day detail map.
 */
class DayDetailViewModel(
    private val getUserLocationsUseCase: GetUserLocationsUseCase = GetUserLocationsUseCase(UserRepo.getInstance())
) : BaseViewModel() {

    private val _userLocations = MutableLiveData<List<LocationEntity>>()
    val userLocations: LiveData<List<LocationEntity>> = _userLocations

    /**
     * Asks for the member's locations from the start of the day of [startDate] to the end of the
     * day of [endDate] (epoch milliseconds); both default to today.
     */
    fun getLastKnownLocations(
        familyId: String,
        userId: String,
        startDate: Long = System.currentTimeMillis(),
        endDate: Long = startDate
    ) {
        // Errors are only logged, so userLocations keeps whatever value it last had.
        useCaseRunner(viewModelScope,
            {
                getUserLocationsUseCase(
                    GetUserLocationsUseCase.Params(
                        familyId = familyId,
                        userId = userId,
                        count = LOCATIONS_LIMIT,
                        startDate = dayBoundary(startDate, endOfDay = false),
                        endDate = dayBoundary(endDate, endOfDay = true)
                    )
                )
            },
            onSuccess = { _userLocations.value = it },
            onError = { ArloLog.d(TAG, "getLastKnownLocations error ${it.localizedMessage}") }
        )
    }

    /**
     * Calendar.getInstance() uses the default time zone, so the boundaries are those of the local
     * day. For example, 14:30:15.250 becomes 00:00:00.000 for the start and 23:59:59.999 for the
     * end of that same day.
     */
    private fun dayBoundary(time: Long, endOfDay: Boolean): Long =
        Calendar.getInstance().apply {
            timeInMillis = time
            set(Calendar.HOUR_OF_DAY, if (endOfDay) 23 else 0)
            set(Calendar.MINUTE, if (endOfDay) 59 else 0)
            set(Calendar.SECOND, if (endOfDay) 59 else 0)
            set(Calendar.MILLISECOND, if (endOfDay) 999 else 0)
        }.timeInMillis

    companion object {
        /**
         * Passed as count, so one request asks for at most 1000 locations.
         */
        private const val LOCATIONS_LIMIT = 1000
    }
}
