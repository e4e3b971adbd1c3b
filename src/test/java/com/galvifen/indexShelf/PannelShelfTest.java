package com.galvifen.indexShelf;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/** Job 11: the shelf is seeded from the server's recommendations for the chosen level. */
@RunWith(RobolectricTestRunner.class)
public class PannelShelfTest {
    @Test
    public void shelfIsSeededForTheLevel() {
        ReaderActivity home = AppStart.home();
        ListView levels = home.findViewById(R.id.setting_2_list);
        levels.performItemClick(levels.getChildAt(0), 0, 0);
        home.findViewById(R.id.bt_close_setting).performClick();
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
}
