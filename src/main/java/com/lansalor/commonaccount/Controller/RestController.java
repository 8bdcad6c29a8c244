/*
 * Declares the HTTP endpoints of the account service as Retrofit interfaces, one method each,
 * together with a three-way callback type for reporting results. A Retrofit instance turns each
 * interface into an implementation whose method only builds a Call; nothing is sent until that
 * Call is executed or enqueued, and each Call can run once. Paths are relative, so they resolve
 * against the base URL of the Retrofit instance that creates the interface. Most endpoints
 * authenticate through an accessToken header, and each method's return type picks the model the
 * converter parses the reply into.
 */
package com.lansalor.commonaccount.Controller;

import com.lansalor.commonaccount.Model.Mfa.MfaResponse;
import com.lansalor.commonaccount.Model.OneCloud.OneCloudResponse;
import com.lansalor.commonaccount.Model.OneCloudSession.OneCloudSessionResponse;
import com.lansalor.commonaccount.Model.ProfilePicture.ProfilePictureResponse;
import com.lansalor.commonaccount.Model.UserAccount.CountryDetectionModel;
import com.lansalor.commonaccount.Model.VoicePIN.VerifyUserSecretResponse;

import java.util.WeakHashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Only a namespace: it holds no state or methods of its own, and each nested interface is
 * independent, so callers create just the one they need.
 */
public class RestController {


    // Callbacks for the results of REST calls
    public interface MethodsCallback<T> {
        /**
         * Receives the parsed body of a finished call; T matches the response type of the endpoint
         * that was called.
         */
        void success(T response);

        /**
         * Receives a Throwable, for an outcome reported as an exception instead of a parsed body.
         */
        void failure(Throwable t);

        /**
         * Receives a plain message string, a third outcome separate from both a parsed response
         * and a Throwable.
         */
        void error(String e);
    }

    // GET, POST, PUT, DELETE - behaviour for endpoints
    public interface Auth_MFA {
        @FormUrlEncoded
        @POST("ocAuth_PHP_MFA/")
        Call<OneCloudResponse> Auth_MFA(@Field("email") String email, @Field("password") String password);
    }

    // ocRegister_PHP_MFA
    public interface Register_MFA {
        /**
         * Two headers carry the session token and the source, and everything else goes as form
         * fields; phone is a Long, so it is written as decimal text, and a null phone drops the
         * field.
         */
        @FormUrlEncoded
        @POST("ocRegister_PHP_MFA/")
        Call<OneCloudResponse> Register_MFA(@Header("x-dreamfactory-session-token") String sessionToken,
                                            @Header("source") String source,
                                            @Field("email") String email,
                                            @Field("password") String password,
                                            @Field("firstName") String firstName,
                                            @Field("lastName") String lastName,
                                            @Field("country") String country,
                                            @Field("language") String language,
                                            @Field("receiveCommunications") String receiveCommunications,
                                            @Field("EnvSource") String envSource,
                                            @Field("acceptedPolicy") String acceptedPolicy,
                                            @Field("phone") Long phone
        );
    }

    // ocChangePassword_PHP_MFA
    public interface ChangePassword {
        /**
         * No form encoding here: the map is serialized as the whole body by the converter of the
         * Retrofit instance, so the caller chooses the keys and the server must accept them.
         */
        @POST("ocChangePassword_PHP_MFA/")
        Call<OneCloudResponse> ChangePassword(@Header("accessToken") String accessToken,
                                              @Body WeakHashMap<String, Object> body
        );
    }

    // ocRequestPasswordReset_PHP_MFA
    public interface ForgotPassword {
        /**
         * Needs no access token; only the source header and the email and EnvSource fields are
         * sent.
         */
        @FormUrlEncoded
        @POST("ocRequestPasswordReset_PHP_MFA/")
        Call<OneCloudResponse> ForgotPassword(@Header("source") String source,
                                              @Field("email") String email,
                                              @Field("EnvSource") String envSource
        );
    }

    // ocGetUserProfile_PHP_MFA
    public interface UserProfile {
        /**
         * A GET with no body, so both inputs go as headers; the reply parses into the same model
         * that sign-in uses.
         */
        @GET("ocGetUserProfile_PHP_MFA/")
        Call<OneCloudResponse> UserProfile(@Header("accessToken") String accessToken,
                                           @Header("source") String source
        );
    }

    // ocUpdateUserProfilePicture_PHP_MFA
    public interface UpdateUserProfilePicture {
        /**
         * A GET with only the token header, so no image data travels in this request; the reply
         * uses the picture model shared with the get and delete calls below.
         */
        @GET("ocUpdateUserProfilePicture_PHP_MFA/")
        Call<ProfilePictureResponse> UpdateUserProfilePicture(@Header("accessToken") String accessToken
        );
    }

    // ocGetUserProfilePicture_PHP_MFA
    public interface GetUserProfilePicture {
        /**
         * Same header and response model as the update call above; only the path differs.
         */
        @GET("ocGetUserProfilePicture_PHP_MFA/")
        Call<ProfilePictureResponse> GetUserProfilePicture(@Header("accessToken") String accessToken
        );
    }

    // ocDeleteUserProfilePicture_PHP_MFA
    public interface DeleteUserProfilePicture {
        /**
         * DELETE with no body, so the token header is the only input.
         */
        @DELETE("ocDeleteUserProfilePicture_PHP_MFA/")
        Call<ProfilePictureResponse> DeleteUserProfilePicture(@Header("accessToken") String accessToken
        );
    }

    // ocChangeEmail_PHP_MFA
    public interface ChangeEmail {
        /**
         * Same path as OnlyChangeEmail below, but this one also sends the source header and the
         * EnvSource field.
         */
        @FormUrlEncoded
        @POST("ocChangeEmail_PHP_MFA/")
        Call<OneCloudResponse> ChangeEmail(@Header("accessToken") String accessToken,
                                           @Header("source") String source,
                                           @Field("currentPassword") String currentPassword,
                                           @Field("newEmail") String newEmail,
                                           @Field("EnvSource") String envSource
        );
    }

    // ocRequestEmailConfirmation_PHP_MFA
    public interface RequestEmailConfirmation {
        @FormUrlEncoded
        @POST("ocRequestEmailConfirmation_PHP_MFA/")
        Call<OneCloudResponse> RequestEmailConfirmation(@Header("accessToken") String accessToken,
                                                        @Header("source") String source,
                                                        @Field("EnvSource") String envSource
        );
    }

    // ocUpdateUserProfile_PHP_MFA
    public interface UpdateUserProfile {
        /**
         * PUT with twelve form fields; because Retrofit omits null fields, any value passed as
         * null is left out of the body rather than sent empty. mailProgram is an Integer and goes
         * as its decimal text.
         */
        @FormUrlEncoded
        @PUT("ocUpdateUserProfile_PHP_MFA/")
        Call<OneCloudResponse> UpdateUserProfile(@Header("accessToken") String accessToken,
                                                 @Field("firstName") String firstName,
                                                 @Field("lastName") String lastName,
                                                 @Field("country") String country,
                                                 @Field("city") String city,
                                                 @Field("state") String state,
                                                 @Field("address2") String address2,
                                                 @Field("address") String address,
                                                 @Field("zipcode") String zipcode,
                                                 @Field("language") String language,
                                                 @Field("EnvSource") String envSource,
                                                 @Field("mailProgram") Integer mailProgram,
                                                 @Field("phone") String phone
        );
    }

    // ocUpdateUserProfile_PHP_MFA (partial update via PATCH)
    public interface UpdateUserProfilePartially {
        /**
         * PATCH on the same path as the PUT above, but the body is a caller-built map, so only the
         * keys placed in it are sent.
         */
        @PATCH("ocUpdateUserProfile_PHP_MFA/")
        Call<OneCloudResponse> UpdateUserProfilePartially(@Header("accessToken") String accessToken,
                                                          @Body WeakHashMap<String, Object> body
        );
    }

    // ocChangeEmail_PHP_MFA (only new email and current password)
    public interface OnlyChangeEmail {
        /**
         * Sends only the two fields, with no source header or EnvSource, to the same path as
         * ChangeEmail.
         */
        @FormUrlEncoded
        @POST("ocChangeEmail_PHP_MFA/")
        Call<OneCloudResponse> OnlyChangeEmail(@Header("accessToken") String accessToken,
                                               @Field("newEmail") String newEmail,
                                               @Field("currentPassword") String currentPassword
        );
    }

    // ocGetLocation_PHP_MFA
    public interface updateCountry {
        /**
         * Takes no token or parameters; the reply parses into CountryDetectionModel. The interface
         * name starts in lowercase, unlike the others, and must be referenced as written.
         */
        @GET("ocGetLocation_PHP_MFA/")
        Call<CountryDetectionModel> getUserLocation(
        );
    }

    // ocCreateUpdateUserSecret_PHP_MFA
    public interface CreateUserSecret_MFA {
        /**
         * Create and update share this path; this method uses POST while UpdateUserSecret_MFA uses
         * PUT. The type field names the kind of secret and value carries it, bound here to a
         * parameter named voicePIN.
         */
        @FormUrlEncoded
        @POST("ocCreateUpdateUserSecret_PHP_MFA")
        Call<VerifyUserSecretResponse> CreateUserSecret_MFA(@Header("accessToken") String accessToken,
                                                            @Field("type") String updateType,
                                                            @Field("value") String voicePIN
        );
    }

    // ocVerifyUserSecret_PHP_MFA
    public interface VerifyUserSecret_MFA {
        /**
         * Same two fields as creation, sent to the verify path; the reply comes back in the same
         * response model.
         */
        @FormUrlEncoded
        @POST("ocVerifyUserSecret_PHP_MFA/")
        Call<VerifyUserSecretResponse> VerifyUserSecret_MFA(@Header("accessToken") String accessToken,
                                                            @Field("type") String verifyType,
                                                            @Field("value") String voicePIN
        );
    }

    // ocDeleteUserSecret_PHP_MFA
    public interface DeleteUserSecret_MFA {
        @FormUrlEncoded
        @HTTP(method = "DELETE", path = "ocDeleteUserSecret_PHP_MFA/", hasBody = true)
        Call<VerifyUserSecretResponse> DeleteUserSecret_MFA(@Header("accessToken") String accessToken,
                                                            @Field("type") String deleteType
        );
    }

    // ocGetUserSecretTypes_PHP_MFA
    public interface GetUserSecretTypes_MFA {
        /**
         * A GET with only the token; it shares the response model of the create, verify and delete
         * secret calls.
         */
        @GET("ocGetUserSecretTypes_PHP_MFA/")
        Call<VerifyUserSecretResponse> GetUserSecretTypes_MFA(@Header("accessToken") String accessToken
        );
    }

    // ocCreateUpdateUserSecret_PHP_MFA
    public interface UpdateUserSecret_MFA {
        /**
         * PUT twin of CreateUserSecret_MFA, with the same path and fields.
         */
        @FormUrlEncoded
        @PUT("ocCreateUpdateUserSecret_PHP_MFA")
        Call<VerifyUserSecretResponse> UpdateUserSecret_MFA(@Header("accessToken") String accessToken,
                                                            @Field("type") String updateType,
                                                            @Field("value") String voicePIN
        );
    }


    // ocSetPrimary_PHP_MFA
    public interface SetPrimary_MFA {
        /**
         * The factorId form field is the only input besides the token.
         */
        @FormUrlEncoded
        @POST("ocSetPrimary_PHP_MFA/")
        Call<MfaResponse> SetPrimary_MFA(@Header("accessToken") String accessToken,
                                         @Field("factorId") String factorId
        );
    }

    // ocAccessTokenValidate_PHP_MFA
    public interface ValidateToken {
        /**
         * The token to check is the only input; the reply uses the sign-in response model.
         */
        @GET("ocAccessTokenValidate_PHP_MFA/")
        Call<OneCloudResponse> ValidateToken(@Header("accessToken") String accessToken
        );
    }

    // ocUnpairFactor_PHP_MFA
    public interface UnpairFactor_MFA {
        /**
         * Same shape as SetPrimary_MFA, with factorId as the only field.
         */
        @FormUrlEncoded
        @POST("ocUnpairFactor_PHP_MFA/")
        Call<MfaResponse> UnpairFactor_MFA(@Header("accessToken") String accessToken,
                                           @Field("factorId") String factorId
        );
    }

    // ocFinishPairingPSE_PHP_MFA
    public interface FinishPairingPSE {
        /**
         * Mixes locations: applicationId goes in the URL query string, while mfa, factorType,
         * factorId and email go in the form body. The Integer mfa is sent as decimal text.
         */
        @FormUrlEncoded
        @POST("ocFinishPairingPSE_PHP_MFA/")
        Call<MfaResponse> FinishPairingPSE_MFA(@Header("accessToken") String accessToken,
                                               @Query("applicationId") String applicationId,
                                               @Field("mfa") Integer mfa,
                                               @Field("factorType") String factorType,
                                               @Field("factorId") String factorId,
                                               @Field("email") String email

        );
    }

    // ocStartPairingFactor_PHP_MFA
    public interface StartPairingFactor_MFA {
        /**
         * applicationId goes in the query, factorType and factorData in the form body; the
         * matching finish step is FinishPairingFactor_MFA.
         */
        @FormUrlEncoded
        @POST("ocStartPairingFactor_PHP_MFA/")
        Call<MfaResponse> StartPairingFactor_MFA(@Header("accessToken") String accessToken,
                                                 @Query("applicationId") String applicationId,
                                                 @Field("factorType") String factorType,
                                                 @Field("factorData") String factorData
        );
    }

    // ocFinishPairingFactor_PHP_MFA
    public interface FinishPairingFactor_MFA {
        /**
         * This finish step takes no applicationId, only the otp and factorPairingCode fields.
         */
        @FormUrlEncoded
        @POST("ocFinishPairingFactor_PHP_MFA/")
        Call<MfaResponse> FinishPairingFactor_MFA(@Header("accessToken") String accessToken,
                                                  @Field("otp") String otp,
                                                  @Field("factorPairingCode") String factorPairingCode
        );
    }

    // ocGetFactors_PHP_MFA
    public interface GetFactors_MFA {
        /**
         * A GET, so applicationId goes as a query parameter; Retrofit leaves a null applicationId
         * out of the URL.
         */
        @GET("ocGetFactors_PHP_MFA/")
        Call<MfaResponse> GetFactors_MFA(@Header("accessToken") String accessToken,
                                         @Query("applicationId") String applicationId
        );
    }

    // ocEnableFactor_PHP_MFA
    public interface EnableFactor_MFA {
        /**
         * A single Integer form field, mfa, sent as decimal text.
         */
        @FormUrlEncoded
        @POST("ocEnableFactor_PHP_MFA/")
        Call<MfaResponse> EnableFactor_MFA(@Header("accessToken") String accessToken,
                                           @Field("mfa") Integer mfa
        );
    }

    // ocStart2FAauth_PHP_MFA
    public interface Start2FAauth_MFA {
        /**
         * The body is a caller-built map rather than form fields, while applicationId stays in the
         * query; this step answers with MfaResponse, whereas Finish2FAauth_MFA answers with
         * OneCloudResponse.
         */
        @POST("ocStart2FAauth_PHP_MFA/")
        Call<MfaResponse> Start2FAauth_MFA(@Header("accessToken") String accessToken,
                                           @Query("applicationId") String applicationId,
                                           @Body WeakHashMap<String, Object> body
        );
    }

    // ocFinish2FAauth_PHP_MFA
    public interface Finish2FAauth_MFA {
        /**
         * Three form fields; the reply uses the sign-in model, unlike the start step.
         */
        @FormUrlEncoded
        @POST("ocFinish2FAauth_PHP_MFA/")
        Call<OneCloudResponse> Finish2FAauth_MFA(@Header("accessToken") String accessToken,
                                                 @Field("otp") String otp,
                                                 @Field("mobilePayload") String mobilePayload,
                                                 @Field("factorAuthCode") String factorAuthCode
        );
    }

    // endpoint for MFA PairTrusted
    public interface PairTrusted_MFA {
        /**
         * Same parameters as StartPairingFactor_MFA and GetFactorId_MFA, sent to its own path.
         */
        @FormUrlEncoded
        @POST("ocPairTrusted_PHP_MFA/")
        Call<MfaResponse> PairTrusted_MFA(@Header("accessToken") String accessToken,
                                          @Query("applicationId") String applicationId,
                                          @Field("factorType") String factorType,
                                          @Field("factorData") String factorData
        );
    }


    // ocGetFactorId_PHP_MFA
    public interface GetFactorId_MFA {
        /**
         * Same inputs as PairTrusted_MFA; only the path differs.
         */
        @FormUrlEncoded
        @POST("ocGetFactorId_PHP_MFA/")
        Call<MfaResponse> GetFactorId_MFA(@Header("accessToken") String accessToken,
                                          @Query("applicationId") String applicationId,
                                          @Field("factorType") String factorType,
                                          @Field("factorData") String factorData
        );
    }


    // endpoint for MFA UpdateDeniedTimestamp
    public interface UpdateDeniedTimestamp_MFA {
        /**
         * mfaReminders, an Integer, goes in the query string, while mfaDeniedTimestamp is sent as
         * text in the form body.
         */
        @FormUrlEncoded
        @POST("ocUpdateDeniedTimestamp_PHP_MFA/")
        Call<MfaResponse> UpdateDeniedTimestamp_MFA(@Header("accessToken") String accessToken,
                                                    @Query("mfaReminders") Integer mfaReminders,
                                                    @Field("mfaDeniedTimestamp") String mfaDeniedTimestamp
        );
    }

    // endpoint for MFA Update factor nick name
    public interface UpdatefactorNickName {
        /**
         * PUT with factorId in the query and nickname and role as form fields; either field passed
         * as null is omitted.
         */
        @FormUrlEncoded
        @PUT("ocUpdateFactorNickname_PHP_MFA/")
        Call<MfaResponse> UpdatefactorNickName(@Header("accessToken") String accessToken,
                                               @Query("factorId") String factorId,
                                               @Field("factorNickname") String factorNickname,
                                               @Field("factorRole") String factorRole
        );
    }

    // endpoint for MFA ocFinishPairingCAM
    public interface FinishPairingCAM_MFA {
        /**
         * The widest pairing call: applicationId in the query and six form fields, including
         * nickname and role.
         */
        @FormUrlEncoded
        @POST("ocFinishPairingCAM_PHP_MFA/")
        Call<MfaResponse> FinishPairingCAM_MFA(@Header("accessToken") String accessToken,
                                                  @Query("applicationId") String applicationId,
                                                  @Field("mfa") Integer mfa,
                                                  @Field("factorType") String factorType,
                                                  @Field("factorData") String factorData,
                                                  @Field("factorRole") String factorRole,
                                                  @Field("email") String email,
                                                  @Field("factorNickname") String factorNickname
        );
    }

    // user/session
    public interface OneCloudSession {
        /**
         * Sends email and password directly with no token header; duration is an Integer sent as
         * text, and a null duration leaves the field out.
         */
        @FormUrlEncoded
        @POST("user/session/")
        Call<OneCloudSessionResponse> getUserSession(@Field("email") String email,
                                                     @Field("password") String password,
                                                     @Field("duration") Integer duration
        );
    }

    // endpoint for getting the auth code for app flip
    public interface AppFlipAuthCode {
        /**
         * All OAuth parameters go in the query string of a GET. The reply is typed as String, so
         * the Retrofit instance that creates this interface needs a converter able to produce a
         * String.
         */
        @GET("oauth/auth/")
        Call<String> getAppFlipAuthCode(@Header("accessToken") String accessToken,
                                        @Query("scope") String scope,
                                        @Query("state") String state,
                                        @Query("redirect_uri") String redirect_uri,
                                        @Query("response_type") String response_type,
                                        @Query("client_id") String client_id
        );
    }


}
