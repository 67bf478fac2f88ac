/*
 * Callbacks passed through AdsManager.createBannerView for show, click, close, reward and error
 * events, each keyed by ad type.
 */
package ads.manager;

public interface AdListener {
    void onAdShow(String adType, double revenue);

    void onAdClick(String adType, double revenue);

    void onAdClose(String adType, double revenue);

    void onAdReward(String adType, String rewardType, double rewardAmount);

    void onAdError(String adType, String message);
}
