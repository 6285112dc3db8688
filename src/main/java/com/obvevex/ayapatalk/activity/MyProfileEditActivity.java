package com.obvevex.ayapatalk.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.db.DBHelper;
import com.obvevex.ayapatalk.model.ProfileBean;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Preference;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Edits the name and email of the stored profile. The form is prefilled from the local database,
 * the update is sent to the service, and the profile the server returns is saved locally.
 */
public class MyProfileEditActivity extends BaseActivity {
    private EditText etName, etEmail;
    private Button btnUpdate;
    private Cursor cursor;
    private String nameres, emailres, phoneres, accres;
    private String phonenumber;
    private Context profilecontext;
    private final String TAG="MyProfileEditActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this,R.color.colorBlack), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(clicklistener);
        profilecontext = getBaseContext();
        etName = (EditText) findViewById(R.id.pro_txtname);
        etEmail = (EditText) findViewById(R.id.pro_txtemail);
        btnUpdate = (Button) findViewById(R.id.btnupdatee);
        phonenumber = Preference.showPreference(getString(R.string.sharedPrefMyMobileNo),MyProfileEditActivity.this);
        if (helper == null) {
            helper = new DBHelper(profilecontext);
        }
        service = ObvevexTalkService.getInstance();
        helper.open();
        // Profiles are looked up by the mobile number with "+" removed, so a saved "+15551234" is
        // queried as "15551234".
        cursor = helper.getProfileDataDb(phonenumber.replace("+", ""));
        helper.close();
        // A found row also supplies the phone and account numbers sent with the update. Only name
        // and email are editable on this screen.
        if (cursor != null) {
            cursor.moveToFirst();
            nameres = cursor.getString(cursor.getColumnIndex("name"));
            emailres = cursor.getString(cursor.getColumnIndex("email"));
            phoneres = cursor.getString(cursor.getColumnIndex("phone_no"));
            accres = cursor.getString(cursor.getColumnIndex("account_no"));
            // A stored value may be the literal text "null"; it is treated like a missing value
            // and leaves the field empty.
            if (nameres != null && !nameres.equals(null) && !nameres.equals("null")) {
                etName.setText(nameres);
            }
            if (emailres != null && !emailres.equals(null) && !emailres.equals("null")) {
                etEmail.setText(String.valueOf(emailres));
            }
            cursor.close();

        } else {
            // No stored profile: fall back to the saved phone and account numbers
            if(context==null){
                context=getBaseContext();
            }
            String phone = Preference.showPreference(context.getString(R.string.sharedPrefMyMobileNo), this);
            String accnum  = Preference.showPreference(context.getString(R.string.sharedPrefAccountNo),this);
            // The "+" is stripped here as well, so the fallback phone has the same form as the
            // stored phone_no.
            phoneres=phone.replace("+","");
            accres=accnum;
        }

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The site sent with every update is always "Android".
                String updateName, updateEmail, proid, procountrycode, deviceID, site = "Android";
                updateName = etName.getText().toString();
                updateEmail = etEmail.getText().toString();
                proid = Preference.showPreference(profilecontext.getString(R.string.sharedPrefProfileId),MyProfileEditActivity.this);
                procountrycode = Preference.showPreference(profilecontext.getString(R.string.sharedPrefCountryCode),MyProfileEditActivity.this);
                deviceID = commonvariable.iMEI_Number;
                try {
                    // Cancels an update still in flight, so only the latest request's callbacks
                    // run.
                    if(mSubscription!=null && !mSubscription.isUnsubscribed()){
                        mSubscription.unsubscribe();
                    }
                     // Phone and account come from the loaded row or the preference fallback, not
                     // from the form.
                     Observable<JsonElement> observable=service.updateProfile("http://api.service.example/", proid, phoneres, accres, procountrycode, deviceID, updateName, updateEmail, site);
                     // The request runs on the io scheduler. Callbacks come back on the main
                     // thread, where toasts are shown.
                     mSubscription=observable.subscribeOn(Schedulers.io())
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe(new Subscriber<JsonElement>() {
                                 @Override
                                 public void onCompleted() {

                                 }

                                 @Override
                                 public void onError(Throwable e) {
                                     Log.d(TAG,"ERROR");
                                     Toast.makeText(profilecontext, "Update failed, please try again", Toast.LENGTH_SHORT).show();
                                 }

                                 @Override
                                 public void onNext(JsonElement updateprofileResponse) {
                                     // The profile fields are read from the "UpdateObject" member
                                     // of the response.
                                     JsonObject jObj = updateprofileResponse.getAsJsonObject().getAsJsonObject("UpdateObject");

                                     // These locals shadow the fields of the same name, so the
                                     // values loaded in onCreate stay unchanged.
                                     String pnumres, accnumres, countryres, imeires, nameres, emailres;
                                     // Each absent field is stored as an empty string rather than
                                     // null.
                                     if (jObj.get("PhoneNumber") != null) {
                                         pnumres = jObj.get("PhoneNumber").getAsString();
                                     } else {
                                         pnumres = "";
                                     }
                                     if (jObj.get("AccountNumber") != null) {
                                         accnumres = jObj.get("AccountNumber").getAsString();
                                     } else {
                                         accnumres = "";
                                     }
                                     if (jObj.get("Country") != null) {
                                         countryres = jObj.get("Country").getAsString();
                                     } else {
                                         countryres = "";
                                     }
                                     if (jObj.get("IMEI") != null) {
                                         imeires = jObj.get("IMEI").getAsString();
                                     } else {
                                         imeires = "";
                                     }
                                     if (jObj.get("Name") != null) {
                                         nameres = jObj.get("Name").getAsString();
                                     } else {
                                         nameres = "";
                                     }
                                     if (jObj.get("Email") != null) {
                                         emailres = jObj.get("Email").getAsString();
                                     } else {
                                         emailres = "";
                                     }
                                     try {
                                         ProfileBean profile = new ProfileBean();
                                         profile.setName(nameres);
                                         profile.setPhone(pnumres);
                                         profile.setAccount(accnumres);
                                         profile.setEmail(emailres);
                                         profile.setImei(imeires);
                                         profile.setCountry(countryres);
                                         if (helper == null) {
                                             helper = new DBHelper(MyProfileEditActivity.this);
                                         }
                                         helper.open();
                                         // The server's copy of the profile is saved, not the text
                                         // typed into the form.
                                         helper.insertProfileInfo(profile);
                                         helper.close();
                                         Toast.makeText(profilecontext, "Save Successfully", Toast.LENGTH_SHORT).show();

                                     } catch (Exception exp) {
                                         Log.d(TAG,"ERROR");
                                     }
                                 }
                             });
                     observable.unsubscribeOn(Schedulers.io());
                } catch (Exception e) {
                    Log.d(TAG,"ERROR");
                }
            }
        });
    }

    /**
     * Cancels any update still pending, so its callbacks do not run after the activity is gone.
     */
    public void onDestroy() {
        super.onDestroy();
        cursor = null;
        phonenumber = null;
        nameres = null;
        emailres = null;
        phoneres = null;
        accres = null;
        etName = null;
        etEmail = null;
        btnUpdate = null;
        profilecontext = null;
        service.destroyInstanceObjects();
        service = null;
        if(mSubscription!=null && !mSubscription.isUnsubscribed()){
            mSubscription.unsubscribe();
        }
        System.gc();
    }
}
