/*
 * Lists recent calls with a check box each. The ticked calls are kept in a set: getView sets each
 * box from the set, and a tap adds or removes that row's call. selectAll and unselectAll change
 * the whole set and redraw, and getallitem reads the result back against the list.
 */
package com.obvevex.ayapatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.model.CallHistoryBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Recent calls with a check box each, for choosing the history to remove. The checked entries
 * are kept here, not in the (recycled) row views.
 */
public class RecentChecksBoxAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<CallHistoryBean> callList;
    /**
     * The set is matched by CallHistoryBean's equals and hashCode. A call removed from callList
     * may stay here, but getallitem ignores it.
     */
    private final Set<CallHistoryBean> checked = new HashSet<>();

    public RecentChecksBoxAdapter(Context context, ArrayList<CallHistoryBean> callList) {
        mContext = context;
        this.callList = callList;
    }

    @Override
    public int getCount() {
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
        if (rowview == null) {
            rowview = LayoutInflater.from(mContext).inflate(R.layout.recent_check_item, parent, false);
        }
        final CallHistoryBean call = callList.get(position);
        ((TextView) rowview.findViewById(R.id.check_name)).setText(call.getName());
        ((TextView) rowview.findViewById(R.id.check_number)).setText(call.getNumber());
        ((TextView) rowview.findViewById(R.id.check_date)).setText(call.getDate());
        CheckBox checkBox = (CheckBox) rowview.findViewById(R.id.check_box);
        // Reset on every bind, because a reused row's box still shows the previous call's state.
        checkBox.setChecked(checked.contains(call));
        // A click listener fires only on user taps, not on the setChecked call above, so binding a
        // row never changes the set. Each bind installs a new listener, so the captured call is
        // always the row's current one.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the box has already toggled, so isChecked gives the
                // new state.
                if (((CheckBox) v).isChecked()) {
                    checked.add(call);
                } else {
                    checked.remove(call);
                }
            }
        });
        return rowview;
    }

    /**
     * The checked entries, in list order.
     */
    public ArrayList<CallHistoryBean> getallitem() {
        // Walks callList rather than the set, so the result follows list order and leaves out
        // ticked entries no longer in the list.
        ArrayList<CallHistoryBean> items = new ArrayList<>();
        for (CallHistoryBean call : callList) {
            if (checked.contains(call)) {
                items.add(call);
            }
        }
        return items;
    }

    public void selectAll() {
        // Adding a call already in the set changes nothing, so repeated selectAll calls are
        // harmless.
        checked.addAll(callList);
        notifyDataSetChanged();
    }

    public void unselectAll() {
        checked.clear();
        notifyDataSetChanged();
    }
}
