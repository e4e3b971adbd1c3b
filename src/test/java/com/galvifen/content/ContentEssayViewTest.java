package com.galvifen.content;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 35 and 67: the word essay is written from the home list's words, which the page then highlights; it is shared to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ContentEssayViewTest {
    /** The user of that openid opens the word essay from the shelf's list; its page. */
    private static WebView open(ReaderActivity home, String openid) {
        AppStart.signIn(home, openid);
        home.showContentByItem(AppStart.listed("https://www.reader-service.example/reader/load/shelfrecommend/5000", "stage=0", "2001"), 1);
        return AppStart.holder(home.findViewById(R.id.bt_fresh), ContentEssayView.class).findViewById(R.id.webView);
    }

    @Test
    public void essayUsesAndHighlightsTheListWords() {
        WebView web = open(AppStart.home(), "wx-lilei");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith("https://www.wordreader.example/essay/"));
        String page = AppStart.fetch(url, null);
        String first = url.substring(url.lastIndexOf('/') + 1).split("%20| ")[0].replace("+", "");
        assertTrue(page.contains(first));
        // the page hands the app its text, as its script does once loaded
        ((ContentEssayView.GalvifenJavaScriptInterface) shadowOf(web).getJavascriptInterface("I3UEUD")).getSource(page);
        assertTrue(AppStart.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:highlightWord("), 100, 100));
    }

    @Test
    public void essayIsSharedToWeChat() {
        ReaderActivity home = AppStart.home();
        WebView web = open(home, "wx-sharer");
        // the page's share button
        ((ContentEssayView.GalvifenJavaScriptInterface) shadowOf(web).getJavascriptInterface("I3UEUD")).shareToWx();
        AppStart.idle();
        android.content.Intent share = shadowOf(home).getNextStartedActivity();
        assertTrue(share.getComponent().getClassName().endsWith("WXEntryActivity") && share.hasExtra("share"));
        // the request is built and handed to the WeChat SDK, with no WeChat app behind it
        org.robolectric.Robolectric.buildActivity(com.galvifen.en.wxapi.WXEntryActivity.class, share).setup();
    }
}
