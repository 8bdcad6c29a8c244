/*
 * Static entry point for incoming push data that the messaging service has already turned into a
 * Bundle. handlePushMessage accepts only bundles whose "pingidsdk" value is "true", then
 * dispatches on "msg_type". Auth pushes may go through a root-detection step and then to an
 * asynchronous session-info request whose reply is handled by SessionInfoCallback. Onboard and
 * repair pushes are re-broadcast locally with their fields copied, and cancel types clear the
 * session payload and notify the listener. State is shared through the SdkSession singleton, which
 * holds the busy flag, session key, activation code and current payload.
 */
package syvania.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.PingID;
import syvania.SdkSession;
import syvania.beans.CommonResponse;
import syvania.beans.GetSessionInfoRequest;
import syvania.beans.GetSessionInfoResponse;
import syvania.communication.CommunicationManager;
import syvania.communication.RequestException;
import syvania.prefs.SessionInfoCallback;
import syvania.safetynet.RootDetectionService;

/**
 * Common code for FCM Push handling.
 */
public class PingIdPushHelper {

  /**
   * Bundle key that marks a push as sent for this SDK; its value must be the string "true".
   */
  private static final String PINGIDSDK_PUSH_IDENTIFIER_KEY = "pingidsdk";
  private static final Logger logger = LoggerFactory.getLogger(PingIdPushHelper.class);



  /**
   * Four-argument overload that decides whether a root-detection result is added to the
   * session-info request. When the stored setting says root detection is active, it enqueues
   * RootDetectionService and continues from that service's result callback. Otherwise it goes
   * straight to the six-argument overload with a null posture and nonce, which leaves all posture
   * fields off the request.
   */
  private static void getSessionInfo(final Context context, final String authSessionId, final boolean isSilentPush, final Bundle extras) {
    if (SdkSession.getInstance().getLocalStorage().isRootDetectionActive(SdkSession.getInstance().getApplication())) {
      // With a null handler, onReceiveResult runs directly on whatever thread calls send, not on a
      // Looper thread.
      ResultReceiver rootResultReceiver = new ResultReceiver(null) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
          super.onReceiveResult(resultCode, resultData);

          // The result bundle is read by the keys "snposture" and "snnonce"; a null posture makes
          // the next step skip every posture-related field.
          String posture = resultData.getString("snposture");
          String nonce = resultData.getString("snnonce");

          logger.info("[ROOT DETECTION] response is passed to the requesting Thread.");

          // The request is built only inside this callback, so it is sent only after root
          // detection answers; if no result arrives, no request is sent.
          getSessionInfo(context, authSessionId, isSilentPush, extras, posture, nonce);
        }
      };

      RootDetectionService.enqueueWork(SdkSession.getInstance().getApplication(), rootResultReceiver);
    } else {
      getSessionInfo(context, authSessionId, isSilentPush, extras, null, null);
    }
  }


  /**
   * Handle a received push request. This method checks the message type (auth,onboard,repair), reads the relevant information,
   * and communicates with PingID server to perform the requested operation.
   *
   * @param context to use. Not necessarily underlying Application context.
   */
  public static void handlePushMessage(Context context, String from, Bundle extras) {

    logger.info("Incoming Fcm msg");

    // A null bundle is only logged, with the current session key for context, and the push is
    // dropped.
    if (extras == null) {
      logger.error(String.format("message=\"GCMIntentService onHandleIntent intent is NULL\", \"auth_session_id=\"%s\"", SdkSession.getInstance().getSessionKey()));
      return;
    }

    // The push is processed only when the "pingidsdk" key is present and its value equals "true";
    // any other bundle returns here and is ignored.
    if (extras.containsKey(PINGIDSDK_PUSH_IDENTIFIER_KEY) &&
            (!extras.containsKey(PINGIDSDK_PUSH_IDENTIFIER_KEY) || extras.get(PINGIDSDK_PUSH_IDENTIFIER_KEY).equals("true"))) {
      logger.info("message=\"PingID SDK received a Gcm msg. Starting to process.\"");
    } else {
      logger.info("message=\" This is NOT a PingIDSDK push message.");
      return; //not our message.
    }



    try {
      Date arrivalTime = new Date();
      if (extras.isEmpty()) { // has effect of unparcelling Bundle
        logger.error("message=\"PUSH_RECEIVED Intent equals NULL or no data in intent\"");
        return;
      }

      String category = extras.getString("category");
      if (category != null && !category.isEmpty()) {
      }

      String msgType = extras.getString("msg_type");
      // For deleted_messages the full bundle is logged and no further action is taken.
      if ("deleted_messages".equals(msgType)) {
        logger.info("message=\"PUSH_RECEIVED deleted_messages  extra=" + extras.toString() + "\"");

      } else {

        // might be null if received a non pingidsdk-sent msg.
        String sessionId = extras.getString("session_id");

        // A missing session_id is only logged, and processing goes on with a null id.
        if (sessionId == null) {
          logger.info("message=\"SessionId is null, stopping\"");
        }

        String logSessionId = sessionId;
        logger.info(String.format("message=\"PUSH_RECEIVED\" , msgType=\"%s\", auth_session_id=\"%s\",  ts=\"%s\", message=\"Received GCM message performance_check_1\"", msgType, logSessionId, arrivalTime));

        if ("auth".equals(msgType)) {
          SdkSession.getInstance().getEventListener().onGeneralMessage("Authentication Push msg received");

          // An auth push is dropped when the session is already busy or when its session_id equals
          // the stored session key. This keeps a repeated push for the session in progress from
          // starting a second flow.
          if (SdkSession.getInstance().isBusy() || sessionId.equals(SdkSession.getInstance().getSessionKey())) {
            logger.info(String.format("flow=\"PUSH_RECEIVED Ignore the push. other push is handling \", auth_session_id=\"%s\"", logSessionId));
            return;
          }

          // Silent push
          boolean silentPush = false;
          // Silent mode is on only when "silp" is present and equals "true"; the flag is passed
          // through to SessionInfoCallback.
          if (extras.containsKey("silp") && extras.getString("silp").equals("true")) {
            silentPush = true;
          }

          // The session id is stored as the activation code before the session-info request
          // starts.
          SdkSession.getInstance().setActivationCode(sessionId);
          getSessionInfo(context, sessionId, silentPush, extras);

        } else if ("onboard".equals(msgType)) { // first pairing
          SdkSession.getInstance().getEventListener().onGeneralMessage("Onboarding Push msg received");

          // For onboarding, token, sid and session_id are forwarded under the same keys in a local
          // broadcast, and the component registered for that action does the server work.
          String otpRequest = extras.getString("token");
          String sessionIdExtra = extras.getString("sid");

          logger.debug(String.format("message=\"Send TestOtp message to the onboarding service \", auth_session_id=\"%s\"",
                  logSessionId));

          Intent intentSendToServer = new Intent("com.accells.gcm.push.notification.received");
          intentSendToServer.putExtra("session_id", sessionId);
          intentSendToServer.putExtra("token", otpRequest);
          intentSendToServer.putExtra("sid", sessionIdExtra);

          LocalBroadcastManager.getInstance(context).sendBroadcast(intentSendToServer);

          // pairing refresh
        } else if ("repair".equals(msgType)) {
          SdkSession.getInstance().getEventListener().onGeneralMessage("Re-pair push msg received");

          // Re-pair copies five push fields plus session_id into a local broadcast under the same
          // keys; a field missing from the push is put as null.
          String otpCounter = extras.getString("otp_counter");
          String sidInput = extras.getString("sid");
          String deviceId = extras.getString("device_id");
          String publicKey = extras.getString("public_key");
          String random = extras.getString("random");

          logger.debug(String.format("message=\"Send TestOtpAndFinalize message to the onRepairing service \", auth_session_id=\"%s\"", logSessionId));
          Intent intentSendToServer = new Intent("com.accells.onRepair.gcm.push.notification.received");
          intentSendToServer.putExtra("session_id", sessionId);
          intentSendToServer.putExtra("otp_counter", otpCounter);
          intentSendToServer.putExtra("sid", sidInput);
          intentSendToServer.putExtra("device_id", deviceId);
          intentSendToServer.putExtra("public_key", publicKey);
          intentSendToServer.putExtra("random", random);

          LocalBroadcastManager.getInstance(context).sendBroadcast(intentSendToServer);

        } else if ("cancel_auth_cd".equals(msgType) || "cancel_auth_ad".equals(msgType) || "cancel_auth_default".equals(msgType)) {
          // All three cancel types are handled alike. The payload is cleared before the listener
          // hears onAuthenticationCancelled, so a later session-info request carries no random
          // value.
          logger.info(String.format("message=\"CANCEL_AUTHENTICATE_CHANGE_DEVICE PUSH_RECEIVED\", msgType=\"%s\",  auth_session_id=\"%s\",  ts=\"%s\" , description=\"Received GCM message\"", msgType, logSessionId, arrivalTime));

          SdkSession.getInstance().setPayload(null);
          SdkSession.getInstance().getEventListener().onAuthenticationCancelled();

        } else {
          // Unknown types end here after the whole bundle is logged.
          String extraAsString = extras.toString();

          logger.error(String.format("message=\"PUSH_RECEIVED Unknown message type. Creating new intent for other Gcm Listeners if available.\",  msgType=\"%s\",   Extras=\"%s\"", msgType, extraAsString));
        }
      }
    } catch (Throwable e) {
      // Any Throwable raised during processing is logged and swallowed, so the caller never sees a
      // failure.
      logger.error("message=\"Error in onMessageReceived\"", e);
    }
  }


  /**
   * Builds the GetSessionInfo request and sends it asynchronously. The reply goes to
   * SessionInfoCallback together with the original context, session id, silent flag and extras.
   */
  private static void getSessionInfo(final Context context, final String authSessionId, final boolean isSilentPush, final Bundle extras, final String posture, final String nonce) {
    try {

      GetSessionInfoRequest getSessionInfoRequest = new GetSessionInfoRequest();

      getSessionInfoRequest.setSessionId(authSessionId);

      // When the session already holds a payload, its random value is copied into the request.
      if (SdkSession.getInstance().getCurrentPayload() != null) {
        getSessionInfoRequest.setRandom(SdkSession.getInstance().getCurrentPayload().getRandom());
      }

      // Posture, nonce, package name and signatures are set together, and only when root detection
      // supplied a posture; the nonce is not checked on its own.
      if (posture != null) {
        getSessionInfoRequest.setPosture(posture);
        getSessionInfoRequest.setNonce(nonce);
        getSessionInfoRequest.setPackageName(context);
        getSessionInfoRequest.setSignatures(context);
      }

      SessionInfoCallback sessionInfoCallback = new SessionInfoCallback(context, authSessionId, isSilentPush, extras);

      // If the CommunicationManager cannot be built, the listener is told of a network-domain
      // failure and the method stops. Failures elsewhere fall to the outer catch and are reported
      // as internal errors.
      CommunicationManager communicationManager = null;
      try {
        communicationManager = new CommunicationManager(context);
      } catch (RequestException e) {
        logger.error("message=\"Unable to start a GetSessionInfo request\"", e);

        SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PingID.PIDActionStatus.FAILURE, null, PingID.PIDErrorDomain.PIDNetworkError);
        return;
      }

      communicationManager.setPingCheckEnabled(false);
      // The anonymous TypeToken subclass keeps the generic type
      // CommonResponse<GetSessionInfoResponse> at runtime, so the reply can be parsed into it.
      communicationManager.sendRequest(context, getSessionInfoRequest, new TypeToken<CommonResponse<GetSessionInfoResponse>>() {
      }, sessionInfoCallback);
    } catch (Throwable e) {
      logger.error("\"Unable to get session info\"", e);

      SdkSession.getInstance().getEventListener().onAuthenticationCompleted(PingID.PIDActionStatus.FAILURE, null, PingID.PIDErrorDomain.PIDInternalError);
    }
  }
}
