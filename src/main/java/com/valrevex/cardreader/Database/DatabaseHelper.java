/*
 * ORMLite open helper for a single-version SQLite file that creates the Contact and Router tables
 * when the file is first made. It hands out one cached DAO per table, each built lazily on its
 * first request.
 */
package com.valrevex.cardreader.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import usage.Models.Contact;
import usage.Models.Router;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "cardreader.db";
    private static final int DATABASE_VERSION = 1;

    private Dao<Contact, Integer> contactDao;
    private Dao<Router, Integer> wifiDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet; a failed table creation is logged and
     * rethrown unchecked, so the open fails rather than going on without the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Contact.class);
            TableUtils.createTable(connectionSource, Router.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Creates the DAO once and reuses it for this helper; getWifiDao below does the same for the
     * Router table.
     */
    public Dao<Contact, Integer> getContactDao() throws SQLException {
        if (contactDao == null)
            contactDao = getDao(Contact.class);
        return contactDao;
    }

    public Dao<Router, Integer> getWifiDao() throws SQLException {
        if (wifiDao == null)
            wifiDao = getDao(Router.class);
        return wifiDao;
    }
}
