/*
 * Drives a signed-in app through the group-vote flow with one AppDriver and checks each screen by
 * the ids and labels of its views. publish builds a three-person talk and posts a two-option vote
 * from it. The first test votes as the sponsor from Me, then signs in as one of the picked friends
 * on the same driver and votes again from the group chat. The second test deletes the vote right
 * after publishing. Each test calls ImParty.freshProcess before signing in, and toasts are read
 * through ShadowToast, which gives only the latest one.
 */
package com.garnonia.mo.client.im.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.activity.MainActivity;
import com.garnonia.mo.client.im.ImParty;

/**
 * A vote started in a group talk reaches the group as a vote message; the sponsor votes from his own votes
 * (Me), a member from the group chat's vote banner, and both see the counted result.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupVoteTest {

    /**
     * Reads the text of the view the driver finds under this id or label; the cast fails if that
     * view is not a TextView.
     */
    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** Starts a talk with two friends and publishes a vote with two options from its vote list. */
    private static void publish(AppDriver app, String topic) throws Exception {
        app.act("tap Messages");
        app.act("tap main_session_add");
        app.act("tap item_create_talk_container");
        app.act("tap Ma Lin");
        app.act("tap Luo Xin");
        app.act("tap build_group_finish_btn");
        app.act("tap chat_function_more");
        app.act("tap Group vote");
        app.act("tap Start a vote");
        app.type("vote_topic", topic);
        // The two option fields are addressed by their shown labels as they stand; order matters
        // because the result check later expects the sponsor under the first option.
        app.type("选项1", "Noodles");
        app.type("选项2", "Rice");
        app.act("tap Publish");
        assertEquals("Vote published", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voteIsStartedCastByTwoAndCounted() throws Exception {
        ImParty.freshProcess();
        AppDriver app = ImParty.signedIn("GAOFENG090", "Mo@2024q");
        publish(app, "Lunch on Friday?");
        // Publishing leaves the app inside the vote screens, so backing out one screen at a time
        // until MainActivity is current reaches the bottom tabs, where Me is; the loop has no
        // limit if back never gets there.
        while (!(app.current() instanceof MainActivity)) {
            app.act("back");
        }
        app.act("tap Me");
        app.act("tap setting_my_vote");
        app.act("tap Lunch on Friday?");
        app.act("tap Noodles");
        app.act("tap vote");
        assertEquals("Your vote was counted", ShadowToast.getTextOfLatestToast());
        // The count holds the sponsor's single vote; it becomes 2 after the member's vote below.
        assertEquals("(1 voted)", text(app, "vote_total"));

        // Signs the friend in on the same driver, so what follows is the member's view of the same
        // group.
        SignIn.signIn(app, "MALIN091", "Mo@2024r");
        app.act("tap Messages");
        // The group's session row is labelled with its members' names joined by a comma.
        app.act("tap Gao Feng,Ma Lin");
        assertEquals("Lunch on Friday?", text(app, "vote_line2"));
        app.act("tap group_chat_vote_container");
        app.act("tap [投票]Lunch on Friday?");
        app.act("tap Rice");
        app.act("tap vote");
        assertEquals("(2 voted)", text(app, "vote_total"));
        // Only the sponsor chose the first option, so its voter list holds just the sponsor's
        // name, while the second option's row is still listed.
        app.act("tap vote_result");
        app.act("tap Noodles");
        assertEquals("Gao Feng", text(app, "voters"));
        assertNotNull(app.find("Rice"));
    }

    @Test
    public void sponsorDeletesAVote() throws Exception {
        ImParty.freshProcess();
        AppDriver app = ImParty.signedIn("GAOFENG090", "Mo@2024q");
        publish(app, "Team dinner?");
        // Opens the just-published vote from the group's vote list, where publishing left the app,
        // and deletes it from the top-right menu; with the only vote gone the list shows its empty
        // tip.
        app.act("tap Team dinner?");
        app.act("tap back_right_image_container");
        app.act("tap Delete vote");
        assertEquals("Vote deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("No votes in this group yet", text(app, "empty_tip"));
    }
}
