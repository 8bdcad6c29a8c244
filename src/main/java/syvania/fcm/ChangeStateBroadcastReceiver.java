/*
 * Broadcast receiver that logs the received action and passes the context and the shared
 * SdkSession to RegistrationIdChecker.checkRegistrationId.
 */
package syvania.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.SdkSession;
import syvania.internal.RegistrationIdChecker;

/**
 * Change state receiver
 */
public class ChangeStateBroadcastReceiver extends BroadcastReceiver {

  private static final Logger logger = LoggerFactory.getLogger(ChangeStateBroadcastReceiver.class);

  @Override
  public void onReceive(Context context, Intent intent) {
    // Any Throwable is caught and logged, so a failure in the check never escapes onReceive.
    try {
      String action = intent.getAction();
      logger.info("message=\"ChangeStateBroadcastReceiver Intent of change state received. action " + action + "\"");

      RegistrationIdChecker.checkRegistrationId(context, SdkSession.getInstance());
    } catch (Throwable e) {
      logger.error("message=\"Exception in ChangeStateBroadcastReceiver\"", e);
    }
  }
}
