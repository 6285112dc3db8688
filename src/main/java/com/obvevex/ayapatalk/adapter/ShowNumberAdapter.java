/*
 * Lists the account's other numbers in show_number_item rows, one per entry. Each number is shown
 * with a "+" in front.
 */
package com.obvevex.ayapatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.service.model.Response.ShowNumbersBean;

import java.util.ArrayList;

/**
 * List adapter for the account's other numbers on the profile screen.
 */
public class ShowNumberAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<ShowNumbersBean> numberList;

    public ShowNumberAdapter(Context context, ArrayList<ShowNumbersBean> numberList) {
        mContext = context;
        this.numberList = numberList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the profile screen shows no rows.
        return numberList == null ? 0 : numberList.size();
    }

    @Override
    public Object getItem(int position) {
        return numberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowview = convertView;
        if (rowview == null) {
            rowview = LayoutInflater.from(mContext).inflate(R.layout.show_number_item, parent, false);
        }
        ((TextView) rowview.findViewById(R.id.shownumber)).setText("+" + numberList.get(position).getUser_cli());
        return rowview;
    }
}
