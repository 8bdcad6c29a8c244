/*
 * Drives one fingerprint scan and keeps the dialog's icon and status text in step with it.
 * startListening creates a CancellationSignal and starts authentication with this object as the
 * callback; stopListening cancels it and marks the cancel as its own, so the error that follows is
 * not shown. A match shows a success state and calls back after 1300 ms, while help and non-match
 * messages show briefly and reset after 1600 ms. A hard error shows the enter-password button,
 * reports onError after 1600 ms and schedules a restart 32 seconds later. The dialog fragment is
 * reached through the activity's fragment manager by the tag FingerPrintFragment.
 */
package com.lansalor.commonaccount.util.FingerprintDialog;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.lansalor.commonaccount.R;
import com.lansalor.logger.ArloLog;

/**
 * Small helper class to manage text/icon around fingerprint authentication UI.
 */
public class FingerprintUiHelper extends FingerprintManagerCompat.AuthenticationCallback {

    /**
     * Both delays are in milliseconds. ERROR_TIMEOUT_MILLIS also sets the wait before a restart
     * after a hard error: 20 × 1600 = 32000 ms.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    private static final long SUCCESS_DELAY_MILLIS = 1300;

    public interface Callback {
        void onAuthenticated();

        void onError();

        void onFingerprintAuthenticationCancelled();

        void onFingerprintNotSet();
    }

    /**
     * True while a restart is pending, which stops a second one from being scheduled. It is public
     * so the fragment can clear it in onPause.
     */
    public boolean isErrorVisible = false;
    private final Callback mCallback;
    private final FingerprintManagerCompat mFingerprintManagerCompat;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private CancellationSignal mCancellationSignal;
    public Handler fingerprintErrorHandler;

    /**
     * Set by stopListening so the error reported for this object's own cancel shows no error UI
     * and does not call onError.
     */
    private boolean mSelfCancelled;
    private Activity mContext;
    private boolean toChangePin, toDeletePin;

    /**
     * The Boolean flags are unboxed when assigned, so a null flag throws a NullPointerException.
     */
    public FingerprintUiHelper(FingerprintManagerCompat fingerprintManagerCompat, ImageView icon,
                               TextView errorTextView, Boolean toChage, Boolean toDelete, Activity mContext, Callback callback) {
        mFingerprintManagerCompat = fingerprintManagerCompat;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
        this.mContext = mContext;
        this.toChangePin = toChage;
        this.toDeletePin = toDelete;
    }

    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManagerCompat.isHardwareDetected()
                && mFingerprintManagerCompat.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // Hides the enter-password button for the new attempt. A new signal is needed each time
        // because stopListening sets the old one to null.
        setEnterPasswordVisibility(false);
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        try {
            mFingerprintManagerCompat
                    .authenticate(cryptoObject, 0 /* flags */, mCancellationSignal, this, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            // A NullPointerException from authenticate becomes an error with code 5, which is not
            // 10 and so takes the logging branch and the hard-error path.
            onAuthenticationError(5, mContext.getResources().getString(R.string.cam_ERRORS_SOMETHING_WENT_WRONG));
        }
        mIcon.setImageResource(R.drawable.cam_ic_fingerprint_normal);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.cam_fingerprint_hint_color, null));
        if (toChangePin){
            mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.cam_fingerprint_status_change_pin));
        }else if (toDeletePin){
            mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.cam_fingerprint_status_remove_pin));
        }else{
            mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.cam_fingerprint_hint));
        }
    }

    public void stopListening() {
        // Does nothing unless a scan was started, so calling it twice or before startListening has
        // no effect.
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (errMsgId == 10) { // FINGERPRINT_ERROR_USER_CANCELED
            mCallback.onFingerprintAuthenticationCancelled();
        } else {
            ArloLog.w("FingerprintUiHelper", "onAuthentication FingerprintManager error: " + errString);
        }
        // Errors after this object's own cancel stop here. Otherwise it shows the password
        // fallback and a message for the mode, and passing true marks it as a hard error.
        if (!mSelfCancelled) {
            setEnterPasswordVisibility(true);
            if (toChangePin) {
                showError(mContext.getString(R.string.cam_fingerprint_password_error_change_pin), true);
            }else if(toDeletePin){
                showError(mContext.getString(R.string.cam_fingerprint_password_error_remove_pin), true);
            }else {
                showError(mContext.getString(R.string.cam_enter_password_error), true);
            }
            // Posted on the icon's view so onError runs on the UI thread after the message has
            // been visible for 1600 ms.
            mIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError();
                }
            }, ERROR_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Show the help text as a temporary error.
        showError(helpString, false);
    }

    /**
     * A fingerprint that does not match is only a temporary error; the scan goes on and the text
     * resets after 1600 ms.
     */
    @Override
    public void onAuthenticationFailed() {
        showError(mIcon.getResources().getString(R.string.cam_fingerprint_not_recognized),false);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // A pending reset would overwrite the success text, so it is removed first;
        // onAuthenticated follows 1300 ms later.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.cam_ic_fingerprint_success);
        mErrorTextView.setTextColor(mErrorTextView.getResources().getColor(R.color.cam_fingerprint_success_color, null));
        mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.cam_fingerprint_success));
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    /**
     * Restores the hint colour, the text for the mode and the normal icon after a temporary error.
     */
    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView
                    .setTextColor(mErrorTextView.getResources().getColor(R.color.cam_fingerprint_hint_color, null));
            if (toChangePin){
                mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.cam_fingerprint_status_change_pin));
            }else if (toDeletePin){
                mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.cam_fingerprint_status_remove_pin));
            }else {
                mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.cam_fingerprint_hint));
            }
            mIcon.setImageResource(R.drawable.cam_ic_fingerprint_normal);
        }
    };

    /**
     * Temporary errors (isFingerPrint false) revert after 1600 ms. Hard errors instead schedule
     * one restart 32000 ms later, and isErrorVisible stops a second hard error from rescheduling
     * before that runs.
     */
    private void showError(CharSequence error, boolean isFingerPrint) {
        mIcon.setImageResource(R.drawable.cam_sso_scanfingerprint_error);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.cam_fingerprint_warning_color, null));
        // Dropping a pending reset stops an older timer from clearing this newer message early.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        if (!isFingerPrint)
            mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
        else {
            if (mContext == null || isErrorVisible)
                return;
            isErrorVisible = true;
            try {
                if (fingerprintErrorHandler != null) {
                    fingerprintErrorHandler.removeCallbacksAndMessages(null);
                }
                // Restart fingerprint listening after a longer lockout delay.
                fingerprintErrorHandler = new Handler();
                fingerprintErrorHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The restart works only if the dialog is registered under this tag. The
                        // flag is cleared either way, so a later hard error can schedule again.
                        Fragment dialog = mContext.getFragmentManager().findFragmentByTag(
                                "FingerPrintFragment");
                        if (dialog instanceof FingerprintAuthenticationDialogFragment) {
                            ((FingerprintAuthenticationDialogFragment) dialog).reInitializeFingerprint();
                        }
                        isErrorVisible = false;
                    }
                },
                        (ERROR_TIMEOUT_MILLIS * 20));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if no FingerprintAuthenticationDialogFragment is registered under the tag
     * FingerPrintFragment.
     */
    private void setEnterPasswordVisibility(boolean visible){
        Fragment dialog = mContext.getFragmentManager()
                .findFragmentByTag("FingerPrintFragment");
        if (dialog instanceof FingerprintAuthenticationDialogFragment) {
            ((FingerprintAuthenticationDialogFragment) dialog).setEnterPasswordVisibility(visible);
        }
    }
}
