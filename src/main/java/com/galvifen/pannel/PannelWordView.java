/*
 * Shows one word entry at a time from an in-memory list of string maps, filling its title,
 * explanation, root and affix text, up to three images and an example sentence from the database
 * row that ReaderActivity.getDB() returns for it. setContent fills the list, and showWordByPos or
 * showWord picks the entry, which becomes curWord. Every button listener reads curWord, so a word
 * must be shown before any button is pressed. The marking buttons write flags to the database and
 * rewrite the entry's "show" HTML, then ask the activity to redraw its word list. The previous and
 * next buttons walk the list and report the new index through OnItemChange.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.loader.AsyncSampleSenLoader;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.loader.AsyncWordImageLoader;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Sentence;
import com.galvifen.reader.Word;
import com.galvifen.reader.ZHWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PannelWordView extends PannelBase {

    /**
     * Holds the same map objects the caller passed to setContent, because addAll copies
     * references. So the "show" edits made by del, remenber and re also appear in the caller's
     * list that notifyDataSetChangedWordList redraws.
     */
    private List<HashMap<String, String>> wordList;
    private AsyncSampleSenLoader asyncSampleSenLoader;
    private AsyncWordImageLoader asyncWordImageLoader;

    private TextView titleView;
    private TextView extView;
    private TextView attachView;
    private ZHWebView explain_zhView;
    private TextView exampleView, examplezhView;

    private Button isNameBt;
    private Button isAddressBt;
    private Button isAdBt;
    private Button delBt;
    private Button reBt;

    private Button preBt;
    private Button remenberBt;
    private Button nextBt;

    private TextView etymaTv;
    private View etymaImgView;
    private ImageView etymaImg_1;
    private ImageView etymaImg_2;
    private ImageView etymaImg_3;

    public PannelWordView(Context context) {
        this(context, null);
    }

    /**
     * defStyleAttr is ignored; construction always goes through the two-argument constructor.
     */
    public PannelWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public PannelWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view first, so every findViewById below depends on
        // these ids existing in pannel_08_word.
        inflate(context, R.layout.pannel_08_word, this);
        asyncSampleSenLoader = new AsyncSampleSenLoader();
        asyncWordImageLoader = new AsyncWordImageLoader();

        titleView = (TextView) this.findViewById(R.id.title);
        titleView.setOnClickListener(playVoice);

        extView = (TextView) this.findViewById(R.id.ext);
        attachView = (TextView) this.findViewById(R.id.attach);

        explain_zhView = (ZHWebView) this.findViewById(R.id.explain_zh);
        explain_zhView.setOnZhClick(playZhVoice);

        exampleView = (TextView) this.findViewById(R.id.example);
        examplezhView = (TextView) this.findViewById(R.id.example_zh);

        isNameBt = (Button) this.findViewById(R.id.bt_pannel_08_name);
        isNameBt.setOnClickListener(isName);
        isAddressBt = (Button) this.findViewById(R.id.bt_pannel_08_address);
        isAddressBt.setOnClickListener(isAddress);
        isAdBt = (Button) this.findViewById(R.id.bt_pannel_08_ad);
        isAdBt.setOnClickListener(isAd);
        delBt = (Button) this.findViewById(R.id.bt_pannel_08_del);
        delBt.setOnClickListener(del);
        reBt = (Button) this.findViewById(R.id.bt_pannel_08_re);
        reBt.setOnClickListener(re);

        preBt = (Button) this.findViewById(R.id.bt_pannel_08_pre);
        preBt.setOnClickListener(pre);
        remenberBt = (Button) this.findViewById(R.id.bt_pannel_08_remenber);
        remenberBt.setOnClickListener(remenber);
        nextBt = (Button) this.findViewById(R.id.bt_pannel_08_next);
        nextBt.setOnClickListener(next);

        etymaTv = (TextView) this.findViewById(R.id.etyma);
        etymaImgView = this.findViewById(R.id.word_image_view);
        etymaImg_1 = (ImageView) this.findViewById(R.id.word_image_1);
        etymaImg_2 = (ImageView) this.findViewById(R.id.word_image_2);
        etymaImg_3 = (ImageView) this.findViewById(R.id.word_image_3);

        // Starts empty, so showWordByPos and the navigation buttons find nothing until setContent
        // has been called.
        wordList = new ArrayList<>();
    }

    //——————————————————————————————————————————————————————————————————————————————————————————————
    /**
     * 播放发音
     */
    OnClickListener playVoice = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the title and tapping the Chinese explanation (playZhVoice) both play the
            // pronunciation of the current word's title.
            AsyncVoicePlayer.with(readerActivity).playTerm(curWord.get("title"), null);
        }
    };

    ZHWebView.OnZhClick playZhVoice = new ZHWebView.OnZhClick() {
        @Override
        public void onClick() {
            AsyncVoicePlayer.with(readerActivity).playTerm(curWord.get("title"), null);
        }
    };

    //——————————————————————————————————————————————————————————————————————————————————————————————
    OnClickListener isName = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The label changes at once, and the flag is written through updateWord_isName on the
            // UI thread, unlike del, which moves its insert onto the executor.
            attachView.setText("人名");
            ReaderActivity.getDB().updateWord_isName(curWord);
        }
    };

    OnClickListener isAddress = new OnClickListener() {

        @Override
        public void onClick(View v) {
            attachView.setText("地名");
            ReaderActivity.getDB().updateWord_isAddress(curWord);
        }
    };

    OnClickListener isAd = new OnClickListener() {

        @Override
        public void onClick(View v) {
            attachView.setText("缩写词");
            ReaderActivity.getDB().updateWord_isAd(curWord);
        }
    };

    OnClickListener del = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Wrapping the title in a red font tag marks the entry as deleted wherever "show" is
            // rendered as HTML, which includes this panel's title the next time showWord runs.
            curWord.put("show", "<font color=\"red\">" + curWord.get("title") + "</font>");
            readerActivity.notifyDataSetChangedWordList();
            attachView.setText(Html.fromHtml("<font color=\"red\">已删除</font>"));
            // A Word carrying the plain title as both title and show is built and kept final so
            // the background Runnable can use it after onClick returns.
            final Word word = new Word();
            word.title = curWord.get("title");
            word.show = curWord.get("title");
            ReaderActivity.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    // The insert runs on the shared executor with the literal 3; showWord
                    // separately treats a row whose "state" is "3" as deleted.
                    ReaderActivity.getDB().insertLearnFind("", word, "", "", "", "", 3);
                }
            });
        }
    };

    OnClickListener re = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Restoring "show" to the bare title removes any red or green colouring left by del or
            // remenber.
            curWord.put("show", curWord.get("title"));
            readerActivity.notifyDataSetChangedWordList();
            attachView.setText("");
            Word word = new Word();
            word.title = curWord.get("title");
            word.show = curWord.get("title");
            ReaderActivity.getDB().updateWordRe(curWord);
        }
    };

    //——————————————————————————————————————————————————————————————————————————————————————————————
    OnClickListener pre = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The position comes from indexOf, which uses HashMap equality, so an entry with the
            // same pairs as an earlier one resolves to the earlier index. If curWord is not in the
            // list, indexOf gives -1 and this becomes -2.
            int index = wordList.indexOf(curWord) - 1;
            if (index >= 0) {
                showWord(wordList.get(index));
            } else {
                // At the start of the list the panel shows a placeholder and clears every field,
                // while curWord stays on the first word. For example, with curWord at index 0, pre
                // computes -1 and lands here.
                titleView.setText("没有了");
                extView.setText("");
                attachView.setText("");
                // The encoding is set before loading an empty HTML string so the web view shows a
                // blank page instead of the previous explanation.
                explain_zhView.getSettings().setDefaultTextEncodingName("UTF-8");
                explain_zhView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                exampleView.setText("");
                examplezhView.setText("");
            }
            if(onItemChange != null){
                // The raw index is reported even when it is out of range, so a listener can
                // receive -1 or a value below it.
                onItemChange.newItem(index);
            }
        }
    };

    OnClickListener remenber = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The green font tag marks the entry as remembered in "show", in the same way as the
            // red tag in del.
            curWord.put("show", "<font color=\"#046a0b\">" + curWord.get("title") + "</font>");
            readerActivity.notifyDataSetChangedWordList();
            ReaderActivity.getDB().updateWord_remenber(curWord);
            attachView.setText(Html.fromHtml("<font color=\"#046a0b\">已记住</font>"));
        }
    };

    OnClickListener next = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // For example, in a list of 5 words with curWord at index 4, the index becomes 5,
            // fails the size check, shows the placeholder and reports 5 to onItemChange.
            int index = wordList.indexOf(curWord) + 1;
            if (index < wordList.size()) {
                showWord(wordList.get(index));
            } else {
                titleView.setText("没有了");
                extView.setText("");
                attachView.setText("");
                explain_zhView.getSettings().setDefaultTextEncodingName("UTF-8");
                explain_zhView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                exampleView.setText("");
                examplezhView.setText("");
            }
            if(onItemChange != null){
                onItemChange.newItem(index);
            }
        }
    };
    //——————————————————————————————————————————————————————————————————————————————————————————————

    public void setContent(List<HashMap<String, String>> wordList) {
        // A null argument leaves the current list untouched instead of clearing it.
        if (wordList == null) {
            return;
        }
        this.wordList.clear();
        this.wordList.addAll(wordList);
    }

    public void showWordByPos(int pos) {
        // A position outside 0..size-1 is ignored and the displayed word stays as it was.
        if (pos < 0 || pos >= wordList.size()) {
            return;
        }
        showWord(wordList.get(pos));
    }

    //当前要显示的词条
    private HashMap<String, String> curWord;

    /**
     * The database row wi is looked up before anything is cleared; wi must not be null because
     * isEmpty is called on it. The entry's "title" drives every lookup, while "show" is only
     * rendered.
     */
    public void showWord(HashMap<String, String> word) {
        curWord = word;
        final HashMap<String, Object> wi = ReaderActivity.getDB().getWord(curWord);

        // Fields are cleared first so text from the previous word does not stay on screen while
        // the asynchronous loaders below are still running.
        titleView.setText("");
        extView.setText("");
        explain_zhView.setVisibility(View.GONE);
        exampleView.setText("");
        examplezhView.setText("");

        attachView.setText("");
        attachView.setText("");
        attachView.setText("");

        // An empty row means the database has no entry for this word, so only the title
        // placeholder is shown and the etyma text and images are hidden.
        if (wi.isEmpty()) {
            // 没有该条词
            titleView.setText("没有该词条");
            etymaTv.setVisibility(View.GONE);
            etymaImgView.setVisibility(View.GONE);
        } else {
            // The title is rendered from "show" as HTML, so the colouring written by del or
            // remenber appears here.
            titleView.setText(Html.fromHtml(word.get("show")));

            // 单词详细信息
            extView.setText(String.valueOf(wi.get("ext1")));
            String explain = String.valueOf(wi.get("content"));
            explain_zhView.setData(explain);
            explain_zhView.setVisibility(View.VISIBLE);


            // 词根词缀
            final String title = word.get("title");
            HashMap etyma = ReaderActivity.getDB().getWordEtyma(title);
            // A null or empty etyma map hides the root and affix block. Otherwise its "subject"
            // and "g_title" values are shown as coloured HTML.
            if (etyma == null || etyma.isEmpty()) {
                etymaTv.setVisibility(View.GONE);
            } else {
                etymaTv.setVisibility(View.VISIBLE);
                String txt = "<font color=\"#009999\">词根词缀</font><br>" +
                        etyma.get("subject") + "<br/>" +
                        "<font color=\"#919191\" size=\"12\">" + etyma.get("g_title") + "</font>";
                etymaTv.setText(Html.fromHtml(txt));
            }
            // The image area and all three image views are hidden before the load, so setWordImage
            // and its callback decide what becomes visible.
            etymaImgView.setVisibility(View.GONE);
            etymaImg_1.setVisibility(View.GONE);
            etymaImg_2.setVisibility(View.GONE);
            etymaImg_3.setVisibility(View.GONE);
            AsyncWordImageLoader.setWordImage(etymaImgView, etymaImg_1, etymaImg_2, etymaImg_3,
                    title, new AsyncWordImageLoader.LoadWordImageCallback() {
                @Override
                public void imgLoaded(String _title, List<Bitmap> imgList) {
                    // The title captured here is compared with the loaded one. On a match the
                    // images are drawn again with no callback; otherwise the image area stays
                    // hidden. A result for a word that is no longer current is dropped.
                    if (!title.equals(curWord.get("title"))) {
                        return;
                    }
                    if (title.equals(_title)) {
                        AsyncWordImageLoader.setWordImage(etymaImgView, etymaImg_1, etymaImg_2, etymaImg_3, title, null);
                    } else {
                        etymaImgView.setVisibility(View.GONE);
                    }
                }
            });


            //例句
            if (wi.get("example_en") == null || TextUtils.isEmpty(String.valueOf(wi.get("example_en")))) {
                asyncSampleSenLoader.loadSample(curWord.get("title"), new AsyncSampleSenLoader.LoadSampleCallback() {
                    @Override
                    public void sampleLoaded(Sentence sen) {
                        // A sentence whose title no longer matches curWord belongs to a word the
                        // user has moved past and is dropped, so quick navigation cannot show an
                        // earlier word's example.
                        if (sen == null || !(sen.title.equals(curWord.get("title")))) {
                            return;
                        }
                        exampleView.setText(Html.fromHtml(sen.origin));
                        examplezhView.setText(Html.fromHtml(sen.translate));
                    }
                });
            } else {
                exampleView.setText(Html.fromHtml(String.valueOf(wi.get("example_en"))));
                examplezhView.setText(Html.fromHtml(String.valueOf(wi.get("example_zh"))));
            }

            // 人名 地名 缩写词
            if ("1".equals(wi.get("is_person_name"))) {
                attachView.setText("人名");
            }
            if ("1".equals(wi.get("is_place_name"))) {
                attachView.setText("地名");
            }
            if ("1".equals(wi.get("is_abbreviation"))) {
                attachView.setText("缩写词");
            }
            // 已删除
            if ("3".equals(wi.get("state"))) {
                attachView.setText(Html.fromHtml("<font color=\"red\">已删除</font>"));
            }
        }
        // The panel is made visible on every call, including when the word is not in the database.
        setVisibility(View.VISIBLE);
    }

    /**
     * While this is null, pre and next still move but report nothing.
     */
    OnItemChange onItemChange = null;

    /**
     * Receives the index computed by pre or next, which can be one step outside the list when the
     * end is reached.
     */
    public interface OnItemChange{
        void newItem(int index);
    }

    /**
     * The listener is replaced, not added to, and passing null stops the reports.
     */
    public void setOnItemChange(OnItemChange onItemChange){
        this.onItemChange = onItemChange;
    }
}
