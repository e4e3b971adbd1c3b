/*
 * Opens a listening item, picks the 90 option in the setup dialog and checks that the countdown
 * starts at 89 minutes and fifty-some seconds. It then calls the page bridge's play method
 * directly, takes the service intent it started, and creates and binds TingService with that
 * intent. Finally it checks that the database kept the first line passed to play as the last one
 * played.
 */
package com.galvifen.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.service.TingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Job 37: listening (type 18): the day's countdown, and TingService's lines marked and kept. */
@RunWith(RobolectricTestRunner.class)
public class ContentTingViewTest {
    @Test
    public void countsDownAndKeepsTheLineThatPlays() {
        ReaderActivity home = AppStart.home();
        ReaderActivity.mUser.uid = "1001";
        home.showContentByItem(AppStart.listed("https://www.reader-service.example/reader/load/shelfrecommend/3000", "stage=3", "1801"), 1);
        // Opening the item shows a setup dialog, and the latest dialog is taken to be that one.
        Dialog setup = ShadowDialog.getLatestDialog();
        setup.findViewById(R.id.radioButton_90).performClick();
        setup.findViewById(R.id.bt_ok).performClick();
        AppStart.idle();
        TextView counter = home.findViewById(R.id.ting_time_down_counter);
        // The prefix "89:5" allows any second from 89:50 to 89:59, so the exact number of elapsed
        // ticks does not matter.
        assertTrue(counter.getText().toString().startsWith("89:5"));

        // the page's play button binds the service with the chapter's lines; the system's part is
        // done here: the service is created and bound with that intent
        ContentTingView ting = AppStart.holder(counter, ContentTingView.class);
        // The page the WebView loaded is fetched to confirm it holds the chapter's text.
        assertTrue(AppStart.fetch(shadowOf((android.webkit.WebView) ting.findViewById(R.id.webView)).getLastLoadedUrl(), null).contains("Is this your book?"));
        ((ContentTingView.GalvifenJavaScriptInterface) shadowOf((android.webkit.WebView) ting.findViewById(R.id.webView)).getJavascriptInterface("I3UEUD"))
                .play(1, 2, 3, "5,6", 1, "showPlayBt");
        AppStart.idle();
        // The started service intent records the arguments passed to play, and its volume extra
        // must equal play's second argument, 2.
        Intent bound = shadowOf(home).getNextStartedService();
        assertEquals(2, bound.getIntExtra("volume", 0));
        // Robolectric creates the service and onBind receives the same intent, as the system would
        // deliver it.
        Robolectric.buildService(TingService.class, bound).create().get().onBind(bound);
        AppStart.idle();
        assertEquals(5, ReaderActivity.getDB().getLastTingParagraph(2, 3));
    }
}
