// Stand-in for the Baidu speech synthesis SDK (not served).
package com.baidu.tts.client;

public enum TtsMode { ONLINE, MIX }
