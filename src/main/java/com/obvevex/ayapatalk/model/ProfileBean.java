/*
 * A holder for the user's profile, with a getter and setter for each of six string fields. Each
 * field stays null until it is set. Nothing here checks or formats the values.
 */
package com.obvevex.ayapatalk.model;

/**
 * The user's profile as kept in the profile table.
 */
public class ProfileBean {
    private String name;
    private String phone;
    private String account;
    private String email;
    /**
     * Stored as given; no format is checked.
     */
    private String imei;
    private String country;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
