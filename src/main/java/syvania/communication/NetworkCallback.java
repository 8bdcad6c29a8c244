/*
 * Callback contract for one network request: status error, transport failure, parsed response, or
 * cancellation.
 */
package syvania.communication;

import syvania.beans.Response;

public interface NetworkCallback<T extends Response> {

    void onStatusError(int responseErrorCode);
    void onRequestError(Throwable error);
    void onResponse(T data);

    default void onCanceled() {
    }
}
