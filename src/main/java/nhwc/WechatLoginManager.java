package nhwc;

/**
 * Hands WeChat's auth codes to the app's account server: to sign in, or, in binding mode, to bind
 * WeChat to the signed-in account.
 */
public class WechatLoginManager {

    private static final WechatLoginManager INSTANCE = new WechatLoginManager();

    private boolean binding;
    private String account;

    public static WechatLoginManager getInstance() {
        return INSTANCE;
    }

    public boolean isBinding() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    public void login(String code) {
        account = AccountServer.getInstance().login(code);
    }

    public void bind(String code) {
        AccountServer.getInstance().bind(account, code);
        binding = false;
    }
}
