/*
 * Robolectric tests for the all-cases list, its filter screen, and a case's detail and reply
 * screens, run against a stub server whose Store each test seeds and then inspects. A tap in the
 * app only records a start intent. The test picks that intent up with HomeFeedTest.started and
 * launches the activity itself, and it returns results with receiveResult so the caller sees them
 * as an activity result. Lists are read row by row as tid or tcid values through HomeFeedTest.ids.
 * They are compared with orderings worked out straight from the Store, newest first. Each check
 * waits through AppTestSupport.idleUntil because every load is asynchronous.
 */
package com.galratra.spreadbeauty.index;

import static com.galratra.spreadbeauty.index.HomeFeedTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.HomeActivity;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.CityListDataBean;
import com.galratra.spreadbeauty.bean.ItemDataBean;
import com.galratra.spreadbeauty.widget.PicBrowerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

/** All cases (AllCasesActivity) with its filter screen, and a case's detail (CaseDetailActivity, ReplyCommentActivity). */
@RunWith(RobolectricTestRunner.class)
public class CasesTest {
    /**
     * The text of the detail list's last row while a case has no comments. The comment test waits
     * for it before commenting, and afterwards checks that it is gone.
     */
    private static final String TIP = "还没人回帖？是时候代表美少女消除0回复了！";
    /**
     * Fetched again in each setUp. Tests change its lists directly before launching screens, so
     * the server serves whatever the test added.
     */
    private Store store;
    /**
     * Set only by tests that log in. send compares each new comment's uid with it, so send needs
     * loginAs to have run first.
     */
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        store = AppTestSupport.server().store;
    }

    /** Paging and pull; the filtered reload and its next page keep item and city (S3). */
    @Test
    public void allCasesPagesRefreshesAndReloadsFilteredByItemAndCity() {
        // item 2 in city 19011 (hospital 1) fills more than a page; hospital 5 is in another city
        for (int i = 0; i < 22; i++) {
            // Twenty-two cases of item 2 at hospital 1, with times now+100 to now+121. That is
            // more than the 20-row page, so the filtered reload needs a second page to show them
            // all.
            addCase("1", "2", Store.now() + 100 + i);
        }
        for (int i = 0; i < 3; i++) {
            // These share item 2 but belong to hospital 5. They appear unfiltered, and
            // expected("2", 19011) drops them through their hospital's cid.
            addCase("5", "2", Store.now() + 10 + i);
        }
        HomeActivity home = HomeFeedTest.launchHome().get();
        // The button exists only once the home fragment has built its views, so the test waits
        // before clicking.
        AppTestSupport.idleUntil(() -> home.findViewById(R.id.more_project_btn) != null);
        home.findViewById(R.id.more_project_btn).performClick();
        // The click only recorded the start intent; launching from that same intent gives the
        // screen the extras the home tab put in it.
        AllCasesActivity cases = AppTestSupport.launch(AllCasesActivity.class, HomeFeedTest.started(AllCasesActivity.class)).get();
        ListView list = (ListView) cases.findViewById(R.id.all_cases_list);
        AppTestSupport.idleUntil(() -> ids(list, "tid").size() == 20);
        // With pid "0" and cid 0 there is no filter, so the first page is the 20 newest of all
        // cases.
        assertEquals(expected("0", 0).subList(0, 20), ids(list, "tid"));

        // This case uses item 1 at hospital 6 with the newest time. Seeing it after the pull
        // proves that the pull reloads page one from the server.
        Store.Post fresh = addCase("6", "1", Store.now() + 500);
        HomeFeedTest.pull(cases.findViewById(R.id.allCasesPullToRefreshLayout));
        AppTestSupport.idleUntil(() -> ids(list, "tid").contains(fresh.tid));

        // the filter screen gets the server's items and cities and the current choice
        shadowOf(cases).clickMenuItem(100);
        // Clicking menu item 100 on the cases screen must start the filter screen. Its intent
        // carries the item and city lists the filter then shows.
        Intent filterStart = HomeFeedTest.started(AllCasesFilterActivity.class);
        @SuppressWarnings("unchecked")
        List<ItemDataBean> items = (List<ItemDataBean>) filterStart.getSerializableExtra("items");
        @SuppressWarnings("unchecked")
        List<CityListDataBean> citys = (List<CityListDataBean>) filterStart.getSerializableExtra("citys");
        // The item list handed on must be the server's full catalogue, not a cut-down one.
        assertEquals(store.items.size(), items.size());
        AllCasesFilterActivity filter = AppTestSupport.launch(AllCasesFilterActivity.class, filterStart).get();
        ListView options = (ListView) filter.findViewById(R.id.all_cases_filter_list);
        int item = 0, city = 0;
        // Find the positions of item "2" and city "19011" in the lists the screen received. If
        // either is missing, get() throws and the test fails.
        while (!"2".equals(items.get(item).getPid())) {
            item++;
        }
        while (!"19011".equals(citys.get(city).getCid())) {
            city++;
        }
        // The same ListView shows items first; after city_filter_bt it shows cities, so both taps
        // use positions found in their own list.
        options.getAdapter().getView(item, null, options).performClick();
        filter.findViewById(R.id.city_filter_bt).performClick();
        options.getAdapter().getView(city, null, options).performClick();
        AppTestSupport.idleUntil(() -> true);
        // On the filter screen the same menu id confirms the choice and finishes with a result
        // intent.
        shadowOf(filter).clickMenuItem(100);
        AppTestSupport.idleUntil(filter::isFinishing);
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertEquals("2", result.getStringExtra("item_id"));
        assertEquals("19011", result.getStringExtra("city_id"));

        // Hands the filter's result back as if it came from the request made with filterStart.
        shadowOf(cases).receiveResult(filterStart, Activity.RESULT_OK, result);
        List<String> filtered = expected("2", 19011);
        // The reload must show exactly the first 20 of the filtered cases: the 22 added at
        // hospital 1, plus any seeded match.
        AppTestSupport.idleUntil(() -> ids(list, "tid").equals(filtered.subList(0, 20)));
        // The next page must keep item and city. A page fetched without the filter would append
        // other tids, and the full-list equality would fail.
        HomeFeedTest.loadMore(list);
        AppTestSupport.idleUntil(() -> ids(list, "tid").size() > 20);
        assertEquals(filtered, ids(list, "tid"));
    }

    @Test
    public void caseFromHomeShowsImagesPagedCommentsAndLikesAndReports() {
        // A logged-in user, so the like and the report carry me.uid.
        me = AppTestSupport.loginAs("看美例的人");
        HomeActivity home = HomeFeedTest.launchHome().get();
        ListView feed = (ListView) home.findViewById(R.id.index_main_list);
        AppTestSupport.idleUntil(() -> ids(feed, "tid").contains("1"));
        // Adapter positions count header views, so the data index of tid 1 is shifted by
        // getHeaderViewsCount before tapping.
        feed.getAdapter().getView(ids(feed, "tid").indexOf("1") + feed.getHeaderViewsCount(), null, feed).performClick();
        Intent start = HomeFeedTest.started(CaseDetailActivity.class);
        assertEquals("1", start.getStringExtra("tid"));
        // isfirst 1 marks the post as a case rather than a reply.
        assertEquals(1, start.getIntExtra("isfirst", 0));

        CaseDetailActivity detail = AppTestSupport.launch(CaseDetailActivity.class, start).get();
        ListView list = (ListView) detail.findViewById(R.id.case_detail_list);
        // The first comment page is 20 rows. The later loadMore expects more, so case 1 must have
        // over 20 comments in the seed.
        AppTestSupport.idleUntil(() -> ids(list, "tcid").size() == 20);
        Store.Post post = store.post("1");
        assertEquals(post.content, ((TextView) detail.findViewById(R.id.content)).getText().toString());
        assertEquals(store.hospital(post.hid).name, ((TextView) detail.findViewById(R.id.hospital_name)).getText().toString());
        detail.findViewById(R.id.img_0).performClick();
        // Tapping the first image opens the picture browser on imgs[0].
        assertEquals(post.imgs.get(0), HomeFeedTest.started(PicBrowerActivity.class).getStringExtra("img_url"));
        List<String> comments = commentsOf("1");
        // Comments are compared newest first, as commentsOf orders them.
        assertEquals(comments.subList(0, 20), ids(list, "tcid"));
        HomeFeedTest.loadMore(list);
        AppTestSupport.idleUntil(() -> ids(list, "tcid").size() > 20);
        assertEquals(comments, ids(list, "tcid"));

        // like, then take it back; each change is announced to the lists
        detail.findViewById(R.id.prise_btn).performClick();
        // The toast marks the end of the request. Only then does the store list me.uid among the
        // likes of tid 1.
        AppTestSupport.idleUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, store.thumbsups.get("1").contains(me.uid));
        // Each change is broadcast with prise +1 for a like and -1 for an unlike, so other lists
        // can adjust their counts.
        assertEquals(1, lastBroadcast().getIntExtra("prise", 0));
        detail.findViewById(R.id.prise_btn).performClick();
        AppTestSupport.idleUntil(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, store.thumbsups.get("1").contains(me.uid));
        assertEquals(-1, lastBroadcast().getIntExtra("prise", 0));

        // Menu.FIRST + 98 sends a report. The store records it with the case tid and the
        // reporter's uid.
        shadowOf(detail).clickMenuItem(Menu.FIRST + 98);
        AppTestSupport.idleUntil(() -> !store.reports.isEmpty());
        assertEquals("1", store.reports.get(0).get("tid"));
        assertEquals(me.uid, store.reports.get(0).get("uid"));
    }

    /** A comment on the case (S12) and a reply to that new comment (S17) reach the server and the list. */
    @Test
    public void commentAndReplyToItAreStoredAndListed() {
        me = AppTestSupport.loginAs("写评论的人");
        // Built by hand with the same extras the home tab uses. Case 4 starts with no comments,
        // which the wait for TIP checks.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CaseDetailActivity.class).putExtra("tid", "4").putExtra("isfirst", 1);
        CaseDetailActivity detail = AppTestSupport.launch(CaseDetailActivity.class, it).get();
        ListView list = (ListView) detail.findViewById(R.id.case_detail_list);
        AppTestSupport.idleUntil(() -> TIP.equals(lastRowText(list)));

        // The comment button starts ReplyCommentActivity, and send drives that screen.
        detail.findViewById(R.id.comment_btn).performClick();
        Store.Comment comment = send(detail, "恢复得真好");
        // A top-level comment has an empty ptcid.
        assertEquals("", comment.ptcid);
        // The new comment heads the list, since comments are shown newest first.
        assertEquals(comment.tcid, ids(list, "tcid").get(0));
        assertNotEquals(TIP, lastRowText(list));
        assertEquals("4", lastBroadcast().getStringExtra("tid"));
        // The broadcast names the case and a comment change of +1.
        assertEquals(1, lastBroadcast().getIntExtra("comment", 0));

        // a tap on the new row answers it
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Store.Comment reply = send(detail, "谢谢关注");
        // The reply's ptcid points at the comment it answers.
        assertEquals(comment.tcid, reply.ptcid);

        // A fresh launch from the same intent reads the server again. Both comments must come back
        // in the server's order.
        CaseDetailActivity again = AppTestSupport.launch(CaseDetailActivity.class, it).get();
        ListView next = (ListView) again.findViewById(R.id.case_detail_list);
        AppTestSupport.idleUntil(() -> ids(next, "tcid").size() == 2);
        assertEquals(commentsOf("4"), ids(next, "tcid"));
    }

    /** The tcids of the post's comments, newest first as the server orders them. */
    private List<String> commentsOf(String tid) {
        // Sorted by createtime descending; on equal times, sorted keeps store order because the
        // stream is ordered.
        return store.comments.stream().filter(c -> c.tid.equals(tid)).sorted((a, b) -> Long.compare(b.createtime, a.createtime))
                .map(c -> c.tcid).collect(Collectors.toList());
    }

    /** Publishes text in the ReplyCommentActivity the detail just started and hands its result back. */
    private Store.Comment send(CaseDetailActivity detail, String text) {
        // Must run right after the tap that starts the reply screen, because started consumes the
        // next recorded start and checks its class.
        Intent start = HomeFeedTest.started(ReplyCommentActivity.class);
        // The new comment is then expected at index before, which relies on the store appending
        // new comments.
        int before = store.comments.size();
        ReplyCommentActivity reply = AppTestSupport.launch(ReplyCommentActivity.class, start).get();
        ((EditText) reply.findViewById(R.id.et_reply_comment)).setText(text);
        ((CheckBox) reply.findViewById(R.id.cb_reply_protocol)).setChecked(true);
        // Menu.FIRST + 99 publishes the text; the screen then finishes with RESULT_OK.
        shadowOf(reply).clickMenuItem(Menu.FIRST + 99);
        AppTestSupport.idleUntil(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        // Returning the result lets the detail screen update its list and broadcast the change.
        shadowOf(detail).receiveResult(start, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        assertEquals(before + 1, store.comments.size());
        Store.Comment c = store.comments.get(before);
        assertEquals(text, c.content);
        assertEquals(me.uid, c.uid);
        // The comment must be stored under the case the detail screen was opened for.
        assertEquals(detail.getIntent().getStringExtra("tid"), c.tid);
        return c;
    }

    /** The text of the list's last row when that is a plain text footer (the empty-list tip). */
    private static String lastRowText(ListView list) {
        ListAdapter a = list.getAdapter();
        // null if there is no adapter or no rows; otherwise builds the view at the last position.
        View last = a == null || a.getCount() == 0 ? null : a.getView(a.getCount() - 1, null, list);
        // Returns a string only when that view is itself a TextView; any other row type gives
        // null.
        return last instanceof TextView ? ((TextView) last).getText().toString() : null;
    }

    private static Intent lastBroadcast() {
        // Robolectric keeps every broadcast sent through the application. The last one is the most
        // recent, and an empty list makes get throw.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * Adds a case by users[1]: isfirst 1 and objtype 2 make expected() count it, and pid and hid
     * drive the item and city filters.
     */
    private Store.Post addCase(String hid, String pid, long createtime) {
        Store.Post p = new Store.Post();
        p.tid = store.nextId();
        p.uid = store.users.get(1).uid;
        p.title = p.content = "美例" + p.tid;
        p.hid = hid;
        p.pids.add(pid);
        p.isfirst = 1;
        p.objtype = 2;
        p.createtime = createtime;
        store.posts.add(p);
        return p;
    }

    /** The case tids the server has for item pid ("0" any) in city cid (0 any), newest first. */
    private List<String> expected(String pid, int cid) {
        // Mirrors the server's case query: isfirst 1 and objtype below 3, with "0" and 0 meaning
        // any item and any city. The city is taken from the post's hospital cid. For example,
        // expected("2", 19011) keeps hospital-1 cases tagged 2 and drops those at hospital 5.
        return HomeFeedTest.newestFirst(store.posts.stream().filter(x -> x.isfirst == 1 && x.objtype < 3
                && ("0".equals(pid) || x.pids.contains(pid)) && (cid == 0 || store.hospital(x.hid).cid == cid)));
    }
}
