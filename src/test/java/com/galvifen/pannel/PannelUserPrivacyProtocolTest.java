/*
 * Tests the privacy agreement panel on its own, built on a plain Activity. A callback records
 * which of ok or cancel fires. The test taps a link, checks the page loaded into the panel's web
 * view and that the permission section stays hidden, taps another link and checks that the section
 * shows, and finally taps OK.
 */
package com.galvifen.pannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.galvifen.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1: the first-run privacy agreement shows its pages and reports the user's choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PannelUserPrivacyProtocolTest {

    @Test
    public void linksShowPagesAndOkReportsAgreement() {
        // A bare Activity is enough to host the panel, so the app's start-up flow is not run.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PannelUserPrivacyProtocol pannel = new PannelUserPrivacyProtocol(activity);
        // A one-element array lets the anonymous callback record the choice: 0 means none, 1 means
        // ok, 2 means cancel.
        final int[] choice = {0};
        pannel.setUserPrivacyProtocol(new PannelUserPrivacyProtocol.UserPrivacyProtocol() {
            public void ok() { choice[0] = 1; }
            public void cancel() { choice[0] = 2; }
        });
        WebView web = pannel.findViewById(R.id.webView);
        pannel.findViewById(R.id.protest_tv_2).performClick();
        assertEquals("https://www.site.example/news/reader/help/m/detail/70/0", shadowOf(web).getLastLoadedUrl());
        // This link loads a page and leaves the permission section hidden.
        assertEquals(View.GONE, pannel.findViewById(R.id.protest_permission).getVisibility());
        pannel.findViewById(R.id.protest_tv_3).performClick();
        // This link shows the permission section instead.
        assertEquals(View.VISIBLE, pannel.findViewById(R.id.protest_permission).getVisibility());
        pannel.findViewById(R.id.protest_bt_ok).performClick();
        assertTrue(choice[0] == 1);
    }
}
