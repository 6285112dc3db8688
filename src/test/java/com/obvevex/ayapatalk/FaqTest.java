/*
 * Checks, under Robolectric, that the main screen's FAQ menu item opens the FAQ list, which shows
 * every question of the text_info array in order, and that tapping a question shows its answer
 * while a second tap on it hides the answer again. Open answers are found by keeping only the
 * visible texts that also occur in the faq_answers array.
 */
package com.obvevex.ayapatalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.Toolbar;

import com.obvevex.ayapatalk.activity.FAQActivity;
import com.obvevex.ayapatalk.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqTest extends AppTestSupport {

    /** The answers showing in the list. */
    private List<String> openAnswers(ListView list) {
        List<String> shown = new ArrayList<>(visibleTexts(list));
        // retainAll keeps only texts equal to some answer, so every question text drops out; with
        // no answer open the result is an empty list.
        shown.retainAll(Arrays.asList(app.getResources().getStringArray(R.array.faq_answers)));
        return shown;
    }

    @Test
    public void menuOpensFaqWhereATapShowsAndHidesThatAnswer() {
        signInDemo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recents tab shows only its own menu
        main.findViewById(R.id.tab_rates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_faq, 0);
        FAQActivity faq = follow(main, FAQActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) faq.findViewById(R.id.listview1);
        String[] questions = app.getResources().getStringArray(R.array.text_info);
        assertEquals(Arrays.asList(questions), visibleTexts(list));

        // Position 2 is the third question; its row view is passed as the clicked view and the
        // position also serves as the id.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(app.getResources().getStringArray(R.array.faq_answers)[2]), openAnswers(list));
        // The same tap again collapses the answer, so no answer text is left among the visible
        // texts.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), openAnswers(list));
    }
}
