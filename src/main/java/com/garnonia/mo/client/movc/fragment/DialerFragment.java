/*
 * Provides a dial pad whose buttons inject key events into a DigitsEditText, and a dial button
 * that checks the typed address and starts a call through MoUtilites. A valid SIP number is called
 * directly once the MeetingStausProxy registration status is non-zero. Other input opens a
 * PupDialog offering a prefixed network call, a phone call through the system, or an SMS. onAttach
 * must run before onCreate, which uses mActivity. onResume restarts registration whenever the
 * status is 0.
 */
package com.garnonia.mo.client.movc.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.CommonDialog;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.movc.MeetingStausProxy;
import com.garnonia.mo.client.net.MessagingController;
import com.garnonia.mo.client.net.MessagingControllerImpl;
import com.garnonia.mo.client.net.pojo.RpadInfo;
import com.garnonia.mo.client.util.MoUtilites;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.DigitsEditText;
import com.garnonia.mo.client.view.PupDialog;

public class DialerFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Inflated once and cached, so onCreateView returns the same view tree, with the typed digits,
	 * when the fragment's view is created again.
	 */
	private ViewGroup root;
	private TextView dialerTv;
	private DigitsEditText m_etDigits;
	private Activity mActivity;
	private TelephonyManager mTelephonyManager;
	private MessagingController controller;
	private MeetingStausProxy proxy;
	private PupDialog menuWindow;
	/**
	 * Own cornet number from the login info, read once in onCreate; dialing it is refused. It
	 * stays null when no login info exists.
	 */
	private String localSip;
	/**
	 * Address last read from the digits field. PhotoPupEvent reads it after a popup choice, and
	 * the network-call path prepends a prefix to it.
	 */
	private String remoteAddr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		proxy = MeetingStausProxy.Factory.getInstance();
		// mActivity is already set here, because onAttach runs before onCreate in the fragment
		// lifecycle.
		controller = MessagingControllerImpl.getInstance(mActivity);
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mTelephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		RpadInfo info = LoginStatusProxy.Factory.getInstance().getRpadInfo();
		if (info != null) {
			localSip = info.getCornet();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// m_etDigits exists because onCreateView ran first. Focus goes to the digits field only
		// when it already holds text, as when the cached root is reused.
		remoteAddr = m_etDigits.getText().toString().trim();
		if (!remoteAddr.equals("")) {
			UiUtilities.requestFocus(m_etDigits);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.layout_dialer, container, false);
			setupKeypad(root);
		}
		return root;
	}

	private void setupKeypad(View v) {
		v.findViewById(R.id.one).setOnClickListener(this);
		v.findViewById(R.id.two).setOnClickListener(this);
		v.findViewById(R.id.three).setOnClickListener(this);
		v.findViewById(R.id.four).setOnClickListener(this);
		v.findViewById(R.id.five).setOnClickListener(this);
		v.findViewById(R.id.six).setOnClickListener(this);
		v.findViewById(R.id.seven).setOnClickListener(this);
		v.findViewById(R.id.eight).setOnClickListener(this);
		v.findViewById(R.id.nine).setOnClickListener(this);
		v.findViewById(R.id.period).setOnClickListener(this);
		v.findViewById(R.id.zero).setOnClickListener(this);
		v.findViewById(R.id.pound).setOnClickListener(this);
		v.findViewById(R.id.deleteButton).setOnClickListener(this);
		v.findViewById(R.id.deleteButton).setOnLongClickListener(this);
		dialerTv = (TextView) v.findViewById(R.id.dialButton);
		dialerTv.setOnClickListener(this);
		m_etDigits = (DigitsEditText) v.findViewById(R.id.digits);
		m_etDigits.setOnClickListener(this);
		m_etDigits.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the field, by deleting or by a long press on delete, moves focus back
				// to the dial button.
				if (s.toString().trim().equals("")) {
					UiUtilities.requestFocus(dialerTv);
				}
			}
		});
		UiUtilities.requestFocus(dialerTv);
	}

	@Override
	public void onClick(View v) {
		dialerTv.setFocusableInTouchMode(false);
		int viewId = v.getId();
		if (viewId == R.id.one) {

			keyPressed(KeyEvent.KEYCODE_1);

		} else if (viewId == R.id.two) {

			keyPressed(KeyEvent.KEYCODE_2);

		} else if (viewId == R.id.three) {

			keyPressed(KeyEvent.KEYCODE_3);

		} else if (viewId == R.id.four) {

			keyPressed(KeyEvent.KEYCODE_4);

		} else if (viewId == R.id.five) {

			keyPressed(KeyEvent.KEYCODE_5);

		} else if (viewId == R.id.six) {

			keyPressed(KeyEvent.KEYCODE_6);

		} else if (viewId == R.id.seven) {

			keyPressed(KeyEvent.KEYCODE_7);

		} else if (viewId == R.id.eight) {

			keyPressed(KeyEvent.KEYCODE_8);

		} else if (viewId == R.id.nine) {

			keyPressed(KeyEvent.KEYCODE_9);

		} else if (viewId == R.id.zero) {

			keyPressed(KeyEvent.KEYCODE_0);

		} else if (viewId == R.id.pound) {

			keyPressed(KeyEvent.KEYCODE_POUND);

		} else if (viewId == R.id.period) {

			// The button with id period enters a star, not a period.
			keyPressed(KeyEvent.KEYCODE_STAR);

		} else if (viewId == R.id.deleteButton) {

			keyPressed(KeyEvent.KEYCODE_DEL);

		} else if (viewId == R.id.dialButton) {

			onDialButtonClicked();

		} else if (viewId == R.id.digits) {

			// The cursor is made visible only when the field has text.
			if (m_etDigits.length() != 0) {
				m_etDigits.setCursorVisible(true);
			}

		} else if (viewId == R.id.to_registe) {

			// With no stored login info, a new one is built from the typed digits and the
			// movc.register.address system property, which defaults to 127.0.0.1. Otherwise
			// registration restarts only when the status is 0.
			if (LoginStatusProxy.Factory.getInstance().getRpadInfo() == null) {
				RpadInfo info = new RpadInfo();
				info.setAddress(System.getProperty("movc.register.address", "127.0.0.1"));
				info.setCornet(m_etDigits.getText().toString());
				info.setPwd("PASSWORD_PLACEHOLDER");
				info.setUserName("admin");
				LoginStatusProxy.Factory.getInstance().setRpadInfo(info);
			} else {
				if (proxy.getRegistedStaus() == 0) {
					proxy.unRegisted();
					// unRegisted runs before registed, so registration restarts from a cleared
					// state.
					proxy.registed();
				}
			}
		}
	}

	private void doRegister() {
		if (proxy.getRegistedStaus() == 0) {
			CommonDialog dialog = new CommonDialog(mActivity);
			dialog.setTitle("提示");
			dialog.setMessage("音视频服务未注册，请先注册");
			dialog.setCanceledOnTouchOutside(false);
			dialog.showNegativeButton(true);
			dialog.setOnClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// The positive button sets status 3 before restarting registration; every
						// other button does nothing.
						proxy.setRegistedStaus(3);
						proxy.unRegisted();
						proxy.registed();
						break;
					default:
						break;
					}
				}
			});
			dialog.show();
		}
	}

	private void onDialButtonClicked() {
		// Checks run in order: empty input, own number, SIP format, registration status, then the
		// number's prefix.
		remoteAddr = m_etDigits.getText().toString().trim();
		if (remoteAddr.equals("")) {
			Toast.makeText(mActivity, getString(R.string.input_sip_num), Toast.LENGTH_SHORT).show();
		} else if (remoteAddr.equals(localSip)) {
			Toast.makeText(mActivity, getString(R.string.meeting_call_self), Toast.LENGTH_SHORT).show();
		} else {
			if (MoUtilites.isSipNumBer(remoteAddr)) {
				if (proxy.getRegistedStaus() == 0) {
					Toast.makeText(mActivity, getString(R.string.regist_sip_server), Toast.LENGTH_SHORT).show();
				} else {
					// Numbers starting with 666, 667, 668 or 69 pass true as the last argument
					// only when the stored rate is the string "64". For example, 6681234 with rate
					// "64" passes true, and with any other rate passes false. All other SIP
					// numbers pass true.
					if (remoteAddr.startsWith("666") || remoteAddr.startsWith("667") || remoteAddr.startsWith("668")
							|| remoteAddr.startsWith("69")) {
						String rate = MoUtilites.getRate4Call(mActivity);
						if ("64".equals(rate)) {
							MoUtilites.startCall(mActivity, remoteAddr, "", true);
						} else {
							MoUtilites.startCall(mActivity, remoteAddr, "", false);
						}
					} else {
						MoUtilites.startCall(mActivity, remoteAddr, "", true);
					}
				}
			} else {
				// Non-SIP input closes any open popup and shows popup 0, whose item clicks
				// PhotoPupEvent handles.
				dismissPup();
				showPup(0, new PhotoPupEvent());
			}
		}
	}

	private void keyPressed(int keyCode) {
		// A synthetic ACTION_DOWN event goes straight to the field, so it edits the text like a
		// hardware key, including a backspace for KEYCODE_DEL.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		m_etDigits.onKeyDown(keyCode, event);
	}

	private class PhotoPupEvent implements PupDialog.PupEvent {
		@Override
		public void onEventItemClick(PupDialog pupid, View item, int position) {
			// Position 0 makes a prefixed network call, 1 places a phone call, and 2 opens an SMS;
			// other positions do nothing.
			switch (position) {
			case 0:
				// Status 0 or 2 blocks the network call with a toast.
				if (proxy.getRegistedStaus() == 0 || proxy.getRegistedStaus() == 2) {
					Toast.makeText(mActivity, getString(R.string.regist_sip_server), Toast.LENGTH_SHORT).show();
				} else {
					// Mobile or phone numbers get the prefix 90 and anything else gets 9. For
					// example, 12345 that passes neither check becomes 912345.
					if (MoUtilites.isMobile(remoteAddr) || MoUtilites.isPhone(remoteAddr)) {
						remoteAddr = "90" + remoteAddr;
						MoUtilites.startCall(mActivity, remoteAddr, "", true);
					}else {
						remoteAddr = "9" + remoteAddr;
						MoUtilites.startCall(mActivity, remoteAddr, "", true);
					}
				}
				break;
			case 1:
				// Only an unknown SIM state blocks the call. ACTION_CALL dials directly and needs
				// the CALL_PHONE permission.
				if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
					Toast.makeText(mActivity, getString(R.string.meeting_sim_state_unknown), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", remoteAddr, null));
					startActivity(intent);
				}
				break;
			case 2:
				if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
					Toast.makeText(mActivity, getString(R.string.meeting_sim_state_unknown), Toast.LENGTH_SHORT).show();
				} else {
					MoUtilites.sendSMS(mActivity, remoteAddr, "");
				}
				break;
			}

		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.deleteButton) {
			m_etDigits.setText("");
		}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so returning to the dialer restarts registration while the status
		// is 0.
		if (proxy.getRegistedStaus() == 0) {
			proxy.unRegisted();
			proxy.registed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void showPup(int pupid, PupDialog.PupEvent pupEvent) {
		// Any open popup is closed first, so only one is shown. It is anchored to the parent of
		// the fragment's view, so that view must be attached.
		dismissPup();
		menuWindow = new PupDialog(mActivity);
		menuWindow.setPup(pupid, pupEvent);
		menuWindow.showAtLocation(((View) getView().getParent()), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 隐藏pup */
	public void dismissPup() {
		// Does nothing when no popup has been created or it is already closed.
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
	}
}
