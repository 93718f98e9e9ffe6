/*
 * Robolectric tests that drive the hospital list, the city pop-up and dialog, the hospital detail
 * tabs and the doctor screens against the stub server's store. Each test edits the store before it
 * opens a screen. openList and openDetail launch a screen and wait for its first server answer.
 * row, names, texts and tids then read the adapter by building fresh row views, and next pops and
 * checks the screen that a click started. Paged lists add a footer that the adapter counts as one
 * more item, which explains the plus-one and minus-one counts. pull fakes a downward drag to
 * trigger a refresh.
 */
package com.galratra.spreadbeauty.hospital;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;
import android.os.*;
import android.support.v4.app.*;
import android.view.*;
import android.widget.*;

import com.galratra.spreadbeauty.*;
import com.galratra.spreadbeauty.bean.*;
import com.galratra.spreadbeauty.index.*;
import com.galratra.spreadbeauty.sale.*;
import com.galratra.spreadbeauty.topic.*;
import com.galratra.spreadbeauty.util.*;
import com.galratra.spreadbeauty.widget.*;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.function.*;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HospitalTest {
    private StubServer server;
    private Store store;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        store = server.store;
    }

    /** The list follows the stand-in's location; search, the region pop-up and a row tap work on it. */
    @Test
    public void hospitalListSearchRegionAndRow() {
        HospitalListActivity a = openList(new Intent());
        ListView list = (ListView) a.findViewById(R.id.hospital_list);
        assertEquals("沈阳", text(a, R.id.tv_city));
        // With nothing in the intent, the list shows the store location's city, and its rows are
        // the store's hospitals of city 19011, in store order.
        assertEquals(hospitals(h -> h.cid == 19011), names(list));

        ((EditText) a.findViewById(R.id.et_hospital_name_search)).setText("华美");
        a.findViewById(R.id.tv_hospital_name_search).performClick();
        // The search reloads asynchronously, so the test waits for the single matching row.
        AppTestSupport.idleUntil(() -> names(list).size() == 1);
        assertEquals(hospitals(h -> h.cid == 19011 && h.name.contains("华美")), names(list));

        ((EditText) a.findViewById(R.id.et_hospital_name_search)).setText("");
        a.findViewById(R.id.ll_layout_city).performClick();
        // The pop-up is not a dialog, so it is found as the application's latest popup window.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView provinces = (ListView) pop.findViewById(R.id.lv_province);
        ListView cities = (ListView) pop.findViewById(R.id.lv_city);
        List<String> pnames = store.regions.stream().map(r -> r.pname).collect(toList());
        assertEquals(pnames, texts(provinces));
        assertEquals("沈阳", text(pop, R.id.tv_current_location_city));
        // Provinces follow the store's region order; the tap uses the position of that name. The
        // view argument is null, so only the position matters.
        provinces.performItemClick(null, pnames.indexOf("北京"), 0);
        assertEquals(Arrays.asList("北京"), texts(cities));
        cities.performItemClick(null, 0, 0);
        // After the city tap, the rows are compared by province id 1.
        AppTestSupport.idleUntil(() -> names(list).equals(hospitals(h -> h.pid == 1)));
        assertEquals("北京", text(a, R.id.tv_city));
        assertEquals(hospitals(h -> h.pid == 1), names(list));

        row(list, 0).performClick();
        assertEquals("5", next(a, HospitalDetailActivity.class).getStringExtra("hid"));
    }

    /** S8: the footer loads the next page of the same city; choose mode returns the picked hospital. */
    @Test
    public void hospitalListPagesAndChooseMode() {
        // Twenty-six hospitals are added in province 19. The first 25 are in city 19011 and the
        // last is in city 6011, so paging must stay within one city.
        for (int i = 0; i < 26; i++) {
            Store.Hospital h = new Store.Hospital();
            h.hid = "h" + i;
            h.name = "测试医院" + i;
            h.pid = 19;
            h.cid = i < 25 ? 19011 : 6011;
            store.hospitals.add(h);
        }
        HospitalListActivity a = openList(new Intent().putExtra("chooseHospital", true));
        ListView list = (ListView) a.findViewById(R.id.hospital_list);
        // Only the first page of 20 is shown, and the visible footer offers the next one.
        assertEquals(20, names(list).size());
        View footer = a.findViewById(R.id.footer_layout);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.findViewById(R.id.pull_to_refresh_text).performClick();
        AppTestSupport.idleUntil(() -> names(list).size() > 20);
        assertEquals(hospitals(h -> h.cid == 19011), names(list));
        // The second page holds everything left in the city, so the footer hides.
        assertEquals(View.GONE, footer.getVisibility());

        // Row 21 holds h18. The added hospitals follow the store's own ones, so three of the
        // store's hospitals of that city fill rows 0 to 2 (21 − 18 = 3).
        row(list, 21).performClick();
        // In choose mode, a row tap returns the pick as the result and finishes the screen instead
        // of opening the detail.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("h18|测试医院18", result.getStringExtra("hospital_id") + "|" + result.getStringExtra("hospital_name"));
    }

    /** An unknown server location starts the location client; its fix is uploaded on "noticeLocation". */
    @Test
    public void unknownLocationUploadsTheDeviceFix() {
        store.location = new Store.Location();
        // A location whose isprovince is -1 counts as unknown, which starts the device location
        // lookup.
        store.location.isprovince = -1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.8);
        fix.setLongitude(123.4);
        // The fix is served as the GPS provider's last known location once the permission above is
        // granted.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        HospitalListActivity a = openList(new Intent());
        AppTestSupport.idleUntil(() -> !store.locates.isEmpty());
        Map<String, String> sent = store.locates.values().iterator().next();
        // The upload carries longitude, latitude and type 1, checked as one joined string.
        assertEquals("123.4|41.8|1", sent.get("lng") + "|" + sent.get("lat") + "|" + sent.get("type"));
        // The list still loads with the default city.
        assertEquals(hospitals(h -> h.cid == 19011), names((ListView) a.findViewById(R.id.hospital_list)));
    }

    /** S9, an empty and a failed list: a city outside the region list still gets every province in the pop-up. */
    @Test
    public void emptyCityRegionPopupAndFailure() {
        // Province 3 and city 3011 have no hospitals in the store, so the list comes back empty.
        store.location.pid = 3;
        store.location.cid = 3011;
        store.location.cname = "天津";
        store.location.isprovince = 0;
        HospitalListActivity a = openList(new Intent());
        assertEquals(0, names((ListView) a.findViewById(R.id.hospital_list)).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hospital_nodata).getVisibility());
        // The pop-up is opened only after the region list has been written to the cache file.
        AppTestSupport.idleUntil(() -> CacheUtil.unSerializable("hospital_region_info.cac", a, CacheUtil.CacheModel.CACHE_MODEL_ML) != null);
        a.findViewById(R.id.ll_layout_city).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.have_data_layout).getVisibility());
        assertEquals(store.regions.size(), texts((ListView) pop.findViewById(R.id.lv_province)).size());

        // With the server stopped, the search call fails and shows the network toast.
        server.stop();
        a.findViewById(R.id.tv_hospital_name_search).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络异常,请检查网络连接!", ShadowToast.getTextOfLatestToast());
    }

    /** S18: in the region dialog a province tap shows that province's cities. */
    @Test
    public void citySelectionDialogShowsTheTappedProvince() {
        // A Gson round trip turns the store's regions into the app's own bean type.
        ArrayList<RegionInfoDataBean> regions = new Gson().fromJson(new Gson().toJson(store.regions),
                new TypeToken<ArrayList<RegionInfoDataBean>>() {}.getType());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CitySelectionFragment.getInstance(regions).show(host.getSupportFragmentManager(), "city");
        // Running the pending transactions makes the dialog's view exist at once, without idling
        // the looper.
        host.getSupportFragmentManager().executePendingTransactions();
        View root = host.getSupportFragmentManager().findFragmentByTag("city").getView();
        ListView cities = (ListView) root.findViewById(R.id.lv_city);
        // Before any tap, the cities of the first province are shown.
        assertEquals(Arrays.asList("沈阳", "大连"), texts(cities));
        ((ListView) root.findViewById(R.id.lv_province)).performItemClick(null, 3, 3);
        assertEquals(Arrays.asList("广州", "深圳"), texts(cities));
    }

    /** Header and info tab from the stand-in's hospital; photos, products, doctors (S7) and "预约" open their screens; an unknown one opens nothing. */
    @Test
    public void hospitalDetailInfoTab() {
        AppTestSupport.loginAs("小美");
        Store.Hospital h = store.hospital("1");
        HospitalDetailActivity a = openDetail("1");
        // The header texts carry their fixed prefixes; the doctor rows are the first three doctors
        // of hospital 1 in store order.
        assertEquals(Arrays.asList(h.name, "资质：" + h.qualification, "地址：" + h.address, "电话：" + h.tel, h.introduce),
                Arrays.asList(text(a, R.id.hospital_name), text(a, R.id.hospital_level), text(a, R.id.hospital_address),
                        text(a, R.id.hospital_tel), text(a, R.id.hospital_info)));
        List<String> doctors = store.doctors.stream().filter(d -> d.hid.equals("1")).limit(3).map(d -> d.name).collect(toList());
        assertEquals(doctors, Arrays.asList(text(a, R.id.doctor_name_0), text(a, R.id.doctor_name_1), text(a, R.id.doctor_name_2)));
        // Products are listed newest first by createtime, and every product of the hospital is
        // shown.
        List<Store.Goods> goods = store.goods.stream().filter(g -> g.hid.equals("1"))
                .sorted((x, y) -> Long.compare(y.createtime, x.createtime)).collect(toList());
        ViewGroup products = (ViewGroup) a.findViewById(R.id.product_list);
        assertEquals(goods.size(), products.getChildCount());
        assertEquals(goods.get(1).title, text(products.getChildAt(1), R.id.goods_title));
        // The old price is formatted with two decimals, as Util.formatNumber(.., 2, 2) returns it.
        assertEquals("¥" + Util.formatNumber(goods.get(1).origprice, 2, 2), text(products.getChildAt(1), R.id.goods_old_price));

        a.findViewById(R.id.hospital_img_4).performClick();
        assertEquals(h.introduceurls.get(4), next(a, PicBrowerActivity.class).getStringExtra("img_url"));
        products.getChildAt(1).performClick();
        Intent sale = next(a, SaleDetailActivity.class);
        // The sale page URL is the server base, then "sale/", then the product's aid.
        assertEquals(server.baseUrl() + "sale/" + goods.get(1).aid, sale.getStringExtra("url"));
        assertTrue(sale.getBooleanExtra("fromHospital", false));
        a.findViewById(R.id.all_doctor_btn).performClick();
        assertEquals("1|" + h.name, extras(next(a, DoctorListActivity.class), "hid", "hname"));
        a.findViewById(R.id.doctor_img_1).performClick();
        assertEquals("2|" + h.name, extras(next(a, DoctorDetailActivity.class), "did", "hname"));
        shadowOf(a).clickMenuItem(100);
        // The leading "|" shows the order extra is an empty string; a null would print "null".
        assertEquals("|1|" + h.name, extras(next(a, TopicBodyFirstListActivity.class), "order", "hid", "h_name"));

        // Hospital 99 does not exist in the store: a toast shows, the detail view stays hidden and
        // the menu item starts nothing.
        HospitalDetailActivity unknown = AppTestSupport.launch(HospitalDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HospitalDetailActivity.class).putExtra("hid", "99")).get();
        AppTestSupport.idleUntil(() -> "医院不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, unknown.findViewById(R.id.hospital_detail_view).getVisibility());
        shadowOf(unknown).clickMenuItem(100);
        assertEquals(null, shadowOf(unknown).getNextStartedActivity());
    }

    /** Cases and comments tabs: paged by the footer, pulled to refresh; S16: a "reflush" broadcast reloads the cases. */
    @Test
    public void hospitalDetailCasesAndComments() {
        HospitalDetailActivity a = openDetail("1");
        a.findViewById(R.id.cases_bt).performClick();
        ListView cases = (ListView) a.findViewById(R.id.hospital_case_list);
        // The wait is for more than one item, because the footer alone counts as one.
        AppTestSupport.idleUntil(() -> cases.getAdapter().getCount() > 1);
        // Cases are the hospital's first posts, newest first.
        assertEquals(store.posts.stream().filter(p -> p.isfirst == 1 && "1".equals(p.hid))
                .sorted((x, y) -> Long.compare(y.createtime, x.createtime)).map(p -> p.tid).collect(toList()), tids(cases));

        a.findViewById(R.id.evaluation_bt).performClick();
        ListView comments = (ListView) a.findViewById(R.id.hospital_evaluation_list);
        AppTestSupport.idleUntil(() -> comments.getAdapter().getCount() > 1);
        // One page is 20 comments plus the footer, so the footer sits at index 20.
        assertEquals(20, comments.getAdapter().getCount() - 1);
        row(comments, 20).findViewById(R.id.pull_to_refresh_text).performClick();
        AppTestSupport.idleUntil(() -> comments.getAdapter().getCount() > 21);
        // After the footer loads the rest, the count is every comment of hospital 1 plus the
        // footer.
        assertEquals(store.hospitalComments.stream().filter(c -> c.hid.equals("1")).count() + 1, comments.getAdapter().getCount());

        Store.HospitalComment fresh = new Store.HospitalComment();
        fresh.hcid = "new";
        fresh.hid = "1";
        fresh.uid = "1001";
        fresh.content = "刚刚写的评价";
        // Ten seconds ahead of now makes the new comment the newest, so after the refresh it must
        // be row 0.
        fresh.createtime = Store.now() + 10;
        store.hospitalComments.add(fresh);
        // The list is scrolled to the top and the looper idled before the pull starts.
        comments.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The drag is sent to the comments list's parent, the pull-to-refresh layout.
        pull((View) comments.getParent());
        AppTestSupport.idleUntil(() -> texts(comments).get(0).contains("刚刚写的评价"));

        Store.Post post = new Store.Post();
        post.tid = "newcase";
        post.hid = "1";
        post.isfirst = 1;
        post.createtime = Store.now() + 10;
        store.posts.add(post);
        // A sticky broadcast with reflush true makes the detail screen reload its cases, putting
        // the newest post first.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent("topic_refresh_broadcast").putExtra("reflush", true));
        AppTestSupport.idleUntil(() -> tids(cases).get(0).equals("newcase"));
    }

    /** S6/S7/S4/S5: a hospital's doctors page by the footer and pull; a row opens the doctor, whose cases show their images and open. */
    @Test
    public void doctorsListAndDetail() {
        for (int i = 0; i < 25; i++) {
            Store.Doctor d = new Store.Doctor();
            d.did = "d" + i;
            d.hid = "2";
            d.name = "医生" + i;
            d.qualification = "医师";
            store.doctors.add(d);
        }
        String hname = store.hospital("2").name;
        DoctorListActivity list = AppTestSupport.launch(DoctorListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DoctorListActivity.class).putExtra("hid", "2").putExtra("hname", hname)).get();
        ListView doctors = (ListView) list.findViewById(R.id.doctor_list);
        AppTestSupport.idleUntil(() -> doctors.getAdapter() != null);
        // Twenty doctors plus the footer.
        assertEquals(21, doctors.getAdapter().getCount());
        list.findViewById(R.id.pull_to_refresh_text).performClick();
        AppTestSupport.idleUntil(() -> doctors.getAdapter().getCount() > 21);
        List<String> all = store.doctors.stream().filter(d -> d.hid.equals("2")).map(d -> d.name + "|" + d.qualification).collect(toList());
        // Footer excluded by the sublist; rows must match every doctor of hospital 2 as name and
        // qualification, in store order.
        assertEquals(all, texts(doctors).subList(0, all.size()));
        // Doctors whose ids start with "d" are removed, and the pull reloads from the first page,
        // so the count drops to 3 items including the footer.
        store.doctors.removeIf(d -> d.did.startsWith("d"));
        pull(list.findViewById(R.id.doctorPullToRefreshLayout));
        AppTestSupport.idleUntil(() -> doctors.getAdapter().getCount() == 3);

        row(doctors, 0).performClick();
        Intent detail = next(list, DoctorDetailActivity.class);
        assertEquals("5|" + hname, extras(detail, "did", "hname"));
        // The detail screen is launched from the intent captured above, so it gets the same did
        // and hname.
        DoctorDetailActivity d = AppTestSupport.launch(DoctorDetailActivity.class, detail).get();
        ListView cases = (ListView) d.findViewById(R.id.doctor_detail_list);
        AppTestSupport.idleUntil(() -> cases.getAdapter() != null);
        Store.Doctor doc = store.doctor("5");
        assertEquals(Arrays.asList(doc.name, doc.qualification, hname, "介绍　" + doc.desc), Arrays.asList(text(d, R.id.doctor_name),
                text(d, R.id.doctor_level), text(d, R.id.doctor_hospital), text(d, R.id.doctor_notice)));
        List<Store.Post> posts = store.posts.stream().filter(p -> "5".equals(p.did) && p.isfirst == 1)
                .sorted((x, y) -> Long.compare(y.createtime, x.createtime)).collect(toList());
        // The adapter holds one item more than the posts, and row 1 holds the newest post, so the
        // extra item comes first.
        assertEquals(posts.size() + 1, cases.getAdapter().getCount());
        View row = row(cases, 1);
        assertTrue(text(row, R.id.project_title).contains(posts.get(0).title));
        ImageView img = (ImageView) row.findViewById(R.id.project_img0);
        // The image loads asynchronously, so the test waits until the placeholder default_img has
        // been replaced.
        AppTestSupport.idleUntil(() -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.default_img);
        row.performClick();
        Intent open = next(d, CaseDetailActivity.class);
        // The case opens with its tid and isfirst 1.
        assertEquals(posts.get(0).tid + "|1", open.getStringExtra("tid") + "|" + open.getIntExtra("isfirst", 0));
    }

    private HospitalListActivity openList(Intent extras) {
        HospitalListActivity a = AppTestSupport.launch(HospitalListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HospitalListActivity.class).putExtras(extras)).get();
        // A non-null adapter means the first list answer has arrived.
        AppTestSupport.idleUntil(() -> ((ListView) a.findViewById(R.id.hospital_list)).getAdapter() != null);
        return a;
    }

    private HospitalDetailActivity openDetail(String hid) {
        HospitalDetailActivity a = AppTestSupport.launch(HospitalDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HospitalDetailActivity.class).putExtra("hid", hid)).get();
        // The detail view turns visible only once the hospital has loaded.
        AppTestSupport.idleUntil(() -> a.findViewById(R.id.hospital_detail_view).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The names of the stand-in's hospitals that pass the filter, in its order. */
    private List<String> hospitals(Predicate<Store.Hospital> filter) {
        return store.hospitals.stream().filter(filter).map(h -> h.name).collect(toList());
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Footer rows are skipped. A missing adapter yields an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(text(row(list, i), R.id.hospital_name));
        }
        return out;
    }

    /** The tids of the case rows a list holds. */
    private static List<String> tids(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Each adapter item is a map, and the tid is read from it.
            out.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("tid"));
        }
        return out;
    }

    private static View row(ListView list, int i) {
        // A fresh row view built for that position, not the child on screen. This works even for
        // rows that are not laid out.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static Intent next(Activity a, Class<?> type) {
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        return it;
    }

    /**
     * Joins the string extras with "|"; a missing extra appears as "null".
     */
    private static String extras(Intent it, String... keys) {
        List<String> out = new ArrayList<>();
        for (String k : keys) {
            out.add(it.getStringExtra(k));
        }
        return String.join("|", out);
    }

    /** A finger dragged down from the top of the layout, as a pull to refresh. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // The finger goes down 5 pixels from the top, moves in ten steps of a twentieth of the
        // height, and is lifted half the height lower. For an 800-pixel layout, the moves run from
        // 45 to 405 and the lift is at 405.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * layout.getHeight() / 20f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 5 + layout.getHeight() / 2f, 0));
    }

    /** The texts of every row the list's adapter draws, one string a row. */
    private static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(row(list, i), texts);
            out.add(String.join("|", texts));
        }
        return out;
    }

    private static void collect(View v, List<String> into) {
        // Hidden views and their whole subtree add nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Blank texts are skipped. The rest are trimmed and added depth first, in child order.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            into.add(((TextView) v).getText().toString().trim());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), into);
        }
    }
}
