/*
 * Wraps three iFlytek engines for a voice assistant: semantic understanding, dictation and speech
 * synthesis. Each engine is created lazily with an InitListener that is remembered, so a start
 * after a destroy can recreate it with the same listener; every start sets its session parameters
 * again. The static menu tables map spoken menu words to navigation types, which getMenu turns
 * into display names and openMenu turns into the screen to start.
 */
package com.garnonia.mo.client.voice;

import android.app.Activity;
import android.content.Context;

import com.daldelin.util.LoginUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SynthesizerListener;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.activity.SlidingActivity;
import com.garnonia.mo.client.contact.ContactActivity;
import com.garnonia.mo.client.im.ui.InteractionAreaActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.activity.MettingActivity;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.SpeechHelper;

/**
 * 语音助手的语音引擎：语义理解（命令）、听写（自由文本）、语音合成（回答），以及菜单词到功能入口的对应
 */
public class VoiceHelper {

	/**
	 * 语法返回的菜单词（opera_menu），下标即导航类型 Navigation.type
	 */
	public static final String[] arrayMenu = { "签报", "会议", "工资", "考勤", "财酷", "绩效", "公文公告", "通讯录",
			"员工分享", "EAP", "在线客服", "集团E", "e云", "电话会议", "互动专区", "会议预约" };

	/**
	 * 菜单词的同义词，对应的导航类型见 MENU1_TYPES
	 */
	public static final String[] arrayMenu1 = { "薪资", "公告", "电话本" };
	/**
	 * Parallel to arrayMenu1: entry i is the arrayMenu index for synonym i, so arrayMenu1[0] maps
	 * to type 2, which is arrayMenu[2].
	 */
	private static final int[] MENU1_TYPES = { 2, 6, 7 };

	private Context context;
	/** 初始化参数（appid、服务地址）与听写结果解析沿用 SpeechHelper */
	private SpeechHelper speechHelper;
	private SpeechUnderstander understander;
	private SpeechRecognizer recognizer;
	private SpeechSynthesizer synthesizer;
	private InitListener understanderInitListener;
	private InitListener recognizerInitListener;
	private InitListener synthesizerInitListener;

	public VoiceHelper(Context context) {
		// The application context is kept so that the helper holds no activity.
		this.context = context.getApplicationContext();
		speechHelper = new SpeechHelper(this.context);
	}

	public void createUnderstander(InitListener initListener) {
		// The listener is stored even when the engine already exists, but only a newly created
		// engine receives it.
		understanderInitListener = initListener;
		if (understander == null) {
			understander = SpeechUnderstander.createUnderstander(context, initListener);
		}
	}

	public void createSynthesizer(InitListener initListener) {
		synthesizerInitListener = initListener;
		if (synthesizer == null) {
			synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
		}
	}

	public void createRecognizer(InitListener initListener) {
		recognizerInitListener = initListener;
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createRecognizer(context, initListener);
		}
	}

	/**
	 * 开始语义理解；引擎已销毁时重新创建。返回 SDK 错误码，0 为成功
	 */
	public int startUnderstanding(SpeechUnderstanderListener listener) {
		// Passing the stored listener recreates the engine after destroyUnderstanding; if
		// createUnderstander was never called, that listener is null.
		createUnderstander(understanderInitListener);
		understander.setParameter("language", "zh_cn");
		understander.setParameter("accent", "mandarin");
		understander.setParameter("vad_bos", "4000");
		understander.setParameter("vad_eos", "1000");
		understander.setParameter("asr_ptt", "0");
		return understander.startUnderstanding(listener);
	}

	public void stopUnderstanding() {
		if (understander != null) {
			understander.stopUnderstanding();
		}
	}

	public boolean isUnderstanding() {
		return understander != null && understander.isUnderstanding();
	}

	public void destroyUnderstanding() {
		if (understander != null) {
			if (understander.isUnderstanding()) {
				// A running session is cancelled before the engine is destroyed, and the field is
				// cleared so that the next start recreates it.
				understander.cancel();
			}
			understander.destroy();
			understander = null;
		}
	}

	/**
	 * 开始听写（自由文本），结果为 json，用 parseIatResult 取文字
	 */
	public void startRecognizer(RecognizerListener listener) {
		// Recreates the recognizer with its stored listener if it was destroyed.
		createRecognizer(recognizerInitListener);
		recognizer.setParameter("domain", "iat");
		recognizer.setParameter("language", "zh_cn");
		recognizer.setParameter("accent", "mandarin");
		// JSON results are the form that parseIatResult takes.
		recognizer.setParameter("result_type", "json");
		recognizer.setParameter("vad_bos", "4000");
		recognizer.setParameter("vad_eos", "2000");
		recognizer.setParameter("asr_ptt", "0");
		recognizer.startListening(listener);
	}

	public boolean isListening() {
		return recognizer != null && recognizer.isListening();
	}

	public void stopListening() {
		if (recognizer != null) {
			recognizer.stopListening();
		}
	}

	public void cancelRecognizer() {
		if (recognizer != null) {
			recognizer.cancel();
		}
	}

	/**
	 * 朗读 text；引擎已销毁时重新创建
	 */
	public void startSynthesizer(String text, SynthesizerListener listener) {
		createSynthesizer(synthesizerInitListener);
		synthesizer.setParameter("voice_name", "xiaoyan");
		synthesizer.setParameter("speed", "50");
		synthesizer.setParameter("volume", "80");
		synthesizer.startSpeaking(text, listener);
	}

	/**
	 * 停止正在朗读的内容并销毁合成引擎
	 */
	public void destroySynthesizer() {
		if (synthesizer != null) {
			synthesizer.stopSpeaking();
			synthesizer.destroy();
			synthesizer = null;
		}
	}

	public void destroy() {
		destroyUnderstanding();
		destroySynthesizer();
		if (recognizer != null) {
			// Only here is the recognizer destroyed and cleared; stopListening and
			// cancelRecognizer keep it.
			recognizer.cancel();
			recognizer.destroy();
			recognizer = null;
		}
	}

	/**
	 * 听写结果 json 中的文字
	 */
	public String parseIatResult(String json) {
		return speechHelper.parseResult(json);
	}

	/**
	 * 菜单词对应的导航类型，未知为 -1
	 */
	private static int getMenuType(String menu) {
		if (menu == null) {
			return -1;
		}
		// The word is trimmed and then compared ignoring case, which matters only for the Latin
		// entries.
		menu = menu.trim();
		// Standard names are checked before synonyms, and the first match wins.
		for (int i = 0; i < arrayMenu.length; i++) {
			if (arrayMenu[i].equalsIgnoreCase(menu)) {
				return i;
			}
		}
		for (int i = 0; i < arrayMenu1.length; i++) {
			if (arrayMenu1[i].equalsIgnoreCase(menu)) {
				return MENU1_TYPES[i];
			}
		}
		return -1;
	}

	/**
	 * 播报用的菜单名称：同义词换成标准名称，未知的原样返回
	 */
	public String getMenu(String menu) {
		int type = getMenuType(menu);
		// Example: the synonym with type 2 is returned as arrayMenu[2]; unknown words, including
		// null, come back unchanged.
		return type == -1 ? menu : arrayMenu[type];
	}

	/**
	 * 从听写出的公司名中去掉标点、空白和末尾的“公司”，用于匹配部门描述
	 */
	public String getCompany(String text) {
		if (text == null) {
			return "";
		}
		// Removes every whitespace and Unicode punctuation character. Example: "ABC 公司。" becomes
		// "ABC公司" and then "ABC"; "公司" on its own stays, because the suffix is cut only when
		// something would remain.
		String company = text.replaceAll("[\\s\\p{P}]", "");
		if (company.endsWith("公司") && company.length() > 2) {
			company = company.substring(0, company.length() - 2);
		}
		return company;
	}

	/**
	 * 打开菜单词对应的功能（口令验证已由调用方完成）
	 */
	public void openMenu(Activity activity, String menu) {
		int type = getMenuType(menu);
		// Logged before the checks, so unknown words and calls with a null activity are recorded
		// too.
		Logging.d("voice openMenu " + menu + " type " + type);
		if (activity == null || type == -1) {
			return;
		}
		// Types with their own screen are started directly; every other known type opens the
		// sliding main screen with the type as its argument.
		if (type == 7) {// 通讯录
			ContactActivity.actionStart(activity);
		} else if (type == 1) {// 会议
			// When meetings are not enabled for the current login, this command does nothing.
			if (LoginStatusProxy.Factory.getInstance().isMettingEnable()) {
				MettingActivity.actionStart(activity);
			}
		} else if (type == 14) {// 互动专区
			InteractionAreaActivity.actionStart(activity);
		} else if (type == 15) {// 会议预约
			// Logs in at the servlet path on the configured host with the current user's id.
			String url = MoEnvironment.getInstance().getMoHost() + "/svcm/servlet/";
			LoginUtil.login(activity, LoginStatusProxy.Factory.getInstance().getUid(), url);
		} else {
			SlidingActivity.actionStart(activity, type);
		}
	}

}
