package com.app.hubert.guide.lifecycle;

import java.util.ArrayList;
import java.util.List;

import nhwc.GuideLifecycleListener;

/**
 * A guide listener that keeps the name of each callback it hears, in order.
 */
class RecordingListener implements GuideLifecycleListener {

    final List<String> heard = new ArrayList<>();

    @Override
    public void onStart() {
        heard.add("onStart");
    }

    @Override
    public void onStop() {
        heard.add("onStop");
    }

    @Override
    public void onDestroyView() {
        heard.add("onDestroyView");
    }

    @Override
    public void onDestroy() {
        heard.add("onDestroy");
    }
}
