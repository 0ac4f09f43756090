/*
 * Runs the one-time-code step of binding a phone: it shows the masked mobile number and a resend
 * countdown, sends the entered code on a background task, and finishes with RESULT_OK only after
 * the Result listener gets a login callback with progress 100 and no exception. Countdown ticks,
 * hiding the dialog, tip text and the final forward all pass through the handler, so listener
 * callbacks reach the views on the main thread. VerifyTask and the resend task share tracker and
 * the ProgressDialog pd, and each keeps the dialog up for at least MIN_SPENT_TIME. The clicked
 * flag blocks a second verify until onError clears it. Result is added to the controller in
 * onCreate and removed in onDestroy.
 */
package com.garnonia.mo.client.bind;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.lock.LockManager;
import com.garnonia.mo.client.lock.NoUnlock;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.login.MoLoginService;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.MessagingException;
import com.garnonia.mo.client.net.MessagingExceptionParser;
import com.garnonia.mo.client.net.SimpleMessagingListener;
import com.garnonia.mo.client.net.pojo.LoginResult;
import com.garnonia.mo.client.net.pojo.OtpCodeResult;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;

public class OtpActivity extends BackActivity implements View.OnClickListener,
		NoUnlock {

	/**
	 * Intent extra key for the mobile number; it is shown masked in the tip and passed with the
	 * code to controller.verifyOtp.
	 */
	public static final String PARAME_MOBILE = "parame_mobile";
	/**
	 * Handled by the handler: it marks the account as bound, stores the current uid as the last
	 * uid, clears the lock pattern and face data, and finishes with RESULT_OK.
	 */
	public static final int MSG_FORWARD_MAIN = 3;

	private static final int MSG_SHOW_TIP = 2;
	private static final int MSG_HIDEN_PROGRESS = 1;
	protected static final int MSG_REST_TIME = 0;

	/**
	 * Resend countdown length in seconds; processRestTime subtracts elapsed time from it, and a
	 * successful resend starts it again in full.
	 */
	private static final int DEFAULT_TIME_OUT = 90;
	private static final int MIN_SPENT_TIME = 2000; // 最小耗时时间（毫秒）

	private Result result;
	private Button restTimeView;
	private View submitView;
	private TextView tipView;
	private EditText otpCodeView;

	private MessagingController controller;
	private Preferences preferences;

	private MoAsyncTask.Tracker tracker;
	/**
	 * Only inserted into the tip text; nothing counts it down.
	 */
	private int inputTimeout = 180;
	private ProgressDialog pd;
	private String mobile;

	/**
	 * Set when a non-empty code is submitted and cleared only by onError, so repeated taps or DONE
	 * actions start one VerifyTask at a time.
	 */
	private boolean clicked;

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, the main
	 * thread, so messages sent from listener callbacks update views there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REST_TIME:
				// Shows the current value, then decrements and reschedules: from 3 it shows 3, 2,
				// 1, and at 0 it re-enables the button with the refetch text and sends no further
				// message, which ends the chain.
				if (restTime > 0) {
					restTimeView.setEnabled(false);
					restTimeView.setText(getString(
							R.string.login_verify_rest_time, restTime));
					restTime--;
					sendEmptyMessageDelayed(MSG_REST_TIME, 1000);
				} else {
					restTimeView.setEnabled(true);
					restTimeView.setText(R.string.login_verify_refetch);
				}
				break;
			case MSG_HIDEN_PROGRESS:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				break;
			case MSG_SHOW_TIP:
				if (msg.obj != null) {
					tipView.setText(msg.obj.toString());
				}
				break;
			case MSG_FORWARD_MAIN:
				preferences.setEverBinded(true);
				preferences.setLastUid(preferences.getUid());
				
				LockManager.getInstance().clearPattern();
				LockManager.getInstance().clearPersionFace(OtpActivity.this);
				pd.dismiss();
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Overwritten by processRestTime in onCreate before the first tick is shown.
	 */
	private int restTime = DEFAULT_TIME_OUT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otp);
		tracker = new MoAsyncTask.Tracker();
		preferences = Preferences.Factory.getInstance(this);
		result = new Result();
		controller = MessagingControllerImpl.getInstance(this);
		controller.addListener(result);
		// If the extra is missing, mobile is null and getFilterMobile returns it unchanged.
		mobile = getIntent().getStringExtra(PARAME_MOBILE);
		// --- tip message show on screen
		tipView = (TextView) findViewById(R.id.otp_tip);
		tipView.setText(getString(R.string.login_verify_tip,
				getFilterMobile(mobile), inputTimeout));

		otpCodeView = (EditText) findViewById(R.id.otp_code);
		otpCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the DONE action triggers verification; returning false leaves the event to
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onVerifyOtp();
				}
				return false;
			}
		});

		restTimeView = (Button) findViewById(R.id.otp_rest_time);
		restTimeView.setOnClickListener(this);
		
		// Must run before the first tick so the countdown resumes from the time already spent
		// instead of the full 90 seconds.
		processRestTime();
		handler.sendEmptyMessage(MSG_REST_TIME);

		submitView = findViewById(R.id.ok);
		submitView.setOnClickListener(this);
		pd = new ProgressDialog(this);
		// The dialog cannot be dismissed by the user; only the handler and the resend task's
		// onSuccess close it.
		pd.setCancelable(false);
		pd.setCanceledOnTouchOutside(false);
	}

	/**
	 * Treats getVerifyUmTime as an uptimeMillis timestamp: 30500 ms elapsed gives 90 - 30 = 60
	 * seconds left, and anything past 90 seconds clamps to 0, which shows the refetch button at
	 * once.
	 */
	private void processRestTime(){
		// 计算剩余时间 start
		long current = SystemClock.uptimeMillis();
		long spentTime = current - LoginStatusProxy.Factory.getInstance().getVerifyUmTime();
		restTime = DEFAULT_TIME_OUT - (int) (spentTime / 1000L);
		restTime = Math.max(0, restTime);
		// 计算剩余时间 end
	}
	
	/**
	 * Keeps the first length-8 characters and the last four and replaces the four between with
	 * asterisks, so "12345678901" becomes "123****8901"; for null or fewer than 8 characters the
	 * exception is logged and the input is returned as is.
	 */
	private String getFilterMobile(String mobile) {
		try {
			int length = mobile.length();
			mobile = mobile.substring(0, length - 8) + "****"
					+ mobile.substring(length - 4);
		} catch (Exception e) {
			Logging.w("", e);
		}
		return mobile;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected boolean needAddObserver() {
		return false;
	}

	@Override
	public void onClickLeft(View view) {
		// Both exit paths report RESULT_CANCELED, so only MSG_FORWARD_MAIN gives the caller
		// RESULT_OK.
		setResult(RESULT_CANCELED);
		super.onClickLeft(view);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			onVerifyOtp();
			break;
		case R.id.otp_rest_time:
			generateOtpCode();
			break;
		default:
			break;
		}
	}

	/**
	 * An empty code only sets an error on the field and leaves clicked false, so the user can
	 * retry at once.
	 */
	public void onVerifyOtp() {
		if (!clicked) {
			String otp = this.otpCodeView.getText().toString();
			if (TextUtils.isEmpty(otp)) {
				otpCodeView
						.setError(getString(R.string.login_verify_hint_password));
			} else {
				otpCodeView.setError(null);
				clicked = true;
				verifyOtp(otp);
			}
		}
	}

	private void verifyOtp(String otp) {
		new VerifyTask(this.tracker, this).executeParallel(otp);
	}

	private void generateOtpCode() {
		// Disables the resend button and shows the dialog; on success it updates the tip with the
		// newly returned mobile and restarts the countdown from 90, and on failure it shows the
		// parsed error and re-enables the button.
		new MoAsyncTask<Void, Void, Boolean>(tracker) {
			private MessagingException e;
			private String mobile;

			@Override
			protected void onPreExecute() {
				restTimeView.setEnabled(false);
				restTimeView.setText(R.string.login_verify_fetching);
				pd.setMessage(getString(R.string.login_verify_fetching));
				pd.show();
			};

			@Override
			protected Boolean doInBackground(Void... params) {
				long startTime = SystemClock.uptimeMillis();
				boolean result = false;
				try {
					OtpCodeResult value = controller.generateOtpCode();
					mobile = value.getMobile();
					result = true;
				} catch (MessagingException e) {
					Logging.w("", e);
					this.e = e;
				}
				// Pads the call to MIN_SPENT_TIME: a request that takes 600 ms sleeps another 1400
				// ms, and one over 2000 ms does not sleep.
				long restTime = SystemClock.uptimeMillis() - startTime;
				// 最小等待一段时间，提示客户
				restTime = Math.max(0, MIN_SPENT_TIME - restTime);
				if (restTime > 0) {
					try {
						Thread.sleep(restTime);
					} catch (InterruptedException e) {
					}
				}
				return result;
			}

			protected void onSuccess(Boolean result) {
				pd.dismiss();
				if (result) {
					tipView.setText(getString(R.string.login_verify_tip,
							getFilterMobile(mobile), inputTimeout));

					OtpActivity.this.restTime = DEFAULT_TIME_OUT;
					OtpActivity.this.handler.sendEmptyMessage(MSG_REST_TIME);
				} else {
					String error = new MessagingExceptionParser(e)
							.getErrorMessage(OtpActivity.this
									.getApplicationContext());
					onError(error);
					restTimeView.setText(R.string.login_verify_refetch);
					restTimeView.setEnabled(true);
				}
			};
		}.executeParallel();
	}

	/**
	 * With no exception, only progress 100 acts, by posting MSG_FORWARD_MAIN; any exception clears
	 * the verified flag, sets login state 0 and shows the error, which also clears clicked.
	 */
	private class Result extends SimpleMessagingListener {

		@Override
		public void login(MessagingException e, int progress, LoginResult value) {
			Logging.i("login " + progress + ", has exception:" + (e != null));
			if (e == null) {
				if (progress == 100) {
					handler.sendEmptyMessage(MSG_FORWARD_MAIN);
				}
			} else {
				preferences.setVerifyUmPassed(false);
				preferences.setLoginState(0);
				onError(new MessagingExceptionParser(e)
						.getErrorMessage(getApplicationContext()));
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the tasks started with tracker and unregisters the listener added in onCreate.
		tracker.cancellAllInterrupt();
		controller.removeListener(result);
	}

	/**
	 * Runs verifyOtp, bind, the preference updates and the forced login status change in that
	 * order; a MessagingException from verifyOtp or bind skips every later step, so the flags are
	 * set only after both succeed.
	 */
	private class VerifyTask extends MoAsyncTask<String, Void, Boolean> {
		private Context context;
		private MessagingException e;

		public VerifyTask(Tracker tracker, Context context) {
			super(tracker);
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			pd.setMessage(getString(R.string.login_verifying));
			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			long startTime = SystemClock.uptimeMillis();
			boolean result = false;
			try {
				controller.verifyOtp(mobile, params[0]);
				controller.bind();
				preferences.setVerifyUmPassed(true);
				preferences.setLoginState(1);
				MoLoginService.actionLoginForceStatusChange(context);
				result = true;
			} catch (MessagingException e) {
				this.e = e;
			}
			long restTime = SystemClock.uptimeMillis() - startTime;
			// 最小等待一段时间，提示客户
			restTime = Math.max(0, MIN_SPENT_TIME - restTime);
			if (restTime > 0) {
				try {
					Thread.sleep(restTime);
				} catch (InterruptedException e) {
				}
			}
			return result;
		}

		/**
		 * On success the dialog stays up until MSG_FORWARD_MAIN or an error from the listener
		 * closes it.
		 */
		protected void onSuccess(Boolean result) {
			if (result) {
			} else {
				String error = new MessagingExceptionParser(e)
						.getErrorMessage(OtpActivity.this
								.getApplicationContext());
				onError(error);
			}
		}

	}

	/**
	 * Works through the handler so both the listener callback and task onSuccess can call it;
	 * clearing clicked lets the user submit again.
	 */
	private void onError(String error) {
		handler.sendEmptyMessage(MSG_HIDEN_PROGRESS);
		handler.sendMessage(handler.obtainMessage(MSG_SHOW_TIP, error));
		clicked = false;
	}

}
