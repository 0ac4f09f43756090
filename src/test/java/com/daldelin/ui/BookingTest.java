/*
 * Drives the meeting-room booking module end to end through AppDriver, the way a user would. Each
 * test signs in, opens the module from the workspace, then taps and types by visible text or view
 * id name. It asserts on dialog titles, list rows and the colours of schedule blocks. The small
 * helpers at the end add a settle after each driver action, so the activities and dialogs a click
 * starts are up before the next lookup. The tests depend on meetings and rooms that the booking
 * server already holds.
 */
package com.daldelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.daldelin.R;
import com.daldelin.user.UserManager;
import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.SignIn;
import com.gghl.view.wheelcity.WheelView;

/** Meeting-room booking as ZHAOLEI005 uses it, from workspace tile 15, against the booking server. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own driver,
     * starting with an empty activity stack and no followed services.
     */
    private final AppDriver app = new AppDriver();

    @Test
    public void workspaceTileOpensTheFourTabs() {
        open();
        assertEquals("会议预定", text("title"));
        tap("我的");
        assertEquals("我的会议", text("title"));
        tap("搜索");
        assertNotNull(app.find("会议室日程"));
        tap("管理");
        assertEquals("管理", text("title"));
        // The only way out is back and then 確定, after which the host app's own MainActivity must
        // be on top, not the booking module's MainActivity from this package.
        app.back();
        app.settle(1);
        tap("确定");
        assertEquals(com.garnonia.mo.client.activity.MainActivity.class, app.current().getClass());
    }

    @Test
    public void bookedMeetingIsListedAndItsRoomIsNotBookedTwice() {
        open();
        assertEquals("预约成功", book("产品评审会", "陆家嘴1201会议室", null));
        tap("确定");
        tap("我的");
        tap("已预定的会议");
        assertNotNull(app.find("产品评审会"));
        // Back on the booking tab, the same room is asked for again at the same offered time, so
        // the server must refuse it and name the room in its message.
        tap("预定");
        assertEquals("预约失败", book("产品复盘会", "陆家嘴1201会议室", null));
        assertTrue(text("message").contains("陆家嘴1201会议室在"));
    }

    @Test
    public void meetingIsBookedWithAnIpPhone() {
        open();
        assertEquals("预约成功", book("电话例会", "黄浦会议室A", "88001234"));
        tap("确定");
        tap("我的");
        tap("已预定的会议");
        hold("电话例会");
        tap("修改");
        // The edit screen has to show the IP phone number that was saved with the booking.
        assertNotNull(app.find("88001234"));
    }

    @Test
    public void bookedMeetingIsModifiedAuthorizedAndDeleted() {
        open();
        tap("我的");
        tap("已预定的会议");
        hold("行政例会");
        tap("修改");
        tap("会议名称");
        app.type("text", "行政例会(改)");
        tap("确定");
        tap("修改");
        assertEquals("修改会议成功", text("alertTitle"));
        tap("确定");
        tap("leftImg");
        tap("已预定的会议");
        hold("行政例会(改)");
        tap("授权");
        app.type("um", "ZHANGWEI001");
        // The token is read before 验证 so that it can be compared once the check of the other UM id
        // is done.
        String token = UserManager.getInstance().getCurrentUser().getToken();
        tap("验证");
        assertEquals("UM号正确", text("alertTitle"));
        tap("确定");
        // checking the UM id leaves the signed-in user in charge
        assertEquals(token, UserManager.getInstance().getCurrentUser().getToken());
        tap("确定");
        assertEquals("授权成功", text("alertTitle"));
        tap("确定");
        hold("行政例会(改)");
        tap("删除");
        tap("确定");
        assertEquals("删除会议成功", text("alertTitle"));
        tap("确定");
        assertNull(app.find("行政例会(改)"));
    }

    @Test
    public void runningMeetingIsExtendedEndedAndListedAsFinished() {
        open();
        tap("我的");
        tap("正在召开的会议");
        // The row text ends in the end time as "HH:mm", which plus30 shifts to give the expected
        // value after the extension.
        String time = rowText("项目周会", R.id.time);
        hold("项目周会");
        tap("延时");
        ((WheelView) app.find("min")).setCurrentItem(30);
        tap("确定");
        assertEquals("设置延时成功", text("alertTitle"));
        tap("确定");
        assertEquals(plus30(time), rowText("项目周会", R.id.time));
        hold("项目周会");
        tap("结束");
        tap("确定");
        assertEquals("结束会议成功", text("alertTitle"));
        tap("确定");
        assertNull(app.find("项目周会"));
        tap("leftImg");
        tap("已开完的会议");
        assertNotNull(app.find("项目周会"));
    }

    @Test
    public void meetingWaitingForMyApprovalIsAgreed() {
        open();
        tap("我的");
        tap("需要我审批的会议");
        assertEquals("陆家嘴董事会议室", rowText("季度预算评审", R.id.roomName));
        hold("季度预算评审");
        tap("同意");
        assertEquals("操作成功", text("alertTitle"));
        tap("确定");
        tap("leftImg");
        tap("需要我审批的会议");
        assertNull(app.find("季度预算评审"));
    }

    @Test
    public void scheduleSearchShowsTheBookedHalfHours() {
        open();
        tap("搜索");
        tap("会议室名称");
        app.type("edit", "董事");
        tap("确定");
        tap("日期");
        // Calendar.add rolls the date over into the next month or year. DatePicker months are
        // zero-based like Calendar.MONTH, so the values pass straight through.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ((DatePicker) app.find("datePicker")).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH),
                tomorrow.get(Calendar.DATE));
        tap("确定");
        tap("查询");
        assertEquals("会议室日程", text("title"));
        ViewGroup blocks = (ViewGroup) row("陆家嘴董事会议室").findViewById(R.id.blocks);
        // the seeded meeting runs 14:00-15:00: the half-hours from 7:00 are blocks 14 and 15
        int white = app.current().getResources().getColor(R.color.white);
        assertEquals(white, color(blocks, 13));
        assertTrue(color(blocks, 14) != white && color(blocks, 15) != white);
        assertEquals(white, color(blocks, 16));
        // Tapping a booked block must open the details of the meeting that holds it.
        blocks.getChildAt(14).findViewById(R.id.text).performClick();
        app.settle(1);
        assertEquals("会议名称 : 季度预算评审", text("name"));
    }

    @Test
    public void roomSearchFindsRoomsByNameAndShortNumber() {
        open();
        tap("搜索");
        tap("会议室信息");
        app.type("searchText", "陆家嘴");
        tap("查询");
        assertEquals(3, ((AdapterView<?>) app.find("roomList")).getCount());
        // Switches the search to short numbers, and the next query must match exactly one room.
        tap("按短号");
        app.type("searchText", "61888");
        tap("查询");
        assertEquals(1, ((AdapterView<?>) app.find("roomList")).getCount());
        assertEquals("管理员 : Zhao Lei", rowText("陆家嘴董事会议室", R.id.manager));
    }

    /** Opened by another business system for a UM that the booking server does not know: its refusal shows. */
    @Test
    public void openedForAnUnknownUmShowsTheRefusal() {
        // open() is not used here, so the local servers are started directly, and the intent
        // carries their address as another system would.
        servers.Servers.ensureStarted();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OpenActivity.class);
        i.putExtra("userName", "NOBODY999");
        i.putExtra("address", "http://127.0.0.1:8180/svcm/servlet/");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from the application
        // context instead of an activity.
        RuntimeEnvironment.getApplication().startActivity(i);
        app.settle(2);
        assertEquals(OpenActivity.class, app.current().getClass());
        assertEquals("UM号NOBODY999不存在", text("alertTitle"));
    }

    /** Signs in and opens meeting-room booking from the workspace. */
    private void open() {
        SignIn.signIn(app, "ZHAOLEI005", "Mo@2024e");
        // The workspace tiles can appear late, so this polls for up to 20 × 0.5 s (about 10 s). If
        // the tile never shows, tap throws IllegalArgumentException.
        for (int i = 0; i < 20 && app.find("Meeting rooms") == null; i++) {
            app.settle(0.5);
        }
        tap("Meeting rooms");
        app.settle(1);
        assertEquals(MainActivity.class, app.current().getClass());
    }

    /** Books a video meeting in a room of 上海市 at the offered time, with an IP phone if one is given; answers the title of the result. */
    private String book(String name, String room, String ip) {
        // Each 下一步 moves the booking on one step. 添加城市 then 確定 accepts the city picker as it
        // opens, before 上海市 and the room are chosen from the list.
        app.type("meetingName", name);
        tap("下一步");
        tap("添加城市");
        tap("确定");
        tap("下一步");
        tap("上海市");
        tap(room);
        tap("下一步");
        // With a number, an IP phone entry is added before the last step. Without one, the step is
        // passed straight through.
        if (ip != null) {
            tap("addIp");
            app.type("content", ip);
            tap("确定");
        }
        tap("下一步");
        tap("确定");
        // The extra settle gives the server's reply time to raise the result dialog that
        // alertTitle is read from.
        app.settle(0.5);
        return text("alertTitle");
    }

    private void tap(String what) {
        app.tap(what);
        app.settle(0.5);
    }

    /** A long press on a list row. */
    private void hold(String what) {
        // The row itself is long-pressed rather than the text found inside it.
        row(what).performLongClick();
        app.settle(0.5);
    }

    private View row(String what) {
        View v = app.find(what);
        // This climbs until the parent is the list, so it returns the row view itself. If what is
        // missing, this fails with a NullPointerException, and if what is outside a list, it fails
        // with a ClassCastException.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private String rowText(String what, int id) {
        return ((TextView) row(what).findViewById(id)).getText().toString();
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private static int color(ViewGroup blocks, int i) {
        // This expects every block's text view to carry a ColorDrawable background; any other
        // drawable makes the cast throw.
        return ((ColorDrawable) blocks.getChildAt(i).findViewById(R.id.text).getBackground()).getColor();
    }

    /** "会议时间 : 10:00 - 11:00" with the end 30 minutes later. */
    private static String plus30(String time) {
        // For "会议时间 : 10:00 - 11:00", the tail "11:00" gives m = 660 + 30 = 690, so the result
        // ends "11:30". An end of 23:45 gives m = 1455, which wraps to "00:15".
        String[] hm = time.substring(time.length() - 5).split(":");
        int m = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]) + 30;
        return time.substring(0, time.length() - 5) + String.format("%02d:%02d", m / 60 % 24, m % 60);
    }
}
