/*
 * Lists the other verification methods available for login and lets the user pick one by radio
 * button, then hands the access token and the chosen Item to the host. On each resume the fragment
 * asks CommonAccountManager to refresh the factors. The manager's update callback reads the first
 * factor list from MfaFactorsSingleton and rebuilds the adapter. Next shows a progress dialog and
 * disables itself until the host calls updateView. showApiError only displays a message.
 */
package com.lansalor.commonaccount.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Model.Mfa.Item;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.singleton.MfaFactorsSingleton;
import com.lansalor.commonaccount.util.MethodsListAdaptor;
import com.lansalor.commonaccount.util.Util;

import java.util.ArrayList;

/**
 * A simple {@link CamBaseFragment} subclass.
 *
 */
public class TryAnotherMethodFragment extends CamBaseFragment {
    private static final String LIST_FACTORS = "LIST_FACTORS";
    private static final String ACCESS_TOKEN = "ACCESS_TOKEN";

    /**
     * Starts empty and is replaced by the list from the singleton when an update arrives. Because
     * the list object changes, the adapter is rebuilt rather than notified.
     */
    private ArrayList<Item> mFactors = new ArrayList<>();
    private OnTryAnotherMethodListener mListener;
    private MethodsListAdaptor menuAdaptor;
    private ListView accountManagementMenu;
    private Button actionNext;
    /**
     * -1 means nothing is selected; it is reset on each resume.
     */
    private int selectedPosition = -1;
    /**
     * The radio button currently checked, kept so it can be unchecked when another row is clicked.
     */
    private RadioButton selectedItem = null;
    private String mAccessToken;

    public TryAnotherMethodFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    public static TryAnotherMethodFragment newInstance(String accessToken) {
        TryAnotherMethodFragment fragment = new TryAnotherMethodFragment();
        Bundle args = new Bundle();
        args.putString(ACCESS_TOKEN, accessToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token comes from the arguments set by newInstance and stays null if the fragment was
        // created any other way.
        if (getArguments() != null) {
            mAccessToken = getArguments().getString(ACCESS_TOKEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cam_fragment_try_another_method, container, false);
        // The first adapter wraps the still-empty list; rows appear once onUpdatedFactors rebuilds
        // it.
        menuAdaptor = new MethodsListAdaptor(getActivity(), mFactors, false, true);
        accountManagementMenu = view.findViewById(R.id.methods_list);
        accountManagementMenu.setAdapter(menuAdaptor);


        accountManagementMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //update the clicked item number
                selectedPosition = position;

                // Each row view is cast to RelativeLayout, so the row layout must have that root
                // and contain the radio button id.
                RelativeLayout RLmain = (RelativeLayout) view;
                RadioButton rdButton = RLmain.findViewById(R.id.select_item_try_another);

                // Single choice is kept by hand: the previous radio is unchecked before the
                // clicked one is checked.
                if (selectedItem != null) {
                    selectedItem.setChecked(false);
                }
                selectedItem = rdButton;
                rdButton.setChecked(true);
                actionNext.setEnabled(true);
            }
        });


        // The callback runs when the manager finishes the factor update requested in onResume.
        CommonAccountManager.getInstance().setOnUpdatedFactorsListener(new CommonAccountManager.OnUpdatedFactorsListener() {
            @Override
            public void onUpdatedFactors() {
                try {
                    if (MfaFactorsSingleton.getInstance().getMfaFactorsOfLogin() != null) {

                        ArrayList<Item> factors = null;

                        // Only the first element of the login factors is used.
                        if (MfaFactorsSingleton.getInstance().getMfaFactorsOfLogin() != null && MfaFactorsSingleton.getInstance().getMfaFactorsOfLogin().get(0) != null) {
                            factors = MfaFactorsSingleton.getInstance().getMfaFactorsOfLogin().get(0);
                            mFactors = factors;
                        }
                        // The adapter is rebuilt even when the first element was null, in which
                        // case it reuses the previous mFactors.
                        menuAdaptor = new MethodsListAdaptor(getActivity(), mFactors, false, true);
                        accountManagementMenu.setAdapter(menuAdaptor);
                    }

                } catch (Exception e) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Util.hideProgressDialog();
                    }
                    e.printStackTrace();
                }
            }
        });


        actionNext = view.findViewById(R.id.action_next);

        actionNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When offline, an error is shown and Next stays enabled.
                if (getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                    try {
                        // Requires a selection, a list and a non-null item at that position before
                        // anything is sent.
                        if (selectedPosition != -1 && mFactors != null && mFactors.get(selectedPosition) != null && getActivity() != null) {
                            // The dialog and the disabled button persist until the host calls
                            // updateView.
                            Util.showProgressDialog(getActivity(), getActivity().getResources().getString(R.string.cam_loading), false);
                            actionNext.setEnabled(false);
                            onMethodSelected(mAccessToken, mFactors.get(selectedPosition));
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (getActivity() != null) {
                    showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                    actionNext.setEnabled(true);
                }
            }
        });
        return view;
    }

    /**
     * The host receives the token and the chosen Item only when both the listener and the item are
     * present.
     */
    private void onMethodSelected(String accessToken, Item selectedMethod) {
        if (mListener != null && selectedMethod != null) {
            mListener.onTryAnotherMethod(accessToken, selectedMethod);
        }
    }

    /**
     * The host must implement OnTryAnotherMethodListener, or attaching throws a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTryAnotherMethodListener) {
            mListener = (OnTryAnotherMethodListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnTryAnotherMethodListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && !getActivity().isFinishing()) {

            // The title is set and the action bar shown only when the host is LoginActivity.
            if (getActivity() instanceof LoginActivity) {
                ((LoginActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_verification_method), true);
                if (((LoginActivity) getActivity()).getSupportActionBar() != null) {
                    ((LoginActivity) getActivity()).getSupportActionBar().show();
                }
            }
            // A non-null actionNext means the view already exists. The refresh is skipped while
            // the token-revoke dialog is showing.
            if (actionNext != null && getActivity() != null) {
                if (Util.accessTokenRevokeDialog == null || !Util.accessTokenRevokeDialog.isShowing()) {
                    CommonAccountManager.getInstance().updateMfaFactorsFromLogin(getActivity(), true, mAccessToken);
                }
            }
            // The selection index is cleared because the list may be replaced by the refresh.
            selectedPosition = -1;
        }
    }

    /**
     * The host calls this after a method request: it hides the progress dialog, shows the message
     * unless it is empty, and re-enables Next. The message must be non-null, since isEmpty() is
     * called on it.
     */
    public void updateView(String errorMessage) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            Util.hideProgressDialog();
        }

        if (getActivity() != null) {
            if (!errorMessage.isEmpty()) {
                showError(errorMessage);
            }
            actionNext.setEnabled(true);
        }
    }

    /**
     * Shows a non-empty message only; the progress dialog and the Next button are left as they
     * are.
     */
    public void showApiError(String apiErrorMessage) {
        if (getActivity() != null && !apiErrorMessage.isEmpty()) {
            showError(apiErrorMessage);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     */
    public interface OnTryAnotherMethodListener {
        void onTryAnotherMethod(String accessToken, Item selectedMethod);
    }

}
