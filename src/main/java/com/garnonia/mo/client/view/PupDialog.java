/*
 * Bottom-sheet style menu built on PopupWindow: setPup picks a menu by id, fills its buttons and
 * optional message from string arrays, and the show calls add a dimming mask window before
 * displaying the popup. Each button's tag holds its position, so onClick reports that position to
 * the registered PupEvent and then dismisses, which also removes the mask. setPup must run before
 * the menu is shown or clicked, since the buttons and the listener are set there. The cancel
 * button reports an index one past the last item.
 */
package com.garnonia.mo.client.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.util.UiUtilities;

public class PupDialog extends PopupWindow implements View.OnClickListener{
	
	/**
	 * Menu definitions indexed by pupid; each entry lists its button labels separated by "/".
	 */
	private String[] contents;
	/**
	 * Default header text per pupid; an empty entry means no message line is shown.
	 */
	private String[] messages;
	private Context context;
	private View contentView;
	private WindowManager wm;
	/**
	 * Full-screen dim window placed behind the popup; null whenever no mask is attached.
	 */
	private View maskView;
	private PupEvent pupEvent;
	private int pupid;
	
	/**
	 * 拨号选择列表
	 */
	public static final int ID_CALL = 0;

    /**
     * Menu ids index both resource arrays, so each value must match a position in
     * pupwindow_contents and pupwindow_messages.
     */
    public static final int ID_PICK_PHOTO = 1;
    
    public static final int ID_CLEAR_IM_RECORD = 2;
    
    public static final int ID_DELETE_FRIEND = 3;
    public static final int ID_QUIT_GROUP = 4;
    public static final int ID_CONTACT_MORE1 = 5;
    public static final int ID_CONTACT_MORE2 = 6;
    public static final int ID_VOICE_HELPER = 7;
    public static final int ID_BUSINESS_CARD = 8;
    public static final int ID_VOTE = 9;
    public static final int ID_VOTE_RESULT = 10;
	
	public PupDialog(Context context) {
		this.context = context;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		contents = context.getResources().getStringArray(R.array.pupwindow_contents);
		messages = context.getResources().getStringArray(R.array.pupwindow_messages);
        setContentView(View.inflate(context, R.layout.cpopupwindow_layout,null));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        // ACTION_OUTSIDE arrives because the popup is outside-touchable; dismissing here goes
        // through the overridden dismiss, so the mask is removed together with the popup.
        setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					dismiss();
					return true;
				}
				return false;
			}
		});
        setAnimationStyle(R.style.AnimBottom);
        contentView = getContentView();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The mask is added before the popup is shown, using the parent's window token so it
		// attaches to the same window.
		addMaskView(parent.getWindowToken());
		super.showAtLocation(parent, gravity, x, y);
	}
	
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		addMaskView(anchor.getWindowToken());
		super.showAsDropDown(anchor, xoff, yoff);
	}
	
	@Override
	public void dismiss() {
		removeMaskView();
		super.dismiss();
	}
	
	/**
	 * Setup a mask view
	 */
	private void addMaskView(IBinder token){
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		params.token = token;
		params.windowAnimations = android.R.style.Animation_Toast;
		maskView = new View(context);
		maskView.setBackgroundColor(0x5F000000);
		maskView.setFitsSystemWindows(false);
		// On Back, this listener removes only the mask and leaves the popup open.
		maskView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					removeMaskView();
					return true;
				}
				return false;
			}
		});
		wm.addView(maskView, params);
	}
	
	private void removeMaskView(){
		// The null check and reset make removal idempotent, so a Back on the mask followed by
		// dismiss, or repeated dismiss calls, never remove the view twice.
		if(maskView != null){
			wm.removeViewImmediate(maskView);
			maskView = null;
		}
	}
	
	public void setPup(int pupid , PupEvent pupEvent){
		setPup(pupid, pupEvent, null);
	}
	
	public void setPup(int pupid , PupEvent pupEvent , String message){
		setPup(pupid, pupEvent, null, message);
	}
	public void setPup(int pupid , PupEvent pupEvent ,String[] contents, String message){
		this.pupEvent = pupEvent;
		this.pupid = pupid;
		// Explicit contents replace the resource entry; for example, an entry "A/B/C" yields three
		// buttons tagged 0, 1 and 2.
		String[] windowInfo = contents != null?contents:this.contents[pupid].split("/");
		// A null or empty message falls back to the resource text for the same id.
		String msg = TextUtils.isEmpty(message)?messages[pupid]:message;
		init(context,pupEvent,windowInfo,msg);
	};
	
	private void init(Context context , PupEvent event , String[] curWondowInfo , String message ){
		boolean hasMessage = !TextUtils.isEmpty(message);
		ViewGroup windowView = (ViewGroup) getContentView();
		LinearLayout layout  = (LinearLayout) windowView.findViewById(R.id.pop_layout);
		// Buttons are appended to pop_layout. The first button gets the top-edge background only
		// when no message sits above it, and the last button gets the bottom-edge one. With a
		// single item and no message, the later assignment wins and the button shows the last-item
		// background.
		for(int i = 0;i<curWondowInfo.length;i++){
			View view = createBotton( context,  layout, curWondowInfo[i], i);
			if(i == 0 && !hasMessage)
				view.setBackgroundResource(R.drawable.pup_menu_item_first_bg);
			if(i == curWondowInfo.length - 1)
				view.setBackgroundResource(R.drawable.pup_menu_item_last_bg);
			layout.addView(view);
		}
		View cancelView = windowView.findViewById(R.id.pup_cancel_button);
		// Tagging cancel with the item count gives it an index past every menu item, for example 3
		// for a three-button menu, so listeners can tell it apart.
		cancelView.setTag(curWondowInfo.length);
		cancelView.setOnClickListener(this);
		if(hasMessage){
			TextView messageView = (TextView) windowView.findViewById(R.id.pop_message);
			messageView.setText(message);
			UiUtilities.setVisibilitySafe(messageView,View.VISIBLE);
		}
	}
	
	private Button createBotton(Context context,ViewGroup root,String text,int index){
		Button button = (Button) LayoutInflater.from(context).inflate(R.layout.pup_menu_button,root,false);
		button.setText(text);
		button.setTag(index);
		button.setOnClickListener(this);
		return button;
	}

	
	/**
	 * 菜单项点击回调
	 */
	public static interface PupEvent {
		
		/**
		 * Item positions passed to onEventItemClick, grouped by menu id; the same values recur
		 * because each is a position within its own menu.
		 */
		public static int CALL_NET = 0;
		public static int CALL_PHONE = 1;
		public static int CALL_SEND_MSG = 2;
		
		public static int PICK_PHOTO_GALLERY = 0;
		
		public static int PICK_PHOTO_CAMARE = 1;
		
		public static int CLEAR_IM_RECORD = 0;
		
		public static int DELETE_FRIEND = 0;
		
		public static int QUIT_GROUP = 0;
		
		public static int CONTACT_MORE1_ADD = 0;
		public static int CONTACT_MORE1_ADD2PHONE = 1;
		
		public static int CONTACT_MORE2_DELETE = 0;
		public static int CONTACT_MORE2_ADD2PHONE = 1;
		
		public static int SEND_MSG = 0;
		public static int SEND_CALL = 1;
		public static int CARD_EDIT = 0;
		public static int CARD_SEND = 1;
		public static int VOTE_DELETE = 0;
		public static int VOTE_RESILT_EMAIL = 0;
		public void onEventItemClick(PupDialog dialog, View item, int id);
	}

	@Override
	public void onClick(View v) {
        // Only the views wired up in createBotton and init use this listener, and both give them
        // Integer tags, which the unboxing cast depends on.
        int index = (Integer)v.getTag();
        pupEvent.onEventItemClick(this, v, index);
        dismiss();
	}

	
}
