/*
 * Acts as both the success and the error listener for verify's code-sending request, passing a
 * JSONObject response or a VolleyError to verify's static handlers.
 */
package com.example.marketplace;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class VolleyResponseListener implements Response.Listener, Response.ErrorListener {
    public final verify screen;

    public VolleyResponseListener(verify screen) {
        this.screen = screen;
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        verify.handleSendCodeFailure(screen, e);
    }

    @Override
    public void onResponse(Object o) {
        // JsonObjectRequest delivers a JSONObject, so this cast holds for that request.
        verify.handleSendCodeSuccess(screen, (JSONObject) o);
    }
}
