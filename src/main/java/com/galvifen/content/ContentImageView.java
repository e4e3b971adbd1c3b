/*
 * Shows one image series as a swipeable pager, with one ImageViewPager for each non-empty page id.
 * setContent either jumps within the current series or rebuilds the id list, the views and a fresh
 * adapter. The adapter loads a page's data when the pager instantiates it and recycles the page
 * when it is destroyed. Empty id entries get no view, so pagerPosOf turns id indexes into pager
 * positions. Swiping is locked while the selected page is still loading. Reaching either end, or
 * having only one page, opens the activity's right grid panel.
 */
package com.galvifen.content;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvifen.en.R;
import com.galvifen.pannel.ImageViewPager;
import com.galvifen.pannel.ViewPagerScroller;
import com.galvifen.reader.NoScrollViewPager;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A similar class to {@link ContentVideoView} but designed for image data.
 * <p>
 * The pages of one series share the same title.
 * <p>
 * The first two pages are loaded in advance.
 */
public class ContentImageView extends ContentBase {

    /**
     * Only a default: the constructor overwrites it. It selects the database rows and the PageId
     * built for each page.
     */
    public int type = 2;
    NoScrollViewPager viewPager;
    /**
     * Holds one view per non-empty pageIdList entry, in the same order. Adapter positions index
     * this list directly.
     */
    List<ImageViewPager> viewList;// 数据集合
    MyPagerAdapter pagerAdapter;
    int curPagerPos = 0;

    /**
     * False from the start of a drag until the pager settles or goes idle. Reaching idle while it
     * is still false means no settling scroll followed the drag.
     */
    boolean flag = false;
    /**
     * Holds the raw comma-split entries, empty ones included, and is exposed by getPages.
     */
    private List<String> pageIdList;
    public String title;
    public int x_id;
    ImageButton noteBt;


    public ContentImageView(ReaderActivity activity, int id, int type) {
        super(activity, id);
        this.type = type;
        pageIdList = new ArrayList<String>();
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewList = new ArrayList<ImageViewPager>();
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // Replaces the pager's scroll timing through ViewPagerScroller, using the duration set on
        // the next line.
        ViewPagerScroller scroller = new ViewPagerScroller(activity);
        scroller.setScrollDuration(2000);
        scroller.initViewPagerScroll(viewPager);
        noteBt = (ImageButton) findViewById(R.id.bt_note);
        noteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the panel hides the button; showNoteBt shows it again.
                readerActivity.showPannelByButton(6);
                noteBt.setVisibility(View.GONE);
            }
        });
    }

    /**
     * When the series differs or the list is empty, everything is rebuilt from the new page list.
     * A page id that is not in the current list leaves the pager where it is. On success the
     * series id and title are stored and published to the activity. Both failure paths return
     * before that and keep the old x_id.
     */
    public void setContent(int x_id, int pageId, HashMap<String, Object> curContentData) {
        int cur = -1;
        // Same series: only jump, and only to a listed page.
        if (!pageIdList.isEmpty() && this.x_id == x_id) {
            // 当前系列没有变
            cur = pageIdList.indexOf(String.valueOf(pageId));
            if (cur >= 0) {
                viewPager.setCurrentItem(pagerPosOf(cur), true);
            }
        } else {
            // The database list comes first, then the "pages" value of curContentData.
            // curContentData must therefore be non-null whenever the database has no list.
            String pages = ReaderActivity.getDB().getPages(type, x_id);
            if (TextUtils.isEmpty(pages)) {
                Object pagesValue = curContentData.get("pages");
                pages = pagesValue == null ? null : String.valueOf(pagesValue);
                if (pages == null) {
                    pages = "";
                }
            }
            // String.split drops trailing empty strings, so ",," gives a zero-length array. By
            // contrast "" gives one empty entry, which the viewList check below catches.
            String[] split = pages.split(",");
            if (split.length <= 0) {
                readerActivity.alertDialog("您要访问的页面已失效。");
                return;
            }

            pageIdList.clear();
            pageIdList.addAll(Arrays.asList(split));
            // The adapter is detached while viewList still holds the old views.
            // ViewPager.setAdapter destroys existing items through the old adapter, and its
            // destroyItem reads viewList by position.
            for (int i = 0; i < viewList.size(); i++) {
                ImageViewPager viewPager1 = viewList.get(i);
                viewPager1.recycle();
            }
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
            viewList.clear();
            pagerAdapter = new MyPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            for (int i = 0; i < pageIdList.size(); i++) {
                String pageIdStr = pageIdList.get(i);
                // Empty entries such as the middle one in "12,,15" create no view, so viewList
                // positions shift against pageIdList indexes; pagerPosOf maps one to the other.
                if (TextUtils.isEmpty(pageIdStr)) {
                    continue;
                }
                ImageViewPager imageViewPager = new ImageViewPager(readerActivity);
                viewList.add(imageViewPager);
                // A non-numeric entry makes Integer.parseInt throw NumberFormatException out of
                // setContent.
                PageId pageId1 = new PageId(type, x_id, Integer.parseInt(pageIdStr));
                imageViewPager.setData(type, pageId1);
                // 预加载前两个页面的数据
                if (i < 2) {
                    // The index counts empty entries too, so for ",12" only page 12 is preloaded.
                    // When either preloaded page finishes loading, swiping is unlocked.
                    imageViewPager.loadData();

                    imageViewPager.setOnDataLoadCompleted(new ImageViewPager.OnDataLoadCompleted() {
                        @Override
                        public void dataLoadCompleted() {
                            viewPager.setNoScroll(false);
                        }
                    });
                }
            }
            pagerAdapter.notifyDataSetChanged();

            // Reached when every entry is empty. The id list is cleared so that the next call
            // rebuilds instead of jumping.
            if (viewList.isEmpty()) {
                pageIdList.clear();
                readerActivity.alertDialog("您要访问的页面已失效。");
                return;
            }
        }
        this.x_id = x_id;
        title = ReaderActivity.getDB().getXilieTitle(type, x_id);
        ReaderActivity.setCurContentInfo(type, x_id, title);
    }

    /**
     * Republishes this series as the activity's current content each time the view is made
     * visible.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            ReaderActivity.setCurContentInfo(type, x_id, title);
        }
    }

    /**
     * Runs for visibility changes of this view or of an ancestor. GONE restores the normal window
     * flags. Any other state makes the window full screen, lays content out under the system bars
     * and makes both bars transparent. Errors from these calls are only printed.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        try {
            if (visibility == View.GONE) {
                WindowManager.LayoutParams attrs = readerActivity.getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                readerActivity.getWindow().setAttributes(attrs);
                readerActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = readerActivity.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                readerActivity.getWindow().setAttributes(attrs);
                readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                readerActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                readerActivity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showNoteBt() {
        noteBt.setVisibility(View.VISIBLE);
    }

    /**
     * Counts the non-empty entries before idIndex, which gives that entry's viewList position. For
     * ["12", "", "15"] and idIndex 2 it returns 1.
     */
    private int pagerPosOf(int idIndex) {
        int pos = 0;
        for (int i = 0; i < idIndex; i++) {
            if (!TextUtils.isEmpty(pageIdList.get(i))) {
                pos++;
            }
        }
        return pos;
    }

    public List<String> getPages() {
        return pageIdList;
    }

    public String getXId() {
        return String.valueOf(x_id);
    }

    /**
     * Uses the same lookup as the same-series branch of setContent, and ignores an id that is not
     * in the list.
     */
    public void gotoCurXiliePage(String pageIdStr) {
        try {
            int cur = pageIdList.indexOf(String.valueOf(pageIdStr));
            if (cur >= 0) {
                viewPager.setCurrentItem(pagerPosOf(cur), true);
            }
        } catch (NumberFormatException e) {
        }
    }

    public String getLiveUrl() {
        return ReaderActivity.getDB().getLiveUrl(type, x_id);
    }

    public String getTeacherUid() {
        return ReaderActivity.getDB().getTeacherUid(type, x_id);
    }

    @Override
    public HashMap<String, Object> getCurPageData() {
        // Returns null when there is no current page, for example before any successful
        // setContent.
        int pos = viewPager.getCurrentItem();
        if (pos >= 0 && pos < viewList.size()) {
            return viewList.get(pos).getCurPageData();
        }

        return null;
    }

    public int getFullImageWidth() {
        int pos = viewPager.getCurrentItem();
        if (pos >= 0 && pos < viewList.size()) {
            return viewList.get(pos).getFullImageWidth();
        }

        // Falls back to the screen width in pixels; the height getter below falls back to the
        // screen height.
        return readerActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public int getFullImageHeight() {
        int pos = viewPager.getCurrentItem();
        if (pos >= 0 && pos < viewList.size()) {
            return viewList.get(pos).getFullImageHeight();
        }

        return readerActivity.getResources().getDisplayMetrics().heightPixels;
    }

    public String getCurTitle() {
        return ReaderActivity.getDB().getXilieTitle(type, x_id);
    }

    /**
     * Serves the prebuilt views in viewList. isViewFromObject compares identity because
     * instantiateItem returns the view itself as the key.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Because pages are recycled here, a page that leaves the pager's retained range
            // reloads through loadData when it is instantiated again.
            ImageViewPager imageViewPager = viewList.get(position);
            imageViewPager.recycle();
            container.removeView(imageViewPager);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageViewPager imageViewPager = viewList.get(position);
            imageViewPager.loadData();
            container.addView(imageViewPager);
            return imageViewPager;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    // viewPager的滑动改变的监听
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Locks swiping while the newly selected page is unfinished. That page's load callback
        // unlocks it.
        @Override
        public void onPageSelected(int pos) {
            curPagerPos = pos;
            int itemPos = viewPager.getCurrentItem();

            ImageViewPager imageViewPager = viewList.get(itemPos);
            // 2: loading finished
            if (imageViewPager.getLoadState() != 2) {
                viewPager.setNoScroll(true);
                imageViewPager.setOnDataLoadCompleted(new ImageViewPager.OnDataLoadCompleted() {
                    @Override
                    public void dataLoadCompleted() {
                        viewPager.setNoScroll(false);
                    }
                });
            }
        }

        // State 1 is a drag, 2 is settling and 0 is idle (ViewPager's SCROLL_STATE values). At
        // idle after a drag with no settling, being on the first or last page shows a toast and
        // opens the right grid panel. A single page does this at every idle. Setting flag at idle
        // stops a later idle without a new drag from repeating it.
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case 0:
                    if (viewPager.getAdapter().getCount() > 1) {
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !flag) {
                            Toast.makeText(readerActivity, "已经是最后一页", Toast.LENGTH_LONG).show();
                            readerActivity.showPannelGridView_right();
                        }
                        if (viewPager.getCurrentItem() == 0 && !flag) {
                            Toast.makeText(readerActivity, "已经是第一页", Toast.LENGTH_LONG).show();
                            readerActivity.showPannelGridView_right();
                        }
                    } else {
                        Toast.makeText(readerActivity, "只有一页", Toast.LENGTH_LONG).show();
                        readerActivity.showPannelGridView_right();
                    }
                    flag = true;
                    break;
                case 2:
                    flag = true;
                    break;
                case 1:
                    flag = false;
                    break;
            }
        }
    };

}
