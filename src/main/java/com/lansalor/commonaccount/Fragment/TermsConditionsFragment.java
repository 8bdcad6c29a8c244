package com.lansalor.commonaccount.Fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lansalor.commonaccount.Activity.RegistrationActivity;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.WebChromeClientListener;

import java.util.HashMap;
import java.util.Map;

/**
 * This Fragment is use by SDK  for Accept or View  Check Terms and Conditions.
 */
public class TermsConditionsFragment extends CamBaseFragment implements WebChromeClientListener.ProgressListener {
    private static final String COUNTRY = "";
    private OnTermsConditionsAgreeListener mListener;
    private WebView webView;
    /**
     * Starts true. It turns false when a page starts or a link is intercepted, and turns true
     * again in onPageFinished unless a redirect was recorded.
     */
    private boolean loadingFinished = true;
    /**
     * Set when a new URL is intercepted while an earlier load has not finished, and cleared by the
     * next onPageFinished.
     */
    private boolean redirect = false;
    /**
     * Set when a finished page has an empty title. Nothing here resets it, so once set, agreeing
     * reports false for the rest of this fragment's life.
     */
    private boolean pageNotFound = false;

    public TermsConditionsFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    public static TermsConditionsFragment newInstance(String countryCode) {
        TermsConditionsFragment fragment = new TermsConditionsFragment();
        Bundle args = new Bundle();
        args.putString(COUNTRY, countryCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cam_fragment_terms_conditions, container, false);

        Button actionIAgree = view.findViewById(R.id.action_i_agree);
        actionIAgree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping before onPageFinished has marked the load complete, or after an
                // empty-titled page, reports false rather than true.
                if (pageNotFound || !loadingFinished) {
                    onIAgreePressed(false);
                } else {
                    onIAgreePressed(true);
                }
            }
        });

        // The host is cast to RegistrationActivity, so a host of any other type throws
        // ClassCastException here.
        if (getActivity() != null) {
            ((RegistrationActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_terms_condition), true);
        }

        initView(view);

        return view;
    }


    private void initView(View view) {
        this.webView = view.findViewById(R.id.mTermsConditionWeb);
        webView.setWebViewClient(new MyWebViewClient());
        WebChromeClientListener chromeClient = new WebChromeClientListener(this);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        Map<String, String> tncHeaderMap = new HashMap<>();
        tncHeaderMap.put("Accept-Language", Util.getDeviceLanguageForWebView());

        String termsNConditionUrl;

        // The configured base has the path segment appended with no separator, so it is expected
        // to end with one. The millisecond timestamp makes each request URL distinct, so a cached
        // copy is not reused.
        if (CommonAccountManager.getInstance().getTermsnConditionUrl() != null) {
            termsNConditionUrl = CommonAccountManager.getInstance().getTermsnConditionUrl() + "termsAndConditions?t=" + System.currentTimeMillis();
        } else {
            termsNConditionUrl = "https://my.vendor.example/hmsweb/termsAndConditions?t=" + System.currentTimeMillis();
        }

        // The header map sends Accept-Language with the device language on this first load only.
        // Later loads in shouldOverrideUrlLoading call loadUrl without headers.
        this.webView.loadUrl(termsNConditionUrl, tncHeaderMap);

        webView.canGoBack();
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one press causes one step. The key-down
                // event returns false and passes on.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        // With no history left, the activity's back handling runs first and then
                        // the registration title is restored.
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                            ((RegistrationActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_activity_registration), true);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * With no listener attached, nothing is reported and the fragment stays on the back stack.
     */
    private void onIAgreePressed(Boolean accepted) {
        if (mListener != null) {
            mListener.onTermsConditionsAgree((accepted));
            //pop the terms and conditions fragment
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
        if (context instanceof OnTermsConditionsAgreeListener) {
            mListener = (OnTermsConditionsAgreeListener) context;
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
     * Lets the host run the same back step as the key listener, except that with no history it
     * pops the back stack instead of calling onBackPressed.
     */
    public void goBackFromWebPage() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
            if (getActivity() != null) {
                ((RegistrationActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_activity_registration), true);
            }
        }
    }

    @Override
    public void onUpdateProgress(int progressValue) {
        // Only the final value of 100 hides the dialog that onPageStarted shows; intermediate
        // progress values are ignored.
        if (progressValue == 100) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Util.hideProgressDialog();
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     */
    public interface OnTermsConditionsAgreeListener {
        void onTermsConditionsAgree(Boolean accepted);
    }

    /**
     * Intercepts navigation and page events to keep the loading flags current and to route mail
     * and phone links to other apps.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When offline or detached, an error is shown and true is returned, which cancels the
            // navigation without touching the flags.
            if (getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                // For a mail link, the scheme prefix is stripped to get the recipient and a send
                // intent is offered through a chooser. A missing handler app shows a generic
                // error.
                if (url.startsWith("mailto:")) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse(url));
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.replaceAll("mailto:", "")});

                    try {
                        startActivity(Intent.createChooser(emailIntent, ""));
                    } catch (ActivityNotFoundException e) {
                        showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                    }
                    // After the chooser the page reloads, and control falls through to the flag
                    // updates below.
                    view.reload();
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                    }
                    return true;
                } else {
                    // Other links are loaded here by hand. Returning true below stops the WebView
                    // from also loading them itself.
                    webView.loadUrl(url);
                }
            } else {
                if (getActivity() != null) {
                    showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                }
                return true;
            }
            // A link caught while the previous load is still running is recorded as a redirect, so
            // the next onPageFinished does not mark loading complete.
            if (!loadingFinished) {
                redirect = true;
            }

            loadingFinished = false;
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the progress dialog, which onUpdateProgress hides at 100.
            loadingFinished = false;
            Util.showProgressDialog(getActivity(), "", false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Normal load: redirect is false, so loadingFinished becomes true. Redirect:
            // loadingFinished stays false and redirect is cleared below, so the following finish
            // completes the load.
            if (!redirect) {
                loadingFinished = true;
            }
            if (!loadingFinished || redirect) {
                redirect = false;
            }
            if (view.getTitle().equalsIgnoreCase("")) {
                pageNotFound = true;
                view.stopLoading();
            }

        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Any resource error stops loading, but the server error message appears only when the
            // network is unavailable.
            view.stopLoading();
            if (getActivity() != null && !Util.isNetworkAvailable(getActivity())) {
                showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
            }
            super.onReceivedError(view, request, error);
        }

    }

}
