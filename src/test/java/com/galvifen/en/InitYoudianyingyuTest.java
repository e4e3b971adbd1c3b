/*
 * Starts the app to its home screen with AppStart.home, then checks what the server's start-up
 * reply and the downloads it leads to leave in memory, the database and the files. The replies are
 * handled off the main thread, so each check first waits with AppStart.await, which moves the
 * looper clock on and sleeps so the network threads can finish.
 */
package com.galvifen.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.galvifen.db.DBHelper;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

/** Jobs 3, 4, 5, 8: the start-up call to the server, the word data it leads to, the update prompt, the 12-hour review reminder. */
@RunWith(RobolectricTestRunner.class)
public class InitYoudianyingyuTest {
    @Test
    public void initReplySetsTheUsersFlagsAndConfig() {
        ReaderActivity home = AppStart.home();
        // The config key turning 1 is taken as the sign that the init reply has been handled, so
        // the flags below are read only after it; the wait allows up to 100 steps of 100 ms.
        assertTrue(AppStart.await(() -> ReaderActivity.getDB().getConfigValueByKey("video_auto_ctl") == 1, 100, 100));
        assertEquals(1, User.ocr_ctl);
        assertEquals(0, ReaderActivity.mUser.vip);
    }

    @Test
    public void referenceDataDownloadsFillTheTables() {
        AppStart.home();
        HashMap<String, String> apple = new HashMap<>();
        apple.put("title", "apple");
        // Downloads take longer, so each step moves the clock 1000 ms and up to 600 steps are
        // allowed; the wait ends only once the vocabulary table has rows and ips.d is on disk.
        assertTrue(AppStart.await(() -> ReaderActivity.getDB().chechEyeVocabulary() > 0
                && new File(DBHelper.mCurDatabasePath + "ips.d").exists(), 1000, 600));
        assertEquals("n. 苹果", ReaderActivity.getDB().getWord(apple).get("content"));
        assertTrue(ReaderActivity.getDB().chechEtyma() > 0);
        assertEquals("apple", ReaderActivity.getDB().getOrginTitle("apples"));
        assertTrue(new File(DBHelper.mCurDatabasePath + "variants.d").exists());
    }

    @Test
    public void newerVersionOnTheServerIsOffered() {
        // With the installed versionCode at 0, the version the server reports compares as newer,
        // so the start leads to the update prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.galvifen.en").versionCode = 0;
        AppStart.home();
        // The wait is for a latest dialog that has textView2, not just for any dialog.
        assertTrue(AppStart.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textView2) != null, 100, 100));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) update.findViewById(R.id.textView2)).getText().toString().startsWith("新版本"));
    }

    @Test
    public void reviewReminderIsArmedAndShownWhenItFires() throws Exception {
        ReaderActivity home = AppStart.home();
        android.app.AlarmManager alarms = (android.app.AlarmManager) home.getSystemService(android.content.Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The reminder repeats every 12 hours: 12 × 3600 × 1000 = 43,200,000 ms.
        assertEquals(12 * 3600 * 1000L, alarm.getIntervalMs());
        // the system fires it
        shadowOf(alarms).fireAlarm(alarm);
        // Firing the alarm does not run the app's handler by itself; the idle lets it run and post
        // the notification.
        AppStart.idle();
        android.app.NotificationManager notes = (android.app.NotificationManager) home.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notes).size());
    }
}
