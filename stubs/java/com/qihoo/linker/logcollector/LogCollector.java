// Stand-in for the crash-log collection library (not served; its log server is absent).
package com.qihoo.linker.logcollector;

import android.content.Context;

import com.qihoo.linker.logcollector.upload.HttpParameters;

public class LogCollector {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, String uploadUrl, HttpParameters params) {
    }

    public static void upload(boolean wifiOnly) {
    }
}
