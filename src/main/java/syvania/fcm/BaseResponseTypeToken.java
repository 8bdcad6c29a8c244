/*
 * Gson type token that carries the generic type CommonResponse<BaseResponse> for parsing
 * registration-update replies.
 */
package syvania.fcm;

import com.google.gson.reflect.TypeToken;

import syvania.beans.BaseResponse;
import syvania.beans.CommonResponse;

class BaseResponseTypeToken extends TypeToken<CommonResponse<BaseResponse>> {
  BaseResponseTypeToken(PingIdRegistrationIntentService s) {
  }
}
