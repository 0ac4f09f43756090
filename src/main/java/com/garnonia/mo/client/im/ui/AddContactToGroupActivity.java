/*
 * Lets the user build a new group chat: it shows the logged-in user's tile and an "add" tile in a
 * grid, collects picked contacts, optionally sets a room password, and then creates the group and
 * invites the picked contacts. LoadGroupMembersAsyncTask fills the grid with [self, add] after
 * onCreate. onActivityResult rebuilds the grid from the contact picker's result and updates the
 * password state. The right button starts CreateGroupAsyncTask, which reads groupName, password
 * and selectLit. The grid's `list` and `selectLit` are shared by the adapter, the click listeners
 * and both tasks, all on the UI thread except the tasks' background work.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.provider.entity.MoContact;
import com.garnonia.mo.client.im.provider.entity.MoGroup;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.Logging;
import com.garnonia.mo.client.util.UiUtilities;
import com.garnonia.mo.client.view.LoadCacheImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddContactToGroupActivity extends BackActivity implements AdapterView.OnItemLongClickListener {
    /**
     * The three request codes tell onActivityResult which screen is returning: the contact picker,
     * the new-password screen or the modify-password screen.
     */
    public static final int REQUEST_CODE_ADD_FRIENDS = 0;
    public static final int REQUEST_CODE_NEW_PASSWORD = 1;
    public static final int REQUEST_CODE_MODIFY_PASSWORD = 2;
    
    private GridView mContactGrid;    
    private GridAdapter mGridAdapter;
    private long mAccountId;
    
    /**
     * 存放本登录人和可添加人信息
     */
    private ArrayList<UiMoContact> list = new ArrayList<UiMoContact>();
    
    /**
     * Holds only the contacts picked through SelectContactActivity, not self or the add tile. It
     * is sent back to the picker as its preselection and is the invite list when the group is
     * created.
     */
    private ArrayList<UiMoContact> selectLit = new ArrayList<UiMoContact>();
    
    /**
     * self is the first tile and add is the last one; onActivityResult reuses both when it
     * rebuilds the list around a new selection.
     */
    private UiMoContact self;
    private UiMoContact add;
    private TextView groupPasswordTextView;
    private View groupPasswordModifyContainer;
    /**
     * A null or empty password means the group gets no password, because setPasswordStates tests
     * it with TextUtils.isEmpty.
     */
    private String password;
    private Switch groupPasswordView;
    private String groupName;
    private String myJid;
    
    /**
     * Turning the switch on opens the password screen, and the switch state is settled later in
     * onActivityResult. Turning it off clears the password at once.
     */
    private CompoundButton.OnCheckedChangeListener passwordCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                startSettingPassword(REQUEST_CODE_NEW_PASSWORD);
            } else {
                password = null;
                setPasswordStates();
            }
        }
    };

    /**
     * @param context
     * @param groupName 群名称
     */
    public static void actionStart(Context context, String groupName, long accountId, String jid) {
        Intent intent = new Intent(context, AddContactToGroupActivity.class);
        intent.putExtra("groupName", groupName);
        intent.putExtra("accountId", accountId);
        intent.putExtra("jid", jid);
        context.startActivity(intent);
    }
    
    /**
     * Same extras as actionStart, but the caller gets this activity's result; RESULT_OK is set
     * only when the group was created.
     */
    public static void actionStartForResult(Activity context, int requestCode, String groupName, long accountId, String jid) {
        Intent intent = new Intent(context, AddContactToGroupActivity.class);
        intent.putExtra("groupName", groupName);
        intent.putExtra("accountId", accountId);
        intent.putExtra("jid", jid);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact_to_group);
        // initView must run first because it creates mGridAdapter, which the loading task's
        // onPostExecute fills.
        initView();
        initData();
    }

    private void initData() {
        // A missing accountId defaults to 0 and is passed on unchanged to the contact lookup and
        // group creation.
        mAccountId = getIntent().getLongExtra("accountId", 0);
        myJid = getIntent().getStringExtra("jid");
        LoadGroupMembersAsyncTask mAsyncTask = new LoadGroupMembersAsyncTask(this);
        mAsyncTask.execute();
    }
    
    private void initView() {
        setRightTextVisibility(View.VISIBLE);
        setRightText(getString(R.string.action_complete));
        mContactGrid = (GridView)findViewById(R.id.contact_grid);
        mGridAdapter = new GridAdapter(this);
        mContactGrid.setAdapter(mGridAdapter);
        
        groupName = getIntent().getStringExtra("groupName");

        groupPasswordView = (Switch) findViewById(R.id.group_password_switch);
        groupPasswordView.setOnCheckedChangeListener(passwordCheckedChangeListener);
        groupPasswordTextView = (TextView) findViewById(R.id.group_password_text);
        groupPasswordModifyContainer = findViewById(R.id.group_password_modify_container);
        findViewById(R.id.group_password_modify_container2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSettingPassword(REQUEST_CODE_MODIFY_PASSWORD);
            }
        });
        
        // When room passwords are switched off for the login, the whole password section is
        // hidden, so password stays null.
        if (!LoginStatusProxy.Factory.getInstance().isRoomPasswordOn()) {
            // 关闭群组密码时, 主动隐藏密码设置选项.
            UiUtilities.setVisibilitySafe(findViewById(R.id.group_password_container), View.GONE);
        }
    }
    
    private void startSettingPassword(int requestCode) {
        Intent intent = new Intent(this, PasswordNewSettingActivity.class);
        startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // list is set to null here, and LoadGroupMembersAsyncTask.onPostExecute checks for null so
        // that a late result does not touch it.
        list.clear();
        list = null;
    }



    /**
     * Model for one grid tile. type TYPE_CONTACT is a person with a name, image and jid; TYPE_ADD
     * is the "+" tile with only a name. It is Serializable so that it can be put into an Intent or
     * Bundle.
     */
    public static class UiMoContact implements Serializable{
        static final int TYPE_CONTACT = 0;
        static final int TYPE_ADD = 1;
        private static final long serialVersionUID = -6166499429390178643L;
        /**
         * 显示的名字.
         */
        String name;
        /**
         * 头像图片的url
         */
        String imgeUrl;
        /**
         * 用户jid
         */
        String jid;
        /**
         * 0：联系人，1：+号按钮
         */
        int type;
        
        MoContact moContact;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Returning false leaves the long press unconsumed, so normal click handling still
        // applies.
        return false;
    }
    
    private class GridAdapter extends BaseAdapter{
        class ViewHolder {
            LoadCacheImageView headView;
            TextView nickName;
        }
        
        private Context context;
        
        private List<UiMoContact> datas = null;
        
        /**
         * Fires for the add tile only. It copies the MoContact of each current selection so that
         * the picker opens with them preselected, and the picker's answer comes back as
         * REQUEST_CODE_ADD_FRIENDS.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiMoContact uiMoContact = (UiMoContact)v.getTag();
                if (uiMoContact != null && uiMoContact.type == UiMoContact.TYPE_ADD) {
                    ArrayList<MoContact> cs = new ArrayList<MoContact>();
                    for (UiMoContact mo : selectLit) {
                        cs.add(mo.moContact);
                    }
                    SelectContactActivity.actionStartForResult(AddContactToGroupActivity.this,REQUEST_CODE_ADD_FRIENDS, cs,mAccountId);
                }
            }
        };
        
        /**
         * Tapping a contact tile removes it from the grid and from selectLit, except the user's
         * own tile, which is recognised by its jid. Because setDate keeps the list reference,
         * removing from datas also removes it from the activity's list.
         */
        private View.OnClickListener clickRemoveListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UiMoContact uiMoContact = (UiMoContact)v.getTag();
                if (!uiMoContact.jid.equals(self.jid)) {
                    datas.remove(uiMoContact);
                    selectLit.remove(uiMoContact);
                    notifyDataSetChanged();
                }
                
            
            }
        };
        
        public GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            
            // datas stays null until the loading task delivers, so the grid shows no tiles before
            // then.
            return datas != null ? datas.size() : 0 ;
        }

        @Override
        public Object getItem(int position) {
            return datas != null ? datas.get(position) : null;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a new row is inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_contact_grid_item, parent, false);
                holder.headView = (LoadCacheImageView) convertView.findViewById(R.id.contact_headview);
                holder.nickName = (TextView) convertView.findViewById(R.id.contact_nick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UiMoContact uiMoContact = datas.get(position);
            // The item is stored on the head view so that whichever click listener fires can read
            // which tile was tapped.
            holder.headView.setTag(uiMoContact);
            // The listener and image are set on every bind, because a recycled view may switch
            // between the add tile and a contact tile.
            if (uiMoContact.type == UiMoContact.TYPE_ADD) {
                holder.headView.setOnClickListener(clickListener);
                holder.headView.loadImage(null, R.drawable.add_person,false);
            }else{
                holder.headView.setOnClickListener(clickRemoveListener);
                holder.headView.loadImage(uiMoContact.imgeUrl, R.drawable.ic_contact_head_default,false);
            }
            holder.nickName.setText(uiMoContact.name);
            return convertView;
        }
        /**
         * Keeps the caller's list itself rather than a copy, so later changes to `list` show up
         * after notifyDataSetChanged.
         */
        public void setDate(List<UiMoContact> list){
            datas = list;
            notifyDataSetChanged();
        }
        
    }
    
    /**
     * 加载当前登录人信息
     */
    private class LoadGroupMembersAsyncTask extends AsyncTask<Void, Void, UiMoContact> {

        private Context context;

        public LoadGroupMembersAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected UiMoContact doInBackground(Void... params) {
            // Looks up the user's own contact by account and jid. If it is not found, it returns
            // null and onPostExecute leaves the grid empty.
            UiMoContact uiContact = new UiMoContact();
            MoContact  moContact = MoContact.restoreWithJid(context, mAccountId, myJid);
            if (moContact != null) {
                uiContact.name = moContact.getNickName();
                uiContact.imgeUrl = moContact.getImageUrl();
                uiContact.jid = moContact.getJid();
                uiContact.moContact = moContact;
            }else{
                uiContact = null;
            }
            return uiContact;
        }

        @Override
        protected void onPostExecute(UiMoContact result) {
            // Skips the update once the activity is finishing or destroyed, because onDestroy nulls list.
            if (result != null && !isFinishing() && list != null) {
                // Builds the first grid contents as [self, add]; the add tile takes its label from
                // a string resource.
                self = result;
                list.add(result);
                add = new UiMoContact();
                add.type = UiMoContact.TYPE_ADD;
                add.name = getString(R.string.meeting_calling_add);
                list.add(add);
                mGridAdapter.setDate(list);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK, the grid is rebuilt from scratch as self, then each picked contact in the
        // picker's order, then the add tile, and selectLit mirrors the middle part. For example,
        // picking 2 contacts gives 4 tiles and 2 invitees. An empty pick gives just [self, add].
        if (requestCode == REQUEST_CODE_ADD_FRIENDS) {
            if (resultCode == Activity.RESULT_OK) {
                list.clear();
                selectLit.clear();
                ArrayList<MoContact> selectLists = (ArrayList<MoContact>) data.getSerializableExtra("selectFriends");
                if (selectLists.size() > 0) {
                    list.add(self);
                    for (MoContact c : selectLists) {
                        UiMoContact ui = new UiMoContact();
                        ui.imgeUrl = c.getImageUrl();
                        ui.jid = c.getJid();
                        ui.moContact = c;
                        ui.name = c.getDisplayName();
                        list.add(ui);
                        selectLit.add(ui);
                    }
                    list.add(add);
                    mGridAdapter.setDate(list);
                }else{
                    list.add(self);
                    list.add(add);
                    mGridAdapter.setDate(list);
                }
            }
        } else if (requestCode == REQUEST_CODE_NEW_PASSWORD) {
            if (resultCode == RESULT_OK) {
                // A cancelled new-password screen clears the password, so setPasswordStates turns
                // the switch back off.
                password = data.getStringExtra("_room_password");
            } else {
                password = null;
            }
            setPasswordStates();
        } else if (requestCode == REQUEST_CODE_MODIFY_PASSWORD) {
            // A cancelled modify screen keeps the existing password; only an OK result replaces
            // it.
            if (resultCode == RESULT_OK) {
                password = data.getStringExtra("_room_password");
            }
            setPasswordStates();
        }
    }
    
    /**
     * Brings the switch, the password text and the modify row into line with password. The
     * listener is removed around setChecked so that this change does not reopen the password
     * screen or clear the password.
     */
    private void setPasswordStates() {
        boolean empty = TextUtils.isEmpty(password);
        UiUtilities.setVisibilitySafe(groupPasswordModifyContainer, empty ? View.GONE : View.VISIBLE);
        groupPasswordView.setOnCheckedChangeListener(null);
        groupPasswordView.setChecked(!empty);
        groupPasswordView.setOnCheckedChangeListener(passwordCheckedChangeListener);
        groupPasswordTextView.setText(password);
    }

    private void onCeateGroup() {
        CreateGroupAsyncTask asyncTask = new CreateGroupAsyncTask(this);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the serial queue.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    
    }
    
    @Override
    public void onClickRight(View view) {
        onCeateGroup();
    }
    
    /**
     * Creates the group off the UI thread behind a blocking progress dialog, then reports the
     * outcome and closes the activity.
     */
    private class CreateGroupAsyncTask extends AsyncTask<Void, Void, Integer> {
        
        private ProgressDialog pd;
        private Context context;
        
        public CreateGroupAsyncTask(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setMessage("正在创建群组");
            // A non-cancelable dialog keeps the user from leaving or tapping again while the group
            // is created.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // resultCode stays 0 unless the group is created and every invite call returns. An
            // exception from the lookup, the creation or any invite is logged and leaves it at 0.
            int resultCode = 0;//0:创建失败.1:创建成功.2:网络连接错误
            try {
                // The user's own contact is read again here for the nickname passed to
                // createGroup.
                MoContact self = MoContact.restoreWithJid(context,mAccountId, myJid) ;
                ImController controller = ImController.getInstance(context);
                MoGroup group = controller.createGroup(mAccountId, myJid, groupName, self.getNickName(), false, password);
                if (group != null) {
                    // Invites each picked contact by jid into the new room's MUC id; self is not
                    // in selectLit and gets no invite.
                    for(UiMoContact contact :selectLit){
                        controller.invitePeopleToGroup(group.getMucId(), contact.jid);
                    }
                    resultCode = 1;
                }
            } catch (Exception e) {
                Logging.w("", e);
            }
            return resultCode;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            Log.i("nzm", "resultCode: " + result);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            
            // Every known outcome shows a toast and finishes the activity. Only success sets
            // RESULT_OK for a caller that used actionStartForResult.
            switch (result) {
                case 0:
                    Toast.makeText(context, "创建失败", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 1:
                    Toast.makeText(context, "创建成功", Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 2:
                    Toast.makeText(context, "网络失败", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                default:
                    break;
            }
        }

    }

}
