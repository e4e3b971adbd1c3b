package com.galvifen.content;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** Jobs 51 and 53: an AI reading written on the home list's words; AI writing tasks and a sentence checked. */
@RunWith(RobolectricTestRunner.class)
public class ContentAIViewTest {
    @Test
    public void readingIsWrittenOnTheListWords() {
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-ai");
        home.showContentByItem(AppStart.listed("https://www.reader-service.example/reader/load/shelfrecommend/6000", "stage=0", "1"), 1);
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.button_reading_gen).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick(); // "continue"
        ListView readings = home.findViewById(R.id.listView_reading);
        assertTrue(AppStart.await(() -> {
            android.database.Cursor c = ReaderActivity.getDB().query("select title from ai_reading", null);
            boolean made = c.moveToFirst() && c.getString(0).startsWith("A Story of");
            c.close();
            return made && readings.getAdapter().getCount() > 0;
        }, 100, 150));
    }

    @Test
    public void writingTasksAndACheckedSentence() {
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-writer");
        home.showContentByItem(AppStart.listed("https://www.reader-service.example/reader/load/shelfrecommend/6000", "stage=0", "2"), 1);
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.button_writing_gen).performClick();
        ListView tasks = home.findViewById(R.id.listView_writing);
        assertTrue(AppStart.await(() -> tasks.getAdapter().getCount() > tasks.getHeaderViewsCount() + tasks.getFooterViewsCount(), 100, 150));
        ShadowLooper.idleMainLooper();
        tasks.getAdapter().getView(tasks.getHeaderViewsCount(), null, tasks).findViewById(R.id.tv_title).performClick();
        ShadowLooper.idleMainLooper();
        android.view.View detail = AppStart.holder(home.findViewById(R.id.editText_me), com.galvifen.pannel.PannelAiWritingDetail.class);
        android.widget.TextView prompt = detail.findViewById(R.id.tv_title);
        // the prompt's English, with a word left out
        android.database.Cursor c = ReaderActivity.getDB().query("select en_answer from ai_writing where title=?", new String[]{prompt.getText().toString()});
        assertTrue(c.moveToFirst());
        String model = c.getString(0);
        c.close();
        String[] words = model.split(" ");
        ((android.widget.EditText) detail.findViewById(R.id.editText_me)).setText(model.replace(words[words.length - 1], ""));
        detail.findViewById(R.id.button_check).performClick();
        android.widget.TextView check = detail.findViewById(R.id.tv_check);
        assertTrue(AppStart.await(() -> check.getText().toString().contains("缺少"), 100, 150));
    }
}
