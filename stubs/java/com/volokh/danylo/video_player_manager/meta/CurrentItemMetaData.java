// Stand-in for VideoPlayerManager's CurrentItemMetaData (not served): the position and view of the active item.
package com.volokh.danylo.video_player_manager.meta;

import android.view.View;

public class CurrentItemMetaData implements MetaData {
    public final int positionOfCurrentItem;
    public final View currentItemView;

    public CurrentItemMetaData(int positionOfCurrentItem, View currentItemView) {
        this.positionOfCurrentItem = positionOfCurrentItem;
        this.currentItemView = currentItemView;
    }
}
