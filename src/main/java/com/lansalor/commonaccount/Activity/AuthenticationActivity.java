package com.lansalor.commonaccount.Activity;

import android.os.Bundle;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.databinding.CamActivityAuthenticationBinding;
import com.lansalor.commonaccount.singleton.PingIDSdkManager;
import com.lansalor.commonaccount.util.Util;

import syvania.PingID;

/**
 * Asks the user to approve or deny a sign-in that is waiting for this device (the MFA SDK's
 * onAuthenticationRequired; the intent's extras are its bundle). The SDK's
 * onAuthenticationCompleted closes the screen.
 */
public class AuthenticationActivity extends BaseActivity {

    private CamActivityAuthenticationBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CamActivityAuthenticationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setActionBarTitle(getResources().getString(R.string.cam_title_authenticate_device), false);
        binding.titleAuthenticateDevice.setText(R.string.cam_authenticate_device);
        binding.authenticateDevicePara1.setText(R.string.cam_authenticate_sub_text);

        binding.actionApprove.setOnClickListener(v -> select(PingID.PIDActionType.PIDActionTypeApprove));
        binding.actionDeny.setOnClickListener(v -> select(PingID.PIDActionType.PIDActionTypeDeny));
    }

    private void select(PingID.PIDActionType actionType) {
        // Disabled before answering so a second tap cannot send a second selection while the
        // dialog shows.
        binding.actionApprove.setEnabled(false);
        binding.actionDeny.setEnabled(false);
        Util.showProgressDialog(this, "", false);
        try {
            // The pending notification is removed before the answer goes to the SDK.
            PingIDSdkManager.getInstance().removeNotification();
            PingID.getInstance().setAuthenticationUserSelection(actionType);
        } catch (Exception e) {
            // On failure the screen returns to its initial state so the user can choose again.
            Util.hideProgressDialog();
            binding.actionApprove.setEnabled(true);
            binding.actionDeny.setEnabled(true);
            showInSnackbar(binding.getRoot(), getString(R.string.cam_anonymous_error));
        }
    }

    /**
     * The SDK has finished the sign-in the user answered.
     */
    public void onAuthenticationCompleted(PingID.PIDActionStatus status, PingID.PIDActionType actionType) {
        // The screen closes whatever the status, and approve and deny end the same way here.
        Util.hideProgressDialog();
        finish();
    }
}
