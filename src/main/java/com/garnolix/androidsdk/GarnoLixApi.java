package com.garnolix.androidsdk;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.fenvoza.ErrorReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Public facade that forwards every call to one GarnoLixApiInternal.
 */
public class GarnoLixApi
{
    public static final String SDK_VERSION = "9.5.1";

    public static final int HEALTH_CHECK_SUCCESS = 0;
    public static final int HEALTH_CHECK_COMPLETE_SENDING_DATA = 1;
    public static final int HEALTH_CHECK_ERROR_NO_WIFI = 2;
    public static final int HEALTH_CHECK_ANALYSIS_RUNNING = 3;
    public static final int HEALTH_CHECK_ERROR_NO_INTERNET_RETRY_REQUIRED = 4;

    /**
     * Set once in a constructor and never replaced, so every call on this object goes to the same
     * internal instance.
     */
    public final GarnoLixApiInternal mGarnoLixApi;

    /**
     * Both arguments are required; a null context or key throws IllegalArgumentException before
     * the internal object is built.
     */
    public GarnoLixApi(Context context, String apiKey)
    {
        if (context == null)
            throw new IllegalArgumentException("No context provided");
        if (apiKey == null)
            throw new IllegalArgumentException("No ApiKey provided");

        mGarnoLixApi = new GarnoLixApiInternal(context, apiKey);
    }

    /**
     * Same as the two-argument constructor but also requires a non-null userId.
     */
    public GarnoLixApi(Context context, String apiKey, UUID userId)
    {
        if (context == null)
            throw new IllegalArgumentException("No context provided");
        if (apiKey == null)
            throw new IllegalArgumentException("No ApiKey provided");
        if (userId == null)
            throw new IllegalArgumentException("No UserId provided");

        mGarnoLixApi = new GarnoLixApiInternal(context, apiKey, userId);
    }

    /**
     * Cache of instances keyed first by Context, then by a string key; entries are never removed
     * here, so each Context stays referenced for as long as the class is loaded.
     */
    public static final Map<Context, Map<String, GarnoLixApi>> contextMap = new HashMap<>();

    /**
     * Returns the cached instance for this context and key, creating it on first use; synchronized
     * so two threads cannot create two instances for the same pair.
     */
    public static synchronized GarnoLixApi getInstance(Context context, String apiKey) {

        if (!contextMap.containsKey(context))
            contextMap.put(context, new HashMap<String, GarnoLixApi>());

        Map<String, GarnoLixApi> map = contextMap.get(context);

        if (!map.containsKey(apiKey)) {
            map.put(apiKey, new GarnoLixApi(context, apiKey));
        }
        return map.get(apiKey);
    }

    /**
     * Caches under the key concatenated with the userId's string form, so different users on one
     * key get separate instances.
     */
    public static synchronized GarnoLixApi getInstance(Context context, String apiKey, UUID userId) {

        if (!contextMap.containsKey(context))
            contextMap.put(context, new HashMap<String, GarnoLixApi>());

        Map<String, GarnoLixApi> map = contextMap.get(context);

        if (!map.containsKey(apiKey+userId)) {
            map.put(apiKey+userId, new GarnoLixApi(context, apiKey, userId));
        }
        // The first instance made for a key with any userId also becomes what the two-argument
        // getInstance returns for that key, unless that key was already cached.
        if (!map.containsKey(apiKey)) {
            map.put(apiKey, map.get(apiKey+userId));
        }
        return map.get(apiKey+userId);
    }

    public void addCustomIp(String ip)
    {
        try
        {
            mGarnoLixApi.addCustomIp(ip);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }
    public void addStatusObject(String key, String data){
        try
        {
            mGarnoLixApi.addStatusObject(key, data);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Forwards to setLocationCallback on the internal object, not a speed-test method.
     */
    public void setSpeedTestCallback(GarnoLixCallback<Pair<Double, Double>> callback){
        mGarnoLixApi.setLocationCallback(callback);
    }

    /**
     * @param checkForBatterySaver set to true to check for battery saver on analysis
     */
    public void setCheckForBatterySaver(boolean checkForBatterySaver)
    {
        mGarnoLixApi.setCheckForBatterySaver(checkForBatterySaver);
    }

    /**
     * Reports its outcome through callback as one of the HEALTH_CHECK_ constants above.
     */
    public synchronized void retryHealthCheckSubmission(GarnoLixCallback<Integer> callback)
    {
        try
        {
            mGarnoLixApi.checkHealthCheckResult(callback);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public synchronized void cancelHealthCheckSubmission()
    {
        try
        {
            mGarnoLixApi.stopHealthCheckFlag();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public synchronized void startHealthCheck(final GarnoLixCallback<Integer> completeCallback, final GarnoLixCallback<Float> progressCallback)
    {
        try
        {
            mGarnoLixApi.startHealthCheckWithCallbacks(completeCallback, progressCallback);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void trackPhoto(final byte[] bytes, final GarnoLixCallback<Boolean> completeCallback)
    {
        try
        {
            mGarnoLixApi.trackPhoto(bytes, completeCallback);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Returns the link for a user to finish self help.
     * @return null if anything goes wrong
     */
    public synchronized String getSelfHelpUrl()
    {
        try
        {
            return mGarnoLixApi.getSelfHelpUrl();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
            return null;
        }
    }

    public synchronized void runAnalysis(GarnoLixAnalysisHandler handler){
        try
        {
            // Logs the user id at debug level before each full analysis.
            Log.d("XD", "USERID: " + this.getUserId());
            mGarnoLixApi.runAnalysis(handler);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public synchronized void runQuickAnalysis(GarnoLixAnalysisHandler handler){
        try
        {
            mGarnoLixApi.runQuickAnalysis(handler);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public synchronized void runAnalysisFragment(JSONObject config, GarnoLixAnalysisHandler handler){
        try
        {
            Log.d("XD", "USERID: " + this.getUserId());
            // Fragment state is reset before every fragment run, so settings from a previous call
            // do not carry over.
            mGarnoLixApi.initialFragmentAnalysisVariables();
            mGarnoLixApi.runAnalysisFragment(config, handler);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void trackEvent(String log){
        try
        {
            mGarnoLixApi.trackEvent(log);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void setProxyClientHandler(GarnoLixProxyHandler handler){
        try
        {
            mGarnoLixApi.setProxyHandler(handler);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * The method names in this group do not match the internal calls they forward to; check the
     * internal call before changing either side.
     */
    public void connectProxyClient(){
        try
        {
            mGarnoLixApi.clearProxyHandler();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void disconnectProxyClient(){
        try
        {
            mGarnoLixApi.startProxy();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }
  
    /**
     * These four methods have no try/catch, so any exception from the internal call reaches the
     * caller.
     */
    public void sendMoodPanelSelection(String question, String response, GarnoLixCallback<Boolean> completeCallback)
    {
        mGarnoLixApi.verifyAccountFields(question, response, completeCallback);
    }

    public void sendPostSurveyPhoneNo(String phoneNo, GarnoLixCallback<Boolean> completeCallback)
    {
        mGarnoLixApi.verifyAccountField(phoneNo, completeCallback);
    }

    public void sendPostSurveyOptInResult(boolean opIn, GarnoLixCallback<Boolean> completeCallback)
    {
        mGarnoLixApi.setDeviceFlag(opIn, completeCallback);
    }

    public void getClientConfig(GarnoLixCallback<JSONObject> completeCallback)
    {
        mGarnoLixApi.fetchAccountInfo(completeCallback);
    }
    public void setUsername(String username)
    {
        try
        {
            mGarnoLixApi.setUsername(username);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void setName(String name, String surname)
    {
        try
        {
            mGarnoLixApi.setName(name, surname);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void setEmail(String email)
    {
        try
        {
            mGarnoLixApi.setEmail(email);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void setRemoteControlHandler(GarnoLixRemoteControlHandler handler){
        try
        {
            mGarnoLixApi.setRemoteControlHandler(handler);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void connectRemoteControlClient(){
        try
        {
            mGarnoLixApi.clearRemoteControlHandler();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void connectLiveViewClient() {
        try {
            mGarnoLixApi.clearLiveViewHandler();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void disconnectLiveViewClient() {
        try {
            mGarnoLixApi.startLiveView();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void liveViewInitializeRoom() {
        try {
            mGarnoLixApi.stopLiveView();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void liveViewSendState(String state) {
        try {
            mGarnoLixApi.setLiveViewUrl(state);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void setLiveViewHandler(GarnoLixLiveViewHandler liveViewHandler) {
        try {
            mGarnoLixApi.setLiveViewHandler(liveViewHandler);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void disconnectRemoteControlClient(){
        try
        {
            mGarnoLixApi.startRemoteControl();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void remoteControlSendFeatures(List<String> featureList){
        try
        {
            mGarnoLixApi.setCustomIpList(featureList);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void remotePhotoOpened(){
        try
        {
            mGarnoLixApi.resumeRemoteControl();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void remotePhotoClosed(){
        try
        {
            mGarnoLixApi.stopRemoteControlTask();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void remoteControlResume(){
        try
        {
            mGarnoLixApi.stopProxy();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void remoteControlPause(){
        try
        {
            mGarnoLixApi.pauseRemoteControlTask();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public synchronized void appPause(){
        try
        {
            mGarnoLixApi.stopRemoteControl();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public synchronized void appResume(){
        try
        {
            mGarnoLixApi.pauseRemoteControl();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void generateUsername(GarnoLixCallback<String> callback)
    {
        try
        {
            mGarnoLixApi.generateUsername(callback);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }
    public synchronized void sendUserStateData(JSONObject data){
        try
        {
            mGarnoLixApi.sendUserStateData(data);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }
    public synchronized void setAdditionalHealthCheckConfig(String config){
        try
        {
            mGarnoLixApi.setExtraConfigJson(config);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }
    public synchronized void destroy(){
        try
        {
            mGarnoLixApi.destroy();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Returns null if the internal lookup throws.
     */
    public String getUserId(){
        try
        {
                return mGarnoLixApi.getUserId();
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
        return null;
    }

    public void checkWiFiPasswordForSpecialCharacters(String apiKey){
        try
        {
            mGarnoLixApi.checkWiFiPasswordForSpecialCharacters(apiKey);
        }
        catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }
}
