/*
 * Opens short-video lessons in the home activity and checks what the app stores, shows and starts.
 * Before a video is shown, Robolectric's media player, and for sharing its metadata retriever, are
 * given fake durations and frames for every source the app may use: the online URL and the cache
 * file named by the title's MD5. Outcomes are mostly read back from the database through
 * AppStart.value, and once from the server through AppStart.fetch, rather than from views alone.
 * The helper cues counts a page's type-1 rows in page_voice, which these tests treat as its
 * subtitle lines.
 */
package com.galvifen.shortVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvifen.db.DBHelper;
import com.galvifen.en.AppStart;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.reader.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Jobs 18, 19 (with 68, no ad), 20, 21, 22, 23: short-video study, its VIP gate, auto-control, dubbing, a frame shared, and a local video with its subtitles. */
@RunWith(RobolectricTestRunner.class)
public class ContentShortViewTest {
    /**
     * Registers a 2000 ms clip for both titles' cache paths whatever xid is, plus the online URL
     * built from xid, then shows the item that AppStart.listed returns for the list query and xid,
     * and idles.
     */
    private static ReaderActivity open(String xid) {
        ReaderActivity home = AppStart.home();
        // the device's player knows the video, online and once cached
        for (String title : new String[]{"A Day at School", "Apples and Bananas"}) {
            // Cache paths are mCurVideoCachePath, the MD5 of the title and .v, the same path the
            // first test checks, so playback from the cache finds a known clip too.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DBHelper.mCurVideoCachePath + AsyncVoicePlayer.getStringMd5(title) + ".v"),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.learn-app.example/v/" + xid + ".mp4"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        home.showContentByItem(AppStart.listed("https://www.reader-api.example/reader/load/mult_shortVideo_simple", "t=1&ids=101,102,103", xid), 1);
        AppStart.idle();
        return home;
    }

    private static int cues(int xid) {
        // count(*) yields 0 rather than no row when a page has no lines, so the parse gets a
        // number even before any cue is stored.
        return Integer.parseInt(AppStart.value("select count(*) from page_voice where type=1 and page_id=?", String.valueOf(xid)));
    }

    @Test
    public void videoIsCheckedCachedAndSubtitledAndTheChineseToggles() {
        ReaderActivity home = open("101");
        File cached = new File(DBHelper.mCurVideoCachePath + AsyncVoicePlayer.getStringMd5("A Day at School") + ".v");
        assertTrue(AppStart.await(() -> cached.exists() && cues(101) == 2, 100, 100));
        // The cached file's length must equal that of media/clip.mp4 under the stub.data system
        // property, so a partly written cache fails.
        assertEquals(new File(System.getProperty("stub.data"), "media/clip.mp4").length(), cached.length());
        Button zh = home.findViewById(R.id.bt_show_zh);
        zh.performClick();
        // The label read after the first click is compared with the label after the second, so
        // each click must flip it, whichever of the two labels it starts with.
        String first = zh.getText().toString();
        zh.performClick();
        assertTrue(!first.equals(zh.getText().toString()));
        assertTrue(first.equals("隐藏释义") || first.equals("显示释义"));
    }

    @Test
    public void vipOnlyVideoOffersVip() {
        ReaderActivity home = open("102");
        assertTrue(AppStart.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null, 100, 100));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.tv_info)).getText().toString().contains("30"));
        // a rewarded video would unlock it, but no ad is served: nothing opens
        offer.findViewById(R.id.button2).performClick();
        AppStart.idle();
        // A short_video_vip value of 0 after button2 is clicked is the sign that nothing was
        // unlocked.
        assertEquals(0, ReaderActivity.getDB().getConfigValueByKey("short_video_vip"));
    }

    @Test
    public void aFirstVideoIsRefusedWhileTheLastOneIsUnderEightyPercent() {
        ReaderActivity home = AppStart.home();
        home.findViewById(R.id.fun_bt).performClick();
        home.findViewById(R.id.fun_bt_2).performClick();
        ((android.widget.RadioGroup) home.findViewById(R.id.ctl_can_next)).check(R.id.ctl_can_next_radioButton_1);
        // a video studied before, with 50% of its words right
        ReaderActivity.getDB().getTotalNewWords("1-57", 10);
        // The ratio is set only once the new_words_count_log row for tag 1-57 is seen, so the
        // update has a row to change.
        assertTrue(AppStart.await(() -> AppStart.value("select count from new_words_count_log where tag='1-57'") != null, 100, 300));
        ReaderActivity.getDB().updateRatioAllOk("1-57", 50);
        // The wait also needs ctl_can_next to read 1, the value the checked radio button stores,
        // so the gate is on before video 101 is shown.
        assertTrue(AppStart.await(() -> "50".equals(AppStart.value("select ratio_all_ok from new_words_count_log where tag='1-57'"))
                && ReaderActivity.getDB().getConfigValueByKey("ctl_can_next") == 1, 100, 300));
        home.showContentByItem(AppStart.listed("https://www.reader-api.example/reader/load/mult_shortVideo_simple", "t=1&ids=101,102,103", "101"), 1);
        AppStart.idle();
        // With 50% recorded for tag 1-57, the refusal dialog must name the 80% threshold.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString().contains("80%"));
    }

    @Test
    public void autoControlSettingsAreKept() {
        ReaderActivity home = open("101");
        home.findViewById(R.id.bt_auto_ctl_set).performClick();
        AppStart.idle();
        TextView pause = home.findViewById(R.id.video_autoctl_setup_pause);
        float before = Float.parseFloat(pause.getText().toString());
        home.findViewById(R.id.video_autoctl_setup_pause_plus).performClick();
        home.findViewById(R.id.video_autoctl_setup_ok).performClick();
        // The plus button adds 0.5 s to the shown seconds and the setting is kept in milliseconds:
        // a label of 2.0 becomes 2.5 and 2500 is expected; the long cast drops any fraction.
        assertTrue(AppStart.await(() -> (long) ((before + 0.5f) * 1000) == ReaderActivity.getDB().getConfigValueByKey("autoPauseInterval"), 100, 100));
        // the video's own replay switch
        long replay = ReaderActivity.getDB().getConfigValueByKey("autoReplay");
        home.findViewById(R.id.list_view).findViewById(R.id.bt_auto_ctl_replay).performClick();
        // 1 - replay expects the flag to flip between 0 and 1: 0 becomes 1 and 1 becomes 0.
        assertTrue(AppStart.await(() -> 1 - replay == ReaderActivity.getDB().getConfigValueByKey("autoReplay"), 100, 100));
    }

    @Test
    public void sentenceIsDubbedScoredKeptUploadedAndPlayedBack() throws Exception {
        // RECORD_AUDIO is granted before the activity opens, so recording is allowed when speak is
        // pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ReaderActivity home = open("101");
        AppStart.signIn(home, "wx-dubber");
        assertTrue(AppStart.await(() -> cues(101) == 2, 100, 100));
        // The sentence is set before speak is pressed; its word garden is what the server check
        // below looks for.
        AppStart.microphoneHears("She is reading a book in the garden.");
        ListView lines = home.findViewById(R.id.list_view_zm);
        lines.performItemClick(null, 1, 1);
        ListView videos = home.findViewById(R.id.list_view);
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        RecyclerView tools = home.findViewById(R.id.recyclerview_tool);
        @SuppressWarnings({"rawtypes", "unchecked"})
        RecyclerView.Adapter adapter = tools.getAdapter();
        // The tool view is built fresh from the adapter for item 1's view type, not taken from the
        // RecyclerView, and is never bound, so its speak button must be wired by
        // onCreateViewHolder alone.
        View speak = adapter.onCreateViewHolder(tools, adapter.getItemViewType(1)).itemView.findViewById(R.id.speak);
        // Each try clears the toasts and presses speak again; a try counts only when no toast
        // follows, so presses refused with a toast are simply repeated.
        assertTrue(AppStart.await(() -> {
            ShadowToast.reset();
            speak.performClick();
            return ShadowToast.getTextOfLatestToast() == null;
        }, 100, 100));
        String[] mark = new String[1];
        assertTrue(AppStart.await(() -> {
            // A mark is taken only from a dub scored 60 or more, and the poll ends only when page
            // 101's d_video list on the server also contains garden, so the dub was both kept and
            // uploaded.
            mark[0] = AppStart.value("select voice_mark_3 from page_voice where type=1 and page_id=101 and score>=60");
            return mark[0] != null && AppStart.fetch("https://www.app-server.example/load/user/d_video", "page_id=101").contains("garden");
        }, 200, 150));
        File kept = new File(DBHelper.mCurVoiceCachePath + mark[0] + ".dub");
        byte[] head = java.nio.file.Files.readAllBytes(kept.toPath());
        // The kept file must be over 1000 bytes, with a first byte of all ones and the top three
        // bits of its second byte set.
        assertTrue(head.length > 1000 && (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0);
        // Media info for the kept path lets the shadow player prepare that file when play is
        // pressed, and AppStart.playing must then report it as the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        adapter.onCreateViewHolder(tools, adapter.getItemViewType(0)).itemView.findViewById(R.id.play).performClick();
        assertEquals(DataSource.toDataSource(kept.getAbsolutePath()), AppStart.playing(home));
    }

    @Test
    public void localVideoPlaysWithItsSubtitleFile() throws Exception {
        ReaderActivity first = AppStart.home();
        File dir = new File(first.getExternalFilesDir(null), "Movies");
        dir.mkdirs();
        File video = new File(dir, "lesson.mp4");
        // The subtitle file takes the video's base name, lesson, and sits beside it in Movies.
        java.nio.file.Files.copy(new File(System.getProperty("stub.data"), "media/clip.mp4").toPath(), video.toPath());
        // Each SRT cue is an index, a start --> end time with milliseconds after the comma, an
        // English line and a Chinese line, then a blank line; three cues are written.
        java.nio.file.Files.writeString(new File(dir, "lesson.srt").toPath(),
                "1\n00:00:00,500 --> 00:00:01,500\nLocal line one.\n本地第一句。\n\n2\n00:00:01,600 --> 00:00:02,000\nLocal line two.\n本地第二句。\n\n"
                        + "3\n00:00:02,100 --> 00:00:02,900\nLocal line three.\n本地第三句。\n\n");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // the system opens the file with the app
        android.content.Intent view = new android.content.Intent(android.content.Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.fromFile(video), "video/mp4").setClass(first, ReaderActivity.class);
        // A second ReaderActivity is built from the ACTION_VIEW intent for the file, and setup
        // takes it through create, start and resume.
        ReaderActivity a = org.robolectric.Robolectric.buildActivity(ReaderActivity.class, view).setup().get();
        // One page_voice row holding Local line one shows the file's cues were stored as type-1
        // lines.
        assertTrue(AppStart.await(() -> "1".equals(AppStart.value("select count(*) from page_voice where type=1 and content=?", "Local line one.")), 100, 100));
        com.volokh.danylo.video_player_manager.ui.VideoPlayerView player = a.findViewById(R.id.list_view).findViewById(R.id.player);
        assertTrue(AppStart.await(() -> player.getCurrentPosition() > 0, 100, 100));
        // its lines scroll along as it plays, and the app goes on idling
        AppStart.idle();
        // The subtitle list must hold one row per cue written above: 3.
        assertEquals(3, ((ListView) a.findViewById(R.id.list_view_zm)).getAdapter().getCount());
    }

    @Test
    public void frameAtThePlayTimeIsSharedToWeChat() {
        ReaderActivity home = open("101");
        AppStart.signIn(home, "wx-frame-sharer");
        // the device's decoder has a frame at each millisecond of the video, online and cached
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(320, 180, android.graphics.Bitmap.Config.ARGB_8888);
        for (String source : new String[]{DBHelper.mCurVideoCachePath + AsyncVoicePlayer.getStringMd5("A Day at School") + ".v", "http://video.learn-app.example/v/101.mp4"}) {
            // A frame is added at every millisecond from 0 to 2000, the clip's length given in
            // open, keyed in microseconds (ms × 1000), so any play position the app reads has a
            // frame.
            for (long ms = 0; ms <= 2000; ms++) {
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(source), ms * 1000, frame);
            }
        }
        assertTrue(AppStart.await(() -> cues(101) == 2, 100, 100));
        // Clicking bt_play_type in the video's row is what must start the share activity.
        home.findViewById(R.id.list_view).findViewById(R.id.bt_play_type).performClick();
        android.content.Intent[] share = new android.content.Intent[1];
        // The condition stores the started intent in share[0] for the checks below; a lambda
        // cannot assign a local variable, hence the one-element array.
        assertTrue(AppStart.await(() -> (share[0] = shadowOf(home).getNextStartedActivity()) != null, 100, 100));
        assertTrue(share[0].getComponent().getClassName().endsWith("WXEntryActivity"));
        // imgUrl must name a non-empty file, the saved frame.
        assertTrue(new File(share[0].getStringExtra("imgUrl")).length() > 0);
        // the request is built and handed to the WeChat SDK, with no WeChat app behind it
        org.robolectric.Robolectric.buildActivity(com.galvifen.en.wxapi.WXEntryActivity.class, share[0]).setup();
    }
}
