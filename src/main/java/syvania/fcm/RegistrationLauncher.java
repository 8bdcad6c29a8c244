package syvania.fcm;

import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To assist with the refresh of the registration ID (check if needed)
 */
public class RegistrationLauncher {
  private static final Logger logger = LoggerFactory.getLogger(RegistrationLauncher.class);

  /**
   * forceServerUpdate makes the service contact the server even when the registration id hasn't
   * changed.
   */
  public static void requestRegistration(Context context, boolean forceServerUpdate) {
    Intent intent = new Intent(context, PingIdRegistrationIntentService.class);
    intent.putExtra("GCM_UPDATE_FORCE_SERVER", forceServerUpdate);
    PingIdRegistrationIntentService.startRegistration(context, intent);
  }
}
