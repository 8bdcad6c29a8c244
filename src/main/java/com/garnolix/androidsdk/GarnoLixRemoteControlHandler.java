package com.garnolix.androidsdk;

import org.json.JSONObject;

/**
 * Commands and connection events from a remote control session that the host app must carry out.
 */
public interface GarnoLixRemoteControlHandler
{
    void onStartScan();
    void onEndSession();
    void onOpenUrl(String url);
    void onEndAnalysis();
    void onSpeedTest();
    void onOpenProxy();
    void onCloseProxy();
    void onFeaturesRequested();
    void onAnalysisFragmentRequest(JSONObject analysisFragmentSetting);
    void onConnected();
    void onDisconnected();
    void onConnectFailed();
    void onOpenCamera();
    void onCloseImage();
    /**
     * The pointer position is given as percentages of the view, not pixels, so it does not depend
     * on screen size.
     */
    void onSharePointer(float percentageX, float percentageY);
    void onSharePointerEnd();
    void onLiveView();
    void onCloseLiveView();
    void onPhotoReceived(String animatedGifString);
    /**
     * The app answers these two queries about its own state.
     */
    boolean isAppMinimized();
    boolean isAppLocked();
}
