package nhwc;

/**
 * Told of the lifecycle of the page that a guide is shown on.
 */
public interface GuideLifecycleListener {

    void onStart();

    void onStop();

    void onDestroyView();

    void onDestroy();
}
