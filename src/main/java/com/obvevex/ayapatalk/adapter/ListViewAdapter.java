/*
 * Shows country rates, narrows them as the user types, and gives a fast-scroll index of 26
 * letters. Two lists are kept. originalData is the full list as given. rateList holds the rows on
 * screen: it starts as the same list and publishResults replaces it with each filter result. Row
 * binding, counts and both section lookups read only rateList, so after a search the index points
 * into the filtered rows.
 */
package com.obvevex.ayapatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.model.CountryRate;
import com.obvevex.ayapatalk.util.StringMatcher;

import java.util.ArrayList;
import java.util.Locale;

/**
 * List adapter for the country rates, with search filtering and A–Z sections for the index.
 */
public class ListViewAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    private final Context mContext;
    private Filter filter;
    /**
     * Rows on screen; the same object as originalData until a non-empty search swaps in a new
     * list.
     */
    private ArrayList<CountryRate> rateList;
    /**
     * Never reassigned; an empty search hands this very object back as the result.
     */
    private final ArrayList<CountryRate> originalData;
    /**
     * A section's index is its letter's place in this string, so "C" is section 2 and "Z" is 25.
     */
    private final String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public ListViewAdapter(Context context, ArrayList<CountryRate> rates) {
        mContext = context;
        rateList = rates;
        originalData = rates;
    }

    @Override
    public int getCount() {
        return rateList == null ? 0 : rateList.size();
    }

    @Override
    public Object getItem(int position) {
        return rateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowview = convertView;
        if (rowview == null) {
            rowview = LayoutInflater.from(mContext).inflate(R.layout.rate_list_item, parent, false);
        }
        CountryRate rate = rateList.get(position);
        // When a rate has no bitmap the image is cleared, so a reused row does not keep another
        // country's flag.
        ImageView flag = (ImageView) rowview.findViewById(R.id.rate_item_flag);
        if (rate.getImageID() != null) {
            flag.setImageBitmap(rate.getImageID());
        } else {
            flag.setImageDrawable(null);
        }
        ((TextView) rowview.findViewById(R.id.rate_item_name)).setText(rate.getName());
        ((TextView) rowview.findViewById(R.id.rate_item_code)).setText(rate.getCode());
        ((TextView) rowview.findViewById(R.id.rate_item_landline)).setText(rate.getRateLandLine());
        ((TextView) rowview.findViewById(R.id.rate_item_mobile)).setText(rate.getRateMobile());
        return rowview;
    }

    /**
     * Keeps the countries whose name starts with the search text or whose code contains it; an
     * empty search restores the full list.
     */
    @Override
    public Filter getFilter() {
        // One filter, so results of quick typing arrive in order.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults result = new FilterResults();
                    // Both sides are lowercased with the device locale, making the match
                    // case-blind; a typed " Ger " becomes "ger" and still keeps "Germany".
                    String filterString = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    if (filterString.length() > 0) {
                        ArrayList<CountryRate> nlist = new ArrayList<>();
                        // The loop walks a copy of the full list, since performFiltering runs off
                        // the main thread.
                        for (CountryRate rate : new ArrayList<>(originalData)) {
                            // A null name or code becomes "", which cannot match a non-empty
                            // search, so that row is dropped.
                            String name = rate.getName() == null ? "" : rate.getName().toLowerCase(Locale.getDefault());
                            String code = rate.getCode() == null ? "" : rate.getCode().toLowerCase(Locale.getDefault());
                            // The name must begin with the text, but the code may hold it
                            // anywhere: "an" keeps "Angola" but not "Japan" by name.
                            if (name.startsWith(filterString) || code.contains(filterString)) {
                                nlist.add(rate);
                            }
                        }
                        result.values = nlist;
                        result.count = nlist.size();
                    } else {
                        // A blank search returns the full list object itself, so rateList points
                        // back at originalData.
                        result.values = originalData;
                        result.count = originalData.size();
                    }
                    return result;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread, so swapping the list and notifying here stays in
                    // step with drawing.
                    rateList = (ArrayList<CountryRate>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * First row whose name starts with the section's letter; a letter with no country jumps to
     * the nearest earlier letter that has one.
     */
    @Override
    public int getPositionForSection(int section) {
        // Starts at the asked letter, capped at "Z", and steps back until a letter matches a row.
        // For example, if section 23 ("X") has no country but "W" has, this returns the first "W"
        // row. The cost grows with letters times rows.
        for (int i = Math.min(section, mSections.length() - 1); i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                String name = rateList.get(j).getName();
                if (StringMatcher.match(name, String.valueOf(mSections.charAt(i))))
                    return j;
            }
        }
        // No row matches any letter up to the asked one, so the index jumps to the top.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position outside the shown rows maps to section 0 ("A").
        if (position < 0 || position >= getCount()) {
            return 0;
        }
        String name = rateList.get(position).getName();
        if (name == null || name.length() == 0) {
            return 0;
        }
        // A first character that is not A–Z, such as a digit or "Å", gives -1, which maps to
        // section 0.
        int section = mSections.indexOf(Character.toUpperCase(name.charAt(0)));
        return section < 0 ? 0 : section;
    }

    @Override
    public Object[] getSections() {
        // Builds the 26 single-letter labels anew on each call, in the same order as mSections.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }
}
