/*
 * Bookshelf version of a native-ad banner that loads one ad at a time through NativeUnifiedAD into
 * its own layout and binds the poster as both a click target and an image view. startLoadAd posts
 * a self-reposting Runnable on the main Handler that calls loadAd every period ms. The listener
 * fills the views and keeps the interval at 30 s after a shown ad, or adds 60 s after an empty
 * result, unusable ad or onNoAD. mLoadingAd, mTimerDoing and isLoopAd are shared by the task, the
 * listener and removeAd. Results that arrive after removeAd are ignored.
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
import com.galvifen.reader.Util;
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

public class BannerAdBookShelf extends FrameLayout {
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
     * Reload interval: 30 s, plus 60 s after each failed load, for example 90 s after one failure,
     * and back to PERIOD once an ad is shown.
     */
    private long period = PERIOD;
    private boolean mLoadingAd = false,mTimerDoing = false;

    private String adId = "";
    private boolean isLoopAd = false; //是否循环加载广告

    public BannerAdBookShelf(Context context, String adId) {
        super(context);
        inflate(context, R.layout.ad_banner_bookshelf,this);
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
                // Stops the loop and releases the ad before hiding the banner, so a later
                // startLoadAd starts from an empty state.
                removeAd();
                setVisibility(GONE);
            }
        });
        this.adId = adId;
        setVisibility(GONE);
        handler = new Handler(Looper.getMainLooper());
    }

    public void startLoadAd(){
        try {
            // Once the loop is scheduled, later calls, including the listener's, return here;
            // period changes still reach the task on its next repost.
            if(mTimerDoing)
                return;
            isLoopAd = true;
            if(task == null){
                task = new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                        // period is read on every repost, so a failure raises the delay of the
                        // repost that follows the next run.
                        handler.postDelayed(this, period);
                    }
                };
            }
            if(handler == null)
                handler = new Handler(Looper.getMainLooper());
            try {
                // Removes any queued copy so only one loop runs; an exception here lands in the
                // outer catch and leaves mTimerDoing false.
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
     * Cancels the pending reload and releases the current ad. mLoadingAd stays as it is, isLoopAd
     * is cleared, and startLoadAd can run again afterwards.
     */
    public void removeAd(){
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
        isLoopAd = false;
        mTimerDoing = false;
    }

    private void loadAd(){
        // While a request is pending, a scheduled run makes no new request; the manager is built
        // once with adId and the shared listener.
        if(mLoadingAd)
            return ;
        mLoadingAd = true;

        if (mAdManager == null) {
            mAdManager = new NativeUnifiedAD(getContext(),adId, nativeADUnifiedListener);
        }

        mAdManager.loadData(1); //加载广告
    }

    public void setAdSize(Point point){
        // The Point argument is not used: the poster gets the full parent width and a height of 90
        // dp times 9/16, for example 151 px if dp2px returns 270.
        int adWidth = Util.dp2px(getContext(), 90);
        int adHeight = adWidth*9/16;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,adHeight
        );
        img_poster.setLayoutParams(layoutParams);
    }

    /**
     * Unlike the banner's own visibility, only the content is blanked here, so a previously shown
     * banner stays visible until a result decides otherwise.
     */
    private void resetAdViews(){ //广告内容控件置空
        btn_download.setVisibility(VISIBLE);
        btn_cta.setVisibility(GONE);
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
            mLoadingAd = false;
            // Results arriving after removeAd() leave the views untouched, though the pending flag
            // is still cleared above so a restarted loop can request again.
            if(!isLoopAd)
                return;
            boolean bDataProcessed = false;
            if (list != null && list.size() > 0){
                resetAdViews();
                // Releases the previous ad before keeping the first entry of the new list.
                if(mAdData != null){
                    mAdData.destroy();
                    mAdData = null;
                }
                mAdData = list.get(0);
                int posterType = mAdData.getAdPatternType();
                // Only pattern types 4 and 1 are displayed; any other type is stored but handled
                // as a failed load below.
                if(posterType == 4 || posterType == 1){
                    bDataProcessed = true;
                    Picasso.get()
                            .load(mAdData.getImgUrl())
                            .placeholder(R.drawable.wait_6)
                            .into(img_poster);
                    text_title.setText(mAdData.getTitle());
                    text_desc.setText(mAdData.getDesc());
                    btn_download.setText(mAdData.getButtonText());
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(btn_download);
                    clickableViews.add(text_title);
                    clickableViews.add(text_desc);
                    // The poster is added as a click target too, and is bound separately below as
                    // the ad's image view at index 0.
                    clickableViews.add(img_poster);


                    mAdData.bindAdToView(getContext(), mContainer,null,
                            clickableViews, null); //mContainer 容器控件

                    // 绑定广告图片控件
                    List<View> imageViews = new ArrayList<>();
                    imageViews.add(img_poster);
                    mAdData.bindImageViews(imageViews, 0);

                    mAdData.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADStatusChanged() { //广告状态改变
                            // mAdData may have been cleared by removeAd, so the text is refreshed
                            // only while an ad is held.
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
                        // Only one action button is visible: CTA when the ad provides CTA text,
                        // download otherwise.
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
                    // The interval is restored only after failures have raised it.
                    if(period != PERIOD){
                        period = PERIOD;
                        startLoadAd();
                    }
                }
            }
            else{
                // Visibility is left unchanged here; if any ad came back, resetAdViews has already
                // blanked the texts and poster.
                if(isLoopAd){
                    period = period+60*1000L;
                    startLoadAd();
                }
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            // An absent ad backs off the same way, leaving the current views and visibility
            // untouched.
            mLoadingAd = false;
            if(isLoopAd){
                period = period+60*1000L;
                startLoadAd();
            }
        }
    };
}
