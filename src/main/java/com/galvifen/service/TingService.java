/*
 * Plays a list of lines in order as remote MP3 tracks, inside a bound service. onBind reads the
 * book position and the line list from the binding intent and starts the first track. Each
 * completed track starts the next index, and the list cycles loop_count times. Broadcasts report
 * progress: 51 when a line starts, with its index, 53 when a track ends, and 52 when playback
 * stops. Any error, invalid parameter or finished run broadcasts 52 and calls stopSelf.
 */
package com.galvifen.service;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.loader.OnVoicePlayerListener;

import java.util.List;

public class TingService extends ReaderService {
    private int level = 0;
    private int volume = 0;
    private int chapter = 0;
    private String op = "showPlayBt";
    /**
     * Line indexes to play. A negative value selects a standalone file named by that value instead
     * of a chapter track.
     */
    private List<Integer> playList;
    private int list_count = 0;
    /**
     * Loop count times list size. For example, 2 loops of 5 lines give 10 plays, and play 7 uses
     * playList[7 % 5] = playList[2].
     */
    private int total_play_count = 0;

    @Override
    public IBinder onBind(Intent intent) {
        level = intent.getIntExtra("level", 0);
        volume = intent.getIntExtra("volume", 0);
        chapter = intent.getIntExtra("chapter", 0);
        // op is only echoed back in the broadcasts.
        op = intent.getStringExtra("op");
        playList = intent.getIntegerArrayListExtra("playList");
        list_count = playList.size();
        total_play_count = intent.getIntExtra("loop_count",1) * list_count;
        // Playback starts during binding, before the binder is returned.
        playAllVoice(0);
        return new ReaderBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Setting this to zero makes the guard fail at the next step, so a track that completes
        // after unbinding ends with 52 and stopSelf instead of playing on.
        total_play_count = 0;
        Intent intent_push = new Intent("com.3uedu.reader.push.ochgveuhrte");
        intent_push.putExtra("t", 52);
        intent_push.putExtra("op", op);
        sendBroadcast(intent_push);
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AsyncVoicePlayer.with(this).onDestroy();
        super.onDestroy();
    }

    private void playAllVoice(int play_count) {
        try {
            // level, volume and chapter must all be positive and at least one play must be due. An
            // empty list gives a total of 0 and stops at once.
            if (total_play_count > 0 && level > 0 && volume > 0 && chapter > 0) {
                if (play_count < total_play_count) {
                    int pos = play_count%list_count;
                    int realLine = playList.get(pos);
                    String url = "https://download.media.example/tingmp3/" + level + "/" + volume + "/" + chapter +"/"+(realLine + 1)+".mp3";
                    if (realLine < 0) {
                        url = "https://download.media.example/tingmp3/" + realLine + ".mp3";
                    }
                    // Only chapter lines are announced with 51. Negative-index files play without
                    // a line broadcast.
                    if (realLine >= 0) {
                        Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                        intent.putExtra("t", 51);
                        intent.putExtra("line", realLine);
                        intent.putExtra("op", op);
                        sendBroadcast(intent);
                    }
                    // Each track's listener keeps the play_count it started with, so its
                    // completion starts play_count + 1.
                    AsyncVoicePlayer.with(TingService.this).playUrl(url, new OnVoicePlayerListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (mediaPlayer != null) {
                                mediaPlayer.setOnCompletionListener(null);
                            }
                            Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                            intent.putExtra("t", 53);
                            sendBroadcast(intent);
                            playAllVoice(play_count + 1);
                        }

                        @Override
                        public void onFileError(MediaPlayer mediaPlayer) {
                            super.onFileError(mediaPlayer);
                            if(mediaPlayer!=null) {
                                mediaPlayer.setOnCompletionListener(null);
                            }
                            Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                            intent.putExtra("t", 52);
                            intent.putExtra("op", op);
                            sendBroadcast(intent);
                            stopSelf();
                        }

                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            if(mediaPlayer!=null) {
                                mediaPlayer.setOnCompletionListener(null);
                            }
                            Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                            intent.putExtra("t", 52);
                            intent.putExtra("op", op);
                            sendBroadcast(intent);
                            stopSelf();
                            return super.onError(mediaPlayer, i, i1);
                        }
                    });
                } else {
                    // Every scheduled play is done, so the service reports the stop and ends
                    // itself.
                    Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                    intent.putExtra("t", 52);
                    intent.putExtra("op", op);
                    sendBroadcast(intent);
                    stopSelf();
                }
            } else {
                Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                intent.putExtra("t", 52);
                intent.putExtra("op", op);
                sendBroadcast(intent);
                stopSelf();
            }
        } catch (Exception e) {
            // Any exception, for example from indexing the list, ends the run the same way.
            e.printStackTrace();
            Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
            intent.putExtra("t", 52);
            intent.putExtra("op", op);
            sendBroadcast(intent);
            stopSelf();
        }
    }
}
