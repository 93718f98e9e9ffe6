/*
 * Robolectric tests for booking: picking items and sub-items in TopicBodyFirstListActivity,
 * sending the order from WxPayActivity, and returning picks to a caller. The picker is opened
 * three ways here: from a hospital's menu, with "order" and "hid" extras, and with serialized
 * pitems and spitems that restore earlier picks. Items, hospitals and orders live in the
 * stubserver Store, so expected names and ids are checked against it. Helpers build each row view
 * before tapping or reading it.
 */
package com.galratra.spreadbeauty.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.bean.ItemDataBean;
import com.galratra.spreadbeauty.bean.PitemsBean;
import com.galratra.spreadbeauty.bean.SPitemsBean;
import com.galratra.spreadbeauty.index.HospitalDetailActivity;
import com.galratra.spreadbeauty.mine.MyOrderActivity;
import com.galratra.spreadbeauty.mine.WxPayActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = AppTestSupport.server().store;
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /**
     * Passes a freshly built row as the clicked view, so listeners that read the tapped view get
     * one; the position and the id are both the index.
     */
    private static void tap(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /**
     * Labels of all rows in adapter order, read from each row's body_text.
     */
    private static List<String> texts(ListView lv) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.body_text)).getText().toString());
        }
        return r;
    }

    /**
     * Resets toasts first so a toast from an earlier open cannot satisfy the wait. It then idles
     * until the data layout or the no-data layout is visible, or a toast reports an error.
     */
    private static Activity openPicker(Intent it) {
        ShadowToast.reset();
        final Activity picker = AppTestSupport.launch(TopicBodyFirstListActivity.class, it).get();
        AppTestSupport.idleUntil(() -> picker.findViewById(R.id.have_data_layout).getVisibility() == View.VISIBLE
                || picker.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE
                || ShadowToast.getTextOfLatestToast() != null);
        return picker;
    }

    @Test
    public void hospitalBookingChoosesSubItemsAndSendsTheOrder() {
        // Logs in so the stored order carries this user's uid.
        Store.User me = AppTestSupport.loginAs("预约人");
        Store.Hospital h = store.hospital("1");
        final HospitalDetailActivity hospital = AppTestSupport.launch(HospitalDetailActivity.class, new Intent().putExtra("hid", h.hid)).get();
        AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(hospital.getWindow().getDecorView()).contains(h.name));
        // Menu id 100 is the booking entry on the hospital page and, below, the confirm action in
        // the picker.
        shadowOf(hospital).clickMenuItem(100); // 预约
        Intent order = shadowOf(hospital).getNextStartedActivity();
        assertEquals(TopicBodyFirstListActivity.class.getName(), order.getComponent().getClassName());

        // only what this hospital offers: 眼部整形 shows its two sub-items
        Activity picker = openPicker(order);
        // topic_body_list holds items; topic_body_list1 holds the sub-items of the selected item.
        ListView items = list(picker, R.id.topic_body_list), subs = list(picker, R.id.topic_body_list1);
        // Only hospital 1's items are listed; the first is selected at open, so its two sub-items
        // show.
        assertEquals(Arrays.asList("眼部整形", "鼻部整形", "皮肤美容", "注射美容"), texts(items));
        assertEquals(Arrays.asList("双眼皮", "开眼角"), texts(subs));
        tap(subs, 0);
        // Switching items keeps the earlier pick: 双眼皮 is still in the order after 注射美容 and 瘦脸针 are
        // chosen.
        tap(items, 3);
        assertEquals(Arrays.asList("玻尿酸", "瘦脸针"), texts(subs));
        tap(subs, 1);
        shadowOf(picker).clickMenuItem(100); // 确定
        Intent pay = shadowOf(picker).getNextStartedActivity();
        assertEquals(WxPayActivity.class.getName(), pay.getComponent().getClassName());
        // Item names and sub-item names are each joined with 、 in the order they were chosen.
        assertEquals(Arrays.asList(h.hid, h.name, "眼部整形、注射美容", "双眼皮、瘦脸针"), Arrays.asList(pay.getStringExtra("h_id"),
                pay.getStringExtra("h_name"), pay.getStringExtra("p_name"), pay.getStringExtra("sp_name")));

        // the booking form sends the order; the stand-in stores it and My orders lists it
        final Activity form = AppTestSupport.launch(WxPayActivity.class, pay).get();
        ((EditText) form.findViewById(R.id.user_name)).setText("王丽");
        ((EditText) form.findViewById(R.id.user_phone)).setText("13800001111");
        // The form finishes once the order is sent and accepted, which is what the wait below
        // relies on.
        form.findViewById(R.id.confirm_btn).performClick();
        AppTestSupport.idleUntil(form::isFinishing);
        // Reads index 0, so this must be the first order in the store.
        Store.Order o = store.orders.get(0);
        assertEquals(Arrays.asList(me.uid, h.hid, "王丽", "13800001111"), Arrays.asList(o.uid, o.hid, o.name, o.phone));
        // The sub-item ids sent for 双眼皮 and 瘦脸针, in pick order.
        assertEquals(Arrays.asList("101", "402"), o.spitems.stream().map(m -> m.get("spid")).collect(Collectors.toList()));
        // My orders shows the hospital name, so the stored order is read back.
        final Activity orders = AppTestSupport.launch(MyOrderActivity.class, new Intent()).get();
        AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(orders.getWindow().getDecorView()).contains(h.name));
    }

    @Test
    public void emptyHospitalFailedCallAndNoSubItemChosen() {
        AppTestSupport.loginAs("预约人");
        // A new hospital with only an id, so it offers no items.
        Store.Hospital bare = new Store.Hospital();
        bare.hid = store.nextId();
        store.hospitals.add(bare);
        Intent it = new Intent().putExtra("order", "").putExtra("hid", bare.hid);
        Activity picker = openPicker(it);
        assertEquals("该医院暂时没有可预约的项目", ((TextView) picker.findViewById(R.id.no_data_text)).getText().toString());

        // putExtra changes the same Intent, so each later open keeps "order" with a new hid. hid 0
        // matches no hospital: the server's message is toasted, and the data layout stays hidden.
        Activity failed = openPicker(it.putExtra("hid", "0")); // no such hospital
        assertEquals("医院不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, failed.findViewById(R.id.have_data_layout).getVisibility());

        Activity none = openPicker(it.putExtra("hid", "1"));
        // Confirming with no sub-item chosen shows a toast and keeps the picker open.
        shadowOf(none).clickMenuItem(100);
        AppTestSupport.idleUntil(() -> "请选择子项目".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(none.isFinishing());

        // another hospital lists its own items, not those cached for hospital 1
        assertEquals(Arrays.asList("皮肤美容", "注射美容"), texts(list(openPicker(it.putExtra("hid", "6")), R.id.topic_body_list)));
    }

    @Test
    public void postModeAndSecondListReturnTheirPicks() {
        // Post mode: pitems and spitems restore earlier picks, here item 1 with sub-item 102.
        PitemsBean p = new PitemsBean();
        p.setPid("1");
        SPitemsBean sp = new SPitemsBean();
        sp.setSpid("102");
        Intent it = new Intent().putExtra("pitems", (Serializable) new ArrayList<>(Arrays.asList(p)))
                .putExtra("spitems", (Serializable) new ArrayList<>(Arrays.asList(sp)));
        Activity picker = openPicker(it);
        ListView subs = list(picker, R.id.topic_body_list1);
        // In this mode every store item is listed, not one hospital's subset.
        assertEquals(store.items.stream().map(i -> i.itemname).collect(Collectors.toList()), texts(list(picker, R.id.topic_body_list)));
        // Row 1 of the first item's sub-items is id 102 and comes back selected.
        assertEquals(1, ((TopicBodySecondAdapter) subs.getAdapter()).getData().get(1).getIsSelected()); // 102 restored
        tap(subs, 1); // 开眼角 off
        tap(subs, 2); // 祛眼袋 on
        // Confirm returns RESULT_OK with the picks instead of starting payment.
        shadowOf(picker).clickMenuItem(100);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent r = shadowOf(picker).getResultIntent();
        // After the toggles, only item 1 and sub-item 103 remain selected.
        assertEquals("1:眼部整形", ((List<PitemsBean>) r.getSerializableExtra("pitems")).stream()
                .map(b -> b.getPid() + ":" + b.getPname()).collect(Collectors.joining(",")));
        assertEquals("103:祛眼袋", ((List<SPitemsBean>) r.getSerializableExtra("spitems")).stream()
                .map(b -> b.getSpid() + ":" + b.getSpname()).collect(Collectors.joining(",")));

        // TopicBodySecondListActivity returns the tapped sub-item of the item it is given
        ItemDataBean eyes = new Gson().fromJson(new Gson().toJson(store.items.get(0)), ItemDataBean.class);
        // eyes copies the first store item into an ItemDataBean through a Gson round trip and is
        // passed as a Parcelable.
        Activity second = AppTestSupport.launch(TopicBodySecondListActivity.class, new Intent().putExtra("body_first_item", (Parcelable) eyes)).get();
        assertEquals("眼部整形", second.getTitle().toString());
        // Tapping row 2 returns the item's pid and name plus the tapped sub-item's id and name.
        tap(list(second, R.id.topic_body_list), 2);
        Intent s = shadowOf(second).getResultIntent();
        assertEquals(Arrays.asList("1", "眼部整形", "103", "祛眼袋"), Arrays.asList(s.getStringExtra("body_pid"),
                s.getStringExtra("body_ptext"), s.getStringExtra("body_id"), s.getStringExtra("body_text")));
    }
}
