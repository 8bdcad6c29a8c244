/*
 * Contract for the Kb action bar icon: setting up its listener, reporting click results and hiding
 * it.
 */
package com.lansalor.commonaccount.iclasses

interface KbHelpActionBarManager {
    fun initKbActionBarIconListener()
    fun onKbClickError()
    fun onKbClickSuccess()
    fun hideKbActionBarIcon()
}
