/*
 * Drives the push-notification step of a two-factor sign-in. It shows a countdown, polls the
 * server every five seconds to learn whether the push was approved, and lets the user resend the
 * push or switch to another verification method. The host activity must implement both nested
 * interfaces: OnDeviceNotRecognizedListener receives the outcome, and
 * PushNotificationRetryStateProvider decides on each resume whether to resend or keep polling with
 * the stored factor code. A resend goes through start2FAuth, whose success stores a fresh factor
 * code and starts polling in finish2FAuthPeriodically; an approval is handed to the main thread
 * through mHandler and reported with status true. The flags isTimerRunning,
 * isFragmentOpenedPreviously, isAlertPopUpVisible and pollingStopped tie the countdown, the
 * polling timer, the expiry alert and view recreation together.
 */
package com.lansalor.commonaccount.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Model.Mfa.MfaResponse;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.util.AttrUtil;
import com.lansalor.commonaccount.util.Constants;
import com.lansalor.commonaccount.util.SpannableColorAndStyleString;
import com.lansalor.commonaccount.util.Util;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import syvania.PingID;

/**
 * Use the {@link DeviceNotRecognizedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DeviceNotRecognizedFragment extends CamBaseFragment {

    /**
     * Bundle keys under which newInstance stores the four arguments and onCreate reads them back,
     * so both sides must use the same keys.
     */
    private static final String ACCESS_TOKEN_BUNDLE_KEY = "ACCESS_TOKEN";
    private static final String FACTOR_NAME_BUNDLE_KEY = "FACTOR_NAME";
    private static final String FACTOR_ID_BUNDLE_KEY = "FACTOR_ID";
    private static final String FACTOR_CODE_BUNDLE_KEY = "FACTOR_CODE";
    /**
     * Filled from the arguments in onCreate. mFactorCode is later replaced by the code returned
     * from each successful resend, and onResume polls with whichever code is current.
     */
    private String mAccessToken, mFactorId, mFactorName, mFactorCode;
    private Activity mActivity;
    private OnDeviceNotRecognizedListener mListener;
    /**
     * Countdown for the push window. It is created once in onCreate, so it outlives view
     * recreation, and it is restarted on every server reply to a resend.
     */
    private MyCountDownTimer myCountDownTimer;
    private Button actionTryAnotherMethod;
    private Button actionResendPushNotification;
    /**
     * Built in onCreateView on the view's thread. Approval results found by the polling callback
     * are handed to it before the listener is called.
     */
    private Handler mHandler;
    /**
     * Current polling timer, or null when not polling. stopPolling cancels and clears it before
     * any new one is made.
     */
    private Timer timer;
    /**
     * Set when the user chooses another method and cleared on resume. While it is true, a pairing
     * failure does not open the pairing-failed screen.
     */
    private boolean pollingStopped = false;
    /**
     * True once the view was destroyed or the expiry alert was shown, so onCreateView leaves the
     * countdown alone instead of starting it again. A resend and onCreate reset it.
     */
    private boolean isFragmentOpenedPreviously = false;
    /**
     * Keeps the expiry alert from being shown twice when both the end of the countdown and a poll
     * response trigger it.
     */
    private Boolean isAlertPopUpVisible = false;
    private TextView txtTimer;
    /**
     * Whether a countdown counts as active. onCreateView uses it to choose between enabling resend
     * and restoring currentTimerValue.
     */
    private Boolean isTimerRunning = false;
    /**
     * Last text written to txtTimer, kept so a recreated view can show the remaining time at once.
     */
    private String currentTimerValue = "00:00";
    private PushNotificationRetryStateProvider mRetryProvider;
    /**
     * The no-argument Handler binds to the looper of the thread constructing the fragment, so
     * runnables posted from a polling callback run on that thread.
     */
    private final Handler cancellationHandler = new Handler();
    private String payload;
    /**
     * Posted from a polling response to end the wait on the handler's thread. onDestroy and
     * onDestroyView remove it, so it does not run after the view is gone.
     */
    private final Runnable cancellationRunnable = () -> {
        stopPolling();
        stopTimer();
        // True means the user already picked another method, so
        // the pairing-failed screen is skipped.
        if (getActivity() instanceof LoginActivity && !pollingStopped) {
            ((LoginActivity) getActivity()).pairingFailed(false);
        }
    };

    public DeviceNotRecognizedFragment() {
        // Required empty public constructor
    }

    /**
     * Implemented by the host activity. status is true with the server response when the push was
     * approved, and false with a null response when the user leaves for another method.
     */
    public interface OnDeviceNotRecognizedListener {
        void onDeviceNotRecognized(Boolean  status, OneCloudResponse obj, String accessToken);
    }

    /**
     * Also implemented by the host. onResume asks it whether a resend is pending and then clears
     * the request, so each request leads to at most one resend.
     */
    public interface PushNotificationRetryStateProvider {
        boolean getResendPushNotificationRequest();
        void clearResendPushNotification();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param accessToken Access Token to sign-in
     * @param factorId Factor Id to sign-in
     * @param factorName Factor Name to sign-in
     * @param factorCode Factor Code for Push notification
     * @return A new instance of fragment DeviceNotRecognizedFragment.
     */
    public static DeviceNotRecognizedFragment newInstance(String accessToken, String factorId, String factorName, String factorCode) {
        // Arguments go into a Bundle rather than the constructor, so the framework can rebuild the
        // fragment with its empty constructor and still restore them.
        DeviceNotRecognizedFragment fragment = new DeviceNotRecognizedFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ACCESS_TOKEN_BUNDLE_KEY, accessToken);
        bundle.putString(FACTOR_ID_BUNDLE_KEY, factorId);
        bundle.putString(FACTOR_NAME_BUNDLE_KEY, factorName);
        bundle.putString(FACTOR_CODE_BUNDLE_KEY, factorCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mAccessToken = getArguments().getString(ACCESS_TOKEN_BUNDLE_KEY);
            mFactorId = getArguments().getString(FACTOR_ID_BUNDLE_KEY);
            mFactorName = getArguments().getString(FACTOR_NAME_BUNDLE_KEY);
            mFactorCode = getArguments().getString(FACTOR_CODE_BUNDLE_KEY);
        }
        // The first argument is the total duration and the second the tick interval, as
        // CountDownTimer takes them.
        myCountDownTimer = new MyCountDownTimer(Constants.COUNTDOWN_END_TIMER_FOR_PUSH, Constants.COUNTDOWN_START_TIMER_FOR_PUSH);
        isFragmentOpenedPreviously = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.cam_fragment_device_not_recognized, container, false);
        mActivity = getActivity();
        txtTimer = rootview.findViewById(R.id.txtTimer);
        TextView textParagraph1 = rootview.findViewById(R.id.device_not_recognized_para1);
        actionTryAnotherMethod = rootview.findViewById(R.id.action_try_another_method);
        actionResendPushNotification = rootview.findViewById(R.id.action_resend_push_notification);

        // On a first view the resend button is enabled and the timer is marked running. On a
        // recreated view the text from the last tick is put back at once, before the next onTick
        // updates it.
        if(!isTimerRunning){
            actionResendPushNotification.setEnabled(true);
            isTimerRunning = true;
        }
        else {
            txtTimer.setText(currentTimerValue);
        }

        // The countdown starts only on a first view. After onDestroyView or the expiry alert has
        // set the flag, the running or finished timer is left as it is.
        if(!isFragmentOpenedPreviously){           
            if (myCountDownTimer != null){
                myCountDownTimer.start();
            }
        }

        actionTryAnotherMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving for another method needs a network. pollingStopped is set before polling
                // stops, so a poll response still in flight does not open the pairing-failed
                // screen.
                if (getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                    pollingStopped = true;
                    stopPolling();
                    onDeviceNotRecognizedSuccess(false, null);
                } else {
                    if (getActivity() != null) {
                        showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                    }
                }
            }
        });

        // The paragraph embeds the factor name, and SpannableColorAndStyleString styles that part
        // of the text with the secondary text color.
        Integer weaklightColor = AttrUtil.getColorFromAttr(getContext(), R.attr.cam_text_secondary_color);
        String Id = getResources().getString(R.string.cam_device_not_recognized_para, mFactorName);
        String phoneNumberString= mFactorName;
        SpannableColorAndStyleString spannableColorAndStyleString = new SpannableColorAndStyleString(Id, phoneNumberString, weaklightColor, true);
        textParagraph1.setText(spannableColorAndStyleString);

        actionResendPushNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendPushNotification();
            }
        });

        // Receives only approval messages from the polling success path. It stops polling and
        // reports status true with the response carried in message.obj.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                OneCloudResponse response = (OneCloudResponse) message.obj;
                stopPolling();
                onDeviceNotRecognizedSuccess(true, response);
                return false;
            }
        });

        return rootview;
    }

    /**
     * Resets the countdown state: it cancels the timer, re-enables resend and shows 00:00. It does
     * nothing while the fragment has no activity.
     */
    private void stopTimer() {
        if (getActivity() != null) {
            if(myCountDownTimer != null) {
                myCountDownTimer.cancel();
            }
            actionResendPushNotification.setEnabled(true);
            txtTimer.setText("00:00");
            currentTimerValue = "00:00";
            isTimerRunning = false;
        }
    }

    /**
     * Clearing isAlertPopUpVisible lets a later expiry show the alert again. Clearing
     * isFragmentOpenedPreviously lets a recreated view restart the countdown.
     */
    private void resendPushNotification() {
        if (getActivity() != null && Util.isNetworkAvailable(getActivity())) {
            isAlertPopUpVisible = false;
            start2FAuth(mAccessToken, mFactorId);
            isFragmentOpenedPreviously = false;
        } else {
            if (getActivity() != null) {
                showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
            }
        }
    }

    /**
     * Forwards the result to the host only while attached. After onDetach the listener is null and
     * the result is dropped.
     */
    private void onDeviceNotRecognizedSuccess(Boolean status, OneCloudResponse oneCloudResponse) {
        if (mListener != null) {
            mListener.onDeviceNotRecognized(status, oneCloudResponse, mAccessToken);
        }
    }

    /**
     * Requests a new push for the factor. Polling stops first so no poll runs with the old factor
     * code while the request is open, and try-another stays disabled until a result arrives.
     */
    private void start2FAuth(String accessToken, String factorId) {
        Util.showProgressDialog(getActivity(), "", false);
        actionTryAnotherMethod.setEnabled(false);
        stopPolling();
        try {
            CommonAccountManager.getInstance()
                    .start2FAauthMfaUsingOneCloud(accessToken, factorId, null, new RestController.MethodsCallback<MfaResponse>() {
                        @Override
                        public void success(MfaResponse mfaResponse) {
                            // The countdown restarts on any server reply, before the reply is
                            // parsed, so even a parsed failure starts a fresh window.
                            if(myCountDownTimer != null){
                                myCountDownTimer.cancel();
                                myCountDownTimer.start();
                            }
                            Util.handleResponseCodeParsing(getActivity(), mfaResponse, new handleResponseParsingListener() {
                                @Override
                                public void onFailure(String message) {
                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        Util.hideProgressDialog();
                                    }
                                    actionResendPushNotification.setEnabled(true);
                                    actionTryAnotherMethod.setEnabled(true);

                                    // Messages are matched case-insensitively against string
                                    // resources. The uninstalled text opens a dialog with no
                                    // title, the factor-not-found text opens the removed-method
                                    // dialog, the already-passed text hands back to LoginActivity,
                                    // and anything else becomes a plain error. An empty message
                                    // shows nothing.
                                    if (!(message.isEmpty()) && getActivity() != null){
                                        if ((getActivity() != null) && (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_app_uninstalled)))) {
                                            showAppUninstalledAlertPopUp("",getActivity().getResources().getString(R.string.cam_app_uninstalled));
                                        }
                                        else if ((getActivity() != null) && (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_invalid_factor_not_found)))) {
                                            showAppUninstalledAlertPopUp(getActivity().getResources().getString(R.string.cam_verification_method_removed_title),getActivity().getResources().getString(R.string.cam_verification_method_removed));
                                        }
                                        else if ((getActivity() != null) && (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_authentication_already_passed)))) {
                                            if (getActivity() != null) {
                                                ((LoginActivity)getActivity()).isFactorAlreadyPresent(accessToken,factorId);
                                            }
                                        }
                                        else if ((getActivity() != null)) {
                                            showError(message);
                                        }
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    actionTryAnotherMethod.setEnabled(true);
                                    // Only a reply carrying a factor auth code starts polling.
                                    // That code replaces mFactorCode, so a later resume without a
                                    // resend request polls with it.
                                    if (mfaResponse != null && mfaResponse.getData() != null && mfaResponse.getData().getFactorAuthCode() != null) {
                                        mFactorCode = mfaResponse.getData().getFactorAuthCode();
                                        finish2FAuthPeriodically(accessToken, mfaResponse.getData().getFactorAuthCode());
                                    }
                                }
                            });
                        }

                        @Override
                        public void failure(Throwable error) {
                            if (mActivity != null) {
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                                actionResendPushNotification.setEnabled(true);
                                actionTryAnotherMethod.setEnabled(true);
                                showError(Util.NetworkErrorHandler(getActivity(), error));
                            }
                        }

                        @Override
                        public void error(String message) {
                            if (getActivity() != null) {
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                                showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                                actionResendPushNotification.setEnabled(true);
                                actionTryAnotherMethod.setEnabled(true);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    Util.hideProgressDialog();
                }
                showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                actionResendPushNotification.setEnabled(true);
                actionTryAnotherMethod.setEnabled(true);
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must press OK, and
     * the message decides the next step.
     */
    private void showAppUninstalledAlertPopUp(String title,String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(getActivity().getResources().getString(R.string.cam_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The removal text (factor not found) refreshes the factor list;
                                // any other message leaves this screen for another method.
                                if(message.equalsIgnoreCase(mActivity.getResources().getString(R.string.cam_verification_method_removed))){
                                    CommonAccountManager.getInstance().updateMfaFactorsFromLogin(getActivity(), true, mAccessToken);
                                }
                                else{
                                    if (getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                                        pollingStopped = true;
                                        stopPolling();
                                        onDeviceNotRecognizedSuccess(false, null);
                                    } else {
                                        if (getActivity() != null) {
                                            showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                                        }
                                    }
                                }
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
        // getButton returns the button only once the dialog is shown, so the color is set after
        // show().
        Util.setDialogButtonTextColor(alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE), mActivity);
    }

    /**
     * Sets isAlertPopUpVisible first, so the other trigger cannot show the alert again. It then
     * resets the countdown and marks the view as opened, so a recreated view does not restart it.
     */
    private void showAlertPopUp() {
        if (getActivity() != null) {
            isAlertPopUpVisible = true;
            stopTimer();
            showError(getActivity().getResources().getString(R.string.cam_maximum_permitted_time_for_authentication_has_lapsed));
            isFragmentOpenedPreviously = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces come from the same context, but only OnDeviceNotRecognizedListener is
        // checked; a context without it fails at attach time.
        if (context instanceof OnDeviceNotRecognizedListener) {
            mListener = (OnDeviceNotRecognizedListener) context;
            mRetryProvider = (PushNotificationRetryStateProvider) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDeviceNotRecognizedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both references stops results that arrive after detach from reaching the old
        // activity.
        mListener = null;
        mRetryProvider = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling and any pending cancellation are stopped so no callback acts after destroy. A
        // LoginActivity host then has its action bar updated.
        stopPolling();
        cancellationHandler.removeCallbacks(cancellationRunnable);
        if(mActivity != null && mActivity instanceof LoginActivity){
            ((LoginActivity)mActivity).updateActionBar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops whenever the fragment leaves the foreground, and onResume starts it again
        // or resends.
        stopPolling();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopPolling();
        cancellationHandler.removeCallbacks(cancellationRunnable);
        // Marks the view as seen, so the next onCreateView restores the timer text instead of
        // starting the countdown again.
        isFragmentOpenedPreviously = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && !getActivity().isFinishing()){
            if (getActivity() instanceof LoginActivity) {
                ((LoginActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_login), true);
            }
            // A resume clears the earlier choice of another method, so a later pairing failure
            // shows its screen again.
            pollingStopped = false;
        }
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            Util.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // The host decides between a fresh push and continuing to poll with mFactorCode. The
        // request is cleared afterwards in both cases.
        if (mRetryProvider.getResendPushNotificationRequest()) {
            // Sending the resend push notification request again
            resendPushNotification();
        } else {
            // Continuing with the earlier push notification
            finish2FAuthPeriodically(mAccessToken, mFactorCode);
        }
        mRetryProvider.clearResendPushNotification();
    }

    /**
     * Polls the server for the push result. A new payload is generated once per call and shared by
     * every tick. If generation throws, payload keeps its previous value, which is null before the
     * first success.
     */
    private void finish2FAuthPeriodically(String accessToken, String factorPairingCode) {
        try {
            payload = PingID.getInstance().generatePayload();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every new Timer below is created right after this call, so at most one polling timer
        // exists at a time.
        stopPolling();
        if (mActivity != null && !mActivity.isFinishing()) {
            Util.hideProgressDialog();
        }
        timer = new Timer();
        // The task runs on the Timer's own thread, first after 10 ms and then every 5000 ms (at
        // about 0.01 s, 5.01 s, 10.01 s), until stopPolling cancels it.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    CommonAccountManager.getInstance()
                            .finish2FAauthMfaUsingOneCloud(accessToken, null, payload, factorPairingCode, new RestController.MethodsCallback<OneCloudResponse>() {
                                @Override
                                public void success(OneCloudResponse oneCloudResponse) {
                                    // The codes are boxed so that equals can compare them with the
                                    // boxed values taken from the response meta.
                                    Integer invalidFactorForUserCode = Integer.valueOf(400);
                                    Integer alertPopupPairingErrorCode = Integer.valueOf(9238);
                                    Integer mfaPairingErrorCode = Integer.valueOf(9239);
                                    // With data present, a success code forwards the response to
                                    // mHandler only when authCompleted is true; otherwise nothing
                                    // happens and the next tick asks again. Two error values under
                                    // invalidFactorForUserCode end polling, one with the expiry
                                    // alert and one with the pairing-failed path.
                                    if (oneCloudResponse != null && oneCloudResponse.getMeta() != null && oneCloudResponse.getData() != null) {
                                        if (oneCloudResponse.getMeta().getCode() != null && oneCloudResponse.getMeta().getCode().equals(Constants.SUCCESS_CODE)) {
                                            if (oneCloudResponse.getData().getAuthCompleted() != null && oneCloudResponse.getData().getAuthCompleted()) {
                                                Message m = new Message();
                                                m.obj = oneCloudResponse;
                                                mHandler.sendMessage(m);
                                            }
                                        } else if (oneCloudResponse.getMeta().getCode() != null && oneCloudResponse.getMeta().getCode().equals(invalidFactorForUserCode) && oneCloudResponse.getMeta().getError() != null && oneCloudResponse.getMeta().getError().equals(alertPopupPairingErrorCode)) {
                                            stopPolling();
                                            if (!isAlertPopUpVisible) {
                                                showAlertPopUp();
                                            }
                                        } else if (oneCloudResponse.getMeta().getCode() != null && oneCloudResponse.getMeta().getCode().equals(invalidFactorForUserCode) && oneCloudResponse.getMeta().getError() != null && oneCloudResponse.getMeta().getError().equals(mfaPairingErrorCode)) {
                                            // Pairing failed: stop polling and the countdown
                                            stopPolling();
                                            stopTimer();
                                            // pollingStopped is
                                            // true only after the user chose another method, and
                                            // then the pairing-failed screen is skipped.
                                            if (getActivity() instanceof LoginActivity && !pollingStopped) {
                                                ((LoginActivity) getActivity()).pairingFailed(false);
                                            }
                                        }
                                    } else if (oneCloudResponse != null && oneCloudResponse.getMeta() != null && oneCloudResponse.getMeta().getCode() != null && oneCloudResponse.getMeta().getCode().equals(invalidFactorForUserCode) && oneCloudResponse.getMeta().getError() != null) {
                                        // Without data, code-400 responses are told apart by the
                                        // error value turned into text.
                                        String error= oneCloudResponse.getMeta().getError().toString();
                                        // Error 9328 ends the wait with the relogin dialog, and
                                        // 9025 or 9022 end it with the session-expired dialog.
                                        if(error.equalsIgnoreCase("9328")){
                                            stopPolling();
                                            stopTimer();
                                            if (getActivity() != null) {
                                                Util.showAccessTokenRevokeDialog(mActivity, mActivity.getResources().getString(R.string.cam_relogin_required), null);
                                            }
                                        }
                                        else if(error.equalsIgnoreCase("9025") || error.equalsIgnoreCase("9022")){
                                            stopPolling();
                                            stopTimer();
                                            if (getActivity() != null) {
                                                Util.showSessionExpiredialog(getActivity(), getActivity().getResources().getString(R.string.cam_Access_token_is_expired), null);
                                            }
                                        }
                                        else if (oneCloudResponse != null && oneCloudResponse.getMeta() != null && oneCloudResponse.getMeta().getCode() != null && oneCloudResponse.getMeta().getCode().equals(invalidFactorForUserCode) && oneCloudResponse.getMeta().getError() != null && oneCloudResponse.getMeta().getError().equals(mfaPairingErrorCode)) {
                                            // Pairing failed: cancel on the handler's thread
                                            cancellationHandler.post(cancellationRunnable);
                                        } else if (getActivity() != null && oneCloudResponse != null && oneCloudResponse.getMeta() != null &&
                                                oneCloudResponse.getMeta().getError() != null && !oneCloudResponse.getMeta().getError().equals(9233) && !oneCloudResponse.getMeta().getError().equals(alertPopupPairingErrorCode)) {
                                            // Any other error except 9233 and
                                            // alertPopupPairingErrorCode shows a generic error
                                            // while polling goes on. The two exclusions let those
                                            // values reach the branches below.
                                            showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                                        }
                                        else if (getActivity() != null && oneCloudResponse != null && oneCloudResponse.getMeta() != null && oneCloudResponse.getMeta().getCode() != null && oneCloudResponse.getMeta().getCode().equals(invalidFactorForUserCode) && oneCloudResponse.getMeta().getError() != null && oneCloudResponse.getMeta().getError().equals(alertPopupPairingErrorCode)) {
                                            stopPolling();
                                            stopTimer();
                                            if (!isAlertPopUpVisible) {
                                                showAlertPopUp();
                                            }
                                        }
                                        else if (getActivity() != null && oneCloudResponse != null && oneCloudResponse.getMeta() != null && oneCloudResponse.getMeta().getMessage() != null && oneCloudResponse.getMeta().getMessage().equalsIgnoreCase("Second Step Authentication for this account is already completed")) {
                                            // With an activity present, this is reached only when
                                            // the error equals 9233, since the branches above take
                                            // every other error value. A matching message then
                                            // finishes the login with true.
                                            if (getActivity() != null) {
                                                ((LoginActivity) getActivity()).loginFinish(true);
                                            }
                                        }
                                        // Runs after every branch of this code-400 chain, so
                                        // try-another is usable again whichever case matched.
                                        actionTryAnotherMethod.setEnabled(true);
                                    }
                                }

                                // The error and failure callbacks show a message and re-enable the
                                // buttons but leave the timer running, so the next tick tries
                                // again.
                                @Override
                                public void error(String message) {
                                    if (getActivity() != null) {
                                        showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Util.hideProgressDialog();
                                        }
                                        actionResendPushNotification.setEnabled(true);
                                        actionTryAnotherMethod.setEnabled(true);
                                    }
                                }

                                @Override
                                public void failure(Throwable t) {
                                    if (getActivity() != null) {
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            Util.hideProgressDialog();
                                        }
                                        showError(Util.NetworkErrorHandler(getActivity(), t));
                                        actionResendPushNotification.setEnabled(true);
                                        actionTryAnotherMethod.setEnabled(true);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    // Exceptions thrown while starting the call on the Timer thread get the same
                    // handling and do not cancel the timer.
                    ex.printStackTrace();
                    if (getActivity() != null) {
                        if (mActivity != null && !mActivity.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        actionResendPushNotification.setEnabled(true);
                        actionTryAnotherMethod.setEnabled(true);
                        showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                    }
                }
            }
        }, 10, 5000);
    }

    /**
     * Can be called repeatedly, and does nothing when no timer exists. purge drops the cancelled
     * task, and nulling the field lets later checks see that polling has stopped.
     */
    private void stopPolling() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Drives the on-screen countdown. When it ends, it stops polling and shows the expiry alert.
     */
    private class MyCountDownTimer extends CountDownTimer {

        MyCountDownTimer(long timerSeconds, long interval) {
            super(timerSeconds, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getActivity() != null) {
                if(actionResendPushNotification.isEnabled()){
                    isTimerRunning = true;
                }
                // Minutes and seconds are each taken modulo 60. For example, 125000 ms gives 2
                // minutes and 125 seconds, shown as 02:05. Whole hours are dropped, so 3725000 ms
                // also shows 02:05.
                String time = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                currentTimerValue = time;
                txtTimer.setText(currentTimerValue);
            }
        }

        @Override
        public void onFinish() {
            // The window has passed: resend is re-enabled, polling ends, and the alert appears
            // unless a poll response already showed it.
            if (getActivity() != null) {
                actionResendPushNotification.setEnabled(true);
                isTimerRunning = false;
                txtTimer.setText("00:00");
                stopPolling();
                if(!isAlertPopUpVisible){
                    showAlertPopUp();
                }
            }
        }
    }
}
