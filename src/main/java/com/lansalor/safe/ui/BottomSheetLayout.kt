/*
 * Hosts a bottom sheet inflated from a layout and forwards its expand and collapse changes to
 * registered listeners. At setup the sheet container gets a BottomSheetBehavior whose callback
 * reports expanded and collapsed states to every listener, but only while isSwipeable is true.
 * When isSwipeable is false, a drag is cancelled by forcing the sheet back to expanded. Listeners
 * are fragments keyed by class name, so each fragment class has at most one registered instance.
 * The sheet state is saved into a BottomSheetState and applied again on restore, which also
 * reports an expanded sheet to listeners.
 */
package com.lansalor.safe.ui

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.lansalor.logger.ArloLog
import com.lansalor.logger.utils.getTAG
import com.lansalor.safe.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN

class BottomSheetLayout : LinearLayout {
    /**
     * Callbacks run from the behavior callback on state changes and from state restore.
     */
    interface BottomSheetListener {
        fun onExpand()
        fun onCollapse()
    }

    private var mBottomSheetLayout: ConstraintLayout? = null
    /**
     * Stays null when the inflated layout has no container with the expected id, and every later
     * use is null-guarded for that case.
     */
    var sheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null
    /**
     * False locks the sheet open and also stops listeners from being told about expand or
     * collapse.
     */
    var isSwipeable: Boolean = true
    var bottomSheetListeners = ArrayList<BottomSheetListener>()
    /**
     * Holds the class names of registered listeners, kept in step with bottomSheetListeners, to
     * detect a second fragment of the same class.
     */
    private val sheetTags = ArrayList<String>()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * A fragment of a class already registered replaces the earlier one: the old entries are
     * removed first, then the new fragment is appended, so the listener count for that class stays
     * at one. The fragment must implement BottomSheetListener because it is cast to it.
     */
    fun addBottomSheetListener(listener: Fragment) {
        if (!sheetTags.contains(listener.javaClass.name)) {
            sheetTags.add(listener.javaClass.name)
            bottomSheetListeners.add(listener as BottomSheetListener)
        }
        else {
            removeBottomSheetListener(listener)
            sheetTags.add(listener.javaClass.name)
            bottomSheetListeners.add(listener as BottomSheetListener)
        }
    }

    /**
     * Removes the name and then every listener whose runtime class name matches. The explicit
     * iterator lets entries be dropped while walking the list without a concurrent modification
     * error.
     */
    private fun removeBottomSheetListener(listener: Fragment) {
        if (sheetTags.contains(listener.javaClass.name)) {
            sheetTags.remove(listener.javaClass.name)
            bottomSheetListeners.iterator().let { iterator ->
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (listener.javaClass.name == next.javaClass.name) {
                        iterator.remove()
                    }
                }
            }

        }
    }

    private fun init() {
        val layout = LayoutInflater.from(context)
            .inflate(R.layout.bottom_sheet_view, this, true)
        mBottomSheetLayout = layout.findViewById(R.id.bottomSheetContainer)

        if (mBottomSheetLayout != null) {
            // BottomSheetBehavior.from requires the container's layout params to carry a
            // BottomSheetBehavior, as given by a CoordinatorLayout parent in the inflated layout.
            sheetBehavior = BottomSheetBehavior.from(mBottomSheetLayout!!)

            sheetBehavior!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_DRAGGING -> {
                            // Setting the state back during the drag snaps the sheet to expanded,
                            // so the user cannot pull it down.
                            if (!isSwipeable) {
                                sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                            }
                        }

                        BottomSheetBehavior.STATE_EXPANDED -> {
                            if (isSwipeable) {
                                bottomSheetListeners.forEach { listener ->
                                    listener.onExpand()
                                }
                            }
                        }

                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            if (isSwipeable) {
                                bottomSheetListeners.forEach { listener ->
                                    listener.onCollapse()
                                }
                            }
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }
    }

    /**
     * Wraps the superclass state together with the sheet state, falling back to collapsed when no
     * behavior was created.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState: Parcelable? = super.onSaveInstanceState()
        ArloLog.d(getTAG(this), "Saving state: ${sheetBehavior?.state}")
        return BottomSheetState(superState, sheetBehavior?.state ?: STATE_COLLAPSED)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        val bottomSheetState = state as BottomSheetState
        super.onRestoreInstanceState(bottomSheetState.parentState)
        // Only expanded, collapsed and hidden are applied; any other saved value leaves the
        // sheet's current state unchanged.
        if (bottomSheetState.state == STATE_EXPANDED || bottomSheetState.state == STATE_COLLAPSED || bottomSheetState.state == STATE_HIDDEN) {
            sheetBehavior?.state = bottomSheetState.state
            // Reads the state back from the behavior, and calls onExpand even when isSwipeable is
            // false, unlike the drag callback.
            if (sheetBehavior?.state == STATE_EXPANDED) {
                bottomSheetListeners.forEach { listener ->
                    listener.onExpand()
                }
            }
            ArloLog.d(getTAG(this), "Restored state: ${sheetBehavior?.state}")
        }
    }
}
