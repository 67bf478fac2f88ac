package callback;

/**
 * Results of the reward and interstitial video ads, each with the placement it was shown for.
 */
public interface VideoCallback {
    void onResult(boolean rewarded, String scene);

    void onClick(String scene);

    void onShow(String scene);

    void onError(String scene);

    default void onClose(String scene) {
    }
}
