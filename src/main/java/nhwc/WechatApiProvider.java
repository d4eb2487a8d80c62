package nhwc;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Makes the WeChat API for the app's WeChat app id.
 */
public class WechatApiProvider {

    /**
     * The id that WeChat's open platform gives the app; put the app's own here.
     */
    public static final String APP_ID = "wx_app_id";

    private final IWXAPI api;

    public WechatApiProvider(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID);
    }

    public IWXAPI getApi() {
        return api;
    }
}
