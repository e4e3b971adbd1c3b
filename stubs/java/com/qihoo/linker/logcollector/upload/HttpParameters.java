// Stand-in for the crash-log collection library (not served; its log server is absent).
package com.qihoo.linker.logcollector.upload;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParameters {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void add(String key, String value) {
        params.put(key, value);
    }
}
