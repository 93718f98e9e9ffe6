/*
 * Drives the money queue screen end to end against the test server's store under Robolectric. It
 * seeds an order for the logged-in user, opens the screen from the home tab, and checks the status
 * view and its two buttons. It then fills and confirms the queue form and hands the intent that
 * form started back to the already open screen, so that screen reloads with totals and a first
 * row. Finally it clears the login, hands the intent over again, and checks that no loading view
 * is left showing. The loading helper reads the loading state of the SubPageFragmentActivity base
 * class by reflection.
 */
package com.galratra.spreadbeauty.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.HomeActivity;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SubPageFragmentActivity;
import com.galratra.spreadbeauty.mine.MyOrderActivity;
import com.galratra.spreadbeauty.mine.QueueInfoActivity;
import com.galratra.spreadbeauty.widget.HomeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import stubserver.Store;

/** The queue for money (ReceiveMoneyActivity), opened from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMoneyTest {
    /**
     * Shared store of the test server from AppTestSupport; orders and the queue are read and
     * written directly through it.
     */
    private Store store;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        store = AppTestSupport.server().store;
        // Logs in under the given nick and keeps that user, so the seeded order can carry its uid.
        me = AppTestSupport.loginAs("排队的人");
    }

    /** Status and buttons; joining the queue with a code reloads the open screen, now with totals (S14). */
    @Test
    public void queueShowsStatusThenReloadsWithRankAndTotalsAfterJoining() throws Exception {
        // The lineup code must match the code typed into the form later, and the price 300 is what
        // the first list row shows once the queue is joined.
        Store.Order order = new Store.Order();
        order.oid = store.nextId();
        order.uid = me.uid;
        order.lineupcode = "Q8888";
        order.lineup_status = 2;
        order.orderprice = 300;
        store.orders.add(order);

        // The home feed has to finish building before the discount line button exists, hence the
        // wait before clicking it.
        HomeActivity home = HomeFeedTest.launchHome().get();
        AppTestSupport.idleUntil(() -> home.findViewById(R.id.discount_line_bt) != null);
        home.findViewById(R.id.discount_line_bt).performClick();
        // The click only starts an intent; launching the activity from that intent gives the same
        // screen the home tab opened.
        ActivityController<ReceiveMoneyActivity> controller =
                AppTestSupport.launch(ReceiveMoneyActivity.class, HomeFeedTest.started(ReceiveMoneyActivity.class));
        ReceiveMoneyActivity queue = controller.get();
        TextView status = (TextView) queue.findViewById(R.id.receive_money_status);
        // Waiting for the status to be shown means the first load has returned; before joining,
        // the totals view stays hidden and no loading view remains.
        AppTestSupport.idleUntil(() -> status.isShown());
        assertEquals(queue.getString(R.string.receive_money_status2), status.getText().toString());
        assertEquals("公告：" + store.queueNotice, ((TextView) queue.findViewById(R.id.notice)).getText().toString());
        assertFalse(queue.findViewById(R.id.tv_allcount).isShown());
        assertFalse(loading(queue));

        // The order button must start MyOrderActivity, and the rule button a web view whose title
        // extra is the rules title.
        queue.findViewById(R.id.receive_money_btn).performClick();
        HomeFeedTest.started(MyOrderActivity.class);
        queue.findViewById(R.id.receive_rule_btn).performClick();
        assertEquals("排队规则", HomeFeedTest.started(HomeWebView.class).getStringExtra("title"));

        // queue code: QueueInfoActivity enters the queue and goes back to this screen
        shadowOf(queue).clickMenuItem(100);
        // The form is launched from the intent the menu item started, so it runs with the extras
        // the queue screen gave it.
        QueueInfoActivity form = AppTestSupport.launch(QueueInfoActivity.class, HomeFeedTest.started(QueueInfoActivity.class)).get();
        Spinner banks = (Spinner) form.findViewById(R.id.bank_name_spinner);
        // The bank list arrives asynchronously, so the selection waits until the spinner's adapter
        // holds entries.
        AppTestSupport.idleUntil(() -> banks.getAdapter().getCount() > 0);
        banks.setSelection(1);
        ((EditText) form.findViewById(R.id.id_queuecode_edit)).setText("Q8888");
        ((EditText) form.findViewById(R.id.id_code_edit)).setText("210102199001011234");
        ((EditText) form.findViewById(R.id.bank_code_edit)).setText("6222000011112222");
        ((CheckBox) form.findViewById(R.id.cb_confirm_protocol)).setChecked(true);
        // Confirming submits the form; it finishes once the server has accepted it, and exactly
        // one queue entry must then exist in the store.
        form.findViewById(R.id.confirm_btn).performClick();
        AppTestSupport.idleUntil(form::isFinishing);
        assertEquals(1, store.queue.size());
        // The finished form started the queue screen again; that intent is passed to the existing
        // controller instead of launching a second instance, which exercises the reload through
        // onNewIntent.
        Intent back = HomeFeedTest.started(ReceiveMoneyActivity.class);

        controller.newIntent(back);
        TextView allcount = (TextView) queue.findViewById(R.id.tv_allcount);
        AppTestSupport.idleUntil(() -> allcount.isShown());
        // One queue entry and none exchanged give a total count of 1 and an exchanged count of 0.
        assertEquals("共有1号排队", allcount.getText().toString());
        assertEquals("已兑换0个号", ((TextView) queue.findViewById(R.id.tv_exchangedcount)).getText().toString());
        ListView list = (ListView) queue.findViewById(R.id.receive_money_list);
        // Position getHeaderViewsCount() skips any header rows, so this builds the first data row:
        // rank 1, the order price 300 and its payment status text.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.linup_num)).getText().toString());
        assertEquals("排队金额 300", ((TextView) row.findViewById(R.id.price_text)).getText().toString());
        assertEquals("待打款", ((TextView) row.findViewById(R.id.user_queue)).getText().toString());
        assertFalse(loading(queue));

        // logged out meanwhile: nothing is asked and no loading view is left up
        ((GlobalVariable) RuntimeEnvironment.getApplication()).setLoginData(null);
        // With login data cleared, the reload must not show the loading view, and the totals from
        // the previous load stay shown.
        controller.newIntent(back);
        AppTestSupport.idleUntil(() -> true);
        assertFalse(loading(queue));
        assertTrue(allcount.isShown());
    }

    /**
     * isShowingLoadingView is not public on SubPageFragmentActivity, so it is looked up by
     * reflection and made accessible; any activity of that base type can be passed.
     */
    private static boolean loading(SubPageFragmentActivity activity) throws Exception {
        Method m = SubPageFragmentActivity.class.getDeclaredMethod("isShowingLoadingView");
        m.setAccessible(true);
        return (Boolean) m.invoke(activity);
    }
}
