package com.lansalor.commonaccount.iclasses;

/**
 * A callback with no arguments, signalling only that the page has finished loading.
 */
public interface onPageLoadedCallback
{
    void complete();
}
