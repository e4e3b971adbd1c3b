/*
 * Robolectric tests that open novels in ReaderActivity and check what reaches the database and the
 * views. The first test opens an online novel item and waits for a NovelViewPager whose WebView
 * has asked its script for the page height. It then answers those height queries through the
 * page's JavaScript interface, by reflection, until page 1's data is stored, and opens the chapter
 * list. The second test writes a text file, opens it with a VIEW intent, counts the chapter and
 * content rows, then opens an online novel over it.
 */
package com.galvifen.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.pannel.NovelViewPager;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 29, 31 and 30 (with 7): an online novel imported from its zip, its pages, and its chapter list; a local text file opened with the app. */
@RunWith(RobolectricTestRunner.class)
public class ContentNovelViewTest {
    /**
     * Searches the tree depth first and returns the first NovelViewPager whose WebView last loaded
     * a URL starting with text, or null if there is none. A NovelViewPager that does not match
     * returns null at once, so views nested inside it are never searched.
     */
    private static NovelViewPager pageShowing(View v, String text) {
        if (v instanceof NovelViewPager) {
            WebView web = v.findViewById(R.id.webView);
            // the page's paragraphs go to its script, which is then asked for the page height
            String url = shadowOf(web).getLastLoadedUrl();
            // A WebView that has loaded nothing has a null URL, and that counts as no match.
            return url != null && url.startsWith(text) ? (NovelViewPager) v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NovelViewPager p = pageShowing(((ViewGroup) v).getChildAt(i), text);
                if (p != null) return p;
            }
        }
        return null;
    }

    @Test
    public void novelIsImportedShownAndListsItsChapters() throws Exception {
        ReaderActivity home = AppStart.home();
        // The item comes from AppStart.listed with the query t=4 and id 401, and the database
        // checks below use the same type 4 and id 401.
        home.showContentByItem(AppStart.listed("https://www.reader-service.example/reader/load/list", "t=4&subt=0&xid=0&c=0", "401"), 1);
        // The lambda's result is not kept, so once the wait succeeds the page is found again on
        // the next line.
        assertTrue(AppStart.await(() -> pageShowing(home.getWindow().getDecorView(), "javascript:getContentHeight()") != null, 100, 150));
        NovelViewPager page = pageShowing(home.getWindow().getDecorView(), "javascript:getContentHeight()");
        // Six paragraphs must be stored for novel 401, and paragraph 1 must hold the first
        // sentence of the text.
        assertEquals(6, ReaderActivity.getDB().getNovelPCount(4, 401));
        assertEquals("Tom is a happy boy. He goes to school every day.", ReaderActivity.getDB().getP_data(4, 401, 1).get("content"));
        // the page's script: two paragraphs fit on a screen
        Object script = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("I3UEUD");
        // The method is looked up on the interface object's own class, and setAccessible lets the
        // test call it even if it is not public.
        java.lang.reflect.Method height = script.getClass().getDeclaredMethod("getContentHeight", String.class);
        height.setAccessible(true);
        // This is a one-element array because a lambda cannot assign to a local int, yet it has to
        // count the answers across calls.
        int[] asked = {0};
        assertTrue(AppStart.await(() -> {
            // The test answers only while the last loaded URL is exactly the height query. On
            // other checks it only looks at the database again.
            if ("javascript:getContentHeight()".equals(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl())) {
                try {
                    // The first and second queries get "1" and later ones get "0": asked goes 1 →
                    // "1", 2 → "1", 3 → "0".
                    height.invoke(script, ++asked[0] <= 2 ? "1" : "0");
                } catch (ReflectiveOperationException e) {
                    // The lambda cannot throw checked exceptions, so reflection failures are
                    // rethrown unchecked and fail the test.
                    throw new IllegalStateException(e);
                }
            }
            // The wait ends once page data for novel 401, page 1, has been stored.
            return !ReaderActivity.getDB().getPageData(4, 401, 1).isEmpty();
        }, 100, 150));
        page.findViewById(R.id.tv_pager).performClick();
        // The chapter list is read only after the pending work from the click has run.
        AppStart.idle();
        ListView chapters = home.findViewById(R.id.listView_mulu);
        assertTrue(chapters.getAdapter().getCount() >= 1);
        assertTrue(String.valueOf(chapters.getAdapter().getItem(0)).contains("Chapter 1 A New Friend"));
    }

    @Test
    public void localTextFileIsImportedWithItsChapters() throws Exception {
        ReaderActivity first = AppStart.home();
        // The file is placed in the app's external files directory, so the intent below can point
        // at it with a file URI.
        java.io.File book = new java.io.File(first.getExternalFilesDir(null), "Tom and Lily.txt");
        // Two lines start with "# ", and novel_mulu is expected to get exactly two type-5 rows for
        // them.
        java.nio.file.Files.writeString(book.toPath(), "# Chapter One\nTom meets Lily.\n\n# Chapter Two\nThey read a book together.\n");
        // the system opens the file with the app
        android.content.Intent view = new android.content.Intent(android.content.Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.fromFile(book), "text/plain").setClass(first, ReaderActivity.class);
        // setup() takes the activity through create, start and resume with the VIEW intent as its
        // launch intent.
        ReaderActivity opened = org.robolectric.Robolectric.buildActivity(ReaderActivity.class, view).setup().get();
        assertTrue(AppStart.await(() -> "2".equals(AppStart.value("select count(*) from novel_mulu where type=5")), 100, 100));
        // The same import is expected to write four type-5 rows into novel_content.
        assertEquals("4", AppStart.value("select count(*) from novel_content where type=5"));
        // an online novel opened over it is the only one shown
        assertTrue(AppStart.await(() -> AppStart.shown(opened.getWindow().getDecorView(), ContentNovelView.class) == 1, 100, 100));
        opened.showContentByItem(AppStart.listed("https://www.reader-service.example/reader/load/list", "t=4&subt=0&xid=0&c=0", "401"), 1);
        // The open has to finish before the ContentNovelView instances are counted.
        AppStart.idle();
        assertEquals(1, AppStart.shown(opened.getWindow().getDecorView(), ContentNovelView.class));
    }
}
