/*
 * Plays a book page sentence by sentence from remote MP3s named by sentence number under the page
 * directory, starting at the bound sen_num and wrapping to 1 after the last. Each sentence
 * broadcasts t=33 with its number. Reaching the last sentence counts how many times in a row the
 * page has been read, and at loop_count_per_page a flag makes the following call broadcast t=31
 * and stop. After the flagged sentence finishes, t=32 may be sent, depending on next_page_count
 * and play_page_count. The fields are state shared by onBind, playAllVoice and its completion
 * callback.
 */
package com.galvifen.service;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;

import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.loader.OnVoicePlayerListener;

public class BookReaderService extends ReaderService {

    int next_page_count=1;
    int loop_count_per_page=1;
    /**
     * It is compared with cur_page_dir to count consecutive passes, so the first finished pass
     * always sets play_count to 1.
     */
    String last_page_dir="";
    String cur_page_dir="";
    int cur_page_sen_total_count=0;
    int cur_page_start_sen_num=1;
    int play_page_count=0;
    /**
     * Once true, the next playAllVoice call plays nothing, broadcasts t=31 and stops the service.
     */
    boolean stop_playAllCurPageVoice=false;
    /**
     * This is computed before playback and may exceed the total; the next call wraps it back to 1.
     */
    int nextPlaySen_Num=1;
    int play_count=0;
    private CountDownTimer countDownTimer=new CountDownTimer(120000L, 3000L) {
        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // A missing dir extra yields null, which the isEmpty check in playAllVoice turns into an
        // immediate stop.
        cur_page_dir=intent.getStringExtra("dir");
        cur_page_sen_total_count=intent.getIntExtra("sen_total_count",0);
        cur_page_start_sen_num=intent.getIntExtra("sen_num",1);
        play_page_count=intent.getIntExtra("play_page_count",1);
        next_page_count=intent.getIntExtra("next_page_count",1);
        loop_count_per_page=intent.getIntExtra("loop_count_per_page",1);
        playAllVoice(cur_page_dir,cur_page_sen_total_count,cur_page_start_sen_num);
        return new ReaderBinder();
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
        AsyncVoicePlayer.with(this)
                .onDestroy();
        super.onDestroy();
    }

    private void playAllVoice(String dir,
                                                   int sen_total_count,
                                                   int senNum) {
        try {
            if (TextUtils.isEmpty(dir) || sen_total_count <= 0) {
                Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                intent.putExtra("t", 31);
                sendBroadcast(intent);
                stopSelf();
                return;
            }
            if(!stop_playAllCurPageVoice){
                // Example: with 5 sentences and a start at 4, sentences 4 and 5 play, then 6 wraps
                // to 1.
                if (senNum > sen_total_count) {
                    senNum = 1;
                }
                String url=dir + "/" + senNum + ".mp3";
                Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                intent.putExtra("t", 33);
                intent.putExtra("sen_num",senNum);
                sendBroadcast(intent);
                nextPlaySen_Num=senNum+1;
                // After the last sentence, count how often this page has been read in a row
                if(sen_total_count==senNum){
                    // Example: 3 sentences, start 3, loop_count_per_page=2. Sentence 3 sets the
                    // count to 1, then 1,2,3 sets it to 2 and the flag, and the page then stops.
                    if(cur_page_dir.equals(last_page_dir)){
                        play_count++;
                    }
                    else{
                        play_count=1;
                    }
                    last_page_dir=cur_page_dir;
                    if(play_count>=loop_count_per_page){
                        stop_playAllCurPageVoice =true;
                    }
                }
                // The sentence file path dir/senNum.mp3 is appended to a fixed remote base URL.
                AsyncVoicePlayer.with(this)
                        .playUrl(
                                "https://download.reader.example/novelmp3/" + url,
                                new OnVoicePlayerListener() {
                                    @Override
                                    public void onFileError(MediaPlayer mp) {
                                        super.onFileError(mp);
                                        if(mp!=null){
                                            mp.setOnCompletionListener(null);
                                        }
                                        Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                                        intent.putExtra("t", 31);
                                        sendBroadcast(intent);
                                        stopSelf();
                                    }
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        if(mp!=null){
                                            mp.setOnCompletionListener(null);
                                        }
                                        Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                                        intent.putExtra("t", 31);
                                        sendBroadcast(intent);
                                        stopSelf();
                                        return super.onError(mp, what, extra);
                                    }
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        super.onCompletion(mp);
                                        if(mp!=null){
                                            mp.setOnCompletionListener(null);
                                        }
                                        // t=32 is sent when next_page_count is 0, or when it
                                        // exceeds 1 while play_page_count is below it. The default
                                        // of 1 sends nothing.
                                        if (stop_playAllCurPageVoice) {
                                            if(next_page_count==0){
                                                Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                                                intent.putExtra("t", 32);
                                                sendBroadcast(intent);
                                            }
                                            else if(next_page_count > 1) {
                                                if(play_page_count < next_page_count) {
                                                    Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                                                    intent.putExtra("t", 32);
                                                    sendBroadcast(intent);
                                                }
                                            }
                                        }
                                        // After the flagged sentence, this call reaches the stop
                                        // branch instead of playing.
                                        playAllVoice(dir, sen_total_count,nextPlaySen_Num);
                                    }
                                });
            }
            else{
                Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                intent.putExtra("t", 31);
                sendBroadcast(intent);
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
            intent.putExtra("t", 31);
            sendBroadcast(intent);
            stopSelf();
        }
    }
}
