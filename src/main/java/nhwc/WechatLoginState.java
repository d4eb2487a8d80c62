package nhwc;

public class WechatLoginState {

    /**
     * Where the WeChat login started; reported with every WeChat answer.
     */
    public static String wxFrom = "";
}
