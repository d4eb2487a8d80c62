package zalnorix.storagechooser;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageChooserTest {

    @Test
    public void colorResourcesReadTheDefaultLightPalette() {
        StorageChooser.ColorResources colors =
                new StorageChooser.ColorResources(RuntimeEnvironment.getApplication());

        assertArrayEquals(new int[] {0xff3f51b5, 0xffffffff, 0xff212121, 0xffff4081}, colors.getColors());
    }
}
