/*
 * Shows one keypad key with a number, a letter line and an optional image, all read from XML
 * attributes. Every constructor funnels into init, which inflates the key layout into this view
 * and fills it from the styled attributes. A touch listener shows an overlay view while a finger
 * is down and hides it again when the finger lifts.
 */
package com.lansalor.safe.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansalor.safe.R

class KeypadButton : ConstraintLayout {
    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_keypad_button, this, true)
        val numberTextView = view.findViewById<TextView>(R.id.keypad_number)
        val lettersTextView = view.findViewById<TextView>(R.id.keypad_letters)
        val imageView = view.findViewById<ImageView>(R.id.keypad_image)
        val overlayView = view.findViewById<View>(R.id.keypad_overlay)

        // defStyle is passed through so a style given by the three-argument constructor supplies
        // any attribute values missing from XML.
        val defaultAttrs = context.obtainStyledAttributes(attrs, R.styleable.KeypadButton, defStyle, 0)
        numberTextView.text = defaultAttrs.getString(R.styleable.KeypadButton_numberValue)
        lettersTextView.text = defaultAttrs.getString(R.styleable.KeypadButton_lettersValue)
        imageView.setImageDrawable(defaultAttrs.getDrawable(R.styleable.KeypadButton_imageSrc))

        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                overlayView.visibility = View.VISIBLE
            } else if (event.action == MotionEvent.ACTION_UP) {
                overlayView.visibility = View.GONE
            }
            // Returning false leaves the event unconsumed, so the view's normal touch and click
            // handling still runs after the overlay is toggled.
            false
        }

        defaultAttrs.recycle()
    }
}
