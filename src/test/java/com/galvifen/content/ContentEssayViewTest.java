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

/** Job 35: the word essay is written from the home list's words, which the page then highlights. */
@RunWith(RobolectricTestRunner.class)
public class ContentEssayViewTest {
    @Test
    public void essayUsesAndHighlightsTheListWords() {
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-lilei");
        home.showContentByItem(AppStart.listed("https://www.reader-service.example/reader/load/shelfrecommend/5000", "stage=0", "2001"), 1);
        WebView web = AppStart.holder(home.findViewById(R.id.bt_fresh), ContentEssayView.class).findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith("https://www.wordreader.example/essay/"));
        String page = AppStart.fetch(url, null);
        String first = url.substring(url.lastIndexOf('/') + 1).split("%20| ")[0].replace("+", "");
        assertTrue(page.contains(first));
        // the page hands the app its text, as its script does once loaded
        ((ContentEssayView.GalvifenJavaScriptInterface) shadowOf(web).getJavascriptInterface("I3UEUD")).getSource(page);
        assertTrue(AppStart.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:highlightWord("), 100, 100));
    }
}
