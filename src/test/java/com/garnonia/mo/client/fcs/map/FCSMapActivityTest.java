/*
 * Drives the map screens by calling the workbench web page's JavaScript interface directly, as the
 * page's scripts would. caikuPage signs in, opens the page, checks the stored starting position
 * and returns that interface. Each test then starts one flow from it: place search, geocoding an
 * address, route planning by bus, car and on foot, or listing nearby company places by type. Small
 * helpers tap with a settle, read text, tap the map centre and read list adapters, so every check
 * waits for replies before asserting.
 */
package com.garnonia.mo.client.fcs.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.garnonia.mo.client.AppDriver;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.SignIn;
import com.garnonia.mo.client.fragment.SlidingActionBarAvailableImpl;
import com.garnonia.mo.client.login.LoginStatusProxy;

/**
 * The map screens as the Caiku (财酷) web page opens them through its JS bridge: place search, an address,
 * routes with their steps and the nearby company places. The fix is the stand-in's setting (深圳市民中心).
 */
@RunWith(RobolectricTestRunner.class)
public class FCSMapActivityTest {

    private final AppDriver app = new AppDriver();

    /** Signs in, opens the 财酷 workbench page and returns the bridge its scripts call ("android"). */
    private SlidingActionBarAvailableImpl caikuPage() {
        SignIn.signIn(app, "SUNYAN081", "Mo@2024l");
        app.settle(1);
        app.tap(app.current().getString(R.string.main_chol_cool));
        app.settle(2);
        // CholCoolFragment stored the first fix for the map screens
        LatLng fix = LoginStatusProxy.Factory.getInstance().getCurrentLatLng();
        // Only the latitude is compared, to within 1e-6, against the configured starting position
        // the map screens will use.
        assertEquals(22.5495, fix.latitude, 1e-6);
        // The page's bridge object is fetched from the WebView shadow by the name it was
        // registered under, so tests call its methods without running any script.
        return (SlidingActionBarAvailableImpl) shadowOf((WebView) app.find("web_view")).getJavascriptInterface("android");
    }

    private void tap(String what) {
        app.tap(what);
        // One second of settle after each tap lets replies and screen changes land before the next
        // check.
        app.settle(1);
    }

    private String text(String id) {
        View v = app.find(id);
        // Gives null when the view is absent, so a test can assert that a screen part is gone.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private void tapMapCentre() {
        View map = app.find("bmapView");
        // A drag that starts and ends on the same point acts as a tap at the map view's centre; a
        // 1080x1920 view gives "bmapView 540,960 540,960".
        String p = map.getWidth() / 2 + "," + map.getHeight() / 2;
        app.drag("bmapView " + p + " " + p);
        app.settle(1);
    }

    /** What a list's rows show: the places' names or the route steps. */
    private List<String> rows(String listId) {
        ListView list = (ListView) app.find(listId);
        List<String> texts = new ArrayList<String>();
        // Reads the adapter, not the child views, so rows scrolled out of sight count too; items
        // of any other type, such as a footer, are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MapSearchEntity) {
                texts.add(((MapSearchEntity) item).getCompanyName());
            } else if (item instanceof Map) {
                // Route steps are maps whose "content" key holds the step's text.
                texts.add((String) ((Map<?, ?>) item).get("content"));
            }
        }
        return texts;
    }

    @Test
    public void searchPlaceMarksResultsAndShowsTheTappedOne() {
        caikuPage().openFCSMap(null);
        app.settle(1);
        assertTrue(app.current() instanceof FCSMapActivity);
        app.type("search_edit", "公园");
        tap("search_commit");
        // the map is centred on the first result; its marker opens the place's details
        tapMapCentre();
        // The tapped marker's name and address come from the seeded search data for the first
        // result.
        assertEquals("莲花山公园", text("address_name_tv"));
        assertEquals("广东省深圳市福田区红荔路6030号", text("address_detail_tv"));
        // the query went into the map search history, offered again in the drop-down
        tap("search_edit");
        // Position 0 of the drop-down must hold the query just searched.
        FCSMapUiData first = (FCSMapUiData) ((ListView) app.find("history_pop_list")).getAdapter().getItem(0);
        assertEquals("公园", first.history.getContent());
    }

    @Test
    public void searchWithoutResultsSaysSo() {
        caikuPage().openFCSMap(null);
        app.settle(1);
        // An empty query must show no toast, so the toast count is compared before and after the
        // commit.
        int toasts = ShadowToast.shownToastCount();
        tap("search_commit");
        assertEquals(toasts, ShadowToast.shownToastCount());
        app.type("search_edit", "火锅店");
        tap("search_commit");
        assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
        // With no result, no place panel was ever laid out.
        assertNull(app.find("address_name_tv"));
    }

    @Test
    public void addressOfAPageIsGeocodedAndMarked() {
        caikuPage().getAddressInfo("深圳市", "深圳市福田区福华三路111号", "会展中心");
        app.settle(2);
        // The map centre itself is read, so the geocoded point is checked and not only the labels.
        LatLng centre = ((MapView) app.find("bmapView")).getMap().getMapStatus().target;
        assertEquals(22.5369, centre.latitude, 1e-6);
        assertEquals(114.0655, centre.longitude, 1e-6);
        assertEquals("会展中心", text("address_name_tv"));
        assertEquals("深圳市福田区福华三路111号", text("address_detail_tv"));
        // the way there is asked for to that point
        tap("arrive_there_container");
        assertTrue(app.current() instanceof FCSArriveThereActivity);
        // The route screen must receive the geocoded latitude as its destination.
        assertEquals(22.5369, app.current().getIntent().getDoubleExtra("latitude", 0), 1e-6);
    }

    @Test
    public void unknownAddressIsNotFound() {
        caikuPage().getAddressInfo("拉萨市", "金珠西路158号", "布达拉宫");
        app.settle(2);
        // A failed geocode keeps the map screen open, shows the toast and lays out no place panel.
        assertTrue(app.current() instanceof FCSMapActivity);
        assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());
        assertNull(app.find("address_name_tv"));
    }

    @Test
    public void busCarAndWalkingRoutesWithSteps() {
        // The coordinates are passed as strings, the way the page's scripts send them.
        caikuPage().toNavigation("22.56", "114.065", "莲花山公园", "深圳市");
        app.settle(1);
        assertTrue(app.current() instanceof FCSArriveThereActivity);
        assertEquals("我的位置", text("start"));
        assertEquals("莲花山公园", text("end"));

        tap("bus");
        assertTrue(text("textView5").endsWith("分钟"));
        assertTrue(text("textView4").startsWith("步行"));
        tap("textView3");
        assertTrue(app.current() instanceof MapLineDetailsActivity);
        List<String> steps = rows("listView1");
        // Five rows: start, a walk to the stop, the ride, a walk to the end, and the end; the
        // patterns accept any distance, line or stop name from the route reply.
        assertEquals(5, steps.size());
        assertEquals("起点(我的位置)", steps.get(0));
        assertTrue(steps.get(1), steps.get(1).matches("步行\\d+米，到达.+站"));
        assertTrue(steps.get(2), steps.get(2).matches("乘坐\\d+路，经过\\d+站，到达.+站"));
        assertTrue(steps.get(3), steps.get(3).matches("步行\\d+米，到达终点"));
        assertEquals("终点(莲花山公园)", steps.get(4));
        // Back returns to the planner, from which the next mode is chosen.
        app.back();
        app.settle(1);

        tap("taxi");
        assertTrue(app.current() instanceof MapNavigationMapActivity);
        assertEquals("自驾方案", text("value"));
        // Driving and walking must both report 1.3 km; only the minutes are free.
        assertTrue(text("price"), text("price").matches("\\d+分钟/1\\.3公里"));
        tap(app.current().getString(R.string.fcs_route_details));
        steps = rows("listView1");
        // Four rows for driving; only the two middle steps are matched, the start and end rows are
        // left unchecked.
        assertEquals(4, steps.size());
        assertTrue(steps.get(1), steps.get(1).matches("从起点出发，直行\\d+米"));
        assertTrue(steps.get(2), steps.get(2).matches("右转，直行1\\.2公里，到达终点"));
        app.back();
        app.settle(1);

        tap("feet");
        assertEquals("步行方案", text("value"));
        assertTrue(text("price"), text("price").matches("\\d+分钟/1\\.3公里"));
        // bus on the route map goes back to the planner, which lists the bus plans
        tap("bus");
        assertTrue(app.current() instanceof FCSArriveThereActivity);
        // The planner's bus summary lines end with the arrival text once the bus plans are listed.
        assertTrue(text("textView3").endsWith("到达"));

        // a name several places have: the planner asks which one is meant
        app.type("end", "深圳");
        // An ambiguous end name makes the planner show a choice list before routing; picking one
        // writes that name back into the end field.
        tap("taxi");
        assertEquals("您要找的终点是:", text("tv_title_content"));
        tap("深圳会展中心");
        assertEquals("深圳会展中心", text("end"));
    }

    @Test
    public void nearbyCompanyPlacesByTypeWithPaging() {
        caikuPage().openFCSMap(null);
        app.settle(1);
        tap("find_pingan_container");
        assertTrue(app.current() instanceof FCSFindPinganActivity);
        // 平安职场, nearest first, five a page
        assertEquals(Arrays.asList("平安寿险市民中心营业部", "平安养老险深圳分公司", "平安金融中心",
                "平安银行福田支行", "平安产险车公庙营业部"), rows("pingan_zhichang_list"));
        // the list's last row, "load more": page 2 follows page 1, an empty page 3 ends the list
        ListView zhichang = (ListView) app.find("pingan_zhichang_list");
        // The adapter's last position holds the load-more footer, built here as a view so it can
        // be clicked; rows skips it since it is not a place.
        View more = zhichang.getAdapter().getView(zhichang.getCount() - 1, null, zhichang);
        assertEquals(app.current().getString(R.string.xlistview_footer_hint_normal), ((TextView) more).getText().toString());
        more.performClick();
        app.settle(1);
        List<String> all = Arrays.asList("平安寿险市民中心营业部", "平安养老险深圳分公司", "平安金融中心",
                "平安银行福田支行", "平安产险车公庙营业部", "平安大厦", "平安银行南山支行");
        assertEquals(all, rows("pingan_zhichang_list"));
        // A third click asks for a page that comes back empty.
        more.performClick();
        app.settle(1);
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(all, rows("pingan_zhichang_list"));
        // a filter, picked from its list, narrows what was loaded; a row of it opens its own place
        tap(app.current().getString(R.string.jibie_str));
        assertTrue(app.current() instanceof DataSelectorActivity);
        tap("营业部");
        assertEquals(Arrays.asList("平安寿险市民中心营业部", "平安产险车公庙营业部"), rows("pingan_zhichang_list"));
        tapRow("平安产险车公庙营业部");
        assertEquals("平安产险车公庙营业部", text("address_name_tv"));
        app.back();
        app.settle(1);

        // The other two tabs each fill their own list, read by its own id.
        tap(app.current().getString(R.string.xieyijiudian));
        assertEquals(Arrays.asList("深圳市民中心商务酒店", "深圳福田香格里拉酒店", "深圳华强广场酒店"),
                rows("pingan_jiudian_list"));
        tap(app.current().getString(R.string.yikahui));
        assertEquals(Arrays.asList("壹卡会·福华餐厅", "壹卡会·会展中心店", "壹卡会·欢乐谷"),
                rows("pingan_yikahui_list"));
        // a row shows that place on the map
        tapRow("壹卡会·会展中心店");
        assertEquals("壹卡会·会展中心店", text("address_name_tv"));
        assertEquals("深圳市福田区福华三路111号", text("address_detail_tv"));
    }

    /** A row of a place list: the row's own click listener, as a touch on it reaches it. */
    private void tapRow(String name) {
        View row = app.find(name);
        // Climbs from the name's text view to the direct child of the ListView, the row that owns
        // the click listener; the name must therefore sit inside a list row.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        app.settle(1);
        // Every place row opens the map screen on that place.
        assertTrue(app.current() instanceof FCSMapActivity);
    }
}
