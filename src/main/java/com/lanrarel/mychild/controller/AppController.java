package com.lanrarel.mychild.controller;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrarel.mychild.MainActivity;
import com.lanrarel.mychild.utils.FontLoader;

/**
 * The application: created before any screen, it loads the shared font and owns the one Volley
 * request queue that every network call goes through.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Screens read MainActivity.fonts in their onCreate, and the application's onCreate runs
        // before any of theirs.
        MainActivity.fonts = new FontLoader(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Created on first use.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Using the application context keeps the queue from holding on to a screen.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // Requests that share a tag can be cancelled together through the queue.
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
