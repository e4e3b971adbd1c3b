/*
 * Tests an incoming voice message on the home screen. A signed-in user's activity receives the IM
 * broadcast. The message's text and sender appear in the info view, and tapping it plays the clip
 * from the chat audio address. The like and block buttons are tapped, and the chat button must
 * start ChatActivity.
 */
package com.galvifen.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galvifen.chat.ChatActivity;
import com.galvifen.en.AppStart;
import com.galvifen.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 62: an incoming voice message: shown, played, liked, its sender blocked, and answered in a chat. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    @Test
    public void incomingVoiceMessageIsShownPlayedAndAnswered() throws Exception {
        // Recording permission is granted up front because answering by voice needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-listener");
        String clip = ReaderActivity.CHATMP3_URL + "hello.mp3";
        // The player fakes this source with a 1000 ms clip, so playback can start without real
        // audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the IM client's message, as the app's receiver gets it
        home.sendBroadcast(new Intent("com.3uedu.reader.push.ochgveuhrte").setPackage(home.getPackageName()).putExtra("t", 20)
                .putExtra("data", "20|" + ReaderActivity.mUser.uid + "|1001|Li Lei|" + System.currentTimeMillis() / 1000 + "|7|Good morning.|hello.mp3"));
        // The receiver runs on the main looper, so idling lets it update the screen.
        AppStart.idle();
        TextView info = home.findViewById(R.id.info);
        assertTrue(info.getText().toString().contains("Li Lei") && info.getText().toString().contains("Good morning."));
        info.performClick();
        // The playing source is the chat audio address joined to the message's clip name.
        assertEquals(DataSource.toDataSource(clip), AppStart.playing(home));
        home.findViewById(R.id.imageButton_dig).performClick();
        home.findViewById(R.id.imageButton_forbiden).performClick();
        // Lets the like and block actions finish before the chat button is tapped.
        AppStart.idle();
        home.findViewById(R.id.imageButton_chat).performClick();
        // Answering starts ChatActivity with the sender.
        assertEquals(ChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
