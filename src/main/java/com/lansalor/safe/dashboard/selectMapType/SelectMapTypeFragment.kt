/*
 * Shows a dialog for choosing between a street map and a satellite map. When the view is created,
 * Glide loads both preview images and their highlight frames. The frame behind the type stored in
 * PreferencesRepo is then shown. Tapping a preview moves the highlight, writes the type code to
 * PreferencesRepo and passes the same code to the callback given to newInstance. The close icon
 * dismisses the dialog.
 */
package com.lansalor.safe.dashboard.selectMapType

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.lansalor.data.repositories.PreferencesRepo
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseDialogFragment
import com.lansalor.safe.base.BaseViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class SelectMapTypeFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Starts as a no-op, so a fragment created without newInstance still handles taps but reports
     * to no one.
     */
    private var mapTypeSelected: (Int) -> Unit = { }

    companion object {
        /**
         * Stores the callback on the new instance. The callback receives 1 for street or 4 for
         * satellite, after the preference has been written.
         */
        fun newInstance(callback: (Int) -> Unit): SelectMapTypeFragment {
            val fragment = SelectMapTypeFragment()
            fragment.mapTypeSelected = callback
            return fragment
        }

        val TAG: String = "SelectMapTypeFragment"
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(BaseViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_map_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val closeIcon = view.findViewById<ImageView>(R.id.select_map_type_close_icon)
        val streetMap = view.findViewById<ImageView>(R.id.select_map_type_image_street)
        val satelliteMap = view.findViewById<ImageView>(R.id.select_map_type_image_satellite)
        val streetMapImageBackground: ImageView = view.findViewById(R.id.select_map_type_image_street_background)
        val satelliteMapImageBackground: ImageView = view.findViewById(R.id.select_map_type_image_satellite_background)
        // The frames and previews all get the same 16-pixel rounded-corner transform, so their
        // corners line up.
        Glide.with(requireContext())
            .load(R.drawable.background_map_type_selected)
            .apply(RequestOptions().transform(RoundedCorners(16)))
            .into(streetMapImageBackground)
        Glide.with(requireContext())
            .load(R.drawable.map_type_street)
            .apply(RequestOptions().transform(RoundedCorners(16)))
            .into(streetMap)
        Glide.with(requireContext())
            .load(R.drawable.background_map_type_selected)
            .apply(RequestOptions().transform(RoundedCorners(16)))
            .into(satelliteMapImageBackground)
        Glide.with(requireContext())
            .load(R.drawable.map_type_satellite)
            .apply(RequestOptions().transform(RoundedCorners(16)))
            .into(satelliteMap)
        // Map type 4 is shown as satellite, 1 as street
        setViewVisibility(streetMapImageBackground, PreferencesRepo.getInstance().selectedMapType != 4)
        setViewVisibility(satelliteMapImageBackground, PreferencesRepo.getInstance().selectedMapType == 4)
        // Each handler updates the frames, then saves the choice, then notifies, so the callback
        // sees the preference already set.
        streetMap.setOnClickListener {
            setViewVisibility(streetMapImageBackground, true)
            setViewVisibility(satelliteMapImageBackground, false)
            PreferencesRepo.getInstance().selectedMapType = 1
            mapTypeSelected.invoke(1)
        }
        satelliteMap.setOnClickListener {
            setViewVisibility(streetMapImageBackground, false)
            setViewVisibility(satelliteMapImageBackground, true)
            PreferencesRepo.getInstance().selectedMapType = 4
            mapTypeSelected.invoke(4)
        }
        // If no dialog is attached, the safe call makes this tap do nothing.
        closeIcon.setOnClickListener { dialog?.dismiss() }
    }

    /**
     * INVISIBLE rather than GONE lets a hidden frame keep its layout space, so the previews do not
     * shift.
     */
    private fun setViewVisibility(view: View, isSelected: Boolean) {
        view.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
    }
}
