/*
 * Tests for the in-app web reader ContentWebView: opening help, opening an article and collecting
 * a selected word, opening the product page from the buy prompt, and limiting video playback from
 * the bridge to the app's own pages. The helper web reaches the reader's WebView from the address
 * bar. pageLoaded fires onPageFinished by hand because Robolectric's WebView loads nothing itself.
 * The bridge is the JavaScript interface the reader registers, and the tests call its methods as
 * the page's script would.
 */
package com.galvifen.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Jobs 14, 32, 33: the web reader with the help pages, an article, and the product page. */
@RunWith(RobolectricTestRunner.class)
public class ContentWebViewTest {
    /**
     * The WebView is found inside the ContentWebView that holds the address bar editText_u, so
     * this works however the reader was opened.
     */
    private static WebView web(ReaderActivity home) {
        return AppStart.holder(home.findViewById(R.id.editText_u), ContentWebView.class).findViewById(R.id.webView);
    }

    /** The WebView's part: the page has loaded. */
    private static void pageLoaded(WebView web) {
        // The URL passed to onPageFinished is the one the view last asked to load, so the reader
        // reacts to its own page.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppStart.idle();
    }

    @Test
    public void helpOpensTheHelpPages() {
        ReaderActivity home = AppStart.home();
        // Help is reached through the function menu, which has to be opened first.
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_help).performClick();
        String url = shadowOf(web(home)).getLastLoadedUrl();
        assertEquals("https://reader.example/news/reader/help/list", url);
        // The page is also fetched from the server to check that it is the help list.
        assertTrue(AppStart.fetch(url, null).contains("用户协议"));
    }

    @Test
    public void articleWordsGoToTheWordListAndTheAddressBarLoads() {
        ReaderActivity home = AppStart.home();
        // Type 6 with id 601, and the reader is expected to load the detail page for that same id.
        HashMap<String, Object> item = AppStart.listed("https://www.reader.example/reader/load/list", "t=6&subt=0&xid=0&c=0", "601");
        home.showContentByItem(item, 1);
        WebView web = web(home);
        assertEquals("https://www.app.example/news/detail/601", shadowOf(web).getLastLoadedUrl());
        // The load finishes before the bridge is called, as it would in a real page.
        pageLoaded(web);
        // the page's script hands the app its text and the word the reader selects
        ContentWebView view = AppStart.holder(web, ContentWebView.class);
        Object bridge = shadowOf(web).getJavascriptInterface("I3UEUD");
        ((ContentWebView.GalvifenJavaScriptInterface) bridge).getSource(AppStart.fetch("https://www.app.example/news/detail/601", null));
        ((ContentWebView.GalvifenJavaScriptInterface) bridge).getText("absorb");
        android.widget.ListView words = view.findViewById(R.id.listView_words_web);
        // Words reach the list asynchronously, so the test waits until the adapter has any item
        // and then checks the first one.
        assertTrue(AppStart.await(() -> words.getAdapter().getCount() > 0, 100, 100));
        assertEquals("absorb", ((HashMap<?, ?>) words.getAdapter().getItem(0)).get("title"));

        ((EditText) home.findViewById(R.id.editText_u)).setText("https://www.app.example/news/detail/602");
        // The go button loads whatever address is in editText_u.
        home.findViewById(R.id.bt_go).performClick();
        assertEquals("https://www.app.example/news/detail/602", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void productPageOpensFromTheBuyPrompt() {
        ReaderActivity home = AppStart.home();
        // alertBuy shows the buy dialog, and button2 in it opens the product page in the web
        // reader.
        home.alertBuy();
        Dialog buy = ShadowDialog.getLatestDialog();
        buy.findViewById(R.id.button2).performClick();
        String url = shadowOf(web(home)).getLastLoadedUrl();
        // The product page URL is HOST_URL plus "client/detail/93".
        assertEquals(ReaderActivity.HOST_URL + "client/detail/93", url);
        assertTrue(AppStart.fetch(url, null).contains("VIP"));
    }

    @Test
    public void onlyTheAppsOwnPagesOpenAVideoThroughTheBridge() {
        ReaderActivity home = AppStart.home();
        home.showContentByItem(AppStart.listed("https://www.reader.example/reader/load/list", "t=6&subt=0&xid=0&c=0", "601"), 1);
        WebView web = web(home);
        ContentWebView.GalvifenJavaScriptInterface bridge = (ContentWebView.GalvifenJavaScriptInterface) shadowOf(web).getJavascriptInterface("I3UEUD");
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The loop just above empties the started-activity queue, so the next read returns only
        // what playVideo starts. The URL is on the app's own site, and it must become the started
        // intent's data.
        bridge.playVideo("https://www.app.example/v/601.mp4");
        AppStart.idle();
        assertEquals("https://www.app.example/v/601.mp4", shadowOf(home).getNextStartedActivity().getDataString());
        ((EditText) home.findViewById(R.id.editText_u)).setText("https://www.site.example/page");
        // After this, the reader shows a page from another site, but the bridge object stays the
        // same.
        home.findViewById(R.id.bt_go).performClick();
        bridge.playVideo("https://www.site.example/v.mp4");
        AppStart.idle();
        // A video request from that other page must start no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
