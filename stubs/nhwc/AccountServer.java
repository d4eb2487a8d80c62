package nhwc;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the app's account server, a sign-in service these machines lack. It answers in the
 * app's own process: login answers the account that a WeChat auth code signs in to, made from that
 * code; bind binds the WeChat user behind a code to an account. It keeps each request it gets, in
 * order, as a server's log would.
 */
public class AccountServer {

    private static final AccountServer INSTANCE = new AccountServer();

    private final List<String> received = new ArrayList<>();

    public static AccountServer getInstance() {
        return INSTANCE;
    }

    public synchronized String login(String code) {
        received.add("login " + code);
        return "wx-" + Integer.toHexString(code.hashCode());
    }

    public synchronized void bind(String account, String code) {
        received.add("bind " + account + " " + code);
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }
}
