// Stand-in for the Baidu speech synthesis SDK (not served; its cloud engine is absent). Synthesis
// hands on to Debian's espeak-ng: its WAV output is turned into 16 kHz 16-bit mono PCM and given
// to the listener as the SDK does (start, data, finish), on a background thread.
package com.baidu.tts.client;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    private static SpeechSynthesizer instance;
    private final Map<String, String> params = new HashMap<>();
    private SpeechSynthesizerListener listener;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    /**
     * This always reports success with no engine behind it. The SDK sets its engine up here and
     * may return an error code.
     */
    public int initTts(TtsMode mode) {
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int release() {
        return 0;
    }

    public int synthesize(final String text) {
        final SpeechSynthesizerListener l = listener;
        final int speed = Integer.parseInt(params.getOrDefault(PARAM_SPEED, "5"));
        final int pitch = Integer.parseInt(params.getOrDefault(PARAM_PITCH, "5"));
        // Speakers "1" and "3", the SDK's male voices, get a male espeak-ng voice. Every other
        // value, including an unset one, gets a female voice.
        final String voice = "1".equals(params.get(PARAM_SPEAKER)) || "3".equals(params.get(PARAM_SPEAKER)) ? "en+m3" : "en+f3";
        new Thread(() -> {
            String id = "0";
            try {
                Process p = new ProcessBuilder("espeak-ng", "--stdout", "-v", voice, "-s", String.valueOf(120 + speed * 12),
                        "-p", String.valueOf(pitch * 10), text).redirectError(ProcessBuilder.Redirect.DISCARD).start();
                byte[] wav;
                try (InputStream in = p.getInputStream()) {
                    wav = in.readAllBytes();
                }
                if (p.waitFor() != 0 || wav.length <= 44) {
                    throw new IllegalStateException("espeak-ng failed");
                }
                byte[] pcm = to16k(wav);
                l.onSynthesizeStart(id);
                for (int off = 0; off < pcm.length; off += 4096) {
                    int n = Math.min(4096, pcm.length - off);
                    byte[] chunk = new byte[n];
                    System.arraycopy(pcm, off, chunk, 0, n);
                    l.onSynthesizeDataArrived(id, chunk, off * 100 / pcm.length, 0);
                }
                l.onSynthesizeFinish(id);
            } catch (Exception e) {
                SpeechError error = new SpeechError();
                error.code = -1;
                error.description = String.valueOf(e.getMessage());
                l.onError(id, error);
            }
        }).start();
        return 0;
    }

    /** The WAV's 16-bit mono samples, resampled linearly to 16 kHz. */
    private static byte[] to16k(byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int rate = b.getInt(24);
        int pos = 12;
        int dataStart = 44;
        int dataLen = wav.length - 44;
        while (pos + 8 <= wav.length) {
            int size = b.getInt(pos + 4);
            if (wav[pos] == 'd' && wav[pos + 1] == 'a' && wav[pos + 2] == 't' && wav[pos + 3] == 'a') {
                dataStart = pos + 8;
                dataLen = Math.min(wav.length - dataStart, size < 0 ? Integer.MAX_VALUE : size);
                break;
            }
            pos += 8 + size;
        }
        int in = dataLen / 2;
        int out = (int) ((long) in * 16000 / rate);
        ByteArrayOutputStream o = new ByteArrayOutputStream(out * 2);
        for (int i = 0; i < out; i++) {
            double src = (double) i * rate / 16000;
            int i0 = (int) src;
            int i1 = Math.min(i0 + 1, in - 1);
            double f = src - i0;
            int s = (int) Math.round(b.getShort(dataStart + 2 * i0) * (1 - f) + b.getShort(dataStart + 2 * i1) * f);
            o.write(s & 0xFF);
            o.write((s >> 8) & 0xFF);
        }
        return o.toByteArray();
    }
}
