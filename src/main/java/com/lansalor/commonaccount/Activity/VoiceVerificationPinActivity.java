/*
 * Hosts the voice-verification PIN fragments and moves between them through listener callbacks.
 * The starting fragment depends on a stored flag. Setting up a PIN leads to confirmation and then
 * to the main PIN fragment; a PIN change returns to setup; deletion finishes the activity with
 * RESULT_OK. Pressing back on the main PIN fragment closes the activity.
 */
package com.lansalor.commonaccount.Activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.lansalor.commonaccount.Fragment.ConfirmPinFragment;
import com.lansalor.commonaccount.Fragment.SetUpPinFragment;
import com.lansalor.commonaccount.Fragment.VoiceVerificationPinFragment;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;

public class VoiceVerificationPinActivity extends BaseActivity implements SetUpPinFragment.OnSetUpPinListener, ConfirmPinFragment.OnConfirmPinListener, VoiceVerificationPinFragment.OnVoiceVerificationPinListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cam_activity_voice_verification_pin);

        if (null != preferenceManager) {

            //if pin is already there open change PIN fragment by default
            int showFragment = preferenceManager.getVoiceVerificationPIN();

            // A flag of 1 opens the main PIN fragment and 0 opens setup; any other value leaves
            // the container empty.
            if (showFragment == 1) {
                openFragment(VoiceVerificationPinFragment.newInstance(3), false);
            } else if (showFragment == 0) {
                //if no pin there open with setup PIN fragment by default
                openFragment(SetUpPinFragment.newInstance(false), false);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfirmPin(Boolean pinConfirmed, int countryCode) {
        if (pinConfirmed) {
            // Only a confirmed PIN moves on, and the country code from confirmation is passed into
            // the main fragment.
            VoiceVerificationPinFragment voiceVerificationPinFragment = VoiceVerificationPinFragment.newInstance(countryCode);
            openFragment(voiceVerificationPinFragment, false);
        }
    }

    @Override
    public void onSetUpPin(String newPin, boolean isPinChange) {
        // The access token is read at this moment and handed to the confirm fragment along with
        // the new PIN.
        ConfirmPinFragment confirmPinFragment = ConfirmPinFragment.newInstance(AccessTokenUtilsKt.getAccessToken(VoiceVerificationPinActivity.this), newPin, isPinChange);
        openFragment(confirmPinFragment, true);
    }

    @Override
    public void onPinDeleted(Boolean isSuccess) {
        // Reports RESULT_OK whatever isSuccess holds.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPinChanged(Boolean isSuccess) {
        openFragment(SetUpPinFragment.newInstance(true), true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            try {
                hideSoftKeyboard();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // The main PIN fragment finishes the activity directly instead of popping the back stack;
        // other fragments use the default back behaviour.
        if (fragment instanceof VoiceVerificationPinFragment) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
