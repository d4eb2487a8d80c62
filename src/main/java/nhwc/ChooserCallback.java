package nhwc;

/**
 * Given to a storage chooser to hear of what is chosen.
 */
public interface ChooserCallback {
}
