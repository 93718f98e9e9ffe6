/*
 * Robolectric tests for the sale tab of HomeActivity, run against the stubserver Store from
 * AppTestSupport.server(), so each expected list is computed from the same goods, hospitals and
 * items that the app loads. Helpers open the tab and read titles back from the SaleAdapter behind
 * the list's header wrapper. They also compute the expected page: goods whose hospital is in the
 * city, after a filter and a sort, capped at 20. Each test changes the store before or during a
 * run, then waits with AppTestSupport.idleUntil until the shown list matches, because loading is
 * asynchronous. Popups are driven by clicking their opener and reading the latest popup window
 * Robolectric recorded.
 */
package com.galratra.spreadbeauty.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.HomeActivity;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.index.HospitalDetailActivity;
import com.galratra.spreadbeauty.widget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SaleTabTest {
    /**
     * Newest first by negating createtime, so a larger timestamp sorts earlier: createtime 1000
     * becomes -1000 and comes before 999, which becomes -999.
     */
    private static final Comparator<Store.Goods> NEWEST = Comparator.comparingLong(g -> -g.createtime);
    /**
     * The store the app's requests read from; tests change it directly, such as adding goods or
     * setting the list to null, and the app sees the change on its next request.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = AppTestSupport.server().store;
    }

    /**
     * Switches to the sale index right after launch; the list loads asynchronously, so callers
     * must idle before reading titles.
     */
    private static HomeActivity openSaleTab() {
        HomeActivity home = AppTestSupport.launch(HomeActivity.class, new Intent()).get();
        home.setIndex(HomeActivity.INDEX_SALE);
        return home;
    }

    /**
     * Returns null until the ListView has an adapter. Otherwise it unwraps the
     * HeaderViewListAdapter the ListView puts around SaleAdapter once headers or footers exist,
     * which is why the cast goes through that wrapper.
     */
    private static SaleAdapter adapter(Activity home) {
        ListView lv = (ListView) home.findViewById(R.id.sale_goods_list);
        return lv.getAdapter() == null ? null : (SaleAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /**
     * Gives an empty list while no adapter is set, so idleUntil predicates can compare lists
     * without null checks; each data row is a map whose "title" entry holds the goods title.
     */
    private static List<String> titles(Activity home) {
        return adapter(home) == null ? new ArrayList<>()
                : adapter(home).getData().stream().map(r -> (String) r.get("title")).collect(Collectors.toList());
    }

    /** The titles the stand-in sells in a city, in the order of a sort. */
    private List<String> expected(int cid, Predicate<Store.Goods> where, Comparator<Store.Goods> order) {
        // Keeps goods whose hospital's cid equals the city, applies the extra filter and the sort,
        // then keeps at most 20 as one page; with 30 matches only the first 20 after sorting are
        // expected.
        return store.goods.stream().filter(g -> store.hospital(g.hid).cid == cid).filter(where).sorted(order).limit(20)
                .map(g -> g.title).collect(Collectors.toList());
    }

    /**
     * The click must come first; otherwise getLatestPopupWindow returns an older popup or none,
     * and the id lookup fails.
     */
    private static ListView popupList(View opener, int id) {
        opener.performClick();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Builds each row through the adapter with no recycled view and reads its body_text, giving
     * the labels in display order.
     */
    private static List<String> rows(ListView lv) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.body_text)).getText().toString());
        }
        return r;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void saleListBySortAndProjectPagesAndOpensTheProduct() {
        // Adds ten goods in hospital 1 under itempid 4, priced 150 to 159, each created one unit
        // earlier than the last. These add rows that the paging step below must also show.
        for (int i = 0; i < 10; i++) {
            Store.Goods g = new Store.Goods();
            g.aid = store.nextId();
            g.title = "特价项目" + i;
            g.hid = "1";
            g.itempid = "4";
            g.curprice = 150 + i;
            g.createtime = Store.now() - 400000 - i;
            store.goods.add(g);
        }
        final HomeActivity home = openSaleTab();
        final List<String> first = expected(19011, g -> true, NEWEST);
        AppTestSupport.idleUntil(() -> first.equals(titles(home)));
        // The tab opens on the city labelled 沈阳, and cid 19011 is what expected() filters on for
        // that city.
        assertEquals("沈阳", text(home.getWindow().getDecorView(), R.id.tv_choosse_area));

        // sort "价格最低": cheapest first; the next page continues after the last price
        ListView sorts = popupList(home.findViewById(R.id.condition_role_layout), R.id.lv_condition);
        // Four sort options in this order, so position 3 is 价格最低.
        assertEquals(Arrays.asList("智能排序", "最新上架", "预约最多", "价格最低"), rows(sorts));
        sorts.performItemClick(null, 3, 3);
        // Ties in curprice keep store order because a sorted ordered stream is stable, so the
        // equality check relies on the app ordering ties the same way.
        Comparator<Store.Goods> cheapest = Comparator.comparingDouble(g -> g.curprice);
        final List<String> cheap = expected(19011, g -> true, cheapest);
        AppTestSupport.idleUntil(() -> cheap.equals(titles(home)));
        ListView lv = (ListView) home.findViewById(R.id.sale_goods_list);
        // The adapter's last row is the footer; clicking its pull_to_refresh_text asks for the
        // next page.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.pull_to_refresh_text).performClick();
        // No limit here: after the second page the list should hold every goods of the city in
        // price order.
        final List<String> all = store.goods.stream().filter(g -> store.hospital(g.hid).cid == 19011).sorted(cheapest)
                .map(g -> g.title).collect(Collectors.toList());
        AppTestSupport.idleUntil(() -> all.equals(titles(home)));

        // project "皮肤美容" from the stand-in's items
        ListView projects = popupList(home.findViewById(R.id.condition_body_layout), R.id.lv_project);
        // The project popup lists every store item name in store order.
        assertEquals(store.items.stream().map(i -> i.itemname).collect(Collectors.toList()), rows(projects));
        // Position 2 is the item with itempid "3"; the cheapest sort is kept, so the new list is
        // filtered and still sorted by price.
        projects.performItemClick(null, 2, 2);
        final List<String> skin = expected(19011, g -> "3".equals(g.itempid), cheapest);
        AppTestSupport.idleUntil(() -> skin.equals(titles(home)));

        // a row shows its prices and opens the product page, which can be shared
        View row = adapter(home).getView(0, null, lv);
        // Finds the goods behind the first row to get its ordercount, aid and the fields used for
        // sharing.
        Store.Goods g = store.goods.stream().filter(x -> x.title.equals(skin.get(0))).findFirst().get();
        // Prices are shown with a yen sign and two decimals; these literals are that goods'
        // current and original price.
        assertEquals(Arrays.asList("¥461.50", "¥1023.00", "已" + g.ordercount + "人预约"), Arrays.asList(
                text(row, R.id.goods_now_price), text(row, R.id.goods_old_price), text(row, R.id.ordered_cnt)));
        row.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(SaleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The URL must end in sale/ plus the goods' aid, and canShare must be true; a missing
        // extra reads as false here.
        assertTrue(detail.getStringExtra("url").endsWith("sale/" + g.aid) && detail.getBooleanExtra("canShare", false));
        SaleDetailActivity page = AppTestSupport.launch(SaleDetailActivity.class, detail).get();
        assertEquals("产品详情", page.getTitle().toString());
        // Calls shareActivity in place of the page's script, so the share menu has a URL, banner,
        // title and description to use.
        page.shareActivity(detail.getStringExtra("url"), g.banner, g.title, g.itemdes); // as the page's script does
        shadowOf(page).clickMenuItem(R.id.menu_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cachedListEmptyResultAndFailedCall() {
        // This first launch fills the cache that the second launch shows before its own request
        // finishes.
        final HomeActivity first = openSaleTab();
        AppTestSupport.idleUntil(() -> titles(first).size() > 0);
        List<String> cached = titles(first);
        List<Store.Goods> goods = store.goods;
        // With goods set to null the stubserver request fails; the saved list is put back at the
        // end.
        store.goods = null; // the stand-in fails: the cached list stays and the error is told
        final HomeActivity second = openSaleTab();
        // Checked before any idling, so the cached rows must already be there at launch.
        assertEquals(cached, titles(second));
        // Waits for the error toast and the hidden loading view, then checks that the failure left
        // the cached rows in place.
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && second.findViewById(R.id.sale_loading_view).getVisibility() == View.GONE);
        assertEquals(cached, titles(second));

        store.goods = new ArrayList<>(); // nothing on sale: the empty view
        // Sort position 1 sends a new request, now against an empty goods list.
        popupList(second.findViewById(R.id.condition_role_layout), R.id.lv_condition).performItemClick(null, 1, 1);
        AppTestSupport.idleUntil(() -> titles(second).isEmpty());
        assertEquals(View.VISIBLE, second.findViewById(R.id.sale_nodata).getVisibility());
        store.goods = goods;
    }

    @Test
    public void regionPopupListsAllProvincesWhereverTheUserIs() {
        // A located province with no hospitals: the list comes back empty, yet the area label
        // still shows the located city.
        store.location.pid = 33; // located in a province with no hospitals
        store.location.cid = 3301;
        store.location.cname = "杭州";
        final HomeActivity home = openSaleTab();
        AppTestSupport.idleUntil(() -> home.findViewById(R.id.sale_nodata).getVisibility() == View.VISIBLE);
        assertEquals("杭州", text(home.getWindow().getDecorView(), R.id.tv_choosse_area));
        // the regions are asked for once the list has come
        AppTestSupport.idleUntil(() -> RuntimeEnvironment.getApplication().getFileStreamPath("hospital_region_info.cac").exists());

        // The province popup lists every region's pname in store order, even though the located
        // province has no hospitals.
        ListView provinces = popupList(home.findViewById(R.id.rl_choose_area), R.id.lv_province);
        assertEquals(store.regions.stream().map(r -> r.pname).collect(Collectors.toList()), rows(provinces));
        provinces.performItemClick(null, 3, 3); // 广东
        // Tapping a province fills lv_city in the same popup, so it is read from the latest popup
        // with no further click.
        ListView cities = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_city);
        assertEquals(Arrays.asList("全省", "广州", "深圳"), rows(cities));
        // Position 0 is the 全省 entry, so position 1 picks 广州. The list must then match the
        // newest-first page for cid 6011.
        cities.performItemClick(null, 1, 1);
        final List<String> gz = expected(6011, g -> true, NEWEST);
        AppTestSupport.idleUntil(() -> gz.equals(titles(home)));
        assertEquals("广州", text(home.getWindow().getDecorView(), R.id.tv_choosse_area));
    }

    @Test
    public void unknownPlaceFallsBackAndUploadsTheDeviceFix() {
        // Clears the location the store reports, so the app gets no place from the server and must
        // fall back.
        store.location.pid = store.location.cid = 0;
        store.location.pname = store.location.cname = "";
        store.location.isprovince = -1;
        Context app = RuntimeEnvironment.getApplication();
        // Granting fine location and setting a GPS last-known fix gives the app a device position
        // to read and upload.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.8);
        fix.setLongitude(123.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // the list falls back to 沈阳, and the device's fix reaches the stand-in
        final HomeActivity home = openSaleTab();
        final List<String> sy = expected(19011, g -> true, NEWEST);
        // Waits both for the fallback list and for at least one upload in store.locates.
        AppTestSupport.idleUntil(() -> sy.equals(titles(home)) && !store.locates.isEmpty());
        // Joined with no separator, this equals "123.4,41.8" only when exactly one upload was
        // stored, with lng 123.4 and lat 41.8.
        assertEquals("123.4,41.8", store.locates.values().stream().map(l -> l.get("lng") + "," + l.get("lat")).collect(Collectors.joining()));
    }

    @Test
    public void hospitalProductsShowCurrentAndOriginalPrice() {
        final Activity hospital = AppTestSupport.launch(HospitalDetailActivity.class, new Intent().putExtra("hid", "2")).get();
        // product_list is a ViewGroup filled with child rows; waiting needs both the view and at
        // least one child.
        AppTestSupport.idleUntil(() -> hospital.findViewById(R.id.product_list) != null
                && ((ViewGroup) hospital.findViewById(R.id.product_list)).getChildCount() > 0);
        View first = ((ViewGroup) hospital.findViewById(R.id.product_list)).getChildAt(0);
        // The first child should show hospital 2's newest goods with its current and original
        // prices.
        Store.Goods newest = store.goods.stream().filter(g -> g.hid.equals("2")).sorted(NEWEST).findFirst().get();
        assertEquals(Arrays.asList(newest.title, "¥236.50", "¥573.00"), Arrays.asList(text(first, R.id.goods_title),
                text(first, R.id.goods_now_price), text(first, R.id.goods_old_price)));
    }
}
