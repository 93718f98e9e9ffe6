/*
 * Robolectric tests for the home tab: the case feed, the banner, the fixed ads, the notice board,
 * pull to refresh and the cached feed after the server stops. Further tests cover the like counter
 * after a detail screen returns, and the two-level item catalogue. The static helpers at the end
 * are shared with CasesTest and ExpertsTest. They launch HomeActivity past its first-start guide,
 * and consume and check started intents. They also read list rows as map values, tap the load-more
 * footer and fake a pull-down drag.
 */
package com.galratra.spreadbeauty.index;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.HomeActivity;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.util.Util;
import com.galratra.spreadbeauty.widget.HomeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.Store;
import stubserver.StubServer;

/** The home tab (IndexFragment in HomeActivity) and the item catalogue it opens; helpers for the other index tests. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    private StubServer server;
    private Store store;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        store = server.store;
    }

    @Test
    public void homeTabShowsFeedBannerAdsAndNoticesThenRefreshesAndKeepsCache() {
        // Sixty seconds newer than now, so it should be row 0 of the feed.
        Store.Post fresh = addCase("今天刚拆线的新美例", Store.now() + 60);
        HomeActivity home = launchHome().get();
        ListView list = (ListView) home.findViewById(R.id.index_main_list);
        AppTestSupport.idleUntil(() -> ids(list, "tid").contains(fresh.tid));
        // homeTids is the first 20 posts that are cases or have objtype 3 or more, newest first.
        assertEquals(homeTids(), ids(list, "tid"));
        assertEquals(fresh.content, rowText(list, 0, R.id.content));

        // the banner's shown page (the second) opens its page with the app version
        ViewPager banner = (ViewPager) home.findViewById(R.id.ad_bannerVP);
        assertEquals(store.banners.size(), banner.getAdapter().getCount());
        // Shows page 1 without animation.
        banner.setCurrentItem(1, false);
        AppTestSupport.idleUntil(() -> true);
        // The page on screen is the child whose left edge equals the pager's scrollX; clicking its
        // first child opens that banner.
        for (int c = 0; c < banner.getChildCount(); c++) {
            if (banner.getChildAt(c).getLeft() == banner.getScrollX()) {
                ((ViewGroup) banner.getChildAt(c)).getChildAt(0).performClick();
            }
        }
        // The banner URL is opened with the app's version parameters added, the same way Util adds
        // them.
        assertEquals(withVersion(store.banners.get(1).get("adurl")), started(HomeWebView.class).getStringExtra("url"));

        // fixed ads: shake:// wants a login, daren:// and return:// open their screens
        home.findViewById(R.id.ad_fix_0).performClick();
        started(LoginActivity.class);
        home.findViewById(R.id.ad_fix_1).performClick();
        started(DarenActivity.class);
        home.findViewById(R.id.ad_fix_2).performClick();
        started(ReturnCasesActivity.class);
        AppTestSupport.loginAs("摇一摇的人");
        home.findViewById(R.id.ad_fix_0).performClick();
        assertEquals(1, started(ShakeActivity.class).getIntExtra("type", 0));

        // the notice board flips the server's notices; a tap opens the notice's page
        ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.notice_board_flipper);
        // Notices arrive asynchronously, so the test waits until the flipper has children.
        AppTestSupport.idleUntil(() -> flipper.getChildCount() > 0);
        List<String> notices = new ArrayList<>();
        for (int i = 0; i < flipper.getChildCount(); i++) {
            notices.add(((TextView) flipper.getChildAt(i)).getText().toString());
        }
        assertEquals(store.noticeBoard.stream().map(n -> n.get("content")).collect(Collectors.toList()), notices);
        flipper.getChildAt(1).performClick();
        assertEquals(store.noticeBoard.get(1).get("url"), started(HomeWebView.class).getStringExtra("url"));

        // pull to refresh shows what the server has now: a newer case, and a web page ad first
        Store.Post newer = addCase("下拉后出现的美例", Store.now() + 120);
        // Moves the homeads entry at index 3 to the front. After the pull, ad_fix_0 must open its
        // redirecturl, so fixed ads follow the server's new order.
        Map<String, String> web = store.homeads.remove(3);
        store.homeads.add(0, web);
        pull(home.findViewById(R.id.indexPullToRefreshLayout));
        AppTestSupport.idleUntil(() -> ids(list, "tid").contains(newer.tid));
        assertEquals(homeTids(), ids(list, "tid"));
        home.findViewById(R.id.ad_fix_0).performClick();
        assertEquals(withVersion(web.get("redirecturl")), started(HomeWebView.class).getStringExtra("url"));

        // the next start shows the cached feed even when the server cannot be reached
        server.stop();
        HomeActivity again = launchHome().get();
        ListView cached = (ListView) again.findViewById(R.id.index_main_list);
        AppTestSupport.idleUntil(() -> !ids(cached, "tid").isEmpty());
        assertEquals(ids(list, "tid"), ids(cached, "tid"));
    }

    /** A like made from the topics tab reaches the home tab's counter (S15). */
    @Test
    public void homeCountersFollowALikeMadeFromACaseOpenedOnTheHomeTab() {
        AppTestSupport.loginAs("点赞的人");
        ActivityController<HomeActivity> controller = launchHome();
        HomeActivity home = controller.get();
        ListView list = (ListView) home.findViewById(R.id.index_main_list);
        AppTestSupport.idleUntil(() -> ids(list, "tid").contains("1"));

        // Pausing home mimics the detail screen coming on top. The like's broadcast then reaches a
        // paused home tab.
        controller.pause();
        Intent it = new Intent(home, CaseDetailActivity.class).putExtra("tid", "1").putExtra("isfirst", 1);
        CaseDetailActivity detail = AppTestSupport.launch(CaseDetailActivity.class, it).get();
        AppTestSupport.idleUntil(() -> detail.findViewById(R.id.case_bottom_layout).isShown());
        detail.findViewById(R.id.prise_btn).performClick();
        // Four likes means the seeded ones plus this user's; the home row should read the same
        // count after resume.
        AppTestSupport.idleUntil(() -> store.thumbsups.get("1").size() == 4);
        detail.finish();
        controller.resume();

        // indexOf gives the data position, and rowText adds the header offset itself.
        AppTestSupport.idleUntil(() -> "4".equals(rowText(list, ids(list, "tid").indexOf("1"), R.id.prise_cnt)));
    }

    @Test
    public void itemCatalogueShowsBothLevelsAndOpensADetailPage() {
        HomeActivity home = launchHome().get();
        AppTestSupport.idleUntil(() -> home.findViewById(R.id.all_project_bt) != null);
        home.findViewById(R.id.all_project_bt).performClick();
        ItemAllActivity items = AppTestSupport.launch(ItemAllActivity.class, started(ItemAllActivity.class)).get();
        AdapterView<?> first = (AdapterView<?>) items.findViewById(R.id.item_first_gv);
        AdapterView<?> second = (AdapterView<?>) items.findViewById(R.id.item_second_gv);
        AppTestSupport.idleUntil(() -> first.getAdapter() != null);
        // The first grid lists every item name; the second starts with item 0's sub-items.
        assertEquals(store.items.stream().map(i -> i.itemname).collect(Collectors.toList()), names(first));
        assertEquals(subNames(store.items.get(0)), names(second));

        // Selecting item 2 must switch the second grid to item 2's sub-items.
        first.performItemClick(null, 2, first.getAdapter().getItemId(2));
        AppTestSupport.idleUntil(() -> names(second).equals(subNames(store.items.get(2))));
        second.performItemClick(null, 1, second.getAdapter().getItemId(1));
        // A sub-item tap opens its detail URL with the sub-item name as the title.
        Intent detail = started(HomeWebView.class);
        Store.SubItem sub = store.items.get(2).subitems.get(1);
        assertEquals(sub.detailurl, detail.getStringExtra("url"));
        assertEquals(sub.itemname, detail.getStringExtra("title"));
    }

    /**
     * Adds a case by users[0] at hospital 1; isfirst 1 places it in homeTids.
     */
    private Store.Post addCase(String content, long createtime) {
        Store.Post p = new Store.Post();
        p.tid = store.nextId();
        p.uid = store.users.get(0).uid;
        p.title = p.content = content;
        p.hid = "1";
        p.isfirst = 1;
        p.objtype = 2;
        p.createtime = createtime;
        store.posts.add(p);
        return p;
    }

    /** The tids of the server's home feed, in order. */
    private List<String> homeTids() {
        // subList(0, 20) matches the 20-row first page of the feed.
        return newestFirst(store.posts.stream().filter(x -> x.isfirst == 1 || x.objtype >= 3)).subList(0, 20);
    }

    private static List<String> names(AdapterView<?> grid) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View v = grid.getAdapter().getView(i, null, (ViewGroup) grid);
            r.add(((TextView) v.findViewById(R.id.item_name)).getText().toString());
        }
        return r;
    }

    private static List<String> subNames(Store.Item item) {
        return item.subitems.stream().map(s -> s.itemname).collect(Collectors.toList());
    }

    private static String withVersion(String url) {
        // Uses the application's own version code, so the URL matches what the app builds.
        return Util.addUrlVersionParams(url, ((GlobalVariable) RuntimeEnvironment.getApplication()).getVersionCode());
    }

    // ---- shared by the index tests

    /** HomeActivity as the splash starts it; the guide it opens on a first start is passed over. */
    static ActivityController<HomeActivity> launchHome() {
        // An empty Intent, with no extras, as the splash starts it.
        ActivityController<HomeActivity> c = AppTestSupport.launch(HomeActivity.class, new Intent());
        // Each call removes one recorded start. Draining them here keeps the guide from being
        // taken by the test's first started() call.
        while (shadowOf(c.get()).getNextStartedActivity() != null) {
            // the guide
        }
        return c;
    }

    /** The tids of the posts, newest first. */
    static List<String> newestFirst(Stream<Store.Post> posts) {
        // Descending createtime; on equal times sorted keeps stream order.
        return posts.sorted((a, b) -> Long.compare(b.createtime, a.createtime)).map(x -> x.tid).collect(Collectors.toList());
    }

    /** The next activity started, which must be of the given class. */
    static Intent started(Class<?> type) {
        // Consumes the next recorded start. If there is none the result is null, the next line
        // throws, and the test fails.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        return it;
    }

    /** The value of key in each data row (a map) of the list, in order. */
    @SuppressWarnings("unchecked")
    static List<String> ids(ListView list, String key) {
        List<String> r = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // With no adapter the result is empty. Rows whose item is not a Map, such as headers,
        // footers and tips, are skipped.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Map) {
                r.add((String) ((Map<String, Object>) a.getItem(i)).get(key));
            }
        }
        return r;
    }

    /** The text of view id in the list's row for data position i. */
    static String rowText(ListView list, int i, int id) {
        // Adds the header count so i is a data index, not an adapter position.
        View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the list's footer ("load more"). */
    static void loadMore(ListView list) {
        ListAdapter a = list.getAdapter();
        // Tapping the footer's text view, not the footer itself, starts the next page.
        a.getView(a.getCount() - 1, null, list).findViewById(R.id.pull_to_refresh_text).performClick();
    }

    /** A downward drag on the pull-to-refresh layout, long enough to start a refresh. */
    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        // Starts a third of the way down and moves half the layout's height further, a drag long
        // enough to start a refresh.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 3f, y2 = y + layout.getHeight() / 2f;
        // Down, move and up share one down time, with event times 50 ms apart, so the layout reads
        // them as one gesture.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y2, 0));
    }
}
