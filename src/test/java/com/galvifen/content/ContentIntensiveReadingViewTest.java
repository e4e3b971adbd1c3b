/*
 * Drives the course reading view for course 1201 with Robolectric by calling the page's JavaScript
 * interface directly. open loads the first page, then feeds the WebView's clients the title and
 * page-finished events that a loaded page would send, and later steps rely on these. The tests
 * check the page's words in the vocabulary table, and that play all binds BookReaderService with
 * the sentence count and caches the first clip. They also check that next page loads the joined
 * URL, that a recorded sentence is scored, kept, uploaded and played back, and that the chapter
 * list shows the server's two chapters.
 */
package com.galvifen.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.service.BookReaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Jobs 34 and 31: a course page (its words, play all, a sentence recorded, next page) and its chapter list. */
@RunWith(RobolectricTestRunner.class)
public class ContentIntensiveReadingViewTest {
    /**
     * The first page's URL; dubbing marks and the server's reading record are also looked up by
     * it.
     */
    static final String PAGE = "https://www.reader.example/news/ke/detail/5/2/1/0/1201/1";

    /** Opens the course, and the WebView loads its first page. */
    private static WebView open(ReaderActivity home) {
        home.showContentByItem(AppStart.listed("https://www.reader-service.example/reader/load/list", "t=12&subt=1&xid=0&c=0", "1201"), 1);
        WebView web = AppStart.holder(home.findViewById(R.id.listView_words_intensive), ContentIntensiveReadingView.class).findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads no page, so the title and page-finished callbacks are called
        // by hand to run the view's own handlers.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Unit 1 School");
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        AppStart.idle();
        return web;
    }

    private static Object script(WebView web) {
        return shadowOf(web).getJavascriptInterface("I3UEUD");
    }

    private static void call(Object script, String name, String... args) throws Exception {
        // Every argument is a String, so the method is looked up with that many String parameters;
        // a method taking other types would not be found this way.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = script.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(script, (Object[]) args);
        // Idling after each call lets work posted by the method run before the test checks
        // anything.
        AppStart.idle();
    }

    @Test
    public void pageWordsPlayAllAndNextPage() throws Exception {
        ReaderActivity home = AppStart.home();
        WebView web = open(home);
        assertTrue(AppStart.await(() -> ReaderActivity.getDB().isLoadedKeWords(5, 1), 100, 100));
        // Loading the page's words fills vocabulary, where "friend" must carry the note n. 朋友.
        assertEquals("n. 朋友", AppStart.value("select note from vocabulary where title=?", "friend"));

        // the page's play-all button: the reading service is bound, and the system runs it
        call(script(web), "playAll", "3");
        // playAll only sends an Intent; the test builds the service and calls onBind with that
        // same Intent, whose sen_total_count must be the 3 that was passed.
        Intent bound = shadowOf(home).getNextStartedService();
        assertEquals(BookReaderService.class.getName(), bound.getComponent().getClassName());
        assertEquals(3, bound.getIntExtra("sen_total_count", 0));
        Robolectric.buildService(BookReaderService.class, bound).create().get().onBind(bound);
        // The first clip's URL is built from the Intent's dir extra, and its cached copy, named by
        // the URL's MD5, must appear.
        String clip = "https://download.reader.example/novelmp3/" + bound.getStringExtra("dir") + "/1.mp3";
        assertTrue(AppStart.await(() -> new File(com.galvifen.db.DBHelper.mCurVoiceCachePath + AsyncVoicePlayer.getStringMd5(clip) + ".mp3").exists(), 100, 100));

        call(script(web), "canNextPage", "news/ke/detail/5/2/2/0/1201/1");
        assertEquals("https://www.reader.example/news/ke/detail/5/2/2/0/1201/1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sentenceIsRecordedScoredKeptUploadedAndPlayedBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-reader");
        WebView web = open(home);
        // the page's script: its sentences can be dubbed, and one is tapped
        call(script(web), "initVoiceState", "4", "1");
        // Sentence 3 and its text are what the dubbing mark and the upload are later found by.
        call(script(web), "setCurP_Num", "3", "She is reading a book in the garden.");
        // The microphone hears the same sentence as the page shows, so the recording can be scored
        // against it.
        AppStart.microphoneHears("She is reading a book in the garden.");
        RecyclerView tools = home.findViewById(R.id.recyclerview_tool);
        @SuppressWarnings({"rawtypes", "unchecked"})
        RecyclerView.Adapter adapter = tools.getAdapter();
        // Tool item views are made through the adapter for the item types at positions 1 (speak)
        // and 0 (play), not taken from laid-out rows.
        adapter.onCreateViewHolder(tools, adapter.getItemViewType(1)).itemView.findViewById(R.id.speak).performClick();
        // Both the local dubbing mark for sentence 3 of PAGE and the server's d_reading record
        // containing "garden" must appear.
        assertTrue(AppStart.await(() -> !ReaderActivity.getDB().getDubbingVoiceMark(PAGE, 3).isEmpty()
                && AppStart.fetch("https://www.reader.example/load/user/d_reading", "url=" + PAGE).contains("garden"), 200, 150));
        // The kept recording is the mark plus .dub in the voice cache.
        File kept = new File(com.galvifen.db.DBHelper.mCurVoiceCachePath + ReaderActivity.getDB().getDubbingVoiceMark(PAGE, 3) + ".dub");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        adapter.onCreateViewHolder(tools, adapter.getItemViewType(0)).itemView.findViewById(R.id.play).performClick();
        // Asserted at once, with no wait, so the play click must hand this file to the player
        // directly.
        assertEquals(DataSource.toDataSource(kept.getAbsolutePath()), AppStart.playing(home));
    }

    @Test
    public void chapterListComesFromTheServer() throws Exception {
        ReaderActivity home = AppStart.home();
        WebView web = open(home);
        call(script(web), "showMulu");
        ListView chapters = home.findViewById(R.id.listView_mulu);
        // Exactly 2 chapters, the second of which is Unit 2 Travel.
        assertTrue(AppStart.await(() -> chapters.getAdapter().getCount() == 2, 100, 100));
        assertTrue(String.valueOf(chapters.getAdapter().getItem(1)).contains("Unit 2 Travel"));
    }
}
