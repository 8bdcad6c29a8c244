/*
 * Provides reverse geocoding from latitude and longitude into Android Address results, one- or
 * two-line address strings, and a US-location check.
 */
package com.lansalor.domain.usecases.geocoder

import android.location.Address

interface GeocodeProvider {

    fun getSingleLineAddress(latitude: Double, longitude: Double): String?

    fun getAddressesFromLocation(latitude: Double, longitude: Double, maxResults: Int = 1): List<Address>

    fun getAddressFromLocation(latitude: Double, longitude: Double): Address?

    fun isLocationInUS(latitude: Double, longitude: Double): Boolean

    fun formatTwoLineAddress(address: Address): String

}
