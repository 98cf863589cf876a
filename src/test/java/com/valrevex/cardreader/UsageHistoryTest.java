package com.valrevex.cardreader;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.valrevex.cardreader.com.aiia.cardreader.views.AppDataUsage;
import com.valrevex.cardreader.com.aiia.cardreader.views.CallsUsage;
import com.valrevex.cardreader.com.aiia.cardreader.views.DataUsageMobile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import static com.valrevex.cardreader.UsageUploadTest.MB;
import static com.valrevex.cardreader.UsageUploadTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsageUploadTest.UidTraffic.class)
public class UsageHistoryTest {
    static final LocalDate TODAY = LocalDate.now();
    static final int DAY = TODAY.getDayOfWeek().getValue() - 1;

    @Before
    public void setUp() throws Exception {
        UsageUploadTest.phone();
    }

    static void upload() throws Exception {
        UsageUploadTest.traffic(3 * MB / 2, MB / 2, 2 * MB, MB, 2 * MB, MB);
        assertTrue(UsageUploadTest.connect(3 * MB / 2));
    }

    /** The history screen opened at page; the view of its fragment of type. */
    static View page(int page, Class<?> type) {
        UsageHistoryActivity a = Robolectric.buildActivity(UsageHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UsageHistoryActivity.class).putExtra("page", page)).setup().get();
        AppTests.idle();
        assertEquals(page, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        return null;
    }

    /** As page, once the page shows data. */
    static View open(int page, Class<?> type) throws Exception {
        View v = page(page, type);
        return AppTests.waitFor(() -> !shown(v).isEmpty()) ? v : null;
    }

    static void select(View page, int position) {
        ((Spinner) page.findViewById(R.id.spinner1)).setSelection(position);
        AppTests.idle();
    }

    /** What a page shows: the bars' y, or ";" and the texts of each row. */
    static String shown(View page) {
        StringBuilder s = new StringBuilder();
        View v = page.findViewById(R.id.chart1);
        if (v != null && ((BarChart) v).getData() != null) {
            BarDataSet set = ((BarChart) v).getData().getDataSet();
            for (int i = 0; i < set.getEntryCount(); i++)
                s.append((int) set.getEntryForIndex(i).getY()).append(' ');
        }
        RecyclerView r = (RecyclerView) page.findViewById(R.id.my_recycler_view);
        for (int i = 0; r != null && r.getAdapter() != null && i < r.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = r.getAdapter().createViewHolder(r, 0);
            r.getAdapter().bindViewHolder(h, i);
            texts(h.itemView, s.append(';'));
        }
        ListView l = (ListView) page.findViewById(android.R.id.list);
        for (int i = 0; l != null && l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
            texts(l.getAdapter().getView(i, null, l), s.append(';'));
        return s.toString();
    }

    static String texts(View v, StringBuilder s) {
        if (v instanceof TextView)
            s.append(((TextView) v).getText()).append(' ');
        if (v instanceof ProgressBar)
            s.append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax()).append(' ');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i), s);
        return s.toString();
    }

    @Test
    public void pagesShowWhatTheServerSummedFromTheUploads() throws Exception {
        call(TODAY, 3000);
        call(TODAY, 725);
        upload();
        BarChart chart = (BarChart) open(0, CallsUsage.class).findViewById(R.id.chart1);
        float x = (DAY + 0.5f) * chart.getWidth() / 7;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 10, 0));
        Field marker = BarChart.class.getDeclaredField("marker");
        marker.setAccessible(true);
        assertEquals(" 01h02m05s 2 call(s) ", texts((View) marker.get(chart), new StringBuilder()));
        assertTrue(shown(open(1, DataUsageMobile.class)).contains(";" + UsageUploadTest.DAY + " 1.5 MB 0.5 MB 150/200 "));
        assertEquals(";Card Reader ↓ 2.0 MB ↑ 1.0 MB ", shown(open(2, AppDataUsage.class)));
    }

    @Test
    public void periodsFollowTheServersWeeksAndOfflineTheCacheShows() throws Exception {
        LocalDate monday = TODAY.minusDays(DAY), lastMonth = TODAY.withDayOfMonth(1).minusMonths(1);
        call(lastMonth.withDayOfMonth(7), 10);
        call(lastMonth.withDayOfMonth(8), 20);
        call(monday.minusDays(1), 160);
        call(monday, 80);
        upload();
        View calls = open(0, CallsUsage.class);
        assertEquals("80 0 0 0 0 0 0 ", shown(calls));
        select(calls, 2);
        assertTrue(shown(calls).startsWith("10 20 "));
        View data = open(1, DataUsageMobile.class);
        String days = shown(data);
        select(data, 1);
        assertEquals(6, shown(data).split(";").length);
        int week = (TODAY.getDayOfMonth() - 1) / 7 + 1;
        assertTrue(shown(data).contains(";Week " + week + " 1.5 MB 0.5 MB 150/200 "));
        View apps = open(2, AppDataUsage.class);
        select(apps, 2);
        assertEquals("", shown(apps));

        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("80 0 0 0 0 0 0 ", shown(open(0, CallsUsage.class)));
        assertEquals(days, shown(open(1, DataUsageMobile.class)));
        assertEquals(";Card Reader ↓ 2.0 MB ↑ 1.0 MB ", shown(open(2, AppDataUsage.class)));
    }

    /** The app's Volley queue, stopped so that answers wait until it starts again. */
    static RequestQueue held() throws Exception {
        Field queue = CardReaderApplication.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        RequestQueue requests = (RequestQueue) queue.get(CardReaderApplication.getInstance());
        requests.stop();
        return requests;
    }

    @Test
    public void appsPeriodPickedBeforeTheFirstAnswerIsTheOneItFills() throws Exception {
        upload();
        RequestQueue requests = held();
        View apps = page(2, AppDataUsage.class);
        select(apps, 2);
        requests.start();
        ListView list = (ListView) apps.findViewById(android.R.id.list);
        assertTrue(AppTests.waitFor(() -> list.getAdapter() != null));
        assertEquals("", shown(apps));
    }

    @Test
    public void answersAfterThePagesCloseOrWithoutAStatusChangeNothing() throws Exception {
        upload();
        RequestQueue requests = held();
        AtomicInteger answered = new AtomicInteger();
        requests.addRequestFinishedListener(r -> answered.incrementAndGet());
        Robolectric.buildActivity(UsageHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), UsageHistoryActivity.class)
                .putExtra("page", 1)).setup().pause().stop().destroy();
        requests.start();
        assertTrue(AppTests.waitFor(() -> answered.get() == 3));

        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        AppTests.prefs().edit().putString("serverUrl", "http://127.0.0.1:" + empty.getAddress().getPort() + "/").commit();
        View data = page(1, DataUsageMobile.class);
        assertTrue(AppTests.waitFor(() -> answered.get() == 6));
        assertEquals("", shown(data));
        empty.stop(0);
    }
}
