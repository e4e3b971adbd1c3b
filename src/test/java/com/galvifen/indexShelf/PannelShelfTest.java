package com.galvifen.indexShelf;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;

/** Jobs 11 and 12: the shelf is seeded from the server's recommendations for the chosen level; a book archived from it comes back from the archive. */
@RunWith(RobolectricTestRunner.class)
public class PannelShelfTest {
    @Test
    public void shelfIsSeededForTheLevel() {
        ReaderActivity home = AppStart.home();
        AppStart.firstLevel(home);
        GridView shelf = home.findViewById(R.id.gridView_shelf);
        assertTrue(AppStart.await(() -> titles().contains("The Little Cat"), 200, 100));
        assertTrue(titles().contains("Word Essay"));
        assertTrue(shelf.getCount() >= 5);
    }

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
        int cat = -1;
        for (int i = 0; i < shelf.getAdapter().getCount() && cat < 0; i++) {
            if (String.valueOf(shelf.getAdapter().getItem(i)).contains("The Little Cat")) cat = i;
        }
        // long-pressed, then archived
        shelf.getAdapter().getView(cat, null, shelf).findViewById(R.id.imageView).performLongClick();
        home.findViewById(R.id.save).performClick();
        assertTrue(AppStart.await(() -> !titles().contains("The Little Cat"), 100, 50));
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_save).performClick();
        ShadowLooper.idleMainLooper();
        GridView saved = home.findViewById(R.id.gridView_saved);
        assertTrue(String.valueOf(saved.getAdapter().getItem(0)).contains("The Little Cat"));
        // tapped in the archive: back on the shelf
        saved.getAdapter().getView(0, null, saved).findViewById(R.id.imageView).performClick();
        assertTrue(AppStart.await(() -> titles().contains("The Little Cat"), 100, 50));
    }
}
