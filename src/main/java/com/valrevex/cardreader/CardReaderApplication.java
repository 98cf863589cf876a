/*
 * Process-wide Application that stores itself in a static field when created and registers the
 * contacts observer. It also owns one lazily built Volley queue, through which screens such as the
 * calls-usage fragment send their network requests.
 */
package com.valrevex.cardreader;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valrevex.cardreader.util.ContactsContentObserver;

public class CardReaderApplication extends Application {

    public static CardReaderApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ContactsContentObserver.getInstance(this).registerUnregisterObserver();
    }

    public static synchronized CardReaderApplication getInstance() {
        return instance;
    }

    /**
     * The queue is built on first use from the application context, so it is not tied to any one
     * activity's lifetime.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
