package com.galvifen.indexShelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.galvifen.content.ContentOralView;
import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshDynamicListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** Jobs 42 and 45: a word's card from the home list, with the oral-practice sentences that use it. */
@RunWith(RobolectricTestRunner.class)
public class PannelExplainTest {
    @Test
    public void wordCardListsOralSentencesThatOpen() {
        ReaderActivity home = AppStart.home();
        // the first-run level: the junior-school table, downloaded
        ListView levels = home.findViewById(R.id.setting_2_list);
        levels.performItemClick(levels.getChildAt(0), 0, 0);
        home.findViewById(R.id.bt_close_setting).performClick();
        assertTrue(AppStart.await(() -> "vocabulary_zhk".equals(com.galvifen.reader.VocabularySetup.with().cur_vocabulary), 200, 300));
        ListView words = ((PullToRefreshDynamicListView) home.findViewById(R.id.listView_words_1)).getRefreshableView();
        AppStart.await(() -> words.getAdapter().getCount() > 0 && words.getAdapter().getCount() < 100, 100, 100);
        int about = -1;
        for (int i = 0; i < words.getAdapter().getCount() && about < 0; i++) {
            android.widget.TextView w = words.getAdapter().getView(i, null, words).findViewById(R.id.textView);
            if ("about".equals(w.getText().toString())) about = i;
        }
        assertTrue(about >= 0);
        words.performItemClick(words.getAdapter().getView(about, null, words), about, about);
        ShadowLooper.idleMainLooper();
        ViewGroup sentences = home.findViewById(R.id.word_from_listview);
        assertTrue(AppStart.await(() -> sentences.getChildCount() > 0, 100, 100));
        AppStart.signIn(home, "wx-card"); // oral practice is for users who are signed in
        sentences.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        WebView oral = AppStart.holder(home.findViewById(R.id.bt_oral_review), ContentOralView.class).findViewById(R.id.webView);
        String page = shadowOf(oral).getLastLoadedUrl();
        assertTrue(page.startsWith(ReaderActivity.HOST_URL + "oral/exercise/1/"));
        assertTrue(AppStart.fetch(page, null).contains("This book is about animals."));
    }
}
