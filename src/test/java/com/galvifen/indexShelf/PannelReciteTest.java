/*
 * Tests the recite quiz started from the home list. The test chooses the first-run level, waits
 * for enough words, starts the quiz and waits for its page. It then finds the answer whose web
 * view holds the meaning of the asked word, as stored in vocabulary_zhk, and taps it. The check is
 * that vocabulary_test_log records a score of 1 for that word.
 */
package com.galvifen.indexShelf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.TextView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.ZHWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 47: the recite quiz on the home list's words; the right meaning picked is scored. */
@RunWith(RobolectricTestRunner.class)
public class PannelReciteTest {
    @Test
    public void theRightMeaningIsScored() {
        ReaderActivity home = AppStart.home();
        AppStart.firstLevel(home);
        android.widget.ListView words = ((com.handmark.pulltorefresh.library.PullToRefreshDynamicListView) home.findViewById(R.id.listView_words_1)).getRefreshableView();
        // A question has four answer views, so the list must hold at least four words beyond its
        // header rows.
        assertTrue(AppStart.await(() -> words.getAdapter().getCount() >= 4 + words.getHeaderViewsCount(), 100, 100));
        home.findViewById(R.id.bt_pannel_50_recite).performClick();
        // the quiz page opens by itself after 30 s
        assertTrue(AppStart.await(() -> home.findViewById(R.id.answer_1_title) != null && home.findViewById(R.id.answer_1_title).isShown(), 1000, 60));
        // The word being asked is the text of the first answer title.
        String title = ((TextView) home.findViewById(R.id.answer_1_title)).getText().toString();
        // This stored meaning is what the right answer's HTML must contain.
        String meaning = AppStart.value("select content from vocabulary_zhk where title=?", title);
        assertTrue(meaning != null && !meaning.isEmpty());
        ZHWebView right = null;
        // If several options contain the meaning, the last match wins; options never loaded with
        // data are skipped.
        for (int id : new int[]{R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4}) {
            ZHWebView option = home.findViewById(id);
            if (shadowOf(option).getLastLoadDataWithBaseURL() != null && shadowOf(option).getLastLoadDataWithBaseURL().data.contains(meaning)) right = option;
        }
        assertTrue(right != null);
        // A down and then an up at the same point, 50 ms apart, form a tap, which is what the web
        // view's touch handling treats as a choice.
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        right.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The score is written to the log asynchronously, so the test waits for "1" on the asked
        // word's row.
        assertTrue(AppStart.await(() -> "1".equals(AppStart.value("select score from vocabulary_test_log where title=?", title)), 100, 50));
    }
}
