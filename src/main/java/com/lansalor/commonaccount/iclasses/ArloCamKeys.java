/*
 * Shared constants: string keys such as ACCESS_TOKEN, HIDE_STEPS, PRIMARY, TITLE and EMAIL, plus
 * the integer values ZERO and ONE.
 */
package com.lansalor.commonaccount.iclasses;

public interface ArloCamKeys
{
    String ACCESS_TOKEN = "ACCESS_TOKEN";
    String ARLO_CREDS   = "pwd";
    int ZERO            = 0;
    int ONE             = 1;
    String HIDE_STEPS   = "HIDE_STEPS";

    String PRIMARY     = "PRIMARY";
    String TITLE       = "TITLE";
    String EMAIL       = "EMAIL";
}
