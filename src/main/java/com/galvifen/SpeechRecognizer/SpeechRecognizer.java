/*
 * Wraps a speech-recognition EventManager from the com.baidu.speech library in a lazily created
 * shared instance that starts, stops and cancels recognition by sending named commands, with JSON
 * parameters where given. The constructor registers the object as the engine's listener and builds
 * the start parameters once. start() sends those parameters and arms a 60-second CountDownTimer.
 * onEvent forwards the ready signal and the first final recognition string to the
 * SpeechRecognizerListener. The end flag is cleared by start() and set again by a final result, an
 * exit event, the timer or destroy(); it decides when the listener's end() is called. Offline
 * command-word loading and unloading run only while enableOffline is true.
 */
package com.galvifen.SpeechRecognizer;

import android.content.Context;
import android.os.CountDownTimer;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer implements EventListener {
    private Context context;
    private EventManager asr; //语音识别
    private String jsonParams;
    /**
     * True while no recognition session is running; start() only sends asr.start while it is true,
     * and onEvent calls the listener's end() after any event that leaves it true.
     */
    private boolean end = true;
    private boolean enableOffline = false; // 测试离线命令词，需要改成true
    private SpeechRecognizerListener speechRecognizerListener;
    /**
     * Shared instance returned by with(); destroy() sets it back to null, so the next with()
     * builds a fresh engine.
     */
    private static SpeechRecognizer instance;

    /**
     * Cache-directory PCM path, set by the constructor and copied into the start parameters as
     * outfile; being static, it holds the value from the most recently constructed recognizer.
     */
    public static String speechOutfile;

    /**
     * Creates the shared instance on the first call only, so the Context passed then is kept and
     * later contexts are ignored until destroy() clears the instance.
     */
    public static SpeechRecognizer with(Context context){
        if (instance == null){
            instance = new SpeechRecognizer(context);
        }
        return instance;
    }

    /**
     * Replaces any previous listener and returns the shared static instance rather than this, for
     * chaining after with().
     */
    public SpeechRecognizer setSpeechRecognizerListener(SpeechRecognizerListener listener){
        speechRecognizerListener = listener;
        return instance;
    }

    public void pause(){
        if (asr == null){
            return;
        }
        // Discards the current session without asking for a result; end and the timer are not
        // touched here and are reset only by onEvent, the timer or destroy().
        asr.send("asr.cancel", "{}", null, 0, 0);
    }

    /**
     * Cancels before unregistering this listener. The 60-second timer is cancelled here too.
     */
    public void destroy(){
        if (asr == null){
            return;
        }
        asr.send("asr.cancel", "{}", null, 0, 0);
        if (enableOffline) {
            unloadOfflineEngine();
        }
        asr.unregisterListener(this);
        countDownTimer.cancel();
        end = true;
        // Clears the shared reference only when it points to this object, so destroying a
        // separately constructed recognizer leaves the shared one in place.
        if (instance == this) {
            instance = null;
        }
    }

    //开始录音
    public void start(){
        if (asr == null || jsonParams == null){
            return;
        }
        // Repeat calls during a session are ignored; a new session can start only after a final
        // result, asr.exit, the 60-second timeout or destroy() sets end again.
        if (end){
            asr.send("asr.start", jsonParams, null, 0, 0);
            end = false;
            countDownTimer.start();
        }
    }

    //停止录音，识别此前已录入的内容
    public void stop(){
        if (asr == null){
            return;
        }
        // Asks the engine to finish with the audio recorded so far; end stays false until the
        // final result or exit event reaches onEvent.
        asr.send("asr.stop", null, null, 0, 0);
    }

    public SpeechRecognizer(Context context){
        this.context = context;
        if (asr == null) {
            asr = EventManagerFactory.create(context, "asr");
        }
        // Registered before any start() so every engine event reaches onEvent.
        asr.registerListener(this); //  EventListener 中 onEvent方法
        if (enableOffline) {
            loadOfflineEngine();
        }
        // Must be assigned before makeParams runs, because makeParams copies this value into the
        // JSON string once.
        speechOutfile = context.getCacheDir() + "/outfile.pcm";
        if (jsonParams == null){
            makeParams();
        }
    }

    /**
     * Builds the start parameters a single time into jsonParams; decoder is added only in offline
     * mode, and outfile takes the current speechOutfile.
     */
    private void makeParams(){
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("appid", "YOUR_APP_ID");
        params.put("key", "YOUR_API_KEY");
        params.put("secret", "YOUR_SECRET_KEY");
        // 离线命令词识别参数设置
        if (enableOffline) {
            params.put("decoder", 2);
        }
        params.put("accept-audio-volume", false);
        params.put("vad", "dnn");
        params.put("pid", 1737); // 英文输入法模型

        params.put("accept-audio-data", true);
        params.put("outfile", speechOutfile);

        JSONObject json = new JSONObject(params);
        jsonParams = json.toString();
    }

    //识别引擎事件回调
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // 检测到语音，一句话的开始和结束 asr.begin 与 asr.end
        String logTxt = "name: " + name;
        // 识别引擎开始识别回调
        if (name.equals("asr.ready")) {
            if(speechRecognizerListener != null){
                speechRecognizerListener.start();
            }
        }else if (name.equals("asr.begin")) {
            // 检测到语音开始
        }else if (name.equals("asr.end")) {
            // 说话结束，识别中
        }else if (name.equals("asr.partial")) {
            // Partial events are told apart by substring checks on the raw JSON; only text
            // containing final_result is parsed, and nlu or partial results are skipped.
            if (params == null || params.isEmpty()) {
                // 无结果可解析
            } else if (params.contains("\"nlu_result\"")) {
                // 语义解析结果，不处理
            } else if (params.contains("\"partial_result\"")) {
                // 临时识别结果，不处理
            } else if (params.contains("\"final_result\"")) {
                // 最终识别结果
                logTxt += ", 最终识别结果：" + params;
                try {
                    // The recognized text is the first element of results_recognition; a
                    // JSONException is only printed, and the session is still marked ended below.
                    JSONObject jsonObject = new JSONObject(params);
                    JSONArray jsonArray = jsonObject.getJSONArray("results_recognition");
                    if(speechRecognizerListener != null)
                        speechRecognizerListener.getText(jsonArray.get(0).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                end = true;
                // Cancelling here stops onFinish from reporting the end of this session a second
                // time.
                countDownTimer.cancel();
            }
        } else if (name.equals("asr.finish") || name.equals("asr.long-speech.finish")) {
            // 识别结束
        } else if (name.equals("asr.exit")) {
            // asr退出事件
            end = true;
            // An exit also ends the session and stops the timeout, whether or not a final result
            // arrived.
            countDownTimer.cancel();
        } else if (name.equals("asr.audio")) {
            // 原始音频数据
        } else if (name.equals("asr.volume")) {
            // 音频电平事件
        } else if (name.equals("asr.loaded")) {
            // 离线资源加载成功
        } else if (name.equals("asr.unloaded")) {
            // 离线资源卸载成功
        }else{

        }

        // Runs after every event, so once end is true any later event, including ones received
        // while idle, calls end() again; listeners may see it more than once per session.
        if (end){
            if(speechRecognizerListener != null){
                speechRecognizerListener.end();
            }
        }
    }

    /**
     * Timeout armed by start(): 60000 ms in total, ticking every 10000 ms with the ticks ignored.
     * It is cancelled by a final result, asr.exit and destroy().
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 10000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() { //1分钟后结束，private boolean end 设为true
            // Only the flag and the listener are touched; no command is sent to the engine here.
            end = true;
            if(speechRecognizerListener != null){
                speechRecognizerListener.end();
            }
        }
    };

    // 加载离线命令词资源
    private void loadOfflineEngine() {
        // Loads the command-word grammar from the app assets with decoder 2; called from the
        // constructor only when enableOffline is true.
        Map<String, Object> initparams = new LinkedHashMap<String, Object>();
        initparams.put("decoder", 2);

        initparams.put("grammar", "assets://baidu_speech_grammar.bsg");
        asr.send("asr.kws.load", new JSONObject(initparams).toString(), null, 0, 0);
    }

    // 卸载离线命令词资源
    private void unloadOfflineEngine() {
        // Counterpart of loadOfflineEngine, called from destroy() under the same flag.
        asr.send("asr.kws.unload", null, null, 0, 0);
    }
}
