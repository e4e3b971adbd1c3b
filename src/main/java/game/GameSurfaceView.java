/*
 * Runs a small shooting game on a SurfaceView: a background task loads GIF frames from assets, one
 * animated figure is lined up per character of a title string, and a dedicated thread redraws
 * figures, bullets and effects at most once every 30 ms. init must be called first, because it
 * registers the surface callback, derives every size from the screen dimensions and starts the
 * loading task. genBogies and shoot use the arrays and pools that task fills, so they depend on
 * loading having finished. genBogies and the draw thread share the figure lists and the target
 * index under a lock on the SurfaceHolder. Hits found on the draw thread are sent to a Handler,
 * which updates the bleed bar, re-aims the gun at the next figure or ends the round.
 */
package game;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galvifen.reward.GoldCoins;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

    private SurfaceHolder mHolder;
    private Context mContext;
    /**
     * Integer division gives 1000/33 = 30 ms, which allows roughly 33 frames per second.
     */
    private static final int DRAW_INTERVAL = (int) (1000/33);
    private DrawThread mDrawThread;
    private String title;
    /**
     * Index into curBogies of the figure being shot at; -1 means nothing is set up, and the draw
     * loop skips drawing while it is negative.
     */
    private int cur_bogy_index;

    //屏幕宽度
    private static int SCREEN_WIDTH = 0;//1080
    //屏幕高度
    private static int SCREEN_HEIGHT = 0;//1920

    //小人宽度
    private static int BOGY_WIDTH = 0;
    //小人高度
    private static int BOGY_HEIGHT = 0;

    //小人重叠宽度
    private static int BOGY_OVERLAP = 0;
    /**
     * Eight looping figure animations filled by LoadDataTask, one per stickmen GIF; genBogies
     * picks among them at random.
     */
    private FrameAnimation[] bogyFrameAnimations;
    /**
     * bogies is a pool that only grows to the longest title seen; curBogies holds the first len
     * entries used for the current title.
     */
    private List<Bogy> bogies;
    private List<Bogy> curBogies;

    private Bitmap[] shootStartEffectBitmaps;
    private Bitmap[] shootStartEffectBitmaps_02;
    /**
     * Pool of 30 launch effects; a free one is reused for each bullet that starts, and if all are
     * busy none plays.
     */
    private List<Effect> shootStartEffects;

    private Bitmap[] shootEndEffectBitmaps;
    private List<Effect> shootEndEffects;

    private Bitmap[] clickEffectBitmaps;
    /**
     * A single click effect, so a new click restarts and moves the one already playing.
     */
    private Effect clickEffect;

    private Bitmap buttleBitmap0;
    /**
     * Pool of 20 bullets; shoot uses the first free one, so at most 20 can be in flight.
     */
    private List<Bullet> bullets;
    private float bulletSpeed = 0;

    private static int BULLET_WIDTH = 0;
    private static int BULLET_HEIGHT = 0;

    //子弹开始运动坐标,由炮竹位置和角度确定
    private float bullet_start_x;
    private float bullet_start_y;
    //子弹移动角度,由炮竹角度确定
    private float bullet_angle;

    private static int SHOOT_START_EFFECT_WIDTH = 0;
    private static int SHOOT_START_EFFECT_HEIGHT = 0;
    private static int SHOOT_END_EFFECT_WIDTH = 0;
    private static int SHOOT_END_EFFECT_HEIGHT = 0;
    private static int CLICK_EFFECT_WIDTH = 0;
    private static int CLICK_EFFECT_HEIGHT = 0;

    private StickGameView stickGameView;
    /**
     * Makes endOneGame report once per aim; updateGunDiraction clears it again.
     */
    private boolean one_game_reward = false;

    /**
     * Created in every constructor on the thread building the view, so messages posted by the draw
     * thread run on that thread.
     */
    private Handler mHandler;

    public GameSurfaceView(Context context) {
        super(context);
        mHandler = new MyHandler(this);
    }

    public GameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new MyHandler(this);
    }

    public GameSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new MyHandler(this);
    }

    public GameSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mHandler = new MyHandler(this);
    }

    /**
     * Sizes scale from a 1080-wide design; for width 1080, overlap is 30, a figure is 150 wide and
     * 150*480/400 = 180 high, launch and burst effects are 300x300 and the click effect is
     * 450x450. These fields are static, so every instance shares the last values set.
     */
    public void init(StickGameView s, int buttl_width, int buttl_height, int screen_width, int screen_height){
        mContext = s.getContext();
        mHolder = getHolder();
        // The callback makes surfaceCreated start the draw thread once the surface exists.
        mHolder.addCallback(this);
        stickGameView = s;

        SCREEN_WIDTH = screen_width;
        SCREEN_HEIGHT = screen_height;

        BOGY_OVERLAP =SCREEN_WIDTH * 30/1080;
        BOGY_WIDTH = SCREEN_WIDTH * 150/1080;
        BOGY_HEIGHT = (BOGY_WIDTH * 480 ) / 400;

        bogies = new ArrayList<>();
        curBogies = new ArrayList<>();
        cur_bogy_index = -1;

        // The first part is integer math, then it is multiplied by 0.002; for height 1920:
        // 1920*500/480 = 2000, giving 4.0, which is passed to each Bullet on shoot.
        bulletSpeed = (float) (SCREEN_HEIGHT * 500/480 * 0.002);

        BULLET_WIDTH = buttl_width;
        BULLET_HEIGHT = buttl_height;

        SHOOT_START_EFFECT_WIDTH = BOGY_WIDTH * 2;
        SHOOT_START_EFFECT_HEIGHT = BOGY_WIDTH * 2;

        SHOOT_END_EFFECT_WIDTH = BOGY_WIDTH * 2;
        SHOOT_END_EFFECT_HEIGHT = BOGY_WIDTH * 2;

        CLICK_EFFECT_WIDTH = BOGY_WIDTH * 3;
        CLICK_EFFECT_HEIGHT = BOGY_WIDTH * 3;

        shootStartEffects = new ArrayList<>();
        shootEndEffects = new ArrayList<>();

        LoadDataTask task = new LoadDataTask();
        // Loading runs on its own cached pool rather than AsyncTask's default serial executor, and
        // reports progress to stickGameView.
        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 为标题中的每个字生成一个小人，并横向排列在画布上
     */
    public void genBogies(String s){
        // Same lock the draw thread holds for a whole frame, so the lists and index never change
        // halfway through a frame.
        synchronized (mHolder) {
        curBogies.clear();
        cur_bogy_index = -1;

        title = s;
        char[] char_array = s.toCharArray();
        int len = char_array.length;

        //此处需要随机
        for(int i = bogies.size(); i < len; i++){
            // New figures are made only when the title is longer than the pool; each gets one of
            // the eight animations at random.
            int r_rand = new Random().nextInt(8);//0-7
            bogies.add(new Bogy(bogyFrameAnimations[r_rand], BOGY_WIDTH,BOGY_HEIGHT));
        }
        // Shuffling lets the figures that receive letters vary in order and look between titles.
        Collections.shuffle(bogies);

        //小人依次居中排列
        float bogy_x = 0;
        float bogy_y = 0;
        for(int j = 0; j < len; j++) {
            // Centres a row whose figures overlap by BOGY_OVERLAP; for 4 letters at width 1080 the
            // row is 150*4 - 3*30 = 510 wide, starts at (1080-510)/2 = 285 and steps 120, giving x
            // = 285, 405, 525, 645.
            bogy_x = (SCREEN_WIDTH - (BOGY_WIDTH * len - (len -1) * BOGY_OVERLAP)) / 2 + j * (BOGY_WIDTH - BOGY_OVERLAP);
            bogy_y = SCREEN_WIDTH * 380/1080;
            // Each figure gets its character, position and the full GoldCoins.BLEED_COUNT.
            bogies.get(j).setLetter(String.valueOf(char_array[j]),bogy_x,bogy_y,GoldCoins.BLEED_COUNT);

            curBogies.add(bogies.get(j));
        }

        // An empty title leaves the index at -1, so the draw loop draws nothing.
        if(curBogies.size() > 0)
            cur_bogy_index = 0;
        }

        // Called outside the lock; aims the gun at figure 0 through stickGameView.
        updateGunDiraction();
    }

    /**
     * 释放所有blitmap
     */
    public void destroy(){
        // Each array is null-checked, so this can run before loading has filled every field.
        if(buttleBitmap0 != null)
            buttleBitmap0.recycle();

        if(bullets != null){
            for(Bullet b : bullets){
                b.recycle();
            }
        }

        if(bogyFrameAnimations != null){
            for(int i=0; i < bogyFrameAnimations.length; i++) {
                FrameAnimation f = bogyFrameAnimations[i];
                if(f != null){
                    f.recycle();
                }
            }
        }

        if(shootStartEffectBitmaps != null){
            for (Bitmap bm : shootStartEffectBitmaps) {
                if(bm != null && !bm.isRecycled())
                    bm.recycle();
            }
        }

        if(shootStartEffectBitmaps_02 != null){
            for (Bitmap bm : shootStartEffectBitmaps_02) {
                if(bm != null && !bm.isRecycled())
                    bm.recycle();
            }
        }

        if(shootEndEffectBitmaps != null){
            for (Bitmap bm : shootEndEffectBitmaps) {
                if(bm != null && !bm.isRecycled())
                    bm.recycle();
            }
        }

        if(clickEffectBitmaps != null){
            for (Bitmap bm : clickEffectBitmaps) {
                if(bm != null && !bm.isRecycled())
                    bm.recycle();
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only starts a thread when none exists; surfaceDestroyed stops and clears it, so a
        // recreated surface gets a fresh one.
        if (mDrawThread == null) {
            mDrawThread = new DrawThread();
            mDrawThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping waits on join, so the thread has normally left its loop before the surface goes
        // away.
        stopDrawThread();
    }

    public void startDrawThread(){
        if (mDrawThread == null) {
            mDrawThread = new DrawThread();
            mDrawThread.start();
        }
    }

    public void stopDrawThread(){
        if (null != mDrawThread) {
            mDrawThread.stopThread();
            mDrawThread = null;
        }
    }

    private class LoadDataTask extends AsyncTask<Void,Integer,Boolean>{
        /**
         * Fixed total for the progress bar; current sums loaded frame counts, and the final
         * publishProgress(max, max) fills the bar whatever the sum reached.
         */
        int max = 900;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            publishProgress(0, max);

            int current = 0;

            // Runs on a worker thread; the fields set here are later read by the UI and draw
            // threads.
            bogyFrameAnimations = new FrameAnimation[8];
            for (int i = 1; i <= 8; i++) {
                // Frames are scaled to the figure size; these animations pass true, while the
                // one-shot effects below pass false.
                bogyFrameAnimations[i - 1] = new FrameAnimation(genBitmapArray("game/stickmen_" + i + ".gif",BOGY_WIDTH, BOGY_HEIGHT ), new int[]{30}, true);
                current += bogyFrameAnimations[i-1].frameCount();
                publishProgress(current, max);
            }


            buttleBitmap0 = decodeBitmapFromAssets("game/bullet.png", BULLET_WIDTH, BULLET_HEIGHT);
            current += 1;
            publishProgress(current, max);

            bullets = new ArrayList<>();
            // Bullets start without a bitmap; shoot gives each one a rotated copy of the bullet
            // image.
            for(int i =0;i<20;i++)
                bullets.add(new Bullet(BULLET_WIDTH,BULLET_HEIGHT));

            shootStartEffectBitmaps = genBitmapArray("game/shoot_effect.gif", SHOOT_START_EFFECT_WIDTH, SHOOT_START_EFFECT_HEIGHT);
            current += shootStartEffectBitmaps.length;
            publishProgress(current, max);

            shootStartEffectBitmaps_02 = genBitmapArray("game/shoot_effect_02.gif", SHOOT_START_EFFECT_WIDTH, SHOOT_START_EFFECT_HEIGHT);
            current += shootStartEffectBitmaps_02.length;
            publishProgress(current, max);

            // Even indexes use the _02 frames and odd ones the first set, 15 each; each Effect
            // owns its own FrameAnimation over the shared bitmaps, so several can play at once.
            for(int i =0;i<30;i++){
                if(i%2 == 0) {
                    FrameAnimation f = new FrameAnimation(shootStartEffectBitmaps_02, new int[]{30}, false);
                    shootStartEffects.add(new Effect(f, SHOOT_START_EFFECT_WIDTH, SHOOT_START_EFFECT_HEIGHT));
                }else {
                    FrameAnimation f = new FrameAnimation(shootStartEffectBitmaps, new int[]{30}, false);
                    shootStartEffects.add(new Effect(f, SHOOT_START_EFFECT_WIDTH, SHOOT_START_EFFECT_HEIGHT));
                }
            }

            // The burst size is chosen from GoldCoins.game_level once, at load time.
            if(GoldCoins.game_level <= 5)
                shootEndEffectBitmaps = genBitmapArray("game/burst_small.gif", SHOOT_END_EFFECT_WIDTH, SHOOT_END_EFFECT_HEIGHT);
            else
                shootEndEffectBitmaps = genBitmapArray("game/burst_large.gif", SHOOT_END_EFFECT_WIDTH, SHOOT_END_EFFECT_HEIGHT);
            current += shootEndEffectBitmaps.length;
            publishProgress(current, max);

            // All 30 burst effects share one bitmap array, each with its own animation state.
            for(int i =0;i<30;i++) {
                FrameAnimation f = new FrameAnimation(shootEndEffectBitmaps, new int[]{30}, false);
                shootEndEffects.add(new Effect(f, SHOOT_END_EFFECT_WIDTH, SHOOT_END_EFFECT_HEIGHT));
            }

            clickEffectBitmaps = genBitmapArray("game/click_effect.gif", CLICK_EFFECT_WIDTH, CLICK_EFFECT_HEIGHT);
            current += clickEffectBitmaps.length;
            publishProgress(current, max);

            FrameAnimation f = new FrameAnimation(clickEffectBitmaps, new int[]{30}, false);
            // Both size arguments are CLICK_EFFECT_WIDTH; it equals CLICK_EFFECT_HEIGHT, so the
            // effect stays square.
            clickEffect = new Effect(f, CLICK_EFFECT_WIDTH, CLICK_EFFECT_WIDTH);
            publishProgress(max, max);

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread; values[0] is progress so far and values[1] the total.
            stickGameView.updateInitProgressBar(values[0], values[1]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            stickGameView.hideInitProgressView();
            stickGameView.initBgUI();
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
        }
    }


    /**
     * DrawThread
     */
    private class DrawThread extends Thread {

        /**
         * volatile, so the false written by stopThread on another thread is seen by the run loop.
         */
        public volatile boolean isRunning = true;

        public DrawThread() {
            isRunning = true;
        }

        /**
         * 停止绘制
         */
        public void stopThread() {
            // join is attempted once; if interrupted, the trace is printed and the method returns
            // without waiting further.
            isRunning = false;
            boolean retry = true;
            while (retry) {
                try {
                    join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retry = false;
            }
        }

        @Override
        public void run() {
            // span carries elapsed time into bullet.draw so movement depends on time rather than
            // frame count.
            long lastTime = System.currentTimeMillis();
            long span = 0;
            while (isRunning) {
                Canvas canvas = null;
                try {
                    synchronized (mHolder) {
                        canvas = mHolder.lockCanvas();
                        // continue still runs the finally block, so the locked canvas is posted;
                        // the timing code below the try is skipped for this pass.
                        if(cur_bogy_index < 0) continue;
                        // Both steps wipe the previous frame to transparent pixels before anything
                        // is drawn.
                        canvas.drawColor(0);
                        Paint xferPaint = new Paint();
                        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        canvas.drawPaint(xferPaint);
                        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

                        for(Bogy bogy : curBogies){
                            bogy.draw(canvas);
                        }

                        for(Bullet bullet : bullets){
                            // A non-null point marks an event: equal to the launch coordinates
                            // means the bullet just left the gun, equal to the current target
                            // means it arrived; both tests use exact float equality.
                            FloatPoint point = bullet.draw(canvas,span);
                            if(point != null){

                                if(point.x == bullet_start_x && point.y == bullet_start_y){
                                    // Shuffling picks a random free launch effect and mixes the
                                    // two frame sets.
                                    Collections.shuffle(shootStartEffects);
                                    for(Effect effect : shootStartEffects){
                                        if(effect.isRecycled()){
                                            effect.setPosition(bullet_start_x,bullet_start_y);
                                            effect.resetFrameAnimation();
                                            break;
                                        }
                                    }
                                }

                                // On a hit, a free burst effect plays, then damage is
                                // BLEED_COUNT*-1/(top level - level + 1) in integer math; for a
                                // BLEED_COUNT of 100, top level 10 and level 6 this is -100/5 =
                                // -20, and at the top level one hit takes the full amount.
                                if (point.x == curBogies.get(cur_bogy_index).getToX() && point.y == curBogies.get(cur_bogy_index).getToY()) {
                                    for(Effect effect : shootEndEffects){
                                        if(effect.isRecycled()){
                                            effect.setPosition(point.x,point.y);
                                            effect.resetFrameAnimation();
                                            break;
                                        }
                                    }
                                    point.bleed = curBogies.get(cur_bogy_index).setBleed(GoldCoins.BLEED_COUNT * (-1)/ (GoldCoins.game_top_level - GoldCoins.game_level + 1));
                                    // Codes 10, 20 and 30 update the bleed bar, re-aim and end the
                                    // round; the handler moves this UI work off the draw thread.
                                    mHandler.sendMessage(mHandler.obtainMessage(10,point));
                                    if (point.bleed <= 0) {
                                        // With 4 figures the index advances from 0, 1 or 2; a kill
                                        // at index 3 ends the round. The index changes here under
                                        // the lock, while re-aiming runs later on the handler's
                                        // thread.
                                        if (cur_bogy_index <= curBogies.size() - 2) {
                                            cur_bogy_index += 1;
                                            mHandler.sendMessage(mHandler.obtainMessage(20,0));
                                        } else
                                            mHandler.sendMessage(mHandler.obtainMessage(30,0));
                                    }
                                }
                            }
                        }

                        // Effects are drawn after bullets so they appear on top, with the click
                        // effect last.
                        for(Effect effect : shootStartEffects){
                            effect.draw(canvas);
                        }

                        for(Effect effect : shootEndEffects){
                            effect.draw(canvas);
                        }

                        clickEffect.draw(canvas);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posts only a canvas that was actually locked.
                    if (mHolder != null && canvas != null) {
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }
                // Sleeps for the rest of the 30 ms budget; a frame taking 12 ms sleeps 18 ms, and
                // one taking 30 ms or more does not sleep.
                span = System.currentTimeMillis() - lastTime;
                if (span < DRAW_INTERVAL){
                    try {
                        Thread.sleep(DRAW_INTERVAL - span);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                lastTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Returns without firing when there is no valid target or no free bullet.
     */
    public void shoot(){
        int len = curBogies.size();
        if(cur_bogy_index < 0 || cur_bogy_index >= len || len == 0) return;

        for(Bullet bullet : bullets){
            if(bullet.isRecycled()){
                Bitmap bitmap;
                // Radians to degrees, so pi/4 becomes 45; angle 0 takes a plain copy, otherwise
                // the image is rotated with filtering. The scale of 1 keeps the size, and each
                // shot makes a new bitmap.
                float angle = (float) (bullet_angle * 180 /Math.PI);
                if(angle == 0){
                    bitmap = buttleBitmap0.copy(Bitmap.Config.ARGB_8888, false);
                }else {
                    Matrix matrix = new Matrix();
                    matrix.postScale(1, 1);
                    matrix.postRotate(angle);
                    bitmap = Bitmap.createBitmap(buttleBitmap0, 0, 0, buttleBitmap0.getWidth(), buttleBitmap0.getHeight(), matrix, true);
                }

                bullet.updateBitmap(bitmap);
                // The bullet flies from the gun muzzle to the current target's getToX/getToY
                // point, which the draw loop tests to detect the hit.
                bullet.shoot(bullet_start_x, bullet_start_y, curBogies.get(cur_bogy_index).getToX(), curBogies.get(cur_bogy_index).getToY(),bulletSpeed,bullet_angle);
                break;
            }
        }
    }

    /**
     * Run on the handler's thread for message 10, with the bleed left on the hit figure.
     */
    public void updateBleedBar(FloatPoint point){
        stickGameView.updateBleedBar(GoldCoins.BLEED_COUNT,point.bleed);
    }

    /**
     * 将炮口对准当前小人，并记录子弹开始运动的坐标和角度
     */
    public void updateGunDiraction(){
        // Clearing the flag lets endOneGame fire once more; stickGameView rotates the gun toward
        // the target and returns the muzzle point and the angle in radians, which shoot converts
        // to degrees. cur_bogy_index must be valid here.
        one_game_reward = false;
        float dst_x = curBogies.get(cur_bogy_index).getToX();
        float dst_y = curBogies.get(cur_bogy_index).getToY();
        FloatPoint p = stickGameView.updateGunDiraction(dst_x, dst_y);

        bullet_start_x = p.x;
        bullet_start_y = p.y;
        bullet_angle = p.angle;
    }

    public void endOneGame(){
        // A second call in the same round returns without telling stickGameView again.
        if(one_game_reward) return;
        one_game_reward = true;
        stickGameView.endOneGame(title);
    }

    /**
     * Static with a weak reference, so queued messages do not keep the view alive; if it has been
     * collected the message is dropped.
     */
    static class MyHandler extends Handler{
        WeakReference<GameSurfaceView> mThis;

        MyHandler(GameSurfaceView v){
            mThis = new WeakReference<>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            GameSurfaceView that = mThis.get();
            if (that == null) return;
            switch(msg.what){
                case 10:
                    that.updateBleedBar((FloatPoint) msg.obj);
                    break;
                case 20:
                    that.updateGunDiraction();
                    break;
                case 30:
                    that.endOneGame();
                    break;
            }
        }

    }

    /**
     * Moves and restarts the single click effect; the draw thread picks it up on its next frame.
     */
    public void playClickEffect(float x, float y){
        clickEffect.setPosition(x, y);
        clickEffect.resetFrameAnimation();
    }

    /**
     * Decodes each GIF frame, scales it to exactly dst_width by dst_height whatever its aspect
     * ratio, for example 60x72 to 150x180 is 2.5 both ways, and recycles the unscaled frame. On
     * IOException it returns an empty array, so the callers' length sums add 0.
     */
    private Bitmap[] genBitmapArray(String str_gif_path, int dst_width, int dst_height) {
        Bitmap[] bm_array = null;
        try {
            GifDrawable gifDrawable = new GifDrawable(mContext.getAssets(), str_gif_path);

            int len = gifDrawable.getNumberOfFrames();
            bm_array = new Bitmap[len];

            for(int i = 0; i <len; i++) {

                Bitmap bm = gifDrawable.seekToFrameAndGet(i);

                int w = bm.getWidth();
                int hh = bm.getHeight();

                Matrix matrix = new Matrix();
                matrix.postScale((float) dst_width / w, (float) dst_height / hh);
                Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, w, hh, matrix, false);
                if(!bm.isRecycled())
                    bm.recycle();

                bm_array[i] = resizeBitmap;
            }
            gifDrawable.recycle();
        } catch (IOException e) {
            e.printStackTrace();
            bm_array = new Bitmap[0];
        }
        return bm_array;
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel; returns null if
     * decoding fails.
     */
    public Bitmap decodeBitmapFromRes(Context context, int id){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap b = null;
        InputStream is = context.getResources().openRawResource(id);
        if (is != null) {
            b = BitmapFactory.decodeStream(is, null, opt);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Decodes as RGB_565 with no alpha; returns null if the asset cannot be opened or read.
     */
    public Bitmap decodeBitmapFromAssets(String str_path, int dst_width, int dst_height){
        AssetManager am = mContext.getAssets();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.outWidth = dst_width;
        opt.outHeight = dst_height;
        Bitmap b = null;
        try {
            InputStream is = am.open(str_path);
            if (is != null) {
                b = BitmapFactory.decodeStream(is, null, opt);
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }
}
