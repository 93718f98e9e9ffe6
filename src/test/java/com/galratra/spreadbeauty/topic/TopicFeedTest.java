/*
 * Robolectric tests of the topic feed tab in HomeActivity. openTopicTab switches to the tab and
 * waits for a given row count. The other helpers read the feed through the ListCommonAdapter
 * wrapped by the list's HeaderViewListAdapter. The tests cover a 20-row first page and a footer
 * that loads the rest, clicks on topic and ad rows, and counter updates from a broadcast. They
 * also cover pull to refresh, the cached first page when the call fails, the empty tip, and image
 * loading in TopicAllAdapter, including a recycled row.
 */
package com.galratra.spreadbeauty.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.HomeActivity;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.index.CaseDetailActivity;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.util.AsyncImageLoader;
import com.galratra.spreadbeauty.widget.HomeWebView;
import com.galratra.spreadbeauty.widget.ListCommonAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class TopicFeedTest {
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = AppTestSupport.server().store;
    }

    /**
     * Waits until the feed holds exactly `rows` items before handing back the activity.
     */
    private static HomeActivity openTopicTab(int rows) {
        final HomeActivity home = AppTestSupport.launch(HomeActivity.class, new Intent()).get();
        home.setIndex(HomeActivity.INDEX_TOPIC);
        AppTestSupport.idleUntil(() -> tids(home).size() == rows);
        return home;
    }

    private static ListCommonAdapter adapter(HomeActivity home) {
        ListView lv = (ListView) home.findViewById(R.id.topic_all_list);
        // Null before the list gets an adapter, so callers check for null first.
        return lv.getAdapter() == null ? null : (ListCommonAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private static List<String> tids(HomeActivity home) {
        // Calls adapter() twice; the first call only tests for null.
        return adapter(home) == null ? new ArrayList<>()
                : adapter(home).getData().stream().map(r -> (String) r.get("tid")).collect(Collectors.toList());
    }

    private static View row(HomeActivity home, String tid) {
        // Builds a fresh row view for the item with this tid; if the tid is absent, indexOf gives
        // -1 and that is what getView receives.
        return adapter(home).getView(tids(home).indexOf(tid), null, (ListView) home.findViewById(R.id.topic_all_list));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void feedPagesRowKindsRefreshAndCounters() {
        final HomeActivity home = openTopicTab(20);
        // Every post in the Store, newest first: negating createtime turns the ascending
        // comparator into a descending one. The load-more step later compares the whole feed
        // against this list.
        final List<String> all = store.posts.stream().sorted(Comparator.comparingLong((Store.Post p) -> -p.createtime))
                .map(p -> p.tid).collect(Collectors.toList());
        // The first page is the 20 newest posts.
        assertEquals(all.subList(0, 20), tids(home));
        View topic = row(home, "26");
        assertEquals(store.post("26").content, text(topic, R.id.content));
        assertEquals(store.user("1001").nick, text(topic, R.id.user_name));
        // Post 26 starts with 2 likes; the broadcast below bumps it to 3.
        assertEquals("2", text(topic, R.id.prise_cnt));
        topic.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // tid and the isfirst flag (-1 if the extra is missing) are joined so one assertion checks
        // both; a topic row passes isfirst 0.
        assertEquals("26/0", detail.getStringExtra("tid") + "/" + detail.getIntExtra("isfirst", -1));
        // ad rows: "activity://" asks a guest to log in, a web link opens HomeWebView
        row(home, "34").performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        row(home, "35").performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeWebView.class.getName(), web.getComponent().getClassName());
        // The url gets "?version=" plus a number appended. Stripping the trailing digits leaves
        // the redirect url and the query key, so "x?version=12" becomes "x?version=".
        assertEquals(store.post("35").redirecturl + "?version=", web.getStringExtra("url").replaceAll("\\d+$", ""));

        // load more (footer) appends the older rows
        ListView lv = (ListView) home.findViewById(R.id.topic_all_list);
        // The last adapter position is the footer view; clicking its text view loads the next
        // page.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.pull_to_refresh_text).performClick();
        // After loading more, the feed matches every Store post in newest-first order.
        AppTestSupport.idleUntil(() -> all.equals(tids(home)));

        // a like elsewhere ("topic_refresh_broadcast" with prise) bumps the row's counter
        home.sendStickyBroadcast(new Intent("topic_refresh_broadcast").putExtra("tid", "26").putExtra("prise", 1));
        AppTestSupport.idleUntil(() -> "3".equals(text(row(home, "26"), R.id.prise_cnt)));

        // pull to refresh reloads page 1 with a new post on top
        Store.Post fresh = new Store.Post();
        fresh.tid = store.nextId();
        fresh.uid = "1001";
        fresh.title = fresh.content = "刚发的话题";
        // Dated 60 s in the future so it sorts above every existing post.
        fresh.createtime = Store.now() + 60;
        store.posts.add(fresh);
        TopicDetailTest.pull(home.findViewById(R.id.topicPullToRefreshLayout));
        // The refreshed page still holds 20 rows, now with the new post first.
        AppTestSupport.idleUntil(() -> tids(home).size() == 20 && fresh.tid.equals(tids(home).get(0)));
    }

    @Test
    public void cachedFirstPageEmptyListAndFailedCall() {
        // The first launch loads page 1, which the second launch is expected to show again when
        // its own call fails.
        List<String> cached = tids(openTopicTab(20));
        List<Store.Post> posts = store.posts;
        store.posts = null; // the stand-in fails: the cached page stays and the error is told
        final HomeActivity second = openTopicTab(20);
        // Any toast text marks the failed call as handled.
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(cached, tids(second));

        store.posts = new ArrayList<>(); // nothing to show: the empty tip
        TopicDetailTest.pull(second.findViewById(R.id.topicPullToRefreshLayout));
        AppTestSupport.idleUntil(() -> tids(second).isEmpty());
        // The no-data view turns visible once the list is empty.
        assertEquals(View.VISIBLE, second.findViewById(R.id.topic_nodata).getVisibility());
        // Puts the original list back into the Store.
        store.posts = posts;
    }

    @Test
    public void topicAllAdapterShowsTheRowImages() {
        HomeActivity home = openTopicTab(20);
        // A separate TopicAllAdapter fed the same data, so its row views are built outside any
        // ListView.
        TopicAllAdapter a = new TopicAllAdapter(home);
        a.setData(adapter(home).getData());
        View v = a.getView(tids(home).indexOf("28"), null, null); // topic 28 has two images
        final ImageView img0 = (ImageView) v.findViewById(R.id.project_img0), img1 = (ImageView) v.findViewById(R.id.project_img1);
        // Captured before the load, so the wait ends only when both drawables have been replaced.
        final Object placeholder0 = img0.getDrawable(), placeholder1 = img1.getDrawable();
        AppTestSupport.idleUntil(() -> img0.getDrawable() != placeholder0 && img1.getDrawable() != placeholder1);
    }

    /** A recycled row without an avatar keeps its placeholder when the earlier row's avatar comes late. */
    @Test
    public void recycledRowDropsTheEarlierRowsLateImage() throws Exception {
        HomeActivity home = openTopicTab(20);
        ListView lv = (ListView) home.findViewById(R.id.topic_all_list);
        // Two copies of the first row: earlier gets an avatar URL to load and later an empty
        // avatar.
        HashMap<String, Object> earlier = new HashMap<>(adapter(home).getItem(0)), later = new HashMap<>(earlier);
        String url = "http://localhost:" + AppTestSupport.PORT + "/img/recycled.png";
        earlier.put("avatar", url);
        later.put("avatar", "");
        // Appended after the 20 loaded rows, so they sit at positions 20 and 21.
        adapter(home).getData().add(earlier);
        adapter(home).getData().add(later);
        // Row 21 is built by reusing the view made for row 20, the way a ListView reuses a
        // scrolled-off row, while row 20's avatar load is still pending.
        View row = adapter(home).getView(21, adapter(home).getView(20, null, lv), lv);
        AsyncImageLoader loader = ((GlobalVariable) home.getApplication()).getAsyncImageLoader();
        // The loader's imageCache is read directly to know when the download has finished.
        AppTestSupport.idleUntil(() -> loader.imageCache.containsKey(url));
        Thread.sleep(300); // the loader posts its callback just after caching
        // Gives idleUntil one more pass after the sleep before the avatar is checked.
        AppTestSupport.idleUntil(() -> true);
        // The reused row still shows the default avatar resource, so the image that arrived late
        // for row 20 was not applied to it.
        assertEquals(R.drawable.default_user_avatar,
                shadowOf(((ImageView) row.findViewById(R.id.user_avatar)).getDrawable()).getCreatedFromResId());
    }
}
