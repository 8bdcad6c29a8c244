/*
 * Groups three CheckButtons into a single-choice menu for the map. Checking one button selects its
 * item and unchecks the other two, and unchecking a button selects NONE. This does not loop,
 * because setting isChecked from code never fires a CheckButton's listener. For example, with
 * CRIMES checked, tapping AED unchecks CRIMES and OFFENDERS and reports AED.
 */
package com.lansalor.safe.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansalor.safe.databinding.MapMenuBinding

class MapMenu(context: Context, attrSet: AttributeSet) : ConstraintLayout(context, attrSet) {
    private var selectedMenuItem: MapMenuItem = MapMenuItem.NONE

    private var menuItemSelectedListener: (MapMenuItem) -> Unit = {}
    private val binding = MapMenuBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.aed.setOnCheckListener { selected ->
            setSelectedMenuItem(if (selected) MapMenuItem.AED else MapMenuItem.NONE)
        }
        binding.crimes.setOnCheckListener { selected ->
            setSelectedMenuItem(if (selected) MapMenuItem.CRIMES else MapMenuItem.NONE)
        }
        binding.offenders.setOnCheckListener { selected ->
            setSelectedMenuItem(if (selected) MapMenuItem.OFFENDERS else MapMenuItem.NONE)
        }
    }

    /**
     * Only the other buttons are unchecked; the button for the chosen item keeps its current
     * checked state. The listener is called on every call, even when the item is unchanged.
     */
    fun setSelectedMenuItem(menuItem: MapMenuItem) {
        when (menuItem) {
            MapMenuItem.AED -> {
                binding.crimes.isChecked = false
                binding.offenders.isChecked = false
            }
            MapMenuItem.CRIMES -> {
                binding.aed.isChecked = false
                binding.offenders.isChecked = false
            }
            MapMenuItem.OFFENDERS -> {
                binding.aed.isChecked = false
                binding.crimes.isChecked = false
            }
            MapMenuItem.NONE -> {
                binding.aed.isChecked = false
                binding.crimes.isChecked = false
                binding.offenders.isChecked = false
            }
        }
        selectedMenuItem = menuItem
        menuItemSelectedListener.invoke(menuItem)
    }

    fun getSelectedMenuItem(): MapMenuItem = selectedMenuItem

    fun setOnMenuItemSelectedListener(listener: (MapMenuItem) -> Unit) {
        menuItemSelectedListener = listener
    }
}
