/*
 * Parses location messages (type 4) from XML content into msg.location and splits the address into
 * a title and tip for display. It returns false, leaving msg unchanged, when the XML yields no
 * Location.
 */
package com.garnonia.mo.client.im.ui.parser;

import android.content.Context;

import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.ui.ChatFragment;
import com.garnonia.mo.im.common.entity.Location;

public class ChatMessageLocationParser implements ChatMessageParser.Parser {

    public ChatMessageLocationParser(Context context) {
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public boolean parser(ChatFragment.UiMessage msg, MoMessage item) {
        boolean isSucess = false;
        String xml = item.getContent();
        Location location = Location.fromXml(xml);
        if (location != null) {
            String address = location.getLocationAddress();
            if (address != null) {
                // "title,tip" is shown on two lines
                String[] runtime = address.split("[,]");
                // Any other count keeps the whole address as the tip: "A,B,C" gives three parts,
                // and "A," gives one because split drops trailing empty strings.
                if (runtime != null && runtime.length == 2) {
                    location.setShowAddress(runtime[0] + "\n" + runtime[1]);
                    msg.locationTitle = runtime[0];
                    msg.locationTip = runtime[1];
                } else {
                    msg.locationTitle = null;
                    msg.locationTip = address;
                }
            }
            msg.location = location;
            isSucess = true;
        }
        return isSucess;
    }

}
