package ads.manager;

/**
 * Holds the listener of the splash ad being shown, which the platform's splash reports to.
 */
public final class SplashListenerHolder {
    private static final SplashListenerHolder instance = new SplashListenerHolder();
    private SplashAdListener splashListener;

    public static SplashListenerHolder getInstance() {
        return instance;
    }

    public void setSplashListener(SplashAdListener listener) {
        this.splashListener = listener;
    }

    public SplashAdListener getSplashListener() {
        return splashListener;
    }
}
