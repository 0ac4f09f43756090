/*
 * Builds the workbench grid of Navigation tiles and routes taps on them to screens. Every tile is
 * keyed by an integer type: create maps a type to a factory method that fills in the background
 * image, center icon and title, and returns null for unknown types. The list builders read
 * ordered, hidden or helper type strings from the account's MoAccountSetting, skip empty and
 * duplicate entries, and drop the meeting (1) and group E (11) tiles when LoginStatusProxy reports
 * those features off. onClickNavigation reports an event through MoTCAgent for several types, then
 * starts the matching activity, gating type 2 behind a password check that validate runs off the
 * UI thread.
 */
package com.garnonia.mo.client.navigation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelin.util.LoginUtil;
import com.garnonia.mo.client.MoEnvironment;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.VerifyDialog;
import com.garnonia.mo.client.activity.SlidingActivity;
import com.garnonia.mo.client.contact.ContactActivity;
import com.garnonia.mo.client.im.provider.entity.MoAccountSetting;
import com.garnonia.mo.client.im.ui.InteractionAreaActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.activity.MettingActivity;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.VerifyADRequest;
import com.garnonia.mo.client.net.pojo.VerifyADResult;
import com.garnonia.mo.client.util.Digest;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.NavigationItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class NavigationFactory {
	/**
	 * Constant false, and isCacheDrawable is defined as its negation, so the two always return
	 * opposite values.
	 */
	public static boolean isShowAsync() {
		return false;
	}
	
	public static boolean isCacheDrawable(){
		return !isShowAsync();
	}
	
	/**
	 * Returns the tiles the account has hidden, in stored order, or an empty list when there is no
	 * setting or no hidden entry. No feature flags are read here, but create still returns null
	 * for type 1 while meetings are off, so that tile drops out anyway.
	 */
	public static List<Navigation> createHidenNavigationSort(Context context,long accountId) {
		final ArrayList<Navigation> navigations = new ArrayList<Navigation>();

		MoAccountSetting mSetting = MoAccountSetting.restoreWithAccountId(context, accountId);
		if (mSetting == null) {
			return navigations;
		}
		String[] hidens = mSetting.getNavigationHidens();
		if (hidens == null || hidens.length == 0) {
			return navigations;
		}
		final HashSet<String> set = new HashSet<String>();
		for (String each : hidens) {
			// Empty entries and types already added are skipped, so a type listed twice yields one
			// tile.
			if (!TextUtils.isEmpty(each) && !set.contains(each)) {
				// A non-numeric entry makes parseInt throw NumberFormatException, which nothing in
				// this method catches.
				int type = Integer.parseInt(each);
				Navigation item = create(context, type);
				if (item != null) {
					navigations.add(item);
					// A type is recorded only after create returns a tile, so a type that produced
					// null is tried again if it repeats.
					set.add(each);
				}
			}
		}
		return navigations;
	}

	/**
	 * Builds the visible grid: saved sort entries first, in stored order, then default types that
	 * are neither sorted nor hidden. Example: sorts "7,0" and hidens "1" give tiles 7 and 0, then
	 * the remaining defaults minus 1. Without a stored setting it falls back to
	 * createDefaultNavigation.
	 */
	public static List<Navigation> createSavedNavigationSort(Context context,long accountId) {
		final MoAccountSetting mSetting = MoAccountSetting.restoreWithAccountId(context, accountId);
		if (mSetting == null) {
			return createDefaultNavigation(context);
		}
		final List<Navigation> navigations = new ArrayList<Navigation>();

		final String[] sortes = mSetting.getNavigationSorts();
		final String[] hidens = mSetting.getNavigationHidens();
		// Starts with every default type, and each sorted or hidden type is removed, so what
		// remains is the set still to append.
		final HashSet<String> copy = createDefaultSet();
		final LoginStatusProxy loginStatus = LoginStatusProxy.Factory.getInstance();
		final boolean groupeE = loginStatus.isGroupeEnabled();
		final boolean metting = loginStatus.isMettingEnable();
		
		final HashSet<String> set = new HashSet<String>();
		if (sortes != null && sortes.length != 0) {
			for (String each : sortes) {
				if (!TextUtils.isEmpty(each) && !set.contains(each)) {
					// The type is marked and removed from the copy before the tile is built, so a
					// type filtered out here is not appended again from the defaults.
					set.add(each);
					copy.remove(each);
					Navigation item = createNavigation(context, each, groupeE, metting);
					if (item != null) {
						navigations.add(item);
					}
				}
			}
		}
		// Hidden types are removed only from the defaults still to append; a type listed in both
		// sortes and hidens has already been added by the sort loop and stays visible.
		if( hidens != null && hidens.length != 0 ){
			for( String each :hidens ){
				copy.remove(each);
			}
		}
		// default entries that are neither sorted nor hidden are appended
		for (String each : copy) {
			if (!set.contains(each)) {
				set.add(each);
				Navigation item = createNavigation(context, each, groupeE, metting);
				if (item != null) {
					navigations.add(item);
				}
			}
		}
		return navigations;
	}
	
	/**
	 * Returns null for group E (11) when groupeE is false or meeting (1) when metting is false.
	 * Otherwise it returns whatever create gives, which is null for unknown types. A non-numeric
	 * string throws NumberFormatException from parseInt.
	 */
	private static Navigation createNavigation(Context context,String each,boolean groupeE,boolean metting){
		int type = Integer.parseInt(each);
		// group E (11) and meeting (1) are only shown when enabled for the account
		if( (type == 11 && !groupeE)
				|| (type == 1 && !metting )){
			return null;
		}else{
			Navigation item = create(context, type);
			return item;
		}
	}
	
	/**
	 * Builds the tiles in the fixed order of the default string. Example: with group E off and
	 * meetings on, 13 of the 14 listed types survive and 11 is left out. Each tile is built before
	 * the flag check, and createMeeting itself already returns null when meetings are off.
	 */
	public static List<Navigation> createDefaultNavigation(Context context){
		final List<Navigation> navigations = new ArrayList<Navigation>();
		final String defaultNavigations = "0,1,13,15,2,3,4,5,6,7,8,9,11,14";
		// The regex "[,]" matches a literal comma only.
		final String[] split = defaultNavigations.split("[,]");
		final LoginStatusProxy loginStatus = LoginStatusProxy.Factory.getInstance();
		final boolean groupeE = loginStatus.isGroupeEnabled();
		final boolean metting = loginStatus.isMettingEnable();
		for( String each : split ){
			int type = Integer.parseInt(each);
			Navigation item = create(context, type);
			if(  !( type == 11 && !groupeE ) &&
					!( type == 1 && !metting ) && 
					item != null ){
				navigations.add(item);
			}
		}
		return navigations;
	}

	/**
	 * Uses the same type string as createDefaultNavigation, so the defaults appended by
	 * createSavedNavigationSort are the same types the default grid shows.
	 */
	public static HashSet<String> createDefaultSet() {
		return change2set("0,1,13,15,2,3,4,5,6,7,8,9,11,14");
	}
	
	/**
	 * Duplicate parts collapse in the set. String.split drops trailing empty strings but keeps
	 * inner ones, so "1,,2" adds an empty string.
	 */
	public static HashSet<String> change2set(String str){
		final HashSet<String> set = new HashSet<String>();
		final String[] split = str.split("[,]");
		for( String each : split ){
			set.add(each);
		}
		return set;
	}

	public static NavigationItemView createView(LayoutInflater inflater, ViewGroup parent) {
		// attachToRoot is false, so parent only supplies layout params and the caller adds the
		// view. The cast relies on the layout's root being a NavigationItemView.
		NavigationItemView view = (NavigationItemView) inflater.inflate(R.layout.navigation_grid_item, parent, false);
		return view;
	}

	/**
	 * Maps a type to its factory. Types 99998 and 99999 are not in the default string, so they
	 * appear only when a stored list names them. Type 1 can be null even though it is known.
	 */
	public static Navigation create(Context context, int type) {
		Navigation data = null;
		switch (type) {
		case 0:
			data = NavigationFactory.createSignedReport(context);
			break;
		case 1:
			data = NavigationFactory.createMeeting(context);
			break;
		case 99999:
			data = NavigationFactory.createTest(context);
			break;
		case 6:
			data = NavigationFactory.createOfficialAnnouncement(context);
			break;
		case 4:
			data = createCholCool(context);
			break;
		case 7:
			data = NavigationFactory.createContact(context);
			break;
		case 99998:
			data = createDig(context);
			break;
		case 9:
			data = createEap(context);
			break;
		case 11:
			data = createGroupE(context);
			break;
		case 8:
			data = createWorkShare(context);
			break;
		case 2:
			data = createWage(context);
			break;
		case 3:
			data = createAttendance(context);
			break;
		case 5:
			data = createPerformance(context);
			break;
		case 12:
			data = createEcloud(context);
			break;
		case 13:
			data = createPhoneMeeting(context);
			break;
		case 14:
			data = createInteractionArea(context);
			break;
		case 15:
			data = createMultiMeeting(context);
			break;
		default:
			break;
		}
		return data;
	}

	private static Navigation createMultiMeeting(Context context) {
		Navigation data = new Navigation();
		data.type = 15;
		data.backgroundImageResId = R.drawable.main_multi_meeting;
		data.centerImageResId = R.drawable.ic_main_multi_meeting;
		data.titleText = context.getString(R.string.main_multi_meeting);
		return data;
	}

	private static Navigation createInteractionArea(Context context) {
		Navigation data = new Navigation();
		data.type = 14;
		data.backgroundImageResId = R.drawable.main_interaction;
		data.centerImageResId = R.drawable.ic_main_interaction;
		data.titleText = context.getString(R.string.main_interaction_area);
		return data;
	}

	private static Navigation createEcloud(Context context) {
		Navigation data = new Navigation();
		data.type = 12;
		data.backgroundImageResId = R.drawable.main_ecloud;
		data.centerImageResId = R.drawable.ic_main_ecloud;
		data.titleText = context.getString(R.string.main_ecloud);
		return data;
	}
	
	private static Navigation createGroupE(Context context) {
		Navigation data = new Navigation();
		data.type = 11;
		data.backgroundImageResId = R.drawable.main_group_e;
		data.centerImageResId = R.drawable.ic_main_group_e;
		data.titleText = context.getString(R.string.main_group_e);
		return data;
	}
	
	private static Navigation createEap(Context context) {
		Navigation data = new Navigation();
		data.type = 9;
		data.backgroundImageResId = R.drawable.main_eap;
		data.centerImageResId = R.drawable.ic_main_eap;
		data.titleText = context.getString(R.string.main_eap);
		return data;
	}
	
	/**
	 * The only factory that puts a color resource in backgroundImageResId, sets a title color and
	 * sets clicked to false.
	 */
	private static Navigation createDig(Context context) {
		Navigation data = new Navigation();
		data.type = 99998;
		data.backgroundImageResId = R.color.main_dig_bg;
		data.centerImageResId = R.drawable.ic_main_dig;
		data.titleText = context.getString(R.string.main_dig);
		data.titleColorResId = R.color.text_main_dig;
		data.clicked = false;
		return data;
	}
	
	private static Navigation createCholCool(Context context) {
		Navigation data = new Navigation();
		data.type = 4;
		data.backgroundImageResId = R.drawable.main_chol_cool;
		data.centerImageResId = R.drawable.ic_main_chol_cool;
		data.titleText = context.getString(R.string.main_chol_cool);
		return data;
	}
	
	private static Navigation createWorkShare(Context context) {
		Navigation data = new Navigation();
		data.type = 8;
		data.backgroundImageResId = R.drawable.main_worker_share;
		data.centerImageResId = R.drawable.ic_main_worker_share;
		data.titleText = context.getString(R.string.main_worker_share);
		return data;
	}
	

	private static Navigation createWage(Context context){
		Navigation data = new Navigation();
		data.type = 2;
		data.backgroundImageResId = R.drawable.main_wage;
		data.centerImageResId = R.drawable.ic_main_wage;
		data.titleText = context.getString(R.string.main_wage);
		return data;
	}
	
	private static Navigation createAttendance(Context context){
		Navigation data = new Navigation();
		data.type = 3;
		data.backgroundImageResId = R.drawable.main_attendance;
		data.centerImageResId = R.drawable.ic_main_attendance;
		data.titleText = context.getString(R.string.main_attendance);
		return data;
	}
	
	private static Navigation createPerformance(Context context){
		Navigation data = new Navigation();
		data.type = 5;
		data.backgroundImageResId = R.drawable.main_performance;
		data.centerImageResId = R.drawable.ic_main_performance;
		data.titleText = context.getString(R.string.main_performance);
		return data;
	}
	
	public static Navigation createTest(Context context){
		Navigation data = new Navigation();
		data.type = 99999;
		data.backgroundImageResId = R.drawable.main_test;
		// The center image uses the platform's transparent color, so this tile shows its
		// background and title only.
		data.centerImageResId = android.R.color.transparent;
		data.titleText = context.getString(R.string.main_test);
		return data;
	}

	public static Navigation createPhoneMeeting(Context context){
		Navigation data =new Navigation();
		data.type = 13;
		data.backgroundImageResId = R.drawable.main_phone_metting;
		data.centerImageResId = R.drawable.ic_main_phone_metting;
		data.titleText = context.getString(R.string.main_phone_meeting);
		return data;
	}
	
	/**
	 * Returns null whenever meetings are off, whatever the caller checked, so no builder can
	 * produce a meeting tile in that state.
	 */
	public static Navigation createMeeting(Context context) {
		
		Navigation data = null;
		//判断是否开启视频会议
		boolean mettingEnable = LoginStatusProxy.Factory.getInstance().isMettingEnable();
		if (mettingEnable) {
			data = new Navigation();
			data.type = 1;
			data.backgroundImageResId = R.drawable.main_metting;
			data.centerImageResId = R.drawable.ic_main_metting;
			data.titleText = context.getString(R.string.main_metting);
		}
		return data;
	}
	
	public static Navigation createContact(Context context){
		Navigation data = new Navigation();
		data.type = 7;
		data.backgroundImageResId = R.drawable.main_contact;
		data.centerImageResId = R.drawable.ic_main_contact;
		data.titleText = context.getString(R.string.main_contact);
		return data;
	}

	public static Navigation createSignedReport(Context context){
		Navigation data = new Navigation();
		data.type = 0;
		data.backgroundImageResId = R.drawable.main_signed_report;
		data.centerImageResId = R.drawable.ic_main_signed_report;
		data.titleText = context.getString(R.string.main_signed_report);
		return data;
	}
	
	
	public static Navigation createOfficialAnnouncement(Context context){
		Navigation data = new Navigation();
		data.type = 6;
		data.backgroundImageResId = R.drawable.main_official_announcement;
		data.centerImageResId = R.drawable.ic_main_official_announcement;
		data.titleText = context.getString(R.string.main_official_announcement);
		return data;
	}
	
	/**
	 * Types 7 and 1 report an event, start their own activity and finish this one. Types 14 and 15
	 * start their flow and return without finishing. Type 2, when isCgzOn is true, opens a
	 * password dialog and returns. Every other type, including type 2 with the check off, falls
	 * through to SlidingActivity.
	 */
	public static void onClickNavigation(final Activity context,Navigation data) {
		final int type = data.type;
		if(type == 7){
			HashMap<String, String> map = new HashMap<String,String>();
			// The event map uses the event label as its key and the current uid as its value; the
			// same pattern repeats for each reported type below.
			map.put("\u4f01\u4e1a\u901a\u8baf\u5f55", LoginStatusProxy.Factory.getInstance().getUid());
			MoTCAgent.onEvent(context, "\u5de5\u4f5c\u53f0", 
					"\u4f01\u4e1a\u901a\u8baf\u5f55", map );
			ContactActivity.actionStart(context);
			context.finish();
		}else if( type == 1){
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("\u4f1a\u8bae", LoginStatusProxy.Factory.getInstance().getUid());
			MoTCAgent.onEvent(context, "\u5de5\u4f5c\u53f0", 
					"\u4f1a\u8bae", map );
			MettingActivity.actionStart(context);
			context.finish();
		}else if (type == 2) {
			LoginStatusProxy loginStatusProxy = LoginStatusProxy.Factory
					.getInstance();
			// wage requires an extra password verification when enabled
			if (loginStatusProxy.isCgzOn()) {
				final VerifyDialog verifyDialog = new VerifyDialog(context);
				verifyDialog.showCancelButton(true);
				
				verifyDialog.setTitle(context.getString(R.string.verify_ad_title));
				verifyDialog.setMessage(context.getString(R.string.verify_ad_message));
				
				
				// Final copy for the anonymous listener to capture.
				final LoginStatusProxy proxy = loginStatusProxy;

				verifyDialog.setOnClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Only the positive button is handled. An empty password shows an error
						// and returns before any request is made.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							UiUtilities.hideInputMethod(verifyDialog);
							String umId = proxy.getUid();
							String umPassword = verifyDialog.getVerifyPassword();
							if (TextUtils.isEmpty(umPassword)) {
								verifyDialog.setError(context.getString(R.string.verify_ad_error_hint));
								return;
							}
							// The dialog is dismissed only by validate on a successful result, so
							// a wrong password leaves it open for another try.
							validate(context, type, verifyDialog, umId, umPassword);
							break;
						default:
							break;
						}
					}
				});
				verifyDialog.show();
				// Skips SlidingActivity and finish here; validate runs both later on success.
				return;
			}
		} else if( type == 14 ){
			InteractionAreaActivity.actionStart(context);
			return;
		} else if( type == 15 ){
			String uid = LoginStatusProxy.Factory.getInstance().getUid();
			// The servlet URL is the environment host plus a fixed path, passed with the uid to
			// LoginUtil.login; this activity is not finished.
			String url = MoEnvironment.getInstance().getMoHost() + "/svcm/servlet/";
			LoginUtil.login( context,uid,url );
			return;
		}
		
		// Reached by every type not handled above. Only the types in the chain below also report
		// an event, for example 9, 11, 13 and 99998 open the screen without one.
		SlidingActivity.actionStart(context, type);
		if( type == 0 ){
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("\u7b7e\u62a5", LoginStatusProxy.Factory.getInstance().getUid());
			MoTCAgent.onEvent(context, "\u5de5\u4f5c\u53f0", 
					"\u7b7e\u62a5", map );
		}else if( type == 6 ){
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("\u516c\u6587\u516c\u544a", LoginStatusProxy.Factory.getInstance().getUid());
			MoTCAgent.onEvent(context, "\u5de5\u4f5c\u53f0", 
					"\u516c\u6587\u516c\u544a", map );
		}else if( type == 3 ){
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("\u8003\u52e4", LoginStatusProxy.Factory.getInstance().getUid());
			MoTCAgent.onEvent(context, "\u5de5\u4f5c\u53f0", 
					"\u8003\u52e4", map );
		}else if( type == 4 ){
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("\u8d22\u9177", LoginStatusProxy.Factory.getInstance().getUid());
			MoTCAgent.onEvent(context, "\u5de5\u4f5c\u53f0", 
					"\u8d22\u9177", map );
		}else if( type == 5 ){
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("\u7ee9\u6548\u7ba1\u7406", LoginStatusProxy.Factory.getInstance().getUid());
			MoTCAgent.onEvent(context, "\u5de5\u4f5c\u53f0", 
					"\u7ee9\u6548\u7ba1\u7406", map );
		}else if( type == 2 ){
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("\u67e5\u5de5\u8d44", LoginStatusProxy.Factory.getInstance().getUid());
			MoTCAgent.onEvent(context, "\u5de5\u4f5c\u53f0", 
					"\u67e5\u5de5\u8d44", map );
		}else if( type == 8 ){
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("\u5458\u5de5\u4e13\u4eab", LoginStatusProxy.Factory.getInstance().getUid());
			MoTCAgent.onEvent(context, "\u5de5\u4f5c\u53f0", 
					"\u5458\u5de5\u4e13\u4eab", map );
		}
		
		// Finishing after starting the new screen removes the grid from the back stack.
		context.finish();
	}
	
	
	/**
	 * Shows a non-cancelable progress dialog, sends the RSA-encrypted password with the uid
	 * through MessagingControllerImpl.verifyAD, then handles the result code on the UI side.
	 */
	private static void validate(final Activity context, final int type, final VerifyDialog verifyDialog, final String umId, final String umPassword) {
		
		new MoAsyncTask<Void, Void, VerifyADResult>(null) {	
			private ProgressDialog pd;
			
			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(context);
				pd.setCancelable(false);
				pd.setMessage(context.getString(R.string.verify_ad_loading));
				pd.show();
			}
			
			@Override
			protected VerifyADResult doInBackground(Void... v) {
				// Any exception during encryption or the request is logged, and the freshly
				// constructed result is returned in its place, so onSuccess still runs.
				VerifyADResult result = new VerifyADResult();
				try {
					VerifyADRequest request = new VerifyADRequest();
					request.setUmAccount(umId);
					request.setUmPassword(Digest.encryptWithRsa(context, umPassword));
					result = MessagingControllerImpl.getInstance(context).verifyAD(request);
				} catch (Exception e) {
					Logging.w("", e);
				}
				return result;
			}
			
			@Override
			protected void onSuccess(VerifyADResult result) {
				// The progress dialog is dismissed before any branch, so it closes whatever the
				// outcome.
				UiUtilities.dismissDialog(pd);
				// 400100 counts as success and opens SlidingActivity with the type, without the
				// event reported on the unverified path. 400106 shows the server's message. 400105
				// and every other code show the generic failure text. Failures show the hint view
				// and leave the dialog open.
				if (result.getResultCode() == 400100) {
					Toast.makeText(context, context.getString(R.string.verify_ad_successful), Toast.LENGTH_SHORT).show();
					verifyDialog.dismiss();
					SlidingActivity.actionStart(context, type);
					context.finish();
				} else if (result.getResultCode() == 400105) {
					verifyDialog.showMessageHintView(true);
					Toast.makeText(context, context.getString(R.string.verify_ad_failure), Toast.LENGTH_SHORT).show();
				} else if (result.getResultCode() == 400106) {
					verifyDialog.showMessageHintView(true);
					Toast.makeText(context, result.getResultMessage(), Toast.LENGTH_SHORT).show();
				}else {
					verifyDialog.showMessageHintView(true);
					Toast.makeText(context, context.getString(R.string.verify_ad_failure), Toast.LENGTH_SHORT).show();
				}
			}
		}.executeParallel(new Void[]{});
		
	}

	/**
	 * Returns the account's helper tiles in stored order, with the same meeting and group E
	 * filtering as the saved sort. An empty list comes back when there is no setting or no entry.
	 */
	public static List<Navigation> createHelperEdited(Context context, long accountId) {
		final ArrayList<Navigation> navigations = new ArrayList<Navigation>();

		MoAccountSetting mSetting = MoAccountSetting.restoreWithAccountId(context, accountId);
		if (mSetting == null) {
			return navigations;
		}
		String[] helperEditeds = mSetting.getHelperEditeds();
		if (helperEditeds == null || helperEditeds.length == 0) {
			return navigations;
		}
		final HashSet<String> set = new HashSet<String>();
		LoginStatusProxy loginStatus = LoginStatusProxy.Factory.getInstance();
		boolean groupeE = loginStatus.isGroupeEnabled();
		boolean metting = loginStatus.isMettingEnable();
		for (String each : helperEditeds) {
			if (!TextUtils.isEmpty(each) && !set.contains(each)) {
				int type = Integer.parseInt(each);
				if (type == 1 && !metting) {
					continue;
				} else if (type == 11 && !groupeE) {
					continue;
				}
				Navigation item = create(context, type);
				if (item != null) {
					navigations.add(item);
					// Only types that produced a tile are recorded, so a skipped or unknown type
					// is checked again if it repeats.
					set.add(each);
				}
			}
		}
		return navigations;
	}
}
