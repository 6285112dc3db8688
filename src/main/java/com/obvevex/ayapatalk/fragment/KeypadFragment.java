/*
 * A dial pad in which on-screen buttons send synthetic key events into a phone-number field, and
 * each click-driven text change filters a contact drop-down list. Picking a contact fills the
 * field with that number rewritten to a 00-prefixed form using the stored country code. The dial
 * button normalizes the entry with libphonenumber and, when call permission is granted, writes the
 * number, origin phone, activity and matched contact into the shared Workspace DTO. The dochange
 * flag ties clicks to filtering: a click arms it, the first text change uses and disarms it, and a
 * list pick disarms it before setting the text.
 */
package com.obvevex.ayapatalk.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvevex.ayapatalk.R;
import com.obvevex.ayapatalk.activity.BaseActivity;
import com.obvevex.ayapatalk.adapter.ContactDropDownAdapter;
import com.obvevex.ayapatalk.model.ContactBean;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Preference;
import com.obvevex.ayapatalk.util.Workspace;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class KeypadFragment extends FragmentBaseClass implements View.OnClickListener,
        View.OnLongClickListener{

    private final String TAG = "KeypadFragment";
    private EditText mPhoneNumberField;
    private LinearLayout mZeroLayout;
    private Button mOneButton, mTwoButton, mThreeButton, mFourButton, mFiveButton, mSixButton;
    private Button mSevenButton, mEightButton, mNineButton, mZeroButton, mDialButton;
    RelativeLayout addContactSet;
    RelativeLayout removeSet;
    private ContactDropDownAdapter listAdapter;
    private String getselectphno;
    /**
     * Armed by onClick and disarmed by the first onTextChanged or by a list pick, so only the
     * first text change after a button click refilters.
     */
    boolean dochange = true;
    private ContactBean searchContact;
    private String countryCode;

    public KeypadFragment(){
    }
    /**
     * Applied to the number field so its content comes from the on-screen buttons through
     * keyPressed rather than from typing.
     */
    public static void disableSoftInputFromAppearing(EditText editText) {
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextIsSelectable(true);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the view is attached later by the fragment machinery.
        View view = inflater.inflate(R.layout.keypad_layout,null);
        addContactSet = (RelativeLayout)view.findViewById(R.id.addcontactset);
        addContactSet.setOnClickListener(this);
        servicefragment = ObvevexTalkService.getInstance();
        initUI(view);
        // Read once per view creation and reused by the list-pick rewrite and by call() for the +1
        // branch.
        countryCode = Preference.showPreference(getString(R.string.sharedPrefCountryCode),getActivity());
        accountnumber = Preference.showPreference(getString(R.string.sharedPrefAccountNo),getActivity());
        return view;
    }

    /**
     * Order matters: views must be looked up before the formatting watcher and the click listeners
     * are attached to them.
     */
    private void initUI(View view){
        initializeViews(view);
        addNumberFormatting();
        setClickListeners();
    }

    private void initializeViews(View view){
        mPhoneNumberField = (EditText)view.findViewById(R.id.phone_number);
        disableSoftInputFromAppearing(mPhoneNumberField);
        // Moves the cursor to the end so synthetic key presses append digits.
        mPhoneNumberField.setSelection(mPhoneNumberField.getText().length());
        mOneButton = (Button)view.findViewById(R.id.one);
        mTwoButton = (Button)view.findViewById(R.id.two);
        mThreeButton = (Button)view.findViewById(R.id.three);
        mFourButton = (Button)view.findViewById(R.id.four);
        mFiveButton = (Button)view.findViewById(R.id.five);
        mSixButton = (Button)view.findViewById(R.id.six);
        mSevenButton = (Button)view.findViewById(R.id.seven);
        mEightButton = (Button)view.findViewById(R.id.eight);
        mNineButton = (Button)view.findViewById(R.id.nine);
        mZeroLayout = (LinearLayout) view.findViewById(R.id.layoutaero);
        mZeroButton = (Button)view.findViewById(R.id.zero);
        mDialButton = (Button)view.findViewById(R.id.dialButton);
        removeSet = (RelativeLayout) view.findViewById(R.id.removeset);
        // Backed by the shared allContacts list from Workspace; its Filter narrows what the
        // drop-down shows.
        listAdapter=new ContactDropDownAdapter(getActivity(), R.layout.contact_dropdown, Workspace.getInstance().getDtoCommon().allContacts);
        ListView list=(ListView)view.findViewById(android.R.id.list);
        if(listAdapter != null)
        {
            list.setAdapter(listAdapter);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reads from the parent's adapter, so the position refers to the currently
                // filtered rows.
                ContactBean model = (ContactBean) parent.getAdapter().getItem(position);
                searchContact = model;
                // Disarmed before setText so filling in the chosen number does not refilter the
                // list.
                dochange = false;
                getselectphno = model.getPhoneNo();
                // Strips spacing and punctuation and turns + into 00, e.g. "+44 (20) 123-4567"
                // becomes "0044201234567", which the 00 check keeps as is.
                getselectphno = getselectphno.replace(" ", "").replace("(", "").replace(")", "").replace("-", "").replace("+","00");

                // Numbers already in "00" form are kept.
                if (getselectphno.startsWith("00")) {
                } else {
                    // A national number such as "020 1234" with country code "+44" becomes
                    // "0201234", then "201234", then "+44201234", then "0044201234".
                    if (getselectphno.startsWith("0")) {
                        getselectphno = getselectphno.substring(1);

                    }
                    getselectphno = countryCode + getselectphno;
                    getselectphno = getselectphno.replace("+","00");
                }
                mPhoneNumberField.setText(getselectphno);
                // Cursor to the end so further digits append after the picked number.
                mPhoneNumberField.setSelection(getselectphno.length());

            }
        });
        mPhoneNumberField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Filters on the raw field text; disarming right away means later changes before
                // the next click, including rewrites by the formatting watcher, do not refilter.
                if(dochange) {
                    listAdapter.getFilter().filter(s.toString());
                    listAdapter.notifyDataSetChanged();
                    dochange = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mPhoneNumberField.setCursorVisible(true);
    }

    private void addNumberFormatting(){
        // Registered after the filter watcher, so both run on each change in that order; the
        // default constructor formats for the device locale's country.
        mPhoneNumberField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    private void setClickListeners(){
        mZeroLayout.setOnClickListener(this);
        mZeroButton.setOnClickListener(this);
        mZeroButton.setOnLongClickListener(this);
        mOneButton.setOnClickListener(this);
        mTwoButton.setOnClickListener(this);
        mThreeButton.setOnClickListener(this);
        mFourButton.setOnClickListener(this);
        mFiveButton.setOnClickListener(this);
        mSixButton.setOnClickListener(this);
        mSevenButton.setOnClickListener(this);
        mEightButton.setOnClickListener(this);
        mNineButton.setOnClickListener(this);
        mDialButton.setOnClickListener(this);
        removeSet.setOnClickListener(this);
        removeSet.setOnLongClickListener(this);
    }

    /**
     * Only a key-down event is sent; the EditText handles it as a key press at the cursor,
     * inserting a digit, '+' or deleting, which fires the text watchers.
     */
    private void keyPressed(int keyCode){
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        mPhoneNumberField.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View view) {
        // Every click, including dial and add-contact, arms the filter for the next text change.
        dochange = true;
        switch (view.getId()){
            case R.id.one:
                // Manual digit entry drops any contact picked from the list.
                searchContact = null;
                keyPressed(KeyEvent.KEYCODE_1);
                break;
            case R.id.two:
                searchContact = null;
                keyPressed(KeyEvent.KEYCODE_2);
                break;
            case R.id.three:
                searchContact = null;
                keyPressed(KeyEvent.KEYCODE_3);
                break;
            case R.id.four:
                searchContact = null;
                keyPressed(KeyEvent.KEYCODE_4);
                break;
            case R.id.five:
                searchContact = null;
                keyPressed(KeyEvent.KEYCODE_5);
                break;
            case R.id.six:
                searchContact = null;
                keyPressed(KeyEvent.KEYCODE_6);
                break;
            case R.id.seven:
                searchContact = null;
                keyPressed(KeyEvent.KEYCODE_7);
                break;
            case R.id.eight:
                searchContact = null;
                keyPressed(KeyEvent.KEYCODE_8);
                break;
            case R.id.nine:
                searchContact = null;
                keyPressed(KeyEvent.KEYCODE_9);
                break;
            case R.id.addcontactset:
                // Only a non-empty field opens the system contact editor, prefilled with a fixed
                // name and the field's text as the phone number.
                if (mPhoneNumberField.getText().toString().length() > 0) {
                    try {
                        Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                        contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                        int requestCode = 1;
                        contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, "Contact Name")
                                .putExtra(ContactsContract.Intents.Insert.PHONE, mPhoneNumberField.getText().toString());
                        startActivityForResult(contactIntent, requestCode);
                    }catch (Exception e){
                        Log.e(TAG, "ERROR");
                    }
                }else{
                    mPhoneNumberField.setError("Enter a number to add");
                }
                break;
            // Both the zero layout and its button enter 0, so the whole zero cell responds.
            case R.id.layoutaero:
                searchContact = null;
                keyPressed(KeyEvent.KEYCODE_0);
                break;
            case R.id.zero:
                searchContact = null;
                keyPressed(KeyEvent.KEYCODE_0);
                break;
            case R.id.removeset:
                searchContact = null;
                // Sends a delete key, removing one character before the cursor; a long press
                // clears the field.
                keyPressed(KeyEvent.KEYCODE_DEL);
                break;
            case R.id.dialButton:
                call();
                break;
        }
    }
    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Tat",""+requestCode);

        // Both codes default to empty strings when the preferences are unset.
        String country_code = "", iso_code= "";
        if (Preference.showPreference(getString(R.string.sharedPrefCountryCode), getActivity()) != null) {
            country_code = Preference.showPreference(getString(R.string.sharedPrefCountryCode), getActivity());
        }

        if (Preference.showPreference(getString(R.string.sharedPrefcountryisoCode), getActivity()) != null) {
            iso_code = Preference.showPreference(getString(R.string.sharedPrefcountryisoCode), getActivity());
        }
        // A BaseActivity is created directly only so its inner ExecuteDataTask can be constructed
        // with the codes, the context and taskcompletedListener; the addNewContact flag is set
        // first.
        BaseActivity act = new BaseActivity();
        act.setResources(getResources());
        commonvariable.setAddNewContact(true);
        act.new ExecuteDataTask(country_code, iso_code, getContext(), taskcompletedListener);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so the same view's onClick is not also
        // triggered.
        boolean eventConsumed = true;
        switch (view.getId()){
            case R.id.layoutaero:
                // Long-pressing zero enters '+' instead of 0.
                keyPressed(KeyEvent.KEYCODE_PLUS);
                break;
            case R.id.zero:
                keyPressed(KeyEvent.KEYCODE_PLUS);
                break;
            case R.id.removeset:
                Editable digits = mPhoneNumberField.getText();
                digits.clear();
                break;
            default:
                eventConsumed = false;
                break;
        }
        return eventConsumed;
    }

    private void call()
    {
        // Requires more than 7 characters, counted on the field text, which may include separators
        // inserted by the formatting watcher.
        String internationnumber = mPhoneNumberField.getText().toString();
        if (!internationnumber.equals("") && internationnumber.length()>7) {
            String mobisocode = Preference.showPreference(getString(R.string.sharedPrefcountryisoCode),getActivity());

            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // Parsed against the stored ISO region; if parsing or formatting fails, the catch
                // leaves the raw field text in place.
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(mPhoneNumberField.getText().toString(), mobisocode.toUpperCase());
                internationnumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } catch (Exception e) {
                Log.e(TAG, "ERROR");
            }
            // Turns an international form like "+44 20 1234 5678" into "00442012345678".
            internationnumber = internationnumber.replace("(", "").replace(")", "").replace("-", "").replace(" ", "").replace("+","00");

            if (countryCode.equals("+1")) {
                // With country code "+1", a leading "011" is replaced by "00", e.g. "01144201234"
                // becomes "0044201234"; other numbers pass unchanged.
                if (internationnumber.substring(0, 3).equals("011")) {
                    internationnumber = internationnumber.substring(3);
                    internationnumber = "00" + internationnumber;
                }
            } else {
                if (internationnumber.substring(0, 2).equals("00")) {
                } else {
                    // Outside +1, a single leading 0 becomes 00, e.g. "0201234567" becomes
                    // "00201234567"; numbers already starting with 00 are left alone.
                    if (internationnumber.substring(0, 1).equals("0")) {
                        internationnumber = internationnumber.substring(1);
                        internationnumber = "00" + internationnumber;
                    }
                }
            }
            internationnumber = internationnumber.replace("+","00");
            int callPermission= ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);

            // Without the call permission the entered number is kept
            if(callPermission!=PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The shared DTO receives the number, a call flag, the stored own number and the
            // activity before the contact lookup.
            String originphone = Preference.showPreference(getString(R.string.sharedPrefMyMobileNo), getActivity());
            Workspace.getInstance().getDtoCommon().setCallPhone(internationnumber);
            Workspace.getInstance().getDtoCommon().setObvevexTalkCall(true);
            Workspace.getInstance().getDtoCommon().setOriginPhone(originphone);
            Workspace.getInstance().getDtoCommon().setActivity(getActivity());
            // Overwrites any list-picked contact with the result of searchName for the final
            // normalized number, which is also what saveHotdial receives.
            searchContact=searchName(internationnumber);
            saveHotdial(internationnumber);
            Workspace.getInstance().getDtoCommon().setSearchedContact(searchContact);
        }else {
            Toast.makeText(getContext(),"Please enter a valid phone number",Toast.LENGTH_SHORT).show();
        }
        // Reached after a successful publish and after a too-short entry, so the field is emptied
        // in both cases.
        mPhoneNumberField.setText("");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Removes every options-menu item while this screen is shown.
        menu.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only asks the VM to collect; the runtime may ignore the request.
        System.gc();
    }
}
