/*
 * Builds a dialog that summarises and then generates a .docx study file from the reader's AI
 * content, saves it in the public documents folder and lets the user share it. show() fills the
 * dialog and starts GetInfoTask, which counts words, readings and translation sentences and posts
 * the summary lines to myHandler. Once both storage permissions are held, the generate button runs
 * GenWordFileTask. That task builds the document with Apache POI through the add and insert
 * helpers, downloads inline images, writes the file and marks the used readings and sentences in
 * the database. Both tasks change the dialog's views only by posting coded messages to myHandler
 * on the main looper; isLoading, docFilePath and title are shared between the listeners and the
 * tasks.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galvifen.content.ContentAIView;
import com.galvifen.en.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTColumns;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;

/**
 * Construct it with the activity and the AI content view, then call show(). show() assigns the
 * TextViews and the share button, so it must run before any message reaches myHandler.
 */
public class AlertAiWordFile {

    private ContentAIView contentAIView;
    private ReaderActivity readerActivity;
    private AlertDialog alertDialog;
    private TextView tv_info_summary, tv_info_words, tv_info_reading, tv_info_writing, tv_info_process;
    private Button bt_cancel, bt_share;

    /**
     * Set by show(); this class only ever calls its cancel(), from the cancel button.
     */
    private DoneCallback doneCallback;
    /**
     * Set by the generate button and cleared in GenWordFileTask.onPostExecute, so only one
     * generation runs at a time per instance.
     */
    private boolean isLoading = false;
    /**
     * Empty until GenWordFileTask picks the output file, and reset to empty if writing fails, so
     * the share button has nothing to send after a failed run.
     */
    private String docFilePath = "";
    /**
     * Filled from the first reading's title only while it is still empty, so a later run on the
     * same instance keeps the first title for both the file name and the share name.
     */
    private String title = "";

    /**
     * Calls the caller's cancel hook before closing the dialog, so the caller hears of the cancel
     * even though the dialog is about to go away.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != doneCallback) {
                doneCallback.cancel();
            }
            alertDialog.dismiss();
        }
    };

    private View.OnClickListener okOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // A tap while a file is being built is ignored rather than starting a second task
            // writing into the same fields.
            if (isLoading) {

                // 正在执行生成 word 文件的任务
                // 不再执行重复任务
                return;

            }

            // Both read and write storage permission must already be granted; otherwise the code
            // falls through to the explanation dialog below.
            if (XXPermissions.isGranted(readerActivity, Permission.READ_EXTERNAL_STORAGE) &&
                    XXPermissions.isGranted(readerActivity, Permission.WRITE_EXTERNAL_STORAGE)) {

                // 生成 word 文件
                isLoading = true;
                GenWordFileTask genWordFileTask = new GenWordFileTask();
                // Each run gets its own new cached thread pool rather than AsyncTask's default
                // serial executor, so generation does not wait behind GetInfoTask.
                genWordFileTask.executeOnExecutor(Executors.newCachedThreadPool());

                return;

            }

            final String tips = "您点击了“生成”Word文件 按钮，此功能需要访问相册的权限，如需继续使用此功能请点击“继续”开始授权。";

            // Confirming only requests the two permissions; both permission callbacks are empty,
            // so generation starts only when the user taps the button again and the isGranted
            // check passes.
            readerActivity.okOrCancelAlert(tips, new ReaderActivity.DialogCallback() {

                @Override
                public void ok() {
                    XXPermissions.with(readerActivity)
                            // 申请多个权限
                            .permission(Permission.READ_EXTERNAL_STORAGE)
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .request(new OnPermissionCallback() {

                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                }

                            });
                }

                @Override
                public void cancel() {

                }

            });

        }
    };

    private View.OnClickListener shareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Sharing needs a path from a successful write and a file still on disk; either
            // missing makes the tap a no-op.
            if (TextUtils.isEmpty(docFilePath)) {
                return;
            }

            File file = new File(docFilePath);

            if (!file.exists()) {
                return;
            }

            // The shared name is the title plus .docx, not the sanitised, timestamped name the
            // file was saved under.
            Util.wxShareFile(readerActivity, title + ".docx", "Reading and Writing", docFilePath);

        }
    };

    public AlertAiWordFile(ReaderActivity readerActivity, ContentAIView contentAIView) {
        this.readerActivity = readerActivity;
        this.contentAIView = contentAIView;
    }

    /**
     * Creates and shows a fresh dialog on each call, wires the three buttons, disables sharing and
     * starts GetInfoTask to fill the summary lines.
     */
    public void show(DoneCallback doneCallback) {

        // 回调函数
        this.doneCallback = doneCallback;

        alertDialog = new AlertDialog.Builder(readerActivity).create();

        // 显示Alert对话框
        alertDialog.show();
        // 在Alert窗口上加载视图
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The custom layout is set on the dialog's window after show(), and the views are then
        // looked up from that window.
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_ai_word_file);
        // 文件内容信息
        tv_info_summary = window.findViewById(R.id.tv_info_summary);
        tv_info_words = window.findViewById(R.id.tv_info_words);
        tv_info_reading = window.findViewById(R.id.tv_info_reading);
        tv_info_writing = window.findViewById(R.id.tv_info_writing);
        tv_info_process = window.findViewById(R.id.tv_info_process);

        // 取消按钮的监听
        bt_cancel = window.findViewById(R.id.button_wordfile_cancel);
        bt_cancel.setOnClickListener(cancelClickListener);
        // 确定按钮的监听
        Button bt_ok = window.findViewById(R.id.button_wordfile_ok);
        bt_ok.setOnClickListener(okOnClickListener);
        // 分享按钮的监听
        bt_share = window.findViewById(R.id.button_wordfile_share);
        bt_share.setOnClickListener(shareOnClickListener);
        // Stays disabled until myHandler gets message 16, which GenWordFileTask sends only after
        // the file is written.
        bt_share.setEnabled(false);

        GetInfoTask getInfoTask = new GetInfoTask();
        // Runs on its own cached pool; its results arrive as messages 10 to 13.
        getInfoTask.executeOnExecutor(Executors.newCachedThreadPool());

    }

    /**
     * Each call appends another section-properties element to the document body with the given
     * column count and fixed page margins; GenWordFileTask calls it before its first three parts.
     */
    private void addSection(XWPFDocument xdoc, int colNum) {

        CTSectPr section = xdoc.getDocument().getBody().addNewSectPr();
        CTColumns columns = section.addNewCols();

        // Callers always pass 1, a single text column.
        columns.setNum(BigInteger.valueOf(colNum));

        //设置页边距，单位是1/20 points
        CTPageMar pageMar = section.addNewPgMar();

        //左侧页边距
        pageMar.setLeft(BigInteger.valueOf(1800));
        //右侧页边距
        pageMar.setRight(BigInteger.valueOf(1800));

        //上侧页边距
        pageMar.setTop(BigInteger.valueOf(1440));
        //下侧页边距
        pageMar.setBottom(BigInteger.valueOf(1440));

    }

    /**
     * Adds one paragraph holding a single run with the given text and point size; the task passes
     * an empty string to get a blank spacer line.
     */
    private void addParagraph(XWPFDocument xdoc, String content, int fontSize) {

        XWPFParagraph paragraph = xdoc.createParagraph();
        XWPFRun paragraphRun = paragraph.createRun();
        paragraphRun.setText(content);
        paragraphRun.setFontSize(fontSize);

    }

    /**
     * Adds the ruled line background as its own paragraph; with 3600 EMUs per unit, 1465 by 160
     * gives 5,274,000 by 576,000 EMUs, about 14.65 cm by 1.6 cm.
     */
    private void insertEnLineImage(XWPFDocument xdoc, byte[] image) {

        XWPFParagraph paragraph = xdoc.createParagraph();
        XWPFRun imageRun = paragraph.createRun();

        // A picture that cannot be added is only logged; the empty paragraph created above stays
        // in the document.
        try {
            imageRun.addPicture(
                    new ByteArrayInputStream(image),
                    Document.PICTURE_TYPE_PNG,
                    "image.png",
                    centimeterToEMU(1465),
                    centimeterToEMU(160)
            );
        } catch (InvalidFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a downloaded picture in its own paragraph at a fixed size of 1456 by 819 units, about
     * 14.56 cm by 8.19 cm, whatever the source image's proportions.
     */
    private void insertImage(XWPFDocument xdoc, byte[] image) {

        XWPFParagraph paragraph = xdoc.createParagraph();
        XWPFRun imageRun = paragraph.createRun();

        try {
            imageRun.addPicture(
                    new ByteArrayInputStream(image),
                    Document.PICTURE_TYPE_PNG,
                    "image.jpg",
                    centimeterToEMU(1456),
                    centimeterToEMU(819)
            );
        } catch (InvalidFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the logo from the app's assets and adds it on the cover page at 400 by 200 units,
     * about 4 cm by 2 cm; any read or format error is logged and the logo is left out.
     */
    private void insertLogoImage(XWPFDocument xdoc) {

        try {

            // 图片尺寸控制基于 EMUs 进行设置

            InputStream inputStream = readerActivity.getAssets().open("ydyy_logo.png"); // 根据自己图片位置进行更改
            byte[] data = IOUtils.toByteArray(inputStream);

            XWPFParagraph logoParagraph = xdoc.createParagraph();
            XWPFRun imageRun = logoParagraph.createRun();

            /**
             * 参数一：输入流
             * 参数二：图片类型
             * 参数三：图片名称，不能为空
             * 参数四：图片显示的宽度
             * 参数五：图片显示的高度
             */

            imageRun.addPicture(
                    new ByteArrayInputStream(data),
                    Document.PICTURE_TYPE_PNG,
                    "logo.png",
                    centimeterToEMU(400),
                    centimeterToEMU(200)
            );

            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the whole response body of the URL into memory and returns it. Any connection or
     * read error is thrown to the caller, which skips that image.
     */
    public byte[] downloadImage(String imageUrl) throws Exception {

        URL url = new URL(imageUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Copies in 1024-byte chunks until read returns -1, so a body of any length is
                // gathered into the output stream.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                return outputStream.toByteArray();
            } finally {
                inputStream.close();
            }
        } finally {
            connection.disconnect();
        }

    }

    /**
     * Each unit is 3600 EMUs; with 360,000 EMUs to a centimetre that is 0.1 mm, so 400 gives
     * 1,440,000 EMUs, or 4 cm.
     */
    private int centimeterToEMU(int cm) {
        return cm * 3600;
    }

    /**
     * Bound to the main looper so the background tasks can update views. Codes 10 to 13 show the
     * summary lines, 14 shows progress, 15 also disables sharing, 16 also enables it, and 17 and
     * 18 pass the used lists to the content view.
     */
    Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Codes 10 to 13 each fill and reveal one summary line, and come only from
                // GetInfoTask.
                case 10:
                    tv_info_summary.setText(String.valueOf(msg.obj));
                    tv_info_summary.setVisibility(View.VISIBLE);
                    break;

                case 11:
                    tv_info_words.setText(String.valueOf(msg.obj));
                    tv_info_words.setVisibility(View.VISIBLE);
                    break;

                case 12:
                    tv_info_reading.setText(String.valueOf(msg.obj));
                    tv_info_reading.setVisibility(View.VISIBLE);
                    break;

                case 13:
                    tv_info_writing.setText(String.valueOf(msg.obj));
                    tv_info_writing.setVisibility(View.VISIBLE);
                    break;

                case 14:
                    tv_info_process.setText(String.valueOf(msg.obj));
                    tv_info_process.setVisibility(View.VISIBLE);
                    break;

                // Sent when generation starts, so a file from an earlier run cannot be shared
                // while it is being rebuilt.
                case 15:
                    tv_info_process.setText(String.valueOf(msg.obj));
                    tv_info_process.setVisibility(View.VISIBLE);
                    bt_share.setEnabled(false);
                    break;

                // Sent only after the file is written and the database is updated, making this the
                // one place sharing turns on.
                case 16:
                    tv_info_process.setText(String.valueOf(msg.obj));
                    tv_info_process.setVisibility(View.VISIBLE);
                    bt_share.setEnabled(true);
                    break;

                // 修改阅读列表状态
                case 17:
                    // The unchecked cast relies on GenWordFileTask sending exactly the list it
                    // used for the readings.
                    List<HashMap<String, Object>> readingList = (List<HashMap<String, Object>>) msg.obj;
                    contentAIView.updateAiReadingUsed(readingList);
                    break;

                // 修改写作列表状态
                case 18:
                    List<HashMap<String, Object>> writingList = (List<HashMap<String, Object>>) msg.obj;
                    contentAIView.updateAiWritingUsed(writingList);
                    break;

            }

        }
    };

    /**
     * Works out what the file will contain without building it: when nothing is selected it falls
     * back to the last reading and the first five writing entries, the same rule GenWordFileTask
     * follows.
     */
    private class GetInfoTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... args) {

            // 有没有手动选择
            int readingCount = contentAIView.selectedReadingCount();
            int writingCount = contentAIView.selectedWritingCount();

            // 文件内容
            String info_summary = "如果手动选择了阅读文章或中翻英练习句子会根据选择的内容生成 word 文件，否则生成最后一篇文章及最后 5 条中翻英练习句子。";
            Message msg_summary = myHandler.obtainMessage(10, info_summary);
            myHandler.sendMessage(msg_summary);

            // 文件内容：单词
            String info_words = "单词条目数：" + contentAIView.indexWordsList().size() + "；";
            Message msg_words = myHandler.obtainMessage(11, info_words);
            myHandler.sendMessage(msg_words);

            // 文件内容：阅读
            String info_reading = "";

            // A count of 0 means no reading was chosen by hand, so the last AI reading is used and
            // counts as 1, or as 0 if the database has none.
            if (readingCount == 0) {

                if (ReaderActivity.getDB().getLastAiReading().isEmpty()) {
                    info_reading = "阅读文章数：0；";
                } else {
                    info_reading = "阅读文章数：1；";
                }

            } else {
                info_reading = "阅读文章数：" + readingCount + "；";
            }

            Message msg_reading = myHandler.obtainMessage(12, info_reading);
            myHandler.sendMessage(msg_reading);

            // 文件内容：中翻英练习句子
            String info_writing = "";

            // With nothing selected, the count is capped at five: 8 stored sentences show 5, while
            // 3 show 3.
            if (writingCount == 0) {

                List<HashMap<String, Object>> writingList = ReaderActivity.getDB().getWritingList(0, false);

                if (writingList.size() > 0) {

                    if (writingList.size() > 5) {
                        info_writing = "中翻英练习句子：5；";
                    } else {
                        info_writing = "中翻英练习句子：" + writingList.size() + "；";
                    }

                } else {

                    info_writing = "中翻英练习句子：0；";

                }

            } else {

                info_writing = "中翻英练习句子：" + writingCount + "；";

            }

            Message msg_writing = myHandler.obtainMessage(13, info_writing);
            myHandler.sendMessage(msg_writing);

            // The result is never used; onPostExecute does nothing beyond the default.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

        }
    }

    /**
     * Builds the document in a fixed order: cover and contents, word list, readings, writing
     * practice with blank lines, reading translations, then sentence answers. It then writes the
     * file and records what was used, reporting each step as n/8 through myHandler.
     */
    private class GenWordFileTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... args) {

            // Code 15 rather than 14, so sharing is disabled before anything is rebuilt.
            Message msg0 = myHandler.obtainMessage(15, "开始生成 Word 文件 0/8");
            myHandler.sendMessage(msg0);

            XWPFDocument xdoc = new XWPFDocument();

            Message msg1 = myHandler.obtainMessage(14, "生成 Word 文件 1/8");
            myHandler.sendMessage(msg1);

            // Cover page: heading, description, a blank line and the contents list, ending with
            // the logo and a page break.
            addSection(xdoc, 1);
            addParagraph(xdoc, "READING AND WRITING", 18);
            addParagraph(xdoc, "本文由 优点英语App 生成，用于帮助学生在指定的词汇范围内做阅读训练和中翻英句子练习，以最少的阅读量覆盖尽量多的词汇，通过中翻英练习让学生掌握英语输出的能力。", 12);
            addParagraph(xdoc, "", 12);
            addParagraph(xdoc, "目录", 16);

            // The contents entries use the same counting rules as GetInfoTask, so the cover agrees
            // with the dialog's summary.
            String info_words = "一. 单词条目，阅读文章及中翻英练习句子单词条目数：" + contentAIView.indexWordsList().size() + "；";
            addParagraph(xdoc, info_words, 12);

            // Read once here and reused by every later part, so the readings, translations and
            // sentences all follow the same choice between manual selection and fallback.
            int readingCount = contentAIView.selectedReadingCount();
            int writingCount = contentAIView.selectedWritingCount();
            String info_reading = "";

            if (readingCount == 0) {
                if (ReaderActivity.getDB().getLastAiReading().isEmpty()) {
                    info_reading = "二. 阅读，文章数：0；";
                } else {
                    info_reading = "二. 阅读，文章数：1；";
                }
            } else {
                info_reading = "二. 阅读，文章数：" + readingCount + "；";
            }

            addParagraph(xdoc, info_reading, 12);

            String info_writing = "";

            if (writingCount == 0) {

                List<HashMap<String, Object>> writingList = ReaderActivity.getDB().getWritingList(0, false);

                if (writingList.size() > 0) {

                    if (writingList.size() > 5) {
                        info_writing = "三. 中翻英练习句子，句子数：5；";
                    } else {
                        info_writing = "三. 中翻英练习句子，句子数：" + writingList.size() + "；";
                    }

                } else {

                    info_writing = "三. 中翻英练习句子，句子数：0；";

                }

            } else {

                info_writing = "三. 中翻英练习句子，句子数" + writingCount + "；";

            }

            addParagraph(xdoc, info_writing, 12);

            addParagraph(xdoc, "四. 阅读翻译", 12);
            addParagraph(xdoc, "五. 中翻英句子，中文 + 参考翻译 + 语法分析", 12);

            insertLogoImage(xdoc);
            // An empty paragraph carrying only a page break ends each part.
            xdoc.createParagraph().createRun().addBreak(BreakType.PAGE);

            Message msg2 = myHandler.obtainMessage(14, "生成 Word 文件 2/8");
            myHandler.sendMessage(msg2);

            addSection(xdoc, 1);

            // 单词部分

            for (HashMap<String, Object> wordMap : contentAIView.indexWordsList()) {

                // Looks up the dictionary entry by the word's show value; its ext1 field and
                // cleaned content follow the word on one line.
                HashMap<String, Object> cetWordMap = ReaderActivity.getDB().getFenjiWord(String.valueOf(wordMap.get("show")));
                // Drops everything from the first br tag to the end of that line, then strips the
                // remaining tags; for example a content value of bold n. then apple, a br tag and
                // more, becomes n. apple.
                String content = wordMap.get("show") + " " + cetWordMap.get("ext1") + " " + String.valueOf(cetWordMap.get("content")).replaceAll("<br/>.*", "").replaceAll("<[^<>]+>", "");
                addParagraph(xdoc, content, 12);

            }

            xdoc.createParagraph().createRun().addBreak(BreakType.PAGE);

            Message msg3 = myHandler.obtainMessage(14, "生成 Word 文件 3/8");
            myHandler.sendMessage(msg3);

            addSection(xdoc, 1);

            // 阅读部分

            List<HashMap<String, Object>> readingList_used = new ArrayList<>();

            // The same fallback as the counts: with nothing selected only the last AI reading is
            // used, and it is added to readingList_used so it is later marked as used.
            if (readingCount == 0) {

                HashMap<String, Object> reading = ReaderActivity.getDB().getLastAiReading();

                if (!reading.isEmpty()) {

                    readingList_used.add(reading);
                    List<HashMap<String, Object>> imageList = ReaderActivity.getDB().getAiImageList(reading);

                    String title_reading = String.valueOf(reading.get("title"));

                    // The first reading title becomes the file title unless one was set on an
                    // earlier run.
                    if (TextUtils.isEmpty(title)) {
                        title = title_reading;
                    }

                    addParagraph(xdoc, title_reading, 18);
                    addParagraph(xdoc, "", 14);

                    // Each line of the content is one paragraph; its position i is what the image
                    // records refer to.
                    String[] paragraphs = String.valueOf(reading.get("content")).split("\n");

                    for (int i = 0; i < paragraphs.length; i++) {

                        for (HashMap<String, Object> imageMap : imageList) {

                            // An image is placed before paragraph i only when its paragraph_index
                            // value is a String equal to i in decimal, since a String never equals
                            // a number object.
                            if (String.valueOf(i).equals(imageMap.get("paragraph_index"))) {

                                try {

                                    String image_url = String.valueOf(imageMap.get("image_url"));

                                    if (!TextUtils.isEmpty(image_url)) {

                                        image_url = Util.checkUrl(image_url);
                                        // Any failure to build or download the URL is swallowed,
                                        // so that image is just left out and the text still
                                        // follows.
                                        byte[] image = downloadImage(image_url);

                                        if (null != image && image.length > 0) {
                                            insertImage(xdoc, image);
                                        }

                                    }

                                } catch (Exception e) {
                                }

                            }

                        }

                        addParagraph(xdoc, paragraphs[i], 14);
                        addParagraph(xdoc, "", 14);

                    }

                    // The AI notice is added once after the single fallback reading; for selected
                    // readings it comes once after all of them.
                    addParagraph(xdoc, "[内容由 AI 生成，请仔细甄别]", 12);

                }

            } else {

                // Selected readings are also what gets marked as used once the file is saved.
                readingList_used.addAll(contentAIView.selectedReading());

                for (HashMap<String, Object> readingMap : readingList_used) {

                    // The selection entries are looked up again to get the full record, with
                    // content and translation.
                    HashMap<String, Object> reading = ReaderActivity.getDB().getAiReadingContent(readingMap);
                    List<HashMap<String, Object>> imageList = ReaderActivity.getDB().getAiImageList(reading);

                    String title_reading = String.valueOf(reading.get("title"));

                    if (TextUtils.isEmpty(title)) {
                        title = title_reading;
                    }

                    addParagraph(xdoc, title_reading, 18);
                    addParagraph(xdoc, "", 14);

                    String[] paragraphs = String.valueOf(reading.get("content")).split("\n");

                    for (int i = 0; i < paragraphs.length; i++) {

                        for (HashMap<String, Object> imageMap : imageList) {

                            if (String.valueOf(i).equals(imageMap.get("paragraph_index"))) {

                                try {

                                    String image_url = String.valueOf(imageMap.get("image_url"));

                                    if (!TextUtils.isEmpty(image_url)) {

                                        image_url = Util.checkUrl(image_url);
                                        byte[] image = downloadImage(image_url);

                                        if (null != image && image.length > 0) {
                                            insertImage(xdoc, image);
                                        }

                                    }

                                } catch (Exception e) {
                                }

                            }

                        }

                        addParagraph(xdoc, paragraphs[i], 14);
                        addParagraph(xdoc, "", 14);

                    }

                    // An extra blank line separates one selected reading from the next.
                    addParagraph(xdoc, "", 14);

                }

                addParagraph(xdoc, "[内容由 AI 生成，请仔细甄别]", 12);

            }

            xdoc.createParagraph().createRun().addBreak(BreakType.PAGE);

            Message msg4 = myHandler.obtainMessage(14, "生成 Word 文件 4/8");
            myHandler.sendMessage(msg4);

            // 中翻英练习句子

            addParagraph(xdoc, "中翻英练习句子", 16);
            addParagraph(xdoc, "", 12);

            // 中翻英句子图片

            AssetManager am = readerActivity.getAssets();
            // Holds the line background image, loaded once and reused twice under each sentence.
            byte[] data;

            try {

                // If this asset cannot be read, the IOException skips the whole writing practice
                // part, including its closing page break.
                InputStream inputStream2 = am.open("en_line_bg.png");
                data = IOUtils.toByteArray(inputStream2);
                inputStream2.close();

                List<HashMap<String, Object>> writingList_used = new ArrayList<>();

                if (writingCount == 0) {

                    List<HashMap<String, Object>> writingList = ReaderActivity.getDB().getWritingList(0, false);

                    // Keeps only the first five entries of the list, matching the cap shown in the
                    // summary.
                    for (int i = 0; i < writingList.size(); i++) {

                        if (i < 5) {
                            writingList_used.add(writingList.get(i));
                        }

                    }

                } else {

                    writingList_used.addAll(contentAIView.selectedWriting());

                }

                for (HashMap<String, Object> writingMap : writingList_used) {

                    // A sentence's images come before its Chinese text, since there is no
                    // per-paragraph placement here.
                    List<HashMap<String, Object>> imageList = ReaderActivity.getDB().getAiImageList(writingMap);

                    for (HashMap<String, Object> imageMap : imageList) {

                        try {

                            String image_url = String.valueOf(imageMap.get("image_url"));

                            if (!TextUtils.isEmpty(image_url)) {

                                image_url = Util.checkUrl(image_url);
                                byte[] image = downloadImage(image_url);

                                if (null != image && image.length > 0) {
                                    insertImage(xdoc, image);
                                }

                            }

                        } catch (Exception e) {
                        }

                    }

                    String content = String.valueOf(writingMap.get("title"));
                    addParagraph(xdoc, content, 12);
                    // Two ruled line images under each sentence give the reader room to write the
                    // English version.
                    insertEnLineImage(xdoc, data);
                    insertEnLineImage(xdoc, data);

                    addParagraph(xdoc, "", 12);

                }

                xdoc.createParagraph().createRun().addBreak(BreakType.PAGE);

            } catch (IOException e) {

                e.printStackTrace();

            }

            Message msg5 = myHandler.obtainMessage(14, "生成 Word 文件 5/8");
            myHandler.sendMessage(msg5);

            // 阅读翻译

            if (readingCount == 0) {

                // Translations follow the same reading choice as the reading part, so each
                // translated title and paragraph matches a reading shown earlier.
                HashMap<String, Object> reading = ReaderActivity.getDB().getLastAiReading();

                if (!reading.isEmpty()) {

                    String title_translation = String.valueOf(reading.get("title_translation"));
                    addParagraph(xdoc, title_translation, 16);
                    addParagraph(xdoc, "", 12);

                    String[] translations = String.valueOf(reading.get("translation")).split("\n");

                    for (int i = 0; i < translations.length; i++) {

                        addParagraph(xdoc, translations[i], 12);
                        addParagraph(xdoc, "", 12);

                    }

                }

            } else {

                for (HashMap<String, Object> readingMap : contentAIView.selectedReading()) {

                    HashMap<String, Object> reading = ReaderActivity.getDB().getAiReadingContent(readingMap);

                    String title_translation = String.valueOf(reading.get("title_translation"));
                    addParagraph(xdoc, title_translation, 16);
                    addParagraph(xdoc, "", 12);

                    String[] translations = String.valueOf(reading.get("translation")).split("\n");

                    for (int i = 0; i < translations.length; i++) {

                        addParagraph(xdoc, translations[i], 12);
                        addParagraph(xdoc, "", 12);

                    }

                    addParagraph(xdoc, "", 12);

                }

            }

            xdoc.createParagraph().createRun().addBreak(BreakType.PAGE);

            Message msg6 = myHandler.obtainMessage(14, "生成 Word 文件 6/8");
            myHandler.sendMessage(msg6);

            // 中翻英句子

            List<HashMap<String, Object>> writingList_used = new ArrayList<>();

            // Built again with the same rule as the writing practice part, so the answers appear
            // in the same order as the sentences.
            if (writingCount == 0) {

                List<HashMap<String, Object>> writingList = ReaderActivity.getDB().getWritingList(0, false);

                for (int i = 0; i < writingList.size(); i++) {

                    if (i < 5) {
                        writingList_used.add(writingList.get(i));
                    }

                }

            } else {

                writingList_used.addAll(contentAIView.selectedWriting());

            }

            for (HashMap<String, Object> writingMap : writingList_used) {

                // The full record supplies the reference translation and grammar notes; the
                // Chinese sentence itself comes from the list entry's title.
                HashMap<String, Object> writing = ReaderActivity.getDB().getAiWritingContent(writingMap);

                String title_aiwriting = String.valueOf(writingMap.get("title"));
                addParagraph(xdoc, title_aiwriting, 12);

                String en_answer = String.valueOf(writing.get("en_answer"));
                addParagraph(xdoc, en_answer, 12);

                String gra = String.valueOf(writing.get("gra"));
                addParagraph(xdoc, gra, 12);

                addParagraph(xdoc, "", 12);

            }

            Message msg7 = myHandler.obtainMessage(14, "生成 Word 文件 7/8");
            myHandler.sendMessage(msg7);

            // 写入文件

            try {

                // The name is the title, an underscore and a yyyyMMdd_HHmmss timestamp in the
                // default locale, plus .docx.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                String fileName = title + "_" + dateFormat.format(new Date()) + ".docx";
                // Any character outside ASCII letters, digits, underscore, dot and hyphen becomes
                // an underscore, so an all-Chinese title turns into a run of underscores of the
                // same length.
                fileName = fileName.replaceAll("[^a-zA-Z0-9_.-]", "_");

                String externalDocumentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();

                // 判断 Documents 文件夹是否存在
                if (!Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).exists()) {

                    // 改用 Document 文件夹
                    externalDocumentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath().replace("Documents", "Document");

                    // When the public documents folder is missing, the path with Documents
                    // replaced by Document is used instead and created if needed; the replace
                    // changes every occurrence in the path.
                    File myDocFolder = new File(externalDocumentsDir);

                    // 判断 Document 文件夹是否存在，不存在就创建
                    if (!myDocFolder.exists()) {
                        myDocFolder.mkdirs();
                    }

                }

                File file = new File(externalDocumentsDir, fileName);
                // Recorded before writing so the share button can find the file, and cleared in
                // the catch below if the write fails.
                docFilePath = file.getAbsolutePath();

                FileOutputStream fos = new FileOutputStream(file);

                try {
                    // The stream is closed in finally even when POI fails part way, leaving a
                    // possibly partial file behind.
                    xdoc.write(fos);
                } finally {
                    fos.close();
                }

                // 事后修改数据库
                ReaderActivity.getDB().updateAIReadingUsed(readingList_used);
                // 事后修改数据库
                ReaderActivity.getDB().updateAIWritingUsed(writingList_used);

                // Reached only when the write and both database updates finished without an
                // IOException, so sharing turns on only for a saved file.
                Message msg8 = myHandler.obtainMessage(16, "生成 Word 文件 8/8，完成");
                myHandler.sendMessage(msg8);

                // Codes 17 and 18 hand the used lists to the content view on the main thread so
                // its lists can show them as used.
                Message msg_readingList_used = myHandler.obtainMessage(17, readingList_used);
                myHandler.sendMessage(msg_readingList_used);

                Message msg_writingList_used = myHandler.obtainMessage(18, writingList_used);
                myHandler.sendMessage(msg_writingList_used);

            } catch (IOException e) {

                e.printStackTrace();
                // Failure is reported with code 14, so the share button stays disabled from the
                // start message.
                Message msg8 = myHandler.obtainMessage(14, "生成 Word 文件 8/8，失败，请重试。");
                myHandler.sendMessage(msg8);

                // Makes the share listener's empty-path check stop any later share attempt.
                docFilePath = "";

            }

            return null;

        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            // Runs on the main thread after doInBackground returns, which lets the generate button
            // start a new run.
            isLoading = false;

        }
    }

}
