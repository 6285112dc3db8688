/*
 * Exercises the profile screens after a saved demo login that goes through the splash and the main
 * screen menu. One test checks the shown name, mail, main and other numbers and country flag, then
 * edits name and email and checks the server, the local database and the refreshed screen. The
 * other adds and changes numbers through phone verification, checks refusals of numbers already
 * registered, and follows a successful change that removes the old hot dial, clears the login
 * preferences and opens the start screen.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toolbar;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.MyProfileActivity;
import com.obvevex.ayapatalk.activity.MyProfileEditActivity;
import com.obvevex.ayapatalk.activity.SplashAvtivity;
import com.obvevex.ayapatalk.activity.StartActivity;
import com.obvevex.ayapatalk.db.DBHelper;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.service.model.Response.ProfileResponse;
import com.obvevex.ayapatalk.util.Workspace;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    /** Saved login: the splash opens the main screen, whose menu opens the profile. */
    private ActivityController<MyProfileActivity> openProfile() {
        signInDemo();
        SplashAvtivity splash = launch();
        // A non-empty shared token shows the splash has loaded; the main looper then runs work
        // posted with delays of up to four seconds, which must include the splash's move to the
        // main screen for follow to find it.
        waitFor(() -> !Workspace.getInstance().getDtoCommon().getToken().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MainActivity main = follow(splash, MainActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The recents tab's menu holds only its own item: the main menu shows on the other tabs
        main.findViewById(R.id.tab_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_profile, 0);
        ActivityController<MyProfileActivity> profile = follow(main, MyProfileActivity.class);
        // The other-numbers adapter is set only once the profile data is in, so callers get a
        // screen whose list can be read.
        waitFor(() -> ((ListView) profile.get().findViewById(R.id.listviewshownum)).getAdapter() != null);
        return profile;
    }

    /**
     * Takes the first visible text of each row view, built fresh from the adapter, as that row's
     * number.
     */
    private List<String> otherNumbers(MyProfileActivity profile) {
        ListView list = profile.findViewById(R.id.listviewshownum);
        ListAdapter adapter = list.getAdapter();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            numbers.add(visibleTexts(adapter.getView(i, null, list)).get(0));
        }
        return numbers;
    }

    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void showsProfileAndOtherNumbersAndEditsNameAndEmail() {
        ActivityController<MyProfileActivity> controller = openProfile();
        MyProfileActivity profile = controller.get();
        List<String> texts = visibleTexts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("My Name", "My Mail", "+447700900123")));
        assertEquals(List.of("+447700900124"), otherNumbers(profile));
        ImageView flag = profile.findViewById(R.id.pro_country);
        // The +44 main number shows the gb flag drawable.
        assertEquals(R.drawable.gb, shadowOf(flag.getDrawable()).getCreatedFromResId());

        profile.findViewById(R.id.editset).performClick();
        // Pausing and stopping the profile puts it behind the edit screen, so restart().resume()
        // later brings it back to the foreground.
        controller.pause().stop();
        MyProfileEditActivity edit = follow(profile, MyProfileEditActivity.class).get();
        ((EditText) edit.findViewById(R.id.pro_txtname)).setText("Jane Roe");
        ((EditText) edit.findViewById(R.id.pro_txtemail)).setText("jane@example.com");
        edit.findViewById(R.id.btnupdatee).performClick();
        waitForToast("Save Successfully");
        // The profile read back from the service must keep its Id 101 next to the new name and
        // email.
        ProfileResponse stored = ObvevexTalkService.getInstance()
                .getProfile("https://json-api.example/api/Profiles?phoneNumber=447700900123").toBlocking().first();
        assertEquals("Jane Roe", stored.Name);
        assertEquals("jane@example.com", stored.Email);
        assertEquals("101", stored.Id);
        DBHelper db = new DBHelper(app);
        db.open();
        // The local row for the main number must hold the same values; moveToFirst places the
        // cursor on it before the reads.
        Cursor row = db.getProfileDataDb("447700900123");
        row.moveToFirst();
        assertEquals("Jane Roe", row.getString(row.getColumnIndex("name")));
        assertEquals("jane@example.com", row.getString(row.getColumnIndex("email")));
        row.close();
        db.close();

        // Back on the profile screen it shows them once its refresh has run
        edit.finish();
        controller.restart().resume();
        settle();
        // Three seconds of main-looper time let the refresh's posted work run before the texts are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        texts = visibleTexts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Jane Roe", "jane@example.com", "+447700900123")));
    }

    @Test
    public void addsAndChangesNumberAndShowsRefusals() {
        ActivityController<MyProfileActivity> controller = openProfile();
        MyProfileActivity profile = controller.get();

        // Adding a new number posts it for account 1000001 and then asks whether to log in;
        // NEGATIVE declines and leaves the session as it is.
        verifyPhone(profile, R.id.btnadd_number, "+44", "7700900555", AccountKitActivity.ID_VERIFY);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Do you want to login?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(server.requests().contains("POST /api/PhoneNumber?accountNumber=1000001&phonenumber=447700900555"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The same number again, and a change to another account's number, are refused with the stand-in's message
        verifyPhone(profile, R.id.btnadd_number, "+44", "7700900555", AccountKitActivity.ID_VERIFY);
        waitForToast("The number is already registered");
        verifyPhone(profile, R.id.btnchange_number, "+44", "7700900789", AccountKitActivity.ID_VERIFY);
        waitForToast("The new number is already registered");
        // The refused attempts leave the login status unchanged.
        assertEquals("LOGIN", pref(R.string.sharedPrefLoginStatus));

        // The io work runs when the test lets it: the finished screen is destroyed before the
        // hot dial removal goes out, as on a phone
        TestScheduler io = new TestScheduler();
        // Every io scheduler becomes the test scheduler, so io work runs only inside
        // triggerActions; the finally block restores the default hook for later tests.
        RxJavaHooks.setOnIOScheduler(s -> io);
        try {
            verifyPhone(profile, R.id.btnchange_number, "+44", "7700900777", AccountKitActivity.ID_VERIFY);
            // Each poll runs the queued io actions until the profile starts finishing, so the
            // steps up to finish have run while later ones stay queued.
            waitFor(() -> {
                if (profile.isFinishing()) {
                    return true;
                }
                io.triggerActions();
                return false;
            });
            controller.pause().stop().destroy();
            // After destroy the remaining io actions run, including the hot dial removal, with the
            // screen already gone.
            io.triggerActions();
        } finally {
            RxJavaHooks.setOnIOScheduler(null);
        }
        settle();
        // The new number now belongs to account 1000001, and the hot dial removed is the old main
        // number with 00 in front.
        assertEquals("1000001", ObvevexTalkService.getInstance().viewSubscriberMobile("https://json-api.example/api/Customer?mobile=447700900777")
                .toBlocking().first().getAsJsonObject().get("subscriber_account").getAsString());
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /remove_hotdial.asp?")
                && r.contains("accno=1000001") && r.contains("cli=00447700900123")));
        // A successful change logs the user out: status LOGOUT, mobile and account preferences
        // emptied, and the start screen opened.
        assertEquals("LOGOUT", pref(R.string.sharedPrefLoginStatus));
        assertEquals("", pref(R.string.sharedPrefMyMobileNo));
        assertEquals("", pref(R.string.sharedPrefAccountNo));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }
}
