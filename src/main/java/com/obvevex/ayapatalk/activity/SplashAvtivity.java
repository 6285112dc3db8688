/*
 * Shows the splash layout while filling the shared Workspace with the country list and device id,
 * then routes the user on a timer. A stored login status of "LOGIN" combined with the contacts
 * permission loads the saved access number, promotion, rates and country data, then opens
 * MainActivity after one second. Every other case asks for any missing permissions, loads
 * resources and rates, and opens StartActivity after three seconds. The service singleton taken in
 * onCreate is released in onDestroy.
 */
package com.obvevex.ayapatalk.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Preference;
import com.obvevex.ayapatalk.util.Workspace;

public class SplashAvtivity extends BaseActivity {
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    /**
     * Kept as a field so the delayed Runnables can read the target that was chosen when they were
     * posted.
     */
    private Intent intent;
    private final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        service = ObvevexTalkService.getInstance();
        getToken();
        String login = Preference.showPreference(getBaseContext().getString(R.string.sharedPrefLoginStatus), this);
        // This runs before any branch, so every route leaves the workspace with the countries and
        // the unique id.
        Workspace.getInstance().getDtoCommon().countryArray = getCountryFromLocalJson();
        Workspace.getInstance().getDtoCommon().iMEI_Number = getUniqueId();

        // Only a login status equal to "LOGIN", in any letter case, takes the main route.
        if (login.equalsIgnoreCase("LOGIN")) {
            if (hasPermissions(getBaseContext(), Manifest.permission.READ_CONTACTS)) {

                // The access number is copied only when it is non-null and non-empty, so an empty
                // preference never overwrites the workspace value.
                if (Preference.showPreference((getString(R.string.sharedPrefAccessNumber)), this) != null && !Preference.showPreference((getString(R.string.sharedPrefAccessNumber)), this).equals("")) {
                    Workspace.getInstance().getDtoCommon().setAccessnum(Preference.showPreference((getString(R.string.sharedPrefAccessNumber)), this));
                }

                String profileid = Preference.showPreference((getString(R.string.sharedPrefProfileId)), this);
                String country_code = "";
                // Missing preferences fall back to "", so ExecuteDataTask always receives non-null
                // codes.
                if (Preference.showPreference((getString(R.string.sharedPrefCountryCode)), this) != null) {
                    country_code = Preference.showPreference((getString(R.string.sharedPrefCountryCode)), this);

                }
                String countryIsoCode = "";
                if (Preference.showPreference((getString(R.string.sharedPrefcountryisoCode)), this) != null) {
                    countryIsoCode = Preference.showPreference((getString(R.string.sharedPrefcountryisoCode)), this);

                }
                // A promotion is requested only when a profile id is stored.
                if (profileid != null && !profileid.equals("")) {
                    getPromotion(profileid);
                }

                setResources(getResources());
                getCountryRates(getBaseContext());
                new ExecuteDataTask(country_code, countryIsoCode, getBaseContext(), taskcompletedListener);
                // The Runnable is posted to this thread's looper, and finish() removes the splash
                // screen so Back does not return to it.
                new Handler().postDelayed(new Runnable() {

                    //Showing splash screen with a timer

                    @Override
                    public void run() {
                        // This method will be executed once the timer is over
                        // Start your app main activity
                        intent = new Intent(SplashAvtivity.this, MainActivity.class);

                        startActivity(intent);
                        // close this activity
                        finish();
                    }
                }, 1000);

            } else {
                // The permission request does not block navigation: StartActivity still opens
                // after 3000 ms, whatever the user answers.
                if (!hasPermissions(this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
                }
                setResources(getResources());
                getCountryRates(getBaseContext());
                intent = new Intent(this, StartActivity.class);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startActivity(intent);
                        finish();
                    }
                }, 3000);
            }
        } else {
            setResources(getResources());
            getCountryRates(getBaseContext());
            intent = new Intent(this, StartActivity.class);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    startActivity(intent);
                    finish();
                }
            }, 3000);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the objects held by the singleton taken in onCreate, then drops this activity's
        // reference to it.
        service.destroyInstanceObjects();
        service = null;
        System.gc();
    }
}
