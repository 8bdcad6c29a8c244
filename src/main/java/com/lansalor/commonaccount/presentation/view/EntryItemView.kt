/*
 * A settings-style list row that inflates its own layout into itself and offers setters for the
 * title, end text, summary and trailing icons. The init block sets the starting state: leading
 * icon hidden, next arrow shown, summary hidden, and the title read from the XML android:text
 * attribute. Callers can then switch the row from the arrow to pencil mode, or fill the optional
 * texts. Passing null to an optional text hides its view.
 */
package com.lansalor.commonaccount.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import com.lansalor.commonaccount.R
import com.lansalor.commonaccount.databinding.CamListItemEntryBinding
import com.lansalor.commonaccount.util.getString

class EntryItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0,
) : LinearLayout(context, attrs, defaultStyle) {

    /**
     * Inflating with this as the root attaches the layout to the row before binding, so the bound
     * views are children of this LinearLayout.
     */
    private val viewBinding = CamListItemEntryBinding.bind(
        inflate(context, R.layout.cam_list_item_entry, this)
    )

    init {
        setBackgroundResource(R.drawable.cam_entry_item_view_background)
        viewBinding.listItemEntryIcon.isVisible = false
        viewBinding.listItemImageNext.isVisible = true
        viewBinding.listItemEntrySummary.isVisible = false

        setTitle(attrs?.getString(context, android.R.attr.text))
    }

    fun setVisibilityImageNext(isVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the arrow's space in the layout.
        viewBinding.listItemImageNext.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    /** Hides the next arrow and shows or hides the pencil icon; [onClick] runs when the pencil is tapped. */
    fun setPencilMode(value: Boolean, onClick: (() -> Unit)? = null) {
        viewBinding.listItemImageNext.isGone = true
        viewBinding.modeItemPencilLayout.isVisible = value
        // The listener is set even when value is false or onClick is null, and a tap then does
        // nothing.
        viewBinding.modeItemPencilLayout.setOnClickListener { onClick?.invoke() }
    }

    fun setTitle(text: String?) {
        viewBinding.listItemEntryTitle.text = text
    }

    fun setEndText(text: String?) {
        viewBinding.listItemEntryText.isGone = text == null
        viewBinding.listItemEntryText.text = text
    }

    fun setEndTextStyled(text: String?, @StyleRes styleTextAppearance: Int) {
        // The appearance is applied before the text and stays in effect for later setEndText
        // calls.
        TextViewCompat.setTextAppearance(viewBinding.listItemEntryText, styleTextAppearance)
        setEndText(text)
    }

    fun setSummary(text: String?) {
        viewBinding.listItemEntrySummary.isGone = text == null
        viewBinding.listItemEntrySummary.text = text
    }

}
