/*
 * Feeds a list-style view with rows from a list of BaseVideoItem objects, where each item builds
 * and fills its own row view. The adapter only looks up the item for a position, asks it for a
 * view when none is recycled, and then has it bind that view to the shared VideoPlayerManager.
 */
package com.galvifen.shortVideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvifen.shortVideo.adapter.items.BaseVideoItem;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;

import java.util.List;

public class VideoListViewAdapter extends BaseAdapter {

    private final VideoPlayerManager mVideoPlayerManager;
    private final Context mContext;
    private final List<BaseVideoItem> mList;

    public VideoListViewAdapter(final VideoPlayerManager videoPlayerManager, final Context context, final List<BaseVideoItem> list) {
        mVideoPlayerManager = videoPlayerManager;
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every position reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final BaseVideoItem currentItem = mList.get(position);

        // A view is built only when no recycled view is passed in, sized from the screen width in
        // pixels; a recycled view is reused whichever item first built it.
        if (convertView == null) {
            convertView = currentItem.createView(parent, mContext.getResources().getDisplayMetrics().widthPixels);
        }

        // This runs for both new and recycled views, so the item always rebinds the view to its
        // current position and the player manager.
        currentItem.update(position, convertView, mVideoPlayerManager);

        return convertView;
    }
}
