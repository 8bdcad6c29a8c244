package com.fenvoza;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Base64;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulates Api communication with the backend server.
 */
public class HttpApi {

    // Server URLs and key
    public final String baseUrl;
    public final String browserApiUrl;
    public final String apiKey;

    // Stored fields
    public Context context;
    public String analysisId = null;
    public RequestQueue requestQueue;

    class QueuedRequest {

        public final String requestName;
        public final UUID clientId;
        public String analysisId;
        public final JSONObject jsonBody;
        public final JSONArray arrayBody;
        public final GarnoLixCallback<JSONObject> callback;

        public QueuedRequest(String requestName, UUID clientId, String analysisId, JSONObject jsonBody, JSONArray arrayBody, GarnoLixCallback<JSONObject> callback) {
            this.requestName = requestName;
            this.clientId = clientId;
            this.analysisId = analysisId;
            this.jsonBody = jsonBody;
            this.arrayBody = arrayBody;
            this.callback = callback;
        }
    }

    public LinkedList<QueuedRequest> queue = new LinkedList<>();
    public boolean busy = false;
    public int batchSize = 1;

    /**
     * Create a new web API client instance.
     *
     * @param context the current application context
     * @param apiUrl  the base URL for the API
     */
    public HttpApi(Context context, String apiUrl, String apiKey) {
        this.context = context;
        this.baseUrl = apiUrl;
        this.apiKey = apiKey;
        this.browserApiUrl = apiUrl.replace("/api", "/browser-api").replace("global", "resolve");
        this.requestQueue = RequestQueueFactory.getRequestQueue(context);
    }

    public static String getApiKey(HttpApi client) {
        return client.apiKey;
    }

    public static String getLocaleTag(HttpApi client) {
        return client.buildLocaleTag();
    }

    public static Context getContext(HttpApi client) {
        return client.context;
    }

    public static void runQueue(HttpApi client) {
        client.processQueue();
    }

    /**
     * Cancel Any Pending Requests
     */
    public void cancelPending() {
        // Only the most recent server-list request is tracked and cancelled.
        StringRequest spawningRequest = this.spawningRequest;
        if (spawningRequest != null) {
            spawningRequest.cancel();
        }
    }

    /**
     * Loads the runtime configuration.
     *
     * @param callback The callback that receives the result.
     */
    public void fetchConfig(GarnoLixCallback<JSONObject> callback) {
        String url = baseUrl + "/config";
        Request<String> requester = new ConfigRequest(this, Request.Method.GET, url, new ConfigResponseListener(this, url, callback), new ConfigErrorListener(this, callback));
        // One attempt with a 10000 ms timeout and no retries.
        requester.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0F));
        requestQueue.add(requester);
    }

    //Bulk Analysis Request Methods

    public synchronized void setAnalysisId(String analysisId) {

        this.analysisId = analysisId;

        // Clearing the id drops pending requests that had no id or were waiting for a health-check
        // id; processQueue later discards entries whose id is null.
        if (analysisId == null) {

            //Mark all queued requests without an analysis id or waiting for a health check id as dropped
            for (QueuedRequest request : queue) {

                // Requests already tagged with a concrete analysis id keep it.
                if (request.analysisId == null || request.analysisId.equals("HEALTH_CHECK")) {
                    request.analysisId = null;
                }
            }
        }
    }

    public synchronized void enqueueArray(String requestName, UUID clientId, String analysisId, JSONArray jsonArray, GarnoLixCallback<JSONObject> callback) {

        QueuedRequest request = new QueuedRequest(requestName, clientId, analysisId, null, jsonArray, callback);
        queue.addLast(request);
        processQueue();
    }

    public synchronized void enqueueObject(String requestName, UUID clientId, String analysisId, JSONObject jsonObject, GarnoLixCallback<JSONObject> callback) {

        QueuedRequest request = new QueuedRequest(requestName, clientId, analysisId, jsonObject, null, callback);
        queue.addLast(request);
        processQueue();
    }

    /**
     * busy stays true from dispatch until the bulk listeners reset it, so only one bulk request is
     * in flight.
     */
    public final synchronized void processQueue() {

        //Already busy with a request
        if (busy) return;

        if (queue.size() == 0) {

            // The idle callback fires on every call that finds the queue empty.
            if (idleCallback != null)
                idleCallback.onResponse(null);

            return;
        }

        busy = true;
        List<QueuedRequest> bulkedRequests = new ArrayList<>();
        String bulkAnalysisId = queue.peekFirst().analysisId;

        // Only the head entry decides whether the health-check wait applies.
        if ("HEALTH_CHECK".equals(bulkAnalysisId)) {

            if (analysisId == null) {

                //HEALTH_CHECK requests cannot be sent until the analysis id is known
                Logger.log("HttpApi", "goAnalysisRequest - waiting for Analysis Id...");

                //Check again for Analysis Id in 1000ms; nothing is in flight meanwhile
                busy = false;
                GarnoLixCallback.getHandler().postDelayed(new ProcessQueueTask(this), 1000L);
                return;
            }

            //Assign the known analysis id to all queued requests

            for (QueuedRequest request : queue) {
                // Every queued entry gets the id, including entries dropped earlier, so nulled
                // ones are sent again.
                request.analysisId = analysisId;
            }
        }

        //Dequeue up to batchSize requests with the same analysis id, dropping those without one
        while (true) {

            // Entries with a null id are removed and never sent or answered.
            QueuedRequest request = queue.removeFirst();

            if (request.analysisId != null) {

                bulkedRequests.add(request);
                bulkAnalysisId = request.analysisId;
            }

            // With batchSize 1 each bulk request carries a single entry.
            if (bulkedRequests.size() >= batchSize)
                break;

            if (queue.size() > 0) {

                // A batch holds only consecutive entries sharing one analysis id; the next
                // differing id starts a new batch.
                if (!Objects.equals(bulkAnalysisId, queue.peekFirst().analysisId))
                    break;

            } else break;
        }

        if (bulkedRequests.size() > 0) {

            sendBulk(bulkedRequests);

        } else {

            // Everything dequeued was dropped, so the rest of the queue is processed at once.
            busy = false;
            processQueue();
        }
    }

    /**
     * Sends the given requests to the bulk analysis endpoint.
     *
     * @param bulkedRequests the requests to send
     */
    public final synchronized void sendBulk(final List<QueuedRequest> bulkedRequests) {

        String url = baseUrl + "/analysis/handle-bulk";

        Handler handler = GarnoLixCallback.getHandler();

        Request<String> bulkRequest = new BulkRequest(this, Request.Method.PUT, url,
                new BulkResponseListener(this, bulkedRequests, handler),
                new BulkErrorListener(this, handler, bulkedRequests), bulkedRequests);

        // One attempt with a 20000 ms timeout.
        bulkRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        requestQueue.add(bulkRequest);
    }

    //Called when processing finds the queue empty
    public GarnoLixCallback<Void> idleCallback;

    public void setIdleCallback(GarnoLixCallback<Void> idleCallback) {
        this.idleCallback = idleCallback;
    }

    public boolean isBusy() {
        return busy;
    }

    public void generateUsername(final UUID clientId, GarnoLixCallback<String> callback) {

        Handler handler = GarnoLixCallback.getHandler();
        // The client id goes unencoded into the query string.
        String url = baseUrl + "/generate-username?clientId=" + clientId.toString();

        ConfigRequest request = new ConfigRequest(this, Request.Method.GET, url, new UsernameResponseListener(this, callback, handler), new UsernameErrorListener(this, callback, handler));

        requestQueue.add(request);
    }

    /**
     * Sends the phone number for the survey.
     *
     * @param clientId    the UUID for this client
     * @param phoneNumber the phone number to send the survey to
     * @param callback    containing the success of this request
     */
    public void sendSurveyPhoneNumber(UUID clientId, String phoneNumber, GarnoLixCallback<Boolean> callback) {

        String url = browserApiUrl + "/feedback/surveyPhoneNumber";

        try {
            JSONObject obj = new JSONObject();
            obj.put("clientId", clientId.toString());
            obj.put("toPhoneNumber", phoneNumber);

            ApiKeyRequest request = new ApiKeyRequest(this, Request.Method.POST, url, obj, new JsonSuccessListener(this, callback), new FailureHandler(this, callback));
            requestQueue.add(request);
        } catch (JSONException e) {
            // Errors building the JSON body report false without sending.
            if (callback != null) callback.onResponse(false);
        }
    }

    /**
     * Sends the mood selected on a screen.
     *
     * @param feelingPercentage the mood value
     * @param callback          containing the success of this request
     */
    public void sendMoodPanel(UUID clientId, String screenId, String feelingPercentage, GarnoLixCallback<Boolean> callback) {

        String url = browserApiUrl + "/feedback/moodPanel";

        try {
            JSONObject obj = new JSONObject();
            obj.put("clientId", clientId.toString());
            obj.put("mood", feelingPercentage);
            obj.put("screenId", screenId);

            ApiKeyRequest request = new ApiKeyRequest(this, Request.Method.POST, url, obj, new JsonSuccessListener(this, callback), new FailureHandler(this, callback));
            requestQueue.add(request);

        } catch (JSONException e) {
            if (callback != null) callback.onResponse(false);
        }
    }

    /**
     * Sends an analysis request to the server, with checkRouter set to false.
     */
    public void sendAnalysis(UUID clientId, String triggerId, boolean isLocationPermissionOff, boolean isLocationServiceOff, boolean isBatterySaverOn, boolean hasFragments, boolean getDetails, GarnoLixCallback<String> callback) {
        sendAnalysisRequest(clientId, triggerId, isLocationPermissionOff, isLocationServiceOff, isBatterySaverOn, hasFragments, getDetails, false, callback);
    }

    public void sendAnalysisFull(UUID clientId, String triggerId, boolean isLocationPermissionOff, boolean isLocationServiceOff, boolean isBatterySaverOn, boolean hasFragments, boolean getDetails, boolean checkRouter, GarnoLixCallback<String> callback) {
        sendAnalysisRequest(clientId, triggerId, isLocationPermissionOff, isLocationServiceOff, isBatterySaverOn, hasFragments, getDetails, checkRouter, callback);
    }

    //User Properties Request Methods
    public void sendUserProperties(final UUID clientId, Map<String, String> userPropertyMap, GarnoLixCallback<Boolean> callback) {

        try {
            String url = baseUrl + "/user-property";

            JSONObject bodyObj = new JSONObject();
            bodyObj.put("clientId", clientId.toString());
            bodyObj.put("obj", new JSONObject(userPropertyMap));

            ApiKeyRequest request = new ApiKeyRequest(this, Request.Method.PUT, url, bodyObj, new JsonSuccessListener(this, callback), new FailureCallbackAdapter(this, callback));
            requestQueue.add(request);

        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike other methods, callback is not null-checked here.
            callback.onResponse(false);
        }
    }

    /**
     * ******************************************************************
     * Network Info Methods
     * ******************************************************************
     */
    public void sendWifiPasswordDetails(UUID clientId, Set<String> specialCharacterSet, int length, GarnoLixCallback<Boolean> callback) {

        try {
            String url = baseUrl + "/wifi-password-details";

            // Convert the special characters to JSONArray
            JSONArray passwordSpecialCharactersJSONArray = new JSONArray();
            // The set's iteration order decides the array order.
            for (String s : specialCharacterSet) {
                passwordSpecialCharactersJSONArray.put(s);
            }

            // Package the obj object
            JSONObject obj = new JSONObject();
            obj.put("wifiPasswordSpecialCharacters", passwordSpecialCharactersJSONArray);
            obj.put("wifiPasswordLength", length);

            // Package full API request
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("clientId", clientId.toString());
            bodyObj.put("obj", obj);

            // Send the request
            ApiKeyRequest requester = new ApiKeyRequest(this, Request.Method.PUT, url, bodyObj, new JsonSuccessListener(this, callback), new FailureHandler(this, callback));
            requestQueue.add(requester);

        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null)
                callback.onResponse(false);
        }

    }

    //Survey

    public void sendSurveyOptIn(UUID clientId, boolean optedInStatus, GarnoLixCallback<Boolean> callback) {

        String url = browserApiUrl + "/feedback/surveyOptIn";

        try {
            JSONObject obj = new JSONObject();
            obj.put("clientId", clientId.toString());
            obj.put("optIn", optedInStatus);

            ApiKeyRequest request = new ApiKeyRequest(this, Request.Method.POST, url, obj, new JsonSuccessListener(this, callback), new FailureHandler(this, callback));
            requestQueue.add(request);

        } catch (JSONException e) {

            if (callback != null) callback.onResponse(false);
        }
    }

    /**
     * Reports an exception that happened on the client.
     *
     * @param clientId  the client uuid
     * @param isHandled whether the exception was handled
     * @param e         the exception details
     */
    public void trackException(UUID clientId, boolean isHandled, String e) {
        String url = baseUrl + "/track-client-exception";

        ExceptionReportRequest request = new ExceptionReportRequest(this, Request.Method.POST, url, new ExceptionReportResponseListener(this), new IgnoringErrorListener(this), clientId, e, isHandled);
        requestQueue.add(request);
    }

    /**
     * Upload a photo image to the backend server.
     *
     * @param clientId the client id.
     * @param image    the image data that should be uploaded.
     * @param callback The callback that receives the success of this request.
     */
    public void uploadUserPhoto(UUID clientId, byte[] image, GarnoLixCallback<Boolean> callback) {
        String url = baseUrl + "/user-photo";
        try {
            JSONObject obj = new JSONObject();
            obj.put("clientId", clientId.toString());
            // Base64.DEFAULT inserts line breaks in long output.
            obj.put("base64", Base64.encodeToString(image, Base64.DEFAULT));

            Request<JSONObject> request = new ApiKeyRequest(this, Request.Method.POST, url, obj, new JsonSuccessListener(this, callback), new FailureHandler(this, callback));
            // One attempt with a 15000 ms timeout, suited to a large body.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0F));
            requestQueue.add(request);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onResponse(false);
            }
        }
    }

    /**
     * Builds a language-country tag from the preferred locales. If the first
     * preferred locale has no country, the second one is used, or the
     * device locale if there is none.
     *
     * @return the tag, or null if the support classes are missing
     */
    public final String buildLocaleTag() {
        try {
            // Figure out which locale to use
            Locale deviceLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
            LocaleListCompat tongues = LocaleListCompat.getAdjustedDefault();
            Locale locale = tongues.get(0);

            // A preferred locale without a country falls back, e.g. "en" with "en-CA" second gives
            // "en-CA".
            if (locale.getCountry().isEmpty()) {
                // fall back to the second preferred locale or the device locale
                locale = (tongues.size() > 1) ? tongues.get(1) : deviceLocale;
            }

            // The country may still be empty, giving e.g. "en-".
            return locale.getLanguage() + "-" + locale.getCountry();
        } catch (NoClassDefFoundError e) {
            // Returns null when the androidx classes are absent at runtime.
            return null;
        }
    }

    public StringRequest spawningRequest;

    public void fetchServerList(GarnoLixCallback<List<ServerInfo>> callback) {

        final String url = baseUrl + "/server-list";

        ConfigRequest request = new ConfigRequest(this, Request.Method.GET, url, new ServerListResponseListener(this, url, callback), new ServerListErrorHandler(this, callback));
        // Kept so cancelPending can cancel this request.
        spawningRequest = request;
        requestQueue.add(request);
    }

    /**
     * Registers the client id with the server.
     *
     * @param clientId the client id
     * @param callback containing the success of this request
     */
    public void createClient(final UUID clientId, final GarnoLixCallback<Boolean> callback) {
        String url = baseUrl + "/create-client";
        try {
            JSONObject obj = new JSONObject();
            obj.put("clientId", clientId.toString());

            ApiKeyRequest request = new ApiKeyRequest(this, Request.Method.POST, url, obj,
                    new SuccessResponseHandler(this, callback), new FailureHandler(this, callback));

            requestQueue.add(request);

        } catch (JSONException e) {
            if (callback != null) callback.onResponse(false);
        }
    }

    public void sendUserEvent(UUID clientId, String eventName, GarnoLixCallback<Boolean> callback) {

        final String url = baseUrl + "/user-event";

        try {
            JSONObject obj = new JSONObject();
            obj.put("clientId", clientId.toString());
            obj.put("eventName", eventName);

            ApiKeyRequest request = new ApiKeyRequest(this, Request.Method.POST, url, obj, new JsonSuccessListener(this, callback), new FailureHandler(this, callback));
            requestQueue.add(request);
        } catch (JSONException e) {
            if (callback != null) callback.onResponse(false);
        }
    }

    public void sendAnalysisRequest(UUID clientId, String triggerId, boolean isLocationPermissionOff, boolean isLocationServiceOff, boolean isBatterySaverOn, boolean hasFragments, boolean getDetails, boolean checkRouter, GarnoLixCallback<String> callback) {

        String clientAppVersion = null;

        try {
            // On lookup failure the version stays null and the request is still sent.
            clientAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final String url = baseUrl + "/analysis";

        ClientInfoRequest request = new ClientInfoRequest(this, Request.Method.POST, url, new AnalysisIdResponse(this, url, callback),
                new AnalysisIdErrorHandler(this, callback),
                clientAppVersion, triggerId, isLocationPermissionOff, isLocationServiceOff,
                isBatterySaverOn, hasFragments, getDetails, checkRouter, clientId);

        requestQueue.add(request);
    }
}
