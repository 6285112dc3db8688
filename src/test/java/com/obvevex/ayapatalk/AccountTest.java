/*
 * Robolectric tests of the account tab and the two top-up screens it opens, run against the server
 * started by AppTestSupport. Each test first stores the demo login with signInDemo, then clicks
 * real views and runs the main looper until a server answer shows up as a toast, a stored
 * preference or a started intent. Balances are checked in three places that must agree: the
 * server's record, the sharedPrefAccountBalance preference and the euro text on the account tab.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.PromotionActivity;
import com.obvevex.ayapatalk.activity.SelectPayment;
import com.obvevex.ayapatalk.activity.VoucherActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    /** Starts the main screen and opens the account tab. */
    private MainActivity accountTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_account).performClick();
        // Clicks post work to the main looper; idling it lets the tab draw before the caller reads
        // its views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the top-up panel and taps a row; answers the intent it started. */
    private static Intent tapRow(MainActivity main, int row) {
        View panel = main.findViewById(R.id.expandable);
        // Each call expects the panel closed at the start, so a row tap must close it again or the
        // next tapRow fails.
        assertEquals(View.GONE, panel.getVisibility());
        main.findViewById(R.id.btnAddCredit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        main.findViewById(row).performClick();
        // A second of looper time lets work posted with a delay after the tap run before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // tap started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void accountTabShowsStoredBalanceThenTheStandInsAndRowsStartTheirScreens() {
        signInDemo();
        savePref(R.string.sharedPrefAccountBalance, "3.2");
        MainActivity main = accountTab();
        // The stored 3.2 shows at once as €3,20, with a comma as the decimal mark, before the
        // server's answer arrives.
        assertEquals("\u20ac3,20", text(main, R.id.accBalance));
        assertEquals("+447700900123", text(main, R.id.accTelephone));
        assertEquals("1000001", text(main, R.id.accAccountnum));
        // The server's answer overwrites the stored balance with the account's 12.50; opening the
        // tab again must show €12,50.
        waitFor(() -> pref(R.string.sharedPrefAccountBalance).equals("12.50"));
        main.findViewById(R.id.tab_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u20ac12,50", text(main, R.id.accBalance));

        // Each row leads to its own screen, and the card row also passes type=creditcard to
        // SelectPayment.
        assertEquals(VoucherActivity.class.getName(), tapRow(main, R.id.layoutVoucher).getComponent().getClassName());
        Intent card = tapRow(main, R.id.layoutCreditCard);
        assertEquals(SelectPayment.class.getName(), card.getComponent().getClassName());
        assertEquals("creditcard", card.getStringExtra("type"));
        assertEquals(PromotionActivity.class.getName(), tapRow(main, R.id.layoutPromotionCode).getComponent().getClassName());
    }

    @Test
    public void voucherCreditsItsValueOnceThenIsRefused() {
        signInDemo();
        MainActivity main = accountTab();
        // Building the screen from the row tap's intent starts it as the app would.
        VoucherActivity voucher = Robolectric.buildActivity(VoucherActivity.class, tapRow(main, R.id.layoutVoucher)).setup().get();
        ((EditText) voucher.findViewById(R.id.etPin)).setText("1234567890");
        voucher.findViewById(R.id.btnTopup).performClick();
        // A started activity marks a successful top-up; peek leaves the intent in place for follow
        // below.
        waitFor(() -> shadowOf(voucher).peekNextStartedActivity() != null);
        assertEquals("You have Successfully recharged your account", ShadowToast.getTextOfLatestToast());
        // 12.50 plus the voucher gives 17.50, so the voucher is worth 5.00; the same amount must
        // be stored as "17.50" and shown as €17,50 on the MainActivity the voucher screen starts.
        assertEquals(17.5, server.balance("1000001"), 0.001);
        assertEquals("17.50", pref(R.string.sharedPrefAccountBalance));
        MainActivity back = follow(voucher, MainActivity.class).get();
        assertEquals("\u20ac17,50", text(back, R.id.accBalance));

        ((EditText) voucher.findViewById(R.id.etPin)).setText("1234567890");
        voucher.findViewById(R.id.btnTopup).performClick();
        // The same PIN a second time is refused: no screen starts and the server balance stays
        // 17.5.
        waitFor(() -> "Invalid PIN".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(voucher).getNextStartedActivity());
        assertEquals(17.5, server.balance("1000001"), 0.001);
    }

    @Test
    public void promotionCodeCreditsOnceAndAnUnknownOneIsRefused() throws Throwable {
        signInDemo();
        MainActivity main = accountTab();
        PromotionActivity promo = Robolectric.buildActivity(PromotionActivity.class, tapRow(main, R.id.layoutPromotionCode)).setup().get();
        ((EditText) promo.findViewById(R.id.etPcode)).setText("WELCOME10");
        promo.findViewById(R.id.btnpromotopup).performClick();
        // WELCOME10 takes the balance from 12.50 to 14.50, adding 2.00.
        waitFor(() -> pref(R.string.sharedPrefAccountBalance).equals("14.50"));
        assertEquals("You have Successfully recharged your account", ShadowToast.getTextOfLatestToast());
        assertEquals(14.5, server.balance("1000001"), 0.001);
        // The button is enabled again after a success, so a second code can be sent from the same
        // screen.
        assertTrue(promo.findViewById(R.id.btnpromotopup).isEnabled());

        ((EditText) promo.findViewById(R.id.etPcode)).setText("NOSUCHCODE");
        promo.findViewById(R.id.btnpromotopup).performClick();
        waitFor(() -> "Invalid or Expired Promotion code".equals(ShadowToast.getTextOfLatestToast()));
        // Enabled again once the request completes
        assertTrue(promo.findViewById(R.id.btnpromotopup).isEnabled());
        assertEquals(14.5, server.balance("1000001"), 0.001);

        // With the backend out of reach the spinner goes and the user is told
        outOfReach(() -> {
            ((EditText) promo.findViewById(R.id.etPcode)).setText("WELCOME10");
            promo.findViewById(R.id.btnpromotopup).performClick();
            waitFor(() -> "Top-up failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
            // The spinner must not be left VISIBLE after the failed request; GONE and INVISIBLE
            // both pass.
            assertTrue(promo.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
        });
    }

    @Test
    public void wrongLengthPinOrCodeSendsNothing() {
        signInDemo();
        VoucherActivity voucher = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        ((EditText) voucher.findViewById(R.id.etPin)).setText("123456789");
        voucher.findViewById(R.id.btnTopup).performClick();
        assertEquals("PIN number should contain 10 digits", ShadowToast.getTextOfLatestToast());

        PromotionActivity promo = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        // Codes of 5 and 16 characters both fail the length check before the spinner is shown.
        for (String code : new String[] {"WELCO", "WELCOME10WELCOME"}) {
            ((EditText) promo.findViewById(R.id.etPcode)).setText(code);
            promo.findViewById(R.id.btnpromotopup).performClick();
            assertEquals("PIN number should contain 6 digits", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, promo.findViewById(R.id.progressBar1).getVisibility());
        }
        // Gives any request a click might have sent time to reach the server; zero requests and an
        // unchanged 12.50 show nothing went out.
        settle();
        assertEquals(0, count("POST /api/Voucher") + count("POST /api/Promotions"));
        assertEquals(12.5, server.balance("1000001"), 0.001);
    }
}
