/*
 * Covers topping up the account. The card path goes from the main screen's account tab to
 * SelectPayment, then to CreditCardActivity with the saved card list, a CVV prompt and a
 * confirmation dialog; after that the server balance and the stored balance preference rise by the
 * chosen amount, a failed request credits nothing, and a link opens the web payment form with the
 * same parameters. The second path starts the payment SDK's activity, whose cancelled result
 * credits nothing and sends no POST.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.obvevex.ayapatalk.activity.CreditCardActivity;
import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.PaymentCreditCardActivity;
import com.obvevex.ayapatalk.activity.SelectPayment;
import com.obvevex.ayapatalk.model.CreditCardModel;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTestSupport {

    /**
     * Extras passed on as makeAmount and appended to the web form's address; they are compared as
     * one string, so the order of the pairs matters.
     */
    private static final String PARAMS = "hfAmount=1000.0&hfAccount=1000001&hfProf=101&hfISOCode=GB";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the main screen's account tab, the card row's SelectPayment. */
    private SelectPayment selectPayment() {
        signInDemo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_account).performClick();
        idle();
        main.findViewById(R.id.btnAddCredit).performClick();
        idle();
        main.findViewById(R.id.layoutCreditCard).performClick();
        idle();
        return follow(main, SelectPayment.class).get();
    }

    /** Taps the first saved card and answers the CVV prompt with OK. */
    private static void payFirstCard(ListView list, String cvv) {
        // getView builds the row for position 0 straight from the adapter, whatever rows the list
        // itself has laid out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(cvv);
        // The prompt's view is the CVV EditText; OK then either reports an empty CVV in a new
        // dialog or opens the confirmation.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void cardPaymentWithSavedCardCreditsTheAmount() throws Throwable {
        SelectPayment select = selectPayment();
        select.findViewById(R.id.radioButton10).performClick();
        select.findViewById(R.id.selectbutton).performClick();
        Intent next = shadowOf(select).peekNextStartedActivity();
        assertEquals(PARAMS, next.getStringExtra("makeAmount"));
        // Radio button 10 chooses an amount of 10, passed as the string 10.0 beside the fixed
        // parameters.
        assertEquals("10.0", next.getStringExtra("makeSelect"));
        CreditCardActivity cards = follow(select, CreditCardActivity.class).get();
        ListView list = cards.findViewById(R.id.listviewwrap);
        waitFor(() -> list.getAdapter() != null);
        // The saved cards stay hidden until the moreaccounts section is tapped; hiding them again
        // also empties the adapter, so the third tap reopens the list before paying.
        assertEquals(View.INVISIBLE, list.getVisibility());

        View section = cards.findViewById(R.id.moreaccounts);
        section.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("************1111", ((CreditCardModel) list.getAdapter().getItem(0)).getCreditnum());
        assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).contains("************1111"));
        section.performClick();
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(0, list.getAdapter().getCount());
        section.performClick();

        // An empty CVV closes the prompt without a confirmation; nothing is sent before YES.
        payFirstCard(list, "");
        assertEquals("Please enter your cvv number?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        payFirstCard(list, "123");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to proceed with the payment?", shadowOf(confirm).getMessage().toString());
        settle();
        assertEquals(0, count("POST /api/Payment"));

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Payment successful\nREF"));
        // Starting from 12.5, the 10.0 payment gives 22.5 on the server; the preference holds it
        // with two decimals as 22.50, and exactly one payment POST was made.
        assertEquals(22.5, server.balance("1000001"), 0.001);
        waitFor(() -> pref(R.string.sharedPrefAccountBalance).equals("22.50"));
        assertEquals(1, count("POST /api/Payment"));

        // A second payment from the same screen goes through too
        payFirstCard(list, "123");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for more than 30 ends once the second 10.0 is credited, taking 22.5 to 32.5.
        waitFor(() -> server.balance("1000001") > 30);
        assertEquals(32.5, server.balance("1000001"), 0.001);

        // With the backend out of reach the user is told, and nothing is credited
        outOfReach(() -> {
            payFirstCard(list, "123");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> "Payment could not be completed".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(32.5, server.balance("1000001"), 0.001);

        cards.findViewById(R.id.titlelinkset).performClick();
        PaymentCreditCardActivity web = follow(cards, PaymentCreditCardActivity.class).get();
        // The web form's address ends with the same PARAMS string the card screens received.
        assertEquals("https://payments.voiceapp.example/PaymentForm.aspx?" + PARAMS,
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void payPalAnswersUnpaidAndNothingIsCredited() {
        signInDemo();
        // Started directly with type paypal, without going through the main screen.
        SelectPayment select = Robolectric.buildActivity(SelectPayment.class,
                new Intent(app, SelectPayment.class).putExtra("type", "paypal")).setup().get();
        select.findViewById(R.id.selectbutton).performClick();
        assertEquals(PayPalService.class.getName(), shadowOf(select).getNextStartedService().getComponent().getClassName());
        Intent pay = shadowOf(select).peekNextStartedActivity();
        assertNotNull(pay.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT));
        Activity paypal = follow(select, PaymentActivity.class).get();
        // The SDK activity finishes at once with RESULT_CANCELED; its result is handed back to
        // SelectPayment by hand, as a real return would deliver it.
        assertTrue(paypal.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paypal).getResultCode());
        shadowOf(select).receiveResult(pay, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
        settle();
        // 12.5 is the starting balance left unchanged, and no POST of any kind was made.
        assertEquals(12.5, server.balance("1000001"), 0.001);
        assertEquals(0, count("POST"));
    }
}
