/*
 * Plain holder for one timezone entry in TimezoneResponse; gmtOffset and timestamp stay strings
 * for callers to parse.
 */
package com.obvevex.ayapatalk.service.model.Response;

public class zone {
    public String countryCode;
    public String countryName;
    public String zoneName;
    public String gmtOffset;
    public String timestamp;
    public String status;
    public String message;
}
