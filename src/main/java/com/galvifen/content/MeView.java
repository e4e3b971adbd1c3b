/*
 * Builds a six-page screen where a row of six text tabs and a ViewPager stay in step: a tab click
 * and a swipe both end in setCurTitle, which paints the matching tab white. The pages are six
 * panel views created once and held in viewList, whose order decides which tab drives which page.
 * Loading their data is deferred: the constructor posts a runnable that sends message 10 to a
 * handler holding a weak reference, and that handler calls init on every panel. While the screen
 * is not GONE it also recolors the activity's status and navigation bars.
 */
package com.galvifen.content;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvifen.en.R;
import com.galvifen.pannel.PannelBase;
import com.galvifen.pannel.PannelMeConfigView;
import com.galvifen.pannel.PannelMeCourseView;
import com.galvifen.pannel.PannelMeFeedBackView;
import com.galvifen.pannel.PannelMeHistoryView;
import com.galvifen.pannel.PannelMeOrderView;
import com.galvifen.pannel.PannelMeTongjiView;
import com.galvifen.pannel.ViewPagerScroller;
import com.galvifen.reader.ReaderActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MeView extends PannelBase {

    ViewPager viewPager;
    View view1;
    TextView tv_1;
    TextView tv_2;
    TextView tv_3;
    TextView tv_4;

    TextView tv_5;
    TextView tv_6;

    private PannelMeTongjiView pannelMeTongjiView;
    private PannelMeCourseView pannelMeCourseView;
    private PannelMeHistoryView pannelMeHistoryView;
    private PannelMeConfigView pannelMeConfigView;
    private PannelMeOrderView pannelMeOrderView;
    private PannelMeFeedBackView pannelMeFeedBackView;

    /**
     * Holds the six panels in page order, so index i is page i and is highlighted by
     * textView(i+1); reordering this list without changing the tab listeners and the setCurTitle
     * cases breaks that pairing.
     */
    List<View> viewList;

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * view, normally the main thread; the weak reference inside keeps queued messages from holding
     * this view alive.
     */
    private Handler handler = new MyHandler(this);

    public MeView(ReaderActivity activity) {
        super(activity);
        // Inflates the layout into this view itself, so every findViewById below depends on the
        // ids in that layout.
        inflate(activity, R.layout.pannel_03_me, this);
        view1 = findViewById(R.id.view_1);
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        tv_1 = findViewById(R.id.textView1);
        tv_2 = findViewById(R.id.textView2);
        tv_3 = findViewById(R.id.textView3);
        tv_4 = findViewById(R.id.textView4);
        tv_5 = findViewById(R.id.textView5);
        tv_6 = findViewById(R.id.textView6);
        tv_1.setOnClickListener(tabClickListener1);
        tv_2.setOnClickListener(tabClickListener2);
        tv_3.setOnClickListener(tabClickListener3);
        tv_4.setOnClickListener(tabClickListener4);
        tv_5.setOnClickListener(tabClickListener5);
        tv_6.setOnClickListener(tabClickListener6);

        pannelMeTongjiView = new PannelMeTongjiView(activity);
        pannelMeCourseView = new PannelMeCourseView(activity);
        pannelMeHistoryView = new PannelMeHistoryView(activity);
        pannelMeConfigView = new PannelMeConfigView(activity);
        pannelMeOrderView = new PannelMeOrderView(activity);
        pannelMeFeedBackView = new PannelMeFeedBackView(activity);

        viewList = new ArrayList<>();
        viewList.add(pannelMeTongjiView);
        viewList.add(pannelMeCourseView);
        viewList.add(pannelMeHistoryView);
        viewList.add(pannelMeConfigView);
        viewList.add(pannelMeOrderView);
        viewList.add(pannelMeFeedBackView);

        // The adapter reads viewList, so the list must be filled before setAdapter; setCurTitle(0)
        // is called directly because the fresh pager already sits on page 0 and raises no
        // onPageSelected for it.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        setCurTitle(0);

        // The scroller is attached after the adapter is in place and receives 2000 through
        // setScrollDuration before initViewPagerScroll hooks it into viewPager.
        ViewPagerScroller scroller = new ViewPagerScroller(activity);
        scroller.setScrollDuration(2000);
        scroller.initViewPagerScroll(viewPager);

        // View.post runs the runnable only once this view is attached and its queue is processed,
        // so panel data is loaded after construction; sending message 10 adds one more pass
        // through the handler before init runs.
        post(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(10, "");  //第一个参数是消息的what，类似一个标识
                handler.sendMessage(msg);
            }
        });
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility!=GONE) {
            try {
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to paint the bar
                // colors set below; this runs for both VISIBLE and INVISIBLE, and any failure is
                // printed and otherwise ignored, leaving the bars as they were.
                readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                readerActivity.getWindow().setStatusBarColor(ContextCompat.getColor(readerActivity, R.color.review_bg));
                readerActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(readerActivity, R.color.gray_light));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only on what == 10 by calling init on the view it references weakly; every other
     * message code falls through the switch and is ignored.
     */
    static class MyHandler extends Handler {
        WeakReference<MeView> mThis;

        MyHandler(MeView homeView) {
            mThis = new WeakReference<>(homeView);
        }

        @Override
        public void handleMessage(Message msg) {
            MeView mLooperView = mThis.get();
            switch (msg.what) {
                case 10:
                    mLooperView.init();
                    break;
            }
        }
    }

    /**
     * Asks each of the six panels to load its data, in page order; within this class it is reached
     * only from the handler's message 10.
     */
    private void init() {
        pannelMeTongjiView.initData();
        pannelMeCourseView.initData();
        pannelMeHistoryView.initData();
        pannelMeConfigView.initData();
        pannelMeOrderView.initData();
        pannelMeFeedBackView.initData();
    }

    /**
     * Reloads only the config panel's data, leaving the other five pages as they are.
     */
    public void updateMyConfig(){
        pannelMeConfigView.initData();
    }

    /**
     * Serves the same six view instances every time: instantiateItem adds the list entry to the
     * container and returns the view itself as the page key, which is why isViewFromObject
     * compares by identity. destroyItem only detaches the view, so a page scrolled back into range
     * is re-added with its earlier state.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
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
            // The tabs are separate TextViews, so pages supply no title of their own.
            return "";
        }
    };


    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            setCurTitle(position);
        }
    };

    View.OnClickListener tabClickListener1 = new OnClickListener() {

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(0);
            setCurTitle(0);
        }
    };


    View.OnClickListener tabClickListener2 = new OnClickListener() {

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(1);
            setCurTitle(1);
        }
    };


    View.OnClickListener tabClickListener3 = new OnClickListener() {

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(2);
            setCurTitle(2);
        }
    };


    View.OnClickListener tabClickListener4 = new OnClickListener() {

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(3);
            setCurTitle(3);
        }
    };

    View.OnClickListener tabClickListener5 = new OnClickListener() {

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(4);
            setCurTitle(4);
        }
    };

    View.OnClickListener tabClickListener6 = new OnClickListener() {

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(5);
            setCurTitle(5);
        }
    };

    /**
     * Clears all six tab backgrounds, then whitens the one for index; index 3 turns only textView4
     * white, and an index outside 0 to 5 leaves every tab transparent.
     */
    private void setCurTitle(int index) {

        tv_1.setBackgroundColor(Color.TRANSPARENT);
        tv_2.setBackgroundColor(Color.TRANSPARENT);
        tv_3.setBackgroundColor(Color.TRANSPARENT);
        tv_4.setBackgroundColor(Color.TRANSPARENT);
        tv_5.setBackgroundColor(Color.TRANSPARENT);
        tv_6.setBackgroundColor(Color.TRANSPARENT);
        switch (index) {
            case 0:
                tv_1.setBackgroundColor(Color.WHITE);
                break;
            case 1:
                tv_2.setBackgroundColor(Color.WHITE);
                break;
            case 2:
                tv_3.setBackgroundColor(Color.WHITE);
                break;
            case 3:
                tv_4.setBackgroundColor(Color.WHITE);
                break;
            case 4:
                tv_5.setBackgroundColor(Color.WHITE);
                break;
            case 5:
                tv_6.setBackgroundColor(Color.WHITE);
                break;
        }
    }
}
