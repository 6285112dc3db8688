/*
 * Carries one phone contact: uid, name, number, contact id, country details, photo URI, a numeric
 * type and a national/international flag. The full constructor sets every field in one step. The
 * no-argument constructor leaves uid as "" and the flag false, with the other references null and
 * the numbers 0.
 */
package com.obvevex.ayapatalk.model;

public class ContactBean {
    private String uid = "";
    private String phoneNo;
    private String name;
    private long contactid;
    private String countryname;
    private String isoCode;
    private String photouri;
    private String countryNumberCode;
    private int countryresourceid;
    private int type;
    /**
     * This is a boxed Boolean, so setNationalinternation can store null even though both
     * constructors start it as false.
     */
    private Boolean nationalinternation = false;

    public ContactBean() {
    }


    /**
     * Parameter order differs from field order: name comes before phoneNo, and photoURI comes
     * after countryresourceid, so positional callers must follow this signature.
     */
    public ContactBean(String uid, String name, String phoneNo, long contact_id,
                       String countryname, String isocode, int countryresourceid, String photoURI, int mtype, boolean national, String countrynumbercode) {
        this.uid = uid;
        this.name = name;
        this.phoneNo = phoneNo;
        this.contactid = contact_id;
        this.countryname = countryname;
        this.isoCode = isocode;
        this.countryresourceid = countryresourceid;
        this.photouri = photoURI;
        this.type = mtype;
        this.nationalinternation= national;
        this.countryNumberCode =countrynumbercode;

    }

    public String getPhotoURI() {
        return this.photouri;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNo() {
        return this.phoneNo;
    }

    public String getCountryName() {
        return this.countryname;
    }

    public String getCountryIsoCode() {
        return this.isoCode;
    }

    public int getCountryResourceid() {
        return this.countryresourceid;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Boolean getNationalinternation() {
        return nationalinternation;
    }

    public void setNationalinternation(Boolean nationalinternation) {
        this.nationalinternation = nationalinternation;
    }
}
