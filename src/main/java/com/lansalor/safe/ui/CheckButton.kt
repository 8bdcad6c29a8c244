/*
 * Implements a checkable button made of a container, an image and a label. Text, image and two
 * pairs of colors come from XML attributes. A click toggles the state, repaints it, and then calls
 * the check listener. Calls to setChecked or toggle from code repaint without calling the
 * listener.
 */
package com.lansalor.safe.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout
import com.lansalor.safe.R
import com.lansalor.safe.databinding.CheckButtonBinding

class CheckButton(context: Context, attrSet: AttributeSet) : ConstraintLayout(context, attrSet),
    Checkable {
    private var mChecked = false
    private var checkListener: (Boolean) -> Unit = {}
    private val binding = CheckButtonBinding.inflate(LayoutInflater.from(context), this, true)

    /* Attribute properties */
    private var image = 0
    /**
     * Both color arrays hold two entries: index 0 is used when unchecked and index 1 when checked.
     * A missing attribute yields 0.
     */
    private var textColors: IntArray = IntArray(0)
    private var backgroundColors: IntArray = IntArray(0)

    init {
        val defaultAttrs = context.theme.obtainStyledAttributes(attrSet, R.styleable.CheckButton, 0, 0)
        try {
            binding.textView.text = defaultAttrs.getString(R.styleable.CheckButton_text)
            image = defaultAttrs.getResourceId(R.styleable.CheckButton_image, 0)
            textColors = intArrayOf(
                defaultAttrs.getColor(R.styleable.CheckButton_textColor, 0),
                defaultAttrs.getColor(R.styleable.CheckButton_textColorChecked, 0),
            )
            backgroundColors = intArrayOf(
                defaultAttrs.getColor(R.styleable.CheckButton_backgroundColor, 0),
                defaultAttrs.getColor(R.styleable.CheckButton_backgroundColorChecked, 0),
            )
        }
        finally {
            // Recycling in finally releases the typed array even if reading an attribute throws.
            defaultAttrs.recycle()
        }
        // Paints the unchecked colors, since mChecked starts false.
        binding.container.backgroundTintList = ColorStateList.valueOf(backgroundColors[0])
        binding.imageView.setImageResource(image)
        binding.imageView.setColorFilter(textColors[0])
        binding.textView.setTextColor(textColors[0])
        setClickListener()
    }

    private fun setClickListener() {
        binding.container.setOnClickListener {
            // The state flips before the listener runs, so the listener receives the new value.
            setChecked(!mChecked)
            checkListener.invoke(mChecked)
        }
    }

    override fun setChecked(checked: Boolean) {
        // Returns early when the state is unchanged, so repeated calls do not repaint.
        if (checked != mChecked) {
            mChecked = checked
            binding.container.backgroundTintList = ColorStateList.valueOf(backgroundColors[if (mChecked) 1 else 0])
            binding.imageView.setColorFilter(textColors[if (mChecked) 1 else 0])
            binding.textView.setTextColor(textColors[if (mChecked) 1 else 0])
        }
    }

    override fun isChecked(): Boolean {
        return mChecked
    }

    override fun toggle() {
        setChecked(!mChecked)
    }

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    fun setOnCheckListener(listener: (Boolean) -> Unit) {
        this.checkListener = listener
    }
}
