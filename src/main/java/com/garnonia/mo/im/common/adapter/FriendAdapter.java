/*
 * Contract for filling a caller's list with contacts parsed from a reply, each created from the
 * given class.
 */
package com.garnonia.mo.im.common.adapter;

import com.garnonia.mo.im.common.entity.Contact;
import com.garnonia.smack.packet.PAIQ;

import java.util.List;

public interface FriendAdapter {

    <T extends Contact> void change(PAIQ paiq, List<T> contacts, Class<T> clazz);
}
