/*
 * Runs a four-page word drill over up to 20 words taken from the shelf's list. Page 0 shows the
 * word's details and a 30-second countdown. Page 1 asks for the meaning of the spelling. Page 2
 * asks the user to fill in hidden letters. Page 3 asks for the spelling of the meaning. initData
 * must run first to store the shelf view and the word lists, then genContent builds all four pages
 * for the shelf's current position. The ican and uncertainly buttons walk the wrong options
 * through the shared curAnswerItem cursor and score each one. Finishing page 3 moves the shelf to
 * the next word, and running past the last word pays coins and hides the panel. Each answer is
 * written to the database under the current word and the session stamp test_tag, and the option
 * lists, the spelling blocks and curTitle are shared between the builders and the click handlers.
 */
package com.galvifen.indexShelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvifen.LinearLayoutForListView.LinearLayoutBaseAdapter;
import com.galvifen.LinearLayoutForListView.LinearLayoutForListView;
import com.galvifen.content.IndexShelfView;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncSampleSenLoader;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.loader.AsyncWordImageLoader;
import com.galvifen.pannel.PannelBase;
import com.galvifen.pannel.ViewPagerScroller;
import com.galvifen.reader.AutoWidthListView;
import com.galvifen.reader.CharBlock;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Sentence;
import com.galvifen.reader.Util;
import com.galvifen.reader.VocabularySetup;
import com.galvifen.reader.Word;
import com.galvifen.reader.ZHWebView;
import com.galvifen.reward.GoldCoins;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * Holds both the views and the drill state for one session. All handlers run on the UI thread, and
 * every one of them reads the shelf position from indexShelfView rather than keeping its own copy.
 */
public class PannelRecite extends PannelBase {

    /**
     * Source and store of the current word position through getCurPos and setCurPos. It is
     * assigned only in initData, so initData must be called before genContent or any click handler
     * that reads it.
     */
    private IndexShelfView indexShelfView;
    /**
     * Session stamp in whole seconds, set by genContent after the pages are built. Every
     * writeWordTestScore call and upLoadReciteWords use it as the key. genNewWordPannel does not
     * renew it, so all words answered after one genContent share one stamp.
     */
    private Long test_tag = 0L;

    private Button resumeAllButton;//恢复初始学习状态

    private AsyncSampleSenLoader asyncSampleSenLoader;//加载单词例句的加载中心
    private AsyncWordImageLoader asyncWordImageLoader;//加载单词图片缓存中心
    View header_view;

    ViewPager viewPager;
    private View view0;
    private View view1;
    private View view2;
    private View view3;
    TextView tv_0;
    TextView tv_1;
    TextView tv_2;
    TextView tv_3;

    /**
     * 第1屏，单词释义
     */
    private TextView explain_titleView;//单词拼写
    private TextView extView;
    private TextView stageView;//分数及所属阶段
    private TextView timerView;
    private TextView attachView;//附加属性，人名、地名、略语
    private ZHWebView explain_zhView;//显示单词的意思
    private TextView exampleView;//原版例句
    private TextView example_zhView;//译文例句
    /**
     * Built by genOptionsRandomList inside genAnswer1Pannel. genAnswer3Pannel reuses it without
     * rebuilding it, so page 3 draws from the same weighted pool as page 1.
     */
    private List<Integer> optionsRandomList;//每个元素为optionsWordsList中的序号，同一序号出现次数越多，被选为选项的概率越大
    private View etymaView;
    private Button etymaListBt;
    private TextView etymaTv;
    private View etymaImgView;
    private ImageView etymaImg_1;
    private ImageView etymaImg_2;
    private ImageView etymaImg_3;
    private View etymaListContainer;
    private AutoWidthListView etymaListView;//展示同一词根词缀下的其他单词
    private View wordFromView;
    private LinearLayoutForListView wordFromListView;//单词来源段落
    private List<HashMap<String, Object>> mList;
    private ListSimpleAdapter mSimpleAdapter;
    private View noteView;
    private TextView noteTv;
    private TextView goldcoins_progress;

    /**
     * 第2屏，看拼写，选意思
     */
    private TextView view1_titleView;
    private ZHWebView answer_1;//答案选项
    private ZHWebView answer_2;
    private ZHWebView answer_3;
    private ZHWebView answer_4;

    /**
     * 第3屏，补全拼写
     */
    private LinearLayout spellTitleView;//拼写题
    private TextView letter_01;
    private TextView letter_02;
    private TextView letter_03;
    private TextView letter_04;
    private TextView letter_05;
    private TextView letter_06;
    private TextView letter_07;
    private TextView letter_08;
    private TextView letter_09;
    private TextView letter_10;

    /**
     * 第4屏，看意思，选拼写
     */
    private ZHWebView view3_titleView;
    private TextView answer_5;//答案选项
    private TextView answer_6;
    private TextView answer_7;
    private TextView answer_8;

    //底部工具栏
    private View tool_1;
    private TextView dateView;
    private Button showWordsListButton;//显示正在背的单词列表按钮
    private TextView pagerView;
    private View tool_2;
    private TextView guidanceView;
    private Button icanButton;
    private Button uncertainButton;
    private Button moreButton;//刷新选项

    /**
     * Holds the same map objects as the first 20 entries of optionsWordsList, in the same order. A
     * position in wordsList is therefore also a position in optionsWordsList, which lets handlers
     * compare entries of the answer lists directly with the shelf's curPos.
     */
    private List<HashMap<String, Object>> wordsList;//需要背诵的单词，取optionsWordsList的前20个
    private List<HashMap<String, Object>> optionsWordsList;//选项数据，默认为前50个单词
    private List<HashMap<String, String>> etymaWordsList;//词根词缀下的单词
    private WordsSimpleAdapter mEtymaWordsSimpleAdapter;
    /**
     * Holds positions in optionsWordsList after shuffling. The entry at index i is the word shown
     * in answer_(i+1), and exactly one entry equals the current word's position.
     */
    private List<Integer> answer1List;//放置第2屏的答案选项
    /**
     * Same layout as answer1List, but for page 3. The entry at index i is the word whose spelling
     * is shown in answer_(5+i).
     */
    private List<Integer> answer3List;//放置第4屏的答案选项
    /**
     * Cursor for the follow-up check after a correct choice. A value of 1 to 4 marks the
     * highlighted option among answer_1 to answer_4, and 5 to 8 marks one among answer_5 to
     * answer_8. A value of 0 means no follow-up is running. The option clicks set it, and ican and
     * uncertainly advance it.
     */
    private int curAnswerItem;//当前正在作答的项

    /**
     * One block per character of the current word, rebuilt by genSpellPannel. showSpellPannel and
     * checkAnswer3 walk it in the order of the word.
     */
    private List<CharBlock> charList;//拼写本
    /**
     * The word whose details page is showing, set by commonUi or fenjiUi. Async image, sample and
     * source callbacks compare against it so that a result for a word the user has already left is
     * dropped.
     */
    private String curTitle;//当前背诵的单词

    /**
     * Group key from the etyma lookup. It is set to "" when the word has no etyma entry, and then
     * showEtymaList loads nothing.
     */
    private String curEtymaGroup;//词根词缀分组

    /**
     * When this list is non-empty, "f_content" is tried first as the explanation text in every
     * text builder; otherwise "content" comes first.
     */
    private List<String> cikuNumList;//词库号

    /**
     * Builds the view tree once. Each later word only refills these views through the gen* methods
     * and never inflates them again.
     */
    public PannelRecite(ReaderActivity readerActivity) {
        super(readerActivity);
        inflate(readerActivity, R.layout.pannel_50_recite, this);
        wordsList = new ArrayList<>();
        optionsWordsList = new ArrayList<>();

        header_view = (View) findViewById(R.id.nav_view);

        asyncSampleSenLoader = new AsyncSampleSenLoader();
        asyncWordImageLoader = new AsyncWordImageLoader();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The four pages are inflated without a parent. The pager attaches them through viewList
        // in instantiateItem.
        view0 = inflate(readerActivity, R.layout.pannel_09_review_explain, null);
        view1 = inflate(readerActivity, R.layout.pannel_09_review_answer_1, null);
        view2 = inflate(readerActivity, R.layout.pannel_09_review_answer_2, null);
        view3 = inflate(readerActivity, R.layout.pannel_09_review_answer_3, null);
        // The four tab labels above the pager jump straight to a page, and setCurTitle moves the
        // underline to the chosen tab.
        tv_0 = (TextView) findViewById(R.id.textView0);
        tv_1 = (TextView) findViewById(R.id.textView1);
        tv_2 = (TextView) findViewById(R.id.textView2);
        tv_3 = (TextView) findViewById(R.id.textView3);
        tv_0.setOnClickListener(tv__0);
        tv_1.setOnClickListener(tv__1);
        tv_2.setOnClickListener(tv__2);
        tv_3.setOnClickListener(tv__3);
        explain_titleView = (TextView) view0.findViewById(R.id.title);
        extView = (TextView) view0.findViewById(R.id.ext);
        stageView = (TextView) view0.findViewById(R.id.stage);
        timerView = (TextView) view0.findViewById(R.id.timer);
        attachView = (TextView) view0.findViewById(R.id.attach);
        explain_zhView = (ZHWebView) view0.findViewById(R.id.explain_zh);
        // Tapping the explanation web view plays the current word's pronunciation, as tapping the
        // title on page 1 does.
        explain_zhView.setOnZhClick(playVoice_2);
        exampleView = (TextView) view0.findViewById(R.id.example);
        example_zhView = (TextView) view0.findViewById(R.id.example_zh);
        optionsRandomList = new ArrayList<>();
        etymaView = (View) view0.findViewById(R.id.word_etyma);
        etymaListBt = (Button) view0.findViewById(R.id.bt_pannel_09_etyma);
        etymaListBt.setOnClickListener(showEtymaList);
        etymaTv = (TextView) view0.findViewById(R.id.etyma);
        etymaImgView = (View) view0.findViewById(R.id.word_image_view);
        etymaImg_1 = (ImageView) view0.findViewById(R.id.word_image_1);
        etymaImg_2 = (ImageView) view0.findViewById(R.id.word_image_2);
        etymaImg_3 = (ImageView) view0.findViewById(R.id.word_image_3);
        etymaListContainer = (View) view0.findViewById(R.id.list_etyma);
        etymaListView = (AutoWidthListView) view0.findViewById(R.id.listView_words_etyma);
        etymaListView.setOnItemClickListener(onEtymaWordsListItemClickListener);
        wordFromView = (View) view0.findViewById(R.id.word_from_view);
        wordFromListView = (LinearLayoutForListView) view0.findViewById(R.id.word_from_listview);
        mList = new ArrayList<>();
        mSimpleAdapter = new ListSimpleAdapter(readerActivity, mList, R.layout.item_cut_content);
        wordFromListView.setAdapter(mSimpleAdapter);
        // Opens the tapped source paragraph in the reader and updates the shelf read time for that
        // entry. pos indexes mList, which WordFromTask fills for the current word.
        wordFromListView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, Object item, int pos) {
                readerActivity.showContentByItem(mList.get(pos), 1);
                ReaderActivity.getDB().updateShelfReadTime(mList.get(pos));
            }
        });
        noteView = (View) view0.findViewById(R.id.word_note);
        noteTv = (TextView) view0.findViewById(R.id.note);
        goldcoins_progress = (TextView) view0.findViewById(R.id.goldcoins_progress);

        view1_titleView = (TextView) view1.findViewById(R.id.answer_1_title);
        view1_titleView.setOnClickListener(playVoice);
        answer_1 = (ZHWebView) view1.findViewById(R.id.answer_1);
        answer_1.setOnZhClick(answer_1_click);
        answer_2 = (ZHWebView) view1.findViewById(R.id.answer_2);
        answer_2.setOnZhClick(answer_2_click);
        answer_3 = (ZHWebView) view1.findViewById(R.id.answer_3);
        answer_3.setOnZhClick(answer_3_click);
        answer_4 = (ZHWebView) view1.findViewById(R.id.answer_4);
        answer_4.setOnZhClick(answer_4_click);
        // Gives each of the four meaning options a bottom margin of 20 so that the stacked web
        // views stay apart.
        answer_1.setMargin(0, 0, 0, 20);
        answer_2.setMargin(0, 0, 0, 20);
        answer_3.setMargin(0, 0, 0, 20);
        answer_4.setMargin(0, 0, 0, 20);

        spellTitleView = (LinearLayout) view2.findViewById(R.id.spell_title_view);
        letter_01 = (TextView) view2.findViewById(R.id.letter_01);
        letter_02 = (TextView) view2.findViewById(R.id.letter_02);
        letter_03 = (TextView) view2.findViewById(R.id.letter_03);
        letter_04 = (TextView) view2.findViewById(R.id.letter_04);
        letter_05 = (TextView) view2.findViewById(R.id.letter_05);
        letter_06 = (TextView) view2.findViewById(R.id.letter_06);
        letter_07 = (TextView) view2.findViewById(R.id.letter_07);
        letter_08 = (TextView) view2.findViewById(R.id.letter_08);
        letter_09 = (TextView) view2.findViewById(R.id.letter_09);
        letter_10 = (TextView) view2.findViewById(R.id.letter_10);
        letter_01.setOnClickListener(letter_01_click);
        letter_02.setOnClickListener(letter_02_click);
        letter_03.setOnClickListener(letter_03_click);
        letter_04.setOnClickListener(letter_04_click);
        letter_05.setOnClickListener(letter_05_click);
        letter_06.setOnClickListener(letter_06_click);
        letter_07.setOnClickListener(letter_07_click);
        letter_08.setOnClickListener(letter_08_click);
        letter_09.setOnClickListener(letter_09_click);
        letter_10.setOnClickListener(letter_10_click);

        view3_titleView = (ZHWebView) view3.findViewById(R.id.answer_3_title);
        view3_titleView.setOnZhClick(playVoice_2);
        answer_5 = (TextView) view3.findViewById(R.id.answer_5);
        answer_5.setOnClickListener(answer_5_click);
        answer_6 = (TextView) view3.findViewById(R.id.answer_6);
        answer_6.setOnClickListener(answer_6_click);
        answer_7 = (TextView) view3.findViewById(R.id.answer_7);
        answer_7.setOnClickListener(answer_7_click);
        answer_8 = (TextView) view3.findViewById(R.id.answer_8);
        answer_8.setOnClickListener(answer_8_click);

        tool_1 = (View) findViewById(R.id.view_tool_1);
        dateView = (TextView) findViewById(R.id.date);
        showWordsListButton = (Button) findViewById(R.id.bt_pannel_09_list);
        showWordsListButton.setOnClickListener(showWordsList);
        pagerView = (TextView) findViewById(R.id.pager);
        tool_2 = (View) findViewById(R.id.view_tool_2);
        guidanceView = (TextView) findViewById(R.id.guidance);
        icanButton = (Button) findViewById(R.id.bt_pannel_09_can);
        icanButton.setOnClickListener(ican);
        uncertainButton = (Button) findViewById(R.id.bt_pannel_09_uncertain);
        uncertainButton.setOnClickListener(uncertainly);

        moreButton = (Button) findViewById(R.id.bt_pannel_09_more);
        moreButton.setOnClickListener(loadMore);

        // Adapter for the words sharing the same root or affix. It binds the "title" key of each
        // map to the row's text view.
        etymaWordsList = new ArrayList<>();
        mEtymaWordsSimpleAdapter = new WordsSimpleAdapter(readerActivity, etymaWordsList, R.layout.item_words, new String[]{"title"}, new int[]{R.id.textView});
        etymaListView.setAdapter(mEtymaWordsSimpleAdapter);

        answer1List = new ArrayList<>();
        answer3List = new ArrayList<>();
        charList = new ArrayList<>();

        // viewList must be filled before setAdapter below, because the adapter's getCount and
        // instantiateItem read it as soon as the pager asks for pages.
        viewList = new ArrayList<>();
        viewList.add(view0);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setCurrentItem(0);	//设置ViewPager当前页
        // Marks tab 0 as selected at start so that the underline matches the page shown first.
        setCurTitle(0);
        // Replaces the pager's scroller with one set to a scroll duration of 800, which slows the
        // animated page changes used by the timer and the answer flow.
        ViewPagerScroller scroller = new ViewPagerScroller(readerActivity);
        scroller.setScrollDuration(800);
        scroller.initViewPagerScroll(viewPager);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Every path that lands on a page ends here, whether a swipe, a tab, the timer or the
        // answer flow. The per-page setup therefore lives here and not in each caller.
        @Override
        public void onPageSelected(int arg0) {
            // The countdown stops once any page after page 0 is selected, whether by swipe, tab or
            // the timer's own jump.
            if (arg0 >= 1)
                toPager2Timer.cancel();
            // Page 2 is the spelling page. showSpellPannel re-shows the word and then hides the
            // question letters each time the page is entered.
            if (arg0 == 2)
                showSpellPannel();
            // The meaning shown on page 3 was loaded while the page may have been off screen, so
            // its web view is resized when the page becomes visible.
            if (arg0 == 3)
                view3_titleView.resize();
            setCurTitle(arg0);
        }
    };

    /**
     * Started by genContent and by genNewWordPannel after each word change. Cancelling it in
     * onPageSelected keeps a late onFinish from pulling the user back to page 1.
     */
    private CountDownTimer toPager2Timer = new CountDownTimer(30 * 1000, 1000) {//计时将跳转到第二页，倒计时30秒

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, using integer division. For example, 29 999 ms shows "29"
            // and 999 ms shows "0".
            timerView.setText(String.valueOf(millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Page 1 is the meaning test. Selecting it fires onPageSelected, which then cancels
            // this timer, although the timer has already finished here.
            viewPager.setCurrentItem(1, true);
        }
    };

    /**
     * Shows a related word from the etyma list on the details page. The tapped row is highlighted,
     * the full record is loaded from the database, that word's score is raised by 1, and
     * genExplainPannel renders it. This also sets curTitle to that word, so later test scores are
     * written under it until the next word is built.
     */
    AdapterView.OnItemClickListener onEtymaWordsListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View /* 当前单项的view */
                view, int position /* 当前项在adapter中的位置 */, long id) {
            mEtymaWordsSimpleAdapter.setSelectItem(position);
            mEtymaWordsSimpleAdapter.notifyDataSetChanged();
            try {
                HashMap<String, String> itemSub = etymaWordsList.get(position);
                HashMap<String, Object> item = ReaderActivity.getDB().getWord(itemSub);
                ReaderActivity.getDB().updateScore(1, null, item, null, null);
                genExplainPannel(item);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Resets the learning state of all words through the database and confirms with a toast.
     */
    View.OnClickListener resumeAllWords = new View.OnClickListener() {// 重置单词
        @Override
        public void onClick(View v) {
            ReaderActivity.getDB().resumeWord_learn();
            Util.toastMessage(readerActivity, "重置成功！");
        }
    };

    View.OnClickListener setting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            readerActivity.showPannelByButton(8);
        }
    };

    /**
     * The adapter always serves the same four views from viewList, so the page positions 0 to 3
     * never change.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // instantiateItem returns the view itself as the page key, which is why
            // isViewFromObject can compare by identity.
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so each page is destroyed and added again.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };
    List<View> viewList;
    /**
     * Pronounces the word at the shelf's current position. The range check keeps a stale or unset
     * position (such as -1) from indexing wordsList.
     */
    View.OnClickListener playVoice = new View.OnClickListener() {// 语音播放,单词发声
        @Override
        public void onClick(View v) {
            int curPos = indexShelfView.getCurPos();
            if (curPos >= 0 && curPos < wordsList.size()) {
                HashMap<String, Object> item = wordsList.get(curPos);
                AsyncVoicePlayer.with(readerActivity).playTerm(String.valueOf(item.get("title")), null);
            }
        }
    };

    /**
     * Same pronunciation as playVoice, adapted to the tap callback of the web view on page 0 and
     * page 3.
     */
    ZHWebView.OnZhClick playVoice_2 = new ZHWebView.OnZhClick() {// 语音播放,单词发声
        @Override
        public void onClick() {
            int curPos = indexShelfView.getCurPos();
            if (curPos >= 0 && curPos < wordsList.size()) {
                HashMap<String, Object> item = wordsList.get(curPos);
                AsyncVoicePlayer.with(readerActivity).playTerm(String.valueOf(item.get("title")), null);
            }
        }
    };
    /**
     * Toggles the shelf's word list between VISIBLE and GONE; any other state counts as hidden and
     * becomes VISIBLE.
     */
    View.OnClickListener showWordsList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (indexShelfView.getWordsListVisibility() == View.VISIBLE) {
                indexShelfView.setWordsListVisibility(View.GONE);
            } else {
                indexShelfView.setWordsListVisibility(View.VISIBLE);
            }
        }
    };

    View.OnClickListener tv__0 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(0);	//设置ViewPager当前页
            setCurTitle(0);
        }
    };

    View.OnClickListener tv__1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(1);	//设置ViewPager当前页
            setCurTitle(1);
        }
    };

    View.OnClickListener tv__2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(2);	//设置ViewPager当前页
            setCurTitle(2);
        }
    };
    View.OnClickListener tv__3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(3);	//设置ViewPager当前页
            setCurTitle(3);
        }
    };
    View.OnClickListener ican = new View.OnClickListener() {// 记住了
        @Override
        public void onClick(View v) {
            // The page decides which set of slots the cursor refers to. On page 0 or page 2 a
            // press does nothing.
            int curViewItem = viewPager.getCurrentItem();
            // Captured once, because the page-3 branch advances the shelf to curPos + 1 at the end
            // of the same press.
            final int curPos = indexShelfView.getCurPos();
            if (curViewItem == 1) {
                int listLen = answer1List.size();
                int answerCount = listLen;
                // The four cases differ only in the slot they score and the slot they move to. The
                // comparison with curPos unboxes the Integer, so it compares values.
                switch (curAnswerItem) {
                    case 1:
                        // The range guard keeps a list shorter than four, which happens when fewer
                        // than four words are loaded, from being indexed past its end.
                        if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();
                            curAnswerItem = 2;
                            if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                                // If the next slot holds the current word, the cursor jumps one
                                // further so that the correct answer is never scored as a wrong
                                // option.
                                if (answer1List.get(curAnswerItem - 1) == curPos) {
                                    curAnswerItem = 3;
                                    answer_3.setSelected();
                                } else {
                                    answer_2.setSelected();
                                }
                            }
                        }
                        break;
                    case 2:
                        if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();
                            curAnswerItem = 3;
                            if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                                if (answer1List.get(curAnswerItem - 1) == curPos) {
                                    curAnswerItem = 4;
                                    answer_4.setSelected();
                                } else {
                                    answer_3.setSelected();
                                }
                            }
                        }
                        break;
                    case 3:
                        if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();
                            curAnswerItem = 4;
                            if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                                if (answer1List.get(curAnswerItem - 1) == curPos) {
                                    // Slot 4 holds the current word, so no wrong option is left
                                    // and the follow-up ends.
                                    curAnswerItem = 0;
                                } else {
                                    answer_4.setSelected();
                                }
                            }
                        }
                        break;
                    case 4:
                        if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();
                            curAnswerItem = 0;
                        }
                        break;
                    default:
                        break;
                }
                // Catches a cursor that moved past a short list. With 3 words, answerCount is 3,
                // and case 3 sets the cursor to 4, which the inner guard skips; this line then
                // turns it into 0.
                if (curAnswerItem > answerCount)
                    curAnswerItem = 0;
                // Page 1 is done: the normal toolbar returns and the drill moves on to the
                // spelling page, whose selection runs showSpellPannel.
                if (curAnswerItem == 0) {
                    tool_1.setVisibility(View.VISIBLE);
                    tool_2.setVisibility(View.GONE);
                    viewPager.setCurrentItem(2, true);
                }
            } else if (curViewItem == 3) {
                int listLen = answer3List.size();
                // Page-3 slots are numbered 5 to 8, so the list index is curAnswerItem − 5 and the
                // top of the range is the list size plus 4.
                int answerCount = listLen + 4;
                switch (curAnswerItem) {
                    case 5:
                        if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 6;
                            if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                                if (answer3List.get(curAnswerItem - 5) == curPos) {
                                    curAnswerItem = 7;
                                    answer_7.setSelected(true);
                                } else {
                                    answer_6.setSelected(true);
                                }
                            }
                        }
                        break;
                    case 6:
                        if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 7;
                            if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                                if (answer3List.get(curAnswerItem - 5) == curPos) {
                                    curAnswerItem = 8;
                                    answer_8.setSelected(true);
                                } else {
                                    answer_7.setSelected(true);
                                }
                            }
                        }
                        break;
                    case 7:
                        if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 8;
                            if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                                if (answer3List.get(curAnswerItem - 5) == curPos) {
                                    curAnswerItem = 0;
                                } else {
                                    answer_8.setSelected(true);
                                }
                            }
                        }
                        break;
                    case 8:
                        if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 0;
                        }
                        break;
                    default:
                        break;
                }
                if (curAnswerItem > answerCount)
                    curAnswerItem = 0;
                // Page 3 is the last test for the word. The shelf advances one position and
                // genNewWordPannel builds the next word, or ends the session when curPos + 1
                // equals the word count.
                if (curAnswerItem == 0) {
                    tool_1.setVisibility(View.VISIBLE);
                    tool_2.setVisibility(View.GONE);
                    indexShelfView.setCurPos(curPos + 1);
                    indexShelfView.wordsListNotifyDataSetChanged();
                    genNewWordPannel(curPos + 1);
                }
            }
        }
    };

    /**
     * "Not sure" during the follow-up. It walks the same slots as ican, but scores each wrong
     * option down (−3 on page 1, −2 on page 3) and replaces that slot's text with the option's own
     * title and meaning. When the walk ends, the next step waits 3 seconds so that the revealed
     * meanings stay readable.
     */
    View.OnClickListener uncertainly = new View.OnClickListener() {// 还不确定
        @Override
        public void onClick(View v) {
            int curViewItem = viewPager.getCurrentItem();
            final int curPos = indexShelfView.getCurPos();
            if (curViewItem == 1) {
                int listLen = answer1List.size();
                int answerCount = listLen;
                switch (curAnswerItem) {
                    case 1:
                        if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(-3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();
                            curAnswerItem = 2;
                            if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                                // The slot just scored changes from a bare meaning to title plus
                                // meaning through explainHtml. On page 1, the slot is revealed
                                // only when the walk continues into the next slot.
                                answer_1.setData(explainHtml(item));
                                if (answer1List.get(curAnswerItem - 1) == curPos) {
                                    curAnswerItem = 3;
                                    answer_3.setSelected();
                                } else {
                                    answer_2.setSelected();
                                }
                            }
                        }
                        break;
                    case 2:
                        if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(-3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();
                            curAnswerItem = 3;
                            if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                                answer_2.setData(explainHtml(item));
                                if (answer1List.get(curAnswerItem - 1) == curPos) {
                                    curAnswerItem = 4;
                                    answer_4.setSelected();
                                } else {
                                    answer_3.setSelected();
                                }
                            }
                        }
                        break;
                    case 3:
                        if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(-3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();
                            curAnswerItem = 4;
                            if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                                answer_3.setData(explainHtml(item));
                                if (answer1List.get(curAnswerItem - 1) == curPos) {
                                    curAnswerItem = 0;
                                } else {
                                    answer_4.setSelected();
                                }
                            }
                        }
                        break;
                    case 4:
                        if (curAnswerItem > 0 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(-3, null, item, null, null);
                            // The last slot is revealed before the cursor is cleared, since case 4
                            // has no next slot.
                            answer_4.setData(explainHtml(item));
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();
                            curAnswerItem = 0;
                        }
                        break;
                    default:
                        break;
                }
                if (curAnswerItem > answerCount)
                    curAnswerItem = 0;
                if (curAnswerItem == 0) {
                    // The ticks are ignored; only onFinish acts, after 3000 ms, giving the same
                    // result as ican's finish on page 1.
                    new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            tool_1.setVisibility(View.VISIBLE);
                            tool_2.setVisibility(View.GONE);
                            viewPager.setCurrentItem(2, true);
                        }
                    }.start();

                }
            } else if (curViewItem == 3) {
                int listLen = answer3List.size();
                // Same 5-to-8 numbering as in ican.
                int answerCount = listLen + 4;
                switch (curAnswerItem) {
                    case 5:
                        if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(-2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 6;
                            if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                                // The option is shrunk from the 24 set by genAnswer3Pannel to 16,
                                // so that the word plus its explanation fits where only the
                                // spelling was shown.
                                answer_5.setTextSize(16);
                                answer_5.setText(Html.fromHtml(explainText(item)));
                                if (answer3List.get(curAnswerItem - 5) == curPos) {
                                    curAnswerItem = 7;
                                    answer_7.setSelected(true);
                                } else {
                                    answer_6.setSelected(true);
                                }
                            }
                        }
                        break;
                    case 6:
                        if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(-2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 7;
                            if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                                answer_6.setTextSize(16);
                                answer_6.setText(Html.fromHtml(explainText(item)));
                                if (answer3List.get(curAnswerItem - 5) == curPos) {
                                    curAnswerItem = 8;
                                    answer_8.setSelected(true);
                                } else {
                                    answer_7.setSelected(true);
                                }
                            }
                        }
                        break;
                    case 7:
                        if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(-2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 8;
                            if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                                answer_7.setTextSize(16);
                                answer_7.setText(Html.fromHtml(explainText(item)));
                                if (answer3List.get(curAnswerItem - 5) == curPos) {
                                    curAnswerItem = 0;
                                } else {
                                    answer_8.setSelected(true);
                                }
                            }
                        }
                        break;
                    case 8:
                        if (curAnswerItem >= 5 && curAnswerItem <= answerCount) {
                            Integer posInOption = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(posInOption);
                            ReaderActivity.getDB().updateScore(-2, null, item, null, null);
                            answer_8.setTextSize(16);
                            answer_8.setText(Html.fromHtml(explainText(item)));
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 0;
                        }
                        break;
                    default:
                        break;
                }
                if (curAnswerItem > answerCount)
                    curAnswerItem = 0;
                if (curAnswerItem == 0) {
                    // The delayed step uses the curPos captured at the start of the press, so the
                    // shelf advances from the word that was answered.
                    new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            tool_1.setVisibility(View.VISIBLE);
                            tool_2.setVisibility(View.GONE);
                            indexShelfView.setCurPos(curPos + 1);
                            indexShelfView.wordsListNotifyDataSetChanged();
                            genNewWordPannel(curPos + 1);
                        }
                    }.start();

                }
            }
        }
    };

    /**
     * All ten letter buttons share checkAnswer3, which reads the letter from the tapped button's
     * own text.
     */
    View.OnClickListener letter_01_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkAnswer3(v);
        }
    };
    View.OnClickListener letter_02_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkAnswer3(v);
        }
    };
    View.OnClickListener letter_03_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkAnswer3(v);
        }
    };
    View.OnClickListener letter_04_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkAnswer3(v);
        }
    };
    View.OnClickListener letter_05_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkAnswer3(v);
        }
    };
    View.OnClickListener letter_06_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkAnswer3(v);
        }
    };
    View.OnClickListener letter_07_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkAnswer3(v);
        }
    };
    View.OnClickListener letter_08_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkAnswer3(v);
        }
    };
    View.OnClickListener letter_09_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkAnswer3(v);
        }
    };
    View.OnClickListener letter_10_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkAnswer3(v);
        }
    };

    /**
     * Toggles the list of words with the same root or affix. Showing it reloads the list for
     * curEtymaGroup and passes those words to the activity as Word objects whose shown text is the
     * title. When the group is empty, the list is only cleared.
     */
    View.OnClickListener showEtymaList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (etymaListContainer.getVisibility() == View.VISIBLE)
                etymaListContainer.setVisibility(View.GONE);
            else {
                etymaListContainer.setVisibility(View.VISIBLE);
                etymaWordsList.clear();
                if (!TextUtils.isEmpty(curEtymaGroup)) {
                    List<HashMap<String, String>> list = ReaderActivity.getDB().getWordEtymaList(curEtymaGroup);
                    etymaWordsList.addAll(list);

                    List<Word> wordList = new ArrayList<Word>();
                    for (HashMap<String, String> item : list) {
                        Word word = new Word();
                        word.title = item.get("title");
                        word.show = word.title;
                        wordList.add(word);
                    }
                    readerActivity.loadWords(wordList);
                }
                // Runs whether or not anything was loaded, so that an empty group also clears rows
                // left from an earlier word.
                mEtymaWordsSimpleAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Asks the shelf to reload its list, then genContent rebuilds all four pages for the shelf's
     * position, restarts the countdown and stamps a new session.
     */
    View.OnClickListener loadMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            indexShelfView.reLoadWordsList();
            genContent();
        }
    };

    /**
     * A tap on answer_1 on page 1. If it is the current word, the tap records +1, swaps in the
     * follow-up toolbar with its question, highlights the first wrong slot and sets the cursor.
     * Because answer_1 is slot 1, the first wrong slot is 2. A wrong tap pronounces the chosen
     * word and records −2, leaving the user free to try again.
     */
    ZHWebView.OnZhClick answer_1_click = new ZHWebView.OnZhClick() {// 答案选项
        @Override
        public void onClick() {
            // With fewer than one loaded option, this slot is empty and the tap does nothing.
            if (answer1List.size() > 0) {
                Integer posInOption = answer1List.get(0);
                int curPos = indexShelfView.getCurPos();
                if (curPos == posInOption) {
                    // While the follow-up toolbar is visible, a repeated correct tap would record
                    // another +1 and reset the cursor, so it is ignored.
                    if (tool_2.getVisibility() == View.VISIBLE)
                        return;
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, 1);
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起高亮选项处释义的单词？");
                    answer_2.setSelected();
                    curAnswerItem = 2;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    AsyncVoicePlayer.with(readerActivity).playTerm(String.valueOf(item.get("title")), null);
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, -2);
                }
            }
        }
    };

    ZHWebView.OnZhClick answer_2_click = new ZHWebView.OnZhClick() {// 答案选项
        @Override
        public void onClick() {
            // Slot 2 exists only when at least two words are loaded.
            if (answer1List.size() > 1) {
                Integer posInOption = answer1List.get(1);
                int curPos = indexShelfView.getCurPos();
                if (curPos == posInOption) {
                    if (tool_2.getVisibility() == View.VISIBLE)
                        return;
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, 1);
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起高亮选项处释义的单词？");
                    // Slot 1 is wrong whenever the correct answer sits in slot 2, so the walk
                    // starts at 1.
                    answer_1.setSelected();
                    curAnswerItem = 1;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    AsyncVoicePlayer.with(readerActivity).playTerm(String.valueOf(item.get("title")), null);
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, -2);
                }
            }
        }
    };
    ZHWebView.OnZhClick answer_3_click = new ZHWebView.OnZhClick() {// 答案选项
        @Override
        public void onClick() {
            // Slot 3 exists only when at least three words are loaded. The correct answer is not
            // in slot 1, so the walk starts there.
            if (answer1List.size() > 2) {
                Integer posInOption = answer1List.get(2);
                int curPos = indexShelfView.getCurPos();
                if (curPos == posInOption) {
                    if (tool_2.getVisibility() == View.VISIBLE)
                        return;
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, 1);
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起高亮选项处释义的单词？");
                    answer_1.setSelected();
                    curAnswerItem = 1;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    AsyncVoicePlayer.with(readerActivity).playTerm(String.valueOf(item.get("title")), null);
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, -2);
                }
            }
        }
    };
    ZHWebView.OnZhClick answer_4_click = new ZHWebView.OnZhClick() {// 答案选项
        @Override
        public void onClick() {
            // Slot 4 exists only with four loaded options.
            if (answer1List.size() > 3) {
                Integer posInOption = answer1List.get(3);
                int curPos = indexShelfView.getCurPos();
                if (curPos == posInOption) {
                    if (tool_2.getVisibility() == View.VISIBLE)
                        return;
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, 1);
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起高亮选项处释义的单词？");
                    answer_1.setSelected();
                    curAnswerItem = 1;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    AsyncVoicePlayer.with(readerActivity).playTerm(String.valueOf(item.get("title")), null);
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, -2);
                }
            }
        }
    };
    /**
     * Page-3 counterpart of answer_1_click. A correct tap also raises the word's score by 1 before
     * the follow-up starts at slot 6, because slot 5 holds the correct word.
     */
    View.OnClickListener answer_5_click = new View.OnClickListener() {// 答案选项
        @Override
        public void onClick(View v) {
            if (answer3List.size() > 0) {
                Integer posInOption = answer3List.get(0);
                int curPos = indexShelfView.getCurPos();
                if (curPos == posInOption) {
                    if (tool_2.getVisibility() == View.VISIBLE)
                        return;
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, 1);
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    ReaderActivity.getDB().updateScore(1, null, item, null, null);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起高亮显示处单词的释义？");
                    answer_6.setSelected(true);
                    curAnswerItem = 6;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    AsyncVoicePlayer.with(readerActivity).playTerm(String.valueOf(item.get("title")), null);
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, -2);
                }
            }
        }
    };
    /**
     * The correct answer is in slot 6 here, so the follow-up starts at slot 5.
     */
    View.OnClickListener answer_6_click = new View.OnClickListener() {// 答案选项
        @Override
        public void onClick(View v) {
            if (answer3List.size() > 1) {
                Integer posInOption = answer3List.get(1);
                int curPos = indexShelfView.getCurPos();
                if (curPos == posInOption) {
                    if (tool_2.getVisibility() == View.VISIBLE)
                        return;
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, 1);
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    ReaderActivity.getDB().updateScore(1, null, item, null, null);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起高亮显示处单词的释义？");
                    answer_5.setSelected(true);
                    curAnswerItem = 5;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    AsyncVoicePlayer.with(readerActivity).playTerm(String.valueOf(item.get("title")), null);
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, -2);
                }
            }
        }
    };
    /**
     * Slot 7 holds the correct word, so the walk starts at slot 5 and skips 7 when it gets there.
     */
    View.OnClickListener answer_7_click = new View.OnClickListener() {// 答案选项
        @Override
        public void onClick(View v) {
            if (answer3List.size() > 2) {
                Integer posInOption = answer3List.get(2);
                int curPos = indexShelfView.getCurPos();
                if (curPos == posInOption) {
                    if (tool_2.getVisibility() == View.VISIBLE)
                        return;
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, 1);
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    ReaderActivity.getDB().updateScore(1, null, item, null, null);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起高亮显示处单词的释义？");
                    answer_5.setSelected(true);
                    curAnswerItem = 5;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    AsyncVoicePlayer.with(readerActivity).playTerm(String.valueOf(item.get("title")), null);
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, -2);
                }
            }
        }
    };
    /**
     * Slot 8 holds the correct word. The walk covers 5, 6 and 7, and the skip from 7 ends it.
     */
    View.OnClickListener answer_8_click = new View.OnClickListener() {// 答案选项
        @Override
        public void onClick(View v) {
            if (answer3List.size() > 3) {
                Integer posInOption = answer3List.get(3);
                int curPos = indexShelfView.getCurPos();
                if (curPos == posInOption) {
                    if (tool_2.getVisibility() == View.VISIBLE)
                        return;
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, 1);
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    ReaderActivity.getDB().updateScore(1, null, item, null, null);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起高亮显示处单词的释义？");
                    answer_5.setSelected(true);
                    curAnswerItem = 5;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(posInOption);
                    AsyncVoicePlayer.with(readerActivity).playTerm(String.valueOf(item.get("title")), null);
                    ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, -2);
                }
            }
        }
    };

    /**
     * 接收传入的参数
     */
    public void initData(IndexShelfView indexShelfView, List<HashMap<String, Object>> listLeft, List<HashMap<String, Object>> listRight, List<String> cikuNumList) {
        // Keeps at most 50 entries of listRight as options and the first 20 of those as the words
        // to drill. For example, 35 entries give 35 options and 20 words, and 12 entries give 12
        // of each.
        this.indexShelfView = indexShelfView;
        this.cikuNumList = cikuNumList;
        // Cleared first so that a repeated initData replaces the old lists instead of appending to
        // them.
        optionsWordsList.clear();
        /** 选项列表 **/
        for (int i = 0; i < listRight.size(); i++) {
            if (i < 50)
                optionsWordsList.add(listRight.get(i));
            else
                break;
        }

        wordsList.clear();
        for (int i = 0; i < optionsWordsList.size(); i++) {
            if (i < 20)
                wordsList.add(optionsWordsList.get(i));
            else
                break;
        }
    }

    /**
     * Entry point for a session. It builds every page for the shelf's current word, restarts the
     * countdown, shows page 0 and stamps test_tag.
     */
    public void genContent() {
        if (wordsList == null)
            return;
        if (wordsList.size() <= 0)
            return;
        // -1 means the shelf has no selection yet, so the first word is chosen and stored back
        // into the shelf.
        int curPos = indexShelfView.getCurPos();
        if (curPos == -1) {
            indexShelfView.setCurPos(0);
            curPos = 0;
        }
        indexShelfView.wordsListNotifyDataSetChanged();
        HashMap<String, Object> item = wordsList.get(curPos);
        genTitlePannel(item);
        genExplainPannel(item);
        // genAnswer1Pannel must run before genAnswer3Pannel, because only it rebuilds
        // optionsRandomList, and page 3 draws from that list.
        genAnswer1Pannel(item);
        genSpellPannel(item);
        genAnswer3Pannel(item);
        toPager2Timer.start();
        viewPager.setCurrentItem(0);
        // Stamped after the pages are built. Scores written from here on group under this value
        // until the next genContent.
        test_tag = System.currentTimeMillis() / 1000;
    }

    /**
     * Builds the weighted pool of wrong-option candidates. The candidates are the words up to and
     * including pos, but at least the first four, and never more than wordsList holds. For
     * example, pos 1 gives 4 candidates, pos 9 gives 10, and a 3-word list gives 3. The current
     * word is therefore always among them.
     */
    private void genOptionsRandomList(int pos) {
        int optionsCount = pos + 1;
        if (pos < 4)
            optionsCount = 4;
        if (optionsCount > wordsList.size())
            optionsCount = wordsList.size();

        // Distinct scores in the order they are first met. A score's index here sets how many
        // copies each word with that score gets.
        List<Integer> levelList = new ArrayList();
        for (int i = 0; i < optionsCount; i++) {
            HashMap<String, Object> item = wordsList.get(i);
            try {
                Integer level = Integer.parseInt(String.valueOf(item.get("score")));
                if (!levelList.contains(level))
                    levelList.add(level);
            } catch (NumberFormatException e) {
            }
        }

        optionsRandomList.clear();
        int countOfLevel = levelList.size();
        // Word i is added countOfLevel − levelIndex times, so scores met earlier weigh more. For
        // example, scores 5, 2, 5, 0 give levels [5,2,0] and the pool [0,0,0,1,1,2,2,2,3].
        for (int i = 0; i < optionsCount; i++) {
            HashMap<String, Object> item = wordsList.get(i);
            try {
                Integer level = Integer.parseInt(String.valueOf(item.get("score")));
                int levelIndex = levelList.indexOf(level);
                for (int j = 0; j < countOfLevel - levelIndex; j++)
                    optionsRandomList.add(i);
            } catch (NumberFormatException e) {
                optionsRandomList.add(i);
            }
        }
        // A word whose score doesn't parse gets exactly one copy, so every candidate can be drawn.
        if (optionsRandomList.isEmpty()) {
            for (int i = 0; i < optionsCount; i++) {
                optionsRandomList.add(i);
            }
        }
    }

    /**
     * Shows the position as "n/total", for example "5/20" for index 4 of 20, and the word's
     * "optime" value. indexOf compares maps by content, so equal maps resolve to the first match.
     */
    private void genTitlePannel(HashMap<String, Object> item) {
        int curPos = wordsList.indexOf(item);
        int wordCount = wordsList.size();
        pagerView.setText((curPos + 1) + "/" + wordCount);
        dateView.setText(String.valueOf(item.get("optime")));
    }

    /**
     * Plain-text meaning for the page-3 text options: the title, a break, then the explanation.
     * The explanation is "f_content" when cikuNumList is non-empty, replaced by a non-empty
     * "note", and falls back to "content" and then to "f_content" while it is empty.
     */
    private String explainText(HashMap<String, Object> item) {
        String explain = item.get("title") + "<br/>";
        String content = "";
        if (cikuNumList != null && cikuNumList.size() > 0) {
            content = String.valueOf(item.get("f_content"));
        }
        String note = String.valueOf(item.get("note"));
        if (!TextUtils.isEmpty(note)) {
            content = note;
        }
        if (TextUtils.isEmpty(content)) {
            content = String.valueOf(item.get("content"));
        }
        if (TextUtils.isEmpty(content)) {
            content = String.valueOf(item.get("f_content"));
        }
        // Cuts each line after its first "<br/>" and turns table-row boundaries into "@@@" so that
        // the tag removal cannot touch them. The markers then become "<br>" line breaks.
        content = content.replaceAll("<br/>.*", "").replaceAll("</tr><tr>", "@@@").replaceAll("<[~<]*>", "").replaceAll("@@@", "<br>");
        explain += content;
        return explain;
    }

    /**
     * HTML form of explainText for the page-1 web views. It uses the same source order, puts the
     * title in its own div and leaves the markup as it is.
     */
    private String explainHtml(HashMap<String, Object> item) {
        String explain = "<div>" + item.get("title") + "</div>";
        String content = "";
        if (cikuNumList != null && cikuNumList.size() > 0) {
            content = String.valueOf(item.get("f_content"));
        }
        String note = String.valueOf(item.get("note"));
        if (!TextUtils.isEmpty(note)) {
            content = note;
        }
        if (TextUtils.isEmpty(content)) {
            content = String.valueOf(item.get("content"));
        }
        if (TextUtils.isEmpty(content)) {
            content = String.valueOf(item.get("f_content"));
        }
        explain += content;
        return explain;
    }

    /**
     * Builds page 1: the spelling as the question and four meanings as options. It also resets the
     * toolbars and highlights left over from the last word.
     */
    private void genAnswer1Pannel(HashMap<String, Object> item) {
        tool_1.setVisibility(View.VISIBLE);
        tool_2.setVisibility(View.GONE);
        answer_1.setUnSelected();
        answer_2.setUnSelected();
        answer_3.setUnSelected();
        answer_4.setUnSelected();

        int curPos = wordsList.indexOf(item);
        // An item not found in wordsList cannot be marked as the correct option, so the page is
        // left as it is.
        if (curPos < 0)
            return;
        genOptionsRandomList(curPos);
        Random random = new Random();
        answer1List.clear();

        // The correct word goes in first, so the random loop only has to add distinct wrong
        // options.
        Integer questionOption = curPos;
        answer1List.add(questionOption);
        int listLen = wordsList.size();
        int listOptionsLen = optionsRandomList.size();
        if (listOptionsLen <= 0)
            return;
        // Draws by weight until there are four distinct entries, or as many as there are words.
        // The loop always ends, because the pool holds min(max(curPos+1, 4), size) distinct
        // positions, which is at least the target count.
        do {
            int random_int = random.nextInt(listOptionsLen);
            Integer option = optionsRandomList.get(random_int);
            if (!answer1List.contains(option))
                answer1List.add(option);
        } while (answer1List.size() < 4 && answer1List.size() < listLen);
        view1_titleView.setText(Html.fromHtml(String.valueOf(item.get("title"))));
        // The shuffle moves the correct word away from slot 1.
        Collections.shuffle(answer1List);
        for (int i = 0; i < answer1List.size(); i++) {
            int posInOption = answer1List.get(i);
            // A position outside optionsWordsList is skipped, leaving that slot's previous text.
            if (posInOption < 0 || posInOption >= optionsWordsList.size())
                continue;
            HashMap<String, Object> option = optionsWordsList.get(posInOption);
            // Same text order as explainHtml, but without the title, since the title is the
            // question.
            String response_text_1 = "";
            if (cikuNumList != null && cikuNumList.size() > 0) {
                response_text_1 = String.valueOf(option.get("f_content"));
            }
            String note = String.valueOf(option.get("note"));
            if (!TextUtils.isEmpty(note)) {
                response_text_1 = note;
            }
            if (TextUtils.isEmpty(response_text_1))
                response_text_1 = String.valueOf(option.get("content"));
            if (TextUtils.isEmpty(response_text_1))
                response_text_1 = String.valueOf(option.get("f_content"));
            if (i == 0) {
                answer_1.setData(response_text_1);
            }
            if (i == 1) {
                answer_2.setData(response_text_1);
            }
            if (i == 2) {
                answer_3.setData(response_text_1);
            }
            if (i == 3) {
                answer_4.setData(response_text_1);
            }
        }
    }

    /**
     * Builds page 2. Each character becomes a block, some are marked as questions, and the ten
     * letter buttons receive every hidden character plus random fillers, in shuffled order.
     */
    private void genSpellPannel(HashMap<String, Object> item) {
        spellTitleView.removeAllViews();
        charList.clear();
        String[] letters = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", " "};
        String title = String.valueOf(item.get("title"));
        char[] chars = title.toCharArray();
        Random random = new Random();
        List<String> letterList = new ArrayList<>();
        // Four of the six entries are 0, so each character is picked for hiding with a chance of 4
        // in 6.
        Integer[] randomHiddenArray = {0, 0, 1, 0, 0, 1};
        for (int i = 0; i < chars.length; i++) {
            int randomHidden = randomHiddenArray[random.nextInt(6)];
            CharBlock charBlock = new CharBlock(readerActivity, chars[i]);
            String chr = String.valueOf(chars[i]);
            // A character is hidden only if it is already among the hidden letters or fewer than
            // ten distinct letters are hidden so far, since there are only ten buttons. Repeated
            // letters of a word share one button.
            if (randomHidden == 0 && !TextUtils.isEmpty(chr) && (letterList.contains(chr) || letterList.size() < 10)) {
                charBlock.setQuestion();
                if (!letterList.contains(chr))
                    letterList.add(chr);
            }
            charList.add(charBlock);
            spellTitleView.addView(charBlock.tv);
        }
        // Fillers are added until 10 distinct entries exist, which always ends with 27 candidates.
        // At most 10 distinct characters are hidden, so every needed letter gets a button.
        while (letterList.size() < 10) {
            // The 27 candidates are a to z and the space.
            int random_int = random.nextInt(27);
            if (!letterList.contains(letters[random_int]))
                letterList.add(letters[random_int]);
        }
        // The shuffle mixes the needed letters in with the fillers, which were added at the end.
        Collections.shuffle(letterList);
        letter_01.setText(letterList.get(0));
        letter_02.setText(letterList.get(1));
        letter_03.setText(letterList.get(2));
        letter_04.setText(letterList.get(3));
        letter_05.setText(letterList.get(4));
        letter_06.setText(letterList.get(5));
        letter_07.setText(letterList.get(6));
        letter_08.setText(letterList.get(7));
        letter_09.setText(letterList.get(8));
        letter_10.setText(letterList.get(9));
    }

    /**
     * Runs on each entry to page 2. Every block is shown in full, then each is asked to hide its
     * question, and the callback makes the first block whose setCurQuestion returns true the
     * active one.
     */
    private void showSpellPannel() {
        for (CharBlock chb : charList)
            chb.showAll();
        CharBlock.HideCallback callback = new CharBlock.HideCallback() {
            @Override
            public void hided() {
                for (CharBlock chb : charList) {
                    if (chb.setCurQuestion())
                        break;
                }
            }
        };
        for (CharBlock chb : charList)
            chb.hideQuestion(callback);
    }

    /**
     * Handles a letter button tap. It fills only the first block still showing "_", records +1 on
     * a match with that block's c or −2 otherwise, and puts "_" back on a miss. The page-3 test
     * opens once no block takes the current-question mark.
     */
    private void checkAnswer3(View view) {
        String selection = ((TextView) view).getText().toString();
        for (CharBlock chb : charList) {
            if (!"_".equals(chb.getShowText()))
                continue;
            chb.showText(selection);
            // c is compared with equals against the button text, so the letter case must match.
            if (chb.c.equals(selection)) {
                chb.setCurrectAnswer();
                ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, 1);
            } else {
                chb.showText("_");
                ReaderActivity.getDB().writeWordTestScore(curTitle, test_tag, -2);
            }
            break;
        }
        // setCurQuestion is also how the next open block is marked. The first block that accepts
        // stops the scan, and if none accepts, the spelling is complete.
        boolean isFinished = true;
        for (CharBlock chb : charList) {
            if (chb.setCurQuestion()) {
                isFinished = false;
                break;
            }
        }
        if (isFinished) {
            viewPager.setCurrentItem(3, true);
        }
    }

    /**
     * Builds page 3: the current word's meaning as the question and four spellings as options,
     * drawn from the pool that genAnswer1Pannel built.
     */
    private void genAnswer3Pannel(HashMap<String, Object> item) {
        answer_5.setSelected(false);
        answer_6.setSelected(false);
        answer_7.setSelected(false);
        answer_8.setSelected(false);
        // Restores the size of 24, since uncertainly shrinks revealed options to 16.
        answer_5.setTextSize(24);
        answer_6.setTextSize(24);
        answer_7.setTextSize(24);
        answer_8.setTextSize(24);
        int listLen = wordsList.size();

        int curPos = wordsList.indexOf(item);
        Random random = new Random();
        answer3List.clear();

        Integer questionOption = curPos;
        answer3List.add(questionOption);
        // An empty pool leaves only the correct word, and the question text and the option texts
        // are not set.
        int listOptionsLen = optionsRandomList.size();
        if (listOptionsLen <= 0)
            return;
        do {
            int random_int = random.nextInt(listOptionsLen);
            Integer option = optionsRandomList.get(random_int);
            if (!answer3List.contains(option))
                answer3List.add(option);
        } while (answer3List.size() < 4 && answer3List.size() < listLen);

        // Same source order as explainHtml, without the title, since the spelling is the answer.
        String response_text = "";
        if (cikuNumList != null && cikuNumList.size() > 0) {
            response_text = String.valueOf(item.get("f_content"));
        }
        String note = String.valueOf(item.get("note"));
        if (!TextUtils.isEmpty(note)) {
            response_text = note;
        }
        if (TextUtils.isEmpty(response_text))
            response_text = String.valueOf(item.get("content"));
        if (TextUtils.isEmpty(response_text))
            response_text = String.valueOf(item.get("f_content"));
        view3_titleView.setData(response_text);
        Collections.shuffle(answer3List);
        for (int i = 0; i < answer3List.size(); i++) {
            int posInOption = answer3List.get(i);
            if (posInOption < 0 || posInOption >= optionsWordsList.size())
                continue;
            HashMap<String, Object> option = optionsWordsList.get(posInOption);
            if (i == 0)
                answer_5.setText(Html.fromHtml(String.valueOf(option.get("title"))));
            if (i == 1)
                answer_6.setText(Html.fromHtml(String.valueOf(option.get("title"))));
            if (i == 2)
                answer_7.setText(Html.fromHtml(String.valueOf(option.get("title"))));
            if (i == 3)
                answer_8.setText(Html.fromHtml(String.valueOf(option.get("title"))));
        }
    }

    /**
     * Moves to the word at pos. Out of range, the session ends: it pays wordsList.size() ×
     * coins_word_answer, writes the config entry, refreshes the shelf and hides the panel.
     * Otherwise the pager fades out over 500 ms, the pages are rebuilt at the end of the fade, and
     * it fades back in over 300 ms.
     */
    private void genNewWordPannel(int pos) {
        if (pos >= wordsList.size() || pos < 0) {
            int totalCoins = wordsList.size() * GoldCoins.coins_word_answer;
            GoldCoins.with().getGoldCoins(totalCoins, "coins_word_answer",
                    new GoldCoins.RewardCallback() {
                        @Override
                        public void rewarded(int coins, String msg) {
                            readerActivity.showRewardView(coins, msg);
                        }
                    });
            ReaderActivity.getDB().updateConfig("_key='last_review_time'", null, 0L);
            indexShelfView.showShelfAndUpdateWordList();
            setVisibility(View.GONE);
        } else {
            final HashMap<String, Object> item = wordsList.get(pos);
            // The counter and date update at once, before the fade, while the other pages wait for
            // the fade to end.
            genTitlePannel(item);
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
            aa.setDuration(500);
            aa.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    genExplainPannel(item);
                    genAnswer1Pannel(item);
                    genSpellPannel(item);
                    genAnswer3Pannel(item);
                    // Each new word gets a fresh 30-second countdown. test_tag is kept, so the
                    // whole run shares one stamp.
                    toPager2Timer.start();
                    AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
                    aa.setDuration(300);
                    // The pager jumps to page 0 without scrolling, so the user does not see pages
                    // pass by during the fade-in.
                    viewPager.setCurrentItem(0, false);
                    viewPager.startAnimation(aa);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });
            viewPager.startAnimation(aa);
        }
    }

    /*************** 上传背诵单词 *****************/
    private void upLoadReciteWords() {
        // Sends the session's recorded test scores only for a signed-in user whose uid is not
        // empty, "0" or "null", and only when the database returns a non-empty score string for
        // test_tag.
        if (ReaderActivity.mUser == null) return;
        if (TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid))
            return;
        String joinList = ReaderActivity.getDB().getWordsTestScore(test_tag);
        if (TextUtils.isEmpty(joinList)) return;
        // The body carries the user id, nickname, source "recite", the joined scores and a code
        // field, sent as a POST.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("nickname", ReaderActivity.mUser.nickname);
        params.addBodyParameter("from", "recite");
        params.addBodyParameter("con", joinList);
        params.addBodyParameter("code", "YOUR_UPLOAD_CODE");
        HttpUtils http = new HttpUtils();
        http.send(
                HttpRequest.HttpMethod.POST,
                "https://api.reader.example/upload/words",
                params,
                new RequestCallBack<String>() {

                    // None of the callbacks acts, so a failed upload changes nothing here.
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                    }
                });
    }

    /**
     * 生成详细信息界面
     */
    private void genExplainPannel(HashMap<String, Object> item) {
        // Word tables of the common kind get the full details page. Every other table gets the
        // reduced page from fenjiUi.
        if (VocabularySetup.with().curTableIsCommon()) {
            commonUi(item);
            return;
        }
        fenjiUi(item);
    }

    /**
     * Fills page 0 for a common-table word: title, extra line, score and stage names, a name or
     * abbreviation tag, the meaning, etyma, images, note, an example sentence, the source
     * paragraphs and the coin progress. The image, example and source results arrive later and are
     * checked against curTitle.
     */
    private void commonUi(HashMap<String, Object> item) {
        curTitle = String.valueOf(item.get("title"));
        explain_titleView.setText(Html.fromHtml(curTitle));
        extView.setText(Html.fromHtml(String.valueOf(item.get("ext1"))));
        String stageText = "";
        String stage = String.valueOf(item.get("stage"));
        String stages[] = stage.split(",");
        // Joins the stage names for the comma-separated ids with "|" and then drops the trailing
        // bar.
        for (String s : stages) {
            if (!TextUtils.isEmpty(s)) {
                stageText += ReaderActivity.getDB().getStageName(String.valueOf(s)) + "|";
            }
        }
        if (!TextUtils.isEmpty(stageText))
            stageText = stageText.substring(0, stageText.length() - 1);

        // The stage text is prefixed with " | ", stripped of all whitespace (including spaces
        // inside names) and trimmed of edge bars. For example, score 7 with "Stage A" and "Stage
        // B" shows "SCORE: 7. StageA|StageB".
        String scoreNum = item.get("score") + ". ";
        String stagesTextTrim = (!TextUtils.isEmpty(stageText) ? " | " + stageText : stageText).replaceAll("\\s+", "");
        stageText = stagesTextTrim.replaceAll("^\\|+|\\|+$", "");
        String scoreText = "SCORE: " + scoreNum + stageText;
        stageView.setText(scoreText);
        // The flags are checked in order, so a word flagged both as a person and as a place shows
        // only the person tag.
        if ("1".equals(item.get("is_person_name")))
            attachView.setText("人名");
        else if ("1".equals(item.get("is_place_name")))
            attachView.setText("地名");
        else if ("1".equals(item.get("is_abbreviation")))
            attachView.setText("缩写词");
        else
            attachView.setText("");

        // Unlike the option builders, the details page does not use "note" as the meaning, because
        // the note gets its own section below.
        String explain = "";
        if (cikuNumList != null && cikuNumList.size() > 0) {
            explain = String.valueOf(item.get("f_content"));
        }
        if (TextUtils.isEmpty(explain))
            explain = String.valueOf(item.get("content"));
        if (TextUtils.isEmpty(explain))
            explain = String.valueOf(item.get("f_content"));
        if (TextUtils.isEmpty(explain))
            explain_zhView.setVisibility(View.GONE);
        else
            explain_zhView.setVisibility(View.VISIBLE);
        explain_zhView.setData(explain);

        // Without etyma data the group is cleared, so the list button shows nothing. With data,
        // the root is shown with its group title in grey, and the group key is kept for
        // showEtymaList.
        HashMap etymaInfo = ReaderActivity.getDB().getWordEtyma(curTitle);
        if (etymaInfo == null || etymaInfo.isEmpty()) {
            etymaView.setVisibility(View.GONE);
            etymaListContainer.setVisibility(View.GONE);
            curEtymaGroup = "";
        } else {
            etymaView.setVisibility(View.VISIBLE);
            String etyma = (String) etymaInfo.get("subject") + "<br/><font color=\"#919191\" size=\"12\">" + (String) etymaInfo.get("g_title") + "</font>";
            etymaTv.setText(Html.fromHtml(etyma));
            curEtymaGroup = (String) etymaInfo.get("g");
        }
        // The image area is hidden first, so images of the previous word never show while this
        // word's images load.
        etymaImgView.setVisibility(View.GONE);
        etymaImg_1.setVisibility(View.GONE);
        etymaImg_2.setVisibility(View.GONE);
        etymaImg_3.setVisibility(View.GONE);
        AsyncWordImageLoader.setWordImage(etymaImgView, etymaImg_1, etymaImg_2, etymaImg_3, curTitle, new AsyncWordImageLoader.LoadWordImageCallback() {
            @Override
            public void imgLoaded(String title, List<Bitmap> bitmaps) {
                // Images for a word the user has already left are not shown; the area is hidden
                // instead.
                if (curTitle.equals(title)) {
                    AsyncWordImageLoader.setWordImage(etymaImgView, etymaImg_1, etymaImg_2, etymaImg_3, title, null);
                } else {
                    etymaImgView.setVisibility(View.GONE);
                }
            }
        });

        // A note and a detail note are joined with a break when both exist. Line endings are then
        // turned into "<br />", with "\r\n" handled first so that one Windows line ending gives a
        // single break.
        String note = String.valueOf(item.get("note"));
        String note_detail = String.valueOf(item.get("note_detail"));
        if (TextUtils.isEmpty(note) && TextUtils.isEmpty(note_detail)) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(note)) {
                note = note_detail;
            } else if (!TextUtils.isEmpty(note_detail))
                note += "<br />" + note_detail;
            note = note.replace("\r\n", "<br />");
            note = note.replace("\n\r", "<br />");
            note = note.replace("\n", "<br />");
            note = note.replace("\r", "<br />");
            noteTv.setText(Html.fromHtml(note));
        }

        // "f_example_en" comes first. When it is empty, the pair falls back to "example_en" and
        // "example_zh" together, so the sentence and its translation come from the same source.
        String sample = String.valueOf(item.get("f_example_en"));//单词例句
        String sample_zh = String.valueOf(item.get("f_example_zh"));
        if (TextUtils.isEmpty(sample)) {
            sample = String.valueOf(item.get("example_en"));
            sample_zh = String.valueOf(item.get("example_zh"));
        }
        if (TextUtils.isEmpty(sample) || "null".equals(sample)) {
            exampleView.setVisibility(View.GONE);
            example_zhView.setVisibility(View.GONE);
        } else {
            exampleView.setVisibility(View.VISIBLE);
            example_zhView.setVisibility(View.VISIBLE);
            exampleView.setText(Html.fromHtml(sample));
            example_zhView.setText(Html.fromHtml(sample_zh));
        }
        // With no example stored, a sample sentence is looked up asynchronously and shown only if
        // it belongs to the word still on screen.
        if (TextUtils.isEmpty(sample) || "null".equals(sample)) {//如果单词自带例句为空，则查找数据库
            asyncSampleSenLoader.loadSample(curTitle,
                    new AsyncSampleSenLoader.LoadSampleCallback() {
                        @Override
                        public void sampleLoaded(Sentence sentence) {
                            if (sentence != null && sentence.title.equals(curTitle)) {
                                exampleView.setVisibility(View.VISIBLE);
                                example_zhView.setVisibility(View.VISIBLE);
                                exampleView.setText(Html.fromHtml(sentence.origin));
                                example_zhView.setText(Html.fromHtml(sentence.translate));
                            } else {
                                exampleView.setVisibility(View.GONE);
                                example_zhView.setVisibility(View.GONE);
                            }
                        }
                    });
        }

        // The source section stays hidden until the task finds paragraphs for this word. A new
        // cached pool is created for each task.
        wordFromView.setVisibility(View.GONE);
        new WordFromTask(curTitle.toLowerCase()).executeOnExecutor(Executors.newCachedThreadPool());

        // The coin line shows the reward reached so far out of the total. For example, with a
        // per-word reward of 2, word 3 of 20 shows "+6/40".
        int curPos = wordsList.indexOf(item);
        int max = wordsList.size();
        int nowCoins = (curPos + 1) * GoldCoins.coins_word_answer;
        int maxCoins = max * GoldCoins.coins_word_answer;
        String goldcoins = "奖励 <font color=\"red\">+" + nowCoins + "</font>/" + maxCoins + "金币";
        goldcoins_progress.setText(Html.fromHtml(goldcoins));
    }

    /**
     * Reduced page 0 for the non-common tables: the score only, the meaning from "content", the
     * note and the stored example. Etyma, images and sources are hidden, and no async lookups are
     * started.
     */
    private void fenjiUi(HashMap<String, Object> item) {
        curTitle = String.valueOf(item.get("title"));
        explain_titleView.setText(Html.fromHtml(curTitle));
        extView.setText(Html.fromHtml(String.valueOf(item.get("ext1"))));
        String score = String.valueOf(item.get("score"));
        stageView.setVisibility(View.VISIBLE);
        stageView.setText("SCORE: " + score);
        attachView.setVisibility(View.GONE);

        etymaView.setVisibility(View.GONE);
        etymaImgView.setVisibility(View.GONE);
        etymaImg_1.setVisibility(View.GONE);
        etymaImg_2.setVisibility(View.GONE);
        etymaImg_3.setVisibility(View.GONE);
        wordFromView.setVisibility(View.GONE);

        String explain = String.valueOf(item.get("content"));
        explain_zhView.setData(explain);

        String note = String.valueOf(item.get("note"));
        String note_detail = String.valueOf(item.get("note_detail"));
        if (TextUtils.isEmpty(note) && TextUtils.isEmpty(note_detail)) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(note)) {
                note = note_detail;
            } else if (!TextUtils.isEmpty(note_detail))
                note += "<br />" + note_detail;
            note = note.replace("\r\n", "<br />");
            note = note.replace("\n\r", "<br />");
            note = note.replace("\n", "<br />");
            note = note.replace("\r", "<br />");
            noteTv.setText(Html.fromHtml(note));
        }

        // Only the stored example pair is used, with no async fallback. A missing key reads as
        // "null" and hides the pair.
        String sample = String.valueOf(item.get("example_en"));//单词例句
        String sample_zh = String.valueOf(item.get("example_zh"));
        if (TextUtils.isEmpty(sample) || "null".equals(sample)) {
            exampleView.setVisibility(View.GONE);
            example_zhView.setVisibility(View.GONE);
        } else {
            exampleView.setVisibility(View.VISIBLE);
            example_zhView.setVisibility(View.VISIBLE);
            exampleView.setText(Html.fromHtml(sample));
            example_zhView.setText(Html.fromHtml(sample_zh));
        }

        int curPos = wordsList.indexOf(item);
        int max = wordsList.size();
        int nowCoins = (curPos + 1) * GoldCoins.coins_word_answer;
        int maxCoins = max * GoldCoins.coins_word_answer;
        String goldcoins = "奖励 <font color=\"red\">+" + nowCoins + "</font>/" + maxCoins + "金币";
        goldcoins_progress.setText(Html.fromHtml(goldcoins));
    }

    /**
     * Moves the underline to the selected tab. Any value outside 0 to 3 leaves all four tabs
     * plain.
     */
    private void setCurTitle(int sel) {
        tv_0.setCompoundDrawables(null, null, null, null);
        tv_1.setCompoundDrawables(null, null, null, null);
        tv_2.setCompoundDrawables(null, null, null, null);
        tv_3.setCompoundDrawables(null, null, null, null);

        Drawable drawable = readerActivity.getDrawable(R.drawable.short_black_line);
        // setCompoundDrawables draws with the drawable's own bounds, so the 40×4 line needs
        // explicit bounds to show at all.
        drawable.setBounds(0, 0, 40, 4);
        switch (sel) {
            case 0:
                tv_0.setCompoundDrawables(null, null, null, drawable);
                break;
            case 1:
                tv_1.setCompoundDrawables(null, null, null, drawable);
                break;
            case 2:
                tv_2.setCompoundDrawables(null, null, null, drawable);
                break;
            case 3:
                tv_3.setCompoundDrawables(null, null, null, drawable);
                break;
        }
    }

    /**
     * Row adapter for the source paragraphs. Each row is inflated fresh, and its text comes from
     * the outer mList, which is also the list passed to the constructor.
     */
    private class ListSimpleAdapter extends LinearLayoutBaseAdapter {
        private LayoutInflater mInflater;
        private int mResource;

        public ListSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource) {
            super(context, data);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public View getView(int pos) {
            final FrameLayout view = (FrameLayout) mInflater.inflate(mResource, null);
            TextView contentView = (TextView) view.findViewById(R.id.tv_content);
            // Line endings in the paragraph become "<br />", so that Html.fromHtml keeps the line
            // breaks.
            String content = String.valueOf(mList.get(pos).get("content"));
            content = content.replace("\r\n", "<br />");
            content = content.replace("\n\r", "<br />");
            content = content.replace("\n", "<br />");
            content = content.replace("\r", "<br />");
            contentView.setText(Html.fromHtml(content));
            return view;
        }
    }

    /**
     * Finds the paragraphs containing the word off the UI thread, then fills the source section on
     * the UI thread, but only if the same word is still current.
     */
    private class WordFromTask extends AsyncTask<Void, Void, Boolean> {
        private String title;
        List<HashMap<String, Object>> list;

        WordFromTask(String _title) {
            title = _title;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // Runs on a worker thread. The result flag tells onPostExecute whether any paragraph
            // was found.
            list = ReaderActivity.getDB().getContentByWord(title);
            if (list != null && list.size() > 0)
                return true;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The shelf may have moved since the task started, so the position is checked
                // again before it is used.
                int curPos = indexShelfView.getCurPos();
                if (curPos < 0 || curPos >= wordsList.size())
                    return;
                String curWordTitle = String.valueOf(wordsList.get(curPos).get("title"));
                // 任务的单词已转为小写，比较时忽略大小写
                if (curWordTitle.equalsIgnoreCase(title)) {
                    wordFromView.setVisibility(View.VISIBLE);
                    // mList is refilled in place, because it is the list the row adapter reads.
                    mList.clear();
                    mList.addAll(list);
                    wordFromListView.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * SimpleAdapter that highlights a single chosen row. INVALID_POSITION means no row is
     * highlighted.
     */
    public class WordsSimpleAdapter extends SimpleAdapter {
        private int mSelectedItemPosition = android.widget.AdapterView.INVALID_POSITION;
        private LayoutInflater mInflater;
        private int mResource;

        public WordsSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout convertLayout = (FrameLayout) convertView;
            if (convertLayout == null) {
                convertLayout = (FrameLayout) mInflater.inflate(mResource, null);
            }
            // The selected row's selcetView gets a light orange background, and every other row is
            // reset to transparent, so recycled rows never keep an old highlight.
            View layout = (View) convertLayout.findViewById(R.id.selcetView);
            if (mSelectedItemPosition == position) {
                layout.setBackgroundColor(Color.rgb(255, 216, 181));
            } else {
                layout.setBackgroundColor(Color.TRANSPARENT);
            }
            // Passing the prepared layout as convertView makes SimpleAdapter reuse it and bind
            // "title" into it, instead of inflating a new row.
            return super.getView(position, convertLayout, parent);
        }

        public int getSelectItem() {
            return mSelectedItemPosition;
        }

        /**
         * Only stores the position. The caller must call notifyDataSetChanged, as the etyma click
         * handler does, for the highlight to move.
         */
        public void setSelectItem(Integer pos) {
            mSelectedItemPosition = pos;
        }

        public void setUnSelectItem() {
            mSelectedItemPosition = android.widget.AdapterView.INVALID_POSITION;
        }
    }
}
