/*
 * Builds a BaseVideoItem for one entry, tying the screen, the shared player manager and the
 * entry's key/value data together.
 */
package com.galvifen.shortVideo.adapter.items;

import com.galvifen.shortVideo.ContentShortView;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;

import java.io.IOException;
import java.util.HashMap;

public class ItemFactory {
    /**
     * Each call returns a new item; this method does no work of its own, so any IOException can
     * only come from the BaseVideoItem constructor.
     */
    public static BaseVideoItem createItemfromPath(ContentShortView act, VideoPlayerManager<MetaData> videoPlayerManager,
                                                    HashMap<String, Object>  item ) throws IOException {

        return new BaseVideoItem(act, videoPlayerManager, item);
    }
}
