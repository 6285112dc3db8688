/*
 * Tests the rates tab and the rate details screen. The splash downloads the country rates into the
 * shared workspace and the tab downloads them again, replacing that list. The tests check that
 * every country of the JSON data file is listed alphabetically, that search filters by name and
 * dialling code, that the fast-scroll index moves to the right country, that a row opens prices
 * and the country's local time, and that stored rates show when the backend cannot be reached.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.RateDetailsActivity;
import com.obvevex.ayapatalk.activity.SplashAvtivity;
import com.obvevex.ayapatalk.model.CountryRate;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Workspace;

import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatesTest extends AppTestSupport {

    /** Opens the rates tab once the splash has downloaded the rates, and lets the tab's own download finish. */
    private ListView openRatesTab(MainActivity main) {
        waitFor(() -> Workspace.getInstance().getDtoCommon().allCountryRateList != null);
        List<CountryRate> fromSplash = Workspace.getInstance().getDtoCommon().allCountryRateList;
        main.findViewById(R.id.tab_rates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the splash's list already in place, the progress bar is hidden straight after the
        // click.
        assertEquals(View.GONE, main.findViewById(R.id.progressBarRate).getVisibility());
        // The tab's own download is done once the workspace holds a different list object than the
        // splash's; the lists are compared by reference, not by content.
        waitFor(() -> Workspace.getInstance().getDtoCommon().allCountryRateList != fromSplash);
        return (ListView) main.findViewById(android.R.id.list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((CountryRate) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static List<String> pricedCountries() throws Exception {
        List<String> names = new ArrayList<>();
        // Reads the data file relative to the working directory and collects each rates entry's
        // CountryName; sorting gives the order the list is expected to show.
        try (FileReader in = new FileReader("stubs/standin-data.json")) {
            for (JsonElement rate : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("rates")) {
                names.add(rate.getAsJsonObject().get("CountryName").getAsString());
            }
        }
        Collections.sort(names);
        return names;
    }

    private static void search(ListView list, String text, int expected) {
        ((SearchView) ((View) list.getParent()).findViewById(R.id.searchViewBar)).setQuery(text, false);
        waitFor(() -> list.getAdapter().getCount() == expected);
    }

    @Test
    public void listsEveryPricedCountrySearchesAndIndexes() throws Exception {
        signInDemo();
        ListView list = openRatesTab(launchMain());
        assertEquals(pricedCountries(), names(list));
        assertTrue(visibleTexts(list).containsAll(List.of("Australia", "+61", "1.8", "6.0")));
        ArrayList<CountryRate> rates = Workspace.getInstance().getDtoCommon().allCountryRateList;
        // Passing the list through getcountryRate and collecting the result must give an equal
        // list.
        assertEquals(rates, ObvevexTalkService.getInstance().getcountryRate(rates).toList().toBlocking().single());

        search(list, "sri", 1);
        assertEquals(List.of("Sri Lanka"), names(list));
        // '+4' matches dialling codes starting with +4, giving three countries in alphabetical
        // order.
        search(list, "+4", 3);
        assertEquals(List.of("Germany", "Norway", "United Kingdom"), names(list));
        // An empty query brings back every priced country.
        search(list, "", pricedCountries().size());

        // A finger on a letter of the index brings its first country to the top, also when the
        // next letter has none; a letter without a country shows the nearest earlier letter's
        assertTrue(list.isFastScrollEnabled());
        assertEquals("Dominican Republic", names(list).get(touchIndex(list, 'D')));
        assertEquals("Peru", names(list).get(touchIndex(list, 'P')));
        assertEquals("Peru", names(list).get(touchIndex(list, 'Q')));
    }

    @Test
    public void rowOpensDetailsWithRatesAndLocalTime() throws Exception {
        signInDemo();
        MainActivity main = launchMain();
        ListView list = openRatesTab(main);
        int row = names(list).indexOf("Sri Lanka");
        // The row is clicked by position alone, with a null view.
        list.performItemClick(null, row, row);
        RateDetailsActivity details = follow(main, RateDetailsActivity.class).get();

        assertEquals("Sri Lanka", ((TextView) details.findViewById(R.id.rate_name)).getText().toString());
        assertEquals("9.5c/min", ((TextView) details.findViewById(R.id.rate_land)).getText().toString());
        assertEquals("10.5c/min", ((TextView) details.findViewById(R.id.rate_mobile)).getText().toString());
        SimpleDateFormat colombo = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        colombo.setTimeZone(TimeZone.getTimeZone("Asia/Colombo"));
        String time = ((TextView) details.findViewById(R.id.rate_time)).getText().toString();
        // The shown time, parsed in the Asia/Colombo zone, must lie within 60 seconds of now; for
        // example 12:00:30 there passes when the clock there reads 12:00:00.
        assertTrue(time, Math.abs(colombo.parse(time).getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void storedRatesShownWhenStandInUnreachable() throws Throwable {
        signInDemo();
        openRatesTab(launchMain());

        // A new start of the app, with the backend out of reach
        outOfReach(() -> {
            // initialize resets the workspace, so the rates held in memory are gone and the list
            // can only come from what the first run stored.
            Workspace.getInstance().initialize();
            MainActivity main = launchMain();
            settle();
            ListView list = (ListView) main.findViewById(android.R.id.list);
            assertEquals(null, Workspace.getInstance().getDtoCommon().allCountryRateList);
            assertEquals(pricedCountries(), names(list));
            // Touching N first moves the list away from the top, so the A check shows the index
            // scrolling back to Australia.
            touchIndex(list, 'N');
            assertEquals("Australia", names(list).get(touchIndex(list, 'A')));
        });
    }
}
