/*
 * Volley error listener: any failed request is logged as an isHNAPAvailable error, then
 * HnapHelper.finishFrom is called on the stored helper.
 */
package com.fenvoza;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class HnapErrorListener implements Response.ErrorListener {
    public final HnapHelper hnapHelper;

    public HnapErrorListener(HnapHelper hnapHelper) {this.hnapHelper = hnapHelper;}

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.logCall("HNAPHelper", "isHNAPAvailable", "onErrorResponse");
        HnapHelper.finishFrom(hnapHelper);
    }
}
