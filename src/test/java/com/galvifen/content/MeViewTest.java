package com.galvifen.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.pannel.PannelMeFeedBackView;
import com.galvifen.pannel.PannelMeOrderView;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 57: the Me screen's order and feedback tabs show the user's pages. */
@RunWith(RobolectricTestRunner.class)
public class MeViewTest {
    private static String tabUrl(ReaderActivity home, int tab, Class<? extends View> pannel) {
        home.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.viewpager);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pannel == pager.getChildAt(i).getClass()) page = pager.getChildAt(i);
        }
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void orderAndFeedbackTabsLoadTheUsersPages() {
        ReaderActivity home = AppStart.home();
        ReaderActivity.mUser.uid = "1001";
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_me).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://www.reader-site.example/news/reward/order/1001", tabUrl(home, R.id.textView5, PannelMeOrderView.class));
        assertEquals("https://www.reader-site.example/news/reward/feedback/1001", tabUrl(home, R.id.textView6, PannelMeFeedBackView.class));
    }
}
