/*
 * Holds the shared base addresses for the two web APIs and the time-zone service, plus the HTTP
 * connect and read timeout values.
 */
package com.obvevex.ayapatalk;

/**
 * Ayapatalk web service urls
 */

public class ObvevexTalkConstant {
    public static final String BASE_URL = "http://xcc.carrier.example";
    public static final String OBVEVEX_BASE_URL = "https://api.voiceapp.example/";
    public static final String TIME_ZONE_URL ="http://api.timezonedb.com/v2/";
    public static final int HTTP_CONNECT_TIMEOUT = 3000;
    public static final int HTTP_READ_TIMEOUT = 3000;

}
