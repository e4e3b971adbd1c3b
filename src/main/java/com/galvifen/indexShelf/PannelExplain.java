/*
 * Shows the detail card for one vocabulary word and keeps it in step with the word database, a
 * review-day curve and a server-side image generator. genExplainPannel is the entry point: it
 * records the mode in indexState and then fills the views through commonUi or fenjiUi. Both
 * builders set wordMap, the shared current word that every async callback re-reads so it can drop
 * results that arrive after the user has moved to another word. Both builders start a background
 * WordFromTask for source passages, schedule loadWordImage on the main handler and draw the review
 * curve, and fenjiUi also requests spoken-practice sentences. Image generation runs genWordImage,
 * then polls through mult_query_image or query_image, and reports back to the UI thread through
 * mHandler message codes.
 */
package com.galvifen.indexShelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvifen.LinearLayoutForListView.LinearLayoutBaseAdapter;
import com.galvifen.LinearLayoutForListView.LinearLayoutForListView;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncSampleSenLoader;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.loader.AsyncWordImageLoader;
import com.galvifen.pannel.PannelBase;
import com.galvifen.pannel.PannelWordNote;
import com.galvifen.reader.ColorUtils;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Sentence;
import com.galvifen.reader.User;
import com.galvifen.reader.VocabularySetup;
import com.galvifen.reader.ZHWebView;
import com.galvifen.reward.GoldCoins;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PannelExplain extends PannelBase {
    /**
     * Receives the bitmap that getBitmapFromPicassoImageView obtains, either at once or after the
     * next layout pass.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private TextView explain_titleView, exampleView, extView, attachView, stageView, example_titleView, example_zhView;
    private ZHWebView explain_zhView;
    View quxianView;
    TextView quxianTv;
    private RatingBar ratingBar;
    /**
     * Baseline word whose score is subtracted from the current word's score to decide how far to
     * lower it; when it is null, both commonUi and the voice click skip the score update.
     */
    HashMap<String, Object> firstWord;
    /**
     * The word now on screen. Async callbacks compare its title with the title they started with
     * and discard mismatches, and the diff buttons and updateWordNotes write back into it.
     */
    HashMap<String, Object> wordMap;
    private View diffView, wordFromView;
    private Button diffTopBt, diffBottomBt, noteBt, genImageBt;
    private TextView noteTv, etymaTv;
    private ImageView etymaImg, etymaImg_bg;
    private View etymaView, wordImageView;
    private View noteView;
    private LinearLayoutForListView wordFromListView;
    /**
     * Shared rows for the word-source list. Each builder clears it, then WordFromTask and
     * getOralSentence append to it, and ListSimpleAdapter.getView and the item click listener read
     * it by position.
     */
    private List<HashMap<String, Object>> mList;
    private ListSimpleAdapter mSimpleAdapter;
    private ProgressBar progressBar_gen_image;
    /**
     * Set by genExplainPannel before either builder runs. Value 2 hides the note button, skips
     * term playback on tap and changes the content preference order; only value 1 lets the diff
     * buttons reload the word list.
     */
    private int indexState = 1;// 1索引2书架
    /**
     * Task ids whose image query is in flight or has already succeeded. query_image checks and
     * adds ids under this list's lock so that repeated polls for one task do not overlap.
     */
    private List<String> queryTaskList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Runs when the explanation web view is tapped: it plays the term unless in shelf mode, then
     * lowers the word's score relative to firstWord.
     */
    ZHWebView.OnZhClick playVoice_2 = new ZHWebView.OnZhClick() {
        @Override
        public void onClick() {
            if (wordMap != null) {
                String title = String.valueOf(wordMap.get("title"));

                if (indexState != 2) {
                    AsyncVoicePlayer.with(readerActivity).playTerm(title, null);
                }
                if (firstWord != null) {
                    try {
                        // Scores are parsed from the map values, and non-numeric text lands in the
                        // catch and leaves the score alone. Example: first 10 and cur 22 give
                        // newNum 12 and updateNum -12/5 = -2, so the score becomes 20; with cur
                        // 13, newNum 3 is not above 5 and the default -1 makes it 12.
                        Integer first = Integer.parseInt(String.valueOf(firstWord.get("score")));
                        Integer cur = Integer.parseInt(String.valueOf(wordMap.get("score")));
                        Integer updateNum = -1;
                        Integer newNum = cur - first;
                        if (newNum > 5) {
                            // Integer division truncates toward zero, so newNum from 6 to 9 still
                            // gives -1, the same as the default; the drop only grows from newNum
                            // 10 upward.
                            updateNum = -1 * newNum / 5;
                        }
                        wordMap.put("score", cur + updateNum);
                        // The map is updated first so that the next tap builds on the lowered
                        // value, while the database receives only the delta.
                        ReaderActivity.getDB().updateScore(updateNum, title, null, null, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public PannelExplain(ReaderActivity activity) {
        super(activity);
        // Inflates the layout into this panel itself, so every findViewById below searches the
        // panel's own children. The sample loader must exist before any builder runs because
        // commonUi uses it.
        inflate(readerActivity, R.layout.pannel_50_explain, this);
        asyncSampleSenLoader = new AsyncSampleSenLoader();
        asyncWordImageLoader = new AsyncWordImageLoader();
        explain_titleView = (TextView) findViewById(R.id.title);
        extView = (TextView) findViewById(R.id.ext);
        stageView = (TextView) findViewById(R.id.stage);
        attachView = (TextView) findViewById(R.id.attach);
        explain_zhView = (ZHWebView) findViewById(R.id.explain_zh);
        // The web view forwards taps to playVoice_2, so one tap both plays audio and lowers the
        // score.
        explain_zhView.setOnZhClick(playVoice_2);
        example_titleView = (TextView) findViewById(R.id.example_title);
        exampleView = (TextView) findViewById(R.id.example);
        example_zhView = (TextView) findViewById(R.id.example_zh);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        diffView = findViewById(R.id.view_diff);
        diffTopBt = (Button) findViewById(R.id.button_diff_top);
        diffBottomBt = (Button) findViewById(R.id.button_diff_bottom);
        etymaView = findViewById(R.id.word_etyma);
        etymaTv = (TextView) findViewById(R.id.etyma);
        wordImageView = findViewById(R.id.word_image_view);
        etymaImg = (ImageView) findViewById(R.id.word_image);
        etymaImg_bg = (ImageView) findViewById(R.id.word_image_bg);
        genImageBt = (Button) findViewById(R.id.bt_pannel_51_image);
        progressBar_gen_image = (ProgressBar) findViewById(R.id.progressBar_gen_image);

        wordFromView = findViewById(R.id.word_from_view);
        wordFromListView = (LinearLayoutForListView) findViewById(R.id.word_from_listview);
        mList = new ArrayList<>();
        // The adapter is given mList itself, so clearing or appending to mList and then calling
        // notifyDataSetChanged is all it takes to refresh the rows.
        mSimpleAdapter = new ListSimpleAdapter(readerActivity, mList,
                R.layout.item_cut_content);
        wordFromListView.setAdapter(mSimpleAdapter);
        wordFromListView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object item, int index) {
                // Opens the tapped passage in the reader and records its read time. The row index
                // matches mList because the adapter draws from that same list.
                readerActivity.showContentByItem(mList.get(index), 1);
                ReaderActivity.getDB().updateShelfReadTime(mList.get(index));
            }
        });

        noteView = findViewById(R.id.word_note);
        noteBt = (Button) findViewById(R.id.bt_pannel_51_note);
        noteTv = (TextView) findViewById(R.id.note);
        noteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note panel is shown first and then receives the current wordMap and this
                // panel instance through initContent.
                PannelWordNote pannelWordNote = new PannelWordNote(readerActivity);
                readerActivity.showPannel(pannelWordNote);
                pannelWordNote.initContent(wordMap, PannelExplain.this);
            }
        });

        genImageBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image generation needs a signed-in user: an empty uid or the text "0" or "null"
                // opens the login dialog instead.
                if (TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid)
                        || "null".equals(ReaderActivity.mUser.uid)) {
                    readerActivity.loginDialog();
                } else {
                    genWordImage();
                }
            }
        });

        quxianView = findViewById(R.id.word_quxian);
        quxianTv = (TextView) findViewById(R.id.quxianTv);

        // Marks the word as fully known by setting its seek count to the configured maximum. The
        // button acts only when the current table is not the common one.
        diffTopBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordMap != null) {
                    final String title = String.valueOf(wordMap.get("title"));
                    if (!VocabularySetup.with().curTableIsCommon()) {
                        // The maximum is raised to at least 20 and written back to the shared
                        // setup, so fenjiUi's rating divides by the same value later.
                        if (VocabularySetup.with().max_seek_count < 20) {
                            VocabularySetup.with().max_seek_count = 20;
                        }
                        ReaderActivity.getDB().setWordSeekCount(title, VocabularySetup.with().max_seek_count);
                        ReaderActivity.getDB().setFirstOptimeIf0(title);
                        // 顶重读
                        if (indexState == 1 && (VocabularySetup.with().orderby == 6
                                || VocabularySetup.with().orderby == 7)) {
                            // Only in index mode with ordering 6 or 7 is the word list reloaded
                            // and scrolled back to this word, so the list reflects the new seek
                            // count and keeps the word in view. Other orderings and shelf mode
                            // leave the list untouched.
                            readerActivity.reLoadWordsList();
                            readerActivity.toTitleInWordsList(title);
                        }

                        ratingBar.setVisibility(View.VISIBLE);
                        // Keeps the in-memory word in line with the database write above; the bar
                        // then shows 10 of 10 stars.
                        wordMap.put("seek_count", VocabularySetup.with().max_seek_count);
                        ratingBar.setNumStars(10);
                        ratingBar.setRating(10);

                        // Top and bottom share one reward flag per title, so coins are paid once
                        // for whichever button is pressed first. The flag is set only when the
                        // reward callback fires.
                        if (!GoldCoins.with().isWordTopBottomRewarded(title)) {
                            GoldCoins.with().getGoldCoins(GoldCoins.coins_word_up,
                                    "coins_word_up", new GoldCoins.RewardCallback() {
                                @Override
                                public void rewarded(int amount, String tip) {
                                    GoldCoins.with().wordTopBottomRewarded(title);
                                    readerActivity.showRewardView(amount, tip);
                                }
                            });
                        }
                    }
                }
            }
        });
        diffBottomBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordMap != null) {
                    final String title = String.valueOf(wordMap.get("title"));
                    if (!VocabularySetup.with().curTableIsCommon()) {
                        // The opposite of the top button: the seek count drops to 0 and the bar
                        // shows no stars. List reloading and reward rules are the same as for the
                        // top button.
                        ReaderActivity.getDB().setWordSeekCount(title, 0);
                        if (indexState == 1 && (VocabularySetup.with().orderby == 6
                                || VocabularySetup.with().orderby == 7)) {
                            readerActivity.reLoadWordsList();
                            readerActivity.toTitleInWordsList(title);
                        }

                        ratingBar.setVisibility(View.VISIBLE);
                        wordMap.put("seek_count", 0);
                        ratingBar.setNumStars(10);
                        ratingBar.setRating(0);
                        if (!GoldCoins.with().isWordTopBottomRewarded(title)) {
                            GoldCoins.with().getGoldCoins(GoldCoins.coins_word_down,
                                    "coins_word_down", new GoldCoins.RewardCallback() {
                                @Override
                                public void rewarded(int amount, String tip) {
                                    GoldCoins.with().wordTopBottomRewarded(title);
                                    readerActivity.showRewardView(amount, tip);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private AsyncSampleSenLoader asyncSampleSenLoader;
    private AsyncWordImageLoader asyncWordImageLoader;

    /**
     * Builds the card for the common word table from the passed map. wordMap and firstWord are
     * replaced first because everything below, and every callback started here, reads them.
     */
    private void commonUi(HashMap<String, Object> map, HashMap<String, Object> firstWord_,
                          List<String> bookList) {
        progressBar_gen_image.setVisibility(View.GONE);
        wordMap = map;
        firstWord = firstWord_;
        final String title = String.valueOf(wordMap.get("title"));
        explain_titleView.setText(Html.fromHtml(title));
        extView.setText(Html.fromHtml(String.valueOf(wordMap.get("ext1"))));

        String stage = String.valueOf(wordMap.get("stage"));
        // Stage ids are a comma list, and empty pieces from doubled or trailing commas are
        // skipped. Example: "3,5," looks up two names and builds "A|B|", whose final pipe is cut
        // below.
        String[] _array = stage.split(",");
        stage = "";
        for (String str : _array) {
            if (!TextUtils.isEmpty(str)) {
                stage += ReaderActivity.getDB().getStageName(String.valueOf(str)) + "|";
            }
        }
        if (!TextUtils.isEmpty(stage)) {
            stage = stage.substring(0, stage.length() - 1);
        }
        String score = wordMap.get("score") + ". ";
        if (!TextUtils.isEmpty(stage)) {
            stage = " | " + stage;
        }
        // All whitespace is removed, including inside stage names, and leading or trailing pipes
        // are stripped, which also drops the " | " prefix added just above. The text becomes for
        // example "SCORE: 12. A|B", or "SCORE: 12. " when there are no stages.
        stage = stage.replaceAll("\\s+", "").replaceAll("^\\|+|\\|+$", "");
        stageView.setText("SCORE: " + score + stage);
        // Same score decay as the voice click, so each display of this card lowers the score once
        // more.
        if (firstWord != null) {
            try {
                Integer first = Integer.parseInt(String.valueOf(firstWord.get("score")));
                Integer cur = Integer.parseInt(String.valueOf(wordMap.get("score")));
                Integer updateNum = -1;
                Integer newNum = cur - first;
                if (newNum > 5) {
                    updateNum = -1 * newNum / 5;
                }
                wordMap.put("score", cur + updateNum);
                ReaderActivity.getDB().updateScore(updateNum, title, null, null, null);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Only the first matching flag is labelled, checked in the order person name, place name,
        // abbreviation. Each value must equal the string "1" to match.
        if ("1".equals(wordMap.get("is_person_name"))) {
            attachView.setText("人名");
        } else if ("1".equals(wordMap.get("is_place_name"))) {
            attachView.setText("地名");
        } else if ("1".equals(wordMap.get("is_abbreviation"))) {
            attachView.setText("缩写词");
        } else {
            attachView.setText("");
        }

        String content = "";
        // A non-empty book list makes f_content the first choice in both modes. Otherwise the mode
        // sets the order: shelf mode tries f_content and then content, and index mode tries
        // content and then f_content.
        if (bookList != null && bookList.size() > 0) {
            content = wordMap.get("f_content") == null ? "" : String.valueOf(wordMap.get("f_content"));
        }
        if (indexState == 2) {
            noteBt.setVisibility(View.GONE);
            if (TextUtils.isEmpty(content)) {
                content = wordMap.get("f_content") == null ? "" : String.valueOf(wordMap.get("f_content"));
            }
            if (TextUtils.isEmpty(content)) {
                content = String.valueOf(wordMap.get("content"));
            }
        } else {
            noteBt.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(content)) {
                content = String.valueOf(wordMap.get("content"));
            }
            if (TextUtils.isEmpty(content)) {
                content = String.valueOf(wordMap.get("f_content"));
            }
        }
        ratingBar.setVisibility(View.GONE);
        diffView.setVisibility(View.GONE);
        // Visibility follows whether any content was found, and setData is called either way.
        if (TextUtils.isEmpty(content)) {
            explain_zhView.setVisibility(View.GONE);
        } else {
            explain_zhView.setVisibility(View.VISIBLE);
        }
        explain_zhView.setData(content);


        // Word roots are looked up by title. When found, the subject is shown with the group title
        // on a second, grey line; otherwise the whole block is hidden.
        HashMap etyma = ReaderActivity.getDB().getWordEtyma(title);

        if(etyma!=null && !etyma.isEmpty()){
            etymaView.setVisibility(View.VISIBLE);
            String etyma_string = etyma.get("subject")+"<br/><font color=\"#919191\" size=\"12\">"+etyma.get("g_title")+"</font>";
            etymaTv.setText(Html.fromHtml(etyma_string));
        }else{
            etymaView.setVisibility(View.GONE);
        }

        String note = String.valueOf(wordMap.get("note"));
        String note_detail = String.valueOf(wordMap.get("note_detail"));
        // Note and detail are merged: either one alone is shown as it is, and both together are
        // joined by a line break. Line endings then become HTML breaks, with the two-character
        // pairs replaced first so that a CRLF gives one break, not two.
        if (TextUtils.isEmpty(note) && TextUtils.isEmpty(note_detail)) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(note)) {
                note = note_detail;
            } else {
                if (!TextUtils.isEmpty(note_detail)) {
                    note += "<br />" + note_detail;
                }
            }
            note = note.replace("\r\n", "<br />")
                    .replace("\n\r", "<br />")
                    .replace("\n", "<br />")
                    .replace("\r", "<br />");
            noteTv.setText(Html.fromHtml(note));
        }

        // The f_ example fields are preferred and the plain ones are the fallback, with English
        // and Chinese always taken as a pair. The "null" check also catches missing keys, since
        // String.valueOf turns a null value into that text.
        String example_en = String.valueOf(wordMap.get("f_example_en"));
        String example_zh = String.valueOf(wordMap.get("f_example_zh"));
        if (TextUtils.isEmpty(example_en) || "null".equals(example_en)) {
            example_en = String.valueOf(wordMap.get("example_en"));
            example_zh = String.valueOf(wordMap.get("example_zh"));
        }
        if (TextUtils.isEmpty(example_en) || "null".equals(example_en)) {
            example_titleView.setVisibility(View.GONE);
            exampleView.setVisibility(View.GONE);
            example_zhView.setVisibility(View.GONE);
        } else {
            example_titleView.setVisibility(View.VISIBLE);
            exampleView.setVisibility(View.VISIBLE);
            example_zhView.setVisibility(View.VISIBLE);
            // The fixed heading markup is stripped so that only the sentences remain.
            example_en = example_en.replace(
                    "<br><font color=\"#009999\">例句与用法</font><br>", "");
            exampleView.setText(Html.fromHtml(example_en));
            example_zhView.setText(Html.fromHtml(example_zh));
        }

        // With no stored example, a sample sentence is loaded asynchronously. The callback
        // compares the sentence's title with the current word, so a late result for an earlier
        // word hides the example block instead of showing the wrong sentence.
        if (TextUtils.isEmpty(example_en) || "null".equals(example_en)) {
            asyncSampleSenLoader.loadSample(title, new AsyncSampleSenLoader.LoadSampleCallback() {
                @Override
                public void sampleLoaded(Sentence sentence) {
                    String curWord = String.valueOf(wordMap.get("title"));
                    if (sentence != null && sentence.title.equals(curWord)) {
                        example_titleView.setVisibility(View.VISIBLE);
                        exampleView.setVisibility(View.VISIBLE);
                        example_zhView.setVisibility(View.VISIBLE);
                        String example_en = sentence.origin;
                        example_en = example_en.replace(
                                "<br><font color=\"#009999\">例句与用法</font><br>", "");
                        exampleView.setText(Html.fromHtml(example_en));
                        example_zhView.setText(Html.fromHtml(sentence.translate));
                    } else {
                        example_titleView.setVisibility(View.GONE);
                        exampleView.setVisibility(View.GONE);
                        example_zhView.setVisibility(View.GONE);
                    }
                }
            });
        }

        // The source list is emptied and redrawn before the task starts, so rows from the previous
        // word vanish at once.
        wordFromView.setVisibility(View.GONE);
        mList.clear();
        wordFromListView.notifyDataSetChanged();
        // Each call creates a new cached thread pool for this single task.
        new WordFromTask(title.toLowerCase()).executeOnExecutor(Executors
                .newCachedThreadPool());

        // The image views stay hidden until loadWordImage's callbacks confirm an image for this
        // word. The load itself is posted 200 ms later on the main handler rather than run inline.
        etymaImg.setVisibility(View.GONE);
        etymaImg_bg.setVisibility(View.INVISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadWordImage(title);
            }
        }, 200);
        quxianDayPoint();
    }

    /**
     * Builds the card for a non-common table. The passed map only supplies the "show" key, and
     * wordMap is reloaded from the database, so fields such as seek_count come from storage.
     * firstWord is not touched here, and the score is lowered by exactly 1 on every display.
     */
    private void fenjiUi(HashMap<String, Object> map, List<String> bookList) {
        wordMap = ReaderActivity.getDB().getFenjiWord(String.valueOf(map.get("show")));
        final String title = String.valueOf(wordMap.get("title"));
        explain_titleView.setText(Html.fromHtml(title));
        extView.setText(Html.fromHtml(String.valueOf(wordMap.get("ext1"))));
        ReaderActivity.getDB().updateScore(-1, title, null, null, null);
        progressBar_gen_image.setVisibility(View.GONE);

        // Stage, attributes and word roots are not shown for this table. The stage view is
        // INVISIBLE, so it keeps its space, while the others are GONE.
        stageView.setVisibility(View.INVISIBLE);
        attachView.setVisibility(View.GONE);

        etymaView.setVisibility(View.GONE);
        etymaImg.setVisibility(View.GONE);
        etymaImg_bg.setVisibility(View.INVISIBLE);

        wordFromView.setVisibility(View.GONE);

        String content = String.valueOf(wordMap.get("content"));
        // The CSS passed with the content pins a sound icon to the right of the body and styles
        // the part-of-speech column.
        String css = "<style>" +
                "body {background: url('file:///android_asset/icon-sound.png') " +
                "no-repeat right center / auto 18px;}" +
                "table,div{margin:0 0.5em;}" +
                ".pos{color:#888683;word-break:keep-all;white-space:nowrap;text-align:right;}" +
                ".pos,.acce{vertical-align:top;font-size:1.0em}" +
                "</style>";
        explain_zhView.setData(content, css);


        if (indexState == 2) {
            noteBt.setVisibility(View.GONE);
        } else {
            noteBt.setVisibility(View.VISIBLE);
        }
        String note = String.valueOf(wordMap.get("note"));
        String note_detail = String.valueOf(wordMap.get("note_detail"));
        if (TextUtils.isEmpty(note) && TextUtils.isEmpty(note_detail)) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(note)) {
                note = note_detail;
            } else {
                if (!TextUtils.isEmpty(note_detail)) {
                    note += "<br />" + note_detail;
                }
            }
            note = note.replace("\r\n", "<br />")
                    .replace("\n\r", "<br />")
                    .replace("\n", "<br />")
                    .replace("\r", "<br />");
            noteTv.setText(Html.fromHtml(note));
        }
        String example_en = String.valueOf(wordMap.get("example_en"));
        String example_zh = String.valueOf(wordMap.get("example_zh"));
        if (TextUtils.isEmpty(example_en) || "null".equals(example_en)) {
            example_titleView.setVisibility(View.GONE);
            exampleView.setVisibility(View.GONE);
            example_zhView.setVisibility(View.GONE);
        } else {
            example_titleView.setVisibility(View.VISIBLE);
            exampleView.setVisibility(View.VISIBLE);
            example_zhView.setVisibility(View.VISIBLE);
            example_en = example_en.replace(
                    "<br><font color=\"#009999\">例句与用法</font><br>", "");
            exampleView.setText(Html.fromHtml(example_en));
            example_zhView.setText(Html.fromHtml(example_zh));
        }

        // This table shows the seek-count rating and the top/bottom buttons. Example: seek_count 5
        // with a maximum of 20 gives 5 * 10 / 20 = 2.5 of 10 stars. Raising the maximum to 20
        // first keeps the divisor at 20 or more.
        ratingBar.setVisibility(View.VISIBLE);
        diffView.setVisibility(View.VISIBLE);
        int seek_count = Integer.parseInt(String.valueOf(wordMap.get("seek_count")));
        if (VocabularySetup.with().max_seek_count < 20) {
            VocabularySetup.with().max_seek_count = 20;
        }
        ratingBar.setNumStars(10);
        ratingBar.setRating(seek_count * 10f / VocabularySetup.with().max_seek_count);

        // Requests spoken-practice sentences for this word; rows from the reply are appended to
        // mList next to those from WordFromTask.
        getOralSentence(title);

        wordFromView.setVisibility(View.GONE);
        mList.clear();
        wordFromListView.notifyDataSetChanged();
        new WordFromTask(title.toLowerCase()).executeOnExecutor(Executors
                .newCachedThreadPool());

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadWordImage(title);
            }
        }, 200);
        quxianDayPoint();
    }

    /**
     * Derives the image file name from the title: its UTF-8 bytes in URL-safe Base64 without "="
     * padding, plus ".png". Example: "cat" becomes "Y2F0.png". genWordImage sends this name to the
     * server, and the ok callbacks compare the returned name with it, so changing it breaks the
     * matching of finished images.
     */
    private String genImageFileName(String title) {
        return Base64.getUrlEncoder()
                .withoutPadding()
                .encodeToString(title.getBytes(StandardCharsets.UTF_8)) + ".png";
    }

    /**
     * Shows the spinner, then uses Picasso.fetch to pull the image for the title without a target.
     * Only if that succeeds are the three views loaded from the same URL, each at its own size.
     */
    private void loadWordImage(String title) {
        progressBar_gen_image.setVisibility(View.VISIBLE);
        String url = "https://www.vocabapp.example/sites/default/files/wordimage/" +
                genImageFileName(title);
        int tarW = wordImageView.getWidth();
        // The target height keeps a 16:9 ratio of the image view's current width. Example: a width
        // of 1080 px gives 1080 / 1.7778 = 607 px.
        int tarH = (int) (tarW / 1.77777778f);
        Picasso.get().load(url).fetch(new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // The background images are sized to the full display width at the same 16:9
                // ratio.
                int W = getResources().getDisplayMetrics().widthPixels;
                int H = (int) (W / 1.77777778f);
                // set bg background
                ViewGroup.LayoutParams bg_params = etymaImg_bg.getLayoutParams();
                bg_params.width = W;
                bg_params.height = H;
                etymaImg_bg.setLayoutParams(bg_params);
                // tag(url) groups all three requests under the URL in Picasso.
                Picasso.get()
                        .load(url)
                        .tag(url)
                        .resize(W, H)
                        .into(etymaImg_bg, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // Stale check: if the user has moved to another word, the
                                // background is hidden and the status bar restored instead of
                                // tinted.
                                String curTitle = String.valueOf(wordMap.get("title"));
                                if (title.equals(curTitle)) {
                                    etymaImg_bg.setVisibility(View.VISIBLE);
                                    etymaImg_bg.setAlpha(ColorUtils.bgAlpha);
                                    // The status-bar tint is cached per title, and -1 means no
                                    // cached value. In that case the color is extracted from the
                                    // top edge of the loaded bitmap, adjusted with the shared
                                    // alpha and stored before use.
                                    int newColor = ColorUtils.getCachedColor(title);
                                    if (newColor == -1) {
                                        try {
                                            getBitmapFromPicassoImageView(etymaImg_bg, new BitmapCallback() {
                                                @Override
                                                public void onBitmapLoaded(Bitmap bitmap) {
                                                    int extractColor = ColorUtils.extractTopEdgeColor(bitmap,
                                                            ContextCompat.getColor(readerActivity, R.color.review_bg), ColorUtils.bgAlpha);
                                                    int newColor = ColorUtils.prepareForStatusBar(extractColor, ColorUtils.bgAlpha);
                                                    ColorUtils.setColorCache(title, newColor);
                                                    readerActivity.setStatusBarColor(newColor);
                                                }
                                            });
                                        } catch (Exception e) {
                                            throw new RuntimeException(e);
                                        }
                                    } else {
                                        readerActivity.setStatusBarColor(newColor);
                                    }
                                } else {
                                    etymaImg_bg.setVisibility(View.GONE);
                                    readerActivity.restoreStatusBar();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                etymaImg_bg.setVisibility(View.GONE);
                                readerActivity.restoreStatusBar();
                            }
                        });

                // The activity may supply its own background image view. When it does, that view
                // gets the same picture and uses INVISIBLE rather than GONE on failure or when the
                // word is stale.
                ImageView im_bg = readerActivity.getIndexImageBg();
                if (im_bg != null) {
                    ViewGroup.LayoutParams params = im_bg.getLayoutParams();
                    params.width = W;
                    params.height = H;
                    im_bg.setLayoutParams(params);
                    Picasso.get()
                            .load(url)
                            .tag(url)
                            .resize(W, H)
                            .into(im_bg, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    String curTitle = String.valueOf(wordMap.get("title"));
                                    if (title.equals(curTitle)) {
                                        im_bg.setVisibility(View.VISIBLE);
                                        im_bg.setAlpha(ColorUtils.bgAlpha);
                                    } else {
                                        im_bg.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    im_bg.setVisibility(View.INVISIBLE);
                                }
                            });
                }

                // For the current word only, the foreground image fades in over 300 ms and the
                // generate button is hidden. The spinner is hidden whether or not the word is
                // still current.
                Picasso.get()
                        .load(url)
                        .tag(url)
                        .resize(tarW, tarH)
                        .into(etymaImg, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                String curTitle = String.valueOf(wordMap.get("title"));
                                if (title.equals(curTitle)) {
                                    genImageBt.setVisibility(View.GONE);
                                    etymaImg.setVisibility(View.VISIBLE);
                                    etymaImg.setAlpha(0f);
                                    etymaImg.animate()
                                            .alpha(1f)
                                            .setDuration(300)
                                            .start();
                                }
                                progressBar_gen_image.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                // A failed foreground load offers the generate button again.
                                etymaImg.setVisibility(View.GONE);
                                genImageBt.setVisibility(View.VISIBLE);
                                progressBar_gen_image.setVisibility(View.GONE);
                            }
                        });

            }

            @Override
            public void onError(Exception e) {
                // When the fetch fails, none of the three views is loaded. The generate button is
                // offered and the status bar restored.
                ImageView im_bg = readerActivity.getIndexImageBg();
                if (im_bg != null) {
                    im_bg.setVisibility(View.INVISIBLE);
                }
                genImageBt.setVisibility(View.VISIBLE);
                progressBar_gen_image.setVisibility(View.GONE);
                readerActivity.restoreStatusBar();
            }
        });
    }

    /**
     * Gets a bitmap from an image view. A BitmapDrawable yields its bitmap immediately. Any other
     * drawable waits for the next global layout, removes the one-shot listener and renders the
     * view into a new ARGB bitmap of the view's size, so the callback runs either synchronously or
     * later on the UI thread.
     */
    public static void getBitmapFromPicassoImageView(ImageView imageView,
                                                     final BitmapCallback callback) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            callback.onBitmapLoaded(bitmap);
        } else {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The view must have a non-zero width and height by now, because
                    // Bitmap.createBitmap rejects zero dimensions.
                    Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    imageView.draw(canvas);
                    callback.onBitmapLoaded(bitmap);
                }
            });
        }
    }

    /**
     * Main-thread handler that network callbacks post to by message code: 20 hides the spinner and
     * reloads the image for the title in obj, 30 shows the spinner, and 31 and 32 hide it. Because
     * its Looper is the main one, each message is handled on the UI thread, whatever thread sent
     * it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    String title = (String) msg.obj;
                    progressBar_gen_image.setVisibility(View.GONE);
                    loadWordImage(title);
                    break;
                case 30:
                    progressBar_gen_image.setVisibility(View.VISIBLE);
                    break;
                case 31:
                    progressBar_gen_image.setVisibility(View.GONE);
                    break;
                case 32:
                    progressBar_gen_image.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Queries the database off the main thread for passages containing the word. Back on the main
     * thread, it appends them only when the lowercased current title still equals the title it was
     * started with.
     */
    private class WordFromTask extends AsyncTask<Void, Void, Boolean> {
        private String title;
        List<HashMap<String, Object>> list;

        WordFromTask(String title) {
            this.title = title;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is true only for a non-null, non-empty list, so onPostExecute does
            // nothing for an empty lookup.
            list = ReaderActivity.getDB().getContentByWord(title);
            if (list != null && list.size() > 0) {
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                String curWord = String.valueOf(wordMap.get("title"));
                if (curWord.toLowerCase().equals(title)) {
                    wordFromView.setVisibility(View.VISIBLE);
                    mList.addAll(list);
                    wordFromListView.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Row adapter for the source list. It inflates a fresh row for every position and reads
     * content from the outer mList, the same list that was passed to the constructor.
     */
    private class ListSimpleAdapter extends LinearLayoutBaseAdapter {
        private LayoutInflater mInflater;

        private int mResource;

        public ListSimpleAdapter(Context context,
                                 List<? extends Map<String, ?>> data, int resource) {
            super(context, data);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public View getView(int position) {
            FrameLayout vg;
            vg = (FrameLayout) mInflater.inflate(mResource, null);
            TextView tv_content = (TextView) vg.findViewById(R.id.tv_content);
            String content = String.valueOf(mList.get(position).get("content"));
            // Line endings become HTML breaks in the same order as in the note handling, so a CRLF
            // yields a single break.
            content = content.replace("\r\n", "<br />").replace("\n\r", "<br />")
                    .replace("\n", "<br />").replace("\r", "<br />");
            tv_content.setText(Html.fromHtml(content));
            return vg;
        }

    }

    /**
     * Public entry point. indexState is set first because both builders and the click handlers
     * read it. The vocabulary setup's common-table flag then chooses commonUi, which uses
     * firstWord_, or fenjiUi, which ignores it.
     */
    public void genExplainPannel(HashMap<String, Object> map, HashMap<String, Object> firstWord_,
                                 List<String> bookList, int index_state) {
        indexState = index_state;
        if (VocabularySetup.with().curTableIsCommon()) {
            commonUi(map, firstWord_, bookList);
        } else {
            fenjiUi(map, bookList);
        }
    }

    /**
     * Refreshes the note block after an edit. Only when at least one part is non-empty are the raw
     * values stored in wordMap and shown, merged and converted the same way as in the builders.
     * When both are empty, the block is hidden and wordMap keeps its old notes.
     */
    public void updateWordNotes(String title, String note, String note_detail) {
        if (TextUtils.isEmpty(note) && TextUtils.isEmpty(note_detail)) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setVisibility(View.VISIBLE);

            wordMap.put("note", note);
            wordMap.put("note_detail", note_detail);
            if (TextUtils.isEmpty(note)) {
                note = note_detail;
            } else {
                if (!TextUtils.isEmpty(note_detail)) {
                    note += "<br />" + note_detail;
                }
            }
            note = note.replace("\r\n", "<br />")
                    .replace("\n\r", "<br />").replace("\n", "<br />")
                    .replace("\r", "<br />");
            noteTv.setText(Html.fromHtml(note));

        }
    }

    // 按上次操作日期在复习曲线天数上标出当前节点
    private void quxianDayPoint() {
        // Both views are hidden first, so they stay hidden when the curve is turned off or nothing
        // is built. They are shown only when show_quxian is 1 and timeHtml ends up non-empty.
        quxianTv.setVisibility(View.GONE);
        quxianView.setVisibility(View.GONE);
        if (VocabularySetup.with().show_quxian == 1) {
            String optime = String.valueOf(wordMap.get("optime"));
            String timeHtml = "";
            if (!TextUtils.isEmpty(optime)) {
                String s_pox = "<font color=\"#f46700\">%s</font>";
                // Offsets in seconds for 1, 2, 4, 7, 15, 30, 90 and 180 days, matching ms_title by
                // index; 86400 s is one day.
                Long[] ms = {
                        86400L,
                        172800L,
                        345600L,
                        604800L,
                        1296000L,
                        2592000L,
                        7776000L,
                        15552000L
                };
                String[] ms_title = {
                        "1", "2", "4", "7", "15", "30", "90", "180"
                };

                long nowTime = System.currentTimeMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Each offset becomes the calendar date that many days before now, and optime
                // matches when it starts with that yyyy-MM-dd text. Example: an optime dated
                // exactly four days ago misses for 1 and 2, matches at i = 2 and highlights "4",
                // and then the loop stops.
                for (int i = 0; i < 8; i++) {
                    String t = sdf.format(new Date(nowTime - ms[i] * 1000));
                    if (optime.startsWith(t)) {
                        switch (i) {
                            case 0:
                                timeHtml = "0　" + String.format(s_pox, ms_title[0])
                                        + "　2　4　7　15　30　90　180";
                                break;
                            case 1:
                                timeHtml = "0　1　" + String.format(s_pox, ms_title[1])
                                        + "　4　7　15　30　90　180";
                                break;
                            case 2:
                                timeHtml = "0　1　2　" + String.format(s_pox, ms_title[2])
                                        + "　7　15　30　90　180";
                                break;
                            case 3:
                                timeHtml = "0　1　2　4　" + String.format(s_pox, ms_title[3])
                                        + "　15　30　90　180";
                                break;
                            case 4:
                                timeHtml = "0　1　2　4　7　" + String.format(s_pox, ms_title[4])
                                        + "　30　90　180";
                                break;
                            case 5:
                                timeHtml = "0　1　2　4　7　15　" + String.format(s_pox, ms_title[5])
                                        + "　90　180";
                                break;
                            case 6:
                                timeHtml = "0　1　2　4　7　15　30　" + String.format(s_pox, ms_title[6])
                                        + "　180";
                                break;
                            case 7:
                                timeHtml = "0　1　2　4　7　15　30　90　" + String.format(s_pox, ms_title[7]);
                                break;
                        }
                        break;
                    } else {
                        // This is set on every miss, so when no interval matches, day 0 stays
                        // highlighted; any later match overwrites it and breaks out of the loop.
                        timeHtml = "<font color=\"#f46700\">0</font>　1　2　4　7　15　30　90　180";
                    }
                }
            }

            if (!TextUtils.isEmpty(timeHtml)) {
                quxianView.setVisibility(View.VISIBLE);
                quxianTv.setVisibility(View.VISIBLE);
                quxianTv.setText(Html.fromHtml(timeHtml));
            }
        }
    }

    /**
     * Posts the word, user level, gp and a fixed source tag. A reply with r = "success" turns each
     * data entry into a DataItem map of type 16 whose url points to the oral exercise by eid and
     * level.
     */
    private void getOralSentence(final String title) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("word", title);
        params.addBodyParameter("level", String.valueOf(User.level));
        params.addBodyParameter("gp", String.valueOf(VocabularySetup.with().gp));
        params.addBodyParameter("from", "pannelExplain");

        new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.vocabapp.example/essay/get_oral", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("r").equals("success")) {
                                JSONArray data = json.getJSONArray("data");
                                List<HashMap<String, Object>> list = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject obj = data.getJSONObject(i);
                                    String sen = obj.getString("sen");
                                    String eid = obj.getString("eid");

                                    DataItem item = new DataItem();
                                    item.type = 16;
                                    item.x_id = 1;
                                    item.page_id = 1;
                                    item.content = sen;
                                    // Example: eid 42 at level 3 gives "oral/exercise/42/3/0/0".
                                    item.url = "oral/exercise/" + eid + "/" + User.level + "/0/0";
                                    item.toMapData = 1;
                                    list.add(item.getMap());
                                }
                                // Rows are added only if the reply is non-empty and the card still
                                // shows this title. JSON errors and network failures leave the
                                // list as it was.
                                if (list.size() > 0 && title.equals(String.valueOf(wordMap.get("title")))) {
                                    wordFromView.setVisibility(View.VISIBLE);
                                    mList.addAll(list);
                                    wordFromListView.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * Asks the server to create an image for the current word. isLoading blocks a second request
     * until this one ends: it becomes true in onStart and false on success or failure.
     */
    private void genWordImage() {
        if (isLoading) {
            return;
        }
        final String title = String.valueOf(wordMap.get("title"));
        String image_file_name = genImageFileName(title);
        RequestParams params = new RequestParams();
        params.addBodyParameter("title", title);
        params.addBodyParameter("image_file_name", image_file_name);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("hash", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_ACCESS_CODE");

        HttpUtils httpUtils = new HttpUtils();
        // Connection timeout is 30 s and socket timeout 300 s; both values are in milliseconds.
        httpUtils.configTimeout(1000 * 30);
        httpUtils.configSoTimeout(1000 * 300);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.vocabapp.example/ai/wordimagetask", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        isLoading = true;
                        Message msg = mHandler.obtainMessage(30, "");
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        isLoading = false;
                        String result = responseInfo.result;
                        try {
                            JSONObject json = new JSONObject(result);
                            String r = json.getString("r");
                            // A "success" reply with a task id starts timed polling through
                            // mult_query_image, and a "tasked" reply gets one immediate query. Any
                            // other reply, an empty task id or unparsable JSON hides the spinner
                            // through code 31.
                            if (r.equals("success")) {
                                final String task_id = json.getString("task_id");
                                if (TextUtils.isEmpty(task_id)) {
                                    Message msg = mHandler.obtainMessage(31, "");
                                    mHandler.sendMessage(msg);
                                } else {
                                    final String title = json.getString("title");
                                    mult_query_image(task_id, title, new DoneCallback() {
                                        @Override
                                        public void ok(String image_file_name) {
                                            String curTitle = String.valueOf(wordMap.get("title"));
                                            // Only an image whose name matches the file name of
                                            // the word now on screen triggers a reload, so a
                                            // result for an earlier word is dropped.
                                            if (image_file_name.equals(genImageFileName(curTitle))) {
                                                Message msg = mHandler.obtainMessage(20, curTitle);
                                                mHandler.sendMessage(msg);
                                            }
                                        }

                                        @Override
                                        public void cancel() {
                                        }
                                    });
                                }
                            } else if (r.equals("tasked")) {
                                final String task_id = json.getString("task_id");
                                if (TextUtils.isEmpty(task_id)) {
                                    Message msg = mHandler.obtainMessage(31, "");
                                    mHandler.sendMessage(msg);
                                } else {
                                    // Removing the id first clears any earlier in-flight or
                                    // finished mark, so query_image's duplicate check does not
                                    // skip this request.
                                    queryTaskList.remove(task_id);
                                    final String title = json.getString("title");
                                    query_image(task_id, title, new DoneCallback() {
                                        @Override
                                        public void ok(String image_file_name) {
                                            String curTitle = String.valueOf(wordMap.get("title"));
                                            if (image_file_name.equals(genImageFileName(curTitle))) {
                                                Message msg = mHandler.obtainMessage(20, curTitle);
                                                mHandler.sendMessage(msg);
                                            }
                                        }

                                        @Override
                                        public void cancel() {
                                        }
                                    });
                                }
                            } else {
                                Message msg = mHandler.obtainMessage(31, "");
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = mHandler.obtainMessage(31, "");
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Message m = mHandler.obtainMessage(31, "");
                        mHandler.sendMessage(m);
                        isLoading = false;
                    }
                });
    }

    /**
     * Guards genWordImage against parallel generation requests; it is written from the request
     * callbacks.
     */
    private boolean isLoading = false;

    // 20 秒后开始，每隔 20 秒查询一次，共 5 次
    public void mult_query_image(final String task_id, final String title, final DoneCallback doneCallback) {
        // Runs a private message loop on a thread from the activity's executor. It posts five
        // queries: i = 0, 2, 4, 6, 8 gives 10 s * i + 20 s, that is 20, 40, 60, 80 and 100 s. The
        // quit is posted after them with the same 100 s delay.
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare ties the new Handler to this pool thread, so the delayed
                // runnables run there and not on the UI thread. Once a poll succeeds,
                // queryTaskList keeps the id, and the remaining polls return at once.
                Looper.prepare();
                Handler mHandler = new Handler();
                for (int i = 0; i < 10; i += 2) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            query_image(task_id, title, doneCallback);
                        }
                    }, 10 * 1000 * i + 20 * 1000);
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, 10 * 1000 * 8 + 20 * 1000);
                // The Looper quits after the last poll has run, so the pool thread leaves loop().
                Looper.loop();
            }
        });
    }

    /**
     * Sends one status query for a generation task. The contains-and-add runs under the list's
     * lock, so two polls cannot both pass. The id is removed again on any failure or non-success
     * reply, which lets the next poll retry, but it stays after success so later polls are
     * skipped.
     */
    public void query_image(final String task_id, final String title, final DoneCallback doneCallback) {
        synchronized (queryTaskList) {
            if (queryTaskList.contains(task_id)) {
                return;
            }
            queryTaskList.add(task_id);
        }
        String image_file_name = genImageFileName(title);
        RequestParams params = new RequestParams();
        params.addBodyParameter("image_file_name", image_file_name);
        params.addBodyParameter("task_id", task_id);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("hash", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_ACCESS_CODE");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(1000 * 30);
        httpUtils.configSoTimeout(1000 * 300);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.vocabapp.example/ai/querywordimage", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        Message msg = mHandler.obtainMessage(30, "");
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject json = new JSONObject(result);
                            String r = json.getString("r");
                            // Only "success" calls the callback with the server's file name and
                            // returns early, skipping the spinner hide and id removal below. The
                            // callback's own code-20 message hides the spinner when the name
                            // matches the current word.
                            if (r.equals("success")) {
                                String image_file_name = json.getString("image_file_name");
                                if (doneCallback != null) {
                                    doneCallback.ok(image_file_name);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message msg = mHandler.obtainMessage(32, "");
                        mHandler.sendMessage(msg);
                        queryTaskList.remove(task_id);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Message m = mHandler.obtainMessage(32, "");
                        mHandler.sendMessage(m);
                        queryTaskList.remove(task_id);
                    }
                });
    }
}
