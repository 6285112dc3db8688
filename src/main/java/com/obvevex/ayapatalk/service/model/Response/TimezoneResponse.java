/*
 * Holds a timezone lookup reply: a status, a message and a list of zone entries.
 */
package com.obvevex.ayapatalk.service.model.Response;

import java.util.ArrayList;

public class TimezoneResponse {
    public String status;
    public String message;
    public ArrayList<zone> zones;
}
