/*
 * Plain holder for one profile's fields as public strings; unlike profiles1 it has no XML
 * annotations and no create or update dates.
 */
package com.obvevex.ayapatalk.service.model.Response;

public class ProfileResponse {

    public String Id;
    public String Name;
    public String AccountNumber;
    public String Email;
    public String PhoneNumber;
    public String MobileType;
    public String IMEI;
    public String DOB;
    public String Country;
    public String Gender;
}
