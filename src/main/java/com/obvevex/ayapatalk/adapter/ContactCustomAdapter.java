/*
 * Backs a contact list view: each row shows a contact's name, number, phone-type label, country
 * flag, photo and an invite or user icon, with alphabetical section headers. getFilter narrows
 * contactMapList by a word prefix of the name or a substring of the digits-only number, while
 * originalData keeps the full list. publishResults stores the search text and clears the cached
 * header decisions, and getView then highlights the match in red bold. The SectionIndexer methods
 * map the letters A to Z to the first row with a matching initial, for fast scrolling.
 * contactMapList, searchtext, added and mRowStates are shared between the filter and getView.
 */
package com.obvevex.ayapatalk.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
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
import com.obvevex.ayapatalk.activity.BaseActivity;
import com.obvevex.ayapatalk.model.ContactBean;
import com.obvevex.ayapatalk.util.StringMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import rx.Subscription;

public class ContactCustomAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    private final String TAG = ContactCustomAdapter.class.getSimpleName();
    private final Context mContext;
    /**
     * The list currently shown; it starts as the same object as originalData and is swapped for
     * each filter result.
     */
    private ArrayList<ContactBean> contactMapList = null;
    private ArrayList<ContactBean> originalData;
    /**
     * Supplies the section labels, and getPositionForSection matches names' initials against these
     * letters.
     */
    private final String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private int resourceId = 0;
    /**
     * Set to 0 on each filter publish and to 1 once a row drawn during a search has shown the "all
     * contacts" header.
     */
    private int added = 0;
    private String searchtext = "";
    private String findname;
    /**
     * isFound and findname are scratch values for performFiltering, which runs on a worker thread.
     */
    boolean isFound;
    /**
     * One entry per row position: 0 means not decided, SECTIONED_STATE means a header,
     * REGULAR_STATE means none. It is sized to the full list, and filter results are never longer
     * because each contact of originalData is added at most once.
     */
    private final int[] mRowStates;
    private final int SECTIONED_STATE = 1;
    private final int REGULAR_STATE = 2;
    private final BaseActivity baseObj = new BaseActivity();
    private Subscription subscriber = null;

    private String previousname = "";

    public ContactCustomAdapter(Context context, ArrayList contactMap) {
        super();
        mContext = context;
        contactMapList = contactMap;
        this.originalData = contactMapList;
        // Looks up the default avatar by drawable name; getIdentifier returns 0 when no such
        // drawable exists.
        resourceId = context.getResources().getIdentifier("avatar_big", "drawable", mContext.getPackageName());
        // Initialize section-state map.
        mRowStates = new int[getCount()];
        added = 0;
    }

    /**
     * Getter method
     *
     * @return int ,Size of the Contact List
     */
    @Override
    public int getCount() {
        // Counts the filtered list, so it shrinks while a search is active.
        return (contactMapList.size());
    }

    @Override
    public Object getItem(int position) {
        return contactMapList.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same contact gets a different id after filtering.
        return position;
    }

    @Override
    public View getView(int position, View contactCustomView, ViewGroup parent) {
        View rowview = contactCustomView;
        // Reuses the recycled row when given one and inflates only when there is none.
        if (rowview == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowview = inflater.inflate(R.layout.contact_list_item, null);
        }
        TextView contact_name = (TextView) rowview.findViewById(R.id.contact_name);
        // A recycled view without a contact_name view gets replaced by a freshly inflated row.
        if (contact_name == null) {
            {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowview = inflater.inflate(R.layout.contact_list_item, null);
                contact_name = (TextView) rowview.findViewById(R.id.contact_name);
            }
        }
        String name, cname, number, inusrid;
        int cphone;
        try {
            TextView phoneNumberView = (TextView) rowview.findViewById(R.id.phone_number);
            TextView contactphoneView = (TextView) rowview.findViewById(R.id.contactPhone);
            ImageView imgcountry = (ImageView) rowview.findViewById(R.id.imgcountry);
            ImageView imgprofile = (ImageView) rowview.findViewById(R.id.imgprofile);
            ImageView imginvite = (ImageView) rowview.findViewById(R.id.imginvite);

            ContactBean contactbean = contactMapList.get(position);
            name = contactbean.getName();
            number = contactbean.getPhoneNo();
            cname = contactbean.getCountryName();
            inusrid = contactbean.getUid();
            cphone = contactbean.getType();
            contact_name.setText(name);
            phoneNumberView.setText(number);
            // The name is tried first, and the number is highlighted only when the name does not
            // contain the search text. For example, "an" in "Joanna" starts at 2, so characters 2
            // to 3 are marked.
            if ((searchtext != null) && !searchtext.isEmpty()) {

                int startPosname = name.toLowerCase().indexOf(searchtext.toLowerCase().trim());
                int endPosname = startPosname + searchtext.length();
                // Strips spaces, dashes and parentheses, so "(555) 123-4567" becomes "5551234567";
                // on a number match the row then shows this stripped form.
                String phonenumber = number.replace(" ", "").replace("-", "").replace(")", "").replace("(", "").trim();
                int startPosnumber = phonenumber.toLowerCase().indexOf(searchtext.toLowerCase().trim());
                int endPosnumber = startPosnumber + searchtext.length();
                if (startPosname != -1) {
                    Spannable spannable = new SpannableString(name.trim());
                    final ColorStateList redColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.RED});
                    final TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, redColor, null);
                    spannable.setSpan(highlightSpan, startPosname, endPosname, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    contact_name.setText(spannable);
                } else if (startPosnumber != -1) {
                    Spannable spannable = new SpannableString(phonenumber.trim());
                    final ColorStateList redColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.RED});
                    final TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, redColor, null);
                    spannable.setSpan(highlightSpan, startPosnumber, endPosnumber, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    phoneNumberView.setText(spannable);
                }
            }

            // A uid of "0" gets the invite icon; any other value, including null, gets the user
            // icon.
            if (inusrid != null && inusrid.equals("0")) {
                imginvite.setBackgroundResource(R.mipmap.invite);
            } else {
                imginvite.setBackgroundResource(R.mipmap.yellowuser);
            }
            String photouri = contactbean.getPhotoURI();
            // With no photo URI the avatar found in the constructor is used; a URI that fails to
            // parse or load is only printed.
            if (photouri == null) {
                imgprofile.setImageResource(resourceId);
            } else {
                try {
                    Uri u = Uri.parse(photouri);
                    imgprofile.setImageURI(u);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The flag is set only when a country name exists.
            if (cname != null) {
                imgcountry.setImageResource(contactbean.getCountryResourceid());
            }

            // Maps the contacts provider's phone type to a label, and every type not listed falls
            // through to the "other" label.
            if (cphone == Phone.TYPE_CUSTOM) {
                contactphoneView.setText(mContext.getString(R.string.txt_view_show_custom));
            } else if (cphone == Phone.TYPE_HOME) {
                contactphoneView.setText(mContext.getString(R.string.txt_view_show_home));
            } else if (cphone == Phone.TYPE_MOBILE) {
                contactphoneView.setText(mContext.getString(R.string.txt_view_show_mobile));
            } else if (cphone == Phone.TYPE_WORK) {
                contactphoneView.setText(mContext.getString(R.string.txt_view_show_work));
            } else if (cphone == Phone.TYPE_FAX_WORK) {
                contactphoneView.setText(mContext.getString(R.string.txt_view_show_work_fax));
            } else if (cphone == Phone.TYPE_FAX_HOME) {
                contactphoneView.setText(mContext.getString(R.string.txt_view_show_home_fax));
            } else if (cphone == Phone.TYPE_PAGER) {
                contactphoneView.setText(mContext.getString(R.string.txt_view_show_pager));
            } else if (cphone == Phone.TYPE_MAIN) {
                contactphoneView.setText(mContext.getString(R.string.txt_view_show_main));
            } else {
                contactphoneView.setText(mContext.getString(R.string.txt_view_show_other));
            }
            boolean needsHeader = false;
            TextView sectionHeader = (TextView) rowview
                    .findViewById(R.id.separator);
            // Starts as a visible "all contacts" header; the separator is hidden below, and only
            // one of the two display branches shows it again.
            sectionHeader.setText(mContext.getString(R.string.title_all_contacts));
            sectionHeader.setVisibility(View.VISIBLE);
            // A row's header decision is made once and cached by position until the list is
            // filtered again. Later redraws, such as while scrolling, reuse it.
            switch (mRowStates[position]) {
                case SECTIONED_STATE:
                    needsHeader = true;
                    break;
                case REGULAR_STATE:
                    needsHeader = false;
                    break;
                default:
                    if (position == 0) {
                        needsHeader = true;
                    } else {
                        // Headers depend on whether the first letter changes from the row above,
                        // ignoring case. For example, "anna" after "Adam" gets no new header. An
                        // empty name throws here, and the outer catch returns the row half-filled.
                        previousname = contactMapList.get(position - 1).getName();
                        String previousInitial = "" + previousname.toCharArray()[0];
                        String initial = "" + name.toCharArray()[0];

                        previousInitial = previousInitial.toUpperCase();
                        initial = initial.toUpperCase();
                        if (!previousInitial.equals(initial)) {
                            needsHeader = true;
                        }
                        // During a search every undecided row is marked for a header, but only the
                        // added branch below actually shows one.
                        if (!searchtext.equals("")) {
                            needsHeader = true;
                        }
                    }
                    mRowStates[position] = needsHeader ? SECTIONED_STATE : REGULAR_STATE;
                    break;
            }
            rowview.findViewById(R.id.separator).setVisibility(View.GONE);
            // With no search, a header shows the first character of the name as stored. During a
            // search, only the first row drawn after filtering shows "all contacts".
            if (searchtext.equals("")) {
                if (needsHeader) {
                    sectionHeader.setText(name.toCharArray(), 0, 1);
                    sectionHeader.setVisibility(View.VISIBLE);
                } else {
                    rowview.findViewById(R.id.separator).setVisibility(View.GONE);

                }
            } else if (!searchtext.equals("") && added == 0) {

                sectionHeader.setText(mContext.getString(R.string.title_all_contacts));
                sectionHeader.setVisibility(View.VISIBLE);
                added = 1;
            }
            rowview.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "ERROR", e);
        }
        return rowview;
    }

    /**
     * Custom filter for contact list
     * Filter content in contact list according to the search text
     */
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,Filter.FilterResults results) {
                // Runs on the UI thread, so the list is swapped only here and never during the
                // worker-thread filtering.
                contactMapList = (ArrayList<ContactBean>) results.values; // has the filtered values
                if (contactMapList != null) {
                    // Set here on the UI thread, with the list they belong to
                    searchtext = constraint.toString().toLowerCase(Locale.getDefault());
                    added = 0;
                    // Header decisions were made for the previous list's rows
                    Arrays.fill(mRowStates, 0);
                    notifyDataSetChanged();
                }
            }
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread and reads originalData, so the list being shown is never
                // changed during filtering.
                String filterString = constraint.toString().toLowerCase(Locale.getDefault());

                Filter.FilterResults result = new Filter.FilterResults(); // Holds the results of a filtering operation in values
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<ContactBean> list = originalData;
                    int count = list.size();
                    final ArrayList<ContactBean> nlist = new ArrayList<ContactBean>(count);
                    ContactBean contact ;
                    for (int i = 0; i < count; i++) {
                        contact  = list.get(i);
                        isFound = false;

                        findname = contact.getName();
                        // A contact matches when any space-separated word of its name starts with
                        // the lowercased query; for example, "jo" matches "Mary Jones".
                        String splited[] = contact.getName().split(" ");

                        for (String word : splited) {
                            findname = word;
                            if (findname.toLowerCase(Locale.getDefault()).startsWith(filterString)) {
                                isFound = true;
                                nlist.add(contact);
                                break;
                            }
                        }
                        if (!isFound) {
                            // Falls back to the number: "123" matches "(555) 123-4567" because the
                            // stripped "5551234567" contains it.
                            String contactnumber = contact.getPhoneNo();
                            if (findname.toLowerCase().startsWith(filterString) ||
                                    contactnumber.replace(" ", "").replace("-", "").replace(")", "").replace("(", "").trim().contains(filterString)) {
                                nlist.add(contact);
                            }
                        }
                    }
                    result.values = nlist;
                    result.count = nlist.size();
                } else {
                    result.values = originalData;
                    result.count = originalData.size();
                }
                return result;
            }

        };
        return filter;
    }

    /**
     * API method to implement alphabet navigation
     */
    @Override
    public int getPositionForSection(int section) {

        // Starts at the requested letter and steps back through earlier ones, returning the first
        // row whose initial StringMatcher.match accepts. At index 0 it tries the digits 0 to 9
        // instead of 'A'. For example, section 2 ('C') with no C names tries 'B' and then the
        // digits, and 0 is returned when nothing matches.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(contactMapList.get(j).getName().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(contactMapList.get(j).getName().charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int arg0) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Builds 26 one-letter labels, "A" to "Z", in the order of mSections.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }
}
