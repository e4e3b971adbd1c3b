/*
 * Plays a chapter's lines for listening practice. The server page calls the bridge's play with
 * level, volume, chapter and line indexes, and play binds TingService with them as intent extras;
 * BIND_AUTO_CREATE creates the service if it is not running. stopPlay unbinds; it runs before each
 * new play, on new content, on pause, on destroy, when a run completes and when the countdown
 * ends. The activity forwards the service's progress to toCurPlayLine, oneSentencePlayed and
 * playCompleted, which call back into the page. startCountDown limits the listening time and, at
 * the end, shows how many lines were heard.
 */
package com.galvifen.content;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.ScrollX5WebView;
import com.galvifen.service.TingService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listening (type 18): the server's page of a chapter, whose lines TingService plays. The service
 * reports through ReaderActivity's broadcasts t=51 (a line starts), t=53 (a line played) and t=52
 * (the run ended); a countdown of 45, 90 or 120 minutes bounds the day's listening.
 */
public class ContentTingView extends FrameLayout {
    private int type = 18;
    public String url = "";
    public ReaderActivity readerActivity;
    private ScrollX5WebView webView;
    private ProgressBar progressBar;
    private View webViewError;
    private TextView tvTimeDown;
    private TextView tvCounter;
    /**
     * Volume and chapter of the current run, kept so toCurPlayLine can log the line reached under
     * them.
     */
    private int volume = 0;
    private int chapter = 0;
    /**
     * Only ever incremented, so the done message counts every line heard since this view was
     * built, across countdowns.
     */
    private int played_count = 0;
    /**
     * True from a successful bindService until the next stopPlay or disconnect; it keeps
     * unbindService from being called twice.
     */
    private boolean isBound = false;
    private CountDownTimer countDownTimer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A service that dies clears the flag, so stopPlay skips unbinding.
            isBound = false;
        }
    };

    public ContentTingView(ReaderActivity context) {
        super(context);
        readerActivity = context;
        inflate(context, R.layout.content_web_view_ting, this);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        webViewError = findViewById(R.id.webView_error);
        tvTimeDown = findViewById(R.id.ting_time_down_counter);
        tvCounter = findViewById(R.id.ting_counter);
        findViewById(R.id.refreshBt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored url may be relative; the host prefix is added only when it does not
                // start with http.
                webView.loadUrl(url.startsWith("http") ? url : ReaderActivity.HOST_URL + url);
            }
        });
        // Shares the oral view's bridge name, settings and page client, but with this view's own
        // bridge object.
        ContentOralView.setUp(webView, new GalvifenJavaScriptInterface());
        webView.setWebViewClient(new ContentOralView.PageClient(progressBar, webViewError));
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(HashMap<String, Object> map, String url) {
        // Any running playback stops before the new chapter loads.
        stopPlay();
        this.url = url;
        webView.loadUrl(url.startsWith("http") ? url : ReaderActivity.HOST_URL + url);
    }

    /** Asks for the day's listening time, then counts it down; at zero the playing stops. */
    public void startCountDown() {
        final View dialogView = inflate(readerActivity, R.layout.alert_ting_dialog_1, null);
        final AlertDialog dialog = new AlertDialog.Builder(readerActivity).setView(dialogView).create();
        dialogView.findViewById(R.id.bt_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = ((RadioGroup) dialogView.findViewById(R.id.radioGroup)).getCheckedRadioButtonId();
                // Any choice other than 120 or 90, including no selection (-1), gives 45 minutes.
                int minutes = checked == R.id.radioButton_120 ? 120 : checked == R.id.radioButton_90 ? 90 : 45;
                dialog.dismiss();
                // A new choice replaces a running countdown instead of starting a second one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: 90 minutes is 5,400,000 ms, ticking once a second.
                countDownTimer = new CountDownTimer(minutes * 60000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Example: 125,000 ms left gives s = 125, shown as 02:05.
                        long s = millisUntilFinished / 1000;
                        tvTimeDown.setText(String.format("%02d:%02d", s / 60, s % 60));
                    }

                    @Override
                    public void onFinish() {
                        tvTimeDown.setText("00:00");
                        // Stops the service without calling the page's playCompleted.
                        stopPlay();
                        View doneView = inflate(readerActivity, R.layout.alert_ting_dialog_2, null);
                        ((TextView) doneView.findViewById(R.id.ting_done)).setText("今天听了" + played_count + "句，完成了！");
                        final AlertDialog doneDialog = new AlertDialog.Builder(readerActivity).setView(doneView).create();
                        doneView.findViewById(R.id.bt_ok).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doneDialog.dismiss();
                            }
                        });
                        doneDialog.show();
                    }
                }.start();
            }
        });
        dialogView.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Plays the given lines of a chapter loop_count times; op comes back with t=51 and t=52. */
    private void play(int level, int volume, int chapter, ArrayList<Integer> playList, int loop_count, String op) {
        // One run at a time: any earlier binding is dropped first.
        stopPlay();
        this.volume = volume;
        this.chapter = chapter;
        Intent intent = new Intent(readerActivity, TingService.class);
        intent.putExtra("level", level);
        intent.putExtra("volume", volume);
        intent.putExtra("chapter", chapter);
        intent.putExtra("op", op);
        intent.putExtra("loop_count", loop_count);
        intent.putIntegerArrayListExtra("playList", playList);
        // bindService returns false when it fails, which leaves isBound false, so stopPlay will
        // not try to unbind.
        isBound = readerActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopPlay() {
        if (isBound) {
            // The flag is cleared before unbinding, so an exception thrown by the unbind cannot
            // leave it set.
            isBound = false;
            try {
                readerActivity.unbindService(mConnection);
            } catch (Exception e) {
                // Any exception from unbinding is printed and then ignored.
                e.printStackTrace();
            }
        }
    }

    /** t=51: the line being played is marked on the page and kept as the chapter's last line. */
    public void toCurPlayLine(int line) {
        // Negative lines are ignored, with no log entry and no page move.
        if (line < 0) return;
        ReaderActivity.getDB().saveTingParagraphLog(volume, chapter, line);
        // Calls the page's toLine function with the 0-based index, for example
        // javascript:toLine(3).
        webView.loadUrl("javascript:toLine(" + line + ")");
    }

    /** t=52: the run ended; the page shows the control that op names. */
    public void playCompleted(String op) {
        stopPlay();
        // op is put between single quotes in the script call, so the page receives it as a string.
        webView.loadUrl("javascript:playCompleted('" + op + "')");
    }

    /** t=53 */
    public void oneSentencePlayed() {
        played_count++;
        tvCounter.setText("已听" + played_count + "句");
    }

    public void setCookies(Context context, String url, String lang, String uid, String hash, String level) {
        ContentOralView.cookies(url, lang, uid, hash, level);
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
        // Leaving the screen stops playback, but the countdown keeps running.
        stopPlay();
    }

    public void onDestroy() {
        stopPlay();
        // The countdown is cancelled only here, so its onFinish cannot reach the views after
        // destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        webView.destroy();
    }

    final class GalvifenJavaScriptInterface {
        /** lines: "0,1,2" (0-based); the page's play button. */
        @JavascriptInterface
        public void play(final int level, final int volume, final int chapter, final String lines, final int loop_count, final String op) {
            // Example: " 0, 2,,5" gives [0, 2, 5]. Blank pieces are skipped, and a non-numeric
            // piece throws NumberFormatException on the bridge thread.
            final ArrayList<Integer> playList = new ArrayList<>();
            for (String l : lines.split(",")) {
                if (!l.trim().isEmpty()) playList.add(Integer.parseInt(l.trim()));
            }
            // Parsing runs on the bridge thread; binding the service is posted to the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ContentTingView.this.play(level, volume, chapter, playList, loop_count, op);
                }
            });
        }

        @JavascriptInterface
        public void stop() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopPlay();
                }
            });
        }

        /** The line the chapter was last heard to, so the page can resume there. */
        @JavascriptInterface
        public int getLastParagraph(int volume, int chapter) {
            // Answered directly on the bridge thread without posting, so the page gets the value
            // as the call's return value.
            return ReaderActivity.getDB().getLastTingParagraph(volume, chapter);
        }
    }
}
