/*
 * Shows the user's saved places in a list and sends taps on the list to the edit or add screens.
 * onViewCreated builds a MyPlacesAdapter with the edit and add callbacks and attaches it to the
 * RecyclerView. It then collects the view model's uiState on the view lifecycle scope and only
 * after that asks the view model to load places. Each state update replaces the adapter's whole
 * list and can show or hide the description text. Both callbacks navigate through
 * ManagePlacesFragmentDirections, and adding a place is allowed only for admins or owners.
 */
package com.lansalor.safe.dashboard.managePlaces

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansalor.data.repositories.UserRepo
import com.lansalor.domain.usecases.geofencing.GeofenceEntity
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.base.ScreenUiConfig
import com.lansalor.safe.utils.Dialog
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.launch

/**
 * Fragment to display a list of places that the user can manage.
 */
class ManagePlacesFragment : BaseFragment<ManagePlacesViewModel>() {

    /**
     * Built lazily, so the builder runs only on the first read of uiConfig.
     */
    override val uiConfig: ScreenUiConfig by lazy {
        ScreenUiConfig.builder()
            .showBottomNavBar(false)
            .build()
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(ManagePlacesViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_manage_places, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bound function references let the adapter start navigation without a reference to
        // this fragment.
        val myPlacesAdapter = MyPlacesAdapter(::editPlace, ::addPlace)

        val recyclerView = view.findViewById<RecyclerView>(R.id.manage_places_list)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = myPlacesAdapter

        val description : TextView = view.findViewById(R.id.manage_places_description)

        view.findViewById<ImageView>(R.id.manage_places_back).setOnClickListener {
            navController.popBackStack()
        }

        // The coroutine is tied to the view lifecycle, so collection stops when the view is
        // destroyed and is not left running on a stale view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                when (state) {
                    is ManagePlacesUiState.Empty -> {
                        description.visibility = View.VISIBLE
                        myPlacesAdapter.setMyPlaces(emptyList())
                    }
                    is ManagePlacesUiState.HasData -> {
                        description.visibility = View.GONE
                        myPlacesAdapter.setMyPlaces(state.locations)
                    }
                    is ManagePlacesUiState.Error -> {
                        myPlacesAdapter.setMyPlaces(emptyList())
                    }
                }
            }
        }

        // Called after the collector is launched, so the loaded result reaches the observer above.
        viewModel.getMyPlaces()
    }

    /**
     * Navigates to the EditPlaceFragment with the GeofenceEntity as an argument.
     */
    private fun editPlace(item: GeofenceEntity) {
        navController.navigate(ManagePlacesFragmentDirections.actionManagePlacesFragmentToEditPlaceFragment(item))
    }

    /**
     * Navigates to the LocationPickerFragment to add a new place, or shows an error
     * if the active user is not an admin or owner.
     */
    private fun addPlace() {
        val userRepo = UserRepo.getInstance()
        // A null active user compares as not true, so with no active user the error dialog is
        // shown.
        val isAdminOrOwner = userRepo.activeUser?.isUserAdminOrOwner() == true
        if (isAdminOrOwner) {
            // Passes empty address strings and LatLng(0.0, 0.0) with isAdd = true; this is the
            // only call in this fragment that sets isAdd.
            val action = ManagePlacesFragmentDirections.actionManagePlacesFragmentToLocationPickerFragment(
                "", "",  LatLng(0.0,0.0), isAdd = true
            )
            navController.navigate(action)
        } else {
            showErrorDialog()
        }
    }

    private fun showErrorDialog() {
        Dialog.showGenericPopup(requireContext(), getString(R.string.my_place_cannot_add_place), null, getString(
            R.string.dialog_okay))
    }
}
