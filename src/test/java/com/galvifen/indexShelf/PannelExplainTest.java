/*
 * Tests a word's card, opened by tapping "about" in the home list after the first-run level is
 * chosen. Each test builds its own card through openCard, so no state carries from one test to the
 * next. From there the tests cover four things: tapping an oral-practice sentence loads an
 * exercise page, the image button shows a picture, the note editor stores its text in
 * vocabulary_zhk, and the two difficulty buttons set seek_count and the rating bar.
 */
package com.galvifen.indexShelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.galvifen.content.ContentOralView;
import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshDynamicListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Jobs 42, 45, 44 and 43: a word's card from the home list, marked hard or easy, with the oral-practice sentences that use it, its AI image and the user's note. */
@RunWith(RobolectricTestRunner.class)
public class PannelExplainTest {
    /** The card of "about", from the home list of the first-run level. */
    private static ReaderActivity openCard() {
        // The first-run level must be chosen before the list is read, because the home list is
        // filled from that level's words.
        ReaderActivity home = AppStart.home();
        AppStart.firstLevel(home);
        ListView words = ((PullToRefreshDynamicListView) home.findViewById(R.id.listView_words_1)).getRefreshableView();
        // The upper bound of 100 only counts a list of a first-level size as loaded; the lower
        // bound waits until at least one real word sits past the header rows.
        AppStart.await(() -> words.getAdapter().getCount() > words.getHeaderViewsCount() && words.getAdapter().getCount() < 100, 100, 100);
        int about = -1;
        // Adapter positions include the header rows, so the scan starts after them, and the
        // position found can be passed straight to performItemClick.
        for (int i = words.getHeaderViewsCount(); i < words.getAdapter().getCount() && about < 0; i++) {
            android.widget.TextView w = words.getAdapter().getView(i, null, words).findViewById(R.id.textView);
            if ("about".equals(w.getText().toString())) about = i;
        }
        // Fails here, not later on a missing card, if "about" is not among the loaded words.
        assertTrue(about >= 0);
        // The found position is passed as both the position and the id, so the click reaches the
        // list's item listener as a tap on "about".
        words.performItemClick(words.getAdapter().getView(about, null, words), about, about);
        AppStart.idle();
        return home;
    }

    @Test
    public void wordCardListsOralSentencesThatOpen() {
        ReaderActivity home = openCard();
        ViewGroup sentences = home.findViewById(R.id.word_from_listview);
        // The sentences using the word arrive after the card opens, so the test waits for at least
        // one row before tapping it.
        assertTrue(AppStart.await(() -> sentences.getChildCount() > 0, 100, 100));
        AppStart.signIn(home, "wx-card"); // oral practice is for users who are signed in
        sentences.getChildAt(0).performClick();
        AppStart.idle();
        WebView oral = AppStart.holder(home.findViewById(R.id.bt_oral_review), ContentOralView.class).findViewById(R.id.webView);
        String page = shadowOf(oral).getLastLoadedUrl();
        // Only the prefix is checked; the rest of the URL varies with the sentence.
        assertTrue(page.startsWith(ReaderActivity.HOST_URL + "oral/exercise/1/"));
        // The loaded URL is fetched again to prove that the page it names holds a sentence
        // containing "about".
        assertTrue(AppStart.fetch(page, null).contains("This book is about animals."));
    }

    @Test
    public void wordImageIsMadeAndShown() {
        ReaderActivity home = openCard();
        AppStart.signIn(home, "wx-image");
        View make = home.findViewById(R.id.bt_pannel_51_image);
        View image = AppStart.holder(make, PannelExplain.class).findViewById(R.id.word_image_bg);
        // Starts out not visible, so a later VISIBLE state can only come from the make button.
        assertTrue(image.getVisibility() != View.VISIBLE);
        make.performClick();
        // the first query is 20 s after the task is made
        assertTrue(AppStart.await(() -> image.getVisibility() == View.VISIBLE, 500, 100));
    }

    @Test
    public void noteIsKeptWithTheWord() {
        ReaderActivity home = openCard();
        home.findViewById(R.id.bt_pannel_51_note).performClick();
        AppStart.idle();
        ((android.widget.EditText) home.findViewById(R.id.et_pannel_51_note)).setText("a preposition: 关于");
        home.findViewById(R.id.bt_pannel_51_done).performClick();
        // Done saves the note into the note_detail column of the word's vocabulary_zhk row,
        // possibly off the main thread, so the test waits on the database.
        assertTrue(AppStart.await(() -> "a preposition: 关于".equals(AppStart.value("select note_detail from vocabulary_zhk where title=?", "about")), 100, 50));
    }

    /**
     * Returns -1 when the word has no row, so a missing word never equals 20 or 0; a non-numeric
     * value would throw from parseInt.
     */
    private static int seekCount(String title) {
        String n = AppStart.value("select seek_count from vocabulary_zhk where title=?", title);
        return n == null ? -1 : Integer.parseInt(n);
    }

    @Test
    public void hardAndEasyMarksRateTheWord() {
        ReaderActivity home = openCard();
        android.widget.RatingBar rating = home.findViewById(R.id.ratingBar);
        // The top button marks the word hard: seek_count becomes 20 and the rating bar shows 10.
        home.findViewById(R.id.button_diff_top).performClick();
        assertTrue(AppStart.await(() -> seekCount("about") == 20, 100, 100));
        assertTrue(rating.getRating() == 10);
        // The bottom button marks it easy: seek_count drops to 0 and the rating bar to 0.
        home.findViewById(R.id.button_diff_bottom).performClick();
        assertTrue(AppStart.await(() -> seekCount("about") == 0, 100, 100));
        assertTrue(rating.getRating() == 0);
    }
}
