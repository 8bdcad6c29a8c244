package com.fenvoza;

/**
 * Both accessors hand back the same getResult() value; neither builds a session of its own.
 */
public class SessionHolder extends BaseAction {
    @Override
    public ActionBase newInstance() {
        return new SessionHolder();
    }

    public ActionResult getSession() {
        return getResult();
    }

    public ActionResult getDefaultSession() {
        return getResult();
    }
}
