/*
 * Drives the account and password screen used when binding. login validates the input and then
 * either connects free WiFi through WifiAdmin first or calls loginInner directly; loginInner runs
 * LoginTask, which calls verifyUm in the background. Results come back through the result listener
 * and the LoginStatusProxy observer, which post messages to handler so dialogs and navigation run
 * on the handler's thread. A verified account with a mobile number goes to OtpActivity; without
 * one, the login state is forced and status 3 forwards to MainActivity. The clicked flag blocks
 * repeat submits until an error, a cancel or the OTP step resets it.
 */
package com.garnonia.mo.client.bind;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnonia.mo.client.CommonDialog;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.freewifi.FreeWifiTipActivity;
import com.garnonia.mo.client.freewifi.WifiAdmin;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.login.MoLoginService;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.SimpleMessagingListener;
import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.garnonia.mo.client.net.pojo.VerifyUmResult;
import com.garnonia.mo.client.pattern.ChooseLockPattern;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.CompatibleCheckBox;

import java.util.HashMap;

/**
 * 绑定的时候用来验证账号密码的界面.
 */
public class BindFragment extends Fragment implements View.OnClickListener, WifiAdmin.Callback {

    /**
     * The "what" codes handled by handler. Each value is distinct so the switch can tell them
     * apart.
     */
    private static final int MSG_SHOW_PROGRESS = 0;
    private static final int MSG_HIDEN_PROGRESS = 1;
    private static final int MSG_SHOW_TIP = 2;
    private static final int MSG_FORWARD_MAIN = 3;
    private static final int MSG_LOGIN = 4;
    private static final int MSG_OTP = 5;
    private static final int MSG_LOGININNER = 6;
    private static final int MSG_FW_FINDING_FAILED = 7;
    private static final int MSG_FW_LOGIN_FAILED = 8;

    /**
     * Tell onActivityResult whether the result came from OtpActivity or ChooseLockPattern.
     */
    private static final int REQUEST_CODE_OTP = 1;
    private static final int REQUEST_CODE_PATTERN = 2;

    private CompatibleCheckBox freeWifiCheckedView;

    private View loginContentView;
    private View unlockPhoneView;
    private TextView freeWifiTipView;
    private View unlockFlowView;

    private Button loginButton;
    private View accountDeleteView;
    private View passwordDeleteView;
    private EditText accountEdit;
    private EditText passwordEdit;

    private Activity activity;

    /**
     * One progress dialog, reused by showProgress while it is still showing.
     */
    private ProgressDialog pd;
    
    /**
     * At most one CommonDialog is tracked. Login tips reuse it while it is showing; the two free
     * WiFi failure cases dismiss it and build a new one.
     */
    private CommonDialog d;
    
    /**
     * Set only in login, before any work starts. Every error path, the WiFi cancel, the OTP launch
     * and both WiFi failure dialogs reset it; a successful login leaves it set.
     */
    private boolean clicked;//用户是否点击事件

    /**
     * Every UI change requested by the listeners and callbacks is routed through here. The
     * getActivity() checks skip dialog work once the fragment is detached.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_HIDEN_PROGRESS:
                if (getActivity() != null) {
                    hideProgress();
                }
                break;

            case MSG_SHOW_PROGRESS:
                if (getActivity() != null) {
                    showProgress();
                }
                break;

            case MSG_SHOW_TIP:
                if (msg.obj != null && getActivity() != null) {
                	// If a tip is already showing, it is rewritten in place as a single OK button
                	// with the new message, so no second dialog is stacked.
                	if(d != null && d.isShowing()){
                		d.showNegativeButton(false);
                		d.setPositiveText(R.string.action_ok);
                		d.setMessage(msg.obj.toString());
                	}else{
                		d = new CommonDialog(getActivity());
                		d.setTitle(R.string.login_fail);
                		d.setMessage(msg.obj.toString());
                		d.show();
                	}
                }
                break;
                
            // Free WiFi was not found. The dialog offers a plain login: yes calls loginInner, and
            // no only closes it. clicked is already false, so the user can tap login again.
            case MSG_FW_FINDING_FAILED:
            	hideProgress();
            	UiUtilities.dismissDialog(d);
            	clicked = false;
            	d = new CommonDialog(activity);
            	d.showNegativeButton(true);
        		d.setPositiveText(R.string.action_yes);
        		d.setNegativeText(R.string.action_no);
        		d.setTitle(R.string.free_wifi_find_failed);
        		d.setMessage(R.string.free_wifi_find_failed_tip);
        		d.setOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							loginInner();
						}
					}
				});
        		d.show();
            	break;
            	
            // Same flow as the not-found case, but shown when logging in to free WiFi fails.
            case MSG_FW_LOGIN_FAILED:
            	hideProgress();
            	UiUtilities.dismissDialog(d);
            	clicked = false;
            	d = new CommonDialog(activity);
            	d.showNegativeButton(true);
        		d.setPositiveText(R.string.action_yes);
        		d.setNegativeText(R.string.action_no);
        		d.setTitle(R.string.free_wifi_login_failed);
        		d.setMessage(R.string.free_wifi_login_failed_tip);
        		d.setOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							loginInner();
						}
					}
				});
        		d.show();
            	break;

            // Verification passed and no mobile number came back, so no OTP is needed. This marks
            // the account verified and asks MoLoginService to change the login status; the
            // observer then sees status 3 and forwards.
            case MSG_LOGIN:
                preferences.setVerifyUmPassed(true);
                // 1: 已登录状态
                preferences.setLoginState(1);
                MoLoginService.actionLoginForceStatusChange(activity);
                break;

            case MSG_FORWARD_MAIN:
            	// Stores the uid that just logged in. onCreateView pre-fills the account field
            	// from getLastUid next time.
            	preferences.setLastUid(preferences.getUid());
            	MainActivity.actionStart(activity);
            	if(getActivity() != null){
            		getActivity().finish();
            	}
                break;

            // Opens OtpActivity with the returned mobile number. The listener and observer are
            // removed so that events arriving while OTP is in front do not drive this screen;
            // onActivityResult adds them back if OTP does not return RESULT_OK.
            case MSG_OTP:
                Intent intent = new Intent(activity, OtpActivity.class);
                intent.putExtra("parame_mobile", msg.obj.toString());
                startActivityForResult(intent, REQUEST_CODE_OTP);
                controller.removeListener(result);
                proxy.removeObserver(observer);

                handler.sendEmptyMessage(MSG_HIDEN_PROGRESS);
                clicked = false;
                break;
                
            case MSG_LOGININNER:
            	loginInner();
            	break;
            default:
                break;
            }
        };
    };
    /**
     * Handles only progress 0, which shows the progress dialog, and progress 100, which finishes
     * verification; other progress values are ignored. Any exception ends the attempt, either
     * through onErrorNoPhone or through a tip built from the parsed error message.
     */
    private SimpleMessagingListener result = new SimpleMessagingListener() {
        @Override
        public void verifyUm(MessagingException exception, int progress, VerifyUmResult result) {
            Logging.i("verifyUm " + progress + ", has exception:" + (exception != null));

            if (exception == null) {
                if (progress == 0) {
                    handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                } else if (progress == 100) {
                    // Records the verification time as uptimeMillis, which counts time since boot
                    // and not wall-clock time.
                    proxy.setVerifyUmTime(SystemClock.uptimeMillis());
                    String mobile = result.getMobile();
                    if (!TextUtils.isEmpty(mobile)) {
                        handler.sendMessage(handler.obtainMessage(MSG_OTP, mobile));
                    } else {
                        handler.sendEmptyMessage(MSG_LOGIN);
                    }
                }
            } else {
                if (exception.getErrorCode() == 400213) {// 老用户未更新客户端绑定手机号
                    onErrorNoPhone();
                } else {
                    onError(new MessagingExceptionParser(exception).getErrorMessage(activity));
                }
            }
        }
    };
    private LoginStatusProxy proxy;
    private Preferences preferences;
    private MoAsyncTask.Tracker tracker;
    private MessagingController controller;
    /**
     * Mirrors the login status from the proxy. The failure branch undoes what MSG_LOGIN set and
     * shows the proxy's failure reason.
     */
    private LoginStatusProxy.Observer observer = new LoginStatusProxy.Observer() {
        @Override
        public void onStatusChange(int status) {
            Logging.i("bind onStatusChange status:" + status);

            // 1: 登录中, 2: 登录失败, 3: 已登录
            if (status == 1) {
                handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            } else if (status == 2) {
                // Clears the verified flag and sets the login state to 0, reversing the values
                // MSG_LOGIN writes.
                preferences.setVerifyUmPassed(false);
                preferences.setLoginState(0);
                onError(proxy.getFailReason());
            } else if (status == 3) {
                handler.sendEmptyMessage(MSG_FORWARD_MAIN);
            }
        }

        @Override
        public void onRpadInfoChange(RpadInfo rpadInfo) {
        }
    };
    private WifiAdmin wifiAdmin;
    
    /**
     * Shows the clear button only while the field has text. The first character typed also removes
     * any error left by validate.
     */
    private TextWatcher accountWatcher = new TextWatcher() {
    	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(null != s && s.length()>0){
				UiUtilities.setVisibilitySafe(accountDeleteView, View.VISIBLE);
				accountEdit.setError(null);
			} else {
				UiUtilities.setVisibilitySafe(accountDeleteView, View.GONE);
			}
		}
	};
	
	/**
	 * Same behaviour as accountWatcher, applied to the password field and its clear button.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(null != s && s.length()>0){
				UiUtilities.setVisibilitySafe(passwordDeleteView, View.VISIBLE);
				passwordEdit.setError(null);
			} else {
				UiUtilities.setVisibilitySafe(passwordDeleteView, View.GONE);
			}
		}
	};
	
	/**
	 * Attached only to the cancelable progress dialog shown during the free WiFi steps. Cancelling
	 * stops WifiAdmin and allows login again.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			closeWifiAdmin();
			clicked = false;
		}
	};

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for intents and dialogs, and cleared in onDestroy. Unlike getActivity(), it stays
        // set after onDetach.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logging.i(this + " onCreate");

        // LoginTask registers with this tracker, so onDestroy can cancel and interrupt any task
        // still running.
        tracker = new MoAsyncTask.Tracker();
        // Must be set here because onCreateView reads preferences to pre-fill fields and restore
        // the checkbox.
        preferences = Preferences.Factory.getInstance(activity);

        controller = MessagingControllerImpl.getInstance(getActivity());
        // The listener and observer stay registered for the fragment's whole life, except while
        // OtpActivity is in front. Both are removed in onDestroy.
        controller.addListener(result);
        proxy = LoginStatusProxy.Factory.getInstance();
        proxy.addObserver(observer);
    }

    /**
     * Replays the proxy's current status through the observer once the activity exists. For
     * example, if the status is already 3 at this point, the fragment goes straight to
     * MainActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logging.i(this + " onActivityCreated");

        // 让当前的状态刷新一遍.
        observer.onStatusChange(proxy.getStatus());
    }

    @Override
    public void onStart() {
        super.onStart();
        Logging.i(this + " onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logging.i(this + " onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logging.i(this + " onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logging.i(this + " onStop");
    }

    /**
     * After OTP succeeds, the user sets up a pattern when pattern login is enabled; otherwise the
     * fragment goes straight to main. Any result from the pattern screen forwards to main,
     * whatever its resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logging.i(this + " onActivityResult resultCode:" + resultCode);
        // when otp is not passed, add result and observer here again.
        if (requestCode == REQUEST_CODE_OTP) {
            if (resultCode == Activity.RESULT_OK) {
                if (preferences.isPatternLoginEnabled()) {
                    Intent pIntent = new Intent(activity, ChooseLockPattern.class);
                    startActivityForResult(pIntent, REQUEST_CODE_PATTERN);
                } else {
                    handler.sendEmptyMessage(MSG_FORWARD_MAIN);
                }
            } else {
                controller.addListener(result);
                proxy.addObserver(observer);
            }
        } else if (requestCode == REQUEST_CODE_PATTERN) {
            handler.sendEmptyMessage(MSG_FORWARD_MAIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);

        // When free WiFi is disabled, the checkbox container is hidden and the box starts
        // unchecked, so login never takes the WiFi path.
        final boolean isFreeWifiEnabled = MoEnvironment.getInstance().isFreeWifiEnabled();
        freeWifiTipView = (TextView) root.findViewById(R.id.free_wifi_tip);
        freeWifiTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FreeWifiTipActivity.actionStart(activity);
	        }});

		freeWifiCheckedView = (CompatibleCheckBox) root.findViewById(R.id.free_wifi);
		boolean isChecked = false;
		if (isFreeWifiEnabled) {
			isChecked = preferences.isFreeWifiChecked(); //免费WIFI方式：根据之前的记录，获取当前状态
		}
		// Runs before the listener is attached, so restoring the saved state does not write it
		// back to preferences.
		freeWifiCheckedView.setChecked(isChecked);
		freeWifiCheckedView
				.setOnCheckedChangeListener(new CompatibleCheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompatibleCheckBox buttonView, boolean isChecked) {
						preferences.setFreeWifiChecked(isChecked);
					}
				});

		// Exactly one of free_wifi_container and empty_container is visible, chosen by the same
		// flag.
		UiUtilities.setVisibilitySafe(root, R.id.free_wifi_container, isFreeWifiEnabled ? View.VISIBLE : View.GONE); //免费Wifi login前面的选择框
        UiUtilities.setVisibilitySafe(root, R.id.empty_container, !isFreeWifiEnabled ? View.VISIBLE : View.GONE);

        loginContentView = root.findViewById(R.id.login_content);
        loginContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtilities.hideInputMethod(getActivity());
            }
        });

		unlockPhoneView = root.findViewById(R.id.unlock_phone);
        // Only reports an analytics event on ACTION_DOWN. Returning false lets the view handle the
        // touch as usual.
        unlockPhoneView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    HashMap<String, String> maps = new HashMap<String, String>();
                    maps.put("\u8d26\u53f7\u89e3\u9501", LoginStatusProxy.Factory.getInstance().getUid());
                    MoTCAgent.onEvent(activity, "\u767b\u5f55\u754c\u9762", "\u8d26\u53f7\u89e3\u9501", maps);
                }
                return false;
            }

        });

        unlockFlowView = root.findViewById(R.id.unlock_flow);
        unlockFlowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnlockFlowActivity.actionStart(activity);
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("\u89e3\u9501\u6307\u5357", LoginStatusProxy.Factory.getInstance().getUid());
				MoTCAgent.onEvent(activity, "\u767b\u5f55\u754c\u9762", "\u89e3\u9501\u6307\u5357", maps);
			}
		});
        
        loginButton = (Button) root.findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        accountEdit = (EditText) root.findViewById(R.id.login_account_edit);
        accountEdit.addTextChangedListener(accountWatcher);
        passwordEdit = (EditText) root.findViewById(R.id.login_password_edit);
        // The Done key submits the form the same way as the login button. Returning false keeps
        // the editor's default handling of the action.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                }
                return false;
            }
        });
        passwordEdit.addTextChangedListener(passwordWatcher);

        accountDeleteView = root.findViewById(R.id.login_account_delete);
        accountDeleteView.setOnClickListener(this);
        passwordDeleteView = root.findViewById(R.id.login_password_delete);
        passwordDeleteView.setOnClickListener(this);

        // Setting the text triggers accountWatcher, so the clear button's visibility matches the
        // pre-filled value.
        accountEdit.setText(preferences.getLastUid());
        // 测试环境预填测试密码
        if (MoEnvironment.getInstance().isStg()) {
        	passwordEdit.setText("STG_TEST_PASSWORD");
        }

        return root;
    }

    /**
     * Detaches every listener set in onCreateView and drops the view references, so nothing keeps
     * the old view tree alive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logging.i(this + " onDestroyView");

        loginContentView.setOnClickListener(null);
        loginContentView = null;

        unlockFlowView.setOnClickListener(null);
        unlockFlowView = null;

        loginButton.setOnClickListener(null);
        loginButton = null;

        accountDeleteView.setOnClickListener(null);
        accountDeleteView = null;

        passwordDeleteView.setOnClickListener(null);
        passwordDeleteView = null;

        accountEdit.clearFocus();
        accountEdit.removeTextChangedListener(accountWatcher);
        accountWatcher = null;
        accountEdit = null;

        passwordEdit.clearFocus();
        passwordEdit.setOnEditorActionListener(null);
        passwordEdit.removeTextChangedListener(passwordWatcher);
        passwordWatcher = null;
        passwordEdit = null;
        
        unlockPhoneView.setOnTouchListener(null);
        unlockPhoneView = null;
        
        freeWifiTipView.setOnClickListener(null);
        freeWifiTipView = null;
        
        
        freeWifiCheckedView.setOnCheckedChangeListener(null);
        freeWifiCheckedView = null;
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logging.i(this + " onDestroy");

        // Unregisters first, then cancels tasks and stops WiFi, then drops references. Clearing
        // pending handler messages stops delayed ones, such as MSG_LOGININNER, from running after
        // the fields are nulled.
        controller.removeListener(result);
        proxy.removeObserver(observer);
        tracker.cancellAllInterrupt();
        closeWifiAdmin();

        result = null;
        observer = null;
        controller = null;
        proxy = null;
        preferences = null;
        tracker = null;
        activity = null;
        d = null;
        pd = null;

        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Dispatches clicks for the login button and both clear buttons, which are the only views that
     * use this fragment as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_account_delete:
            accountEdit.setText(null);
            break;
        case R.id.login_password_delete:
            passwordEdit.setText(null);
            break;
        case R.id.login:
            login();
            break;
        default:
            break;
        }
    }

    /**
     * Does nothing while an attempt is running or when validate fails. With the free WiFi box
     * checked, login waits for onWifiStatusChange to report a connection before loginInner runs.
     */
    private void login() {
        if (!clicked && validate()) {
            clicked = true;
            UiUtilities.hideInputMethod(getActivity());
            boolean isChecked = freeWifiCheckedView.isChecked();
            if (isChecked) {
                // 连接wifi后再登陆
                openWifiAdmin();
            } else {
                // 直接登陆
                loginInner();
            }

        }
    }

    /**
     * The account is trimmed but the password is used exactly as typed. The outcome arrives
     * through the result listener, not from this call.
     */
    private void loginInner() {
        String uid = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        new LoginTask(tracker, uid, password).executeParallel();
    }

    /**
     * Creates a new WifiAdmin for every attempt, with this fragment as its callback. resume starts
     * the process, and progress arrives in onWifiStatusChange.
     */
    private void openWifiAdmin() {
        String uid = "";
        String password = "";

        if (MoEnvironment.getInstance().isStg()) {
            uid = "ex-testuser001";
            password = "STG_WIFI_PASSWORD";
        } else {
            uid = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString();
        }
        wifiAdmin = new WifiAdmin(activity);
        wifiAdmin.setUid(uid);
        wifiAdmin.setPassword(password);
        wifiAdmin.setCallback(this);
        wifiAdmin.resume();
    }

    /**
     * Pauses WifiAdmin and detaches its callback. It does nothing when no WifiAdmin is open, so it
     * can be called more than once.
     */
    private void closeWifiAdmin() {
        if (wifiAdmin != null) {
            wifiAdmin.pause();
            wifiAdmin.setCallback(null);
            wifiAdmin = null;
        }
    }

    /**
     * The password is checked only when the account is not empty, so at most one field gets an
     * error. Example: with both fields empty, only the account field shows an error and receives
     * focus.
     */
    private boolean validate() {
        boolean valid = false;

        String mobile = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            accountEdit.setError(getString(R.string.login_um_account_error_empty));
            UiUtilities.requestFocus(accountEdit);
        } else {
            String password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                passwordEdit.setError(getString(R.string.login_um_password_error_empty));
                UiUtilities.requestFocus(passwordEdit);
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Moves the callback onto the handler. Once closeWifiAdmin has run, wifiAdmin is null and
     * later status reports are dropped. Each status updates the cancelable progress text. Statuses
     * 16, 8 and 14 end the WiFi step and queue a follow-up message after 500 ms; any other status
     * only updates the text.
     */
    @Override
    public void onWifiStatusChange(final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(wifiAdmin != null){
                	showProgress(wifiAdmin.convert2Tip(status), true, cancelListener);
                    if (status == 16) {
                        // 免费WiFi已连上, 继续账号登录
                        closeWifiAdmin();
                        handler.sendEmptyMessageDelayed(MSG_LOGININNER, 500);
                    } else if (status == 8) {
                        // 未找到免费WiFi
                        closeWifiAdmin();
                        handler.sendEmptyMessageDelayed(MSG_FW_FINDING_FAILED, 500);
                    } else if (status == 14) {
                        // 免费WiFi登录失败
                        closeWifiAdmin();
                        handler.sendEmptyMessageDelayed(MSG_FW_LOGIN_FAILED, 500);
                    }
                }
            }
        });
    }

    /**
     * The default progress dialog for an account login. It cannot be cancelled and has no cancel
     * listener.
     */
    private void showProgress() {
        showProgress(getString(R.string.login_status_logining), false, null);
    }

    /**
     * If the dialog is already showing, its cancelability, listener and message are updated in
     * place. Otherwise a new one is created, so one dialog carries the WiFi steps and then the
     * login.
     */
    private void showProgress(CharSequence message, boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        if (pd != null && pd.isShowing()) {
            pd.setCancelable(cancelable);
            pd.setOnCancelListener(cancelListener);
            pd.setMessage(message);
        } else {
            pd = new ProgressDialog(getActivity());
            pd.setCancelable(cancelable);
            pd.setOnCancelListener(cancelListener);
            pd.setMessage(message);
            pd.show();
        }
    }

    private void hideProgress() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Both messages go to the same handler, so the progress dialog is hidden before the tip
     * appears. clicked is reset at once, not when the messages run.
     */
    private void onError(String content) {
        handler.sendEmptyMessage(MSG_HIDEN_PROGRESS);
        handler.sendMessage(handler.obtainMessage(MSG_SHOW_TIP, content));
        clicked = false;
    }

    /**
     * Starts UpdatePhoneTipActivity directly rather than through the handler, then hides the
     * progress dialog and allows another attempt.
     */
    private void onErrorNoPhone() {
        UpdatePhoneTipActivity.actionStart(activity);
        handler.sendEmptyMessage(MSG_HIDEN_PROGRESS);
        clicked = false;
    }

    /**
     * Carries the typed credentials to a background thread. It returns nothing; verifyUm reports
     * back through the result listener.
     */
    private class LoginTask extends MoAsyncTask<Void, Void, Void> {
        private String account;
        private String password;

        public LoginTask(MoAsyncTask.Tracker tracker, String account, String password) {
            super(tracker);
            this.account = account;
            this.password = password;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Saves the uid in both preferences and the proxy and clears the locked flag before
            // verifying. The third argument is true only when the device has never been bound.
            preferences.setUid(account);
            proxy.setUid(account);
            proxy.setAccountLocked(false);
            controller.verifyUm(account, password, !preferences.isEverBinded());
            return null;
        }
    }

}
