package com.obvevex.ayapatalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obvevex.ayapatalk.activity.SplashAvtivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the stand-ins, launches SplashAvtivity as the phone's
 * launcher does, follows each screen it opens and prints the screen that shows with its texts.
 * Left out of the default test run; run by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashAvtivity.class.getName());
        Activity screen = Robolectric.buildActivity(SplashAvtivity.class, launcher).setup().get();
        while (true) {
            // Four seconds per screen covers the splash's three-second wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // No new intent means the chain has stopped and this screen is the one showing.
            if (next == null) {
                break;
            }
            // Built from the intent's class name, and with the intent itself, so any screen and
            // its extras can be followed.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        settle();
        System.out.println("Showing: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
