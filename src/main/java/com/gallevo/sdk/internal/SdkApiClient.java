/*
 * Authenticates the SDK with the backend and turns the HTTP outcome into an SdkInitStatus. Without
 * a proxy URL in the manifest it sends user, installation and service level as query parameters.
 * With a proxy URL it encrypts a random nonce into a token using an RSA public key cached in
 * shared preferences, sends the token, and decrypts the reply with the nonce as password. A 401 or
 * a failed decryption on that path clears the cached key and retries once. All logging here is at
 * debug level, so none of it reaches Logcat.
 */
package com.gallevo.sdk.internal;

import android.content.Context;
import android.util.Base64;

import com.gallevo.sdk.GallevoDriverAttributes;
import com.gallevo.sdk.GallevoRegion;
import com.gallevo.sdk.database.GallevoSharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkApiClient {

  /**
   * body is set only when the response is 200 and stays null for every other status.
   */
  public final static class AuthResponse {
    public SdkInitStatus status;
    public byte[] body;
  }

  public static AuthResponse authenticate(Context context, String sdkKey, String userId,
      String installationId, GallevoDriverAttributes.ServiceLevel serviceLevel,
      GallevoRegion region) {
    HttpResponse result = fetchHttpResponse(context, sdkKey, userId, installationId, serviceLevel,
        region, true);
    AuthResponse authResponse = new AuthResponse();
    switch (result.statusCode) {
      case HttpURLConnection.HTTP_OK:
        authResponse.status = SdkInitStatus.OK;
        authResponse.body = result.body;
        break;

      case HttpURLConnection.HTTP_BAD_REQUEST:
        // A 400 response needs a non-null errorBody, since building the String from null throws.
        String errorString =  new String(result.errorBody, StandardCharsets.UTF_8);
        GallevoLogger
            .debugTagged("SDKApiClient", "parseGallevoHttpResponse", "Bad request, error: %s",
            errorString);
        authResponse.status = parseErrorBytes(result.errorBody);
        break;

      case HttpURLConnection.HTTP_UNAUTHORIZED:
      case HttpURLConnection.HTTP_FORBIDDEN:
        authResponse.status = SdkInitStatus.INVALID_SDK_KEY;
        break;

      // Includes the 404 that fetchHttpResponse returns for an empty proxy URL, a missing token or
      // a failed decryption, so all of these surface as NETWORK_NOT_AVAILABLE.
      default:
        authResponse.status = SdkInitStatus.NETWORK_NOT_AVAILABLE;
    }
    return authResponse;
  }

  /**
   * Expects JSON with an error object holding an integer type, an integer code and a string
   * message. Only an Unresolvable type with the RegionUnsupported or UserDeprovisioned code
   * changes the result; anything else, including malformed JSON, leaves NETWORK_NOT_AVAILABLE.
   */
  private static SdkInitStatus parseErrorBytes(byte[] errorBody) {
    SdkInitStatus status = SdkInitStatus.NETWORK_NOT_AVAILABLE;
    try {
      JSONObject body = new JSONObject(new String(errorBody, StandardCharsets.UTF_8));
      JSONObject error = body.getJSONObject("error");
      final Resolvability resolvability = Resolvability.findByValue(error.getInt("type"));
      final AuthErrorCode errCode = AuthErrorCode.findByValue(error.getInt("code"));
      // The message is read before the checks, so a missing message key throws JSONException and
      // skips the mapping even when type and code match; it is passed as a format with no
      // arguments, so the logger keeps it verbatim.
      GallevoLogger.debugTagged("SDKApiClient", "parseErrorBytes",
          error.getString("message"));
      if (resolvability == Resolvability.Unresolvable) {
        if (errCode == AuthErrorCode.RegionUnsupported) {
          status = SdkInitStatus.REGION_UNSUPPORTED;
        } else if (errCode == AuthErrorCode.UserDeprovisioned) {
          status = SdkInitStatus.USER_DEPROVISIONED;
        }
      }

    } catch (JSONException e) {
      GallevoLogger.debugTagged("SDKApiClient", "parseErrorBytes",
          ExceptionMessages.appendMessage(e,
              Strings.startBuilder("Unable to create json with error bytes: %s: ")));
    }
    return status;
  }

  /**
   * retryOnUnauthorized is true on the first call and false on the recursive one, which caps the
   * retries at one.
   */
  private static HttpResponse fetchHttpResponse(Context context, String sdkKey, String userId,
      String installationId, GallevoDriverAttributes.ServiceLevel serviceLevel,
      GallevoRegion region, boolean retryOnUnauthorized) {
    final String proxyUrl = ManifestFlags.getProxyUrl(context);
    String url = "";
    // A null proxy URL selects the direct path, an empty one fails with 404, and any other value
    // selects the encrypted proxy path.
    if (proxyUrl == null) {
      try {
        // userId, installationId and serviceLevel must be non-null here; UTF-8 is a required Java
        // charset, so the catch below does not fire in practice, and if it did url would stay
        // empty.
        url = String.format(
            "/v6/authenticate_sdk?user_id=%s&installation_id=%s&service_level=%s",
            URLEncoder.encode(userId, StandardCharsets.UTF_8.name()),
            URLEncoder.encode(installationId, StandardCharsets.UTF_8.name()),
            serviceLevel.toString()
        );
      } catch (UnsupportedEncodingException e) {
        GallevoLogger.debugWithException("SDKApiClient",
            "getHttpResponse",
            e,
            "Error encoding sdk auth url params"
        );
      }
      GallevoLogger.debugTagged("SDKApiClient", "getHttpResponse",
          "Network call to url %s with region %s", url, region);
      // The direct path uses a relative URL with no encryption and no retry; its response goes
      // back unchanged.
      return HttpClient.authenticate(context, url, sdkKey, userId, region);
    } else if (proxyUrl.isEmpty()) {
      GallevoLogger.debugTagged(
              "SDKApiClient",
              "getHttpResponse",
              "SdkAuth proxy url is empty in AndroidManifest - HTTP_NOT_FOUND");
      return new HttpResponse(HttpURLConnection.HTTP_NOT_FOUND, null, null);
    }

    // 12 random alphanumeric characters followed by the current time
    final String nonceChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    final SecureRandom random = new SecureRandom();
    final StringBuilder nonceBuilder = new StringBuilder();
    // Draws 12 characters from the 62-character alphabet with SecureRandom; with a 13-digit
    // millisecond time appended the nonce is 25 characters, and it is kept as the decryption
    // password below.
    for (int count = 0; count < 12; count++) {
      nonceBuilder.append(nonceChars.charAt(random.nextInt(nonceChars.length())));
    }
    final String nonce =
        nonceBuilder
            .append(String.valueOf(Clock.currentTimeMillis()))
            .toString();
    final GallevoSharedPreferences sharedPreferences = GallevoSharedPreferences.getInstance(
        context);

    String publicKeyString = sharedPreferences
        .getPublicKeyForEncryption();

    //fetch public key if it does not exist
    if (publicKeyString == null) {
      final String publicKeyUrl = StringUtils.concat(proxyUrl, "/v6/key_management/public_key");
      final HttpResponse result = HttpClient
          .authenticate(context, publicKeyUrl, sdkKey, userId, region);
      // A non-200 reply, a null body or unparseable JSON leaves the key null, which leads to the
      // 404 below.
      if (result.statusCode == HttpURLConnection.HTTP_OK) {
        if (result.body != null) {
          String resultInString = new String(result.body, StandardCharsets.UTF_8);
          try {
            JSONObject resultBody = new JSONObject(resultInString);
            publicKeyString = resultBody.getString("public_key");
            sharedPreferences.setPublicKeyForEncryption(publicKeyString);

          } catch (JSONException e) {
            GallevoLogger.debugTagged("SDKApiClient", "getPublicKey",
                "Error parsing publicKey response");
          }
        }
      }
    }

    String token = null;
    //encrypt the nonce with the public key to build the sdk_auth token
    if (nonce != null && publicKeyString != null) {
      try {
        byte[] bytesEncoded = nonce.getBytes(StandardCharsets.UTF_8);

        // The stored key is Base64 text of an X.509-encoded public key; the bare RSA
        // transformation leaves mode and padding to the provider default.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(
            new X509EncodedKeySpec(Base64.decode(publicKeyString, Base64.DEFAULT))
        );
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encryptedBytes = cipher.doFinal(bytesEncoded);
        // URL_SAFE swaps plus and slash for minus and underscore, and NO_WRAP omits line breaks;
        // the URL encoding below still turns any equals-sign padding into %3D.
        token = Base64
            .encodeToString(encryptedBytes, Base64.NO_WRAP | Base64.URL_SAFE);
      } catch (Exception e) {
        GallevoLogger.debugTagged("SDKApiClient", "getToken",
            Strings.startBuilder("Exception in generation sdk_auth token: ")
                .append(e.getMessage()).toString());
      }
    }
    if (token == null) {
      GallevoLogger.debugTagged("SDKApiClient", "getHttpResponse",
          "Token for SdkAuth is null - HTTP_NOT_FOUND");
      return new HttpResponse(HttpURLConnection.HTTP_NOT_FOUND, null, null);
    }
    try {
      url = String.format(
          proxyUrl + "/v6/authenticate_sdk?token=%s",
          URLEncoder.encode(token, StandardCharsets.UTF_8.name())
      );
    } catch (UnsupportedEncodingException e) {
      GallevoLogger.debugWithException("SDKApiClient",
          "getHttpResponse", e, "Error encoding proxy sdk auth url params");
    }
    GallevoLogger.debugTagged("SDKApiClient",
        "getHttpResponse", "Network call to url %s", url);
    HttpResponse result = HttpClient.authenticate(context, url, sdkKey, userId, region);

    if (result.statusCode == HttpURLConnection.HTTP_OK && result.body != null) {
      // The reply is decrypted with the nonce as password, so a readable body needs a server that
      // recovered the nonce from the token.
      AES256JNCryptor cryptor = new AES256JNCryptor(1000);
      try {
        // The plaintext replaces the encrypted body in place, and that is what authenticate hands
        // out.
        result.body = cryptor.decryptData(result.body, nonce.toCharArray());
      } catch (CryptorException e) {
        GallevoLogger.debugTagged("SDKApiClient", "getHttpResponse",
            Strings.startBuilder("Exception decrypting sdk auth response: ")
                .append(e.getMessage()).toString());
        // Clearing the cached key makes the recursive call fetch a fresh key and build a new
        // nonce; a second decryption failure returns 404.
        if (retryOnUnauthorized) {
          GallevoLogger.debugTagged("SDKApiClient", "getHttpResponse",
              "Retrying sdk authentication");
          GallevoSharedPreferences.getInstance(context).setPublicKeyForEncryption(null);
          result = fetchHttpResponse(context, sdkKey, userId, installationId, serviceLevel,region,
              false);
        } else {
          GallevoLogger.debugTagged("SDKApiClient",
              "getHttpResponse",
              "Decryption failed - HTTP_NOT_FOUND");
          return new HttpResponse(HttpURLConnection.HTTP_NOT_FOUND, null, null);
        }
      }
    } else if (result.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && retryOnUnauthorized) {
      GallevoLogger.debugTagged("SDKApiClient",
          "getHttpResponse", "SdkConfig auth unauthorized. Retrying");
      GallevoSharedPreferences.getInstance(context).setPublicKeyForEncryption(null);
      result = fetchHttpResponse(context, sdkKey, userId, installationId, serviceLevel, region,
          false);
    }

    return result;
  }
}
