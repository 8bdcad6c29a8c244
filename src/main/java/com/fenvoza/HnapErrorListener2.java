package com.fenvoza;

public class HnapErrorListener2 implements Http.ErrorListener {
    public final HnapHelper hnapHelper;

    public HnapErrorListener2(HnapHelper hnapHelper) {this.hnapHelper = hnapHelper;}

    @Override
    public void onError(RequestException error) {
        Logger2.logCall("HNAPHelper", "isHNAPAvailable", "onErrorResponse");
        // Any error means the check ends without success.
        HnapHelper.finishFrom(hnapHelper);
    }
}
