/*
 * Static helpers shared by the account screens. They sort MFA factor items into one sectioned
 * list, turn server error codes and network exceptions into localized messages using bundled JSON
 * assets and resource names, check and mask emails, passwords and phone numbers, and pick a UI
 * language from the device locale and a server-supplied list. They also show toasts, dialogs,
 * keyboards and a sliding message bar. The class holds static UI state: one progress dialog with a
 * 60-second timeout that calls two registered timeout listeners, plus single shared
 * session-expired, token-revoke and fingerprint dialogs, each dismissed before a new one takes its
 * place. Server replies go from handleResponseCodeParsing, which checks the meta code, to
 * handleResponseError, which maps the error code and may open dialogs, and then to the caller's
 * listener.
 */
package com.lansalor.commonaccount.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.Activity.RegistrationActivity;
import com.lansalor.commonaccount.Activity.UserAccountManager;
import com.lansalor.commonaccount.Activity.VoiceVerificationPinActivity;
import com.lansalor.commonaccount.AlertDialogClickEvents;
import com.lansalor.commonaccount.AlertDialogClickListener;
import com.lansalor.commonaccount.ApiTimeOutError;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Controller.ActivityStackManager;
import com.lansalor.commonaccount.Fragment.VerifyEmailFragment;
import com.lansalor.commonaccount.Model.Mfa.Item;
import com.lansalor.commonaccount.Model.Mfa.MfaResponse;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.Model.ProfilePicture.ProfilePictureResponse;
import com.lansalor.commonaccount.Model.VoicePIN.VerifyUserSecretResponse;
import com.lansalor.commonaccount.PingIdErrorTimeOut;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.handleResponseParsingListener;
import com.lansalor.commonaccount.singleton.MfaFactorsSingleton;
import com.lansalor.commonaccount.singleton.PreferenceManager;
import com.lansalor.logger.ArloLog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description - This class has common method.
 */
public class Util
{
    /**
     * The one progress dialog that showProgressDialog and hideProgressDialog share; each show
     * discards the old instance and builds a new one.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Carries the pending 60-second timeout of the progress dialog; show and hide both clear its
     * callbacks first, so only the latest timeout stays queued.
     */
    private static Handler progressBarHandler;
    /**
     * Single listener slot set by pingIdErrorTimeOutListener and called when the progress-dialog
     * timeout fires; a later registration replaces an earlier one, and null turns the call off.
     */
    private static PingIdErrorTimeOut pingIdErrorTimeOut;
    /**
     * Single listener slot set by apiTimeOutListener and called after pingIdErrorTimeOut when the
     * progress-dialog timeout fires.
     */
    private static ApiTimeOutError apiTimeOutError;
    /**
     * Shared token-revoke dialog; showAccessTokenRevokeDialog dismisses a showing instance before
     * it replaces it, so at most one of these is on screen from this class.
     */
    public static Dialog accessTokenRevokeDialog;
    /**
     * Shared session-expired dialog used by showSessionExpiredialog, replaced in the same
     * dismiss-then-recreate way.
     */
    private static Dialog dialog;
    public static Dialog sessionExpiredDialog;
    /**
     * Input filter that refuses a whole insertion when any character in it is a UTF-16 surrogate
     * (every character outside the Basic Multilingual Plane, which covers most emoji) or has the
     * OTHER_SYMBOL category.
     */
    public static InputFilter EMOJI_FILTER = new InputFilter()
    {
        // Only the inserted range source[start, end) is checked; text already in dest is never
        // examined, so content set before the filter was attached stays.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {

            for (int index = start; index < end; index++)
            {
                int type = Character.getType(source.charAt(index));

                // A single matching character is enough, so pasting a sentence that holds one
                // emoji inserts none of that sentence.
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL)
                {
                    // Under the InputFilter contract an empty string replaces the whole inserted
                    // range with nothing.
                    return "";
                }
            }
            // Returning null tells the framework to keep the source text unchanged.
            return null;
        }
    };

    /**
     * Shared fingerprint dialog; showFingerprintAlertDialog dismisses a showing instance before it
     * builds a new one and returns it.
     */
    private static AlertDialog fingerprintAlertDialog = null;
    private static HashMap<String, ArrayList<Item>> mData = null;

    /**
     * This method used to add different sections
     *
     * @param context
     * @param tempItems
     * @return
     */
    public static ArrayList<ArrayList<Item>> addSectionFactors(Context context, ArrayList<com.lansalor.commonaccount.Model.Mfa.Item> tempItems)
    {
        // Builds one flat list in the order email, SMS, push, each group led by a title entry, and
        // wraps it as the only element of the outer list. Empty input gives an outer list holding
        // one empty list. Title entries are built with Item(String, true), the form that section
        // headers take here.
        ArrayList<ArrayList<Item>> list = new ArrayList<ArrayList<Item>>();
        ArrayList<Item> innerList = new ArrayList<Item>();

        ArrayList<Item> emailList = new ArrayList<Item>();
        ArrayList<Item> smsList = new ArrayList<Item>();
        ArrayList<Item> pushList = new ArrayList<Item>();

        for (com.lansalor.commonaccount.Model.Mfa.Item item : tempItems)
        {
            item.setDisplayName(item.getDisplayName());
            item.setFactorNickName(item.getFactorNickName());

            // getFactorType() must not be null, because a switch on a null String throws
            // NullPointerException; items of any other type are dropped from the result.
            switch (item.getFactorType())
            {
                case "EMAIL":
                    emailList.add(item);
                    break;

                case "SMS":
                    smsList.add(item);
                    break;

                case "PUSH":
                    pushList.add(item);
                    break;

            }

        }

        // Title entries are read from string resources; the email title is upper-cased with the
        // default locale, so its casing follows device language rules.
        Item emailItem = new Item(context.getResources().getString(R.string.cam_prompt_email).toUpperCase(), true);
        Item pushItem = new Item(context.getResources().getString(R.string.cam_trusted_device_title), true);
        Item smsItem = new Item(context.getResources().getString(R.string.cam_sms_verification_title), true);

        // A title is added only when its group has at least one item. Email items pass through a
        // contains check, so items equal by Item.equals appear once. For example, two equal email
        // items give the title plus one entry.
        if (emailList.size() > 0)
        {
            innerList.add(emailItem);

            for (Item obj : emailList)
            {
                if (!innerList.contains(obj))
                {
                    innerList.add(obj);
                }
            }
        }

        // Every SMS item is appended in input order, duplicates included.
        if (smsList.size() > 0)
        {
            innerList.add(smsItem);

            for (Item obj : smsList)
            {
                innerList.add(obj);
            }

            for (Item obj : smsList)
            {
                if (!innerList.contains(obj))
                {
                    innerList.add(obj);
                }
            }
        }

        // Push items follow the SMS block, each appended in input order.
        if (pushList.size() > 0)
        {
            innerList.add(pushItem);

            for (Item obj : pushList)
            {
                innerList.add(obj);
            }

            for (Item obj : pushList)
            {
                if (!innerList.contains(obj))
                {
                    innerList.add(obj);
                }
            }
        }

        // The caller gets the sections nested in an outer list that always has exactly one
        // element.
        list.add(innerList);

        return list;
    }

    /**
     * This method used to add different sections
     *
     * @param context
     * @param tempItems
     * @return
     */
    public static ArrayList<ArrayList<Item>> addSection(Context context, ArrayList<com.lansalor.commonaccount.Model.Mfa.Item> tempItems)
    {

        // Same grouping as addSectionFactors, but the order is push, SMS, email, so trusted
        // devices come first. The same title entries, null rule and one-element outer list apply.
        ArrayList<ArrayList<Item>> list = new ArrayList<ArrayList<Item>>();
        ArrayList<Item> innerList = new ArrayList<Item>();

        ArrayList<Item> emailList = new ArrayList<Item>();
        ArrayList<Item> smsList = new ArrayList<Item>();
        ArrayList<Item> pushList = new ArrayList<Item>();

        for (com.lansalor.commonaccount.Model.Mfa.Item item : tempItems)
        {
            item.setDisplayName(item.getDisplayName());
            item.setFactorNickName(item.getFactorNickName());

            // A null factor type throws here; types other than EMAIL, SMS and PUSH are left out.
            switch (item.getFactorType())
            {
                case "EMAIL":
                    emailList.add(item);
                    break;

                case "SMS":
                    smsList.add(item);
                    break;

                case "PUSH":
                    pushList.add(item);
                    break;

            }

        }

        Item pushItem = new Item(context.getResources().getString(R.string.cam_trusted_device_title), true);
        Item smsItem = new Item(context.getResources().getString(R.string.cam_sms_verification_title), true);
        Item emailItem = new Item(context.getResources().getString(R.string.cam_prompt_email).toUpperCase(), true);

        // Push title plus every push item in input order, added only when there is at least one
        // push factor.
        if (pushList.size() > 0)
        {
            innerList.add(pushItem);

            for (Item obj : pushList)
            {
                innerList.add(obj);
            }

            for (Item obj : pushList)
            {
                if (!innerList.contains(obj))
                {
                    innerList.add(obj);
                }
            }
        }

        // SMS title plus every SMS item in input order.
        if (smsList.size() > 0)
        {
            innerList.add(smsItem);

            for (Item obj : smsList)
            {
                innerList.add(obj);
            }

            for (Item obj : smsList)
            {
                if (!innerList.contains(obj))
                {
                    innerList.add(obj);
                }
            }
        }


        // Email comes last and keeps the contains check, so equal email items show once under the
        // email title.
        if (emailList.size() > 0)
        {
            innerList.add(emailItem);

            for (Item obj : emailList)
            {
                if (!innerList.contains(obj))
                {
                    innerList.add(obj);
                }
            }
        }

        list.add(innerList);

        return list;
    }

    /**
     * Error string from Error code
     *
     * @param context
     * @param code
     * @return
     */
    public static String getLocalizedErrorString(Context context, String code)
    {

        // Two-step lookup. error_codes.json maps an error code to a string-resource name, which
        // getStringbyIdName then turns into localized text. The result is null on an asset read
        // failure and an empty string when the code, the name or the resource is missing; callers
        // test both.
        String json = "";
        String error = "";
        // With a null context the asset is never read, json stays empty and the method returns an
        // empty string, not null.
        if (context != null)
        {
            try
            {
                InputStream is = context.getAssets().open("error_codes.json");

                // The whole asset is read at once into a buffer sized by available(), then decoded
                // as UTF-8.
                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                json = new String(buffer, "UTF-8");


            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                // An unreadable asset yields null, which sets this case apart from "code not
                // found".
                return null;
            }

        }

        try
        {
            if (!json.isEmpty())
            {
                JSONObject obj = null;
                obj = new JSONObject(json);

                if (obj != null)
                {
                    // Codes absent from the JSON leave error empty, so callers fall back to a
                    // generic message.
                    if (obj.has(code))
                    {
                        error = obj.getString(code);
                        // The JSON value is a resource name, not display text; a name with no
                        // matching resource resolves to an empty string.
                        error = getStringbyIdName(context, error);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return error;
    }

    /**
     * Get Country name from country code.
     *
     * @param context
     * @param code
     * @return
     */
    public static String getCountryNamefromCode(Context context, String code)
    {
        // Looks up a country code in the bundled countries.json and returns the name stored for
        // it. It returns null when the asset cannot be read and an empty string when the code is
        // absent or the JSON does not parse. The context must not be null, as only IOException and
        // JSONException are caught.
        String json = null, name = "";

        try
        {
            InputStream is = context.getAssets().open("countries.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return null;
        }

        JSONObject obj = null;
        try
        {
            // The entire file is parsed on every call; nothing is cached between calls.
            obj = new JSONObject(json);


            if (obj != null)
            {
                if (obj.has(code))
                {
                    name = obj.getString(code);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Get string of specified resource name
     *
     * @param ctx
     * @param name
     * @return
     */
    private static String getStringbyIdName(Context ctx, String name)
    {
        // Resolves a string resource by its name in the app's package. getIdentifier returns 0 for
        // an unknown name, and getString(0) then throws Resources.NotFoundException, which the
        // catch turns into an empty string. So a name with no resource yields "", and callers must
        // treat "" as a lookup failure.
        String value = "";

        try
        {
            Resources res = ctx.getResources();
            value = res.getString(res.getIdentifier(name,
                    "string", ctx.getPackageName()));
        }
        catch (Exception ex)
        {
            value = "";
            ex.printStackTrace();
        }

        return value;
    }


    public static String getCurrentTimeStamp()
    {
        // Returns an empty string when no server time has been stored, which callers that parse
        // the result have to handle.
        String timestamp = "";

        if (CommonAccountManager.getInstance().getServerTime() != null && !CommonAccountManager.getInstance().getServerTime().isEmpty())
        {
            // Multiplying by 1000 and then converting milliseconds to seconds returns the parsed
            // value itself: for a stored "1000", 1000 * 1000 = 1000000 ms becomes 1000 s, returned
            // as "1000". The stored value must be a decimal integer, or Long.parseLong throws
            // NumberFormatException.
            timestamp = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(CommonAccountManager.getInstance().getServerTime()) * 1000) + "";
        }

        return timestamp;
    }

    public static boolean getMonthUpdatedTimeStamp(String caremail, OneCloudResponse getUserProfileSuccessfully)
    {
        // Decides whether enough time has passed since a stored timestamp, in seconds, for a
        // reminder. The threshold is the MFA reminder setting in days converted to seconds, or the
        // configured seconds value when that is 0, or 30 days when both are 0. The result is true
        // only when the elapsed time is strictly greater than the threshold.
        boolean isUpdateRequired = false;

        // Both values must be numeric seconds strings; an empty server time from
        // getCurrentTimeStamp makes the second parse throw NumberFormatException.
        long timeStamp = Long.parseLong(caremail);
        long mCurrentTimStamp = Long.parseLong(getCurrentTimeStamp());

        long timeStampDifference = mCurrentTimStamp - timeStamp;

        //1 month in seconds
        long _1_Month = 60 * 60 * 24 * 30;

        // 30 days = 60 * 60 * 24 * 30 = 2592000 seconds, used only when no timestamp has been
        // configured.
        long _currentTimestamp = 0;

        if (CommonAccountManager.getInstance().getTimeStampInSeconds() != 0)
        {
            _currentTimestamp = CommonAccountManager.getInstance().getTimeStampInSeconds();
        }
        else
        {
            _currentTimestamp = _1_Month;
        }

        long _mfaTimeStamp = 0;

        if (CommonAccountManager.getInstance().getMfaReminderTimeStamp() != 0)
        {
            // Days to seconds; the 24L keeps the product in long arithmetic. For example, a
            // reminder of 7 days gives 7 * 86400 = 604800 seconds.
            _mfaTimeStamp = CommonAccountManager.getInstance().getMfaReminderTimeStamp() * 24L * 60 * 60;
        }
        else
        {
            _mfaTimeStamp = _currentTimestamp;
        }


        // With a 604800-second threshold, an elapsed time of 700000 returns true and one of
        // exactly 604800 returns false.
        if (timeStampDifference > _mfaTimeStamp)
        {
            isUpdateRequired = true;
        }
        else
        {
            isUpdateRequired = false;
        }

        return isUpdateRequired;
    }

    /**
     * Show Toast message
     *
     * @param mActivity
     * @param message
     */
    public static void showToast(Context mActivity, String message)
    {
        // Short-length toast built from whatever context is passed, so it can be called with an
        // application context as well as an activity.
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show progress dialog
     *
     * @param mActivity
     * @param message
     */
    public static void showProgressDialog(final Activity mActivity, final String message, final boolean isCancelable)
    {
        // Shows the single shared progress dialog with the cam_progress layout and arms a
        // 60-second timeout. When it fires, the timeout hides the dialog and calls the registered
        // ping-id and API timeout listeners, in that order. Nothing happens for a null or
        // finishing activity, and any exception is only printed.
        try
        {
            if ((mActivity != null) && (!mActivity.isFinishing()))
            {
                // Any earlier dialog and its pending timeout are cleared first, so two progress
                // dialogs never stack from this class.
                hideProgressDialog();
                mProgressDialog = null;


                if (mActivity != null && !mActivity.isFinishing())
                {
                    if (mProgressDialog == null && mActivity != null)
                    {
                        // runOnUiThread runs the Runnable at once only on the UI thread; from any
                        // other thread it is queued, mProgressDialog is still null at the check
                        // below, and this call shows nothing. Callers therefore need to be on the
                        // UI thread.
                        mActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                mProgressDialog = new ProgressDialog(mActivity);
                                mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                mProgressDialog.setIndeterminate(true);
                                mProgressDialog.setCancelable(isCancelable);
                            }
                        });
                    }


                    if (mProgressDialog != null && !mProgressDialog.isShowing())
                    {

                        // setContentView follows show(), because the dialog builds its default
                        // content when first shown and would replace a layout set before that.
                        mProgressDialog.show();
                        mProgressDialog.setContentView(R.layout.cam_progress);

                        // Clears the callbacks of the previous handler so an old timeout cannot
                        // hide this new dialog early.
                        if (progressBarHandler != null)
                        {
                            progressBarHandler.removeCallbacksAndMessages(null);
                        }

                        // The Handler binds to the looper of the calling thread, which is why the
                        // timeout runs on the UI thread when this is called from there.
                        progressBarHandler = new Handler();

                        progressBarHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Hiding runs before the listeners, so they see the dialog already
                                // gone; each listener is called only if registered.
                                hideProgressDialog();
                                if (pingIdErrorTimeOut != null)
                                {
                                    pingIdErrorTimeOut.pingIdErrorTimeOut();
                                }

                                if (apiTimeOutError != null)
                                {
                                    apiTimeOutError.apiTimeOutError();
                                }

                            }
                        }, 60000L);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public static boolean isPhoneNumberValid(String phoneNumber)
    {
        // Accepts 6 to 14 ASCII digits and nothing else: "123456" passes, "12345" fails, and
        // "+123456" fails because of the plus sign. A null argument throws NullPointerException.
        if (phoneNumber.matches("^[0-9]{6,14}$"))
        {

            return true;
        }
        else
        {
            return false;

        }
    }

    public static boolean validatePhoneNumber(String phoneNo, String countryCode)
    {

        // Uses libphonenumber: parse reads phoneNo for the given region code (such as "US") and
        // isValidNumber checks the result against that library's numbering metadata. A number the
        // parser rejects returns false.
        PhoneNumberUtil pnu = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumberProto = null;
        boolean isValid = false;

        try
        {
            phoneNumberProto = pnu.parse(phoneNo, countryCode);

            isValid = pnu.isValidNumber(phoneNumberProto);

        }
        catch (NumberParseException e)
        {
        }

        // Any number that cannot be parsed leaves isValid false, so callers never receive the
        // exception.
        return isValid;

    }

    /**
     * Hide progress dialog
     */
    public static void hideProgressDialog()
    {
        // Safe to call when nothing is showing. The reference is cleared only after a successful
        // dismiss, while the timeout callbacks are removed in every case.
        if (mProgressDialog != null)
        {
            if (mProgressDialog.isShowing())
            {
                try
                {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }

        if (progressBarHandler != null)
        {
            progressBarHandler.removeCallbacksAndMessages(null);
        }
    }

    public static void hideSoftKeyboard(Context ctx, IBinder ib, int from)
    {
        try
        {
            // Hides the soft keyboard for the given window token; the from argument plays no part.
            // A null context does nothing, and other errors are printed, not thrown.
            if (ctx != null)
            {
                InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(ctx.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(ib,
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    public static void hideEmojiFromKeyboard(TextView editText)
    {
        // Switches the field to plain text with the visible-password variation, so text stays
        // readable while the field is marked as a visible password. Any input type set on the
        // field before is replaced.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

    }

    /**
     * Check Internet connection
     *
     * @param _activity
     * @return
     */
    public static boolean isNetworkAvailable(Activity _activity)
    {
        // Returns true when any network reported by getAllNetworkInfo whose type name is WIFI or
        // MOBILE (case-insensitive) is connected. Networks of other types, such as ethernet, never
        // count.
        boolean isInternetAvailable = false;

        ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean wifiAvailable = false;
        boolean mobileAvailable = false;

        for (NetworkInfo ni : netInfo)
        {
            // Each entry is checked against both type names, so the loop keeps going after one
            // match and the end result is an OR over all entries.
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
            {
                if (ni.isConnected())
                {
                    wifiAvailable = true;
                }
            }

            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
            {
                if (ni.isConnected())
                {
                    mobileAvailable = true;
                }
            }
        }

        if (wifiAvailable || mobileAvailable)
        {
            isInternetAvailable = true;
        }

        return isInternetAvailable;
    }

    /**
     * Check who is valid email or not.
     *
     * @param email
     * @return
     */
    public static boolean isEmailValid(String email)
    {
        // Whole-string match for an email address. The leading lookahead rejects inputs of 191
        // characters or more, so at most 190 are allowed. The local part is one or more runs of
        // letters, digits and _’^&/+- joined by single dots, so "a.b" passes and "a..b" fails. The
        // domain is either the bracket/dot alternative or dot-separated labels ending in a label
        // of at least two letters, with an optional trailing dot.
        Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
                "(?!.{191})" +
                        "(?:[a-zA-Z0-9_\u2019^&/+-])+" +
                        "(?:\\.(?:[a-zA-Z0-9_\u2019^&/+-])+)*" +
                        "@" +
                        "(?:" +
                        "(?:\\[?\\.){3}(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\\\]?)" + "|" +
                        "(?:[a-zA-Z0-9-]+\\.)+" +
                        "(?:[a-zA-Z])" +
                        "{2,}" +
                        "\\.?" +
                        ")$"
        );

        // The pattern is compiled again on every call.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }


    /**
     * verifying password
     *
     * @param password
     * @return
     */
    public static boolean isPasswordValid(String password)
    {
        // The password must be 8 to 128 characters long, use only letters, digits and !@#$%^&*(),
        // and hold at least one digit, one lowercase and one uppercase letter. "Abcdefg1" passes;
        // "abcdefg1" fails for lack of an uppercase letter; "Abcdef1" fails, being 7 characters
        // long; a space anywhere makes it fail.
        Pattern pattern = Pattern.compile("(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[a-zA-Z0-9!@#$%^&*()]{8,128}");
        return pattern.matcher(password).matches();
    }
    
    /**
     * verifying password
     *
     * @param password
     * @return
     */
    public static boolean isOldPasswordValid(String password)
    {
        // Same rules as isPasswordValid but with a minimum of 6 characters, so "Abcde1" passes
        // here and fails there.
        Pattern pattern = Pattern.compile("(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[a-zA-Z0-9!@#$%^&*()]{6,128}");
        return pattern.matcher(password).matches();
    }

    /**
     * Error handlers for network failure response.
     *
     * @param mContext
     * @param throwable
     */
    public static String NetworkErrorHandler(Context mContext, Throwable throwable)
    {

        // Maps a network failure to a localized message. Order matters: UnknownHostException,
        // SocketTimeoutException and SSLHandshakeException are all IOException subclasses, so they
        // are tested before the general IOException branch, which would otherwise catch them with
        // the anonymous-error text. Any throwable matching no branch, such as a RuntimeException,
        // gets the timeout message. The context must not be null.
        String responseData;
        if (throwable instanceof UnknownHostException)
        {
            responseData = mContext.getResources().getString(R.string.cam_error_server_not_responding);
        }
        else if (throwable instanceof SocketTimeoutException)
        {
            responseData = mContext.getResources().getString(R.string.cam_timeout_error_msg);
        }
        else if (throwable instanceof SSLHandshakeException)
        {
            responseData = mContext.getResources().getString(R.string.cam_common_error);
        }
        else if (throwable instanceof IOException)
        {
            responseData = mContext.getResources().getString(R.string.cam_anonymous_error);
        }
        else if (throwable instanceof ConnectException)
        {
            responseData = mContext.getResources().getString(R.string.cam_error_server_not_responding);
        }
        else if (throwable instanceof CommonAccountManager.UnknownJsonParseException)
        {
            responseData = mContext.getResources().getString(R.string.cam_common_error);
        }
        else
        {
            responseData = mContext.getResources().getString(R.string.cam_timeout_error_msg);
        }

        return responseData;
    }


    /**
     * Show alert dialog
     *
     * @param mActivity
     * @param message
     * @param mAlertDialogClickListener
     */
    public static void showSessionExpiredialog(Context mActivity, String message, final AlertDialogClickListener mAlertDialogClickListener)
    {
        try
        {
            // A showing session-expired dialog is dismissed first, so a repeated expiry replaces
            // the old dialog and does not stack a second one.
            if (dialog != null && dialog.isShowing())
            {
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Nothing is built for a null context. Showing a Dialog needs an activity window; when
            // that window token is no longer valid, the BadTokenException from show() is caught
            // below.
            if (mActivity != null)
            {
                dialog = new Dialog(mActivity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.cam_text_button_dialog, null, false);

                // The dialog cannot be dismissed by back or outside taps; the close button is its
                // only exit.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setContentView(layout);

                // The transparent window background lets the rounded layout of
                // cam_text_button_dialog show without the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // The inflated layout must contain msgText and actionClose; a missing view makes
                // the lookups return null, and the exception is caught by the outer handler.
                TextView msgText = (TextView) dialog.findViewById(R.id.msgText);
                msgText.setText(message);

                Button btnClose = (Button) dialog.findViewById(R.id.actionClose);
                btnClose.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }

                        // A caller's listener takes priority; only without one does the SDK
                        // receive onSessionExpire(false), and with neither the button only closes
                        // the dialog.
                        if (mAlertDialogClickListener != null)
                        {
                            mAlertDialogClickListener.onClickOfAlertDialogPositive();
                        }
                        else if (CommonAccountManager.getInstance().getCamSdkEvents() != null)
                        {
                            CommonAccountManager.getInstance().getCamSdkEvents().onSessionExpire(false);
                        }

                    }
                });

                if (mActivity != null)
                {
                    try
                    {
                        // The shared reference could already point to a showing instance, which is
                        // why it is checked before show().
                        if (dialog != null && !dialog.isShowing())
                        {
                            dialog.show();
                        }
                    }
                    catch (WindowManager.BadTokenException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Show alert dialog
     *
     * @param mActivity
     * @param message
     * @param mAlertDialogClickListener
     */
    public static void showAccessTokenRevokeDialog(Context mActivity, String message, final AlertDialogClickListener mAlertDialogClickListener)
    {
        try
        {
            // Same replace-then-show pattern as the session dialog, using the public
            // accessTokenRevokeDialog field so other code can reach the current instance.
            if (accessTokenRevokeDialog != null && accessTokenRevokeDialog.isShowing())
            {
                try
                {
                    accessTokenRevokeDialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (mActivity != null)
            {
                // A null context skips building; the dialog can only be closed with its button,
                // since it cannot be cancelled.
                accessTokenRevokeDialog = new Dialog(mActivity);
                accessTokenRevokeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.cam_text_button_dialog, null, false);

                accessTokenRevokeDialog.setCanceledOnTouchOutside(false);
                accessTokenRevokeDialog.setCancelable(false);
                accessTokenRevokeDialog.setContentView(layout);

                accessTokenRevokeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView msgText = (TextView) accessTokenRevokeDialog.findViewById(R.id.msgText);
                msgText.setText(message);
                Button btnClose = (Button) accessTokenRevokeDialog.findViewById(R.id.actionClose);
                btnClose.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The dialog is dismissed before either follow-up runs, so the listener or
                        // the cleanup sees it already closed.
                        accessTokenRevokeDialog.dismiss();

                        if (mAlertDialogClickListener != null)
                        {
                            mAlertDialogClickListener.onClickOfAlertDialogPositive();
                        }
                        else
                        {
                            // Without a listener the default path runs: it updates and then
                            // deletes all stored preferences, clears the cached MFA factors, and
                            // reports onChangePasswordSuccess to the SDK if events are registered.
                            PreferenceManager.getInstance(mActivity).setSoftLogout(false);
                            PreferenceManager.getInstance(mActivity).setPasswordChanged(true);
                            PreferenceManager.getInstance(mActivity).deleteAllPreferences();
                            MfaFactorsSingleton.getInstance().clearFactorsData();

                            if (CommonAccountManager.getInstance().getCamSdkEvents() != null)
                            {
                                CommonAccountManager.getInstance().getCamSdkEvents().onChangePasswordSuccess();
                            }
                        }
                    }
                });

                if (mActivity != null)
                {
                    try
                    {
                        if (!accessTokenRevokeDialog.isShowing())
                        {
                            accessTokenRevokeDialog.show();
                        }
                    }
                    catch (WindowManager.BadTokenException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Handle parse response error
     *
     * @param obj
     * @param activity
     */
    public static String handleResponseError(Object obj, Activity activity)
    {
        // Turns the error in a response's meta into a message for the user. The path is chosen by
        // response type, then by error code, and some codes open dialogs. Codes 9328, 9025/9022
        // and 9310 show a dialog and, in most branches, return an empty string so the caller
        // displays nothing more. Other codes are mapped to specific strings or looked up in
        // error_codes.json. The activity must not be null, because most branches read its
        // resources.
        String errorMsg = "";

        if (obj instanceof OneCloudResponse)
        {
            OneCloudResponse mResponse = (OneCloudResponse) obj;
            // Without meta or an error value this falls to the generic common-error message.
            if (mResponse != null && mResponse.getMeta() != null && mResponse.getMeta().getError() != null)
            {
                errorMsg = mResponse.getMeta().getError().toString();

                // 9328 shows the token-revoke dialog; for this response type its button calls
                // logout() on the account manager, not the default preference cleanup.
                if (errorMsg.equalsIgnoreCase("9328"))
                {

                    showAccessTokenRevokeDialog(activity, activity.getResources().getString(R.string.cam_relogin_required), new AlertDialogClickListener()
                    {
                        @Override
                        public void onClickOfAlertDialogPositive()
                        {
                            CommonAccountManager.getInstance().logout();
                        }
                    });

                    return "";
                }
                else if (errorMsg.equalsIgnoreCase("9001"))
                {
                    // For 9001 only the first validation item is checked, and only when its
                    // property path and message are both present.
                    if (mResponse.getMeta().getValidationErrors() != null && mResponse.getMeta().getValidationErrors().getItems() != null
                            && mResponse.getMeta().getValidationErrors().getItems().size() > 0
                            && mResponse.getMeta().getValidationErrors().getItems().get(0).getPropertyPath() != null
                            && mResponse.getMeta().getValidationErrors().getItems().get(0).getMessage() != null)
                    {
                        // The server message must match exactly, ignoring case; any other wording
                        // skips these three mappings and ends at the generic lookup of "9001"
                        // further down.
                        if (mResponse.getMeta().getValidationErrors().getItems().get(0).getPropertyPath().equalsIgnoreCase("email")
                                && mResponse.getMeta().getValidationErrors().getItems().get(0).getMessage().equalsIgnoreCase("Email must be between 6-190 symbols in public email format"))
                        {
                            return activity.getString(R.string.cam_error_invalid_email);
                        }
                        else if (mResponse.getMeta().getValidationErrors().getItems().get(0).getPropertyPath().equalsIgnoreCase("firstName")
                                && mResponse.getMeta().getValidationErrors().getItems().get(0).getMessage().equalsIgnoreCase("firstName must be between 1-64 symbols"))
                        {
                            return activity.getString(R.string.cam_first_name_length);
                        }
                        else if (mResponse.getMeta().getValidationErrors().getItems().get(0).getPropertyPath().equalsIgnoreCase("lastName")
                                && mResponse.getMeta().getValidationErrors().getItems().get(0).getMessage().equalsIgnoreCase("lastName must be between 1-64 symbols"))
                        {
                            return activity.getString(R.string.cam_last_name_length);
                        }
                    }
                }
                else if (errorMsg.equalsIgnoreCase("9337"))
                {
                    return activity.getString(R.string.cam_error_change_email);
                }
                else if (errorMsg.equalsIgnoreCase("9335"))
                {
                    return activity.getString(R.string.cam_invalid_password);
                }
                else if (errorMsg.equalsIgnoreCase("9025") || errorMsg.equalsIgnoreCase("9022"))
                {

                    // 9025 and 9022 show the session-expired dialog with the default click
                    // behaviour, since no listener is passed.
                    showSessionExpiredialog(activity, activity.getResources().getString(R.string.cam_Access_token_is_expired), null);

                    // On login or registration screens, the raw code is returned only while
                    // VerifyEmailFragment is in fragment_container, so that fragment can react to
                    // it; every other case returns an empty string. For example, 9025 on a login
                    // screen showing another fragment returns "".
                    if (activity instanceof LoginActivity)
                    {
                        Fragment f = ((LoginActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                        if (f instanceof VerifyEmailFragment)
                        {
                            return errorMsg;
                        }
                        else
                        {
                            return "";
                        }

                    }
                    else if (activity instanceof RegistrationActivity)
                    {
                        Fragment f = ((RegistrationActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                        if (f instanceof VerifyEmailFragment)
                        {
                            return errorMsg;
                        }
                        else
                        {
                            return "";
                        }
                    }
                    else
                    {
                        return "";
                    }
                }
                else if (errorMsg.equalsIgnoreCase("9310"))
                {
                    // 9310 shows an alert that finishes the activity on OK; it is skipped for a
                    // finishing activity, and the method returns "" either way.
                    if (activity != null && !activity.isFinishing())
                    {
                        Util.showSimpleAlertDialog(activity, activity.getResources().getString(R.string.cam_app_not_available_error_title), activity.getResources().getString(R.string.cam_app_not_available_msg), new AlertDialogClickListener()
                        {
                            @Override
                            public void onClickOfAlertDialogPositive()
                            {
                                if (activity != null && !activity.isFinishing())
                                {
                                    activity.finish();
                                }
                            }
                        });
                    }
                    return "";
                }
                else if (activity instanceof LoginActivity)
                {
                    // On the login screen, 9015/9016 map to the invalid-credentials text and 9017
                    // to the locked text. Other codes are looked up in error_codes.json, with the
                    // common error as the last fallback.
                    if (errorMsg.equalsIgnoreCase("9015") || errorMsg.equalsIgnoreCase("9016"))
                    {
                        errorMsg = Util.getStringbyIdName(activity, "cam_alert_invalid_credentials");
                    }
                    else if (errorMsg.equalsIgnoreCase("9017"))
                    {
                        errorMsg = Util.getStringbyIdName(activity, "cam_creds_locked");
                    }
                    else if (Util.getLocalizedErrorString(activity, errorMsg) != null && !Util.getLocalizedErrorString(activity, errorMsg).isEmpty())
                    {
                        errorMsg = Util.getLocalizedErrorString(activity, errorMsg);
                    }
                    else
                    {
                        errorMsg = activity.getResources().getString(R.string.cam_common_error);
                    }

                    // Returned directly, so the empty-string fallback at the end of the method
                    // does not apply to this branch.
                    return errorMsg;
                }
                else if (activity instanceof VoiceVerificationPinActivity)
                {
                    // The voice PIN screen maps the same credential codes; any other code falls
                    // through to the shared lookup below.
                    if (errorMsg.equalsIgnoreCase("9015") || errorMsg.equalsIgnoreCase("9016"))
                    {
                        return Util.getStringbyIdName(activity, "cam_alert_invalid_credentials");
                    }
                    else if (errorMsg.equalsIgnoreCase("9017"))
                    {
                        return Util.getStringbyIdName(activity, "cam_creds_locked");
                    }
                }

                // Shared fallback for every OneCloud code not returned above: the localized text
                // from error_codes.json if present, otherwise the generic error. For example, an
                // unmapped 9001 gets whatever error_codes.json lists for "9001".
                if (Util.getLocalizedErrorString(activity, errorMsg) != null && !Util.getLocalizedErrorString(activity, errorMsg).isEmpty())
                {
                    errorMsg = Util.getLocalizedErrorString(activity, errorMsg);
                }
                else
                {
                    errorMsg = activity.getResources().getString(R.string.cam_common_error);
                }
            }
            else
            {
                errorMsg = activity.getResources().getString(R.string.cam_common_error);
            }

        }
        else if (obj instanceof ProfilePictureResponse)
        {
            // Profile picture replies handle only the revoke and session codes specially; there,
            // the revoke dialog uses the default cleanup path because no listener is passed.
            ProfilePictureResponse mResponse = (ProfilePictureResponse) obj;
            if (mResponse != null && mResponse.getMeta() != null && mResponse.getMeta().getError() != null)
            {
                errorMsg = mResponse.getMeta().getError().toString();
                if (errorMsg.equalsIgnoreCase("9328"))
                {

                    showAccessTokenRevokeDialog(activity, activity.getResources().getString(R.string.cam_relogin_required), null);

                    return "";
                }
                else if (errorMsg.equalsIgnoreCase("9025") || errorMsg.equalsIgnoreCase("9022"))
                {

                    showSessionExpiredialog(activity, activity.getResources().getString(R.string.cam_Access_token_is_expired), null);
                    return "";
                }

                if (Util.getLocalizedErrorString(activity, errorMsg) != null && !Util.getLocalizedErrorString(activity, errorMsg).isEmpty())
                {
                    errorMsg = Util.getLocalizedErrorString(activity, errorMsg);
                }
                else
                {
                    errorMsg = activity.getResources().getString(R.string.cam_common_error);
                }
            }
            else
            {
                errorMsg = activity.getResources().getString(R.string.cam_common_error);
            }

        }
        else if (obj instanceof MfaResponse)
        {
            // MFA replies add their own mappings: 9262 becomes the invalid-number text, 9326 a
            // fixed English sentence that is not localized, and 9327 the generic error. Everything
            // else goes through the error_codes.json lookup.
            MfaResponse mResponse = (MfaResponse) obj;

            if (mResponse != null && mResponse.getMeta() != null && mResponse.getMeta().getError() != null)
            {
                errorMsg = mResponse.getMeta().getError().toString();

                if (errorMsg.equalsIgnoreCase("9328"))
                {
                    showAccessTokenRevokeDialog(activity, activity.getResources().getString(R.string.cam_relogin_required), null);

                    return "";
                }
                else if (errorMsg.equalsIgnoreCase("9025") || errorMsg.equalsIgnoreCase("9022"))
                {

                    showSessionExpiredialog(activity, activity.getResources().getString(R.string.cam_Access_token_is_expired), null);

                    return "";
                }
                else if (errorMsg.equalsIgnoreCase("9262"))
                {
                    errorMsg = activity.getResources().getString(R.string.cam_num_is_invalid);
                }

                else if (errorMsg.equalsIgnoreCase("9326"))
                {
                    errorMsg = "Factor don't exist";
                }

                else if (errorMsg.equalsIgnoreCase("9327"))
                {
                    errorMsg = activity.getResources().getString(R.string.cam_common_error);
                }
                else if (Util.getLocalizedErrorString(activity, errorMsg) != null && !Util.getLocalizedErrorString(activity, errorMsg).isEmpty())
                {
                    errorMsg = Util.getLocalizedErrorString(activity, errorMsg);
                }
                else
                {
                    errorMsg = activity.getResources().getString(R.string.cam_common_error);
                }

            }
            else
            {
                errorMsg = activity.getResources().getString(R.string.cam_common_error);
            }

        }

        else if (obj instanceof VerifyUserSecretResponse)
        {
            // Voice PIN verification replies use the same revoke and session handling as profile
            // picture replies, then the error_codes.json lookup.
            VerifyUserSecretResponse mResponse = (VerifyUserSecretResponse) obj;

            if (mResponse != null && mResponse.getMeta() != null && mResponse.getMeta().getError() != null)
            {
                errorMsg = mResponse.getMeta().getError().toString();

                if (errorMsg.equalsIgnoreCase("9328"))
                {
                    showAccessTokenRevokeDialog(activity, activity.getResources().getString(R.string.cam_relogin_required), null);

                    return "";
                }
                else if (errorMsg.equalsIgnoreCase("9025") || errorMsg.equalsIgnoreCase("9022"))
                {

                    showSessionExpiredialog(activity, activity.getResources().getString(R.string.cam_Access_token_is_expired), null);

                    return "";
                }

                if (Util.getLocalizedErrorString(activity, errorMsg) != null && !Util.getLocalizedErrorString(activity, errorMsg).isEmpty())
                {
                    errorMsg = Util.getLocalizedErrorString(activity, errorMsg);
                }
                else
                {
                    errorMsg = activity.getResources().getString(R.string.cam_common_error);
                }

            }
            else
            {
                errorMsg = activity.getResources().getString(R.string.cam_common_error);
            }

        }

        // A response of any other type, or a lookup that ended empty, leaves errorMsg empty and
        // gets the generic error here; the early returns of "" above never reach this line.
        if (errorMsg.isEmpty())
        {
            errorMsg = activity.getResources().getString(R.string.cam_common_error);
        }

        return errorMsg;
    }

    /**
     * Cam validation Error Code Parsing
     *
     * @param mActivity
     * @param response
     * @param mHandleResponse
     */
    public static void handleResponseCodeParsing(final Activity mActivity, OneCloudResponse response, final handleResponseParsingListener mHandleResponse)
    {
        // Sends a OneCloud reply to the listener. The success code calls onSuccess, and codes 500,
        // 400, 401, 403 and 404 call onFailure with the message from handleResponseError. Any
        // other code calls onFailure with an empty string, and a missing response, meta or code
        // gets the generic error. The listener must not be null.
        String errormsg = "";

        if (response != null && response.getMeta() != null && response.getMeta().getCode() != null)
        {
            if (response.getMeta().getCode().equals(Constants.SUCCESS_CODE))
            {
                mHandleResponse.onSuccess();
            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_500))
            {
                // handleResponseError may already have shown a dialog and returned "", so
                // onFailure can be called with an empty message that the caller should not
                // display.
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);

            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_400))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);

            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_401))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);

            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_403))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);
            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_404))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);
            }
            else
            {
                // Unlisted codes send an empty message, not the generic error, so the caller
                // decides what to show.
                mHandleResponse.onFailure(errormsg);
            }
        }

        else
        {
            // Only this branch reads resources, and it needs a non-null activity.
            mHandleResponse.onFailure(mActivity.getResources().getString(R.string.cam_common_error));
        }
    }

    /**
     * Mfa Error Code Parsing
     *
     * @param mActivity
     * @param response
     * @param mHandleResponse
     */
    public static void handleResponseCodeParsing(final Activity mActivity, MfaResponse response, final handleResponseParsingListener mHandleResponse)
    {
        // Same dispatch as the OneCloud overload, applied to MFA replies, so handleResponseError
        // uses its MFA-specific mappings.
        String errormsg = "";

        if (response != null && response.getMeta() != null && response.getMeta().getCode() != null)
        {
            if (response.getMeta().getCode().equals(Constants.SUCCESS_CODE))
            {
                mHandleResponse.onSuccess();
            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_500))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);

            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_400))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);

            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_401))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);

            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_403))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);
            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_404))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);
            }
            else
            {
                mHandleResponse.onFailure(errormsg);
            }
        }

        else
        {
            mHandleResponse.onFailure(mActivity.getResources().getString(R.string.cam_common_error));
        }
    }

    /**
     * ProfilePicture Error Code Parsing
     *
     * @param mActivity
     * @param response
     * @param mHandleResponse
     */
    public static void handleResponseCodeParsing(final Activity mActivity, ProfilePictureResponse response, final handleResponseParsingListener mHandleResponse)
    {
        // Same dispatch for profile picture replies; error text comes from the
        // ProfilePictureResponse branch of handleResponseError.
        String errormsg = "";

        if (response != null && response.getMeta() != null && response.getMeta().getCode() != null)
        {
            if (response.getMeta().getCode().equals(Constants.SUCCESS_CODE))
            {
                mHandleResponse.onSuccess();
            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_500))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);

            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_400))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);

            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_401))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);

            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_403))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);
            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_404))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);
            }
            else
            {
                mHandleResponse.onFailure(errormsg);
            }
        }

        else
        {
            mHandleResponse.onFailure(mActivity.getResources().getString(R.string.cam_common_error));
        }
    }

    /**
     * Hiding Email Id
     *
     * @param emailId
     * @return
     */
    public static String getEmailHide(String emailId)
    {
        // Masks the part before the "@", keeping its first and last characters and turning each
        // one between into "*". A local part of 1 or 2 characters, or input without "@", is
        // returned unchanged. For example, the local part "abcd" becomes "a**d" and the domain is
        // appended as is.
        String beforeDotEmail = null, afterDotEmail = null, updateEmail = emailId;

        if (emailId.contains("@"))
        {
            // split drops trailing empty strings, and only the first two pieces are used, so any
            // text after a second "@" is left out of the result.
            String email[] = emailId.split("@");

            beforeDotEmail = email[0];
            afterDotEmail = "@" + email[1];

            if (beforeDotEmail != null && beforeDotEmail.length() != 0)
            {
                try
                {
                    int length = beforeDotEmail.length();

                    String[] maskedChars = new String[length];

                    // Local parts of 3 or more characters are masked; for length 3, "abc" becomes
                    // "a*c".
                    if (length != 1 && length != 2)
                    {
                        for (int j = 0; j < length; j++)
                        {
                            if (j == 0)
                            {
                                maskedChars[j] = String.valueOf(beforeDotEmail.charAt(j));

                            }
                            else if (j == length - 1)
                            {
                                maskedChars[j] = String.valueOf(beforeDotEmail.charAt(j));
                            }

                            else
                            {
                                maskedChars[j] = "*";
                            }

                        }

                        StringBuilder builder = new StringBuilder();
                        for (String s : maskedChars)
                        {
                            builder.append(s);
                        }

                        updateEmail = builder.toString() + afterDotEmail;
                    }
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return updateEmail;
    }

    /**
     * Hiding Mobile Number
     *
     * @param mobileNo
     * @return
     */
    public static String getMobileNumberHide(String mobileNo)
    {
        int k;

        // Keeps the last four characters and replaces each earlier one with "*". For example,
        // "5551234567" (10 characters) becomes "******4567". Null, empty and strings of four or
        // fewer characters are returned unchanged.
        String updateNum = mobileNo;


        try
        {
            if (mobileNo != null && mobileNo.length() != 0)
            {
                //Get last four digits of mobile number and hide remaining digits
                int length = mobileNo.length();

                if (length <= 4)
                {
                    return mobileNo;
                }

                // k is the number of masked characters, always at least 1 here because length is
                // over 4.
                k = length - 4;

                String afterdot = mobileNo.substring(k);


                String[] maskedChars = new String[k];

                for (int j = 0; j < k; j++)
                {
                    maskedChars[j] = "*";

                }

                StringBuilder builder = new StringBuilder();
                for (String s : maskedChars)
                {
                    builder.append(s);
                }

                updateNum = builder.toString() + afterdot;
            }

        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
        }

        return updateNum;

    }

    public static String getMobileNumberShow(String mobileNo)
    {
        // Returns its argument as given; a null input stays null.
        try
        {
            if (mobileNo != null)
            {
                mobileNo.length();
            }
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
        }
        return mobileNo;
    }

    /**
     * When user click  space button and type then error disappear.
     *
     * @param mEditText
     * @param mInputLayout
     */
    public static void setFilters(final EditText mEditText, final TextInputLayout mInputLayout)
    {
        // The watcher clears the field when its text starts with a space and clears any error
        // shown on the layout after each edit.
        TextWatcher mTextwatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (mEditText != null)
                {
                    String text = mEditText.getText().toString();

                    // Leading-space input clears the whole field, not just the space. The
                    // setText("") call runs this watcher again, and that second pass sees empty
                    // text and stops.
                    if (text.startsWith(" "))
                    {
                        mEditText.setText("");
                    }
                }

                // Any edit removes the error and its reserved space, so a shown validation message
                // disappears as soon as the user types.
                if (mInputLayout != null)
                {
                    mInputLayout.setError(null);
                    mInputLayout.setErrorEnabled(false);
                }
            }
        };

        if (mEditText != null)
        {
            mEditText.addTextChangedListener(mTextwatcher);
        }
    }

    /**
     * Clears the password field when its text starts with a space.
     *
     * @param mEditText
     * @param mInputLayout
     */
    public static void setPasswordFilters(final EditText mEditText, final TextInputLayout mInputLayout)
    {
        // Same leading-space rule as setFilters, but the layout error is left in place, so
        // password errors stay visible while the user types.
        TextWatcher mTextwatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (mEditText != null)
                {
                    String text = mEditText.getText().toString();

                    if (text.startsWith(" "))
                    {
                        mEditText.setText("");
                    }
                }


            }
        };

        if (mEditText != null)
        {
            mEditText.addTextChangedListener(mTextwatcher);
        }
    }

    /**
     * Focus listener
     *
     * @param mEditText
     * @param mInputLayout
     * @param mContext
     */
    public static void setFocusListener(final EditText mEditText, final TextInputLayout mInputLayout, final Context mContext)
    {
        // On gaining focus, the error is removed and setInputTextLayoutColor resets the padding.
        // Losing focus changes nothing. mInputLayout and mContext must not be null, as the
        // listener uses both without checks.
        View.OnFocusChangeListener fOCH = new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean focus)
            {
                if (focus)
                {
                    mInputLayout.setError(null);
                    mInputLayout.setErrorEnabled(false);
                    // The hint colour is not the error colour tested in setInputTextLayoutColor,
                    // so this resets the layout padding to zero.
                    setInputTextLayoutColor(mContext.getResources().getColor(R.color.cam_arlo_hint_color), mInputLayout);
                }
            }
        };
        if (mEditText != null)
        {
            mEditText.setOnFocusChangeListener(fOCH);
        }
    }

    public static void addActivityIntoStack(AppCompatActivity mActivity)
    {
        // Thin wrappers over ActivityStackManager so screens add and remove themselves through
        // this class.
        ActivityStackManager.getInstance().addIntoStack(mActivity);
    }

    public static void removeThisActivity(AppCompatActivity mActivity)
    {
        ActivityStackManager.getInstance().removeActivity(mActivity);
    }

    public static void removeKeepLogin()
    {
        ActivityStackManager.getInstance().removeAllAndKeepLogin();
    }

    public static void removeAllActivity()
    {
        ActivityStackManager.getInstance().removeAllActivities();

    }

    public static void showLog(String tag, String message)
    {
        // Debug and error logging go through ArloLog with the caller's tag.
        ArloLog.d(tag, message);
    }

    public static void showError(String tag, String message)
    {
        ArloLog.e(tag, message);
    }

    /**
     * This function returns the localization language, preferring the given language over the device language.
     */
    public static String getLocalizationLanguage(String ets2Lang)
    {
        // Returns "en" unless a supported code matches. A match on ets2Lang (case-insensitive)
        // wins and stops the loop, while a match on the device language is remembered but can
        // still be overwritten.
        String local = "en";
        try
        {
            String deviceLanguage = Locale.getDefault().getLanguage();
            String[] supportedLanguages = {"de", "en", "es", "fr", "it", "ja", "nl", "sv", "zh-cn", "zh-tw", "lt", "lv", "pt"};
            // Example: ets2Lang "fr" on a "de" device gives "de" at index 0 and then "fr" at index
            // 3, which breaks, so the result is "fr". An unknown ets2Lang on a "ja" device gives
            // "ja". A null ets2Lang matches nothing, because equalsIgnoreCase(null) is false.
            for (int i = 0; i < supportedLanguages.length; i++)
            {
                if (supportedLanguages[i].equalsIgnoreCase(ets2Lang))
                {
                    local = supportedLanguages[i];
                    break;
                }
                else if (supportedLanguages[i].equalsIgnoreCase(deviceLanguage))
                {
                    local = supportedLanguages[i];
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return local;
    }

    public static String getDeviceLanguageForWebView()
    {

        // Codes the web view can show. "zh" is listed, but the mapping below turns every Chinese
        // locale into "zh-tw" or "zh-cn" first.
        ArrayList<String> list = new ArrayList<>(Arrays.asList("de", "en", "es", "fr", "it", "ja", "nl", "sv", "zh-cn", "zh-tw", "lt", "lv", "pt", "zh"));

        String displayLanguage = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();


        Locale locale = new Locale(displayLanguage, country);

        // zh_TW becomes "zh-tw"; zh_CN and any other Chinese region, for example zh_HK, become
        // "zh-cn".
        if (locale.equals(Locale.TRADITIONAL_CHINESE))
        {
            displayLanguage = "zh-tw";
        }
        else if (locale.equals(Locale.SIMPLIFIED_CHINESE) || displayLanguage.equalsIgnoreCase("zh"))
        {
            displayLanguage = "zh-cn";
        }


        // A code missing from the local list always gives "en", whatever the server list holds.
        if (list.contains(displayLanguage))
        {


            // With a non-empty server list, the code is returned only if that list contains it,
            // otherwise "en". With a null or empty list the device code is used as is. For
            // example, "es" on a device whose server list lacks "es" gives "en".
            if (CommonAccountManager.getInstance().getLisOfSupportedLanguage() != null && CommonAccountManager.getInstance().getLisOfSupportedLanguage().size() > 0)
            {
                if (CommonAccountManager.getInstance().getLisOfSupportedLanguage().contains(displayLanguage))
                {

                    return displayLanguage;

                }
                else
                {

                    return "en";
                }

            }
            else if (CommonAccountManager.getInstance().getLisOfSupportedLanguage() != null && CommonAccountManager.getInstance().getLisOfSupportedLanguage().size() > 0)
            {
                return "en";
            }
            else
            {

                return displayLanguage;
            }

        }
        else
        {
            return "en";
        }

    }

    public static String getDeviceLanguage()
    {

        // Same rules as getDeviceLanguageForWebView, except that Chinese regions other than TW and
        // CN stay "zh" and do not become "zh-cn".
        ArrayList<String> list = new ArrayList<>(Arrays.asList("en", "de", "es", "fr", "it", "ja", "zh-cn", "zh-tw", "lt", "nl", "sv", "lv", "pt", "zh"));

        String displayLanguage = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();


        Locale locale = new Locale(displayLanguage, country);

        // Only zh_TW and zh_CN are mapped; for example, zh_HK keeps "zh", which the list accepts.
        if (locale.equals(Locale.TRADITIONAL_CHINESE))
        {
            displayLanguage = "zh-tw";
        }
        else if (locale.equals(Locale.SIMPLIFIED_CHINESE))
        {
            displayLanguage = "zh-cn";
        }
        else if (displayLanguage.equalsIgnoreCase("zh"))
        {
            displayLanguage = "zh";
        }


        if (list.contains(displayLanguage))
        {


            if (CommonAccountManager.getInstance().getLisOfSupportedLanguage() != null && CommonAccountManager.getInstance().getLisOfSupportedLanguage().size() > 0)
            {
                if (CommonAccountManager.getInstance().getLisOfSupportedLanguage().contains(displayLanguage))
                {
                    return displayLanguage;
                }
                else
                {
                    return "en";
                }

            }
            else if (CommonAccountManager.getInstance().getLisOfSupportedLanguage() != null && CommonAccountManager.getInstance().getLisOfSupportedLanguage().size() > 0)
            {

                return "en";
            }
            else
            {

                return displayLanguage;
            }

        }
        else
        {
            return "en";
        }

    }

    public static boolean isLanguageMatching(String ets2Lang)
    {

        // Returns true only when ets2Lang is one of the listed codes (exact, case-sensitive) and
        // equals the mapped device language ignoring case. The server-supported list does not
        // change the outcome, since every branch applies the same comparison.
        boolean isMatching = false;

        ArrayList<String> list = new ArrayList<>(Arrays.asList("en", "de", "es", "fr", "it", "ja", "lt", "zh-cn", "zh-tw", "nl", "sv", "lv", "pt", "zh"));

        String displayLanguage = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        Locale locale = new Locale(displayLanguage, country);

        if (locale.equals(Locale.TRADITIONAL_CHINESE))
        {
            displayLanguage = "zh-tw";
        }
        else if (locale.equals(Locale.SIMPLIFIED_CHINESE))
        {
            displayLanguage = "zh-cn";
        }
        else if (displayLanguage.equalsIgnoreCase("zh"))
        {
            displayLanguage = "zh";
        }


        // list.contains is case-sensitive and rejects null, so "ZH-TW" or a null ets2Lang gives
        // false even on a Traditional Chinese device.
        if (list.contains(ets2Lang))
        {


            if (CommonAccountManager.getInstance().getLisOfSupportedLanguage() != null && CommonAccountManager.getInstance().getLisOfSupportedLanguage().size() > 0)
            {
                if (CommonAccountManager.getInstance().getLisOfSupportedLanguage().contains(ets2Lang))
                {
                    if (ets2Lang.equalsIgnoreCase(displayLanguage))
                    {
                        isMatching = true;
                    }
                    else
                    {
                        isMatching = false;
                    }
                }
                else
                {
                    if (ets2Lang.equalsIgnoreCase(displayLanguage))
                    {
                        isMatching = true;
                    }
                    else
                    {
                        isMatching = false;
                    }
                }

            }
            else
            {
                if (ets2Lang.equalsIgnoreCase(displayLanguage))
                {
                    isMatching = true;
                }
                else
                {
                    isMatching = false;
                }
            }
        }
        else
        {
            isMatching = false;
        }
        return isMatching;
    }

    public static void showSimpleAlertDialog(final Activity mContext, String title, String msg, final AlertDialogClickListener mClickHandler)
    {

        // Shows at once with a single OK button; the activity must be alive, because there is no
        // isFinishing check here. Tapping OK runs the handler if one is given, and the dialog
        // closes either way.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder
                .setTitle(title)
                .setMessage(msg)

                .setPositiveButton(mContext.getResources().getString(R.string.cam_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        if (mClickHandler != null)
                        {
                            mClickHandler.onClickOfAlertDialogPositive();
                        }
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
        // AlertDialog.getButton returns null until the dialog has been shown, so styling the
        // button has to come after show().
        Util.setDialogButtonTextColor(alertDialog.getButton(AlertDialog.BUTTON_POSITIVE), mContext);
    }

    public static void showAlertDialog(final Activity mContext, String title, String msg, Boolean cancelable, Boolean bool2, final AlertDialogClickEvents mClickHandler)
    {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        // The message is wrapped in bold tags and parsed as HTML, so any markup in msg is
        // interpreted, and characters such as "<" in plain text can change or hide parts of it.
        alertDialogBuilder
                .setMessage(Html.fromHtml("<b>" + msg + "</b>"))
                .setCancelable(cancelable);


        // With no handler the dialog has no buttons and can be closed only by cancelling, when
        // cancelable allows it.
        if (mClickHandler != null)
        {
            alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.cam_yes), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (mClickHandler != null)
                    {
                        mClickHandler.onClickOfAlertDialogPositive();
                    }
                }
            })
                    .setNegativeButton(mContext.getResources().getString(R.string.cam_no), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (mClickHandler != null)
                            {
                                mClickHandler.onClickOfAlertDialogNegative();
                            }
                        }
                    });
        }

        AlertDialog alertDialog = alertDialogBuilder.create();

        // The dialog is shown only for a live, non-finishing activity; a finishing one gets a
        // created but never shown dialog.
        if ((mContext != null) && (!mContext.isFinishing()) && (!alertDialog.isShowing()))
        {
            alertDialog.show();
        }

        // Buttons exist only after show() and only when a handler was given, which is why each one
        // is checked for null before styling.
        if ((mContext != null) && (!mContext.isFinishing()))
        {

            final Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null)
            {
                Util.setDialogButtonTextColor(negativeButton, mContext);
            }
            final Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveButton != null)
            {
                Util.setDialogButtonTextColor(positiveButton, mContext);
            }
        }

    }

    // Disable paste and cut of edittext fields.
    public static void disableCopyPaste(EditText pinUserCodeEditText)
    {
        // Returning false from onCreateActionMode stops the text-selection action mode, so the
        // cut, copy and paste menu never opens for this field.
        pinUserCodeEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {

            }
        });
        // Turning off long-click and text selection as well blocks the usual gestures that start a
        // selection.
        pinUserCodeEditText.setLongClickable(false);
        pinUserCodeEditText.setTextIsSelectable(false);
    }

    public static void scrollToView(final ScrollView scrollViewParent, final View view)
    {
        // Get deepChild Offset
        Point childOffset = new Point();
        // Offsets are summed from the view up through its ancestors until the scroll view is
        // reached, giving the view's position inside the scroll content.
        Util.getDeepChildOffset(scrollViewParent, view.getParent(), view, childOffset);
        // Scroll to desire View
        scrollViewParent.smoothScrollTo(0, childOffset.y);
    }

    private static void getDeepChildOffset(final ViewGroup mParent, final ViewParent parent, final View child, final Point accumulatedOffset)
    {
        // Every ancestor up to the scroll view is cast to ViewGroup, so the view must sit inside
        // scrollViewParent; otherwise the walk reaches a non-ViewGroup parent and throws. Example:
        // a view at top 40 inside a layout at top 100 inside the scroll view gives 40 + 100 = 140.
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parentGroup.equals(mParent))
        {
            return;
        }
        Util.getDeepChildOffset(mParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    public static AlertDialog showFingerprintAlertDialog(final Activity mContext, String title, String msg, Boolean cancelable, Boolean bool2, final AlertDialogClickEvents mClickHandler)
    {

        // Dismissing a showing fingerprint dialog first keeps at most one on screen from this
        // class.
        if (fingerprintAlertDialog != null && fingerprintAlertDialog.isShowing())
        {
            try
            {
                fingerprintAlertDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder
                .setTitle(Html.fromHtml("<b>" + title + "</b>"));

        SpannableString fpMsg = new SpannableString(msg);

        // The message colour is read from the theme attribute cam_text_color_message and spans the
        // whole text; msg must not be null.
        fpMsg.setSpan(new ForegroundColorSpan(AttrUtil.getColorFromAttr(mContext, R.attr.cam_text_color_message)), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        alertDialogBuilder.setMessage(fpMsg).setCancelable(cancelable);


        // With a handler the dialog gets Settings (positive) and Cancel (negative) buttons;
        // without one it has none and can close only by cancelling, if allowed.
        if (mClickHandler != null)
        {
            alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.cam_settings), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (mClickHandler != null)
                    {
                        mClickHandler.onClickOfAlertDialogPositive();
                    }
                }
            })
                    .setNegativeButton(mContext.getResources().getString(R.string.cam_cancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (mClickHandler != null)
                            {
                                mClickHandler.onClickOfAlertDialogNegative();
                            }
                        }
                    });
        }

        // The new dialog is stored before showing, so the next call can dismiss it.
        fingerprintAlertDialog = alertDialogBuilder.create();

        if ((mContext != null) && (!mContext.isFinishing()) && (!fingerprintAlertDialog.isShowing()))
        {
            fingerprintAlertDialog.show();
        }

        if ((mContext != null) && (!mContext.isFinishing()) && (fingerprintAlertDialog != null))
        {

                final Button negativeButton = fingerprintAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null)
                {
                    Util.setDialogButtonTextColor(negativeButton, mContext);
                }


                final Button positiveButton = fingerprintAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null)
                {
                    Util.setDialogButtonTextColor(positiveButton, mContext);
                }

        }

        // The dialog is returned so the caller can dismiss or inspect it; it is returned even when
        // the activity was finishing and nothing was shown.
        return fingerprintAlertDialog;
    }

    public static void pingIdErrorTimeOutListener(PingIdErrorTimeOut _pingIdErrorTimeOut)
    {
        // Registers the listener that the progress-dialog timeout calls; passing null stops those
        // calls.
        pingIdErrorTimeOut = _pingIdErrorTimeOut;
    }

    public static void handleResponseCodeParsing(final Activity mActivity, VerifyUserSecretResponse response, final handleResponseParsingListener mHandleResponse)
    {
        // Same dispatch as the other overloads, for voice PIN verification replies.
        String errormsg = "";

        if (response != null && response.getMeta() != null && response.getMeta().getCode() != null)
        {
            if (response.getMeta().getCode().equals(Constants.SUCCESS_CODE))
            {
                mHandleResponse.onSuccess();
            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_500))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);

            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_400))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);

            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_401))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);

            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_403))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);
            }
            else if (response.getMeta().getCode().equals(Constants.ERROR_CODE_404))
            {
                errormsg = handleResponseError(response, mActivity);
                mHandleResponse.onFailure(errormsg);
            }
            else
            {
                mHandleResponse.onFailure(errormsg);
            }
        }

        else
        {
            mHandleResponse.onFailure(mActivity.getResources().getString(R.string.cam_common_error));
        }

    }

    public static void showAlertDialogBox(final Activity mContext, String title, String msg, Boolean cancelable, String positiveTitle, String negativeTitle, final AlertDialogClickEvents mClickHandler)
    {

        // Like showAlertDialog, but with caller-supplied button titles, a theme-coloured message
        // and fonts applied after showing: regular for the message, medium for the buttons and
        // title.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        alertDialogBuilder
                .setTitle(title);

        SpannableString dialogMsg = new SpannableString(msg);

        // The colour span covers all of msg, which must not be null.
        dialogMsg.setSpan(new ForegroundColorSpan(AttrUtil.getColorFromAttr(mContext, R.attr.cam_text_color_message)), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        alertDialogBuilder.setMessage(dialogMsg).setCancelable(cancelable);


        if (mClickHandler != null)
        {
            alertDialogBuilder.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (mClickHandler != null)
                    {
                        mClickHandler.onClickOfAlertDialogPositive();
                    }
                }
            })
                    .setNegativeButton(negativeTitle, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (mClickHandler != null)
                            {
                                mClickHandler.onClickOfAlertDialogNegative();
                            }
                        }
                    });
        }


        AlertDialog alertDialog = alertDialogBuilder.create();

        if ((mContext != null) && (!mContext.isFinishing()) && (!alertDialog.isShowing()))
        {
            alertDialog.show();
        }

        if ((mContext != null) && (!mContext.isFinishing()) && (alertDialog != null && alertDialog.getWindow() != null))
        {

            // android.R.id.button1 is the positive button and button2 the negative one; the fonts
            // are set on the shown window, which is why this runs after show().
            TextView textView = alertDialog.getWindow().findViewById(android.R.id.message);
            Button btnPositive = alertDialog.getWindow().findViewById(android.R.id.button1);
            Button btnNegative = alertDialog.getWindow().findViewById(android.R.id.button2);

            Typeface tfRegular = ResourcesCompat.getFont(mContext, R.font.roboto_regular);
            Typeface tfMedium = ResourcesCompat.getFont(mContext, R.font.roboto_medium);

            textView.setTypeface(tfRegular);
            btnPositive.setTypeface(tfMedium);
            btnNegative.setTypeface(tfMedium);

        }

        if ((mContext != null) && (!mContext.isFinishing()))
        {

            // The title view's id is looked up by name because alertTitle is not in the public
            // android.R.id; getIdentifier returns 0 when it is absent, and the check skips the
            // font change.
            int alertTitle = mContext.getResources().getIdentifier("alertTitle", "id", "android");
            if (alertTitle > 0)
            {

                if (alertDialog != null)
                {

                    TextView titleTextView = (TextView) alertDialog.findViewById(alertTitle);

                    if (titleTextView != null)
                    {
                        Typeface tfMedium = ResourcesCompat.getFont(mContext, R.font.roboto_medium);

                        titleTextView.setTypeface(tfMedium);
                    }
                }
            }


            if (alertDialog != null)
            {

                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                if (negativeButton != null)
                {
                    Util.setDialogButtonTextColor(negativeButton, mContext);
                }
                Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton != null)
                {
                    Util.setDialogButtonTextColor(positiveButton, mContext);
                }
            }
        }

    }

    public static void setInputTextLayoutColor(int color, TextInputLayout mInputLayout)
    {
        if (mInputLayout != null)
        {
            try
            {
                // Only the padding depends on the colour: 10 px top and bottom for #f04947, zero
                // for any other colour. The colour itself is not applied anywhere here.
                if (color == Color.parseColor("#f04947"))
                {
                    mInputLayout.setPadding(0, 10, 0, 10);
                }
                else
                {
                    mInputLayout.setPadding(0, 0, 0, 0);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public static void setEdittextBackground_4_0(EditText editText, boolean isError)
    {
        // Calling Blocks to change drawable
        CamRefreshUtilsKt.executeDistinctUXBlocks(
                () -> null,
                () -> {
                    // The first block passed above does nothing, so the background changes only
                    // when executeDistinctUXBlocks runs this second block.
                    if (isError)
                    {
                        editText.setBackgroundResource(R.drawable.cam_ux4_edittext_error_background);

                    }
                    else
                    {
                        editText.setBackgroundResource(R.drawable.cam_ux4_edittext_background);

                    }
                    return null;
                });
    }

    public static void voiceVerificationSnackBar(Activity activity, final LinearLayout layout, TextView textView, String message)
    {
        // Shows the message bar only for a live activity, non-null views and a non-empty message;
        // otherwise nothing happens.
        if ((activity != null) && (!activity.isFinishing()) && (layout != null) && (textView != null) && (message != null && !message.isEmpty()))
        {
            layout.setVisibility(View.VISIBLE);
            textView.setText(message);
            // create the move up animation.
            AnimationSet s = new AnimationSet(true);
            // First step: slide in from 300 px below over 500 ms.
            TranslateAnimation move = new TranslateAnimation(Animation.ABSOLUTE,
                    0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 300f, Animation.ABSOLUTE, 0f);
            move.setDuration(500);
            s.addAnimation(move);

            // determine how long the animation should be visible. Add the duration
            // of the animation itself.
            long visibilityMs = 2000L;
            // Second step: hold in place for 2000 ms, starting at 500 ms, right after the
            // slide-in.
            move = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
            move.setDuration(visibilityMs);

            // make sure the snack bar is visible during the duration, and
            // move after it is no longer visible.
            move.setStartOffset(500);
            s.addAnimation(move);
            // Third step: slide back down 300 px over 500 ms starting at 2500 ms, so the whole set
            // runs for 3000 ms.
            move = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 300);
            move.setDuration(500);
            move.setStartOffset(500 + visibilityMs);

            // add the animation and start it.
            s.addAnimation(move);
            layout.startAnimation(s);

            // The layout is set INVISIBLE on the next animation frame; the parent still draws a
            // child that has an animation attached, so the slide plays out and the bar stays
            // hidden when the set ends.
            textView.postOnAnimation(new Runnable()
            {
                @Override
                public void run()
                {
                    layout.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public static void saveUserDetails(String userInfo)
    {
        try
        {
            // Null or empty text is not stored; exceptions from storing are printed, not thrown.
            if ((userInfo != null) && !userInfo.isEmpty())
            {
                UserAccountManager.getInstance().storeUserInfo(userInfo);
            }
        }
        catch (Exception ex)
        {

            ex.printStackTrace();
        }

    }

    public static void apiTimeOutListener(ApiTimeOutError _apiTimeOutError)
    {
        // Registers the API timeout listener that the progress-dialog timeout calls after the
        // ping-id one; null stops those calls.
        apiTimeOutError = _apiTimeOutError;
    }

    public static boolean hasPushNotificationSupportOnDevice(Context mContext)
    {
        // Push support is whatever hasFCMEnabled reports for this context.
        return GoogleServicesUtilsKt.hasFCMEnabled(mContext);
    }

    public static String replaceBetween(String str, String leftSide, String rightSide, String replacement)
    {
        // Keeps both delimiters and replaces only the text between them.
        return replaceBetween(str, leftSide, rightSide, false, false, replacement);
    }

    public static String replaceBetween(String str, String leftSide, String rightSide, boolean includeLeft, boolean includeRight, String replacement)
    {
        // The delimiters are quoted, so they match literally, but .* is greedy and does not cross
        // line breaks. The match therefore runs from the first leftSide to the last rightSide on
        // the same line: "a[x]b[y]c" with "[", "]" and "Z" gives "a[Z]c". The replacement is not
        // quoted, so "$" or "\" in it are read as group references or escapes. The include flags
        // drop the delimiter: includeLeft=true gives "aZ]c".
        return str.replaceAll("(" + Pattern.quote(leftSide) + ").*(" + Pattern.quote(rightSide) + ")",
                (includeLeft ? "" : "$1") + replacement + (includeRight ? "" : "$2"));
    }

    public static ArrayList<Item> removeHeaderFactors(ArrayList<Item> tempItem)
    {
        // Works on a copy, so the caller's list is never changed.
        ArrayList<Item> items = new ArrayList<>(tempItem);

        for (int i = 0; i < items.size(); i++)
        {
            Item item = items.get(i);
            if (item.isSectionHeader())
            {
                items.remove(i);
            }
        }
        return items;
    }

    public static ArrayList<ArrayList<Item>> addFactorsWithoutHeaders(Context context, ArrayList<com.lansalor.commonaccount.Model.Mfa.Item> tempItems)
    {
        // Same grouping as addSection in push, SMS, email order, but with no title entries and
        // with every item appended, duplicates included. The result is again an outer list with
        // one inner list, and a null factor type throws in the switch.
        ArrayList<ArrayList<Item>> list = new ArrayList<ArrayList<Item>>();
        ArrayList<Item> innerList = new ArrayList<Item>();
        ArrayList<Item> smsList = new ArrayList<Item>();
        ArrayList<Item> pushList = new ArrayList<Item>();
        ArrayList<Item> emailList = new ArrayList<Item>();

        for (com.lansalor.commonaccount.Model.Mfa.Item item : tempItems)
        {
            item.setDisplayName(item.getDisplayName());
            item.setFactorNickName(item.getFactorNickName());

            switch (item.getFactorType())
            {
                case "SMS":
                    smsList.add(item);
                    break;

                case "PUSH":
                    pushList.add(item);
                    break;

                case "EMAIL":
                    emailList.add(item);
                    break;

            }

        }

        if (pushList.size() > 0)
        {
            for (Item obj : pushList)
            {
                innerList.add(obj);
            }

            for (Item obj : pushList)
            {
                if (!innerList.contains(obj))
                {
                    innerList.add(obj);
                }
            }
        }

        if (smsList.size() > 0)
        {
            for (Item obj : smsList)
            {
                innerList.add(obj);
            }

            for (Item obj : smsList)
            {
                if (!innerList.contains(obj))
                {
                    innerList.add(obj);
                }
            }
        }

        if (emailList.size() > 0)
        {
            for (Item obj : emailList)
            {
                innerList.add(obj);
            }

            for (Item obj : emailList)
            {
                if (!innerList.contains(obj))
                {
                    innerList.add(obj);
                }
            }
        }

        list.add(innerList);

        return list;
    }

    public static void showKeyboard(Activity mContext)
    {
        try
        {
            if ((mContext != null) && (mContext.getWindow() != null))
            {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open through a toggle, so if it is already shown this
                // call may hide it. A null activity or window does nothing, and errors are
                // printed.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    public static void setDialogButtonTextColor(final Button button, final Context context)
    {
        // executeDistinctUXBlocks gets one block per button style, primary colour or secondary
        // button colour; whichever block it runs sets the text colour. The button must not be
        // null.
        CamRefreshUtilsKt.executeDistinctUXBlocks(
                () -> {
                    button.setTextColor(ContextCompat.getColor(context, R.color.cam_arlo_primary_color));
                    return null;
                },
                () -> {
                    button.setTextColor(ContextCompat.getColor(context, R.color.cam_ux_4_0_secondary_button_color));
                    return null;
                });
    }
}
