/*
 * Opens the chat with a friend before each test and then checks location messages in both
 * directions. One test picks a place in LocationLoadingActivity and sends it; the other opens a
 * received location in LocationLookActivity. Coordinates travel in the message as converted by
 * LocationUtils.encrypt, while the map is expected to show the point before conversion. So the
 * message is compared with encrypt's output and the map with the original figures.
 */
package com.garnonia.mo.client.im.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.im.ImParty;
import com.garnonia.mo.im.common.entity.Location;
import com.garnonia.smack.packet.PAMessage;

/** A location sent from the chat (the picker) and one received and opened from its bubble. The fix is 深圳市民中心. */
@RunWith(RobolectricTestRunner.class)
public class LocationLoadingActivityTest {

    private AppDriver app;
    private ImParty wang;

    @Before
    public void chatWithWangFang() throws Exception {
        ImParty.freshProcess();
        app = ImParty.signedIn("LIQIANG002", "Mo@2024b");
        wang = new ImParty("WANGFANG003");
        ImParty.openChat(app, "Wang Fang");
    }

    @Test
    public void chosenPlaceIsSentAsALocationMessage() throws Exception {
        app.act("tap chat_function_more");
        // The function label is read from the string resource, so the tap matches whatever text
        // the panel shows.
        app.act("tap " + app.current().getString(R.string.im_function_position));
        app.settle(1);
        assertTrue(app.current() instanceof LocationLoadingActivity);
        // the map centre (checked) and the places around it
        ListView pois = (ListView) app.find("list");
        // Three rows, with the centre first and checked, followed by the places near it.
        assertEquals(3, pois.getAdapter().getCount());
        PoiData centre = (PoiData) pois.getAdapter().getItem(0);
        assertEquals("[位置]", centre.name);
        assertEquals("广东省深圳市福田区福中三路市民中心", centre.address);
        assertTrue(centre.checked);

        // Tapping a place puts the check on it, and the send button then sends that place.
        app.act("tap 深圳图书馆");
        app.act("tap 发送");
        ImParty.seen(app, "location_title");
        // The sent bubble's title is the chosen place's name.
        assertEquals("深圳图书馆", ImParty.text(app, "location_title"));
        PAMessage m = wang.next(5000);
        // contentType is compared here as the Integer 4, not as a string as in the chat tests.
        assertEquals(4, m.getProperty("contentType"));
        Location sent = Location.fromXml(m.getBody());
        // The message must hold encrypt's output for the picked point, to within 1e-9.
        double[] gcj = LocationUtils.encrypt(22.553, 114.064);
        assertEquals(gcj[0], sent.getLatitude(), 1e-9);
        assertEquals(gcj[1], sent.getLongitude(), 1e-9);
        // The address field is the place name, a comma, then the street address.
        assertEquals("深圳图书馆,广东省深圳市福田区福中一路2001号", sent.getLocationAddress());
        // A delta of 0 means the zoom must match exactly.
        assertEquals(17f, sent.getLocationZoom(), 0);
    }

    @Test
    public void receivedLocationOpensOnTheMapWithItsSender() throws Exception {
        // what Wang Fang's picker sends for 深圳会展中心
        double[] gcj = LocationUtils.encrypt(22.5369, 114.0655);
        Location l = new Location();
        l.setLatitude(gcj[0]);
        l.setLongitude(gcj[1]);
        l.setLocationAddress("深圳会展中心,广东省深圳市福田区福华三路111号");
        l.setLocationZoom(16f);
        // Sent with 4 and 0, the content type the picker's message carried above.
        wang.send("LIQIANG002", l.toXml(), 4, 0);
        ImParty.seen(app, "location_title");
        app.act("tap location_title");
        assertTrue(app.current() instanceof LocationLookActivity);
        MapStatus status = ((MapView) app.find("bmapView")).getMap().getMapStatus();
        // The map centre must come back to the figures passed to encrypt, to within 1e-5.
        assertEquals(22.5369, status.target.latitude, 1e-5);
        assertEquals(114.0655, status.target.longitude, 1e-5);
        assertEquals(16f, status.zoom, 0);
        // The caption is the sender's name with a fixed suffix, then the address text before the
        // comma, a line break, and the text after it.
        assertEquals("Wang Fang的位置：深圳会展中心\n广东省深圳市福田区福华三路111号",
                ((TextView) app.find("location_look_msg")).getText().toString());
        // nothing to pick or send here
        assertNull(app.find("list"));
        assertNull(app.find("发送"));
    }
}
