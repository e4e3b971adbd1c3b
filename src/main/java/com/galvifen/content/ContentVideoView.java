/*
 * Shows one video series as a pager with one VideoViewPager per non-empty page id, playing the
 * selected page and pausing the page it leaves. setContent either jumps within the current series
 * or saves the old views' state and rebuilds the id list, views and adapter. Most accessors
 * forward to the view at the pager's current item behind a range check with a fallback value. The
 * word list merges the current page's content words with its vocabulary, drops remembered words
 * and hands the result to the activity.
 */
package com.galvifen.content;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvifen.en.R;
import com.galvifen.pannel.VideoViewPager;
import com.galvifen.pannel.ViewPagerScroller;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Util;
import com.galvifen.reader.Word;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ContentVideoView extends ContentBase {
    ViewPager viewPager;
    List<VideoViewPager> viewList;// 数据集合
    MyPagerAdapter pagerAdapter;
    /**
     * Together with oldPagerPos, lets onPageSelected pause the page being left. Both are reset to
     * 0 on each rebuild.
     */
    int curPagerPos = 0;
    int oldPagerPos = 0;
    public int x_id;
    /**
     * Tracks drags the same way as in the image view: false from a drag until settling or idle.
     */
    boolean flag = false;
    private final int type = 1;
    public static boolean autoChangePage = false;
    /**
     * Holds the raw comma-split entries, empty ones included.
     */
    private List<String> pageIdList = new ArrayList<String>();

    public ContentVideoView(ReaderActivity activity, int id) {
        super(activity, id);


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewList = new ArrayList<VideoViewPager>();
        viewPager.addOnPageChangeListener(onPageChangeListener);
        ViewPagerScroller scroller = new ViewPagerScroller(activity);
        scroller.setScrollDuration(2000);
        scroller.initViewPagerScroll(viewPager);
    }

    /**
     * Any call that is not a listed page of the same series rebuilds the view, so a page outside
     * the current list reloads the whole series.
     */
    public void setContent(int x_id, int pageId) {
        int cur = -1;
        // Same series with the page already listed: only jump.
        if (!pageIdList.isEmpty() && this.x_id == x_id && pageIdList.contains(String.valueOf(pageId))) {
            // 当前系列没有变
            cur = pageIdList.indexOf(String.valueOf(pageId));
            viewPager.setCurrentItem(cur, true);
        } else {
            String pages = ReaderActivity.getDB().getPages(1, x_id);
            if (TextUtils.isEmpty(pages)) {
                // With no stored list, pageId 7 becomes "7", which gives a one-page pager.
                pages = String.valueOf(pageId);
            }
            // ",," splits into a zero-length array, while "" gives one empty entry that the
            // viewList check catches.
            String[] split = pages.split(",");
            if (split.length <= 0) {
                readerActivity.alertDialog("您要访问的页面已失效。");
                return;
            }

            pageIdList.clear();
            pageIdList.addAll(Arrays.asList(split));
            // Old views save their state before they are dropped. The adapter is detached while
            // viewList still holds them, because setAdapter destroys items through the old
            // adapter.
            saveState();
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
            viewList.clear();
            curPagerPos = 0;
            oldPagerPos = 0;
            pagerAdapter = new MyPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            for (int i = 0; i < pageIdList.size(); i++) {
                String pageIdStr = pageIdList.get(i);
                if (TextUtils.isEmpty(pageIdStr)) {
                    continue;
                }
                VideoViewPager videoViewPager = new VideoViewPager(readerActivity);
                // Only a one-entry raw list autoplays once loaded. In longer lists playback starts
                // only when onPageSelected moves to another position.
                if (pageIdList.size() == 1) {
                    videoViewPager.setOnDataLoadCompleted(new VideoViewPager.OnDataLoadCompleted() {
                        @Override
                        public void dataLoadCompleted(VideoViewPager videoViewPager) {
                            videoViewPager.play();
                        }
                    });
                }
                viewList.add(videoViewPager);
                // A non-numeric entry makes Integer.parseInt throw NumberFormatException out of
                // setContent.
                PageId pageId1 = new PageId(1, x_id, Integer.parseInt(pageIdStr));
                videoViewPager.setData(pageId1);
            }
            pagerAdapter.notifyDataSetChanged();

            // Reached when every entry is empty. Clearing the list forces a rebuild on the next
            // call.
            if (viewList.isEmpty()) {
                pageIdList.clear();
                readerActivity.alertDialog("您要访问的页面已失效。");
                return;
            }
        }
        this.x_id = x_id;
    }


    /**
     * Called by setContent before the views are discarded.
     */
    public void saveState() {
        for (int i = 0; i < viewList.size(); i++) {
            VideoViewPager videoViewPager = viewList.get(i);
            videoViewPager.saveState();
        }
    }

    /**
     * Makes no range check, so a current page must exist. A content word whose title also appears
     * in the vocabulary gives way to the vocabulary entry, and the remaining content words are
     * appended after the vocabulary. For example, content [a, b] with vocabulary [b, c] gives [b,
     * c, a], with b taken from the vocabulary. Words the database reports as remembered are then
     * removed, and the result is both passed to loadWords and returned.
     */
    public List<Word> getWordsList() {
        int pos = viewPager.getCurrentItem();
        String curContentData = viewList.get(pos).getCurContentData();
        String curCihuiData = viewList.get(pos).getCurCihuiData();
        List<Word> filterWords = Util.filterWords(curContentData);
        List<Word> cihuiWords = Util.getWords(curCihuiData);
        /**
         * 如果过滤明，词汇中有相同的单词，就用词汇里的译义
         */
        List<String> filterWordsTitle = new ArrayList<String>();
        List<Word> repeatWords = new ArrayList<Word>();
        for (Word tempWord : filterWords) {
            filterWordsTitle.add(tempWord.title);
        }
        for (Word word : cihuiWords) {
            if (filterWordsTitle.contains(word.title)) {
                // indexOf finds the first content word with that title, so only that word is
                // marked as a repeat.
                repeatWords.add(filterWords.get(filterWordsTitle.indexOf(word.title)));

            }
        }
        filterWords.removeAll(repeatWords);
        cihuiWords.addAll(filterWords);
        // 去掉已记住的单词
        List<Word> newWords = new ArrayList<Word>();
        for (Word tempWord : cihuiWords) {
            Boolean isRemember = ReaderActivity.getDB().isRememberWord(tempWord);
            if (isRemember == false) {
                newWords.add(tempWord);
            }
        }
        readerActivity.loadWords(newWords);

        return newWords;
    }

    /**
     * The current page's voice list must be non-null. An empty list is replaced by a new empty
     * list.
     */
    public List<HashMap<String, Object>> getDubbingList() {
        int pos = viewPager.getCurrentItem();
        List<HashMap<String, Object>> curPageVoiceData = viewList.get(pos).getCurPageVoiceData();
        if (!curPageVoiceData.isEmpty()) {
            return curPageVoiceData;
        }
        return new ArrayList<>();
    }

    /**
     * This getter and those below return a neutral value (0, "" or an empty map) when the current
     * item is outside viewList, for example before any page was built.
     */
    public int getDubbingCurPos() {
        int pos = viewPager.getCurrentItem();
        int size = viewList.size();
        if (pos >= 0 && pos < size) {
            return viewList.get(pos).getCurPageVoicePos();
        }
        return 0;
    }

    public int getDubbingViewHeight() {
        int pos = viewPager.getCurrentItem();
        int size = viewList.size();
        if (pos >= 0 && pos < size) {
            return viewList.get(pos).getDubbingViewHeight();
        }
        return 0;
    }

    public int getCurItemDuration(int position) {
        int pos = viewPager.getCurrentItem();
        int size = viewList.size();
        if (pos >= 0 && pos < size) {
            return viewList.get(pos).getCurItemDuration(position);
        }
        return 0;
    }

    public void showInfoTv(Integer homeworkId) {
        int pos = viewPager.getCurrentItem();
        int size = viewList.size();
        if (pos >= 0 && pos < size) {
            viewList.get(pos).showInfoTv(homeworkId);
        }
    }

    public void pause() {
        int pos = viewPager.getCurrentItem();
        int size = viewList.size();
        if (pos >= 0 && pos < size) {
            viewList.get(pos).pause();
        }
    }

    @Override
    public HashMap<String, Object> getCurPageData() {
        int pos = viewPager.getCurrentItem();
        int size = viewList.size();
        if (pos >= 0 && pos < size) {
            return viewList.get(pos).getCurPageData();
        }
        // Returns an empty map rather than the base class's null.
        return new HashMap<>();
    }

    public void seekToPos(int position) {
        int pos = viewPager.getCurrentItem();
        int size = viewList.size();
        if (pos >= 0 && pos < size) {
            viewList.get(pos).seekToPos(position);
        }
    }

    public String getCurTitle() {
        int pos = viewPager.getCurrentItem();
        int size = viewList.size();
        if (pos >= 0 && pos < size) {
            return viewList.get(pos).getTitle();
        }
        return "";
    }

    public void onPause() {
        int pos = viewPager.getCurrentItem();
        int size = viewList.size();
        if (pos >= 0 && pos < size) {
            viewList.get(pos).onPause();
        }
    }

    /**
     * Unlike the image adapter, it neither loads data on instantiate nor recycles on destroy; it
     * only adds and removes the view.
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
            return "";
        }
    }

    // viewPager的滑动改变的监听
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Pauses the page being left and plays the selected one; selecting the same position again
        // does nothing. Positions index viewList directly.
        @Override
        public void onPageSelected(int pos) {
            curPagerPos = pos;
            if (oldPagerPos != curPagerPos) {
                viewList.get(oldPagerPos).pause();
                viewList.get(curPagerPos).play();
                oldPagerPos = curPagerPos;
            }
        }

        // Uses the same edge detection as the image view and opens the right grid panel, but shows
        // no toast.
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case 0:
                    if (viewPager.getAdapter().getCount() > 1) {
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !flag) {
                            readerActivity.showPannelGridView_right();
                        }
                        if (viewPager.getCurrentItem() == 0 && !flag) {
                            readerActivity.showPannelGridView_right();
                        }
                    } else {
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
