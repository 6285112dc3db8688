package com.obvevex.ayapatalk.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevex.ayapatalk.R;

/**
 * Rates of one country (landline and mobile) with its local time, from the extras RatesFragment
 * puts in.
 */
public class RateDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(clicklistener);
        String iso = getIntent().getStringExtra("imageCode").toLowerCase();
        ImageView flag = (ImageView) findViewById(R.id.rate_flag);
        flag.setImageResource(flagResource(getResources(), getPackageName(), iso));
        ((TextView) findViewById(R.id.rate_name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.rate_code)).setText(getIntent().getStringExtra("code"));
        ((TextView) findViewById(R.id.rate_land)).setText(getIntent().getStringExtra("rateLand") + "c/min");
        ((TextView) findViewById(R.id.rate_mobile)).setText(getIntent().getStringExtra("rateMobile") + "c/min");
        ((TextView) findViewById(R.id.rate_time)).setText(getIntent().getStringExtra("countrytime"));
    }
}
