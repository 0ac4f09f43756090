/*
 * Reacts to lock-pattern gestures for a ConfirmLockPatternFragment, reading and writing its fields
 * directly. Starting or clearing a pattern cancels any pending delayed clear, and each added cell
 * is mirrored to the track layout. A completed pattern is checked against the stored one and
 * either finishes the activity or updates the wrong-attempt state.
 */
package com.garnonia.mo.client.pattern;

import android.content.Intent;

import com.garnonia.mo.client.NotificationController;
import com.garnonia.mo.client.Preferences;
import com.garnonia.mo.client.lock.LockManager;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.pattern.view.LockPatternView;

import java.util.List;

class ConfirmPatternListener implements LockPatternView.OnPatternListener {
    
    final ConfirmLockPattern.ConfirmLockPatternFragment fragment;

    ConfirmPatternListener(ConfirmLockPattern.ConfirmLockPatternFragment fragment) {
        this.fragment = fragment;
    }
    
    public void onPatternStart() {
        fragment.mLockPatternView.removeCallbacks(fragment.mClearPatternRunnable);
    }

    public void onPatternCleared() {
        fragment.mLockPatternView.removeCallbacks(fragment.mClearPatternRunnable);
    }

    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        fragment.patternTrackLayout.onPatternCellAdded(pattern);
    }

    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (fragment.mLockPatternUtils.checkPattern(pattern)) {
        	// A match resets the persisted error count, returns the pattern string under
        	// "password" with RESULT_OK, runs the activity hook, cancels the incoming-call
        	// notification and clears the need-to-unlock flag before finishing.
        	fragment.mLockPatternUtils.setConfirmErrorCount(0);
            Intent intent = new Intent();
            intent.putExtra("password", LockPatternUtils.patternToString(pattern));
            ConfirmLockPattern activity = (ConfirmLockPattern) fragment.getActivity();
            activity.setResult(ConfirmLockPattern.RESULT_OK, intent);
            activity.onCheckSuccess();
            NotificationController.getInstance(fragment.getActivity()).cancelComingCallNotification();
			LockManager.getInstance().setNeedToUnlock(false);
            activity.finish();
        } else {
            fragment.mNumWrongConfirmAttempts++;
            // On the fifth wrong attempt the stored pattern is cleared, the binding flag reset,
            // and the user logged out with an app restart; counts 1 to 4 are persisted so onResume
            // restores them.
            if(fragment.mNumWrongConfirmAttempts >= 5){
            	//超过最大次数，清除手机手势密码，退出账号
            	fragment.mLockPatternUtils.clearLockPattern();
            	Preferences.Factory.getInstance(fragment.getActivity()).setEverBinded(false);
        		LoginStatusProxy.Factory.getInstance().logout(fragment.getActivity());
				LoginStatusProxy.Factory.getInstance().restartApp(fragment.getActivity());
            }else{
            	fragment.mLockPatternUtils.setConfirmErrorCount(fragment.mNumWrongConfirmAttempts);
            	fragment.updateStage(ConfirmLockPattern.Stage.NeedToUnlockWrong);
            	// Leaves the wrong pattern visible for 1000 ms before ClearPatternRunnable wipes
            	// it.
            	fragment.postClearPatternRunnable();
            } 
        }
    }
}
