/*
 * Second step of a voice-PIN setup or change: the user re-enters a four-character PIN, which is
 * compared with the PIN handed in at creation. On a match the PIN is sent to the server through
 * CommonAccountManager. A text watcher keeps the verify button in step with the entry, and the
 * OnPinEnteredListener callback fills the voicePin field. The button's click handler checks the
 * network, captures the PIN and calls attemptVerifyTask, which hands off to verifyTask. verifyTask
 * sends a create or an update request depending on isChangePin, and a successful reply reaches the
 * host activity through OnConfirmPinListener with status code 1 after a create or 2 after a
 * change.
 */
package com.lansalor.commonaccount.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.lansalor.commonaccount.Activity.VoiceVerificationPinActivity;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Model.VoicePIN.VerifyUserSecretResponse;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.pinentry.PinEntryEditText;
import com.lansalor.commonaccount.singleton.PreferenceManager;
import com.lansalor.commonaccount.util.CamRefreshUtilsKt;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;

public class ConfirmPinFragment extends CamBaseFragment implements com.lansalor.commonaccount.pinentry.PinEntryEditText.OnPinEnteredListener {

    /**
     * Bundle keys shared by newInstance and onCreate; the request itself takes its token from
     * AccessTokenUtilsKt when it is sent.
     */
    private static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    private static final String VOICE_PIN = "VOICE_PIN";
    private static final  String IS_CHANGE_PIN = "IS_CHANGE_PIN";

    private Button mActionVerifyPin;
    private OnConfirmPinListener mListener;
    private PinEntryEditText mPinView;

    /**
     * Becomes true once a mismatch paints the PIN lines in the warning colour, so the text watcher
     * restores the primary colour on later edits; nothing in this class sets it back to false.
     */
    private boolean pinLineColor = false;
    /**
     * The PIN as last entered, written by onPinEntered or by the click handler when exactly four
     * characters are present; it starts empty and keeps its old value when neither writer runs.
     */
    private String voicePin = "";
    private Activity mActivity;
    /**
     * The PIN chosen on the earlier screen, read from the arguments; verifyTask compares voicePin
     * to it with equals, so a null here sends every attempt to the mismatch branch.
     */
    private String mVoicePin;
    /**
     * Chooses both the action bar title and whether verifyTask calls updateUserSecretMFA or
     * createUserSecretMFA.
     */
    private boolean isChangePin = false;
    private PreferenceManager preferenceManager;


    /**
     * Packs the values into the arguments Bundle, so they survive the framework recreating the
     * fragment and are read back in onCreate.
     */
    public static ConfirmPinFragment newInstance(String strAccessToken,String voice_pin,boolean isChangePin) {
        final ConfirmPinFragment fragment = new ConfirmPinFragment();
        final Bundle args = new Bundle();
        args.putString(ACCESS_TOKEN,strAccessToken);
        args.putString(VOICE_PIN,voice_pin);
        args.putBoolean(IS_CHANGE_PIN,isChangePin);
        fragment.setArguments(args);
        return fragment;
    }
    private TextView pinViewError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mVoicePin stays null and isChangePin stays false, so the screen runs
        // as a setup that no entry can match.
        if (getArguments() != null) {
            mVoicePin = getArguments().getString(VOICE_PIN);
            isChangePin = getArguments().getBoolean(IS_CHANGE_PIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate layout for this fragment
        View view =  inflater.inflate(R.layout.cam_fragment_confirm_pin, container, false);
        // Kept for network checks, token lookups and the preference manager, including inside the
        // request callbacks.
        mActivity = getActivity();
        if(getActivity() != null) {
            // The host is cast to VoiceVerificationPinActivity without a type check, so any other
            // host makes this line throw a ClassCastException.
            if(!isChangePin) {
                ((VoiceVerificationPinActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_set_up_pin), true);
            }else{
                ((VoiceVerificationPinActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.cam_change_pin), true);
            }
        }
        mActionVerifyPin = view.findViewById(R.id.action_verify_pin);
        // Starts disabled; the text watcher enables it only when the entry is exactly four
        // characters with no spaces.
        mActionVerifyPin.setEnabled(false);

        mPinView = view.findViewById(R.id.verifyPinView);
        // Two alternative blocks are handed over: the first clears the PIN background, the second
        // applies the themed pin-entry drawable.
        CamRefreshUtilsKt.executeDistinctUXBlocks(
                () -> {
                    mPinView.setPinBackground(null);
                    return null;
                },
                () -> {
                    mPinView.setPinBackground(ResourcesCompat.getDrawable(
                            getContext().getResources(),
                            R.drawable.cam_background_pin_entry,
                            getContext().getTheme()));
                    return null;
                }
        );
        mPinView.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.bullets));
        mPinView.setOnPinEnteredListener(this);
        // Both hooks watch the same view: the pin listener copies a completed entry into voicePin,
        // and the watcher toggles the button and clears error styling.
        pinViewTextChangeListener(mPinView);

        pinViewError = view.findViewById(R.id.pinview_error);

        mPinView.requestFocus();
        if(getActivity() != null && mPinView != null) {
            Util.showKeyboard(getActivity());
        }

        mActionVerifyPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isNetworkAvailable(mActivity)) {
                    // Only a four-character entry is copied; otherwise voicePin keeps whatever
                    // onPinEntered or an earlier click stored.
                    if(mPinView != null && mPinView.getText()!= null && mPinView.getText().toString().length() == 4){
                        voicePin = mPinView.getText().toString();
                    }
                    // Disabled before the request starts, so a second tap cannot send a duplicate;
                    // every failure path turns it back on only if four characters remain.
                    mActionVerifyPin.setEnabled(false);
                    pinViewError.setVisibility(View.GONE);
                    attemptVerifyTask();
                } else {
                    if(getActivity() != null) {
                        showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                        // When offline, the button is re-enabled only for a four-character entry,
                        // and the soft keyboard is hidden.
                        if(mPinView!= null && mPinView.getText()!= null && mPinView.getText().toString().length()==4)
                            {
                            mActionVerifyPin.setEnabled(true);
                        }
                    }
                    if(getActivity() != null && getActivity().getCurrentFocus() != null){
                        Util.hideSoftKeyboard(getContext(), getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        });
        preferenceManager = PreferenceManager.getInstance(mActivity);
        return view;
    }

    private void attemptVerifyTask() {
        try {
            // Any exception while hiding the keyboard is printed and ignored, so verification
            // still goes ahead.
            if(getActivity() != null &&  getActivity().getCurrentFocus() != null){
                Util.hideSoftKeyboard(mActivity, getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Goes on when the text is exactly four characters, or when an activity is attached and
        // the text contains a space; for example "1 3" passes through the space test, while "123"
        // passes neither, so nothing happens.
        if((getActivity() != null && mPinView.getText() != null && mPinView.getText().toString().contains(" ") )|| mPinView.getText().toString().length()== 4) {
            verifyTask();
        }
    }

    private void verifyTask() {
        try {
            // Plain string equality: with mVoicePin "1234", an entry of "1234" sends a request,
            // while "1243" falls to the mismatch branch.
            if (voicePin.equals(mVoicePin)) {
                if (getActivity() != null) {
                    if (Util.isNetworkAvailable(mActivity)) {

                      // Both branches do the same thing apart from the call (update or create) and
                      // the status code handed to the host (2 or 1).
                      if(isChangePin){
                          Util.showProgressDialog(getActivity(), "", false);
                          mActionVerifyPin.setEnabled(false);
                          CommonAccountManager.getInstance().updateUserSecretMFA(AccessTokenUtilsKt.getAccessToken(mActivity), "VOICE_PIN", voicePin, new RestController.MethodsCallback<VerifyUserSecretResponse>() {
                              @Override
                              public void failure(Throwable throwable) {
                                  // Each callback first checks that an activity is still attached,
                                  // because the reply can arrive after the fragment has detached;
                                  // in that case nothing is shown and the button is left alone.
                                  if(getActivity() != null){
                                      Util.hideProgressDialog();
                                      showError(Util.NetworkErrorHandler(getActivity(),throwable));
                                      if(mPinView!= null && mPinView.getText()!= null &&  mPinView.getText().toString().length()==4){
                                          mActionVerifyPin.setEnabled(true);
                                      }
                                  }
                              }

                              @Override
                              public void success(VerifyUserSecretResponse verifyUserSecretResponse) {

                                  // A null response hides the progress dialog and shows an
                                  // error.
                                  if(verifyUserSecretResponse != null){
                                      // Util.handleResponseCodeParsing interprets the response and
                                      // reports back through exactly one of onFailure or
                                      // onSuccess, as used here.
                                      Util.handleResponseCodeParsing(getActivity(), verifyUserSecretResponse, new handleResponseParsingListener() {
                                          @Override
                                          public void onFailure(String s) {
                                              if(getActivity() != null) {
                                                  // An empty message shows no error and leaves the
                                                  // button disabled, but the progress dialog is still
                                                  // hidden.
                                                  if (!s.isEmpty()) {
                                                      showError(s);
                                                      if (mPinView != null && mPinView.getText() != null && mPinView.getText().toString().length() == 4) {
                                                          mActionVerifyPin.setEnabled(true);
                                                      }
                                                  }
                                                  Util.hideProgressDialog();
                                              }
                                          }

                                          @Override
                                          public void onSuccess() {
                                              Util.hideProgressDialog();
                                              // A successful change is reported with status code
                                              // 2; the voice-verification preference is set to 1
                                              // even when voicePin is empty and no report is made.
                                              if(!voicePin.equals("")){
                                                  onConfirmPinSuccess(true,2);
                                              }
                                              // preferenceManager is assigned at the end of
                                              // onCreateView, before any click can start a
                                              // request, so it is set by the time a reply arrives.
                                              preferenceManager.setVoiceVerificationPIN(1);
                                          }
                                      });
                                  } else if(getActivity() != null){
                                      Util.hideProgressDialog();
                                      showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                                      if(mPinView!= null && mPinView.getText()!= null &&  mPinView.getText().toString().length()==4){
                                          mActionVerifyPin.setEnabled(true);
                                      }
                                  }
                              }

                              @Override
                              public void error(String s) {
                                  if(getActivity() != null){
                                      // On an error reply the message string is ignored and the
                                      // generic error text is shown instead.
                                      showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                                      Util.hideProgressDialog();
                                      if(mPinView!= null && mPinView.getText()!= null &&  mPinView.getText().toString().length()==4){
                                          mActionVerifyPin.setEnabled(true);
                                      }
                                  }
                              }
                          });
                      }else {
                          Util.showProgressDialog(getActivity(), "", false);
                          mActionVerifyPin.setEnabled(false);

                          CommonAccountManager.getInstance().createUserSecretMFA(AccessTokenUtilsKt.getAccessToken(mActivity), "VOICE_PIN", voicePin, new RestController.MethodsCallback<VerifyUserSecretResponse>() {
                              @Override
                              public void failure(Throwable throwable) {
                                  if(getActivity() != null){
                                      Util.hideProgressDialog();
                                      showError(Util.NetworkErrorHandler(getActivity(),throwable));
                                      if(mPinView!= null && mPinView.getText()!= null &&  mPinView.getText().toString().length()==4){
                                          mActionVerifyPin.setEnabled(true);
                                      }
                                  }
                              }

                              @Override
                              public void success(VerifyUserSecretResponse verifyUserSecretResponse) {

                                  if(verifyUserSecretResponse != null){
                                      Util.handleResponseCodeParsing(getActivity(), verifyUserSecretResponse, new handleResponseParsingListener() {
                                          @Override
                                          public void onFailure(String s) {
                                              if(getActivity() != null) {
                                                  if (!s.isEmpty()) {
                                                      showError(s);
                                                      if (mPinView != null && mPinView.getText() != null && mPinView.getText().toString().length() == 4) {
                                                          mActionVerifyPin.setEnabled(true);
                                                      }
                                                  }
                                                  Util.hideProgressDialog();
                                              }
                                          }

                                          @Override
                                          public void onSuccess() {
                                              Util.hideProgressDialog();
                                              if(!voicePin.equals("")){
                                                  // A successful creation is reported with status code
                                                  // 1; otherwise this path mirrors the update path.
                                                  onConfirmPinSuccess(true,1);
                                              }
                                              preferenceManager.setVoiceVerificationPIN(1);
                                          }
                                      });
                                  } else if(getActivity() != null){
                                      Util.hideProgressDialog();
                                      showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                                      if(mPinView!= null && mPinView.getText()!= null &&  mPinView.getText().toString().length()==4){
                                          mActionVerifyPin.setEnabled(true);
                                      }
                                  }
                              }

                              @Override
                              public void error(String s) {
                                  if(getActivity() != null){
                                      showError(getActivity().getResources().getString(R.string.cam_anonymous_error));
                                      Util.hideProgressDialog();
                                      if(mPinView!= null && mPinView.getText()!= null &&  mPinView.getText().toString().length()==4){
                                          mActionVerifyPin.setEnabled(true);
                                      }
                                  }
                              }
                          });
                      }
                    } else {
                        if(getActivity() != null)
                         showError(getActivity().getResources().getString(R.string.cam_error_server_not_responding));
                    }
                }
            } else {
                // On a mismatch no request is sent: the error text is shown, the PIN lines turn to
                // the warning colour, and the flag tells the watcher to undo the colour on the
                // next edit.
                pinLineColor = true;
                pinViewError.setText(getActivity().getResources().getString(R.string.cam_voice_pin_doesnt_match));
                pinViewError.setVisibility(View.VISIBLE);
                mPinView.setPinLineColors(getActivity().getResources().getColorStateList(R.color.cam_warning_color));
                if(mPinView!= null && mPinView.getText()!= null &&  mPinView.getText().toString().length()==4){
                    mActionVerifyPin.setEnabled(true);
                }
            }
        }catch (Exception e){
            if(getActivity() != null) {
                Util.hideProgressDialog();
                showError(getActivity().getResources().getString(R.string.cam_common_error));
                if(mPinView!= null && mPinView.getText()!= null &&  mPinView.getText().toString().length()==4){
                    mActionVerifyPin.setEnabled(true);
                }
            }
        }
    }


    /**
     * Drops the result when no host is attached, which is the case after onDetach clears
     * mListener.
     */
    private void onConfirmPinSuccess(boolean isSuccess, int statusCode) {
        if (mListener != null) {
            mListener.onConfirmPin(isSuccess,statusCode);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnConfirmPinListener; any other host makes attaching
        // fail with a RuntimeException.
        if (context instanceof OnConfirmPinListener) {
            mListener = (OnConfirmPinListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a reply arriving after detach cannot reach a host that has gone.
        mListener = null;
    }

    @Override
    public void onPinEntered(CharSequence str) {
        // Stores whatever text PinEntryEditText passes when it reports the entry, overwriting any
        // earlier value of voicePin.
        getVoicePinByUser(str);
    }

    private void getVoicePinByUser(CharSequence strPin) {
        voicePin = strPin.toString();
    }
    private void pinViewTextChangeListener(EditText view) {

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides the mismatch or error label and, after a mismatch, brings the
                // line colour back to the primary colour.
                pinViewError.setVisibility(View.GONE);
                if (pinLineColor) {
                    mPinView.setPinLineColors(getActivity().getResources().getColorStateList(R.color.cam_arlo_primary_color));
                }

                // For example, "12" and "12 4" disable the button, while "1234" enables it.
                if (view.getText().toString().contains(" ") || view.getText().toString().length() < 4) {
                    mActionVerifyPin.setEnabled(false);
                } else {
                    // The exact-length recheck means text longer than four characters leaves the
                    // button in whatever state it already had.
                    if(mPinView!= null && mPinView.getText()!= null &&  mPinView.getText().toString().length()==4){
                        mActionVerifyPin.setEnabled(true);
                    }
                }
            }
        };
        if (view != null) {
            view.addTextChangedListener(textWatcher);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the fragment pauses, as long as some view in the
        // activity has focus.
        if(getActivity() != null && getActivity().getCurrentFocus() != null){
            Util.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Implemented by the host activity; this fragment always passes isSuccess as true, with
     * statusCode 1 after creating a PIN and 2 after changing one.
     */
    public interface OnConfirmPinListener {
        void onConfirmPin(Boolean isSuccess,int statusCode);
    }
}
