/*
 * Base fragment for the app's screens, holding the shared network, database, dialing and UI
 * helpers. Each server request builds a query string from a timestamp and account values, mostly
 * read from preferences. It subscribes on the IO scheduler and delivers results on the main
 * thread. Its subscription is kept in mSubscription (balance, call history, transactions) or
 * mHotDialSubscription (hot dial calls), so starting a request unsubscribes the previous one that
 * shares the same field. Hot dial responses set the static okstatus, which callmethod then reads
 * to pick the number to dial. Downloaded call and transaction records are merged into the local
 * DBHelper tables and read back by getCallDetails and readTransaction to fill the list adapters.
 */
package com.obvevex.ayapatalk.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.activity.OnTaskCompleted;
import com.obvevex.ayapatalk.adapter.RecentListViewAdapter;
import com.obvevex.ayapatalk.adapter.TransactionListViewAdapter;
import com.obvevex.ayapatalk.call.PhoneStateBroadcastReceiver;
import com.obvevex.ayapatalk.db.DBHelper;
import com.obvevex.ayapatalk.model.CallHistoryBean;
import com.obvevex.ayapatalk.model.CommonBean;
import com.obvevex.ayapatalk.model.ContactBean;
import com.obvevex.ayapatalk.model.CountryRate;
import com.obvevex.ayapatalk.model.TransactionBean;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.service.model.Response.HotdialResponse;
import com.obvevex.ayapatalk.service.model.Response.RecentCallHistoryResponse;
import com.obvevex.ayapatalk.service.model.Response.TransactionResponse;
import com.obvevex.ayapatalk.service.model.Response.UpdateAccountResponse;
import com.obvevex.ayapatalk.service.model.Response.call_record1;
import com.obvevex.ayapatalk.service.model.Response.financial_entry;
import com.obvevex.ayapatalk.util.Preference;
import com.obvevex.ayapatalk.util.Workspace;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*Base class for the app's fragments
*/
public class FragmentBaseClass extends Fragment implements ComponentCallbacks2 {
    private static final String TAG = "FragmentBase";
    /**
     * Cleared by collapse when mLinearLayout is animated shut.
     */
    boolean isOpen = false;
    protected TextView tvAccAccountnum;
    protected TextView tvAccTelephone;
    public TextView tvAccBalance;
    protected String accountnumber;
    /**
     * Static, so every instance of every subclass shares one value. Hot dial responses write it
     * and callmethod reads it, so a hot dial response must have arrived before callmethod runs.
     */
    protected static String okstatus;
    /**
     * Created lazily from whatever context the first caller passes. Each method opens it and
     * closes it again around its own work.
     */
    protected DBHelper helper;

    /**
     * Captured once when the fragment is constructed. getRateCountry checks this reference for a
     * null rate list, then reads entries through Workspace again.
     */
    protected final CommonBean commonvariable = Workspace.getInstance().getDtoCommon();
    protected static ArrayList<ContactBean> contactList = new ArrayList<>();
    /**
     * Rebuilt from the database by getCallDetails, and reset by the call history download when the
     * server returns records.
     */
    protected ArrayList<CallHistoryBean> recentCallHistoryList;
    protected TransactionListViewAdapter transAdapter;
    protected RecentListViewAdapter recentviewAdapter;
    protected ListView translstView;
    protected ListView lview;
    protected ProgressBar spinnerRecent;
    protected LinearLayout mLinearLayout;
    /**
     * Caller number used to filter call records; empty until setLmynumber is called.
     * getCallHistoryDetails overwrites it with the trimmed origin number of each record it
     * accepts.
     */
    private String mynumber = "";
    /**
     * Scratch field for the transaction label; getTransactionDetails overwrites it for every
     * record before using it.
     */
    private String type = "";
    /**
     * Balance, call history and transaction requests share mSubscription, so starting any one of
     * them unsubscribes one still running. The three hot dial requests share mHotDialSubscription
     * in the same way.
     */
    protected Subscription mSubscription , mHotDialSubscription;

    /**
     * onDestroy sets this to null. readTransaction and getTransactionDetails fetch the instance
     * again if they find it null.
     */
    protected ObvevexTalkService servicefragment = ObvevexTalkService.getInstance();



    /**
     * Sets isOpen to false and shrinks mLinearLayout from its current height to zero, hiding it
     * once the animation ends.
     */
    protected void collapse() {
        isOpen = false;
        // Read before the animation starts, so the shrink begins at the height now on screen. A
        // layout that has not been measured yet reports 0, and the animation then has nothing to
        // shrink.
        int finalHeight = mLinearLayout.getHeight();
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Becoming GONE removes the view from layout entirely. Its layout params keep
                // height 0 afterwards, so any expand must set a real height again.
                mLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
    }

    /*this is the method to create a slide up /down animation to the view
    * @param start, end - the start and end height values
    *
     */
    protected ValueAnimator slideAnimator(int start, int end) {

        // ofInt interpolates whole pixel values, for example 300 down to 0 across the animation.
        // Each frame's value becomes mLinearLayout's height.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
                layoutParams.height = value;
                // Setting the params again is what asks the view to lay itself out anew; changing
                // the height field alone would not redraw it.
                mLinearLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    //Implements Listener
    final OnTaskCompleted taskcompletedListener = new OnTaskCompleted() {


        @Override
        public void onTaskCompletedRate() {
        }

        // Called from each request's onCompleted with that request's subscription. The parameter
        // hides the field of the same name, so only the subscription passed in is unsubscribed.
        @Override
        public void onTaskCompleted(Subscription mSubscription) {
            Log.d("This is completed", "Task Complete");
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
            // Only a hint to the runtime; a collection is not guaranteed.
            System.gc();

        }

    };

    /*Method to get the rates for a particular country class
    *
     */

    protected String[] getRateCountry(String codecountry, boolean ismobile) {
        // Index 0 holds the per-line rate and index 1 the figure derived from the balance. Both
        // stay "0.0" when the rate list is null or no country matches.
        String[] ratesAll = new String[]{"0.0", "0.0"};
        double balance = 0.0;
        // Reads the balance string that getAccountBalance saves. A null or empty value leaves the
        // balance at 0, so index 1 is not computed.
        String previousAccBal = Preference.showPreference(getString(R.string.sharedPrefAccountBalance), getActivity());
        if (previousAccBal != null && !previousAccBal.equals("")) {
            balance = Double.parseDouble(previousAccBal);
        }

        if (commonvariable.allCountryRateList != null) {
            for (int i = 0; i < commonvariable.allCountryRateList.size(); i++) {
                CountryRate crate = Workspace.getInstance().getDtoCommon().allCountryRateList.get(i);
                // Only the country code is lowercased; getIsoCode is compared exactly as stored.
                // The loop does not break, so if several entries match, the last one wins.
                if (codecountry.toLowerCase(Locale.getDefault()).equals(crate.getIsoCode())) {
                    if (!ismobile) {
                        ratesAll[0] = "" + crate.getRateLandLine();
                    } else {
                        ratesAll[0] = "" + crate.getRateMobile();
                    }
                    // With a zero or negative balance, index 1 keeps its default.
                    if (balance > 0.0) {
                        if (crate.getRateMobile() != null && !crate.getRateMobile().trim().equals("") && ismobile) {
                            // Example: balance 2.5 with mobile rate "3" gives 100*2.5/3 =
                            // 83.333..., which roundTwoDecimals turns into "83.33".
                            double actrate = (100 * balance) / Double.parseDouble(crate.getRateMobile());
                            ratesAll[1] = "" + roundTwoDecimals(actrate);
                        } else if (crate.getRateLandLine() != null && !crate.getRateLandLine().equals("") && !ismobile) {
                            double actrate = (100 * balance) / Double.parseDouble(crate.getRateLandLine());
                            ratesAll[1] = "" + roundTwoDecimals(actrate);
                        }
                    }
                }
            }
        }
        return ratesAll;
    }


    /*Method to Update the Account Balance Information from the server on the besis of the Account number
    *
    * @param accnumber - Account number
     */
    protected void getAccountBalance(String accnumber) {

        // Android's DateFormat pattern with hh gives the hour in 12-hour form.
        final CharSequence timestamp = DateFormat.format("yyyyMMddhhmmss", new Date());
        String timesnap = timestamp.toString();
        String str = "timestamp=" + timesnap + "&accno=" + accnumber + "&request_type=view_subscriber&username=API_USERNAME&userpwd=API_PASSWORD";
        try {

            // Cancels any balance, call history or transaction request still running, because all
            // three share this field.
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
            Observable<UpdateAccountResponse> observable = servicefragment.accountbalanceupdate("http://service.example/view_subscriber.asp?" + str);
            // The response arrives on the main thread, so onNext can use getString and getActivity
            // to write preferences.
            mSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UpdateAccountResponse>() {
                @Override
                public void onCompleted() {
                    taskcompletedListener.onTaskCompleted(mSubscription);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "ERROR");
                }

                @Override
                public void onNext(UpdateAccountResponse accountResponse) {

                    // Only status "1", in any case, replaces the stored balance. Any other status
                    // leaves the previous value, which getRateCountry will still read.
                    if (accountResponse.request_status.equalsIgnoreCase("1")) {
                        String sub_credit = accountResponse.subscriber_credit.toString();
                        //save balance
                        Preference.savePreference(getString(R.string.sharedPrefAccountBalance), sub_credit, getActivity());
                    }
                }
            });
            observable.unsubscribeOn(Schedulers.io());
        } catch (Exception e) {
            Log.e(TAG, "ERROR");
        }

    }

    @Override
    public void onTrimMemory(int i) {
        switch (i) {
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                break;
            default:
                // nothing is released at any level
                break;
        }
    }

    /*Method to Update the Hot Dial information
    *
    * @param phonenumber - string phone number to which the information is used,
    * from where the call to be initiated
     */
    public void updateHotdial(String phonenumber) {
        //call update hot dial
        final CharSequence timestamp = DateFormat.format("yyyyMMddhhmmss", new Date());
        // Builds the same kind of query as saveHotdial, but with request_type set_hotdial and a
        // different endpoint.
        String timestampstr = timestamp.toString();
        String accnumber = Preference.showPreference(getString(R.string.sharedPrefAccountNo), getActivity());
        String ddi = Preference.showPreference(getString(R.string.sharedPrefAccessNumber), getActivity());
        // A leading plus becomes 00, so "+12345" is sent as cli "0012345". Account and access
        // number come from preferences.
        String str = "timestamp=" + timestampstr + "&accno=" + accnumber + "&ddi=" + ddi + "&cli=" + phonenumber.replace("+", "00") + "&request_type=set_hotdial&username=API_USERNAME&userpwd=API_PASSWORD";
        try {
            Observable<HotdialResponse> observable = servicefragment.phonehotdialupdate("http://service.example/update_hotdial.asp?" + str);
            // The observable is created first, then any hot dial request still running is
            // unsubscribed, and the new subscription replaces it.
            if (mHotDialSubscription != null && !mHotDialSubscription.isUnsubscribed()) {
                mHotDialSubscription.unsubscribe();
            }
            mHotDialSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<HotdialResponse>() {
                @Override
                public void onCompleted() {
                    // onNext has already stored okstatus by the time onCompleted runs, so
                    // callmethod dials according to this response's status.
                    callmethod(phonenumber);
                    taskcompletedListener.onTaskCompleted(mHotDialSubscription);

                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "ERROR");
                }

                @Override
                public void onNext(HotdialResponse hotdialresponse) {
                    // Stored in the static field that callmethod reads.
                    okstatus = hotdialresponse.request_status.toString();
                }
            });
            observable.unsubscribeOn(Schedulers.io());

        } catch (Exception e) {
            Log.e(TAG, "ERROR");
        }
    }


    /*Method to save the Hot Dial information
      *
      * @param phonenumber - string phone number to which the information is used,
      * from where the call to be initiated
     */
    public void saveHotdial(String phonenumber) {
        // The outer try covers the preference reads and string building; the inner one covers
        // creating and subscribing to the request.
        try {
            final CharSequence timestamp = DateFormat.format("yyyyMMddhhmmss", new Date());
            String timestampstr = timestamp.toString();
            String accnumber = Preference.showPreference(getString(R.string.sharedPrefAccountNo), getActivity());
            String ddi = Preference.showPreference(getString(R.string.sharedPrefAccessNumber), getActivity());
            // Same fields as updateHotdial, but request_type register_hotdial goes to the add
            // endpoint.
            String str = "timestamp=" + timestampstr + "&accno=" + accnumber + "&ddi=" + ddi + "&cli=" + phonenumber.replace("+", "00") + "&request_type=register_hotdial&username=API_USERNAME&userpwd=API_PASSWORD";
            try {

                Observable<HotdialResponse> observable = servicefragment.phonehotdial("http://service.example/add_hotdial.asp?" + str);
                if (mHotDialSubscription != null && !mHotDialSubscription.isUnsubscribed()) {
                    mHotDialSubscription.unsubscribe();
                }
                mHotDialSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<HotdialResponse>() {
                    @Override
                    public void onCompleted() {
                        taskcompletedListener.onTaskCompleted(mHotDialSubscription);

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "ERROR");
                    }

                    @Override
                    public void onNext(HotdialResponse hotdialresponse) {
                        okstatus = hotdialresponse.request_status.toString();

                        // Status "1" dials at once. Status "0" falls back to updateHotdial, which
                        // dials once its own response arrives. Any other status does nothing.
                        // updateHotdial unsubscribes mHotDialSubscription, which at this point is
                        // this subscription, before storing its own.
                        if (okstatus.equals("1")) {
                            callmethod(phonenumber);

                        } else if (okstatus.equals("0")) {
                            updateHotdial(phonenumber);
                        }
                    }
                });
                observable.unsubscribeOn(Schedulers.io());


            } catch (Exception e) {
                Log.e(TAG, "ERROR");
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR");
        }
    }


    /*Method to Remove the Hot Dial information
  *
  * @param phonenumber - string phone number to which the information is used,
  * @param accnumber - account number
  */
    public void removeHotdial(String phonenumber, String accnumber) {
        //call remove hot dial
        final CharSequence timestamp = DateFormat.format("yyyyMMddhhmmss", new Date());
        String timestampstr = timestamp.toString();
        // Unlike the other hot dial calls, the account number comes from the caller; only the
        // access number is read from preferences.
        String ddi = Preference.showPreference(getContext().getString(R.string.sharedPrefAccessNumber), getActivity());
        String str = "timestamp=" + timestampstr + "&accno=" + accnumber + "&ddi=" + ddi + "&cli=" + phonenumber.replace("+", "00") + "&request_type=delete_hotdial&username=API_USERNAME&userpwd=API_PASSWORD";
        try {
            Observable<HotdialResponse> observable = servicefragment.removehotdial("http://service.example/remove_hotdial.asp?" + str);
            if (mHotDialSubscription != null && !mHotDialSubscription.isUnsubscribed()) {
                mHotDialSubscription.unsubscribe();
            }
            mHotDialSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<HotdialResponse>() {
                @Override
                public void onCompleted() {
                    taskcompletedListener.onTaskCompleted(mHotDialSubscription);

                }


                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "ERROR");
                }

                @Override
                public void onNext(HotdialResponse hotdialresponse) {
                    // The response is only logged. okstatus is left alone and no call is placed.
                    Log.d("Response", hotdialresponse.toString());
                }
            });
            observable.unsubscribeOn(Schedulers.io());
        } catch (Exception e) {
            Log.e(TAG, "ERROR");
        }
    }


    /*Method  onResume to get the listener registered
     */
    @Override
    public void onResume() {
        // Registers both receivers on every resume; onPause releases them. The two must stay
        // paired, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        super.onResume();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(myReceiver, filter1);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.intent.action.PHONE_STATE");
        registerReceiverstate(myReceiverState, filter2);

    }
	
    /**
     * Registers on the host context, so the receiver stays registered until onPause removes it.
     */
    private Intent registerReceiver(PhoneStateBroadcastReceiver myReceiver, IntentFilter filter1) {
        return getContext().registerReceiver(myReceiver, filter1);
    }

    private Intent registerReceiverstate(PhoneStateBroadcastReceiver myReceiverState, IntentFilter filter2) {
        return getContext().registerReceiver(myReceiverState, filter2);
    }

    /*Method  onPause to get the listener unRegistered
	 */
    @Override
    public void onPause() {
        super.onPause();
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }

        if (myReceiverState != null) {
            unregisterReceiverstate(myReceiverState);
        }
    }
	
    private void unregisterReceiver(PhoneStateBroadcastReceiver myReceiver) {
        getContext().unregisterReceiver(myReceiver);
    }

    private void unregisterReceiverstate(PhoneStateBroadcastReceiver myReceiverState) {
        getContext().unregisterReceiver(myReceiverState);
    }

	
    //The BroadcastReceiver that listens for outgoing calls
    protected final PhoneStateBroadcastReceiver myReceiver = new PhoneStateBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both receivers only log the event; neither changes state.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL)) {
                Log.d("FragmentBase", "android connect");

            }
        }
    };


    //The BroadcastReceiver that listens for phone state changes
    protected final PhoneStateBroadcastReceiver myReceiverState = new PhoneStateBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
                Log.d("FragmentBase", "android connect");

            }
        }
    };

    /*Method to initiate a call with the user defined numbers
    *
    * @param phoneNo - string phone number to which the call is to be initiated
     */
    public void callmethod(String phoneNo) {
        // The access number from preferences gets a 00 prefix, for example "123" becomes "00123".
        String accessnumber = "00" + Preference.showPreference(getString(R.string.sharedPrefAccessNumber), getActivity());
        // Status "1" dials only the access number. Status "0" dials the access number, two comma
        // pauses, then the target, so access "123" and phone "456" give "tel:00123,,456". Any
        // other status dials nothing.
        if (okstatus.equals("1")) {
            // Without CALL_PHONE already granted, nothing happens; this method never asks for the
            // permission.
            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                String accessphone = "tel:" + accessnumber;
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(accessphone));
                // ACTION_CALL places the call straight away, without showing the dialer first.
                startActivity(intent);
            }

        } else if (okstatus.equals("0")) {
            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                String phone = "tel:" + accessnumber + ",," + phoneNo;
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(phone));
                startActivity(intent);
            }
        }
    }

    /* Method to check if the contacts has been added or not to the local contacts
    *
    * @param requestCode
    * @param resultCode
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled. Other codes, and result codes other than OK and
        // CANCELED, show no message.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getActivity(), "Added Contact", Toast.LENGTH_SHORT).show();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "Cancelled Added Contact", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /*Method to search a phone number in local contact list
    * @param number - String phone number
     */
    public static ContactBean searchName(String number) {
        // Removes brackets, dashes and spaces from the query but keeps any plus sign; contact
        // numbers below also have their plus turned into 00.
        String newnumber = number.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
        ArrayList<ContactBean> list = Workspace.getInstance().getDtoCommon().allContacts;
        for (ContactBean cb : list) {
            // Contacts with 4 or fewer characters are skipped before any substring call.
            if (cb.getPhoneNo().length() > 4) {
                String phcontact = cb.getPhoneNo().replace("(", "").replace(")", "").replace("-", "").replace(" ", "").replace("+", "00");
                // One national leading zero is dropped unless the number starts with 00. So
                // "01234567" becomes "1234567", while "0044..." is kept as it is.
                if (!phcontact.substring(0, 2).equals("00") && phcontact.replace(" ", "").substring(0, 1).equals("0")) {
                    phcontact = phcontact.replaceFirst("0", "");
                }

                // An exact match, or a query that contains the contact's number, counts as a hit.
                // A query of "00441234567" matches a contact stored as "01234567". The first hit
                // in list order is returned; null means no contact matched.
                if ((phcontact.equals(newnumber)) || newnumber.contains(phcontact)) {
                    return cb;
                }
            }
        }

        return null;
    }


    /*Method to get the Recently recieved Call Reference Numbers
   * @param context - Activity Context
    */
    public ArrayList<String> getRecentHistory(Context context) {
        // Any exception yields null rather than an empty list, so callers must check for null.
        try {
            if (helper == null) {
                helper = new DBHelper(context);
            }
            helper.open();
            // Only rows for the current number, with the plus removed, are fetched.
            Cursor cursor = helper.getAllRecentCalls(getLmynumber());
            ArrayList<String> callrefarray = new ArrayList<String>();
            if (cursor != null) {

                // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
                // runs.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                    //call reference number column
                    String callref = cursor.getString(cursor.getColumnIndex("callref"));
                    callrefarray.add(callref);
                }
                cursor.close();
            }
            helper.close();
            return callrefarray;

        } catch (Exception ne) {
            return null;
        }
    }

    /*Method to get the Deleted Call Reference Numbers
   * @param context - Activity Context
    */
    public ArrayList<String> getDeletedCallHistory(Context context) {
        try {

            if (helper == null) {
                helper = new DBHelper(context);
            }
            helper.open();
            // Reads column 0 by position, so the deleted-history query must return callref first.
            Cursor cursor = helper.getAllDeletedCallHistory();
            ArrayList<String> deletedval = new ArrayList<String>();
            if (cursor != null) {

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                    //call reference number column position 0
                    String callref = cursor.getString(0);
                    deletedval.add(callref);
                }
                cursor.close();
            }
            helper.close();
            return deletedval;
        } catch (Exception e) {
           Log.e(TAG, "ERROR");
            return null;
        }

    }

    /*Method to get the call details information and store in local Database
    * @param  context - Activity Context
    * @param  act - Activity
    */
    public void getCallHistoryDetails(final Context context, Activity act) {
        //fetching call history details from server and saving them to the local database
        try {

            if (helper == null) {
                helper = new DBHelper(context);
            }
            // The own number and account number both come from preferences, read through the
            // activity that is passed in.
            final String phonenumber = Preference.showPreference(context.getString(R.string.sharedPrefMyMobileNo), act);
            final String accnumber = Preference.showPreference(context.getString(R.string.sharedPrefAccountNo), act);
            servicefragment = ObvevexTalkService.getInstance();
            //remove the hot dial for the own number
            removeHotdial(phonenumber, accnumber);
            helper.open();
            //delete all the offline data
            helper.deleteOfflineRecent();
            helper.close();
            final CharSequence timestamp = DateFormat.format("yyyyMMddhhmmss", new Date());
            String timesnap = timestamp.toString();
            // The end of the range is one day ahead, so calls up to the current moment fall inside
            // it.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);
            Date tomorrow = cal.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String todate = formatter.format(tomorrow);
            // Requests at most 20 records from a fixed start date. Here the plus sign is removed
            // from cli, not replaced with 00 as in the hot dial calls.
            String str = "timestamp=" + timesnap + "&accno=" + accnumber + "&cli=" + phonenumber.replace("+", "") + "&fromdate=2016-05-05 11:20:20&todate=" + todate + "&reccount=20&request_type=call_history&username=API_USERNAME&userpwd=API_PASSWORD";
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
            //Recent call history list

            Observable<RecentCallHistoryResponse> observable = servicefragment.recentviewcallHistory("http://service.example/call_history.asp?" + str);
            mSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RecentCallHistoryResponse>() {
                @Override
                public void onCompleted() {

                    //update the list view.
                    getCallDetails(context);
                    if (spinnerRecent != null && (spinnerRecent.getVisibility() == View.VISIBLE)) {
                        spinnerRecent.setVisibility(View.GONE);
                    }
                    taskcompletedListener.onTaskCompleted(mSubscription);

                }

                @Override
                public void onError(Throwable e) {

                    // On error the spinner is hidden, but the list is not reloaded and the
                    // subscription is not passed to the listener.
                    Log.e(TAG, "ERROR");
                    if (spinnerRecent != null && (spinnerRecent.getVisibility() == View.VISIBLE)) {
                        spinnerRecent.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNext(RecentCallHistoryResponse recentCallHistoryResponse) {

                    // Takes a snapshot of stored and deleted call references before inserting
                    // anything. Either list may be null after a database error; both are checked
                    // before use.
                    ArrayList<String> callrefarray = getRecentHistory(context);
                    ArrayList<String> deletedcall = getDeletedCallHistory(context);
                    // A null or empty response leaves the database and the list unchanged.
                    if (recentCallHistoryResponse != null && recentCallHistoryResponse.call_record != null && recentCallHistoryResponse.call_record.size() > 0) {
                        recentCallHistoryList = new ArrayList<>();
                        if (helper == null) {
                            helper = new DBHelper(context);
                        }

                        helper.open();

                            for (call_record1 callrecords : recentCallHistoryResponse.call_record) {
                                String orinum = callrecords.orig_number;
                                // Records whose trimmed destination has 7 characters or fewer are
                                // skipped.
                                if (callrecords.dest_number != null && callrecords.dest_number.trim().length() > 7 && !callrecords.dest_number.trim().equals("")) {
                                    // A record is kept only if mynumber contains its origin
                                    // number, so setLmynumber must be called first. Then mynumber
                                    // becomes that origin: with "0044123456" and origin
                                    // "44123456", later records are compared against "44123456".
                                    if (mynumber.contains(orinum.trim())) {
                                        mynumber = callrecords.orig_number.trim();
                                        String callto = callrecords.dest_number.trim();
                                        String condate = callrecords.connect_date;
                                        String callref = callrecords.call_ref;
                                        String duration = callrecords.duration;
                                        String charge = callrecords.charge;
                                        boolean isfound = false;
                                        boolean isfounddelete = false;
                                        String provider = callrecords.dest_name;

                                        // Records whose call reference is already stored locally
                                        // are not inserted again.
                                        if (callrefarray != null && callrefarray.size() > 0) {
                                            for (int i = 0; i < callrefarray.size(); i++) {
                                                String callreflocal = callrefarray.get(i);
                                                if (callreflocal != null && callreflocal.equals(callref)) {
                                                    isfound = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (!isfound) {
                                            // First tries the contact last searched for, comparing
                                            // the last 7 digits of both numbers.
                                            ContactBean contb = Workspace.getInstance().getDtoCommon().getSearchedContact();
                                            String substring = "";
                                            if (callto.length() > 7) {
                                                // For example, "00441234567890" keeps "4567890".
                                                substring = callto.substring(callto.length() - 7);
                                            } else {
                                                substring = callto;
                                            }
                                            String contactsubstring = "";

                                            // With no searched contact, or a number of 7 or fewer
                                            // characters, contactsubstring stays empty. An empty
                                            // string cannot contain the 7-character substring, so
                                            // the code falls through to searchName.
                                            if (contb != null && contb.getPhoneNo().length() > 7) {
                                                contactsubstring = contb.getPhoneNo().substring(contb.getPhoneNo().length() - 7);
                                            }

                                            // Used when neither the searched contact nor the
                                            // contact list matches.
                                            String calledname = "Unknown";
                                            if (contactsubstring.contains(substring) || contactsubstring.equals(substring)) {
                                                calledname = contb.getName();
                                            } else {

                                                ContactBean cnb = searchName(callto);
                                                if (cnb != null) {
                                                    calledname = cnb.getName();
                                                }
                                            }


                                            // Calls the user has deleted locally are not brought
                                            // back from the server data.
                                            if (deletedcall != null && deletedcall.size() > 0) {
                                                for (int i = 0; i < deletedcall.size(); i++) {
                                                    String deletedcallref = deletedcall.get(i);
                                                    if (deletedcallref != null && deletedcallref.equals(callref)) {
                                                        isfounddelete = true;
                                                        break;
                                                    }

                                                }
                                            }

                                            if (!isfounddelete) {
                                                try {
                                                    // convertDateFormat returns an empty string when
                                                    // parsing fails, and the row is then saved with that
                                                    // empty date.
                                                    String calldate = convertDateFormat(condate);
                                                    //save call to local helper
                                                    helper.insertCallInfo(callto, calldate, duration, calledname, charge, callref, mynumber, 0, provider);

                                                } catch (Exception e) {
                                                    Log.e(TAG, "ERROR");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        // Closed only on the path that opened it, when the response had records.
                        helper.close();
                    }

                }
            });
            observable.unsubscribeOn(Schedulers.io());

        } catch (Exception e) {
            // Any failure while setting up the request is logged and hides the spinner.
            Log.e(TAG, e.toString());
            if (spinnerRecent != null && (spinnerRecent.getVisibility() == View.VISIBLE)) {
                spinnerRecent.setVisibility(View.GONE);
            }
        }
    }


    /*Method to show the progress Bar
    * @param show - Boolean value , true to show , false to hide
    */
    protected void showProgress(final boolean show) {

            // spinnerRecent must already be set. Visibility is applied straight away and again
            // when the fade to alpha 1 or 0 ends.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            spinnerRecent.setVisibility(show ? View.VISIBLE : View.GONE);
            spinnerRecent.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    spinnerRecent.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

    }

    /* Method to Convert the date Format
    *@param  oldformat - date in dd/MM/yyyy HH:mm:ss format
     */

    public static String convertDateFormat(String oldformat) {

        String calldate = "";
        try {
            // Parses dd/MM/yyyy HH:mm:ss and writes yyyy-MM-dd HH:mm:ss, both with 24-hour hours.
            // Unparseable or null input is logged and gives an empty string.
            Date date1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(oldformat);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            calldate = formatter.format(date1);
        } catch (Exception e) {
            Log.e(TAG, "ERROR");
        }
        return calldate;
    }

    /*Method to get the Time Zone for the ISO code
    *@param isocode - ISO code information
     */
    public String getTimeZone(String isocode) {
        // Falls back to "GMT" when no entry matches. Entries that throw, for example because a key
        // is missing, are logged and skipped.
        String timezone = "GMT";
        for (int i = 0; i < Workspace.getInstance().getDtoCommon().countryArray.length(); i++) {
            try {
                JSONObject obj = Workspace.getInstance().getDtoCommon().countryArray.getJSONObject(i);
                // Both codes are lowercased, so the match ignores case. The first matching entry's
                // timezone is returned.
                if (obj.getString("iso_code").toLowerCase(Locale.getDefault()).equals(isocode.toLowerCase())) {
                    timezone = obj.getString("timezone");
                    return timezone;
                }

            } catch (Exception e) {
                Log.e(TAG, "ERROR");
            }
        }
        return timezone;
    }

    /*Method to read transaction from the local database of application
    *
    * @param accnumber -  Account number ,
    * @param context - Activity Context
     */
    protected ArrayList readTransaction(String accnumber, Context context) {

        // The list is always returned, and is empty when the cursor has no rows.
        ArrayList<TransactionBean> transCallList = new ArrayList<>();
        if (helper == null) {
            helper = new DBHelper(context);
        }
        if (servicefragment == null) {
            servicefragment = ObvevexTalkService.getInstance();
        }

        helper.open();
        Cursor cursor = helper.getTransaction(accnumber);
        // Columns are read by position: 1 type, 2 date, 3 amount, 5 balance, 6 account number.
        if (cursor != null && cursor.getCount() > 0) {
            transCallList.clear();
            // A fresh cursor sits before the first row, so moveToNext walks every row.
            while (cursor.moveToNext()) {
                String type = cursor.getString(1);
                String datetime = cursor.getString(2);
                String amount = cursor.getString(3);
                String balance = cursor.getString(5);
                String accno = cursor.getString(6);
                accno = accno.trim();
                // Keeps only rows whose trimmed account number equals accnumber exactly.
                if (accnumber.equals(accno)) {
                    TransactionBean transhistory = new TransactionBean();
                    transhistory.setAmount(amount);
                    transhistory.setDateTime(datetime);
                    transhistory.setType(type);
                    // getTransactionDetails stores the balance without a currency sign, so the
                    // euro sign is added here when reading. Amounts are stored with the sign
                    // already included.
                    transhistory.setBalance("\u20AC" + balance);
                    transhistory.setAccNo(accno);
                    transCallList.add(transhistory);

                }
            }

            cursor.close();
        }

        // The adapter is replaced only when a list view has been set; the list is returned either
        // way.
        if (translstView != null) {
            transAdapter = new TransactionListViewAdapter(context, transCallList);
            translstView.setAdapter(transAdapter);
        }
        helper.close();
        return transCallList;
    }

    /*Method to get the transcation information  from the server to the local database
    *
    * @param accno - String Account number
    *
    * @param firstTime - boolean value , when false the local transaction list is reloaded after the download
    */
    public void getTransactionDetails(final Context context, final String accnumber, final boolean firstTime) {
        // Only NumberFormatException is caught here; any other exception while building or
        // subscribing goes up to the caller.
        try {

            final CharSequence timestamp = DateFormat.format("yyyyMMddhhmmss", new Date());
            String timesnap = timestamp.toString();
            if (helper == null) {
                helper = new DBHelper(context);
            }

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);
            Date tomorrow = cal.getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String todate = formatter.format(tomorrow);
            // Requests at most 50 financial records, using the same fixed start date and next-day
            // end date as the call history.
            String str = "timestamp=" + timesnap + "&accno=" + accnumber + "&request_type=financial_hist&fromdate=2016-05-05 11:20:20&todate=" + todate + "&reccount=50&username=API_USERNAME&userpwd=API_PASSWORD";
            if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                mSubscription.unsubscribe();
            }
            if (servicefragment == null) {
                servicefragment = ObvevexTalkService.getInstance();
            }
            Observable<TransactionResponse> observable = servicefragment.viewtransactionHistory("http://service.example/view_financial.asp?" + str);
            mSubscription = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TransactionResponse>() {
                @Override
                public void onCompleted() {

                    // When firstTime is true, the records are stored but the list is not reloaded
                    // from the database.
                    if (!firstTime) {
                        readTransaction(accnumber, context);
                    }
                    if (spinnerRecent != null && (spinnerRecent.getVisibility() == View.VISIBLE)) {
                        spinnerRecent.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // An error thrown in onNext arrives here with the database still open
                    if (helper != null) {
                        helper.close();
                    }
                    if (spinnerRecent != null && (spinnerRecent.getVisibility() == View.VISIBLE)) {
                        spinnerRecent.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNext(TransactionResponse creditResponse) {
                    ArrayList<financial_entry> transarray = creditResponse.financial_records;
                    // The database stays open while the records are parsed. If parsing throws,
                    // onError is the path that closes it.
                    helper.open();

                    for (int i = 0; i < transarray.size(); i++) {
                        financial_entry financeentry = creditResponse.financial_records.get(i);

                        // The reason is lowercased and stripped of spaces, underscores and dashes
                        // before comparing. "Account-Created" becomes "accountcreated", and that
                        // record is not stored at all.
                        if (!financeentry.reason.toLowerCase().replace(" ", "").replace("_", "").replace("-", "").trim().equals("accountcreated")) {
                            // "test" is only lowercased and trimmed before the check. Both it and
                            // the normalised "paypal" map to the PayPal label.
                            if (financeentry.reason.toLowerCase().trim().equals("test") || financeentry.reason.toLowerCase().replace(" ", "").replace("_", "").replace("-", "").trim().equals("paypal")) {
                                type = "PayPal";
                            } else if (financeentry.reason.toLowerCase().replace(" ", "").replace("_", "").replace("-", "").trim().equals("cardpayment")) {
                                type = "Card Payment";
                            } else if (financeentry.reason.toLowerCase().replace(" ", "").replace("_", "").replace("-", "").trim().equals("vouchertopup")) {
                                type = "Voucher";
                            } else if (financeentry.reason.toLowerCase().replace(" ", "").replace("_", "").replace("-", "").trim().equals("promotion")) {
                                type = "Promotion";
                            } else {
                                // Reasons that match none of the labels are kept as their trimmed
                                // original text.
                                type = financeentry.reason.trim();
                            }

                            String transactdate = convertDateFormat(financeentry.financial_date.trim());
                            TransactionBean transhistory = new TransactionBean(transactdate, type, financeentry.amount, financeentry.balance, financeentry.reference, financeentry.bonus, financeentry.account);
                            // Amount "12.5" is stored as "€12.50", formatted in the default
                            // locale.
                            double doubleValue = Double.parseDouble(financeentry.amount);
                            String val = String.format("\u20AC%.2f", doubleValue);
                            transhistory.setAmount(val);
                            //format the balance to two decimals
                            double doubleValuebal = Double.parseDouble(financeentry.balance);
                            // Balance "7" is stored as "7.00", with no currency sign.
                            String value = String.format("%.2f", doubleValuebal);
                            transhistory.setBalance(value);
                            //save transaction
                            helper.insertTransaction(transhistory);

                        }

                    }
                    helper.close();
                }

            });
            observable.unsubscribeOn(Schedulers.io());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (spinnerRecent != null && (spinnerRecent.getVisibility() == View.VISIBLE)) {
                spinnerRecent.setVisibility(View.GONE);
            }
        }
    }


    /**
     * DecimalFormat rounds half-even by default and drops trailing zeros. So 83.3333 becomes
     * "83.33" and then 83.33, and 50.0 becomes "50" and then 50.0.
     */
    double roundTwoDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return Double.valueOf(twoDForm.format(d));
    }


    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private child manager field to null after detaching, so
            // a later getChildFragmentManager builds a new one. If the field is not found or
            // cannot be set, the resulting RuntimeException crashes the app.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /*Method to set the local calling number
    *
    * @param number - String number, the calling number
     */
    public void setLmynumber(String number) {
        // Stored as given; getLmynumber strips the plus sign when reading.
        mynumber = number;
    }

    /*Method to get the local calling number
    * remove the "+" symbol
     */
    public String getLmynumber() {
        // "+4412" becomes "4412". This is the key used to query recent calls and to match
        // origin_num in getCallDetails.
        return mynumber.replace("+", "");
    }

    /*Method to read the local database information
    *
    * @param context - Activity Context
     */

    public void getCallDetails(Context context) {
        // Declared outside the try so the catch block can close it.
        Cursor cursor = null;
        try {

            if (helper == null) {
                helper = new DBHelper(context);
            }
            helper.open();

            cursor = helper.getAllRecentCalls(getLmynumber());

            // When the query returns no rows, any existing list is cleared, but the adapter is not
            // replaced or notified.
            if (cursor != null && cursor.getCount() > 0) {
                recentCallHistoryList = new ArrayList<>();
                while (cursor.moveToNext()) {

                    //to number / number from /name/reference no/charge/origin/service provider
                    String tonum = cursor.getString(cursor.getColumnIndex("phone_no_to"));
                    String date = cursor.getString(cursor.getColumnIndex("call_date"));
                    String duration = cursor.getString(cursor.getColumnIndex("duration"));
                    String charge = cursor.getString(cursor.getColumnIndex("charge"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String callref = cursor.getString(cursor.getColumnIndex("callref"));
                    String originnum = cursor.getString(cursor.getColumnIndex("origin_num"));
                    String servicepro = cursor.getString(cursor.getColumnIndex("service_provider"));


                    // Rows with an empty destination, or one of 7 or fewer characters, are
                    // skipped. A missing name is shown as "Unknown".
                    if (tonum != null && !tonum.equals("") && tonum.length() > 7) {
                        if (name == null || name.equals("")) {
                            name = "Unknown";
                        }
                        // The origin must equal the current number without its plus sign.
                        // getCallHistoryDetails may already have replaced that number with a
                        // trimmed server origin.
                        if (getLmynumber().equals(originnum)) {
                            CallHistoryBean callhistory = new CallHistoryBean(tonum, date, "00:00:00", duration, name, callref, charge, originnum, servicepro);
                            recentCallHistoryList.add(callhistory);
                        }
                    }
                }
                // spinnerRecent and lview must be set. If either is null, the exception is caught,
                // the cursor and database are closed, and the list is not shown.
                showProgress(false);
                recentviewAdapter = new RecentListViewAdapter(context, recentCallHistoryList);
                lview.setAdapter(recentviewAdapter);
                //list notify data set
                recentviewAdapter.notifyDataSetChanged();
                cursor.close();
            } else {
                if (recentCallHistoryList != null) {
                    recentCallHistoryList.clear();
                }
            }
            helper.close();
        } catch (Exception e) {
            Log.e(TAG, "ERROR");
            if (cursor != null) {
                cursor.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Keyed on the simple class name. Every subclass except one named RecentsFragment hides
        // its own menu, and the target fragment's menu when that fragment has one.
        if (!this.getClass().getSimpleName().equals("RecentsFragment")) {
            if (getTargetFragment() != null && getTargetFragment().hasOptionsMenu()) {
                getTargetFragment().setMenuVisibility(false);
            }
            setHasOptionsMenu(false);
            setMenuVisibility(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the menu on for every subclass; onPrepareOptionsMenu turns it off again for all
        // except RecentsFragment.
        setHasOptionsMenu(true);
    }

    /**
     * Deletes the app's whole cache directory; any exception is swallowed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { }
    }

    /**
     * Deletes depth-first, and a directory only after all of its children. The first child that
     * fails to delete stops the walk and returns false, leaving the rest in place. A null path, or
     * one that is neither a file nor a directory, returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the app's cache directory every time a fragment based on this class is destroyed.
        this.deleteCache(getContext());
        System.gc();
        if (servicefragment !=null) {
            servicefragment.destroyInstanceObjects();
            servicefragment.destroyRetrofit();
        }
        // Set to null after the singleton is torn down, so readTransaction and
        // getTransactionDetails fetch the instance again if called later.
        servicefragment = null;
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }

        if (mHotDialSubscription != null && !mHotDialSubscription.isUnsubscribed()) {
            mHotDialSubscription.unsubscribe();
        }
        // Closes both the working connection and, through closeMain, the helper's main database.
        if (helper != null) {
            helper.close();
            helper.closeMain();
        }

        mSubscription = null;
    }
}
