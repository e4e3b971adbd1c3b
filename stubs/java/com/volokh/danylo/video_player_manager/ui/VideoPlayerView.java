// Stand-in for VideoPlayerManager's VideoPlayerView (not served): a TextureView that plays a source
// with android.media.MediaPlayer, keeps MediaPlayerWrapper's state and reports to its listeners on
// the main thread, with the play time every 100 ms while playing.
package com.volokh.danylo.video_player_manager.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerView extends TextureView implements TextureView.SurfaceTextureListener {
    private final List<MediaPlayerWrapper.MainThreadMediaPlayerListener> mListeners = new ArrayList<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private MediaPlayerWrapper.VideoStateListener mStateListener;
    private MediaPlayer mPlayer;
    private MediaPlayerWrapper.State mState = MediaPlayerWrapper.State.IDLE;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mState == MediaPlayerWrapper.State.STARTED) {
                if (mStateListener != null) {
                    mStateListener.onVideoPlayTimeChanged(getCurrentPosition());
                }
                mMain.postDelayed(this, 100);
            }
        }
    };

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void addMediaPlayerListener(MediaPlayerWrapper.MainThreadMediaPlayerListener listener) {
        mListeners.add(listener);
    }

    public void setOnVideoStateChangedListener(MediaPlayerWrapper.VideoStateListener listener) {
        mStateListener = listener;
    }

    public MediaPlayerWrapper.State getCurrentState() {
        return mState;
    }

    public int getCurrentPosition() {
        return mPlayer == null || mState == MediaPlayerWrapper.State.IDLE || mState == MediaPlayerWrapper.State.ERROR
                ? 0 : mPlayer.getCurrentPosition();
    }

    public void start() {
        if (mPlayer != null && (mState == MediaPlayerWrapper.State.PREPARED || mState == MediaPlayerWrapper.State.PAUSED
                || mState == MediaPlayerWrapper.State.PLAYBACK_COMPLETED)) {
            mPlayer.start();
            mState = MediaPlayerWrapper.State.STARTED;
            mMain.post(mTick);
        }
    }

    public void pause() {
        if (mState == MediaPlayerWrapper.State.STARTED) {
            mPlayer.pause();
            mState = MediaPlayerWrapper.State.PAUSED;
        }
    }

    public void seekToPosition(int position) {
        if (mPlayer != null && mState != MediaPlayerWrapper.State.IDLE && mState != MediaPlayerWrapper.State.ERROR) {
            mPlayer.seekTo(position);
        }
    }

    public void setVolume(float left, float right) {
        if (mPlayer != null) {
            mPlayer.setVolume(left, right);
        }
    }

    public void play(String url, final int position) {
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mp -> {
            mState = MediaPlayerWrapper.State.PREPARED;
            if (position > 0) {
                mp.seekTo(position);
            }
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : mListeners) {
                l.onVideoPreparedMainThread();
            }
            start();
        });
        mPlayer.setOnCompletionListener(mp -> {
            mState = MediaPlayerWrapper.State.PLAYBACK_COMPLETED;
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : mListeners) {
                l.onVideoCompletionMainThread();
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            mState = MediaPlayerWrapper.State.ERROR;
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : mListeners) {
                l.onErrorMainThread(what, extra);
            }
            return true;
        });
        mPlayer.setOnVideoSizeChangedListener((mp, w, h) -> {
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : mListeners) {
                l.onVideoSizeChangedMainThread(w, h);
            }
        });
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : mListeners) {
                l.onBufferingUpdateMainThread(percent);
            }
        });
        mPlayer.setOnSeekCompleteListener(mp -> {
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : mListeners) {
                l.onVideoSeekCompleteMainThread();
            }
        });
        try {
            mPlayer.setDataSource(url);
            mState = MediaPlayerWrapper.State.INITIALIZED;
            if (isAvailable()) {
                mPlayer.setSurface(new Surface(getSurfaceTexture()));
            }
            mState = MediaPlayerWrapper.State.PREPARING;
            mPlayer.prepareAsync();
        } catch (Exception e) {
            mState = MediaPlayerWrapper.State.ERROR;
            // the listeners hear of it on the main thread after this call, as from the player
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : mListeners) {
                    l.onErrorMainThread(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    public void stop() {
        if (mPlayer != null && (mState == MediaPlayerWrapper.State.STARTED || mState == MediaPlayerWrapper.State.PAUSED
                || mState == MediaPlayerWrapper.State.PREPARED || mState == MediaPlayerWrapper.State.PLAYBACK_COMPLETED)) {
            mPlayer.stop();
            mState = MediaPlayerWrapper.State.STOPPED;
            for (MediaPlayerWrapper.MainThreadMediaPlayerListener l : mListeners) {
                l.onVideoStoppedMainThread();
            }
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mState = MediaPlayerWrapper.State.IDLE;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mPlayer != null) {
            mPlayer.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
