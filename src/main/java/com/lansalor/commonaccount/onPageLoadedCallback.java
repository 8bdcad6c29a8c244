package com.lansalor.commonaccount;

/**
 * Signals that the page has finished loading, or the error that stopped it.
 */
public interface onPageLoadedCallback
{
    void complete();

    void error(String errorMessage);
}
