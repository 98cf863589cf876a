package com.valrevex.cardreader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valrevex.cardreader.Database.Repositories.ContactsRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;

import usage.Models.Contact;

import static com.valrevex.cardreader.AppTests.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsageUploadTest.UidTraffic.class)
public class UsageUploadTest {
    static final int MB = 1048576;
    static final String DAY = LocalDate.now().getDayOfWeek().name().charAt(0) + LocalDate.now().getDayOfWeek().name().substring(1).toLowerCase();
    static int port;

    /** The phone's contacts and call log: one SQLite table per uri's last segment (phones, emails, calls). */
    public static class Phone extends ContentProvider {
        static SQLiteDatabase db;
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query(u.getLastPathSegment(), p, s, a, null, null, o); }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        static long rx = -1, tx = -1;
        @Implementation protected static long getUidRxBytes(int uid) { return rx; }
        @Implementation protected static long getUidTxBytes(int uid) { return tx; }
    }

    @Before
    public void setUp() throws Exception {
        phone();
    }

    /** A registered phone with a SIM and one contact (phone and e-mail), the server up. */
    static void phone() throws Exception {
        AppTests.freshDatabase();
        port = AppTests.startServer().getPort();
        AppTests.simReady("42001", "sa");
        prefs().edit().putString("isRegistered", "yes").commit();
        Phone.db = SQLiteDatabase.create(null);
        for (String t : new String[]{"phones", "emails"})
            Phone.db.execSQL("create table " + t + " (contact_id, display_name, data1)");
        Phone.db.execSQL("create table calls (date integer, duration integer, type integer)");
        Phone.db.execSQL("insert into phones values (7, 'Alia', '0501234567')");
        Phone.db.execSQL("insert into emails values (7, 'Alia', 'alia@example.org')");
        Robolectric.setupContentProvider(Phone.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Phone.class, CallLog.AUTHORITY);
    }

    static void call(LocalDate day, int seconds) {
        Phone.db.execSQL("insert into calls values (?, ?, 2)", new Object[]{
                day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + seconds * 1000L, seconds});
    }

    static void traffic(int mrx, int mtx, int rx, int tx, long appRx, long appTx) {
        ShadowTrafficStats.setMobileRxBytes(mrx);
        ShadowTrafficStats.setMobileTxBytes(mtx);
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
        UidTraffic.rx = appRx;
        UidTraffic.tx = appTx;
    }

    /** Connectivity changes as the system tells it; true once the upload's counters are cached (5 s at most). */
    static boolean connect(long mrx) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 250 && prefs().getLong("mrx", 0) != mrx; i++) {
            AppTests.idle();
            Thread.sleep(20);
        }
        return prefs().getLong("mrx", 0) == mrx;
    }

    /** The server's answer, in part path, e.g. "get_app_consumption appConsumptionData thisWeek". */
    static String ask(String path) throws Exception {
        String[] p = path.split(" ");
        JsonElement e = JsonParser.parseReader(new InputStreamReader(new URL("http://127.0.0.1:" + port
                + "/cardreader/api/" + p[0] + "?imei=350000000000001&imsi=420010000000001").openStream()));
        for (int i = 1; i < p.length; i++)
            e = e.getAsJsonObject().get(p[i]);
        return e.toString().replaceAll("\"(\\w+)\":", "");
    }

    static String today(String path) throws Exception {
        return ask(path + " " + DAY);
    }

    static String contacts() {
        String s = "";
        for (Contact c : new ContactsRepository(RuntimeEnvironment.getApplication()).getAll())
            s += c.getName() + " " + c.getType() + " " + c.getValue() + ";";
        return s;
    }

    @Test
    public void connectivityChangeUploadsUsageAndCopiesContacts() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        call(LocalDate.now(), 125);
        traffic(3 * MB, MB, 5 * MB, 2 * MB, 2 * MB, MB);
        assertTrue(connect(3 * MB));
        assertEquals("{2.0,3.0,1.0,1.0}", today("get_total_consumption_by_date totalConsumptionData thisWeek"));
        assertEquals("{125,1,\"2 min 5 sec\"}", today("get_calls_consumption_by_date callsUsageTotal this_week"));
        assertEquals("[{\"" + app + "\",\"Card Reader\",2.0,1.0}]", ask("get_app_consumption appConsumptionData thisWeek"));
        assertEquals(MB + " " + 2 * MB + " " + MB + " " + 2 * MB + " " + MB, prefs().getLong("mtx", 0) + " " + prefs().getLong("nrx", 0)
                + " " + prefs().getLong("ntx", 0) + " " + prefs().getLong("apptotalrx" + app, 0) + " " + prefs().getLong("apptotaltx" + app, 0));
        assertEquals("Alia Phone 0501234567;Alia Email alia@example.org;", contacts());
    }

    @Test
    public void laterUploadsSendWhatIsNewAndAFailedOneLosesNothing() throws Exception {
        call(LocalDate.now(), 125);
        traffic(3 * MB, MB, 5 * MB, 2 * MB, 2 * MB, MB);
        assertTrue(connect(3 * MB));
        String url = prefs().getString("serverUrl", "");
        prefs().edit().putString("serverUrl", "http://127.0.0.1:1/").commit();
        call(LocalDate.now(), 300);
        traffic(4 * MB, 2 * MB, 7 * MB, 3 * MB, 3 * MB, 2 * MB);
        assertFalse(connect(4 * MB));

        prefs().edit().putString("serverUrl", url).commit();
        Phone.db.execSQL("insert into phones values (8, 'Badr', '0507654321')");
        assertTrue(connect(4 * MB));
        assertEquals("{3.0,4.0,2.0,1.0}", today("get_total_consumption_by_date totalConsumptionData thisWeek"));
        assertEquals("{425,2,\"7 min 5 sec\"}", today("get_calls_consumption_by_date callsUsageTotal this_week"));
        assertTrue(ask("get_app_consumption appConsumptionData thisWeek").endsWith("3.0,2.0}]"));
        assertEquals(2, contacts().split(";").length);

        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        traffic(5 * MB, 2 * MB, 8 * MB, 3 * MB, 3 * MB, 2 * MB);
        assertTrue(connect(5 * MB));
        assertEquals("Alia Phone 0501234567;Badr Phone 0507654321;Alia Email alia@example.org;", contacts());
    }
}
