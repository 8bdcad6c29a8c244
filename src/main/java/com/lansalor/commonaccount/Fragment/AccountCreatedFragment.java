/*
 * Shows the account-created confirmation inside RegistrationActivity, whose title it sets in
 * onCreateView. The host must implement OnAccountCreatedListener. Pressing Continue while online
 * shows a progress dialog, disables the button and calls onAccountCreated(true). If that fails,
 * the host calls accountCreationFailuer, which shows the error and enables the button again.
 */
package com.lansalor.commonaccount.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lansalor.commonaccount.Activity.RegistrationActivity;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.Util;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AccountCreatedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountCreatedFragment extends CamBaseFragment {
    // the fragment initialization parameters
    private static final String NAME = "name";

    /**
     * Host activity set in onAttach and cleared in onDetach; onAccountCreated checks it for null.
     */
    private OnAccountCreatedListener mListener;
    /**
     * Kept as a field so accountCreationFailuer can enable it again; it is set only once
     * onCreateView has run.
     */
    private Button continueButton;

    public AccountCreatedFragment() {
        // Required empty public constructor
    }

    public static AccountCreatedFragment newInstance(String name) {
        AccountCreatedFragment fragment = new AccountCreatedFragment();
        Bundle args = new Bundle();
        args.putString(NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cam_fragment_account_created, container, false);
        if(getActivity() != null) {
            ((RegistrationActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_account_created),false);
        }
        continueButton = (Button) view.findViewById(R.id.action_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check happens before anything else, so with no connection no dialog
                // is shown and the button stays enabled.
                if(getActivity() != null && !getActivity().isFinishing()
                        && Util.isNetworkAvailable(getActivity())) {
                    Util.showProgressDialog(getActivity(),"",false);
                    // Disabling the button blocks repeat submissions until accountCreationFailuer
                    // enables it again.
                    continueButton.setEnabled(false);
                    onAccountCreated();
                }else if(getActivity() != null){
                    showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                }
            }
        });

        return view;
    }

    private void onAccountCreated(){
        if (mListener != null) {
            mListener.onAccountCreated(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAccountCreatedListener) {
            mListener = (OnAccountCreatedListener) context;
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
     * Works only after onCreateView has assigned continueButton. When failure is false nothing
     * changes, so the button stays disabled.
     */
    public void accountCreationFailuer(Boolean failure, String error){
        if(failure){
            showError(error);
            continueButton.setEnabled(true);
        }
    }

    public interface OnAccountCreatedListener {
        void onAccountCreated(Boolean success);
    }
}
