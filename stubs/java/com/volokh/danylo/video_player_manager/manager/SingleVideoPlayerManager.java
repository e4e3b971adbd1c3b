// Stand-in for VideoPlayerManager's SingleVideoPlayerManager (not served): one player at a time;
// a new video stops the one playing.
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public class SingleVideoPlayerManager implements VideoPlayerManager<MetaData> {
    private final PlayerItemChangeListener mListener;
    private VideoPlayerView mCurrent;

    public SingleVideoPlayerManager(PlayerItemChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void playNewVideo(MetaData metaData, VideoPlayerView view, String videoUrl) {
        if (mCurrent != null && mCurrent != view) {
            mCurrent.stop();
        }
        mCurrent = view;
        view.play(videoUrl, 0);
        mListener.onPlayerItemChanged(metaData);
    }

    @Override
    public void stopAnyPlayback() {
        if (mCurrent != null) {
            mCurrent.stop();
        }
    }

    @Override
    public void resetMediaPlayer() {
        if (mCurrent != null) {
            mCurrent.release();
            mCurrent = null;
        }
    }

    @Override
    public void changePlayback(VideoPlayerView view, String videoUrl, int position) {
        mCurrent = view;
        view.play(videoUrl, position);
    }
}
