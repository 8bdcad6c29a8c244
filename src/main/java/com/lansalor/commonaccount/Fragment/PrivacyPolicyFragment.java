/*
 * Shows the privacy policy page in a WebView inside the registration flow and reports to the host
 * whether the user agreed. Three flags track the load across WebViewClient callbacks: pageNotFound
 * for a main-frame error, loadingFinished, and isRedirected, which marks navigations the client
 * started itself so no progress dialog is shown for them. The agree button reports true only when
 * the last page finished loading with no main-frame error, then pops the back stack.
 * goBackFromWebPage lets the host send Back through web history before leaving the fragment. The
 * host must be a RegistrationActivity that implements PrivatePolicyListener.
 */
package com.lansalor.commonaccount.Fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.lansalor.logger.ArloLog;

import java.util.HashMap;
import java.util.Map;

public class PrivacyPolicyFragment extends CamBaseFragment {

    private static final String COUNTRY = "";
    /**
     * pageNotFound is set when the main page fails to load; together with loadingFinished and the
     * listener it decides the agree result.
     */
    private boolean pageNotFound = false;
    /**
     * Cleared in onPageStarted and set in onPageFinished, so it stays false while any page is
     * loading.
     */
    private boolean loadingFinished = false;
    private WebView webView;
    /**
     * Set when shouldOverrideUrlLoading handles a link; the next onPageStarted reads it to skip
     * the progress dialog, then clears it.
     */
    private boolean isRedirected = false;
    private PrivatePolicyListener mListener;

    public static PrivacyPolicyFragment newInstance(String country) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        Bundle args = new Bundle();
        args.putString(COUNTRY, country);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.cam_fragment_private_policy, container, false);

        Button agree = (Button) rootView.findViewById(R.id.action_i_agree);
        agree.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Example: a main-frame error followed by onPageFinished leaves pageNotFound true
                // and loadingFinished true, so the result is false; a tap while the page is still
                // loading is also false.
                if (pageNotFound || !loadingFinished) {
                    onPrivatePolicyOk(false);
                } else {
                    onPrivatePolicyOk(true);
                }
            }
        });

        // The cast needs a RegistrationActivity host; any other activity throws
        // ClassCastException.
        if (getActivity() != null) {
            ((RegistrationActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_title_privacy_policy), true);
        }

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.mPrivacyPolicyWeb);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());

        Map<String, String> extraHeaders = new HashMap<>();
        // Sends the device language so the policy page is served in it.
        extraHeaders.put("Accept-Language", Util.getDeviceLanguageForWebView());

        String webViewUrl;

        if (CommonAccountManager.getInstance().getPrivacyPolicyUrl() != null) {
            // The timestamp query makes each URL unique, so a cached copy of the policy is not
            // reused; the configured base must end with a path separator, since "policy" is
            // appended directly.
            webViewUrl = CommonAccountManager.getInstance().getPrivacyPolicyUrl() + "policy?t=" + System.currentTimeMillis();
        } else {
            webViewUrl = "https://portal.example/hmsweb/policy?t=" + System.currentTimeMillis();
        }
        webView.loadUrl(webViewUrl, extraHeaders);

        webView.canGoBack();
    }

    /**
     * Pops the back stack only when a listener is attached.
     */
    private void onPrivatePolicyOk(Boolean isAgreed) {
        if (mListener != null) {
            mListener.onPrivatePolicyOk(isAgreed);
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                if (url.startsWith("mailto:")) {
                    Intent mailIntent = new Intent(Intent.ACTION_SEND);
                    mailIntent.setType("message/rfc822");
                    mailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{url.replaceAll("mailto:","")});

                    try {
                        //start email intent
                        startActivity(Intent.createChooser(mailIntent, COUNTRY));
                    } catch (ActivityNotFoundException e) {
                        //if no email app installed on device
                        showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                    }
                    view.reload();
                } else {
                    view.loadUrl(url);
                }
            } else if(getActivity() != null){
                showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
            }
            isRedirected = true;
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The progress dialog appears only for loads not started from an intercepted link;
            // onPageFinished hides it under the same condition.
            if (!isRedirected) {
                Util.showProgressDialog(getActivity(), "", false);
            }
            isRedirected = false;
            loadingFinished = false;
            pageNotFound = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loadingFinished = true;
            // Skips hiding the dialog when the activity is gone or finishing.
            if (!isRedirected && getActivity() != null && !getActivity().isFinishing()) {
                Util.hideProgressDialog();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures mark the page missing; a failed image or script does not
            // block agreement.
            if (request.isForMainFrame()) {
                pageNotFound = true;
            }
            try {
                // When offline, loading is also stopped and a snackbar is shown; any exception
                // here is logged, not thrown from the WebView callback.
                if (getActivity() != null  &&!Util.isNetworkAvailable(getActivity())) {
                    showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                    webView.stopLoading();
                }
            } catch(Exception e) {
                ArloLog.e("PrivacyPolicyFragment", e.getMessage(), e);
            }

            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Steps back through web history first; only from the first page does it pop the fragment and
     * restore the registration title.
     */
    public void goBackFromWebPage() {
        if (webView != null && webView.canGoBack()){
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
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails with a
        // RuntimeException.
        if (context instanceof PrivatePolicyListener) {
            mListener = (PrivatePolicyListener) context;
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

    public interface PrivatePolicyListener {
        void onPrivatePolicyOk(Boolean agreeValue);
    }
}
