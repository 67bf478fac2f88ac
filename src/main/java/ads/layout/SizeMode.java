package ads.layout;

/**
 * How an ad view's size is given.
 */
public enum SizeMode {
    Percent
}
