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
import com.fenvoza.AnalysisTask;
import com.fenvoza.ApiClient;
import com.fenvoza.ArpHostnameQueryTask;
import com.fenvoza.ArpTask;
import com.fenvoza.BroadcastDiscoveryTask;
import com.fenvoza.ConnectivityChecker;
import com.fenvoza.DeviceIdStore;
import com.fenvoza.DnsQueryTask;
import com.fenvoza.DynamicPingTargetTask;
import com.fenvoza.ErrorReporter;
import com.fenvoza.HnapInformationTask;
import com.fenvoza.HttpApi;
import com.fenvoza.LiveViewClient;
import com.fenvoza.LocalServicesTask;
import com.fenvoza.LocationDetails;
import com.fenvoza.LoggedTask;
import com.fenvoza.MtrTask;
import com.fenvoza.NetworkState;
import com.fenvoza.NsdDiscoveryTask;
import com.fenvoza.ProgressPollRunnable;
import com.fenvoza.ProxyClient;
import com.fenvoza.RemoteControlClient;
import com.fenvoza.RouterHttpTask;
import com.fenvoza.SpeedTestTask;
import com.fenvoza.SsdpQuery;
import com.fenvoza.SsdpScanner;
import com.fenvoza.StartCheckCallback;
import com.fenvoza.SubmitFieldsCallback;
import com.fenvoza.SubnetScanner;
import com.fenvoza.SyncManager;
import com.fenvoza.TaskOwner;
import com.fenvoza.TaskQueue;
import com.fenvoza.TcpPingTask;
import com.fenvoza.TcpPortCheckTask;
import com.fenvoza.UdpPortCheckTask;
import com.fenvoza.UpnpUtils;
import com.fenvoza.WanSoapTask;
import com.fenvoza.WifiInformationTask;

import com.garnolix.androidsdk.helpers.NsdWrapper;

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
    /** The backend this SDK talks to. */
    public static final String DEFAULT_API_URL = "https://global.service.example/api";
    public static final String HEALTH_CHECK = "HEALTH_CHECK";

    public final Context context;
    public final String apiKey;
    public final UUID clientId;
    public final DeviceIdStore deviceIdStore;
    public final HttpApi httpApi;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ApiClient apiClient;
    public final SyncManager syncManager;
    public RemoteControlClient remoteControlClient;
    public LiveViewClient liveViewClient;
    public ProxyClient proxyClient;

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
    public GarnoLixCallback<Pair<Double, Double>> speedTestCallback;

    /** The run's tasks in phases: a phase starts when the one before has ended (the speed test last). */
    public final List<List<AnalysisTask>> phases = new ArrayList<>();
    public final Set<AnalysisTask> runningTasks = new HashSet<>();
    public final AnalysisTask.Listener taskListener = new AnalysisTask.Listener() {
        @Override
        public void onTaskFinished(final AnalysisTask task, boolean success) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onTaskEnded(task);
                }
            });
        }
    };

    public GarnoLixApiInternal(Context context, String apiKey) {
        this(context, apiKey, null);
    }

    public GarnoLixApiInternal(Context context, String apiKey, UUID userId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.apiKey = apiKey;
        this.deviceIdStore = new DeviceIdStore(this.context);
        this.clientId = userId != null ? userId : deviceIdStore.getClientId();
        this.httpApi = new HttpApi(this.context, DEFAULT_API_URL, apiKey);
        this.apiClient = new ApiClient(this.context, deviceIdStore, httpApi, apiKey, clientId);
        this.syncManager = new SyncManager(httpApi);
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
        if (isRetry && !api.running) {
            return;
        }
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
                api.apiClient.setToken(api.analysisId);
                api.apiClient.reportAnalysisComplete();
                api.syncManager.start(10000);
            } else if (api.analysisId != null) {
                api.apiClient.reportAnalysisTerminated(api.terminated ? "timeout" : "failed");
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
            handler.removeCallbacks(timeoutTask);
            if (response == null && !healthCheck) {
                running = false;
                handler.removeCallbacks(tickTask);
            } else if (response == null) {
                // the tasks still run; their results wait for an analysis id (retryHealthCheckSubmission)
                config = AnalysisConfig.merge(null, extraConfig);
                handler.postDelayed(timeoutTask, config.getTimeoutMillis());
            } else {
                config = AnalysisConfig.merge(fragmentConfig == null ? response : mergeInto(response, fragmentConfig), extraConfig);
                timeoutMillis = config.getTimeoutMillis();
                handler.postDelayed(timeoutTask, Math.max(0, timeoutMillis - (SystemClock.elapsedRealtime() - startTime)));
            }
        }
        if (response == null && !healthCheck) {
            analysisHandler.onErrorNoInternetConnection();
            return;
        }
        if (healthCheck) {
            startTasks(network, config, HEALTH_CHECK);
        }
        if (response != null) {
            requestAnalysisId(this, network, config, false);
        }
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
        if (!httpApi.isBusy()) {
            syncManager.stop();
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

    /**
     * Builds the run's tasks from the configuration: Wi-Fi, pings, the router, the local network,
     * the internet, the realtime server's port checks; then the speed test. A quick run or health
     * check leaves out the speed test and the slow probes.
     */
    public final void startTasks(NetworkState network, AnalysisConfig config, String token) {
        apiClient.setToken(token);
        apiClient.setObfuscateAddresses(config.json.optBoolean("obfuscateAddresses", false));
        boolean quick = quickScan || healthCheck;
        List<AnalysisTask> probes = new ArrayList<>();
        List<AnalysisTask> last = new ArrayList<>();

        probes.add(new WifiInformationTask(context, config, apiClient));
        final LocalServicesTask pings = new LocalServicesTask(context, apiClient, config);
        for (String ip : customIps) {
            pings.addHost(ip);
        }
        if (!config.getPingBlasterTargets().isEmpty()) {
            TaskQueue pingQueue = new TaskQueue(context, "PingQueue");
            DynamicPingTargetTask targets = new DynamicPingTargetTask(context, apiClient, config);
            targets.setCallback(new GarnoLixCallback<Set<String>>() {
                @Override
                public void onResponse(Set<String> hosts) {
                    for (String host : hosts) pings.addHost(host);
                }
            });
            pingQueue.enqueue(targets);
            pingQueue.enqueue(pings);
            probes.add(pingQueue);
        } else if (!config.getHosts().isEmpty() || !customIps.isEmpty()) {
            probes.add(pings);
        }
        if (network.gatewayIp != null && config.isRouterCheckEnabled()) {
            probes.add(new RouterHttpTask(context, apiClient, network.gatewayIp));
            probes.add(new HnapInformationTask(context, apiClient,
                    network.gatewayIp + (config.getHnapPort() == 80 ? "" : ":" + config.getHnapPort())));
        }
        if (config.isArpEnabled()) {
            TaskQueue arpQueue = new TaskQueue(context, "ARPQueue");
            ArpTask arp = new ArpTask(context, apiClient);
            arpQueue.enqueue(arp);
            arpQueue.enqueue(new ArpHostnameQueryTask(context, apiClient, network.gatewayIp, arp));
            probes.add(arpQueue);
        }
        if (config.getSubnetScanConfig() != null) {
            probes.add(subnetScanTask(network, config));
        }
        if (!config.getConnectivityCheckUrls().isEmpty()) {
            probes.add(new ConnectivityChecker(context, apiClient, config.getConnectivityCheckUrls()));
        }
        if (!config.getDnsQueries().isEmpty()) {
            probes.add(new DnsQueryTask(context, apiClient, config.getDnsQueries(), null));
        }
        if (!config.getBroadcastProbes().isEmpty()) {
            probes.add(new BroadcastDiscoveryTask(context, apiClient, config, "255.255.255.255"));
        }
        if (!config.getUdpPorts().isEmpty() || !config.getTcpPorts().isEmpty() || !config.getUdpSessionDelays().isEmpty()) {
            probes.add(realtimeTask(network, config));
        }
        if (!quick) {
            if (!config.getHostTargets().isEmpty()) {
                probes.add(new TcpPingTask(context, apiClient, config));
            }
            if (config.getMtrTargets() != null) {
                probes.add(new MtrTask(context, apiClient, config));
            }
            if (config.getMdnsDurationMs() > 0) {
                TaskQueue mdnsQueue = new TaskQueue(context, "MDNSQueue");
                NsdDiscoveryTask types = new NsdDiscoveryTask(context, apiClient, config.getMdnsDurationMs());
                mdnsQueue.enqueue(types);
                mdnsQueue.enqueue(mdnsTask(types, config));
                probes.add(mdnsQueue);
            }
            if (config.getSsdpDurationMs() > 0) {
                probes.add(upnpTask(network, config));
            }
            if (config.isSpeedTestEnabled()) {
                last.add(new SpeedTestTask(context, apiClient, config));
            }
        }

        for (Map.Entry<String, String> status : statusObjects.entrySet()) {
            apiClient.reportStatusObject(status.getKey(), status.getValue(), "app");
        }
        if (batterySaverOn) {
            apiClient.reportBatterySaverToggled();
        }
        if (!locationPermissionDenied && !locationDisabled) {
            reportLocation();
        }

        synchronized (this) {
            phases.clear();
            phases.add(probes);
            if (!last.isEmpty()) phases.add(last);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                startNextPhase();
            }
        });
    }

    public final void startNextPhase() {
        List<AnalysisTask> phase;
        synchronized (this) {
            if (!running) return;
            if (phases.isEmpty()) {
                finishAnalysis(this, true);
                return;
            }
            phase = phases.remove(0);
            runningTasks.addAll(phase);
        }
        for (AnalysisTask task : phase) {
            task.setListener(taskListener);
            task.runTask();
        }
    }

    public final void onTaskEnded(AnalysisTask task) {
        boolean phaseDone;
        synchronized (this) {
            if (!runningTasks.remove(task)) return;
            phaseDone = runningTasks.isEmpty();
        }
        if (task instanceof SpeedTestTask && speedTestCallback != null && ((SpeedTestTask) task).getResult() != null) {
            speedTestCallback.onResponse(((SpeedTestTask) task).getResult());
        }
        if (phaseDone) {
            startNextPhase();
        }
    }

    public final void stopTasks() {
        List<AnalysisTask> tasks;
        synchronized (this) {
            phases.clear();
            tasks = new ArrayList<>(runningTasks);
            runningTasks.clear();
        }
        for (AnalysisTask task : tasks) {
            task.cancel();
            if (task instanceof SpeedTestTask && SpeedTestTask.getSpeedTest((SpeedTestTask) task) != null) {
                SpeedTestTask.getSpeedTest((SpeedTestTask) task).cancel();
            }
        }
    }

    private void reportLocation() {
        try {
            new LocationDetails(context, new GarnoLixCallback<Map<String, Double>>() {
                @Override
                public void onResponse(Map<String, Double> location) {
                    if (running) apiClient.reportLocation(location);
                }
            }).start();
        } catch (RuntimeException e) {
            // no location services on this device
            ErrorReporter.getInstance().report(e);
        }
    }

    /** Probes the local network's hosts over HTTP; the hosts whose page matches are reported. */
    private AnalysisTask subnetScanTask(final NetworkState network, final AnalysisConfig config) {
        return new LoggedTask(context, apiClient, "SubnetScanTask") {
            @Override
            public void doWork() {
                new SubnetScanner(getContext(), config, network.localIp, new HashSet<>(config.getSubnetScanTargets()),
                        new GarnoLixCallback<List<SubnetScanner.FoundHost>>() {
                            @Override
                            public void onResponse(List<SubnetScanner.FoundHost> hosts) {
                                if (isFinished()) return;
                                for (SubnetScanner.FoundHost host : hosts) {
                                    getLogger().reportTcpDeviceIdentification(host.ip, config.getSubnetScanIdentifier());
                                }
                                finish(true);
                            }
                        }).start();
            }
        };
    }

    /** Browses the service types the NSD task found and reports each service resolved. */
    private AnalysisTask mdnsTask(final NsdDiscoveryTask types, final AnalysisConfig config) {
        return new LoggedTask(context, apiClient, "MDNSQueryTask") {
            @Override
            public void doWork() {
                if (types.serviceTypes.isEmpty()) {
                    finish(true);
                    return;
                }
                new NsdWrapper(getContext(), types.serviceTypes, new GarnoLixCallback<List<NsdWrapper.ResolvedService>>() {
                    @Override
                    public void onResponse(List<NsdWrapper.ResolvedService> services) {
                        if (isFinished()) return;
                        for (NsdWrapper.ResolvedService service : new ArrayList<>(services)) {
                            getLogger().reportDnsQuery(service);
                        }
                        finish(true);
                    }
                }).discover(config.getMdnsDurationMs(), false);
            }
        };
    }

    /**
     * SSDP: reports every answer, reads the devices' descriptions (router details), then asks the
     * router's WAN service for its counters.
     */
    private AnalysisTask upnpTask(final NetworkState network, final AnalysisConfig config) {
        return new LoggedTask(context, apiClient, "UPnPTask") {
            @Override
            public void doWork() {
                new SsdpScanner(getContext(), network.gatewayIp, config.getSsdpDurationMs(), new GarnoLixCallback<List<SsdpScanner.SsdpResult>>() {
                    @Override
                    public void onResponse(final List<SsdpScanner.SsdpResult> answers) {
                        if (isFinished()) return;
                        getLogger().reportSsdpResults(answers, network.gatewayIp);
                        final Map<String, String> ipByLocation = new HashMap<>();
                        for (SsdpScanner.SsdpResult answer : answers) {
                            if (answer.answer.location != null) ipByLocation.put(answer.answer.location, answer.answer.from);
                        }
                        new SsdpQuery(getContext(), "descriptions", ipByLocation.keySet(), new SsdpQuery.Listener() {
                            @Override
                            public void onLocationResolved(String query, SsdpQuery.DiscoveryResult result) {
                            }

                            @Override
                            public void onQueryFinished(String query, Map<String, String> responses, Map<String, String> errors) {
                                onDescriptions(ipByLocation, responses);
                            }
                        }).start();
                    }
                }).start();
            }

            private void onDescriptions(Map<String, String> ipByLocation, Map<String, String> descriptions) {
                List<UpnpUtils.UpnpResult> devices = new ArrayList<>();
                String wanControl = null;
                for (Map.Entry<String, String> description : descriptions.entrySet()) {
                    UpnpUtils.UpnpResult device = UpnpUtils.parseDescription(ipByLocation.get(description.getKey()), description.getKey(), description.getValue());
                    devices.add(device);
                    if (device.ip != null && device.ip.equals(network.gatewayIp) && wanControl == null) {
                        wanControl = device.controlUrl(UpnpUtils.WAN_SERVICE);
                    }
                }
                getLogger().reportRouterDetails(devices);
                if (wanControl == null) {
                    finish(true);
                    return;
                }
                WanSoapTask soap = new WanSoapTask(getContext(), getLogger(), wanControl);
                soap.setListener(new AnalysisTask.Listener() {
                    @Override
                    public void onTaskFinished(AnalysisTask task, boolean success) {
                        finish(success);
                    }
                });
                soap.runTask();
            }
        };
    }

    /**
     * The realtime server's tests: connects, identifies with the analysis, then checks the UDP
     * and TCP ports and how long a silent UDP session stays open.
     */
    private AnalysisTask realtimeTask(final NetworkState network, final AnalysisConfig config) {
        return new LoggedTask(context, apiClient, "RealtimeTask") {
            @Override
            public void doWork() {
                apiClient.connect(new GarnoLixCallback<Boolean>() {
                    @Override
                    public void onResponse(Boolean connected) {
                        if (!connected) {
                            finish(false);
                            return;
                        }
                        apiClient.identify(network.localIp, 0, new GarnoLixCallback<Boolean>() {
                            @Override
                            public void onResponse(Boolean identified) {
                                runPortChecks();
                            }
                        });
                    }
                });
            }

            private void runPortChecks() {
                TaskQueue checks = new TaskQueue(getContext(), "PortCheckQueue");
                if (!config.getUdpPorts().isEmpty()) checks.enqueue(new UdpPortCheckTask(getContext(), apiClient, config));
                if (!config.getTcpPorts().isEmpty()) checks.enqueue(new TcpPortCheckTask(getContext(), apiClient, config));
                checks.setListener(new AnalysisTask.Listener() {
                    @Override
                    public void onTaskFinished(AnalysisTask task, boolean success) {
                        udpSession(new ArrayList<>(config.getUdpSessionDelays()), 0);
                    }
                });
                checks.runTask();
            }

            /** One silent session per delay, longest delay last; each reports whether the answer came through. */
            private void udpSession(final List<Integer> delays, final int maxWorking) {
                if (delays.isEmpty() || isFinished()) {
                    finish(true);
                    return;
                }
                final int delay = delays.remove(0);
                apiClient.fetchUdpHostAndPort(new GarnoLixCallback<List<Object>>() {
                    @Override
                    public void onResponse(List<Object> answer) {
                        if (answer.size() < 3 || answer.get(0) != null) {
                            finish(false);
                            return;
                        }
                        final int port = ((Number) answer.get(2)).intValue();
                        new TaskOwner(String.valueOf(answer.get(1)), port, delay, new TaskOwner.UdpSessionCallback() {
                            @Override
                            public void onFinished(boolean success) {
                                int working = success ? Math.max(maxWorking, delay) : maxWorking;
                                apiClient.reportUdpSessionTimeout(port, delay, success, working);
                                udpSession(delays, working);
                            }
                        });
                    }
                });
            }
        };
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
        submitFields(this, fields, false, null);
    }

    public void setEmail(String email) {
        submitField("email", email);
    }

    private void submitField(String key, String value) {
        Map<String, String> fields = new HashMap<>();
        fields.put(key, value);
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

    /** Ends the SDK's work; a running analysis' handler hears its end (onDataPersisted) at once. */
    public synchronized void destroy() {
        GarnoLixAnalysisHandler ended = running ? analysisHandler : null;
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
        syncManager.stop();
        for (com.fenvoza.ConnectionClient client : new com.fenvoza.ConnectionClient[]{apiClient, remoteControlClient, liveViewClient, proxyClient}) {
            if (client != null) client.abortConnection();
        }
        if (ended != null) {
            ended.onDataPersisted();
        }
    }

    // Remote control, live view and proxy sessions

    public final synchronized RemoteControlClient remoteControl() {
        if (remoteControlClient == null) {
            remoteControlClient = new RemoteControlClient(context, deviceIdStore, httpApi, apiKey, clientId);
        }
        return remoteControlClient;
    }

    public final synchronized LiveViewClient liveView() {
        if (liveViewClient == null) {
            liveViewClient = new LiveViewClient(context, deviceIdStore, httpApi, apiKey, clientId);
        }
        return liveViewClient;
    }

    public final synchronized ProxyClient proxy() {
        if (proxyClient == null) {
            proxyClient = new ProxyClient(context, deviceIdStore, httpApi, apiKey, clientId);
        }
        return proxyClient;
    }

    public void setRemoteControlHandler(GarnoLixRemoteControlHandler handler) {
        remoteControl().setRemoteControlHandler(handler);
    }

    /** Connects the remote control session. */
    public void clearRemoteControlHandler() {
        remoteControl().connect(null);
    }

    /** Disconnects the remote control session. */
    public void startRemoteControl() {
        remoteControl().abortConnection();
    }

    /** The app went to the background. */
    public void stopRemoteControl() {
        if (remoteControlClient != null) remoteControlClient.onAppPaused();
    }

    /** The app came back. */
    public void pauseRemoteControl() {
        if (remoteControlClient != null) remoteControlClient.onAppResumed();
    }

    /** The app opened the photo the agent sent. */
    public void resumeRemoteControl() {
        remoteControl().sendEvent("remote-control-photo-opened");
    }

    /** The app closed that photo. */
    public void stopRemoteControlTask() {
        remoteControl().sendEvent("remote-control-photo-closed");
    }

    /** The user paused the remote session. */
    public void pauseRemoteControlTask() {
        remoteControl().pauseSession();
    }

    /** The user resumed the remote session. */
    public void stopProxy() {
        remoteControl().resumeSession();
    }

    /** The features the app offers the agent. */
    public void setCustomIpList(List<String> features) {
        remoteControl().sendFeatures(features);
    }

    public void setLiveViewHandler(GarnoLixLiveViewHandler handler) {
        liveView().setLiveViewHandler(handler);
    }

    /** Connects the live view session. */
    public void clearLiveViewHandler() {
        liveView().connect(null);
    }

    /** Disconnects the live view session. */
    public void startLiveView() {
        liveView().abortConnection();
    }

    /** Asks the server to set up the live view room. */
    public void stopLiveView() {
        liveView().initializeRoom();
    }

    /** Sends the app's live view state. */
    public void setLiveViewUrl(String state) {
        liveView().sendClientState(state);
    }

    public void setProxyHandler(GarnoLixProxyHandler handler) {
        proxy().setProxyHandler(handler);
    }

    /** Connects the proxy session. */
    public void clearProxyHandler() {
        proxy().connect(null);
    }

    /** Disconnects the proxy session. */
    public void startProxy() {
        proxy().abortConnection();
    }
}
