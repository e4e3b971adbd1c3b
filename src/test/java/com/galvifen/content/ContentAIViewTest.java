/*
 * Exercises the AI reading and writing panels of the home activity with Robolectric, checking
 * results in the ai_reading and ai_writing tables as well as on screen. The readings helper signs
 * a user in, opens item 1 of the 6000 shelf list, asks for a reading and confirms the dialog. It
 * then waits until a row titled "A Story of…" exists and the list shows a row beyond its header
 * and footer views. The other tests build on this: deleting, restoring, renaming and complaining,
 * using up free readings until a VIP dialog appears, playing a paragraph and its picture, and
 * checking a written sentence.
 */
package com.galvifen.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


/** Jobs 51, 52, 72 and 53: an AI reading written on the home list's words (deleted, restored, renamed, complained of; past the free ones, VIP is offered), read with its voice and a picture, and read through by AiReaderService; AI writing tasks and a sentence checked. */
@RunWith(RobolectricTestRunner.class)
public class ContentAIViewTest {
    private static ListView readings(String openid) {
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, openid);
        home.showContentByItem(AppStart.listed("https://www.reader-service.example/reader/load/shelfrecommend/6000", "stage=0", "1"), 1);
        AppStart.idle();
        home.findViewById(R.id.button_reading_gen).performClick();
        // The generate button first shows a dialog, and the test goes on through its button2.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick(); // "continue"
        ListView readings = home.findViewById(R.id.listView_reading);
        assertTrue(AppStart.await(() -> {
            String title = AppStart.value("select title from ai_reading");
            // Both checks are needed: the table row can be written before the adapter lists it,
            // and getCount includes header and footer views, so only a count above them means a
            // reading row is shown.
            return title != null && title.startsWith("A Story of") && readings.getAdapter().getCount() > readings.getHeaderViewsCount() + readings.getFooterViewsCount();
        }, 100, 150));
        return readings;
    }

    @Test
    public void readingIsWrittenOnTheListWords() {
        readings("wx-ai");
    }

    /**
     * Takes the row with the highest id, which is the one the latest action made or changed;
     * column is spliced into the SQL text, so only fixed column names are passed.
     */
    private static String newest(String column) {
        return AppStart.value("select " + column + " from ai_reading order by id desc limit 1");
    }

    @Test
    public void readingIsDeletedRestoredRenamedAndThenVipIsOffered() {
        ListView readings = readings("wx-ai-editor");
        // The activity is reached through the ContentAIView that holds the list, since readings()
        // returns only the list.
        ReaderActivity home = (ReaderActivity) AppStart.holder(readings, ContentAIView.class).getContext();
        // Ticks the checkbox on a view the adapter builds for the first position after the
        // headers, and the buttons below then act on that reading.
        readings.getAdapter().getView(readings.getHeaderViewsCount(), null, readings).findViewById(R.id.checkBox).performClick();
        home.findViewById(R.id.button_reading_delete).performClick();
        // The state column reads 1 after delete and 0 after resume, on the same newest row.
        assertTrue(AppStart.await(() -> "1".equals(newest("state")), 50, 100));
        home.findViewById(R.id.button_reading_resume).performClick();
        assertTrue(AppStart.await(() -> "0".equals(newest("state")), 50, 100));
        home.findViewById(R.id.button_reading_edit).performClick();
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) edit.findViewById(R.id.editText_reading_title)).setText("Our Garden");
        edit.findViewById(R.id.button_edit_reading_ok).performClick();
        assertTrue(AppStart.await(() -> "Our Garden".equals(newest("title")), 50, 100));
        home.findViewById(R.id.button_reading_complain).performClick();
        android.app.Dialog complain = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The first OK, with the complaint text still empty, must leave the dialog open; only
        // after text is entered does OK close it and show a toast.
        complain.findViewById(R.id.button_complain_ok).performClick();
        assertTrue(complain.isShowing());
        ((android.widget.EditText) complain.findViewById(R.id.editText_complain)).setText("A sentence is wrong.");
        complain.findViewById(R.id.button_complain_ok).performClick();
        assertTrue(!complain.isShowing() && org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        // the user has no VIP: the server's free readings run out, and the next one offers VIP
        for (int made = 2; made <= 6; made++) {
            String before = newest("id");
            home.findViewById(R.id.button_reading_gen).performClick();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
            assertTrue(made == 6 || AppStart.await(() -> !before.equals(newest("id")), 100, 150));
        }
        // The VIP offer is recognised by its tv_gold_coins_info view, and the table ending with 5
        // rows shows that the sixth request added none.
        assertTrue(AppStart.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_gold_coins_info) != null, 100, 150));
        assertEquals("5", AppStart.value("select count(*) from ai_reading"));
    }

    @Test
    public void readingIsSpokenAndPictured() throws Exception {
        ListView readings = readings("wx-ai-reader");
        readings.getAdapter().getView(readings.getHeaderViewsCount(), null, readings).findViewById(R.id.tv_title).performClick();
        AppStart.idle();
        ReaderActivity home = (ReaderActivity) AppStart.holder(readings, ContentAIView.class).getContext();
        android.webkit.WebView page = AppStart.holder(home.findViewById(R.id.listView_reading), ContentAIView.class).findViewById(R.id.webView);
        // The first reading's id and its first paragraph, split on newlines, are the values the
        // page's script would pass; voicePath gives the expected voice file for paragraph 0, which
        // the player is told lasts 1000 ms.
        android.database.Cursor c = ReaderActivity.getDB().query("select id, content from ai_reading", null);
        assertTrue(c.moveToFirst());
        int pageId = c.getInt(0);
        String paragraph = c.getString(1).split("\\n")[0];
        c.close();
        String voice = com.galvifen.loader.XunfeiTTS.voicePath(pageId, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the page's script: a paragraph's play button, then its picture button
        Object script = shadowOf(page).getJavascriptInterface("I3UEUD");
        java.lang.reflect.Method play = script.getClass().getDeclaredMethod("playParagraphVoice", int.class, String.class);
        play.setAccessible(true);
        play.invoke(script, 0, paragraph);
        assertTrue(AppStart.await(() -> DataSource.toDataSource(voice).equals(AppStart.playing(home)), 100, 100));
        java.lang.reflect.Method picture = script.getClass().getDeclaredMethod("gen_image", int.class, String.class, String.class);
        picture.setAccessible(true);
        picture.invoke(script, 0, paragraph, "");
        // The picture counts as shown once the view evaluates show_image(0, …) in the page, for
        // paragraph 0.
        assertTrue(AppStart.await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("show_image(0,"), 500, 100));
        AppStart.await(() -> false, 5000, 20); // the picture's later polls run out here, within the test
        // play all: AiReaderService (the system binds it) reads the paragraphs in turn, and the page follows
        com.galvifen.service.AiReaderService reader = AppStart.serviceReady(com.galvifen.service.AiReaderService.class);
        AppStart.holder(page, ContentAIView.class).findViewById(R.id.bt_play).performClick();
        AppStart.bound(home, reader);
        assertTrue(AppStart.await(() -> "javascript:toCurP(1);".equals(shadowOf(page).getLastLoadedUrl()), 200, 100));
    }

    @Test
    public void writingTasksAndACheckedSentence() {
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-writer");
        // Same shelf list as the readings, but item 2, which opens the writing panel.
        home.showContentByItem(AppStart.listed("https://www.reader-service.example/reader/load/shelfrecommend/6000", "stage=0", "2"), 1);
        AppStart.idle();
        home.findViewById(R.id.button_writing_gen).performClick();
        ListView tasks = home.findViewById(R.id.listView_writing);
        assertTrue(AppStart.await(() -> tasks.getAdapter().getCount() > tasks.getHeaderViewsCount() + tasks.getFooterViewsCount(), 100, 150));
        AppStart.idle();
        tasks.getAdapter().getView(tasks.getHeaderViewsCount(), null, tasks).findViewById(R.id.tv_title).performClick();
        AppStart.idle();
        android.view.View detail = AppStart.holder(home.findViewById(R.id.editText_me), com.galvifen.pannel.PannelAiWritingDetail.class);
        android.widget.TextView prompt = detail.findViewById(R.id.tv_title);
        // the prompt's English, with a word left out
        String model = AppStart.value("select en_answer from ai_writing where title=?", prompt.getText().toString());
        assertTrue(model != null);
        String[] words = model.split(" ");
        ((android.widget.EditText) detail.findViewById(R.id.editText_me)).setText(model.replace(words[words.length - 1], ""));
        detail.findViewById(R.id.button_check).performClick();
        android.widget.TextView check = detail.findViewById(R.id.tv_check);
        // The check text must contain 缺少, Chinese for missing, which shows that the left-out word
        // was noticed.
        assertTrue(AppStart.await(() -> check.getText().toString().contains("缺少"), 100, 150));
    }
}
