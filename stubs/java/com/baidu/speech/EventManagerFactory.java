// Stand-in for the Baidu speech recogniser SDK (not served; the cloud recogniser is absent).
// The recogniser answers as one that heard nothing: a session that starts ends with asr.exit.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new EventManager() {
            private final List<EventListener> listeners = new ArrayList<>();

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
                if ("asr.start".equals(event) || "asr.stop".equals(event) || "asr.cancel".equals(event)) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        for (EventListener l : new ArrayList<>(listeners)) {
                            l.onEvent("asr.exit", "{}", null, 0, 0);
                        }
                    });
                }
            }
        };
    }
}
