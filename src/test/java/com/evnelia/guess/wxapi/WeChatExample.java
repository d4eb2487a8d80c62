/*
 * For each answer, send first clears Robolectric's log and toast records and the captured bus
 * codes, and notes how many requests AccountServer already holds. It then delivers the answer and
 * prints only what followed: EventReporter lines, MessageEvent codes, the latest toast, the new
 * server requests and whether the screen is finishing. Nothing is asserted; the output is for
 * reading.
 */
package com.evnelia.guess.wxapi;

import com.lannevel.box.message.MessageEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import nhwc.AccountServer;

/**
 * Plays WeChat's part: sends a share answer, a login answer and a cancelled login answer to the
 * app, and prints what WXEntryActivity made of each.
 * Run with: mvn test -Dtest=WeChatExample
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatExample {

    private final List<Integer> busEvents = new ArrayList<>();

    @Subscribe
    public void onMessage(MessageEvent event) {
        busEvents.add(event.getCode());
    }

    @Test
    public void run() {
        // Registered only for the length of run, so onMessage collects the codes posted while the
        // three answers are handled.
        EventBus.getDefault().register(this);
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_OK;
        send("a share answer, OK", share);

        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = BaseResp.ErrCode.ERR_OK;
        login.code = "071aBcDe2";
        send("a login answer, OK, code " + login.code, login);

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.errStr = "user cancelled";
        send("a login answer, cancelled", cancelled);
        EventBus.getDefault().unregister(this);
    }

    private void send(String what, BaseResp answer) {
        System.out.println("WeChat sends " + what);
        ShadowLog.clear();
        ShadowToast.reset();
        busEvents.clear();
        // The server log is shared and keeps earlier entries, so this count marks where this
        // answer's requests start in the subList below.
        int seen = AccountServer.getInstance().received().size();

        WXEntryActivity screen = WeChat.answer(answer).get();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventReporter")) {
            System.out.println("  reported: " + item.msg);
        }
        System.out.println("  bus events (MessageEvent codes): " + busEvents);
        // ShadowToast.reset above makes this print null unless this answer raised a toast.
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        List<String> received = AccountServer.getInstance().received();
        System.out.println("  account server received: " + received.subList(seen, received.size()));
        System.out.println("  screen finished: " + screen.isFinishing());
    }
}
