/*
 * Reads a page's paragraphs aloud from synthesized voice files, building a queue of paragraph
 * indexes in onBind and playing it in order. playAllVoice advances itself from player callbacks:
 * completion plays the next queue entry, a missing file is handed to XunfeiTTS and the same entry
 * is retried when synthesis finishes, and a synthesis error skips to the next entry. Progress is
 * announced by broadcasts carrying an int extra "t". The end of the queue, a playback failure,
 * refused synthesis or an exception each broadcast t=82 and stop the service. page_id and playList
 * are set once in onBind and read by every later step.
 */
package com.galvifen.service;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.loader.OnVoicePlayerListener;
import com.galvifen.loader.XunfeiTTS;
import com.galvifen.reader.AiSetup;
import com.galvifen.reader.ProcessCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AiReaderService extends ReaderService {

    private int page_id;
    private List<Integer> playList;

    @Override
    public IBinder onBind(Intent intent) {
        // Missing extras default to 0, so with no paragraph_count the queue stays empty and
        // nothing plays.
        this.page_id=intent.getIntExtra("page_id",0);
        int paragraph_count=intent.getIntExtra("paragraph_count",0);
        // Each paragraph is queued paragraph_loop_count times, the whole page reading_loop_count times
        playList=new ArrayList<>();
        // Example: reading_loop_count=2, paragraph_count=2, paragraph_loop_count=2 gives the queue
        // [0,0,1,1,0,0,1,1].
        for(int i=0;i<AiSetup.with().reading_loop_count;i++){
            for(int j=0;j<paragraph_count;j++){
                for(int k=0;k<AiSetup.with().paragraph_loop_count;k++){
                    playList.add(j);
                }
            }
        }
        // Without this guard, playAllVoice(0) on an empty queue would take the end-of-queue
        // branch, broadcast t=82 and stop the service at once.
        if(!playList.isEmpty()){
            playAllVoice(0);
        }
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
        // The shared player is torn down before super.onDestroy releases the wake lock.
        AsyncVoicePlayer.with(this)
                .onDestroy();
        super.onDestroy();
    }


    /**
     * play_index is a position in playList, not a paragraph number; each callback closes over it
     * to choose the next position.
     */
    private void playAllVoice( int play_index) {
        try {
            if (play_index<playList.size()) {
                int paragraph_index=playList.get(play_index);
                // Whether this file exists decides between playing it now and asking for it to be
                // synthesized first.
                String voicePath=XunfeiTTS.voicePath(page_id,paragraph_index);
                File voiceFile=new File(voicePath);
                if(voiceFile.exists()){
                    // t=81 is sent with page and paragraph just before playback of that paragraph
                    // starts.
                    Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                    intent.putExtra("t", 81);
                    intent.putExtra("page_id",page_id);
                    intent.putExtra("paragraph_index",paragraph_index);
                    sendBroadcast(intent);
                    AsyncVoicePlayer.with(this)
                            .playFile(voiceFile, new OnVoicePlayerListener() {
                                @Override
                                public void onFileError(MediaPlayer mp) {
                                    super.onFileError(mp);
                                    // The listener is detached before stopping, so this player can
                                    // no longer drive the loop.
                                    AsyncVoicePlayer
                                            .with(AiReaderService.this)
                                            .setOnVoicePlayerListener(null);
                                    if(mp!=null){
                                        // Clearing the completion listener keeps onCompletion from
                                        // also running and advancing to the next entry.
                                        mp.setOnCompletionListener(null);
                                    }
                                    Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                                    intent.putExtra("t", 82);
                                    sendBroadcast(intent);
                                    stopSelf();
                                }
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    AsyncVoicePlayer
                                            .with(AiReaderService.this)
                                            .setOnVoicePlayerListener(null);
                                    if(mp!=null){
                                        mp.setOnCompletionListener(null);
                                    }
                                    Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                                    intent.putExtra("t", 82);
                                    sendBroadcast(intent);
                                    stopSelf();
                                    return super.onError(mp, what, extra);
                                }
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    super.onCompletion(mp);
                                    // The listener is cleared before the next entry is started on
                                    // the same shared player.
                                    if(mp!=null){
                                        mp.setOnCompletionListener(null);
                                    }
                                    playAllVoice(play_index+1);
                                }
                            });
                }
                else{
                    // The callback reports synthesis of the missing file through t=83 on start,
                    // t=84 on finish and t=85 on error.
                    ProcessCallback processCallback=new ProcessCallback() {
                        @Override
                        public void start(String msg) {
                            Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                            intent.putExtra("t", 83);
                            intent.putExtra("page_id",page_id);
                            intent.putExtra("paragraph_index",paragraph_index);
                            sendBroadcast(intent);
                        }
                        @Override
                        public void finish(String msg) {
                            Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                            intent.putExtra("t", 84);
                            intent.putExtra("page_id",page_id);
                            intent.putExtra("paragraph_index",paragraph_index);
                            sendBroadcast(intent);
                            // The same position is retried, so the file that now exists takes the
                            // play branch. If it is still absent, synthesis is requested again.
                            playAllVoice(play_index);
                        }
                        @Override
                        public void inProgress(String progress) {
                        }
                        @Override
                        public void error(String errMsg) {
                            Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                            intent.putExtra("t", 85);
                            intent.putExtra("page_id",page_id);
                            intent.putExtra("paragraph_index",paragraph_index);
                            sendBroadcast(intent);
                            // On a synthesis error this paragraph is skipped rather than ending
                            // the whole reading.
                            playAllVoice(play_index+1);
                        }
                    };
                    // A non-zero return from runById counts as a failure and ends reading just
                    // like a playback error.
                    if(XunfeiTTS.with()
                            .runById(
                                    page_id,
                                    paragraph_index,
                                    processCallback)!=0){
                        AsyncVoicePlayer.with(this)
                                .setOnVoicePlayerListener(null);
                        Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                        intent.putExtra("t", 82);
                        sendBroadcast(intent);
                        stopSelf();
                    }
                }
            } else {
                // The queue is exhausted, so reading ends with the same t=82 broadcast and stop.
                AsyncVoicePlayer.with(this)
                        .setOnVoicePlayerListener(null);
                Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
                intent.putExtra("t", 82);
                sendBroadcast(intent);
                stopSelf();
            }
        } catch (Exception e) {
            // Any exception raised while setting up this step also ends reading through t=82.
            e.printStackTrace();
            AsyncVoicePlayer.with(this)
                    .setOnVoicePlayerListener(null);
            Intent intent=new Intent("com.3uedu.reader.push.ochgveuhrte");
            intent.putExtra("t", 82);
            sendBroadcast(intent);
            stopSelf();
        }
    }
}
