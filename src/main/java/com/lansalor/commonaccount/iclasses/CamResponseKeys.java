/*
 * Numeric response codes that callers can compare against to spot specific factor and
 * authentication errors.
 */
package com.lansalor.commonaccount.iclasses;

public interface CamResponseKeys
{
    int INVALID_FACTOR_ID_FACTOR_NOT_FOUND = 9303;
    int MAX_TIME_REACH_FOR_AUTH_DEVICE = 9238;
    int INCOMPLETE_AUTHENTICATION = 9276;
}
