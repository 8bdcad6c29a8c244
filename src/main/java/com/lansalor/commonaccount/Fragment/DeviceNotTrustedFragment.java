/*
 * A single-button notice screen whose wording, image and button label depend on whether the host
 * is LoginActivity. For LoginActivity it shows a message containing the device name and a "got it"
 * button; for other hosts it shows a deny-confirmation message and a "continue" button. The button
 * checks the network, disables itself and reports to the host through OnDeviceNotTrustedListener.
 * The host then calls updateView to hide the progress dialog, show any message and re-enable the
 * button. onResume sets the action bar title and visibility for each of three host activity types.
 */
package com.lansalor.commonaccount.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.Activity.MFASettingsActivity;
import com.lansalor.commonaccount.Activity.MultiFactorAuthentication;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.AttrUtil;
import com.lansalor.commonaccount.util.CamRefreshUtilsKt;
import com.lansalor.commonaccount.util.SpannableColorAndStyleString;
import com.lansalor.commonaccount.util.Util;

public class DeviceNotTrustedFragment extends CamBaseFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String REQUEST_CODE = "REQUEST_CODE";
    private static final String DEVICE_NAME = "DEVICE_NAME";
    private static final String HIDE_STEPS = "HIDE_STEPS";
    /**
     * Set to -1 when the argument is missing; onResume only compares it with 2.
     */
    private int requestCode;
    private String deviceName;
    private Button gotItButton;
    private ImageView iv_top_progress_bar;
    private OnDeviceNotTrustedListener mListener;
    /**
     * When true, the first of the two UX blocks hides the top progress image.
     */
    private boolean isHidedStep;

    public static DeviceNotTrustedFragment newInstance(int requestCode, String deviceName, boolean isHidedSteps) {
        DeviceNotTrustedFragment fragment = new DeviceNotTrustedFragment();
        Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        args.putString(DEVICE_NAME, deviceName);
        args.putBoolean(HIDE_STEPS,isHidedSteps);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the title early; onResume sets it again each time the fragment resumes.
        if (getActivity() instanceof MultiFactorAuthentication)
            ((MultiFactorAuthentication) getActivity()).setActionBarTitle(null,false);

        if (getArguments() != null) {
            requestCode = getArguments().getInt(REQUEST_CODE, -1);
            deviceName = getArguments().getString(DEVICE_NAME);
            isHidedStep = getArguments().getBoolean(HIDE_STEPS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cam_fragment_device_not_trusted, container, false);
        gotItButton = view.findViewById(R.id.action_got_it);
        TextView deviceNotTrustedPara1 = view.findViewById(R.id.device_not_trusted_para1);
        ImageView authenticateDeviceImage = view.findViewById(R.id.image_authenticate_device);
        iv_top_progress_bar = view.findViewById(R.id.iv_top_progress_bar);

        // Two alternative blocks are handed over: the first hides the top progress image only when
        // isHidedStep is set, the second hides it in every case.
        CamRefreshUtilsKt.executeDistinctUXBlocks(
                () -> {
                    if(isHidedStep){
                        iv_top_progress_bar.setVisibility(View.GONE);
                    }
                    return null;
                },
                () -> {
                    iv_top_progress_bar.setVisibility(View.GONE);
                    return null;
                }
        );

        TypedValue typedValue = new TypedValue();

        // For LoginActivity the device name inside the formatted message is passed to
        // SpannableColorAndStyleString along with the secondary text colour, and the icon comes
        // from a theme attribute.
        if (getActivity() instanceof LoginActivity) {
            Integer colorSecondary = AttrUtil.getColorFromAttr(getActivity(), R.attr.cam_text_secondary_color);
            String deviceNotTrustedText = getResources().getString(R.string.cam_device_not_trusted_para1, deviceName);
            deviceNotTrustedPara1.setText(new SpannableColorAndStyleString(deviceNotTrustedText, deviceName, colorSecondary.intValue(), true));
            gotItButton.setText(R.string.cam_got_it);

            if (getContext() != null) {
                // resolveAttribute with resolveRefs true places the drawable id referenced by the
                // theme attribute into typedValue.resourceId.
                getContext().getTheme().resolveAttribute(R.attr.cam_2fa_device_unknown_icon, typedValue, true);
                authenticateDeviceImage.setImageResource(typedValue.resourceId);
            }

        } else {
            // Any host other than LoginActivity gets the deny-confirmation text, a continue label
            // and the unsecure-lock icon.
            deviceNotTrustedPara1.setText(getActivity().getResources().getString(R.string.cam_Deny_Confirmation));
            gotItButton.setText(R.string.cam_action_continue);

            if (getContext() != null) {
                getContext().getTheme().resolveAttribute(R.attr.cam_2fa_unsecure_lock_icon, typedValue, true);
                authenticateDeviceImage.setImageResource(typedValue.resourceId);
            }
        }
        
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled after reporting until the host calls updateView, which
                // blocks repeated taps.
                if (getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                    gotItButton.setEnabled(false);
                    onDeviceNotTrusted(true);
                } else {
                    // When offline the button stays usable and the server-not-responding error is
                    // shown.
                    gotItButton.setEnabled(true);
                    showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                }
            }
        });
        return view;
    }

    /**
     * Drops the call when no listener is attached, for example after onDetach.
     */
    private void onDeviceNotTrusted(Boolean isSuccess) {
        if (mListener != null) {
            mListener.onDeviceNotTrusted(isSuccess);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnDeviceNotTrustedListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnDeviceNotTrustedListener) {
            mListener = (OnDeviceNotTrustedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and skips all action bar work while the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof MultiFactorAuthentication) {
                // Both branches set the same add-device title and show the bar, so requestCode
                // makes no visible difference here.
                if (requestCode == 2) {
                    ((MultiFactorAuthentication) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title), true);
                    if (((MultiFactorAuthentication) getActivity()).getSupportActionBar() != null) {
                        ((MultiFactorAuthentication) getActivity()).getSupportActionBar().show();
                    }
                } else {
                    ((MultiFactorAuthentication) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title), true);
                    if (((MultiFactorAuthentication) getActivity()).getSupportActionBar() != null) {
                        ((MultiFactorAuthentication) getActivity()).getSupportActionBar().show();
                    }
                }
            }

            // MFASettingsActivity also gets its back button enabled; the requestCode branches are
            // again identical.
            if (getActivity() instanceof MFASettingsActivity) {
                if (requestCode == 2) {
                    ((MFASettingsActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title));
                    ((MFASettingsActivity) getActivity()).setActionBarBackEnabled(true);
                    if (((MFASettingsActivity) getActivity()).getSupportActionBar() != null) {
                        ((MFASettingsActivity) getActivity()).getSupportActionBar().show();
                    }
                } else {
                    ((MFASettingsActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title));
                    ((MFASettingsActivity) getActivity()).setActionBarBackEnabled(true);
                    if (((MFASettingsActivity) getActivity()).getSupportActionBar() != null) {
                        ((MFASettingsActivity) getActivity()).getSupportActionBar().show();
                    }
                }
            }

            if (getActivity() instanceof LoginActivity) {
                ((LoginActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title), false);
                if (((LoginActivity) getActivity()).getSupportActionBar() != null) {
                    ((LoginActivity) getActivity()).getSupportActionBar().show();
                }
                // Under LoginActivity the top progress image is hidden on every resume, whatever
                // isHidedStep says.
                iv_top_progress_bar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the host once its work for the button press ends; an empty or null message only
     * hides the dialog and re-enables the button.
     */
    public void updateView(String msg) {
        if (getActivity() != null) {
            Util.hideProgressDialog();
            if (msg != null && !msg.isEmpty())
                showError(msg);
            gotItButton.setEnabled(true);
        }
    }

    /**
     * Implemented by the host activity; this fragment only ever passes true.
     */
    public interface OnDeviceNotTrustedListener {
        void onDeviceNotTrusted(Boolean isSuccess);
    }
}
