/*
 * Runs a full-screen word-shooting game as an overlay on top of a reader activity and drives the
 * UI around a GameSurfaceView. Construction inflates the layout, makes the window full-screen and
 * shows a loading overlay. initBgUI slides the top background in, then the bottom one; once both
 * land, initGameUI lays out the gun, buttons and definition text, and 800 ms later genBogies
 * fetches a word and its cleaned definition and hands the word to the surface view. The surface
 * view calls back into updateGunDiraction, updateBleedBar and endOneGame, and releasing the gun
 * button calls shoot. closeGame and showView detach and reattach the view, stopping or restarting
 * the draw thread and switching the window flags.
 */
package game;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvifen.en.R;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.VocabularySetup;
import com.galvifen.reward.GoldCoins;

import java.util.HashMap;

public class StickGameView extends FrameLayout {
    /**
     * Screen size from the reader activity. Its x is the base for every scaled size here: each
     * design value is in units of a 1080-pixel-wide layout.
     */
    Point screen_size;

    ReaderActivity readerActivity;
    /**
     * Container this view is removed from in closeGame and re-added to in showView.
     */
    FrameLayout parentView;

    View initProgressView;
    ProgressBar initProgressBar;

    GameSurfaceView gameSurfaceView;

    ImageButton againBt,shootGun,closeBt;
    ProgressBar progressBar;
    TextView tv_word_explain;

    ImageView img_bg_top,img_bg_bottom;

    /**
     * Bullet size in pixels, set only in initGameUI and passed to the surface view by initGameData
     * as it stands when that runs.
     */
    int bullet_w,bullet_h;
    /**
     * Gun drawables, one per game level, indexed by GoldCoins.game_level-1; shootGunPressRes holds
     * the pressed variants in the same order.
     */
    int[] shootGunRes;
    int[] shootGunPressRes;
    /**
     * Word currently in play, set by genBogies and spoken when the bottom background is tapped.
     */
    String title;

    public StickGameView(ReaderActivity resReader, FrameLayout parent) {
        super(resReader);
        this.readerActivity = resReader;
        parentView = parent;
        inflate(readerActivity,R.layout.stickgame,this);

        // closeGame clears these flags and showView sets them again.
        readerActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        initProgressView = findViewById(R.id.initProgresView);
        initProgressView.setOnTouchListener(initProgressViewTouch);

        initProgressBar = findViewById(R.id.initProgressBar);

        showInitProgressView();

        updateInitProgressBar(0,900);

        // Read last; the animations and initGameUI depend on it, so they can only run after
        // construction.
        screen_size = readerActivity.getScreenSize();
    }

    public void showInitProgressView(){
        initProgressView.setVisibility(VISIBLE);
    }

    public void hideInitProgressView(){
        initProgressView.setVisibility(GONE);
    }

    public void updateInitProgressBar(Integer value,int max){
        // Max is set before progress because ProgressBar clamps progress to the current max; a
        // value above the old max would otherwise be cut down.
        initProgressBar.setMax(max);
        initProgressBar.setProgress(value);
    }

    public void initGameData(){
        gameSurfaceView = findViewById(R.id.surfaceView);
        // The surface sits above the window with a translucent format, so the layout beneath shows
        // through wherever the game draws nothing.
        gameSurfaceView.setZOrderOnTop(true);
        gameSurfaceView.getHolder().setFormat (PixelFormat.TRANSLUCENT);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The full display size in pixels becomes the game area passed to init.
        readerActivity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        gameSurfaceView.init(this,bullet_w,bullet_h,outMetrics.widthPixels,outMetrics.heightPixels);
    }

    public void initBgUI(){
        img_bg_top = (ImageView) findViewById(R.id.img_bg_top);
        img_bg_top.setOnTouchListener(img_bg_topTouch);
        img_bg_bottom = (ImageView) findViewById(R.id.img_bg_bottom);
        img_bg_bottom.setOnTouchListener(img_bg_bottomTouch);

        // Both images are hidden first so neither flashes at its layout position before its
        // animation moves it off-screen.
        img_bg_top.setVisibility(GONE);
        img_bg_bottom.setVisibility(GONE);

        topBgAnimator();
    }


    private void topBgAnimator(){
        // Width is the full screen width; height keeps a 1080:710 ratio. For example, a screen 720
        // wide gives 720*710/1080 = 473.
        int end_w = screen_size.x*1080/1080;
        int end_h = screen_size.x*710/1080;
        FrameLayout.LayoutParams wdParams = new FrameLayout.LayoutParams(end_w,end_h);

        // A top margin of -end_h places the image fully above the screen; the animator brings it
        // down to 0 over 800 ms.
        int start_margin = -1*end_h;
        int end_margin = 0;

        wdParams.topMargin = start_margin;
        wdParams.gravity = Gravity.TOP;
        img_bg_top.setLayoutParams(wdParams);
        img_bg_top.setVisibility(VISIBLE);

        ValueAnimator va= ValueAnimator.ofInt(start_margin,end_margin);
        int mDuration = 800;
        va.setDuration(mDuration);
        va.setStartDelay(0);
        va.setRepeatCount(0);//动画的重复次数
        va.setRepeatMode(ValueAnimator.RESTART);//动画的重复模式
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // The same params object is changed and set again each frame, so the view is laid
                // out at the new margin.
                wdParams.topMargin = value;
                img_bg_top.setLayoutParams(wdParams);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The bottom image starts only when the top one ends, so the two slides run one
                // after another.
                bottomBgAnimator();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        va.start();
    }


    private void bottomBgAnimator(){
        int end_w = screen_size.x*1080/1080;
        // Same scaling with a 1080:370 ratio; a 1080-wide screen gives 370.
        int end_h = screen_size.x*370/1080;
        FrameLayout.LayoutParams wdParams = new FrameLayout.LayoutParams(end_w,end_h);

        int start_margin = -1*end_h;
        int end_margin = 0;

        // A negative bottom margin starts the image below the lower screen edge.
        wdParams.bottomMargin = start_margin;
        wdParams.gravity = Gravity.BOTTOM;
        img_bg_bottom.setLayoutParams(wdParams);
        img_bg_bottom.setVisibility(VISIBLE);

        ValueAnimator va= ValueAnimator.ofInt(start_margin,end_margin);
        int mDuration = 800;
        va.setDuration(mDuration);
        va.setStartDelay(0);
        va.setRepeatCount(0);//动画的重复次数
        va.setRepeatMode(ValueAnimator.RESTART);//动画的重复模式
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                wdParams.bottomMargin = value;
                img_bg_bottom.setLayoutParams(wdParams);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The gun and buttons appear only after the bottom background has landed.
                initGameUI();

                // The ticks do nothing; the timer only delays the first word by 800 ms.
                CountDownTimer initTm = new CountDownTimer(800,100) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        genBogies();
                    }
                };
                initTm.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        va.start();
    }

    private void initGameUI()
    {
        againBt = (ImageButton) findViewById(R.id.img_btn_again);
        shootGun = (ImageButton) findViewById(R.id.img_btn_gun);
        closeBt = (ImageButton) findViewById(R.id.img_btn_close);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_word_explain = (TextView) findViewById(R.id.tv_word_explain);

        againBt.setOnClickListener(again);
        shootGun.setOnTouchListener(shootGunTouch);
        closeBt.setOnClickListener(close);

        againBt.setVisibility(GONE);
        closeBt.setVisibility(VISIBLE);
        shootGun.setVisibility(VISIBLE);

        // Integer division truncates at each step. On a 1080-wide screen: gun_w = 110, gun_h =
        // 33110/166 = 199, bullet_w = 3410/166 = 20, bullet_h = 1440/31 = 46.
        int gun_w = 110*screen_size.x/1080;
        int gun_h = 301*gun_w/166;
        bullet_w = 31*gun_w/166;
        bullet_h = 72*bullet_w/31;
        FrameLayout.LayoutParams wdParams = new FrameLayout.LayoutParams(gun_w,gun_h);
        wdParams.bottomMargin = 120*screen_size.x/1080;
        wdParams.gravity = Gravity.BOTTOM|Gravity.CENTER;
        shootGun.setLayoutParams(wdParams);

        int bg_wh = 114*screen_size.x/1080;
        // closeBt and againBt are given the same params object, so the 40-pixel right margin set
        // afterwards is in both; that margin is raw pixels, not scaled.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(bg_wh,bg_wh);
        closeBt.setLayoutParams(lParams);
        lParams.rightMargin = 40;
        againBt.setLayoutParams(lParams);

        FrameLayout.LayoutParams wordParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The definition sits 460/1080 of the screen width from the top and starts invisible;
        // updateGunDiraction raises its alpha as the player aims.
        wordParams.topMargin = 460*screen_size.x/1080;
        wordParams.gravity = Gravity.CENTER_HORIZONTAL;
        tv_word_explain.setLayoutParams(wordParams);
        tv_word_explain.setAlpha(0.0f);

        this.shootGunRes= new int[10];
        this.shootGunRes[0]=R.drawable.gun_1;
        this.shootGunRes[1]=R.drawable.gun_2;
        this.shootGunRes[2]=R.drawable.gun_3;
        this.shootGunRes[3]=R.drawable.gun_4;
        this.shootGunRes[4]=R.drawable.gun_5;
        this.shootGunRes[5]=R.drawable.gun_6;
        this.shootGunRes[6]=R.drawable.gun_7;
        this.shootGunRes[7]=R.drawable.gun_8;
        this.shootGunRes[8]=R.drawable.gun_9;
        this.shootGunRes[9]=R.drawable.gun_10;

        this.shootGunPressRes= new int[10];
        this.shootGunPressRes[0]=R.drawable.gun_1_press;
        this.shootGunPressRes[1]=R.drawable.gun_2_press;
        this.shootGunPressRes[2]=R.drawable.gun_3_press;
        this.shootGunPressRes[3]=R.drawable.gun_4_press;
        this.shootGunPressRes[4]=R.drawable.gun_5_press;
        this.shootGunPressRes[5]=R.drawable.gun_6_press;
        this.shootGunPressRes[6]=R.drawable.gun_7_press;
        this.shootGunPressRes[7]=R.drawable.gun_8_press;
        this.shootGunPressRes[8]=R.drawable.gun_9_press;
        this.shootGunPressRes[9]=R.drawable.gun_10_press;

        // GoldCoins.game_level must be from 1 to 10, or the array index is out of bounds.
        shootGun.setImageResource(this.shootGunRes[GoldCoins.game_level-1]);
    }

    OnClickListener again  = new OnClickListener(){
        @Override
        public void onClick(View view){
            // Starts a fresh round with a new word.
            genBogies();
        }
    };

    OnTouchListener shootGunTouch = new OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            if(view.getId()== R.id.img_btn_gun){
                // Press shows the pressed image; release restores the normal image and fires.
                // Other actions are ignored.
                switch (ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        shootGun.setImageResource(shootGunPressRes[GoldCoins.game_level-1]);
                        break;
                    case  MotionEvent.ACTION_UP:
                        //子弹
                        shootGun.setImageResource(shootGunRes[GoldCoins.game_level-1]);
                        shoot();
                        break;
                }
            }

            // Returning true consumes the whole gesture so ACTION_UP is delivered; performClick
            // runs on every event.
            view.performClick();
            return true;
        }
    };

    OnTouchListener img_bg_bottomTouch = new OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            if(view.getId()== R.id.img_bg_bottom){
                switch (ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case  MotionEvent.ACTION_UP:
                        // On release the current word is spoken and a click effect is drawn at the
                        // raw screen coordinates of the touch.
                        AsyncVoicePlayer.with(readerActivity).playTerm(title,null);
                        gameSurfaceView.playClickEffect(ev.getRawX(),ev.getRawY());
                        break;
                }
            }

            view.performClick();
            return true;
        }
    };

    OnTouchListener img_bg_topTouch = new OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            if(view.getId()== R.id.img_bg_top){
                switch (ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case  MotionEvent.ACTION_UP:
                        break;
                }
            }

            // Consuming the touch keeps it from reaching views below the top background.
            view.performClick();
            return true;
        }
    };

    OnTouchListener initProgressViewTouch = new OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            if(view.getId()== R.id.initProgresView){
                switch (ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case  MotionEvent.ACTION_UP:
                        break;
                }
            }

            // Consuming every touch lets the loading overlay block interaction with the game
            // beneath it while it is shown.
            view.performClick();
            return true;
        }
    };

    OnClickListener close = new OnClickListener() {
        @Override
        public void onClick(View view) {
            closeGame();
        }
    };

    public void genBogies(){
        // The dictionary lookup depends on whether the current vocabulary table is the common one;
        // values stays empty when no content is found.
        title = readerActivity.getTitleFromWordsList();
        String values = "";
        if( VocabularySetup.with().curTableIsCommon()  ){
            HashMap<String, String> qWords = new HashMap<>();
            qWords.put("title",title);
            HashMap<String, Object> rsltWrds = ReaderActivity.getDB().getWord(qWords);
            if( rsltWrds.containsKey("content") )
            {
                values = String.valueOf(rsltWrds.get("content"));
                // Cleaning drops everything from the first <br/> to the end of that line, marks
                // row breaks, strips all tags and turns the marks into <br>, so each table row
                // becomes one line. For example, <tr><td>n.</td></tr><tr><td>apple</td></tr><br/>x
                // becomes n.@@@apple, then n.<br>apple.
                values = values.replaceAll("<br/>.*","").replaceAll("</tr><tr>","@@@");
                values = values.replaceAll("<[^>]*>","");
                values = values.replaceAll("@@@","<br>");
            }
        }else{
            HashMap<String, Object> rsltWrds = ReaderActivity.getDB().getFenjiWord(title);
            if( rsltWrds.containsKey("content") )
            {
                values = String.valueOf(rsltWrds.get("content"));
                values = values.replaceAll("<br/>.*","").replaceAll("</tr><tr>","@@@");
                values = values.replaceAll("<[^>]*>","");
                values = values.replaceAll("@@@","<br>");
            }
        }

        // With an empty or null word no round starts, and the again button is shown so the player
        // can retry.
        if(TextUtils.isEmpty(title)){
            readerActivity.alertDialog("没有从首页单词表中获取到有效单词，无法进行游戏，请检查首页单词表是否有没有被删除的有效单词，或者请点击下一轮重试。");
            againBt.setVisibility(VISIBLE);
        }else{
            this.tv_word_explain.setText(Html.fromHtml(values));
            // Each new word's definition starts hidden and is revealed again by aiming.
            this.tv_word_explain.setAlpha(0.0f);
            gameSurfaceView.genBogies(title);
            againBt.setVisibility(GONE);
            closeBt.setVisibility(VISIBLE);
        }
    }

    public void destroy(){
        gameSurfaceView.destroy();
    }

    private void shoot(){
        gameSurfaceView.shoot();
    }

    public void updateBleedBar(int max,int current){
        // Negative health is clamped to 0, and a bar at 0 is hidden.
        if( current < 0 ){
            current = 0;
        }

        progressBar.setMax(max);
        progressBar.setProgress(current);
        if( current == 0 ){
            progressBar.setVisibility(GONE);
        }else{
            progressBar.setVisibility(VISIBLE);
        }
    }

    // Rotates the gun toward the target (angle from vertical, negative to the left)
    // and returns the muzzle position together with that angle.
    public FloatPoint updateGunDiraction(float tx,float ty){
        // cx and cy are the gun's centre in parent coordinates. The angle is measured from
        // vertical as pi/2 - atan(|dy|/|dx|). A target 100 right and 100 up gives pi/4, so a 45
        // degree rotation; a target level with the gun gives 90 degrees. Absolute differences mean
        // a target below the gun gets the same angle as its mirror above.
        int wdh = shootGun.getWidth()/2;
        int wdh2 = shootGun.getHeight()/2;
        float cx = shootGun.getX()+wdh;
        float cy = shootGun.getY()+wdh2;

        float angle =(float) 0.0f;
        // A target straight above or below the centre gives 0 and avoids dividing by a zero dx.
        if( cx == tx ) {
            angle =(float) 0.0f;
        }else if( cx > tx ){
            angle =(float) ( (Math.PI/2) - Math.atan( Math.abs(ty-cy)/Math.abs(tx-cx) ) );
            angle = angle*-1;
        }else{
            angle =(float) ( (Math.PI/2) - Math.atan( Math.abs(ty-cy)/Math.abs(tx-cx) ) );
        }

        // Each aim adds 0.1 alpha, so from 0 the definition reaches full opacity after ten calls.
        this.tv_word_explain.setAlpha(this.tv_word_explain.getAlpha()+0.1f);

        shootGun.setRotation((float)(180*angle/Math.PI));

        // The muzzle lies half the gun height from the centre along the angle: x = cx +
        // r*sin(angle), y = cy - r*cos(angle). At angle 0 that is the top centre of the gun.
        float px = (float)(cx+wdh2*Math.cos((Math.PI/2) -angle));
        float py = (float)(cy-wdh2*Math.sin((Math.PI/2) -angle));

        return new FloatPoint(px,py,angle);
    }

    public void endOneGame(String title){
        this.againBt.setVisibility(VISIBLE);

        // The reward scales with word length: coins_letter_game per letter, so a 5-letter word
        // earns five times the base. The callback shows the reward view.
        GoldCoins.with().getGoldCoins(GoldCoins.coins_letter_game*title.length(), "coins_letter_game", new GoldCoins.RewardCallback() {
            @Override
            public void rewarded(int rewardsCoins,String msg) {
                readerActivity.showRewardView(rewardsCoins,msg);
            }
        } );

        // Records a score for the finished word in the database.
        ReaderActivity.getDB().updateScore(1,title,null,null,null );
    }

    public void closeGame(){
        // The draw thread stops before the view is detached from its parent.
        gameSurfaceView.stopDrawThread();
        parentView.removeView(this);
        setVisibility(View.GONE);

        Window window = readerActivity.getWindow();
        // Undoes the full-screen flags set when the game opened and colours both system bars with
        // the review background.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(readerActivity,R.color.review_bg));
        window.setNavigationBarColor(ContextCompat.getColor(readerActivity,R.color.review_bg));
    }

    public void showView(){
        // Removing first keeps addView from failing on a child that already has a parent; it also
        // puts the view last, on top of its siblings.
        parentView.removeView(this);
        setVisibility(View.VISIBLE);
        parentView.addView(this);

        readerActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Restarts the drawing that closeGame stopped.
        gameSurfaceView.startDrawThread();

    }
}
