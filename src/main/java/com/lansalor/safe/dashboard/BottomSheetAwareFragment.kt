/*
 * Base fragment that looks up the view with id bottomSheet once its view exists and drops that
 * reference when the view is destroyed.
 */
package com.lansalor.safe.dashboard

import android.os.Bundle
import android.view.View
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseViewModel
import com.lansalor.safe.base.PermissionsFragment
import com.lansalor.safe.ui.BottomSheetLayout

abstract class BottomSheetAwareFragment<ViewModel : BaseViewModel> :
    PermissionsFragment<ViewModel>(), BottomSheetLayout.BottomSheetListener {

    protected var bottomSheet: BottomSheetLayout? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bottomSheet = view.findViewById(R.id.bottomSheet)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cleared with the view, so bottomSheet is null outside the view lifecycle or when the
        // layout lacks that id.
        bottomSheet = null
    }
}
