/*
 * Shows a translucent fingerprint prompt that the user cannot cancel, and passes the result on to
 * its host. newInstance puts the change-PIN and delete-PIN flags into the arguments; onCreate
 * copies them into static fields, and onCreateView uses them to pick the status text, the layout
 * margin and the helper's mode. FingerprintUiHelper runs the scan: the fragment starts it in
 * onResume, using the cipher given through setDecryptCipher, and stops it in onPause. The helper
 * calls back onAuthenticated, onError or onFingerprintAuthenticationCancelled. The fragment
 * forwards these to LoginActivity, the OnAuthenticate listener and the cancelButtonCallback.
 */
package com.lansalor.commonaccount.util.FingerprintDialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.R;

import javax.crypto.Cipher;

public class FingerprintAuthenticationDialogFragment extends DialogFragment
        implements FingerprintUiHelper.Callback {

    private static String TO_CHANGE_PIN = "to_change_pin";
    private static String TO_DELETE_PIN = "to_delete_pin";
    private static String SHOW_CANCEL_BUTTON = "show_cancel_button";
    /**
     * These are static, so every instance shares them, and they hold whatever the most recently
     * created instance read from its arguments.
     */
    private static boolean showCancelButton;
    private static boolean toChangePin;
    private static boolean toDeletePin;
    private TextView fingerprintStatus, fingerprintTitle;
    private RelativeLayout bottom_fingerprint;
    private TextView mCancelButton, mEnterPasswordButton;
    /**
     * Kept until onResume or reInitializeFingerprint wraps it in a CryptoObject, so it should be
     * set before the dialog resumes.
     */
    private Cipher mDecryptCipher;
    private FingerprintUiHelper mFingerprintUiHelper;
    private cancelButtonCallback cancelButtonCallback;
    private OnAuthenticate onAuthenticate;

    /**
     * The flags go into the arguments Bundle, but the callback is kept only as a field. Passing a
     * null Boolean throws a NullPointerException when putBoolean unboxes it.
     */
    public static FingerprintAuthenticationDialogFragment newInstance(Boolean showCancelButton, Boolean toChangePin,Boolean toDeletePin,
                                                                      cancelButtonCallback cancelButtonCallback) {
        FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_CANCEL_BUTTON, showCancelButton);
        args.putBoolean(TO_CHANGE_PIN, toChangePin);
        args.putBoolean(TO_DELETE_PIN, toDeletePin);
        fragment.setArguments(args);
        fragment.cancelButtonCallback = cancelButtonCallback;
        return fragment;
    }

    /**
     * onSuccess and onFailure are sent only after this is set; a null listener is skipped.
     */
    public void setListener(OnAuthenticate onAuthenticate) {
        this.onAuthenticate = onAuthenticate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            showCancelButton = getArguments().getBoolean(SHOW_CANCEL_BUTTON);
            toChangePin = getArguments().getBoolean(TO_CHANGE_PIN);
            toDeletePin = getArguments().getBoolean(TO_DELETE_PIN);
        }
        // Keeping the instance across configuration changes keeps the field-only callbacks and
        // helper that the arguments Bundle does not carry.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Neither the back key nor a touch outside may close the dialog. The key listener below
        // consumes BACK, so the only ways out are the close button, the enter-password button or
        // an authentication result.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });


        View v = inflater.inflate(R.layout.cam_fingerprint_dialog_container, container, false);

        fingerprintStatus = v.findViewById(R.id.fingerprint_status);
        fingerprintTitle = v.findViewById(R.id.fingerprint_title);

        // In change-PIN or delete-PIN mode the main layout gets a bottom margin of 50 dp converted
        // to pixels; at a density of 2.0 that is 100 px.
        if (toChangePin || toDeletePin){
            LinearLayout mainLayout = v.findViewById(R.id.mainLayout);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int dpValue = 50;
            float d = getResources().getDisplayMetrics().density;
            int margin = (int) (dpValue * d);
            layoutParams.setMargins(0, 0, 0, margin);
            mainLayout.setLayoutParams(layoutParams);
        }

        mCancelButton = v.findViewById(R.id.actionClose);

        mEnterPasswordButton = v.findViewById(R.id.enter_password_button);
        // Hidden at first; the helper shows it after a hard error through
        // setEnterPasswordVisibility.
        mEnterPasswordButton.setVisibility(View.GONE);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelButtonCallback != null) {
                    cancelButtonCallback.onCancelClicked();
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
        if (toChangePin){
            fingerprintStatus.setText(getActivity().getString(R.string.cam_fingerprint_status_change_pin));
            fingerprintTitle.setVisibility(View.GONE);
        }else if (toDeletePin){
            fingerprintStatus.setText(getActivity().getString(R.string.cam_fingerprint_status_remove_pin));
            fingerprintTitle.setVisibility(View.GONE);
        }
        mEnterPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelButtonCallback != null)
                    cancelButtonCallback.onEnterPasswordClicked();

                mEnterPasswordButton.setVisibility(View.GONE);
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
        // The two booleans after the status view give the helper its mode, so its hint and error
        // strings match the text set above. Change PIN wins if both flags are set.
        if (toChangePin){
            mFingerprintUiHelper = new FingerprintUiHelper(FingerprintManagerCompat.from(getActivity()),
                    (ImageView) v.findViewById(R.id.fingerprint_icon),
                    fingerprintStatus,true,false, getActivity(), this);
        }else if (toDeletePin){
            mFingerprintUiHelper = new FingerprintUiHelper(FingerprintManagerCompat.from(getActivity()),
                    (ImageView) v.findViewById(R.id.fingerprint_icon),
                    fingerprintStatus,false,true, getActivity(), this);
        }else {
            mFingerprintUiHelper = new FingerprintUiHelper(FingerprintManagerCompat.from(getActivity()),
                    (ImageView) v.findViewById(R.id.fingerprint_icon),
                    fingerprintStatus,false,false, getActivity(), this);
        }

        // Without hardware or enrolled fingerprints, startListening returns early and no scan
        // runs. This call cancels a signal only if one exists.
        if (!mFingerprintUiHelper.isFingerprintAuthAvailable()) {
            mFingerprintUiHelper.stopListening();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stopping first cancels any earlier CancellationSignal before startListening replaces it.
        // The restart is skipped while the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()){
            mFingerprintUiHelper.stopListening();
            mFingerprintUiHelper.startListening(new FingerprintManagerCompat.CryptoObject(mDecryptCipher));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the helper's pending restart and clears its flag, so the next hard error can
        // schedule a new restart.
        mFingerprintUiHelper.stopListening();
        if(mFingerprintUiHelper.fingerprintErrorHandler != null){
            mFingerprintUiHelper.fingerprintErrorHandler.removeCallbacksAndMessages(null);
            mFingerprintUiHelper.isErrorVisible = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setDecryptCipher(Cipher decryptCipher) {
        mDecryptCipher = decryptCipher;
    }

    @Override
    public void onAuthenticated() {
        try {
            if (getActivity() != null && getActivity() instanceof LoginActivity){
                ((LoginActivity) getActivity()).onFingerprintAuthenticated(true);
            }
            if(onAuthenticate != null) {
                onAuthenticate.onSuccess();
            }

            if (getDialog() != null && getDialog().isShowing()) {
                getDialog().dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError() {
        mFingerprintUiHelper.stopListening();

        if(onAuthenticate != null) {
            onAuthenticate.onFailure();
        }
    }

    @Override
    public void onFingerprintAuthenticationCancelled() {
        if (cancelButtonCallback != null)
            cancelButtonCallback.onCancelClicked();
    }


    /**
     * The helper calls this after its 32-second wait, finding the dialog by the tag
     * FingerPrintFragment. It restarts scanning with the same cipher, as onResume does.
     */
    public void reInitializeFingerprint(){
        try{
            mFingerprintUiHelper.stopListening();
            mFingerprintUiHelper.startListening(new FingerprintManagerCompat.CryptoObject(mDecryptCipher));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The helper reaches this only through its lookup by tag, so it takes effect only if the
     * dialog was added with the tag FingerPrintFragment.
     */
    public void setEnterPasswordVisibility(boolean visible){
        if(visible){
            mEnterPasswordButton.setVisibility(View.VISIBLE);
        } else {
            mEnterPasswordButton.setVisibility(View.GONE);
        }
    }

    public interface cancelButtonCallback {
        public void onCancelClicked();

        public void onEnterPasswordClicked();
    }

    @Override
    public void onFingerprintNotSet() {

    }

    public interface OnAuthenticate {
        public void onFailure();

        public void onSuccess();
    }
}
