/*
 * Turns coordinates into addresses with Android's Geocoder, then builds formatted strings and a
 * country check from them. Every public lookup goes through getAddressesFromLocation. That method
 * builds a Geocoder on the application context with the default locale. If the call throws, it
 * logs and reports the error and returns an empty list. The single-address methods use only the
 * first result, so a failed or empty lookup gives null or false instead of an exception. The
 * formatters use the fullest pattern the address fields allow and otherwise fall back to the first
 * address line.
 */
package com.lansalor.domain.usecases.geocoder

import android.location.Address
import android.location.Geocoder
import com.lansalor.domain.ExceptionReporter
import com.lansalor.domain.FirebaseExceptionReporter
import com.lansalor.domain.architecture.AppArchitecture
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.TAG
import java.io.IOException
import java.util.Locale

/**
 * The reporter defaults to FirebaseExceptionReporter; passing another one sends lookup failures
 * elsewhere.
 */
class GeocodeProviderImpl(private val exceptionReporter: ExceptionReporter = FirebaseExceptionReporter()) :
    GeocodeProvider {

    override fun getSingleLineAddress(latitude: Double, longitude: Double): String? {
        val address = getAddressesFromLocation(latitude, longitude).firstOrNull()
        return address?.let { formatSingleLineAddress(it) }
    }

    override fun getAddressesFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        val geocoder = Geocoder(AppArchitecture.applicationContext, Locale.getDefault())
        return try {
            // A null platform result becomes an empty list, so callers only need to check for
            // emptiness.
            geocoder.getFromLocation(latitude, longitude, maxResults) ?: emptyList()
        } catch (e: IOException) {
            ArloLog.e(TAG, "Geocoder error DEADLINE_EXCEEDED ${e.message}")
            exceptionReporter.logMessage("Geocoder error ${e.localizedMessage}")
            emptyList()
        } catch (e: Exception) {
            ArloLog.e(TAG, "Geocoder error DEADLINE_EXCEEDED ${e.message}")
            exceptionReporter.logMessage("Geocoder error ${e.localizedMessage}")
            emptyList()
        }
    }

    override fun isLocationInUS(latitude: Double, longitude: Double): Boolean {
        val address = getAddressesFromLocation(latitude, longitude).firstOrNull()
        val country = address?.let { getCountry(it) }
        ArloLog.d(TAG, "Country for location is $country")
        // getCountry returns an empty string when both code and name are missing, and that matches
        // none of these values; e.g. a null code with the name "United States" returns true.
        return country != null && (country == "US" || country == "United States" || country == "USA")
    }

    override fun getAddressFromLocation(latitude: Double, longitude: Double): Address? {
        return getAddressesFromLocation(latitude, longitude).firstOrNull()
    }

    override fun formatTwoLineAddress(address: Address): String {
        val streetAddress = when {
            address.subThoroughfare != null && address.thoroughfare != null ->
                "${address.subThoroughfare} ${address.thoroughfare}"
            address.thoroughfare != null -> address.thoroughfare
            else -> null
        }

        val locationAddress = when {
            address.locality != null && address.adminArea != null && address.postalCode != null ->
                "${address.locality}, ${address.adminArea} ${address.postalCode}"
            else -> null
        }

        return when {
            streetAddress != null && locationAddress != null -> "$streetAddress\n$locationAddress"
            locationAddress != null -> locationAddress
            else -> address.getAddressLine(0)
        }
    }

    private fun getCountry(address: Address): String {
        return if (address.countryCode != null) {
            address.countryCode
        } else if (address.countryName != null) {
            address.countryName
        } else {
            ""
        }
    }

    private fun formatSingleLineAddress(address: Address): String {
        return when {
            address.subThoroughfare != null && address.thoroughfare != null ->
                "${address.subThoroughfare} ${address.thoroughfare}"
            // Reached only when the house number is missing, because a house number plus street
            // already matched above; e.g. "Main St, Springfield, IL 62701".
            address.thoroughfare != null && address.locality != null && address.adminArea != null && address.postalCode != null ->
                "${address.thoroughfare}, ${address.locality}, ${address.adminArea} ${address.postalCode}"
            address.locality != null && address.adminArea != null && address.postalCode != null ->
                "${address.locality}, ${address.adminArea} ${address.postalCode}"
            else -> address.getAddressLine(0)
        }
    }


}
