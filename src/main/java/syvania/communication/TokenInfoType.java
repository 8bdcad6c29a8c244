/*
 * Gson TypeToken subclass that captures CommonResponse<GetAuthenticationTokenInfoResponse>, so the
 * generic type is kept at runtime.
 */
package syvania.communication;

import com.google.gson.reflect.TypeToken;

import syvania.beans.CommonResponse;
import syvania.beans.GetAuthenticationTokenInfoResponse;

class TokenInfoType extends TypeToken<CommonResponse<GetAuthenticationTokenInfoResponse>> {
}
