/*
 * Hosts a seven-tab content browser made of a ViewPager over the page views built in the
 * constructor, a row of seven tab labels, and a banner ad slot with a fallback image. Tab taps and
 * page swipes both go through setCurTitle, which underlines the active label and calls initData(0)
 * on the matching page. init() defers each page's initView to a later main-thread message handled
 * by MyHandler, which then hides the progress bar. getBanner creates the banner lazily, and its
 * listener swaps between the ad and the default image as ads arrive, fail or are closed.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvifen.en.R;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PannelContentManageView extends PannelBase {

	private boolean isInit = false;

	public PannelContentManageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The lookups below all depend on views in this layout, so inflation comes first.
		inflate(readerActivity, R.layout.pannel_05_manager, this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(onPageChangeListener);

		bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
		defaultAdv = (ImageView) findViewById(R.id.imageView_adv);

		tv_0 = (TextView) findViewById(R.id.textView0);
		tv_1 = (TextView) findViewById(R.id.textView1);
		tv_2 = (TextView) findViewById(R.id.textView2);
		tv_3 = (TextView) findViewById(R.id.textView3);
		tv_4 = (TextView) findViewById(R.id.textView4);
		tv_5 = (TextView) findViewById(R.id.textView5);
		tv_6 = (TextView) findViewById(R.id.textView6);

		tv_0.setOnClickListener(tv__0);
		tv_1.setOnClickListener(tv__1);
		tv_2.setOnClickListener(tv__2);
		tv_3.setOnClickListener(tv__3);
		tv_4.setOnClickListener(tv__4);
		tv_5.setOnClickListener(tv__5);
		tv_6.setOnClickListener(tv__6);


		pannelContentManageRecommendView = new PannelContentManageRecommendPager(readerActivity, 0);

		pannelContentManageVideoView = new PannelContentManageVideoPager(readerActivity);

		pannelContentManageNovelView = new PannelContentManageBookPager(readerActivity, 4);

		pannelContentManageImageView = new PannelContentManagePager(readerActivity, 2);
		pannelContentManageWebView = new PannelContentManagePager(readerActivity, 6);

		pannelContentManageAudioBooksView = new PannelContentManageBookPager(readerActivity, 12, 1);

		pannelContentManageKeView = new PannelContentManageKePager(readerActivity, 18, 2);

		// List order is the page index: 0 recommend, 1 video, 2 audiobooks, 3 Ke, 4 novels, 5
		// images, 6 web. setCurTitle's cases and the tv__N listeners assume this order, so
		// reordering the list means updating both.
		viewList = new ArrayList<>();
		viewList.add(pannelContentManageRecommendView);

		viewList.add(pannelContentManageVideoView);

		viewList.add(pannelContentManageAudioBooksView);
		viewList.add(pannelContentManageKeView);

		viewList.add(pannelContentManageNovelView);

		viewList.add(pannelContentManageImageView);
		viewList.add(pannelContentManageWebView);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// onPageSelected is not fired for the page that is already current, so the first tab is
		// highlighted and loaded explicitly.
		setCurTitle(0);

		ViewPagerScroller pagerScroller = new ViewPagerScroller(readerActivity);
		pagerScroller.setScrollDuration(800);
		pagerScroller.initViewPagerScroll(viewPager);
		loadAD();
	}

	public PannelContentManageView(Context context) {
		this(context, null);
	}

	public PannelContentManageView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs);
	}

	/**
	 * Runs once per instance. post queues a runnable on the UI thread, and the message it sends
	 * queues the work again, so the pages' initView calls run in a later main-thread message
	 * instead of inside the caller.
	 */
	public void init() {
		if (!isInit) {
			post(new Runnable() {
				@Override
				public void run() {
					Message message = handler.obtainMessage(10, "");
					handler.sendMessage(message);
				}
			});
			isInit = true;
		}
	}

	public void loadAD() {
		// getBanner creates and attaches the banner on first use; later calls ask the same view to
		// load again.
		getBanner().loadAD();
	}

	/**
	 * Also called from onADClosed. Destroying and nulling bv makes the next loadAD build a new
	 * banner, and the default image fills the slot meanwhile.
	 */
	public void removeAD() {
		if (bv != null) {
			bannerContainer.removeView(bv);
			bv.destroy();
			bv = null;
		}
		defaultAdv.setVisibility(View.VISIBLE);
	}

	UnifiedBannerView bv;

	private UnifiedBannerView getBanner() {
		if (bv == null) {
			String topId = "BANNER_POS_ID_PLACEHOLDER";
			bv = new UnifiedBannerView(readerActivity, topId, unifiedBannerADListener);
			bv.setRefresh(30);
			bannerContainer.addView(bv, getUnifiedBannerLayoutParams());
			// The banner stays hidden until onADReceive, with the default image shown in its
			// place.
			bv.setVisibility(View.GONE);
			defaultAdv.setVisibility(View.VISIBLE);
		}

		return bv;
	}

	UnifiedBannerADListener unifiedBannerADListener = new UnifiedBannerADListener() {
		@Override
		public void onNoAD(AdError ae) {
			// bv is checked because removeAD may have nulled it before a late callback arrives.
			if (bv != null) {
				bv.setVisibility(View.GONE);
				defaultAdv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onADReceive() {
			if (bv != null) {
				bv.setVisibility(View.VISIBLE);
				defaultAdv.setVisibility(View.GONE);
			}
		}

		@Override
		public void onADExposure() {
		}

		@Override
		public void onADClosed() {
			removeAD();
		}

		@Override
		public void onADClicked() {
		}

		@Override
		public void onADLeftApplication() {
		}
	};

	private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
		Point screenSize = new Point();
		readerActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		// Full screen width at a 6.4:1 ratio: on a 1080 px wide screen the height is round(168.75)
		// = 169 px.
		return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
	}

	/**
	 * Every label's drawables are cleared before the selected one gets the underline, so exactly
	 * one label is marked.
	 */
	private void setCurTitle(int position) {
		tv_0.setCompoundDrawables(null, null, null, null);
		tv_1.setCompoundDrawables(null, null, null, null);
		tv_2.setCompoundDrawables(null, null, null, null);
		tv_3.setCompoundDrawables(null, null, null, null);
		tv_4.setCompoundDrawables(null, null, null, null);
		tv_5.setCompoundDrawables(null, null, null, null);
		tv_6.setCompoundDrawables(null, null, null, null);
		Drawable cur = readerActivity.getDrawable(R.drawable.short_black_line);
		// setCompoundDrawables needs bounds already set on the drawable; 40 by 4 px gives a short
		// line under the text.
		cur.setBounds(0, 0, 40, 4);
		// A position outside 0 to 6 leaves all labels unmarked and loads nothing.
		switch (position) {
			case 0:
				tv_0.setCompoundDrawables(null, null, null, cur);
				pannelContentManageRecommendView.initData(0);
				break;
			case 1:
				tv_1.setCompoundDrawables(null, null, null, cur);
				pannelContentManageVideoView.initData(0);
				break;
			case 2:
				tv_2.setCompoundDrawables(null, null, null, cur);
				pannelContentManageAudioBooksView.initData(0);
				break;
			case 3:
				tv_3.setCompoundDrawables(null, null, null, cur);
				pannelContentManageKeView.initData(0);
				break;
			case 4:
				tv_4.setCompoundDrawables(null, null, null, cur);
				pannelContentManageNovelView.initData(0);
				break;
			case 5:
				tv_5.setCompoundDrawables(null, null, null, cur);
				pannelContentManageImageView.initData(0);
				break;
			case 6:
				tv_6.setCompoundDrawables(null, null, null, cur);
				pannelContentManageWebView.initData(0);
				break;
		}
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pos) {
			setCurTitle(pos);
		}

		@Override
		public void onPageScrollStateChanged(int pos) {
		}
	};

	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The identity check works because instantiateItem returns the page view itself as the
			// key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page from the container only; the view stays in viewList, and
			// instantiateItem adds it back when the page returns.
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are empty because the tab labels are separate TextViews.
			return "";
		}
	};
	/**
	 * setCurTitle is also called directly because onPageSelected does not fire when the tapped tab
	 * is already current.
	 */
	View.OnClickListener tv__0 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(0);
			setCurTitle(0);
		}
	};
	View.OnClickListener tv__1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(1);
			setCurTitle(1);
		}
	};
	View.OnClickListener tv__2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(2);
			setCurTitle(2);
		}
	};
	View.OnClickListener tv__3 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(3);
			setCurTitle(3);
		}
	};
	View.OnClickListener tv__4 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(4);
			setCurTitle(4);
		}
	};
	View.OnClickListener tv__5 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(5);
			setCurTitle(5);
		}
	};
	View.OnClickListener tv__6 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(6);
			setCurTitle(6);
		}
	};

	ViewPager viewPager;
	ProgressBar progressBar;
	TextView tv_0;
	TextView tv_1;
	TextView tv_2;
	TextView tv_3;
	TextView tv_4;
	TextView tv_5;
	TextView tv_6;
	ViewGroup bannerContainer;
	ImageView defaultAdv;
	private PannelContentManageRecommendPager pannelContentManageRecommendView;
	private PannelContentManageVideoPager pannelContentManageVideoView;
	private PannelContentManageBookPager pannelContentManageNovelView;
	private PannelContentManagePager pannelContentManageImageView;
	private PannelContentManagePager pannelContentManageWebView;
	private PannelContentManageBookPager pannelContentManageAudioBooksView;
	private PannelContentManageKePager pannelContentManageKeView;
	List<View> viewList;
	/**
	 * MyHandler holds this view only through a weak reference, so a queued message does not keep a
	 * detached panel alive.
	 */
	private Handler handler = new MyHandler(this);

	static class MyHandler extends Handler {
		WeakReference<PannelContentManageView> mThis;

		MyHandler(PannelContentManageView act) {
			mThis = new WeakReference<>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 10, sent from init(), initializes every page view, loads the first page's
			// data and then hides the progress bar.
			PannelContentManageView act = mThis.get();
			switch (msg.what) {
				case 10:
					act.pannelContentManageRecommendView.initView();
					act.pannelContentManageRecommendView.initData(0);
					act.pannelContentManageVideoView.initView();
					act.pannelContentManageNovelView.initView();
					act.pannelContentManageImageView.initView();
					act.pannelContentManageWebView.initView();

					act.pannelContentManageAudioBooksView.initView();
					act.pannelContentManageKeView.initView();

					act.progressBar.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	}

}
