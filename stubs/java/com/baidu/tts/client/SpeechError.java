// Stand-in for the Baidu speech synthesis SDK (not served).
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
