/*
 * Receives the WeChat SDK's callback intent, reports each response with its error code, origin tag
 * and type, then closes itself. A successful share posts MessageEvent(4) and shows a toast. A
 * successful auth passes the returned code to WechatLoginManager, which binds or logs in according
 * to its own binding flag. Any other result just finishes. WechatLoginState.wxFrom is read for the
 * report and cleared when the activity is destroyed.
 */
package com.evnelia.guess.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.evnelia.guess.R;
import com.lannevel.box.message.MessageEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import nhwc.AppLog;
import nhwc.EventReporter;
import nhwc.MessageBus;
import nhwc.WechatApiProvider;
import nhwc.WechatLoginManager;
import nhwc.WechatLoginState;

/**
 * 微信回调
 */
public class WXEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wx_entry_activity);
        EventReporter.report("wx_login_page", null);
        IWXAPI iwxapi = new WechatApiProvider(this).getApi();
        // handleIntent parses the launching intent and calls back into onReq or onResp on this
        // handler.
        iwxapi.handleIntent(getIntent(), new IWXAPIEventHandler() {

            @Override
            public void onReq(BaseReq baseReq) {
                EventReporter.report("wx_login_on_req", null);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                AppLog.debug("WXTest", "baseResp code = " + baseResp.errCode);
                AppLog.debug("WXTest", "baseResp errStr = " + baseResp.errStr);
                AppLog.debug("WXTest", "baseResp type = " + baseResp.getType());

                // Values are stringified before reporting, so an int errCode of -2 is sent as
                // "-2".
                HashMap props = new HashMap();
                props.put("errCode",baseResp.errCode +"");
                props.put("mWXFrom", WechatLoginState.wxFrom);
                props.put("errStr",baseResp.errStr);
                props.put("type",baseResp.getType()+"");

                EventReporter.report("wx_login_status",props);


                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                /*
                 *如果baseResp对象中的type值为2 则为第三方分享返回
                 * 判断返回值 ErrCode.ERR_OK则分享成功
                 */
                    if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                        MessageBus.getInstance().post(new MessageEvent(4));
                        finish();
                        Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    } else {
                        //调用登录接口获取的对象内容为SendAuth
                        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                        // Any successful response that is not a share is treated as SendAuth.Resp,
                        // so this cast holds only for auth responses.
                        String code = resp.code;

                        // The same auth code goes to either bind or login, depending on the
                        // manager's isBinding state when the response arrives.
                        if (WechatLoginManager.getInstance().isBinding()) {
                            //绑定微信，直接获取微信登录授权的code
                            WechatLoginManager.getInstance().bind(code);
                        } else {
                            //登录请求，执行登录请求接口
                            WechatLoginManager.getInstance().login(code);
                        }

                        finish();
                    }
                } else {
                    // Errors and cancellations get no handling beyond the report above.
                    finish();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the origin tag so that a later report does not carry this session's value.
        WechatLoginState.wxFrom= "";
    }

}
