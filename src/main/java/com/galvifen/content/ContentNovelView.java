/*
 * Shows a paged novel reader, a list of word explanations and a banner ad inside one frame layout.
 * Paging uses a ViewPager with 200 virtual positions backed by only three recycled page views.
 * Position POS shows page startP, and any position pos shows page startP + pos - POS; toPage and
 * setContent move that window. When a type-4 novel has no stored pages, its zip is downloaded,
 * unpacked and imported into the database by a background task, which reports progress and then
 * opens page 1 through the Handler. LoadDataTask collects words from the current text into
 * wordsList, which is guarded by its own lock, and explanation callbacks post merges back through
 * the same Handler.
 */
package com.galvifen.content;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvifen.ad.BannerAd;
import com.galvifen.db.DBHelper;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.pannel.NovelViewPager;
import com.galvifen.pannel.ViewPagerScroller;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.ReaderViewPager;
import com.galvifen.reader.Util;
import com.galvifen.reader.Word;
import com.galvifen.shortVideo.ContentShortView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host activity must call onResume, onPause and onDestroy itself. They are plain methods, not
 * framework callbacks, and they drive the banner and the import dialog.
 */
public class ContentNovelView extends FrameLayout {

    /**
     * Holds the running import task. It is set after a successful download and cleared again in
     * onPostExecute or onCancelled.
     */
    private DownLoadTask downLoadTask;
    public int x_id;
    public String title;
    /**
     * Content type passed to every database call. The value 4 is the only type for which
     * setContent downloads a zip when no pages are stored.
     */
    private int type;
    /**
     * Set by any page view's end callback. It is read and cleared in getCurrentPageIndex, and
     * toPage resets it.
     */
    private boolean isNovelEnd = false;
    /**
     * Dialog shown during download and import. onPause dismisses it and sets it to null, so the
     * handler and the import task skip it while the field is null.
     */
    ProgressDialog progressDialog;

    ViewGroup bannerContainer;
    BannerAd bannerAd;

    private ReaderViewPager viewPager;
    private List<NovelViewPager> viewList;
    private MyPagerAdapter adapter;
    /**
     * Anchor adapter position for page startP. With 200 positions, page startP can move about 100
     * positions back and 98 forward before the pager runs out, until toPage re-anchors.
     */
    private static final int POS = 101;
    /**
     * Page number currently shown, recomputed as startP + pos - POS on each page change.
     * setContent compares requested pages against it.
     */
    private int p=1;
    /**
     * Page number shown at position POS. toPage loads it from the database.
     */
    private int startP=1;


    private DynamicListView mWordsListView;
    private WordsSimpleAdapter mWordsSimpleAdapter;
    /**
     * Entries shown in the word list. This list is also the lock object used by background tasks
     * and explanation callbacks.
     */
    private List<HashMap<String, Object>> wordsList;
    private View wordsView;
    private View wordListDragView;
    private TextView wordListDragBt;

    private ReaderActivity readerActivity;
    /**
     * Created in the constructor, so messages run on the thread that built the view.
     */
    private Handler handler;

    public ContentNovelView(ReaderActivity a, int layout_id, int t) {
        super(a);
        this.readerActivity = a;
        inflate(a, layout_id, this);
        type = t;

        bannerContainer=findViewById(R.id.bannerContainer);

        mWordsListView = findViewById(R.id.listView_words_novel);
        // Backing list for the adapter. It is replaced in place, never reassigned, because the
        // adapter and the synchronized blocks hold this same instance.
        wordsList = new ArrayList();
        mWordsSimpleAdapter = new WordsSimpleAdapter(a,
                wordsList,
                R.layout.item_words_detail_novel,
                new String[]{"show", "single_line", "ext", "content"},
                new int[]{R.id.textView, R.id.single_line, R.id.ext, R.id.content});

        // Wraps the word adapter so rows fade in, with a 200 ms initial delay.
        AlphaInAnimationAdapter swingBottomInAnimationAdapter = new AlphaInAnimationAdapter(mWordsSimpleAdapter);
        swingBottomInAnimationAdapter.setAbsListView(mWordsListView);
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(200);
        mWordsListView.setAdapter(swingBottomInAnimationAdapter);
        mWordsListView.setOnItemClickListener(onWordsItemClickListener);
        // A swipe removes a row and marks that word as remembered through
        // onWordsListDismissCallback.
        mWordsListView.enableSwipeToDismiss(onWordsListDismissCallback);

        wordsView = findViewById(R.id.view_words_list);
        wordListDragView = findViewById(R.id.view_drag);
        wordListDragBt = findViewById(R.id.bt_drag);
        // The drag bar uses the touch listener to resize the list and to tell taps from drags. The
        // click listener receives only the taps.
        wordListDragBt.setOnTouchListener(wordListDragBtOnTouchListener);
        wordListDragBt.setOnClickListener(wordListDragBtOnClickListener);

        viewPager = findViewById(R.id.viewpager);
        viewList = new ArrayList();
        // ReaderViewPager reports the settled position here. Only getCurrentPageIndex acts; the
        // two change callbacks are ignored.
        viewPager.setChangeViewCallback(new ReaderViewPager.ChangeViewCallback() {

            @Override
            public void changeViewStart(boolean left, boolean right) {
                //ignore
            }

            @Override
            public void changeView(boolean left, boolean right) {
                //ignore
            }

            @Override
            public void getCurrentPageIndex(int pos) {

                // Page math needs the recycled views. The constructor always fills three, so this
                // guard only matters if that changes.
                if (viewList.size() > 1) {
                    // Example: startP = 10 and pos = 103 give p = 12.
                    p = startP + pos - POS;

                    // Each position maps to a recycled view by modulo three. For example,
                    // positions 100, 101 and 102 map to views 1, 2 and 0.
                    int v = pos % viewList.size();
                    NovelViewPager m = viewList.get(v);
                    m.genPageOneByP();

                    // Page 0 lies before the first page, so the pager steps forward one position
                    // and shows a toast.
                    if (p == 0) {
                        viewPager.setCurrentItem(pos + 1);
                        Toast.makeText(readerActivity, "已经是第一页", Toast.LENGTH_LONG).show();
                    }

                    // The shown page reported the end of the novel. The flag is cleared and the
                    // pager steps back one position. The p > 1 check keeps a one-page novel from
                    // stepping back off its only page.
                    if (isNovelEnd && p>1) {
                        isNovelEnd = false;
                        viewPager.setCurrentItem(pos - 1);
                        Toast.makeText(readerActivity, "已经是最后一页", Toast.LENGTH_LONG).show();
                    }
                    // A negative page means startP and the position no longer agree. The pager
                    // jumps back to POS and the stored reading history is looked up again.
                    if (p < 0) {
                        Toast.makeText(readerActivity, "出错了，正在重新定位页面。", Toast.LENGTH_LONG).show();
                        viewPager.setCurrentItem(POS);
                        ReaderActivity.getDB().getLocalNovelHistory(type, x_id);
                    }

                }
            }
        });

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Exactly three page views are created and reused for every adapter position. Each one
        // reports the end of the novel through the shared isNovelEnd flag.
        for (int i = 0; i < 3; i++) {
            NovelViewPager pager = new NovelViewPager(readerActivity);
            pager.setContainer(this);
            pager.setLayoutParams(param);
            pager.setIsEndCallback(new NovelViewPager.IsEndCallback(){
                @Override
                public void isEnd() {
                    isNovelEnd = true;
                }
            });
            viewList.add(pager);

        }
        // The pager starts at the anchor position before any content is set. setContent and toPage
        // later fill the pages.
        adapter = new MyPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(POS);

        //翻页滚动时长设为0.5秒
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // Sets the page-turn animation to 500 ms by installing a custom scroller into the pager.
        ViewPagerScroller scroller = new ViewPagerScroller(readerActivity);
        scroller.setScrollDuration(500);
        scroller.initViewPagerScroll(viewPager);

        handler = new MyHandler(this);

        bannerAd=new BannerAd(readerActivity, "YOUR_BANNER_AD_ID");
        // The banner is only attached and sized here. Loading starts in setVisibility or onResume,
        // depending on VIP state.
        bannerContainer.addView(bannerAd);
        bannerAd.setAdSize(readerActivity.getScreenSize());
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Tells the view now in front to record the reading position, using the same
            // modulo-three mapping as the adapter.
            int v = position % viewList.size();
            NovelViewPager m = viewList.get(v);
            m.updateReadLog();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Holds the view weakly, so queued messages do not keep a detached reader alive.
     */
    static class MyHandler extends Handler {
        WeakReference<ContentNovelView> mThis;

        MyHandler(ContentNovelView c) {
            mThis = new WeakReference<>(c);
        }

        @Override
        public void handleMessage(Message msg) {
            ContentNovelView c = mThis.get();

            switch (msg.what) {
                // Progress text from the download and import steps. It updates the label inside
                // the dialog's custom layout.
                case 40:
                    if (c.progressDialog != null) {
                        String str = String.valueOf(msg.obj);
                        // The dialog window is not touched while the activity is paused.
                        if (!c.readerActivity.getIsOnpause()) {
                            TextView tv = c.progressDialog.getWindow().findViewById(R.id.textView1);
                            tv.setText(str);
                        }
                    }
                    break;
                // The import has finished. The dialog is closed if visible, and the novel opens at
                // page 1 on the handler's thread.
                case 50:
                    if (c.progressDialog != null) {
                        if (!c.readerActivity.getIsOnpause()) {
                            c.progressDialog.dismiss();
                        }
                    }
                    // Because this runs on the handler's thread, the pager and adapters are
                    // changed from there and not from the background task.
                    c.toPage(c.x_id, 1);
                    break;
                // Explanations loaded. Fetched entries are merged into the shown word list.
                case 80:
                    c.refreshWordsListView(msg);
                    break;
            }
        }
    }

    /**
     * Switches to novel x_id at the given page. It either downloads the novel first, rebuilds the
     * pager around the page, or scrolls to a neighbouring page. It then records the current title
     * with the activity.
     */
    public void setContent(int x_id,int page) {
        // A different novel always needs a fresh pager window, unless a download has to come
        // first.
        if(this.x_id !=  x_id){
            this.x_id=x_id;
            // 内容是否已经导入
            if(ReaderActivity.getDB().getNovelPCount(type,x_id)>0){

                // Pages for this novel are already imported, so the pager opens directly at the
                // requested page.
                toPage(x_id,page);
            }else{

                // Only type 4 imports from a zip. Other types open directly even when no pages are
                // counted.
                if(type==4){
                    downLoadNovelZip(type,x_id);
                }else{
                    toPage(x_id,page);
                }
            }
        }else{
            this.x_id=x_id;
            if(ReaderActivity.getDB().getNovelPCount(type,x_id)<=0 && type==4){
                downLoadNovelZip(type,x_id);
            }else{
                // A page more than one away from the current page p rebuilds the window. For
                // example, with p = 11, only pages 10, 11 and 12 take the scroll path below.
                if(page != p && page != p-1 && page != p+1){
                    toPage(x_id,page);
                }else{
                    // Converts the page back to an adapter position. For example, startP = 10 and
                    // page = 12 give 103, reached with a smooth scroll.
                    int pc=page-startP+POS;
                    viewPager.setCurrentItem(pc,true);
                }
            }
        }
        // The title is read after every branch. During a download it is read before any pages
        // exist.
        title=ReaderActivity.getDB().getXilieTitle(type, x_id);
        ReaderActivity.setCurContentInfo(type,x_id,title);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each time the view is made visible, the activity's current content is set again, and the
        // banner loads unless ads are hidden.
        if(visibility==View.VISIBLE){
            ReaderActivity.setCurContentInfo(type,x_id,title);

            // Non-VIP users always get the banner. VIP users get it only when the vip_hide_ads
            // config value is 0; otherwise it is hidden.
            if(ReaderActivity.mUser.vip==0){
                bannerAd.startLoadAd();
            }else{
                if(ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads")==0){
                    bannerAd.startLoadAd();
                }else{
                    bannerAd.hideAdView();
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        try{
            // A hidden reader stops ad loading. Any other visibility recolours the status and
            // navigation bars for this screen.
            if(visibility==View.GONE) {
                bannerAd.stopLoadAd();

            } else {
                // The bar background flag must be set for the status and navigation bar colours to
                // take effect.
                readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                readerActivity.getWindow().setStatusBarColor(ContextCompat.getColor(readerActivity, R.color.cold_gray));
                readerActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(readerActivity, R.color.gray_light));

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onResume(){
        // Uses the same ad rule as setVisibility, but only when the reader is visible on resume.
        if(getVisibility()==View.VISIBLE){
            if(ReaderActivity.mUser.vip==0){
                bannerAd.startLoadAd();
            }else{
                if(ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads")==0){
                    bannerAd.startLoadAd();
                }else{
                    bannerAd.hideAdView();
                }
            }
        }
    }

    public void onPause(){

        // Dismissing and dropping the dialog here makes later progress messages and task
        // completions skip it.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }

        bannerAd.stopLoadAd();
    }

    public void onDestroy(){

        bannerAd.stopLoadAd();
    }

    /**
     * Rebuilds the three-page window around page p of novel x_id. The parameter hides the field p,
     * so only startP is updated here.
     */
    private void toPage(int x_id,int p){
        isNovelEnd = false;
        // Setting the adapter again makes the pager drop its current items and instantiate them
        // anew at POS.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(POS);

        adapter.notifyDataSetChanged();

        // Translates the requested page into the stored page id that becomes the anchor.
        startP=ReaderActivity.getDB().getNovelPageId(type,x_id,p);

        // Reads the position back rather than assuming POS, so the three views below line up with
        // the pager's actual item.
        int startPos=viewPager.getCurrentItem();
        int v=startPos % viewList.size();
        NovelViewPager m= viewList.get(v);
        PageId pid=new PageId(type,x_id, startP);
        m.initData(type,pid);

        // Pre-loads the neighbours. For example, at startPos 101 with startP 10, view 2 gets page
        // 10, view 1 gets page 9 and view 0 gets page 11.
        v=(startPos-1) % viewList.size();
        m= viewList.get(v);
        pid=new PageId(type,x_id, startP-1);
        m.initData(type,pid);

        v=(startPos+1) % viewList.size();
        m= viewList.get(v);
        pid=new PageId(type,x_id, startP+1);
        m.initData(type,pid);

    }

    /**
     * Returns the data of the page in front, chosen by the same modulo mapping. An empty map is
     * returned when no page views exist.
     */
    public HashMap<String, Object> getCurPageData(){
        if(viewList.size()>0){
            int v=viewPager.getCurrentItem() % viewList.size();
            NovelViewPager m= viewList.get(v);
            return m.getCurPageData();
        }else{
            return new HashMap();
        }
    }

    /**
     * Every recycled view is updated, including the two off-screen ones, so a page turn does not
     * show the old font size.
     */
    public void changeFontSize(){
        for(int i=0; i<viewList.size(); i++) {
            NovelViewPager m = viewList.get(i);
            m.changeFontSize();
        }
    }

    /**
     * Reads the title fresh from the database each time instead of using the cached title field.
     */
    public String getCurTitle(){
        return ReaderActivity.getDB().getXilieTitle(type,x_id);
    }

    /**
     * Shows a progress dialog, clears the novel's unpack directory, and downloads the zip beside
     * it. The import task is started only after a successful download.
     */
    private void downLoadNovelZip(int type,int x_id){
        progressDialog = new ProgressDialog(readerActivity);
        progressDialog.show();
        Window window=progressDialog.getWindow();
        window.setContentView(R.layout.alert_progress);
        TextView tv=window.findViewById(R.id.textView1);
        tv.setText("开始下载  ...");

        //点击对话框外面其它地方不能使其消失
        progressDialog.setCanceledOnTouchOutside(false);

        // The unpack directory is named after the novel id, and the zip sits next to it with a
        // .zip suffix.
        String p_file=DBHelper.mCurNovelPath+x_id;
        File p_dir=new File(p_file);
        // Deleting and recreating the directory makes the later file-count comparison start from
        // an empty directory.
        Util.deleteDir(p_dir);p_dir.mkdirs();

        String unzip_path=DBHelper.mCurNovelPath+x_id+".zip";

        String url= "https://www.novel-server.example/reader/data/load/novel/hdsfha/"+x_id;

        HttpUtils http = new HttpUtils();
        http.download(url, unzip_path, new RequestCallBack<File>() {

            // On failure, the dialog closes, an alert is shown, and the activity returns to the
            // content management panel.
            public void onFailure(HttpException error, String msg) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                readerActivity.alertDialog("下载失败，请重试");
                readerActivity.showPannelContentManageView();
            }

            // Runs after the whole file is written. It posts a progress message and then imports
            // on the activity's shared executor.
            public void onSuccess(ResponseInfo<File> info) {
                Message msg = handler.obtainMessage(40, "下载完成，开始导入 ...");
                handler.sendMessage(msg);

                // The absolute path of the downloaded file is used, so the task unpacks exactly
                // what was saved.
                downLoadTask=new DownLoadTask(info.result.getAbsolutePath(),p_file);
                downLoadTask.executeOnExecutor(ReaderActivity.loadDataExecutorService);
            }
        });

    }

    /**
     * Imports an unpacked novel: English text, Chinese text, vocabulary and pronunciation files,
     * in that order. It then builds the table of contents from the stored pages.
     */
    private class DownLoadTask extends AsyncTask<Void, Void, Boolean> {

        String zipFile;String dir;
        DownLoadTask(String f,String d){
            this.zipFile=f;
            this.dir=d;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Sequential page counter, used only when the English file carries no numbers.
            int p_num=0;
            boolean ok=false;
            try {

                if(!TextUtils.isEmpty(zipFile)){
                    // The number of files before unpacking is compared with the count after, to
                    // tell a single-file archive from a multi-file one.
                    int bf_n_files=new File(dir).listFiles().length;
                    Util.unZipFile(zipFile,dir);
                    // 删除原始下载文件
                    try {File file = new File(zipFile);file.delete();} catch (Exception e) {e.printStackTrace();}

                    // File names are matched by substring below, so any name containing the key,
                    // such as en.txt, is accepted.
                    File[] files=new File(dir).listFiles();
                    int af_n_files=files.length;

                    String fileName;
                    if(files!=null) {

                        //------------------------------------ 英文 -----------------------------------
                        fileName=dir+"/en.txt";
                        // Falls back to the expected path when no file name matches. The exists
                        // check then skips the section.
                        File en_file=new File(fileName);
                        for (int i = 0; i < files.length; i++) {
                            fileName = files[i].getAbsolutePath();
                            if(fileName.contains("en.txt")){
                                en_file=files[i];break;
                            }
                        }
                        // Each line is trimmed and stripped of tab and line-break characters.
                        // Empty lines are skipped and do not consume a page number.
                        if(en_file.exists()) {
                            String charset=Util.getCharset(en_file);
                            FileInputStream fis = new FileInputStream(fileName);
                            InputStreamReader isr = new InputStreamReader(fis, charset);
                            BufferedReader br = new BufferedReader(isr);
                            String strLine = br.readLine();
                            while (strLine != null) {
                                strLine = strLine.trim();
                                strLine = strLine.replaceAll("[\n\t\r]", "");
                                if (!TextUtils.isEmpty(strLine)) {

                                    // If unpacking added exactly one file, every non-empty line
                                    // becomes the next page: the first non-empty line is page 1,
                                    // the second is page 2, and so on.
                                    if(af_n_files-bf_n_files==1) {
                                        p_num++;
                                        if (!charset.equals("UTF-8")) {
                                            try {
                                                byte[] bf_str = strLine.getBytes("UTF-8");
                                                strLine = new String(bf_str, 0, bf_str.length, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        ReaderActivity.getDB().saveNovelEn(type, x_id, String.valueOf(p_num), strLine);
                                    }else{
                                        // Otherwise a line must carry a bracketed number, which
                                        // becomes its page number. For example, "[12]Hello" stores
                                        // "Hello" as page 12. Lines without a number are dropped.
                                        Pattern pattern=Pattern.compile("\\[(\\d+)\\]");
                                        Matcher matcher=pattern.matcher(strLine);
                                        String p_num_str="";
                                        if(matcher.find()){
                                            p_num_str=matcher.group(1);
                                        }
                                        if(!TextUtils.isEmpty(p_num_str)) {
                                            // Only the first bracketed number is removed. Later
                                            // bracketed numbers in the line stay in the stored
                                            // text.
                                            strLine = strLine.replaceFirst("\\[\\d+\\]", "");
                                            ReaderActivity.getDB().saveNovelEn(type, x_id, p_num_str, strLine);
                                        }
                                    }
                                }
                                strLine = br.readLine();
                            }
                            try {
                                en_file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            br.close();
                        }

                        // Progress steps are posted as 1/4 to 3/4 after each file. The fourth step
                        // uses message 50, which also opens the book.
                        Message msg = handler.obtainMessage(40, "导入 完成 1/4");
                        handler.sendMessage(msg);

                        //------------------------------------ 中文 -----------------------------------
                        fileName=dir+"/zh.txt";
                        File zh_file=new File(fileName);
                        for (int i = 0; i < files.length; i++) {
                            fileName = files[i].getAbsolutePath();
                            if(fileName.contains("zh.txt")){
                                zh_file=files[i];break;
                            }
                        }
                        if(zh_file.exists()) {
                            String charset=Util.getCharset(zh_file);
                            FileInputStream fis = new FileInputStream(fileName);
                            InputStreamReader isr = new InputStreamReader(fis, charset);
                            BufferedReader br = new BufferedReader(isr);
                            String strLine = br.readLine();
                            while (strLine != null) {
                                strLine = strLine.trim();
                                strLine = strLine.replaceAll("[\n\t\r]", "");
                                if (!TextUtils.isEmpty(strLine)) {
                                    // The Chinese text uses the same bracketed page number as the
                                    // English, so both rows share a page key.
                                    Pattern pattern=Pattern.compile("\\[(\\d+)\\]");
                                    Matcher matcher=pattern.matcher(strLine);
                                    String p_num_str="";
                                    if(matcher.find()){
                                        p_num_str=matcher.group(1);
                                    }
                                    if(!TextUtils.isEmpty(p_num_str)) {
                                        strLine=strLine.replaceFirst("\\[\\d+\\]", "");
                                        ReaderActivity.getDB().saveNovelZh(type, x_id, p_num_str, strLine);
                                    }
                                }
                                strLine=br.readLine();
                            }
                            try {
                                zh_file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            br.close();
                        }

                        msg = handler.obtainMessage(40, "导入 完成 2/4");
                        handler.sendMessage(msg);

                        //------------------------------------ 词汇 -----------------------------------
                        fileName=dir+"/ch.txt";
                        File ch_file=new File(fileName);
                        for (int i = 0; i < files.length; i++) {
                            fileName = files[i].getAbsolutePath();
                            if(fileName.contains("ch.txt")){
                                ch_file=files[i];break;
                            }
                        }
                        if(ch_file.exists()) {
                            String charset=Util.getCharset(ch_file);
                            FileInputStream fis = new FileInputStream(fileName);
                            InputStreamReader isr = new InputStreamReader(fis, charset);
                            BufferedReader br = new BufferedReader(isr);
                            String strLine = br.readLine();
                            while (strLine != null) {
                                strLine = strLine.trim();
                                strLine = strLine.replaceAll("[\n\t\r]", "");
                                if (!TextUtils.isEmpty(strLine)) {
                                    // Vocabulary lines are keyed by page number in the same way as
                                    // the text files.
                                    Pattern pattern=Pattern.compile("\\[(\\d+)\\]");
                                    Matcher matcher=pattern.matcher(strLine);
                                    String p_num_str="";
                                    if(matcher.find()){
                                        p_num_str=matcher.group(1);
                                    }
                                    if(!TextUtils.isEmpty(p_num_str)) {
                                        strLine=strLine.replaceFirst("\\[\\d+\\]", "");
                                        ReaderActivity.getDB().saveNovelCihui(type, x_id, p_num_str, strLine);
                                    }
                                }
                                strLine=br.readLine();
                            }
                            try {
                                ch_file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            br.close();
                        }
                        msg = handler.obtainMessage(40, "导入 完成 3/4");
                        handler.sendMessage(msg);

                        //-----------------------------------读音--------------------------------------
                        fileName=dir+"/voice.txt";
                        File voice_file=new File(fileName);
                        for (int i = 0; i < files.length; i++) {
                            fileName = files[i].getAbsolutePath();
                            if(fileName.contains("voice.txt")){
                                voice_file=files[i];break;
                            }
                        }
                        if(voice_file.exists()) {
                            String charset=Util.getCharset(voice_file);
                            FileInputStream fis = new FileInputStream(fileName);
                            InputStreamReader isr = new InputStreamReader(fis, charset);
                            BufferedReader br = new BufferedReader(isr);
                            String strLine = br.readLine();
                            while (strLine != null) {
                                strLine = strLine.trim();
                                strLine = strLine.replaceAll("[\n\t\r]", "");
                                if (!TextUtils.isEmpty(strLine)) {
                                    Pattern pattern=Pattern.compile("\\[(\\d+)\\]");
                                    Matcher matcher=pattern.matcher(strLine);
                                    String p_num_str="";
                                    if(matcher.find()){
                                        p_num_str=matcher.group(1);
                                    }
                                    if(!TextUtils.isEmpty(p_num_str)) {
                                        strLine=strLine.replaceFirst("\\[\\d+\\]", "");
                                        // After the page number, a pronunciation line must split
                                        // on | into exactly three fields. Lines with any other
                                        // field count are skipped.
                                        String[] item=strLine.split("\\|");
                                        if(item.length==3) {
                                            ReaderActivity.getDB().saveNovelVoice(type, x_id, p_num_str, item[0], item[1], item[2]);
                                        }
                                    }
                                }
                                strLine=br.readLine();
                            }
                            try {
                                voice_file.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            br.close();
                        }

                        // Message 50 opens page 1 while the table of contents is still being built
                        // below.
                        msg = handler.obtainMessage(50, "导入 完成 4/4");
                        handler.sendMessage(msg);

                        File file = new File(dir);
                        try {file.delete();} catch (Exception e) {e.printStackTrace();}

                        //------------------------------------ 目录 -----------------------------------
                        int p=0;
                        // Walks stored pages from index 0 upward until getP_data returns an empty
                        // map.
                        while (true) {

                            HashMap<String, Object> map = ReaderActivity.getDB().getP_data(type, x_id, p);
                            if (map.isEmpty()) {
                                break;
                            }
                            // Without multiline mode, ^ matches only at the start of the text, so
                            // at most one run of leading # characters is captured.
                            Pattern pattern = Pattern.compile("(^#+).*");
                            String content =String.valueOf(map.get("content"));
                            Matcher matcher = pattern.matcher(content);
                            String pm = "";
                            // For example, "##Part One" gives pm = "##", and "Part One" is stored
                            // as a contents entry for that page.
                            while (matcher.find()) {
                                pm = matcher.group(1);
                            }
                            if (!TextUtils.isEmpty(pm)) {
                                //这一段强制加入目录
                                String mulu = content.replaceAll("^#+", "");
                                // The contents entry points at the page's own p_num, not at the
                                // loop index.
                                String page= String.valueOf(map.get("p_num"));
                                ReaderActivity.getDB().saveNovelMulu(type, x_id, mulu, page);
                            } else if (content.matches("^第.*章.*|^第.*回.*|.*第.*章$|.*第.*回$")) {

                                String page= String.valueOf(map.get("p_num"));
                                ReaderActivity.getDB().saveNovelMulu(type, x_id, content, page);

                            }
                            p++;
                        }
                        // Reached only when the file listing was not null and no IOException was
                        // thrown. Any other path returns false.
                        ok=true;

                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                // The zip is removed here as well, so it does not remain after an exception in the
                // import.
                File file = new File(zipFile);
                if(file.exists()) {try {file.delete();} catch (Exception e) {e.printStackTrace();}}
            }

            return ok;
        }

        @Override
        protected void onPostExecute(Boolean ret) {

            // Cleared before the paused check, so the field is released even while the activity is
            // paused.
            downLoadTask = null;
            // The dialog and the failure alert are skipped while paused. onPause has already
            // dismissed the dialog.
            if(!readerActivity.getIsOnpause()) {

                if(progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (!ret){
                    readerActivity.alertDialog("导入失败，请重试");
                    readerActivity.showPannelContentManageView();
                }

            }

        }

        @Override
        protected void onCancelled() {

            downLoadTask = null;
            if(!readerActivity.getIsOnpause()) {

                if(progressDialog != null) {
                    progressDialog.dismiss();
                }

                readerActivity.alertDialog("导入失败，请重试");
                readerActivity.showPannelContentManageView();
            }
        }
    }

    /**
     * Only one word task runs at a time. Calls made while one is pending are ignored until it
     * finishes or is cancelled.
     */
    public void startWordsExplainTask(String content){
        if(mLoadTask==null){
            mLoadTask=new LoadDataTask(content);
            mLoadTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Returns true while a word task is pending, meaning it has been started and has not yet
     * finished or been cancelled.
     */
    public boolean getWordsExplainTaskState(){
        if(mLoadTask!=null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * With 1, words already shown are kept and remembered words are filtered out. Any other value
     * marks every word for review and reads its explanation from the database.
     */
    int autoExplain=1;// 自动生词释义，默认显示
    private LoadDataTask mLoadTask;
    /**
     * Maps a word title to the epoch second of its last remote explanation request, to throttle
     * repeats.
     */
    private HashMap<String,Long> explain_query_list = new HashMap<>();
    /**
     * Builds the word list for one piece of content in the background. It then replaces the shown
     * list and requests explanations for words that have no text yet.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        private String con;
        private List<HashMap<String,Object>> wordMaps;
        private List<Word> newWords;

        private LoadDataTask(String con){
            this.con=con;
            this.wordMaps=new ArrayList<>();
            this.newWords=new ArrayList<>();
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Content with more than 10 filtered words is ignored. wordMaps and newWords stay
            // empty, so onPostExecute changes nothing.
            List<Word> words=Util.filterWords(con);
            if(words.size()>10){
                return false;
            }
            List<Word>  seteWords=new ArrayList<>();
            List<HashMap<String,Object>> seteMaps=new ArrayList<>();
            try {
                if(autoExplain==1){
                    // Reuses the existing map for any word already shown, matched by title, so
                    // fetched explanations and flags survive the refresh.
                    synchronized (wordsList){
                        for(Word w:words){
                            for(HashMap map:wordsList){
                                if(w.title.equals(map.get("title"))){
                                    seteWords.add(w);
                                    seteMaps.add(map);
                                }
                            }
                        }
                        // Reused words are removed here, so the loop below builds maps only for
                        // new words.
                        words.removeAll(seteWords);
                    }

                    for(Word w:words){

                        //过滤掉已标记为记住的单词。
                        Boolean isRememberWord=ReaderActivity.getDB().isRememberWord(w);
                        // Remembered words are left out of the list. Their base form below is
                        // still checked on its own.
                        if(!isRememberWord) {
                            HashMap<String,Object> map=new HashMap<>();
                            map.put("title",w.title);map.put("show",w.show);map.put("origin",w.origin);map.put("hasGetMoreExplain",0);
                            Util.updateMapFromWord(map,w);
                            wordMaps.add(map);
                            if(TextUtils.isEmpty(w.content)){
                                // A word without explanation text is requested again only after
                                // more than 50 seconds. For example, a request at second 1000
                                // blocks retries at 1030, and 1051 passes.
                                Long now=System.currentTimeMillis()/1000;
                                if(explain_query_list.containsKey(w.title)){
                                    Long l=explain_query_list.get(w.title);
                                    if(now-l>50){
                                        newWords.add(w);
                                        explain_query_list.put(w.title,now);
                                    }
                                }else{
                                    newWords.add(w);
                                    explain_query_list.put(w.title,now);
                                }
                            }

                        }
                        // 还原词 显示
                        if(!TextUtils.isEmpty(w.origin)){
                            // Adds the base form as its own entry when the word has one, with the
                            // same remembered check and request throttle.
                            Word wo=new Word();
                            wo.title=w.origin;wo.show=w.origin;
                            Boolean isRemOWord=ReaderActivity.getDB().isRememberWord(wo);
                            if(!isRemOWord){
                                HashMap<String,Object> map=new HashMap<>();
                                map.put("title",wo.title);map.put("show",wo.show);map.put("origin",w.origin);map.put("hasGetMoreExplain",0);
                                Util.updateMapFromWord(map,wo);
                                wordMaps.add(map);

                                if(TextUtils.isEmpty(wo.content)){
                                    Long now=System.currentTimeMillis()/1000;
                                    if(explain_query_list.containsKey(wo.title)){
                                        Long l=explain_query_list.get(wo.title);
                                        if(now-l>50){
                                            newWords.add(wo);
                                            explain_query_list.put(wo.title,now);
                                        }
                                    }else{
                                        newWords.add(wo);
                                        explain_query_list.put(wo.title,now);
                                    }
                                }
                            }
                        }

                    }
                }else{
                    // In this mode every word, and its base form, is set to review and filled from
                    // the local dictionary before its map is built.
                    for(Word w:words){
                        ReaderActivity.getDB().setWordToReviewState_fromDict(w.title);
                        ReaderActivity.getDB().getExplainByWord(w);

                        HashMap<String,Object> map=new HashMap<>();
                        map.put("title",w.title);map.put("show",w.show);map.put("origin",w.origin);map.put("hasGetMoreExplain",0);
                        Util.updateMapFromWord(map,w);
                        wordMaps.add(map);

                        if(TextUtils.isEmpty(w.content)){
                            Long now=System.currentTimeMillis()/1000;
                            if(explain_query_list.containsKey(w.title)){
                                Long l=explain_query_list.get(w.title);
                                if(now-l>50){
                                    newWords.add(w);
                                    explain_query_list.put(w.title,now);
                                }
                            }else{
                                newWords.add(w);
                                explain_query_list.put(w.title,now);
                            }
                        }
                        // 还原词 显示
                        if(!TextUtils.isEmpty(w.origin)){
                            Word wo=new Word();
                            wo.title=w.origin;wo.show=w.origin;
                            ReaderActivity.getDB().setWordToReviewState_fromDict(wo.title);
                            ReaderActivity.getDB().getExplainByWord(wo);
                            HashMap<String,Object> map2=new HashMap<>();
                            map2.put("title",wo.title);map2.put("show",wo.show);map2.put("origin",w.origin);map2.put("hasGetMoreExplain",0);
                            Util.updateMapFromWord(map2,wo);
                            wordMaps.add(map2);

                            if(TextUtils.isEmpty(wo.content)){
                                Long now=System.currentTimeMillis()/1000;
                                if(explain_query_list.containsKey(wo.title)){
                                    Long l=explain_query_list.get(wo.title);
                                    if(now-l>50){
                                        newWords.add(wo);
                                        explain_query_list.put(wo.title,now);
                                    }
                                }else{
                                    newWords.add(wo);
                                    explain_query_list.put(wo.title,now);
                                }
                            }
                        }
                    }
                }

                // Reused maps go in last. sortWordList later sets the final order.
                wordMaps.addAll(seteMaps);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Returns true even when an exception stopped the loop part way, so maps built before
            // the exception are still shown.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            super.onPostExecute(ret);
            // Cleared first, so startWordsExplainTask can start the next task from here.
            mLoadTask = null;

            if (!wordMaps.isEmpty()) {
                synchronized (wordsList){
                    // The shown list is replaced, not merged, so it holds only the words of the
                    // latest content.
                    wordsList.clear();
                    sortWordList(wordMaps);
                    wordsList.addAll(wordMaps);
                    initWordsListHeight();
                    mWordsSimpleAdapter.notifyDataSetChanged();
                }

            }

            // Explanations are requested after the list is shown. The callback updates rows in
            // place.
            if (!newWords.isEmpty()) {

                loadWordsExplain(newWords);
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mLoadTask = null;
        }
    }

    /**
     * Puts entries whose origin string is empty or equals the title first, then the remaining
     * entries. Each group is sorted by title length, longest first.
     */
    private void sortWordList(List<HashMap<String, Object>> wordMaps){

        List<HashMap<String, Object>> wordMapsA = new ArrayList<>();
        List<HashMap<String, Object>> wordMapsB = new ArrayList<>();
        for(HashMap<String, Object> m:wordMaps){
            String title="";
            title= String.valueOf(m.get("title"));
            String origin=String.valueOf(m.get("origin"));
            // The length key is stored on the map itself so the comparators can read it.
            if(TextUtils.isEmpty(origin) || title.equals(origin)){
                m.put("length",title.length());
                wordMapsB.add(m);
            }else{
                m.put("length",title.length());
                wordMapsA.add(m);

            }

        }

        // Comparing o2 to o1 gives descending order. Collections.sort is stable, so titles of
        // equal length keep their incoming order.
        Collections.sort(wordMapsA, new Comparator<HashMap<String,Object>>(){
            @Override
            public int compare(HashMap<String,Object> o1, HashMap<String,Object> o2) {
                Integer l1=(Integer)o1.get("length");
                return ((Integer)o2.get("length")).compareTo(l1);
            }

        });
        Collections.sort(wordMapsB, new Comparator<HashMap<String,Object>>(){
            @Override
            public int compare(HashMap<String,Object> o1, HashMap<String,Object> o2) {
                Integer l1=(Integer)o1.get("length");
                return ((Integer)o2.get("length")).compareTo(l1);
            }

        });

        wordMaps.clear();
        // For example, "run" (origin run), "go" (empty origin) and "running" (origin run) become
        // run, go, running.
        wordMaps.addAll(wordMapsB);wordMaps.addAll(wordMapsA);
    }

    private boolean isAnimating=false;
    /**
     * Animates the word panel to a default height when the list is very short or very tall.
     * Heights strictly between 90 and 600 pixels are left as they are.
     */
    private void initWordsListHeight() {

        int h=mWordsListView.getHeight();
        if(h>90 && h<600 ){
            return;
        }
        // The target is 270 pixels plus the drag bar, so the bar stays visible below the list.
        ValueAnimator wordsListHeightAnimator = ValueAnimator.ofInt(wordsView.getHeight(), 270+wordListDragBt.getHeight());
        wordsListHeightAnimator.setDuration(500);
        wordsListHeightAnimator.setStartDelay(0);
        wordsListHeightAnimator.setRepeatCount(0);
        wordsListHeightAnimator.setRepeatMode(ValueAnimator.RESTART);
        wordsListHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame sets new layout params with full width and top gravity, the same
                // shape the drag handler uses.
                isAnimating=true;
                int h = (int) valueAnimator.getAnimatedValue();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                params.gravity = Gravity.TOP;
                wordsView.setLayoutParams(params);
            }
        });
        wordsListHeightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating=true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating=false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        wordsListHeightAnimator.start();
        // Runs only when the animation is started. The early return leaves the count unchanged.
        wordsListCount=3;

    }

    /**
     * Offset between the finger's raw Y and the drag view's top, captured on touch down so later
     * moves keep that offset.
     */
    int dy;
    boolean isclick;
    /**
     * Resizes the word panel while the bar is dragged, and treats a press that moves at most 5
     * pixels as a click.
     */
    View.OnTouchListener wordListDragBtOnTouchListener =  new View.OnTouchListener(){
        private int downY;
        private int downX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id =v.getId();
            if(id==R.id.bt_drag) {
                int action=event.getAction();
                // The bar is highlighted while pressed. The colour is restored on release.
                if(action==MotionEvent.ACTION_DOWN) {
                    isclick=true;
                    wordListDragView.setBackgroundResource(R.color.white);

                    int y1 = (int) (event.getRawY()-wordListDragView.getY());
                    dy=y1;
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                }else if (action==MotionEvent.ACTION_MOVE) {
                    isclick=true;

                    int y1 = (int) event.getRawY();
                    // For example, dy = 20 and raw Y = 300 give y = 280, so the panel height
                    // becomes 280 plus the drag view height.
                    int y=y1-dy;
                    // Moves that would put the bar above 5 pixels or at 500 pixels and beyond are
                    // ignored, so the panel keeps its last height.
                    if(y>=5 && y<500) {
                        y = y + wordListDragView.getHeight();

                        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,y);
                        vp.gravity = Gravity.TOP;
                        wordsView.setLayoutParams(vp);
                    }
                }else if (action == MotionEvent.ACTION_UP){

                    int disX = (int) (event.getRawX() - downX);
                    int disY = (int) (event.getRawY() - downY);

                    // A release within 5 pixels of the press on both axes counts as a tap and
                    // fires the click listener directly.
                    if (Math.abs(disX) <= 5 && Math.abs(disY) <= 5) {
                        // 这个是点击事件
                        isclick = false; // 设为false 就执行 onclick
                        v.performClick();
                    } else {
                        isclick=true;// 拖动不执行click
                    }
                    // Restores the bar colour set on touch down, for both taps and drags.
                    wordListDragView.setBackgroundResource(R.color.cold_gray);
                }
            }

            // 事件传递
            return isclick;
        }
    };
    /**
     * Receives taps from the drag bar. The body is empty, so a tap currently has no effect.
     */
    View.OnClickListener wordListDragBtOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Decremented for each swiped-away row and set to 3 when the height animation runs.
     */
    private int wordsListCount;
    private int curPagerPos=0;
    /**
     * Shows each word either collapsed as a single line or, for the selected row, expanded with
     * its extra text and explanation.
     */
    private class WordsSimpleAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        private int mResource;
        /**
         * Index of the expanded row; -1 means none is expanded.
         */
        private int mSelectedItemPosition = -1;

        @Override
        public void setViewText(TextView v, String text) {

            // The two-character breaks are replaced first, so a CR LF pair becomes one <br />
            // instead of two before the text is rendered as HTML.
            String s = text.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />");
            v.setText(Html.fromHtml(s));
        }

        private WordsSimpleAdapter(Context context,
                                   List<? extends Map<String, ?>> data,
                                   int resource,
                                   String[] from,
                                   int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 将自定义布局文件解析成View，并取出布局文件中的资源ID
            LinearLayout ll = (LinearLayout) convertView;
            // The recycled row is reused when given. Otherwise a new one is inflated from the item
            // layout.
            if (ll == null) {
                ll = (LinearLayout) mInflater.inflate(mResource, null);
            }
            TextView sl = ll.findViewById(R.id.single_line);
            TextView ext = ll.findViewById(R.id.ext);
            TextView ct = ll.findViewById(R.id.content);
            // The explanation is shown only for the selected row, and only when its content string
            // is not empty.
            if (mSelectedItemPosition == position) {

                String content= String.valueOf(wordsList.get(position).get("content"));
                if(!TextUtils.isEmpty(content)){
                    ct.setVisibility(View.VISIBLE);
                }
                sl.setVisibility(View.GONE);
                ext.setVisibility(View.VISIBLE);
            } else {
                ct.setVisibility(View.GONE);
                sl.setVisibility(View.VISIBLE);
                ext.setVisibility(View.GONE);
            }

            // Passing the prepared row lets SimpleAdapter bind the mapped texts into it without
            // inflating another view.
            return super.getView(position, ll, parent);
        }

        public int getSelectItem() {
            return mSelectedItemPosition;
        }

        /**
         * Takes an Integer, so the int position and -1 passed by callers are boxed on the way in.
         */
        public void setSelectItem(Integer i) {
            mSelectedItemPosition = i;
        }

        public void setUnSelectItem() {
            mSelectedItemPosition = -1;
        }
    }

    /**
     * Sends words without explanation text to the activity. The result is merged into wordsList
     * under its lock.
     */
    private void loadWordsExplain(List<Word> words) {

        ContentShortView.OnWordsExplainLoadCompleted onWordsExplainLoadCompleted = new ContentShortView.OnWordsExplainLoadCompleted() {
            @Override
            public void dataLoadCompleted(List<Word> words) {
                synchronized (wordsList) {

                    List<HashMap<String, Object>> new_wordsList = new ArrayList<>();
                    try {
                        List<Word> foundWords = new ArrayList<>();
                        // Rows are matched by show text. Each matching row is updated in place,
                        // and the returned word is noted as found.
                        for (HashMap<String, Object> wordMap : wordsList) {
                            String show = String.valueOf(wordMap.get("show"));
                            for (Word wd : words) {
                                if (show.equals(wd.show)) {
                                    foundWords.add(wd);
                                    Util.updateMapFromWord(wordMap, wd);
                                }
                            }
                        }

                        // Returned words that match no row become new maps, sent to the handler
                        // for merging and re-sorting.
                        for (Word w : words) {
                            if (!foundWords.contains(w)) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("title", w.title);
                                map.put("show", w.show);
                                map.put("origin", w.origin);
                                map.put("hasGetMoreExplain", 0);
                                Util.updateMapFromWord(map, w);
                                new_wordsList.add(map);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Posting through the handler moves the merge and adapter update onto the
                    // view's thread. Even an empty list triggers a refresh, so in-place updates
                    // are shown.
                    Message msg = handler.obtainMessage(80, new_wordsList);
                    handler.sendMessage(msg);
                }
            }
        };
        readerActivity.loadWords(words,onWordsExplainLoadCompleted);
    }

    /**
     * Removes swiped rows and marks each removed word as remembered, so later word lists leave it
     * out.
     */
    private OnDismissCallback onWordsListDismissCallback = new OnDismissCallback() {
        public void onDismiss(final ViewGroup listView, final int[] reverseSortedPositions) {
            synchronized (wordsList) {
                // The positions arrive in descending order, so removing one does not shift the
                // indexes of those still to be removed.
                for (int position : reverseSortedPositions) {

                    int i = (int) mWordsSimpleAdapter.getCount();
                    // A position equal to the adapter count is past the data rows and stops the
                    // loop.
                    if (position == i) {

                        break;

                    } else if (position >= 0 && position < wordsList.size()) {

                        String title = (String) wordsList.get(position).get("title");
                        ReaderActivity.getDB().updateWord_remenber(title);
                        wordsList.remove(position);
                        mWordsSimpleAdapter.notifyDataSetChanged();

                        int sz=wordsList.size();
                        // Keeps the row counter in step with each removal.
                        wordsListCount=wordsListCount-1;

                    }
                }
            }
        }
    };

    /**
     * Tapping a row expands it and fetches a longer explanation once, or collapses it when it is
     * already expanded. Every tap also records the word and plays its pronunciation.
     */
    private AdapterView.OnItemClickListener onWordsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A second tap on the expanded row collapses it and scrolls the list back to the top.
            if (mWordsSimpleAdapter.getSelectItem() == position) {
                // 再次点击选中的Item执行取消选中操作
                mWordsSimpleAdapter.setSelectItem(-1);
                mWordsSimpleAdapter.notifyDataSetChanged();
                mWordsListView.smoothScrollToPosition(0);
            }else {
                mWordsSimpleAdapter.setSelectItem(position);
                mWordsSimpleAdapter.notifyDataSetChanged();

                loadWordMoreExplain(position);

                mWordsListView.smoothScrollToPosition(position);

            }

            // The score, first-operation time and playback apply to the tapped word whether the
            // row was expanded or collapsed.
            String word = String.valueOf(wordsList.get(position).get("title"));
            ReaderActivity.getDB().updateScore(-3, word, null, null, null);
            ReaderActivity.getDB().setFirstOptime(word);

            AsyncVoicePlayer.with(readerActivity).playTerm(word, null);
        }
    };

    /**
     * Requests a longer explanation for the row at position, at most once per row, and writes the
     * result back into that row's map.
     */
    private void loadWordMoreExplain(int position) {

        List<Word> new_words = new ArrayList<>();
        if (position >= 0 && position < wordsList.size()) {

            HashMap<String, Object> wordMap = wordsList.get(position);

            // 已经获取过更多释义则不重复获取
            int hasGetMoreExplain = 1;
            // The flag defaults to 1, so a missing or unparsable flag is treated as already
            // fetched and no request is made.
            try {
                hasGetMoreExplain = Integer.parseInt(String.valueOf(wordMap.get("hasGetMoreExplain")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (hasGetMoreExplain > 0) {
                return;
            }

            Word word = new Word();
            word.show = String.valueOf(wordMap.get("show"));
            word.title = String.valueOf(wordMap.get("title"));
            word.content = String.valueOf(wordMap.get("content"));
            new_words.add(word);

            // The flag is raised before the request, so repeated taps during the request do not
            // send it again.
            wordMap.put("hasGetMoreExplain", hasGetMoreExplain + 1);

        }

        if (new_words.isEmpty()) {
            return;
        }

        ContentShortView.OnWordsExplainLoadCompleted onWordsExplainLoadCompleted = new ContentShortView.OnWordsExplainLoadCompleted() {
            @Override
            public void dataLoadCompleted(List<Word> words) {
                synchronized (wordsList) {

                    List<HashMap<String, Object>> new_wordsList = new ArrayList<>();
                    try {
                        // The list may have been re-sorted while waiting, so the row is updated
                        // only if it still shows the same word.
                        if (position >= 0 && position < wordsList.size()) {
                            HashMap<String, Object> wordMap = wordsList.get(position);

                            String show = String.valueOf(wordMap.get("show"));
                            Word w = words.get(0);
                            if (show.equals(w.show)) {
                                Util.updateMapFromWord(wordMap, w);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The list is always empty here. The message only makes the handler re-sort
                    // and redraw with the updated row.
                    Message msg = handler.obtainMessage(80, new_wordsList);
                    handler.sendMessage(msg);
                }

            }
        };
        readerActivity.loadWordMoreExplain(new_words,onWordsExplainLoadCompleted);

    }

    /**
     * Merges new maps with the current entries, re-sorts them, and refills wordsList in place for
     * the adapter.
     */
    public void refreshWordsListView(Message msg) {

        List<HashMap<String, Object>> wordMaps = (List<HashMap<String, Object>>) msg.obj;
        // The incoming list goes first. Stable sorting then keeps it ahead of existing entries of
        // equal length within each group.
        wordMaps.addAll(wordsList);
        sortWordList(wordMaps);
        wordsList.clear();
        wordsList.addAll(wordMaps);

        mWordsSimpleAdapter.notifyDataSetChanged();
    }

    /**
     * Maps 200 virtual positions onto the three recycled page views, pointing each one at page
     * startP + pos - POS.
     */
    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The fixed count bounds how far pages can be reached from the anchor before toPage
            // has to re-centre the window.
            return 200;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {

            // For example, with startP = 10, position 100 gets page 9 and position 102 gets page
            // 11.
            int p=startP+pos-POS;

            if(viewList.size()>0){
                int v=pos % viewList.size();
                NovelViewPager m= viewList.get(v);
                PageId pid=new PageId(type,x_id, p);
                m.setData(type,pid);

                // A view can still be attached at another position because destroyItem does
                // nothing. It is detached first so addView does not fail.
                if(m.getParent() != null) {
                    ((ViewPager) viewList.get(v).getParent()).removeView(m);
                }
                container.addView(viewList.get(v));
                return viewList.get(v);
            }

            return null;
        }

        /**
         * Views are never removed here. The three shared views are detached only when
         * instantiateItem reuses them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //ignore
        }
    }

}
