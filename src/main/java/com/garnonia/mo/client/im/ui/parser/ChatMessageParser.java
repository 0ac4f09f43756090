/*
 * Turns stored chat messages into UI messages. A parser per content type fills the content fields,
 * then a shared clock decides whether the message shows a timestamp.
 */
package com.garnonia.mo.client.im.ui.parser;

import android.content.Context;
import android.util.SparseArray;

import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.ui.ChatFragment;
import com.garnonia.mo.client.util.Logging;

import java.text.SimpleDateFormat;

/**
 * 会话消息解析器
 */
public class ChatMessageParser {

    /**
     * Sentinel meaning no time has been shown yet, so the first parsed message always gets a
     * timestamp.
     */
    private static final long DEFAULT_COMPARISON_TIME = Integer.MAX_VALUE;
    private static final int TIME_INTERVAL = 3 * 60 * 1000;//时间间隔3分钟=180000毫秒
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Keyed by getType(), so addParser replaces an earlier parser of the same type.
     */
    private SparseArray<Parser> containers = new SparseArray<Parser>();
    private long comparisonTime = DEFAULT_COMPARISON_TIME;//比较时间

    public interface Parser {
        int getType();

        boolean parser(ChatFragment.UiMessage msg, MoMessage item);
    }

    public ChatMessageParser(Context context) {
        addParser(new ChatMessageTextParser(context));
        addParser(new ChatMessageImageParser(context));
        addParser(new ChatMessageLocationParser(context));
        addParser(new ChatMessageVoteParser(context));
    }

    public void addParser(Parser p) {
        containers.put(p.getType(), p);
    }

    /**
     * Unknown content types count as success with no content filled; the time step runs for every
     * message, even one whose parse failed.
     */
    public boolean parser(ChatFragment.UiMessage msg, MoMessage item) {
        Parser p = getParser(item.getMsgContentType());
        boolean isSucess = true;
        if (p != null) {
            isSucess = p.parser(msg, item);
        }
        parserMessageTime(msg, item);
        return isSucess;
    }

    /**
     * comparisonTime is the last shown timestamp, not the previous message's time. Example: shown
     * at 0, then +120000 ms gets null and +181000 ms is shown and becomes the new base. Older
     * messages get null.
     */
    private void parserMessageTime(ChatFragment.UiMessage msg, MoMessage item) {
        try {
            long msgTime = item.getMsgCreateTimestamp();
            if (comparisonTime == DEFAULT_COMPARISON_TIME || msgTime - comparisonTime > TIME_INTERVAL) {
                msg.displayTime = DATE_FORMAT.format(msgTime);
                comparisonTime = msgTime;
                return;
            }
        } catch (Exception e) {
            Logging.w("", e);
        }
        msg.displayTime = null;
    }

    private Parser getParser(int key) {
        return containers.get(key);
    }
}
