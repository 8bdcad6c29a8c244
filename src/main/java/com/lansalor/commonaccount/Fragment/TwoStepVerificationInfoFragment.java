/*
 * Shows a help page about two-step verification in a WebView. The URL comes from
 * CommonAccountManager, or a fixed fallback when that is null. A private WebViewClient keeps all
 * link navigation inside this WebView and hands mailto links to an email chooser. It also shows
 * and hides a shared progress dialog, using the isRedirected flag to leave the dialog up when a
 * navigation was intercepted since the last page start. The host activity must implement
 * TwoStepVerificationInfoListener, and it can call goBackFromWebPage to step back through the page
 * history.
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

import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.logger.ArloLog;

import java.util.HashMap;
import java.util.Map;

public class TwoStepVerificationInfoFragment extends CamBaseFragment {

    private TwoStepVerificationInfoListener mListener;
    private static final String COUNTRY = "";
    private static final String ACTIVITY = "";
    private WebView webView;
    /**
     * Set to true by shouldOverrideUrlLoading and back to false by onPageStarted; while it is
     * true, onPageFinished leaves the progress dialog showing.
     */
    private boolean isRedirected = false;

    /**
     * Stores the value with setArguments rather than a field, so it stays in the fragment's
     * arguments when the fragment manager re-creates it.
     */
    public static TwoStepVerificationInfoFragment newInstance(String activity) {
        TwoStepVerificationInfoFragment fragment = new TwoStepVerificationInfoFragment();
        Bundle args = new Bundle();
        args.putString(ACTIVITY, activity);
        fragment.setArguments(args);
        return fragment;
    }

    public TwoStepVerificationInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String activity = getActivity().getClass().getSimpleName();
        // Inflate the layout for this fragment

            View v = inflater.inflate(R.layout.cam_fragment_two_step_info, container, false);
            initView(v);
            return v;

    }

    /**
     * Init all the Variables of View
     *
     * @param view View
     */
    private void initView(View view) {

        webView = (WebView) view.findViewById(R.id.mTwoStepVerificationInfoWeb);

        // Scripts are enabled so the loaded page can run its JavaScript, and setting a
        // WebViewClient routes link clicks through MyWebViewClient instead of an outside browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Language", Util.getDeviceLanguageForWebView());
        // The fixed help URL is used only when the manager returns null; an empty string from the
        // manager would still be loaded as it is.
        String url = CommonAccountManager.getInstance().getTwoStepVerificationInfoUrl() != null ? CommonAccountManager.getInstance().getTwoStepVerificationInfoUrl() :  "https://kb.example/000062288/What-is-two-step-verification-and-how-do-I-set-it-up?";
        webView.loadUrl(url);
        webView.canGoBack();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                if (url.startsWith("mailto:")) {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    // Strips the scheme, so a URL of mailto: followed by an address passes just
                    // the address as the single recipient.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.replaceAll("mailto:", "")});
                    try {
                        // Catching ActivityNotFoundException makes a device with no email app show
                        // an error instead of crashing.
                        startActivity(Intent.createChooser(emailIntent, ""));
                    } catch (ActivityNotFoundException ex) {
                        showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                    }
                    view.reload();
                } else {
                    view.loadUrl(url);
                }
            }else {
                if(getActivity() != null)
                    showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
            }
            // Marks that a navigation was intercepted, so the onPageFinished for the current page
            // does not hide the dialog.
            isRedirected = true;

            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url){
            // The dialog appears only when a resource URL matches the configured URL exactly. When
            // the manager's URL is null, equals returns false, so the fallback page loads with no
            // dialog.
            if(url.equals(CommonAccountManager.getInstance().getTwoStepVerificationInfoUrl()))
            Util.showProgressDialog(getActivity(), "", false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            isRedirected = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the dialog only when no navigation was intercepted since the last
            // onPageStarted and the activity is still present and not finishing.
            if(!isRedirected && getActivity() != null && !getActivity().isFinishing()) {
                Util.hideProgressDialog();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            try {
                // Reacts only when the network is down, by showing an error and stopping the load;
                // other load errors go on to the default handling. Any exception raised here is
                // logged and swallowed.
                if (getActivity() != null && !Util.isNetworkAvailable(getActivity())) {
                    showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                    webView.stopLoading();
                }
            }catch (Exception e){
                ArloLog.e("PrivacyPolicyFragment",e.getMessage());
            }
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Method to call when two step verification Info Ok
     *
     * @param twoStepVerificationInfoOk two step verification Info Ok
     */
    private void onTwoStepVerificationInfoOk( Boolean twoStepVerificationInfoOk) {
        // Does nothing when no listener is attached; otherwise it reports the result and pops this
        // fragment off the back stack.
        if (mListener != null) {
            mListener.onTwoStepVerificationInfoOk(twoStepVerificationInfoOk);
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Called by the host to step back in the WebView history. It does nothing before onCreateView
     * has set webView, or when there is no earlier page.
     */
    public void goBackFromWebPage() {
        if (webView!=null) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement TwoStepVerificationInfoListener; any other context fails
        // at attach time with a RuntimeException.
        if (context instanceof TwoStepVerificationInfoListener) {
            mListener = (TwoStepVerificationInfoListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a host it has left.
        mListener = null;
    }

    /**
     * Listener for onTwoStepVerificationInfoOk methods
     */
    public interface TwoStepVerificationInfoListener {
        void onTwoStepVerificationInfoOk( Boolean twoStepverificationInfoOk);
    }
}
