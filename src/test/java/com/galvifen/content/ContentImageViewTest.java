/*
 * Opens picture books and courses in the home activity with Robolectric, and checks that tapping a
 * page region plays that region's clip. tapRegion waits for the page's voice data and registers
 * the cached path of clip 2 of page 1 with the media player shadow. It then finds the shown
 * DianduImageView, taps it at a fraction of its size, and returns the clip URL only when that
 * cached file is the one playing. Further tests check the recommendation grid shown past the last
 * page, and that opening a course after a book leaves exactly one ContentImageView shown.
 */
package com.galvifen.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.reader.ReaderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 17, 25 and 26: a picture book and a course opened from the library, whose regions read their clips when tapped. */
@RunWith(RobolectricTestRunner.class)
public class ContentImageViewTest {
    /** Plays the clip of the region at (fx, fy) of the opened item's first page; the clip played. */
    private static String tapRegion(ReaderActivity home, int type, String xid, float fx, float fy) throws Exception {
        // The tap is sent only once the database holds page 1's voice data for this type and item.
        assertTrue(AppStart.await(() -> !ReaderActivity.getDB().getPageVoiceData(type, Integer.parseInt(xid), 1).isEmpty(), 100, 100));
        // the clip is fetched into the voice cache and played from there; the device's player knows it
        String clip = "https://download.reader-app.example/bookmp3/" + xid + "/1/2.mp3";
        // The cache name is the MD5 of the clip URL from AsyncVoicePlayer.getStringMd5 plus .mp3,
        // so this is the path the player should be given.
        String cached = com.galvifen.db.DBHelper.mCurVoiceCachePath + AsyncVoicePlayer.getStringMd5(clip) + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new java.io.File(cached).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        View page = find(home.getWindow().getDecorView());
        // fx and fy are fractions of the view's size: 0.5 and 0.6 on a 1000 by 800 view give a tap
        // at 500, 480.
        float x = page.getWidth() * fx, y = page.getHeight() * fy;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 50 ms apart at the same point make a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Not asserted: if nothing plays, the length check and the returned value decide the
        // result.
        AppStart.await(() -> AppStart.playing(home) != null, 100, 100);
        // The cached file must be as long as the clip in the stub.data media folder, which shows
        // that the download was saved whole.
        assertEquals(new java.io.File(System.getProperty("stub.data"), "media/clip.mp3").length(), new java.io.File(cached).length());
        // Returns null instead of failing when another file plays, so that the callers'
        // assertEquals reports the mismatch.
        return DataSource.toDataSource(new java.io.File(cached).getAbsolutePath()).equals(AppStart.playing(home)) ? clip : null;
    }

    private static View find(View v) {
        // Depth-first search for the first DianduImageView that is shown, so a hidden page left in
        // the hierarchy is skipped.
        if (v instanceof com.galvifen.reader.DianduImageView && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void pictureBookRegionPlaysItsClip() throws Exception {
        ReaderActivity home = AppStart.home();
        home.showContentByItem(AppStart.listed("https://www.reader.example/reader/load/list", "t=2&subt=1&xid=0&c=0", "201"), 1);
        assertEquals("https://download.reader-app.example/bookmp3/201/1/2.mp3", tapRegion(home, 2, "201", 0.5f, 0.6f));
    }

    @Test
    public void courseFromTheLibraryPlaysARegionsClip() throws Exception {
        ReaderActivity home = AppStart.home();
        home.findViewById(R.id.content_Button).performClick();
        AppStart.idle();
        ListView recommended = ((PullToRefreshListView) home.findViewById(R.id.listView_recommend_pager)).getRefreshableView();
        // A one-element array, because the lambda cannot assign to a local variable; if several
        // rows match, the last one wins.
        int[] row = {-1};
        assertTrue(AppStart.await(() -> {
            for (int i = 0; recommended.getAdapter() != null && i < recommended.getAdapter().getCount(); i++) {
                if (String.valueOf(recommended.getAdapter().getItem(i)).contains("Colors Course")) row[0] = i;
            }
            return row[0] >= 0;
        }, 100, 100));
        recommended.performItemClick(null, row[0], row[0]);
        // The course is type 3, item 301, tapped at 80% across and halfway down.
        assertEquals("https://download.reader-app.example/bookmp3/301/1/2.mp3", tapRegion(home, 3, "301", 0.8f, 0.5f));
    }

    @Test
    public void recommendationGridAfterTheLastPage() {
        ReaderActivity home = AppStart.home();
        home.showContentByItem(AppStart.listed("https://www.reader.example/reader/load/list", "t=3&subt=1&xid=0&c=0", "301"), 1);
        // what the book view does when a swipe runs past its only page
        home.showPannelGridView_right();
        android.widget.GridView grid = home.findViewById(R.id.gridView_4grid);
        assertTrue(AppStart.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 100, 100));
        // The first grid item must be the recommendation titled "A Day at School".
        assertEquals("A Day at School", ((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("title"));
    }

    @Test
    public void aCourseOpenedAfterAPictureBookIsTheOnlyOneShown() {
        ReaderActivity home = AppStart.home();
        home.showContentByItem(AppStart.listed("https://www.reader.example/reader/load/list", "t=2&subt=1&xid=0&c=0", "201"), 1);
        home.showContentByItem(AppStart.listed("https://www.reader.example/reader/load/list", "t=3&subt=1&xid=0&c=0", "301"), 1);
        AppStart.idle();
        // AppStart.shown counts the shown ContentImageView views under the decor view, so 1 means
        // the book's view no longer shows beside the course.
        assertEquals(1, AppStart.shown(home.getWindow().getDecorView(), ContentImageView.class));
    }
}
