/*
 * Shows the user's contacts in a searchable list and, when a row is tapped, slides open a panel
 * with that contact's details, local time, call rate and minutes, plus buttons to invite or call.
 * onCreateView inflates the layout and either binds the existing contactList or starts a
 * BaseActivity data task whose listener builds the adapter from the contacts held in Workspace.
 * Text typed in the search view goes to the adapter's filter. A pre-draw pass builds the panel's
 * animator, and the expand path relies on it. Calling goes through dialaNumber, which formats the
 * number and records the call details in preferences and the shared Workspace DTO.
 */
package com.obvevex.ayapatalk.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.activity.BaseActivity;
import com.obvevex.ayapatalk.activity.OnTaskCompleted;
import com.obvevex.ayapatalk.adapter.ContactCustomAdapter;
import com.obvevex.ayapatalk.db.DBHelper;
import com.obvevex.ayapatalk.model.ContactBean;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Preference;
import com.obvevex.ayapatalk.util.Valitation;
import com.obvevex.ayapatalk.util.Workspace;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import rx.Subscription;

public class ContactFragment extends FragmentBaseClass implements
        SearchView.OnQueryTextListener {

    /**
     * Set to the hosting activity in onCreateView, and used for the SIM and CALL_PHONE checks and
     * as the data task's context.
     */
    private Context mContext;
    private ListView listView;
    private ContactCustomAdapter contactadapter;
    private SearchView searchText;
    private DBHelper helper;
    /**
     * The user's own country ISO code, read in onCreateView; dialaNumber parses dialled numbers
     * against its uppercase form.
     */
    private String isoCodeOwn = "";


    private final String TAG = "ContactFragment";

    private View outerview;

    // Shows the contacts once the data task has loaded them
    private final OnTaskCompleted contactsLoadedListener = new OnTaskCompleted() {
        @Override
        public void onTaskCompleted(Subscription mSubscription) {
            // The new ArrayList copies the shared allContacts references, so the adapter gets its
            // own list instance.
            contactList = new ArrayList<>(Workspace.getInstance().getDtoCommon().allContacts);
            // onDestroy nulls listView, so a task result that arrives after destruction only
            // refreshes contactList.
            if (listView != null) {
                contactadapter = new ContactCustomAdapter(getActivity(), contactList);
                listView.setAdapter(contactadapter);
                listView.setFastScrollEnabled(true);
            }
        }

        @Override
        public void onTaskCompletedRate() {
        }
    };

    /**
     * Built by the pre-draw listener to run from 0 to the panel's measured height; expand starts
     * it, so a tap before that first pre-draw pass would find it null.
     */
    private ValueAnimator mAnimator;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        outerview = inflater.inflate(R.layout.national_contacts, container, false);
        mContext = getActivity();
        servicefragment = ObvevexTalkService.getInstance();

        listView = (ListView) outerview.findViewById(android.R.id.list);
        searchText = (SearchView) outerview.findViewById(R.id.inputSearch);
        mLinearLayout = (LinearLayout) outerview.findViewById(R.id.expandable);

        // Read once here, so a change to the stored ISO code takes effect only when the view is
        // created again.
        isoCodeOwn = Preference.showPreference(getString(R.string.sharedPrefcountryisoCode), getActivity());

        setupSearchView();

        // Creating data base helper object
        helper = new DBHelper(getActivity());

        // A non-empty contactList is shown directly. Otherwise a data task is started with the
        // stored country and ISO codes, each defaulting to "" when unset, and it reports back
        // through taskcompletedListener.
        if (contactList != null && contactList.size() > 0) {
            contactadapter = new ContactCustomAdapter(getActivity(), contactList);
            listView.setAdapter(contactadapter);
            listView.setTextFilterEnabled(true);
            listView.setFastScrollEnabled(true);
            if (contactadapter != null) {
                contactadapter.notifyDataSetChanged();
            }
        } else {
            // This BaseActivity instance exists only as the enclosing object for its inner
            // ExecuteDataTask, and it is given this fragment's resources.
            BaseActivity bact = new BaseActivity();
            bact.setResources(getResources());
            String countryCode = "";
            if (Preference.showPreference(getString(R.string.sharedPrefCountryCode), getActivity()) != null)
                countryCode = Preference.showPreference(getString(R.string.sharedPrefCountryCode), getActivity());

            String isoCode = "";

            isoCode = Preference.showPreference(getString(R.string.sharedPrefcountryisoCode), getActivity()) != null ? Preference.showPreference(getString(R.string.sharedPrefcountryisoCode), getActivity()) : "";

            // The bact.new form is needed because ExecuteDataTask is an inner class of
            // BaseActivity; completion arrives in contactsLoadedListener.
            bact.new ExecuteDataTask(countryCode, isoCode, mContext, contactsLoadedListener);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // The item is taken from the list's current adapter at the tapped position.
                ContactBean contactbean = (ContactBean) parent.getAdapter().getItem(pos);
                // Collapse & expand
                if (mLinearLayout.getVisibility() == View.GONE) {
                    expand(contactbean, outerview);
                } else {
                    collapse();

                }
                // Takes focus off the search field after each tap.
                searchText.clearFocus();
            }
        });

        accountnumber = Preference.showPreference(getString(R.string.sharedPrefAccountNo), getActivity());

        // Runs once before the first draw and removes itself at once, so it does not fire on every
        // frame. It hides the panel and measures it with UNSPECIFIED specs to get its full natural
        // height, which becomes the animator's end value.
        mLinearLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        mLinearLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        mLinearLayout.setVisibility(View.GONE);

                        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        mLinearLayout.measure(widthSpec, heightSpec);

                        mAnimator = slideAnimator(0, mLinearLayout.getMeasuredHeight());
                        return true;
                    }
                });


        return outerview;
    }


    /**
     * Sets isOpen even for a null bean, but only a non-null bean fills the panel, makes it visible
     * and starts the animation. The DBHelper is opened for the rate and time-zone lookups and
     * closed at the end.
     */
    private void expand(final ContactBean contactbean, View v) {

        isOpen = true;
        if (contactbean != null) {
            helper.open();

            TextView mtxtName = (TextView) v.findViewById(R.id.selectedContactName);
            TextView mtxtPhone = (TextView) v.findViewById(R.id.selectedContactNumber);
            TextView mtxttime = (TextView) v.findViewById(R.id.selectedtime);
            TextView mtxtcountryname = (TextView) v.findViewById(R.id.selectedCountry);
            final Button mbtnshare = (Button) v.findViewById(R.id.btnInvite);
            // The invite button stays hidden for a contact whose uid is set and not "0"; a null or
            // "0" uid shows it.
            if (contactbean.getUid() != null && !contactbean.getUid().equals("0"))
                mbtnshare.setVisibility(View.GONE);
            else
                mbtnshare.setVisibility(View.VISIBLE);
            ImageView imgcountry = (ImageView) v.findViewById(R.id.countryImg);
            TextView txtrate1 = (TextView) v.findViewById(R.id.txtrate1);
            TextView txtmin1 = (TextView) v.findViewById(R.id.txtmin1);

            // The time zone comes first from the rate table by the contact's ISO code; when that
            // gives null, getTimeZone is used instead.
            String timeZoneId = helper.getRateTimeZone(contactbean.getCountryIsoCode());
            if (timeZoneId != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                // The pattern prints day/month/year then 24-hour time with seconds, in the
                // contact's zone.
                mtxttime.setText(""+sdf.format(new Date()));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone(getTimeZone(contactbean.getCountryIsoCode())));
                mtxttime.setText(sdf.format(new Date()));
            }
            mbtnshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });

            LinearLayout layoutLocal = (LinearLayout) v
                    .findViewById(R.id.layoutCallLocalNumber);

            // With no name view, the call listener and text fields are skipped, but rates and
            // visibility are still set below.
            if (mtxtName != null) {
                // Calling local number
                layoutLocal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialaNumber(contactbean.getPhoneNo(), contactbean.getName());

                    }
                });

                imgcountry.setImageResource(contactbean.getCountryResourceid());
                mtxtName.setText(contactbean.getName());
                mtxtPhone.setText(contactbean.getPhoneNo());
                mtxtcountryname.setText(contactbean.getCountryName());
            }

            boolean isOtherType = false;
            // Only home, work, fax and pager numbers count as the regular rate type. Every other
            // type, custom and mobile included, asks getRateCountry for the other rate table.
            if (contactbean.getType() != Phone.TYPE_HOME && contactbean.getType() != Phone.TYPE_WORK && contactbean.getType() != Phone.TYPE_FAX_WORK && contactbean.getType() != Phone.TYPE_FAX_HOME && contactbean.getType() != Phone.TYPE_PAGER) {
                isOtherType = true;
            }


            // rates[0] is shown as the per-minute rate and rates[1] as rounded minutes; for
            // example {"2.5", "399.6"} shows "2.5c/min" and "400 mins".
            String[] rates = getRateCountry(contactbean.getCountryIsoCode(), isOtherType);

            txtrate1.setText(rates[0] + "c/min");

            txtmin1.setText(Math.round(Double.parseDouble(rates[1])) + " mins");

            // The panel is made visible before the animator starts so the slide is seen. The
            // helper is closed only after all lookups.
            mLinearLayout.setVisibility(View.VISIBLE);
            mAnimator.start();
            helper.close();
        }

    }

    /**
     * Sends the invite message and store link as plain text through a chooser; any failure is only
     * logged.
     */
    public void share() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "Obvevex Talk");
            String sAux = getResources().getString(R.string.invite_friends_msg) + "\n";
            sAux = sAux + getResources().getString(R.string.lbl_appstore_link);
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "Choose one"));
        } catch (Exception e) {
            Log.e(TAG, "ERROR");
        }
    }

    private void setupSearchView() {
        // Keeps the field expanded; this fragment receives query changes and submits.
        searchText.setIconifiedByDefault(false);
        searchText.setOnQueryTextListener(this);
        searchText.setSubmitButtonEnabled(true);
        searchText.setQueryHint("Search Here");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView itself; filtering happens on
        // each change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text typed before the adapter exists is ignored, not queued.
        if (contactadapter != null) {
            Filter filter = contactadapter.getFilter();
            // An empty query resets the filter with "" and also clears the list's text filter.
            if (TextUtils.isEmpty(newText)) {
                filter.filter("");
                if (listView != null)
                    listView.clearTextFilter();
            } else {
                filter.filter(newText);
            }
        }

        return true;
    }

    /**
     * Collapses the panel first. With a SIM present it tries to turn the number into a digits-only
     * international form. For example, the INTERNATIONAL output "+49 30 123456" becomes
     * "004930123456" after brackets, dashes and spaces are removed and "+" becomes "00".
     */
    public void dialaNumber(String phoneNumber, String callname) {
        collapse();
        String internationnumber = phoneNumber;
        if (Valitation.isSimSupport(mContext)) {
            try {
                PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber numberProto = util.parse(phoneNumber, isoCodeOwn.toUpperCase(Locale.getDefault()));
                internationnumber = util.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

                internationnumber = internationnumber.replace("(", "").replace(")", "").replace("-", "").replace(" ", "").replace("+", "00");
            } catch (Exception e) {
                Log.e(TAG, "ERROR");
            }

            // Without the CALL_PHONE permission nothing is saved and no call state is set.
            if (ActivityCompat
                    .checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                // Only the hot-dial entry gets the formatted number; the preferences and Workspace
                // below keep the raw number.
                saveHotdial(internationnumber);
                Preference.savePreference("incoming_number", phoneNumber, getActivity());
                Preference.savePreference("ayapatalk_call", "yes", getActivity());
                String originphone = Preference.showPreference(getString(R.string.sharedPrefMyMobileNo), getActivity());
                // A ContactBean holding only the name and number, with the other fields blank,
                // zero or false.
                ContactBean contactBean = new ContactBean("", callname, phoneNumber, 0L, "", "", 0, "", 0, false, "");

                Workspace.getInstance().getDtoCommon().setSearchedContact(contactBean);
                Workspace.getInstance().getDtoCommon().setCallPhone(phoneNumber);
                Workspace.getInstance().getDtoCommon().setCallName(callname);
                Workspace.getInstance().getDtoCommon().setObvevexTalkCall(true);
                Workspace.getInstance().getDtoCommon().setOriginPhone(originphone);
                // The Workspace DTO keeps the current activity along with the call fields set
                // above.
                Workspace.getInstance().getDtoCommon().setActivity(getActivity());
            }
        } else {
            Toast toast = Toast.makeText(getContext(), "Please check your SIM card is available", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling listView makes contactsLoadedListener skip binding, and an active subscription
        // is cancelled so it stops reporting.
        helper = null;
        searchText = null;
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        listView = null;
        System.gc();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private mChildFragmentManager by reflection; a missing
            // field or denied access is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
