/*
 * Builds a new Retrofit client on each call, with Gson conversion and callbacks posted through a
 * main-looper Handler. The no-argument getInstance reads the base URL, API key, optional SSL
 * settings and log switch from CommonAccountManager. It adds key and device headers to every
 * request and, when logging is on, sends each OkHttp log line through a logger that drops or masks
 * credential lines before writing them to the debug log. The String overload builds a bare client
 * for any base URL and returns null when that URL has no host.
 */
package com.lansalor.commonaccount.singleton;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.util.SmartDeviceInfoProvider;
import com.lansalor.commonaccount.util.Util;
import com.lansalor.logger.ArloLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitSingleton {

    /**
     * One Handler on the main looper, created when the class loads and shared by every Retrofit
     * built here as its callback executor.
     */
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    private RetrofitSingleton() {
        //Empty constructor
    }

    /**
     * Returns a new Retrofit and OkHttp client on every call, so a changed key, URL or log setting
     * applies from the next call; an instance already held keeps what it was built with.
     */
    public static Retrofit getInstance() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // The custom socket factory is installed only when both it and its trust manager are set,
        // because OkHttp takes them as a pair; otherwise the platform default TLS setup is used.
        if (CommonAccountManager.getInstance().getSslSocketFactory() != null && CommonAccountManager.getInstance().getTrustManager() != null) {
            httpClient.sslSocketFactory(CommonAccountManager.getInstance().getSslSocketFactory(), CommonAccountManager.getInstance().getTrustManager());
        }

        // Added before the logging interceptor, so it runs first and the logger sees the headers
        // it adds, which is why the logger filters the API key header.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                // header() replaces any existing value of the same name, and the method and body
                // are carried over so every request keeps its payload; the key and device values
                // are read on each request, not when the client is built.
                Request request = original.newBuilder()
                        .header("X-DreamFactory-Api-Key", CommonAccountManager.getInstance().getOneCloudAPIKey())
                        .header("Content-Type", "application/json")
                        .header("x-user-device-id", SmartDeviceInfoProvider.getDeviceId())
                        .header("x-user-device-type", SmartDeviceInfoProvider.getDeviceType())
                        .header("x-user-device-name", SmartDeviceInfoProvider.getDeviceName())
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        });

        // A URL without a scheme and authority parses with a null host, which leaves okClient null
        // below.
        Uri uri = Uri.parse(CommonAccountManager.getInstance().getBaseUrl());

        OkHttpClient okClient = null;
        if (CommonAccountManager.getInstance() != null && CommonAccountManager.getInstance().getEnableAPILogs() && uri != null && uri.getHost() != null) {
            HttpLoggingInterceptor.Logger logger = new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    if (message != null && !message.isEmpty()) {
                        // A line holding any of these four markers is dropped whole, not masked.
                        if (!message.contains("X-DreamFactory-Api-Key") && !message.contains("currentPassword") && !message.contains("accessToken") && !message.contains("x-dreamfactory-session-token")) {
                            // Only the first matching branch runs, so each paired case
                            // (session_token with session_id, &password with &firstName,
                            // factorData with factorRole) is tested before its single-field form,
                            // or only one value would be masked.
                            if (message.contains("\"token\":")) {
                                try {
                                    // The offset skips "token":" from the opening quote of the key,
                                    // so for "token":"abc" the value abc becomes ***. If the closing
                                    // quote is missing, end is -1 and replace throws, so the line
                                    // is not logged.
                                    int startToSearch = message.indexOf("\"token\":") + 9;
                                    int endToSearch = message.indexOf("\"", startToSearch);
                                    StringBuffer replaceRange = new StringBuffer(message);
                                    ArloLog.d("OkHttp ", replaceRange.replace(startToSearch, endToSearch, "***").toString());
                                } catch (Exception e) {
                                    // A failure in any masking branch prints a stack trace and the
                                    // line is not logged.
                                    e.printStackTrace();
                                }
                            } else if (message.contains("\"session_token\"") && message.contains("\"session_id\"")) {
                                try {
                                    // 16 skips session_token":" (13 letters plus three quote and
                                    // colon characters), so in "session_token":"abc" the start
                                    // lands on a and abc becomes ***.
                                    int startToSearch = message.indexOf("session_token") + 16;
                                    int endToSearch = message.indexOf("\"", startToSearch);
                                    StringBuffer replaceRange = new StringBuffer(message);
                                    String modifiedMessage = replaceRange.replace(startToSearch, endToSearch, "***").toString();

                                    // Searched again in the masked text, because the first replace
                                    // shifted every later index; 13 skips session_id":" (10
                                    // letters plus three).
                                    startToSearch = modifiedMessage.indexOf("session_id") + 13;
                                    endToSearch = modifiedMessage.indexOf("\"", startToSearch);
                                    replaceRange = new StringBuffer(modifiedMessage);
                                    modifiedMessage = replaceRange.replace(startToSearch, endToSearch, "***").toString();

                                    ArloLog.d("OkHttp ", modifiedMessage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (message.contains("\"session_token\"")) {
                                try {
                                    int startToSearch = message.indexOf("session_token") + 16;
                                    int endToSearch = message.indexOf("\"", startToSearch);
                                    StringBuffer replaceRange = new StringBuffer(message);
                                    ArloLog.d("OkHttp ", replaceRange.replace(startToSearch, endToSearch, "***").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (message.contains("\"phone\"")) {
                                try {
                                    // 8 skips phone":" (5 letters plus three), so "phone":"abc"
                                    // logs as "phone":"***".
                                    int startToSearch = message.indexOf("phone") + 8;
                                    int endToSearch = message.indexOf("\"", startToSearch);
                                    StringBuffer replaceRange = new StringBuffer(message);
                                    ArloLog.d("OkHttp ", replaceRange.replace(startToSearch, endToSearch, "***").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (message.contains("\"displayName\"") && message.contains("\"factorNickname\"") && message.contains("\"applicationId\"")) {
                                try {
                                    // Expects data.items to be an array of objects; each item's
                                    // three fields are overwritten with ***, and the re-serialized
                                    // object is logged instead of the original line.
                                    JSONObject originalJsonObject = new JSONObject(message);
                                    JSONArray itemsArray = originalJsonObject.getJSONObject("data").getJSONArray("items");
                                    if (itemsArray.length() > 0) {
                                        for (int i = 0; i < itemsArray.length(); i++) {
                                            JSONObject jsonObject = (JSONObject) itemsArray.get(i);
                                            jsonObject.put("displayName", "***");
                                            jsonObject.put("factorNickname", "***");
                                            jsonObject.put("applicationId", "***");
                                        }
                                        ArloLog.d("OkHttp ", originalJsonObject.toString());
                                    } else {
                                        ArloLog.d("OkHttp ", message);
                                    }
                                } catch (JSONException e) {
                                    ArloLog.d("OkHttp ", message);
                                }
                            } else if (message.contains("&password") && message.contains("&firstName")) {
                                try {
                                    // For form bodies where the password is followed by firstName,
                                    // the span between &password= and &firstName is handed to
                                    // Util.replaceBetween with *** as the replacement.
                                    ArloLog.d("OkHttp ", Util.replaceBetween(message, "&password=", "&firstName", "***"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (message.contains("&password")) {
                                try {
                                    int startToSearch = message.indexOf("&password");
                                    StringBuffer replaceRange = new StringBuffer(message);
                                    // 10 skips &password= (9 characters plus =) and the rest of
                                    // the line is replaced, so a=1&password=abc logs as
                                    // a=1&password=***.
                                    ArloLog.d("OkHttp ", replaceRange.replace(startToSearch + 10, message.length(), "***").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (message.contains("factorType=SMS&factorData") && message.contains("factorRole")) {
                                try {
                                    int startToSearch = message.indexOf("factorType");
                                    int endToSearch = message.indexOf("factorRole");
                                    StringBuffer replaceRange = new StringBuffer(message);
                                    // 26 skips factorType=SMS&factorData= (25 characters plus =);
                                    // the text up to the start of factorRole, including its
                                    // leading &, becomes ***.
                                    ArloLog.d("OkHttp ", replaceRange.replace(startToSearch + 26, endToSearch, "***").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (message.contains("factorType=SMS&factorData")) {
                                try {
                                    int startToSearch = message.indexOf("factorType");
                                    StringBuffer replaceRange = new StringBuffer(message);
                                    ArloLog.d("OkHttp ", replaceRange.replace(startToSearch + 26, message.length(), "***").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (message.contains("type=VOICE_PIN&value")) {
                                try {
                                    int startToSearch = message.indexOf("type=");
                                    StringBuffer replaceRange = new StringBuffer(message);
                                    // 21 skips type=VOICE_PIN&value= (20 characters plus =), and
                                    // the rest of the line becomes ***.
                                    ArloLog.d("OkHttp ", replaceRange.replace(startToSearch + 21, message.length(), "***").toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ArloLog.d("OkHttp ", message);
                            }
                        }
                    }
                }
            };

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(logger);
            // The BODY level hands request and response lines, headers and bodies to the logger
            // one line at a time, which is the unit the masking above works on.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            okClient = httpClient.readTimeout(30L, TimeUnit.SECONDS)
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();
        } else if (uri != null && uri.getHost() != null) {
            okClient = httpClient.readTimeout(30L, TimeUnit.SECONDS).connectTimeout(30L, TimeUnit.SECONDS).build();
        }

        // A null okClient here is passed to client(), which Retrofit rejects. The callbacks update
        // the screens, so they run on the main thread whatever platform Retrofit detects.
        return new Retrofit.Builder()
                .baseUrl(CommonAccountManager.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .callbackExecutor(MAIN_THREAD::post)
                .build();
    }

    /**
     * Builds a bare client for the given URL: no default headers, no custom SSL and no logging,
     * only the 30-second timeouts. Returns null when the URL has no host, so callers must check
     * the result.
     */
    public static Retrofit getInstance(String baseUrl) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        Uri uri = Uri.parse(baseUrl);
        OkHttpClient okClient = null;
        if (uri != null && uri.getHost() != null) {
            okClient = httpClient.readTimeout(30L, TimeUnit.SECONDS).connectTimeout(30L, TimeUnit.SECONDS).build();
        }

        if (okClient == null) {
            return null;
        } else {
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okClient)
                    .callbackExecutor(MAIN_THREAD::post)
                    .build();
        }
    }

}
