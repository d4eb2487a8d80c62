/*
 * Checks that a V4ListenerFragment added to a running FragmentActivity forwards the page's
 * lifecycle to its listener in order, with a RecordingListener capturing each callback name.
 */
package com.app.hubert.guide.lifecycle;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class V4ListenerFragmentTest {

    @Test
    public void forwardsStartStopDestroyViewAndDestroyToItsListener() {
        RecordingListener listener = new RecordingListener();
        V4ListenerFragment fragment = new V4ListenerFragment();
        fragment.setListener(listener);
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();

        page.get().getSupportFragmentManager().beginTransaction().add(fragment, "listener").commitNow();
        // Pause, stop and destroy run in the page's real order, and the assertion expects the view
        // teardown callback before onDestroy.
        page.pause().stop().destroy();

        assertEquals(Arrays.asList("onStart", "onStop", "onDestroyView", "onDestroy"), listener.heard);
    }
}
