/*
 * Robolectric tests of the contacts tab, run with the demo login against the test server and a
 * registered contacts provider. The third test feeds that provider its own JSON file through the
 * standin.contacts property. Each test launches through the splash, opens the tab and waits until
 * the list adapter holds the expected count, then reads rows back as ContactBean items. The tests
 * cover the country and flag on each row, the A-Z index jump through touchIndex, search by name or
 * number, the letter headers over rows, and the contact panel's local time, rate, minutes, invite
 * and call through the access number.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.SplashAvtivity;
import com.obvevex.ayapatalk.model.ContactBean;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppTestSupport {
    private MainActivity main;
    private ListView list;

    /** Starts the app with the demo login (the splash loads countries, rates and contacts) and opens the contacts tab. */
    private void openContactsTab(int contacts) {
        signInDemo();
        main = launchMain();
        main.findViewById(R.id.tab_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(android.R.id.list);
        // Contacts load in the background, so the wait is on the adapter's count rather than on
        // the tab being shown.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == contacts);
    }

    private List<String> shown(boolean withCountry) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ContactBean c = (ContactBean) adapter.getItem(i);
            // Items are read straight from the adapter, so every row counts, not only the ones in
            // view.
            rows.add(withCountry ? c.getName() + " / " + c.getCountryName() : c.getName());
        }
        return rows;
    }

    /** The letter headers over the rows in view, "" where a row has none. */
    private List<String> headers() {
        List<String> headers = new ArrayList<>();
        // Only child views are read, so this covers the rows on screen, from the first visible one
        // down.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.separator);
            headers.add(header.getVisibility() == View.VISIBLE ? header.getText().toString() : "");
        }
        return headers;
    }

    private int row(String name) {
        // -1 when the name is not in the current adapter, for example after a search has filtered
        // it out.
        return shown(false).indexOf(name);
    }

    @Test
    public void listsThePhoneContactsWithTheirCountryAndSearchFiltersByNameOrNumber() {
        openContactsTab(8);
        // Rows come sorted by name, each with the country its number resolves to.
        assertEquals(List.of("Alice Martin / United Kingdom", "Bruno Lefevre / France", "Claire Dubois / France",
                "Dieter Schmidt / Germany", "Emma Jones / United Kingdom", "Frank Weber / Germany",
                "George Brown / United Kingdom", "Isha Patel / India"), shown(true));
        // The first row shows its letter header A, the name, the number as stored and its type.
        assertEquals(List.of("A", "Alice Martin", "07700 900456", "Mobile"), visibleTexts(list.getAdapter().getView(0, null, list)));
        for (int i = 0; i < 8; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The contact's name is the assertion message, so a failure names the row that has no
            // flag.
            assertTrue(shown(false).get(i), ((ImageView) row.findViewById(R.id.imgcountry)).getDrawable() != null);
        }
        assertTrue(list.isFastScrollEnabled());
        // A finger on G (H has no one) brings George to the top; on H, the nearest earlier letter's
        assertEquals(row("George Brown"), touchIndex(list, 'G'));
        touchIndex(list, 'A');
        // The jump to A in between puts the list back at the top, so the H jump has to move the
        // list.
        assertEquals(row("George Brown"), touchIndex(list, 'H'));

        SearchView search = main.findViewById(R.id.inputSearch);
        search.setQuery("mar", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("Alice Martin"), shown(false));
        // A run of digits filters by number: only Dieter stays.
        search.setQuery("4930", false);
        waitFor(() -> shown(false).equals(List.of("Dieter Schmidt")));
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 8);
    }

    @Test
    public void panelShowsLocalTimeRateAndMinutesInvitesNonUsersAndCallsThroughTheHotDial() throws Exception {
        openContactsTab(8);
        View panel = main.findViewById(R.id.expandable);
        View invite = main.findViewById(R.id.btnInvite);

        // Emma uses the app (a profile at the stand-in): no invite
        list.performItemClick(null, row("Emma Jones"), 0);
        // The first click opens the panel and a second click on the same row closes it; the second
        // of idle time lets posted work finish before the check.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, invite.getVisibility());
        list.performItemClick(null, row("Emma Jones"), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());

        // France mobile 5.0 c/min, balance 12.50: 250 minutes
        list.performItemClick(null, row("Bruno Lefevre"), 0);
        List<String> texts = visibleTexts(panel);
        assertEquals(List.of("France", "Bruno Lefevre", "+33 6 12 34 56 78"), texts.subList(0, 3));
        // A balance of 12.50 is 1250 cents, and 1250 divided by 5.0 gives the 250 shown; rate and
        // minutes may appear anywhere in the panel's texts.
        assertTrue(texts.containsAll(List.of("5.0c/min", "250 mins")));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        String time = ((TextView) main.findViewById(R.id.selectedtime)).getText().toString();
        // The panel's time is the current time in Paris; one minute of leeway allows for the clock
        // moving during the test.
        assertTrue(time, Math.abs(format.parse(time).getTime() - System.currentTimeMillis()) < 60000);

        invite.performClick();
        // The invite is a chooser around an ACTION_SEND whose text is the invite message, a
        // newline, then the store link.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.invite_friends_msg) + "\n" + app.getString(R.string.lbl_appstore_link),
                share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.layoutCallLocalNumber).performClick();
        // The call intent appears only after asynchronous work, hence the wait.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is 00 followed by the stored access number 442030000000, while
        // Bruno's +33 6 12 34 56 78 reaches the server as the hot dial 33612345678 for account
        // 1000001.
        assertEquals("tel:00442030000000", call.getDataString());
        assertEquals("33612345678", server.hotdial("1000001"));
    }

    @Test
    public void aLetterHeaderFollowsTheRowAboveAfterAJumpAndAfterASearch() throws Exception {
        // Builds seven mobile contacts whose numbers end in the digits 0 to 6.
        StringBuilder json = new StringBuilder("{\"contacts\": [");
        String[] names = {"Alice Martin", "Anna Berg", "Ben Marsh", "Bruno Lefevre", "George Brown", "Gina Rossi", "Isha Patel"};
        for (int i = 0; i < names.length; i++) {
            json.append(i == 0 ? "" : ",").append("{\"id\": ").append(i + 1).append(", \"name\": \"").append(names[i])
                    .append("\", \"number\": \"07700 90010").append(i).append("\", \"type\": \"mobile\"}");
        }
        Path file = Files.createTempFile("contacts", ".json");
        Files.write(file, json.append("]}").toString().getBytes());
        // The contacts provider reads this file; the finally clears the property so later tests
        // get the usual contacts.
        System.setProperty("standin.contacts", file.toString());
        try {
            openContactsTab(7);
            // The jump draws Isha before Gina; Gina stands under George: no header of her own
            touchIndex(list, 'I');
            // Isha is the last of seven rows, so the list stops with Gina at position 5 as its
            // first visible row.
            assertEquals(List.of("Gina Rossi", "Isha Patel"), shown(false).subList(list.getFirstVisiblePosition(), 7));
            // Gina follows George under the same letter, so her row shows no header even though it
            // is first in view.
            assertEquals(List.of("", "I"), headers());

            SearchView search = main.findViewById(R.id.inputSearch);
            search.setQuery("b", false);
            // Searching "b" keeps four of the seven: Anna Berg, Ben Marsh, Bruno Lefevre and
            // George Brown.
            waitFor(() -> list.getAdapter().getCount() == 4);
            search.setQuery("", false);
            waitFor(() -> list.getAdapter().getCount() == 7);
            // After clearing, the first visible row is Ben at position 2; he gets the B header and
            // Bruno below him has none.
            assertEquals(List.of("Ben Marsh", "Bruno Lefevre"), shown(false).subList(list.getFirstVisiblePosition(), 4));
            assertEquals(List.of("B", ""), headers().subList(0, 2));
        } finally {
            System.clearProperty("standin.contacts");
        }
    }
}
