package app.speedtest;

import java.util.HashSet;
import java.util.Set;

/**
 * Base for one measurement stage; state moves 1 to 2 to 3 and listeners hear of progress and of
 * the final result.
 */
public abstract class SpeedTestStage {

    /**
     * Progress callback.
     */
    public interface ProgressListener {
        void onProgress(SpeedTestStage stage, float progress, double estimate);
    }

    /**
     * State completion callback.
     */
    public interface StateListener {
        void onComplete(SpeedTestStage stage, double result);
    }

    // State: 1 = not started, 2 = running, 3 = finished
    public int state = 1;
    public String host;
    public final Set<ProgressListener> progressListeners = new HashSet<>();
    public final Set<StateListener> stateListeners = new HashSet<>();

    /**
     * Setting 2 again while already running is not ignored, so repeated setState(2) calls act as
     * progress ticks for listeners.
     */
    public void setState(int state) {
        // Only update state if it has changed or we are running
        if( state != this.state || state == 2 ) {
            this.state = state;

            if( this.state == 2 ) {
                notifyListeners();
            }

            // Report the final result once the stage has finished
            if( this.state == 3 ) {
                // The result is read once and every state listener gets the same value, even if
                // getSpeed would change between calls.
                double speed = getSpeed();
                for (StateListener state_listener : this.stateListeners)
                    state_listener.onComplete(this, speed);
            }
        }
    }

    public SpeedTestStage(String host) {
        this.host = host;
    }

    /**
     * Progress of the test in the range [0..1]
     * @return progress
     */
    public abstract float getProgress();

    /**
     * Estimate of the current measurement
     * @return speed estimate
     */
    public abstract double getSpeed();

    /**
     * Progress and estimate are sampled once before the loop so all listeners see one consistent
     * pair.
     */
    public void notifyListeners() {
        float progress = getProgress();
        double estimate = getSpeed();
        for( ProgressListener l : this.progressListeners ) {
            l.onProgress(this, progress, estimate);
        }
    }
}
