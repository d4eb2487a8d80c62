package com.evnelia.guess.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays WeChat's part with the OpenSDK's own classes: sends an answer or a request to the app as
 * WeChat does, and has Android (Robolectric) create WXEntryActivity with the Intent that arrives.
 */
final class WeChat {

    private WeChat() {
    }

    static ActivityController<WXEntryActivity> answer(BaseResp resp) {
        Bundle message = new Bundle();
        resp.toBundle(message);
        return send(message);
    }

    static ActivityController<WXEntryActivity> request(BaseReq req) {
        Bundle message = new Bundle();
        req.toBundle(message);
        return send(message);
    }

    private static ActivityController<WXEntryActivity> send(Bundle message) {
        Application app = RuntimeEnvironment.getApplication();
        // MMessageActV2.send writes its token under another key; handleIntent checks this one
        message.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = message;
        MMessageActV2.send(app, args);
        Intent arrived = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, arrived).create();
    }
}
