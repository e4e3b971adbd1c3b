package com.galvifen.loader;

import static org.junit.Assert.assertTrue;


import com.galvifen.db.DBHelper;
import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.service.WordReaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Jobs 46 and the word speech: the home list's words spoken through the speech engine, kept as mp3. */
@RunWith(RobolectricTestRunner.class)
public class AsyncVoicePlayerTest {
    @Test
    public void playingTheListSpeaksEachWordIntoAnMp3() throws Exception {
        ReaderActivity home = AppStart.home();
        WordReaderService service = AppStart.serviceReady(WordReaderService.class);
        home.findViewById(R.id.bt_pannel_50_play).performClick(); // first use: the setup opens
        home.findViewById(R.id.bt_pannel_50_play).performClick();
        AppStart.await(() -> false, 100, 5);
        AppStart.bound(home, service);
        File dir = new File(DBHelper.mCurVoiceCachePath);
        // a frame of the mp3 made from the synthesised speech: its sync bits
        assertTrue(AppStart.await(() -> {
            File[] made = dir.listFiles((d, n) -> n.endsWith(".mp3"));
            try {
                byte[] head = made == null || made.length == 0 ? new byte[0] : Files.readAllBytes(made[0].toPath());
                return head.length > 1000 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0;
            } catch (java.io.IOException e) {
                return false;
            }
        }, 200, 150));
    }
}
