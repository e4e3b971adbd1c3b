/*
 * Banner view that fetches one native ad at a time through NativeUnifiedAD and shows its image,
 * title, description and either a download or a call-to-action button. startLoadAd posts a
 * self-reposting Runnable on the main Handler that calls loadAd every period ms, and the listener
 * fills the views. A shown ad resets period to 30 s, while an empty result, an unusable ad or
 * onNoAD adds 60 s. mLoadingAd, mTimerDoing and isLoopAd are shared between the timer task, the
 * listener and stopLoadAd. The close button stops the loop and hides the banner.
 */
package com.galvifen.ad;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvifen.en.R;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.listeners.NegativeFeedbackListener;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BannerAd extends FrameLayout {
    protected NativeUnifiedAD mAdManager;
    private NativeUnifiedADData mAdData;

    private NativeAdContainer mContainer;
    private ImageView img_poster;
    private TextView text_title;
    private TextView text_desc;
    private Button btn_download;
    private Button btn_cta;
    private ImageButton img_btn_close;

    private Handler handler;
    private Runnable task;
    private final long PERIOD = 30*1000L;
    /**
     * Current reload interval: it grows by 60 s after each failed load, for example 30 s, 90 s,
     * 150 s, with no upper bound, and returns to PERIOD after the next shown ad.
     */
    private long period = PERIOD;
    /**
     * mLoadingAd blocks overlapping requests until the listener answers; mTimerDoing records that
     * the repeating task is scheduled.
     */
    private boolean mLoadingAd = false,mTimerDoing = false;

    private String adId = "";
    private boolean isLoopAd = false; //是否循环加载广告

    public BannerAd(Context context,String adId) {
        super(context);
        inflate(context, R.layout.ad_banner,this);
        mContainer = findViewById(R.id.native_ad_container);
        img_poster = findViewById(R.id.img_poster);
        text_title = findViewById(R.id.text_title);
        text_desc = findViewById(R.id.text_desc);
        btn_download = findViewById(R.id.btn_download);
        btn_cta = findViewById(R.id.btn_cta);
        img_btn_close = findViewById(R.id.img_btn_close);
        img_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLoadAd();
                hideAdView();
            }
        });
        this.adId = adId;
        setVisibility(GONE);
        handler = new Handler(Looper.getMainLooper());
    }

    public void setTextColor(int color){
        text_title.setTextColor(color);
        text_desc.setTextColor(color);
    }

    public void startLoadAd(){
        try {
            // While the loop runs, mTimerDoing is true, so calls made then, including the
            // listener's, return here; a changed period still applies the next time the task
            // reposts itself.
            if(mTimerDoing)
                return;
            isLoopAd = true;
            if(task == null){
                task = new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                        // Reads period on every repost. A failure answered after the run at 0 s
                        // leaves the run already queued for 30 s in place and schedules the one
                        // after it 90 s later, at 120 s.
                        handler.postDelayed(this, period);
                    }
                };
            }
            if(handler == null)
                handler = new Handler(Looper.getMainLooper());
            try {
                // Removes any queued copy so the loop never runs twice; a failure here reaches the
                // outer catch, which leaves mTimerDoing false.
                handler.removeCallbacks(task);
            }
            catch(Exception ex) {
                throw  new RuntimeException(ex);
            }
            handler.post(task);
            mTimerDoing = true;
        }catch (Exception e){
            e.printStackTrace();
            mTimerDoing = false;
        }
    }



    /**
     * Cancels the pending reload, ends the loop and releases the current ad. mLoadingAd is left as
     * it is.
     */
    public void stopLoadAd(){ //停止加载广告
        isLoopAd = false;
        try {
            if(handler != null)
                handler.removeCallbacks(task);
            if(mAdData != null){
                mAdData.destroy();
                mAdData = null;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        mTimerDoing = false;
    }

    public void hideAdView(){ //隐藏广告
        setVisibility(GONE);
    }

    public void loadAd(){
        // A run while a request is still pending makes no new request, but the task keeps
        // reposting; the manager is created on first use with adId and the shared listener.
        if(mLoadingAd)
            return ;
        mLoadingAd = true;
        if (mAdManager == null) {
            mAdManager = new NativeUnifiedAD(getContext(),adId, nativeADUnifiedListener);
        }
        mAdManager.loadData(1); //加载广告
    }

    public void setAdSize(Point point){
        // Banner height is the given width divided by 6.4: a width of 1080 gives 168.75, rounded
        // to 169, and the poster width becomes 169*16/9 = 300 after integer division.
        int height = Math.round(point.x/6.4f);//根据屏幕宽度确定广告尺寸
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                point.x,height
        );
        setLayoutParams(params);
        int width = height*16/9; //保持16:9比例
        LinearLayout.LayoutParams poster_params = new LinearLayout.LayoutParams(width,height);
        img_poster.setLayoutParams(poster_params);
    }

    private void resetAdViews(){ //广告内容控件置空
        btn_download.setVisibility(VISIBLE);
        btn_cta.setVisibility(GONE);
        // Also hides the whole banner, so it stays hidden unless the new ad turns out usable.
        setVisibility(GONE);
        img_poster.setImageResource(0);
        text_title.setText("");
        text_desc.setText("");
        btn_download.setText("");
        btn_cta.setText("");
    }

    //广告事件监听器
    NativeADUnifiedListener nativeADUnifiedListener = new NativeADUnifiedListener() {
        @Override
        public void onADLoaded(List<NativeUnifiedADData> list) {
            // Cleared first so the next scheduled run can issue a new request.
            mLoadingAd = false;
            boolean bDataProcessed = false;
            if (list != null && list.size() > 0){
                resetAdViews();
                // Releases the previous ad before keeping the new one; only the first entry of the
                // list is used.
                if(mAdData != null){
                    mAdData.destroy();
                    mAdData = null;
                }
                mAdData = list.get(0);
                int posterType = mAdData.getAdPatternType();
                // Only pattern types 4 and 1 are displayed; any other type is still stored in
                // mAdData, but the banner stays hidden and the load is handled as a failure below.
                if(posterType == 4 || posterType == 1){
                    bDataProcessed = true;
                    Picasso.get()
                            .load(mAdData.getImgUrl())
                            .placeholder(R.drawable.wait_6)
                            .into(img_poster);
                    text_title.setText(mAdData.getTitle());
                    text_desc.setText(mAdData.getDesc());
                    btn_download.setText(mAdData.getButtonText());
                    // The download button, title and description are registered as click targets
                    // inside mContainer; the poster image is not one of them.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(btn_download);
                    clickableViews.add(text_title);
                    clickableViews.add(text_desc);
                    mAdData.bindAdToView(getContext(), mContainer,null,
                            clickableViews, null); //mContainer 容器控件
                    mAdData.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADStatusChanged() { //广告状态改变
                            // mAdData may already be null after stopLoadAd, so the button text is
                            // refreshed only while an ad is held.
                            if(mAdData != null)
                                btn_download.setText(mAdData.getButtonText());
                        }

                        @Override
                        public void onADClicked() {
                        }

                        @Override
                        public void onADError(AdError adError) {

                        }

                        @Override
                        public void onADExposed() {

                        }
                    });
                    List<View> ctaViews = new ArrayList<>();
                    ctaViews.add(btn_cta);
                    mAdData.bindCTAViews(ctaViews);
                    String cta = mAdData.getCTAText();
                    if(!TextUtils.isEmpty(cta)){ //有行动按钮文案时显示CTA按钮
                        btn_cta.setText(cta);
                        btn_cta.setVisibility(VISIBLE);
                        // Exactly one of the two buttons is shown: the CTA button when the ad
                        // supplies CTA text, otherwise the download button.
                        btn_download.setVisibility(GONE);
                    }
                    else{
                        btn_cta.setVisibility(GONE);
                        btn_download.setVisibility(VISIBLE);
                    }

                    mAdData.setNegativeFeedbackListener(new NegativeFeedbackListener(){

                        @Override
                        public void onComplainSuccess() {
                        }

                    });
                }
            }
            if(bDataProcessed){
                setVisibility(VISIBLE);
                if(isLoopAd){ //循环加载时恢复默认加载周期
                    // Resets to 30 s only after one or more failed loads have stretched the
                    // interval.
                    if(period != PERIOD){
                        period = PERIOD;
                        startLoadAd();
                    }
                }
            }
            else{
                setVisibility(GONE);
                if(isLoopAd){
                    // An empty list or unusable ad backs off like onNoAD: the banner is hidden and
                    // the interval is stretched by 60 s.
                    period = period+60*1000L;
                    startLoadAd();
                }
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            // Same back-off as a failed load, but the views and visibility are left as they were.
            mLoadingAd = false;
            if(isLoopAd){
                period = period+60*1000L;
                startLoadAd();
            }
        }
    };


}
