/*
 * Drives the chat screen through AppDriver while a second ImParty connection plays the friend.
 * Each kind of message is checked in both directions, and copy, forward, delete and the chat
 * settings are checked too. openChat runs before every test: it starts a fresh process, signs the
 * app's user in, connects the friend and opens the chat with them by the name the app shows.
 * Messages the app sends are read on the friend's side with next, which the tests expect to give
 * null when nothing arrives in time. The helpers last and count walk the shown view tree so a test
 * can reach the newest message bubble.
 */
package com.garnonia.mo.client.im.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.PowerManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.greeting.GreetingCardActivity;
import com.garnonia.mo.client.greeting.GreetingCardFactory;
import com.garnonia.mo.client.im.ImParty;
import com.garnonia.mo.client.im.ui.image.ImageDetailActivity;
import com.garnonia.smack.packet.PAMessage;

/** The chat screen with a friend, from the app's start: text with emoji, pictures, voice clips, greeting cards. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The driver for the app under test, replaced by openChat before every test.
     */
    private AppDriver app;
    /**
     * The friend's side of the chat, a connection separate from the app's, closed after each test.
     */
    private ImParty wang;

    @Before
    public void openChat() throws Exception {
        ImParty.freshProcess();
        app = ImParty.signedIn("LIQIANG002", "Mo@2024b");
        wang = new ImParty("WANGFANG003");
        // The chat is opened by the display name shown in the app, not by the friend's id.
        ImParty.openChat(app, "Wang Fang");
    }

    @After
    public void close() {
        // Only the friend's connection is closed here; the driver is simply replaced by the next
        // openChat.
        wang.close();
    }

    /** Taps a function in the "more" panel by its label. */
    private void function(String label) throws Exception {
        // The labelled functions can only be reached once the more panel is open, so these two
        // taps must stay in this order.
        app.act("tap chat_function_more");
        app.act("tap " + label);
    }

    /** The last shown view of this id (the newest message's). */
    static View last(View v, String id) {
        // A view counts only while it and every ancestor walked through are VISIBLE, because the
        // loop never descends into a hidden group.
        View found = v.getVisibility() == View.VISIBLE && id.equals(AppDriver.idName(v)) ? v : null;
        // Children are visited in order and each later match overwrites found, so the result is
        // the last match of a depth-first walk, with a child winning over its parent; with no
        // match the result is null, and a caller that clicks it then throws.
        for (int i = 0; v instanceof ViewGroup && v.getVisibility() == View.VISIBLE && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = last(((ViewGroup) v).getChildAt(i), id);
            found = f != null ? f : found;
        }
        return found;
    }

    @Test
    public void textWithEmojiGoesBothWays() throws Exception {
        // Opening the emoji panel and tapping its first image puts an emoji tag in the edit box
        // before the text is appended, which is why the body starts with the bracketed tag.
        app.act("tap chat_express_mode");
        app.act("tap image");
        ((TextView) app.find("chat_text_edit")).append(" Good morning");
        app.act("tap chat_send");
        // The body must be exactly the tag, a space and the appended words.
        assertEquals("[微笑] Good morning", wang.next(5000).getBody());

        wang.send("LIQIANG002", "Morning [太阳]");
        // seen finds the bubble by its plain text, which still holds the tag; the Spanned over it
        // must carry exactly one ImageSpan for that one tag.
        TextView got = (TextView) ImParty.seen(app, "Morning [太阳]");
        Spanned s = (Spanned) got.getText();
        assertEquals(1, s.getSpans(0, s.length(), ImageSpan.class).length);
    }

    @Test
    public void picturesGoBothWaysAndOpenFullSize() throws Exception {
        // A 64 x 48 blue PNG is written to the cache dir so the picker can return a real file; the
        // png bytes are compared twice below.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(f);
        out.write(png.toByteArray());
        out.close();

        function("Pictures");
        app.pick(f.getPath());
        app.settle(3);
        // Waits up to 8 s for the picture message; its body is a reference that the friend
        // downloads.
        PAMessage sent = wang.next(8000);
        assertEquals("1", String.valueOf(sent.getProperty("contentType")));
        // The downloaded bytes must equal the PNG byte for byte, so the picked file has to reach
        // the friend unchanged.
        assertArrayEquals(png.toByteArray(), wang.download(sent.getBody()));

        // The friend uploads the same PNG and sends it with 1 and 0 as the last two arguments; 1
        // matches the content type the app's own picture carried.
        wang.send("LIQIANG002", wang.upload(png.toByteArray(), "images"), 1, 0);
        app.settle(3);
        // last picks the newest image bubble, which is the one just received rather than the one
        // sent above.
        last(app.root(), "item_image_container").performClick();
        app.settle(3);
        assertTrue(app.current() instanceof ImageDetailActivity);
        Bitmap shown = ((BitmapDrawable) ((ImageView) app.find("image")).getDrawable()).getBitmap();
        // Compares the aspect ratio instead of the size, so the check holds if the viewer scales
        // the picture: 64 x 3 = 192 = 48 x 4.
        assertEquals(shown.getWidth() * 3, shown.getHeight() * 4);  // the picture sent (64 x 48)
        assertNotNull(app.find("save"));  // shown, so it can be saved
    }

    @Test
    public void voiceClipsGoBothWaysAndPlay() throws Exception {
        // what the microphone hears: a tone
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
                // Each read fills the request with a sine at amplitude 8000 and a period of about
                // 18.85 samples (2π x 3), restarting from index 0 on every call; returning size
                // reports the whole request as filled.
                for (int i = 0; i < size; i++) {
                    a[offset + i] = (short) (8000 * Math.sin(i / 3.0));
                }
                return size;
            }
        });
        app.act("tap chat_voice_mode");
        // held no longer than MIN_REC_TIME (1.5 s): too short, nothing is sent
        app.act("press chat_voice 1");
        assertNotNull(app.find("rec_voice_hint_tooshort"));
        // The 2 s settle gives any delayed send time to happen before next(100) checks that none
        // did.
        app.settle(2);
        assertNull(wang.next(100));
        // A 2.5 s press passes the minimum, and below it gives a totalTime of 2.
        app.act("press chat_voice 2.5");
        app.settle(1);
        PAMessage sent = wang.next(8000);
        assertEquals("2", String.valueOf(sent.getProperty("contentType")));
        // the whole seconds held
        assertEquals("2", String.valueOf(sent.getProperty("totalTime")));
        byte[] clip = wang.download(sent.getBody());
        // The clip must start with the RIFF tag, so what is sent is a RIFF file and not bare
        // samples.
        assertEquals("RIFF", new String(clip, 0, 4, "US-ASCII"));

        // The downloaded clip goes back as the friend's message with 2 and 3; the 3 is what the
        // bubble shows as 3" and what seen waits for.
        wang.send("LIQIANG002", wang.upload(clip, "attachments"), 2, 3);
        ImParty.seen(app, "3\"");
        // A one-element array, so the anonymous listener can add to it; it sums the bytes written
        // to any AudioTrack from here on.
        final int[] played = new int[1];
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                played[0] += data.length;
            }
        });
        last(app.root(), "voice_container").performClick();
        app.settle(1);
        // Playing must write every byte after the first 44 of the clip, so a clip of n bytes gives
        // n - 44.
        assertEquals(clip.length - 44, played[0]);
    }

    @Test
    public void greetingCardsGoBothWays() throws Exception {
        // the card host the code names points at this machine (the backend serves the cards)
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8180");
        try {
            // The friend sends a card from GreetingCardFactory with content type 1, so it arrives
            // as an image bubble that opens in ImageDetailActivity.
            wang.send("LIQIANG002", GreetingCardFactory.STG_CARD2, 1, 0);
            app.settle(3);
            last(app.root(), "item_image_container").performClick();
            app.settle(3);
            assertTrue(app.current() instanceof ImageDetailActivity);
            Bitmap shown = ((BitmapDrawable) ((ImageView) app.find("image")).getDrawable()).getBitmap();
            // Portrait aspect check: 480 x 4 = 1920 = 640 x 3.
            assertEquals(shown.getWidth() * 4, shown.getHeight() * 3);  // the card's picture (480 x 640)
            app.act("back");

            function("Greeting card");
            assertTrue(app.current() instanceof GreetingCardActivity);
            // Checking a card and sending it must produce STG_CARD1 as the body, with the same
            // content type 1 that pictures use.
            app.act("tap check");
            app.act("tap Send");
            PAMessage card = wang.next(5000);
            assertEquals(GreetingCardFactory.STG_CARD1, card.getBody());
            assertEquals("1", String.valueOf(card.getProperty("contentType")));
        } finally {
            // Proxy properties are JVM-wide, so they are cleared even when an assertion fails; if
            // they stayed set, later tests' HTTP would go through the same host.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void messagesAreCopiedForwardedAndDeleted() throws Exception {
        wang.send("LIQIANG002", "Room 301 at three");
        ImParty.seen(app, "Room 301 at three");
        // A long press opens the message menu, and the half-second settle lets it show before one
        // of its items is tapped.
        last(app.root(), "item_text_container").performLongClick();
        app.settle(0.5);
        app.act("tap Copy");
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the copied text back from the clipboard service.
        assertEquals("Room 301 at three", clip.getPrimaryClip().getItemAt(0).getText().toString());

        last(app.root(), "item_text_container").performLongClick();
        app.settle(0.5);
        app.act("tap Forward");
        // Forwarding to the same friend sends the same text a second time, which the friend reads
        // as its next message.
        assertTrue(app.current() instanceof ForwardMessageActivity);
        app.act("tap Friends");
        app.act("tap Wang Fang");
        app.act("tap ok");
        assertEquals("Room 301 at three", wang.next(5000).getBody());

        // Waits for the chat's edit box to show again, so the chat is back in front before the
        // next long press.
        ImParty.seen(app, "chat_text_edit");
        last(app.root(), "item_text_container").performLongClick();
        app.settle(0.5);
        app.act("tap Delete");
        app.settle(1);
        // Two text bubbles existed, the received one and the forwarded one; deleting the newest
        // leaves one.
        assertEquals(1, count(app.root(), "item_text_container"));
    }

    @Test
    public void chatSettingsSwitchNotifyClearAndFetchTheHistory() throws Exception {
        wang.send("LIQIANG002", "Minutes of Monday");
        ImParty.seen(app, "Minutes of Monday");
        // The right title-bar image opens the chat settings, where session_nofity is switched.
        app.act("tap back_right_image");
        assertTrue(app.current() instanceof ChatSetActivity);
        ImParty.seen(app, "session_nofity");
        app.act("tap session_nofity");
        app.settle(1);
        PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // With the screen reported as not interactive and the switch toggled, the incoming message
        // must raise no notification; the screen is then made interactive again for the remaining
        // steps.
        shadowOf(pm).setIsInteractive(false);
        wang.send("LIQIANG002", "Nobody rings");
        app.settle(2);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        shadowOf(pm).setIsInteractive(true);

        app.act("tap clear_record");
        app.act("tap Clear chat records");
        app.settle(1);
        app.act("back");
        // Clearing the records must leave no text bubbles in the chat.
        assertEquals(0, count(app.root(), "item_text_container"));
        app.act("tap back_right_image");
        // Fetching the roamed history must bring both messages back, including the one received
        // while notifications were switched.
        app.act("tap download_roam_record");
        app.settle(2);
        app.act("back");
        ImParty.seen(app, "Minutes of Monday");
        ImParty.seen(app, "Nobody rings");
    }

    /**
     * Counts shown views of this id using the same visibility rule as last, so a hidden group and
     * everything under it count 0.
     */
    static int count(View v, String id) {
        int n = v.getVisibility() == View.VISIBLE && id.equals(AppDriver.idName(v)) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && v.getVisibility() == View.VISIBLE && i < ((ViewGroup) v).getChildCount(); i++) {
            n += count(((ViewGroup) v).getChildAt(i), id);
        }
        return n;
    }
}
