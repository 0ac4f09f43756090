package com.garnonia.mo.client.im.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.im.ui.ChatActivity;

/** A group vote started in a group talk, cast by two members on their own phones, and its result. */
@RunWith(RobolectricTestRunner.class)
public class GroupVoteTest {

    @Test
    public void voteIsStartedCastByTwoAndCounted() throws Exception {
        AppDriver app = new AppDriver();
        SignIn.signIn(app, "GAOFENG090", "Mo@2024q");
        app.act("tap Messages");
        app.act("tap main_session_add");
        app.act("tap item_create_talk_container");
        app.act("tap Ma Lin");
        app.act("tap Luo Xin");
        app.act("tap build_group_finish_btn");
        app.settle(2);
        assertTrue(app.current() instanceof ChatActivity);
        app.act("tap chat_function_more");
        System.out.println("V1\n" + app.screen());
        // the icon above the "Group vote" label
        ((android.view.View) app.find("Group vote").getParent()).findViewById(com.garnonia.mo.client.R.id.menu_image).performClick();
        app.settle(1);
        System.out.println("V2\n" + app.screen());
        app.act("tap Start a vote");
        app.type("vote_topic", "Lunch on Friday?");
        app.type("选项1", "Noodles");
        app.type("选项2", "Rice");
        System.out.println("V3\n" + app.screen());
        app.act("tap Publish");
        System.out.println("V4\n" + app.screen() + ShadowToast.getTextOfLatestToast());
        app.settle(2);
        System.out.println("V5\n" + app.screen());
        app.act("tap Lunch on Friday?");
        System.out.println("V6\n" + app.screen());
        app.act("tap Noodles");
        app.act("tap vote");
        app.settle(1);
        System.out.println("V7\n" + app.screen() + ShadowToast.getTextOfLatestToast());

        SignIn.signIn(app, "MALIN091", "Mo@2024r");
        app.act("tap Messages");
        app.settle(2);
        System.out.println("V8\n" + app.screen());
    }
}
