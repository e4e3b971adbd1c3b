/*
 * Plays a list of words aloud as a bound Android service, one word at a time, through
 * AsyncVoicePlayer. playAllVoice works in steps: when the current word's item queue is empty it
 * loads the next word from the database into a queue of word, spelled-letter and explanation
 * items; otherwise it plays the next item and returns, and the player listener calls it again when
 * that item finishes or fails. Each word's queue repeats a set number of times, chosen by the
 * word's position, and the whole list repeats loop_count times before the service broadcasts and
 * stops itself. A bound client toggles words in deletedList through ReaderWordBinder.
 */
package com.galvifen.service;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.loader.OnVoicePlayerListener;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.VocabularySetup;
import com.galvifen.reward.GoldCoins;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WordReaderService extends ReaderService{
    /**
     * Word titles in play order, from the intent's "data" extra; indices into this list are what
     * the broadcasts report.
     */
    private List<String> list;
    /**
     * Titles to skip, seeded from "deletedData" and toggled while playing through
     * ReaderWordBinder.
     */
    private List<String> deletedList = new ArrayList<>();

    private boolean stop_playAllWord = false;
    /**
     * Index of the current word in list; it starts one below the requested position because each
     * load step increments it before use.
     */
    private int word_index_in_play_list = -1;
    /**
     * Index of the playing item in WordContentList; -1 after a load so the first increment lands
     * on 0.
     */
    private int sub_pos = -1;
    /**
     * Complete passes over the current word's items, compared with the position-based repeat count
     * to decide when to move on.
     */
    private int _loop_word_count = 0;
    /**
     * Completed passes over the whole list, compared with loop_count.
     */
    private int play_count = 0;
    private int play_deleted_count = 0;

    /**
     * Items for the current word: an optional "e" for the second and later database rows, then
     * "1--", "2--" or "3--" for word, letter or explanation. Whether this list is empty is what
     * switches playAllVoice between loading and playing.
     */
    private List<String> WordContentList = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        list = intent.getStringArrayListExtra("data");
        deletedList.addAll(intent.getStringArrayListExtra("deletedData"));

        // play_pos 0 gives -1, so the first load step uses index 0; play_pos 3 starts at index 3.
        word_index_in_play_list = intent.getIntExtra("play_pos", 0) - 1;

        // Completion, file error and player error all clear the completion listener and then
        // advance with playAllVoice, so a failed clip is passed over and playback goes on.
        AsyncVoicePlayer.with(this).setOnVoicePlayerListener(new OnVoicePlayerListener(){
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                super.onCompletion(mediaPlayer);
                if( mediaPlayer != null ) {
                    mediaPlayer.setOnCompletionListener(null);
                }
                playAllVoice();
            }

            @Override
            public void onFileError(MediaPlayer mediaPlayer) {
                super.onFileError(mediaPlayer);
                if( mediaPlayer != null ) {
                    mediaPlayer.setOnCompletionListener(null);
                }
                playAllVoice();
            }

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                if( mediaPlayer != null ) {
                    mediaPlayer.setOnCompletionListener(null);
                }
                playAllVoice();
                // Playback advances first; the super result is then returned to the player.
                return super.onError(mediaPlayer, what, extra);
            }
        });

        // Only this first step runs here; every later step is driven by the listener above.
        playAllVoice();
        return new ReaderWordBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // TTS is set up at creation, before onBind starts playback.
        super.onCreate();
        //初始化
        AsyncVoicePlayer.with(this).initTts();
    }

    @Override
    public void onDestroy() {
        //释放资源
        AsyncVoicePlayer.with(this).onDestroy();
        super.onDestroy();

    }

    private void playAllVoice(){
        // Stop branch: reached when list is null or empty, after loop_count full passes, on an
        // unknown item prefix, or after an exception. It broadcasts extra "t" as 43 and stops the
        // service.
        if( stop_playAllWord || list == null || list.isEmpty() ){
            Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
            intent.putExtra("t", 43);
            sendBroadcast(intent);
            stopSelf();
            return;
        }

        stop_playAllWord = false;

        try {
            // Load phase: advance through list until some word yields items, skipping deleted
            // words and wrapping at the end.
            if( WordContentList.size() == 0 ) {
                do {
                word_index_in_play_list++;
                // Passing the end completes one pass over the list; with loop_count 2 the second
                // time here clears and saves cur_play_title and recurses into the stop branch.
                if( word_index_in_play_list >= list.size() ) {
                    play_count++;
                    if (play_count >= VocabularySetup.with().loop_count) { //循环播放 loop_count 遍后停止播放
                        stop_playAllWord = true;
                        VocabularySetup.with().cur_play_title = "";
                        VocabularySetup.with().save();
                        playAllVoice();
                        return;
                    }
                    else if( word_index_in_play_list >= list.size() || word_index_in_play_list < 0 ) { //保持在循环范围内
                        play_deleted_count = 0;
                        word_index_in_play_list = 0;
                    }
                }
                else if( word_index_in_play_list >= list.size() || word_index_in_play_list < 0 ) { //保持在循环范围内
                    play_deleted_count = 0;
                    word_index_in_play_list = 0;
                }
                String title = list.get(word_index_in_play_list);

                // A deleted word adds no items, so loading moves straight on to the next word.
                // play_deleted_count counts these skips since the last wrap.
                if( deletedList.contains(title) ) {
                    play_deleted_count++;
                }
                else {
                    // Each database row for the title becomes one block of items; rows after the
                    // first get the "e" marker so play_extra can suppress them.
                    List<HashMap<String, Object>> data = ReaderActivity.getDB().getPlayWordData(title);
                    for (int i = 0; i < data.size(); i++) {
                        String e = "";
                        if( i > 0 ){
                            e = "e";
                        }

                        HashMap<String, Object> map = data.get(i);
                        String lewen = String.valueOf(map.get("title")).trim();
                        WordContentList.add(e + "1--" + lewen);

                        // play_spell_speed 0 drops the "1" marker; the word speaker value is also
                        // embedded in each letter item.
                        String spell_speed = "1";
                        if( VocabularySetup.with().play_spell_speed == 0 ){
                            spell_speed = "";
                        }

                        // Only ASCII letters are spelled, lowercased: "Ice-cream" gives i, c, e,
                        // c, r, e, a, m as eight letter items.
                        char[] c = lewen.replaceAll("[^a-zA-Z]+", "").toLowerCase(Locale.getDefault()).toCharArray();
                        for (int j = 0; j < c.length; j++) {
                            title = String.valueOf(c[j]).trim();
                            if( TextUtils.isEmpty(title) ){
                                continue;
                            }
                            WordContentList.add(e + "2--" + spell_speed + VocabularySetup.with().word_speaker + title);
                        }

                        // The explanation prefers the note field, then f_content, then content,
                        // and is stored with the word as "3--word--text".
                        title = String.valueOf(map.get("f_content"));
                        String content = String.valueOf(map.get("note"));
                        if( !TextUtils.isEmpty(content) ){
                            title = content;
                        }
                        if( TextUtils.isEmpty(title) ){
                            title = String.valueOf(map.get("f_content"));
                        }
                        if( TextUtils.isEmpty(title) ){
                            title = String.valueOf(map.get("content"));
                        }

                        WordContentList.add(e + "3--"+lewen+"--" + title);
                    }
                }
                // Reset the per-word counters; the loop repeats while the word was deleted or gave
                // no rows.
                _loop_word_count = 0;
                sub_pos = -1;
                } while( WordContentList.size() == 0 );
                // Recurse into the play phase with the filled queue.
                playAllVoice();
            }
            else{

                // Play phase: stepping past the last item completes one pass of the word and
                // raises the GoldCoins play counter.
                sub_pos++;
                if( sub_pos >= WordContentList.size() ) {
                    _loop_word_count++;
                    GoldCoins.with().index_words_play_count++;
                }

                // Indices below front_word_count use front_loop_word_count, the next
                // middle_word_count use middle_loop_word_count, the rest loop_word_count. Deleted
                // words skipped since the last wrap shift both bounds: front 5 with 2 skipped
                // makes indices 0 to 6 the front band.
                int loop_word_count = VocabularySetup.with().loop_word_count;
                if( word_index_in_play_list < VocabularySetup.with().front_word_count + play_deleted_count ){
                    loop_word_count = VocabularySetup.with().front_loop_word_count;
                }
                else if( word_index_in_play_list >= VocabularySetup.with().front_word_count + play_deleted_count && word_index_in_play_list < VocabularySetup.with().middle_word_count + VocabularySetup.with().front_word_count + play_deleted_count ){
                    loop_word_count = VocabularySetup.with().middle_loop_word_count;
                }

                // Clearing the queue makes the next call load the next word.
                if( _loop_word_count >= loop_word_count ){
                    WordContentList.clear();
                    playAllVoice();
                    return;
                }

                // Otherwise the next pass starts from the first item.
                if( sub_pos >= WordContentList.size() ){
                    sub_pos = 0;
                }

                String content = WordContentList.get(sub_pos);
                String title = list.get(word_index_in_play_list);

                if (content.startsWith("1--") || content.startsWith("e1--") ){
                    // The regex strips the leading run of e and 1 characters up to "--":
                    // "e1--apple" gives "apple".
                    final String answer = content.replaceAll("^[e1]+\\-\\-","");
                    // Skipped items recurse at once to the next item, with no audio and no
                    // listener callback.
                    if( content.startsWith("e1--") && VocabularySetup.with().play_extra == 1 ){
                        playAllVoice();
                    }
                    else {
                        if( content.startsWith("1--") ) {
                            // If the row title differs from the list entry, the index moves to
                            // where that title sits in list.
                            if( !answer.equals(title) ) {
                                word_index_in_play_list = list.indexOf(answer);
                            }
                            // A word deleted through the binder while its queue is playing is
                            // dropped here or at its next letter or explanation item.
                            if( deletedList.contains(answer) ){
                                WordContentList.clear();
                                playAllVoice();
                                return;
                            }
                            // Only main word items broadcast their index with "t" 42, save
                            // cur_play_title and call updateScore; extra-row word items just play.
                            final int index = word_index_in_play_list;
                            Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                            intent.putExtra("t", 42);
                            intent.putExtra("word_index", index);
                            sendBroadcast(intent);

                            VocabularySetup.with().cur_play_title = title;
                            VocabularySetup.with().save();

                            ReaderActivity.getDB().updateScore(1, answer, null, null,null);
                        }

                        AsyncVoicePlayer.with(this).playLoopWords(1, answer);
                    }
                }
                else if (content.startsWith("2--") || content.startsWith("e2--") ) {
                    final String answer = content.replaceAll("^[e2]+\\-\\-","");
                    if( deletedList.contains(title) ){
                        WordContentList.clear();
                        playAllVoice();
                        return;
                    }
                    // && binds tighter than ||, so play_spell 1 skips every letter item while
                    // play_extra 1 skips only extra-row ones.
                    if( content.startsWith("e2--") && VocabularySetup.with().play_extra == 1 || VocabularySetup.with().play_spell == 1 ){
                        playAllVoice();
                    }
                    else {
                        AsyncVoicePlayer.with(this).playLoopWords(2, answer);
                    }
                } else if (content.startsWith("3--") || content.startsWith("e3--") ) {
                    if( deletedList.contains(title) ){
                        WordContentList.clear();
                        playAllVoice();
                        return;
                    }
                    // The same rule applies to explanations, with play_explain.
                    if( content.startsWith("e3--") && VocabularySetup.with().play_extra == 1 || VocabularySetup.with().play_explain == 1 ){
                        playAllVoice();
                    }
                    else {
                        // Speaker, speed and pitch are reapplied before each explanation, so
                        // setting changes take effect on the next one.
                        content = content.replaceAll("^[e3]+\\-\\-","");
                        AsyncVoicePlayer.with(this).setTtsParam(VocabularySetup.with().word_speaker, VocabularySetup.with().word_speed, VocabularySetup.with().word_pitch);
                        AsyncVoicePlayer.with(this).playLoopWords(3, content);
                    }
                }
                else{
                    // An item with no known prefix ends playback.
                    stop_playAllWord = true;
                    playAllVoice();
                }
            }
        } catch (Exception e) {
            // Any exception in a step ends playback through the stop branch.
            e.printStackTrace();
            stop_playAllWord = true;
            playAllVoice();
        }
    }

    /**
     * Returned by onBind so the client can attach its ReaderActivity.
     */
    public class ReaderWordBinder extends Binder {
        public void setActivity(final ReaderActivity activity) {
            activity.setOnActivityDataChangedListener(new ReaderActivity.OnActivityDataChangedListener(){
                @Override
                public void onActivityDataChanged(String title) {
                    // Each data-changed event toggles the title's membership; playback reads
                    // deletedList at each item and each load, so a toggle applies from then on.
                    if( deletedList.contains(title) ){
                        deletedList.remove(title);
                    }
                    else{
                        deletedList.add(title);
                    }
                }
            });
        }
    }
}
