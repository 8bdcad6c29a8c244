/*
 * Runs a network speed measurement on Android in four chained phases: fetch a server list (unless
 * one is already held or supplied), ping up to ten servers over WebSockets, pick the fastest, then
 * measure download and, in a full test, upload against it. Each phase starts the next from the
 * callback of the previous one, so control moves across whatever threads the HTTP client, ping
 * tests and bandwidth tests call back on. Shared progress and result fields are written by those
 * callbacks and read by the notifier methods, which pass them to registered handlers. A
 * download-only run can later be followed by startUploadTestWithBestServer, which restores the
 * download-phase results and runs only the upload.
 */
package com.garnolix.speedtest;

import app.speedtest.BandwidthTest;
import app.speedtest.DownloadThread;
import app.speedtest.PingTest;
import app.speedtest.SpeedTestStage;
import app.speedtest.Transfer;
import app.speedtest.UploadConnection;
import app.speedtest.UploadSession;

import android.content.Context;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTest
{
    private static final String VERSION = "1.0.5";

    /**
     * Caps both how many entries getServerList keeps from the fetched list and how many ping tests
     * startPingTest opens.
     */
    private static final int NUM_SERVERS_TO_PING = 10;

    /**
     * The four shares add up to 0.98; complete() and onCompleteUploadTask set the last 0.02 by
     * jumping straight to 1.0.
     */
    private static final float GET_SERVER_LIST_PROGRESS_AMOUNT = 0.01f; /* 1% */
    private static final float PING_TEST_PROGRESS_AMOUNT = 0.01f; /* 1% */
    private static final float DOWNLOAD_TEST_PROGRESS_AMOUNT = 0.48f; /* 48% */
    private static final float UPLOAD_TEST_PROGRESS_AMOUNT = 0.48f; /* 48% */

    /**
     * The response is read as a JSON array whose elements carry a "host" and a "url" string.
     */
    private static final String SERVERS_URL = "https://speedtest.net/api/js/servers";


    /**
     * Transitions normally go through setState, which notifies handlers; cancel and
     * onCompleteUploadTask write mState directly and so notify no one.
     */
    public enum State
    {
        STOPPED,
        GETTING_SERVER_LIST,
        CHOOSING_SERVER,
        MEASURING_DOWNLOAD_SPEED,
        MEASURING_UPLOAD_SPEED,
        COMPLETE,
        ERROR
    }

    public enum TestType
    {
        TYPE_DOWNLOAD,
        TYPE_UPLOAD
    }

    private Context mContext;



    /** List of speedtest servers */
    private List<String> mServerList = new ArrayList<>();

    /**
     * Maps each host to whether it should be reached over https; a host with no entry is treated
     * as https in onPingTestComplete and startUploadTest.
     */
    private HashMap<String,Boolean> mHttpsStatus= new HashMap<>();

    /**
     * When non-empty, start uses this list instead of fetching one and marks the servers as not
     * coming from SERVERS_URL.
     */
    private List<String> mCustomServerList = new ArrayList<>();

    /** List of listeners for state change */
    private final Set<OnProgressHandler> mOnProgressHandlerList = new CopyOnWriteArraySet<>();

    /** List of listeners for completion */
    private final Set<OnCompleteHandler> mOnCompleteHandlerList = new CopyOnWriteArraySet<>();

    /**
     * Filled by onPingTestComplete with at most three reachable runner-up hosts, which are handed
     * to BandwidthTest.
     */
    private List<String> mAlternativeServers=new ArrayList<>();

    /** List of setup tests and results */
    private Set<PingTest> mPingTestList = Collections.newSetFromMap(new ConcurrentHashMap<PingTest, Boolean>());
    /**
     * Ping tests move from mPingTestList to this list as they finish; onPingTestComplete sets both
     * to null after choosing a server, and start creates them again.
     */
    private List<PingTest> mCompletedPingTestList = new ArrayList<>();

    /** State information */
    private State mState = State.STOPPED;
    /**
     * Overall progress from 0 to 1, built from the phase shares above.
     */
    private float mLastProgress = 0;
    /**
     * Stays -1 until a ping test reports.
     */
    private double mLastPing = -1;
    /**
     * Both speeds are volatile, so a write made on one thread is seen by reads on other threads.
     */
    private volatile double mLastDownloadSpeed = -1;
    private volatile double mLastUploadSpeed = -1;

    /**
     * True when mServerList came from SERVERS_URL. It is what stops onPingTestComplete from
     * fetching the list more than once when no server answers.
     */
    private boolean mServerListFromOokla=true;
    /**
     * Holds the best server first, then up to three alternatives, each with host, pingTime,
     * averageTime and isHttps.
     */
    private JSONArray mServersInfo;

    private int mTotalDownloadThreads;
    private JSONObject mDownloadLoggingDetails;
    private JSONObject mUploadLoggingDetails;

    private BandwidthTest mDownloadTest;

    private UploadSession mUploadTest;

    private String mBestServer;
    /**
     * Best ping divided by 1000, or -1 when there was no completed ping test.
     */
    private double mPingTime;

    /**
     * Millisecond timestamps, -1 until set; start resets all four through setTestTime.
     */
    private long mDownloadStartTime=-1;
    private long mDownloadEndTime=-1;
    private long mUploadStartTime=-1;
    private long mUploadEndTime=-1;

    /**
     * Set only on the per-type completion paths (onCompleteDownload, onCompleteUpload) or by
     * startUploadTestWithBestServer. After a full test they remain null.
     */
    private List<Double>  mDownloadRawSegments;
    private List<Double>  mDownloadGraphableSegments;
    private List<Double>  mUploadRawSegments;
    private List<Double>  mUploadGraphableSegments;


    /**
     * Chooses the callbacks: true sends combined progress and the three-value completion, false
     * sends per-type reports and stops after the phase that was run.
     */
    private boolean mFullTest;

    public SpeedTest(Context context)
    {
        mContext = context;
    }

    /**
     * The custom list is kept by reference, while the https entries are copied into this
     * instance's own map.
     */
    public SpeedTest(Context context, List<String> serverList, HashMap<String,Boolean> httpsStatus)
    {
        mContext = context;
        mCustomServerList = serverList;
        mHttpsStatus.putAll(httpsStatus);
    }

    /**
     * Stops every running phase that exists. Later steps in the chain see COMPLETE and return
     * early: onProgress, complete, startPingTest, startUploadTest and the ping completion handler.
     */
    public void cancel()
    {

        // Written directly instead of through setState, so cancelling sends no completion callback
        // to handlers.
        mState = State.COMPLETE;

        // The null check is needed because onPingTestComplete sets this set to null once a server
        // has been chosen.
        if (mPingTestList != null)
        {
            for (PingTest pingTest : mPingTestList)
            {
                if (pingTest.connection != null)
                {
                    pingTest.connection.cancel();
                }

                // Puts each ping test into state 3, the same value startPingTest uses when a
                // socket cannot be opened.
                pingTest.setState(3);
            }
        }

        if (mDownloadTest != null)
        {
            mDownloadTest.stop();
        }

        if (mUploadTest != null)
        {
            mUploadTest.cancelAll();
        }
    }

    private void complete()
    {
        // Guards against a second completion, for example after cancel has already set COMPLETE.
        if (mState == State.COMPLETE) return;

        mLastProgress = 1.0f;

        setState(State.COMPLETE);
    }

    /**
     * Asynchronous fetch of the public server list. On success it continues straight into
     * startPingTest, and on any failure it ends in ERROR.
     */
    private void getServerList()

    {
        setState(State.GETTING_SERVER_LIST);

        // A new client is built for each fetch. enqueue returns at once, and the callbacks run
        // later on the client's threads.
        final Call call=new OkHttpClient().newCall(new Request.Builder().url(SERVERS_URL).build());

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A network failure stops the chain here; no ping test is started.
                setState(State.ERROR);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    String body = response.body().string();
                    JSONArray json = new JSONArray(body);

                    // Reads only the first NUM_SERVERS_TO_PING entries. A list of 25 servers adds
                    // 10 hosts, and a list of 3 adds 3.
                    for (int i = 0; i < NUM_SERVERS_TO_PING && i < json.length(); i++)
                    {
                        JSONObject data = json.getJSONObject(i);
                        String host = data.getString("host");
                        String url = data.getString("url");

                        mServerList.add(host);

                        // The https flag is true whenever the server's url contains "https:".
                        mHttpsStatus.put(host,url.contains("https:"));
                    }

                    mLastProgress = GET_SERVER_LIST_PROGRESS_AMOUNT;
                    // Setting this before pinging means a second round with no reachable server
                    // picks the first result instead of fetching again.
                    mServerListFromOokla=true;

                    // Runs on the HTTP client's callback thread, so the ping tests are started
                    // from there.
                    startPingTest();
                }

                catch (JSONException e)
                {
                    // Malformed JSON, or an entry missing host or url, also ends in ERROR.
                    setState(State.ERROR);
                }

            }
        });
    }


    /**
     * Marks all four phase timestamps as not yet recorded.
     */
    private void setTestTime()
    {
        mDownloadStartTime=-1;
        mDownloadEndTime=-1;
        mUploadStartTime=-1;
        mUploadEndTime=-1;
    }


    public long getDownloadStartTime(){
        return mDownloadStartTime;
    }

    public long getDownloadEndTime(){
        return mDownloadEndTime;
    }

    public long getUploadStartTime(){
        return mUploadStartTime;
    }

    public long getUploadEndTime(){
        return mUploadEndTime;
    }

    /** CALLBACK HANDLERS FOR OTHER TEST CLASSES */

    private final SpeedTestStage.ProgressListener mOnPingTestProgressHandler =  new SpeedTestStage.ProgressListener()
    {

        @Override
        public void onProgress(SpeedTestStage test, float testProgress, double bandwidth)
        {
            // The value a ping test reports as bandwidth is its ping time.
            mLastPing = bandwidth;
            // Math.max keeps progress from going backwards. After a fetched list progress is
            // already 0.01, so a ping report at 0.5 (0.5 × 0.01 = 0.005) leaves it at 0.01.
            mLastProgress = Math.max(mLastProgress, testProgress * PING_TEST_PROGRESS_AMOUNT);

            SpeedTest.this.onProgress();
        }
    };

    private final SpeedTestStage.StateListener mOnPingTestCompleteHandler = new SpeedTestStage.StateListener()
    {
        @Override
        public void onComplete(SpeedTestStage test, double value)
        {
            // Locks on the SpeedTest so the remove, the add and the emptiness check act as one
            // step when several tests finish at once.
            synchronized (SpeedTest.this)
            {
                /* Check if testing is already complete */
                if (mState == State.COMPLETE) return;

                /* Remove from list of tests without results */
                mPingTestList.remove(test);

                /* Add to list of complete tests */
                mCompletedPingTestList.add( (PingTest)test);

                /* If that was the last test then it's time to go to the next one */
                if (mPingTestList.isEmpty())
                {
                    // Selection runs only once, when the last pending ping test has reported.
                    onPingTestComplete();
                }
            }
        }
    };

    /**
     * Sorts the finished ping tests, picks the fastest host, records up to three alternatives and
     * the server info, clears the ping state, then starts the download test.
     */
    private void onPingTestComplete()
    {
        if (mState == State.COMPLETE)
            return;

        /* Sort all results by ping and then by the individual ping times */
        Collections.sort(mCompletedPingTestList, (p1, p2) ->
        {
            // Orders by overall ping first. On a tie, the first differing interval decides. For
            // example, with both at 20 and intervals [18, 22, 20] and [18, 21, 25], index 1 gives
            // 22 against 21, so the second test sorts first.
            double t1 = p1.getSpeed();
            double t2 = p2.getSpeed();

            /* Test 1 is faster */
            if (t1 < t2)
            {
                return -1;
            }

            /* Test 2 is faster */
            else if (t2 < t1)
            {
                return 1;
            }

            /* Compare sets of individual times. The first differing time decides */
            else
            {
                List<Double> list1 = p1.getIntervals();
                List<Double> list2 = p2.getIntervals();

                /* Only compare up to the length of the shorter set */
                int length = list1.size() < list2.size() ? list1.size() : list2.size();

                for (int i=0; i<length; i++)
                {
                    if (!list1.get(i).equals(list2.get(i)))
                    {
                        t1 = list1.get(i);
                        t2 = list2.get(i);

                        break;
                    }
                }

                /* Test 1 is faster */
                if (t1 < t2)
                {
                    return -1;
                }

                /* Test 2 is faster */
                else if (t2 < t1)
                {
                    return 1;
                }

                /* The two sets are identical */
                else
                {
                    return 0;
                }
            }
        });

        // After sorting ascending, index 0 is the lowest ping; this relies on at least one ping
        // test having finished.
        PingTest bestPingTest = mCompletedPingTestList.get(0);

        // A best speed of Double.MAX_VALUE means no finished test has a lower value. With a custom
        // list this happens once, and the list fetched from SERVERS_URL is then pinged instead.
        if(bestPingTest.getSpeed() ==Double.MAX_VALUE &&!mServerListFromOokla)
        {
            // A fresh list is used so the fetched hosts are not appended into the custom list,
            // which mServerList still refers to.
            mServerList=new ArrayList<>();
            getServerList();

            return ;
        }


        JSONArray serversInfo=new JSONArray();
        JSONObject serverInfo=new JSONObject();
        try {

            serverInfo.put("host", bestPingTest.host);
            serverInfo.put("pingTime", bestPingTest.getSpeed());
            serverInfo.put("averageTime", bestPingTest.averageInterval());
            if(mHttpsStatus != null && mHttpsStatus.containsKey(bestPingTest.host)){
                serverInfo.put("isHttps", mHttpsStatus.get(bestPingTest.host));
            }else{
                serverInfo.put("isHttps", true);
            }
            serversInfo.put(serverInfo);
        }catch (JSONException e){
            e.printStackTrace();
        }

        // serverNum counts entries already in serversInfo, starting with the best server. Breaking
        // at 4 allows at most three alternatives.
        int serverNum=1;
        for(int i=1;i<mCompletedPingTestList.size();i++){

            PingTest pingTest=mCompletedPingTestList.get(i);
            // Servers that never answered are left out of the alternatives and the server info.
            if(pingTest.getSpeed()==Double.MAX_VALUE)
                continue;

            mAlternativeServers.add(pingTest.host);

            JSONObject altServerInfo=new JSONObject();
            try {

                altServerInfo.put("host", pingTest.host);
                altServerInfo.put("pingTime", pingTest.getSpeed());
                altServerInfo.put("averageTime", pingTest.averageInterval());
                if(mHttpsStatus != null && mHttpsStatus.containsKey(pingTest.host)){
                    altServerInfo.put("isHttps", mHttpsStatus.get(pingTest.host));
                }else{
                    altServerInfo.put("isHttps", true);
                }
                serversInfo.put(altServerInfo);
            }catch (JSONException e){
                e.printStackTrace();
            }

            serverNum++;

            if(serverNum==4)
                break;
        }

        mServersInfo=serversInfo;

        this.mLastPing = bestPingTest.getSpeed();
        this.mBestServer = bestPingTest.host;


        // Download starts from 0.02, the combined server-list and ping shares.
        mLastProgress = GET_SERVER_LIST_PROGRESS_AMOUNT + PING_TEST_PROGRESS_AMOUNT;

        if (mCompletedPingTestList != null && mCompletedPingTestList.size() != 0 && mCompletedPingTestList.get(0) != null){
            // A best ping of 35 gives 0.035.
            mPingTime = mCompletedPingTestList.get(0).getSpeed()/1000.0;
        }else{
            mPingTime = -1d;
        }

        /* Stop all other ping tests before we start the download test */
        for (PingTest test : mPingTestList)
        {
            if (test.connection != null)
            {
                test.connection.cancel();
            }

            test.setState(3);
        }

        /* Clear all the ping test data */
        mCompletedPingTestList.clear();
        mPingTestList.clear();

        // The nulls are why start and cancel check these fields before use.
        mCompletedPingTestList = null;
        mPingTestList = null;

        startDownloadTest();
    }


    private final SpeedTestStage.ProgressListener mOnDownloadProgressHandler =  new SpeedTestStage.ProgressListener()
    {

        @Override
        public void onProgress(SpeedTestStage test, float testProgress, double bandwidth)
        {
            /* Download progress runs from 2% to 50% */
            mLastProgress = GET_SERVER_LIST_PROGRESS_AMOUNT + PING_TEST_PROGRESS_AMOUNT + (testProgress * DOWNLOAD_TEST_PROGRESS_AMOUNT);
            // With testProgress 0.5 the overall progress is 0.01 + 0.01 + 0.24 = 0.26.
            mLastDownloadSpeed = bandwidth;

            if(mFullTest){
                SpeedTest.this.onProgress();
            }else{
                onProgressDownload();
            }

        }
    };

    private final SpeedTestStage.StateListener mOnDownloadCompleteHandler =  new SpeedTestStage.StateListener()
    {

        @Override
        public void onComplete(SpeedTestStage test, double value)
        {
            // Paired with mDownloadStartTime, which startDownloadTest sets just before execute.
            mDownloadEndTime= System.currentTimeMillis();

            mLastProgress = 0.5f;
            mLastDownloadSpeed = value;

            if(mFullTest){
                // The upload runs on the thread that delivered this callback, and startUploadTest
                // blocks that thread for about 15.5 seconds.
                startUploadTest();

            }else{
                // A download-only run stops here; mState stays MEASURING_DOWNLOAD_SPEED.
                onCompleteDownload();
            }

        }

    };

    private void startDownloadTest()
    {
        setState(State.MEASURING_DOWNLOAD_SPEED);

        // The download test receives the best host, the alternative hosts and the https map built
        // during ping selection.
        mDownloadTest = new BandwidthTest( mContext,mBestServer ,mAlternativeServers,mHttpsStatus);
        mDownloadTest.progressListeners.add(mOnDownloadProgressHandler);
        mDownloadTest.stateListeners.add(mOnDownloadCompleteHandler);

        mDownloadStartTime=System.currentTimeMillis();

        mDownloadTest.execute();
    }

    private final SpeedTestStage.ProgressListener mOnUploadProgressHandler = new SpeedTestStage.ProgressListener()
    {
        @Override
        public void onProgress(SpeedTestStage test, float testProgress, double bandwidth)
        {
            /* Upload progress runs from 50% to 98% */
            mLastProgress = 0.5f + (testProgress * UPLOAD_TEST_PROGRESS_AMOUNT);
            // With testProgress 0.5 the overall progress becomes 0.5 + 0.24 = 0.74.
            mLastUploadSpeed = bandwidth;

            if(mFullTest){
                SpeedTest.this.onProgress();
            }else{
                onProgressUpload();
            }
        }
    };

    private final SpeedTestStage.StateListener mOnUploadCompleteHandler = new SpeedTestStage.StateListener()
    {
        @Override
        public void onComplete(SpeedTestStage test, double value)
        {
            mUploadEndTime=System.currentTimeMillis();

            // complete() or onCompleteUploadTask then raises this to 1.0.
            mLastProgress = 0.98f;
            mLastUploadSpeed = value;

            if(mFullTest){
                complete();

            }else{
                onCompleteUploadTask();
            }
        }
    };


    /**
     * Runs the upload session on the calling thread, sleeping until its 15-second deadline. It
     * returns immediately if the instance is already COMPLETE, including after cancel.
     */
    private void startUploadTest()
    {
        if (mState == State.COMPLETE)
            return;

        setState(State.MEASURING_UPLOAD_SPEED);

        boolean isHttps=true;
        // A best server with no https entry defaults to https.
        if(mBestServer!=null&&mHttpsStatus.containsKey(mBestServer)){
            isHttps=mHttpsStatus.get(mBestServer);
        }


        // The measured download speed is passed in when the session is created.
        mUploadTest = new UploadSession(mContext,mBestServer,mLastDownloadSpeed,isHttps);
        mUploadTest.progressListeners.add(mOnUploadProgressHandler);
        mUploadTest.stateListeners.add(mOnUploadCompleteHandler);

        mUploadStartTime=System.currentTimeMillis();

        /* Run the upload connections on this thread for 15 seconds */
        UploadSession uploadTest = mUploadTest;
        uploadTest.setState(2);
        // Stores the start time and sets the deadline 15000 ms after it.
        uploadTest.deadline = (uploadTest.startTime = System.currentTimeMillis()) + 15000L;

        // Every allowed connection is opened at once, before the monitoring loop starts.
        for (int i = 0; i < uploadTest.maxConnections; i++)
        {
            uploadTest.startConnection(null);
        }

        int checks = 0;
        long endTime;
        while (true)
        {
            long now = System.currentTimeMillis();
            endTime = uploadTest.deadline;
            // The loop ends 500 ms before the deadline or as soon as the session reaches state 3.
            if (now >= endTime - 500L || uploadTest.state == 3)
                break;

            /* Wait longer before the first check */
            long delay = checks == 0 ? 4000L : 250L;
            // Listeners are notified at about 4000 ms, then every 250 ms until 14500 ms. An
            // interrupt only cuts one sleep short: it skips that notification and the loop checks
            // again.
            try
            {
                Thread.sleep(delay);
                uploadTest.notifyListeners();
                checks++;
            }
            catch (InterruptedException e)
            {
            }
        }

        try
        {
            /* Let the running connections finish before closing the test */
            if (uploadTest.state != 3)
                Thread.sleep(Math.max(1L, endTime - System.currentTimeMillis()) + 500L);

            uploadTest.startConnection(null);
            uploadTest.setState(3);
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * Full-test completion, called only from setState on entering COMPLETE.
     */
    private synchronized void onComplete()
    {
        for (OnCompleteHandler handler : mOnCompleteHandlerList)
        {
            handler.onComplete( mLastPing, mLastDownloadSpeed, mLastUploadSpeed);
        }

    }

    /**
     * Sets COMPLETE directly instead of through setState, so only the TYPE_UPLOAD completion from
     * onCompleteUpload is sent and not the three-value one.
     */
    private void onCompleteUploadTask(){
        if (mState == State.COMPLETE)
            return;

        mLastProgress = 1.0f;
        mState=State.COMPLETE;

        onCompleteUpload();
    }

    private synchronized void onCompleteDownload(){

        // connectionCount is read while holding the download test's own lock.
        synchronized (mDownloadTest) {
            mTotalDownloadThreads = mDownloadTest.connectionCount;
        }

        /* Collect the details of every download connection */
        JSONObject loggingInfo = new JSONObject();
        JSONArray taskInfos = new JSONArray();
        JSONArray serverList = new JSONArray();

        // Only DownloadThread transfers are logged, one JSON object each with timing, byte counts
        // and IPv6 use.
        for (Transfer transfer : mDownloadTest.transfers)
        {
            if (transfer instanceof DownloadThread)
            {
                DownloadThread thread = (DownloadThread) transfer;

                JSONObject taskInfo = new JSONObject();
                try {
                    taskInfo.put("url", thread.url.getHost());
                    taskInfo.put("dateFirstByteRead", thread.startMillis);
                    taskInfo.put("dateLastByteRead", thread.lastReadMillis);
                    taskInfo.put("totalBytesRead", thread.bytesReceived);
                    taskInfo.put("bytesToRead", thread.endBytes);
                    taskInfo.put("endTime", thread.finishMillis);
                    taskInfo.put("isIPV6", thread.ipv6.get());
                }catch (JSONException e){
                    e.printStackTrace();
                }
                taskInfos.put(taskInfo);
            }
        }

        // The primary host is listed first, followed by the download test's other hosts.
        serverList.put(mDownloadTest.host);
        for (String server : mDownloadTest.hosts)
        {
            serverList.put(server);
        }

        try {
            loggingInfo.put("downloadTaskInfos", taskInfos);
            loggingInfo.put("serverList", serverList);
        }catch (JSONException e){
            e.printStackTrace();
        }

        mDownloadLoggingDetails=loggingInfo;
        // The segment lists are the download test's own lowBounds and highBounds lists, not
        // copies.
        mDownloadRawSegments=mDownloadTest.lowBounds;
        mDownloadGraphableSegments=mDownloadTest.highBounds;


        for (OnCompleteHandler handler : mOnCompleteHandlerList)
        {
            handler.onComplete( mLastDownloadSpeed, TestType.TYPE_DOWNLOAD);
        }
    }

    private synchronized void onCompleteUpload(){

        /* Collect the details of every upload connection */
        JSONObject loggingInfo = new JSONObject();
        JSONArray taskInfos = new JSONArray();

        // Mirrors onCompleteDownload for the upload session: one entry per UploadConnection.
        for (Transfer transfer : mUploadTest.connections)
        {
            if (transfer instanceof UploadConnection)
            {
                UploadConnection connection = (UploadConnection) transfer;

                JSONObject taskInfo = new JSONObject();
                try {
                    taskInfo.put("url", connection.url.getHost());
                    taskInfo.put("dateFirstByteSend", connection.firstByteTime);
                    taskInfo.put("dateLastByteSend", connection.lastWriteTime);
                    taskInfo.put("totalBytesSend", connection.bytesSent);
                    taskInfo.put("bytesToSend", connection.contentLength);
                    taskInfo.put("endTime", connection.finishTime);
                    taskInfo.put("isIPV6", connection.ipv6.get());
                }catch (JSONException e){
                    e.printStackTrace();
                }
                taskInfos.put(taskInfo);
            }
        }

        try {
            loggingInfo.put("uploadTaskInfos", taskInfos);
        }catch (JSONException e){
            e.printStackTrace();
        }

        mUploadLoggingDetails=loggingInfo;
        mUploadRawSegments=mUploadTest.bandwidthSamples;
        mUploadGraphableSegments=mUploadTest.smoothedSamples;

        for (OnCompleteHandler handler : mOnCompleteHandlerList)
        {
            handler.onComplete( mLastUploadSpeed, TestType.TYPE_UPLOAD);
        }

    }

    private void onProgress()
    {
        // Progress is not reported once the run has stopped or completed. The check is
        // made before locking, so a change of state racing with it can still let one report
        // through.
        if (mState == State.COMPLETE || mState == State.STOPPED)
            return;

        // Shares the instance lock with the other notifiers, so reports from different callbacks
        // do not interleave.
        synchronized (this)
        {
            for (OnProgressHandler handler : mOnProgressHandlerList)
            {
                handler.onProgress(mState, mLastProgress, mLastPing, mLastDownloadSpeed, mLastUploadSpeed);
            }
        }
    }

    /**
     * Used only in per-type runs. Unlike onProgress it does not check mState, so it reports even
     * after COMPLETE.
     */
    private synchronized void onProgressDownload()
    {
        for (OnProgressHandler handler : mOnProgressHandlerList)
        {
            handler.onProgress(mState, mLastProgress, mLastDownloadSpeed,TestType.TYPE_DOWNLOAD);
        }
    }

    private synchronized void onProgressUpload()
    {
        for (OnProgressHandler handler : mOnProgressHandlerList)
        {
            handler.onProgress(mState, mLastProgress, mLastUploadSpeed,TestType.TYPE_UPLOAD);
        }
    }

    /** STATE HANDLER */

    private synchronized void setState(State state)
    {
        // Setting the same state again is a no-op, so handlers are not told twice.
        if (state == mState)
        {
            return;
        }

        mState = state;

        // Intermediate states send a progress report, and COMPLETE sends the completion callback;
        // STOPPED sends nothing.
        if (mState != State.STOPPED && mState != State.COMPLETE)
            onProgress();

        if (mState == State.COMPLETE)
        {
            onComplete();

        }
    }

    /** GETTERS */


    public String getVersionName()
    {
        return VERSION;
    }

    public List<Double> getUploadRawSegments(){
        return mUploadRawSegments;
    }

    public List<Double> getUploadGraphableSegments(){
        return mUploadGraphableSegments;
    }

    public List<Double> getDownloadRawSegments(){
        return mDownloadRawSegments;
    }

    public List<Double> getDownloadGraphableSegments(){
        return mDownloadGraphableSegments;
    }

    public HashMap<String,Boolean> getHttpsStatus(){
        return mHttpsStatus;
    }


    /**
     * Stays 0 until a download-only run completes or startUploadTestWithBestServer restores the
     * value.
     */
    public int getTotalDownloadThreadNumber(){

        return mTotalDownloadThreads;
    }

    public int getTotalUploadThreadNumber(){

        // Returns -1 before any upload session exists.
        if(mUploadTest==null) return -1;

        synchronized (mUploadTest) {
            return mUploadTest.maxConnections;
        }
    }



    public JSONArray getServersInfo(){
        return mServersInfo;
    }

    public JSONObject getDownloadLoggingDetails(){
        return mDownloadLoggingDetails;
    }

    public JSONObject getUploadLoggingDetails(){
        return mUploadLoggingDetails;
    }

    public String getSelectedServer()
    {
        return mBestServer;
    }

    public Double getPingTime()
    {
        return mPingTime;
    }

    public Double getDownloadSpeed()
    {
        return mLastDownloadSpeed;
    }

    public Double getUploadSpeed()
    {
        return mLastUploadSpeed;
    }

    /**
     * Returns the live handler set, so changes made by callers take effect directly.
     */
    public Set<OnProgressHandler> getProgressHandlerList()
    {
        return mOnProgressHandlerList;
    }

    public Set<OnCompleteHandler> getCompleteHandlerList()
    {
        return mOnCompleteHandlerList;
    }

    public boolean isServerSelectedFromOoklaList(){
        return mServerListFromOokla;
    }

    /** LISTENER CONTROL */

    public void addOnProgressHandler(OnProgressHandler handler)
    {
        // Null handlers are ignored, so the notifier loops never meet a null.
        if (handler == null) return;

        mOnProgressHandlerList.add(handler);
    }

    public void addOnCompleteHandler(OnCompleteHandler handler)
    {
        if (handler == null) return;

        mOnCompleteHandlerList.add(handler);
    }

    public void removeOnProgressHandler(OnProgressHandler handler)
    {
        if (handler == null) return;

        mOnProgressHandlerList.remove(handler);
    }

    public void removeOnCompleteHandler(OnCompleteHandler handler)
    {
        if (handler == null) return;

        mOnCompleteHandlerList.remove(handler);
    }

    /**
     * START TEST
     * @param fullTest Download and upload test, or just the download test
     */

    public void start(boolean fullTest)
    {
        /* Reset the test times */
        setTestTime();

        // Resetting COMPLETE to STOPPED lets the startPingTest guard pass and makes later setState
        // transitions notify again.
        if (mState == State.COMPLETE)
            mState = State.STOPPED;

        if (mPingTestList == null)
            mPingTestList = Collections.newSetFromMap(new ConcurrentHashMap<PingTest, Boolean>());

        if (mCompletedPingTestList == null)
            mCompletedPingTestList = new ArrayList<PingTest>();

        mFullTest = fullTest;


        // A custom list always replaces any earlier list, including one fetched in a previous run.
        if(!mCustomServerList.isEmpty()){
            mServerList=mCustomServerList;
            mServerListFromOokla=false;
        }

        /* Check if we already have a server list */
        if (mServerList.isEmpty())
        {
            // The list is fetched only when none is held; a later start reuses the hosts it
            // already has.
            getServerList();
        }
        else
        {
            /* we already have servers, so go straight to pinging them */
            startPingTest();
        }


    }
    /**
     * Opens one WebSocket ping per server, up to ten at once. Each finished test reports through
     * mOnPingTestCompleteHandler, which starts selection when the last one is done.
     */
    private void startPingTest()
    {
        if (mState == State.COMPLETE)
        {
            return;
        }

        setState(State.CHOOSING_SERVER);

            /* Create several tests and run in parallel */
        for (int i = 0; i < NUM_SERVERS_TO_PING && i < mServerList.size(); i++)
        {
            String host = mServerList.get(i);
            PingTest test = new PingTest(host);

            test.progressListeners.add(mOnPingTestProgressHandler);
            test.stateListeners.add(mOnPingTestCompleteHandler);

            // Added to the pending set before the socket opens, so a test that finishes quickly is
            // still found and removed.
            mPingTestList.add(test);

            test.setState(2);

            try
            {
                Request request = new Request.Builder().url("ws://" + test.host + "/ws").build();
                test.client.newWebSocket(request, test.handler);
            }
            catch (Exception e)
            {
                test.setState(3);
            }
        }
    }

    /**
     * Restores download-phase results from an earlier download-only run, then runs the upload
     * alone. It reports TYPE_UPLOAD progress and completion because mFullTest is set to false.
     */
    public void startUploadTestWithBestServer(String server, boolean serverListFromOokla,  double pingTime, double downloadSpeed, int totalDownloadThreads,JSONObject downloadInfo, JSONArray serverInfo, long downloadStartTime, long downloadEndTime,List<Double> downloadRawSegments,List<Double> downloadGraphableSegments,HashMap<String,Boolean> httpsStatus) {

        mFullTest=false;
        mBestServer=server;
        mServerListFromOokla=serverListFromOokla;
        mLastDownloadSpeed=downloadSpeed;
        mTotalDownloadThreads=totalDownloadThreads;
        mPingTime=pingTime;
        mDownloadLoggingDetails=downloadInfo;
        mServersInfo=serverInfo;
        mDownloadStartTime=downloadStartTime;
        mDownloadEndTime=downloadEndTime;
        mDownloadRawSegments=downloadRawSegments;
        mDownloadGraphableSegments=downloadGraphableSegments;
        // The instance now uses the caller's map by reference, replacing its own.
        mHttpsStatus=httpsStatus;

        // startUploadTest sleeps for about 15 seconds, so on the main thread it is moved to a new
        // thread; on any other thread it runs in place and blocks the caller.
        if(Looper.myLooper()!=Looper.getMainLooper()) {

            startUploadTest();
        }else{

            Thread t=new Thread(){

                @Override
                public void run(){
                    startUploadTest();
                }
            };

            t.start();

        }



    }

}
