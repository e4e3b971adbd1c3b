/*
 * Tests the AI word area's photo flow and its export. After signing in and opening the AI content
 * item, a camera result is fed in, and the test waits until ai_words_byhand holds the parsed
 * words. Next, the export dialog writes a .docx into the public Documents folder, and Apache POI
 * reads it back to check that the home list's words are in it. Last, the share button starts an
 * activity whose intent carries the share type and the document's path, and that intent is used to
 * launch the share entry activity.
 */
package com.galvifen.pannel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** Jobs 54 and 55: words from a photo in the AI area, parsed by the server and kept, then exported to a Word file and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PannelAiWordsByhandTest {
    @Test
    public void photoWordsAreParsedAndKept() throws Exception {
        // Camera and storage permissions must be granted before the photo button, or the flow
        // would stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReaderActivity home = AppStart.home();
        // Signing in comes first because the words are parsed by the server for the signed-in
        // user.
        AppStart.signIn(home, "wx-photo");
        // Opens the recommended item that holds the AI word area, so the photo button is on
        // screen.
        home.showContentByItem(AppStart.listed("https://www.reader-service.example/reader/load/shelfrecommend/6000", "stage=0", "3"), 1);
        AppStart.idle();
        home.findViewById(R.id.button_take_photo).performClick();
        AppStart.cameraTakesThePhoto(home);
        // Parsing is asynchronous; the test waits until both expected words appear in the stored
        // content.
        assertTrue(AppStart.await(() -> {
            String words = AppStart.value("select words_content from ai_words_byhand");
            return words != null && words.contains("happy") && words.contains("travel");
        }, 100, 150));

        home.findViewById(R.id.bt_word_file).performClick();
        android.app.Dialog export = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // OK in the export dialog starts writing the Word file.
        export.findViewById(R.id.button_wordfile_ok).performClick();
        File docs = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS);
        assertTrue(AppStart.await(() -> {
            File[] made = docs.listFiles((d, n) -> n.endsWith(".docx"));
            if (made == null || made.length == 0) return false;
            // Both the document and its extractor are closed by try-with-resources after each
            // poll.
            try (org.apache.poi.xwpf.usermodel.XWPFDocument doc = new org.apache.poi.xwpf.usermodel.XWPFDocument(Files.newInputStream(made[0].toPath()));
                 org.apache.poi.xwpf.extractor.XWPFWordExtractor text = new org.apache.poi.xwpf.extractor.XWPFWordExtractor(doc)) {
                // the home list's words, one entry each
                return text.getText().contains("\nabout ");
            } catch (Exception e) {
                // A read failure, for example on a file that is still being written, counts as not
                // ready, and the next poll tries again.
                return false;
            }
        }, 200, 150));
        // shared to WeChat: the request is built and handed to the SDK, with no WeChat app behind it
        assertTrue(AppStart.await(() -> export.findViewById(R.id.button_wordfile_share).isEnabled(), 100, 100));
        export.findViewById(R.id.button_wordfile_share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        // The type extra "3" and an imgUrl ending in .docx show that the exported file is what
        // gets shared.
        assertTrue("3".equals(share.getStringExtra("share")) && share.getStringExtra("imgUrl").endsWith(".docx"));
        org.robolectric.Robolectric.buildActivity(com.galvifen.en.wxapi.WXEntryActivity.class, share).setup();
    }
}
