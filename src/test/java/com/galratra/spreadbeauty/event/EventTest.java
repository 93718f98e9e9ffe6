/*
 * Robolectric tests that drive the event list and the shake lottery screen against a stub server.
 * Each test edits the server's store before it launches a screen. setUp logs every test in.
 * Event-list tests then open the list with openEvents, tap rows with tap and check the started
 * screen with next. Shake tests register an accelerometer in openShake and feed it two samples
 * through shake(). Server answers arrive asynchronously, so the tests wait with idleUntil. tap
 * reads the events field, so openEvents must run before it.
 */
package com.galratra.spreadbeauty.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.galratra.spreadbeauty.*;
import com.galratra.spreadbeauty.bean.*;
import com.galratra.spreadbeauty.index.*;
import com.galratra.spreadbeauty.mine.*;
import com.galratra.spreadbeauty.sale.*;
import com.galratra.spreadbeauty.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.time.*;
import java.util.*;

import stubserver.Store;
import stubserver.StubServer;

/** Events (ActivityListActivity) and the shake lotteries (ShakeActivity). */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
    private StubServer server;
    private Store store;
    private Store.User me;
    /**
     * Controller of the last opened event list. openEvents sets it, and tap and the reload tests
     * read it.
     */
    private ActivityController<ActivityListActivity> events;
    /**
     * The single accelerometer that openShake registers. The samples sent by shake() are built on
     * this same sensor.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        store = server.store;
        // Each test runs as this logged-in user. Its uid is what sign-ups and awards are checked
        // against.
        me = AppTestSupport.loginAs("小美");
    }

    /** The list shows the stand-in's events; a tap asks the status: the sign-up page, then after signing up the lottery. */
    @Test
    public void eventsSignUpThenLottery() throws Exception {
        ListView list = openEvents();
        // Rows follow the store's exhibition order. Each row shows the name and a count built from
        // that exhibition's sign-up list, and only row 0 shows the tip.
        for (int i = 0; i < store.exhibitions.size(); i++) {
            Store.Exhibition e = store.exhibitions.get(i);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(e.name, text(row, R.id.activity_name));
            assertEquals("已" + store.signups.get(e.eid).size() + "人报名", text(row, R.id.tv_register_count));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_exhibition_tip).getVisibility());
        }
        // The user has not signed up yet, so the first tap opens the sign-up web page.
        Intent page = tap(list, 0, HomeWebView.class);
        Store.Exhibition e1 = store.exhibition("1");
        String token = ((GlobalVariable) RuntimeEnvironment.getApplication()).getToken();
        // The URL carries the user id, the app's saved token as p1 and the event id, in that
        // order.
        assertEquals(e1.signupurl + "?uid=" + me.uid + "&p1=" + token + "&eid=1", page.getStringExtra("url"));
        assertTrue(page.getBooleanExtra("canShare", false));
        assertEquals(e1.shareInfo.shareUrl, ((ShareDataBean) page.getSerializableExtra("shareInfo")).getShareUrl());
        // The sign-up page the app opened signs the user up.
        try (InputStream in = new URL(page.getStringExtra("url")).openStream()) {
            // Reading the whole body completes the request on the stub server, so the next status
            // check sees the user signed up.
            in.readAllBytes();
        }
        Intent shake = tap(list, 0, ShakeActivity.class);
        // Type, event id and session id are joined into one string, so a single failed assertion
        // reports all three.
        assertEquals("2|1|12", shake.getIntExtra("type", 0) + "|" + shake.getStringExtra("eid") + "|" + shake.getStringExtra("subeid"));
    }

    /** S10: a status-1 tap shows the tip and restarts the countdown from the server's gap, not from the list's load. */
    @Test
    public void waitingSessionTipKeepsTheCountdown() {
        // Dropping the first exhibition makes the next one row 0. It started a minute ago, its
        // first session starts 600 seconds ahead, and the user is signed up.
        store.exhibitions.remove(0);
        Store.Exhibition e = store.exhibitions.get(0);
        e.starttime = Store.now() - 60;
        e.subs.get(0).starttime = Store.now() + 600;
        store.signups.get(e.eid).add(me.uid);
        ListView list = openEvents();
        // Five minutes pass before the tap. A countdown kept from the list's load would then show
        // about 300 seconds. One restarted from the server's gap shows just under 600, hence the
        // check for more than 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        tap(list, 0, null);
        assertEquals("本场摇奖尚未开始，请耐心等待", ShadowToast.getTextOfLatestToast());
        // The shown child is needed here, not a fresh adapter view, because the chronometer and
        // its tick listener belong to the displayed row.
        View row = list.getChildAt(0);
        // The chronometer's next tick (the test window never reports itself visible, so it does not tick itself).
        Chronometer tick = (Chronometer) row.findViewById(R.id.tv_second);
        tick.getOnChronometerTickListener().onChronometerTick(tick);
        // Hours, minutes and seconds are summed into seconds; for example 0, 9 and 50 give 590.
        int left = Integer.parseInt(text(row, R.id.tv_hour)) * 3600 + Integer.parseInt(text(row, R.id.tv_minute)) * 60
                + Integer.parseInt(text(row, R.id.tv_second));
        assertTrue("seconds left " + left, left > 500);
    }

    /** A reload answered without a list keeps the rows, and a tap on one still asks its status. */
    @Test
    public void reloadWithoutListKeepsRowsTappable() {
        ListView list = openEvents();
        // The next exhibition call gets a successful reply whose data is null.
        server.rawReplies.put("exhibition", "{\"result\":true,\"error_code\":0,\"message\":\"\",\"data\":null}");
        events.pause().resume();
        // Pausing and resuming triggers the reload. The wait ends once the loading dialog is
        // hidden.
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(list, 0, HomeWebView.class);
    }

    /** No events shows the empty view; a failed list call shows the network tip. */
    @Test
    public void emptyAndFailedEvents() {
        store.exhibitions.clear();
        ListView list = openEvents();
        assertEquals(View.VISIBLE, events.get().findViewById(R.id.activity_list_nodata).getVisibility());
        // With the server stopped, the reload fails and the network toast appears.
        server.stop();
        events.pause().resume();
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络异常,请检查网络连接!", ShadowToast.getTextOfLatestToast());
    }

    /** The general shake draws a coupon, then a product (S11: booking count shown, no stale share button). */
    @Test
    public void generalShake() {
        ShakeActivity a = openShake(new Intent().putExtra("type", 1));
        // Captured here for the second draw, which offers this product.
        Store.Prize product = store.prize("p4");
        store.shakePrizes = Collections.singletonList(store.prize("p3"));
        shake();
        View card = a.findViewById(R.id.rl_product);
        // The card shows only after the draw answer arrives.
        AppTestSupport.idleUntil(() -> card.getVisibility() == View.VISIBLE);
        Store.Prize coupon = store.prize("p3");
        assertEquals(Arrays.asList(coupon.name, coupon.hname, "¥99.00", "¥1280.00"), Arrays.asList(text(a, R.id.goods_title),
                text(a, R.id.hospital_name), text(a, R.id.goods_now_price), text(a, R.id.goods_old_price)));
        // The draw is also stored as an award for this user and prize.
        assertEquals(me.uid + "|p3", store.awards.get(0).uid + "|" + store.awards.get(0).prizeid);
        card.performClick();
        assertEquals(store.awardRulesUrl, next(a, HomeWebView.class).getStringExtra("url"));
        a.findViewById(R.id.tv_product_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().dismiss();

        store.shakePrizes = Collections.singletonList(product);
        store.goods("3").ordercount = 7;
        // A shake counts only once the screen has registered its sensor listener again. Samples
        // sent before that would be lost.
        AppTestSupport.idleUntil(() -> !shadowOf(sensors()).getListeners().isEmpty());
        shake();
        AppTestSupport.idleUntil(() -> text(a, R.id.goods_title).equals(store.goods("3").title));
        assertEquals("已7人预约", text(a, R.id.ordered_cnt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ordered_cnt).getVisibility());
        // The coupon card's share button must not carry over to the product card.
        assertEquals(View.GONE, a.findViewById(R.id.tv_product_share).getVisibility());
        card.performClick();
        next(a, SaleDetailActivity.class);
        shadowOf(a).clickMenuItem(100);
        assertEquals(1, next(a, MyAwardActivity.class).getIntExtra("from_where", 0));
    }

    /** The general shake's sounds (shake, nothing found, result) are each released once played. */
    @Test
    public void generalShakeReleasesItsSounds() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer the app creates adds its shadow here, so the sounds can be counted and
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openShake(new Intent().putExtra("type", 1));
        store.shakePrizes = Collections.emptyList();
        shake();
        // A draw with nothing to win creates two players: the shake sound and the nothing-found
        // sound.
        AppTestSupport.idleUntil(() -> players.size() == 2);
        store.shakePrizes = Collections.singletonList(store.prize("p3"));
        AppTestSupport.idleUntil(() -> !shadowOf(sensors()).getListeners().isEmpty());
        shake();
        AppTestSupport.idleUntil(() -> players.size() == 4);
        // Two more seconds let the sounds finish playing. After that, each player must be in the
        // END state, that is, released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (ShadowMediaPlayer p : players) {
            assertEquals(ShadowMediaPlayer.State.END, p.getState());
        }
    }

    /** Leaving the event lottery while a draw is under way drops the draw instead of crashing. */
    @Test
    public void leavingTheLotteryMidDraw() {
        store.signups.get("1").add(me.uid);
        shadowOf(sensors()).addSensor(accelerometer);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Launched directly, not through openShake, to keep the controller so the screen can be
        // torn down mid-draw.
        ActivityController<ShakeActivity> c = AppTestSupport.launch(ShakeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShakeActivity.class).putExtra("type", 2).putExtra("eid", "1").putExtra("subeid", "12"));
        shake();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // No event shake reached the store, so the pending draw was dropped.
        assertTrue(store.exShakes.isEmpty());
    }

    /** The event lottery: a signed-up user shakes in the running session and wins the prize; a second shake is refused. */
    @Test
    public void eventShake() {
        store.signups.get("1").add(me.uid);
        store.exhibition("1").prizeids = Collections.singletonList("p1");
        ShakeActivity a = openShake(new Intent().putExtra("type", 2).putExtra("eid", "1").putExtra("subeid", "12"));
        shake();
        View prize = a.findViewById(R.id.rl_prize);
        AppTestSupport.idleUntil(() -> prize.getVisibility() == View.VISIBLE);
        assertEquals(store.prize("p1").name + "|恭喜你，摇中了！", text(a, R.id.tv_prize) + "|" + text(a, R.id.tv_tip_activity));
        assertEquals("1", store.awards.get(0).eid);

        // A second shake in the same session is refused: the refusal tip shows and the prize card
        // hides.
        shake();
        View tip = a.findViewById(R.id.tv_tip_activity_1);
        AppTestSupport.idleUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.txt_activity_shake_tip2), text(a, R.id.tv_tip_activity_1));
        assertEquals(View.GONE, prize.getVisibility());
        shadowOf(a).clickMenuItem(100);
        Intent mine = next(a, MyAwardActivity.class);
        // The award screen gets from_where 2 and the event id here, where the general shake sent
        // 1.
        assertEquals("2|1", mine.getIntExtra("from_where", 0) + "|" + mine.getStringExtra("act_id"));
    }

    private ListView openEvents() {
        events = AppTestSupport.launch(ActivityListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ActivityListActivity.class));
        ListView list = (ListView) events.get().findViewById(R.id.activity_list_list);
        // A non-null adapter means the first list answer has arrived.
        AppTestSupport.idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps an event row and waits for the status answer: the started screen (of that type), or a tip. */
    private Intent tap(ListView list, int position, Class<?> type) {
        // Cleared so the wait below reacts only to a toast raised by this tap.
        ShadowToast.reset();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The peek leaves the started intent in place, so next can still pop and check it.
        AppTestSupport.idleUntil(() -> shadowOf(events.get()).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        // A null type means this tap starts no screen and only a toast is awaited.
        return type == null ? null : next(events.get(), type);
    }

    /** ShakeActivity on a device with an accelerometer and playable sounds. */
    private ShakeActivity openShake(Intent extras) {
        // The accelerometer is added before launch so the screen finds one. The media info
        // provider lets every sound source prepare.
        shadowOf(sensors()).addSensor(accelerometer);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        return AppTestSupport.launch(ShakeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShakeActivity.class).putExtras(extras)).get();
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Two accelerometer samples far apart: one shake of the phone. */
    private void shake() {
        // A resting sample with gravity on the z axis, then a large sample pointing elsewhere. The
        // jump between the two is the shake.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {15, 12, -5f}).build());
    }

    private static Intent next(Activity a, Class<?> type) {
        // Pops the intent, so each started screen is checked once. A null intent (nothing started)
        // makes the next line throw.
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), it.getComponent().getClassName());
        return it;
    }

    private static String text(Object root, int id) {
        // The root may be an Activity or a View; the found view must be a TextView.
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
