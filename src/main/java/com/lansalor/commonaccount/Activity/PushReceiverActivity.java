/*
 * Receives a pairing intent, reads the device name and trust-level extras, and forwards them to
 * whichever of three activity types the account manager reports as current, then finishes. Intents
 * whose action does not contain "pairing" skip all of this, and the activity stays open.
 */
package com.lansalor.commonaccount.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.lansalor.commonaccount.CommonAccountManager;

import java.util.ArrayList;

public class PushReceiverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();

        //to hide the action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // This is a substring match on the action, so any action containing "pairing" qualifies.
        if (null != intent && intent.getAction() != null && intent.getAction().contains("pairing")) {
            String deviceName = intent.getStringExtra("DEVICE_NAME");
            ArrayList<String> trustLevel = intent.getStringArrayListExtra("TRUST_LEVEL");

            // If the current activity is none of the three handled types, the extras are dropped
            // and the activity still finishes.
            if (CommonAccountManager.getInstance().getCurrentActivity() instanceof MultiFactorAuthentication) {
                ((MultiFactorAuthentication) CommonAccountManager.getInstance().getCurrentActivity()).askForPairing(trustLevel, deviceName);
            } else if (CommonAccountManager.getInstance().getCurrentActivity() instanceof LoginActivity) {
                ((LoginActivity) CommonAccountManager.getInstance().getCurrentActivity()).askForPairing(trustLevel, deviceName);
            } else if (CommonAccountManager.getInstance().getCurrentActivity() instanceof MFASettingsActivity) {
                ((MFASettingsActivity) CommonAccountManager.getInstance().getCurrentActivity()).askForPairing(trustLevel, deviceName);
            }

            finish();
        }
    }
}
