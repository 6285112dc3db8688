/*
 * Sign-in tests starting from an empty install. startScreen launches the splash screen and follows
 * it to StartActivity. signIn then runs phone verification through the AccountKit screen, waits
 * for StartActivity to finish, checks that the contacts permission was requested, follows on to
 * MainActivity and drops any other started intents. The tests check the saved preferences, the
 * server calls and the local profile row for new and known numbers, and that a cancelled
 * verification leaves everything empty.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.SplashAvtivity;
import com.obvevex.ayapatalk.activity.StartActivity;
import com.obvevex.ayapatalk.db.DBHelper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    /** From a fresh install: the splash opens StartActivity. */
    private StartActivity startScreen() {
        SplashAvtivity splash = launch();
        // Four seconds covers the splash screen's three-second delay that SplashTest measures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return follow(splash, StartActivity.class).get();
    }

    private MainActivity signIn(String code, String number) {
        StartActivity start = startScreen();
        verifyPhone(start, R.id.btnSignIn, code, number, AccountKitActivity.ID_VERIFY);
        // StartActivity finishes only once the sign-in work is done, so waiting for that comes
        // before any preference is read.
        waitFor(start::isFinishing);
        assertTrue(List.of(shadowOf(start).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_CONTACTS));
        MainActivity main = follow(start, MainActivity.class).get();
        while (shadowOf(start).getNextStartedActivity() != null) {
            // drops the permission request's intent
        }
        return main;
    }

    @Test
    public void newNumberCreatesAccountAndProfileAndKnownNumberReusesThem() {
        // A new number gets the next account and profile the server hands out, here 1000003 and
        // 103, with a balance of 0.00.
        signIn("+44", "7700900555");
        assertEquals("LOGIN", pref(R.string.sharedPrefLoginStatus));
        assertEquals("+447700900555", pref(R.string.sharedPrefMyMobileNo));
        assertEquals("1000003", pref(R.string.sharedPrefAccountNo));
        assertEquals("+44", pref(R.string.sharedPrefCountryCode));
        assertEquals("GB", pref(R.string.sharedPrefcountryisoCode));
        assertEquals("GB", pref(R.string.sharedPrefhfISOCode));
        assertEquals("United Kingdom", pref(R.string.sharedPrefCountryName));
        assertEquals("103", pref(R.string.sharedPrefProfileId));
        assertEquals("442030000000", pref(R.string.sharedPrefAccessNumber));
        assertEquals("0.00", pref(R.string.sharedPrefAccountBalance));
        assertEquals(0.0, server.balance("1000003"), 0);
        assertEquals(1, count("POST /api/Customer"));
        assertEquals(1, count("POST /api/Profiles/AddProfile"));
        DBHelper db = new DBHelper(app);
        db.open();
        // The profile row is looked up by the number without its leading +.
        Cursor row = db.getProfileDataDb("447700900555");
        row.moveToFirst();
        assertEquals("1000003", row.getString(row.getColumnIndex("account_no")));
        assertEquals("+44", row.getString(row.getColumnIndex("country_code")));
        row.close();
        db.close();

        // Signing in again with the same number, and with the demo's number, finds their accounts
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // A country code given without its + still finds the same account and profile.
        signIn("44", "7700900555");
        assertEquals("1000003", pref(R.string.sharedPrefAccountNo));
        assertEquals("103", pref(R.string.sharedPrefProfileId));
        signIn("+44", "7700900123");
        assertEquals("1000001", pref(R.string.sharedPrefAccountNo));
        assertEquals("101", pref(R.string.sharedPrefProfileId));
        assertEquals("12.50", pref(R.string.sharedPrefAccountBalance));
        // Still one account creation after three sign-ins: only the new number created one, and
        // both later sign-ins found existing accounts.
        assertEquals(1, count("POST /api/Customer"));
    }

    @Test
    public void cancelledVerificationStoresNothing() {
        StartActivity start = startScreen();
        verifyPhone(start, R.id.btnSignIn, "+44", "7700900555", AccountKitActivity.ID_CANCEL);
        settle();
        assertEquals("Sign in cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());
        // A cancelled verification leaves the default preferences completely empty.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
        // No customer lookup and no POST to the API happens when verification is cancelled.
        assertEquals(0, count("GET /api/Customer") + count("POST /api/"));
    }
}
