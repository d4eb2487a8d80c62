/*
 * Drives WXEntryActivity with answers and requests that the WeChat helper delivers through the
 * OpenSDK's Intent path. The tests check what follows: MessageEvents on the default bus, toasts,
 * EventReporter lines in Robolectric's log, AccountServer requests and whether the screen
 * finishes. AccountServer and the login manager are shared singletons, so tests compare only the
 * server log's last entry or its earlier size, and tearDown resets the binding flag and the login
 * source.
 */
package com.evnelia.guess.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannevel.box.message.MessageEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import nhwc.AccountServer;
import nhwc.WechatLoginManager;
import nhwc.WechatLoginState;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private final List<MessageEvent> posted = new ArrayList<>();

    @Subscribe
    public void onMessage(MessageEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        // Registering makes the default bus deliver MessageEvents to onMessage. tearDown
        // unregisters, so instances from finished tests stop receiving.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        WechatLoginManager.getInstance().setBinding(false);
        WechatLoginState.wxFrom = "";
    }

    private static List<String> serverLog() {
        // received() returns a copy of the server's log, and the shared server keeps adding to
        // that log from test to test.
        return AccountServer.getInstance().received();
    }

    private static String lastReport() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EventReporter");
        // Reads the newest line logged under EventReporter's tag. If nothing was reported,
        // logs.get(-1) throws instead of returning null.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void shareAnswerPostsEventFourShowsToastAndFinishes() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;

        // WeChat.answer builds the activity only as far as create(), so these checks see what
        // creation alone did.
        WXEntryActivity activity = WeChat.answer(resp).get();

        assertEquals(1, posted.size());
        assertEquals(4, posted.get(0).getCode());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginAnswerHandsItsCodeToLoginOrInBindingModeToBind() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "login-code";
        assertTrue(WeChat.answer(resp).get().isFinishing());
        List<String> log = serverLog();
        assertEquals("login login-code", log.get(log.size() - 1));

        WechatLoginManager.getInstance().setBinding(true);
        resp.code = "bind-code";
        assertTrue(WeChat.answer(resp).get().isFinishing());
        log = serverLog();
        // The bind request carries the account that the earlier login returned, which
        // AccountServer forms as "wx-" plus the hex hash of "login-code", followed by the new
        // code.
        assertEquals("bind " + "wx-" + Integer.toHexString("login-code".hashCode()) + " bind-code",
                log.get(log.size() - 1));
        assertFalse(WechatLoginManager.getInstance().isBinding());
        assertTrue(posted.isEmpty());
    }

    @Test
    public void failedOrCancelledAnswerIsReportedHandedOnToNoneAndFinishes() {
        int before = serverLog().size();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.code = "cancelled-code";
        SendMessageToWX.Resp failed = new SendMessageToWX.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;

        assertTrue(WeChat.answer(cancelled).get().isFinishing());
        assertTrue(lastReport().startsWith("wx_login_status"));
        assertTrue(WeChat.answer(failed).get().isFinishing());
        assertTrue(lastReport().startsWith("wx_login_status"));

        // An unchanged server log size shows that neither the cancelled code nor the failed share
        // reached login or bind.
        assertEquals(before, serverLog().size());
        assertTrue(posted.isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyAnswerIsReportedWithItsCodeSourceTextAndType() {
        WechatLoginState.wxFrom = "settings";
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        resp.errStr = "denied";

        WeChat.answer(resp);

        String report = lastReport();
        // EventReporter logs the event name, a space and the HashMap's toString, so properties
        // appear as "{key=value, ...}" in no fixed order; hence contains checks rather than one
        // exact string.
        assertTrue(report, report.startsWith("wx_login_status {"));
        assertTrue(report, report.contains("errCode=-4"));
        assertTrue(report, report.contains("mWXFrom=settings"));
        assertTrue(report, report.contains("errStr=denied"));
        assertTrue(report, report.contains("type=1"));
    }

    @Test
    public void requestFromWeChatIsReportedAndLeavesTheScreenOpen() {
        LaunchFromWX.Req req = new LaunchFromWX.Req();

        WXEntryActivity activity = WeChat.request(req).get();

        // An exact match means the event was reported with null properties, since even an empty
        // map would add " {}".
        assertEquals("wx_login_on_req", lastReport());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenClearsTheLoginSource() {
        ActivityController<WXEntryActivity> screen = WeChat.answer(new SendAuth.Resp());
        // Set after create(), so only the destroy step below can have cleared it.
        WechatLoginState.wxFrom = "settings";

        screen.destroy();

        assertEquals("", WechatLoginState.wxFrom);
    }
}
