/*
 * Follows where the promotions screen gets its list: from what the splash stored in the shared
 * workspace, from its own request when that is null, and an empty list once both offered codes
 * have been used. Each open goes through the main screen menu, and the request count shows whether
 * a fetch took place.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Toolbar;

import com.obvevex.ayapatalk.activity.MainActivity;
import com.obvevex.ayapatalk.activity.PromotionDisplayActivity;
import com.obvevex.ayapatalk.activity.SplashAvtivity;
import com.obvevex.ayapatalk.service.ObvevexTalkService;
import com.obvevex.ayapatalk.util.Workspace;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest extends AppTestSupport {

    private static ListView openPromotions(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_promotions, 0);
        // Returns the list of the newly followed screen; idling the main looper lets it fill from
        // data already loaded.
        PromotionDisplayActivity screen = follow(main, PromotionDisplayActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) screen.findViewById(R.id.listallpromo);
    }

    @Test
    public void listsSplashLoadedThenSelfFetchedThenNone() {
        signInDemo();
        SplashAvtivity splash = launch();
        waitFor(() -> Workspace.getInstance().getDtoCommon().promotionList != null);
        // Runs the splash's main-looper work posted within one second, so follow can find the main
        // screen it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity main = follow(splash, MainActivity.class).get();
        // The recents tab shows only its own menu
        main.findViewById(R.id.tab_rates).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Loaded by the splash: shown without a fetch
        ListView list = openPromotions(main);
        assertEquals(List.of("WELCOME10", "WINTER2025"), visibleTexts(list));
        // Only the splash's request has been made so far.
        assertEquals(1, count("GET /api/Promotions"));

        // Nothing loaded: the screen fetches them for the stored profile
        Workspace.getInstance().getDtoCommon().promotionList = null;
        ListView fetched = openPromotions(main);
        // The fetched list arrives later, so the test waits for its two rows; the request count
        // rises to 2.
        waitFor(() -> fetched.getAdapter().getCount() == 2);
        assertEquals(List.of("WELCOME10", "WINTER2025"), visibleTexts(fetched));
        assertEquals(2, count("GET /api/Promotions"));

        // Both codes used: the stand-in offers none and the list is empty
        ObvevexTalkService.getInstance().topupPromotion("https://json-api.example/api/Promotions?promotionCode=WELCOME10&profileId=101").toBlocking().first();
        ObvevexTalkService.getInstance().topupPromotion("https://json-api.example/api/Promotions?promotionCode=WINTER2025&profileId=101").toBlocking().first();
        Workspace.getInstance().getDtoCommon().promotionList = null;
        ListView none = openPromotions(main);
        // The screen sets promotionList again after its fetch, so a non-null value shows the empty
        // answer has arrived.
        waitFor(() -> Workspace.getInstance().getDtoCommon().promotionList != null);
        assertEquals(0, none.getAdapter().getCount());
        assertEquals(3, count("GET /api/Promotions"));
    }
}
