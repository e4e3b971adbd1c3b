/*
 * Opens an oral-practice item of type 16 built by hand and checks that its exercise page loads at
 * HOST_URL plus the item's url. Pressing the review button should then show the sentence player
 * and hide the oral view. The test binds SentenceReaderService itself, presses play, and waits
 * until an English sentence and the progress text are shown.
 */
package com.galvifen.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.pannel.PannelPlaySentenceView;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 36: oral practice (type 16) opens its exercise page, and its review player plays the level's sentences. */
@RunWith(RobolectricTestRunner.class)
public class ContentOralViewTest {
    @Test
    public void opensTheExercisePageAndTheReviewPlayer() {
        ReaderActivity home = AppStart.home();
        AppStart.firstLevel(home);
        // The user id is set before the item opens, so anything the view builds from it sees
        // "1001".
        ReaderActivity.mUser.uid = "1001";
        DataItem item = new DataItem();
        item.type = 16;
        item.x_id = 3;
        item.url = "oral/exercise/3/1/0/0";
        // getMap turns the hand-built item into the map form that showContentByItem takes.
        home.showContentByItem(item.getMap(), 1);
        AppStart.idle();
        View oral = home.findViewById(R.id.bt_oral_review);
        // The WebView is looked up inside the ContentOralView that AppStart.holder finds from the
        // review button.
        WebView web = AppStart.holder(oral, ContentOralView.class).findViewById(R.id.webView);
        // The loaded URL is HOST_URL followed by item.url unchanged.
        assertEquals(ReaderActivity.HOST_URL + "oral/exercise/3/1/0/0", shadowOf(web).getLastLoadedUrl());
        oral.performClick();
        View player = home.findViewById(R.id.bt_play);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.VISIBLE, AppStart.holder(player, PannelPlaySentenceView.class).getVisibility());
        assertEquals(View.GONE, AppStart.holder(oral, ContentOralView.class).getVisibility());
        // play: the level's sentences load, and SentenceReaderService (the system binds it) shows each one as it plays
        AppStart.serviceReady(com.galvifen.service.SentenceReaderService.class).onBind(new android.content.Intent());
        // The service has to be bound before play is pressed.
        player.performClick();
        android.widget.TextView en = home.findViewById(R.id.tv_en);
        android.widget.TextView progress = home.findViewById(R.id.tv_progress_play);
        // The wait ends once the English line is non-empty and the progress text contains its
        // play-count label.
        assertTrue(AppStart.await(() -> en.getText().length() > 0 && progress.getText().toString().contains("播放数"), 200, 150));
    }
}
