/*
 * Drives the app's home activity under Robolectric: each test signs in a named user, opens the
 * function menu and reaches a reward screen by clicks, then checks the text the app puts on
 * screen. The first test signs in for the day and then presses the balance button, reading both
 * replies from the same help TextView. The second finds the course page's JavaScript interface on
 * its WebView and calls its pay method directly, once before and once after coins are granted, and
 * reads each outcome from the latest dialog through alert.
 */
package com.galvifen.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 59 and 61: the daily sign-in and its balance; paying with coins, with too few and with enough. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void signInTodayAndAskForTheBalance() {
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-signin");
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_signin).performClick();
        AppStart.idle();
        TextView help = home.findViewById(R.id.tv_help);
        home.findViewById(R.id.bt_signin_02).performClick();
        assertTrue(AppStart.await(() -> "签到成功！".equals(help.getText().toString()), 100, 100));
        // today's sign-in cannot be settled before the day is over
        home.findViewById(R.id.bt_balance).performClick();
        // The current help text is passed as the assertion message, so a failure reports what the
        // app actually wrote.
        assertTrue(help.getText().toString(), AppStart.await(() -> help.getText().toString().startsWith("不够结算条件"), 100, 100));
    }

    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog, or a dialog without textView1, alert returns an empty string, so the
        // polling conditions that call it get false rather than an exception.
        TextView t = d == null ? null : d.findViewById(R.id.textView1);
        return t == null ? "" : t.getText().toString();
    }

    @Test
    public void payingWithCoinsNeedsEnoughOfThem() throws Exception {
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-coins");
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_me).performClick();
        AppStart.idle();
        home.findViewById(R.id.textView2).performClick();
        AppStart.idle();
        // the course page's buy button (its script) for a 20-coin item
        Object script = null;
        android.view.ViewGroup pager = home.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof com.galvifen.pannel.PannelMeCourseView) {
                // Only a pager child that is a PannelMeCourseView gives the interface; if more
                // than one matched, the last one found is used.
                script = shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.webView)).getJavascriptInterface("I3UEUD");
            }
        }
        // payByGoldcoins is looked up with getDeclaredMethod and made accessible, so it can be
        // invoked whatever its access modifier; both calls pass the same item id, 501.
        java.lang.reflect.Method pay = script.getClass().getDeclaredMethod("payByGoldcoins", String.class);
        pay.setAccessible(true);
        pay.invoke(script, "501");
        assertTrue(AppStart.await(() -> alert().equals("金币余额不足！"), 100, 100));
        // coins earned the way the app earns them (a word list played)
        GoldCoins.with().getGoldCoins(30, "coins_word_play", null);
        AppStart.idle();
        Thread.sleep(300);
        pay.invoke(script, "501");
        assertTrue(AppStart.await(() -> alert().startsWith("金币购买成功"), 100, 100));
    }
}
