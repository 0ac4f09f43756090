/*
 * Preferences singleton built on FilePreferences. The verify, pattern and face flags live only in
 * fields, so they last only as long as the process. When Debug.isDebugBootActivity() is true, the
 * version code is also kept in memory instead of being passed to the superclass; isShowContactBoot
 * is forced true by its own debug check.
 */
package com.garnonia.mo.client;

import android.content.Context;

/**
 * clear when exit.
 * @hide
 */
class MemoryPreferences extends FilePreferences {

    /**
     * Created lazily by the synchronized getInstance with the application context, so no activity
     * context is held.
     */
    private static Preferences me;
    private int versionCode;


    private boolean verifyUmPassed;
    private boolean patternUmPassed;
    private boolean persionFacePassed;

    protected MemoryPreferences(Context context) {
        super(context);
    }

    public static final synchronized Preferences getInstance(Context context) {
        if (me == null) {
            me = new MemoryPreferences(context.getApplicationContext());
        }
        return me;
    }

    @Override
    public int getVersionCode() {
        // In debug-boot mode the in-memory field starts at 0 and is never saved to the superclass.
        return Debug.isDebugBootActivity() ? versionCode : super.getVersionCode();
    }

    @Override
    public void setVersionCode(int versionCode) {
        if (Debug.isDebugBootActivity()) {
            this.versionCode = versionCode;
        } else {
            super.setVersionCode(versionCode);
        }
    }

    @Override
    public void setVerifyUmPassed(boolean verifyUmPassed) {
        this.verifyUmPassed = verifyUmPassed;
    }

    @Override
    public boolean isVerifyUmPassed() {
        return verifyUmPassed;
    }

    @Override
    public void setPatternPassed(boolean patternUmPassed) {
        this.patternUmPassed = patternUmPassed;
    }

    @Override
    public boolean isPatternPassed() {
        return patternUmPassed;
    }

    @Override
    public boolean isShowContactBoot() {
        return Debug.isDebugShowContactBoot() ? true : super.isShowContactBoot();
    }

    @Override
    public boolean isNewVersion(Context context) {
    	  // Always reports no new version, whatever the superclass would say.
    	  return false;
    }

    @Override
    public void setPFacePassed(boolean persionFacePassed) {
        this.persionFacePassed = persionFacePassed;

    }

    @Override
    public boolean isPFacePassed() {
        return persionFacePassed;
    }

}
