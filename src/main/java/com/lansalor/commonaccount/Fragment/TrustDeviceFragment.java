/*
 * Asks the user whether to trust the current device, showing the device model in the text, and
 * passes the choice to the host listener. Both buttons are disabled before the listener is called
 * and re-enabled after it returns, and the trust button also shows its progress indicator. Each
 * resume sets the login title when the host is LoginActivity, and destroy hides that activity's
 * action bar.
 */
package com.lansalor.commonaccount.Fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.ButtonWithCircularProgress;

/**
 * A simple TrustDeviceFragment {@link Fragment} subclass.
 * Use the {@link TrustDeviceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TrustDeviceFragment extends Fragment {
    private Button actionDoNotTrustDevice;
    private ButtonWithCircularProgress actionTrustDevice;
    private OnTrustDeviceApprovalListener mListener;

    public TrustDeviceFragment() {
        // Required empty public constructor
    }

    public static TrustDeviceFragment newInstance() {
        return new TrustDeviceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cam_fragment_trust_device, container, false);

        TextView title = view.findViewById(R.id.title_approve_trusted_device);
        TextView para1 = view.findViewById(R.id.trust_device_para1);

        // Assumes an attached activity; getActivity() is used here without a null check.
        title.setText(getActivity().getResources().getString(R.string.cam_title_approve_trusted_device));
        // The device model fills the string resource's format argument, and the result is parsed
        // as HTML so markup in the resource renders as styled text.
        para1.setText(Html.fromHtml(getActivity().getResources().getString(R.string.cam_trust_device_para1, Build.MODEL)));

        actionDoNotTrustDevice = view.findViewById(R.id.action_do_not_trust_device);
        actionDoNotTrustDevice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both buttons are disabled before reporting, so a second tap cannot start another
                // report during the listener call.
                actionDoNotTrustDevice.setEnabled(false);
                actionTrustDevice.setEnabled(false);
                onTrustDeviceApproval(false);
            }
        });

        actionTrustDevice = view.findViewById(R.id.action_trust_device);
        actionTrustDevice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                actionDoNotTrustDevice.setEnabled(false);
                actionTrustDevice.setEnabled(false);
                // Nothing in this class turns the progress indicator off again.
                actionTrustDevice.showProgress(true);
                onTrustDeviceApproval(true);
            }
        });
        return view;
    }

    /**
     * The listener runs synchronously, and both buttons are re-enabled as soon as it returns. With
     * no listener attached, the buttons are simply re-enabled.
     */
    private void onTrustDeviceApproval(Boolean trustDevice) {
        if (mListener != null) {
            mListener.onTrustDeviceApproval((trustDevice));
        }
        actionDoNotTrustDevice.setEnabled(true);
        actionTrustDevice.setEnabled(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching throws a RuntimeException.
        if (context instanceof OnTrustDeviceApprovalListener) {
            mListener = (OnTrustDeviceApprovalListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The action bar is hidden only when the host is LoginActivity and it has a support action
        // bar.
        if (getActivity() != null && getActivity() instanceof LoginActivity && ((LoginActivity) getActivity()).getSupportActionBar() != null) {
            ((LoginActivity) getActivity()).getSupportActionBar().hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login title is set on every resume, provided the host is a LoginActivity that is not
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_activity_login), true);
        }

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     */
    public interface OnTrustDeviceApprovalListener {
        void onTrustDeviceApproval(Boolean trustDevice);
    }
}
