/*
 * Checks where the splash screen leads: on a fresh install to StartActivity once three seconds
 * have passed, and with a saved login to MainActivity after it has stored a bearer token and the
 * country list.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.SplashAvtivity;
import com.obvevex.ayapatalk.activity.StartActivity;
import com.obvevex.ayapatalk.util.Workspace;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTestSupport {

    @Test
    public void freshInstallReachesStartActivityAfterThreeSeconds() {
        SplashAvtivity splash = launch();
        // At 2900 ms nothing has started yet; another 200 ms brings the clock to 3100 ms, past the
        // three-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(shadowOf(splash).peekNextStartedActivity() == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        follow(splash, StartActivity.class);
    }

    @Test
    public void savedLoginReachesMainActivityWithCountryDataAndToken() {
        signInDemo();
        SplashAvtivity splash = launch();
        waitFor(() -> !Workspace.getInstance().getDtoCommon().getToken().isEmpty());
        assertTrue(Workspace.getInstance().getDtoCommon().getToken().startsWith("bearer "));
        // The country list must hold more than 200 entries before MainActivity opens.
        assertTrue(Workspace.getInstance().getDtoCommon().countryArray.length() > 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        follow(splash, MainActivity.class);
    }
}
