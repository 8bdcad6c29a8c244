package com.lansalor.commonaccount.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lansalor.commonaccount.Activity.RegistrationActivity;
import com.lansalor.commonaccount.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TwoStepVerificationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TwoStepVerificationFragment extends Fragment {
    private OnTwoStepVerificationEnabledListener mListener;

    public TwoStepVerificationFragment() {
        // Required empty public constructor
    }

    public static TwoStepVerificationFragment newInstance() {
        return new TwoStepVerificationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cam_fragment_two_step_verification, container, false);
        // Both buttons send the choice through the same listener path, with false for decline and
        // true for enable.
        Button noThankYouButton = view.findViewById(R.id.action_no_thank_you);
        noThankYouButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onTwoStepVerificationEnabled(false);
            }
        });

        Button twoStepVerfication = view.findViewById(R.id.action_two_step_verfication);
        twoStepVerfication.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onTwoStepVerificationEnabled(true);
            }
        });
        return view;
    }

    /**
     * Does nothing while no activity listener is attached, for example after onDetach.
     */
    public void onTwoStepVerificationEnabled(Boolean enableTwoStepVerification) {
        if (mListener != null) {
            mListener.onTwoStepVerificationEnabled(enableTwoStepVerification);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The registration title is set only when the host is RegistrationActivity, so other hosts
        // keep their own title.
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof RegistrationActivity) {
            ((RegistrationActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_activity_registration), true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails on attach; the message names a
        // different interface than the one checked.
        if (context instanceof OnTwoStepVerificationEnabledListener) {
            mListener = (OnTwoStepVerificationEnabledListener) context;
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     */
    public interface OnTwoStepVerificationEnabledListener {
        void onTwoStepVerificationEnabled(Boolean enableTwoStepVerification);
    }
}
