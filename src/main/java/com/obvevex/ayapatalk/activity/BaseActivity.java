package com.obvevex.ayapatalk.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.adapter.PromotionAdapter;
import com.obvevex.ayapatalk.db.DBHelper;
import com.obvevex.ayapatalk.fragment.CommonMsgFragment;
import com.obvevex.ayapatalk.model.CommonBean;
import com.obvevex.ayapatalk.model.ContactBean;
import com.obvevex.ayapatalk.model.CountryRate;
import com.obvevex.ayapatalk.model.ProfileBean;
import com.obvevex.ayapatalk.model.PromotionViewBean;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.service.model.Response.ProfileResponse;
import com.obvevex.ayapatalk.service.model.Response.UpdateAccountResponse;
import com.obvevex.ayapatalk.util.ImageUtils;
import com.obvevex.ayapatalk.util.Preference;
import com.obvevex.ayapatalk.util.Workspace;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the app's screens: the service, database and shared state they use, and the calls that
 * several screens and fragments share. Fragments also build it bare with new BaseActivity() and
 * hand it Resources through setResources().
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    public static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
    public static final int PERMISSION_ALL = 1;
    private static final String JSON_URL = "https://json-api.example/";

    protected ObvevexTalkService service;
    protected DBHelper helper;
    protected Context context;
    protected Subscription mSubscription;
    protected final CommonBean commonvariable = Workspace.getInstance().getDtoCommon();
    protected ListView listpromo;
    protected PromotionAdapter promotionAdapter;
    private Resources resources;

    // Toolbar back arrow
    protected final View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    protected final OnTaskCompleted taskcompletedListener = new OnTaskCompleted() {
        @Override
        public void onTaskCompleted(Subscription mSubscription) {
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
        }

        @Override
        public void onTaskCompletedRate() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    public void setResources(Resources res) {
        resources = res;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /*Shows the no internet popup when there is no network*/
    protected void checkConnection() {
        if (!ConnectivityReceiver.isConnected()) {
            CommonMsgFragment.newInstance().show(getFragmentManager(), "no_internet");
        }
    }

    /*Device id sent with the profile*/
    protected String getUniqueId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /*Country data (name, dial_code, iso_code, timezone) from the assets*/
    protected JSONArray getCountryFromLocalJson() {
        try {
            InputStream in = getAssets().open("countries.json");
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            JSONArray countries = new JSONArray(scanner.next());
            in.close();
            return countries;
        } catch (Exception e) {
            Log.e(TAG, "ERROR");
            return new JSONArray();
        }
    }

    /*Gets a token for the stored number; the service interceptor sends it with each request*/
    protected void getToken() {
        String phone = Preference.showPreference(getString(R.string.sharedPrefMyMobileNo), this);
        String countryCode = Preference.showPreference(getString(R.string.sharedPrefCountryCode), this);
        ObvevexTalkService.getInstance().generateToken(JSON_URL, "password", phone.replace("+", ""), countryCode)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "ERROR");
                    }

                    @Override
                    public void onNext(JsonElement tokenResponse) {
                        JsonObject obj = tokenResponse.getAsJsonObject();
                        Workspace.getInstance().getDtoCommon().setToken(obj.get("token_type").getAsString() + " " + obj.get("access_token").getAsString());
                    }
                });
    }

    /*Starts the phone number sign-in; the result comes back to onActivityResult with requestCode*/
    protected void initAccountKitSmsFlow(int requestCode) {
        startActivityForResult(new Intent(this, AccountKitActivity.class), requestCode);
    }

    /*Fetches the balance from the carrier and saves it*/
    protected void getAccountBalance(String accno) {
        String timestamp = DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
        String str = "timestamp=" + timestamp + "&accno=" + accno + "&request_type=view_subscriber&username=API_USERNAME&userpwd=API_PASSWORD";
        mSubscription = ObvevexTalkService.getInstance().accountbalanceupdate("http://service.example/view_subscriber.asp?" + str)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UpdateAccountResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "ERROR");
                    }

                    @Override
                    public void onNext(UpdateAccountResponse accountResponse) {
                        if (accountResponse.request_status.equals("1")) {
                            Preference.savePreference(getString(R.string.sharedPrefAccountBalance), accountResponse.subscriber_credit, BaseActivity.this);
                        }
                    }
                });
    }

    /*Fetches the promotions of the profile into the shared list, and shows them when the list view is set*/
    protected void getPromotion(String profileId) {
        ObvevexTalkService.getInstance().viewPromotions(JSON_URL + "api/Promotions?profileId=" + profileId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "ERROR");
                    }

                    @Override
                    public void onNext(JsonElement promotions) {
                        ArrayList<PromotionViewBean> list = new ArrayList<>();
                        for (JsonElement element : promotions.getAsJsonArray()) {
                            JsonObject obj = element.getAsJsonObject();
                            list.add(new PromotionViewBean(obj.get("ImageUrl").getAsString(), obj.get("PromotionCode").getAsString()));
                        }
                        Workspace.getInstance().getDtoCommon().promotionList = list;
                        if (listpromo != null) {
                            promotionAdapter = new PromotionAdapter(getBaseContext(), list);
                            listpromo.setAdapter(promotionAdapter);
                        }
                    }
                });
    }

    /*Fetches the profile of the number and saves it in the profile table*/
    protected void getuserprofileinfostart(String phone) {
        ObvevexTalkService.getInstance().getProfile(JSON_URL + "api/Profiles?phoneNumber=" + phone)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProfileResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "ERROR");
                    }

                    @Override
                    public void onNext(ProfileResponse profileResponse) {
                        if (profileResponse.PhoneNumber == null) {
                            return;
                        }
                        ProfileBean profile = new ProfileBean();
                        profile.setName(profileResponse.Name);
                        profile.setPhone(profileResponse.PhoneNumber);
                        profile.setAccount(profileResponse.AccountNumber);
                        profile.setEmail(profileResponse.Email);
                        profile.setImei(profileResponse.IMEI);
                        profile.setCountry(profileResponse.Country);
                        DBHelper db = new DBHelper(BaseActivity.this);
                        db.open();
                        db.insertProfileInfo(profile);
                        db.close();
                    }
                });
    }

    /*Fetches the call rates, replaces the stored ones and the shared list*/
    public void getCountryRates(final Context ratecontext) {
        ObvevexTalkService.getInstance().countryRates(JSON_URL + "api/Rates")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "ERROR");
                    }

                    @Override
                    public void onNext(JsonElement rates) {
                        Resources res = ratecontext.getResources();
                        ArrayList<CountryRate> list = new ArrayList<>();
                        DBHelper db = new DBHelper(ratecontext);
                        db.open();
                        db.deleteAllRates();
                        for (JsonElement element : rates.getAsJsonArray()) {
                            JsonObject obj = element.getAsJsonObject();
                            String iso = obj.get("IsoCode").getAsString().toLowerCase(Locale.ROOT);
                            Bitmap flag = BitmapFactory.decodeResource(res, flagResource(res, ratecontext.getPackageName(), iso));
                            String timezone = countryField(iso, "timezone");
                            CountryRate rate = new CountryRate(obj.get("CountryName").getAsString(), obj.get("CountryCode").getAsString(),
                                    obj.get("Mobile").getAsString(), obj.get("Landline").getAsString(), iso, flag, timezone);
                            list.add(rate);
                        }
                        // Stored in name order too: RatesFragment reads the table back in row order
                        Collections.sort(list, new Comparator<CountryRate>() {
                            @Override
                            public int compare(CountryRate a, CountryRate b) {
                                return a.getName().compareToIgnoreCase(b.getName());
                            }
                        });
                        for (CountryRate rate : list) {
                            db.insertCountryRates(rate.getName(), rate.getCode(), rate.getIsoCode(), rate.getRateLandLine(), rate.getRateMobile(),
                                    ImageUtils.getBytes(rate.getImageID()), countryField(rate.getIsoCode(), "timezone"));
                        }
                        db.close();
                        Workspace.getInstance().getDtoCommon().allCountryRateList = list;
                    }
                });
    }

    /*Country of a number: name, dial code, iso code (lower case), rates and time zone*/
    public CountryRate getcountryNames(String dialCode, String phone) {
        String code = dialCode.replace("+", "");
        String iso = null;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            String digits = phone.replace("+", "").replace(" ", "").replace("-", "");
            if (digits.startsWith("00")) {
                digits = digits.substring(2);
            }
            if (!digits.startsWith(code)) {
                digits = code + digits;
            }
            iso = util.getRegionCodeForNumber(util.parse("+" + digits, null));
        } catch (Exception e) {
            Log.e(TAG, "ERROR");
        }
        if (iso == null || iso.equals("ZZ")) {
            try {
                iso = util.getRegionCodeForCountryCode(Integer.parseInt(code));
            } catch (Exception e) {
                return null;
            }
        }
        iso = iso.toLowerCase(Locale.ROOT);
        String name = countryField(iso, "name");
        if (name == null) {
            return null;
        }
        String rateMobile = "", rateLand = "";
        ArrayList<CountryRate> rates = Workspace.getInstance().getDtoCommon().allCountryRateList;
        if (rates != null) {
            for (CountryRate rate : rates) {
                if (rate.getIsoCode().equals(iso)) {
                    rateMobile = rate.getRateMobile();
                    rateLand = rate.getRateLandLine();
                }
            }
        }
        return new CountryRate(name, "+" + code, rateMobile, rateLand, iso, null, countryField(iso, "timezone"));
    }

    /*Field of the country with this iso code in the country data, or null*/
    private static String countryField(String iso, String field) {
        JSONArray countries = Workspace.getInstance().getDtoCommon().countryArray;
        if (countries == null) {
            return null;
        }
        for (int i = 0; i < countries.length(); i++) {
            JSONObject obj = countries.optJSONObject(i);
            if (obj.optString("iso_code").equalsIgnoreCase(iso)) {
                return obj.optString(field);
            }
        }
        return null;
    }

    /*Flag drawable of an iso code; "do" is a keyword, so its drawable is do_*/
    protected static int flagResource(Resources res, String packageName, String iso) {
        return res.getIdentifier(iso.equals("do") ? "do_" : iso, "drawable", packageName);
    }

    /**
     * Reads the phone's contacts with their country and app-user state into the shared lists, then
     * reports to the listener. Creating it starts the work; the contacts already loaded are reused
     * unless a contact was just added.
     */
    public class ExecuteDataTask {

        public ExecuteDataTask(final String countryCode, final String isoCode, final Context taskcontext, final OnTaskCompleted listener) {
            final CommonBean common = Workspace.getInstance().getDtoCommon();
            if (!common.getAddNewContact() && !common.allContacts.isEmpty()) {
                listener.onTaskCompleted(null);
                return;
            }
            final Subscription[] subscription = new Subscription[1];
            subscription[0] = Observable.fromCallable(new java.util.concurrent.Callable<ArrayList<ContactBean>>() {
                @Override
                public ArrayList<ContactBean> call() {
                    return readContacts(countryCode, isoCode, taskcontext);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ArrayList<ContactBean>>() {
                        @Override
                        public void onCompleted() {
                            listener.onTaskCompleted(subscription[0]);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "ERROR");
                        }

                        @Override
                        public void onNext(ArrayList<ContactBean> contacts) {
                            ArrayList<ContactBean> national = new ArrayList<>();
                            ArrayList<ContactBean> international = new ArrayList<>();
                            for (ContactBean contact : contacts) {
                                (contact.getNationalinternation() ? national : international).add(contact);
                            }
                            common.allContacts.clear();
                            common.allContacts.addAll(contacts);
                            common.setNationalContacts(national);
                            common.setInterNationalContacts(international);
                            common.setAddNewContact(false);
                        }
                    });
        }

        private ArrayList<ContactBean> readContacts(String countryCode, String isoCode, Context taskcontext) {
            ArrayList<ContactBean> contacts = new ArrayList<>();
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI};
            Cursor cursor = taskcontext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            if (cursor == null) {
                return contacts;
            }
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            ArrayList<String> numbers = new ArrayList<>();
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (name == null || name.trim().equals("") || number == null) {
                    continue;
                }
                String iso = isoCode.toLowerCase(Locale.ROOT);
                String dial = countryCode;
                String international = number.replaceAll("[^0-9+]", "");
                try {
                    Phonenumber.PhoneNumber parsed = util.parse(number, isoCode.toUpperCase(Locale.ROOT));
                    dial = "+" + parsed.getCountryCode();
                    international = util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", "");
                    iso = util.getRegionCodeForNumber(parsed).toLowerCase(Locale.ROOT);
                } catch (Exception e) {
                    Log.e(TAG, "ERROR");
                }
                String countryName = countryField(iso, "name");
                int flag = resources == null ? 0 : flagResource(resources, taskcontext.getPackageName(), iso);
                numbers.add(international);
                contacts.add(new ContactBean("0", name, number, cursor.getLong(3), countryName, iso, flag,
                        cursor.getString(4), cursor.getInt(2), iso.equalsIgnoreCase(isoCode), dial));
            }
            cursor.close();
            // Contacts who use the app get their profile id as uid, the others "0"
            HashMap<String, String> users = new HashMap<>();
            if (!numbers.isEmpty()) {
                try {
                    JsonElement found = ObvevexTalkService.getInstance().getyellowusers(JSON_URL + "api/Profiles/AppUsers?numbers=" + android.text.TextUtils.join(",", numbers)).toBlocking().first();
                    for (JsonElement element : found.getAsJsonArray()) {
                        users.put(element.getAsJsonObject().get("PhoneNumber").getAsString(), element.getAsJsonObject().get("Id").getAsString());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ERROR");
                }
            }
            for (int i = 0; i < contacts.size(); i++) {
                if (users.containsKey(numbers.get(i))) {
                    contacts.get(i).setUid(users.get(numbers.get(i)));
                }
            }
            Collections.sort(contacts, new Comparator<ContactBean>() {
                @Override
                public int compare(ContactBean a, ContactBean b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            return contacts;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }
}
