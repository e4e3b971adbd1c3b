/*
 * Requests speech audio for one paragraph from the reader server and saves it in the voice cache.
 * run builds a form POST from the current AiSetup voice settings, the text and the user's uid and
 * hash. On a JSON reply whose r is success, it decodes the Base64 audio field and writes it to
 * voicePath(page_id, paragraph_index). Progress goes to the ProcessCallback as start, then finish
 * or error, each with an empty string. runById looks up the paragraph in the stored page content
 * before calling run, and with() hands out one lazily created shared object.
 */
package com.galvifen.loader;

import android.text.TextUtils;
import android.util.Base64;

import com.galvifen.db.DBHelper;
import com.galvifen.reader.AiSetup;
import com.galvifen.reader.ProcessCallback;
import com.galvifen.reader.ReaderActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class XunfeiTTS {

    private static XunfeiTTS instance;
    public static XunfeiTTS with() {
        if(instance==null) {
            instance = new XunfeiTTS();
        }
        return instance;
    }

    /**
     * Returns at once; the callback methods run later, when HttpUtils delivers the response. The
     * return value is the object held by with(), so calls can be chained.
     */
    public XunfeiTTS run(String text, final int page_id, final int paragraph_index, final ProcessCallback processCallback) {

        RequestParams params = new RequestParams();
        params.addBodyParameter("aue", "lame");
        params.addBodyParameter("sfl", "1");
        params.addBodyParameter("bgs", String.valueOf(AiSetup.with().voice_bgs));
        params.addBodyParameter("vcn", AiSetup.with().getVoiceVcnName(0));
        params.addBodyParameter("speed", String.valueOf(AiSetup.with().voice_speed));
        params.addBodyParameter("pitch", String.valueOf(AiSetup.with().voice_pitch));
        params.addBodyParameter("volume", String.valueOf(AiSetup.with().voice_volume));
        // Defaults sent for every voice; voices 10 and 11 add their own values below.
        params.addBodyParameter("encoding", "");
        params.addBodyParameter("scn", "-1");
        // For voices 10 and 11, reading_type 1, 3, 7, 14, 15 or 22 gives scn 0, 2 or 8 gives 1, 6
        // gives 3, and anything else gives 2; for example reading_type 8 sends scn 1.
        if(AiSetup.with().voice_vcn==10||AiSetup.with().voice_vcn==11) {
            params.addBodyParameter("encoding", "lame");
            if(AiSetup.with().reading_type==1||AiSetup.with().reading_type==3||AiSetup.with().reading_type==7||AiSetup.with().reading_type==14||AiSetup.with().reading_type==15||AiSetup.with().reading_type==22) {
                params.addBodyParameter("scn", "0");
            }
            else if(AiSetup.with().reading_type==2||AiSetup.with().reading_type==8) {
                params.addBodyParameter("scn", "1");
            }
            else if(AiSetup.with().reading_type==6) {
                params.addBodyParameter("scn", "3");
            }
            else {
                params.addBodyParameter("scn", "2");
            }
        }

        params.addBodyParameter("text", text);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("hash", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_API_CODE");

        HttpUtils httpUtils = new HttpUtils();
        // 12 seconds to connect, but up to 120 seconds for the reply to arrive.
        httpUtils.configTimeout(12000);
        httpUtils.configSoTimeout(120000);

        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.reader-server.example/ai/xunfeitts", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if(processCallback!=null) {
                    processCallback.start("");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String res = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // getString throws JSONException when r is missing, which falls through to the
                    // error report below.
                    if(jsonObject.getString("r").equals("success")) {

                        try {
                            // Base64.decode throws IllegalArgumentException, a RuntimeException,
                            // on malformed input, which is caught below.
                            byte[] bytes = Base64.decode(jsonObject.getString("audio"), Base64.DEFAULT);
                            File file = new File(XunfeiTTS.voicePath(page_id, paragraph_index));
                            FileOutputStream outputStream = new FileOutputStream(file);
                            try {
                                outputStream.write(bytes);
                            } finally {
                                outputStream.close();
                            }

                            if(processCallback!=null) {
                                processCallback.finish("");
                            }
                            // This return keeps a success from also being reported as an error;
                            // every other outcome falls through to error.
                            return;
                        }
                        catch (RuntimeException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }

                if(processCallback != null) {
                    processCallback.error("");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if(processCallback != null) {
                    processCallback.error("");
                }
            }
        });

        return instance;
    }

    /**
     * Paragraphs are the lines of the trimmed page text. It returns -1 when paragraph_index is
     * past the last line, -2 for an empty line, and 0 once the request is sent, not when the audio
     * is saved. For page text with the lines a, an empty line and b, index 1 gives -2 and index 3
     * gives -1.
     */
    public int runById(int page_id, int paragraph_index, ProcessCallback processCallback) {
        String data = ReaderActivity.getDB().getAiReadingContentById(page_id).trim();
        String[] paragraphs = data.split("\n");
        if(paragraph_index>=paragraphs.length) {
            return -1;
        }
        String paragraph = paragraphs[paragraph_index];
        if(TextUtils.isEmpty(paragraph)) {
            return -2;
        }

        run(paragraph, page_id, paragraph_index, processCallback);

        return 0;
    }

    /**
     * For page 12, paragraph 3, this is the voice cache path followed by 12_3.aiv; run writes here
     * and replaces any earlier file.
     */
    public static String voicePath(int page_id, int paragraph_index) {
        return DBHelper.mCurVoiceCachePath + page_id + "_" + paragraph_index + ".aiv";
    }
}
