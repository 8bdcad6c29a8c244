package com.gallevo.sdk.manager;

import com.gallevo.sdk.cdetectorlib.CEvent;
import com.gallevo.sdk.cdetectorlib.CTripProcessorCallbackIf;
import com.gallevo.sdk.cdetectorlib.CTripTrailPoint;
import com.gallevo.sdk.data.Event;
import com.gallevo.sdk.data.PartialTrip;
import com.gallevo.sdk.data.TripTrail;
import com.gallevo.sdk.internal.GallevoImpl2;
import com.gallevo.sdk.internal.Clock;
import com.gallevo.sdk.internal.DataStore;
import com.gallevo.sdk.internal.DetectionPolicy;
import com.gallevo.sdk.internal.InternalEventType;
import com.gallevo.sdk.internal.Strings;
import com.gallevo.sdk.internal.GallevoLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from the native trip processor and writes events, trail points and turn
 * counts for the active trip. setTripProcessor must be called before any callback arrives, since
 * every callback reads tripProcessor.
 */
class JTripProcessorCallback extends CTripProcessorCallbackIf {
    private final static String TAG = "JTripProcessorCallback";

    /**
     * Data store where detected events, trip trails and partial trips are written
     */
    private DataStore dataStore = null;

    /** The TripProcessor this callback belongs to */
    private TripProcessor tripProcessor;

    /** List of all accident-related events for the active trip*/
    private List<Event> accidentEvents = null;

    /** Timestamp when trip started */
    private long tripStartTimestamp = 0;

    /** last saved event-related data for each supported EventDetectorId.
     * Used to drop events already recorded for the active trip.
     * Map<DetectorId,timestamp>
     */
    private HashMap<String, Long> lastKnownTimestampForEventDetectors = null;

    /** last saved partial trip data. To avoid repeated trip table lookup
     *  op from database for every turn, use this cached part trip data
     */
    private PartialTrip partialTrip = null;

    /**
     * Highest Accident event timestamp seen in the active trip, or -1 when none; reset to -1 by
     * processTripEnd.
     */
    private long lastCollisionTimestamp = -1;


    private enum TurnDirection {
        LEFT,
        RIGHT
    }

    /**
     * Constructor for JTripProcessorCallback class
     *
     * @param dataStore The data store where detected events, accidents, etc.
     *                   have to be stored.
     *
     */
    JTripProcessorCallback(DataStore dataStore) {
        super();
        this.dataStore = dataStore;
    }

    void setTripProcessor(TripProcessor tripProcessor) {
        this.tripProcessor = tripProcessor;
    }

    private Event getEventFromCEvent(final CEvent eventC) {
        InternalEventType eventType = DetectionPolicy.toEventType(eventC.getType());
        String eventDetectorId = eventC.getDetectorId();
        // NearAccident events are always built with the enabled flag false; other events take the
        // flag from their detector's state.
        Event event = DetectionPolicy.fromCEvent(eventC,
                eventType != InternalEventType.NearAccident &&
                tripProcessor.isDetectorEnabled(eventDetectorId));

        return event;
    }

    private TripTrail getTripTrailFromCTripTrail(final CTripTrailPoint trailC) {
        TripTrail tripTrail = new TripTrail();
        tripTrail.latitude = trailC.getLatitude();
        tripTrail.longitude = trailC.getLongitude();
        tripTrail.course = trailC.getCourse();
        tripTrail.isSpeedLimitPoint = trailC.isSpeedLimitPoint();
        tripTrail.timestamp = trailC.getTimestamp();

        return tripTrail;
    }

    /**
     * Finds the count of left or right turn detected so far and
     * increments that count based on the provided TurnDirection parameter.
     * If not match found, then turn count is not incremented.
     * Saves the updated PartialTrip to DB. PartialTrip is also kept in
     * memory to avoid repeated lookups in the data store.
     *
     * @param turnDirection Left or Right turn
     */
    private void incrementLeftOrRightTurns(TurnDirection turnDirection) {
        if (tripProcessor.isReplayMode()) {
            GallevoLogger.debug(TAG, "incrementLeftOrRightTurns",
                    "Trip Processor in replay mode, Ignoring any detected Turn",
                    new Object[]{});
            return;
        }

        // do not save any event data if trip is not active
        if (!this.tripProcessor.isTripActive()) {
            maybeLogError("Left or Right turn detected without Trip start in TripProcessor");
            return;
        }

        // The cache only counts for the current trip: a partial trip stored under an earlier trip
        // start is reloaded from the data store by the new start timestamp.
        if (partialTrip == null || partialTrip.timestamp != tripStartTimestamp) {
            // current journey mismatch. refresh partialTrip object from DB
            partialTrip = dataStore.getDataPoint(PartialTrip.class, tripStartTimestamp);
        }

        // A lookup miss leaves partialTrip null, so the next turn tries the data store again.
        if (partialTrip == null) {
            maybeLogError("TripProcessor running without a partial trip in progress");
            return;
        }

        switch (turnDirection) {
            case LEFT:
                partialTrip.numLeftTurns++;
                break;
            case RIGHT:
                partialTrip.numRightTurns++;
                break;
            default:
                break;
        }

        // Each turn writes the whole partial trip back, so the stored counts match the in-memory
        // copy after every call.
        dataStore.save(partialTrip);
    }

    @Override
    public void leftTurnDetected(String detectorId) {
        if (this.tripProcessor.isDetectorEnabled(detectorId)) {
            incrementLeftOrRightTurns(TurnDirection.LEFT);
        }
    }

    @Override
    public void rightTurnDetected(String detectorId) {
        if (this.tripProcessor.isDetectorEnabled(detectorId)) {
            incrementLeftOrRightTurns(TurnDirection.RIGHT);
        }
    }

    /**
     *  Save the event in the collection of events saved for this trip,
     *  and writes to database.
     * @param event CEvent for a trip
     */
    @Override
    public void saveEvent(final CEvent event) {
        if (!tripProcessor.isTripActive()) {
            maybeLogError("Event callback without any active trip");
            return;
        }

        // The map is null when the trip started with no stored events, in which case nothing is
        // dropped. An event whose timestamp is at or before the latest stored end time for its
        // detector is dropped; for example, with a stored end of 5000, events at 5000 and 4999 are
        // ignored and one at 5001 is saved.
        if (this.lastKnownTimestampForEventDetectors != null) {
            String eventDetectorId = event.getDetectorId();
            Long lastSavedEventTimestamp =
                    this.lastKnownTimestampForEventDetectors.get(eventDetectorId);
            if (lastSavedEventTimestamp != null &&
                    lastSavedEventTimestamp.longValue() >= event.getTimestamp()) {
                // drop this event because it was already saved in db earlier
                // and we do not want duplicate events
                return;
            }
        }

        final Event e = getEventFromCEvent(event);
        GallevoLogger.debug(TAG, "saveEvent",
                Strings.startBuilder("Event callback from clib: ").append(e.toString()).toString(),
                new Object[]{});

        if (e.eventType == InternalEventType.Accident) {
            // max keeps the latest collision even if events arrive out of order.
            lastCollisionTimestamp = Math.max(lastCollisionTimestamp, e.timestamp);
        }

        // Accident and near-accident events go to the accident tracker instead of straight to the
        // data store; other events are written and flushed right away.
        if (e.eventType == InternalEventType.Accident ||
                e.eventType == InternalEventType.NearAccident) {
            // accidentEvents is created in processTripStart, so this needs a trip to have started
            // first; the isTripActive check above covers that.
            accidentEvents.add(e);
            Event eventWithAccidentId = appendAccidentIdToEvent(e);
            this.tripProcessor.saveEvent(eventWithAccidentId);
        } else {
            dataStore.save(e);
            dataStore.flush(true);
        }
    }

    /**
     * Add the computed accidentId to event data of accident
     * and near accident events
     */
    private Event appendAccidentIdToEvent(Event event) {
        try {
            // On a JSON error the event is returned unchanged, without an accidentId.
            JSONObject jsonObject = new JSONObject(event.data);
            jsonObject.put("accidentId", DetectionPolicy.buildAccidentId(event.timestamp,
                    GallevoImpl2.peekInstance().getDatabase().getDriverId()));
            return new Event.Builder(event).setData(jsonObject.toString()).build();
        } catch (JSONException e) {
            GallevoLogger.debug(
                    TAG,
                    "appendAccidentIdToEvent",
                    "Cannot add accidentId, error in event data json parsing",
                    new Object[]{}
            );
            return event;
        }
    }

    @Override
    public void saveTripTrailPoint(final CTripTrailPoint tripTrailPointC) {
        if (!tripProcessor.isTripActive()) {
            maybeLogError("Trip trail callback without any active trip");
            return;
        }
        final TripTrail trip = getTripTrailFromCTripTrail(tripTrailPointC);
        dataStore.save(trip);
    }

    @Override
    public void walkingDetected(long timestamp) {
        if (!tripProcessor.isTripActive()) {
            maybeLogError("Trip trail callback without any active trip");
            return;
        }
        tripProcessor.setWalking(true);
    }

    @Override
    public void walkingStopped(long timestamp) {
        if (!tripProcessor.isTripActive()) {
            maybeLogError("Trip trail callback without any active trip");
            return;
        }
        tripProcessor.setWalking(false);
    }

    /**
     * Rebuilds per-trip state from events already stored since tripStartTimestamp, so a resumed
     * trip keeps its accident list and does not save events again. Called before the processor
     * marks the trip active.
     */
    void processTripStart(long tripStartTimestamp) {
        this.tripStartTimestamp = tripStartTimestamp;
        accidentEvents = new ArrayList<>();
        List<Event> eventsList = this.dataStore.getEvents(tripStartTimestamp, Clock.currentTimeMillis(),
                false);
        GallevoLogger.debug(TAG, "processTripStart",
                Strings.startBuilder("No. of events found in db: ").append(eventsList.size()).toString(),
                new Object[]{});
        if (!eventsList.isEmpty()) {
            // Only created when stored events exist; otherwise it stays null, or keeps the value
            // from the previous trip if processTripEnd was not called.
            this.lastKnownTimestampForEventDetectors = new HashMap<>(4);
            for (Event event : eventsList) {
                // The dedup key uses the event's end time, while saveEvent compares against the
                // incoming event's start timestamp.
                long eventMaxTimestamp = event.timestampEnd;
                String eventDetectorId = event.eventDetectorId;
                if (event.eventType == InternalEventType.Accident) {
                    lastCollisionTimestamp = Math.max(lastCollisionTimestamp, event.timestamp);
                }
                if (event.eventType == InternalEventType.Accident ||
                        event.eventType == InternalEventType.NearAccident) {
                    this.accidentEvents.add(event);
                }
                Long timestamp = this.lastKnownTimestampForEventDetectors.get(eventDetectorId);
                this.lastKnownTimestampForEventDetectors.put(eventDetectorId,
                        timestamp != null ? Math.max(timestamp.longValue(), eventMaxTimestamp) :
                                eventMaxTimestamp);
            }
        }
    }

    /**
     * accidentEvents is kept after the trip ends, so getAccidentEvents still returns the last
     * trip's list.
     */
    void processTripEnd() {
        this.lastKnownTimestampForEventDetectors = null;
        this.partialTrip = null;
        this.lastCollisionTimestamp = -1;
    }

    public long getLastCollisionTimestamp() {
        return this.lastCollisionTimestamp;
    }

    public List<Event> getAccidentEvents() {
        return this.accidentEvents;
    }

    private void maybeLogError(final String errorMessage) {
        GallevoLogger.debug(TAG, "maybeLogError", errorMessage, new Object[]{});
    }
}
