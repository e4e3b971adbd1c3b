/*
 * Shows the AI-generated reading articles stored in the local database, lets the user check,
 * delete, restore, retitle and continue them, and lets the user pick generation settings through
 * dialogs that write to AiSetup. initData must run first, because initView creates the backing
 * list, the adapter and the refresh layout that every other method uses. Generating an article
 * takes up to 50 home-list words, posts them with the settings to a server and shows a countdown
 * while waiting. The reply's JSON article is parsed and saved, and the save callback posts message
 * 10 to myHandler, which reloads the list on the main looper. The list, the adapter's checked
 * positions, isLoading and countDownTimer are shared by the click handlers and the request
 * callbacks.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvifen.content.ContentAIView;
import com.galvifen.en.R;
import com.galvifen.reader.AiSetup;
import com.galvifen.reader.AlertAiComplain;
import com.galvifen.reader.AlertAiEditReading;
import com.galvifen.reader.AlertAiImageStyle;
import com.galvifen.reader.AlertAiLevel;
import com.galvifen.reader.AlertAiReadingLength;
import com.galvifen.reader.AlertAiReadingPrompt;
import com.galvifen.reader.AlertAiReadingType;
import com.galvifen.reader.AlertAiReadingVoiceStyle;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.LoadMoreListView;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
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
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A panel view built on PannelBase; readerActivity, used throughout for dialogs, inflation and
 * word lists, comes from that base.
 */
public class PannelAiReadingList extends PannelBase {

    private TextView button_ai_level;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swip;
    /**
     * Set by initData after the first initView, so views and listeners are created once however
     * often the panel is reopened.
     */
    private boolean isInit = false;
    /**
     * Backing data of mSimpleAdapter; the adapter holds this same list, so edits show only after
     * notifyDataSetChanged, and checked positions are indexes into it.
     */
    private List<HashMap<String, Object>> list; //文章列表
    private ContentListSimpleAdapter mSimpleAdapter;
    private CheckBox checkBox_select_all;
    private CheckBox checkBox_reading_continue;
    private TextView tv_info;
    private CountDownTimer countDownTimer;
    /**
     * Length of the wait countdown: 240000 ms is four minutes, shown as 04:00 counting down to
     * 00:00.
     */
    private long timeRemaining = 240000L; //倒计时总时长（毫秒）
    private TextView tv_reading_prompt;
    private AlertAiReadingType alertAiReadingType;
    private AlertAiReadingLength alertAiReadingLength;
    private AlertAiImageStyle alertAiImageStyle;
    private AlertAiLevel alertAiLevel;
    private AlertAiEditReading alertAiEditReading;
    private AlertAiComplain alertAiComplain;
    private AlertAiReadingPrompt alertAiReadingPrompt;
    private AlertAiReadingVoiceStyle alertAiReadingVoiceStyle;
    /**
     * True from the request's onStart until its success or failure callback ends; while true, the
     * generate button ignores clicks.
     */
    private boolean isLoading = false;
    /**
     * Stays null when the single-argument constructor is used, yet loadData and title clicks call
     * into it, so that constructor only suits callers that never load data.
     */
    private ContentAIView contentAIView;

    public PannelAiReadingList(ContentAIView contentAIView, ReaderActivity activity) {
        super(activity);
        this.contentAIView = contentAIView;
    }

    public PannelAiReadingList(ReaderActivity activity) {
        super(activity);
    }

    /**
     * Whenever the panel is made visible or invisible (anything but GONE), the level label is
     * re-read from AiSetup so it matches the stored setting.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.GONE) { //设置可见的时候
            try {
                // The button is null until initView runs, and visibility can change before that.
                if (button_ai_level != null) {
                    button_ai_level.setText(AiSetup.with().getAiLevelName(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the countdown so its ticks no longer write to tv_info after the panel is torn down.
     */
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Inflates the layout, wires every button to its dialog or action, and fills the setting
     * labels from AiSetup; all dialogs are created lazily on their first click and then reused.
     */
    private void initView() {
        inflate(readerActivity, R.layout.pannel_ai_reading_list, this);
        //文章列表
        listView = findViewById(R.id.listView_reading);
        //刷新Layout
        swip = findViewById(R.id.swip_index);
        swip.setOnRefreshListener(onRefreshListener);
        swip.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        //加载更多
        listView.setLoadMoreListen(onLoadMore);
        //设置列表适配器
        list = new ArrayList<>();
        // Binds each row's "title" and "subject" values into tv_title and tv_subject; the
        // adapter's setViewText renders them as HTML.
        mSimpleAdapter = new ContentListSimpleAdapter(readerActivity, list, R.layout.item_ai_reading_and_writing, new String[]{"title", "subject"}, new int[]{R.id.tv_title, R.id.tv_subject});
        listView.setAdapter(mSimpleAdapter);
        checkBox_select_all = findViewById(R.id.checkBox_select_all);
        checkBox_reading_continue = findViewById(R.id.checkBox_reading_continue);
        tv_info = findViewById(R.id.tv_info);
        button_ai_level = findViewById(R.id.button_ai_level);
        TextView button_reading_type = findViewById(R.id.button_reading_type);
        TextView button_reading_length = findViewById(R.id.button_reading_length);
        TextView button_image_style = findViewById(R.id.button_image_style);
        TextView buttonReadingHelp = findViewById(R.id.button_reading_help);
        Button buttonReadingGen = findViewById(R.id.button_reading_gen);
        TextView buttonReadingDelete = findViewById(R.id.button_reading_delete);
        TextView buttonReadingResume = findViewById(R.id.button_reading_resume);
        TextView buttonReadingEdit = findViewById(R.id.button_reading_edit);
        TextView buttonReadingComplain = findViewById(R.id.button_reading_complain);
        TextView button_voice_style = findViewById(R.id.button_voice_style);
        tv_reading_prompt = findViewById(R.id.tv_reading_prompt);
        button_voice_style.setText(AiSetup.with().getVoiceVcnShowName(0));
        // Deletion is soft: the DB marks the rows, and setting "state" to 1 in memory makes the
        // adapter strike the titles through without a reload; the rows stay in the list.
        buttonReadingDelete.setOnClickListener(new OnClickListener() { //删除
            public void onClick(View v) {
                List<HashMap<String, Object>> selectedWordsList = selectedReading();
                if (selectedWordsList.size() < 1) {
                    readerActivity.alertDialog("请勾选要删除的文章。");
                    return;
                }
                //更新状态
                ReaderActivity.getDB().updateAIReadingDeleted(selectedWordsList);
                // The selected maps are the same objects held in list, so this edit is what the
                // adapter reads.
                for (HashMap<String, Object> m : selectedWordsList) {
                    m.put("state", 1);
                }
                mSimpleAdapter.notifyDataSetChanged();
            }
        });
        // Undoes deletion by setting "state" back to 0 in the DB and in memory, which removes the
        // strikethrough.
        buttonReadingResume.setOnClickListener(new OnClickListener() { //恢复
            @Override
            public void onClick(View v) {
                List<HashMap<String, Object>> selectedWordsList = selectedReading();
                if (selectedWordsList.size() < 1) {
                    readerActivity.alertDialog("请勾选要恢复的文章。");
                    return;
                }
                ReaderActivity.getDB().updateAIReadingResume(selectedWordsList);
                for (HashMap<String, Object> m : selectedWordsList) {
                    m.put("state", 0);
                }
                mSimpleAdapter.notifyDataSetChanged();
            }
        });
        buttonReadingEdit.setOnClickListener(new OnClickListener() { //编辑
            @Override
            public void onClick(View v) {
                // Renaming works on exactly one checked article; zero or several checked stops
                // here.
                if (selectedReadingCount() != 1) {
                    readerActivity.alertDialog("要修改文章标题，请勾选一篇文章，且只能勾选一篇。");
                    return;
                }
                List<HashMap<String, Object>> l = selectedReading();
                if (alertAiEditReading == null) {
                    alertAiEditReading = new AlertAiEditReading(readerActivity);
                }
                // On ok the new title goes into the row map and the view first, then into the DB
                // row for that same map.
                alertAiEditReading.show(l.get(0), new DoneCallback() {
                    @Override
                    public void ok(String newTitle) {
                        l.get(0).put("title", newTitle);
                        mSimpleAdapter.notifyDataSetChanged();
                        //更新
                        ReaderActivity.getDB().updateAIReadingTitle(l.get(0), newTitle);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });
        buttonReadingComplain.setOnClickListener(new OnClickListener() { //投诉
            @Override
            public void onClick(View v) {
                if (alertAiComplain == null) {
                    alertAiComplain = new AlertAiComplain(readerActivity);
                }
                // The complaint dialog is shown with no article attached.
                alertAiComplain.show(null);
            }
        });
        tv_reading_prompt.setOnClickListener(new OnClickListener() { //填写提示
            @Override
            public void onClick(View v) {
                if (alertAiReadingPrompt == null) {
                    alertAiReadingPrompt = new AlertAiReadingPrompt(readerActivity);
                }
                // ok copies AiSetup.reading_prompt into the text view, which reading_gen reads as
                // the prompt; cancel clears it, so an empty prompt is sent.
                alertAiReadingPrompt.show(new DoneCallback() {
                    @Override
                    public void ok(String tag) {
                        tv_reading_prompt.setText(AiSetup.with().reading_prompt);
                    }

                    @Override
                    public void cancel() {
                        tv_reading_prompt.setText("");
                    }
                });
            }
        });
        button_image_style.setOnClickListener(new OnClickListener() { //图片风格
            @Override
            public void onClick(View v) {
                if (alertAiImageStyle == null) {
                    alertAiImageStyle = new AlertAiImageStyle(readerActivity);
                }
                alertAiImageStyle.show(new DoneCallback() {
                    @Override
                    public void ok(String tag) {
                        button_image_style.setText(AiSetup.with().getImageStyleName(0));

                    }

                    @Override
                    public void cancel() {

                    }
                });

            }
        });
        button_voice_style.setOnClickListener(new OnClickListener() { //声音风格
            @Override
            public void onClick(View v) {
                if (alertAiReadingVoiceStyle == null) {
                    alertAiReadingVoiceStyle = new AlertAiReadingVoiceStyle(readerActivity);
                }
                alertAiReadingVoiceStyle.show(new DoneCallback() {
                    @Override
                    public void ok(String tag) {
                        button_voice_style.setText(AiSetup.with().getVoiceVcnShowName(0));

                    }

                    @Override
                    public void cancel() {

                    }
                });

            }
        });
        // Checking selects every row; unchecking clears all checks and also removes the
        // continuation highlight, which needs exactly one checked row.
        checkBox_select_all.setOnClickListener(new OnClickListener() { //全选
            @Override
            public void onClick(View arg0) {
                if (checkBox_select_all.isChecked()) {
                    checkBox_select_all.setChecked(true);
                    mSimpleAdapter.setSelectAll(); //全选
                } else {
                    checkBox_select_all.setChecked(false);
                    cancelShowContinuedItem();
                    mSimpleAdapter.setUnSelectAll(); //全部取消
                }
                mSimpleAdapter.notifyDataSetChanged();
            }
        });
        button_ai_level.setOnClickListener(new OnClickListener() { //级别
            @Override
            public void onClick(View v) {
                if (alertAiLevel == null) {
                    alertAiLevel = new AlertAiLevel(readerActivity);
                }
                alertAiLevel.show(new DoneCallback() {
                    @Override
                    public void ok(String tag) {
                        button_ai_level.setText(AiSetup.with().getAiLevelName(0));

                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });
        button_reading_type.setOnClickListener(new OnClickListener() { //类型
            @Override
            public void onClick(View v) {
                if (alertAiReadingType == null) {
                    alertAiReadingType = new AlertAiReadingType(readerActivity);
                }
                alertAiReadingType.show(new DoneCallback() {
                    @Override
                    public void ok(String tag) {
                        button_reading_type.setText(AiSetup.with().getReadingTypeName(0));
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });
        button_reading_length.setOnClickListener(new OnClickListener() { //长度
            @Override
            public void onClick(View v) {
                if (alertAiReadingLength == null) {
                    alertAiReadingLength = new AlertAiReadingLength(readerActivity);
                }
                alertAiReadingLength.show(new DoneCallback() {
                    @Override
                    public void ok(String tag) {
                        button_reading_length.setText(AiSetup.with().getReadingLengthName(0));
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });
        buttonReadingHelp.setOnClickListener(new OnClickListener() { //帮助
            @Override
            public void onClick(View v) {
                readerActivity.alertDialog("此功能会在“首页词表”的单词范围内生成“阅读文章”。当我们在“首页词表”中“硬记”单词后，再来阅读包含这些单词的文章，有了阅读语境，加深对单词的理解。<br/><br/>通过“首页词表记单词”和“阅读记单词”，两种模式，精读与泛读结合，最大化记忆效率。<br/><br/>单词动态调整，使用过程中自动过滤已经记住的单词，只记生词，最大化缩短记忆时间。<br/><br/>AI 功能接入 DeepSeek。");
            }
        });
        // The isLoading test drops taps while a request is in flight, and generation starts only
        // after the user confirms.
        buttonReadingGen.setOnClickListener(new OnClickListener() { //生成
            @Override
            public void onClick(View v) {
                if (isLoading) {
                    return;
                }
                readerActivity.okOrCancelAlert("生成文章操作，要继续吗？", new ReaderActivity.DialogCallback() {
                    @Override
                    public void ok() {
                        reading_gen();
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });
        //初始化
        if (AiSetup.with().ai_level == 0) {
            // An ai_level of 0 means no level is stored: user levels 3, 6, 7 and 9 are copied, any
            // other becomes 9 (a user at level 5 gets 9), and the value is saved so this runs
            // once.
            if (User.level == 3 || User.level == 6 || User.level == 7 || User.level == 9) {
                AiSetup.with().ai_level = User.level;
            } else {
                AiSetup.with().ai_level = 9;
            }
            AiSetup.with().save();
        }
        // The setting labels are filled after the level is settled, so the level label never shows
        // the unset 0.
        button_ai_level.setText(AiSetup.with().getAiLevelName(0));
        button_reading_type.setText(AiSetup.with().getReadingTypeName(0));
        button_reading_length.setText(AiSetup.with().getReadingLengthName(0));
        button_image_style.setText(AiSetup.with().getImageStyleName(0));
    }

    /**
     * Entry point for showing the panel: builds the views on the first call only, then always
     * reloads from offset 0.
     */
    public void initData() {
        if (!isInit) {
            initView();
            isInit = true;
        }
        loadData(0);
    }

    //刷新监听器
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // Pull-to-refresh reloads the whole list from the start.
        @Override
        public void onRefresh() {
            loadData(0);
        }
    };

    //加载更多
    LoadMoreListView.OnLoadMore onLoadMore = new LoadMoreListView.OnLoadMore() {

        // The row count is the offset of the next page: with 20 rows shown, getReadingList(20) is
        // appended after them.
        @Override
        public void loadMore() {
            loadData(mSimpleAdapter.getCount());
        }

    };

    //加载数据
    public void loadData(int pos) {
        // A reload from 0 replaces the rows and clears all checks, because stored positions would
        // otherwise point at different articles; it also stops the refresh spinner when visible.
        if (pos == 0) {
            list.clear();
            list.addAll(ReaderActivity.getDB().getReadingList(pos));
            if (swip.isShown()) {
                swip.setRefreshing(false);
            }
            mSimpleAdapter.setUnSelectAll(); //全部取消
        } else {
            list.addAll(ReaderActivity.getDB().getReadingList(pos));
        }
        // readingDetailCurData gives the article open in the detail view, or an empty map when
        // none; its row is found by "id" and marked as the clicked item so its title shows blue
        // after reloads and paging.
        HashMap<String, Object> curItem = contentAIView.readingDetailCurData();
        if (!curItem.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, Object> item = list.get(i);
                if (curItem.get("id").equals(item.get("id"))) {
                    mSimpleAdapter.setClickedItem(i);
                    break;
                }
            }
        }
        mSimpleAdapter.notifyDataSetChanged();
        listView.onLoadComplete();
    }

    //开始生成文章
    private void reading_gen() {
        // Empty content and page id -1 mean a fresh article; both are sent as they are when
        // continuation is off.
        String continue_content = "";
        int continue_page_id = -1; //续写
        if (checkBox_reading_continue.isChecked()) {
            // Continuation needs exactly one checked article, whose stored content is sent so the
            // server can extend it.
            if (selectedReadingCount() != 1) {
                readerActivity.alertDialog("您选择了续写，请勾选一篇文章进行续写，且只能勾选一篇。");
                return;
            }
            // page_id may be held as a number or a string, so it is parsed from its string form.
            continue_page_id = Integer.parseInt(String.valueOf(selectedReading().get(0).get("page_id")));
            continue_content = ReaderActivity.getDB().getAiReadingContentById(continue_page_id);
        }
        List<HashMap<String, Object>> l = readerActivity.getIndexShelfWordsList();
        List<HashMap<String, Object>> rl = new ArrayList<>();
        int wordsCount = 0;
        // Keeps, in list order, at most 50 words whose "state" is not "3": from 80 words with 10
        // in state 3, the first 50 others are taken.
        for (int i = 0; i < l.size(); i++) {
            if (!"3".equals(String.valueOf(l.get(i).get("state")))) {
                rl.add(l.get(i));
                wordsCount += 1;
                if (wordsCount >= 50) {
                    break;
                }
            }
        }
        l = rl;
        // The check counts only the kept words, so a list of many state-3 words can still fail.
        if (l.size() < 5) { // 首页词表中单词少于5个的时候，弹出提示提示框。
            readerActivity.alertDialog("“首页词表”中至少有 5 个词条才能进行此操作。");
            return;
        }
        // Shuffling after the cap changes only the word order sent, not which 50 were picked.
        Collections.shuffle(l);
        String vocabulary = "";
        // Joins as "a, b, " then trims to "a, b," and drops the last character, giving "a, b"; the
        // minimum of 5 words keeps the string non-empty here.
        for (HashMap<String, Object> m : l) {
            vocabulary += m.get("show") + ", ";
        }
        vocabulary = vocabulary.trim();
        vocabulary = vocabulary.substring(0, vocabulary.length() - 1);
        //获取提示词
        String prompt = tv_reading_prompt.getText().toString().trim();
        //每次请求都要带入 ai_level, reading_type, reading_length, vocabulary, prompt, continue_page_id, continue_content.
        RequestParams params = new RequestParams();
        // Settings are sent as their display names from AiSetup, not as stored codes.
        params.addBodyParameter("ai_level", AiSetup.with().getAiLevelName(0));
        params.addBodyParameter("reading_type", AiSetup.with().getReadingTypeName(0));
        params.addBodyParameter("reading_length", AiSetup.with().getReadingLengthName(0));
        params.addBodyParameter("vocabulary", vocabulary);
        params.addBodyParameter("prompt", prompt);
        params.addBodyParameter("continue_page_id", String.valueOf(continue_page_id));
        params.addBodyParameter("continue_content", continue_content);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("hash", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_APP_CODE");
        // A final copy so the anonymous callback can pass the id on to saveAiReading.
        final int finalContinue_page_id = continue_page_id;
        HttpUtils http = new HttpUtils();
        // 30 s to connect and five minutes to wait for the reply, longer than the four-minute
        // countdown, so the timer can reach 00:00 while the request still runs.
        http.configTimeout(30000);
        http.configSoTimeout(5 * 60 * 1000);
        http.send(HttpRequest.HttpMethod.POST, "https://www.reader-app.example/ai/reading", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Runs when the request starts, setting the busy flag and starting the on-screen
                // countdown.
                isLoading = true;
                startCountdown();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // The countdown is cancelled first, so its next tick cannot overwrite the result
                // message.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                String result = info.result;
                //{"r":"success", "response":"整个字符串"}
                try {
                    JSONObject json = new JSONObject(result);
                    // The reply is {"r": ..., "response": ...}; a missing key throws
                    // JSONException, caught below as a failure.
                    String r = json.getString("r");
                    if (r.equals("success")) { //生成成功。
                        // "response" is itself a JSON string; an "error" key there ends early, so
                        // isLoading is reset here because the reset further down is skipped.
                        JSONObject json2 = new JSONObject(json.getString("response"));
                        if (json2.has("error")) {
                            tv_info.setText("生成失败，请稍候再试。");
                            isLoading = false;
                            return;
                        }
                        // The article text is in choices[0].message.content, the chat-completion
                        // reply shape.
                        json2 = json2.getJSONArray("choices").getJSONObject(0).getJSONObject("message");
                        String content = json2.getString("content");
                        // Newlines are removed first because the regex dot does not match them
                        // without DOTALL; this also joins any line breaks inside the article's
                        // JSON.
                        content = content.replace("\n", "");
                        // 获取返回的文章JSON
                        // 使用正则表达式提取内容
                        String regex = "```json(.*?)```";
                        // Takes the text between the first ```json and the next ``` fence; with no
                        // fence, everything from the "<步骤说明>" marker to the end is cut and the
                        // rest is parsed as JSON.
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(content);
                        if (matcher.find()) {
                            content = matcher.group(1);
                        } else {
                            content = content.replaceAll("<步骤说明>.*$", "");// <步骤说明> 及其后文本，都要排除掉
                        }
                        // The article must be an object with a "title" {english, translation} and
                        // a "content" array of {paragraph, translation}; any other shape throws
                        // and is reported as a failure.
                        json = new JSONObject(content);
                        String message_title_english = "";
                        String message_title_chinese = "";
                        String message_paragraph = "";
                        String message_paragraph_chinese = "";
                        // 获取 title 对象
                        JSONObject titleJson = json.getJSONObject("title");
                        message_title_english = titleJson.getString("english");
                        message_title_chinese = titleJson.getString("translation");
                        // 获取 content 数组
                        JSONArray contentArray = json.getJSONArray("content");
                        // 遍历 content 数组中的每个元素
                        for (int i = 0; i < contentArray.length(); i++) {
                            // Each paragraph and its translation are appended with a trailing
                            // newline, so both texts keep matching line counts: three paragraphs
                            // give three lines in each.
                            JSONObject paragraph = contentArray.getJSONObject(i);
                            // 获取 paragraph 字段
                            String paragraphText = paragraph.getString("paragraph");
                            // 获取 translation 字段
                            String paragraphTranslation = paragraph.getString("translation");
                            message_paragraph += paragraphText + "\n";
                            message_paragraph_chinese += paragraphTranslation + "\n";
                        }
                        // Saves both languages with the continued article's id (-1 for none); the
                        // returned page_id is posted to myHandler as message 10, so the reload
                        // runs on the main looper whatever thread the callback uses.
                        ReaderActivity.getDB().saveAiReading(message_title_english, message_title_chinese, message_paragraph, message_paragraph_chinese, "", finalContinue_page_id, new DoneCallback() {
                            @Override
                            public void ok(String page_id) {
                                Message msg = myHandler.obtainMessage(10, page_id);
                                myHandler.sendMessage(msg);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        // Set right after saveAiReading is called, before the handler has reloaded
                        // the list.
                        tv_info.setText("生成成功，由 AI 生成，请仔细甄别。");
                    } else if (r.equals("access error")) { // 字符余额不足。
                        // An "access error" reply opens the purchase view with a DataItem built
                        // from fixed field values, and the status still reads as a failure.
                        DataItem di = new DataItem();
                        di.type = 30;
                        di.x_id = 1;
                        di.page_id = 0;
                        contentAIView.toBuy(di.getMap());
                        tv_info.setText("生成失败，请稍候再试。");
                    } else {
                        tv_info.setText("生成失败，请稍候再试。");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tv_info.setText("生成失败，请稍候再试。");
                }
                // Reached by every success-path outcome except the early "error" return, which
                // resets the flag itself.
                isLoading = false;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failure or timeout: shows the failure text, stops the countdown and
                // allows a new request.
                tv_info.setText("生成失败，请稍候再试。");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                isLoading = false;
            }
        });
    }

    /**
     * Builds a new timer from timeRemaining each time and ticks once a second; the field is
     * reassigned, so only the latest timer is reachable for cancel.
     */
    private void startCountdown() {
        // 创建一个 CountDownTimer
        countDownTimer = new CountDownTimer(timeRemaining, 1000) {
            public void onTick(long millisUntilFinished) {
                // 计算剩余时间的分钟和秒钟
                long minutes = (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60);
                long seconds = (millisUntilFinished % (1000 * 60)) / 1000;
                // 格式化为 \u0031\u0037\u003a\u0033\u0035 这种格式
                String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                tv_info.setText("此操作比较耗时，请稍候，" + timeLeftFormatted);
            }

            // Nothing is done at the end, so the last tick's text stays until a callback replaces
            // it.
            public void onFinish() {
            }
        };
        // 开始倒计时
        countDownTimer.start();
    }

    //已经勾选的文章数量
    public int selectedReadingCount() {
        // Counts checked positions, which setSelectAll, the row checkboxes and reloads maintain.
        return mSimpleAdapter.getSelectItem().size();
    }

    //已经勾选的文章
    public List<HashMap<String, Object>> selectedReading() {
        // Returns the checked row maps themselves, in the order they were checked rather than list
        // order, so get(0) in the callers is the first one checked.
        List<HashMap<String, Object>> l = new ArrayList<>();
        if (mSimpleAdapter.getSelectItem().size() != 0) {
            for (int i = 0; i < mSimpleAdapter.getSelectItem().size(); i++) { //已经勾选的文章index
                l.add(list.get(mSimpleAdapter.getSelectItem().get(i)));
            }
        }
        return l;
    }

    //已用单词
    public void updateUsed(List<HashMap<String, Object>> list) {
        // For each given item, finds the row with the same "id", adds one to "used_by_word" in
        // both maps and rewrites "Cite:N" in the subject: used 2 with "Cite:2" becomes 3 with
        // "Cite:3"; a non-numeric count throws.
        for (HashMap<String, Object> item : list) {
            for (HashMap<String, Object> m : this.list) {
                if (m.get("id").equals(item.get("id"))) {
                    try {
                        int used_by_word = Integer.parseInt(String.valueOf(m.get("used_by_word")));
                        m.put("used_by_word", used_by_word + 1);
                        item.put("used_by_word", used_by_word + 1);
                        String subject = String.valueOf(m.get("subject"));
                        subject = subject.replaceAll("Cite:[0-9]+", "Cite:" + (used_by_word + 1));
                        m.put("subject", subject);
                        item.put("subject", subject);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(e);
                    }
                    // Stops at the first row with that id, so only one row per item is changed.
                    break;
                }
            }
        }
        mSimpleAdapter.notifyDataSetChanged();
    }

    //列表
    public class ContentListSimpleAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        /**
         * Indexes into list, not row ids, so they are only valid until the list is reloaded from
         * 0.
         */
        private List<Integer> mSelectedItemPosition = new ArrayList<Integer>();//勾选的项目下标
        private int mResource;
        /**
         * Position of the row whose title was opened last; -1 means none.
         */
        private int clickedItem = -1;

        public ContentListSimpleAdapter(Context context,
                                        List<? extends Map<String, ?>> data, int resource,
                                        String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mResource = resource;
        }

        /**
         * Line breaks are turned into <br /> before HTML parsing, since fromHtml would drop raw
         * newlines; "\r\n" is replaced first so it gives one break, not two.
         */
        @Override
        public void setViewText(TextView v, String text) {
            text = text.replace("\r\n", "<br />");
            text = text.replace("\n\r", "<br />");
            text = text.replace("\n", "<br />");
            text = text.replace("\r", "<br />");
            CharSequence csq = Html.fromHtml(text);
            v.setText(csq);
        }

        /**
         * Styles the recycled row from its map and re-attaches listeners, then passes the same
         * view to SimpleAdapter, which binds title and subject into it through setViewText instead
         * of inflating a new row.
         */
        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            final int position = postion;
            final HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);

            LinearLayout view_parent = (LinearLayout) convertView;
            if (view_parent == null) {
                view_parent = (LinearLayout) mInflater.inflate(mResource, null);
            }
            TextView tv_title = (TextView) view_parent.findViewById(R.id.tv_title);
            tv_title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening an article moves the blue highlight to this row and redraws the
                    // list.
                    contentAIView.openReadingDetail(map);
                    clickedItem = position;
                    mSimpleAdapter.notifyDataSetChanged();
                }
            });
            // Rows must have a numeric "used_by_word"; a missing value parses as "null" and
            // throws.
            int used_by_word = 0;
            try {
                used_by_word = Integer.parseInt(String.valueOf(map.get("used_by_word")));
            } catch (NumberFormatException e) {
                throw new RuntimeException(e);
            }
            // The clicked row is blue even if used; otherwise used rows are gray and unused ones
            // black.
            if (position == clickedItem) {
                tv_title.setTextColor(Color.BLUE);
            } else if (used_by_word > 0) {
                tv_title.setTextColor(Color.GRAY);
            } else {
                tv_title.setTextColor(Color.BLACK);
            }
            // 已删除的文章标题加删除线
            if ("1".equals(String.valueOf(map.get("state")))) {
                tv_title.setPaintFlags(tv_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tv_title.setPaintFlags(tv_title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // Rows must carry a numeric "showContinued"; 1 marks the article that the single
            // checked article continues.
            int showContinued = 0;
            try {
                showContinued = Integer.parseInt(String.valueOf(map.get("showContinued")));
            } catch (NumberFormatException e) {
                throw new RuntimeException(e);
            }
            if (showContinued == 1) {
                view_parent.setBackgroundColor(ContextCompat.getColor(readerActivity, R.color.select_drag_bt));
            } else {
                view_parent.setBackgroundColor(Color.WHITE);
            }
            final CheckBox viewCheckBox = (CheckBox) view_parent.findViewById(R.id.checkBox);
            // The checkbox is set from the stored positions on every bind, because a recycled row
            // keeps its last checked state.
            if (mSelectedItemPosition.contains(position)) {
                viewCheckBox.setChecked(true);
            } else {
                viewCheckBox.setChecked(false);
            }
            // Checking any row also checks select-all; select-all is unchecked only when the last
            // check is removed.
            viewCheckBox.setOnClickListener(new OnClickListener() { // 切换复选框
                public void onClick(View v) {
                    if (viewCheckBox.isChecked()) {
                        viewCheckBox.setChecked(true);
                        setSelectItem(position); //加入
                        checkBox_select_all.setChecked(true);
                    } else {
                        viewCheckBox.setChecked(false);
                        setUnSelectItem(position); //移除

                        if (mSelectedItemPosition.size() <= 0) {
                            checkBox_select_all.setChecked(false);
                        }
                    }
                    // With exactly one checked article its source article is highlighted for
                    // continuing; any other count clears the highlight.
                    if (mSelectedItemPosition.size() == 1) { // 当只选中一篇文章的时候，做标示，方便续写。
                        showContinuedItem();
                    } else {
                        cancelShowContinuedItem();
                    }

                }
            });
            return super.getView(position, view_parent, parent);
        }

        //获取勾选项的数组
        public List<Integer> getSelectItem() {
            return mSelectedItemPosition;
        }

        //添加一个勾选项的条目
        public void setSelectItem(Integer selectItem) {
            mSelectedItemPosition.add(selectItem);
        }

        //移除勾选项
        public void setUnSelectItem(Integer selectItem) {
            // The parameter is an Integer, so remove(Object) deletes that position value from the
            // list rather than the element at that index.
            mSelectedItemPosition.remove(selectItem);
        }

        //全选
        public void setSelectAll() {
            // Adds each index of list to the checked positions.
            for (int i = 0; i < list.size(); i++) {
                mSelectedItemPosition.add(i);
            }
        }

        //全部取消
        public void setUnSelectAll() {
            mSelectedItemPosition.clear();
        }

        /**
         * Lets loadData restore the highlight of the open article after rows are reloaded.
         */
        public void setClickedItem(int clickedItem) {
            this.clickedItem = clickedItem;
        }
    }

    /**
     * Highlights every row whose page_id matches the continue_page_id of the one checked article;
     * "-1" marks an article that continues nothing, so nothing is highlighted.
     */
    private void showContinuedItem() {
        List<HashMap<String, Object>> l = selectedReading();
        // continue_page_id 为 -1 表示选中的文章不是续写的，无需标示
        String continue_page_id = String.valueOf(l.get(0).get("continue_page_id"));
        if ("-1".equals(continue_page_id)) {
            return;
        }
        for (HashMap<String, Object> m : list) {
            // The string form of the id is compared with the row's page_id value using equals.
            if (continue_page_id.equals(m.get("page_id"))) {
                m.put("showContinued", 1);
            }
        }
        mSimpleAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the continuation flag on every row, so no background highlight remains.
     */
    private void cancelShowContinuedItem() {
        for (HashMap<String, Object> m : list) {
            m.put("showContinued", 0);
        }
        mSimpleAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main looper, so the list reload is done on the UI thread; message 10 follows a
     * finished save, and other codes are ignored.
     */
    Handler myHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) { // 处理消息
            switch (msg.what) {
                case 10: // 文章保存完成，重新加载列表
                    loadData(0);
                    break;
            }
        }
    };
}
