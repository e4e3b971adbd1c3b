/*
 * Drives the friends list and chat screens with Robolectric against the app's server. The helper
 * signs a user in, uploads a voice message from user 1001 to that user, and waits until 1001
 * appears in the friends list. The first test needs only that. The second test clicks 1001's row
 * and builds ChatActivity from the Intent that click started. It then picks a suggested sentence,
 * records by holding and releasing the speak button, and checks the message count, the server's
 * chat history and the clip the player is given. The friends array carries the built activity out
 * of the helper, which returns only the list.
 */
package com.galvifen.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Jobs 64 and 63: the friends list holds the users one has exchanged voice messages with; a chat with one of them, played back. */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {
    /** User 1001 sends the signed-in user a voice message, and the friends list shows 1001. */
    private static ListView friendSaysHello(String openid, FriendsActivity[] friends) throws Exception {
        // A fresh home activity and a sign-in come first, because tuid below is read from the
        // signed-in ReaderActivity.mUser.
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, openid);
        Map<String, String> form = new HashMap<>();
        form.put("from", "chat");
        form.put("type", "1");
        form.put("page_id", "1");
        form.put("sen", "Hello there.");
        form.put("uid", "1001");
        form.put("tuid", ReaderActivity.mUser.uid);
        // The form makes 1001 the sender (uid) and the signed-in user the receiver (tuid); the
        // clip is read from the media folder under the stub.data system property.
        AppStart.upload(form, Files.readAllBytes(new java.io.File(System.getProperty("stub.data"), "media/clip.mp3").toPath()));
        // Built after the upload so that its list can already hold 1001, and stored in friends[0]
        // because the chat test needs the Intent this activity starts.
        friends[0] = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) friends[0].findViewById(R.id.list_view_friends)).getRefreshableView();
        assertTrue(AppStart.await(() -> {
            // The adapter can be null until the list loads, so it is checked on each pass.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(list.getAdapter().getItem(i)).contains("1001")) return true;
            }
            return false;
        }, 100, 100));
        return list;
    }

    @Test
    public void aUserWhoSentAMessageIsAFriend() throws Exception {
        friendSaysHello("wx-friendly", new FriendsActivity[1]);
    }

    @Test
    public void chatShowsTheMessageFindsASentenceAndSendsARecording() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        FriendsActivity[] friends = new FriendsActivity[1];
        ListView list = friendSaysHello("wx-chatty", friends);
        int friend = 0;
        while (!String.valueOf(list.getAdapter().getItem(friend)).contains("1001")) friend++;
        list.performItemClick(null, friend, friend);
        // Robolectric does not start the next activity by itself, so ChatActivity is built from
        // the Intent the click recorded.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(friends[0]).getNextStartedActivity()).setup().get();
        ListView messages = chat.findViewById(R.id.list_view_chat);
        assertTrue(AppStart.await(() -> messages.getAdapter().getCount() > 0, 100, 200));
        // Taken after the history has loaded, so the send can be checked as exactly one more
        // message.
        int before = messages.getAdapter().getCount();
        // a sentence with the word typed, picked from the suggestions
        EditText typed = chat.findViewById(R.id.editText);
        typed.setText("friend");
        chat.search(typed);
        ListView sentences = chat.findViewById(R.id.list_view);
        assertTrue(AppStart.await(() -> sentences.getAdapter().getCount() > 0, 100, 100));
        sentences.performItemClick(null, 0, 0);
        String sentence = typed.getText().toString();
        assertTrue(sentence.toLowerCase().contains("friend"));
        // held for over a second: the recorder (the device) writes its file, and letting go sends it
        View speak = chat.findViewById(R.id.bt_speak);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // mAudioFile is private, so reflection reads the file the recorder writes to; copying the
        // clip over it gives the send real audio.
        java.lang.reflect.Field f = ChatActivity.class.getDeclaredField("mAudioFile");
        f.setAccessible(true);
        Files.copy(new java.io.File(System.getProperty("stub.data"), "media/clip.mp3").toPath(), ((java.io.File) f.get(chat)).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Both the 1.1 s sleep and the event times 0 and 1500 put the hold over one second.
        Thread.sleep(1100);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(AppStart.await(() -> messages.getAdapter().getCount() == before + 1, 100, 100));
        // The server's chat load from 1001 to this user must now include the picked sentence.
        assertTrue(AppStart.fetch("https://www.app.example/chat/load", "uid=1001&fuid=" + ReaderActivity.mUser.uid + "&scid=0").contains(sentence));
        // tapped, a message plays from the server (the device's player knows it)
        String mp3 = String.valueOf(((Map<?, ?>) messages.getAdapter().getItem(0)).get("mp3_url"));
        org.robolectric.shadows.util.DataSource clip = org.robolectric.shadows.util.DataSource.toDataSource("https://download.app.example/chatmp3/" + mp3);
        // MediaInfo(1000, 0) tells ShadowMediaPlayer the clip lasts 1000 ms with no preparation
        // delay, so playback of it can go ahead.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(clip, new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        messages.performItemClick(null, 0, 0);
        assertTrue(AppStart.await(() -> clip.equals(AppStart.playing(chat)), 100, 50));
    }
}
