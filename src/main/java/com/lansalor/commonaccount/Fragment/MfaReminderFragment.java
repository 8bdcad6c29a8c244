/*
 * Shows a reminder dialog that offers two-step verification and reports the user's choice to the
 * hosting activity as a string through OnVerificationEnabledListener. onAttach stores the activity
 * as the listener and onDetach clears it, so a choice made after detach is dropped. The two
 * buttons, the back image and the hardware Back key each call onTwoStepVerificationEnabled before
 * dismiss. The two buttons first require a network connection; without one they keep the dialog
 * open and show a snackbar whose colours onCreateView resolves from theme attributes.
 */
package com.lansalor.commonaccount.Fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.presentation.extensions.snackbar.SnackbarExtensionsKt;
import com.lansalor.commonaccount.util.AttrUtil;
import com.lansalor.commonaccount.util.Util;

public class MfaReminderFragment extends DialogFragment {

    /**
     * Host activity cast in onAttach; null after onDetach.
     */
    private OnVerificationEnabledListener mListener;
    /**
     * Resolved from theme attributes in onCreateView and read by showError, so a snackbar shown
     * before the view exists would lack them.
     */
    private int snackBarBackground;
    private int snackBarTextColor;

    public static MfaReminderFragment newInstance() {
        MfaReminderFragment fragment = new MfaReminderFragment();
        return fragment;
    }

    public MfaReminderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Device-default dialog theme without an action bar and with a minimum width.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cam_fragment_mfa_reminder, container, false);
        // Cancelling is turned off so Back and outside taps cannot close the dialog silently; it
        // closes only through the handlers below, each of which reports an action first.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back reports the same "mfa_back" action as the back image, then dismisses;
                // returning false leaves the Back event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onTwoStepVerificationEnabled("mfa_back");
                    dismiss();
                    return false;
                }
                return true;
            }
        });

        snackBarBackground = AttrUtil.getResourceFromAttr(rootView.getContext(), R.attr.cam_snack_bar_background);
        snackBarTextColor = AttrUtil.getResourceFromAttr(rootView.getContext(), R.attr.cam_snack_bar_text_color);

        Button noThankYouBtn = (Button) rootView.findViewById(R.id.action_no_thank_you);
        noThankYouBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The reported action is the button's localized label string, so the host must
                // compare against the same string resource, not a fixed constant.
                if (Util.isNetworkAvailable(getActivity())) {
                    onTwoStepVerificationEnabled(getActivity().getResources().getString(R.string.cam_action_no_thank_you));
                    dismiss();
                } else {
                    // getActivity is null once the fragment is detached; the error is then
                    // skipped.
                    if (getActivity() != null) {
                        showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                    }
                }
            }
        });
        Button twoStepVerificationButton = (Button) rootView.findViewById(R.id.action_two_step_verfication);
        twoStepVerificationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (Util.isNetworkAvailable(getActivity())) {
                    onTwoStepVerificationEnabled(getActivity().getResources().getString(R.string.cam_action_two_step_verfication));
                    dismiss();
                } else {
                    if (getActivity() != null) {
                        showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                    }
                }
            }
        });
        ImageView back = (ImageView) rootView.findViewById(R.id.cam_mfa_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onTwoStepVerificationEnabled("mfa_back");
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * Forwards to the host only while attached; otherwise the action is dropped.
     */
    private void onTwoStepVerificationEnabled(String action) {
        if (mListener != null) {
            mListener.OnVerificationEnabled(action);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that does not implement the listener fails at once with a
        // RuntimeException.
        if (activity instanceof OnVerificationEnabledListener) {
            mListener = (OnVerificationEnabledListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    protected void showError(String error) {
        // getView is null before onCreateView or after the view is destroyed, and no snackbar is
        // shown then.
        View view = getView();
        if (view != null) {
            SnackbarExtensionsKt.showSnackbar(view, error, snackBarBackground, snackBarTextColor);
        }
    }

    /**
     * Receives "mfa_back" or one of the two button label strings.
     */
    public interface OnVerificationEnabledListener {
        void OnVerificationEnabled(String name);
    }

}
