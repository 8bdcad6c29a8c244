/*
 * Forces a new push registration when the session's stored registration id is missing or differs
 * from the one RegistrationStore reads. RegistrationStore reads from the SdkSession singleton,
 * while the comparison uses the session passed in.
 */
package syvania.internal;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.SdkSession;
import syvania.fcm.RegistrationLauncher;

public class RegistrationIdChecker {

    private static final Logger logger = LoggerFactory.getLogger(RegistrationIdChecker.class);

    public static void checkRegistrationId(Context context, SdkSession sdkSession) {
        String storedRegistrationId = RegistrationStore.getRegistrationId(context);
        // The null case is tested first, so the equals comparison below only runs when the session
        // holds an id.
        if(sdkSession.getLocalStorage().getGcmRegistrationId(context) == null) {
            logger.info("flow=\"REGISTRATION_ID\", message=\"RegistrationId null. We must do the push registration again\"");
            RegistrationLauncher.requestRegistration(context, true);
        } else if(!storedRegistrationId.equals(sdkSession.getLocalStorage().getGcmRegistrationId(context))) {
            // Passing true to requestRegistration asks for the registration to be repeated.
            logger.info("flow=\"REGISTRATION_ID\", message=\"RegistrationId is different than the one stored locally in prefs. We must do the push registration again\"");
            RegistrationLauncher.requestRegistration(context, true);
        }
    }
}
