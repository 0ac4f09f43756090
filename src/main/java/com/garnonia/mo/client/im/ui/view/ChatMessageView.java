/*
 * Renders one chat message row. After inflation it collects its child views and registers each
 * per-type content item in a map keyed by view type. setMessage then picks the item for the
 * message's content type, shows only that item, and fills in the nickname, time, send status,
 * avatars and alignment around it. The bound UiMessage is stored as a tag on the clickable
 * children, so the avatar clicks, the resend icon and the long-press menu read it back at click
 * time. A long press opens a popup menu above or below the pressed item to copy, forward, delete
 * or hand off to the host through Callback. Checked state is delegated to the embedded checkbox.
 */
package com.garnonia.mo.client.im.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.CommonDialog;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoGroupMemeber;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.ui.ChatFragment.UiMessage;
import com.garnonia.mo.client.im.ui.ForwardMessageActivity;
import com.garnonia.mo.client.im.ui.MoContactDetailActivity;
import com.garnonia.mo.client.im.ui.RecordPlayController;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.util.MoTCAgent;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

import java.util.HashMap;

/**
 * 聊天消息View
 */
public class ChatMessageView extends LinearLayout implements View.OnLongClickListener, ChatMessageItem.Callback, Checkable {
    /** 群成员昵称 */
    private TextView groupMemberNicknameView;
    /** 显示发送时间的view */
    private TextView showTimeView;
    /** 正在加载时显示菊花 */
    private ProgressBar progressBar;
    /** 发送失败时图片 */
    private ImageView sendFailView;
    /** 左侧头像 */
    private LoadCacheImageView userheadLeftView;
    /** 右侧头像 */
    private LoadCacheImageView userheadRightView;

    /**
     * Outer row whose gravity decides whether content sits left, right or centred; set in
     * setProtoAndHeadIconStatus.
     */
    private LinearLayout contentContainer;

    /** 底部显示内容的容器 */
    private ViewGroup itemContainer;

    /**
     * Host hooks. They are read directly in setMessage, onInterceptTouchEvent and the nickname
     * logic, so setCallback has to run before any of these.
     */
    private Callback callback;
    /**
     * Content items keyed by their getViewType(); filled once in onFinishInflate, and each key may
     * appear only once.
     */
    private SparseArray<ChatMessageItem> containers = new SparseArray<ChatMessageItem>();
    /**
     * Last message bound by setMessage; compared by reference to skip rebinding the same object.
     */
    private UiMessage uiMessage;

    // 批量转发的选择框
    private CheckBox checkView;

    // 发送失败图标的点击事件，触发重发
    private OnClickListener resendClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fail icon carries the bound UiMessage as its tag and its id is
            // chat_send_msg_fail, so onFuntionClick routes this click to the resend confirmation.
            onFuntionClick(sendFailView);
        }
    };

    /**
     * Children are looked up once here. The content items must be registered before the first
     * setMessage, because getMessageView and the visibility loop only see what is in containers.
     */
    protected void onFinishInflate() {
        groupMemberNicknameView = (TextView) findViewById(R.id.chat_group_member_nickname);
        checkView = (CheckBox) findViewById(R.id.check);
        showTimeView = (TextView) findViewById(R.id.show_time);
        progressBar = (ProgressBar) findViewById(R.id.chat_loading_progressbar);
        sendFailView = (ImageView) findViewById(R.id.chat_send_msg_fail);
        sendFailView.setOnClickListener(resendClickListener);
        userheadLeftView = (LoadCacheImageView) findViewById(R.id.userhead_left);
        userheadRightView = (LoadCacheImageView) findViewById(R.id.userhead_right);
        contentContainer = (LinearLayout) findViewById(R.id.content_container);
        itemContainer = (ViewGroup) findViewById(R.id.item_container);

        // Each of these six ids must resolve to a ChatMessageItem with a distinct view type, or
        // addContentTypeView throws.
        addContentTypeView((ChatMessageItem) findViewById(R.id.item_notice_container));
        addContentTypeView((ChatMessageItem) findViewById(R.id.item_text_container));
        addContentTypeView((ChatMessageItem) findViewById(R.id.item_voice_container));
        addContentTypeView((ChatMessageItem) findViewById(R.id.item_image_container));
        addContentTypeView((ChatMessageItem) findViewById(R.id.item_location_container));
        addContentTypeView((ChatMessageItem) findViewById(R.id.item_vote_container));
    }

    /**
     * Registers an item and makes this view its callback; a second item reporting the same view
     * type is rejected with IllegalArgumentException.
     */
    private void addContentTypeView(ChatMessageItem item) {
        if (containers.get(item.getViewType()) != null) {
            throw new IllegalArgumentException("Repeat to add the message type(" + item.getViewType() + ").");
        }
        containers.put(item.getViewType(), item);
        item.setCallback(this);
    }

    /**
     * Looks up the item for a content type. Unregistered types fall back to whatever item was
     * registered under view type 0; if none was, null is returned.
     */
    private ChatMessageItem getMessageView(int contentType) {
        ChatMessageItem item = containers.get(contentType);
        if (item == null) {
            // return TextMessageView for default.
            item = containers.get(0);
        }
        return item;
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While checkboxes are shown, every touch is intercepted here, so child content, avatars and
     * long press never receive it and the row acts only as a selectable item.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 显示CheckBox的时候，消息体不能点击
        return callback.isShowCheckBox();
    }

    /**
     * Binds a message to this row. The checkbox is refreshed first so selection changes show even
     * when the same message object is bound again.
     */
    public void setMessage(UiMessage uiMsg) {
        if (callback.isShowCheckBox()) {
            UiUtilities.setVisibilitySafe(checkView, View.VISIBLE);
            checkView.setChecked(callback.isItemChecked(uiMsg.id));
        } else {
            UiUtilities.setVisibilitySafe(checkView, View.GONE);
        }
        // Reference identity, not equality: a new UiMessage instance for the same message still
        // goes through the full rebind below.
        if (uiMessage == uiMsg)
            return;

        uiMessage = uiMsg;

        // set tag
        sendFailView.setTag(uiMsg);
        // These tags are what the click handlers read later, so they must be updated on every
        // rebind or clicks would act on the previous message.
        itemContainer.setTag(uiMsg);

        MoMessage msg = uiMsg.message;
        int contentType = msg.getMsgContentType();
        ChatMessageItem item = getMessageView(contentType);

        // Every content item is assumed to also be a View; it gets the long-press listener and the
        // message tag that onLongClick reads back.
        View view = (View) item;
        view.setTag(uiMsg);
        view.setOnLongClickListener(this);

        // The order of these calls matters only in that they all depend on the fields set above;
        // the visibility pass comes last so exactly one content item stays visible.
        setGroupMemberNickname(uiMessage.toMember, msg);
        setMessageTime(uiMsg);
        setSendStatus(item, msg.getStates());
        setHeadIcon(uiMsg);
        setHeadClickListener(uiMsg);
        setProtoAndHeadIconStatus(uiMsg, msg, item, view);

        // set visible
        int count = containers.size();
        // Every registered item except the chosen one is hidden and given null, so an item is told
        // to release or clear itself whenever another type takes the row.
        for (int i = 0; i < count; i++) {
            ChatMessageItem container = containers.valueAt(i);
            UiUtilities.setVisibilitySafe((View) container, (container == item) ? View.VISIBLE : View.GONE);
            container.setViewStatus(container == item ? uiMsg : null);
        }
    }

    /**
     * 设置头像点击事件
     */
    private void setHeadClickListener(UiMessage uiMsg) {
        // 设置头像的
        userheadLeftView.setTag(uiMsg);//消息左
        userheadRightView.setTag(uiMsg);//消息右

        // Both avatar listeners read the message from the view tag at click time rather than
        // capturing uiMsg, so a recycled row opens the contact of the currently bound message.
        userheadLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UiMessage msg = (UiMessage) v.getTag();
                MoContactDetailActivity.actionStart(getContext(), msg.message.getAccountId(), msg.message.getMsgFrom(),
                        null);
            }
        });

        // The right avatar opens the local user's own detail page via myJid, while the left one
        // uses the sender id taken from the message.
        userheadRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UiMessage msg = (UiMessage) v.getTag();
                MoContactDetailActivity.actionStart(getContext(), msg.message.getAccountId(), msg.myJid, null);
            }
        });
    }

    /**
     * The nickname shows only when the host enables it, the content type is not -1 and the message
     * was received rather than sent.
     */
    private void setGroupMemberNickname(MoGroupMemeber memember, MoMessage msg) {
        /** 只有需要展示群成员昵称且是收到的消息时才显示群内成员昵称 */
        if (callback.isShowGroupMemberNickName() && -1 != msg.getMsgContentType() && !msg.isSendMessage()) {
            // A sender nickname stored on the message wins over the group member record; the
            // member nickname is used only when the message has none.
            if (!TextUtils.isEmpty(msg.getSenderNickname())) {
                if (TextUtils.isEmpty(msg.getMsgSenderUid())) {
                    groupMemberNicknameView.setText(msg.getSenderNickname());
                } else {
                    // With nickname Ann and sender uid 42 the label reads Ann(42); an empty uid
                    // leaves just Ann.
                    groupMemberNicknameView.setText(msg.getSenderNickname() + "(" + msg.getMsgSenderUid() + ")");
                }
                UiUtilities.setVisibilitySafe(groupMemberNicknameView, View.VISIBLE);
            } else if (memember != null && !TextUtils.isEmpty(memember.getNickName())) {
                if (TextUtils.isEmpty(msg.getMsgSenderUid())) {
                    groupMemberNicknameView.setText(memember.getNickName());
                } else {
                    groupMemberNicknameView.setText(memember.getNickName() + "(" + msg.getMsgSenderUid() + ")");
                }
                UiUtilities.setVisibilitySafe(groupMemberNicknameView, View.VISIBLE);
            } else {
                UiUtilities.setVisibilitySafe(groupMemberNicknameView, View.GONE);
            }
        } else {
            UiUtilities.setVisibilitySafe(groupMemberNicknameView, View.GONE);
        }
    }

    /**
     * Both avatars are loaded on every bind; setProtoAndHeadIconStatus later decides which of them
     * is visible.
     */
    private void setHeadIcon(UiMessage uiMessage) {
        userheadLeftView.loadImage(uiMessage.leftHeadUrl, uiMessage.headResId);
        userheadRightView.loadImage(uiMessage.rightHeadUrl, uiMessage.headResId);
    }

    /**
     * A null displayTime hides the time header, so only messages given a display time by the
     * caller show one.
     */
    private void setMessageTime(UiMessage uiMsg) {
        // 显示时间
        if (uiMsg.displayTime != null) {
            showTimeView.setText(uiMsg.displayTime);
            UiUtilities.setVisibilitySafe(showTimeView, View.VISIBLE);
        } else {
            UiUtilities.setVisibilitySafe(showTimeView, View.GONE);
        }
    }

    /**
     * Chooses background, alignment and which avatar shows. Sent messages get the send background,
     * right alignment and the right avatar; received ones get the receive background, left
     * alignment and the left avatar.
     */
    private void setProtoAndHeadIconStatus(UiMessage uiMsg, MoMessage msg, ChatMessageItem item, View view) {
        // 收到信息或者发送信息的背景与对齐方式
        int bgResId = 0;
        // Defaults of INVISIBLE keep the unused avatar's space, so content on both sides stays
        // indented consistently.
        int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        int sentInvisibility = View.INVISIBLE;
        int receiveInvisibility = View.INVISIBLE;
        if (msg.isSendMessage()) {
            bgResId = R.drawable.chat_item_send_bg;
            gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            sentInvisibility = View.VISIBLE;
        } else {
            bgResId = R.drawable.chat_item_receive_bg;
            receiveInvisibility = View.VISIBLE;
        }
        // The background is only set when the item asks for it, so an item that declines keeps
        // whatever background it already had.
        if (item.isShowBackground())
            view.setBackgroundResource(bgResId);
        // A centred item overrides the left/right choice, for example a notice-style row that
        // belongs to neither side.
        if (item.isShowCenterInLayout())
            gravity = Gravity.CENTER | Gravity.CENTER_VERTICAL;

        contentContainer.setGravity(gravity);
        // Items without head icons switch both avatars to GONE, so they take no space rather than
        // leaving blank columns.
        if (!item.isShowHeadIcon()) {
            sentInvisibility = View.GONE;
            receiveInvisibility = View.GONE;
        }

        UiUtilities.setVisibilitySafe(userheadLeftView, receiveInvisibility);
        UiUtilities.setVisibilitySafe(userheadRightView, sentInvisibility);
    }

    /**
     * State 1 shows the fail icon, 0 shows the progress spinner, and any other value shows
     * neither.
     */
    private void setSendStatus(ChatMessageItem item, int state) {
        if (1 == state) {
            // 发送失败
            UiUtilities.setVisibilitySafe(sendFailView, View.VISIBLE);
            UiUtilities.setVisibilitySafe(progressBar, View.GONE);
        } else if (state == 0) {
            // 没有发送成功
            UiUtilities.setVisibilitySafe(sendFailView, View.GONE);
            UiUtilities.setVisibilitySafe(progressBar, View.VISIBLE);
        } else { // 发送成功
            UiUtilities.setVisibilitySafe(sendFailView, View.GONE);
            UiUtilities.setVisibilitySafe(progressBar, View.GONE);
        }
    }

    /**
     * The pressed view is the content item, whose tag setMessage set to the bound UiMessage;
     * returning false lets the press fall through when there is nothing to show.
     */
    @Override
    public boolean onLongClick(View v) {
    	UiMessage uiMessage = (UiMessage)v.getTag();
        if (uiMessage == null) {
            // not show item menu.
			return false;
		}

        MoMessage msg = uiMessage.message;
        if (msg == null) {
	    	//未知信息
			return false;
		}
        
        // Type -1 and messages whose download or upload status is 1 consume the press without
        // opening a menu.
        int type = msg.getMsgContentType();
        if (type == -1)
            return true;

        //正在下载或上传
        if (msg.getDownloadStatus() == 1
                || msg.getUploadStatus() == 1) {
            return true;
        }
        
        //统计：
        HashMap<String, String> map = new HashMap<String, String>();
        // Statistics event recorded for each long press that gets past the checks above, tagged
        // with the logged-in uid.
        map.put("长按",LoginStatusProxy.Factory.getInstance().getUid());
        MoTCAgent.onEvent(getContext(),"消息>消息","长按" , map);
        
        // A fresh popup is built per press. A non-null background drawable together with
        // outside-touchable lets a tap outside dismiss it.
        PopupWindow popupWindow = new PopupWindow(View.inflate(getContext(), R.layout.fragment_long_click_menu,null));

        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        // Each handler records the message as a tag and dismisses the popup after running the
        // action in onFuntionClick.
        popupWindow.setOutsideTouchable(true);
        Drawable drawable = getResources().getDrawable(R.drawable.transparent);
        popupWindow.setBackgroundDrawable(drawable);
        
        View view = popupWindow.getContentView();

        setItemClickStatus(popupWindow, view, R.id.long_click_copy, uiMessage);
        setItemClickStatus(popupWindow, view, R.id.long_click_convrt, uiMessage);
        setItemClickStatus(popupWindow, view, R.id.long_click_delete, uiMessage);
        setItemClickStatus(popupWindow, view, R.id.long_click_more, uiMessage);
        
        // Depending on content type the copy entry, or both copy and forward, are hidden; delete
        // and more stay available for every type that reaches this point.
        if (1 == type) {//语音转发删除
        	UiUtilities.setVisibilitySafe(view, R.id.long_click_copy, View.GONE);
        } else if (2 == type){//图片删除
        	UiUtilities.setVisibilitySafe(view, R.id.long_click_copy, View.GONE);
        	UiUtilities.setVisibilitySafe(view, R.id.long_click_convrt, View.GONE);
        } else if (4 == type){//位置转发删除
        	UiUtilities.setVisibilitySafe(view, R.id.long_click_copy, View.GONE);
        } else if (100 == type){//投票删除
        	UiUtilities.setVisibilitySafe(view, R.id.long_click_copy, View.GONE);
        	UiUtilities.setVisibilitySafe(view, R.id.long_click_convrt, View.GONE);
        }

        // Used below to decide whether there is room above the pressed view without overlapping
        // the action bar.
        int actionBarHeight = getActionBarHeight();

        // Measuring with 0 specs, which is UNSPECIFIED mode, gives the menu's natural size before
        // it is shown, so it can be centred and placed.
        view.measure(0, 0);

        int measuredHeight = view.getMeasuredHeight();
        int measuredWidth = view.getMeasuredWidth();

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        Log.i("yy", "x:" + location[0] + ",y:" + location[1] + "," + v.getWidth() + "," + measuredWidth + ","
                + measuredHeight);

        // 计算popwindow显示在哪个位置
        int x = location[0] + (v.getWidth() - measuredWidth) / 2;
        // x centres the menu over the view: left 40, width 600, menu 300 gives 40 + 150 = 190. y
        // places it directly above the view's top.
        int y = location[1] - measuredHeight;
        // With top 500, bar 168 and menu 120, 500 - 168 - 120 = 212 keeps it above with the
        // down-pointing background; with top 250 the result is -38, so it flips below the view
        // with the up-pointing background.
        if (location[1] - actionBarHeight - measuredHeight <= 0) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_long_press_up_bg));
            y = location[1] + v.getHeight();
        } else {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_long_press_down_bg));
        }

        // Coordinates are screen positions from getLocationOnScreen, applied from the top-left
        // corner.
        popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, x, y);
        
        return true;
    }

    /**
     * Height in pixels used to keep the menu below the top bar. It prefers the theme's
     * actionBarSize and otherwise falls back to the app's header dimension.
     */
    private int getActionBarHeight() {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }

        return getResources().getDimensionPixelSize(R.dimen.pahead_view_height);
    }

    /**
     * Missing entries in the menu layout are skipped silently; found ones get both the click
     * handler and the message tag that onFuntionClick reads.
     */
    private void setItemClickStatus(final PopupWindow popupWindow, View view, int resId, UiMessage uiMessage) {
        View childView = view.findViewById(resId);
        if (childView != null) {
            childView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onFuntionClick(v);
                    popupWindow.dismiss();
                }
            });

            childView.setTag(uiMessage);
        }
    }

    /**
     * Shared handler for the resend icon and the popup entries. It reads the message from the
     * clicked view's tag and dispatches on the view id; unknown ids do nothing.
     */
    private void onFuntionClick(View v) {
        final UiMessage uiMessage = (UiMessage) v.getTag();
        if (uiMessage == null)
        	return;
        final MoMessage msg = uiMessage.message;
        if (msg == null)
        	return;
        final Context context = getContext();

        switch (v.getId()) {
            // 处理消息发送失败时 点击感叹号事件
            case R.id.chat_send_msg_fail:
                // Resend is only triggered by the positive button; dismissing or the negative
                // button leaves the failed message as it is.
                CommonDialog commonDialog = new CommonDialog(context);
                commonDialog.setTitle("重发消息");
                commonDialog.setMessage("是否重发?");
                commonDialog.showNegativeButton(true);
                commonDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            resendMessage(uiMessage, msg, context);
                        }
                    }
                });
                commonDialog.show();
                break;
            // Copies the raw content as plain text with an empty label, then confirms with a toast
            // and records an event.
            case R.id.long_click_copy:
                ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText("", msg.getContent()));
                Toast.makeText(getContext(), R.string.im_copy_successful, Toast.LENGTH_SHORT).show();
                //统计：
                MoTCAgent.onEvent(getContext(),"消息>消息>长按消息" ,"复制", MoTCAgent.setParam("复制", LoginStatusProxy.Factory.getInstance().getUid()));
                break;
            case R.id.long_click_convrt:
                // Opens the forward screen with the account, the local jid and the message itself.
                ForwardMessageActivity.actionStart(context,msg.getAccountId(), uiMessage.myJid, msg);
                //统计：
                MoTCAgent.onEvent(getContext(),"消息>消息>长按消息" ,"转发", MoTCAgent.setParam("转发", LoginStatusProxy.Factory.getInstance().getUid()));
                break;
            case R.id.long_click_delete:
                // The delete call is handed to MoAsyncTask.runAsyncParallel rather than run inline
                // in the click handler.
                MoAsyncTask.runAsyncParallel(new Runnable() {
					@Override
					public void run() {
						msg.delete(context);
					}
				});
                //统计：
                MoTCAgent.onEvent(getContext(),"消息>消息>长按消息" ,"删除", MoTCAgent.setParam("删除", LoginStatusProxy.Factory.getInstance().getUid()));
                break;

            // Delegated entirely to the host through Callback; this view keeps no state about what
            // the more menu does.
            case R.id.long_click_more:
                callback.onMoreMenuClick();
                //统计：
                MoTCAgent.onEvent2(getContext(),"消息>消息>长按消息" ,"转发邮件");
                break;
        }
    }

    /**
     * Resend also goes through MoAsyncTask.runAsyncParallel, sending to uiMessage.toJid through
     * the ImController instance for this context and then recording an event.
     */
    private void resendMessage(final UiMessage uiMessage, final MoMessage msg, final Context context) {
		MoAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				//重发消息
				ImController controller = ImController.getInstance(context);
				controller.resendMessage(uiMessage.toJid, msg);
				MoTCAgent.onEvent(getContext(),"消息>消息>长按消息" ,"重发", MoTCAgent.setParam("重发", LoginStatusProxy.Factory.getInstance().getUid()));

			}
		});
    }

    /**
     * Content items reach the host's shared recording playback controller through this view, which
     * forwards to Callback.
     */
    public RecordPlayController getRecordPlayController() {
        return callback.getRecordPlayController();
    }

    /**
     * Must be called before setMessage or any touch reaches the row, since those paths use
     * callback without a null check.
     */
    public void setCallback(Callback cb) {
        callback = cb;
    }

    /**
     * Host-side hooks: selection state for batch forwarding, whether checkboxes and nicknames
     * show, the shared record controller and the more-menu action.
     */
    public interface Callback {
        RecordPlayController getRecordPlayController();

        boolean isItemChecked(long id);

        boolean isShowCheckBox();

        void onMoreMenuClick();

        boolean isShowGroupMemberNickName();
    }

    /**
     * Checkable is implemented by delegating to the embedded checkbox, so checked state lives in
     * checkView.
     */
    @Override
    public void setChecked(boolean checked) {
        checkView.setChecked(checked);

    }

    @Override
    public boolean isChecked() {
        return checkView.isChecked();
    }

    @Override
    public void toggle() {
        checkView.toggle();
    }
}
