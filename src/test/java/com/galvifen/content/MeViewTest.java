/*
 * Tests for the Me screen. The order and feedback tabs must load pages ending in the user id. The
 * statistics tab must count review words looked up in the dictionary, and the history tab must
 * list and reopen an article opened from the library. The helpers find views by exact class, depth
 * first, look up list rows by title, and report the URL of the web reader only while it is shown.
 */
package com.galvifen.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.pannel.PannelMeFeedBackView;
import com.galvifen.pannel.PannelMeOrderView;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 57: the Me screen's statistics and history tabs count and list what the user did; its order and feedback tabs show the user's pages. */
@RunWith(RobolectricTestRunner.class)
public class MeViewTest {
    /**
     * The pager child whose class equals pannel exactly is used, and if several match, the last
     * one is used. The result is its WebView's last loaded URL.
     */
    private static String tabUrl(ReaderActivity home, int tab, Class<? extends View> pannel) {
        home.findViewById(tab).performClick();
        AppStart.idle();
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.viewpager);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pannel == pager.getChildAt(i).getClass()) page = pager.getChildAt(i);
        }
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void orderAndFeedbackTabsLoadTheUsersPages() {
        ReaderActivity home = AppStart.home();
        ReaderActivity.mUser.uid = "1001";
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_me).performClick();
        AppStart.idle();
        // Both URLs end with "1001", the uid set before the Me screen opened.
        assertEquals("https://www.reader-site.example/news/reward/order/1001", tabUrl(home, R.id.textView5, PannelMeOrderView.class));
        assertEquals("https://www.reader-site.example/news/reward/feedback/1001", tabUrl(home, R.id.textView6, PannelMeFeedBackView.class));
    }

    private static View tab(ReaderActivity home, int tab, Class<? extends View> pannel) {
        // The tab is clicked inside MeView, and the panel is then looked for only under MeView.
        View me = find(home.getWindow().getDecorView(), MeView.class);
        me.findViewById(tab).performClick();
        AppStart.idle();
        return find(me, pannel);
    }

    private static int position(android.widget.Adapter list, String title) {
        // It returns -1 when the adapter is null or has no row with that title.
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (title.equals(((java.util.Map<?, ?>) list.getItem(i)).get("title"))) return i;
        }
        return -1;
    }

    /** The page that the shown web reader loaded last. */
    private static String shownPage(ReaderActivity home) {
        View reader = find(home.getWindow().getDecorView(), ContentWebView.class);
        // A reader that is absent or not shown gives null, so an old URL left in a hidden reader
        // is not mistaken for the current page.
        return reader == null || !reader.isShown() ? null : shadowOf((WebView) reader.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static View find(View v, Class<? extends View> c) {
        // Only the exact class matches, so subclasses are not found. The search is depth first and
        // returns the first match, or null.
        if (c == v.getClass()) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) v).getChildAt(i), c);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void statisticsCountTheLookedUpWordsAndHistoryListsTheOpenedArticle() throws Exception {
        ReaderActivity home = AppStart.home();
        // the word data is in before signing in, which starts its downloads again while they run
        assertTrue(AppStart.await(() -> ReaderActivity.getDB().chechEyeVocabulary() > 0
                && new java.io.File(com.galvifen.db.DBHelper.mCurDatabasePath + "ips.d").exists(), 1000, 600));
        // Signing in happens only after the word data and ips.d are present, as the comment above
        // requires.
        AppStart.signIn(home, "wx-stats");
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // an article opened from the library's web tab
        home.findViewById(R.id.content_Button).performClick();
        AppStart.idle();
        View library = home.findViewById(R.id.content_list);
        library.findViewById(R.id.textView6).performClick();
        AppStart.idle();
        // The library's private page list is read by reflection, and index 6 is the web tab
        // clicked just above.
        java.lang.reflect.Field pages = library.getClass().getDeclaredField("viewList");
        pages.setAccessible(true);
        View web = (View) ((java.util.List<?>) pages.get(library)).get(6);
        android.widget.AbsListView grid = (android.widget.AbsListView) ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) web.findViewById(R.id.gridView_pager)).getRefreshableView();
        assertTrue(AppStart.await(() -> position(grid.getAdapter(), "Travel Tips") >= 0, 100, 100));
        // The row is found by title because its position in the grid is not fixed.
        grid.performItemClick(null, position(grid.getAdapter(), "Travel Tips"), 0);
        // The article is expected at the detail URL for id 602.
        assertTrue(AppStart.await(() -> "https://www.app.example/news/detail/602".equals(shownPage(home)), 100, 100));
        home.onKeyDown(back.getKeyCode(), back);
        home.onKeyDown(back.getKeyCode(), back);
        // two words of the word data looked up in the dictionary: they are to be reviewed
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_dict).performClick();
        AppStart.idle();
        View dict = AppStart.holder(home.findViewById(R.id.ocr_imageButton), DictView.class);
        ((android.widget.EditText) dict.findViewById(R.id.editText)).setText("travel concentrate");
        dict.findViewById(R.id.imageButton).performClick();
        // Both typed words, "travel" and "concentrate", come from the word data, so exactly two
        // review words are expected.
        assertTrue(AppStart.await(() -> ReaderActivity.getDB().getReviewWordsCount() == 2, 100, 100));
        home.onKeyDown(back.getKeyCode(), back);
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_me).performClick();
        AppStart.idle();
        // textView1 is the statistics tab, and its total review count must show the same 2.
        android.widget.TextView review = tab(home, R.id.textView1, com.galvifen.pannel.PannelMeTongjiView.class).findViewById(R.id.total_review_tv);
        assertTrue(AppStart.await(() -> "2".equals(review.getText().toString()), 100, 100));
        // textView3 is the history tab, and its list must include the article opened from the
        // library.
        android.widget.ListView history = tab(home, R.id.textView3, com.galvifen.pannel.PannelMeHistoryView.class).findViewById(R.id.listView_me_history);
        int article = position(history.getAdapter(), "Travel Tips");
        // The row's position is passed as both position and id.
        history.performItemClick(null, article, article);
        // Opening the history row must show the same detail page in the web reader again.
        assertTrue(AppStart.await(() -> "https://www.app.example/news/detail/602".equals(shownPage(home)), 100, 100));
    }
}
