/*
 * Shows one saved AI writing exercise in a panel and lets the user edit, delete or restore it,
 * check their own English sentence with an AI request, view a grammar diagram and get AI-generated
 * images for it. showData builds the views on first use, merges the database record into
 * curPageData, fills the views and, 800 ms later, starts loading the stored images. The check,
 * image-task creation and image polling requests go through xUtils HttpUtils, and the image paths
 * send their view updates to mHandler, whose message codes 10, 20, 30, 31 and 32 start image
 * loading, show an image, show the progress bar, report a failed task and hide the progress bar.
 * Image tasks are saved by task id and polled later, and queryTaskList keeps a task from being
 * queried twice at once. isLoading makes the check and image buttons do nothing while a check or
 * image-task request is running.
 */
package com.galvifen.pannel;

import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvifen.content.ContentAIView;
import com.galvifen.en.R;
import com.galvifen.reader.AiSetup;
import com.galvifen.reader.AlertAiEditWriting;
import com.galvifen.reader.CustomPopupWindow;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The second constructor leaves contentAIView null, while showData and several click handlers call
 * it, so showData needs an instance built with the first constructor.
 */
public class PannelAiWritingDetail extends PannelBase {

    /**
     * Owner list view; it is told about delete, restore, title edits and check rewards, and it
     * starts the purchase flow when a request answers "access error".
     */
    private ContentAIView contentAIView;

    /**
     * Passed as a string to insertLogRead as the log type each time showData runs.
     */
    int type=30;
    int x_id=2;

    private TextView tv_title;
    private TextView tv_subject;
    private View view_an;
    private TextView tv_an;
    private EditText editText_me;
    private View view_gra;
    private TextView tv_gra;
    private View view_image;
    private ImageView imageView;
    private View view_check;
    private TextView tv_check;
    private TextView tv_info;

    TextView button_delete;

    AlertAiEditWriting alertAiEditWriting;
    private WebView webView_gra;
    private ProgressBar progressBar_gen_image;
    /**
     * The record being shown. showData merges new rows into it with putAll and never clears it, so
     * a key missing from a new record keeps the value from the previous one.
     */
    private HashMap<String, Object> curPageData;

    /**
     * Guards initView so the layout is inflated and the listeners are attached only once, on the
     * first showData call.
     */
    private boolean isInit = false;
    /**
     * Set while a check or image-task request is running; the check and image buttons return early
     * while it is true.
     */
    private boolean isLoading = false;
    /**
     * Last sentence that was loaded or checked; if the input matches it, the check button only
     * toggles the stored result instead of sending a new request.
     */
    private String old_an_me = "";
    /**
     * URL of the image on screen, already passed through Util.checkUrl; showNext_or_genImage
     * compares it with stored URLs to find the next image.
     */
    private String cur_image_url = "";



    /**
     * Path of the diagram currently loaded; compared with the chosen diagram so the same SVG is
     * not fetched again.
     */
    private String svg_url = "";


    public PannelAiWritingDetail(ContentAIView contentAIView, ReaderActivity readerActivity) {
        super(readerActivity);
        this.contentAIView = contentAIView;
    }

    public PannelAiWritingDetail(ReaderActivity readerActivity) {
        super(readerActivity);
    }

    /**
     * Inflates the layout into this panel, binds every view and attaches all click listeners;
     * showData must call it before touching any view field.
     */
    private void initView() {
        curPageData = new HashMap<>();

        inflate(readerActivity, R.layout.pannel_ai_writing_detail, this);
        tv_title = findViewById(R.id.tv_title);
        tv_subject = findViewById(R.id.tv_subject);
        view_an = findViewById(R.id.view_an);
        tv_an = findViewById(R.id.tv_an);
        editText_me = findViewById(R.id.editText_me);
        view_gra = findViewById(R.id.view_gra);
        tv_gra = findViewById(R.id.tv_gra);
        view_image = findViewById(R.id.view_image);
        imageView = findViewById(R.id.imageView);
        progressBar_gen_image = findViewById(R.id.progressBar_gen_image);
        view_check = findViewById(R.id.view_check);
        tv_check = findViewById(R.id.tv_check);
        tv_info = findViewById(R.id.tv_info);

        webView_gra = findViewById(R.id.webView_gra);
        // JavaScript must stay enabled because calculateSvgSize reads the SVG size through
        // evaluateJavascript.
        WebSettings webSettings = webView_gra.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); // 重要：让WebView支持视口元标签
        webSettings.setLoadWithOverviewMode(true); // 重要：基于视口缩放

        // Every finished page load, including each loadSvg call, leads to one resize of the
        // WebView to the diagram's aspect ratio.
        webView_gra.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Measuring is deferred 300 ms after the page finishes; the lambda ignores the
                // value calculateSvgSize returns.
                view.postDelayed(() -> calculateSvgSize(), 300);
            }
        });

        button_delete = findViewById(R.id.button_delete);

        TextView button_edit = findViewById(R.id.button_edit);
        TextView button_an = findViewById(R.id.button_an);
        TextView button_gra = findViewById(R.id.button_gra);
        TextView button_gra_common = findViewById(R.id.button_gra_common);
        TextView button_image = findViewById(R.id.button_image);
        Button button_check = findViewById(R.id.button_check);
        TextView button_check_r = findViewById(R.id.button_check_r);

        button_gra_common.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the button; options 1 to 3 each pick one diagram and
                // set the button label, and any other option hides the diagram.
                CustomPopupWindow popupWindow = new CustomPopupWindow(readerActivity, button_gra_common);
                popupWindow.
                        setOnOptionSelectedListener(option -> {
                    switch (option) {
                        case 1:
                            // The diagram area is made visible first, so an earlier default choice
                            // that hid it is undone.
                            if ((webView_gra.getVisibility() != View.VISIBLE) || webView_gra.getVisibility() == View.GONE) {
                                webView_gra.setVisibility(View.VISIBLE);
                            }

                            // Only a diagram different from svg_url is loaded; svg_url is then set
                            // to the chosen path either way.
                            if(!svg_url.equals("sites/default/svg/gra-svo.svg"))
                                loadSvg("https://www.reader-app.example/sites/default/svg/gra-svo.svg");
                            svg_url = "sites/default/svg/gra-svo.svg";

                            button_gra_common.setText("主谓宾");
                            break;
                        case 2:
                            if ((webView_gra.getVisibility() != View.VISIBLE) || webView_gra.getVisibility() == View.GONE) {
                                webView_gra.setVisibility(View.VISIBLE);
                            }

                            if(!svg_url.equals("sites/default/svg/gra-svc.svg"))
                                loadSvg("https://www.reader-app.example/sites/default/svg/gra-svc.svg");
                            svg_url = "sites/default/svg/gra-svc.svg";

                            button_gra_common.setText("主系表");
                            break;
                        case 3:
                            if ((webView_gra.getVisibility() != View.VISIBLE) || webView_gra.getVisibility() == View.GONE) {
                                webView_gra.setVisibility(View.VISIBLE);
                            }
                            if(!svg_url.equals("sites/default/svg/gra-there-be.svg"))
                                loadSvg("https://www.reader-app.example/sites/default/svg/gra-there-be.svg");
                            svg_url = "sites/default/svg/gra-there-be.svg";

                            button_gra_common.setText("There be");
                            break;
                        // svg_url is left unchanged here, so picking the same diagram again shows
                        // it without loading it again.
                        default:
                            webView_gra.setVisibility(View.GONE);
                            button_gra_common.setText("通用语法");
                    }
                });

                popupWindow.show();
            }
        });

        button_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button label acts as the state: while it shows the delete label, state
                // becomes 1, the title is struck through, the label flips and the DB and list are
                // told; otherwise state 0 reverses each step. showData sets the same label from
                // the stored state.
                if ("删除".equals(button_delete.getText().toString())) {
                    curPageData.put("state", 1);
                    tv_title.setPaintFlags(tv_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    button_delete.setText("恢复");
                    ReaderActivity.getDB().deleteAiWriting(curPageData);
                    contentAIView.deleteAiWritingItem(curPageData);
                } else {
                    curPageData.put("state", 0);
                    tv_title.setPaintFlags(tv_title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    button_delete.setText("删除");
                    ReaderActivity.getDB().resumeAiWriting(curPageData);
                    contentAIView.resumeAiWritingItem(curPageData);
                }
            }
        });

        button_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit dialog is created once and reused for later edits.
                if (alertAiEditWriting == null) {
                    alertAiEditWriting = new AlertAiEditWriting(readerActivity);
                }

                alertAiEditWriting.show(curPageData, new DoneCallback() {
                    @Override
                    public void ok(String inputText) {
                        // The input must split into exactly two lines, title then English answer;
                        // "A\nB" gives two parts, while "A\n" gives one because split drops
                        // trailing empty strings, and such input is ignored.
                        String[] titles = inputText.split("\n");
                        if (titles.length != 2) return;

                        curPageData.put("title", titles[0]);
                        curPageData.put("en_answer", titles[1]);
                        tv_title.setText(titles[0]);
                        tv_an.setText(titles[1]);
                        ReaderActivity.getDB().editAiWriting(curPageData);
                        contentAIView.updateAiWritingTitle(curPageData);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });

        // Toggles the reference answer between shown and hidden.
        button_an.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view_an.getVisibility() == View.VISIBLE) {
                    view_an.setVisibility(View.GONE);

                } else {
                    view_an.setVisibility(View.VISIBLE);
                }
            }
        });

        // Toggles the grammar notes between shown and hidden.
        button_gra.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view_gra.getVisibility() == View.VISIBLE) {
                    view_gra.setVisibility(View.GONE);
                } else {
                    view_gra.setVisibility(View.VISIBLE);
                }
            }
        });

        button_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap while a request runs is ignored, so no parallel image task is
                // created.
                if (isLoading) {
                    return;
                }

                // The title text is sent as the image prompt, and paragraph index 0 is always used
                // from this button.
                String content = tv_title.getText().toString();
                showNext_or_genImage(0, content, cur_image_url);
            }
        });



        // Toggles the stored check result between shown and hidden without a request.
        button_check_r.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view_check.getVisibility() == View.VISIBLE) {
                    view_check.setVisibility(View.GONE);

                } else {
                    view_check.setVisibility(View.VISIBLE);
                }
            }
        });

        button_check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoading) return;

                // The input is trimmed, so a sentence that only differs by surrounding spaces
                // counts as unchanged.
                String answer = editText_me.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    editText_me.setError("请先输入你的英语句子");
                    return;
                }

                // An unchanged sentence already has a stored result, so the tap only toggles its
                // visibility.
                if (answer.equals(old_an_me)) {
                    if (view_check.getVisibility() == View.VISIBLE) {
                        view_check.setVisibility(View.GONE);

                    } else {
                        view_check.setVisibility(View.VISIBLE);
                    }

                } else {
                    String content = tv_title.getText().toString();
                    // The title is sent as the Chinese prompt together with the user's sentence.
                    ai_check(content, answer);
                }
            }
        });
    }

    /**
     * Fills the panel from the database row for info; initView runs on the first call, and the
     * image load is started 800 ms later through mHandler message 10.
     */
    public void showData(HashMap<String, Object> info) {
        if (!isInit) {
            initView();
            isInit = true;
        }

        // Every section starts hidden for each record, so nothing stays open from the previous
        // record.
        view_an.setVisibility(GONE);
        view_gra.setVisibility(GONE);
        view_check.setVisibility(GONE);

        view_image.setVisibility(GONE);

        contentAIView.hideHeaderTool();

        // The DB row is merged into curPageData, which the buttons and the network callbacks read
        // later.
        HashMap<String, Object> data = ReaderActivity.getDB().getAiWritingContent(info);
        curPageData.putAll(data);

        tv_title.setText(String.valueOf(data.get("title")));

        // The state is parsed from its string form, e.g. "1"; a missing value becomes "null",
        // whose NumberFormatException is rethrown as a RuntimeException.
        Integer state = 0;
        try {
            state = Integer.valueOf(data.get("state") + "");
        } catch (NumberFormatException e) {
            throw new RuntimeException(e);
        }

        // State 1 means deleted: the title is struck through and the button offers restore,
        // matching the delete handler.
        if (state == 1) {
            tv_title.setPaintFlags(tv_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            button_delete.setText("恢复");

        } else {
            tv_title.setPaintFlags(tv_title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            button_delete.setText("删除");
        }

        tv_subject.setText(String.valueOf(data.get("subject")));
        tv_an.setText(String.valueOf(data.get("en_answer")));

        String me = String.valueOf(data.get("en_me"));
        // Records the loaded sentence so the check button can tell whether the user changed it.
        old_an_me = me;

        editText_me.setText(me);

        tv_gra.setText(Html.fromHtml(String.valueOf(data.get("gra")), 16));

        String ai_check = String.valueOf(data.get("ai_check"));
        // An empty stored check shows a fixed placeholder text instead of a blank view.
        if (TextUtils.isEmpty(ai_check)) {
            ai_check = "无校对内容。";
        }
        tv_check.setText(Html.fromHtml(ai_check, 16));

        // Records that this page was read, with the page_id from the row and the current page
        // data.
        ReaderActivity.getDB().insertLogRead(String.valueOf(type), String.valueOf(data.get("page_id")), "", curPageData);

        // Message 10 runs init_show_image on the main thread after 800 ms.
        Message msg = mHandler.obtainMessage(10, "");
        mHandler.sendMessageDelayed(msg, 800);
    }

    /**
     * Loads the diagram URL into the WebView; onPageFinished then resizes it.
     */
    private void loadSvg(String url) {
        webView_gra.loadUrl(url);
    }

    /**
     * The script runs as soon as this method is called, which happens 300 ms after onPageFinished. Its
     * answer arrives later, in the ValueCallback below. The script reports height divided by
     * width. It tries the viewBox first, then the width and height attributes, then the rendered
     * client size. It returns 0 when there is no svg element or no usable size.
     */
    private Runnable calculateSvgSize() {
        webView_gra.evaluateJavascript(
                "(function() {" +
                        "   var svg = document.querySelector('svg');" +
                        "   if (!svg) return 0;" +
                        "   " +
                        "   var viewBox = svg.getAttribute('viewBox');" +
                        "   if (viewBox) {" +
                        "       var parts = viewBox.split(/\\s+|,/).filter(Boolean);" +
                        "       if (parts.length >= 4) {" +
                        "           var vbWidth = parseFloat(parts[2]);" +
                        "           var vbHeight = parseFloat(parts[3]);" +
                        "           if (vbWidth > 0 && vbHeight > 0) {" +
                        "               return vbHeight / vbWidth;" +
                        "           }" +
                        "       }" +
                        "   }" +
                        "   " +
                        "   var width = svg.width && svg.width.baseVal ? svg.width.baseVal.value : parseFloat(svg.getAttribute('width') || '0');" +
                        "   var height = svg.height && svg.height.baseVal ? svg.height.baseVal.value : parseFloat(svg.getAttribute('height') || '0');" +
                        "   " +
                        "   if (width > 0 && height > 0) {" +
                        "       return height / width;" +
                        "   }" +
                        "   " +
                        "   if (svg.clientWidth > 0) {" +
                        "       return svg.clientHeight / svg.clientWidth;" +
                        "   }" +
                        "   " +
                        "   return 0;" +
                        "})();",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The height change runs on the UI thread because it touches layout
                        // params.
                        readerActivity.runOnUiThread(() -> {
                            try {
                                // A value of null, "null" or "0" keeps ratio at 1, so the view
                                // becomes square; e.g. a 1080 px wide view then gets 1080 px
                                // height.
                                float ratio = 1;
                                if ((value != null) && !"null".equals(value) && !"0".equals(value)) {
                                    ratio = Float.parseFloat(value);
                                }

                                if (ratio <= 0) return;

                                int webViewWidth = webView_gra.getWidth();
                                if (webViewWidth <= 0) return;


                                ViewGroup.LayoutParams layoutParams = webView_gra.getLayoutParams();
                                // Height is width times ratio, e.g. 1080 px wide and a ratio of
                                // 0.75 gives 810 px.
                                layoutParams.height = (int) (webViewWidth * ratio);
                                webView_gra.setLayoutParams(layoutParams);
                            } catch (NumberFormatException e) {
                            }
                        });
                    }
                });

        return null;
    }

    /**
     * Copies the new subject text into curPageData and the view for every result row whose id
     * matches the shown record.
     */
    public void updateUsed_1(List<HashMap<String, Object>> result) {
        for (HashMap<String, Object> it : result) {
            if (curPageData.get("id").equals(it.get("id"))) {
                String subject = String.valueOf(it.get("subject"));
                curPageData.put("subject", subject);

                tv_subject.setText(subject);
            }
        }
    }

    /**
     * Adds one to used_by_word for the first matching row and rewrites the "Cite:" number in the
     * subject, e.g. used_by_word 4 and "Cite:4" become 5 and "Cite:5". The row in result is
     * updated too, and the loop stops after the match.
     */
    public void updateUsed_2(List<HashMap<String, Object>> result) {
        for (HashMap<String, Object> it : result) {
            if (curPageData.get("id").equals(it.get("id"))) {
                try {
                    int used_by_word = Integer.parseInt(String.valueOf(curPageData.get("used_by_word"))) + 1;
                    curPageData.put("used_by_word", used_by_word);
                    it.put("used_by_word", used_by_word);

                    String subject = String.valueOf(curPageData.get("subject")).replaceAll("Cite:[0-9]+", "Cite:" + used_by_word);
                    curPageData.put("subject", subject);
                    it.put("subject", subject);

                    tv_subject.setText(subject);
                } catch (NumberFormatException e) {
                    // A non-numeric used_by_word is rethrown as a RuntimeException.
                    throw new RuntimeException(e);
                }

                break;
            }
        }
    }

    /**
     * Returns the live map, so changes by the caller show up in this panel.
     */
    public HashMap<String, Object> curData() {
        return curPageData;
    }

    /**
     * Sends the prompt and sentence for an AI check, stores the result, shows it if the same page
     * is still on screen, and shows status text in tv_info.
     */
    private void ai_check(String zh, String sentence) {
        // Snapshot of the page at request time, so the result is stored for the page that was
        // checked even if another page is shown when the answer arrives.
        final HashMap<String, Object> checkPage = new HashMap<>(curPageData);
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        params.addBodyParameter("ai_level", AiSetup.with().getAiLevelName(0));
        params.addBodyParameter("zh", zh);
        params.addBodyParameter("sentence", sentence);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("hash", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_APP_CODE");

        com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
        // 30 s connection timeout and 300 s socket timeout, as the AI answer can take minutes.
        httpUtils.configTimeout(30000);
        httpUtils.configSoTimeout(300000); // 设置下载超时时间
        httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "https://www.reader-app.example/ai/check", params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Marks the request busy and starts the on-screen countdown, which each completion
                // path cancels.
                isLoading = true;
                startCountdown();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                String responseResult = responseInfo.result;

                try {
                    JSONObject jsonResponse = new JSONObject(responseResult);
                    String r = jsonResponse.getString("r");
                    if (r.equals("success")) {
                        // The "response" field holds a JSON string that is parsed again; an
                        // "error" key in it ends the check with a failure message.
                        JSONObject responseJson = new JSONObject(jsonResponse.getString("response"));
                        if (responseJson.has("error")) {
                            tv_info.setText("核对失败，请稍候再试。");
                            isLoading = false;
                            return;
                        }

                        // Newlines are removed before matching, because "." in the pattern does
                        // not match line breaks.
                        String content = responseJson.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content").replace("\n", "");
                        Pattern pattern = Pattern.compile("```json(.*?)```");
                        Matcher matcher = pattern.matcher(content);
                        // A fenced block such as ```json{"check":"..","suggestion":".."}``` yields
                        // the JSON between the fences; without one, everything from the tag in the
                        // replaceAll pattern onward is cut and the rest is parsed as JSON.
                        String jsonData = matcher.find() ? matcher.group(1) : content.replaceAll("<步骤说明>.*$", "");
                        JSONObject resultJson = new JSONObject(jsonData);
                        // The check text is wrapped in a grey font tag and followed by two line
                        // breaks and the suggestion, forming the HTML that is stored and shown.
                        String result = "<font color=\"#4E4E4EFF\">" + resultJson.getString("check") + "</font>"
                                + "<br/><br/>" + resultJson.getString("suggestion");

                        ReaderActivity.getDB().saveAiCheck(checkPage, result, sentence);

                        // Page ids are compared as strings, so the result only appears if the
                        // checked page is still shown.
                        if (String.valueOf(checkPage.get("page_id")).equals(String.valueOf(curPageData.get("page_id")))) {
                            old_an_me = sentence;
                            view_check.setVisibility(View.VISIBLE);
                            tv_check.setText(Html.fromHtml(result));
                        }
                        // The list view is told about each successful check.
                        contentAIView.rewardAiCheck();

                        tv_info.setText("由 AI 校对，请仔细甄别。");

                    } else if (r.equals("access error")) {
                        // On "access error" the page is sent to the purchase flow with type 30,
                        // x_id 2 and the current page_id; a non-numeric page_id only logs the
                        // error.
                        try {
                            DataItem page = new DataItem();
                            page.type = 30;
                            page.x_id = 2;
                            page.page_id = Integer.parseInt(String.valueOf(curPageData.get("page_id")));
                            contentAIView.toBuy(page.getMap());

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        tv_info.setText("检查失败，请稍候再试。");
                    } else {
                        tv_info.setText("检查失败，请稍候再试。");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    tv_info.setText("检查失败，请稍候再试。");
                }

                // Clears the busy flag on every success path that reaches the end.
                isLoading = false;
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network failure: shows the failure text, stops the countdown and clears the busy
                // flag.
                tv_info.setText("检查失败，请稍候再试。");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                isLoading = false;
            }
        });
    }

    /**
     * Replaced by each startCountdown call; the check callbacks cancel the timer held here.
     */
    private CountDownTimer countDownTimer;
    private final static int MAX_RETRY = 3;
    private int retryCount = 0;
    /**
     * Task ids with a query in flight; query_image adds an id before sending and removes it when
     * the answer or failure arrives.
     */
    private List<String> queryTaskList = Collections.synchronizedList(new ArrayList<>());
    private long timeRemaining = 240000; // 4分钟，单位毫秒

    /**
     * Starts a countdown of timeRemaining that shows the time left in tv_info once per second.
     */
    private void startCountdown() {
        countDownTimer = new CountDownTimer(timeRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes and seconds from the remaining millis, e.g. 125000 ms gives 2 and 5,
                // shown as "02:05".
                long minutes = (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60);
                long seconds = (millisUntilFinished % (1000 * 60)) / 1000;
                String timeFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
                tv_info.setText("请稍候，" + timeFormatted);
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    init_show_image();
                    break;
                case 31:
                    progressBar_gen_image.setVisibility(View.GONE);
                    tv_info.setText("创建图像任务失败，请稍候再试。");
                    break;
                // msg.obj must be a JSONObject with a "url" key; each message loads into the same
                // imageView and records the URL as cur_image_url.
                case 20: {
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // The URL goes through Util.checkUrl before being stored, matching the
                        // form showNext_or_genImage compares against.
                        String url = Util.checkUrl(jsonObject.getString("url"));
                        cur_image_url = url;
                        Picasso.get().load(url).tag(url).
                                placeholder(R.drawable.loading_bg). // 设置占位图
                                error(R.drawable.noimage). // 设置错误占位图
                                        fit().
                                        centerInside(). // 显示控制
                                        into(imageView);

                        view_image.setVisibility(View.VISIBLE);
                        progressBar_gen_image.setVisibility(View.GONE);
                        tv_info.setText("");

                    } catch (JSONException e) {
                        // A missing "url" key is rethrown as a RuntimeException on the UI thread.
                        throw new RuntimeException(e);
                    }
                }
                break;
                case 32:
                    progressBar_gen_image.setVisibility(View.GONE);
                    tv_info.setText("");

                    break;
                case 30:
                    progressBar_gen_image.setVisibility(View.VISIBLE);
                    tv_info.setText("");

                    break;
            }
        }
    };


    /**
     * 初始化显示图像。
     */
    private void init_show_image() {
        // The DB is read on an executor thread; all view updates go back through mHandler.
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                List<HashMap<String, Object>> result = ReaderActivity.getDB().getAiImageList(curPageData);
                if (result.isEmpty()) {

                } else {
                    String cur_image_index = "";
                    // First pass: one image per paragraph, skipping further rows whose
                    // paragraph_index equals the one just shown and rows without a URL.
                    for (HashMap<String, Object> itemMap : result) {
                        JSONObject jsonObject = new JSONObject();

                        try {
                            String paragraph_index = String.valueOf(itemMap.get("paragraph_index"));
                            if (cur_image_index.equals(paragraph_index))
                                continue;


                            String url = String.valueOf(itemMap.get("image_url"));
                            if (TextUtils.isEmpty(url))
                                continue;

                            jsonObject.put("index", paragraph_index);
                            jsonObject.put("url", url);

                            Message msg = mHandler.obtainMessage(20, jsonObject);
                            mHandler.sendMessage(msg);
                            cur_image_index = paragraph_index;
                        } catch (JSONException e) {

                        }
                    }

                    // 遍历图片任务结果
                    Long currentTimeStamp = System.currentTimeMillis() / 1000;

                    int queryTaskCnt = 0;
                    // Second pass: rows with a task id but no image URL are tasks still waiting
                    // for their image.
                    for (HashMap<String, Object> itemMap : result) {
                        Long timestamp = Long.parseLong(String.valueOf(itemMap.get("timestamp")));
                        String task_id = String.valueOf(itemMap.get("task_id"));
                        String image_url = String.valueOf(itemMap.get("image_url"));

                        if (!TextUtils.isEmpty(image_url))
                            continue;

                        if (TextUtils.isEmpty(task_id))
                            continue;

                        // Tasks older than 86400 seconds are deleted instead of queried.
                        if (currentTimeStamp > timestamp + 86400) {
                            ReaderActivity.getDB().deleteAiImage(task_id);

                        } else {
                            queryTaskCnt++;

                            // Pending queries are staggered 30 s apart: the first runs after 30 s,
                            // the second after 60 s, and so on.
                            final int queryTaskCount = queryTaskCnt;
                            Runnable queryTask = new Runnable() {
                                @Override
                                public void run() {
                                    query_image(itemMap, new DoneCallback() {
                                        @Override
                                        public void ok(String url) {
                                            // The image is only shown if the task's page is still
                                            // the one displayed.
                                            if (itemMap.get("page_id").equals(curPageData.get("page_id"))) {
                                                try {
                                                    JSONObject jsonObject0 = new JSONObject();
                                                    jsonObject0.put("index", String.valueOf(itemMap.get("paragraph_index")));
                                                    jsonObject0.put("url", url);

                                                    Message msg = mHandler.obtainMessage(20, jsonObject0);
                                                    mHandler.sendMessage(msg);

                                                } catch (JSONException e) {
                                                    // A JSON error hides the progress bar through
                                                    // message 32.
                                                    Message msg = mHandler.obtainMessage(32, String.valueOf(itemMap.get("paragraph_index")));
                                                    mHandler.sendMessage(msg);
                                                }
                                            }
                                        }
                                        @Override
                                        public void cancel() {
                                        }
                                    });
                                }
                            };

                            mHandler.postDelayed(queryTask, queryTaskCount * 30000);
                        }
                    }
                }
            }
        });
    }

    /**
     * 显示下一个图片或根据任务结果生成图片。
     *
     * @param paragraph_index 段落索引。
     * @param content         显示内容。
     */
    private void showNext_or_genImage(final Integer paragraph_index, String content, String current_url) {
        // Shows the image stored after the current one for this paragraph, queries it if it only
        // has a task id, or asks for a new image when there is no next entry.
        List<HashMap<String, Object>> imageResponse;
        String nextUrl = "";
        String nextTaskId = "";

        // Without a current URL the DB is not read and the code falls through to genImage.
        if (TextUtils.isEmpty(current_url) || (imageResponse = ReaderActivity.getDB().getAiParagraphImageList(curPageData, paragraph_index)).isEmpty()) {
        } else {
            // Finds the position of the stored row whose checked URL equals current_url, or -1.
            final int cur_index = imageResponse.stream()
                    .mapToInt(i -> {
                        if (current_url.equals(Util.checkUrl(String.valueOf(i.get("image_url"))))) {
                            return imageResponse.indexOf(i);
                        } else {
                            return -1;
                        }
                    })
                    .filter(c -> c != -1) // 过滤掉不存在的元素
                    .findFirst()
                    .orElse(-1); // 如果未找到，则返回 -1

            int max_index = imageResponse.size() - 1;
            // With three rows and the current image at position 1, position 2 is next; at position
            // 2 (the last) or -1 there is no next, so a new image is generated.
            if (cur_index != -1 && cur_index < max_index) {
                HashMap<String, Object> next_image_map = imageResponse.get(cur_index + 1);
                nextTaskId = String.valueOf(next_image_map.get("task_id"));
                nextUrl = String.valueOf(next_image_map.get("image_url"));
            }

            // A stored next URL is shown at once through message 20 and nothing else runs.
            if (!TextUtils.isEmpty(nextUrl)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("index", paragraph_index);
                    jsonObject.put("url", nextUrl);
                    Message msg = mHandler.obtainMessage(20, jsonObject);
                    mHandler.sendMessage(msg);
                    return;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            } else if (!TextUtils.isEmpty(nextTaskId) && TextUtils.isEmpty(nextUrl)) {

                // A query already in flight for that task is not sent again.
                if (queryTaskList.contains(nextTaskId))
                    return;

                // The next row has a task id but no URL yet, so its image is queried; nextTaskId
                // is set, so genImage is not called below.
                HashMap<String, Object> itemMap = imageResponse.get(cur_index + 1);
                query_image(itemMap, new DoneCallback() {
                    @Override
                    public void ok(String url) {
                        // As in init_show_image, the image is only shown if its page is still
                        // displayed.
                        if (itemMap.get("page_id").equals(curPageData.get("page_id"))) {
                            try {
                                JSONObject jsonObject0 = new JSONObject();
                                jsonObject0.put("index", String.valueOf(itemMap.get("paragraph_index")));
                                jsonObject0.put("url", url);

                                Message msg = mHandler.obtainMessage(20, jsonObject0);
                                mHandler.sendMessage(msg);
                                return;

                            } catch (JSONException e) {
                                Message msg = mHandler.obtainMessage(32, String.valueOf(itemMap.get("paragraph_index")));
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                    @Override
                    public void cancel() {
                    }
                });
            }
        }

        // Only reached with neither a next URL nor a next task, so a new image task is requested.
        if (TextUtils.isEmpty(nextTaskId) && TextUtils.isEmpty(nextUrl)) {
            genImage(curPageData, paragraph_index, content);
        }
    }

    /**
     * 生成图像方法。
     *
     * @param curPage         当前页面数据。
     * @param paragraph_index 段落索引。
     * @param content         显示内容。
     */
    private void genImage(HashMap<String, Object> curPage, Integer paragraph_index, String content) {
        // Snapshot so the task is saved for the page that asked for it, even after the user moves
        // on.
        final HashMap<String, Object> taskPage = new HashMap<>(curPage);
        RequestParams params = new RequestParams();
        params.addBodyParameter("ai_level", AiSetup.with().getAiLevelName(0));
        params.addBodyParameter("reading_type", "");
        params.addBodyParameter("content", content);

        params.addBodyParameter("image_style", AiSetup.with().getImageStyleName(0));
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("hash", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_APP_CODE");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(30000);
        httpUtils.configSoTimeout(300000); // 设置下载超时时间
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.reader-app.example/ai/imagetask", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Sets the busy flag and shows the progress bar through message 30.
                isLoading = true;

                Message msg = mHandler.obtainMessage(30, paragraph_index);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The busy flag is cleared once the task request answers, before polling for the
                // image starts.
                isLoading = false;
                String responseResult = responseInfo.result;

                try {
                    JSONObject jsonResponse = new JSONObject(responseResult);
                    String r = jsonResponse.getString("r");
                    if (r.equals("success")) {
                        String task_id = jsonResponse.getString("task_id");
                        // A success answer without a task id is treated as a failed task (message
                        // 31).
                        if (TextUtils.isEmpty(task_id)) {
                            Message msg = mHandler.obtainMessage(31, paragraph_index);
                            mHandler.sendMessage(msg);
                            return;
                        }

                        // 保存生成图片样式
                        String image_style = jsonResponse.getString("image_style");
                        // The returned image style is saved for the requesting page and copied
                        // into curPageData only if that page is still shown.
                        if (String.valueOf(taskPage.get("page_id")).equals(String.valueOf(curPageData.get("page_id"))))
                            curPageData.put("image_style", image_style);
                        ReaderActivity.getDB().saveWritingAiImageStyle(taskPage, image_style);

                        // The task is stored so init_show_image and showNext_or_genImage can find
                        // and query it later.
                        ReaderActivity.getDB().saveAiImageTask(taskPage, paragraph_index, task_id);

                        // The image is not ready yet, so it is polled in the background; the
                        // callback gets the URL once a query succeeds.
                        mult_query_image(task_id, new DoneCallback() {
                            @Override
                            public void ok(String url) {
                                // The stored task gives the page and paragraph, so only images for
                                // the page on screen are shown.
                                HashMap<String, Object> imageMap = ReaderActivity.getDB().getAiImage(task_id);
                                if (imageMap.isEmpty()) return;

                                if (imageMap.get("page_id").equals(curPageData.get("page_id"))) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("index", String.valueOf(imageMap.get("paragraph_index")));
                                        jsonObject.put("url", url);

                                        Message msg = mHandler.obtainMessage(20, jsonObject);
                                        mHandler.sendMessage(msg);
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            }
                            @Override
                            public void cancel() {
                            }
                        });

                    } else if (r.equals("access error")) {
                        // On "access error" the page is sent to the purchase flow and the progress
                        // bar is hidden through message 31.
                        DataItem page = new DataItem();
                        page.type = 30;
                        page.x_id = 2;
                        page.page_id = Integer.parseInt(String.valueOf(curPageData.get("page_id")));
                        contentAIView.toBuy(page.getMap());

                        Message msg = mHandler.obtainMessage(31, paragraph_index);
                        mHandler.sendMessage(msg);

                    } else {
                        Message msg = mHandler.obtainMessage(31, paragraph_index);
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage(31, paragraph_index);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network failure hides the progress bar with the failure text and clears the busy
                // flag.
                Message msg = mHandler.obtainMessage(31, paragraph_index);
                mHandler.sendMessage(msg);
                isLoading = false;
            }
        });
    }

    /**
     * 查询图片多次尝试。
     *
     * @param task_id 任务ID。
     */
    public void mult_query_image(final String task_id, final DoneCallback doneCallback) {
        // A pooled thread gets its own Looper so a Handler there can schedule the polls with
        // delays.
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Handler handler = new Handler();

                // i takes 0, 2, 4, 6 and 8, giving five polls at 20, 40, 60, 80 and 100 s.
                for (int i = 0; i < 10; i += 2) {
                    Runnable queryTask = new Runnable() {
                        @Override
                        public void run() {
                            // A task missing from the DB, or one that already has a URL, is not
                            // queried again.
                            HashMap<String, Object> imageMap = ReaderActivity.getDB().getAiImage(task_id);
                            if (imageMap.isEmpty()) {
                                return;
                            }

                            String image_url = String.valueOf(imageMap.get("image_url"));
                            if (!TextUtils.isEmpty(image_url))
                                return;

                            query_image(imageMap, doneCallback);
                        }
                    };

                    // Delay is i * 10000 + 20000 ms, e.g. i = 4 gives 60000 ms.
                    handler.postDelayed(queryTask, i * 10000 + 20000);
                }

                // The looper is stopped after the last poll, which returns the thread to the executor.
                handler.postDelayed(() -> Looper.myLooper().quit(), 8 * 10000 + 20000);

                // Blocks this thread to run the scheduled polls until the looper is quit.
                Looper.loop();
            }
        });
    }

    /**
     * 查询图片方法。
     *
     * @param itemMap  图片任务数据。
     * @param callback 回调方法。
     */
    public void query_image(final HashMap<String, Object> itemMap, final DoneCallback callback) {
        // Sends one query for the task's image; the same task id is never queried twice at once.
        final String task_id = String.valueOf(itemMap.get("task_id"));

        // The check and the add happen under one lock, so two threads cannot both start a query
        // for the same id.
        synchronized (queryTaskList) {
            if (queryTaskList.contains(task_id))
                return;

            queryTaskList.add(task_id);
        }


        RequestParams params = new RequestParams();
        params.addBodyParameter("ai_level", AiSetup.with().getAiLevelName(0));
        params.addBodyParameter("task_id", task_id);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("hash", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_APP_CODE");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(30000);
        httpUtils.configSoTimeout(300000); // 设置下载超时时间
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.reader-app.example/ai/queryimage", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Shows the progress bar for the task's paragraph when the request starts.
                Message msg = mHandler.obtainMessage(30, itemMap.get("paragraph_index"));
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // The id is freed before parsing, so a later poll can query this task again.
                queryTaskList.remove(task_id);

                String result = responseInfo.result;
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    String r0 = jsonResult.getString("r");
                    // Only a success answer saves the URL to the DB and passes it to the callback;
                    // other answers leave the stored task as it is.
                    if (r0.equals("success")) {
                        String url = jsonResult.getString("image_url");
                        ReaderActivity.getDB().saveAiImage(itemMap, url);

                        if (callback != null) {
                            callback.ok(url);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON hides the progress bar through message 32.
                    Message msg = mHandler.obtainMessage(32, itemMap.get("paragraph_index"));
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure the progress bar is hidden and the id is freed for a later
                // retry.
                Message msg = mHandler.obtainMessage(32, itemMap.get("paragraph_index"));
                mHandler.sendMessage(msg);

                queryTaskList.remove(task_id);
            }
        });
    }
}
