/*
 * Fragment screen for an existing voice verification PIN. It shows a one-time banner after the PIN
 * is created or updated, and lets the user change or delete the PIN after checking who they are.
 * When both the touch-ID and fingerprint flags on CommonAccountManager are true, that check is a
 * fingerprint prompt. Otherwise a password dialog checks the typed password through
 * authMfaUsingOneCloud. A change is reported to the host as soon as the check passes. A delete
 * also calls deleteUserSecretMFA and is reported only once that response parses as a success. The
 * fragment registers itself as the AssistantPinListener in onAttach, so fingerprint results come
 * back through the four callback overrides at the end.
 */
package com.lansalor.commonaccount.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansalor.commonaccount.Activity.VoiceVerificationPinActivity;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.Model.VoicePIN.VerifyUserSecretResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.singleton.PreferenceManager;
import com.lansalor.commonaccount.util.AssistantPinListener;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The host activity must implement OnVoiceVerificationPinListener, or onAttach throws.
 */
public class VoiceVerificationPinFragment extends CamBaseFragment implements AssistantPinListener {

    /**
     * Host activity set in onAttach and cleared in onDetach; onPinDeleted and onPinChanged
     * null-check it so late network callbacks after detach do nothing.
     */
    private OnVoiceVerificationPinListener mListener;
    private static final String PIN_STATUS = "PIN_STATUS";
    /**
     * 1 means the PIN was just created and 2 means it was just updated. Any other value, including
     * 0 when no arguments were given, shows no banner.
     */
    private int mPinStatus;
    private Button btDeletePin;
    private Button actionContinue;
    /**
     * The most recently built password dialog; it is dismissed by the cancel icon or after a
     * successful password check.
     */
    private AlertDialog alertDialog;
    /**
     * Always this fragment while attached and null after detach; it is handed to the fingerprint
     * prompt so the result reaches the override callbacks below.
     */
    private AssistantPinListener assistantPinListener;

    /**
     * The status goes into the arguments Bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static VoiceVerificationPinFragment newInstance(int pin) {
        VoiceVerificationPinFragment fragment = new VoiceVerificationPinFragment();
        Bundle args = new Bundle();
        args.putInt(PIN_STATUS, pin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPinStatus = getArguments().getInt(PIN_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cam_fragment_voice_verification_pin, container, false);
        btDeletePin = view.findViewById(R.id.action_delete_pin);
        TextView changePin = view.findViewById(R.id.action_change_pin);

        TextView banner = view.findViewById(R.id.voice_pin_banner_text);
        LinearLayout bannerLayout = view.findViewById(R.id.bannerLayout);
        // Show a banner once after the PIN was created (1) or updated (2)
        if (mPinStatus == 1) {
            mPinStatus = 3;
            Util.voiceVerificationSnackBar(getActivity(), bannerLayout, banner, getActivity().getResources().getString(R.string.cam_voice_pin_created));
            // Both banner branches store 1 in the preference; elsewhere this class stores 4 while
            // a delete is in flight and 0 once it succeeds.
            PreferenceManager.getInstance(getActivity()).setVoiceVerificationPIN(1);
        } else if (mPinStatus == 2) {
            mPinStatus = 3;
            Util.voiceVerificationSnackBar(getActivity(), bannerLayout, banner, getActivity().getResources().getString(R.string.cam_voice_pin_updated));
            PreferenceManager.getInstance(getActivity()).setVoiceVerificationPIN(1);
        }
        btDeletePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fingerprint is used only when both flags are true; otherwise, or when a flag is
                // false, the password dialog is shown with the delete action.
                if (CommonAccountManager.getInstance().getTouchIdEnabled() && CommonAccountManager.getInstance().isFingerprintEnabled()) {
                    if (getActivity() != null) {
                        // Delete passes (false, true) here, while change passes (true, false) in
                        // the next listener.
                        CommonAccountManager.getInstance().fingerPrintAuthForAssistantPin(getActivity(), false, true, assistantPinListener);
                    }
                } else {
                    enterPasswordDialog("DELETE_PIN");
                }
            }
        });
        changePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonAccountManager.getInstance().getTouchIdEnabled() && CommonAccountManager.getInstance().isFingerprintEnabled()) {
                    if (getActivity() != null) {
                        CommonAccountManager.getInstance().fingerPrintAuthForAssistantPin(getActivity(), true, false, assistantPinListener);
                    }
                } else {
                    enterPasswordDialog("CHANGE_PIN");
                }
            }
        });
        return view;
    }

    private void onPinDeleted(Boolean isDeleted) {
        if (mListener != null) {
            mListener.onPinDeleted(isDeleted);
        }
    }

    private void onPinChanged(Boolean isChanged) {
        if (mListener != null) {
            mListener.onPinChanged(isChanged);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is only set when the host is a VoiceVerificationPinActivity; any other host
        // keeps its own action bar.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof VoiceVerificationPinActivity)
                ((VoiceVerificationPinActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_voice_verification_pin),
                        true);
        }

        // Hides a keyboard that may still be open, for example from the password dialog, when the
        // screen comes back to the front.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            Util.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVoiceVerificationPinListener) {
            mListener = (OnVoiceVerificationPinListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        // The listener is kept in a field rather than passing this directly, so onDetach can drop
        // the reference.
        assistantPinListener = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        this.assistantPinListener = null;
    }

    /**
     * Sends the delete request for the VOICE_PIN secret. The fingerprint path passes true to open
     * a progress dialog. The password path passes false because ocAuthTask's progress dialog is
     * still showing, and this request's callbacks are the ones that hide it.
     */
    private void deleteVerificationPin(boolean showProgress) {
        try {
            if (getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                if (showProgress) {
                    Util.showProgressDialog(getActivity(), "", false);
                }
                // The preference is set to 4 before the request and reset to 0 only in onSuccess,
                // so any failure leaves it at 4.
                PreferenceManager.getInstance(getActivity()).setVoiceVerificationPIN(4);
                CommonAccountManager.getInstance().deleteUserSecretMFA(AccessTokenUtilsKt.getAccessToken(getActivity()), "VOICE_PIN",
                        new RestController.MethodsCallback<VerifyUserSecretResponse>() {
                            @Override
                            public void failure(Throwable e) {
                                // Each failure branch here checks that the fragment is still
                                // attached, then hides progress, shows an error and re-enables the
                                // delete button.
                                if (getActivity() != null) {
                                    Util.hideProgressDialog();
                                    showError(Util.NetworkErrorHandler(getActivity(), e));
                                    btDeletePin.setEnabled(true);
                                }
                            }


                            @Override
                            public void success(VerifyUserSecretResponse verifyUserSecretResponse) {

                                if (verifyUserSecretResponse != null) {
                                    // A response can arrive without a transport error and still
                                    // carry an error code; handleResponseCodeParsing decides which
                                    // of the two inner callbacks runs.
                                    Util.handleResponseCodeParsing(getActivity(), verifyUserSecretResponse, new handleResponseParsingListener() {
                                        @Override
                                        public void onFailure(String errorMsg) {
                                            if (getActivity() != null) {
                                                // An empty error message shows nothing, but the
                                                // progress dialog is still hidden.
                                                if (!errorMsg.isEmpty()) {
                                                    showError(errorMsg);
                                                }
                                                Util.hideProgressDialog();
                                            }
                                        }

                                        @Override
                                        public void onSuccess() {
                                            Util.hideProgressDialog();
                                            // The host is told first, and the preference is then
                                            // cleared to 0.
                                            onPinDeleted(true);
                                            PreferenceManager.getInstance(getActivity()).setVoiceVerificationPIN(0);
                                        }

                                    });
                                }
                            }

                            @Override
                            public void error(String error) {
                                if (getActivity() != null) {
                                    showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                                    Util.hideProgressDialog();
                                    btDeletePin.setEnabled(true);
                                }

                            }
                        });
            } else if (getActivity() != null) {
                Util.hideProgressDialog();
                showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                btDeletePin.setEnabled(true);

            }
        } catch (Exception e) {
            // Catches anything thrown while starting the request, such as from the access-token
            // lookup, and reports a general error.
            e.printStackTrace();
            if (getActivity() != null) {
                Util.hideProgressDialog();
                showError(getActivity().getResources().getString(R.string.cam_common_error));
                btDeletePin.setEnabled(true);
            }
        }
    }

    /**
     * Builds and shows the password dialog. The action is "CHANGE_PIN" or "DELETE_PIN", compared
     * case-insensitively; any other value leaves the message text from the layout and is then
     * ignored in ocAuthTask's onSuccess.
     */
    private void enterPasswordDialog(String action) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.cam_enter_password_dialog, null);
        dialogBuilder.setView(dialogView);

        alertDialog = dialogBuilder.create();
        // The dialog cannot be cancelled, so it closes only through the cancel icon or a
        // successful password check.
        alertDialog.setCancelable(false);
        TextView dialogMessage = dialogView.findViewById(R.id.assistatPinDialogMessage);
        if (action.equalsIgnoreCase("CHANGE_PIN")) {
            dialogMessage.setText(getActivity().getResources().getString(R.string.cam_change_pin_message));
        } else if (action.equalsIgnoreCase("DELETE_PIN")) {
            dialogMessage.setText(R.string.cam_remove_pin_message);
        }
        final TextInputLayout mPasswordInputLayout = (TextInputLayout) dialogView.findViewById(R.id.password_input_layout);

        final EditText mPasswordText = dialogView.findViewById(R.id.password);
        // Kept in a field so the callbacks in ocAuthTask can re-enable it; opening a new dialog
        // replaces it.
        actionContinue = dialogView.findViewById(R.id.action_continue);
        ImageView cancelDialog = dialogView.findViewById(R.id.cancelDialog);
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && !getActivity().isFinishing() && alertDialog != null) {
                    Util.hideSoftKeyboard(getActivity(), v.getWindowToken(), 0);
                    alertDialog.dismiss();
                }
            }
        });
        // Focuses the password field and opens the keyboard so the user can type straight away.
        if (getActivity() != null && mPasswordText != null) {
            mPasswordText.requestFocus();
            Util.showKeyboard(getActivity());
        }
        actionContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getActivity() != null && v != null) {
                        Util.hideSoftKeyboard(getActivity(), v.getWindowToken(), 0);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reset errors.
                mPasswordInputLayout.setError(null);
                mPasswordInputLayout.setErrorEnabled(false);
                boolean cancel = false;
                // The only local check is for an empty field; for example, a password of one space
                // passes and goes to the server.
                if (TextUtils.isEmpty(mPasswordText.getText().toString())) {
                    mPasswordInputLayout.setError(getResources().getString(R.string.cam_error_pw_blank));
                    Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mPasswordInputLayout);
                    cancel = true;
                }
                if (!cancel) {
                    mPasswordInputLayout.setError(null);
                    mPasswordInputLayout.setErrorEnabled(false);
                    // dialogView is passed along so later errors can be shown against the dialog
                    // rather than the fragment's own view.
                    ocAuthTask(mPasswordText.getText().toString(), mPasswordInputLayout, mPasswordText, action, dialogView);
                }
            }
        });
        // The dialog is shown only while the activity is alive and the dialog is not already
        // showing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        }

    }

    /**
     * Checks the stored email and the typed password with the server. The continue button is
     * disabled while the request runs, and every failure path hides progress and enables it again.
     * On success the dialog is dismissed and the chosen action goes ahead.
     */
    private void ocAuthTask(String userPassword, final TextInputLayout mPasswordInputLayout, final EditText mPasswordText, final String action, final View rootView) {
        try {
            if (getActivity() != null) {
                if (Util.isNetworkAvailable(getActivity())) {
                    Util.showProgressDialog(getActivity(), "", false);
                    actionContinue.setEnabled(false);

                    // The email comes from PreferenceManager, not from user input; only the
                    // password is typed.
                    CommonAccountManager.getInstance().authMfaUsingOneCloud(PreferenceManager.getInstance(getActivity()).getEmail(), userPassword, new RestController.MethodsCallback<OneCloudResponse>() {
                        @Override
                        public void failure(Throwable e) {

                            if (getActivity() != null && !getActivity().isFinishing()) {
                                Util.hideProgressDialog();

                            }
                            // Runs whether or not the activity is still alive; only hiding the
                            // progress dialog is guarded.
                            showError(rootView, Util.NetworkErrorHandler(getActivity(), e));
                            actionContinue.setEnabled(true);

                        }


                        @Override
                        public void success(OneCloudResponse parentRequestResponse) {
                            if (parentRequestResponse != null) {
                                Util.handleResponseCodeParsing(getActivity(), parentRequestResponse, new handleResponseParsingListener() {
                                    @Override
                                    public void onFailure(String errorMsg) {
                                        if (!errorMsg.isEmpty()) {
                                            Util.showLog("error", errorMsg);
                                            // Invalid credentials are found by matching the
                                            // message against a localized string. That case shows
                                            // an inline error on the password field, and any other
                                            // message goes to the general error display.
                                            if (errorMsg.equalsIgnoreCase(getResources().getString(R.string.cam_alert_invalid_credentials))) {
                                                mPasswordInputLayout.setError(getResources().getString(R.string.cam_Password_not_correct));
                                                Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mPasswordInputLayout);
                                            } else {
                                                showError(rootView, errorMsg);
                                            }
                                        }
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            Util.hideProgressDialog();

                                        }
                                        // The dialog stays open after a failed check so the user
                                        // can retry with the same view.
                                        actionContinue.setEnabled(true);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                            if (alertDialog != null) {
                                                alertDialog.dismiss();
                                            }
                                        }
                                        // Change ends here by telling the host and hiding
                                        // progress. Delete leaves the progress dialog open and
                                        // hands over to deleteVerificationPin(false), whose
                                        // callbacks close it.
                                        if (action.equalsIgnoreCase("CHANGE_PIN")) {
                                            onPinChanged(true);
                                            Util.hideProgressDialog();
                                        } else if (action.equalsIgnoreCase("DELETE_PIN")) {
                                            deleteVerificationPin(false);
                                        }


                                    }
                                });

                            }
                        }

                        @Override
                        public void error(String msg) {
                            if (getActivity() != null) {
                                // A server error that is not a transport failure is shown as a
                                // general error, and the message text is discarded.
                                showError(rootView, getResources().getString(R.string.cam_anonymous_error));
                            }
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                Util.hideProgressDialog();
                            }
                            actionContinue.setEnabled(true);
                        }
                    });

                } else {
                    // No network: nothing is sent and the button is enabled again at once.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Util.hideProgressDialog();

                    }
                    showError(rootView, getResources().getString(R.string.cam_error_server_not_responding));
                    actionContinue.setEnabled(true);

                }
            }
        } catch (Exception e) {
            // Any exception while starting the request is reported as a general error and leaves
            // the dialog usable.
            e.printStackTrace();
            if (getActivity() != null && !getActivity().isFinishing()) {
                Util.hideProgressDialog();

            }
            showError(rootView, getResources().getString(R.string.cam_anonymous_error));
            actionContinue.setEnabled(true);

        }
    }

    /**
     * After a fingerprint match for change, the host is told straight away, because there is no
     * server call for change in this class.
     */
    @Override
    public void onChangePinFingerprintSuccess() {
        onPinChanged(true);
    }

    @Override
    public void onDeletePinFingerprintSuccess() {
        // After a fingerprint match for delete, the deletion runs with its own progress dialog,
        // since none is open on this path.
        deleteVerificationPin(true);
    }

    /**
     * The fingerprint prompt can fall back to a password; that fallback opens the same dialog as
     * the non-fingerprint path.
     */
    @Override
    public void onChangePinEnterPassword() {
        enterPasswordDialog("CHANGE_PIN");
    }

    @Override
    public void onDeletePinEnterPassword() {
        enterPasswordDialog("DELETE_PIN");
    }

    /**
     * Implemented by the host activity; each method is called with true only after the matching
     * action succeeds.
     */
    public interface OnVoiceVerificationPinListener {
        void onPinDeleted(Boolean isDeleted);

        void onPinChanged(Boolean isChanged);
    }
}
