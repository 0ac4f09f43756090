package com.garnonia.mo.client.im.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.im.common.entity.Location;

/** Sending a location from the chat (the picker) and viewing one that was shared. The fix is 深圳市民中心. */
@RunWith(RobolectricTestRunner.class)
public class LocationLoadingActivityTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void pickerReturnsTheChosenPlace() {
        SignIn.signIn(app, "SUNYAN081", "Mo@2024l");
        app.settle(1);
        // as the chat's "位置" item starts it
        Activity chat = app.current();
        chat.startActivityForResult(new Intent(chat, LocationLoadingActivity.class), 3);
        app.settle(2);
        Activity picker = app.current();
        assertTrue(picker instanceof LocationLoadingActivity);
        // the map centre (checked) and the places around it
        ListView pois = (ListView) app.find("list");
        assertEquals(3, pois.getAdapter().getCount());
        PoiData centre = (PoiData) pois.getAdapter().getItem(0);
        assertEquals("[位置]", centre.name);
        assertEquals("广东省深圳市福田区福中三路市民中心", centre.address);
        assertTrue(centre.checked);

        app.tap("深圳图书馆");
        app.settle(1);
        app.tap("发送");
        app.settle(1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        double[] sent = LocationUtils.encrypt(22.553, 114.064);
        assertEquals(sent[0], data.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(sent[1], data.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("深圳图书馆,广东省深圳市福田区福中一路2001号", data.getStringExtra("location_address"));
        assertEquals(17f, data.getFloatExtra("location_zoom", 0), 0);
    }

    @Test
    public void sharedLocationOpensOnTheMapWithItsSender() {
        SignIn.signIn(app, "SUNYAN081", "Mo@2024l");
        app.settle(1);
        // a location message as the picker's extras make it, received and opened from its bubble
        double[] sent = LocationUtils.encrypt(22.553, 114.064);
        Location message = new Location();
        message.setLatitude(sent[0]);
        message.setLongitude(sent[1]);
        message.setLocationAddress("深圳图书馆,广东省深圳市福田区福中一路2001号");
        message.setLocationZoom(17f);
        Location location = Location.fromXml(message.toXml());
        LocationLookActivity.actionStart(app.current(), location, "Li Qiang");
        app.settle(2);
        assertTrue(app.current() instanceof LocationLookActivity);
        LatLng centre = ((MapView) app.find("bmapView")).getMap().getMapStatus().target;
        assertEquals(22.553, centre.latitude, 1e-5);
        assertEquals(114.064, centre.longitude, 1e-5);
        assertEquals(17f, ((MapView) app.find("bmapView")).getMap().getMapStatus().zoom, 0);
        assertEquals("Li Qiang的位置：" + location.getShowAddress(),
                ((TextView) app.find("location_look_msg")).getText().toString());
        // nothing to pick or send here
        assertNull(app.find("list"));
        assertNull(app.find("发送"));
    }
}
