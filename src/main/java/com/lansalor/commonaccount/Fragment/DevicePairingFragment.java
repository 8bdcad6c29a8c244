/*
 * Shows the trust-this-device step of PingID device pairing and turns the user's choice into a
 * PingID user selection. Approve sends an approve selection at the primary or trusted level, and
 * deny sends a deny selection and swaps in DeviceNotTrustedFragment. Approval first checks the
 * network and whether notifications are enabled, and on Android 13 and later it can ask for
 * POST_NOTIFICATIONS. Errors come back through updateView, internalErrorOccurred or the timeout
 * callback registered with Util in onCreate: the first error on the first attempt silently
 * restarts pairing through the host activity, and the next one is shown to the user and switches
 * later approvals to restarting pairing through the activity. onResume adjusts the action bar for
 * each of three host activity types and replays an approve or deny requested through the shared
 * Constants.NOTIFICATION_ACTION value.
 */
package com.lansalor.commonaccount.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.Activity.MFASettingsActivity;
import com.lansalor.commonaccount.Activity.MultiFactorAuthentication;
import com.lansalor.commonaccount.PingIdErrorTimeOut;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.AttrUtil;
import com.lansalor.commonaccount.util.CamRefreshUtilsKt;
import com.lansalor.commonaccount.util.Constants;
import com.lansalor.commonaccount.util.SpannableColorAndStyleString;
import com.lansalor.commonaccount.util.Util;

import java.util.ArrayList;

import syvania.PIDUserSelectionObject;
import syvania.PingID;

/**
 * Asks the user whether to trust this device during PingID pairing. <br/>
 * Use the {@link DevicePairingFragment#newInstance} factory method to create an instance of this fragment.
 */

public class DevicePairingFragment extends CamBaseFragment implements PingIdErrorTimeOut {

    /**
     * Host activity captured in onCreateView; used for the isFinishing check before hiding the
     * progress dialog and for styling the rationale dialog's button.
     */
    private Activity mActivity;
    /**
     * Keys under which the fragment arguments are stored, read back in onCreate.
     */
    private static final String REQUEST_CODE = "REQUEST_CODE";
    private static final String DEVICE_NAME = "DEVICE_NAME";
    private static final String TRUST_LEVEL = "TRUST_LEVEL";
    private static final String HIDE_STEPS = "HIDE_STEPS";
    private static final String TO_SHOW_LOADER = "TO_SHOW_LOADER";

    /**
     * 2 selects the add-new-device layout; any other value gets the registration layout, and 1
     * also restores the registration title on LoginActivity in onDestroyView.
     */
    private int requestCode;
    private String deviceName;
    /**
     * Trust level names as passed in, or null when none were given; a list holding the primary
     * level's name makes approval request the primary level.
     */
    private ArrayList trustLevels;
    private boolean hideSteps;
    private boolean toShowLoader;
    private Button approveButton, denyButton;
    private ImageView topProgressBar;
    private OnDevicePairedListener mListener;
    /**
     * isPingIdErrorOccurred is set when an approval starts and cleared by updateView or by a shown
     * error, and while it is false internalErrorOccurred does nothing. isErrorOccurred starts true
     * and marks that the one silent restart has not yet been spent for the current approval.
     */
    private boolean isPingIdErrorOccurred=false, isErrorOccurred=true;
    /**
     * Starts at 1 and becomes 2 once an error has been shown; it is never set back, so every later
     * approval restarts pairing through the host activity instead of sending a user selection.
     */
    private int pairingAttempt =1;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. A grant continues straight into beginPairing, and a refusal shows
     * the push-disabled message.
     */
    private ActivityResultLauncher<String> requestNotificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            result -> {
                // isGranted - true if the permission is granted, false if denied.
                if (result) {
                    beginPairing();
                } else {
                    showError(getActivity().getResources().getString(R.string.cam_push_disabled));
                }
            });

    /**
     * Packs the flow code, device name, trust level names and hideSteps into the arguments so they
     * survive fragment recreation; onCreate reads the absent TO_SHOW_LOADER key as false.
     */
    public static DevicePairingFragment newInstance(int requestCode, String deviceName,
                                                    ArrayList<String> trustLevels, Boolean hideSteps) {
        DevicePairingFragment fragment = new DevicePairingFragment();
        Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        args.putString(DEVICE_NAME, deviceName);
        args.putStringArrayList(TRUST_LEVEL, trustLevels);
        // putBoolean unboxes hideSteps, so callers must not pass null.
        args.putBoolean(HIDE_STEPS, hideSteps);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor the framework needs to recreate the fragment; all inputs go
     * through newInstance.
     */
    public DevicePairingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the action bar title while the fragment is created; onResume sets the title for
        // each host.
        if (getActivity() instanceof MultiFactorAuthentication) {
            ((MultiFactorAuthentication) getActivity()).setActionBarTitle(null, false);
        }

        if (getArguments() != null) {
            // Reads -1 when the key is missing, which falls into the registration layout branch.
            requestCode = getArguments().getInt(REQUEST_CODE, -1);
            deviceName = getArguments().getString(DEVICE_NAME);
            trustLevels = getArguments().getStringArrayList(TRUST_LEVEL);
            hideSteps = getArguments().getBoolean(HIDE_STEPS);
            toShowLoader = getArguments().getBoolean(TO_SHOW_LOADER);

        }
        // Shows a loader with no message only when the arguments ask for it.
        if(toShowLoader) {
            Util.showProgressDialog(getActivity(), "", false);
        }
        // Registers this fragment to receive pingIdErrorTimeOut; onDestroyView clears the
        // registration by passing null.
        Util.pingIdErrorTimeOutListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cam_fragment_device_pairing, container, false);
        mActivity = getActivity();

        TextView txtTitle =  view.findViewById(R.id.title_authenticate_device);
        TextView txtParaOne =  view.findViewById(R.id.authenticate_device_para1);
        TextView txtParaTwo =  view.findViewById(R.id.authenticate_device_para2);
        ImageView ivAuth =  view.findViewById(R.id.image_authenticate_device);
        ImageView ivAuthSecond =  view.findViewById(R.id.image_authenticate_device2);
        denyButton =  view.findViewById(R.id.action_deny);
        approveButton =  view.findViewById(R.id.action_approve);
        topProgressBar =  view.findViewById(R.id.iv_top_progress_bar);

        approveButton.setText(R.string.cam_action_trust_device);

        // Default state for the two images; both branches below set them again.
        ivAuth.setVisibility(View.GONE);
        ivAuthSecond.setVisibility(View.VISIBLE);

        //If it's Add new device flow
        if(requestCode == 2){
            ivAuth.setVisibility(View.GONE);
            ivAuthSecond.setVisibility(View.VISIBLE);
            txtTitle.setText(getActivity().getResources().getString(R.string.cam_title_approve_trusted_device2));
            Integer textColorSecondary=AttrUtil.getColorFromAttr(getContext(), R.attr.cam_text_secondary_color);
            // The device name is formatted into the paragraph and passed again, with the theme's
            // secondary text color and a flag, to build the styled text.
            String TrustDeviceText =getResources().getString(R.string.cam_trust_device_para1, deviceName);
            txtParaOne.setText(new SpannableColorAndStyleString(TrustDeviceText,deviceName, textColorSecondary, true));
            denyButton.setText(getResources().getString(R.string.cam_action_do_not_trust_device));
            txtParaTwo.setVisibility(View.GONE);
        }else{
            txtTitle.setText(getActivity().getResources().getString(R.string.cam_title_approve_trusted_device));
            //If it's Registration flow
            ivAuth.setVisibility(View.VISIBLE);
            ivAuthSecond.setVisibility(View.GONE);

            if(getActivity() != null)
                denyButton.setText(getActivity().getResources().getString(R.string.cam_action_do_not_trust_device));
        }

        //sets an action when the user presses the deny button
        denyButton.setOnClickListener(v -> {
            // Without a network no deny is sent; only the server-not-responding error is shown.
            if (Util.isNetworkAvailable(getActivity())) {
                Util.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.cam_loading), false);
                // Blocks approve while the deny is handled; the catch block makes it clickable
                // again.
                approveButton.setClickable(false);
                try {
                    PIDUserSelectionObject pidUserSelectionObject = new PIDUserSelectionObject();
                    pidUserSelectionObject.setPidActionType(PingID.PIDActionType.PIDActionTypeDeny);
                    // Hands the deny choice to the PingID SDK before navigating away.
                    PingID.getInstance().setUserSelection(pidUserSelectionObject);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    if(mActivity != null && (!mActivity.isFinishing()))
                        Util.hideProgressDialog();
                    // Both variants are built, but only the one matching hideSteps is committed,
                    // where true means steps hidden; the class-name tag lets the fragment be found
                    // later by tag.
                    DeviceNotTrustedFragment deviceNotTrustedFragment = DeviceNotTrustedFragment.newInstance(requestCode, deviceName, true);
                    DeviceNotTrustedFragment deviceNotTrustedFragmentWithSteps = DeviceNotTrustedFragment.newInstance(requestCode, deviceName, false);
                    if (hideSteps) {
                        transaction.replace(R.id.fragment_container, deviceNotTrustedFragment, deviceNotTrustedFragment.getClass().getSimpleName());
                    } else {
                        transaction.replace(R.id.fragment_container, deviceNotTrustedFragmentWithSteps, deviceNotTrustedFragmentWithSteps.getClass().getSimpleName());
                    }
                    // Commits even after the host's state has been saved, so a late tap still
                    // navigates; such a transaction can be lost if the activity is later restored.
                    transaction.commitAllowingStateLoss();
                } catch (Throwable e) {
                    // Any failure re-enables both buttons and leaves this screen in place.
                    approveButton.setClickable(true);
                    denyButton.setEnabled(true);
                    e.printStackTrace();
                }
            } else {
                if (getActivity() != null)
                    showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
            }
        });

        //sets an action when the user presses the approve button
        approveButton.setOnClickListener(v -> {
            // Without a network nothing is sent; only the server-not-responding error is shown.
            if (Util.isNetworkAvailable(getActivity())) {
                // Approval needs push notifications. When they are off, Android 13+ asks for
                // POST_NOTIFICATIONS after a rationale, and older versions only show an error. On
                // 13+ with the permission already granted but notifications off, an error is shown.
                if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                    beginPairing();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Version is Android 13 and above
                        if (ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            showPermissionRationaleAlertPopUp();
                        } else {
                            showError(getActivity().getResources().getString(R.string.cam_push_disabled));
                        }
                    } else {
                        if (getActivity() != null)
                            showError(getActivity().getResources().getString(R.string.cam_push_disabled));
                    }
                }
            } else {
                if (getActivity() != null)
                    showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
            }
        });
        return view;
    }

    /**
     * Sends the approval to PingID or, after an error has been shown, asks the host activity to
     * restart pairing. Example: a first tap with pairingAttempt 1 and a list holding the primary
     * name sends an approve selection at the primary level; if two errors then arrive,
     * pairingAttempt becomes 2 and the next tap calls StartPairingPingIdDevice or
     * startPairingFactorMfa with the same trust levels.
     */
    private void beginPairing() {
        // Arms internalErrorOccurred so that errors from here on are handled.
        isPingIdErrorOccurred=true;
        try {
            denyButton.setEnabled(false);
            // An empty device name with no trust levels means no factor can be added, so the
            // maximum-factors error is shown and the buttons are restored.
            if (deviceName.equalsIgnoreCase("") && (trustLevels == null)) {
                approveButton.setClickable(true);
                if (getActivity() != null)
                    showError(getActivity().getResources().getString(R.string.cam_maximum_allowed_factors_has_been_reached));
                denyButton.setEnabled(true);
                if(mActivity != null && (!mActivity.isFinishing()))
                    Util.hideProgressDialog();
            } else {
                denyButton.setEnabled(false);
                approveButton.setClickable(false);
                // Re-arms the single silent restart for this approval, also after an error has
                // already been shown.
                isErrorOccurred = true;
                if (pairingAttempt == 2) {
                    Util.showProgressDialog(getActivity(), "", false);
                    // Only these three host types are handled; under any other activity the loader
                    // is shown and nothing is started.
                    if (getActivity() instanceof MultiFactorAuthentication) {
                        ((MultiFactorAuthentication) getActivity()).StartPairingPingIdDevice(null, null, true, trustLevels);
                    } else if (getActivity() instanceof MFASettingsActivity) {
                        ((MFASettingsActivity) getActivity()).StartPairingPingIdDevice(null, null, true, trustLevels);
                    } else if (getActivity() instanceof LoginActivity) {
                        ((LoginActivity) getActivity()).startPairingFactorMfa(trustLevels, true);
                    }
                } else {
                    // We need to show a loader here because this is the first approve-pairing request.
                    // If failure, the loader will be dismissed via DevicePairingFragment.updateView(...)
                    Util.showProgressDialog(getActivity(), "", false);
                    // Picks the primary level when the list holds its name and trusted otherwise;
                    // contains is called on the list, so it must be non-null on this path.
                    PingID.PIDTrustLevel pidTrustLevel = trustLevels.contains(PingID.PIDTrustLevel.PIDTrustLevelPrimary.getName()) ?
                            PingID.PIDTrustLevel.PIDTrustLevelPrimary : PingID.PIDTrustLevel.PIDTrustLevelTrusted;

                    PIDUserSelectionObject pidUserSelectionObject = new PIDUserSelectionObject();
                    pidUserSelectionObject.setPidActionType(PingID.PIDActionType.PIDActionTypeApprove);
                    pidUserSelectionObject.setPidTrustLevel(pidTrustLevel);
                    PingID.getInstance().setUserSelection(pidUserSelectionObject);
                }
            }
        } catch (Throwable e) {
            // Any failure restores both buttons and removes the loader so the user can try again.
            denyButton.setEnabled(true);
            approveButton.setClickable(true);
            if(mActivity != null && (!mActivity.isFinishing()))
                Util.hideProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Explains why notifications are needed before the system permission prompt. Because the
     * dialog is not cancelable, the only way out is Continue, which launches the request whose
     * result reaches requestNotificationPermissionLauncher.
     */
    private void showPermissionRationaleAlertPopUp() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getResources().getString(R.string.cam_notifications_permission_to_trust_this_device_message))
                    .setTitle(getActivity().getResources().getString(R.string.cam_notifications_permission_to_trust_this_device_title))
                    .setCancelable(false)
                    .setPositiveButton(getActivity().getResources().getString(R.string.cam_action_continue),
                            (DialogInterface dialogInterface, int i) -> {
                                dialogInterface.cancel();
                                requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                            });

            AlertDialog dialog = builder.create();
            dialog.show();
            // Dialog buttons exist only once the dialog is shown, so the color is applied after
            // show().
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Util.setDialogButtonTextColor(positiveButton, mActivity);
        }
    }

    /**
     * Restores the buttons and forwards trustStatus to the host; after onDetach the listener is
     * null and the result is dropped.
     */
    public void onDevicePaired(Boolean trustStatus) {
        denyButton.setEnabled(true);
        approveButton.setClickable(true);
        if (mListener != null)
            mListener.onDevicePaired(trustStatus);
    }

    /**
     * Ends an outstanding approval from outside: clearing isPingIdErrorOccurred turns later
     * timeouts and internal errors into no-ops, a non-empty message is shown, the buttons come
     * back and the loader is hidden. Nothing happens once the fragment has no activity.
     */
    public void updateView(String toastMsg) {
        if(getActivity()!=null) {
            isPingIdErrorOccurred = false;

            if (toastMsg != null && !toastMsg.isEmpty())
                showError(toastMsg);

            denyButton.setEnabled(true);
            approveButton.setClickable(true);
            if (getActivity() != null) {
                if(mActivity != null && (!mActivity.isFinishing()))
                    Util.hideProgressDialog();
            }
        }
    }

    /**
     * Registers the hosting activity as the listener notified when the device has paired
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts must implement OnDevicePairedListener; any other context makes attaching fail with
        // a RuntimeException.
        if (context instanceof OnDevicePairedListener) {
            mListener = (OnDevicePairedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so results arriving after detach are not delivered.
        mListener = null;
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground: it sets the action bar for the host type, then
        // performs any choice stored in Constants.NOTIFICATION_ACTION, where 1 runs the approve
        // path and 2 the deny path, and any other value does nothing.
        super.onResume();
        if(getActivity() != null && !getActivity().isFinishing()) {
            if(getActivity() instanceof MultiFactorAuthentication) {
                // Both flows get the same title; only the second argument differs, false for flow
                // 2 and true otherwise.
                if (requestCode == 2) {
                    ((MultiFactorAuthentication)getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title), false);
                    if(((MultiFactorAuthentication)getActivity()).getSupportActionBar() != null){
                        ((MultiFactorAuthentication)getActivity()).getSupportActionBar().show();
                    }
                } else {
                    ((MultiFactorAuthentication)getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title), true);
                    if(((MultiFactorAuthentication)getActivity()).getSupportActionBar() != null){
                        ((MultiFactorAuthentication)getActivity()).getSupportActionBar().show();
                    }

                }

                // Hands two blocks to the Kotlin helper. The first shows the top progress bar
                // unless hideSteps is set, and the second hides it. Each returns null because a
                // Java lambda for a Kotlin Unit-returning function type must return a value.
                CamRefreshUtilsKt.executeDistinctUXBlocks(
                        () -> {
                            if (hideSteps) {
                                topProgressBar.setVisibility(View.GONE);
                            } else {
                                topProgressBar.setVisibility(View.VISIBLE);
                            }
                            return null;
                        },
                        () -> {
                            topProgressBar.setVisibility(View.GONE);
                            return null;
                        });
            }
            // Under MFASettingsActivity the steps bar is always hidden, back is enabled and the Kb
            // and add menu options are hidden.
            if(getActivity() instanceof MFASettingsActivity){
                ((MFASettingsActivity)getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title));
                ((MFASettingsActivity)getActivity()).setActionBarBackEnabled(true);
                ((MFASettingsActivity)getActivity()).setKbMenuOptionVisibility(false);
                ((MFASettingsActivity)getActivity()).setAddMenuOptionVisibility(false);

                if(((MFASettingsActivity)getActivity()).getSupportActionBar() != null){
                    ((MFASettingsActivity)getActivity()).getSupportActionBar().show();
                }
                topProgressBar.setVisibility(View.GONE);

                try{

                    // Any identity-verification or phone-number screen still present is removed
                    // with one back stack pop each, and back is disabled again.
                    Fragment verifyFragment = ((MFASettingsActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("VerifyIdentityFragment");
                    Fragment phoneNumberFragment = ((MFASettingsActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("EnterPhoneNumberFragment");

                    if (phoneNumberFragment != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(phoneNumberFragment).commitAllowingStateLoss();
                        getActivity().getSupportFragmentManager().popBackStack();
                        ((MFASettingsActivity)getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title));
                        ((MFASettingsActivity)getActivity()).setActionBarBackEnabled(false);
                    }
                    if (verifyFragment != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(verifyFragment).commitAllowingStateLoss();
                        getActivity().getSupportFragmentManager().popBackStack();
                        ((MFASettingsActivity)getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title));
                        ((MFASettingsActivity)getActivity()).setActionBarBackEnabled(false);
                    }
                }catch(Exception e){
                    // A failed removal is only logged and does not stop the rest of onResume.
                    e.printStackTrace();
                }
            }
            // Login title first, replaced by the add-device title for flow 2.
            if(getActivity() instanceof LoginActivity){
                ((LoginActivity)getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_login), false);
                if(((LoginActivity)getActivity()).getSupportActionBar() != null){
                    ((LoginActivity)getActivity()).getSupportActionBar().show();
                }
                if(requestCode==2) {
                    ((LoginActivity)getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title), false);
                }
                topProgressBar.setVisibility(View.GONE);
            }

            // Replays an approval: the steps follow beginPairing, but here disabled notifications
            // only show an error and the permission is never requested.
            if (Constants.NOTIFICATION_ACTION == 1) {
                if (Util.isNetworkAvailable(getActivity())) {
                    if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                        isPingIdErrorOccurred=true;
                        try {
                            denyButton.setEnabled(false);
                            if (deviceName.equalsIgnoreCase("") && (trustLevels == null)) {
                                approveButton.setClickable(true);
                                if (getActivity() != null)
                                    showError(getActivity().getResources().getString(R.string.cam_maximum_allowed_factors_has_been_reached));
                                denyButton.setEnabled(true);
                                if(mActivity != null && (!mActivity.isFinishing()))
                                    Util.hideProgressDialog();
                            } else {
                                denyButton.setEnabled(false);
                                approveButton.setClickable(false);
                                isErrorOccurred = true;
                                if (pairingAttempt == 2) {
                                    Util.showProgressDialog(getActivity(), "", false);
                                    // Resets the shared value before starting so the next onResume
                                    // does not repeat the approval.
                                    Constants.NOTIFICATION_ACTION = 0;
                                    if (getActivity() instanceof MultiFactorAuthentication) {
                                        ((MultiFactorAuthentication) getActivity()).StartPairingPingIdDevice(null, null, true, trustLevels);
                                    } else if (getActivity() instanceof MFASettingsActivity) {
                                        ((MFASettingsActivity) getActivity()).StartPairingPingIdDevice(null, null, true, trustLevels);
                                    } else if (getActivity() instanceof LoginActivity) {
                                        ((LoginActivity) getActivity()).startPairingFactorMfa(trustLevels, true);
                                    }
                                } else {
                                    Constants.NOTIFICATION_ACTION = 0;
                                    // We need to show a loader here because this is the first approve-pairing request.
                                    // If failure, the loader will be dismissed via DevicePairingFragment.updateView(...)
                                    Util.showProgressDialog(getActivity(), "", false);
                                    PingID.PIDTrustLevel pidTrustLevel = trustLevels.contains(PingID.PIDTrustLevel.PIDTrustLevelPrimary.getName()) ?
                                            PingID.PIDTrustLevel.PIDTrustLevelPrimary : PingID.PIDTrustLevel.PIDTrustLevelTrusted;

                                    PIDUserSelectionObject pidUserSelectionObject = new PIDUserSelectionObject();
                                    pidUserSelectionObject.setPidActionType(PingID.PIDActionType.PIDActionTypeApprove);
                                    pidUserSelectionObject.setPidTrustLevel(pidTrustLevel);
                                    PingID.getInstance().setUserSelection(pidUserSelectionObject);
                                }
                            }
                        } catch (Throwable e) {
                            denyButton.setEnabled(true);
                            approveButton.setClickable(true);
                            if(mActivity != null && (!mActivity.isFinishing()))
                                Util.hideProgressDialog();
                            e.printStackTrace();
                        }
                    } else {
                        if (getActivity() != null)
                            showError(getActivity().getResources().getString(R.string.cam_push_disabled));
                    }
                } else {
                    if (getActivity() != null)
                        showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                }
            } else if (Constants.NOTIFICATION_ACTION == 2) {
                // Replays a deny the same way as the deny button, except that the fragment is
                // added without a tag. The value is cleared only when the network is available, so
                // an offline resume keeps it for the next one.
                if (Util.isNetworkAvailable(getActivity())) {
                    Constants.NOTIFICATION_ACTION = 0;

                    Util.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.cam_loading), false);
                    approveButton.setClickable(false);

                    try {
                        PIDUserSelectionObject pidUserSelectionObject = new PIDUserSelectionObject();
                        pidUserSelectionObject.setPidActionType(PingID.PIDActionType.PIDActionTypeDeny);
                        PingID.getInstance().setUserSelection(pidUserSelectionObject);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        if(mActivity != null && (!mActivity.isFinishing()))
                            Util.hideProgressDialog();
                        if (hideSteps) {
                            transaction.replace(R.id.fragment_container, DeviceNotTrustedFragment.newInstance(requestCode, deviceName, true));
                        } else {
                            transaction.replace(R.id.fragment_container, DeviceNotTrustedFragment.newInstance(requestCode, deviceName, false));
                        }
                        transaction.commitAllowingStateLoss();
                    } catch (Throwable e) {
                        approveButton.setClickable(true);
                        denyButton.setEnabled(true);
                        e.printStackTrace();
                    }
                } else {
                    if (getActivity() != null)
                        showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                }
            }
        }
    }

    /**
     * Timeout callback from the registration made in onCreate; it goes through the same retry
     * logic as other internal errors, using the trusting-device message.
     */
    @Override
    public void pingIdErrorTimeOut() {
        if(getActivity() != null) {
            internalErrorOccurred(getActivity().getResources().getString(R.string.cam_trusting_device_problem));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving registration on LoginActivity puts the registration title back.
        if(getActivity() instanceof LoginActivity && requestCode == 1) {
            ((LoginActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_activity_registration), true);
        }
        // Unregisters so that a later timeout does not reach a fragment whose views are gone.
        Util.pingIdErrorTimeOutListener(null);
    }

    /**
     * Handles a pairing error during an approval. With pairingAttempt 1 and the restart unused,
     * the first error silently restarts pairing through the host activity and spends the restart.
     * The next error, or any error once pairingAttempt is 2, hides the loader, shows the message,
     * sets pairingAttempt to 2 and restores the buttons. Errors that arrive while no approval is
     * outstanding are ignored.
     */
    public void internalErrorOccurred(String error) {
        if (getActivity() != null && isPingIdErrorOccurred) {
            if (pairingAttempt == 1 && isErrorOccurred) {
                isErrorOccurred = false;
                if (getActivity() instanceof MultiFactorAuthentication) {
                    ((MultiFactorAuthentication) getActivity()).StartPairingPingIdDevice(null, null, true, trustLevels);
                } else if (getActivity() instanceof MFASettingsActivity) {
                    ((MFASettingsActivity) getActivity()).StartPairingPingIdDevice(null, null, true, trustLevels);
                } else if (getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).startPairingFactorMfa(trustLevels, true);
                }
            } else {
                // Disarms further error handling until the next approval starts.
                isPingIdErrorOccurred = false;
                pairingAttempt = 2;
                if(mActivity != null && (!mActivity.isFinishing()))
                    Util.hideProgressDialog();
                showError(error);
                approveButton.setClickable(true);
                denyButton.setEnabled(true);
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment, so they are told when the device has paired.
     */
    public interface OnDevicePairedListener {
        /**
         * Receives the same trust result that onDevicePaired was given.
         */
        void onDevicePaired(Boolean boo);
    }
}
