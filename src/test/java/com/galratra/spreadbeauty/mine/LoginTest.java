/*
 * Robolectric tests that drive the login and logout screens against the shared stub server from
 * AppTestSupport, then check both the UI and the server's Store. Each test launches activities
 * through AppTestSupport, clicks views, then polls with idleUntil until a toast, a finishing
 * activity or a login change appears, because replies arrive asynchronously. A login counts as
 * successful when the app's saved token maps to the expected uid in Store.sessions. Results are
 * handed back to HomeActivity with receiveResult so that the mine tab redraws.
 */
package com.galratra.spreadbeauty.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.GlobalVariable;
import com.galratra.spreadbeauty.HomeActivity;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.wxapi.WXEntryActivity;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Phone, WeChat, QQ and Weibo login, the profile on the mine tab, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The store of the server from AppTestSupport.server(); tests read its users, sessions and SMS
     * codes directly to check what the app sent.
     */
    private Store store;
    private GlobalVariable app;

    @Before
    public void setUp() throws Exception {
        store = AppTestSupport.server().store;
        app = (GlobalVariable) RuntimeEnvironment.getApplication();
    }

    /**
     * Switches HomeActivity to the mine tab and returns that fragment's view, found by the
     * FragmentPagerAdapter tag form android:switcher:<pager id>:<position>, here position 3.
     */
    private View mine(HomeActivity home) {
        home.setIndex(HomeActivity.INDEX_MINE);
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_viewpager + ":3").getView();
    }

    /**
     * Returns the first user matching f, or null when none does; the stream runs while holding the
     * store's monitor, so the users list is never iterated without that lock.
     */
    private Store.User userWith(java.util.function.Predicate<Store.User> f) {
        synchronized (store) {
            return store.users.stream().filter(f).findFirst().orElse(null);
        }
    }

    @Test
    public void phoneLoginWithTheSmsCodeShowsTheProfile() {
        // HomeActivity is launched with the intent that runSplash returns, so the flow starts the
        // way it does after the splash screen.
        HomeActivity home = AppTestSupport.launch(HomeActivity.class, AppTestSupport.runSplash()).get();
        View mine = mine(home);
        mine.findViewById(R.id.login_btn).performClick();
        // The intent that starts LoginActivity is kept so the OK result can later be delivered
        // back to home with that same intent.
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        LoginActivity login = AppTestSupport.launch(LoginActivity.class, toLogin).get();
        EditText phone = (EditText) login.findViewById(R.id.phone_edit);
        EditText code = (EditText) login.findViewById(R.id.code_edit);

        // A 10-digit number is rejected before any code is sent, which exercises the 11-digit
        // check; the 11-digit number then gets a code that the server records in smsCodes under
        // that phone.
        phone.setText("1391234567");
        login.findViewById(R.id.get_code_btn).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast("请输入11位手机号码"));
        phone.setText("13912345678");
        login.findViewById(R.id.get_code_btn).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast("发送成功"));
        String sent = store.smsCodes.get("13912345678");

        // Appending a digit gives a code that differs from the one sent, so login must fail with
        // both error toasts and leave the app logged out.
        code.setText(sent + "1");
        login.findViewById(R.id.phone_login_btn).performClick();
        AppTestSupport.idleUntil(() -> ShadowToast.showedToast("登录失败"));
        assertTrue(ShadowToast.showedToast("验证码错误，请重新输入"));
        assertFalse(app.isLogin());

        code.setText(sent);
        login.findViewById(R.id.phone_login_btn).performClick();
        // With the matching code LoginActivity finishes with RESULT_OK, and the token the app
        // saved must map in Store.sessions to the uid of the user with that phone.
        AppTestSupport.idleUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Store.User user = userWith(u -> "13912345678".equals(u.phone));
        assertEquals(user.uid, store.sessions.get(app.getToken()));

        // The result is delivered by hand as the system would on return; after that the mine tab
        // shows the nick and hides the login layout.
        shadowOf(home).receiveResult(toLogin, Activity.RESULT_OK, null);
        assertEquals(user.nick, ((TextView) mine.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void weChatQqAndWeiboLoginThroughTheirStandIns() {
        AppTestSupport.runSplash();
        // Logging out of the Tencent SDK first means the QQ button starts from a signed-out SDK
        // state.
        Tencent.createInstance(GlobalVariable.TENCENT_APP_ID, app).logout(app);
        // WeChat last: Robolectric keeps the sticky broadcast that LoginActivity removes
        int[] buttons = { R.id.qq_login_btn, R.id.sina_login_btn, R.id.wchat_login_btn };
        for (int button : buttons) {
            // Each provider gets a new LoginActivity that must finish with RESULT_OK, and the uid
            // and nick in the app's LoginData must match the user its session points to.
            final LoginActivity login = AppTestSupport.launch(LoginActivity.class, new Intent(app, LoginActivity.class)).get();
            login.findViewById(button).performClick();
            if (button == R.id.wchat_login_btn) {
                // the WeChat stand-in answers through the app's wxapi entry activity
                AppTestSupport.launch(WXEntryActivity.class, shadowOf(login).getNextStartedActivity());
            }
            AppTestSupport.idleUntil(login::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            String uid = store.sessions.get(app.getToken());
            assertEquals(uid, app.getLoginData().getUser_info().getUid());
            assertEquals(store.user(uid).nick, app.getLoginData().getUser_info().getNick());
        }
        // One user each must carry a QQ openid and a Weibo uid with the server's prefixes, and the
        // WeChat user, logged in last, must own the current session.
        assertNotNull(userWith(u -> u.qqopenid != null && u.qqopenid.startsWith("qqopenid-")));
        assertNotNull(userWith(u -> u.weibouid != null && u.weibouid.startsWith("wbuid-")));
        Store.User wx = userWith(u -> u.wxcode != null && u.wxcode.equals(app.getWechatCode()));
        assertEquals(wx.uid, store.sessions.get(app.getToken()));
    }

    @Test
    public void logoutButtonTellsTheServerAndResetsTheTab() {
        // loginAs creates the session before HomeActivity starts, so the tab fills in the nick
        // asynchronously and has to be polled for.
        Store.User me = AppTestSupport.loginAs("小美");
        String token = app.getToken();
        final HomeActivity home = AppTestSupport.launch(HomeActivity.class, new Intent(app, HomeActivity.class)).get();
        final View mine = mine(home);
        AppTestSupport.idleUntil(() -> me.nick.equals(((TextView) mine.findViewById(R.id.user_name)).getText().toString()));
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_logout).isVisible());

        // The logout item sends a request; once the app reports no login, the old token must be
        // gone from the server, the login layout visible again and the logout item hidden.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        AppTestSupport.idleUntil(() -> !app.isLogin());
        assertFalse(store.sessions.containsKey(token));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.login_layout).getVisibility());
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.action_logout).isVisible());
    }
}
