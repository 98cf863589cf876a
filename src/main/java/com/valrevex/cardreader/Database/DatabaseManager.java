/*
 * Returns ORMLite's shared DatabaseHelper; each call counts a use that
 * OpenHelperManager.releaseHelper balances.
 */
package com.valrevex.cardreader.Database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DatabaseManager {

    public DatabaseHelper getHelper(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }
}
