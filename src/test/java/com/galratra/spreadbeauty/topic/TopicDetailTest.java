/*
 * Robolectric tests of the topic detail screen. Each test seeds a post and its comments straight
 * into the Store of AppTestSupport.server() through topic() and comment(), then launches
 * TopicDetailActivity. It waits with idleUntil until the screen has loaded. It then reads the
 * screen through comments() and text(), and checks both the views and the Store. pull() fires a
 * pull-to-refresh gesture and is reused by TopicFeedTest.
 */
package com.galratra.spreadbeauty.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.mine.LoginActivity;
import com.galratra.spreadbeauty.mine.MyTopicActivity;
import com.galratra.spreadbeauty.widget.PicBrowerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {
    private Store store;

    @Before
    public void setUp() throws Exception {
        // Fetched before each test; the helpers below add rows directly to its lists, which the
        // launched screens then show.
        store = AppTestSupport.server().store;
    }

    /**
     * Adds a post whose title and content are both the given text, with the given image URLs,
     * dated 60 seconds ago. It returns the post so a test can read its tid or edit it later.
     */
    private Store.Post topic(String uid, String content, String... imgs) {
        Store.Post p = new Store.Post();
        p.tid = store.nextId();
        p.uid = uid;
        p.title = p.content = content;
        // Copied into an ArrayList so the image list can grow, unlike the fixed-size list
        // Arrays.asList returns.
        p.imgs = new ArrayList<>(Arrays.asList(imgs));
        p.createtime = Store.now() - 60;
        store.posts.add(p);
        return p;
    }

    /**
     * Adds a comment on tid created `ago` seconds before now; a smaller ago means a newer comment,
     * so 200 is newer than 300.
     */
    private void comment(String tid, String uid, String content, long ago) {
        Store.Comment c = new Store.Comment();
        c.tcid = store.nextId();
        c.tid = tid;
        c.uid = uid;
        c.content = content;
        c.createtime = Store.now() - ago;
        store.comments.add(c);
    }

    /**
     * Returns the comment texts in list order by unwrapping the HeaderViewListAdapter that the
     * ListView puts around TopicDetailAdapter. Before any adapter is set it returns an empty list,
     * so idleUntil can poll it safely from the start.
     */
    private static List<String> comments(Activity detail) {
        ListView lv = (ListView) detail.findViewById(R.id.topic_detail_list);
        return lv.getAdapter() == null ? new ArrayList<>() : ((TopicDetailAdapter) ((HeaderViewListAdapter) lv.getAdapter())
                .getWrappedAdapter()).getData().stream().map(r -> (String) r.get("content")).collect(Collectors.toList());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger dragged down the view from its top, as a user pulls to refresh. */
    static void pull(View v) {
        // Starts at y=5 and moves down in ten steps of one twelfth of the height each, at event
        // times 10 to 100 ms, then lifts at 200 ms. For a 1200 px tall view the moves land at 105,
        // 205 and so on up to 1005, and the up event also lands at 1005.
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * v.getHeight() / 12f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, x, 5 + v.getHeight() * 10 / 12f, 0));
    }

    @Test
    public void myTopicOpensDetailWithImagesCommentsLikeAndReply() {
        Store.User me = AppTestSupport.loginAs("小美");
        // Reuses the first image URL of posts 27 and 28 already in the Store as this topic's two
        // images.
        Store.Post p = topic(me.uid, "术后第三天消肿了", store.post("27").imgs.get(0), store.post("28").imgs.get(0));
        // The second comment is newer (200 s against 300 s ago), so the newest-first order checked
        // below puts it first.
        comment(p.tid, "1002", "恢复得真快", 300);
        comment(p.tid, "1003", "求医院名字", 200);

        // a topic row of "我的话题" opens the topic detail
        final MyTopicActivity mine = AppTestSupport.launch(MyTopicActivity.class, new Intent()).get();
        final ListView rows = (ListView) mine.findViewById(R.id.all_cases_list);
        // Waits until the list has an adapter holding more than one item, then builds and clicks
        // position 0, which is expected to be the seeded topic.
        AppTestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        rows.getAdapter().getView(0, null, rows).performClick();
        // The click only records the intent on the shadow, so the detail screen is launched by
        // hand with that same intent.
        Intent started = shadowOf(mine).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(p.tid, started.getStringExtra("tid"));

        final Activity detail = AppTestSupport.launch(TopicDetailActivity.class, started).get();
        // Waits for both seeded comments before reading the header views.
        AppTestSupport.idleUntil(() -> comments(detail).size() == 2);
        assertEquals(Arrays.asList(me.nick, p.content), Arrays.asList(text(detail, R.id.user_name), text(detail, R.id.content)));
        assertEquals(Arrays.asList("求医院名字", "恢复得真快"), comments(detail));
        // img_1 is the second image view, so its click carries p.imgs.get(1).
        detail.findViewById(R.id.img_1).performClick();
        Intent pic = shadowOf(detail).getNextStartedActivity();
        assertEquals(PicBrowerActivity.class.getName(), pic.getComponent().getClassName());
        assertEquals(p.imgs.get(1), pic.getStringExtra("img_url"));

        // like, then unlike: the stand-in toggles and the feed hears of it
        detail.findViewById(R.id.prise_btn).performClick();
        // The toast text is the sign that the like answer has been handled.
        AppTestSupport.idleUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.thumbsups.get(p.tid).contains(me.uid));
        // The first broadcast this application sent carries prise=1, the same extra TopicFeedTest
        // sends to bump a feed row's counter.
        assertEquals(1, shadowOf(detail.getApplication()).getBroadcastIntents().get(0).getIntExtra("prise", 0));
        detail.findViewById(R.id.prise_btn).performClick();
        AppTestSupport.idleUntil(() -> "取消点赞".equals(ShadowToast.getTextOfLatestToast()));
        // The second click removes the user from the topic's like set.
        assertFalse(store.thumbsups.get(p.tid).contains(me.uid));

        // a reply is stored and the comments reload with it on top
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("谢谢关注");
        detail.findViewById(R.id.send_btn).performClick();
        // A third comment in the list means the reply was sent and the comments were reloaded.
        AppTestSupport.idleUntil(() -> comments(detail).size() == 3);
        assertEquals("谢谢关注", comments(detail).get(0));
        // The reply is the last comment appended to the Store, checked for its tid, uid and text.
        Store.Comment c = store.comments.get(store.comments.size() - 1);
        assertEquals(Arrays.asList(p.tid, me.uid, "谢谢关注"), Arrays.asList(c.tid, c.uid, c.content));
    }

    @Test
    public void guestIsAskedToLogInAndPullReloads() {
        // A topic with no images and no comments, owned by user 1001; this test logs nobody in.
        Store.Post p = topic("1001", "没有回复的话题");
        final Activity detail = AppTestSupport.launch(TopicDetailActivity.class, new Intent().putExtra("tid", p.tid)).get();
        // The send bar turning visible marks the end of the first load.
        AppTestSupport.idleUntil(() -> detail.findViewById(R.id.send_comment_layout).getVisibility() == View.VISIBLE);
        assertTrue(AppTestSupport.visibleTexts(detail.getWindow().getDecorView()).contains("还没人回帖？是时候代表美少女消除0回复了！"));
        // Each of the like and send buttons is clicked in turn, and each click must start
        // LoginActivity.
        for (int id : new int[] {R.id.prise_btn, R.id.send_btn}) {
            detail.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }

        // pulling the list down reloads the topic and its comments
        p.content = "已编辑的话题";
        comment(p.tid, "1002", "第一条回复", 10);
        pull(detail.findViewById(R.id.topicDetailPullToRefreshLayout));
        AppTestSupport.idleUntil(() -> comments(detail).size() == 1);
        assertEquals("已编辑的话题", text(detail, R.id.content));
    }
}
