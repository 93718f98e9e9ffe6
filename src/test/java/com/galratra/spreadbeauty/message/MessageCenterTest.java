/*
 * Exercises the new-message dot on the home options menu and the message centre screens under
 * Robolectric, against a store the tests seed directly. Notices are created through a helper that
 * stamps them relative to the store clock. The centre is opened by an intent whose fragment extra
 * picks the page: 1 shows MessageListFragment, 3 shows NoticeListFragment, and 4 shows a detail
 * page for the content extra. The tests check the flags the app keeps in its MessageBean, the
 * visits the store records on the user, paging of twenty notices with a footer row, and the empty
 * tip.
 */
package com.galratra.spreadbeauty.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.HomeActivity;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.MessageBean;
import com.galratra.spreadbeauty.bean.NoticeListItemBean;
import com.galratra.spreadbeauty.mine.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

/** The new-message dot, the message centre and the notices. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    private Store store;
    private Store.User me;
    /**
     * The application object holds the login data and the MessageBean of new-message flags that
     * the home screen and the centre both read and clear.
     */
    private GlobalVariable app;

    @Before
    public void setUp() throws Exception {
        store = AppTestSupport.server().store;
        me = AppTestSupport.loginAs("小美");
        app = (GlobalVariable) RuntimeEnvironment.getApplication();
    }

    /**
     * The message icon is the action view of an options menu item, so the count badge and the
     * button are found inside that view.
     */
    private View messageItem(HomeActivity home) {
        return shadowOf(home).getOptionsMenu().findItem(R.id.action_message).getActionView();
    }

    /**
     * Seeds a notice for uid; an empty uid makes it visible to every user, as the expected list
     * below also assumes. createtime is now minus ago, so a larger ago sorts older, and content is
     * the title plus a fixed suffix, which the detail check relies on.
     */
    private Store.Notice notice(String uid, int type, String title, long ago) {
        Store.Notice n = new Store.Notice();
        n.nid = store.nextId();
        n.uid = uid;
        n.type = type;
        n.title = title;
        n.content = title + "的内容";
        n.createtime = Store.now() - ago;
        store.notices.add(n);
        return n;
    }

    /**
     * Builds the centre intent by hand; content is only put when given, which the detail page
     * (fragment 4) needs.
     */
    private MessageCenterActivity centre(int fragment, String content) {
        Intent intent = new Intent(app, MessageCenterActivity.class).putExtra("fragment", fragment);
        if (content != null) {
            intent.putExtra("content", content);
        }
        return AppTestSupport.launch(MessageCenterActivity.class, intent).get();
    }

    @Test
    public void homeShowsTheNewMessageDotAndOpeningTheCentreClearsIt() {
        // A comment by another user on the logged-in user's own post gives the server a comment to
        // report as new.
        Store.User ali = store.newUser("阿丽");
        Store.Post post = new Store.Post();
        post.tid = store.nextId();
        post.uid = me.uid;
        post.title = "我的双眼皮日记";
        post.isfirst = 1;
        post.createtime = Store.now() - 600;
        store.posts.add(post);
        Store.Comment c = new Store.Comment();
        c.tcid = store.nextId();
        c.tid = post.tid;
        c.uid = ali.uid;
        c.content = "恢复得真好";
        c.createtime = Store.now() - 60;
        store.comments.add(c);

        ActivityController<HomeActivity> controller = AppTestSupport.launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        final HomeActivity home = controller.get();
        // The badge turns visible once the home load has fetched the flags into the app's
        // MessageBean; both flags are then expected to be 1.
        AppTestSupport.idleUntil(() -> messageItem(home).findViewById(R.id.message_count_TV).getVisibility() == View.VISIBLE);
        assertEquals(1, app.getMessageBean().getHascomment());
        assertEquals(1, app.getMessageBean().getHasnotice());

        messageItem(home).findViewById(R.id.messageBT).performClick();
        // The button starts the centre with fragment 1, the list of message kinds.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("fragment", -1));
        MessageCenterActivity centre = AppTestSupport.launch(MessageCenterActivity.class, open).get();
        View list = centre.getSupportFragmentManager().findFragmentByTag("MessageListFragment").getView();
        // With their dots set, both rows tell the server that the user entered that list, which
        // the store records as entercomments and enternotice.
        list.findViewById(R.id.layout_comment).performClick();
        list.findViewById(R.id.layout_notice).performClick();
        AppTestSupport.idleUntil(() -> me.entercomments > 0 && me.enternotice > 0);

        // back on home the dot follows what the stand-in now answers
        controller.pause().resume();
        // Pausing and resuming home fetches the flags again; since both lists were entered,
        // nothing new is reported and the badge goes back to GONE.
        AppTestSupport.idleUntil(() -> messageItem(home).findViewById(R.id.message_count_TV).getVisibility() == View.GONE);
        assertEquals(0, app.getMessageBean().getHascomment() + app.getMessageBean().getHasnotice());
    }

    @Test
    public void centreRowsShowTheirDotsAndOpenTheirLists() {
        // The bean is set directly instead of fetched, so only the comment flag is on and the
        // notice dot must stay hidden.
        MessageBean bean = new MessageBean();
        bean.setHascomment(1);
        app.setMessageBean(bean);
        MessageCenterActivity centre = centre(1, null);
        assertEquals("消息中心", centre.getTitle().toString());
        View list = centre.getSupportFragmentManager().findFragmentByTag("MessageListFragment").getView();
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_comment_red_point).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.tv_notice_red_point).getVisibility());

        // no dot: the list opens without telling the stand-in
        list.findViewById(R.id.layout_notice).performClick();
        // Without a dot, the notice row only starts the centre again with fragment 3.
        Intent notices = shadowOf(centre).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals(3, notices.getIntExtra("fragment", -1));

        // With its dot set, the comment row hides the dot and zeroes the flag at once, starts
        // MessageCommentActivity, and tells the server; enternotice stays 0 because the notice row
        // had no dot.
        list.findViewById(R.id.layout_comment).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.tv_comment_red_point).getVisibility());
        assertEquals(0, app.getMessageBean().getHascomment());
        assertEquals(MessageCommentActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.idleUntil(() -> me.entercomments > 0);
        assertEquals(0, me.enternotice);
    }

    @Test
    public void noticesPageRefreshAndOpenTheirDetailOrFeedback() {
        // Twenty-one own notices with ago values 60 apart, plus a reply for me and another user's
        // notice. The expected list is computed from the whole store with the server's rule, so
        // any notices already there count too.
        for (int i = 0; i < 21; i++) {
            notice(me.uid, 1, "通知" + i, 1000 + i * 60);
        }
        // Type 22 is the kind that later opens the feedback screen instead of a detail page.
        Store.Notice reply = notice(me.uid, 22, "意见反馈有新回复", 10);
        Store.Notice other = notice(store.newUser("阿丽").uid, 1, "别人的通知", 5);
        MessageCenterActivity centre = centre(3, null);
        Fragment fragment = centre.getSupportFragmentManager().findFragmentByTag("NoticeListFragment");
        final ListView list = (ListView) fragment.getView().findViewById(R.id.message_notice_list);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals("通知", centre.getTitle().toString());
        final NoticeAdapter adapter = noticeAdapter(list);
        // Mirrors the server's rule: notices with an empty uid or the user's uid, newest
        // createtime first.
        List<String> expected = store.notices.stream().filter(n -> n.uid.isEmpty() || n.uid.equals(me.uid))
                .sorted(Comparator.comparingLong((Store.Notice n) -> n.createtime).reversed())
                .map(n -> n.title).collect(Collectors.toList());
        // The first page holds 20 titles in expected order, and the other user's notice is never
        // among them.
        assertEquals(expected.subList(0, 20), titles(adapter));
        assertFalse(titles(adapter).contains(other.title));
        // Waiting on visible texts makes sure rows are laid out, not just that the adapter has
        // data.
        AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(list).contains(expected.get(0)));

        // the footer loads the next page
        View footer = list.getAdapter().getView(adapter.getCount(), null, list);
        footer.findViewById(R.id.pull_to_refresh_text).performClick();
        AppTestSupport.idleUntil(() -> adapter.getCount() == expected.size());
        assertEquals(expected, titles(adapter));

        // pull to refresh gives the first page again, newest first
        notice("", 1, "最新公告", 1);
        ((NoticeListFragment) fragment).onRefreshStarted(list);
        AppTestSupport.idleUntil(() -> adapter.getCount() == 20);
        assertEquals("最新公告", adapter.getData().get(0).getTitle());

        // a type-1 notice opens its detail, a type-22 one the feedback screen
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(centre).getNextStartedActivity();
        assertEquals(4, detail.getIntExtra("fragment", -1));
        assertEquals("最新公告的内容", detail.getStringExtra("content"));
        list.performItemClick(null, 1, 1);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        assertEquals(reply.title, adapter.getData().get(1).getTitle());

        // Opening the detail with the content from the started intent shows that text on a page
        // with the detail title.
        MessageCenterActivity shown = centre(4, detail.getStringExtra("content"));
        assertEquals("公告详情", shown.getTitle().toString());
        assertTrue(AppTestSupport.visibleTexts(shown.getWindow().getDecorView()).contains("最新公告的内容"));
    }

    @Test
    public void noticeFooterTapOpensNothingAndAnEmptyListShowsItsTip() {
        // Only one notice remains, so the footer row sits at position 1, and clicking it must
        // start nothing.
        store.notices.clear();
        notice("", 1, "唯一的通知", 60);
        MessageCenterActivity centre = centre(3, null);
        final ListView list = (ListView) centre.getSupportFragmentManager().findFragmentByTag("NoticeListFragment")
                .getView().findViewById(R.id.message_notice_list);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null);
        // the footer row sits at position == count
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        assertNull(shadowOf(centre).getNextStartedActivity());

        // With no notices at all, the page shows its no-data layer and the notice tip.
        store.notices.clear();
        MessageCenterActivity empty = centre(3, null);
        final View view = empty.getSupportFragmentManager().findFragmentByTag("NoticeListFragment").getView();
        AppTestSupport.idleUntil(() -> view.findViewById(R.id.nodata_layer).getVisibility() == View.VISIBLE);
        assertEquals("暂无通知", ((TextView) view.findViewById(R.id.tv_tip_message)).getText().toString());
    }

    /**
     * Because of the footer, the list's adapter is a HeaderViewListAdapter wrapping NoticeAdapter;
     * the wrapped adapter holds only the data rows.
     */
    private static NoticeAdapter noticeAdapter(ListView list) {
        return (NoticeAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Titles in adapter order, for comparing with the expected list.
     */
    private static List<String> titles(NoticeAdapter adapter) {
        List<String> r = new ArrayList<>();
        for (NoticeListItemBean n : adapter.getData()) {
            r.add(n.getTitle());
        }
        return r;
    }
}
