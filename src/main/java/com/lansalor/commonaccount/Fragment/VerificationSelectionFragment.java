/*
 * Lets the user pick push or SMS as the verification method and reports the choice to the host
 * activity. The two RadioButtons are kept mutually exclusive in their own click listeners, with
 * push checked at start. The continue button shows its progress state and passes both checked
 * states through OnVerificationSelectionListener, which the host context must implement.
 */
package com.lansalor.commonaccount.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.ButtonWithCircularProgress;

public class VerificationSelectionFragment extends Fragment {

    private OnVerificationSelectionListener mListener;
    private ButtonWithCircularProgress actionContinue;

    public VerificationSelectionFragment() {
    }

    public static VerificationSelectionFragment newInstance() {
        return new VerificationSelectionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

            View v = inflater.inflate(R.layout.cam_fragment_verification_selection, container, false);



            final RadioButton checkPush = v.findViewById(R.id.checkBox_push);

            final RadioButton checkSms = v.findViewById(R.id.checkBox_sms);
            // Push is the default, so one option is already checked before any click.
            checkPush.setChecked(true);

            // A click on a RadioButton only ever checks it, so isChecked is true here and the
            // other option is cleared. Together with the default, this keeps exactly one of the
            // two checked.
            checkPush.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkPush.isChecked()){
                        checkSms.setChecked(false);
                    }
                }
            });

            // Mirror of the push listener: choosing SMS clears push.
            checkSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkSms.isChecked()){
                        checkPush.setChecked(false);
                    }
                }
            });

            actionContinue = v.findViewById(R.id.action_continue);
            actionContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows progress on the button, then sends both flags. Because of the
                    // exclusivity above, exactly one is true; choosing push, for example, sends
                    // (true, false).
                    actionContinue.showProgress(true);
                    onSelectionSaved(checkPush.isChecked(), checkSms.isChecked());
                }
            });

            return v;


    }
    /**
     * The selection is dropped when no listener is attached, for example after onDetach.
     */
    private void onSelectionSaved(Boolean pushStatus, Boolean smsStatus) {
        if (mListener != null) {
            mListener.onVerificationSelection(pushStatus, smsStatus);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement OnVerificationSelectionListener throws at
        // once.
        if (context instanceof OnVerificationSelectionListener) {
            mListener = (OnVerificationSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnVerificationSelectionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Listener for onVerificationSelection methods
     */
    interface OnVerificationSelectionListener {
        void onVerificationSelection(Boolean pushStatus, Boolean smsStatus);
    }
}
