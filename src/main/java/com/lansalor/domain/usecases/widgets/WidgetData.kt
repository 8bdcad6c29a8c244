/*
 * Holds two optional widget state flags, each null unless set.
 */
package com.lansalor.domain.usecases.widgets

data class WidgetData(val alarmStarted: Boolean? = null, val userLoggedOut: Boolean? = null)
