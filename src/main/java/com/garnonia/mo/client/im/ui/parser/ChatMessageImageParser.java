/*
 * Handles image messages (type 1). It builds an ImageData describing where to load the picture
 * from and appends it to the message's image list.
 */
package com.garnonia.mo.client.im.ui.parser;

import android.content.Context;

import com.android.displayingbitmaps.util.ImageData;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.ui.ChatFragment;

public class ChatMessageImageParser implements ChatMessageParser.Parser {

    public ChatMessageImageParser(Context context) {
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean parser(ChatFragment.UiMessage msg, MoMessage item) {
        msg.imageData = parserMessage(item);
        // The index is the list size taken before the add, so it points at the new entry; with two
        // images already listed it is 2.
        msg.imageDataIndex = msg.imageDatas.size();
        msg.imageDatas.add(msg.imageData);
        return true;
    }

    public ImageData parserMessage(MoMessage item) {
        ImageData data = new ImageData();
        // own message not in upload status 3: show it from the local file
        if (item.isSendMessage() && item.getUploadStatus() != 3) {
            data.type = 1;
            data.url = item.getLocalPath();
            data.resId = R.drawable.image_default;
            data.cacheDiskEnabled = false;
            data.cacheMemoryEnabled = true;
        } else {
            // Otherwise the content is the remote URL, cached on disk as well as in memory.
            data.type = 0;
            data.url = item.getContent();
            data.resId = R.drawable.image_default;
            data.cacheDiskEnabled = true;
            data.cacheMemoryEnabled = true;
        }
        return data;
    }
}
