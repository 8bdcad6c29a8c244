/*
 * Callbacks a factor-editing screen implements for removing trusted devices or factors and for
 * reporting a missing internet connection.
 */
package com.lansalor.commonaccount.iclasses

import com.lansalor.commonaccount.Model.Mfa.Item

interface EditFactorsManager {
    fun onTrustedDeviceRemoval(isPrimary: Boolean)
    fun onRemoveFactorAlert(editFactors: ArrayList<Item?>, position: Int)
    fun showErrorWhenNoInternetConnection()
}
