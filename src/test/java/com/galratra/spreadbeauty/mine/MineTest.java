/*
 * Robolectric tests for the screens reached from HomeActivity's mine tab, run against the
 * StubServer from AppTestSupport with a user already logged in by setUp. Each test seeds the Store
 * with orders, awards, records, posts or users, then opens a screen by clicking a tab row. fromTab
 * and next check the class of the started intent before launching it. Views and menus are then
 * driven and idleUntil polls until the asynchronous reply lands. Assertions read both the rendered
 * views and the Store objects, such as me or an order, that the server changed in place.
 */
package com.galratra.spreadbeauty.mine;

import static com.galratra.spreadbeauty.AppTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.HomeActivity;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.index.ReceiveMoneyActivity;
import com.galratra.spreadbeauty.topic.ChooseHospitalActivity;
import com.galratra.spreadbeauty.widget.HomeWebView;
import com.galratra.spreadbeauty.widget.ShareDialog;
import com.galratra.spreadbeauty.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

/** The mine tab's screens against the stand-in: profile, orders, queue, pay, awards, invitations, feedback, wallet. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private StubServer server;
    private Store store;
    private Store.User me;
    private GlobalVariable app;
    private Store.Hospital hospital;
    /**
     * The controller is kept so the sign-out test can take the home screen through pause, stop and
     * destroy.
     */
    private ActivityController<HomeActivity> homeScreen;
    private HomeActivity home;
    private View mine;

    /**
     * Logs in before launching HomeActivity, selects the mine tab (position 3 in the pager's
     * fragment tags) and waits for the user's nick, so every test starts with the profile loaded.
     */
    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        store = server.store;
        me = AppTestSupport.loginAs("小美");
        app = (GlobalVariable) RuntimeEnvironment.getApplication();
        hospital = store.hospitals.get(0);
        homeScreen = AppTestSupport.launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        home = homeScreen.get();
        home.setIndex(HomeActivity.INDEX_MINE);
        mine = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_viewpager + ":3").getView();
        idleUntil(() -> me.nick.equals(text(mine, R.id.user_name)));
    }

    // ---- helpers

    private <T extends Activity> T fromTab(int row, Class<T> type) {
        // Clicks a row on the mine tab and launches whatever activity that row started, failing if
        // it is not of the given type.
        mine.findViewById(row).performClick();
        return next(home, type);
    }

    /**
     * Consumes the next intent the activity started, asserts its target class, and launches that
     * class with the same intent so its extras reach the new screen.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppTestSupport.launch(type, intent).get();
    }

    private static View v(Activity act) {
        return act.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Activity act, int id, String value) {
        ((EditText) act.findViewById(id)).setText(value);
    }

    /**
     * Waits until a toast with exactly this text has been shown; ShadowToast keeps every toast
     * from the test, so an earlier toast with the same text already satisfies it.
     */
    private static void toast(String text) {
        idleUntil(() -> ShadowToast.showedToast(text));
    }

    /** The list once its adapter holds count rows (footer included). */
    private static ListView list(View root, int id, int count) {
        // Polls until the adapter exists and reports exactly count rows; on the paged order list
        // 21 means a page of 20 orders plus the footer.
        ListView list = (ListView) root.findViewById(id);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Builds a new row view from the adapter rather than reading an on-screen child, so it
     * reflects the adapter's current data even before layout has run.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks each options-menu item whose title equals the text; titles are CharSequences, hence
     * contentEquals, and when no item matches nothing is clicked.
     */
    private static void menu(Activity act, String title) {
        for (int i = 0; i < shadowOf(act).getOptionsMenu().size(); i++) {
            MenuItem item = shadowOf(act).getOptionsMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                shadowOf(act).clickMenuItem(item.getItemId());
            }
        }
    }

    /**
     * Depth-first search for a TextView with exactly this text that returns its performClick
     * result, or false when nothing matches; it is used to press dialog buttons by their label.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Drags down over a pull-to-refresh layout far enough to start its refresh. */
    private static void pull(View layout) {
        // Sends a down at y 5, a move to 5 pixels below the layout's bottom and an up there, 50 ms
        // apart, so the drag covers more than the layout's full height.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = 5 + layout.getHeight();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Adds an order for the logged-in user at the first hospital, created ago units before
     * Store.now(), so callers control list order; only status 1 is marked cancellable, and the
     * lineup code is Q plus the order id.
     */
    private Store.Order order(int status, long ago) {
        Store.Order o = new Store.Order();
        o.oid = store.nextId();
        o.uid = me.uid;
        o.hid = hospital.hid;
        o.hospitalname = hospital.name;
        o.spnames = o.content = "双眼皮";
        o.orderprice = 199;
        o.lineupcode = "Q" + o.oid;
        o.lineup_status = status;
        o.cancancel = status == 1 ? 1 : 0;
        o.createtime = Store.now() - ago;
        synchronized (store) {
            store.orders.add(o);
        }
        return o;
    }

    /**
     * createtime steps back by the current award count, so with no earlier awards the first award
     * gets now, the second now minus 1 and the third now minus 2, which puts the first one on top;
     * each award expires 86400 after now.
     */
    private Store.Award award(int type, String name, int source, String eid) {
        Store.Award a = new Store.Award();
        a.awardid = store.nextId();
        a.uid = me.uid;
        a.type = type;
        a.name = name;
        a.awardsource = source;
        a.eid = eid;
        a.createtime = Store.now() - store.awards.size();
        a.expiretime = Store.now() + 86400;
        store.awards.add(a);
        return a;
    }

    // ---- profile

    @Test
    public void profileUploadsTheAvatarSavesTheInfoAndTheTabShowsThem() throws Exception {
        // Tapping the avatar opens ModifyUserInfoActivity, whose avatar row opens
        // ModifyAvatarPopActivity; external storage is set to mounted before the pop screen
        // launches.
        mine.findViewById(R.id.user_avatar).performClick();
        Intent toModify = shadowOf(home).getNextStartedActivity();
        ModifyUserInfoActivity modify = AppTestSupport.launch(ModifyUserInfoActivity.class, toModify).get();
        modify.findViewById(R.id.avatar_layout).performClick();
        Intent toPop = shadowOf(modify).getNextStartedActivity();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ModifyAvatarPopActivity pop = AppTestSupport.launch(ModifyAvatarPopActivity.class, toPop).get();
        // the camera, then the system crop, write the photo where they are told
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 8 RGB image encoded as JPEG by ImageIO serves as the photo bytes.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        pop.findViewById(R.id.takePhotoBtn).performClick();
        // Two rounds answer the camera and then the crop; after the second, the pop screen has
        // finished and its result intent is handed to the modify screen.
        for (int step = 0; step < 2; step++) {
            Intent asked = shadowOf(pop).getNextStartedActivity();
            Files.write(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg.toByteArray());
            shadowOf(pop).receiveResult(asked, Activity.RESULT_OK, new Intent());
        }
        assertTrue(pop.isFinishing());
        shadowOf(modify).receiveResult(toPop, Activity.RESULT_OK, shadowOf(pop).getResultIntent());
        toast("头像修改成功");
        // The uploaded bytes are looked up under the last path segment of the user's new avatar
        // URL, which checks that this same JPEG reached the server.
        assertArrayEquals(jpeg.toByteArray(), store.uploads.get(me.avatar.substring(me.avatar.lastIndexOf('/') + 1)));

        // An empty nick is refused with a toast before anything is saved; the new nick with the
        // female option checked is then expected to set sex to 2 on the user.
        type(modify, R.id.nick_edit, "");
        menu(modify, "保存");
        toast("请输入昵称");
        type(modify, R.id.nick_edit, "小美美");
        ((RadioGroup) modify.findViewById(R.id.sex_group)).check(R.id.sex_female);
        menu(modify, "保存");
        idleUntil(modify::isFinishing);
        assertEquals("小美美", me.nick);
        assertEquals(2, me.sex);
        // Forwarding the modify screen's result makes the tab redraw the name and gender, and the
        // LoginData avatar must match the server's.
        shadowOf(home).receiveResult(toModify, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals("小美美", text(mine, R.id.user_name));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.user_gender).getVisibility());
        assertEquals(me.avatar, app.getLoginData().getUser_info().getAvatar());
    }

    @Test
    public void signOutAnsweredAfterTheHomeScreenIsGoneStillSignsOut() throws Exception {
        // The menu click and one main-looper idle send the logout request; the loop waits up to
        // 500 times 10 ms for the server to drop the session before the home screen is destroyed.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        shadowOf(Looper.getMainLooper()).idle(); // the tab's receiver sends the request
        for (int i = 0; i < 500 && store.sessions.containsValue(me.uid); i++) {
            Thread.sleep(10);
        }
        homeScreen.pause().stop().destroy();
        // The app must still end its login after HomeActivity is gone.
        idleUntil(() -> !app.isLogin());
    }

    // ---- orders

    @Test
    public void myOrdersPageAndPullToRefresh() {
        // 21 orders exceed one page: the first load gives 20 rows plus the footer (21), and
        // clicking the footer text loads the 21st order (22).
        for (int i = 0; i < 21; i++) {
            order(1, 100 + i);
        }
        MyOrderActivity act = fromTab(R.id.my_order_layout, MyOrderActivity.class);
        ListView list = list(v(act), R.id.my_order_list, 21); // one page and the footer
        assertEquals(hospital.name, text(row(list, 0), R.id.hospital_name));
        assertEquals("待消费", text(row(list, 0), R.id.evaluation_btn));
        act.findViewById(R.id.pull_to_refresh_text).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 22);

        // A new order with ago 0 is the newest, so after the pull its oid showing as item 0 proves
        // the list was refreshed.
        Store.Order newest = order(1, 0);
        pull(act.findViewById(R.id.myOrderPullToRefreshLayout));
        idleUntil(() -> newest.oid.equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("oid")));
    }

    @Test
    public void cancelAnOrderWithAReason() {
        // Status 1 makes the order cancellable, and the list holds that order plus the footer,
        // hence a count of 2.
        Store.Order o = order(1, 60);
        MyOrderActivity act = fromTab(R.id.my_order_layout, MyOrderActivity.class);
        row(list(v(act), R.id.my_order_list, 2), 0).findViewById(R.id.cancel_appoint_btn).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        CancelOrderActivity cancel = next(act, CancelOrderActivity.class);
        assertEquals(o.oid, cancel.getIntent().getStringExtra("order_id"));
        cancel.findViewById(R.id.confirm_btn).performClick();
        // Confirming with no reason gives a toast; picking grid cell 2 then supplies the reason
        // text that the server must store.
        toast("请选择原因或者输入其他原因");
        GridView grid = (GridView) cancel.findViewById(R.id.cancel_reason_gv);
        grid.getAdapter().getView(2, null, grid).performClick();
        idleUntil(() -> true);
        cancel.findViewById(R.id.confirm_btn).performClick();
        idleUntil(cancel::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        assertEquals("专业程度需要加强", o.cancelreason);
        assertEquals(0, o.cancancel);
    }

    @Test
    public void rateTheHospitalAndOpenTheOrderDetail() {
        // Status 4 gets the rating button and status 7 the view-order button; the closed order is
        // older (120 against 60), so it is row 1, and with the footer the count is 3.
        Store.Order used = order(4, 60);
        Store.Order closed = order(7, 120);
        MyOrderActivity act = fromTab(R.id.my_order_layout, MyOrderActivity.class);
        ListView list = list(v(act), R.id.my_order_list, 3);
        assertEquals("去评价", text(row(list, 0), R.id.evaluation_btn));
        row(list, 0).findViewById(R.id.evaluation_btn).performClick();
        EvaluationHospitalActivity rate = next(act, EvaluationHospitalActivity.class);
        assertEquals("请给" + hospital.name + "评分", text(v(rate), R.id.hospital_text));
        type(rate, R.id.evaluation_edit, "医生很耐心");
        // Submitting without a rating gives a toast; with rating 4 the order moves to status 6 and
        // the newest hospital comment holds its oid, degree and text.
        rate.findViewById(R.id.confirm_btn).performClick();
        toast("请您给出评价");
        ((RatingBar) rate.findViewById(R.id.evaluation_rb)).setRating(4);
        rate.findViewById(R.id.confirm_btn).performClick();
        idleUntil(rate::isFinishing);
        assertEquals(6, used.lineup_status);
        Store.HospitalComment c = store.hospitalComments.get(store.hospitalComments.size() - 1);
        assertEquals(used.oid + " 4 医生很耐心", c.oid + " " + c.degree + " " + c.content);

        assertEquals("查看订单", text(row(list, 1), R.id.evaluation_btn));
        row(list, 1).findViewById(R.id.evaluation_btn).performClick();
        OrderDetailActivity detail = next(act, OrderDetailActivity.class);
        // The detail screen loads asynchronously, so its order id is polled; the price of 199 is
        // shown as ¥199.00.
        idleUntil(() -> closed.oid.equals(text(v(detail), R.id.order_id)));
        assertEquals(hospital.name, text(v(detail), R.id.hospital_name));
        assertEquals("¥199.00", text(v(detail), R.id.order_price));
    }

    @Test
    public void enterTheQueueFromAnOrderThenWithTheQueueCodeMenu() {
        // Two status-2 orders: the newer one is queued from its row and the older one by its
        // lineup code.
        Store.Order consumed = order(2, 60);
        Store.Order byCode = order(2, 120);
        MyOrderActivity act = fromTab(R.id.my_order_layout, MyOrderActivity.class);
        ListView list = list(v(act), R.id.my_order_list, 3);
        assertEquals("去排队", text(row(list, 0), R.id.evaluation_btn));
        row(list, 0).findViewById(R.id.evaluation_btn).performClick();
        QueueInfoActivity queue = next(act, QueueInfoActivity.class);
        Spinner banks = (Spinner) queue.findViewById(R.id.bank_name_spinner);
        // The bank spinner fills from the server's bank list; confirm is pressed three times,
        // getting the amount toast, then the agreement toast, then success once the box is
        // checked.
        idleUntil(() -> banks.getCount() == store.banks.size());
        queue.findViewById(R.id.confirm_btn).performClick();
        toast("请填写正确的手术金额");
        type(queue, R.id.id_price_edit, "3000");
        type(queue, R.id.id_code_edit, "210102199001011234");
        type(queue, R.id.bank_code_edit, "6222000011112222");
        banks.setSelection(1);
        queue.findViewById(R.id.confirm_btn).performClick();
        toast("请同意排队返现协议");
        ((CheckBox) queue.findViewById(R.id.cb_confirm_protocol)).setChecked(true);
        queue.findViewById(R.id.confirm_btn).performClick();
        idleUntil(queue::isFinishing);
        // On success the queue screen starts ReceiveMoneyActivity, and the server records the oid
        // with price 3000.0, moves the order to status 3 and stores bank index 1 on the user.
        assertEquals(ReceiveMoneyActivity.class.getName(), shadowOf(queue).getNextStartedActivity().getComponent().getClassName());
        assertEquals(consumed.oid + " 3000.0", store.queue.get(0).oid + " " + store.queue.get(0).price);
        assertEquals(3, consumed.lineup_status);
        assertEquals(store.banks.get(1), me.bankname);

        // "排队码": a queue code alone, with the bank details kept from before
        assertTrue(shadowOf(act).getOptionsMenu().findItem(MyOrderActivity.REQUEST_CODE_CANCELORDER).isVisible());
        menu(act, "排队码");
        QueueInfoActivity withCode = next(act, QueueInfoActivity.class);
        // The second queue screen prefills the card number from the earlier submission; an unknown
        // code gives a toast, and the real lineup code queues that order at its price of 199.0.
        idleUntil(() -> "6222000011112222".equals(text(v(withCode), R.id.bank_code_edit)));
        ((CheckBox) withCode.findViewById(R.id.cb_confirm_protocol)).setChecked(true);
        type(withCode, R.id.id_queuecode_edit, "Q0");
        withCode.findViewById(R.id.confirm_btn).performClick();
        toast("排队码无效");
        type(withCode, R.id.id_queuecode_edit, byCode.lineupcode);
        withCode.findViewById(R.id.confirm_btn).performClick();
        idleUntil(withCode::isFinishing);
        assertEquals(byCode.oid + " 199.0", store.queue.get(1).oid + " " + store.queue.get(1).price);
    }

    @Test
    public void receiveMoneyGoesBackToTheOpenOrderListWhichReloads() {
        // The order list is started directly with no orders, so a count of 1 is the footer alone.
        var orders = AppTestSupport.launch(MyOrderActivity.class, new Intent(app, MyOrderActivity.class));
        ListView list = list(v(orders.get()), R.id.my_order_list, 1);
        ReceiveMoneyActivity receive = AppTestSupport.launch(ReceiveMoneyActivity.class, new Intent(app, ReceiveMoneyActivity.class)).get();
        idleUntil(() -> receive.findViewById(R.id.receive_money_btn) != null);
        receive.findViewById(R.id.receive_money_btn).performClick();
        Intent back = shadowOf(receive).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("myOrder", false));
        // The back intent must carry myOrder true and both SINGLE_TOP and CLEAR_TOP; delivering it
        // with newIntent after an order is added must reload the list to 2.
        int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, back.getFlags() & flags);
        order(1, 10);
        orders.newIntent(back);
        idleUntil(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void weChatPayAsksThePayStandInAndShowsTheUnpaidResult() {
        Store.Goods goods = store.goods.get(0);
        Intent intent = new Intent(app, WxPayActivity.class) // as HomeWebView.orderActivity starts it
                .putExtra("d_id", "").putExtra("d_name", "王医生").putExtra("h_id", goods.hid).putExtra("h_name", hospital.name)
                .putExtra("p_pid", "[{\"pid\":\"" + goods.itempid + "\"}]").putExtra("p_spid", "[{\"spid\":\"" + goods.spid + "\"}]")
                .putExtra("p_title", "").putExtra("p_name", "眼部整形").putExtra("sp_name", "双眼皮").putExtra("order_price", "199.00")
                .putExtra("tid", "").putExtra("topic_id", "").putExtra("product_id", goods.aid);
        WxPayActivity pay = AppTestSupport.launch(WxPayActivity.class, intent).get();
        assertEquals("王医生", text(v(pay), R.id.doctor_name));
        type(pay, R.id.user_name, "王小美");
        type(pay, R.id.user_phone, "13900001111");
        pay.findViewById(R.id.confirm_btn).performClick();
        // the home screen's guide is started too: wait for the pay stand-in's answer
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null
                && WXPayEntryActivity.class.getName().equals(shadowOf(pay).peekNextStartedActivity().getComponent().getClassName()));
        // total_fee is the 199.00 order price times 100, giving 19900.
        assertEquals("19900", store.payments.get(0).get("total_fee"));
        assertEquals(me.uid, store.payments.get(0).get("uid"));
        // Launching WXPayEntryActivity with the pay response gives a failure toast; the pay screen
        // stays open and the server holds no order.
        AppTestSupport.launch(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity());
        toast("支付失败");
        assertFalse(pay.isFinishing());
        assertTrue(store.orders.isEmpty());
    }

    // ---- awards, invitations, feedback, counsellor

    @Test
    public void awardsByTheirSourceAndClaimingOneWithAPostalAddress() {
        // One award from source 1 and two from source 2; opened with from_where 2 and act_id e2,
        // the list shows only the e2 award.
        Store.Award cup = award(6, "保温杯", 1, "");
        award(7, "水光针体验", 2, "e1");
        award(7, "热玛吉体验", 2, "e2");
        Intent fromEvent = new Intent(app, MyAwardActivity.class).putExtra("from_where", 2).putExtra("act_id", "e2");
        MyAwardActivity event = AppTestSupport.launch(MyAwardActivity.class, fromEvent).get();
        assertEquals("热玛吉体验", text(row(list(v(event), R.id.my_award_list, 1), 0), R.id.product_name));
        MyAwardActivity awards = fromTab(R.id.my_award_layout, MyAwardActivity.class);
        ListView list = list(v(awards), R.id.my_award_list, 3);
        assertEquals("点击领取", text(row(list, 0), R.id.object_status_btn));

        row(list, 0).findViewById(R.id.object_status_btn).performClick();
        Intent toPost = shadowOf(awards).getNextStartedActivity();
        PostAddressActivity post = AppTestSupport.launch(PostAddressActivity.class, toPost).get();
        // The area selector is polled until it has a click listener, since the screen sets that
        // listener only after loading.
        idleUntil(() -> post.findViewById(R.id.area_selector).hasOnClickListeners());
        post.findViewById(R.id.area_selector).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        ((Spinner) area.findViewById(R.id.sheng)).setSelection(0);
        // Choosing province 0 loads its cities; once there are 2, city 1 is picked and the
        // dialog's confirm button closes the dialog and fills in the area text.
        idleUntil(() -> ((Spinner) area.findViewById(R.id.shi)).getCount() == 2);
        ((Spinner) area.findViewById(R.id.shi)).setSelection(1);
        idleUntil(() -> true);
        clickText(area.getWindow().getDecorView(), "确定");
        assertFalse(area.isShowing());
        assertEquals("辽宁  大连", text(v(post), R.id.area_selector));
        // Saving with empty fields gives a toast; once they are filled the screen finishes, the
        // award is claimed with the chosen city, and the address is saved on the user's site.
        menu(post, "确定");
        toast("请完善邮寄地址");
        type(post, R.id.name_edit, "王小美");
        type(post, R.id.address_edit, "中山路1号");
        type(post, R.id.phone_edit, "13900001111");
        menu(post, "确定");
        idleUntil(post::isFinishing);
        assertTrue(cup.claimed);
        assertEquals("大连 中山路1号", cup.site.cname + " " + me.site.sitestr);
        // Forwarding the result makes row 0 show the claimed label.
        shadowOf(awards).receiveResult(toPost, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        assertEquals("已领取", text(row(list, 0), R.id.object_status_btn));
    }

    @Test
    public void invitationsShowTheCodeTakeAnInvitersCodeAndListFriends() {
        // A friend whose parentuid is the user shows up in the invited count and in the friends
        // list; user 1001 is the inviter, and its points are noted to check the bonus.
        Store.User friend = store.newUser("阿丽");
        friend.parentuid = me.uid;
        friend.province = "辽宁";
        friend.city = "沈阳";
        Store.User inviter = store.user("1001");
        int points = inviter.points;
        InviteFriendActivity invite = fromTab(R.id.share_layout, InviteFriendActivity.class);
        View page = invite.getSupportFragmentManager().findFragmentByTag("invite1").getView();
        idleUntil(() -> String.valueOf(me.invitecode).equals(text(page, R.id.tv_code)));
        assertEquals("1位 已有1位好友接受邀请", text(page, R.id.tv_invited_count) + " " + text(page, R.id.tv_msg_3));
        page.findViewById(R.id.tv_submit_invite_code).performClick();
        toast("请填写邀请码");
        ((EditText) page.findViewById(R.id.et_invite_code)).setText(String.valueOf(inviter.invitecode));
        page.findViewById(R.id.tv_submit_invite_code).performClick();
        idleUntil(() -> page.findViewById(R.id.rl_layout_3_inviteme).getVisibility() == View.VISIBLE);
        assertEquals(inviter.nick, text(page, R.id.tv_item_invitation_username));
        assertEquals(inviter.uid, me.parentuid);
        assertEquals(points + store.invitePoints, inviter.points);

        // The invite button opens a ShareDialog; tapping the second layout adds the invite2
        // fragment, whose list shows the friend's nick and region.
        page.findViewById(R.id.tv_invite_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        page.findViewById(R.id.rl_layout_2).performClick();
        idleUntil(() -> invite.getSupportFragmentManager().findFragmentByTag("invite2") != null);
        ListView friends = list(invite.getSupportFragmentManager().findFragmentByTag("invite2").getView(), R.id.lv_invitation, 1);
        assertEquals("阿丽 辽宁 沈阳", text(row(friends, 0), R.id.tv_item_invitation_username) + " " + text(row(friends, 0), R.id.tv_item_invitation_region));
    }

    @Test
    public void feedbackSendsAMessageAndShowsTheStandInsReply() {
        FeedbackActivity feedback = fromTab(R.id.feedback_layout, FeedbackActivity.class);
        // Waits for an empty list, then checks that an empty send is refused; a real send gives
        // two rows, the message and a reply under serviceNick, and raises the user's enteropinion.
        list(v(feedback), R.id.feedback_list, 0);
        feedback.findViewById(R.id.send_feedback_btn).performClick();
        toast("请输入反馈内容");
        type(feedback, R.id.feedback_edit, "预约后多久能做手术？");
        feedback.findViewById(R.id.send_feedback_btn).performClick();
        ListView list = list(v(feedback), R.id.feedback_list, 2);
        assertEquals("预约后多久能做手术？", text(row(list, 0), R.id.content));
        assertEquals(store.serviceNick + store.feedback.get(1).content, text(row(list, 1), R.id.user_name) + text(row(list, 1), R.id.content));
        assertTrue(me.enteropinion > 0);
    }

    @Test
    public void counsellorCertificationSendsTheFormWithTheChosenHospital() {
        AuthCounselorActivity auth = fromTab(R.id.auth_counselor_layout, AuthCounselorActivity.class);
        auth.findViewById(R.id.belong_hospital_layout).performClick();
        // Choosing a hospital is done by answering ChooseHospitalActivity with the second
        // hospital's id and name as extras.
        Intent pick = shadowOf(auth).getNextStartedActivity();
        assertEquals(ChooseHospitalActivity.class.getName(), pick.getComponent().getClassName());
        Store.Hospital h = store.hospitals.get(1);
        shadowOf(auth).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("hospital_id", h.hid).putExtra("hospital_name", h.name));
        assertEquals(h.name, text(v(auth), R.id.belong_hospital));
        type(auth, R.id.name_edit, "王小美");
        type(auth, R.id.age_edit, "28");
        type(auth, R.id.phone_edit, "13900001111");
        auth.findViewById(R.id.confirm_btn).performClick();
        idleUntil(auth::isFinishing);
        // The first verification form must hold the uid, hid, name and age exactly as entered.
        Map<String, String> sent = store.verifications.get(0);
        assertEquals(me.uid + h.hid + "王小美28", sent.get("uid") + sent.get("hid") + sent.get("name") + sent.get("age"));
    }

    // ---- wallet, my topics, about

    @Test
    public void walletCashesOutTheBalanceThroughTheQueue() {
        // A balance of 88.5 shows as ¥88.50; cashing out opens the queue screen with the amount
        // fixed and disabled, queues an entry with issurplus 1, and leaves a balance of 0.
        me.surplus = 88.5;
        MoneyWalletActivity wallet = fromTab(R.id.balance_layout, MoneyWalletActivity.class);
        idleUntil(() -> "¥88.50".equals(text(v(wallet), R.id.total_text)));
        assertEquals("余额可用于排队领钱", text(v(wallet), R.id.tip_text));
        wallet.findViewById(R.id.cash_btn).performClick();
        QueueInfoActivity queue = next(wallet, QueueInfoActivity.class);
        assertEquals("88.50", text(v(queue), R.id.id_price_edit));
        assertFalse(queue.findViewById(R.id.id_price_edit).isEnabled());
        Spinner banks = (Spinner) queue.findViewById(R.id.bank_name_spinner);
        idleUntil(() -> banks.getCount() > 0);
        type(queue, R.id.id_code_edit, "210102199001011234");
        type(queue, R.id.bank_code_edit, "6222000011112222");
        ((CheckBox) queue.findViewById(R.id.cb_confirm_protocol)).setChecked(true);
        queue.findViewById(R.id.confirm_btn).performClick();
        idleUntil(queue::isFinishing);
        assertEquals("1 88.5", store.queue.get(0).issurplus + " " + store.queue.get(0).price);
        assertEquals(0, me.surplus, 0);
    }

    @Test
    public void cashRecordsListShareAndPullToRefresh() {
        // Two records of 50, of which only the first belongs to the user, so the list has 1 row
        // plus its single footer, a count of 2.
        for (int i = 0; i < 2; i++) {
            Store.CashRecord r = new Store.CashRecord();
            r.uid = i == 0 ? me.uid : "1001";
            r.price = 50;
            r.returntime = Store.now() - 86400;
            store.cashRecords.add(r);
        }
        MoneyWalletActivity wallet = fromTab(R.id.balance_layout, MoneyWalletActivity.class);
        wallet.findViewById(R.id.records_btn).performClick();
        CashRecordsActivity records = next(wallet, CashRecordsActivity.class);
        ListView list = list(v(records), R.id.cash_records_list, 2);
        assertEquals(1, list.getFooterViewsCount());
        assertEquals("返现金额：￥50", text(row(list, 0), R.id.tv_records_cash));
        shadowOf(records).clickMenuItem(R.id.menu_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Giving the second record to the user with price 120 and a newer returntime puts it first
        // after a pull, making a count of 3.
        store.cashRecords.get(1).uid = me.uid;
        store.cashRecords.get(1).price = 120;
        store.cashRecords.get(1).returntime = Store.now();
        pull(records.findViewById(R.id.cashRecordsPullToRefreshLayout));
        assertEquals("返现金额：￥120", text(row(list(v(records), R.id.cash_records_list, 3), 0), R.id.tv_records_cash));

        // a failed refresh ends the spinner
        server.rawReplies.put("cashrecords", "{\"result\":false,\"error_code\":1,\"message\":\"服务器繁忙\"}");
        ViewGroup layout = (ViewGroup) records.findViewById(R.id.cashRecordsPullToRefreshLayout);
        pull(layout);
        idleUntil(() -> layout.getChildAt(0).getVisibility() == View.GONE);
        assertEquals(View.GONE, layout.getChildAt(layout.getChildCount() - 1).getVisibility());
    }

    @Test
    public void myTopicsAboutAndUserTerms() {
        // A single post by the user gives the topics list 2 adapter rows, and its text must be
        // visible.
        Store.Post topic = new Store.Post();
        topic.tid = store.nextId();
        topic.uid = me.uid;
        topic.content = "恢复第七天";
        topic.createtime = Store.now() - 60;
        store.posts.add(topic);
        MyTopicActivity topics = fromTab(R.id.my_topic_layout, MyTopicActivity.class);
        list(v(topics), R.id.all_cases_list, 2);
        assertTrue(AppTestSupport.visibleTexts(v(topics)).contains("恢复第七天"));
        AboutUsActivity about = fromTab(R.id.about_us_layout, AboutUsActivity.class);
        // The about screen shows v followed by the app version, and the terms row starts
        // HomeWebView with a title extra.
        assertEquals("v" + app.getVersion(), text(v(about), R.id.app_version));
        mine.findViewById(R.id.user_terms_layout).performClick();
        Intent terms = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeWebView.class.getName() + " 用户协议", terms.getComponent().getClassName() + " " + terms.getStringExtra("title"));
    }
}
