// Stand-in for VideoPlayerManager's MetaData (not served): what identifies the playing item.
package com.volokh.danylo.video_player_manager.meta;

public interface MetaData {
}
