/*
 * Shows a list of per-app data consumption for one of three periods picked in a spinner. On view
 * creation it reads a cached DataPerApp from the activity's preferences as JSON, and, when the
 * network is up, fetches fresh data from the server with a Volley GsonRequest. A response with
 * status "OK" replaces the shared data field, refills the list for the period held in
 * itemselected, and rewrites the cache. The spinner callback and the response callback both read
 * and write data, itemselected and mAdapter, so whichever runs last decides the list shown.
 * onCreate must run before onCreateView, which reads mPrefs and thisActivity.
 */
package com.valrevex.cardreader.com.aiia.cardreader.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevex.cardreader.CardReaderApplication;
import com.valrevex.cardreader.R;
import com.valrevex.cardreader.com.aiia.cardreader.models.DataPerApp;
import com.valrevex.cardreader.com.aiia.cardreader.views.adapter.CustomAdapter;
import com.valrevex.cardreader.com.aiia.cardreader.views.adapter.DummyContent;
import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.FlurryLog;
import com.valrevex.cardreader.util.GsonRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

/**
 * A fragment listing per-app data usage for a selectable period.
 */
public class AppDataUsage extends Fragment implements AbsListView.OnItemClickListener, AdapterView.OnItemSelectedListener{
    /**
     * Used as the log tag and passed to FlurryLog.error_receive_data when a response is not
     * usable.
     */
    String TAG=AppDataUsage.class.getName();
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private Context thisContext;
    private Activity thisActivity;
    /**
     * Passed as the request tag when the request is queued in getAppDataLog.
     */
    String tag_json_obj="";
    /**
     * Holds "thisweek", "thismonth" or "lastmonth"; the initial value matches spinner position 0,
     * so a response arriving before any selection fills the week list.
     */
    String itemselected="thisweek";
    /**
     * Activity-private preferences holding the cached response under the key "DataPerApp".
     */
    SharedPreferences mPrefs;

    private OnFragmentInteractionListener mListener;
    private AbsListView mListView;
    private CustomAdapter mAdapter;
    /**
     * Last parsed data, from the cache or an "OK" response; stays null when nothing is cached,
     * which onItemSelected checks before building an adapter.
     */
    DataPerApp data;

    /**
     * Stores both strings in the argument bundle; onCreate reads them back into mParam1 and
     * mParam2.
     */
    public static AppDataUsage newInstance(String param1, String param2) {
        AppDataUsage fragment = new AppDataUsage();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AppDataUsage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = getActivity();
        thisContext = getContext();

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // getPreferences keys the file to the activity class, so the cache is shared with any
        // other code using the same activity's preferences.
        mPrefs = thisActivity.getPreferences(Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appdatarow, container, false);
        Spinner dropdown = (Spinner)view.findViewById(R.id.spinner1);
        // The order of these labels must match the switch cases 0, 1 and 2 in onItemSelected.
        String[] items = new String[]{getResources().getString(R.string.thisWeek), getResources().getString(R.string.thisMonth), getResources().getString(R.string.lastMonth)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(thisActivity, android.R.layout.simple_list_item_activated_1, items);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(this);

        // Set the adapter
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        // The empty view is shown while the adapter has no rows; setEmptyText changes its text.
        mListView.setEmptyView(view.findViewById(R.id.empty_list_item));
        mListView.setAdapter(mAdapter);

        Gson gson = new Gson();
        // With no cached entry the default is an empty string, for which Gson returns null,
        // leaving data null.
        String json = mPrefs.getString("DataPerApp", "");
        data = gson.fromJson(json, DataPerApp.class);
        // Without a connection only the cached data can be shown; no request is sent.
        if (ConfigManager.instance().isNetworkConnected(thisActivity)) {
            getAppDataLog();
        }

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so clicks after detaching do not call back into the old host.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener may be null, so clicks are ignored unless a host has set one.
        if (null != mListener) {
            // Notify the callbacks interface that an item has been selected.
            mListener.onFragmentInteraction(DummyContent.ITEMS.get(position).id);
        }
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        // mListView is assigned in onCreateView, so this must be called only after the view
        // exists.
        View emptyView = mListView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * Callback notified when an item in this fragment's list is clicked.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String id);
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // i is the spinner position; for example position 1 sets "thismonth" and shows data's
        // month list if data is loaded.
        switch (i){
            case 0:
                // Set whatever the data, so the response fills the period picked while it is awaited.
                itemselected = "thisweek";
                if (data != null) {
                    mAdapter = new CustomAdapter(thisActivity, data.getAppConsumptionData().getThisWeek());
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                itemselected = "thismonth";
                if (data != null) {
                    mAdapter = new CustomAdapter(thisActivity, data.getAppConsumptionData().getThisMonth());
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                itemselected = "lastmonth";
                if (data != null) {
                    mAdapter = new CustomAdapter(thisActivity, data.getAppConsumptionData().getLastMonth());
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        // Logged for every selection, even when data is null and the list is left unchanged.
        FlurryLog.userEditPeriodOfChart("App data usage",itemselected);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Builds the request URL from the server base URL, device id, SIM IMSI and app version name as
     * query parameters, then queues it; the result arrives later in one of the two listeners.
     */
    public void getAppDataLog() {
        Log.i(TAG, "AppDataUsage: STARTED");
        String imei = ConfigManager.instance().getDeviceId(thisActivity);
        String imsi = ConfigManager.instance().getSimIMSI(thisActivity);

        GsonRequest<DataPerApp> getDataLog = new GsonRequest<DataPerApp>(
                ConfigManager.ExternalConfig.getServerUrl(true) + "cardreader/api/get_app_consumption?imei=" + imei + "&imsi=" + imsi + "&appVersion=" + ConfigManager.instance().getApplicationVersionName(thisContext), DataPerApp.class, null,
                new Response.Listener<DataPerApp>() {
                    @Override
                    public void onResponse(DataPerApp parsedData) {
                        // Only a status of "OK" replaces data and the cache; any other status, or
                        // none, leaves the current list and cache unchanged.
                        if (parsedData != null && "OK".equals(parsedData.getStatus())){
                        Log.i(TAG, "FINISHED SUCCESS " + parsedData.toString());
                        if (parsedData == null) {
                            FlurryLog.error_receive_data(TAG);
                        } else {
                            // Storing the response lets later spinner changes show fresh data
                            // without another request.
                            data = parsedData;
                            // These strings must match those set in onItemSelected; the response
                            // fills the list for the period last selected.
                            if (itemselected.equalsIgnoreCase("thisweek")) {
                            mAdapter = new CustomAdapter(thisActivity, parsedData.getAppConsumptionData().getThisWeek());
                            mListView.setAdapter(mAdapter);
                            } else if (itemselected.equalsIgnoreCase("thismonth")) {
                                mAdapter = new CustomAdapter(thisActivity, parsedData.getAppConsumptionData().getThisMonth());
                                mListView.setAdapter(mAdapter);
                            }else if (itemselected.equalsIgnoreCase("lastmonth")){
                                mAdapter = new CustomAdapter(thisActivity, parsedData.getAppConsumptionData().getLastMonth());
                                mListView.setAdapter(mAdapter);
                            }
                            FlurryLog.userViewCharts("App data usage", itemselected);
                            // This local shadows the field but opens the same activity preferences
                            // file.
                            SharedPreferences mPrefs = thisActivity.getPreferences(Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = mPrefs.edit();
                            Gson gson = new Gson();
                            // The whole response is serialized so onCreateView can rebuild it with
                            // fromJson on the next visit.
                            String json = gson.toJson(data);
                            // commit writes synchronously before the list is refreshed.
                            prefsEditor.putString("DataPerApp", json).commit();
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                            FlurryLog.error_receive_data(TAG);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs and shows a toast; data and the list keep their previous contents.
                Log.i(TAG, "GETLOCALCALLS: FINISHED WITH ERROR");
                if(error != null && error.getMessage() != null) {
                    Log.d(TAG, error.getMessage());
                }
                // The response may arrive after the fragment is detached; getActivity is then null
                // and getResources would throw, so both are checked first.
                Activity activity = getActivity();
                if (activity != null && isAdded()) {
                    Toast.makeText(activity, getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A 20000 ms timeout with zero retries means one attempt that fails to the error listener
        // after at most 20 seconds without a reply.
        getDataLog.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // Queued on the application-wide request queue under tag_json_obj.
        CardReaderApplication.getInstance().addToRequestQueue(getDataLog, tag_json_obj);
    }
}
