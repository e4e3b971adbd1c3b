// Stand-in for VideoPlayerManager's MediaPlayerWrapper types (not served): the player's states and
// the listeners that VideoPlayerView calls on the main thread.
package com.volokh.danylo.video_player_manager.ui;

public abstract class MediaPlayerWrapper {
    public enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, END, ERROR }

    public interface MainThreadMediaPlayerListener {
        void onVideoSizeChangedMainThread(int width, int height);

        void onVideoPreparedMainThread();

        void onVideoCompletionMainThread();

        void onErrorMainThread(int what, int extra);

        void onBufferingUpdateMainThread(int percent);

        void onVideoStoppedMainThread();

        void onVideoSeekCompleteMainThread();
    }

    public interface VideoStateListener {
        void onVideoPlayTimeChanged(int positionInMilliseconds);
    }
}
