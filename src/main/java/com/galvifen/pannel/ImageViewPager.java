/*
 * Shows one picture-book page in a frame: it loads the page image and its list of tappable voice
 * regions, shows a retry label on failure, and plays audio when a region is tapped. loadData
 * starts PreLoadDataTask, which reads the page and voice rows from the local database; if the page
 * row is empty, its onPostExecute posts a form request, and LoadDataTask parses, stores and reads
 * back the reply. Both tasks report to the main thread through MyHandler with what-codes 10 (show
 * image), 20 (show retry) and 60 (daily limit), while loadState tracks 0 idle, 1 loading and 2
 * done. setData must be called before loadData, because the tasks read type and pageId. Taps are
 * mapped through the stored region coordinates into view pixels; the hit region is highlighted by
 * a blinking timer, and in continuous mode playback chains to the next region.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.loader.AsyncImageLoader;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.loader.OnVoicePlayerListener;
import com.galvifen.reader.DianduImageView;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewPager extends FrameLayout
{
    /**
     * Content kind, sent with the remote request and used together with pageId as the database
     * lookup key; set only by setData.
     */
    private int type;
    /**
     * Page identity (x_id, page_id); LoadDataTask overwrites page_id with the id the server
     * returns before reading the page back from the database.
     */
    private PageId pageId;

    private ReaderActivity readerActivity;

    private TextView tv;

    /**
     * Running task references; each task clears its own reference in onPostExecute or onCancelled.
     */
    private PreLoadDataTask preLoadTask;
    LoadDataTask mLoadTask;

    /**
     * Gates loadData, which starts work only at 0; the handler sets 2 once the image is shown or
     * the daily limit is hit, and 0 on failure so the retry label can start again; recycle also
     * resets it to 0.
     */
    private int loadState = 0;	//0 未开始LoadData任务，1数据加载中，2数据加载完成
    int i = 0;
    private ProgressBar progressBar;
    private DianduImageView iv;

    /**
     * Current page row; its "show" value is the image location handed to the image loader. The
     * tasks replace this map from background threads rather than filling it in place.
     */
    private HashMap<String, Object> curPageData;
    /**
     * Voice regions of the page; each row carries a "location" string and "voice_mark_1" to
     * "voice_mark_3" audio paths.
     */
    private List<HashMap<String, Object>> curPageVoiceData;

    private AsyncImageLoader asyncImageLoader;

    public ImageViewPager(Context context)
    {
        this(context, null);
    }

    public ImageViewPager(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs);
    }

    public ImageViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The cast means this view can only be created with a ReaderActivity as its context; any
        // other context throws ClassCastException here.
        readerActivity = (ReaderActivity) context;

        inflate(readerActivity, R.layout.image_view_pager, this);

        iv = (DianduImageView)findViewById(R.id.imageView);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        tv = (TextView)findViewById(R.id.textView);

        // One listener on the image view handles both taps (play a region) and long vertical
        // swipes (switch play mode).
        iv.setOnTouchListener(whiteBoardDianduOnTouchListener);

        curPageData = new HashMap<String, Object>();
        curPageVoiceData = new ArrayList<HashMap<String, Object>>();
        asyncImageLoader = new AsyncImageLoader();

        // Retry label: a click hides it, shows the spinner and calls loadData, which does work
        // because every failure path has already reset loadState to 0.
        tv.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                progressBar.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                ImageViewPager.this.loadData();
            }
        });
    }

    /**
     * Created with the view on the UI thread, so background tasks can post what-codes to it and
     * all view changes run on that thread.
     */
    private Handler handler = new MyHandler(ImageViewPager.this);
    /**
     * Static, holding the pager through a WeakReference, so queued messages do not keep a detached
     * pager alive.
     */
    static class MyHandler extends Handler
    {
        WeakReference<ImageViewPager> mThis;
        MyHandler(ImageViewPager pager)
        {
            mThis = new WeakReference<ImageViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final ImageViewPager pager = mThis.get();

            switch (msg.what)
            {
                // Page data present: request the image sized to the image view. The loader may
                // hand back a bitmap right away or later through the callback, and both paths do
                // the same display and completion work.
                case 10:
                    if (!pager.curPageData.isEmpty())
                    {
                        String show = String.valueOf(pager.curPageData.get("show"));
                        pager.tv.setVisibility(View.GONE);
                        Bitmap bitmap = pager.asyncImageLoader.loadImage(show, pager.iv.getWidth(), pager.iv.getHeight(), new AsyncImageLoader.ImageCallback()
                        {
                            @Override
                            public void imageLoaded(Bitmap bitmap, String imageUrl)
                            {
                                if (null!=bitmap && !bitmap.isRecycled())
                                {
                                    pager.iv.setImageBitmap(bitmap);
                                    pager.getImgDisplaySize();
                                    pager.progressBar.setVisibility(View.GONE);
                                    pager.loadState = 2;
                                    //数据加载完成回调
                                    if(null!=pager.onDataLoadCompleted)
                                        pager.onDataLoadCompleted.dataLoadCompleted();
                                }else
                                {
                                    pager.tv.setVisibility(View.VISIBLE);
                                    // Back to 0 so the now visible retry label can start loadData
                                    // again.
                                    pager.loadState = 0;
                                }
                            }
                        });
                        // Immediate result from the loader; the callback above covers the case
                        // where the bitmap arrives later.
                        if (null!=bitmap && !bitmap.isRecycled())
                        {
                            pager.iv.setImageBitmap(bitmap);
                            pager.getImgDisplaySize();
                            pager.progressBar.setVisibility(View.GONE);
                            pager.loadState = 2;
                            //数据加载完成回调
                            if(null!=pager.onDataLoadCompleted)
                                pager.onDataLoadCompleted.dataLoadCompleted();
                        }

                        // A read is logged every time code 10 is handled with non-empty page data,
                        // whether or not the image has appeared yet.
                        ReaderActivity.getDB().insertLogRead(pager.type, pager.pageId.x_id, pager.pageId.page_id);
                    }
                    break;
                // Failure from either task or the network: show the retry label, hide the spinner
                // and allow loadData again.
                case 20:
                    pager.tv.setVisibility(View.VISIBLE);
                    pager.progressBar.setVisibility(View.GONE);
                    pager.loadState = 0;
                    break;
                // Daily limit from the server: a dialog instead of the retry label, and loadState
                // 2 so loadData does nothing until recycle resets it.
                case 60:
                    pager.readerActivity.alertDialog("已达到今日最大阅读量。");
                    pager.progressBar.setVisibility(View.GONE);
                    pager.loadState = 2;
                    break;
            }
        }
    }

    /**
     * Stores the PageId reference itself, so the page_id change made in LoadDataTask is seen by
     * anyone holding the same object.
     */
    public void setData(int type, PageId pageId)
    {
        this.type = type;
        this.pageId = pageId;
    }

    /**
     * Ignored while loading or already loaded; each start builds a new cached thread pool for the
     * task.
     */
    public void loadData()
    {
        // 开启预加载任务，如果本地无数据，则开启获取远端数据任务
        if(loadState==0)
        {
            preLoadTask = new PreLoadDataTask();
            preLoadTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
            loadState =1;
        }
    }

    /**
     * Releases the image view's picture through iv.recycle and returns to state 0 so the next
     * loadData reloads; the page and voice data are kept.
     */
    public void recycle()
    {
        if(null==iv)
            return;
        iv.recycle();
        loadState = 0;
    }

    public int getLoadState()
    {
        return loadState;
    }

    /**
     * Posts uid, device id, type, x_id, page_id and a code as form fields; a reply body goes to
     * LoadDataTask for parsing off the UI thread, and a network failure posts code 20.
     */
    private void getPageDataByIdFromRemot(int type, int x_id, int page_id)
    {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("did", Util.getDeviceId(readerActivity));
        params.addBodyParameter("type", String.valueOf(type));
        params.addBodyParameter("x_id", String.valueOf(x_id));
        params.addBodyParameter("page_id", String.valueOf(page_id));
        params.addBodyParameter("code", "YOUR_VERIFY_CODE");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://reader.example/reader/data/load/image", params, new RequestCallBack<String>()
        {
            @Override
            public void onStart(){ }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                String rd = responseInfo.result;
                mLoadTask = new LoadDataTask(rd);
                mLoadTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                Message message = handler.obtainMessage(20, "");
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 从服务器获取页面数据后，将数据存入本地库，再从本地库读取并通知显示
     *
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean>
    {
        private String data;
        private boolean taskState;

        LoadDataTask(String data)
        {
            this.data = data;
            this.taskState = false;
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                JSONObject json = new JSONObject(data);
                String r = json.getString("r");

                if (r.equals("success"))
                {
                    int type = json.getInt("type");
                    JSONObject imageJson = json.getJSONObject("page");
                    ReaderActivity.getDB().saveImagePageData(type, imageJson);
                    pageId.page_id = imageJson.getInt("page_id");
                    // The read-back uses this pager's own type, not the "type" from the reply that
                    // was used for saving.
                    curPageData = ReaderActivity.getDB().getPageData(ImageViewPager.this.type, pageId.x_id, pageId.page_id);
                    // Display is requested before the voice rows are saved, so the image can
                    // appear while curPageVoiceData still holds the earlier rows.
                    if (curPageData.isEmpty())
                    {
                        Message message = handler.obtainMessage(20, "");
                        handler.sendMessage(message);
                    }else
                    {
                        Message message = handler.obtainMessage(10, "");
                        handler.sendMessage(message);
                    }

                    // A reply without a "voice" array throws JSONException here, so the task
                    // returns false and code 20 follows the code 10 already sent.
                    JSONArray voiceJson = json.getJSONArray("voice");
                    for (int i = 0; i < voiceJson.length(); i++)
                    {
                        JSONObject obj = voiceJson.getJSONObject(i);
                        ReaderActivity.getDB().saveImageVoiceData(type, obj);
                    }
                    curPageVoiceData = ReaderActivity.getDB().getPageVoiceData(ImageViewPager.this.type, pageId.x_id, pageId.page_id);
                    taskState = true;

                }else if (r.equals("limit"))
                {
                    Message message = handler.obtainMessage(60, "");
                    handler.sendMessage(message);
                    taskState = true;
                }else
                    taskState = false;
            }
            catch (JSONException e)
            {
                taskState = false;
            }

            return taskState;
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            mLoadTask = null;

            // Runs on the UI thread; a false result covers bad JSON and unknown statuses.
            if (!success)
            {
                Message message = handler.obtainMessage(20, "");
                handler.sendMessage(message);
            }
        }

        @Override
        protected void onCancelled()
        {
            mLoadTask = null;
            Message message = handler.obtainMessage(20, "");
            handler.sendMessage(message);
        }
    }

    /**
     * Returns the live field, which a later load replaces with a new map.
     */
    public HashMap<String, Object> getCurPageData()
    {
        return curPageData;
    }

    public List<HashMap<String, Object>> getCurPageVoiceData()
    {
        return curPageVoiceData;
    }


    /**
     * Size of the picture as drawn after the image matrix scale; 0 until getImgDisplaySize sees a
     * drawable, and playDiandu replaces 0 with the view size.
     */
    private int realImgShowWidth;
    private int realImgShowHeight;
    public int getFullImageWidth()
    {
        return realImgShowWidth;
    }
    public int getFullImageHeight()
    {
        return realImgShowHeight;
    }

    /**
     * Multiplies the drawable bounds by the matrix scale entries at index 0 (x scale) and 4 (y
     * scale); e.g. 800x600 bounds at scale 1.35 give 1080x810.
     */
    private void getImgDisplaySize()
    {
        if( iv.getDrawable()!=null )
        {
            int originalWidth = iv.getDrawable().getBounds().width();
            int originalHeight = iv.getDrawable().getBounds().height();
            Matrix mtx = iv.getImageMatrix();
            float[] value = new float[10];
            mtx.getValues(value);
            float widthScale = value[0];
            float heightScale = value[4];
            realImgShowWidth = (int) (originalWidth * widthScale);
            realImgShowHeight = (int) (originalHeight * heightScale);
        }
    }
    /**
     * Touch-down point, compared with the up point to tell a tap from a swipe.
     */
    private int x_down;
    private int y_down;
    OnTouchListener whiteBoardDianduOnTouchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    x_down = (int)event.getX();
                    y_down = (int)event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    int up_x = (int)event.getX();
                    int up_y = (int)event.getY();

                    // Tap when both axes moved under 20 px, e.g. down (100,200) and up (110,205);
                    // the up point is used for the hit test.
                    if(Math.abs(x_down-up_x)<20 && Math.abs(y_down-up_y)<20)
                    {
                        playDiandu(up_x, up_y);
                    }else if ( Math.abs(x_down-up_x)<100 && Math.abs(y_down-up_y)>300 )
                    {
                        //纵向滑动切换连读或点读模式
                        if(User.voice_play_type==1)
                        {
                            // Long vertical swipe, with horizontal drift under 100 px and vertical
                            // travel over 300 px, e.g. down (300,100) and up (340,500), toggles
                            // the shared play type between 1 (single region) and 2 (continuous);
                            // other gestures do nothing.
                            User.voice_play_type = 2;
                            Util.toastMessage(readerActivity, "连读模式打开。");
                        }else
                        {
                            User.voice_play_type = 1;
                            Util.toastMessage(readerActivity, "点读模式打开。");
                        }
                    }
                    break;
                // Actions other than down, move and up call performClick; returning true below
                // means the image view consumes every event.
                default:
                    view.performClick();
                    break;
            }
            return true;
        }
    };

    /**
     * Image view size saved on each tap in playDiandu and reused by playVoiceByLocation; both stay
     * 0 until the first tap.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Tick counter whose parity drives the highlight blink; reset to 1 before each start.
     */
    private int dianduShowCount = 1;

    /**
     * Ticks every 800 ms for 3.2 s, passing true to setDianduRectClear on odd counts and false on
     * even ones so the highlight blinks; onFinish passes false and resets the count.
     */
    CountDownTimer cdt = new CountDownTimer(3200, 800)
    {
        @Override
        public void onTick(long millisUntilFinished)
        {
            if(dianduShowCount%2==0)
                iv.setDianduRectClear(false);
            else
                iv.setDianduRectClear(true);
            dianduShowCount++;
        }
        @Override
        public void onFinish()
        {
            iv.setDianduRectClear(false);
            dianduShowCount=1;
        }
    };

    /**
     * Finds the first voice region that contains the tap point, highlights it and plays its audio;
     * does nothing when the page has no voice rows.
     */
    private void playDiandu(int x, int y)
    {
        if( curPageVoiceData.size()<=0 )
            return;

        screenWidth = iv.getWidth();
        screenHeight = iv.getHeight();
        if(realImgShowWidth==0)
        {
            realImgShowWidth = screenWidth;
            realImgShowHeight = screenHeight;
        }

        for (int i = 0; i < curPageVoiceData.size(); i++)
        {
            HashMap<String, Object> onePage = curPageVoiceData.get(i);
            // A location must split on "|" into exactly 9 fields: fields 2 and 3 are the reference
            // image width and height, 4 to 7 the left, top, right and bottom edges in that space;
            // other lengths are skipped.
            String[] locationString = String.valueOf(onePage.get("location")).split("\\|");

            if(locationString.length==9)
            {
                try
                {
                    int location_width =Integer.valueOf(locationString[2]);
                    int location_height =Integer.valueOf(locationString[3]);
                    int	location_left =Integer.parseInt(locationString[4]);
                    int	location_top = Integer.parseInt(locationString[5]);
                    int	location_right = Integer.parseInt(locationString[6]);
                    int	location_bottom =Integer.parseInt(locationString[7]);

                    // Fit-centre mapping: the aspect ratios decide which side fills the view. E.g.
                    // a 1000x1500 reference (0.667) in a 1080x1920 view (0.5625) gives width 1080,
                    // height 1620, scale 1.08, pad_left 0 and pad_top 150, so edge left 100, top
                    // 200 maps to x 108, y 366.
                    float p_wh=location_width*1.0f/location_height;	//图片的width,hight比例
                    float s_wh=screenWidth*1.0f/screenHeight;	//屏幕图片的width,hight比例

                    int  imgWidth=0,imgHeight=0;
                    if(p_wh>=s_wh)
                    {
                        imgWidth=screenWidth;
                        // Integer division drops the fraction, so the fitted side can be a pixel
                        // short.
                        imgHeight=(screenWidth*location_height)/location_width;
                    }else
                    {
                        imgHeight=screenHeight;
                        imgWidth=(screenHeight*location_width)/location_height;
                    }

                    float scale=imgWidth*1.0f/location_width;
                    float pad_left = (screenWidth-imgWidth)*0.5f;	//图片的width和屏幕width的差,除以2为左右各有的空白宽度
                    float pad_top = (screenHeight-imgHeight)*0.5f;		//图片的height和屏幕height的差，除以2为上下各有的空白高度

                    int rect_left = (int)(scale*location_left+pad_left);
                    int rect_right = (int)(scale*location_right+pad_left);
                    int rect_top = (int)(scale*location_top+pad_top);
                    int rect_bottom = (int)(scale*location_bottom+pad_top);

                    boolean playVoiceFlag = false;

                    // The four blocks accept the corners in any order and always pass the smaller
                    // x and smaller y first to setDianduRect; edges count as inside, and a region
                    // with equal left and right, or equal top and bottom, never matches.
                    if ( rect_left<rect_right && rect_top>rect_bottom )
                    {
                        if ( x>=rect_left && x<=rect_right && y>=rect_bottom && y<=rect_top )
                        {
                            this.iv.setDianduRect(rect_left, rect_bottom, rect_right, rect_top);
                            playVoiceFlag = true;
                        }
                    }

                    if ( rect_left<rect_right && rect_top<rect_bottom )
                    {
                        if ( x>=rect_left && x<=rect_right && y>=rect_top && y<=rect_bottom )
                        {
                            this.iv.setDianduRect(rect_left, rect_top, rect_right, rect_bottom);
                            playVoiceFlag = true;
                        }
                    }

                    if ( rect_left>rect_right && rect_top<rect_bottom )
                    {
                        if ( x>=rect_right && x<=rect_left && y>=rect_top && y<=rect_bottom )
                        {
                            this.iv.setDianduRect(rect_right, rect_top, rect_left, rect_bottom);
                            playVoiceFlag = true;
                        }
                    }

                    if ( rect_left>rect_right &&rect_top>rect_bottom )
                    {
                        if ( x>=rect_right && x<=rect_left && y>=rect_bottom && y<=rect_top )
                        {
                            this.iv.setDianduRect(rect_right, rect_bottom, rect_left, rect_top);
                            playVoiceFlag = true;
                        }
                    }

                    //播放语音
                    if(playVoiceFlag)
                    {
                        // Restart the blink from count 1 for the newly highlighted region.
                        dianduShowCount=1;
                        cdt.start();
                        // 点讲部分添加播放状态监听
                        String voice_path = "";
                        // User.voice_type picks one of three audio fields; other values leave the
                        // path empty, and a missing key becomes the text "null".
                        if(User.voice_type==1)
                            voice_path = String.valueOf(onePage.get("voice_mark_1"));
                        else if(User.voice_type==2)
                            voice_path = String.valueOf(onePage.get("voice_mark_2"));
                        else if(User.voice_type==3)
                            voice_path = String.valueOf(onePage.get("voice_mark_3"));

                        // Continuous mode: when the clip ends the listener is removed and the
                        // region at the next index plays.
                        if(User.voice_play_type==2)	//连读播放
                        {
                            final int nextPos=i+1;
                            AsyncVoicePlayer.with(readerActivity).playImageBook(voice_path, new OnVoicePlayerListener()
                            {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer)
                                {
                                    super.onCompletion(mediaPlayer);
                                    if (null!=mediaPlayer)
                                        mediaPlayer.setOnCompletionListener(null);
                                    playVoiceByLocation(nextPos);
                                }
                            });
                        }else
                            AsyncVoicePlayer.with(readerActivity).playImageBook(voice_path, null);

                        // Stops at the first match, so a later overlapping region in the list is
                        // not played for this tap.
                        break;
                    }
                }  catch (NumberFormatException e)
                {
                }
            }
        }
    }

    /**
     * Plays a region by index without a hit test, using the view size saved by the last tap; an
     * index outside the list ends a continuous chain, so playback stops after the last region.
     */
    private void playVoiceByLocation(int position)
    {
        if(position>=curPageVoiceData.size() || position<0)
        {
            return;
        }

        HashMap<String, Object> onePage = curPageVoiceData.get(position);
        String[] locationString = String.valueOf(onePage.get("location")).split("\\|");

        if(locationString.length==9)
        {
            try
            {
                int location_width =Integer.valueOf(locationString[2]);
                int location_height =Integer.valueOf(locationString[3]);
                int	location_left =Integer.parseInt(locationString[4]);
                int	location_top = Integer.parseInt(locationString[5]);
                int	location_right = Integer.parseInt(locationString[6]);
                int	location_bottom =Integer.parseInt(locationString[7]);

                float p_wh=location_width*1.0f/location_height;	//图片的width,hight比例
                float s_wh=screenWidth*1.0f/screenHeight;	//屏幕图片的width,hight比例

                int  imgWidth=0, imgHeight=0;
                if(p_wh>=s_wh)
                {
                    imgWidth=screenWidth;
                    imgHeight=(screenWidth*location_height)/location_width;
                }else
                {
                    imgHeight=screenHeight;
                    imgWidth=(screenHeight*location_width)/location_height;
                }

                float scale=imgWidth*1.0f/location_width;
                float pad_left = (screenWidth-imgWidth)*0.5f;	//图片的width和屏幕width的差,除以2为左右各有的空白宽度
                float pad_top = (screenHeight-imgHeight)*0.5f;		//图片的height和屏幕height的差，除以2为上下各有的空白高度

                int rect_left = (int)(scale*location_left+pad_left);
                int rect_right = (int)(scale*location_right+pad_left);
                int rect_top = (int)(scale*location_top+pad_top);
                int rect_bottom = (int)(scale*location_bottom+pad_top);

                boolean playVoiceFlag = false;

                // Any region with distinct corners on both axes is highlighted and played; a
                // region with equal edges, a bad number or the wrong field count sets no
                // completion listener, so the chain ends there.
                if ( rect_left<rect_right && rect_top>rect_bottom )
                {
                    this.iv.setDianduRect(rect_left, rect_bottom, rect_right, rect_top);
                    playVoiceFlag = true;
                }

                if ( rect_left<rect_right && rect_top<rect_bottom )
                {
                    this.iv.setDianduRect(rect_left, rect_top, rect_right, rect_bottom);
                    playVoiceFlag = true;
                }

                if ( rect_left>rect_right && rect_top<rect_bottom )
                {
                    this.iv.setDianduRect(rect_right, rect_top, rect_left, rect_bottom);
                    playVoiceFlag = true;
                }

                if ( rect_left>rect_right &&rect_top>rect_bottom )
                {
                    this.iv.setDianduRect(rect_right, rect_bottom, rect_left, rect_top);
                    playVoiceFlag = true;
                }

                //播放语音
                if(playVoiceFlag)
                {
                    dianduShowCount=1;
                    cdt.start();
                    // 点讲部分添加播放状态监听
                    String voice_path = "";
                    if(User.voice_type==1)
                        voice_path = String.valueOf(onePage.get("voice_mark_1"));
                    else if(User.voice_type==2)
                        voice_path = String.valueOf(onePage.get("voice_mark_2"));
                    else if(User.voice_type==3)
                        voice_path = String.valueOf(onePage.get("voice_mark_3"));
                    if(User.voice_play_type==2)	//连读播放
                    {
                        // Each completion calls this method again with the next index, walking the
                        // list in order.
                        final int nextPos=position+1;
                        AsyncVoicePlayer.with(readerActivity).playImageBook(voice_path, new OnVoicePlayerListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer)
                            {
                                super.onCompletion(mediaPlayer);
                                if (null!=mediaPlayer)
                                    mediaPlayer.setOnCompletionListener(null);
                                playVoiceByLocation(nextPos);
                            }
                        });
                    }else
                        AsyncVoicePlayer.with(readerActivity).playImageBook(voice_path, null);
                }
            }  catch (NumberFormatException e)
            {
            }
        }
    }


    /**
     * 从本地库读取页面数据并通知显示，若本地无数据，则开启从远端获取数据流程，
     * 从远端获取数据后，再转入LoadDataTask任务将数据入本地库
     *
     */
    private class PreLoadDataTask extends AsyncTask<Void, Void, Boolean>
    {
        PreLoadDataTask()
        {
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Both lists are read on the worker thread and replace the fields; voice rows alone do
            // not count as local data.
            curPageData = ReaderActivity.getDB().getPageData(ImageViewPager.this.type, pageId.x_id, pageId.page_id);
            curPageVoiceData = ReaderActivity.getDB().getPageVoiceData(ImageViewPager.this.type, pageId.x_id, pageId.page_id);
            // An empty page row means the page is not stored locally, so false triggers the remote
            // fetch.
            if(curPageData.isEmpty())
                return false;
            else
            {
                Message message = handler.obtainMessage(10, "");
                handler.sendMessage(message);
                return true;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            preLoadTask = null;
            // The request is started from the UI thread; its reply continues in LoadDataTask.
            if(!success)		//本地无数据时，开启从远端获取数据任务
            {
                ImageViewPager.this.getPageDataByIdFromRemot(type, pageId.x_id, pageId.page_id);
            }
        }

        @Override
        protected void onCancelled()
        {
            // Cancellation shows the retry label through code 20.
            preLoadTask = null;
            Message message = handler.obtainMessage(20, "");
            handler.sendMessage(message);
        }
    }

    /**
     * Single listener, called from the handler once a bitmap is shown; null skips the call and the
     * setter replaces any earlier listener.
     */
    OnDataLoadCompleted onDataLoadCompleted = null;
    /**
     * 数据加载完成事件
     *
     */
    public interface OnDataLoadCompleted
    {
        void dataLoadCompleted();
    }
    public void setOnDataLoadCompleted(OnDataLoadCompleted onDataLoadCompleted)
    {
        this.onDataLoadCompleted = onDataLoadCompleted;
    }
}
