// Stand-in for the GDT ad SDK (not served; no ads are served here): answers that there is no ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.listeners.NegativeFeedbackListener;

import java.util.List;

/** An ad's data; since no ad is ever loaded, nothing creates one here. */
public interface NativeUnifiedADData {
    String getTitle();

    String getDesc();

    String getImgUrl();

    String getButtonText();

    String getCTAText();

    int getAdPatternType();

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
                      List<View> clickViews, List<View> customClickViews);

    void bindImageViews(List<View> imageViews, int defaultImageRes);

    void bindCTAViews(List<View> views);

    void setNativeAdEventListener(NativeADEventListener listener);

    void setNegativeFeedbackListener(NegativeFeedbackListener listener);

    void destroy();
}
