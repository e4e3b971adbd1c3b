/*
 * Runs a vocabulary review as a panel: it fetches a batch of review words from the database, keeps
 * the first twenty as the session list, and quizzes each word across four pager pages in the order
 * explanation, pick the meaning, spell the word, and pick the word for a meaning. initContent
 * fills wordsList and optionsWordsList, which share positions, and the gen*Pannel methods then
 * build every page for the word at curPos. Picking the correct option opens a self-assessment bar;
 * its two buttons pass a grade for each remaining option to updateScore, then move from page 1 to
 * the spelling page or from page 3 to the next word. A single 30-second timer nudges the pager
 * from the explanation to page 1, and genNewWordPannel fades between words and ends the round once
 * the position runs past the list. An auto-play mode fetches words off the main thread, binds
 * WordReaderService with a list of encoded play entries, and collapses the pager to the
 * explanation page until stopWordPlay restores all four pages.
 */
package com.galvifen.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.IBinder;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
import com.galvifen.reader.Word;
import com.galvifen.reader.ZHWebView;
import com.galvifen.service.WordReaderService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * All quiz state lives in fields shared by the listener objects declared below. The handlers
 * coordinate only through curPos, curAnswerItem, the two answer lists, viewList and whether tool_1
 * or tool_2 is visible, so a change to one handler usually needs a matching change in the others.
 */
public class ReView extends PannelBase {

    /**
     * Reacts to every page change, whether it comes from a swipe, a header tab or code such as the
     * timer and the answer handlers. The header highlight is refreshed last in each case.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The timer only ever moves the pager to page 1, so it is cancelled once the spelling
            // or word-choice page is reached; left running, it would pull the user back to page 1
            // when it finished. Pages 0 and 1 leave it running.
            if (position >= 2) {
                toPager2Timer.cancel();
            }
            if (position == 2) {
                // Each arrival on the spelling page replays the reveal-then-hide of the blanks for
                // the blocks already in charList, so coming back to the page restarts the letter
                // prompt for the same word.
                showSpellPannel();
            }
            if (position == 3) {
                // The word-choice title gets its text in genAnswer3Pannel; resize is repeated on
                // every selection of page 3 rather than when the text is set.
                view3_titleView.resize();
            }
            setCurTitle(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Loader for sample sentences, asked by genExplainPannel only when the word has no usable
     * stored example.
     */
    private AsyncSampleSenLoader asyncSampleSenLoader;
    private AsyncWordImageLoader asyncWordImageLoader;
    /**
     * Hosts the views in viewList. Page indices 1, 2 and 3 are hard-coded in the answer handlers,
     * the timer and the page listener, so the page order built in the constructor must stay as it
     * is.
     */
    ViewPager viewPager;
    private View view0, view1, view2, view3;
    /**
     * Header tabs over the four pages; setCurTitle colours the tab of the current page blue and
     * the others black.
     */
    TextView tv_0, tv_1, tv_2, tv_3;

    /**
     * Session word list bound to mWordsSimpleAdapter; tapping a row opens that word through
     * onWordsListItemClickListener.
     */
    private ListView listViewWords;

    private ImageButton dragButton;

    /**
     * Filled from getReviewCikuNum on each fresh initContent. While it holds any entry, every
     * meaning lookup in this class tries f_content first; while it is empty, content is tried
     * first and f_content only as a fallback.
     */
    private List<String> cikuNumList = new ArrayList<>();
    private TextView explain_titleView, extView, stageView;
    private TextView attachView;
    private ZHWebView explain_zhView;
    private TextView exampleView;
    private TextView example_zhView;
    private View etymaView;
    private Button etymaListBt;
    private TextView etymaTv;
    private View etymaImgView;
    private ImageView etymaImg_1, etymaImg_2, etymaImg_3;
    private View etymaListContainer;
    private AutoWidthListView etymaListView;
    private View wordFromView;
    private ListView wordFromListView;
    /**
     * Rows of content that contain the current word, refilled by WordFromTask; a tapped row map is
     * passed straight to showContentByItem and updateShelfReadTime.
     */
    private List<HashMap<String, Object>> mList;  //数据源
    private ListSimpleAdapter mSimpleAdapter; //适配器

    private TextView view1_titleView;
    /**
     * The four meaning options on page 1, filled by genAnswer1Pannel in answer1List slot order.
     */
    private ZHWebView answer_1, answer_2, answer_3, answer_4;

    private LinearLayout spellTitleView;
    /**
     * Ten letter keys of the spelling page, relabelled for each word by genSpellPannel.
     */
    private TextView letter_01, letter_02, letter_03, letter_04, letter_05, letter_06, letter_07, letter_08, letter_09, letter_10;
    private ZHWebView view3_titleView;
    /**
     * The four word options on page 3, filled by genAnswer3Pannel in answer3List slot order.
     */
    private TextView answer_5, answer_6, answer_7, answer_8;
    private View tool_1;
    private TextView pagerView, dateView;
    private Button showWordsListButton, deleteButton, settingButton;
    private View tool_2;
    private TextView guidanceView;
    private Button icanButton, uncertainButton;
    private View tool_3;
    private Button moreButton, lastButton, nextButton;
    private View tool_4;
    private ImageButton playWordBt;

    /**
     * Auto-play stop and settings buttons; settingBt is disabled together with playWordBt while
     * auto-play runs.
     */
    private ImageButton stopBt, settingBt;
    private View wordsListView;

    /**
     * Weighted pool of wordsList positions from which genAnswer1Pannel and genAnswer3Pannel draw
     * options, rebuilt by genOptionsRandomList for each word. A position appears more often the
     * earlier its score first showed up among the candidates, so draws favour those words: for
     * scores 5, 3, 5, 7 the pool is 0,0,0,1,1,2,2,2,3.
     */
    private List<Integer> optionsRandomList;
    /**
     * Every word fetched by initContent, in fetch order. Its first entries are the same maps as
     * wordsList, so a wordsList position indexes it directly; the option lists hold such
     * positions, and delCurWordItem removes the same index from both lists to keep them in step.
     */
    private List<HashMap<String, Object>> optionsWordsList;
    /**
     * Words shown as questions: the first twenty from initContent, or the whole batch from
     * GenServiceTask. While it holds any entry, initContent only reshows the panel, so loadMore
     * clears it before asking for a new batch.
     */
    private List<HashMap<String, Object>> wordsList;
    /**
     * Single-selection adapter over wordsList; its selected row is what next and last step from,
     * and genNewWordPannel_2 compares against it.
     */
    private WordsSimpleAdapter mWordsSimpleAdapter;

    /**
     * Rows of the etyma group of the shown word, loaded by showEtymaList and listed by their title
     * value.
     */
    private List<HashMap<String, String>> etymaWordsList;
    private WordsSimpleAdapter mEtymaWordsSimpleAdapter;

    /**
     * Index in wordsList of the word on screen. It is recomputed by indexOf in genTitlePannel and
     * the answer builders and set by the navigation handlers; it is -1 when the item was not
     * found. The answer handlers compare option positions against it to find the correct option.
     */
    private int curPos;

    /**
     * wordsList positions of the meaning options after shuffling. Slot i is shown in answer_(i+1),
     * and exactly one slot holds curPos because it is seeded first and never added again.
     */
    private List<Integer> answer1List;
    /**
     * Same layout for the word-choice page: slot i is shown in answer_(i+5), with curPos in
     * exactly one slot.
     */
    private List<Integer> answer3List;
    /**
     * One CharBlock per character of the current title, in order; each block's TextView sits in
     * spellTitleView, and the spelling handlers walk the list front to back.
     */
    private List<CharBlock> charList;

    /**
     * Which option the self-assessment buttons grade next: 1 to 4 on page 1, 5 to 8 on page 3, and
     * 0 when grading is finished. The answer click handlers set it and ican and uncertainly
     * advance it.
     */
    private int curAnswerItem;

    /**
     * Etyma group key of the word on the explanation page, or an empty string when it has none;
     * showEtymaList only queries the group list when it is non-empty.
     */
    private String curEtymaGroup;

    /**
     * Title last passed to genExplainPannel; the image and sample callbacks compare their captured
     * title with it and drop results for a word that is no longer shown.
     */
    private String curExplainTitle;

    /**
     * Builds the whole panel but loads no words; initContent must be called to start a session.
     * The four page views are inflated detached and only enter the pager through pagerAdapter.
     */
    public ReView(ReaderActivity reader) {
        super(reader);
        // Passing this as root attaches the panel layout, so the plain findViewById calls below
        // search the panel, while the page widgets are looked up on view0 to view3.
        inflate(readerActivity, R.layout.pannel_09_review, this);

        asyncSampleSenLoader = new AsyncSampleSenLoader();
        asyncWordImageLoader = new AsyncWordImageLoader();

        viewPager = findViewById(R.id.viewpager);

        // Detached page views; pagerAdapter adds each one to the pager when the pager asks for it.
        view0 = inflate(readerActivity, R.layout.pannel_09_review_explain, null);
        view1 = inflate(readerActivity, R.layout.pannel_09_review_answer_1, null);
        view2 = inflate(readerActivity, R.layout.pannel_09_review_answer_2, null);
        view3 = inflate(readerActivity, R.layout.pannel_09_review_answer_3, null);

        tv_0 = findViewById(R.id.textView0);
        tv_1 = findViewById(R.id.textView1);
        tv_2 = findViewById(R.id.textView2);
        tv_3 = findViewById(R.id.textView3);

        // Tab n jumps straight to page n through tv__0 to tv__3.
        tv_0.setOnClickListener(tv__0);
        tv_1.setOnClickListener(tv__1);
        tv_2.setOnClickListener(tv__2);
        tv_3.setOnClickListener(tv__3);



        listViewWords = findViewById(R.id.listView_words_review);
        listViewWords.setOnItemClickListener(onWordsListItemClickListener);


        dragButton = findViewById(R.id.bt_drag);


        explain_titleView = view0.findViewById(R.id.title);
        extView = view0.findViewById(R.id.ext);
        stageView = view0.findViewById(R.id.stage);
        attachView = view0.findViewById(R.id.attach);
        explain_zhView = view0.findViewById(R.id.explain_zh);
        // Tapping the explanation, or the word-choice title below, plays the title at curPos,
        // which after an etyma-list pick is not the word the explanation shows.
        explain_zhView.setOnZhClick(playVoice_2);
        exampleView = view0.findViewById(R.id.example);
        example_zhView = view0.findViewById(R.id.example_zh);
        etymaView = view0.findViewById(R.id.word_etyma);
        etymaListBt = view0.findViewById(R.id.bt_pannel_09_etyma);
        etymaListBt.setOnClickListener(showEtymaList);
        etymaTv = view0.findViewById(R.id.etyma);

        etymaImgView = view0.findViewById(R.id.word_image_view);
        etymaImg_1 = view0.findViewById(R.id.word_image_1);
        etymaImg_2 = view0.findViewById(R.id.word_image_2);
        etymaImg_3 = view0.findViewById(R.id.word_image_3);

        etymaListContainer = view0.findViewById(R.id.list_etyma);
        etymaListView = view0.findViewById(R.id.listView_words_etyma);

        etymaListView.setOnItemClickListener(onEtymaWordsListItemClickListener);

        wordFromView = view0.findViewById(R.id.word_from_view);
        wordFromListView = view0.findViewById(R.id.word_from_listview);

        mList = new ArrayList<>();
        // Binds each source row's content value into tv_content; ListSimpleAdapter turns the
        // text's line breaks into HTML breaks first.
        mSimpleAdapter = new ListSimpleAdapter(readerActivity, mList, R.layout.item_cut_content,
                new String[]{"content"}, new int[]{R.id.tv_content});
        wordFromListView.setAdapter(mSimpleAdapter);
        wordFromListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row map is handed to the activity as it is, then its shelf read time is
                // updated.
                readerActivity.showContentByItem(mList.get(position), 1);
                ReaderActivity.getDB().updateShelfReadTime(mList.get(position));
            }
        });

        view1_titleView = view1.findViewById(R.id.answer_1_title);
        view1_titleView.setOnClickListener(playVoice);

        answer_1 = view1.findViewById(R.id.answer_1);
        answer_1.setOnZhClick(answer_1_click);

        answer_2 = view1.findViewById(R.id.answer_2);
        answer_2.setOnZhClick(answer_2_click);

        answer_3 = view1.findViewById(R.id.answer_3);
        answer_3.setOnZhClick(answer_3_click);

        answer_4 = view1.findViewById(R.id.answer_4);
        answer_4.setOnZhClick(answer_4_click);

        answer_1.setMargin(0, 0, 0, 20);
        answer_2.setMargin(0, 0, 0, 20);
        answer_3.setMargin(0, 0, 0, 20);
        answer_4.setMargin(0, 0, 0, 20);

        spellTitleView = view2.findViewById(R.id.spell_title_view);
        letter_01 = view2.findViewById(R.id.letter_01);
        letter_02 = view2.findViewById(R.id.letter_02);
        letter_03 = view2.findViewById(R.id.letter_03);
        letter_04 = view2.findViewById(R.id.letter_04);
        letter_05 = view2.findViewById(R.id.letter_05);
        letter_06 = view2.findViewById(R.id.letter_06);
        letter_07 = view2.findViewById(R.id.letter_07);
        letter_08 = view2.findViewById(R.id.letter_08);
        letter_09 = view2.findViewById(R.id.letter_09);
        letter_10 = view2.findViewById(R.id.letter_10);

        // All ten keys share checkAnswer3, which reads the pressed key's own text, so the letter
        // shown on a key is exactly what gets tested.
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

        view3_titleView = view3.findViewById(R.id.answer_3_title);
        view3_titleView.setOnZhClick(playVoice_2);

        answer_5 = view3.findViewById(R.id.answer_5);
        answer_5.setOnClickListener(answer_5_click);

        answer_6 = view3.findViewById(R.id.answer_6);
        answer_6.setOnClickListener(answer_6_click);

        answer_7 = view3.findViewById(R.id.answer_7);
        answer_7.setOnClickListener(answer_7_click);

        answer_8 = view3.findViewById(R.id.answer_8);
        answer_8.setOnClickListener(answer_8_click);


        // Toolbars: tool_1 is the normal bar, tool_2 the self-assessment bar shown after a correct
        // option is picked, tool_3 the list navigation and tool_4 the auto-play controls. The
        // answer handlers swap tool_1 and tool_2.
        tool_1 = findViewById(R.id.view_tool_1);
        dateView = findViewById(R.id.date);
        showWordsListButton = findViewById(R.id.bt_pannel_09_list);
        showWordsListButton.setOnClickListener(showWordsList);
        // Despite its id, this button is wired to delCurWordItem.
        deleteButton = findViewById(R.id.bt_pannel_09_voice);
        deleteButton.setOnClickListener(delCurWordItem);
        settingButton = findViewById(R.id.bt_pannel_09_setting);
        settingButton.setOnClickListener(setting);
        pagerView = findViewById(R.id.pager);

        tool_2 = findViewById(R.id.view_tool_2);
        guidanceView = findViewById(R.id.guidance);
        icanButton = findViewById(R.id.bt_pannel_09_can);
        icanButton.setOnClickListener(ican);
        uncertainButton = findViewById(R.id.bt_pannel_09_uncertain);
        uncertainButton.setOnClickListener(uncertainly);

        tool_3 = findViewById(R.id.view_tool_3);
        moreButton = findViewById(R.id.bt_pannel_09_more);
        moreButton.setOnClickListener(loadMore);
        lastButton = findViewById(R.id.bt_pannel_09_last);
        lastButton.setOnClickListener(last);
        nextButton = findViewById(R.id.bt_pannel_09_next);
        nextButton.setOnClickListener(next);

        tool_4 = findViewById(R.id.view_tool_4);
        playWordBt = findViewById(R.id.bt_pannel_09_play);
        playWordBt.setOnClickListener(playWord);
        stopBt = findViewById(R.id.bt_pannel_09_stop);
        stopBt.setOnClickListener(stopWord);
        settingBt = findViewById(R.id.bt_pannel_09_play_setting);
        settingBt.setOnClickListener(playWordSetting);

        wordsListView = findViewById(R.id.list);

        optionsRandomList = new ArrayList<>();
        optionsWordsList = new ArrayList<>();
        wordsList = new ArrayList<>();
        // Session rows show each word's show value; the same adapter class lists etyma words by
        // their title value.
        mWordsSimpleAdapter = new WordsSimpleAdapter(readerActivity, wordsList, R.layout.item_words, new String[]{"show"}, new int[]{R.id.textView});
        listViewWords.setAdapter(mWordsSimpleAdapter);

        etymaWordsList = new ArrayList<>();
        mEtymaWordsSimpleAdapter = new WordsSimpleAdapter(readerActivity, etymaWordsList, R.layout.item_words, new String[]{"title"}, new int[]{R.id.textView});
        etymaListView.setAdapter(mEtymaWordsSimpleAdapter);


        curPos = 0;
        answer1List = new ArrayList<>();
        answer3List = new ArrayList<>();

        charList = new ArrayList<>();

        // viewList backs pagerAdapter and its order fixes the page indices; GenServiceTask shrinks
        // it to the explanation page and stopWordPlay rebuilds it in this same order.
        viewList = new ArrayList<>();
        viewList.add(view0);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // Page 0 is the starting item, so selecting it is not a page change and the header is
        // coloured directly below.
        viewPager.setCurrentItem(0);

        setCurTitle(0);

        // Page changes made in code, such as the timer's move to page 1 or the jump after
        // spelling, take one second with this scroller.
        ViewPagerScroller scroller = new ViewPagerScroller(readerActivity);
        scroller.setScrollDuration(1000);//1s 滑动时间
        scroller.initViewPagerScroll(viewPager);
    }

    /**
     * A tap on a session row makes that word current: it highlights the row, calls updateScore
     * with 1 for the word and rebuilds every page through genNewWordPannel.
     */
    AdapterView.OnItemClickListener onWordsListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mWordsSimpleAdapter.setSelectItem(position);
            mWordsSimpleAdapter.notifyDataSetChanged();

            try {
                // Looked up in optionsWordsList, whose positions match wordsList; any failure here
                // is swallowed so the word still opens.
                HashMap<String, Object> item = optionsWordsList.get(position);
                ReaderActivity.getDB().updateScore(1, null, item, null, null);
            } catch (Exception e) {
            }

            genNewWordPannel(position);
        }
    };

    /**
     * A tap in the etyma list opens that word on the explanation page only. getWord turns the row
     * into a full word map, updateScore is called with 1, and genExplainPannel shows it, while
     * curPos and the quiz pages keep the review word. Any exception ends the handler without a
     * message.
     */
    AdapterView.OnItemClickListener onEtymaWordsListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mEtymaWordsSimpleAdapter.setSelectItem(position);
            mEtymaWordsSimpleAdapter.notifyDataSetChanged();

            try {
                HashMap<String, String> item = etymaWordsList.get(position);

                HashMap<String, Object> word = readerActivity.getDB().getWord(item);
                ReaderActivity.getDB().updateScore(1, null, word, null, null);
                genExplainPannel(word);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Calls resumeWord_learn on the database and confirms with a toast.
     */
    View.OnClickListener resumeAllWords = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReaderActivity.getDB().resumeWord_learn();
            Util.toastMessage(readerActivity, "重置成功！");
        }
    };


    /**
     * unbindService throws when this connection is not bound, so the exception is caught and only
     * logged; stopWordPlayerService uses the same guard.
     */
    public void onDestroy() {
        if (mConnection != null) {
            try {
                readerActivity.unbindService(mConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts a session or reshows the current one. With an empty wordsList it fetches a batch,
     * keeps the first twenty as questions, builds all four pages for the first word, selects it in
     * the list and starts the 30-second timer; with no words it only shows the setup dialog.
     */
    public void initContent() {

        if (wordsList.size() > 0) {
            setVisibility(VISIBLE);
            return;
        }

        cikuNumList.clear();
        // Re-read on each fresh load; whether it is empty decides which meaning field every page
        // and play entry tries first.
        cikuNumList.addAll(ReaderActivity.getDB().getReviewCikuNum());


        // Appended rather than replaced: callers that reset the session clear optionsWordsList
        // first, so its positions start at 0 and line up with wordsList.
        optionsWordsList.addAll(ReaderActivity.getDB().getNowReviewWords("", 50));

        int size = optionsWordsList.size();
        if (size > 0) {
            viewPager.setVisibility(VISIBLE);
        }
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> item = optionsWordsList.get(i);
            // Only the first twenty become questions. The rest stay in optionsWordsList, but
            // option draws never reach them because genOptionsRandomList caps its range at
            // wordsList.size().
            if (i < 20) {
                wordsList.add(item);
            }
        }

        // No words: the dialog explains how to set a source, and the method returns before any
        // page is built, so the pages keep whatever they showed before.
        if (wordsList.size() <= 0) {
            readerActivity.alertDialog("无复习词条，需设置单词来源<br>关闭该提示后，请按以下步骤操作："
                        + "<br>依次点击“列表”->“来源”按钮"
                        + "<br>然后根据需要设置单词来源。");
            return;
        }

        // Selection and curPos start at the first word, which next and last then step from.
        mWordsSimpleAdapter.setSelectItem(0);
        curPos = 0;
        mWordsSimpleAdapter.notifyDataSetChanged();

        HashMap<String, Object> item = wordsList.get(0);
        // The page builders run in this order because genAnswer3Pannel reuses the option pool that
        // genAnswer1Pannel builds for the same word.
        genTitlePannel(item);
        genExplainPannel(item);
        genAnswer1Pannel(item);
        genSpellPannel(item);
        genAnswer3Pannel(item);

        // After 30 seconds on the explanation or meaning page, the timer moves the pager to page
        // 1.
        toPager2Timer.start();

        viewPager.setCurrentItem(0);
    }


    /**
     * Builds the weighted option pool from the first range session words. range is posall + 1,
     * raised to 4 and capped at wordsList.size(): posall 6 gives positions 0 to 6, posall 1 gives
     * 0 to 3, and a three-word session gives 0 to 2. Words after the current one are used only to
     * make up four candidates.
     */
    private void genOptionsRandomList(int posall) {
        int range = posall + 1;

        if (posall < 4) {
            range = 4;
        }

        if (range > wordsList.size()) {
            range = wordsList.size();
        }

        // Distinct scores in first-seen order among the candidates; a score that does not parse as
        // an integer is skipped here and in the next loop, so such a word never enters the pool.
        List<Integer> scoreList = new ArrayList<>();
        for (int i = 0; i < range; i++) {
            HashMap<String, Object> item = wordsList.get(i);
            try {
                Integer score = Integer.parseInt(String.valueOf(item.get("score")));
                if (!scoreList.contains(score)) {
                    scoreList.add(score);
                }
            } catch (NumberFormatException e) {
            }
        }

        // The pool is rebuilt from scratch each time, so it only reflects the scores as they are
        // at this call.
        optionsRandomList.clear();
        int scoreListSize = scoreList.size();
        for (int i = 0; i < range; i++) {
            HashMap<String, Object> item = wordsList.get(i);
            try {
                int score = scoreList.indexOf(Integer.parseInt(String.valueOf(item.get("score"))));
                // Each candidate is added scoreListSize minus its score's rank times: with ranks 5
                // at 0, 3 at 1 and 7 at 2, a word scored 5 goes in three times and one scored 7
                // once.
                for (int a = 0; a < scoreListSize - score; a++) {
                    optionsRandomList.add(i);
                }
            } catch (NumberFormatException e) {
            }
        }

        // If no candidate had a parseable score, every position in the range goes in once so the
        // option draws still have a pool.
        if (optionsRandomList.isEmpty()) {
            for (int i = 0; i < range; i++) {
                optionsRandomList.add(i);
            }
        }
    }

    //生成标题面板
    private void genTitlePannel(HashMap<String, Object> item) {
        // indexOf compares maps by content, so the first equal entry wins; an item not in the list
        // gives -1 and the counter then reads 0/size.
        curPos = wordsList.indexOf(item);
        int size = wordsList.size();
        // One-based counter, so the third of twenty words shows 3/20.
        pagerView.setText((curPos + 1) + "/" + size);
        dateView.setText(String.valueOf(item.get("optime")));

    }

    //生成答案选择面板1
    private void genAnswer1Pannel(HashMap<String, Object> item) {
        // Fills the meaning page: the current word plus up to three other session words from the
        // option pool, shuffled into answer_1 to answer_4. It first brings back tool_1, hides the
        // self-assessment bar and clears every option highlight, before the early returns below.
        tool_1.setVisibility(View.VISIBLE);
        tool_2.setVisibility(View.GONE);

        answer_1.setUnSelected();
        answer_2.setUnSelected();
        answer_3.setUnSelected();
        answer_4.setUnSelected();

        curPos = wordsList.indexOf(item);
        if (curPos < 0) {
            return;
        }

        int size = wordsList.size();

        // The pool is rebuilt here for this word and then reused unchanged by genAnswer3Pannel.
        genOptionsRandomList(curPos);

        Random random = new Random();
        answer1List.clear();
        // The correct word is seeded first; the draws below only add positions not yet present, so
        // it appears once.
        answer1List.add(curPos);
        int listOptionsSize = optionsRandomList.size();
        if (listOptionsSize <= 0) {
            return;
        }
        // Draws until there are four distinct options, or as many as wordsList holds when it has
        // fewer; with two session words the page gets two. The loop ends only after the pool has
        // yielded that many distinct positions.
        do {
            int i = random.nextInt(listOptionsSize);
            Integer integer = optionsRandomList.get(i);
            if (!answer1List.contains(integer)) {
                answer1List.add(integer);
            }

        } while (answer1List.size() < 4 && answer1List.size() < size);

        view1_titleView.setText(Html.fromHtml(String.valueOf(item.get("title"))));

        Collections.shuffle(answer1List);
        for (int i = 0; i < answer1List.size(); i++) {
            Integer integer = answer1List.get(i);
            // Positions outside optionsWordsList are skipped, and that slot's option view keeps
            // its previous content.
            if (integer < 0 || integer >= optionsWordsList.size()) {
                continue;
            }
            HashMap<String, Object> o = optionsWordsList.get(integer);

            // Meaning text: f_content first while cikuNumList has entries, otherwise content, then
            // the other field. String.valueOf turns a missing value into the text null, which
            // TextUtils.isEmpty treats as non-empty, so a fallback only happens when the stored
            // text is an empty string.
            String text = "";
            if(this.cikuNumList!=null && this.cikuNumList.size() > 0){
                text = String.valueOf(o.get("f_content"));
            }
            if (TextUtils.isEmpty(text)) {
                text = String.valueOf(o.get("content"));
            }
            if (TextUtils.isEmpty(text)) {
                text = String.valueOf(o.get("f_content"));
            }

            // Shuffled slot i is drawn in answer_(i+1); the click handlers read answer1List by the
            // same slot index.
            if (i == 0) {
                answer_1.setData(text);
            }

            if (i == 1) {
                answer_2.setData(text);
            }

            if (i == 2) {
                answer_3.setData(text);
            }

            if (i == 3) {
                answer_4.setData(text);
            }
        }

    }

    //生成拼写面板
    private void genSpellPannel(HashMap<String, Object> item) {
        // Lays out the spelling page: one CharBlock per title character, roughly two in three of
        // them marked as blanks, and ten letter keys built from the blank characters topped up
        // with random fillers from a to z and space.
        spellTitleView.removeAllViews();
        charList.clear();
        String[] chars = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", " "};
        char[] cs = String.valueOf(item.get("title")).toCharArray();
        Random random = new Random();
        List<String> l = new ArrayList<>();
        Integer[] ii = new Integer[]{0, 0, 1, 0, 0, 1};
        for (int i = 0; i < cs.length; i++) {
            // Four of the six entries are 0, so each character has a four-in-six chance of being
            // considered as a blank.
            int j = ii[random.nextInt(6)];
            CharBlock block = new CharBlock(readerActivity, cs[i]);
            String c = String.valueOf(cs[i]);
            if (j == 0) {
                // A single character is never empty. Any character, spaces included, can be a
                // blank while the ten keys can still hold it.
                if (!TextUtils.isEmpty(c) && (l.contains(c) || l.size() < 10)) {
                    block.setQuestion();
                    // Each distinct blank character is listed once, so a word with two blank o
                    // characters needs only one o key.
                    if (!l.contains(c)) {
                        l.add(c);
                    }
                }
            }
            // Every character gets a block, blank or not, so charList matches the title line in
            // length and order.
            charList.add(block);
            spellTitleView.addView(block.tv);
        }
        // Tops the key list up with random picks from the 27 characters until it holds at least
        // ten; the 27 distinct choices leave enough to get there. For the title cat with c and t
        // blank, eight distinct fillers are added.
        do {
            int i = random.nextInt(27);
            if (!l.contains(chars[i])) {
                l.add(chars[i]);
            }
        } while (l.size() < 10);
        // Shuffling mixes the word's letters among the fillers; the first ten entries go onto
        // letter_01 to letter_10 in order.
        Collections.shuffle(l);
        letter_01.setText(l.get(0));
        letter_02.setText(l.get(1));
        letter_03.setText(l.get(2));
        letter_04.setText(l.get(3));
        letter_05.setText(l.get(4));
        letter_06.setText(l.get(5));
        letter_07.setText(l.get(6));
        letter_08.setText(l.get(7));
        letter_09.setText(l.get(8));
        letter_10.setText(l.get(9));
    }

    /**
     * Reveals every character, then asks each block to hide again if it is a blank. Each
     * hideQuestion gets the same callback, which makes the first block whose setCurQuestion
     * returns true the active blank.
     */
    private void showSpellPannel() {
        for (CharBlock block : charList) {
            block.showAll();
        }
        CharBlock.HideCallback hideCallback = new CharBlock.HideCallback() {
            @Override
            public void hided() {
                for (CharBlock charBlock : charList) {
                    if (charBlock.setCurQuestion()) {
                        break;
                    }
                }
            }
        };

        for (CharBlock blockList : charList) {
            blockList.hideQuestion(hideCallback);
        }
    }

    /**
     * Handles a letter key: its text is tried in the first block still showing an underscore, kept
     * and marked correct on a match, otherwise set back to the underscore. Then the first block
     * whose setCurQuestion returns true becomes the next blank, and when none does the pager moves
     * to page 3. For dog with d and g blank, pressing o leaves d open; d and then g finish the
     * word.
     */
    private void checkAnswer3(View v) {
        TextView tv = (TextView) v;
        String s = tv.getText().toString();
        boolean last = true;
        for (CharBlock block : charList) {
            if ("_".equals(block.getShowText())) {
                block.showText(s);
                // block.c is compared with the key text exactly, so a capital in the title is only
                // matched by a key carrying the same capital, which the blank's own entry in the
                // key list provides.
                if (block.c.equals(s)) {
                    block.setCurrectAnswer();
                } else {
                    block.showText("_");
                }
                break;
            }
        }
        for (CharBlock blockList : charList) {
            if (blockList.setCurQuestion()) {
                last = false;
                break;
            }
        }
        // Reaching page 3 this way cancels the timer through the page listener and resizes the
        // word-choice title.
        if (last) {
            viewPager.setCurrentItem(3, true);
        }
    }

    //生成答案选择面板3
    private void genAnswer3Pannel(HashMap<String, Object> item) {
        // Fills the word-choice page with the meaning of the current word as the title and up to
        // four word titles as options. It reuses optionsRandomList without rebuilding it, so
        // genAnswer1Pannel must have run for the same item first; with an empty pool
        // random.nextInt(0) throws IllegalArgumentException.
        answer_5.setSelected(false);
        answer_6.setSelected(false);
        answer_7.setSelected(false);
        answer_8.setSelected(false);

        int size = wordsList.size();

        curPos = wordsList.indexOf(item);
        Random random = new Random();
        answer3List.clear();
        answer3List.add(curPos);

        int listOptionsSize = optionsRandomList.size();
        // Same draw as on the meaning page: it stops at four distinct positions, or at
        // wordsList.size() when that is smaller.
        do {
            int i = random.nextInt(listOptionsSize);
            Integer integer = optionsRandomList.get(i);
            if (!answer3List.contains(integer)) {
                answer3List.add(integer);
            }

        } while (answer3List.size() < 4 && answer3List.size() < size);

        // The page title uses the same meaning-field order as the meaning options, so the correct
        // word's option matches the text shown on page 1.
        String text = "";
        if(this.cikuNumList!=null && this.cikuNumList.size() > 0){
            text = String.valueOf(item.get("f_content"));
        }
        if (TextUtils.isEmpty(text)) {
            text = String.valueOf(item.get("content"));
        }
        if (TextUtils.isEmpty(text)) {
            text = String.valueOf(item.get("f_content"));
        }

        view3_titleView.setData(text);

        // Shuffled slot i is drawn in answer_(i+5), matching how the answer_5 to answer_8 handlers
        // index answer3List.
        Collections.shuffle(answer3List);

        for (int i = 0; i < answer3List.size(); i++) {
            Integer integer = answer3List.get(i);
            if (integer < 0 || integer >= optionsWordsList.size()) {
                continue;
            }
            HashMap<String, Object> o = optionsWordsList.get(integer);
            if (i == 0) {
                answer_5.setText(Html.fromHtml(String.valueOf(o.get("title"))));
            }

            if (i == 1) {
                answer_6.setText(Html.fromHtml(String.valueOf(o.get("title"))));
            }

            if (i == 2) {
                answer_7.setText(Html.fromHtml(String.valueOf(o.get("title"))));
            }

            if (i == 3) {
                answer_8.setText(Html.fromHtml(String.valueOf(o.get("title"))));
            }
        }

    }

    //生成新的面板，需要单词位置参数
    private void genNewWordPannel(int position) {
        // Moves to the word at position, or ends the round when position is outside wordsList.
        // Ending writes 0 for last_review_time through updateConfig, hides the panel and clears
        // both lists so the next initContent fetches a fresh batch. Otherwise the title bar
        // updates at once and the pager fades out for 500 ms before the pages are rebuilt.
        if (position >= wordsList.size() || position < 0) {
            readerActivity.alertDialog("完成一轮复习"
                    + "\n你可以再来一轮复习");
            ReaderActivity.getDB().updateConfig("_key='last_review_time'",null,0L);
            setVisibility(GONE);
            optionsWordsList.clear();
            wordsList.clear();
            mWordsSimpleAdapter.notifyDataSetChanged();
            return;
        }

        // Final so the animation listener below rebuilds the pages for this exact map after the
        // fade.
        final HashMap<String, Object> item = wordsList.get(position);

        mWordsSimpleAdapter.setSelectItem(position);
        mWordsSimpleAdapter.notifyDataSetChanged();

        genTitlePannel(item);

        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f,  0.1f);
        alphaAnimation1.setDuration(500);

        alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // During auto-play the play button is disabled, so the fade leaves the pages as
                // they are and the timer is not restarted; only the title bar and list change.
                if(!playWordBt.isEnabled()){ //如果自动连读
                    return;
                }
                genExplainPannel(item);
                genAnswer1Pannel(item);
                genSpellPannel(item);
                genAnswer3Pannel(item);
                // Restarted for each new word, so its 30 seconds count from when that word's pages
                // were rebuilt.
                toPager2Timer.start();
                AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.1f,  1f);
                alphaAnimation2.setDuration(300);
                // The jump back to page 0 is made without animation while the pager is faded, then
                // a 300 ms fade-in shows the new word.
                viewPager.setCurrentItem(0,false);
                viewPager.startAnimation(alphaAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        viewPager.startAnimation(alphaAnimation1);
    }

    //生成解释面板
    private void genExplainPannel(HashMap<String, Object> item) {
        // Fills the explanation page for item without touching curPos, so it can also show a word
        // picked from the etyma list. It starts three asynchronous lookups, for images, a sample
        // sentence when no example is usable, and the content sources, and each checks on return
        // whether its word is still current.
        final String title = String.valueOf(item.get("title"));
        // Set before any loader starts so their callbacks, which compare against it, see the new
        // word.
        curExplainTitle = title;

        explain_titleView.setText(Html.fromHtml(title));
        extView.setText(Html.fromHtml(String.valueOf(item.get("ext1"))));
        // stage is a comma list of ids; each non-empty id is turned into a name with getStageName
        // and joined with a bar, then the trailing bar is cut. Ids 3,,5 with names A and B give
        // A|B.
        String[] stage = String.valueOf(item.get("stage")).split(",");
        String stageStr = "";
        for (String s : stage) {
            if (!TextUtils.isEmpty(s)) {
                stageStr += ReaderActivity.getDB().getStageName(String.valueOf(s)) + "|";
            }
        }
        if(!TextUtils.isEmpty(stageStr)){
            stageStr = stageStr.substring(0,stageStr.length()-1);
        }

        String score = String.valueOf(item.get("score"));

        // The cleanup removes all whitespace, including spaces inside names, and any leading or
        // trailing bars; an empty result drops the separator, so the line reads SCORE: 7 alone or
        // SCORE: 7 | A|B.
        String stageText = stageStr.replaceAll("\\s+", "").replaceAll("^\\|+|\\|+$","");

        stageView.setText("SCORE: " + score + (stageText.isEmpty() ? "" : " | " + stageText));

        // Called with the title on every display of this page, including etyma-list picks.
        ReaderActivity.getDB().setFirstOptime(title);

        // The flags are checked in this order and the first one equal to the string 1 wins; with
        // none set the label is cleared.
        if ("1".equals(item.get("is_person_name"))) {
            attachView.setText("人名");
        } else if ("1".equals(item.get("is_place_name"))) {
            attachView.setText("地名");
        } else if ("1".equals(item.get("is_abbreviation"))) {
            attachView.setText("缩写词");
        } else {
            attachView.setText("");
        }

        String explain = "";
        if(this.cikuNumList!=null && this.cikuNumList.size() > 0){
            explain = String.valueOf(item.get("f_content"));
        }
        if (TextUtils.isEmpty(explain)) {
            explain = String.valueOf(item.get("content"));
        }
        if (TextUtils.isEmpty(explain)) {
            explain = String.valueOf(item.get("f_content"));
        }
        // The view is hidden when the explanation is empty; setData runs in both cases.
        if (TextUtils.isEmpty(explain)) {
            explain_zhView.setVisibility(GONE);
        } else {
            explain_zhView.setVisibility(VISIBLE);
        }

        explain_zhView.setData(explain);

        // An etyma record shows its subject with g_title in grey below and keeps its g key for the
        // etyma list; with none, the etyma row and any open etyma list are hidden and the group is
        // cleared.
        HashMap bean = ReaderActivity.getDB().getWordEtyma(title);
        if(bean!=null && !bean.isEmpty()){
            etymaView.setVisibility(VISIBLE);
            String s = (String) bean.get("subject")+"<br/><font color=\"#919191\" size=\"12\">"+(String) bean.get("g_title")+"</font>";
            etymaTv.setText(Html.fromHtml(s));
            curEtymaGroup = (String) bean.get("g");
        }else{
            etymaView.setVisibility(GONE);
            etymaListContainer.setVisibility(GONE);
            curEtymaGroup = "";
        }

        // The image views are hidden before the asynchronous load so the previous word's pictures
        // do not linger while it runs.
        etymaImgView.setVisibility(GONE);
        etymaImg_1.setVisibility(GONE);
        etymaImg_2.setVisibility(GONE);
        etymaImg_3.setVisibility(GONE);

        // setWordImage receives the four image views and a callback; when images arrive for this
        // title the views are filled by a second call with no callback.
        AsyncWordImageLoader.setWordImage(etymaImgView, etymaImg_1, etymaImg_2, etymaImg_3, title, new AsyncWordImageLoader.LoadWordImageCallback() {
            @Override
            public void imgLoaded(String w, List<Bitmap> bitmaps) {
                // Images are applied only if they belong to the word on screen. A result for a
                // word no longer shown is ignored, and a result naming another word hides the
                // image area.
                if (!title.equals(curExplainTitle)) {
                    return;
                }
                if (title.equals(w)) {
                    AsyncWordImageLoader.setWordImage(etymaImgView, etymaImg_1, etymaImg_2, etymaImg_3, w, null);
                } else {
                    etymaImgView.setVisibility(GONE);
                }

            }
        });

        // Examples prefer the f_example pair and fall back to example_en and example_zh only when
        // f_example_en is an empty string. A missing f_example_en becomes the text null, skips
        // that fallback, and is then treated as no example.
        String example_en_f = String.valueOf(item.get("f_example_en"));
        String example_zh_f = String.valueOf(item.get("f_example_zh"));
        String example_en = example_en_f;
        String example_zh = example_zh_f;
        if (TextUtils.isEmpty(example_en)) {
            example_en = String.valueOf(item.get("example_en"));
            example_zh = String.valueOf(item.get("example_zh"));
        }

        if (TextUtils.isEmpty(example_en) || "null".equals(example_en)) {
            exampleView.setVisibility(GONE);
            example_zhView.setVisibility(GONE);
        } else {
            exampleView.setVisibility(VISIBLE);
            example_zhView.setVisibility(VISIBLE);
            exampleView.setText(Html.fromHtml(example_en));
            example_zhView.setText(Html.fromHtml(example_zh));
        }


        // With no usable example a sample sentence is requested by title; the callback shows it
        // only if it belongs to this title, otherwise it hides both example views.
        if (TextUtils.isEmpty(example_en) || "null".equals(example_en)) {
            AsyncSampleSenLoader.LoadSampleCallback callback = new AsyncSampleSenLoader.LoadSampleCallback() {
                @Override
                public void sampleLoaded(Sentence se) {
                    // A sample for a word the user has already left is ignored.
                    if (!title.equals(curExplainTitle)) {
                        return;
                    }
                    if (se != null && se.title.equals(title)) {
                        exampleView.setVisibility(VISIBLE);
                        example_zhView.setVisibility(VISIBLE);
                        exampleView.setText(Html.fromHtml(se.origin));
                        example_zhView.setText(Html.fromHtml(se.translate));
                    } else {
                        exampleView.setVisibility(GONE);
                        example_zhView.setVisibility(GONE);
                    }
                }
            };
            asyncSampleSenLoader.loadSample(title, callback);
        }

        // The sources row stays hidden until WordFromTask finds content for the lowercase title;
        // each call runs the task on a newly created cached thread pool.
        wordFromView.setVisibility(GONE);
        new WordFromTask(title.toLowerCase()).executeOnExecutor(Executors.newCachedThreadPool());

    }

    //生成标题和解释面板
    public void genNewWordPannel_2(int position) {
        // Shows a word in the title bar and on the explanation page only, leaving the quiz pages
        // alone; auto-play uses it because the pager then holds only the explanation page.
        // Positions outside wordsList are ignored.
        if (position < 0 || position >= wordsList.size()) {
            return;
        }

        // An already selected row is skipped, so a caller that needs the same position redrawn
        // clears the selection first, as GenServiceTask does with setUnSelectItem.
        if (position == mWordsSimpleAdapter.getSelectItem()) {
            return;
        }

        final HashMap<String, Object> item = wordsList.get(position);

        mWordsSimpleAdapter.setSelectItem(position);
        mWordsSimpleAdapter.notifyDataSetChanged();

        genTitlePannel(item);
        genExplainPannel(item);

    }

    /**
     * Plays the title at curPos through AsyncVoicePlayer; a curPos outside wordsList, such as -1
     * or any index into an emptied list, plays nothing.
     */
    ZHWebView.OnZhClick playVoice_2 = new ZHWebView.OnZhClick() {
        @Override
        public void onClick() {
            if (curPos >= 0 && curPos < wordsList.size()) {
                HashMap<String, Object> item = wordsList.get(curPos);
                AsyncVoicePlayer.with(readerActivity)
                        .playTerm(String.valueOf(item.get("title")), null);

            }
        }
    };

    /**
     * Same playback as playVoice_2, for the meaning-page title, which is a plain TextView rather
     * than a ZHWebView.
     */
    View.OnClickListener playVoice = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (curPos >= 0 && curPos < wordsList.size()) {
                HashMap<String, Object> item = wordsList.get(curPos);
                AsyncVoicePlayer.with(readerActivity)
                        .playTerm(String.valueOf(item.get("title")), null);

            }
        }
    };

    /**
     * Deletes the word at curPos and shows the word that takes its place. The title is passed to
     * updateWord_del and the entry is removed at the same index from both lists, so the next word
     * slides into curPos; past the end curPos wraps to 0, and an emptied list hides the pager.
     * Deleting index 4 of five shows index 0, and deleting index 2 shows the old index 3.
     */
    View.OnClickListener delCurWordItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (curPos >= 0 && curPos < wordsList.size()) {
                String word = String.valueOf(wordsList.get(curPos).get("title"));
                ReaderActivity.getDB().updateWord_del(word);

                wordsList.remove(curPos);
                // Removing the same index from optionsWordsList keeps its first entries aligned
                // with wordsList, which the option lists rely on.
                optionsWordsList.remove(curPos);
                mWordsSimpleAdapter.notifyDataSetChanged();

                if (curPos < 0 || curPos >= wordsList.size()) {
                    if (curPos >= wordsList.size()) {
                        curPos = 0;
                        if (wordsList.size() == 0) {
                            viewPager.setVisibility(INVISIBLE);
                            optionsWordsList.clear();
                        }
                    } else {
                        optionsWordsList.clear();
                        wordsList.clear();
                        mWordsSimpleAdapter.notifyDataSetChanged();
                        initContent();
                        return;
                    }
                }
            }
            // With an empty list nothing below runs, and the pages keep the deleted word's content
            // behind the hidden pager.
            if (curPos >= 0 && curPos < wordsList.size()) {
                final HashMap<String, Object> item = wordsList.get(curPos);
                mWordsSimpleAdapter.setSelectItem(curPos);
                mWordsSimpleAdapter.notifyDataSetChanged();

                genTitlePannel(item);

                // The rebuild waits for an 800 ms fade-out and ends with a 500 ms fade-in, both
                // longer than in genNewWordPannel.
                AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f, 0.1f);
                alphaAnimation1.setDuration(800);

                alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.1f, 1f);
                        alphaAnimation2.setDuration(500);
                        genExplainPannel(item);
                        genAnswer1Pannel(item);
                        genSpellPannel(item);
                        genAnswer3Pannel(item);

                        toPager2Timer.start();
                        viewPager.setCurrentItem(0,false);
                        viewPager.startAnimation(alphaAnimation2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                viewPager.startAnimation(alphaAnimation1);
            }
        }
    };

    /**
     * Toggles the word list together with the list and auto-play toolbars; opening it
     * re-highlights the row at curPos.
     */
    View.OnClickListener showWordsList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (wordsListView.getVisibility() == VISIBLE) {
                wordsListView.setVisibility(GONE);
                tool_3.setVisibility(GONE);
                tool_4.setVisibility(GONE);

            } else {
                wordsListView.setVisibility(VISIBLE);
                mWordsSimpleAdapter.setSelectItem(curPos);
                mWordsSimpleAdapter.notifyDataSetChanged();

                tool_3.setVisibility(VISIBLE);
                tool_4.setVisibility(VISIBLE);
            }
        }
    };


    /**
     * Asks the activity to show panel 8 through showPannelByButton.
     */
    View.OnClickListener setting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            readerActivity.showPannelByButton(8);
        }
    };

    /**
     * Steps from the adapter's selected row rather than from curPos; with no selection (-1) or at
     * the last row the press is ignored. Otherwise the row, curPos and every page move to the next
     * word.
     */
    View.OnClickListener next = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = mWordsSimpleAdapter.getSelectItem();
            if (i < 0) {
                return;
            }
            i++;

            if (i < 0 || i >= wordsList.size()) {
                return;
            }
            mWordsSimpleAdapter.setSelectItem(i);
            mWordsSimpleAdapter.notifyDataSetChanged();
            curPos = i;
            genNewWordPannel(i);
        }
    };


    /**
     * Mirror of next: at row 0 or with no selection the press does nothing.
     */
    View.OnClickListener last = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = mWordsSimpleAdapter.getSelectItem();
            if (i < 0) {
                return;
            }

            i--;

            if (i < 0 || i >= wordsList.size()) {
                return;
            }
            mWordsSimpleAdapter.setSelectItem(i);
            mWordsSimpleAdapter.notifyDataSetChanged();
            curPos = i;
            genNewWordPannel(i);
        }
    };

    /**
     * Clears both lists before initContent, because a non-empty wordsList would make it only
     * reshow the panel; the new batch is whatever getNowReviewWords returns at that moment.
     */
    View.OnClickListener loadMore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //读取更多单词
            wordsList.clear();
            mWordsSimpleAdapter.notifyDataSetChanged();

            optionsWordsList.clear();
            initContent();
        }
    };

    /**
     * One 30-second countdown shared by every word: onTick does nothing every 200 ms and onFinish
     * slides to page 1. It is restarted whenever a word's pages are rebuilt and cancelled once
     * page 2 or 3 is selected.
     */
    private CountDownTimer toPager2Timer = new CountDownTimer(30 * 1000, 200) {
        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {
            viewPager.setCurrentItem(1, true);
        }
    };

    /**
     * Connection with empty callbacks; GenServiceTask binds the playback service with it and the
     * stop paths unbind it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Starts auto-play; each press runs a new GenServiceTask on its own cached thread pool, and
     * the button is disabled once auto-play is running.
     */
    View.OnClickListener playWord = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new GenServiceTask().executeOnExecutor(Executors.newCachedThreadPool());

        }
    };

    /**
     * Restores the quiz pages first, then unbinds the playback service.
     */
    View.OnClickListener stopWord = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopWordPlay();
            stopWordPlayerService();
        }
    };

    /**
     * Unbinding a connection that is not bound throws, which is caught and logged.
     */
    public void stopWordPlayerService() {
        if (mConnection != null) {
            try {
                readerActivity.unbindService(mConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves auto-play: it rebuilds the four pages in their normal order, shows the navigation bar
     * and list tools, re-enables the play and setting buttons with their overlay cleared, and
     * restarts at the first word. wordsList still holds the auto-play batch, so the quiz continues
     * over those words.
     */
    public void stopWordPlay() {
        viewList.clear();
        viewList.add(view0);
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);

        // getItemPosition returns POSITION_NONE, so this notify makes the pager drop and re-add
        // every page from viewList.
        pagerAdapter.notifyDataSetChanged();
        findViewById(R.id.nav_view).setVisibility(View.VISIBLE);
        playWordBt.setEnabled(true);
        settingBt.setEnabled(true);
        setPlayBtEnabled();
        tool_3.setVisibility(VISIBLE);
        deleteButton.setVisibility(VISIBLE);
        showWordsListButton.setVisibility(VISIBLE);
        // Called after playWordBt is re-enabled, so the fade in genNewWordPannel rebuilds the
        // pages instead of returning early.
        genNewWordPannel(0);
    }

    /**
     * Opens the auto-play settings and binds each control to its config key. Stored values of 0 or
     * less show as defaults: 10 words, 2 loops, 3 word loops, speed 5 and pitch 5. The word count
     * moves in steps of 5 and is lowered only while above 5, the loop counts move by 1 and are
     * lowered only while above 1, and speed and pitch only step within 0 to 9.
     */
    View.OnClickListener playWordSetting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final View settingView = findViewById(R.id.view_setting);

            ImageButton closeButton = findViewById(R.id.bt_close_setting);

            Button playWordCountA_1_Button = findViewById(R.id.bt_a_1);
            TextView playWordCountB_Tv = findViewById(R.id.play_word_count);
            Button playWordCountA_2_Button = findViewById(R.id.bt_a_2);

            Button loopCountA_1_Button = findViewById(R.id.bt_b_1);
            TextView loopCountB_Tv = findViewById(R.id.loop_count);


            Button loopCountA_2_Button = findViewById(R.id.bt_b_2);

            Button loopWordCountA_1_Button = findViewById(R.id.bt_c_1);
            TextView loopWordCountB_Tv = findViewById(R.id.loop_word_count);
            Button loopWordCountA_2_Button = findViewById(R.id.bt_c_2);

            RadioGroup playSpell = findViewById(R.id.play_spell);
            RadioGroup playSpellSpeed = findViewById(R.id.play_spell_speed);
            RadioGroup playWordSpeaker = findViewById(R.id.word_speaker);

            Button playWordSpeedA_1_Button = findViewById(R.id.bt_f_1);
            TextView playWordSpeedB_Tv = findViewById(R.id.word_speed);
            Button playWordSpeedA_2_Button = findViewById(R.id.bt_f_2);

            Button playWordPitchA_1_Button = findViewById(R.id.bt_g_1);
            TextView playWordPitchB_Tv = findViewById(R.id.word_pitch);
            Button playWordPitchA_2_Button = findViewById(R.id.bt_g_2);

            Integer re_play_word_count = (int) ReaderActivity.getDB().getConfigValueByKey("re_play_word_count");
            re_play_word_count = re_play_word_count > 0 ? re_play_word_count : 10;

            Integer re_loop_count = (int) ReaderActivity.getDB().getConfigValueByKey("re_loop_count");
            re_loop_count = re_loop_count > 0 ? re_loop_count : 2;

            Integer re_loop_word_count = (int) ReaderActivity.getDB().getConfigValueByKey("re_loop_word_count");
            re_loop_word_count = re_loop_word_count > 0 ? re_loop_word_count : 3;

            Integer re_play_spell = (int) ReaderActivity.getDB().getConfigValueByKey("re_play_spell");

            Integer re_play_spell_speed = (int) ReaderActivity.getDB().getConfigValueByKey("re_play_spell_speed");

            Integer re_word_speaker = (int) ReaderActivity.getDB().getConfigValueByKey("re_word_speaker");

            Integer re_word_speed = (int) ReaderActivity.getDB().getConfigValueByKey("re_word_speed");
            re_word_speed = re_word_speed > 0 ? re_word_speed : 5;

            Integer re_word_pitch = (int) ReaderActivity.getDB().getConfigValueByKey("re_word_pitch");
            re_word_pitch = re_word_pitch > 0 ? re_word_pitch : 5;


            settingView.setVisibility(VISIBLE);
            playWordCountB_Tv.setText(String.valueOf(re_play_word_count));
            loopCountB_Tv.setText(String.valueOf(re_loop_count));
            loopWordCountB_Tv.setText(String.valueOf(re_loop_word_count));
            // The radio groups are checked before this opening's listeners are attached, so the
            // initial check does not pass through the new listeners.
            if (re_play_spell == 1) {
                playSpell.check(R.id.radioButton_play_spell_1);
            } else {
                playSpell.check(R.id.radioButton_play_spell_0);
            }
            if (re_play_spell_speed == 1) {
                playSpellSpeed.check(R.id.radioButton_play_spell_speed_1);
            } else {
                playSpellSpeed.check(R.id.radioButton_play_spell_speed_0);
            }

            if (re_word_speaker == 0) {
                playWordSpeaker.check(R.id.radioButton_female);
            } else {
                playWordSpeaker.check(R.id.radioButton_male);
            }

            playWordSpeedB_Tv.setText(String.valueOf(re_word_speed));
            playWordPitchB_Tv.setText(String.valueOf(re_word_pitch));

            // Listeners are attached on every opening; each setOnClickListener replaces the
            // previous one, so handlers do not pile up.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingView.setVisibility(GONE);
                }
            });

            // Each step reparses the text on screen, so the label is the working value; text that
            // does not parse is logged and the press is ignored. Lowering applies only above 5, so
            // 10 becomes 5 and 5 stays.
            playWordCountA_1_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int i = Integer.parseInt(playWordCountB_Tv.getText().toString());
                        if (i > 5) {
                            i = i - 5;
                            playWordCountB_Tv.setText(String.valueOf(i));
                            ReaderActivity.getDB().updateConfig("_key='re_play_word_count'", "re_play_word_count", i);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Raising has no upper bound: 10 becomes 15, then 20, and so on, each value written at
            // once.
            playWordCountA_2_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int i = Integer.parseInt(playWordCountB_Tv.getText().toString());
                        i = i + 5;
                        playWordCountB_Tv.setText(String.valueOf(i));
                        ReaderActivity.getDB().updateConfig("_key='re_play_word_count'", "re_play_word_count", i);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Lowered only while above 1, so 2 becomes 1 and 1 stays.
            loopCountA_1_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int i = Integer.parseInt(loopCountB_Tv.getText().toString());
                        if (i > 1) {
                            i = i - 1;
                            loopCountB_Tv.setText(String.valueOf(i));
                            ReaderActivity.getDB().updateConfig("_key='re_loop_count'", "re_loop_count", i);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            loopCountA_2_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int i = Integer.parseInt(loopCountB_Tv.getText().toString());
                        i = i + 1;
                        loopCountB_Tv.setText(String.valueOf(i));
                        ReaderActivity.getDB().updateConfig("_key='re_loop_count'", "re_loop_count", i);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            loopWordCountA_1_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int i = Integer.parseInt(loopWordCountB_Tv.getText().toString());
                        if (i > 1) {
                            i = i - 1;
                            loopWordCountB_Tv.setText(String.valueOf(i));
                            ReaderActivity.getDB().updateConfig("_key='re_loop_word_count'", "re_loop_word_count", i);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            loopWordCountA_2_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int i = Integer.parseInt(loopWordCountB_Tv.getText().toString());
                        i = i + 1;
                        loopWordCountB_Tv.setText(String.valueOf(i));
                        ReaderActivity.getDB().updateConfig("_key='re_loop_word_count'", "re_loop_word_count", i);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Radio choices are written as 1 or 0; for the speaker, male is 1 and any other choice
            // 0.
            playSpell.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radioButton_play_spell_1) {
                        ReaderActivity.getDB().updateConfig("_key='re_play_spell'", "re_play_spell", 1L);
                    } else {
                        ReaderActivity.getDB().updateConfig("_key='re_play_spell'", "re_play_spell", 0L);
                    }
                }
            });

            playSpellSpeed.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radioButton_play_spell_speed_1) {
                        ReaderActivity.getDB().updateConfig("_key='re_play_spell_speed'", "re_play_spell_speed", 1L);
                    } else {
                        ReaderActivity.getDB().updateConfig("_key='re_play_spell_speed'", "re_play_spell_speed", 0L);
                    }
                }
            });

            playWordSpeaker.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radioButton_male) {
                        ReaderActivity.getDB().updateConfig("_key='re_word_speaker'", "re_word_speaker", 1L);
                    } else {
                        ReaderActivity.getDB().updateConfig("_key='re_word_speaker'", "re_word_speaker", 0L);
                    }
                }
            });

            // Pitch and speed share the same clamp: lowering applies only above 0 and raising only
            // below 9, so 9 stays 9 and 0 stays 0.
            playWordPitchA_1_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int i = Integer.parseInt(playWordPitchB_Tv.getText().toString());
                        if (i > 0) {
                            i = i - 1;
                            playWordPitchB_Tv.setText(String.valueOf(i));
                            ReaderActivity.getDB().updateConfig("_key='re_word_pitch'", "re_word_pitch", i);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            playWordPitchA_2_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int i = Integer.parseInt(playWordPitchB_Tv.getText().toString());
                        if (i < 9) {
                            i = i + 1;
                            playWordPitchB_Tv.setText(String.valueOf(i));
                            ReaderActivity.getDB().updateConfig("_key='re_word_pitch'", "re_word_pitch", i);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            playWordSpeedA_1_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int i = Integer.parseInt(playWordSpeedB_Tv.getText().toString());
                        if (i > 0) {
                            i = i - 1;
                            playWordSpeedB_Tv.setText(String.valueOf(i));
                            ReaderActivity.getDB().updateConfig("_key='re_word_speed'", "re_word_speed", i);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });

            playWordSpeedA_2_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int i = Integer.parseInt(playWordSpeedB_Tv.getText().toString());
                        if (i < 9) {
                            i = i + 1;
                            playWordSpeedB_Tv.setText(String.valueOf(i));
                            ReaderActivity.getDB().updateConfig("_key='re_word_speed'", "re_word_speed", i);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Prepares auto-play. In the background it reads the play settings and fetches the words,
     * encoding each as strings for WordReaderService; on the main thread it swaps the session
     * lists for those words and, when there were any, binds the service and switches the panel
     * into auto-play.
     */
    private class GenServiceTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Defaults match the ones the settings panel shows for unset values.
         */
        private Integer play_word_count = 10;
        private Integer loop_count = 2;
        private Integer loop_word_count = 3;
        private Integer play_spell = 0;
        private Integer play_spell_speed = 0;
        private Integer word_speaker = 0;
        private Integer word_speed = 5;
        private Integer word_pitch = 5;

        /**
         * Play entries in build order: for each word a type 1 entry with its batch index, optional
         * type 2 entries for its letters, then a type 3 entry with its meaning.
         */
        private ArrayList<String> list;

        private List<HashMap<String, Object>> words = new ArrayList<>();

        public GenServiceTask() {
            list = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(Void... objects) {
            // The words are fetched here and handed to both lists on the main thread.
            play_word_count = (int) ReaderActivity.getDB().getConfigValueByKey("re_play_word_count");
            play_word_count = play_word_count > 0 ? play_word_count : 10;

            // play_word_count is the limit passed to getNowReviewWords; with no words the task
            // stops before reading the other settings.
            words.addAll(ReaderActivity.getDB().getNowReviewWords("", play_word_count));

            if (words.size() <= 0) {
                return false;
            }

            loop_count = (int) ReaderActivity.getDB().getConfigValueByKey("re_loop_count");
            loop_count = loop_count > 0 ? loop_count : 2;

            loop_word_count = (int) ReaderActivity.getDB().getConfigValueByKey("re_loop_word_count");
            loop_word_count = loop_word_count > 0 ? loop_word_count : 3;

            play_spell = (int) ReaderActivity.getDB().getConfigValueByKey("re_play_spell");

            play_spell_speed = (int) ReaderActivity.getDB().getConfigValueByKey("re_play_spell_speed");

            word_speaker = (int) ReaderActivity.getDB().getConfigValueByKey("re_word_speaker");

            word_speed = (int) ReaderActivity.getDB().getConfigValueByKey("re_word_speed");
            word_speed = word_speed > 0 ? word_speed : 5;

            word_pitch = (int) ReaderActivity.getDB().getConfigValueByKey("re_word_pitch");
            word_pitch = word_pitch > 0 ? word_pitch : 5;

            int size = words.size();

            for (int i = 0; i < size; i++) {
                HashMap<String, Object> item = words.get(i);
                
                // Titles are trimmed and lowercased with the default locale before they go into
                // any entry.
                String w = String.valueOf(item.get("title")).trim().toLowerCase(Locale.getDefault());
                // Word entry: type 1, the word's index in this batch and the word, so the first
                // word cat gives 1--0--cat.
                String s = 1 + "--" + i + "--" + w;
                list.add(s);
                // Letter entries are added when play_spell is 0. Non-letters are stripped first,
                // so ice-cream spells i c e c r e a m; each entry joins 2, the speed flag (empty
                // or 1), the speaker number and the letter, so speed 0 with speaker 1 gives 2--1c
                // and speed 1 gives 2--11c.
                if (play_spell == 0) {
                    String s_speed = play_spell_speed == 0 ? "" : "1";
                    String sp_clear = w.replaceAll("[^a-zA-Z]+", "");
                    char[] cs = sp_clear.toCharArray();
                    for (int j = 0; j < cs.length; j++) {
                        String c = String.valueOf(cs[j]).trim();
                        if (!TextUtils.isEmpty(c)) {
                            String sp = 2 + "--" + s_speed + word_speaker + c;
                            list.add(sp);
                        }
                    }
                }

                // The meaning entry uses the same field order as the pages and joins 3, the word
                // and the meaning, as in 3--cat-- followed by the meaning text.
                String explain = "";
                if(cikuNumList!=null && cikuNumList.size() > 0){
                    explain = String.valueOf(item.get("f_content"));
                }
                if (TextUtils.isEmpty(explain)) {
                    explain = String.valueOf(item.get("content"));
                }
                if (TextUtils.isEmpty(explain)) {
                    explain = String.valueOf(item.get("f_content"));
                }
                String content = 3 + "--" + w + "--" + explain;
                list.add(content);

            }

            return true;
        }

        /**
         * Runs on the main thread. Both session lists are replaced by the fetched words even when
         * there were none, so a failed start leaves them empty; on success the service is bound
         * with the entry list and settings, the pager collapses to the explanation page and the
         * first word is shown.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            optionsWordsList.clear();
            wordsList.clear();
            optionsWordsList.addAll(words);
            wordsList.addAll(words);
            mWordsSimpleAdapter.notifyDataSetChanged();
            if (success) {
                try {

                    // Clearing the selection to -1 lets genNewWordPannel_2(0) below pass its
                    // already-selected check.
                    mWordsSimpleAdapter.setUnSelectItem();
                    mWordsSimpleAdapter.notifyDataSetChanged();

                    Intent intent = new Intent(readerActivity, WordReaderService.class);
                    // Extras for the service: the entry list plus loop, spelling, speaker, speed
                    // and pitch settings; the spelling speed travels only inside the letter
                    // entries.
                    intent.putStringArrayListExtra("data", list);
                    intent.putExtra("loop_count", loop_count);
                    intent.putExtra("loop_word_count", loop_word_count);
                    intent.putExtra("play_spell", play_spell);
                    intent.putExtra("word_speaker", word_speaker);
                    intent.putExtra("word_speed", word_speed);
                    intent.putExtra("word_pitch", word_pitch);

                    // BIND_AUTO_CREATE creates the service for this binding; stopWordPlayerService
                    // and onDestroy unbind it.
                    readerActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

                    // Only the explanation page remains; with getItemPosition returning
                    // POSITION_NONE the pager drops the other three on this notify.
                    viewList.clear();
                    viewList.add(view0);

                    pagerAdapter.notifyDataSetChanged();
                    findViewById(R.id.nav_view).setVisibility(View.GONE);
                    playWordBt.setEnabled(false);
                    settingBt.setEnabled(false);
                    setPlayBtDisEnabled();
                    tool_3.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    showWordsListButton.setVisibility(View.GONE);

                    // The pager is made visible because a delete that emptied the old list may
                    // have left it hidden.
                    viewPager.setVisibility(VISIBLE);
                    genNewWordPannel_2(0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // No words: the panel is hidden and a dialog says there is nothing to review.
                setVisibility(GONE);
                readerActivity.alertDialog("无复习词条，请返回。");
            }
        }
    }

    /**
     * Marks the play and setting buttons as disabled by laying white_trans_50 over them as
     * foreground; setPlayBtEnabled swaps in the trans colour to undo it.
     */
    private void setPlayBtDisEnabled() {
        try {
            Drawable drawable = readerActivity.getDrawable(R.color.white_trans_50);
            playWordBt.setForeground(drawable);
            settingBt.setForeground(drawable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPlayBtEnabled() {
        try {
            Drawable drawable = readerActivity.getDrawable(R.color.trans);
            playWordBt.setForeground(drawable);
            settingBt.setForeground(drawable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grades the option under curAnswerItem as known and moves the highlight on. On page 1 each
     * remaining option is passed to updateScore with 3 and the next slot is selected, skipping the
     * slot holding curPos; when the walk ends the bar returns to tool_1 and the pager goes to the
     * spelling page. On page 3 the same walk over slots 5 to 8 passes 2 and then moves to the next
     * word.
     */
    View.OnClickListener ican = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pager = viewPager.getCurrentItem();

            if (pager == 1) {
                int size = answer1List.size();
                // Trace with the correct word in slot 3: answer_3_click set 1, so presses grade
                // slots 1 and 2, jump from 2 over slot 3 to 4, grade 4 and reach 0. A value with
                // no case here, such as 0 or 5 to 8, skips grading and ends up 0 below, which
                // moves on to page 2.
                switch (curAnswerItem) {
                    case 1:
                        if (curAnswerItem > 0 && curAnswerItem <= size) {
                            Integer integer = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();

                            curAnswerItem = 2;
                            if (curAnswerItem > 0 && curAnswerItem <= size) {
                                Integer integer2 = answer1List.get(curAnswerItem - 1);
                                if (integer2 == curPos) {
                                    curAnswerItem = 3;
                                    answer_3.setSelected();
                                } else {
                                    answer_2.setSelected();
                                }
                            }
                        }
                        break;

                    case 2:
                        if (curAnswerItem > 0 && curAnswerItem <= size) {
                            Integer integer = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(3, null, item, null, null);

                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();

                            curAnswerItem = 3;
                            if (curAnswerItem > 0 && curAnswerItem <= size) {
                                Integer integer2 = answer1List.get(curAnswerItem - 1);
                                if (integer2 == curPos) {
                                    curAnswerItem = 4;
                                    answer_4.setSelected();
                                } else {
                                    answer_3.setSelected();
                                }
                            }
                        }
                        break;

                    // Moving on from slot 3, a correct slot 4 leaves nothing to grade, so the walk
                    // ends at 0 directly.
                    case 3:
                        if (curAnswerItem > 0 && curAnswerItem <= size) {
                            Integer integer = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();

                            curAnswerItem = 4;
                            if (curAnswerItem > 0 && curAnswerItem <= size) {
                                Integer integer2 = answer1List.get(curAnswerItem - 1);
                                if (integer2 == curPos) {
                                    curAnswerItem = 0;
                                } else {
                                    answer_4.setSelected();
                                }
                            }
                        }

                        break;

                    case 4:
                        if (curAnswerItem > 0 && curAnswerItem <= size) {
                            Integer integer = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();
                            curAnswerItem = 0;
                        }

                        break;

                }
                // Stepping past answer1List's size, as happens with fewer than four options, also
                // ends the walk.
                if (curAnswerItem > size) {
                    curAnswerItem = 0;
                }
                if (curAnswerItem == 0) {
                    tool_1.setVisibility(View.VISIBLE);
                    tool_2.setVisibility(View.GONE);
                    viewPager.setCurrentItem(2,true);
                }
                return;
            }

            // Page 3 uses slots 5 to 8, so max is size + 4 and slot n maps to answer3List index n
            // - 5. Values 1 to 4 have no case here and stay at or below max, so such a press
            // changes nothing.
            if (pager == 3) {
                int max = answer3List.size() + 4;
                switch (curAnswerItem) {
                    case 5:
                        if (curAnswerItem >= 5 && curAnswerItem <= max) {
                            Integer integer = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);

                            curAnswerItem = 6;
                            if (curAnswerItem >= 5 && curAnswerItem <= max) {
                                Integer integer2 = answer3List.get(curAnswerItem - 5);
                                if (integer2 == curPos) {
                                    curAnswerItem = 7;
                                    answer_7.setSelected(true);
                                } else {
                                    answer_6.setSelected(true);
                                }
                            }
                        }
                        break;

                    case 6:
                        if (curAnswerItem >= 5 && curAnswerItem <= max) {
                            Integer integer = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);

                            curAnswerItem = 7;
                            if (curAnswerItem >= 5 && curAnswerItem <= max) {
                                Integer integer2 = answer3List.get(curAnswerItem - 5);
                                if (integer2 == curPos) {
                                    curAnswerItem = 8;
                                    answer_8.setSelected(true);
                                } else {
                                    answer_7.setSelected(true);
                                }
                            }
                        }
                        break;

                    case 7:
                        if (curAnswerItem >= 5 && curAnswerItem <= max) {
                            Integer integer = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 8;
                            if (curAnswerItem >= 5 && curAnswerItem <= max) {
                                Integer integer2 = answer3List.get(curAnswerItem - 5);
                                if (integer2 == curPos) {
                                    curAnswerItem = 0;
                                } else {
                                    answer_8.setSelected(true);
                                }
                            }
                        }

                        break;

                    case 8:
                        if (curAnswerItem >= 5 && curAnswerItem <= max) {
                            Integer integer = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 0;
                        }

                        break;

                }
                if (curAnswerItem > max) {
                    curAnswerItem = 0;
                }
                if (curAnswerItem == 0) {
                    tool_1.setVisibility(View.VISIBLE);
                    tool_2.setVisibility(View.GONE);
                    // Ending the walk advances curPos by one, so finishing the last word makes
                    // genNewWordPannel end the round.
                    curPos = curPos + 1;
                    genNewWordPannel(curPos);
                }
            }
        }
    };

    /**
     * Same walk as ican, but each remaining option is passed to updateScore with -3 on the meaning
     * page and -2 on the word-choice page; the slot skipping and page moves are identical.
     */
    View.OnClickListener uncertainly = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pager = viewPager.getCurrentItem();

            if (pager == 1) {
                int size = answer1List.size();
                switch (curAnswerItem) {
                    case 1:
                        if (curAnswerItem > 0 && curAnswerItem <= size) {
                            Integer integer = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(-3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();

                            curAnswerItem = 2;
                            if (curAnswerItem > 0 && curAnswerItem <= size) {
                                Integer integer2 = answer1List.get(curAnswerItem - 1);
                                if (integer2 == curPos) {
                                    curAnswerItem = 3;
                                    answer_3.setSelected();
                                } else {
                                    answer_2.setSelected();
                                }
                            }
                        }
                        break;

                    case 2:
                        if (curAnswerItem > 0 && curAnswerItem <= size) {
                            Integer integer = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(-3, null, item, null, null);

                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();

                            curAnswerItem = 3;
                            if (curAnswerItem > 0 && curAnswerItem <= size) {
                                Integer integer2 = answer1List.get(curAnswerItem - 1);
                                if (integer2 == curPos) {
                                    curAnswerItem = 4;
                                    answer_4.setSelected();
                                } else {
                                    answer_3.setSelected();
                                }
                            }
                        }
                        break;

                    case 3:
                        if (curAnswerItem > 0 && curAnswerItem <= size) {
                            Integer integer = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(-3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();

                            curAnswerItem = 4;
                            if (curAnswerItem > 0 && curAnswerItem <= size) {
                                Integer integer2 = answer1List.get(curAnswerItem - 1);
                                if (integer2 == curPos) {
                                    curAnswerItem = 0;
                                } else {
                                    answer_4.setSelected();
                                }
                            }
                        }

                        break;

                    case 4:
                        if (curAnswerItem > 0 && curAnswerItem <= size) {
                            Integer integer = answer1List.get(curAnswerItem - 1);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(-3, null, item, null, null);
                            answer_1.setUnSelected();
                            answer_2.setUnSelected();
                            answer_3.setUnSelected();
                            answer_4.setUnSelected();
                            curAnswerItem = 0;
                        }

                        break;

                }
                if (curAnswerItem > size) {
                    curAnswerItem = 0;
                }
                if (curAnswerItem == 0) {
                    tool_1.setVisibility(View.VISIBLE);
                    tool_2.setVisibility(View.GONE);
                    viewPager.setCurrentItem(2,true);
                }
                return;
            }

            if (pager == 3) {
                int max = answer3List.size() + 4;
                switch (curAnswerItem) {
                    case 5:
                        if (curAnswerItem >= 5 && curAnswerItem <= max) {
                            Integer integer = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(-2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 6;

                            if (curAnswerItem >= 5 && curAnswerItem <= max) {
                                Integer integer2 = answer3List.get(curAnswerItem - 5);
                                if (integer2 == curPos) {
                                    curAnswerItem = 7;
                                    answer_7.setSelected(true);
                                } else {
                                    answer_6.setSelected(true);
                                }
                            }
                        }
                        break;

                    case 6:
                        if (curAnswerItem >= 5 && curAnswerItem <= max) {
                            Integer integer = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(-2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);

                            curAnswerItem = 7;
                            if (curAnswerItem >= 5 && curAnswerItem <= max) {
                                Integer integer2 = answer3List.get(curAnswerItem - 5);
                                if (integer2 == curPos) {
                                    curAnswerItem = 8;
                                    answer_8.setSelected(true);
                                } else {
                                    answer_7.setSelected(true);
                                }
                            }
                        }
                        break;

                    case 7:
                        if (curAnswerItem >= 5 && curAnswerItem <= max) {
                            Integer integer = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(-2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 8;
                            if (curAnswerItem >= 5 && curAnswerItem <= max) {
                                Integer integer2 = answer3List.get(curAnswerItem - 5);
                                if (integer2 == curPos) {
                                    curAnswerItem = 0;
                                } else {
                                    answer_8.setSelected(true);
                                }
                            }
                        }

                        break;

                    case 8:
                        if (curAnswerItem >= 5 && curAnswerItem <= max) {
                            Integer integer = answer3List.get(curAnswerItem - 5);
                            HashMap<String, Object> item = optionsWordsList.get(integer);
                            ReaderActivity.getDB().updateScore(-2, null, item, null, null);
                            answer_5.setSelected(false);
                            answer_6.setSelected(false);
                            answer_7.setSelected(false);
                            answer_8.setSelected(false);
                            curAnswerItem = 0;
                        }

                        break;

                }
                if (curAnswerItem > max) {
                    curAnswerItem = 0;
                }
                if (curAnswerItem == 0) {
                    tool_1.setVisibility(View.VISIBLE);
                    tool_2.setVisibility(View.GONE);
                    curPos = curPos + 1;
                    genNewWordPannel(curPos);
                }
            }
        }
    };

    /**
     * First meaning option, grading slot 1. If it holds the correct word and the self-assessment
     * bar is not already up, the bar replaces tool_1 and grading starts at slot 2; a wrong option
     * only plays its word. Picking the correct meaning passes nothing to updateScore.
     */
    ZHWebView.OnZhClick answer_1_click = new ZHWebView.OnZhClick() {
        @Override
        public void onClick() {
            if (answer1List.size() > 0) {
                Integer integer = answer1List.get(0);
                if (curPos == integer) {
                    // A second tap on the correct option while tool_2 is shown is ignored, so it
                    // cannot restart the walk.
                    if(tool_2.getVisibility()==VISIBLE){
                        return;
                    }
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起此释义的单词？");
                    answer_2.setSelected();
                    curAnswerItem = 2;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    AsyncVoicePlayer.with(readerActivity)
                            .playTerm(String.valueOf(item.get("title")), null);
                }
            }
        }
    };

    /**
     * Second meaning option: a correct pick starts grading at slot 1, and ican and uncertainly
     * later skip over this slot.
     */
    ZHWebView.OnZhClick answer_2_click = new ZHWebView.OnZhClick() {
        @Override
        public void onClick() {
            if (answer1List.size() > 1) {
                Integer integer = answer1List.get(1);
                if (curPos == integer) {
                    if(tool_2.getVisibility()==VISIBLE){
                        return;
                    }
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起此释义的单词？");
                    answer_1.setSelected();
                    curAnswerItem = 1;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    AsyncVoicePlayer.with(readerActivity)
                            .playTerm(String.valueOf(item.get("title")), null);
                }
            }
        }
    };

    /**
     * Third meaning option, handled like the second: a correct pick starts grading at slot 1.
     */
    ZHWebView.OnZhClick answer_3_click = new ZHWebView.OnZhClick() {
        @Override
        public void onClick() {
            if (answer1List.size() > 2) {
                Integer integer = answer1List.get(2);
                if (curPos == integer) {
                    if(tool_2.getVisibility()==VISIBLE){
                        return;
                    }
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起此释义的单词？");
                    answer_1.setSelected();
                    curAnswerItem = 1;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    AsyncVoicePlayer.with(readerActivity)
                            .playTerm(String.valueOf(item.get("title")), null);
                }
            }
        }
    };


    /**
     * Fourth meaning option; with fewer than four options answer1List has no index 3 and the tap
     * does nothing.
     */
    ZHWebView.OnZhClick answer_4_click = new ZHWebView.OnZhClick() {
        @Override
        public void onClick() {
            if (answer1List.size() > 3) {
                Integer integer = answer1List.get(3);
                if (curPos == integer) {
                    if(tool_2.getVisibility()==VISIBLE){
                        return;
                    }
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起此释义的单词？");
                    answer_1.setSelected();
                    curAnswerItem = 1;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    AsyncVoicePlayer.with(readerActivity)
                            .playTerm(String.valueOf(item.get("title")), null);
                }
            }
        }
    };


    /**
     * First word option, grading slot 5. Unlike the meaning page, a correct pick calls updateScore
     * with 1 for the word before the bar opens, and grading then starts at slot 6; a wrong option
     * plays its word.
     */
    View.OnClickListener answer_5_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (answer3List.size() > 0) {
                Integer integer = answer3List.get(0);
                if (curPos == integer) {
                    if(tool_2.getVisibility()==VISIBLE){
                        return;
                    }
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    ReaderActivity.getDB().updateScore(1,null,item,null,null);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起此单词的释义？");
                    answer_6.setSelected(true);
                    curAnswerItem = 6;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    AsyncVoicePlayer.with(readerActivity)
                            .playTerm(String.valueOf(item.get("title")), null);
                }
            }
        }
    };


    /**
     * Second word option: a correct pick passes 1 to updateScore and starts grading at slot 5;
     * ican and uncertainly later step over this slot.
     */
    View.OnClickListener answer_6_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (answer3List.size() > 1) {
                Integer integer = answer3List.get(1);
                if (curPos == integer) {
                    if(tool_2.getVisibility()==VISIBLE){
                        return;
                    }
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    ReaderActivity.getDB().updateScore(1,null,item,null,null);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起此单词的释义？");
                    answer_5.setSelected(true);
                    curAnswerItem = 5;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    AsyncVoicePlayer.with(readerActivity)
                            .playTerm(String.valueOf(item.get("title")), null);
                }
            }
        }
    };

    /**
     * Third word option, handled like the second.
     */
    View.OnClickListener answer_7_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (answer3List.size() > 2) {
                Integer integer = answer3List.get(2);
                if (curPos == integer) {
                    if(tool_2.getVisibility()==VISIBLE){
                        return;
                    }
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    ReaderActivity.getDB().updateScore(1,null,item,null,null);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起此单词的释义？");
                    answer_5.setSelected(true);
                    curAnswerItem = 5;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    AsyncVoicePlayer.with(readerActivity)
                            .playTerm(String.valueOf(item.get("title")), null);
                }
            }
        }
    };


    /**
     * Fourth word option; it does nothing when answer3List has fewer than four entries.
     */
    View.OnClickListener answer_8_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (answer3List.size() > 3) {
                Integer integer = answer3List.get(3);
                if (curPos == integer) {
                    if(tool_2.getVisibility()==VISIBLE){
                        return;
                    }
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    ReaderActivity.getDB().updateScore(1,null,item,null,null);
                    tool_1.setVisibility(View.GONE);
                    tool_2.setVisibility(View.VISIBLE);
                    guidanceView.setText("是否能明确回忆起此单词的释义？");
                    answer_5.setSelected(true);
                    curAnswerItem = 5;
                } else {
                    HashMap<String, Object> item = optionsWordsList.get(integer);
                    AsyncVoicePlayer.with(readerActivity)
                            .playTerm(String.valueOf(item.get("title")), null);
                }
            }
        }
    };

    /**
     * The ten letter listeners are identical; each passes its own key view to checkAnswer3.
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
     * Toggles the etyma list. Opening it reloads the words of curEtymaGroup, or leaves the list
     * empty when the shown word has none, and passes the words to readerActivity.loadWords with
     * each title also used as its show text.
     */
    View.OnClickListener showEtymaList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(etymaListContainer.getVisibility()==VISIBLE){
                etymaListContainer.setVisibility(GONE);
            }else{
                etymaListContainer.setVisibility(VISIBLE);
                etymaWordsList.clear();
                if(!TextUtils.isEmpty(curEtymaGroup)){
                    List<HashMap<String, String>> list = ReaderActivity.getDB().getWordEtymaList(curEtymaGroup);
                    etymaWordsList.addAll(list);

                    List<Word> words = new ArrayList<>();

                    for(HashMap<String, String> item : list){
                        Word w = new Word();
                        w.title = item.get("title");
                        w.show = w.title;

                        words.add(w);
                    }

                    readerActivity.loadWords(words);
                }
                // Notified after the reload in both cases, so an empty group clears rows left from
                // the previous word.
                mEtymaWordsSimpleAdapter.notifyDataSetChanged();

            }
        }
    };

    /**
     * Pages currently offered by pagerAdapter; it is changed only in the constructor,
     * GenServiceTask.onPostExecute and stopWordPlay.
     */
    List<View> viewList;

    /**
     * Serves viewList's views directly, adding each to the container on instantiateItem and
     * removing it on destroyItem.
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
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged recreate all pages, which lets
            // viewList shrink to one page and grow back.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so identity is the match.
            return view == object;
        }
    };

    /**
     * The tab handlers call setCurTitle themselves; the page listener repeats it when the page
     * actually changes and sets the same colours.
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


    /**
     * Resets all four tabs to black and colours the tab at index blue; an index outside 0 to 3
     * leaves them all black.
     */
    private void setCurTitle(int index) {
        tv_0.setTextColor(Color.BLACK);
        tv_1.setTextColor(Color.BLACK);
        tv_2.setTextColor(Color.BLACK);
        tv_3.setTextColor(Color.BLACK);
        switch (index) {
            case 0:
                tv_0.setTextColor(Color.BLUE);
                break;

            case 1:
                tv_1.setTextColor(Color.BLUE);
                break;
            case 2:
                tv_2.setTextColor(Color.BLUE);
                break;
            case 3:
                tv_3.setTextColor(Color.BLUE);
                break;
        }


    }

    /**
     * Adapter for the sources list: it renders each text value as HTML after turning line breaks
     * into br tags, and keeps a list of selected positions.
     */
    private class ListSimpleAdapter extends SimpleAdapter {
        private List<Integer> mSelectedItemPosition = new ArrayList<>();
        private LayoutInflater mInflater;
        private int mResource;

        public ListSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                 String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mResource = resource;

        }

        @Override
        public void setViewText(TextView v, String text) {
            // The CR LF pair is replaced before lone CR or LF, so it becomes one break rather than
            // two: a, CR LF, b gives a<br />b.
            text = text.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />");
            v.setText(Html.fromHtml(text));
        }


        /**
         * Reuses convertView and lets SimpleAdapter bind it; the item layout's root must be a
         * FrameLayout or the casts fail.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            FrameLayout f;
            if (convertView == null) {
                f = (FrameLayout) mInflater.inflate(mResource, null);
            } else {
                f = (FrameLayout) convertView;
            }

            f = (FrameLayout) super.getView(position, f, parent);
            return f;
        }


        //选中，需要在mSimpleAdapter置入selectId，然后调用notifyDataSetChanged
        public List<Integer> getSelectItem() {
            return mSelectedItemPosition;
        }

        /**
         * Adds rather than replaces, so the same position can be listed twice.
         */
        public void setSelectItem(final Integer selectId) {
            mSelectedItemPosition.add(selectId);
        }

        /**
         * The Integer parameter selects List.remove(Object), removing the first matching position
         * value rather than the entry at that index.
         */
        public void removeSelectItem(final Integer selectId) {
            mSelectedItemPosition.remove(selectId);
        }

        public void setUnSelectItem() {
            mSelectedItemPosition.clear();
        }
    }

    /**
     * Single-selection adapter for the session and etyma lists; -1 means no row is selected.
     */
    public class WordsSimpleAdapter extends SimpleAdapter {
        private int mSelectedItemPosition = -1;
        private LayoutInflater mInflater;
        private int mResource;

        public WordsSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int
                resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mResource = resource;

        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            FrameLayout f;
            if (convertView == null) {
                f = (FrameLayout) mInflater.inflate(mResource, null);
            } else {
                f = (FrameLayout) convertView;
            }

            View selcetView = f.findViewById(R.id.selcetView);
            // Both branches set the background because row views are recycled; a reused view would
            // otherwise keep the previous row's highlight.
            if (mSelectedItemPosition == position) {
                selcetView.setBackgroundColor(Color.rgb(255, 216, 181));
            } else {
                selcetView.setBackgroundColor(Color.TRANSPARENT);
            }

            f = (FrameLayout) super.getView(position, f, parent);
            return f;
        }


        //选中，需要在mSimpleAdapter置入selectId，然后调用notifyDataSetChanged

        public int getSelectItem() {
            return mSelectedItemPosition;
        }

        /**
         * Only stores the position; callers must call notifyDataSetChanged for the highlight to
         * move.
         */
        public void setSelectItem(final Integer selectId) {
            mSelectedItemPosition = selectId;
        }

        public void setUnSelectItem() {
            mSelectedItemPosition = -1;
        }
    }

    /**
     * Looks up content that contains a word off the main thread and fills the sources list only if
     * the word at curPos still matches.
     */
    private class WordFromTask extends AsyncTask<Void, Void, Boolean> {
        List<HashMap<String, Object>> list;
        private String title;

        WordFromTask(String title) {
            this.title = title;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a background thread; a null or empty result makes onPostExecute show
            // nothing.
            list = ReaderActivity.getDB().getContentByWord(title);
            return list!=null && list.size() > 0;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The check uses the word at curPos, not curExplainTitle, so sources for a word opened
            // from the etyma list are dropped unless it is the review word itself; results for a
            // word already left behind are dropped too.
            if (result && curPos >= 0 && curPos < wordsList.size()) {
                String word = String.valueOf(wordsList.get(curPos).get("title"));
                if (word.toLowerCase().equals(title)) {
                    wordFromView.setVisibility(VISIBLE);
                    mList.clear();
                    mList.addAll(list);
                    mSimpleAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
