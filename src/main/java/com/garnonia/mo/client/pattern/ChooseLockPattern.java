/*
 * Runs a small stage machine inside ChooseLockPatternFragment. LockPatternView reports each
 * finished drawing to mChooseNewLockPatternListener, onPatternDetected picks the next Stage from
 * the current one, and updateStage applies that stage's header, input switch and display. The
 * first valid drawing is copied into mChosenPattern, which the confirm stages compare against and
 * which the footer or a failed upload resets.
 */
package com.garnonia.mo.client.pattern;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.pattern.view.LinearLayoutWithDefaultTouchRecepient;
import com.garnonia.mo.client.pattern.view.LockPatternView;
import com.garnonia.mo.client.pattern.view.PatternTrackLayout;
import com.garnonia.mo.client.util.SendPatternTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose a gesture pattern: it is drawn once, then again to confirm. The confirmed
 * pattern is uploaded with SendPatternTask; only after the server accepted it is it saved in
 * LockPatternUtils and kept as the pattern login token, and the activity finishes with RESULT_OK.
 */
public class ChooseLockPattern extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isHideActionbar()) {
			ActionBar actionbar = getActionBar();
			actionbar.hide();
		}
		Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
		// On recreation the fragment manager restores the existing fragment.
		if (fragment == null) {
			fragment = new ChooseLockPatternFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(android.R.id.content, fragment);
			ft.commitAllowingStateLoss();
		}
	}

	protected boolean isHideActionbar() {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Leaving by Back always reports RESULT_CANCELED, so callers treat it as no pattern
		// chosen.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Keep track internally of where the user is in choosing a pattern.
	 */
	enum Stage {
		/**
		 * Each stage carries its header string and whether the view accepts drawing; only
		 * ChoiceConfirmed turns input off, so nothing can be drawn while the upload runs.
		 */
		Introduction(R.string.lockpattern_recording_intro_header, true),
		ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short, true),
		NeedToConfirm(R.string.lockpattern_need_to_confirm, true),
		ConfirmWrong(R.string.lockpattern_need_to_confirm_wrong, true),
		ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header, false);

		final int headerMessage;
		final boolean patternEnabled;

		Stage(int headerMessage, boolean patternEnabled) {
			this.headerMessage = headerMessage;
			this.patternEnabled = patternEnabled;
		}
	}

	public static class ChooseLockPatternFragment extends Fragment {

		/**
		 * Delay before a too-short or wrong drawing is wiped, giving the user 2 seconds to see it
		 * in the wrong color.
		 */
		private static final int WRONG_PATTERN_CLEAR_TIMEOUT_MS = 2000;

		private TextView mHeaderText;
		private TextView mFooterText;
		private LockPatternView mLockPatternView;
		private PatternTrackLayout patternTrackLayout;

		private LockPatternUtils mLockPatternUtils;
		/**
		 * First drawing, copied; null means no first pattern has been accepted yet, and the footer
		 * stays hidden.
		 */
		private List<LockPatternView.Cell> mChosenPattern;
		private Stage mUiStage = Stage.Introduction;

		/**
		 * Clears both the grid and the track view; it is posted on the pattern view so it runs on
		 * the UI thread and can be cancelled.
		 */
		private final Runnable mClearPatternRunnable = new Runnable() {
			public void run() {
				mLockPatternView.clearPattern();
				patternTrackLayout.onPatternCleared();
			}
		};

		/**
		 * The pattern listener that responds according to a user choosing a new lock pattern.
		 */
		private final LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

			public void onPatternStart() {
				// A new drawing cancels a pending wipe, which would otherwise erase the pattern
				// being drawn.
				mLockPatternView.removeCallbacks(mClearPatternRunnable);
				patternStarted();
			}

			public void onPatternCleared() {
				mLockPatternView.removeCallbacks(mClearPatternRunnable);
			}

			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
				patternTrackLayout.onPatternCellAdded(pattern);
			}

			// Example: in Introduction a 3-dot drawing goes to ChoiceTooShort; a 4-dot one is
			// stored and moves to NeedToConfirm, where the same 4 cells in the same order give
			// ChoiceConfirmed and anything else ConfirmWrong.
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				if (mUiStage == Stage.NeedToConfirm || mUiStage == Stage.ConfirmWrong) {
					if (mChosenPattern == null) {
						throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
					}
					// List equality compares cells one by one; Cell has no equals of its own, but
					// Cell.of hands out one shared instance per position, so identity matches.
					if (mChosenPattern.equals(pattern)) {
						updateStage(Stage.ChoiceConfirmed);
					} else {
						updateStage(Stage.ConfirmWrong);
					}
				} else if (mUiStage == Stage.Introduction || mUiStage == Stage.ChoiceTooShort) {
					if (pattern.size() < LockPatternUtils.MIN_LOCK_PATTERN_SIZE) {
						updateStage(Stage.ChoiceTooShort);
					} else {
						// Copied because the view passes its own mPattern list, which it clears on
						// the next touch.
						mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
						updateStage(Stage.NeedToConfirm);
					}
				} else {
					throw new IllegalStateException("Unexpected stage " + mUiStage + " when "
							+ "entering the pattern.");
				}
			}

			private void patternStarted() {
				mHeaderText.setText(R.string.lockpattern_recording_inprogress);
			}
		};

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mLockPatternUtils = new LockPatternUtils(getActivity());
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View v = inflater.inflate(R.layout.choose_lock_pattern, container, false);
			mHeaderText = (TextView) v.findViewById(R.id.headerText);
			mFooterText = (TextView) v.findViewById(R.id.footerText);
			patternTrackLayout = (PatternTrackLayout) v.findViewById(R.id.pattern_track);
			mLockPatternView = (LockPatternView) v.findViewById(R.id.lockPattern);
			mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
			mLockPatternView.setTactileFeedbackEnabled(mLockPatternUtils.isTactileFeedbackEnabled());

			// the footer starts over with a new first drawing
			mFooterText.setText(R.string.lockpattern_retry_button_text);
			// Redraw drops the first pattern and returns to Introduction, so the next drawing
			// starts a fresh choice.
			mFooterText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mChosenPattern = null;
					mLockPatternView.clearPattern();
					patternTrackLayout.onPatternCleared();
					updateStage(Stage.Introduction);
				}
			});

			// make it so unhandled touch events within the screen go to the lock pattern view.
			final LinearLayoutWithDefaultTouchRecepient topLayout = (LinearLayoutWithDefaultTouchRecepient) v
					.findViewById(R.id.topLayout);
			// Touches outside the grid but inside topLayout still reach the pattern view, so a
			// drag can start beside the dots.
			topLayout.setDefaultTouchRecepient(mLockPatternView);

			updateStage(Stage.Introduction);
			return v;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Stops a pending wipe from touching views that are being torn down.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		/**
		 * Updates the messages and the pattern view for the stage the user is at.
		 */
		private void updateStage(Stage stage) {
			mUiStage = stage;

			mHeaderText.setText(stage.headerMessage);
			// the redraw footer is offered once a first pattern was recorded
			mFooterText.setVisibility(mChosenPattern != null && stage != Stage.ChoiceConfirmed
					? View.VISIBLE : View.INVISIBLE);

			if (stage.patternEnabled) {
				mLockPatternView.enableInput();
			} else {
				mLockPatternView.disableInput();
			}

			// Each stage starts from Correct; the two failure stages switch to Wrong just below.
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

			switch (mUiStage) {
			case Introduction:
				mLockPatternView.clearPattern();
				patternTrackLayout.setStartTrack(true);
				patternTrackLayout.onPatternCleared();
				break;
			case ChoiceTooShort:
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// The wrong drawing stays on screen until the delayed runnable clears it; input
				// stays enabled, and starting a new drawing cancels the wipe.
				postClearPatternRunnable();
				break;
			case NeedToConfirm:
				mLockPatternView.clearPattern();
				// the track keeps showing the first drawing while it is confirmed
				patternTrackLayout.setStartTrack(false);
				break;
			case ConfirmWrong:
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				postClearPatternRunnable();
				break;
			case ChoiceConfirmed:
				sendPattern();
				break;
			}
		}

		private void postClearPatternRunnable() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mLockPatternView.postDelayed(mClearPatternRunnable, WRONG_PATTERN_CLEAR_TIMEOUT_MS);
		}

		/**
		 * Uploads the confirmed pattern. On success it is saved and becomes the login token; on
		 * failure the user starts over.
		 */
		private void sendPattern() {
			// Captured now so the callback saves exactly the pattern that was sent, even if
			// mChosenPattern changes meanwhile.
			final List<LockPatternView.Cell> chosen = mChosenPattern;
			final Activity activity = getActivity();
			// The server receives the digit string from patternToString, e.g. "1478" for a drawing
			// down the left column and then one step right.
			new SendPatternTask(activity, LockPatternUtils.patternToString(chosen), new SendPatternTask.Callback() {
				@Override
				public void onEnd(String pattern, String error) {
					// A non-null pattern means success; it is stored as the token, and the local
					// hash is saved only now, so a failed upload leaves the old saved pattern
					// untouched.
					if (pattern != null) {
						mLockPatternUtils.saveLockPattern(chosen);
						Preferences.Factory.getInstance(activity).setToken(pattern);
						activity.setResult(RESULT_OK);
						activity.finish();
					} else if (getActivity() != null) {
						Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
						mChosenPattern = null;
						updateStage(Stage.Introduction);
					}
				}
			}).executeParallel();
		}
	}
}
