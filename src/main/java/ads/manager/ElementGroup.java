package ads.manager;

/**
 * Holds the listener of the splash ad being shown, which the platform's splash reports to.
 */
public final class ElementGroup {
    private static final ElementGroup instance = new ElementGroup();
    private SplashAdListener splashListener;

    public static ElementGroup getInstance() {
        return instance;
    }

    public void setSplashListener(SplashAdListener listener) {
        this.splashListener = listener;
    }

    public SplashAdListener getSplashListener() {
        return splashListener;
    }
}
