/*
 * A searchable, indexable list of per-country call rates. Rates come from the shared Workspace DTO
 * when it holds entries, otherwise from the local SQLite rate table through DBHelper. The list and
 * search box are wired only when rates exist, so with no data the progress bar stays visible.
 * SearchView text drives the adapter's Filter, and tapping a row opens RateDetailsActivity with
 * the country's name, codes, rates and current local time, taken from a stored time-zone column or
 * from the countryArray JSON. Teardown nulls the adapter, closes the helper and clears the
 * service's instance objects.
 */
package com.obvevex.ayapatalk.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.activity.BaseActivity;
import com.obvevex.ayapatalk.activity.RateDetailsActivity;
import com.obvevex.ayapatalk.adapter.ListViewAdapter;
import com.obvevex.ayapatalk.db.DBHelper;
import com.obvevex.ayapatalk.model.CountryRate;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.ImageUtils;
import com.obvevex.ayapatalk.util.Workspace;
import com.obvevex.ayapatalk.widget.IndexableListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class RatesFragment extends DialogFragment implements
        SearchView.OnQueryTextListener {
    private final String TAG = "RatesFragment";
    private IndexableListView list;
    private ListViewAdapter listViewAdapter;
    protected ProgressBar spinnerRates;
    private SearchView searchView;
    private ArrayList<CountryRate> countryRateList;
    private DBHelper helper;
    private ObvevexTalkService servicefragment;

    /**
     * The service instance is fetched here and again in onCreate, so onDestroy finds the field
     * set.
     */
    public RatesFragment() {
        servicefragment = ObvevexTalkService.getInstance();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        servicefragment = ObvevexTalkService.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rates_layout, container, false);
        spinnerRates=(ProgressBar) v.findViewById(R.id.progressBarRate);
        // Tints the indeterminate spinner with the primary color using MULTIPLY blending.
        spinnerRates.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        spinnerRates.setVisibility(View.VISIBLE);
        helper = new DBHelper(getContext());
        // A BaseActivity is created directly only to call getCountryRates with this context; the
        // next check reads allCountryRateList whatever that call did.
        BaseActivity act = new BaseActivity();
        act.getCountryRates(getContext());
        if(Workspace.getInstance().getDtoCommon().allCountryRateList != null &&
                Workspace.getInstance().getDtoCommon().allCountryRateList.size() > 0)
        {
            countryRateList = Workspace.getInstance().getDtoCommon().allCountryRateList;
        }else {
            //Get Data from sqlite.
            countryRateList = getRatesFromSqliteDb();
        }
        searchView = (SearchView) v.findViewById(R.id.searchViewBar);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a null or empty list nothing below runs: the spinner stays visible and the search
        // box gets no listener.
        if(countryRateList!=null && countryRateList.size() > 0) {
            spinnerRates.setVisibility(View.GONE);
            list = (IndexableListView) getView().findViewById(android.R.id.list);
            // An adapter left from an earlier view is reused; onDestroyView nulls it, so a
            // recreated view normally builds a fresh one.
            if (listViewAdapter != null) {
                list.setAdapter(listViewAdapter);
            } else {
                listViewAdapter = new ListViewAdapter(getActivity(), countryRateList);
                list.setAdapter(listViewAdapter);
            }
            // The list's own text filter is off; filtering goes only through the adapter's Filter
            // driven by the SearchView.
            list.setTextFilterEnabled(false);
            list.setFastScrollEnabled(true);
            setupSearchView();

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Taken from the list's adapter, so the position maps to the filtered rows.
                    CountryRate model = (CountryRate) list.getAdapter().getItem(position);
                    Intent intent = new Intent(getActivity().getBaseContext(), RateDetailsActivity.class);
                    intent.putExtra("imageCode", model.getIsoCode());
                    intent.putExtra("name", model.getName());
                    intent.putExtra("code", model.getCode());
                    intent.putExtra("rateLand", model.getRateLandLine());
                    intent.putExtra("rateMobile", model.getRateMobile());

                    // The helper is opened per tap and closed after the details activity starts.
                    helper.open();
                    String timez = helper.getRateTimeZone(model.getIsoCode());
                    if (timez != null) {
                        // A stored zone from the database takes priority; otherwise the zone comes
                        // from the countryArray lookup, and the fallback format puts three spaces
                        // between date and time.
                        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        dateFormatGmt.setTimeZone(TimeZone.getTimeZone(timez));
                        intent.putExtra("countrytime", "" + dateFormatGmt.format(new Date()));
                    } else {
                        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd/MM/yyyy   HH:mm:ss");
                        // An unknown zone ID given to TimeZone.getTimeZone yields GMT, matching
                        // this method's own default.
                        dateFormatGmt.setTimeZone(TimeZone.getTimeZone(getTimeZone(model.getIsoCode())));
                        intent.putExtra("countrytime", "" + dateFormatGmt.format(new Date()));
                    }
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    helper.close();
                }
            });
        }
    }

    /**
     * Scans countryArray in order and returns the "timezone" of the first entry whose "iso_code"
     * matches case-insensitively, e.g. "GB" matches "gb"; an entry that throws is logged and
     * skipped, and no match leaves "GMT".
     */
    private String getTimeZone(String isocode) {
        String timezone="GMT";
        for (int i = 0; i < Workspace.getInstance().getDtoCommon().countryArray.length(); i++) {
            try {
                JSONObject obj = Workspace.getInstance().getDtoCommon().countryArray.getJSONObject(i);
                if (obj.getString("iso_code").toLowerCase().equals(isocode.toLowerCase())){
                    timezone=obj.getString("timezone");
                    return timezone;
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR");
            }
        }
        return timezone;
    }

    private void setupSearchView() {
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("Search Here");
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query filters with "" and clears any list text filter, restoring the full list.
        Filter filter = listViewAdapter.getFilter();
        if (TextUtils.isEmpty(newText)) {
            filter.filter("");
            list.clearTextFilter();
        } else {
            filter.filter(newText);

        }
        // True marks the change as handled; submit returns false so the SearchView keeps its
        // default submit behavior.
        return true;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Rebuilds the countryRateList field and returns it, so the field and the result are the same
     * list.
     */
    private ArrayList<CountryRate> getRatesFromSqliteDb() {
        countryRateList = new ArrayList<CountryRate>();
        String name, code, isoCode, rateLand, rateMobile, timeZone;
        Bitmap countryimg;
        byte[] imgbyte;
        // The helper is normally created in onCreateView before this runs; this covers a call
        // without it.
        if (helper == null) {
            helper = new DBHelper(getContext());
        }
        Cursor cursor = null;
        try {
            helper.open();
            cursor = helper.getCountryRatedb();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Columns are read by position: name, code, ISO code, landline rate, mobile
                    // rate, flag image blob, time zone.
                    name = cursor.getString(0);
                    code = cursor.getString(1);
                    isoCode=cursor.getString(2);
                    rateLand = cursor.getString(3);
                    rateMobile = cursor.getString(4);
                    imgbyte = cursor.getBlob(5);
                    timeZone = cursor.getString(6);
                    countryimg = ImageUtils.getImage(imgbyte);
                    // The constructor takes the mobile rate before the landline rate, the reverse
                    // of the column order.
                    CountryRate cr = new CountryRate(name, code, rateMobile, rateLand, isoCode, countryimg, timeZone);
                    countryRateList.add(cr);
                }
                cursor.close();
            }
            // The helper is closed on both the normal and the exception path.
            helper.close();
        }catch (Exception e){
            Log.e(TAG, "ERROR");
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }

        return countryRateList;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so a later onActivityCreated builds a new adapter for the new list view.
        listViewAdapter = null;
        if(helper!=null)
            helper.close();
    }

    /**
     * Clears the support library's child fragment manager through reflection.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // A missing or inaccessible field is rethrown as an unchecked exception rather than
            // ignored.
            Field childFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            childFragmentManagerField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replaces tabcontent in the child fragment manager with this fragment, adds it to the
        // back stack and commits even after state is saved; any exception is logged and teardown
        // continues.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        if(this!=null){
            try {
                t.replace(android.R.id.tabcontent,this);
                t.addToBackStack(null);
                t.commitAllowingStateLoss();
            } catch (Exception e) {
                Log.e(TAG, "ERROR");
            }
        }
        // Clears this fragment's service objects as the fragment goes away.
        servicefragment.destroyInstanceObjects();
        listViewAdapter=null;
    }
}
