/*
 * Drives the keypad tab of the main screen after a demo sign-in. Key presses fill the number
 * field, typed digits filter the contact suggestions, and the dial button either shows a
 * validation toast or stores the number as the account's hot dial on the server and starts a call
 * to an access number. The three fields are set by openKeypadTab, so each test must call it first.
 * A third test adds a contact through the system insert screen and follows the contact reload that
 * its result starts.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.SplashAvtivity;
import com.obvevex.ayapatalk.model.ContactBean;
import com.obvevex.ayapatalk.util.Workspace;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest extends AppTestSupport {
    private MainActivity main;
    private EditText field;
    private ListView suggestions;

    /** Starts the app with the demo login (the splash loads the contacts the suggestions filter) and opens the keypad. */
    private void openKeypadTab() {
        signInDemo();
        main = launchMain();
        settle();
        main.findViewById(R.id.tab_keypad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        field = main.findViewById(R.id.phone_number);
        suggestions = main.findViewById(android.R.id.list);
    }

    /**
     * Clicks each key view in order, then runs the pending main-looper work once, so what the
     * clicks posted is done before the caller reads the field.
     */
    private void type(int... keys) {
        for (int key : keys) {
            main.findViewById(key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent dial() {
        type(R.id.dialButton);
        // The call is started only after work the dial button sets off, so the test waits until
        // some activity has been started, then takes it off the queue so the next dial finds a
        // fresh one.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void typedDigitsSuggestContactsAndDialRegistersOrUpdatesTheHotDialThenCallsTheAccessNumber() {
        openKeypadTab();
        main.findViewById(R.id.zero).performLongClick();
        assertEquals("+", field.getText().toString());
        main.findViewById(R.id.removeset).performLongClick();
        assertEquals("", field.getText().toString());

        // Typing 4930 leaves exactly one matching contact; choosing it replaces the typed digits
        // with that contact's full number, 004930123456.
        type(R.id.four, R.id.nine, R.id.three, R.id.zero);
        waitFor(() -> suggestions.getAdapter().getCount() == 1);
        assertEquals("Dieter Schmidt", ((ContactBean) suggestions.getAdapter().getItem(0)).getName());
        suggestions.performItemClick(null, 0, 0);
        assertEquals("004930123456", field.getText().toString());

        Intent call = dial();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:00442030000000", call.getDataString());
        // The stored hot dial for account 1000001 is the chosen number without its leading 00, and
        // the field is emptied after dialling.
        assertEquals("4930123456", server.hotdial("1000001"));
        assertEquals("", field.getText().toString());

        // The account has a hot dial now: add answers 0 and the app updates it
        type(R.id.zero, R.id.two, R.id.zero, R.id.seven, R.id.nine, R.id.four, R.id.six, R.id.zero, R.id.zero,
                R.id.one, R.id.eight);
        // Typed 02079460018 starts with a single 0; the updated hot dial becomes 442079460018, so
        // the 0 is replaced by 44 and sent as cli 00442079460018, while the call still goes to the
        // same access number.
        call = dial();
        assertEquals("tel:00442030000000", call.getDataString());
        assertEquals("442079460018", server.hotdial("1000001"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /update_hotdial.asp?")
                && r.contains("cli=00442079460018")));
    }

    @Test
    public void shortNumberShowsTheToastAndAddContactWithAnEmptyFieldShowsTheError() {
        openKeypadTab();
        main.findViewById(R.id.addcontactset).performClick();
        assertEquals("Enter a number to add", field.getError().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Four digits are too few to dial: the toast shows, the field is cleared, and even after
        // settle no call is started and no hotdial request reaches the server.
        type(R.id.one, R.id.two, R.id.three, R.id.four, R.id.dialButton);
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getText().toString());
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("hotdial")));
    }

    @Test
    public void addContactOpensTheInsertScreenWithTheNumberAndItsResultReloadsTheContacts() {
        openKeypadTab();
        type(R.id.zero, R.id.two, R.id.zero, R.id.seven);
        String number = field.getText().toString();
        main.findViewById(R.id.addcontactset).performClick();
        // Add contact is started for a result, so the intent is read from the for-result queue and
        // the result is later fed back with receiveResult.
        Intent insert = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.getType());
        assertEquals(number, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        shadowOf(main).receiveResult(insert, Activity.RESULT_OK, null);
        assertEquals("Added Contact", ShadowToast.getTextOfLatestToast());
        // The contacts task reads the phone's contacts again
        assertTrue(Workspace.getInstance().getDtoCommon().getAddNewContact());
        // The flag that the OK result sets is cleared when the reload ends, so waiting for it to
        // drop marks the end; by then a second AppUsers request has gone out after the one from
        // start-up, and eight contacts are held.
        waitFor(() -> !Workspace.getInstance().getDtoCommon().getAddNewContact());
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET /api/Profiles/AppUsers")).count());
        assertEquals(8, Workspace.getInstance().getDtoCommon().allContacts.size());
    }
}
