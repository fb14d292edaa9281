package com.cyronor.communityapp.server;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue of the app. When the JVM system property communityapp.server is set
 * (e.g. http://127.0.0.1:8080), every request's scheme and host are replaced by it, so the app
 * talks to the server on this machine; otherwise URLs go out as written.
 */
public class HttpRequestVolley {
    public static final int MY_TIMEOUT = 30000;
    public static final int MY_DEFAULT_MAX_RETRIES = 0;
    public static final float MY_DEFAULT_BACKOFF_MULT = 1f;

    private static HttpRequestVolley instance;
    private final Context context;
    private final RequestQueue queue;

    private HttpRequestVolley(Context context) {
        this.context = context;
        queue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                String server = System.getProperty("communityapp.server");
                return server == null ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
            }
        }));
    }

    public static synchronized HttpRequestVolley getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new HttpRequestVolley(app);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        queue.add(request);
    }
}
