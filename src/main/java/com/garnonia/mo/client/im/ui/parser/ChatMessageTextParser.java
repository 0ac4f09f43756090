/*
 * Turns text messages (type 0) into a SpannableString in which each bracketed code that Expression
 * knows is drawn as an emoji image. The public helpers differ only in scale and alignment:
 * parserEmoji, used for messages, divides the drawable size by 1.1 with bottom alignment, and
 * parserEmoji2 divides it by 2.0 with baseline alignment.
 */
package com.garnonia.mo.client.im.ui.parser;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.garnonia.mo.client.im.provider.entity.MoMessage;
import com.garnonia.mo.client.im.ui.ChatFragment;
import com.garnonia.mo.client.im.ui.view.Expression;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMessageTextParser implements ChatMessageParser.Parser {

    protected Resources resources;
    protected Pattern expressionPattern;

    public ChatMessageTextParser(Context context) {
        resources = context.getResources();
        // Matches '[' then one to four characters, as few as possible, then ']': "[ab]" matches,
        // "[abcdef]" does not.
        expressionPattern = Pattern.compile("\\[.{1,4}?\\]", Pattern.CASE_INSENSITIVE);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean parser(ChatFragment.UiMessage msg, MoMessage item) {
        String text = item.getContent();
        SpannableString spannableString = parserEmoji(text);
        msg.content = spannableString;
        return true;
    }
    private SpannableString parserEmoji(String text, float facesizes, int aligment) {
        SpannableString spannableString = new SpannableString(text);
        Matcher matcher = expressionPattern.matcher(text);
        while (matcher.find()) {
            int resId = Expression.getEmojiResId(matcher.group());
            // Codes that Expression does not know (-1) stay as plain text.
            if (resId != -1) {
                Drawable drawable = resources.getDrawable(resId);
                // Example: a 48-pixel drawable becomes round(48/1.1) = 44 pixels at scale 1.1 and
                // 24 at 2.0.
                drawable.setBounds(0, 0,
                        Math.round(drawable.getIntrinsicWidth()/facesizes),
                        Math.round(drawable.getIntrinsicHeight()/facesizes));
                ImageSpan span = new ImageSpan(drawable, aligment);
                spannableString.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;

    }
    public SpannableString parserEmoji(String text) {
        return parserEmoji(text,1.1f,ImageSpan.ALIGN_BOTTOM);
    }
    public SpannableString parserEmoji2(String text) {
        return parserEmoji(text,2.0f,ImageSpan.ALIGN_BASELINE);
    }
}
