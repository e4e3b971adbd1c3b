/*
 * Builds the reader's home screen: a bookshelf panel with a narrow, resizable word list beside it,
 * a pop-up function menu, a bottom bar for word playback, a recitation quiz, vocabulary setup and
 * a game view, plus a sign-in prompt. Word rows come from the app database into two shared lists,
 * optionsWordsList and wordsList, which the list adapter, the explain and recite panels, the
 * playback task and the progress counter all read. The integer indexState (1 shelf, 2 playing, 3
 * recite) gates almost every handler. Sub-panels are created on demand inside containerView and
 * are removed and nulled when another one takes over. Play and recite clicks go through a Handler
 * that either toggles playback of a bound WordReaderService or opens the quiz. A timer three
 * seconds after construction fetches sign-in state and reward constants from the server.
 */
package com.galvifen.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshDynamicListView;
import com.galvifen.en.R;
import com.galvifen.en.SplashScreenActivity;
import com.galvifen.indexShelf.PannelExplain;
import com.galvifen.indexShelf.PannelIndexSetting;
import com.galvifen.indexShelf.PannelRecite;
import com.galvifen.indexShelf.PannelSaved;
import com.galvifen.indexShelf.PannelShelf;
import com.galvifen.loader.AsyncUserLoader;
import com.galvifen.pannel.PannelBase;
import com.galvifen.pannel.PannelFenjiSetup;
import com.galvifen.pannel.PannelVocabularySetup;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Util;
import com.galvifen.reader.VocabularySetup;
import com.galvifen.reward.GoldCoins;
import com.galvifen.reward.SignIn;
import com.galvifen.reward.SigninData;
import com.galvifen.service.WordReaderService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import game.StickGameView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends PannelBase, whose inherited readerActivity field is the host activity used here for
 * window colours, dialogs, panels and service binding.
 */
public class IndexShelfView extends PannelBase {
    /**
     * Layout flag read from the config key showIndexWordsList. A value of 2 hides the word list
     * and gives the shelf three columns; any other value shows the list with two columns (see
     * showShelf). updateIndexShelfWordListViewState only changes it for the next showShelf call.
     */
    private long showWordsList = 1;
    /**
     * Cleared on every list load and passed by reference to the explain and recite panels, so they
     * see whatever it holds at call time.
     */
    private List<String> cikuNumList = new ArrayList<String>();
    /**
     * Index into wordsList of the selected word, or -1 for none. It drives the adapter highlight,
     * the explain panel and the "n/total" progress text.
     */
    private int curPos = -1;
    /**
     * Mode gate. In state 2 (playback), reloads, list taps and most buttons return early.
     * setPlayBtDisEnabled enters state 2, and setPlayBtEnabled or setPausePlayBtEnabled leave it.
     */
    private int indexState = 1;//1:shelf,2:playWord,3:recite,
    /**
     * Set whenever the list is reloaded or playback starts. The recite path re-initialises
     * PannelRecite with fresh data only while this is true, then clears it.
     */
    private boolean wordListChanged = false;
    public AsyncUserLoader asyncUserLoader;
    private FrameLayout wordsListFrameLayout;
    /**
     * Width snapshot taken by getWordsListWidth; changeWordsListWidth and animatWordsList compare
     * it against the full width held in _wordsListFrameLayout_width.
     */
    private int wordsListFrameLayout_width = 90;

    /**
     * Shows the progress text computed by WordProcessTask3.
     */
    private TextView processTV;
    //words
    private List<HashMap<String, Object>> optionsWordsList;
    /**
     * Rows actually shown. This exact list object is the adapter's data, so it is only mutated in
     * place and each change is followed by notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> wordsList;
    private WordsSimpleAdapter mWordsSimpleAdapter;
    /**
     * Pull-to-refresh wrapper; _listViewWords is the DynamicListView inside it that receives the
     * adapter, item clicks and swipe-to-dismiss.
     */
    private PullToRefreshDynamicListView listViewWords;
    private DynamicListView _listViewWords;
    private TextView stageNameTv;
    /**
     * Overlay panels are created on demand in containerView and set to null when removed, so a
     * null field means the panel is not open.
     */
    private PannelExplain pannelExplain;
    private PannelRecite pannelRecite;
    private PannelVocabularySetup pannelVocabularySetup;
    /**
     * Holds the shelf panel as its first child, with any open overlay panels added after it.
     */
    private FrameLayout containerView;
    private View funView;
    private ImageButton funBt;
    /**
     * Pop-up menu of function buttons; funBt toggles it between VISIBLE and GONE.
     */
    private View funBtView;
    private Button funBt_signin, funBt_1, funBt_2, funBt_3, funBt_me, funBt_dict, funBt_save, funBt_help;
    //底部button
    private ImageButton playWordBt,
            stopPlayWordBt,
            reciteBt,
            vocabularySetupBt,
            gameBt;
    private ImageView etymaImg_bg;

    /**
     * Floating sign-in button that loadSigninData slides in when the user has not signed in today.
     */
    private ImageButton sign_in_bt_01;

    /**
     * Container that hosts the lazily created StickGameView.
     */
    private FrameLayout game_view;
    StickGameView stickGame;
    private PannelShelf pannelShelf;
    /**
     * Full list width in pixels, from Util.dp2px of 90. It is the upper bound for dragging and the
     * target of expand animations.
     */
    private int _wordsListFrameLayout_width;

    public ImageView getEtymaImg_bg() {
        return etymaImg_bg;
    }

    /**
     * 返回键
     */
    public boolean goBack() {
        // Returns true only when nothing here consumed the back press. During playback it returns
        // false, so back does nothing. Otherwise the first visible layer found, in the order
        // explain, recite, vocabulary setup, game, is closed and false is returned.
        if (indexState == 2) {//playWord 时不退出
            return false;
        }
        if (pannelExplain != null && pannelExplain.getVisibility() == View.VISIBLE) {
            pannelExplain.setVisibility(View.GONE);
            containerView.removeView(pannelExplain);
            pannelExplain = null;

            // Explain and recite are dropped entirely, so the next open builds a fresh panel. The
            // state returns to shelf and the function bar reappears.
            indexState = 1;
            showShelf();
            showShelfIndexFunView(View.VISIBLE);
            return false;
        } else if (pannelRecite != null && pannelRecite.getVisibility() == View.VISIBLE) {
            pannelRecite.setVisibility(View.GONE);
            containerView.removeView(pannelRecite);
            pannelRecite = null;

            indexState = 1;
            showShelf();
            showShelfIndexFunView(View.VISIBLE);
            return false;
        } else if (pannelVocabularySetup != null && pannelVocabularySetup.getVisibility() == View.VISIBLE) {//vocabularySetup
            // close() reports whether the setup panel actually went away. Only then is the shelf
            // state restored, but the back press is consumed either way.
            if (pannelVocabularySetup.close()) {
                indexState = 1;
                showShelfIndexFunView(View.VISIBLE);
            }
            return false;
        } else if (stickGame != null && stickGame.getVisibility() == View.VISIBLE) {
            // The stickGame reference is kept, so the next game click takes the showView branch
            // instead of building a new game.
            stickGame.closeGame();
            indexState = 1;
            showShelfIndexFunView(View.VISIBLE);
            return false;
        }
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == 0) {
            if (pannelShelf != null && pannelShelf.getVisibility() == View.VISIBLE) {
                pannelShelf.updateShelfList();

                pannelShelf.startLoadAd();
            } else {
                pannelShelf.removeAd();
            }
            listViewWords.onRefreshComplete();
            reLoadWordsList();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Runs for VISIBLE and INVISIBLE alike. It paints the status and navigation bars in the
        // review background colour; any exception from the window calls is only logged.
        if (visibility != GONE) {
            try {
                readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                readerActivity.getWindow().setStatusBarColor(ContextCompat.getColor(readerActivity, R.color.review_bg));
                readerActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(readerActivity, R.color.review_bg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initShelfAdView() {
        pannelShelf.initAdView();
    }

    /**
     * Ads restart only while this view is on screen, but the shelf always gets its own onResume.
     */
    public void onResume() {
        if (getVisibility() == View.VISIBLE) {
            pannelShelf.startLoadAd();
        }
        pannelShelf.onResume();
    }

    public void onPause() {
        pannelShelf.onPause();
    }

    /**
     * isServiceConnected guards unbindService, which throws for a connection that is not bound.
     * The flag is reset so a later stop does not unbind again.
     */
    public void onDestroy() {
        if (mConnection != null) {
            try {
                if (isServiceConnected) {
                    readerActivity.unbindService(mConnection);
                    isServiceConnected = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pannelShelf.onDestroy();
        if (stickGame != null) {
            stickGame.destroy();
        }
    }

    /**
     * Inflates pannel_50_main into this view, looks up the menu and overlay views, reads the
     * word-list layout flag, adds the shelf panel, wires the menu, then sets up and fills the word
     * list.
     */
    public IndexShelfView(ReaderActivity readerActivity) {
        super(readerActivity);
        inflate(readerActivity, R.layout.pannel_50_main, this);

        asyncUserLoader = new AsyncUserLoader();

        wordsListFrameLayout = (FrameLayout) findViewById(R.id.list);

        containerView = (FrameLayout) findViewById(R.id.container_view);
        funView = findViewById(R.id.fun_view);

        funBt = (ImageButton) findViewById(R.id.fun_bt);
        funBtView = findViewById(R.id.fun_bt_view);
        funBt_signin = (Button) findViewById(R.id.fun_bt_signin);
        funBt_1 = (Button) findViewById(R.id.fun_bt_1);
        funBt_2 = (Button) findViewById(R.id.fun_bt_2);
        funBt_3 = (Button) findViewById(R.id.fun_bt_3);
        funBt_me = (Button) findViewById(R.id.fun_bt_me);
        funBt_dict = (Button) findViewById(R.id.fun_bt_dict);
        funBt_save = (Button) findViewById(R.id.fun_bt_save);
        funBt_help = (Button) findViewById(R.id.fun_bt_help);

        etymaImg_bg = (ImageView) findViewById(R.id.word_image_bg);
        sign_in_bt_01 = (ImageButton) findViewById(R.id.sign_in_bt_01);
        game_view = (FrameLayout) findViewById(R.id.game_view);

        //状态
        showWordsList = ReaderActivity.getDB().getConfigValueByKey("showIndexWordsList");

        // The shelf becomes the first child of containerView, so panels added later by the click
        // handlers are drawn above it.
        pannelShelf = new PannelShelf(readerActivity, this);
        containerView.addView(pannelShelf);

        _wordsListFrameLayout_width = Util.dp2px(readerActivity, 90);

        funBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening or closing the menu also hides the sign-in button and discards any open
                // vocabulary setup panel.
                sign_in_bt_01.setVisibility(GONE);
                if (pannelVocabularySetup != null) {
                    removeVocabularySetupPannel();
                }
                if (funBtView.getVisibility() == GONE) {
                    funBtView.setVisibility(View.VISIBLE);
                } else {
                    funBtView.setVisibility(View.GONE);
                }
            }
        });
        funBt_signin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                funBtView.setVisibility(View.GONE);
                showSigninView();
            }
        });
        funBt_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                funBtView.setVisibility(View.GONE);
                readerActivity.showPannelByButton(8);
            }
        });
        funBt_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                funBtView.setVisibility(View.GONE);
                PannelIndexSetting pannelSetting = new PannelIndexSetting(readerActivity);
                readerActivity.showPannel(pannelSetting);
            }
        });
        // Finishes the host activity directly, without hiding the menu first.
        funBt_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                readerActivity.finish();
            }
        });
        funBt_me.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                funBtView.setVisibility(View.GONE);
                // A uid that is empty, "0" or the literal text "null" is treated as not logged in
                // and opens the login dialog instead of panel 1.
                if (TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)) {

                    readerActivity.loginDialog();
                } else {
                    readerActivity.showPannelByButton(1);
                }
            }
        });
        funBt_dict.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                funBtView.setVisibility(View.GONE);
                readerActivity.showPannelByButton(7);
            }
        });

        funBt_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                funBtView.setVisibility(View.GONE);
                // Hides the shelf before pushing the saved-words panel through the activity.
                pannelShelf.setVisibility(View.GONE);
                PannelSaved pannelSaved = new PannelSaved(readerActivity);
                readerActivity.showPannel(pannelSaved);
            }
        });
        funBt_help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                funBtView.setVisibility(View.GONE);
                // Builds a type 6 content item for the help list and opens it through the
                // activity, with 1 as the second argument.
                DataItem dataItem = new DataItem();
                dataItem.type = 6;
                dataItem.url = "https://reader.example/news/reader/help/list";
                readerActivity.showContentByItem(dataItem.getMap(), 1);
            }
        });
        sign_in_bt_01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sign-in view and fades this button from alpha 1 to 0 over 500 ms.
                // onAnimationEnd then sets the button GONE, so it no longer takes touches.
                showSigninView();

                final ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
                animator.setDuration(500);
                animator.setStartDelay(0);
                animator.setRepeatCount(0);
                animator.setRepeatMode(ValueAnimator.RESTART);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float curPercent = (float) animation.getAnimatedValue();
                        sign_in_bt_01.setAlpha(curPercent);
                    }
                });

                Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        sign_in_bt_01.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                };
                animator.addListener(animatorListener);

                animator.start();
            }
        });
        // initWordsListView must run first, because setWordsListData fills the lists and adapter
        // it creates and writes to stageNameTv. initContentView then fills the shelf that was
        // added above.
        initWordsListView();
        showShelf();
        initContentView();
        setWordsListData();

        // On first launch, a setup panel is added as the last child of this view.
        if (SplashScreenActivity.isFirstIn) {
            PannelFenjiSetup pannelFenjiSetup = new PannelFenjiSetup(readerActivity);
            pannelFenjiSetup.setUiType(2);
            pannelFenjiSetup.initCikuSettingContent();
            this.addView(pannelFenjiSetup);
        }

        // Only onFinish matters here. The sign-in request is sent about three seconds after
        // construction; the one-second ticks do nothing.
        CountDownTimer signTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                loadSigninData();
            }
        };
        signTimer.start();
    }

    public void showShelfIndexFunView(int visibility) {
        funView.setVisibility(visibility);
    }

    /**
     * 下拉刷新词表定时器
     */
    private CountDownTimer pullDownTimer = new CountDownTimer(300, 50) {
        @Override
        public void onFinish() {
            // The reload runs 300 ms after the pull rather than inside the refresh callback.
            // setWordsListData ends the spinner with onRefreshComplete.
            reLoadWordsList();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };

    /**
     * Binds the adapter to wordsList, showing the "show" key in R.id.textView. It wraps the
     * adapter in a fade-in adapter with a 200 ms initial delay, enables click and
     * swipe-to-dismiss, and wires the five bottom-bar buttons.
     */
    private void initWordsListView() {

        listViewWords = (PullToRefreshDynamicListView) findViewById(R.id.listView_words_1);
        _listViewWords = listViewWords.getRefreshableView();
        optionsWordsList = new ArrayList<HashMap<String, Object>>();//实例化实体集合
        wordsList = new ArrayList<HashMap<String, Object>>();//实例化实体集合
        mWordsSimpleAdapter =
                new WordsSimpleAdapter(
                        readerActivity,
                        wordsList,
                        R.layout.item_words,
                        new String[]{"show"},
                        new int[]{R.id.textView}
                );

        // The fade-in wrapper is what the list holds; data changes are still announced through
        // mWordsSimpleAdapter.notifyDataSetChanged.
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(mWordsSimpleAdapter);
        animAdapter.setAbsListView(_listViewWords);
        animAdapter.getViewAnimator().setInitialDelayMillis(200);

        _listViewWords.setAdapter(animAdapter);
        _listViewWords.setOnItemClickListener(onWordsItemClickListener);
        // Swipes do not remove rows; onWordsListDismissCallback toggles the row's deleted state
        // instead.
        _listViewWords.enableSwipeToDismiss(onWordsListDismissCallback);
        listViewWords.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<DynamicListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<DynamicListView> refreshView) {
                // Pull-down only starts the delayed reload; pull-up is ignored.
                pullDownTimer.start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<DynamicListView> refreshView) {
            }
        });

        stageNameTv = (TextView) findViewById(R.id.textView_stage);
        playWordBt = (ImageButton) findViewById(R.id.bt_pannel_50_play);
        stopPlayWordBt = (ImageButton) findViewById(R.id.bt_pannel_50_stop);
        reciteBt = (ImageButton) findViewById(R.id.bt_pannel_50_recite);
        vocabularySetupBt = (ImageButton) findViewById(R.id.bt_pannel_50_playsetting);
        gameBt = (ImageButton) findViewById(R.id.bt_pannel_50_game);
        processTV = (TextView) findViewById(R.id.textView_proceed);
        playWordBt.setOnClickListener(playWord);
        stopPlayWordBt.setOnClickListener(stopPlayWord);
        reciteBt.setOnClickListener(recite);
        vocabularySetupBt.setOnClickListener(vocabularySetup);
        gameBt.setOnClickListener(gameGoClick);
    }

    /**
     * Shows or hides the word list and reflows the shelf: two columns beside a visible list, three
     * when the list is hidden.
     */
    public void showWordsList(int visibility) {
        wordsListFrameLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            setShelfListViewCol(2);
        } else {
            setShelfListViewCol(3);
        }
    }

    /**
     * 更新 showWordsList状态值
     *
     * @param show
     */
    public void updateIndexShelfWordListViewState(int show) {
        // Only stores the flag. Nothing changes on screen until the next showShelf call.
        showWordsList = show;
    }

    /**
     * Applies the stored showWordsList flag and makes the shelf visible. It does not reload any
     * data.
     */
    public void showShelf() {
        if (this.showWordsList == 2) {
            wordsListFrameLayout.setVisibility(View.GONE);
            setShelfListViewCol(3);
        } else {
            wordsListFrameLayout.setVisibility(View.VISIBLE);
            setShelfListViewCol(2);
        }
        if (pannelShelf != null) {
            pannelShelf.setVisibility(View.VISIBLE);
        }
    }

    public void showShelfAndUpdateWordList() {

        // indexState is set to 1 first, because reLoadWordsList refuses to run in playback state
        // 2.
        indexState = 1;
        showShelf();
        reLoadWordsList();

    }

    public void showShelfAndUpdateShelfList() {

        indexState = 1;
        showShelf();
        pannelShelf.updateShelfList();

    }

    /**
     * 设置书架的列数
     *
     * @param col 2 or 3
     */
    private void setShelfListViewCol(int col) {
        if (pannelShelf != null) {
            pannelShelf.setShelfListViewCol(col);
        }
    }

    /**
     * Each call starts a fresh WordProcessTask3 on a newly created cached thread pool. The
     * counting runs off the UI thread, and the text is set in onPostExecute.
     */
    private void showWordsCount() {
        WordProcessTask3 _WordProcessTask = new WordProcessTask3();
        _WordProcessTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Builds the quiz list for a graded vocabulary table. It returns early during playback, clears
     * all three lists, labels the current table, and fetches the table's words with a limit
     * argument of 50. Each word is then re-read by title through getNowReviewWordsFenji into
     * optionsWordsList, and only the first 20 go into wordsList.
     */
    private void setWordsListDataFenji() {
        if (indexState == 2) {
            return;
        }

        optionsWordsList.clear();
        wordsList.clear();
        cikuNumList.clear();

        // If none of the four table checks match, the label keeps its previous text.
        if (VocabularySetup.with().curTableIsZhk()) {
            stageNameTv.setText(Html.fromHtml("中<br/>考<br/>词<br/>库"));
        } else if (VocabularySetup.with().curTableIsGk()) {
            stageNameTv.setText(Html.fromHtml("高<br/>考<br/>词<br/>库"));
        } else if (VocabularySetup.with().curTableIsCet4()) {
            stageNameTv.setText(Html.fromHtml("四<br/>级<br/>词<br/>库"));
        } else if (VocabularySetup.with().curTableIsCet6()) {
            stageNameTv.setText(Html.fromHtml("六<br/>级<br/>词<br/>库"));
        }

        // The second argument is 50 here, versus 0 in setWordsListData and play_word_count in
        // GenServiceTask.
        List<HashMap<String, Object>> wordlist = ReaderActivity.getDB().getCurTableWords(VocabularySetup.with().cur_vocabulary, 50);

        for (int i = 0; i < wordlist.size(); i++) {
            String title = String.valueOf(wordlist.get(i).get("show"));
            // Makes one extra database query per word, keyed by its "show" text.
            optionsWordsList.add(ReaderActivity.getDB().getNowReviewWordsFenji(title));
        }

        int optionsSize = optionsWordsList.size();
        // Copies the first 20 candidates into the visible list. For example, 50 fetched rows give
        // 50 options and 20 shown words, while 12 rows give 12 of each. The first 20 entries in
        // both lists are the same map objects, so a position below 20 means the same word in
        // either list.
        for (int i = 0; i < optionsSize; i++) {
            HashMap<String, Object> wdata = optionsWordsList.get(i);
            int len = 20;
            if (i < len) {
                wordsList.add(wdata);
            }
        }
        // Marks the recite panel stale and drops the selection before redrawing.
        wordListChanged = true;
        curPos = -1;
        mWordsSimpleAdapter.setUnSelectItem();
        mWordsSimpleAdapter.notifyDataSetChanged();
        listViewWords.onRefreshComplete();
        showWordsCount();//显示进度 /20
    }

    /**
     * Loads the visible word list for the current table: the common table through
     * getNowReviewWords and any other table through getCurTableWords, both with a 0 argument. The
     * same rows are copied into optionsWordsList and wordsList. During playback (state 2) the
     * method returns without changes.
     */
    private void setWordsListData() {
        if (indexState == 2) {
            return;
        }
        if (VocabularySetup.with().curTableIsCommon()) {
            optionsWordsList.clear();
            wordsList.clear();
            cikuNumList.clear();
            stageNameTv.setText(Html.fromHtml("通<br/>用<br/>词<br/>库"));
            optionsWordsList.addAll(ReaderActivity.getDB().getNowReviewWords("", 0));
            // Both lists now hold the same map objects in the same order, so an index means the
            // same word in either list.
            wordsList.addAll(optionsWordsList);
            wordListChanged = true;
            curPos = -1;
            mWordsSimpleAdapter.setUnSelectItem();
            mWordsSimpleAdapter.notifyDataSetChanged();
            // Ends a pull-to-refresh spinner if one is running.
            listViewWords.onRefreshComplete();
        } else {
            optionsWordsList.clear();
            wordsList.clear();
            cikuNumList.clear();

            if (VocabularySetup.with().curTableIsZhk()) {
                stageNameTv.setText(Html.fromHtml("中<br/>考<br/>词<br/>库"));
            } else if (VocabularySetup.with().curTableIsGk()) {
                stageNameTv.setText(Html.fromHtml("高<br/>考<br/>词<br/>库"));
            } else if (VocabularySetup.with().curTableIsCet4()) {
                stageNameTv.setText(Html.fromHtml("四<br/>级<br/>词<br/>库"));
            } else if (VocabularySetup.with().curTableIsCet6()) {
                stageNameTv.setText(Html.fromHtml("六<br/>级<br/>词<br/>库"));
            }

            optionsWordsList.addAll(ReaderActivity.getDB().getCurTableWords(VocabularySetup.with().cur_vocabulary, 0));
            wordsList.addAll(optionsWordsList);
            wordListChanged = true;
            curPos = -1;
            mWordsSimpleAdapter.setUnSelectItem();
            mWordsSimpleAdapter.notifyDataSetChanged();
            listViewWords.onRefreshComplete();
        }
        // Progress is recounted after either branch.
        showWordsCount();
    }

    private void initContentView() {
        pannelShelf.initShelfData();
    }

    /**
     * SimpleAdapter that adds two per-row decorations: a peach background on the selected
     * position, and a text colour chosen by the row's state. State "3" marks a word that was
     * swiped out as deleted.
     */
    public class WordsSimpleAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;

        private int mResource;
        private int mSelectedItemPosition = -1;


        public WordsSimpleAdapter(Context context,
                                  List<? extends Map<String, ?>> data, int resource,
                                  String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout content;
            // Rows are recycled: a non-null convertView is reused. The cast assumes item_words has
            // a FrameLayout root.
            if (convertView == null) {
                content = (FrameLayout) mInflater.inflate(mResource, null);

            } else {
                content = (FrameLayout) convertView;
            }
            View selectView = content.findViewById(R.id.selcetView);
            // Both background colours are set on every bind, since a recycled row may still carry
            // the previous row's highlight.
            if (mSelectedItemPosition == position) {
                //选中背景色
                selectView.setBackgroundColor(Color.rgb(255, 216, 181));
            } else {
                selectView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Reads the outer wordsList directly. It is the same list passed to the constructor,
            // so positions match the adapter's data.
            HashMap<String, Object> wordObj = (HashMap<String, Object>) wordsList.get(position);

            if ("3".equals(wordObj.get("state"))) {
                ((TextView) content.findViewById(R.id.textView)).setTextColor(readerActivity.getColor(R.color.line));
            } else {
                ((TextView) content.findViewById(R.id.textView)).setTextColor(readerActivity.getColor(R.color.gray_night));
            }

            // Hands the prepared view back to SimpleAdapter as convertView, so it binds the "show"
            // text without inflating again.
            return super.getView(position, content, parent);
        }

        public int getSelectItem() {
            return mSelectedItemPosition;
        }

        public void setSelectItem(Integer mSelectedItem) {
            // Passing -1 clears the highlight, the same as setUnSelectItem.
            this.mSelectedItemPosition = mSelectedItem;
        }

        public void setUnSelectItem() {
            this.mSelectedItemPosition = -1;
        }
    }

    public void wordsListNotifyDataSetChanged() {
        // Re-applies curPos as the adapter highlight and redraws. With curPos at -1 this clears
        // the highlight.
        mWordsSimpleAdapter.setSelectItem(curPos);
        mWordsSimpleAdapter.notifyDataSetChanged();
    }

    public void setCurPos(int pos) {
        curPos = pos;
    }

    public int getCurPos() {
        return curPos;
    }

    public int getWordsListVisibility() {
        return wordsListFrameLayout.getVisibility();
    }

    public void setWordsListVisibility(int visibility) {
        wordsListFrameLayout.setVisibility(visibility);
    }

    public void reLoadWordsList() {
        // During playback nothing happens. Otherwise the visible list is emptied and redrawn at
        // once, and setWordsListData refills both lists.
        if (indexState == 2) {
            return;
        }

        wordsList.clear();
        mWordsSimpleAdapter.notifyDataSetChanged();
        optionsWordsList.clear();

        setWordsListData();
    }

    /**
     * Selects the first row whose "show" text equals title and redraws. With no match, curPos and
     * the highlight stay as they were. A null title throws inside the try and is only logged.
     */
    public void toTitleInWordsList(String title) {
        if (wordsList == null) {
            return;
        }
        try {
            for (int i = 0; i < wordsList.size(); i++) {
                HashMap<String, Object> thisMap = (HashMap<String, Object>) wordsList.get(i);
                String word = String.valueOf(thisMap.get("show"));
                if (title.equals(word)) {
                    curPos = i;
                    mWordsSimpleAdapter.setSelectItem(i);
                    mWordsSimpleAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 第一次显示pannelShelf时加载数据
     */
    public void loadBookshelfDataFirst() {
        if (pannelShelf != null) {
            pannelShelf.loadData();
        }
    }

    /*设置按钮功能*/

    //播放
    View.OnClickListener playWord = new OnClickListener() {
        // Play/pause button. It is ignored during recite; otherwise it closes the game and either
        // opens the first-use vocabulary setup or posts message 10, which MyHandler turns into
        // start or pause.
        public void onClick(View v) {
            if (indexState == 3) {
                return;
            }

            closeGame();

            // On first use the setup panel opens instead of playback. firstUse is cleared and
            // saved right away, so the next press goes on to play.
            if (VocabularySetup.with().firstUse) {
                if (pannelVocabularySetup == null) {
                    pannelVocabularySetup = new PannelVocabularySetup(readerActivity, IndexShelfView.this);
                    containerView.addView(pannelVocabularySetup);

                    if (pannelExplain != null) {
                        pannelExplain.setVisibility(View.GONE);
                        containerView.removeView(pannelExplain);
                        pannelExplain = null;
                    }
                    if (pannelRecite != null) {
                        pannelRecite.setVisibility(View.GONE);
                        containerView.removeView(pannelRecite);
                        pannelRecite = null;
                    }
                    pannelShelf.setVisibility(View.GONE);
                }

                VocabularySetup.with().firstUse = false;
                VocabularySetup.with().save();

                return;
            }
            // A setup panel left open from before is removed before playback.
            if (pannelVocabularySetup != null) {
                removeVocabularySetupPannel();
            }
            // The toggle is posted to run on the main looper after this click returns.
            // handleMessage does not read the 0 object.
            Message m = mHandler.obtainMessage(10, 0);
            mHandler.sendMessage(m);
        }
    };
    //停止
    View.OnClickListener stopPlayWord = new OnClickListener() {
        // Stop button. It first undoes the current mode: it closes the explain panel on the shelf,
        // leaves recite and reloads the list, or unbinds the service and restores the play button.
        // It then resets the shared state for a fresh start.
        public void onClick(View v) {

            closeGame();

            if (indexState == 1) {
                showShelfIndexFunView(View.VISIBLE);
                if (pannelExplain != null) {
                    pannelExplain.setVisibility(View.GONE);
                    containerView.removeView(pannelExplain);
                    pannelExplain = null;
                }
                showShelf();
            } else if (indexState == 3) {
                indexState = 1;
                if (pannelRecite != null) {
                    pannelRecite.setVisibility(View.GONE);
                    containerView.removeView(pannelRecite);
                    pannelRecite = null;
                }
                pannelShelf.setVisibility(View.VISIBLE);
                showShelfIndexFunView(View.VISIBLE);
                showShelfAndUpdateWordList();
            } else if (indexState == 2) {
                stopWordPlayerService(1);
                setPlayBtEnabled();
            }
            // stopOrPause 1 tells GenServiceTask to fetch a new list on the next play instead of
            // resuming the paused one.
            VocabularySetup.with().stopOrPause = 1;
            VocabularySetup.with().save();

            indexState = 1;

            wordListChanged = true;

            // The highlight is cleared while curPos becomes 0. If the first word is not deleted,
            // the counter reads "1/N": WordProcessTask3 raises index from -1 to 0 at row 0, then
            // adds one. If the first word is deleted, it reads "0/N".
            mWordsSimpleAdapter.setUnSelectItem();
            mWordsSimpleAdapter.notifyDataSetChanged();
            _listViewWords.setSelection(0);
            curPos = 0;
            showWordsCount();
        }
    };
    //默写功能
    View.OnClickListener recite = new OnClickListener() {
        // Recite button. It is ignored while reciting or playing. It reloads the word list
        // synchronously, then posts message 20 so startRecite runs after this click returns.
        public void onClick(View v) {
            if (indexState == 3) {
                return;
            }
            if (indexState == 2) {
                return;
            }

            closeGame();

            if (pannelVocabularySetup != null) {
                removeVocabularySetupPannel();
            }

            // The reload sets wordListChanged, so when startRecite opens the panel it
            // re-initialises it with the fresh list.
            reLoadWordsList();
            Message m = mHandler.obtainMessage(20, 0);
            mHandler.sendMessage(m);
        }
    };
    //配置项
    View.OnClickListener vocabularySetup = new OnClickListener() {
        // Setup button, ignored while reciting or playing. It creates the setup panel the first
        // time or re-shows the existing one. In both cases it discards the explain and recite
        // panels and hides the shelf.
        public void onClick(View v) {
            if (indexState == 3) {
                return;
            }
            if (indexState == 2) {
                return;
            }

            closeGame();

            if (pannelVocabularySetup == null) {
                pannelVocabularySetup = new PannelVocabularySetup(readerActivity, IndexShelfView.this);
                containerView.addView(pannelVocabularySetup);

                if (pannelExplain != null) {
                    pannelExplain.setVisibility(View.GONE);
                    containerView.removeView(pannelExplain);
                    pannelExplain = null;
                }
                if (pannelRecite != null) {
                    pannelRecite.setVisibility(View.GONE);
                    containerView.removeView(pannelRecite);
                    pannelRecite = null;
                }
                pannelShelf.setVisibility(View.GONE);
            } else {
                pannelVocabularySetup.setVisibility(View.VISIBLE);
                if (pannelExplain != null) {
                    pannelExplain.setVisibility(View.GONE);
                    containerView.removeView(pannelExplain);
                    pannelExplain = null;
                }
                if (pannelRecite != null) {
                    pannelRecite.setVisibility(View.GONE);
                    containerView.removeView(pannelRecite);
                    pannelRecite = null;
                }
                pannelShelf.setVisibility(View.GONE);
            }
        }
    };

    OnClickListener gameGoClick = new OnClickListener() {
        // Game button, blocked only during playback. It discards the setup, explain and recite
        // panels and re-shows the shelf. It then creates the game inside game_view on first use
        // (with initGameData) or calls showView on the kept instance.
        public void onClick(View v) {
            if (indexState == 2) {
                return;
            }
            if (pannelVocabularySetup != null) {
                removeVocabularySetupPannel();
            }

            if (pannelExplain != null) {
                pannelExplain.setVisibility(View.GONE);
                containerView.removeView(pannelExplain);
                pannelExplain = null;
            }
            if (pannelRecite != null) {
                pannelRecite.setVisibility(View.GONE);
                containerView.removeView(pannelRecite);
                pannelRecite = null;
            }
            pannelShelf.setVisibility(View.VISIBLE);

            if (stickGame == null) {
                stickGame = new StickGameView(readerActivity, game_view);
                game_view.addView(stickGame);

                stickGame.initGameData();
            } else {
                stickGame.showView();
            }
        }
    };
    View.OnTouchListener gameGoTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Touch variant of the game handler. It swaps the button image on press and release
            // and runs the same steps on ACTION_UP. Returning false leaves the touch unconsumed.
            if (view.getId() == R.id.bt_pannel_50_game) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    gameBt.setImageResource(R.drawable.radar_press);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    gameBt.setImageResource(R.drawable.radar);

                    if (indexState == 2) {
                        return false;
                    }
                    if (pannelVocabularySetup != null) {
                        removeVocabularySetupPannel();
                    }
                    if (pannelExplain != null) {
                        pannelExplain.setVisibility(View.GONE);
                        containerView.removeView(pannelExplain);
                        pannelExplain = null;
                    }
                    if (pannelRecite != null) {
                        pannelRecite.setVisibility(View.GONE);
                        containerView.removeView(pannelRecite);
                        pannelRecite = null;
                    }
                    pannelShelf.setVisibility(View.VISIBLE);
                    if (stickGame == null) {
                        stickGame = new StickGameView(readerActivity, game_view);
                        game_view.addView(stickGame);

                        stickGame.initGameData();
                    } else {
                        stickGame.showView();
                    }
                }
            }
            return false;
        }
    };

    /**
     * Requires pannelVocabularySetup to be non-null; every call in this class checks that first.
     * The shelf is shown again and the field is nulled, so the next open builds a new panel.
     */
    public void removeVocabularySetupPannel() {
        pannelShelf.setVisibility(View.VISIBLE);
        pannelVocabularySetup.setVisibility(View.GONE);
        containerView.removeView(pannelVocabularySetup);
        pannelVocabularySetup = null;
    }

    public void closeGame() {
        // Does nothing until a game has been created and attached to game_view.
        if (stickGame == null) {
            return;
        }
        if (game_view.getChildCount() <= 0) {
            return;
        }
        stickGame.closeGame();
    }

    /**
     * Handle
     */
    private Handler mHandler = new MyHandler(this);
    static class MyHandler extends Handler {
        WeakReference<IndexShelfView> mThis;

        MyHandler(IndexShelfView view) {
            mThis = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            IndexShelfView that = mThis.get();


            switch (msg.what) {
                // Message 10 toggles playback. While playing, it unbinds the service, restores the
                // play icon and records stopOrPause 2, so the next start resumes from
                // cur_play_title. Otherwise it starts the service task.
                case 10://vocabulary play
                    if (that.indexState == 2) {
                        that.stopWordPlayerService(1);
                        that.setPausePlayBtEnabled();

                        VocabularySetup.with().stopOrPause = 2;
                        VocabularySetup.with().save();
                    } else {
                        that.startPlayService();
                    }
                    break;
                case 20://recite
                    that.startRecite();
                    break;
            }
        }
    }

    /**
     *
     * go into recite
     */
    private void startRecite() {
        // Opens the recite quiz, or closes it back to the shelf if it is already on screen.
        // Playback blocks both.
        if (indexState == 2) {
            return;
        }

        // Fewer than 4 visible words shows an alert and changes nothing; for example, a list of 3
        // stops here.
        if (wordsList.size() < 4) {
            readerActivity.alertDialog("答题模式背单词词表数量不能少于4条！");
            return;
        }
        if (pannelRecite != null && pannelRecite.getVisibility() == View.VISIBLE) {
            indexState = 1;
            pannelRecite.setVisibility(View.GONE);
            containerView.removeView(pannelRecite);
            pannelRecite = null;
            pannelShelf.setVisibility(View.VISIBLE);
            showShelfIndexFunView(View.VISIBLE);

        } else {
            indexState = 3;
            if (pannelRecite == null) {
                pannelRecite = new PannelRecite(readerActivity);
                containerView.addView(pannelRecite);
            }

            pannelRecite.setVisibility(View.VISIBLE);
            // For a graded table, the stale list is rebuilt as 20 of up to 50 words before
            // initData. The common table keeps the list it already loaded.
            if (wordListChanged) {
                if (!VocabularySetup.with().curTableIsCommon()) {
                    setWordsListDataFenji();
                }
                pannelRecite.initData(this, wordsList, optionsWordsList, cikuNumList);
            }

            wordListChanged = false;
            showShelfIndexFunView(View.GONE);

            if (pannelExplain != null) {
                pannelExplain.setVisibility(View.GONE);
                containerView.removeView(pannelExplain);
                pannelExplain = null;
            }
            if (pannelShelf != null) {
                pannelShelf.setVisibility(View.GONE);
            }

            // genContent is called on every open, including when initData was skipped because
            // nothing changed.
            pannelRecite.genContent();

            // Hides the word list, which also switches the shelf to three columns.
            showWordsList(View.GONE);

        }
    }

    public List<HashMap<String, Object>> getWordsList() {
        return wordsList;
    }

    public void genNewWordPannel_2(int position) {
        // Shows the explain panel for wordsList[position]; out-of-range positions are ignored.
        // Re-selecting the highlighted row only re-shows the existing panel, without regenerating
        // it.
        if (position < 0 || position >= wordsList.size()) {
            return;
        }

        if (pannelExplain == null) {
            pannelExplain = new PannelExplain(readerActivity);
            containerView.addView(pannelExplain);
        }
        if (position == mWordsSimpleAdapter.getSelectItem()) {
            pannelExplain.setVisibility(View.VISIBLE);
            if (pannelRecite != null) {
                pannelRecite.setVisibility(View.GONE);
                containerView.removeView(pannelRecite);
                pannelRecite = null;
            }
            if (pannelShelf != null) {
                pannelShelf.setVisibility(View.GONE);
            }

            return;
        }

        curPos = position;
        HashMap<String, Object> selectMap = wordsList.get(position);
        mWordsSimpleAdapter.setSelectItem(position);
        mWordsSimpleAdapter.notifyDataSetChanged();
        // Rows past index 10 scroll to position + 8 so several following words stay in view; for
        // example, 15 scrolls toward 23. Earlier rows scroll to themselves.
        if (position > 10) {
            _listViewWords.smoothScrollToPosition(position + 8);
        } else {
            _listViewWords.smoothScrollToPosition(position);
        }
        showWordsCount();
        pannelExplain.setVisibility(View.VISIBLE);

        if (pannelRecite != null) {
            pannelRecite.setVisibility(View.GONE);
            containerView.removeView(pannelRecite);
            pannelRecite = null;
        }
        if (pannelShelf != null) {
            pannelShelf.setVisibility(View.GONE);
        }

        // The explain panel also receives the first row and the current indexState. GenServiceTask
        // calls this after the state is already 2.
        HashMap<String, Object> firstMap = wordsList.get(0);

        pannelExplain.genExplainPannel(selectMap, firstMap, cikuNumList, indexState);
    }


    /**
     * True only between an accepted bindService and the matching unbind.
     */
    private boolean isServiceConnected = false;
    /**
     * On connect, the service's binder is given the activity; disconnects are ignored.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((WordReaderService.ReaderWordBinder) service).setActivity(readerActivity);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void startPlayService() {
        // Builds the play list in the background, then binds the service. The play counter that
        // stopWordPlayerService turns into coins is reset here.
        GenServiceTask _GenServiceTask = new GenServiceTask();
        _GenServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        GoldCoins.with().index_words_play_count = 0;
    }

    /**
     * Runs in two steps: doInBackground decides what to play, and onPostExecute applies list
     * changes and binds WordReaderService on the main thread.
     */
    private class GenServiceTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Resume index found by matching cur_play_title. It stays 0 in the refetch branch.
         */
        private int last_play_pos = 0;
        /**
         * Words to play, by "show" text, and the subset marked deleted (state "3"). Both go to the
         * service as string-array extras.
         */
        private ArrayList<String> playList = new ArrayList<String>();
        private ArrayList<String> deletedList = new ArrayList<String>();
        /**
         * Non-null only when rows were refetched. The visible lists are replaced from it in
         * onPostExecute, not here.
         */
        private List<HashMap<String, Object>> fetchedList = null;

        public GenServiceTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Set first, so any path, even a failing one, makes recite re-initialise later.
            wordListChanged = true;
            // Paused (2): replays the rows already loaded, resuming at the last row whose text
            // equals cur_play_title. For example, a pause on the seventh word gives last_play_pos
            // 6.
            if (VocabularySetup.with().stopOrPause == 2) {
                if (optionsWordsList.size() <= 0) {
                    return false;
                }

                int optionsSize = optionsWordsList.size();
                for (int i = 0; i < optionsSize; i++) {
                    HashMap<String, Object> wdata = optionsWordsList.get(i);
                    String wd = String.valueOf(wdata.get("show"));
                    playList.add(wd);
                    String state = String.valueOf(wdata.get("state"));
                    if ("3".equals(state)) {
                        deletedList.add(wd);
                    }
                    if (wd.equals(VocabularySetup.with().cur_play_title)) {
                        last_play_pos = i;
                    }
                }
            } else if (VocabularySetup.with().stopOrPause == 1 || VocabularySetup.with().play_word_count != wordsList.size()) {
                // Stopped (1), or a play_word_count that differs from the visible list size:
                // refetches with play_word_count as the limit argument, from getNowReviewWords for
                // the common table or from the current vocabulary otherwise.
                fetchedList = new ArrayList<HashMap<String, Object>>();

                if (VocabularySetup.with().curTableIsCommon()) {
                    fetchedList.addAll(ReaderActivity.getDB().getNowReviewWords("", VocabularySetup.with().play_word_count));
                } else {
                    fetchedList.addAll(ReaderActivity.getDB().getCurTableWords(VocabularySetup.with().cur_vocabulary, VocabularySetup.with().play_word_count));
                }

                if (fetchedList.size() <= 0) {
                    return false;
                }

                int optionsSize = fetchedList.size();
                for (int i = 0; i < optionsSize; i++) {
                    HashMap<String, Object> wdata = fetchedList.get(i);
                    String wd = String.valueOf(wdata.get("show"));
                    playList.add(wd);
                    String state = String.valueOf(wdata.get("state"));
                    if ("3".equals(state)) {
                        deletedList.add(wd);
                    }
                }
            } else {
                // Any other state returns false, so onPostExecute shows the empty-list alert even
                // while words are loaded.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Applied here on the main thread, so the adapter only sees data changes there.
            if (fetchedList != null) {
                optionsWordsList.clear();
                wordsList.clear();
                optionsWordsList.addAll(fetchedList);
                wordsList.addAll(fetchedList);
                mWordsSimpleAdapter.notifyDataSetChanged();
            }
            if (result) {
                try {
                    // After a stop the highlight is cleared, so the service starts at
                    // last_play_pos, which is 0 in that branch. After a pause, a still-highlighted
                    // row takes precedence.
                    if (VocabularySetup.with().stopOrPause == 1) {
                        mWordsSimpleAdapter.setUnSelectItem();
                        mWordsSimpleAdapter.notifyDataSetChanged();
                    }
                    Intent serverIntent = new Intent(readerActivity, WordReaderService.class);
                    serverIntent.putStringArrayListExtra("data", playList);
                    serverIntent.putStringArrayListExtra("deletedData", deletedList);
                    // The start position is the highlighted row if there is one; otherwise it is
                    // last_play_pos, which the list also scrolls to.
                    int position = mWordsSimpleAdapter.getSelectItem();
                    if (position < 0) {
                        position = last_play_pos;
                        _listViewWords.setSelection(last_play_pos);
                    }
                    serverIntent.putExtra("play_pos", position);
                    // bindService's return value is kept, so later unbinds happen only if binding
                    // was accepted.
                    isServiceConnected = readerActivity.bindService(serverIntent, mConnection, Context.BIND_AUTO_CREATE);
                    // Enters playback state 2 before the explain panel is built, so
                    // genNewWordPannel_2 passes state 2.
                    setPlayBtDisEnabled();

                    genNewWordPannel_2(position);
                    readerActivity.showRewardView(0,"每词播放<br>一遍+"+GoldCoins.coins_word_play);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reached for an empty fetch, or when no play branch applied.
                readerActivity.alertDialog("词表无词条，请返回。");
            }
        }
    }

    /**
     * Unbinds the service if bound, then converts the plays counted this session into coins. For
     * example, a count of 12 with coins_word_play 2 requests 24 coins, and the callback shows its
     * amount and text in the reward view.
     */
    public void stopWordPlayerService(int type) {
        if (mConnection != null) {
            try {
                if (isServiceConnected) {
                    readerActivity.unbindService(mConnection);
                    isServiceConnected = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (GoldCoins.with().index_words_play_count > 0) {
            int c = GoldCoins.with().index_words_play_count * GoldCoins.coins_word_play;
            GoldCoins.with().getGoldCoins(c, "coins_word_play", new GoldCoins.RewardCallback() {
                @Override
                public void rewarded(int c,String s) {
                    readerActivity.showRewardView(c,s);
                }
            });
            // Zeroed so the same plays are not rewarded twice.
            GoldCoins.with().index_words_play_count = 0;
        }
    }

    /**
     * Posts the current list's word scores, for a logged-in user only. The response is ignored.
     */
    private void upLoadPlayWords() {
        if (ReaderActivity.mUser == null) {
            return;
        }
        if (TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)) {
            return;
        }
        String titles = "";
        // Joins the "title" values with "%20"; words a and b give "a%20b%20" before trimming.
        for (HashMap<String, Object> wdata : wordsList) {
            final String ti = String.valueOf(wdata.get("title"));
            titles += ti + "%20";
        }
        if (TextUtils.isEmpty(titles)) {
            return;
        }
        // Removes the last three characters, exactly one trailing "%20", so "a%20b%20" becomes
        // "a%20b".
        titles = titles.substring(0, titles.length() - 3);
        if (TextUtils.isEmpty(titles)) {
            return;
        }
        String allscore = ReaderActivity.getDB().getWordsScore(titles);
        if (TextUtils.isEmpty(allscore)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("nickname", ReaderActivity.mUser.nickname);
        params.addBodyParameter("from", "play");
        params.addBodyParameter("con", allscore);
        params.addBodyParameter("code", "YOUR_UPLOAD_CODE");

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, "https://reader.example/upload/words",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                    }
                });
    }

    /**
     * Playback mode: state 2, function bar hidden, and the button shows the pause icon.
     */
    public void setPlayBtDisEnabled() {
        indexState = 2;
        showShelfIndexFunView(View.GONE);
        playWordBt.setImageResource(android.R.drawable.ic_media_pause);
    }

    /**
     * Stop mode: back to state 1 with the play icon, the explain panel discarded and the word list
     * reloaded.
     */
    public void setPlayBtEnabled() {
        indexState = 1;
        showShelfIndexFunView(View.VISIBLE);

        playWordBt.setImageResource(android.R.drawable.ic_media_play);
        if (pannelExplain != null) {
            pannelExplain.setVisibility(View.GONE);
            containerView.removeView(pannelExplain);
            pannelExplain = null;
        }

        showShelfAndUpdateWordList();
    }

    /**
     * Pause mode sets only state 1 and the play icon. The list, selection and explain panel stay
     * as they are, so play can resume.
     */
    public void setPausePlayBtEnabled() {
        indexState = 1;
        showShelfIndexFunView(View.VISIBLE);
        playWordBt.setImageResource(android.R.drawable.ic_media_play);
    }

    /**
     * Fetches sign-in history and reward constants for mUser.uid. On a "success" reply, it
     * rebuilds the static SigninData list, slides in the sign-in button when today is not yet
     * signed, and copies the "var" values into GoldCoins. Failures and other replies change
     * nothing.
     */
    public void loadSigninData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);

        params.addBodyParameter("code", "YOUR_SIGNIN_CODE");

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, "https://reader.example/reward/signindata",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        String jsonData = arg0.result;
                        try {
                            JSONObject jsonObj = new JSONObject(jsonData);
                            if (jsonObj.getString("r").equals("success")) {
                                String _now = jsonObj.getString("now");
                                SigninData.now_timestamp = new SigninData(_now);
                                SigninData.signinData.clear();
                                // "t" is a comma-separated list of sign-in times. Empty pieces,
                                // such as one from a trailing comma, are skipped.
                                String[] timesstr = jsonObj.getString("t").split(",");
                                for (int i = 0; i < timesstr.length; i++) {
                                    String a = timesstr[i];
                                    if (!TextUtils.isEmpty(a)) {
                                        SigninData _s = new SigninData(a);
                                        SigninData.signinData.add(_s);
                                    }
                                }

                                boolean isSignIn = false;//判断是否签到

                                // Today counts as signed when the first entry's timestamp24 equals
                                // the server's now value. An empty list counts as not signed.
                                if (SigninData.signinData.size() > 0) {
                                    SigninData lastData = SigninData.signinData.get(0);
                                    long cha = SigninData.now_timestamp.timestamp24 - lastData.timestamp24;
                                    isSignIn = cha == 0;
                                }

                                if (!isSignIn) {
                                    try {
                                        FrameLayout.LayoutParams wdParams = (FrameLayout.LayoutParams) sign_in_bt_01.getLayoutParams();

                                        // The button starts 200dp beyond the right edge (a
                                        // negative margin) and slides to a 60dp margin over 500
                                        // ms.
                                        int end = Util.dp2px(readerActivity, 200);
                                        end = end * -1;

                                        int start2 = Util.dp2px(readerActivity, 60);

                                        wdParams.rightMargin = end;
                                        sign_in_bt_01.setLayoutParams(wdParams);
                                        sign_in_bt_01.setVisibility(View.VISIBLE);

                                        final ValueAnimator animator = ValueAnimator.ofInt(end, start2);
                                        animator.setDuration(500);
                                        animator.setStartDelay(0);
                                        animator.setRepeatCount(0);
                                        animator.setRepeatMode(ValueAnimator.RESTART);
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {

                                                // Each update frame writes the margin and also
                                                // starts its own one-minute timer. The first timer
                                                // to finish fades the button out if it is still
                                                // visible; later timers return at the GONE check
                                                // once that fade has ended.
                                                int curPercent = (int) animation.getAnimatedValue();
                                                wdParams.rightMargin = curPercent;
                                                sign_in_bt_01.setLayoutParams(wdParams);

                                                // 一分钟后淡出签到按钮
                                                CountDownTimer cTimer = new CountDownTimer(1000 * 60, 1000) {
                                                    @Override
                                                    public void onTick(long millisUntilFinished) {

                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        if (sign_in_bt_01.getVisibility() == View.GONE) {
                                                            return;
                                                        }
                                                        final ValueAnimator animator2 = ValueAnimator.ofFloat(1f, 0f);
                                                        animator2.setDuration(500);
                                                        animator2.setStartDelay(0);
                                                        animator2.setRepeatCount(0);
                                                        animator2.setRepeatMode(ValueAnimator.RESTART);

                                                        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                                            @Override
                                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                                float curPercent = (float) animation.getAnimatedValue();
                                                                sign_in_bt_01.setAlpha(curPercent);
                                                            }
                                                        });

                                                        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                sign_in_bt_01.setVisibility(View.GONE);
                                                            }

                                                            @Override
                                                            public void onAnimationCancel(Animator animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animator animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationStart(Animator animation) {
                                                            }
                                                        };
                                                        animator2.addListener(animatorListener);

                                                        animator2.start();
                                                    }
                                                };
                                                cTimer.start();
                                            }
                                        });

                                        animator.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Reward constants are read in a fixed order. A missing key throws
                                // JSONException, which leaves the earlier fields updated and the
                                // later ones at their old values.
                                JSONObject vJos = jsonObj.getJSONObject("var");
                                GoldCoins.coins_word_up = vJos.getInt("coins_word_up");
                                GoldCoins.coins_word_down = vJos.getInt("coins_word_down");
                                GoldCoins.coins_word_play = vJos.getInt("coins_word_play");
                                GoldCoins.coins_word_answer = vJos.getInt("coins_word_answer");
                                GoldCoins.coins_sentence_read_before_en = vJos.getInt("coins_sentence_read_before_en");
                                GoldCoins.coins_sentence_read_after_en = vJos.getInt("coins_sentence_read_after_en");
                                GoldCoins.coins_sentence_up = vJos.getInt("coins_sentence_up");
                                GoldCoins.coins_sentence_down = vJos.getInt("coins_sentence_down");
                                GoldCoins.coins_essay_read = vJos.getInt("coins_essay_read");
                                GoldCoins.coins_ting_play = vJos.getInt("coins_ting_play");
                                GoldCoins.coins_signin_period = vJos.getInt("coins_signin_period");
                                GoldCoins.BLEED_COUNT = vJos.getInt("BLEED_COUNT");
                                GoldCoins.coins_letter_game = vJos.getInt("coins_letter_game");
                                GoldCoins.game_top_level = vJos.getInt("game_top_level");
                                GoldCoins.game_level = vJos.getInt("game_level");
                                GoldCoins.total_coins = vJos.getInt("total_coins");

                                GoldCoins.coins_ai_read = vJos.getInt("coins_ai_read");
                                GoldCoins.coins_ai_check = vJos.getInt("coins_ai_check");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Builds the sign-in panel from the stored SigninData, shows it fully transparent, and fades
     * it to full opacity over 500 ms.
     */
    private void showSigninView() {
        final SignIn signIn = new SignIn(readerActivity);
        signIn.analysisSigninData();
        signIn.setAlpha(0f);
        readerActivity.showPannel(signIn);

        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curPercent = (float) animation.getAnimatedValue();
                signIn.setAlpha(curPercent);
            }
        });
        animator.start();
    }

    /**
     * 统计词表进度（当前位置/未删除词数）
     */
    private class WordProcessTask3 extends AsyncTask<Void, Void, Boolean> {
        String count_str = "";

        WordProcessTask3() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // index starts at -1 and counts non-deleted rows up to and including curPos. With
            // states 0,3,0,0 and curPos 2, the loop gives total 3 and index 1, and the increment
            // below yields "2/3". With curPos -1, only the total "3" is shown.
            int index = -1;
            int total_no_del = 0;
            try {
                for (int i = 0; i < wordsList.size(); i++) {
                    HashMap<String, Object> wd = wordsList.get(i);
                    if (wd != null) {
                        String state = String.valueOf(wd.get("state"));
                        if (!"3".equals(state)) {
                            total_no_del++;
                            if (curPos >= 0 && i <= curPos) {
                                index++;
                            }
                        }
                    }
                }
                count_str = String.valueOf(total_no_del);
                if (curPos > -1) {
                    index++;
                    count_str = index + "/" + total_no_del;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // onPostExecute ignores this null and only shows count_str, which stays empty if the
            // loop failed before the first assignment.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            processTV.setText(count_str);

        }
    }

    /**
     * Returns up to eight non-deleted words from the start of the list, separated by spaces, with
     * one randomly chosen slot prefixed by "+". For words a b c, random slot 1 gives "a +b c",
     * while slot 5 marks nothing because only three words exist. An empty list gives an empty
     * string.
     */
    public String getTitlesFromWordsList() {
        int total = wordsList.size();
        if (total == 0) {
            return "";
        }
        int l = 8;
        String response = "";
        Random rand = new Random();
        int big_pos = rand.nextInt(l);
        int big_pos_index = 0;
        for (int i = 0; i < total; i++) {
            HashMap<String, Object> wd = wordsList.get(i);
            String state = String.valueOf(wd.get("state"));
            String w = "";
            // "title" is used when present; rows without it fall back to "show".
            if (wd.containsKey("title")) {
                w = String.valueOf(wd.get("title"));
            } else {
                w = String.valueOf(wd.get("show"));
            }
            if (TextUtils.isEmpty(w)) continue;
            if ("3".equals(state)) {
                continue;
            }
            if (big_pos == big_pos_index) {
                response += "+" + w + " ";
            }else{
                response += w + " ";
            }

            big_pos_index++;

            if (big_pos_index >= l) {
                break;
            }
        }

        return response.trim();
    }

    /**
     * 随机返回词表中的一个单词
     */
    public String getTitleFromWordsList() {
        // Returns one random word from the first ten non-deleted words of at most ten characters
        // each, or null when there are none.
        int total = wordsList.size();
        if (total == 0) {
            return null;
        }
        int l = 10;
        List<String> response=new ArrayList<>();
        int big_pos_index = 0;
        for (int i = 0; i < total; i++) {
            HashMap<String, Object> wd = wordsList.get(i);
            String state = String.valueOf(wd.get("state"));
            String w = "";
            if (wd.containsKey("title")) {
                w = String.valueOf(wd.get("title"));
            } else {
                w = String.valueOf(wd.get("show"));
            }
            if (TextUtils.isEmpty(w)) continue;
            if ("3".equals(state)||w.length()>10) {
                continue;
            }

            response.add(w);
            big_pos_index++;

            if (big_pos_index >= l) {
                break;
            }
        }
        int len=response.size();
        if(len<=0){
            return null;
        }
        if(len>l) len=l;
        // Uniform pick over the collected words; for example, 4 candidates give indexes 0 to 3.
        int big_pos = new Random().nextInt(len);
        return response.get(big_pos);
    }

    public void getWordsListWidth(){
        // Snapshots the current list width. changeWordsListWidth measures its distance from this
        // snapshot, not from the live width.
        wordsListFrameLayout_width = wordsListFrameLayout.getWidth();
    }
    public void changeWordsListWidth(float distance){
        // Sets the width to snapshot + distance, clamped to 0 through the full width. With a
        // snapshot of 120 px and a full width of 270 px, distance 60 gives 180 and distance -200
        // gives 0. Widening is refused when the snapshot is already full, and narrowing is refused
        // while the list is hidden.
        if(wordsListFrameLayout_width>=_wordsListFrameLayout_width&&distance>0){
            return;
        }
        if(wordsListFrameLayout.getVisibility()==View.GONE&&distance<0){
            return;
        }
        if(wordsListFrameLayout.getVisibility()==View.GONE&&distance<0){
            return;
        }
        // A hidden list is made visible before it is widened.
        if(wordsListFrameLayout.getVisibility()==View.GONE){
            wordsListFrameLayout.setVisibility(View.VISIBLE);
        }
        int w = (int) (wordsListFrameLayout_width + distance);
        w = Math.max(0, Math.min(w, _wordsListFrameLayout_width));
        // Replaces the layout params with LinearLayout ones, so the list's parent must be a
        // LinearLayout.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
        ll.gravity = Gravity.LEFT;
        wordsListFrameLayout.setLayoutParams(ll);
    }
    /**
     * Animates from the current width to 0 when state is negative, otherwise to the full width,
     * over 300 ms. When expanding, nothing happens if the stored width already reaches the full
     * width.
     */
    public void animatWordsList(int state){
        // The skip test reads the snapshot from getWordsListWidth, while the animation below
        // starts from the live width.
        if(state>=0&&wordsListFrameLayout_width>=_wordsListFrameLayout_width){
            return;
        }

        final ValueAnimator animator =
                ValueAnimator.ofInt(wordsListFrameLayout.getWidth(),state<0?0:_wordsListFrameLayout_width);
        animator.setDuration(300);
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curPercent = (int) animation.getAnimatedValue();
                // Each frame sets a fresh LinearLayout.LayoutParams with the animated width and
                // full height.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(curPercent, LinearLayout.LayoutParams.MATCH_PARENT);
                ll.gravity = Gravity.LEFT;
                wordsListFrameLayout.setLayoutParams(ll);
            }
        });
        animator.start();
    }
    /**
     * Row tap, ignored during playback. Otherwise it discards the setup panel and game and selects
     * the tapped row. In shelf state it toggles the explain panel for that row; in recite state it
     * refreshes the quiz.
     */
    private AdapterView.OnItemClickListener onWordsItemClickListener = new AdapterView.OnItemClickListener() {
        //点击单词列表
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            if (indexState == 2) {//playing
                return;
            }

            if (pannelVocabularySetup != null) {
                removeVocabularySetupPannel();
            }

            closeGame();

            int oldPos = curPos;
            // The pull-to-refresh list has header views, so the raw position is shifted by the
            // header count to index wordsList.
            curPos = arg2 - _listViewWords.getHeaderViewsCount();
            mWordsSimpleAdapter.setSelectItem(curPos);
            mWordsSimpleAdapter.notifyDataSetChanged();

            try {
                // Reads the row from optionsWordsList at the same index, which holds the same
                // entry as wordsList at that position (see the loaders). An out-of-range index
                // throws here, and the empty catch silently drops the tap.
                HashMap<String, Object> wordSelectMap = optionsWordsList.get(curPos);

                if (indexState == 1) {
                    // Tapping the row whose explain panel is already open closes it and returns to
                    // the shelf; any other tap builds the explain panel for the tapped row.
                    if (pannelExplain != null && pannelExplain.getVisibility() == View.VISIBLE && oldPos == curPos) {
                        if (pannelRecite != null) {
                            pannelRecite.setVisibility(View.GONE);
                            containerView.removeView(pannelRecite);
                            pannelRecite = null;
                        }
                        if (pannelShelf != null) {
                            pannelShelf.setVisibility(View.VISIBLE);
                        }
                        if (pannelExplain != null) {
                            pannelExplain.setVisibility(View.GONE);
                            containerView.removeView(pannelExplain);
                            pannelExplain = null;
                        }
                    } else {
                        if (pannelRecite != null) {
                            pannelRecite.setVisibility(View.GONE);
                            containerView.removeView(pannelRecite);
                            pannelRecite = null;
                        }
                        if (pannelShelf != null) {
                            pannelShelf.setVisibility(View.GONE);
                        }
                        if (pannelExplain == null) {
                            pannelExplain = new PannelExplain(readerActivity);
                            containerView.addView(pannelExplain);
                        }
                        pannelExplain.setVisibility(View.VISIBLE);

                        pannelExplain.genExplainPannel(wordSelectMap, wordsList.get(0), cikuNumList, indexState);
                    }

                    showWordsCount();
                    processTV.setVisibility(View.VISIBLE);
                } else if (indexState == 3) {
                    if (pannelRecite == null) {
                        pannelRecite = new PannelRecite(readerActivity);
                        containerView.addView(pannelRecite);
                    }
                    pannelRecite.setVisibility(View.VISIBLE);
                    // The list is rebuilt and the recite panel re-initialised only when it is
                    // stale, as in startRecite.
                    if (wordListChanged) {
                        if (!VocabularySetup.with().curTableIsCommon()) {
                            setWordsListDataFenji();
                        }
                        pannelRecite.initData(IndexShelfView.this, wordsList, optionsWordsList, cikuNumList);
                    }

                    wordListChanged = false;
                    if (pannelExplain != null) {
                        pannelExplain.setVisibility(View.GONE);
                        containerView.removeView(pannelExplain);
                        pannelExplain = null;
                    }
                    if (pannelShelf != null) {
                        pannelShelf.setVisibility(View.GONE);
                    }

                    pannelRecite.genContent();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Swipe handler. Instead of removing rows, it toggles each swiped row's state between "3"
     * (deleted, recorded with updateWord_del) and "0" (restored with resumeWord_learn). It then
     * refreshes the highlight, the counter and any open panels.
     */
    OnDismissCallback onWordsListDismissCallback = new OnDismissCallback() {
        @Override
        public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
            for (int position : reverseSortedPositions) {
                // Positions arrive in descending order; one equal to the adapter count is past the
                // data and ends the loop.
                if (position == mWordsSimpleAdapter.getCount()) {
                    break;
                }

                synchronized (wordsList) {
                    if (position < 0 || position >= wordsList.size()) {
                        continue;
                    }
                    HashMap<String, Object> selectMap = wordsList.get(position);
                    final String state = String.valueOf(selectMap.get("state"));
                    final String w;
                    if (selectMap.containsKey("title")) {
                        w = String.valueOf(selectMap.get("title"));
                    } else {
                        w = String.valueOf(selectMap.get("show"));
                    }
                    // An empty word returns from the whole callback, so any remaining positions in
                    // this swipe are not processed.
                    if (TextUtils.isEmpty(w)) {
                        return;
                    }
                    //回退
                    if ("3".equals(state)) {
                        //数据库加回来
                        selectMap.put("state", "0");
                        ReaderActivity.getDB().resumeWord_learn(w);
                    } else {
                        selectMap.put("state", "3");
                        //数据库删除
                        ReaderActivity.getDB().updateWord_del(w);
                    }

                    if (curPos >= 0) {
                        // Swiping the word whose explain panel is open, in shelf or playback
                        // state, closes that panel and returns to the shelf.
                        if (curPos == position && (indexState == 1 || indexState == 2) && pannelExplain != null) {
                            if (pannelExplain != null) {
                                pannelExplain.setVisibility(View.GONE);
                                containerView.removeView(pannelExplain);
                                pannelExplain = null;
                            }
                            if (pannelRecite != null) {
                                pannelRecite.setVisibility(View.GONE);
                                containerView.removeView(pannelRecite);
                                pannelRecite = null;
                            }
                            if (pannelShelf != null) {
                                pannelShelf.setVisibility(View.VISIBLE);
                            }
                        }

                        mWordsSimpleAdapter.setSelectItem(curPos);
                    }

                    mWordsSimpleAdapter.notifyDataSetChanged();

                    showWordsCount();

                    // During playback, the activity's data listener, if set, receives the toggled
                    // word.
                    if (indexState == 2) {
                        if (readerActivity.onActivityDataChangedListener != null) {
                            readerActivity.onActivityDataChangedListener.onActivityDataChanged(w);
                        }
                    }

                    // In recite state the panel is created if needed, made visible and asked to
                    // regenerate its content.
                    if (indexState == 3) {
                        if (pannelRecite == null) {
                            pannelRecite = new PannelRecite(readerActivity);
                            containerView.addView(pannelRecite);
                        }
                        pannelRecite.setVisibility(View.VISIBLE);
                        if (pannelRecite != null && pannelRecite.getVisibility() == View.VISIBLE) {
                            pannelRecite.genContent();
                        }
                    }
                }
            }
        }
    };
}
