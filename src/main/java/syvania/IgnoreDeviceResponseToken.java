/*
 * Gson type token that preserves the generic CommonResponse<IgnoreDeviceResponse> type when a
 * response is parsed.
 */
package syvania;

import com.google.gson.reflect.TypeToken;

import syvania.beans.CommonResponse;
import syvania.beans.IgnoreDeviceResponse;

class IgnoreDeviceResponseToken extends TypeToken<CommonResponse<IgnoreDeviceResponse>> {
    IgnoreDeviceResponseToken(IgnoreDeviceService service) {}
}
