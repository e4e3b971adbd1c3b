/*
 * Tests how vocabulary tables are downloaded and filtered. A table is downloaded either by
 * choosing a level in the first-run setting list or by tapping a table's button in vocabulary
 * setup. The tests wait for VocabularySetup to switch to the new table and then count its rows.
 * The filters mark hard words through a difficulty check box and split words into groups. A held
 * count button must stop changing after its touch is cancelled.
 */
package com.galvifen.pannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.VocabularySetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6 and 48: a vocabulary table downloaded from the first-run level setup and from vocabulary setup, and its filters. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyDownloadTest {
    /**
     * Counts all rows, since the condition "1" is always true.
     */
    private static int rows(String table) {
        return rows(table, "1");
    }

    @Test
    public void firstRunLevelChoiceDownloadsItsTable() {
        ReaderActivity home = AppStart.home();
        ListView levels = home.findViewById(R.id.setting_2_list);
        // The third level in the list sets User.level to 7.
        levels.performItemClick(levels.getChildAt(2), 2, 2);
        assertEquals(7, User.level);
        home.findViewById(R.id.bt_close_setting).performClick();
        // Closing the setting starts the download; the table becomes current once it is in place.
        assertTrue(AppStart.await(() -> "vocabulary_cet4".equals(VocabularySetup.with().cur_vocabulary), 200, 300));
        // The table's revision is recorded as 1 under its config key.
        assertEquals(1, ReaderActivity.getDB().getConfigValueByKey("7ciku_rev"));
        assertTrue(rows("vocabulary_cet4") > 0);
    }

    @Test
    public void vocabularySetupDownloadsAndSelectsATable() {
        ReaderActivity home = AppStart.home();
        home.findViewById(R.id.bt_pannel_50_playsetting).performClick();
        Button cet6 = home.findViewById(R.id.button_setup_voc_cet6);
        // The button shows its download label while the table is not yet on the device.
        assertEquals("下载", cet6.getText().toString());
        cet6.performClick();
        assertTrue(AppStart.await(() -> "vocabulary_cet6".equals(VocabularySetup.with().cur_vocabulary), 200, 300));
        assertTrue(rows("vocabulary_cet6") > 0);
    }

    private static int rows(String table, String where) {
        // The table and the condition are joined directly into the SQL; parseInt throws if the
        // query returns null.
        return Integer.parseInt(AppStart.value("select count(*) from " + table + " where " + where));
    }

    @Test
    public void hardWordsAndGroupsComeFromTheServer() {
        ReaderActivity home = AppStart.home();
        ListView levels = home.findViewById(R.id.setting_2_list);
        levels.performItemClick(levels.getChildAt(2), 2, 2);
        home.findViewById(R.id.bt_close_setting).performClick();
        assertTrue(AppStart.await(() -> "vocabulary_cet4".equals(VocabularySetup.with().cur_vocabulary), 200, 300));
        home.findViewById(R.id.bt_pannel_50_playsetting).performClick();
        android.widget.CheckBox hard = home.findViewById(R.id.checkBox_diff_5);
        // Toggling, not setting, the box fires its change listener whatever its state was.
        hard.setChecked(!hard.isChecked());
        // Hard words get difficulty 30 from the server; "action" is a word that must not be
        // marked.
        assertTrue(AppStart.await(() -> rows("vocabulary_cet4", "difficulty=30 and title='concentrate'") == 1, 100, 100));
        assertEquals(0, rows("vocabulary_cet4", "difficulty=30 and title='action'"));
        home.findViewById(R.id.button_setup_group_1).performClick();
        // Grouping assigns each word its group number; both checks must hold at the same time.
        assertTrue(AppStart.await(() -> rows("vocabulary_cet4", "gp=1 and title='center'") == 1
                && rows("vocabulary_cet4", "gp=2 and title='vision'") == 1, 100, 100));
    }

    @Test
    public void aHeldCountStopsWhenTheTouchIsCancelled() throws InterruptedException {
        ReaderActivity home = AppStart.home();
        home.findViewById(R.id.bt_pannel_50_playsetting).performClick();
        View minus = home.findViewById(R.id.bt_a_1);
        TextView count = home.findViewById(R.id.play_word_count);
        // The count must start above 20, so a few decrements cannot reach a lower limit and hide a
        // count that keeps running.
        int before = Integer.parseInt(count.getText().toString());
        assertTrue(before > 20);
        // a parent takes the gesture: the button gets a cancel, not a release
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A cancel ends the hold without the button's click.
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // The count is read once after a wait and again 500 ms later; a repeat that is still
        // running would change it in between.
        Thread.sleep(300);
        AppStart.idle();
        String shown = count.getText().toString();
        Thread.sleep(500);
        AppStart.idle();
        assertEquals(shown, count.getText().toString());
        // At most four steps may have happened before the cancel took effect.
        assertTrue(Integer.parseInt(shown) > before - 5);
    }
}
