/*
 * Checks two parts of StorageChooser. ColorResources must start from a fixed four-colour palette
 * that setColors replaces, and options chained on a ChooserBuilder must land in the ChooserConfig
 * it holds.
 */
package zalnorix.storagechooser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nhwc.ChooserCallback;
import nhwc.ChooserConfig;

@RunWith(RobolectricTestRunner.class)
public class StorageChooserTest {

    @Test
    public void colorResourcesReadTheDefaultLightPaletteUntilColorsAreSet() {
        StorageChooser.ColorResources colors =
                new StorageChooser.ColorResources(RuntimeEnvironment.getApplication());

        // The four expected values must match the default light palette exactly; assertArrayEquals
        // compares the length and each element in order.
        assertArrayEquals(new int[] {0xff3f51b5, 0xffffffff, 0xff212121, 0xffff4081}, colors.getColors());

        int[] custom = {0xff000000, 0xff00ff00};
        colors.setColors(custom);
        // The set array comes back afterwards, and its two entries show that the palette's length
        // is not fixed at four.
        assertArrayEquals(custom, colors.getColors());
    }

    @Test
    public void builderOptionsReachItsConfig() {
        ChooserCallback callback = new ChooserCallback() {
        };
        StorageChooser.ChooserBuilder builder = new StorageChooser.ChooserBuilder()
                .setShowHidden(true)
                .setZoomFactor(3.5f)
                .setPath("/sdcard/Movies")
                .setCallback(callback)
                .setFileType(StorageChooser.FileType.VIDEO);

        // The test sits in StorageChooser's own package and reads the builder's chooser field
        // directly instead of showing a chooser.
        ChooserConfig config = builder.chooser;
        assertTrue(config.isShowHidden());
        assertEquals(3.5f, config.getZoomFactor(), 0f);
        assertEquals("/sdcard/Movies", config.getPath());
        assertSame(callback, config.getCallback());
        assertEquals(StorageChooser.FileType.VIDEO, config.getFileType());
    }
}
