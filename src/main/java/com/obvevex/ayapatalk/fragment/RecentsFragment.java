/*
 * Shows the call history list and a detail panel that slides open for a tapped entry, with its
 * country, local time, call rate and a dial action. onCreateView reads preferences and loads call
 * details at once. It loads call history 200 ms later through base-class helpers and builds the
 * slide animator on the first draw. expand and collapse share the isOpen flag and mAnimator with
 * the back-key handler set in onResume. Dialing cleans up the stored number and records it on the
 * shared Workspace DTO; this class starts no call itself. The options menu passes the current
 * history list to a removal screen through that same DTO.
 */
package com.obvevex.ayapatalk.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.activity.BaseActivity;
import com.obvevex.ayapatalk.activity.RecentRemoveHistoryActivity;
import com.obvevex.ayapatalk.db.DBHelper;
import com.obvevex.ayapatalk.model.CallHistoryBean;
import com.obvevex.ayapatalk.model.ContactBean;
import com.obvevex.ayapatalk.model.CountryRate;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Preference;
import com.obvevex.ayapatalk.util.Valitation;
import com.obvevex.ayapatalk.util.Workspace;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RecentsFragment extends FragmentBaseClass {
    private final String TAG="RecentFragment";
    private Context context;
    /**
     * Stays null until the panel's first pre-draw callback runs; expand starts it without a null
     * check.
     */
    private ValueAnimator mAnimator;
    /**
     * expand sets this and setImageFlag reads it, so setImageFlag can only run after expand has
     * looked up the flag view.
     */
    private ImageView mimgCountryFlag;

    public RecentsFragment() {
        context = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View outerview = inflater.inflate(R.layout.recents_layout, container, false);

        // Taken from the attached host here; the later callbacks and the dial toasts use this
        // field.
        context = getContext();
        String lmynumber = Preference.showPreference(getString(R.string.sharedPrefMyMobileNo), getActivity());
        setLmynumber(lmynumber);
        //Get the reference of DBHelper
        if (helper == null) {
            // onDestroyView nulls helper, so a recreated view opens a fresh DBHelper through this
            // check.
            helper = new DBHelper(getActivity());
        }


        lview = (ListView) outerview.findViewById(R.id.lvRecent);
        spinnerRecent = (ProgressBar) outerview.findViewById(R.id.progressBarRecent);
        spinnerRecent.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        accountnumber = Preference.showPreference(getString(R.string.sharedPrefAccountNo), getActivity());

        servicefragment = ObvevexTalkService.getInstance();
        spinnerRecent.setVisibility(View.VISIBLE);

        // Call details load at once, while call history is deferred to the posted runnable below.
        getCallDetails(context);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable runs later on the main thread, so the context is fetched again if
                // the field is still null.
                if (context == null) context = getContext();
                getCallHistoryDetails(context, getActivity());
            }
        }, 200);


        mLinearLayout = (LinearLayout) outerview.findViewById(R.id.expandable);

        lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long l) {
                // A tap toggles the panel. When the panel is hidden it opens with the tapped row's
                // entry; when it is showing it closes, whichever row was tapped. An empty list
                // only collapses.
                if (recentCallHistoryList.size() > 0) {
                    CallHistoryBean historydata = recentCallHistoryList.get(position);
                    if (mLinearLayout.getVisibility() == View.GONE) {
                        expand(historydata, outerview);

                    } else {
                        collapse();
                    }
                } else {
                    collapse();
                }
            }
        });

        // On first draw, hide the LinearLayout, measure its height
        // and prepare the slide animator from it.

        mLinearLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // The listener is removed first so the measuring and animator setup happen once,
                // on the first draw only.
                mLinearLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                mLinearLayout.setVisibility(View.GONE);

                // Both specs are UNSPECIFIED, so the measured height is the panel's natural height
                // with no parent limit.
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);

                mLinearLayout.measure(widthSpec, heightSpec);

                // The animator runs from 0 to that height, so starting it slides the panel open to
                // full size.
                mAnimator = slideAnimator(0, mLinearLayout.getMeasuredHeight());
                return true;
            }
        });

        return outerview;
    }

    private void dialANumber(CallHistoryBean contactbean) {
        collapse();
        String phoneNumber;
        if (contactbean != null) {
            // The SIM check runs before the connectivity check, and each failure shows its own
            // toast. A null bean does nothing beyond the collapse.
            if (Valitation.isSimSupport(getActivity())) {
                if (Valitation.checkConnectivity(getActivity())) {
                    phoneNumber = contactbean.getNumber();
                    // Strips formatting and turns a leading plus into 00; for example "+1 (555)
                    // 010-2000" becomes "0015550102000".
                    phoneNumber = phoneNumber.replace("(", "").replace(")", "").replace("-", "").replace(" ", "").replace("+", "00");
                    try {
                        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                        // The number is parsed with "LK" as the default region, then formatted as
                        // international and stripped again the same way.
                        Phonenumber.PhoneNumber phoneNumberinformat = phoneNumberUtil.parse(phoneNumber, "LK");
                        phoneNumber = phoneNumberUtil.format(phoneNumberinformat, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                        phoneNumber = phoneNumber.replace("(", "").replace(")", "").replace("-", "").replace(" ", "").replace("+", "00");
                    } catch (Exception ex) {
                        Log.e(TAG, "ERROR");
                    }
                    saveHotdial(phoneNumber);
                    String originphone = Preference.showPreference(getString(R.string.sharedPrefMyMobileNo), getActivity());
                    Workspace.getInstance().getDtoCommon().setCallPhone(phoneNumber);
                    Workspace.getInstance().getDtoCommon().setObvevexTalkCall(true);
                    Workspace.getInstance().getDtoCommon().setCallName(contactbean.getName());
                    Workspace.getInstance().getDtoCommon().setOriginPhone(originphone);
                    Workspace.getInstance().getDtoCommon().setActivity(getActivity());
                    // Only the name and normalized number are carried; the other fields are empty
                    // strings, zeros or false.
                    ContactBean contactBean = new ContactBean("", contactbean.getName(), phoneNumber, 0L, "", "", 0, "", 0, false, "");
                    Workspace.getInstance().getDtoCommon().setSearchedContact(contactBean);

                } else {
                    Toast toast = Toast.makeText(context, "Your SIM card is not active", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(context, "Please check your SIM card is available", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Fills the detail panel for one history entry and then plays the slide-open animation. Any
     * exception while resolving the country or rate is logged, and the panel still opens with the
     * entry's name and number and the other fields left empty.
     */
    private void expand(final CallHistoryBean callhistorybean, View view) {

        // Set before any lookup, so the back-key handler collapses the panel even if filling it
        // fails.
        isOpen = true;
        if (callhistorybean != null) {
            TextView mtxtName = (TextView) view.findViewById(R.id.selectedContactName);
            TextView mtxtPhone = (TextView) view.findViewById(R.id.selectedContactNumber);
            TextView mtxtCountryName = (TextView) view.findViewById(R.id.CountryName);
            TextView mtxtdateTime = (TextView) view.findViewById(R.id.selectedtime);

            TextView txtrate1 = (TextView) view.findViewById(R.id.txtrate1);
            TextView txtmin1 = (TextView) view.findViewById(R.id.txtmin1);

            mimgCountryFlag = (ImageView) view.findViewById(R.id.countryImg);

            LinearLayout layoutLocal = (LinearLayout) view.findViewById(R.id.layoutCallLocalNumber);


            // Only the name view is null-checked; the listener and the other fields assume the
            // rest of the panel views exist too.
            if (mtxtName != null) {
                layoutLocal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialANumber(callhistorybean);

                    }
                });

                mtxtName.setText(callhistorybean.getName());
                mtxtPhone.setText(callhistorybean.getNumber());
                // The fields are cleared first so that if a lookup below throws, nothing from a
                // previously expanded entry remains on screen.
                mtxtCountryName.setText("");
                mtxtdateTime.setText("");
                txtrate1.setText("");
                txtmin1.setText("");
                mimgCountryFlag.setImageResource(0);
                try {
                    String phonenum = callhistorybean.getNumber();
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber phnumber = phoneNumberUtil.parse(phonenum, "LK");
                    // The country calling code comes from the parsed number and is passed on with
                    // a "+" prefix to look up the country name and ISO code.
                    String countryCode = "" + phnumber.getCountryCode();
                    BaseActivity obj_baseActivity = new BaseActivity();
                    CountryRate countryRate = obj_baseActivity.getcountryNames("+" + countryCode, phonenum);
                    String CName = countryRate.getName();
                    String CISOCode = countryRate.getIsoCode();
                    ContactBean contactbean = new ContactBean();
                    boolean isFullRate = true;
                    // The contact's phone type decides the rate: home, work, work fax, home fax
                    // and pager give the non-full rate, and any other type gives the full rate.
                    if (contactbean.getType() == Phone.TYPE_HOME || contactbean.getType() == Phone.TYPE_WORK || contactbean.getType() == Phone.TYPE_FAX_WORK || contactbean.getType() == Phone.TYPE_FAX_HOME || contactbean.getType() == Phone.TYPE_PAGER) {
                        isFullRate = false;
                    } else {
                        isFullRate = true;
                    }
                    // arr[0] is shown as the per-minute rate and arr[1] as a number of minutes.
                    String[] arr = getRateCountry(CISOCode, isFullRate);
                    helper.open();
                    String timez = helper.getRateTimeZone(CISOCode);
                    helper.close();
                    // A time zone stored in the database for the ISO code takes priority;
                    // otherwise the base class's getTimeZone supplies it. The current time is
                    // shown in that zone.
                    if (timez != null) {
                        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        dateFormatGmt.setTimeZone(TimeZone.getTimeZone(timez));
                        mtxtdateTime.setText("" + dateFormatGmt.format(new Date()));
                    } else {
                        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        dateFormatGmt.setTimeZone(TimeZone.getTimeZone(getTimeZone(CISOCode)));
                        mtxtdateTime.setText(dateFormatGmt.format(new Date()));
                    }

                    mtxtCountryName.setText(CName);
                    setImageFlag("+" + countryCode, phonenum);
                    // For example, arr = {"2.5", "40.6"} shows "2.5c/min" and "41 mins". A
                    // non-numeric arr[1] throws after the rate is already set.
                    txtrate1.setText(arr[0] + "c/min");

                    txtmin1.setText(Math.round(Double.parseDouble(arr[1])) + " mins");
                } catch (Exception ex) {
                    Log.e(TAG, "ERROR");
                }
            }
            // Assumes the pre-draw listener has already created mAnimator.
            mLinearLayout.setVisibility(View.VISIBLE);
            mAnimator.start();


        }
    }

    /**
     * Looks up the country for the code and number again, and shows the drawable named by its
     * lowercase ISO code in the flag view that expand found.
     */
    private void setImageFlag(String countryCode, String pnum) {
        BaseActivity obj_baseActivity = new BaseActivity();
        CountryRate countryRate = obj_baseActivity.getcountryNames("" + countryCode, pnum);
        if (countryRate != null) {
            String iso_code = countryRate.getIsoCode();
            Resources res = getResources();
            int resourceId = 0;

            if (res != null) {
                // "do" is a Java keyword and cannot be an Android resource name, so that flag is
                // looked up as "do_".
                if (iso_code.toLowerCase().equals("do")) {
                    resourceId = res.getIdentifier("do"
                            + "_", "drawable", context.getPackageName());
                } else {
                    resourceId = res.getIdentifier(iso_code.toLowerCase(), "drawable",
                            context.getPackageName());
                }
            }
            // getIdentifier returns 0 when no drawable matches, and a zero resource leaves the
            // flag empty.
            mimgCountryFlag.setImageResource(resourceId);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any existing items so only this fragment's remove-history menu is shown.
        menu.clear();
        inflater.inflate(R.menu.recent_remove_all_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // remove call history was selected
        if (item.getItemId() == R.id.remove_call_history) {
            // With a null or empty list the selection falls through to super. Otherwise the list
            // goes on the shared DTO before the removal activity starts.
            if (recentCallHistoryList != null && recentCallHistoryList.size() > 0) {
                Intent intent = new Intent(context, RecentRemoveHistoryActivity.class);
                Workspace.getInstance().getDtoCommon().recentCallHistory = recentCallHistoryList;
                startActivity(intent);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Call details reload on every resume, so entries changed while away are picked up.
        getCallDetails(context);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is consumed, and only while the panel is open;
                // otherwise back goes on to the host.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isOpen) {
                        collapse();
                        return true;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears the support Fragment's private child manager field by reflection. If the
            // field is missing or inaccessible, detaching throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling these makes onCreateView build a new DBHelper, and the adapter is rebuilt along
        // with the view.
        helper = null;
        recentviewAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the runtime for a garbage collection once the fragment is destroyed.
        System.gc();
    }

}
