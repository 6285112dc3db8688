/*
 * Shows one transaction_list_item row per transaction with its date and time, type, amount and
 * balance. The strings appear exactly as the beans hold them, with no formatting or arithmetic
 * here. The adapter reads the list it was given, and a null list shows no rows.
 */
package com.obvevex.ayapatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.model.TransactionBean;

import java.util.ArrayList;

/**
 * List adapter for the transactions: date, type, amount and balance as stored.
 */
public class TransactionListViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<TransactionBean> transList;

    public TransactionListViewAdapter(Context context, ArrayList<TransactionBean> transList) {
        mContext = context;
        this.transList = transList;
    }

    @Override
    public int getCount() {
        // A null list gives 0, so the view asks getItem and getView for no position.
        return transList == null ? 0 : transList.size();
    }

    @Override
    public Object getItem(int position) {
        return transList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowview = convertView;
        if (rowview == null) {
            // A reused row keeps its old values until all four fields below are rewritten.
            rowview = LayoutInflater.from(mContext).inflate(R.layout.transaction_list_item, parent, false);
        }
        TransactionBean trans = transList.get(position);
        ((TextView) rowview.findViewById(R.id.trans_date)).setText(trans.getDateTime());
        ((TextView) rowview.findViewById(R.id.trans_type)).setText(trans.getType());
        ((TextView) rowview.findViewById(R.id.trans_amount)).setText(trans.getAmount());
        ((TextView) rowview.findViewById(R.id.trans_balance)).setText(trans.getBalance());
        return rowview;
    }
}
