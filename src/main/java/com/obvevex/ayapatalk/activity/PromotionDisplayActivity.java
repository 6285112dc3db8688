package com.obvevex.ayapatalk.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.adapter.PromotionAdapter;
import com.obvevex.ayapatalk.util.Preference;
import com.obvevex.ayapatalk.util.Workspace;

/**
 * Lists promotions from the shared Workspace cache. They are requested only when the cache is
 * empty.
 */
public class PromotionDisplayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_list_view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_top_promo);
		setSupportActionBar(toolbar);
		listpromo = (ListView) findViewById(R.id.listallpromo);
		toolbar.setNavigationOnClickListener(clicklistener);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The adapter is bound to the cached list even when that list is null or empty.
		promotionAdapter = new PromotionAdapter(getBaseContext(),
				Workspace.getInstance().getDtoCommon().promotionList);
		listpromo.setAdapter(promotionAdapter);
		if (Workspace.getInstance().getDtoCommon().promotionList == null
				|| Workspace.getInstance().getDtoCommon().promotionList.size() <= 0) {

			String profileid = Preference.showPreference(
					getString(R.string.sharedPrefProfileId),
					PromotionDisplayActivity.this);
			// Promotions are requested only when a non-empty profile id is saved.
			if (profileid != null && !profileid.equals("")) {
				getPromotion(profileid);
			}
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
