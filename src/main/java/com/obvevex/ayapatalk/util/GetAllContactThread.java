/*
 * AsyncTask that stores a country code, ISO code and Context; doInBackground returns the fixed
 * string success without reading its arguments or fields, and onPostExecute has an empty body.
 */
package com.obvevex.ayapatalk.util;

import android.content.Context;
import android.os.AsyncTask;

public class GetAllContactThread extends AsyncTask<String, Void, String> {
    /**
     * The +44 and GB defaults are overwritten by the only constructor, so they never survive
     * construction.
     */
    String countrycode = "+44";
    String isocode = "GB";
    final Context context;
    public GetAllContactThread(String country_code, String misocode, Context contextown)
    {
        countrycode = country_code;
        isocode = misocode;
        context = contextown;
    }


    @Override
    protected String doInBackground(String... urls) {
        return "success";
    }

    @Override
    protected void onPostExecute(final String result) {
    }

}
