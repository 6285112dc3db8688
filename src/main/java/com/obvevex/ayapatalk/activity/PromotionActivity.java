package com.obvevex.ayapatalk.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Preference;
import com.google.gson.JsonElement;

import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Redeems a promotion code for the current profile and then refreshes the account balance.
 */
public class PromotionActivity extends BaseActivity implements View.OnClickListener {
    private Button btntopup;
    private ProgressBar spinner;
    private EditText etPromoCode;
    private Context context = this;
    private final String TAG="PromotionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this,R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(clicklistener);
        checkConnection();
        service = ObvevexTalkService.getInstance();
        spinner = (ProgressBar) findViewById(R.id.progressBar1);
        spinner.setVisibility(View.GONE);
        spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        etPromoCode = (EditText) findViewById(R.id.etPcode);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        etPromoCode.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        btntopup = (Button) findViewById(R.id.btnpromotopup);
        btntopup.setEnabled(true);
        btntopup.setOnClickListener(BtnTopup);
    }

    final View.OnClickListener BtnTopup = new View.OnClickListener() {
        public void onClick(final View v) {
            // Codes of 6 to 15 characters inclusive are sent. A 5-character code is refused, and
            // so is a 16-character one.
            if (etPromoCode.getText().length() >= 6 && etPromoCode.getText().length() <= 15) {
                if (spinner != null) {
                    spinner.setVisibility(View.VISIBLE);
                }
                String profileid;
                profileid = Preference.showPreference(getString(R.string.sharedPrefProfileId),PromotionActivity.this);
                topupPromotionApi(profileid);
            } else {
                Toast toast = Toast.makeText(context, "PIN number should contain 6 digits", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    };

    @Override
    public void onClick(View v) {
    }
    public void topupPromotionApi(String profileid) {
        // With a null profile id, the path stays empty and the request goes to the base address
        // alone.
        String path = "";
        // The timestamp is only logged and is not part of the request.
        CharSequence timestamp = DateFormat.format(
                "yyyyMMddhhmmss", new Date());
        Log.i("timestamp", timestamp.toString());
        if (profileid != null) {
            path = "api/Promotions?promotionCode="
                    + etPromoCode.getText().toString() + "&profileId=" + profileid;
        }
        try {
            // Cancels a previous redemption still in flight, so only the latest request's
            // callbacks run.
            if(mSubscription!=null && !mSubscription.isUnsubscribed()){
                mSubscription.unsubscribe();
            }
            Observable<JsonElement> observable=ObvevexTalkService.getInstance().topupPromotion("http://api.service.example/" + path);
            mSubscription = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JsonElement>() {
                @Override
                public void onCompleted() {
                    // This runs after onNext on every successful response. The button is
                    // re-enabled even when onNext disabled it for status "0", and the balance is
                    // refreshed either way.
                    spinner.setVisibility(View.INVISIBLE);
                    etPromoCode.setText("");
                    btntopup.setBackgroundResource(R.drawable.button_shape);
                    btntopup.setEnabled(true);
                    String accountnumber = Preference.showPreference(getString
                                    (R.string.sharedPrefAccountNo),PromotionActivity.this);
                    getAccountBalance(accountnumber);
                }

                @Override
                public void onError(Throwable e) {
                    Log.d(TAG,"ERROR");
                    // On error the entered code and the button state are left as they were.
                    spinner.setVisibility(View.INVISIBLE);
                    Toast.makeText(context, "Top-up failed, please try again", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(JsonElement promotionResponse) {
                    String status = "";
                    // Status "1" means the recharge succeeded and "0" means an invalid or expired
                    // code. Any other value shows nothing.
                    status = promotionResponse.getAsJsonObject().get("Status").getAsString();
                    if (status != null && status.equalsIgnoreCase("1")) {
                        Toast toast = Toast.makeText(context, "You have Successfully recharged your account",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (status != null && status.equalsIgnoreCase("0")) {
                        btntopup.setBackgroundResource(R.drawable.button_shape_disable);
                        btntopup.setEnabled(false);
                        Toast toast = Toast.makeText(context, "Invalid or Expired Promotion code",
                                Toast.LENGTH_SHORT);
                        toast.show();
                        spinner.setVisibility(View.INVISIBLE);
                    }
                }
            });
            observable.unsubscribeOn(Schedulers.io());
        } catch (Exception e) {
            Log.d(TAG,"ERROR");
        }
    }
    @Override
    protected void onDestroy() {
        // Cancels a pending redemption, so its callbacks do not run after the activity is gone.
        super.onDestroy();
        btntopup=null;
        etPromoCode=null;
        context=null;
        service.destroyInstanceObjects();
        service=null;
        if(mSubscription!=null && !mSubscription.isUnsubscribed()){
            mSubscription.unsubscribe();
        }
        System.gc();
    }
}
