/*
 * Contract for an MFA settings action bar. It sets the title and the back button, and reads or
 * sets the visibility of the edit, add and Kb menu options.
 */
package com.lansalor.commonaccount.iclasses

interface MFASettingsActionBarManager {
    fun isEditMenuOptionVisible(): Boolean
    fun isAddMenuOptionVisible(): Boolean
    fun isKbMenuOptionVisible(): Boolean
    fun initActionBar()
    fun setActionBarTitle(title: String)
    fun setActionBarBackEnabled(isEnabled: Boolean)
    fun setEditMenuOptionVisibility(isVisible: Boolean)
    fun setAddMenuOptionVisibility(isVisible: Boolean)
    fun setKbMenuOptionVisibility(isVisible: Boolean)
}
