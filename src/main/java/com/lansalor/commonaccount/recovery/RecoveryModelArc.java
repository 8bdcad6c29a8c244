/*
 * Runs one account recovery attempt, started by the constructor. The constructor reads the user's
 * email, loadRecoveryPlan checks the network, getFactorsList fetches the account's MFA factors,
 * and factorsListSuccess finishes pairing when the account has exactly one factor that is not an
 * email factor. Every outcome reaches the caller only through the AccountRecoveryHandlerListener,
 * as accountRecoverySuccess or accountRecoveryFailed, along with a response and a mode. The
 * mfaResponse field is shared by these steps and starts as an empty MfaResponse. Once the factors
 * reply arrives it replaces that response, so which response a failure carries depends on how far
 * the flow got.
 */
package com.lansalor.commonaccount.recovery;

import android.app.Activity;

import com.lansalor.commonaccount.AccountRecoveryHandlerListener;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Controller.RestController;
import com.lansalor.commonaccount.Model.Mfa.Item;
import com.lansalor.commonaccount.Model.Mfa.MfaResponse;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.commonaccount.util.accesstoken.AccessTokenUtilsKt;

import java.util.List;

public class RecoveryModelArc {

    private Activity mActivity = null;
    private String TAG = RecoveryModelArc.class.getSimpleName();
    private String mUserEmail = "";
    private AccountRecoveryHandlerListener mAccountRecoveryHandlerListener = null;
    protected CommonAccountManager cam = CommonAccountManager.getInstance();
    /**
     * Passed back unchanged in every listener call except a failed pairing reply, which reports
     * the literal 3 instead.
     */
    private final int recoveryMode;
    private MfaResponse mfaResponse;


    /**
     * RecoveryModelArc constructor
     *
     * @param context         Reference of Activity
     * @param recoveryMode    Recovery mode reported back to the callback
     * @param recoveryHandler Recovery Success or Failed callback
     */
    public RecoveryModelArc(Activity context, int recoveryMode, AccountRecoveryHandlerListener recoveryHandler) {
        mActivity = context;
        mAccountRecoveryHandlerListener = recoveryHandler;
        this.recoveryMode = recoveryMode;
        mfaResponse = new MfaResponse();
        try {
            // If reading the user info throws, loadRecoveryPlan is skipped and failure is
            // reported.
            mUserEmail = cam.getUserInfo().getEmail();
            // Runs only after the email is read, because mUserEmail is sent with the pairing
            // request in factorsListSuccess.
            loadRecoveryPlan();
        } catch (Exception e) {
            e.printStackTrace();
            if (mAccountRecoveryHandlerListener != null)
                mAccountRecoveryHandlerListener.accountRecoveryFailed(mfaResponse, recoveryMode);
        }
    }


    //region 1.0 Start Recovery and Load Recovery Plan for the account
    private void loadRecoveryPlan() {
        // With no network, nothing is requested and the listener is told of the failure.
        if (Util.isNetworkAvailable(mActivity)) {
            if (cam.getEnableAPILogs())
                Util.showLog(TAG, "----Loading Recovery Plan-----");
            // Despite its name, this call only starts the factor-list request; nothing is stored
            // here.
            setEmailBackupForTheAccount();
        } else if (mAccountRecoveryHandlerListener != null) {
            mAccountRecoveryHandlerListener.accountRecoveryFailed(mfaResponse, recoveryMode);
        }
    }

    /*
     * Loads the factor list of the account to decide how recovery continues
     * */
    private void setEmailBackupForTheAccount() {
        try {
            // An exception thrown while issuing the request is printed here and does not reach the
            // listener.
            getFactorsList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 1.2 Factors list
     * This method will get the factor list
     */
    private void getFactorsList() {
        try {
            // The access token is read from the activity at call time; failure and error both
            // report accountRecoveryFailed with the field's current response and recoveryMode.
            cam.getFactorsMfaUsingOneCloud(AccessTokenUtilsKt.getAccessToken(mActivity), new RestController.MethodsCallback<MfaResponse>() {
                @Override
                public void failure(Throwable aError) {
                    if (cam.getEnableAPILogs())
                        Util.showError(TAG, "---getFactorsList API Calling failure----");
                    if (mAccountRecoveryHandlerListener != null)
                        mAccountRecoveryHandlerListener.accountRecoveryFailed(mfaResponse, recoveryMode);
                }

                @Override
                public void success(MfaResponse response) {
                    // Stored before it is checked, so later failure reports carry this server
                    // reply, or null if the reply itself was null.
                    mfaResponse = response;
                    // Only a meta code of exactly 200 continues; a missing meta or code, or a code
                    // such as 401, reports failure at once.
                    if (mfaResponse != null && mfaResponse.getMeta() != null && mfaResponse.getMeta().getCode() != null && (mfaResponse.getMeta().getCode()) == 200) {
                        // A 200 reply with no data, no item list or an empty list still fails,
                        // because there is no factor to pair.
                        if (response.getData() != null && response.getData().getItems() != null && response.getData().getItems().size() > 0) {
                            List<Item> items = response.getData().getItems();
                            factorsListSuccess(items, mfaResponse);
                        } else {
                            if (mAccountRecoveryHandlerListener != null)
                                mAccountRecoveryHandlerListener.accountRecoveryFailed(mfaResponse, recoveryMode);
                        }

                    } else {
                        if (mAccountRecoveryHandlerListener != null)
                            mAccountRecoveryHandlerListener.accountRecoveryFailed(mfaResponse, recoveryMode);
                    }
                }

                @Override
                public void error(String message) {
                    if (cam.getEnableAPILogs())
                        Util.showError(TAG, "---getFactorsList API Calling error----");
                    if (mAccountRecoveryHandlerListener != null)
                        mAccountRecoveryHandlerListener.accountRecoveryFailed(mfaResponse, recoveryMode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from getFactorsList only with a non-null, non-empty list. The mfaResponse parameter
     * shadows the field, so the failure callbacks below report the factors reply passed in.
     */
    private void factorsListSuccess(List<Item> itemList, MfaResponse mfaResponse) {
        if (itemList != null) {
            /**
             * if the only factor is not an email factor, finish pairing it directly, else recovery fails
             */
            if (itemList.size() == 1 && !itemList.get(0).getFactorType().equalsIgnoreCase("EMAIL")) {
                try {
                    // For example, one factor typed "email" is rejected because the test ignores
                    // case, and two factors of any types fail the size check; only a single
                    // non-email factor gets here.
                    String factorType = itemList.get(0).getFactorType();
                    itemList.get(0).getFactorNickName();
                    String factorId = itemList.get(0).getFactorId();

                    /**
                     * enable Factor and if success then call success of finish pairing
                     */
                    try {
                        // Sends the factor's type and id, the constructor's email and a literal 1.
                        // An exception while issuing this call is only printed, so the listener
                        // hears nothing in that case.
                        cam.finishPairingFactorPSEMfaUsingOneCloud(AccessTokenUtilsKt.getAccessToken(mActivity), 1,
                                factorType, factorId, mUserEmail, new RestController.MethodsCallback<MfaResponse>() {
                                    @Override
                                    public void failure(Throwable aError) {
                                        if(mAccountRecoveryHandlerListener != null)
                                            mAccountRecoveryHandlerListener.accountRecoveryFailed(mfaResponse, recoveryMode);
                                    }

                                    // The token save step runs on every reply, before the meta
                                    // code is checked, so it also runs for replies that are then
                                    // reported as failures.
                                    @Override
                                    public void success(MfaResponse fingerlessResponse) {
                                        // save the fully baked token to Preference Manager
                                        AccessTokenUtilsKt.saveFullyBakedAccessTokenFromMfaResponse(fingerlessResponse, mActivity);
                                        //update only if the response is success

                                        if (fingerlessResponse != null && fingerlessResponse.getMeta() != null && fingerlessResponse.getMeta().getCode() != null && Integer.parseInt(fingerlessResponse.getMeta().getCode().toString()) == 200) {
                                            // The code is turned into a string and parsed, so a
                                            // code of 200 reports success with the pairing reply
                                            // and the original recoveryMode.
                                            if (mAccountRecoveryHandlerListener != null)
                                                mAccountRecoveryHandlerListener.accountRecoverySuccess(fingerlessResponse, recoveryMode);
                                        } else {
                                            // A missing meta or code, or any code other than 200,
                                            // is reported with the pairing reply and mode 3
                                            // instead of recoveryMode.
                                            if (mAccountRecoveryHandlerListener != null)
                                                mAccountRecoveryHandlerListener.accountRecoveryFailed(fingerlessResponse, 3);
                                        }
                                    }

                                    @Override
                                    public void error(String aErrorDetails) {
                                        if(mAccountRecoveryHandlerListener != null)
                                            mAccountRecoveryHandlerListener.accountRecoveryFailed(mfaResponse, recoveryMode);
                                    }

                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                // no single non-email factor to enable, so recovery fails
                if(mAccountRecoveryHandlerListener != null)
                    mAccountRecoveryHandlerListener.accountRecoveryFailed(mfaResponse, recoveryMode);
        }

    }

    //endregion

}
