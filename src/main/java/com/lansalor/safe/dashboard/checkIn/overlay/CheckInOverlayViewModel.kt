/*
 * Gives the check-in overlay two services: cancelling a posted notification by id and turning
 * coordinates into one address line. The geocoder can be replaced through the constructor.
 */
package com.lansalor.safe.dashboard.checkIn.overlay

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lansalor.domain.usecases.geocoder.GeocodeProvider
import com.lansalor.domain.usecases.geocoder.GeocodeProviderImpl
import com.lansalor.domain.usecases.notifications.NotificationHandlerActions
import com.lansalor.safe.base.BaseViewModel
import kotlin.Pair

class CheckInOverlayViewModel(
    private val notificationHandlerActions: NotificationHandlerActions,
    private val geocodeProvider: GeocodeProvider = GeocodeProviderImpl()
) :
    BaseViewModel() {


    /**
     * Only read-only error is exposed; this class itself never sets a value on it.
     */
    private val _error = MutableLiveData<Pair<String, String>>()
    val error: LiveData<Pair<String, String>> = _error

    fun dismissNotification(notificationId : Int) {
        notificationHandlerActions.cancelNotification(notificationId)
    }

    /**
     * Returns the first address line of the geocoded result, or null when the provider finds no
     * address.
     */
    fun getAddressFromLocation(latitude: Double, longitude: Double): String? {
        val address =  geocodeProvider.getAddressFromLocation(latitude, longitude)
        return address?.getAddressLine(0)
    }
}
