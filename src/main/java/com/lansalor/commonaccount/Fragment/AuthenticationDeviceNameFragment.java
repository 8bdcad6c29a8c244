/*
 * Collects a nickname for an authentication device, checks it, and either saves it on the server
 * as a nickname update for an MFA factor or hands it straight to the hosting activity. The host
 * must implement UpdateNickNameListener; onAttach enforces this, and onDetach clears the
 * reference. Arguments packed by newInstance are unpacked in onCreateView, which also wires the
 * input filters and the button handler. A click locks the form, shows a progress dialog,
 * HTML-escapes and length-checks the text, and then runs either the REST update or the direct
 * listener call. The host learns the outcome through onUpdatedNickname and can reset the form and
 * show an error later through updateView.
 */
package com.lansalor.commonaccount.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.Activity.MFASettingsActivity;
import com.lansalor.commonaccount.Activity.MultiFactorAuthentication;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Model.Mfa.MfaResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.singleton.PreferenceManager;
import com.lansalor.commonaccount.util.CamRefreshUtilsKt;
import com.lansalor.commonaccount.util.Util;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Every asynchronous callback checks getActivity() before touching views, because the fragment may
 * be detached by the time the server answers.
 */
public class AuthenticationDeviceNameFragment extends CamBaseFragment {
    /**
     * Captured in onCreateView and used only for isFinishing() checks before hiding the progress
     * dialog.
     */
    private Activity mActivity;
    private Button got_it_button;
    /**
     * Set in onAttach and nulled in onDetach, so calls guarded by a null check are skipped once
     * the fragment is detached.
     */
    private UpdateNickNameListener updateNickNameListener;
    private EditText trusted_device_name;
    /**
     * Only the exact value "SECONDARY" sends the nickname to the server; any other role goes
     * straight to the listener.
     */
    private String mFactorRole;
    private PreferenceManager preferenceManager;
    /**
     * Rewritten on every click with the trimmed, HTML-escaped text, and this escaped form is what
     * the listener receives.
     */
    private String deviceNickName;
    private String mAccessToken;
    private TextInputLayout device_name_input_layout;
    private String factorId;
    /**
     * Read from the arguments; when true, the first UX block hides the step indicator image.
     */
    private boolean hideSteps;
    /**
     * When true, a SECONDARY factor is sent to the server with the role PRIMARY.
     */
    private boolean noPrimaryFactorExist = false;

    /**
     * The bundle keys written here must match the ones read in onCreateView. putBoolean takes
     * primitives, so passing a null Boolean throws a NullPointerException during unboxing.
     */
    @SuppressWarnings("unused")
    public static AuthenticationDeviceNameFragment newInstance(String accessToken, String factorType, Boolean hideSteps, Boolean noPrimaryExist, String factorId) {
        AuthenticationDeviceNameFragment fragment = new AuthenticationDeviceNameFragment();
        Bundle bundle = new Bundle();
        bundle.putString("access_token", accessToken);
        bundle.putString("factor_role", factorType);
        bundle.putBoolean("HIDE_STEPS", hideSteps);
        bundle.putBoolean("NO_PRIMARY_EXIST", noPrimaryExist);
        bundle.putString("FACTOR_ID", factorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A context that does not implement UpdateNickNameListener makes attachment fail with a
     * RuntimeException, so the host type is checked before any view exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UpdateNickNameListener)
            updateNickNameListener = (UpdateNickNameListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * Clearing the listener here stops late REST callbacks from reaching a host activity that has
     * already let go of this fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        updateNickNameListener = null;
    }

    /**
     * Without arguments, the token, role and factor id stay null and both flags stay false.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cam_fragment_device_nickname, container, false);
        mActivity = getActivity();
        preferenceManager = PreferenceManager.getInstance(getActivity());
        if (getArguments() != null) {
            mAccessToken = getArguments().getString("access_token");
            mFactorRole = getArguments().getString("factor_role");
            hideSteps = getArguments().getBoolean("HIDE_STEPS");
            noPrimaryFactorExist = getArguments().getBoolean("NO_PRIMARY_EXIST");
            factorId = getArguments().getString("FACTOR_ID");
        }
        final ImageView navBarStep = v.findViewById(R.id.cam_nav_bar_step);
        // The two blocks differ: the first hides the step image only when hideSteps is set, and
        // the second hides it in every case. Each returns null because the block type requires a
        // return value.
        CamRefreshUtilsKt.executeDistinctUXBlocks(() -> {
            if (hideSteps)
                navBarStep.setVisibility(View.GONE);
            return null;
        }, () -> {
            navBarStep.setVisibility(View.GONE);
            return null;
        });

        trusted_device_name = v.findViewById(R.id.device_name);
        // These filters limit raw input to 30 characters and reject emoji. The later length check
        // runs on the escaped text, so 28 typed characters that include two '&' become 36
        // characters ('&' turns into '&amp;') and are rejected.
        trusted_device_name.setFilters(new InputFilter[]{Util.EMOJI_FILTER, new InputFilter.LengthFilter(30)});
        // Must run after trusted_device_name is bound, because the watcher reads that field.
        setFilters();
        got_it_button = v.findViewById(R.id.action_got_it);
        device_name_input_layout = v.findViewById(R.id.device_name_input_layout);

        got_it_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The input and the button are disabled before any work starts, so a second
                    // tap cannot fire a duplicate request; every error branch below turns them
                    // back on.
                    device_name_input_layout.setError(null);
                    trusted_device_name.setEnabled(false);
                    Util.setInputTextLayoutColor(getActivity().getResources().getColor(R.color.cam_arlo_hint_color), device_name_input_layout);
                    Util.setEdittextBackground_4_0(trusted_device_name, false);
                    got_it_button.setEnabled(false);
                    // The dialog is shown only for a live activity; the hide calls below apply the
                    // same isFinishing guard.
                    if (getActivity() != null) {
                        if (!getActivity().isFinishing())
                            Util.showProgressDialog(getActivity(), "", false);
                    }
                    // Escaping happens after trimming, so "  Den  " becomes "Den", and markup
                    // characters are stored as entities.
                    deviceNickName = Html.escapeHtml(trusted_device_name.getText().toString().trim());
                    // The emptiness check uses the unescaped text; whitespace-only input lands in
                    // the final else branch as an invalid name.
                    if (!trusted_device_name.getText().toString().trim().isEmpty()) {
                        // Accepted lengths are 5 to 30 characters after escaping. For example,
                        // "Den" (3) is rejected and "Den PC" (6) passes. On rejection the form is
                        // unlocked and shows the nickname error in the warning colour.
                        if (deviceNickName.length() > 30 || deviceNickName.length() < 5) {
                            got_it_button.setEnabled(true);
                            if (mActivity != null) {
                                if (!mActivity.isFinishing())
                                    Util.hideProgressDialog();
                            }
                            trusted_device_name.setEnabled(true);
                            if (getActivity() != null) {
                                device_name_input_layout.setError(getActivity().getResources().getString(R.string.cam_error_nick_name));
                            }
                            Util.setInputTextLayoutColor(getActivity().getResources().getColor(R.color.cam_warning_color), device_name_input_layout);
                            Util.setEdittextBackground_4_0(trusted_device_name, true);
                        } else {
                            if (!deviceNickName.isEmpty()) {
                                // The network check runs before the role check, so without
                                // connectivity even the local-only path shows the
                                // server-not-responding error.
                                if (getActivity() != null && Util.isNetworkAvailable(getActivity())) {
                                    if (mFactorRole.equals("SECONDARY")) {
                                        // When no primary factor exists, this factor is saved as
                                        // PRIMARY; the role field stays SECONDARY, so a click after
                                        // a failed save sends the update again.
                                        String factorRole = noPrimaryFactorExist ? "PRIMARY" : mFactorRole;
                                        // Sends the token, factor id, escaped nickname and chosen
                                        // role. The callback can end in failure (thrown
                                        // exception), success (parsed response) or error (error
                                        // string).
                                        CommonAccountManager.getInstance().updateNicknameFactorMfaUsingOneCloud(mAccessToken, factorId, deviceNickName, factorRole, new RestController.MethodsCallback<MfaResponse>() {
                                            @Override
                                            public void failure(Throwable e) {
                                                if (getActivity() != null) {
                                                    if (mActivity != null) {
                                                        if (!mActivity.isFinishing())
                                                            Util.hideProgressDialog();
                                                    }
                                                    got_it_button.setEnabled(true);
                                                    showError(Util.NetworkErrorHandler(getActivity(), e));
                                                    trusted_device_name.setEnabled(true);
                                                }
                                            }

                                            @Override
                                            public void success(MfaResponse response) {
                                                // Hiding the keyboard is best effort. Any exception
                                                // is printed and swallowed so that response parsing
                                                // below still runs.
                                                try {
                                                    if (getActivity() != null) {
                                                        if (getActivity().getCurrentFocus() != null)
                                                            Util.hideSoftKeyboard(getContext(), getActivity().getCurrentFocus().getWindowToken(), 0);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // handleResponseCodeParsing inspects the response
                                                // and calls either onFailure with a message or
                                                // onSuccess.
                                                Util.handleResponseCodeParsing(getActivity(), response, new handleResponseParsingListener() {
                                                    @Override
                                                    public void onFailure(String message) {
                                                        // An empty message does nothing, so the form stays
                                                        // locked and the dialog stays up.
                                                        if (getActivity() != null && !message.isEmpty()) {
                                                            // These two messages are treated as an outcome the
                                                            // host should handle: the nickname is passed on and
                                                            // the form stays locked, leaving the reset to the
                                                            // host, for example through updateView.
                                                            if (message.equalsIgnoreCase("Factor don't exist") || message.equalsIgnoreCase(getActivity().getResources().getString(R.string.cam_error_verification_method))) {
                                                                if (updateNickNameListener != null) {
                                                                    updateNickNameListener.onUpdatedNickname(deviceNickName);
                                                                }
                                                            } else {
                                                                // For any other failure message, the dialog is
                                                                // hidden, the form is unlocked and the message is
                                                                // shown.
                                                                if (mActivity != null) {
                                                                    if (!mActivity.isFinishing())
                                                                        Util.hideProgressDialog();
                                                                }
                                                                trusted_device_name.setEnabled(true);
                                                                got_it_button.setEnabled(true);
                                                                showError(message);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onSuccess() {
                                                        // The form is unlocked only after 2000 ms, while the
                                                        // listener is notified at once. The progress dialog
                                                        // is not hidden here, so the host is expected to
                                                        // close it.
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (getActivity() != null) {
                                                                    trusted_device_name.setEnabled(true);
                                                                    got_it_button.setEnabled(true);
                                                                }
                                                            }
                                                        }, 2000);

                                                        if (updateNickNameListener != null) {
                                                            updateNickNameListener.onUpdatedNickname(deviceNickName);
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void error(String error) {
                                                if (getActivity() != null) {
                                                    trusted_device_name.setEnabled(true);
                                                    got_it_button.setEnabled(true);
                                                    if (mActivity != null && !mActivity.isFinishing()) {
                                                        Util.hideProgressDialog();
                                                    }
                                                    showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                                                }
                                            }
                                        });

                                    } else {
                                        // Other roles: hand the nickname to the listener without a server update
                                        if (updateNickNameListener != null) {
                                            // The keyboard is hidden before the listener call, and
                                            // any failure to hide it is ignored so that the
                                            // nickname is still delivered. The form stays locked
                                            // here.
                                            try {
                                                if (getActivity() != null) {
                                                    if (getActivity().getCurrentFocus() != null)
                                                        Util.hideSoftKeyboard(getContext(), getActivity().getCurrentFocus().getWindowToken(), 0);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            updateNickNameListener.onUpdatedNickname(deviceNickName);
                                        }
                                    }
                                } else {
                                    // Reached when the fragment is detached or the network check
                                    // fails; the form is restored only while an activity is still
                                    // attached.
                                    if (getActivity() != null) {
                                        showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                                        trusted_device_name.setEnabled(true);
                                        got_it_button.setEnabled(true);
                                        if (mActivity != null && !mActivity.isFinishing())
                                            Util.hideProgressDialog();
                                    }
                                }
                            } else {
                                // Restores the form and marks the field with the invalid-name
                                // error in the warning colour.
                                trusted_device_name.setEnabled(true);
                                got_it_button.setEnabled(true);
                                if (mActivity != null) {
                                    if (!mActivity.isFinishing())
                                        Util.hideProgressDialog();
                                }
                                if (getActivity() != null) {
                                    device_name_input_layout.setError(getActivity().getResources().getString(R.string.cam_error_invalid_device_name));
                                    Util.setInputTextLayoutColor(getActivity().getResources().getColor(R.color.cam_warning_color), device_name_input_layout);
                                    Util.setEdittextBackground_4_0(trusted_device_name, true);
                                }
                            }
                        }
                    } else {
                        // Empty or whitespace-only input: restores the form and shows the
                        // invalid-name error.
                        trusted_device_name.setEnabled(true);
                        got_it_button.setEnabled(true);
                        if (mActivity != null) {
                            if (!mActivity.isFinishing())
                                Util.hideProgressDialog();
                        }
                        if (getActivity() != null) {
                            device_name_input_layout.setError(getActivity().getResources().getString(R.string.cam_error_invalid_device_name));
                            Util.setInputTextLayoutColor(getActivity().getResources().getColor(R.color.cam_warning_color), device_name_input_layout);
                            Util.setEdittextBackground_4_0(trusted_device_name, true);
                        }
                    }

                } catch (Throwable e) {
                    // Catching Throwable covers any failure in the synchronous part of the click,
                    // such as a null resource lookup or a null role. The form is restored and the
                    // common error is shown, but only while an activity is attached.
                    if (getActivity() != null) {
                        trusted_device_name.setEnabled(true);
                        got_it_button.setEnabled(true);
                        if (mActivity != null) {
                            if (!mActivity.isFinishing())
                                Util.hideProgressDialog();
                        }
                        showError(getActivity().getResources().getString(R.string.cam_common_error));
                        e.printStackTrace();
                    }
                }

            }
        });
        return v;
    }

    /**
     * Adds a watcher to the nickname field. It blocks leading spaces and clears the warning
     * background as soon as the user edits the text.
     */
    private void setFilters() {
        final TextWatcher textChecker = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // A leading space wipes the whole field, so pasting " home" leaves it empty. The
                // resulting setText("") fires the watcher again, but empty text does not start
                // with a space, so it does not loop.
                if (trusted_device_name.getText().toString().startsWith(" "))
                    trusted_device_name.setText("");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so a warning background set after a failed check is removed
                // as soon as the user types.
                Util.setEdittextBackground_4_0(trusted_device_name, false);
            }
        };
        trusted_device_name.addTextChangedListener(textChecker);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set according to the host type. Each instanceof check is made separately,
        // and MFASettingsActivity additionally has its back action turned off.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() != null && getActivity() instanceof LoginActivity)
                ((LoginActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title), false);
            else {
                if (getActivity() != null && getActivity() instanceof MultiFactorAuthentication)
                    ((MultiFactorAuthentication) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title), false);
                if (getActivity() != null && getActivity() instanceof MFASettingsActivity) {
                    ((MFASettingsActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_add_device_title));
                    ((MFASettingsActivity) getActivity()).setActionBarBackEnabled(false);
                }
            }
        }
    }

    /**
     * Lets the host reset the form after it has handled a nickname: it clears the field error and
     * warning background, unlocks the controls and hides the dialog. Pass "" to skip the message;
     * a null error throws because isEmpty() is called on it.
     */
    public void updateView(String error) {
        if (getActivity() != null) {
            device_name_input_layout.setError(null);
            Util.setEdittextBackground_4_0(trusted_device_name, false);
            trusted_device_name.setEnabled(true);
            got_it_button.setEnabled(true);
            if (mActivity != null && !mActivity.isFinishing()) {
                Util.hideProgressDialog();
            }
            if (!error.isEmpty())
                showError(error);
        }
    }

    /**
     * The host receives the trimmed, HTML-escaped nickname through this single callback, both
     * after a server update and on the direct path.
     */
    public interface UpdateNickNameListener {
        void onUpdatedNickname(String message);
    }

}
