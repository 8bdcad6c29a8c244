/*
 * Base callback that records a response's device-posture settings in local storage before passing
 * the response to the subclass's handleResponse.
 */
package syvania.communication;

import android.content.Context;

import syvania.SdkSession;
import syvania.beans.BaseResponse;

public abstract class ResponseCallback<T extends BaseResponse> implements NetworkCallback<T> {

    private Context context;

    public ResponseCallback(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected abstract void handleResponse(T data);

    /**
     * data must be non-null. The posture settings are stored first, so handleResponse runs after
     * the root-detection settings are updated; a response without posture configuration leaves
     * storage unchanged.
     */
    public void onResponse(T data) {
        if (data.getDevicePostureConfiguration() != null) {
            String accountId = data.getDevicePostureConfiguration().getAccountId();
            boolean validateDevicePosture = data.getDevicePostureConfiguration().isValidateDevicePosture();
            SdkSession.getInstance().getLocalStorage().setRootDetectionOrgs(context, accountId, validateDevicePosture);
        }
        handleResponse(data);
    }

}
