/*
 * Holds one country's calling rates, dialing code, ISO code, an image and a time zone. The rates
 * are kept as strings, exactly as supplied.
 */
package com.obvevex.ayapatalk.model;

import android.graphics.Bitmap;

public class CountryRate {

    private String name;
    private String code;
    private String rateMobile;
    private String rateLandLine;
    private String isoCode;
    /**
     * Final and assigned only by the constructor, so unlike every other field it cannot change
     * after creation.
     */
    private final String timezone;


    private Bitmap imageID;

    /**
     * Routes each value except timeZone through its setter, so a setter overridden in a subclass
     * also runs during construction.
     */
    public CountryRate(String name, String code, String rateMobile, String rateLandLine, String isoCode, Bitmap resourceId, String timeZone) {
        setName(name);
        setCode(code);
        setRateMobile(rateMobile);
        setRateLandLine(rateLandLine);
        setIsoCode(isoCode);
        setImageID(resourceId);
        this.timezone = timeZone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRateMobile() {
        return rateMobile;
    }

    public void setRateMobile(String rateMobile) {
        this.rateMobile = rateMobile;
    }

    public String getRateLandLine() {
        return rateLandLine;
    }

    public void setRateLandLine(String rateLandLine) {
        this.rateLandLine = rateLandLine;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public Bitmap getImageID() {
        return imageID;
    }

    public void setImageID(Bitmap imageID) {
        this.imageID = imageID;
    }


}
