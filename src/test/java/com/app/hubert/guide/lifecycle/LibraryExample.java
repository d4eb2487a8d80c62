/*
 * Each lifecycle step prints the callbacks recorded so far, so the output shows which callback
 * arrived at which stage. The chooser half only configures a builder and reads colours; it never
 * shows a chooser.
 */
package com.app.hubert.guide.lifecycle;

import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import zalnorix.storagechooser.StorageChooser;

/**
 * Plays the library pieces' caller: adds a V4ListenerFragment to a FragmentActivity and takes the
 * page through its life, then chains a storage chooser's options and reads its palette.
 * Run with: mvn test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() {
        RecordingListener listener = new RecordingListener();
        V4ListenerFragment fragment = new V4ListenerFragment();
        fragment.setListener(listener);
        // setup() takes the activity through create, start and resume, so the fragment added below
        // joins a page that is already running.
        ActivityController<FragmentActivity> page = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment synchronously, so the first print already reflects any
        // callback it got while catching up to the page's state.
        page.get().getSupportFragmentManager().beginTransaction().add(fragment, "guide").commitNow();
        System.out.println("page started, listener heard: " + listener.heard);
        page.pause().stop();
        System.out.println("page stopped, listener heard: " + listener.heard);
        page.destroy();
        System.out.println("page destroyed, listener heard: " + listener.heard);

        StorageChooser.ColorResources colors = new StorageChooser.ColorResources(page.get());
        StorageChooser.ChooserBuilder builder = new StorageChooser.ChooserBuilder();
        // The last setter's return value is kept so that a later line can compare it with the
        // original builder by reference.
        StorageChooser.ChooserBuilder chained = builder.setActivity(page.get())
                .setFragmentManager(page.get().getFragmentManager())
                .setHeader(Color.BLUE, "#ffffff")
                .setFileType(StorageChooser.FileType.VIDEO)
                .setFilters(Arrays.asList("mp4", "mkv"))
                .setShowHidden(true)
                .setColorConfig(colors);
        System.out.println("chooser options chained on one builder: " + (chained == builder));
        StringBuilder palette = new StringBuilder();
        for (int color : colors.getColors()) {
            // %08x prints the int's 32 bits as eight hex digits, so an opaque colour such as
            // 0xff3f51b5 appears as " #ff3f51b5" even though the int is negative.
            palette.append(String.format(" #%08x", color));
        }
        System.out.println("default_light palette:" + palette);
    }
}
