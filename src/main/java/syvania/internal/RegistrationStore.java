/*
 * Static wrapper that reads and writes the push registration id in the PreferenceMgr of the
 * SdkSession singleton. The private constructor keeps it from being instantiated.
 */
package syvania.internal;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syvania.SdkSession;
import syvania.prefs.PreferenceMgr;

public class RegistrationStore {

    private static final Logger logger = LoggerFactory.getLogger(RegistrationStore.class);

    private RegistrationStore() {}

    public static String getRegistrationId(Context context) {
        PreferenceMgr store = SdkSession.getInstance().getLocalStorage();
        String regId = store.getGcmRegistrationId(context);
        if (regId == null) {
            return null;
        }
        return regId;
    }

    public static void storeRegistrationId(Context context, String regId) {
        // The SdkSession singleton must already be available here.
        PreferenceMgr store = SdkSession.getInstance().getLocalStorage();
        store.setGcmRegistrationId(context, regId);
    }

}
