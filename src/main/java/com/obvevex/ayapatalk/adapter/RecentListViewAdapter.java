/*
 * Shows one recent_list_item row per call with its name, number, date, duration and charge. The
 * strings appear exactly as stored, with no formatting here. The adapter reads the list it was
 * given, and a null list shows no rows.
 */
package com.obvevex.ayapatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.model.CallHistoryBean;

import java.util.ArrayList;

/**
 * List adapter for the recent calls: name, number, date, duration and charge.
 */
public class RecentListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<CallHistoryBean> callList;

    public RecentListViewAdapter(Context context, ArrayList<CallHistoryBean> callList) {
        mContext = context;
        this.callList = callList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; the other methods assume a non-null list.
        return callList == null ? 0 : callList.size();
    }

    @Override
    public Object getItem(int position) {
        return callList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowview = convertView;
        // Inflating with the parent but attach set to false gives the row the parent's layout
        // parameters; the list view attaches the row itself.
        if (rowview == null) {
            rowview = LayoutInflater.from(mContext).inflate(R.layout.recent_list_item, parent, false);
        }
        CallHistoryBean call = callList.get(position);
        ((TextView) rowview.findViewById(R.id.recent_name)).setText(call.getName());
        ((TextView) rowview.findViewById(R.id.recent_number)).setText(call.getNumber());
        ((TextView) rowview.findViewById(R.id.recent_date)).setText(call.getDate());
        ((TextView) rowview.findViewById(R.id.recent_duration)).setText(call.getDuration());
        ((TextView) rowview.findViewById(R.id.recent_charge)).setText(call.getCharge());
        // All five fields were rewritten above, so a reused row shows nothing from the call it
        // last held.
        return rowview;
    }
}
