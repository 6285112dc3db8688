/*
 * Holds app-wide state in one mutable object: the current Activity, device IMEI, auth token,
 * selected tab indexes, national and international contact lists, the contact being searched or
 * called, call history, country rates and promotions. Callers write values through setters or
 * straight into the public fields, and read them back from elsewhere. Nothing here validates,
 * copies or synchronises, so every reader sees whatever was assigned last. The list setters keep
 * the caller's own list reference, so the replace methods edit that same list.
 */
package com.obvevex.ayapatalk.model;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;

public class CommonBean {
    /**
     * Both tab indexes start at 0, the first tab, and nothing here bounds them.
     */
    public int selectedtabtrance = 0, selectedtabcontact = 0;
    public Activity activity = null;
    public String iMEI_Number = "";

    private ArrayList<ContactBean> contactMapListNational;
    private ArrayList<ContactBean> contactMapListInternational;
    private ContactBean searchedContact;
    /**
     * Written by setObvevexTalkCall, but nothing in this class reads it back.
     */
    private boolean isObvevexTalkCall;
    private String callName;
    private String callPhone;
    /**
     * Default access number, returned by getAccessnum until setAccessnum replaces it.
     */
    private String accessnum ="00440000000000";

    public ArrayList<CountryRate> allCountryRateList;

    private boolean addnewcontact = false;
    /**
     * final fixes only the list reference; callers can still add to it or clear it.
     */
    public final ArrayList<ContactBean> allContacts = new ArrayList<>();
    public JSONArray countryjSon= new JSONArray();
    public JSONArray countryArray=null;
    public ArrayList<CallHistoryBean> recentCallHistory = new ArrayList<CallHistoryBean>();
    /**
     * Each array starts with a single null slot.
     */
    public String[] names = new String[1], contacts = new String[1];



    public boolean getAddNewContact() {
        return addnewcontact;
    }

    public void setAddNewContact(boolean isadded) {
        addnewcontact = isadded;
    }

    public ArrayList<PromotionViewBean>promotionList;

    private String originNumber;

    public String getCallName() {
        return callName;
    }

    public String getCallPhone() {
        return callPhone;
    }

    public void setCallName(String callName) {
        this.callName = callName;
    }

    public void setCallPhone(String callPhone) {
        this.callPhone = callPhone;
    }

    /**
     * Starts as an empty string rather than null and keeps that value until setToken runs.
     */
    public String token = "";

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setObvevexTalkCall(boolean obvevexTalkCall) {
        isObvevexTalkCall = obvevexTalkCall;
    }

    public ContactBean getSearchedContact() {
        return searchedContact;
    }

    public void setSearchedContact(ContactBean searchedCont) {
        searchedContact = searchedCont;
    }

    public void setNationalContacts(ArrayList<ContactBean> contacts) {
        contactMapListNational = contacts;
    }

    public ArrayList<ContactBean> getNationalContacts() {
        return contactMapListNational;
    }

    public void setInterNationalContacts(ArrayList<ContactBean> contacts) {
        contactMapListInternational = contacts;
    }

    public ArrayList<ContactBean> getInterNationalContacts() {
        return contactMapListInternational;
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= index < size, and NullPointerException if
     * setNationalContacts has not supplied a list. For example, with 3 contacts index 2 replaces
     * the last one and index 3 fails.
     */
    public void replaceContactIndexNational(int index, ContactBean contactbean) {
        contactMapListNational.set(index, contactbean);
    }

    /**
     * Follows the same bounds and null rules as the national version, applied to the international
     * list.
     */
    public void replaceContactIndexInternational(int index, ContactBean contactbean) {
        contactMapListInternational.set(index, contactbean);
    }

    public void setOriginPhone(String origin) {
        originNumber = origin;
    }

    public String getOriginPhone() {
        return originNumber;
    }

    public String getAccessnum() {
        return accessnum;
    }

    public void setAccessnum(String accessnum) {
        this.accessnum = accessnum;
    }


}
