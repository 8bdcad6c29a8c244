/*
 * Shows a bottom sheet where the user picks a gallery image, takes a camera picture, removes the
 * picture, or cancels. The first three post a fragment result under REQUEST_KEY, with a
 * ChoosePictureResultAction stored under RESULT_ACTION_KEY, and then close the sheet. Cancel only
 * closes it, so no result is delivered. A listener registered for REQUEST_KEY receives the choice.
 */
package com.lansalor.commonaccount.presentation.accountprofile.choosepicture

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.lansalor.commonaccount.databinding.CamBottomsheetDialogViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ChoosePictureBottomSheetDialog: BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If there are no arguments or the key is absent, the value is false, so the remove button
        // stays hidden.
        val isButtonRemoveVisible: Boolean = arguments?.getBoolean(IS_BUTTON_REMOVE_VISIBLE_KEY)?:false
        // The layout is inflated without the container, so it is not attached to a parent here.
        var binding = CamBottomsheetDialogViewBinding.inflate(LayoutInflater.from(context))

        val root: View = binding.root
        val btnRemovePicture = binding.btnRemovePicture
        btnRemovePicture.visibility = if (isButtonRemoveVisible.not()) View.GONE else View.VISIBLE

        binding.btnChoosePicture.setOnClickListener {
            // bundleOf stores the enum as a Serializable, so a receiver reads it back as a
            // serializable value.
            setFragmentResult(REQUEST_KEY, bundleOf(RESULT_ACTION_KEY to ChoosePictureResultAction.CHOOSE_PICTURE_FROM_GALLERY))
            dismiss()
        }

        binding.btnTakePicture.setOnClickListener {
            setFragmentResult(REQUEST_KEY, bundleOf(RESULT_ACTION_KEY to ChoosePictureResultAction.TAKE_PICTURE_FROM_CAMERA))
            dismiss()
        }

        binding.btnRemovePicture.setOnClickListener {
            setFragmentResult(REQUEST_KEY, bundleOf(RESULT_ACTION_KEY to ChoosePictureResultAction.REMOVE_PICTURE))
            dismiss()
        }

        binding.btnCancel.setOnClickListener {
            dismiss()
        }

        return root
    }

    companion object {
        const val REQUEST_KEY: String = "REQUEST_KEY"
        const val RESULT_ACTION_KEY: String = "RESULT_ACTION_KEY"
        const val IS_BUTTON_REMOVE_VISIBLE_KEY: String = "IS_BUTTON_REMOVE_VISIBLE_KEY"
        val TAG: String = ChoosePictureBottomSheetDialog::class.java.simpleName
    }

}
