package nhwc;

/**
 * The options of a guide's highlight.
 */
public class HighlightOptions {
}
