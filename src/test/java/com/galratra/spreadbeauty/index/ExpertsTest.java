/*
 * Robolectric tests for the experts list, an expert's topics and the cash-back case list, run
 * against the stub server. Each test adds users or posts to the Store and opens the screen from
 * its home ad or directly. It then compares the listed uids or tids with what the Store holds. The
 * second test uses rawReplies to return an empty page and server.stop to make a page fail. After
 * each of these, the footer and pull to refresh must still work.
 */
package com.galratra.spreadbeauty.index;

import static com.galratra.spreadbeauty.index.HomeFeedTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.HomeActivity;
import com.galratra.spreadbeauty.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;
import stubserver.StubServer;

/** The experts (DarenActivity), an expert's topics (DarenCasesActivity) and the cash-back cases (ReturnCasesActivity). */
@RunWith(RobolectricTestRunner.class)
public class ExpertsTest {
    /**
     * Kept for rawReplies and stop, which the footer test uses to force empty and failed replies.
     */
    private StubServer server;
    private Store store;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        store = server.store;
    }

    @Test
    public void expertsArePagedAndOpenTheirTopicsWithRegion() {
        // Together with the seeded experts this gives 22, as the later size checks require: a
        // first page of 20 and a second page of 2.
        addDarens(18);
        HomeActivity home = HomeFeedTest.launchHome().get();
        // The fixed ad gets its listener only after the ads have loaded, so the click waits for
        // it.
        AppTestSupport.idleUntil(() -> home.findViewById(R.id.ad_fix_1).hasOnClickListeners());
        home.findViewById(R.id.ad_fix_1).performClick();
        DarenActivity darens = AppTestSupport.launch(DarenActivity.class, HomeFeedTest.started(DarenActivity.class)).get();
        ListView list = (ListView) darens.findViewById(R.id.daren_list);
        AppTestSupport.idleUntil(() -> ids(list, "uid").size() == 20);
        assertEquals(darenUids().subList(0, 20), ids(list, "uid"));
        HomeFeedTest.loadMore(list);
        AppTestSupport.idleUntil(() -> ids(list, "uid").size() == 22);
        assertEquals(darenUids(), ids(list, "uid"));

        // the first expert's topics, newest first, each with its region line (S19)
        Store.User daren = store.users.get(0);
        // Row 0 must be users[0], the expert whose posts make up the expected topic list below.
        DarenCasesActivity topics = openRow(darens, list, 0);
        ListView rows = (ListView) topics.findViewById(R.id.all_cases_list);
        List<String> expected = HomeFeedTest.newestFirst(store.posts.stream().filter(x -> daren.uid.equals(x.uid)));
        AppTestSupport.idleUntil(() -> ids(rows, "tid").equals(expected));
        Store.Post top = store.post(expected.get(0));
        // The region line is the province name of the top topic's hospital, then a space, then its
        // city name.
        String region = store.region(store.hospital(top.hid).pid).pname + " " + store.cityName(store.hospital(top.hid).cid);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_region).getVisibility());
        assertEquals(region, HomeFeedTest.rowText(rows, 0, R.id.tv_item_daren_region));

        // an expert without topics gets the empty tip
        DarenCasesActivity none = openRow(darens, list, 21);
        AppTestSupport.idleUntil(() -> none.findViewById(R.id.all_cases_nodata).isShown());
    }

    /** An empty next page (S2), an empty first page on a pull and a failed next page (S1) leave the footer and pull to refresh working. */
    @Test
    public void expertsFooterAndRefreshRecoverAfterEmptyOrFailedNextPage() {
        // Sixteen added experts with the seeded ones fill exactly 20, so the next page comes back
        // empty.
        addDarens(16);
        DarenActivity darens = AppTestSupport.launch(DarenActivity.class, new Intent()).get();
        ListView list = (ListView) darens.findViewById(R.id.daren_list);
        AppTestSupport.idleUntil(() -> ids(list, "uid").size() == 20);
        HomeFeedTest.loadMore(list);
        // After the empty page the footer must return to idle, with the 20 rows unchanged.
        AppTestSupport.idleUntil(() -> footerReady(list));
        assertEquals(20, ids(list, "uid").size());

        // Renaming the first expert in the store makes a reload visible in the nick column.
        store.users.get(0).nick = "改了名字的达人";
        HomeFeedTest.pull(darens.findViewById(R.id.darenPullToRefreshLayout));
        AppTestSupport.idleUntil(() -> "改了名字的达人".equals(ids(list, "nick").get(0)));

        // a pull that finds no experts ends its refresh: the next pull loads them again
        server.rawReplies.put("bomeidaren", "{\"result\":true,\"error_code\":0,\"message\":\"\",\"data\":{\"darens\":[],\"page\":1}}");
        HomeFeedTest.pull(darens.findViewById(R.id.darenPullToRefreshLayout));
        AppTestSupport.idleUntil(() -> darens.findViewById(R.id.daren_nodata).isShown());
        // Clearing the overrides restores normal replies for the next pull.
        server.rawReplies.clear();
        HomeFeedTest.pull(darens.findViewById(R.id.darenPullToRefreshLayout));
        AppTestSupport.idleUntil(() -> ids(list, "uid").size() == 20);

        // With the server stopped the next page fails. The screen must show the network toast,
        // keep its rows and free the footer.
        server.stop();
        HomeFeedTest.loadMore(list);
        AppTestSupport.idleUntil(() -> "网络异常,请检查网络连接!".equals(ShadowToast.getTextOfLatestToast()));
        AppTestSupport.idleUntil(() -> footerReady(list));
        assertEquals(20, ids(list, "uid").size());
    }

    @Test
    public void cashBackCasesArePaged() {
        // Ten cash-back cases at hospital 4. The assertion below checks that, with the seeded
        // ones, they exceed one 20-row page.
        for (int i = 0; i < 10; i++) {
            Store.Post p = new Store.Post();
            p.tid = store.nextId();
            p.uid = store.users.get(2).uid;
            p.title = p.content = "返现美例" + i;
            p.hid = "4";
            p.isfirst = 1;
            p.objtype = 2;
            p.isreturn = 1;
            // Times fall by one for each i, so among themselves they list in order of i.
            p.createtime = Store.now() - 50000 - i;
            store.posts.add(p);
        }
        HomeActivity home = HomeFeedTest.launchHome().get();
        AppTestSupport.idleUntil(() -> home.findViewById(R.id.ad_fix_2).hasOnClickListeners());
        home.findViewById(R.id.ad_fix_2).performClick();
        ReturnCasesActivity cases = AppTestSupport.launch(ReturnCasesActivity.class, HomeFeedTest.started(ReturnCasesActivity.class)).get();
        ListView list = (ListView) cases.findViewById(R.id.all_cases_list);
        List<String> expected = HomeFeedTest.newestFirst(store.posts.stream().filter(x -> x.isfirst == 1 && x.isreturn == 1));
        assertTrue(expected.size() > 20);
        AppTestSupport.idleUntil(() -> ids(list, "tid").size() == 20);
        assertEquals(expected.subList(0, 20), ids(list, "tid"));
        HomeFeedTest.loadMore(list);
        AppTestSupport.idleUntil(() -> ids(list, "tid").size() > 20);
        assertEquals(expected, ids(list, "tid"));
        // The row's region line is built from the case's hospital and compared with a fixed
        // string.
        assertEquals("辽宁 沈阳", HomeFeedTest.rowText(list, 0, R.id.tv_item_daren_region));
    }

    /** Adds n experts after the seeded ones; the last one has no topics. */
    private void addDarens(int n) {
        for (int i = 0; i < n; i++) {
            // Each new user gets a non-empty title, which is what darenUids uses to count a user
            // as an expert.
            Store.User u = store.newUser("达人" + i);
            u.title = "新晋达人";
            u.city = "沈阳";
        }
    }

    private List<String> darenUids() {
        // Experts in store order: users with a non-empty title.
        return store.users.stream().filter(u -> u.title != null && !u.title.isEmpty()).map(u -> u.uid).collect(Collectors.toList());
    }

    private static DarenCasesActivity openRow(DarenActivity darens, ListView list, int i) {
        // Tapping row i must start DarenCasesActivity with that row's uid.
        list.getAdapter().getView(i, null, list).performClick();
        Intent start = HomeFeedTest.started(DarenCasesActivity.class);
        assertEquals(ids(list, "uid").get(i), start.getStringExtra("uid"));
        return AppTestSupport.launch(DarenCasesActivity.class, start).get();
    }

    /** The footer is idle: no spinner, and its "load more" text can be tapped. */
    private static boolean footerReady(ListView list) {
        ListAdapter a = list.getAdapter();
        // The last adapter position is the load-more footer.
        View footer = a.getView(a.getCount() - 1, null, list);
        return footer.findViewById(R.id.pull_to_refresh_progress).getVisibility() != View.VISIBLE
                && footer.findViewById(R.id.pull_to_refresh_text).isEnabled();
    }
}
