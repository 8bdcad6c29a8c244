/*
 * Lets the user pick a birth date on three wheel pickers for month, day and year. The pickers
 * start on today's date and then move to any stored date once the view model delivers it. The
 * edit-mode flag from the navigation arguments decides whether the back button shows and whether
 * the complete button saves. That button turns the three picker values into a date string and
 * hands it to the view model. When the view model reports success, the back stack is popped to the
 * profile details screen.
 */
package com.lansalor.safe.registration.birthday

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.lansalor.safe.R
import com.lansalor.safe.base.BaseFragment
import com.lansalor.safe.numberPicker.NumberPicker
import com.lansalor.safe.utils.Utils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BirthdayFragment : BaseFragment<BirthdayViewModel>() {

    private val args: BirthdayFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_registration_birthday, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnBack = view.findViewById<ImageView>(R.id.back_button)
        // Outside edit mode the back button is hidden, so this screen offers no way back here.
        if (args.isEditMode) {
            btnBack.isVisible = true
            btnBack.setOnClickListener {
                navController.navigateUp()
            }
        } else {
            btnBack.isVisible = false
        }

        val monthPicker = view.findViewById<NumberPicker>(R.id.month_picker)
        val dayPicker = view.findViewById<NumberPicker>(R.id.day_picker)
        val yearPicker = view.findViewById<NumberPicker>(R.id.year_picker)

        // One snapshot of the current time seeds all three pickers and the year range, so they
        // agree with each other.
        val c = Calendar.getInstance()
        val months = resources.getStringArray(R.array.months_of_year)

        monthPicker.apply {
            // Month values are 0-based like Calendar.MONTH, so 0 is the first entry of the months
            // array; 12 entries give the range 0..11.
            minValue = 0
            maxValue = months.size - 1
            displayedValues = months
            value = c.get(Calendar.MONTH)
        }

        dayPicker.apply {
            minValue = 1
            // The day range stays 1..31 whatever month is chosen.
            maxValue = 31
            value = c.get(Calendar.DAY_OF_MONTH)
        }

        yearPicker.apply {
            // The range covers the current year and the 100 years before it.
            minValue = c.get(Calendar.YEAR) - 100
            maxValue = c.get(Calendar.YEAR)
            value = c.get(Calendar.YEAR)
        }

        view.findViewById<Button>(R.id.button_complete)
            .setOnClickListener {
                // The month passed here is the 0-based picker value, not a 1-based month number.
                val formatedDate = Utils.formatArloDateString(
                    monthPicker.value,
                    dayPicker.value,
                    yearPicker.value
                )

                // Outside edit mode the tap builds the string but saves nothing.
                if (args.isEditMode) {
                    viewModel.saveUsersBirthday(formatedDate)
                }
            }

        // Asks the view model for any stored birth date; the observer below then moves the pickers
        // onto it, replacing today's date.
        viewModel.loadDateOfBirth()

        viewModel.dateOfBirth.observe(viewLifecycleOwner) { dateOfBirth ->
            val dateFormatter = SimpleDateFormat("MM-dd-yy", Locale.US)
            dateFormatter.parse(dateOfBirth)?.let { date ->
                val calendar = Calendar.getInstance()
                calendar.time = date
                // Calendar.MONTH is 0-based, so it maps straight onto the month picker's range.
                monthPicker.value = calendar.get(Calendar.MONTH)
                dayPicker.value = calendar.get(Calendar.DAY_OF_MONTH)
                yearPicker.value = calendar.get(Calendar.YEAR)
            }
        }

        // popBackStack with inclusive false removes the screens above profile details and leaves
        // that screen on top.
        viewModel.success.observe(viewLifecycleOwner) { success ->
            if (success) {
                // pop to Profile
                navController.popBackStack(R.id.profileDetailsFragment, false)
            }
        }
    }

    override fun createViewModel() {
        viewModel = ViewModelProvider(this).get(BirthdayViewModel::class.java)
    }

}
