/*
 * Runs the launcher activity as the system would, through AppStart.splash, and follows each of the
 * three start paths. On a first start the privacy panel sits in splash_container, and the test
 * either agrees, then builds the activity the splash asked for with AppStart.next, or declines. A
 * later start is faked by writing the flag the splash reads before it is built. The printed view
 * trees show what each screen holds.
 */
package com.galvifen.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvifen.pannel.PannelUserPrivacyProtocol;
import com.galvifen.reader.ReaderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshDynamicListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): the launcher activity as the system starts it, printed. A first
 * start shows the privacy agreement, agreeing opens the home screen and declining closes the app; a
 * later start goes there at once.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartAgreesThenShowsHome() {
        SplashScreenActivity s = AppStart.splash().get();
        System.out.println(AppStart.dump(s.getWindow().getDecorView()));
        assertTrue(s.findViewById(R.id.splash_container) != null);
        // The privacy panel must be the first child of splash_container on a first start.
        assertTrue(((android.view.ViewGroup) s.findViewById(R.id.splash_container)).getChildAt(0) instanceof PannelUserPrivacyProtocol);
        s.findViewById(R.id.protest_bt_ok).performClick();
        // AppStart.next builds ReaderActivity from the intent the splash started, then idles for
        // 1000 ms so the list can fill.
        ReaderActivity home = AppStart.next(s);
        System.out.println(AppStart.dump(home.getWindow().getDecorView()));
        PullToRefreshDynamicListView words = home.findViewById(R.id.listView_words_1);
        // A count above the header count means at least one word row is shown, not only headers.
        assertTrue(words.getRefreshableView().getCount() > words.getRefreshableView().getHeaderViewsCount());
        assertNotNull(home.findViewById(R.id.gridView_shelf));
    }

    @Test
    public void firstStartDeclinedClosesWithoutHome() {
        SplashScreenActivity s = AppStart.splash().get();
        s.findViewById(R.id.protest_bt_cancel).performClick();
        // The idle lets the finish that the cancel button asks for take effect before the check.
        AppStart.idle();
        assertTrue(s.isFinishing());
        assertNull(org.robolectric.Shadows.shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void laterStartGoesStraightHome() {
        // commit writes synchronously, so the flag is in place before the splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.galvifen.SplashScreenActivity", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstIn", false).commit();
        SplashScreenActivity s = AppStart.splash().get();
        // Without the privacy panel there is no agree button to find.
        assertNull(s.findViewById(R.id.protest_bt_ok));
        ReaderActivity home = AppStart.next(s);
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.listView_words_1).getVisibility());
    }
}
