/*
 * Tests the home shelf after the first-run level is chosen. The shelf's contents are read from the
 * local database through loadLocalShelfData, and a book is found in the grid by its adapter
 * position. Each test then acts on a book and waits until the database shows the result: a seeded
 * set of titles, an archived book restored, a long-press followed by archiving, and a tap that
 * opens one book followed by deleting another.
 */
package com.galvifen.indexShelf;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** Jobs 11 and 12: the shelf is seeded from the server's recommendations for the chosen level; a tapped book opens, a deleted one leaves, a book held down is selected; a book archived from it comes back from the archive. */
@RunWith(RobolectricTestRunner.class)
public class PannelShelfTest {
    @Test
    public void shelfIsSeededForTheLevel() {
        ReaderActivity home = AppStart.home();
        AppStart.firstLevel(home);
        GridView shelf = home.findViewById(R.id.gridView_shelf);
        // Seeding is asynchronous, so the test waits for one known title before checking a second
        // title and the grid's size.
        assertTrue(AppStart.await(() -> titles().contains("The Little Cat"), 200, 100));
        assertTrue(titles().contains("Word Essay"));
        assertTrue(shelf.getCount() >= 5);
    }

    /**
     * Titles are joined with '|', so contains() is a substring check; a title that holds another
     * title inside it would also match.
     */
    private static String titles() {
        StringBuilder sb = new StringBuilder();
        for (HashMap<String, Object> m : ReaderActivity.getDB().loadLocalShelfData()) sb.append(m.get("title")).append('|');
        return sb.toString();
    }

    @Test
    public void anArchivedBookComesBackFromTheArchive() {
        ReaderActivity home = AppStart.home();
        AppStart.firstLevel(home);
        assertTrue(AppStart.await(() -> titles().contains("The Little Cat"), 200, 100));
        GridView shelf = home.findViewById(R.id.gridView_shelf);
        // long-pressed, then archived
        shelf.getAdapter().getView(position(shelf, "The Little Cat"), null, shelf).findViewById(R.id.imageView).performLongClick();
        // The save button archives the selected books, removing them from the local shelf data.
        home.findViewById(R.id.save).performClick();
        assertTrue(AppStart.await(() -> !titles().contains("The Little Cat"), 100, 50));
        // Opens the function menu, then its archive entry, which fills gridView_saved.
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_save).performClick();
        AppStart.idle();
        GridView saved = home.findViewById(R.id.gridView_saved);
        // The archived book is expected as the first archive item.
        assertTrue(String.valueOf(saved.getAdapter().getItem(0)).contains("The Little Cat"));
        // tapped in the archive: back on the shelf
        saved.getAdapter().getView(0, null, saved).findViewById(R.id.imageView).performClick();
        assertTrue(AppStart.await(() -> titles().contains("The Little Cat"), 100, 50));
    }

    @Test
    public void aBookHeldDownStaysSelectedWhenLetGo() {
        ReaderActivity home = AppStart.home();
        AppStart.firstLevel(home);
        assertTrue(AppStart.await(() -> titles().contains("The Little Cat"), 200, 100));
        GridView shelf = home.findViewById(R.id.gridView_shelf);
        // getChildAt takes an offset from the first visible row, so the adapter position is
        // shifted by getFirstVisiblePosition; a missing title (-1) would give a wrong index.
        android.view.View cover = shelf.getChildAt(position(shelf, "The Little Cat") - shelf.getFirstVisiblePosition()).findViewById(R.id.imageView);
        // held past the long-press time, then let go: select mode opens with the book selected
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up share the same downTime; the idle in between lets the long-press callback
        // run before the release.
        cover.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppStart.idle();
        cover.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        AppStart.idle();
        // Archiving succeeds only if the book was left selected after the release.
        home.findViewById(R.id.save).performClick();
        assertTrue(AppStart.await(() -> !titles().contains("The Little Cat"), 100, 50));
    }

    /**
     * Returns the first adapter position whose item's string form contains the title, or -1 when
     * none does.
     */
    private static int position(GridView shelf, String title) {
        for (int i = 0; i < shelf.getAdapter().getCount(); i++) {
            if (String.valueOf(shelf.getAdapter().getItem(i)).contains(title)) return i;
        }
        return -1;
    }

    @Test
    public void aTappedBookOpensAndADeletedOneLeavesTheShelf() {
        ReaderActivity home = AppStart.home();
        AppStart.firstLevel(home);
        assertTrue(AppStart.await(() -> titles().contains("The Little Cat") && titles().contains("The Happy Friend"), 200, 100));
        GridView shelf = home.findViewById(R.id.gridView_shelf);
        shelf.getAdapter().getView(position(shelf, "The Little Cat"), null, shelf).findViewById(R.id.imageView).performClick();
        // Opening a book makes it the current page data; 201 is this book's x_id.
        assertTrue(AppStart.await(() -> home.get_cur_page_data() != null && "201".equals(String.valueOf(home.get_cur_page_data().get("x_id"))), 100, 100));
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // Back leaves the open book so the shelf can be used again.
        home.onKeyDown(back.getKeyCode(), back);
        // long-pressed, then deleted
        shelf.getAdapter().getView(position(shelf, "The Happy Friend"), null, shelf).findViewById(R.id.imageView).performLongClick();
        home.findViewById(R.id.delete).performClick();
        assertTrue(AppStart.await(() -> !titles().contains("The Happy Friend"), 100, 50));
        // The deleted book is gone from both the grid's adapter and the database, while the book
        // that was only opened stays.
        assertTrue(position(shelf, "The Happy Friend") < 0 && titles().contains("The Little Cat"));
    }
}
