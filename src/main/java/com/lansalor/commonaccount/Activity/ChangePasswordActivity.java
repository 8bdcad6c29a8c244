/*
 * Lets a user change their password through a form with three fields (old, new, confirm), which is
 * checked locally both as focus leaves each field and again when the button is pressed. Only a
 * form that passes every check is sent, with the current access token, to the server. The submit
 * button stays disabled until all three fields hold text, which a text watcher shared by every
 * field tracks. While the request runs, a progress dialog shows and the inputs are disabled; every
 * outcome hides the dialog if the activity is still alive and re-enables the inputs. When the
 * server accepts the change, the new password is saved to preferences and a dialog saying a new
 * login is required is shown.
 */
package com.lansalor.commonaccount.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.databinding.CamActivityChangePasswordBinding;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;
import com.google.android.material.textfield.TextInputLayout;

public class ChangePasswordActivity extends BaseActivity {


    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmNewPassword;
    private TextInputLayout mOldPasswordInputLayout;
    private TextInputLayout mNewPasswordInputLayout;
    private TextInputLayout mConfirmNewPasswordInputLayout;
    private Button mChangePassword;
    /**
     * Always refers to this activity; the network callbacks use it to check isFinishing() before
     * hiding the progress dialog, since a reply can arrive after the user has left.
     */
    private Activity mActivity;

    /**
     * Its root is the content view and also the anchor for snackbar errors; the fields themselves
     * are looked up with findViewById, which works because that root is the content view.
     */
    private CamActivityChangePasswordBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating and setting the content view must come before initViews(), whose findViewById
        // calls would otherwise return null.
        binding = CamActivityChangePasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mActivity = this;

        setActionBarTitle(getResources().getString(R.string.cam_title_activity_change_password), true);

        initViews();

    }

    private void initViews() {
        mOldPassword = findViewById(R.id.old_password);
        mNewPassword = findViewById(R.id.new_password);
        mConfirmNewPassword = findViewById(R.id.confirm_new_password);
        mOldPasswordInputLayout = findViewById(R.id.old_password_layout);
        mNewPasswordInputLayout = findViewById(R.id.new_password_layout);
        mConfirmNewPasswordInputLayout = findViewById(R.id.confirm_new_password_layout);

        // Focus listeners give per-field error feedback when focus leaves a field, while the text
        // watchers only decide whether the button is enabled.
        setOldPasswordFocusListener(mOldPassword, mOldPasswordInputLayout);
        setNewPasswordFocusListener(mNewPassword, mNewPasswordInputLayout);
        setConfirmNewPassworddFocusListener(mConfirmNewPassword, mConfirmNewPasswordInputLayout);
        setTextChangeListener(mOldPassword);
        setTextChangeListener(mNewPassword);
        setTextChangeListener(mConfirmNewPassword);

        mChangePassword = findViewById(R.id.action_change_password);
        // Starts disabled because the watchers only run on a text change; they enable it once all
        // three fields hold text.
        mChangePassword.setEnabled(false);
        mChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptChangePassword();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow goes through onBackPressed so it takes the same path as the back key,
        // including hiding the keyboard.
        if (menuItem.getItemId() == android.R.id.home) {
            hideSoftKeyboard();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onBackPressed() {
        hideSoftKeyboard();
        super.onBackPressed();
    }

    /**
     * Every error message in this screen goes through here as a snackbar on the root view.
     */
    private void showError(String message) {
        showInSnackbar(binding.getRoot(), message);
    }

    /**
     * Checks every field without stopping at the first problem, so all errors show at once; cancel
     * collects the result. Example: old empty, new "abc" failing isPasswordValid, confirm "abd"
     * gives three errors and focus moves to the old-password field.
     */
    private void attemptChangePassword() {
        // Reset errors.
        mOldPassword.setError(null);
        mOldPasswordInputLayout.setError(null);
        mNewPassword.setError(null);
        mNewPasswordInputLayout.setError(null);
        mConfirmNewPasswordInputLayout.setError(null);

        // Store values at the time of the change attempt.
        String old_password = mOldPassword.getText().toString();
        String new_password = mNewPassword.getText().toString();
        String confirm_password = mConfirmNewPassword.getText().toString();

        boolean cancel = false;


        // Check that the old password was entered.
        if (TextUtils.isEmpty(old_password) ) {
            mOldPasswordInputLayout.setError(getResources().getString(R.string.cam_error_old_password));
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mOldPasswordInputLayout);
            cancel = true;
        }

            // Emptiness is checked first, then the password rule in Util.isPasswordValid; only one
            // message is shown per field.
            if (TextUtils.isEmpty(new_password) ) {
                mNewPasswordInputLayout.setError(getResources().getString(R.string.cam_error_new_password));
                Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mNewPasswordInputLayout);
                cancel = true;
            } else if (!Util.isPasswordValid(new_password)) {
                mNewPasswordInputLayout.setError(getResources().getString(R.string.cam_invalid_password));
                cancel = true;
            }


        // The order is empty, then mismatch with the new password, then the password rule, so a
        // mismatch is reported before validity.
        if (TextUtils.isEmpty(confirm_password) ) {
            mConfirmNewPasswordInputLayout.setError(getResources().getString(R.string.cam_error_confirm_new_password));
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mConfirmNewPasswordInputLayout);
            cancel = true;
        } else if (!new_password.equals(confirm_password) ) {
            mConfirmNewPasswordInputLayout.setError(getResources().getString(R.string.cam_error_password_mismatch));
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mConfirmNewPasswordInputLayout);
            cancel = true;
        } else if (!Util.isPasswordValid(confirm_password) ) {
            mConfirmNewPasswordInputLayout.setError(getResources().getString(R.string.cam_invalid_password));
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mConfirmNewPasswordInputLayout);
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the change and focus the
            // old password field.
            mOldPassword.requestFocus();
        } else {
            // Resets all three layouts to the hint color before sending, clearing any warning tint
            // left from earlier checks.
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color), mOldPasswordInputLayout);
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color), mNewPasswordInputLayout);
            Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color), mConfirmNewPasswordInputLayout);
            UserChangePasswordTask(old_password, new_password);
        }
    }


    /**
     * The progress dialog is shown before the network check, so every branch below, including no
     * network and a thrown exception, has to hide it again.
     */
    private void UserChangePasswordTask(String oldPassword, String new_password){
        Util.showProgressDialog(this, "", false);

        try {
            if (Util.isNetworkAvailable(mActivity)) {
                // Disables the inputs and button so the form cannot be edited or sent a second
                // time while the request is in flight.
                enableDisableViews(false);
                mChangePassword.setEnabled(false);

                // The callback has three outcomes: failure carries a Throwable turned into text by
                // NetworkErrorHandler, success carries a parsed response that may still report an
                // error, and error carries a string that is not shown to the user.
                RestController.MethodsCallback<OneCloudResponse> changePasswordCallback = new RestController.MethodsCallback<OneCloudResponse>() {
                    @Override
                    public void failure(Throwable exception) {
                        showError(Util.NetworkErrorHandler(mActivity, exception));
                        if (mActivity != null && !mActivity.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        enableDisableViews(true);
                    }

                    @Override
                    public void success(OneCloudResponse oneCloudResponse) {
                        if (mActivity != null && !mActivity.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        // handleResponseCodeParsing inspects the response and calls onFailure with
                        // a message or onSuccess.
                        Util.handleResponseCodeParsing(mActivity, oneCloudResponse, new handleResponseParsingListener() {
                            @Override
                            public void onFailure(String message) {
                                enableDisableViews(true);
                                // An empty message shows nothing. A message equal, ignoring case,
                                // to the local invalid-password string is shown on both new and
                                // confirm fields; any other message goes to the snackbar.
                                if (!message.isEmpty()) {
                                    if (message.equalsIgnoreCase(mActivity.getString(R.string.cam_invalid_password))) {
                                        mNewPasswordInputLayout.setError(getResources().getString(R.string.cam_invalid_password));
                                        Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mNewPasswordInputLayout);
                                        mConfirmNewPasswordInputLayout.setError(getResources().getString(R.string.cam_invalid_password));
                                        Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mConfirmNewPasswordInputLayout);
                                    } else {
                                        showError(message);
                                    }
                                }
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    Util.hideProgressDialog();
                                }
                            }

                            @Override
                            public void onSuccess() {
                                enableDisableViews(true);
                                // The stored password is replaced only after the server accepts
                                // the change, and the dialog then tells the user a new login is
                                // required.
                                preferenceManager.saveUserPassword(new_password);
                                Util.showAccessTokenRevokeDialog(mActivity, mActivity.getResources().getString(R.string.cam_relogin_required), null);
                            }
                        });
                    }

                    @Override
                    public void error(String errorMessage) {
                        if (mActivity != null && !mActivity.isFinishing()) {
                            Util.hideProgressDialog();
                        }
                        // A generic message is shown in place of errorMessage.
                        showError(getResources().getString(R.string.cam_anonymous_error));
                        enableDisableViews(true);
                    }
                };

                // The access token is read at the moment of the call, so the request carries
                // whatever token is stored then.
                cam.changePasswordUsingOneCloud(AccessTokenUtilsKt.getAccessToken(this), oldPassword, new_password, changePasswordCallback);
            } else {
                // No network: nothing is sent, and the server-not-responding message is shown.
                if (mActivity != null && !mActivity.isFinishing()) {
                    Util.hideProgressDialog();
                }
                showError(getResources().getString(R.string.cam_error_server_not_responding));
                enableDisableViews(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mActivity != null && !mActivity.isFinishing()) {
                Util.hideProgressDialog();
            }
            showError(getResources().getString(R.string.cam_common_error));
            enableDisableViews(true);
        }
    }

    /**
     * Takes a boxed Boolean that is unboxed for setEnabled; every call here passes a literal.
     * Re-enabling turns the button on directly, and a request only starts once all three fields
     * hold text.
     */
    private void enableDisableViews(Boolean isEnable){
        mOldPassword.setEnabled(isEnable);
        mNewPassword.setEnabled(isEnable);
        mConfirmNewPassword.setEnabled(isEnable);
        mChangePassword.setEnabled(isEnable);
    }

    /**
     * On losing focus the old error is cleared and set again if the field is empty; on gaining
     * focus the error is cleared and the hint color restored, so the user edits without a stale
     * warning.
     */
    public void setOldPasswordFocusListener(EditText editText, final TextInputLayout textInputLayout) {

        View.OnFocusChangeListener editTextFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                    if(TextUtils.isEmpty(editText.getText().toString())){
                        mOldPasswordInputLayout.setError(getResources().getString(R.string.cam_error_old_password));
                        Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), textInputLayout);
                    }
                } else {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                    Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color), textInputLayout);
                }
            }
        };

        // Guards against a null field, in which case no listener is attached.
        if (editText != null) {
            editText.setOnFocusChangeListener(editTextFocusChangeListener);
        }
    }

    /**
     * On losing focus the new password is checked on its own, and then the confirm field is
     * checked again, since editing the new password can create or resolve a mismatch there.
     */
    public void setNewPasswordFocusListener( EditText editText, TextInputLayout textInputLayout) {

        View.OnFocusChangeListener editTextFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The confirm text is read before anything changes, to compare against the new
                    // password below.
                    String cnf_password = mConfirmNewPassword.getText().toString();
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        mNewPasswordInputLayout.setError(getResources().getString(R.string.cam_error_new_password));
                        Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), textInputLayout);
                    } else if (!Util.isPasswordValid(editText.getText().toString())) {
                        mNewPasswordInputLayout.setError(getResources().getString(R.string.cam_invalid_password));
                        Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), textInputLayout);
                    }

                    // The three branches all need both fields non-empty. Equal but failing the
                    // rule shows invalid; different shows mismatch; equal and passing clears the
                    // confirm error. Example: new "x", confirm "y" gives mismatch. If either field
                    // is empty, the confirm field is left unchanged.
                    if (cnf_password != null && editText.getText().toString() != null && !cnf_password.isEmpty() && !editText.getText().toString().isEmpty() && editText.getText().toString().equals(cnf_password) && !Util.isPasswordValid(cnf_password)) {
                        mConfirmNewPasswordInputLayout.setError(getResources().getString(R.string.cam_invalid_password));
                        Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mConfirmNewPasswordInputLayout);
                    } else if (cnf_password != null && editText.getText().toString() != null  && !cnf_password.isEmpty() && !editText.getText().toString().isEmpty() && !editText.getText().toString().equals(cnf_password)) {
                        mConfirmNewPasswordInputLayout.setError(getResources().getString(R.string.cam_error_password_mismatch));
                        Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), mConfirmNewPasswordInputLayout);
                    } else if (cnf_password != null && editText.getText().toString() != null  && !cnf_password.isEmpty() && !editText.getText().toString().isEmpty()  && editText.getText().toString().equals(cnf_password)) {
                        mConfirmNewPasswordInputLayout.setError(null);
                        mConfirmNewPasswordInputLayout.setErrorEnabled(false);
                        Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color), mConfirmNewPasswordInputLayout);
                    }
                } else {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                    Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color), textInputLayout);
                }
            }
        };
        if (editText != null) {
            editText.setOnFocusChangeListener(editTextFocusChangeListener);
        }
    }

    /**
     * On losing focus the order is empty, then mismatch against the new field's current text, then
     * the password rule, the same order as the submit check.
     */
    public void setConfirmNewPassworddFocusListener(EditText editText, final TextInputLayout textInputLayout) {

        View.OnFocusChangeListener editTextFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        mConfirmNewPasswordInputLayout.setError(getResources().getString(R.string.cam_error_confirm_new_password));
                        Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), textInputLayout);
                    }else if (!mNewPassword.getText().toString().equals(editText.getText().toString())) {
                        mConfirmNewPasswordInputLayout.setError(getResources().getString(R.string.cam_error_password_mismatch));
                        Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), textInputLayout);
                    } else if (!Util.isPasswordValid(editText.getText().toString())) {
                        mConfirmNewPasswordInputLayout.setError(getResources().getString(R.string.cam_invalid_password));
                        Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_warning_color), textInputLayout);
                    }
                } else {
                    textInputLayout.setError(null);
                    textInputLayout.setErrorEnabled(false);
                    Util.setInputTextLayoutColor(getResources().getColor(R.color.cam_arlo_hint_color), textInputLayout);
                }
            }
        };
        if (editText != null) {
            editText.setOnFocusChangeListener(editTextFocusChangeListener);
        }
    }


    /**
     * One watcher is created per field, but each reads all three fields rather than only the
     * edited text, so any edit checks the whole form again. Only afterTextChanged does any work.
     */
    public void setTextChangeListener(final EditText editText) {

        TextWatcher textChangeListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is on only when old, new and confirm all hold text; clearing any one
                // of them turns it off again.
                if (!TextUtils.isEmpty(mOldPassword.getText().toString()) && !TextUtils.isEmpty(mNewPassword.getText().toString()) && !TextUtils.isEmpty(mConfirmNewPassword.getText().toString()))
                    mChangePassword.setEnabled(true);
                else
                    mChangePassword.setEnabled(false);
            }
        };

        if (editText != null) {
            editText.addTextChangedListener(textChangeListener);
        }
    }


}
