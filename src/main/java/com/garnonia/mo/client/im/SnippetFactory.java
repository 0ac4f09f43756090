/*
 * Turns a message's content type and body into a short preview string. getSnippet maps content
 * types 2, 1, 4 and 100 to fixed bracketed tags. It sends type 12 through the image-text parser
 * and every other type through makeSnippetFromText, which collapses whitespace and runs of dashes
 * or equal signs into up to 80 characters, usually followed by a trailing space. getEmailContent
 * uses the same type codes, but fills the location and vote tags with the address or topic from
 * the UI message, and otherwise returns the raw content uncut.
 */
package com.garnonia.mo.client.im;

import android.text.TextUtils;

import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.ui.ChatFragment;

import java.io.IOException;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParserException;

public class SnippetFactory {
    /**
     * Indexes 0 to 3 hold the voice, image, location and vote tags, and callers pick them by
     * position, so reordering the array changes every preview that uses a tag.
     */
    private static final String[] arraySnippet = {"[语音]","[图片]","[位置]","[投票]"};
    private static final int MAX_SNIPPET_LENGTH = 80;

    /**
     * Character.isWhitespace does not report U+00A0, so it is tested separately and folded into a
     * single space like other whitespace.
     */
    private static final char NON_BREAKING_SPACE_CHARACTER = '\u00A0';

    /**
     * 获取email中的摘要
     */
    public static String getEmailContent(int msgContentType, ChatFragment.UiMessage uimessage) {
        String strSnippet = "";
        if (msgContentType == 2) {// 语音摘要
            strSnippet = arraySnippet[0];
        } else if (msgContentType == 1) {// 图片摘要
            strSnippet = arraySnippet[1];
        } else if (msgContentType == 4) {// 地点摘要
            // Types 4 and 100 read uimessage.location and uimessage.voteInfo, so the caller must
            // pass a UI message with those set. The default branch reads uimessage.message, and
            // types 2 and 1 do not touch uimessage at all.
            strSnippet = "[位置:" + uimessage.location.getLocationAddress() + "]";
        } else if (msgContentType == 100) {// 投票摘要
            strSnippet = "[投票:" + uimessage.voteInfo.topic + "]";
        } else {
            strSnippet = uimessage.message.getContent();
        }
        return strSnippet;
    }

    /**
     * 获取消息摘要
     */
    public static String getSnippet(int msgContentType, String strContent) {
        String strSnippet = "";
        if (msgContentType == 2) {// 语音摘要
            strSnippet = arraySnippet[0];
        } else if (msgContentType == 1) {// 图片摘要
            strSnippet = arraySnippet[1];
        } else if (msgContentType == 4) {// 地点摘要
            strSnippet = arraySnippet[2];
        } else if (msgContentType == 100) {// 投票摘要
            strSnippet = arraySnippet[3];
        } else if (msgContentType == 12) {// 图文摘要
            // Type 12 content is parsed before it is cut; a null or empty body yields an empty
            // string.
            strSnippet = makeSnippetFromImageText(strContent);
        } else {
            strSnippet = makeSnippetFromText(strContent);
        }
        return strSnippet;
    }

    /**
     * 图文消息摘要
     */
    private static String makeSnippetFromImageText(String content) {
        String result = "";
        if (TextUtils.isEmpty(content)) {
            return result;
        }
        try {
            // Only the first parsed entry is used. If it contains the string from
            // MoMessage.getDomain() it is shown as the image tag, otherwise it is cut as plain
            // text. A parse or read failure is printed and leaves result as the empty string.
            LinkedList<String> arraylist = MoMessage.parserImageTextMsg(content);
            result = arraylist.getFirst();
            if (result.contains(MoMessage.getDomain())) {
                result =  arraySnippet[1];
            } else {
                result = makeSnippetFromText(result);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a snippet of at most MAX_SNIPPET_LENGTH characters from plain text.
     */
    public static String makeSnippetFromText(String content) {
        String result = "";
        if (TextUtils.isEmpty(content)) {
            return result;
        }

        // The array has one slot beyond MAX_SNIPPET_LENGTH, which holds the trailing space
        // appended after the loop when all 80 positions are filled.
        char snippet[] = new char[MAX_SNIPPET_LENGTH + 1];
        int index = 0;
        int length = content.length();

        // Starting lastCh at a space drops leading whitespace. Example: "  a   b--c" becomes "a
        // b-c ", because the repeated spaces and the second dash are skipped and a space is
        // appended at the end.
        char lastCh = ' ';
        // The loop stops when the input ends or 80 characters have been written, so the rest of a
        // long input is never scanned.
        for (int i = 0; i < length && index < MAX_SNIPPET_LENGTH; i++) {
            // Convert whitespace to a single space.
            char ch = content.charAt(i);
            if (Character.isWhitespace(ch) || ch == NON_BREAKING_SPACE_CHARACTER) {
                if (lastCh == ' ') {
                    // Don't include repeated spaces in the snippet
                    continue;
                }
                ch = ' ';
            } else if (ch == '-' || ch == '=') {
                if (lastCh == ch) {
                    // Turn any sequence of dashes or equal signs into a single instance.
                    continue;
                }
            }
            snippet[index++] = ch;
            lastCh = ch;
        }

        // In a full snippet, blank out a '[' among the last few characters and everything after it
        boolean endsInUrl = false;
        // Only a snippet cut at exactly 80 characters is checked. Positions 75 to 79 are scanned
        // left to right; the first '[' found and every later position in that window become
        // spaces, so a bracketed tag split by the cut is not shown half open. The length stays 80.
        if (index == MAX_SNIPPET_LENGTH) {
            final int maxBacksearch = 5;
            for (int i = maxBacksearch; i > 0; i--) {
                if (endsInUrl) {
                    snippet[index - i] = ' ';
                } else if (snippet[index - i] == '[') {
                    endsInUrl = true;
                    snippet[index - i] = ' ';
                }
            }
        }

        // The trailing space is added unless a '[' was blanked, so non-empty input gives a result
        // of 1 to 81 characters; all-whitespace input gives a single space.
        if (!endsInUrl) {
            snippet[index++] = ' ';
        }

        final String str = new String(snippet, 0, index);
        return str;
    }

}
