/*
 * Runs the device re-pairing exchange as a started service. onStartCommand sends a repair request
 * carrying a fresh random, a device fingerprint and an RSA public key, then starts one background
 * retry. A zero server status makes the service listen for a local broadcast carrying the push
 * reply. That reply is accepted only if its random is still pending; the encrypted sid is then
 * decrypted with the stored private key, and a test OTP request confirms the pairing. Results
 * travel as Handler messages (what 1 success, what 6 error) to the session callback, and success
 * stops the service.
 */
package syvania.onboard;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.PingID;
import syvania.SdkSession;
import syvania.accellsutils.CryptoUtils;
import syvania.beans.BaseResponse;
import syvania.beans.CommonResponse;
import syvania.beans.RepairDeviceRequest;
import syvania.beans.RepairTestOtpRequest;
import syvania.beans.RepairTestOtpResponse;
import syvania.communication.CommunicationManager;
import syvania.communication.ResponseCallback;
import syvania.internal.DeviceFingerprints;
import syvania.prefs.PreferenceMgr;

public class OnRepairingService extends Service {

    private static final Logger logger = LoggerFactory.getLogger(OnRepairingService.class);
    // the time that we sent the repair request (used to limit repeated repair requests)
    private long lastRepairTime;
    // number of attempts to issue repair device request in the last 30 seconds (used to limit repeated repair requests)
    private long repairAttempts;

    /**
     * Holds randoms sent in repair requests and not yet matched by a push reply. Each send adds
     * one and each accepted reply removes one, so a given random is accepted at most once.
     */
    private List<String> pendingRandoms = new ArrayList<String>();

    @Override
    public IBinder onBind(Intent intent) {
        try {
            logger.debug("message=\"onBind\"");
        } catch (Exception e) {
            final String errorMessage = String.format("flow=\"REPAIRING\", result=\"failed\", " +
                    "eMsg=\"%s\", message=\"Cannot create OnRepairing service instance (onBind)\"",
                    e.getMessage());
            logger.error(errorMessage, e);
        }
        return binder;
    }

    /**
     * Set only by a successful test OTP response. It stops the retry thread from resending, and it
     * stops a later push reply from sending another test OTP request.
     */
    private boolean repairComplete = false;

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            logger.debug("message=\"onCreate\"");
            // This is the preference store used by every later step; onCreate runs before
            // onStartCommand, so it is set before any request is built.
            store = SdkSession.getInstance().getLocalStorage();
        } catch (Exception e) {
            final String errorMessage = String.format("flow=\"REPAIRING\", result=\"failed\", " +
                            "eMsg=\"%s\", message=\"Cannot create OnRepairing service instance (onCreate)\"",
                    e.getMessage());
            logger.error(errorMessage, e);
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("message=\"onDestroy\"");
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        try {
            logger.debug("message=\"onRebind\"");
            super.onRebind(intent);
        } catch (Exception e) {
            final String errorMessage = String.format("flow=\"REPAIRING\", result=\"failed\", " +
                            "eMsg=\"%s\", message=\"Cannot create OnRepairing service instance (onRebind)\"",
                    e.getMessage());
            logger.error(errorMessage, e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("message=\"onStartCommand\"");
        // The session becomes the callback that the handler forwards results to, and it is set
        // before any request can produce a response.
        callback = SdkSession.getInstance();
        final boolean started = sendRepairRequest();

        // Each start makes one retry. If the first send went out, the thread waits 15 s; if it was
        // refused, it waits 100 ms. It then sends again unless repair has completed. An interrupt
        // ends the sleep early and leads to the same check.
        retryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int timeToSleep = 15000;
                    if (!started) {
                        timeToSleep = 100;
                    }
                    Thread.sleep(timeToSleep);
                } catch (InterruptedException e) {
                    logger.info("retryRepairThread got Interrupted Exception");
                }
                if (!repairComplete) {
                    logger.info("do retry re-pair device");
                    sendRepairRequest();
                }
            }
        });
        retryThread.start();

        // START_STICKY lets the system restart the service after it is killed, which runs
        // onStartCommand again with a new request and a new retry thread.
        return START_STICKY;
    }

    /**
     * Only the latest retry thread is kept here, and the response callbacks interrupt this one.
     */
    private Thread retryThread;

    @Override
    public boolean onUnbind(Intent intent) {
        logger.debug("message=\"onUnbind\"");
        return super.onUnbind(intent);
    }

    /**
     * @return true when the repair request was sent and false in all other cases
     */
    private boolean sendRepairRequest() {

        // Without a push sender id, or with push disabled, no reply could arrive, so nothing is
        // sent and false is returned.
        String pushSenderId = SdkSession.getInstance().getLocalStorage().getPushSenderId(this);

        if(pushSenderId == null || pushSenderId.length() == 0) {
            logger.info("cannot migrate from OS 25 - no push sender ID");
            return false;
        }

        if (store.isGcmModeDisabled(this)) {
            logger.info("cannot migrate from OS 25 - device is pushless");
            return false;
        }

        // If last repair time was in the last 30 seconds, increment the number of repair attempts, otherwise reset it,
        // so that at most 4 requests are sent within the same 30 seconds
        if(lastRepairTime > System.currentTimeMillis() - 30000){
            // Example: the first call at time t sets lastRepairTime = t and attempts = 1. Calls
            // before t + 30 s raise the count to 2, 3 and 4, and the fifth is refused.
            // lastRepairTime does not move inside the window, so the window runs from its first
            // call.
            repairAttempts++;
            if (repairAttempts > 4) {
                logger.info("cannot send more calls of repair device then 4 times at the same 30 seconds");
                return false;
            }
        } else {
            lastRepairTime = System.currentTimeMillis();
            repairAttempts = 1;
        }

        try {
            RepairDeviceRequest request = new RepairDeviceRequest();

            request.setApplicationId(SdkSession.getInstance().getServerUrl());
            final String random = Long.toString(CryptoUtils.generateRandom());
            request.setRandom(random);
            // The random is recorded before sending so that a push reply carrying it can be
            // matched in handleRepairTestOtp.
            pendingRandoms.add(random);
            // A new fingerprint is generated and stored, then read back from storage for the
            // request.
            store.setDeviceFingerPrint(this, DeviceFingerprints.generateDeviceFingerprint());
            String deviceP = DeviceFingerprints.getDeviceFingerprint(this);
            logger.debug("Message=\"deviceFP=" + deviceP +"\"");
            request.setDeviceFp(deviceP);

            // The key pair is generated once per service instance and kept in publicKey, so
            // retries send the same public key. The private key is stored as base64 of its encoded
            // form, for decrypting the sid later.
            if (publicKey == null) {
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
                keyGen.initialize(2048);
                logger.info("[flow=REPAIR] before generating key");
                KeyPair keyPair = keyGen.generateKeyPair();
                logger.info("[flow=REPAIR] after generating key");

                byte[] bytesPrivateKey = keyPair.getPrivate().getEncoded();
                String privateKeyString = new String(android.util.Base64.encode(bytesPrivateKey, android.util.Base64.NO_WRAP));

                store.storeKeyPair(this, privateKeyString, keyPair);
                publicKey = keyPair.getPublic();
            }
            byte [] publicKeyBytes = publicKey.getEncoded();
            // The commons-codec encodeBase64 call does not chunk its output, so the key is sent as
            // a single-line base64 string.
            byte[] encodedPublicKey  = org.apache.commons.codec.binary.Base64.encodeBase64(publicKeyBytes);
            request.setPublicKey(new String(encodedPublicKey));


            RepairCallback callback = new RepairCallback(this);

            CommunicationManager commManager = new CommunicationManager(this);
            commManager.setPingCheckEnabled(false);
            // The server's answer arrives in RepairCallback. True is returned once the request is
            // queued, not when it succeeds.
            commManager.enqueueRequest(this, false, false, request,
                    new TypeToken<CommonResponse<BaseResponse>>() {
                    }, callback);

        } catch (Exception e) {
            final String errorMessage = String.format("flow=\"REPAIR\", flowType=\"%s\", " +
                            "result=\"failed\", eMsg=\"%s\", description=\"No Network\"",
                    "onRepairing", e.getMessage());
            logger.error(errorMessage, e);
            // Any failure while building or queuing the request is reported as error -103 and
            // counts as not sent.
            reportError(-103);
            return false;
        }

        return true;
    }

    private PreferenceMgr store;
    private PublicKey publicKey;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder
    {

    }

    /**
     * Handler() binds to the looper of the thread that constructs the service, normally the main
     * thread, so results are delivered there.
     */
    private Handler handler = new RepairHandler(this);

    private static class RepairHandler extends Handler {
        private OnRepairingService service;

        RepairHandler(OnRepairingService repairingService) {
            service = repairingService;
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 6 carries an error code in arg1 and an optional description under "response";
            // code 1 means repair succeeded.
            int what = msg.what;

            switch (what) {
                case 6: // error
                    logger.error(String.format("message=\"Handler received error message. msg: %s\"",
                            msg.toString()));

                    Bundle messageBundle = msg.getData();
                    String errorMessage = null;
                    if (messageBundle != null) {
                        errorMessage = messageBundle.getString("response");
                    }
                    int errorCode = msg.arg1;
                    // With no callback set, the error is only logged.
                    if (service.callback == null) {
                        logger.error(String.format("message=\"Error Event is lost. \", ErrorCode=\"%d\", " +
                                "errorMessage=\"%s\"", errorCode, errorMessage));
                    } else {
                        ((SdkSession) service.callback).onPairingError(errorCode, errorMessage, PingID.PIDErrorDomain.PIDInternalError);
                    }
                    break;
                case 1:
                    OnboardingResult state = OnboardingResult.RE_PARING_FINISHED_SUCCESSFULLY;
                    if (service.callback == null) {
                        logger.error("message=\"Event is lost. \", Event= \"RE_PARING_FINISHED_SUCCESSFULLY'");
                    } else {
                        ((SdkSession) service.callback).onPairingResult(state);
                    }

                    logger.info("reason = \"OnRepairing finished, Stop the Service\"");
                    // Only the success branch stops the service; the error branch leaves it
                    // running.
                    service.stopSelf();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private class RepairCallback extends ResponseCallback<BaseResponse> {

        RepairCallback(Context context) {
            super(context);
        }

        @Override
        protected void handleResponse(BaseResponse response) {
            // Status 0 means the server accepted the request and will push its reply. The receiver
            // is registered only at this point, so a broadcast sent earlier is not seen.
            if (response.getResponseStatus() == 0) {
                logger.info("message=\"Success send repair message. wait for push");
                logger.info("message=\"OnRepairing Register GCM Event\"");

                IntentFilter intentFilter = new IntentFilter("com.accells.onRepair.gcm.push.notification.received");
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(gcmReceiver, intentFilter);

            } else {
                logger.error(String.format("result=\"failed repair\", message=\"Error from server.\", " +
                        "response=\"%s\"", response.toString()));
                // The server status becomes the error code. Interrupting the retry thread wakes it
                // at once, and because repair is not complete it sends another repair request.
                Message msg = Message.obtain(null, 6, response.getResponseStatus(), 0);
                Bundle bundle = new Bundle();
                bundle.putString("response", response.getErrorDescription());
                bundle.putSerializable("PIDError", PingID.PIDErrorDomain.PIDErrorWithRepairing);
                msg.setData(bundle);
                handler.sendMessage(msg);

                retryThread.interrupt();
            }
        }

        @Override
        public void onStatusError(int statusCode) {
            // HTTP-level failures pass their status code on as the error code.
            OnRepairingService.this.reportError(statusCode);
        }

        @Override
        public void onRequestError(Throwable throwable) {
            // Transport failures carry no status, so they are all reported as 400.
            OnRepairingService.this.reportError(400);
        }
    }

    private BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("message=\"Push notification repairTestOtp received\"");
            logger.info("message=\"OnRepairing UnRegister GCM Event\"");
            // The receiver unregisters before handling, so one registration handles exactly one
            // broadcast.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(gcmReceiver);
            handleRepairTestOtp(intent);
        }
    };

    public void handleRepairTestOtp(Intent intent) {
        // Missing extras are reported as error -103.
        if (intent == null || intent.getExtras() == null) {
            logger.error("flow=\"REPAR_TEST_OTP\", result=\"failed\", message=\"Extras of intent are empty\"");
            Message msg = Message.obtain(null, 6, -103, 0);
            handler.sendMessage(msg);
            return;
        }
        Bundle extras = intent.getExtras();
        String sessionId = extras.getString("session_id");
        String otpCounter = extras.getString("otp_counter");
        String encryptedSid = extras.getString("sid");
        String deviceId = extras.getString("device_id");
        String publicKey = extras.getString("public_key");
        String random = extras.getString("random");

        // A reply with no random is dropped without reporting an error.
        if(random == null) {
            logger.error("random cannot be empty");
            return;
        } else {
            logger.info(String.format("flow=\"REPAIR_TEST_OTP\", auth_session_id=\"%s\", \"deviceID=\"%s, \"random=\"%s, message=\"Start\"", sessionId, deviceId,
                    random));

            int indexToRemove = -1;
            // Making sure the random exists in memory
            for (int i = 0; i < pendingRandoms.size(); i++) {
                // If the same random is pending twice, the last match wins and only that one is
                // removed.
                if (pendingRandoms.get(i).equals(random)) {
                    indexToRemove = i;
                }
            }

            if (indexToRemove == -1) {
                logger.error(String.format("flow=\"REPAIR_TEST_OTP\", auth_session_id=\"%s\", result=\"failed\", message=\"Invalid sessionId. Cannot locate random. \", random=\"%s\"",
                        sessionId, random));
                // An unknown or already used random is reported as error -7.
                Message msg = Message.obtain(null, 6, -7, 0);
                handler.sendMessage(msg);
                return;
            } else {
                // Removing the random from memory so it can be used only once
                pendingRandoms.remove(indexToRemove);
            }

            // A failed counter check ends handling without sending an error message.
            if (!DeviceFingerprints.checkOtpCounter(this, otpCounter)) {
                return;
            }
        }

        //Re-populate sid
        try {
            // The sid arrives base64-encoded and encrypted for the public key sent in the repair
            // request. The cipher transformation is only the key's algorithm name, so the
            // provider's default mode and padding apply. Any failure ends handling after logging.
            byte[] encryptedBytes = Base64.decode(encryptedSid, Base64.DEFAULT);
            PrivateKey privateKey = DeviceFingerprints.getPrivateKey(this);
            Cipher decryptor = Cipher.getInstance(privateKey.getAlgorithm());
            decryptor.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] decryptedBytes = decryptor.doFinal(encryptedBytes);

            String sidString = new String(decryptedBytes);

            store.setSid(this, sidString);
        } catch (Exception e) {
            logger.error("repairing - cannot decrypt sid");
            return;
        }

        // The decrypted sid is stored even when repair has already completed; only the test OTP
        // request is skipped.
        if (repairComplete) {
            logger.info("the re-pairing process is succeeded, don't continue sending REPAR_TEST_OTP request");
            return;
        }

        // Here publicKey is the string from the push extras and shadows the field, which stays
        // unchanged.
        SdkSession.getInstance().setSessionKey(sessionId);
        store.setDeviceId(this, deviceId);
        store.setPublicKey(this, publicKey);

        try {
            RepairTestOtpRequest request = new RepairTestOtpRequest();
            request.setSessionId(sessionId);

            TestOtpCallback callback = new TestOtpCallback(this);

            CommunicationManager commManager = new CommunicationManager(this);
            commManager.setPingCheckEnabled(false);
            // This is sent with sendRequest, whereas the repair request used enqueueRequest; the
            // response is handled by TestOtpCallback.
            commManager.sendRequest(this, request, new TypeToken<CommonResponse<RepairTestOtpResponse>>() {
            }, callback);
        } catch (Exception e) {
            final String errorMessage = String.format("flow=\"REPAIR_TEST_OPT\", flowType=\"%s\", " +
                            "result=\"failed\", eMsg=\"%s\", description=\"No Network\"",
                    "onRepairing", e.getMessage());
            logger.error(errorMessage, e);
            reportError(-103);
        }

    }

    private class TestOtpCallback extends ResponseCallback<RepairTestOtpResponse> {

        TestOtpCallback(Context context) {
            super(context);
        }

        @Override
        protected void handleResponse(RepairTestOtpResponse response) {
            if (response.getResponseStatus() == 0) {
                logger.info("message=\"Success receive repair test otp message. complete re-paring");

                // Success marks the device activated and migrated, and it sets repairComplete
                // before the interrupt below, so the woken retry thread does not resend.
                store.markActivated(getContext());
                store.markMigrationCompleted(getContext());
                repairComplete = true;

                Message msg = Message.obtain(null, 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("repair.response", response);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } else {
                logger.error(String.format("result=\"failed repair test otp\", message=\"Error from server.\", " +
                        "response=\"%s\"", response.toString()));
                // Once repair has completed, a later failing response is only logged, and the
                // method returns before the interrupt.
                if (repairComplete) {
                    logger.info("the re-pairing process is succeeded, don't send error message");
                    return;
                }
                Message msg = Message.obtain(null, 6, response.getResponseStatus(), 0);

                Bundle bundle = new Bundle();
                bundle.putString("response", response.getErrorDescription());
                bundle.putSerializable("PIDError", PingID.PIDErrorDomain.PIDErrorWithRepairingTestOtp);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
            // After a failure, the interrupt wakes the retry thread, which sends a new repair
            // request because repair is not complete.
            retryThread.interrupt();
        }

        @Override
        public void onStatusError(int statusCode) {
            OnRepairingService.this.reportError(statusCode);
        }

        @Override
        public void onRequestError(Throwable throwable) {
            OnRepairingService.this.reportError(400);
        }
    }

    private void reportError(int errorCode) {
        logger.error(String.format("message=\"Request FAILED\" ," +
                "reason=\"response not received\", error=\"%d service will be stopped\"", errorCode));
        // The empty bundle makes the handler's "response" lookup yield null, so only the code is
        // forwarded.
        Message msg = Message.obtain(null, 6, errorCode, 0);
        msg.setData(new Bundle());
        handler.sendMessage(msg);
    }

    /**
     * Set in onStartCommand; the handler casts it to SdkSession before forwarding results.
     */
    private OnboardingCallback callback = null;
}
