package com.galvifen.shortVideo.adapter.items;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvifen.data.ZmItem;
import com.galvifen.db.DBHelper;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.pannel.VideoViewPager;
import com.galvifen.reader.AlertBuyShortVideoVip;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.Location;
import com.galvifen.reader.NextOp;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.galvifen.shortVideo.AutoCtlSetup;
import com.galvifen.shortVideo.ContentShortView;
import com.galvifen.shortVideo.DifWords;
import com.galvifen.shortVideo.adapter.holders.VideoViewHolder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;
import com.volokh.danylo.video_player_manager.manager.VideoItem;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.CurrentItemMetaData;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.MediaPlayerWrapper;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;
import com.volokh.danylo.visibility_utils.items.ListItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the player manager's VideoItem (playNewVideo, stopPlayback) and the visibility
 * utility's ListItem (getVisibilityPercents, setActive, deactivate). The visibility calculator
 * therefore decides which instance is active, and the shared manager decides which player view is
 * playing.
 */
public class BaseVideoItem implements VideoItem, ListItem
{
    private static final boolean SHOW_LOGS = false;
    private static final String TAG = "BaseVideoItem";

    /**
     * Host view that owns the state shared by all rows: the current cue list (curPageVoiceData),
     * cue time ranges (pageVoiceLocation), the current row view, the tutorial step and the hosting
     * activity.
     */
    private ContentShortView contentShortView;
    /**
     * Reused on each getVisibilityPercents call, which fills it through getLocalVisibleRect, so no
     * Rect is allocated per scroll frame.
     */
    private final Rect mCurrentViewRect = new Rect();
    /**
     * Holder bound by the latest update call. The ad callbacks and toPosition_v2 read it, so it
     * can refer to a recycled view rather than the row that is active now.
     */
    private VideoViewHolder videoViewHolder;
    /**
     * 1 while this row is the active one, 2 otherwise. setActive sets it to 1 and deactivate sets
     * it to 2, and async callbacks compare against 1 to drop late results.
     */
    private int isActive = 2; // 1 激活

    /**
     * Ad view from the last onADLoaded. It is destroyed before a new one replaces it, and again in
     * quit.
     */
    NativeExpressADView nativeExpressADView = null;
    /**
     * Ad loader, created at most once per item in update because of the null check, so rebinding
     * the same item does not request a second ad.
     */
    NativeExpressAD nativeExpressAD = null;

    /**
     * Parsed from the page map in the constructor. Only 1 gets video playback, cue loading and the
     * player listeners.
     */
    private int type = 1; // 1 短视频，8、9 广告
    /**
     * Content and page ids, used as database keys, as request fields and to tell this row's pages
     * apart from others.
     */
    private int x_id = 0;
    private int page_id = 0;
    private boolean loadZmSuccess = false;
    /**
     * Cleared on every activation and set once the player reports that the video is prepared.
     */
    private boolean prepareVideoSuccess = false;
    /**
     * Set to 1 by setActive when no local copy of the video exists. loadVoice then runs the online
     * access check and the cache download.
     */
    private int onLine = 2; // 1 在线播放
    /**
     * 1 means playback allowed and 2 means restricted. A refused access check sets 2, and the
     * purchase, gold-coin and reward-ad callbacks set it back to 1.
     */
    private int isAccess = 1; // 1 允许 2 限制
    /**
     * Adapter position from the last update. Only position 0 can start playing inside setActive,
     * and only after playAtOnce.
     */
    private int itemPosition = 0;
    /**
     * One-shot flag. playAtOnce sets it, and setActive clears it once it has started playback.
     */
    private boolean go_play = false;

    /**
     * Index into pageVoiceLocation of the cue last started, or -1 after prepare, completion or
     * error, meaning no cue yet.
     */
    private int curPos = 0; // 当前项目配音
    /**
     * Cue index chosen by seekToPosition. In single-cue mode (voice_play_type 1) it is the only
     * cue toPosition watches.
     */
    private int seekToPos = 0; // 当前项目配音
    /**
     * Last playback time in milliseconds given to toPosition. It is also the frame time used for
     * sharing and the arg1 sent by sendMseeage.
     */
    private int msec = 0; // 毫秒
    /**
     * Counts fallback replays after player errors. Reset on each activation and capped at two by
     * onErrorMainThread.
     */
    private int retryPlayVideo = 0;
    /**
     * Re-entry guard for the subtitle pipeline. loadVoice returns at once while it is set, so each
     * early return and each terminal callback in the pipeline clears it.
     */
    private boolean isLoadingVoice = false;
    /**
     * Set by toPosition once any cue ranges exist, so a later loadVoice call skips reloading cues
     * for this video.
     */
    private boolean hasShowZm = false;
    private CountDownTimer countDownTimer = null;
    /**
     * Total and current byte counts from the cache download's onLoading. onSuccess compares them
     * to tell a complete file from a short one.
     */
    private long downLoadTotal = 0;
    private long downLoadCurrent = 0;
    /**
     * Cue index found on the previous toPosition tick, -1 when playback was between cues.
     * Comparing it with curPos lets the tracker tell a cue start from a cue end.
     */
    private int temp_curPos = -1;
    /**
     * Timer armed by message 40 that pauses shortly before the current cue ends. pauseOrStart and
     * each new message 40 cancel it.
     */
    private CountDownTimer countDownZmEndTimer = null;
    /**
     * Used only by toPosition_v1. It records that an end was just sent for a cue transition, so
     * the next tick sends the matching start.
     */
    private boolean sendStart = false;

    /**
     * Pending auto-pause timer. While it is non-null the video is paused waiting to resume, and
     * autoPauseFinish uses that to end the pause early.
     */
    CountDownTimer videoPauseDownTimer;

    /**
     * Manager shared by every row. Starting or stopping playback through it affects whichever
     * player view it currently drives.
     */
    private final VideoPlayerManager<MetaData> mVideoPlayerManager;

    /**
     * Mutable page map shared with the caller. "show" is rewritten as the play source changes
     * (local file, cache file or URL), and "pages" holds the MD5 of the local subtitle file last
     * imported.
     */
    private HashMap<String, Object> curPageData;
    /**
     * Parse task in flight. It is cleared in onPostExecute and onCancelled.
     */
    private LoadDataTask mLoadTask;

    public HashMap<String, Object> getCurPageData() {
        return curPageData;
    }

    /**
     * Copies the collaborators and parses the numeric keys in order. A bad value stops parsing at
     * that key, so the later fields keep their defaults. For example, type "1" and a missing x_id
     * (which String.valueOf turns into "null") leave type 1, x_id 0 and page_id 0.
     */
    protected BaseVideoItem(ContentShortView contentShortView, final VideoPlayerManager<MetaData> videoPlayerManager, HashMap<String, Object> pageData) {
        this.mVideoPlayerManager = videoPlayerManager;
        this.contentShortView = contentShortView;
        this.curPageData = pageData;
        try {
            type = Integer.parseInt(String.valueOf(pageData.get("type")));
            x_id = Integer.parseInt(String.valueOf(curPageData.get("x_id")));
            page_id = Integer.parseInt(String.valueOf(curPageData.get("page_id")));
        } catch (NumberFormatException e) {
            ;
        }
    }

    /**
     * Binds this item to a recycled row view. It sets the row height from the holder, chooses ad
     * or video layout by type, and re-registers the listeners. It only sets up views; playback
     * starts later, in setActive.
     */
    public void update(int position, View convertView, VideoPlayerManager videoPlayerManager) {
        itemPosition = position;
        VideoViewHolder holder = (VideoViewHolder)convertView.getTag();
        videoViewHolder = holder;

        // Types 9 and 0 are both ad rows. Type 9 may load a native ad, while type 0 just hides
        // every video control.
        if (type == 9 || type == 0) { // 广告
            if (type == 9) {
                convertView.getLayoutParams().height = holder.mHeight;
                // Only users with vip 0 request an ad. The loader null check limits this to one
                // request per item even though update runs on every rebind.
                if (ReaderActivity.mUser.vip == 0) {
                    if (nativeExpressAD == null) {
                        nativeExpressAD = new NativeExpressAD(contentShortView.readerActivity, getMyADSize(), "YOUR_NATIVE_AD_POS_ID", new NativeExpressAD.NativeExpressADListener() {
                            @Override
                            public void onNoAD(AdError adError) {

                            }

                            @Override
                            public void onADLoaded(List<NativeExpressADView> list) {
                                // Destroys the view from an earlier load before the container is
                                // refilled, so an old ad view is not left alive.
                                if (nativeExpressADView != null) {
                                    nativeExpressADView.destroy();
                                }
                                // videoViewHolder is used here rather than the local holder, so
                                // the ad lands in whatever row this item was bound to most
                                // recently.
                                if (videoViewHolder.advContainer.getVisibility() != View.VISIBLE) {
                                    videoViewHolder.advContainer.setVisibility(View.VISIBLE);
                                }
                                if (videoViewHolder.advContainer.getChildCount() > 0) {
                                    videoViewHolder.advContainer.removeAllViews();
                                }
                                // loadAD(1) asks for one ad, so only the first entry of the list
                                // is used.
                                nativeExpressADView = list.get(0);
                                videoViewHolder.advContainer.addView(nativeExpressADView);

                                // The view is attached to the container first and rendered after
                                // that.
                                nativeExpressADView.render();
                            }

                            @Override
                            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onRenderFail(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onADExposure(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onADClicked(NativeExpressADView nativeExpressADView) {

                            }

                            @Override
                            public void onADClosed(NativeExpressADView nativeExpressADView) {
                                // Closing the ad clears and collapses the container, but only when
                                // it actually holds a view.
                                if (videoViewHolder.advContainer != null) {
                                    if (videoViewHolder.advContainer.getChildCount() > 0) {
                                        videoViewHolder.advContainer.removeAllViews();
                                        videoViewHolder.advContainer.setVisibility(View.GONE);
                                    }
                                }
                            }

                            @Override
                            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                            }

                            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                            }

                            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                            }
                        });
                        nativeExpressAD.loadAD(1);
                    }
                }
                // Whether or not an ad was requested, the row shows the ad container and hides the
                // player, so a type 9 row never shows video.
                holder.advContainer.setVisibility(View.VISIBLE);
                holder.mErrorTv.setText("");

                holder.mPlayer.setVisibility(View.GONE);
                holder.mErrorTv.setVisibility(View.VISIBLE);
                setItemListener(holder);
            } else {
                // Type 0 gets the fixed row height, an empty error text and every player control
                // hidden, leaving only the ad container.
                convertView.getLayoutParams().height = holder.mHeight;

                videoViewHolder.advContainer.setVisibility(View.VISIBLE);
                videoViewHolder.mPlayer.setVisibility(View.GONE);
                videoViewHolder.mCover.setVisibility(View.GONE);

                videoViewHolder.mPlayerControl.setVisibility(View.GONE);
                videoViewHolder.mPlayerImgBt.setVisibility(View.GONE);
                videoViewHolder.mPlayerMeImgBt.setVisibility(View.GONE);
                videoViewHolder.mProgressBar.setVisibility(View.GONE);
                videoViewHolder.mInfoView.setVisibility(View.GONE);
                videoViewHolder.mTitle.setVisibility(View.GONE);
                videoViewHolder.mPlayTypeBt.setVisibility(View.GONE);
                videoViewHolder.mBtView.setVisibility(View.GONE);

                holder.mErrorTv.setText("");
                videoViewHolder.mErrorTv.setVisibility(View.GONE);
                setItemListener(holder);
            }
        } else {
            // Short-video row: shows the title, the cover image and the player, and clears any ad
            // left in the recycled row.
            convertView.getLayoutParams().height = holder.mHeight;
            holder.mTitle.setText(String.valueOf(curPageData.get("title")));


            String icon = String.valueOf(curPageData.get("icon"));
            icon = Util.checkUrl(icon);
            // An empty icon is passed to Picasso as null. The URL string also serves as the
            // request tag.
            Picasso.get().load(TextUtils.isEmpty(icon) ? null : icon).tag(icon).fit().centerCrop().into(holder.mCover);
            // A recycled row may still hold an ad view from an ad item, so it is removed before
            // the video layout is shown.
            holder.advContainer.removeAllViews(); // 没广告 或 取消广告
            holder.advContainer.setVisibility(View.GONE);
            holder.mErrorTv.setText("");
            holder.mErrorTv.setVisibility(View.VISIBLE);

            String show = String.valueOf(curPageData.get("show"));
            // String.valueOf turns a missing "show" key into the text "null", which is not empty.
            // So TextUtils.isEmpty here only catches an empty value, and the player is shown for
            // any non-empty value on a type 1 row.
            if (!TextUtils.isEmpty(show)  && type == 1) {
                holder.mPlayer.setVisibility(View.VISIBLE);
                // The play source is stored as the player's view tag.
                holder.mPlayer.setTag(show);
            } else {
                holder.mPlayer.setVisibility(View.GONE);
            }

            // 自动调节按钮初始化状态
            if (AutoCtlSetup.autoPause == 1) {
                holder.mAutoCtlPauseBt.setBackgroundResource(R.color.selected_line);
            } else {
                holder.mAutoCtlPauseBt.setBackgroundResource(R.color.gray_light);
            }
            // As with the pause button above, the replay and delay buttons are coloured from the
            // global AutoCtlSetup flags on every rebind, so a recycled row shows the current
            // settings.
            if (AutoCtlSetup.autoReplay == 1) {
                holder.mAutoCtlReplayBt.setBackgroundResource(R.color.selected_line);
            } else {
                holder.mAutoCtlReplayBt.setBackgroundResource(R.color.gray_light);
            }
            if (AutoCtlSetup.showExplainDelay == 1) {
                holder.mAutoCtlDelayBt.setBackgroundResource(R.color.selected_line);
            } else {
                holder.mAutoCtlDelayBt.setBackgroundResource(R.color.gray_light);
            }

            // The learning-info panel is shown only on the row whose page id matches the page
            // whose cues the host currently holds.
            if (contentShortView.getCurPageVoicePageId() == page_id) {
                holder.mLearnInfoView.setVisibility(View.VISIBLE);
            } else {
                holder.mLearnInfoView.setVisibility(View.GONE);
            }

            // Called on every bind, and for type 1 this adds one more media player listener to the
            // holder's player.
            setItemListener(holder);
        }
    }

    /**
     * Size handed to the native ad loader in update.
     */
    private ADSize  getMyADSize() {
        return new ADSize(-1, -2);
    }

    /**
     * Releases the last loaded ad view. The ad loader field itself is kept.
     */
    public void quit() {
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }

    public boolean isActive() {
        return this.isActive == 1;
    }

    public int getType() {
        return type;
    }

    public int getPage_id() {
        return page_id;
    }

    /**
     * Called by the visibility calculator when this row becomes the most visible one. It resets
     * per-activation state, stops any playback, then shows the layout for the type. For type 1 it
     * resolves the play source and either starts playback or waits for the user.
     */
    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        // Per-activation reset: error retries, the prepared flag, online mode and the ad click
        // counter all start fresh on each activation.
        retryPlayVideo = 0;
        this.isActive = 1;
        prepareVideoSuccess = false;
        onLine = 2;
        clickCount = 0;

        // Hides the other rows' views and records this row's page id in the host before playback
        // changes.
        contentShortView.hideUnActiveView(newActiveView);
        contentShortView.updatePage_id(page_id);

        // Cue tracking switches to list mode (voice_play_type 2), so toPosition follows the whole
        // cue list rather than one sought cue.
        User.voice_play_type = 2;
        VideoViewHolder holder = (VideoViewHolder) newActiveView.getTag();

        // 停止所有正在播放的视频
        stopPlayback(mVideoPlayerManager);

        // Type 8 is an ad shown as a cover and title with an error label. Playback and the cue
        // list stay off, and the host's active view is cleared.
        if (type == 8) {
            contentShortView.hideZmListView();
            contentShortView.setPauseState(true);
            contentShortView.updateNewActiveView(null, 0);

            holder.advContainer.setVisibility(View.GONE);
            holder.mCover.setVisibility(View.VISIBLE);

            holder.mPlayer.setVisibility(View.GONE);
            holder.mPlayerControl.setVisibility(View.GONE);
            holder.mPlayerImgBt.setVisibility(View.GONE);
            holder.mPlayerMeImgBt.setVisibility(View.GONE);
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mInfoView.setVisibility(View.VISIBLE);
            holder.mTitle.setVisibility(View.VISIBLE);

            holder.mPlayTypeBt.setVisibility(View.GONE);
            holder.mBtView.setVisibility(View.INVISIBLE);

            holder.mErrorTv.setVisibility(View.VISIBLE);
            holder.mErrorTv.setText("广告");

            stopPlayback(mVideoPlayerManager);
            return;
        } else if (type == 9) {
            contentShortView.hideZmListView();
            contentShortView.setPauseState(true);
            contentShortView.updateNewActiveView(null, 0);

            holder.advContainer.setVisibility(View.VISIBLE);
            holder.mPlayer.setVisibility(View.GONE);
            holder.mCover.setVisibility(View.GONE);

            holder.mPlayerControl.setVisibility(View.GONE);
            holder.mPlayerImgBt.setVisibility(View.GONE);
            holder.mPlayerMeImgBt.setVisibility(View.GONE);
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mInfoView.setVisibility(View.GONE);
            holder.mTitle.setVisibility(View.GONE);

            holder.mPlayTypeBt.setVisibility(View.GONE);
            holder.mBtView.setVisibility(View.INVISIBLE);

            holder.mErrorTv.setText("");

            stopPlayback(mVideoPlayerManager);
            return;
        } else if (type == 1) {
            contentShortView.updateNewActiveView(newActiveView, newActiveViewPosition);
            contentShortView.setPauseState(false);
            contentShortView.clearLoadWordsExplainList();

            String show = String.valueOf(curPageData.get("show"));
            String title = String.valueOf(curPageData.get("title"));
            ReaderActivity.setCurContentInfo(type, x_id, title);

            // No play source at all: the row shows error [01] and stays stopped.
            if (TextUtils.isEmpty(show)) { // 此页无视频
                holder.advContainer.setVisibility(View.GONE);
                holder.mPlayerControl.setVisibility(View.GONE);
                holder.mPlayerImgBt.setVisibility(View.GONE);
                holder.mPlayerMeImgBt.setVisibility(View.GONE);

                holder.mErrorTv.setVisibility(View.VISIBLE);
                holder.mErrorTv.setText("数据无效，请观看其它视频[01]");
                stopPlayback(mVideoPlayerManager);
                return;
            }

            // The play source is looked up in order: the path already in "show", then a local path
            // stored in the database for this title, then the cache file named after the title's
            // MD5, then the online URL. A hit updates "show" in the page map.
            boolean isExit = new File(show).exists(); // 是否已经缓存播放
            if (!isExit) { // 检查本地缓存
                String localPath = ReaderActivity.getDB().getLocalVideoByTitle(curPageData);
                if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
                    isExit = true;
                    curPageData.put("show", localPath);
                }
            }

            // Checks the value of "show" read at the start of this branch, not an updated value. A
            // value with no dot, such as the text "null" from a missing key, gets error [02].
            if (show.lastIndexOf(".") < 0) { // 此页无视频
                holder.advContainer.setVisibility(View.GONE);
                holder.mPlayerControl.setVisibility(View.GONE);
                holder.mPlayerImgBt.setVisibility(View.GONE);
                holder.mPlayerMeImgBt.setVisibility(View.GONE);

                holder.mErrorTv.setVisibility(View.VISIBLE);
                holder.mErrorTv.setText("数据无效，请观看其它视频[02]");
                stopPlayback(mVideoPlayerManager);
                return;
            }

            if (!isExit) {
                // The cache name is the MD5 of the title plus ".v" in the current cache directory.
                // It is the same name the online cache download writes, so a finished download is
                // found here on a later activation.
                String tempPath = DBHelper.mCurVideoCachePath + AsyncVoicePlayer.getStringMd5(title) + ".v";
                if (new File(tempPath).exists()) {
                    isExit = true;
                    curPageData.put("show", tempPath);
                    // Stores the found cache path in the database so later lookups by title can
                    // find it.
                    ReaderActivity.getDB().updateShortVideoPath(curPageData);
                } else {
                    // Nothing local was found, so the online "url" is used, or "subject" when
                    // "url" is empty.
                    String url = String.valueOf(curPageData.get("url"));
                    if (TextUtils.isEmpty(url)) {
                        url = String.valueOf(curPageData.get("subject"));
                    }
                    curPageData.put("show", url);
                }
            }

            // onLine 1 makes loadVoice run the access check and start a cache download.
            if (!isExit) { // 在线播放
                onLine = 1;
            }

            if (isAccess == 1) {
                // Auto-play happens only for the first row, and only when playAtOnce was called
                // before this activation.
                if (itemPosition == 0 && go_play) {
                    holder.advContainer.setVisibility(View.GONE);
                    holder.mCover.setVisibility(View.VISIBLE);
                    holder.mPlayer.setVisibility(View.VISIBLE);
                    holder.mPlayerControl.setVisibility(View.GONE);
                    holder.mPlayerImgBt.setVisibility(View.GONE);
                    holder.mPlayerMeImgBt.setVisibility(View.GONE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.mInfoView.setVisibility(View.VISIBLE);
                    holder.mTitle.setVisibility(View.VISIBLE);

                    holder.mPlayTypeBt.setVisibility(View.GONE);
                    holder.mBtView.setVisibility(View.INVISIBLE);
                    holder.mErrorTv.setText("正在准备播放 ...");

                    // The shared player is reset before the new source is given to it.
                    mVideoPlayerManager.resetMediaPlayer();
                    playNewVideo(new CurrentItemMetaData(newActiveViewPosition, newActiveView), holder.mPlayer, mVideoPlayerManager);
                    contentShortView.setPauseState(false);
                    // Cue loading starts together with playback, so the cue list can be ready when
                    // the first cue is reached.
                    loadVoice();
                    // go_play is consumed so that a later activation of this row waits for the
                    // user again.
                    go_play = false;
                } else {
                    // Any other allowed row shows its cover with the two play buttons and waits
                    // for a tap (see playByUser).
                    holder.advContainer.setVisibility(View.GONE);
                    holder.mCover.setVisibility(View.VISIBLE);
                    holder.mPlayer.setVisibility(View.VISIBLE);
                    holder.mPlayerControl.setVisibility(View.GONE);
                    holder.mPlayerImgBt.setVisibility(View.VISIBLE);
                    holder.mPlayerMeImgBt.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.GONE);
                    holder.mInfoView.setVisibility(View.VISIBLE);
                    holder.mTitle.setVisibility(View.VISIBLE);

                    holder.mPlayTypeBt.setVisibility(View.GONE);
                    holder.mBtView.setVisibility(View.INVISIBLE);
                    holder.mErrorTv.setText("");
                }
            } else {
                // Restricted row: shows error [03], opens the purchase flow and stops playback.
                holder.advContainer.setVisibility(View.GONE);
                holder.mCover.setVisibility(View.VISIBLE);
                holder.mPlayer.setVisibility(View.VISIBLE);
                holder.mPlayerControl.setVisibility(View.GONE);
                holder.mPlayerImgBt.setVisibility(View.VISIBLE);
                holder.mPlayerMeImgBt.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mInfoView.setVisibility(View.VISIBLE);
                holder.mTitle.setVisibility(View.VISIBLE);

                holder.mPlayTypeBt.setVisibility(View.GONE);
                holder.mBtView.setVisibility(View.INVISIBLE);
                holder.mErrorTv.setVisibility(View.VISIBLE);
                holder.mErrorTv.setText("播放受限[03]");

                toBuy();
                stopPlayback(mVideoPlayerManager);
            }
        } else {
            // Any other type just stops playback.
            stopPlayback(mVideoPlayerManager);
        }
    }

    /**
     * Purchase entry point, used by every "restricted" path in this class.
     */
    private void toBuy() {
        getVipFee();
    }


    /**
     * Asks the server for the VIP offer. On an "r" of "success" it prepares ReaderActivity.nextOp
     * with the content and three grant callbacks, then shows the buy dialog. The progress
     * indicator is shown in onStart and hidden in both outcomes.
     */
    private void getVipFee() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("code", "YOUR_VIP_FEE_CODE");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.learn-app.example/reader/ffvip", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                contentShortView.readerActivity.showProgress();
            }

            @Override
            public void onSuccess(ResponseInfo<String> ret) {
                contentShortView.readerActivity.hideProgress();
                String state = ret.result;
                // getString and getInt throw JSONException for a missing field, so a reply without
                // any of title, fee, peroid, body, gold_coins_fee, period_gold or product_id shows
                // no dialog and only prints the exception.
                try {
                    final JSONObject obj = new JSONObject(state);
                    String r = obj.getString("r");
                    if (r.equals("success")) {
                        // nextOp is cleared first so callbacks left from an earlier offer cannot
                        // fire for this one.
                        ReaderActivity.nextOp.clear();
                        ReaderActivity.nextOp.setOrgContentInfo(curPageData);
                        ReaderActivity.nextOp.setPayCallback(new NextOp.PayCallback() {
                            @Override
                            public void done() {
                                // A paid purchase grants VIP, auto controls and OCR, turns ads off
                                // and reopens access. The flags are also written to the database
                                // so they survive a restart.
                                ReaderActivity.mUser.vip =  1;
                                User.video_auto_ctl = 1;
                                User.ocr_ctl = 1;
                                User.show_ad = 0;
                                isAccess = 1;
                                ReaderActivity.getDB().updateConfig("_key='show_ad'", "show_ad", User.show_ad);
                                ReaderActivity.getDB().updateConfig("_key='video_auto_ctl'", "video_auto_ctl", User.video_auto_ctl);
                                ReaderActivity.getDB().updateUserVip(ReaderActivity.mUser);
                            }
                        });
                        ReaderActivity.nextOp.setPayByGoldcoinsCallback(new NextOp.PayByGoldcoinsCallback() {
                            @Override
                            public void done(String arg) {
                                // "ok" grants only auto controls and access, "lack" shows a
                                // balance message, and any other reply is ignored.
                                if ("ok".equals(arg)) {
                                    User.video_auto_ctl = 1;
                                    isAccess = 1;
                                    ReaderActivity.getDB().updateConfig("_key='video_auto_ctl'", "video_auto_ctl", User.video_auto_ctl);
                                    ReaderActivity.getDB().updateUserVip(ReaderActivity.mUser);
                                    contentShortView.readerActivity.alertDialog("金币购买成功！");
                                } else if ("lack".equals(arg)) {
                                    contentShortView.readerActivity.alertDialog("金币余额不足！");
                                }
                            }
                        });
                        ReaderActivity.nextOp.setRewardADCallback(new NextOp.RewardADCallback() {
                            @Override
                            public void done() {
                                // A watched reward ad grants auto controls and access for this
                                // session only. Nothing is written to the database.
                                User.video_auto_ctl = 1;
                                isAccess = 1;
                            }
                        });
                        AlertBuyShortVideoVip ab = new AlertBuyShortVideoVip(contentShortView.readerActivity);
                        ab.show(obj.getString("title") + "仅需：<br/>￥" +
                                obj.getString("fee") + " 元/" + obj.getString("peroid") + "。<br/>" +
                                obj.getString("body"), "金币购买需：<br/>" + obj.getString("gold_coins_fee") + " 金币/" + obj.getString("period_gold")+"。", obj.getInt("product_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                contentShortView.readerActivity.hideProgress();
            }
        });
    }

    /**
     * Asks the next setActive on row 0 to start playback by itself.
     */
    public void playAtOnce() {
        go_play = true;
    }

    /**
     * Starts the subtitle pipeline for the active row and, when playing online, the access check
     * with its cache download. The guard flags stop it from running twice at once, and from
     * running again after cues have been shown for this video.
     */
    public void loadVoice() {
        if (isLoadingVoice) {
            return;
        }
        if (hasShowZm) { // 如果当前视频已经有配音文本数据，则不再获取数据
            return;
        }
        // The guard is set before any async work. getVoiceData or the task it starts clears it on
        // every path that ends.
        isLoadingVoice = true;
        if (isActive == 1) {
            getVoiceData(false);

            // Online only: the access check runs alongside cue loading. If access is granted, its
            // callback downloads a local cache copy.
            if (onLine == 1) {
                getOnlineVideoAccess(1, x_id, page_id, new VideoViewPager.OnVideoCacheDownLoaded() {
                    @Override
                    public void downLoaded(int page_id) {
                        // If "show" already names an existing .v cache file, nothing is
                        // downloaded.
                        String url = String.valueOf(curPageData.get("show"));
                        if (url.endsWith(".v")) {
                            if (new File(url).exists()) {
                                return;
                            }
                        }
                        String title = String.valueOf(curPageData.get("title"));
                        int index = url.lastIndexOf(".");
                        // A URL with no dot is not cached.
                        if (index < 0) {
                            return;
                        }
                        String ext = url.substring(index, url.length()).toLowerCase(Locale.getDefault());

                        String md5 = AsyncVoicePlayer.getStringMd5(title);

                        // Same name that setActive looks for, so the next activation plays the
                        // local copy instead of streaming.
                        String localPath = DBHelper.mCurVideoCachePath + md5 + ".v";


                        downLoadCacheFile(url, localPath, page_id);

                    }
                });
            }
        } else {
            isLoadingVoice = false;
        }
    }

    /**
     * Decides the vip level used for cues and starts FenxiZmFileTask. onlyLocal is true on the
     * pass after a parse, and then the task stops instead of downloading again if the database
     * still has no cues. A missing or bad flag counts as 2.
     */
    private void getVoiceData(boolean onlyLocal) {
        if (isActive == 1 && type == 1) {
            int vip, isVip;
            try {
                isVip = Integer.parseInt(String.valueOf(curPageData.get("isVip")));
            } catch (NumberFormatException e) {
                isVip = 2;
            }
            // Pages flagged isVip 1 or 3 are loaded with vip 1. Other pages use vip 0 unless the
            // redirect below applies.
            if (isVip == 3 || isVip == 1) {
                vip = 1;
            } else {
                int hVip;
                try {
                    hVip = Integer.parseInt(String.valueOf(curPageData.get("hVip")));
                } catch (NumberFormatException e) {
                    hVip = 2;
                }
                // A VIP user on a page with hVip 1 gets the whole item opened in the activity's
                // content viewer instead of cues, and the guard is released here because no task
                // will run.
                if (ReaderActivity.mUser.vip > 0 && hVip == 1) {
                    contentShortView.readerActivity.showContentByItem(curPageData, ReaderActivity.from);
                    isLoadingVoice = false;
                    return;
                } else {
                    vip = 0;
                }
            }


            FenxiZmFileTask task = new FenxiZmFileTask(vip, onlyLocal);
            // Runs on a fresh cached thread pool created for this call.
            task.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            isLoadingVoice = false;
        }
    }

    /**
     * Background step of the pipeline. It looks for a subtitle file next to a local video and
     * records whether it differs from the one imported before. onPostExecute then loads cues from
     * the database or moves on to a parse or a download.
     */
    private class FenxiZmFileTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Path of the best-matching local subtitle file, set only when one is found.
         */
        String mLocalZmPath;
        /**
         * True when the local subtitle's MD5 differs from the one stored in "pages". Old cues are
         * then cleared, and onPostExecute skips the database read so the file gets parsed.
         */
        boolean zmFileChanged = false;
        boolean hasLocalZm = false;
        int vip;
        /**
         * Same meaning as onlyLocal in getVoiceData.
         */
        boolean end;

        public FenxiZmFileTask(int vip, boolean end) {
            this.vip = vip;
            this.end = end;
        }

        /**
         * Runs only when "show" is an existing local file with a dot in its name. A streaming URL
         * skips the search and returns true with no local subtitle.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            String show = String.valueOf(curPageData.get("show"));
            File vf = new File(show);
            if (vf.isFile() && vf.exists() && show.contains(".")) {
                try {
                    String localPath = vf.getParent() + "/";
                    String localVideoName = vf.getName();

                    List<String> forMatchFileList = new ArrayList<>();
                    // Accepts .ass, .srt and .ssa names. The match is case-sensitive, so ".SRT" is
                    // not found.
                    FilenameFilter suffixNameFilter = new FilenameFilter() {
                        @Override
                        public boolean accept(File file, String s) {
                            return  s.endsWith(".ass") || s.endsWith(".srt") || s.endsWith(".ssa");
                        }
                    };
                    // The video's own folder and five subtitle subfolder names under it are
                    // searched. Folders that do not exist are skipped.
                    String[] checkLocalZMPath = {
                            localPath,
                            localPath + "subtitles/",
                            localPath + "subtitle/",
                            localPath + "subs/",
                            localPath + "sub/",
                            localPath + "字幕/"
                    };

                    File zmFile;
                    for (int i = 0; i < checkLocalZMPath.length; i++) {
                        String curPath = checkLocalZMPath[i];
                        zmFile = new File(curPath);
                        if (zmFile.exists() && zmFile.isDirectory()) {
                            String[] tmpSrts = zmFile.list(suffixNameFilter);
                            for (int j = 0; j < tmpSrts.length; j++) {
                                forMatchFileList.add(curPath + tmpSrts[j]);
                            }
                        }
                    }

                    // 按文件名逐字符比对，找出与视频名最相近的字幕文件
                    char[] videoNameArr = localVideoName.toLowerCase().toCharArray();
                    // Each candidate is scored by how many positions hold the same character as
                    // the lower-cased video name. For video "ep01.mp4", "ep01.srt" scores 5 (e, p,
                    // 0, 1 and the dot) and "ep02.srt" scores 4, so ep01.srt wins.
                    int maxSimilarCount = 0;
                    String localBestMatchNamePath = "";
                    for (int i = 0; i < forMatchFileList.size(); i++) {
                        String curFile = forMatchFileList.get(i);
                        char[] curFileArr = curFile.substring(curFile.lastIndexOf("/") + 1).toLowerCase().toCharArray();

                        int curSimilarCount = 0;
                        for (int j = 0; j < videoNameArr.length; j++) {
                            if ((j < curFileArr.length) && (videoNameArr[j] == curFileArr[j])) {
                                curSimilarCount ++;
                            }
                        }

                        // The comparison is strict, so on a tie the candidate found first (the
                        // earlier folder in the list) is kept.
                        if (curSimilarCount > maxSimilarCount) {
                            maxSimilarCount = curSimilarCount;
                            localBestMatchNamePath = forMatchFileList.get(i);
                        }
                    }

                    String fileMD5 = "";
                    // A candidate scoring 0 is never used, so a folder holding only unrelated
                    // names gives no local subtitle.
                    if (maxSimilarCount > 0) {
                        zmFile = new File(localBestMatchNamePath);
                        if (zmFile.exists()) {
                            mLocalZmPath = localBestMatchNamePath;
                            hasLocalZm = true;
                            fileMD5 = Util.getFileMD5(zmFile);
                        }
                    }

                    if (hasLocalZm) {
                        // The MD5 stored under "pages" is compared with the file's MD5. A new or
                        // edited file clears the old cues in the database and stores the new MD5,
                        // so only a changed file is parsed again.
                        if (fileMD5.equals(curPageData.get("pages"))) {
                            zmFileChanged = false;
                        } else {
                            zmFileChanged = true;
                            ReaderActivity.getDB().clearOldZmData(1, x_id, page_id);
                            ReaderActivity.getDB().saveZmFileMd5(1, x_id, page_id, fileMD5);
                            curPageData.put("pages", fileMD5);
                        }
                    }
                } catch (Exception e) {
                    ;
                }
            }
            return true;
        }

        /**
         * Refreshes the host's cue list and time ranges from the database, then goes on by case:
         * show the list when there are cues, stop on the second pass, parse the local file, or
         * download the cues.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            contentShortView.curPageVoiceData.clear();
            // After a change the old cues were just cleared, so the database read is skipped and
            // the list stays empty, which forces the parse below.
            if (!zmFileChanged) {
                contentShortView.curPageVoiceData.addAll(ReaderActivity.getDB().getPageVoiceData(vip, 1, x_id, page_id));
                contentShortView.calUserLearnData();
            }
            contentShortView.notifyDataSetChangedZmListView();

            // Time ranges are rebuilt from the new cue list every time, keeping pageVoiceLocation
            // index-aligned with curPageVoiceData.
            contentShortView.pageVoiceLocation.clear();
            contentShortView.pageVoiceLocation.addAll(getPageVoiceLocation());
            if (contentShortView.curPageVoiceData.isEmpty()) {
                // On the pass after a parse (end true), an empty list ends the pipeline, so a file
                // that yields no cues does not start another download.
                if (end) {
                    isLoadingVoice = false;
                    return;
                }
                // A local subtitle file takes priority over the download, and it is parsed with
                // the local flag so it is not deleted afterwards.
                if (hasLocalZm) {
                    parseVoiceFile(mLocalZmPath, vip, true);
                    isLoadingVoice = false;
                    return;
                }
                downloadVoice(vip);
            } else {
                showVoiceList();
                isLoadingVoice = false;
            }
        }
    }

    /**
     * Shows the cue list and writes one read-log entry, but only for an active type 1 row.
     */
    private void showVoiceList() {
        if (isActive == 1 && type == 1) {
            contentShortView.showZmListView();
            // 当前内容产生一次记录
            ReaderActivity.getDB().insertLogRead(1, x_id, page_id);
        }
    }

    /**
     * Downloads the page's subtitle file, named by "fzm", into the data folder. A successful
     * download goes to parseVoiceFile, and the row's error label reports the progress.
     */
    private void downloadVoice(int vip) {
        if (isActive == 1 && type == 1) {
            final int cur_page_id = page_id;

            String url = String.valueOf(curPageData.get("fzm"));
            String ext = "";
            // The extension includes its dot. A name with no dot makes substring(-1) throw, which
            // is caught, so ext stays empty and the download is skipped. The same happens for the
            // text "null" from a missing key.
            try {
                ext = url.substring(url.lastIndexOf("."), url.length());
            } catch (RuntimeException e) {
                ;
            }
            if (TextUtils.isEmpty(ext)) {
                isLoadingVoice = false;
                return;
            }
            // For example page 42 with an ".srt" name downloads to DATA_PATH + "zimu-42.srt". The
            // name is fixed per page, so a second download overwrites the first.
            String localPath = DBHelper.DATA_PATH + "zimu-" + cur_page_id  + ext;
            url = "https://download.learn-app.example/video-en/" + url;

            new HttpUtils().download(url, localPath, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                    // A row that became inactive before the download began leaves the label alone.
                    if (isActive != 1) {
                        return;
                    }

                    View convertView = contentShortView.getCurVideoItemView();
                    if (convertView != null) {
                        VideoViewHolder holder;
                        holder = (VideoViewHolder) convertView.getTag();
                        holder.mErrorTv.setVisibility(View.VISIBLE);
                        holder.mErrorTv.setText("加载剧本...");
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // The file is parsed even when the row has since become inactive, since the
                    // cues are stored by page and can be used later. The parse is skipped only
                    // when the host has no current row view, and then the guard is released.
                    View convertView = contentShortView.getCurVideoItemView();
                    if (convertView != null) {
                        VideoViewHolder holder;
                        holder = (VideoViewHolder) convertView.getTag();
                        if (isActive != 1) {
                            isLoadingVoice = false;
                            holder.mErrorTv.setText("");
                        } else {
                            holder.mErrorTv.setVisibility(View.VISIBLE);
                            holder.mErrorTv.setText("获取成功，解析剧本...");
                        }
                        parseVoiceFile(localPath, vip, false);
                    } else {
                        isLoadingVoice = false;
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failure shows error [04] only on an active row. The guard is released in
                    // every case.
                    View convertView = contentShortView.getCurVideoItemView();
                    if (convertView != null) {
                        VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                        if (isActive != 1) {
                            isLoadingVoice = false;
                            holder.mErrorTv.setText("");
                            return;
                        }
                        holder.mErrorTv.setVisibility(View.VISIBLE);
                        holder.mErrorTv.setText("加载剧本失败，请重试[04]。");
                    }
                    isLoadingVoice = false;
                }
            });
        } else {
            isLoadingVoice = false;
        }
    }

    /**
     * Starts LoadDataTask on the activity's shared data executor. downLoadLocal marks the file as
     * local so the task keeps it instead of deleting it.
     */
    private void parseVoiceFile(String localPath, int vip, boolean downLoadLocal) {
        mLoadTask = new LoadDataTask(localPath, vip);
        if (downLoadLocal) {
            mLoadTask.setLocal();
        }
        mLoadTask.executeOnExecutor(ReaderActivity.loadDataExecutorService);
    }

    /**
     * Parses an .ass/.ssa or .srt file into ZmItem cues, saves them in the database, and hands
     * control back to getVoiceData(true) on success.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        private String fileName = "";
        private boolean taskState = false;
        private int vip;
        private boolean isLocal = false;

        LoadDataTask(String localFileName, int vip) {
            super();
            this.fileName = localFileName;
            this.taskState = false;
            this.vip = vip;
        }

        public void setLocal() {
            isLocal = true;
        }

        /**
         * Returns true only when the file exists, has a known extension and its cues were saved.
         * The file is deleted in every case unless it was marked local.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            if (TextUtils.isEmpty(this.fileName)) {
                return false;
            }

            try {
                File zmFile = new File(this.fileName);
                    if (!zmFile.exists()) {
                        return false;
                    }
                    if (!zmFile.isFile()) {
                        return false;
                    }
                    int index = this.fileName.lastIndexOf(".");
                    if (index < 0) {
                        return false;
                    }
                    // All cues from this file share one page key built from type 1, x_id and
                    // page_id.
                    PageId pageId = new PageId(1, x_id, page_id);

                    String ext = this.fileName.substring(index, this.fileName.length()).toLowerCase(Locale.getDefault());
                    List<ZmItem> dataList = new ArrayList<>();
                    // ASS/SSA: only Dialogue lines are read. Other lines, including style and
                    // script sections, are skipped.
                    if (".ass".equals(ext) || ".ssa".equals(ext)) {
                        // The file's charset is detected first, so non-UTF-8 files decode
                        // correctly.
                        String filecharset = Util.getCharset(zmFile);
                        BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), filecharset));
                        try {
                        String line = bufReader.readLine();
                        while (line != null) {
                            line = line.trim();
                            if (!TextUtils.isEmpty(line)) {
                                // The first pattern picks lines starting with "Dialogue:" or
                                // "dialogue:". The second flags a line that ends in a {...}
                                // override block, and the condition below skips such lines
                                // entirely.
                                Pattern timePattern = Pattern.compile("^Dialogue:.*|^dialogue:.*");
                                Matcher matchDialogue = timePattern.matcher(line);

                                timePattern = Pattern.compile(".*\\{[^\\{]*\\}$");
                                Matcher matchDialogueEnd = timePattern.matcher(line);

                                if (matchDialogue.matches() && !matchDialogueEnd.matches()) {
                                    // Override blocks such as {\i1} are removed before the line is
                                    // split on commas.
                                    line = line.replaceAll("\\{[^\\{]*\\}", "");
                                    String[] remark = line.split("\\,");
                                    // ASS field layout: index 1 is the start time, index 2 the end
                                    // time, and the text starts at index 9. Lines with fewer than
                                    // 10 fields are skipped.
                                    if (remark.length >= 10) {
                                        String startTimeStr = remark[1];
                                        String endTimeStr = remark[2];

                                        String show = "";
                                        // The text may itself contain commas, so fields 9 and
                                        // later are joined again with ", ". Fields holding 20 or
                                        // more digits are dropped.
                                        for (int i = 9; i < remark.length; i++) {
                                            int countNumChar = 0;
                                            Pattern pattern = Pattern.compile("[0-9]{1}");
                                            Matcher matchNum = pattern.matcher(remark[i]);
                                            while (matchNum.find()) {
                                                countNumChar ++;
                                            }
                                            if (countNumChar >= 20) {
                                                continue;
                                            }
                                            if (!TextUtils.isEmpty(remark[i])) {
                                                show = show +  "" + remark[i] + ", ";
                                            }
                                        }
                                        // Trimming and removing the final character strips the
                                        // trailing comma. "Hello, world" split into "Hello" and "
                                        // world" rejoins as "Hello,  world, ", which becomes
                                        // "Hello,  world".
                                        show = show.trim();
                                        show = show.substring(0, show.length() - 1);

                                        // Text of 200 characters or more is skipped.
                                        if (!TextUtils.isEmpty(show) && show.length() < 200) {
                                            // Splits on the ASS line break \N or a real newline.
                                            // Each part is then sorted into English or Chinese.
                                            remark = show.split("\\\\N|\n");

                                            String en = "";
                                            String zh = "";

                                            for (int i = 0; i < remark.length; i++) {
                                                // A part holding any character in the range U+4E00
                                                // to U+9FFF goes to zh. Every other part is cleaned
                                                // to ASCII and added to en.
                                                Pattern pattern = Pattern.compile(".*[\u4E00-\u9FFF]+.*");
                                                Matcher matchNum = pattern.matcher(remark[i]);
                                                if (matchNum.matches()) {
                                                    zh = zh + filterString(remark[i]);
                                                } else {
                                                    en = en + " " + filterEnString(remark[i].trim());
                                                }
                                            }

                                            // The stored text is the English part, and it falls
                                            // back to the Chinese part when the English part is
                                            // empty.
                                            show = en.trim();
                                            if (TextUtils.isEmpty(show)) {
                                                show = zh.trim();
                                            }
                                            if (!TextUtils.isEmpty(show)) {
                                                // ASS times have centiseconds, so a "0" is appended
                                                // to make milliseconds, and the date prefix is
                                                // subtracted. "0:01:02.34" becomes "0:01:02.340",
                                                // which gives 62340 ms.
                                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS", Locale.getDefault());
                                                long startTime = 0, endTime = 0;
                                                try {
                                                    long startDate = df.parse("2017-09-01-" + "00:00:00.0").getTime();
                                                    startTime = df.parse("2017-09-01-" + startTimeStr.trim() + "0").getTime() - startDate;
                                                    endTime = df.parse("2017-09-01-" + endTimeStr.trim() + "0").getTime() - startDate;
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                // A cue is kept only when both times are above 0, so
                                                // a cue starting at exactly 0:00:00.00 or with
                                                // unparsable times is dropped.
                                                if (startTime > 0 && endTime > 0) {
                                                    ZmItem data = ZmItem.create(1, pageId, startTime, endTime, show, zh, vip);
                                                    dataList.add(data);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            line = bufReader.readLine();
                        }
                        } finally {
                            bufReader.close();
                        }
                    } else if (".srt".equals(ext)) {
                        String startTimeAndEndTime = "";
                        String zh = "";
                        String eg = "";
                        int lineNumber = 1, startTimeLineNumber = 2;
                        long startMsec = 0, endMsec = 0;
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss,SSS", Locale.getDefault());

                        String filecharset = Util.getCharset(zmFile);
                        BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), filecharset));
                        try {
                        String line = bufReader.readLine();
                        while (line != null) {
                            line = line.trim();
                            // A block is stored only when a blank line follows it, so the last cue
                            // of a file with no trailing blank line is not saved.
                            if (TextUtils.isEmpty(line)) {
                                startTimeAndEndTime = eg.trim();
                                if (TextUtils.isEmpty(startTimeAndEndTime)) {
                                    startTimeAndEndTime = zh.trim();
                                }
                                // A cue is stored only with both times above 0 and text under 300
                                // characters. The stored text is the English lines, with the
                                // Chinese lines used when there is no English.
                                if (startMsec > 0 && endMsec > 0 && !TextUtils.isEmpty(startTimeAndEndTime)) {
                                    if(startTimeAndEndTime.length() < 300) {
                                        ZmItem data = ZmItem.create(1, pageId, startMsec, endMsec, startTimeAndEndTime, zh, vip);
                                        dataList.add(data);
                                    }
                                }
                                startTimeAndEndTime = "";
                                zh = "";
                                eg = "";
                                lineNumber = 1;
                                startMsec = 0;
                                endMsec = 0;
                                line = bufReader.readLine();
                                continue;
                            }
                            // The second line of a block is read as "start --> end". Lines without
                            // exactly one arrow leave both times at 0, so the block is dropped.
                            if (lineNumber == startTimeLineNumber) {
                                String [] dateRemark = line.split("-->");
                                if (dateRemark.length == 2) {
                                    try {
                                        // The date prefix turns an SRT time into milliseconds
                                        // since midnight. "00:01:02,340" gives 62340 ms.
                                        long startDate = df.parse("2017-09-01-" + "00:00:00,0").getTime();
                                        startMsec = df.parse("2017-09-01-" + dateRemark[0].trim()).getTime() - startDate;
                                        endMsec = df.parse("2017-09-01-" + dateRemark[1].trim()).getTime() - startDate;
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            if (lineNumber > 2) {
                                // 去掉 ssa 字幕命令
                                line = line.replaceAll("\\{[^\\{]*\\}", "");
                                line = line.trim();
                                // Lines with characters in U+4E00 to U+9FFF, and lines made of one
                                // [bracketed] note, go to zh joined by newlines. Other lines go to
                                // eg joined by spaces.
                                Pattern pattern = Pattern.compile(".*[\u4E00-\u9FFF]+.*|^\\[.*\\]$");
                                Matcher matchNum = pattern.matcher(line);
                                if (matchNum.matches()) { // 中文
                                    if (!TextUtils.isEmpty(zh)) {
                                        zh = zh + "\n" + filterString(line);
                                    } else {
                                        zh = zh + filterString(line);
                                    }
                                } else { // 英文
                                    eg = eg + " " + filterEnString(line);
                                }
                            }
                            lineNumber ++;
                            line = bufReader.readLine();
                        }
                        } finally {
                            bufReader.close();
                        }
                    } else {
                        return false;
                    }
                    // Cues are saved only after the whole file was read. An IOException partway
                    // through skips the save, and the task returns false.
                    ReaderActivity.getDB().saveZimuData(dataList);
                    this.taskState = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    File file = new File(this.fileName);
                    if (file.exists()) {
                        if (!this.isLocal) {
                            try {
                                file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            return this.taskState;
        }

        /**
         * Back on the main thread. A successful parse reloads cues through getVoiceData(true). A
         * failure shows error [05] on the active row. An inactive row, or no current row view,
         * just releases the guard.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            mLoadTask = null;

            View convertView = contentShortView.getCurVideoItemView();
            if (convertView != null) {
                VideoViewHolder holder = (VideoViewHolder) convertView.getTag();

                if (isActive != 1) {
                    isLoadingVoice = false;
                    holder.mErrorTv.setText("");
                    return;
                }

                if (success) {
                    holder.mErrorTv.setText("");
                    // The second pass reads the freshly saved cues. Because onlyLocal is true, it
                    // ends instead of downloading again if none were stored.
                    getVoiceData(true);
                } else {
                    isLoadingVoice = false;

                    holder.mErrorTv.setVisibility(View.VISIBLE);
                    holder.mErrorTv.setText("加载剧本失败，请重试[05]。");
                }
            } else {
                isLoadingVoice = false;
            }
        }

        /**
         * A cancelled parse releases the guard, clears the task field and shows error [06] on an
         * active row.
         */
        @Override
        protected void onCancelled() {
            isLoadingVoice = false;
            mLoadTask = null;
            View convertView = contentShortView.getCurVideoItemView();
            if (convertView != null) {
                VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                if (isActive != 1) {
                    holder.mErrorTv.setText("");
                    return;
                }
                holder.mErrorTv.setVisibility(View.VISIBLE);
                holder.mErrorTv.setText("加载剧本失败，请重试[06]。");
            }
        }

    }

    /**
     * Cleans a Chinese subtitle line: strips one asterisk at each end, then removes characters in
     * the listed emoji and symbol ranges. "*Hi ☀*" becomes "Hi".
     */
    private String filterString(String src) {
        String tmpEn = src.trim().replaceAll("^\\*|\\*$", "").trim();

        Pattern wordBiaoQingRegex = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher wordBiaoQingMathcer = wordBiaoQingRegex.matcher(tmpEn);
        if (wordBiaoQingMathcer.find()) {
            tmpEn = wordBiaoQingMathcer.replaceAll("");
        }

        return tmpEn.trim();
    }

    /**
     * Cleans an English line: strips one asterisk at each end, then removes every character
     * outside space to U+007F. "*Café*" becomes "Caf".
     */
    private String filterEnString(String src) {
        String tmpEn = src.trim().replaceAll("^\\*|\\*$", "").trim();
        Pattern wordRegex = Pattern.compile("[^ -\u007F]+", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher wordMathcer = wordRegex.matcher(tmpEn);
        if (wordMathcer.find()) {
            tmpEn = wordMathcer.replaceAll("");
        }

        return tmpEn.trim();
    }

    /**
     * Builds a time range for each cue from its "location" value, read as three "|"-separated
     * fields with start and end in fields 1 and 2. "1|1500|3200" gives 1500 to 3200 ms. Values of
     * another shape or with non-numeric times are skipped.
     */
    private List<Location> getPageVoiceLocation() {
        List<Location> locationList = new ArrayList<>();
        Location location;

        for (int i = 0; i < contentShortView.curPageVoiceData.size(); i++) {
            String str = String.valueOf(contentShortView.curPageVoiceData.get(i).get("location"));

            String locationArr[] = str.split("\\|");

            try {
                if (locationArr.length == 3) {
                    int startTime = Integer.parseInt(locationArr[1]);
                    int endTime = Integer.parseInt(locationArr[2]);

                    location = new Location();
                    location.startTime = startTime;
                    location.endTime = endTime;

                    locationList.add(location);
                }
            } catch (NumberFormatException e) {
                ;
            }
        }

        return locationList;
    }

    /**
     * Downloads the streaming video to a cache file while it plays online. When the download
     * completes, the player is switched to the local copy at the same position. Only the active
     * type 1 row downloads.
     */
    private void downLoadCacheFile(final String url, final String localPath, final int cur_page_id) {
        if (isActive == 1 && type == 1) {
            downLoadTotal = 0;
            downLoadCurrent = 0;

            // Data goes to a temp path first and is renamed only when complete, so setActive can
            // never pick up a partly written cache file.
            final String tmpPath = localPath + "temp";

            String cacheUrl;
            // Either of two host prefixes is replaced with the video host before downloading.
            // Other URLs are used as given.
            if (url.startsWith("http://www.old-host.example")) {
                cacheUrl = url.replace("http://www.old-host.example", "http://video.learn-app.example");
            } else if (url.startsWith("http://video.old-host.example")) {
                cacheUrl = url.replace("http://video.old-host.example", "http://video.learn-app.example");
            } else {
                cacheUrl = url;
            }

            // The true argument asks xUtils to resume into an existing temp file rather than start
            // over.
            new HttpUtils().download(cacheUrl, tmpPath, true, new RequestCallBack<File>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    downLoadCurrent = current;
                    downLoadTotal = total;
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    if (isActive != 1) {
                        return;
                    }
                    // Complete means the bytes received reached a known, nonzero total. A total of
                    // 0 (unknown size) or a short count starts the download again with the same
                    // paths.
                    if (downLoadCurrent >= downLoadTotal && downLoadTotal > 0) {
                        new File(tmpPath).renameTo(new File(localPath));
                        changeLocalCachePlay(cur_page_id, localPath);
                    } else {
                        downLoadCacheFile(url, localPath, cur_page_id);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }
    }

    /**
     * Switches playback to the downloaded cache file without losing progress, but only if this row
     * is still active and is showing the page that was downloaded. It stores the new path, then
     * hands the player, the path and the current position to the manager's changePlayback.
     */
    private void changeLocalCachePlay(int cur_page_id, String localPath) {
        if (isActive == 1 && type == 1) {
            if (page_id == cur_page_id) {
                View convertView = contentShortView.getCurVideoItemView();
                if (convertView != null) {
                    VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                    if (holder != null) {
                        int curPosition = holder.mPlayer.getCurrentPosition();
                        curPageData.put("show", localPath);
                        ReaderActivity.getDB().updateShortVideoPath(curPageData);
                        mVideoPlayerManager.changePlayback(holder.mPlayer, localPath, curPosition);
                    }
                }
            }
        }
    }

    /**
     * Asks the server whether this user and device may watch the page online. Granted access keeps
     * online mode on and runs the callback (the cache download). Refused access pauses the player
     * and posts message 50. A network failure posts message 106. The type parameter shadows the
     * field, so the field is read as this.type.
     */
    private void getOnlineVideoAccess(int type, int x_id, int page_id, final VideoViewPager.OnVideoCacheDownLoaded callback) {
        // 判断是否允许查看和是否缓存
        if (isActive == 1 && this.type == 1) {
            // The page id is captured for the callback, since the page shown by the row can change
            // before the reply arrives.
            final int cur_page_id = page_id;
            RequestParams params = new RequestParams();
            params.addBodyParameter("uid", ReaderActivity.mUser.uid);
            params.addBodyParameter("h", ReaderActivity.mUser.hash);
            params.addBodyParameter("did", Util.getDeviceId(contentShortView.readerActivity));
            params.addBodyParameter("type", String.valueOf(type));
            params.addBodyParameter("x_id", String.valueOf(x_id));
            params.addBodyParameter("page_id", String.valueOf(page_id));
            params.addBodyParameter("code", "YOUR_ACCESS_CODE");
            new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.learn-app.example/video/access", params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(ResponseInfo<String> ret) {
                    String sRet = ret.result;
                    boolean isAllow = false;
                    try {
                        JSONObject obj = new JSONObject(sRet);
                        // An unparsable reply counts as refused.
                        isAllow = obj.getString("r").equals("success");
                    } catch (JSONException e) {
                    }
                    // A reply for a row that is no longer active is ignored.
                    if (isActive != 1) {
                        return;
                    }
                    if (isAllow) {
                        onLine = 1;
                        isAccess = 1;
                        // Granted access also turns on the auto controls for the session.
                        User.video_auto_ctl = 1;
                        callback.downLoaded(cur_page_id);
                    } else {
                        isAccess = 2;

                        // 停止播放
                        View convertView = contentShortView.getCurVideoItemView();
                        if (convertView != null) {
                            VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                            if (holder != null) {
                                holder.mPlayer.pause();
                                contentShortView.setPauseState(true);
                                // The restricted view and the purchase prompt are left to message
                                // 50 on the handler.
                                Message message = handler.obtainMessage(50, "");
                                handler.sendMessage(message);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    if (isActive != 1) {
                        return;
                    }
                    Message message = handler.obtainMessage(106, "");
                    handler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Called when another row becomes active. It clears and hides the host's cue list and marks
     * this row inactive, so pending callbacks for it stop touching views.
     */
    @Override
    public void deactivate(View currentView, int position) {
        contentShortView.clearZmListData();
        contentShortView.hideZmListView();
        isActive = 2;
    }

    /**
     * Inflates a row whose height is 8/13 of the given width, for example 1080 px gives 1080 * 8 /
     * 13 = 664 px. The height is stored in the holder so update can set it again on reuse.
     */
    public View createView(ViewGroup parent, int width) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_short_video, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // 高度为宽度的 8/13
        layoutParams.height = width * 8 / 13;

        VideoViewHolder holder = new VideoViewHolder(view);
        holder.mHeight = layoutParams.height;
        view.setTag(holder);
        setItemListener(holder);
        return view;
    }

    /**
     * Counts taps on the active row. Reset on each activation. On a type 8 row, the second and
     * later taps open the item.
     */
    private int clickCount = 0;
    /**
     * Tap handler for the active row. For a video it pauses a playing player on a worker thread,
     * cancels the timer that pauses before the end of a cue, resets the replay count, and posts
     * message 105 to redraw the controls.
     */
    public void pauseOrStart() {
        if (isActive != 1) {
            return;
        }

        clickCount++;
        if (type == 1) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        View convertView = contentShortView.getCurVideoItemView();
                        if (convertView != null) {
                            VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                            if (holder.mPlayer.getCurrentState() == MediaPlayerWrapper.State.STARTED) {
                                holder.mPlayer.pause();

                                if (countDownZmEndTimer != null) {
                                    if (countDownZmEndTimer != null) {
                                        countDownZmEndTimer.cancel();
                                    }
                                    countDownZmEndTimer = null;
                                }

                                replayCount = 0;
                                // Message 105 is posted only when the player confirms that it
                                // entered PAUSED.
                                if (holder.mPlayer.getCurrentState() == MediaPlayerWrapper.State.PAUSED) {
                                    Message message = handler.obtainMessage(105, 0);
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            // The host is marked paused right away, without waiting for the worker thread.
            contentShortView.setPauseState(true);
        } else if (type == 8) {
            if (clickCount > 1) { // 广告
                contentShortView.readerActivity.showContentByItem(curPageData, ReaderActivity.from);
            }
        }
    }

    /**
     * Pauses a playing video the same way as pauseOrStart. It does not touch the end-of-cue timer,
     * the replay count or the click counter.
     */
    public void startItem() {
        if (isActive != 1) {
            return;
        }
        if (type == 1) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        View convertView = contentShortView.getCurVideoItemView();
                        if (convertView != null) {
                            VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                            if (holder.mPlayer.getCurrentState() == MediaPlayerWrapper.State.STARTED) {
                                holder.mPlayer.pause();
                                if (holder.mPlayer.getCurrentState() == MediaPlayerWrapper.State.PAUSED) {
                                    Message message = handler.obtainMessage(105, 0);
                                    handler.sendMessage(message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            contentShortView.setPauseState(true);
        }
    }

    /**
     * Replay step used by message 30. After 500 ms it seeks back to the start of the current cue
     * while the replay count is below the configured number of replays, and it increments the
     * count on every finish.
     */
    private CountDownTimer repalyDownTimer = new CountDownTimer(500, 50) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            if (replayCount < AutoCtlSetup.autoReplayTimesFrequency) {
                if (contentShortView.pageVoiceLocation != null) {
                    if (curPos < contentShortView.pageVoiceLocation.size()) {
                        int startPos = contentShortView.pageVoiceLocation.get(curPos).startTime;
                        seekToPosition(startPos, curPos);
                    }
                }
            }
            replayCount++;
        }
    };

    /**
     * Static, so one replay count is shared by all rows. pauseOrStart, setReplayCount and
     * toPosition_v1 reset it.
     */
    public static int replayCount = 0;

    /**
     * Advances cue tracking to a new playback time. In single-cue mode it reports entering and
     * leaving the sought cue. In list mode it finds the cue under the playhead near curPos and
     * posts start messages (10 and 40) or an end message (20).
     */
    public void toPosition(int msec) {
        int lastMsec = BaseVideoItem.this.msec;
        this.msec = msec;

        // Once time ranges exist, hasShowZm stays true until a tick sees an empty list, and
        // loadVoice is skipped while it is true.
        if (contentShortView.pageVoiceLocation.size() > 0) {
            hasShowZm = true;
        } else {
            hasShowZm = false;
        }

        // Single-cue mode: only the cue chosen by seekToPosition is watched.
        if (User.voice_play_type == 1) {
            Message message;

            Location location = null;
            if (seekToPos >= 0 && seekToPos < contentShortView.pageVoiceLocation.size()) {
                location = contentShortView.pageVoiceLocation.get(seekToPos);
            }

            // A start is reported when the cue's start time falls between the previous and the
            // current tick. With lastMsec 4950, msec 5010 and startTime 5000, message 10 is sent.
            if ((location != null) && (location.startTime >= lastMsec)
                    && (location.startTime <= BaseVideoItem.this.msec)) {
                message = handler.obtainMessage(10, seekToPos);
                message.arg1 = BaseVideoItem.this.msec;
                handler.sendMessage(message);
            }

            // The end is reported 100 ms after the cue's end time, using the same between-ticks
            // test.
            if ((location != null) && (location.endTime + 100 >= lastMsec)
                    && (location.endTime + 100 <= BaseVideoItem.this.msec)) {
                message = handler.obtainMessage(20, seekToPos);
                message.arg1 = BaseVideoItem.this.msec;
                handler.sendMessage(message);
            }

            curPos = seekToPos;
            temp_curPos = seekToPos;

        } else { // 配音系统控制
            Message message;
            // List mode searches only cues curPos-2 to curPos+2, clamped to the list. With no
            // current cue (curPos -1) it searches cues 0 to 16, limited to the last index.
            int startIndex = 0, endIndex = 0;
            startIndex = curPos - 2;
            endIndex = curPos + 2;

            if (curPos == -1) {
                startIndex = 0;
                endIndex = 16;
                if (endIndex >= contentShortView.pageVoiceLocation.size()) {
                    endIndex = contentShortView.pageVoiceLocation.size() - 1;
                }
            } else {
                if (startIndex < 0) {
                    startIndex = 0;
                }
                if (endIndex >= contentShortView.pageVoiceLocation.size()) {
                    endIndex = contentShortView.pageVoiceLocation.size() - 1;
                }
            }

            boolean start = false;
            boolean end = false;

            // A result of -1 is treated as "no cue under the playhead".
            int tempPos = contentShortView.getItemPosByMsec(BaseVideoItem.this.msec, startIndex, endIndex);

            // State is only evaluated when the found cue differs from curPos. Gap then cue 4:
            // start, curPos becomes 4. Cue 3 then gap: end. Cue 3 directly into cue 4: the first
            // tick sends end (temp_curPos equals curPos), and the next tick sends start.
            if (tempPos != curPos) {
                // 开始
                if (tempPos != -1 || temp_curPos < 0) {
                    // Both lookups found a cue. If the previous tick already differed from curPos,
                    // this is a start; otherwise the cue just changed and an end is sent first.
                    if (tempPos >= 0 && temp_curPos >= 0) {
                        if (temp_curPos != curPos) {
                            start = true;
                        } else {
                            end = true;
                        }
                    } else {
                        if (temp_curPos == -1 && tempPos >= 0) {
                            start = true;
                        }
                    }
                } else {
                    end = true;
                }
                if (start) {
                    curPos = tempPos;
                    message = handler.obtainMessage(10, tempPos);
                    message.arg1 = BaseVideoItem.this.msec;
                    handler.sendMessage(message);

                    // Message 40 arms the timer that pauses 150 ms before this cue's end, when
                    // auto controls are on.
                    Message message2 = handler.obtainMessage(40, tempPos);
                    message2.arg1 = BaseVideoItem.this.msec;
                    handler.sendMessage(message2);

                }

                // 结束
                if (end) {
                    message = handler.obtainMessage(20, tempPos);
                    message.arg1 = BaseVideoItem.this.msec;
                    handler.sendMessage(message);
                }
            }

            // The lookup result is kept for the next tick's comparison whether or not a message
            // was sent.
            temp_curPos = tempPos;
        }
    }


    /**
     * Same as toPosition, but without the hasShowZm update. The lookup is 150 ms ahead of the
     * playhead, and an end can trigger the auto pause (message 30) before the end message.
     */
    public void toPosition_v2(int msec) {
        int lastMsec = BaseVideoItem.this.msec;
        this.msec = msec;

        if (User.voice_play_type == 1) {
            Message message;

            Location location = null;
            if (seekToPos >= 0 && seekToPos < contentShortView.pageVoiceLocation.size()) {
                location = contentShortView.pageVoiceLocation.get(seekToPos);
            }

            if ((location != null) && (location.startTime >= lastMsec)
                    && (location.startTime <= BaseVideoItem.this.msec)) {
                message = handler.obtainMessage(10, seekToPos);
                message.arg1 = BaseVideoItem.this.msec;
                handler.sendMessage(message);
            }

            if ((location != null) && (location.endTime + 100 >= lastMsec)
                    && (location.endTime + 100 <= BaseVideoItem.this.msec)) {
                message = handler.obtainMessage(20, seekToPos);
                message.arg1 = BaseVideoItem.this.msec;
                handler.sendMessage(message);
            }

            curPos = seekToPos;
            temp_curPos = seekToPos;

        } else { // 配音系统控制
            Message message;
            int startIndex = 0, endIndex = 0;
            startIndex = curPos - 2;
            endIndex = curPos + 2;

            if (curPos == -1) {
                startIndex = 0;
                endIndex = 16;
            } else {
                if (startIndex < 0) {
                    startIndex = 0;
                }
                if (endIndex >= contentShortView.pageVoiceLocation.size()) {
                    endIndex = contentShortView.pageVoiceLocation.size() - 1;
                }
            }

            boolean start = false;
            boolean end = false;

            // Looking up msec + 150 makes cue changes register 150 ms early.
            int tempPos = contentShortView.getItemPosByMsec(BaseVideoItem.this.msec + 150, startIndex, endIndex);

            if (tempPos != curPos) {
                // 开始
                if (tempPos != -1 || temp_curPos < 0) {
                    if (tempPos >= 0 && temp_curPos >= 0) {
                        if (temp_curPos != curPos) {
                            start = true;
                        } else {
                            end = true;
                        }
                    } else {
                        if (temp_curPos == -1 && tempPos >= 0) {
                            start = true;
                        }
                    }
                } else {
                    end = true;
                }
                if (start) {
                    curPos = tempPos;
                    message = handler.obtainMessage(10, tempPos);
                    message.arg1 = BaseVideoItem.this.msec;
                    handler.sendMessage(message);
                }

                // 暂停
                if (end) {
                    // 配音结束后，自动暂停参数已打开
                    if (User.video_auto_ctl == 1) {
                        // Message 30 is sent only when autoPause_pause allows a pause, that is,
                        // auto controls on, auto pause on, and not skipped by the no-difference
                        // rule.
                        if (autoPause_pause(videoViewHolder)) {
                            Message message2 = handler.obtainMessage(30, tempPos);
                            message2.arg1 = BaseVideoItem.this.msec;
                            handler.sendMessage(message2);
                        }
                    }
                    message = handler.obtainMessage(20, tempPos);
                    message.arg1 = BaseVideoItem.this.msec;
                    handler.sendMessage(message);
                }
            }

            temp_curPos = tempPos;
        }
    }

    /**
     * Earlier tracking scheme using two lookups, the cue at the current time (start) and the cue
     * at the previous tick's time (end). Only in this variant does a new cue reset the static
     * replay count.
     */
    public void toPosition_v1(int msec) {
        int lastMsec = BaseVideoItem.this.msec;
        this.msec = msec;

        if (User.voice_play_type == 1) {
            Message message;

            Location location = null;
            if (seekToPos >= 0 && seekToPos < contentShortView.pageVoiceLocation.size()) {
                location = contentShortView.pageVoiceLocation.get(seekToPos);
            }

            if ((location != null) && (location.startTime >= lastMsec)
                    && (location.startTime <= BaseVideoItem.this.msec)) {
                message = handler.obtainMessage(10, seekToPos);
                message.arg1 = BaseVideoItem.this.msec;
                handler.sendMessage(message);
            }

            if ((location != null) && (location.endTime + 100 >= lastMsec)
                    && (location.endTime + 100 <= BaseVideoItem.this.msec)) {
                message = handler.obtainMessage(20, seekToPos);
                message.arg1 = BaseVideoItem.this.msec;
                handler.sendMessage(message);
            }

            curPos = seekToPos;

        } else { // 配音系统控制
            Message message;
            int publicG_start, publicG_end, start, end;
            publicG_start = curPos - 1;
            publicG_end = curPos + 1;

            // With curPos 0 the start search covers cues 0 to 16 without clamping. Otherwise it
            // covers curPos-1 to curPos+1, clamped.
            if (curPos == 0) {
                publicG_start = 0;
                publicG_end = 16;
            } else {
                if (publicG_start < 0) {
                    publicG_start = 0;
                }
                if (publicG_end >= contentShortView.pageVoiceLocation.size()) {
                    publicG_end = contentShortView.pageVoiceLocation.size() - 1;
                }
            }

            // 查询播放开始项
            start = contentShortView.getItemPosByMsec(BaseVideoItem.this.msec, publicG_start, publicG_end);
            // A cue found before curPos counts as curPos, so playback near a cue boundary cannot
            // move the index backwards.
            if (start < curPos && start >= 0) {
                start = curPos;
            }

            // 查询播放结束项
            if (start >= 0) {
                // The end search is centred on the start result, or on curPos when there is no
                // start result, and clamped.
                publicG_start = start - 1;
                publicG_end = start + 1;
            } else { // 无项
                publicG_end = curPos + 1;
                publicG_start = curPos - 1;
            }
            if (publicG_start < 0) {
                publicG_start = 0;
            }
            if (publicG_end >= contentShortView.pageVoiceLocation.size()) {
                publicG_end = contentShortView.pageVoiceLocation.size() - 1;
            }
            end = contentShortView.getItemPosByMsec(lastMsec, publicG_start, publicG_end);
            // As above, an end before curPos counts as curPos.
            if (end < curPos && end >= 0) {
                end = curPos;
            }

            // 播放开始
            if ((end == -1 && start >= 0) || (start < end)
                    || (start == end && end >= 0 && sendStart == true)) {
                // Cue 2 to cue 3: the first tick gives start 3 and end 2, and sends end (20) with
                // sendStart set. The next tick gives start 3 and end 3 with sendStart set, so it
                // sends start (10), clears sendStart and moves curPos to 3.
                message = handler.obtainMessage(10, start);
                message.arg1 = BaseVideoItem.this.msec;
                handler.sendMessage(message);
                sendStart = false;
                if (start > curPos && start >= 0) {
                    BaseVideoItem.this.replayCount = 0;
                }
                if (start >= 0) {
                    curPos = start;
                }
            }

            if ((end >= 0 && start == -1)
                    || (start > end && end >= 0 && sendStart == false)) {
                // Leaving a cue (no start but an end, or start past end with no start pending)
                // sends 20 and leaves curPos on the cue that ended.
                message = handler.obtainMessage(20, end);
                message.arg1 = BaseVideoItem.this.msec;
                handler.sendMessage(message);
                if (end >= 0) {
                    curPos = end;
                }
                if (start > end && end >= 0 && sendStart == false) {
                    sendStart = true;
                }
            }
        }
    }

    /**
     * Writes the static count shared by all rows, through the instance.
     */
    public void setReplayCount(int count) {
        this.replayCount = count;
    }

    /**
     * Hides the cover, the play buttons, the progress bar and the info area, and makes the button
     * bar invisible.
     */
    private void hideVideoTool(VideoViewHolder holder) {
        holder.mCover.setVisibility(View.GONE);
        holder.mPlayerControl.setVisibility(View.GONE);
        holder.mPlayerImgBt.setVisibility(View.GONE);
        holder.mPlayerMeImgBt.setVisibility(View.GONE);
        holder.mProgressBar.setVisibility(View.GONE);
        holder.mInfoView.setVisibility(View.GONE);
        holder.mTitle.setVisibility(View.GONE);

        holder.mPlayTypeBt.setVisibility(View.GONE);
        holder.mBtView.setVisibility(View.INVISIBLE);
    }

    /**
     * Pauses for a time that grows with the length of the current cue's text, shows the subtitle
     * buttons, and schedules the resume. When quick follow-up dubbing is on it also starts speech
     * recognition for this cue. It returns early when auto controls or auto pause are off, or when
     * the no-difference rule skips the pause.
     */
    private void autoPause(final VideoViewHolder holder) {
        if (User.video_auto_ctl != 1) return; // 自动功能关闭时，控制权交给用户
        if (AutoCtlSetup.autoPause == 0) return;
        // 智能调节
        DifWords state = contentShortView.getCurWordsListState();
        // 智能调节改进：上次暂停点无差异时，跳过本次暂停
        if (state.pos == curPos && AutoCtlSetup.noDifNoPause == 1 && state.count == 0) {
            // With noDifNoPause on, a cue whose word-list state reports no differences at the same
            // position is not paused again.
            return;
        }

        // A count of 0 is treated as 1 so the interval formula below never divides by zero.
        int count = state.count;
        if (count == 0) count = 1;

        hideVideoTool(holder);

        // The cue text has HTML tags stripped before its length is taken. If curPos is outside the
        // list, the length stays 0.
        String show = "";
        int chLen = 0;
        if (contentShortView.curPageVoiceData != null) {
            if (curPos < contentShortView.curPageVoiceData.size()) {
                show = String.valueOf(contentShortView.curPageVoiceData.get(curPos).get("show"));
                show = show.replaceAll("<[^><]*>", "");
                chLen = show.length();
            }
        }

        holder.mPlayer.pause();

        holder.mBtView.setVisibility(View.VISIBLE);
        holder.mCloseZmBt.setVisibility(View.INVISIBLE);
        holder.mShowZhBt.setVisibility(View.VISIBLE);
        holder.mAutoCtlPauseBt.setVisibility(View.INVISIBLE);
        holder.mAutoCtlSetupBt.setVisibility(View.INVISIBLE);
        contentShortView.setPauseState(true);

        // The per-character factor falls for long text: 20 characters gives 102 + 10/2 = 107 ms,
        // and 45 characters gives 102 - 15/3 = 97 ms, with integer division.
        long durationMsec = 102; // 每个字符的暂停时长系数，毫秒
        if (chLen <= 30) {
            durationMsec += (30 - chLen) / 2;
        } else {
            durationMsec -= (chLen - 30) / 3;
        }
        // With noDifNoPause off, more differences lengthen the pause toward the full interval. An
        // interval of 3 and count 2 gives 1 - 1/2 + 2 = 2.5.
        float aipi = AutoCtlSetup.autoPauseInterval;
        if (AutoCtlSetup.noDifNoPause == 0) {
            if (AutoCtlSetup.autoPauseInterval - 2 > 0) {
                float tmpStopSecond = AutoCtlSetup.autoPauseInterval - 2;
                aipi = tmpStopSecond - tmpStopSecond / count + 2;
            } else {
                float tmpStopSecond = AutoCtlSetup.autoPauseInterval - AutoCtlSetup.autoPauseInterval / count;
                aipi = AutoCtlSetup.autoPauseInterval + tmpStopSecond * 0.5f;
            }
        }
        // Pause length is characters times the factor times the interval, for example 20 * 107 *
        // 2.5 = 5350 ms.
        long stopDurationMsec = (long) (((float) chLen) * durationMsec * (aipi)); // 暂停时长
        // Ticks every 1/20 of the pause. Only onFinish matters: it resumes playback and clears the
        // timer field.
        videoPauseDownTimer = new CountDownTimer(stopDurationMsec, stopDurationMsec / 20) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {

                autoPauseTimerFinish();

                if (videoPauseDownTimer != null) {
                    videoPauseDownTimer.cancel();
                }
                videoPauseDownTimer = null;
            }
        };
        videoPauseDownTimer.start();
        // Recognition starts only when no recognition is already tied to a cue (position -1).
        if (AutoCtlSetup.kuaiSuGenduPeiying == 1) {
            if (contentShortView.getRecognitionListenerPosition() == -1) {
                contentShortView.setSpeechRecognizerFromFlickImage(false);
                contentShortView.setRecognitionListenerPosition(curPos);
                contentShortView.startSpeechRecognizer();
            }
        }
    }


    /**
     * Same gates as autoPause, returned as a yes/no without pausing anything.
     */
    private boolean autoPause_pause(VideoViewHolder holder) {
        if (User.video_auto_ctl != 1) return false; // 自动功能关闭时，控制权交给用户
        if (AutoCtlSetup.autoPause == 0) return false;
        // 智能调节
        DifWords state = contentShortView.getCurWordsListState();
        // 智能调节改进：上次暂停点无差异时，跳过本次暂停
        if (state.pos == curPos && AutoCtlSetup.noDifNoPause == 1 && state.count == 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Shows the paused-cue layout and schedules the resume. Unlike autoPause it does not pause the
     * player itself (callers do that), and the pause length is just characters times 102 ms times
     * the interval.
     */
    private void autoPause_view(final VideoViewHolder holder) {
        hideVideoTool(holder);

        String show = "";
        int chLen = 0;
        if (contentShortView.curPageVoiceData != null) {
            if (curPos < contentShortView.curPageVoiceData.size()) {
                show = String.valueOf(contentShortView.curPageVoiceData.get(curPos).get("show"));
                show = show.replaceAll("<[^><]*>", "");
                chLen = show.length();
            }
        }

        holder.mBtView.setVisibility(View.VISIBLE);
        holder.mCloseZmBt.setVisibility(View.INVISIBLE);
        holder.mShowZhBt.setVisibility(View.VISIBLE);
        holder.mAutoCtlPauseBt.setVisibility(View.INVISIBLE);
        holder.mAutoCtlSetupBt.setVisibility(View.INVISIBLE);
        contentShortView.setPauseState(true);

        // 提示文本
        TextView tv;
        // Tutorial step 5 shows a hint about auto pause above the video, then moves the tutorial
        // to step 6.
        if (contentShortView.howToUseStep == 5) {
            tv = (TextView) contentShortView.findViewById(R.id.alert_top);
            tv.setText("正在进行自动暂停模式...\n每播放一条字幕，自动暂停，理解字幕\n自动暂停后\n1.您可以稍等片刻，视频会自动继续播放\n2.或者手动点击视频，让视频继续播放\n\n请在暂停时点击视频继续");
            tv.setVisibility(View.VISIBLE);
            tv.measure(0, 0);
            float x = holder.itemView.getWidth() * 0.5f - tv.getMeasuredWidth() * 0.5f;
            float y = contentShortView.getVideoView_y() - tv.getMeasuredHeight() * 0.6f;
            tv.animate().x(x);
            tv.animate().y(y);
            contentShortView.howToUseStep = 6;
        }

        long durationMsec = 102; // 每个字符的暂停时长系数，毫秒
        // For example, 20 characters with an interval of 2 gives 20 * 102 * 2 = 4080 ms.
        long stopDurationMsec = (long)  Math.abs(chLen * durationMsec * (AutoCtlSetup.autoPauseInterval));

        videoPauseDownTimer = new CountDownTimer(stopDurationMsec, stopDurationMsec / 20) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                autoPauseTimerFinish();

                if (videoPauseDownTimer != null) {
                    videoPauseDownTimer.cancel();
                }
                videoPauseDownTimer = null;
            }
        };
        videoPauseDownTimer.start();

        if (AutoCtlSetup.kuaiSuGenduPeiying == 1) {
            if (contentShortView.getRecognitionListenerPosition() == -1) {
                contentShortView.setSpeechRecognizerFromFlickImage(false);
                contentShortView.setRecognitionListenerPosition(curPos);
                contentShortView.startSpeechRecognizer();
            }
        }
    }

    /**
     * Ends a pending auto pause right away, resuming playback, and returns true when there was one
     * to end. It does nothing when auto controls or auto pause are off.
     */
    public boolean autoPauseFinish() {
        if (User.video_auto_ctl != 1) return false; // 自动功能关闭时，控制权交给用户
        if (AutoCtlSetup.autoPause == 0) return false;
        boolean hasFinish = false;
        if (videoPauseDownTimer != null) {
            // onFinish already resumes playback and sets the field to null, hence the second null
            // check before cancel.
            videoPauseDownTimer.onFinish();
            if (videoPauseDownTimer != null) {
                videoPauseDownTimer.cancel();
            }
            videoPauseDownTimer = null;
            hasFinish = true;
        }
        return hasFinish;
    }

    /**
     * Shared end of an auto pause: stops speech recognition and the flick hint when quick
     * follow-up dubbing is on, restarts the player and restores the subtitle buttons.
     */
    private void autoPauseTimerFinish() {
        if (AutoCtlSetup.kuaiSuGenduPeiying == 1) {
            contentShortView.stopSpeechRecognizer();
            contentShortView.stopFlick();
            contentShortView.hideFlick();
        }

        View convertView = contentShortView.getCurVideoItemView();
        if (convertView != null) {
            VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
            if (holder != null) {
                holder.mPlayer.start();
            }
            holder.mCloseZmBt.setVisibility(View.VISIBLE);
            holder.mShowZhBt.setVisibility(View.VISIBLE);
            holder.mAutoCtlPauseBt.setVisibility(View.VISIBLE);
            holder.mAutoCtlSetupBt.setVisibility(View.VISIBLE);
            holder.mBtView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Jumps a video row to a time in ms and records which cue was chosen for single-cue mode. The
     * volume is restored because dubbing may have muted it, and onVideoSeekCompleteMainThread
     * starts playback once the seek lands.
     */
    public void seekToPosition(int position, int realPos) {
        if (type != 1) return;

        seekToPos = realPos;

        View convertView = contentShortView.getCurVideoItemView();
        if (convertView != null) {
            VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
            if (holder != null) {
                holder.mPlayer.setVolume(1.0f, 1.0f);
                holder.mPlayer.seekToPosition(position);
                contentShortView.setPauseState(false);
            }
        }
    }

    public String getTitle() {
        return String.valueOf(curPageData.get("title"));
    }

    public int isAccess() {
        return isAccess;
    }

    /**
     * Runs cue, pause and error view updates on the thread whose looper it was created on. It
     * holds its item weakly, and messages for a row that is no longer active are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<BaseVideoItem> mThis;

        MyHandler(BaseVideoItem item) {
            mThis = new WeakReference<>(item);
        }

        @Override
        public void handleMessage(Message msg) {
            final BaseVideoItem item = mThis.get();
            if (item.isActive != 1) {
                return;
            }

            int position = 0;
            // Every case acts on the host's current row view, not on the view this item was last
            // bound to.
            View convertView = item.contentShortView.getCurVideoItemView();
            VideoViewHolder holder;
            switch (msg.what) {
                case 10: // 切换当前句子
                    // Message 10 (new cue) is handled only in list mode. It selects and scrolls
                    // the cue list to the cue, then chooses the audio by voice_type.
                    if (User.voice_play_type == 2) {
                        position = (int) msg.obj;
                        if (position >= 0 && position < item.contentShortView.curPageVoiceData.size()) {
                            if (convertView != null) {
                                holder = (VideoViewHolder) convertView.getTag();
                                item.contentShortView.setZmListViewSelectedItem(position);
                                if (position > -1) {
                                    item.contentShortView.zmListViewSmoothScrollToPositionFromTop(position);
                                }
                                HashMap<String, Object> voiceData = item.contentShortView.curPageVoiceData.get(position);
                                // voice_type 2 and 3 mute the video and play the local dubbing
                                // whose MD5 key is stored in the cue as voice_mark_2 or
                                // voice_mark_3. Any other voice_type plays the video's own sound.
                                if (User.voice_type == 2) {
                                    if (holder != null) {
                                        holder.mPlayer.setVolume(0, 0);
                                    }
                                    String md5 = String.valueOf(voiceData.get("voice_mark_2"));
                                    AsyncVoicePlayer.with(item.contentShortView.readerActivity).playLocalDubbing(md5, null);
                                } else if (User.voice_type == 3) {
                                    if (holder != null) {
                                        holder.mPlayer.setVolume(0, 0);
                                    }
                                    String md5 = String.valueOf(voiceData.get("voice_mark_3"));
                                    AsyncVoicePlayer.with(item.contentShortView.readerActivity).playLocalDubbing(md5, null);
                                } else {
                                    if (holder != null) {
                                        holder.mPlayer.setVolume(1.0f, 1.0f);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 20: // 配音结束
                    // Message 20 pauses only in single-cue mode, leaving the user on the sought
                    // cue with the play buttons shown. In list mode cue ends are only reported.
                    if (User.voice_play_type == 1) {
                        if (convertView != null) {
                            holder = (VideoViewHolder) convertView.getTag();
                            if (holder != null) {
                                holder.mPlayer.pause();
                                item.contentShortView.setPauseState(true);
                                holder.mCover.setVisibility(View.GONE);
                                holder.mPlayerControl.setVisibility(View.GONE);
                                holder.mPlayerImgBt.setVisibility(View.VISIBLE);
                                holder.mPlayerMeImgBt.setVisibility(View.VISIBLE);
                                holder.mProgressBar.setVisibility(View.GONE);
                                holder.mInfoView.setVisibility(View.VISIBLE);
                                holder.mTitle.setVisibility(View.VISIBLE);

                                holder.mPlayTypeBt.setVisibility(View.GONE);
                                holder.mBtView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;

                case 30: // 自动循环或自动暂停
                    // Message 30 runs only in list mode with auto controls on. It either replays
                    // the cue or pauses after it, depending on the replay setting.
                    if (User.voice_play_type == 2 && User.video_auto_ctl == 1) {
                        if (convertView != null) {
                            holder = (VideoViewHolder) convertView.getTag();
                            if (holder != null) {
                                if (AutoCtlSetup.autoReplay == 1) {
                                    if (AutoCtlSetup.autoReplayTimesFrequency > 0) {
                                        // While the shared replay count is below the configured
                                        // number, a cue longer than 16 characters is paused and
                                        // replayed after 500 ms. Shorter cues are not replayed and
                                        // not paused on that tick.
                                        if (BaseVideoItem.replayCount < AutoCtlSetup.autoReplayTimesFrequency) {

                                            int len = 0;
                                            if (item.contentShortView.curPageVoiceData != null) {
                                                if (item.curPos < item.contentShortView.curPageVoiceData.size()) {
                                                    len = String.valueOf(item.contentShortView.curPageVoiceData.get(item.curPos).get("show")).length();
                                                }
                                            }
                                            if (len > 16) {
                                                holder.mPlayer.pause();
                                                item.contentShortView.setPauseState(true);
                                                item.hideVideoTool(holder);
                                                item.repalyDownTimer.start();
                                            }

                                        }
                                        // Once the configured replays are used up, the normal auto
                                        // pause follows.
                                        if (BaseVideoItem.replayCount >= AutoCtlSetup.autoReplayTimesFrequency) {
                                            item.autoPause(holder);
                                        }
                                    }
                                } else {
                                    // With auto replay off, only the paused-cue view and its timer
                                    // are shown. The player was already paused by the caller or
                                    // keeps its current state.
                                    item.autoPause_view(holder);
                                }
                            }
                        }
                    }
                    break;

                case 50: // 播放受限
                    // Message 50 shows the restricted layout with error [10], opens the purchase
                    // flow and stops playback.
                    if (convertView != null) {
                        holder = (VideoViewHolder) convertView.getTag();
                        if (holder != null) {
                            holder.mCover.setVisibility(View.VISIBLE);
                            holder.mPlayerControl.setVisibility(View.GONE);
                            holder.mPlayerImgBt.setVisibility(View.VISIBLE);
                            holder.mPlayerMeImgBt.setVisibility(View.VISIBLE);
                            holder.mProgressBar.setVisibility(View.GONE);
                            holder.mInfoView.setVisibility(View.VISIBLE);
                            holder.mTitle.setVisibility(View.VISIBLE);

                            holder.mPlayTypeBt.setVisibility(View.GONE);
                            holder.mBtView.setVisibility(View.INVISIBLE);

                            holder.mErrorTv.setVisibility(View.VISIBLE);
                            holder.mErrorTv.setText("播放受限[10]");
                            item.toBuy();

                        }
                        item.stopPlayback(item.mVideoPlayerManager);
                    }
                    break;

                case 102:
                    // Message 102 shows the cover with the play buttons and the button bar.
                    if (convertView != null) {
                        holder = (VideoViewHolder) convertView.getTag();
                        if (holder != null) {
                            holder.mCover.setVisibility(View.VISIBLE);
                            holder.mPlayerControl.setVisibility(View.GONE);
                            holder.mPlayerImgBt.setVisibility(View.VISIBLE);
                            holder.mPlayerMeImgBt.setVisibility(View.VISIBLE);
                            holder.mProgressBar.setVisibility(View.GONE);
                            holder.mInfoView.setVisibility(View.VISIBLE);
                            holder.mTitle.setVisibility(View.VISIBLE);

                            holder.mPlayTypeBt.setVisibility(View.GONE);
                            holder.mBtView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case 103: // 播放错误
                    // Message 103 is sent after playback retries are used up. It shows error [11]
                    // with the play buttons, so the user can try again.
                    if (convertView != null) {
                        holder = (VideoViewHolder) convertView.getTag();
                        if (holder != null) {
                            holder.mCover.setVisibility(View.VISIBLE);
                            holder.mPlayer.setVisibility(View.VISIBLE);
                            holder.mPlayerControl.setVisibility(View.GONE);
                            holder.mPlayerImgBt.setVisibility(View.VISIBLE);
                            holder.mPlayerMeImgBt.setVisibility(View.VISIBLE);
                            holder.mProgressBar.setVisibility(View.GONE);
                            holder.mInfoView.setVisibility(View.VISIBLE);
                            holder.mTitle.setVisibility(View.VISIBLE);
                            holder.mPlayTypeBt.setVisibility(View.GONE);
                            holder.mBtView.setVisibility(View.VISIBLE);

                            holder.mErrorTv.setVisibility(View.VISIBLE);
                            holder.mErrorTv.setText("播放错误，请重试[11]。");
                        }
                    }
                    break;

                case 104:
                    // Message 104 uses the same layout as 102.
                    if (convertView != null) {
                        holder = (VideoViewHolder) convertView.getTag();
                        if (holder != null) {
                            holder.mCover.setVisibility(View.VISIBLE);
                            holder.mPlayerControl.setVisibility(View.GONE);
                            holder.mPlayerImgBt.setVisibility(View.VISIBLE);
                            holder.mPlayerMeImgBt.setVisibility(View.VISIBLE);
                            holder.mProgressBar.setVisibility(View.GONE);
                            holder.mInfoView.setVisibility(View.VISIBLE);
                            holder.mTitle.setVisibility(View.VISIBLE);

                            holder.mPlayTypeBt.setVisibility(View.GONE);
                            holder.mBtView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case 105: // 复位
                    // Message 105 shows the paused layout and then lets the host continue its
                    // tutorial.
                    if (convertView != null) {
                        holder = (VideoViewHolder) convertView.getTag();
                        if (holder != null) {
                            holder.mCover.setVisibility(View.GONE);
                            holder.mPlayerControl.setVisibility(View.GONE);
                            holder.mPlayerImgBt.setVisibility(View.VISIBLE);
                            holder.mPlayerMeImgBt.setVisibility(View.VISIBLE);
                            holder.mProgressBar.setVisibility(View.GONE);
                            holder.mInfoView.setVisibility(View.VISIBLE);
                            holder.mTitle.setVisibility(View.VISIBLE);

                            holder.mPlayTypeBt.setVisibility(View.GONE);
                            holder.mBtView.setVisibility(View.VISIBLE);
                        }
                    }
                    item.contentShortView.howToUse_3_7();
                    break;

                case 106: // 网络错误
                    // Message 106 (access check failed on the network) shows error [12] and stops
                    // playback.
                    if (convertView != null) {
                        holder = (VideoViewHolder) convertView.getTag();
                        if (holder != null) {
                            holder.mCover.setVisibility(View.VISIBLE);
                            holder.mPlayerControl.setVisibility(View.GONE);
                            holder.mPlayerImgBt.setVisibility(View.VISIBLE);
                            holder.mPlayerMeImgBt.setVisibility(View.VISIBLE);
                            holder.mProgressBar.setVisibility(View.GONE);
                            holder.mInfoView.setVisibility(View.VISIBLE);
                            holder.mTitle.setVisibility(View.VISIBLE);

                            holder.mPlayTypeBt.setVisibility(View.GONE);
                            holder.mBtView.setVisibility(View.INVISIBLE);
                            holder.mErrorTv.setVisibility(View.VISIBLE);
                            holder.mErrorTv.setText("网络不佳，稍候再试。[12]");
                        }
                        item.stopPlayback(item.mVideoPlayerManager);
                    }
                    break;
                // Message 40 arms a timer that pauses the video 150 ms before the current cue
                // ends. An earlier timer is cancelled first.
                case 40: // 在当前字幕结束前定时自动暂停
                    if (item.countDownZmEndTimer != null) {
                        item.countDownZmEndTimer.cancel();
                        item.countDownZmEndTimer = null;
                    }

                    if (User.video_auto_ctl == 1 && item.curPos >= 0 && item.countDownZmEndTimer == null) {
                        int endTime = 0;
                        if (item.curPos >= 0 && item.curPos < item.contentShortView.pageVoiceLocation.size()) {
                            endTime = item.contentShortView.pageVoiceLocation.get(item.curPos).endTime;
                        }

                        if (convertView != null) {
                            final VideoViewHolder videoHolder = (VideoViewHolder) convertView.getTag();
                            // The player position is preferred. If it reports 0 or less, the time
                            // carried in arg1 is used instead.
                            int msec = videoHolder.mPlayer.getCurrentPosition();
                            if (msec <= 0) {
                                msec = msg.arg1;
                            }
                            // With endTime 8000 and position 6000 the timer runs 1850 ms. A cue
                            // ending in 150 ms or less arms no timer.
                            msec = endTime - msec - 150;

                            if (msec > 0) {
                                item.countDownZmEndTimer = new CountDownTimer(msec, 10) {
                                    @Override
                                    public void onFinish() {
                                        // The pause still goes through the auto-pause gates when
                                        // the timer fires, since settings may have changed in the
                                        // meantime.
                                        if (item.autoPause_pause(videoHolder)) {
                                            videoHolder.mPlayer.pause();
                                            item.autoPause_view(videoHolder);
                                        }
                                        item.countDownZmEndTimer = null;
                                    }

                                    @Override
                                    public void onTick(long l) {

                                    }
                                };
                                item.countDownZmEndTimer.start();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Grabs a frame from the current source at the last playback time in the background, then
     * shares it as an image with the localized title and summary.
     */
    private class GetVideoFrameTask extends AsyncTask<Void, Void, Boolean> {
        String framePath = null;
        @Override
        protected Boolean doInBackground(Void... voids) {
            String show = String.valueOf(curPageData.get("show"));
            // The frame time is msec, the last time passed to toPosition, so it matches what the
            // user was watching.
            framePath = Util.getVideoFrame(contentShortView.readerActivity, show, msec);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean rv) {
            // 分享
            String title = contentShortView.readerActivity.getString(R.string.share_title);
            String summary = contentShortView.readerActivity.getString(R.string.share_summary);
            Util.wxShareImg(contentShortView.readerActivity, title, summary, framePath);

            // Sets the activity's ispay flag and hides the progress indicator that the share
            // button showed.
            ReaderActivity.ispay = true;
            contentShortView.readerActivity.hideProgress();
        }
    }

    /**
     * Wires the player and button listeners of a video row. Other types get none. Many handlers
     * look up the host's current row rather than the holder passed in.
     */
    private void setItemListener(final VideoViewHolder holder) {
        if (type == 1) {
            // Adds one more listener on each call, and every registered listener receives the
            // player's callbacks.
            holder.mPlayer.addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
                // Preparing a new source resets cue tracking (no current cue, time 0) and shows
                // the bare player.
                @Override
                public void onVideoPreparedMainThread() {
                    curPos = -1;
                    temp_curPos = -1;
                    seekToPos = 0;
                    msec = 0;

                    prepareVideoSuccess = true;
                    View convertView = contentShortView.getCurVideoItemView();
                    if (convertView != null) {
                        VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                        holder.mCover.setVisibility(View.GONE);
                        holder.mPlayer.setVisibility(View.VISIBLE);
                        holder.mPlayerControl.setVisibility(View.GONE);
                        holder.mPlayerImgBt.setVisibility(View.GONE);
                        holder.mPlayerMeImgBt.setVisibility(View.GONE);
                        holder.mProgressBar.setVisibility(View.GONE);
                        holder.mInfoView.setVisibility(View.GONE);
                        holder.mTitle.setVisibility(View.GONE);

                        holder.mPlayTypeBt.setVisibility(View.GONE);
                        holder.mBtView.setVisibility(View.INVISIBLE);
                        holder.mErrorTv.setText("");
                    }
                }

                @Override
                public void onVideoCompletionMainThread() {
                    curPos = -1;
                    temp_curPos = -1;
                    seekToPos = 0;
                    msec = 0;

                    View convertView = contentShortView.getCurVideoItemView();
                    if (convertView != null) {
                        VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                        holder.mCover.setVisibility(View.VISIBLE);
                        holder.mPlayer.setVisibility(View.VISIBLE);
                        holder.mPlayerControl.setVisibility(View.GONE);
                        holder.mPlayerImgBt.setVisibility(View.VISIBLE);
                        holder.mPlayerMeImgBt.setVisibility(View.VISIBLE);
                        holder.mProgressBar.setVisibility(View.GONE);
                        holder.mInfoView.setVisibility(View.VISIBLE);
                        holder.mTitle.setVisibility(View.VISIBLE);

                        holder.mPlayTypeBt.setVisibility(View.GONE);
                        holder.mBtView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onVideoSizeChangedMainThread(int width, int height) {

                }

                // On a player error the local file under "show" is deleted if it exists, so a
                // broken cache copy is not played again, and playback restarts from the online URL
                // ("url", or "subject" when that is empty). After two such replays per activation,
                // message 103 reports the error.
                @Override
                public void onErrorMainThread(int what, int extra) {
                    // 删除
                    String show = String.valueOf(curPageData.get("show"));
                    File dFile = new File(show);
                    if (dFile.exists()) {
                        dFile.delete();
                    }
                    curPos = -1;
                    temp_curPos = -1;
                    seekToPos = 0;
                    msec = 0;
                    // 改用在线地址重试，处理偶尔出现的 MediaPlayer ERROR
                    String url = String.valueOf(curPageData.get("url"));
                    if (TextUtils.isEmpty(url)) {
                        url = String.valueOf(curPageData.get("subject"));
                    }
                    curPageData.put("show", url);

                    if (retryPlayVideo < 2) {
                        View convertView = contentShortView.getCurVideoItemView();
                        if (convertView != null) {
                            VideoViewHolder holder = (VideoViewHolder) convertView.getTag();

                            mVideoPlayerManager.resetMediaPlayer();
                            playNewVideo(new CurrentItemMetaData(contentShortView.getActiveViewPosition(), convertView), holder.mPlayer, mVideoPlayerManager);
                            contentShortView.setPauseState(false);
                        }
                        retryPlayVideo++;
                    } else {
                        contentShortView.curVideoItemSendMessage(103, 0);
                    }
                }

                @Override
                public void onVideoStoppedMainThread() {

                }

                @Override
                public void onVideoSeekCompleteMainThread() {
                    View convertView = contentShortView.getCurVideoItemView();
                    if (convertView != null) {
                        VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                        holder.mPlayer.start();

                        holder.mCover.setVisibility(View.GONE);
                        holder.mPlayer.setVisibility(View.VISIBLE);
                        holder.mPlayerControl.setVisibility(View.GONE);
                        holder.mPlayerImgBt.setVisibility(View.GONE);
                        holder.mPlayerMeImgBt.setVisibility(View.GONE);
                        holder.mProgressBar.setVisibility(View.GONE);
                        holder.mInfoView.setVisibility(View.GONE);
                        holder.mTitle.setVisibility(View.GONE);

                        holder.mPlayTypeBt.setVisibility(View.GONE);
                        holder.mBtView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onBufferingUpdateMainThread(int percent) {

                }
            });


            holder.mPlayer.setOnVideoStateChangedListener(new MediaPlayerWrapper.VideoStateListener() {
                // Each playback time update is passed to the host, which routes it into cue
                // tracking.
                @Override
                public void onVideoPlayTimeChanged(int msec) {
                    contentShortView.curVideoItemToVoiceItem(msec);
                }
            });

            holder.mPlayTypeBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // An empty uid, "0" or "null" counts as not logged in, so the login dialog is
                    // shown instead of sharing.
                    if (TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)) {
                        contentShortView.readerActivity.loginDialog();
                    } else {
                        contentShortView.readerActivity.showProgress();
                        GetVideoFrameTask task = new GetVideoFrameTask();
                        task.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                }
            });

            holder.mShowZhBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    View convertView = contentShortView.getCurVideoItemView();
                    if (convertView != null) {
                        VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                        // The label follows the state returned by the host's toggle.
                        if (contentShortView.showZmZh()) {
                            holder.mShowZhBt.setText("隐藏释义");

                        } else {
                            holder.mShowZhBt.setText("显示释义");
                        }
                    }
                }
            });
            holder.mCloseZmBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    View convertView = contentShortView.getCurVideoItemView();
                    if (convertView != null) {
                        VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                        if (contentShortView.closeZm()) {
                            holder.mCloseZmBt.setText("打开字幕");
                        } else {
                            holder.mCloseZmBt.setText("关闭字幕");
                        }
                    }
                }
            });

            // 打开产品详情页
            holder.mErrorTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Tapping the error label opens the main product's detail page as a type 8
                    // item.
                    DataItem d = new DataItem();
                    d.type = 8;
                    d.url = "https://www.learn-app.example/client/detail/" + ReaderActivity.MAIN_PRODUCT;
                    contentShortView.readerActivity.showContentByItem(d.getMap(), ReaderActivity.from);
                }
            });


            holder.mAutoPlayBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });


            holder.mPlayerImgBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first play button selects list mode with voice_type 1, which plays the
                    // video's own sound.
                    User.voice_play_type = 2;
                    User.voice_type = 1;

                    // A ctl_can_next value of 0 lets any video play. Otherwise canNextItem must
                    // answer "can", and any other answer is passed to the dialog shown to the
                    // user.
                    if (ReaderActivity.getDB().getConfigValueByKey("ctl_can_next") == 0) {
                        playByUser();
                    } else {
                        String canNext = ReaderActivity.getDB().canNextItem(1, "1-" + page_id);
                        if ("can".equals(canNext)) {
                            playByUser();
                        } else {
                            contentShortView.readerActivity.alertDialog("上一条视频的学习进度低于 80%！不能使用新的视频，请先完成上一条视频学习进度。", canNext);
                        }
                    }
                }
            });

            holder.mPlayerMeImgBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second play button selects voice_type 3, so each new cue mutes the video
                    // and plays the voice_mark_3 dubbing.
                    User.voice_play_type = 2;
                    User.voice_type = 3;

                    if (ReaderActivity.getDB().getConfigValueByKey("ctl_can_next") == 0) {
                        playByUser();
                    } else {
                        String canNext = ReaderActivity.getDB().canNextItem(1, "1-" + page_id);
                        if ("can".equals(canNext)) {
                            playByUser();
                        } else {
                            contentShortView.readerActivity.alertDialog("上一条视频的学习进度低于 80%！不能使用新的视频，请先完成上一条视频学习进度。", canNext);
                         }
                    }
                }
            });

            holder.mAutoCtlSetupBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Opens the auto-control settings panel in the activity.
                    AutoCtlSetup aip = new AutoCtlSetup(contentShortView.readerActivity);
                    contentShortView.readerActivity.showPannelDialog(aip);
                }
            });

            holder.mAutoCtlPauseBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Toggling an auto feature needs auto controls or a reward ad for this
                    // content. Otherwise the purchase flow opens instead.
                    if (User.video_auto_ctl != 1 && !contentShortView.readerActivity.hasRewardAd(type, x_id)) {
                        toBuy();
                    } else {
                        if (AutoCtlSetup.autoPause == 0) {
                            AutoCtlSetup.autoPause = 1;
                            view.setBackgroundResource(R.color.selected_line);

                            // Tutorial step 3 points the hint at the play button and moves to step
                            // 4.
                            if (contentShortView.howToUseStep == 3) {
                                TextView tv = (TextView) contentShortView.findViewById(R.id.alert_top);
                                tv.setText("请点击播放按钮 >");
                                tv.setVisibility(View.VISIBLE);
                                tv.measure(0, 0);
                                View convertView = contentShortView.getCurVideoItemView();
                                if (convertView != null) {
                                    VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                                    int[] location = {0, 0};
                                    holder.mPlayerImgBt.getLocationOnScreen(location);
                                    int x = location[0];
                                    int y = location[1];
                                    int view0Y = contentShortView.getView0_y();
                                    // The hint is placed just left of the play button and centred
                                    // on it vertically, in host coordinates (screen y minus the
                                    // host's offset).
                                    float xf = x - tv.getMeasuredWidth() - 5;
                                    float yf = y - view0Y + holder.mPlayerImgBt.getHeight() * 0.5f - tv.getMeasuredHeight() * 0.5f;
                                    tv.animate().x(xf);
                                    tv.animate().y(yf);
                                    contentShortView.howToUseStep = 4;
                                }
                            }
                        } else {
                            // Turning auto pause off moves the tutorial from step 8 to 9. At step
                            // 3 it asks the user to tap again, while the tutorial is active.
                            AutoCtlSetup.autoPause = 0;
                            view.setBackgroundResource(R.color.gray_light);

                            if (contentShortView.howToUse == 0) {
                                if (contentShortView.howToUseStep == 8) {
                                    TextView tv = (TextView) contentShortView.findViewById(R.id.alert_top);
                                    tv.setText("请点击播放按钮正常播放 >");
                                    tv.setVisibility(View.VISIBLE);
                                    tv.measure(0, 0);
                                    View convertView = contentShortView.getCurVideoItemView();
                                    if (convertView != null) {
                                        VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
                                        int[] location = {0, 0};
                                        holder.mPlayerImgBt.getLocationOnScreen(location);
                                        int x = location[0];
                                        int y = location[1];
                                        int view0Y = contentShortView.getView0_y();
                                        float xf = x - tv.getMeasuredWidth() - 5;
                                        float yf = y - view0Y + holder.mPlayerImgBt.getHeight() * 0.5f - tv.getMeasuredHeight() * 0.5f;
                                        tv.animate().x(xf);
                                        tv.animate().y(yf);
                                        contentShortView.howToUseStep = 9;
                                    }
                                }
                                if (contentShortView.howToUseStep == 3) {
                                    TextView tv = (TextView) contentShortView.findViewById(R.id.alert_top);
                                    tv.setText("再点一次设置为选中 >");
                                    tv.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // The new state is written to the config table so the setting persists.
                        ReaderActivity.getDB().updateConfig("_key='autoPause'", "autoPause", AutoCtlSetup.autoPause);
                    }
                }
            });

            holder.mAutoCtlReplayBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same gate as the pause button. The new replay state is saved in the config
                    // table.
                    if (User.video_auto_ctl != 1 && !contentShortView.readerActivity.hasRewardAd(type, x_id)) {
                        toBuy();
                    } else {
                        if (AutoCtlSetup.autoReplay == 0) {
                            AutoCtlSetup.autoReplay = 1;
                            view.setBackgroundResource(R.color.selected_line);
                        } else {
                            AutoCtlSetup.autoReplay = 0;
                            view.setBackgroundResource(R.color.gray_light);
                        }

                        ReaderActivity.getDB().updateConfig("_key='autoReplay'", "autoReplay", AutoCtlSetup.autoReplay);
                    }
                }
            });

            holder.mAutoCtlDelayBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same gate. The toggle flips whether explanations are delayed and saves it.
                    if (User.video_auto_ctl != 1 && !contentShortView.readerActivity.hasRewardAd(type, x_id)) {
                        toBuy();
                    } else {
                        if (AutoCtlSetup.showExplainDelay == 0) {
                            AutoCtlSetup.showExplainDelay = 1;
                            view.setBackgroundResource(R.color.selected_line);
                        } else {
                            AutoCtlSetup.showExplainDelay = 0;
                            view.setBackgroundResource(R.color.gray_light);
                        }

                        ReaderActivity.getDB().updateConfig("_key='showExplainDelay'", "showExplainDelay", AutoCtlSetup.showExplainDelay);
                    }
                }
            });

        }
    }

    /**
     * Play button action, chosen by the player's state: pause a playing video, resume a paused or
     * finished one, replay after an error, or start the first playback. Access comes from the
     * host's current row, and restricted rows show an error and open the purchase flow. Nothing
     * happens while a dubbing is in progress.
     */
    private void playByUser() {
        if (contentShortView.getCurDubbingState()) {
            Util.toastMessage(contentShortView.readerActivity, "当前配音未完成。");
            return;
        }

        View convertView = contentShortView.getCurVideoItemView();
        contentShortView.hideFlick();
        if (convertView != null) {
            VideoViewHolder holder = (VideoViewHolder) convertView.getTag();

            MediaPlayerWrapper.State state = holder.mPlayer.getCurrentState();
            int access = contentShortView.getCurVideoItemPlayAccess();
            // A playing video is paused and the play buttons are shown again.
            if (state == MediaPlayerWrapper.State.STARTED) {
                holder.mPlayer.pause();
                contentShortView.setPauseState(true);

                holder.mCover.setVisibility(View.GONE);
                holder.mPlayer.setVisibility(View.VISIBLE);
                holder.mPlayerControl.setVisibility(View.GONE);
                holder.mPlayerImgBt.setVisibility(View.VISIBLE);
                holder.mPlayerMeImgBt.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mInfoView.setVisibility(View.VISIBLE);
                holder.mTitle.setVisibility(View.VISIBLE);

                holder.mPlayTypeBt.setVisibility(View.GONE);
                holder.mBtView.setVisibility(View.VISIBLE);
            } else if (state == MediaPlayerWrapper.State.PAUSED) {
                if (access == 1) {
                    holder.mPlayer.start();
                    loadVoice();
                    contentShortView.setPauseState(false);
                    holder.mCover.setVisibility(View.GONE);
                    holder.mPlayer.setVisibility(View.VISIBLE);
                    holder.mPlayerControl.setVisibility(View.GONE);
                    holder.mPlayerImgBt.setVisibility(View.GONE);
                    holder.mPlayerMeImgBt.setVisibility(View.GONE);
                    holder.mProgressBar.setVisibility(View.GONE);
                    holder.mInfoView.setVisibility(View.GONE);
                    holder.mTitle.setVisibility(View.GONE);

                    holder.mPlayTypeBt.setVisibility(View.GONE);
                    holder.mBtView.setVisibility(View.INVISIBLE);
                    holder.mErrorTv.setText("");

                    // At tutorial step 4 or 9, a hint above the video explains whether auto pause
                    // is on, and the step moves to 5 or 10.
                    if (contentShortView.howToUse == 0) {
                        if (contentShortView.howToUseStep == 4) {
                            TextView tv = (TextView) contentShortView.findViewById(R.id.alert_top);
                            tv.setText("自动暂停模式打开\n每播放完一条字幕，自动暂停\n\n稍等，请勿操作");
                            tv.setVisibility(View.VISIBLE);
                            tv.measure(0, 0);
                            float x = holder.itemView.getWidth() * 0.5f - tv.getMeasuredWidth() * 0.5f;
                            float y = contentShortView.getVideoView_y() - contentShortView.getView0_y() - tv.getMeasuredHeight() - 10;
                            tv.animate().x(x);
                            tv.animate().y(y);
                            contentShortView.howToUseStep = 5;
                        }
                        if (contentShortView.howToUseStep == 9) {
                            TextView tv = (TextView) contentShortView.findViewById(R.id.alert_top);
                            tv.setText("自动暂停模式关闭\n不会自动暂停\n\n稍等，请勿操作");
                            tv.setVisibility(View.VISIBLE);
                            tv.measure(0, 0);
                            float x = holder.itemView.getWidth() * 0.5f - tv.getMeasuredWidth() * 0.5f;
                            float y = contentShortView.getVideoView_y() - contentShortView.getView0_y() - tv.getMeasuredHeight() - 10;
                            tv.animate().x(x);
                            tv.animate().y(y);
                            contentShortView.howToUseStep = 10;
                        }
                    }
                } else {
                    holder.mErrorTv.setVisibility(View.VISIBLE);
                    holder.mErrorTv.setText("没有播放权限[07]。");
                    toBuy();
                }
            } else if (state == MediaPlayerWrapper.State.PLAYBACK_COMPLETED) {
                if (access == 1) {
                    holder.mPlayer.start();
                    loadVoice();
                    contentShortView.setPauseState(false);

                    holder.mCover.setVisibility(View.GONE);
                    holder.mPlayerControl.setVisibility(View.GONE);
                    holder.mPlayerImgBt.setVisibility(View.GONE);
                    holder.mPlayerMeImgBt.setVisibility(View.GONE);
                    holder.mProgressBar.setVisibility(View.GONE);
                    holder.mInfoView.setVisibility(View.GONE);
                    holder.mTitle.setVisibility(View.GONE);

                    holder.mPlayTypeBt.setVisibility(View.GONE);
                    holder.mBtView.setVisibility(View.INVISIBLE);
                } else {
                    holder.mErrorTv.setVisibility(View.VISIBLE);
                    holder.mErrorTv.setText("没有播放权限[09]。");
                    toBuy();
                }
                ReaderActivity.getDB().saveContentInfo(curPageData);
            } else if (state == MediaPlayerWrapper.State.ERROR) {
                if (access == 1) {
                    ReaderActivity.getDB().saveShortViedoPlayCount(page_id);

                    holder.mCover.setVisibility(View.GONE);
                    holder.mPlayerControl.setVisibility(View.GONE);
                    holder.mPlayerImgBt.setVisibility(View.GONE);
                    holder.mPlayerMeImgBt.setVisibility(View.GONE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.mInfoView.setVisibility(View.VISIBLE);
                    holder.mTitle.setVisibility(View.VISIBLE);
                    holder.mPlayTypeBt.setVisibility(View.GONE);
                    holder.mBtView.setVisibility(View.INVISIBLE);

                    mVideoPlayerManager.resetMediaPlayer();
                    playNewVideo(new CurrentItemMetaData(holder.getLayoutPosition(), holder.itemView), holder.mPlayer, mVideoPlayerManager);
                    contentShortView.setPauseState(false);
                    loadVoice();
                } else {
                    holder.mErrorTv.setVisibility(View.VISIBLE);
                    holder.mErrorTv.setText("没有播放权限[08]。");
                    toBuy();
                }
                ReaderActivity.getDB().saveContentInfo(curPageData);
            } else {
                if (access == 1) {
                    ReaderActivity.getDB().saveShortViedoPlayCount(page_id);

                    holder.advContainer.setVisibility(View.GONE);
                    holder.mCover.setVisibility(View.VISIBLE);
                    holder.mPlayer.setVisibility(View.VISIBLE);
                    holder.mPlayerControl.setVisibility(View.GONE);
                    holder.mPlayerImgBt.setVisibility(View.GONE);
                    holder.mPlayerMeImgBt.setVisibility(View.GONE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.mInfoView.setVisibility(View.VISIBLE);
                    holder.mTitle.setVisibility(View.VISIBLE);

                    holder.mPlayTypeBt.setVisibility(View.GONE);
                    holder.mBtView.setVisibility(View.INVISIBLE);
                    holder.mErrorTv.setText("正在准备播放 ...");

                    playNewVideo(new CurrentItemMetaData(holder.getLayoutPosition(), holder.itemView), holder.mPlayer, mVideoPlayerManager);
                    loadVoice();
                } else {
                    holder.mErrorTv.setVisibility(View.VISIBLE);
                    holder.mErrorTv.setText("没有播放权限[08]。");
                    toBuy();
                }
                ReaderActivity.getDB().saveContentInfo(curPageData);
            }
        }
    }


    /**
     * Plays the current "show" value. Either of two host prefixes is replaced with the video host,
     * and an absolute path that does not exist on the device is treated as a path on the video
     * host.
     */
    @Override
    public void playNewVideo(MetaData currentItemMetaData, VideoPlayerView player, VideoPlayerManager<MetaData> playerManager)
    {
        String url = String.valueOf(curPageData.get("show"));
        if (url.startsWith("http://www.old-host.example")) {
            url = url.replace("http://www.old-host.example", "http://video.learn-app.example");
        } else if (url.startsWith("http://video.old-host.example")) {
            url = url.replace("http://video.old-host.example", "http://video.learn-app.example");
        } else if (url.startsWith("/") && !new File(url).exists()) {
            url = "http://video.learn-app.example" + url;
        }

        // The manager stops or reuses its current player and plays the resolved source in the
        // given view.
        playerManager.playNewVideo(currentItemMetaData, player, url);
    }

    @Override
    public void stopPlayback(VideoPlayerManager playerManager)
    {
        playerManager.stopAnyPlayback();
    }

    /**
     * Posts a message to this row's handler, with the last playback time in arg1.
     */
    public void sendMseeage(int what, Object obj) {
        Message message = handler.obtainMessage(what, obj);
        message.arg1 = msec;
        handler.sendMessage(message);
    }

    /**
     * Created with the item, so every row owns its own handler holding it weakly.
     */
    private Handler handler = new MyHandler(this);

    @Override
    public int getVisibilityPercents(View currentView)
    {
        int percents = 100;

        // A missing view counts as fully hidden.
        if (currentView == null) {
            return 0;
        }

        currentView.getLocalVisibleRect(mCurrentViewRect);
        int height = currentView.getHeight();

        // Clipping at the top is checked first. A fully visible row keeps 100.
        if(viewIsPartiallyHiddenTop())
        {
            // view is partially hidden behind the top edge
            percents = (height - mCurrentViewRect.top) * 100 / height;
        } else if(viewIsPartiallyHiddenBottom(height))
        {
            percents = mCurrentViewRect.bottom * 100 / height;
        }

        return percents;
    }

    /**
     * Writes the percentage into the holder's label.
     */
    private void setVisibilityPercentsText(View currentView, int percents)
    {
        VideoViewHolder holder = (VideoViewHolder)currentView.getTag();
        String formatedString = "Visibility percents: " + String.valueOf(percents);
        holder.mVisibilityPercents.setText(formatedString);
    }

    private boolean viewIsPartiallyHiddenBottom(int height)
    {
        // A visible bottom edge above the row's full height means the lower part is clipped.
        return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height;
    }

    private boolean viewIsPartiallyHiddenTop()
    {
        // A visible top edge below 0 means the upper part is clipped.
        return mCurrentViewRect.top > 0;
    }
}
