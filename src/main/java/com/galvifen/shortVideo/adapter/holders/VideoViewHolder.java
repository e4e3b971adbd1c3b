/*
 * Holds direct references to the parts of one short-video row, found once by id in the inflated
 * item view so binding code can reach them without searching again. The fields cover the player
 * and its cover image, the play buttons and control bar, the progress bar, the info and tool bars
 * with their buttons, error and visibility text, an ad container and a three-line learning-info
 * panel. All view fields are final and set only in the constructor.
 */
package com.galvifen.shortVideo.adapter.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvifen.en.R;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    public final ImageView mCover;
    public final VideoPlayerView mPlayer;//播放视频

    public final ImageView mPlayerImgBt;//其它人的播放
    public final ImageView mPlayerMeImgBt;//自己的播放
    public final View mPlayerControl;//播放视频控制条

    public final ProgressBar mProgressBar;

    public final View mInfoView;//视频信息条

    public final View mBtView;//工具条
    public final TextView mTitle;
    public final Button mPlayTypeBt;
    public final Button mAutoPlayBt;
    public final Button mShowZhBt;
    public final Button mCloseZmBt;
    public final Button mAutoCtlSetupBt;
    public final Button mAutoCtlPauseBt;
    public final Button mAutoCtlReplayBt;
    public final Button mAutoCtlDelayBt;

    public final TextView mErrorTv;
    public final TextView mVisibilityPercents;

    /**
     * The only non-final field; it starts at -1 and the constructor never sets it, so other code
     * must assign it.
     */
    public  int mHeight = -1;

    /**
     * Cast to ViewGroup, so the view with this id must be a ViewGroup or construction fails with a
     * ClassCastException.
     */
    public final ViewGroup advContainer;
    //学习数据显示
    public final View    mLearnInfoView;
    public final TextView mLearnInfo_line_1;
    public final TextView mLearnInfo_line_2;
    public final TextView mLearnInfo_line_3;


    public VideoViewHolder(final View itemView) {
        // RecyclerView.ViewHolder requires the item view here and keeps it as itemView; every
        // lookup below searches only inside this view, and any id missing from the layout leaves
        // its field null.
        super(itemView);

        //信息部分
        mPlayer = (VideoPlayerView) itemView.findViewById(R.id.player);
        mCover = (ImageView) itemView.findViewById(R.id.cover);
        mPlayerControl = itemView.findViewById(R.id.play_control);
        mPlayerImgBt = (ImageView) itemView.findViewById(R.id.player_icon);
        mPlayerMeImgBt = (ImageView) itemView.findViewById(R.id.player_me_icon);
        mProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);


        mInfoView = itemView.findViewById(R.id.info_control);

        //按钮部分
        mBtView = itemView.findViewById(R.id.tool_bt_view);
        mTitle = (TextView)  itemView.findViewById(R.id.title);
        mPlayTypeBt = (Button)  itemView.findViewById(R.id.bt_play_type);
        mAutoPlayBt = (Button)  itemView.findViewById(R.id.bt_auto_change_page);
        mShowZhBt = (Button)  itemView.findViewById(R.id.bt_show_zh);
        mCloseZmBt = (Button)  itemView.findViewById(R.id.bt_close_zm);

        mAutoCtlSetupBt = (Button)  itemView.findViewById(R.id.bt_auto_ctl_set);
        mAutoCtlPauseBt = (Button)  itemView.findViewById(R.id.bt_auto_ctl_pause);
        mAutoCtlReplayBt = (Button)  itemView.findViewById(R.id.bt_auto_ctl_replay);
        mAutoCtlDelayBt = (Button)  itemView.findViewById(R.id.bt_auto_ctl_delay);

        mErrorTv = (TextView) itemView.findViewById(R.id.textView_error);
        mVisibilityPercents = (TextView) itemView.findViewById(R.id.visibility_percents);

        //----------------ad view-----------
        advContainer = (ViewGroup) itemView.findViewById(R.id.advContainer);


        mLearnInfoView =  itemView.findViewById(R.id.learn_info);

        // No cast is written for these three: the generic findViewById infers the TextView type
        // from the field it is assigned to.
        mLearnInfo_line_1 =  itemView.findViewById(R.id.line_1);
        mLearnInfo_line_2 =  itemView.findViewById(R.id.line_2);
        mLearnInfo_line_3 =  itemView.findViewById(R.id.line_3);

    }


}
