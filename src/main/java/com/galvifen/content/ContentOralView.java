/*
 * Shows the oral-practice screen: a web page for one sentence of the user's level, a dialog
 * listing sentences, and a button that swaps this view for the sentence review panel. Pages are
 * opened with webView.loadUrl. When a page finishes and its URL contains /oral/exercise/, the page
 * client takes the sentence id from the URL into curEid, logs the page and shows the sentence
 * number. curEid feeds the remembered button, while the script bridge lets the page ask for the
 * next sentence and report practised words. The activity's onResume, onPause and onDestroy must be
 * forwarded here so the web view and the review player follow its lifecycle.
 */
package com.galvifen.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.pannel.PannelPlaySentenceView;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.ScrollX5WebView;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.galvifen.reader.VocabularySetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Oral practice (type 16): the server's exercise page of one sentence (oral/exercise/<eid>/<level>/0/0),
 * the ordered sentence list of the level, and the sentence review player (PannelPlaySentenceView).
 */
public class ContentOralView extends FrameLayout {
    public interface UpdateWordsTimeCallback {
        void Updated();
    }

    private int type = 16;
    /**
     * The exercise page last requested or last finished loading; the refresh button reloads it.
     */
    public String url = "";
    /**
     * Id of the sentence on screen, parsed from the finished page's URL. It is 0 until then, or
     * after a failed parse, and 0 makes the remembered button do nothing.
     */
    private int curEid = 0;
    public ReaderActivity readerActivity;
    private ScrollX5WebView webView;
    private ProgressBar progressBar;
    private View webViewError;
    private TextView tvProgress;
    private View dialogView;
    private ListView sentenceListView;
    /**
     * eids and labels are parallel lists filled by showSentences: row i of the dialog shows
     * labels.get(i) and opens eids.get(i). The ArrayAdapter holds the labels list itself, so
     * refills must change this same list and then call notifyDataSetChanged.
     */
    private final List<String> eids = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private ArrayAdapter<String> sentenceAdapter;
    /**
     * Created on the first press of the review button and then kept; until then onPause, onDestroy
     * and sentencePlayed skip it.
     */
    private PannelPlaySentenceView pannelPlaySentenceView;
    /**
     * JavascriptInterface methods run on a WebView background thread, so their view and page work
     * is posted through this main-thread handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ContentOralView(ReaderActivity context) {
        super(context);
        readerActivity = context;
        inflate(context, R.layout.content_web_view_oral, this);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        webViewError = findViewById(R.id.webView_error);
        tvProgress = findViewById(R.id.tv_progress);
        dialogView = findViewById(R.id.view_oral_dialog);
        // The sentence dialog's content goes into the dialog frame, so its list and buttons can be
        // found from this view below.
        inflate(context, R.layout.alert_oral_dialog_1, (FrameLayout) dialogView);
        sentenceListView = findViewById(R.id.listView_words_oral);
        sentenceAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels);
        sentenceListView.setAdapter(sentenceAdapter);
        sentenceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogView.setVisibility(GONE);
                // The stored eid text must be numeric, or parseInt throws.
                toOralPageByEid(Integer.parseInt(eids.get(position)));
            }
        });
        // A long press puts the sentence first in the level's order.
        sentenceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ReaderActivity.getDB().sentenceUp(eids.get(position));
                Util.toastMessage(readerActivity, "已移到最前");
                dialogView.setVisibility(GONE);
                return true;
            }
        });
        findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.setVisibility(GONE);
            }
        });
        ((Button) findViewById(R.id.refreshBt)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the URL last recorded in url, not the web view's current history entry.
                webView.loadUrl(url);
            }
        });
        findViewById(R.id.bt_oral_sentence_list).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DB returns one comma-separated string of entries, which showSentences
                // parses.
                showSentences(ReaderActivity.getDB().getOrderedSentence(String.valueOf(User.level)));
            }
        });
        findViewById(R.id.bt_oral_sentence_remenbered_list).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSentences(ReaderActivity.getDB().getOralRemenberedSentences());
            }
        });
        // A remembered sentence goes to the end of the order, and the next one opens.
        findViewById(R.id.bt_oral_sentence_remenbered).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until an exercise page has finished loading with a numeric id.
                if (curEid <= 0) return;
                // Read before sentenceDown changes the order, so the sentence that followed the
                // current one opens next.
                String next = ReaderActivity.getDB().getNextSentenceEid(String.valueOf(curEid));
                ReaderActivity.getDB().sentenceDown(String.valueOf(curEid));
                toNextSentence(next);
            }
        });
        findViewById(R.id.bt_oral_review).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pannelPlaySentenceView == null) {
                    pannelPlaySentenceView = new PannelPlaySentenceView(readerActivity, ContentOralView.this);
                }
                // The panel takes this view's place: it is shown first, then this view hides
                // itself.
                readerActivity.showPannel(pannelPlaySentenceView);
                pannelPlaySentenceView.setVisibility(VISIBLE);
                setVisibility(GONE);
            }
        });

        // The bridge object is exposed to the page under the name set in setUp.
        setUp(webView, new GalvifenJavaScriptInterface());
        webView.setWebViewClient(new PageClient(progressBar, webViewError) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only exercise pages update the state; other pages reached by links leave url and
                // curEid unchanged.
                if (url != null && url.contains("/oral/exercise/")) {
                    ContentOralView.this.url = url;
                    ReaderActivity.getDB().saveOralPageLog(url);
                    // 15 is the length of "/oral/exercise/", so parts[0] is the eid. For example,
                    // …/oral/exercise/123/4/0/0 gives the parts ["123","4","0","0"] and curEid
                    // 123.
                    String[] parts = url.substring(url.indexOf("/oral/exercise/") + 15).split("/");
                    try {
                        curEid = Integer.parseInt(parts[0]);
                        tvProgress.setText("第" + ReaderActivity.getDB().getNumberByEid(curEid) + "句");
                    } catch (NumberFormatException e) {
                        curEid = 0;
                    }
                }
            }
        });
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Opens the item's page; an item without one opens the last page practised, or else the
     * level's first sentence.
     */
    public void setContent(HashMap<String, Object> map) {
        // String.valueOf turns a missing or null entry into the text "null", so the check below
        // tests for that as well as for empty.
        String u = String.valueOf(map.get("url"));
        if (TextUtils.isEmpty(u) || "null".equals(u)) {
            // The stored page may also be empty, which falls through to the level's first ordered
            // sentence.
            u = ReaderActivity.getDB().getLastOralPage();
        }
        if (TextUtils.isEmpty(u)) {
            String ordered = ReaderActivity.getDB().getOrderedSentence(String.valueOf(User.level));
            if (TextUtils.isEmpty(ordered)) {
                Util.toastMessage(readerActivity, "没有口语句子！");
                return;
            }
            // Uses the eid before the first colon of the ordered list. For example, "42:3,17:0"
            // gives oral/exercise/42/<level>/0/0.
            u = "oral/exercise/" + ordered.substring(0, ordered.indexOf(":")) + "/" + User.level + "/0/0";
        }
        // Relative paths get the host prefix; absolute URLs are used as given.
        if (!u.startsWith("http")) {
            u = ReaderActivity.HOST_URL + u;
        }
        url = u;
        webView.loadUrl(url);
    }

    public void toOralPageByEid(int eid) {
        // Uses the current User.level, whatever level the page on screen was opened with.
        url = ReaderActivity.HOST_URL + "oral/exercise/" + eid + "/" + User.level + "/0/0";
        webView.loadUrl(url);
    }

    private void toNextSentence(String next) {
        // "0" and "-1" both mean there is no next sentence; any other value must parse as an int.
        if ("0".equals(next) || "-1".equals(next)) {
            Util.toastMessage(readerActivity, "已经是最后一句了！");
        } else {
            toOralPageByEid(Integer.parseInt(next));
        }
    }

    /** Lists "eid:score," or "eid," entries; a score below 0 marks a remembered sentence. */
    private void showSentences(String entries) {
        eids.clear();
        labels.clear();
        // Example: "12:5,7:-1," gives "1. 12" and "2. 7 (已掌握)", and the empty piece after the last
        // comma is skipped. Numbers come from the list size, so they count only the entries kept.
        for (String e : entries.split(",")) {
            if (TextUtils.isEmpty(e)) continue;
            String[] p = e.split(":");
            eids.add(p[0]);
            labels.add((eids.size()) + ". " + p[0] + (p.length > 1 && p[1].startsWith("-") ? " (已掌握)" : ""));
        }
        // Needed for the ListView to redraw after its adapter's list is cleared and refilled in
        // place.
        sentenceAdapter.notifyDataSetChanged();
        dialogView.setVisibility(VISIBLE);
    }

    /** The page's script bridge and settings. */
    static void setUp(ScrollX5WebView webView, Object bridge) {
        webView.addJavascriptInterface(bridge, "I3UEUD");
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to call the bridge.
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport with overview mode lets the page's viewport meta tag set its width, and
        // zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
    }

    /** Links open in the page; its progress bar and error view follow its loading. */
    static class PageClient extends WebViewClient {
        private final ProgressBar progressBar;
        private final View webViewError;

        PageClient(ProgressBar progressBar, View webViewError) {
            this.progressBar = progressBar;
            this.webViewError = webViewError;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView instead of going to another app. Returning
            // true tells the WebView the load was handled.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(VISIBLE);
            // Each new load hides an earlier error view, so a successful refresh clears it.
            webViewError.setVisibility(GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the bar is hidden here; the error view is left to onReceivedError.
            progressBar.setVisibility(GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(GONE);
            webViewError.setVisibility(VISIBLE);
        }
    }

    public void setCookies(Context context, String url, String lang, String uid, String hash, String level) {
        // context is not used. The cookies go to the process-wide CookieManager, which
        // ContentTingView also fills through cookies.
        cookies(url, lang, uid, hash, level);
    }

    /** The user's cookies for the app's pages. */
    static void cookies(String url, String lang, String uid, String hash, String level) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Each value is set as its own cookie scoped to the app's domain, so pages under that
        // domain receive lang, uid, hash, level and gp.
        cookieManager.setCookie(url, "lang=" + lang + ";domain=" + ReaderActivity.HOST_URL_DOMAIN);
        cookieManager.setCookie(url, "uid=" + uid + ";domain=" + ReaderActivity.HOST_URL_DOMAIN);
        cookieManager.setCookie(url, "hash=" + hash + ";domain=" + ReaderActivity.HOST_URL_DOMAIN);
        cookieManager.setCookie(url, "level=" + level + ";domain=" + ReaderActivity.HOST_URL_DOMAIN);
        cookieManager.setCookie(url, "gp=" + VocabularySetup.with().gp + ";domain=" + ReaderActivity.HOST_URL_DOMAIN);
    }

    public void reload() {
        webView.reload();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
        // Pausing also stops the review player, if it was ever created.
        if (pannelPlaySentenceView != null) {
            pannelPlaySentenceView.stop();
        }
    }

    /** SentenceReaderService's broadcasts t=61..69 (68 carries the word w), for the review player. */
    public void sentencePlayed(int t, String w) {
        // Broadcasts that come before the review panel exists are dropped. Codes outside the list,
        // such as 63 and 65, are ignored.
        if (pannelPlaySentenceView == null) return;
        if (t == 61) pannelPlaySentenceView.playCompleted();
        else if (t == 62) pannelPlaySentenceView.showCurPlay();
        else if (t == 64) pannelPlaySentenceView.playExample();
        else if (t == 66) pannelPlaySentenceView.showAd();
        else if (t == 67) pannelPlaySentenceView.playOneSentenceCompleted();
        else if (t == 68) pannelPlaySentenceView.playWord(w);
        else if (t == 69) pannelPlaySentenceView.startNewItem();
    }

    public void onDestroy() {
        webView.destroy();
        if (pannelPlaySentenceView != null) {
            pannelPlaySentenceView.onDestroy();
        }
    }

    final class GalvifenJavaScriptInterface {
        /** The page's "next" button. */
        @JavascriptInterface
        public void nextSentence(final String eid) {
            // The bridge call arrives off the main thread, so the DB lookup and the page load are
            // posted to it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    toNextSentence(ReaderActivity.getDB().getNextSentenceEid(eid));
                }
            });
        }

        /** Words read aloud on the page ("a,b,c"): they count as seen now, and the home list follows. */
        @JavascriptInterface
        public void wordsPractised(String titles) {
            // Copied into an ArrayList so the list passed on is resizable, unlike the fixed-size
            // Arrays.asList view.
            List<String> list = new ArrayList<>(Arrays.asList(titles.split(",")));
            // These DB calls run on the bridge's thread, not the main one.
            ReaderActivity.getDB().addWordShowCount(list, 1);
            ReaderActivity.getDB().updateFenjiWordsTime(list, new UpdateWordsTimeCallback() {
                @Override
                public void Updated() {
                    // The callback may come on any thread, so the home list reload is posted to
                    // the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            readerActivity.reLoadWordsList();
                        }
                    });
                }
            });
        }
    }
}
