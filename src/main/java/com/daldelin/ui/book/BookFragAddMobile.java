/*
 * Screen for choosing mobile terminals. init takes an Extra with a MobileInfo list, a time range,
 * a title and a callback. If that list is empty, checkAndFresh fetches terminals for the range
 * with the user's token and appends one wrapped MobileInfo per result. A search box filters
 * displayMobiles by the UM account or number parsed from each room name of the form
 * "name/um/number". Tapping a row toggles its selection. The confirm text hands every selected
 * terminal to the callback and goes back.
 */
package com.daldelin.ui.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.context.CoreContext;
import com.daldelin.net.bean.MobileTermListIn;
import com.daldelin.net.fetch.OnFetchListener;
import com.daldelin.place.PlaceManager;
import com.daldelin.place.RoomInfo;
import com.daldelin.ui.book.BookFragIpMobile.MobileInfo;
import com.daldelin.ui.frag.MyFragment;
import com.daldelin.user.UserManager;
import com.ql.tool.DeviceTool;
import com.ql.tool.StringTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加号码
 * 
 */
@SuppressLint({ "InflateParams", "DefaultLocale" })
public class BookFragAddMobile extends MyFragment {
    /** 手机端 */
    private List<MobileInfo> mobiles;
    /** 展示用的手机端 */
    private List<MobileInfo> displayMobiles = new ArrayList<MobileInfo>();
    /** 开始时间 */
    private String startTime;
    /** 结束时间 */
    private String endTime;
    /** 标题 */
    private String title;
    /** 选择手机端回调 */
    private OnSelectMobilesListener onSelectMobilesListener;

    // obj must be an Extra, or the cast throws. The list reference is stored, not copied, so items
    // appended and selections made here show up in the caller's list. checkAndFresh and
    // refreshList read mobiles, so it needs to be a non-null list.
    @SuppressLint("SimpleDateFormat")
    @Override
    public void init(Object obj) {
        super.init(obj);
        Extra extra = (Extra) obj;
        this.mobiles = extra.mobiles;
        this.startTime = extra.startTime;
        this.endTime = extra.endTime;
        this.title = extra.title;
        this.onSelectMobilesListener = extra.onSelectMobilesListener;
    }

    @Override
    protected void checkAndFresh() {
        // Only an empty list triggers a fetch. A list that already has items, perhaps filled on an
        // earlier visit, is reused as it is.
        if (mobiles.isEmpty()) {
            // 没有可选的
            // 加载手机端
            MobileTermListIn in = new MobileTermListIn();
            in.token = UserManager.getInstance().getCurrentUser().getToken();
            in.startTime = startTime;
            in.endTime = endTime;
            // ms is handed to the fetch and read in the callback once success is reported.
            final List<RoomInfo> ms = new ArrayList<RoomInfo>();
            PlaceManager.getInstance().fetchMobileTermList(in, ms, new OnFetchListener() {

                @Override
                public void onFetchFinish(boolean isSuccess, String errorMsg) {
                    if (isSuccess) {
                        // 成功
                        // 刷新列表
                        for (RoomInfo m : ms) {
                            MobileInfo mobile = new MobileInfo();
                            // The new MobileInfo is added before setMobile, which is fine because
                            // the list holds the same object.
                            mobiles.add(mobile);
                            // 设置手机端
                            mobile.setMobile(m);
                        }
                        // On failure passCheck is not called.
                        passCheck();
                    }
                }
            });
        } else {
            // 已经有可选的
            // 刷新列表
            passCheck();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.book_add_mobile;
    }

    // 刷新列表
    private void refreshList(String content) {
        // The display list is cleared and refilled, then the adapter is notified. Null or empty
        // text shows every terminal. Other text keeps items whose UM, or else number, contains it,
        // ignoring case. For example, "RoomA/ab12/8001" matches "AB" through the UM and "800"
        // through the number.
        displayMobiles.clear();
        if (!StringTool.isNull(content)) {
            for (MobileInfo mobileInfo : mobiles) {
                RoomInfo mobile = mobileInfo.getMobile();
                // 解析名称/um账号/号码
                String um = null;
                String num = null;
                String desc = mobile.getRoomName();
                if (!StringTool.isNull(desc)) {
                    // 名称不为空
                    String[] ss = desc.split("/");
                    // After splitting on "/", index 1 is the UM account and index 2 is the number.
                    if (ss.length > 1) {
                        um = ss[1];
                    }
                    if (ss.length > 2) {
                        num = ss[2];
                    }
                }
                // The number is checked only when the UM does not match, so each item is added at
                // most once.
                if (um.toLowerCase().contains(content.toLowerCase())) {
                    displayMobiles.add(mobileInfo);
                } else if (num.toLowerCase().contains(content.toLowerCase())) {
                    displayMobiles.add(mobileInfo);
                }
            }
        } else {
            displayMobiles.addAll(mobiles);
        }
        ((BaseAdapter) ((ListView) view.findViewById(R.id.mobiles)).getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onCreateContent() {
        super.onCreateContent();
        ((EditText) view.findViewById(R.id.content)).setHint("请输入UM账号或号码");
        // The runnable reads the field when it runs, not when the key was typed.
        final Runnable triggerRefreshRunnable = new Runnable() {

            @Override
            public void run() {
                refreshList(((TextView) view.findViewById(R.id.content)).getText().toString());
            }
        };
        ((EditText) view.findViewById(R.id.content)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removing the pending runnable before posting again means one refresh runs 200 ms
                // after the last change. Three characters typed 100 ms apart give a single
                // refresh, 200 ms after the third.
                CoreContext.getInstance().getHandler().removeCallbacks(triggerRefreshRunnable);
                CoreContext.getInstance().getHandler().postDelayed(triggerRefreshRunnable, 200);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((EditText) view.findViewById(R.id.content)).setHint("请输入UM账号或短号");
        // 手机端列表
        ListView mobilesView = (ListView) view.findViewById(R.id.mobiles);
        // The adapter reads displayMobiles, so changes made by refreshList appear once it is
        // notified.
        mobilesView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A holder is created only when there is no recycled row. A recycled row gets its
                // holder back from the tag.
                if (convertView == null) {
                    ViewHolder holder = new ViewHolder();
                    convertView = holder.root;
                    convertView.setTag(holder);
                }
                ViewHolder holder = (ViewHolder) convertView.getTag();
                final MobileInfo mobile = displayMobiles.get(position);
                // 解析名称/um账号/号码
                String[] ss = mobile.getMobile().getRoomName().split("/");
                // The name, UM and number come from parts 0, 1 and 2 of the split room name.
                holder.name.setText(ss[0]);
                holder.um.setText("UM:" + ss[1]);
                holder.number.setText("号码:" + ss[2]);
                // 是否是选中的
                holder.select.setVisibility(mobile.isSelect() ? View.VISIBLE : View.INVISIBLE);
                // The listener is set again on every bind, so a recycled row toggles the item now
                // shown in it. The toggle flips the selection and redraws, which updates the
                // select marker.
                holder.root.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mobile.setSelect(!mobile.isSelect());
                        notifyDataSetChanged();
                    }
                });
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                // The count follows the filtered list, not the full one.
                return displayMobiles.size();
            }

            class ViewHolder {
                private View root = inflater.inflate(R.layout.book_mobile_item, null);
                private TextView name = (TextView) root.findViewById(R.id.name);
                private TextView um = (TextView) root.findViewById(R.id.um);
                private TextView number = (TextView) root.findViewById(R.id.number);
                private View select = root.findViewById(R.id.select);
            }
        });
        // Null content shows the whole list.
        refreshList(null);
        view.findViewById(R.id.root).requestFocus();
    }

    @Override
    public int getTitleLayoutId() {
        return R.layout.title;
    }

    @Override
    public void onMakeTitle(View view, final Activity activity) {
        // The title has no left-side control, so leaving is done through the confirm text or the
        // device back key.
        view.findViewById(R.id.leftText).setVisibility(View.GONE);
        view.findViewById(R.id.leftImg).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.rightText)).setText("确定");
        // The full list is scanned, not the filtered one, so selected items hidden by the current
        // search text are still returned. For example, selecting an item and then typing text that
        // filters it out still sends that item.
        view.findViewById(R.id.rightText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回调选中的手机端
                if (onSelectMobilesListener != null) {
                    // 转换为会场信息
                    List<RoomInfo> mobiles = new ArrayList<RoomInfo>();
                    for (MobileInfo mobileInfo : BookFragAddMobile.this.mobiles) {
                        if (mobileInfo.isSelect()) {
                            mobiles.add(mobileInfo.getMobile());
                        }
                    }
                    onSelectMobilesListener.onSelectMobile(mobiles);
                }
                // Back handling runs whether or not a callback is set. The keyboard for the search
                // field is hidden after that.
                activity.onBackPressed();
                DeviceTool.getInstance().visibleInputMethod(CoreContext.getInstance().getContext(), BookFragAddMobile.this.view.findViewById(R.id.content), false);
            }
        });
    }

    /**
     * 额外参数
     * 
     */
    public static class Extra {
        /** 手机端 */
        private List<MobileInfo> mobiles;
        /** 开始时间 */
        private String startTime;
        /** 结束时间 */
        private String endTime;
        /** 标题 */
        private String title;
        /** 选择手机端回调 */
        private OnSelectMobilesListener onSelectMobilesListener;

        /**
         * The setters are the only way to fill an Extra. init reads the private fields directly.
         */
        public void setMobiles(List<MobileInfo> mobiles) {
            this.mobiles = mobiles;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setOnSelectMobilesListener(OnSelectMobilesListener onSelectMobilesListener) {
            this.onSelectMobilesListener = onSelectMobilesListener;
        }
    }

    /**
     * 选择手机端
     * 
     */
    public interface OnSelectMobilesListener {
        /**
         * 选中
         * 
         * @param mobiles 选中的手机端
         */
        void onSelectMobile(List<RoomInfo> mobiles);
    }
}
