// Stand-in for VideoPlayerManager's VideoItem (not served): a list item that plays a video.
package com.volokh.danylo.video_player_manager.manager;

import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public interface VideoItem {
    void playNewVideo(MetaData currentItemMetaData, VideoPlayerView player, VideoPlayerManager<MetaData> playerManager);

    void stopPlayback(VideoPlayerManager videoPlayerManager);
}
