/*
 * Robolectric tests of the recent-calls tab of MainActivity and the screen that deletes calls from
 * it. The helper downloaded advances the main looper so the tab's delayed download runs, then
 * waits on the server's request log and the progress bar. The helper rows flattens the adapter's
 * CallHistoryBean items into strings that the tests compare with literal lists, and checked counts
 * ticked boxes. The tests cover the list contents, the panel that opens on a row tap and its
 * redial, deletion through RecentRemoveHistoryActivity, a call to a number of no known country,
 * and a redial the carrier refuses while the call permission is denied.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.RecentRemoveHistoryActivity;
import com.obvevex.ayapatalk.activity.SplashAvtivity;
import com.obvevex.ayapatalk.db.DBHelper;
import com.obvevex.ayapatalk.model.CallHistoryBean;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecentsTest extends AppTestSupport {

    /** Lets the tab's delayed download run and waits until its answer is in the list. */
    private static ListView downloaded(MainActivity main, int calls) {
        // Advancing the clock 300 ms lets the tab's posted download start; without it, neither
        // condition below would ever become true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The calls argument counts every call_history.asp request the server has seen so far, so
        // a second download must pass 2; waiting for the progress bar as well means the answer is
        // already in the list, not just requested.
        waitFor(() -> server.requests().stream().filter(r -> r.contains("/call_history.asp")).count() == calls
                && main.findViewById(R.id.progressBarRecent).getVisibility() != View.VISIBLE);
        return main.findViewById(R.id.lvRecent);
    }

    /** Each row as "name number date". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Reads the adapter rather than child views, so rows scrolled out of view are included;
        // name, number and date are joined by single spaces to match the expected literals.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CallHistoryBean call = (CallHistoryBean) list.getAdapter().getItem(i);
            rows.add(call.getName() + " " + call.getNumber() + " " + call.getDate());
        }
        return rows;
    }

    private static int checked(ListView list) {
        int count = 0;
        // Only child views are inspected, which are the rows the ListView has laid out, so this
        // counts checked rows on screen, not in the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            count += ((CheckBox) list.getChildAt(i).findViewById(R.id.check_box)).isChecked() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void listsTheHistoryWithContactNamesAndTheRowPanelRedials() throws Exception {
        signInDemo();
        SplashAvtivity splash = launch();
        // One second of main-looper time lets the splash screen, with a saved login, start
        // MainActivity, as SplashTest also checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        MainActivity main = follow(splash, MainActivity.class).get();
        ListView list = downloaded(main, 1);

        // Newest first, names from the phone's contacts; the other number's call (CR1005) is not listed
        assertEquals(Arrays.asList(
                "Emma Jones 00447700900789 2025-12-01 16:22:37",
                "Unknown 0034911234567 2025-11-28 10:05:00",
                "Bruno Lefevre 0033612345678 2025-11-21 20:45:19",
                "Dieter Schmidt 004930123456 2025-11-14 12:30:05",
                "Alice Martin 00447700900456 2025-11-08 18:02:10",
                "Bruno Lefevre 0033612345678 2025-11-03 09:15:42"), rows(list));

        // Taps the third row, which is the third string in the list above, using position 2 and id
        // 2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup panel = main.findViewById(R.id.expandable);
        // The first three visible texts of the open panel are the country, the contact name and
        // the number.
        assertEquals(Arrays.asList("France", "Bruno Lefevre", "0033612345678"), visibleTexts(panel).subList(0, 3));
        // The mobile rate of the stand-in and the minutes the stored balance 12.50 buys at it
        assertEquals("5.0c/min", ((TextView) panel.findViewById(R.id.txtrate1)).getText().toString());
        // Worked number: a balance of 12.50 is 1250 cents, and 1250 / 5.0 cents a minute gives 250
        // minutes.
        assertEquals("250 mins", ((TextView) panel.findViewById(R.id.txtmin1)).getText().toString());
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // The panel's time is parsed in the Europe/Paris zone; a panel that showed another zone
        // would be an hour or more away from now and fail the one-minute check below.
        format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        long shown = format.parse(((TextView) panel.findViewById(R.id.selectedtime)).getText().toString()).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 60000);

        // The call is started only after other work, so the test waits for a started activity
        // instead of reading it at once.
        main.findViewById(R.id.layoutCallLocalNumber).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The redial dials the stored access number, not the called number; the called number goes
        // to the server as the hot dial of account 1000001, with its leading 00 dropped
        // (0033612345678 becomes 33612345678).
        assertEquals("tel:00442030000000", call.getDataString());
        assertEquals("33612345678", server.hotdial("1000001"));
    }

    @Test
    public void removeHistoryDeletesTheChosenCallsForGood() {
        signInDemo();
        // The controller is kept so the test can pause and resume MainActivity after the removal
        // screen closes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = downloaded(main, 1);
        assertEquals(6, list.getAdapter().getCount());

        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The toolbar's remove item opens RecentRemoveHistoryActivity, which follow then builds
        // from the started intent.
        menu.performIdentifierAction(R.id.remove_call_history, 0);
        ActivityController<RecentRemoveHistoryActivity> removing = follow(main, RecentRemoveHistoryActivity.class);
        RecentRemoveHistoryActivity remove = removing.get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView all = remove.findViewById(R.id.listall);
        assertEquals(6, all.getAdapter().getCount());

        remove.findViewById(R.id.btndelete).performClick();
        // With nothing ticked, delete only shows this toast and the list keeps its six rows.
        assertEquals("Please select the records you want to delete", ShadowToast.getTextOfLatestToast());

        Menu selectMenu = ((Toolbar) remove.findViewById(R.id.tool_bar_top)).getMenu();
        selectMenu.performIdentifierAction(R.id.selectall, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // More than two laid-out rows are needed both for select-all to prove anything and for the
        // clicks on rows 1 and 2 below to reach existing views.
        assertTrue(all.getChildCount() > 2);
        assertEquals(all.getChildCount(), checked(all));
        selectMenu.performIdentifierAction(R.id.deselectall, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, checked(all));

        // Ticks the second and third rows, so those two calls are missing from the list expected
        // below.
        all.getChildAt(1).findViewById(R.id.check_box).performClick();
        all.getChildAt(2).findViewById(R.id.check_box).performClick();
        remove.findViewById(R.id.btndelete).performClick();
        assertEquals("2 Recordes deleted", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, all.getAdapter().getCount());

        // Every name here reads Unknown, while the first test, which reached MainActivity through
        // the splash screen, showed contact names; this test builds MainActivity directly.
        List<String> left = Arrays.asList(
                "Unknown 00447700900789 2025-12-01 16:22:37",
                "Unknown 004930123456 2025-11-14 12:30:05",
                "Unknown 00447700900456 2025-11-08 18:02:10",
                "Unknown 0033612345678 2025-11-03 09:15:42");
        removing.pause().stop().destroy();
        // Pausing and resuming MainActivity after the removal screen is destroyed is what
        // refreshes the same ListView object checked next.
        controller.pause().resume();
        assertEquals(left, rows(list));

        // The tab opened again downloads the history anew: the deleted calls stay out
        main.findViewById(R.id.tab_contacts).performClick();
        // Leaving the tab and coming back triggers a second download, so downloaded waits for
        // request 2; the deleted calls staying absent shows they were removed on the server too.
        main.findViewById(R.id.tab_recents).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, rows(downloaded(main, 2)));
    }

    @Test
    public void thePanelOfACallToANumberOfNoKnownCountryShowsThatCallNotTheOneOpenedBefore() {
        signInDemo();
        DBHelper db = new DBHelper(app);
        db.open();
        // A call to a number of no known country is stored locally before launch; its date is
        // newer than every downloaded call, so it becomes row 0.
        db.insertCallInfo("00870772001234", "2025-12-02 09:00:00", "00:01:00", "Unknown", "0.50", "CR9001", "447700900123", 0, "Inmarsat");
        db.close();
        SplashAvtivity splash = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        MainActivity main = follow(splash, MainActivity.class).get();
        ListView list = downloaded(main, 1);
        // The list ends up with seven rows: the six calls the other tests see plus this one.
        waitFor(() -> list.getAdapter().getCount() == 7);
        // Row 1 is tapped twice, then row 0; the panel must then show row 0's number and an empty
        // rate, not what row 1 had shown.
        for (int row : new int[]{1, 1, 0}) {
            list.performItemClick(list.getChildAt(row), row, row);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        ViewGroup panel = main.findViewById(R.id.expandable);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("00870772001234", ((TextView) panel.findViewById(R.id.selectedContactNumber)).getText().toString());
        assertEquals("", ((TextView) panel.findViewById(R.id.txtrate1)).getText().toString());
    }

    @Test
    public void withoutTheCallPermissionARedialStartsNoCallWhenTheCarrierRefusesTheHotDial() {
        signInDemo();
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = downloaded(main, 1);
        // An account the carrier does not know: it answers 0 to the add and the update
        savePref(R.string.sharedPrefAccountNo, "1000009");
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.layoutCallLocalNumber).performClick();
        // Waiting for exactly one update_hotdial request ensures the refused update has been
        // answered before checking that no call started.
        waitFor(() -> count("GET /update_hotdial.asp") == 1);
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
