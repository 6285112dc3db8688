/*
 * Tests of the transactions tab of MainActivity. The refreshed helper advances the clock past the
 * tab's delayed refresh, waits until the progress bar is GONE and renders every adapter row to its
 * visible texts. The tests check that the carrier's entries are listed newest first, that a
 * voucher top-up appears on the next refresh, that a new account shows no rows, and that leaving
 * the tab before its delayed refresh does not stop the app.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.VoucherActivity;
import com.obvevex.ayapatalk.service.ObvevexTalkService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionsTest extends AppTestSupport {

    /** Lets the tab's delayed refresh run and answer; its rows as the list shows them. */
    private static List<List<String>> refreshed(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // This waits for GONE rather than for anything other than VISIBLE, as the recents helper
        // does, so a bar that is only INVISIBLE is not enough.
        waitFor(() -> main.findViewById(R.id.progressBarRecent).getVisibility() == View.GONE);
        ListView list = main.findViewById(R.id.lvRecent);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no convert view builds a fresh row for every position, including rows
            // not laid out on screen.
            rows.add(visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    @Test
    public void theTabListsTheCarriersEntriesAndAVoucherTopUpOnTheNextRefresh() {
        signInDemo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_transactions).performClick();
        List<String> card = Arrays.asList("2025-11-20 19:05:00", "Card Payment", "\u20AC10.00", "\u20AC14.56");
        List<String> voucher = Arrays.asList("2025-11-02 11:30:00", "Voucher", "\u20AC5.00", "\u20AC5.00");
        // Newest first; the "account created" entry is left out
        assertEquals(Arrays.asList(card, voucher), refreshed(main));

        VoucherActivity topUp = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        ((EditText) topUp.findViewById(R.id.etPin)).setText("1234567890");
        topUp.findViewById(R.id.btnTopup).performClick();
        // The voucher screen opens MainActivity once the top-up succeeds, which follow then
        // builds.
        waitFor(() -> shadowOf(topUp).peekNextStartedActivity() != null);
        // Back on the main screen, the transactions tab (the last one opened) refreshes
        List<List<String>> rows = refreshed(follow(topUp, MainActivity.class).get());
        assertEquals(3, rows.size());
        // The new voucher row comes first; its balance 17.50 is the demo account's 12.50 plus the
        // 5.00 voucher.
        assertEquals(Arrays.asList("Voucher", "\u20AC5.00", "\u20AC17.50"), rows.get(0).subList(1, 4));
        assertEquals(Arrays.asList(card, voucher), rows.subList(1, 3));

        // A new account has only its "account created" entry at the carrier
        String account = ObvevexTalkService.getInstance().createAccount("https://json-api.example/", "20260101000000",
                "", "", "", "", "", "", "", "", "GB", "", "", "447700900555", "", "Android", "", "", "", "", "", "")
                .toBlocking().first().getAsJsonObject().get("subscriber_account").getAsString();
        savePref(R.string.sharedPrefAccountNo, account);
        // The new account's only entry is its "account created" one, which the tab leaves out, so
        // no rows remain.
        assertEquals(0, refreshed(Robolectric.buildActivity(MainActivity.class).setup().get()).size());
        assertTrue(server.requests().get(server.requests().size() - 1).contains("/view_financial.asp?timestamp="));
        // The last request proves the refresh asked the server for the new account, not the demo
        // one.
        assertTrue(server.requests().get(server.requests().size() - 1).contains("&accno=" + account + "&"));
    }

    @Test
    public void switchingAwayWithinTheRefreshDelayKeepsTheAppRunning() {
        signInDemo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_transactions).performClick();
        // Switching to the account tab after 100 ms, within the 300 ms delay, means the delayed
        // refresh runs while another tab is shown; it must still leave the two entries once the
        // tab is opened again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        main.findViewById(R.id.tab_account).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        main.findViewById(R.id.tab_transactions).performClick();
        assertEquals(2, refreshed(main).size());
    }
}
