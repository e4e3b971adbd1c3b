/*
 * Launch screen that, on first run, shows a PannelUserPrivacyProtocol panel inside
 * splash_container and waits for ok() before going on; on later runs it goes on at once. The
 * first-run check reads a private SharedPreferences flag, which defaults to true when absent.
 * Going on means init(): InitYoudianyingyu sets up directories and remote info,
 * InitYoudianyingyu.done is set, ReaderActivity is started, and a 5-second CountDownTimer then
 * finishes this screen. The public static isFirstIn holds the flag value read at launch so other
 * code can check it.
 */
package com.galvifen.en;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvifen.pannel.PannelUserPrivacyProtocol;
import com.galvifen.reader.ReaderActivity;

public class SplashScreenActivity extends Activity {
	/**
	 * 5000 ms total with 1000 ms ticks; onTick is empty, so the timer only closes the splash 5 s
	 * after next() starts it.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
            try {SplashScreenActivity.this.finish();} catch (Exception e) {e.printStackTrace();}
		}
	};

	private ViewGroup container;
	// 开屏页可跳过的文字
	private static final String SKIP_TEXT = "点击跳过 %d";
	private TextView skipView;
	public static Boolean isFirstIn = false;
    @Override
    public  void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// When the launcher icon is tapped while the app's task already holds other activities,
		// this instance is not the task root; finishing it returns the user to the existing task
		// instead of stacking a second splash over it.
		if (!isTaskRoot()
				&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
				&& getIntent().getAction() != null
				&& getIntent().getAction().equals(Intent.ACTION_MAIN)) {
			finish();
			return;
		}

		setContentView(R.layout.activity_splash_screen);
		
		container = (ViewGroup) this.findViewById(R.id.splash_container);
		skipView = (TextView) findViewById(R.id.skip_view);
		skipView.setVisibility(View.GONE);

		//是否第一次启动应用
		SharedPreferences sfirst = getSharedPreferences(
				"com.galvifen.SplashScreenActivity",
				Context.MODE_PRIVATE);
		// A missing key reads as true, so a fresh install counts as a first launch.
		isFirstIn = sfirst.getBoolean("isFirstIn", true);
		if(isFirstIn){
			final PannelUserPrivacyProtocol pannelUserPrivacyProtocol = new PannelUserPrivacyProtocol(this);
			pannelUserPrivacyProtocol.setUserPrivacyProtocol(new PannelUserPrivacyProtocol.UserPrivacyProtocol() {
				@Override
				public void ok() {
					pannelUserPrivacyProtocol.setVisibility(View.GONE);

					// finish() only marks the activity to close, so init() still runs afterwards
					// and starts the reader.
					finish();
					init();
				}

				@Override
				public void cancel() {
					// Closes the splash without calling init(), so ReaderActivity is not started.
					finish();
				}
			});
			container.addView(pannelUserPrivacyProtocol);
		} else {
			init();
		}
	}

    /**
     * Shows a two-button dialog built from alert_update: button1 calls dialogCallback.cancel() and
     * button2 calls dialogCallback.ok(), and each then dismisses the dialog. A null callback just
     * dismisses. msg is rendered as HTML into textView2 only when it is non-empty.
     */
    public void okOrCancelAlert(String msg, final ReaderActivity.DialogCallback dialogCallback) {
        try {
            final AlertDialog alert = new AlertDialog.Builder(this).create();
            // Skips showing a dialog on an activity that is already closing.
            if (isFinishing())
                return;
            alert.show();
            Window window = alert.getWindow();
            // The custom layout is set after show(), replacing the dialog's default content.
            window.setContentView(R.layout.alert_update);
            if (!TextUtils.isEmpty(msg)){
                TextView number = (TextView) window
                        .findViewById(R.id.textView2);
                number.setText(Html.fromHtml(msg));
                number.setVisibility(View.VISIBLE);
            }
            Button button1 = (Button) window.findViewById(R.id.button1);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg) {
                    if (dialogCallback != null) dialogCallback.cancel();
                    alert.dismiss();
                }
            });
            Button button2 = (Button) window.findViewById(R.id.button2);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (dialogCallback != null) dialogCallback.ok();
                    alert.dismiss();
                }
            });

        } catch (Exception e) {
        }
    }
	/**
	 * Order matters: directories and remote info are set up and done is marked before the reader
	 * activity is launched.
	 */
	private void init(){
        InitYoudianyingyu junyuviews = new InitYoudianyingyu(SplashScreenActivity.this);
        junyuviews.initDir();
        junyuviews.initRemoteInfo();
        InitYoudianyingyu.done = true;
        next();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back (and Home where it is delivered) by returning true, so the user cannot
		// leave the splash with those keys.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The reader is started first, and the timer is started after it, so the splash stays
	 * underneath for 5 s before finishing.
	 */
	private void next() {
		Intent intent = new Intent(SplashScreenActivity.this, ReaderActivity.class);
		startActivity(intent);
		countDownTimer.start();
	}
}
