/*
 * Implements a dictionary panel inside the reader activity, built from two stacked lists. The
 * lower list (dictList) is a log of submitted or photographed text, persisted through the
 * activity's database. The upper list (wordsList) shows the distinct words of one log entry with
 * their stored explanations. Submitting or selecting an entry runs a LoadDataTask in the
 * background. The task fills wordsList, and explanations not yet stored are fetched through the
 * activity and merged back through a weak-reference Handler as message 80. Swiping a word marks it
 * remembered, and swiping a log entry deletes it. A draggable bar between the lists resizes them,
 * and tapping it opens a text ad loaded at construction. The OCR button starts a camera activity,
 * and ocrResult turns the recognition JSON into new log entries.
 */
package com.galvifen.content;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.ocr.FileUtil;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.TextAd;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.galvifen.reader.Word;
import com.galvifen.shortVideo.ContentShortView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictView extends FrameLayout {

    /**
     * Pull-to-refresh wrapper around the log list. A refresh loads the page of entries older than
     * the first loaded one.
     */
    private SwipeRefreshLayout swip;
    private DynamicListView mDictListView, mWordsListView;
    private WordsSimpleAdapter mWordsSimpleAdapter;
    private WordsDictAdapter mDictSimpleAdapter;
    private EditText inputEt;
    private ImageButton goBt,ocrBt;
    /**
     * dictList rows carry the keys id, content and timestamp. wordsList rows carry title, show and
     * hasGetMoreExplain, plus whatever Util.updateMapFromWord copies from a Word. Both lists back
     * their adapters directly, so every change must be followed by notifyDataSetChanged on the
     * matching adapter.
     */
    private List<HashMap<String, Object>> dictList, wordsList;
    public ReaderActivity readerActivity;
    /**
     * Content type code for this panel, passed to insertLogRead and setCurContentInfo.
     */
    private final int type = 10;
    private final int set_num = 200;
    /**
     * Maps a lowercased word title to the epoch second of its last explanation request. A title is
     * queued for another request only after more than 50 seconds. It is read and written in
     * doInBackground, and SERIAL_EXECUTOR keeps that to one task at a time.
     */
    private HashMap<String, Long> explain_query_list = new HashMap<>();
    /**
     * Bound to the looper of the thread that constructs this view. Word rows built in the
     * explanation callbacks reach wordsList through it.
     */
    private Handler handler = new MyHandler(this);
    View view1;
    private TextView wordListDragBt;
    /**
     * Null until loadTextAd succeeds, and reused across later responses. The drag bar's click
     * hands it to Util.toTextAd.
     */
    private TextAd textAd;

    /**
     * Inflates the panel and wires both lists through alpha-in animation adapters with a 200 ms
     * initial delay and swipe-to-dismiss. It also wires the drag bar, the refresh layout and both
     * buttons. It then loads the newest log page, requests the text ad and records a read event of
     * type 10.
     */
    public DictView(@NonNull ReaderActivity context) {
        super(context);
        readerActivity = context;
        inflate(context, R.layout.pannel_30_dict, this);
        view1 = findViewById(R.id.view_1);

        mWordsListView = (DynamicListView) findViewById(R.id.listView_words_dict);
        wordsList = new ArrayList<>();
        // Maps the row keys show, single_line and content onto the three text views of a word row.
        // Through setViewText, each value is rendered as HTML.
        mWordsSimpleAdapter = new WordsSimpleAdapter(context, wordsList, R.layout.item_words_detail_novel, new String[]{"show", "single_line", "content"}, new int[]{R.id.textView, R.id.single_line, R.id.content});
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(mWordsSimpleAdapter);
        animAdapter.setAbsListView(mWordsListView);
        animAdapter.getViewAnimator().setInitialDelayMillis(200);
        mWordsListView.setAdapter(animAdapter);
        mWordsListView.setOnItemClickListener(onWordsItemClickListener);
        mWordsListView.enableSwipeToDismiss(onWordsListDismissCallback);

        wordListDragBt=(TextView) findViewById(R.id.bt_drag);
        wordListDragBt.setOnTouchListener(wordListDragBtOnTouchListener);
        wordListDragBt.setOnClickListener(wordListDragBtOnClickListener);

        swip = (SwipeRefreshLayout) findViewById(R.id.swip_index);
        swip.setOnRefreshListener(onRefreshListener);
        swip.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        mDictListView = (DynamicListView) findViewById(R.id.list_view_dict);
        dictList = new ArrayList<>();
        mDictSimpleAdapter = new WordsDictAdapter(context, dictList, R.layout.item_dict_content, new String[]{"content"}, new int[]{R.id.textView});
        AlphaInAnimationAdapter animAdapter1 = new AlphaInAnimationAdapter(mDictSimpleAdapter);
        animAdapter1.setAbsListView(mDictListView);
        animAdapter1.getViewAnimator().setInitialDelayMillis(200);
        mDictListView.setAdapter(animAdapter1);
        mDictListView.setOnItemClickListener(onDictItemClickListener);
        mDictListView.enableSwipeToDismiss(onDictListDismissCallback);
        goBt = (ImageButton) findViewById(R.id.imageButton);
        inputEt = (EditText) findViewById(R.id.editText);
        ocrBt = (ImageButton) findViewById(R.id.ocr_imageButton);
        goBt.setOnClickListener(goBtOnClickListener);
        ocrBt.setOnClickListener(ocrBtOnClickListener);

        // Must follow the adapter setup, because loadData sets the selection on mDictSimpleAdapter
        // and refreshes it.
        loadData(0);
        loadTextAd();

        ReaderActivity.getDB().insertLogRead(type, 0, 0);
    }

    @Override
    public void setVisibility(int visibility) {
        // Each time the panel is made visible, it registers itself as the activity's current
        // content with type 10 and no id.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            ReaderActivity.setCurContentInfo(type, 0, "");
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != GONE) {
            try {
                readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                readerActivity.getWindow().setStatusBarColor(ContextCompat.getColor(readerActivity, R.color.review_bg));
                readerActivity.getWindow().setNavigationBarColor(Color.WHITE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a submit. It rejects empty input and input containing Chinese characters, then marks
     * each distinct word for review. It either appends the text to the last log entry or creates a
     * new entry, selects and scrolls to that entry, clears the field and explains the whole
     * resulting text.
     */
    OnClickListener goBtOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            String s = inputEt.getText().toString().trim();
            if (TextUtils.isEmpty(s)) {
                return;
            }

            try {
                // Matches one CJK unified ideograph in U+4E00 to U+9FA5. A single match anywhere
                // sets an error on the field and stops the submit, so "apple 苹果" is rejected
                // entirely.
                String regEx = "[\\u4e00-\\u9fa5]";
                Pattern pat = Pattern.compile(regEx);
                Matcher matcher = pat.matcher(s);
                boolean flg = false;
                while (matcher.find()) {
                    flg = true;
                }
                if (flg) {
                    inputEt.setError("暂不支持汉译英");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<String> l = new ArrayList<>();
            // Punctuation other than the hyphen becomes a space before splitting on whitespace.
            // For example, "well-known, fine!" yields "well-known" and "fine".
            String[] words = s.replaceAll("[\\p{P}\\p{Punct}&&[^-]]", " ").split("[\\s]+");
            for (String word : words) {
                word = word.trim();
                if (TextUtils.isEmpty(word)) {
                    continue;
                }
                // This de-duplication is case-sensitive, so "The" and "the" each reach
                // setWordToReviewState_fromDict.
                if (!l.contains(word)) {
                    ReaderActivity.getDB().setWordToReviewState_fromDict(word);
                    l.add(word);
                }
            }

            String oldContent = "";
            if (dictList.size() > 0) {
                Map<String, Object> lastitem = dictList.get(dictList.size() - 1);
                oldContent = String.valueOf(lastitem.get("content"));
            }

            // Short input is appended to the last log entry instead of creating a new one
            boolean newone = true;
            long id;
            // Short input is merged into the last entry. For example, last entry "apple, pear" (11
            // chars) plus input "grape" (5 chars) totals 16, which is under 50, so the entry
            // becomes "apple, pear, grape" and its database row is updated by id. The ", "
            // separator is not counted in the limit. With an empty log, a new entry is always
            // created.
            if ((s.length() + oldContent.length() < 50) && dictList.size() > 0) {
                Map<String, Object> map = dictList.get(dictList.size() - 1);
                s = oldContent + ", " + s;
                map.put("content", s);
                String dictLog_id = String.valueOf(map.get("id"));
                ReaderActivity.getDB().updateDictLogItem(dictLog_id, s);
                newone = false;
            }
            if (newone) {
                // The database returns the new row id, which the row keeps so that later merges
                // and swipe deletion can address it.
                id = ReaderActivity.getDB().addDictLogItem(s);
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", id);
                map.put("content", s);
                map.put("timestamp", 0);
                dictList.add(map);
            }
            // The merged or new entry is always the last row, so selection and scrolling target
            // the last index.
            mDictSimpleAdapter.setSelectItem(dictList.size() - 1);
            mDictSimpleAdapter.notifyDataSetChanged();
            mDictListView.smoothScrollToPosition(dictList.size() - 1);

            inputEt.setText("");
            // Passes the full merged text with filter off, so every word is listed, including
            // words already remembered.
            explainItem(s, false);
        }
    };

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // Uses the id of the oldest loaded entry (index 0) as the paging cursor. With an empty
        // list or an id that does not parse, _id stays 0 and loadData reloads the newest page from
        // scratch instead.
        @Override
        public void onRefresh() {
            int _id = 0;
            if (dictList.size() > 0) {
                Map<String, Object> map = dictList.get(0);
                try {
                    _id = Integer.parseInt(String.valueOf(map.get("id")));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            loadData(_id);
        }
    };

    /**
     * The latest pending LoadDataTask, or null when none is pending. Only explainItem and the
     * task's own callbacks change it.
     */
    LoadDataTask mLoadTask;

    /**
     * Runs the database load synchronously on the calling thread. A lastId of 0 replaces the list
     * with the newest page and selects the last row. Any other lastId prepends the page loaded for
     * that cursor and shifts the selection by the number of rows added, so the same entry stays
     * selected.
     */
    private void loadData(int lastId) {

        if (lastId == 0) {
            dictList.clear();

            List<HashMap<String, Object>> l = ReaderActivity.getDB().loadDictLog(lastId);
            dictList.addAll(l);
            // Stops the refresh spinner only when the layout is actually on screen.
            if (swip.isShown()) swip.setRefreshing(false);
            mDictSimpleAdapter.setSelectItem(dictList.size() - 1);
            mDictSimpleAdapter.notifyDataSetChanged();
        } else {
            int oldnum = dictList.size();
            int selectindex = mDictSimpleAdapter.getSelectItem();

            List<HashMap<String, Object>> l = ReaderActivity.getDB().loadDictLog(lastId);
            dictList.addAll(0, l);
            int newnum = dictList.size();
            // For example, with 20 rows loaded and row 5 selected, prepending 15 rows gives a size
            // of 35 and a selection of 15 + 5 = 20, which is the same entry as before.
            int selectindex2 = (newnum - oldnum) + selectindex;
            if (swip.isShown()) swip.setRefreshing(false);
            mDictSimpleAdapter.setSelectItem(selectindex2);
            mDictSimpleAdapter.notifyDataSetChanged();
            mDictListView.smoothScrollToPosition(selectindex2);
        }

    }

    /**
     * Parses one text into word rows off the UI thread. _list becomes the new wordsList content,
     * and __list collects the words whose explanation must still be requested.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        private String con;
        private boolean filter = false;
        private List<HashMap<String, Object>> _list;
        private List<Word> __list;

        /**
         * With _filter true, remembered words are skipped (used when a log row is tapped). With
         * _filter false, every word is listed (used on submit).
         */
        private LoadDataTask(String content, boolean _filter) {
            con = content;
            filter = _filter;
            _list = new ArrayList<>();
            __list = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Split the text into distinct lowercase words
            ArrayList<Word> content = new ArrayList<>();
            List<String> titleList = new ArrayList<>();
            // Applies the same punctuation rule as submit, but de-duplicates on the lowercased
            // title while keeping the first casing seen for display. For example, "Run run RUN"
            // gives one Word with show "Run" and title "run".
            con = con.replaceAll("[\\p{P}\\p{Punct}&&[^-]]", " ");
            String[] words = con.split("[\\s]+");
            for (String w : words) {
                w = w.trim();
                // Lowercasing follows the device's default locale, so the resulting titles depend
                // on that setting.
                String true_w = w.toLowerCase(Locale.getDefault());
                if (!TextUtils.isEmpty(w) && !titleList.contains(true_w)) {
                    Word word = new Word();
                    word.show = w;
                    word.title = true_w;
                    content.add(word);
                    titleList.add(true_w);
                }
            }

            // This branch calls no getExplainByWord. The content and origin read below are
            // whatever isRememberWord leaves on the Word.
            if (filter) {
                for (Word word : content) {
                    boolean isRemember = ReaderActivity.getDB().isRememberWord(word);
                    // Runs for every word in the text, whether or not it is remembered.
                    ReaderActivity.getDB().setFirstOptimeIf0(word.title);
                    if (!isRemember) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("title", word.title);
                        map.put("show", word.show);
                        map.put("hasGetMoreExplain", 0);
                        Util.updateMapFromWord(map, word);
                        _list.add(map);
                        // Only rows with no explanation are queued. For example, a word requested
                        // at t=1000 is skipped by a parse at t=1030 and queued again at t=1051,
                        // which also stores 1051.
                        if (TextUtils.isEmpty(word.content)) {
                            Long time_now = System.currentTimeMillis() / 1000;
                            if (explain_query_list.containsKey(word.title)) {
                                Long lasttime = explain_query_list.get(word.title);
                                if (time_now - lasttime > 50) {
                                    __list.add(word);
                                    explain_query_list.put(word.title, time_now);
                                }
                            } else {
                                __list.add(word);
                                explain_query_list.put(word.title, time_now);
                            }
                        }
                    }
                    // A non-empty origin becomes its own row, with the same remember check and
                    // request throttle. The origin is not checked against titleList, so two
                    // inflections sharing an origin each add a row for it.
                    if (!TextUtils.isEmpty(word.origin)) {
                        Word ww = new Word();
                        ww.title = word.origin;
                        ww.show = word.origin;
                        boolean isr = ReaderActivity.getDB().isRememberWord(ww);
                        ReaderActivity.getDB().setFirstOptimeIf0(ww.title);
                        if (!isr) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("title", ww.title);
                            map.put("show", ww.show);
                            map.put("hasGetMoreExplain", 0);
                            Util.updateMapFromWord(map, ww);
                            _list.add(map);
                            if (TextUtils.isEmpty(ww.content)) {
                                Long time_now = System.currentTimeMillis() / 1000;
                                if (explain_query_list.containsKey(ww.title)) {
                                    Long lasttime = explain_query_list.get(ww.title);
                                    if (time_now - lasttime > 50) {
                                        __list.add(ww);
                                        explain_query_list.put(ww.title, time_now);
                                    }
                                } else {
                                    __list.add(ww);
                                    explain_query_list.put(ww.title, time_now);
                                }
                            }
                        }
                    }
                }
            } else {
                // Fills each Word from the database before building its row. Remembered words are
                // kept in this mode.
                for (Word word : content) {
                    ReaderActivity.getDB().getExplainByWord(word);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("title", word.title);
                    map.put("show", word.show);
                    map.put("hasGetMoreExplain", 0);
                    Util.updateMapFromWord(map, word);
                    _list.add(map);
                    if (TextUtils.isEmpty(word.content)) {
                        Long time_now = System.currentTimeMillis() / 1000;
                        if (explain_query_list.containsKey(word.title)) {
                            Long lasttime = explain_query_list.get(word.title);
                            if (time_now - lasttime > 50) {
                                __list.add(word);
                                explain_query_list.put(word.title, time_now);
                            }
                        } else {
                            __list.add(word);
                            explain_query_list.put(word.title, time_now);
                        }
                    }

                    // Adds the origin form as a second row, loaded from the database in the same
                    // way.
                    if (!TextUtils.isEmpty(word.origin)) {
                        Word ww = new Word();
                        ww.title = word.origin;
                        ww.show = word.origin;
                        ReaderActivity.getDB().getExplainByWord(ww);
                        HashMap<String, Object> wwmap = new HashMap<>();
                        wwmap.put("title", ww.title);
                        wwmap.put("show", ww.show);
                        wwmap.put("hasGetMoreExplain", 0);
                        Util.updateMapFromWord(wwmap, ww);
                        _list.add(wwmap);
                        if (TextUtils.isEmpty(ww.content)) {
                            Long time_now = System.currentTimeMillis() / 1000;
                            if (explain_query_list.containsKey(ww.title)) {
                                Long lasttime = explain_query_list.get(ww.title);
                                if (time_now - lasttime > 50) {
                                    __list.add(ww);
                                    explain_query_list.put(ww.title, time_now);
                                }
                            } else {
                                __list.add(ww);
                                explain_query_list.put(ww.title, time_now);
                            }
                        }
                    }
                }
            }

            // Always returns true. onPostExecute passes the value only to super and does not act
            // on it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mLoadTask = null;

            // An empty result leaves the previously shown words in place, for example when every
            // word of the entry is already remembered.
            if (!_list.isEmpty()) {
                synchronized (wordsList) {
                    wordsList.clear();
                    wordsList.addAll(_list);
                    mWordsSimpleAdapter.notifyDataSetChanged();
                    // Saves the whole new list to the all-vocabulary store, then moves the log
                    // list below the resized word list.
                    saveWordsToAllVocabulary(wordsList);
                    animatWordsList();
                }
            }
            // Explanations are requested only after the rows are shown. The replies update those
            // rows in place or append new ones through loadWordsExplain.
            if (!__list.isEmpty())
                loadWordsExplain(__list);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mLoadTask == this) mLoadTask = null;
        }
    }

    private void explainItem(String content, boolean filter) {

        // Each call cancels the previous task and starts a new one after it. mLoadTask holds only
        // the latest one and is cleared when it finishes or is cancelled.
        if (mLoadTask != null) mLoadTask.cancel(false);
        mLoadTask = new LoadDataTask(content, filter);
        mLoadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * SimpleAdapter for log rows that highlights the single selected row. That row shows a marker
     * view and black text, while other rows hide the marker and use gray text. The selection is a
     * plain index, so loadData shifts it by hand when rows are prepended.
     */
    private class WordsDictAdapter extends SimpleAdapter {

        private int mSelectedItemPosition = -1;
        private LayoutInflater mInflater;
        private int mResource;

        private WordsDictAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public void setViewText(@NonNull TextView viewSelect, String text) {
            // Converts all four newline forms to <br /> before Html.fromHtml, which would
            // otherwise collapse them into spaces. "\r\n" is replaced first so it yields one break
            // rather than two.
            text = text.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />");
            viewSelect.setText(Html.fromHtml(text));
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

            FrameLayout view;
            if (convertView == null) {
                // Inflates without a parent when there is no recycled view, and reuses convertView
                // otherwise.
                view = (FrameLayout) mInflater.inflate(mResource, null);
            } else {
                view = (FrameLayout) convertView;
            }
            View viewSelect = view.findViewById(R.id.selcetView);
            viewSelect.setVisibility(GONE);

            TextView tx = (TextView) view.findViewById(R.id.textView);

            // The color and marker are reset on every bind, because a recycled view keeps the
            // previous row's state.
            tx.setTextColor(readerActivity.getColor(R.color.gray_deep));

            if (mSelectedItemPosition == position) {
                viewSelect.setVisibility(VISIBLE);
                tx.setTextColor(readerActivity.getColor(R.color.black));
            }

            // Passing the prepared view as convertView makes SimpleAdapter bind the content key
            // into it through setViewText, instead of inflating a new view.
            return super.getView(position, view, parent);
        }

        public int getSelectItem() {
            return mSelectedItemPosition;
        }

        public void setSelectItem(Integer position) {
            mSelectedItemPosition = position;
        }

        public void setUnSelectItem() {
            mSelectedItemPosition = -1;
        }
    }

    /**
     * SimpleAdapter for word rows in which the selected row expands. It hides the one-line summary
     * and shows the full content view if the content is non-empty. All other rows show only the
     * summary.
     */
    private class WordsSimpleAdapter extends SimpleAdapter {

        private int mSelectedItemPosition = -1;
        private LayoutInflater mInflater;
        private int mResource;

        private WordsSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public void setViewText(@NonNull TextView viewSelect, String text) {
            // Converts all four newline forms to <br /> so explanations keep their line breaks
            // under Html.fromHtml.
            text = text.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />");
            viewSelect.setText(Html.fromHtml(text));
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

            LinearLayout view;
            if (convertView == null) {
                view = (LinearLayout) mInflater.inflate(mResource, null);
            } else {
                view = (LinearLayout) convertView;
            }

            TextView tx_single_line = (TextView) view.findViewById(R.id.single_line);
            TextView tx_content = (TextView) view.findViewById(R.id.content);

            if (mSelectedItemPosition == position) {

                if (!TextUtils.isEmpty(String.valueOf(wordsList.get(position).get("content")))) {
                    tx_content.setVisibility(VISIBLE);
                }
                tx_single_line.setVisibility(GONE);

            } else {
                // Unselected rows collapse back to the summary line, which also resets recycled
                // views.
                tx_content.setVisibility(GONE);
                tx_single_line.setVisibility(VISIBLE);
            }

            return super.getView(position, view, parent);
        }

        public int getSelectItem() {
            return mSelectedItemPosition;
        }

        public void setSelectItem(Integer position) {
            mSelectedItemPosition = position;
        }

        public void setUnSelectItem() {
            mSelectedItemPosition = -1;
        }
    }

    /**
     * Holds the panel through a WeakReference so that queued messages do not keep it reachable.
     * Message 80 carries word rows to append. After appending, it refreshes the word list and
     * saves the whole list again.
     */
    static class MyHandler extends Handler {
        WeakReference<DictView> mThis;

        MyHandler(DictView t) {
            mThis = new WeakReference<>(t);
        }

        @Override
        public void handleMessage(Message msg) {
            DictView t = mThis.get();

            if (msg.what == 80) {
                List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) msg.obj;
                t.wordsList.addAll(list);
                t.mWordsSimpleAdapter.notifyDataSetChanged();
                t.saveWordsToAllVocabulary(t.wordsList);
            }
        }
    }

    /**
     * Asks the activity to load explanations for the queued words. The callback updates existing
     * rows whose show text matches in place. Words with no matching row become new rows, posted as
     * message 80 so the append runs through the handler. The wordsList lock is shared with
     * onPostExecute and both dismiss callbacks.
     */
    private void loadWordsExplain(final List<Word> l) {
        readerActivity.loadWords(l, new ContentShortView.OnWordsExplainLoadCompleted() {
            @Override
            public void dataLoadCompleted(List<Word> l) {
                synchronized (wordsList) {
                    List<HashMap<String, Object>> _list = new ArrayList<>();
                    try {
                        List<Word> hasAddWordsList = new ArrayList<>();
                        for (HashMap<String, Object> map : wordsList) {
                            String show = String.valueOf(map.get("show"));
                            for (Word word : l) {
                                // Matches on the case-sensitive display form (show), not the
                                // lowercased title. A returned word that matches several rows
                                // updates each of them.
                                if (show.equals(word.show)) {
                                    hasAddWordsList.add(word);
                                    Util.updateMapFromWord(map, word);
                                }
                            }
                        }
                        for (Word word : l) {
                            if (!hasAddWordsList.contains(word)) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("title", word.title);
                                map.put("show", word.show);
                                map.put("hasGetMoreExplain", 0);
                                Util.updateMapFromWord(map, word);
                                _list.add(map);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The message is sent even when _list is empty, which still refreshes the
                    // adapter for the in-place updates above.
                    Message message = handler.obtainMessage(80, _list);
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Requests a fuller explanation at most once per row. A hasGetMoreExplain value of 0 issues
     * the request and becomes 1. Any value above 0 returns early, and an unparsable value counts
     * as 1. A position outside the list is ignored.
     */
    private void loadWordMoreExplain(final int pos) {

        List<Word> l = new ArrayList<>();
        if (pos >= 0 && pos < wordsList.size()) {
            final HashMap<String, Object> map = wordsList.get(pos);
            int hasGetMoreExplain;
            try {
                hasGetMoreExplain = Integer.parseInt(String.valueOf(map.get("hasGetMoreExplain")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                hasGetMoreExplain = 1;
            }

            if (hasGetMoreExplain > 0) return;

            Word word = new Word();
            word.show = String.valueOf(map.get("show"));
            word.title = String.valueOf(map.get("title"));
            word.content = String.valueOf(map.get("content"));
            l.add(word);
            // The counter is raised before the request is made, so tapping again while the request
            // is pending does not repeat it.
            map.put("hasGetMoreExplain", ++hasGetMoreExplain);
        } else {
            return;
        }

        if (l.isEmpty()) return;

        readerActivity.loadWordMoreExplain(l, new ContentShortView.OnWordsExplainLoadCompleted() {
            @Override
            public void dataLoadCompleted(List<Word> l) {
                synchronized (wordsList) {
                    List<HashMap<String, Object>> _list = new ArrayList<>();
                    try {
                        List<Word> hasAddWordsList = new ArrayList<>();
                        // The position is checked again because the list can change before the
                        // reply arrives. The row is updated only if the row at pos still shows the
                        // same word as the first returned Word.
                        if (pos >= 0 && pos < wordsList.size()) {
                            HashMap<String, Object> map = wordsList.get(pos);
                            String show1 = String.valueOf(map.get("show"));
                            Word word = l.get(0);
                            if (show1.equals(word.show)) {
                                hasAddWordsList.add(word);
                                Util.updateMapFromWord(map, word);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // _list stays empty in this callback. The message only makes the handler
                    // refresh and save the list after the in-place update.
                    Message message = handler.obtainMessage(80, _list);
                    handler.sendMessage(message);
                }
            }
        });
    }

    private void saveWordsToAllVocabulary(List<HashMap<String, Object>> list) {
        ReaderActivity.getDB().saveDictWordsToAllVocabulary(list);
    }

    /**
     * Word list height recorded by clickWordsListItem_2, and the target height
     * clickWordsListItem_1 animates back to.
     */
    private int wordsListView_heitht = 0;

    OnDismissCallback onWordsListDismissCallback = new OnDismissCallback() {
        @Override
        public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
            synchronized (wordsList) {
                for (int position : reverseSortedPositions) {
                    if (position == mWordsSimpleAdapter.getCount()) {
                        return;
                    }
                    HashMap<String, Object> map = wordsList.get(position);
                    String title = String.valueOf(map.get("title"));
                    ReaderActivity.getDB().updateWord_remenber(title);
                    wordsList.remove(position);
                    mWordsSimpleAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener onWordsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (mWordsSimpleAdapter.getSelectItem() == position) {
                mWordsSimpleAdapter.setSelectItem(-1);
                mWordsSimpleAdapter.notifyDataSetChanged();
            } else {
                mWordsSimpleAdapter.setSelectItem(position);
                mWordsSimpleAdapter.notifyDataSetChanged();
                loadWordMoreExplain(position);
            }

            String show = String.valueOf(wordsList.get(position).get("title"));
            ReaderActivity.getDB().updateScore(-1, show, null, null, null);
            AsyncVoicePlayer.with(readerActivity).playTerm(show, null);
        }
    };

    private AdapterView.OnItemClickListener onDictItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Out-of-range positions, such as list headers or footers, are ignored.
            if (position < 0 || position >= dictList.size()) return;
            // Tapping the already-selected entry does not re-parse it. Instead it resets the
            // first-operation time of every word currently listed and shows an alert, but only
            // when words are listed.
            if (mDictSimpleAdapter.getSelectItem() == position) {
                if (wordsList.size() > 0) {
                    for (HashMap<String, Object> word : wordsList) {
                        final String title = String.valueOf(word.get("title"));
                        ReaderActivity.getDB().setFirstOptime(title);
                    }
                    readerActivity.alertDialog("你正在此行的选中状态中点击此行，此行单词遗忘曲线已设置为重新计时。");
                }
            } else {
                // Selecting a new entry lists only its words that are not yet remembered (filter
                // on).
                mDictSimpleAdapter.setSelectItem(position);
                mDictSimpleAdapter.notifyDataSetChanged();
                String content = String.valueOf(dictList.get(position).get("content"));
                explainItem(content, true);
            }
        }
    };

    OnDismissCallback onDictListDismissCallback = new OnDismissCallback() {
        @Override
        public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
            synchronized (dictList) {
                for (int position : reverseSortedPositions) {
                    if (position == mDictSimpleAdapter.getCount()) {
                        return;
                    }
                    try {
                        int dict_id = Integer.parseInt(String.valueOf(dictList.get(position).get("id")));
                        ReaderActivity.getDB().delDictLogItem(dict_id);
                        dictList.remove(position);
                        mDictSimpleAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    /**
     * Raw screen coordinates at the drag bar's ACTION_DOWN, compared at ACTION_UP to tell a tap
     * from a drag.
     */
    private int downX, downY;
    private int web_web_h;
    /**
     * Last y of the drag bar while dragging, which is also used as the word list height.
     */
    private int web_list_h = 100;


    /**
     * Animates the word list height over 500 ms from its current height to 90 px per word, so 4
     * words give 360 px. Each frame moves the log list's top to just below the drag bar. At the
     * end, the log list scrolls to its selection, or to its last row when nothing is selected.
     */
    private void animatWordsList_v1() {
        int wordsLength = wordsList.size();
        int currentheight = mWordsListView.getHeight();
        int weblistheight = 90 * wordsLength;

        ValueAnimator animator = ValueAnimator.ofInt(currentheight, weblistheight);
        animator.setDuration(500);
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int heit = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heit);
                linearParams.gravity = Gravity.TOP;
                mWordsListView.setLayoutParams(linearParams);

                int wd = heit + wordListDragBt.getHeight();
                LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mDictListView.setTop(wd);
                mDictListView.setLayoutParams(linearParams2);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                int selectindex = mDictSimpleAdapter.getSelectItem();
                if (selectindex < 0) {
                    selectindex = dictList.size() - 1;
                }
                mDictListView.smoothScrollToPosition(selectindex);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Returns the word list to wrap-content, then slides the log list's top over 500 ms from its
     * current y to the word list height plus the bar height. getHeight still reports the last
     * laid-out height, since the new params only apply at the next layout pass.
     */
    private void animatWordsList() {
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.TOP;
        mWordsListView.setLayoutParams(linearParams);

        int currentheight = (int) mDictListView.getY();
        int ht = mWordsListView.getHeight() + wordListDragBt.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(currentheight, ht);
        animator.setDuration(500);
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int heit = (Integer) animation.getAnimatedValue();

                LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // setTop moves the view immediately, and the following setLayoutParams requests a
                // layout with match-parent size.
                mDictListView.setTop(heit);
                mDictListView.setLayoutParams(linearParams2);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // A selection of -1 falls back to the last log row.
                int selectindex = mDictSimpleAdapter.getSelectItem();
                if (selectindex < 0) {
                    selectindex = dictList.size() - 1;
                }
                mDictListView.smoothScrollToPosition(selectindex);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Shrinks the word list back to the height stored by clickWordsListItem_2. viewTools is a
     * freshly bound row measured without constraints, which gives the standard row height. The
     * method proceeds only when the tapped row is taller than that, the row is among the last two
     * (position + 3 > count), and the estimated height exceeds the stored height. For example,
     * with count 5, position 3 proceeds (6 > 5) but position 2 returns (5 <= 5).
     */
    private void clickWordsListItem_1(int position, View view) {
        View viewTools = mWordsSimpleAdapter.getView(position, null, mWordsListView);
        viewTools.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        if (viewTools == null || view == null) {
            return;
        }
        int buttonheight = viewTools.getMeasuredHeight();
        int startheight = view.getMeasuredHeight();
        if (startheight <= buttonheight) {
            return;
        }
        int listnum = mWordsSimpleAdapter.getCount();
        if (position + 3 <= listnum) {
            return;
        }

        // Estimates the list height as the tapped row plus (count - 1) standard rows plus one
        // divider per row. For example, with a 300 px tapped row, 4 other rows of 80 px and 5
        // dividers of 2 px, the estimate is 300 + 320 + 10 = 630.
        int itemheight = (listnum - 1) * buttonheight;
        int dividerheight = mWordsListView.getDividerHeight() * listnum;
        int weblistheight = startheight + itemheight + dividerheight;
        if (position + 3 > listnum && weblistheight <= wordsListView_heitht) {
            return;
        }

        int currentheight = weblistheight;

        ValueAnimator animator = ValueAnimator.ofInt(currentheight, wordsListView_heitht);
        animator.setDuration(500);
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int heit = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heit);
                linearParams.gravity = Gravity.TOP;
                mWordsListView.setLayoutParams(linearParams);

                int wd = heit + wordListDragBt.getHeight();
                LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mDictListView.setTop(wd);
                mDictListView.setLayoutParams(linearParams2);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                int selectindex = mDictSimpleAdapter.getSelectItem();
                if (selectindex < 0) {
                    selectindex = dictList.size() - 1;
                }
                mDictListView.smoothScrollToPosition(selectindex);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Grows the word list when a near-last row expands. It stores the current height for
     * clickWordsListItem_1, then proceeds only when the tapped row is shorter than a freshly bound
     * row, the row is among the last two, and the estimate exceeds the current height. It then
     * animates from the current height up to the estimate.
     */
    private void clickWordsListItem_2(int position, View view) {
        View viewTools = mWordsSimpleAdapter.getView(position, null, mWordsListView);
        viewTools.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        if (viewTools == null || view == null) {
            return;
        }
        wordsListView_heitht = mWordsListView.getHeight();

        int buttonheight = viewTools.getMeasuredHeight();
        int startheight = view.getMeasuredHeight();
        if (startheight >= buttonheight) {
            return;
        }
        int listnum = mWordsSimpleAdapter.getCount();
        if (position + 3 <= listnum) {
            return;
        }

        // Here the tapped row's height stands for the other rows, and the fresh row's height
        // stands for the expanded one, the reverse of clickWordsListItem_1.
        int itemheight = (listnum - 1) * startheight;
        int dividerheight = mWordsListView.getDividerHeight() * listnum;
        int weblistheight = buttonheight + itemheight + dividerheight;
        if (position + 3 > listnum && weblistheight <= wordsListView_heitht) {
            return;
        }

        int currentheight = weblistheight;

        ValueAnimator animator = ValueAnimator.ofInt(wordsListView_heitht, currentheight);
        animator.setDuration(500);
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int heit = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heit);
                linearParams.gravity = Gravity.TOP;
                mWordsListView.setLayoutParams(linearParams);

                int wd = heit + wordListDragBt.getHeight();
                LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                mDictListView.setTop(wd);
                mDictListView.setLayoutParams(linearParams2);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                int selectindex = mDictSimpleAdapter.getSelectItem();
                if (selectindex < 0) {
                    selectindex = dictList.size() - 1;
                }
                mDictListView.smoothScrollToPosition(selectindex);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * dy is the offset between the finger's raw y and the bar's y at ACTION_DOWN, keeping the bar
     * under the finger. isclick is true while a touch is in progress or after a drag, and false
     * only after a tap.
     */
    int dy;
    boolean isclick = false;
    OnTouchListener wordListDragBtOnTouchListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (id == R.id.bt_drag) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isclick = true;
                        v.setBackgroundResource(R.color.gray_light);
                        dy = (int) (event.getRawY() - v.getY());
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        isclick = true;
                        // For example, touching at raw y 400 with the bar at y 300 gives dy = 100.
                        // Moving to raw y 520 places the bar at 420, sets the word list height to
                        // 420 and sets the log list top to 420 plus the bar height. Negative
                        // positions are ignored, so the bar cannot move above the top.
                        int wy = (int) event.getRawY() - dy;
                        if (wy >= 0) {

                            v.setY(wy);
                            web_list_h = (int) v.getY();
                            int dictTop = web_list_h + v.getHeight();

                            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, web_list_h);
                            linearParams.gravity = Gravity.TOP;
                            mWordsListView.setLayoutParams(linearParams);

                            LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            mDictListView.setTop(dictTop);
                            mDictListView.setLayoutParams(linearParams2);

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, the word list returns to wrap-content regardless of where
                        // the bar was dropped.
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linearParams.gravity = Gravity.TOP;
                        mWordsListView.setLayoutParams(linearParams);

                        float f1 = event.getRawX() - downX;
                        f1 = Math.abs(f1);
                        float f2 = event.getRawY() - downY;
                        f2 = Math.abs(f2);
                        int i1 = (int) f1;
                        int i2 = (int) f2;

                        // A movement of at most 5 px on both axes counts as a tap. isclick is
                        // cleared before performClick, so the click listener does not return
                        // early. A longer movement counts as a drag and re-scrolls the log list to
                        // its selection.
                        if (i1 <= 5 && i2 <= 5) {

                            isclick = false;
                            v.performClick();

                        } else {
                            isclick = true;
                            int selectindex = mDictSimpleAdapter.getSelectItem();
                            if (selectindex < 0) {
                                selectindex = dictList.size() - 1;
                            }
                            mDictListView.smoothScrollToPosition(selectindex);
                        }
                        v.setBackgroundResource(R.color.white);
                        break;

                }
            }
            // Returning true during a touch consumes the events. After a tap it returns false.
            return isclick;
        }
    };

    OnClickListener wordListDragBtOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the ad only for a tap detected by the touch listener.
            if (isclick) {
                return;
            }
            Util.toTextAd(textAd, readerActivity);
        }
    };

    /**
     * Does nothing when User.show_ad is 0. Otherwise it POSTs the device id, user uid and a fixed
     * code. A response whose "r" field is "success" fills nid, text and url and shows the text on
     * the drag bar. Network failures are ignored, and a missing key throws a JSONException that is
     * printed. In both cases the bar keeps its previous text.
     */
    private void loadTextAd() {
        if (User.show_ad == 0) {
            return;
        }
        String dt_id = ReaderActivity.mUser.uid;
        final String did = Util.getDeviceId(getContext().getApplicationContext());
        String code = "jyuty";
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("did", did);
        requestParams.addBodyParameter("uid", dt_id);
        requestParams.addBodyParameter("code", code);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.reader-host.example/ad/load/text/novel", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String text = responseInfo.result;
                try {
                    JSONObject json = new JSONObject(text);
                    String result = json.getString("r");
                    if (result.equals("success")) {
                        if (textAd == null) {
                            textAd = new TextAd();
                        }
                        textAd.nid = json.getString("nid");
                        textAd.text = json.getString("t");
                        textAd.url = json.getString("url");
                        if (!TextUtils.isEmpty(textAd.text)) {
                            wordListDragBt.setText(textAd.text);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ocr
     */

    View.OnClickListener ocrBtOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // checkTokenStatus returns false until a token callback has set hasGotToken. While no
            // token is held, each tap starts another token request and returns.
            if (!checkTokenStatus()) {
                return;
            }

            if(!XXPermissions.isGranted(readerActivity,Manifest.permission.CAMERA)){

                readerActivity.okOrCancelAlert("您点击了“文字识别”按钮，此功能需要使用相机拍照权限，如需继续使用此功能请点击“继续”开始授权。",new ReaderActivity.DialogCallback(){
                    @Override
                    public void ok() {
                        XXPermissions.with(readerActivity)
                                .permission(Permission.CAMERA)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean allGranted) {

                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {

                                    }

                                });
                    }

                    @Override
                    public void cancel() {

                    }
                });

                return;
            }

            // The static showGrid flag is cleared before the camera activity is launched.
            ReaderActivity.showGrid = false;
            Intent intent = new Intent(readerActivity, CameraActivity.class);
            intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                    FileUtil.getSaveFile(readerActivity.getApplication()).getAbsolutePath());
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                    CameraActivity.CONTENT_TYPE_GENERAL);

            readerActivity.startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC);
        }
    };

    /**
     * Request code passed to startActivityForResult for the camera activity.
     */
    public static final int REQUEST_CODE_GENERAL_BASIC = 106;

    /**
     * Expects a JSON object with a words_result array, where each item holds a words string. Each
     * non-empty line becomes its own log entry, and the first added entry is selected and scrolled
     * to. Empty input or an empty array shows a toast. Any parse exception is printed. After
     * adding the entries, one OCR use is reported.
     */
    public void ocrResult(String result) {

        if (TextUtils.isEmpty(result)) {
            Util.toastMessage(readerActivity, "识别失败，请重试。");
            return;
        }

        try {
            int selectindex = dictList.size() - 1;
            int oldSize = dictList.size();
            JSONObject json = new JSONObject(result);
            JSONArray words_result = json.getJSONArray("words_result");
            int leng=words_result.length();
            if(leng==0){
                Util.toastMessage(readerActivity, "没有识别出来...");
                return;
            }
            for (int i = 0; i < leng; i++) {
                JSONObject word_result = words_result.getJSONObject(i);
                String word = word_result.getString("words");
                if(TextUtils.isEmpty(word)){
                    continue;
                }

                long id = ReaderActivity.getDB().addDictLogItem(word);
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", id);
                map.put("content", word);
                map.put("timestamp", 0);
                dictList.add(map);
                // The condition holds only for the first entry added, because it compares against
                // the size before the loop. Skipped empty lines do not affect it. For example,
                // with 10 rows and three lines, rows 10 to 12 are added and row 10 is selected. If
                // every line is empty, the old last row stays selected.
                if(dictList.size() - 1 == oldSize){
                    selectindex = dictList.size() - 1;
                }
            }

            mDictSimpleAdapter.setSelectItem(selectindex);
            mDictSimpleAdapter.notifyDataSetChanged();
            mDictListView.smoothScrollToPosition(selectindex);

            saveOcrTimes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the user uid, device id and a fixed code to record one OCR use. The response and any
     * failure are ignored.
     */
    private void saveOcrTimes() {
        String dt_id = ReaderActivity.mUser.uid;
        final String did = Util.getDeviceId(getContext().getApplicationContext());
        String code = "45g6f";
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("uid", dt_id);
        requestParams.addBodyParameter("did", did);
        requestParams.addBodyParameter("code", code);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.reader-host.example/reader/ocr/log", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

            }
        });
    }

    /**
     * Asks the OCR SDK for an access token. Success sets hasGotToken, and an error clears it and
     * prints the error.
     */
    private void initAccessToken() {
        OCR.getInstance(readerActivity.getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                // 调用成功，返回AccessToken对象
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                hasGotToken = false;
                error.printStackTrace();
            }
        }, readerActivity.getApplicationContext());
    }


    /**
     * Set only by the initAccessToken callbacks. It starts false, so the first OCR tap always
     * triggers a token request.
     */
    boolean hasGotToken = false;

    /**
     * Starts a token request only while no token is held, then returns the flag as it stands when
     * this method returns.
     */
    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            initAccessToken();
        }
        return hasGotToken;
    }
}
