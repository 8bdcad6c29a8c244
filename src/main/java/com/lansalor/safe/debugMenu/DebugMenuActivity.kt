/*
 * A debug screen for tuning location-request settings: per-activity polling intervals, minimum
 * update distance, priority, an accuracy value and two filter toggles. Each seek bar relabels
 * itself while it is dragged, but sends its value to DebugMenuViewModel only when the touch ends.
 * The radio group and toggles send their values as soon as they change. The view model's uiState
 * flows back through setObservers, which repaints every control. Listeners are attached before the
 * observer, so the first state push already finds them in place.
 */
package com.lansalor.safe.debugMenu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.lansalor.safe.BuildConfig
import com.lansalor.safe.R
import com.google.android.gms.location.LocationRequest
import kotlin.LazyThreadSafetyMode

class DebugMenuActivity : AppCompatActivity() {
    /**
     * The factory gets this activity, and the by viewModels delegate keeps one view model per
     * activity across configuration changes.
     */
    private val viewModel: DebugMenuViewModel by viewModels {
        DebugMenuViewModelFactory(this)
    }

    //region views
    private val vehicleSeekBar: SeekBar by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.vehicle_seek_bar)
    }

    private val vehicleTextView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.vehicle_tv)
    }

    private val bicycleSeekBar: SeekBar by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.bicycle_seek_bar)
    }

    private val bicycleTextView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.bicycle_seek_tv)
    }

    private val footSeekBar: SeekBar by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.foot_seek_bar)
    }

    private val footTextView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.foot_seek_tv)
    }

    private val stillSeekBar: SeekBar by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.still_seek_bar)
    }

    private val stillTextView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.still_seek_tv)
    }

    private val walkingSeekBar: SeekBar by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.walking_seek_bar)
    }

    private val walkingTextView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.walking_tv)
    }

    private val runningSeekBar: SeekBar by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.running_seek_bar)
    }

    private val runningTextView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.running_tv)
    }

    private val displacementSeekBar: SeekBar by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.displacement_seek_bar)
    }

    private val displacementTextView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.displacement_tv)
    }

    /**
     * The checked id of this group is matched against the ids of the three buttons below to pick a
     * LocationRequest priority.
     */
    private val priorityRadioGroup: RadioGroup by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.priority_rg)
    }

    private val priorityBalanced: RadioButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.priority_balanced)
    }

    private val priorityHighAccuracy: RadioButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.priority_high_accuracy)
    }

    private val priorityLowPower: RadioButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.priority_low_power)
    }

    private val accuracySeekBar: SeekBar by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.accuracy_seek_bar)
    }

    private val accuracyTextView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.accuracy_tv)
    }

    /**
     * Assigning isChecked from the observer fires this button's checked-change listener only when
     * the state actually changes.
     */
    private val toggleAccuracyFilter: ToggleButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.accuracy_filter)
    }

    private val toggleDistanceFilter: ToggleButton by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.distance_filter)
    }

    //endregion
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any lazy view property is read, because the lookups search this layout.
        setContentView(R.layout.activity_debug_menu)

        setVehicleSeekBarListener()
        setBicycleSeekBarListener()
        setFootSeekBarListener()
        setStillSeekBarListener()
        setWalkingSeekBarListener()
        setRunningSeekBarListener()
        setDisplacementSeekBarListener()
        setPriorityRadioGroupListener()
        setAccuracySeekBarListener()
        toggleAccuracyFilter()
        toggleDistanceFilter()
        // Registered last, so each listener already exists when the first uiState value repaints
        // the controls.
        setObservers()

        // The two checked reflection exceptions are rethrown as RuntimeException, so a failure to
        // create the simulator ends onCreate instead of being ignored.
        val zenSimulator = try {
            BuildConfig.zenSimulator.newInstance()
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Unable to create zenSimulator", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Unable to create zenSimulator", e)
        }

        // Runs after the listeners and observer are set up. A null result skips initialization.
        zenSimulator?.initialize(this)
    }

    private fun setBicycleSeekBarListener() {
        // SeekBarProgressChangedListener is subclassed so only the two callbacks needed here are
        // overridden.
        bicycleSeekBar.setOnSeekBarChangeListener(object : SeekBarProgressChangedListener() {
            // Runs for every progress step, including programmatic ones from updateBicycle
            // (fromUser false), so the label always matches the bar.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                bicycleTextView.text = getString(R.string.on_bicycle, progress)
            }

            // Only the final position reaches the view model, giving one update per drag. For
            // example, dragging from 10 to 40 relabels 30 times but reports just 40.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // seekBar is nullable in the callback signature, so a null bar sends nothing.
                // Inside apply, progress is the bar's own property, not a captured value.
                seekBar?.apply {
                    viewModel.onBicycleProgressChanged(progress)
                }
            }
        })
    }

    private fun setVehicleSeekBarListener() {
        vehicleSeekBar.setOnSeekBarChangeListener(object : SeekBarProgressChangedListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                vehicleTextView.text = getString(R.string.in_vehicle, progress)
            }

            // Not called when progress is set from code, so updateVehicle does not send the value
            // back to the view model.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.apply {
                    viewModel.onVehicleProgressChanged(progress)
                }
            }
        })
    }

    private fun setFootSeekBarListener() {
        footSeekBar.setOnSeekBarChangeListener(object : SeekBarProgressChangedListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                footTextView.text = getString(R.string.on_foot, progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.apply {
                    viewModel.onFootProgressChanged(progress)
                }
            }
        })
    }

    private fun setStillSeekBarListener() {
        stillSeekBar.setOnSeekBarChangeListener(object : SeekBarProgressChangedListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                stillTextView.text = getString(R.string.still, progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.apply {
                    viewModel.onStillProgressChanged(progress)
                }
            }
        })
    }

    private fun setWalkingSeekBarListener() {
        walkingSeekBar.setOnSeekBarChangeListener(object : SeekBarProgressChangedListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                walkingTextView.text = getString(R.string.walking, progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.apply {
                    viewModel.onWalkingProgressChanged(progress)
                }
            }
        })
    }

    private fun setRunningSeekBarListener() {
        runningSeekBar.setOnSeekBarChangeListener(object : SeekBarProgressChangedListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                runningTextView.text = getString(R.string.running, progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.apply {
                    viewModel.onRunningProgressChanged(progress)
                }
            }
        })
    }

    private fun setDisplacementSeekBarListener() {
        displacementSeekBar.setOnSeekBarChangeListener(object : SeekBarProgressChangedListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                displacementTextView.text = getString(R.string.displacement, progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.apply {
                    viewModel.onDisplacementProgressChanged(progress)
                }
            }
        })
    }

    private fun setPriorityRadioGroupListener() {
        // Fires both on user taps and when updatePriority checks a button from code, so observer
        // repaints also reach onPriorityChanged.
        priorityRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                priorityBalanced.id ->
                    viewModel.onPriorityChanged(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                priorityHighAccuracy.id ->
                    viewModel.onPriorityChanged(LocationRequest.PRIORITY_HIGH_ACCURACY)
                priorityLowPower.id ->
                    viewModel.onPriorityChanged(LocationRequest.PRIORITY_LOW_POWER)
                else ->
                    viewModel.onPriorityChanged(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            }
        }
    }

    private fun setAccuracySeekBarListener() {
        accuracySeekBar.setOnSeekBarChangeListener(object : SeekBarProgressChangedListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                accuracyTextView.text = getString(R.string.accuracy, progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.apply {
                    // The same end-of-touch rule as the interval bars: one view model call per
                    // drag, carrying the final progress.
                    viewModel.onAccuracyProgressChanged(progress)
                }
            }
        })
    }

    private fun toggleAccuracyFilter() {
        // isChecked is passed straight through. The view model receives it both on user clicks and
        // when setObservers changes the state from code.
        toggleAccuracyFilter.setOnCheckedChangeListener { _, isChecked ->
            viewModel.onAccuracyFilterCheckedState(isChecked)
        }
    }

    private fun toggleDistanceFilter() {
        toggleDistanceFilter.setOnCheckedChangeListener { _, isChecked ->
            viewModel.onDistanceFilterCheckedState(isChecked)
        }
    }

    private fun setObservers() {
        // Observing with the activity as lifecycle owner stops delivery after destroy and replays
        // the latest state after recreation. Each emission rewrites every control, even ones that
        // did not change.
        viewModel.uiState.observe(this) {
            updateVehicle(it.vehiclePollingInterval)
            updateBicycle(it.bicyclePollingInterval)
            updateFoot(it.footPollingInterval)
            updateStill(it.stillPollingInterval)
            updateWalking(it.walkingPollingInterval)
            updateRunning(it.runningPollingInterval)
            updateDisplacement(it.minUpdateDistance)
            updatePriority(it.priorityOfLocationRequest)
            updateAccuracy(it.accuracyValue)

            // These assignments fire the toggle listeners when the value differs from the current
            // state, so the view model can receive back a value it just published.
            toggleAccuracyFilter.isChecked = it.isAccuracyFilterEnabled
            toggleDistanceFilter.isChecked = it.isDistanceFilterEnabled
        }
    }

    /**
     * The label is set here as well as through onProgressChanged. That keeps the text right when
     * progress is unchanged and no change callback fires.
     */
    private fun updateVehicle(poolingInterval: Int) {
        vehicleTextView.text = getString(R.string.in_vehicle, poolingInterval)
        // ProgressBar clamps this to the bar's range, so a state value above max shows as max
        // while the label shows the raw number.
        vehicleSeekBar.progress = poolingInterval
    }

    private fun updateBicycle(poolingInterval: Int) {
        bicycleTextView.text = getString(R.string.on_bicycle, poolingInterval)
        bicycleSeekBar.progress = poolingInterval
    }

    private fun updateFoot(poolingInterval: Int) {
        footTextView.text = getString(R.string.on_foot, poolingInterval)
        footSeekBar.progress = poolingInterval
    }

    private fun updateStill(poolingInterval: Int) {
        stillTextView.text = getString(R.string.still, poolingInterval)
        stillSeekBar.progress = poolingInterval
    }

    private fun updateWalking(poolingInterval: Int) {
        walkingTextView.text = getString(R.string.walking, poolingInterval)
        walkingSeekBar.progress = poolingInterval
    }

    private fun updateRunning(poolingInterval: Int) {
        runningTextView.text = getString(R.string.running, poolingInterval)
        runningSeekBar.progress = poolingInterval
    }

    /**
     * Reuses the poolingInterval parameter name, but the value is the minimum update distance from
     * uiState.
     */
    private fun updateDisplacement(poolingInterval: Int) {
        displacementTextView.text = getString(R.string.displacement, poolingInterval)
        displacementSeekBar.progress = poolingInterval
    }

    /**
     * Same pattern as the interval updaters: the label shows the raw value while the bar shows it
     * clamped to its range.
     */
    private fun updateAccuracy(value: Int) {
        accuracyTextView.text = getString(R.string.accuracy, value)
        accuracySeekBar.progress = value
    }

    /**
     * Checking a button inside the RadioGroup unchecks the others and triggers
     * setPriorityRadioGroupListener, which reports the matching priority to the view model.
     */
    private fun updatePriority(priority: Int) {
        when (priority) {
            LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY -> priorityBalanced.isChecked = true
            LocationRequest.PRIORITY_HIGH_ACCURACY -> priorityHighAccuracy.isChecked = true
            LocationRequest.PRIORITY_LOW_POWER -> priorityLowPower.isChecked = true
            else -> priorityHighAccuracy.isChecked = true
        }
    }

    companion object {
        /**
         * Builds the explicit intent, starts it with the given context, and returns the same
         * intent to the caller.
         */
        fun start(context: Context): Intent {
            return Intent(context, DebugMenuActivity::class.java).apply {
                context.startActivity(this)
            }
        }
    }
}
