/*
 * Sends signed requests from the device to a host chosen by a DataCenter, then returns or delivers
 * the parsed responses. The asynchronous calls wrap each request in an anonymous Runnable. It
 * attaches a MetaHeader and, if asked, a SecurityHeader, then calls postRequest, which JWT-signs
 * the body, pins the server keys, posts JSON, and verifies and deserializes a 200 reply into a
 * CommonResponse. Results reach a NetworkCallback. sendRequestAndWait runs the same path on the
 * caller's thread, and uploadLogFile posts raw bytes with a detached signature carried in headers.
 * Every instance shares one single-thread executor, so queued requests run one at a time in
 * submission order.
 */
package syvania.communication;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Pair;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.debug.settings.LogTag;
import syvania.SdkSession;
import syvania.accellsutils.AccellsParams.NetworkType;
import syvania.accellsutils.SignatureUtils;
import syvania.accellsutils.SignatureUtils.SignatureAlgorithm;
import syvania.beans.BaseRequest;
import syvania.beans.CommonRequest;
import syvania.beans.CommonResponse;
import syvania.beans.LocationHeader;
import syvania.beans.MetaHeader;
import syvania.beans.PingRequest;
import syvania.beans.Request;
import syvania.beans.Response;
import syvania.beans.SecurityHeader;
import syvania.beans.SkippedFieldExclusionStrategy;
import syvania.beans.UploadLogFileRequest;
import syvania.environment.DataCenter;
import syvania.internal.AppInfo;
import syvania.internal.DeviceFingerprints;
import syvania.internal.FileUtils;
import syvania.internal.JwtUtils;
import syvania.network.CellInfoReporter;
import syvania.network.WifiInfoReporter;
import syvania.onboard.OnboardUtil;
import syvania.prefs.PreferenceMgr;
import syvania.ssl.PinnedSocketFactory;

public class CommunicationManager {

    private static final Logger logger = LoggerFactory.getLogger(CommunicationManager.class);

    /**
     * Static and shared by every instance with one worker thread, so requests from sendRequest and
     * enqueueRequest run strictly one after another in submission order, and one slow call delays
     * all later ones.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(1);
    // Optional read timeout override; 20000 ms is used when not set
    private Integer timeout = null;
    /**
     * Checked by the Runnable before and after the network call; when it is true, the callback
     * receives onCanceled instead of a result. Reads go through the synchronized isCanceled so the
     * worker thread sees the current value.
     */
    private boolean canceled = false;

    /**
     * When null, the host and pinned keys are resolved on every call by resolveDataCenter. When
     * set by the second constructor, it overrides both the stored preference and the onboarding
     * choice of DataCenter.US.
     */
    private DataCenter dataCenter = null;

    /**
     * Fails fast with RequestException when OnboardUtil reports no connection, so no instance is
     * created without a network at construction time. dataCenter stays null here and is resolved
     * per request.
     */
    public CommunicationManager(Context context) throws RequestException {
        if (!OnboardUtil.isNetworkConnected(context)) {
            logger.info("message=\"No network connection\"");
            throw new RequestException("No network connection");
        }
    }

    /**
     * Stores the DataCenter before the connectivity check. A non-null value is then used for every
     * URL and every pinned key, bypassing resolveDataCenter entirely.
     */
    public CommunicationManager(Context context, DataCenter dataCenter) throws RequestException {
        this.dataCenter = dataCenter;
        if (!OnboardUtil.isNetworkConnected(context)) {
            logger.info("message=\"No network connection\"");
            throw new RequestException("No network connection");
        }
    }

    /**
     * Picks the DataCenter for one connection: onboarding always gets DataCenter.US; otherwise the
     * field, or the stored preference when the field is null. Example: field null, not onboarding,
     * no stored value gives IllegalArgumentException, which propagates out of getConnectionUrl or
     * enforcePkPinning to the caller.
     */
    private DataCenter resolveDataCenter(final Context context, final boolean isOnboard) {
        DataCenter connectionDataCenter = dataCenter;

        if (isOnboard) {
            connectionDataCenter = DataCenter.US;
        } else {
            PreferenceMgr localStorage = SdkSession.getInstance().getLocalStorage();
            if (dataCenter == null) {
                connectionDataCenter = localStorage.getDataCenter(context);
            }

            if (connectionDataCenter == null) {
                throw new IllegalArgumentException("DataCenter should be set, before we can use Connection Manager");
            }
        }

        return connectionDataCenter;
    }

    /**
     * Resolves as non-onboarding. postRequest calls this form, so regular requests never take the
     * onboarding path when their keys are chosen.
     */
    protected void enforcePkPinning(HttpURLConnection connection, Context context) throws NoSuchAlgorithmException, KeyManagementException {
        enforcePkPinning(connection, context, false);
    }

    /**
     * When LogTag.instance.isEnabled(context, true) is true, installs a PinnedSocketFactory built
     * from the DataCenter's primary and secondary Base64 public keys, so the server may present
     * either one. The cast to HttpsURLConnection relies on getConnectionUrl picking https under
     * the same check. HttpsURLConnection accepts a socket factory only before it connects, so this
     * must run before any stream is opened.
     */
    private void enforcePkPinning(HttpURLConnection connection, Context context, boolean isOnboard) throws NoSuchAlgorithmException, KeyManagementException {
        if (LogTag.instance.isEnabled(context, true)) {
            logger.info("message=\"Starting PK Pinning inspection\"");
            // Same selection rule as getConnectionUrl, so the pinned keys belong to the host
            // actually being contacted.
            DataCenter connectionDataCenter = (dataCenter != null) ? dataCenter : resolveDataCenter(context, isOnboard);
            byte[] primaryKey = Base64.decode(connectionDataCenter.getPrimaryPublicKey(), Base64.DEFAULT);
            byte[] secondaryKey = Base64.decode(connectionDataCenter.getSecondaryPublicKey(), Base64.DEFAULT);

            PinnedSocketFactory myFactory = new PinnedSocketFactory(primaryKey, secondaryKey);
            ((HttpsURLConnection) connection).setSSLSocketFactory(myFactory);
        } else {
            logger.info("message=\"Deep inspection or PK pinning is disabled\"");
        }
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    // Ping check is disabled, so the flag is ignored
    public synchronized void setPingCheckEnabled(boolean val) {
    }

    public synchronized boolean isPingCheckRequired() {
        // Ping check is disabled
        return false;
    }

    /**
     * Convenience entry that always adds the security header, always requires response signature
     * verification, and queues on the shared single-thread pool.
     */
    public <T extends Response> void sendRequest(Context context, BaseRequest request, TypeToken<CommonResponse<T>> tclass, NetworkCallback<T> callback) {
        submitRequest(context, true, true, false, request, tclass, callback);
    }

    /**
     * With verifySignature false, a null public key is passed down to postRequest. With
     * includeSecurityHeader false, the request leaves without OTP, fingerprint or location.
     */
    public <T extends Response> void enqueueRequest(Context context, boolean includeSecurityHeader, boolean verifySignature, BaseRequest request, TypeToken<CommonResponse<T>> tclass, NetworkCallback<T> callback) {
        // Send request to a separate Queue for processing
        submitRequest(context, includeSecurityHeader, verifySignature, false, request, tclass, callback);
    }

    /**
     * Captures the arguments in a Runnable and either starts a new Thread (dedicatedThread true)
     * or queues it on the shared pool. It returns at once, and every outcome is reported only
     * through the callback.
     */
    private <T extends Response> void submitRequest(Context context, boolean includeSecurityHeader, boolean verifySignature, boolean dedicatedThread, BaseRequest request, TypeToken<CommonResponse<T>> tclass, NetworkCallback<T> callback) {

        final boolean newThread = dedicatedThread;
        // Computed on the caller's thread before any header is attached, so the logged request
        // text never includes the meta or security headers added later.
        final String requestType = request.getRequestType();
        final String requestForLog = request.toSplunkFriendlyFilteredJsonString();

        logger.debug(String.format("message=\"Add request to execution. Request: %s\"", requestForLog));

        Runnable runnable = new Runnable() {

            private Context context;
            private boolean includeSecurityHeader;
            private boolean verifySignature;
            private BaseRequest request;
            private TypeToken<CommonResponse<T>> tclass;
            private NetworkCallback<T> callback;

            // init copies the arguments into the anonymous class's own fields and returns this, so
            // the Runnable is built and configured in one expression. Inside run these fields
            // shadow the enclosing method's parameters.
            public Runnable init(Context context, boolean includeSecurityHeader, boolean verifySignature, BaseRequest request, TypeToken<CommonResponse<T>> tclass, NetworkCallback<T> callback) {
                this.context = context;
                this.includeSecurityHeader = includeSecurityHeader;
                this.verifySignature = verifySignature;
                this.request = request;
                this.tclass = tclass;
                this.callback = callback;

                return this;
            }

            @Override
            public void run() {

                // Double quotes in the logged request are swapped for single quotes so they don't
                // end the quoted message field early.
                logger.info(String.format("message=\"" + requestType + " Start runnable task of sending request. Request: %s\"", requestForLog.replace("\"", "'")));

                try {
                    // The first cancellation check comes before any header is built or any
                    // connection is opened.
                    if (isCanceled()) {
                        logger.info(String.format("message=\"" + requestType + " Request is canceled before call to the server. Request: %s\"", requestForLog.replace("\"", "'")));
                        callback.onCanceled();
                        return;
                    }

                    // Ignore ping check
                    isPingCheckRequired();
                    logger.debug("message=\"" + requestType + " Ping check is ignored");

                    if (isCanceled()) {
                        logger.info(String.format("message=\"" + requestType + " Request is canceled after call to the server. Request: %s\"", requestForLog.replace("\"", "'")));
                        callback.onCanceled();
                        return;
                    }

                    // Uses the same resolution as urlPath below, so a missing DataCenter already
                    // throws IllegalArgumentException here and lands in the catch block.
                    logger.debug("message=\"DATA getConnectionUrl=" + getConnectionUrl(context, "phone_access", false) + "\"");

                    // Headers are attached on the worker thread right before sending, so the
                    // network info, timestamp, OTP and location reflect send time rather than
                    // enqueue time.
                    MetaHeader metaHeader = createMetaHeader(context);
                    request.setMetaHeader(metaHeader);

                    // Add Security Header on demand (For some requests we can omit it)
                    if (includeSecurityHeader) {
                        // Passing true requests location, which createSecurityHeader still drops
                        // when permissions are missing.
                        SecurityHeader securityHeader = createSecurityHeader(context, true);
                        request.setSecurityHeader(securityHeader);
                    }

                    final String urlPath = getConnectionUrl(context, "phone_access", false);
                    final PublicKey publicKey = verifySignature ? DeviceFingerprints.getPublicKey(context) : null;
                    // verifyAndParse skips the check for a null key, so a missing key fails here.
                    if (verifySignature && publicKey == null) {
                        throw new SignatureException("Message not verified");
                    }
                    // Example: timeout unset gives 20000. postRequest also raises any smaller
                    // value to 20000 for the read timeout.
                    final int timeoutVal = (timeout != null) ? timeout : 20000;

                    // Signing and pinning are always requested here. result.first is the HTTP
                    // status or -1, and result.second is the parsed body or null.
                    Pair<Integer, T> result = postRequest(context, urlPath, request, tclass, publicKey, timeoutVal, true, true/*enforce PK Pinning*/);
                    // A cancel seen after the call discards the result, even a successful one.
                    if (isCanceled()) {
                        logger.info(String.format("message=\"" + requestType + "Request is canceled after call to the server. Request: %s", requestForLog.replace("\"", "'")));
                        callback.onCanceled();
                    } else if (result.first != 200) {
                        callback.onStatusError(result.first);
                    } else {

                        // A 200 reply whose CommonResponse carried no body arrives here as null.
                        callback.onResponse(result.second);
                    }
                } catch (final Throwable e) {
                    // Report failures, for example a timeout during the network call, to the callback
                    try {
                        // Failures from building headers, signing, connecting or verifying all end
                        // here and go to onRequestError. If logging or that callback itself
                        // throws, onStatusError(-1) is the fallback report.
                        logger.error(String.format("message=\"" + requestType + " Exception handler of request FAILED , Request: %s\"", request.toSplunkFriendlyFilteredJsonString()), e);

                        callback.onRequestError(e);
                    } catch (Exception innerException) {
                        logger.error(String.format("message=\"" + requestType + " Exception handler of request FAILED , Request: %s\"", request.toSplunkFriendlyFilteredJsonString()), innerException);
                        callback.onStatusError(-1);
                    }
                } finally {
                    // Clears the captured Context once the task ends, whatever the outcome, so the
                    // finished Runnable no longer holds it.
                    context = null;
                }
            }

        }.init(context, includeSecurityHeader, verifySignature, request, tclass, callback);

        // A dedicated thread starts the task at once, alongside the pool. The pool path puts it
        // behind every task queued before it.
        if (newThread) {
            new Thread(runnable).start();
        } else {
            // The callable task will be executed in a background thread from our queue
            try {
                // Logging the pool state is guarded on its own so a failure there never stops the
                // task from being queued.
                logger.info(String.format("message=\"ThreadPool State: %s\"", threadPool.toString()));
            } catch (Throwable ex) {
                logger.error("message=\"ThreadPool Problem\"", ex);
            }
            threadPool.execute(runnable);
        }
    }

    // Sends the request synchronously and returns the status code with the response body
    public <T extends Response> Pair<Integer, T> sendRequestAndWait(Context context, BaseRequest request, TypeToken<CommonResponse<T>> tclass) throws Throwable {

        // Ignore ping check
        isPingCheckRequired();
        logger.debug("message=\"Ping check is ignored\"");

        // Same header order as the asynchronous path: the meta header first, then a security
        // header that asks for location.
        request.setMetaHeader(createMetaHeader(context));

        request.setSecurityHeader(createSecurityHeader(context, true));

        String urlPath = getConnectionUrl(context, "phone_access", false);
        // Unlike enqueueRequest, verification is mandatory here: with no stored public key,
        // SignatureException is thrown before any connection is made. All exceptions propagate to
        // the caller, since there is no callback.
        PublicKey publicKey = DeviceFingerprints.getPublicKey(context);
        if (publicKey == null) {
            throw new SignatureException("Message not verified");
        }
        int timeoutVal = (timeout != null) ? timeout : 20000;

        // Blocks the calling thread for up to the 10000 ms connect timeout plus the read timeout.
        // On Android's main thread, network access throws NetworkOnMainThreadException.
        return postRequest(context, urlPath, request, tclass, publicKey, timeoutVal, true, true/*enforce PK Pinning*/);
    }

    /**
     * Posts the log bytes and returns the server's reply text, or null when no reply can be read;
     * upload failures are logged and never thrown. Writing and reading are separate phases: the
     * reply is attempted whenever a connection object exists, even after the write failed.
     */
    public String uploadLogFile(Context context, UploadLogFileRequest reqToUpload, boolean verifySignature, ByteArrayOutputStream logFile) {

        // When isNotActivated reports true, the URL and the pins use the onboarding DataCenter,
        // which is DataCenter.US unless one was passed to the constructor.
        boolean isOnboard = SdkSession.getInstance().getLocalStorage().isNotActivated(context);
        String urlPath = getConnectionUrl(context, "mobileLog", isOnboard);

        String fileName = reqToUpload.getLocalLogFileName();
        String savedFileName = reqToUpload.getExportFileName();
        String response = null;
        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        DataInputStream inputStream = null;

        try {
            // Ignore ping check
            isPingCheckRequired();
            logger.debug("message=\"Ping check is ignore\"");

            logger.info(String.format("message=\"Prepare to upload the [file='%s'] to server. remote filename='%s'\"", fileName, savedFileName));

            URL url = new URL(urlPath);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Pinning is installed here, before getOutputStream opens the connection, because the
            // socket factory can't be changed after connecting.
            enforcePkPinning(connection, context, isOnboard);
            connection.setDoInput(true);
            /* Output */
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;");
            // The remote file name travels in this header, since the body written below carries
            // only the log bytes.
            connection.setRequestProperty("X-File-Name", savedFileName);

            // Request headers can only be set before connecting, so signing must finish before
            // getOutputStream is called.
            addSignedHeaders(context, connection, logFile, verifySignature);

            dos = new DataOutputStream(connection.getOutputStream());

            // These are the same bytes hashed inside addSignedHeaders, so the signature covers
            // exactly the uploaded body.
            logFile.writeTo(dos);
            dos.flush();
            logger.info("message=\"File uploaded to server\"");
        } catch (Throwable e) {
            logger.error(String.format("message=\"Uploading the file [path='%s'] to server FAILED\", \"msg=%s\"", fileName, e.getMessage()), e);
        } finally {
            // Closing the stream completes the request body; the reply is read afterwards from the
            // same connection.
            if (dos != null) {
                try {
                    dos.flush();
                    dos.close();
                } catch (IOException e) {
                    logger.error("message=\"Can not close dos\"", e);
                }
            }
        }

        //Connect to get the return message
        if (connection != null) {
            try {
                // HttpURLConnection throws IOException here for an error status, so such a reply
                // is logged and null is returned.
                inputStream = new DataInputStream(connection.getInputStream() );
                response = FileUtils.readStream(inputStream, true);
                logger.info("message=\"Response from server: " + response + "\"");
            } catch (IOException e) {
                logger.error("message=\"" + "error: " + e.getMessage() + "\"", e);
            } finally {
                FileUtils.closeQuietly(inputStream);
            }
        }
        return response;
    }

    /**
     * Sets mheader, optionally sheader, and a signature header. The signature covers the meta
     * header bytes, then the security header bytes, then the hash of the log bytes, in that order,
     * so changing the order or the header text changes the signed bytes. The security header is
     * signed even when verifySignature leaves it out of the request. Without a device private key,
     * the literal no_signature is sent.
     */
    private void addSignedHeaders(Context context, HttpURLConnection connection, ByteArrayOutputStream logFile, boolean verifySignature) throws IOException, NoSuchAlgorithmException, SignatureException, NoSuchProviderException, InvalidKeyException, InvalidKeySpecException {

        // Each createSecurityHeader call makes a new OTP and timestamp, and false leaves out
        // location. Both strings are built once here so the text sent is exactly the text signed.
        String securityHeader = createSecurityHeader(context, false).toJsonString();
        String metaHeader = createMetaHeader(context).toJsonString();

        if (verifySignature) {
            connection.setRequestProperty("sheader", securityHeader);
        }
        connection.setRequestProperty("mheader", metaHeader);
        // Placeholder, replaced below once the signature value is known.
        connection.setRequestProperty("signature", "");

        PrivateKey privateKey = DeviceFingerprints.getPrivateKey(context);

        String signature = null;
        if (privateKey == null) {
            signature = "no_signature";
        } else {
            byte[] data = null;
            if (logFile != null) {
                data = logFile.toByteArray();
            }

            // Only the hash of the log bytes is signed, which keeps data2sign small whatever the
            // file size.
            byte[] dataHash = SignatureUtils.sha256(data);

            byte[] mHeaderByteArray = metaHeader.getBytes();
            byte[] sHeaderByteArray = securityHeader.getBytes();

            // Example: a 300-byte meta header and a 200-byte security header place the security
            // header at offset 300 and the hash at offset 500.
            byte[] data2sign = new byte[mHeaderByteArray.length + sHeaderByteArray.length + dataHash.length];
            System.arraycopy(mHeaderByteArray, 0, data2sign, 0, mHeaderByteArray.length);
            System.arraycopy(sHeaderByteArray, 0, data2sign, mHeaderByteArray.length, sHeaderByteArray.length);
            System.arraycopy(dataHash, 0, data2sign, mHeaderByteArray.length + sHeaderByteArray.length, dataHash.length);

            signature = SignatureUtils.sign(SignatureAlgorithm.SIGNATURE_ALGORITHM_SHA256, data2sign, privateKey);
        }
        connection.setRequestProperty("signature", signature);
    }

    /**
     * Returns the status and body. The body is non-null only for a 200 reply whose verified
     * CommonResponse had a body. Exceptions are logged with the filtered request and rethrown
     * unchanged. tclazz is a raw TypeToken, so the cast of the body to T is unchecked.
     */
    private <T extends Response> Pair<Integer, T> postRequest(Context context, String urlPath, Request request, TypeToken tclazz, PublicKey publicKey, int timeout, boolean signRequest, boolean enforcePKPinning) throws Throwable {
        T responseObj = null;
        int statusCode = -1;
        String requestBody = null;
        final String requestType = request.getRequestType();
        // BaseRequest has its own filtered log form; any other Request falls back to
        // toFilteredJsonString.
        final String requestForSplunk = request instanceof BaseRequest ? ((BaseRequest) request).toSplunkFriendlyFilteredJsonString() : request.toFilteredJsonString();

        try {
            requestBody = request.toJsonString();
            // With signRequest true, the JSON is wrapped in a CommonRequest and replaced by a JWT
            // from JwtUtils. With no device private key, the plain JSON is sent instead.
            if (signRequest) {
                //calculate jwt
                PrivateKey privateKey = DeviceFingerprints.getPrivateKey(context);
                CommonRequest commonRequest = new CommonRequest();
                commonRequest.setBody(requestBody);
                if (privateKey != null) {
                    requestBody = JwtUtils.signRequestBody(commonRequest, privateKey);
                }
            }

            logger.info("message=\"sendRequest " + request.getRequestType() + "\", request=" + requestForSplunk);

            URL url = new URL(urlPath);

            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            if (enforcePKPinning) {
                logger.debug("message=\"sendRequest enforcePKPinning\"");
                enforcePkPinning(connection, context);
            }

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-type", "application/json; charset=utf-8");
            connection.setRequestProperty("Connection", "close");

            // Looks up the same key source as the signing step, so this header tells the server
            // whether the body is a JWT or plain JSON when signRequest is true.
            if (DeviceFingerprints.getPrivateKey(context) != null) {
                connection.setRequestProperty("jwt", "true");
            } else {
                connection.setRequestProperty("jwt", "false");
            }

            // Example: timeout 5000 gives a 20000 ms read timeout, while 45000 gives 45000.
            // Connection setup has its own fixed 10000 ms limit.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(Math.max(timeout, 20000));

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            logger.debug("message=\"sendRequest before opening output stream : " + requestBody.replace("\"", "'") + "\"");
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

            wr.writeBytes(requestBody);

            wr.flush();
            wr.close();

            try {
                logger.debug("message=\"sendRequest before getting response code\"");
                // An UnknownHostException is logged at debug and rethrown; the outer catch logs it
                // again and passes it up.
                statusCode = connection.getResponseCode();
            } catch (UnknownHostException ex) {
                logger.debug("message=\"sendRequest exception getting response code\"");
                throw ex;
            }

            // getResponseCode gives -1 when the reply is not valid HTTP. Anything at or below -1
            // is kept as -1, the value callers treat as no usable status.
            if (statusCode <= -1) {
                statusCode = -1;
            }

            // Only 200 is read; every other status, such as 204 or 500, returns with a null body.
            if (200 == statusCode) {
                InputStream inputStream = connection.getInputStream();

                // Setting Accept-Encoding by hand turns off the connection's automatic
                // decompression, so the gzip stream is unwrapped here when the server labels the
                // body gzip.
                if ("gzip".equals(connection.getContentEncoding())) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader rd = new BufferedReader(reader);
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine drops line terminators, so a multi-line body is joined into one string.
                // JSON and JWT text survive this, because JSON strings can't hold raw newlines.
                while ((line = rd.readLine()) != null) {
                    buffer.append(line);
                }
                rd.close();
                inputStream.close();

                String body;
                // PingRequest replies are read as plain JSON. Every other reply must be a JWT that
                // JwtUtils verifies with publicKey and unwraps, and any failure there becomes
                // SignatureException.
                if (request instanceof PingRequest) {
                    body = buffer.toString();
                } else {
                    try {
                        body = JwtUtils.verifyAndParse(buffer.toString(), publicKey);
                    } catch (Throwable e) {
                        final String requestBodyForSplunk = request instanceof BaseRequest ? ((BaseRequest)request).toSplunkFriendlyFilteredJsonString() : request.toFilteredJsonString();
                        logger.info(String.format("message=\"Got UNVERIFIED response = %s from server for the requestBody: %s\"", buffer.toString(), requestBodyForSplunk));
                        throw new SignatureException("Message not verified");
                    }
                }

                Gson gson;
                if (request instanceof PingRequest) {
                    // Only ping replies are deserialized with SkippedFieldExclusionStrategy.
                    gson = new GsonBuilder().addDeserializationExclusionStrategy(new SkippedFieldExclusionStrategy()).create();
                } else {
                    gson = new GsonBuilder().disableHtmlEscaping().create();
                }

                // The caller's token decides the concrete body class. A missing body is logged and
                // leaves the result body null while the status stays 200.
                CommonResponse<T> responseCommon = gson.fromJson(body, tclazz.getType());

                logger.info("message=\"sendRequest " + requestType + " response=" + responseCommon.toSplunkFriendlyFilteredJsonString());

                if (responseCommon.getBody() != null) {
                    responseObj = (T) responseCommon.getBody();
                } else {
                    logger.error(String.format("message=\"Body does not exists. response: %s\"", body));
                }
            } else {
                final String requestBodyForSplunk = request instanceof BaseRequest ? ((BaseRequest)request).toSplunkFriendlyFilteredJsonString() : request.toFilteredJsonString();
                logger.error(String.format("message=\"Server Call. Response did not receive. \",statusCode=\"%d\", url=\"%s\", requestBody= \"%s\"", statusCode, urlPath, requestBodyForSplunk));
            }
        } catch (final Throwable e) {
            final String requestBodyForSplunk = request instanceof BaseRequest ? ((BaseRequest)request).toSplunkFriendlyFilteredJsonString() : request.toFilteredJsonString();
            logger.error(String.format("message=\"Server Call. Request failed.\", RequestBody= \"%s\"",requestBodyForSplunk), e);
            // Rethrows the original Throwable so callers see the real cause, such as
            // SignatureException or a socket timeout.
            throw e;
        }
        return new Pair<>(statusCode, responseObj);
    }

    /**
     * Joins scheme, host, a fixed first path segment and httpParam with slashes. Example: the
     * LogTag check enabled and httpParam phone_access give https, the DataCenter host, the fixed
     * segment, then phone_access. A null httpParam ends the URL with a slash after the fixed
     * segment.
     */
    public String getConnectionUrl(Context context, String httpParam, boolean isOnboard) throws IllegalArgumentException {
        DataCenter connectionDataCenter = (dataCenter != null) ? dataCenter : resolveDataCenter(context, isOnboard);
        String host = connectionDataCenter.getHost();
        // The scheme follows the same LogTag check that enables pinning, so pinned connections are
        // https.
        String schemeProtocol = LogTag.instance.isEnabled(context, true) ? "https" : "http";
        if (httpParam == null) {
            return String.format("%s://%s/%s/", schemeProtocol, host, "pingid");
        }
        return String.format("%s://%s/%s/%s", schemeProtocol, host, "pingid", httpParam);
    }

    /**
     * Static and shared by JSON requests and log uploads. It gathers device, host-app, locale,
     * root, lock and network details fresh on every call, and logs how long the network part took.
     */
    public static MetaHeader createMetaHeader(Context context) {
        MetaHeader metaHeader = new MetaHeader();
        metaHeader.setApiVersion("16.0");
        metaHeader.setSdkVersion("1.6.4(4242)");
        metaHeader.setOsVersion(AppInfo.getOsVersion());
        metaHeader.setDeviceType("Android");
        metaHeader.setVendor(Build.MANUFACTURER);

        metaHeader.setModel(Build.MODEL);
        metaHeader.setPrettyDeviceModel(Build.BRAND + " " + Build.MODEL);

        metaHeader.setAppId(SdkSession.getInstance().getServerUrl());
        metaHeader.setHostingAppName(AppInfo.getAppLabel(SdkSession.getInstance().getApplication()));
        metaHeader.setHostingAppVersion(AppInfo.getVersionNameAndCode(SdkSession.getInstance().getApplication()));
        // Parentheses in the package name are replaced with spaces before sending.
        metaHeader.setHostingAppPackageId(context.getApplicationInfo().packageName.replace("(", " ").replace(")", " "));
        Locale locale = Locale.getDefault();
        // Example: an English locale for the United States gives en-US, while a locale with no
        // country gives en- with a trailing hyphen.
        metaHeader.setLocale(locale.getLanguage() + "-" + locale.getCountry());
        boolean isRooted = SdkSession.getInstance().getLocalStorage().isRooted(context);
        metaHeader.setRooted(isRooted);

        boolean isLocked = DeviceFingerprints.isDeviceLocked(context);
        metaHeader.setDeviceLocked(isLocked);

        // With no connected network, currentNetworkType stays null, and both the network type and
        // the networks info are left unset.
        NetworkInfo netInfo = OnboardUtil.getConnectedNetworkInfo(context);
        NetworkType currentNetworkType = null;

        if (netInfo != null) {
            // TYPE_MOBILE, TYPE_WIFI and TYPE_WIMAX each map to their own value; any other
            // connected type, such as Ethernet, becomes NETWORK_OTHER.
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    currentNetworkType = NetworkType.NETWORK_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    currentNetworkType = NetworkType.NETWORK_WIFI;
                    break;
                case ConnectivityManager.TYPE_WIMAX:
                    currentNetworkType = NetworkType.NETWORK_WIMAX;
                    break;
                default:
                    currentNetworkType = NetworkType.NETWORK_OTHER;
            }
        }

        if (currentNetworkType != null) {
            metaHeader.setNetworkType(currentNetworkType.getValue());

            Date collectStart = new Date();
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("base64:");

            StringBuilder networkInfoBuilder = new StringBuilder();
            // The reporters get this separately fetched active network, not netInfo from above.
            NetworkInfo reportedNetInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Only an available and connected network is reported
            if (reportedNetInfo != null && !(reportedNetInfo.isAvailable() && reportedNetInfo.isConnected())) {
                reportedNetInfo = null;
            }
            WifiInfoReporter wifiInfoReporter = new WifiInfoReporter(context, reportedNetInfo);
            // The collected text has the shape ws:, then the wifi info, then ,ms:, then the cell
            // info. Only its hash from DeviceFingerprints, prefixed with base64:, goes into the
            // header.
            networkInfoBuilder.append("ws:");
            wifiInfoReporter.appendWifiInfo(networkInfoBuilder);

            CellInfoReporter cellInfoReporter = new CellInfoReporter(context, reportedNetInfo);
            networkInfoBuilder.append(",ms:");
            cellInfoReporter.appendCellInfo(networkInfoBuilder);

            String networksStatsString = networkInfoBuilder.toString();
            String fpBase64 = DeviceFingerprints.hash(networksStatsString);
            infoBuilder.append(fpBase64);
            metaHeader.setNetworksInfo(infoBuilder.toString());
            Date collectEnd = new Date();
            logger.debug("message=\"Network stats collecting time: " + (collectEnd.getTime() - collectStart.getTime()) + "\"");
        }

        return metaHeader;
    }

    /**
     * Each call builds a new header: a fresh OTP, the device fingerprint, the stored device id, a
     * timestamp and zone offset, and, when asked and allowed, the last known location. It ends by
     * broadcasting a local intent announcing the new OTP. Two calls for one request would
     * therefore carry different OTPs and timestamps.
     */
    private SecurityHeader createSecurityHeader(Context context, boolean includeLocationInfo) {
        PreferenceMgr localStorage = SdkSession.getInstance().getLocalStorage();
        String deviceFingerPrint = DeviceFingerprints.getDeviceFingerprint(context);
        String deviceId = localStorage.getDeviceId(context);

        SecurityHeader securityHeader = new SecurityHeader();
        String otpValue = DeviceFingerprints.generateOtp(context, 8);
        securityHeader.setOtp(otpValue);
        securityHeader.setDeviceFp(deviceFingerPrint);
        securityHeader.setDeviceId(deviceId);

        // Locale.US keeps the digits Western whatever the device language, with millisecond
        // precision. The zone is sent separately as an offset such as +0100. New formatters per
        // call avoid sharing SimpleDateFormat, which is not thread-safe, across threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        SimpleDateFormat timeZoneFormat = new SimpleDateFormat("Z", Locale.getDefault());
        Date date = new Date();
        securityHeader.setTimestamp(simpleDateFormat.format(date));
        securityHeader.setTimezone(timeZoneFormat.format(date));

        // Without fine location permission, location is silently dropped even when asked for, and
        // no location header is set.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            logger.info("message=\"No ACCESS_FINE_LOCATION permission, cannot get cell location info\"");
            includeLocationInfo = false;
        }

        if (includeLocationInfo) {
            double latitude, longitude, altitude;
            float accuracy;
            Location location = null;

            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only locations from the last 30 minutes are accepted
            long locTimeInMinRequired = Calendar.getInstance().getTimeInMillis() - 30 * 60 * 1000L;
            Application application = SdkSession.getInstance().getApplication();

            boolean canReadLocation = ActivityCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // From Android 10 (API 29) on, reading location while the process is not RESUMED also
            // needs ACCESS_BACKGROUND_LOCATION; without it, location is skipped.
            if (canReadLocation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
                if (lifecycle.getCurrentState() != Lifecycle.State.RESUMED && ActivityCompat.checkSelfPermission(application, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    canReadLocation = false;
                }
            }

            if (canReadLocation) {
                // Scans every provider's last known fix without requesting updates, so only fixes
                // the system already has cached are considered.
                float bestAcc = Float.MAX_VALUE;
                long bestLocTime = Long.MIN_VALUE;
                List<String> locproviders = lm.getAllProviders();
                for (String prv : locproviders) {
                    Location loc_tmp = null;

                    if (ActivityCompat.checkSelfPermission(SdkSession.getInstance().getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        loc_tmp = lm.getLastKnownLocation(prv);
                    }

                    if (loc_tmp != null) {
                        float acc_tmp = loc_tmp.getAccuracy();
                        long locTime = loc_tmp.getTime();

                        // Among fixes newer than 30 minutes, the smallest accuracy radius wins.
                        // Example: a 5-minute-old fix at 20 m beats a 2-minute-old fix at 50 m.
                        if (locTime > locTimeInMinRequired && acc_tmp < bestAcc) {
                            bestAcc = acc_tmp;
                            location = loc_tmp;
                            bestLocTime = locTime;
                        } else if (locTime < locTimeInMinRequired && bestAcc == Float.MAX_VALUE && locTime > bestLocTime) {
                            location = loc_tmp;
                            bestLocTime = locTime;
                        }
                    }
                }
            }

            // The cutoff is now minus 1,800,000 ms. Any fallback older than that is discarded
            // here, so only a fix inside the 30-minute window becomes a LocationHeader.
            if (location != null && location.getTime() < locTimeInMinRequired) {
                location = null;
            }
            LocationHeader locationHeader = null;
            if (location != null) {
                locationHeader = new LocationHeader();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                altitude = location.getAltitude();
                accuracy = location.getAccuracy();

                locationHeader.setLatitude(latitude);
                locationHeader.setLongitude(longitude);
                locationHeader.setAltitude(altitude);
                locationHeader.setAccuracy(accuracy);
            }

            // When location was asked for but nothing qualified, a null LocationHeader is set
            // explicitly. When it was not asked for, this setter is never called.
            securityHeader.setLocationHeader(locationHeader);
        }

        logger.info("message=\"CommunicationManager createSecurityHeader LOCAL_INTENT_OTP_IS_CHANGED\"");
        // Sent only inside this app's process through LocalBroadcastManager, on every header
        // build, including the signed headers of log uploads.
        Intent intent = new Intent("com.pingidentity.pingid.otp.is.changed");// Notify about OTP creation
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return securityHeader;
    }

}
