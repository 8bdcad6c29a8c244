/*
 * Firebase messaging service that filters incoming pushes by the stored MFA setting, hands
 * accepted ones to PingIdPushHelper, and restarts registration when the token changes. A message
 * is dropped when remote notifications are disabled; otherwise its string data map is copied into
 * a Bundle. A new token enqueues PingIdRegistrationIntentService with the force flag set, unless
 * the session's MFA type disables remote notifications.
 */
package syvania.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.PingID;
import syvania.SdkSession;

/**
 * Main SDK facade for Push (FCM) operations.
 */
public class PingIdPushMessagingService extends FirebaseMessagingService {

  private static final Logger logger = LoggerFactory.getLogger(PingIdPushMessagingService.class);

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    logger.info("PingIDSDK Fcm push message received");

    SdkSession session = SdkSession.getInstance();
    Context applicationContext = getApplicationContext();
    // Without an application context the stored setting cannot be read, so the automatic type is
    // assumed, and that lets the message through.
    PingID.PIDSupportedMfaType supportedMfaType = applicationContext == null
            ? PingID.PIDSupportedMfaType.PIDSupportedMfaTypeAutomatic
            : session.getLocalStorage().getSupportedMfaType(applicationContext);

    if (supportedMfaType ==
            PingID.PIDSupportedMfaType.PIDSupportedMfaTypeDisableRemoteNotifications) {
      logger.info("PingIdPushMessagingService.onMessageReceived triggered but PIDSupportedMfaType is " +
              "PIDSupportedMfaTypeDisableRemoteNotifications. Ignoring push msg.");
      return;
    }

    String from = remoteMessage.getFrom();
    Map<String, String> data = remoteMessage.getData();

    // Each data entry becomes a string extra under the same key, which is the Bundle form the
    // helper reads.
    Bundle extras = new Bundle();
    for (Map.Entry<String,String> entry : data.entrySet()) {
      extras.putString(entry.getKey(), entry.getValue());
    }

    PingIdPushHelper.handlePushMessage(getApplicationContext(), from, extras);
  }

  @Override
  public void onNewToken(String refreshedToken) {
    logger.info("flow=\"REGISTER_FOR_GCM\", message=\"PingIdPushMessagingService.onNewToken called\"");

    // Here the MFA type is read from the session, not from local storage as in onMessageReceived.
    if (SdkSession.getInstance().getMfaType() !=
            PingID.PIDSupportedMfaType.PIDSupportedMfaTypeDisableRemoteNotifications) {
      Intent intent = new Intent(PingIdPushMessagingService.this, PingIdRegistrationIntentService.class);
      intent.putExtra("GCM_UPDATE_FORCE_SERVER", true); // Needed to initiate a check with the server.

      PingIdRegistrationIntentService.startRegistration(PingIdPushMessagingService.this, intent);
    }
  }

}
