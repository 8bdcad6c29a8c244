package com.google.android.libraries.places.api.net;

import android.text.SpannableString;
import android.text.style.CharacterStyle;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import stubhost.DeviceSettings;

/**
 * Stand-in for the Google Places client (not served): it searches the places the run gives the device
 * (stubhost.DeviceSettings, stubs/device.properties). A prediction is each place whose name and
 * address hold every word of the query; fetchPlace answers a predicted place's position. Only an API
 * key that a test accepts with {@link #acceptKey} is served; any other is refused as Places refuses
 * an invalid key (REQUEST_DENIED).
 */
public final class StandInPlacesClient implements PlacesClient {
    private static final int REQUEST_DENIED = 9011;
    private static final Set<String> acceptedKeys = ConcurrentHashMap.newKeySet();
    private final String apiKey;

    public StandInPlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    public static void acceptKey(String key) {
        acceptedKeys.add(key);
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        if (!acceptedKeys.contains(apiKey)) return denied();
        String[] words = request.getQuery().trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (!request.getQuery().isBlank()) {
            for (DeviceSettings.Place place : DeviceSettings.places()) {
                String text = (place.name + " " + place.address()).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words) all &= text.contains(word);
                if (all) predictions.add(prediction(place));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        if (!acceptedKeys.contains(apiKey)) return denied();
        for (DeviceSettings.Place place : DeviceSettings.places()) {
            if (place.id.equals(request.getPlaceId())) {
                LatLng at = new LatLng(place.latitude, place.longitude);
                return Tasks.forResult(new FetchPlaceResponse() {
                    @Override
                    public Place getPlace() {
                        return new Place() {
                            @Override
                            public LatLng getLatLng() {
                                return at;
                            }
                        };
                    }
                });
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "No place " + request.getPlaceId())));
    }

    private static AutocompletePrediction prediction(DeviceSettings.Place place) {
        return new AutocompletePrediction() {
            @Override
            public String getPlaceId() {
                return place.id;
            }

            @Override
            public SpannableString getFullText(CharacterStyle matchStyle) {
                return new SpannableString(place.name + ", " + place.address());
            }

            @Override
            public SpannableString getPrimaryText(CharacterStyle matchStyle) {
                return new SpannableString(place.name);
            }
        };
    }

    private static <T> Task<T> denied() {
        return Tasks.forException(new ApiException(new Status(REQUEST_DENIED, "The provided API key is invalid.")));
    }
}
