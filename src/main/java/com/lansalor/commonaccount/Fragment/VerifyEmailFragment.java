/*
 * Shows the verify-email screen with the address in bold, lets the user resend the confirmation
 * email, and polls CommonAccountManager every five seconds while the fragment is resumed, until
 * the token's data reports the email confirmed. onCreateView must run before any polling, because
 * it builds mHandler, which both starts each poll on its own thread and receives the confirmed
 * response. handleMessage then stops polling, sets isEmailVerified so onResume never restarts it,
 * and forwards the response and token to the host's OnEmailVerifiedListener. The flags
 * isResendEmail and isErrorOcurred are shared by the resend and poll callbacks: the first marks a
 * resend the user started, and the second lets only one poll error show until it is reset.
 */
package com.lansalor.commonaccount.Fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.lansalor.commonaccount.Activity.ChangeEmailActivity;
import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.Activity.RegistrationActivity;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.di.CamSdkModule;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.util.CamRefreshUtilsKt;
import com.lansalor.commonaccount.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyEmailFragment extends CamBaseFragment {
    private static final String EMAIL = "param1";
    private static final String HIDE_STEPS = "param3";
    private static final String ACCESS_TOKEN = "param4";
    private OnEmailVerifiedListener mListener;
    private String mEmail;
    private String mAccessToken;
    private Boolean mHideSteps;
    private Activity mActivity;
    private Button resendEmailButton;
    /**
     * Replaced on each verifyEmailPeriodically call, because stopPolling cancels it and a
     * cancelled Timer cannot schedule again.
     */
    private Timer timer;
    /**
     * Created in onCreateView on the thread that runs it, which is bound to its Looper. Both
     * stopPolling and the timer task use it, so the view must exist before either runs.
     */
    private Handler mHandler;
    private TimerTask doAsynchronousTask;
    private Runnable timerRunnable;
    /**
     * True only while a resend the user started is pending; it decides whether
     * resendEmailConfirmation shows the progress dialog and the success message.
     */
    private boolean isResendEmail = false;
    /**
     * Set after the first poll error so later ticks stay silent. It is reset by a successful user
     * resend and by onDestroy.
     */
    private boolean isErrorOcurred = false;
    /**
     * Set once the email is confirmed, so onResume does not start polling again.
     */
    private boolean isEmailVerified = false;

    public VerifyEmailFragment() {
    }

    /**
     * @param email       Email ID
     * @param hideSteps   whether to hide the step indicator
     * @param accessToken access token used for the verification requests
     * @return A new instance of fragment VerifyEmailFragment.
     */
    public static VerifyEmailFragment newInstance(String email, Boolean hideSteps,   String accessToken) {
        VerifyEmailFragment fragment = new VerifyEmailFragment();
        Bundle args = new Bundle();
        args.putString(EMAIL, email);
        args.putBoolean(HIDE_STEPS, hideSteps);
        args.putString(ACCESS_TOKEN, accessToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEmail = getArguments().getString(EMAIL);
            mAccessToken = getArguments().getString(ACCESS_TOKEN);
            // getBoolean returns false when the key is missing from the bundle.
            mHideSteps = getArguments().getBoolean(HIDE_STEPS);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.cam_fragment_verify_email, container, false);
            mActivity = getActivity();
            TextView verifyEmail1 = (TextView) view.findViewById(R.id.verify_email_para1);
            // Formats the address into the second paragraph and bolds its first occurrence. For a
            // 10-character address found at index 20, the span covers indices 20 to 30.
            String verifyEmail2 = getResources().getString(R.string.cam_verify_email_para2, mEmail);
            SpannableString spannableString = new SpannableString(verifyEmail2);
            int offset = verifyEmail2.indexOf(mEmail);
            int length = mEmail.length();
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), offset, offset + length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            verifyEmail1.setText(spannableString);
            resendEmailButton = (Button) view.findViewById(R.id.action_resend_email);
            resendEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marking the request as user-started makes resendEmailConfirmation show the
                    // progress dialog and, on success, the sent message.
                    isResendEmail = true;

                    resendEmailConfirmation();
                }
            });

            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Runs on mHandler's thread when a poll finds the email confirmed. It stops
                    // polling before notifying, so no new poll starts, and sets isEmailVerified so
                    // a later onResume skips polling.
                    OneCloudResponse oneCloudResponse = (OneCloudResponse) msg.obj;
                    stopPolling();
                    isEmailVerified = true;
                    onEmailVerified(oneCloudResponse, mAccessToken);

                    return false;
                }
            });

            ImageView navBarStep = (ImageView) view.findViewById(R.id.cam_nav_bar_step);
            // The first block hides the step image only when hideSteps was passed as true; the
            // second hides it in every case. CamRefreshUtilsKt chooses which block runs.
            CamRefreshUtilsKt.executeDistinctUXBlocks(() -> {
                if (mHideSteps) {
                    navBarStep.setVisibility(View.GONE);
                }
                return null;
            },() -> {
                navBarStep.setVisibility(View.GONE);
                return null;
            });

        if (getActivity() != null && !getActivity().isFinishing())

        {
            // Inside LoginActivity the confirmation email is requested as soon as the view is
            // built. isResendEmail is still false here, so no progress dialog or sent message
            // appears.
            if (getActivity() instanceof LoginActivity) {
                resendEmailConfirmation();
            }
        }
            return view;
    }

    /**
     * Method to call when email Verified
     *
     * @param response      response
     * @param accessToken   mAccessToken
     */
    private void onEmailVerified(OneCloudResponse response, String accessToken) {
        // Forwards only when a listener is attached and the response is non-null; otherwise the
        // result is dropped.
        if (mListener != null ) {
            if(response != null){
                mListener.onEmailVerified(response, accessToken);
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnEmailVerifiedListener, or attaching throws a
        // RuntimeException.
        if (context instanceof OnEmailVerifiedListener) {
            mListener = (OnEmailVerifiedListener) context;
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
     * Requests a new email confirmation for the access token
     */
    private void resendEmailConfirmation() {
        // Only a resend the user started shows the dialog and disables the button. Each path below
        // re-enables the button and, when the activity is not finishing, hides the dialog.
        if (isResendEmail) {
            Util.showProgressDialog(getActivity(), "", false);
            resendEmailButton.setEnabled(false);
        }
        try {
            // With no network no request is sent, and the no-response error is shown at once.
            if (Util.isNetworkAvailable(mActivity)) {
                CommonAccountManager.getInstance().requestEmailConfirmationUsingOneCloud(mAccessToken, new RestController.MethodsCallback<OneCloudResponse>() {
                    @Override
                    public void failure(Throwable e) {
                        if (getActivity() != null) {
                            resendEmailButton.setEnabled(true);

                            showError(Util.NetworkErrorHandler(mActivity, e));
                            if ( mActivity != null &&  !mActivity.isFinishing())
                             Util.hideProgressDialog();
                        }

                    }

                    @Override
                    public void success(OneCloudResponse response) {
                        if (response != null) {
                            if (getActivity() != null) {
                                resendEmailButton.setEnabled(true);

                            }

                            // The response goes to Util.handleResponseCodeParsing. Its onFailure
                            // shows the given code as an error; its onSuccess ends the request.
                            Util.handleResponseCodeParsing(mActivity, response, new handleResponseParsingListener() {
                                @Override
                                public void onFailure(String errorCode) {
                                    if (getActivity() != null) {
                                        resendEmailButton.setEnabled(true);
                                        if ( mActivity != null &&  !mActivity.isFinishing())
                                        Util.hideProgressDialog();
                                        showError(errorCode);
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    // The sent message appears only for a resend the user started.
                                    // That case also clears isErrorOcurred, so the next poll error
                                    // can be shown again.
                                    if (getActivity() != null && isResendEmail) {
                                        showMessage(getActivity().getResources().getString(R.string.cam_forgot_password_para1));
                                        if ( mActivity != null &&  !mActivity.isFinishing())
                                        Util.hideProgressDialog();
                                        isResendEmail = false;
                                        isErrorOcurred = false;
                                    }
                                    if ( mActivity != null &&  !mActivity.isFinishing())
                                    Util.hideProgressDialog();

                                }
                            });
                        } else {
                            // A null response is treated as a timeout and shown with the timeout
                            // message.
                            if ( mActivity != null &&  !mActivity.isFinishing())
                            Util.hideProgressDialog();
                            if (getActivity() != null) {
                                showError(getActivity().getResources().getString(R.string.cam_timeout_error_msg));
                                resendEmailButton.setEnabled(true);
                            }
                        }

                    }

                    @Override
                    public void error(String error) {
                        if ( mActivity != null &&  !mActivity.isFinishing())
                        Util.hideProgressDialog();
                        if (getActivity() != null) {
                            showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                            resendEmailButton.setEnabled(true);

                        }

                    }
                });
            } else {
                if (getActivity() != null) {
                    resendEmailButton.setEnabled(true);
                    if (getActivity() != null && !getActivity().isFinishing())
                    Util.hideProgressDialog();
                    showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                }
            }

        } catch (Exception e) {
            // Any exception while starting the request re-enables the button and shows a generic
            // error.
            if (getActivity() != null) {
                if (getActivity() != null && !getActivity().isFinishing())
                Util.hideProgressDialog();
                resendEmailButton.setEnabled(true);
                showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
            }
            e.printStackTrace();

        }
    }


    /**
     * verify email confirmation periodically
     */
    private void verifyEmailPeriodically() {
        // A new Timer is made on every call, because stopPolling cancels the previous one and a
        // cancelled Timer cannot take further tasks.
        timer = new Timer();
        /**
         * Runnable for polling loop
         */
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    CommonAccountManager.getInstance().validateTokenUsingOneCloud(mAccessToken, new RestController.MethodsCallback<OneCloudResponse>() {
                        @Override
                        public void failure(Throwable e) {
                            // isErrorOcurred stops repeated polls from showing the same failure
                            // every five seconds; only the first error since the last reset is
                            // shown.
                            if (getActivity() != null && !isErrorOcurred) {
                                showError(Util.NetworkErrorHandler(mActivity, e));
                                isErrorOcurred = true;
                            }
                        }

                        @Override
                        public void success(OneCloudResponse response) {

                            Util.handleResponseCodeParsing(mActivity, response, new handleResponseParsingListener() {
                                @Override
                                public void onFailure(String errorCode) {
                                    if (getActivity() != null) {
                                        // Either of these two codes stops polling without showing
                                        // an error. Any other non-empty code is shown once, under
                                        // the same single-error rule.
                                        if (errorCode != null && !errorCode.isEmpty() && (errorCode.equalsIgnoreCase("9025") || errorCode.equalsIgnoreCase("9022"))) {
                                            stopPolling();
                                        }else if (!isErrorOcurred && errorCode != null && !errorCode.isEmpty()) {
                                            showError(errorCode);
                                            isErrorOcurred = true;
                                        }
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    // Records the server time from every successful response that
                                    // carries it, before checking for confirmation.
                                    if (response != null && response.getData() != null && response.getData().getInteractions() != null && response.getData().getInteractions().getServerTime() != null){
                                        CommonAccountManager.getInstance().setServerTime(response.getData().getInteractions().getServerTime());
                                    }
                                    // Only an explicit true confirmation ends polling; a null or
                                    // false value leaves the next tick to poll again.
                                    if (response != null && response.getData() != null  && response.getData().getEmailConfirmed() != null  && response.getData().getEmailConfirmed()) {
                                        Message msg = new Message();
                                        msg.obj = response;

                                        // The message reaches mHandler's callback, which stops
                                        // polling and notifies the listener. The user info is
                                        // saved right after the message is sent.
                                        mHandler.sendMessage(msg);

                                        CamSdkModule.INSTANCE.getDependencies().getUserInfoRepository().saveHalfBakedUserInfo(response.getData());


                                    }
                                }
                            });
                        }

                        @Override
                        public void error(String error) {
                            if (getActivity() != null && !isErrorOcurred) {
                                showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                                isErrorOcurred = true;
                            }
                        }
                    });
                } catch (Exception ex) {
                    if (getActivity() != null && !isErrorOcurred) {
                        showError(mActivity.getResources().getString(R.string.cam_anonymous_error));
                        ex.printStackTrace();
                        isErrorOcurred = true;
                    }


                }
            }
        };
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {

                // The Timer thread only posts the runnable; the request itself starts on the
                // handler's thread.
                mHandler.post(timerRunnable);
            }
        };
        // The first tick runs at once, then one every 5000 ms. If resumed at 0 s, polls start at
        // 0, 5 and 10 s and continue until stopPolling.
        timer.schedule(doAsynchronousTask, 0, 5000); //execute in every 5000 ms
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops polling and clears the error flag, so a later poll can show an error again.
        stopPolling();
        isErrorOcurred = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling runs only between onResume and onPause, so it stops whenever the fragment leaves
        // the foreground.
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the action bar title to suit the host. LoginActivity and ChangeEmailActivity get
        // verify-email titles, and RegistrationActivity gets the registration title.
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                if (getActivity() != null) {
                    if (getActivity() instanceof LoginActivity) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() >= 2) {
                            ((LoginActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_activity_verify_email), true);
                        } else {
                            ((LoginActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_activity_verify_email), true);
                        }
                    }
                }
                if (getActivity() != null) {
                    if (getActivity() instanceof RegistrationActivity) {
                        ((RegistrationActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_activity_registration), true);
                    }
                }

                if (getActivity() != null) {
                    if (getActivity() instanceof ChangeEmailActivity) {
                        ((ChangeEmailActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_verify_email_address), true);
                    }
                }
                // Starts a fresh polling cycle on each resume until the email is verified.
                if (!isEmailVerified)
                verifyEmailPeriodically();
            }
        }
    }


    /**
     * stop the polling timer and all pending polling callbacks
     */
    private void stopPolling() {
        // Cancels the timer and purges its cancelled tasks, removes a runnable that was posted but
        // has not yet run, and cancels the task itself. The timer and task are null-checked, but
        // mHandler must already exist.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        mHandler.removeCallbacks(timerRunnable);
        if (doAsynchronousTask != null) {
            doAsynchronousTask.cancel();
        }

    }


    /**
     * Listener for onEmailVerified methods
     */
    public interface OnEmailVerifiedListener {

        void onEmailVerified(OneCloudResponse response, String accessToken);

    }
}
