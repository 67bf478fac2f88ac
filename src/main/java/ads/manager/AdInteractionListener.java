/*
 * Callbacks that shown interstitial and video ads report through, covering impression, click,
 * reward, skip, completion, close and load failure, mostly with revenue.
 */
package ads.manager;

public interface AdInteractionListener {
    void onAdImpression(String adType, double revenue);

    void onAdClicked(String adType, double revenue);

    void onAdRewarded(String adType, double revenue);

    void onAdClosed(String adType);

    void onAdLoadFailed(String adType, double revenue);

    void onAdSkipped(String adType);

    void onAdCompleted(String adType, double revenue);

}
