/*
 * Runs a step-by-step sentence playback loop as a bound service. An activity registers a command
 * listener through the binder, supplies the ordered key list and the per-key item maps, and starts
 * or stops playback. playAllVoice performs one step for the current position, and each player
 * callback or expired timer calls it again, so the loop advances one step per callback. Position,
 * counters and settings live in the static PannelPlaySentenceView.playSentenceSetup, which is
 * shared with the view. When the loop must pause, it starts a MyThread that waits for start_run
 * and then posts a message so the loop resumes on the handler's thread.
 */
package com.galvifen.service;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.loader.OnVoicePlayerListener;
import com.galvifen.pannel.PannelPlaySentenceView;
import com.galvifen.reader.ReaderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SentenceReaderService extends ReaderService {
    /**
     * Ordered keys into playData. playSentenceSetup.cur_pos indexes this list. Command 2 replaces
     * the whole list.
     */
    private List<Integer> valibList = new ArrayList<>();
    /**
     * Item maps keyed by sentence key. playAllVoice reads "play_count", "en", "play_words",
     * "ex_en" and "ex_word", and it changes them as it plays: it decrements play_count, removes
     * words from play_words and removes ex_en, so one pass consumes the data.
     */
    private HashMap<Integer, HashMap<String, Object>> playData = new HashMap<>();
    private OnVoicePlayerListener onVoicePlayerListener;

    /**
     * These flags are volatile because the command listener and the player callbacks write them
     * while MyThread reads them. stop_playAll ends the current pass, stop_play pauses playback,
     * start_run is the resume signal that MyThread polls, and shutdown makes MyThread exit.
     */
    private volatile boolean stop_playAll = false;
    private volatile boolean stop_play = false;
    private volatile boolean start_run = false;
    private volatile boolean shutdown = false;
    /**
     * The wait in milliseconds between the end of the current playback and the next step. Word and
     * example plays set it; playAllVoice resets it to 0 at the start of each step.
     */
    private int sleep_time = 0;
    private MyHandler handler;
    private CountDownTimer sleepCountDownTimer,noVoiceSentenceCountDownTimer;
    /**
     * Milliseconds per character, used to turn text length into a wait time.
     */
    private long play_speed = 95;

    @Override
    public IBinder onBind(Intent intent) {
        // This one listener serves every playback. Completion, player error and file error all
        // move the loop to its next step, so a failed clip is skipped rather than ending the pass.
        onVoicePlayerListener = new OnVoicePlayerListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                super.onCompletion(mediaPlayer);
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(null);
                }
                // If the step just played asked for a pause, the next step waits sleep_time ms.
                // For example, the word "apple" with word_play_wait_count 3 gives (3-1)*5*95 = 950
                // ms. onTick does nothing, so the tick interval has no effect.
                if (sleep_time > 0) {
                    // String literals are interned, so this block and playAllVoice lock the same
                    // "CountDownTimer" object.
                    synchronized ("CountDownTimer") {
                        sleepCountDownTimer = new CountDownTimer(sleep_time,sleep_time/4) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                sleep_time = 0;
                                playAllVoice();
                            }
                        };
                        sleepCountDownTimer.start();
                    }
                }else{
                    playAllVoice();
                }
            }

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(null);
                }
                playAllVoice();
                return super.onError(mediaPlayer, i, i1);
            }

            @Override
            public void onFileError(MediaPlayer mediaPlayer) {
                super.onFileError(mediaPlayer);
                if (mediaPlayer != null) {
                    mediaPlayer.setOnCompletionListener(null);
                }
                playAllVoice();
            }
        };
        // MyHandler is created here, on the thread that runs onBind. start_run is cleared so the
        // first MyThread waits for an explicit start command (function 1).
        handler = new MyHandler();
        start_run = false;
        shutdown = false;
        new MyThread().start();
        return new SentenceWordBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The player is released first. Setting shutdown makes any polling MyThread exit.
        // Cancelling both timers stops them from calling playAllVoice after the service is
        // destroyed.
        AsyncVoicePlayer.with(SentenceReaderService.this).onDestroy();
        shutdown = true;
        if(sleepCountDownTimer != null){
            sleepCountDownTimer.cancel();
        }
        if(noVoiceSentenceCountDownTimer != null){
            noVoiceSentenceCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs one step of the loop. If stop_play is set, it broadcasts 63 and waits for a restart. If
     * stop_playAll is set or there is no data, it broadcasts 61 and clears stop_playAll so the
     * next start begins a fresh pass. Otherwise it plays one item part or advances the position.
     * The recursive calls happen on the same thread, and Java monitors are reentrant, so they do
     * not block on this lock.
     */
    private void playAllVoice() {
        synchronized ("CountDownTimer") {
            if (!stop_play) {
                if (!stop_playAll) {
                    if (valibList != null && !valibList.isEmpty()) {
                        if (playData != null && !playData.isEmpty()) {
                            // Clears any leftover pause. Branches that want a pause after their
                            // clip set it again before they start playback.
                            sleep_time = 0;
                            try {
                                // every 20 plays, unless ac is "7gf4b", stop and wait for a restart
                                if(PannelPlaySentenceView.playSentenceSetup.play_count>0 && (PannelPlaySentenceView.playSentenceSetup.play_count%20)==0 && !"7gf4b".equals(PannelPlaySentenceView.playSentenceSetup.ac)){
                                    Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                                    intent.putExtra("t", 66);
                                    sendBroadcast(intent);
                                    // Bumping the count past the multiple of 20 makes the check
                                    // fail after the resume, so playback continues. For example,
                                    // 20 becomes 21.
                                    PannelPlaySentenceView.playSentenceSetup.play_count++;
                                    start_run = false;
                                    new MyThread().start();
                                }else {
                                    // start_new_item is 1 right after the position advances. The
                                    // loop broadcasts 69 and waits for a restart before it plays
                                    // the new item.
                                    if(PannelPlaySentenceView.playSentenceSetup.start_new_item == 1){
                                        Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                                        intent.putExtra("t", 69);
                                        sendBroadcast(intent);
                                        start_run = false;
                                        new MyThread().start();
                                        return;
                                    }
                                    // A missing key, or a missing "play_count", throws into the
                                    // outer catch, which ends the pass.
                                    Integer key = valibList.get(PannelPlaySentenceView.playSentenceSetup.cur_pos);
                                    HashMap<String, Object> item = playData.get(key);
                                    int pc = (int) item.get("play_count");
                                    // Words come before sentence repeats. Each call plays one word
                                    // and removes it, so for ["a","b"] two calls play the two
                                    // words, and a third call finds the list empty, drops the key
                                    // and moves on to the sentence. This branch is skipped when
                                    // word_play_wait_count is 0.
                                    if(item.containsKey("play_words") && PannelPlaySentenceView.playSentenceSetup.word_play_wait_count!=0){
                                        boolean p = false;
                                        try {
                                            List<String> play_words = (List<String>) item.get("play_words");
                                            if (play_words != null && play_words.size() > 0) {
                                                String w = play_words.get(0);
                                                Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                                                intent.putExtra("t", 68);
                                                intent.putExtra("w", w);
                                                sendBroadcast(intent);
                                                p = true;
                                                play_words.remove(0);
                                                // The pause after a word is (word_play_wait_count -
                                                // 1) × word length × play_speed, so a wait count of
                                                // 1 gives no pause.
                                                sleep_time = (int)((PannelPlaySentenceView.playSentenceSetup.word_play_wait_count - 1) * w.length() * play_speed);
                                                AsyncVoicePlayer.with(SentenceReaderService.this).playTerm(w, onVoicePlayerListener);
                                            }
                                        }catch (Exception e1){
                                            e1.printStackTrace();
                                        }
                                        // When nothing was played (a null or empty list, or an
                                        // exception), removing the key keeps this branch from
                                        // running again, and the loop continues at once.
                                        if(!p) {
                                            item.remove("play_words");
                                            playAllVoice();
                                        }
                                        return;
                                    }
                                    // The sentence repeats while its play_count is above 0. Each
                                    // repeat decrements the count and adds to the global
                                    // play_count.
                                    if (pc > 0) {
                                        PannelPlaySentenceView.playSentenceSetup.play_count++;
                                        item.put("play_count", pc - 1);
                                        Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                                        intent.putExtra("t", 62);
                                        sendBroadcast(intent);
                                        // With play_which 0, playMySentenceVoiceFromService is
                                        // tried first. If it returns false, the teacher voice
                                        // plays when hasTeacherVoice is set; otherwise a silent
                                        // timer runs for the length of the English text, for
                                        // example 40 chars × 95 = 3800 ms. Any other play_which
                                        // plays the teacher voice directly.
                                        if (PannelPlaySentenceView.playSentenceSetup.play_which == 0) {
                                            if (!AsyncVoicePlayer.with(SentenceReaderService.this).playMySentenceVoiceFromService(valibList.get(PannelPlaySentenceView.playSentenceSetup.cur_pos), onVoicePlayerListener)) {
                                                if (PannelPlaySentenceView.playSentenceSetup.hasTeacherVoice) {
                                                    AsyncVoicePlayer.with(SentenceReaderService.this).playTeacherSentenceVoiceFromService(valibList.get(PannelPlaySentenceView.playSentenceSetup.cur_pos), onVoicePlayerListener);
                                                }else{
                                                    long time = String.valueOf(item.get("en")).length() * play_speed;
                                                    // No player callback comes in this case, so the
                                                    // timer's onFinish drives the next step.
                                                    noVoiceSentenceCountDownTimer = new CountDownTimer(time,time/4) {
                                                        @Override
                                                        public void onTick(long l) {

                                                        }
                                                        @Override
                                                        public void onFinish() {
                                                            playAllVoice();
                                                        }
                                                    };
                                                    noVoiceSentenceCountDownTimer.start();
                                                }
                                            }

                                        } else {
                                            AsyncVoicePlayer.with(SentenceReaderService.this).playTeacherSentenceVoiceFromService(valibList.get(PannelPlaySentenceView.playSentenceSetup.cur_pos), onVoicePlayerListener);
                                        }
                                    } else if (item.containsKey("ex_en") && PannelPlaySentenceView.playSentenceSetup.play_example == 1) {
                                        PannelPlaySentenceView.playSentenceSetup.play_count++;
                                        Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                                        intent.putExtra("t", 64);
                                        sendBroadcast(intent);
                                        String w = String.valueOf(item.get("ex_word"));
                                        sleep_time = (int)(( String.valueOf(item.get("ex_en")).length() * PannelPlaySentenceView.playSentenceSetup.sample_wait_count + w.length()) * play_speed);
                                        item.remove("ex_en");
                                        AsyncVoicePlayer.with(SentenceReaderService.this).playTerm(w, onVoicePlayerListener);
                                    } else {
                                        // The item is finished, so the loop broadcasts 67, marks a
                                        // new item and advances. Past the last key, it wraps
                                        // cur_pos to 0 and sets stop_playAll, so the recursive
                                        // call broadcasts 61 and ends the pass. Otherwise the
                                        // recursive call reaches the start_new_item check and
                                        // pauses with 69.
                                        Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                                        intent.putExtra("t", 67);
                                        sendBroadcast(intent);
                                        PannelPlaySentenceView.playSentenceSetup.start_new_item = 1;
                                        PannelPlaySentenceView.playSentenceSetup.cur_pos++;
                                        if (PannelPlaySentenceView.playSentenceSetup.cur_pos >= valibList.size()) {
                                            PannelPlaySentenceView.playSentenceSetup.cur_pos = 0;
                                            stop_playAll = true;
                                            playAllVoice();
                                        } else {
                                            playAllVoice();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure in a step ends the pass: the recursive call then
                                // sees stop_playAll set.
                                e.printStackTrace();
                                stop_playAll = true;
                                playAllVoice();
                            }
                            return;
                        }
                    }
                }
                // Reached when stop_playAll is set or when the key list or the data is empty.
                Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                intent.putExtra("t", 61);
                sendBroadcast(intent);
                stop_playAll = false;
                return;
            }
            // stop_play is set, so the loop reports a pause and waits for the next start command.
            Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
            intent.putExtra("t", 63);
            sendBroadcast(intent);
            start_run = false;
            new MyThread().start();
        }
    }

    /**
     * Polls every 100 ms until start_run or shutdown is set. It then consumes start_run and posts
     * message 10, so playAllVoice runs on the handler's thread and not on this background thread.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            try {
                while (!start_run && !shutdown) {
                    Thread.sleep(100L);
                }
                if (start_run && !shutdown) {
                    start_run = false;
                    handler.sendEmptyMessage(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 10 is the only one that resumes the loop.
            if (msg.what == 10) {
                playAllVoice();
            }
        }
    }

    /**
     * setActivity installs the command listener. The commands are: -1 ends the current pass, 0
     * pauses, 1 clears the pause and signals a resume, 2 replaces the keys, 3 replaces the item
     * data, and 4 and 5 change every listed item's play_count by one.
     */
    public class SentenceWordBinder extends Binder {
        public void setActivity(ReaderActivity activity) {
            activity.setOnActivityFunctionListener(new ReaderActivity.OnActivityFunctionListener() {
                @Override
                public void onActivityFunction(Object obj, int function) {
                    // Wrong payload types or missing items throw. The catch below logs them and
                    // ignores the command.
                    try {
                        if (function == -1) {
                            stop_playAll = true;
                        }
                        if (function == 0) {
                            stop_play = true;
                        } else if (function == 1) {
                            stop_play = false;
                            start_run = true;
                        } else if (function == 2) {
                            valibList.clear();
                            valibList.addAll((List<Integer>) obj);
                        } else if (function == 3) {
                            playData.clear();
                            playData.putAll((HashMap<Integer, HashMap<String, Object>>) obj);
                        } else if (function == 4) {
                            // This lock on the interned literal is shared with the function 5
                            // block.
                            synchronized ("set_play_count") {
                                for (Integer key:valibList) {
                                    HashMap<String,Object> item = playData.get(key);
                                    int play_count = (int)item.get("play_count");
                                    // Lowering stops at 1, so 3 becomes 2 and 1 stays 1.
                                    if(play_count>1) {
                                        play_count--;
                                        item.put("play_count", play_count);
                                    }
                                }
                            }
                        }else if (function == 5) {
                            synchronized ("set_play_count") {
                                for (Integer key:valibList) {
                                    HashMap<String,Object> item = playData.get(key);
                                    int play_count = (int)item.get("play_count");
                                    item.put("play_count", play_count+1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
