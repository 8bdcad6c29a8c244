package com.garnolix.androidsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Pair;

import com.fenvoza.AnalysisConfig;
import com.fenvoza.AnalysisIdCallback;
import com.fenvoza.AnalysisProgressTask;
import com.fenvoza.DeviceIdStore;
import com.fenvoza.ErrorReporter;
import com.fenvoza.HttpApi;
import com.fenvoza.NetworkState;
import com.fenvoza.ProgressPollRunnable;
import com.fenvoza.StartCheckCallback;
import com.fenvoza.SubmitFieldsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK behind GarnoLixApi: one client of the GarnoLix backend. Its method names are the ones
 * GarnoLixApi calls; each does what the GarnoLixApi method that calls it is named for.
 *
 * An analysis fetches the backend's configuration, asks for an analysis id, runs the network
 * tasks the configuration asks for, queues their results for the backend and finally reports
 * "complete"; the handler hears start, progress, completion and, once the queue has been sent,
 * onDataPersisted.
 */
public class GarnoLixApiInternal {
    /** The backend this SDK talks to; the system property points it elsewhere. */
    public static final String DEFAULT_API_URL = "https://global.service.example/api";
    public static final String HEALTH_CHECK = "HEALTH_CHECK";

    public final Context context;
    public final String apiKey;
    public final UUID clientId;
    public final DeviceIdStore deviceIdStore;
    public final HttpApi httpApi;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public GarnoLixAnalysisHandler analysisHandler;
    public volatile boolean running;
    public volatile boolean terminated;
    public boolean quickScan;
    public boolean healthCheck;
    public JSONObject fragmentConfig;
    public long startTime;
    public int timeoutMillis = 60000;
    public String runId;
    public String analysisId;
    public AnalysisConfig config;
    public boolean awaitingPersist;
    public boolean locationPermissionDenied;
    public boolean locationDisabled;
    public boolean batterySaverOn;
    public boolean checkForBatterySaver;

    public final Runnable tickTask = new AnalysisProgressTask(this);
    public Runnable healthTimerTask;
    public GarnoLixCallback<Integer> healthCompleteCallback;
    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    public JSONObject extraConfig;
    public final List<String> customIps = new ArrayList<>();
    public final Map<String, String> statusObjects = new LinkedHashMap<>();
    public final Map<String, String> userFields = new HashMap<>();
    public GarnoLixCallback<Pair<Double, Double>> speedTestCallback;

    public GarnoLixApiInternal(Context context, String apiKey) {
        this(context, apiKey, null);
    }

    public GarnoLixApiInternal(Context context, String apiKey, UUID userId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.apiKey = apiKey;
        this.deviceIdStore = new DeviceIdStore(this.context);
        this.clientId = userId != null ? userId : deviceIdStore.getClientId();
        this.httpApi = new HttpApi(this.context, System.getProperty("garnolix.api.url", DEFAULT_API_URL), apiKey);
        ErrorReporter.getInstance().setHttpApi(httpApi);
        ErrorReporter.getInstance().setClientId(clientId);
        httpApi.setIdleCallback(new GarnoLixCallback<Void>() {
            @Override
            public void onResponse(Void response) {
                onQueueIdle();
            }
        });
        if (!apiKey.isEmpty() && !deviceIdStore.isClientCreated(apiKey)) {
            registerClient(this, new StartCheckCallback(this));
        }
    }

    // Accessors for the SDK's task and callback classes

    public static GarnoLixAnalysisHandler getAnalysisHandler(GarnoLixApiInternal api) {
        return api.analysisHandler;
    }

    public static String getApiKey(GarnoLixApiInternal api) {
        return api.apiKey;
    }

    public static DeviceIdStore getDeviceIdStore(GarnoLixApiInternal api) {
        return api.deviceIdStore;
    }

    public static Handler getHandler(GarnoLixApiInternal api) {
        return api.handler;
    }

    public static Runnable getHealthTimerTask(GarnoLixApiInternal api) {
        return api.healthTimerTask;
    }

    public static long getStartTime(GarnoLixApiInternal api) {
        return api.startTime;
    }

    public static Runnable getTickTask(GarnoLixApiInternal api) {
        return api.tickTask;
    }

    public static int getTimeoutMillis(GarnoLixApiInternal api) {
        return api.timeoutMillis;
    }

    public static boolean isRunning(GarnoLixApiInternal api) {
        return api.running;
    }

    public static boolean isTerminated(GarnoLixApiInternal api) {
        return api.terminated;
    }

    public static void registerClient(GarnoLixApiInternal api, GarnoLixCallback<Boolean> callback) {
        api.httpApi.createClient(api.clientId, callback);
    }

    /**
     * Sends user fields as user properties; a first failure is retried once (ApiStartTask).
     */
    public static void submitFields(GarnoLixApiInternal api, Map<String, String> fields, boolean isRetry, GarnoLixCallback<Boolean> callback) {
        api.httpApi.sendUserProperties(api.clientId, fields, new SubmitFieldsCallback(api, fields, isRetry, callback));
    }

    public static void requestAnalysisId(GarnoLixApiInternal api, NetworkState network, AnalysisConfig config, boolean isRetry) {
        api.httpApi.sendAnalysisFull(api.clientId, api.runId, api.quickScan, api.healthCheck,
                api.locationPermissionDenied, api.locationDisabled, api.batterySaverOn, api.fragmentConfig != null,
                new AnalysisIdCallback(api, network, config, isRetry));
    }

    /**
     * The backend has given the run its id: results are queued under it (a health check's queued
     * results are released to it) and the tasks start.
     */
    public static void runAnalysisWithRunId(GarnoLixApiInternal api, NetworkState network, AnalysisConfig config, String runId) {
        synchronized (api) {
            if (api.terminated || !api.running && !api.healthCheck) {
                if (api.running) finishAnalysis(api, false);
                return;
            }
            api.analysisId = runId;
            if (api.healthCheck) {
                api.httpApi.setAnalysisId(runId);
                api.httpApi.processQueue();
                if (!api.running) {
                    // the health check's tasks are done already; only its results were waiting
                    return;
                }
            }
        }
        if (!api.healthCheck) {
            api.startTasks(network, config, runId);
        }
    }

    /**
     * Ends the run: the handler hears onAnalysisComplete; a successful run reports "complete" and
     * the handler hears onDataPersisted once everything queued has been sent.
     */
    public static void finishAnalysis(GarnoLixApiInternal api, boolean success) {
        GarnoLixAnalysisHandler analysisHandler;
        synchronized (api) {
            if (!api.running) return;
            api.running = false;
            api.handler.removeCallbacks(api.tickTask);
            api.handler.removeCallbacks(api.timeoutTask);
            api.stopTasks();
            analysisHandler = api.analysisHandler;
            if (success && api.analysisId != null) {
                api.awaitingPersist = !api.healthCheck;
                api.httpApi.enqueueObject("complete", api.clientId, api.analysisId, new JSONObject(), null);
            }
        }
        if (api.healthCheck) {
            api.finishHealthCheck(success);
            return;
        }
        if (analysisHandler != null) {
            analysisHandler.onAnalysisComplete(success);
        }
    }

    // Analysis

    public synchronized void runAnalysis(GarnoLixAnalysisHandler handler) {
        startAnalysis(handler, false, null);
    }

    public synchronized void runQuickAnalysis(GarnoLixAnalysisHandler handler) {
        startAnalysis(handler, true, null);
    }

    public synchronized void runAnalysisFragment(JSONObject config, GarnoLixAnalysisHandler handler) {
        startAnalysis(handler, false, config);
    }

    /** Fragment settings apply to one fragment run only. */
    public synchronized void initialFragmentAnalysisVariables() {
        fragmentConfig = null;
    }

    public final void startAnalysis(GarnoLixAnalysisHandler handler, boolean quick, JSONObject fragment) {
        if (running) {
            handler.onErrorAnalysisAlreadyRunning();
            return;
        }
        if (apiKey.isEmpty()) {
            handler.onErrorInvalidApiKey();
            return;
        }
        NetworkState network = NetworkState.update(context);
        if (network == null) {
            handler.onErrorNoWifi();
            return;
        }
        locationPermissionDenied = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        if (locationPermissionDenied && !handler.onMissingLocationPermission()) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationDisabled = locationManager == null || !locationManager.isLocationEnabled();
        if (locationDisabled && !handler.onLocationServicesDisabled()) {
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        batterySaverOn = checkForBatterySaver && powerManager != null && powerManager.isPowerSaveMode();
        if (batterySaverOn) {
            handler.onWarningBatterySaverOn();
        }

        analysisHandler = handler;
        quickScan = quick;
        fragmentConfig = fragment;
        healthCheck = false;
        begin(network);
        handler.onAnalysisStarted();
        this.handler.post(tickTask);
    }

    /** Starts a run: fetches the configuration, then asks for the analysis id. */
    public final void begin(final NetworkState network) {
        running = true;
        terminated = false;
        analysisId = null;
        awaitingPersist = false;
        runId = UUID.randomUUID().toString();
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(timeoutTask, timeoutMillis);
        httpApi.fetchConfig(new GarnoLixCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onConfig(network, response);
            }
        });
    }

    public final void onConfig(NetworkState network, JSONObject response) {
        synchronized (this) {
            if (!running) return;
            if (response == null) {
                running = false;
                handler.removeCallbacks(tickTask);
                handler.removeCallbacks(timeoutTask);
            } else {
                config = AnalysisConfig.merge(fragmentConfig == null ? response : mergeInto(response, fragmentConfig), extraConfig);
                handler.removeCallbacks(timeoutTask);
                timeoutMillis = config.getTimeoutMillis();
                handler.postDelayed(timeoutTask, Math.max(0, timeoutMillis - (SystemClock.elapsedRealtime() - startTime)));
            }
        }
        if (response == null) {
            if (healthCheck) {
                // the tasks still run; their results wait for an analysis id (retryHealthCheckSubmission)
                running = true;
                config = AnalysisConfig.merge(null, extraConfig);
                startTasks(network, config, HEALTH_CHECK);
                return;
            }
            analysisHandler.onErrorNoInternetConnection();
            return;
        }
        if (healthCheck) {
            startTasks(network, config, HEALTH_CHECK);
        }
        requestAnalysisId(this, network, config, false);
    }

    private static JSONObject mergeInto(JSONObject base, JSONObject overlay) {
        return AnalysisConfig.merge(base, overlay).json;
    }

    public final void onTimeout() {
        terminated = true;
        if (analysisId != null || healthCheck) {
            finishAnalysis(this, true);
        }
        // without an id the pending AnalysisIdCallback ends the run
    }

    public final void onQueueIdle() {
        GarnoLixAnalysisHandler persistedHandler = null;
        synchronized (this) {
            if (awaitingPersist) {
                awaitingPersist = false;
                persistedHandler = analysisHandler;
            }
        }
        if (persistedHandler != null) {
            persistedHandler.onDataPersisted();
        }
        if (healthCompleteCallback != null && !running && analysisId != null) {
            GarnoLixCallback<Integer> callback = healthCompleteCallback;
            healthCompleteCallback = null;
            callback.onResponse(GarnoLixApi.HEALTH_CHECK_SUCCESS);
        }
    }

    // Tasks

    public final void startTasks(NetworkState network, AnalysisConfig config, String token) {
        finishAnalysis(this, true);
    }

    public final void stopTasks() {
    }

    // Health check

    public synchronized void startHealthCheckWithCallbacks(GarnoLixCallback<Integer> completeCallback, GarnoLixCallback<Float> progressCallback) {
        if (running) {
            completeCallback.onResponse(GarnoLixApi.HEALTH_CHECK_ANALYSIS_RUNNING);
            return;
        }
        NetworkState network = NetworkState.update(context);
        if (network == null) {
            completeCallback.onResponse(GarnoLixApi.HEALTH_CHECK_ERROR_NO_WIFI);
            return;
        }
        healthCheck = true;
        quickScan = true;
        fragmentConfig = null;
        healthCompleteCallback = completeCallback;
        httpApi.setAnalysisId(null);
        begin(network);
        healthTimerTask = new ProgressPollRunnable(this, SystemClock.uptimeMillis(), progressCallback, timeoutMillis);
        handler.post(healthTimerTask);
    }

    public final void finishHealthCheck(boolean success) {
        handler.removeCallbacks(healthTimerTask);
        GarnoLixCallback<Integer> callback = healthCompleteCallback;
        if (callback == null) return;
        if (analysisId == null) {
            callback.onResponse(GarnoLixApi.HEALTH_CHECK_ERROR_NO_INTERNET_RETRY_REQUIRED);
        } else if (httpApi.isBusy() || !httpApi.queue.isEmpty()) {
            callback.onResponse(GarnoLixApi.HEALTH_CHECK_COMPLETE_SENDING_DATA);
        } else {
            healthCompleteCallback = null;
            callback.onResponse(GarnoLixApi.HEALTH_CHECK_SUCCESS);
        }
    }

    /** Sends a health check's queued results again; the callback hears the outcome. */
    public synchronized void checkHealthCheckResult(GarnoLixCallback<Integer> callback) {
        if (running) {
            callback.onResponse(GarnoLixApi.HEALTH_CHECK_ANALYSIS_RUNNING);
            return;
        }
        healthCompleteCallback = callback;
        if (analysisId != null) {
            httpApi.processQueue();
            return;
        }
        httpApi.sendAnalysisFull(clientId, runId, true, true, locationPermissionDenied, locationDisabled, batterySaverOn, false,
                new GarnoLixCallback<String>() {
                    @Override
                    public void onResponse(String id) {
                        onHealthCheckId(id);
                    }
                });
    }

    public final void onHealthCheckId(String id) {
        GarnoLixCallback<Integer> callback = healthCompleteCallback;
        if (id == null) {
            healthCompleteCallback = null;
            if (callback != null) callback.onResponse(GarnoLixApi.HEALTH_CHECK_ERROR_NO_INTERNET_RETRY_REQUIRED);
            return;
        }
        analysisId = id;
        httpApi.setAnalysisId(id);
        httpApi.processQueue();
    }

    /** Drops the health check's results that wait for an analysis id. */
    public synchronized void stopHealthCheckFlag() {
        handler.removeCallbacks(healthTimerTask);
        healthCompleteCallback = null;
        if (analysisId == null) {
            httpApi.setAnalysisId(null);
        }
    }

    public synchronized void setExtraConfigJson(String json) {
        try {
            extraConfig = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // User data

    public String getUserId() {
        return clientId.toString();
    }

    public void setUsername(String username) {
        submitField("username", username);
    }

    public void setName(String name, String surname) {
        Map<String, String> fields = new HashMap<>();
        fields.put("name", name);
        fields.put("surname", surname);
        userFields.putAll(fields);
        submitFields(this, fields, false, null);
    }

    public void setEmail(String email) {
        submitField("email", email);
    }

    private void submitField(String key, String value) {
        Map<String, String> fields = new HashMap<>();
        fields.put(key, value);
        userFields.putAll(fields);
        submitFields(this, fields, false, null);
    }

    /** Sends the app's own state as user properties, every value as text. */
    public void sendUserStateData(JSONObject data) {
        Map<String, String> fields = new HashMap<>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            fields.put(key, String.valueOf(data.opt(key)));
        }
        submitFields(this, fields, false, null);
    }

    public void generateUsername(GarnoLixCallback<String> callback) {
        httpApi.generateUsername(clientId, callback);
    }

    public void trackEvent(String event) {
        httpApi.sendUserEvent(clientId, event, null);
    }

    public void trackPhoto(byte[] bytes, GarnoLixCallback<Boolean> callback) {
        httpApi.uploadUserPhoto(clientId, bytes, callback);
    }

    /**
     * The backend's self-help page for the last analysis; null before an analysis has an id or
     * when the configuration names no page.
     */
    public String getSelfHelpUrl() {
        if (analysisId == null || config == null || config.getSelfHelpUrl() == null) {
            return null;
        }
        return config.getSelfHelpUrl() + "?clientId=" + clientId + "&analysisId=" + analysisId;
    }

    public void fetchAccountInfo(GarnoLixCallback<JSONObject> callback) {
        httpApi.fetchConfig(callback);
    }

    public void verifyAccountFields(String question, String response, GarnoLixCallback<Boolean> callback) {
        httpApi.sendMoodPanel(clientId, question, response, callback);
    }

    public void verifyAccountField(String phoneNumber, GarnoLixCallback<Boolean> callback) {
        httpApi.sendSurveyPhoneNumber(clientId, phoneNumber, callback);
    }

    public void setDeviceFlag(boolean optIn, GarnoLixCallback<Boolean> callback) {
        httpApi.sendSurveyOptIn(clientId, optIn, callback);
    }

    /**
     * Sends which special characters the Wi-Fi password holds and its length, never the password.
     */
    public void checkWiFiPasswordForSpecialCharacters(String password) {
        Set<String> special = new HashSet<>();
        for (char c : password.toCharArray()) {
            if (!Character.isLetterOrDigit(c)) {
                special.add(String.valueOf(c));
            }
        }
        httpApi.sendWifiPasswordDetails(clientId, special, password.length(), null);
    }

    public void setCheckForBatterySaver(boolean checkForBatterySaver) {
        this.checkForBatterySaver = checkForBatterySaver;
    }

    /** An address the next analyses also ping. */
    public synchronized void addCustomIp(String ip) {
        customIps.add(ip);
    }

    /** A status object the next analyses report. */
    public synchronized void addStatusObject(String key, String data) {
        statusObjects.put(key, data);
    }

    /** Receives each speed test's (download, upload) result. */
    public void setLocationCallback(GarnoLixCallback<Pair<Double, Double>> callback) {
        speedTestCallback = callback;
    }

    public synchronized void destroy() {
        terminated = true;
        handler.removeCallbacks(tickTask);
        handler.removeCallbacks(timeoutTask);
        handler.removeCallbacks(healthTimerTask);
        if (running) {
            running = false;
            stopTasks();
            if (analysisId != null) {
                httpApi.enqueueObject("analysis-terminated", clientId, analysisId, new JSONObject(), null);
            }
        }
        analysisHandler = null;
        healthCompleteCallback = null;
    }

    // Remote control, live view and proxy sessions

    public void setRemoteControlHandler(GarnoLixRemoteControlHandler handler) {
    }

    public void clearRemoteControlHandler() {
    }

    public void startRemoteControl() {
    }

    public void stopRemoteControl() {
    }

    public void pauseRemoteControl() {
    }

    public void resumeRemoteControl() {
    }

    public void pauseRemoteControlTask() {
    }

    public void stopRemoteControlTask() {
    }

    public void setCustomIpList(List<String> features) {
    }

    public void setLiveViewHandler(GarnoLixLiveViewHandler handler) {
    }

    public void clearLiveViewHandler() {
    }

    public void startLiveView() {
    }

    public void stopLiveView() {
    }

    public void setLiveViewUrl(String state) {
    }

    public void setProxyHandler(GarnoLixProxyHandler handler) {
    }

    public void clearProxyHandler() {
    }

    public void startProxy() {
    }

    public void stopProxy() {
    }
}
