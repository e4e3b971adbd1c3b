/*
 * Plays one round of the word-shooting game from the home screen under Robolectric. A SurfaceView
 * shadow hands out a holder that draws into a 320 by 470 in-memory bitmap, so the game's drawing
 * code can run without a display. The test opens the game from the home list's button, fires the
 * gun until the play-again button shows or 400 shots pass, then polls the word table until the
 * finished word's score reads 1, and finally waits for the coin notice on the home screen.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

/** Jobs 50 and 60: the word-shooting game, one round from the home list's game button, pays coins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StickGameTest.DisplaySurfaceView.class)
public class StickGameTest {
    /** The display's part: a surface that can be drawn on. */
    @Implements(SurfaceView.class)
    public static class DisplaySurfaceView extends ShadowSurfaceView {
        /**
         * Every lockCanvas gives a new Canvas over the same bitmap and unlockCanvasAndPost does
         * nothing; added callbacks are dropped, so no surfaceCreated or surfaceChanged ever comes
         * from this holder.
         */
        private final SurfaceHolder holder = new SurfaceHolder() {
            private final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
            public void addCallback(Callback callback) { }
            public void removeCallback(Callback callback) { }
            public boolean isCreating() { return false; }
            public void setType(int type) { }
            public void setFixedSize(int width, int height) { }
            public void setSizeFromLayout() { }
            public void setFormat(int format) { }
            public void setKeepScreenOn(boolean screenOn) { }
            public Canvas lockCanvas() { return new Canvas(screen); }
            public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
            public void unlockCanvasAndPost(Canvas canvas) { }
            // The frame reports the bitmap's own 320 by 470, so code that sizes its drawing from
            // it matches the canvas.
            public Rect getSurfaceFrame() { return new Rect(0, 0, 320, 470); }
            // No Surface is given; callers get null.
            public Surface getSurface() { return null; }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private static void touch(View v, int action) {
        // Down and event time are the same instant, the point is (1, 1) and meta state is 0; the
        // ints widen to the float coordinates obtain takes.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void shootingTheLettersFinishesTheWordAndPays() throws Exception {
        ReaderActivity home = AppStart.home();
        AppStart.signIn(home, "wx-gamer");
        View gameBt = home.findViewById(R.id.bt_pannel_50_game);
        touch(gameBt, MotionEvent.ACTION_DOWN);
        touch(gameBt, MotionEvent.ACTION_UP);
        // The touch pair reaches the button's touch handling and the click its click listener, so
        // the game opens whichever of the two the button uses.
        gameBt.performClick();
        StickGameView game = (StickGameView) ((android.view.ViewGroup) home.findViewById(R.id.game_view)).getChildAt(0);
        AppStart.await(() -> game.findViewById(R.id.img_btn_gun).getVisibility() == View.VISIBLE, 100, 100);
        AppStart.idle();
        game.showView();
        View gun = game.findViewById(R.id.img_btn_gun);
        View again = game.findViewById(R.id.img_btn_again);
        // At most 400 shots, each followed by 40 ms of real sleep and an idle, so a word never
        // finished costs at least 400 × 40 ms = 16 s.
        for (int shot = 0; shot < 400 && again.getVisibility() != View.VISIBLE; shot++) {
            touch(gun, MotionEvent.ACTION_DOWN);
            touch(gun, MotionEvent.ACTION_UP);
            Thread.sleep(40);
            AppStart.idle();
        }
        assertEquals(View.VISIBLE, again.getVisibility());
        // the finished word counts as known once more
        java.util.HashMap<String, String> q = new java.util.HashMap<>();
        q.put("title", game.title);
        Object score = null;
        // Up to 50 reads 20 ms apart, about one second; String.valueOf turns a missing score into
        // "null", which never equals "1".
        for (int i = 0; i < 50 && !"1".equals(String.valueOf(score)); i++) {
            Thread.sleep(20);
            score = ReaderActivity.getDB().getWord(q).get("score");
        }
        assertEquals("1", String.valueOf(score));
        // the word's letters pay coins on the server, and the app shows them
        android.widget.TextView paid = home.findViewById(R.id.get_gold_coins_count);
        // The coin notice must begin with the word game's label.
        assertTrue(AppStart.await(() -> paid.getText().toString().startsWith("单词游戏"), 100, 100));
    }
}
