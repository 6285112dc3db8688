/*
 * Simple XML mapping for one Profile element, the item type of ProfilesAll's inline list. All
 * twelve children are required, so a Profile lacking CreateDate or UpdateDate fails to
 * deserialize, although ProfileResponse carries neither field.
 */
package com.obvevex.ayapatalk.service.model.Response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Profile")
public class profiles1 {
    @Element(name = "Id")
    public String Id;
    @Element(name = "Name")
    public String Name;
    @Element(name = "AccountNumber")
    public String AccountNumber;
    @Element(name = "Email")
    public String Email;
    @Element(name = "PhoneNumber")
    public String PhoneNumber;
    @Element(name = "MobileType")
    public String MobileType;
    @Element(name = "IMEI")
    public String IMEI;
    @Element(name = "DOB")
    public String DOB;
    @Element(name = "Country")
    public String Country;
    @Element(name = "Gender")
    public String Gender;
    @Element(name = "CreateDate")
    public String CreateDate;
    @Element(name = "UpdateDate")
    public String UpdateDate;
}
