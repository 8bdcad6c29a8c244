/*
 * Collects a four-digit PIN for voice verification in a PinEntryEditText, either for first-time
 * setup or for a change chosen by the IS_CHANGE_PIN argument. A TextWatcher enables the add button
 * only when the text has exactly four characters and no spaces. onPinEntered and the button click
 * both store the digits in voicePin. A click hides the keyboard, checks the text again and passes
 * voicePin and the change flag to the host's OnSetUpPinListener. The host must be a
 * VoiceVerificationPinActivity that implements that listener.
 */
package com.lansalor.commonaccount.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.lansalor.commonaccount.Activity.VoiceVerificationPinActivity;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.pinentry.PinEntryEditText;
import com.lansalor.commonaccount.util.CamRefreshUtilsKt;
import com.lansalor.commonaccount.util.Util;

public class SetUpPinFragment extends Fragment implements PinEntryEditText.OnPinEnteredListener{

    /**
     * Argument key written by newInstance and read in onCreate.
     */
    private static final String IS_CHANGE_PIN = "IS_CHANGE_PIN";

    private PinEntryEditText mPinView;
    private final Boolean pinLineColor = false;
    private OnSetUpPinListener mListener;
    private TextView pinViewError;
    private Button mActionAddVoicePin;
    /**
     * Filled by onPinEntered or by the button click, and sent to the host unchanged by
     * onSetUpPinSuccess.
     */
    private String voicePin = "";
    private boolean isChangePin = false;
    /**
     * Captured in onCreateView and used to hide the keyboard in attemptVerifyTask.
     */
    private Activity mActivity;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SetUpPinFragment.
     */
    public static SetUpPinFragment newInstance(Boolean isChangePin) {
        SetUpPinFragment fragment = new SetUpPinFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_CHANGE_PIN, isChangePin);
        fragment.setArguments(args);
        return fragment;
    }

    public SetUpPinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the fragment stays in setup mode.
            isChangePin = getArguments().getBoolean(IS_CHANGE_PIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cam_fragment_set_up_pin, container, false);
        mActivity = getActivity();
        if (getActivity() != null) {
            // The title follows the mode; the cast needs a VoiceVerificationPinActivity host.
            if (!isChangePin) {
                ((VoiceVerificationPinActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_set_up_pin), true);
            }else {
                ((VoiceVerificationPinActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_change_pin), true);
            }
        }

        mPinView = (PinEntryEditText) rootView.findViewById(R.id.setUpPinPinView);
        // Passes two alternatives for the pin background: none, or the themed
        // cam_background_pin_entry drawable.
        CamRefreshUtilsKt.executeDistinctUXBlocks(
                () -> {
                    mPinView.setPinBackground(null);
                    return null;
                },
                () -> {
                    mPinView.setPinBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.cam_background_pin_entry, getContext().getTheme()));
                    return null;
                }
        );
        // The bullets font hides the typed digits.
        mPinView.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.bullets));
        mActionAddVoicePin = (Button) rootView.findViewById(R.id.action_add_voice_pin);
        // Stays disabled until the watcher sees four characters without spaces.
        mActionAddVoicePin.setEnabled(false);
        pinViewError = (TextView) rootView.findViewById(R.id.pinview_error);

        mPinView.setOnPinEnteredListener(this);
        pinViewTextChangeListener(mPinView);
        if (getActivity() != null && mPinView != null) {
            mPinView.requestFocus();
            Util.showKeyboard(getActivity());
        }

        mActionAddVoicePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text only when it has exactly four characters; otherwise voicePin
                // keeps what onPinEntered stored.
                if (mPinView != null && mPinView.getText() != null && mPinView.getText().toString().length() == 4){
                    voicePin = mPinView.getText().toString();
                }
                // Disabling first stops a second tap from sending the PIN twice; attemptVerifyTask
                // re-enables the button when the PIN is rejected.
                mActionAddVoicePin.setEnabled(false);
                pinViewError.setVisibility(View.GONE);
                attemptVerifyTask();
            }
        });

        return rootView;
    }

    @Override
    public void onPinEntered(CharSequence str) {
        getVoicePinByUser(str);
    }

    private void getVoicePinByUser(CharSequence str) {
        voicePin = str.toString();
    }

    private void onSetUpPinSuccess(String pinValue) {
        if (mListener != null) {
            mListener.onSetUpPin(pinValue,isChangePin);
        }
    }

    private void attemptVerifyTask() {
        try {
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                Util.hideSoftKeyboard(mActivity, getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getActivity() != null && mPinView.getText() != null && mPinView.getText().toString().contains(" ") || mPinView.getText().toString().length() < 4) {
            // A rejected PIN leaves the screen open and the button enabled for another try.
            mActionAddVoicePin.setEnabled(true);
        } else {
            onSetUpPinSuccess(voicePin);
        }
    }


    private void pinViewTextChangeListener(final EditText editText) {
        final TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the previous error text.
                pinViewError.setVisibility(View.GONE);
                if (pinLineColor) {
                    mPinView.setPinLineColors(getActivity().getResources().getColorStateList(R.color.cam_arlo_primary_color));
                }
                // Example: "12 4" contains a space and "123" is too short, so the button is
                // disabled for both; "1234" enables it.
                if (editText.getText().toString().contains(" ") || editText.getText().toString().length() < 4) {
                    mActionAddVoicePin.setEnabled(false);
                } else if (mPinView != null && mPinView.getText() != null && mPinView.getText().toString().length() == 4){
                    mActionAddVoicePin.setEnabled(true);
                }
            }
        };

        if (editText != null) {
            editText.addTextChangedListener(passwordWatcher);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSetUpPinListener) {
            mListener = (OnSetUpPinListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Hides the keyboard on pause so it does not stay over the next screen; any failure is
            // printed and ignored.
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                Util.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the PIN and whether it changes an existing PIN rather than setting up a new one.
     */
    public interface OnSetUpPinListener {
        void onSetUpPin(String pin, boolean isChangePin);
    }
}
