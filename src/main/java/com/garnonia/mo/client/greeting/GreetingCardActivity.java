/*
 * Shows a grid of greeting cards from GreetingCardFactory and lets the user pick one to send to
 * the contact whose jid arrives in the "_jid" extra. A single shared field, selectData, holds the
 * pick: the checkbox listener writes it, getView reads it to decide which box is checked, and
 * onClickRight reads it to send. Tapping a grid cell does not select it; it opens
 * ImageDetailActivity over the URLs of all cards, starting at the tapped position. Sending runs
 * SendCardTask on the background executor without waiting for its result, then opens the chat and
 * closes this screen.
 */
package com.garnonia.mo.client.greeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.displayingbitmaps.util.ImageData;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.activity.BackActivity;
import com.garnonia.mo.client.im.BackgroundHandler;
import com.garnonia.mo.client.im.ImController;
import com.garnonia.mo.client.im.ImStatusProxy;
import com.garnonia.mo.client.im.ui.ChatActivity;
import com.garnonia.mo.client.im.ui.image.ImageDetailActivity;
import com.garnonia.mo.client.login.LoginStatusProxy;
import com.garnonia.mo.client.util.MoAsyncTask;
import com.garnonia.mo.client.view.MoCheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送打招呼的卡片
 *
 */
public class GreetingCardActivity extends BackActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    /**
     * 卡片列表
     */
    private List<GreetingCard> greetingCards;
    private MyAdapter adapter;
    /**
     * Recipient jid read from the "_jid" extra; null if the activity was started without it.
     */
    private String toJid;

    /**
     * 选中的对象
     */
    private GreetingCard selectData;

    /**
     * Puts the jid under "_jid", the same key onCreate reads, so the two must be changed together.
     */
    public static void actionStart(Context context, String toJid) {
        Intent intent = new Intent(context, GreetingCardActivity.class);
        intent.putExtra("_jid", toJid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toJid = getIntent().getStringExtra("_jid");
        // The right button is shown but disabled until a card is checked; the checkbox listener
        // enables or disables it from then on.
        setRightTextVisibility(View.VISIBLE);
        setRightTextEnabled(false);
        setContentView(R.layout.activity_greeting_card);
        // The same list backs the adapter and onItemClick, so a grid position is also the index
        // into the viewer's image list.
        greetingCards = GreetingCardFactory.create();
        adapter = new MyAdapter();
        adapter.setData(greetingCards);
        gridView = (GridView) findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);

    }

    @Override
    public void onClickRight(View view) {
        if (selectData != null) {
            long accountId = LoginStatusProxy.Factory.getInstance().getAccountId();
            // The card's network URL is what is sent, not its drawable id; the task is fired and
            // not awaited, so the chat opens before the send finishes.
            new SendCardTask(this, accountId, toJid, selectData.httpUrl).execute(BackgroundHandler.getExecutor());
            // 打开聊天
            ChatActivity.actionStart(this, accountId, toJid, 1);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One ImageData is built per card, in list order, so the viewer can page through every
        // card and start at the tapped one.
        ArrayList<ImageData> datas = new ArrayList<ImageData>();
        for (GreetingCard d : greetingCards) {
            ImageData data = new ImageData();
            data.url = d.httpUrl;
            datas.add(data);
        }
        ImageDetailActivity.actionStart(this, datas, position);
    }

    private class MyAdapter extends BaseAdapter {

        private List<GreetingCard> datas;

        public void setData(List<GreetingCard> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas == null ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, since the card list has no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.greeting_card_grid_item, parent, false);
            }

            GreetingCard data = datas.get(position);
            // 显示
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            // The grid shows the bundled drawable; only the viewer and the sent message use
            // httpUrl.
            imageView.setImageResource(data.resId);

            // 选择
            MoCheckBox checkBox = (MoCheckBox) convertView.findViewById(R.id.check);
            // The tag tells the listener which card this box belongs to; because rows are
            // recycled, the listener is detached first so that setChecked while rebinding does not
            // change selectData.
            checkBox.setTag(data);
            checkBox.setOnCheckedChangeListener(null); // 避免setChecked触发回调
            // Compared by reference: only the very object chosen is checked, so at most one box
            // shows as checked.
            checkBox.setChecked(selectData == data);
            checkBox.setOnCheckedChangeListener(listener);
            return convertView;
        }
    }

    /**
     * Checking sets the selection and unchecking clears it; the refresh then rebinds every row.
     * Example: card 2 is selected and the user checks card 5, so selectData becomes card 5 and the
     * rebind unchecks card 2 with no listener attached, leaving card 5 selected.
     */
    private MoCheckBox.OnCheckedChangeListener listener = new MoCheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(MoCheckBox buttonView, boolean isChecked) {
            if (isChecked) {
                selectData = (GreetingCard) buttonView.getTag();
            } else {
                selectData = null;
            }
            setRightTextEnabled(selectData != null);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Sender jid and uid are read when the task is built, on the calling thread; doInBackground
     * only performs the send and returns its success flag.
     */
    private class SendCardTask extends MoAsyncTask<Void, Void, Boolean> {

        private String fromJid;
        private String toJid;
        private String text;
        private long accountId;
        private String senderUid;
        private Activity activity;

        public SendCardTask(Activity activity, long accountId, String toJid, String text) {
            super(null);
            this.activity = activity;
            this.accountId = accountId;
            this.fromJid = ImStatusProxy.Factory.getInstance().getJid();
            this.toJid = toJid;
            this.text = text;
            this.senderUid = LoginStatusProxy.Factory.getInstance().getUid();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean result = ImController.getInstance(activity).sendGreetingCard(accountId, fromJid, toJid, text, null, senderUid);
            return result;
        }
    }
}
