/*
 * Shows each promotion's code and picture in a promotion_item row. The adapter reads the list it
 * was given. Each bind rewrites both the code and the image, so reused rows carry nothing over
 * from another promotion.
 */
package com.obvevex.ayapatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.model.PromotionViewBean;

import java.util.ArrayList;

/**
 * List adapter for the promotions: code and image. The list is null until promotions are loaded.
 */
public class PromotionAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<PromotionViewBean> promotionList;

    public PromotionAdapter(Context context, ArrayList<PromotionViewBean> promotionList) {
        mContext = context;
        this.promotionList = promotionList;
    }

    @Override
    public int getCount() {
        // While the list is still null this gives 0, which keeps the view empty until promotions
        // arrive.
        return promotionList == null ? 0 : promotionList.size();
    }

    @Override
    public Object getItem(int position) {
        return promotionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowview = convertView;
        if (rowview == null) {
            rowview = LayoutInflater.from(mContext).inflate(R.layout.promotion_item, parent, false);
        }
        PromotionViewBean promotion = promotionList.get(position);
        ((TextView) rowview.findViewById(R.id.promo_code)).setText(promotion.getPromotionCode());
        ImageView image = (ImageView) rowview.findViewById(R.id.promo_image);
        // When there is no bitmap, the launcher icon is shown instead. Setting it in this branch
        // also replaces a bitmap left in a reused row from an earlier promotion.
        if (promotion.getImage() != null) {
            image.setImageBitmap(promotion.getImage());
        } else {
            image.setImageResource(R.mipmap.ic_launcher);
        }
        return rowview;
    }
}
