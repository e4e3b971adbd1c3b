/*
 * Tests the whiteboard on two kinds of content, with touches sent through the touch helper. On a
 * picture-book page, a stroke is drawn and the test waits until note data is stored for the page.
 * It then clears the board and reopens it, checking that the stroke comes back from storage. On a
 * course page, the note button shows the lecture tools, and sharing builds an intent with the
 * lecture URL and an image file, which is used to launch the share entry activity.
 */
package com.galvifen.pannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.im.WhiteBoard;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

/** Jobs 27 and 28: notes on a picture-book page (the note button opens the whiteboard); a course's board is its lecture, shared to WeChat (the IM server of the live part is absent). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PannelWhiteBoardViewTest {
    private static void touch(View v, int action, float x, float y) {
        // downTime and eventTime are the same clock reading, so each event stands alone; the board
        // only needs its action and coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void inkIsSavedForThePageAndComesBack() throws Exception {
        ReaderActivity home = AppStart.home();
        // t=2 loads a picture book; its pages hold notes keyed by the book's id, 201.
        home.showContentByItem(AppStart.listed("https://www.reader.example/reader/load/list", "t=2&subt=1&xid=0&c=0", "201"), 1);
        assertTrue(AppStart.await(() -> home.get_cur_page_data() != null && !home.get_cur_page_data().isEmpty(), 100, 100));
        AppStart.idle();
        HashMap<String, Object> page = home.get_cur_page_data();
        home.findViewById(R.id.bt_note).performClick();
        AppStart.idle();
        WhiteBoard board = home.findViewById(R.id.whiteBoard);
        assertEquals(View.VISIBLE, board.getVisibility());
        // The stroke runs from (20,20) through (60,40) to (100,60), so the pixel at (60,40) is
        // inked.
        touch(board, MotionEvent.ACTION_DOWN, 20, 20);
        touch(board, MotionEvent.ACTION_MOVE, 60, 40);
        touch(board, MotionEvent.ACTION_UP, 100, 60);
        byte[] saved = null;
        // Polls up to 100 times at 20 ms, about 2 s in all, until the stored note is non-empty.
        for (int i = 0; i < 100 && (saved == null || saved.length == 0); i++) {
            Thread.sleep(20);
            // Notes are keyed by content type 2, the book id and the current page's id.
            saved = ReaderActivity.getDB().getNoteData(2, "201", String.valueOf(page.get("page_id")));
        }
        assertTrue(saved != null && saved.length > 0);
        board.clear();
        // After clear the pixel is fully transparent, so any ink read later must come from
        // storage.
        assertEquals(0, board.getTransparentBitmap().getPixel(60, 40));
        // Hiding and reopening the note view makes the board load the page's saved note again.
        home.hideSubView();
        home.findViewById(R.id.bt_note).performClick();
        AppStart.idle();
        Bitmap ink = board.getTransparentBitmap();
        assertNotEquals(0, ink.getPixel(60, 40));
    }

    @Test
    public void courseBoardIsTheLectureAndIsShared() {
        ReaderActivity home = AppStart.home();
        // t=3 loads a course, whose note button opens the lecture tools instead.
        home.showContentByItem(AppStart.listed("https://www.reader.example/reader/load/list", "t=3&subt=1&xid=0&c=0", "301"), 1);
        assertTrue(AppStart.await(() -> home.get_cur_page_data() != null && !home.get_cur_page_data().isEmpty(), 100, 100));
        home.findViewById(R.id.bt_note).performClick();
        AppStart.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_ke_tool).getVisibility());
        home.findViewById(R.id.bt_share).performClick();
        android.content.Intent share = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        // The shared web URL ends with the current page's id.
        assertEquals("https://www.app.example/news/grammar/itemadv/" + home.get_cur_page_data().get("page_id"), share.getStringExtra("webUrl"));
        // The image passed to the share activity must be a real, non-empty file.
        assertTrue(new java.io.File(share.getStringExtra("imgUrl")).length() > 0);
        // the request is built and handed to the WeChat SDK, with no WeChat app behind it
        org.robolectric.Robolectric.buildActivity(com.galvifen.en.wxapi.WXEntryActivity.class, share).setup();
    }
}
