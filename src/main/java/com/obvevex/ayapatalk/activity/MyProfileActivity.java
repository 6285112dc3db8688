/*
 * Shows the signed-in user's profile and the account's other phone numbers, and lets the user add
 * a number or replace their own number after an SMS check through the Account Kit login flow.
 * onCreate fills the text fields from the local database through setFields, then showAddCli
 * fetches the account's numbers and fills the list when that stream completes. The add and change
 * buttons start the SMS flow. onActivityResult treats request code 1 as an add and passes the
 * verified number to addAnotherCli, and treats code 2 as a change and calls updateCli. A
 * successful change, or choosing YES after an add, ends in removeAllShared, which wipes stored
 * login data and local records and restarts at StartActivity. The current network request is kept
 * in the inherited mSubscription, which onDestroy cancels.
 */
package com.obvevex.ayapatalk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.adapter.ShowNumberAdapter;
import com.obvevex.ayapatalk.db.DBHelper;
import com.obvevex.ayapatalk.model.CountryRate;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.service.model.Response.HotdialResponse;
import com.obvevex.ayapatalk.service.model.Response.ShowNumberResponse;
import com.obvevex.ayapatalk.service.model.Response.ShowNumbersBean;
import com.obvevex.ayapatalk.service.model.Response.user_entry1;
import com.obvevex.ayapatalk.util.Preference;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The helper, service, context and mSubscription fields used throughout are inherited, because
 * this class does not declare them.
 */
public class MyProfileActivity extends BaseActivity {

    private final String TAG = "MyProfileActivity";
    /**
     * Both are read from preferences in onCreate. phonenum may hold a leading "+", which each use
     * strips before building a key or a request.
     */
    private String phonenum, accountnum;
    private Button btnChange, btnAdd = null;
    protected ShowNumberAdapter listViewAdaptershownumber = null;
    private RelativeLayout editLayout;
    private ListView numberlist;
    private ImageView imgCountry;
    String iso_code;
    CountryRate countryRate;
    Resources res;
    AlertDialog.Builder alertDialog;
    /**
     * Replaced by a new empty list on each showAddCli call, filled in its onNext and handed to the
     * adapter in onCompleted.
     */
    private ArrayList<ShowNumbersBean> numberarray;
    private TextView etName, etEmail, etPhone;
    private Context profilecontext;
    private String ownphone;
    private Intent nextIntent;
    private Cursor cursor;
    /**
     * Parsed from the updateCli response. Only "1" counts as success.
     */
    String updateclistatus, updateclierrormsg;
    JsonObject jObjaddnum;
    /**
     * Same parsing as for updateCli, applied to the addAnotherCli response.
     */
    String statusaddnum, errormsgaddnum;
    List<user_entry1> userEntries;
    String cli;
    ShowNumbersBean numberbean;
    /**
     * Set by setListViewHeightBasedOnChildren from whatever adapter the measured list holds.
     */
    ShowNumberAdapter listAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The base context builds the DBHelper here and again in setFields.
        profilecontext = getBaseContext();
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP keeps the arrow's shape and paints it black.
        upArrow.setColorFilter(ContextCompat.getColor(this,
                R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // clicklistener is inherited, because this class does not declare it.
        toolbar.setNavigationOnClickListener(clicklistener);
        etName = (TextView) findViewById(R.id.pro_name);
        etEmail = (TextView) findViewById(R.id.pro_txtmail);
        etPhone = (TextView) findViewById(R.id.pro_number);
        imgCountry = (ImageView) findViewById(R.id.pro_country);
        btnChange = (Button) findViewById(R.id.btnchange_number);
        btnAdd = (Button) findViewById(R.id.btnadd_number);
        editLayout = (RelativeLayout) findViewById(R.id.editset);
        numberlist = (ListView) findViewById(R.id.listviewshownum);
        btnChange.setBackgroundResource(R.drawable.profile_button_shapes);
        btnChange.setText(getString(R.string.digit_btn_change_number));
        btnChange.setTextSize(16);
        btnChange.setTextColor(getResources().getColor(R.color.colorRoyalBlue));
        btnChange.setAllCaps(false);
        btnAdd.setBackgroundResource(R.drawable.profile_button_shapes);
        btnAdd.setText(getString(R.string.digit_btn_add_number));
        btnAdd.setTextSize(16);
        btnAdd.setTextColor(getResources().getColor(R.color.colorRoyalBlue));
        btnAdd.setAllCaps(false);
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.plus_add);
        // setCompoundDrawables draws a drawable at its own bounds, so the 60 by 60 pixel bounds
        // must be set first, or the icon has no size.
        drawable.setBounds(0, 0, 60, 60);
        btnAdd.setCompoundDrawables(drawable, null, null, null);
        // Both values come from the app's preferences through Preference, keyed by string
        // resources.
        phonenum = Preference.showPreference(getString(R.string.sharedPrefMyMobileNo), this);
        accountnum = Preference.showPreference(getString(R.string.sharedPrefAccountNo), this);
        if (helper == null) {
            helper = new DBHelper(profilecontext);
        }
        service = ObvevexTalkService.getInstance();
        // setFields needs phonenum and the helper, and showAddCli needs accountnum and service, so
        // these two calls must stay after the lines above.
        setFields();
        showAddCli();
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult reads request code 1 as adding a number to the account.
                initAccountKitSmsFlow(1);
            }
        });
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 makes onActivityResult replace the own number through updateCli.
                initAccountKitSmsFlow(2);
            }
        });
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(MyProfileActivity.this, MyProfileEditActivity.class);
                // CLEAR_TOP brings an existing MyProfileEditActivity to the top instead of
                // stacking a second one.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        });
        // Clears any earlier Account Kit session when the screen opens.
        AccountKit.logOut();
        numberlist.setScrollContainer(false);
        // The list only displays numbers. setListViewHeightBasedOnChildren later sizes it to all
        // rows, so it has nothing of its own to scroll.
        numberlist.setClickable(false);
        numberlist.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }

    /*
   To check activity result for sms based login
    */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Reads the Account Kit result from the returned intent and handles three outcomes: an
        // error shows its message, a cancel does nothing, and a success looks up the account.
        super.onActivityResult(requestCode, resultCode, data);
        // The result is read from data under the "account_kit_log_in_result" key.
        AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
        if (loginResult.getError() != null) {
            Toast.makeText(this, loginResult.getError().getErrorType().getMessage(), Toast.LENGTH_SHORT).show();

        } else if (loginResult.wasCancelled()) {
        } else {
            // Only a result that carries an access token leads to the account lookup.
            if (loginResult.getAccessToken() != null) {
                AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                    @Override
                    public void onSuccess(final Account account) {
                        account.getId();
                        final PhoneNumber newphoneNumber = account.getPhoneNumber();
                        // PhoneNumber.toString gives the number with a leading "+". Each branch
                        // below removes it, so "+441234567890" is sent as "441234567890".
                        String newphonenumber = newphoneNumber.toString();
                        if (account.getPhoneNumber() != null) {

                            Log.e("CountryCode", "" + account.getPhoneNumber().getCountryCode());
                            Log.e("PhoneNumber", "" + account.getPhoneNumber().getPhoneNumber());

                            // requestCode comes from the flow started by the button: 1 for add, 2
                            // for change.
                            if (requestCode == 1) {
                                //user clicked on add
                                addAnotherCli(accountnum, newphonenumber.replace("+", ""));
                            } else if (requestCode == 2) {
                                //user clicked on change
                                ownphone = newphonenumber.replace("+", "");
                                // The old number is passed as stored, with or without "+".
                                // updateCli strips it.
                                updateCli(accountnum, phonenum, ownphone);

                            }
                        }

                    }

                    @Override
                    public void onError(final AccountKitError error) {
                        // Lookup failures are only logged, and the user sees nothing.
                        Log.e(TAG, error.toString());

                    }
                });
            }
        }
    }

    /**
     *  Retrieve the profile details from database
     */
    public void setFields() {
        // Loads the profile row for the stored number and fills phone, name, email and flag. If no
        // cursor comes back, preference values and fixed placeholders are used instead. Any
        // exception is logged and the fields keep their earlier text.
        try {
            if (helper != null) {
                helper = new DBHelper(profilecontext);
            }

            helper.open();

            // The database key is the number without "+", so "+4411" looks up "4411".
            cursor = helper.getProfileDataDb(phonenum.replace("+", ""));

            if (cursor != null) {

                // Only the first row is read.
                cursor.moveToFirst();
                String pnumres = cursor.getString(cursor
                        .getColumnIndex("phone_no"));
                String nameres = cursor.getString(cursor
                        .getColumnIndex("name"));
                String emailres = cursor.getString(cursor
                        .getColumnIndex("email"));
                String countryres = cursor.getString(cursor
                        .getColumnIndex("country_code"));

                // The stored number has no "+", so one is added for display.
                etPhone.setText("+" + pnumres);
                // The literal text "null" counts as missing too, and shows the "My Name"
                // placeholder.
                if (nameres != null && !nameres.equals(null) && !nameres.equals("null")) {
                    etName.setText(nameres);
                } else {
                    etName.setText("My Name");
                }

                if (emailres != null && !emailres.equals(null) && !emailres.equals("null")) {

                    etEmail.setText(String.valueOf(emailres));

                } else {
                    etEmail.setText("My Mail");
                }
                // A flag failure in this branch is caught here, so the text fields already set
                // stay as they are. In the else branch a flag failure reaches the outer catch.
                try {
                setImageFlag(countryres, pnumres);
                }catch (Exception e){
                    Log.e(TAG,"ERROR");
                }


            } else {
                String phonenumber = Preference.showPreference(getString(R.string.sharedPrefMyMobileNo), this);
                String isocode = Preference.showPreference(getString(R.string.sharedPrefCountryCode), this);
                etPhone.setText(phonenumber);
                etName.setText("My Name");
                etEmail.setText("My Mail");
                setImageFlag(isocode, phonenumber);
            }

            // The cursor is closed before the helper that produced it.
            if (cursor != null) {
                cursor.close();
            }

            helper.close();

        } catch (Exception e) {
            Log.d(TAG, "ERROR");
        }
    }


    /**
     * Sets the ListView height so that all its items are shown
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // The cast ties this method to lists that use ShowNumberAdapter. A list with no adapter is
        // left unchanged.
        listAdapter = (ShowNumberAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // The list's current width is wrapped in an UNSPECIFIED spec for measuring each row.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so the adapter can reuse it
            // while each row is measured in turn.
            view = listAdapter.getView(i, view, listView);

            // The first row gets explicit layout params so that measuring it has params to work
            // from.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        // Total height of all items plus the dividers between them
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The dividers number one fewer than the rows. For example, three rows of 120 px with 2 px
        // dividers give 360 + 2 * 2 = 364 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Set list height
        numberlist.setLayoutParams(params);
    }


    /**
     * Set flag for a particular country stored in db
     *
     * @param countryres - country code from db
     * @param pnumres    - phone number from db
     */
    private void setImageFlag(String countryres, String pnumres) {


        // Appending "" turns a null country code into the text "null" before the lookup.
        // getcountryNames is inherited and can return null.
        countryRate = getcountryNames(countryres + "", pnumres);
        int resourceId = 0;
        // "GB" stays only when no CountryRate is found, and in that case the image is not changed.
        iso_code = "GB";
        if (countryRate != null) {

            iso_code = countryRate.getIsoCode();

            res = getResources();
            if (res != null) {

                // do is a Java keyword, so no R.drawable field can carry that name, and the
                // Dominican flag is stored as "do_".
                if (iso_code.toLowerCase().equals("do")) {

                    resourceId = res.getIdentifier("do_", "drawable", getPackageName());

                } else {

                    // The ISO code in lower case names the drawable, so "IN" looks up "in".
                    // getIdentifier returns 0 when nothing matches.
                    resourceId = res.getIdentifier(iso_code.toLowerCase(), "drawable", getPackageName());
                }
            }
            // If getResources returned null, resourceId is still 0 here.
            imgCountry.setImageResource(resourceId);
        }

    }

    /**
     * Remove stored data in sharedpreferences
     * @param key
     */
    public void removeFromSharedPreferences(String key) {
        // Works on the default shared preferences of the inherited context field.
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().remove(key).commit();
        }

        // After the single key is removed, the editor clears every entry and the activity
        // finishes. Each call therefore empties the whole preference file, and later calls find
        // nothing left to remove.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
        finish();

    }

    /**
     * To update old cli to new cli
     * @param accnum
     * @param oldnum - old number
     * @param newnum - new number
     */
    public void updateCli(String accnum, final String oldnum, String newnum) {

        // The "+" is stripped from all three values. For example, old "+4411", new "4422" and
        // account "123" give oldcli=4411&newcli=4422&accountNumber=123.
        String path = "api/PhoneNumber/UpdateCli?oldcli=" + oldnum.replace("+", "") + "&newcli=" + newnum.replace("+", "") + "&accountNumber=" + accnum.replace("+", "");
        try {
            final Observable<JsonElement> observable = service.updateCli("http://api.service.example/" + path);
            // The request runs on an IO thread and is observed on the main thread, so onNext can
            // show toasts and start activities.
            mSubscription = observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JsonElement>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "ERROR");
                        }

                        @Override
                        public void onNext(JsonElement updatecliResponse) {
                            JsonObject jObj = updatecliResponse.getAsJsonObject();

                            // A missing field becomes "", so the equals check below never runs on
                            // null.
                            updateclistatus = ((jObj.get("request_status") != null) ? jObj.get("request_status").getAsString() : "");
                            updateclierrormsg = ((jObj.get("error_msg") != null) ? jObj.get("error_msg").getAsString() : "");
                            if (context == null) {
                                context = getBaseContext();
                            }
                            // On success the old number's hotdial entry is deleted and the user is
                            // logged out. Otherwise the server's error message is shown.
                            if (updateclistatus.equals("1")) {
                                removeHotdial(oldnum, accountnum);
                                removeAllShared();
                            } else {
                                Toast.makeText(context, updateclierrormsg, Toast.LENGTH_LONG).show();
                            }
                        }

                    });
            observable.unsubscribeOn(Schedulers.io());
        } catch (Exception e) {
            Log.d(TAG, "ERROR");
        }


    }


    /**
     * To delete cli from hotdial manager if cli is updated
     * @param phonenumber
     * @param accnumber
     */
    public void removeHotdial(String phonenumber, String accnumber) {

        // The timestamp is digits only, running from year down to seconds.
        String timestamp = DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
        String ddi = Preference.showPreference(getString(R.string.sharedPrefAccessNumber), this);
        // The "+" becomes "00" for the cli, so "+4411" is sent as "004411".
        String params = "timestamp=" + timestamp + "&accno=" + accnumber + "&ddi=" + ddi + "&cli=" + phonenumber.replace("+", "00") + "&request_type=delete_hotdial&username=API_USERNAME&userpwd=API_PASSWORD";
        try {
            final Observable<HotdialResponse> observable = service.removehotdial("http://xcc.provider.example/remove_hotdial.asp?" + params);
            // At this point mSubscription still holds the updateCli request whose onNext called
            // this method, so that subscription is ended here.
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
            // Not kept in mSubscription: removeAllShared finishes the screen right after, and its
            // onDestroy must not cancel the removal
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HotdialResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "ERROR");
                        }

                        @Override
                        public void onNext(HotdialResponse hotdialresponse) {
                            // The response is only logged, and nothing waits on it.
                            Log.d("Response", hotdialresponse.toString());
                        }
                    });
            observable.unsubscribeOn(Schedulers.io());
        } catch (Exception e) {
            Log.e(TAG, "ERROR");
        }


    }


    /**
     * To add another cli to an account
     *
     * @param accnum          - account number
     * @param newphonenumber - new number to be added
     */
    public void addAnotherCli(String accnum, String newphonenumber) {

        // Neither value is stripped here. The only caller already removed the "+" from the new
        // number.
        String path = "api/PhoneNumber?accountNumber=" + accnum + "&phonenumber=" + newphonenumber;
        try {
            final Observable<JsonElement> observable = service.addanotherCli("http://api.service.example/" + path);
            // Any earlier request, such as a list load still running, is cancelled before
            // mSubscription is replaced.
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
            mSubscription = observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JsonElement>() {
                        @Override
                        public void onCompleted() {
                            // The Account Kit session ends once the add request completes, whether
                            // or not the add succeeded.
                            AccountKit.logOut();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "ERROR");
                        }

                        @Override
                        public void onNext(JsonElement addnewnumberResponse) {
                            jObjaddnum = addnewnumberResponse.getAsJsonObject();
                            statusaddnum = ((jObjaddnum.get("request_status") != null) ? jObjaddnum.get("request_status").getAsString() : "");
                            errormsgaddnum = ((jObjaddnum.get("error_msg") != null) ? jObjaddnum.get("error_msg").getAsString() : "");
                            // On success the user is asked whether to log in again. YES runs
                            // removeAllShared, which signs out and returns to StartActivity. NO
                            // only closes the dialog.
                            if (statusaddnum.equals("1")) {
                                // The dialog is built on the activity rather than a base context,
                                // because a dialog needs an activity window.
                                alertDialog = new AlertDialog.Builder(MyProfileActivity.this);
                                alertDialog.setTitle("Confirm Box...");
                                alertDialog.setMessage("Do you want to login?");
                                alertDialog.setIcon(R.mipmap.ic_launcher);
                                alertDialog.setNegativeButton("NO",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Toast.makeText(getApplicationContext(), "You clicked on NO", Toast.LENGTH_SHORT).show();
                                                dialog.cancel();
                                            }
                                        });

                                alertDialog.setPositiveButton("YES",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Toast.makeText(getApplicationContext(), "You clicked on YES", Toast.LENGTH_SHORT).show();
                                                removeAllShared();
                                            }
                                        });

                                alertDialog.show();
                            } else {
                                Toast.makeText(context, errormsgaddnum, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
            observable.unsubscribeOn(Schedulers.io());
        } catch (Exception e) {
            Log.d(TAG, "ERROR");
        }

    }


    /**
     * To display all numbers under particular account
     */
    public void showAddCli() {

        numberarray = new ArrayList<ShowNumbersBean>();
        // The request carries only the account number and the view_user request type, besides its
        // fixed fields.
        String params = "timestamp=20070131093012&accno=" + accountnum + "&request_type=view_user&username=API_USERNAME&userpwd=API_PASSWORD";
        try {
            final Observable<ShowNumberResponse> observable = service.showAllCli("http://xcc.provider.example/view_user.asp?" + params);
            // Kept in mSubscription so that onDestroy can cancel it, or a later addAnotherCli can
            // replace it.
            mSubscription = observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ShowNumberResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.d("Com", "Completed");
                            // The adapter is created only when the stream completes, so numbers
                            // from every onNext appear together. On error no adapter is set and
                            // the list stays empty.
                            listViewAdaptershownumber = new ShowNumberAdapter(getBaseContext(),
                                    numberarray);
                            numberlist.setAdapter(listViewAdaptershownumber);
                            // Must run after setAdapter, because the height calculation reads the
                            // list's adapter.
                            setListViewHeightBasedOnChildren(numberlist);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "ERROR");
                        }

                        @Override
                        public void onNext(ShowNumberResponse shownumberResponse) {
                            userEntries = shownumberResponse.user_entry;
                            for (int i = 0; i < userEntries.size(); i++) {
                                // Each user entry adds only the first cli from its user_cli_list.
                                cli = userEntries.get(i).user_cli_list.get(0).user_cli;

                                String phonenumber = Preference.showPreference(getString(R.string.sharedPrefMyMobileNo), MyProfileActivity.this);

                                // The user's own number is left out. With "+4411" stored, a cli of
                                // "4411" is skipped.
                                if (!cli.equals(phonenumber.replace("+", ""))) {
                                    numberbean = new ShowNumbersBean();
                                    numberbean.setUser_cli(cli);
                                    numberarray.add(numberbean);
                                }
                            }
                        }
                    });
            observable.unsubscribeOn(Schedulers.io());
        } catch (Exception e) {
            Log.d(TAG, "ERROR");
        }


    }

    /**
     * Method to remove all data from shared preference
     */
    public void removeAllShared() {

        // Signs the user out: it clears login preferences and the recent and transaction tables,
        // ends the Account Kit session and restarts the app at StartActivity.
        if (context == null) {
            context = getBaseContext();
        }
        if (helper != null) {
            helper = new DBHelper(context);
        }
        helper.open();
        // Every call goes through removeFromSharedPreferences, which clears the whole file and
        // calls finish each time.
        removeFromSharedPreferences(context.getString(R.string.sharedPrefNotificationPopup));
        removeFromSharedPreferences(context.getString(R.string.sharedPrefAccountNo));
        removeFromSharedPreferences(context.getString(R.string.sharedPrefAccountBalance));
        removeFromSharedPreferences(context.getString(R.string.sharedPrefLastTabOpened));
        removeFromSharedPreferences(context.getString(R.string.sharedPrefLoginStatus));
        removeFromSharedPreferences(context.getString(R.string.sharedPrefMyMobileNo));
        removeFromSharedPreferences(context.getString(R.string.sharedPrefCountryName));
        removeFromSharedPreferences(context.getString(R.string.sharedPrefCountryCode));
        // Written after all the removals, so the stored login status ends up as "LOGOUT".
        Preference.savePreference(context.getString(R.string.sharedPrefLoginStatus), "LOGOUT", this);
        helper.deleteAllRecent();
        helper.deleteAllTransaction();
        helper.close();
        AccountKit.logOut();
        service.destroyRetrofit();

        nextIntent = new Intent(this, StartActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so StartActivity is the only
        // activity left.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(nextIntent);
        finish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The profile is fetched again for the stored number without "+". setFields reruns on a
        // fixed 3000 ms delay and does not wait for that fetch.
        String phonenumber = Preference.showPreference(getString(R.string.sharedPrefMyMobileNo), this);
        Handler handler = new Handler();
        getuserprofileinfostart(phonenumber.replace("+", ""));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setFields();
            }
        }, 3000);
    }

    @Override
    public void onDestroy() {
        // Nulls the held views, data and services. destroyInstanceObjects runs on the service
        // before the reference is dropped. Cancelling mSubscription last stops a running list
        // load, add or update from reaching the destroyed screen.
        super.onDestroy();
        cursor = null;
        imgCountry = null;
        etName = null;
        etPhone = null;
        etEmail = null;
        helper = null;
        nextIntent = null;
        ownphone = null;
        phonenum = null;
        accountnum = null;
        btnChange = null;
        btnAdd = null;
        editLayout = null;
        listViewAdaptershownumber = null;
        numberarray = null;
        numberlist = null;
        service.destroyInstanceObjects();
        service = null;
        iso_code = null;
        countryRate = null;
        res = null;
        updateclistatus = null;
        updateclierrormsg = null;
        jObjaddnum = null;
        statusaddnum = null;
        errormsgaddnum = null;
        alertDialog = null;
        userEntries = null;
        cli = null;
        numberbean = null;
        listAdapter = null;
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        System.gc();

    }


}
