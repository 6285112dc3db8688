package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.SplashAvtivity;


import com.facebook.accountkit.AccountKit;
import com.obvevex.ayapatalk.fragment.FragmentBaseClass;
import com.obvevex.ayapatalk.util.Preference;
import com.obvevex.ayapatalk.util.Workspace;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.ContactsStandIn;
import standin.StandInServer;

/**
 * Starts the stand-ins (server, phone contacts) and resets the app's shared state before each
 * test; helpers to run the main looper until the app's network answers arrive.
 */
public abstract class AppTestSupport {
    /**
     * Static, so one server serves every test in the run. Between tests it is reset, not
     * restarted.
     */
    protected static StandInServer server;
    protected Application app;

    @Before
    public void startStandIns() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        } else {
            server.reset();
        }
        app = RuntimeEnvironment.getApplication();
        // Registered for each test, so the app's contact queries reach ContactsStandIn.
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Workspace.getInstance().initialize();
        // contactList is a static list. It is emptied so rows from an earlier test cannot add to
        // this test's counts.
        Field contactList = FragmentBaseClass.class.getDeclaredField("contactList");
        contactList.setAccessible(true);
        ((List<?>) contactList.get(null)).clear();
        // Logged out with empty preferences, every test starts signed out. signInDemo writes the
        // login back.
        AccountKit.logOut();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    }

    /** Runs the main looper until the condition holds (network answers come back through it). */
    public static void waitFor(BooleanSupplier condition) {
        // A 15-second wall-clock limit, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Answers arrive on background threads and are posted to the main looper. Idling runs
            // them, and the sleep gives the workers time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs anything posted along with the answer that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the steps with the stand-in server out of reach: the proxy settings name a closed port. */
    public static void outOfReach(ThrowingRunnable steps) throws Throwable {
        String port = System.getProperty("https.proxyPort");
        // Port 0 takes any free port. Closing it leaves a port with no listener, so every proxied
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            steps.run();
        } finally {
            // Restored in finally, so a failing step cannot leave later tests without a server.
            System.setProperty("https.proxyPort", port);
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Lets pending network calls finish and their answers reach the main thread. */
    public static void settle() {
        // A fixed wait of about half a second, for checks that something did not happen.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected String pref(int key) {
        return Preference.showPreference(app.getString(key), app);
    }

    protected void savePref(int key, String value) {
        Preference.savePreference(app.getString(key), value, app);
    }

    /** The stored login of the stand-in's demo account, as sign-in leaves it. */
    protected void signInDemo() {
        savePref(R.string.sharedPrefLoginStatus, "LOGIN");
        savePref(R.string.sharedPrefMyMobileNo, "+447700900123");
        savePref(R.string.sharedPrefAccountNo, "1000001");
        // 12.50 matches the balance the server holds for account 1000001.
        savePref(R.string.sharedPrefAccountBalance, "12.50");
        savePref(R.string.sharedPrefAccessNumber, "442030000000");
        savePref(R.string.sharedPrefCountryCode, "+44");
        savePref(R.string.sharedPrefcountryisoCode, "GB");
        savePref(R.string.sharedPrefhfISOCode, "GB");
        savePref(R.string.sharedPrefCountryName, "United Kingdom");
        savePref(R.string.sharedPrefProfileId, "101");
        // Granted up front, so reading contacts and placing calls go ahead without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** Launches the app as the phone's launcher does. */
    protected static SplashAvtivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashAvtivity.class, launcher).setup().get();
    }

    /** With a saved login: through the splash to the main screen. */
    protected static MainActivity launchMain() {
        SplashAvtivity splash = launch();
        // One second of looper time lets the splash move on to the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return follow(splash, MainActivity.class).get();
    }

    /** How many requests the stand-in server took that start with the text. */
    protected static int count(String prefix) {
        return (int) server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    /**
     * Taps the screen's button, types the number on the sign-in stand-in's screen, taps its button
     * and hands the result back to the screen.
     */
    protected static void verifyPhone(Activity screen, int button, String code, String number, int kitButton) {
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AccountKitActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Activity kit = Robolectric.buildActivity(AccountKitActivity.class, request.intent).setup().get();
        ((EditText) kit.findViewById(AccountKitActivity.ID_COUNTRY_CODE)).setText(code);
        ((EditText) kit.findViewById(AccountKitActivity.ID_PHONE_NUMBER)).setText(number);
        kit.findViewById(kitButton).performClick();
        // The sign-in screen must finish on the tap. Its result code and intent are then delivered
        // as onActivityResult would receive them.
        assertTrue(kit.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
    }

    /**
     * Puts a finger on the list's A-Z index at A, moves it to the letter's height and lifts it;
     * the position of the row that then stands at the top of the list.
     */
    protected static int touchIndex(ListView list, char letter) {
        // 2 px inside the right edge, within the index strip as long as the list has no right
        // padding.
        float x = list.getWidth() - 2;
        // Assumes 26 letters over the full height. With 520 px, 'G' lands at (6 + 0.5) × 20 = 130.
        float letterHeight = list.getHeight() / 26f;
        long now = SystemClock.uptimeMillis();
        // DOWN in the middle of A's slot, so the list first jumps to A. The result then depends
        // only on the MOVE.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, letterHeight / 2, 0));
        float y = (letter - 'A' + 0.5f) * letterHeight;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Read after idling, once the list has laid out at the new selection.
        return list.getFirstVisiblePosition();
    }

    /** Starts the activity that the given one started last, with its intent. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity also removes the intent, so a second follow from the same screen
        // needs a new start.
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** The texts of the visible text views under the view, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped with all its children. Empty texts are skipped as
        // well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
