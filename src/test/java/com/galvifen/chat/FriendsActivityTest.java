package com.galvifen.chat;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galvifen.en.AppStart;
import com.galvifen.reader.ReaderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Job 64: the friends list holds the users one has exchanged voice messages with. */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {
    @Test
    public void aUserWhoSentAMessageIsAFriend() throws Exception {
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-friendly");
        Map<String, String> form = new HashMap<>();
        form.put("from", "chat");
        form.put("type", "1");
        form.put("page_id", "1");
        form.put("sen", "Hello there.");
        form.put("uid", "1001");
        form.put("tuid", ReaderActivity.mUser.uid);
        AppStart.upload(form, Files.readAllBytes(new java.io.File(System.getProperty("stub.data"), "media/clip.mp3").toPath()));
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) friends.findViewById(com.galvifen.en.R.id.list_view_friends)).getRefreshableView();
        assertTrue(AppStart.await(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(list.getAdapter().getItem(i)).contains("1001")) return true;
            }
            return false;
        }, 100, 100));
    }
}
