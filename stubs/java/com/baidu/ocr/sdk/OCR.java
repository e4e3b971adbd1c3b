// Stand-in for the Baidu OCR SDK (not served; the cloud recogniser is absent). Its token service is
// local (a token is always granted); recognition hands on to Debian's tesseract-ocr (the command),
// and the answer takes the SDK's JSON shape, one words_result entry per text line.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onResult(new AccessToken());
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        try {
            Process p = new ProcessBuilder("tesseract", params.getImageFile().getAbsolutePath(), "stdout", "-l", "eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new OCRError("tesseract failed");
            }
            JSONArray words = new JSONArray();
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    words.put(new JSONObject().put("words", line.trim()));
                }
            }
            listener.onResult(new GeneralResult(new JSONObject().put("words_result", words)
                    .put("words_result_num", words.length()).toString()));
        } catch (OCRError e) {
            listener.onError(e);
        } catch (Exception e) {
            listener.onError(new OCRError(String.valueOf(e.getMessage())));
        }
    }
}
