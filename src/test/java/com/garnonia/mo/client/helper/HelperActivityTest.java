/*
 * Robolectric tests of the helper screen that opens from the floating icon. The @Before step signs
 * in and taps the floating view, so every test starts on HelperActivity. One test edits the
 * helper's entries, then checks the grid and that an entry opens its screen. The other queues a
 * canned speech result through SpeechUtility.setNextResult before each tap of the voice button,
 * then checks the assistant's answer on screen.
 */
package com.garnonia.mo.client.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.im.ui.InteractionAreaActivity;
import com.garnonia.mo.client.voice.VoiceHelperActivity;
import com.iflytek.cloud.SpeechUtility;

/** The helper behind the floating icon, its edit screen, and the voice assistant it opens. */
@RunWith(RobolectricTestRunner.class)
public class HelperActivityTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void openHelper() throws Exception {
        SignIn.signIn(app, "WANGFANG003", "Mo@2024c");
        // the floating icon sits in its own window over the main screen
        app.act("tap FloatView");
        assertTrue(app.current() instanceof HelperActivity);
    }

    @Test
    public void editSavesTheHelperEntries() throws Exception {
        // Before the edit, the voice assistant is listed and the address book is not.
        assertNotNull(app.find("Voice assistant"));
        assertNull(app.find("Address book"));
        app.act("tap dialog_edit");
        app.settle(1);
        assertTrue(app.current() instanceof HelperEditActivity);
        app.act("tap Interaction area");
        app.act("tap Address book");
        app.act("tap Done");
        app.settle(1);
        assertTrue(app.current() instanceof HelperActivity);
        ViewGroup grid = (ViewGroup) app.find("helper_grid");
        // The count of three covers the entries after the two taps on the edit screen.
        assertEquals(3, grid.getChildCount());
        assertNotNull(app.find("Address book"));
        // an entry opens its screen
        grid.getChildAt(1).findViewById(com.garnonia.mo.client.R.id.function_icon).performClick();
        app.settle(2);
        assertTrue(app.current() instanceof InteractionAreaActivity);
    }

    @Test
    public void voiceAssistantFindsAPerson() throws Exception {
        // The first view with this id found here is the voice assistant entry.
        app.act("tap function_icon");
        assertTrue(app.current() instanceof VoiceHelperActivity);
        // what the speech service understands: "find Zhang Wei" and then a name nobody has
        SpeechUtility.setNextResult(understood("\u627e\u5f20\u4f1f", "\u5f20\u4f1f"));
        app.act("tap btn_voice_input_id");
        // Six seconds leaves time for the recognised text and the person lookup to show.
        app.settle(6);
        assertNotNull(app.find("\u627e\u5f20\u4f1f"));
        assertNotNull(app.find("Here is who I found"));
        assertNotNull(app.find("Mobile Development Team"));
        app.act("tap Zhang Wei");
        app.settle(3);
        // The details screen of the person tapped must show the phone and email from the seeded
        // directory.
        assertEquals("13800000001", ((android.widget.TextView) app.find("cellphone")).getText().toString());
        assertEquals("zhangwei001@staff.example", ((android.widget.TextView) app.find("email")).getText().toString());

        SpeechUtility.setNextResult(understood("\u627e\u5218\u5907", "\u5218\u5907"));
        app.act("tap btn_voice_input_id");
        app.settle(6);
        assertNotNull(app.find("Nobody of that name was found"));
    }

    /**
     * Builds the service's JSON reply: root.result holds an XML fragment whose rawtext is echoed
     * on screen and whose name is the person searched for. The arguments are pasted in unescaped,
     * so they must not contain quotes or angle brackets.
     */
    private static String understood(String rawtext, String name) {
        return "{\"root\":{\"result\":\"<result><rawtext>" + rawtext + "</rawtext><name>" + name
                + "</name><opera_find>\u627e</opera_find></result>\"}}";
    }
}
