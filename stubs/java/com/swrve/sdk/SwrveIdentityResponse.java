package com.swrve.sdk;

/** Stand-in for the Swrve SDK's identify callback (not served). */
public interface SwrveIdentityResponse {
    void onSuccess(String status, String swrveId);

    void onError(int responseCode, String errorMessage);
}
