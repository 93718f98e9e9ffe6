/*
 * Checks sharing from screens with a share menu. The menu opens a ShareDialog with a share title,
 * and each channel tap hands content to its SDK, which either starts an entry activity or, for QQ,
 * answers in place. Helpers open the dialog, wait for a toast after an action, and run the
 * activity the SDK started until it finishes so its toast can be read. The last test builds the
 * WeChat and Weibo entry activities directly with response error codes and checks the cancel and
 * failure toasts.
 */
package com.galratra.spreadbeauty.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.spreadbeauty.AppTestSupport;
import com.galratra.spreadbeauty.R;
import com.galratra.spreadbeauty.SinaShareActivity;
import com.galratra.spreadbeauty.mine.CashRecordsActivity;
import com.galratra.spreadbeauty.mine.InviteFriendActivity;
import com.galratra.spreadbeauty.widget.ShareDialog;
import com.galratra.spreadbeauty.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Sharing through the ShareDialog of SubPageFragmentActivity and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Store store;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        store = AppTestSupport.server().store;
        me = AppTestSupport.loginAs("小美");
    }

    /** Opens the share dialog from the menu and taps one of its channels. */
    private static void share(Activity screen, int channel) {
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a showing ShareDialog with the expected title, so a
        // screen that opened some other dialog is caught before the channel tap.
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        assertEquals("分享到", ((TextView) dialog.findViewById(R.id.share_dialog_title)).getText().toString());
        dialog.findViewById(channel).performClick();
    }

    private static String toastAfter(final Runnable action) {
        // Clearing old toasts first keeps an earlier toast from satisfying the wait; the method
        // returns the first latest-toast text that appears after action.
        ShadowToast.reset();
        action.run();
        AppTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity the SDK stand-in started from the screen, run until it has finished. */
    private static <T extends Activity> String answer(final Activity screen, Class<T> type) {
        // Waits for the SDK's started intent, checks that it resolves to type, then builds that
        // activity from the same intent; the activity must finish during setup, and its toast text
        // is returned.
        AppTestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        final Intent intent = shadowOf(screen).getNextStartedActivity();
        // WeChat names its entry activity; Weibo's action reaches the one the manifest maps it to
        ComponentName target = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(screen.getPackageManager());
        assertEquals(type.getName(), target.getClassName());
        return toastAfter(() -> assertTrue(Robolectric.buildActivity(type, intent).setup().get().isFinishing()));
    }

    @Test
    public void eachChannelSharesThroughItsSdkAndTellsTheOutcome() {
        // One cash record for the user gives the records screen something to load, and the share
        // content comes with that load.
        Store.CashRecord record = new Store.CashRecord();
        record.uid = me.uid;
        record.price = 88;
        record.returntime = Store.now() - 60;
        store.cashRecords.add(record);
        final CashRecordsActivity screen = AppTestSupport.launch(CashRecordsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CashRecordsActivity.class)).get();
        // the share content comes with the records
        AppTestSupport.idleUntil(() -> ((ListView) screen.findViewById(R.id.cash_records_list)).getAdapter() != null);
        // WeChat chat and moments both go through WXEntryActivity, QQ toasts without starting an
        // activity, and Weibo goes to SinaShareActivity; each one must report success.
        share(screen, R.id.tv_share_wx);
        assertEquals("分享成功", answer(screen, WXEntryActivity.class));
        share(screen, R.id.tv_share_wxpyq);
        assertEquals("分享成功", answer(screen, WXEntryActivity.class));
        assertEquals("分享成功", toastAfter(() -> share(screen, R.id.tv_share_qq)));
        share(screen, R.id.tv_share_sina);
        assertEquals("分享成功", answer(screen, SinaShareActivity.class));
    }

    @Test
    public void inviteScreenSharesItsInvitation() {
        final InviteFriendActivity screen = AppTestSupport.launch(InviteFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity.class)).get();
        final TextView code = (TextView) screen.findViewById(R.id.tv_code);
        // The invite code comes from the server; waiting until it matches the user's code means
        // the invitation content has loaded before the button is tapped.
        AppTestSupport.idleUntil(() -> String.valueOf(me.invitecode).equals(code.getText().toString()));
        screen.findViewById(R.id.tv_invite_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        assertEquals("分享成功", toastAfter(() -> dialog.findViewById(R.id.tv_share_qq).performClick()));
    }

    @Test
    public void cancelledOrFailedSharesSaySo() {
        // WeChat responses are read from extras: the command type marks a send-message response,
        // and error codes -2 and -3 give the cancel and failure toasts.
        Intent wx = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);
        assertEquals("分享取消", toastAfter(() -> Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(wx).putExtra("_wxapi_baseresp_errcode", -2)).setup()));
        assertEquals("分享失败", toastAfter(() -> Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(wx).putExtra("_wxapi_baseresp_errcode", -3)).setup()));
        // The Weibo entry activity is built from its SDK action; error codes 1 and 2 give the
        // cancel and failure toasts.
        Intent weibo = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY");
        assertEquals("取消操作", toastAfter(() -> Robolectric.buildActivity(SinaShareActivity.class,
                new Intent(weibo).putExtra("_weibo_resp_errcode", 1)).setup()));
        assertEquals("分享失败", toastAfter(() -> Robolectric.buildActivity(SinaShareActivity.class,
                new Intent(weibo).putExtra("_weibo_resp_errcode", 2)).setup()));
    }
}
