// Stand-in for Facebook Account Kit's com.facebook.accountkit.PhoneNumber (a sign-in service not
// rebuilt here): a country code and national number.
package com.facebook.accountkit;

public class PhoneNumber {

    private final String countryCode;
    private final String phoneNumber;

    public PhoneNumber(String countryCode, String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    /** The country calling code without "+", e.g. "44". */
    public String getCountryCode() {
        return countryCode;
    }

    /** The national number's digits. */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String toString() {
        return "+" + countryCode + phoneNumber;
    }
}
