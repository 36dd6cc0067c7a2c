/*
 * Sends one form-encoded POST through Volley. It can show the shared progress dialog and creates a
 * fresh request queue for each call. The outcome goes to an onTaskComplete: the body string on
 * success, or a toast plus onError on failure. The queue is stopped once either answer arrives, so
 * each callVolley owns a queue that serves a single request.
 */
package com.talralix.hardapps.util;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts params to url with Volley and hands the body of a successful answer to onTaskComplete,
 * or tells it that the call failed.
 */
public class VolleyApiCall {
    private Context context;
    private String url;
    private HashMap<String, String> params;
    private boolean isProgressRequire;
    private Utility utility;

    public VolleyApiCall(Context context, String url, HashMap<String, String> params) {
        // Defaults to showing the progress dialog while the request runs.
        this(context, url, params, true);
    }

    public VolleyApiCall(Context context, String url, HashMap<String, String> params, boolean isProgressRequire) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.isProgressRequire = isProgressRequire;
        this.utility = new Utility(context);
    }

    public void callVolley(final onTaskComplete taskComplete) {
        if (isProgressRequire) {
            utility.showProgress();
        }
        // A new queue starts its own worker threads; stopping it in both listeners ends them after
        // the single request.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                // Called even when no dialog was shown, in which case hideProgress does nothing.
                utility.hideProgress();
                taskComplete.onComplete(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                utility.hideProgress();
                Toast.makeText(context, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                taskComplete.onError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when building the request and form-encodes this map as
                // the POST body.
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
