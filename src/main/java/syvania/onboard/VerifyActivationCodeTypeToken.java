/*
 * Captures the generic type CommonResponse<VerifyActivationCodeResponse> for Gson deserialization;
 * the constructor ignores its argument.
 */
package syvania.onboard;

import com.google.gson.reflect.TypeToken;

import syvania.beans.CommonResponse;
import syvania.beans.VerifyActivationCodeResponse;

class VerifyActivationCodeTypeToken extends
		TypeToken<CommonResponse<VerifyActivationCodeResponse>> {
	VerifyActivationCodeTypeToken(final OnboardingService wl) {
	}
}
