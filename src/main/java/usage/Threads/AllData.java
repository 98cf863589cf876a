package usage.Threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;

import com.valrevex.cardreader.CardReaderApplication;
import com.valrevex.cardreader.Database.Repositories.ContactsRepository;
import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.MultiPartRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

import usage.Models.APPDATA;
import usage.Models.Contact;
import usage.Models.TotalData;

/**
 * Uploads the traffic since the counters cached in preferences, per app, and the calls since the
 * last upload; on "OK" caches the new counters. Also copies the contacts when they changed.
 */
public class AllData extends Thread {
    String TAG = AllData.class.getName();
    Context context;
    String reason;

    static class Call {
        String date;
        long duration;
        int type;

        Call(String date, long duration, int type) {
            this.date = date;
            this.duration = duration;
            this.type = type;
        }
    }

    public AllData(Context context, String reason, Object third) {
        this.context = context;
        this.reason = reason;
    }

    @Override
    public void run() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("contactsChanged", true)) {
            copyContacts();
            prefs.edit().putBoolean("contactsChanged", false).apply();
        }
        sendAllData(prefs);
    }

    private void copyContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        readContacts(contacts, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER, "Phone");
        readContacts(contacts, ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.ADDRESS, "Email");
        ContactsRepository repository = new ContactsRepository(context);
        repository.deleteAll();
        repository.InsertOrders(contacts);
        Log.d(TAG, "contacts copied: " + contacts.size());
    }

    private void readContacts(ArrayList<Contact> contacts, android.net.Uri uri, String valueColumn, String type) {
        Cursor c = context.getContentResolver().query(uri, new String[]{ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME, valueColumn}, null, null, null);
        while (c != null && c.moveToNext()) {
            Contact contact = new Contact();
            contact.setCID(c.getString(0) + "");
            contact.setName(c.getString(1) + "");
            contact.setType(type);
            contact.setValue(c.getString(2) + "");
            contacts.add(contact);
        }
        if (c != null)
            c.close();
    }

    private void sendAllData(SharedPreferences prefs) {
        final SharedPreferences.Editor editor = prefs.edit();
        String date = ConfigManager.instance().MobileDate(System.currentTimeMillis() + "");

        long mrx = TrafficStats.getMobileRxBytes();
        long mtx = TrafficStats.getMobileTxBytes();
        long nrx = TrafficStats.getTotalRxBytes() - mrx;
        long ntx = TrafficStats.getTotalTxBytes() - mtx;
        long oldMrx = prefs.getLong("mrx", 0), oldMtx = prefs.getLong("mtx", 0);
        long oldNrx = prefs.getLong("nrx", 0), oldNtx = prefs.getLong("ntx", 0);
        TotalData totalData = new TotalData(mtx - oldMtx, oldNrx, oldNtx, oldMrx, oldMtx, nrx, ntx, mrx, mtx,
                mrx - oldMrx + nrx - oldNrx, mtx - oldMtx + ntx - oldNtx, nrx - oldNrx, ntx - oldNtx, mrx - oldMrx, date);
        editor.putLong("mrx", mrx).putLong("mtx", mtx).putLong("nrx", nrx).putLong("ntx", ntx);

        Map<String, APPDATA> appData = new HashMap<>();
        Map<String, String> appNames = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (pm.getLaunchIntentForPackage(app.packageName) != null) {
                long rx = TrafficStats.getUidRxBytes(app.uid);
                long tx = TrafficStats.getUidTxBytes(app.uid);
                long oldRx = prefs.getLong("apptotalrx" + app.packageName, 0);
                long oldTx = prefs.getLong("apptotaltx" + app.packageName, 0);
                if (rx - oldRx + tx - oldTx > 0) {
                    appData.put(app.packageName, new APPDATA(tx - oldTx, rx, tx, oldRx, oldTx, rx - oldRx, date));
                    appNames.put(app.packageName, pm.getApplicationLabel(app).toString());
                    editor.putLong("apptotalrx" + app.packageName, rx).putLong("apptotaltx" + app.packageName, tx);
                }
            }
        }

        ArrayList<Call> calls = new ArrayList<>();
        long lastCallDate = prefs.getLong("lastCallDate", 0);
        Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE},
                CallLog.Calls.DATE + " > ?", new String[]{String.valueOf(lastCallDate)}, CallLog.Calls.DATE);
        while (c != null && c.moveToNext()) {
            calls.add(new Call(ConfigManager.instance().MobileDate(c.getLong(0) + ""), c.getLong(1), c.getInt(2)));
            lastCallDate = Math.max(lastCallDate, c.getLong(0));
        }
        if (c != null)
            c.close();
        editor.putLong("lastCallDate", lastCallDate);

        Gson gson = new Gson();
        Map<String, ContentBody> params = new HashMap<>();
        params.put("imei", new StringBody(ConfigManager.instance().getDeviceId(context), ContentType.APPLICATION_JSON));
        params.put("imsi", new StringBody(ConfigManager.instance().getSimIMSI(context), ContentType.APPLICATION_JSON));
        params.put("userTime", new StringBody(date, ContentType.APPLICATION_JSON));
        params.put("totalData", new StringBody(gson.toJson(totalData), ContentType.APPLICATION_JSON));
        params.put("appData", new StringBody(gson.toJson(appData), ContentType.APPLICATION_JSON));
        params.put("appNames", new StringBody(gson.toJson(appNames), ContentType.APPLICATION_JSON));
        params.put("calls", new StringBody(gson.toJson(calls), ContentType.APPLICATION_JSON));

        Log.d(TAG, "upload started: " + reason);
        MultiPartRequest request = new MultiPartRequest(ConfigManager.ExternalConfig.getServerUrl(true) + "cardreader/api/receive_all_data",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG + ", error", error.toString());
                    }
                },
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG + ", response", response);
                        try {
                            if (new JSONObject(response).getString("status").equals("OK")) {
                                editor.apply();
                            }
                        } catch (Throwable t) {
                            Log.e(TAG, "Could not parse malformed JSON: \"" + response + "\"");
                        }
                    }
                }, null, params);
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        CardReaderApplication.getInstance().addToRequestQueue(request);
    }
}
