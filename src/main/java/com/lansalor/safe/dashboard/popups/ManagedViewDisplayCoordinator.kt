package com.lansalor.safe.dashboard.popups

import com.lansalor.logger.ArloLog
import com.lansalor.safe.R
import java.util.LinkedList
import kotlin.comparisons.compareBy
import kotlin.comparisons.thenBy
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * This class is responsible for managing the enqueueing, execution, and order of layered UI display requests
 */
object ManagedViewDisplayCoordinator {

    const val TAG = "DisplayRequest"

    private var currentRequest: DisplayRequest? = null

    private var postponedRequestId: String? = null

    private var displayQueue: LinkedList<DisplayRequest> = LinkedList()

    /**
     * No replay buffer, so a request emitted while nobody collects is lost; send() therefore drops
     * events when there are no subscribers.
     */
    private val internalDisplayRequests: MutableSharedFlow<DisplayRequest?> = MutableSharedFlow()

    val displayRequests: SharedFlow<DisplayRequest?> = internalDisplayRequests

    /**
     * Runs one emit launch at a time, in launch order, so requests reach collectors in the order
     * they were made.
     */
    private val emitDispatcher = Dispatchers.Default.limitedParallelism(1)

    @Synchronized
    fun postponeRequest(requestId: String, displayRequest: DisplayRequest): Boolean =
        displayQueue
            .firstOrNull { it.viewType.id == requestId }
            ?.let { currentRequest ->
                // Only a higher priority displayRequest can postpone the current one with lower priority
                if (displayRequest.priority > currentRequest.priority) {
                    // While this id is set, a dismiss for that request keeps it in the queue, so
                    // it reappears once the higher-priority request is dismissed.
                    postponedRequestId = requestId
                    // Also true when no queued request has requestId, so the caller treats an
                    // unknown id as postponable.
                    true
                } else {
                    // Request can't be postponed so it will be dismissed
                    false
                }
            }
            ?: true

    @Synchronized
    fun send(managedEvent: ManagedEvent) {
        val subscribersCount = internalDisplayRequests.subscriptionCount.value
        ArloLog.d(TAG, "Event $managedEvent was received by the Coordinator.")
        when {
            // Discarded before queueing, so nothing accumulates while no UI is collecting.
            subscribersCount == 0 -> {
                ArloLog.d(TAG, "Event discarded, no active subscribers.")
                return
            }

            managedEvent is ManagedEvent.ShowUiEvent -> {
                val displayRequest = managedEvent.mapShowUiEvent()
                ArloLog.d(TAG, "Event was mapped to display request: $displayRequest")
                display(displayRequest)
            }

            managedEvent is ManagedEvent.DismissUiEvent -> {
                val viewType = managedEvent.viewType
                ArloLog.d(TAG, "Dismiss Event received: $managedEvent")
                ArloLog.d(TAG, "Event was mapped to viewType: $viewType")

                // Queue is empty do not dismiss
                if (displayQueue.isEmpty())
                    // Nothing can match, and processQueue() is skipped, so no null is emitted
                    // here.
                    return

                ArloLog.d(TAG, "Current request: ${displayQueue.peek()}")
                val requestToBeDismissed =
                    displayQueue.firstOrNull { it.viewType.id == managedEvent.requestId }
                        ?: displayQueue
                            .take(2) // Look at 2 requests from the top of the queue for matching viewType
                            .firstOrNull { it.viewType.viewType == viewType }

                // Check if it's the same as postponedRequestId
                val justPostponed =
                    postponedRequestId.isNullOrBlank().not()
                            && requestToBeDismissed?.viewType?.id == postponedRequestId

                // Remove current request
                if (requestToBeDismissed != null) {
                    // Cleared even for a postponed request so the next processQueue() re-emits the
                    // top request instead of returning early on equality.
                    currentRequest = null
                }

                if (requestToBeDismissed != null && justPostponed.not()) {
                    // A request matched by viewType alone is removed even if its id differs from
                    // managedEvent.requestId.
                    displayQueue.remove(requestToBeDismissed)
                    ArloLog.d(TAG, "Request removed from the queue: $requestToBeDismissed")
                    processQueue()
                }
            }
        }
    }

    @Synchronized
    private fun display(display: DisplayRequest) {
        displayQueue.offer(display)
        processQueue()
    }

    @Synchronized
    fun clear() {
        currentRequest = null
        displayQueue.clear()
        emitDisplayRequest(null)
        // Replay is zero, so this only drops the (empty) replay cache; the emitted null is still
        // delivered to collectors.
        internalDisplayRequests.resetReplayCache()
    }

    @Synchronized
    private fun processQueue() {
        ArloLog.d(TAG, "Processing the queue...")
        if (displayQueue.isNotEmpty()) {
            // Organize the display queue.
            val distinctIds = mutableSetOf<String>()
            // Keeps the first request per viewType.id in queue order; later duplicates are
            // dropped, e.g. [a1, b, a2] becomes [a1, b].
            val distinctList =
                displayQueue.fold(emptyList<DisplayRequest>()) { acc, displayRequest ->
                    if (distinctIds.add(displayRequest.viewType.id)) {
                        acc + listOf(displayRequest)
                    } else {
                        acc
                    }
                }

            // Highest priority first, ties by oldest createdAt, e.g. (2,t5),(3,t9),(2,t1) gives
            // (3,t9),(2,t1),(2,t5).
            displayQueue = LinkedList(
                distinctList.sortedWith(
                    compareBy<DisplayRequest> {
                        it.priority
                    }.reversed().thenBy { it.createdAt }
                )
            )

            val request = displayQueue.peek()
            ArloLog.d(TAG, "top of the queue, request: $request")

            // Emit only if it differs from the current request
            if (request != currentRequest) {
                currentRequest = request
            } else {
                // Equality of the top request suppresses re-emitting the same popup after
                // unrelated queue changes.
                return
            }

            if (postponedRequestId != null && request?.viewType?.id == postponedRequestId) {
                // A postponed request that reaches the top again is no longer protected from
                // dismissal.
                postponedRequestId = null
            }

            emitDisplayRequest(request)
        } else {
            emitDisplayRequest(null)
        }
    }

    private fun emitDisplayRequest(request: DisplayRequest?) {
        // Launched so callers holding the lock never suspend; the launches run one at a time in
        // call order, so emits keep that order, and failures are only logged.
        GlobalScope.launch(
            emitDispatcher + CoroutineExceptionHandler { _, e ->
                ArloLog.w(TAG, "Failed to emit a display request!", e)
            }
        ) {
            internalDisplayRequests.emit(request)
        }
    }
}

// List required destinationIds for each type of ViewTypeData
private val destinationIdsAssociations: Map<KClass<out ViewTypeData>, List<Int>> = mapOf(
    ViewTypeData.SafetyContactsHintData::class to listOf(R.id.navPersonalSafety, R.id.navCarSafety),
    ViewTypeData.CrashDetectionInfoData::class to listOf(R.id.navCarSafety),
    ViewTypeData.CrashDetectionAllSetData::class to listOf(R.id.navCarSafety)
)

// Map ShowUiEvent to a relevant DisplayRequest
internal fun ManagedEvent.ShowUiEvent.mapShowUiEvent() =
    DisplayRequest(
        viewType = viewType,
        priority = viewType.priority,
        createdAt = createdAt,
        requiredDestinationIds = destinationIdsAssociations[viewType::class] ?: emptyList()
    )
