/*
 * Forwards the host fragment's start, stop, view-destroy and destroy callbacks to one
 * GuideLifecycleListener, logging on start and destroy; setListener must run before the fragment
 * starts, since each callback calls the listener without a null check.
 */
package com.app.hubert.guide.lifecycle;

import androidx.fragment.app.Fragment;

import nhwc.GuideLifecycleListener;
import nhwc.GuideLog;

public class V4ListenerFragment extends Fragment {

    GuideLifecycleListener listener;

    public void setListener(GuideLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        GuideLog.log("onStart: ");
        listener.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        listener.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GuideLog.log("onDestroy: ");
        listener.onDestroy();
    }
}
