// Stand-in for the Baidu speech recogniser SDK (not served; the cloud recogniser is absent).
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
