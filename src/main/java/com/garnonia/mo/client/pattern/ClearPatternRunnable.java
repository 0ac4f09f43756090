/*
 * Runnable posted with a delay on the pattern view to wipe a wrong pattern and reset the track
 * layout to match it.
 */
package com.garnonia.mo.client.pattern;

class ClearPatternRunnable implements Runnable {
    
    final ConfirmLockPattern.ConfirmLockPatternFragment fragment;

    ClearPatternRunnable(ConfirmLockPattern.ConfirmLockPatternFragment fragment) {
        this.fragment = fragment;
        
    }
    
    @Override
    public void run() {
        fragment.mLockPatternView.clearPattern();
        fragment.patternTrackLayout.onPatternCleared();
    }
}
