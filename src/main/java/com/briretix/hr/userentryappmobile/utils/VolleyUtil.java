/*
 * Sends a JSON string by HTTPS POST to a script named after functionName and reports back through
 * a VolleyCallback. If DeviceUtils.checkConnection fails, the error callback runs at once and no
 * request is made. Otherwise, the request goes onto the given queue, or DatabaseHelperUtil's when
 * that queue is null. Volley delivers both listeners on the main thread, so callbacks may update
 * views.
 */
package com.briretix.hr.userentryappmobile.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.briretix.hr.userentryappmobile.interfaces.VolleyCallback;

import java.util.concurrent.TimeUnit;

public class VolleyUtil {

    public static final String PROTOCOL = "https://";

    public static void volleyPostRequest(final VolleyCallback callback, final String json, final Context ctx, final String functionName, RequestQueue queue) {

        if (!DeviceUtils.checkConnection(ctx)){

            callback.VolleyOnErrorResponse("No internet connection!");
            return;
        }

        // A null queue means the shared queue of DatabaseHelperUtil is used.
        RequestQueue requestQueue = queue == null ? DatabaseHelperUtil.getQueue() : queue;
        String url =  PROTOCOL + Constants.SERVER_URL + "/" + Constants.SERVER_FOLDER + "/" + functionName + ".php";

        Log.d("TESTER", "url: " + url);
        Log.d("TESTER", "json: " + json);

        StringRequest updateReq = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("TESTER", "response: "+response);
                        // The raw body is passed on unparsed, and callers read status and id from
                        // it themselves.
                        callback.VolleyPostResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();

                        if (volleyError != null && volleyError.getMessage() != null) {

                            Log.d("TESTER", volleyError.getMessage());
                        }

                        // Callbacks receive this fixed text rather than the Volley error details.
                        callback.VolleyOnErrorResponse("Error on request");
                    }
                }) {
            /**
             * Sends the JSON string as the request body
             */
            @Override
            public byte[] getBody() throws AuthFailureError {

                // The JSON string is the whole body, encoded with the platform default charset,
                // which is UTF-8 on Android.
                return json.getBytes();
            }
        };

        // A 20-second timeout with 0 retries makes exactly one attempt, so a slow server reaches
        // the error callback after about 20 s and nothing is resent.
        updateReq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(updateReq);
    }
}
