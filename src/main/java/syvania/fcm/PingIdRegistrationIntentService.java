/*
 * Background job that gets a push token and tells the server about it when needed. onHandleWork
 * leaves at once if the device is not activated, then fetches an FCM token for the stored sender
 * ID unless remote notifications are disabled. It contacts the server when forced, when no ID is
 * stored, or when the stored ID differs from the new one. In that case it encrypts the ID with the
 * stored public key, sends an update request and saves the ID only after a success status. Callers
 * may also ask it to store a simulated push-disabled flag, which is applied unless the update
 * threw.
 */
package syvania.fcm;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Pair;

import androidx.core.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pingidsdk.pingidentity.com.R;

import syvania.PingID;
import syvania.SdkSession;
import syvania.accellsutils.CryptoUtils;
import syvania.beans.BaseResponse;
import syvania.beans.UpdateRegistrationIdRequest;
import syvania.communication.CommunicationManager;
import syvania.internal.DeviceFingerprints;
import syvania.internal.RegistrationStore;
import syvania.onboard.OnboardUtil;
import syvania.prefs.PreferenceMgr;

/**
 * Service used from initial get of RegistrationId, as well as RegistrationId refresh.
 */
public class PingIdRegistrationIntentService extends JobIntentService {

  private static final Logger logger = LoggerFactory.getLogger(PingIdRegistrationIntentService.class);

  public static void startRegistration(Context context, Intent intent) {
    // All work for this class goes through one job ID, and JobIntentService runs the enqueued
    // intents one at a time on a background thread.
    enqueueWork(context, PingIdRegistrationIntentService.class, 1001, intent);
  }

  @Override
  protected void onHandleWork(Intent intent) {
    if (SdkSession.getInstance().getLocalStorage().isNotActivated(this)) {
      return;
    }

    logger.info("message=\"Start service to update registration_id\"");

    // Stays null when remote notifications are disabled or no sender ID is stored. A null ID is
    // sent to the server as "no_push", and null is what is passed to RegistrationStore on success.
    String gcmRegistrationId = null;

    // Check if FCM usage is allowed by the Policy
    if (SdkSession.getInstance().getLocalStorage().getSupportedMfaType(this) == PingID.PIDSupportedMfaType.PIDSupportedMfaTypeDisableRemoteNotifications) {
      logger.info("message=\"Supported MFA type is " +
              "PIDSupportedMfaTypeDisableRemoteNotifications. No Push.\"");
    } else {
      logger.info("message=\"Supported MFA type is using Push. Acquiring a new registrationId\"");
      PreferenceMgr prefs = SdkSession.getInstance().getLocalStorage();

      try {
        if (prefs.getPushSenderId(this) != null) {
          gcmRegistrationId = FirebaseInstanceId.getInstance().getToken(prefs.getPushSenderId(this), "FCM");
        }

      } catch (Throwable ex) {
        // A failed token fetch ends the job without contacting the server or storing a simulated
        // flag.
        logger.error("flow=\"REGISTER_FOR_GCM\",  result=\"fail\", message=\"GCM Register FAILED\"", ex);
        return;
      }
    }
    // This line is logged even when acquiring the token was skipped.
    logger.info("flow=\"REGISTER_FOR_GCM RegistrationId received successfully\"");

    // Discover if contacting the server is required (according to 'forcing' attribute)
    boolean forceRegistrationIdUpdate = false;

    // The force flag defaults to false when the extra is absent; onNewToken in the messaging
    // service sets it to true.
    if (intent.getExtras() != null && intent.getExtras().containsKey("GCM_UPDATE_FORCE_SERVER")) {
      forceRegistrationIdUpdate = intent.getExtras().getBoolean("GCM_UPDATE_FORCE_SERVER");
    }

    // Context of this Call
    String gcmUpdateCallInitiator = "unknown";
    boolean pushDisabledValue = false;

    // The simulated push-disabled value is read only when an initiator extra is present, and it
    // defaults to false.
    if (intent.getExtras() != null && intent.getExtras().containsKey("GCM_UPDATE_CALL_INITIATOR")) {
      gcmUpdateCallInitiator = intent.getExtras().getString("GCM_UPDATE_CALL_INITIATOR");
      pushDisabledValue = intent.getExtras().getBoolean("SIMULATED_PUSH_DISABLED_VALUE");
      logger.info("gcmUpdateCallInitiator=" + gcmUpdateCallInitiator + ",pushDisabledValue=" + pushDisabledValue);
    }

    // use shared storage
    PreferenceMgr prefs = SdkSession.getInstance().getLocalStorage();

    // should run - check forced or missing or need for change.
    if (prefs.isActivated(this)
            && SdkSession.getInstance().getApplication() != null
            && (forceRegistrationIdUpdate
                || prefs.getGcmRegistrationId(this) == null
                || prefs.getGcmRegistrationId(this).equals("")
                || (prefs.getGcmRegistrationId(this) != null && !prefs.getGcmRegistrationId(this).equals(gcmRegistrationId)))) {

      // Reached when the device is activated, the session has an application, and one of these
      // holds: the update is forced, no ID or an empty ID is stored, or the stored ID differs from
      // the new one. A null new ID with a non-empty stored ID counts as different.
      String publicKey = null;
      String encryptedReqId = null;
      String logRegistrationId = gcmRegistrationId;

      if (gcmRegistrationId == null) {
        logRegistrationId = "no_push";
      }
      Throwable errorThrowable = null;
      logger.info("flow=\"UPDATE_REGISTRATION_ID Start\"");

      try {
        String deviceId = prefs.getDeviceId(this);
        String deviceFp = DeviceFingerprints.getDeviceFingerprint(this);

        publicKey = prefs.getPublicKey(this);
        // The stored public key is Base64 text; it is decoded and used to encrypt the ID, or
        // "no_push". A missing key throws here and is handled by the catch below.
        encryptedReqId = CryptoUtils.encryptRegistrationId(Base64.decode(publicKey.getBytes("UTF-8"), Base64.NO_WRAP), logRegistrationId);

        UpdateRegistrationIdRequest updateRegistrationIdRequest = new UpdateRegistrationIdRequest();
        updateRegistrationIdRequest.setDeviceFp(deviceFp);
        updateRegistrationIdRequest.setDeviceId(deviceId);
        updateRegistrationIdRequest.setEncryptedRegistrationId(encryptedReqId);

        CommunicationManager communicationManager = new CommunicationManager(this);
        // sendRequestAndWait blocks this background worker thread until a reply arrives. first is
        // compared with 200 as the status code, and second holds the parsed body.
        Pair<Integer, BaseResponse> response = communicationManager.sendRequestAndWait(this, updateRegistrationIdRequest, new BaseResponseTypeToken(this));

        if (response.first == 200) {
          BaseResponse baseResponse = response.second;
          // Only status 0 stores the new ID. Any other outcome leaves the old ID in place, so the
          // next run finds a mismatch again.
          if (baseResponse.getResponseStatus() == 0) {
            RegistrationStore.storeRegistrationId(this, gcmRegistrationId);
            logger.info("flow=\"UPDATE_REGISTRATION_ID\", result=\"success\"");

          } else if (baseResponse.getResponseStatus() == -21) { // device deactivated on the server
            logger.info(String.format("flow=\"UPDATE_REGISTRATION_ID\", result=\"failure\", message=\"RESPONSE_ERR_DEVICE_DEACTIVATED\",status=\"%s\"", baseResponse.getResponseStatus()));
            // Deactivation wipes the SDK's local data rather than retrying.
            SdkSession.getInstance().removeLocalData();
          } else {
            logger.error(OnboardUtil.formatErrorMessage(baseResponse.getErrorId(), String.format("result=\"failed\", message=\"Error from server.\", responseStatus=\"%d\"", baseResponse.getResponseStatus())));

            // the server rejected the reg_id; it is sent again next time
            if (baseResponse.getResponseStatus() == -18) {
              logger.info("flow=\"UPDATE_REGISTRATION_ID Response: reg_id is invalid. Do the registration again in the next time\"");
            }
          }
        } else {
          logger.error("flow=\"UPDATE_REGISTRATION_ID\",  result=\"failed\", message=\"Sending request failed\"");

        }

      } catch (Throwable e) {
        errorThrowable = e;
        logger.error(String.format("flow=\"UPDATE_REGISTRATION_ID\",  result=\"failed\",  eMsg=\"%s\", message=\"Sending request failed\"", e.getMessage()), e);
      }

      // display results
      if (errorThrowable != null) {

        // An exception goes to the listener's onError with a localized message, or only to the log
        // when no listener is set; in this case the simulated flag is not stored.
        if (SdkSession.getInstance() != null && SdkSession.getInstance().getEventListener() != null) {
          SdkSession.getInstance().getEventListener().onError(errorThrowable, getString(R.string.unable_up_update_pingid_sdk_server_with_push_registrationId));
        } else {
          logger.error("Error updating the server with registrationId", errorThrowable);
          errorThrowable.printStackTrace();
        }

      } else if ((gcmUpdateCallInitiator != null) && gcmUpdateCallInitiator.equals("GCM_UPDATE_CALL_INITIATOR_SET_SIMULATED_PUSH_DISABLED")) {
        // The simulated push-disabled flag is stored only after the update finished without
        // throwing, even when the server returned an error status.
        logger.info("setting setGcmModeDisabled to " + pushDisabledValue);
        SdkSession.getInstance().getLocalStorage().setGcmModeDisabled(this, pushDisabledValue);
      }
    } else if ((gcmUpdateCallInitiator != null) && gcmUpdateCallInitiator.equals("GCM_UPDATE_CALL_INITIATOR_SET_SIMULATED_PUSH_DISABLED")) {
      // When no server update is needed, the simulated flag is stored at once.
      logger.info("setting setGcmModeDisabled to " + pushDisabledValue);
      SdkSession.getInstance().getLocalStorage().setGcmModeDisabled(this, pushDisabledValue);
    }
    logger.info("message=\"Service is finished\"");
  }
}
