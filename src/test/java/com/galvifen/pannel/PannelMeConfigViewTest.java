/*
 * Tests the Me screen's account tab. accountSettings signs a user in, then opens the function
 * menu, Me and the account tab, in that order, and returns the activity with the tab showing. One
 * test saves the profile name, redeems a card first with a wrong password and then with the right
 * one, and logs out. The other deletes the account and checks the server's lookup by uid.
 */
package com.galvifen.pannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 58: account settings: the profile saved, a VIP card redeemed once, logging out, deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class PannelMeConfigViewTest {
    /** The user of that openid, signed in, on the Me screen's account tab. */
    private static ReaderActivity accountSettings(String openid) {
        ReaderActivity home = AppStart.home();
        // Signing in must come before opening Me, so that the account tab shows this user.
        AppStart.signIn(home, openid);
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_me).performClick();
        AppStart.idle();
        // This view opens the account settings tab.
        home.findViewById(R.id.textView4).performClick();
        AppStart.idle();
        return home;
    }

    @Test
    public void profileCardAndLogout() {
        ReaderActivity home = accountSettings("wx-settings");

        ((EditText) home.findViewById(R.id.editText_name)).setText("Wang Fang");
        home.findViewById(R.id.bt_save).performClick();
        // Saving is confirmed by a dialog whose textView1 shows the saved message, so the test
        // waits for that dialog and its text.
        assertTrue(AppStart.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textView1) != null
                && "已保存".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString()), 100, 100));

        ((EditText) home.findViewById(R.id.editText_card)).setText("8800002");
        ((EditText) home.findViewById(R.id.editText_psw)).setText("wrong");
        // A wrong password leaves the card unused and shows an error prefix in info_tv.
        home.findViewById(R.id.bt_submit).performClick();
        TextView info = home.findViewById(R.id.info_tv);
        assertTrue(AppStart.await(() -> info.getText().toString().startsWith("错误！"), 100, 100));
        ((EditText) home.findViewById(R.id.editText_psw)).setText("d4e5f6");
        // The same card with the right password is redeemed, and the user becomes VIP.
        home.findViewById(R.id.bt_submit).performClick();
        assertTrue(AppStart.await(() -> info.getText().toString().startsWith("充值成功"), 100, 100));
        assertEquals(1, ReaderActivity.mUser.vip);

        home.findViewById(R.id.bt_login_quit).performClick();
        // Logging out resets the user's uid to "0".
        assertEquals("0", ReaderActivity.mUser.uid);
    }

    @Test
    public void accountDeletedOnTheServer() {
        ReaderActivity home = accountSettings("wx-leaving");
        // The form is built before deletion because the uid is reset to "0" afterwards.
        String form = "uid=" + ReaderActivity.mUser.uid;
        // Shows the account exists on the server before it is deleted.
        assertTrue(AppStart.fetch("https://app-server.example/english/getuserbyuid", form).contains("success"));
        home.findViewById(R.id.bt_login_delete).performClick();
        // button2 of the confirmation dialog confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertEquals("0", ReaderActivity.mUser.uid);
        // The server may finish the deletion later, so the test waits until the lookup for the old
        // uid returns an error.
        assertTrue(AppStart.await(() -> AppStart.fetch("https://app-server.example/english/getuserbyuid", form).contains("error"), 100, 100));
    }
}
