/*
 * Decodes vote messages (type 100) into msg.voteInfo. The content is Base64 text holding JSON for
 * VoteInfoResult.VoteInfo, read with one Gson instance kept per parser.
 */
package com.garnonia.mo.client.im.ui.parser;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.ui.ChatFragment;
import com.garnonia.mo.client.net.pojo.VoteInfoResult;

public class ChatMessageVoteParser implements ChatMessageParser.Parser {

    private Gson gson;

    public ChatMessageVoteParser(Context context) {
        gson = new Gson();
    }

    @Override
    public int getType() {
        return 100;
    }

    @Override
    public boolean parser(ChatFragment.UiMessage msg, MoMessage item) {
        boolean isSucess = false;
        // Any decoding or JSON error is swallowed, so voteInfo keeps its old value and false is
        // returned.
        try {
            msg.voteInfo = parserMessage(item);
            isSucess = true;
        } catch (Exception e) {
        }
        return isSucess;
    }

    // content is Base64-encoded JSON
    private VoteInfoResult.VoteInfo parserMessage(MoMessage item) {
        // Bytes become a string in the platform default charset.
        String json = new String(Base64.decode(item.getContent(), Base64.NO_WRAP));
        VoteInfoResult.VoteInfo voteInfo = gson.fromJson(json, VoteInfoResult.VoteInfo.class);
        return voteInfo;
    }
}
