/*
 * Feeds a list view one row per saved card: getCount sizes the list and getView fills a
 * credit_card_item row with that card's number. The adapter keeps the list it was given, not a
 * copy, so later changes to that list appear after notifyDataSetChanged.
 */
package com.obvevex.ayapatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.model.CreditCardModel;

import java.util.ArrayList;

/**
 * List adapter for the saved cards, one row per card number.
 */
public class CreditCardNumberAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<CreditCardModel> cardList;

    public CreditCardNumberAdapter(Context context, ArrayList<CreditCardModel> cardList) {
        mContext = context;
        this.cardList = cardList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows; getItem and getView assume a
        // non-null list.
        return cardList == null ? 0 : cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowview = convertView;
        // A reused row keeps its old text until the line below overwrites the number.
        if (rowview == null) {
            rowview = LayoutInflater.from(mContext).inflate(R.layout.credit_card_item, parent, false);
        }
        ((TextView) rowview.findViewById(R.id.card_number)).setText(cardList.get(position).getCreditnum());
        return rowview;
    }
}
