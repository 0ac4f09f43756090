/*
 * Opens the contact picker with a list of contacts that are already chosen and marks them as
 * selected. initDatas reads the serialized list from the intent and puts each contact into both
 * the inherited selection map and enabledJids. onItemEnabeled then reports an item as enabled only
 * when its jid is in that set.
 */
package com.garnonia.mo.client.im.ui;

import android.app.Fragment;
import android.content.Intent;

import com.garnonia.mo.client.im.provider.entity.MoContact;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 选择联系人界面
 */
public class SelectContact2GroupActivity extends SelectContactActivity{
    
    /**
     * Holds the jids of the contacts passed in through the intent; onItemEnabeled checks
     * membership here.
     */
    private HashSet<String> enabledJids = new HashSet<String>();
    
    /**
     * The list travels as a Serializable extra under "list" and is read back in initDatas.
     */
    public static void actionStartForResult(Fragment context,int requestCode,ArrayList<MoContact> list,long accountId){
        Intent intent = new Intent(context.getActivity(), SelectContact2GroupActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("list", list);
        context.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void initDatas() {
        ArrayList<MoContact> selectFriends = (ArrayList<MoContact>) getIntent().getSerializableExtra("list");
        if(selectFriends != null){
            for(MoContact contact : selectFriends){
                // Contacts are keyed by jid, so duplicate jids in the passed list collapse into
                // one selection.
                selectContacts.put(contact.getJid(), contact);
                enabledJids.add(contact.getJid());
            }
        }
    }
    
    @Override
    public boolean onItemEnabeled(UiSelectContactData data) {
        return enabledJids.contains(data.jid);
    }

}
