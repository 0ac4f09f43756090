/*
 * Wraps a cloud speech SDK for two jobs: dictation through a SpeechRecognizer and semantic
 * understanding through a SpeechUnderstander. The constructor registers the SDK utility with a
 * parameter string chosen by environment, so it must run before either engine is created. Callers
 * first call createRecognizer or createUnderstander, then the matching start overload; each start
 * uses its engine without a null check, so starting before creating throws NullPointerException.
 * stop, cancel and destroy act on whichever engines exist, and destroy clears both fields so a
 * later create call builds a fresh engine. parseResult flattens a dictation JSON result into plain
 * text.
 */
package com.garnonia.mo.client.util;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SpeechUtility;
import com.garnonia.mo.client.MoEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechHelper {

    public static final String TAG = "SpeechHelper";

    private SpeechRecognizer iat;
    private SpeechUnderstander speechUnderstander;
    private Context context;
    private static final String PARAM1 = "appid=YOUR_APP_ID,bsts=0,surl=" + MoEnvironment.getInstance().getSpeechHost();
    private static final String PARAM_STG = "engine_mode=msc,server_url=https://speech-core-stg.example:48005/msp.do,default_url=speech-core-stg.example,default_ip=203.0.113.10,appid=YOUR_APP_ID";
    private static final String PARAM_PRD = "engine_mode=msc,server_url=https://speech-core.example/msp.do,default_url=speech-core.example,default_ip=203.0.113.10,appid=YOUR_APP_ID";

    public SpeechHelper(Context _context){
        // Keeps the application context so the engines created later are not tied to the lifetime
        // of the Activity or view context passed in.
        this.context = _context.getApplicationContext();
        SpeechUtility.createUtility(context, getParam());
    }

    public String getParam(){

        // isStg is checked first, so an environment that also reports UAT or production still gets
        // the stg string.
        if (MoEnvironment.getInstance().isStg()) {
            //stg
            return PARAM_STG;
        } else if (MoEnvironment.getInstance().isUat() || MoEnvironment.getInstance().isProduce()) {
            //UAT或生成环境都使用生产环境参数
            return PARAM_PRD;
        }

        // 默认为stg参数
        return PARAM_STG;
    }

    /**
     * Concatenates the "w" of the first "cw" candidate of each "ws" entry, e.g.
     * {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} gives "你好". Null or empty input returns "".
     * Any parse error is logged and whatever was appended before it is returned, so a malformed
     * third word still yields the first two words.
     */
    public String parseResult(String json){
        if (TextUtils.isEmpty(json)) {
            return "";
        }

        StringBuilder ret = new StringBuilder();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // An empty "cw" array makes getJSONObject(0) throw, which ends the whole loop
                // through the catch below.
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            Logging.w("", e);
        }

        return ret.toString();
    }

    public void createRecognizer(InitListener initListener) {
        // Created only once; a later call with a different listener keeps the first engine and
        // never uses the new listener.
        if (iat == null) {
            iat = SpeechRecognizer.createRecognizer(context, initListener);
        }
    }


    /**
     * Every parameter is written again on each call, so these values replace anything set on the
     * recognizer between sessions.
     */
    public void start(RecognizerListener recognizerListener){
        // 设置听写引擎
        iat.setParameter("params", "ent=sms16k");

        iat.setParameter("cloud_grammar", null);
        // 设置听写引擎
        iat.setParameter("domain", "iat");

        // 设置语言
        iat.setParameter("language", "zh_cn");
        // 设置语言区域
        iat.setParameter("accent", "mandarin");

        // 设置录音超时时间
        iat.setParameter("speech_timeout", "60000");

        //设置采样率
        iat.setParameter("sample_rate","16000");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        iat.setParameter("vad_bos", "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音 ，范围{0~10000}
        iat.setParameter("vad_eos", "2000");

        iat.startListening(recognizerListener);
    }


    public void createUnderstander(InitListener initListener) {
        if (speechUnderstander == null) {
            speechUnderstander = SpeechUnderstander.createUnderstander(context, initListener);
        }
    }

    /**
     * Overload picked by listener type: understanding uses 8 kHz audio, a 30 s limit, a shorter
     * 700 ms end-of-speech gap, no punctuation and XML results, which parseResult cannot read
     * since it expects JSON. Returns the SDK status code from startUnderstanding.
     */
    public int start(SpeechUnderstanderListener recognizerListener){
        // 设置听写引擎
        speechUnderstander.setParameter("params", "ent=sms16k");

        // 设置语言
        speechUnderstander.setParameter("language", "zh_cn");
        // 设置语言区域
        speechUnderstander.setParameter("accent", "mandarin");

        // 设置录音超时时间
        speechUnderstander.setParameter("speech_timeout", "30000");

        //设置采样率
        speechUnderstander.setParameter("sample_rate","8000");
        // 设置语音前端点:静音超时时间
        speechUnderstander.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间
        speechUnderstander.setParameter("vad_eos", "700");

        //关闭标点符号
        speechUnderstander.setParameter("asr_ptt", "0");
        //结果的数据交换格式,可以设置为json和xml
        speechUnderstander.setParameter("result_type", "xml");
        return speechUnderstander.startUnderstanding(recognizerListener);
    }


    public void stop(){
        // Each engine is stopped only while its session is active, so one call covers whichever
        // mode is currently running.
        if( iat != null && iat.isListening() ){
            iat.stopListening();
        }
        if( speechUnderstander != null && speechUnderstander.isUnderstanding() ){
            speechUnderstander.stopUnderstanding();
        }
    }

    public void cancel(){
        if( iat != null){
            iat.cancel();
        }
        if( speechUnderstander != null){
            speechUnderstander.cancel();
        }
    }

    public void destroy(){
        if( iat != null){
            // After destroy the matching create method must be called again before any start.
            iat.destroy();
            iat = null;
        }
        if( speechUnderstander != null){
            speechUnderstander.destroy();
            speechUnderstander = null;
        }
    }
}
