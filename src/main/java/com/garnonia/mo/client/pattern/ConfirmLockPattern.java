/*
 * Shows a full-screen lock-pattern check and finishes the activity with RESULT_OK once the drawn
 * pattern matches the stored one. The activity only hosts a fragment placed in the content
 * container. The fragment inflates the layout, reads optional prompt texts from the launching
 * intent, and hands pattern events to a ConfirmPatternListener, which calls back into updateStage
 * and postClearPatternRunnable. A ClearPatternRunnable posted on the pattern view wipes a wrong
 * pattern after a delay. Subclasses adjust behaviour through the protected hooks createFragment,
 * isHideActionbar, isHidenFreeWifi, onFreeWifiClicked and onCheckSuccess.
 */
package com.garnonia.mo.client.pattern;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.freewifi.FreeWifiSettingActivity;
import com.garnonia.mo.client.im.LoadImageTask;
import com.garnonia.mo.client.im.provider.entity.MoAccount;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.pattern.view.LinearLayoutWithDefaultTouchRecepient;
import com.garnonia.mo.client.pattern.view.LockPatternView;
import com.garnonia.mo.client.pattern.view.PatternTrackLayout;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoImageFetcher;
import com.garnonia.mo.client.view.LoadCacheImageView;
import com.garnonia.mo.client.view.UnlockFlowLayout;

import java.io.File;

@NBSInstrumented
public class ConfirmLockPattern extends Activity {

	/**
	 * Prefix for the intent extra keys below; each key carries optional prompt text that replaces
	 * the default string resource in updateStage.
	 */
	public final static String PACKAGE = "com.garnonia.moclient";

	public final static String HEADER_TEXT = PACKAGE
			+ ".ConfirmLockPattern.header";

	public final static String FOOTER_TEXT = PACKAGE
			+ ".ConfirmLockPattern.footer";

	public final static String HEADER_WRONG_TEXT = PACKAGE
			+ ".ConfirmLockPattern.header_wrong";

	public final static String FOOTER_WRONG_TEXT = PACKAGE
			+ ".ConfirmLockPattern.footer_wrong";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hidden by default; CloseConfirmLockPattern returns false to keep its custom bar.
		if (isHideActionbar()) {
			ActionBar actionbar = getActionBar();
			actionbar.hide();
		}
		// After recreation the framework restores the fragment into the content container, so a
		// fresh one is created only when none exists, keeping the restored instance instead of
		// replacing it.
		Fragment fragment = getFragmentManager().findFragmentById(
				android.R.id.content);
		if (fragment == null) {
			fragment = createFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(android.R.id.content, fragment);
			ft.commitAllowingStateLoss();
		}
	}

	protected boolean isHideActionbar() {
		return true;
	}

	protected Fragment createFragment() {
		return new ConfirmLockPatternFragment();
	}

	/**
	 * Hook run by ConfirmPatternListener after a correct pattern, after setResult and before
	 * finish; empty here.
	 */
	protected void onCheckSuccess() {
	}

	// 隐藏免费wifi
	protected boolean isHidenFreeWifi() {
		// When true the fragment sets the free-wifi view to GONE, so the view is hidden unless a
		// subclass returns false.
		return true;
	}

	protected void onFreeWifiClicked(View v) {
		FreeWifiSettingActivity.actionStart(ConfirmLockPattern.this);
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getFragmentManager().findFragmentById(
				android.R.id.content);
		// let the fragment consume the key first, otherwise send the task to back
		if (fragment == null || !(fragment instanceof ConfirmLockPatternFragment)
				|| !((ConfirmLockPatternFragment) fragment).onBackPressed()) {
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}

	/**
	 * Screen states that updateStage maps to header, footer and pattern-view enablement; LockedOut
	 * is entered from handleAttemptLockout while a stored lockout deadline is pending.
	 */
	enum Stage {
		/**
		 * The user needs to confirm his pattern
		 */
		NeedToUnlock,
		/**
		 * The user has entered the wrong pattern
		 */
		NeedToUnlockWrong,

		/**
		 * The user is locked out due to too many fails
		 */
		LockedOut
	}

	public static class ConfirmLockPatternFragment extends Fragment {

		private LockPatternView.OnPatternListener mConfirmExistingLockPatternListener;

		private TextView freeWifiView;

		private TextView mHeaderText2View;
		TextView mFooterTextView;
		TextView mHeaderTextView;
		LockPatternView mLockPatternView;
		LockPatternUtils mLockPatternUtils;
		/**
		 * Wrong attempts for this screen; onResume reloads it from the persisted error count, and
		 * ConfirmPatternListener increments it and logs out at 5.
		 */
		int mNumWrongConfirmAttempts;
		private CountDownTimer mCountdownTimer;
		/**
		 * Shared with ConfirmPatternListener so a pending post can be cancelled through the same
		 * reference in removeCallbacks.
		 */
		Runnable mClearPatternRunnable = new ClearPatternRunnable(this);

		// caller-supplied text for various prompts
		private CharSequence mHeaderText;
		private CharSequence mFooterText;
		private CharSequence mHeaderWrongText;
		private CharSequence mFooterWrongText;
		protected LoadCacheImageView mHeadIconView;
		protected PatternTrackLayout patternTrackLayout;
		protected View patternTrackContainer;

		/**
		 * The listener keeps this fragment reference and reads its package-private fields (pattern
		 * view, utils, attempt count) directly.
		 */
		public ConfirmLockPatternFragment() {
			mConfirmExistingLockPatternListener = new ConfirmPatternListener(
					this);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// Relies on onCreate having built mLockPatternUtils, which the fragment lifecycle runs
			// before onCreateView.
			final ViewGroup v = (ViewGroup) inflater.inflate(
					R.layout.confirm_lock_pattern, container, false);

			patternTrackContainer = v.findViewById(R.id.pattern_track_container);
			patternTrackLayout = (PatternTrackLayout) v.findViewById(R.id.pattern_track);
			mHeadIconView = (LoadCacheImageView) v.findViewById(R.id.head_icon);
			mHeaderTextView = (TextView) v.findViewById(R.id.headerText);
			mHeaderText2View = (TextView) v.findViewById(R.id.headerText2);
			mLockPatternView = (LockPatternView) v
					.findViewById(R.id.lockPattern);
			mFooterTextView = (TextView) v.findViewById(R.id.footerText);
			// The footer acts as a forgotten-pattern link: it clears the stored pattern, logs out
			// and restarts the app, like the five-wrong-attempts path in ConfirmPatternListener
			// but without resetting the binding flag.
			mFooterTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mLockPatternUtils.clearLockPattern();
					LoginStatusProxy.Factory.getInstance().logout(getActivity());
					LoginStatusProxy.Factory.getInstance().restartApp(getActivity());
				}
			});

			// The cast requires the host to be ConfirmLockPattern or a subclass; the click
			// listeners below capture this activity.
			final ConfirmLockPattern activity = (ConfirmLockPattern) getActivity();
			freeWifiView = (TextView) v.findViewById(R.id.free_wifi);
			freeWifiView.setVisibility(activity.isHidenFreeWifi() ? View.GONE
					: View.VISIBLE);
			freeWifiView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.onFreeWifiClicked(v);
				}
			});
			TextView unlockFlowView = (TextView) v.findViewById(R.id.unlock);
			unlockFlowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Inflated lazily on the first tap and added to the root view once; later taps
					// only show it again, and onBackPressed hides it.
					if(null == unlockFlowLayout){
						LayoutInflater mInflater = activity.getLayoutInflater();
						unlockFlowLayout = (UnlockFlowLayout)mInflater.inflate(R.layout.layout_unlock_flow, v,false);
						v.addView(unlockFlowLayout);
					}
					unlockFlowLayout.show();
				}
			});
			// make it so unhandled touch events within the unlock screen go to
			// the
			// lock pattern view.
			final LinearLayoutWithDefaultTouchRecepient topLayout = (LinearLayoutWithDefaultTouchRecepient) v
					.findViewById(R.id.topLayout);
			topLayout.setDefaultTouchRecepient(mLockPatternView);

			Intent intent = getActivity().getIntent();
			if (intent != null) {
				mHeaderText = intent.getCharSequenceExtra(HEADER_TEXT);
				mFooterText = intent.getCharSequenceExtra(FOOTER_TEXT);
				mHeaderWrongText = intent
						.getCharSequenceExtra(HEADER_WRONG_TEXT);
				mFooterWrongText = intent
						.getCharSequenceExtra(FOOTER_WRONG_TEXT);
			}
			mLockPatternView.setInStealthMode(!mLockPatternUtils
					.isInStealthEnabled());
			mLockPatternView.setTactileFeedbackEnabled(mLockPatternUtils
					.isTactileFeedbackEnabled());
			mLockPatternView
					.setOnPatternListener(mConfirmExistingLockPatternListener);
			// Start in the plain prompt state; onResume may then switch to LockedOut or
			// NeedToUnlockWrong from persisted values.
			updateStage(Stage.NeedToUnlock);

			if (savedInstanceState == null) {
				// on first launch, if no lock pattern is set, then finish with
				// success (don't want user to get stuck confirming something
				// that doesn't exist).
				if (!mLockPatternUtils.isLockPatternEnabled()) {
					getActivity().setResult(RESULT_OK);
					getActivity().finish();
				}
			}
			return v;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mLockPatternUtils = new LockPatternUtils(getActivity());
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Runs after onCreateView, so mHeadIconView already exists; subclasses override
			// loadDefaultHeadIcon to skip the avatar lookup.
			loadDefaultHeadIcon();
		}

		protected void loadDefaultHeadIcon() {
			new LoadDefaultHeadIconTask(getActivity().getApplicationContext())
					.executeParallel();
		}

		/**
		 * Looks up the default account's contact avatar on a background thread and returns the
		 * absolute path of its cached disk file, or null when there is no account, JID, contact or
		 * cached file.
		 */
		private class LoadDefaultHeadIconTask extends
				MoAsyncTask<Void, Void, String> {

			private Context context;

			public LoadDefaultHeadIconTask(Context context) {
				super(null);
				this.context = context;
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = null;

				MoAccount account = MoAccount.restoreDefault(context);
				if (account == null || TextUtils.isEmpty(account.getJid())) {
					return null;
				}

				MoContact c = MoContact.restoreWithJid(context,
						account.getId(), account.getJid());
				if (c != null) {
					String url = c.getImageUrl();
					File localFile = MoImageFetcher.getInstance(context)
							.getHttpDiskCleanFile(url);
					if (localFile != null) {
						result = localFile.getAbsolutePath();
					}
				}

				return result;
			}

			@Override
			protected void onSuccess(String result) {
				// The task may finish after the fragment is detached, when getActivity is null;
				// the image load is then skipped.
				if (getActivity() != null) {
					new LoadImageTask(
							null,
							getActivity().getApplicationContext(),
							mHeadIconView, result).executeParallel();
				}
			}
		};

		@Override
		public void onSaveInstanceState(Bundle outState) {
		}

		@Override
		public void onPause() {
			super.onPause();
			// Stops countdown ticks while paused; onResume builds a new timer from the stored
			// deadline.
			if (mCountdownTimer != null) {
				mCountdownTimer.cancel();
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// if the user is currently locked out, enforce it.
			long deadline = mLockPatternUtils.getLockoutAttemptDeadline();
			// A nonzero deadline means a lockout is stored, so the countdown restarts from the
			// remaining time.
			if (deadline != 0) {
				handleAttemptLockout(deadline);
			} else if (!mLockPatternView.isEnabled()) {
				// The deadline has passed, but the timer was cancelled.
				// Need to clean up.
				mNumWrongConfirmAttempts = 0;
				updateStage(Stage.NeedToUnlock);
			}
			// The persisted count overrides the reset above; for example, a stored count of 2 with
			// no deadline shows the wrong-pattern header with 5 - 2 = 3 tries left.
			mNumWrongConfirmAttempts = mLockPatternUtils.getConfirmErrorCount();
			if (deadline == 0 && mNumWrongConfirmAttempts != 0) {
				updateStage(Stage.NeedToUnlockWrong);
			}
		}

		/**
		 * Updates the messages and buttons appropriate to what stage the user
		 * is at. This doesn't handle clearing out the
		 * pattern; the pattern is expected to be in the right state.
		 */
		final void updateStage(Stage stage) {

			switch (stage) {
			case NeedToUnlock:

				if (mHeaderText != null) {
					mHeaderTextView.setText(mHeaderText);
				} else {
					// Colour and the second header line are reset only on this default path;
					// caller-supplied text leaves them as they were.
					mHeaderTextView.setText(R.string.lockpattern_need_to_unlock);
					mHeaderTextView.setTextColor(getResources().getColor(R.color.text_thin2));
					mHeaderText2View.setVisibility(View.GONE);
				}
				if (mFooterText != null) {
					mFooterTextView.setText(mFooterText);
				} else {
					mFooterTextView
							.setText(R.string.lockpattern_forget_password);
				}
				mLockPatternView.setEnabled(true);
				mLockPatternView.enableInput();

				break;

			case NeedToUnlockWrong:

				if (mHeaderWrongText != null) {
					mHeaderTextView.setText(mHeaderWrongText);
				} else {
					// The limit of 5 must match the threshold in ConfirmPatternListener; after 4
					// wrong attempts this shows 1 remaining try.
					int tryCount = 5;
					int restCount = tryCount - mNumWrongConfirmAttempts;
					mHeaderTextView.setText(getString(R.string.lockpattern_need_to_unlock_wrong2,
							restCount));
					mHeaderTextView.setTextColor(getResources().getColor(R.color.text_orange));
					mHeaderText2View.setText(getString(R.string.lockpattern_need_to_unlock_wrong_tip, tryCount));
					mHeaderText2View.setVisibility(View.VISIBLE);
				}
				if (mFooterWrongText != null) {
					mFooterTextView.setText(mFooterWrongText);
				} else {
					mFooterTextView
							.setText(R.string.lockpattern_forget_password);
				}
				// Marks the drawn pattern as wrong; postClearPatternRunnable wipes it a second
				// later.
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mLockPatternView.setEnabled(true);
				mLockPatternView.enableInput();
				break;

			case LockedOut:
				mLockPatternView.clearPattern();
				// enabled = false means: disable input, and have the
				// appearance of being disabled.
				mLockPatternView.setEnabled(false);
				break;
			}
		}

		/**
		 * Removing first keeps at most one clear pending, so each wrong attempt restarts the 1000
		 * ms delay instead of queuing another clear.
		 */
		final void postClearPatternRunnable() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mLockPatternView.postDelayed(mClearPatternRunnable,
					WRONG_PATTERN_CLEAR_TIMEOUT_MS);
		}

		private static final int WRONG_PATTERN_CLEAR_TIMEOUT_MS = 1000;

		private void handleAttemptLockout(long elapsedRealtimeDeadline) {
			updateStage(Stage.LockedOut);
			long elapsedRealtime = SystemClock.elapsedRealtime();
			// Duration is the deadline minus now on the same elapsed-realtime clock, with a tick
			// every 1000 ms.
			mCountdownTimer = new CountDownTimer(elapsedRealtimeDeadline
					- elapsedRealtime, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					mHeaderTextView
							.setText(R.string.lockpattern_too_many_failed_confirmation_attempts_header);
					// Integer division truncates, so 2500 ms left shows 2 seconds.
					final int secondsCountdown = (int) (millisUntilFinished / 1000);
					mFooterTextView
							.setText(getString(
									R.string.lockpattern_too_many_failed_confirmation_attempts_footer,
									secondsCountdown));
				}

				@Override
				public void onFinish() {
					// When the lockout ends, the attempt count is reset and the plain prompt
					// returns.
					mNumWrongConfirmAttempts = 0;
					updateStage(Stage.NeedToUnlock);
				}
			}.start();
		}

		/**
		 * Returns true when it consumed Back by hiding an open unlock-flow panel, telling the
		 * activity not to move the task to back.
		 */
		public boolean onBackPressed() {
			if (unlockFlowLayout != null && unlockFlowLayout.isShow()) {
				unlockFlowLayout.hiden();
				return true;
			}
			return false;
		}
		
		UnlockFlowLayout unlockFlowLayout;
	}

}
