package ads.manager;

/**
 * Kept by AdsManager.setAdListener for the app.
 */
public interface AdManagerListener {
}
