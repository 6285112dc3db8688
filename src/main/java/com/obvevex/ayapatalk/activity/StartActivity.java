package com.obvevex.ayapatalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.db.DBHelper;
import com.obvevex.ayapatalk.model.CountryRate;
import com.obvevex.ayapatalk.model.ProfileBean;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Preference;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Sign-in and registration: verifies the phone number, finds or creates its account and profile,
 * stores them and opens the main screen.
 */
public class StartActivity extends BaseActivity {
    private static final int SIGN_IN_REQUEST = 3;
    private final String TAG = "StartActivity";
    private ProgressBar spinner;
    private Button btnSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        service = ObvevexTalkService.getInstance();
        if (commonvariable.countryArray == null) {
            commonvariable.countryArray = getCountryFromLocalJson();
        }
        spinner = (ProgressBar) findViewById(R.id.start_progress);
        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAccountKitSmsFlow(SIGN_IN_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SIGN_IN_REQUEST || data == null) {
            return;
        }
        AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
        if (loginResult.getError() != null) {
            Toast.makeText(this, loginResult.getError().getErrorType().getMessage(), Toast.LENGTH_SHORT).show();
        } else if (loginResult.wasCancelled() || loginResult.getAccessToken() == null) {
            Toast.makeText(this, "Sign in cancelled", Toast.LENGTH_SHORT).show();
        } else {
            AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                @Override
                public void onSuccess(Account account) {
                    signIn("+" + account.getPhoneNumber().getCountryCode(), account.getPhoneNumber().toString().replace("+", ""));
                }

                @Override
                public void onError(AccountKitError error) {
                    Toast.makeText(StartActivity.this, error.getErrorType().getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Finds the subscriber of the mobile number or creates the account, then creates the profile.
     *
     * @param countryCode - dial code, e.g. +44
     * @param mobile      - the full number in digits, e.g. 447700900123
     */
    private void signIn(final String countryCode, final String mobile) {
        final CountryRate country = getcountryNames(countryCode, mobile);
        final String isoCode = country == null ? "" : country.getIsoCode().toUpperCase();
        final String countryName = country == null ? "" : country.getName();
        final String timestamp = DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
        final String url = "https://json-api.example/";
        final String[] account = new String[3];
        spinner.setVisibility(View.VISIBLE);
        btnSignIn.setEnabled(false);
        mSubscription = service.viewSubscriberMobile(url + "api/Customer?mobile=" + mobile)
                .flatMap(new Func1<JsonElement, Observable<JsonElement>>() {
                    @Override
                    public Observable<JsonElement> call(JsonElement subscriber) {
                        if (subscriber.getAsJsonObject().get("request_status").getAsString().equals("1")) {
                            return Observable.just(subscriber);
                        }
                        return service.createAccount(url, timestamp, "", "", "", "", "", "", "", "", isoCode, "", "", mobile, "", "Android", "", "", "", "", "", "");
                    }
                })
                .flatMap(new Func1<JsonElement, Observable<JsonElement>>() {
                    @Override
                    public Observable<JsonElement> call(JsonElement subscriber) {
                        JsonObject obj = subscriber.getAsJsonObject();
                        account[0] = obj.get("subscriber_account").getAsString();
                        account[1] = obj.get("subscriber_credit").getAsString();
                        account[2] = obj.get("access_number").getAsString();
                        return service.createProfile(url, "", mobile, account[0], countryCode, commonvariable.iMEI_Number, "Android");
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "ERROR");
                        spinner.setVisibility(View.GONE);
                        btnSignIn.setEnabled(true);
                        Toast.makeText(StartActivity.this, "Sign in failed, please try again", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(JsonElement profileResponse) {
                        JsonObject profile = profileResponse.getAsJsonObject();
                        Preference.savePreference(getString(R.string.sharedPrefMyMobileNo), "+" + mobile, StartActivity.this);
                        Preference.savePreference(getString(R.string.sharedPrefAccountNo), account[0], StartActivity.this);
                        Preference.savePreference(getString(R.string.sharedPrefAccountBalance), account[1], StartActivity.this);
                        Preference.savePreference(getString(R.string.sharedPrefAccessNumber), account[2], StartActivity.this);
                        Preference.savePreference(getString(R.string.sharedPrefCountryCode), countryCode, StartActivity.this);
                        Preference.savePreference(getString(R.string.sharedPrefcountryisoCode), isoCode, StartActivity.this);
                        Preference.savePreference(getString(R.string.sharedPrefhfISOCode), isoCode, StartActivity.this);
                        Preference.savePreference(getString(R.string.sharedPrefCountryName), countryName, StartActivity.this);
                        Preference.savePreference(getString(R.string.sharedPrefProfileId), profile.get("Id").getAsString(), StartActivity.this);
                        Preference.savePreference(getString(R.string.sharedPrefLoginStatus), "LOGIN", StartActivity.this);
                        commonvariable.setAccessnum(account[2]);
                        ProfileBean profileBean = new ProfileBean();
                        profileBean.setName(text(profile, "Name"));
                        profileBean.setEmail(text(profile, "Email"));
                        profileBean.setPhone(mobile);
                        profileBean.setAccount(account[0]);
                        profileBean.setImei(commonvariable.iMEI_Number);
                        profileBean.setCountry(countryCode);
                        helper = new DBHelper(StartActivity.this);
                        helper.open();
                        helper.insertProfileInfo(profileBean);
                        helper.close();
                        if (!hasPermissions(StartActivity.this, PERMISSIONS)) {
                            ActivityCompat.requestPermissions(StartActivity.this, PERMISSIONS, PERMISSION_ALL);
                        }
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                        finish();
                    }
                });
    }

    private static String text(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : null;
    }
}
