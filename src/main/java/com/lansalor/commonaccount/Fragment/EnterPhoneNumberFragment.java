/*
 * Collects a phone number for SMS two-step verification, starts pairing of an SMS factor, and
 * passes the returned factor pairing code to the host activity. onAttach requires the host to
 * implement OnEnterPhoneNumberListener. onCreateView chooses the layout and fills in the country
 * and phone, either from cached user info or from a profile fetched over the network. A text
 * watcher keeps the submit button enabled only while the entry is valid. The click handler
 * validates the number, shows a progress dialog and calls startPairingFactorMfaUsingOneCloud; each
 * outcome re-enables the input or forwards the pairing code. onResume and onDestroy set the host's
 * action bar.
 */
package com.lansalor.commonaccount.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lansalor.commonaccount.Activity.MFASettingsActivity;
import com.lansalor.commonaccount.Activity.MultiFactorAuthentication;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Model.Mfa.MfaResponse;
import com.lansalor.commonaccount.Model.OneCloud.Data;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.di.CamSdkModule;
import com.lansalor.commonaccount.domain.interactors.FetchUserProfileAsyncInteractor;
import com.lansalor.commonaccount.domain.interactors.GetUserInfoInteractor;
import com.lansalor.commonaccount.domain.interactors.SaveHalfBakedUserInfoInteractor;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.iclasses.KbHelpActionBarManager;
import com.lansalor.commonaccount.singleton.PreferenceManager;
import com.lansalor.commonaccount.util.CamRefreshUtilsKt;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;
import com.lansalor.commonaccount.util.phonenumber.PhoneNumberInputView;
import com.lansalor.logger.ArloLog;

public class EnterPhoneNumberFragment extends CamBaseFragment {

    /**
     * Argument key for the boolean passed to newInstance and read back in onCreate.
     */
    private static final String HIDE_STEP_BUNDLE_KEY = "HIDE_STEP";
    private Button actionPhoneNumber;
    /**
     * Last-resort country, used when there is no remembered country and no preference country.
     */
    private static final String COUNTRY_CODE_US="US";
    private PhoneNumberInputView phoneNumberInputView;
    private OnEnterPhoneNumberListener mListener;
    /**
     * Country name code read from the picker on each submit. It is reused to preset the picker
     * when the view is rebuilt on this same instance while formattedNumber is still empty.
     */
    private String countryCode = "";
    /**
     * Digits of the last valid number submitted. When it is non-empty, a rebuilt view shows this
     * number instead of prefilling from user info.
     */
    private String formattedNumber = "";
    private boolean hideSteps;
    /**
     * Activity captured in onCreateView. Network callbacks and onDestroy use it for finishing
     * checks and host calls.
     */
    private Activity mActivity;

    public EnterPhoneNumberFragment() {
    }

    /**
     * Factory that stores the step-hiding flag in the arguments, so it is still there when the
     * fragment is recreated from saved state.
     */
    public static EnterPhoneNumberFragment newInstance(Boolean hidesteps) {
        EnterPhoneNumberFragment fragment = new EnterPhoneNumberFragment();
        Bundle args = new Bundle();
        args.putBoolean(HIDE_STEP_BUNDLE_KEY, hidesteps);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the public no-arg constructor is used directly; hideSteps then
        // stays false.
        if (getArguments() != null) {
            hideSteps = getArguments().getBoolean(HIDE_STEP_BUNDLE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;
        // The UX4 flag from CommonAccountManager chooses between two layouts. Both must contain
        // the ids looked up below.
        if(CommonAccountManager.getInstance().isUX4Enabled()) {
            v = inflater.inflate(R.layout.cam_fragment_enter_phone_number_ux4, container, false);
        } else {
            v = inflater.inflate(R.layout.cam_fragment_enter_phone_number, container, false);
        }

        mActivity = getActivity();

        ImageView ivStep = (ImageView) v.findViewById(R.id.cam_nav_bar_step);
        // The first block hides the step image only when hideSteps is set; the second hides it
        // unconditionally. Each returns null to satisfy the Kotlin function type.
        CamRefreshUtilsKt.executeDistinctUXBlocks(
            () -> {
                if (hideSteps) {
                    ivStep.setVisibility(View.GONE);
                }
                return null;
            },
            () -> {
                ivStep.setVisibility(View.GONE);
                return null;
            }
        );

        phoneNumberInputView = v.findViewById(R.id.phone_number_input);
        setPhoneNumberTextChangeListener();
        actionPhoneNumber = v.findViewById(R.id.action_add_phone_number);
        // The button starts disabled; only the text watcher, or a failed attempt, enables it.
        actionPhoneNumber.setEnabled(false);

        // Country precedence is the remembered countryCode, then the preference's current country,
        // then US. For example, with no remembered code and an empty preference country, the
        // picker is set to US.
        if (formattedNumber.isEmpty()) {
            if (countryCode != null && !countryCode.isEmpty())
                phoneNumberInputView.setCountryForNameCode(countryCode);
            else if (!PreferenceManager.getInstance(getActivity()).getCurrentCountry().isEmpty())
                phoneNumberInputView.setCountryForNameCode(PreferenceManager.getInstance(getActivity()).getCurrentCountry());
            else
                phoneNumberInputView.setCountryForNameCode(COUNTRY_CODE_US);

            // Check the UserInfo is available or not.
            GetUserInfoInteractor userInfoInteractor = new GetUserInfoInteractor(CamSdkModule.INSTANCE.getDependencies().getUserInfoRepository());
            // A cached phone fills the field directly. Otherwise a profile fetch is started, and
            // it fills the field later if it succeeds.
            Data dataPref = userInfoInteractor.execute();
            if (dataPref != null && dataPref.getPhone() != null) {
                setUserInfoToView(dataPref);
            } else {
                fetchUserInfo(AccessTokenUtilsKt.getAccessToken(mActivity));
            }

        } else {
            phoneNumberInputView.setPhoneNumber(formattedNumber);
        }

        // Submit flow: validate locally, then request SMS factor pairing. Each exit path must
        // re-enable the input and button, except the max-factors path, which hands control to the
        // alert.
        actionPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A click after the fragment has left its activity is ignored.
                if (getActivity() == null)
                    return;

                if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                    Util.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken(), 0);
                }

                // Input and button are disabled and any old error is cleared before validation, so
                // a second tap cannot start a parallel request.
                countryCode = phoneNumberInputView.getSelectedCountryNameCode();
                phoneNumberInputView.setEnabled(false);
                phoneNumberInputView.disableErrorState();
                actionPhoneNumber.setEnabled(false);

                // An empty entry shows the required-number error and puts the form back into an
                // editable state.
                if (phoneNumberInputView.isEmpty()) {

                    if (getActivity() != null)
                        phoneNumberInputView.enableErrorState(getActivity().getResources().getString(R.string.cam_phone_number_error));

                    phoneNumberInputView.setEnabled(true);
                    phoneNumberInputView.requestFocus();
                    actionPhoneNumber.setEnabled(true);

                } else {

                    if (phoneNumberInputView.isEnteredPhoneNumberValid()) {

                        Util.showProgressDialog(getActivity(), "", false);

                        // If this returns null, formattedNumber keeps whatever it held before.
                        Long phoneNumber = phoneNumberInputView.getPhoneNumber();

                        if (phoneNumber != null)
                            formattedNumber = phoneNumber.toString();

                        // A failure while hiding the keyboard is only printed, so it cannot stop
                        // the request below.
                        try {
                            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                                Util.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken(), 0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            // The factor type is "SMS" and the number is sent without any '+'.
                            // Without a network, no request is made and the server-not-responding
                            // message is shown instead.
                            if (Util.isNetworkAvailable(mActivity)) {
                                CommonAccountManager.getInstance().startPairingFactorMfaUsingOneCloud(AccessTokenUtilsKt.getAccessToken(mActivity), "SMS", formattedNumber.replace("+", ""), new RestController.MethodsCallback<MfaResponse>() {
                                    // Transport-level failure. Util.NetworkErrorHandler turns the
                                    // throwable into the message that is shown. The UI is only
                                    // touched while the fragment still has an activity.
                                    @Override
                                    public void failure(Throwable cause) {

                                        if (getActivity() != null) {

                                            phoneNumberInputView.setEnabled(true);
                                            actionPhoneNumber.setEnabled(true);
                                            if (mActivity != null && !mActivity.isFinishing())
                                                Util.hideProgressDialog();

                                            String errorMsg = Util.NetworkErrorHandler(mActivity, cause);

                                            showError(errorMsg);
                                        }
                                    }

                                    // The dialog is hidden before parsing.
                                    // handleResponseCodeParsing then calls exactly one of the
                                    // listener methods below, depending on the response's result.
                                    @Override
                                    public void success(MfaResponse mfaResponse) {

                                        if (mActivity != null && !mActivity.isFinishing())
                                            Util.hideProgressDialog();

                                        Util.handleResponseCodeParsing(mActivity, mfaResponse, new handleResponseParsingListener() {
                                            @Override
                                            public void onSuccess() {
                                                if (getActivity() != null) {
                                                    phoneNumberInputView.setEnabled(true);
                                                    actionPhoneNumber.setEnabled(true);
                                                }

                                                // Only a response whose data carries a pairing code
                                                // advances the flow. Otherwise the form is simply
                                                // left re-enabled.
                                                if (mfaResponse != null && mfaResponse.getData() != null && mfaResponse.getData().getFactorPairingCode() != null)
                                                    onGetFactorPairingCode(mfaResponse.getData().getFactorPairingCode());
                                            }

                                            @Override
                                            public void onFailure(String errorMsg) {
                                                phoneNumberInputView.setEnabled(true);
                                                if (getActivity() != null) {
                                                    if (errorMsg.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_maximum_allowed_factors_has_been_reached))) {
                                                        showAlertPopUp();
                                                    } else {
                                                        actionPhoneNumber.setEnabled(true);
                                                        if (mActivity != null && !mActivity.isFinishing())
                                                            Util.hideProgressDialog();

                                                        if(errorMsg.equals(getActivity().getResources().getString(R.string.cam_Invalid_Phone_number))){
                                                            phoneNumberInputView.enableErrorState(getActivity().getResources().getString(R.string.cam_Invalid_Phone_number));
                                                        } else if(!errorMsg.isEmpty()) {
                                                            showError(errorMsg);
                                                        }

                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void error(String errorMessage) {

                                        if (getActivity() != null) {
                                            phoneNumberInputView.setEnabled(true);
                                            actionPhoneNumber.setEnabled(true);
                                            if (mActivity != null && !mActivity.isFinishing())
                                                Util.hideProgressDialog();

                                            showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                                        }

                                    }
                                });
                            } else {

                                // Offline branch. The progress dialog shown above is dismissed
                                // here because no callback will do it.
                                if (getActivity() != null) {
                                    phoneNumberInputView.setEnabled(true);
                                    actionPhoneNumber.setEnabled(true);

                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        Util.hideProgressDialog();
                                        showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            if (getActivity() != null) {
                                phoneNumberInputView.setEnabled(true);
                                actionPhoneNumber.setEnabled(true);

                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    Util.hideProgressDialog();
                                    showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                                }
                            }
                        }
                    } else {
                        // The number failed local validation. It is reported inline and focus
                        // returns to the input for correction.
                        if (getActivity() != null) {
                            phoneNumberInputView.setEnabled(true);
                            actionPhoneNumber.setEnabled(true);
                            if (mActivity != null && !mActivity.isFinishing())
                                Util.hideProgressDialog();
                            phoneNumberInputView.enableErrorState(getActivity().getResources().getString(R.string.cam_Invalid_Phone_number));
                            phoneNumberInputView.requestFocus();
                        }
                    }
                }
            }
        });
        return v;
    }

    /**
     * Only a non-empty phone overwrites the field; a null or empty phone leaves the current entry
     * unchanged.
     */
    private void setUserInfoToView(Data data) {
        if (data.getPhone() != null && !data.getPhone().isEmpty())
            phoneNumberInputView.setPhoneNumber(data.getPhone());
    }

    /**
     * Saves the fetched profile through SaveHalfBakedUserInfoInteractor before filling the view. A
     * null response or null data leaves both the repository and the view untouched.
     */
    private void processUserInfoResponse(OneCloudResponse response){
        if (response != null) {
            if (response.getData() != null) {
                Data data = response.getData();

                SaveHalfBakedUserInfoInteractor saveHalfBakedUserInfoInteractor = new SaveHalfBakedUserInfoInteractor(CamSdkModule.INSTANCE.getDependencies().getUserInfoRepository());
                saveHalfBakedUserInfoInteractor.invoke(data);

                setUserInfoToView(data);
            }
        }
    }

    /**
     * Shows a progress dialog that all three callbacks dismiss when the activity is alive. Only a
     * response that parses successfully fills the field. A parse failure is logged, while failure
     * and error leave the field empty for manual entry.
     */
    private void fetchUserInfo(String accessToken){

        Util.showProgressDialog(getActivity(), "", false);

        RestController.MethodsCallback<OneCloudResponse> userInfoCallback = new RestController.MethodsCallback<OneCloudResponse>() {
            @Override
            public void success(OneCloudResponse oneCloudResponse) {

                if (mActivity != null && !mActivity.isFinishing()) {
                    Util.hideProgressDialog();
                }

                Util.handleResponseCodeParsing(mActivity, oneCloudResponse, new handleResponseParsingListener() {
                    @Override
                    public void onSuccess() {
                        processUserInfoResponse(oneCloudResponse);
                    }

                    @Override
                    public void onFailure(String error) {
                        ArloLog.e("EnterPhoneNumberFragment", "Error on call getUserProfileUsingOneCloud :" + error);
                    }
                });
            }

            @Override
            public void failure(Throwable error) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    Util.hideProgressDialog();
                }
            }

            @Override
            public void error(String error) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    Util.hideProgressDialog();
                }
            }
        };

        FetchUserProfileAsyncInteractor fetchUserProfileAsyncInteractor = new FetchUserProfileAsyncInteractor(CamSdkModule.INSTANCE.getDependencies().getUserInfoRepository());
        fetchUserProfileAsyncInteractor.invoke(userInfoCallback);
    }

    /**
     * Non-cancelable alert for the maximum-factors case. Pressing OK closes it, pops the back
     * stack if a fragment tagged EnterPhoneNumberFragment is found, and shows the edit button
     * again in MFASettingsActivity.
     */
    private void showAlertPopUp() {
        if(getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getResources().getString(R.string.cam_max_limit_reach_popup_up_msg))
                    .setTitle(getActivity().getResources().getString(R.string.cam_unable_to_add))
                    .setCancelable(false)
                    .setPositiveButton(getActivity().getResources().getString(R.string.cam_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (dialog != null) {
                                dialog.cancel();
                            }

                            // Any exception raised while popping the back stack or updating the
                            // host is printed and ignored.
                            try {
                                if (getActivity().getSupportFragmentManager().findFragmentByTag("EnterPhoneNumberFragment") != null) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                                if (getActivity() != null
                                        && getActivity() instanceof MFASettingsActivity) {
                                    ((MFASettingsActivity)getActivity()).setEditButtonVisibility(true);
                                }
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                        }
                    });
            AlertDialog alertDialog = builder.create();
            // Shown only while the activity is alive. The button colour is set after show because
            // AlertDialog creates its buttons only when shown.
            if(alertDialog != null && getActivity() != null && !getActivity().isFinishing() && alertDialog != null) {
                alertDialog.show();
                Util.setDialogButtonTextColor(alertDialog.getButton(DialogInterface.BUTTON_POSITIVE), mActivity);
            }
        }
    }

    /**
     * Forwards the code and the number without '+' to the host. Nothing happens if the fragment is
     * detached and mListener has been cleared.
     */
    private void onGetFactorPairingCode(String factorPairingCode) {
        if (mListener != null)
            mListener.onEnterPhoneNumber(factorPairingCode, formattedNumber.replace("+", ""));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once, so mListener is
        // non-null for the whole attached period.
        if (context instanceof OnEnterPhoneNumberListener) {
            mListener = (OnEnterPhoneNumberListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnEnterPhoneNumberListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes late pairing callbacks skip the host through the null check
        // in onGetFactorPairingCode.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focusing and then clearing focus leaves the input without focus on resume. The title is
        // then set according to which of the two host activities is present.
        if (getActivity() != null && !getActivity().isFinishing()) {
            phoneNumberInputView.requestFocus();
            phoneNumberInputView.clearFocus();

            if (getActivity() instanceof MultiFactorAuthentication)
                ((MultiFactorAuthentication) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_add_sms_verification), true);
            else if(getActivity() instanceof MFASettingsActivity) {
                ((MFASettingsActivity) getActivity()).setActionBarTitle(mActivity.getResources().getString(R.string.cam_title_add_sms_verification));
                ((MFASettingsActivity)getActivity()).setActionBarBackEnabled(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // On teardown the host action bar is set according to what now fills the container.
        // DevicePairingFragment gets the add-device title with back and add menu off. Anything
        // else gets the two-step verification title, back and the KB menu on, with the add menu
        // shown only through the UX4.0 block.
        if(mActivity instanceof MFASettingsActivity) {
            try {
                if(((MFASettingsActivity)mActivity).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DevicePairingFragment) {
                    ((MFASettingsActivity)mActivity).setActionBarTitle(mActivity.getResources().getString(R.string.cam_add_device_title));
                    ((MFASettingsActivity)mActivity).setActionBarBackEnabled(false);
                    ((MFASettingsActivity)mActivity).setAddMenuOptionVisibility(false);
                } else {
                    ((MFASettingsActivity)mActivity).setActionBarTitle(mActivity.getResources().getString(R.string.cam_title_two_step_verfication));
                    ((MFASettingsActivity)mActivity).setActionBarBackEnabled(true);
                    ((MFASettingsActivity)mActivity).setKbMenuOptionVisibility(true);
                    CamRefreshUtilsKt.executeUX40Block(() -> {
                        ((MFASettingsActivity)mActivity).setAddMenuOptionVisibility(true);
                        return null;
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any host implementing KbHelpActionBarManager has its KB action bar icon listener set up
        // again, whether or not it is an MFASettingsActivity.
        if(mActivity instanceof KbHelpActionBarManager) {
            ((KbHelpActionBarManager)mActivity).initKbActionBarIconListener();
        }
    }

    private void setPhoneNumberTextChangeListener() {
        TextWatcher phoneInputTextChange = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every edit, including the programmatic setPhoneNumber prefill. The button
            // is enabled only for non-empty text that the input view reports as valid.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && phoneNumberInputView.isEnteredPhoneNumberValid())
                    actionPhoneNumber.setEnabled(true);
                else
                    actionPhoneNumber.setEnabled(false);
            }
        };

        phoneNumberInputView.addTextChangedListener(phoneInputTextChange);
    }

    /**
     * Implemented by the host activity, which receives the factor pairing code and the number
     * without '+' once pairing has started.
     */
    public interface OnEnterPhoneNumberListener {
        void onEnterPhoneNumber(String factorPairingCode, String phoneNumber);
    }
}
