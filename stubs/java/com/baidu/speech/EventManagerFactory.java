// Stand-in for the Baidu speech recogniser SDK (not served; the cloud recogniser is absent).
// asr.start records 16 kHz 16-bit mono PCM from the microphone (android.media.AudioRecord) into
// the "outfile" it names, until speech is followed by silence, asr.stop or asr.cancel, or for 60 s
// at most. The recording is recognised by Debian's pocketsphinx (pocketsphinx-en-us), and the
// events follow on the main looper in the SDK's order: asr.ready, asr.begin, asr.end, asr.partial
// (final_result), asr.finish, asr.exit.
package com.baidu.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {
    private static final int RATE = 16000;
    private static final int FRAME = RATE / 50; // 20 ms
    private static final int LOUD = 500; // mean amplitude of a frame that holds speech
    private static final int PAUSE = 40; // silent frames (0.8 s) that end the speech
    private static final String MODEL = "/usr/share/pocketsphinx/model/en-us/";

    /**
     * The name is ignored, so every manager is this recogniser. The SDK hands out a different
     * manager per name, such as one for wake-up.
     */
    public static EventManager create(Context context, String name) {
        return new EventManager() {
            private final List<EventListener> listeners = new ArrayList<>();
            private final Handler main = new Handler(Looper.getMainLooper());
            private volatile boolean stopped;
            private volatile boolean cancelled;

            @Override
            public void registerListener(EventListener listener) {
                listeners.add(listener);
            }

            @Override
            public void unregisterListener(EventListener listener) {
                listeners.remove(listener);
            }

            @Override
            public void send(String event, String params, byte[] data, int offset, int length) {
                // Of the asr.start JSON, only "outfile" is read. The SDK's other keys, such as
                // model, VAD or volume reporting, change nothing here, and any other event name is
                // dropped.
                if ("asr.start".equals(event)) {
                    stopped = false;
                    cancelled = false;
                    new Thread(() -> session(params)).start();
                } else if ("asr.stop".equals(event)) {
                    stopped = true;
                } else if ("asr.cancel".equals(event)) {
                    cancelled = true;
                }
            }

            private void post(String event, String params) {
                main.post(() -> {
                    for (EventListener l : new ArrayList<>(listeners)) {
                        l.onEvent(event, params, null, 0, 0);
                    }
                });
            }

            private void session(String params) {
                try {
                    String outfile = new JSONObject(params).getString("outfile");
                    boolean spoke = record(outfile);
                    if (spoke && !cancelled) {
                        String text = recognise(outfile);
                        if (!text.isEmpty()) {
                            post("asr.partial", new JSONObject().put("results_recognition", new JSONArray().put(text))
                                    .put("best_result", text).put("result_type", "final_result").toString());
                        }
                        post("asr.finish", "{\"error\":0}");
                    }
                } catch (Exception e) {
                    post("asr.finish", "{\"error\":3,\"desc\":\"" + e.getMessage() + "\"}");
                }
                post("asr.exit", "{}");
            }

            private boolean record(String outfile) throws Exception {
                AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(FRAME * 2, AudioRecord.getMinBufferSize(RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
                boolean spoke = false;
                int silent = 0;
                try (FileOutputStream out = new FileOutputStream(outfile)) {
                    mic.startRecording();
                    post("asr.ready", "{}");
                    byte[] frame = new byte[FRAME * 2];
                    for (int frames = 0; frames < 60 * 50 && !stopped && !cancelled; frames++) {
                        int n = mic.read(frame, 0, frame.length);
                        if (n <= 0) break;
                        out.write(frame, 0, n);
                        long sum = 0;
                        for (int i = 0; i + 1 < n; i += 2) {
                            sum += Math.abs((short) ((frame[i] & 0xff) | (frame[i + 1] << 8)));
                        }
                        boolean loud = sum / Math.max(1, n / 2) > LOUD;
                        if (loud && !spoke) post("asr.begin", "{}");
                        spoke |= loud;
                        silent = loud ? 0 : silent + 1;
                        if (spoke && silent >= PAUSE) break;
                    }
                } finally {
                    mic.stop();
                    mic.release();
                }
                if (spoke) post("asr.end", "{}");
                return spoke;
            }

            private String recognise(String pcm) throws Exception {
                Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", pcm, "-samprate", String.valueOf(RATE),
                        "-hmm", MODEL + "en-us", "-lm", MODEL + "en-us.lm.bin", "-dict", MODEL + "cmudict-en-us.dict",
                        "-logfn", "/dev/null").redirectError(ProcessBuilder.Redirect.DISCARD).start();
                try (InputStream in = p.getInputStream()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().replaceAll("\\s+", " ");
                    p.waitFor();
                    return text;
                }
            }
        };
    }
}
