/*
 * List adapter that shows one row per AppDataValues item, with the app name and its down and up
 * traffic in MB, reusing recycled row views.
 */
package com.valrevex.cardreader.com.aiia.cardreader.views.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrevex.cardreader.R;
import com.valrevex.cardreader.com.aiia.cardreader.models.AppDataValues;

import java.util.List;

public class CustomAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Kept by reference, so a caller that changes the list must call notifyDataSetChanged for the
     * list view to update.
     */
    private final List<AppDataValues> items;

    public CustomAdapter(Activity activity, List<AppDataValues> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the list view offers no recycled row; the code below rewrites every
        // field of a recycled row, so no stale text remains.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.row_app_data, parent, false);
        AppDataValues item = items.get(position);
        ((TextView) convertView.findViewById(R.id.app_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.app_down)).setText("↓ " + item.getDown() + " MB");
        ((TextView) convertView.findViewById(R.id.app_up)).setText("↑ " + item.getUp() + " MB");
        return convertView;
    }
}
