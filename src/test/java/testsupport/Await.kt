package testsupport

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.function.BooleanSupplier

/** Waiting for work done on other threads, from Kotlin and Java tests. */
object Await {
    /**
     * Runs the main looper, moving its clock on by [clockStep] each round, until the condition holds;
     * fails after [timeoutMs].
     */
    @JvmStatic
    @JvmOverloads
    fun until(what: String, timeoutMs: Long = 20_000, clockStep: Duration = Duration.ZERO, condition: BooleanSupplier) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition.asBoolean) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // The main looper is paused, so a delayed post runs only once its clock passes that
            // post; with ZERO only what is already due runs.
            shadowOf(Looper.getMainLooper()).idleFor(clockStep)
            Thread.sleep(20)
        }
        // Runs what the work posted just before the condition held.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
