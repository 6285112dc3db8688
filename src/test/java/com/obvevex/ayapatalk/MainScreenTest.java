/*
 * Checks the main screen's tab host and options menu, and the no-network popup of
 * PromotionActivity. The first test clicks every tab, expecting exactly one fragment view holding
 * a view only that tab has, then recreates the activity and opens each menu screen. The second
 * builds the activity once with a network and once after the active network is removed.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.obvevex.ayapatalk.activity.FAQActivity;
import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.MyProfileActivity;
import com.obvevex.ayapatalk.activity.PromotionActivity;
import com.obvevex.ayapatalk.activity.PromotionDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {
    /**
     * TABS and TAB_VIEWS are parallel: entry i of TAB_VIEWS must be found after clicking entry i
     * of TABS, so both need the same length and order; the transactions tab also shows lvRecent.
     */
    private static final int[] TABS = {R.id.tab_recents, R.id.tab_contacts, R.id.tab_keypad, R.id.tab_rates,
            R.id.tab_account, R.id.tab_transactions};
    // A view that only each tab's layout holds
    private static final int[] TAB_VIEWS = {R.id.lvRecent, R.id.inputSearch, R.id.dialButton, R.id.searchViewBar,
            R.id.accBalance, R.id.lvRecent};

    @Test
    public void tabsShowTheirFragmentsTheLastComesBackAndTheMenuOpensEachScreen() {
        signInDemo();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        for (int i = 0; i < TABS.length; i++) {
            controller.get().findViewById(TABS[i]).performClick();
            settle();
            ViewGroup content = controller.get().findViewById(android.R.id.tabcontent);
            // A single child means the previous tab's fragment was replaced rather than stacked.
            assertEquals(1, content.getChildCount());
            assertNotNull(content.findViewById(TAB_VIEWS[i]));
        }
        controller.get().findViewById(R.id.tab_recents).performClick();
        settle();
        // After recreate, controller.get returns the new instance, which must still show the
        // recents tab chosen last.
        controller.recreate();
        settle();
        assertNotNull(controller.get().findViewById(android.R.id.tabcontent).findViewById(R.id.lvRecent));

        // The recents tab adds its item to the main menu
        Menu menu = ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.remove_call_history));
        int[] items = {R.id.menu_profile, R.id.menu_faq, R.id.menu_promotions};
        Class<?>[] screens = {MyProfileActivity.class, FAQActivity.class, PromotionDisplayActivity.class};
        for (int i = 0; i < items.length; i++) {
            // getNextStartedActivity removes the started intent from the queue, so each loop step
            // checks only the screen its own menu item opened.
            controller.get().onOptionsItemSelected(menu.findItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void checkConnectionShowsTheNoInternetPopupOnlyWithoutNetwork() {
        signInDemo();
        PromotionActivity online = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        assertNull(online.getFragmentManager().findFragmentByTag("no_internet"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the second activity counts as offline; idling the main looper
        // lets the popup fragment be added before the lookup.
        shadowOf(cm).setActiveNetworkInfo(null);
        PromotionActivity offline = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(offline.getFragmentManager().findFragmentByTag("no_internet"));
    }
}
