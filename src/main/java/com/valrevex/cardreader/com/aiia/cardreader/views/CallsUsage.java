/*
 * Calls-usage tab that shows a bar chart of call duration for this week, this month or last month,
 * chosen in a spinner. It first draws from the last response cached as JSON in the activity's
 * preferences. When a network is up, it fetches fresh totals for this device and SIM through the
 * shared Volley queue, redraws, and caches the new response. The spinner choice is kept in
 * itemselected, which setChartData reads to pick the period.
 */
package com.valrevex.cardreader.com.aiia.cardreader.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.valrevex.cardreader.CardReaderApplication;
import com.valrevex.cardreader.Customization.CustomMarkerView;
import com.valrevex.cardreader.R;
import com.valrevex.cardreader.com.aiia.cardreader.models.CallsDetails;
import com.valrevex.cardreader.com.aiia.cardreader.models.CallsUsageByMonth;
import com.valrevex.cardreader.com.aiia.cardreader.models.CallsUsageByWeek;
import com.valrevex.cardreader.com.aiia.cardreader.models.CallsUsageValues;
import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.DemoBase;
import com.valrevex.cardreader.util.FlurryLog;
import com.valrevex.cardreader.util.GsonRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CallsUsage extends DemoBase implements AdapterView.OnItemSelectedListener {
    String TAG = CallsUsage.class.getName();
    String tag_json_obj = "";
    SharedPreferences mPrefs;
    BarChart mChart;
    CallsDetails data;
    /**
     * Matches spinner position 0, the first entry, so it holds before any selection event.
     */
    String itemselected = "thisweek";

    /**
     * Captured in onCreate and used by the request callbacks and the chart code.
     */
    private Activity thisActivity;
    private Context thisContext;

    public CallsUsage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = getActivity();
        thisContext = getContext();
        // getPreferences uses a file named after the host activity's class, so only fragments of
        // that activity share this cache.
        mPrefs = thisActivity.getPreferences(Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calls_usage, container, false);

        Spinner dropdown = (Spinner) v.findViewById(R.id.spinner1);
        // The order must match the positions handled in onItemSelected: 0 this week, 1 this month,
        // 2 last month.
        String[] items = new String[]{
                getResources().getString(R.string.thisWeek),
                getResources().getString(R.string.thisMonth),
                getResources().getString(R.string.lastMonth)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(thisActivity, android.R.layout.simple_list_item_activated_1, items);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(this);

        mChart = (BarChart) v.findViewById(R.id.chart1);
        mChart.setMarker(new CustomMarkerView(getActivity(), R.layout.custom_marker_view));

        Gson gson = new Gson();
        // With no cached value, Gson turns the empty string into null, leaving data null until a
        // response arrives.
        String json = mPrefs.getString("CallsDetails", "");
        data = gson.fromJson(json, CallsDetails.class);

        // Offline, the page shows only the cached chart, or nothing when there is no cache.
        if (ConfigManager.instance().isNetworkConnected(thisActivity)) {
            getCallsLog();
        }
        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                itemselected = "thisweek";
                break;
            case 1:
                itemselected = "thismonth";
                break;
            case 2:
                itemselected = "lastmonth";
                break;
        }
        // Redraws from the last response without a new request; with no response yet, only the
        // period changes.
        if (data != null)
            setChartData(data);
        FlurryLog.userEditPeriodOfChart("Calls usage", itemselected);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void getCallsLog() {
        Log.i(TAG, "CallsUsage: STARTED");

        String imei = ConfigManager.instance().getDeviceId(thisActivity);
        String imsi = ConfigManager.instance().getSimIMSI(thisActivity);

        // The query string carries the IMEI, IMSI and app version name; a missing telephony value
        // arrives as an empty parameter, since ConfigManager turns null into an empty string.
        GsonRequest<CallsDetails> getCallsLog = new GsonRequest<CallsDetails>(
                ConfigManager.ExternalConfig.getServerUrl(true) + "cardreader/api/get_calls_consumption_by_date?imei=" + imei + "&imsi=" + imsi + "&appVersion=" + ConfigManager.instance().getApplicationVersionName(thisContext),
                CallsDetails.class, null,
                new Response.Listener<CallsDetails>() {
                    @Override
                    public void onResponse(CallsDetails response) {
                        // An answer that comes after the page has closed is dropped, as drawing it
                        // needs the fragment's resources.
                        if (!isAdded()) {
                            return;
                        }
                        // Comparing from the literal side keeps a null status from throwing; any
                        // status other than OK is logged as a receive error and the old chart
                        // stays.
                        if (response != null && "OK".equals(response.getStatus())) {
                            Log.i(TAG, "FINISHED SUCCESS " + response.toString());
                            // Stored before drawing so that later spinner changes redraw from this
                            // response.
                            data = response;
                            setChartData(response);
                            FlurryLog.userViewCharts("Calls usage", itemselected);
                            SharedPreferences.Editor editor = thisActivity.getPreferences(Context.MODE_PRIVATE).edit();
                            // commit writes synchronously on the main thread; the saved JSON is
                            // what onCreateView reads on the next open.
                            editor.putString("CallsDetails", new Gson().toJson(data)).commit();
                        } else {
                            FlurryLog.error_receive_data(TAG);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG, "GETCALLS: FINISHED WITH ERROR");
                        if (error != null && error.getMessage() != null)
                            Log.d(TAG, error.getMessage());
                        Activity activity = getActivity();
                        // The toast needs the fragment's resources, so it is skipped once the
                        // fragment is detached.
                        if (activity != null && isAdded()) {
                            Toast.makeText(thisContext, getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // A 60-second timeout with zero retries means a slow server produces one error callback
        // instead of repeated requests.
        getCallsLog.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        CardReaderApplication.getInstance().addToRequestQueue(getCallsLog, tag_json_obj);
    }

    /**
     * One bar per day of this week, or per week slot of this or last month: y is the total
     * duration in seconds, the entry's data the number of calls (shown by the marker).
     */
    private void setChartData(CallsDetails callsDetails) {
        ArrayList<CallsUsageValues> values = new ArrayList<>();
        if (itemselected.equalsIgnoreCase("thisweek")) {
            CallsUsageByWeek week = callsDetails.getCallsUsageTotal().getThisWeek();
            values.add(week.getMonday());
            values.add(week.getTuesday());
            values.add(week.getWednesday());
            values.add(week.getThursday());
            values.add(week.getFriday());
            values.add(week.getSaturday());
            values.add(week.getSunday());
        } else {
            // Any value other than thisweek or thismonth falls through to last month.
            CallsUsageByMonth month = itemselected.equalsIgnoreCase("thismonth")
                    ? callsDetails.getCallsUsageTotal().getThisMonth()
                    : callsDetails.getCallsUsageTotal().getLast_month();
            values.add(month.getWeek1());
            values.add(month.getWeek2());
            values.add(month.getWeek3());
            values.add(month.getWeek4());
            values.add(month.getWeek5());
        }
        ArrayList<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // x is the slot index, so Monday is 0 and Sunday 6, or week1 is 0 and week5 is 4; a
            // Tuesday with 300 seconds over 4 calls becomes BarEntry(1, 300, 4).
            entries.add(new BarEntry(i, values.get(i).getTotalDuration(), values.get(i).getTotalNumberOfCalls()));
        }
        BarDataSet set = new BarDataSet(entries, getResources().getString(R.string.calls_duration));
        // ResourcesCompat resolves the color against the activity theme on every API level.
        set.setColor(ResourcesCompat.getColor(getResources(), R.color.green, thisActivity.getTheme()));
        mChart.setData(new BarData(set));
    }
}
