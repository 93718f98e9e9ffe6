package com.galratra.spreadbeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.galratra.spreadbeauty.index.AllCasesActivity;
import com.galratra.spreadbeauty.index.CaseDetailActivity;
import com.galratra.spreadbeauty.index.DarenCasesActivity;
import com.galratra.spreadbeauty.index.DoctorDetailActivity;
import com.galratra.spreadbeauty.index.DoctorListActivity;
import com.galratra.spreadbeauty.index.HospitalListActivity;
import com.galratra.spreadbeauty.index.ReturnCasesActivity;
import com.galratra.spreadbeauty.mine.AuthCounselorActivity;
import com.galratra.spreadbeauty.mine.CancelOrderActivity;
import com.galratra.spreadbeauty.mine.EvaluationHospitalActivity;
import com.galratra.spreadbeauty.mine.MyOrderActivity;
import com.galratra.spreadbeauty.mine.WxPayActivity;
import com.galratra.spreadbeauty.topic.ChooseDoctorActivity;
import com.galratra.spreadbeauty.topic.ChooseHospitalActivity;
import com.galratra.spreadbeauty.topic.TopicDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = AppTestSupport.server().store;
    }

    /**
     * Adds a post by the first seeded user, stamped 60 s after Store.now(). The first test expects
     * isfirst 1 to show on the first tab and isfirst 0 on the second.
     */
    private Store.Post post(String content, int isfirst) {
        Store.Post p = new Store.Post();
        p.tid = store.nextId();
        p.uid = store.users.get(0).uid;
        p.title = content;
        p.content = content;
        p.isfirst = isfirst;
        p.createtime = Store.now() + 60;
        store.posts.add(p);
        return p;
    }

    /**
     * Seeds one new item for each of the first three tabs. The fourth tab is expected to show 登录
     * because this test never logs in.
     */
    @Test
    public void splashRegistersThenHomeShowsEachTabWithItsData() {
        post("新的美例内容", 1);
        post("新的话题内容", 0);
        Store.Goods goods = new Store.Goods();
        goods.aid = store.nextId();
        goods.title = "新上架特惠";
        goods.hid = store.hospitals.get(0).hid;
        goods.createtime = Store.now() + 60;
        store.goods.add(goods);

        Intent next = AppTestSupport.runSplash();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // register handed out a token that the app keeps, and setdevicetoken reported it
        String token = ((GlobalVariable) RuntimeEnvironment.getApplication()).getToken();
        assertTrue(store.deviceTokens.containsValue(token));
        assertTrue(store.pushTokens.containsKey(token));

        final HomeActivity home = AppTestSupport.launch(HomeActivity.class, next).get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_viewpager);
        String[] expected = {"新的美例内容", "新的话题内容", "新上架特惠", "登录"};
        for (int tab = 0; tab < expected.length; tab++) {
            final String text = expected[tab];
            // Switches tabs without animation, then polls the main looper until the tab's text is
            // visible or 10 s pass.
            pager.setCurrentItem(tab, false);
            AppTestSupport.idleUntil(() -> AppTestSupport.visibleTexts(home.getWindow().getDecorView()).contains(text));
        }
    }

    @Test
    public void newerVersionAsksToUpgradeAndLaterGoesHome() {
        // A higher latest version code than the app's own makes the splash show the upgrade dialog
        // instead of moving on.
        store.latestVersionCode = 16;
        final MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("升级提示", ((TextView) dialog.findViewById(R.id.texttitle)).getText().toString());
        // While the dialog is open the splash must not have started any activity.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // "下次再说" on an optional upgrade goes on to home
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // a forced upgrade offers only upgrading or leaving
        store.forceUpdate = true;
        final MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getLatestDialog still returns the first dialog until the second splash shows its own, so
        // wait for a different instance.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        AlertDialog forcedDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出", forcedDialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        forcedDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted before checking that the splash is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(forced).peekNextStartedActivity());
    }

    @Test
    public void leavingBrieflyWhileHomeIsPendingStartsNoSecondFlow() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // A non-empty pushTokens means the first registration finished. Clearing devices
        // afterwards means any second register call would leave a record behind.
        AppTestSupport.idleUntil(() -> !store.pushTokens.isEmpty());
        store.devices.clear();
        // away and back before home opens: the running flow goes on, no second register is sent
        splash.userLeaving().windowFocusChanged(true);
        // isFinishing turns true once the splash has handed over to home.
        AppTestSupport.idleUntil(splash.get()::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(store.devices.isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void closedScreensStopTheirRequestQueues() throws Exception {
        // A logged-in user makes home and the other screens issue their authenticated requests.
        AppTestSupport.loginAs("小美");
        HomeActivity home = AppTestSupport.launch(HomeActivity.class, new Intent()).get();
        // The baseline is taken after home is up. The three extra getInstance calls must not leave
        // behind dispatcher threads that outlive the screens.
        int before = dispatchers();
        for (int i = 0; i < 3; i++) {
            APIs.getInstance(home);
        }
        Class<?>[] screens = {HomeActivity.class, AllCasesActivity.class, CaseDetailActivity.class,
                DarenCasesActivity.class, DoctorDetailActivity.class, DoctorListActivity.class,
                HospitalListActivity.class, ReturnCasesActivity.class, AuthCounselorActivity.class,
                CancelOrderActivity.class, EvaluationHospitalActivity.class, MyOrderActivity.class,
                WxPayActivity.class, ChooseDoctorActivity.class, ChooseHospitalActivity.class,
                TopicDetailActivity.class};
        for (Class<?> screen : screens) {
            Robolectric.buildActivity((Class<Activity>) screen, new Intent()).setup().destroy();
        }
        // Passes only once every destroyed screen has stopped the dispatchers its queue started;
        // otherwise idleUntil fails after 10 s.
        AppTestSupport.idleUntil(() -> dispatchers() == before);
    }

    /**
     * Counts the live Volley network dispatcher threads in the whole process.
     */
    private static int dispatchers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher && t.isAlive()) n++;
        }
        return n;
    }
}
