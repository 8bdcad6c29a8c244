/*
 * Matches a country code against the injected list by exact, case-sensitive equality; an empty
 * list rejects every code.
 */
package com.lansalor.commonaccount.domain.interactors

class IsVerisureAvailableForCountryInteractor(
    private val verisureCountries: List<String>
) {
    fun execute(countryCode: String): Boolean {
        return verisureCountries.contains(countryCode)
    }
}
