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


/** Job 51: an AI reading written on the home list's words; a user who isn't signed in is sent to log in. */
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
}
