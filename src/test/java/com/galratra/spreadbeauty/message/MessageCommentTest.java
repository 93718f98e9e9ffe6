package com.galratra.spreadbeauty.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.index.CaseDetailActivity;
import com.galratra.spreadbeauty.index.ReplyCommentActivity;
import com.galratra.spreadbeauty.widget.MoreTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import stubserver.Store;

/** The comment lists of the message centre: replies to me and my comments. */
@RunWith(RobolectricTestRunner.class)
public class MessageCommentTest {
    private Store store;
    private Store.User me;
    private Store.User ali;

    @Before
    public void setUp() throws Exception {
        store = AppTestSupport.server().store;
        me = AppTestSupport.loginAs("小美");
        ali = store.newUser("阿丽");
    }

    /**
     * Seeds a post by author; isfirst is passed on to the detail screen, and a createtime 6000
     * back sits before every comment seeded in these tests, the oldest being 1420 back.
     */
    private Store.Post post(Store.User author, String title, int isfirst) {
        Store.Post p = new Store.Post();
        p.tid = store.nextId();
        p.uid = author.uid;
        p.title = title;
        p.content = title;
        p.isfirst = isfirst;
        p.createtime = Store.now() - 6000;
        store.posts.add(p);
        return p;
    }

    /**
     * Seeds a comment on post; a null parent stores an empty ptcid for a top-level comment,
     * otherwise ptcid is the parent's tcid. createtime is now minus ago, so a smaller ago sorts
     * newer.
     */
    private Store.Comment comment(Store.User author, Store.Post post, Store.Comment parent, String content, long ago) {
        Store.Comment c = new Store.Comment();
        c.tcid = store.nextId();
        c.tid = post.tid;
        c.uid = author.uid;
        c.ptcid = parent == null ? "" : parent.tcid;
        c.content = content;
        c.createtime = Store.now() - ago;
        store.comments.add(c);
        return c;
    }

    private MessageCommentActivity open() {
        return AppTestSupport.launch(MessageCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCommentActivity.class)).get();
    }

    /** The list of page 0 ("other") or 1 ("my"), once its first page has come. */
    private static ListView list(MessageCommentActivity activity, int page) {
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
        // page index, so this finds page 0 or 1 without going through the pager.
        final View view = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_comments + ":" + page).getView();
        final ListView list = (ListView) view.findViewById(R.id.message_comment_list);
        // The loading layer hides once the page's first request has returned, so the adapter is
        // filled when this method returns.
        AppTestSupport.idleUntil(() -> view.findViewById(R.id.loading_layer).getVisibility() == View.GONE);
        return list;
    }

    private static CommentAdapter adapter(ListView list) {
        return (CommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row on screen at position. */
    private static View row(final ListView list, final int position) {
        // Rows exist as children only once laid out, and children are indexed from the first
        // visible position, so the wait and the offset map a list position to its child view.
        AppTestSupport.idleUntil(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String nickLine(View row) {
        List<String> texts = AppTestSupport.visibleTexts(row);
        // Joins up to the first three visible texts of a row, so rows with only one or two texts
        // still give a line.
        return texts.get(0) + (texts.size() > 1 ? texts.get(1) : "") + (texts.size() > 2 ? texts.get(2) : "");
    }

    @Test
    public void repliesToMeOpenTheirPostAndAReplyShowsInTheLists() {
        // Page 0 should hold two entries, the other user's comment on my diary (ago 100) and her
        // reply to my comment (ago 200), newer first; my own comment belongs to page 1.
        Store.Post diary = post(me, "我的双眼皮日记", 1);
        Store.Post topic = post(ali, "阿丽的瘦脸话题", 0);
        Store.Comment onMyPost = comment(ali, diary, null, "恢复得真自然", 100);
        Store.Comment mine = comment(me, topic, null, "请问在哪家做的", 300);
        Store.Comment onMyComment = comment(ali, topic, mine, "在市一院", 200);

        MessageCommentActivity activity = open();
        ListView other = list(activity, 0);
        assertEquals(2, adapter(other).getCount());
        View first = row(other, 0);
        assertTrue(nickLine(first).startsWith("阿丽回复了我"));
        // A reply to my post quotes the post title after a prefix, and a reply to my comment shows
        // my comment's text.
        assertTrue(AppTestSupport.visibleTexts(first).contains("原文：" + diary.title));
        View second = row(other, 1);
        assertTrue(nickLine(second).startsWith("阿丽回复了我的评论"));
        assertTrue(AppTestSupport.visibleTexts(second).contains(mine.content));

        // the title opens the post
        first.findViewById(R.id.tv_title).performClick();
        // The title tap starts CaseDetailActivity with the post's tid and its isfirst value, here
        // 1.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(diary.tid, detail.getStringExtra("tid"));
        assertEquals(1, detail.getIntExtra("isfirst", -1));

        // a tap on a nested reply answers that reply
        ((ViewGroup) second.findViewById(R.id.ll_layout_reply_comment)).getChildAt(0).performClick();
        // The first child of the nested reply area is my parent comment, so the started reply
        // targets its tcid and my nick.
        Intent nested = shadowOf(activity).getNextStartedActivity();
        assertEquals(mine.tcid, nested.getStringExtra("tcid"));
        assertEquals(me.nick, nested.getStringExtra("nick"));

        // a tap on the comment answers it
        first.findViewById(R.id.content).performClick();
        // Tapping the content answers the comment itself: its tcid, its post's tid, its author's
        // nick and type 0, unlike the type 1 a nick tap sends.
        Intent reply = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyCommentActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(onMyPost.tcid, reply.getStringExtra("tcid"));
        assertEquals(diary.tid, reply.getStringExtra("tid"));
        assertEquals("阿丽", reply.getStringExtra("nick"));
        assertEquals(0, reply.getIntExtra("type", -1));

        // The reply form needs both text and the checked agreement box; menu item Menu.FIRST + 99
        // sends it, and the form finishes once the server has stored the comment.
        final Activity replyScreen = AppTestSupport.launch(ReplyCommentActivity.class, reply).get();
        ((EditText) replyScreen.findViewById(R.id.et_reply_comment)).setText("谢谢夸奖");
        ((CheckBox) replyScreen.findViewById(R.id.cb_reply_protocol)).setChecked(true);
        shadowOf(replyScreen).clickMenuItem(Menu.FIRST + 99);
        AppTestSupport.idleUntil(replyScreen::isFinishing);
        // The new comment is the last one added to the store: by me, with the answered comment as
        // parent.
        Store.Comment sent = store.comments.get(store.comments.size() - 1);
        assertEquals(me.uid, sent.uid);
        assertEquals(onMyPost.tcid, sent.ptcid);
        assertEquals("谢谢夸奖", sent.content);

        // Handing the form's result back makes the screen reload; page 1 then holds two entries
        // with my new reply first, and page 0 still holds two.
        shadowOf(activity).receiveResult(reply, Activity.RESULT_OK, shadowOf(replyScreen).getResultIntent());
        final ListView my = list(activity, 1);
        AppTestSupport.idleUntil(() -> adapter(my).getCount() == 2);
        View newest = row(my, 0);
        // The first nine characters of the nick line hold the reply label, whatever follows it.
        assertEquals("我回复了阿丽的评论", nickLine(newest).substring(0, 9));
        assertTrue(AppTestSupport.visibleTexts(newest).contains("谢谢夸奖"));
        assertEquals(2, adapter(list(activity, 0)).getCount());
    }

    @Test
    public void tapOnMyNickCommentsOnThePost() {
        // With only my top-level comment on a topic, page 1's row shows me as nick; tapping it
        // starts a comment on the post with an empty tcid and type 1.
        Store.Post topic = post(ali, "阿丽的瘦脸话题", 0);
        comment(me, topic, null, "请问在哪家做的", 300);
        MessageCommentActivity activity = open();
        ListView my = list(activity, 1);
        TextView nick = (TextView) row(my, 0).findViewById(R.id.tv_nick_left);
        assertEquals("我", nick.getText().toString());
        nick.performClick();
        Intent reply = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyCommentActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(topic.tid, reply.getStringExtra("tid"));
        assertEquals("", reply.getStringExtra("tcid"));
        assertEquals(1, reply.getIntExtra("type", -1));
    }

    @Test
    public void aReplyAfterTheScreenIsRecreatedReloadsTheListsShown() {
        Store.Post topic = post(ali, "阿丽的瘦脸话题", 0);
        comment(me, topic, null, "请问在哪家做的", 300);
        // Kept as a controller so the screen can be recreated after its first page loads; pages
        // found after recreate belong to the new instance.
        ActivityController<MessageCommentActivity> screen = AppTestSupport.launch(MessageCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCommentActivity.class));
        list(screen.get(), 1);
        MessageCommentActivity activity = screen.recreate().get();
        row(list(activity, 1), 0).findViewById(R.id.tv_nick_left).performClick();
        Intent reply = shadowOf(activity).getNextStartedActivity();
        // The comment is stored before the result arrives, so the reload the result triggers on
        // the recreated screen must show two entries.
        comment(me, topic, null, "在哪家医院", 0);
        shadowOf(activity).receiveResult(reply, Activity.RESULT_OK, new Intent().putExtra("type", 1));
        final ListView my = list(activity, 1);
        AppTestSupport.idleUntil(() -> adapter(my).getCount() == 2);
    }

    @Test
    public void myCommentsPageAndAnEmptyListShowsItsTip() {
        Store.Post topic = post(ali, "阿丽的瘦脸话题", 0);
        // Twenty-three of my comments, 60 apart, with i = 0 newest: the first page shows 20, and
        // the footer at position 20 loads the last 3, ending with the oldest at index 22.
        for (int i = 0; i < 23; i++) {
            comment(me, topic, null, "第" + i + "条", 100 + i * 60);
        }
        MessageCommentActivity activity = open();
        View otherPage = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_comments + ":0").getView();
        list(activity, 0);
        // Nobody commented on my posts, so page 0 shows its no-data layer with the
        // notice_empty_tip_2 text.
        assertEquals(View.VISIBLE, otherPage.findViewById(R.id.nodata_layer).getVisibility());
        assertEquals(activity.getString(R.string.notice_empty_tip_2),
                ((TextView) otherPage.findViewById(R.id.tv_tip_message)).getText().toString());

        final ListView my = list(activity, 1);
        assertEquals(20, adapter(my).getCount());
        my.getAdapter().getView(20, null, my).findViewById(R.id.pull_to_refresh_text).performClick();
        AppTestSupport.idleUntil(() -> adapter(my).getCount() == 23);
        assertEquals("第22条", adapter(my).getData().get(22).getContent());
    }

    /** A comment's text view given new text after an expand: long text opens on the first tap, short text drops the fixed height. */
    @Test
    public void contentViewGivenNewTextExpandsOnFirstTapAndFitsShortText() {
        comment(ali, post(me, "我的双眼皮日记", 1), null, "恢复得真自然", 100);
        // Any row serves; the test then drives the row's MoreTextView directly through setText and
        // taps on its second child, whose visibility the asserts follow.
        MoreTextView content = (MoreTextView) row(list(open(), 0), 0).findViewById(R.id.content);
        String longText = String.join("\n", Collections.nCopies(6, "长长的一行"));
        content.setText(longText, MoreTextView.CLOSE);
        // After one tap has opened the old text, new long text in CLOSE state must show the second
        // child again, and a single tap must then open it and hide that child.
        content.getChildAt(1).performClick();
        content.setText(longText + "!", MoreTextView.CLOSE);
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
        content.getChildAt(1).performClick();
        assertEquals(View.GONE, content.getChildAt(1).getVisibility());
        // Short text drops the fixed height, so the inner TextView reports -1, the value TextView
        // gives when no pixel maximum is set.
        content.setText("短", MoreTextView.CLOSE);
        assertEquals(-1, content.getTextView().getMaxHeight());
    }
}
