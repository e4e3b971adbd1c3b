/*
 * Plays one voice at a time through a single shared instance, routing words, URLs, local files and
 * AI paragraphs to one MediaPlayer. Text is synthesised into an mp3 in the voice cache, named by
 * the md5 of the text plus a variant suffix, so a second request finds the file and goes straight
 * to playFile; playUrl caches downloads the same way. Each successful route ends in play, which
 * stops and releases the previous player before preparing the new one asynchronously. Synthesis
 * results are posted to mainHandler before playing, and failures go to fileError, which falls back
 * to the shared listener.
 */
package com.galvifen.loader;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.galvifen.db.DBHelper;
import com.galvifen.reader.ProcessCallback;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * Plays one voice at a time with android.media.MediaPlayer: words (synthesised once, then kept in
 * the voice cache under the md5 of the word), URLs (playUrl keeps a copy in the cache, playTempUrl
 * streams), local files, dubbings and AI reading paragraphs. A call given a null listener reports to
 * the listener set with setOnVoicePlayerListener.
 */
public class AsyncVoicePlayer {

    private static AsyncVoicePlayer instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private OnVoicePlayerListener onVoicePlayerListener;
    private SpeechSynthesizer speechSynthesizer;
    private int ttsSpeaker = 0, ttsSpeed = 5, ttsPitch = 5;

    private AsyncVoicePlayer(Context context) {
        // The application context is kept because the instance is static and outlives any activity
        // that called with().
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first calls cannot create two instances; later calls ignore the context
     * they pass in.
     */
    public static synchronized AsyncVoicePlayer with(Context context) {
        if (instance == null) {
            instance = new AsyncVoicePlayer(context);
        }
        return instance;
    }

    /**
     * Gives the lowercase hex MD5 of the UTF-8 text, used as a cache file name; if MD5 or UTF-8 is
     * unavailable it falls back to the decimal String.hashCode, which may be negative.
     */
    public static String getStringMd5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // %02x keeps the leading zero, so each byte gives exactly two characters and the
            // 16-byte digest gives 32.
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    /** Keeps a recorded dubbing (mp3 bytes) under its mark; playLocalDubbing plays it back. */
    public static File saveLocalDubbing(String voiceMark, byte[] data) {
        // Uses the same folder and .dub suffix that playLocalDubbing reads, so the mark alone
        // finds the recording again.
        File file = new File(DBHelper.mCurVoiceCachePath + voiceMark + ".dub");
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // A write failure is only logged and the file is still returned; if it was never
            // created, a later playFile reports onFileError.
            e.printStackTrace();
        }
        return file;
    }

    public void setOnVoicePlayerListener(OnVoicePlayerListener listener) {
        this.onVoicePlayerListener = listener;
    }

    public void initTts() {
        // The synthesizer is created once and reused, but the parameters are pushed on every call,
        // so values set before initialisation take effect here.
        if (speechSynthesizer == null) {
            speechSynthesizer = SpeechSynthesizer.getInstance();
            speechSynthesizer.setContext(context);
            speechSynthesizer.initTts(TtsMode.ONLINE);
        }
        applyTtsParam();
    }

    /**
     * Values are stored even before initTts and are sent as soon as a synthesizer exists.
     */
    public void setTtsParam(int speaker, int speed, int pitch) {
        ttsSpeaker = speaker;
        ttsSpeed = speed;
        ttsPitch = pitch;
        applyTtsParam();
    }

    private void applyTtsParam() {
        // Before initTts there is nothing to configure; initTts calls this again after creating
        // the synthesizer.
        if (speechSynthesizer == null) return;
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, String.valueOf(ttsSpeaker));
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, String.valueOf(ttsSpeed));
        speechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, String.valueOf(ttsPitch));
    }

    /** Plays a word; the first time, it is synthesised into the cache. */
    public void playTerm(String term, OnVoicePlayerListener listener) {
        speak(term, "", listener);
    }

    /**
     * The word list's auto-play: type 1 says the word, 2 spells it letter by letter, 3 reads its
     * explanation. Completion goes to the listener set with setOnVoicePlayerListener.
     */
    public void playLoopWords(int type, String text) {
        // Spelling puts a space after each character and trims the end, so "cat" becomes "c a t";
        // the "_s" suffix is part of the cache name.
        if (type == 2) {
            StringBuilder sb = new StringBuilder();
            for (char c : text.toCharArray()) sb.append(c).append(' ');
            speak(sb.toString().trim(), "_s", null);
        } else {
            // Explanations carry speaker, speed and pitch in the file name, so the defaults 0, 5,
            // 5 give "_e055" and a voice change synthesises a new file. Type 1 and any type other
            // than 2 or 3 share the plain name with playTerm.
            speak(text, type == 3 ? "_e" + ttsSpeaker + ttsSpeed + ttsPitch : "", null);
        }
    }

    private void speak(final String text, String variant, final OnVoicePlayerListener listener) {
        // The cache name is md5(text) + variant + ".mp3" in the current voice cache folder.
        final File file = new File(DBHelper.mCurVoiceCachePath + getStringMd5(text) + variant + ".mp3");
        // An empty file counts as absent, so a synthesis that wrote nothing is tried again.
        if (file.exists() && file.length() > 0) {
            playFile(file, listener);
            return;
        }
        // Must come before synthesize below, which dereferences the synthesizer that initTts
        // creates.
        initTts();
        file.getParentFile().mkdirs();
        // The saver writes the synthesised audio to the path set below; both callbacks hop to the
        // main looper before touching the MediaPlayer.
        OnTtsFileSaveListener saver = new OnTtsFileSaveListener() {
            @Override
            public void savedFile(final File saved) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playFile(saved, listener);
                    }
                });
            }

            @Override
            public void otherError() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileError(null, listener);
                    }
                });
            }
        };
        saver.setFilePath(file.getAbsolutePath());
        speechSynthesizer.setSpeechSynthesizerListener(saver);
        speechSynthesizer.synthesize(text);
    }

    /** Streams a URL without keeping it. */
    public void playTempUrl(String url, OnVoicePlayerListener listener) {
        // Nothing is cached here: the MediaPlayer reads the URL directly.
        play(url, listener);
    }

    /** Plays a URL from the cache, downloading it there first. */
    public void playUrl(final String url, final OnVoicePlayerListener listener) {
        // The key is the md5 of the whole URL, so the same file under a different query string is
        // downloaded again.
        final File file = new File(DBHelper.mCurVoiceCachePath + getStringMd5(url) + ".mp3");
        if (file.exists() && file.length() > 0) {
            playFile(file, listener);
            return;
        }
        // Downloads to a .tmp sibling and renames it on success, so an unfinished download never
        // carries the final name that the check above accepts.
        new HttpUtils().download(url, file.getAbsolutePath() + ".tmp", new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                responseInfo.result.renameTo(file);
                playFile(file, listener);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                fileError(null, listener);
            }
        });
    }

    public void playLocalDubbing(String voiceMark, OnVoicePlayerListener listener) {
        playFile(new File(DBHelper.mCurVoiceCachePath + voiceMark + ".dub"), listener);
    }

    /** A picture book's clip: a URL, or a file already downloaded with the book. */
    public void playImageBook(String path, OnVoicePlayerListener listener) {
        // Anything starting with "http", which includes https, is remote; a null path becomes the
        // file "null", which does not exist, so it reports a file error.
        if (path != null && path.startsWith("http")) {
            playUrl(path, listener);
        } else {
            playFile(new File(String.valueOf(path)), listener);
        }
    }

    public void playFile(File file, OnVoicePlayerListener listener) {
        // A missing file reports onFileError with a null player instead of handing a bad path to
        // MediaPlayer.
        if (file == null || !file.exists()) {
            fileError(null, listener);
            return;
        }
        play(file.getAbsolutePath(), listener);
    }

    /**
     * An AI reading's paragraph: played from its file, or first fetched as speech through
     * XunfeiTTS. The callback hears start, then finish when playing begins, or error.
     */
    public void playAiReadingParagraph(String text, Integer pageId, final int index, final ProcessCallback callback) {
        final File file = new File(XunfeiTTS.voicePath(pageId, index));
        // start is sent before either branch, so the caller hears it even for a cached paragraph.
        if (callback != null) callback.start("");
        if (file.exists() && file.length() > 0) {
            // A null listener makes play use the shared listener.
            playFile(file, null);
            // finish is sent as soon as playback is requested, not when the audio ends.
            if (callback != null) callback.finish("");
            return;
        }
        file.getParentFile().mkdirs();
        // The inner start is ignored because start was already sent above; on finish the same file
        // path is played, and playFile reports an error if it was not written.
        XunfeiTTS.with().run(text, pageId, index, new ProcessCallback() {
            @Override
            public void start(String message) {
            }

            @Override
            public void inProgress(String message) {
                if (callback != null) callback.inProgress(message);
            }

            @Override
            public void finish(String message) {
                playFile(file, null);
                if (callback != null) callback.finish(message);
            }

            @Override
            public void error(String message) {
                if (callback != null) callback.error(message);
            }
        });
    }

    /** Plays the user's own recording of a sentence; false when there is none. */
    public boolean playMySentenceVoiceFromService(Integer eid, OnVoicePlayerListener listener) {
        File file = new File(DBHelper.mCurVoiceCachePath + "sentence_" + eid + ".dub");
        // Only an absent file returns false; an empty file still goes to playFile.
        if (!file.exists()) return false;
        playFile(file, listener);
        return true;
    }

    /** Plays the teacher's recording of a sentence from the download host. */
    public void playTeacherSentenceVoiceFromService(Integer eid, OnVoicePlayerListener listener) {
        // Goes through playUrl, so each teacher recording is cached after its first play.
        playUrl("https://download.reader.example/oralmp3/" + eid + ".mp3", listener);
    }

    private void play(String source, OnVoicePlayerListener listener) {
        // The fallback is resolved now, so changing the shared listener later does not redirect
        // this playback.
        final OnVoicePlayerListener l = listener != null ? listener : onVoicePlayerListener;
        // Releasing the previous player first keeps only one voice playing, and its cleared
        // completion listener keeps it from reporting an end.
        stopPlayer();
        final MediaPlayer mp = new MediaPlayer();
        // Stored before setDataSource, so stopPlayer can release it even if setup fails below.
        mediaPlayer = mp;
        try {
            mp.setDataSource(source);
            // With no listener at all, completion and errors go unreported.
            if (l != null) {
                mp.setOnCompletionListener(l);
                mp.setOnErrorListener(l);
            }
            // Playback starts when asynchronous preparation finishes, so the calling thread is not
            // held while a streamed URL buffers.
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            // Passes the caller's listener, and fileError applies the same fallback to the shared
            // one.
            fileError(mp, listener);
        }
    }

    private void fileError(MediaPlayer mp, OnVoicePlayerListener listener) {
        OnVoicePlayerListener l = listener != null ? listener : onVoicePlayerListener;
        if (l != null) l.onFileError(mp);
    }

    public void stopPlayer() {
        if (mediaPlayer != null) {
            try {
                // The completion listener is cleared first, so a stopped voice is never reported
                // as having finished.
                mediaPlayer.setOnCompletionListener(null);
                // stop can throw for a player that never got prepared; the exception is ignored so
                // release still runs.
                mediaPlayer.stop();
            } catch (Exception ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Releases both the player and the synthesizer; a later spoken word calls initTts again and
     * creates a new synthesizer.
     */
    public void onDestroy() {
        stopPlayer();
        if (speechSynthesizer != null) {
            speechSynthesizer.release();
            speechSynthesizer = null;
        }
    }
}
