/*
 * Shows an account-linked confirmation whose Continue button calls onAccountLinked(true) on the
 * host activity. The host must implement OnAccountLinkedListener; it is bound in onAttach and
 * cleared in onDetach.
 */
package com.lansalor.commonaccount.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lansalor.commonaccount.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AccountLinkedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountLinkedFragment extends Fragment {

    /**
     * Null before attach and after detach, which onAccountLinked guards against.
     */
    private OnAccountLinkedListener mListener;

    public AccountLinkedFragment() {
        // Required empty public constructor
    }

    public static AccountLinkedFragment newInstance() {
        return new AccountLinkedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cam_fragment_account_linked, container, false);

        Button continueButton = (Button) view.findViewById(R.id.action_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other confirmation screens, this one does no network check before
                // notifying the host.
                onAccountLinked();
            }
        });

        return view;
    }

    private void onAccountLinked() {
        if (mListener != null) {
            mListener.onAccountLinked(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException when the host activity does not implement the listener.
        if (context instanceof OnAccountLinkedListener) {
            mListener = (OnAccountLinkedListener) context;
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

    public interface OnAccountLinkedListener {
        void onAccountLinked(Boolean success);
    }
}
