/*
 * Runs the voucher top-up screen: the user types a 10-character PIN, and the top-up button shows a
 * spinner and calls topupVoucher. That method builds a request URL from the stored account number
 * and the PIN, and runs the service observable on an IO thread with callbacks on the main thread.
 * On status "1" the saved balance is replaced with the server's value and MainActivity is started
 * with that balance. On status "0" the user sees "Invalid PIN". At most one request subscription
 * is held in mSubscription, and onDestroy cancels it before dropping view and service references.
 */
package com.obvevex.ayapatalk.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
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
import com.google.gson.JsonObject;

import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VoucherActivity extends BaseActivity implements View.OnClickListener {
    private Context context = VoucherActivity.this;
    private String accountnumber;
    /**
     * Holds the balance read from preferences before a top-up; after a success it becomes the
     * amount added, or the new balance when no earlier balance was above zero.
     */
    private double val = 0;
    private EditText etPin;
    private Button topup;
    private ProgressBar spinner;
    /**
     * The in-flight top-up request; each new request cancels the previous one before replacing it.
     */
    private Subscription mSubscription;
    private final String TAG = VoucherActivity.class.getSimpleName();
    private Intent nextIntent;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(clicklistener);
        final Drawable upArrow = ContextCompat.getDrawable(VoucherActivity.this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(VoucherActivity.this, R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // service is inherited from BaseActivity, since this class does not declare it; it must be
        // set before topupVoucher runs.
        service = ObvevexTalkService.getInstance();
        checkConnection();
        etPin = (EditText) findViewById(R.id.etPin);
        // Opens the soft keyboard with the screen so the PIN can be typed at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        topup = (Button) findViewById(R.id.btnTopup);
        topup.setEnabled(true);
        spinner = (ProgressBar) findViewById(R.id.topup_progress);
        spinner.setVisibility(View.GONE);
        spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(VoucherActivity.this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        topup.setOnClickListener(BtnTopup);
    }
    @Override
    public void onClick(View v) {

    }

    final View.OnClickListener BtnTopup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the length is checked: exactly 10 characters shows the spinner and sends the
            // request, and any other length only shows a toast.
            if(etPin.getText().length() == 10){
                showProgress(true);
                topupVoucher();
            }
            else{
                Toast toast = Toast.makeText(context, "PIN number should contain 10 digits", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    };
    //Calling the api for topup

    /**
     * Top-up the account with the entered voucher PIN
     */

    private void topupVoucher() {
        // When no account number is stored, path stays empty and the request goes to this base URL
        // alone.
        String url = "https://api.talkapp.example/";
        String path = "";
        String timestamp = DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
        Log.i("timestamp", timestamp);
        accountnumber = Preference.showPreference(getString(R.string.sharedPrefAccountNo), VoucherActivity.this);
        String prevamount = Preference.showPreference(getString(R.string.sharedPrefAccountBalance), VoucherActivity.this);
            if (accountnumber != null) {
                // The query carries the account number and the PIN text exactly as typed.
                path = "/api/Voucher?accountnumber=" + accountnumber + "&pin=" + etPin.getText().toString();
            }
        try {
            url += path;
            // A missing or empty stored balance leaves val unchanged; a non-numeric one throws,
            // the catch below logs it, and no request is sent.
            if ((prevamount != null) && !prevamount.equals("")) {
                val = Double.parseDouble(prevamount);
            }
            // Cancelling the earlier request keeps an older response from updating the screen
            // after a newer tap.
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
            Observable<JsonElement> observable = service.topupVoucher(url);
            // The network call runs on an IO thread, and the results come back on the main thread
            // because the callbacks touch views and start activities.
            mSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JsonElement>() {
                @Override
                public void onCompleted() {
                    // On a normal finish this runs after onNext, so the PIN is cleared and
                    // getAccountBalance is asked for a fresh balance even after a successful
                    // top-up.
                    showProgress(false);
                    etPin.setText("");
                    getAccountBalance(accountnumber);
                }

                @Override
                public void onError(Throwable e) {
                    showProgress(false);
                    Log.e(TAG, "ERROR");
                    Toast.makeText(context, "Top-up failed, please try again", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onNext(JsonElement voucherResponse) {
                    // A response that is not a JSON object makes getAsJsonObject throw, and that
                    // also ends in onError.
                    JsonObject obj = voucherResponse.getAsJsonObject();
                    // get returns null for a missing field, so getAsString on it throws. RxJava
                    // sends an exception thrown in onNext to onError, which hides the spinner, logs
                    // it and tells the user.
                    String status  = obj.get("request_status").getAsString();
                    String account_balance = obj.get("account_balance").getAsString();
                    showProgress(false);
                    Log.d("NO",obj.toString());
                    // Only "1" and "0" give feedback; any other status just hides the spinner.
                    if (status != null && status.equalsIgnoreCase("1")) {
                        // Example: a stored balance of 5.0 and a returned "15.0" set val to 10.0;
                        // with no stored balance above zero, val becomes 15.0.
                        val = val>0?Double.parseDouble(account_balance) - val :Double.parseDouble(account_balance);
                        Preference.savePreference(getString(R.string.sharedPrefAccountBalance),account_balance , VoucherActivity.this);
                        // context is set to null in onDestroy, so the base context is used for the
                        // toast if a callback arrives after that.
                        if(context==null){context=getBaseContext();}
                        nextIntent = new Intent(VoucherActivity.this,MainActivity.class); //Intent to MainActivity
                        nextIntent.putExtra("acc_balance",account_balance);
                        // CLEAR_TOP removes any activities above an existing MainActivity, so Back
                        // from MainActivity does not return to this screen.
                        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP); //flags to clear activity Stack in Android
                        startActivity(nextIntent);
                        Toast.makeText(context, "You have Successfully recharged your account", Toast.LENGTH_SHORT).show();
                    }
                    else if (status != null && status.equalsIgnoreCase("0")) {
                        Toast.makeText(context, "Invalid PIN", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            observable.unsubscribeOn(Schedulers.io());
        }
        catch (Exception e) {
            Log.e(TAG, "ERROR");
        }
    }

    /**
     * Sets visibility at once, then fades alpha over the platform's short animation time, and sets
     * the same visibility again when the fade ends.
     */
    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        spinner.setVisibility(show ? View.VISIBLE : View.GONE);
        spinner.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                spinner.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops a late response from running callbacks against the references
        // cleared below.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        showProgress(false);
        finish();
        super.onDestroy();
        /**
         * release member references
         */
        topup = null;
        etPin = null;
        nextIntent = null;
        context = null;
        toolbar = null;
        service = null;
        System.gc();
    }
}
