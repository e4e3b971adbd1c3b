package com.galvifen.pannel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Job 54: words from a photo in the AI area, parsed by the server and kept with their meanings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PannelAiWordsByhandTest {
    @Test
    public void photoWordsAreParsedAndKept() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-photo");
        home.showContentByItem(AppStart.listed("https://www.reader-service.example/reader/load/shelfrecommend/6000", "stage=0", "3"), 1);
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.button_take_photo).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        // the camera's part: the photo at the path the app asked for, then the result
        File photo = new File(camera.getStringExtra(CameraActivity.KEY_OUTPUT_FILE_PATH));
        Files.copy(getClass().getResourceAsStream("/ocr/words.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(AppStart.await(() -> {
            android.database.Cursor c = ReaderActivity.getDB().query("select words_content from ai_words_byhand", null);
            boolean kept = c.moveToFirst() && c.getString(0).contains("happy") && c.getString(0).contains("travel");
            c.close();
            return kept;
        }, 100, 150));
    }
}
