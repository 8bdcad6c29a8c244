package com.lansalor.safe.debugMenu

import android.widget.SeekBar

/**
 * SeekBar listener whose callbacks do nothing unless overridden.
 */
abstract class SeekBarProgressChangedListener : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
