/*
 * Opens the login dialog from the home screen, ticks the agreement box, and taps the WeChat
 * button, which starts WXEntryActivity. AppStart.weChatAnswers then hands that activity the SDK's
 * authorisation answer with a code. The server gives uid 1002 and VIP for that code, and the test
 * checks the in-memory user first, then the stored user row.
 */
package com.galvifen.en.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 56: WeChat login from the login dialog; the server's user is kept. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void weChatLoginKeepsTheServersUser() {
        ReaderActivity home = AppStart.home();
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_me).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        ((CheckBox) login.findViewById(R.id.agreeCheckBox)).setChecked(true);
        login.findViewById(R.id.bt_wx_login).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), request.getComponent().getClassName());
        AppStart.weChatAnswers(home, "wx-hanmeimei");
        assertTrue(AppStart.await(() -> "1002".equals(ReaderActivity.mUser.uid), 100, 100));
        assertEquals(1, ReaderActivity.mUser.vip);
        // The stored row is awaited on its own, as it is only checked after the in-memory user.
        assertTrue(AppStart.await(() -> "1002".equals(ReaderActivity.getDB().getUser().get("uid")), 100, 100));
    }
}
