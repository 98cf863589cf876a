/*
 * Watches the device contacts provider and records any change as a true "contactsChanged" flag in
 * the default shared preferences. One shared instance keeps the latest context, a lazily built
 * observer and a main-looper handler in static fields. getInstance must be called before
 * registerUnregisterObserver, because the posted runnable and onChange both use the stored
 * context. Registration runs on the main thread and unregisters the single observer before
 * registering it again.
 */
package com.valrevex.cardreader.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

public class ContactsContentObserver {

    private static Runnable runnable;
    private static Handler mHandler;
    private static Context context;
    private static ContentObserver contentObserver;
    private static ContactsContentObserver ourInstance = new ContactsContentObserver();

    public static ContactsContentObserver getInstance(Context c) {
        // Each call replaces the stored context, so later callbacks use whichever context was
        // passed last.
        context = c;
        return ourInstance;
    }

    private ContactsContentObserver() {
    }

    public void registerUnregisterObserver() {
        if (runnable == null)
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Unregistering first keeps repeated calls from registering the same observer
                    // more than once.
                    context.getContentResolver().unregisterContentObserver((getContentObserver()));
                    // Passing true also reports changes to URIs below the contacts URI.
                    context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, getContentObserver());
                }
            };

        if (mHandler == null)
            mHandler = new Handler(Looper.getMainLooper());

        mHandler.post(runnable);
    }

    public ContentObserver getContentObserver() {
        if (contentObserver == null)
            contentObserver = createObserver();
        return contentObserver;
    }

    private ContentObserver createObserver() {
        // new Handler() binds to the calling thread's looper, which is the main looper when
        // reached through the posted runnable.
        ContentObserver mObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                Log.d("CONTACTS :", "contacts changed");
                final SharedPreferences shr = PreferenceManager.getDefaultSharedPreferences(context);
                final SharedPreferences.Editor editor = shr.edit();
                // Only this callback sets the flag, and nothing here clears it.
                editor.putBoolean("contactsChanged", true);
                editor.apply();
            }
        };
        return mObserver;
    }
}
