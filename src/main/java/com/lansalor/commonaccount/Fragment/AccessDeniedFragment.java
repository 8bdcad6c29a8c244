/*
 * Shows the screen for a denied login or failed device pairing and sends its two button actions to
 * the host activity, which must implement OnAccessDeniedHandler. newInstance stores the pairing
 * flag and error text as arguments, onCreate copies them into fields, and onCreateView uses those
 * fields to choose the title and paragraph text. Creating the view also resets the stored access
 * token unless the soft-logout preference is set. The handler is bound in onAttach and cleared in
 * onDetach.
 */
package com.lansalor.commonaccount.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.Activity.MultiFactorAuthentication;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.singleton.PreferenceManager;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AccessDeniedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccessDeniedFragment extends CamBaseFragment {

    /**
     * Host activity captured in onAttach; null before attach and after detach.
     */
    private OnAccessDeniedHandler mHandler;
    private static final String PAIRING_FAILED = "PAIRING_FAILED";
    private static final String PAIRING_FAILED_ERROR = "PAIRING_FAILED_ERROR";
    /**
     * Selects the pairing-failed title and paragraph in onCreateView; defaults to false when no
     * arguments are set.
     */
    private Boolean isPairingFailed = false;
    /**
     * A non-empty value replaces the title with the unable-to-add-device string and shows this
     * text as the paragraph; empty means no override.
     */
    private String errorMsg = "";

    public AccessDeniedFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go into the arguments bundle rather than fields, so onCreate reads them back
     * whenever the fragment is created.
     */
    public static AccessDeniedFragment newInstance(Boolean is, String errorMsg) {
        AccessDeniedFragment fragment = new AccessDeniedFragment();
        Bundle args = new Bundle();
        args.putBoolean(PAIRING_FAILED, is);
        args.putString(PAIRING_FAILED_ERROR,errorMsg);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isPairingFailed = getArguments().getBoolean(PAIRING_FAILED);
            // A missing key or a null string leaves errorMsg as "", so the isEmpty check in
            // onCreateView never meets null from this path.
            if (getArguments().getString(PAIRING_FAILED_ERROR) != null) {
                errorMsg = getArguments().getString(PAIRING_FAILED_ERROR);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the login title again each time the fragment returns to the foreground, but only
        // inside a LoginActivity that is not finishing.
        if(getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof LoginActivity){
            ((LoginActivity)getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_login),false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cam_fragment_access_denied, container, false);

        TextView titleTV = (TextView) view.findViewById(R.id.title_auth_denied);
        TextView para1TV = (TextView) view.findViewById(R.id.auth_denied_para1);

        // Sets the pairing texts first, so a non-empty errorMsg later replaces both. For example,
        // newInstance(true, "x") ends with the unable-to-add-device title and "x" as the
        // paragraph.
        if(isPairingFailed) {
            if(getActivity() != null) {
                titleTV.setText(getActivity().getResources().getString(R.string.cam_title_pairing_failed));
                para1TV.setText(getActivity().getResources().getString(R.string.cam_pairing_failed_para1));
            }
        }

        // The token is cleared on every view creation unless soft logout is set, in which case it
        // is kept.
        if (getActivity() != null && !PreferenceManager.getInstance(getActivity()).getSoftLogout()) {
            AccessTokenUtilsKt.resetAccessToken(getActivity());
        }

        // Hides the action bar only for the two known host types; any other host keeps its action
        // bar.
        if (errorMsg != null && !errorMsg.isEmpty()) {
            if (getActivity() instanceof LoginActivity)
                ((LoginActivity)getActivity()).getSupportActionBar().hide();
            if (getActivity() instanceof MultiFactorAuthentication)
                ((MultiFactorAuthentication)getActivity()).getSupportActionBar().hide();
            if(getActivity() != null) {
                titleTV.setText(getActivity().getResources().getString(R.string.cam_unable_to_add_device));
            }
            para1TV.setText(errorMsg);
        }

        Button tryAnotherMethodButton = (Button) view.findViewById(R.id.action_try_another_method);
        tryAnotherMethodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity first; with no network the handler is not called and a
                // server-not-responding error is shown instead.
                if(getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                    actionTryAnotherMethod();
                }else if(getActivity() != null){
                    showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                }
            }
        });

        Button resendPushButton = (Button) view.findViewById(R.id.action_resend_push_notification);
        resendPushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.onResendPushNotificationRequested();
            }
        });
        return view;
    }

    private void actionTryAnotherMethod(){
        if(mHandler != null){
            // The null check covers clicks after onDetach has cleared the handler; no
            // OneCloudResponse is available here, so null is passed.
            mHandler.onTryAnotherMethod(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host cannot receive the button actions.
        if (context instanceof OnAccessDeniedHandler) {
            mHandler = (OnAccessDeniedHandler) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mHandler = null;
    }

    public interface OnAccessDeniedHandler {
        void onTryAnotherMethod(OneCloudResponse oneCloudResponse);
        void onResendPushNotificationRequested();
    }
}
