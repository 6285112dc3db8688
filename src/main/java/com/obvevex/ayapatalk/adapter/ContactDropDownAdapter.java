package com.obvevex.ayapatalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.model.ContactBean;

import java.util.ArrayList;

/**
 * Contact suggestions under the dial pad. The given list is the shared contact list, which may
 * still be filling, so the filter reads it each time. An empty field shows no rows; typed digits
 * show the contacts whose number contains them.
 */
public class ContactDropDownAdapter extends BaseAdapter implements Filterable {
    private final Context mContext;
    private Filter filter;
    private final int layoutId;
    private final ArrayList<ContactBean> allContacts;
    /**
     * Starts empty, so no rows show before the first filter result. publishResults only ever
     * replaces this list and never changes it in place.
     */
    private ArrayList<ContactBean> shownContacts = new ArrayList<>();

    public ContactDropDownAdapter(Context context, int layoutId, ArrayList<ContactBean> contacts) {
        mContext = context;
        this.layoutId = layoutId;
        // Kept by reference, not copied, so contacts added to the shared list later are seen by
        // the next filter run.
        allContacts = contacts;
    }

    @Override
    public int getCount() {
        return shownContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return shownContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever the filter result changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowview = convertView;
        if (rowview == null) {
            rowview = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        }
        ContactBean contact = shownContacts.get(position);
        ((TextView) rowview.findViewById(R.id.dropdown_name)).setText(contact.getName());
        ((TextView) rowview.findViewById(R.id.dropdown_number)).setText(contact.getPhoneNo());
        return rowview;
    }

    /**
     * Formatting is dropped and a leading "+" becomes "00", e.g. "+44 (20) 123-4" gives
     * "0044201234".
     */
    private static String digits(String number) {
        // trim() also drops other leading and trailing whitespace, such as tabs, left after
        // removing the separators.
        String plain = number.replace(" ", "").replace("-", "").replace("(", "").replace(")", "").trim();
        if (plain.startsWith("+")) {
            plain = "00" + plain.substring(1);
        }
        return plain;
    }

    @Override
    public Filter getFilter() {
        // One filter, so results of quick typing arrive in order.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults result = new FilterResults();
                    ArrayList<ContactBean> nlist = new ArrayList<>();
                    // A null constraint counts as empty and gives no rows. Typed text goes through
                    // digits() too, so typing "+44" matches a stored "0044...".
                    String typed = constraint == null ? "" : digits(constraint.toString());
                    if (typed.length() > 0) {
                        // A copy, as the contacts task may still be adding to the shared list.
                        ArrayList<ContactBean> list = new ArrayList<>(allContacts);
                        for (ContactBean contact : list) {
                            // Contacts without a number never match.
                            if (contact.getPhoneNo() != null && digits(contact.getPhoneNo()).contains(typed)) {
                                nlist.add(contact);
                            }
                        }
                    }
                    result.values = nlist;
                    result.count = nlist.size();
                    return result;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Swap the list before notifying, so the view re-reads the count and rows from
                    // the new list.
                    shownContacts = (ArrayList<ContactBean>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
