package nhwc;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's message bus: posts through EventBus's default bus, so its subscribers receive the
 * events.
 */
public class MessageBus {

    private static final MessageBus INSTANCE = new MessageBus();

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
