/*
 * Shows a device's mobile download and upload totals as a list of rows, one per weekday or per
 * week, with the period picked from a three-item spinner. When the view is created it restores the
 * last server answer from the activity's private preferences. If the network is up, it also asks
 * the server for fresh totals through the app's shared request queue. Each render, whether from a
 * spinner change or a server answer, fills the parallel down and up lists and the row labels in
 * days from the stored DataDetails, then builds a new adapter over them. A successful answer
 * replaces the stored data and writes it back under the same preference key it was read from.
 */
package com.valrevex.cardreader.com.aiia.cardreader.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevex.cardreader.CardReaderApplication;
import com.valrevex.cardreader.R;
import com.valrevex.cardreader.com.aiia.cardreader.models.DataDetails;
import com.valrevex.cardreader.util.ConfigManager;
import com.valrevex.cardreader.util.DemoBase;
import com.valrevex.cardreader.util.FlurryLog;
import com.valrevex.cardreader.util.GsonRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The fields below are shared between the spinner handler, the network callbacks and the inner
 * adapter, which reads days and the colour fields at bind time rather than receiving them.
 */
public class DataUsageMobile extends DemoBase implements AdapterView.OnItemSelectedListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    String TAG = DataUsageMobile.class.getName();
    String tag_json_obj = "";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    SharedPreferences mPrefs;
    TextView data_down;
    TextView data_up;
    FrameLayout color_data_down;
    FrameLayout color_data_up;
    /**
     * Last answer, from cache or network; it stays null until one of them yields a value, and the
     * spinner handler skips rendering while it is null.
     */
    DataDetails data;
    /**
     * Holds one of thisweek, thismonth or lastmonth; the spinner handler sets it and the network
     * callback reads it, so an answer arriving later renders the period currently shown, and both
     * analytics calls report it.
     */
    String itemselected = "thisweek";
    /**
     * Parallel lists of megabyte values where index i in both, and in days, describes one row; the
     * set methods replace them with new lists instead of clearing them, so an adapter built
     * earlier keeps the old lists.
     */
    ArrayList<Float> mobileUsageDown = new ArrayList<>();
    ArrayList<Float> mobileUsageUp = new ArrayList<>();
    /**
     * The adapter reads this field directly for its count and labels, so its length decides how
     * many rows appear and must match both usage lists.
     */
    ArrayList<String> days = new ArrayList<String> ();

    /**
     * Set in onCreateView and read by the adapter when it binds rows, so no row can bind correctly
     * before the view has been created.
     */
    Integer colorMobileDown;
    Integer colorMobileUp;
    Integer colortotal;

    private Activity thisActivity;
    private Context thisContext;

    public DataUsageMobile() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in the argument bundle, which onCreate reads back into mParam1 and
     * mParam2; arguments kept in a bundle survive the system recreating the fragment.
     */
    public static DataUsageMobile newInstance(String param1, String param2) {
        DataUsageMobile fragment = new DataUsageMobile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once here and used later by the network callbacks and the preference write,
        // which run after onCreate has returned.
        thisActivity = getActivity();
        thisContext = getContext();

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Activity-scoped preferences, keyed to the hosting activity rather than to this fragment;
        // the same store is written after a successful fetch.
        mPrefs = thisActivity.getPreferences(thisContext.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_data_usage, container, false);

        data_down = (TextView)v.findViewById(R.id.data_down);
        data_up = (TextView)v.findViewById(R.id.data_up);

        color_data_down = (FrameLayout)v.findViewById(R.id.color_data_down);
        color_data_up = (FrameLayout)v.findViewById(R.id.color_data_up);

        data_down.setText( getResources().getString(R.string.mobileDown));
        data_up.setText( getResources().getString(R.string.mobileUp));

        // Both colours are fully opaque (alpha 255) and are reused by the adapter for row text and
        // bar layers, so the legend swatches match the rows.
        colorMobileDown = Color.argb(255, 255, 178, 102);
        colorMobileUp = Color.argb(255, 0, 204, 0);
        colortotal = Color.BLACK;

        color_data_down.setBackgroundColor(colorMobileDown);
        color_data_up.setBackgroundColor(colorMobileUp);



        //---------------------------------------------------- Spinner section ----------------------------------------------------//
        Spinner dropdown = (Spinner) v.findViewById(R.id.spinner1);

        // Order matters: onItemSelected maps position 0, 1 and 2 to this week, this month and last
        // month respectively.
        String[] items = new String[]{
                getResources().getString(R.string.thisWeek),
                getResources().getString(R.string.thisMonth),
                getResources().getString(R.string.lastMonth)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(thisActivity, android.R.layout.simple_list_item_activated_1, items);
        dropdown.setAdapter(adapter);
        // Selections route to onItemSelected, which is where rows are first built from the cached
        // answer.
        dropdown.setOnItemSelectedListener(this);

        //---------------------------------------------------- Recycler View --------------------------------------------------//
        mRecyclerView = (RecyclerView)v.findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Gson get last data downloaded
        Gson gson = new Gson();
        // Reads the answer stored by the last successful fetch; without one the result may be
        // null, which every render path guards against before using data.
        String json = mPrefs.getString("DataDetailsMobile", "");
        data = gson.fromJson(json, DataDetails.class);


        //---------------------------------------------- reading JSON from SERVER --------------------------------------------------//
        if( ConfigManager.instance().isNetworkConnected( thisActivity ) ) {
            getDataLog();
        }


        return v;
    }


    /**
     * Forwards a URI to the host listener only if one is attached; onDetach clears it so no call
     * reaches a detached host.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener here releases the host reference once the fragment leaves its
        // activity.
        mListener = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each branch first rebuilds the lists from the cached answer when there is one, then
        // records the period so a later server answer renders the same period.
        switch ( position ) {
            case 0:
                if (data != null)
                    setDataPerDay(data);
                itemselected = "thisweek";
                break;
            case 1:
                if (data != null)
                    setDataMonth(data);
                itemselected = "thismonth";
                break;
            case 2:
                if (data != null)
                    setDataLastMonth(data);
                itemselected = "lastmonth";
                break;
        }

        // A new adapter is needed because the set methods swap in new list objects; when data is
        // null the lists and days keep what they held before, which is empty the first time,
        // giving zero rows.
        mAdapter = new MyAdapter( mobileUsageDown, mobileUsageUp );
        mRecyclerView.setAdapter( mAdapter );

        // Reports the chosen period to analytics on every selection, even when no data could be
        // rendered.
        FlurryLog.userEditPeriodOfChart( "Mobile data usage", itemselected );
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds a GET URL carrying the device id, SIM id and app version as query values, parses the
     * reply into DataDetails and queues it on the app-wide queue; Volley delivers both callbacks
     * on the main thread, so they may touch views directly.
     */
    public void getDataLog() {

        Log.i(TAG, "DataUsageWifi: STARTED" );

        String imei = ConfigManager.instance().getDeviceId( thisActivity );
        String imsi = ConfigManager.instance().getSimIMSI( thisActivity );

        GsonRequest getDataLog = new GsonRequest<DataDetails>(
                ConfigManager.ExternalConfig.getServerUrl(true) + "cardreader/api/get_total_consumption_by_date?imei=" + imei + "&imsi=" + imsi + "&appVersion=" + ConfigManager.instance().getApplicationVersionName( thisContext ),

                DataDetails.class, null,

                new Response.Listener<DataDetails>() {
                    @Override
                    public void onResponse(DataDetails response) {

                        // An answer that comes after the page has closed is dropped, as drawing it
                        // needs the fragment's resources.
                        if( !isAdded() ) {
                            return;
                        }
                        // Only a non-null reply whose status is exactly OK is used; any other
                        // reply is logged as a receive error and leaves data and the screen as
                        // they were.
                        if( response != null && "OK".equals( response.getStatus() ) ) {

                            Log.i(TAG,"FINISHED SUCCESS " + response.toString());

                            if (response == null) {
                                FlurryLog.error_receive_data( TAG );
                            }
                            else {
                                // The reply replaces the cached answer before rendering so later
                                // spinner changes draw from it.
                                data = response;

                                // Renders the period last chosen in the spinner, since the user
                                // may have changed it while the request was in flight.
                                if( itemselected.equalsIgnoreCase( "thisweek" ) ) {
                                    setDataPerDay(response);
                                }
                                else if( itemselected.equalsIgnoreCase( "thismonth" ) ) {
                                    setDataMonth(response);
                                }
                                else if( itemselected.equalsIgnoreCase( "lastmonth" ) ) {
                                    setDataLastMonth(response);
                                }

                                mAdapter = new MyAdapter( mobileUsageDown, mobileUsageUp );
                                mRecyclerView.setAdapter( mAdapter );

                                FlurryLog.userViewCharts( "Mobile data usage", itemselected );

                                // Stores the reply as JSON under the same key onCreateView reads,
                                // so the next view creation starts from it; commit writes
                                // synchronously on this thread.
                                SharedPreferences.Editor editor = thisActivity.getPreferences(thisContext.MODE_PRIVATE).edit();
                                Gson gson = new Gson();
                                String json = gson.toJson( data );
                                editor.putString("DataDetailsMobile", json).commit();
                            }
                        } else{
                            FlurryLog.error_receive_data( TAG );
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i(TAG,"GETLOCALCALLS: FINISHED WITH ERROR");

                        if (error != null && error.getMessage() != null)
                            Log.d(TAG, error.getMessage());

                        // The toast needs resources, so it is shown only while the fragment is
                        // still attached to an activity.
                        Activity activity = getActivity();
                        if (activity != null && isAdded()) {
                            Toast.makeText(thisContext, getResources().getString(R.string.something_went_wrong_please_try_again), Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        // Waits up to 60000 ms for a single attempt with zero retries, so a slow server produces
        // one error callback rather than repeated requests.
        getDataLog.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        CardReaderApplication.getInstance().addToRequestQueue(getDataLog, tag_json_obj);
    }

    /**
     * Fills seven rows, Monday to Sunday, from this week's per-day totals; every day object in the
     * reply must be non-null, or the chained getters throw.
     */
    private void setDataPerDay(DataDetails dataDetails) {
        mobileUsageDown = new ArrayList<Float>();
        mobileUsageUp = new ArrayList<Float>();

        days = new ArrayList<>();
        days.add( getResources().getString(R.string.monday) );
        days.add( getResources().getString(R.string.tuesday) );
        days.add( getResources().getString(R.string.wednesday) );
        days.add( getResources().getString(R.string.thursday) );
        days.add( getResources().getString(R.string.friday) );
        days.add( getResources().getString(R.string.saturday) );
        days.add( getResources().getString(R.string.sunday) );

        //Down
        Float mon = dataDetails.getTotalConsumptionData().getThisWeek().getMonday().getMobileDown();
        mobileUsageDown.add( mon );

        Float tue = dataDetails.getTotalConsumptionData().getThisWeek().getTuesday().getMobileDown();
        mobileUsageDown.add( tue );

        Float wed = dataDetails.getTotalConsumptionData().getThisWeek().getWednesDay().getMobileDown();
        mobileUsageDown.add( wed );

        Float thu = dataDetails.getTotalConsumptionData().getThisWeek().getThursday().getMobileDown();
        mobileUsageDown.add( thu );

        Float fri = dataDetails.getTotalConsumptionData().getThisWeek().getFriyday().getMobileDown();
        mobileUsageDown.add( fri );

        Float sat = dataDetails.getTotalConsumptionData().getThisWeek().getSaturday().getMobileDown();
        mobileUsageDown.add( sat );

        Float sun = dataDetails.getTotalConsumptionData().getThisWeek().getSunday().getMobileDown();
        mobileUsageDown.add( sun );

        //Up
        Float monUp = dataDetails.getTotalConsumptionData().getThisWeek().getMonday().getMobileUp();
        // Upload values are added in the same day order as the download ones, so index i lines up
        // with days and mobileUsageDown.
        mobileUsageUp.add( monUp );

        Float tueUp = dataDetails.getTotalConsumptionData().getThisWeek().getTuesday().getMobileUp();
        mobileUsageUp.add( tueUp );

        Float wedUp = dataDetails.getTotalConsumptionData().getThisWeek().getWednesDay().getMobileUp();
        mobileUsageUp.add( wedUp );

        Float thuUp = dataDetails.getTotalConsumptionData().getThisWeek().getThursday().getMobileUp();
        mobileUsageUp.add( thuUp );

        Float friUp = dataDetails.getTotalConsumptionData().getThisWeek().getFriyday().getMobileUp();
        mobileUsageUp.add( friUp );

        Float satUp = dataDetails.getTotalConsumptionData().getThisWeek().getSaturday().getMobileUp();
        mobileUsageUp.add( satUp );

        Float sunUp = dataDetails.getTotalConsumptionData().getThisWeek().getSunday().getMobileUp();
        mobileUsageUp.add( sunUp );
    }

    /**
     * Same shape as setDataPerDay but with five rows, weeks one to five of the current month, so
     * days holds five labels to match five values.
     */
    private void setDataMonth(DataDetails dataDetails) {

        mobileUsageDown = new ArrayList<Float>();
        mobileUsageUp = new ArrayList<Float>();

        days = new ArrayList<>();
        days.add( getResources().getString( R.string.week1) );
        days.add( getResources().getString(R.string.week2) );
        days.add( getResources().getString(R.string.week3) );
        days.add( getResources().getString(R.string.week4) );
        days.add( getResources().getString(R.string.week5) );

        // Down
        Float Week1 = dataDetails.getTotalConsumptionData().getThisMonth().getWeek1().getMobileDown();
        mobileUsageDown.add( Week1 );

        Float Week2 = dataDetails.getTotalConsumptionData().getThisMonth().getWeek2().getMobileDown();
        mobileUsageDown.add( Week2 );

        Float Week3 = dataDetails.getTotalConsumptionData().getThisMonth().getWeek3().getMobileDown();
        mobileUsageDown.add( Week3 );

        Float Week4 = dataDetails.getTotalConsumptionData().getThisMonth().getWeek4().getMobileDown();
        mobileUsageDown.add( Week4 );

        Float Week5 = dataDetails.getTotalConsumptionData().getThisMonth().getWeek5().getMobileDown();
        mobileUsageDown.add( Week5 );

        // Up
        Float Week1Up = dataDetails.getTotalConsumptionData().getThisMonth().getWeek1().getMobileUp();
        mobileUsageUp.add( Week1Up );

        Float Week2Up = dataDetails.getTotalConsumptionData().getThisMonth().getWeek2().getMobileUp();
        mobileUsageUp.add( Week2Up );

        Float Week3Up = dataDetails.getTotalConsumptionData().getThisMonth().getWeek3().getMobileUp();
        mobileUsageUp.add( Week3Up );

        Float Week4Up = dataDetails.getTotalConsumptionData().getThisMonth().getWeek4().getMobileUp();
        mobileUsageUp.add( Week4Up );

        Float Week5Up = dataDetails.getTotalConsumptionData().getThisMonth().getWeek5().getMobileUp();
        mobileUsageUp.add( Week5Up );
    }

    /**
     * Matches setDataMonth except that it reads the previous month's weekly totals.
     */
    private void setDataLastMonth(DataDetails dataDetails) {
        mobileUsageDown = new ArrayList<Float>();
        mobileUsageUp = new ArrayList<Float>();

        days = new ArrayList<>();
        days.add( getResources().getString( R.string.week1) );
        days.add( getResources().getString(R.string.week2) );
        days.add( getResources().getString(R.string.week3) );
        days.add( getResources().getString(R.string.week4) );
        days.add( getResources().getString(R.string.week5) );

        // Down
        Float Week1 = dataDetails.getTotalConsumptionData().getLastMonth().getWeek1().getMobileDown();
        mobileUsageDown.add( Week1 );

        Float Week2 = dataDetails.getTotalConsumptionData().getLastMonth().getWeek2().getMobileDown();
        mobileUsageDown.add( Week2 );

        Float Week3 = dataDetails.getTotalConsumptionData().getLastMonth().getWeek3().getMobileDown();
        mobileUsageDown.add( Week3 );

        Float Week4 = dataDetails.getTotalConsumptionData().getLastMonth().getWeek4().getMobileDown();
        mobileUsageDown.add( Week4 );

        Float Week5 = dataDetails.getTotalConsumptionData().getLastMonth().getWeek5().getMobileDown();
        mobileUsageDown.add( Week5 );

        // Up
        Float Week1Up = dataDetails.getTotalConsumptionData().getLastMonth().getWeek1().getMobileUp();
        mobileUsageUp.add( Week1Up );

        Float Week2Up = dataDetails.getTotalConsumptionData().getLastMonth().getWeek2().getMobileUp();
        mobileUsageUp.add( Week2Up );

        Float Week3Up = dataDetails.getTotalConsumptionData().getLastMonth().getWeek3().getMobileUp();
        mobileUsageUp.add( Week3Up );

        Float Week4Up = dataDetails.getTotalConsumptionData().getLastMonth().getWeek4().getMobileUp();
        mobileUsageUp.add( Week4Up );

        Float Week5Up = dataDetails.getTotalConsumptionData().getLastMonth().getWeek5().getMobileUp();
        mobileUsageUp.add( Week5Up );
    }

    /**
     * Binds one row per label in days, showing the down and up values for that index and a bar
     * whose filled part is the download share of the combined total.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {

            public View mView;
            public ViewHolder(View v) {
                super(v);
                mView = v;
            }
        }


        // Provide a suitable constructor (depends on the kind of dataset)
        private ArrayList<Float> mDataSetDown;
        private ArrayList<Float> mDataSetUp;

        /**
         * Keeps references to the lists it is given without copying them, which is why the
         * fragment builds a new adapter after each set method swaps the fields.
         */
        public MyAdapter( ArrayList<Float> DataSetDown,  ArrayList<Float> DataSetUp) {

            mDataSetDown = DataSetDown;
            mDataSetUp = DataSetUp;
        }


        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            // create a new view
            View v =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.data_usage_recycler_view_row, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }


        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            TextView day = (TextView) holder.mView.findViewById(R.id.day);
            TextView consumption_down = (TextView) holder.mView.findViewById(R.id.consumption_down);
            TextView consumption_up = (TextView) holder.mView.findViewById(R.id.consumption_up);
            ProgressBar progressBar = (ProgressBar)holder.mView.findViewById(R.id.progressbar2);

            // Text colours match the legend swatches set in onCreateView.
            consumption_down.setTextColor(colorMobileDown);
            consumption_up.setTextColor(colorMobileUp);


            // The row layout must give this bar a layered drawable with progress and background
            // layers; otherwise the cast or the layer lookups below fail.
            LayerDrawable layerDrawable = (LayerDrawable)progressBar.getProgressDrawable();
            // get the real drawables.
            Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
            Drawable backgroundProgressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);

            // set colors
            progressDrawable.setColorFilter(colorMobileDown,PorterDuff.Mode.SRC);
            // The filled layer takes the download colour and the empty remainder the upload
            // colour, so the bar splits in the same proportion as the two values.
            backgroundProgressDrawable.setColorFilter(colorMobileUp,PorterDuff.Mode.SRC);

            Float dataDown = mDataSetDown.get( position );
            Float dataUp   = mDataSetUp.get( position );

            // Scales both values by 100 so two decimal places survive rounding to the int the bar
            // needs; for example, 1.25 MB down and 0.5 MB up give 125 + 50 = 175 as max, with
            // progress 125.
            int total = Math.round( dataDown * 100 + dataUp * 100 );

            // With no usage at all the max becomes 0, so the upload colour is replaced by the
            // neutral progress colour from resources, using the activity's theme.
            if( total == 0 ) {
                backgroundProgressDrawable.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.background_progress_color, getActivity().getTheme()), PorterDuff.Mode.SRC);
            }

            // Values show as the Float's own string, so 1.25 is shown as 1.25 MB with no rounding.
            day.setText( days.get( position ) );
            consumption_down.setText( dataDown.toString() + " MB" );
            consumption_up.setText( dataUp.toString() + " MB" );
            // Max is set before progress so the progress value is clamped against this row's total
            // rather than the previous total of a recycled row.
            progressBar.setMax(total);
            progressBar.setProgress( Math.round( dataDown * 100 ) );
        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {

            // Row count comes from days, so days and both lists must be the same length or binding
            // reads past the end of a list.
            return days.size();
        }
    }
}
