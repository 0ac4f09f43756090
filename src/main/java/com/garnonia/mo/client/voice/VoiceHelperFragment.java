/*
 * Runs a spoken-command chat screen. A tap starts speech understanding, each parsed command
 * becomes a chat row, and the reply is spoken by the synthesizer and shown once it is buffered.
 * The shared flags isRecognizer, needAnswer, isSearchContact, isSetSubject, isSetContent,
 * isSendMessage, isSearchResult and isOperaMenu act as a small state machine. The synthesizer's
 * onCompleted reads them to decide whether to listen again, show a contact list or open a menu.
 * Contact commands go through SearchPersonTask. An adapter callback then runs a chain of
 * background tasks (jid lookup, IM detail, server detail) that ends in setUiMoData. Calls wait on
 * a three-second countdown relayed through handler, while email and SMS text is dictated through
 * the plain recognizer.
 */
package com.garnonia.mo.client.voice;

import static com.garnonia.mo.client.util.UiUtilities.setVisibilitySafe;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.UnderstanderResult;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.VerifyDialog;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.Grammer;
import com.garnonia.mo.client.net.pojo.GrammerBean;
import com.garnonia.mo.client.net.pojo.MoFriend;
import com.garnonia.mo.client.net.pojo.PersonInfo;
import com.garnonia.mo.client.net.pojo.PersonInfoResult;
import com.garnonia.mo.client.net.pojo.UserInfo;
import com.garnonia.mo.client.net.pojo.UserInfoResult;
import com.garnonia.mo.client.net.pojo.VerifyADRequest;
import com.garnonia.mo.client.net.pojo.VerifyADResult;
import com.garnonia.mo.client.util.Digest;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoUtilites;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.FriendListView;
import com.garnonia.mo.client.view.PupDialog;
import com.garnonia.mo.im.common.util.JidManipulator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Voice helper screen: understands spoken commands and answers with synthesized speech.
 *
 */

public class VoiceHelperFragment extends Fragment implements AbsListView.OnScrollListener, FriendListView.IXListViewListener, View.OnClickListener, VoiceHelperAdapter.AdapterCallBack{

	/**
	 * Server client that SearchPersonTask uses for the name search; it is obtained in onCreate,
	 * before any view exists.
	 */
	private MessagingController controller;
	/**
	 * Owns the background tasks started here, so onLoadPersion, loadData and onDestroyView can
	 * cancel all pending work in one call.
	 */
	private MoAsyncTask.Tracker tracker;
	/**
	 * Wraps the understander, synthesizer and recognizer. It is created in onCreateView and
	 * destroyed first in onDestroyView.
	 */
	private VoiceHelper helper;
	private FriendListView listView;
	private View headerView;
	private RelativeLayout voiceBottomPane;
	private ImageButton voiceInputBtn;
	private ProgressBar voiceInputBar;
	private ImageView animView;
	private Toast mToast;
	private VoiceHelperAdapter adapter;
	/**
	 * Whole chat history. Every row is appended here, and the full list is handed back to the
	 * adapter through setData after each change.
	 */
	private List<UiBean> datas;
	/**
	 * Last return code of helper.startUnderstanding. Zero means the session started; any other
	 * value is shown to the user after the error text.
	 */
	private int ret = 0;
	/**
	 * Reply text being spoken. setRightTetx copies it into a left-side row, so it must be assigned
	 * before each startSynthesizer call or the previous reply is shown again.
	 */
	private String rightText = "";
	/**
	 * Latest search hits. They are kept across the company prompt so the recognizer reply can
	 * filter them, and onCompleted turns them into the contact list row.
	 */
	private List<UserInfo> userInfos;
	/**
	 * At most one of these four flags is raised per command by the understander result.
	 * setOperaType maps them to 4, 1, 2 and 3 on each found contact.
	 */
	private boolean isOperaEmail;
	private boolean isOperaFind;
	private boolean isOperaPhone;
	private boolean isOperaSms;
	/**
	 * Set when a menu command is accepted, so that onCompleted opens operaMenu after the
	 * confirmation has been spoken; onCompleted clears it before opening.
	 */
	private boolean isOperaMenu;
	private String operaMenu;
	private String mailTo;
	/**
	 * Email dictation stages: subject first, then content. Each flag is cleared by the recognizer
	 * handler that consumes its reply.
	 */
	private boolean isSetSubject;
	private String subject;
	private boolean isSetContent;
	/**
	 * Current three-second call countdown. It stays null until the first call and is cancelled by
	 * onCancelTimer and onDestroyView.
	 */
	private MyCountDownTimer countDownTimer;
	/**
	 * Countdown row that COUNT_DOWN_FINISH removes from datas. prepareToCall sets it, and the
	 * adapter can replace it through onUpdateView.
	 */
	private UiBean bean;
	/**
	 * Number picked in showPop, read later by sendSms once the message text has been dictated.
	 */
	private String phoneNumber;
	/**
	 * Countdown label supplied by the adapter. COUNT_DOWN_INTERVAL messages write the remaining
	 * seconds into it.
	 */
	private TextView tv;
	/**
	 * Message codes for handler: the first two come from MyCountDownTimer, the third from the
	 * recognizer once the email content is set.
	 */
	private static final int COUNT_DOWN_FINISH = 0;
	private static final int COUNT_DOWN_INTERVAL = 1;
	private static final int VOICE_HELPER_SEND_EMAIL = 2;
	/**
	 * After a reply with needAnswer set, true listens with the free-text recognizer and false
	 * restarts command understanding.
	 */
	private boolean isRecognizer;
	private String content;
	/**
	 * When true, onCompleted starts listening again as soon as a clean reply finishes. It is false
	 * for every final answer.
	 */
	private boolean needAnswer;
	/**
	 * Login state, read for the uid in the password dialog and for isCgzOn before opening a menu.
	 */
	private LoginStatusProxy proxy;
	/**
	 * Progress dialog shown while the password is verified, managed only by showProgress and
	 * hideProgress.
	 */
	private ProgressDialog pd;
	
	/**
	 * Contact being loaded. These fields are stored by onLoadPersion because the task chain's
	 * onSuccess methods read them instead of passing them along.
	 */
	private String uid;
    private PersonInfo personInfo;
    
    private long accountId;
    private int operaType;
    /**
     * Jid found by FetchJidTask, or null when none exists. It is copied into the contact detail
     * row.
     */
    private String jid;
    /**
     * isSearchContact routes the next recognizer reply to company filtering, isSendMessage routes
     * it to sendSms, and isSearchResult makes onCompleted append the contact list.
     */
    private boolean isSearchContact, isSendMessage, isSearchResult;
    /**
     * Bit flags combined into friendMode. For example, an MO friend who is also the current user
     * gives 1 | 4 = 5, so isFriend and isMySelf both return true.
     */
    private static final int FRIEND_MODE_MO  = 1;
    private static final int FRIEND_MODE_IM  = 2;
    private static final int FRIEND_MODE_MY_SELF  = 4;
    private int friendMode;

	/**
	 * Releases the speech engines, cancels tasks and the countdown, and drops view references.
	 * Handler messages are removed before handler is nulled, so a queued countdown message cannot
	 * reach cleared views.
	 */
	@Override
	public void onDestroyView() {
		helper.destroy();
		controller = null;
		tracker.cancellAllInterrupt();
		tracker = null;
		listView.setOnItemClickListener(null);
		listView = null;
		headerView = null;
		voiceBottomPane = null;
		voiceInputBtn.setOnClickListener(null);
		voiceInputBtn = null;
		voiceInputBar.setOnClickListener(null);
		voiceInputBar = null;
		animView.setImageDrawable(null);
		animView = null;
		mToast = null;
		helper = null;
		datas = null;
		adapter .setCallback(null);
		adapter = null;
		rightText  = null;
		userInfos  = null;
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer  = null;
		bean  = null;
		tv  = null;
		handler.removeCallbacksAndMessages(null);
		handler  = null;
		proxy = null;
		pd = null;
		super.onDestroyView();
	}

	/**
	 * Gets the objects that outlive the view. tracker must exist before any task starts, and
	 * before onDestroyView cancels through it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		proxy = LoginStatusProxy.Factory.getInstance();
		controller = MessagingControllerImpl.getInstance(getActivity());
		tracker = new MoAsyncTask.Tracker();
	}

	/**
	 * All three engines are created with the shared initListener before initViews runs, so the
	 * first tap can start understanding right away.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_layout_voice_helper, container, false);
		helper = new VoiceHelper(getActivity());
		helper.createUnderstander(initListener);
		helper.createSynthesizer(initListener);
		helper.createRecognizer(initListener);
		initViews(inflater, root);
		return root;
	}

	/**
	 * The toast is built once without being shown, and showTip reuses it so each tip replaces the
	 * previous text instead of queueing.
	 */
	@SuppressLint("ShowToast")
	private void initViews(LayoutInflater inflater, View root) {
		mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
		voiceBottomPane = (RelativeLayout) root.findViewById(R.id.voice_bottom_layout);
		voiceInputBtn = (ImageButton) voiceBottomPane.findViewById(R.id.btn_voice_input_id);
		voiceInputBtn.setOnClickListener(this);
		voiceInputBar = (ProgressBar) voiceBottomPane.findViewById(R.id.progress_identification);
		voiceInputBar.setOnClickListener(this);
		animView = (ImageView) voiceBottomPane.findViewById(R.id.understander_line);
		animView.setOnClickListener(this);
		listView = (FriendListView) root.findViewById(R.id.list);
		// Pull-to-refresh and load-more are turned off, which is why onRefresh and onLoadMore stay
		// empty.
		listView.setPullRefreshEnable(false);
		listView.setOnScrollListener(this);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		// The header is inflated with listView only to get layout params (attach is false), then
		// added as a list header.
		headerView = inflater.inflate(R.layout.fragment_header_voice_helper, listView, false);
		listView.addHeaderView(headerView);
		adapter = new VoiceHelperAdapter(this, listView);
		adapter.setCallback(this);
		listView.setAdapter(adapter);
		datas = new ArrayList<UiBean>();
	}


	/**
	 * Required by the list listener interfaces; refresh and load are disabled and scroll events
	 * are unused.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Three views share this listener. The mic button swaps itself for the progress bar and starts
	 * understanding. Tapping the progress bar only swaps them back. Tapping the live volume image
	 * ends whichever session is running, so the engine moves on to analysing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_voice_input_id:
			setVisibilitySafe(voiceInputBtn, View.GONE);
			setVisibilitySafe(voiceInputBar, View.VISIBLE);
			startUnderstanding();
			break;
		case R.id.progress_identification:
			setVisibilitySafe(voiceInputBtn, View.VISIBLE);
			setVisibilitySafe(voiceInputBar, View.GONE);
			break;
		case R.id.understander_line:
			setVisibilitySafe(animView, View.GONE);
			setVisibilitySafe(voiceInputBtn, View.GONE);
			setVisibilitySafe(voiceInputBar, View.VISIBLE);
			if (helper.isUnderstanding()) {
				helper.stopUnderstanding();
			}else if (helper.isListening()) {
				helper.stopListening();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Toggles: calling it while a session is active stops that session instead of starting a
	 * second one.
	 */
	private void startUnderstanding() {
		if (helper.isUnderstanding()) {
			helper.stopUnderstanding();
		}else {
			ret = helper.startUnderstanding(mUnderstanderListener);
			if (ret != 0) {
				showTip(getString(R.string.voice_helper_understand_error) + ret);
			}else {
				showTip(getString(R.string.voice_helper_start_speech));
			}
		}
	}
	
	/**
	 * Cancels any previous recognition first, so only one session feeds recognizerListener.
	 */
	private void startRecognizer() {
		helper.cancelRecognizer();
		helper.startRecognizer(recognizerListener);
	}

	/**
	 * Posts to the UI thread, so it can be called from speech callbacks on any thread.
	 */
	private void showTip(final String str){
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	/**
	 * Shared by all three engines. A non-zero init code is logged and shown with the init failure
	 * text.
	 */
	private InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Logging.d("speechUnderstanderListener init() code = " + code);
			if (code != 0) {
				showTip(getString(R.string.voice_helper_init_failer) + code);
			}
		}
	};
	
	/**
	 * Handles command understanding. Volume drives the animation, speech begin and end switch the
	 * bottom controls, and results become commands.
	 */
	private SpeechUnderstanderListener mUnderstanderListener = new SpeechUnderstanderListener() {

		@Override
		public void onVolumeChanged(int volume) {
			setVoiceAnimation(volume);
		}
		
		// Works on the UI thread because it changes views and datas. The result is JSON that Gson
		// reads into Grammer, whose root result holds XML that GrammerBean.parserXml turns into
		// the command. The user's words are added as a right row before branching, and the
		// synthesizer is destroyed so a new reply does not overlap an old one.
		@Override
		public void onResult(final UnderstanderResult result) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// A null result speaks the failure reply. A non-null result with empty text is
					// ignored and leaves the controls unchanged.
					if (null != result) {
						String text = result.getResultString();
						if (!TextUtils.isEmpty(text)) {
							setVisibilitySafe(voiceInputBar, View.GONE);
							setVisibilitySafe(animView, View.GONE);
							setVisibilitySafe(voiceInputBtn, View.VISIBLE);
							Gson gson = new Gson();
							Grammer grammer = gson.fromJson(text, Grammer.class);
							if (grammer != null) {
								try {
									String xml = grammer.getRoot().getResult();
									Logging.d("Grammer xml:" + xml);
									final GrammerBean bean = GrammerBean.parserXml(xml);
									UiBean uiBean = new UiBean();
									uiBean.bean = bean;
									uiBean.dataType = UiBean.TYPE_VOICE_TEXT_RIGHT;
									datas.add(uiBean);
									adapter.setData(datas);
									helper.destroySynthesizer();
									if (bean.isErrorCommand()) {
										understandeFailed();
									}else if (bean.hasOperaMenu()) {
										//判断当前账户是否开通会议功能
										boolean mettingEnabled = LoginStatusProxy.Factory.getInstance().isMettingEnable();

										operaMenu = bean.getOperaMenu();
										// The menu at arrayMenu index 1 requires the meeting
										// feature. Without it, only the refusal is spoken and
										// isOperaMenu stays false, so onCompleted opens nothing.
										if(operaMenu.equals(VoiceHelper.arrayMenu[1]) && (!mettingEnabled)) {
											isRecognizer = false;
											needAnswer = false;
											rightText = getString(R.string.voice_helper_open_meetting_error, helper.getMenu(operaMenu));
											helper.startSynthesizer(rightText, mTtsListener);
										}else {
											isOperaMenu = true;
											isRecognizer = false;
											needAnswer = false;
											rightText = getString(R.string.voice_helper_open_menu, helper.getMenu(operaMenu));
											helper.startSynthesizer(rightText, mTtsListener);
										}
									}else {
										// The first matching operation type raises its flag and
										// clears the other three, checked in the order phone, SMS,
										// email, find. If none matches, all four keep their
										// previous values.
										if (bean.hasOperaPhone()) {
											isOperaPhone = true;
											isOperaSms = false;
											isOperaEmail = false;
											isOperaFind = false;
										}else if (bean.hasOperaSms()) {
											isOperaSms = true;
											isOperaPhone = false;
											isOperaEmail = false;
											isOperaFind = false;
										}else if (bean.hasOperaEmail()) {
											isOperaEmail = true;
											isOperaPhone = false;
											isOperaFind = false;
											isOperaSms = false;
										}else if (bean.hasOperaFind()) {
											isOperaFind = true;
											isOperaEmail = false;
											isOperaPhone = false;
											isOperaSms = false;
										}
										// Every command that is neither an error nor a menu starts
										// a name search. The company spoken with the command,
										// possibly null, is used later to narrow large result
										// sets.
										SearchPersonTask task = new SearchPersonTask(tracker, bean.getName(), bean.getOperaCompany());
										task.executeParallel();
									}
								} catch (XmlPullParserException e) {
									Logging.e("", e);
								} catch (IOException e) {
									Logging.e("", e);
								}
							}
						}
					}else {
						understandeFailed();
					}
				}
			});
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) { }
		
		// Shows the engine's error description and restores the mic button so the user can try
		// again.
		@Override
		public void onError(SpeechError error) {
			Toast.makeText(getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
			setVisibilitySafe(animView, View.GONE);
			setVisibilitySafe(voiceInputBar, View.GONE);
			setVisibilitySafe(voiceInputBtn, View.VISIBLE);
		}
		
		// Shows the progress bar while the spoken command is being analysed.
		@Override
		public void onEndOfSpeech() {
			showTip(getString(R.string.voice_helper_understand_analysing));
			setVisibilitySafe(voiceInputBar, View.VISIBLE);
			setVisibilitySafe(voiceInputBtn, View.GONE);
			setVisibilitySafe(animView, View.GONE);
		}
		
		// Shows the volume animation in place of both the button and the progress bar while the
		// user speaks.
		@Override
		public void onBeginOfSpeech() {
			showTip(getString(R.string.voice_helper_understand_speeking));
			setVisibilitySafe(voiceInputBtn, View.GONE);
			setVisibilitySafe(voiceInputBar, View.GONE);
			setVisibilitySafe(animView, View.VISIBLE);
		}
	};
	
	
	/**
	 * Bound to the looper of the thread that creates the fragment, it turns countdown callbacks
	 * into UI work. COUNT_DOWN_FINISH dials the number, removes the countdown row and re-enables
	 * the list. COUNT_DOWN_INTERVAL writes the seconds left into tv. VOICE_HELPER_SEND_EMAIL
	 * passes mailTo, subject and content to the email sender.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNT_DOWN_FINISH:
				String number = (String) msg.obj;
				startToCall(number);
				datas.remove(bean);
				adapter.setData(datas, true);
				listView.setEnabled(true);
				break;
			case COUNT_DOWN_INTERVAL:
				int time = (Integer) msg.obj;
				tv.setText(String.valueOf(time));
				break;
			case VOICE_HELPER_SEND_EMAIL:
				MoUtilites.onSendEmail(getActivity(), mailTo, subject, content);
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Speaks the generic failure reply. needAnswer is false, so onCompleted only shows the text
	 * and does not listen again.
	 */
	private void understandeFailed() {
		isRecognizer = false;
		needAnswer = false;
		rightText = getString(R.string.voice_helper_synthesizer_failer);
		helper.startSynthesizer(rightText, mTtsListener);
	}
	
	/**
	 * Maps volume to one of ten frames in steps of three: 0 gives ic_01, 1 to 3 gives ic_02, and
	 * anything above 24 gives ic_10. For example, volume 7 falls in 7 to 9 and shows ic_04.
	 * Negative values match no branch, and the isAdded checks stop getResources from being used
	 * once the fragment is detached.
	 */
	private void setVoiceAnimation(int v) {
		if (v == 0 && isAdded()) {
			animView.setImageDrawable(getResources().getDrawable(R.drawable.ic_01));
		} else if (v > 0 && v <= 3 && isAdded()) {
			animView.setImageDrawable(getResources().getDrawable(R.drawable.ic_02));
		} else if (v > 3 && v <= 6 && isAdded()) {
			animView.setImageDrawable(getResources().getDrawable(R.drawable.ic_03));
		} else if (v > 6 && v <= 9 && isAdded()) {
			animView.setImageDrawable(getResources().getDrawable(R.drawable.ic_04));
		} else if (v > 9 && v <= 12 && isAdded()) {
			animView.setImageDrawable(getResources().getDrawable(R.drawable.ic_05));
		} else if (v > 12 && v <= 15 && isAdded()) {
			animView.setImageDrawable(getResources().getDrawable(R.drawable.ic_06));
		} else if (v > 15 && v <= 18 && isAdded()) {
			animView.setImageDrawable(getResources().getDrawable(R.drawable.ic_07));
		} else if (v > 18 && v <= 21 && isAdded()) {
			animView.setImageDrawable(getResources().getDrawable(R.drawable.ic_08));
		} else if (v > 21 && v <= 24 && isAdded()) {
			animView.setImageDrawable(getResources().getDrawable(R.drawable.ic_09));
		} else if (v > 24 && isAdded()) {
			animView.setImageDrawable(getResources().getDrawable(R.drawable.ic_10));
		}
	}
	
	/**
	 * Synthesizer callbacks. Only buffering and completion are used: one shows the reply text, the
	 * other moves the dialogue on.
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		
		@Override
		public void onSpeakResumed() { }
		
		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) { }
		
		@Override
		public void onSpeakPaused() { }
		
		@Override
		public void onSpeakBegin() { }
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) { }
		
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			// show the spoken answer once it is fully buffered
			if (percent == 100) {
				setRightTetx();
			}
		}
		
		// Only a clean finish moves on. needAnswer chooses understander or recognizer,
		// isSearchResult appends the contact list after setOperaType has stamped each entry, and
		// isOperaMenu opens the menu. The menu goes through the password dialog when proxy.isCgzOn
		// and the menu is arrayMenu[2] or arrayMenu1[0]. On error the reply text is still added as
		// a row, and listening does not restart.
		@Override
		public void onCompleted(SpeechError error) {
			if (null == error) {
				if (needAnswer) {
					if (!isRecognizer) {
						startUnderstanding();
					}else {
						startRecognizer();
					}
				}
				if (isSearchResult) {
					UiBean uiBean = new UiBean();
					uiBean.userInfos = userInfos;
					uiBean.dataType = UiBean.TYPE_VOICE_CONTACT_LIST;
					setOperaType(userInfos);
					datas.add(uiBean);
					adapter.setData(datas);
					isSearchResult = false;
				}else if (isOperaMenu) {
					isOperaMenu = false;
						if (proxy.isCgzOn() && (operaMenu.equals(VoiceHelper.arrayMenu[2]) || operaMenu.equals(VoiceHelper.arrayMenu1[0])) ) {
							showVerifyDialog();
					}else {
						helper.openMenu(getActivity(), operaMenu);
					}
				}
			}else if (null != error) {
				setRightTetx();
			}
		}

		// Asks for the account password. An empty entry shows an error hint and keeps the dialog
		// open; otherwise validate checks it against the logged-in uid.
		protected void showVerifyDialog() {
			final VerifyDialog verifyDialog = new VerifyDialog(getActivity());
			verifyDialog.showCancelButton(true);
			verifyDialog.setTitle(getActivity().getString(R.string.verify_ad_title));
			verifyDialog.setMessage(getActivity().getString(R.string.verify_ad_message));
			verifyDialog.setOnClickListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						UiUtilities.hideInputMethod(verifyDialog);
						String umId = proxy.getUid();
						String password = verifyDialog.getVerifyPassword();
						if (TextUtils.isEmpty(password)) {
							verifyDialog.setError(getActivity().getString(R.string.verify_ad_error_hint));
						}else {
							validate(0, verifyDialog, umId, password);
						}
						break;
					default:
						break;
					}
				}
			});
			verifyDialog.show();
		}
		
		// Encrypts the password with Digest.encryptWithRsa and calls verifyAD in the background.
		// Any exception is logged, and the default VerifyADResult created first is returned
		// instead. The type argument is not read.
		private void validate(final int type, final VerifyDialog dialog, final String umId, final String password) {
			final  Context context  = getActivity();
			new MoAsyncTask<Void, Void, VerifyADResult>(tracker){
				
				@Override
				protected void onPreExecute() {
					showProgress();
				};

				@Override
				protected VerifyADResult doInBackground(Void... params) {
					VerifyADResult result = new VerifyADResult();
					try {
						VerifyADRequest request = new VerifyADRequest();
						request.setUmAccount(umId);
						request.setUmPassword(Digest.encryptWithRsa(context,password));
						result = MessagingControllerImpl.getInstance(context).verifyAD(request );
					} catch (Exception e) {
						Logging.w("", e);
					}
					return result;
				}
				
				@Override
				protected void onSuccess(VerifyADResult result) {
					hideProgress();
					// Code 400100 dismisses the dialog and opens operaMenu, and 400106 shows the
					// server's own message. 400105 and every other code show the generic failure
					// text. All three non-400100 branches show the hint view and keep the dialog
					// open.
					if (result.getResultCode() == 400100) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.verify_ad_successful), Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						helper.openMenu(getActivity(), operaMenu);
					} else if(result.getResultCode() ==  400105){
						dialog.showMessageHintView(true);
						Toast.makeText(getActivity(), getActivity().getString(R.string.verify_ad_failure), Toast.LENGTH_SHORT).show();
					} else if(result.getResultCode() ==  400106){
						dialog.showMessageHintView(true);
						Toast.makeText(getActivity(), result.getResultMessage(), Toast.LENGTH_SHORT).show();
					} else {
						dialog.showMessageHintView(true);
						Toast.makeText(getActivity(), getActivity().getString(R.string.verify_ad_failure), Toast.LENGTH_SHORT).show();
					}
				}

			}.executeParallel();
		}

		// Stamps every contact with the pending operation, checked in the order email 4, find 1,
		// phone 2, SMS 3. setUiMoData branches on the same numbers.
		private void setOperaType(List<UserInfo> userInfos) {
			for (UserInfo userInfo : userInfos) {
				if (isOperaEmail) {
					userInfo.setOperaType(4);
				}else if (isOperaFind) {
					userInfo.setOperaType(1);
				}else if (isOperaPhone) {
					userInfo.setOperaType(2);
				}else if (isOperaSms) {
					userInfo.setOperaType(3);
				}
			}
		}

		// Wraps rightText in a GrammerBean, so the adapter can render a spoken reply as a left row
		// just like a parsed command.
		private void setRightTetx() {
			UiBean uiBean = new UiBean();
			GrammerBean bean = new GrammerBean();
			bean.setRawtext(rightText);
			uiBean.bean = bean;
			uiBean.dataType = UiBean.TYPE_VOICE_TEXT_LEFT;
			datas.add(uiBean);
			adapter.setData(datas);
		}
	};
	
	/**
	 * Handles free-text dictation, used for the company name, SMS body and email subject and
	 * content.
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {
		
		@Override
		public void onVolumeChanged(int volume) {
			setVoiceAnimation(volume);
		}
		
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			List<UserInfo> list = new ArrayList<UserInfo>();
			if (isLast) {
				setVisibilitySafe(voiceInputBtn, View.VISIBLE);
				setVisibilitySafe(voiceInputBar, View.GONE);
				setVisibilitySafe(animView, View.GONE);
				String text = helper.parseIatResult(results.getResultString());
				if (TextUtils.isEmpty(text) ) {
					understandeFailed();
				}else {
					if (isSearchContact) {
						GrammerBean bean = new GrammerBean();
						bean.setRawtext(text);
						UiBean uiBean = new UiBean();
						uiBean.bean = bean;
						uiBean.dataType = UiBean.TYPE_VOICE_TEXT_RIGHT;
						datas.add(uiBean);
						adapter.setData(datas);
						
						// Keeps contacts whose department description contains the company
						// extracted from the reply. userInfos is replaced only when at least one
						// contact matches.
						for (UserInfo userInfo : userInfos) {
							if (userInfo.getDEPTDESCR().contains(helper.getCompany(text))) {
								list.add(userInfo);
							}
						}
						
						if (list.isEmpty()) {
							needAnswer = false;
							isSearchResult = true;
							rightText = getString(R.string.voice_helper_result_empyty);
							helper.startSynthesizer(rightText, mTtsListener);
						}else {
							userInfos = list;
							needAnswer = false;
							isSearchResult = true;
							rightText = getString(R.string.voice_helper_search_result);
							helper.startSynthesizer(rightText, mTtsListener);
						}
						isSearchContact  = false;
						// Returns here so the SMS and email stage flags are not checked for a
						// company reply.
						return ;
					}
					if (isSendMessage) {
						sendSms(text);
					}else if (isSetSubject) {
						setEmailSubjcet(text);
					}else if (isSetContent) {
						setEmailContent(text);
						// setEmailContent runs before the message is posted, so content is already
						// set when handler builds the email.
						handler.sendEmptyMessage(VOICE_HELPER_SEND_EMAIL);
					}
				}
			}
		}
		
		// Shows the dictated text as a right row, sends it to phoneNumber from showPop, and then
		// leaves the SMS stage.
		private void sendSms(String text) {
			GrammerBean bean = new GrammerBean();
			bean.setRawtext(text);
			UiBean uiBean = new UiBean();
			uiBean.bean = bean;
			uiBean.dataType = UiBean.TYPE_VOICE_TEXT_RIGHT;
			datas.add(uiBean);
			adapter.setData(datas);
			MoUtilites.sendSMS(getActivity(), phoneNumber, text);
			isSendMessage = false;
		}

		private void setEmailContent(String text) {
			content = text;
			GrammerBean bean = new GrammerBean();
			bean.setRawtext(content);
			UiBean uiBean = new UiBean();
			uiBean.bean = bean;
			uiBean.dataType = UiBean.TYPE_VOICE_TEXT_RIGHT;
			datas.add(uiBean);
			adapter.setData(datas);
			isSetContent = false;
		}

		// Records the subject, then speaks the content prompt with isRecognizer and needAnswer
		// set. onCompleted then restarts the recognizer, and isSetContent routes that reply to
		// setEmailContent.
		private void setEmailSubjcet(String text) {
			subject = text;
			GrammerBean bean = new GrammerBean();
			bean.setRawtext(subject);
			UiBean uiBean = new UiBean();
			uiBean.bean = bean;
			uiBean.dataType = UiBean.TYPE_VOICE_TEXT_RIGHT;
			datas.add(uiBean);
			adapter.setData(datas);
			isSetSubject = false;
			isRecognizer = true;
			needAnswer = true;
			isSetContent = true;
			rightText = getString(R.string.voice_helper_input_email_content);
			helper.destroyUnderstanding();
			helper.destroySynthesizer();
			helper.startSynthesizer(rightText, mTtsListener);
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) { }
		
		// Only shows the error. Unlike the understander's onError, the bottom controls are left as
		// they are.
		@Override
		public void onError(SpeechError error) {
			Toast.makeText(getActivity(), error.getErrorDescription(), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onEndOfSpeech() {
			setVisibilitySafe(voiceInputBtn, View.GONE);
			setVisibilitySafe(voiceInputBar, View.VISIBLE);
			setVisibilitySafe(animView, View.GONE);
		}
		
		@Override
		public void onBeginOfSpeech() {
			showTip(getString(R.string.voice_helper_speek));
			setVisibilitySafe(voiceInputBtn, View.GONE);
			setVisibilitySafe(voiceInputBar, View.GONE);
			setVisibilitySafe(animView, View.VISIBLE);
		}
	};
	
	/**
	 * Stores the hits and speaks the result prompt. The list row itself is appended in onCompleted
	 * once speech ends, because isSearchResult is set here.
	 */
	private void searchResult(List<UserInfo> userInfos) {
		this.userInfos = userInfos;
		needAnswer = false;
		isSearchResult = true;
		rightText = getString(R.string.voice_helper_search_result);
		helper.startSynthesizer(rightText, mTtsListener);
	}
	
	/**
	 * One chat row for VoiceHelperAdapter, where dataType decides which fields matter. Text rows
	 * use bean, the contact list uses userInfos, detail and phone rows use personInfo and the
	 * identity fields, and the countdown uses displayName.
	 */
	public static class UiBean {
		GrammerBean bean;
		List<UserInfo> userInfos;
		String displayName;
		String phoneNumber;
		int time;
		String name;
		long accountId;
		int dataType;
		boolean isFriend;
		boolean isMyself;
		PersonInfo personInfo;
		
		String uid;
		String borrowOrg;
	    String jid;
	    
	    boolean notLoginedIm;
		
		/**
		 * RIGHT rows hold the user's words and LEFT rows hold spoken replies, as built by the
		 * listeners and setRightTetx.
		 */
		static final int TYPE_VOICE_TEXT_RIGHT = 0;
		static final int TYPE_VOICE_TEXT_LEFT = 1;
		static final int TYPE_VOICE_CONTACT_LIST = 2;
		static final int TYPE_VOICE_CONTACT_DETAIL = 3;
		static final int TYPE_VOICE_COUNT_DOWN = 4;
		static final int TYPE_VOICE_PHONE_LIST = 5;

	}

     //-----------------------联系人详情----------------------------------
     /** mo info */
     private static class UiMoInfo {
         /**
          * Result of LoadMoDataTask. When e is set, info is treated as unusable.
          */
         PersonInfo info;
         boolean friendFlag;
         Exception e;
         int operaType;
     }

     /** im info */
     private static class UiImInfo {
         /**
          * Result of LoadImDataTask. e is set on any failure and sends onSuccess straight to
          * loadMoData.
          */
         String uid;
         boolean friendFlag;
         String iconUrl;
         String signature;

         Exception e;
     }

     /**
      * Adapter callback when a listed contact is picked. uid and operaType are stored in fields
      * because later tasks read them, then pending tasks are cancelled before the lookup chain
      * starts.
      */
     @Override
     public void onLoadPersion(String uid, int operaType) {
         accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
         this.uid = uid;
         this.operaType = operaType;
         tracker.cancellAllInterrupt();
         loadData(uid, operaType);
     }

     /**
      * Entry into the chain: FetchJidTask, then LoadImDataTask when a jid exists, then
      * LoadMoDataTask in every path.
      */
     private void loadData(String uid, int operaType) {
         tracker.cancellAllInterrupt();
         fetchJid(uid);
     }

     /**
      * fetch jid from uid, if not came from server then try to load data
      * @param uid
      */
     private void fetchJid(String uid) {
         FetchJidTask task = new FetchJidTask(tracker, getActivity());
         task.executeParallel(uid);
     }

     private class FetchJidTask extends MoAsyncTask<String, Void, String> {
         private Context context;

         public FetchJidTask(Tracker tracker, Context context) {
             super(tracker);
             this.context = context.getApplicationContext();
         }

         /**
          * Checks the local contact store first. Otherwise it asks the IM server by custom id and
          * saves a hit as a stranger for this account. It returns null on a miss or on any
          * exception.
          */
         @Override
         protected String doInBackground(String... params) {
             try {
                 String uid = params[0];
                 ImController im = ImController.getInstance(context);
                 MoContact c = MoContact.restoreWithUid(context, accountId, uid);
                 if (c != null) {
                     return c.getJid();
                 }

                 c = im.fetchUserDetail("customid", uid);
                 if (c != null && c.getJid() != null) {
                     c.setAccountId(accountId);
                     c.setTeamName("strangers");
                     c.setLastModification(System.currentTimeMillis());
                     c.save(context);
                     return c.getJid();
                 }
             } catch (Exception e) {
                 Logging.w("", e);
             }
             return null;
         }

         @Override
         protected void onSuccess(String result) {
             if (VoiceHelperFragment.this.getActivity() == null) {
                 return;
             }
             if (result == null) {
                 jid = null;
                 loadMoData(uid, operaType);
             } else {
                 jid = result;
                 loadImData(jid);
             }
         }
     }

     private void loadImData(String jid) {
         LoadImDataTask task = new LoadImDataTask(tracker, getActivity());
         task.executeParallel(jid);
     }

     private class LoadImDataTask extends MoAsyncTask<String, Void, UiImInfo> {
         private Context context;

         public LoadImDataTask(Tracker tracker, Context context) {
             super(tracker);
             this.context = context.getApplicationContext();
         }

         @Override
         protected UiImInfo doInBackground(String... params) {
             UiImInfo info = new UiImInfo();
             try {
                 String jid = params[0];
                 ImController im = ImController.getInstance(context);
                 boolean query = false;
                 long existId = -1;
                 MoContact c = MoContact.restoreWithJid(context, accountId, jid);
                 if (c == null) {
                     query = true;
                 } else if (!MoContact.isFriend(c) && (System.currentTimeMillis() - c.getLastModification() > 24 * 60 * 60 * 1000)) {
                     query = true;
                     existId = c.getId();
                 }

                 if (query) {
                     c = im.fetchUserDetail("username", JidManipulator.Factory.create().getUsername(jid));
                     if (c != null && c.getJid() != null) {
                         if (existId != -1) {
                             c.setId(existId);
                         }
                         c.setAccountId(accountId);
                         c.setTeamName("strangers");
                         c.setLastModification(System.currentTimeMillis());
                         c.save(context);
                     }
                 }

                 if (c != null) {
                     if (c.getCustomId() != null) {
                         info.uid = c.getCustomId();
                     }
                     info.friendFlag = MoContact.isFriend(c);
                     info.iconUrl = c.getImageUrl();
                     info.signature = c.getSignature();
                 }
             } catch (Exception e) {
                 info.e = e;
                 Logging.w("", e);
             }
             return info;
         }

         @Override
         protected void onSuccess(UiImInfo result) {
             if (VoiceHelperFragment.this.getActivity() == null) {
                 return;
             }
             if (result.e != null) {
                 loadMoData(uid, operaType);
             } else {
                 String selfJid = ImStatusProxy.Factory.getInstance().getJid();
                 if (result.friendFlag ) {
                     friendMode |= FRIEND_MODE_IM;
                 } else {
                     friendMode &= ~FRIEND_MODE_IM;
                 }

                 if (jid != null && jid.equalsIgnoreCase(selfJid)) {
                     friendMode |= FRIEND_MODE_MY_SELF;
                 }
                 loadMoData(uid, operaType);

             }
         }
     }

     /**
      * load data from mo server
      * @param uid
      * @param operaType
      */
     private void loadMoData(String uid, int operaType) {
         LoadMoDataTask task = new LoadMoDataTask(tracker, getActivity(), operaType);
         task.executeParallel(uid);
     }

     private class LoadMoDataTask extends MoAsyncTask<String, Void, UiMoInfo> {
         private Context context;
         private int operaType;

         public LoadMoDataTask(Tracker tracker, Context context, int operaType) {
             super(tracker);
             this.context = context.getApplicationContext();
             this.operaType = operaType;
         }

         @Override
         protected UiMoInfo doInBackground(String... params) {
             String uid = null;
             UiMoInfo uiInfo = new UiMoInfo();

             try {
                 uid = params[0];
                 MoFriend f = MoFriend.getMoFriendByUmId(context, uid);
                 if (f != null) {
                     uiInfo.friendFlag = true;
                 }

                 MessagingController impl = MessagingControllerImpl.getInstance(context);
                 PersonInfoResult result = impl.fetchPersonInfo(uid, null);
                 uiInfo.info = result.getValue();
                 uiInfo.operaType = operaType;
                 if (uiInfo.info == null) {
                     throw new RuntimeException("failed to fetch person info.");
                 }
             } catch (Exception e) {
                 Logging.w("failed to load contact(" + uid + ") detail.", e);
                 uiInfo.e = e;
             }
             return uiInfo;
         }

         @Override
         protected void onSuccess(UiMoInfo result) {
             if (VoiceHelperFragment.this.getActivity() == null) {
                 return;
             }
             boolean notLoginedIm = false;
             if ((result.e == null) && result.info != null) {
                 personInfo = result.info;
                 if (personInfo.getImFlag() == 0) {
                 	notLoginedIm = true;
                 }

                 if (result.friendFlag) {
                     friendMode |= FRIEND_MODE_MO;
                 } else {
                     friendMode &= ~FRIEND_MODE_MO;
                 }
                 String selfUid = LoginStatusProxy.Factory.getInstance().getUid();
                 if (uid != null && uid.equalsIgnoreCase(selfUid)) {
                     // This decision replaces the self bit that LoadImDataTask may have set, so
                     // the uid comparison wins when the two disagree.
                     friendMode |= FRIEND_MODE_MY_SELF;
                 } else {
                     friendMode &= ~FRIEND_MODE_MY_SELF;
                 }
                 setUiMoData(personInfo, result.operaType, notLoginedIm);

             } else {
                 isRecognizer = false;
                 needAnswer = false;
                 rightText = getString(R.string.voice_helper_contact_exception);
                 helper.startSynthesizer(rightText, mTtsListener);
             }
         }
     }

     /**
      * True when the contact is a friend on either the MO or the IM side.
      */
     private boolean isFriend() {
         return (friendMode & FRIEND_MODE_MO) != 0 || (friendMode & FRIEND_MODE_IM) != 0;
     }

     private boolean isMySelf() {
         return (friendMode & FRIEND_MODE_MY_SELF) != 0;
     }
     
     /**
      * Case 1 adds a contact detail row with friend and self state, cases 2 and 3 both show the
      * phone list, and case 4 starts the email dialogue with the contact's address. Any other
      * value does nothing.
      */
     private void setUiMoData(PersonInfo info, int operaType, boolean notLoginedIm) {
         switch (operaType) {
         case 1:
        	UiBean uiBean = new UiBean();
        	uiBean.personInfo = info;
        	uiBean.notLoginedIm = notLoginedIm;
            uiBean.isMyself = isMySelf();
            uiBean.isFriend = isFriend();
            uiBean.jid = jid;
            uiBean.uid = info.getUID();

            uiBean.name = info.getSURNAME();
            uiBean.borrowOrg = info.getBORROW_ORG();
            uiBean.accountId = accountId;
            uiBean.dataType = UiBean.TYPE_VOICE_CONTACT_DETAIL;
			datas.add(uiBean);
			adapter.setData(datas);
			break;
         case 2:
         case 3:
			onCallOrSms(info);
			break;
		case 4:
			onSendEmail(info.getEMAIL());
			break;
		default:
			break;
		}
	}
     /**
      * Needs an office IP number or a mobile number. With neither, it speaks the empty-number
      * reply and adds no list row.
      */
     private void onCallOrSms(PersonInfo info) {
    	 if (TextUtils.isEmpty(info.getIP_NO_OFFICE()) && TextUtils.isEmpty(info.getMOBILE_NO())) {
    		isRecognizer = false;
     		needAnswer = false;
     		rightText = getString(R.string.voice_helper_empty_phone_number);
     		helper.startSynthesizer(rightText, mTtsListener);
     	}else {
     		UiBean uiBean = new UiBean();
     		uiBean.personInfo = info;
     		uiBean.dataType =UiBean.TYPE_VOICE_PHONE_LIST;
     		datas.add(uiBean);
     		adapter.setData(datas);
     	}
     }

    @Override
    public void onClickTelPhone(String phoneNum, String displayName) {
        onSendCall(phoneNum, displayName);
    }

    @Override
    public void onClickCellPhone(String phoneNum, String displayName) {
        showPop(phoneNum, displayName);
    }
     //---------------------------------------------------------

     private void showPop(final String phoneNum, final String displayName) {
    	 phoneNumber = phoneNum;
    	 PupDialog pup = new PupDialog(getActivity());
 		pup.setPup(7,  new PupDialog.PupEvent() {
 			@Override
 			public void onEventItemClick(PupDialog pupid, View item,
 					int position) {
 				switch (position) {
 				case 0:
 					// With a usable SIM, the prompt sets isRecognizer, needAnswer and
 					// isSendMessage, so onCompleted starts the recognizer and its reply reaches
 					// sendSms. Both engines are destroyed first so the prompt starts fresh.
 					if (MoUtilites.isCanUseSim(getActivity())) {
 						isRecognizer = true;
 						needAnswer = true;
 						isSendMessage = true;
 						rightText  = getString(R.string.voice_helper_input_message);
 						helper.destroyUnderstanding();
 						helper.destroySynthesizer();
 						helper.startSynthesizer(rightText, mTtsListener);
 					}else {
 						isRecognizer = false;
 						needAnswer = false;
 						rightText = getString(R.string.voice_helper_no_sim_to_sms);
 						helper.destroyUnderstanding();
 						helper.destroySynthesizer();
 						helper.startSynthesizer(rightText, mTtsListener);
 					}
 					break;
 				case 1:
 					onSendCall(phoneNum, displayName);
 					break;
 				default:
 					break;
 				}

 			}
 		});
 		pup.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
     }

     /**
      * With a usable SIM, it starts a 3000 ms countdown ticking every 1000 ms, adds the countdown
      * row, and disables the list until the countdown finishes or is cancelled. Otherwise it
      * speaks the no-SIM reply.
      */
     private void onSendCall(String phoneNumber, String displayName) {
    	if (MoUtilites.isCanUseSim(getActivity())) {
			countDownTimer = new MyCountDownTimer(3000, 1000);
    		countDownTimer.setNumber(phoneNumber);
    		countDownTimer.start();
    		prepareToCall(displayName);
    		listView.setEnabled(false);
    	}else {
			isRecognizer = false;
			needAnswer = false;
    		rightText = getString(R.string.voice_helper_no_sim_to_call);
    		helper.startSynthesizer(rightText, mTtsListener);
    	}
	}
     
     /**
      * Forwards ticks and the finish to handler instead of touching views. onTick sends whole
      * seconds left, truncated, so 2999 ms gives 2.
      */
     private class MyCountDownTimer extends CountDownTimer {
 		private String number = "";

 		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
 			super(millisInFuture, countDownInterval);
 		}

 		@Override
 		public void onTick(long millisUntilFinished) {
 			int time = (int) (millisUntilFinished / 1000);
 			Message msg = new Message();
 			msg.what = COUNT_DOWN_INTERVAL;
 			msg.obj = time;
 			handler.sendMessage(msg);
 		}

 		@Override
 		public void onFinish() {
 			Message msg = new Message();
 			msg.what = COUNT_DOWN_FINISH;
 			msg.obj = number;
 			handler.sendMessage(msg);
 		}

 		public void setNumber(String number) {
 			this.number = number;
 		}
 	}
     
     /**
      * bean keeps a reference to this row so COUNT_DOWN_FINISH can remove it. Both adding and
      * removing the row pass true as the second setData argument.
      */
     private void prepareToCall(String displayName) {
 		bean = new UiBean();
 		bean.dataType = UiBean.TYPE_VOICE_COUNT_DOWN;
 		bean.displayName = displayName;
 		datas.add(bean);
 		adapter.setData(datas, true);
 	}
 	
 	private void startToCall(String number){
 		MoUtilites.onCallCellphone(getActivity(), number);
 	}

	/**
	 * The adapter hands over the label and row it bound, so ticks update the visible view and the
	 * finish removes that row.
	 */
	@Override
	public void onUpdateView(TextView countDownText, UiBean bean) {
		tv = countDownText;
		this.bean = bean;
	}
	
	/**
	 * Cancelling stops any later finish message, so no call is placed. The list is re-enabled here
	 * because COUNT_DOWN_FINISH will not run.
	 */
	@Override
	public void onCancelTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		listView.setEnabled(true);
	}

	/**
	 * Also reached from setUiMoData with the contact's address. Without a configured email account
	 * it only speaks a setup hint; otherwise it prompts for the subject and arms isSetSubject for
	 * the recognizer.
	 */
	@Override
	public void onSendEmail(String mailTo) {
		this.mailTo = mailTo;
		if (!MoUtilites.isSetEmailAccout(getActivity())) {
			isRecognizer = false;
			needAnswer = false;
			rightText = getString(R.string.voice_helper_set_email_account);
			helper.destroyUnderstanding();
			helper.destroySynthesizer();
			helper.startSynthesizer(rightText, mTtsListener);
		}else {
			isRecognizer = true;
			needAnswer = true;
			isSetSubject = true;
			rightText = getString(R.string.voice_helper_input_email_subject);
			helper.destroyUnderstanding();
			helper.destroySynthesizer();
			helper.startSynthesizer(rightText, mTtsListener);
		}
	}

	/**
	 * 根据姓名搜索联系人任务
	 */
	private class SearchPersonTask extends MoAsyncTask<Void, Void, List<UserInfo>> {

		private String name;
		private String company;

		public SearchPersonTask(Tracker tracker, String name, String company) {
			super(tracker);
			this.name = name;
			this.company = company;
		}

		/**
		 * Searches by name through controller. Only result code 400600 returns the list; any other
		 * code or exception returns null.
		 */
		@Override
		protected List<UserInfo> doInBackground(Void... params) {
			try {
				UserInfoResult result = controller.searchPersionByPinyin(name);
				if (result.getResultCode() == 400600) {
					return result.getUserInfos();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onSuccess(List<UserInfo> result) {
             if (VoiceHelperFragment.this.getActivity() == null) {
                 return;
             }
			if (null == result) {
				needAnswer = false;
				rightText = getString(R.string.voice_helper_find_empyty);
				helper.startSynthesizer(rightText, mTtsListener);
			}else {
				if (result.size() > 6) {
					if (company != null) {
						List<UserInfo> list = new ArrayList<UserInfo>();
						for (UserInfo userInfo : result) {
							if (userInfo.getDEPTDESCR().contains(company)) {
								list.add(userInfo);
							}
						}
						searchResult(list);
						return ;
					}
					userInfos = result;
					isRecognizer = true;
					needAnswer = true;
					isSearchContact  = true ;
					rightText = getString(R.string.voice_helper_input_company);
					helper.destroyUnderstanding();
					helper.destroySynthesizer();
					helper.startSynthesizer(rightText, mTtsListener);
				}else {
					searchResult(result);
				}
			}
		}
	}
	
	/**
	 * Creates a non-cancellable dialog only when none is showing, so repeated verify attempts do
	 * not stack dialogs.
	 */
	private void showProgress() {
		if (pd == null || !pd.isShowing()) {
			pd = new ProgressDialog(getActivity());
			pd.setCancelable(false);
			pd.setMessage(getString(R.string.verify_ad_loading));
			pd.show();
		}
	}

	/**
	 * Dismisses only a dialog that is still showing, so a call with no prior showProgress does
	 * nothing.
	 */
	private void hideProgress() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}
